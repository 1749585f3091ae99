import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    private byte phase;
    private static int colorAlpha = 117;
    private static int colorBlue = 100;
    /**
     * Packs ARGB as alpha<<24 | red<<16 | green<<8 | blue; each part must stay within 0..255 or it
     * spills into the next byte. Alpha 117 alone gives 0x75000000.
     */
    private static int packedColor = (colorAlpha << 24) + (GameCanvas.colorRed << 16) + (GameCanvas.colorGreen << 8) + colorBlue;
    private boolean paused;
    private byte phase2;
    private String message;
    private String message2;
    private boolean finished;
    private int menuIndex = 0;
    private int menuRowFirst = 0;
    private int menuRowCount;
    private Menu searchMenu1;
    private Menu searchMenu2;
    private int scrollX1;
    private int scrollX2;
    private int scrollY;
    private int timer;
    private int cooldown;
    /**
     * 0x28 is 40.
     */
    private static byte animLength = 0x28;
    private int animFrame2;
    private Actor focusSprite;
    private Image canvasImage;
    private static long lastTick;
    public static int screenWidth;
    private static int tickCount;
    private int currentAction;
    private int lastDirection;
    private static int gameState;
    private Actor player;
    private int shotCount;
    public static int cameraX;
    private static int bottomLine;
    private Actor enemy;
    private static byte characterId;
    private static byte currentStageId;
    private Image[] backgroundImages;
    private byte[] animFrames;
    private String enemyDisplayName;
    private boolean gameOver2;
    private boolean[] actionFlags;
    private boolean[] laneHeld;
    private boolean fireHeld;
    private int comboStep;
    private boolean hitFlag;

    /**
     * Walks a fixed key sequence one step per press. comboStep only moves forward on the expected
     * key, and only resets to 0 at step 7. Every key press clears fireHeld, even one that does not
     * advance the sequence.
     */
    private void handleKey(int keyCode) {
        fireHeld = false;

        switch (comboStep) {
            case 0: if ((keyCode == Canvas.UP) || (keyCode == KEY_NUM2)) {

                    comboStep = 1;
                    player.stance = 4;
                    changeAction(player, null, (short)0x100);
                }
                break;
            // From this step on, a key only counts while both fighters are in action 0. This stops
            // the sequence from advancing in the middle of an animation.
            case 1: if (((keyCode == KEY_NUM5) || (keyCode == 5)) && (player.action == 0) && (player.opponent.action == 0)) {
                    comboStep = 2;
                    changeAction(player, null, (short)0x200);
                }
                break;

            case 2: if (keyCode == KEY_NUM0 && (player.action == 0) && (player.opponent.action == 0)) {
                    comboStep = 3;
                    player.layer = 128;
                    changeAction(player, null, (short)0x009);
                    setShake(1, 1, true);
                }
                break;

            case 3: if (keyCode == KEY_NUM7 && (player.action == 0) && (player.opponent.action == 0)) {
                    comboStep = 4;
                    changeAction(player, null, (short)0x201);
                    playSE(player, 0);
                    actionFlags[0] = true;
                }
                break;

            case 4: if (keyCode == KEY_NUM8 && (player.action == 0) && (player.opponent.action == 0)) {
                    comboStep = 5;
                    actionFlags[1] = true;
                    changeAction(player, null, (short)0x204);
                    playSE(player, 0);
                }
                break;
                
            // 49 is the MIDP code for KEY_NUM1.
            case 5: if (keyCode == 49 && (player.action == 0) && (player.opponent.action == 0)) {
                    handleDirection(player.opponent, 9);
                    comboStep = 6;
                    player.stance = 1;
                    changeAction(player, null, (short)0x100);
                }
                break;

            case 6: if (keyCode == KEY_NUM9 && (player.action == 0) && (player.opponent.action == 0)) {
                    comboStep = 7;
                    actionFlags[2] = true;
                    changeAction(player, null, (short)0x208);
                    playSE(player, 0);
                }
                break;
            // The last step does not check action state. It resets the sequence so it can start
            // again.
            case 7: if ((keyCode == KEY_NUM5) || (keyCode == 5)) {
                    pushScreen(22, false);
                    enemyDisplayName = null;
                    comboStep = 0;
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
        if (actor.team==0 && (player.combo!=0)) {
            if (player.phaseCounter==0)
                shotCount++;
            if (shotCount>10) {
                player.combo=0;
                shotCount=0;
            }
        }
        // turn the fighters to face each other
        Actor opponent = actor.opponent;
        if ((actor.getSide()==1) && (opponent.getSide()==2)) {
            // The side only flips when the actor is idle (group 0), or has finished an animation
            // outside the attack group. An attack is therefore never turned around halfway
            // through.
            if (((byte)(actor.action >> 8)==0) || (actor.animDone && ((byte)(actor.action >> 8)!=2))) {
                if (actor.posX < opponent.posX) {
                    actor.setSide(2);
                    // Action 0x02 is swapped for 0x003 when the side flips.
                    if (actor.action == 0x02)
                        changeAction(actor, null, (short)0x003);
                }
            }
        } else if ((actor.getSide()==2) && (opponent.getSide()==1)) {
            if (((byte)(actor.action >> 8)==0) || (actor.animDone && ((byte)(actor.action >> 8)!=2))) {
                if (actor.posX > opponent.posX) {
                    actor.setSide(1);
                    if (actor.action == 0x02)
                        changeAction(actor, null, (short)0x003);
                }                          
            }
        } else if ((actor.getSide()==2) && (opponent.getSide()==2)) {
            if (actor.posX < opponent.posX) {
                if (((byte)(opponent.action >> 8)==0))
                    opponent.setSide(1);
                if (opponent.action == 0x02)
                    changeAction(opponent, null, (short)0x003);
            } else {
                if (actor.animDone && ((byte)(actor.action >> 8)!=2))
                    actor.setSide(1);
                if (actor.action == 0x02)
                    changeAction(actor, null, (short)0x003);
            }
        } else if ((actor.getSide()==1) && (opponent.getSide()==1)) {
            if (actor.posX > opponent.posX) {
                if (((byte)(opponent.action >> 8)==0))
                    opponent.setSide(2);
                if (opponent.action == 0x02)
                    changeAction(opponent, null, (short)0x003);
            } else {
                if (actor.animDone && ((byte)(actor.action >> 8)!=2))
                    actor.setSide(2);
                if (actor.action == 0x02)
                    changeAction(actor, null, (short)0x003);
            }
        }

        // push the actor along while the opponent walks into it
        if (isFighterId(actor.team) && (gameState != 31)) {
            // The actor only gets pushed when params[1] is 0, the opponent is in action 1 or 2,
            // the two overlap by less than the opponent's width, and the actor is still within
            // half its width of both screen edges. Every other case clears the pushed flag.
            if (actor.params[1]==0) {
                if ((actor.opponent.action == 1) || (actor.opponent.action == 2)) {
                    if (Math.abs(actor.opponent.posX-actor.posX) < actor.opponent.width) {
                        if (((actor.posX - cameraX + (actor.width / 2))  <= screenWidth) && ((actor.posX - cameraX) > (actor.width / 2))) {
                            actor.opponent.pushed = true;
                            // The actor moves by the opponent's velocityY, so it shifts by the
                            // same amount the pusher moves.
                            actor.posX += actor.opponent.velocityY;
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
                if (actor.opponent.getSide() == 2) {
                    if (actor.opponent.action == 1)
                        actor.opponent.velocityY = 2;
                    else if (player.action == 2)
                        actor.opponent.velocityY = 4;
                } else if(actor.opponent.getSide() == 1) {
                    if (actor.opponent.action == 1) 
                        actor.opponent.velocityY = -2;
                    else if (player.action == 2)
                        actor.opponent.velocityY = -4;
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
                        if (actor.animDone)
                            changeAction(actor, null, (short)0x101);
                        break;
                    }
                    case 0x101:
                    case 0x102: {
                        if ((((currentAction == 53) || (currentAction == 5)) && (actor.team==0)) || ((actor.team!=0) && (lastDirection==11))) {
                            if ((actor.charge!=0) && (actor.pendingAction != 0xb00) && (actor.pendingAction != 0x211) && (actor.pendingAction != 0x212) && (actor.action != 0x212) && (gameState != 27))
                                changeAction(actor, null, (short)0x212);
                        }

                        // Both sprite changes need the animation to be done and charge to be
                        // non-negative.
                        if ((actor.charge >= 0) && actor.animDone) {
                            if (actor.params[1] == 7) {
                                setSpriteFrame(actor, 8, actor.getSide(), false);
                            } else if (actor.params[1] == 8) {
                                setSpriteFrame(actor, 9, actor.getSide(), false);
                            }
                        }
                        clampToStage(actor);
                        // The movement ends when progress reaches target, but only while charge is
                        // positive.
                        if ((actor.charge > 0) && (actor.progress >= actor.target)) {
                            changeAction(actor, null, (short)0x103);
                        }
                        updatePosition(actor);
                        break;
                    }
                    case 0x103: {
                        if (actor.animDone) {
                            changeAction(actor, null, (short)0x000);
                        }
                        break;
                    }
                }
                return;
            }
            case 2: {
                if (actor.action == 0x204) {
                    if (actor.animDone) {
                        changeAction(actor, null, (short)0x202);
                        return;
                    }
                } else if (actor.action == 0x208) {
                    if (actor.animDone) {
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
                        && (actor.action != 0x205)
                        && (actor.action != 0x206)) {
                    // Any other group-2 action counts as a finished hit. combo cycles 0..3 and
                    // then goes back to 0, and the idle counter restarts.
                    if (actor.animDone) {
                        player.combo++;
                        if (player.combo>3)
                            player.combo=0;
                        shotCount=0;
                        changeAction(actor, null, (short)0x000);
                    }
                } else {
                    
                    if (actor.animDone) { 
                        if ((actor.action == 0x212) && (actor.charge!=0)) {
                            changeAction(actor, null, (short)0x102);
                        } else if ((actor.action == 0x211) && (actor.charge >= 0)) {
                            changeAction(actor, null, (short)0x102);
                            setSpriteFrame(actor, 9, actor.getSide(), true);
                        } else if (actor.action == 0x201) {
                            // A charge below -4 cancels the follow-up and goes straight to idle.
                            if (actor.charge < -4) {
                                changeAction(actor, null, (short)0x000);
                            } else {
                                // A team-0 actor follows up with 0x210 when characterId is 0x06 or
                                // 0x08 and actionFlags[0] is set. The opponent of team 0 does the
                                // same through currentStageId and laneHeld[0].
                                if (((characterId == 0x06) || (characterId == 0x08)) && (actionFlags[0]) && (actor.team == 0)) {
                                    changeAction(actor, null, (short)0x210);
                                } else {
                                    if (((currentStageId == 0x06) || (currentStageId == 0x08)) && (laneHeld[0]) && (actor.opponent.team == 0)) {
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
                                if ((characterId == allowedIds[i]) && (actionFlags[1]) && (actor.team == 0)) {
                                   canPlayK = true;
                                    break;
                                } else if ((currentStageId == allowedIds[i]) && (laneHeld[1]) && (actor.opponent.team == 0)) {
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
                                actor.linked.locked = false;
                                // Sets the launch height below the actor's progress: 40 (16*2+8)
                                // for lanes 0x04, 0x03 and 0x05, and 50 for 0x08. Any other lane
                                // uses half the height plus 20, so a height of 60 gives progress -
                                // 50.
                                if (matchesLane(actor, 0x01))
                                    actor.linked.progress = actor.progress;
                                else if (matchesLane(actor, 0x04))
                                    actor.linked.progress = actor.progress-(16*2+8);
                                else if (matchesLane(actor, 0x03))
                                    actor.linked.progress = actor.progress-(16*2+8);
                                else if (matchesLane(actor, 0x05))
                                    actor.linked.progress = actor.progress-(16*2+8);
                                else if (matchesLane(actor, 0x08))
                                    actor.linked.progress = actor.progress-50;
                                else
                                    actor.linked.progress = actor.progress-(actor.height/2)-20;
                                actor.linked.target = actor.target;
                                // The projectile starts one width ahead on the facing side and
                                // moves 15 per tick in that direction.
                                actor.linked.posX = actor.posX+((actor.getSide()==2)?actor.width:-actor.width);
                                actor.linked.velocityY = ((actor.getSide()==1)?-15:15);
                                setSpriteFrame(actor.linked, 0, actor.getSide(), true);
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
                                if ((characterId == idArray2[i]) && (actionFlags[2]) && (actor.team==0)) {
                                   canPlayL = true;
                                    break;
                                } else if ((currentStageId == idArray2[i]) && (laneHeld[2]) && (actor.opponent.team == 0)) {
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
                                if ((characterId == idArray2[i]) && (actionFlags[2]) && (actor.team==0)) {
                                   canPlayN = true;
                                    break;
                                } else if ((currentStageId == idArray2[i]) && (laneHeld[2]) && (actor.opponent.team == 0)) {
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
                    if ((actor.charge > 0) && (actor.progress >= actor.target) && (actor.action != 0x201)) {
                        actor.velocityX = 0;
                        actor.velocityY = 0;
                        changeAction(actor, null, (short)0x000);
                    }
                    updatePosition(actor);
                }
                // A team-0 actor is tested against its opponent. Every other actor is tested
                // against the player.
                if (actor.team == 0) {
                    checkHit(player, player.opponent);
                    return;
                }
                checkHit(actor, player);
                return;
            }
            case 3: {
                switch (actor.action) {
                    case 0x300:
                    case 0x301: {
                        if (actor.animDone) {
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
                        // frame 26 and, when gameOver2 is set, also freezes in place. Any other
                        // value goes to 0x700, but only while gameOver2 is clear.
                        if ((actor.charge > 0) && (actor.progress >= actor.target)) {
                            if (actor.params[1] == 24) {
                                changeAction(actor, null, (short)0x304);
                            } else if (actor.params[1] == 25) {
                                if (gameOver2) {
                                    actor.velocityY = 0;
                                    actor.sprite.locked = true;
                                }
                                setSpriteFrame(actor, 26, actor.getSide(), true);
                            } else {
                                if (!gameOver2) {
                                    changeAction(actor, null, (short)0x700);
                                }
                            }
                        }
                        if (actor.team == 0) {
                            hitFlag = true;
                        }
                        updatePosition(actor);
                        break;
                    }
                }
                return;
            }
            case 7: {
                // Zero or negative health sends the actor to 0xf00 from any group-7 action.
                if (actor.health <= 0) {
                    System.out.println("lie up  dead");
                    changeAction(actor, null, (short)0xf00);
                } else {
                    switch (actor.action) {
                        case 0x700: {
                            // 0x700 waits while pendingAction is 0x305, even after its animation
                            // ends.
                            if ((actor.pendingAction != 0x305) && actor.animDone) {
                                changeAction(actor, null, (short)0x800);
                            }
                            break;
                        }
                        case 0x701: {
                            if (actor.animDone) {
                                changeAction(actor, null, (short)0x801);
                            }
                            break;
                        }
                    }
                }
                return;
            }
            case 8: {
                if (actor.animDone) {
                    changeAction(actor, null, (short)0x000);
                }
                return;
            }
            case 0xe: {
                switch (actor.action) {
                    case 0xe00: {
                        if (actor.animDone) {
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
        actor.progress = actor.target;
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
                // 20). Cases 2, 0x42 and 0x82 pin it at bottomLine - 5 - half width. Case 8 pins
                // it at screenWidth - half width - 5. The 0x40 and 0x80 forms also zero velocityX.
                if ((dirCode = (collision >> 16)) >= 0) {
                    switch (dirCode) {
                        case 0x1: {
                            actor.setX((actor.width>>1)+5);
                            actor.velocityY = 0;
                            break;
                        }
                        case 0x2: {
                            actor.velocityY = 0;
                            actor.posX = bottomLine - 5 - (actor.width>>1);
                            break;
                        }
                        case 0x4: {
                            actor.setX((actor.width>>1)+5);
                            actor.velocityY = 0;
                            break;
                        }
                        case 0x8: {
                            actor.velocityY = 0;
                            actor.setX(screenWidth-(actor.width>>1)-5);
                            break;
                        }
                        case 0x41: {
                            actor.setX((actor.width>>1)+5);
                            actor.velocityY = 0;
                            actor.velocityX = 0;
                            break;
                        }
                        case 0x42: {
                            actor.velocityY = 0;
                            actor.velocityX = 0;
                            actor.posX = bottomLine-5-(actor.width>>1);
                            break;
                        }
                        case 0x81: {
                            actor.setX((actor.width>>1)+5);
                            actor.velocityY = 0;
                            actor.velocityX = 0;
                            break;
                        }
                        case 0x82: {
                            actor.velocityY = 0;
                            actor.velocityX = 0;
                            actor.posX = bottomLine-5-(actor.width>>1);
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
                    if (actor.animDone) {
                        changeAction(actor, null, (short)0x000);
                    }
                }

                updatePosition(actor);
                break;
            }
            case 9: {
                if (actor.animDone) {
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
        if ((actor.velocityY != 0) && (isAirborne(actor))) {
            if (((actor.opponent.posX - cameraX > (screenWidth - actor.width)) && 
                 (actor.posX - cameraX > (screenWidth - 2 * actor.width - (actor.width>>1)))) ||
                ((actor.opponent.posX - cameraX < actor.width) && (actor.posX - cameraX < 2*actor.width))) {
                actor.velocityY = 0;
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
                    if (((byte)(actor.action >> 8) != 1) || (actor.stance != 2)) {
                        actor.setX(5+(actor.width>>1));
                        actor.velocityY = 0;
                    }
                    break;
                }
                case 0x2: {
                    actor.velocityY = 0;
                    if (actor.team != 0) {
                        actor.posX = bottomLine-5-(actor.width/2);
                    } else {
                        actor.posX = bottomLine-5-(actor.width/2);
                    }
                    break;
                }
                case 0x4: {
                    actor.setX(5+(actor.width>>1));
                    actor.velocityY = 0;
                    break;
                }
                case 0x8: {
                    if (((byte)(actor.action >> 8) != 1) || (actor.stance != 1)) {
                        actor.velocityY = 0;
                        actor.setX(screenWidth-(actor.width>>1)-5);
                    }
                    break;
                }
                case 0x41: {
                    actor.setX(5+(actor.width>>1));
                    actor.velocityY = 0;
                    actor.velocityX = 0;
                    break;
                }
                case 0x42: {
                    actor.velocityY = 0;
                    actor.velocityX = 0;
                    // These two cases subtract the full width, not half of it.
                    actor.posX = bottomLine-5-(actor.width);
                    break;
                }
                case 0x81: {
                    actor.setX(5+(actor.width>>1));
                    actor.velocityY = 0;
                    actor.velocityX = 0;
                    break;
                }
                case 0x82: {
                    actor.velocityY = 0;
                    actor.velocityX = 0;
                    actor.posX = bottomLine-5-(actor.width);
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
        if (((characterId == laneId) && (actor.team == 0))
            || ((currentStageId == laneId) && (actor.team == laneId))) {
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
    
}
