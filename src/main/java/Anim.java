/**
 * Sprite data read from an .ani or .bin2 file: sheet parts, frames, hit boxes and animation
 * sequences.
 */
public class Anim {
    /** Per sheet part: image slot, srcX, srcY, width, height. */
    public short[] entries;
    /** Per frame, n parts of (part index, flip bits, dx, dy). */
    public short[][] frameData;
    /** Per frame, a box (l, t, r, b); the Flip arrays hold the mirrored boxes. */
    public short[][] rectX;
    public short[][] rectXFlip;
    public short[][] rectY;
    public short[][] rectYFlip;
    /** Number of steps of each sequence. */
    public byte[] segmentCounts;
    /** Per sequence, (frame index, duration) pairs. */
    public short[][] segments;
}
