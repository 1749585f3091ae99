import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * Channel and billing settings read from a UTF-8 file of key=value lines (lines starting with
 * '#' are skipped), plus static text helpers.
 */
public class GameConfig {
    private Hashtable values = new Hashtable();

    /** Reads the settings file at path from the jar; model is not used. */
    public GameConfig(String path, String model) {
        String text = readText(path);
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            int eq = line.indexOf('=');
            if (eq > 0 && line.charAt(0) != '#') {
                values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
            start = end + 1;
        }
    }

    private String get(String key) {
        return (String) values.get(key);
    }

    private int getInt(String key) {
        return Integer.parseInt(get(key));
    }

    private boolean getBoolean(String key) {
        return "true".equals(get(key));
    }

    /** Notice text (shown on the about screen). */
    public String getFooter() {
        return get("footer");
    }

    /** Text of each purchase SMS. */
    public String getObjectiveText() {
        return get("smsText");
    }

    /** Number each purchase SMS is sent to. */
    public String getMessage() {
        return get("smsNumber");
    }

    /** True keeps the one trial fight for a new player. */
    public boolean isFinished() {
        return getBoolean("trial");
    }

    /** True sends exit through the /logo/exit.png advert. */
    public boolean canExitGame() {
        return getBoolean("exitAd");
    }

    /** True turns billing off and unlocks everything. */
    public boolean isSoundOn() {
        return getBoolean("free");
    }

    /** True sends all messages of an item on one key press. */
    public boolean hasSaveFile() {
        return getBoolean("sendAll");
    }

    /** Number of splash logos, 0 to 3. */
    public int getLogoCount() {
        return getInt("logos");
    }

    /** Channel URL opened from the menu and on exit. */
    public String getUrl() {
        return get("url");
    }

    /** Exit text. */
    public String getExitText() {
        return get("exitText");
    }

    /** Billing variant: 0 takes the activation tip from yichaTip.txt. */
    public int getPhase() {
        return getInt("variant");
    }

    /** Divisor of the message counts. */
    public int getCount() {
        return getInt("smsDivisor");
    }

    /** Messages of the activation item, before division by getCount(). */
    public int getColCount() {
        return getInt("startSms");
    }

    /** Option i; option0 "1" sends a confirmation message before the first purchase. */
    public String getOption(int i) {
        return get("option" + i);
    }

    /** Dialog text of purchase item i (0 activation, 1 story, 2 characters, 3 invincible, 4 rage). */
    public String getTip(int i) {
        return get("tip" + i);
    }

    /** Reads a UTF-8 text resource into one String. */
    public static String readText(String name) {
        try {
            InputStream in = GameConfig.class.getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /** SMS text and number that replace the configured ones; this build has none. */
    public static String[] readParams() {
        return null;
    }

    /** Splits s into lines no wider than width; the same as GameCanvas.wrapText. */
    public static String[] wrapText(String s, int width, Font font, char sep) {
        return GameCanvas.wrapText(s, width, font, sep);
    }
}
