import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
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
    private boolean repaintPending;
    private byte phase;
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
    private boolean menuShown;
    private byte startMode;
    private String message;
    private String objectiveText;
    private String bgmName;
    private String message2;
    private String footer;
    private boolean finished;
    private boolean canExitGame;
    private int count;
    private int colCount;
    private int phase3;
    private Image backdrop;
    private Image backImage;
    private Image backdrop2;
    private RecordStore settingsStore;
    private int frameCount = 0;
    private RecordStore configStore;
    private int frameCount2 = 0;
    private int timer;
    private boolean soundOn;
    private boolean hasSaveFile;
    private boolean isOneMode;
    private Menu attackSlot;
    private Menu jqModeMenu;
    private Menu altActor;
    private Menu bossFrames;
    private Menu angerMenu;
    private boolean keyLocked;
    private boolean keyReleased;
    private int scrollX2;
    private int scrollY;
    private int cellHeight2;
    private int inputFlags;
    private MessageConnection smsConnection = null;
    private String inputText = "";
    private boolean imagesLoaded;
    private Image[] effectImages;
    private int effectIndex;
    private String lastCommand = "null";
    private boolean isNetworkMode;
    private boolean smsSent;
    private int smsRetry;
    private static byte animLength = 40;
    private int pageIndex;
    private String[] menuItems;
    private String[] menuHints;
    private String saveFileName;
    private Actor currentActor;
    private Image loadingImage;
    private byte loadStep = 0;
    private static byte difficulty;
    private String playerName;
    private String enemyName;
    private byte charIndex;
    private static byte roundCounter;
    private static long lastTick;
    public static int screenWidth;
    public static int screenHeight;
    private static int centerX;
    private static int centerY;
    private static Font menuFont;
    private static int lineHeight;
    private int pressedKey;
    private int heldKey;
    private int releasedKey;
    private int keyRepeatCount;
    private int keyTimer;
    private boolean paused;
    private int stateTimer;
    private int stateStep;
    private int stateDelay;
    private static int gameState;
    private static int lastMode;
    private static int nextState;
    private static int dialogScreenType;
    private byte alphaLevel;
    public String errorMessage = null;
    private Actor player;
    private int selectedIndex;
    private int leftCharges;
    private boolean fighterTouched;
    private ObjectList fighterList;
    public int chargeLevel;
    public boolean dirty;
    public boolean busy;
    public int focusIndex = -1;
    private Controller owner;
    private boolean hardMode;
    private byte keyValue;
    private int currentHp;
    private static int tileWidth;
    private static int tileHeight;
    public static int cameraX;
    public static int cameraY;
    private static int maxX;
    private static int maxY;
    private static int viewWidth;
    private static int viewHeight;
    private static int gridCols;
    private static int gridRows;
    private short[][] tileMap;
    private int collisionTileW;
    private int collisionTileH;
    private static int centerX2;
    private int focusY;
    private int cameraSpeedX;
    private int cameraSpeedY;
    private Actor focusActor;
    private boolean followCamera;
    /**
     * Instance initialisers run after the static block has set screenWidth to 320, so this is 160;
     * the margins below are 80 and 240, fullWidth is 320 and widthUnit is 1.
     */
    private int cameraLeadX = screenWidth >> 1;
    private static int bottomY;
    private byte dirX;
    private byte dirY;
    private boolean cameraLocked;
    private int cameraMarginLeft = screenWidth / 4;
    private int cameraMarginRight = screenWidth * 3 / 4;
    private int scrollOffset;
    private int linesPerPage = 2;
    private String hintText;
    private ObjectList spriteList;
    private boolean textVisible;
    private int textColor = 16777215;
    private int fullWidth = screenWidth;
    private ObjectList pendingSprites = new ObjectList();
    private int hoverIndex = 0;
    private static byte[] slotOrder;
    private static byte characterId;
    private static byte currentStageId;
    private static String resourcePath;
    private byte stageIndex;
    private byte direction = -1;
    private byte selectedStage = 0;
    private short blackBarSize = 0;
    private byte menuCursor = 0;
    private byte talkStep;
    private boolean logicReady;
    private int animTick;
    private Image[] backgroundImages;
    private boolean hasItems;
    private boolean awaitingInput;
    private boolean hasText;
    private boolean gameOver3;
    private boolean gameOver2;
    private boolean gameOver;
    private byte playerWins;
    private boolean hitFlag;
    private byte[] menuOrder = new byte[]{0, 7, 8, 9};
    private byte functionNo;
    private int cursorIdx;
    private ObjectList activeEntityList = new ObjectList();
    public static int maxFrames;
    private static int highScore;
    private static ObjectList waitQueue;
    private static Hashtable settings;
    private static ObjectList effectQueue;
    private int selectCount;
    private boolean has1stSMS;
    private boolean has2ndSMS;
    private int runCount;
    private ObjectList soundList = new ObjectList();
    private int renderedCount;
    private static Random random;
    private static String[] musicFiles;
    private static int audioInitFlag;
    private Player musicPlayer;
    private VolumeControl volumeControl;
    public static int musicIndex;
    private Image header;
    private int shakeTicks = 0;
    private boolean debugMode;
    private int infoPosX;
    private int infoPosY;
    private int infoWidth;
    private int infoHeight;
    private int menuHeight = 40;
    private String objectString = null;
    private String[] langLines;
    private String[] textLoadingMenu;
    private String[] aboutLines;
    private static String[] characterNames;
    private static String[] imageNames;
    private static Object[] imageCache;
    private boolean newGame;
    private byte resetCount;
    private boolean[] actionFlags = new boolean[3];
    private boolean[] laneHeld = new boolean[3];
    private int charaSelect;
    private boolean isScrollUp;
    private boolean isScrollDown;
    private boolean isScrollLeft;
    private boolean isScrollRight;
    private boolean isKeyHeld;
    private int totalPages;
    private byte demoMode = 0;
    private boolean stageCleared;
    private boolean gameFinished;
    private int frameSkip = 4;
    private int frameDuration;
    private int fadeLevel = 0;
    private int widthUnit = screenWidth >> 8;

    static {
        byte[] digits = {50, 56, 52, 54, 53, 49, 51, 48};
        lastTick = 40L;
        screenWidth = 320;
        screenHeight = 240;
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        menuFont.stringWidth("中");
        lineHeight = menuFont.getHeight();
        // gameState still holds its default 0 here, so lastMode starts at 0.
        lastMode = gameState;
        dialogScreenType = -1;
        tileWidth = 16;
        tileHeight = 16;
        viewWidth = screenWidth;
        viewHeight = screenHeight;
        // The shift by 4 divides by 16 and must follow tileWidth and tileHeight; plus one, this
        // gives 21 columns and 16 rows for 320x240.
        gridCols = (viewWidth >> 4) + 1;
        gridRows = (viewHeight >> 4) + 1;
        centerX2 = screenWidth >> 1;
        // Two tile heights above the bottom of the view: 240 - 32 = 208.
        bottomY = viewHeight - (tileHeight << 1);
        slotOrder = new byte[7];
        resourcePath = "/pack/resource0.pak";
        waitQueue = new ObjectList();
        settings = new Hashtable();
        effectQueue = new ObjectList();
        random = new Random(System.currentTimeMillis());
        musicFiles = new String[]{"m_cg.mid", "m_title.mid", "m_sel.mid", "m_athean.mid", "m_iori.mid", "m_gis.mid"};
        audioInitFlag = 1;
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
            dos.writeUTF(saveFileName);
            printLog("writeUTF(PLAYERNAME) = " + playerName);
            printLog("writeUTF(ENEMYNAME) = " + enemyName);
            printLog("writeUTF(storyScriptName) = " + saveFileName);
            dos.writeByte(demoMode);
            dos.writeBoolean(hardMode);
            for (byte i = 0; i < slotOrder.length; i++) {
                dos.writeByte(slotOrder[i]);
            }
            dos.writeByte(currentStageId);
            dos.writeByte(playerWins);
            configStore = RecordStore.openRecordStore(ss, true);
            byte[] var14 = baos.toByteArray();

            if (configStore.getNumRecords() == 0) {
                // The returned record ID is kept in frameCount2 for later setRecord and getRecord
                // calls.
                frameCount2 = configStore.addRecord(var14, 0, var14.length);
            } else {
                configStore.setRecord(frameCount2, var14, 0, var14.length);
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
            frameCount2 = configStore.getNextRecordID();
            if (frameCount2 > 0) {
                frameCount2--;
            }
            if (configStore.getNumRecords() == 0) {
                frameCount2 = configStore.addRecord(bs, 0, bs.length);
            } else {
                ByteArrayInputStream bais = null;
                DataInputStream dis = null;
                printLog("read 000 ");
                byte[] tmp = configStore.getRecord(frameCount2);
                printLog("read 111 ");
                bais = new ByteArrayInputStream(tmp);
                printLog("read 222 ");
                dis = new DataInputStream(bais);
                printLog("read 333 ");
                // The read order must match saveStory exactly: three UTF strings, demoMode,
                // hardMode, slotOrder.length bytes (7), currentStageId, playerWins. A shorter
                // record, such as the 4-byte placeholder added above, ends in an exception after
                // the fields read before it have already been changed.
                playerName = dis.readUTF();
                enemyName = dis.readUTF();
                saveFileName = dis.readUTF();
                printLog("readUTF(PLAYERNAME) = " + playerName);
                printLog("readUTF(ENEMYNAME) = " + enemyName);
                printLog("readUTF(storyScriptName) = " + saveFileName);
                demoMode = dis.readByte();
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
        objectiveText = config.getObjectiveText();
        message = config.getMessage();
        finished = config.isFinished();
        canExitGame = config.canExitGame();
        soundOn = config.isSoundOn();
        hasSaveFile = config.hasSaveFile();
        timer = config.getTimer();
        bgmName = config.getBgmName();
        message2 = config.getMessage2();
        phase3 = config.getPhase();
        count = config.getCount();
        colCount = config.getColCount();
        isOneMode = config.getOption(0).compareTo("1") == 0;

        // the configured level decides how many banner images are loaded
        if (timer == 0) {
            // animLength grows by 35 per level (35, 70, 105); level 0 and any unknown value give
            // 0.
            animLength = 0;
        } else if (timer == 1) {
            animLength = 35;
            try {
                backdrop = Image.createImage("/net.png");
            } catch (Exception _ex) {
            }
        } else if (timer == 2) {
            animLength = 70;
            // All three images load inside one try, so a failure leaves that image and every later
            // one null while earlier ones stay loaded.
            try {
                backdrop = Image.createImage("/net.png");
                backImage = Image.createImage("/sp.png");
                backdrop2 = Image.createImage("/cp.png");
            } catch (Exception _ex) {
            }
        } else if (timer == 3) {
            animLength = 105;
            try {
                backdrop = Image.createImage("/net.png");
                backImage = Image.createImage("/sp.png");
                backdrop2 = Image.createImage("/cp.png");
            } catch (Exception _ex) {
            }
        } else {
            animLength = 0;
        }

        loadData();
        if (!finished) {
            startMode = 2;
        }

        if (config.getPhase() == 0) {
            // colCount / count is integer division and throws ArithmeticException when count is 0.
            attackSlot = new Menu("fighter_start", (byte) (colCount / count), (byte) 35,
                    GameConfig.wrapText(GameConfig.readText("yichaTip.txt"), screenWidth - 10, menuFont, 'n'));
            String[] pramList;
            // Only a list of exactly two parameters replaces objectiveText and message; otherwise
            // the values read from the config remain.
            if ((pramList = GameConfig.readParams()) != null && pramList.length == 2) {
                objectiveText = pramList[0];
                message = pramList[1];
            }
        } else {
            attackSlot = new Menu("TieQ_start", (byte) (colCount / count), (byte) 35,
                    GameConfig.wrapText(config.getTip(0), screenWidth - 10, menuFont, 'n'));
        }

        // Integer division: count 1 gives 2, count 2 gives 1, and any larger count gives 0.
        jqModeMenu = new Menu("TieQ_jqmode", (byte) (2 / count), (byte) 36, GameConfig.wrapText(config.getTip(1), screenWidth - 10, menuFont, 'n'));
        altActor = new Menu("TieQ_person", (byte) (2 / count), (byte) 37, GameConfig.wrapText(config.getTip(2), screenWidth - 10, menuFont, 'n'));
        bossFrames = new Menu("TieQ_noenemy", (byte) (2 / count), (byte) 38, GameConfig.wrapText(config.getTip(3), screenWidth - 10, menuFont, 'n'));
        angerMenu = new Menu("TieQ_anger", (byte) (2 / count), (byte) 39, GameConfig.wrapText(config.getTip(4), screenWidth - 10, menuFont, 'n'));
        attackSlot.prepare();
        jqModeMenu.prepare();
        angerMenu.prepare();
        altActor.prepare();

        awaitingInput = true;
        hasItems = true;
        hasText = true;
        gameOver3 = true;
        gameOver2 = true;
        gameOver = true;

        applyLanguage(0);
        langLines = readLines("lang.txt", 2);

        putSetting("自动触发", String.valueOf(0));
        putSetting("时间触发", String.valueOf(3));
        putSetting("精灵触发", String.valueOf(4));
        putSetting("DEAD", String.valueOf(3840));
        putSetting("WIN", String.valueOf(16));
        putSetting("JPOVER", String.valueOf(259));
        putSetting("initPx", String.valueOf(7));
        putSetting("initEx", String.valueOf(17));
        putSetting("fontRound", String.valueOf(9));
        putSetting("fontEnd", String.valueOf(10));
        // These entries copy the values as they stand now; later changes to playerName, enemyName,
        // currentStageId or resetCount are not reflected in settings.
        putSetting("playerName", playerName);
        putSetting("enemyName", enemyName);
        putSetting("enemyID", String.valueOf(currentStageId));
        putSetting("round", String.valueOf(resetCount));
        putSetting("第一回合", String.valueOf(0));

        applyLanguage(0);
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
        scrollY--;
        g.setClip(0, 0, screenWidth, screenHeight);
        Panel.fillAlphaRect(g, packedColor, 0, y, w, h);
        // The clip stops one row short of the bottom, so text cannot overdraw the soft-key labels.
        g.setClip(0, y, w, h - rowHeight);
        g.setColor(0xFFFFFF);

        if (phase > 0) {
        	g.setClip(0, 0, screenWidth, screenHeight);
        	phase++;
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
        if (isScrollDown)
        {
            cellHeight2 += 3;
        }
        else if (isScrollUp)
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
		isNetworkMode = true;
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
            // leaves inputFlags at 0.
            inputFlags = smsConnection.numberOfSegments(msgText);
            if (inputFlags > 0) {
				inputFlags <<= 10;
			}
			inputText = smsConnection.toString();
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
}
