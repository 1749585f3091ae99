import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Our game canvas that will be used by the midlet to draw to screen.
 */

public final class GameCanvas extends Canvas implements Runnable {
    public static int screenWidth;

    public static int cameraX;
    public static int cameraY;

    private static int cooldown;
    private static int cursorSlot;

    private int animFrame2;
    private int bonusTimer;
    private int centerX;
    private int centerY;
    private int timer;

    private int scrollY;

    private int scrollX2;
    private int frameCount = 0;
    private int frameCount2 = 0;

    private int mapX;
    private int currentAction;

    private int lastDirection;
    private int shotCount;

    private int selectedIndex;
    private boolean[] laneHeld;

    private int phase3;

    private boolean hasItems;
    private boolean paused;
    private boolean gameOver;
    private boolean awaitingInput;
    private boolean soundOn;
    private boolean finished;
    private boolean aiEnabled;

    private static long lastTick;


    /**
     * 游戏特殊状态
     */
    private static int gameState;

    private static int bottomLine;
    private static int colorAlpha = 0x75;
    private static int colorGreen = 0x18;
    private static int colorBlue = 0x64;
    /**
     * Packs the colour bytes as 0xAARRGGBB, e.g. alpha 0x75, green 0x18 and blue 0x64 give
     * 0x75RR1864. The parts are joined with + rather than |, so each part must stay within 0..255
     * or it carries into the next byte. This initializer reads fields declared above it, so it
     * must stay below them.
     */
    private static int packedColor =
            (GameCanvas.colorAlpha << 24) +
                    (GameCanvas.colorRed << 16) +
                    (GameCanvas.colorGreen << 8) + GameCanvas.colorBlue;

    private static byte animLength = 40;
    private static byte difficulty;
    private static byte currentStageId;

    private byte phase2;
    private byte phase;

    private static String[] characterNames;
    private static String[] imageNames;

    private Image backdrop;
    private Image backdrop2;

    private RecordStore saveStore;
    private RecordStore configStore;
    private String message2;
    private String footer;
    private Menu attackSlot;
    private Menu enemyFrames;
    private Menu bossFrames;
    private ObjectList spriteList = new ObjectList();
    private Actor player;
    private byte demoMode;

    private void updateActor(Actor actor) {
        switch (actor.type) {
            case 0:
                // Units are updated as plain sprites while gameState is 29.
                if (GameCanvas.gameState != 29) {
                    updateUnit(actor);
                } else {
                    updateSprite(actor);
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
                updateSprite(actor);
                break;

            case 9:
                switch (actor.state[1]) {
                    case 0: // '\0'
                        if (actor.activated) {
                            setSpriteFrame(actor, 3, actor.getDirection(), true);
                        }
                        break;

                    case 1: // '\001'
                        if (actor.activated) {
                            setSpriteFrame(actor, 3, actor.getDirection(), true);
                        }
                        break;

                    case 2: // '\002'
                        if (actor.activated) {
                            setSpriteFrame(actor, 3, actor.getDirection(), true);
                        }
                        break;

                    case 3: // '\003'
                        // done makes this end-of-game step run once. Later frames with the actor
                        // still activated do nothing.
                        if (actor.activated && !actor.done) {
                            gameOver = true;
                            actor.done = true;
                            aiEnabled = false;
                            clearFighters(-2);
                            // The screen is pushed only outside state 29, with sound off and the
                            // slot unfinished. It is also skipped when finished is true and phase2
                            // is 0.
                            if (attackSlot != null && GameCanvas.gameState != 29 && !soundOn
                                    && !attackSlot.isFinished() && (!finished || phase2 != 0)) {
                                pushScreen(attackSlot.screenId, true);
                            }
                        }
                        break;
                }
                break;

            case 10:
                // For these one-shot types the first activation sets done and clears activated.
                // After that the actor is ignored.
                if (!actor.done) {
                    switch (actor.state[1]) {
                        case 0: // '\0'
                            if (actor.activated) {
                                actor.done = true;
                                actor.activated = false;
                            }
                            break;

                        case 1: // '\001'
                            if (actor.activated) {
                                actor.done = true;
                                actor.activated = false;
                            }
                            break;

                        case 2: // '\002'
                            if (actor.activated) {
                                actor.done = true;
                                actor.activated = false;
                            }
                            break;
                    }
                }
                break;

            case 22:
                switch (actor.state[1]) {
                    case 0: // '\0'
                        // Moves right 2 per tick until past bottomLine + 80, then switches to
                        // frame 1. That branch moves left 4 per tick until x drops below -160.
                        actor.posX += 2;
                        if (actor.posX > bottomLine + 80) {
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
                        if (actor.activated) {
                            actor.done = true;
                            actor.activated = false;
                        }
                        break;
                }
                break;

            case 12:
                if (!actor.done) {
                    switch (actor.state[1]) {
                        case 0: // '\0'
                            if (actor.activated) {
                                actor.done = true;
                                actor.activated = false;
                            }
                            break;
                    }
                }
                break;

            case 15:
                switch (actor.state[1]) {
                    case 0: // '\0'
                        if (actor.activated) {
                            actor.activated = false;
                            setSpriteFrame(actor, 2, actor.getDirection(), true);
                        }
                        break;

                    case 1: // '\001'
                        if (actor.activated) {
                            // Option 100 leaves to screen 22. The return skips the currentAction
                            // reset below.
                            if (actor.optionId == 100) {
                                pushScreen(22, false);
                                return;
                            }
                            // Only indexes 0 to 2 change demoMode. Any other index keeps the
                            // previous mode.
                            switch (selectedIndex) {
                                case 0: // '\0'
                                    demoMode = 0;
                                    break;

                                case 1: // '\001'
                                    demoMode = 1;
                                    break;

                                case 2: // '\002'
                                    demoMode = 2;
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
                        actor.activated = false;
                        break;
                }
                break;

            case 14:
                switch (actor.state[1]) {
                    case 0: // '\0'
                        if (actor.activated) {
                            actor.activated = false;
                            setSpriteFrame(actor, 2, actor.getDirection(), true);
                        }
                        break;

                    case 1: // '\001'
                        if (actor.activated) {
                            if (actor.optionId == 100) {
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
                            // This is soundOn or enemyFrames finished. Because of
                            // short-circuiting, enemyFrames is read only while sound is off.
                            if (!soundOn && enemyFrames.isFinished() || soundOn) {
                                if (hasItems) {
                                    setScene(61);
                                    awaitingInput = false;
                                } else
                                    pushScreen(34, false);
                            } else {
                                pushScreen(36, false);
                            }
                        }
                        break;

                    case 2: // '\002'
                        actor.activated = false;
                        break;
                }
                break;

            case 13:
                if (!actor.done) {
                    switch (actor.state[1]) {
                        case 0: // '\0'
                            if (actor.activated) {
                                actor.done = true;
                                actor.activated = false;
                            }
                            break;

                        case 1: // '\001'
                            if (actor.activated) {
                                // Button 100 removes fighter -2 and goes back to screen 34.
                                if (actor.buttonId == 100) {
                                    deleteFighter(-2);
                                    pushScreen(34, false);
                                    return;
                                }
                                // In state 25 the stored stage id is saved unchanged and
                                // difficulty drops to 0.
                                if (GameCanvas.gameState == 25) {
                                    saveValue("enemyID", String.valueOf(GameCanvas.currentStageId));
                                    GameCanvas.difficulty = 0;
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
                                    saveValue("enemyID", String.valueOf(GameCanvas.currentStageId));
                                    imageNames[5] = "u_h_" + characterNames[selectedIndex + 1] + ".png";
                                    // Difficulty is 3 only when finished is true and phase2 is 0.
                                    // Otherwise it is 1.
                                    if (phase2 == 0 && finished) {
                                        GameCanvas.difficulty = 3;
                                    } else {
                                        GameCanvas.difficulty = 1;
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
                if (!actor.done) {
                    switch (actor.state[1]) {
                        case 0: // '\0'
                            if (actor.activated) {
                                actor.activated = false;
                                actor.done = true;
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
                actor.speedX = 0;
                actor.gravity = 0;
                actor.speedZ = 0;
                actor.speedY = 0;
                break;

            case 3584:
                actor.speedX = 0;
                setSpriteFrame(actor, 28, actor.getDirection(), true);
                break;

            case 3840:
                setSpriteFrame(actor, 29, actor.getDirection(), true);
                break;

            case 0:
                actor.speedX = 0;
                actor.gravity = 0;
                actor.speedZ = 0;
                actor.speedY = 0;
                actor.attackType = 0;
                setSpriteFrame(actor, 0, actor.getDirection(), true);

                actor.posX += actor.speedX;

                // look for another actor standing at the same spot
                Actor obstacle = null;
                boolean foundObstacle = false;
                int obstacleIndex = 0;
                Actor otherActor = null;
                // Finds the first other actor whose x lies within half this actor's width. Only x
                // is compared, so an actor in another lane or height still counts.
                for (obstacleIndex = 0; obstacleIndex < spriteList.size(); obstacleIndex++) {
                    otherActor = getActor(obstacleIndex);
                    if (otherActor != actor) {
                        int dx = actor.posX - otherActor.posX;

                        if (Math.abs(dx) <= actor.width / 2) {
                            foundObstacle = true;
                            obstacle = otherActor;
                            break;
                        }
                    }
                }
                actor.posX -= actor.speedX;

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
                    actor.speedX = 4;
                    actor.speedY = 0;
                } else if (actor.getDirection() == 1) {
                    actor.speedX = -4;
                    actor.speedY = 0;
                } else if ((actor.getDirection() & 4) != 0) {
                    actor.speedX = 0;
                    actor.speedY = -2;
                } else if ((actor.getDirection() & 8) != 0) {
                    actor.speedX = 0;
                    actor.speedY = 2;
                }
                setSpriteFrame(actor, 2, actor.getDirection(), false);
                break;

            case 2:
                if (actor.getDirection() == 2) {
                    actor.speedX = 8;
                    actor.speedY = 0;
                } else if (actor.getDirection() == 1) {
                    actor.speedX = -8;
                    actor.speedY = 0;
                }
                setSpriteFrame(actor, 3, actor.getDirection(), false);
                break;

            case 3:
                if (actor.getDirection() == 2) {
                    actor.speedX = -4;
                    actor.speedY = 0;
                } else if (actor.getDirection() == 1) {
                    actor.speedX = 4;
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
                    actor.speedX = 4;
                } else {
                    actor.setDirection(1);
                    actor.speedX = -4;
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
                    actor.speedX <<= 1;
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
                actor.speedX = (actor.getDirection() & 2) != 0 ? -15 : 15;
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
                if (actor.attackType == 4) {
                    launchCombatant(actor, 0, 0, -25, 3);
                } else if (actor.attackType == 1) {
                    launchCombatant(actor, -8, 0, -25, 3);
                } else if (actor.attackType == 2) {
                    launchCombatant(actor, 8, 0, -25, 3);
                }
                setSpriteFrame(actor, 7, actor.getDirection(), true);
                break;

            case 258:
                actor.gravity = 3;
                setSpriteFrame(actor, 8, actor.getDirection(), true);
                break;

            case 259:
                actor.speedX = 0;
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
                        actor.speedX = 5;
                        actor.speedZ = -10;
                    } else if (actor.getDirection() == 1) {
                        actor.speedX = -5;
                        actor.speedZ = -10;
                    }
                    actor.gravity = 2;
                } else if (matchesLane(actor, 4)) {
                    setShake(2, 1, true);
                } else if (matchesLane(actor, 8)) {
                    actor.speedX = actor.getDirection() == 2 ? 10 : -10;
                } else {
                    actor.speedX = 0;
                }
                setSpriteFrame(actor, 18, actor.getDirection(), true);
                break;

            case 514:
                if (actor.getDirection() == 2) {
                    actor.speedY = 0;
                    actor.speedX = 0;
                } else if (actor.getDirection() == 1) {
                    actor.speedY = 0;
                    actor.speedX = 0;
                }
                setSpriteFrame(actor, 19, actor.getDirection(), true);
                break;

            case 515:
                if (matchesLane(actor, 1)) {
                    actor.speedX = actor.getDirection() == 2 ? 15 : -15;
                } else if (matchesLane(actor, 2)) {
                    actor.speedX = actor.getDirection() == 2 ? 15 : -15;
                } else if (matchesLane(actor, 7)) {
                    setShake(1, 1, true);
                } else if (matchesLane(actor, 5)) {
                    actor.speedX = actor.getDirection() == 2 ? 5 : -5;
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
                actor.speedX = actor.getDirection() == 2 ? 4 : -4;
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
                    actor.speedX = actor.getDirection() == 2 ? 10 : -10;
                    setShake(2, 1, true);
                    setSpriteFrame(actor, 14, actor.getDirection(), true);
                } else if (matchesLane(actor, 2)) {
                    actor.speedX = 0;
                    actor.speedZ = 0;
                    setSpriteFrame(actor, 14, actor.getDirection(), true);
                    setShake(2, 3, true);
                } else if (matchesLane(actor, 1)) {
                    actor.speedX = 0;
                    actor.speedZ = 0;
                    setSpriteFrame(actor, 14, actor.getDirection(), true);
                    setShake(2, 2, true);
                } else if (matchesLane(actor, 5)) {
                    actor.speedX = actor.getDirection() == 2 ? 10 : -10;
                    actor.speedZ = 0;
                    setSpriteFrame(actor, 14, actor.getDirection(), true);
                }
                break;

            case 528:
                if (matchesLane(actor, 6) || matchesLane(actor, 8)) {
                    if (matchesLane(actor, 8)) {
                        actor.speedX = 0;
                    }
                    setShake(2, 2, true);
                    setSpriteFrame(actor, 12, actor.getDirection(), true);
                }
                break;

            case 529:
                // Both events reset the player's combo and shot counts, whichever actor receives
                // them, so player must be set.
                player.attackCount = 0;
                shotCount = 0;
                actor.speedZ = -12;
                actor.gravity = 4;
                actor.speedX = (actor.getDirection() & 2) != 0 ? 10 : -10;
                break;

            case 530:
                player.attackCount = 0;
                shotCount = 0;
                setSpriteFrame(actor, 11, actor.getDirection(), true);
                break;

            case 535:
                if (matchesLane(actor, 5)) {
                    actor.speedX = actor.getDirection() == 2 ? 5 : -5;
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
                skillCaster.comboTimer = 0;
                // The knock-back and the reaction frame play only when applyDamage returns false.
                if (!applyDamage(actor, other)) {
                    bounceOffWalls(other, actor);
                    updateLinkedSprite(actor, true, 1);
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
                    actor.speedX = 8;
                } else if ((actor.getDirection() & 1) != 0) {
                    actor.setDirection(2);
                    actor.speedX = -8;
                }
                Actor skillCaster2 = actor.opponent;
                skillCaster2.comboCount++;
                skillCaster2.comboTimer = 0;
                if (!applyDamage(actor, other)) {
                    setSpriteFrame(actor, 24, actor.getDirection(), true);
                    updateLinkedSprite(actor, true, 1);
                }
                break;

            case 772:
                actor.gravity = 3;
                actor.speedZ = -6;
                // Keeps only the sign of the horizontal speed, at magnitude 4. A speed of 0
                // becomes -4.
                if (actor.speedX > 0) {
                    actor.speedX = 4;
                } else {
                    actor.speedX = -4;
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
                    actor.speedX = 8;
                } else if ((actor.getDirection() & 1) != 0) {
                    actor.setDirection(2);
                    actor.speedX = -8;
                }
                setSpriteFrame(actor, 24, actor.getDirection(), true);
                updateLinkedSprite(actor, true, 1);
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
                actor.life = actor.maxLife;
                actor.groundY = cameraY;
                changeAction(actor, (Actor) null, (short) 258);
                // speedX is cleared after changeAction, so it is 0 whatever the 258 transition
                // set.
                actor.speedX = 0;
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
        if (unit.powerLevel < 3) {
            unit.charge += fxSlot;
        }
        if (unit.charge >= 128) {
            unit.charge -= 128;
            unit.powerLevel++;
            // Level is capped at 3 and charge is reset to 0, so a full unit keeps no leftover
            // charge.
            if (unit.powerLevel >= 3) {
                unit.powerLevel = 3;
                unit.charge = 0;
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
            if (!actor.locked) {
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
                    if ((actor.powerCooldown <= 0) && (actor.powerLevel > 0)) {
                        Actor actor1 = actor;
                        actor1.powerLevel--;
                        actor.powerCooldown = 128;
                        changeAction(actor, (Actor) null, (short) 9);
                        setShake(1, 1, true);
                    }
                } else if (direct == 5) {
                    if (actor.powerLevel > 0) {
                        Actor actor2 = actor;
                        actor2.powerLevel--;
                        changeAction(actor, (Actor) null, (short) 513);
                        // Inputs 5, 6 and 7 mark laneHeld[0], [1] and [2], so laneHeld must hold
                        // at least three entries.
                        laneHeld[0] = true;
                        updateSecondarySprite(actor, 0);
                    }
                } else if (direct == 6) {
                    if (actor.powerLevel > 0) {
                        actor.powerLevel--;
                        changeAction(actor, (Actor) null, (short) 516);
                        updateSecondarySprite(actor, 0);
                        laneHeld[1] = true;
                    }
                } else if (direct == 7) {
                    if (actor.powerLevel > 0) {
                        actor.powerLevel--;
                        changeAction(actor, (Actor) null, (short) 520);
                        updateSecondarySprite(actor, 0);
                        laneHeld[2] = true;
                    }
                } else if ((direct == 8) && (!((actor.action >> 8) == 1))) {
                    // The attackType set here picks the launch offset in event 257: 4 gives 0, 1
                    // gives -8 and 2 gives +8 on x.
                    actor.attackType = 4;
                    changeAction(actor, (Actor) null, (short) 256);
                } else if ((direct == 9) && (!((actor.action >> 8) == 1))) {
                    actor.attackType = 1;
                    changeAction(actor, (Actor) null, (short) 256);
                } else if ((direct == 10) && (!((actor.action >> 8) == 1))) {
                    actor.attackType = 2;
                    changeAction(actor, (Actor) null, (short) 256);
                } else if ((direct == 11) && (!((actor.action >> 8) == 2))) {
                    // After three hits, attackCount sends this input to the finisher 517. Events
                    // 529 and 530 reset the player's count to 0, so the next press starts again at
                    // 512.
                    if (actor.attackCount < 3) {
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
}
