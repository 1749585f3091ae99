import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Game canvas that both draws the screens and turns key presses into game input. Most behaviour
 * branches on the static canvasState, which is shared by every instance.
 */
public final class GameCanvas
	extends Canvas implements Runnable {
	private byte appState;
	private static int baseValue = 117;
	private byte modeType;
	private String message;
	private String subMessage;
	private boolean isBusy;
	private int menuType;
	private int slotIndex;
	private Image bufferImage;
	private int slotCurrIndex = 0;
	private RecordStore recordStore;
	private int slotNextIndex;
	private boolean isUnlocked;
	private Purchase purchase;
	private Purchase extraPurchase;
	private String scriptFileName;
	private Image cachedImage;
	private String playerName;
	private String enemyName;
	private static long lastTickTime;
	public static int screenWidth;
	public static int screenHeight;
	private static int screenCenterX;
	private static int screenCenterY;
	private static Font mainFont;
	private static int fontHeight;
	private int itemIndex;
	private int lockedItemIndex;
	private int kbdCode;
	private int curKeyState;
	private boolean isPainting;
	private int lastFireID;
	private static int canvasState;
	private static int canvasOldState;
	private static int preCanvasState;
	private static int resumeState;
	private Actor player;
	private boolean isLockedTipShown;
	public boolean disableInput;
	public boolean dirty;
	private byte repeatTimes;
	private int preFireID;
	private int textPage;
	/**
	 * Lines of message2 shown per text page. The page count in keyPressed divides by this, so it
	 * must stay above zero.
	 */
	private int linesPerPage = 2;
	private Menu message2;
	private boolean hasText;
	private static byte[] enemyOrder;
	private static byte enemyId;
	private boolean athenaUnlocked;
	private boolean kimUnlocked;
	private boolean leonaUnlocked;
	private boolean ryoUnlocked;
	private boolean ioriUnlocked;
	private boolean gisUnlocked;
	private int cursorAnimCounter;
	private String[] menuString;
	private static String[] charFileNames;
	private static String[] imageNames;
	private static Object[] objectCache;
	private boolean inputLocked;
	private boolean upPressed;
	private boolean downPressed;
	private boolean firePressed;
	private boolean leftPressed;
	private boolean rightPressed;

	/**
	 * Turns a raw key into kbdCode and then curKeyState, and sets the held-direction flags that
	 * keyReleased clears. Presses are dropped entirely while painting or while inputLocked is set.
	 * The order matters: game actions first, then the 5/6/7 aliases, then the disableInput gate,
	 * then the letter aliases.
	 */
	public final void keyPressed(int keyCode) {
		int keyCodeNew = mapKeyCode(keyCode);
		if (!isPainting && !inputLocked) {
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
			// The held flags above are already set, but curKeyState is not updated. It keeps its
			// previous value while input is disabled.
			if (disableInput) {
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
			curKeyState = kbdCode;
			// Only canvasState 3 runs combo tracking, text paging and player actions. State 29
			// only handles the menu key.
			if (canvasState == 3) {
				int key = kbdCode;
				// combo key tracking
				if (preFireID == 0) {
					// A first press is stored in preFireID. Pressing the same key again promotes
					// it to lastFireID: 4 then 4 leaves preFireID 0 and lastFireID 4. A different
					// key with both set clears the pending combo.
					preFireID = key;
					repeatTimes = 0;
				} else if ((lastFireID == 0) & (preFireID == key)) {
					preFireID = 0;
					lastFireID = key;
				} else if ((lastFireID != 0) & (preFireID != 0) & (preFireID != lastFireID)) {
					// combo state reset
					clearPending();
				}
				// Text Skip
				if (hasText) {
					int textKey = curKeyState;
					if (message2 != null && (textKey == 53 || textKey == 5 || textKey == 6)) {
						// The page count rounds up. Five lines at two per page gives 5/2 + 1 = 3
						// pages, so the key steps textPage 0, 1, 2, and the press on the last page
						// closes the text and resumes the wait queue. Text paging does not return,
						// so the same key still reaches the checks below.
						int remainder = message2.size() % linesPerPage;
						if (textPage + 1 < (remainder == 0 ? 0 : 1) + message2.size() / linesPerPage) {
							textPage++;
							updateText();
						} else {
							updateText();
							message2 = null;
							hasText = false;
							processWaitQueue();
						}
					}
				}
				if (matchesAction(curKeyState, 6)) {
					setScene(10);
					return;
				}
				// The menu key records resumeState 3 so the menu can return here. It is refused
				// only when modeType is 0 and isBusy. When refused, the else-if is skipped, so no
				// player action runs either.
				if (matchesAction(curKeyState, 7)) {
					if (modeType != 0 || !isBusy) {
						setScene(9);
						prepareMenu();
						resumeState = 3;
						return;
					}
				} else if (player.action == 0 && !player.busy) {
					if (curKeyState != 1 && curKeyState != 50 || !leftPressed) {
						if ((curKeyState == 1 || curKeyState == 50) && rightPressed) {
							curKeyState = 51;
						}
					} else {
						curKeyState = 49;
					}
					// A double tap toward left (3/52) or right (4/54) takes priority over every
					// other key. The action it gives is mirrored by facing: left gives 2 when
					// direction is 1 and 8 when direction is 2.
					if (lastFireID != 3 && lastFireID != 52 || player.action == 2) {
						if (lastFireID != 4 && lastFireID != 54 || player.action == 2) {
							// The high byte of action is its group: 256 >> 8 = 1, and 517 >> 8 = 2
							// with low byte 5. jumpType picks the variant before the group-1
							// action is started: 1 for 49, 2 for 51, 4 for plain up.
							if (curKeyState == 49 && (byte) (player.action >> 8) != 1) {
								player.jumpType = 1;
								changeAction(player, null, (short) 256);
								return;
							}
							if (curKeyState == 51 && (byte) (player.action >> 8) != 1) {
								player.jumpType = 2;
								changeAction(player, null, (short) 256);
								return;
							}
							// This branch runs when left is held or pressed. With direction 1 it
							// enters 3584 when the opponent can be defended against and 3
							// otherwise; with direction 2 it enters 1. The right-key branch
							// mirrors this. keyReleased returns all of these to 0.
							if (!leftPressed && curKeyState != 3 && curKeyState != 52) {
								if (curKeyState != 4 && curKeyState != 54 && !rightPressed) {
									// Digit keys 0, 7, 8 and 9 fire skills 0, 7, 8 and 9. The 'b'
									// key also maps to 56, so it fires skill 8 when no direction
									// is held.
									if (curKeyState == 48) {
										useSkill(player, getSkill((byte) 0));
										return;
									}
									if (curKeyState == 55) {
										useSkill(player, getSkill((byte) 7));
										return;
									}
									if (curKeyState == 56) {
										useSkill(player, getSkill((byte) 8));
										return;
									}
									if (curKeyState == 57) {
										useSkill(player, getSkill((byte) 9));
										return;
									}
									if ((curKeyState == 1 || curKeyState == 50) && (byte) (player.action >> 8) != 1) {
										player.jumpType = 4;
										changeAction(player, null, (short) 256);
										return;
									}
									if (curKeyState == 53 || curKeyState == 5) {
										String s = new StringBuffer().append("skillIndex = ").append(player.skillIndex)
												.toString();
										System.out.println(s);
										if ((byte) (player.action >> 8) != 2) {
											// skillIndex below 2 uses plain action 512. Otherwise
											// the code uses 517 and also sets animation 16.
											if (player.skillIndex < 2) {
												changeAction(player, null, (short) 512);
												System.out.println("exe fist0");
												return;
											}
											changeAction(player, null, (short) 517);
											setAction(player, 16, player.getDirection(), true);
											return;
										}
									}
								} else {
									if (player.getDirection() == 1) {
										if (canDefend(player.opponent)) {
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
									if (canDefend(player.opponent)) {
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
			} else if (canvasState == 29) {
				if (matchesAction(curKeyState, 7)) {
					prepareMenu();
					setScene(9);
					resumeState = 29;
				}
			}
			return;
		}
	}

	/**
	 * Any release clears kbdCode, the held flags and a pending double tap, so a double-tap move
	 * has to start on the second press. curKeyState is left as it was.
	 */
	public final void keyReleased(int keyCode) {
		int keyCodeNew = mapKeyCode(keyCode);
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
		if (lastFireID != 0) {
			clearPending();
		}
		switch (canvasState) {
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
		Actor first = getActor(0);
		Actor second = getActor(1);
		Actor third = getActor(2);
		if (!first.hidden) {
			drawActor(graphics, first, screenCenterX + 1, 80, (first.getDirection() & 1) != 0);
		}
		if (!second.hidden) {
			drawActor(graphics, second, screenCenterX + 1, screenCenterY + 80, (second.getDirection() & 1) != 0);
		}
		updateActor(first);
		updateActor(second);
		updateActor(third);
		if (!first.hidden) {
			return;
		}
		second.state = 1;
		int[] panelX = { 5, 30, screenWidth - getImage(33).getWidth() - 5, 235, 149, 111, 0, 84 };
		int[] panelY = { 5, 188, 5, 188, 150, 131 };
		int[] iconX = { 117, 163, 117, 163, 117, 163, 117, 163 };
		int[] iconY = { 4, 4, 49, 49, 94, 94, 139, 139 };
		graphics.drawImage(getImage(32), panelX[0], panelY[0], 0);
		graphics.drawImage(getImage(19), panelX[1], panelY[1], 0);
		if (canvasState != 25) {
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
		if (athenaUnlocked) {
			graphics.drawImage(getImage(44), iconX[2], iconY[2], 0);
		}
		if (kimUnlocked) {
			graphics.drawImage(getImage(45), iconX[3], iconY[3], 0);
		}
		if (leonaUnlocked) {
			graphics.drawImage(getImage(46), iconX[4], iconY[4], 0);
		}
		if (ryoUnlocked) {
			graphics.drawImage(getImage(47), iconX[5], iconY[5], 0);
		}
		if (ioriUnlocked) {
			graphics.drawImage(getImage(48), iconX[6], iconY[6], 0);
		}
		if (gisUnlocked) {
			graphics.drawImage(getImage(49), iconX[7], iconY[7], 0);
		}
		// animated cursor corners around the selected icon
		Image cursor = getImage(135);
		int cursorX = iconX[itemIndex] - 5;
		int cursorY = iconY[itemIndex] - 5;
		cursorAnimCounter++;
		// offset cycles 0, 1, 2. The top-left corner moves by +offset and the flipped corners by
		// -offset, so the four corners pulse together around a 32 by 25 box.
		int offset = cursorAnimCounter % 3;
		graphics.drawImage(cursor, cursorX + offset, cursorY + offset, 0);
		drawFlippedV(graphics, cursor, cursorX + offset, cursorY + 25 - offset, 0);
		drawFlippedH(graphics, cursor, cursorX + 32 - offset, cursorY + offset, 0);
		drawFlippedHV(graphics, cursor, cursorX + 32 - offset, cursorY + 25 - offset, 0);
		if (canvasState != 25) {
			if (first.flags[1] == 2 && !first.hidden) {
				drawActor(graphics, first, screenCenterX + 1, 63, (first.getDirection() & 1) != 0);
			}
			if (second.state == 1 || third.flags[1] == 1) {
				if (!third.hidden) {
					drawActor(graphics, third, screenCenterX + 1, screenCenterY + 70, (second.getDirection() & 1) != 0);
				}
			}
			if (third.flags[1] == 0 && third.hidden) {
				graphics.drawImage(getImage(79), screenCenterX, 195, 17);
			}
		}
		// Set when the chosen icon is locked. The selection is then not applied and the lock tip
		// is shown. If the purchase is active and not yet unlocked, state 37 is entered instead.
		int lockedFlag = 0;
		drawSoftkeys(graphics, 3, getImage(1), screenHeight);
		moveCursor(curKeyState, 7, 1);
		if (isSelectKey(curKeyState)) {
			isLockedTipShown = false;
			preCanvasState = canvasState;
			if (selectMode == 0) {
				switch (itemIndex) {
					case 0:
						playerName = "kyo";
						if (canvasState == 25) {
							enemyId = 4;
							enemyName = "kim";
							// In every case enemyId equals the first entry of the seven-entry
							// enemyOrder.
							enemyOrder = new byte[] { 4, 6, 3, 2, 5, 7, 8 };
							// The script file is built from the player name; "kyo" gives
							// "s_kyo.txt".
							scriptFileName = new StringBuffer().append("s_").append(playerName).append(".txt").toString();
						}
						break;
					case 1:
						playerName = "terry";
						if (canvasState == 25) {
							enemyId = 3;
							enemyName = "athean";
							enemyOrder = new byte[] { 3, 6, 1, 7, 4, 5, 8 };
							scriptFileName = new StringBuffer().append("s_").append(playerName).append(".txt").toString();
						}
						break;
					case 2:
						if (!athenaUnlocked) {
							itemIndex = 0;
							lockedFlag = 1;
							if (!isUnlocked && purchase.isActive()) {
								changeState(37, false);
								return;
							}
							break;
						}
						playerName = "athean";
						if (canvasState == 25) {
							enemyId = 6;
							enemyName = "ryo";
							enemyOrder = new byte[] { 6, 1, 7, 4, 2, 5, 8 };
							scriptFileName = new StringBuffer().append("s_").append(playerName).append(".txt").toString();
						}
						break;
					case 3:
						if (!kimUnlocked) {
							itemIndex = 0;
							lockedFlag = 1;
							if (!isUnlocked && purchase.isActive()) {
								changeState(37, false);
								return;
							}
							break;
						}
						playerName = "kim";
						if (canvasState == 25) {
							enemyId = 7;
							enemyName = "iori";
							enemyOrder = new byte[] { 7, 2, 3, 6, 5, 1, 8 };
							scriptFileName = new StringBuffer().append("s_").append(playerName).append(".txt").toString();
						}
						break;
					case 4:
						if (!leonaUnlocked) {
							lockedItemIndex = itemIndex;
							lockedFlag = 1;
							if (!isUnlocked && purchase.isActive()) {
								changeState(37, false);
								return;
							}
							break;
						}
						playerName = "leona";
						if (canvasState == 25) {
							enemyId = 4;
							enemyName = "kim";
							enemyOrder = new byte[] { 4, 7, 2, 1, 6, 3, 8 };
							scriptFileName = new StringBuffer().append("s_").append(playerName).append(".txt").toString();
						}
						break;
					case 5:
						if (!ryoUnlocked) {
							lockedItemIndex = itemIndex;
							lockedFlag = 1;
							if (!isUnlocked && purchase.isActive()) {
								changeState(37, false);
								return;
							}
							break;
						}
						playerName = "ryo";
						if (canvasState == 25) {
							enemyId = 1;
							enemyName = "kyo";
							enemyOrder = new byte[] { 1, 7, 4, 3, 2, 5, 8 };
							scriptFileName = new StringBuffer().append("s_").append(playerName).append(".txt").toString();
						}
						break;
					case 6:
						if (!ioriUnlocked) {
							lockedItemIndex = itemIndex;
							lockedFlag = 1;
							if (!isUnlocked && purchase.isActive()) {
								changeState(37, false);
								return;
							}
							break;
						}
						playerName = "iori";
						if (canvasState == 25) {
							enemyId = 3;
							enemyName = "athean";
							enemyOrder = new byte[] { 3, 6, 1, 4, 5, 2, 8 };
							scriptFileName = new StringBuffer().append("s_").append(playerName).append(".txt").toString();
						}
						break;
					case 7:
						if (!gisUnlocked) {
							lockedItemIndex = itemIndex;
							lockedFlag = 1;
							if (!isUnlocked && purchase.isActive()) {
								changeState(37, false);
								return;
							}
							break;
						}
						playerName = "gis";
						if (canvasState == 25) {
							enemyId = 6;
							enemyName = "ryo";
							enemyOrder = new byte[] { 6, 4, 7, 1, 3, 2, 5 };
							scriptFileName = new StringBuffer().append("s_").append(playerName).append(".txt").toString();
						}
						break;
					default:
						break;
				}
				if (lockedFlag == 0) {
					// charFileNames is indexed one past itemIndex, so item 0 uses entry 1.
					imageNames[4] = new StringBuffer().append("u_h_").append(charFileNames[itemIndex + 1]).append(".png").toString();
					// Outside state 25 a pick moves to state 24. In state 25 the game stays on
					// this screen, reveals the second actor and records 25 as canvasOldState.
					if (canvasState != 25) {
						canvasOldState = 0;
						changeState(24, true);
					} else {
						second.hidden = false;
						setAction(second, 1, second.getDirection(), true);
						canvasOldState = canvasState;
						System.out.println(new StringBuffer().append("oldState == ").append(canvasOldState).toString());
					}
				}
			} else if (selectMode == 1) {
				switch (itemIndex) {
					case 0:
						enemyName = "kyo";
						break;
					case 1:
						enemyName = "terry";
						break;
					case 2:
						if (!athenaUnlocked) {
							itemIndex = 0;
							lockedFlag = 1;
							if (!isUnlocked && purchase.isActive()) {
								changeState(37, false);
								return;
							}
							break;
						}
						enemyName = "athean";
						break;
					case 3:
						if (!kimUnlocked) {
							itemIndex = 0;
							lockedFlag = 1;
							if (!isUnlocked && purchase.isActive()) {
								changeState(37, false);
								return;
							}
							break;
						}
						enemyName = "kim";
						break;
					case 4:
						if (!leonaUnlocked) {
							lockedItemIndex = itemIndex;
							lockedFlag = 1;
							if (!isUnlocked && purchase.isActive()) {
								changeState(37, false);
								return;
							}
							break;
						}
						enemyName = "leona";
						break;
					case 5:
						if (!ryoUnlocked) {
							lockedItemIndex = itemIndex;
							lockedFlag = 1;
							if (!isUnlocked && purchase.isActive()) {
								changeState(37, false);
								return;
							}
							break;
						}
						enemyName = "ryo";
						break;
					case 6:
						if (!ioriUnlocked) {
							lockedItemIndex = itemIndex;
							lockedFlag = 1;
							if (!isUnlocked && purchase.isActive()) {
								changeState(37, false);
								return;
							}
							break;
						}
						enemyName = "iori";
						break;
					case 7:
						if (!gisUnlocked) {
							lockedItemIndex = itemIndex;
							lockedFlag = 1;
							if (!isUnlocked && purchase.isActive()) {
								changeState(37, false);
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
					setAction(first, 1, first.getDirection(), true);
					setAction(second, 1, second.getDirection(), true);
					setAction(third, 1, third.getDirection(), true);
					return;
				}
			}
		} else {
			// Without a selection, the menu key reveals all three actors and sets second.state to
			// 100. From then on, the visible-first check at the top ends drawing early.
			if (matchesAction(curKeyState, 7)) {
				first.hidden = false;
				second.hidden = false;
				third.hidden = false;
				setAction(first, 1, first.getDirection(), true);
				setAction(second, 1, second.getDirection(), true);
				setAction(third, 1, third.getDirection(), true);
				second.state = 100;
				return;
			}
		}
		if (lockedFlag != 0) {
			isLockedTipShown = true;
		}
		// The tip stays up across frames until the next select press clears the flag. 16711680 is
		// 0xFF0000 red; -1 sets white, because setColor ignores the top byte. The five lines are
		// laid out upward from the bottom in fontHeight steps.
		if (isLockedTipShown) {
			graphics.setColor(16711680);
			if (canvasState == 25) {
				drawText(graphics, menuString[2], screenCenterX, screenHeight - mainFont.getHeight() - 2, 17);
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
			graphics.drawString("\u4eba\u7269\u672a\u5f00\u542f\uff0c", screenCenterX, screenHeight - 5 * fontHeight, 17);
			graphics.drawString("\u8bf7\u5728\u5267\u60c5\u6a21\u5f0f", screenCenterX, screenHeight - 4 * fontHeight, 17);
			graphics.drawString(new StringBuffer().append("\u4f7f\u7528").append(s).append("\u89d2").toString(), screenCenterX,
					screenHeight - 3 * fontHeight, 17);
			graphics.drawString("\u8272\u5b8c\u6210\u5267\u60c5\u540e", screenCenterX, screenHeight - 2 * fontHeight, 17);
			graphics.drawString("\u5f00\u542f\u6b64\u4eba\u7269", screenCenterX, screenHeight - 1 * fontHeight, 17);
			return;
		}
		graphics.setColor(16711680);
		if (canvasState == 25) {
			drawText(graphics, menuString[0], screenCenterX, screenHeight - mainFont.getHeight() - 2, 17);
			return;
		}
		// Mode 0 uses menuString[3] and mode 1 uses menuString[4]; state 25 uses entry 0 instead.
		drawText(graphics, menuString[selectMode + 3], screenCenterX, screenHeight - mainFont.getHeight() - 2, 17);
	}
}
