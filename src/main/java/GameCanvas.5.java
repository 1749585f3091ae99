import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas implements Runnable {
    private boolean canSaveProgress;
    private byte gamePhase2;
    private static int setBkLight = 117;
    private static int gcolerR = 24;
    private static int gcolerG = 24;
    private static int gcolerB = 100;
    /**
     * The four channels are packed as ARGB, 8 bits each: alpha 117, red 24, green 24, blue 100.
     */
    private static int gameColor = (GameCanvas.setBkLight << 24) + (GameCanvas.gcolerR << 16) + (GameCanvas.gcolerG << 8) + GameCanvas.gcolerB;
    private boolean rageUnlocked;
    private byte purchaseState;
    private String friendName;
    private String sendNumber;
    private String channelUrl;
    private String exitText;
    private String noticeText;
    private boolean featureFlag;
    private boolean showExitAd;
    private int stateTimer;
    private int splashStyle;
    private Image splashImage1;
    private Image splashImage2;
    private Image splashImage3;
    private RecordStore settingsStore;
    private int settingsRecordId = 0;
    private RecordStore progressStore;
    private int progressRecordId = 0;
    private int artboardType;
    private boolean pauseOnly;
    private boolean initialized;
    private boolean billingEnabled;
    private ChargeItem gameSetClass;
    private ChargeItem levelCharge;
    private ChargeItem skillCharge;
    private ChargeItem singlInstance;
    private ChargeItem score;
    private boolean storyDeleted;
    private int tickCount;
    private int frameCount;
    private int gCurrentGoto;
    private String textVerificationCode = "";
    private boolean showWarningIcon;
    private Image[] effectImages;
    private int menuOffset;
    private boolean suspended;
    private int animationCounter;
    /**
     * This is the length of the splash sequence in paint frames.
     */
    private static byte animationPlaysAtCounts = 40;
    private int gcombatRound;
    private String[] infoLines;
    private String[] aboutLines;
    private Actor activeNpc;
    private Image ljggImage;
    private static byte gameMode;
    private static byte invincibleFlag;
    private static long timerOldTime;
    public static int screenWidth;
    public static int screenHeight;
    private static int screenHalfWidth;
    private static int screenHalfHeight;
    private static Font artboardFont;
    private static int artboardFontHeight;
    private int selArtboard;
    private int gButtonAction;
    private int currentAction;
    private boolean repaintPending;
    private int aiEnabled;
    private int killCount;
    private static int gamePhase;
    private static int lastPhase;
    private static int returnPhase;
    private static int pausedPhase;
    private byte paintTick;
    private Actor player;
    private int invincibleTimer;
    public int worldUpdateCount;
    public boolean playerActionOver;
    public boolean storyPlayerControl;
    public int nextPhase = -1;
    private LoadingScreen loadingScreen;
    private static int npcWorldDeviationX;
    public static int npcWorldOffsetX;
    public static int npcWorldOffsetY;
    private static int storyMapWidth;
    private ObjectList activeEntityList;
    private boolean hasText;
    private ObjectList spriteList = new ObjectList();
    private Image[] storyImages;
    private boolean isIlange;
    private boolean isFenghuang;
    private boolean isboom;
    private boolean isJiguang;
    private boolean isYanmu;
    private boolean isShishui;
    private boolean defeatSequence;
    private int challengeIndex;
    private static int audoyinliang;
    private VolumeControl volumeControl;
    public static int sound_Vol;
    private Image exitImage;
    private int currentMusic;
    private boolean gameOver;
    private int combatRound;
    private String[] exitLines;
    private static Object[] imageCache;
    private boolean gameOver2;
    private int gcombatRound1;
    private boolean isFirePressed;
    private boolean upIsPressed;
    private boolean isGuardHeld;

    /**
     * Drives the whole game from paint. gamePhase picks the screen, and each frame both draws that
     * screen and handles its pending input.
     */
    public final void paint(Graphics graphics) {
        // showText and paintTick advance only while playerActionOver is false.
        if (!playerActionOver) {
            paintTick++;
            showText();
        }
        prepareFrame(graphics);
        switch (gamePhase) {
            case 0:
                if (this.artboardType != 0) {
                    if (this.artboardType == 1) {
                        // animationPlaysAtCounts is 40, so the first splash image is shown for
                        // frames 0-19.
                        if (animationCounter < animationPlaysAtCounts / 2) {
                            if (splashStyle == 0) {
                                drawBackground(graphics, 10079232);
                            } else if (splashStyle == 2) {
                                drawBackground(graphics, 16748544);
                            } else {
                                drawBackground(graphics, 16777215);
                            }
                            graphics.drawImage(splashImage1, screenHalfWidth, (screenHeight - splashImage1.getHeight()) / 2, 17);
                        }
                    } else if (this.artboardType == 2) {
                        if (animationCounter < animationPlaysAtCounts / 2) {
                            if (splashStyle == 2) {
                                drawBackground(graphics, 16748544);
                            }
                            graphics.drawImage(splashImage1, screenHalfWidth, (screenHeight - splashImage1.getHeight()) / 2, 17);
                        } else {
                            drawBackground(graphics, 0);
                            graphics.drawImage(splashImage2, screenHalfWidth, (screenHeight - splashImage2.getHeight()) / 2, 17);
                        }
                    } else if (this.artboardType == 3) {
                        if (animationCounter < animationPlaysAtCounts / 3) {
                            drawBackground(graphics, 16777215);
                            graphics.drawImage(splashImage1, screenHalfWidth, (screenHeight - splashImage1.getHeight()) / 2, 17);
                        } else if (animationCounter < animationPlaysAtCounts / 3 << 1) {
                            drawBackground(graphics, 16777215);
                            graphics.drawImage(splashImage2, screenHalfWidth, (screenHeight - splashImage2.getHeight()) / 2, 17);
                        } else {
                            drawBackground(graphics, 0);
                            graphics.drawImage(splashImage3, screenHalfWidth, (screenHeight - splashImage3.getHeight()) / 2, 17);
                        }
                    }
                }
                // The splash always lasts exactly animationPlaysAtCounts frames. After that the
                // menu music starts, screen 2 is pushed, and the splash images are released.
                animationCounter++;
                if (animationCounter >= animationPlaysAtCounts) {
                    animationCounter = 0;
                    playMusic(0);
                    pushScreen(2, false);
                    splashImage1 = null;
                    splashImage2 = null;
                    splashImage3 = null;
                }
                break;
            case 1:
                drawBackground(graphics, 0);
                graphics.setFont(artboardFont);
                graphics.drawImage(GetImage(120), 0, 0, 0);
                graphics.setColor(16777215);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                drawHudImage(graphics, 4, GetImage(1), screenHeight);
                graphics.setColor(-1);
                graphics.drawString("\u8bf7\u6309\u5de6\u53f3\u952e\u8c03\u8282\u97f3\u91cf\u5927\u5c0f", screenHalfWidth, 158, 17);
                // volume bar, clipped to the current level
                graphics.drawImage(GetImage(123), 128, 118, 0);
                // The clip width is sound_Vol / 10 * 6, and the division comes first. For example,
                // 100 gives 60 pixels, 50 gives 30, and 55 also gives 30.
                graphics.setClip(131, 118, sound_Vol / 10 * 6, 27);
                graphics.drawImage(GetImage(124), 131, 118, 0);
                audoyinliang = 1;
                if (isSelectPressed(currentAction)) {
                    playMusic(0);
                    pushScreen(26, false);
                    break;
                }
                if (!isBackPressed(currentAction)) {
                    if (isDecreasePressed(currentAction)) {
                        // Pressing decrease at volume 0 ends the session instead of lowering the
                        // volume below zero.
                        if (sound_Vol <= 0) {
                            finishSession();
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
                    if (isIncreasePressed(currentAction)) {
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
                graphics.setFont(artboardFont);
                drawBackground(graphics, 0);
                drawActionBar(graphics);
                break;
            case 3:
            case 27:
            case 29:
            case 35:
            case 38:
            case 39:
                {
                    combatRound++;
                    if (gameOver) {
                        // While gameOver is set, killCount drops by one every 30 frames and never
                        // goes below 0. Stun timers on both fighters drain one step every 3
                        // frames.
                        if (combatRound % 30 == 0) {
                            killCount--;
                        }
                        if (killCount <= 0) {
                            killCount = 0;
                        }
                        if (combatRound % 3 == 0) {
                            if (this.player.stunTimer > 0) {
                                this.player.stunTimer--;
                            }
                            if (this.player.partner.stunTimer > 0) {
                                this.player.partner.stunTimer--;
                            }
                        }
                        if (!gameOver2) {
                            // Holding fire counts frames, and on the fourth frame (count above 3)
                            // the counter resets. Action 517 and sprite frame 16 are applied only
                            // when the player is not locked.
                            if (isFirePressed) {
                                gcombatRound1++;
                            }
                            if (gcombatRound1 > 3) {
                                gcombatRound1 = 0;
                                if (this.player.lockTimer == 0) {
                                    setAction(this.player, (short) 517);
                                    setSpriteFrame(this.player, 16, this.player.getFlags(), true);
                                }
                            }
                        }
                    }
                    // idleWait delays the idle count. Once more than 15 idle frames pass, the
                    // combo count is cleared.
                    if (this.player.idleWait > 0) {
                        this.player.idleWait--;
                    } else {
                        this.player.idleFrames++;
                    }
                    if (this.player.idleFrames > 15) {
                        this.player.comboCount = 0;
                    }
                    if (this.player.partner.idleWait > 0) {
                        this.player.partner.idleWait--;
                    } else {
                        this.player.partner.idleFrames++;
                    }
                    if (this.player.partner.idleFrames > 15) {
                        this.player.partner.comboCount = 0;
                    }
                    stepScript();
                    DieEnemy();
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
                        if (!actor.removed) {
                            updateActor(actor);
                        }
                    }
                    drawLevelBackground(graphics);
                    if (gameOver2) {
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
                            defeatSequence = false;
                            setAction(this.player.partner, (short) 1792);
                            this.player.flashStep = 0;
                            gameOver2 = false;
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
                        if (!actor.removed) {
                            if (actor.overlayActor != null) {
                                if (!actor.overlayActor.removed) {
                                    // The timer is incremented before it is compared, so the first
                                    // drawn value is 1. Frames 1-2, 3-4 and 5-6 fill the screen
                                    // with three fills. After that the screen is black, with the
                                    // overlay sprite at the fixed point (50, 150).
                                    actor.overlayActor.flashTimer++;
                                    if (actor.overlayActor.flashTimer < 3) {
                                        graphics.setColor(16308424);
                                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                                    } else if (actor.overlayActor.flashTimer < 5) {
                                        graphics.setColor(15755360);
                                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                                    } else if (actor.overlayActor.flashTimer < 7) {
                                        graphics.setColor(14163992);
                                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                                    } else {
                                        graphics.setColor(0);
                                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                                        drawSprite(graphics, actor.overlayActor, 50, 150, false);
                                    }
                                }
                                // When the overlay animation finishes, it is marked removed and
                                // the owner's zOrder is put back from savedZ. This undoes whatever
                                // depth change came with the overlay.
                                if (actor.overlayActor.atEnd && !actor.overlayActor.removed) {
                                    actor.overlayActor.removed = true;
                                    actor.zOrder = actor.savedZ;
                                    actor.overlayActor.flashStep = 0;
                                }
                            }
                            if (actor.bodyActor != null && !actor.bodyActor.removed) {
                                // The body actor is drawn before it is moved, so each velocity
                                // step shows on the following frame.
                                drawSprite(graphics, actor.bodyActor, actor.bodyActor.posX - npcWorldOffsetX,
                                        actor.bodyActor.spriteY + (actor.height >> 1) - npcWorldOffsetY, (actor.getFlags() & 1) != 0);
                                actor.bodyActor.posX += actor.bodyActor.velocityX;
                                actor.bodyActor.posY += actor.bodyActor.velocityY;
                                // spriteY is clamped so it never ends up greater than posY.
                                if (actor.bodyActor.spriteY > actor.bodyActor.posY) {
                                    actor.bodyActor.spriteY = actor.bodyActor.posY;
                                }
                                // Removal happens once the body actor is more than twice
                                // npcWorldDeviationX outside the map on either side, or once it is
                                // at health 1 and its animation has ended.
                                if (actor.bodyActor.posX < -2 * npcWorldDeviationX
                                        || actor.bodyActor.posX > storyMapWidth + 2 * npcWorldDeviationX
                                        || actor.bodyActor.getHealth() == 1 && actor.bodyActor.atEnd) {
                                    actor.bodyActor.removed = true;
                                }
                            }
                            switch (actor.kind) {
                                case 0:
                                    graphics.setColor(3026478);
                                    graphics.fillRoundRect(actor.posX - (actor.width >> 1) - npcWorldOffsetX,
                                            actor.posY - (actor.height >> 1) - npcWorldOffsetY, actor.width, actor.height, 8, 8);
                                    drawSprite(graphics, actor, actor.posX - npcWorldOffsetX,
                                            actor.spriteY + (actor.height >> 1) - npcWorldOffsetY, (actor.getFlags() & 1) != 0);
                                    if (actor.subActor != null) {
                                        if (!actor.subActor.removed) {
                                            drawSprite(graphics, actor.subActor, actor.posX - npcWorldOffsetX,
                                                    actor.subActor.spriteY + 15 - npcWorldOffsetY, (actor.getFlags() & 1) != 0);
                                        }
                                        if (actor.subActor.atEnd && !actor.subActor.removed) {
                                            actor.subActor.removed = true;
                                        }
                                    }
                                    break;
                                case 9:
                                case 10:
                                    if (!actor.removed) {
                                        // These kinds are drawn at raw posX, with no
                                        // npcWorldOffsetX subtracted. They stay fixed horizontally
                                        // while the camera scrolls but still follow it vertically.
                                        drawSprite(graphics, actor, actor.posX, actor.spriteY + (actor.height >> 1) - npcWorldOffsetY,
                                                (actor.getFlags() & 1) != 0);
                                    }
                                    if (showWarningIcon) {
                                        graphics.drawImage(GetImage(103), screenHalfWidth, screenHalfHeight - 70, 17);
                                    }
                                    break;
                                default:
                                    graphics.setColor(3026478);
                                    graphics.fillRoundRect(actor.posX - (actor.width >> 1) - npcWorldOffsetX,
                                            actor.posY - (actor.height >> 1) - npcWorldOffsetY, actor.width, actor.height, 8, 8);
                                    drawSprite(graphics, actor, actor.posX - npcWorldOffsetX,
                                            actor.spriteY + (actor.height >> 1) - npcWorldOffsetY, (actor.getFlags() & 1) != 0);
                                    if (actor.subActor != null) {
                                        if (!actor.subActor.removed) {
                                            drawSprite(graphics, actor.subActor, actor.posX - npcWorldOffsetX,
                                                    actor.subActor.spriteY + 15 - npcWorldOffsetY, (actor.getFlags() & 1) != 0);
                                        }
                                        if (actor.subActor.atEnd && !actor.subActor.removed) {
                                            actor.subActor.removed = true;
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                    drawStatusBar(graphics);
                    drawEffects(graphics);
                    drawTextPanel(graphics, 0);
                    // Phases 27, 29, 35, 38 and 39 share the fight update and drawing above, and
                    // each adds its own overlay and input handling here.
                    if (gamePhase == 27) {
                        handleScreen(graphics);
                        handleKey(currentAction);
                        break;
                    }
                    if (gamePhase == 29) {
                        graphics.setColor(-1);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.setFont(artboardFont);
                        // The banner starts at x = screenWidth + gcombatRound and moves 2 pixels
                        // left per frame. Once gcombatRound drops below -2 * screenWidth it
                        // restarts at 20. With a width of 320, it is drawn from x = 340 until x
                        // falls below -320.
                        graphics.drawString("\u7cbe\u5f69\u89c6\u9891\u6f14\u793a\u4e2d\uff0c\u6309\u53f3\u8f6f\u952e\u9000\u51fa\u3002",
                                gcombatRound + screenWidth, 80, 0);
                        gcombatRound -= 2;
                        if (gcombatRound < -2 * screenWidth) {
                            gcombatRound = 20;
                        }
                        break;
                    }
                    if (gamePhase == 35) {
                        graphics.setFont(artboardFont);
                        // This cancels the combatRound increment at the top of the fight block, so
                        // round timing stands still while the purchase dialog is open.
                        combatRound--;
                        drawMessageDialog(graphics, 0, 40, screenWidth, screenHeight - 80, this.gameSetClass.lines,
                                this.gameSetClass.first, this.gameSetClass.last);
                        // gamePhase2 acts as the dialog state. 0 is idle, key 6 moves 0 to 1, and
                        // 10 starts sending. It is set to 11 before any message goes out, so a
                        // repeated paint cannot start the same send twice.
                        if (gamePhase2 == 10) {
                            gamePhase2 = 11;
                            // When billing is enabled, a single confirmation message goes first.
                            // The return leaves paint at once, which also skips the currentAction
                            // reset at the end.
                            if (billingEnabled && !this.gameSetClass.confirmSent) {
                                if (sendSms((String) null, (String) null)) {
                                    this.gameSetClass.confirmSent = true;
                                    gamePhase2 = 0;
                                }
                                return;
                            }
                            // One message is sent per step from first to last. Each step needs a
                            // successful send, gCurrentGoto equal to 1024 and a matching reply
                            // code. Any miss records this phase in lastPhase and goes to the
                            // failure screen (41).
                            for (int step = this.gameSetClass.first; step < this.gameSetClass.last; step++) {
                                if (!sendSms(friendName, sendNumber) || gCurrentGoto != 1024 || !checkReply(textVerificationCode)) {
                                    gamePhase2 = 0;
                                    lastPhase = gamePhase;
                                    gamePhase = 41;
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
                                if (this.gameSetClass.advance()) {
                                    lastPhase = gamePhase;
                                    gamePhase = 42;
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
                            // Leaving this dialog moves purchaseState from 1 to 2 and saves it, so
                            // the offer is not shown again as a first-time prompt.
                            if (purchaseState == 1) {
                                purchaseState = 2;
                                saveRecords();
                            }
                            pushScreen(2, false);
                        }
                        break;
                    }
                    if (gamePhase == 38) {
                        graphics.setFont(artboardFont);
                        combatRound--;
                        drawMessageDialog(graphics, 0, 40, screenWidth, screenHeight - 80, singlInstance.lines,
                                singlInstance.first, singlInstance.last);
                        drawSelectHint(graphics);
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
                                if (!sendSms(friendName, sendNumber) || gCurrentGoto != 1024 || !checkReply(textVerificationCode)) {
                                    lastPhase = gamePhase;
                                    gamePhase = 41;
                                    gamePhase2 = 0;
                                    break;
                                }
                                gCurrentGoto = 0;
                                textVerificationCode = "";
                                gamePhase2 = 0;
                                if (singlInstance.advance()) {
                                    lastPhase = gamePhase;
                                    gamePhase = 42;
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
                    if (gamePhase == 39) {
                        graphics.setFont(artboardFont);
                        drawMessageDialog(graphics, 0, 40, screenWidth, screenHeight - 80, score.lines, score.first, score.last);
                        drawSelectHint(graphics);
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
                                if (!sendSms(friendName, sendNumber) || gCurrentGoto != 1024 || !checkReply(textVerificationCode)) {
                                    lastPhase = gamePhase;
                                    gamePhase = 41;
                                    gamePhase2 = 0;
                                    break;
                                }
                                gCurrentGoto = 0;
                                textVerificationCode = "";
                                gamePhase2 = 0;
                                if (score.advance()) {
                                    lastPhase = gamePhase;
                                    gamePhase = 42;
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
                graphics.setFont(artboardFont);
                drawBackground(graphics, 0);
                graphics.drawImage(GetImage(120), 0, 0, 0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                drawHudImage(graphics, 3, GetImage(1), screenHeight);
                graphics.setColor(-1);
                graphics.drawString("\u8bf7\u6309\u5de6\u53f3\u952e\u8c03\u8282\u97f3\u91cf\u5927\u5c0f", screenHalfWidth, 158, 17);
                graphics.drawImage(GetImage(123), 128, 118, 0);
                graphics.setClip(131, 118, sound_Vol / 10 * 6, 27);
                graphics.drawImage(GetImage(124), 131, 118, 0);
                if (!isSelectPressed(currentAction) && currentAction != 6) {
                    if (currentAction == 7) {
                        selArtboard = 0;
                        setScene(returnPhase);
                        break;
                    }
                    if (isDecreasePressed(currentAction)) {
                        if (sound_Vol <= 0) {
                            finishSession();
                            break;
                        }
                        if (sound_Vol > 0) {
                            sound_Vol -= 10;
                        }
                        log("vol = " + sound_Vol);
                        if (volumeControl == null) {
                            playMusic(currentMusic);
                            break;
                        }
                        volumeControl.setLevel(sound_Vol);
                        break;
                    }
                    if (isIncreasePressed(currentAction)) {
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
                selArtboard = 0;
                setScene(returnPhase);
                break;
            case 7:
            case 8:
                {
                    graphics.setFont(artboardFont);
                    String[] lines = this.infoLines;
                    if (gamePhase == 8) {
                        lines = aboutLines;
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    // Scroll metrics: contentHeight reserves one extra line. For example, with
                    // height 240, 20 lines and font height 16, contentHeight is 336 and barHeight
                    // is 240 * 239 / 336 = 170.
                    int viewHeight = screenHeight - 1;
                    int contentHeight = (lines.length + 1) * artboardFontHeight;
                    int barHeight = screenHeight * viewHeight / contentHeight;
                    int lineStep = artboardFontHeight;
                    drawBackground(graphics, 0);
                    graphics.drawImage(GetImage(21), 0, 0, 0);
                    graphics.setColor(16777215);
                    graphics.setClip(0, 0, screenWidth, screenHeight - 26);
                    for (int line = 0; line < lines.length; line++) {
                        graphics.drawString(lines[line], 0, gcombatRound + line * artboardFontHeight, 0);
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.drawString("\u8fd4\u56de", screenWidth - 2, screenHeight - 2, 40);
                    // scroll bar
                    if (lines.length * artboardFontHeight > viewHeight) {
                        graphics.setColor(16711680);
                        graphics.fillRect(0 + screenWidth - 2, 0, 1, viewHeight + 1);
                        graphics.setColor(255);
                        // gcombatRound is the scroll offset and is 0 or negative. Negating it and
                        // scaling by viewHeight / contentHeight gives the bar's top position.
                        graphics.fillRect(0 + screenWidth - 2, 0 + viewHeight * -gcombatRound / contentHeight + (barHeight >> 1), 1, barHeight);
                        graphics.setColor(16776960);
                        graphics.fillRect(0 + screenWidth - 2, 0 + viewHeight * -gcombatRound / contentHeight, 1, barHeight);
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight + 20);
                    switch (currentAction) {
                        case 1:
                            // Scrolling up moves one line at a time and is undone if it would go
                            // past the top (offset above 0).
                            gcombatRound += lineStep;
                            if (gcombatRound > 0) {
                                gcombatRound -= lineStep;
                            }
                            break;
                        case 2:
                            gcombatRound -= lineStep;
                            // Scrolling down is undone once the offset passes contentHeight -
                            // viewHeight. With 336 and 239 that limit is 97, so -96 is kept and
                            // -112 is rolled back.
                            if (Math.abs(gcombatRound) > contentHeight - viewHeight) {
                                gcombatRound += lineStep;
                            }
                            break;
                        case 7:
                            releaseHelpText();
                            if (gamePhase == 8) {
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
                graphics.setFont(artboardFont);
                graphics.setColor(0);
                graphics.fillRect(0, screenHeight - 100, screenWidth, 100);
                graphics.setColor(16777215);
                if (pausedPhase != 29) {
                    if (!pauseOnly && !suspended) {
                        graphics.setColor(9264532);
                        graphics.fillRect(0, screenHeight - 104, screenWidth, 104);
                        graphics.setColor(3284277);
                        graphics.fillRect(0, screenHeight - 104 + 2, screenWidth, 100);
                        String firstOption = "1. \u83b7\u5f97\u672c\u6b21\u6218\u6597\u65e0\u654c";
                        String secondOption = "2. \u83b7\u5f97\u65e0\u9650\u6012\u6c14        ";
                        if (score.isPurchased()) {
                            graphics.setColor(16777215);
                            drawShadowText(graphics, firstOption, screenHalfWidth, screenHeight - 104 + 6, 17);
                        } else {
                            if (selArtboard == 0) {
                                graphics.setColor(16777215);
                            } else {
                                graphics.setColor(624552);
                            }
                            drawShadowText(graphics, firstOption, screenHalfWidth, screenHeight - 104 + 6, 17);
                            if (selArtboard == 1) {
                                graphics.setColor(16777215);
                            } else {
                                graphics.setColor(624552);
                            }
                            drawShadowText(graphics, secondOption, screenHalfWidth, screenHeight - 104 + 12 + artboardFontHeight, 17);
                        }
                        drawHudImage(graphics, 3, GetImage(1), screenHeight - 2);
                        if (pausedPhase == 3) {
                            int optionCount = 1;
                            if (!score.isPurchased()) {
                                optionCount = 2;
                            }
                            // The options are indices 0 to optionCount - 1. Only the first is
                            // offered once the score item has been bought.
                            moveSelection(currentAction, optionCount - 1, 1);
                            if (isSelectPressed(currentAction)) {
                                switch (selArtboard) {
                                    case 0:
                                        if (!isInvincibleActive()) {
                                            returnPhase = 9;
                                            showCharge(singlInstance.chargeActor);
                                        }
                                        break;
                                    case 1:
                                        if (!score.isPurchased()) {
                                            returnPhase = 9;
                                            showCharge(score.chargeActor);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            } else if (isBackPressed(gButtonAction)) {
                                setScene(pausedPhase);
                                playMusic(currentMusic);
                            }
                        }
                    } else {
                        drawShadowText(graphics, "\u6682\u505c\uff0c\u6309\u53f3\u8f6f\u952e\u8fd4\u56de", screenHalfWidth, screenHeight - 100 + 20, 17);
                        drawHudImage(graphics, 2, GetImage(1), screenHeight);
                    }
                } else if (pausedPhase == 29) {
                    drawShadowText(graphics, "\u662f\u5426\u9000\u51fa\u7cbe\u5f69\u89c6\u9891\uff1f", screenHalfWidth, screenHeight - 100 + 20, 17);
                    drawHudImage(graphics, 3, GetImage(1), screenHeight);
                }
                if (repaintPending) {
                    repaintPending = false;
                }
                if (!isConfirmPressed(gButtonAction) && !isBackPressed(gButtonAction)) {
                    break;
                }
                // Pausing the demo (29) turns back into an exit prompt: confirm leaves the demo
                // for the menu, and back resumes it.
                if (pausedPhase == 29) {
                    if (isConfirmPressed(gButtonAction)) {
                        gameOver = false;
                        pushScreen(2, false);
                        break;
                    }
                    if (isBackPressed(gButtonAction)) {
                        setScene(pausedPhase);
                        playMusic(currentMusic);
                        suspended = false;
                    }
                    break;
                }
                if (pausedPhase == 3) {
                    if (isBackPressed(gButtonAction)) {
                        setScene(pausedPhase);
                        playMusic(currentMusic);
                        suspended = false;
                    }
                    break;
                }
                if (isBackPressed(gButtonAction)) {
                    playMusic(currentMusic);
                    setScene(pausedPhase);
                    suspended = false;
                }
                break;
            case 10:
                {
                    drawBackground(graphics, 0);
                    graphics.setFont(artboardFont);
                    // Menu indices are 0-3, matching the four entries drawn below.
                    moveSelection(currentAction, 3, 1);
                    if (isBackPressed(currentAction)) {
                        gamePhase = 3;
                    } else if (isSelectPressed(currentAction)) {
                        switch (selArtboard) {
                            case 0:
                                gamePhase = 3;
                                break;
                            case 1:
                                returnPhase = gamePhase;
                                pushScreen(5, false);
                                break;
                            case 2:
                                returnPhase = 10;
                                pushScreen(7, false);
                                break;
                            case 3:
                                gamePhase = 58;
                                break;
                            default:
                                break;
                        }
                        // The action is cleared so the screen just entered does not also act on
                        // this key press.
                        currentAction = 0;
                    }
                    graphics.drawImage(GetImage(21), 0, 0, 0);
                    int itemWidth = getImageWidth(96);
                    // Image 96 is a strip of four rows, and itemHeight is one quarter of it. Each
                    // entry's clip shows its own row by shifting the image up itemHeight * item.
                    // For example, with itemHeight 20 and item 2, the image is drawn 40 pixels
                    // higher so row 2 falls in the window.
                    int itemHeight = getImageHeight(96) >> 2;
                    for (int item = 0; item < 4; item++) {
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(GetImage(22), 121, 36 + item * 50, 0);
                        graphics.setClip(124, 43 + item * 50, itemWidth, itemHeight);
                        graphics.drawImage(GetImage(96), 124, 43 + item * 50 - itemHeight * item, 0);
                        if (item == selArtboard) {
                            graphics.setClip(124, 43 + item * 50, itemWidth, itemHeight);
                            graphics.drawImage(GetImage(97), 124, 43 + item * 50 - itemHeight * item, 0);
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                        }
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    drawHudImage(graphics, 3, GetImage(1), screenHeight);
                    break;
                }
            case 16:
                animationCounter++;
                graphics.drawImage(storyImages[0], 0, 0, 0);
                // Story frame timing: 0-5 show the background only and 6-9 show the panel at
                // gcombatRound - 137. 10-12 show it in place, 13-17 add picture 2, 18-19 add
                // picture 3 and 20-24 show picture 4. From 25 the prompt appears and any key
                // continues.
                if (animationCounter >= 6) {
                    if (animationCounter < 10) {
                        graphics.drawImage(storyImages[1], gcombatRound - 137, 0, 0);
                        break;
                    }
                    if (animationCounter < 13) {
                        graphics.drawImage(storyImages[1], -5, 0, 0);
                        break;
                    }
                    if (animationCounter < 18) {
                        graphics.drawImage(storyImages[1], -5, 0, 0);
                        graphics.drawImage(storyImages[2], 0, screenHeight - storyImages[2].getHeight(), 0);
                        break;
                    }
                    if (animationCounter < 20) {
                        graphics.drawImage(storyImages[1], -5, 0, 0);
                        graphics.drawImage(storyImages[3], 0, screenHeight - storyImages[3].getHeight(), 0);
                        break;
                    }
                    if (animationCounter < 25) {
                        graphics.drawImage(storyImages[4], 0, 0, 0);
                        break;
                    }
                    graphics.drawImage(storyImages[4], 0, 0, 0);
                    graphics.setColor(16777215);
                    graphics.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", screenHalfWidth, screenHeight - artboardFontHeight - 3, 17);
                    if (currentAction != 0) {
                        pushScreen(2, false);
                    }
                }
                break;
            case 18:
                graphics.setFont(artboardFont);
                drawBackground(graphics, 0);
                graphics.drawImage(GetImage(43), screenHalfWidth, screenHalfHeight, 3);
                if (currentAction != 0) {
                    pushScreen(2, false);
                }
                break;
            case 21:
                // The loader runs only while resource is still null, so it loads once. The next
                // phase is entered as soon as playerActionOver is false, and the loader is then
                // dropped.
                if (loadingScreen.resource == null) {
                    loadingScreen.load();
                }
                drawLoading(graphics);
                if (!playerActionOver) {
                    setScene(nextPhase);
                    loadingScreen = null;
                }
                break;
            case 22:
                graphics.setFont(artboardFont);
                drawModeSelect(graphics);
                break;
            case 23:
            case 25:
                graphics.setFont(artboardFont);
                drawSelect(graphics, 0);
                break;
            case 24:
                graphics.setFont(artboardFont);
                drawSelect(graphics, 1);
                break;
            case 26:
                {
                    // the intro is drawn in a centred 240x240 area
                    screenWidth = 240;
                    screenHeight = 240;
                    screenHalfWidth = screenWidth >> 1;
                    screenHalfHeight = screenHeight >> 1;
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 320, 240);
                    // The shift binds after the subtraction: (320 - 240) >> 1 = 40. That moves the
                    // origin 40 pixels right to centre the 240-wide intro on a 320-wide frame.
                    graphics.translate(320 - screenWidth >> 1, 0);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setFont(artboardFont);
                    int frame = activeNpc.flashStep++;
                    // lifeTicks is used as the intro stage (0-3) and flashStep as the frame
                    // counter within a stage. Each stage resets flashStep to 0 on the way out.
                    switch (activeNpc.lifeTicks) {
                        case 0:
                            drawBackground(graphics, 0);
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
                                    drawSprite(graphics, activeNpc, screenHalfWidth, screenHalfHeight, (activeNpc.getFlags() & 1) != 0);
                                }
                            }
                            if (activeNpc.atEnd) {
                                activeNpc.flashStep = 0;
                                activeNpc = getFighter(1);
                                activeNpc.lifeTicks = 1;
                                activeNpc.velocityX = 0;
                                System.out.println("sptCG.aiStep = " + activeNpc.lifeTicks);
                            }
                            break;
                        case 1:
                            drawBackground(graphics, 0);
                            // Stage 1 timing: frames 0-4 show the image on a white panel and
                            // frames 5-14 show the image alone. Frames 15-19 are blank, and frame
                            // 20 moves on to stage 2.
                            if (frame < 5) {
                                graphics.setColor(-1);
                                graphics.fillRect(0, 20, screenWidth, screenHeight - 40);
                                graphics.drawImage(ljggImage, screenHalfWidth, screenHalfHeight, 17);
                                break;
                            }
                            if (frame < 15) {
                                graphics.drawImage(ljggImage, screenHalfWidth, screenHalfHeight, 17);
                                break;
                            }
                            if (frame >= 20) {
                                activeNpc.lifeTicks = 2;
                                activeNpc.flashStep = 0;
                                System.out.println("sptCG.aiStep = " + activeNpc.lifeTicks);
                            }
                            break;
                        case 2:
                            drawBackground(graphics, 0);
                            drawSprite(graphics, activeNpc, screenHalfWidth, screenHalfHeight, (activeNpc.getFlags() & 1) != 0);
                            if (activeNpc.atEnd) {
                                activeNpc.flashStep = 0;
                                activeNpc = getFighter(2);
                                activeNpc.lifeTicks = 3;
                                activeNpc.velocityX = 0;
                                System.out.println("sptCG.aiStep = " + activeNpc.lifeTicks);
                            }
                            break;
                        case 3:
                            drawBackground(graphics, 0);
                            drawSprite(graphics, activeNpc, screenHalfWidth, screenHalfHeight, (activeNpc.getFlags() & 1) != 0);
                            // When the last intro animation ends, the 320x240 screen size is
                            // restored before the cache and fighters are released and the menu is
                            // pushed.
                            if (activeNpc.atEnd) {
                                screenWidth = 320;
                                screenHeight = 240;
                                screenHalfWidth = screenWidth >> 1;
                                screenHalfHeight = screenHeight >> 1;
                                clearCache();
                                ljggImage = null;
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
                graphics.setFont(artboardFont);
                graphics.drawImage(GetImage(120), 0, 0, 0);
                drawTextPanel(graphics, 0);
                drawHudImage(graphics, 3, GetImage(1), screenHeight);
                if (!isSelectPressed(currentAction) && currentAction != 6) {
                    if (currentAction == 7) {
                        this.activeEntityList = null;
                        hasText = false;
                        pushScreen(22, false);
                    }
                    break;
                }
                // Starting from this screen drops the entity list and the text flag before moving
                // on to phase 27.
                this.activeEntityList = null;
                hasText = false;
                pushScreen(27, false);
                break;
            case 30:
                {
                    graphics.setFont(artboardFont);
                    graphics.drawImage(effectImages[0], 0, 0, 0);
                    graphics.setColor(-1);
                    String[] challengeNames = {"\u5e72\u51c0\u5229\u843d", "\u4e89\u5206\u593a\u79d2", "\u9632\u5b88\u4e13\u5bb6",
                            "\u653b\u51fb\u5929\u624d", "\u683c\u6597\u5929\u4f7f"};
                    // challengeIndex has to be 0-4 here, both to index the five names and to show
                    // as 1-5.
                    graphics.drawString("\u6311\u6218" + (challengeIndex + 1) + "\uff1a" + challengeNames[challengeIndex],
                            screenHalfWidth, 10, 17);
                    for (int line = 0; line < this.infoLines.length; line++) {
                        graphics.drawString(this.infoLines[line], 2, 40 + line * artboardFontHeight, 0);
                    }
                    drawHudImage(graphics, 3, GetImage(1), screenHeight);
                    if (!isSelectPressed(currentAction) && currentAction != 6) {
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
                graphics.setFont(artboardFont);
                drawChallengeSelect(graphics);
                break;
            case 32:
                {
                    graphics.setFont(artboardFont);
                    graphics.drawImage(effectImages[0], 0, 0, 0);
                    graphics.setColor(-1);
                    String[] challengeNames = {"\u5e72\u51c0\u5229\u843d", "\u4e89\u5206\u593a\u79d2", "\u9632\u5b88\u4e13\u5bb6",
                            "\u653b\u51fb\u5929\u624d", "\u683c\u6597\u5929\u4f7f"};
                    graphics.drawString("\u6311\u6218" + challengeNames[challengeIndex] + "\u5931\u8d25", screenHalfWidth, 10, 17);
                    drawHudImage(graphics, 3, GetImage(1), screenHeight);
                    if (!isSelectPressed(currentAction) && currentAction != 6) {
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
                    graphics.setFont(artboardFont);
                    graphics.drawImage(effectImages[0], 0, 0, 0);
                    graphics.setColor(-1);
                    String[] challengeNames = {"\u5e72\u51c0\u5229\u843d", "\u4e89\u5206\u593a\u79d2", "\u9632\u5b88\u4e13\u5bb6",
                            "\u653b\u51fb\u5929\u624d", "\u683c\u6597\u5929\u4f7f"};
                    // challengeIndex has already been advanced past the completed challenge, so
                    // its name is at index - 1. A value of 5 means all five are done.
                    if (challengeIndex >= 5) {
                        graphics.drawString("\u606d\u559c\u6240\u6709\u6311\u6218\u5b8c\u6210", screenHalfWidth, 10, 17);
                    } else {
                        graphics.drawString("\u6311\u6218" + challengeNames[challengeIndex - 1] + "\u6210\u529f", screenHalfWidth, 10, 17);
                    }
                    drawHudImage(graphics, 3, GetImage(1), screenHeight);
                    if (!isSelectPressed(currentAction) && currentAction != 6) {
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
                    graphics.setFont(artboardFont);
                    graphics.drawImage(storyImages[0], 0, 0, 0);
                    // There are three selectable frames, and their positions are indexed by
                    // selArtboard (0-2, set by moveSelection). The picture for each is
                    // storyImages[selArtboard + 1].
                    int[] frameX = {24, 73, 123};
                    int[] frameY = {61, 112, 61};
                    Actor fighter = getFighter(0);
                    if (!fighter.removed) {
                        drawSprite(graphics, fighter, screenHalfWidth + 1, 145, (fighter.getFlags() & 1) != 0);
                    }
                    updateActor(fighter);
                    // Once the fighter's health drops to 0 or below, paint returns early, so the
                    // cursor, hints and the currentAction reset are skipped.
                    if (fighter.getHealth() <= 0) {
                        return;
                    }
                    graphics.drawImage(storyImages[selArtboard + 1], frameX[selArtboard] + 38, frameY[selArtboard], 0);
                    if (selArtboard == 1) {
                        drawCursor(graphics, GetImage(26), frameX[selArtboard] + 18 + 38,
                                frameY[selArtboard] + frameY[selArtboard] / 2 - 9, 50, true);
                    } else {
                        drawCursor(graphics, GetImage(26), frameX[selArtboard] + 18 + 38,
                                frameY[selArtboard] + frameY[selArtboard] / 2 + 15, 50, true);
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(16777215);
                    drawHudImage(graphics, 3, GetImage(1), screenHeight);
                    moveSelection(currentAction, 2, 1);
                    if (isSelectPressed(currentAction)) {
                        fighter.removed = false;
                        // A fighter at health 1 keeps its current frame when select is pressed.
                        // Any other health restarts it at frame 1.
                        if (fighter.getHealth() != 1) {
                            setSpriteFrame(fighter, 1, fighter.getFlags(), true);
                        }
                        break;
                    }
                    if (isBackPressed(currentAction)) {
                        fighter.removed = false;
                        setSpriteFrame(fighter, 1, fighter.getFlags(), true);
                        // Back restarts the fighter's animation and sets lifeTicks to 100.
                        fighter.lifeTicks = 100;
                    }
                    break;
                }
            case 36:
                graphics.setFont(artboardFont);
                graphics.drawImage(GetImage(21), 0, 0, 0);
                drawMessageDialog(graphics, 0, 0, screenWidth, screenHeight, levelCharge.lines, levelCharge.first, levelCharge.last);
                if (gamePhase2 == 10) {
                    gamePhase2 = 11;
                    // Unlike the other charge dialogs, each step here only needs the send to
                    // succeed. No reply code is checked and no confirmation message is sent first.
                    for (int step = levelCharge.first; step < levelCharge.last; step++) {
                        if (!sendSms(friendName, sendNumber)) {
                            lastPhase = gamePhase;
                            gamePhase = 41;
                            gamePhase2 = 0;
                            break;
                        }
                        gCurrentGoto = 0;
                        textVerificationCode = "";
                        gamePhase2 = 0;
                        if (levelCharge.advance()) {
                            gamePhase2 = 0;
                            lastPhase = gamePhase;
                            gamePhase = 42;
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
                graphics.setFont(artboardFont);
                graphics.drawImage(GetImage(21), 0, 0, 0);
                drawMessageDialog(graphics, 0, 0, screenWidth, screenHeight, skillCharge.lines, skillCharge.first, skillCharge.last);
                drawSelectHint(graphics);
                if (gamePhase2 == 10) {
                    gamePhase2 = 11;
                    if (billingEnabled && !skillCharge.confirmSent) {
                        if (sendSms((String) null, (String) null)) {
                            skillCharge.confirmSent = true;
                            gamePhase2 = 0;
                        }
                        return;
                    }
                    for (int step = skillCharge.first; step < skillCharge.last; step++) {
                        if (!sendSms(friendName, sendNumber) || gCurrentGoto != 1024 || !checkReply(textVerificationCode)) {
                            gamePhase2 = 0;
                            lastPhase = gamePhase;
                            gamePhase = 41;
                            break;
                        }
                        gCurrentGoto = 0;
                        textVerificationCode = "";
                        gamePhase2 = 0;
                        if (skillCharge.advance()) {
                            lastPhase = gamePhase;
                            gamePhase = 42;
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
                repaintPending = false;
                drawBackground(graphics, 0);
                graphics.setFont(artboardFont);
                graphics.setColor(-1);
                graphics.drawString("\u64cd\u4f5c\u5931\u8d25\u3002", screenHalfWidth, screenHalfHeight, 17);
                graphics.drawString("\u786e\u5b9a", 0, screenHeight, 36);
                if (!isSelectPressed(currentAction) && currentAction != 6) {
                    break;
                }
                // The failure screen returns to wherever the charge dialog was opened from, using
                // lastPhase. For 38 and 39 it sets gamePhase directly, going straight back to the
                // fight without pushScreen.
                switch (lastPhase) {
                    case 35:
                        if (purchaseState == 1) {
                            purchaseState = 2;
                            saveRecords();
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
                        gamePhase = 3;
                        break;
                    case 39:
                        gamePhase = 3;
                        break;
                    default:
                        break;
                }
                break;
            case 42:
                repaintPending = false;
                drawBackground(graphics, 0);
                graphics.setFont(artboardFont);
                graphics.setColor(-1);
                graphics.drawString("\u64cd\u4f5c\u6210\u529f\uff01", screenHalfWidth, screenHalfHeight, 17);
                graphics.drawString("\u5df2\u4fdd\u5b58\u6570\u636e\u3002", screenHalfWidth, screenHalfHeight + artboardFontHeight + 2, 17);
                graphics.drawString("\u786e\u5b9a", 0, screenHeight, 36);
                if (!isSelectPressed(currentAction) && currentAction != 6) {
                    break;
                }
                switch (lastPhase) {
                    case 35:
                        // A finished first purchase (state 2) goes straight to the fight. State 1
                        // is moved to 2, saved, and sent back to the menu.
                        if (purchaseState == 2) {
                            gamePhase = 3;
                            break;
                        }
                        if (purchaseState == 1) {
                            purchaseState = 2;
                            saveRecords();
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
                        isFenghuang = true;
                        isIlange = true;
                        isboom = true;
                        isJiguang = true;
                        isYanmu = true;
                        isShishui = true;
                        saveRecords();
                        pushScreen(returnPhase, false);
                        break;
                    case 38:
                        // A successful purchase from phase 38 grants 50 ticks of invincibility.
                        // singlInstance is reset so the same item can be bought again later.
                        invincibleFlag = 1;
                        invincibleTimer = 50;
                        singlInstance.reset();
                        gamePhase = 3;
                        break;
                    case 39:
                        // This sets rage to level 3 with value 127 and saves rageUnlocked, so the
                        // unlock persists.
                        this.player.rageLevel = 3;
                        this.player.rageValue = 127;
                        rageUnlocked = true;
                        saveRecords();
                        gamePhase = 3;
                        break;
                    default:
                        break;
                }
                break;
            case 43:
                graphics.setFont(artboardFont);
                drawBackground(graphics, 0);
                graphics.setColor(16777215);
                for (int line = 0; line < exitLines.length; line++) {
                    graphics.drawString(exitLines[line], screenHalfWidth, screenHalfHeight - artboardFontHeight + line * artboardFontHeight, 17);
                }
                if (!isSelectPressed(currentAction) && currentAction != 6) {
                    if (currentAction == 7) {
                        finishSession();
                        ((MIDlet) Fighter.instance).notifyDestroyed();
                    }
                } else {
                    // A failed channel request is ignored, so the game still closes.
                    try {
                        ((MIDlet) Fighter.instance).platformRequest(channelUrl);
                    } catch (Exception ignored) {}
                    finishSession();
                    ((MIDlet) Fighter.instance).notifyDestroyed();
                }
                drawHudImage(graphics, 3, GetImage(1), screenHeight);
                break;
            case 55:
                graphics.setFont(artboardFont);
                drawBackground(graphics, 0);
                graphics.setColor(-1);
                graphics.drawString("\u786e\u5b9a\u9000\u51fa\uff1f", screenHalfWidth, screenHalfHeight, 17);
                graphics.drawString("\u5426", 0, screenHeight - 2, 36);
                graphics.drawString("\u662f", screenWidth, screenHeight - 2, 40);
                if (currentAction == 6) {
                    gamePhase = 2;
                    break;
                }
                if (currentAction == 7) {
                    // Key 7 exits, going through the exit ad screen (57) first when showExitAd is
                    // set.
                    if (showExitAd) {
                        gamePhase = 57;
                        break;
                    }
                    finishSession();
                    ((MIDlet) Fighter.instance).notifyDestroyed();
                }
                break;
            case 56:
                graphics.setFont(artboardFont);
                drawBackground(graphics, 0);
                graphics.setColor(-1);
                graphics.drawString("\u662f\u5426\u8bbf\u95ee\u6e38\u620f\u9891\u9053", screenHalfWidth, screenHalfHeight, 17);
                graphics.drawString("\u5e76\u9000\u51fa\u6e38\u620f", screenHalfWidth, screenHalfHeight + 26, 17);
                graphics.drawString("\u5426", 0, screenHeight - 2, 36);
                graphics.drawString("\u662f", screenWidth, screenHeight - 2, 40);
                if (currentAction == 6) {
                    gamePhase = 2;
                    break;
                }
                if (currentAction == 7) {
                    try {
                        ((MIDlet) Fighter.instance).platformRequest(channelUrl);
                    } catch (Exception ignored) {}
                    finishSession();
                    ((MIDlet) Fighter.instance).notifyDestroyed();
                }
                break;
            case 57:
                graphics.setFont(artboardFont);
                drawBackground(graphics, 0);
                graphics.setColor(-1);
                // The exit image is loaded the first time it is needed and kept afterwards.
                if (exitImage == null) {
                    try {
                        exitImage = Image.createImage("/logo/exit.png");
                    } catch (Exception ignored) {}
                }
                graphics.drawImage(exitImage, screenHalfWidth, screenHalfHeight, 3);
                drawCenteredLines(graphics, screenWidth, screenHeight, GameConfig.wrapLines(exitText, screenWidth, graphics.getFont(), '\n'));
                graphics.drawString("\u786e\u8ba4", 0, screenHeight - 2, 36);
                graphics.drawString("\u9000\u51fa", screenWidth, screenHeight - 2, 40);
                if (currentAction == 6) {
                    try {
                        ((MIDlet) Fighter.instance).platformRequest(channelUrl);
                    } catch (Exception ignored) {}
                    finishSession();
                    ((MIDlet) Fighter.instance).notifyDestroyed();
                    break;
                }
                if (currentAction == 7) {
                    finishSession();
                    ((MIDlet) Fighter.instance).notifyDestroyed();
                }
                break;
            case 58:
                graphics.setFont(artboardFont);
                drawBackground(graphics, 0);
                graphics.setColor(-1);
                graphics.drawString("\u786e\u5b9a\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", screenHalfWidth, screenHalfHeight, 17);
                graphics.drawString("\u662f", 2, screenHeight - 2, 36);
                graphics.drawString("\u5426", screenWidth - 2, screenHeight - 2, 40);
                if (currentAction == 6) {
                    // When progress can be saved, the save prompt (60) is shown before returning
                    // to the menu.
                    if (canSaveProgress) {
                        gamePhase = 60;
                    } else {
                        pushScreen(2, false);
                    }
                    gameOver = false;
                    break;
                }
                if (currentAction == 7) {
                    gamePhase = 10;
                }
                break;
            case 60:
                graphics.setFont(artboardFont);
                drawBackground(graphics, 0);
                graphics.setColor(-1);
                graphics.drawString("\u662f\u5426\u4fdd\u5b58\u8fdb\u5ea6\uff1f", screenHalfWidth, screenHeight - 60, 17);
                graphics.drawString("\u662f", 0, screenHeight - 2, 36);
                graphics.drawString("\u5426", screenWidth, screenHeight - 2, 40);
                if (currentAction == 6) {
                    saveProgress();
                    pushScreen(2, false);
                    gameOver = false;
                    break;
                }
                if (currentAction == 7) {
                    pushScreen(2, false);
                    gameOver = false;
                }
                break;
            case 61:
                {
                    graphics.setFont(artboardFont);
                    drawBackground(graphics, 0);
                    graphics.setColor(-1);
                    String[] fullMenu = {"\u8bfb\u53d6\u5267\u60c5\u8fdb\u5ea6", "\u5220\u9664\u5267\u60c5\u8fdb\u5ea6",
                            "\u8fd4\u56de\u6a21\u5f0f\u9009\u62e9"};
                    String[] shortMenu = {"\u8fd4\u56de\u6a21\u5f0f\u9009\u62e9"};
                    // Once the story save is deleted, only the return entry remains, so index 0
                    // then means return.
                    String[] menu = storyDeleted ? shortMenu : fullMenu;
                    for (int item = 0; item < menu.length; item++) {
                        if (item == selArtboard) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawString(menu[item], screenHalfWidth, 10 + item * (artboardFontHeight + 2), 17);
                        } else {
                            graphics.setColor(-1);
                            graphics.drawString(menu[item], screenHalfWidth, 10 + item * (artboardFontHeight + 2), 17);
                        }
                    }
                    graphics.setColor(-1);
                    graphics.drawString("\u786e\u5b9a", 0, screenHeight - 2, 36);
                    graphics.drawString("\u8fd4\u56de", screenWidth, screenHeight - 2, 40);
                    moveSelection(currentAction, menu.length - 1, 1);
                    if (isSelectPressed(currentAction)) {
                        switch (selArtboard) {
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
                                    selArtboard = 0;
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
        if ((upIsPressed || isGuardHeld) && gamePhase == 3 && aiEnabled == 0) {
            // This runs after the reset, so keyPressed receives 0.
            keyPressed(currentAction);
        }
    }
}
