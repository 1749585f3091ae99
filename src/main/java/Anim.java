/**
 * Sprite data read from an .ani or .bin2 file: sheet parts, frames, hit boxes and animation
 * sequences.
 */
public class Anim {
    /** Per sheet part: image slot, srcX, srcY, width, height. */
    public short[] entries;
    /** Per frame, n parts of (part index, flip bits, dx, dy). */
    public short[][] frameData;
    /** Per frame, the body and attack boxes (l, t, r, b); the Flip arrays hold the mirrored ones. */
    public short[][] bodyBoxes;
    public short[][] bodyBoxesFlip;
    public short[][] attackBoxes;
    public short[][] attackBoxesFlip;
    /** Number of steps of each sequence. */
    public byte[] segmentCounts;
    /** Per sequence, (frame index, duration) pairs. */
    public short[][] segments;
}
