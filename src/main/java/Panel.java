import javax.microedition.lcdui.Graphics;

/**
 * Drawing helper for translucent dialog backgrounds.
 */
public class Panel {

    /** Fills the rectangle with the ARGB colour argb, blending by its alpha. */
    public static void fillAlphaRect(Graphics g, int argb, int x, int y, int w, int h) {
        int[] row = new int[w];
        for (int i = 0; i < w; i++) {
            row[i] = argb;
        }
        for (int j = 0; j < h; j++) {
            g.drawRGB(row, 0, w, x, y + j, w, 1, true);
        }
    }
}
