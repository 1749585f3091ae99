import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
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
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Full-screen game canvas; its static fields hold screen geometry, resource names and queues
 * shared by every instance.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private boolean storyMode;
    private byte gamePhase2;
    /**
     * Components of packedColor, declared before it so they are already set when it is computed;
     * alpha 117 of 255 leaves the dialog background partly see-through.
     */
    private static int colorAlpha = 117;
    private static int colorRed = 24;
    private static int colorGreen = 24;
    private static int colorBlue = 100;
    // ARGB colour of the translucent dialog background
    private static int packedColor = (colorAlpha << 24) + (colorRed << 16) + (colorGreen << 8) + colorBlue;
    private boolean paused;
    private byte phase2;
    private String friendName;
    private String sendNumber;
    private String channelUrl;
    private String exitText;
    private String footer;
    private boolean finished;
    private boolean canExitGame;
    private int count;
    private int colCount;
    private int phase3;
    private Image splashImage1;
    private Image splashImage2;
    private Image splashImage3;
    private RecordStore saveStore;
    private int saveRecordId = 0;
    private RecordStore configStore;
    private int configRecordId = 0;
    private int logoCount;
    private boolean soundOn;
    private boolean initialized;
    private boolean billingEnabled;
    private Menu attackSlot;
    private Menu levelCharge;
    private Menu purchase;
    private Menu singlInstance;
    private Menu score;
    private boolean hasSavedStory;
    private boolean storyDeleted;
    private int scrollX2;
    private int scrollEnd;
    private int cellHeight2;
    private int gCurrentGoto;
    private MessageConnection smsConnection = null;
    private String textVerificationCode = "";
    private boolean enemiesDefeated;
    private Image[] backgrounds;
    private int mappedKey;
    private String lastError = "null";
    private boolean suspended;
    private boolean wasHidden;
    private int animationCounter;
    private static byte animLength = 40;
    private int scrollOffset;
    private String[] commandNames;
    private String[] helpLines;
    private String scriptFileName;
    private Actor activeNpc;
    private Image cgImage;
    private byte keyValue = 0;
    private static byte gameMode;
    private String playerName;
    private String enemyName;
    private byte charIndex;
    private static byte roundCounter;
    private static long frameBudget;
    public static int screenWidth;
    public static int screenHeight;
    private static int centerX;
    private static int centerY;
    private static Font menuFont;
    private static int lineHeight;
    private int selectedIndex;
    private int lockedItemIndex;
    private int kbdCode;
    private int currentAction;
    private boolean inputLocked;
    private int heldAction;
    private int roundTime;
    private static int gameState;
    private static int lastPhase;
    private static int returnPhase;
    private static int pausedState;
    private byte frameTick;
    public String errorMessage = null;
    private Actor player;
    private int bonusTimer;
    private boolean lockTipShown;
    private ObjectList mapLayers;
    public int loadProgress;
    public boolean busy;
    public boolean noLoadingBar;
    public int nextPhase = -1;
    Dialog loader;
    private boolean hardMode;
    private byte frameIndex;
    private int preFireID;
    private static int tileWidth;
    private static int tileHeight;
    public static int cameraX;
    public static int cameraY;
    private static int mapWidth;
    private static int mapHeight;
    private static int viewWidth;
    private static int viewHeight;
    private static int gridCols;
    private static int gridRows;
    private short[][] tileMap;
    private int collisionTileW;
    private int collisionTileH;
    private static int focusX;
    private int focusY;
    private int cameraSpeedX;
    private int cameraSpeedY;
    private Actor focusSprite;
    private boolean cameraLocked;
    /**
     * Instance initialisers run after the static block has set screenWidth to 320, so this is 160;
     * the margins below are 80 and 240, fullWidth is 320 and widthUnit is 1.
     */
    private int cameraLeadX = screenWidth >> 1;
    private static int bottomY;
    private byte dirX;
    private byte dirY;
    private boolean limitToMap;
    private int leftBound = screenWidth / 4;
    private int rightBound = screenWidth * 3 / 4;
    private int menuTick;
    private int linesPerPage = 2;
    private String enemyTitle;
    private ObjectList dialogLines;
    private boolean hasText;
    private int textColor = 16777215;
    private int fullWidth = screenWidth;
    private ObjectList spriteList = new ObjectList();
    private int nextListId = 0;
    private static byte[] slotOrder;
    private static byte characterId;
    private static byte currentStageId;
    private static String resourcePath;
    private byte shakeStep;
    private byte shakeDirection = -1;
    private byte shakeTicks = 0;
    private short blackBarSize = 0;
    private byte barMode = 0;
    private byte barSpeed;
    private boolean isIdle;
    private int layerCount;
    private Image[] backgroundImages;
    private boolean clearedStage1;
    private boolean clearedStage2;
    private boolean athenaUnlocked;
    private boolean clearedStage4;
    private boolean clearedStage5;
    private boolean clearedStage6;
    private byte playerWins;
    private boolean initializing;
    private byte[] animFrames = new byte[]{0, 7, 8, 9};
    private byte keyPos;
    private int errorTimer;
    private ObjectList pendingWaits = new ObjectList();
    public static int scriptState;
    private static int scriptLine;
    private static ObjectList scriptCommands;
    private static Hashtable scriptSections;
    private static ObjectList sysVars;
    private int challengeIndex;
    private boolean waiting;
    private boolean slowMotion;
    private int cursorAnimCounter;
    private ObjectList triggers = new ObjectList();
    private int nextTriggerId;
    private static Random random;
    private static String[] musicFiles;
    private static int stopMusicFlag;
    private Player musicPlayer;
    private VolumeControl volumeControl;
    public static int sound_Vol;
    private Image exitImage;
    private int currentMusic = 0;
    private boolean fightStarted;
    private int fightFrame;
    private int leftCharges;
    private int bonus;
    private int tick;
    private int menuHeight = 40;
    private String enemyDisplayName = null;
    private String[] langLines;
    private String[] modeLines;
    private static String[] characterNames;
    private static String[] imageNames;
    private static Object[] imageCache;
    private boolean koFlash;
    private byte resetCount;
    private boolean[] actionFlags = new boolean[3];
    private boolean[] laneHeld = new boolean[3];
    private int hudStep;
    private boolean upPressed;
    private boolean downPressed;
    private boolean firePressed;
    private boolean leftPressed;
    private boolean rightPressed;
    private byte aiLevel = 0;
    private boolean releaseCamera;
    private int activeFighterCount;
    private int mapTileCount = 0;

    static {
        byte[] digits = {50, 56, 52, 54, 53, 49, 51, 48};
        frameBudget = 40L;
        screenWidth = 320;
        screenHeight = 240;
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        menuFont.stringWidth("中");
        lineHeight = menuFont.getHeight();
        // gameState still holds its default 0 here, so lastPhase starts at 0.
        lastPhase = gameState;
        pausedState = -1;
        tileWidth = 16;
        tileHeight = 16;
        viewWidth = screenWidth;
        viewHeight = screenHeight;
        // The shift by 4 divides by 16 and must follow tileWidth and tileHeight; plus one, this
        // gives 21 columns and 16 rows for 320x240.
        gridCols = (viewWidth >> 4) + 1;
        gridRows = (viewHeight >> 4) + 1;
        focusX = screenWidth >> 1;
        // Two tile heights above the bottom of the view: 240 - 32 = 208.
        bottomY = viewHeight - (tileHeight << 1);
        slotOrder = new byte[7];
        resourcePath = "/pack/resource0.pak";
        scriptCommands = new ObjectList();
        scriptSections = new Hashtable();
        sysVars = new ObjectList();
        random = new Random(System.currentTimeMillis());
        musicFiles = new String[]{"m_cg.mid", "m_title.mid", "m_sel.mid", "m_athean.mid", "m_iori.mid", "m_gis.mid"};
        stopMusicFlag = 1;
        characterNames = new String[]{"null", "kyo", "terry", "athean", "kim", "leona", "ryo", "iori", "gis"};
        // This name is built once, at class initialisation, while characterId still holds its
        // default 0, so it reads "u_h_null.png"; later changes to characterId do not alter it.
        imageNames = new String[]{
            "net.png",
            "sign.png",
            "sp.png",
            "num.png",
            "u_h_" + characterNames[characterId] + ".png",
            "u_h_terry.png",
            "u_nft.png",
            "u_nfs.png",
            "u_nfc.png",
            "zhadan.png", "",
            "t1.png",
            "u_b.png",
            "u_bfn.png",
            "u_fn.png",
            "u_ft.png",
            "vs.ani",
            "light.png",
            "light.bin2",
            "u_n_kyo.png",
            "u_n_kyo.png",
            "u_bg.png",
            "u_mode_frame.png",
            "u_ailevel_sel.png",
            "modesel_up.bin2",
            "ailevel_sel.bin2",
            "u_sel.png",
            "zhadan.ani",
            "u_modet_n.png",
            "u_faceall.png",
            "psel_up.ani",
            "psel_down.ani",
            "fd_kyo.png",
            "fd_kyo.png",
            "cover.png",
            "c_menu.png",
            "c_arr.png",
            "cg_face1.png",
            "cg3.bin2",
            "cg_face1_down.ani",
            "cg_face2.png",
            "cg_face2_up.ani",
            "cg_face2_down.ani",
            "over.png",
            "u_s_athean.png",
            "u_s_kim.png",
            "u_s_leona.png",
            "u_s_ryo.png",
            "u_s_iori.png",
            "u_s_gis.png",
            "terry.png",
            "terry_skill.png",
            "bq.png",
            "terry.ani",
            "bigslash.png",
            "bs.ani",
            "terry.pnc",
            "iori.png",
            "iori_skill.png",
            "iori.ani",
            "ryo.png",
            "ryo_skill.png",
            "ryo.ani",
            "ryo_tagger.ani",
            "kyo.png",
            "kyo_skill.png",
            "kyo.ani",
            "kim.png",
            "kim_skill.png",
            "kim.ani",
            "athean.png",
            "athean_skill.png",
            "athean.ani",
            "leona.png",
            "leona_skill.png",
            "leona.ani",
            "gis.png",
            "gis_skill.png",
            "gis.ani",
            "vs.png",
            "iori.pnc",
            "ryo.pnc",
            "kyo.pnc",
            "kim.pnc",
            "athean.pnc",
            "leona.pnc",
            "gis.pnc",
            "u_anger.png",
            "huihe1.png",
            "huihe.png",
            "huihe.ani",
            "end.png",
            "end.ani",
            "u_winpointf.png",
            "u_winpoint.png",
            "hit.png",
            "ui_gmenu.png",
            "ui_gmenu_h.png",
            "dilf0.png",
            "dilf1.png",
            "dilf2.png",
            "cg_up.png",
            "cg1.bin2",
            "perfect.png",
            "cg2.bin2",
            "terry_tagger.ani",
            "kyo_tagger.ani",
            "kim_tagger.ani",
            "athean_tager.ani",
            "leona_tager.ani",
            "gis_tagger.ani",
            "terry-key.ani",
            "key_bg.png",
            "chilun.png",
            "u_modes_y.png",
            "modesel.png",
            "u_modef_y.png",
            "u_modef_n.png",
            "u_modet_y.png",
            "u_modet_n.png",
            "u_modebg.png",
            "u_nfstar.png",
            "chilun.ani",
            "music_1.png",
            "music_2.png",
            "bhp_enemy.png",
            "bhp_player.png",
            "cg0.png",
            "cg1.png",
            "cg2.png",
            "cg4.png",
            "cg5.png",
            "cg6.png",
            "cg7.png",
            "cg8.png",
            "u_sel1.png"
        };
        // One cache slot per entry of imageNames, so an index means the same resource in both
        // arrays.
        imageCache = new Object[imageNames.length];
    }

    /**
     * x and y are halved, so callers pass twice the centre point. The block starts half its line
     * count, rounded down, of lines above y/2: five 12-pixel lines with y 240 give rows at 96,
     * 108, 120, 132 and 144.
     */
    private static void drawCenteredLines(Graphics g, int x, int y, String[] lines) {
        int totalHeight = (lines.length / 2) * g.getFont().getHeight();

        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x >> 1, (y >> 1) - totalHeight + i * g.getFont().getHeight(),
                    Graphics.HCENTER | Graphics.TOP);
        }
    }

    private static void printLog(String s) {
    	System.out.println(s);
    }

    /**
     * Writes the story progress as the single record of store "savestory"; any failure is only
     * logged.
     */
    private void saveStory() {
        String ss = "savestory";

        try {
            // Deleting first makes the open below, with create set, start from an empty store, so
            // the record is normally added rather than overwritten. If the delete fails, for
            // example on a first save when no store exists yet, it is only logged.
            RecordStore.deleteRecordStore(ss);
        } catch (RecordStoreException var15) {
        	printLog("delete RMS rms1 failure");
        }

        DataOutputStream dos = null;
        ByteArrayOutputStream baos = null;

        try {
        	baos = new ByteArrayOutputStream();
        	dos = new DataOutputStream(baos);
            // Field order here defines the saved record; loadStory reads the same sequence, so
            // both must change together.
            dos.writeUTF(playerName);
            dos.writeUTF(enemyName);
            dos.writeUTF(scriptFileName);
            printLog("writeUTF(PLAYERNAME) = " + playerName);
            printLog("writeUTF(ENEMYNAME) = " + enemyName);
            printLog("writeUTF(storyScriptName) = " + scriptFileName);
            dos.writeByte(aiLevel);
            dos.writeBoolean(hardMode);
            for (byte i = 0; i < slotOrder.length; i++) {
                dos.writeByte(slotOrder[i]);
            }
            dos.writeByte(currentStageId);
            dos.writeByte(playerWins);
            configStore = RecordStore.openRecordStore(ss, true);
            byte[] var14 = baos.toByteArray();

            if (configStore.getNumRecords() == 0) {
                // The returned record ID is kept in configRecordId for later setRecord and
                // getRecord calls.
                configRecordId = configStore.addRecord(var14, 0, var14.length);
            } else {
                configStore.setRecord(configRecordId, var14, 0, var14.length);
            }

            configStore.closeRecordStore();
            dos.close();
            baos.close();
        } catch (Exception var16) {
            try {
                configStore.closeRecordStore();
            } catch (Exception var11) {
                ;
            }

            printLog("DataSave()  loadStory exception");
        }

    }

    /**
     * Reads the saved story record into the name, script, mode and progress fields; on an empty
     * store it adds a 4-byte placeholder so a record ID exists for later writes.
     */
    private void loadStory() {
        byte ty = 0;
        String ss = "savestory";
        byte[] bs = new byte[4];
        for (byte i = 0; i < 4; i++) {
            bs[i] = ty;
        }
        try {
            configStore = RecordStore.openRecordStore(ss, true);
            // Record IDs start at 1, and saveStory recreates the store with a single record, so
            // the next ID is 2 and this yields 1, the ID of that record. In a new store it yields
            // 0, which the addRecord below replaces.
            configRecordId = configStore.getNextRecordID();
            if (configRecordId > 0) {
                configRecordId--;
            }
            if (configStore.getNumRecords() == 0) {
                configRecordId = configStore.addRecord(bs, 0, bs.length);
            } else {
                ByteArrayInputStream bais = null;
                DataInputStream dis = null;
                printLog("read 000 ");
                byte[] tmp = configStore.getRecord(configRecordId);
                printLog("read 111 ");
                bais = new ByteArrayInputStream(tmp);
                printLog("read 222 ");
                dis = new DataInputStream(bais);
                printLog("read 333 ");
                // The read order must match saveStory exactly: three UTF strings, aiLevel,
                // hardMode, slotOrder.length bytes (7), currentStageId, playerWins. A shorter
                // record, such as the 4-byte placeholder added above, ends in an exception after
                // the fields read before it have already been changed.
                playerName = dis.readUTF();
                enemyName = dis.readUTF();
                scriptFileName = dis.readUTF();
                printLog("readUTF(PLAYERNAME) = " + playerName);
                printLog("readUTF(ENEMYNAME) = " + enemyName);
                printLog("readUTF(storyScriptName) = " + scriptFileName);
                aiLevel = dis.readByte();
                hardMode = dis.readBoolean();
                for (byte i = 0; i < slotOrder.length; i++) {
                    slotOrder[i] = dis.readByte();
                }
                currentStageId = dis.readByte();
                playerWins = dis.readByte();
                dis.close();
                bais.close();
            }
            configStore.closeRecordStore();
        } catch (Exception var16) {
            try {
                configStore.closeRecordStore();
            } catch (Exception var11) {
                ;
            }

            printLog("DataLoad() loadStory exception");
        }

    }

    /**
     * The values read from GameConfig come first because the level, counts and tips decide the
     * banners and menus built below.
     */
    public GameCanvas() {
        byte[] shakeOffsets = {-4, 4, -2, 2, -1, 1};

    	setFullScreenMode(true);

        GameConfig config = new GameConfig("/qy", "n73");

        footer = config.getFooter();
        sendNumber = config.getObjectiveText();
        friendName = config.getMessage();
        finished = config.isFinished();
        canExitGame = config.canExitGame();
        soundOn = config.isSoundOn();
        initialized = config.hasSaveFile();
        logoCount = config.getLogoCount();
        channelUrl = config.getUrl();
        exitText = config.getExitText();
        phase3 = config.getPhase();
        count = config.getCount();
        colCount = config.getColCount();
        billingEnabled = config.getOption(0).compareTo("1") == 0;

        // the configured level decides how many banner images are loaded
        if (logoCount == 0) {
            // animLength grows by 35 per level (35, 70, 105); level 0 and any unknown value give
            // 0.
            animLength = 0;
        } else if (logoCount == 1) {
            animLength = 35;
            try {
                splashImage1 = Image.createImage("/net.png");
            } catch (Exception _ex) {
            }
        } else if (logoCount == 2) {
            animLength = 70;
            // All three images load inside one try, so a failure leaves that image and every later
            // one null while earlier ones stay loaded.
            try {
                splashImage1 = Image.createImage("/net.png");
                splashImage2 = Image.createImage("/sp.png");
                splashImage3 = Image.createImage("/cp.png");
            } catch (Exception _ex) {
            }
        } else if (logoCount == 3) {
            animLength = 105;
            try {
                splashImage1 = Image.createImage("/net.png");
                splashImage2 = Image.createImage("/sp.png");
                splashImage3 = Image.createImage("/cp.png");
            } catch (Exception _ex) {
            }
        } else {
            animLength = 0;
        }

        loadData();
        if (!finished) {
            phase2 = 2;
        }

        if (config.getPhase() == 0) {
            // colCount / count is integer division and throws ArithmeticException when count is 0.
            attackSlot = new Menu("fighter_start", (byte) (colCount / count), (byte) 35,
                    GameConfig.wrapText(GameConfig.readText("yichaTip.txt"), screenWidth - 10, menuFont, 'n'));
            String[] pramList;
            // Only a list of exactly two parameters replaces sendNumber and message; otherwise
            // the values read from the config remain.
            if ((pramList = GameConfig.readParams()) != null && pramList.length == 2) {
                sendNumber = pramList[0];
                friendName = pramList[1];
            }
        } else {
            attackSlot = new Menu("TieQ_start", (byte) (colCount / count), (byte) 35,
                    GameConfig.wrapText(config.getTip(0), screenWidth - 10, menuFont, 'n'));
        }

        // Integer division: count 1 gives 2, count 2 gives 1, and any larger count gives 0.
        levelCharge = new Menu("TieQ_jqmode", (byte) (2 / count), (byte) 36, GameConfig.wrapText(config.getTip(1), screenWidth - 10, menuFont, 'n'));
        purchase = new Menu("TieQ_person", (byte) (2 / count), (byte) 37, GameConfig.wrapText(config.getTip(2), screenWidth - 10, menuFont, 'n'));
        singlInstance = new Menu("TieQ_noenemy", (byte) (2 / count), (byte) 38, GameConfig.wrapText(config.getTip(3), screenWidth - 10, menuFont, 'n'));
        score = new Menu("TieQ_anger", (byte) (2 / count), (byte) 39, GameConfig.wrapText(config.getTip(4), screenWidth - 10, menuFont, 'n'));
        attackSlot.prepare();
        levelCharge.prepare();
        score.prepare();
        purchase.prepare();

        clearedStage2 = true;
        clearedStage1 = true;
        athenaUnlocked = true;
        clearedStage4 = true;
        clearedStage5 = true;
        clearedStage6 = true;

        langLines = readLines("lang.txt", 2);

        createVar("自动触发", String.valueOf(0));
        createVar("时间触发", String.valueOf(3));
        createVar("精灵触发", String.valueOf(4));
        createVar("DEAD", String.valueOf(3840));
        createVar("WIN", String.valueOf(16));
        createVar("JPOVER", String.valueOf(259));
        createVar("initPx", String.valueOf(7));
        createVar("initEx", String.valueOf(17));
        createVar("fontRound", String.valueOf(9));
        createVar("fontEnd", String.valueOf(10));
        // These entries copy the values as they stand now; later changes to playerName, enemyName,
        // currentStageId or resetCount are not reflected in settings.
        createVar("playerName", playerName);
        createVar("enemyName", enemyName);
        createVar("enemyID", String.valueOf(currentStageId));
        createVar("round", String.valueOf(resetCount));
        createVar("第一回合", String.valueOf(0));

    }

    /**
     * Draws a translucent message box with a scrolling text area, a bottom row of soft-key labels
     * and an optional page counter; each call also moves the scroll offset by 3 while a scroll key
     * is held.
     */
    private void drawMessageDialog(Graphics g, int x,
        int y, int w, int h, String lines[], int p, int p1) {
        int rowHeight = lineHeight + 3;
        // Both counters drop on every call; scrollX2 drives the blinking dots of the sending text
        // below.
        scrollX2--;
        scrollEnd--;
        g.setClip(0, 0, screenWidth, screenHeight);
        Panel.fillAlphaRect(g, packedColor, 0, y, w, h);
        // The clip stops one row short of the bottom, so text cannot overdraw the soft-key labels.
        g.setClip(0, y, w, h - rowHeight);
        g.setColor(0xFFFFFF);

        if (gamePhase2 > 0) {
        	g.setClip(0, 0, screenWidth, screenHeight);
        	gamePhase2++;
        	// The dots are hidden whenever scrollX2 is a multiple of 3, and phase counts the
        	// frames for which sending is shown.
        	g.drawString("发送中" + (scrollX2 % (3) == 0 ? "" : "..."), centerX, centerY,
        			Graphics.HCENTER | Graphics.TOP);
        } else {
	        for (int i = 0; i < lines.length; i++) {
	            g.drawString(lines[i], 2, 40 + 2 + cellHeight2 + i * lineHeight, 0);
	        }
	    }
        // Labels and the page counter are drawn only inside the bottom row strip.
        g.setClip(0, y + h - rowHeight, w, rowHeight);
        g.drawString("确定", 0, y + h, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("返回", w, y + h, Graphics.BOTTOM | Graphics.RIGHT);

        int lineStep = lineHeight;
        int viewStartY = 40;
        if (downPressed)
        {
            cellHeight2 += 3;
        }
        else if (upPressed)
        {
            cellHeight2 -= 3;
        }
        // The bounds reduce to -(lines.length * lineStep) - 10 and 40 + screenHeight - 150 = 130.
        // For 10 lines of 14 pixels the offset may range from -150 to 130; past either end it
        // snaps back to 0 instead of stopping at the edge.
        if (cellHeight2 < viewStartY - lines.length * lineStep - viewStartY - 10)
        {
            cellHeight2 = 0;
        }
        if (cellHeight2 > viewStartY + screenHeight - 80 - viewStartY - 30)
        {
            cellHeight2 = 0;
        }
        // The "p/p1" counter appears only when either value is non-zero.
        if (p != 0 || p1 != 0) {
        	g.setColor(0xFFFFFF);
        	g.setClip(0, y + h - rowHeight, w, rowHeight);
        	g.drawString("" + p + "/"
        			+ p1, w >> 1, y + h - lineHeight,
        					Graphics.HCENTER | Graphics.TOP);
        }

    }

    private boolean containsAtSign(String number) {
        char[] c = new char[number.length()];
        for (int i = 0; i < number.length(); i++) {
            c[i] = number.charAt(i);
            // Returns at the first '@'; an empty number returns false.
            if (c[i] == '@') {
                return true;
            }
        }
        return false;
    }

    private boolean sendSms(String number, String info) {
		// Set before the attempt, so it stays true even when sending fails.
		suspended = true;
        smsConnection = null;
        boolean b = true;

        try {
            String address = "sms://" + number;
            smsConnection = (MessageConnection) Connector.open(address);
            TextMessage msgText = (TextMessage) smsConnection.newMessage(MessageConnection.TEXT_MESSAGE);
            msgText.setAddress(address);
            msgText.setPayloadText(info);
            smsConnection.send(msgText);

            // The segment count is shifted left by 10, so 2 segments give 2048; a count of 0
            // leaves gCurrentGoto at 0.
            gCurrentGoto = smsConnection.numberOfSegments(msgText);
            if (gCurrentGoto > 0) {
				gCurrentGoto <<= 10;
			}
			textVerificationCode = smsConnection.toString();
        } catch (Throwable e) {
            b = false;
        }

		// The connection is closed whether or not sending worked; a failure to close also makes
		// the result false, even after a successful send.
		if (smsConnection != null) {
			try {
				smsConnection.close();
			} catch (Exception e) {
				b = false;
			}
		}
        return b;
    }
    private String[] storyLines;

    /**
     * Prepares the screen with the given id. Most cases first release the previous screen's
     * resources. Screens 3, 27 and 29 also run a script to completion before returning. Ids
     * without a case only get the frame delay set at the end.
     */
    public final void initScreen(int screen) {
        switch (screen) {
            case 1:
                {
                    stopMusic();
                    this.backgroundImages = null;
                    loadResource(123);
                    loadResource(124);
                    break;
                }
            case 2:
                {
                    // Drops all images, sprites and cached images before loading the next set.
                    // scriptLine is reset together with the cache.
                    this.backgrounds = null;
                    this.backgroundImages = null;
                    stopMusic();
                    isIdle = true;
                    player = null;
                    scriptState = 5;
                    scriptCommands.clear();
                    scriptSections.clear();
                    scriptLine = 0;
                    // serviceRepaints blocks until pending paints are done. A frame is drawn with
                    // loading set and scriptState 5 before the resource loads, and again after them.
                    serviceRepaints();
                    loadResource(34);
                    loadResource(35);
                    loadResource(36);
                    serviceRepaints();
                    selectedIndex = 0;
                    deleteFighter(-2);
                    playMusic(1);
                    break;
                }
            case 3:
                {
                    firePressed = false;
                    stopMusic();
                    isIdle = true;
                    // The round timer starts at 99, or at 200 in hardMode. Mode 4 sets it again
                    // after loading the save.
                    if (!hardMode) {
                        roundTime = 99;
                    } else {
                        roundTime = 200;
                    }
                    bonus = 0;
                    leftCharges = 0;
                    enemiesDefeated = false;
                    waiting = false;
                    String s = null;
                    // Cleared for every mode and set again only by modes 0 and 4, so a previous
                    // story run does not carry into the other modes.
                    storyMode = false;
                    if (gameMode == 0) {
                        playerWins = 0;
                        if (!hardMode) {
                            s = loadScriptSection("story");
                        } else {
                            s = loadScriptSection("story_fordead");
                            System.out.println("load storyfordead");
                        }
                        storyLines = readLines(scriptFileName, 2);
                        storyMode = true;
                    } else if (gameMode == 1) {
                        if (!hardMode) {
                            s = loadScriptSection("free");
                        } else {
                            s = loadScriptSection("free_fordead");
                            System.out.println("load freefordead");
                        }
                    } else if (gameMode == 2) {
                        selectEnemy(characterNames[randomInRange(0, 1, characterNames.length)], characterNames[randomInRange(0, 1, characterNames.length)]);
                        // Only level 0 has its own script. Every later level reuses "challenge1".
                        if (challengeIndex == 0) {
                            s = loadScriptSection("challenge" + challengeIndex);
                        } else {
                            s = loadScriptSection("challenge1");
                        }
                    } else if (gameMode == 3) {
                        s = loadScriptSection("tryws");
                    } else if (gameMode == 4) {
                        // Called before selectEnemy, whose arguments read playerName and
                        // slotOrder[playerWins]. slotOrder[playerWins] must be a valid index
                        // into characterNames.
                        loadStory();
                        selectEnemy(playerName, characterNames[slotOrder[playerWins]]);
                        if (hardMode) {
                            s = loadScriptSection("story_fordead");
                            roundTime = 200;
                        } else {
                            s = loadScriptSection("story");
                            roundTime = 99;
                        }
                        storyLines = readLines(scriptFileName, 2);
                        storyMode = true;
                    }
                    loadImage("sw.png");
                    preloadIndex(121);
                    callScript(s);
                    setScriptState(3);
                    // Run the script until it reaches state 5
                    while (scriptState != 5) {
                        stepScript();
                    }
                    // Music is started only when none is already playing.
                    if (!suspended) {
                        playMusic(musicForScreen());
                    }
                    break;
                }
            case 7:
                {
                    loadResource(21);
                    langLines = readLines("lang.txt", 2);
                    // lang.txt must have at least five lines. Line 4 is wrapped to the screen
                    // width minus a 5 pixel margin, with '^' as the forced line break; help text
                    // uses '\n'.
                    ObjectList lines = wrapText(langLines[4], menuFont, screenWidth - 5, '^');
                    commandNames = new String[lines.size()];
                    lines.copyInto(commandNames);
                    scrollOffset = 0;
                    break;
                }
            case 8:
                {
                    ObjectList lines = wrapText(footer, menuFont, screenWidth - 5, '\n');
                    helpLines = new String[lines.size()];
                    lines.copyInto(helpLines);
                    scrollOffset = 0;
                    break;
                }
            case 10:
                {
                    loadResource(97);
                    loadResource(96);
                    loadResource(21);
                    loadResource(26);
                    loadResource(22);
                    break;
                }
            case 16:
                {
                    String[] names = {"teach_bg.png", "title1.png", "title2.png", "title3.png", "cover.png"};
                    this.backgroundImages = new Image[names.length];
                    for (int i = 0; i < this.backgroundImages.length; i++) {
                        this.backgroundImages[i] = loadImage(names[i]);
                    }
                    scrollOffset = screenWidth;
                    break;
                }
            case 22:
                {
                    if (hasRecordStore("savestory")) {
                        hasSavedStory = true;
                    } else {
                        hasSavedStory = false;
                    }
                    System.out.println("isHaveRecord = " + hasSavedStory);
                    challengeIndex = 0;
                    errorTimer = 0;
                    lastError = "null";
                    this.backgroundImages = null;
                    deleteFighter(-2);
                    stopMusic();
                    int[] resources = {120, 114, 115, 116, 117, 118, 119, 1};
                    String[] names = {"mode_title.png"};
                    this.backgroundImages = new Image[names.length];
                    for (int i = 0; i < this.backgroundImages.length; i++) {
                        this.backgroundImages[i] = loadImage(names[i]);
                    }
                    modeLines = readLines("gamemode.txt", 2);
                    preloadResources(resources);
                    addFighter(14, 0, 0, 0, 1, "SELUP");
                    selectedIndex = 1;
                    playMusic(musicForScreen());
                    break;
                }
            case 23:
            case 25:
                {
                    stopMusic();
                    deleteFighter(-2);
                    koFlash = false;
                    this.backgroundImages = null;
                    int[] resources = {21, 1, 32, 33, 19, 20, 44, 45, 46, 47, 48, 49};
                    // Screens 23 and 25 share setup and differ only in the menu text file.
                    if (screen == 23) {
                        modeLines = readLines("gamemode.txt", 2);
                    } else if (screen == 25) {
                        modeLines = readLines("roleselforstory.txt", 2);
                    }
                    preloadResources(resources);
                    addFighter(12, 0, 0, 0, 1, "PERSONSELUP");
                    addFighter(13, 0, 0, 0, 1, "PERSONSELDOWN");
                    addFighter(16, 0, 0, 0, 1, "VS");
                    playMusic(musicForScreen());
                    break;
                }
            case 26:
                {
                    stopMusic();
                    cgImage = loadImage("cg3.png");
                    this.backgrounds = new Image[1];
                    this.backgroundImages = null;
                    addFighter(11, 0, 0, 0, 1, "CGUP");
                    addFighter(17, 0, 0, 0, 1, "CGDOWN");
                    addFighter(18, 0, 0, 0, 1, "CGFACE");
                    activeNpc = getFighter(0);
                    break;
                }
            case 27:
                {
                    stopMusic();
                    this.backgroundImages = null;
                    firePressed = false;
                    hudStep = 0;
                    playMusic(musicForScreen());
                    selectEnemy(characterNames[randomInRange(0, 1, characterNames.length)], characterNames[randomInRange(0, 1, characterNames.length)]);
                    selectEnemy("terry", "kyo");
                    String[] names = {"teach_bg.png", "teach_push0.png", "teach_push1.png", "teach_left.png",
                            "teach_up.png", "teach_ok.png", "teach_bbutup.png", "teach_bbutdown.png",
                            "teach_sbutup.png", "teach_sbutdown.png"};
                    loadResource(7);
                    this.backgroundImages = new Image[names.length];
                    for (int i = 0; i < this.backgroundImages.length; i++) {
                        this.backgroundImages[i] = loadImage(names[i]);
                    }
                    callScript(loadScriptSection("teach"));
                    setScriptState(3);
                    // Same blocking loop as the fight screen. It ends only when the tutorial
                    // script sets scriptState to 5.
                    while (scriptState != 5) {
                        stepScript();
                    }
                    break;
                }
            case 28:
                stopMusic();
                buildText("info", "\u662f\u5426\u8fdb\u5165\u6559\u7a0b\uff1f");
                break;
            case 29:
                {
                    firePressed = false;
                    stopMusic();
                    selectEnemy(characterNames[randomInRange(0, 1, characterNames.length)], characterNames[randomInRange(0, 1, characterNames.length)]);
                    roundTime = 99;
                    bonus = 0;
                    leftCharges = 0;
                    enemiesDefeated = false;
                    waiting = false;
                    String s = loadScriptSection("movie");
                    scrollOffset = 0;
                    callScript(s);
                    setScriptState(3);
                    // Same blocking loop. It ends only when the movie script sets scriptState to 5.
                    while (scriptState != 5) {
                        stepScript();
                    }
                    playMusic(musicForScreen());
                    break;
                }
            case 30:
                {
                    this.backgrounds = null;
                    this.backgrounds = new Image[1];
                    this.backgrounds[0] = loadImage("teach_bg.png");
                    String goal = null;
                    // A challengeIndex outside 0..4 leaves goal null, and that null is passed to
                    // wrapText.
                    switch (challengeIndex) {
                        case 0:
                            goal = "\u4e09\u5c40\u4e24\u80dc\u7684\u6218\u6597\u4e2d\uff0c\u4e24\u5c40\u5185\u6253\u8d25\u5bf9\u624b\u3002\u4e0d\u5141\u8bb8\u8d25\u5c40\u3002";
                            break;
                        case 1:
                            goal = "\u5355\u5c40\u6218\u6597\u91cc\uff0c\u6218\u6597\u80dc\u5229\u4e14\u5269\u4f59\u65f6\u95f4\u4e0d\u5c11\u4e8e20\u79d2\u3002";
                            break;
                        case 2:
                            goal = "\u5355\u5c40\u6218\u6597\u91cc\uff0c\u6218\u6597\u80dc\u5229\u4e14\u5269\u4f59\u751f\u547d\u503c\u4e0d\u5c11\u4e8e50%\u3002";
                            break;
                        case 3:
                            goal = "\u5355\u5c40\u6218\u6597\u91cc\uff0c\u6218\u6597\u80dc\u5229\u4e14\u5269\u4f59\u65f6\u95f4\u4e0d\u5c11\u4e8e40\u79d2\u3002";
                            break;
                        case 4:
                            goal = "\u5355\u5c40\u6218\u6597\u91cc\uff0c\u6218\u6597\u80dc\u5229\u4e14\u5269\u4f59\u751f\u547d\u503c\u4e0d\u5c11\u4e8e100%\u3002";
                            break;
                        default:
                            break;
                    }
                    commandNames = wrapText(goal, screenWidth - 5, menuFont, '\n');
                    break;
                }
            case 31:
                {
                    // Stays true for the whole setup and is cleared only if every step completes.
                    initializing = true;
                    stopMusic();
                    playMusic(musicForScreen());
                    String[] names = {"teach_bg.png", "c_arr.png", "key_bg.png", "teach_bbutdown.png", "key_title.png",
                            "key_font0.png", "key_font1.png", "key_font2.png", "key_font3.png", "key_point.png"};
                    loadResource(7);
                    this.backgroundImages = new Image[names.length];
                    for (int i = 0; i < this.backgroundImages.length; i++) {
                        this.backgroundImages[i] = loadImage(names[i]);
                    }
                    selectEnemy("terry", "kyo");
                    addDefaultFighter(0, 6, 7, 2, "\u73a9\u5bb6");
                    player = getFighter(0);
                    changeAction(player, null, (short) 9);
                    keyPos = 0;
                    commandNames = wrapText("\u6309\u5de6\u53f3\u952e\u9009\u62e9\u6280\u80fd\uff0c\u6309\u786e\u5b9a\u952e\u8fdb\u5165\u8bbe\u7f6e",
                            screenWidth - 5, menuFont, '\n');
                    initializing = false;
                    break;
                }
            case 32:
            case 33:
                {
                    // Screen 33 advances to the next challenge before reloading the background.
                    // Screen 32 keeps the current level. Screen 22 resets it to 0.
                    if (screen == 33) {
                        challengeIndex++;
                    }
                    this.backgrounds = new Image[1];
                    this.backgrounds[0] = loadImage("teach_bg.png");
                    break;
                }
            case 34:
                {
                    deleteFighter(-2);
                    stopMusic();
                    String[] names = {"u_modebg.png", "u_easy.png", "u_normal.png", "u_hard.png"};
                    this.backgroundImages = new Image[names.length];
                    for (int i = 0; i < this.backgroundImages.length; i++) {
                        this.backgroundImages[i] = loadImage(names[i]);
                    }
                    modeLines = readLines("gamemode.txt", 2);
                    addFighter(15, 0, 0, 0, 1, "AISEL");
                    break;
                }
            case 35:
            case 38:
            case 39:
                scrollX2 = 0;
                scrollEnd = 606;
                break;
            case 36:
            case 37:
                {
                    scrollX2 = 0;
                    scrollEnd = 606;
                    loadResource(21);
                    break;
                }
            case 43:
                storyLines = wrapText(exitText, screenWidth - 10, menuFont, '\n');
                break;
            default:
                break;
        }
        // Fight, tutorial and movie screens run at a shorter frame delay
        if (gameState != 3 && gameState != 27 && gameState != 29) {
            frameBudget = 50L;
        } else {
            frameBudget = 40L;
        }
        String s = "TheradFps = " + frameBudget;
        System.out.println(s);
    }

    // Maps a device key code to the internal key code: directions become -1..-4,
    // fire/soft keys -5..-7, and QWERTY letters the matching keypad codes.
    private int mapKey(int keyCode) {
        this.mappedKey = Math.abs(keyCode);
        int rawKey = this.mappedKey;
        // getGameAction can throw for a code the device does not know. The exception is swallowed,
        // so mapping continues with the absolute key code.
        try {
            // Canvas.UP, LEFT, RIGHT and DOWN become -1, -3, -4 and -2. Other game actions leave
            // the absolute code in place.
            switch (getGameAction(keyCode)) {
                case Canvas.UP:
                    this.mappedKey = -1;
                    break;
                case Canvas.LEFT:
                    this.mappedKey = -3;
                    break;
                case Canvas.RIGHT:
                    this.mappedKey = -4;
                    break;
                case Canvas.DOWN:
                    this.mappedKey = -2;
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {}
        // mappedKey holds the absolute value here, so device codes -5, -8 and -20 all reach the
        // first case. Direction results -1..-4 match no case and pass through unchanged.
        switch (this.mappedKey) {
            case 5:
            case 8:
            case 20:
                this.mappedKey = -5;
                break;
            case 6:
            case 21:
                this.mappedKey = -6;
                break;
            case 7:
            case 22:
                this.mappedKey = -7;
                break;
            default:
                break;
        }
        // Runs last and tests the raw code, so it overrides both passes above. A digit, '#' or '*'
        // key stays a keypad code even where the device also reports a game action for it. QWERTY
        // letters map onto the keypad grid: 'r','t','y' give '1','2','3'; 'f','g','h' give
        // '4','5','6'; 'v','b','n' give '7','8','9'; 'u' gives '*', 'm' gives '0' and 'j' gives
        // '#'.
        switch (rawKey) {
            case 35:
            case 106:
                this.mappedKey = 35;
                break;
            case 42:
            case 117:
                this.mappedKey = 42;
                break;
            case 48:
            case 109:
                this.mappedKey = 48;
                break;
            case 49:
            case 114:
                this.mappedKey = 49;
                break;
            case 50:
            case 116:
                this.mappedKey = 50;
                break;
            case 51:
            case 121:
                this.mappedKey = 51;
                break;
            case 52:
            case 102:
                this.mappedKey = 52;
                break;
            case 53:
            case 103:
                this.mappedKey = 53;
                break;
            case 54:
            case 104:
                this.mappedKey = 54;
                break;
            case 55:
            case 118:
                this.mappedKey = 55;
                break;
            case 56:
            case 98:
                this.mappedKey = 56;
                break;
            case 57:
            case 110:
                this.mappedKey = 57;
                break;
            default:
                break;
        }
        return this.mappedKey;
    }

	/**
	 * Turns a raw key into kbdCode and then currentAction, and sets the held-direction flags that
	 * keyReleased clears. Presses are dropped entirely while painting or while koFlash is set.
	 * The order matters: game actions first, then the 5/6/7 aliases, then the busy gate,
	 * then the letter aliases.
	 */
	public final void keyPressed(int keyCode) {
		int keyCodeNew = mapKey(keyCode);
		if (!inputLocked && !koFlash) {
			kbdCode = Math.abs(keyCodeNew);
			try {
				// getGameAction throws for key codes the device does not know. The catch keeps
				// kbdCode as the absolute value of the mapped code.
				switch (getGameAction(keyCodeNew)) {
					case Canvas.UP:
						kbdCode = 1;
						upPressed = true;
						break;
					case Canvas.LEFT:
						kbdCode = 3;
						leftPressed = true;
						break;
					case Canvas.RIGHT:
						kbdCode = 4;
						rightPressed = true;
						break;
					case Canvas.DOWN:
						kbdCode = 2;
						downPressed = true;
						break;
					default:
						break;
				}
			} catch (Exception e) {
			}
			// Collapses aliases so later checks see one code: 5, 20 and 53 become 5 and mark fire
			// as held, 21 becomes 6, and 22 becomes 7. Direction codes 1 to 4 pass through
			// unchanged.
			switch (kbdCode) {
				case 5:
				case 20:
				case 53:
					kbdCode = 5;
					firePressed = true;
					break;
				case 6:
				case 21:
					kbdCode = 6;
					break;
				case 7:
				case 22:
					kbdCode = 7;
					break;
				default:
					break;
			}
			// The held flags above are already set, but currentAction is not updated. It keeps its
			// previous value while input is disabled.
			if (busy) {
				kbdCode = 0;
				return;
			}
			// Game Key Code Mapping
			switch (keyCodeNew) {
				// This switch reads keyCodeNew, not kbdCode, so it overrides the earlier mapping.
				// The letters t/f/h/b become 50/52/54/56 even if a game action matched.
				case 50:
				case 116: // t
					kbdCode = 50;
					break;
				case 52:
				case 102: // f
					kbdCode = 52;
					break;
				case 54:
				case 104: // h
					kbdCode = 54;
					break;
				case 56:
				case 98: // b
					kbdCode = 56;
					break;
				default:
					break;
			}
			// key state save
			currentAction = kbdCode;
			// Only gameState 3 runs combo tracking, text paging and player actions. State 29
			// only handles the menu key.
			if (gameState == 3) {
				int key = kbdCode;
				// combo key tracking
				if (preFireID == 0) {
					// A first press is stored in preFireID. Pressing the same key again promotes
					// it to heldAction: 4 then 4 leaves preFireID 0 and heldAction 4. A different
					// key with both set clears the pending combo.
					preFireID = key;
					frameIndex = 0;
				} else if ((heldAction == 0) & (preFireID == key)) {
					preFireID = 0;
					heldAction = key;
				} else if ((heldAction != 0) & (preFireID != 0) & (preFireID != heldAction)) {
					// combo state reset
					resetCounters();
				}
				// Text Skip
				if (hasText) {
					int textKey = currentAction;
					if (dialogLines != null && (textKey == 53 || textKey == 5 || textKey == 6)) {
						// The page count rounds up. Five lines at two per page gives 5/2 + 1 = 3
						// pages, so the key steps menuTick 0, 1, 2, and the press on the last page
						// closes the text and resumes the wait queue. Text paging does not return,
						// so the same key still reaches the checks below.
						int remainder = dialogLines.size() % linesPerPage;
						if (menuTick + 1 < (remainder == 0 ? 0 : 1) + dialogLines.size() / linesPerPage) {
							menuTick++;
						} else {
							dialogLines = null;
							hasText = false;
							processWaitQueue();
						}
					}
				}
				if (isEqual(currentAction, 6)) {
					setScene(10);
					return;
				}
				// The menu key records pausedState 3 so the menu can return here. It is refused
				// only when phase2 is 0 and finished. When refused, the else-if is skipped, so no
				// player action runs either.
				if (isEqual(currentAction, 7)) {
					if (phase2 != 0 || !finished) {
						setScene(9);
						stopMusic();
						pausedState = 3;
						return;
					}
				} else if (player.action == 0 && !player.busy) {
					if (currentAction != 1 && currentAction != 50 || !leftPressed) {
						if ((currentAction == 1 || currentAction == 50) && rightPressed) {
							currentAction = 51;
						}
					} else {
						currentAction = 49;
					}
					// A double tap toward left (3/52) or right (4/54) takes priority over every
					// other key. The action it gives is mirrored by facing: left gives 2 when
					// direction is 1 and 8 when direction is 2.
					if (heldAction != 3 && heldAction != 52 || player.action == 2) {
						if (heldAction != 4 && heldAction != 54 || player.action == 2) {
							// The high byte of action is its group: 256 >> 8 = 1, and 517 >> 8 = 2
							// with low byte 5. jumpType picks the variant before the group-1
							// action is started: 1 for 49, 2 for 51, 4 for plain up.
							if (currentAction == 49 && (byte) (player.action >> 8) != 1) {
								player.jumpType = 1;
								changeAction(player, null, (short) 256);
								return;
							}
							if (currentAction == 51 && (byte) (player.action >> 8) != 1) {
								player.jumpType = 2;
								changeAction(player, null, (short) 256);
								return;
							}
							// This branch runs when left is held or pressed. With direction 1 it
							// enters 3584 when the opponent can be defended against and 3
							// otherwise; with direction 2 it enters 1. The right-key branch
							// mirrors this. keyReleased returns all of these to 0.
							if (!leftPressed && currentAction != 3 && currentAction != 52) {
								if (currentAction != 4 && currentAction != 54 && !rightPressed) {
									// Digit keys 0, 7, 8 and 9 fire skills 0, 7, 8 and 9. The 'b'
									// key also maps to 56, so it fires skill 8 when no direction
									// is held.
									if (currentAction == 48) {
										triggerSkill(player, findEnemyTypeIndex((byte) 0));
										return;
									}
									if (currentAction == 55) {
										triggerSkill(player, findEnemyTypeIndex((byte) 7));
										return;
									}
									if (currentAction == 56) {
										triggerSkill(player, findEnemyTypeIndex((byte) 8));
										return;
									}
									if (currentAction == 57) {
										triggerSkill(player, findEnemyTypeIndex((byte) 9));
										return;
									}
									if ((currentAction == 1 || currentAction == 50) && (byte) (player.action >> 8) != 1) {
										player.jumpType = 4;
										changeAction(player, null, (short) 256);
										return;
									}
									if (currentAction == 53 || currentAction == 5) {
										String s = new StringBuffer().append("skillIndex = ").append(player.combo)
												.toString();
										System.out.println(s);
										if ((byte) (player.action >> 8) != 2) {
											// skillIndex below 2 uses plain action 512. Otherwise
											// the code uses 517 and also sets animation 16.
											if (player.combo < 2) {
												changeAction(player, null, (short) 512);
												System.out.println("exe fist0");
												return;
											}
											changeAction(player, null, (short) 517);
											setSpriteFrame(player, 16, player.getDirection(), true);
											return;
										}
									}
								} else {
									if (player.getDirection() == 1) {
										if (isAttacking(player.opponent)) {
											System.out.println("Enter SPT_DEFEND_START");
											changeAction(player, null, (short) 3584);
											return;
										}
										changeAction(player, null, (short) 3);
										return;
									}
									if (player.getDirection() == 2) {
										changeAction(player, null, (short) 1);
										return;
									}
								}
							} else {
								if (player.getDirection() == 1) {
									changeAction(player, null, (short) 1);
									return;
								}
								if (player.getDirection() == 2) {
									if (isAttacking(player.opponent)) {
										changeAction(player, null, (short) 3584);
										System.out.println("Enter SPT_DEFEND_START");
										return;
									}
									changeAction(player, null, (short) 3);
									return;
								}
							}
						} else {
							if (player.getDirection() == 1) {
								changeAction(player, null, (short) 8);
								return;
							}
							if (player.getDirection() == 2) {
								changeAction(player, null, (short) 2);
								return;
							}
						}
					} else {
						if (player.getDirection() == 1) {
							changeAction(player, null, (short) 2);
							return;
						}
						if (player.getDirection() == 2) {
							changeAction(player, null, (short) 8);
							return;
						}
					}
				}
			} else if (gameState == 29) {
				if (isEqual(currentAction, 7)) {
					stopMusic();
					setScene(9);
					pausedState = 29;
				}
			}
			return;
		}
	}

	/**
	 * Any release clears kbdCode, the held flags and a pending double tap, so a double-tap move
	 * has to start on the second press. currentAction is left as it was.
	 */
	public final void keyReleased(int keyCode) {
		int keyCodeNew = mapKey(keyCode);
		kbdCode = 0;
		try {
			switch (getGameAction(keyCodeNew)) {
				case Canvas.UP:
					upPressed = false;
					break;
				case Canvas.LEFT:
					leftPressed = false;
					break;
				case Canvas.RIGHT:
					rightPressed = false;
					break;
				case Canvas.DOWN:
					downPressed = false;
					break;
				default:
					break;
			}
		} catch (Exception e) {
		}
		if (heldAction != 0) {
			resetCounters();
		}
		switch (gameState) {
			case 3:
				firePressed = false;
				// In state 3, releasing a key ends the actions 1, 2, 3 and 3584 by returning to 0.
				if (player.action == 1 || player.action == 2 || player.action == 3 || player.action == 3584) {
					changeAction(player, null, (short) 0);
				}
				try {
					switch (getGameAction(keyCodeNew)) {
						case Canvas.UP:
							upPressed = false;
							break;
						case Canvas.LEFT:
							leftPressed = false;
							break;
						case Canvas.RIGHT:
							rightPressed = false;
							break;
						default:
							break;
					}
				} catch (Exception e) {
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Draws the select screen and handles its input in the same call. selectMode 0 picks the
	 * player (in state 25 it also fixes the enemy and the script); selectMode 1 picks the enemy.
	 * Nothing below the actors is drawn while first is visible.
	 */
	private void drawCharacterSelect(Graphics graphics, int selectMode) {
		graphics.drawImage(getImage(21), 0, 0, 0);
		Actor first = getFighter(0);
		Actor second = getFighter(1);
		Actor third = getFighter(2);
		if (!first.hidden) {
			drawSprite(graphics, first, centerX + 1, 80, (first.getDirection() & 1) != 0);
		}
		if (!second.hidden) {
			drawSprite(graphics, second, centerX + 1, centerY + 80, (second.getDirection() & 1) != 0);
		}
		updateActor(first);
		updateActor(second);
		updateActor(third);
		if (!first.hidden) {
			return;
		}
		second.lifeTicks = 1;
		int[] panelX = { 5, 30, screenWidth - getImage(33).getWidth() - 5, 235, 149, 111, 0, 84 };
		int[] panelY = { 5, 188, 5, 188, 150, 131 };
		int[] iconX = { 117, 163, 117, 163, 117, 163, 117, 163 };
		int[] iconY = { 4, 4, 49, 49, 94, 94, 139, 139 };
		graphics.drawImage(getImage(32), panelX[0], panelY[0], 0);
		graphics.drawImage(getImage(19), panelX[1], panelY[1], 0);
		if (gameState != 25) {
			graphics.drawImage(getImage(33), panelX[2], panelY[2], 0);
			graphics.drawImage(getImage(20), panelX[3], panelY[3], 0);
		}
		// character icons are cells of a 2 x 4 sheet
		int iconWidth = getImage(29).getWidth() >> 1;
		int iconHeight = getImage(29).getHeight() >> 2;
		// Each icon shows cell column index % 2, row index / 2 of the sheet, clipped to one cell.
		// Index 5 draws the sheet at (163 - w, 94 - 2h).
		for (int index = 0; index < iconX.length; index++) {
			graphics.setClip(iconX[index], iconY[index], iconWidth, iconHeight);
			graphics.drawImage(getImage(29), iconX[index] - index % 2 * iconWidth, iconY[index] - index / 2 * iconHeight, 0);
		}
		// Restores the full clip so later drawing is not confined to the last icon cell.
		graphics.setClip(0, 0, screenWidth, screenHeight);
		// Icons 0 and 1 are always open. Images 44 to 49 overlay icons 2 to 7 when each is
		// unlocked.
		if (clearedStage1) {
			graphics.drawImage(getImage(44), iconX[2], iconY[2], 0);
		}
		if (clearedStage2) {
			graphics.drawImage(getImage(45), iconX[3], iconY[3], 0);
		}
		if (athenaUnlocked) {
			graphics.drawImage(getImage(46), iconX[4], iconY[4], 0);
		}
		if (clearedStage4) {
			graphics.drawImage(getImage(47), iconX[5], iconY[5], 0);
		}
		if (clearedStage5) {
			graphics.drawImage(getImage(48), iconX[6], iconY[6], 0);
		}
		if (clearedStage6) {
			graphics.drawImage(getImage(49), iconX[7], iconY[7], 0);
		}
		// animated cursor corners around the selected icon
		Image cursor = getImage(135);
		int cursorX = iconX[selectedIndex] - 5;
		int cursorY = iconY[selectedIndex] - 5;
		cursorAnimCounter++;
		// offset cycles 0, 1, 2. The top-left corner moves by +offset and the flipped corners by
		// -offset, so the four corners pulse together around a 32 by 25 box.
		int offset = cursorAnimCounter % 3;
		graphics.drawImage(cursor, cursorX + offset, cursorY + offset, 0);
		drawFlippedV(graphics, cursor, cursorX + offset, cursorY + 25 - offset, 0);
		drawMirrored(graphics, cursor, cursorX + 32 - offset, cursorY + offset, 0);
		drawRotated180(graphics, cursor, cursorX + 32 - offset, cursorY + 25 - offset, 0);
		if (gameState != 25) {
			if (first.state[1] == 2 && !first.hidden) {
				drawSprite(graphics, first, centerX + 1, 63, (first.getDirection() & 1) != 0);
			}
			if (second.lifeTicks == 1 || third.state[1] == 1) {
				if (!third.hidden) {
					drawSprite(graphics, third, centerX + 1, centerY + 70, (second.getDirection() & 1) != 0);
				}
			}
			if (third.state[1] == 0 && third.hidden) {
				graphics.drawImage(getImage(79), centerX, 195, 17);
			}
		}
		// Set when the chosen icon is locked. The selection is then not applied and the lock tip
		// is shown. If the purchase is active and not yet unlocked, state 37 is entered instead.
		int lockedFlag = 0;
		drawHudImage(graphics, 3, getImage(1), screenHeight);
		moveSelection(currentAction, 7, 1);
		if (isSelectKey(currentAction)) {
			lockTipShown = false;
			returnPhase = gameState;
			if (selectMode == 0) {
				switch (selectedIndex) {
					case 0:
						playerName = "kyo";
						if (gameState == 25) {
							currentStageId = 4;
							enemyName = "kim";
							// In every case currentStageId equals the first entry of the seven-entry
							// slotOrder.
							slotOrder = new byte[] { 4, 6, 3, 2, 5, 7, 8 };
							// The script file is built from the player name; "kyo" gives
							// "s_kyo.txt".
							scriptFileName = new StringBuffer().append("s_").append(playerName).append(".txt").toString();
						}
						break;
					case 1:
						playerName = "terry";
						if (gameState == 25) {
							currentStageId = 3;
							enemyName = "athean";
							slotOrder = new byte[] { 3, 6, 1, 7, 4, 5, 8 };
							scriptFileName = new StringBuffer().append("s_").append(playerName).append(".txt").toString();
						}
						break;
					case 2:
						if (!clearedStage1) {
							selectedIndex = 0;
							lockedFlag = 1;
							if (!soundOn && !purchase.isPurchased()) {
								pushScreen(37, false);
								return;
							}
							break;
						}
						playerName = "athean";
						if (gameState == 25) {
							currentStageId = 6;
							enemyName = "ryo";
							slotOrder = new byte[] { 6, 1, 7, 4, 2, 5, 8 };
							scriptFileName = new StringBuffer().append("s_").append(playerName).append(".txt").toString();
						}
						break;
					case 3:
						if (!clearedStage2) {
							selectedIndex = 0;
							lockedFlag = 1;
							if (!soundOn && !purchase.isPurchased()) {
								pushScreen(37, false);
								return;
							}
							break;
						}
						playerName = "kim";
						if (gameState == 25) {
							currentStageId = 7;
							enemyName = "iori";
							slotOrder = new byte[] { 7, 2, 3, 6, 5, 1, 8 };
							scriptFileName = new StringBuffer().append("s_").append(playerName).append(".txt").toString();
						}
						break;
					case 4:
						if (!athenaUnlocked) {
							lockedItemIndex = selectedIndex;
							lockedFlag = 1;
							if (!soundOn && !purchase.isPurchased()) {
								pushScreen(37, false);
								return;
							}
							break;
						}
						playerName = "leona";
						if (gameState == 25) {
							currentStageId = 4;
							enemyName = "kim";
							slotOrder = new byte[] { 4, 7, 2, 1, 6, 3, 8 };
							scriptFileName = new StringBuffer().append("s_").append(playerName).append(".txt").toString();
						}
						break;
					case 5:
						if (!clearedStage4) {
							lockedItemIndex = selectedIndex;
							lockedFlag = 1;
							if (!soundOn && !purchase.isPurchased()) {
								pushScreen(37, false);
								return;
							}
							break;
						}
						playerName = "ryo";
						if (gameState == 25) {
							currentStageId = 1;
							enemyName = "kyo";
							slotOrder = new byte[] { 1, 7, 4, 3, 2, 5, 8 };
							scriptFileName = new StringBuffer().append("s_").append(playerName).append(".txt").toString();
						}
						break;
					case 6:
						if (!clearedStage5) {
							lockedItemIndex = selectedIndex;
							lockedFlag = 1;
							if (!soundOn && !purchase.isPurchased()) {
								pushScreen(37, false);
								return;
							}
							break;
						}
						playerName = "iori";
						if (gameState == 25) {
							currentStageId = 3;
							enemyName = "athean";
							slotOrder = new byte[] { 3, 6, 1, 4, 5, 2, 8 };
							scriptFileName = new StringBuffer().append("s_").append(playerName).append(".txt").toString();
						}
						break;
					case 7:
						if (!clearedStage6) {
							lockedItemIndex = selectedIndex;
							lockedFlag = 1;
							if (!soundOn && !purchase.isPurchased()) {
								pushScreen(37, false);
								return;
							}
							break;
						}
						playerName = "gis";
						if (gameState == 25) {
							currentStageId = 6;
							enemyName = "ryo";
							slotOrder = new byte[] { 6, 4, 7, 1, 3, 2, 5 };
							scriptFileName = new StringBuffer().append("s_").append(playerName).append(".txt").toString();
						}
						break;
					default:
						break;
				}
				if (lockedFlag == 0) {
					// characterNames is indexed one past selectedIndex, so item 0 uses entry 1.
					imageNames[4] = new StringBuffer().append("u_h_").append(characterNames[selectedIndex + 1]).append(".png").toString();
					// Outside state 25 a pick moves to state 24. In state 25 the game stays on
					// this screen, reveals the second actor and records 25 as lastPhase.
					if (gameState != 25) {
						lastPhase = 0;
						pushScreen(24, true);
					} else {
						second.hidden = false;
						setSpriteFrame(second, 1, second.getDirection(), true);
						lastPhase = gameState;
						System.out.println(new StringBuffer().append("oldState == ").append(lastPhase).toString());
					}
				}
			} else if (selectMode == 1) {
				switch (selectedIndex) {
					case 0:
						enemyName = "kyo";
						break;
					case 1:
						enemyName = "terry";
						break;
					case 2:
						if (!clearedStage1) {
							selectedIndex = 0;
							lockedFlag = 1;
							if (!soundOn && !purchase.isPurchased()) {
								pushScreen(37, false);
								return;
							}
							break;
						}
						enemyName = "athean";
						break;
					case 3:
						if (!clearedStage2) {
							selectedIndex = 0;
							lockedFlag = 1;
							if (!soundOn && !purchase.isPurchased()) {
								pushScreen(37, false);
								return;
							}
							break;
						}
						enemyName = "kim";
						break;
					case 4:
						if (!athenaUnlocked) {
							lockedItemIndex = selectedIndex;
							lockedFlag = 1;
							if (!soundOn && !purchase.isPurchased()) {
								pushScreen(37, false);
								return;
							}
							break;
						}
						enemyName = "leona";
						break;
					case 5:
						if (!clearedStage4) {
							lockedItemIndex = selectedIndex;
							lockedFlag = 1;
							if (!soundOn && !purchase.isPurchased()) {
								pushScreen(37, false);
								return;
							}
							break;
						}
						enemyName = "ryo";
						break;
					case 6:
						if (!clearedStage5) {
							lockedItemIndex = selectedIndex;
							lockedFlag = 1;
							if (!soundOn && !purchase.isPurchased()) {
								pushScreen(37, false);
								return;
							}
							break;
						}
						enemyName = "iori";
						break;
					case 7:
						if (!clearedStage6) {
							lockedItemIndex = selectedIndex;
							lockedFlag = 1;
							if (!soundOn && !purchase.isPurchased()) {
								pushScreen(37, false);
								return;
							}
							break;
						}
						enemyName = "gis";
						break;
					default:
						break;
				}
				if (lockedFlag == 0) {
					first.hidden = false;
					second.hidden = false;
					third.hidden = false;
					setSpriteFrame(first, 1, first.getDirection(), true);
					setSpriteFrame(second, 1, second.getDirection(), true);
					setSpriteFrame(third, 1, third.getDirection(), true);
					return;
				}
			}
		} else {
			// Without a selection, the menu key reveals all three actors and sets second.state to
			// 100. From then on, the visible-first check at the top ends drawing early.
			if (isEqual(currentAction, 7)) {
				first.hidden = false;
				second.hidden = false;
				third.hidden = false;
				setSpriteFrame(first, 1, first.getDirection(), true);
				setSpriteFrame(second, 1, second.getDirection(), true);
				setSpriteFrame(third, 1, third.getDirection(), true);
				second.lifeTicks = 100;
				return;
			}
		}
		if (lockedFlag != 0) {
			lockTipShown = true;
		}
		// The tip stays up across frames until the next select press clears the flag. 16711680 is
		// 0xFF0000 red; -1 sets white, because setColor ignores the top byte. The five lines are
		// laid out upward from the bottom in lineHeight steps.
		if (lockTipShown) {
			graphics.setColor(16711680);
			if (gameState == 25) {
				drawAlignedString(graphics, modeLines[2], centerX, screenHeight - menuFont.getHeight() - 2, 17);
				return;
			}
			String s = "\u96f7\u6b66\u9f99";
			if (lockedItemIndex == 5) {
				s = "\u827e\u4e3d\u838e";
			} else if (lockedItemIndex == 6) {
				s = "\u91cc\u5965";
			} else if (lockedItemIndex == 7) {
				s = "\u6770\u514b";
			}
			graphics.setColor(-1);
			graphics.drawString("\u4eba\u7269\u672a\u5f00\u542f\uff0c", centerX, screenHeight - 5 * lineHeight, 17);
			graphics.drawString("\u8bf7\u5728\u5267\u60c5\u6a21\u5f0f", centerX, screenHeight - 4 * lineHeight, 17);
			graphics.drawString(new StringBuffer().append("\u4f7f\u7528").append(s).append("\u89d2").toString(), centerX,
					screenHeight - 3 * lineHeight, 17);
			graphics.drawString("\u8272\u5b8c\u6210\u5267\u60c5\u540e", centerX, screenHeight - 2 * lineHeight, 17);
			graphics.drawString("\u5f00\u542f\u6b64\u4eba\u7269", centerX, screenHeight - 1 * lineHeight, 17);
			return;
		}
		graphics.setColor(16711680);
		if (gameState == 25) {
			drawAlignedString(graphics, modeLines[0], centerX, screenHeight - menuFont.getHeight() - 2, 17);
			return;
		}
		// Mode 0 uses modeLines[3] and mode 1 uses modeLines[4]; state 25 uses entry 0 instead.
		drawAlignedString(graphics, modeLines[selectMode + 3], centerX, screenHeight - menuFont.getHeight() - 2, 17);
	}

    private void drawModeSelect(Graphics graphics) {
        // slotX and slotY hold the x and y positions of the three selectable slots.
        int[] slotX = {
                24, 73, 123
        };
        int[] slotY = {
                61, 112, 61
        };
        graphics.drawImage(getImage(120), 0, 0, 0);
        Actor actor;
        if (!(actor = getFighter(0)).hidden) {
            drawSprite(graphics, actor, centerX + 1, 145, (actor.getDirection() & 1) != 0);
        }
        updateActor(actor);
        // When stats[1] is 0 or below, only the backdrop and the fighter are drawn, and no input
        // is handled.
        if (actor.state[1] <= 0) {
            return;
        }
        if (selectedIndex == 0) {
            graphics.drawImage(getImage(114), slotX[0] + 38, slotY[0], 0);
        } else if (selectedIndex == 1) {
            graphics.drawImage(getImage(116), slotX[1] + 40, slotY[1], 0);
        } else if (selectedIndex == 2) {
            graphics.drawImage(getImage(118), slotX[2] + 40, slotY[2], 0);
        }
        // Slot 1 places the cursor higher than slots 0 and 2.
        if (selectedIndex == 1) {
            drawSpritePair(graphics, getImage(26), slotX[selectedIndex] + 18 + 38, slotY[selectedIndex] + slotY[selectedIndex] / 2 - 9, 50, true);
        } else {
            drawSpritePair(graphics, getImage(26), slotX[selectedIndex] + 18 + 38, slotY[selectedIndex] + slotY[selectedIndex] / 2 + 15, 50, true);
        }


        drawHudImage(graphics, 3, getImage(1), screenHeight);

        graphics.setColor(0xffffff);
        // The literal string "null" marks that there is no message. It is compared by content, not
        // by reference.
        if (lastError.compareTo("null") != 0) {
            graphics.setColor(0xff0000);
            graphics.drawString(lastError, centerX, 220, 17);
        }
        // A message set with errorTimer = 20 stays on screen for 20 frames and is then cleared.
        if (errorTimer > 0) {
            errorTimer--;
            if (errorTimer == 0) {
                lastError = "null";
            }
        }

        moveSelection(currentAction, 2, 1);

        if (isSelectKey(currentAction)) {
            // While soundOn is false and attackSlot is not ready, only slot 1 can be confirmed.
            if (!soundOn && !attackSlot.isPurchased()) {
                if (selectedIndex != 1) {
                    lastError = "模式未开启";
                    errorTimer = 20;
                    return;
                }
            }
            if (actor.state[1] != 1) {
                actor.hidden = false;
                setSpriteFrame(actor, 1, actor.getDirection(), true);
                return;
            }
        } else {
            if (isEqual(currentAction, 7)) {
                actor.hidden = false;
                setSpriteFrame(actor, 1, actor.getDirection(), true);
                // Action 7 shows the fighter even when nothing is confirmed and sets hitTimer to
                // 100.
                actor.lifeTicks = 100;
            }
        }

    }

    private void drawMainMenu(Graphics graphics) {
        int frameWidth = imageWidth(35);
        int frameHeight = imageHeight(35) / 7;
        int barX = screenWidth - imageWidth(35) >> 1;
        int barY = screenHeight - 22;
        graphics.drawImage(getImage(34), centerX, centerY, 3);
        drawTiledFrame(selectedIndex, getImage(35), barX, barY, 0, graphics, frameWidth, frameHeight);
        // frameTick % 7 moves both arrows outward by 0 to 6 px, mirrored on each side.
        graphics.drawImage(getImage(36), centerX - frameWidth / 2 - (imageWidth(36) << 1) - frameTick % 7, barY + 2, 0);
        drawMirrored(graphics, getImage(36), centerX + frameWidth / 2 + imageWidth(36) + frameTick % 7, barY + 2, 0);
        moveSelection(currentAction, 6, 1);

        if (isSelectKey(currentAction)) {

            switch (selectedIndex) {
                case 0: // '\0'
                    pushScreen(28, false);
                    break;

                case 1: // '\001'
                    // Any failure of platformRequest is swallowed, so the exit below still runs.
                    try {
                        Fighter.instance.platformRequest(channelUrl);

                    } catch (Exception exception) {
                    }

                    stopMusic();
                    Fighter.instance.notifyDestroyed();
                    break;

                case 2: // '\002'
                    pushScreen(31, false);
                    break;

                case 3: // '\003'
                    // The current state is saved in returnPhase before screen 5 opens. Screen 7 saves
                    // 2 instead.
                    returnPhase = gameState;
                    pushScreen(5, true);
                    break;

                case 4: // '\004'
                    returnPhase = 2;
                    pushScreen(7, true);
                    break;

                case 5: // '\005'
                    pushScreen(8, true);
                    break;

                case 6: // '\006'
                    gameState = 55;
                    break;
                default:
                    break;
            }
        }
    }

    private void drawStatusBar(Graphics graphics) {
        // State 27 draws no status bar at all.
        if (gameState == 27) {
            return;
        }
        graphics.drawImage(getImage(11), centerX, 0, 17);
        graphics.drawImage(getImage(4), 0, -2, 0);
        drawMirrored(graphics, getImage(5), screenWidth, -2, 24);
        if (leftCharges > 0) {
            drawMirrored(graphics, getImage(94), 78, 27, 0);
            if (leftCharges > 1) {
                drawMirrored(graphics, getImage(94), 96, 27, 0);
            }
        }
        if (bonus > 0) {
            graphics.drawImage(getImage(94), screenWidth - 73 - 23, 27, 24);
            if (bonus > 1) {
                graphics.drawImage(getImage(94), screenWidth - 55 - 23, 27, 24);
            }
        }
        graphics.drawImage(getImage(19), 40, 40, 0);
        graphics.drawImage(getImage(20), centerX + 28, 40, 0);
        graphics.drawImage(getImage(13), 0, screenHeight, 36);
        drawMirrored(graphics, getImage(13), screenWidth, screenHeight, 40);
        // The bar width is hp * 100 / 2048. An hp of 2048 shows 100 px and 1024 shows 50 px.
        graphics.setClip(57, 11, player.hp * 100 >> 11, screenHeight);
        graphics.drawImage(getImage(12), 57, 11, 0);
        // The opponent bar shrinks toward the right edge. With hpMax 2048 and hp 1024, the clip
        // starts at 123 + 50 + 40 = 213 and is 50 px wide.
        graphics.setClip(123 + ((player.opponent.maxHp - player.opponent.hp) * 100 >> 11) + 40, 11, player.opponent.hp * 100 >> 11, screenHeight);

        drawMirrored(graphics, getImage(12), 163, 11, 0);
        if (roundTime >= 0) {
            // Two-digit counts are moved 9 px left to stay centred.
            drawDigits(graphics, (new StringBuffer()).append("").append(roundTime).toString(), getImage(6), roundTime >= 10 ? centerX - 9 : centerX, 7);
        }
        // Only one combo counter is shown, and the player's takes priority over the opponent's.
        if (player.comboCount > 1) {
            drawDigits(graphics, (new StringBuffer()).append("").append(player.comboCount).toString(), getImage(8), 5, 45);
            graphics.drawImage(getImage(95), 5 + (player.comboCount >= 10 ? 2 : 1) * 27, 45, 0);
        } else if (player.opponent.comboCount > 1) {
            drawDigits(graphics, (new StringBuffer()).append("").append(player.opponent.comboCount).toString(), getImage(8), screenWidth - 64 - (player.opponent.comboCount >= 10 ? 2 : 1) * 27, 45);
            graphics.drawImage(getImage(95), screenWidth, 45, 24);
        }

        // Power runs 0 to 128 over 58 px, so 64 fills 29 px.
        graphics.setClip(20, screenHeight - 15, player.energy * 58 / 128, 20);
        graphics.drawImage(getImage(14), 20, screenHeight - 15, 0);
        if (player.superTimer > 0) {
            // The clip is widened so the flash image is not cut by the power bar clip.
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (player.superTimer % 2 == 0) {
                graphics.drawImage(getImage(87), 0, screenHeight, 36);
            }
        }

        // The opponent's power clip starts further right as power drops. With power 64 it starts
        // at screenWidth - 78 + 29.
        graphics.setClip(screenWidth - 78 + (128 - player.opponent.energy) * 58 / 128, screenHeight - 15, player.opponent.energy * 58 / 128, 20);
        drawMirrored(graphics, getImage(14), screenWidth - 78, screenHeight - 15, 0);

        if (player.opponent.superTimer > 0) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (player.opponent.superTimer % 2 == 0) {
                drawMirrored(graphics, getImage(87), screenWidth, screenHeight, 40);
            }
        }

        graphics.setClip(2, screenHeight - 32, 22, 21);
        // The 22 by 21 clip shows one frame of a horizontal strip. Shifting left by
        // 22 * superStocks selects frame number superStocks.
        graphics.drawImage(getImage(121), 2 - 22 * player.superStocks, screenHeight - 32, 0);
        graphics.setClip(screenWidth - 21, screenHeight - 32, 22, 21);
        graphics.drawImage(getImage(121), screenWidth - 21 - 22 * player.opponent.superStocks, screenHeight - 32, 0);
    }

    /**
     * Splits s into display lines no wider than maxWidth pixels in font, and also breaks at every
     * '\n'. separator is not read. An empty s gives an empty array.
     */
    static String[] wrapText(String s, int maxWidth, Font font,
                                     char separator) {
        Vector vector = new Vector();
        int pos = 0;
        int textLength = s.length();
        while (pos < textLength) {
            // A '\n' at the start of a line adds an empty line, so blank lines survive. A '\n' at
            // the very end adds no trailing empty line.
            if (s.charAt(pos) == '\n') {
                vector.addElement("");
                pos++;
                continue;
            }
            int wrapped = 0;
            // count starts at 1, so each line keeps at least one character. A single glyph wider
            // than maxWidth still gets its own line and the loop always advances.
            for (int count = 1; pos + count < textLength; count++) {
                if (s.charAt(pos + count) == '\n') {
                    vector.addElement(s.substring(pos, pos + count));
                    pos += count + 1;
                    wrapped = 1;
                    break;
                }
                // The test measures count + 1 characters and keeps only count. The line breaks
                // before the character that would overflow, and that character starts the next
                // line.
                if (font.charsWidth(s.toCharArray(), pos,
                        count + 1) > maxWidth) {
                    vector.addElement(s.substring(pos, pos + count));
                    pos += count;
                    wrapped = 1;
                    break;
                }
            }
            if (wrapped == 0) {
                vector.addElement(s.substring(pos));
                break;
            }
        }
        int lineCount;
        String result[] = new String[lineCount = vector.size()];
        for (int index = 0; index < lineCount; index++) {
            result[index] = (String) vector.elementAt(index);
        }

        return result;
    }

    /**
     * Only clears the flag. The state saved in pausedState is not restored here.
     */
    protected final void showNotify() {
        suspended = false;
    }

    /**
     * State 21 ignores being hidden. States 35 to 42 only record wasHidden and keep their
     * resources and state. Every other state releases resources and switches to state 9.
     */
    protected final void hideNotify() {

        if (gameState == 21) {
            return;
        }
        wasHidden = true;
        if (gameState >= 35 && gameState <= 42) {
            return;
        }
        stopMusic();
        suspended = true;

        // If already in state 9, pausedState is left alone, so a second hide does not
        // overwrite the saved state with 9.
        if (gameState != 9) {
            pausedState = gameState;
            gameState = 9;
        }
    }

    private void clearText() {
        commandNames = null;
        helpLines = null;
        scrollOffset = 0;
    }

    private void drawSettingsMenu(Graphics g) {
        // 设置界面的坐标数据
        int[] settingsMenuX = new int[]{40, 155};
        int[] settingsMenuY = new int[]{170, 170};
        int[] settingsMenuKeys = new int[]{9, 513, 514, 515};
        String[] settingKeys = new String[]{"爆气", "必杀一", "必杀二", "必杀三"};
        String[] settingKeys2 = new String[]{"0键", "7键", "8键", "9键"};
        byte[] settingsDefaultKeys = new byte[]{0, 7, 8, 9};

        final int settingsMenuFontColor = 0xFFFFFFFF;

        int i = 0;

        g.drawImage(backgroundImages[0], 0, 0, 0);
        g.drawImage(backgroundImages[4], centerX, 5, 17);

        g.drawImage(backgroundImages[1], 20, 80, 0);
        g.drawImage(backgroundImages[5 + selectedIndex], centerX, settingsMenuY[0] - 30, 17); //畫出人物名字。
        drawMirrored(g, backgroundImages[1], screenWidth - 20, 80, 24);

        for (i = 0; i < screenWidth / backgroundImages[2].getWidth() + 1; i++) {
            g.drawImage(backgroundImages[2], i * backgroundImages[2].getWidth(), 205, 0);
        }

        g.setColor(settingsMenuFontColor);
        for (i = 0; i < commandNames.length; i++) {
            g.drawString(commandNames[i], centerX, 215 + i * lineHeight, 17);
        }
        // keyPos steps through four stages: 0 picks a skill, 1 waits for a number key, 2 asks for
        // confirmation, and 3 shows the result. Back (action 7) returns from 1 or 2 to 0.
        switch (keyPos) {
            case 0:
                g.drawImage(backgroundImages[3], settingsMenuX[0], settingsMenuY[0], 0); //畫出鍵盤。

                drawDigits(g, (new StringBuffer()).append("").append(animFrames[selectedIndex]).toString(), getImage(7), settingsMenuX[0] + 15, settingsMenuY[0] + 6);
                //打印鍵盤數值。

                if (currentAction == 3 || currentAction == 52) {
                    // The post-decrement tests the old value, so moving left from 0 wraps to 3.
                    // Moving right from 3 wraps to 0 the same way.
                    if (selectedIndex-- == 0) {
                        selectedIndex = 3;
                    }
                    // settingsMenuKeys[selectedIndex] is passed to changeAction for the player
                    // after each move.
                    changeAction(player, null, (short) settingsMenuKeys[selectedIndex]);
                } else if (currentAction == 4 || currentAction == 54) {
                    if (selectedIndex++ == 3) {
                        selectedIndex = 0;
                    }
                    changeAction(player, null, (short) settingsMenuKeys[selectedIndex]);
                } else if (isSelectKey(currentAction)) {
                    keyPos = 1;
                    commandNames = wrapText((new StringBuffer()).append("请选择按键（0,7,8,9 可用）").toString(), screenWidth - 5, menuFont, '\n');
                } else if (currentAction == 7) {
                    pushScreen(2, false);
                }
                break;
            case 1:
                g.drawImage(backgroundImages[3], settingsMenuX[0], settingsMenuY[0], 0);

                drawDigits(g, (new StringBuffer()).append("").append(animFrames[selectedIndex]).toString(), getImage(7), settingsMenuX[0] + 15, settingsMenuY[0] + 6);
                g.drawImage(backgroundImages[9], centerX, settingsMenuY[1] + 4, 17);
                g.drawImage(backgroundImages[3], settingsMenuX[1] + 90, settingsMenuY[1], 0);

                // 48 and 55 to 57 are Canvas.KEY_NUM0 and KEY_NUM7 to KEY_NUM9. Only these keys
                // can be bound, and i maps them to index 0 to 3 of settingsDefaultKeys.
                if (currentAction == 48 || currentAction == 55 || currentAction == 56 || currentAction == 57) {
                    if (currentAction == 48) {
                        i = 0;
                    }
                    if (currentAction == 55) {
                        i = 1;
                    }
                    if (currentAction == 56) {
                        i = 2;
                    }
                    if (currentAction == 57) {
                        i = 3;
                    }
                    keyValue = (byte) i;
                    commandNames = wrapText((new StringBuffer()).append("是否将").append(settingKeys[selectedIndex]).append("键值设置为").append(settingKeys2[i]).append("？").toString(), screenWidth - 5, menuFont, '\n');
                    keyPos = 2;
                } else if (currentAction == 7) {
                    keyPos = 0;
                    commandNames = wrapText("按左右键选择技能，按确定键进入设置", screenWidth - 5, menuFont, '\n');
                }
                break;
            case 2:
                g.drawImage(backgroundImages[3], settingsMenuX[0], settingsMenuY[0], 0);

                drawDigits(g, (new StringBuffer()).append("").append(animFrames[selectedIndex]).toString(), getImage(7), settingsMenuX[0] + 15, settingsMenuY[0] + 6);
                g.drawImage(backgroundImages[9], centerX, settingsMenuY[1] + 4, 17);
                g.drawImage(backgroundImages[3], settingsMenuX[1] + 90, settingsMenuY[1], 0);
                drawDigits(g, (new StringBuffer()).append("").append(settingsDefaultKeys[keyValue]).toString(), getImage(7), settingsMenuX[1] + 15 + 90, settingsMenuY[1] + 6);

                if (isSelectKey(currentAction)) {
                    byte byte2 = 0;
                    byte byte0 = animFrames[selectedIndex];
                    for (byte byte1 = 0; byte1 < animFrames.length; byte1++) {
                        // byte2 is the slot that already holds the chosen key, and it defaults to
                        // 0 when none is found.
                        if (animFrames[byte1] == settingsDefaultKeys[keyValue]) {
                            byte2 = byte1;
                            break;
                        }
                    }
                    // The skill's old key is replaced by the new one, and the slot that held the
                    // new key receives the old one. The two bindings swap, so a key is never bound
                    // twice. Choosing the key a skill already has changes nothing.
                    for (byte byte3 = 0; byte3 < animFrames.length; byte3++) {
                        if (animFrames[byte3] == byte0) {
                            animFrames[byte3] = settingsDefaultKeys[keyValue];
                            break;
                        }
                    }
                    animFrames[byte2] = byte0;
                    keyPos = 3;
                    commandNames = wrapText("设置成功！按确定键返回。", screenWidth - 5, menuFont, '\n');
                } else if (currentAction == 7) {
                    keyPos = 0;
                    commandNames = wrapText("按左右键选择技能，按确定键进入设置", screenWidth - 5, menuFont, '\n');
                }
                break;
            case 3:
                if (isSelectKey(currentAction)) {
                    keyPos = 0;
                    commandNames = wrapText("按左右键选择技能，按确定键进入设置", screenWidth - 5, menuFont, '\n');
                }
                break;
        }
        drawSprite(g, player, centerX, 110, (player.getDirection() & 1) != 0);
        drawHudImage(g, 3, getImage(1), screenHeight);
    }

    /**
     * Returns true whenever roundCounter is non-zero.
     */
    private static boolean isSoundEnabled() {
        if (roundCounter != 0) {
            return true;
        } else {
            return false;
        }
    }

    private void resetSelection() {
        currentAction = 0;
        heldAction = 0;
        kbdCode = 0;
    }

    private void pushScreen(int screen, boolean flag) {
        loader = new Dialog(this, screen, screen, flag);

        // Input is cleared so a key still held does not act on the new screen.
        resetSelection();
        // Screens 34 and 22 start with index 1 selected and all others with 0. setScene uses the
        // same rule, so keep the two in step.
        if (screen == 34 || screen == 22) {
            selectedIndex = 1;
        } else {
            selectedIndex = 0;
        }
        if (screen >= 35 && screen <= 39) {
            cellHeight2 = 0;
        }
        resetShake();
    }

    public final void setScene(int sceneId) {
        gameState = sceneId;
        if (sceneId == 34 || sceneId == 22) {
            selectedIndex = 1;
        } else {
            selectedIndex = 0;
        }
        resetShake();
        resetSelection();
    }

    private void moveSelection(int key, int count, int unused) {
        if (isEqual(key, 1) || isEqual(key, 50)) {
            // State 24 uses a grid two columns wide and four rows deep. Up from 0 or 1 wraps to 6
            // or 7, and otherwise moves back 2. For example, 3 goes to 1.
            if (gameState == 24) {
                if (selectedIndex < 2) {
                    selectedIndex += 6;
                } else {
                    selectedIndex -= 2;
                }
                // characterNames is indexed at selectedIndex + 1, so entry 0 is never chosen here.
                // Slots 20 and 33 hold the state 24 name and portrait. Slots 19 and 32 hold the
                // ones for states 23 and 25.
                String namePath = new StringBuffer().append("u_n_").append(characterNames[selectedIndex + 1]).append(".png").toString();
                imageCache[20] = loadImage(namePath);
                String facePath = new StringBuffer().append("fd_").append(characterNames[selectedIndex + 1]).append(".png").toString();
                imageCache[33] = loadImage(facePath);
                // lockTipShown is cleared after every image swap.
                lockTipShown = false;
            } else if (gameState == 23 || gameState == 25) {
                selectedIndex = wrapCoordinate(selectedIndex, count, -1);
                String namePath = new StringBuffer().append("u_n_").append(characterNames[selectedIndex + 1]).append(".png").toString();
                imageCache[19] = loadImage(namePath);
                String facePath = new StringBuffer().append("fd_").append(characterNames[selectedIndex + 1]).append(".png").toString();
                imageCache[32] = loadImage(facePath);
                lockTipShown = false;
            } else if (gameState == 2) {
            } else {
                selectedIndex = wrapCoordinate(selectedIndex, count, -1);
            }
        } else {
            if (isEqual(key, 2) || isEqual(key, 56)) {
                if (gameState == 24) {
                    // Mirror of the up rule: 6 or 7 wraps to 0 or 1, and otherwise the index moves
                    // forward 2. For example, 4 goes to 6.
                    if (selectedIndex > 5) {
                        selectedIndex -= 6;
                    } else {
                        selectedIndex += 2;
                    }
                    String namePath = new StringBuffer().append("u_n_").append(characterNames[selectedIndex + 1]).append(".png").toString();
                    imageCache[20] = loadImage(namePath);
                    String facePath = new StringBuffer().append("fd_").append(characterNames[selectedIndex + 1]).append(".png").toString();
                    imageCache[33] = loadImage(facePath);
                    lockTipShown = false;
                } else if (gameState == 23 || gameState == 25) {
                    selectedIndex = wrapCoordinate(selectedIndex, count, 1);
                    String namePath = new StringBuffer().append("u_n_").append(characterNames[selectedIndex + 1]).append(".png").toString();
                    imageCache[19] = loadImage(namePath);
                    String facePath = new StringBuffer().append("fd_").append(characterNames[selectedIndex + 1]).append(".png").toString();
                    imageCache[32] = loadImage(facePath);
                    lockTipShown = false;
                } else if (gameState == 2) {
                } else {
                    selectedIndex = wrapCoordinate(selectedIndex, count, 1);
                }
            } else if (isLeftKey(key)) {
                // This is a separate if from the one below, so states 2, 22, 34 and 44 move here
                // while 23, 24 and 25 move with their image reload.
                if (gameState == 2 || gameState == 22 || gameState == 34 || gameState == 44) {
                    selectedIndex = wrapCoordinate(selectedIndex, count, -1);
                }
                if (gameState == 24) {
                    selectedIndex = wrapCoordinate(selectedIndex, count, -1);
                    String namePath = new StringBuffer().append("u_n_").append(characterNames[selectedIndex + 1]).append(".png").toString();
                    imageCache[20] = loadImage(namePath);
                    String facePath = new StringBuffer().append("fd_").append(characterNames[selectedIndex + 1]).append(".png").toString();
                    imageCache[33] = loadImage(facePath);
                    lockTipShown = false;
                } else if (gameState == 23 || gameState == 25) {
                    selectedIndex = wrapCoordinate(selectedIndex, count, -1);
                    String namePath = new StringBuffer().append("u_n_").append(characterNames[selectedIndex + 1]).append(".png").toString();
                    imageCache[19] = loadImage(namePath);
                    String facePath = new StringBuffer().append("fd_").append(characterNames[selectedIndex + 1]).append(".png").toString();
                    imageCache[32] = loadImage(facePath);
                    lockTipShown = false;
                }
            } else if (isRightKey(key)) {
                if (gameState == 2 || gameState == 22 || gameState == 34 || gameState == 44) {
                    selectedIndex = wrapCoordinate(selectedIndex, count, 1);
                } else if (gameState == 24) {
                    selectedIndex = wrapCoordinate(selectedIndex, count, 1);
                    String namePath = new StringBuffer().append("u_n_").append(characterNames[selectedIndex + 1]).append(".png").toString();
                    imageCache[20] = loadImage(namePath);
                    String facePath = new StringBuffer().append("fd_").append(characterNames[selectedIndex + 1]).append(".png").toString();
                    imageCache[33] = loadImage(facePath);
                    lockTipShown = false;
                } else if (gameState == 23 || gameState == 25) {
                    selectedIndex = wrapCoordinate(selectedIndex, count, 1);
                    String namePath = new StringBuffer().append("u_n_").append(characterNames[selectedIndex + 1]).append(".png").toString();
                    imageCache[19] = loadImage(namePath);
                    String facePath = new StringBuffer().append("fd_").append(characterNames[selectedIndex + 1]).append(".png").toString();
                    imageCache[32] = loadImage(facePath);
                    lockTipShown = false;
                }
            }
        }
    }

    private static void drawPanel(Graphics g, int x, int y, int w,
                                  int h, int color, boolean fill, int unused) {
        g.setColor(color);
        // unused is not read. The fill flag chooses between a filled box and an outline.
        int anchor[] = getAnchorOffset(0, w, h);
        if (fill) {
            g.fillRect(x + anchor[0], y + anchor[1], w, h);
        } else {
            g.drawRect(x + anchor[0], y + anchor[1], w, h);
        }
    }

    /**
     * Only the horizontal speed comes from the arguments, and j1, k1 and l1 are not read. Every
     * launch starts at -25 upward with gravity 3.
     */
    private static void launchCombatant(Actor actor, int speedX, int j1,
                                        int k1, int l1) {
        actor.velocityX = speedX;
        actor.speedY = 0;
        actor.speedZ = -25;
        actor.gravity = 3;
    }

    private void updateCombatant(Actor actor) {
        // Gravity is added before moving. The first step rises 22 px, and the motion turns
        // downward on the ninth update.
        actor.speedZ += actor.gravity;
        actor.posX += actor.velocityX;
        actor.drawY += actor.speedZ + actor.speedY;
        // drift shifts both the position and the ground line, so the landing height moves with it.
        actor.posY += actor.speedY;
        // Landing only clamps the position. The velocities are left as they are.
        if (actor.drawY > actor.posY) {
            actor.drawY = actor.posY;
        }
        // Only the focused actor drives the camera speeds.
        if (focusSprite != null && actor == focusSprite) {
            cameraSpeedX = (byte) Math.abs(actor.velocityX);
            cameraSpeedY = (byte) Math.abs(actor.speedZ);
        }
    }

    private void drawLoadingBar(Graphics g) {
        if (busy) {
            // Loading advances even when noLoadingBar skips drawing.
            loadProgress++;
            if (loadProgress > 120) {
                loadProgress = 120;
            }
        }
        if (noLoadingBar) {
            return;
        }
        fillScreen(g, 0);
        int barWidth = centerX;
        int barX = screenWidth - barWidth >> 1;
        int barY = screenHeight - 3 - 12;
        drawPanel(g, barX - 1, barY - 1, barWidth + 1, 4, 8215130, false, 0);
        // The fill width is centerX * loadProgress / 120. With centerX 120, one pixel is drawn per
        // loading step.
        drawPanel(g, barX, barY, barWidth * loadProgress / 120, 3, 11042430, true, 0);
    }
    private int fireHeldFrames;

    /**
     * Drives the whole game from paint. gameState picks the screen, and each frame both draws that
     * screen and handles its pending input.
     */
    public final void paint(Graphics graphics) {
        // checkReset and frameTick advance only while busy is false.
        if (!busy) {
            frameTick++;
            checkReset();
        }
        applyShake(graphics);
        switch (gameState) {
            case 0:
                if (this.logoCount != 0) {
                    if (this.logoCount == 1) {
                        // animLength is 40, so the first splash image is shown for
                        // frames 0-19.
                        if (animationCounter < animLength / 2) {
                            if (colCount == 0) {
                                fillScreen(graphics, 10079232);
                            } else if (colCount == 2) {
                                fillScreen(graphics, 16748544);
                            } else {
                                fillScreen(graphics, 16777215);
                            }
                            graphics.drawImage(splashImage1, centerX, (screenHeight - splashImage1.getHeight()) / 2, 17);
                        }
                    } else if (this.logoCount == 2) {
                        if (animationCounter < animLength / 2) {
                            if (colCount == 2) {
                                fillScreen(graphics, 16748544);
                            }
                            graphics.drawImage(splashImage1, centerX, (screenHeight - splashImage1.getHeight()) / 2, 17);
                        } else {
                            fillScreen(graphics, 0);
                            graphics.drawImage(splashImage2, centerX, (screenHeight - splashImage2.getHeight()) / 2, 17);
                        }
                    } else if (this.logoCount == 3) {
                        if (animationCounter < animLength / 3) {
                            fillScreen(graphics, 16777215);
                            graphics.drawImage(splashImage1, centerX, (screenHeight - splashImage1.getHeight()) / 2, 17);
                        } else if (animationCounter < animLength / 3 << 1) {
                            fillScreen(graphics, 16777215);
                            graphics.drawImage(splashImage2, centerX, (screenHeight - splashImage2.getHeight()) / 2, 17);
                        } else {
                            fillScreen(graphics, 0);
                            graphics.drawImage(splashImage3, centerX, (screenHeight - splashImage3.getHeight()) / 2, 17);
                        }
                    }
                }
                // The splash always lasts exactly animLength frames. After that music 0 starts
                // (silent while the volume is 0), the volume prompt (1) is pushed, and the splash
                // images are released. Screen 1 leads through the intro (26) to the menu.
                animationCounter++;
                if (animationCounter >= animLength) {
                    animationCounter = 0;
                    playMusic(0);
                    pushScreen(1, false);
                    splashImage1 = null;
                    splashImage2 = null;
                    splashImage3 = null;
                }
                break;
            case 1:
                fillScreen(graphics, 0);
                graphics.setFont(menuFont);
                graphics.drawImage(getImage(120), 0, 0, 0);
                graphics.setColor(16777215);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                drawHudImage(graphics, 4, getImage(1), screenHeight);
                graphics.setColor(-1);
                graphics.drawString("\u8bf7\u6309\u5de6\u53f3\u952e\u8c03\u8282\u97f3\u91cf\u5927\u5c0f", centerX, 158, 17);
                // volume bar, clipped to the current level
                graphics.drawImage(getImage(123), 128, 118, 0);
                // The clip width is sound_Vol / 10 * 6, and the division comes first. For example,
                // 100 gives 60 pixels, 50 gives 30, and 55 also gives 30.
                graphics.setClip(131, 118, sound_Vol / 10 * 6, 27);
                graphics.drawImage(getImage(124), 131, 118, 0);
                stopMusicFlag = 1;
                if (isSelectKey(currentAction)) {
                    playMusic(0);
                    pushScreen(26, false);
                    break;
                }
                if (!isBackKey(currentAction)) {
                    if (isLeftKey(currentAction)) {
                        // Pressing decrease at volume 0 ends the session instead of lowering the
                        // volume below zero.
                        if (sound_Vol <= 0) {
                            stopMusic();
                            break;
                        }
                        if (sound_Vol > 0) {
                            sound_Vol -= 10;
                        }
                        // When there is no volume control, music is restarted through playMusic
                        // rather than having a level set on it.
                        if (volumeControl == null) {
                            playMusic(0);
                            break;
                        }
                        volumeControl.setLevel(sound_Vol);
                        break;
                    }
                    if (isRightKey(currentAction)) {
                        // From a multiple of 10, the cap this check produces is 100: 90 becomes
                        // 100, and at 100 nothing changes.
                        if (sound_Vol < 99) {
                            sound_Vol += 10;
                        }
                        if (volumeControl == null) {
                            playMusic(0);
                            break;
                        }
                        volumeControl.setLevel(sound_Vol);
                    }
                }
                break;
            case 2:
                graphics.setFont(menuFont);
                fillScreen(graphics, 0);
                drawMainMenu(graphics);
                break;
            case 3:
            case 27:
            case 29:
            case 35:
            case 38:
            case 39:
                {
                    fightFrame++;
                    if (fightStarted) {
                        // While fightStarted is set, roundTime drops by one every 30 frames and
                        // never goes below 0. Super timers on both fighters drain one step every 3
                        // frames.
                        if (fightFrame % 30 == 0) {
                            roundTime--;
                        }
                        if (roundTime <= 0) {
                            roundTime = 0;
                        }
                        if (fightFrame % 3 == 0) {
                            if (this.player.superTimer > 0) {
                                this.player.superTimer--;
                            }
                            if (this.player.opponent.superTimer > 0) {
                                this.player.opponent.superTimer--;
                            }
                        }
                        if (!koFlash) {
                            // Holding fire counts frames, and on the fourth frame (count above 3)
                            // the counter resets. Action 517 and sprite frame 16 are applied only
                            // when the player is not locked.
                            if (firePressed) {
                                fireHeldFrames++;
                            }
                            if (fireHeldFrames > 3) {
                                fireHeldFrames = 0;
                                if (this.player.lockTimer == 0) {
                                    setAction(this.player, (short) 517);
                                    setSpriteFrame(this.player, 16, this.player.getDirection(), true);
                                }
                            }
                        }
                    }
                    // hitStop delays the count. Once more than 15 frames pass without a hit, the
                    // combo count is cleared.
                    if (this.player.hitStop > 0) {
                        this.player.hitStop--;
                    } else {
                        this.player.framesSinceHit++;
                    }
                    if (this.player.framesSinceHit > 15) {
                        this.player.comboCount = 0;
                    }
                    if (this.player.opponent.hitStop > 0) {
                        this.player.opponent.hitStop--;
                    } else {
                        this.player.opponent.framesSinceHit++;
                    }
                    if (this.player.opponent.framesSinceHit > 15) {
                        this.player.opponent.comboCount = 0;
                    }
                    stepScript();
                    checkTriggers();
                    updateWait();
                    updateActor(this.player);
                    updateCamera();
                    // The count is read once per frame and sizes sortKeys and order below. Entries
                    // appended while actors update are neither updated nor drawn until the next
                    // frame. The list must not shrink before the draw loop, or get() runs past its
                    // end.
                    int entityCount = spriteList.size();
                    // The loop starts at 1, so entry 0 is never updated here. The player is
                    // updated on its own just above, before the camera moves.
                    for (int index = 1; index < entityCount; index++) {
                        Actor actor = (Actor) spriteList.get(index);
                        if (!actor.hidden) {
                            updateActor(actor);
                        }
                    }
                    drawLevelBackground(graphics);
                    if (koFlash) {
                        // flashStep is read before it is incremented, so the sequence runs 0-1
                        // black, 2-4 red, 5-6 white, 7-9 red, 10-11 white, 12-13 red and 14-21
                        // white. At 22 the flashing ends and the state is cleared.
                        int step = this.player.flashStep++;
                        if (step < 2) {
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                        } else if (step < 5) {
                            graphics.setColor(255, 0, 0);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                        } else if (step < 7) {
                            graphics.setColor(16777215);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                        } else if (step < 10) {
                            graphics.setColor(255, 0, 0);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                        } else if (step < 12) {
                            graphics.setColor(16777215);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                        } else if (step < 14) {
                            graphics.setColor(255, 0, 0);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                        } else if (step < 22) {
                            graphics.setColor(16777215);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                        } else {
                            initializing = false;
                            setAction(this.player.opponent, (short) 1792);
                            this.player.flashStep = 0;
                            koFlash = false;
                        }
                    }
                    // sort sprites by depth before drawing
                    int[] sortKeys = new int[entityCount];
                    int[] order = new int[entityCount];
                    for (int index = 0; index < entityCount; index++) {
                        Actor actor = (Actor) spriteList.get(index);
                        // The depth key is posY shifted left by zOrder, so a raised zOrder pushes
                        // an actor far along in the order. For example, posY 100 gives key 100 at
                        // zOrder 0 and key 200 at zOrder 1. A large zOrder or posY can overflow
                        // the int.
                        sortKeys[index] = actor.posY << actor.zOrder;
                        order[index] = index;
                    }
                    // Entry 0's key is bumped by one so it never ties with another actor at the
                    // same depth. Their relative order is then fixed by the key rather than left
                    // to sortByKey.
                    sortKeys[0]++;
                    sortByKey(sortKeys, order);
                    for (int index = 0; index < entityCount; index++) {
                        Actor actor = (Actor) spriteList.get(order[index]);
                        if (!actor.hidden) {
                            if (actor.superFlash != null) {
                                if (!actor.superFlash.hidden) {
                                    // The timer is incremented before it is compared, so the first
                                    // drawn value is 1. Frames 1-2, 3-4 and 5-6 fill the screen
                                    // with three fills. After that the screen is black, with the
                                    // overlay sprite at the fixed point (50, 150).
                                    actor.superFlash.flashStep++;
                                    if (actor.superFlash.flashStep < 3) {
                                        graphics.setColor(16308424);
                                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                                    } else if (actor.superFlash.flashStep < 5) {
                                        graphics.setColor(15755360);
                                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                                    } else if (actor.superFlash.flashStep < 7) {
                                        graphics.setColor(14163992);
                                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                                    } else {
                                        graphics.setColor(0);
                                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                                        drawSprite(graphics, actor.superFlash, 50, 150, false);
                                    }
                                }
                                // When the overlay animation finishes, it is marked removed and
                                // the owner's zOrder is put back from savedZ. This undoes whatever
                                // depth change came with the overlay.
                                if (actor.superFlash.animationEnded && !actor.superFlash.hidden) {
                                    actor.superFlash.hidden = true;
                                    actor.zOrder = actor.savedZ;
                                    actor.superFlash.flashStep = 0;
                                }
                            }
                            if (actor.projectile != null && !actor.projectile.hidden) {
                                // The body actor is drawn before it is moved, so each velocity
                                // step shows on the following frame.
                                drawSprite(graphics, actor.projectile, actor.projectile.posX - cameraX,
                                        actor.projectile.drawY + (actor.height >> 1) - cameraY, (actor.getDirection() & 1) != 0);
                                actor.projectile.posX += actor.projectile.velocityX;
                                actor.projectile.posY += actor.projectile.speedY;
                                // spriteY is clamped so it never ends up greater than posY.
                                if (actor.projectile.drawY > actor.projectile.posY) {
                                    actor.projectile.drawY = actor.projectile.posY;
                                }
                                // Removal happens once the body actor is more than twice
                                // tileWidth outside the map on either side, or once it is
                                // at health 1 and its animation has ended.
                                if (actor.projectile.posX < -2 * tileWidth
                                        || actor.projectile.posX > mapWidth + 2 * tileWidth
                                        || actor.projectile.getSequence() == 1 && actor.projectile.animationEnded) {
                                    actor.projectile.hidden = true;
                                }
                            }
                            switch (actor.kind) {
                                case 0:
                                    graphics.setColor(3026478);
                                    graphics.fillRoundRect(actor.posX - (actor.width >> 1) - cameraX,
                                            actor.posY - (actor.height >> 1) - cameraY, actor.width, actor.height, 8, 8);
                                    drawSprite(graphics, actor, actor.posX - cameraX,
                                            actor.drawY + (actor.height >> 1) - cameraY, (actor.getDirection() & 1) != 0);
                                    if (actor.hitSpark != null) {
                                        if (!actor.hitSpark.hidden) {
                                            drawSprite(graphics, actor.hitSpark, actor.posX - cameraX,
                                                    actor.hitSpark.drawY + 15 - cameraY, (actor.getDirection() & 1) != 0);
                                        }
                                        if (actor.hitSpark.animationEnded && !actor.hitSpark.hidden) {
                                            actor.hitSpark.hidden = true;
                                        }
                                    }
                                    break;
                                case 9:
                                case 10:
                                    if (!actor.hidden) {
                                        // These kinds are drawn at raw posX, with no
                                        // cameraX subtracted. They stay fixed horizontally
                                        // while the camera scrolls but still follow it vertically.
                                        drawSprite(graphics, actor, actor.posX, actor.drawY + (actor.height >> 1) - cameraY,
                                                (actor.getDirection() & 1) != 0);
                                    }
                                    if (enemiesDefeated) {
                                        graphics.drawImage(getImage(103), centerX, centerY - 70, 17);
                                    }
                                    break;
                                default:
                                    graphics.setColor(3026478);
                                    graphics.fillRoundRect(actor.posX - (actor.width >> 1) - cameraX,
                                            actor.posY - (actor.height >> 1) - cameraY, actor.width, actor.height, 8, 8);
                                    drawSprite(graphics, actor, actor.posX - cameraX,
                                            actor.drawY + (actor.height >> 1) - cameraY, (actor.getDirection() & 1) != 0);
                                    if (actor.hitSpark != null) {
                                        if (!actor.hitSpark.hidden) {
                                            drawSprite(graphics, actor.hitSpark, actor.posX - cameraX,
                                                    actor.hitSpark.drawY + 15 - cameraY, (actor.getDirection() & 1) != 0);
                                        }
                                        if (actor.hitSpark.animationEnded && !actor.hitSpark.hidden) {
                                            actor.hitSpark.hidden = true;
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                    drawStatusBar(graphics);
                    drawBlackBars(graphics);
                    drawEnemyName(graphics);
                    drawTextPanel(graphics, 0);
                    // Phases 27, 29, 35, 38 and 39 share the fight update and drawing above, and
                    // each adds its own overlay and input handling here.
                    if (gameState == 27) {
                        drawCombatHud(graphics);
                        handleKey(currentAction);
                        break;
                    }
                    if (gameState == 29) {
                        graphics.setColor(-1);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.setFont(menuFont);
                        // The banner starts at x = screenWidth + scrollOffset and moves 2 pixels
                        // left per frame. Once scrollOffset drops below -2 * screenWidth it
                        // restarts at 20. With a width of 320, it is drawn from x = 340 until x
                        // falls below -320.
                        graphics.drawString("\u7cbe\u5f69\u89c6\u9891\u6f14\u793a\u4e2d\uff0c\u6309\u53f3\u8f6f\u952e\u9000\u51fa\u3002",
                                scrollOffset + screenWidth, 80, 0);
                        scrollOffset -= 2;
                        if (scrollOffset < -2 * screenWidth) {
                            scrollOffset = 20;
                        }
                        break;
                    }
                    if (gameState == 35) {
                        graphics.setFont(menuFont);
                        // This cancels the fightFrame increment at the top of the fight block, so
                        // round timing stands still while the purchase dialog is open.
                        fightFrame--;
                        drawMessageDialog(graphics, 0, 40, screenWidth, screenHeight - 80, this.attackSlot.lines,
                                this.attackSlot.first, this.attackSlot.last);
                        // gamePhase2 acts as the dialog state. 0 is idle, key 6 moves 0 to 1, and
                        // 10 starts sending. It is set to 11 before any message goes out, so a
                        // repeated paint cannot start the same send twice.
                        if (gamePhase2 == 10) {
                            gamePhase2 = 11;
                            // When billing is enabled, a single confirmation message goes first.
                            // The return leaves paint at once, which also skips the currentAction
                            // reset at the end.
                            if (billingEnabled && !this.attackSlot.confirmSent) {
                                if (sendSms((String) null, (String) null)) {
                                    this.attackSlot.confirmSent = true;
                                    gamePhase2 = 0;
                                }
                                return;
                            }
                            // One message is sent per step from first to last. Each step needs a
                            // successful send, gCurrentGoto equal to 1024 and a matching reply
                            // code. Any miss records this phase in lastPhase and goes to the
                            // failure screen (41).
                            for (int step = this.attackSlot.first; step < this.attackSlot.last; step++) {
                                if (!sendSms(friendName, sendNumber) || gCurrentGoto != 1024 || !containsAtSign(textVerificationCode)) {
                                    gamePhase2 = 0;
                                    lastPhase = gameState;
                                    gameState = 41;
                                    break;
                                }
                                // The reply state is cleared after each accepted step, so the next
                                // step has to receive its own reply.
                                gCurrentGoto = 0;
                                textVerificationCode = "";
                                gamePhase2 = 0;
                                // When advance() reports completion, this phase is recorded and
                                // the success screen (42) takes over. If it does not, the loop
                                // stops unless initialized is set.
                                if (this.attackSlot.advance()) {
                                    lastPhase = gameState;
                                    gameState = 42;
                                } else if (!initialized) {
                                    break;
                                }
                            }
                        }
                        // Key 6 only arms an idle dialog (0 to 1). In any other state it is
                        // ignored, so a send already in progress is not disturbed.
                        if (currentAction == 6) {
                            if (gamePhase2 == 0) {
                                gamePhase2 = 1;
                            }
                            break;
                        }
                        if (currentAction == 7) {
                            gamePhase2 = 0;
                            // Leaving this dialog moves phase2 from 1 to 2 and saves it, so
                            // the offer is not shown again as a first-time prompt.
                            if (phase2 == 1) {
                                phase2 = 2;
                                saveData();
                            }
                            pushScreen(2, false);
                        }
                        break;
                    }
                    if (gameState == 38) {
                        graphics.setFont(menuFont);
                        fightFrame--;
                        drawMessageDialog(graphics, 0, 40, screenWidth, screenHeight - 80, singlInstance.lines,
                                singlInstance.first, singlInstance.last);
                        drawEnemyName(graphics);
                        if (gamePhase2 == 10) {
                            gamePhase2 = 11;
                            if (billingEnabled && !singlInstance.confirmSent) {
                                if (sendSms((String) null, (String) null)) {
                                    singlInstance.confirmSent = true;
                                    gamePhase2 = 0;
                                }
                                return;
                            }
                            for (int step = singlInstance.first; step < singlInstance.last; step++) {
                                if (!sendSms(friendName, sendNumber) || gCurrentGoto != 1024 || !containsAtSign(textVerificationCode)) {
                                    lastPhase = gameState;
                                    gameState = 41;
                                    gamePhase2 = 0;
                                    break;
                                }
                                gCurrentGoto = 0;
                                textVerificationCode = "";
                                gamePhase2 = 0;
                                if (singlInstance.advance()) {
                                    lastPhase = gameState;
                                    gameState = 42;
                                } else if (!initialized) {
                                    break;
                                }
                            }
                        }
                        if (currentAction == 6) {
                            if (gamePhase2 == 0) {
                                gamePhase2 = 1;
                            }
                            break;
                        }
                        if (currentAction == 7) {
                            pushScreen(returnPhase, false);
                            gamePhase2 = 0;
                        }
                        break;
                    }
                    if (gameState == 39) {
                        graphics.setFont(menuFont);
                        drawMessageDialog(graphics, 0, 40, screenWidth, screenHeight - 80, score.lines, score.first, score.last);
                        drawEnemyName(graphics);
                        if (gamePhase2 == 10) {
                            gamePhase2 = 11;
                            if (billingEnabled && !score.confirmSent) {
                                if (sendSms((String) null, (String) null)) {
                                    score.confirmSent = true;
                                    gamePhase2 = 0;
                                }
                                return;
                            }
                            for (int step = score.first; step < score.last; step++) {
                                if (!sendSms(friendName, sendNumber) || gCurrentGoto != 1024 || !containsAtSign(textVerificationCode)) {
                                    lastPhase = gameState;
                                    gameState = 41;
                                    gamePhase2 = 0;
                                    break;
                                }
                                gCurrentGoto = 0;
                                textVerificationCode = "";
                                gamePhase2 = 0;
                                if (score.advance()) {
                                    lastPhase = gameState;
                                    gameState = 42;
                                } else if (!initialized) {
                                    break;
                                }
                            }
                        }
                        if (currentAction == 6) {
                            if (gamePhase2 == 0) {
                                gamePhase2 = 1;
                            }
                            break;
                        }
                        if (currentAction == 7) {
                            pushScreen(returnPhase, false);
                            gamePhase2 = 0;
                        }
                    }
                    break;
                }
            case 5:
                graphics.setFont(menuFont);
                fillScreen(graphics, 0);
                graphics.drawImage(getImage(120), 0, 0, 0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                drawHudImage(graphics, 3, getImage(1), screenHeight);
                graphics.setColor(-1);
                graphics.drawString("\u8bf7\u6309\u5de6\u53f3\u952e\u8c03\u8282\u97f3\u91cf\u5927\u5c0f", centerX, 158, 17);
                graphics.drawImage(getImage(123), 128, 118, 0);
                graphics.setClip(131, 118, sound_Vol / 10 * 6, 27);
                graphics.drawImage(getImage(124), 131, 118, 0);
                if (!isSelectKey(currentAction) && currentAction != 6) {
                    if (currentAction == 7) {
                        selectedIndex = 0;
                        setScene(returnPhase);
                        break;
                    }
                    if (isLeftKey(currentAction)) {
                        if (sound_Vol <= 0) {
                            stopMusic();
                            break;
                        }
                        if (sound_Vol > 0) {
                            sound_Vol -= 10;
                        }
                        printLog("vol = " + sound_Vol);
                        if (volumeControl == null) {
                            playMusic(currentMusic);
                            break;
                        }
                        volumeControl.setLevel(sound_Vol);
                        break;
                    }
                    if (isRightKey(currentAction)) {
                        if (sound_Vol < 99) {
                            sound_Vol += 10;
                        }
                        if (volumeControl == null) {
                            playMusic(currentMusic);
                            break;
                        }
                        volumeControl.setLevel(sound_Vol);
                    }
                    break;
                }
                selectedIndex = 0;
                setScene(returnPhase);
                break;
            case 7:
            case 8:
                {
                    graphics.setFont(menuFont);
                    String[] lines = this.commandNames;
                    if (gameState == 8) {
                        lines = helpLines;
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    // Scroll metrics: contentHeight reserves one extra line. For example, with
                    // height 240, 20 lines and font height 16, contentHeight is 336 and barHeight
                    // is 240 * 239 / 336 = 170.
                    int viewHeight = screenHeight - 1;
                    int contentHeight = (lines.length + 1) * lineHeight;
                    int barHeight = screenHeight * viewHeight / contentHeight;
                    int lineStep = lineHeight;
                    fillScreen(graphics, 0);
                    graphics.drawImage(getImage(21), 0, 0, 0);
                    graphics.setColor(16777215);
                    graphics.setClip(0, 0, screenWidth, screenHeight - 26);
                    for (int line = 0; line < lines.length; line++) {
                        graphics.drawString(lines[line], 0, scrollOffset + line * lineHeight, 0);
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.drawString("\u8fd4\u56de", screenWidth - 2, screenHeight - 2, 40);
                    // scroll bar
                    if (lines.length * lineHeight > viewHeight) {
                        graphics.setColor(16711680);
                        graphics.fillRect(0 + screenWidth - 2, 0, 1, viewHeight + 1);
                        graphics.setColor(255);
                        // scrollOffset is the scroll offset and is 0 or negative. Negating it and
                        // scaling by viewHeight / contentHeight gives the bar's top position.
                        graphics.fillRect(0 + screenWidth - 2, 0 + viewHeight * -scrollOffset / contentHeight + (barHeight >> 1), 1, barHeight);
                        graphics.setColor(16776960);
                        graphics.fillRect(0 + screenWidth - 2, 0 + viewHeight * -scrollOffset / contentHeight, 1, barHeight);
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight + 20);
                    switch (currentAction) {
                        case 1:
                            // Scrolling up moves one line at a time and is undone if it would go
                            // past the top (offset above 0).
                            scrollOffset += lineStep;
                            if (scrollOffset > 0) {
                                scrollOffset -= lineStep;
                            }
                            break;
                        case 2:
                            scrollOffset -= lineStep;
                            // Scrolling down is undone once the offset passes contentHeight -
                            // viewHeight. With 336 and 239 that limit is 97, so -96 is kept and
                            // -112 is rolled back.
                            if (Math.abs(scrollOffset) > contentHeight - viewHeight) {
                                scrollOffset += lineStep;
                            }
                            break;
                        case 7:
                            clearText();
                            if (gameState == 8) {
                                setScene(2);
                                break;
                            }
                            setScene(returnPhase);
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 9:
                graphics.setFont(menuFont);
                graphics.setColor(0);
                graphics.fillRect(0, screenHeight - 100, screenWidth, 100);
                graphics.setColor(16777215);
                if (pausedState != 29) {
                    if (!soundOn && !suspended) {
                        graphics.setColor(9264532);
                        graphics.fillRect(0, screenHeight - 104, screenWidth, 104);
                        graphics.setColor(3284277);
                        graphics.fillRect(0, screenHeight - 104 + 2, screenWidth, 100);
                        String firstOption = "1. \u83b7\u5f97\u672c\u6b21\u6218\u6597\u65e0\u654c";
                        String secondOption = "2. \u83b7\u5f97\u65e0\u9650\u6012\u6c14        ";
                        if (score.isPurchased()) {
                            graphics.setColor(16777215);
                            drawAlignedString(graphics, firstOption, centerX, screenHeight - 104 + 6, 17);
                        } else {
                            if (selectedIndex == 0) {
                                graphics.setColor(16777215);
                            } else {
                                graphics.setColor(624552);
                            }
                            drawAlignedString(graphics, firstOption, centerX, screenHeight - 104 + 6, 17);
                            if (selectedIndex == 1) {
                                graphics.setColor(16777215);
                            } else {
                                graphics.setColor(624552);
                            }
                            drawAlignedString(graphics, secondOption, centerX, screenHeight - 104 + 12 + lineHeight, 17);
                        }
                        drawHudImage(graphics, 3, getImage(1), screenHeight - 2);
                        if (pausedState == 3) {
                            int optionCount = 1;
                            if (!score.isPurchased()) {
                                optionCount = 2;
                            }
                            // The options are indices 0 to optionCount - 1. Only the first is
                            // offered once the score item has been bought.
                            moveSelection(currentAction, optionCount - 1, 1);
                            if (isSelectKey(currentAction)) {
                                switch (selectedIndex) {
                                    case 0:
                                        if (!isSoundEnabled()) {
                                            returnPhase = 9;
                                            pushScreen(singlInstance.screenId, true);
                                        }
                                        break;
                                    case 1:
                                        if (!score.isPurchased()) {
                                            returnPhase = 9;
                                            pushScreen(score.screenId, true);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            } else if (isBackKey(kbdCode)) {
                                setScene(pausedState);
                                playMusic(currentMusic);
                            }
                        }
                    } else {
                        drawAlignedString(graphics, "\u6682\u505c\uff0c\u6309\u53f3\u8f6f\u952e\u8fd4\u56de", centerX, screenHeight - 100 + 20, 17);
                        drawHudImage(graphics, 2, getImage(1), screenHeight);
                    }
                } else if (pausedState == 29) {
                    drawAlignedString(graphics, "\u662f\u5426\u9000\u51fa\u7cbe\u5f69\u89c6\u9891\uff1f", centerX, screenHeight - 100 + 20, 17);
                    drawHudImage(graphics, 3, getImage(1), screenHeight);
                }
                if (inputLocked) {
                    inputLocked = false;
                }
                if (!isOkKey(kbdCode) && !isBackKey(kbdCode)) {
                    break;
                }
                // Pausing the demo (29) turns back into an exit prompt: confirm leaves the demo
                // for the menu, and back resumes it.
                if (pausedState == 29) {
                    if (isOkKey(kbdCode)) {
                        fightStarted = false;
                        pushScreen(2, false);
                        break;
                    }
                    if (isBackKey(kbdCode)) {
                        setScene(pausedState);
                        playMusic(currentMusic);
                        suspended = false;
                    }
                    break;
                }
                if (pausedState == 3) {
                    if (isBackKey(kbdCode)) {
                        setScene(pausedState);
                        playMusic(currentMusic);
                        suspended = false;
                    }
                    break;
                }
                if (isBackKey(kbdCode)) {
                    playMusic(currentMusic);
                    setScene(pausedState);
                    suspended = false;
                }
                break;
            case 10:
                {
                    fillScreen(graphics, 0);
                    graphics.setFont(menuFont);
                    // Menu indices are 0-3, matching the four entries drawn below.
                    moveSelection(currentAction, 3, 1);
                    if (isBackKey(currentAction)) {
                        gameState = 3;
                    } else if (isSelectKey(currentAction)) {
                        switch (selectedIndex) {
                            case 0:
                                gameState = 3;
                                break;
                            case 1:
                                returnPhase = gameState;
                                pushScreen(5, false);
                                break;
                            case 2:
                                returnPhase = 10;
                                pushScreen(7, false);
                                break;
                            case 3:
                                gameState = 58;
                                break;
                            default:
                                break;
                        }
                        // The action is cleared so the screen just entered does not also act on
                        // this key press.
                        currentAction = 0;
                    }
                    graphics.drawImage(getImage(21), 0, 0, 0);
                    int itemWidth = imageWidth(96);
                    // Image 96 is a strip of four rows, and itemHeight is one quarter of it. Each
                    // entry's clip shows its own row by shifting the image up itemHeight * item.
                    // For example, with itemHeight 20 and item 2, the image is drawn 40 pixels
                    // higher so row 2 falls in the window.
                    int itemHeight = imageHeight(96) >> 2;
                    for (int item = 0; item < 4; item++) {
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(getImage(22), 121, 36 + item * 50, 0);
                        graphics.setClip(124, 43 + item * 50, itemWidth, itemHeight);
                        graphics.drawImage(getImage(96), 124, 43 + item * 50 - itemHeight * item, 0);
                        if (item == selectedIndex) {
                            graphics.setClip(124, 43 + item * 50, itemWidth, itemHeight);
                            graphics.drawImage(getImage(97), 124, 43 + item * 50 - itemHeight * item, 0);
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                        }
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    drawHudImage(graphics, 3, getImage(1), screenHeight);
                    break;
                }
            case 16:
                animationCounter++;
                graphics.drawImage(backgroundImages[0], 0, 0, 0);
                // Story frame timing: 0-5 show the background only and 6-9 show the panel at
                // scrollOffset - 137. 10-12 show it in place, 13-17 add picture 2, 18-19 add
                // picture 3 and 20-24 show picture 4. From 25 the prompt appears and any key
                // continues.
                if (animationCounter >= 6) {
                    if (animationCounter < 10) {
                        graphics.drawImage(backgroundImages[1], scrollOffset - 137, 0, 0);
                        break;
                    }
                    if (animationCounter < 13) {
                        graphics.drawImage(backgroundImages[1], -5, 0, 0);
                        break;
                    }
                    if (animationCounter < 18) {
                        graphics.drawImage(backgroundImages[1], -5, 0, 0);
                        graphics.drawImage(backgroundImages[2], 0, screenHeight - backgroundImages[2].getHeight(), 0);
                        break;
                    }
                    if (animationCounter < 20) {
                        graphics.drawImage(backgroundImages[1], -5, 0, 0);
                        graphics.drawImage(backgroundImages[3], 0, screenHeight - backgroundImages[3].getHeight(), 0);
                        break;
                    }
                    if (animationCounter < 25) {
                        graphics.drawImage(backgroundImages[4], 0, 0, 0);
                        break;
                    }
                    graphics.drawImage(backgroundImages[4], 0, 0, 0);
                    graphics.setColor(16777215);
                    graphics.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", centerX, screenHeight - lineHeight - 3, 17);
                    if (currentAction != 0) {
                        pushScreen(2, false);
                    }
                }
                break;
            case 18:
                graphics.setFont(menuFont);
                fillScreen(graphics, 0);
                graphics.drawImage(getImage(43), centerX, centerY, 3);
                if (currentAction != 0) {
                    pushScreen(2, false);
                }
                break;
            case 21:
                // The loader runs only while resource is still null, so it loads once. The next
                // phase is entered as soon as busy is false, and the loader is then
                // dropped.
                if (loader.resource == null) {
                    loader.load();
                }
                drawLoadingBar(graphics);
                if (!busy) {
                    setScene(nextPhase);
                    loader = null;
                }
                break;
            case 22:
                graphics.setFont(menuFont);
                drawModeSelect(graphics);
                break;
            case 23:
            case 25:
                graphics.setFont(menuFont);
                drawCharacterSelect(graphics, 0);
                break;
            case 24:
                graphics.setFont(menuFont);
                drawCharacterSelect(graphics, 1);
                break;
            case 26:
                {
                    // the intro is drawn in a centred 240x240 area
                    screenWidth = 240;
                    screenHeight = 240;
                    centerX = screenWidth >> 1;
                    centerY = screenHeight >> 1;
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 320, 240);
                    // The shift binds after the subtraction: (320 - 240) >> 1 = 40. That moves the
                    // origin 40 pixels right to centre the 240-wide intro on a 320-wide frame.
                    graphics.translate(320 - screenWidth >> 1, 0);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setFont(menuFont);
                    int frame = activeNpc.flashStep++;
                    // lifeTicks is used as the intro stage (0-3) and flashStep as the frame
                    // counter within a stage. Each stage resets flashStep to 0 on the way out.
                    switch (activeNpc.lifeTicks) {
                        case 0:
                            fillScreen(graphics, 0);
                            // Stage 0 timing: frames 0-2 are blank and frames 3-4 show a solid
                            // panel. From frame 5 the sprite is drawn, with the panel flashed
                            // again behind it on frames 28-32.
                            if (frame > 2) {
                                if (frame <= 4) {
                                    graphics.setColor(14088183);
                                    graphics.fillRect(0, 20, screenWidth, screenHeight - 40);
                                } else {
                                    if (frame >= 28 && frame <= 32) {
                                        graphics.setColor(14088183);
                                        graphics.fillRect(0, 20, screenWidth, screenHeight - 40);
                                    }
                                    drawSprite(graphics, activeNpc, centerX, centerY, (activeNpc.getDirection() & 1) != 0);
                                }
                            }
                            if (activeNpc.animationEnded) {
                                activeNpc.flashStep = 0;
                                activeNpc = getFighter(1);
                                activeNpc.lifeTicks = 1;
                                activeNpc.velocityX = 0;
                                System.out.println("sptCG.aiStep = " + activeNpc.lifeTicks);
                            }
                            break;
                        case 1:
                            fillScreen(graphics, 0);
                            // Stage 1 timing: frames 0-4 show the image on a white panel and
                            // frames 5-14 show the image alone. Frames 15-19 are blank, and frame
                            // 20 moves on to stage 2.
                            if (frame < 5) {
                                graphics.setColor(-1);
                                graphics.fillRect(0, 20, screenWidth, screenHeight - 40);
                                graphics.drawImage(cgImage, centerX, centerY, 17);
                                break;
                            }
                            if (frame < 15) {
                                graphics.drawImage(cgImage, centerX, centerY, 17);
                                break;
                            }
                            if (frame >= 20) {
                                activeNpc.lifeTicks = 2;
                                activeNpc.flashStep = 0;
                                System.out.println("sptCG.aiStep = " + activeNpc.lifeTicks);
                            }
                            break;
                        case 2:
                            fillScreen(graphics, 0);
                            drawSprite(graphics, activeNpc, centerX, centerY, (activeNpc.getDirection() & 1) != 0);
                            if (activeNpc.animationEnded) {
                                activeNpc.flashStep = 0;
                                activeNpc = getFighter(2);
                                activeNpc.lifeTicks = 3;
                                activeNpc.velocityX = 0;
                                System.out.println("sptCG.aiStep = " + activeNpc.lifeTicks);
                            }
                            break;
                        case 3:
                            fillScreen(graphics, 0);
                            drawSprite(graphics, activeNpc, centerX, centerY, (activeNpc.getDirection() & 1) != 0);
                            // When the last intro animation ends, the 320x240 screen size is
                            // restored before the cache and fighters are released and the menu is
                            // pushed.
                            if (activeNpc.animationEnded) {
                                screenWidth = 320;
                                screenHeight = 240;
                                centerX = screenWidth >> 1;
                                centerY = screenHeight >> 1;
                                clearCache();
                                cgImage = null;
                                deleteFighter(-2);
                                pushScreen(2, false);
                            }
                            break;
                        default:
                            break;
                    }
                    // This undoes the earlier translate using the current screenWidth. If stage 3
                    // has just restored the width to 320, the value here is 0 rather than -40.
                    graphics.translate(-(320 - screenWidth) >> 1, 0);
                    break;
                }
            case 28:
                graphics.setFont(menuFont);
                graphics.drawImage(getImage(120), 0, 0, 0);
                drawTextPanel(graphics, 0);
                drawHudImage(graphics, 3, getImage(1), screenHeight);
                if (!isSelectKey(currentAction) && currentAction != 6) {
                    if (currentAction == 7) {
                        this.dialogLines = null;
                        hasText = false;
                        pushScreen(22, false);
                    }
                    break;
                }
                // Starting from this screen drops the entity list and the text flag before moving
                // on to phase 27.
                this.dialogLines = null;
                hasText = false;
                pushScreen(27, false);
                break;
            case 30:
                {
                    graphics.setFont(menuFont);
                    graphics.drawImage(backgrounds[0], 0, 0, 0);
                    graphics.setColor(-1);
                    String[] challengeNames = {"\u5e72\u51c0\u5229\u843d", "\u4e89\u5206\u593a\u79d2", "\u9632\u5b88\u4e13\u5bb6",
                            "\u653b\u51fb\u5929\u624d", "\u683c\u6597\u5929\u4f7f"};
                    // challengeIndex has to be 0-4 here, both to index the five names and to show
                    // as 1-5.
                    graphics.drawString("\u6311\u6218" + (challengeIndex + 1) + "\uff1a" + challengeNames[challengeIndex],
                            centerX, 10, 17);
                    for (int line = 0; line < this.commandNames.length; line++) {
                        graphics.drawString(this.commandNames[line], 2, 40 + line * lineHeight, 0);
                    }
                    drawHudImage(graphics, 3, getImage(1), screenHeight);
                    if (!isSelectKey(currentAction) && currentAction != 6) {
                        if (currentAction == 7) {
                            pushScreen(22, false);
                        }
                        break;
                    }
                    // Challenge mode (2) is set before the fight screen is entered.
                    gameMode = 2;
                    pushScreen(3, false);
                    break;
                }
            case 31:
                graphics.setFont(menuFont);
                drawSettingsMenu(graphics);
                break;
            case 32:
                {
                    graphics.setFont(menuFont);
                    graphics.drawImage(backgrounds[0], 0, 0, 0);
                    graphics.setColor(-1);
                    String[] challengeNames = {"\u5e72\u51c0\u5229\u843d", "\u4e89\u5206\u593a\u79d2", "\u9632\u5b88\u4e13\u5bb6",
                            "\u653b\u51fb\u5929\u624d", "\u683c\u6597\u5929\u4f7f"};
                    graphics.drawString("\u6311\u6218" + challengeNames[challengeIndex] + "\u5931\u8d25", centerX, 10, 17);
                    drawHudImage(graphics, 3, getImage(1), screenHeight);
                    if (!isSelectKey(currentAction) && currentAction != 6) {
                        if (currentAction == 7) {
                            pushScreen(2, false);
                        }
                        break;
                    }
                    pushScreen(2, false);
                    break;
                }
            case 33:
                {
                    graphics.setFont(menuFont);
                    graphics.drawImage(backgrounds[0], 0, 0, 0);
                    graphics.setColor(-1);
                    String[] challengeNames = {"\u5e72\u51c0\u5229\u843d", "\u4e89\u5206\u593a\u79d2", "\u9632\u5b88\u4e13\u5bb6",
                            "\u653b\u51fb\u5929\u624d", "\u683c\u6597\u5929\u4f7f"};
                    // challengeIndex has already been advanced past the completed challenge, so
                    // its name is at index - 1. A value of 5 means all five are done.
                    if (challengeIndex >= 5) {
                        graphics.drawString("\u606d\u559c\u6240\u6709\u6311\u6218\u5b8c\u6210", centerX, 10, 17);
                    } else {
                        graphics.drawString("\u6311\u6218" + challengeNames[challengeIndex - 1] + "\u6210\u529f", centerX, 10, 17);
                    }
                    drawHudImage(graphics, 3, getImage(1), screenHeight);
                    if (!isSelectKey(currentAction) && currentAction != 6) {
                        if (currentAction == 7) {
                            pushScreen(2, false);
                        }
                        break;
                    }
                    if (challengeIndex >= 5) {
                        pushScreen(2, false);
                        break;
                    }
                    pushScreen(30, false);
                    break;
                }
            case 34:
                {
                    graphics.setFont(menuFont);
                    graphics.drawImage(backgroundImages[0], 0, 0, 0);
                    // There are three selectable frames, and their positions are indexed by
                    // selectedIndex (0-2, set by moveSelection). The picture for each is
                    // backgroundImages[selectedIndex + 1].
                    int[] frameX = {24, 73, 123};
                    int[] frameY = {61, 112, 61};
                    Actor fighter = getFighter(0);
                    if (!fighter.hidden) {
                        drawSprite(graphics, fighter, centerX + 1, 145, (fighter.getDirection() & 1) != 0);
                    }
                    updateActor(fighter);
                    // Once the fighter's health drops to 0 or below, paint returns early, so the
                    // cursor, hints and the currentAction reset are skipped.
                    if (fighter.getSequence() <= 0) {
                        return;
                    }
                    graphics.drawImage(backgroundImages[selectedIndex + 1], frameX[selectedIndex] + 38, frameY[selectedIndex], 0);
                    if (selectedIndex == 1) {
                        drawSpritePair(graphics, getImage(26), frameX[selectedIndex] + 18 + 38,
                                frameY[selectedIndex] + frameY[selectedIndex] / 2 - 9, 50, true);
                    } else {
                        drawSpritePair(graphics, getImage(26), frameX[selectedIndex] + 18 + 38,
                                frameY[selectedIndex] + frameY[selectedIndex] / 2 + 15, 50, true);
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(16777215);
                    drawHudImage(graphics, 3, getImage(1), screenHeight);
                    moveSelection(currentAction, 2, 1);
                    if (isSelectKey(currentAction)) {
                        fighter.hidden = false;
                        // A fighter at health 1 keeps its current frame when select is pressed.
                        // Any other health restarts it at frame 1.
                        if (fighter.getSequence() != 1) {
                            setSpriteFrame(fighter, 1, fighter.getDirection(), true);
                        }
                        break;
                    }
                    if (isBackKey(currentAction)) {
                        fighter.hidden = false;
                        setSpriteFrame(fighter, 1, fighter.getDirection(), true);
                        // Back restarts the fighter's animation and sets lifeTicks to 100.
                        fighter.lifeTicks = 100;
                    }
                    break;
                }
            case 36:
                graphics.setFont(menuFont);
                graphics.drawImage(getImage(21), 0, 0, 0);
                drawMessageDialog(graphics, 0, 0, screenWidth, screenHeight, levelCharge.lines, levelCharge.first, levelCharge.last);
                if (gamePhase2 == 10) {
                    gamePhase2 = 11;
                    // Unlike the other charge dialogs, each step here only needs the send to
                    // succeed. No reply code is checked and no confirmation message is sent first.
                    for (int step = levelCharge.first; step < levelCharge.last; step++) {
                        if (!sendSms(friendName, sendNumber)) {
                            lastPhase = gameState;
                            gameState = 41;
                            gamePhase2 = 0;
                            break;
                        }
                        gCurrentGoto = 0;
                        textVerificationCode = "";
                        gamePhase2 = 0;
                        if (levelCharge.advance()) {
                            gamePhase2 = 0;
                            lastPhase = gameState;
                            gameState = 42;
                        } else if (!initialized) {
                            break;
                        }
                    }
                }
                if (currentAction == 6) {
                    if (gamePhase2 == 0) {
                        gamePhase2 = 1;
                    }
                    break;
                }
                if (currentAction == 7) {
                    pushScreen(22, false);
                    gamePhase2 = 0;
                }
                break;
            case 37:
                graphics.setFont(menuFont);
                graphics.drawImage(getImage(21), 0, 0, 0);
                drawMessageDialog(graphics, 0, 0, screenWidth, screenHeight, purchase.lines, purchase.first, purchase.last);
                drawEnemyName(graphics);
                if (gamePhase2 == 10) {
                    gamePhase2 = 11;
                    if (billingEnabled && !purchase.confirmSent) {
                        if (sendSms((String) null, (String) null)) {
                            purchase.confirmSent = true;
                            gamePhase2 = 0;
                        }
                        return;
                    }
                    for (int step = purchase.first; step < purchase.last; step++) {
                        if (!sendSms(friendName, sendNumber) || gCurrentGoto != 1024 || !containsAtSign(textVerificationCode)) {
                            gamePhase2 = 0;
                            lastPhase = gameState;
                            gameState = 41;
                            break;
                        }
                        gCurrentGoto = 0;
                        textVerificationCode = "";
                        gamePhase2 = 0;
                        if (purchase.advance()) {
                            lastPhase = gameState;
                            gameState = 42;
                        } else if (!initialized) {
                            break;
                        }
                    }
                }
                if (currentAction == 6) {
                    if (gamePhase2 == 0) {
                        gamePhase2 = 1;
                    }
                    break;
                }
                if (currentAction == 7) {
                    pushScreen(returnPhase, false);
                    gamePhase2 = 0;
                }
                break;
            case 41:
                inputLocked = false;
                fillScreen(graphics, 0);
                graphics.setFont(menuFont);
                graphics.setColor(-1);
                graphics.drawString("\u64cd\u4f5c\u5931\u8d25\u3002", centerX, centerY, 17);
                graphics.drawString("\u786e\u5b9a", 0, screenHeight, 36);
                if (!isSelectKey(currentAction) && currentAction != 6) {
                    break;
                }
                // The failure screen returns to wherever the charge dialog was opened from, using
                // lastPhase. For 38 and 39 it sets gameState directly, going straight back to the
                // fight without pushScreen.
                switch (lastPhase) {
                    case 35:
                        if (phase2 == 1) {
                            phase2 = 2;
                            saveData();
                        }
                        pushScreen(2, false);
                        break;
                    case 36:
                        pushScreen(22, false);
                        break;
                    case 37:
                        pushScreen(returnPhase, false);
                        break;
                    case 38:
                        gameState = 3;
                        break;
                    case 39:
                        gameState = 3;
                        break;
                    default:
                        break;
                }
                break;
            case 42:
                inputLocked = false;
                fillScreen(graphics, 0);
                graphics.setFont(menuFont);
                graphics.setColor(-1);
                graphics.drawString("\u64cd\u4f5c\u6210\u529f\uff01", centerX, centerY, 17);
                graphics.drawString("\u5df2\u4fdd\u5b58\u6570\u636e\u3002", centerX, centerY + lineHeight + 2, 17);
                graphics.drawString("\u786e\u5b9a", 0, screenHeight, 36);
                if (!isSelectKey(currentAction) && currentAction != 6) {
                    break;
                }
                switch (lastPhase) {
                    case 35:
                        // A finished first purchase (state 2) goes straight to the fight. State 1
                        // is moved to 2, saved, and sent back to the menu.
                        if (phase2 == 2) {
                            gameState = 3;
                            break;
                        }
                        if (phase2 == 1) {
                            phase2 = 2;
                            saveData();
                            pushScreen(2, false);
                        }
                        break;
                    case 36:
                        pushScreen(25, false);
                        break;
                    case 37:
                        pushScreen(returnPhase, false);
                        // All six flags are set together and then saved, so the unlock survives a
                        // restart.
                        clearedStage2 = true;
                        clearedStage1 = true;
                        athenaUnlocked = true;
                        clearedStage4 = true;
                        clearedStage5 = true;
                        clearedStage6 = true;
                        saveData();
                        pushScreen(returnPhase, false);
                        break;
                    case 38:
                        // A successful purchase from phase 38 grants 50 ticks of invincibility.
                        // singlInstance is reset so the same item can be bought again later.
                        roundCounter = 1;
                        bonusTimer = 50;
                        singlInstance.reset();
                        gameState = 3;
                        break;
                    case 39:
                        // This sets rage to level 3 with value 127 and saves paused, so the
                        // unlock persists.
                        this.player.superStocks = 3;
                        this.player.energy = 127;
                        paused = true;
                        saveData();
                        gameState = 3;
                        break;
                    default:
                        break;
                }
                break;
            case 43:
                graphics.setFont(menuFont);
                fillScreen(graphics, 0);
                graphics.setColor(16777215);
                for (int line = 0; line < langLines.length; line++) {
                    graphics.drawString(langLines[line], centerX, centerY - lineHeight + line * lineHeight, 17);
                }
                if (!isSelectKey(currentAction) && currentAction != 6) {
                    if (currentAction == 7) {
                        stopMusic();
                        Fighter.instance.notifyDestroyed();
                    }
                } else {
                    // A failed channel request is ignored, so the game still closes.
                    try {
                        Fighter.instance.platformRequest(channelUrl);
                    } catch (Exception ignored) {}
                    stopMusic();
                    Fighter.instance.notifyDestroyed();
                }
                drawHudImage(graphics, 3, getImage(1), screenHeight);
                break;
            case 55:
                graphics.setFont(menuFont);
                fillScreen(graphics, 0);
                graphics.setColor(-1);
                graphics.drawString("\u786e\u5b9a\u9000\u51fa\uff1f", centerX, centerY, 17);
                graphics.drawString("\u5426", 0, screenHeight - 2, 36);
                graphics.drawString("\u662f", screenWidth, screenHeight - 2, 40);
                if (currentAction == 6) {
                    gameState = 2;
                    break;
                }
                if (currentAction == 7) {
                    // Key 7 exits, going through the exit ad screen (57) first when canExitGame is
                    // set.
                    if (canExitGame) {
                        gameState = 57;
                        break;
                    }
                    stopMusic();
                    Fighter.instance.notifyDestroyed();
                }
                break;
            case 56:
                graphics.setFont(menuFont);
                fillScreen(graphics, 0);
                graphics.setColor(-1);
                graphics.drawString("\u662f\u5426\u8bbf\u95ee\u6e38\u620f\u9891\u9053", centerX, centerY, 17);
                graphics.drawString("\u5e76\u9000\u51fa\u6e38\u620f", centerX, centerY + 26, 17);
                graphics.drawString("\u5426", 0, screenHeight - 2, 36);
                graphics.drawString("\u662f", screenWidth, screenHeight - 2, 40);
                if (currentAction == 6) {
                    gameState = 2;
                    break;
                }
                if (currentAction == 7) {
                    try {
                        Fighter.instance.platformRequest(channelUrl);
                    } catch (Exception ignored) {}
                    stopMusic();
                    Fighter.instance.notifyDestroyed();
                }
                break;
            case 57:
                graphics.setFont(menuFont);
                fillScreen(graphics, 0);
                graphics.setColor(-1);
                // The exit image is loaded the first time it is needed and kept afterwards.
                if (exitImage == null) {
                    try {
                        exitImage = Image.createImage("/logo/exit.png");
                    } catch (Exception ignored) {}
                }
                graphics.drawImage(exitImage, centerX, centerY, 3);
                drawCenteredLines(graphics, screenWidth, screenHeight, GameConfig.wrapText(exitText, screenWidth, graphics.getFont(), '\n'));
                graphics.drawString("\u786e\u8ba4", 0, screenHeight - 2, 36);
                graphics.drawString("\u9000\u51fa", screenWidth, screenHeight - 2, 40);
                if (currentAction == 6) {
                    try {
                        Fighter.instance.platformRequest(channelUrl);
                    } catch (Exception ignored) {}
                    stopMusic();
                    Fighter.instance.notifyDestroyed();
                    break;
                }
                if (currentAction == 7) {
                    stopMusic();
                    Fighter.instance.notifyDestroyed();
                }
                break;
            case 58:
                graphics.setFont(menuFont);
                fillScreen(graphics, 0);
                graphics.setColor(-1);
                graphics.drawString("\u786e\u5b9a\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", centerX, centerY, 17);
                graphics.drawString("\u662f", 2, screenHeight - 2, 36);
                graphics.drawString("\u5426", screenWidth - 2, screenHeight - 2, 40);
                if (currentAction == 6) {
                    // When progress can be saved, the save prompt (60) is shown before returning
                    // to the menu.
                    if (storyMode) {
                        gameState = 60;
                    } else {
                        pushScreen(2, false);
                    }
                    fightStarted = false;
                    break;
                }
                if (currentAction == 7) {
                    gameState = 10;
                }
                break;
            case 60:
                graphics.setFont(menuFont);
                fillScreen(graphics, 0);
                graphics.setColor(-1);
                graphics.drawString("\u662f\u5426\u4fdd\u5b58\u8fdb\u5ea6\uff1f", centerX, screenHeight - 60, 17);
                graphics.drawString("\u662f", 0, screenHeight - 2, 36);
                graphics.drawString("\u5426", screenWidth, screenHeight - 2, 40);
                if (currentAction == 6) {
                    saveStory();
                    pushScreen(2, false);
                    fightStarted = false;
                    break;
                }
                if (currentAction == 7) {
                    pushScreen(2, false);
                    fightStarted = false;
                }
                break;
            case 61:
                {
                    graphics.setFont(menuFont);
                    fillScreen(graphics, 0);
                    graphics.setColor(-1);
                    String[] fullMenu = {"\u8bfb\u53d6\u5267\u60c5\u8fdb\u5ea6", "\u5220\u9664\u5267\u60c5\u8fdb\u5ea6",
                            "\u8fd4\u56de\u6a21\u5f0f\u9009\u62e9"};
                    String[] shortMenu = {"\u8fd4\u56de\u6a21\u5f0f\u9009\u62e9"};
                    // Once the story save is deleted, only the return entry remains, so index 0
                    // then means return.
                    String[] menu = storyDeleted ? shortMenu : fullMenu;
                    for (int item = 0; item < menu.length; item++) {
                        if (item == selectedIndex) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawString(menu[item], centerX, 10 + item * (lineHeight + 2), 17);
                        } else {
                            graphics.setColor(-1);
                            graphics.drawString(menu[item], centerX, 10 + item * (lineHeight + 2), 17);
                        }
                    }
                    graphics.setColor(-1);
                    graphics.drawString("\u786e\u5b9a", 0, screenHeight - 2, 36);
                    graphics.drawString("\u8fd4\u56de", screenWidth, screenHeight - 2, 40);
                    moveSelection(currentAction, menu.length - 1, 1);
                    if (isSelectKey(currentAction)) {
                        switch (selectedIndex) {
                            case 0:
                                if (storyDeleted) {
                                    pushScreen(22, false);
                                    break;
                                }
                                // Story load mode (4) is set before the fight screen is entered.
                                gameMode = 4;
                                pushScreen(3, false);
                                break;
                            case 1:
                                {
                                    String storeName = "savestory";
                                    // If deleting the "savestory" store fails, the failure is only
                                    // logged. The menu still switches to its deleted state.
                                    try {
                                        RecordStore.deleteRecordStore(storeName);
                                    } catch (RecordStoreException e) {
                                        System.out.println("del savestory rms1 failure");
                                    }
                                    selectedIndex = 0;
                                    storyDeleted = true;
                                    break;
                                }
                            case 2:
                                pushScreen(22, false);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    if (currentAction == 7) {
                        pushScreen(22, false);
                    }
                    break;
                }
            default:
                break;
        }
        // The action is cleared every frame so that a key press acts only once. Paths that return
        // early from paint leave it set.
        currentAction = 0;
        // keep feeding the held key while fighting
        if ((leftPressed || rightPressed) && gameState == 3 && heldAction == 0) {
            // This runs after the reset, so keyPressed receives 0.
            keyPressed(currentAction);
        }
    }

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
            if (frameTime < frameBudget) {

                sleepTime = frameBudget - frameTime;
                // The doubling applies to the remaining time, not to the whole frame.
                if (slowMotion) {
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
                    sprite.bodyBoxes = new short[animationsCount][];
                    sprite.bodyBoxesFlip = new short[animationsCount][];
                    xVals = new byte[animationsCount][];
                    xFlip = new byte[animationsCount][];
                    break;
                case 2:
                    sprite.attackBoxes = new short[animationsCount][];
                    sprite.attackBoxesFlip = new short[animationsCount][];
                    yVals = new byte[animationsCount][];
                    yFlip = new byte[animationsCount][];
                    break;
                case 3:
                    sprite.bodyBoxes = new short[animationsCount][];
                    sprite.attackBoxes = new short[animationsCount][];
                    sprite.bodyBoxesFlip = new short[animationsCount][];
                    sprite.attackBoxesFlip = new short[animationsCount][];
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
                        sprite.bodyBoxes[i] = new short[4];
                        sprite.bodyBoxesFlip[i] = new short[4];
                        xVals[i] = new byte[4];
                        xFlip[i] = new byte[4];
                        sis.read(xVals[i], 0, 4);
                        sprite.attackBoxes[i] = new short[4];
                        sprite.attackBoxesFlip[i] = new short[4];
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
                            sprite.bodyBoxes[i][j] = (short) xVals[i][j];
                        }
                    }
                    for (i = 0; i < xFlip.length; i++) {
                        for (j = 0; j < xFlip[0].length; j++) {
                            sprite.bodyBoxesFlip[i][j] = (short) xFlip[i][j];
                        }
                    }
                    for (i = 0; i < yVals.length; i++) {
                        for (j = 0; j < yVals[0].length; j++) {
                            sprite.attackBoxes[i][j] = (short) yVals[i][j];
                        }
                    }

                    for (i = 0; i < yFlip.length; i++) {
                        for (j = 0; j < yFlip[0].length; j++) {
                            sprite.attackBoxesFlip[i][j] = (short) yFlip[i][j];
                        }
                    }

                    // The flipped rectangle is [-r[2], r[1], -r[0], r[3]]. For example, {-5, 0, 7,
                    // 10} becomes {-7, 0, 5, 10}. This overwrites slots 0 and 2 of the copies made
                    // above, so it has to run after them.
                    for (i = 0; i < xVals.length; i++) {
                        sprite.bodyBoxesFlip[i][0] = (byte) (-sprite.bodyBoxes[i][2]);
                        sprite.bodyBoxesFlip[i][2] = (byte) (-sprite.bodyBoxes[i][0]);

                        sprite.bodyBoxesFlip[i][1] = sprite.bodyBoxes[i][1];
                        sprite.bodyBoxesFlip[i][3] = sprite.bodyBoxes[i][3];

                        sprite.attackBoxesFlip[i][0] = (byte) (-sprite.attackBoxes[i][2]);
                        sprite.attackBoxesFlip[i][2] = (byte) (-sprite.attackBoxes[i][0]);

                        sprite.attackBoxesFlip[i][1] = sprite.attackBoxes[i][1];
                        sprite.attackBoxesFlip[i][3] = sprite.attackBoxes[i][3];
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

            sprite.bodyBoxes = new short[animationsCount][];
            sprite.attackBoxes = new short[animationsCount][];

            sprite.bodyBoxesFlip = new short[animationsCount][];
            sprite.attackBoxesFlip = new short[animationsCount][];

            for (i = 0; i < animationsCount; i++) {
                sprite.bodyBoxes[i] = new short[4];
                sprite.bodyBoxesFlip[i] = new short[4];
                sprite.attackBoxes[i] = new short[4];
                sprite.attackBoxesFlip[i] = new short[4];
            }

            for (i = 0; i < animationsCount; i++) {
                sprite.bodyBoxes[i][0] = (short) sis.readShort();
                sprite.bodyBoxes[i][1] = (short) sis.readShort();
                sprite.bodyBoxes[i][2] = (short) sis.readShort();
                sprite.bodyBoxes[i][3] = (short) sis.readShort();
                sprite.attackBoxes[i][0] = (short) sis.readShort();
                sprite.attackBoxes[i][1] = (short) sis.readShort();
                sprite.attackBoxes[i][2] = (short) sis.readShort();
                sprite.attackBoxes[i][3] = (short) sis.readShort();
            }

            for (i = 0; i < sprite.bodyBoxes.length; i++) {
                sprite.bodyBoxesFlip[i][0] = (short) (-sprite.bodyBoxes[i][2]);
                sprite.bodyBoxesFlip[i][2] = (short) (-sprite.bodyBoxes[i][0]);

                sprite.bodyBoxesFlip[i][1] = sprite.bodyBoxes[i][1];
                sprite.bodyBoxesFlip[i][3] = sprite.bodyBoxes[i][3];

                sprite.attackBoxesFlip[i][0] = (short) (-sprite.attackBoxes[i][2]);
                sprite.attackBoxesFlip[i][2] = (short) (-sprite.attackBoxes[i][0]);

                sprite.attackBoxesFlip[i][1] = sprite.attackBoxes[i][1];
                sprite.attackBoxesFlip[i][3] = sprite.attackBoxes[i][3];
            }

            for (i = 0; i < animationsCount; i++) {
                int framesCount = sis.readUnsignedByte();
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
        // The last spriteIds element is the imageCache slot of the Anim. Earlier elements are
        // image slots, chosen by each sheet entry's first value, so the cache holds both Image and
        // Anim objects.
        short cacheIndex = (short) spritesheetIDs[spritesheetIDs.length - 1];

        return (Anim) imageCache[cacheIndex];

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

        int[] spritesheetIDs = sprite.frameIds;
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
            boolean mirrored = mirror ^ (byte2Lo & 1) != 0; // XOR: if mirror is true, flip horizontally
            boolean flipped = false ^ (byte2Lo & 2) != 0; // vertical flip bit of the part

            int newX;

            if (mirror) {
                newX = x - frames[i + 2]; // Mirror x offset
            } else {
                newX = x + frames[i + 2]; // original x offset
            }

            int newY = y + frames[i + 3]; // y offset

            // A mirrored part is shifted left by its width so that it ends at the offset point. For
            // example, with x = 100, offset 10, width 16 and the actor flipped, the part covers
            // 74..90, the mirror image of 110..126 about x = 100.
            int partX = newX - (mirrored ? partWidth : 0); // sprite x
            int partY = newY - (flipped ? partHeight : 0); // sprite y

            int flipValue = !mirrored && !flipped ? 0
                    // Horizontal invert
                    : (mirrored && !flipped ? 1
                            // Vertical invert
                            : (!mirrored && flipped ? 2 : 3)); // Horizontal+vertical invert

            // Crop part of the tileset and stamp it on the screen
            drawRegionFlipped(gc,
                    (Image) imageCache[currentImage],
                    // Tileset image from the cache
                    cx, cy, // X and Y on the source tileset to select which part of the image to use
                    partWidth, partHeight, // Width and height to cut from (x,y)
                    flipValue, // Invert type (0=none, 1=horizontal, 2=vertical, 3=both)
                    partX, partY, // X and Y position on the screen where we want to stamp the sprite
                    0);
        }

        // The animation advances only while delay is zero or below, and it is never decremented
        // here. While it is positive, finished keeps its last value.
        if (sprite.hitStop <= 0) {

            boolean finished = false;

            Actor s = sprite;

            // Load animation data for this actor
            Anim actorAnim = getSpriteData(s.frameIds);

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
                s.state[0] = sequenceFrame(actorAnim, s.state[1], s.state[2]);

                s.state[3] = 0; // reset frame counter
            }

            sprite.animationEnded = finished;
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
        if ((preFireID != 0) & (frameIndex++ >= 4)) {
            // This runs on the fifth call after frameIndex was last cleared, provided an action is
            // pending. frameIndex keeps counting even while nothing is pending.
            resetCounters();
        }
    }

    /**
     * Clears the pending and held input state and the hold counter.
     */
    private void resetCounters() {
        preFireID = 0;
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
        focusX = x;
        focusY = y;
        cameraSpeedX = horizontalMax;
        cameraSpeedY = verticalMax;

        dirX = 0;
        dirY = 0;

        if (focus) {
            cameraX = focusX - cameraLeadX;
            cameraY = this.focusY - bottomY;

            // limitToMap is forced false only for this one camera update and then restored, so the
            // snap is not affected by it.
            flag = limitToMap;
            limitToMap = false;
            updateCamera();
            limitToMap = flag;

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
     * @param actor target actor
     * @return true when inside the band
     */
    private boolean isInView(Actor actor) {
        int startX;
        // The test is on screen X only, and both edges count as inside.
        if ((startX = actor.posX - cameraX) < leftBound || startX > rightBound) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sets the actor that drives future camera updates.
     *
     * @param actor target actor
     */
    private void setFocusSprite(Actor actor) {
        focusSprite = actor;
        // focusX is static, so it is shared by every canvas.
        focusX = focusSprite.posX;
    }

   private void updateCamera() {
      // Zero speeds default to 4 pixels per call. Speeds already set are kept.
      if(this.focusSprite != null) {
         focusX = this.focusSprite.posX;
         this.focusY = this.focusSprite.drawY;
         if(this.cameraSpeedY == 0) {
            this.cameraSpeedY = 4;
         }

         if(this.cameraSpeedX == 0) {
            this.cameraSpeedX = 4;
         }
      }

      int movedX = 0;
      int movedY = 0;
      if(gameState == 3 || gameState == 29) {
         // In fight states 3 and 29 the horizontal lead depends on facing. Direction 2 keeps the
         // focus a quarter of the way across the view, and any other direction keeps it three
         // quarters across.
         if(this.focusSprite.getDirection() == 2) {
            this.cameraLeadX = this.leftBound;
         } else {
            this.cameraLeadX = this.rightBound;
         }

         // Focus only changes hands while a fighter is out of view and one of the pair is moving
         // vertically. Otherwise the horizontal camera does not move in these states.
         if(!this.isInView(this.player) || !this.isInView(this.player.opponent)) {
            if(this.player.velocityX != 0 || this.player.opponent.velocityX != 0) {
               if(this.isInView(this.player) && !this.isInView(this.player.opponent)) {
                  this.setFocusSprite(this.player.opponent);
               } else if(!this.isInView(this.player) && this.isInView(this.player.opponent)) {
                  this.setFocusSprite(this.player);
               } else if(!this.isInView(this.player) && !this.isInView(this.player.opponent)) {
                  if(this.player.posX - cameraX < centerX) {
                     if(Math.abs(this.player.posX - cameraX - this.leftBound) <= 35 && this.player.velocityX > 0) {
                        this.setFocusSprite(this.player.opponent);
                     } else if(Math.abs(this.player.posX - cameraX - this.leftBound) <= 35 && this.player.velocityX == 0 && this.player.opponent.velocityX > 0) {
                        this.setFocusSprite(this.player.opponent);
                     } else if(Math.abs(this.player.posX - cameraX - this.leftBound) >= this.leftBound - this.player.width && this.player.velocityX < 0) {
                        this.setFocusSprite(this.player);
                     }
                  } else if(Math.abs(this.player.posX - cameraX - this.rightBound) >= screenWidth - 35 && this.player.velocityX < 0) {
                     this.setFocusSprite(this.player);
                  }
               }

               if(cameraX < focusX - (this.cameraLeadX + this.cameraSpeedX)) {
                  // The camera steps only if the linked fighter stays at least half its width
                  // inside the view on the side being uncovered.
                  if(this.focusSprite.opponent.posX - cameraX > this.focusSprite.opponent.width / 2) {
                     cameraX += this.cameraSpeedX;
                  }
               } else if(cameraX > focusX - this.cameraLeadX) {
                  if(this.focusSprite.opponent.posX - cameraX < screenWidth - this.focusSprite.opponent.width / 2) {
                     cameraX -= this.cameraSpeedX;
                  }
               } else {
                  this.dirX = 0;
                  movedX = 1;
               }
            }

         }
      }

      // The camera accelerates while it is more than 20 pixels from its target, adding 4 to dirY
      // per call. It stops, and dirY resets, once cameraY sits in the band from focusY - bottomY -
      // step to focusY - bottomY.
      if(cameraY < this.focusY - (bottomY + this.cameraSpeedY + this.dirY)) {
         cameraY += this.cameraSpeedY + this.dirY;
         if(Math.abs(cameraY - (this.focusY - (bottomY + this.cameraSpeedY + this.dirY))) > 20) {
            this.dirY += 4;
         }
      } else if(cameraY > this.focusY - bottomY) {
         cameraY -= this.cameraSpeedY + this.dirY;
         if(Math.abs(cameraY - (this.focusY - bottomY)) > 20) {
            this.dirY += 4;
         }
      } else {
         this.dirY = 0;
         movedY = 1;
      }

      int limitX = mapWidth - viewWidth;
      int limitY = mapHeight - viewHeight;
      if(this.limitToMap) {
         // The map width is the tile count times 16 pixels. For example, 40 tiles give 640 - viewWidth.
         limitX = (this.mapTileCount << 4) - viewWidth;
      }

      // The clamps run after movement, so cameraX always ends in [0, limitX]. If limitX is
      // negative, the upper clamp runs second and leaves the camera at that negative limit.
      if(cameraX <= 0) {
         cameraX = 0;
         this.dirX = 0;
         movedX = 1;
      }

      if(cameraX >= limitX) {
         cameraX = limitX;
         this.dirX = 0;
         movedX = 1;
      }

      if(cameraY <= 0) {
         cameraY = 0;
         this.dirY = 0;
         movedY = 1;
      }

      if(cameraY >= limitY) {
         cameraY = limitY;
         this.dirY = 0;
         movedY = 1;
      }

      // This is a one-shot flag that makes both axes count as settled for this call, so a locked
      // camera releases at once.
      if(this.releaseCamera) {
         this.releaseCamera = false;
         movedY = 1;
         movedX = 1;
      }

      // The wait queue runs only when both axes have settled in the same call. It runs once per
      // lock because the lock is cleared here.
      if(movedX != 0 && movedY != 0 && this.cameraLocked) {
         this.processWaitQueue();
         this.cameraLocked = !this.cameraLocked;
         System.out.println("map_setFocusSprite--1-1");
      }

   }

   private void buildText(String text, String code) {
      int wrapWidth = this.fullWidth - 10;
      this.dialogLines = null;
      this.menuTick = 0;
      this.hasText = false;
      this.enemyTitle = null;
      this.menuTick = 0;
      this.hasText = true;
      this.enemyTitle = text;
      if(code.startsWith("s")) {
         byte idx = 0;

         // If the current stage is not in slotOrder, idx stays 0 and the first block of six lines
         // is used.
         for(byte slot = 0; slot < slotOrder.length; ++slot) {
            if(currentStageId == slotOrder[slot]) {
               idx = slot;
               break;
            }
         }

         // The digits after the leading "s" index within the stage's block of six lines. For
         // example, slot 2 and "s3" select line 15. Non-numeric text throws NumberFormatException.
         int number = Integer.parseInt(code.substring(1).toString());
         String extra = "";
         // the last line of the table also announces a newly unlocked character
         if(idx * 6 + number == this.storyLines.length - 1) {
            switch(characterId) {
            case 1:
            case 2:
               if(!this.clearedStage1) {
                  extra = "角色“百芝”已开启。";
               }
               break;
            case 3:
               if(!this.clearedStage2) {
                  extra = "角色“泰虎”已开启。";
               }
               break;
            case 4:
               if(!this.athenaUnlocked) {
                  extra = "角色“维多利亚”已开启。";
               }
               break;
            case 5:
               if(!this.clearedStage4) {
                  extra = "角色“查猜”已开启。";
               }
               break;
            case 6:
               if(!this.clearedStage5) {
                  extra = "角色“皮纳尔”已开启。";
               }
               break;
            case 7:
               if(!this.clearedStage6) {
                  extra = "角色“木本熊二”已开启。";
               }
               break;
            default:
               break;
            }

            // With aiLevel 0 the unlock notice is never appended.
            if(this.aiLevel == 0) {
               extra = "";
            }
         }

         // The code is used as the text itself when it does not start with "s".
         this.dialogLines = wrapText(this.storyLines[idx * 6 + number] + extra, menuFont, wrapWidth, '^');
      } else {
         this.dialogLines = wrapText(code, menuFont, wrapWidth, '^');
      }

   }

   private void drawTextPanel(Graphics graphics, int mode) {
      if(this.hasText) {
         if(this.dialogLines != null) {
            graphics.setFont(menuFont);
            this.enemyTitle.compareTo("info");
            int baseLine = 163;
            // State 28 skips the panel background and draws the text lower, at 223 instead of 163.
            if(gameState == 28) {
               baseLine = 223;
            } else {
               graphics.setClip(0, 0, screenWidth, screenHeight);
               int tileW = this.imageWidth(100);
               // Integer division can leave a strip uncovered at the right edge. The end pieces
               // drawn next, with image 98 at the left and image 99 right-anchored (TOP|RIGHT =
               // 24), cover both ends.
               for(byte col = 0; col < screenWidth / tileW; ++col) {
                  graphics.drawImage(this.getImage(100), 0 + col * tileW, 160, 0);
               }

               graphics.drawImage(this.getImage(98), 0, 160, 0);
               graphics.drawImage(this.getImage(99), screenWidth, 160, 24);
            }

            if(this.enemyTitle.compareTo("p") == 0) {
               graphics.drawImage(this.getImage(10), 0, 160 - this.imageHeight(10), 0);
            } else if(this.enemyTitle.compareTo("e") == 0) {
               this.drawMirrored(graphics, this.getImage(28), screenWidth, 160 - this.imageHeight(28), 24);
            }

            int lineTotal = this.dialogLines.size();

            // menuTick is the page number. With 2 lines per page, page 3 shows entries 6 and 7,
            // and rows past the list end are skipped.
            for(int row = 0; row < this.linesPerPage; ++row) {
               int index;
               if((index = this.menuTick * this.linesPerPage + row) < lineTotal) {
                  graphics.setColor(this.textColor);
                  if(this.enemyTitle.compareTo("info") == 0) {
                     // Anchor 17 is TOP|HCENTER, so "info" text is centred on the screen. Other
                     // text is left-aligned at x = 2.
                     graphics.drawString("" + this.dialogLines.get(index), screenWidth >> 1, baseLine + lineHeight * row, 17);
                  } else {
                     this.drawAlignedString(graphics, "" + this.dialogLines.get(index), 2, baseLine + lineHeight * row, 0);
                  }
               }
            }
         }
      }
   }

   /**
    * Kinds 0 to 8 are fighters, and kind 0 is the player. Higher kinds are props that get no
    * linking, skills or hit effects.
    */
   private static boolean isFighterId(int id) {
      return id >= 0 && id <= 8;
   }

   /**
    * This always creates kind 0 with priority 2 and 1 hit point. The kind and priority arguments
    * are not used.
    */
   private ObjectList addDefaultFighter(int kind, int x, int y, int priority, String name) {
      return this.addFighter(0, x, y, 2, 1, name);
   }

   private ObjectList addFighter(int kind, int x, int y, int priority, int hitPoints, String name) {
      Actor actor = new Actor();
      int[] hitEffectIds = {17, 18};
      int[] guardEffectIds = {54, 55};
      if(isFighterId(kind)) {
         this.preloadResources(hitEffectIds);
         this.preloadResources(guardEffectIds);
      }

      actor.kind = (byte)kind;
      // Hit points of zero or less are raised to 1.
      actor.hitPoints = hitPoints <= 0 ? 1 : hitPoints;
      switch(kind) {
      case 0:
         actor.name = "玩家";
         actor.maxHp = 2048;
         actor.hp = 2048;
         actor.team = 1;
         actor.width = 34;
         actor.height = 72;
         actor.skillIds = new int[]{11, 15, 16, 30, 18, 19, 20, 14, 12};
         actor.skillDamage = new int[]{60, 60, 100, 100, 200, 150, 400, 400, 200};
         // A name matching none of these branches leaves characterId and frameIds as they were.
         if(this.playerName.compareTo("kyo") == 0) {
            actor.frameIds = new int[]{64, 65, 52, 66};
            characterId = 1;
            int[] specialIds = {65, 106};
            this.preloadResources(specialIds);
            actor.setProjectile(specialIds, this.getSpriteData(specialIds));
         } else if(this.playerName.compareTo("terry") == 0) {
            actor.frameIds = new int[]{50, 51, 52, 53};
            characterId = 2;
            if(this.initializing) {
               actor.frameIds = new int[]{50, 51, 52, 111};
            }

            int[] specialIds = {51, 105};
            this.preloadResources(specialIds);
            actor.setProjectile(specialIds, this.getSpriteData(specialIds));
         } else if(this.playerName.compareTo("athean") == 0) {
            actor.frameIds = new int[]{70, 71, 52, 72};
            characterId = 3;
            int[] specialIds = {71, 108};
            this.preloadResources(specialIds);
            actor.setProjectile(specialIds, this.getSpriteData(specialIds));
         } else if(this.playerName.compareTo("kim") == 0) {
            actor.frameIds = new int[]{67, 68, 52, 69};
            characterId = 4;
            int[] specialIds = {68, 107};
            this.preloadResources(specialIds);
            actor.setProjectile(specialIds, this.getSpriteData(specialIds));
         } else if(this.playerName.compareTo("leona") == 0) {
            actor.frameIds = new int[]{73, 74, 52, 75};
            characterId = 5;
            int[] specialIds = {74, 109};
            this.preloadResources(specialIds);
            actor.setProjectile(specialIds, this.getSpriteData(specialIds));
         } else if(this.playerName.compareTo("ryo") == 0) {
            actor.frameIds = new int[]{60, 61, 52, 62};
            characterId = 6;
         } else if(this.playerName.compareTo("iori") == 0) {
            actor.frameIds = new int[]{57, 58, 52, 59};
            characterId = 7;
         } else if(this.playerName.compareTo("gis") == 0) {
            actor.frameIds = new int[]{76, 77, 52, 78};
            characterId = 8;
            int[] specialIds = {77, 110};
            this.preloadResources(specialIds);
            actor.setProjectile(specialIds, this.getSpriteData(specialIds));
         }

         // Character 6 gets its special effects here, after the name chain, rather than inside its
         // branch.
         if(characterId == 6) {
            int[] specialIds = {61, 63};
            this.preloadResources(specialIds);
            actor.setProjectile(specialIds, this.getSpriteData(specialIds));
         }

         actor.setHitSpark(hitEffectIds, this.getSpriteData(hitEffectIds));
         actor.setSuperFlash(guardEffectIds, this.getSpriteData(guardEffectIds));
         imageNames[4] = "u_h_" + characterNames[characterId] + ".png";
         break;
      case 1: {
         actor.maxHp = 2048;
         actor.hp = 2048;
         actor.frameIds = new int[]{64, 65, 52, 66};
         // In a same-character match the opponent gets a different first frame.
         if(this.playerName.compareTo(this.enemyName) == 0) {
            actor.frameIds[0] = 82;
         }

         actor.setHitSpark(hitEffectIds, this.getSpriteData(hitEffectIds));
         actor.width = 34;
         actor.height = 72;
         int[] specialIds = {65, 106};
         this.preloadResources(specialIds);
         actor.setProjectile(specialIds, this.getSpriteData(specialIds));
         break;
      }
      case 2: {
         actor.maxHp = 2048;
         actor.hp = 2048;
         actor.frameIds = new int[]{50, 51, 52, 53};
         if(this.playerName.compareTo(this.enemyName) == 0) {
            actor.frameIds[0] = 56;
         }

         actor.width = 34;
         actor.height = 72;
         int[] specialIds = {51, 105};
         this.preloadResources(specialIds);
         actor.setProjectile(specialIds, this.getSpriteData(specialIds));
         break;
      }
      case 3: {
         actor.maxHp = 2048;
         actor.hp = 2048;
         actor.frameIds = new int[]{70, 71, 52, 72};
         if(this.playerName.compareTo(this.enemyName) == 0) {
            actor.frameIds[0] = 84;
         }

         actor.setHitSpark(hitEffectIds, this.getSpriteData(hitEffectIds));
         int[] specialIds = {71, 108};
         this.preloadResources(specialIds);
         actor.setProjectile(specialIds, this.getSpriteData(specialIds));
         actor.width = 34;
         actor.height = 72;
         break;
      }
      case 4: {
         actor.maxHp = 2048;
         actor.hp = 2048;
         actor.frameIds = new int[]{67, 68, 52, 69};
         if(this.playerName.compareTo(this.enemyName) == 0) {
            actor.frameIds[0] = 83;
         }

         actor.setHitSpark(hitEffectIds, this.getSpriteData(hitEffectIds));
         actor.width = 34;
         actor.height = 72;
         int[] specialIds = {68, 107};
         this.preloadResources(specialIds);
         actor.setProjectile(specialIds, this.getSpriteData(specialIds));
         break;
      }
      case 5: {
         actor.maxHp = 2048;
         actor.hp = 2048;
         actor.frameIds = new int[]{73, 74, 52, 75};
         if(this.playerName.compareTo(this.enemyName) == 0) {
            actor.frameIds[0] = 85;
         }

         actor.setHitSpark(hitEffectIds, this.getSpriteData(hitEffectIds));
         actor.width = 34;
         actor.height = 72;
         int[] specialIds = {74, 109};
         this.preloadResources(specialIds);
         actor.setProjectile(specialIds, this.getSpriteData(specialIds));
         break;
      }
      case 6: {
         actor.maxHp = 2048;
         actor.hp = 2048;
         actor.frameIds = new int[]{60, 61, 52, 62};
         if(this.playerName.compareTo(this.enemyName) == 0) {
            actor.frameIds[0] = 81;
         }

         actor.setHitSpark(hitEffectIds, this.getSpriteData(hitEffectIds));
         actor.width = 34;
         actor.height = 72;
         int[] specialIds = {61, 63};
         this.preloadResources(specialIds);
         actor.setProjectile(specialIds, this.getSpriteData(specialIds));
         break;
      }
      case 7:
         actor.maxHp = 2048;
         actor.hp = 2048;
         actor.frameIds = new int[]{57, 58, 52, 59};
         if(this.playerName.compareTo(this.enemyName) == 0) {
            actor.frameIds[0] = 80;
         }

         actor.setHitSpark(hitEffectIds, this.getSpriteData(hitEffectIds));
         actor.width = 34;
         actor.height = 72;
         break;
      case 8: {
         actor.maxHp = 2048;
         actor.hp = 2048;
         actor.frameIds = new int[]{76, 77, 52, 78};
         if(this.playerName.compareTo(this.enemyName) == 0) {
            actor.frameIds[0] = 86;
         }

         actor.setHitSpark(hitEffectIds, this.getSpriteData(hitEffectIds));
         actor.width = 34;
         actor.height = 72;
         int[] specialIds = {77, 110};
         this.preloadResources(specialIds);
         actor.setProjectile(specialIds, this.getSpriteData(specialIds));
         break;
      }
      case 9:
         actor.frameIds = new int[]{89, 90};
         actor.hidden = true;
         break;
      case 10:
         actor.frameIds = new int[]{91, 92};
         actor.hidden = true;
         break;
      case 11:
         actor.frameIds = new int[]{127, 128, 129, 102};
         break;
      case 12:
         actor.frameIds = new int[]{29, 30};
         break;
      case 13:
         actor.frameIds = new int[]{29, 31};
         break;
      case 14:
         actor.frameIds = new int[]{115, 24};
         break;
      case 15:
         actor.frameIds = new int[]{23, 25};
         break;
      case 16:
         actor.frameIds = new int[]{79, 16};
         break;
      case 17:
         actor.frameIds = new int[]{130, 131, 132, 104};
         break;
      case 18:
         actor.frameIds = new int[]{133, 134, 38};
         break;
      case 19:
         actor.frameIds = new int[]{37, 39};
         break;
      case 20:
         actor.frameIds = new int[]{40, 41};
         break;
      case 21:
         actor.frameIds = new int[]{40, 42};
         break;
      case 22:
         actor.frameIds = new int[]{113, 122};
         actor.zOrder = 0;
         break;
      case 23:
         actor.frameIds = new int[]{9, 27};
         actor.zOrder = 0;
         break;
      default:
         actor.width = tileWidth;
         actor.height = tileHeight;
         break;
      }

      // an opponent fighter is linked with the player
      if(kind != 0 && isFighterId(actor.kind)) {
         actor.skillIds = new int[]{11, 15, 16, 30, 18, 19, 20, 14, 12};
         actor.skillDamage = new int[]{60, 60, 60, 60, 200, 150, 400, 400, 200};
         System.out.println("notgis");
         // Kind 8 uses its own, higher skill costs.
         if(kind == 8) {
            actor.skillDamage = new int[]{100, 100, 150, 150, 250, 200, 600, 400, 400};
            System.out.println("fffgis");
         }

         currentStageId = (byte)kind;
         actor.opponent = this.player;
         this.player.opponent = actor;
         System.out.println("设定连接关系");
         actor.setHitSpark(hitEffectIds, this.getSpriteData(hitEffectIds));
         actor.setSuperFlash(guardEffectIds, this.getSpriteData(guardEffectIds));
      }

      this.preloadResources(actor.frameIds);
      actor.anim = this.getSpriteData(actor.frameIds);
      switch(kind) {
      // Kinds 9 and 10 always start at tile column 10, whatever x was passed.
      case 9:
      case 10:
         x = 10;
         break;
      default:
         break;
      }

      // listId comes from a running counter that only deleteFighter's bulk modes reset (to 1 or
      // 0). After a single delete, listId no longer matches the list index.
      actor.listId = this.nextListId;
      this.placeFighter(actor, x, y);
      System.out.println("cellx + " + x);
      actor.setDirection(priority);
      actor.name = name;
      if(isFighterId(actor.kind) && actor.kind != 0) {
         ++this.activeFighterCount;
      }

      this.spriteList.add(actor);
      (new StringBuffer()).append("add ").append(kind).append(" listID= ").append(actor.listId).toString();
      (new StringBuffer()).append("name = ").append(name).toString();
      ++this.nextListId;
      // This always returns null. Callers find the new sprite through spriteList.
      return null;
   }

   private void placeFighter(Actor actor, int x, int y) {
      // The value 999 on either axis keeps the sprite's current coordinate. baseY is always reset
      // to the resulting posY.
      if(x != 999) {
         actor.posX = this.tileToPoint(x, y)[0];
      }

      if(y != 999) {
         actor.drawY = this.tileToPoint(x, y)[1];
      }

      actor.posY = actor.drawY;
   }

   private void showHitSpark(Actor actor, boolean mirrored, int frame) {
      actor.hitSpark.hidden = false;
      // The child is placed so that its y is the parent's top edge (drawY - height). The mirrored
      // argument is not used.
      actor.hitSpark.drawY = actor.drawY - actor.height;
      this.setSpriteFrame(actor.hitSpark, frame, actor.getDirection(), true);
   }

   private void showSuperFlash(Actor actor, int frame) {
      actor.superFlash.hidden = false;
      // zOrder is saved before it is cleared, so it can be restored from savedZ. The frame
      // argument is not used, and the child always shows frame 0 at 0,0.
      actor.savedZ = actor.zOrder;
      actor.zOrder = 0;
      actor.superFlash.drawY = 0;
      actor.superFlash.posX = 0;
      this.setSpriteFrame(actor.superFlash, 0, actor.getDirection(), true);
   }

   private Actor getFighter(int index) {
      return (Actor)this.spriteList.get(index);
   }

   private int findFighterIndex(String name) {
      // "-1" and "-2" map to the bulk selectors used by the delete and AI methods. An unknown name
      // also returns -1, which those methods read as every sprite except index 0.
      if(name.equals("-1")) {
         return -1;
      } else if(name.equals("-2")) {
         return -2;
      } else if(name.equals("玩家")) {
         return 0;
      } else {
         for(int i = 0; i < this.spriteList.size(); ++i) {
            if(name.equals(this.getFighter(i).name)) {
               return i;
            }
         }

         return -1;
      }
   }

   private void deleteFighter(int index) {
      (new StringBuffer()).append("del=").append(index).toString();
      if(index == -1) {
         // This removes every sprite but index 0, iterating from the end so the remaining indices
         // stay valid. The bulk modes leave activeFighterCount unchanged.
         for(int i = this.spriteList.size() - 1; i > 0; --i) {
            this.spriteList.remove(i);
         }

         this.nextListId = 1;
      } else if(index == -2) {
         this.spriteList.clear();
         this.nextListId = 0;
      } else {
         if(isFighterId(this.getFighter(index).kind)) {
            --this.activeFighterCount;
         }

         (new StringBuffer()).append("delindex=").append(index).append(" max=").append(this.spriteList.size()).append(" cur").append(this.nextListId).toString();
         this.spriteList.remove(index);
      }

   }

   private void disableFighterAi(int index) {
      System.out.println("----exe1--");
      Actor actor;
      // Mode -1 covers every sprite except index 0. Mode -2 covers only fighter kinds, including
      // the player.
      if(index == -1) {
         for(int i = 1; i < this.spriteList.size(); ++i) {
            this.getFighter(i).aiDisabled = true;
         }
      } else if(index == -2) {
         for(int i = 0; i < this.spriteList.size(); ++i) {
            if(isFighterId(this.getFighter(i).kind)) {
               this.getFighter(i).aiDisabled = true;
               System.out.println("-------isDisableAi--------=" + this.getFighter(i).kind);
               System.out.println("---name----isDisableAi--------=" + this.getFighter(i).name);
            }
         }
      } else {
         (actor = this.getFighter(index)).aiDisabled = true;
         actor.aiTimer = 0;
         this.changeAction(actor, (Actor)null, (short)32512);
         System.out.println("Disable  ai ");
      }

      System.out.println("----exe2--");
   }

   private void enableFighterAi(int index) {
      if(index == -1) {
         for(int i = 1; i < this.spriteList.size(); ++i) {
            this.getFighter(i).aiDisabled = false;
         }

      } else if(index == -2) {
         // Unlike disableFighterAi, mode -2 here re-enables every sprite, not just fighters.
         for(int i = 0; i < this.spriteList.size(); ++i) {
            this.getFighter(i).aiDisabled = false;
         }

      } else {
         this.getFighter(index).aiDisabled = false;
      }
   }

    private void setSpriteVisible(String arg, boolean flag) {
        int i;
        // An unknown name applies the flag to every sprite from index 1 up, which leaves index 0
        // unchanged.
        if ((i = this.findFighterIndex(arg)) == -1) {
            for (int i2 = 1; i2 < this.spriteList.size(); ++i2) {
                this.getFighter(i2).hidden = flag;
            }
            return;
        }
        new StringBuffer().append("setSprVisible name = ").append(arg).append(" = ").append(flag ? "true" : "false").toString();
        new StringBuffer().append("index = ").append(i).toString();
        this.getFighter(i).hidden = flag;
        new StringBuffer().append("sprite_getOnIndex(2).isHide = ").append(this.getFighter(2).hidden).toString();
    }

    /**
     * A hit needs a z gap within the target's zRange and an overlap of at least 2 pixels on both
     * axes, because each edge test is moved in by one pixel. For example, an attack right edge of
     * 10 hits a body left edge of 8 but not one of 9. A box whose corners coincide never hits.
     */
    private static boolean collides(Actor attacker, Actor target) {

    	if(Math.abs(attacker.posY -target.posY)>target.zRange) return false;
        int attackLeft = attacker.attackBox(0) + attacker.posX;
        int attackTop = attacker.attackBox(1) + attacker.drawY;
        int attackRight = attacker.attackBox(2) + attacker.posX;
        int attackBottom = attacker.attackBox(3) + attacker.drawY;
        int bodyLeft = target.bodyBox(0) + target.posX;
        int bodyTop = target.bodyBox(1) + target.drawY;
        int bodyRight = target.bodyBox(2) + target.posX;
        int bodyBottom = target.bodyBox(3) + target.drawY;
        if ((bodyLeft + 1 > attackRight - 1 ? 0 : attackLeft + 1 > bodyRight - 1 ? 0 : bodyTop + 1 > attackBottom - 1 ? 0 : attackTop + 1 > bodyBottom - 1 ? 0 : attackLeft == attackRight && attackTop == attackBottom ? 0 : bodyLeft == bodyRight && bodyTop == bodyBottom ? 0 : 1) != 0) {
            return true;
        }
        return false;
    }

    private static int sequenceFrame(Anim anim, int sequence, int step) {
        // Frame entries come in pairs, so the column index is doubled. The mask reads the byte as
        // 0..255.
        return anim.segments[sequence][step << 1] & 255;
    }

    private void setSpriteFrame(Actor sprite, int sequence, int direction, boolean restart) {
        int newFrame = -1;
        Anim anim = this.getSpriteData(sprite.frameIds);
        // The animation restarts when a loop is requested or the frame id changes. Otherwise the
        // current animation keeps its position.
        if (restart | sequence != sprite.state[1]) {
            sprite.state[1] = sequence;
            sprite.state[2] = 0;
            sprite.state[3] = 0;
            sprite.state[0] = GameCanvas.sequenceFrame(anim, sprite.state[1], sprite.state[2]);
            sprite.animationEnded = false;
            sprite.lastAction = -1;
            // forcedAction is set only for this one advance call and then cleared, so the first
            // step runs on the new frame id whatever the actor would choose.
            sprite.forcedAction = sprite.state[1];
            sprite.advance(direction);
            sprite.forcedAction = -1;
        }
        boolean isFinished = sprite.animationEnded;
    }

    /**
     * Returns null on any failure, including a name missing from the pack, so callers must allow a
     * null image.
     */
    private static Image loadImage(String fileName) {
        try {
            byte[] data = readPackedResource(fileName);
			return Image.createImage(data, 0, data.length);
        }
        catch (Exception e) {
        	System.out.println(new StringBuffer().append("load resourceName").append( fileName).append("--Error").toString());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the resource cannot be read.
     */
    private static ByteArrayInputStream openResource(String file) {
        try {
            return new ByteArrayInputStream(GameCanvas.readPackedResource(file));
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Looks the name up in the pack index, then reads "/pack/<n>" and shifts every byte back by 8. */
    private static byte[] readPackedResource(String file) throws IOException {
        DataInputStream mapStream = new DataInputStream(file.getClass().getResourceAsStream(resourcePath));
        short headerSize = mapStream.readShort();
        short fileCount = mapStream.readShort();
        String[] names = new String[fileCount];
        long[] offsets = new long[fileCount];
        int[] lengths = new int[fileCount];
        for (int i3 = 0; i3 < fileCount; ++i3) {
            names[i3] = mapStream.readUTF();
            offsets[i3] = mapStream.readLong() + (long)headerSize;
            lengths[i3] = mapStream.readInt();
        }
        mapStream.close();
        for (int i3 = 0; i3 < names.length; ++i3) {
            if (!file.equals(names[i3])) continue;
            DataInputStream in = new DataInputStream(file.getClass().getResourceAsStream(new StringBuffer().append("/pack/").append(i3).toString()));
            byte[] buffer = new byte[lengths[i3]];
            in.readFully(buffer);
            in.close();
            for (int i4 = 0; i4 < buffer.length; ++i4) {
                buffer[i4] = (byte)(buffer[i4] - 8);
            }
            return buffer;
        }
        return null;
    }

    /**
     * A duration of -1 means the shake never ends, since applyShake only counts down other values.
     * Anything below -1 is ignored and leaves the current shake as it is.
     */
    private void setShake(int direction, int duration, boolean withSound) {
        if (duration < -1) {
            return;
        }
        this.shakeDirection = (byte)direction;
        this.shakeTicks = (byte)duration;
        this.shakeStep = 0;
    }

    private void resetShake() {
        this.shakeTicks = 0;
        this.shakeStep = 0;
        this.shakeDirection = -1;
    }

    /**
     * The translation is applied to the Graphics and left in place, so it moves everything drawn
     * after this call in the same frame.
     */
    private void applyShake(Graphics g) {
        if (this.shakeTicks == 0) {
            return;
        }
        int offsetX = 0;
        int offsetY = 0;
        // Direction 1 shakes on x and 2 on y. Direction 3 moves both axes with its own table.
        // Directions 4 and 5 move nothing and only change the table length, which sets how long
        // one tick lasts.
        byte[] amplitudes = new byte[]{-4, 4, -2, 2, -1, 1};
        switch (this.shakeDirection) {
            case 1: {
                offsetX = amplitudes[this.shakeStep];
                break;
            }
            case 2: {
                offsetY = amplitudes[this.shakeStep];
                break;
            }
            case 3: {
                amplitudes = new byte[]{1, -1, -1, 0, 0, 0};
                offsetX = amplitudes[this.shakeStep];
                offsetY = amplitudes[this.shakeStep];
                break;
            }
            case 4: {
                amplitudes = new byte[]{1, -1};
                break;
            }
            case 5: {
                amplitudes = new byte[]{1, 0};
                break;
            }
            }
        g.translate(offsetX, offsetY);
        // The step wraps after the last table index. With 6 entries, steps 0 to 5 are drawn and
        // one tick is used every 6 frames. With 2 entries, one tick is used every 2 frames.
        if (this.shakeStep++ > amplitudes.length - 2) {
            this.shakeStep = 0;
            if (this.shakeTicks != -1 && --this.shakeTicks == 0) {
                this.shakeTicks = 0;
            }
            g.translate(0, 0);
        }
    }

    /**
     * Modes 1 and 3 open the bars by 6 pixels a frame, and modes 2 and 4 close them by 6. Modes 1
     * and 2 use a quarter of the screen height as the limit, and 3 and 4 use half.
     */
    private void setBlackBars(int value) {
        this.barMode = (byte)value;
        this.inputLocked = true;
        if (this.barMode == 1 || this.barMode == 3) {
            this.barSpeed = 6;
            // When the bars are already open and scriptState is 4, the open request ends at once.
            // The wait queue is still processed so that nothing stays blocked on inputLocked.
            if (this.blackBarSize > 0 && GameCanvas.scriptState == 4) {
                this.barMode = 0;
                this.barSpeed = 0;
                this.processWaitQueue();
                this.inputLocked = false;
                return;
            }
        } else if (this.barMode == 2 || this.barMode == 4) {
            this.barSpeed = -6;
        }
    }

    private void drawBlackBars(Graphics g) {
        if (this.barMode > 0) {
            this.blackBarSize += this.barSpeed;
            if (this.barSpeed > 0) {
                int maxBar = this.barMode <= 2 ? screenHeight >> 2 : screenHeight >> 1;
                if (this.blackBarSize > maxBar) {
                    this.barMode = 0;
                    this.barSpeed = 0;
                    this.processWaitQueue();
                    this.inputLocked = false;
                }
            } else if (this.blackBarSize <= 0) {
                this.barMode = 0;
                this.barSpeed = 0;
                this.processWaitQueue();
                this.inputLocked = false;
            }
        }
        if (this.blackBarSize > 0) {
            // The clip is widened to the full screen so that both bars are drawn whatever clip an
            // earlier draw left.
            g.setClip(0, 0, screenWidth, screenHeight);
            int savedColor = g.getColor();
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, this.blackBarSize);
            g.fillRect(0, screenHeight - this.blackBarSize, screenWidth, this.blackBarSize);
            g.setColor(savedColor);
        }
    }

    private void loadStage(String name) {
        // Caches, layers, fighters, camera, shake and bars are all cleared before the data file is
        // read, so nothing from the previous stage stays in use.
        GameCanvas.clearCache();
        this.removeTriggerById(-1);

        this.activeFighterCount = 0;

        // In idle mode the player fighter is deleted as well, which forces a fresh default player
        // further down.
        if (this.isIdle) {
            this.deleteFighter(-2);
            this.player = null;
            this.isIdle = false;
        }
        else {
            this.deleteFighter(-1);
        }

        this.limitToMap = false;
        this.tileMap = null;
        this.focusSprite = null;
        GameCanvas.focusX = 0;
        this.focusY = 0;
        this.cameraSpeedX = 0;
        this.cameraSpeedY = 0;
        this.dirX = 0;
        this.dirY = 0;

        GameCanvas.cameraX = 0;
        GameCanvas.cameraY = 0;

        this.cameraLocked = false;
        this.errorMessage = null;

        this.resetSelection();
        this.resetCounters();
        this.resetShake();

        this.blackBarSize = 0;
        this.barMode = 0;
        this.barSpeed = 0;
        this.inputLocked = false;

        System.gc();

        String dataFile = this.enemyName;

        this.bonus = 0;
        this.leftCharges = 0;
        GameCanvas.roundCounter = 0;
        this.bonusTimer = 0;

        // A new stage either makes a default player or keeps the current one and reloads its
        // resources. Some characterId values also attach an extra pair of resource ids to the
        // player.
        if (this.player == null) {
            this.addDefaultFighter(0, 1, 10, 2, "\u73a9\u5bb6");
            this.player = this.getFighter(0);
        }
        else {
            this.preloadResources(this.player.frameIds);
            if (GameCanvas.characterId == 6) {
                int[] additionalFrames = new int[]{61, 63};
                this.preloadResources(additionalFrames);
                this.player.setProjectile(additionalFrames, this.getSpriteData(additionalFrames));
            }
            else if (GameCanvas.characterId == 2) {
                int[] additionalFrames = new int[]{51, 105};
                this.preloadResources(additionalFrames);
                this.player.setProjectile(additionalFrames, this.getSpriteData(additionalFrames));
            }
            else if (GameCanvas.characterId == 1) {
                int[] additionalFrames = new int[]{65, 106};
                this.preloadResources(additionalFrames);
                this.player.setProjectile(additionalFrames, this.getSpriteData(additionalFrames));
            }
            else if (GameCanvas.characterId == 4) {
                int[] additionalFrames = new int[]{68, 107};
                this.preloadResources(additionalFrames);
                this.player.setProjectile(additionalFrames, this.getSpriteData(additionalFrames));
            }
            else if (GameCanvas.characterId == 3) {
                int[] additionalFrames = new int[]{71, 108};
                this.preloadResources(additionalFrames);
                this.player.setProjectile(additionalFrames, this.getSpriteData(additionalFrames));
            }
            else if (GameCanvas.characterId == 5) {
                int[] additionalFrames = new int[]{74, 109};
                this.preloadResources(additionalFrames);
                this.player.setProjectile(additionalFrames, this.getSpriteData(additionalFrames));
            }
            else if (GameCanvas.characterId == 8) {
                int[] additionalFrames = new int[]{77, 110};
                this.preloadResources(additionalFrames);
                this.player.setProjectile(additionalFrames, this.getSpriteData(additionalFrames));
            }
        }
        System.out.println(new StringBuffer().append("player==null=").append(this.player==null).toString());
        String dataFileName = new StringBuffer().append("dataFile = ").append(dataFile).toString();
        System.out.println(dataFileName);
        // Super stocks and energy are reset only when paused is set or aiLevel is 0. Otherwise
        // they carry over from the previous stage.
        if (this.paused || this.aiLevel == 0) {
            this.player.superStocks = 3;
            this.player.energy = 127;
        }

        try {
            // The file holds a layer count, rows, columns, then the cell width and height. After
            // that come count-1 tile layers of shorts and then a collision map. World size is
            // columns times cell width by rows times cell height, for example 40 columns of 16
            // gives 640.
            DataInputStream in = this.openStream(new StringBuffer().append(dataFile).append(".dat").toString());
            this.layerCount = in.readUnsignedByte();

            String layerInfo = new StringBuffer().append("layer = ").append(dataFile).append("=").append(this.layerCount).toString();
            System.out.println(layerInfo);

            int rows = in.readUnsignedShort();
            int cols = in.readUnsignedShort();
            String mapDimensions = new StringBuffer().append("rowVal= ").append(dataFile).append("=").append(rows).append(" colVal =").append(cols).toString();
            System.out.println(mapDimensions);
            GameCanvas.tileWidth = in.readUnsignedByte();
            GameCanvas.tileHeight = in.readUnsignedByte();

            GameCanvas.mapWidth = cols * GameCanvas.tileWidth;
            GameCanvas.mapHeight = rows * GameCanvas.tileHeight;

            this.mapLayers = new ObjectList(this.layerCount);
            // Only count-1 layers are allocated, so a count of 1 leaves the list empty and the
            // read into layer 0 fails.
            for (int layerIdx = 0; layerIdx < this.layerCount - 1; layerIdx++) {// tiles
                this.mapLayers.add(new short[rows][cols]);
            }
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    ((short[][]) this.mapLayers.get(0))[r][c] = in.readShort();
                }
            }

            if (this.layerCount > 2) {
                for (int layerIdx = 1; layerIdx < this.layerCount - 1; layerIdx++) {
                    // Later layers repeat a size header, which is skipped. Every layer reuses the
                    // first layer's rows and columns.
                    in.readUnsignedShort();
                    in.readUnsignedShort();
                    in.readUnsignedByte();
                    in.readUnsignedByte();
                    for (int r = 0; r < rows; r++) {
                        for (int c = 0; c < cols; c++) {
                            ((short[][]) this.mapLayers.get(layerIdx))[r][c] = in.readShort();
                        }
                    }
                }
            }
            int collisionRows;
            if ((collisionRows = in.readShort()) != -1) {
                int collisionCols = in.readUnsignedShort();
                this.collisionTileW = in.readUnsignedByte();
                this.collisionTileH = in.readUnsignedByte();
                this.tileMap = new short[collisionRows][collisionCols];
                for (int r = 0; r < collisionRows; r++) {
                    for (int c = 0; c < collisionCols; c++) {
                        // Collision cells are stored as signed bytes and widened to short, so
                        // negative values are kept.
                        this.tileMap[r][c] = in.readByte();
                    }
                }
            }

        }
        catch (Exception exception3) {
        }

        // "key" takes neither branch, so it loads no images and leaves charIndex unchanged.
        if (name.compareTo("tea") != 0 && name.compareTo("key") != 0) {
            this.backgroundImages = null;
            // Each known enemy name loads one "_add" image and sets charIndex from 0 to 7. Any
            // other name leaves backgroundImages null.
            if (this.enemyName.compareTo("kyo") == 0) {
                this.backgroundImages = new Image[1];
                for (int r = 0; r < this.backgroundImages.length; r++) {
                    this.backgroundImages[r] = GameCanvas.loadImage(new StringBuffer().append(this.enemyName).append("_add").append(r).append(".png").toString());
                }
                this.charIndex = 0;
            }
            else if (this.enemyName.compareTo("terry") == 0) {
                this.backgroundImages = new Image[1];
                for (int r = 0; r < this.backgroundImages.length; r++) {
                    this.backgroundImages[r] = GameCanvas.loadImage(new StringBuffer().append(this.enemyName).append("_add").append(r).append(".png").toString());
                }
                this.charIndex = 1;
            }
            else if (this.enemyName.compareTo("athean") == 0) {
                this.backgroundImages = new Image[1];
                for (int r = 0; r < this.backgroundImages.length; r++) {
                    this.backgroundImages[r] = GameCanvas.loadImage(new StringBuffer().append(this.enemyName).append("_add").append(r).append(".png").toString());
                }
                this.charIndex = 2;
            }
            else if (this.enemyName.compareTo("kim") == 0) {
                this.backgroundImages = new Image[1];
                for (int r = 0; r < this.backgroundImages.length; r++) {
                    this.backgroundImages[r] = GameCanvas.loadImage(new StringBuffer().append(this.enemyName).append("_add").append(r).append(".png").toString());
                }
                this.charIndex = 3;
            }
            else if (this.enemyName.compareTo("leona") == 0) {
                this.backgroundImages = new Image[1];
                for (int r = 0; r < this.backgroundImages.length; r++) {
                    this.backgroundImages[r] = GameCanvas.loadImage(new StringBuffer().append(this.enemyName).append("_add").append(r).append(".png").toString());
                }
                this.charIndex = 4;
            }
            else if (this.enemyName.compareTo("ryo") == 0) {
                this.backgroundImages = new Image[1];
                for (int r = 0; r < this.backgroundImages.length; r++) {
                    this.backgroundImages[r] = GameCanvas.loadImage(new StringBuffer().append(this.enemyName).append("_add").append(r).append(".png").toString());
                }
                this.charIndex = 5;
            }
            else if (this.enemyName.compareTo("iori") == 0) {
                this.backgroundImages = new Image[1];
                for (int r = 0; r < this.backgroundImages.length; r++) {
                    this.backgroundImages[r] = GameCanvas.loadImage(new StringBuffer().append(this.enemyName).append("_add").append(r).append(".png").toString());
                }
                this.charIndex = 6;
            }
            else if (this.enemyName.compareTo("gis") == 0) {
                this.backgroundImages = new Image[1];
                for (int r = 0; r < this.backgroundImages.length; r++) {
                    this.backgroundImages[r] = GameCanvas.loadImage(new StringBuffer().append(this.enemyName).append("_add").append(r).append(".png").toString());
                }
                this.charIndex = 7;
            }

            this.errorTimer = 0;
            this.preloadResources(new int[]{6, 3, 8, 11, 12, 13, 14, 15, 87, 93, 94, 95});
            if (this.hardMode) {
                this.preloadIndex(125);
                this.preloadIndex(126);
            }
            GameCanvas.imageCache[19] = GameCanvas.loadImage(new StringBuffer().append("u_n_").append(this.playerName).append(".png").toString());
            GameCanvas.imageCache[20] = GameCanvas.loadImage(new StringBuffer().append("u_n_").append(this.enemyName).append(".png").toString());
            GameCanvas.imageNames[5] = new StringBuffer().append("u_h_").append(this.enemyName).append(".png").toString();
            GameCanvas.imageNames[4] = new StringBuffer().append("u_h_").append(this.playerName).append(".png").toString();
            // Difficulty 0 or 4 needs three more cached images and two more image names.
            if (GameCanvas.gameMode == 0 || GameCanvas.gameMode == 4) {
                this.preloadIndex(98);
                this.preloadIndex(99);
                this.preloadIndex(100);
                GameCanvas.imageNames[10] = new StringBuffer().append("fd_").append(this.playerName).append(".png").toString();
                GameCanvas.imageNames[28] = new StringBuffer().append("fd_").append(this.enemyName).append(".png").toString();
            }
            this.setViewport(0, 0, 0, 0, true);
        }
        else if (name.compareTo("tea") == 0) {
            GameCanvas.imageCache[19] = GameCanvas.loadImage(new StringBuffer().append("u_n_").append(this.playerName).append(".png").toString());
            GameCanvas.imageCache[20] = GameCanvas.loadImage(new StringBuffer().append("u_n_").append(this.enemyName).append(".png").toString());
            GameCanvas.imageNames[5] = new StringBuffer().append("u_h_").append(this.enemyName).append(".png").toString();
            GameCanvas.imageNames[4] = new StringBuffer().append("u_h_").append(this.playerName).append(".png").toString();
            this.charIndex = -1;
        }

        this.setVar("px", String.valueOf(player.posX));
        this.setVar("pz", String.valueOf(player.posY));
        this.setVar("mx", String.valueOf(GameCanvas.cameraX));
        this.setVar("mz", String.valueOf(GameCanvas.cameraY));
    }

    private static boolean hasRecordStore(String name) {
        String[] stores;
        if ((stores = RecordStore.listRecordStores()) != null) {
            // The byte counter can only reach 127 stores.
            for (byte r = 0; r < stores.length; r = (byte)(r + 1)) {
                if (!stores[r].equals(name)) continue;
                return true;
            }
        }
        return false;
    }

    private void saveData() {
        String storeName = "fighter98";
        try {
            // The store is deleted first, so after a successful delete the reopened store is empty
            // and addRecord gives a new id in saveRecordId. If the delete fails, the record id kept
            // from loadData is overwritten instead.
            RecordStore.deleteRecordStore(storeName);
        }
        catch (RecordStoreException e) {
            System.out.println("delete RMS rms1 failure");
        }
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteOut);
            // This field order is the record layout, and it must match the read order in loadData.
            out.writeBoolean(this.paused);
            out.writeByte(this.phase2);
            out.writeBoolean(this.clearedStage1);
            out.writeBoolean(this.clearedStage2);
            out.writeBoolean(this.athenaUnlocked);
            out.writeBoolean(this.clearedStage4);
            out.writeBoolean(this.clearedStage5);
            out.writeBoolean(this.clearedStage6);
            for (byte r = 0; r < this.animFrames.length; r = (byte)(r + 1)) {
                out.writeByte(this.animFrames[r]);
            }
            this.saveStore = RecordStore.openRecordStore(storeName, true);
            byte[] data = byteOut.toByteArray();
            if (this.saveStore.getNumRecords() == 0) {
                this.saveRecordId = this.saveStore.addRecord(data, 0, data.length);
            }
            else {
                this.saveStore.setRecord(this.saveRecordId, data, 0, data.length);
            }
            this.saveStore.closeRecordStore();
            out.close();
            byteOut.close();
        }
        catch (Exception e) {
            // Closing is attempted again here because the failure may come after the store was
            // opened. Errors while closing are ignored.
            try {
                this.saveStore.closeRecordStore();
            }
            catch (Exception t) {
            }
            System.out.println("DataSave() exception");
        }
    }

    private void loadData() {
        String storeName = "fighter98";
        byte[] defaultData = new byte[4];
        for (int r = 0; r < 4; ++r) {
            defaultData[r] = 0;
        }
        try {
            this.saveStore = RecordStore.openRecordStore(storeName, true);
            // The newest record is taken to have the id just below getNextRecordID.
            this.saveRecordId = this.saveStore.getNextRecordID();
            if (this.saveRecordId > 0) {
                -- this.saveRecordId;
            }
            // An empty store gets a 4-byte record of zeros, and no fields are read on this pass.
            if (this.saveStore.getNumRecords() == 0) {
                this.saveRecordId = this.saveStore.addRecord(defaultData, 0, defaultData.length);
            }
            else {
                byte[] recordBytes = this.saveStore.getRecord(this.saveRecordId);
                ByteArrayInputStream byteIn = new ByteArrayInputStream(recordBytes);
                DataInputStream in = new DataInputStream(byteIn);
                this.paused = in.readBoolean();
                this.phase2 = in.readByte();
                this.clearedStage1 = in.readBoolean();
                this.clearedStage2 = in.readBoolean();
                this.athenaUnlocked = in.readBoolean();
                this.clearedStage4 = in.readBoolean();
                this.clearedStage5 = in.readBoolean();
                this.clearedStage6 = in.readBoolean();
                // animFrames must already have the length used when the record was saved, or the
                // read runs short or past the end.
                for (byte r = 0; r < this.animFrames.length; r = (byte)(r + 1)) {
                    this.animFrames[r] = in.readByte();
                }
                in.close();
                byteIn.close();
            }
            this.saveStore.closeRecordStore();
        }
        catch (Exception e) {
            try {
                this.saveStore.closeRecordStore();
            }
            catch (Exception t) {
            }
            System.out.println("DataLoad() exception");
        }
    }

    /**
     * Every call writes the save record, including calls with a flag that sets nothing.
     */
    private void setUnlockFlag(int flag) {
        switch (flag) {
            case 2: {
                this.clearedStage1 = true;
                break;
            }
            case 3: {
                this.clearedStage2 = true;
                break;
            }
            case 4: {
                this.athenaUnlocked = true;
                break;
            }
            case 5: {
                this.clearedStage4 = true;
                break;
            }
            case 6: {
                this.clearedStage5 = true;
                break;
            }
            case 7: {
                this.clearedStage6 = true;
                break;
            }
            case -1: {
                this.phase2 = 1;
                break;
            }
        }
        this.saveData();
    }
  private int waitTicks;

  private void resetStage() {
    this.player.hp = this.player.maxHp;
    this.player.opponent.hp = this.player.opponent.maxHp;
    // The chained assignments zero the player and partner together. The branch below then
    // overrides only the player.
    this.player.opponent.comboCount = (this.player.comboCount = 0);
    this.player.opponent.energy = (this.player.energy = 0);
    this.player.opponent.superStocks = (this.player.superStocks = 0);
    this.player.superTimer = 0;
    // Super stocks and energy stay at 0 only when aiLevel is nonzero and the game is not paused.
    // Otherwise the player starts with 3 stocks and 127 energy. The partner always starts at 0.
    if ((this.aiLevel != 0) && (!paused)) {
      this.player.superStocks = 0;
      this.player.energy = 0;
    } else {
      this.player.superStocks = 3;
      this.player.energy = 127;
    }
    placeFighter(this.player, 7, 18);
    placeFighter(this.player.opponent, 17, 18);
    this.player.setDirection(2);
    this.player.opponent.setDirection(1);
    cameraX = 80;

    changeAction(this.player, null, (short) 0);
    changeAction(this.player.opponent, null, (short) 0);

    this.enemiesDefeated = false;
    this.koFlash = false;
    this.fightStarted = false;
    this.fightFrame = 0;
    if (!this.hardMode) this.roundTime = 99;
    else {
      this.roundTime = 200;
    }
    // Counts every reset. Script command 52 and each new opponent in command 57 both reset the
    // stage.
    this.resetCount = ((byte) (this.resetCount + 1));
  }

  /**
   * Reads characterId. Ids 1 and 2 share level 2, ids 3 to 7 map to themselves, and any other id
   * gives -1.
   */
  private static byte mapStageToLevel() {
    switch (characterId) {
    case 1:
    case 2:
      return 2;
    case 3:
      return 3;
    case 4:
      return 4;
    case 5:
      return 5;
    case 6:
      return 6;
    case 7:
      return 7;
    }
    return -1;
  }

  private void selectEnemy(String playerName, String enemyName) {
    this.playerName = playerName;
    this.enemyName = enemyName;

    int id = 0;
    // Index 0 is never compared, and no match leaves id at 0. enemyName must not be null.
    for (int i = 1; i < characterNames.length; i++) {
      if (this.enemyName.compareTo(characterNames[i]) == 0) {
        id = i;
        break;
      }
    }
    currentStageId = (byte) id;
    setVar("enemyID", String.valueOf(currentStageId));
  }

  /**
   * Returns the position of the first matching entry, or -1 if there is none.
   */
  private byte findEnemyTypeIndex(byte i) {
    for (int j = 0; j < this.animFrames.length; j++)
      if (this.animFrames[j] == i)
        return (byte) j;
    return -1;
  }

  private void triggerSkill(Actor actor, byte type) {
    switch (type) {
    case 0:
      // Super mode cannot be restarted while its 128-tick timer is still running. For every type,
      // a stock is spent only when the game is not paused and aiLevel is nonzero.
      if ((actor.superTimer > 0) || (actor.superStocks <= 0))
        return;
      actor.superTimer = 128;
      if ((!this.paused) && (this.aiLevel != 0))
        actor.superStocks -= 1;
      changeAction(actor, null, (short) 9);
      setShake(1, 1, true);
      break;
    case 1:
      if (actor.superStocks <= 0)
        return;
      if ((!this.paused) && (this.aiLevel != 0))
        actor.superStocks -= 1;
      changeAction(actor, null, (short) 513);
      showSuperFlash(actor, 0);
      this.actionFlags[0] = true;
      break;
    case 2:
      if (actor.superStocks <= 0)
        return;
      if ((!this.paused) && (this.aiLevel != 0))
        actor.superStocks -= 1;
      this.actionFlags[1] = true;
      changeAction(actor, null, (short) 516);
      showSuperFlash(actor, 0);
      break;
    case 3:
      if (actor.superStocks <= 0)
        return;
      if ((!this.paused) && (this.aiLevel != 0))
        actor.superStocks -= 1;
      this.actionFlags[2] = true;
      changeAction(actor, null, (short) 520);
      showSuperFlash(actor, 0);
    }
  }

  private void drawBackground(Graphics g) {
    // Every case draws the same image scrolled by the camera. A charIndex outside 0 to 7 draws
    // nothing.
    switch (this.charIndex) {
    case 0:
      g.drawImage(this.backgroundImages[0], 0 - cameraX, 0 - cameraY, 0);
      break;
    case 1:
      g.drawImage(this.backgroundImages[0], 0 - cameraX, 0 - cameraY, 0);
      break;
    case 2:
      g.drawImage(this.backgroundImages[0], 0 - cameraX, 0 - cameraY, 0);
      break;
    case 3:
      g.drawImage(this.backgroundImages[0], 0 - cameraX, 0 - cameraY, 0);
      break;
    case 4:
      g.drawImage(this.backgroundImages[0], 0 - cameraX, 0 - cameraY, 0);
      break;
    case 5:
      g.drawImage(this.backgroundImages[0], 0 - cameraX, 0 - cameraY, 0);
      break;
    case 6:
      g.drawImage(this.backgroundImages[0], 0 - cameraX, 0 - cameraY, 0);
      break;
    case 7:
      g.drawImage(this.backgroundImages[0], 0 - cameraX, 0 - cameraY, 0);
    }
  }

  private void drawLevelBackground(Graphics g) {
    if (gameState == 3) {
      drawBackground(g);
    } else if (gameState == 29) {
      drawBackground(g);
    } else if ((gameState == 27) || (gameState == 31)) {
      // States 27 and 31 draw the image fixed at the origin, ignoring the camera.
      g.drawImage(this.backgroundImages[0], 0, 0, 0);
    } else if ((gameState == 35) || (gameState == 38) || (gameState == 39)) {
      drawBackground(g);
    }

  }

  public final void setScriptState(int i) {
    // State 4 is a wait. Each call queues one entry, and processWaitQueue removes them all before
    // the script continues.
    if (i == 4) {
      this.pendingWaits.add(new Integer(i));
    }
    scriptState = i;
  }

  private void processWaitQueue() {
    // Walks backwards so that removing an entry does not shift an unvisited one into the current
    // index.
    for (int i = this.pendingWaits.size() - 1; i >= 0; i--) {
      if (((Integer) this.pendingWaits.get(i)).intValue() == 4) {
        this.pendingWaits.remove(i);
      }
    }

    // State 3 is the only state in which stepScript runs commands, so the script resumes only once
    // no wait entries remain.
    if (this.pendingWaits.isEmpty()) {
      scriptState = 3;
    }
  }

  // parses a script file into "[name]" sections; returns the first section's name
  public final String loadScriptSection(String str)
  {
    // State 5 stops stepScript while the cache is rebuilt.
    scriptState = 5;

    scriptCommands.clear();
    scriptSections.clear();
    System.gc();
    scriptLine = 0;
    String scriptText = readString(str).toString();
    int t = 0;
    String key = null;
    String range = null;
    ObjectList localVector = new ObjectList();
    for (int i = 0; i < scriptText.length(); i++) {
      if (scriptText.charAt(i) == ']') {
        String section = scriptText.substring(t, i + 1).trim();
        key = new String(section);
        t = i + 1;
        i = scriptText.indexOf('\n', i);
      }
      if (scriptText.charAt(i) == '\n') {
        String line = new String(scriptText.substring(t, i).trim());
        t = i;
        if (line.trim().length() > 0) {
          ObjectList lineCmd;
          (lineCmd = splitList(line.substring(1), ","))
            .insert(new StringBuffer().append(line.charAt(0) - '0').append("").toString(), 0);
          localVector.add(lineCmd);
        }
      }
      if (((scriptText.charAt(i) == '[') && (i > 0)) || (i == scriptText.length() - 1)) {
        if (range == null)
        {
          // Only the first section's name, without brackets, is returned.
          range = key.substring(1, key.length() - 1);
        }
        // Section keys keep their brackets, and findScript adds the brackets back when looking a
        // section up. A section is stored when the next '[' appears or at the last character of
        // the text.
        scriptSections.put(key, localVector.copy());
        localVector.clear();
      }
    }
    return range;
  }

  public final void callScript(String scriptName)
  {
    try {
      ObjectList script;
      if ((script = findScript(scriptName)) == null) {
        return;
      }
      if (scriptLine > 0) {
        scriptLine = 0;
      }
      scriptCommands.clear();
      this.pendingWaits.clear();
      // Works on a copy so that running or clearing the script never alters the cached section.
      // The pending waits are cleared first so that processWaitQueue puts the state back to 3.
      scriptCommands = script.copy();
      processWaitQueue();
      new StringBuffer().append("call[").append(scriptName).append("]").toString();
    } catch (Exception exception) {
      scriptCommands.clear();
      scriptLine = 0;
    }
  }

  // used in callScript
  private static ObjectList findScript(String scriptName)
  {
    try {
        StringBuffer currentObjectName = new StringBuffer();

        currentObjectName
          .append("[")
          .append(scriptName)
          .append("]");

        return (ObjectList)scriptSections
          .get(currentObjectName.toString());

    } catch (Exception exception) {
    }
    return null;
  }

  public final void stepScript()
  {
    // Runs one command per call. Past the end of the list, the state goes to 5 and the list is
    // dropped.
    if (scriptState == 3) {
      if (scriptLine < scriptCommands.size()) {
        executeCommand((ObjectList)scriptCommands.get(scriptLine));
        scriptLine += 1;
      } else {
        scriptState = 5;
        if (!scriptCommands.isEmpty())
          scriptCommands.clear();
      }
    }
  }

  private void executeCommand(ObjectList command)
  {
    int type = command.getInt(0);
    if ((type == 13) || (type == 9))
    {
      return;
    }switch (type) {
    case 2:
      gameState = 3;
      this.busy = false;
      break;
    case 17:
      String loadName = command.getString(1);
      String musicName = command.getString(2);
      loadStage(loadName);
      break;
    case 47:
      break;
    case 0:
      String dialogText = command.getString(1);
      command.getBoolean(2);
      boolean pauseGame = command.getBoolean(3);
      this.errorMessage = null;
      this.loader = new Dialog(this, dialogText, 3, pauseGame);
      break;
    case 20:
      break;
    case 34:
      break;
    case 33:
      break;
    case 4:
      createVar(command.getString(1), command.getString(2));
      break;
    case 23:
    case 24:
      setScriptState(4);
      Actor spt = getFighter(findFighterIndex(command.getString(1)));
      int x = command.getInt(2);
      int y = command.getInt(3);
      int[] point = tileToPoint(x, y);
      spt.targetX = point[0];
      spt.targetY = point[1];
      // Type 24 moves with action 5 and type 23 with action 4. Both hold the script in a wait.
      if (type == 24) {
        changeAction(spt, null, (short) 5);
        break;
      }
      changeAction(spt, null, (short) 4);
      break;
    case 27:
      int index = findFighterIndex(command.getString(1));
      String hp = command.getString(2);
      String mHp = command.getString(3);
      String sta = command.getString(4);
      String name = command.getString(5);
      Actor a = getFighter(index);
      // Fields are matched case-insensitively. "cur" keeps the current value, and "max" takes the
      // fighter's maximum.
      a.counter = (hp.toLowerCase().compareTo("cur") == 0 ? a.counter : parseInt(hp));
      a.hp = (mHp.toLowerCase().compareTo("max") == 0 ? a.maxHp : mHp.toLowerCase().compareTo("cur") == 0 ? a.hp : parseInt(mHp));
      new StringBuffer().append("spt.hp ").append(a.hp).toString();
      a.energy = (sta.toLowerCase().compareTo("max") == 0 ? a.maxEnergy : sta.toLowerCase().compareTo("cur") == 0 ? a.energy : parseInt(sta));
      a.name = (name.toLowerCase().compareTo("cur") == 0 ? a.name : name);
      break;
    case 25:
      int index2 = findFighterIndex(command.getString(1));
      int x2 = command.getInt(2);
      int y2 = command.getInt(3);
      placeFighter(getFighter(index2), x2, y2);
      break;
    case 3:
      // The -1 makes the increment stepScript applies after this command land on index 0, so the
      // called script starts at its first command. callScript leaves a negative position as it is.
      scriptLine = -1;
      callScript(command.getString(1));
      break;
    case 22:
      deleteFighter(findFighterIndex(command.getString(1)));
      break;
    case 21:
      addFighter(command.getInt(1), command.getInt(2), command.getInt(3),
        getActionDirection(command.getString(4)), command.getInt(5), command.getString(6));
      break;
    case 29:
      enableFighterAi(findFighterIndex(command.getString(1)));
      break;
    case 28:
      System.out.println("disable ai ----- ");
      disableFighterAi(findFighterIndex(command.getString(1)));
      break;
    case 32:
      Actor action = getFighter(findFighterIndex(command.getString(1)));
      short id = (short)command.getInt(2);
      changeAction(action, null, id);
      String faceImage = command.getString(3);
      if (faceImage.length() > 0)
        setSpriteFrame(action, parseInt(faceImage), action.getDirection(), true);
      break;
    case 16:
      removeTrigger(command.getString(1), command.getInt(2));
      break;
    case 30:
      setSpriteVisible(command.getString(1), command.getBoolean(2));
      break;
    case 37:
      String displayName = command.getString(1);
      int messagePos = command.getInt(2);
      // The literal text "null" clears the name. A position of 0 defaults to 40.
      if (displayName.compareTo("null") == 0) {
        this.enemyDisplayName = null;
      } else {
        this.enemyDisplayName = displayName;
        this.menuHeight = messagePos;
        new StringBuffer()
          .append("message:").append(this.enemyDisplayName).toString();
        if (this.menuHeight == 0) {
          this.menuHeight = 40;
        }
      }
 break;
    case 11:
      scriptState = 5;
      // Moving the position to the end makes the script finish even if the state is later set back
      // to 3.
      scriptLine = scriptCommands.size();
      break;
    case 50:
      this.slowMotion = command.getInt(1) == 1;
      break;

    case 8:
      String param1 = command.getString(1);
      String param2 = command.getString(2);
      branchIf(param1, param2);
      break;

    case 35:
      cameraLocked = true;
      setScriptState(4);
      int ax = command.getInt(1);
      int ay = command.getInt(2);
      int arX = command.getInt(3);
      int adY = command.getInt(4);
      boolean arE = command.getBoolean(5);
      setViewport(ax, ay, arX, adY, arE);
      break;
    case 26:
      Actor facingActor = getFighter(findFighterIndex(command.getString(1)));
      facingActor.setDirection(getActionDirection(command.getString(2)));
      break;
    case 6:
      int varIndex = findVar(command.getString(1));
      if (varIndex >= 0) {
        sysVars.remove(varIndex);
      }
      break;
    case 52:
      resetStage();
      break;
    case 10:
      break;
    case 31:
      break;
    case 5:
      setVar(command.getString(1), command.getString(2));
      break;
    case 15:
      String varName = command.getString(1);
      String setValue = command.getString(2);
      String delay = command.getString(3);

      // A trigger record holds the name, the value, the position of '|' in the delay text, the
      // delay text itself, and a sequence number that rises with each trigger added.
      String[] trigger = new String[5];
      trigger[0] = varName;
      trigger[1] = setValue;
      trigger[2] = String.valueOf(countOccurrences(delay, "|"));
      trigger[3] = delay;
      trigger[4] = String.valueOf(this.nextTriggerId);
      this.nextTriggerId += 1;
      new StringBuffer().append("add Trigger=").append(trigger[0]).toString();

      this.triggers.add(trigger);
      break;

    case 14:
      setScriptState(4);
      this.waitTicks = command.getInt(1);
      this.waiting = true;

      break;

    case 54:
      this.leftCharges = getVarValue("k");
      this.bonus = getVarValue("i");

      this.enemiesDefeated = false;
      // The flag is set when either fighter still has full health.
      if ((this.player.hp == this.player.maxHp) || (this.player.opponent.hp == this.player.opponent.maxHp))
      {
        this.enemiesDefeated = true;
      }
      this.inputLocked = true;
      disableFighterAi(-2);System.out.println("-eeee-----------sprite_EnableAi");
      break;
    case 55:
      String player1 = command.getString(1);String player2 = command.getString(2);
      selectEnemy(player1, player2);
      break;
    case 53:
      this.inputLocked = command.getBoolean(1);

      break;
    case 36:
      setScriptState(4);
      this.cameraLocked = true;
      int focusIndex = findFighterIndex(command.getString(1));
      boolean useRange = command.getBoolean(2);
      this.focusSprite = getFighter(focusIndex);

      if (useRange) {
        cameraX = (this.focusSprite.posX - this.cameraLeadX);
        cameraY = (this.focusSprite.drawY - bottomY);

        this.cameraSpeedX = 4;
        this.cameraSpeedY = 4;
        boolean limitToMap = this.limitToMap;
        this.limitToMap = false;
        this.releaseCamera = true;
        updateCamera();
        this.limitToMap = limitToMap;
      } else {
        cameraX = 80;
      }
      if (cameraX < 0) cameraX = 0;
      if (cameraY < 0) cameraY = 0;
      break;

    case 38:
      setScriptState(4);
      String name_buildText = command.getString(1);String text = command.getString(2);
      buildText(name_buildText, text);
      break;

    case 39:
    case 40:
      setScriptState(4);
      setBlackBars(command.getInt(1));
      break;

    case 12:
      skipToLabel(command.getString(1));
      break;

    case 43:
      command.getBoolean(1);
      break;

    case 44:
      preloadResourceByName(command.getString(1));
      break;

    case 46:
      unloadResource(command.getString(1));
      break;

    case 42:
      break;

    case 7:
      break;

    case 18:
      break;

    case 48:
      int screenId = command.getInt(1);
      String screenArg = command.getString(2);
      // Screen 20 is switched to directly and holds the script until the wait is released.
      if (screenId == 20) {
        setScene(screenId);
        setScriptState(4);
        break;
      }
      if (screenArg.length() > 0) {
        pushScreen(screenId, command.getBoolean(2));
        break;
      }
      setScene(screenId);
      break;

    case 49:
      // kills up to activeFighterCount fighters of the matching type, skipping slot 0
      int killed = 0;
      for (int slot = 1; slot < this.spriteList.size(); slot++) {
        Actor victim = getFighter(slot);
        if (isFighterId(victim.kind) && killed < this.activeFighterCount) {
          victim.hp = -1;
          applyDamage(victim, null);
          killed++;
        }
      }
      break;

    case 51:
      Actor healed = getFighter(findFighterIndex(command.getString(1)));
      healed.hp = healed.maxHp;
      break;

    case 56:
      setUnlockFlag(command.getInt(1));
      break;

    case 57:
      this.playerWins = ((byte)(this.playerWins + 1));

      // The seventh win ends the run. Until then the next opponent comes from
      // slotOrder[playerWins], so slotOrder needs indices 1 to 6.
      if (this.playerWins > 6)
      {
        byte level = mapStageToLevel();
        if (level == -1) {
          pushScreen(2, false);
        } else {
          // A stage is unlocked only when aiLevel is nonzero and characterId maps to a level.
          if (this.aiLevel != 0) setUnlockFlag(mapStageToLevel());
          pushScreen(2, false);
        }
      } else {
        selectEnemy(this.playerName, characterNames[slotOrder[this.playerWins]]);
        resetStage();
      }
      break;

    case 41:
    case 19:
    }
  }

  // runs the following commands until the condition's variable reaches its value
  private void skipToLabel(String condition)
  {
    if (!evaluate(condition)) return;
    String key = null; int val = 0;

    // Operators are tried in the order "=!<>[]", not by their position in the string. The value is
    // a trigger's current value when the right-hand side names an active trigger, and a literal
    // otherwise.
    for (int first = 0; first < 6; first++) {
      int index;
      if ((index = condition.indexOf("=!<>[]".charAt(first))) == -1)
        continue;
      key = condition.substring(0, index);
      String sub = condition.substring(index + 1, condition.length());
      if (findVar(sub) != -1)
        val = getVarValue(sub);
      else
        val = parseInt(sub);
      break;
    }

    int i = scriptLine + 1;
    while (getVarValue(key) < val) {
      ObjectList command = (ObjectList)scriptCommands.get(i);
      int type = command.getInt(0);
      executeCommand(command);
      if (type == 13) i = scriptLine;
      else {
        i++;
      }
    }
    // stepScript adds one after this command returns, so storing i - 1 makes the script resume at
    // i, the first command the loop did not run.
    scriptLine = (i - 1);
  }

  private void updateWait()
  {
    // The post-decrement means a wait of n ticks is released on call n + 1. For example,
    // waitTicks = 2 goes 2 to 1, then 1 to 0, and is released on the third call.
    if (waiting && this.waitTicks-- <= 0) {
      processWaitQueue();
      waiting = false;
    }
  }

  /**
   * The range is 0 to maxValue inclusive, and any overshoot jumps to the opposite end. For
   * example, with maxValue 5, stepping -1 from 0 gives 5 and stepping +1 from 5 gives 0.
   */
  private static int wrapCoordinate(int value, int maxValue, int direction)
  {
    int newValue = value + direction;
    if (direction < 0) {
      if (newValue < 0) newValue = maxValue;
    } else if (newValue > maxValue) newValue = 0;
    return newValue;
  }

    private boolean checkTriggers() {
        boolean result = false;
        // Triggers are evaluated only when scriptState is 5. Each entry holds the message at index
        // 0, the type at 1, "|"-separated parameters at 3 and the id used by removeTriggerById at
        // 4.
        if (scriptState == 5) {
            for (int i = 0; i < triggers.size(); i++) {
                // A trigger is skipped only when fightStarted is set, gameMode is not 2, both
                // fighters are alive and roundTime exceeds 1.
                if (!fightStarted || gameMode == 2 || player.hp <= 0 || player.opponent.hp <= 0 || roundTime <= 1) {
                    String triggerData[] = (String[]) triggers.get(i);
                    String triggerMessage = triggerData[0];
                    int triggerType = Integer.parseInt(triggerData[1]);
                    ObjectList triggerParams = splitList(triggerData[3], "|");
                    switch (triggerType) {
                        // Type 0 does not return, so later triggers can still fire in the same
                        // pass and replace errorMessage.
                        case 0: // '\0'
                            errorMessage = triggerMessage;
                            scriptLine = 0;
                            setScriptState(4);
                            callScript(errorMessage);
                            stepScript();
                            result = true;
                            break;

                        case 3: // '\003'
                            // The errorMessage checks compare references, so this trigger stays
                            // quiet only while errorMessage holds this very String object.
                            // (short)3840 is 0x0F00, whose high byte is 15, and these branches
                            // only pass while both fighters' action high bytes are 0.
                            if (roundTime <= 0 && ((byte) (player.action >> 8)) == 0 && ((byte) (player.opponent.action >> 8)) == 0 && errorMessage != triggerMessage) {
                                // A tie in hp takes the else branch.
                                if (player.hp > player.opponent.hp) {
                                    errorMessage = triggerMessage;
                                    changeAction(player.opponent, null, (short) 3840);
                                } else {
                                    errorMessage = triggerData[3];
                                    changeAction(player, null, (short) 3840);
                                }
                                scriptLine = 0;
                                callScript(errorMessage);
                                result = true;
                                resetSelection();
                                return result;
                            }
                            // challengeIndex picks the condition: 1 is roundTime at most 19, 2 is
                            // hp below half of maxHp (with maxHp 100 it fires at 49), 3 is
                            // roundTime at most 39, and 4 is any lost hp.
                            if (gameMode == 2 && (challengeIndex == 1 && roundTime <= 19 || challengeIndex == 2 && player.hp < player.maxHp / 2 || challengeIndex == 3 && roundTime <= 39 || challengeIndex == 4 && player.hp < player.maxHp) && ((byte) (player.action >> 8)) == 0 && ((byte) (player.opponent.action >> 8)) == 0 && errorMessage != triggerMessage) {
                                errorMessage = triggerData[3];
                                changeAction(player, null, (short) 3840);
                                scriptLine = 0;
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
                            if ((actor1 = getFighter(findFighterIndex(triggerParams.getString(0)))) != null && (short) triggerParams.getInt(1) == actor1.action && !koFlash) {
                                flag2 = true;
                            }
                            if (flag2 && errorMessage != triggerMessage) {
                                errorMessage = triggerMessage;
                                scriptLine = 0;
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
            // Both -1 and -2 clear every trigger and reset nextTriggerId.
            case -1:
            case -2:
                triggers.clear();
                nextTriggerId = 0;
                break;
            default:
                // At most one entry is removed per call, the highest-indexed match. Ids are
                // compared after parseInt, so a non-numeric id matches 0.
                for (int i = triggers.size() - 1; i >= 0; i--) {
                    String trigData[] = (String[]) triggers.get(i);
                    if (parseInt(trigData[4]) == tType) {
                        triggers.remove(i);
                        String s = "delTrig=" + i;
                        break;
                    }
                }
                break;
        }
    }

    private void removeTrigger(String script, int tType) {
        if (script == null || script.length() == 0) {
            removeTriggerById(tType);
        } else {
            for (int i = triggers.size() - 1; i >= 0; i--) {
                String trigData[] = (String[]) triggers.get(i);
                // The match is exact and case-sensitive, and only the last matching entry is
                // removed.
                if (trigData[0].equals(script)) {
                    triggers.remove(i);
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

    private boolean branchIf(String condition, String label) {
        String left = "";
        String right = "";
        int andAt = condition.indexOf("&&");
        int orAt = condition.indexOf("||");
        boolean isTrue = false;
        if (andAt > 0 || orAt > 0) {
            // Only one connective is split off, and "&&" takes precedence over "||". The right
            // part is evaluated as a single comparison. A connective at index 0 is not recognised,
            // because the tests need a positive index.
            int splitAt = andAt > 0 ? andAt : orAt;
            left = condition.substring(0, splitAt).trim();
            right = condition.substring(splitAt + 2, condition.length()).trim();
        }
        if (andAt > 0) {
            isTrue = evaluate(left) && evaluate(right);
        } else {
            if (orAt > 0) {
                isTrue = evaluate(left) || evaluate(right);
            } else {
                isTrue = evaluate(condition);
            }
        }
        // A true condition jumps to the label and returns false. A false condition with a label
        // given returns true and leaves the position alone.
        if (isTrue) {
            findLabel(label);
        } else {
            if (label.length() > 0) {
                return true;
            }
            // With no label given, scanning runs from the current script position to the next
            // entry whose first field is 9. The position is left on that entry and true is
            // returned. Reaching the end returns false with the position past the last entry.
            for (int i = scriptLine; i < scriptCommands.size(); i++) {
                ObjectList prop;
                int attri = (prop = (ObjectList) scriptCommands.get(i)).getInt(0);
                if (attri == 9) {
                    return true;
                }

                scriptLine++;
            }
        }
        return false;
    }

    // Operators: '=' equal, '!' not equal, '<' less, '>' greater, '[' at most, ']' at least
    private boolean evaluate(String condition) {
        for (int i = 0; i < "=!<>[]".length(); i++) {
            int index;
            // The operators are tried in the order "=!<>[]", and the first one found anywhere in
            // the text decides, not the leftmost one. So not-equal is written "a!3". "a!=3" finds
            // '=' first and compares a variable named "a!" with 3.
            if ((index = condition.indexOf("=!<>[]".charAt(i))) != -1) {
                // The left side is a variable name; a leading '$' is allowed and an unknown name
                // gives 0. The right side is always parsed as a literal, and non-numeric text
                // gives 0.
                int first = getVarValue(condition.substring(0, index));
                int second = parseInt(condition.substring(index + 1, condition.length()));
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
        for (int i = 0; i < scriptCommands.size(); i++) {
            ObjectList prop;
            String flag = (prop = (ObjectList) scriptCommands.get(i)).getString(0);
            flag = flag.toLowerCase();
            label = label.toLowerCase();
            // Matching is case-insensitive against the label plus ':'. The first match wins, and
            // an unknown label leaves the position unchanged.
            if (flag.equals(label + ":")) {
                String str = "falg=" + label + ":" + i;
                scriptLine = i;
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
                    if (value2 == 0) {
                        value2 = 1;
                    }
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
            i = random.nextInt() >>> 1;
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

        g.setClip(0, 0, screenWidth, screenHeight);
    }

    private static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight + 20);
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
        // Music plays only with a non-zero stopMusicFlag and a positive sound_Vol. sound_Vol is
        // also used as the VolumeControl level, whose range is 0 to 100.
        if (stopMusicFlag == 0 || sound_Vol <= 0) {
            return;
        }
        // Flag 1 replaces the player; any other non-zero value restarts the current one.
        if (stopMusicFlag == 1)//load new music
        {
            stopMusic();
            startMusic(musicNum);
            System.out.println("load new id music");
        }
        // This records the requested number even when start failed.
        currentMusic = musicNum;
        // A missing or unplayable file leaves no player to start.
        if (musicPlayer == null) {
            return;
        }
        Controllable c = (Controllable) musicPlayer;
        Control cc[] = c.getControls();
        // MicroEmulator's MIDI player returns null here; it gives its VolumeControl by name.
        if (cc == null) {
            cc = new Control[]{c.getControl("VolumeControl")};
        }
        // If several controls are VolumeControl, the last one is used.
        for (int j = 0; j < cc.length; j++) {
            if (cc[j] instanceof VolumeControl) {
                volumeControl = (VolumeControl) cc[j];
            }
        }

        volumeControl.setLevel(sound_Vol);
        try {
            musicPlayer.start();
        } catch (Exception e) {
        }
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
            volumeControl = null;
        } catch (Exception _ex) {
            return;
        }
    }

    private byte musicForScreen() {
        byte level = 1;
        String str = "!!!gameState = !!!!!!!!!!!!!!!!!!!!!!!!!!!!se"
                + gameState;
        System.out.println(str);
        // States 22 to 25 give level 2, and states 3 and 29 take the level from characterId. Any
        // other state or part gives 1.
        switch (nextPhase) {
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
                switch (characterId) {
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
        drawMirrored(g, boss, x + 50 + offset, y, 0);
        int mirem = 0;
        // Transform 5 is TRANS_ROT90 in MIDP's Sprite constants.
        g.drawRegion(boss, 0, 0, boss.getWidth(), boss.getHeight(), 5, x + 24, y - 25 - offset, 0);
        drawMirrored(g, boss, x + 24, y + 25 + offset, 0);
    }

    private void drawCombatHud(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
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
        boolean animFrame = fightFrame % 3 == 0;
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
        animFrame = fightFrame % 3 == 0;
        g.drawImage(backgroundImages[4], x1[0], y1[0] + (animFrame || hudStep != 0 ? 0 : 2), 0);
        drawRotated180(g, backgroundImages[4], x1[1], y1[1], 0);
        g.drawImage(backgroundImages[3], x1[2], y1[2], 0);
        drawMirrored(g, backgroundImages[3], x1[3], y1[3], 0);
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
        if (fightFrame % 3 == 0) {
            g.drawImage(backgroundImages[1], x2[hudStep], y2[hudStep], 0);
        } else {
            g.drawImage(backgroundImages[2], x2[hudStep], y2[hudStep], 0);
        }
    }

    private void drawEnemyName(Graphics g) {
        if (enemyDisplayName != null) {
            ObjectList strings = wrapText(enemyDisplayName, menuFont, screenWidth, '^');
            // -1 gives white, because setColor ignores the top byte.
            g.setColor(-1);
            g.setFont(menuFont);
            for (int i = 0; i < strings.size(); i++) {
                // Lines are centred at half the screen width, starting two line heights above the
                // bottom. A third wrapped line would start at screenHeight.
                drawAlignedString(
                        g,
                        strings.get(i).toString(),
                        screenWidth >> 1,
                        (screenHeight - lineHeight * 2) + i * lineHeight,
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

    private boolean isSelectKey(int keyCode) {
        // 53 is KEY_NUM5. Code 6 also satisfies isOkKey.
        if (isEqual(keyCode, 5) || isEqual(keyCode, 53) || isEqual(keyCode, 6)) {
            return true;
        }
        return false;
    }

    private boolean isBackKey(int keyCode) {
        return isEqual(keyCode, 7);
    }

    private boolean isOkKey(int keyCode) {
        return isEqual(keyCode, 6);
    }

    private boolean isLeftKey(int keyCode) {
        // 52 is KEY_NUM4.
        if (isEqual(keyCode, 3) || isEqual(keyCode, 52)) {
            return true;
        }
        return false;
    }

    private boolean isRightKey(int keyCode) {
        // 54 is KEY_NUM6.
        if (isEqual(keyCode, 4) || isEqual(keyCode, 54)) {
            return true;
        }
        return false;
    }

    private int imageWidth(int i) {
        return getImage(i).getWidth();
    }

    private int imageHeight(int i) {
        return getImage(i).getHeight();
    }

    private Image getImage(int i) {
        return (Image) loadResource(i);
    }

    private Object loadResource(int index) {
        String name = imageNames[index];

        // A null slot means not loaded yet. Extensions are matched case-insensitively. An unknown
        // extension, including "pak", leaves the slot null, so this returns null and tries again
        // on every call.
        if (imageCache[index] == null) {
            if (name.toLowerCase().endsWith("png")) {
                imageCache[index] = loadImage(name);
            } else if (name.toLowerCase().endsWith("ani")) {
                imageCache[index] = readSpriteData(name);
            } else if (name.toLowerCase().endsWith("bin2")) {
                imageCache[index] = readSpriteDataAlt(name);
            } else if (name.toLowerCase().endsWith("pnc")) {
                //read pnc data: hex colour pairs followed by the image file name
                String[] pncLines = readLines(name, 2);
                // The last line names the PNG to patch. Every line before it is a hex RGB value,
                // read in pairs: original colour, then its replacement. With an odd count, the
                // final unpaired value is ignored.
                String filename = pncLines[pncLines.length - 1];
                int[] paletteMap = new int[pncLines.length - 1];
                for (int i = 0; i < paletteMap.length; i++) {
                    paletteMap[i] = Integer.parseInt(pncLines[i].trim(), 16);
                }
                byte[] imageData = readAllBytes(filename);

                if (imageData != null && paletteMap != null) {

                    //search PLTE chunk
                    int chunkStart = 8;
                    // Chunks start after the 8-byte PNG signature, and bytes 4–7 of a chunk hold
                    // its type; 80, 76, 84, 69 are the ASCII codes of "PLTE". Each step skips
                    // length + 4 (length field) + 4 (type) + 4 (CRC). A file with no PLTE chunk
                    // makes this walk run past the array and throw.
                    while (imageData[chunkStart + 4] != 80 || imageData[chunkStart + 5] != 76
                            || imageData[chunkStart + 6] != 84 || imageData[chunkStart + 7] != 69) {
                        chunkStart += readInt(imageData, chunkStart) + 8 + 4;
                    }
                    // paletteLength is the PLTE data length, three bytes per entry. The chunk's
                    // CRC follows the data directly.
                    int paletteLength = readInt(imageData, chunkStart);
                    int paletteStart = chunkStart + 8;
                    int paletteCRCStart = paletteStart + paletteLength;

                    //start replisisng
                    int replisisng = paletteLength / 3;
                    // Each palette entry takes the first pair whose original matches it, then the
                    // scan moves on to the next entry. A replaced colour is never matched again,
                    // so a map that swaps two colours works.
                    for (int i = 0, offset = paletteStart; i < replisisng; ++i, offset += 3) {
                        for (int p = 0; p < paletteMap.length >> 1; ++p) {
                            if ((((paletteMap[p << 1] >> 16) & 0xFF) == (imageData[offset] & 0xFF))
                                    && (((paletteMap[p << 1] >> 8) & 0xFF) == (imageData[offset + 1] & 0xFF))
                                    && (((paletteMap[p << 1]) & 0xFF) == (imageData[offset + 2] & 0xFF))) {
                                imageData[offset] = (byte) ((paletteMap[(p << 1) + 1] >> 16) & 0xFF);
                                imageData[offset + 1] = (byte) ((paletteMap[(p << 1) + 1] >> 8) & 0xFF);
                                imageData[offset + 2] = (byte) ((paletteMap[(p << 1) + 1]) & 0xFF);
                                break;
                            }
                        }
                    }
                    //perform reset CRC
                    //reset CRC for PLTE chunk
                    final int crcOffset = paletteStart - 4;
                    // The PNG CRC covers the 4-byte chunk type plus the data, so it starts at the
                    // type field. For 16 entries that is 4 + 48 = 52 bytes. Without recomputing
                    // it, a decoder can reject the altered chunk.
                    final int crcLength = 4 + replisisng * 3;
                    int crc = 0xffffffff;
                    int[] CRC_TABLES = new int[256];
                    // Standard CRC-32 table with the reflected polynomial. Fill order does not
                    // matter, since each entry depends only on its index.
                    for (int i = CRC_TABLES.length - 1; i >= 0; --i) {
                        int value = i;
                        for (int counter = 8; counter > 0; --counter) {
                            if ((value & 1) == 1) {
                                value = (value >>> 1) ^ 0xEDB88320;
                            } else {
                                value = value >>> 1;
                            }
                        }
                        CRC_TABLES[i] = value;
                    }

                    for (int i = 0; i < crcLength; ++i) {
                        // Starts from all ones and is complemented afterwards, as CRC-32 requires.
                        crc = CRC_TABLES[(crc ^ imageData[crcOffset + i]) & 0xFF] ^ (crc >>> 8);
                    }
                    crc = ~crc;
                    // Stored big-endian, as all PNG integers are.
                    imageData[paletteCRCStart] = (byte) (crc >>> 24);
                    imageData[paletteCRCStart + 1] = (byte) (crc >> 16);
                    imageData[paletteCRCStart + 2] = (byte) (crc >> 8);
                    imageData[paletteCRCStart + 3] = (byte) (crc);
                }
                imageCache[index] = Image.createImage(imageData, 0, imageData.length);
            } else if (name.toLowerCase().endsWith("txt")) {
                imageCache[index] = readLines(name, 2);
            } else if (name.toLowerCase().endsWith("pak")) {
            }
        }

        return imageCache[index];
    }

    private void preloadResourceByName(String name) {
        for (int index = 0; index < imageNames.length; ++index) {
            // Exact, case-sensitive match; only the first entry with this name is loaded.
            if (imageNames[index].compareTo(name) == 0) {
                loadResource(index);
                return;
            }
        }
    }

    private void preloadResources(int[] index) {
        for (int i = 0; i < index.length; ++i) {
            loadResource(index[i]);
        }
    }

    private void preloadIndex(int ai) {
        loadResource(ai);
    }

    private static void clearCache() {
        for (int i = 0; i < imageCache.length; ++i) {
            imageCache[i] = null;
        }
        System.gc();
    }

    private static void unloadResource(String filename) {
        for (int index = 0; index < imageNames.length; ++index) {
            // Only the stored name is lowercased, so filename must be passed in lowercase to
            // match. Only the first matching entry is dropped.
            if (imageNames[index].toLowerCase().compareTo(filename) == 0) {
                imageCache[index] = null;
                System.gc();
                break;
            }
        }
    }

    private void sortByKey(int[] A, int[] B) {
        // A must be non-empty, since an empty array gives an out-of-range swap. B must be at least
        // as long as A. Entries of B follow their keys, so B ends up ordered by A.
        quickSort(A, B, 0, A.length - 1);
    }

    // Quicksort on a; b is permuted alongside it.
    private void quickSort(int a[], int b[], int left, int right) {
        int r = (left + right) / 2;
        int p;
        int i;
        int j;

        // The middle element is moved to the right end and used as pivot, so the left scan always
        // stops at it at the latest.
        swap(a, r, right);
        swap(b, r, right);
        p = a[right];
        i = left - 1;
        j = right;

        while (true) {
            while (a[++i] < p) {
            }
            while ((j != 0) && (a[--j] > p)) {
            }
            // The swap happens before the i >= j test, so the final crossed swap is undone just
            // below.
            swap(a, i, j);
            swap(b, i, j);
            if (i >= j) {
                break;
            }
        }
        swap(a, j, i);
        swap(b, j, i);

        // Puts the pivot into its final slot i.
        swap(a, i, right);
        swap(b, i, right);

        // Parts of one element are already sorted and are not recursed into.
        if ((i - left) > 1) {
            quickSort(a, b, left, i - 1);
        }
        if ((right - i) > 1) {
            quickSort(a, b, i + 1, right);
        }
    }

    private static void swap(int[] arr, int a, int b) {
        int temp = arr[a];
        arr[a] = arr[b];
        arr[b] = temp;
    }

    private int[] tileToPoint(int i, int j) {
        int[] ai;
        (ai = new int[2])[0] = i * 16 + (collisionTileW >> 1);
        ai[1] = j * 16 + (collisionTileH >> 1);
        return ai;
    }

    private int pointToTileIndex(int x, int y) {
        if (x < 0 || y < 0 || x > tileMap[0].length * collisionTileW || y > tileMap.length * collisionTileH) {
            return -1;
        }
        // Row-major index with 16-pixel tiles. With 20 columns, point (40, 35) gives 2 * 20 + 2 =
        // 42.
        return (y >> 4) * tileMap[0].length + (x >> 4);
    }

    private int spriteTileIndex(Actor actor) {
        return pointToTileIndex(actor.posX + actor.velocityX, actor.posY + actor.speedY);
    }

    private int tileValueAt(int x, int y) {
        return tileValueByIndex(pointToTileIndex(x, y));
    }

    /**
     * Any index outside the map, including the -1 from pointToTileIndex, ends in an exception here
     * and yields -1. The short tile value is narrowed to its low 8 bits.
     */
    private byte tileValueByIndex(int index) {
        try {
            final int a = tileMap[0].length;
            return ((byte) tileMap[index / a][index % a]);
        } catch (Exception ex) {
            return -1;
        }
    }

    // Collision flags in the high bits, the sprite's tile index in the low 16 bits; -1 if nothing was hit.
    private int wallCollisionFlags(Actor actor) {
        // Horizontal movement is checked first; vertical movement is only looked at when dx is 0.
        // Flags: 0x1/0x2 left/right map edge, 0x10/0x20 a higher tile ahead moving left/right,
        // 0x4/0x8 left/right screen edge relative to cameraX, 0x40/0x80 an out-of-map tile moving
        // up/down. A tile index of -1 shows as 0xFFFF in the low bits.
        int dx = actor.velocityX;
        int dy = actor.speedY;
        int x = actor.posX;
        int y = actor.posY;
        int dx2 = x + dx;
        int dy2 = y + dy;
        int result = -1;
        int targetValue = -1;
        if (dx != 0) {
            int currentValue = tileValueAt(x, y);
            int direction = dx > 0 ? 1 : 0;
            int limitA = dx2;
            int limitB = dy2;
            int startY = y;
            int startX = x;
            if ((Math.abs(startX - limitA) >= 16) || (Math.abs(startY - limitB) >= 16)) {
                int initialValue = tileValueAt(startX, startY);
                int direction2 = ((startX <= limitA) && (startY <= limitB)) ? 1 : -1;

                label_while:
                {
                    // Walks toward the destination point by point and keeps the first tile value
                    // that differs from the start; if none differs, the start value is kept.
                    for (int py = startY; direction2 == 1 ? py <= limitB : py >= limitB; py += direction2) {
                        for (int px = startX; direction2 == 1 ? px <= limitA : px >= limitA; px += direction2) {
                            int tileValue = tileValueAt(px, py);
                            if (initialValue != tileValue) {
                                targetValue = tileValue;
                                break label_while;
                            }
                        }
                    }
                    targetValue = initialValue;
                }
            } else {
                targetValue = tileValueAt(limitA, limitB);
            }
            int currentTile = spriteTileIndex(actor);
            // The order sets priority: map edges beat tile steps, which beat screen edges.
            if ((dx2 <= (actor.width >> 1)) && (dx < 0)) {
                result = 0x10000 | (currentTile & 0xFFFF);
            } else if ((dx2 >= ((tileMap[0].length * collisionTileW) - (actor.width >> 1))) && (dx > 0)) {
                result = 0x20000 | (currentTile & 0xFFFF);
            } else if ((currentValue < targetValue) && (targetValue >= 0)) {
                if (direction != 0) {
                    result = 0x200000 | (currentTile & 0xFFFF);
                } else {
                    result = 0x100000 | (currentTile & 0xFFFF);
                }
            } else if ((dx2 - cameraX) <= (actor.width >> 1)) {
                result = 0x40000 | (currentTile & 0xFFFF);
            } else if ((dx2 - cameraX) >= (screenWidth - (actor.width >> 1))) {
                result = 0x80000 | (currentTile & 0xFFFF);
            }
        } else if (dy != 0) {
            int direction = dy > 0 ? 1 : 0;
            int currentValue = tileValueAt(dx2, dy2);
            int currentTile = spriteTileIndex(actor);
            if (currentValue == -1) {
                // Moving down into an out-of-map tile also stops vertical motion.
                if (direction != 0) {
                    actor.speedY = 0;
                    result = 0x800000 | (currentTile & 0xFFFF);
                } else {
                    result = 0x400000 | (currentTile & 0xFFFF);
                }
            }
        }

        return result;
    }

    private boolean applyDamage(Actor actor, Actor attacker) {
        if (actor.hp > 0) {
            int attackDamage = 0;
            int h = 0;

            int chargeAdd = 0;
            boolean isCorner = false;
            for (int i = 0; i < attacker.skillIds.length; ++i) {
                // If state[1] is not in stateList, h stays 0 and damages[0] is used.
                if (attacker.state[1] == attacker.skillIds[i]) {
                    h = i;
                    break;
                }
            }
            attackDamage = attacker.skillDamage[h];
            // Airborne hits on type 3584 do a twentieth of the damage and give less charge.
            // Integer division applies: 15 / 20 = 0.
            if ((actor.action == 3584) && isAirborne(attacker)) {
                attackDamage /= 20;
                isCorner = true;
            }
            if (attacker.superTimer > 0) {
                // Armor adds half: 40 becomes 60.
                attackDamage = attackDamage + (attackDamage >> 1);
            }
            actor.hp -= attackDamage;
            if (hardMode) {
                // In hardMode the linked actor gains what this one loses, so linked must be set
                // then.
                actor.opponent.hp += attackDamage;
            }
            if (isCorner) {
                chargeAdd = attackDamage / 10;
            } else {
                // The attacker gets a quarter of the damage as charge, the victim half of that: 40
                // damage gives 10 and 5.
                chargeAdd = (attackDamage >> 2);
            }
            addCharge(attacker, chargeAdd);
            addCharge(actor, (chargeAdd / 2));
        }
        // In gameState 27, health is pinned to 1 on every call, even when no damage was dealt, so
        // nobody falls.
        if ((gameState == 27)) {
            actor.hp = 1;
        } else if (actor.hp <= 0) {
            koFlash = true;
            inputLocked = true;
            if (actor.action != 770) {
                changeAction(actor, attacker, (short) 770);
                actor.hp = 0;
                return true;
            }
        }
        return false;
    }

    private void bounceOffWalls(Actor actor, Actor other) {
        boolean isTank;
        switch (actor.getDirection()) {
            case 2: {
                // Only states 15, 16 and 30 push, and only against an actor of type 3584 or a type
                // whose high byte is 3.
                isTank = (actor.state[1] == 15 || actor.state[1] == 16 || actor.state[1] == 30)
                        && (((byte) (other.action >> 8) == 3) || (other.action == 3584));
                if (!isTank) {
                    break;
                }
                if ((other.posX) > (mapWidth - (other.width >> 1))) {
                    actor.velocityX = -1;
                } else {
                    other.velocityX = 1;
                }
                break;
            }
            case 1: {
                isTank = (actor.state[1] == 15 || actor.state[1] == 16 || actor.state[1] == 30)
                        && (((byte) (other.action >> 8) == 3) || (other.action == 3584));
                if (!isTank) {
                    break;
                }
                if (other.posX < (other.width >> 1)) {
                    actor.velocityX = 1;
                } else {
                    other.velocityX = -1;
                }
                break;
            }
        }

        int wallFlag;
        final int wallFlags = wallCollisionFlags(other);
        // The arithmetic shift keeps -1 at -1, so "no hit" skips the switch. Flags 0x10, 0x20,
        // 0x40 and 0x80 leave other unchanged here.
        if ((wallFlag = (wallFlags >> 16)) >= 0) {
            switch (wallFlag) {
                case 0x04: {
                    other.setX(((other.width >> 1) + 5));
                    other.velocityX = 0;
                    break;
                }
                case 0x08: {
                    other.velocityX = 0;
                    other.setX(screenWidth - (other.width >> 1) - 5);
                    System.out.println("hhhhhhh");
                    break;
                }
                case 0x01: {
                    other.posX = (other.width >> 1);
                    System.out.println("LLLL");
                    break;
                }
                case 0x81:
                case 0x41: {
                    other.posX = (other.width >> 1) + 5;
                    other.velocityX = 0;
                    other.speedY = 0;
                    break;
                }
                case 0x02: {
                    other.posX = mapWidth - (other.width >> 1) - 5;
                    System.out.println("RRRRR");
                    break;
                }
            }
        }
        // other is updated before actor.
        updateCombatant(other);
        updateCombatant(actor);
    }

    private boolean handleContact(Actor attacker, Actor target) {
        boolean result = false;
        // Types with high byte 3 (768–1023, which includes the reactions 768–771) are not hit
        // again, so a target already reacting cannot be chained.
        if (collides(attacker, target) && (((byte) (target.action >> 8)) != 0x03) && (target.hp > 0)) {
            switch (target.kind) {
                case 0:
                    // While bonusTimer runs, a guarding attacker does not hit.
                    if (bonusTimer != 0 && attacker.guarding) {
                        return false;
                    }
                    target.timer = 0;
                    boolean stunned = (target.stunned != 0);
                    if (!stunned) {
                        if (target.action == 3584) {
                            if ((Math.abs(attacker.velocityX) != 0)) {
                                attacker.velocityX = attacker.velocityX > 0 ? 1 : -1;
                            }
                            if (isAirborne(attacker)) {
                                applyDamage(target, attacker);
                            }
                            showHitSpark(target, true, 3);
                            bounceOffWalls(attacker, target);
                            result = true;
                        } else {
                            // State to reaction: 11, 12, 14, 20 and 30 give 770; 15 gives 769; 16
                            // gives 768; 18 and 19 give 771. Keep in step with the modes 1–8
                            // branch, which differs in the bonusTimer check, stun handling and the
                            // action value for state 16.
                            switch (attacker.state[1]) {
                                case 11: {
                                    attacker.hitStop = 0x03;
                                    changeAction(target, attacker, (short) 770);
                                    result = true;
                                    break;
                                }
                                case 12:
                                case 14: {
                                    changeAction(target, attacker, (short) 770);
                                    result = true;
                                    break;
                                }
                                case 15: {
                                    attacker.hitStop = 0x03;
                                    changeAction(target, attacker, (short) 769);
                                    result = true;
                                    break;
                                }
                                case 16: {
                                    attacker.hitStop = 0x04;
                                    changeAction(target, attacker, (short) 768);
                                    result = true;
                                    break;
                                }
                                case 18: {
                                    changeAction(target, attacker, (short) 771);
                                    result = true;
                                    break;
                                }
                                case 19: {
                                    changeAction(target, attacker, (short) 771);
                                    result = true;
                                    break;
                                }
                                case 20: {
                                    changeAction(target, attacker, (short) 770);
                                    result = true;
                                    break;
                                }
                                case 30: {
                                    attacker.hitStop = 0x3;
                                    changeAction(target, attacker, (short) 770);
                                    result = true;
                                    break;
                                }
                                default: {
                                    result = true;
                                    //NOTHING: COLLIDE
                                    break;
                                }
                            }
                        }
                    } else {
                        attacker.hitStop = 3;
                        changeAction(target, attacker, (short) 770);
                        result = true;
                    }
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8: {//attacker hurts target
                    // Unlike mode 0, a stunned target here sets attacker.guarding instead of
                    // attacker.action.
                    if (target.stunned != 0) {
                        changeAction(target, attacker, (short) 770);
                        attacker.guarding = true;
                        result = true;
                    } else if (target.action == 3584) {
                        showHitSpark(target, true, 3);
                        if ((Math.abs(attacker.velocityX) != 0)) {
                            attacker.velocityX = attacker.velocityX > 0 ? 1 : -1;
                        }
                        if (isAirborne(attacker)) {
                            applyDamage(target, attacker);
                        }
                        bounceOffWalls(attacker, target);
                        result = true;
                    } else {
                        switch (attacker.state[1]) {
                            case 11: {
                                attacker.hitStop = 0x03;
                                changeAction(target, attacker, (short) 770);
                                result = true;
                                break;
                            }
                            case 12:
                            case 14: {
                                changeAction(target, attacker, (short) 770);
                                result = true;
                                break;
                            }
                            case 15: {
                                attacker.hitStop = 0x03;
                                changeAction(target, attacker, (short) 769);
                                result = true;
                                break;
                            }
                            case 16: {
                                attacker.hitStop = 0x03;
                                changeAction(target, attacker, (short) 768);
                                result = true;
                                break;
                            }
                            case 18: {
                                changeAction(target, attacker, (short) 771);
                                result = true;
                                break;
                            }
                            case 19: {
                                changeAction(target, attacker, (short) 771);
                                result = true;
                                break;
                            }
                            case 20: {
                                changeAction(target, attacker, (short) 770);
                                result = true;
                                break;
                            }
                            case 30: {
                                attacker.hitStop = 0x3;
                                changeAction(target, attacker, (short) 770);
                                result = true;
                                break;
                            }
                            default: {
                                result = true;
                                //NOTHING: COLLIDE
                                break;
                            }
                        }
                    }
                    break;
                }
                default: {
                    result = true;
                    break;
                }
            }
            return result;
        }
        //check for linked sprite
        if ((attacker.projectile != null) && !attacker.projectile.hidden && collides(attacker.projectile, target)
                && (((byte) (target.action >> 8)) != 0x03)) // link strike
        {
            setSpriteFrame(attacker.projectile, 1, attacker.projectile.getDirection(), true);
            switch (target.kind) {
                case 0: {
                    changeAction(target, attacker, (short) 770);
                    break;
                }
                case 8:
                case 7:
                case 6:
                case 5:
                case 4:
                case 3:
                case 2:
                case 1: {//attacker hurts target
                    changeAction(target, attacker, (short) 770);
                    break;
                }
                default: {
                    break;
                }
            }
            result = true;
        }
        return result;
    }

    private void setAction(Actor actor, short type) {
        // actor2 is null here, so handleEvent must accept a null second actor.
        changeAction(actor, null, type);
    }

    private void changeAction(Actor actor, Actor actor2, short type) {
        // prevType, stateTime and handleEvent change only on a real change of type, so repeating
        // the current type fires no event. Modes outside 0–8 get no event.
        if (actor.action != type) {
            actor.prevType = actor.action;
            actor.action = type;
            actor.stateTime = 0;
            switch (actor.kind) {
                case 0: {
                    handleEvent(actor, actor2, type);
                    break;
                }
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8: {
                    handleEvent(actor, actor2, type);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // This switch runs on every call, even when the type did not change. In mode 9 only types
        // 0–3 set a frame and enable AI.
        switch (actor.kind) {
            default:
                break;
            case 9: {
                switch (type) {
                    case 0: {
                        setSpriteFrame(actor, type, actor.getDirection(), true);
                        inputLocked = true;
                        break;
                    }
                    case 1: {
                        setSpriteFrame(actor, type, actor.getDirection(), true);
                        inputLocked = true;
                        break;
                    }
                    case 2: {
                        setSpriteFrame(actor, type, actor.getDirection(), true);
                        inputLocked = true;
                        break;
                    }
                    case 3:
                        setSpriteFrame(actor, type, actor.getDirection(), true);
                        inputLocked = true;
                        break;
                }
                break;
            }
            case 10: {
                // Mode 10 clears fightStarted whenever any action is set.
                fightStarted = false;
                setSpriteFrame(actor, type, actor.getDirection(), true);
                break;
            }
            case 12: {
                setSpriteFrame(actor, type, actor.getDirection(), true);
                break;
            }
        }
    }

    private int mapX;

    private int lastDirection;
    private int shotCount;

    private void updateActor(Actor actor) {
        switch (actor.kind) {
            case 0:
                // Units are updated as plain sprites while gameState is 29.
                if (GameCanvas.gameState != 29) {
                    updateUnit(actor);
                } else {
                    updateAI(actor);
                }
                break;

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case '\b':
                updateAI(actor);
                break;

            case 9:
                switch (actor.state[1]) {
                    case 0: // '\0'
                        if (actor.animationEnded) {
                            setSpriteFrame(actor, 3, actor.getDirection(), true);
                        }
                        break;

                    case 1: // '\001'
                        if (actor.animationEnded) {
                            setSpriteFrame(actor, 3, actor.getDirection(), true);
                        }
                        break;

                    case 2: // '\002'
                        if (actor.animationEnded) {
                            setSpriteFrame(actor, 3, actor.getDirection(), true);
                        }
                        break;

                    case 3: // '\003'
                        // hidden makes this step, which starts the fight, run once. Later frames
                        // with animationEnded still set do nothing.
                        if (actor.animationEnded && !actor.hidden) {
                            fightStarted = true;
                            actor.hidden = true;
                            inputLocked = false;
                            enableFighterAi(-2);
                            // The screen is pushed only outside state 29, with sound off and the
                            // slot unfinished. It is also skipped when finished is true and phase2
                            // is 0.
                            if (attackSlot != null && GameCanvas.gameState != 29 && !soundOn
                                    && !attackSlot.isPurchased() && (!finished || phase2 != 0)) {
                                pushScreen(attackSlot.screenId, true);
                            }
                        }
                        break;
                }
                break;

            case 10:
                // For these one-shot types the first activation sets hidden and clears
                // animationEnded.
                // After that the actor is ignored.
                if (!actor.hidden) {
                    switch (actor.state[1]) {
                        case 0: // '\0'
                            if (actor.animationEnded) {
                                actor.hidden = true;
                                actor.animationEnded = false;
                            }
                            break;

                        case 1: // '\001'
                            if (actor.animationEnded) {
                                actor.hidden = true;
                                actor.animationEnded = false;
                            }
                            break;

                        case 2: // '\002'
                            if (actor.animationEnded) {
                                actor.hidden = true;
                                actor.animationEnded = false;
                            }
                            break;
                    }
                }
                break;

            case 22:
                switch (actor.state[1]) {
                    case 0: // '\0'
                        // Moves right 2 per tick until past mapWidth + 80, then switches to
                        // frame 1. That branch moves left 4 per tick until x drops below -160.
                        actor.posX += 2;
                        if (actor.posX > mapWidth + 80) {
                            setSpriteFrame(actor, 1, actor.getDirection(), true);
                        }
                        break;

                    case 1: // '\001'
                        actor.posX -= 4;
                        if (actor.posX < -160) {
                            setSpriteFrame(actor, 0, actor.getDirection(), true);
                        }
                        break;
                }
                break;

            case 23:
                switch (actor.state[1]) {
                    case 0: // '\0'
                        break;

                    case 1: // '\001'
                        if (actor.animationEnded) {
                            actor.hidden = true;
                            actor.animationEnded = false;
                        }
                        break;
                }
                break;

            case 12:
                if (!actor.hidden) {
                    switch (actor.state[1]) {
                        case 0: // '\0'
                            if (actor.animationEnded) {
                                actor.hidden = true;
                                actor.animationEnded = false;
                            }
                            break;
                    }
                }
                break;

            case 15:
                switch (actor.state[1]) {
                    case 0: // '\0'
                        if (actor.animationEnded) {
                            actor.animationEnded = false;
                            setSpriteFrame(actor, 2, actor.getDirection(), true);
                        }
                        break;

                    case 1: // '\001'
                        if (actor.animationEnded) {
                            // Option 100 leaves to screen 22. The return skips the currentAction
                            // reset below.
                            if (actor.lifeTicks == 100) {
                                pushScreen(22, false);
                                return;
                            }
                            // Only indexes 0 to 2 change aiLevel. Any other index keeps the
                            // previous mode.
                            switch (selectedIndex) {
                                case 0: // '\0'
                                    aiLevel = 0;
                                    break;

                                case 1: // '\001'
                                    aiLevel = 1;
                                    break;

                                case 2: // '\002'
                                    aiLevel = 2;
                                    break;
                            }
                            // mapX 0, 1 and 2 lead to screens 25, 23 and 30. Other values push
                            // nothing but still reset currentAction.
                            switch (mapX) {
                                case 0: // '\0'
                                    pushScreen(25, false);
                                    break;

                                case 1: // '\001'
                                    pushScreen(23, false);
                                    break;

                                case 2: // '\002'
                                    pushScreen(30, false);
                                    break;
                            }
                            currentAction = 0;
                        }
                        break;

                    case 2: // '\002'
                        actor.animationEnded = false;
                        break;
                }
                break;

            case 14:
                switch (actor.state[1]) {
                    case 0: // '\0'
                        if (actor.animationEnded) {
                            actor.animationEnded = false;
                            setSpriteFrame(actor, 2, actor.getDirection(), true);
                        }
                        break;

                    case 1: // '\001'
                        if (actor.animationEnded) {
                            if (actor.lifeTicks == 100) {
                                pushScreen(2, false);
                                return;
                            }
                            // mapX keeps the chosen index for the screen-15 branch, which reads it
                            // later.
                            mapX = selectedIndex;
                            if (!(selectedIndex == 0)) {
                                pushScreen(34, false);
                                break;
                            }
                            // This is soundOn or levelCharge finished. Because of
                            // short-circuiting, levelCharge is read only while sound is off.
                            if (!soundOn && levelCharge.isPurchased() || soundOn) {
                                if (hasSavedStory) {
                                    setScene(61);
                                    storyDeleted = false;
                                } else
                                    pushScreen(34, false);
                            } else {
                                pushScreen(36, false);
                            }
                        }
                        break;

                    case 2: // '\002'
                        actor.animationEnded = false;
                        break;
                }
                break;

            case 13:
                if (!actor.hidden) {
                    switch (actor.state[1]) {
                        case 0: // '\0'
                            if (actor.animationEnded) {
                                actor.hidden = true;
                                actor.animationEnded = false;
                            }
                            break;

                        case 1: // '\001'
                            if (actor.animationEnded) {
                                // Button 100 removes fighter -2 and goes back to screen 34.
                                if (actor.lifeTicks == 100) {
                                    deleteFighter(-2);
                                    pushScreen(34, false);
                                    return;
                                }
                                // In state 25 the stored stage id is saved unchanged and
                                // difficulty drops to 0.
                                if (GameCanvas.gameState == 25) {
                                    setVar("enemyID", String.valueOf(GameCanvas.currentStageId));
                                    GameCanvas.gameMode = 0;
                                    pushScreen(3, false);
                                    return;
                                }
                                if (GameCanvas.gameState == 24) {
                                    // In state 24 the id is the index plus one, e.g. index 2 gives
                                    // stage 3 and image "u_h_" + characterNames[3] + ".png".
                                    // characterNames must be longer than selectedIndex + 1 and
                                    // imageNames must have at least six entries. The byte cast
                                    // wraps past 127.
                                    GameCanvas.currentStageId = (byte) (selectedIndex + 1);
                                    setVar("enemyID", String.valueOf(GameCanvas.currentStageId));
                                    imageNames[5] = "u_h_" + characterNames[selectedIndex + 1] + ".png";
                                    // Difficulty is 3 only when finished is true and phase2 is 0.
                                    // Otherwise it is 1.
                                    if (phase2 == 0 && finished) {
                                        GameCanvas.gameMode = 3;
                                    } else {
                                        GameCanvas.gameMode = 1;
                                    }
                                    pushScreen(3, false);
                                    return;
                                }
                            }
                            // Other game states do nothing on this selection.
                            break;
                    }
                }
                break;

            case 16:
                if (!actor.hidden) {
                    switch (actor.state[1]) {
                        case 0: // '\0'
                            if (actor.animationEnded) {
                                actor.animationEnded = false;
                                actor.hidden = true;
                            }
                            break;
                    }
                }
                break;
        }
    }

    private void handleEvent(Actor actor, Actor other, short event) {
        // Event codes are grouped by their high byte: 1-9 move, 256-259 one attack chain, 512-535
        // another, 768-773 hit reactions, and larger values special states. handleDirection tests
        // action >> 8 against these groups.
        switch (event) {
            case 1792:
                actor.velocityX = 0;
                actor.gravity = 0;
                actor.speedZ = 0;
                actor.speedY = 0;
                break;

            case 3584:
                actor.velocityX = 0;
                setSpriteFrame(actor, 28, actor.getDirection(), true);
                break;

            case 3840:
                setSpriteFrame(actor, 29, actor.getDirection(), true);
                break;

            case 0:
                actor.velocityX = 0;
                actor.gravity = 0;
                actor.speedZ = 0;
                actor.speedY = 0;
                actor.jumpType = 0;
                setSpriteFrame(actor, 0, actor.getDirection(), true);

                actor.posX += actor.velocityX;

                // look for another actor standing at the same spot
                Actor obstacle = null;
                boolean foundObstacle = false;
                int obstacleIndex = 0;
                Actor otherActor = null;
                // Finds the first other actor whose x lies within half this actor's width. Only x
                // is compared, so an actor in another lane or height still counts.
                for (obstacleIndex = 0; obstacleIndex < spriteList.size(); obstacleIndex++) {
                    otherActor = getFighter(obstacleIndex);
                    if (otherActor != actor) {
                        int dx = actor.posX - otherActor.posX;

                        if (Math.abs(dx) <= actor.width / 2) {
                            foundObstacle = true;
                            obstacle = otherActor;
                            break;
                        }
                    }
                }
                actor.posX -= actor.velocityX;

                if (foundObstacle && obstacle != null) {
                    // The actor is pushed back only when it faces right within two widths of the
                    // right screen edge, or faces left within two widths of the left edge. For
                    // example, with width 40, screenWidth 240 and cameraX 0, a right-facing actor
                    // at x 170 passes 170 > 160 and moves left 20. It moves 40 if its opponent is
                    // within 40. This path needs actor.opponent to be set.
                    if ((actor.getDirection() == 2) && (actor.posX - cameraX > screenWidth - actor.width * 2)) {
                        int pushAmount = actor.width / 2;
                        if (Math.abs(actor.posX - actor.opponent.posX) < actor.width) {
                            pushAmount = actor.width;
                        }
                        actor.posX += -pushAmount;
                    } else {
                        if (!(actor.getDirection() == 1) || (actor.posX - cameraX >= actor.width * 2)) {
                            // Here break leaves the whole event switch, so no push is applied.
                            break;
                        }
                        int pushAmount = actor.width / 2;
                        if (Math.abs(actor.posX - actor.opponent.posX) < actor.width) {
                            pushAmount = actor.width;
                        }
                        actor.posX += pushAmount;
                    }
                }
                break;

            case 1:
                // Only a direction of exactly 1 or 2 moves horizontally. Combined values such as
                // 2|8 take the vertical branches. A value that matches no branch keeps the
                // previous speeds.
                if (actor.getDirection() == 2) {
                    actor.velocityX = 4;
                    actor.speedY = 0;
                } else if (actor.getDirection() == 1) {
                    actor.velocityX = -4;
                    actor.speedY = 0;
                } else if ((actor.getDirection() & 4) != 0) {
                    actor.velocityX = 0;
                    actor.speedY = -2;
                } else if ((actor.getDirection() & 8) != 0) {
                    actor.velocityX = 0;
                    actor.speedY = 2;
                }
                setSpriteFrame(actor, 2, actor.getDirection(), false);
                break;

            case 2:
                if (actor.getDirection() == 2) {
                    actor.velocityX = 8;
                    actor.speedY = 0;
                } else if (actor.getDirection() == 1) {
                    actor.velocityX = -8;
                    actor.speedY = 0;
                }
                setSpriteFrame(actor, 3, actor.getDirection(), false);
                break;

            case 3:
                if (actor.getDirection() == 2) {
                    actor.velocityX = -4;
                    actor.speedY = 0;
                } else if (actor.getDirection() == 1) {
                    actor.velocityX = 4;
                    actor.speedY = 0;
                }
                setSpriteFrame(actor, 2, actor.getDirection(), false);
                break;

            case 5:
            case 4:
                // Ties go left and up: targetX equal to posX faces 1, and targetY equal to posY
                // moves at -2.
                if (actor.targetX > actor.posX) {
                    actor.setDirection(2);
                    actor.velocityX = 4;
                } else {
                    actor.setDirection(1);
                    actor.velocityX = -4;
                }
                if (actor.targetY > actor.posY) {
                    actor.setDirection(actor.getDirection() | 8);
                    actor.speedY = 2;
                } else {
                    actor.setDirection(actor.getDirection() | 4);
                    actor.speedY = -2;
                }
                // Event 5 runs at double x speed (±8) with frame 3. Event 4 walks at ±4 with frame
                // 2.
                if (actor.action == 5) {
                    actor.velocityX <<= 1;
                    setSpriteFrame(actor, 3, actor.getDirection(), true);
                } else {
                    setSpriteFrame(actor, 2, actor.getDirection(), true);
                }
                break;

            case 7:
                break;

            case 8:
                actor.speedZ = -12;
                actor.gravity = 4;
                // Bit 2 set (facing right) gives -15, so this hop moves against the facing.
                actor.velocityX = (actor.getDirection() & 2) != 0 ? -15 : 15;
                setSpriteFrame(actor, 4, actor.getDirection(), false);
                break;

            case 9:
                setSpriteFrame(actor, 21, actor.getDirection(), true);
                break;

            case 16:
                setSpriteFrame(actor, 5, actor.getDirection(), false);
                break;

            case 256:
                setSpriteFrame(actor, 6, actor.getDirection(), true);
                break;

            case 257:
                if (actor.jumpType == 4) {
                    launchCombatant(actor, 0, 0, -25, 3);
                } else if (actor.jumpType == 1) {
                    launchCombatant(actor, -8, 0, -25, 3);
                } else if (actor.jumpType == 2) {
                    launchCombatant(actor, 8, 0, -25, 3);
                }
                setSpriteFrame(actor, 7, actor.getDirection(), true);
                break;

            case 258:
                actor.gravity = 3;
                setSpriteFrame(actor, 8, actor.getDirection(), true);
                break;

            case 259:
                actor.velocityX = 0;
                actor.gravity = 0;
                actor.speedZ = 0;
                actor.speedY = 0;
                break;

            case 512:
                setSpriteFrame(actor, 15, actor.getDirection(), true);
                break;

            case 513:
                if (matchesLane(actor, 2)) {
                    if (actor.getDirection() == 2) {
                        actor.velocityX = 5;
                        actor.speedZ = -10;
                    } else if (actor.getDirection() == 1) {
                        actor.velocityX = -5;
                        actor.speedZ = -10;
                    }
                    actor.gravity = 2;
                } else if (matchesLane(actor, 4)) {
                    setShake(2, 1, true);
                } else if (matchesLane(actor, 8)) {
                    actor.velocityX = actor.getDirection() == 2 ? 10 : -10;
                } else {
                    actor.velocityX = 0;
                }
                setSpriteFrame(actor, 18, actor.getDirection(), true);
                break;

            case 514:
                if (actor.getDirection() == 2) {
                    actor.speedY = 0;
                    actor.velocityX = 0;
                } else if (actor.getDirection() == 1) {
                    actor.speedY = 0;
                    actor.velocityX = 0;
                }
                setSpriteFrame(actor, 19, actor.getDirection(), true);
                break;

            case 515:
                if (matchesLane(actor, 1)) {
                    actor.velocityX = actor.getDirection() == 2 ? 15 : -15;
                } else if (matchesLane(actor, 2)) {
                    actor.velocityX = actor.getDirection() == 2 ? 15 : -15;
                } else if (matchesLane(actor, 7)) {
                    setShake(1, 1, true);
                } else if (matchesLane(actor, 5)) {
                    actor.velocityX = actor.getDirection() == 2 ? 5 : -5;
                }
                setSpriteFrame(actor, 20, actor.getDirection(), true);
                break;

            case 516:
                setSpriteFrame(actor, 17, actor.getDirection(), true);
                break;

            case 517:
                setSpriteFrame(actor, 16, actor.getDirection(), true);
                break;

            case 518:
                actor.velocityX = actor.getDirection() == 2 ? 4 : -4;
                setSpriteFrame(actor, 30, actor.getDirection(), true);
                break;

            case 519:
                setSpriteFrame(actor, 32, actor.getDirection(), true);
                break;

            case 520:
                setSpriteFrame(actor, 13, actor.getDirection(), true);
                break;

            case 521:
                if (matchesLane(actor, 6)) {
                    actor.velocityX = actor.getDirection() == 2 ? 10 : -10;
                    setShake(2, 1, true);
                    setSpriteFrame(actor, 14, actor.getDirection(), true);
                } else if (matchesLane(actor, 2)) {
                    actor.velocityX = 0;
                    actor.speedZ = 0;
                    setSpriteFrame(actor, 14, actor.getDirection(), true);
                    setShake(2, 3, true);
                } else if (matchesLane(actor, 1)) {
                    actor.velocityX = 0;
                    actor.speedZ = 0;
                    setSpriteFrame(actor, 14, actor.getDirection(), true);
                    setShake(2, 2, true);
                } else if (matchesLane(actor, 5)) {
                    actor.velocityX = actor.getDirection() == 2 ? 10 : -10;
                    actor.speedZ = 0;
                    setSpriteFrame(actor, 14, actor.getDirection(), true);
                }
                break;

            case 528:
                if (matchesLane(actor, 6) || matchesLane(actor, 8)) {
                    if (matchesLane(actor, 8)) {
                        actor.velocityX = 0;
                    }
                    setShake(2, 2, true);
                    setSpriteFrame(actor, 12, actor.getDirection(), true);
                }
                break;

            case 529:
                // Both events reset the player's combo and shot counts, whichever actor receives
                // them, so player must be set.
                player.combo = 0;
                shotCount = 0;
                actor.speedZ = -12;
                actor.gravity = 4;
                actor.velocityX = (actor.getDirection() & 2) != 0 ? 10 : -10;
                break;

            case 530:
                player.combo = 0;
                shotCount = 0;
                setSpriteFrame(actor, 11, actor.getDirection(), true);
                break;

            case 535:
                if (matchesLane(actor, 5)) {
                    actor.velocityX = actor.getDirection() == 2 ? 5 : -5;
                    actor.speedZ = 0;
                    setSpriteFrame(actor, 12, actor.getDirection(), true);
                }
                break;

            case 768:
            case 769:
                // The hit actor turns to face its attacker: an attacker facing right (bit 2) makes
                // it face left.
                if ((other.getDirection() & 2) != 0) {
                    actor.setDirection(1);
                } else {
                    actor.setDirection(2);
                }
                // Credits the combo to the hit actor's opponent and restarts that opponent's combo
                // timer. actor.opponent must not be null.
                Actor skillCaster = actor.opponent;
                skillCaster.comboCount++;
                skillCaster.framesSinceHit = 0;
                // The knock-back and the reaction frame play only when applyDamage returns false.
                if (!applyDamage(actor, other)) {
                    bounceOffWalls(other, actor);
                    showHitSpark(actor, true, 1);
                    setSpriteFrame(actor, 22, actor.getDirection(), true);
                }
                break;

            case 770:
            case 771:
                // Direction is copied from the attacker and then flipped. The actor ends up facing
                // the attacker and flying in the attacker's facing direction, e.g. an attacker
                // facing 2 gives direction 1 and speedX +8.
                actor.setDirection(other.getDirection());
                actor.speedY = 0;
                actor.gravity = 3;
                actor.speedZ = -13;
                if ((actor.getDirection() & 2) != 0) {
                    actor.setDirection(1);
                    actor.velocityX = 8;
                } else if ((actor.getDirection() & 1) != 0) {
                    actor.setDirection(2);
                    actor.velocityX = -8;
                }
                Actor skillCaster2 = actor.opponent;
                skillCaster2.comboCount++;
                skillCaster2.framesSinceHit = 0;
                if (!applyDamage(actor, other)) {
                    setSpriteFrame(actor, 24, actor.getDirection(), true);
                    showHitSpark(actor, true, 1);
                }
                break;

            case 772:
                actor.gravity = 3;
                actor.speedZ = -6;
                // Keeps only the sign of the horizontal speed, at magnitude 4. A speed of 0
                // becomes -4.
                if (actor.velocityX > 0) {
                    actor.velocityX = 4;
                } else {
                    actor.velocityX = -4;
                }
                setSpriteFrame(actor, 25, actor.getDirection(), true);
                break;

            case 773:
                actor.setDirection(other.getDirection());
                actor.speedY = 0;
                actor.gravity = 4;
                // Snaps the actor onto row 15 at its current x before the launch.
                actor.posY = tileToPoint(actor.posX, 15)[1];

                actor.speedZ = -15;
                if ((actor.getDirection() & 2) != 0) {
                    actor.setDirection(1);
                    actor.velocityX = 8;
                } else if ((actor.getDirection() & 1) != 0) {
                    actor.setDirection(2);
                    actor.velocityX = -8;
                }
                setSpriteFrame(actor, 24, actor.getDirection(), true);
                showHitSpark(actor, true, 1);
                break;

            case 1024:
                setSpriteFrame(actor, 28, actor.getDirection(), true);
                break;

            case 2048:
                setSpriteFrame(actor, 27, actor.getDirection(), true);
                break;

            case 2049:
                break;

            case 2816:
                // Revives the actor: full life, ground set to the camera's y, then the 258
                // transition.
                phase3 = 50;
                actor.hp = actor.maxHp;
                actor.drawY = cameraY;
                changeAction(actor, (Actor) null, (short) 258);
                // speedX is cleared after changeAction, so it is 0 whatever the 258 transition
                // set.
                actor.velocityX = 0;
                break;
        }
    }

    /**
     * 蓄力动画设置
     */
    private static void addCharge(Actor unit, int fxSlot) {
        // A unit at level 3 gains no charge. Every 128 charge turns into one level, e.g. charge
        // 120 plus fxSlot 20 gives 140, which leaves 12 and one more level. Only one level is
        // gained per call, however large fxSlot is.
        if (unit.superStocks < 3) {
            unit.energy += fxSlot;
        }
        if (unit.energy >= 128) {
            unit.energy -= 128;
            unit.superStocks++;
            // Level is capped at 3 and charge is reset to 0, so a full unit keeps no leftover
            // charge.
            if (unit.superStocks >= 3) {
                unit.superStocks = 3;
                unit.energy = 0;
            }
        }
    }

    /**
     * 动画设置和方向设置
     */
    private void handleDirection(Actor actor, int direct) {
        // The input is recorded before any check, so lastDirection changes even when the actor is
        // locked or busy.
        lastDirection = direct;
        if ((actor.action == 0) || (actor.action == 1)) {
            if (!actor.busy) {
                // Inputs 0 to 3 are screen-relative, but the actions they pick depend on facing (1
                // = left, 2 = right). For example, input 2 gives action 1 when facing left and
                // action 3 when facing right.
                if ((direct == 0) && (!(actor.action == 2))) {
                    if (actor.getDirection() == 1) {
                        changeAction(actor, (Actor) null, (short) 2);
                    } else if (actor.getDirection() == 2) {
                        changeAction(actor, (Actor) null, (short) 8);
                    }
                    return;
                } else if ((direct == 1) && (!(actor.action == 2))) {
                    if (actor.getDirection() == 1) {
                        changeAction(actor, (Actor) null, (short) 8);
                    } else if (actor.getDirection() == 2) {
                        changeAction(actor, (Actor) null, (short) 2);
                    }
                    return;
                } else if (direct == 2) {
                    if (actor.getDirection() == 1) {
                        changeAction(actor, (Actor) null, (short) 1);
                    } else if (actor.getDirection() == 2) {
                        changeAction(actor, (Actor) null, (short) 3);
                    }
                } else if (direct == 3) {
                    if (actor.getDirection() == 1) {
                        changeAction(actor, (Actor) null, (short) 3);
                    } else if (actor.getDirection() == 2) {
                        changeAction(actor, (Actor) null, (short) 1);
                    }
                } else if (direct == 4) {
                    // This power move spends a level and also needs the cooldown to have run out.
                    // The 128 set below blocks it until the cooldown drops back to 0 or below.
                    // Inputs 5 to 7 spend a level with no cooldown.
                    if ((actor.superTimer <= 0) && (actor.superStocks > 0)) {
                        actor.superStocks--;
                        actor.superTimer = 128;
                        changeAction(actor, (Actor) null, (short) 9);
                        setShake(1, 1, true);
                    }
                } else if (direct == 5) {
                    if (actor.superStocks > 0) {
                        actor.superStocks--;
                        changeAction(actor, (Actor) null, (short) 513);
                        // Inputs 5, 6 and 7 mark laneHeld[0], [1] and [2], so laneHeld must hold
                        // at least three entries.
                        laneHeld[0] = true;
                        showSuperFlash(actor, 0);
                    }
                } else if (direct == 6) {
                    if (actor.superStocks > 0) {
                        actor.superStocks--;
                        changeAction(actor, (Actor) null, (short) 516);
                        showSuperFlash(actor, 0);
                        laneHeld[1] = true;
                    }
                } else if (direct == 7) {
                    if (actor.superStocks > 0) {
                        actor.superStocks--;
                        changeAction(actor, (Actor) null, (short) 520);
                        showSuperFlash(actor, 0);
                        laneHeld[2] = true;
                    }
                } else if ((direct == 8) && (!((actor.action >> 8) == 1))) {
                    // The jumpType set here picks the launch offset in event 257: 4 gives 0, 1
                    // gives -8 and 2 gives +8 on x.
                    actor.jumpType = 4;
                    changeAction(actor, (Actor) null, (short) 256);
                } else if ((direct == 9) && (!((actor.action >> 8) == 1))) {
                    actor.jumpType = 1;
                    changeAction(actor, (Actor) null, (short) 256);
                } else if ((direct == 10) && (!((actor.action >> 8) == 1))) {
                    actor.jumpType = 2;
                    changeAction(actor, (Actor) null, (short) 256);
                } else if ((direct == 11) && (!((actor.action >> 8) == 2))) {
                    // After three hits, attackCount sends this input to the finisher 517. Events
                    // 529 and 530 reset the player's count to 0, so the next press starts again at
                    // 512.
                    if (actor.combo < 3) {
                        changeAction(actor, (Actor) null, (short) 512);
                        System.out.println("-----------SPT_ATT_FIST0---------111---------");
                    } else {
                        changeAction(actor, (Actor) null, (short) 517);
                        setSpriteFrame(actor, 16, actor.getDirection(), true);
                    }
                }
            }
        }
    }
    private boolean fireHeld;
    private boolean hitFlag;

    /**
     * Walks a fixed key sequence one step per press. hudStep only moves forward on the expected
     * key, and only resets to 0 at step 7. Every key press clears fireHeld, even one that does not
     * advance the sequence.
     */
    private void handleKey(int keyCode) {
        fireHeld = false;

        switch (hudStep) {
            case 0: if ((keyCode == Canvas.UP) || (keyCode == KEY_NUM2)) {

                    hudStep = 1;
                    player.jumpType = 4;
                    changeAction(player, null, (short)0x100);
                }
                break;
            // From this step on, a key only counts while both fighters are in action 0. This stops
            // the sequence from advancing in the middle of an animation.
            case 1: if (((keyCode == KEY_NUM5) || (keyCode == 5)) && (player.action == 0) && (player.opponent.action == 0)) {
                    hudStep = 2;
                    changeAction(player, null, (short)0x200);
                }
                break;

            case 2: if (keyCode == KEY_NUM0 && (player.action == 0) && (player.opponent.action == 0)) {
                    hudStep = 3;
                    player.superTimer = 128;
                    changeAction(player, null, (short)0x009);
                    setShake(1, 1, true);
                }
                break;

            case 3: if (keyCode == KEY_NUM7 && (player.action == 0) && (player.opponent.action == 0)) {
                    hudStep = 4;
                    changeAction(player, null, (short)0x201);
                    showSuperFlash(player, 0);
                    actionFlags[0] = true;
                }
                break;

            case 4: if (keyCode == KEY_NUM8 && (player.action == 0) && (player.opponent.action == 0)) {
                    hudStep = 5;
                    actionFlags[1] = true;
                    changeAction(player, null, (short)0x204);
                    showSuperFlash(player, 0);
                }
                break;
                
            // 49 is the MIDP code for KEY_NUM1.
            case 5: if (keyCode == 49 && (player.action == 0) && (player.opponent.action == 0)) {
                    handleDirection(player.opponent, 9);
                    hudStep = 6;
                    player.jumpType = 1;
                    changeAction(player, null, (short)0x100);
                }
                break;

            case 6: if (keyCode == KEY_NUM9 && (player.action == 0) && (player.opponent.action == 0)) {
                    hudStep = 7;
                    actionFlags[2] = true;
                    changeAction(player, null, (short)0x208);
                    showSuperFlash(player, 0);
                }
                break;
            // The last step does not check action state. It resets the sequence so it can start
            // again.
            case 7: if ((keyCode == KEY_NUM5) || (keyCode == 5)) {
                    pushScreen(22, false);
                    enemyDisplayName = null;
                    hudStep = 0;
                }
            default:
                break;
        }
    }

    /**
     * Runs once per tick for one actor. An action code keeps its group in the high byte:
     * (byte)(0x212 >> 8) is 2. Groups 1, 2, 3, 7, 8 and unknown groups return early. Only groups 0
     * and 0xe go on to the per-action movement switch at the end.
     */
    private void updateUnit(Actor actor) {
        // While the player holds a combo, each tick with phaseCounter 0 counts up. After 11 such
        // ticks (shotCount > 10) the combo drops back to 0.
        if (actor.kind==0 && (player.combo!=0)) {
            if (player.hitStop==0)
                shotCount++;
            if (shotCount>10) {
                player.combo=0;
                shotCount=0;
            }
        }
        // turn the fighters to face each other
        Actor opponent = actor.opponent;
        if ((actor.getDirection()==1) && (opponent.getDirection()==2)) {
            // The side only flips when the actor is idle (group 0), or has finished an animation
            // outside the attack group. An attack is therefore never turned around halfway
            // through.
            if (((byte)(actor.action >> 8)==0) || (actor.animationEnded && ((byte)(actor.action >> 8)!=2))) {
                if (actor.posX < opponent.posX) {
                    actor.setDirection(2);
                    // Action 0x02 is swapped for 0x003 when the side flips.
                    if (actor.action == 0x02)
                        changeAction(actor, null, (short)0x003);
                }
            }
        } else if ((actor.getDirection()==2) && (opponent.getDirection()==1)) {
            if (((byte)(actor.action >> 8)==0) || (actor.animationEnded && ((byte)(actor.action >> 8)!=2))) {
                if (actor.posX > opponent.posX) {
                    actor.setDirection(1);
                    if (actor.action == 0x02)
                        changeAction(actor, null, (short)0x003);
                }                          
            }
        } else if ((actor.getDirection()==2) && (opponent.getDirection()==2)) {
            if (actor.posX < opponent.posX) {
                if (((byte)(opponent.action >> 8)==0))
                    opponent.setDirection(1);
                if (opponent.action == 0x02)
                    changeAction(opponent, null, (short)0x003);
            } else {
                if (actor.animationEnded && ((byte)(actor.action >> 8)!=2))
                    actor.setDirection(1);
                if (actor.action == 0x02)
                    changeAction(actor, null, (short)0x003);
            }
        } else if ((actor.getDirection()==1) && (opponent.getDirection()==1)) {
            if (actor.posX > opponent.posX) {
                if (((byte)(opponent.action >> 8)==0))
                    opponent.setDirection(2);
                if (opponent.action == 0x02)
                    changeAction(opponent, null, (short)0x003);
            } else {
                if (actor.animationEnded && ((byte)(actor.action >> 8)!=2))
                    actor.setDirection(2);
                if (actor.action == 0x02)
                    changeAction(actor, null, (short)0x003);
            }
        }

        // push the actor along while the opponent walks into it
        if (isFighterId(actor.kind) && (gameState != 31)) {
            // The actor only gets pushed when params[1] is 0, the opponent is in action 1 or 2,
            // the two overlap by less than the opponent's width, and the actor is still within
            // half its width of both screen edges. Every other case clears the pushed flag.
            if (actor.state[1]==0) {
                if ((actor.opponent.action == 1) || (actor.opponent.action == 2)) {
                    if (Math.abs(actor.opponent.posX-actor.posX) < actor.opponent.width) {
                        if (((actor.posX - cameraX + (actor.width / 2))  <= screenWidth) && ((actor.posX - cameraX) > (actor.width / 2))) {
                            actor.opponent.pushed = true;
                            // The actor moves by the opponent's velocityY, so it shifts by the
                            // same amount the pusher moves.
                            actor.posX += actor.opponent.velocityX;
                        } else {
                            actor.opponent.pushed =false;
                        }
                    } else {
                        actor.opponent.pushed = false;
                    }
                } else {
                    actor.opponent.pushed = false;
                }
            } else {
                actor.opponent.pushed = false;
            }
            // Sets the pusher's speed by facing: +2 for action 1 and +4 otherwise on side 2; -2
            // and -4 on side 1.
            if (actor.opponent.pushed) {
                if (actor.opponent.getDirection() == 2) {
                    if (actor.opponent.action == 1)
                        actor.opponent.velocityX = 2;
                    else if (actor.opponent.action == 2)
                        actor.opponent.velocityX = 4;
                } else if(actor.opponent.getDirection() == 1) {
                    if (actor.opponent.action == 1) 
                        actor.opponent.velocityX = -2;
                    else if (actor.opponent.action == 2)
                        actor.opponent.velocityX = -4;
                }
            }
        }

        // the high byte of the action is its group
        switch ((byte)(actor.action >> 8)) {
            case 0: {
                break;
            }
            case 1: {
                switch (actor.action) {
                    // 0x100 runs once, then hands over to 0x101.
                    case 0x100: {
                        if (actor.animationEnded)
                            changeAction(actor, null, (short)0x101);
                        break;
                    }
                    case 0x101:
                    case 0x102: {
                        if ((((currentAction == 53) || (currentAction == 5)) && (actor.kind==0)) || ((actor.kind!=0) && (lastDirection==11))) {
                            if ((actor.speedZ!=0) && (actor.prevType != 0xb00) && (actor.prevType != 0x211) && (actor.prevType != 0x212) && (actor.action != 0x212) && (gameState != 27))
                                changeAction(actor, null, (short)0x212);
                        }

                        // Both sprite changes need the animation to be done and charge to be
                        // non-negative.
                        if ((actor.speedZ >= 0) && actor.animationEnded) {
                            if (actor.state[1] == 7) {
                                setSpriteFrame(actor, 8, actor.getDirection(), false);
                            } else if (actor.state[1] == 8) {
                                setSpriteFrame(actor, 9, actor.getDirection(), false);
                            }
                        }
                        clampToStage(actor);
                        // The movement ends when drawY reaches target, but only while charge is
                        // positive.
                        if ((actor.speedZ > 0) && (actor.drawY >= actor.posY)) {
                            changeAction(actor, null, (short)0x103);
                        }
                        updateCombatant(actor);
                        break;
                    }
                    case 0x103: {
                        if (actor.animationEnded) {
                            changeAction(actor, null, (short)0x000);
                        }
                        break;
                    }
                }
                return;
            }
            case 2: {
                if (actor.action == 0x204) {
                    if (actor.animationEnded) {
                        changeAction(actor, null, (short)0x202);
                        return;
                    }
                } else if (actor.action == 0x208) {
                    if (actor.animationEnded) {
                        changeAction(actor, null, (short)0x203);
                        return;
                    }
                } else if ((actor.action != 0x212)
                        && (actor.action != 0x202)
                        && (actor.action != 0x201)
                        && (actor.action != 0x203)
                        && (actor.action != 0x209)
                        && (actor.action != 0x217)
                        && (actor.action != 0x210)
                        && (actor.action != 0x211)
                        && (actor.action != 0x205)
                        && (actor.action != 0x206)) {
                    // Any other group-2 action counts as a finished hit. combo cycles 0..3 and
                    // then goes back to 0, and the idle counter restarts.
                    if (actor.animationEnded) {
                        player.combo++;
                        if (player.combo>3)
                            player.combo=0;
                        shotCount=0;
                        changeAction(actor, null, (short)0x000);
                    }
                } else {
                    
                    if (actor.animationEnded) { 
                        if ((actor.action == 0x212) && (actor.speedZ!=0)) {
                            changeAction(actor, null, (short)0x102);
                        } else if ((actor.action == 0x211) && (actor.speedZ >= 0)) {
                            changeAction(actor, null, (short)0x102);
                            setSpriteFrame(actor, 9, actor.getDirection(), true);
                        } else if (actor.action == 0x201) {
                            // A charge below -4 cancels the follow-up and goes straight to idle.
                            if (actor.speedZ < -4) {
                                changeAction(actor, null, (short)0x000);
                            } else {
                                // A team-0 actor follows up with 0x210 when characterId is 0x06 or
                                // 0x08 and actionFlags[0] is set. The opponent of team 0 does the
                                // same through currentStageId and laneHeld[0].
                                if (((characterId == 0x06) || (characterId == 0x08)) && (actionFlags[0]) && (actor.kind == 0)) {
                                    changeAction(actor, null, (short)0x210);
                                } else {
                                    if (((currentStageId == 0x06) || (currentStageId == 0x08)) && (laneHeld[0]) && (actor.opponent.kind == 0)) {
                                        changeAction(actor, null, (short)0x210);
                                    } else {
                                        changeAction(actor, null, (short)0x000);
                                    }
                                }
                            }
                        } else if (actor.action == 0x202) {
                            // 0x202 may launch the linked projectile only for listed ids whose
                            // flag is set. A team-0 actor is checked by characterId and
                            // actionFlags[1]; an actor facing team 0 is checked by currentStageId
                            // and laneHeld[1].
                            int[] allowedIds = {0x06, 0x02, 0x01, 0x04, 0x03, 0x05, 0x08};
                            boolean canPlayK = false;
                            for (int i=0; i<allowedIds.length; i++) {
                                if ((characterId == allowedIds[i]) && (actionFlags[1]) && (actor.kind == 0)) {
                                   canPlayK = true;
                                    break;
                                } else if ((currentStageId == allowedIds[i]) && (laneHeld[1]) && (actor.opponent.kind == 0)) {
                                    canPlayK = true;
                                    break;
                                }
                            }
                            if (canPlayK) {
                                // Both flags are cleared so that one input launches only one
                                // projectile.
                                if (actionFlags[1]) {
                                    actionFlags[1] = false;
                                }
                                if (laneHeld[1]) {
                                    laneHeld[1] = false;
                                }
                                // launch the linked projectile from the actor
                                actor.projectile.hidden = false;
                                // Sets the launch height below the actor's drawY: 40 (16*2+8)
                                // for lanes 0x04, 0x03 and 0x05, and 50 for 0x08. Any other lane
                                // uses half the height plus 20, so a height of 60 gives drawY -
                                // 50.
                                if (matchesLane(actor, 0x01))
                                    actor.projectile.drawY = actor.drawY;
                                else if (matchesLane(actor, 0x04))
                                    actor.projectile.drawY = actor.drawY-(16*2+8);
                                else if (matchesLane(actor, 0x03))
                                    actor.projectile.drawY = actor.drawY-(16*2+8);
                                else if (matchesLane(actor, 0x05))
                                    actor.projectile.drawY = actor.drawY-(16*2+8);
                                else if (matchesLane(actor, 0x08))
                                    actor.projectile.drawY = actor.drawY-50;
                                else
                                    actor.projectile.drawY = actor.drawY-(actor.height/2)-20;
                                actor.projectile.posY = actor.posY;
                                // The projectile starts one width ahead on the facing side and
                                // moves 15 per tick in that direction.
                                actor.projectile.posX = actor.posX+((actor.getDirection()==2)?actor.width:-actor.width);
                                actor.projectile.velocityX = ((actor.getDirection()==1)?-15:15);
                                setSpriteFrame(actor.projectile, 0, actor.getDirection(), true);
                                changeAction(actor, null, (short)0x207);
                            } else {
                                changeAction(actor, null, (short)0x000);
                            }
                            
                        } else if (actor.action == 0x205) {
                            changeAction(actor, null, (short)0x206);
                        } else if (actor.action == 0x203) {
                            // actionFlags[2] and laneHeld[2] are not cleared here. The same flag
                            // therefore also gates the 0x209 to 0x217 step below.
                            int[] idArray2 = {0x06, 0x02, 0x01, 0x05};
                            boolean canPlayL = false;
                            for (int i=0; i<idArray2.length; i++) {
                                if ((characterId == idArray2[i]) && (actionFlags[2]) && (actor.kind==0)) {
                                   canPlayL = true;
                                    break;
                                } else if ((currentStageId == idArray2[i]) && (laneHeld[2]) && (actor.opponent.kind == 0)) {
                                    canPlayL = true;
                                    break;
                                }
                            }
                            if (canPlayL) {
                                changeAction(actor, null, (short)0x209);
                            } else {
                                changeAction(actor, null, (short)0x000);
                            }
                        } else if (actor.action == 0x209) {
                            int[] idArray2 = {0x05};
                            boolean canPlayN = false;
                            for (int i=0; i<idArray2.length; i++) {
                                if ((characterId == idArray2[i]) && (actionFlags[2]) && (actor.kind==0)) {
                                   canPlayN = true;
                                    break;
                                } else if ((currentStageId == idArray2[i]) && (laneHeld[2]) && (actor.opponent.kind == 0)) {
                                    canPlayN = true;
                                    break;
                                }
                            }
                            if (canPlayN) {
                                changeAction(actor, null, (short)0x217);
                            } else {
                                changeAction(actor, null, (short)0x000);
                            }
                        } else {
                            changeAction(actor, null, (short)0x000);
                        }
                        
                    }
                    clampToStage(actor);
                    // Reaching target ends any group-2 action except 0x201, and also stops both
                    // velocities.
                    if ((actor.speedZ > 0) && (actor.drawY >= actor.posY) && (actor.action != 0x201)) {
                        actor.speedY = 0;
                        actor.velocityX = 0;
                        changeAction(actor, null, (short)0x000);
                    }
                    updateCombatant(actor);
                }
                // A team-0 actor is tested against its opponent. Every other actor is tested
                // against the player.
                if (actor.kind == 0) {
                    handleContact(player, player.opponent);
                    return;
                }
                handleContact(actor, player);
                return;
            }
            case 3: {
                switch (actor.action) {
                    case 0x300:
                    case 0x301: {
                        if (actor.animationEnded) {
                            changeAction(actor, null, (short)0x000);
                        } else {
                            // Until the animation ends, the two actors keep getting pushed apart
                            // every tick.
                            bounceOffWalls(actor.opponent, actor);
                        }
                        break;
                    }
                    case 0x302:
                    case 0x303:
                    case 0x304: {
                        clampToStage(actor);
                        // The landing result depends on params[1]. 24 goes to 0x304. 25 shows
                        // frame 26 and, when koFlash is set, also freezes in place. Any other
                        // value goes to 0x700, but only while koFlash is clear.
                        if ((actor.speedZ > 0) && (actor.drawY >= actor.posY)) {
                            if (actor.state[1] == 24) {
                                changeAction(actor, null, (short)0x304);
                            } else if (actor.state[1] == 25) {
                                if (koFlash) {
                                    actor.velocityX = 0;
                                    actor.hitSpark.hidden = true;
                                }
                                setSpriteFrame(actor, 26, actor.getDirection(), true);
                            } else {
                                if (!koFlash) {
                                    changeAction(actor, null, (short)0x700);
                                }
                            }
                        }
                        if (actor.kind == 0) {
                            hitFlag = true;
                        }
                        updateCombatant(actor);
                        break;
                    }
                }
                return;
            }
            case 7: {
                // Zero or negative health sends the actor to 0xf00 from any group-7 action.
                if (actor.hp <= 0) {
                    System.out.println("lie up  dead");
                    changeAction(actor, null, (short)0xf00);
                } else {
                    switch (actor.action) {
                        case 0x700: {
                            // 0x700 waits while pendingAction is 0x305, even after its animation
                            // ends.
                            if ((actor.prevType != 0x305) && actor.animationEnded) {
                                changeAction(actor, null, (short)0x800);
                            }
                            break;
                        }
                        case 0x701: {
                            if (actor.animationEnded) {
                                changeAction(actor, null, (short)0x801);
                            }
                            break;
                        }
                    }
                }
                return;
            }
            case 8: {
                if (actor.animationEnded) {
                    changeAction(actor, null, (short)0x000);
                }
                return;
            }
            case 0xe: {
                switch (actor.action) {
                    case 0xe00: {
                        if (actor.animationEnded) {
                            // The guard repeats for as long as the opponent stays in the attack
                            // group.
                            if (isAttacking(actor.opponent)) {
                                changeAction(actor, null, (short)0xe00);
                            } else {
                                changeAction(actor, null, (short)0x000);
                            }
                        }
                        break;
                    }
                }
                break;
            }
            default: {
                return;
            }
        }
        // Only groups 0 and 0xe get here. Their progress is snapped to target each tick.
        actor.drawY = actor.posY;
        switch (actor.action) {
            case 0: {
                return;
            }
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 0x10: {
                // The switch cases are full action codes 1..0x10, all of them in group 0, so 0xe00
                // falls to default.
                int collision = wallCollisionFlags(actor);
                // the stage edges that were hit are in the high half of the flags
                int dirCode;
                // An arithmetic shift keeps the sign, so a negative flag word skips the whole
                // switch. Cases 1, 4, 0x41 and 0x81 pin the actor at half width + 5 (15 for width
                // 20). Cases 2, 0x42 and 0x82 pin it at mapWidth - 5 - half width. Case 8 pins
                // it at screenWidth - half width - 5. The 0x40 and 0x80 forms also zero velocityX.
                if ((dirCode = (collision >> 16)) >= 0) {
                    switch (dirCode) {
                        case 0x1: {
                            actor.setX((actor.width>>1)+5);
                            actor.velocityX = 0;
                            break;
                        }
                        case 0x2: {
                            actor.velocityX = 0;
                            actor.posX = mapWidth - 5 - (actor.width>>1);
                            break;
                        }
                        case 0x4: {
                            actor.setX((actor.width>>1)+5);
                            actor.velocityX = 0;
                            break;
                        }
                        case 0x8: {
                            actor.velocityX = 0;
                            actor.setX(screenWidth-(actor.width>>1)-5);
                            break;
                        }
                        case 0x41: {
                            actor.setX((actor.width>>1)+5);
                            actor.velocityX = 0;
                            actor.speedY = 0;
                            break;
                        }
                        case 0x42: {
                            actor.velocityX = 0;
                            actor.speedY = 0;
                            actor.posX = mapWidth-5-(actor.width>>1);
                            break;
                        }
                        case 0x81: {
                            actor.setX((actor.width>>1)+5);
                            actor.velocityX = 0;
                            actor.speedY = 0;
                            break;
                        }
                        case 0x82: {
                            actor.velocityX = 0;
                            actor.speedY = 0;
                            actor.posX = mapWidth-5-(actor.width>>1);
                            break;
                        }
                    }
                }

                if (actor.action == 3) {
                    // Action 3 turns into the 0xe00 guard while the player's opponent is attacking
                    // and the player is idle.
                    if ((isAttacking(player.opponent))) {
                        if (isIdle(player)) {
                            changeAction(actor, null, (short)0xe00);
                        }
                    }
                } else if (actor.action == 8) {
                    if (actor.animationEnded) {
                        changeAction(actor, null, (short)0x000);
                    }
                }

                updateCombatant(actor);
                break;
            }
            case 9: {
                if (actor.animationEnded) {
                    changeAction(actor, null, (short)0x000);
                }
                break;
            }
            default: {
                return;
            }
        }
    }

    /**
     * Every path returns false. Besides clamping, an airborne moving actor loses its velocityY
     * when both fighters are crowded at one edge. On the far side that means the opponent is
     * within one width of it and the actor within 2.5 widths. On the near side the opponent is
     * within one width and the actor within two. With width 20 and screenWidth 176, the far side
     * triggers past screen x 156 for the opponent and 126 for the actor.
     */
    private boolean clampToStage(Actor actor) {
        // an airborne actor stops moving sideways when both fighters are pressed against a screen edge
        if ((actor.velocityX != 0) && (isAirborne(actor))) {
            if (((actor.opponent.posX - cameraX > (screenWidth - actor.width)) && 
                 (actor.posX - cameraX > (screenWidth - 2 * actor.width - (actor.width>>1)))) ||
                ((actor.opponent.posX - cameraX < actor.width) && (actor.posX - cameraX < 2*actor.width))) {
                actor.velocityX = 0;
                return false;
            }
        }
        int collision = wallCollisionFlags(actor);
        int dirCode;
        if ((dirCode = (collision >> 16)) >= 0) {

            switch (dirCode) {
                case 0x1: {
                    // A group-1 actor in stance 2 is left unclamped at this edge, as is one in
                    // stance 1 at case 8.
                    if (((byte)(actor.action >> 8) != 1) || (actor.jumpType != 2)) {
                        actor.setX(5+(actor.width>>1));
                        actor.velocityX = 0;
                    }
                    break;
                }
                case 0x2: {
                    actor.velocityX = 0;
                    if (actor.kind != 0) {
                        actor.posX = mapWidth-5-(actor.width/2);
                    } else {
                        actor.posX = mapWidth-5-(actor.width/2);
                    }
                    break;
                }
                case 0x4: {
                    actor.setX(5+(actor.width>>1));
                    actor.velocityX = 0;
                    break;
                }
                case 0x8: {
                    if (((byte)(actor.action >> 8) != 1) || (actor.jumpType != 1)) {
                        actor.velocityX = 0;
                        actor.setX(screenWidth-(actor.width>>1)-5);
                    }
                    break;
                }
                case 0x41: {
                    actor.setX(5+(actor.width>>1));
                    actor.velocityX = 0;
                    actor.speedY = 0;
                    break;
                }
                case 0x42: {
                    actor.velocityX = 0;
                    actor.speedY = 0;
                    // These two cases subtract the full width, not half of it.
                    actor.posX = mapWidth-5-(actor.width);
                    break;
                }
                case 0x81: {
                    actor.setX(5+(actor.width>>1));
                    actor.velocityX = 0;
                    actor.speedY = 0;
                    break;
                }
                case 0x82: {
                    actor.velocityX = 0;
                    actor.speedY = 0;
                    actor.posX = mapWidth-5-(actor.width);
                    break;
                }
            }
        }
        return false;
    }

    private boolean isIdle(Actor actor) {
        if ((byte)(actor.action >> 8)==0) {
            return true;
        }
        return false;
    }

    /**
     * True for a team-0 actor whose characterId equals laneId. Also true when currentStageId
     * equals laneId and the actor's team number equals laneId too.
     */
    private static boolean matchesLane(Actor actor, int laneId) {
        if (((characterId == laneId) && (actor.kind == 0))
            || ((currentStageId == laneId) && (actor.kind == laneId))) {
                return true;
            }
        return false;
    }

    private boolean isAttacking(Actor actor) {
        if ((byte)(actor.action >> 8)==2) {
            return true;
        }
        return false;
    }
    private boolean closeAttackLocked;

    private static boolean isAirborne(Actor actor) {
        int physState;
        // True only when stateValues[1] of the actor is 18, 19 or 20.
        if ((physState = actor.state[1]) != 18 && physState != 19 && physState != 20) {
            return false;
        }
        return true;
    }

    private static int distanceBetween(Actor first, Actor second) {
        // Only posX is compared, so this is the horizontal gap alone.
        return Math.abs(first.posX - second.posX);
    }

    private static boolean smallChance() {
        // This passes only on a roll of 2 or less. largeChance makes the same call with a bound of
        // 8, so it passes on every roll this one does and on more.
        if (randomInRange(0, 1, 11) <= 2) {
            return true;
        }
        return false;
    }

    private static boolean largeChance() {
        if (randomInRange(0, 1, 11) <= 8) {
            return true;
        }
        return false;
    }

    private boolean trySpecialMove(Actor actor, Actor target) {
        if (isAttacking(target) && distanceBetween(actor, target) < 70 && isIdle(actor)) {
            // Each canAct call makes its own randomInRange call, so both must pass. That makes the
            // move rarer than a single check would.
            if (canAct(aiLevel) && canAct(aiLevel)) {
                changeAction(actor, null, (short) 0xE00);
                return true;
            }
            return false;
        }
        return false;
    }

    private boolean tryCloseAttack(Actor actor, Actor target) {
        if (closeAttackLocked) {
            return false;
        }
        int distance = distanceBetween(actor, target);
        // The high byte of target.actionCode must not be 3. Only the low byte is cut away by the
        // shift.
        if (smallChance() && distance < 70 && actor.hitStop == 0 && canAct(aiLevel) && !isAttacking(target)
                && (byte) (target.action >> 8) != 3) {
            // This method returns true even when this second roll fails and no attack starts.
            // Callers count that as an attempt.
            if (canAct(aiLevel)) {
                startAttack(actor, 1);
            }
            return true;
        }
        return false;
    }

    private boolean tryMoveForward(Actor actor, Actor target) {
        // The actor only acts when more than half a screen away. With ScreenW 240, the gap must
        // exceed 120.
        if (distanceBetween(actor, target) > screenWidth / 2 && canAct(aiLevel)) {
            handleDirection(actor, actor.getDirection() == 1 ? 2 : 3);
            return true;
        }
        return false;
    }

    private boolean tryRunForward(Actor actor, Actor target) {
        if (distanceBetween(actor, target) > screenWidth / 2 && smallChance() && canAct(aiLevel)) {
            handleDirection(actor, actor.getDirection() == 1 ? 0 : 1);
            return true;
        }
        return false;
    }

    private boolean tryStepForward(Actor actor) {
        if (canAct(aiLevel)) {
            handleDirection(actor, actor.getDirection() == 1 ? 2 : 3);
            return true;
        }
        return false;
    }

    /**
     * Runs one decision step for the actor. updateUnit at the end still runs when hp is 0 or
     * gameState is 27, but not after the two early returns.
     */
    private void updateAI(Actor actor) {
        if (actor.aiDisabled) {
            return;
        }
        if (gameState >= 35) {
            return;
        }
        Actor target = actor.opponent;
        // Following needs the target's stateValues[1] at 0 and the actor's actionCode at 1 or 2.
        // It also needs a horizontal gap smaller than target.width.
        if (target.state[1] == 0 && (actor.action == 1 || actor.action == 2)) {
            if (Math.abs(target.posX - actor.posX) >= target.width) {
                actor.pushed = false;
            } else if (target.posX - cameraX + target.width / 2 <= screenWidth && target.posX - cameraX > target.width / 2) {
                actor.pushed = true;
                actor.posX += target.velocityX;
            } else {
                actor.velocityX = 0;
                actor.pushed = false;
            }
        } else {
            actor.pushed = false;
        }
        if (actor.pushed) {
            if (actor.getDirection() == 2) {
                if (target.posX - cameraX + target.width / 2 <= screenWidth && target.posX - cameraX > target.width / 2) {
                    if (actor.action == 1) {
                        target.velocityX = 2;
                    } else if (actor.action == 2) {
                        target.velocityX = 4;
                    }
                } else {
                    actor.velocityX = 0;
                    System.out.println("ffff");
                }
            } else if (target.getDirection() == 1) {
                if (target.posX - cameraX + target.width / 2 <= screenWidth && target.posX - cameraX > target.width / 2) {
                    if (actor.action == 1) {
                        target.velocityX = -2;
                    } else if (actor.action == 2) {
                        target.velocityX = -4;
                    }
                } else {
                    actor.velocityX = 0;
                }
            }
        }
        if (!koFlash && actor.hp > 0 && gameState != 27) {
            /*对空判定*/
            if (!trySpecialMove(actor, target)) {
                if (isAirborne(target) && isIdle(actor)) {
                    if (smallChance()) {
                        handleDirection(actor, actor.getDirection() == 2 ? 9 : 10);
                    } else if (largeChance()) {
                        changeAction(actor, null, (short) 0xE00);
                    }
                }
            }
            // Direction 11 is sent only while the actor is in hit stun and within 70 of the
            // target.
            if (actor.hitStop != 0 && distanceBetween(actor, target) < 70 && canAct(aiLevel)) {
                handleDirection(actor, 11);
            }
            if (target.action == 257) {
                if (actor.superStocks > 0) {
                    if (canAct(aiLevel)) {
                        // Bands are checked nearest first: under 70, then under 90, then under
                        // 120. Beyond 120 nothing is sent.
                        if (distanceBetween(actor, target) < 70) {
                            handleDirection(actor, 7);
                        } else if (distanceBetween(actor, target) < 90) {
                            handleDirection(actor, 5);
                        } else if (distanceBetween(actor, target) < 120) {
                            handleDirection(actor, 6);
                        }
                    }
                } else if (canAct(aiLevel) && canAct(aiLevel)) {
                    if (target.kind == 4) {
                        if (distanceBetween(actor, target) < 70) {
                            handleDirection(actor, 8);
                        }
                    } else if (target.kind == 1) {
                        handleDirection(actor, 9);
                    } else if (target.kind == 1) {
                        handleDirection(actor, 10);
                    }
                }
            }
            if (smallChance() && canAct(aiLevel) && canAct(aiLevel) && distanceBetween(actor, target) < 70
                    && actor.hitStop == 0 && !isAttacking(target) && (byte) (target.action >> 8) != 3) {
                startAttack(actor, 1);
            }
            trySpecialMove(actor, target);
            actor.thinkCount++;
            // Mode 1 starts when the actor trails the target by 10 or more hp. subState resets to
            // 0 only on the switch into it, so a running mode-1 sequence is not restarted.
            if (Math.abs(actor.hp - target.hp) >= 10 && actor.hp <= target.hp) {
                if (actor.hp < target.hp) {
                    if (actor.aiMode != 1) {
                        actor.lifeTicks = 0;
                    }
                    actor.aiMode = 1;
                }
            } else {
                // A sequence is picked when leaving mode 1 or when subState is 0. A negative
                // currentMusic gives a negative remainder, matches none of the three and leaves
                // subState as it was.
                if (actor.aiMode != 0 || actor.lifeTicks == 0) {
                    if (currentMusic % 3 == 0) {
                        setState(actor, 9);
                    } else if (currentMusic % 3 == 1) {
                        setState(actor, 6);
                    } else if (currentMusic % 3 == 2) {
                        setState(actor, 7);
                    }
                }
                actor.aiMode = 0;
            }
        }
        if (actor.hp > 0 && gameState != 27) {
            switch (actor.action) {
                case 0:
                    if (!koFlash) {
                        if (smallChance() && smallChance()) {
                            handleDirection(actor, 4);
                        }
                        if (actor.aiMode == 1) {
                            // Mode 1 cycles its states 0, 1, 3, 2 and back to 0.
                            switch (actor.lifeTicks) {
                                case 0:
                                    if (distanceBetween(actor, target) < screenWidth / 2) {
                                        handleDirection(actor, actor.getDirection() == 1 ? 1 : 0);
                                        actor.counter++;
                                    }
                                    if (actor.counter > 1) {
                                        setState(actor, 1);
                                    }
                                    break;
                                case 1:
                                    if (tryMoveForward(actor, target)) {
                                        actor.counter++;
                                    }
                                    if (actor.counter <= 1 && !tryCloseAttack(actor, target)) {
                                        break;
                                    }
                                    setState(actor, 3);
                                    break;
                                case 2:
                                    if (tryRunForward(actor, target)) {
                                        actor.counter++;
                                    }
                                    if (actor.counter <= 1 && !tryCloseAttack(actor, target)) {
                                        break;
                                    }
                                    setState(actor, 0);
                                    break;
                                case 3:
                                    actor.counter++;
                                    if (actor.counter > 1) {
                                        setState(actor, 2);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // This break leaves the actionCode switch, so the mode-0 block below
                            // never runs in the same step as mode 1.
                            break;
                        }
                        if (actor.aiMode == 0) {
                            // Mode 0 cycles its states 9, 6, 8, 7, 5, 10 and back to 9.
                            switch (actor.lifeTicks) {
                                case 5:
                                    if (tryStepForward(actor)) {
                                        // A successful step clears closeAttackLocked. While it is
                                        // set, tryCloseAttack always returns false.
                                        closeAttackLocked = false;
                                        actor.counter++;
                                    }
                                    // The limit is drawn again on every call, so how long this
                                    // state lasts varies.
                                    if (actor.counter > randomInRange(0, 0, 1)) {
                                        setState(actor, 10);
                                    }
                                    break;
                                case 6: {
                                    if (tryMoveForward(actor, target)) {
                                        actor.counter++;
                                        System.out.println("spt.lv = " + actor.counter);
                                    }
                                    boolean closeAttacked = tryCloseAttack(actor, target);
                                    if (actor.counter <= 0 && closeAttacked) {
                                        break;
                                    }
                                    setState(actor, 8);
                                    break;
                                }
                                case 7:
                                    if (tryRunForward(actor, target)) {
                                        actor.counter++;
                                        System.out.println("spt.lv = " + actor.counter);
                                    }
                                    if (actor.counter <= 1 && tryCloseAttack(actor, target)) {
                                        break;
                                    }
                                    setState(actor, 5);
                                    break;
                                case 8:
                                    actor.counter++;
                                    System.out.println("spt.lv = " + actor.counter);
                                    if (actor.counter <= randomInRange(0, 8, 30) && tryCloseAttack(actor, target)) {
                                        break;
                                    }
                                    setState(actor, 7);
                                    break;
                                case 9:
                                    if (!tryStepForward(actor)) {
                                        actor.counter++;
                                    }
                                    if (actor.counter > 1) {
                                        setState(actor, 6);
                                    }
                                    break;
                                case 10:
                                    handleDirection(actor, actor.getDirection() == 1 ? 10 : 9);
                                    if (actor.counter <= 1 && tryCloseAttack(actor, target)) {
                                        break;
                                    }
                                    setState(actor, 9);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        updateUnit(actor);
    }

    private static void setState(Actor actor, int stateValue) {
        // Clearing counter lets every state count its own steps from zero.
        actor.counter = 0;
        actor.lifeTicks = stateValue;
    }

    private boolean canAct(byte difficulty) {
        if (difficulty == 0) {
            if (smallChance()) return true;
            else return false;
        }
        if (difficulty == 1) {
            if (randomInRange(0, 1, 11) <= 4) return true;
            else return false;
        }
        if (difficulty == 2) {
            if (largeChance()) return true;
            else return false;
        }
        // Any aiLevel other than 0, 1 or 2 never acts. The three levels pass on rolls up to 2, 4
        // and 8.
        return false;
    }

    private void startAttack(Actor actor, int attackType) {
        // No new action starts while the high byte of actionCode is 2. speed is zeroed first so
        // the actor stops before the action changes.
        if ((byte) (actor.action >> 8) != 2) {
            if (actor.velocityX != 0) {
                actor.velocityX = 0;
            }
            changeAction(actor, null, (short) 517);
        }
    }

    private String[] readLines(String path, int index) {
        StringBuffer buffer = new StringBuffer();
        ObjectList lines = new ObjectList();
        DataInputStream stream = openStream(path);
        try {
            /*跳过开头的两个字节*/
            stream.skip(2L);
            char readChar;
            /*读到文件末尾时由异常结束循环*/
            while ((readChar = stream.readChar()) != -1) {
                if (readChar == '\n') {
                    // Each line is assumed to end in a carriage return before '\n'. The character
                    // before the newline is dropped.
                    buffer.deleteCharAt(buffer.length() - 1);
                    lines.add(buffer.toString());
                    buffer.delete(0, buffer.length());
                    continue;
                }
                buffer.append(readChar);
            }
        } catch (Exception e) {
        } finally {
            closeStream(stream);
        }
        // A last line with no newline is kept. An empty trailing buffer adds nothing.
        if (buffer.length() > 0) {
            lines.add(buffer.toString());
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private static void drawMirrored(Graphics g, Image img, int x, int y, int anchor) {
        // Transform 2 is Sprite.TRANS_MIRROR, a horizontal flip.
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 2, x, y, anchor);
    }

    private static void drawFlippedV(Graphics g, Image img, int x, int y, int anchor) {
        // Transform 1 is TRANS_MIRROR_ROT180, a vertical flip.
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 1, x, y, anchor);
    }

    private static void drawRotated180(Graphics g, Image img, int x, int y, int anchor) {
        // Transform 3 is TRANS_ROT180. Anchor 0 is treated as top-left, whatever the anchor
        // argument holds.
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 3, x, y, 0);
    }

    private static void drawRotated270(Graphics g, Image img, int x, int y, int anchor) {
        // Transform 6 is TRANS_ROT270. Anchor 0 again places the top-left corner at x, y.
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 6, x, y, 0);
    }
}
