import java.util.Hashtable;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

//! Main application canvas. Owns the run loop, drawing, input, and game state.
public final class GameCanvas extends Canvas implements Runnable {
    private boolean storyMode;
    private byte subState;
    private static int rowHeight = 24;
    private static int scale = 100;
    private boolean paused;
    private byte menuIndex;
    private String infoText;
    private String helpText;
    private Image backImage;
    private Image frontImage;
    private int frame = 0;
    private int tick;
    private Scene scene;
    private boolean hasSavedStory;
    private int scrollOffset;
    private int scrollEnd;
    private boolean roundEnded;
    private Image[] backgrounds;
    private int mappedKey;
    /**
     * The literal string "null" is the no-name marker here, not a null reference. Screen 22 resets
     * it.
     */
    private String savedName = "null";
    private boolean musicPlaying;
    private int textScroll;
    private String[] textLines;
    private String[] helpLines;
    private String storyFile;
    private Actor cgActor;
    private Image cgImage;
    /**
     * Chooses what initScreen(3) loads: 0 story, 1 free, 2 challenge with random fighters, 3 the
     * "tryws" script, 4 the saved story.
     */
    private static byte gameMode;
    private String playerName;
    private static long frameDelay;
    public static int screenWidth;
    private static Font font;
    private int menuLevel;
    private int roundTime;
    private static int screenId;
    private Actor player;
    private Script script;
    private boolean deadMode;
    private short[][] frameTable;
    private static byte[] storyOrder;
    private boolean loading;
    private Image[] images;
    private byte storyStage;
    private boolean initializing;
    private byte skillIndex;
    private int selection;
    public static int gameState;
    private static int cacheSize;
    private static ObjectList spriteList;
    private static Hashtable imageCache;
    private int challengeLevel;
    private boolean roundWon;
    private int winsRight;
    private int winsLeft;
    private String[] storyLines;
    private String[] langLines;
    private String[] modeLines;
    private static String[] fighterNames;
    private boolean selectionDone;
    private boolean[] unlocked;
    private int teachStep;
    private boolean pauseRequested;

    /**
     * Prepares the screen with the given id. Most cases first release the previous screen's
     * resources. Screens 3, 27 and 29 also run a script to completion before returning. Ids
     * without a case only get the frame delay set at the end.
     */
    public final void initScreen(int screen) {
        switch (screen) {
            case 1:
                {
                    releaseResources();
                    this.images = null;
                    loadResource(123);
                    loadResource(124);
                    break;
                }
            case 2:
                {
                    // Drops all images, sprites and cached images before loading the next set.
                    // cacheSize is reset together with the cache.
                    this.backgrounds = null;
                    this.images = null;
                    releaseResources();
                    loading = true;
                    player = null;
                    gameState = 5;
                    spriteList.removeAll();
                    imageCache.clear();
                    cacheSize = 0;
                    // serviceRepaints blocks until pending paints are done. A frame is drawn with
                    // loading set and gameState 5 before the resource loads, and again after them.
                    serviceRepaints();
                    loadResource(34);
                    loadResource(35);
                    loadResource(36);
                    serviceRepaints();
                    menuLevel = 0;
                    setFocus(-2);
                    playMusic(1);
                    break;
                }
            case 3:
                {
                    pauseRequested = false;
                    releaseResources();
                    loading = true;
                    // The round timer starts at 99, or at 200 in deadMode. Mode 4 sets it again
                    // after loading the save.
                    if (!deadMode) {
                        roundTime = 99;
                    } else {
                        roundTime = 200;
                    }
                    winsLeft = 0;
                    winsRight = 0;
                    roundEnded = false;
                    roundWon = false;
                    String s = null;
                    // Cleared for every mode and set again only by modes 0 and 4, so a previous
                    // story run does not carry into the other modes.
                    storyMode = false;
                    if (gameMode == 0) {
                        storyStage = 0;
                        if (!deadMode) {
                            s = readScript("story");
                        } else {
                            s = readScript("story_fordead");
                            System.out.println("load storyfordead");
                        }
                        storyLines = readLines(storyFile, 2);
                        storyMode = true;
                    } else if (gameMode == 1) {
                        if (!deadMode) {
                            s = readScript("free");
                        } else {
                            s = readScript("free_fordead");
                            System.out.println("load freefordead");
                        }
                    } else if (gameMode == 2) {
                        selectFighters(fighterNames[randomInt(0, 1, fighterNames.length)], fighterNames[randomInt(0, 1, fighterNames.length)]);
                        // Only level 0 has its own script. Every later level reuses "challenge1".
                        if (challengeLevel == 0) {
                            s = readScript("challenge" + challengeLevel);
                        } else {
                            s = readScript("challenge1");
                        }
                    } else if (gameMode == 3) {
                        s = readScript("tryws");
                    } else if (gameMode == 4) {
                        // Called before selectFighters, whose arguments read playerName and
                        // storyOrder[storyStage]. storyOrder[storyStage] must be a valid index
                        // into fighterNames.
                        loadSavedStory();
                        selectFighters(playerName, fighterNames[storyOrder[storyStage]]);
                        if (deadMode) {
                            s = readScript("story_fordead");
                            roundTime = 200;
                        } else {
                            s = readScript("story");
                            roundTime = 99;
                        }
                        storyLines = readLines(storyFile, 2);
                        storyMode = true;
                    }
                    loadImage("sw.png");
                    preload(121);
                    runScript(s);
                    setGameState(3);
                    // Run the script until it reaches state 5
                    while (gameState != 5) {
                        updateScript();
                    }
                    // Music is started only when none is already playing.
                    if (!musicPlaying) {
                        playMusic(currentMusic());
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
                    ObjectList lines = wrapLines(langLines[4], font, screenWidth - 5, '^');
                    textLines = new String[lines.size()];
                    lines.copyInto(textLines);
                    textScroll = 0;
                    break;
                }
            case 8:
                {
                    ObjectList lines = wrapLines(helpText, font, screenWidth - 5, '\n');
                    helpLines = new String[lines.size()];
                    lines.copyInto(helpLines);
                    textScroll = 0;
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
                    this.images = new Image[names.length];
                    for (int i = 0; i < this.images.length; i++) {
                        this.images[i] = loadImage(names[i]);
                    }
                    textScroll = screenWidth;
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
                    challengeLevel = 0;
                    selection = 0;
                    savedName = "null";
                    this.images = null;
                    setFocus(-2);
                    releaseResources();
                    int[] resources = {120, 114, 115, 116, 117, 118, 119, 1};
                    String[] names = {"mode_title.png"};
                    this.images = new Image[names.length];
                    for (int i = 0; i < this.images.length; i++) {
                        this.images[i] = loadImage(names[i]);
                    }
                    modeLines = readLines("gamemode.txt", 2);
                    preloadResources(resources);
                    addAnimation(14, 0, 0, 0, 1, "SELUP");
                    menuLevel = 1;
                    playMusic(currentMusic());
                    break;
                }
            case 23:
            case 25:
                {
                    releaseResources();
                    setFocus(-2);
                    selectionDone = false;
                    this.images = null;
                    int[] resources = {21, 1, 32, 33, 19, 20, 44, 45, 46, 47, 48, 49};
                    // Screens 23 and 25 share setup and differ only in the menu text file.
                    if (screen == 23) {
                        modeLines = readLines("gamemode.txt", 2);
                    } else if (screen == 25) {
                        modeLines = readLines("roleselforstory.txt", 2);
                    }
                    preloadResources(resources);
                    addAnimation(12, 0, 0, 0, 1, "PERSONSELUP");
                    addAnimation(13, 0, 0, 0, 1, "PERSONSELDOWN");
                    addAnimation(16, 0, 0, 0, 1, "VS");
                    playMusic(currentMusic());
                    break;
                }
            case 26:
                {
                    releaseResources();
                    cgImage = loadImage("cg3.png");
                    this.backgrounds = new Image[1];
                    this.images = null;
                    addAnimation(11, 0, 0, 0, 1, "CGUP");
                    addAnimation(17, 0, 0, 0, 1, "CGDOWN");
                    addAnimation(18, 0, 0, 0, 1, "CGFACE");
                    cgActor = getFighter(0);
                    break;
                }
            case 27:
                {
                    releaseResources();
                    this.images = null;
                    pauseRequested = false;
                    teachStep = 0;
                    playMusic(currentMusic());
                    selectFighters(fighterNames[randomInt(0, 1, fighterNames.length)], fighterNames[randomInt(0, 1, fighterNames.length)]);
                    selectFighters("terry", "kyo");
                    String[] names = {"teach_bg.png", "teach_push0.png", "teach_push1.png", "teach_left.png",
                            "teach_up.png", "teach_ok.png", "teach_bbutup.png", "teach_bbutdown.png",
                            "teach_sbutup.png", "teach_sbutdown.png"};
                    loadResource(7);
                    this.images = new Image[names.length];
                    for (int i = 0; i < this.images.length; i++) {
                        this.images[i] = loadImage(names[i]);
                    }
                    runScript(readScript("teach"));
                    setGameState(3);
                    // Same blocking loop as the fight screen. It ends only when the tutorial
                    // script sets gameState to 5.
                    while (gameState != 5) {
                        updateScript();
                    }
                    break;
                }
            case 28:
                releaseResources();
                showDialog("info", "\u662f\u5426\u8fdb\u5165\u6559\u7a0b\uff1f");
                break;
            case 29:
                {
                    pauseRequested = false;
                    releaseResources();
                    selectFighters(fighterNames[randomInt(0, 1, fighterNames.length)], fighterNames[randomInt(0, 1, fighterNames.length)]);
                    roundTime = 99;
                    winsLeft = 0;
                    winsRight = 0;
                    roundEnded = false;
                    roundWon = false;
                    String s = readScript("movie");
                    textScroll = 0;
                    runScript(s);
                    setGameState(3);
                    // Same blocking loop. It ends only when the movie script sets gameState to 5.
                    while (gameState != 5) {
                        updateScript();
                    }
                    playMusic(currentMusic());
                    break;
                }
            case 30:
                {
                    this.backgrounds = null;
                    this.backgrounds = new Image[1];
                    this.backgrounds[0] = loadImage("teach_bg.png");
                    String goal = null;
                    // A challengeLevel outside 0..4 leaves goal null, and that null is passed to
                    // wrapText.
                    switch (challengeLevel) {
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
                    textLines = wrapText(goal, screenWidth - 5, font, '\n');
                    break;
                }
            case 31:
                {
                    // Stays true for the whole setup and is cleared only if every step completes.
                    initializing = true;
                    releaseResources();
                    playMusic(currentMusic());
                    String[] names = {"teach_bg.png", "c_arr.png", "key_bg.png", "teach_bbutdown.png", "key_title.png",
                            "key_font0.png", "key_font1.png", "key_font2.png", "key_font3.png", "key_point.png"};
                    loadResource(7);
                    this.images = new Image[names.length];
                    for (int i = 0; i < this.images.length; i++) {
                        this.images[i] = loadImage(names[i]);
                    }
                    selectFighters("terry", "kyo");
                    addFighter(0, 6, 7, 2, "\u73a9\u5bb6");
                    player = getFighter(0);
                    setAction(player, null, (short) 9);
                    skillIndex = 0;
                    textLines = wrapText("\u6309\u5de6\u53f3\u952e\u9009\u62e9\u6280\u80fd\uff0c\u6309\u786e\u5b9a\u952e\u8fdb\u5165\u8bbe\u7f6e",
                            screenWidth - 5, font, '\n');
                    initializing = false;
                    break;
                }
            case 32:
            case 33:
                {
                    // Screen 33 advances to the next challenge before reloading the background.
                    // Screen 32 keeps the current level. Screen 22 resets it to 0.
                    if (screen == 33) {
                        challengeLevel++;
                    }
                    this.backgrounds = new Image[1];
                    this.backgrounds[0] = loadImage("teach_bg.png");
                    break;
                }
            case 34:
                {
                    setFocus(-2);
                    releaseResources();
                    String[] names = {"u_modebg.png", "u_easy.png", "u_normal.png", "u_hard.png"};
                    this.images = new Image[names.length];
                    for (int i = 0; i < this.images.length; i++) {
                        this.images[i] = loadImage(names[i]);
                    }
                    modeLines = readLines("gamemode.txt", 2);
                    addAnimation(15, 0, 0, 0, 1, "AISEL");
                    break;
                }
            case 35:
            case 38:
            case 39:
                scrollOffset = 0;
                scrollEnd = 606;
                break;
            case 36:
            case 37:
                {
                    scrollOffset = 0;
                    scrollEnd = 606;
                    loadResource(21);
                    break;
                }
            case 43:
                storyLines = TextUtil.wrap(infoText, screenWidth - 10, font, '\n');
                break;
            default:
                break;
        }
        // Fight, tutorial and movie screens run at a shorter frame delay
        if (screenId != 3 && screenId != 27 && screenId != 29) {
            frameDelay = 50L;
        } else {
            frameDelay = 40L;
        }
        String s = "TheradFps = " + frameDelay;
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
                case 1:
                    this.mappedKey = -1;
                    break;
                case 2:
                    this.mappedKey = -3;
                    break;
                case 5:
                    this.mappedKey = -4;
                    break;
                case 6:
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
}
