import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {

   private byte phase;
   private static int colorAlpha = 117;
   private static int colorRed = 24;
   /**
    * The channels are packed as 0xAARRGGBB. Alpha 117 goes in bits 24-31 and red 24 in bits 16-23.
    */
   private static int packedColor = (colorAlpha << 24) + (colorRed << 16) + (colorGreen << 8) + colorBlue;
   private boolean paused;
   private byte phase2;
   private String bgmName;
   private String message2;
   private String footer;
   private boolean finished;
   private int count;
   private int colCount;
   private Image backImage;
   private RecordStore saveStore;
   private RecordStore configStore;
   private int frameCount2 = 0;
   private int timer;
   private Menu attackSlot;
   private Menu enemyFrames;
   private Menu altActor;
   private int scrollX2;
   private int scrollY;
   private int cellHeight2;
   private Image[] effectImages;
   private String[] commandNames;
   private Actor activeFighter;
   private String playerName;
   private String enemyName;
   private static long lastTick;
   public static int screenWidth;
   public static int screenHeight;
   private static int centerX;
   private static int centerY;
   private static Font menuFont;
   private static int lineHeight;
   private static int gameState;
   private Actor player;
   public int chargeLevel;
   private static int cameraMarginX;
   private static int defaultHeight;
   public static int cameraX;
   public static int cameraY;
   private static int bottomLine;
   private static int cellHeight;
   private static int maxX;
   private static int maxY;
   private static int centerX2;
   private int focusY;
   private int cameraSpeedX;
   private int cameraSpeedY;
   private Actor focusSprite;
   private boolean cameraLocked;
   /**
    * Instance fields derived from screenWidth are computed when the canvas is constructed, so the
    * static screenWidth must be set before then or they start at 0. With a width of 240 this lead
    * is 120.
    */
   private int cameraLeadX = screenWidth >> 1;
   private static int bottomY;
   private byte dirX;
   private byte dirY;
   private boolean gameOver3;
   /**
    * This is a quarter of the width captured at construction. With a width of 240 it is 60, and
    * rightBound is 180.
    */
   private int centerX3 = screenWidth / 4;
   private int rightBound = screenWidth * 3 / 4;
   private int menuTick;
   private int linesPerPage = 2;
   private String enemyTitle;
   private ObjectList activeEntityList;
   private boolean hasText;
   private int textColor = 16777215;
   /**
    * This is the text-wrap width basis captured at construction. buildText wraps to 10 pixels less
    * than it.
    */
   private int fullWidth = screenWidth;
   private ObjectList spriteList = new ObjectList();
   private int fadeLevel = 0;
   private static byte[] slotOrder;
   private static byte characterId;
   private static byte currentStageId;
   private boolean clearedStage1;
   private boolean clearedStage2;
   private boolean athenaUnlocked;
   private boolean clearedStage4;
   private boolean clearedStage5;
   private boolean clearedStage6;
   private boolean alternateTerryCostume;
   private String[] aboutLines;
   private static String[] characterNames;
   private static String[] imageNames;
   private static Object[] imageCache2;
   private byte demoMode;
   private boolean isNetworkMode;
   private int activeFighterCount;
   private int mapTileCount;

   private void updateCamera() {
      // Zero speeds default to 4 pixels per call. Speeds already set are kept.
      if(this.focusSprite != null) {
         centerX2 = this.focusSprite.posX;
         this.focusY = this.focusSprite.posY;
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
            this.cameraLeadX = this.centerX3;
         } else {
            this.cameraLeadX = this.rightBound;
         }

         // Focus only changes hands while a fighter is out of view and one of the pair is moving
         // vertically. Otherwise the horizontal camera does not move in these states.
         if(!this.isInView(this.player) || !this.isInView(this.player.linked)) {
            if(this.player.velY != 0 || this.player.linked.velY != 0) {
               if(this.isInView(this.player) && !this.isInView(this.player.linked)) {
                  this.setFocusSprite(this.player.linked);
               } else if(!this.isInView(this.player) && this.isInView(this.player.linked)) {
                  this.setFocusSprite(this.player);
               } else if(!this.isInView(this.player) && !this.isInView(this.player.linked)) {
                  if(this.player.posX - cameraX < centerX) {
                     if(Math.abs(this.player.posX - cameraX - this.centerX3) <= 35 && this.player.velY > 0) {
                        this.setFocusSprite(this.player.linked);
                     } else if(Math.abs(this.player.posX - cameraX - this.centerX3) <= 35 && this.player.velY == 0 && this.player.linked.velY > 0) {
                        this.setFocusSprite(this.player.linked);
                     } else if(Math.abs(this.player.posX - cameraX - this.centerX3) >= this.centerX3 - this.player.width && this.player.velY < 0) {
                        this.setFocusSprite(this.player);
                     }
                  } else if(Math.abs(this.player.posX - cameraX - this.rightBound) >= screenWidth - 35 && this.player.velY < 0) {
                     this.setFocusSprite(this.player);
                  }
               }

               if(cameraX < centerX2 - (this.cameraLeadX + this.cameraSpeedX)) {
                  // The camera steps only if the linked fighter stays at least half its width
                  // inside the view on the side being uncovered.
                  if(this.focusSprite.linked.posX - cameraX > this.focusSprite.linked.width / 2) {
                     cameraX += this.cameraSpeedX;
                  }
               } else if(cameraX > centerX2 - this.cameraLeadX) {
                  if(this.focusSprite.linked.posX - cameraX < screenWidth - this.focusSprite.linked.width / 2) {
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

      int limitX = bottomLine - maxX;
      int limitY = cellHeight - maxY;
      if(this.gameOver3) {
         // The map width is the tile count times 16 pixels. For example, 40 tiles give 640 - maxX.
         limitX = (this.mapTileCount << 4) - maxX;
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
      if(this.isNetworkMode) {
         this.isNetworkMode = false;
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
      this.activeEntityList = null;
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
         if(idx * 6 + number == this.aboutLines.length - 1) {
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

            // With demoMode 0 the unlock notice is never appended.
            if(this.demoMode == 0) {
               extra = "";
            }
         }

         // The code is used as the text itself when it does not start with "s".
         this.activeEntityList = wrapText(this.aboutLines[idx * 6 + number] + extra, menuFont, wrapWidth, '^');
      } else {
         this.activeEntityList = wrapText(code, menuFont, wrapWidth, '^');
      }

   }

   private void drawTextPanel(Graphics graphics, int mode) {
      if(this.hasText) {
         if(this.activeEntityList != null) {
            graphics.setFont(menuFont);
            this.enemyTitle.compareTo("info");
            int baseLine = 163;
            // State 28 skips the panel background and draws the text lower, at 223 instead of 163.
            if(gameState == 28) {
               baseLine = 223;
            } else {
               graphics.setClip(0, 0, screenWidth, screenHeight);
               int tileW = this.getImageWidth(100);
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
               graphics.drawImage(this.getImage(10), 0, 160 - this.getImageHeight(10), 0);
            } else if(this.enemyTitle.compareTo("e") == 0) {
               this.drawAlignedImage(graphics, this.getImage(28), screenWidth, 160 - this.getImageHeight(28), 24);
            }

            int lineTotal = this.activeEntityList.size();

            // menuTick is the page number. With 2 lines per page, page 3 shows entries 6 and 7,
            // and rows past the list end are skipped.
            for(int row = 0; row < this.linesPerPage; ++row) {
               int index;
               if((index = this.menuTick * this.linesPerPage + row) < lineTotal) {
                  graphics.setColor(this.textColor);
                  if(this.enemyTitle.compareTo("info") == 0) {
                     // Anchor 17 is TOP|HCENTER, so "info" text is centred on the screen. Other
                     // text is left-aligned at x = 2.
                     graphics.drawString("" + this.activeEntityList.get(index), screenWidth >> 1, baseLine + lineHeight * row, 17);
                  } else {
                     this.drawAlignedString(graphics, "" + this.activeEntityList.get(index), 2, baseLine + lineHeight * row, 0);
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
      Actor li = new Actor();
      int[] hitEffectIds = {17, 18};
      int[] guardEffectIds = {54, 55};
      if(isFighterId(kind)) {
         this.loadImages(hitEffectIds);
         this.loadImages(guardEffectIds);
      }

      li.kind = (byte)kind;
      // Hit points of zero or less are raised to 1.
      li.hitPoints = hitPoints <= 0 ? 1 : hitPoints;
      switch(kind) {
      case 0:
         li.name = "玩家";
         li.maxEnergy = 2048;
         li.energy = 2048;
         li.team = 1;
         li.width = 34;
         li.height = 72;
         li.skillIds = new int[]{11, 15, 16, 30, 18, 19, 20, 14, 12};
         li.skillCosts = new int[]{60, 60, 100, 100, 200, 150, 400, 400, 200};
         // A name matching none of these branches leaves characterId and frameIds as they were.
         if(this.playerName.compareTo("kyo") == 0) {
            li.frameIds = new int[]{64, 65, 52, 66};
            characterId = 1;
            int[] specialIds = {65, 106};
            this.loadImages(specialIds);
            li.setSpecialEffects(specialIds, this.getImages(specialIds));
         } else if(this.playerName.compareTo("terry") == 0) {
            li.frameIds = new int[]{50, 51, 52, 53};
            characterId = 2;
            if(this.alternateTerryCostume) {
               li.frameIds = new int[]{50, 51, 52, 111};
            }

            int[] specialIds = {51, 105};
            this.loadImages(specialIds);
            li.setSpecialEffects(specialIds, this.getImages(specialIds));
         } else if(this.playerName.compareTo("athean") == 0) {
            li.frameIds = new int[]{70, 71, 52, 72};
            characterId = 3;
            int[] specialIds = {71, 108};
            this.loadImages(specialIds);
            li.setSpecialEffects(specialIds, this.getImages(specialIds));
         } else if(this.playerName.compareTo("kim") == 0) {
            li.frameIds = new int[]{67, 68, 52, 69};
            characterId = 4;
            int[] specialIds = {68, 107};
            this.loadImages(specialIds);
            li.setSpecialEffects(specialIds, this.getImages(specialIds));
         } else if(this.playerName.compareTo("leona") == 0) {
            li.frameIds = new int[]{73, 74, 52, 75};
            characterId = 5;
            int[] specialIds = {74, 109};
            this.loadImages(specialIds);
            li.setSpecialEffects(specialIds, this.getImages(specialIds));
         } else if(this.playerName.compareTo("ryo") == 0) {
            li.frameIds = new int[]{60, 61, 52, 62};
            characterId = 6;
         } else if(this.playerName.compareTo("iori") == 0) {
            li.frameIds = new int[]{57, 58, 52, 59};
            characterId = 7;
         } else if(this.playerName.compareTo("gis") == 0) {
            li.frameIds = new int[]{76, 77, 52, 78};
            characterId = 8;
            int[] specialIds = {77, 110};
            this.loadImages(specialIds);
            li.setSpecialEffects(specialIds, this.getImages(specialIds));
         }

         // Character 6 gets its special effects here, after the name chain, rather than inside its
         // branch.
         if(characterId == 6) {
            int[] specialIds = {61, 63};
            this.loadImages(specialIds);
            li.setSpecialEffects(specialIds, this.getImages(specialIds));
         }

         li.setHitEffects(hitEffectIds, this.getImages(hitEffectIds));
         li.setGuardEffects(guardEffectIds, this.getImages(guardEffectIds));
         imageNames[4] = "u_h_" + characterNames[characterId] + ".png";
         break;
      case 1: {
         li.maxEnergy = 2048;
         li.energy = 2048;
         li.frameIds = new int[]{64, 65, 52, 66};
         // In a same-character match the opponent gets a different first frame.
         if(this.playerName.compareTo(this.enemyName) == 0) {
            li.frameIds[0] = 82;
         }

         li.setHitEffects(hitEffectIds, this.getImages(hitEffectIds));
         li.width = 34;
         li.height = 72;
         int[] specialIds = {65, 106};
         this.loadImages(specialIds);
         li.setSpecialEffects(specialIds, this.getImages(specialIds));
         break;
      }
      case 2: {
         li.maxEnergy = 2048;
         li.energy = 2048;
         li.frameIds = new int[]{50, 51, 52, 53};
         if(this.playerName.compareTo(this.enemyName) == 0) {
            li.frameIds[0] = 56;
         }

         li.width = 34;
         li.height = 72;
         int[] specialIds = {51, 105};
         this.loadImages(specialIds);
         li.setSpecialEffects(specialIds, this.getImages(specialIds));
         break;
      }
      case 3: {
         li.maxEnergy = 2048;
         li.energy = 2048;
         li.frameIds = new int[]{70, 71, 52, 72};
         if(this.playerName.compareTo(this.enemyName) == 0) {
            li.frameIds[0] = 84;
         }

         li.setHitEffects(hitEffectIds, this.getImages(hitEffectIds));
         int[] specialIds = {71, 108};
         this.loadImages(specialIds);
         li.setSpecialEffects(specialIds, this.getImages(specialIds));
         li.width = 34;
         li.height = 72;
         break;
      }
      case 4: {
         li.maxEnergy = 2048;
         li.energy = 2048;
         li.frameIds = new int[]{67, 68, 52, 69};
         if(this.playerName.compareTo(this.enemyName) == 0) {
            li.frameIds[0] = 83;
         }

         li.setHitEffects(hitEffectIds, this.getImages(hitEffectIds));
         li.width = 34;
         li.height = 72;
         int[] specialIds = {68, 107};
         this.loadImages(specialIds);
         li.setSpecialEffects(specialIds, this.getImages(specialIds));
         break;
      }
      case 5: {
         li.maxEnergy = 2048;
         li.energy = 2048;
         li.frameIds = new int[]{73, 74, 52, 75};
         if(this.playerName.compareTo(this.enemyName) == 0) {
            li.frameIds[0] = 85;
         }

         li.setHitEffects(hitEffectIds, this.getImages(hitEffectIds));
         li.width = 34;
         li.height = 72;
         int[] specialIds = {74, 109};
         this.loadImages(specialIds);
         li.setSpecialEffects(specialIds, this.getImages(specialIds));
         break;
      }
      case 6: {
         li.maxEnergy = 2048;
         li.energy = 2048;
         li.frameIds = new int[]{60, 61, 52, 62};
         if(this.playerName.compareTo(this.enemyName) == 0) {
            li.frameIds[0] = 81;
         }

         li.setHitEffects(hitEffectIds, this.getImages(hitEffectIds));
         li.width = 34;
         li.height = 72;
         int[] specialIds = {61, 63};
         this.loadImages(specialIds);
         li.setSpecialEffects(specialIds, this.getImages(specialIds));
         break;
      }
      case 7:
         li.maxEnergy = 2048;
         li.energy = 2048;
         li.frameIds = new int[]{57, 58, 52, 59};
         if(this.playerName.compareTo(this.enemyName) == 0) {
            li.frameIds[0] = 80;
         }

         li.setHitEffects(hitEffectIds, this.getImages(hitEffectIds));
         li.width = 34;
         li.height = 72;
         break;
      case 8: {
         li.maxEnergy = 2048;
         li.energy = 2048;
         li.frameIds = new int[]{76, 77, 52, 78};
         if(this.playerName.compareTo(this.enemyName) == 0) {
            li.frameIds[0] = 86;
         }

         li.setHitEffects(hitEffectIds, this.getImages(hitEffectIds));
         li.width = 34;
         li.height = 72;
         int[] specialIds = {77, 110};
         this.loadImages(specialIds);
         li.setSpecialEffects(specialIds, this.getImages(specialIds));
         break;
      }
      case 9:
         li.frameIds = new int[]{89, 90};
         li.floating = true;
         break;
      case 10:
         li.frameIds = new int[]{91, 92};
         li.floating = true;
         break;
      case 11:
         li.frameIds = new int[]{127, 128, 129, 102};
         break;
      case 12:
         li.frameIds = new int[]{29, 30};
         break;
      case 13:
         li.frameIds = new int[]{29, 31};
         break;
      case 14:
         li.frameIds = new int[]{115, 24};
         break;
      case 15:
         li.frameIds = new int[]{23, 25};
         break;
      case 16:
         li.frameIds = new int[]{79, 16};
         break;
      case 17:
         li.frameIds = new int[]{130, 131, 132, 104};
         break;
      case 18:
         li.frameIds = new int[]{133, 134, 38};
         break;
      case 19:
         li.frameIds = new int[]{37, 39};
         break;
      case 20:
         li.frameIds = new int[]{40, 41};
         break;
      case 21:
         li.frameIds = new int[]{40, 42};
         break;
      case 22:
         li.frameIds = new int[]{113, 122};
         li.pendingAction = 0;
         break;
      case 23:
         li.frameIds = new int[]{9, 27};
         li.pendingAction = 0;
         break;
      default:
         li.width = cameraMarginX;
         li.height = defaultHeight;
         break;
      }

      // an opponent fighter is linked with the player
      if(kind != 0 && isFighterId(li.kind)) {
         li.skillIds = new int[]{11, 15, 16, 30, 18, 19, 20, 14, 12};
         li.skillCosts = new int[]{60, 60, 60, 60, 200, 150, 400, 400, 200};
         System.out.println("notgis");
         // Kind 8 uses its own, higher skill costs.
         if(kind == 8) {
            li.skillCosts = new int[]{100, 100, 150, 150, 250, 200, 600, 400, 400};
            System.out.println("fffgis");
         }

         currentStageId = (byte)kind;
         li.linked = this.player;
         this.player.linked = li;
         System.out.println("设定连接关系");
         li.setHitEffects(hitEffectIds, this.getImages(hitEffectIds));
         li.setGuardEffects(guardEffectIds, this.getImages(guardEffectIds));
      }

      this.loadImages(li.frameIds);
      li.frameImages = this.getImages(li.frameIds);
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
      li.listId = this.fadeLevel;
      this.placeFighter(li, x, y);
      System.out.println("cellx + " + x);
      li.setPriority(priority);
      li.name = name;
      if(isFighterId(li.kind) && li.kind != 0) {
         ++this.activeFighterCount;
      }

      this.spriteList.add(li);
      (new StringBuffer()).append("add ").append(kind).append(" listID= ").append(li.listId).toString();
      (new StringBuffer()).append("name = ").append(name).toString();
      ++this.fadeLevel;
      // This always returns null. Callers find the new sprite through spriteList.
      return null;
   }

   private void placeFighter(Actor li, int x, int y) {
      // The value 999 on either axis keeps the sprite's current coordinate. baseY is always reset
      // to the resulting posY.
      if(x != 999) {
         li.posX = this.tileToPoint(x, y)[0];
      }

      if(y != 999) {
         li.posY = this.tileToPoint(x, y)[1];
      }

      li.baseY = li.posY;
   }

   private void updateLinkedSprite(Actor li, boolean mirrored, int frame) {
      li.rightChild.floating = false;
      // The child is placed so that its y is the parent's top edge (posY - height). The mirrored
      // argument is not used.
      li.rightChild.posY = li.posY - li.height;
      this.setSpriteFrame(li.rightChild, frame, li.getDirection(), true);
   }

   private void updateSecondarySprite(Actor li, int frame) {
      li.leftChild.floating = false;
      // pendingAction is saved before it is cleared, so it can be restored from savedAction. The
      // frame argument is not used, and the child always shows frame 0 at 0,0.
      li.savedAction = li.pendingAction;
      li.pendingAction = 0;
      li.leftChild.posY = 0;
      li.leftChild.posX = 0;
      this.setSpriteFrame(li.leftChild, 0, li.getDirection(), true);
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

         this.fadeLevel = 1;
      } else if(index == -2) {
         this.spriteList.clear();
         this.fadeLevel = 0;
      } else {
         if(isFighterId(this.getFighter(index).kind)) {
            --this.activeFighterCount;
         }

         (new StringBuffer()).append("delindex=").append(index).append(" max=").append(this.spriteList.size()).append(" cur").append(this.fadeLevel).toString();
         this.spriteList.remove(index);
      }

   }

   private void disableFighterAi(int index) {
      System.out.println("----exe1--");
      Actor li;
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
         (li = this.getFighter(index)).aiDisabled = true;
         li.aiTimer = 0;
         this.changeAction(li, (Actor)null, (short)32512);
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
}
