import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Control;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {

    private byte screenMode;
    /**
     * overlayColor packs alpha, red and green as 0xAARRGGBB. The values 117, 24 and 24 give
     * 0x751818 in the top three bytes, and overlayBlue is added in the low byte.
     */
    private static int overlayAlpha = 117;
    private static int overlayRed = 24;
    private static int overlayGreen = 24;
    // overlayBlue is declared further on, so it is read through the class name
    private static int overlayColor = (overlayAlpha << 24) + (overlayRed << 16) + (overlayGreen << 8) + GameCanvas.overlayBlue;
    private byte subMode;
    private String titleText;
    private String subtitleText;
    private String hintText;
    private String tipText;
    private boolean soundEnabled;
    private boolean vibraEnabled;
    private int scrollX;
    private int scrollY;
    private Image splashImage;
    private Image logoImage;
    private RecordStore settingsStore;
    private RecordStore saveStore;
    private int menuIndex;
    private Sprite heroSprite;
    private Sprite enemySprite;
    private Sprite effectSprite;
    private Sprite itemSprite;
    private Sprite bossSprite;
    private Image[] frameImages;
    private static byte frameDelay = 40;
    private String[] menuItems;
    private String[] menuTexts;
    private static byte gDifficulty;
    private static long lastFrameTime;
    public static int scrWidth;
    public static int scrHeight;
    private static Font menuFont;
    private static int lineHeight;
    private int bossPhase;
    private static int lastGameState;
    public String errorMessage = null;
    private Actor player;
    public int chargeLevel;
    public boolean dirty;
    public int gameState = -1;
    private short soudCMS[][];
    private ObjectList activeEntityList;
    private ObjectList spriteList = new ObjectList();
    private static byte gamePart;
    private Image[] backgroundImages;
    public static int gMaxFrames;
    private static int game2messageLastShiftTime;
    private static ObjectList audio;
    private static Hashtable resourceTable;
    private static ObjectList sysVars;
    private int challengeIndex;
    private ObjectList soundList;
    private int triggerTimeCounter;
    private static Random gRandom;
    private static String[] musicFiles;
    private static int stopMusicFlag;
    private Player musicPlayer;
    private VolumeControl vc;
    public static int activeSlot;
    private int musicPlayerNum;
    private boolean gameOver;
    private int combatRound;
    private int tick;
    private String enemyDisplayName;
    private static Object[] resourceCache;
    private boolean gameOver2;
    private boolean[] resourceFlags;
    private int hudStep;

    private boolean checkTriggers() {
        boolean result = false;
        // Triggers are evaluated only when gMaxFrames is 5. Each entry holds the message at index
        // 0, the type at 1, "|"-separated parameters at 3 and the id used by removeTriggerById at
        // 4.
        if (gMaxFrames == 5) {
            for (int i = 0; i < soundList.size(); i++) {
                // A trigger is skipped only when gameOver is set, gDifficulty is not 2, both
                // fighters are alive and bossPhase exceeds 1.
                if (!gameOver || gDifficulty == 2 || player.hp <= 0 || player.opponent.hp <= 0 || bossPhase <= 1) {
                    String triggerData[] = (String[]) soundList.get(i);
                    String triggerMessage = triggerData[0];
                    int triggerType = Integer.parseInt(triggerData[1]);
                    ObjectList triggerParams = splitList(triggerData[3], "|");
                    switch (triggerType) {
                        // Type 0 does not return, so later triggers can still fire in the same
                        // pass and replace errorMessage.
                        case 0: // '\0'
                            errorMessage = triggerMessage;
                            game2messageLastShiftTime = 0;
                            setScriptState(4);
                            callScript(errorMessage);
                            advanceScript();
                            result = true;
                            break;

                        case 3: // '\003'
                            // The errorMessage checks compare references, so this trigger stays
                            // quiet only while errorMessage holds this very String object.
                            // (short)3840 is 0x0F00, whose high byte is 15, and these branches
                            // only pass while both fighters' action high bytes are 0.
                            if (bossPhase <= 0 && ((byte) (player.actionId >> 8)) == 0 && ((byte) (player.opponent.actionId >> 8)) == 0 && errorMessage != triggerMessage) {
                                // A tie in hp takes the else branch.
                                if (player.hp > player.opponent.hp) {
                                    errorMessage = triggerMessage;
                                    changeAction(player.opponent, null, (short) 3840);
                                } else {
                                    errorMessage = triggerData[3];
                                    changeAction(player, null, (short) 3840);
                                }
                                game2messageLastShiftTime = 0;
                                callScript(errorMessage);
                                result = true;
                                resetSelection();
                                return result;
                            }
                            // challengeIndex picks the condition: 1 is bossPhase at most 19, 2 is
                            // hp below half of maxHp (with maxHp 100 it fires at 49), 3 is
                            // bossPhase at most 39, and 4 is any lost hp.
                            if (gDifficulty == 2 && (challengeIndex == 1 && bossPhase <= 19 || challengeIndex == 2 && player.hp < player.maxHp / 2 || challengeIndex == 3 && bossPhase <= 39 || challengeIndex == 4 && player.hp < player.maxHp) && ((byte) (player.actionId >> 8)) == 0 && ((byte) (player.opponent.actionId >> 8)) == 0 && errorMessage != triggerMessage) {
                                errorMessage = triggerData[3];
                                changeAction(player, null, (short) 3840);
                                game2messageLastShiftTime = 0;
                                callScript(errorMessage);
                                result = true;
                                resetSelection();
                                return result;
                            }
                            break;

                        case 4: // '\004'
                            boolean flag2 = false;
                            Actor actor1;
                            // Parameter 0 names the fighter, and parameter 1 is the action id,
                            // compared after narrowing to short.
                            if ((actor1 = getFighter(findFighterIndex(triggerParams.getString(0)))) != null && (short) triggerParams.getInt(1) == actor1.actionId && !gameOver2) {
                                flag2 = true;
                            }
                            if (flag2 && errorMessage != triggerMessage) {
                                errorMessage = triggerMessage;
                                game2messageLastShiftTime = 0;
                                callScript(errorMessage);
                                result = true;
                                resetSelection();
                                return result;
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        }
        return result;
    }

    private void removeTriggerById(int tType) {
        switch (tType) {
            // Both -1 and -2 clear every trigger and reset triggerTimeCounter.
            case -1:
            case -2:
                soundList.clear();
                triggerTimeCounter = 0;
                break;
            default:
                // At most one entry is removed per call, the highest-indexed match. Ids are
                // compared after parseInt, so a non-numeric id matches 0.
                for (int i = spriteList.size() - 1; i >= 0; i--) {
                    String trigData[] = (String[]) soundList.get(i);
                    if (parseInt(trigData[4]) == tType) {
                        soundList.remove(i);
                        String s = "delTrig=" + i;
                        break;
                    }
                }
                break;
        }
    }

    private void removeTrigger(String script, int tType) {
        if (script == null || script == "") {
            removeTriggerById(tType);
        } else {
            for (int i = soundList.size() - 1; i >= 0; i--) {
                String trigData[] = (String[]) soundList.get(i);
                // The match is exact and case-sensitive, and only the last matching entry is
                // removed.
                if (trigData[0].equals(script)) {
                    soundList.remove(i);
                    String s1 = "delTrig=" + script;
                    break;
                }
            }
        }
    }

    private boolean createVar(String varName, String varVal) {
        int index = findVar(varName);
        // An existing name, matched case-insensitively, is left untouched and false is returned.
        if (index == -1) {
            String com[] = new String[2];
            com[0] = varName;
            com[1] = String.valueOf(varVal);
            String s = varName + " = " + varVal;
            sysVars.add(com);
            return true;
        } else {
            return false;
        }
    }

    private void setVar(String varName, String varVal) {
        // createVar stores the raw text only for a new name, and the value is then overwritten. If
        // varVal names a variable, its value is copied; otherwise varVal is parsed, so "12" gives
        // 12 and an unknown name gives 0.
        createVar(varName, varVal);
        int index2 = findVar(varVal);
        if (index2 >= 0) {
            setVarValue(varName, getVarValue(varVal));
        } else {
            int val = parseInt(varVal);
            setVarValue(varName, val);
        }
    }

    private void setVarValue(String varName, int var) {
        int varIndex = findVar(varName);
        // The variable must already exist.
        String com[] = (String[]) sysVars.get(varIndex);
        com[1] = String.valueOf(var);
    }

    private static int getActionDirection(String dir) {
        int d = 2;
        if (dir.toLowerCase().compareTo("l") == 0) {
            d = 1;
        }

        return d;
    }

    private boolean run(String var1, String var2) {
        String s5 = "";
        String s6 = "";
        int i1 = var1.indexOf("&&");
        int j1 = var1.indexOf("||");
        boolean isTrue = false;
        if (i1 > 0 || j1 > 0) {
            // Only one connective is split off, and "&&" takes precedence over "||". The right
            // part is evaluated as a single comparison. A connective at index 0 is not recognised,
            // because the tests need a positive index.
            int splitAt = i1 > 0 ? i1 : j1;
            s5 = var1.substring(0, splitAt).trim();
            s6 = var1.substring(splitAt + 2, var1.length()).trim();
        }
        if (i1 > 0) {
            isTrue = run(s5) && run(s6);
        } else {
            if (j1 > 0) {
                isTrue = run(s5) || run(s6);
            } else {
                isTrue = run(var1);
            }
        }
        // A true condition jumps to label var2 and returns false. A false condition with a label
        // given returns true and leaves the position alone.
        if (isTrue) {
            findLabel(var2);
        } else {
            if (var2.length() > 0) {
                return true;
            }
            // With no label given, scanning runs from the current script position to the next
            // entry whose first field is 9. The position is left on that entry and true is
            // returned. Reaching the end returns false with the position past the last entry.
            for (int i = game2messageLastShiftTime; i < audio.size(); i++) {
                ObjectList prop;
                int attri = (prop = (ObjectList) audio.get(i)).getInt(0);
                if (attri == 9) {
                    return true;
                }

                game2messageLastShiftTime++;
            }
        }
        return false;
    }

    // Operators: '=' equal, '!' not equal, '<' less, '>' greater, '[' at most, ']' at least
    private boolean run(String var) {
        for (int i = 0; i < "=!<>[]".length(); i++) {
            int index;
            // The operators are tried in the order "=!<>[]", and the first one found anywhere in
            // the text decides, not the leftmost one. So not-equal is written "a!3". "a!=3" finds
            // '=' first and compares a variable named "a!" with 3.
            if ((index = var.indexOf("=!<>[]".charAt(i))) != -1) {
                // The left side is a variable name; a leading '$' is allowed and an unknown name
                // gives 0. The right side is always parsed as a literal, and non-numeric text
                // gives 0.
                int first = getVarValue(var.substring(0, index));
                int second = parseInt(var.substring(index + 1, var.length()));
                switch (i) {
                    case 0: // '\0'
                        if (first == second) {
                            return true;
                        }
                        break;
                    case 1: // '\001'
                        if (first != second) {
                            return true;
                        }
                        break;
                    case 2: // '\002'
                        if (first < second) {
                            return true;
                        }
                        break;
                    case 3: // '\003'
                        if (first > second) {
                            return true;
                        }
                        break;
                    case 4: // '\004'
                        if (first <= second) {
                            return true;
                        }
                        break;
                    case 5: // '\005'
                        if (first >= second) {
                            return true;
                        }
                        break;
                }
                return false;
            }

        }
        return false;
    }

    private static void findLabel(String label) {
        for (int i = 0; i < audio.size(); i++) {
            ObjectList prop;
            String flag = (prop = (ObjectList) audio.get(i)).getString(0);
            flag = flag.toLowerCase();
            label = label.toLowerCase();
            // Matching is case-insensitive against the label plus ':'. The first match wins, and
            // an unknown label leaves the position unchanged.
            if (flag.equals(label + ":")) {
                String str = "falg=" + label + ":" + i;
                game2messageLastShiftTime = i;
                return;
            }
        }

    }

    private void operateByPro(String formula) {
        ObjectList props = null;
        props = splitList(formula, "=");
        String var1 = props.getString(0).trim();
        // The target before '=' must already exist as a variable.
        String com[] = (String[]) sysVars.get(findVar(var1));
        for (int i = 0; i < "+-*/%".length(); i++) {
            int index;
            if ((index = formula.indexOf("+-*/%".charAt(i))) < 0) {
                continue;
            }
            String operand1 = formula.substring(formula.indexOf('=') + 1, index).trim();
            String operand2 = formula.substring(index + 1, formula.length()).trim();
            // An operand is read as a variable first and parsed as a literal only when that gives
            // 0. A variable holding 0 and an unknown name therefore both fall through to parseInt.
            int value1 = getVarValue(operand1);
            if (value1 == 0) {
                value1 = parseInt(operand1);
            }

            int value2 = getVarValue(operand2);
            if (value2 == 0) {
                value2 = parseInt(operand2);
            }

            int result = 0;
            switch (i) {
                case 0: // '\0'
                    result = value1 + value2;
                    break;
                case 1: // '\001'
                    result = value1 - value2;
                    break;
                case 2: // '\002'
                    result = value1 * value2;
                    break;
                case 3: // '\003'
                    // Division by zero becomes division by one, so "x=7/0" stores 7.
                    if (value2 == 0) {
                        value2 = 1;
                    }
                    result = value1 / value2;
                    break;
                case 4: // '\004'
                    result = value1 % value2;
                    break;
            }

            String str = com[0] + "=" + result;
            setVarValue(com[0], result);
            break;
        }
    }

    private static int findVar(String varName) {
        varName = varName.toLowerCase();
        for (int i = 0; i < sysVars.size(); i++) {
            String varname2;
            if ((varname2 = ((String[]) sysVars.get(i))[0].toLowerCase()).equals(varName)) {
                return i;
            }
        }

        return -1;
    }

    private int getVarValue(String varName) {
        varName = varName.toLowerCase();
        // varName must not be empty, because charAt(0) throws otherwise. A leading '$' is dropped
        // here, while findVar does not drop it.
        if (varName.charAt(0) == '$') {
            varName = varName.substring(1);
        }
        for (int i = 0; i < sysVars.size(); i++) {
            String com[] = (String[]) sysVars.get(i);
            String s1 = com[0].toLowerCase();
            if (s1.compareTo(varName) == 0) {
                return parseInt(com[1]);
            }
        }

        return 0;
    }

    private ObjectList splitList(String cmdLine, String delim) {
        cmdLine = cmdLine + delim;
        ObjectList props = new ObjectList();
        int beginIndex = 0;

        String self = "\"";
        // An empty input becomes just the delimiter and yields one empty string.
        if (cmdLine.length() < 2) {
            props.add("");
        } else {
            int count = 0;
            int endIndex;
            // The appended delimiter closes the last field, so "a|b" yields "a" and "b". Stepping
            // to endIndex + 1 assumes a one-character delimiter. An empty field, such as the
            // middle of "a||b", makes charAt(0) throw StringIndexOutOfBoundsException.
            for (; count < cmdLine.length() && (endIndex = cmdLine.indexOf(delim, beginIndex)) >= 0; beginIndex = endIndex + 1, count++) {
                String s = cmdLine.substring(beginIndex, endIndex);

                // a quoted part runs up to the closing quote
                if (s.charAt(0) == self.charAt(0)) {
                    // endIndex is moved one past the closing quote so the delimiter right after it
                    // is skipped. "\"a|b\"|c" yields "a|b" and "c".
                    endIndex = cmdLine.indexOf(self, beginIndex + 1);
                    s = cmdLine.substring(beginIndex + 1, endIndex);
                    endIndex++;
                }

                // Substitution happens after unquoting, so a quoted "$x" is replaced as well.
                if (s.charAt(0) == '$') {
                    s = String.valueOf(getVarValue(s.substring(1)));
                }
                props.add(s);
            }
        }

        return props;
    }

    private static int countOccurrences(String h, String n) {
        String temp = h;
        if (!h.substring(h.length() - 1).equals(n)) {
            temp = temp + n;
        }

        int count = 0;
        int index = 0;
        while (index != -1) {
            // Searching starts at index 1, so a match at index 0 is not counted. "a,b" becomes
            // "a,b," and counts 2, while ",a" counts 1.
            if ((index = temp.indexOf(n, index + 1)) != -1) {
                count++;
            }
        }
        return count;
    }

    private static int parseInt(String sInt) {
        try {
            // Any failure, including null, gives 0, so "0" and unparsable text cannot be told
            // apart.
            return Integer.parseInt(sInt);
        } catch (Exception ex) {
            return 0;
        }
    }

    private StringBuffer readString(String fileName) {
        DataInputStream bfs = null;
        StringBuffer inStr = new StringBuffer();
        try {
            bfs = openStream(fileName);
            // The format is a big-endian short count followed by that many 16-bit chars. A count
            // above 32767 reads as negative and yields an empty buffer. Any failure returns null.
            short len = bfs.readShort();
            for (int i = 0; i < len; i++) {
                char ch = (char) bfs.readShort();
                inStr.append(ch);
            }
            bfs.close();
            String errstr = inStr + "";
            return inStr;
        } catch (Exception e) {
            return null;
        }
    }

    private static int randomInRange(int i, int j, int k) {
        if (k <= 0) {
            return 0;
        } else {
            // The unsigned shift keeps the value non-negative before the modulo. The result runs
            // from j to k-1, so j 2 and k 5 give 2, 3 or 4. The argument i is overwritten, and k
            // must exceed j.
            i = gRandom.nextInt() >>> 1;
            i %= k - j;
            return i + j;
        }
    }

    private static void drawDigits(
            Graphics g,
            String s,
            Image img,
            int x,
            int y) {
        int imgHeight = img.getHeight();
        int imgWidth = img.getWidth();
        int charWidth = (int) (imgWidth / 10);
        for (int i = 0; i < s.length(); i++) {
            // Only '0' to '9' map to glyphs; 48 is the character code of '0'.
            int imgNum = s.charAt(i) - 48;
            g.setClip(x + i * charWidth, y, charWidth, imgHeight);
            // The whole ten-glyph strip is drawn shifted so that only glyph imgNum shows inside
            // the clip. With a 100-pixel strip, '3' at i = 1 is clipped to x+10..x+20 and the
            // strip is drawn at x-20, which puts its pixels 30..40 in that cell.
            g.drawImage(img, x + (i - imgNum) * charWidth, y, 0);
        }

        g.setClip(0, 0, scrWidth, scrHeight);
    }

    private static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, scrWidth, scrHeight + 20);
    }

    private byte[] readAllBytes(String fileName) {
        try {
            DataInputStream dis = openStream(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int d;
            // The stream is read byte by byte until its end, and any failure gives null.
            while ((d = dis.read()) != -1) {
                out.write(d);
            }
            dis.close();
            return out.toByteArray();
        } catch (Exception e) {
            String err = "no" + fileName;
            return null;
        }
    }

    private static int readInt(byte data[], int index) {
        // The bytes are read big-endian, so 00 00 01 2C gives 300. Masking with 0xff stops
        // negative bytes from sign-extending. Four bytes from index must exist.
        return (
                (data[index] & 0xff) << 24
                        | (data[index + 1] & 0xff) << 16
                        | (data[index + 2] & 0xff) << 8
                        | data[index + 3] & 0xff);
    }

    private void startMusic(int musicNum) {
        musicPlayer = null;
        try {
            musicPlayer = Manager.createPlayer(
                    openStream(musicFiles[musicNum]),
                    "audio/midi");

            musicPlayer.realize();
        } catch (Exception _ex) {
        }
        try {
            // A loop count of -1 repeats without end. If creation failed, musicPlayer is null here
            // and the call throws, so it stays null.
            musicPlayer.setLoopCount(-1);
        } catch (Exception e) {
            return;
        }
    }

    private void playMusic(int musicNum) {
        // Music plays only with a non-zero stopMusicFlag and a positive activeSlot. activeSlot is
        // also used as the VolumeControl level, whose range is 0 to 100.
        if (stopMusicFlag == 0 || activeSlot <= 0) {
            return;
        }
        // Flag 1 replaces the player; any other non-zero value restarts the current one.
        if (stopMusicFlag == 1)//load new music
        {
            stopMusic();
            startMusic(musicNum);
            System.out.println("load new id music");
        }
        Controllable c = (Controllable) musicPlayer;
        Control cc[] = c.getControls();
        // If several controls are VolumeControl, the last one is used.
        for (int j = 0; j < cc.length; j++) {
            if (cc[j] instanceof VolumeControl) {
                vc = (VolumeControl) cc[j];
            }
        }

        vc.setLevel(activeSlot);
        try {
            musicPlayer.start();
        } catch (Exception e) {
        }
        // This records the requested number even when start failed.
        musicPlayerNum = musicNum;
    }

    private void stopMusic() {
        if (musicPlayer == null) {
            return;
        }
        try {
            // Both references are cleared so the next playMusic builds a fresh player and control.
            // If close throws, they are kept.
            musicPlayer.close();
            musicPlayer = null;
            vc = null;
        } catch (Exception _ex) {
            return;
        }
    }

    private byte computeStageLevel() {
        byte level = 1;
        String str = "!!!gameState = !!!!!!!!!!!!!!!!!!!!!!!!!!!!se"
                + lastGameState;
        System.out.println(str);
        // States 22 to 25 give level 2, and states 3 and 29 take the level from gamePart. Any
        // other state or part gives 1.
        switch (gameState) {
            default:
                break;

            case 22: // '\026'
            case 23: // '\027'
            case 24: // '\030'
            case 25: // '\031'
                level = 2;
                break;

            case 27: // '\033'
                level = 1;
                break;

            case 3: // '\003'
            case 29: // '\035'
                switch (gamePart) {
                    case 1:
                    case 2:
                        level = 1;
                        break;

                    case 3: // '\003'
                    case 6: // '\006'
                        level = 3;
                        break;

                    case 5: // '\005'
                    case 7: // '\007'
                        level = 4;
                        break;

                    case 4: // '\004'
                    case 8: // '\b'
                        level = 5;
                        break;
                }
                break;
        }
        return level;
    }

    private DataInputStream openStream(String name) {
        String str = "openStream " + name;
        return new DataInputStream(openResource(name));
    }

    private static void closeStream(DataInputStream dis) {
        try {
            dis.close();
            // Closing is followed by a garbage-collection request, and errors are ignored.
            System.gc();
        } catch (Exception _ex) {
        }
    }

    private void drawSpritePair(
            Graphics g,
            Image boss,
            int x,
            int y,
            int w,
            boolean flag) {
        tick++;
        // tick advances once per call, so offset cycles 0 to 5 and moves the copies apart. At tick
        // 7 the left copy is at x-1 and the right one at x+51.
        int offset = tick % 6;
        g.drawImage(boss, x - offset, y, 0);
        drawSprite(g, boss, x + 50 + offset, y, 0);
        int mirem = 0;
        // Transform 5 is TRANS_ROT90 in MIDP's Sprite constants.
        g.drawRegion(boss, 0, 0, boss.getWidth(), boss.getHeight(), 5, x + 24, y - 25 - offset, 0);
        drawMirrored(g, boss, x + 24, y + 25 + offset, 0);
    }

    private void drawCombatHud(Graphics g) {
        g.setClip(0, 0, scrWidth, scrHeight);
        int x[] = {
            95, 95, 50, 140, 90, 190
        };
        int y[] = {
            131, 184, 156, 156, 154, 154
        };
        int x1[] = {
            107, 107, 61, 151, 101, 205
        };
        int y1[] = {
            133, 186, 158, 158, 158, 154
        };
        // The alternate frame shows on one round in three.
        boolean animFrame = combatRound % 3 == 0;
        if (hudStep == 0) {
            g.drawImage(animFrame ? backgroundImages[8] : backgroundImages[9], x[0], y[0], 0);
        } else {
            g.drawImage(backgroundImages[8], x[0], y[0], 0);
        }
        if (hudStep == 1 || hudStep == 7) {
            g.drawImage(backgroundImages[animFrame ? 6 : 7], 90, 154, 0);
        } else {
            g.drawImage(backgroundImages[6], 90, 154, 0);
        }
        g.drawImage(backgroundImages[8], x[1], y[1], 0);
        g.drawImage(backgroundImages[8], x[2], y[2], 0);
        g.drawImage(backgroundImages[8], x[3], y[3], 0);
        // Steps 2 to 6 show the digits 0, 7, 8, 1 and 9, so hudStep 3 shows 7.
        int attackDigits[] = {
            0, 0, 0, 7, 8, 1, 9
        };
        if (hudStep >= 2 && hudStep < attackDigits.length) {
            g.drawImage(backgroundImages[animFrame ? 6 : 7], x[5], y[5], 0);
        } else {
            g.drawImage(backgroundImages[6], x[5], y[5], 0);
        }
        if (hudStep >= 2 && hudStep < attackDigits.length) {
            g.drawImage(backgroundImages[animFrame ? 6 : 7], x[5], y[5], 0);
        } else {
            g.drawImage(backgroundImages[6], x[5], y[5], 0);
        }
        animFrame = combatRound % 3 == 0;
        g.drawImage(backgroundImages[4], x1[0], y1[0] + (animFrame || hudStep != 0 ? 0 : 2), 0);
        drawRotated(g, backgroundImages[4], x1[1], y1[1], 0);
        g.drawImage(backgroundImages[3], x1[2], y1[2], 0);
        drawSprite(g, backgroundImages[3], x1[3], y1[3], 0);
        // attackDigits.length is 7, the last hudStep.
        g.drawImage(backgroundImages[5], x1[4], y1[4] + (animFrame || hudStep != 1 && hudStep != attackDigits.length ? 0 : 2), 0);
        if (hudStep >= 2 && hudStep < attackDigits.length) {
            String numStr = (new StringBuffer()).append("").append(attackDigits[hudStep]).toString();
            Image numImg = getImage(7);
            drawDigits(g, numStr, numImg, x1[5], animFrame ? y1[5] + 4 : y1[5] + 6);
        }
        // hudStep indexes these eight entries, so it must stay within 0..7. Step 0 puts the marker
        // at (98, 108), steps 1 and 7 at (98, 133), and steps 2 to 6 at (198, 133).
        int x2[] = {
            x[0] + 3, 98, x[5] + 8, x[5] + 8, x[5] + 8, x[5] + 8, x[5] + 8, 98
        };
        int y2[] = {
            y[0] - 23, 133, y[5] - 21, y[5] - 21, y[5] - 21, y[5] - 21, y[5] - 21, 133
        };
        if (combatRound % 3 == 0) {
            g.drawImage(backgroundImages[1], x2[hudStep], y2[hudStep], 0);
        } else {
            g.drawImage(backgroundImages[2], x2[hudStep], y2[hudStep], 0);
        }
    }

    private void drawEnemyName(Graphics g) {
        if (enemyDisplayName != null) {
            ObjectList strings = wrapText(enemyDisplayName, menuFont, scrWidth, '^');
            // -1 gives white, because setColor ignores the top byte.
            g.setColor(-1);
            g.setFont(menuFont);
            for (int i = 0; i < strings.size(); i++) {
                // Lines are centred at half the screen width, starting two line heights above the
                // bottom. A third wrapped line would start at scrHeight.
                drawAlignedString(
                        g,
                        strings.get(i).toString(),
                        scrWidth >> 1,
                        (scrHeight - lineHeight * 2) + i * lineHeight,
                        3);
            }

        }
    }

    private static boolean isEqual(int a, int b) {
        if (a == b) {
            return true;
        }
        return false;
    }

    private boolean isCancelKey(int keyCode) {
        // 53 is KEY_NUM5. Code 6 also satisfies isKeyCode6.
        if (isEqual(keyCode, 5) || isEqual(keyCode, 53) || isEqual(keyCode, 6)) {
            return true;
        }
        return false;
    }

    private boolean isKeyCode7(int keyCode) {
        return isEqual(keyCode, 7);
    }

    private boolean isKeyCode6(int keyCode) {
        return isEqual(keyCode, 6);
    }

    private boolean isKeyCode3(int keyCode) {
        // 52 is KEY_NUM4.
        if (isEqual(keyCode, 3) || isEqual(keyCode, 52)) {
            return true;
        }
        return false;
    }

    private boolean isKeyCode4(int keyCode) {
        // 54 is KEY_NUM6.
        if (isEqual(keyCode, 4) || isEqual(keyCode, 54)) {
            return true;
        }
        return false;
    }

    private int imageWidth(int i) {
        Image img = (Image) loadResource(i);
        int iWidth = img.getWidth();
        return iWidth;
    }

    private int imageHeight(int i) {
        Image img = (Image) loadResource(i);
        int iHeight = img.getHeight();
        return iHeight;
    }

    private Image getImage(int i) {
        Image img = (Image) loadResource(i);
        return img;
    }
}
