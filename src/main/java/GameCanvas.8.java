import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas implements Runnable {
    private byte phase;
    private static int colorAlpha = 117;
    private static int colorRed = 24;
    private static int colorGreen = 24;
    private static int colorBlue = 100;

    private boolean paused;
    private byte phase2;
    private String message;
    private String message2;
    private String footer;

    private boolean finished;

    private int count;

    private Image backdrop;

    private Image backImage;

    private RecordStore saveStore;

    private int frameCount = 0;
    private int frameCount2 = 0;
    private int timer;

    private boolean soundOn;

    private Menu attackSlot;
    private Menu enemyFrames;
    private Menu altActor;
    private Menu bossFrames;

    private int extraValue;
    private int extraValue2;

    private static byte animLength = 40;
    private static byte difficulty;
    private String playerName;
    private String enemyName;
    private byte charIndex;
    private static byte roundCounter;
    private static long lastTick;
    public static int screenWidth;
    public static int screenHeight;
    private static Font menuFont;

    private int selectedIndex;
    private int secondIndex;

    /** true while the black bars are sliding in or out */
    private boolean barsMoving;

    public String errorMessage = null;

    private Actor player;

    private int bonusTimer;

    private ObjectList fighterList;

    private boolean hardMode;
    private static int cameraMarginX;
    private static int defaultHeight;
    public static int cameraX;
    public static int cameraY;
    private static int bottomLine;
    private static int cellHeight;
    private short[][] tileMap;
    private int collisionTileW;
    private int collisionTileH;

    private static int centerX2;

    private int focusY;

    private int cameraSpeedX;

    private int cameraSpeedY;

    private Actor focusSprite;

    private boolean cameraLocked;

    private byte dirX;

    private byte dirY;

    private boolean gameOver3;

    private ObjectList spriteList = new ObjectList();
    private static byte characterId;

    private static String resourcePath;

    private byte shakeStep;

    private byte direction;

    private byte shakeTicks;

    private short blackBarSize;
    private byte comboCount;
    private byte hitStun;
    private boolean isIdle;
    private int animFrame;

    private Image[] backgroundImages;

    private boolean clearedStage1;

    private boolean clearedStage2;

    private boolean athenaUnlocked;

    private boolean clearedStage4;

    private boolean clearedStage5;

    private boolean clearedStage6;

    private byte[] animFrames;

    private int animTick2;

    public static int maxFrames;

    private VolumeControl volumeControl;

    private int leftCharges;

    private int bonus;

    private static String[] imageNames;
    private static Object[] imageCache2;

    private byte demoMode;

    private int activeFighterCount;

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
    private static boolean collides(Actor f_a, Actor f_b) {

    	if(Math.abs(f_a.z -f_b.z)>f_b.zRange) return false;
        int v_a_l = f_a.attackBox(0) + f_a.x;
        int v_a_t = f_a.attackBox(1) + f_a.y;
        int v_a_r = f_a.attackBox(2) + f_a.x;
        int v_a_b = f_a.attackBox(3) + f_a.y;
        int v_b_l = f_b.bodyBox(0) + f_b.x;
        int v_b_t = f_b.bodyBox(1) + f_b.y;
        int v_b_r = f_b.bodyBox(2) + f_b.x;
        int v_b_b = f_b.bodyBox(3) + f_b.y;
        boolean success;
        if ((v_b_l + 1 > v_a_r - 1 ? 0 : v_a_l + 1 > v_b_r - 1 ? 0 : v_b_t + 1 > v_a_b - 1 ? 0 : v_a_t + 1 > v_b_b - 1 ? 0 : v_a_l == v_a_r && v_a_t == v_a_b ? 0 : v_b_l == v_b_r && v_b_t == v_b_b ? 0 : 1) != 0) {
            success = true;
            return success;
        }
        success = false;
        return success;
    }

    private static int tileAt(Anim v_anim, int v_frameIndex, int v_col) {
        // Frame entries come in pairs, so the column index is doubled. The mask reads the byte as
        // 0..255.
        return v_anim.frames[v_frameIndex][v_col << 1] & 255;
    }

    private void setSpriteFrame(Actor f_sprite, int v_targetFid, int v_duration, boolean r_isLooped) {
        int v_newFid = -1;
        Anim v_anim = this.getSpriteData(f_sprite.resourceIds);
        // The animation restarts when a loop is requested or the frame id changes. Otherwise the
        // current animation keeps its position.
        if (r_isLooped | v_targetFid != f_sprite.animState[1]) {
            f_sprite.animState[1] = v_targetFid;
            f_sprite.animState[2] = 0;
            f_sprite.animState[3] = 0;
            f_sprite.animState[0] = GameCanvas.tileAt(v_anim, f_sprite.animState[1], f_sprite.animState[2]);
            f_sprite.animFinished = false;
            f_sprite.lastAction = -1;
            // forcedAction is set only for this one advance call and then cleared, so the first
            // step runs on the new frame id whatever the actor would choose.
            f_sprite.forcedAction = f_sprite.animState[1];
            f_sprite.advance(v_duration);
            f_sprite.forcedAction = -1;
        }
        boolean isFinished = f_sprite.animFinished;
    }

    /**
     * Returns null on any failure, including a name missing from the pack, so callers must allow a
     * null image.
     */
    private static Image loadImage(String v_fileName) {
        try {
            byte[] v_data = readPackedResource(v_fileName);
			return Image.createImage(v_data, 0, v_data.length);
        }
        catch (Exception e) {
        	System.out.println(new StringBuffer().append("load resourceName").append( v_fileName).append("--Error").toString());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the resource cannot be read.
     */
    private static ByteArrayInputStream openResource(String a_file) {
        try {
            return new ByteArrayInputStream(GameCanvas.readPackedResource(a_file));
        }
        catch (Exception v_e) {
            v_e.printStackTrace();
            return null;
        }
    }

    /** Looks the name up in the pack index, then reads "/pack/<n>" and shifts every byte back by 8. */
    private static byte[] readPackedResource(String a_file) throws IOException {
        DataInputStream v_mapStream = new DataInputStream(a_file.getClass().getResourceAsStream(resourcePath));
        short v_headerSize = v_mapStream.readShort();
        short v_fileCount = v_mapStream.readShort();
        String[] v_names = new String[v_fileCount];
        long[] v_offsets = new long[v_fileCount];
        int[] v_lengths = new int[v_fileCount];
        for (int i3 = 0; i3 < v_fileCount; ++i3) {
            v_names[i3] = v_mapStream.readUTF();
            v_offsets[i3] = v_mapStream.readLong() + (long)v_headerSize;
            v_lengths[i3] = v_mapStream.readInt();
        }
        for (int i3 = 0; i3 < v_names.length; ++i3) {
            if (!a_file.equals(v_names[i3])) continue;
            DataInputStream v_in = new DataInputStream(a_file.getClass().getResourceAsStream(new StringBuffer().append("/pack/").append(i3).toString()));
            byte[] v_buffer = new byte[v_lengths[i3]];
            v_in.readFully(v_buffer);
            v_in.close();
            for (int i4 = 0; i4 < v_buffer.length; ++i4) {
                int n = i4;
                v_buffer[n] = (byte)(v_buffer[n] - 8);
            }
            return v_buffer;
        }
        v_mapStream.close();
        return null;
    }

    /**
     * A duration of -1 means the shake never ends, since applyShake only counts down other values.
     * Anything below -1 is ignored and leaves the current shake as it is.
     */
    private void setShake(int a_direction, int r_duration, boolean a_withSound) {
        if (r_duration < -1) {
            return;
        }
        this.direction = (byte)a_direction;
        this.shakeTicks = (byte)r_duration;
        this.shakeStep = 0;
    }

    private void resetShake() {
        this.shakeTicks = 0;
        this.shakeStep = 0;
        this.direction = -1;
    }

    /**
     * The translation is applied to the Graphics and left in place, so it moves everything drawn
     * after this call in the same frame.
     */
    private void applyShake(Graphics r_g) {
        if (this.shakeTicks == 0) {
            return;
        }
        int v_offsetX = 0;
        int v_offsetY = 0;
        // Direction 1 shakes on x and 2 on y. Direction 3 moves both axes with its own table.
        // Directions 4 and 5 move nothing and only change the table length, which sets how long
        // one tick lasts.
        byte[] v_amplitudes = new byte[]{-4, 4, -2, 2, -1, 1};
        switch (this.direction) {
            case 1: {
                v_offsetX = v_amplitudes[this.shakeStep];
                break;
            }
            case 2: {
                v_offsetY = v_amplitudes[this.shakeStep];
                break;
            }
            case 3: {
                v_amplitudes = new byte[]{1, -1, -1, 0, 0, 0};
                v_offsetX = v_amplitudes[this.shakeStep];
                v_offsetY = v_amplitudes[this.shakeStep];
                break;
            }
            case 4: {
                v_amplitudes = new byte[]{1, -1};
                break;
            }
            case 5: {
                v_amplitudes = new byte[]{1, 0};
                break;
            }
            }
        r_g.translate(v_offsetX, v_offsetY);
        // The step wraps after the last table index. With 6 entries, steps 0 to 5 are drawn and
        // one tick is used every 6 frames. With 2 entries, one tick is used every 2 frames.
        if (this.shakeStep++ > v_amplitudes.length - 2) {
            this.shakeStep = 0;
            if (this.shakeTicks != -1 && --this.shakeTicks == 0) {
                this.shakeTicks = 0;
            }
            r_g.translate(0, 0);
        }
    }

    /**
     * Modes 1 and 3 open the bars by 6 pixels a frame, and modes 2 and 4 close them by 6. Modes 1
     * and 2 use a quarter of the screen height as the limit, and 3 and 4 use half.
     */
    private void setKnockback(int a_effective) {
        this.comboCount = (byte)a_effective;
        this.barsMoving = true;
        if (this.comboCount == 1 || this.comboCount == 3) {
            this.hitStun = 6;
            // When the bars are already open and maxFrames is 4, the open request ends at once.
            // The wait queue is still processed so that nothing stays blocked on barsMoving.
            if (this.blackBarSize > 0 && GameCanvas.maxFrames == 4) {
                this.comboCount = 0;
                this.hitStun = 0;
                this.processWaitQueue();
                this.barsMoving = false;
                return;
            }
        } else if (this.comboCount == 2 || this.comboCount == 4) {
            this.hitStun = -6;
        }
    }

    private void drawBlackBars(Graphics r_g) {
        if (this.comboCount > 0) {
            this.blackBarSize += this.hitStun;
            if (this.hitStun > 0) {
                int v_maxBar = this.comboCount <= 2 ? screenHeight >> 2 : screenHeight >> 1;
                if (this.blackBarSize > v_maxBar) {
                    this.comboCount = 0;
                    this.hitStun = 0;
                    this.processWaitQueue();
                    this.barsMoving = false;
                }
            } else if (this.blackBarSize < this.hitStun) {
                this.comboCount = 0;
                this.hitStun = 0;
                this.processWaitQueue();
                this.barsMoving = false;
            }
        }
        if (this.blackBarSize > 0) {
            // The clip is widened to the full screen so that both bars are drawn whatever clip an
            // earlier draw left.
            r_g.setClip(0, 0, screenWidth, screenHeight);
            int v_savedColor = r_g.getColor();
            r_g.setColor(0);
            r_g.fillRect(0, 0, screenWidth, this.blackBarSize);
            r_g.fillRect(0, screenHeight - this.blackBarSize, screenWidth, this.blackBarSize);
            r_g.setColor(v_savedColor);
        }
    }

    private void loadStage(String a_name) {
        // Caches, layers, fighters, camera, shake and bars are all cleared before the data file is
        // read, so nothing from the previous stage stays in use.
        GameCanvas.clearCache();
        this.setLayer(-1);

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

        this.gameOver3 = false;
        this.tileMap = null;
        this.focusSprite = null;
        GameCanvas.centerX2 = 0;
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
        this.comboCount = 0;
        this.hitStun = 0;
        this.barsMoving = false;

        System.gc();

        String v_dataFile = this.enemyName;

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
            this.preloadResources(this.player.resourceIds);
            if (GameCanvas.characterId == 6) {
                int[] v_additionalFrames = new int[]{61, 63};
                this.preloadResources(v_additionalFrames);
                this.player.attachResources(v_additionalFrames, this.getSpriteData(v_additionalFrames));
            }
            else if (GameCanvas.characterId == 2) {
                int[] v_additionalFrames = new int[]{51, 105};
                this.preloadResources(v_additionalFrames);
                this.player.attachResources(v_additionalFrames, this.getSpriteData(v_additionalFrames));
            }
            else if (GameCanvas.characterId == 1) {
                int[] v_additionalFrames = new int[]{65, 106};
                this.preloadResources(v_additionalFrames);
                this.player.attachResources(v_additionalFrames, this.getSpriteData(v_additionalFrames));
            }
            else if (GameCanvas.characterId == 4) {
                int[] v_additionalFrames = new int[]{68, 107};
                this.preloadResources(v_additionalFrames);
                this.player.attachResources(v_additionalFrames, this.getSpriteData(v_additionalFrames));
            }
            else if (GameCanvas.characterId == 3) {
                int[] v_additionalFrames = new int[]{71, 108};
                this.preloadResources(v_additionalFrames);
                this.player.attachResources(v_additionalFrames, this.getSpriteData(v_additionalFrames));
            }
            else if (GameCanvas.characterId == 5) {
                int[] v_additionalFrames = new int[]{74, 109};
                this.preloadResources(v_additionalFrames);
                this.player.attachResources(v_additionalFrames, this.getSpriteData(v_additionalFrames));
            }
            else if (GameCanvas.characterId == 8) {
                int[] v_additionalFrames = new int[]{77, 110};
                this.preloadResources(v_additionalFrames);
                this.player.attachResources(v_additionalFrames, this.getSpriteData(v_additionalFrames));
            }
        }
        System.out.println(new StringBuffer().append("player==null=").append(this.player==null).toString());
        String v_dataFileName = new StringBuffer().append("dataFile = ").append(v_dataFile).toString();
        System.out.println(v_dataFileName);
        // Lives and hp are reset only when paused is set or demoMode is 0. Otherwise they carry
        // over from the previous stage.
        if (this.paused || this.demoMode == 0) {
            this.player.lives = 3;
            this.player.hp = 127;
        }

        try {
            // The file holds a layer count, rows, columns, then the cell width and height. After
            // that come count-1 tile layers of shorts and then a collision map. World size is
            // columns times cell width by rows times cell height, for example 40 columns of 16
            // gives 640.
            DataInputStream v_in = this.openDataStream(new StringBuffer().append(v_dataFile).append(".dat").toString());
            this.animFrame = v_in.readUnsignedByte();

            String v_layerInfo = new StringBuffer().append("layer = ").append(v_dataFile).append("=").append(this.animFrame).toString();
            System.out.println(v_layerInfo);

            int v_rows = v_in.readUnsignedShort();
            int v_cols = v_in.readUnsignedShort();
            String v_mapDimensions = new StringBuffer().append("rowVal= ").append(v_dataFile).append("=").append(v_rows).append(" colVal =").append(v_cols).toString();
            System.out.println(v_mapDimensions);
            GameCanvas.cameraMarginX = v_in.readUnsignedByte();
            GameCanvas.defaultHeight = v_in.readUnsignedByte();

            GameCanvas.bottomLine = v_cols * GameCanvas.cameraMarginX;
            GameCanvas.cellHeight = v_rows * GameCanvas.defaultHeight;

            this.fighterList = new ObjectList(this.animFrame);
            // Only count-1 layers are allocated, so a count of 1 leaves the list empty and the
            // read into layer 0 fails.
            for (int layerIdx = 0; layerIdx < this.animFrame - 1; layerIdx++) {// tiles
                this.fighterList.add(new short[v_rows][v_cols]);
            }
            for (int r = 0; r < v_rows; r++) {
                for (int c = 0; c < v_cols; c++) {
                    ((short[][]) this.fighterList.get(0))[r][c] = v_in.readShort();
                }
            }

            if (this.animFrame > 2) {
                for (int layerIdx = 1; layerIdx < this.animFrame - 1; layerIdx++) {
                    // Later layers repeat a size header, which is skipped. Every layer reuses the
                    // first layer's rows and columns.
                    v_in.readUnsignedShort();
                    v_in.readUnsignedShort();
                    v_in.readUnsignedByte();
                    v_in.readUnsignedByte();
                    for (int r = 0; r < v_rows; r++) {
                        for (int c = 0; c < v_cols; c++) {
                            ((short[][]) this.fighterList.get(layerIdx))[r][c] = v_in.readShort();
                        }
                    }
                }
            }
            int v_cwRaw;
            if ((v_cwRaw = v_in.readUnsignedShort()) != -1) {
                int v_ch = v_in.readUnsignedShort();
                this.collisionTileW = v_in.readUnsignedByte();
                this.collisionTileH = v_in.readUnsignedByte();
                this.tileMap = new short[v_cwRaw][v_ch];
                for (int r = 0; r < v_cwRaw; r++) {
                    for (int c = 0; c < v_ch; c++) {
                        // Collision cells are stored as signed bytes and widened to short, so
                        // negative values are kept.
                        this.tileMap[r][c] = v_in.readByte();
                    }
                }
            }

            this.readLevelData(v_in);
        }
        catch (Exception exception3) {
        }

        // "key" takes neither branch, so it loads no images and leaves charIndex unchanged.
        if (a_name.compareTo("tea") != 0 && a_name.compareTo("key") != 0) {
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

            this.animTick2 = 0;
            this.preloadResources(new int[]{6, 3, 8, 11, 12, 13, 14, 15, 87, 93, 94, 95});
            if (this.hardMode) {
                this.preloadIndex(125);
                this.preloadIndex(126);
            }
            GameCanvas.imageCache2[19] = GameCanvas.loadImage(new StringBuffer().append("u_n_").append(this.playerName).append(".png").toString());
            GameCanvas.imageCache2[20] = GameCanvas.loadImage(new StringBuffer().append("u_n_").append(this.enemyName).append(".png").toString());
            GameCanvas.imageNames[5] = new StringBuffer().append("u_h_").append(this.enemyName).append(".png").toString();
            GameCanvas.imageNames[4] = new StringBuffer().append("u_h_").append(this.playerName).append(".png").toString();
            // Difficulty 0 or 4 needs three more cached images and two more image names.
            if (GameCanvas.difficulty == 0 || GameCanvas.difficulty == 4) {
                this.preloadIndex(98);
                this.preloadIndex(99);
                this.preloadIndex(100);
                GameCanvas.imageNames[10] = new StringBuffer().append("fd_").append(this.playerName).append(".png").toString();
                GameCanvas.imageNames[28] = new StringBuffer().append("fd_").append(this.enemyName).append(".png").toString();
            }
            this.setViewport(0, 0, 0, 0, true);
        }
        else if (a_name.compareTo("tea") == 0) {
            GameCanvas.imageCache2[19] = GameCanvas.loadImage(new StringBuffer().append("u_n_").append(this.playerName).append(".png").toString());
            GameCanvas.imageCache2[20] = GameCanvas.loadImage(new StringBuffer().append("u_n_").append(this.enemyName).append(".png").toString());
            GameCanvas.imageNames[5] = new StringBuffer().append("u_h_").append(this.enemyName).append(".png").toString();
            GameCanvas.imageNames[4] = new StringBuffer().append("u_h_").append(this.playerName).append(".png").toString();
            this.charIndex = -1;
        }

        this.setDebugValue("px", String.valueOf(player.x));
        this.setDebugValue("pz", String.valueOf(player.z));
        this.setDebugValue("mx", String.valueOf(GameCanvas.cameraX));
        this.setDebugValue("mz", String.valueOf(GameCanvas.cameraY));
    }

    private static boolean hasRecordStore(String a_name) {
        String[] v_stores;
        if ((v_stores = RecordStore.listRecordStores()) != null) {
            // The byte counter can only reach 127 stores.
            for (byte r = 0; r < v_stores.length; r = (byte)(r + 1)) {
                if (!v_stores[r].equals(a_name)) continue;
                return true;
            }
        }
        return false;
    }

    private void saveData() {
        String v_storeName = "fighter98";
        try {
            // The store is deleted first, so after a successful delete the reopened store is empty
            // and addRecord gives a new id in frameCount. If the delete fails, the record id kept
            // from loadData is overwritten instead.
            RecordStore.deleteRecordStore(v_storeName);
        }
        catch (RecordStoreException v_e) {
            System.out.println("delete RMS rms1 failure");
        }
        try {
            ByteArrayOutputStream v_byteOut = new ByteArrayOutputStream();
            DataOutputStream v_out = new DataOutputStream(v_byteOut);
            // This field order is the record layout, and it must match the read order in loadData.
            v_out.writeBoolean(this.paused);
            v_out.writeByte(this.phase2);
            v_out.writeBoolean(this.clearedStage1);
            v_out.writeBoolean(this.clearedStage2);
            v_out.writeBoolean(this.athenaUnlocked);
            v_out.writeBoolean(this.clearedStage4);
            v_out.writeBoolean(this.clearedStage5);
            v_out.writeBoolean(this.clearedStage6);
            for (byte r = 0; r < this.animFrames.length; r = (byte)(r + 1)) {
                v_out.writeByte(this.animFrames[r]);
            }
            this.saveStore = RecordStore.openRecordStore(v_storeName, true);
            byte[] v_data = v_byteOut.toByteArray();
            if (this.saveStore.getNumRecords() == 0) {
                this.frameCount = this.saveStore.addRecord(v_data, 0, v_data.length);
            }
            else {
                this.saveStore.setRecord(this.frameCount, v_data, 0, v_data.length);
            }
            this.saveStore.closeRecordStore();
            v_out.close();
            v_byteOut.close();
        }
        catch (Exception v_e) {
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
        String v_storeName = "fighter98";
        byte[] v_defaultData = new byte[4];
        for (int r = 0; r < 4; ++r) {
            v_defaultData[r] = 0;
        }
        try {
            this.saveStore = RecordStore.openRecordStore(v_storeName, true);
            // The newest record is taken to have the id just below getNextRecordID.
            this.frameCount = this.saveStore.getNextRecordID();
            if (this.frameCount > 0) {
                -- this.frameCount;
            }
            // An empty store gets a 4-byte record of zeros, and no fields are read on this pass.
            if (this.saveStore.getNumRecords() == 0) {
                this.frameCount = this.saveStore.addRecord(v_defaultData, 0, v_defaultData.length);
            }
            else {
                byte[] v_recordBytes = this.saveStore.getRecord(this.frameCount);
                ByteArrayInputStream v_byteIn = new ByteArrayInputStream(v_recordBytes);
                DataInputStream v_in = new DataInputStream(v_byteIn);
                this.paused = v_in.readBoolean();
                this.phase2 = v_in.readByte();
                this.clearedStage1 = v_in.readBoolean();
                this.clearedStage2 = v_in.readBoolean();
                this.athenaUnlocked = v_in.readBoolean();
                this.clearedStage4 = v_in.readBoolean();
                this.clearedStage5 = v_in.readBoolean();
                this.clearedStage6 = v_in.readBoolean();
                // animFrames must already have the length used when the record was saved, or the
                // read runs short or past the end.
                for (byte r = 0; r < this.animFrames.length; r = (byte)(r + 1)) {
                    this.animFrames[r] = v_in.readByte();
                }
                v_in.close();
                v_byteIn.close();
            }
            this.saveStore.closeRecordStore();
        }
        catch (Exception v_e) {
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
    private void setUnlockFlag(int a_flag) {
        switch (a_flag) {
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
}
