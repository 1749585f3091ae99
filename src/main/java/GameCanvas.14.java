import java.io.DataInputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Canvas that also runs as a Runnable. The members here drive one Actor against its target in
 * updateAI and read text resources line by line.
 */
public final class GameCanvas extends Canvas implements Runnable {

    private byte phase;
    private static int startY = 117;
    private static int startX = 24;
    private boolean isLoading;
    private byte phase2;
    private String string;
    private String string2;
    private int xx;
    private int yy;
    private Image backBuffer;
    private RecordStore recordStore;
    private int counter = 0;
    private int frameCounter;
    private boolean loadRequested;
    private Menu menu;
    private Menu menu2;
    private int itemIndex;
    private int scrollOffset;
    private Image image;
    private byte keyPressed = 0;
    private static byte muteFlag;
    private static long lastFrameTime;
    public static int ScreenW;//屏幕宽度
    private static int flagCount;
    private static int gameState;
    public static int cameraX;//地图平移的坐标
    private Actor focusActor;
    private ObjectList spriteList = new ObjectList();
    private VolumeControl volumeControl;
    private int aiPattern;
    private boolean gameOver;
    private byte demoMode;
    private boolean closeAttackLocked;

    private static boolean isAirborne(Actor actor) {
        int physState;
        // True only when stateValues[1] of the actor is 18, 19 or 20.
        if ((physState = actor.stateValues[1]) != 18 && physState != 19 && physState != 20) {
            return false;
        }
        return true;
    }

    private static int distanceBetween(Actor first, Actor second) {
        // Only posX is compared, so this is the horizontal gap alone.
        return Math.abs(first.posX - second.posX);
    }

    private static boolean isLowLevel() {
        // This passes only on a roll of 2 or less. isHighLevel makes the same call with a bound of
        // 8, so it passes on every roll this one does and on more.
        if (rollChance(0, 1, 11) <= 2) {
            return true;
        }
        return false;
    }

    private static boolean isHighLevel() {
        if (rollChance(0, 1, 11) <= 8) {
            return true;
        }
        return false;
    }

    private boolean trySpecialMove(Actor actor, Actor target) {
        if (isBusy(target) && distanceBetween(actor, target) < 70 && isReady(actor)) {
            // Each canAct call makes its own rollChance call, so both must pass. That makes the
            // move rarer than a single check would.
            if (canAct(demoMode) && canAct(demoMode)) {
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
        if (isLowLevel() && distance < 70 && actor.hitStun == 0 && canAct(demoMode) && !isBusy(target)
                && (byte) (target.actionCode >> 8) != 3) {
            // This method returns true even when this second roll fails and no attack starts.
            // Callers count that as an attempt.
            if (canAct(demoMode)) {
                startAttack(actor, 1);
            }
            return true;
        }
        return false;
    }

    private boolean tryMoveForward(Actor actor, Actor target) {
        // The actor only acts when more than half a screen away. With ScreenW 240, the gap must
        // exceed 120.
        if (distanceBetween(actor, target) > ScreenW / 2 && canAct(demoMode)) {
            handleDirection(actor, actor.faceDir() == 1 ? 2 : 3);
            return true;
        }
        return false;
    }

    private boolean tryRunForward(Actor actor, Actor target) {
        if (distanceBetween(actor, target) > ScreenW / 2 && isLowLevel() && canAct(demoMode)) {
            handleDirection(actor, actor.faceDir() == 1 ? 0 : 1);
            return true;
        }
        return false;
    }

    private boolean tryStepForward(Actor actor) {
        if (canAct(demoMode)) {
            handleDirection(actor, actor.faceDir() == 1 ? 2 : 3);
            return true;
        }
        return false;
    }

    /**
     * Runs one decision step for the actor. playAnim at the end still runs when hp is 0 or
     * gameState is 27, but not after the two early returns.
     */
    private void updateAI(Actor actor) {
        if (actor.defeated) {
            return;
        }
        if (gameState >= 35) {
            return;
        }
        Actor target = actor.target;
        // Following needs the target's stateValues[1] at 0 and the actor's actionCode at 1 or 2.
        // It also needs a horizontal gap smaller than target.width.
        if (target.stateValues[1] == 0 && (actor.actionCode == 1 || actor.actionCode == 2)) {
            if (Math.abs(target.posX - actor.posX) >= target.width) {
                actor.following = false;
            } else if (target.posX - cameraX + target.width / 2 <= ScreenW && target.posX - cameraX > target.width / 2) {
                actor.following = true;
                actor.posX += target.speed;
            } else {
                actor.speed = 0;
                actor.following = false;
            }
        } else {
            actor.following = false;
        }
        if (actor.following) {
            if (actor.faceDir() == 2) {
                if (target.posX - cameraX + target.width / 2 <= ScreenW && target.posX - cameraX > target.width / 2) {
                    if (actor.actionCode == 1) {
                        target.speed = 2;
                    } else if (actor.actionCode == 2) {
                        target.speed = 4;
                    }
                } else {
                    actor.speed = 0;
                    System.out.println("ffff");
                }
            } else if (target.faceDir() == 1) {
                if (target.posX - cameraX + target.width / 2 <= ScreenW && target.posX - cameraX > target.width / 2) {
                    if (actor.actionCode == 1) {
                        target.speed = -2;
                    } else if (actor.actionCode == 2) {
                        target.speed = -4;
                    }
                } else {
                    actor.speed = 0;
                }
            }
        }
        if (!gameOver && actor.hp > 0 && gameState != 27) {
            /*对空判定*/
            if (!trySpecialMove(actor, target)) {
                if (isAirborne(target) && isReady(actor)) {
                    if (isLowLevel()) {
                        handleDirection(actor, actor.faceDir() == 2 ? 9 : 10);
                    } else if (isHighLevel()) {
                        changeAction(actor, null, (short) 0xE00);
                    }
                }
            }
            // Direction 11 is sent only while the actor is in hit stun and within 70 of the
            // target.
            if (actor.hitStun != 0 && distanceBetween(actor, target) < 70 && canAct(demoMode)) {
                handleDirection(actor, 11);
            }
            if (target.actionCode == 257) {
                if (actor.stamina > 0) {
                    if (canAct(demoMode)) {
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
                } else if (canAct(demoMode) && canAct(demoMode)) {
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
            if (isLowLevel() && canAct(demoMode) && canAct(demoMode) && distanceBetween(actor, target) < 70
                    && actor.hitStun == 0 && !isBusy(target) && (byte) (target.actionCode >> 8) != 3) {
                startAttack(actor, 1);
            }
            trySpecialMove(actor, target);
            actor.thinkCount++;
            // Mode 1 starts when the actor trails the target by 10 or more hp. subState resets to
            // 0 only on the switch into it, so a running mode-1 sequence is not restarted.
            if (Math.abs(actor.hp - target.hp) >= 10 && actor.hp <= target.hp) {
                if (actor.hp < target.hp) {
                    if (actor.aiMode != 1) {
                        actor.subState = 0;
                    }
                    actor.aiMode = 1;
                }
            } else {
                // A sequence is picked when leaving mode 1 or when subState is 0. A negative
                // aiPattern gives a negative remainder, matches none of the three and leaves
                // subState as it was.
                if (actor.aiMode != 0 || actor.subState == 0) {
                    if (aiPattern % 3 == 0) {
                        setState(actor, 9);
                    } else if (aiPattern % 3 == 1) {
                        setState(actor, 6);
                    } else if (aiPattern % 3 == 2) {
                        setState(actor, 7);
                    }
                }
                actor.aiMode = 0;
            }
        }
        if (actor.hp > 0 && gameState != 27) {
            switch (actor.actionCode) {
                case 0:
                    if (!gameOver) {
                        if (isLowLevel() && isLowLevel()) {
                            handleDirection(actor, 4);
                        }
                        if (actor.aiMode == 1) {
                            // Mode 1 cycles its states 0, 1, 3, 2 and back to 0.
                            switch (actor.subState) {
                                case 0:
                                    if (distanceBetween(actor, target) < ScreenW / 2) {
                                        handleDirection(actor, actor.faceDir() == 1 ? 1 : 0);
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
                            switch (actor.subState) {
                                case 5:
                                    if (tryStepForward(actor)) {
                                        // A successful step clears closeAttackLocked. While it is
                                        // set, tryCloseAttack always returns false.
                                        closeAttackLocked = false;
                                        actor.counter++;
                                    }
                                    // The limit is drawn again on every call, so how long this
                                    // state lasts varies.
                                    if (actor.counter > rollChance(0, 0, 1)) {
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
                                    if (actor.counter <= rollChance(0, 8, 30) && tryCloseAttack(actor, target)) {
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
                                    handleDirection(actor, actor.faceDir() == 1 ? 10 : 9);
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
        playAnim(actor);
    }

    private static void setState(Actor actor, int stateValue) {
        // Clearing counter lets every state count its own steps from zero.
        actor.counter = 0;
        actor.subState = stateValue;
    }

    private boolean canAct(byte difficulty) {
        if (difficulty == 0) {
            if (isLowLevel()) return true;
            else return false;
        }
        if (difficulty == 1) {
            if (rollChance(0, 1, 11) <= 4) return true;
            else return false;
        }
        if (difficulty == 2) {
            if (isHighLevel()) return true;
            else return false;
        }
        // Any demoMode other than 0, 1 or 2 never acts. The three levels pass on rolls up to 2, 4
        // and 8.
        return false;
    }

    private void startAttack(Actor actor, int attackType) {
        // No new action starts while the high byte of actionCode is 2. speed is zeroed first so
        // the actor stops before the action changes.
        if ((byte) (actor.actionCode >> 8) != 2) {
            if (actor.speed != 0) {
                actor.speed = 0;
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
