import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;

public final class GameCanvas extends Canvas
        implements Runnable {

    private byte phase;

    private static int colorAlpha = 117;

    private static int colorRed = 24;

    private static int colorGreen = 24;

    private static int colorBlue = 100;

    private static int packedColor;

    static {
        // Packs the four channels as ARGB: 117, 24, 24, 100 gives 0x75181864. Alpha stays below
        // 128, so the sum is a positive int.
        packedColor = (colorAlpha << 24) + (colorRed << 16)
                + (colorGreen << 8) + colorBlue;
    }

    private boolean paused;

    private byte phase2;

    private String bgmName;

    private String message2;

    private String footer;

    private boolean finished;
    private boolean canExitGame;

    private int phase3;

    private Image backdrop;

    private int frameCount2 = 0;

    private int timer;

    private boolean soundOn;

    private Menu attackSlot;

    private Menu bossFrames;
    private Menu angerMenu;

    private int scrollX2;

    private int cellHeight2;

    private MessageConnection smsConnection = null;

    private int cursorSlot;

    private String lastError = "null";

    private boolean hiddenByOs;

    private boolean wasHidden;

    private int animFrame2;
    private int cooldown;
    private String[] commandNames;
    private String[] altMenuItems;

    private byte keyValue = 0;
    private static byte roundCounter;
    private static long lastTick;

    public static int screenWidth;

    public static int screenHeight;

    private static int centerX;

    private static int centerY;

    private static Font menuFont;

    private static int lineHeight;

    private int selectedIndex;
    private int lastAction;
    private int currentAction;
    private int heldAction;

    private int killCount;

    private static int gameState;

    private static int lastKey;
    private static int dialogScreenType;

    private byte alphaLevel;

    private Actor player;
    private boolean isBusy;

    public int chargeLevel;
    public boolean busy;
    public boolean dirty;

    private Dialog currentScreen;
    private int cameraSpeedX;
    private int cameraSpeedY;
    private Actor focusSprite;

    private short blackBarSize;

    private Image[] backgroundImages;

    private byte[] animFrames;

    private byte keyPos;

    private int animTick2;

    private int leftCharges;

    private int bonus;

    private static String[] characterNames;

    private static Object[] imageCache2;

    private void drawBattleHud(Graphics graphics) {
        // ai and ai1 hold the x and y positions of the three selectable slots.
        int[] ai = {
                24, 73, 123
        };
        int[] ai1 = {
                61, 112, 61
        };
        graphics.drawImage(getImage(120), 0, 0, 0);
        Actor actor;
        if (!(actor = getFighter(0)).hidden) {
            drawSprite(graphics, actor, centerX + 1, 145, (actor.getState() & 1) != 0);
        }
        updateActor(actor);
        Actor actor1 = actor;
        // When stats[1] is 0 or below, only the backdrop and the fighter are drawn, and no input
        // is handled.
        if (actor.stats[1] <= 0) {
            return;
        }
        if (selectedIndex == 0) {
            graphics.drawImage(getImage(114), ai[0] + 38, ai1[0], 0);
        } else if (selectedIndex == 1) {
            graphics.drawImage(getImage(116), ai[1] + 40, ai1[1], 0);
        } else if (selectedIndex == 2) {
            graphics.drawImage(getImage(118), ai[2] + 40, ai1[2], 0);
        }
        // Slot 1 places the cursor higher than slots 0 and 2.
        if (selectedIndex == 1) {
            drawImageWithEffect(graphics, getImage(26), ai[selectedIndex] + 18 + 38, ai1[selectedIndex] + ai1[selectedIndex] / 2 - 9, 50, true);
        } else {
            drawImageWithEffect(graphics, getImage(26), ai[selectedIndex] + 18 + 38, ai1[selectedIndex] + ai1[selectedIndex] / 2 + 15, 50, true);
        }


        drawHudImage(graphics, 3, getImage(1), screenHeight);

        graphics.setColor(0xffffff);
        // The literal string "null" marks that there is no message. It is compared by content, not
        // by reference.
        if (lastError.compareTo("null") != 0) {
            graphics.setColor(0xff0000);
            graphics.drawString(lastError, centerX, 220, 17);
        }
        // A message set with animTick2 = 20 stays on screen for 20 frames and is then cleared.
        if (animTick2 > 0) {
            animTick2--;
            if (animTick2 == 0) {
                lastError = "null";
            }
        }

        moveSelection(currentAction, 2, 1);

        if (isActionPressed(currentAction)) {
            // While soundOn is false and attackSlot is not ready, only slot 1 can be confirmed.
            if (!soundOn && !attackSlot.isReady()) {
                if (selectedIndex != 1) {
                    lastError = "模式未开启";
                    animTick2 = 20;
                    return;
                }
            }
            Actor actor2 = actor;
            if (actor.stats[1] != 1) {
                actor.hidden = false;
                setSpriteFrame(actor, 1, actor.getState(), true);
                return;
            }
        } else {
            int action = currentAction;
            GameCanvas canvas = this;
            if (matchesAction(action, 7)) {
                actor.hidden = false;
                setSpriteFrame(actor, 1, actor.getState(), true);
                // Action 7 shows the fighter even when nothing is confirmed and sets hitTimer to
                // 100.
                actor.hitTimer = 100;
            }
        }

    }

    private void drawActionBar(Graphics graphics) {
        int i1 = activeEntityList(35);
        int j1 = imageHeight(35) / 7;
        int l2 = screenWidth - activeEntityList(35) >> 1;
        int i3 = screenHeight - 22;
        graphics.drawImage(getImage(34), centerX, centerY, 3);
        drawTiledFrame(selectedIndex, getImage(35), l2, i3, 0, graphics, i1, j1);
        // alphaLevel % 7 moves both arrows outward by 0 to 6 px, mirrored on each side.
        graphics.drawImage(getImage(36), centerX - i1 / 2 - (activeEntityList(36) << 1) - alphaLevel % 7, i3 + 2, 0);
        drawMirroredImage(graphics, getImage(36), centerX + i1 / 2 + activeEntityList(36) + alphaLevel % 7, i3 + 2, 0);
        moveSelection(currentAction, 6, 1);

        if (isActionPressed(currentAction)) {

            switch (selectedIndex) {
                case 0: // '\0'
                    pushScreen(28, false);
                    break;

                case 1: // '\001'
                    // Any failure of platformRequest is swallowed, so the exit below still runs.
                    try {
                        ((MIDlet) Fighter.instance).platformRequest(bgmName);

                    } catch (Exception exception) {
                    }

                    releaseResources();
                    ((MIDlet) Fighter.instance).notifyDestroyed();
                    break;

                case 2: // '\002'
                    pushScreen(31, false);
                    break;

                case 3: // '\003'
                    // The current state is saved in lastKey before screen 5 opens. Screen 7 saves
                    // 2 instead.
                    lastKey = gameState;
                    pushScreen(5, true);
                    break;

                case 4: // '\004'
                    lastKey = 2;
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
        drawMirroredImage(graphics, getImage(5), screenWidth, -2, 24);
        if (leftCharges > 0) {
            drawMirroredImage(graphics, getImage(94), 78, 27, 0);
            if (leftCharges > 1) {
                drawMirroredImage(graphics, getImage(94), 96, 27, 0);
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
        drawMirroredImage(graphics, getImage(13), screenWidth, screenHeight, 40);
        // The bar width is hp * 100 / 2048. An hp of 2048 shows 100 px and 1024 shows 50 px.
        graphics.setClip(57, 11, player.hp * 100 >> 11, screenHeight);
        graphics.drawImage(getImage(12), 57, 11, 0);
        // The opponent bar shrinks toward the right edge. With hpMax 2048 and hp 1024, the clip
        // starts at 123 + 50 + 40 = 213 and is 50 px wide.
        graphics.setClip(123 + ((player.target.hpMax - player.target.hp) * 100 >> 11) + 40, 11, player.target.hp * 100 >> 11, screenHeight);

        drawMirroredImage(graphics, getImage(12), 163, 11, 0);
        if (killCount >= 0) {
            // Two-digit counts are moved 9 px left to stay centred.
            drawAlignedString(graphics, (new StringBuffer()).append("").append(killCount).toString(), getImage(6), killCount >= 10 ? centerX - 9 : centerX, 7);
        }
        // Only one combo counter is shown, and the player's takes priority over the opponent's.
        if (player.comboCount > 1) {
            drawAlignedString(graphics, (new StringBuffer()).append("").append(player.comboCount).toString(), getImage(8), 5, 45);
            graphics.drawImage(getImage(95), 5 + (player.comboCount >= 10 ? 2 : 1) * 27, 45, 0);
        } else if (player.target.comboCount > 1) {
            drawAlignedString(graphics, (new StringBuffer()).append("").append(player.target.comboCount).toString(), getImage(8), screenWidth - 64 - (player.target.comboCount >= 10 ? 2 : 1) * 27, 45);
            graphics.drawImage(getImage(95), screenWidth, 45, 24);
        }

        // Power runs 0 to 128 over 58 px, so 64 fills 29 px.
        graphics.setClip(20, screenHeight - 15, player.power * 58 / 128, 20);
        graphics.drawImage(getImage(14), 20, screenHeight - 15, 0);
        if (player.flashTimer > 0) {
            // The clip is widened so the flash image is not cut by the power bar clip.
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (player.flashTimer % 2 == 0) {
                graphics.drawImage(getImage(87), 0, screenHeight, 36);
            }
        }

        // The opponent's power clip starts further right as power drops. With power 64 it starts
        // at screenWidth - 78 + 29.
        graphics.setClip(screenWidth - 78 + (128 - player.target.power) * 58 / 128, screenHeight - 15, player.target.power * 58 / 128, 20);
        drawMirroredImage(graphics, getImage(14), screenWidth - 78, screenHeight - 15, 0);

        if (player.target.flashTimer > 0) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (player.target.flashTimer % 2 == 0) {
                drawMirroredImage(graphics, getImage(87), screenWidth, screenHeight, 40);
            }
        }

        graphics.setClip(2, screenHeight - 32, 22, 21);
        // The 22 by 21 clip shows one frame of a horizontal strip. Shifting left by 22 * lives
        // selects frame number lives.
        graphics.drawImage(getImage(121), 2 - 22 * player.lives, screenHeight - 32, 0);
        graphics.setClip(screenWidth - 21, screenHeight - 32, 22, 21);
        graphics.drawImage(getImage(121), screenWidth - 21 - 22 * player.target.lives, screenHeight - 32, 0);
    }

    /**
     * Splits s into display lines no wider than i1 pixels in font, and also breaks at every '\n'.
     * c1 is not read. An empty s gives an empty array.
     */
    private static String[] wrapText(String s, int i1, Font font,
                                     char c1) {
        Vector vector = new Vector();
        int j1 = 0;
        int l1 = s.length();
        while (j1 < l1) {
            // A '\n' at the start of a line adds an empty line, so blank lines survive. A '\n' at
            // the very end adds no trailing empty line.
            if (s.charAt(j1) == '\n') {
                vector.addElement("");
                j1++;
                continue;
            }
            int i2 = 0;
            // j2 starts at 1, so each line keeps at least one character. A single glyph wider than
            // i1 still gets its own line and the loop always advances.
            for (int j2 = 1; j1 + j2 < l1; j2++) {
                if (s.charAt(j1 + j2) == '\n') {
                    vector.addElement(s.substring(j1, j1 + j2));
                    j1 += j2 + 1;
                    i2 = 1;
                    break;
                }
                // The test measures j2 + 1 characters and keeps only j2. The line breaks before
                // the character that would overflow, and that character starts the next line.
                if (font.charsWidth(s.toCharArray(), j1,
                        j2 + 1) > i1) {
                    vector.addElement(s.substring(j1, j1 + j2));
                    j1 += j2;
                    i2 = 1;
                    break;
                }
            }
            if (i2 == 0) {
                vector.addElement(s.substring(j1));
                break;
            }
        }
        int k2;
        String as[] = new String[k2 = vector.size()];
        for (int l2 = 0; l2 < k2; l2++) {
            as[l2] = (String) vector.elementAt(l2);
        }

        return as;
    }

    /**
     * Only clears the flag. The state saved in dialogScreenType is not restored here.
     */
    protected final void showNotify() {
        hiddenByOs = false;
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
        releaseResources();
        hiddenByOs = true;

        // If already in state 9, dialogScreenType is left alone, so a second hide does not
        // overwrite the saved state with 9.
        if (gameState != 9) {
            dialogScreenType = gameState;
            gameState = 9;
        }
    }

    private void clearText() {
        commandNames = null;
        altMenuItems = null;
        cooldown = 0;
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
        drawMirroredImage(g, backgroundImages[1], screenWidth - 20, 80, 24);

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

                drawAlignedString(g, (new StringBuffer()).append("").append(animFrames[selectedIndex]).toString(), getImage(7), settingsMenuX[0] + 15, settingsMenuY[0] + 6);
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
                } else if (isActionPressed(currentAction)) {
                    keyPos = 1;
                    commandNames = wrapText((new StringBuffer()).append("请选择按键（0,7,8,9 可用）").toString(), screenWidth - 5, menuFont, '\n');
                } else if (currentAction == 7) {
                    pushScreen(2, false);
                }
                break;
            case 1:
                g.drawImage(backgroundImages[3], settingsMenuX[0], settingsMenuY[0], 0);

                drawAlignedString(g, (new StringBuffer()).append("").append(animFrames[selectedIndex]).toString(), getImage(7), settingsMenuX[0] + 15, settingsMenuY[0] + 6);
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

                drawAlignedString(g, (new StringBuffer()).append("").append(animFrames[selectedIndex]).toString(), getImage(7), settingsMenuX[0] + 15, settingsMenuY[0] + 6);
                g.drawImage(backgroundImages[9], centerX, settingsMenuY[1] + 4, 17);
                g.drawImage(backgroundImages[3], settingsMenuX[1] + 90, settingsMenuY[1], 0);
                drawAlignedString(g, (new StringBuffer()).append("").append(settingsDefaultKeys[keyValue]).toString(), getImage(7), settingsMenuX[1] + 15 + 90, settingsMenuY[1] + 6);

                if (isActionPressed(currentAction)) {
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
                if (isActionPressed(currentAction)) {
                    keyPos = 0;
                    commandNames = wrapText("按左右键选择技能，按确定键进入设置", screenWidth - 5, menuFont, '\n');
                }
                break;
        }
        drawSprite(g, player, centerX, 110, (player.getState() & 1) != 0);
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
        lastAction = 0;
    }

    private void pushScreen(int screen, boolean flag) {
        boolean flag1 = flag;
        int screen1 = screen;
        int screen2 = screen;
        GameCanvas canvas = this;
        currentScreen = new Dialog(canvas, screen2, screen1,
                flag1);

        // Input is cleared so a key still held does not act on the new screen.
        canvas.resetSelection();
        // Screens 34 and 22 start with index 1 selected and all others with 0. setScene uses the
        // same rule, so keep the two in step.
        if (screen1 == 34 || screen1 == 22) {
            canvas.selectedIndex = 1;
        } else {
            canvas.selectedIndex = 0;
        }
        if (screen1 >= 35 && screen1 <= 39) {
            canvas.cellHeight2 = 0;
        }
        canvas.resetShake();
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
        int key1 = key;
        GameCanvas canvas = this;
        if ((! matchesAction(key1, 1)
                        && ! matchesAction(key1, 50)
                        ? 0 : 1)
                != 0) {
            // State 24 uses a grid two columns wide and four rows deep. Up from 0 or 1 wraps to 6
            // or 7, and otherwise moves back 2. For example, 3 goes to 1.
            if (gameState == 24) {
                if (selectedIndex < 2) {
                    selectedIndex += 6;
                } else {
                    selectedIndex -= 2;
                }
                Object[] images = imageCache2;
                // characterNames is indexed at selectedIndex + 1, so entry 0 is never chosen here.
                // Slots 20 and 33 hold the state 24 name and portrait. Slots 19 and 32 hold the
                // ones for states 23 and 25.
                String path = new StringBuffer().append("u_n_").append(characterNames[selectedIndex + 1]).append(".png").toString();
                GameCanvas canvas1 = this;
                images[20] = loadImage(path);
                Object[] images1 = imageCache2;
                String path1 = new StringBuffer().append("fd_").append(characterNames[selectedIndex + 1]).append(".png").toString();
                GameCanvas canvas2 = this;
                images1[33] = loadImage(path1);
                // isBusy is cleared after every image swap.
                isBusy = false;
            } else if (gameState == 23 || gameState == 25) {
                selectedIndex = wrapCoordinate(selectedIndex, count, -1);
                Object[] images = imageCache2;
                String path = new StringBuffer().append("u_n_").append(characterNames[selectedIndex + 1]).append(".png").toString();
                GameCanvas canvas1 = this;
                images[19] = loadImage(path);
                Object[] images1 = imageCache2;
                String path1 = new StringBuffer().append("fd_").append(characterNames[selectedIndex + 1]).append(".png").toString();
                GameCanvas canvas2 = this;
                images1[32] = loadImage(path1);
                isBusy = false;
            } else if (gameState == 2) {
            } else {
                selectedIndex = wrapCoordinate(selectedIndex, count, -1);
            }
        } else {
            int key2 = key;
            GameCanvas canvas1 = this;
            if (((! matchesAction(key2, 2)
                            && ! matchesAction(key2, 56)
                            ? 0 : 1)
                    != 0)) {
                if (gameState == 24) {
                    // Mirror of the up rule: 6 or 7 wraps to 0 or 1, and otherwise the index moves
                    // forward 2. For example, 4 goes to 6.
                    if (selectedIndex > 5) {
                        selectedIndex -= 6;
                    } else {
                        selectedIndex += 2;
                    }
                    Object[] images = imageCache2;
                    String path = new StringBuffer().append("u_n_").append(characterNames[selectedIndex + 1]).append(".png").toString();
                    GameCanvas canvas2 = this;
                    images[20] = loadImage(path);
                    Object[] images1 = imageCache2;
                    String path1 = new StringBuffer().append("fd_").append(characterNames[selectedIndex + 1]).append(".png").toString();
                    GameCanvas canvas3 = this;
                    images1[33] = loadImage(path1);
                    isBusy = false;
                } else if (gameState == 23 || gameState == 25) {
                    selectedIndex = wrapCoordinate(selectedIndex, count, 1);
                    Object[] images = imageCache2;
                    String path = new StringBuffer().append("u_n_").append(characterNames[selectedIndex + 1]).append(".png").toString();
                    GameCanvas canvas2 = this;
                    images[19] = loadImage(path);
                    Object[] images1 = imageCache2;
                    String path1 = new StringBuffer().append("fd_").append(characterNames[selectedIndex + 1]).append(".png").toString();
                    GameCanvas canvas3 = this;
                    images1[32] = loadImage(path1);
                    isBusy = false;
                } else if (gameState == 2) {
                } else {
                    selectedIndex = wrapCoordinate(selectedIndex, count, 1);
                }
            } else if (isPrevAction(key)) {
                // This is a separate if from the one below, so states 2, 22, 34 and 44 move here
                // while 23, 24 and 25 move with their image reload.
                if (gameState == 2 || gameState == 22 || gameState == 34 || gameState == 44) {
                    selectedIndex = wrapCoordinate(selectedIndex, count, -1);
                }
                if (gameState == 24) {
                    selectedIndex = wrapCoordinate(selectedIndex, count, -1);
                    Object[] images = imageCache2;
                    String path = new StringBuffer().append("u_n_").append(characterNames[selectedIndex + 1]).append(".png").toString();
                    GameCanvas canvas2 = this;
                    images[20] = loadImage(path);
                    Object[] images1 = imageCache2;
                    String path1 = new StringBuffer().append("fd_").append(characterNames[selectedIndex + 1]).append(".png").toString();
                    GameCanvas canvas3 = this;
                    images1[33] = loadImage(path1);
                    isBusy = false;
                } else if (gameState == 23 || gameState == 25) {
                    selectedIndex = wrapCoordinate(selectedIndex, count, -1);
                    Object[] images = imageCache2;
                    String path = new StringBuffer().append("u_n_").append(characterNames[selectedIndex + 1]).append(".png").toString();
                    GameCanvas canvas2 = this;
                    images[19] = loadImage(path);
                    Object[] images1 = imageCache2;
                    String path1 = new StringBuffer().append("fd_").append(characterNames[selectedIndex + 1]).append(".png").toString();
                    GameCanvas canvas3 = this;
                    images1[32] = loadImage(path1);
                    isBusy = false;
                }
            } else if (isNextAction(key)) {
                if (gameState == 2 || gameState == 22 || gameState == 34 || gameState == 44) {
                    selectedIndex = wrapCoordinate(selectedIndex, count, 1);
                } else if (gameState == 24) {
                    selectedIndex = wrapCoordinate(selectedIndex, count, 1);
                    Object[] images = imageCache2;
                    String path = new StringBuffer().append("u_n_").append(characterNames[selectedIndex + 1]).append(".png").toString();
                    GameCanvas canvas2 = this;
                    images[20] = loadImage(path);
                    Object[] images1 = imageCache2;
                    String path1 = new StringBuffer().append("fd_").append(characterNames[selectedIndex + 1]).append(".png").toString();
                    GameCanvas canvas3 = this;
                    images1[33] = loadImage(path1);
                    isBusy = false;
                } else if (gameState == 23 || gameState == 25) {
                    selectedIndex = wrapCoordinate(selectedIndex, count, 1);
                    Object[] images = imageCache2;
                    String path = new StringBuffer().append("u_n_").append(characterNames[selectedIndex + 1]).append(".png").toString();
                    GameCanvas canvas2 = this;
                    images[19] = loadImage(path);
                    Object[] images1 = imageCache2;
                    String path1 = new StringBuffer().append("fd_").append(characterNames[selectedIndex + 1]).append(".png").toString();
                    GameCanvas canvas3 = this;
                    images1[32] = loadImage(path1);
                    isBusy = false;
                }
            }
        }
    }

    private static void drawPanel(Graphics g, int i1, int j1, int k1,
                                  int l1, int i2, boolean flag, int i3) {
        g.setColor(i2);
        // i3 is not read. The fill flag chooses between a filled box and an outline.
        int aint[] = getAnchorOffset(0, k1, l1);
        if (flag) {
            g.fillRect(i1 + aint[0], j1 + aint[1], k1, l1);
        } else {
            g.drawRect(i1 + aint[0], j1 + aint[1], k1, l1);
        }
    }

    /**
     * Only the horizontal speed comes from the arguments, and j1, k1 and l1 are not read. Every
     * launch starts at -25 upward with gravity 3.
     */
    private static void launchCombatant(Actor actor, int i1, int j1,
                                        int k1, int l1) {
        actor.velocityX = i1;
        actor.drift = 0;
        actor.velocityY = -25;
        actor.gravity = 3;
    }

    private void updateCombatant(Actor actor) {
        // Gravity is added before moving. The first step rises 22 px, and the motion turns
        // downward on the ninth update.
        actor.velocityY += actor.gravity;
        actor.posX += actor.velocityX;
        actor.posY += actor.velocityY + actor.drift;
        // drift shifts both the position and the ground line, so the landing height moves with it.
        actor.groundY += actor.drift;
        // Landing only clamps the position. The velocities are left as they are.
        if (actor.posY > actor.groundY) {
            actor.posY = actor.groundY;
        }
        // Only the focused actor drives the camera speeds.
        if (focusSprite != null && actor == focusSprite) {
            cameraSpeedX = (byte) Math.abs(actor.velocityX);
            cameraSpeedY = (byte) Math.abs(actor.velocityY);
        }
    }

    private void drawChargeBar(Graphics g) {
        if (busy) {
            if (chargeLevel > 120) {
                chargeLevel = 120;
            }
            // Charging advances even when dirty skips drawing.
            chargeLevel++;
        }
        if (dirty) {
            return;
        }
        drawLayer(g, 0);
        int i1 = centerX;
        int j1 = screenWidth - i1 >> 1;
        int k1 = screenHeight - 3 - 12;
        drawPanel(g, j1 - 1, k1 - 1, i1 + 1, 4, 8215130, false, 0);
        // The fill width is centerX * chargeLevel / 120. With centerX 120, one pixel is drawn per
        // charge step.
        drawPanel(g, j1, k1, i1 * chargeLevel / 120, 3, 11042430, true, 0);
    }

}
