import java.io.DataInputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;

public final class GameCanvas extends Canvas implements Runnable {

    private byte phase;

    private static int colorAlpha = 0x75;

    private boolean paused;

    private byte phase2;

    private String message;

    private String message2;

    private String footer;

    private Image backdrop;

    private RecordStore saveStore;

    private int timer;

    private boolean soundOn;

    private Menu attackSlot;

    private Menu altActor;

    private Menu bossFrames;

    private MessageConnection smsConnection = null;

    private Image[] effectImages;

    private static byte animLength = 40;

    // Target duration of one frame in milliseconds
    private static long lastTick;

    public static int screenWidth;

    private static Font menuFont;

    private static int lineHeight;

    private int selectedIndex;

    private int titleOffset;

    private int heldAction;

    private byte frameIndex;

    private int pendingAction;

    public static int cameraX;
    public static int cameraY;

    private static int centerX2;
    private int focusY;
    private int cameraSpeedX;
    private int cameraSpeedY;
    private Actor focusSprite;

    // Horizontal offset of the focus point from the left edge of the view
    private int cameraLeadX = screenWidth >> 1;

    /**
     * Vertical offset of the focus point from the top edge of the view.
     */
    private static int bottomY;

    private byte dirX;
    private byte dirY;

    private boolean gameOver3;

    /**
     * These bounds, like cameraLeadX, are fixed from screenWidth when the canvas is constructed,
     * so screenWidth must be set before then. A 240 px screen gives the band 60..180.
     */
    private int centerX3 = screenWidth / 4;
    private int rightBound = screenWidth * 3 / 4;

    // Doubles the frame sleep time while set
    private boolean eventFlag;

    private VolumeControl volumeControl;

    private static Object[] imageCache2;

    /**
     * Runs the fixed-timestep frame loop forever, repainting once per frame.
     */
    public final void run() {

        long frameStart;
        long frameEnd;
        long frameTime;
        long sleepTime;

        while (true) {

            frameStart = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            frameEnd = System.currentTimeMillis();

            frameTime = frameEnd - frameStart;

            // Only the remainder of the frame budget is slept. A frame that overruns goes straight
            // into the next one with no catch-up.
            if (frameTime < lastTick) {

                sleepTime = lastTick - frameTime;
                // The doubling applies to the remaining time, not to the whole frame.
                if (eventFlag) {
                    sleepTime <<= 1;
                }

                try {
                    Thread.sleep(sleepTime);
                } catch (Exception ext) {
                }
            }

        }
    }

    /**
     * Flush all pending repaints.
     */
    public final void flushRepaints() {
        serviceRepaints();
    }

    /**
     * Reads sprite animation metadata and geometry from a .dat resource file.
     *
     * @param name the resource path to read
     * @return a populated Anim, or null if loading fails
     */
    private Anim readSpriteData(String name) {

        byte[][] xFlip;
        byte[][] yFlip;

        try {

            Anim sprite = new Anim();
            DataInputStream sis;

            int pType;
            int i;
            int j;

            sis = openStream(name);
            // The header is a type byte (only 3 reads per-animation rectangles) followed by one
            // byte that is skipped.
            pType = sis.readByte();
            sis.readByte();

            int spritesheetCount = sis.readUnsignedShort();

            // Five values per sheet entry: id, x and y as unsigned 16-bit, width and height as
            // unsigned 8-bit. Entry 2 fills entries[10..14].
            sprite.entries = new short[spritesheetCount * 5];

            for (i = 0; i < spritesheetCount; i++) {
                sprite.entries[i * 5] = (short) sis.readUnsignedShort(); // spritesheetID
                sprite.entries[i * 5 + 1] = (short) sis.readUnsignedShort(); // tx
                sprite.entries[i * 5 + 2] = (short) sis.readUnsignedShort(); // ty
                sprite.entries[i * 5 + 3] = (short) (sis.readUnsignedByte() & 0xff); // tw
                sprite.entries[i * 5 + 4] = (short) (sis.readUnsignedByte() & 0xff); // th
            }

            int animationsCount = sis.readUnsignedShort();
            sprite.frameData = new short[animationsCount][];
            byte[][] xVals;
            xVals = new byte[animationsCount][];
            xFlip = new byte[animationsCount][];
            byte[][] yVals;
            yVals = new byte[animationsCount][];
            yFlip = new byte[animationsCount][];

            switch (pType) {
                case 1:
                    sprite.rectX = new short[animationsCount][];
                    sprite.rectXFlip = new short[animationsCount][];
                    xVals = new byte[animationsCount][];
                    xFlip = new byte[animationsCount][];
                    break;
                case 2:
                    sprite.rectY = new short[animationsCount][];
                    sprite.rectYFlip = new short[animationsCount][];
                    yVals = new byte[animationsCount][];
                    yFlip = new byte[animationsCount][];
                    break;
                case 3:
                    sprite.rectX = new short[animationsCount][];
                    sprite.rectY = new short[animationsCount][];
                    sprite.rectXFlip = new short[animationsCount][];
                    sprite.rectYFlip = new short[animationsCount][];
                    xVals = new byte[animationsCount][];
                    yVals = new byte[animationsCount][];
                    xFlip = new byte[animationsCount][];
                    yFlip = new byte[animationsCount][];
                    break;
            }

            for (i = 0; i < animationsCount; i++) {

                // only type 3 stores collision rectangles per animation
                switch (pType) {
                    case 3:
                        sprite.rectX[i] = new short[4];
                        sprite.rectXFlip[i] = new short[4];
                        xVals[i] = new byte[4];
                        xFlip[i] = new byte[4];
                        sis.read(xVals[i], 0, 4);
                        sprite.rectY[i] = new short[4];
                        sprite.rectYFlip[i] = new short[4];
                        yVals[i] = new byte[4];
                        yFlip[i] = new byte[4];
                        sis.read(yVals[i], 0, 4);
                        break;
                }

                int framesCount = sis.readUnsignedByte();
                // Four values per frame: a signed 16-bit tile index, then three signed bytes
                // (flags, x offset, y offset). Three frames take 12 slots and 15 bytes of file.
                sprite.frameData[i] = new short[framesCount << 2];
                // ab: 2-byte for tile index, 1-byte each for offset data
                for (j = 0; j < framesCount << 2; j++) {
                    if (j % 4 == 0) {
                        sprite.frameData[i][j] = (short) sis.readShort();
                    } else {
                        sprite.frameData[i][j] = (short) sis.readByte();
                    }
                }
            }

            switch (pType) {
                case 3:
                    for (i = 0; i < xVals.length; i++) {
                        for (j = 0; j < xVals[0].length; j++) {
                            sprite.rectX[i][j] = (short) xVals[i][j];
                        }
                    }
                    for (i = 0; i < xFlip.length; i++) {
                        for (j = 0; j < xFlip[0].length; j++) {
                            sprite.rectXFlip[i][j] = (short) xFlip[i][j];
                        }
                    }
                    for (i = 0; i < yVals.length; i++) {
                        for (j = 0; j < yVals[0].length; j++) {
                            sprite.rectY[i][j] = (short) yVals[i][j];
                        }
                    }

                    for (i = 0; i < yFlip.length; i++) {
                        for (j = 0; j < yFlip[0].length; j++) {
                            sprite.rectYFlip[i][j] = (short) yFlip[i][j];
                        }
                    }

                    // The flipped rectangle is [-r[2], r[1], -r[0], r[3]]. For example, {-5, 0, 7,
                    // 10} becomes {-7, 0, 5, 10}. This overwrites slots 0 and 2 of the copies made
                    // above, so it has to run after them.
                    for (i = 0; i < xVals.length; i++) {
                        sprite.rectXFlip[i][0] = (byte) (-sprite.rectX[i][2]);
                        sprite.rectXFlip[i][2] = (byte) (-sprite.rectX[i][0]);

                        sprite.rectXFlip[i][1] = sprite.rectX[i][1];
                        sprite.rectXFlip[i][3] = sprite.rectX[i][3];

                        sprite.rectYFlip[i][0] = (byte) (-sprite.rectY[i][2]);
                        sprite.rectYFlip[i][2] = (byte) (-sprite.rectY[i][0]);

                        sprite.rectYFlip[i][1] = sprite.rectY[i][1];
                        sprite.rectYFlip[i][3] = sprite.rectY[i][3];
                    }
                    break;
            }

            int animationFramesCount = sis.readUnsignedShort();
            sprite.segmentCounts = new byte[animationFramesCount];
            sprite.segments = new short[animationFramesCount][];
            // Each sequence stores pairs of a signed 16-bit frame index and a signed byte
            // duration; segmentCounts keeps the number of pairs.
            for (i = 0; i < animationFramesCount; i++) {
                int segmentsCount = sis.readUnsignedByte();
                sprite.segmentCounts[i] = (byte) segmentsCount;
                sprite.segments[i] = new short[segmentsCount << 1];
                for (j = 0; j < segmentsCount << 1; j++) {
                    if (j % 2 == 0) {
                        sprite.segments[i][j] = (short) sis.readShort();
                    } else {
                        sprite.segments[i][j] = (short) sis.readByte();
                    }
                }
            }

            closeStream(sis);

            System.out.println(name + "A00000 OK");
            return sprite;
        } catch (Exception e) {
            System.out.println("fileNameFailed--- " + name);
            String x = "fileNameFailed = " + name;
            // Any read or format error yields null, never a partly filled Anim.
            return null;
        }
    }

    /**
     * Reads sprite data from a simplified .dat file variant.
     *
     * @param name the resource path to read
     * @return a populated Anim, or null if loading fails
     */
    private Anim readSpriteDataAlt(String name) {
        try {
            Anim sprite = new Anim();
            DataInputStream sis;

            int animationsCount;
            int i;
            int j;

            // This variant has no type or padding header bytes, and it always reads rectangles as
            // 16-bit values.
            sis = openStream(name);

            int spritesheetCount = sis.readUnsignedShort();

            sprite.entries = new short[spritesheetCount * 5];

            for (i = 0; i < spritesheetCount; i++) {
                sprite.entries[i * 5] = (short) sis.readUnsignedShort(); // spritesheetID
                sprite.entries[i * 5 + 1] = (short) sis.readUnsignedShort(); // tx
                sprite.entries[i * 5 + 2] = (short) sis.readUnsignedShort(); // ty
                sprite.entries[i * 5 + 3] = (short) (sis.readUnsignedByte() & 0xff); // tw
                sprite.entries[i * 5 + 4] = (short) (sis.readUnsignedByte() & 0xff); // th
            }

            animationsCount = sis.readUnsignedShort();
            sprite.frameData = new short[animationsCount][];

            sprite.rectX = new short[animationsCount][];
            sprite.rectY = new short[animationsCount][];

            sprite.rectXFlip = new short[animationsCount][];
            sprite.rectYFlip = new short[animationsCount][];

            for (i = 0; i < animationsCount; i++) {
                sprite.rectX[i] = new short[4];
                sprite.rectXFlip[i] = new short[4];
                sprite.rectY[i] = new short[4];
                sprite.rectYFlip[i] = new short[4];
            }

            for (i = 0; i < animationsCount; i++) {
                sprite.rectX[i][0] = (short) sis.readShort();
                sprite.rectX[i][1] = (short) sis.readShort();
                sprite.rectX[i][2] = (short) sis.readShort();
                sprite.rectX[i][3] = (short) sis.readShort();
                sprite.rectY[i][0] = (short) sis.readShort();
                sprite.rectY[i][1] = (short) sis.readShort();
                sprite.rectY[i][2] = (short) sis.readShort();
                sprite.rectY[i][3] = (short) sis.readShort();
            }

            for (i = 0; i < sprite.rectX.length; i++) {
                sprite.rectXFlip[i][0] = (short) (-sprite.rectX[i][2]);
                sprite.rectXFlip[i][2] = (short) (-sprite.rectX[i][0]);

                sprite.rectXFlip[i][1] = sprite.rectX[i][1];
                sprite.rectXFlip[i][3] = sprite.rectX[i][3];

                sprite.rectYFlip[i][0] = (short) (-sprite.rectY[i][2]);
                sprite.rectYFlip[i][2] = (short) (-sprite.rectY[i][0]);

                sprite.rectYFlip[i][1] = sprite.rectY[i][1];
                sprite.rectYFlip[i][3] = sprite.rectY[i][3];
            }

            for (i = 0; i < animationsCount; i++) {
                int framesCount = sis.readByte();
                sprite.frameData[i] = new short[framesCount << 2];
                // every frame value is stored as a 2-byte short in this variant
                for (j = 0; j < framesCount << 2; j++) {
                    // Each frame takes 8 bytes here, against 5 in the other format.
                    sprite.frameData[i][j] = (short) sis.readShort();
                }
            }

            int animationFramesCount = sis.readUnsignedShort();
            sprite.segmentCounts = new byte[animationFramesCount];
            sprite.segments = new short[animationFramesCount][];
            for (i = 0; i < animationFramesCount; i++) {
                int segmentsCount = sis.readUnsignedByte();
                sprite.segmentCounts[i] = (byte) segmentsCount;
                sprite.segments[i] = new short[segmentsCount << 1];
                for (j = 0; j < segmentsCount << 1; j++) {
                    if (j % 2 == 0) {
                        sprite.segments[i][j] = (short) sis.readShort();

                        if (i == 10) {
                            System.out.println("short" + sprite.segments[10][j]);
                        }

                    } else {
                        sprite.segments[i][j] = (short) sis.readByte();
                        if (i == 10) {
                            System.out.println("byte" + sprite.segments[10][j]);
                        }
                    }
                }
            }
            closeStream(sis);

            System.out.println(name + "A11111 OK");
            return sprite;
        } catch (Exception e) {
            String x = "no " + name;
            String y = "fileNameFailed = " + name;
            return null;
        }
    }

    /**
     * Returns cached animation data referenced by sprite IDs.
     *
     * @param spritesheetIDs image indices whose last entry is the animation cache index
     * @return matching cached Anim instance
     */
    private static Anim getSpriteData(int[] spritesheetIDs) {
        // The last spriteIds element is the imageCache2 slot of the Anim. Earlier elements are
        // image slots, chosen by each sheet entry's first value, so the cache holds both Image and
        // Anim objects.
        short cacheIndex = (short) spritesheetIDs[spritesheetIDs.length - 1];

        return (Anim) imageCache2[cacheIndex];

    }

    /**
     * Draws one actor frame and advances its animation timing.
     *
     * @param gc     graphics context used for drawing
     * @param sprite actor sprite state
     * @param x      draw X
     * @param y      draw Y
     * @param mirror horizontal mirror flag
     */
    private void drawSprite(javax.microedition.lcdui.Graphics gc, Actor sprite, int x, int y, boolean mirror) {

        boolean flip = mirror;
        int n = x;
        int m = y;

        int[] spritesheetIDs = sprite.spriteIds;
        Anim sprData = getSpriteData(spritesheetIDs);

        // A forcedFrame other than -1 overrides the sequenced frame for drawing, but the sequence
        // keeps advancing state[0] underneath.
        int currentFrame = sprite.forcedFrame != -1 ? sprite.forcedFrame : sprite.state[0];

        short[] frames = sprData.frameData[currentFrame]; // get current animation frames
        short[] spritesheets = sprData.entries;

        int c = frames.length;
        for (int i = 0; i < c; i += 4) {
            // The id is masked to unsigned 16 bits, and each sheet entry takes five slots (image
            // slot, x, y, width, height), so id 3 starts at entries[15].
            int sheetIndex = (frames[i] & 0xFFFF) * 5; // index to spriteSheet entries (5 entries per sheet)
            int byte2Lo = frames[i + 1] & 0xFF; // flip byte: bit0=hFlip, bit1=vFlip
            // resolve the actual image index through the actor's sprite ids
            int currentImage = spritesheetIDs[spritesheets[sheetIndex]];
            short cx = spritesheets[sheetIndex + 1]; // source X on tileset
            short cy = spritesheets[sheetIndex + 2]; // source Y on tileset
            short partWidth = spritesheets[sheetIndex + 3]; // width
            short partHeight = spritesheets[sheetIndex + 4]; // height

            // A part is drawn mirrored when exactly one of the actor's flag and the part's own bit
            // 0 is set, so an already mirrored part turns back when the whole actor is flipped.
            boolean mirrored = flip ^ (byte2Lo & 1) != 0; // XOR: if flip is true, flip horizontally
            boolean flipped = false ^ (byte2Lo & 2) != 0; // vertical flip bit of the part

            int newX;

            if (flip) {
                newX = n - frames[i + 2]; // Mirror x offset
            } else {
                newX = n + frames[i + 2]; // original x offset
            }

            int newY = m + frames[i + 3]; // y offset

            // ysp holds the screen X and xsp the screen Y. A mirrored part is shifted left by its
            // width so that it ends at the offset point. For example, with n = 100, offset 10,
            // width 16 and the actor flipped, the part covers 74..90, the mirror image of 110..126
            // about x = 100.
            int ysp = newX - (mirrored ? partWidth : 0); // sprite x
            int xsp = newY - (flipped ? partHeight : 0); // sprite y

            int flipValue = !mirrored && !flipped ? 0
                    // Horizontal invert
                    : (mirrored && !flipped ? 1
                            // Vertical invert
                            : (!mirrored && flipped ? 2 : 3)); // Horizontal+vertical invert

            // Crop part of the tileset and stamp it on the screen
            drawRegionFlipped(gc,
                    (Image) imageCache2[currentImage],
                    // Tileset image from the cache
                    cx, cy, // X and Y on the source tileset to select which part of the image to use
                    partWidth, partHeight, // Width and height to cut from (x,y)
                    flipValue, // Invert type (0=none, 1=horizontal, 2=vertical, 3=both)
                    ysp, xsp, // X and Y position on the screen where we want to stamp the sprite
                    0);
        }

        // The animation advances only while delay is zero or below, and it is never decremented
        // here. While it is positive, finished keeps its last value.
        if (sprite.delay <= 0) {

            boolean finished = false;

            Actor s = sprite;

            // Load animation data for this actor
            Anim actorAnim = getSpriteData(s.spriteIds);

            // ACTOR animation state
            s.state[3]++; // frame counter
            // Each step of a segment list is a (frame, duration) pair, so the duration of step s
            // sits at index 2s + 1; step 2 reads index 5. The counter is raised before the test,
            // so a duration d shows a frame for d calls, and any duration of 1 or less advances on
            // every call.
            if (s.state[3] < actorAnim.segments[s.state[1]][(s.state[2] << 1) + 1]) {
                // Not enough frames yet to advance

            } else {
                s.state[2]++; // increment step index

                // If reached the end of all steps
                if (s.state[2] > actorAnim.segmentCounts[s.state[1]] - 1) {

                    // A loopStart of -1 restarts at step 0. finished is true only on the call that
                    // wraps, not for the rest of the frame.
                    s.state[2] = s.loopStart != -1 ? s.loopStart : 0;
                    finished = true;
                }

                // Load next frame
                s.state[0] = tileAt(actorAnim, s.state[1], s.state[2]);

                s.state[3] = 0; // reset frame counter
            }

            sprite.finished = finished;
        }

    }

    /**
     * Draws one tile from a tileset image using tiledWidth and tiledHeight.
     *
     * @param animationFrame frame index inside tileset
     * @param img            source tileset image
     * @param posX           destination X
     * @param posY           destination Y
     * @param anchor         ignored; tiles are always drawn with anchor 0
     * @param gc             graphics context used for drawing
     * @param tiledWidth     tile width in pixels
     * @param tiledHeight    tile height in pixels
     */
    private static void drawTiledFrame(int animationFrame, Image img, int posX, int posY, int anchor,
            javax.microedition.lcdui.Graphics gc, int tiledWidth, int tiledHeight) {
        // -1 means no tile, and nothing is drawn.
        if (animationFrame == -1) {
            // Safety check
            return;
        }
        // Tiles are numbered row by row. With a 64 px wide image and 16 px tiles there are 4 per
        // row, so frame 6 starts at (32, 16). The image must be at least one tile wide, or this
        // divides by zero.
        int j = img.getWidth() / tiledWidth;
        int sx = animationFrame % j * tiledWidth;
        int sy = animationFrame / j * tiledHeight;

        drawRegionFlipped(
                gc,
                img,
                sx, sy, tiledWidth, tiledHeight, 0,
                posX, posY, 0);
    }

    /**
     * Draws a rectangular image region, swapping the transform values 1 and 2.
     *
     * @param g         graphics context used for drawing
     * @param img       source image
     * @param x_src     source X
     * @param y_src     source Y
     * @param width_src source width
     * @param height    source height
     * @param trans     rotation or flip mode
     * @param x_dst     destination X
     * @param y_dst     destination Y
     * @param anchor    drawing anchor bitmask
     */
    private static void drawRegionFlipped(javax.microedition.lcdui.Graphics g,
            Image img,
            int x_src,
            int y_src,
            int width_src,
            int height,
            int trans,
            int x_dst,
            int y_dst,
            int anchor) {
        // Failures such as a region outside the image are swallowed, so the part is simply not
        // drawn.
        try {
            int drawType = trans;
            // The caller's code 1 means horizontal and 2 vertical, but MIDP uses 1 for
            // TRANS_MIRROR_ROT180 (a vertical flip) and 2 for TRANS_MIRROR, so the swap maps them
            // across; 3 is TRANS_ROT180 in both, which is the same as flipping both ways.
            if (trans == 2) {
                // swap TRANS_MIRROR and TRANS_MIRROR_ROT180
                drawType = 1;
            } else if (trans == 1) {
                drawType = 2;
            }
            g.drawRegion(img, x_src, y_src, width_src, height, drawType, x_dst, y_dst, anchor);
        } catch (Exception e) {
        }
    }

    /**
     * Converts an anchor flag into a top-left draw offset.
     *
     * @param anchor drawing anchor bitmask
     * @param width  item width
     * @param height item height
     * @return x and y offset values
     */
    private static int[] getAnchorOffset(int anchor, int width, int height) {
        // value[0] => x, value[1] => y
        int[] value = { 0, 0 };
        // The returned offsets turn an anchored point into a top-left point. For example,
        // HCENTER|VCENTER with a 40x12 item gives (-20, -6). LEFT|TOP, BASELINE and any unlisted
        // combination give (0, 0).
        switch (anchor) {
            case Graphics.HCENTER | Graphics.VCENTER:
                value[0] = -(width >> 1);
                value[1] = -(height >> 1);
                break;
            case Graphics.HCENTER | Graphics.TOP:
                value[0] = -(width >> 1);
                break;
            case Graphics.HCENTER | Graphics.BOTTOM:
                value[0] = -(width >> 1);
                value[1] = -height;
                break;
            case Graphics.LEFT | Graphics.VCENTER:
                value[1] = -(height >> 1);
                break;
            case Graphics.LEFT | Graphics.BOTTOM:
                value[1] = -height;
                break;
            case Graphics.RIGHT | Graphics.VCENTER:
                value[0] = -width;
                value[1] = -(height >> 1);
                break;
            case Graphics.RIGHT | Graphics.TOP:
                value[0] = -width;
                break;
            case Graphics.RIGHT | Graphics.BOTTOM:
                value[0] = -width;
                value[1] = -height;
            default:
                break;
        }

        return value;
    }

    /**
     * Draws a string using the anchor-aware default menu font path.
     *
     * @param g      graphics context used for drawing
     * @param str    text content
     * @param posX   drawing X
     * @param posY   drawing Y
     * @param anchor drawing anchor bitmask
     */
    private static void drawAlignedString(javax.microedition.lcdui.Graphics g, String str, int posX, int posY,
            int anchor) {
        // Width comes from menuFont and height from lineHeight, whatever font g currently holds,
        // so centring is right only when g uses menuFont.
        int[] result = getAnchorOffset(anchor, menuFont.stringWidth(str), lineHeight);
        // Anchor 0 is treated by MIDP as TOP|LEFT, which is what the offset assumes.
        g.drawString(str, posX + result[0], posY + result[1], 0);
    }

    /**
     * Wraps text into lines by pixel width for menu rendering.
     *
     * @param str       text content
     * @param f         active font
     * @param width     maximum line width in pixels
     * @param separator separator character to append
     * @return text split into wrapped lines
     */
    private static ObjectList wrapText(String str, Font f, int width, char separator) {
        int breakCharIndex = 0;
        int prev = 0;
        ObjectList wrapper = new ObjectList();
        char c;

        try {
            // append the separator because the code below cannot add last line
            str += separator;

            // A separator inside str forces a line break and is itself dropped. An empty str
            // yields one empty line.
            for (int i = 0; i < str.length(); i++) {

                c = str.charAt(i);
                boolean forceEnd = c == separator;

                if ((c == ' ' || c == ',') && isLatin1(c) || forceEnd || !isLatin1(c)) {
                    // if its whitespace , comma , or kanji or other double byte unicode char then
                    // can break
                    breakCharIndex = i;
                }

                // When the text from prev through i no longer fits, the line ends before character
                // i, which starts the next line. For example, "ABCD" with room for three
                // characters gives "ABC" and then "D".
                boolean isEnd = f.stringWidth(str.substring(prev, i + 1)) > width;
                if (isEnd || forceEnd) {
                    if (isEnd) {
                        breakCharIndex = i; // can break at current position
                    }
                    wrapper.add(str.substring(prev, breakCharIndex));

                    if (forceEnd) {
                        prev = breakCharIndex + 1; // newline or ending comma, we must skip 'separator'
                    } else {
                        prev = breakCharIndex;
                    }
                }
            }
        } catch (Exception e) {
        }
        // If an exception occurs, the lines wrapped so far are still returned.
        return wrapper;
    }

    /**
     * Returns whether a character lies inside the Latin-1 range.
     *
     * @param letter character to test
     * @return true for Latin-1 characters
     */
    private static boolean isLatin1(char letter) {
        // 0xFF and above count as non-Latin-1, and wrapText may break after any such character.
        if ((short) letter < 255) {
            return true;
        }
        return false;
    }

    /**
     * Draws the left and/or right half of a two-frame HUD image just above the
     * given Y, depending on the HUD variant.
     *
     * @param g      graphics context used for drawing
     * @param type   HUD variant index
     * @param img    source image
     * @param startY top Y position of the HUD
     */
    private void drawHudImage(javax.microedition.lcdui.Graphics g, int type, Image img, int startY) {
        // The image holds two equal frames side by side. Frame 0 goes at x = 1 and frame 1 is
        // right-aligned with a 1 px margin, both ending 2 px above startY. For example, with a
        // 60x20 image on a 240 px screen, frame 1 is drawn at x = 209, y = startY - 22.
        final int width = img.getWidth() / 2;
        final int height = img.getHeight();
        final int startX = screenWidth - width - 1;
        final int posY = startY - height - 2;

        // Types not listed draw nothing.
        switch (type) {
            case 0:
            case 1:
                drawTiledFrame(0, img, 1, posY, 0, g, width, height);
                break;
            case 2:
                drawTiledFrame(1, img, startX, posY, 0, g, width, height);
                break;
            case 3:
                drawTiledFrame(0, img, 1, posY, 0, g, width, height);
                drawTiledFrame(1, img, startX, posY, 0, g, width, height);
                break;
            case 4:
                drawTiledFrame(0, img, 1, posY, 0, g, width, height);
                break;
            case 8:
                drawTiledFrame(1, img, startX, posY, 0, g, width, height);
                break;
            case 9:
            case 12:
                drawTiledFrame(0, img, 1, posY, 0, g, width, height);
                drawTiledFrame(1, img, startX, posY, 0, g, width, height);
                break;
        }

    }

    /**
     * Advances the hold counter and clears the input state once a pending action
     * has been held for more than four frames.
     */
    private void checkReset() {
        // non-short-circuit '&' so the counter always advances
        if ((pendingAction != 0) & (frameIndex++ >= 4)) {
            // This runs on the fifth call after frameIndex was last cleared, provided an action is
            // pending. frameIndex keeps counting even while nothing is pending.
            resetCounters();
        }
    }

    /**
     * Clears the pending and held input state and the hold counter.
     */
    private void resetCounters() {
        pendingAction = 0;
        frameIndex = 0;
        heldAction = 0;
    }

    /**
     * Configures the camera focus target and snapping behavior.
     *
     * @param x             target X
     * @param y             target Y
     * @param horizontalMax maximum horizontal speed
     * @param verticalMax   maximum vertical speed
     * @param focus         true to keep the viewport focused on the target
     */
    private void setViewport(int x, int y, int horizontalMax, int verticalMax, boolean focus) {

        boolean flag;
        // Clearing focusSprite makes the camera follow the fixed point (x, y) until setFocusSprite
        // is called.
        focusSprite = null;
        centerX2 = x;
        focusY = y;
        cameraSpeedX = horizontalMax;
        cameraSpeedY = verticalMax;

        dirX = 0;
        dirY = 0;

        if (focus) {
            cameraX = centerX2 - cameraLeadX;
            cameraY = this.focusY - bottomY;

            // gameOver3 is forced false only for this one camera update and then restored, so the
            // snap is not affected by it.
            flag = gameOver3;
            gameOver3 = false;
            updateCamera();
            gameOver3 = flag;

            // Only the lower edge is clamped here.
            if (cameraX < 0) {
                cameraX = 0;
            }
            if (cameraY < 0) {
                cameraY = 0;
            }
        }

    }

    /**
     * Tests whether an actor lies inside the central horizontal band of the
     * viewport.
     *
     * @param lm target actor
     * @return true when inside the band
     */
    private boolean isInView(Actor lm) {
        int startX;
        // The test is on screen X only, and both edges count as inside.
        if ((startX = lm.posX - cameraX) < centerX3 || startX > rightBound) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sets the actor that drives future camera updates.
     *
     * @param lm target actor
     */
    private void setFocusSprite(Actor lm) {
        focusSprite = lm;
        // centerX2 is static, so it is shared by every canvas.
        centerX2 = focusSprite.posX;
    }

}
