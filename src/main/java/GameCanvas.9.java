import java.util.Hashtable;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;

public final class GameCanvas extends Canvas implements Runnable {
  private byte gameMode;
  private static int overlayAlpha = 117;
  private static int overlayRed = 24;
  private static int overlayGreen = 24;
  private static int overlayBlue = 100;
  // components packed into one 0xAARRGGBB value
  private static int overlayColor = (overlayAlpha << 24) + (overlayRed << 16) + (overlayGreen << 8) + overlayBlue;
  private boolean paused;
  private byte subState;
  private String titleText;
  private String subtitleText;
  private String messageText;
  private String hintText;
  private boolean initialized;
  private int frameCounter;
  private int tickCounter;
  private Image bufferImage;
  private Image logoImage;
  private RecordStore recordStore;
  private int selectedIndex = 0;
  private int scrollOffset;
  private boolean running;
  private Sprite effectSprite;
  private Sprite hudSprite;
  private Sprite fontSprite;
  private MessageConnection smsConnection = null;
  private boolean enemiesDefeated;
  private Image[] iconImages;
  private int frameIndex;
  private String[] menuItems;
  private String[] menuLabels;
  private Actor selectedFighter;
  private String playerName;
  private String enemyName;
  private byte bgIndex;
  private static long lastTickTime;
  public static int screenWidth;
  private static int sleepTime;
  private boolean aiEnabled;
  private int killCount;
  private static int gameState;
  public String errorMessage = null;
  private Actor player;
  public boolean busy;
  private Dialog currentScreen;
  private boolean hardMode;
  public static int cameraX;
  public static int cameraY;
  private short[][] collisionMap;
  private int cameraSpeedX;
  private int cameraSpeedY;
  private Actor focusSprite;
  private boolean cameraLocked;
  /**
   * Computed once at construction from the screenWidth of that moment. Later changes to
   * screenWidth do not update it.
   */
  private int cameraLeadX = screenWidth >> 1;
  private static int bottomY;
  private boolean gameOver3;
  private ObjectList fighters = new ObjectList();
  private static byte[] slotOrder;
  private static byte characterId;
  private static byte currentStageId;
  private short roundTimer;
  private Image[] backgroundImages;
  private byte playerWins;
  private byte[] animFrames;
  private ObjectList pendingSprites;
  public static int maxFrames;
  private static int lastFrameTime;
  private static ObjectList audio;
  private static Hashtable imageCache;
  private static ObjectList activeTriggers;
  private int scrollX;
  private boolean isHit;
  private boolean eventFlag;
  private ObjectList soundList;
  private int tickAccum;
  private static Random random;
  private Player bgmPlayer;
  private boolean gameOver;
  private int combatRound;
  private int leftCharges;
  private int bonus;
  private int menuHeight;
  private String enemyDisplayName;
  private static String[] characterNames;
  private boolean gameOver2;
  private byte resetCount;
  private boolean[] actionFlags;
  private byte demoMode;
  private boolean isNetworkMode;
  private int killLimit;

  private void resetStage() {
    this.player.hp = this.player.maxHp;
    this.player.partner.hp = this.player.partner.maxHp;
    // The chained assignments zero the player and partner together. The branch below then
    // overrides only the player.
    this.player.partner.comboCount = (this.player.comboCount = 0);
    this.player.partner.energy = (this.player.energy = 0);
    this.player.partner.superStocks = (this.player.superStocks = 0);
    this.player.superTimer = 0;
    // Super stocks and energy stay at 0 only when demoMode is nonzero and the game is not paused.
    // Otherwise the player starts with 3 stocks and 127 energy. The partner always starts at 0.
    if ((this.demoMode != 0) && (!paused)) {
      this.player.superStocks = 0;
      this.player.energy = 0;
    } else {
      this.player.superStocks = 3;
      this.player.energy = 127;
    }
    placeFighter(this.player, 7, 18);
    placeFighter(this.player.partner, 17, 18);
    this.player.setDirection(2);
    this.player.partner.setDirection(1);
    cameraX = 80;

    changeAction(this.player, null, (short) 0);
    changeAction(this.player.partner, null, (short) 0);

    this.enemiesDefeated = false;
    this.gameOver2 = false;
    this.gameOver = false;
    this.combatRound = 0;
    if (!this.hardMode) this.killCount = 99;
    else {
      this.killCount = 200;
    }
    // Counts every reset. Script command 52 and each new opponent in command 57 both reset the
    // stage.
    this.resetCount = ((byte) (this.resetCount + 1));
  }

  /**
   * Reads characterId. Ids 1 and 2 share level 2, ids 3 to 7 map to themselves, and any other id
   * gives -1.
   */
  private static byte mapStageToLevel() {
    switch (characterId) {
    case 1:
    case 2:
      return 2;
    case 3:
      return 3;
    case 4:
      return 4;
    case 5:
      return 5;
    case 6:
      return 6;
    case 7:
      return 7;
    }
    return -1;
  }

  private void selectEnemy(String playerName, String enemyName) {
    this.playerName = playerName;
    this.enemyName = enemyName;

    int id = 0;
    // Index 0 is never compared, and no match leaves id at 0. enemyName must not be null.
    for (int i = 1; i < characterNames.length; i++) {
      if (this.enemyName.compareTo(characterNames[i]) == 0) {
        id = i;
        break;
      }
    }
    currentStageId = (byte) id;
    setVariable("enemyID", String.valueOf(currentStageId));
  }

  /**
   * Returns the position of the first matching entry, or -1 if there is none.
   */
  private byte findEnemyTypeIndex(byte i) {
    for (int j = 0; j < this.animFrames.length; j++)
      if (this.animFrames[j] == i)
        return (byte) j;
    return -1;
  }

  private void triggerSkill(Actor actor, byte type) {
    switch (type) {
    case 0:
      // Super mode cannot be restarted while its 128-tick timer is still running. For every type,
      // a stock is spent only when the game is not paused and demoMode is nonzero.
      if ((actor.superTimer > 0) || (actor.superStocks <= 0))
        return;
      actor.superTimer = 128;
      if ((!this.paused) && (this.demoMode != 0))
        actor.superStocks -= 1;
      changeAction(actor, null, (short) 9);
      setShake(1, 1, true);
      break;
    case 1:
      if (actor.superStocks <= 0)
        return;
      if ((!this.paused) && (this.demoMode != 0))
        actor.superStocks -= 1;
      changeAction(actor, null, (short) 513);
      updateSecondarySprite(actor, 0);
      this.actionFlags[0] = true;
      break;
    case 2:
      if (actor.superStocks <= 0)
        return;
      if ((!this.paused) && (this.demoMode != 0))
        actor.superStocks -= 1;
      this.actionFlags[1] = true;
      changeAction(actor, null, (short) 516);
      updateSecondarySprite(actor, 0);
      break;
    case 3:
      if (actor.superStocks <= 0)
        return;
      if ((!this.paused) && (this.demoMode != 0))
        actor.superStocks -= 1;
      this.actionFlags[2] = true;
      changeAction(actor, null, (short) 520);
      updateSecondarySprite(actor, 0);
    }
  }

  private void drawBackground(Graphics g) {
    // Every case draws the same image scrolled by the camera. A bgIndex outside 0 to 7 draws
    // nothing.
    switch (this.bgIndex) {
    case 0:
      g.drawImage(this.backgroundImages[0], 0 - cameraX, 0 - cameraY, 0);
      break;
    case 1:
      g.drawImage(this.backgroundImages[0], 0 - cameraX, 0 - cameraY, 0);
      break;
    case 2:
      g.drawImage(this.backgroundImages[0], 0 - cameraX, 0 - cameraY, 0);
      break;
    case 3:
      g.drawImage(this.backgroundImages[0], 0 - cameraX, 0 - cameraY, 0);
      break;
    case 4:
      g.drawImage(this.backgroundImages[0], 0 - cameraX, 0 - cameraY, 0);
      break;
    case 5:
      g.drawImage(this.backgroundImages[0], 0 - cameraX, 0 - cameraY, 0);
      break;
    case 6:
      g.drawImage(this.backgroundImages[0], 0 - cameraX, 0 - cameraY, 0);
      break;
    case 7:
      g.drawImage(this.backgroundImages[0], 0 - cameraX, 0 - cameraY, 0);
    }
  }

  private void drawLevelBackground(Graphics g) {
    if (gameState == 3) {
      drawBackground(g);
    } else if (gameState == 29) {
      drawBackground(g);
    } else if ((gameState == 27) || (gameState == 31)) {
      // States 27 and 31 draw the image fixed at the origin, ignoring the camera.
      g.drawImage(this.backgroundImages[0], 0, 0, 0);
    } else if ((gameState == 35) || (gameState == 38) || (gameState == 39)) {
      drawBackground(g);
    }

  }

  public final void setScriptState(int i) {
    // State 4 is a wait. Each call queues one entry, and processWaitQueue removes them all before
    // the script continues.
    if (i == 4) {
      this.pendingSprites.add(new Integer(i));
    }
    maxFrames = i;
  }

  private void processWaitQueue() {
    // Walks backwards so that removing an entry does not shift an unvisited one into the current
    // index.
    for (int i = this.pendingSprites.size() - 1; i >= 0; i--) {
      if (((Integer) this.pendingSprites.get(i)).intValue() == 4) {
        this.pendingSprites.remove(i);
      }
    }

    // State 3 is the only state in which stepScript runs commands, so the script resumes only once
    // no wait entries remain.
    if (this.pendingSprites.isEmpty()) {
      maxFrames = 3;
    }
  }

  // parses a script file into "[name]" sections; returns the first section's name
  public final String loadScriptSection(String str)
  {
    // State 5 stops stepScript while the cache is rebuilt.
    maxFrames = 5;

    audio.clear();
    imageCache.clear();
    System.gc();
    lastFrameTime = 0;
    String sbStr = readScript(str).toString();
    int t = 0;
    String key = null;
    String range = null;
    ObjectList localVector = new ObjectList();
    for (int i = 0; i < sbStr.length(); i++) {
      if (sbStr.charAt(i) == ']') {
        String section = sbStr.substring(t, i + 1).trim();
        key = new String(section);
        t = i + 1;
        i = sbStr.indexOf('\n', i);
      }
      if (sbStr.charAt(i) == '\n') {
        String line = new String(sbStr.substring(t, i).trim());
        t = i;
        if (line.trim().length() > 0) {
          ObjectList lineCmd;
          (lineCmd = splitFields(line.substring(1), ","))
            .insert(new StringBuffer().append(line.charAt(0) - '0').append("").toString(), 0);
          localVector.add(lineCmd);
        }
      }
      if (((sbStr.charAt(i) == '[') && (i > 0)) || (i == sbStr.length() - 1)) {
        if (range == null)
        {
          // Only the first section's name, without brackets, is returned.
          range = key.substring(1, key.length() - 1);
        }
        // Section keys keep their brackets, and findScript adds the brackets back when looking a
        // section up. A section is stored when the next '[' appears or at the last character of
        // the text.
        imageCache.put(key, localVector.copy());
        localVector.clear();
      }
    }
    return range;
  }

  public final void callScript(String scriptName)
  {
    try {
      ObjectList script;
      if ((script = findScript(scriptName)) == null) {
        return;
      }
      if (lastFrameTime > 0) {
        lastFrameTime = 0;
      }
      audio.clear();
      this.pendingSprites.clear();
      // Works on a copy so that running or clearing the script never alters the cached section.
      // The pending waits are cleared first so that processWaitQueue puts the state back to 3.
      audio = script.copy();
      processWaitQueue();
      new StringBuffer().append("call[").append(scriptName).append("]").toString();
    } catch (Exception exception) {
      audio.clear();
      lastFrameTime = 0;
    }
  }

  // used in callScript
  private static ObjectList findScript(String scriptName)
  {
    try {
        StringBuffer currentObjectName = new StringBuffer();

        currentObjectName
          .append("[")
          .append(scriptName)
          .append("]");

        return (ObjectList)imageCache
          .get(currentObjectName.toString());

    } catch (Exception exception) {
    }
    return null;
  }

  public final void stepScript()
  {
    // Runs one command per call. Past the end of the list, the state goes to 5 and the list is
    // dropped.
    if (maxFrames == 3) {
      if (lastFrameTime < audio.size()) {
        executeCommand((ObjectList)audio.get(lastFrameTime));
        lastFrameTime += 1;
      } else {
        maxFrames = 5;
        if (!audio.isEmpty())
          audio.clear();
      }
    }
  }

  private void executeCommand(ObjectList aVector)
  {
    int type = aVector.getInt(0);
    if ((type == 13) || (type == 9))
    {
      return;
    }switch (type) {
    case 2:
      gameState = 3;
      this.busy = false;
      break;
    case 17:
      String loadName = aVector.getString(1);
      String musicName = aVector.getString(2);
      loadStage(loadName);
      break;
    case 47:
      break;
    case 0:
      String dialogText = aVector.getString(1);
      aVector.getBoolean(2);
      boolean pauseGame = aVector.getBoolean(3);
      this.errorMessage = null;
      this.currentScreen = new Dialog(this, dialogText, 3, pauseGame);
      break;
    case 20:
      break;
    case 34:
      break;
    case 33:
      break;
    case 4:
      checkVariable(aVector.getString(1), aVector.getString(2));
      break;
    case 23:
    case 24:
      setScriptState(4);
      Actor spt = getFighter(findFighterIndex(aVector.getString(1)));
      int x = aVector.getInt(2);
      int y = aVector.getInt(3);
      int[] point = tileToPoint(x, y);
      spt.targetX = point[0];
      spt.targetY = point[1];
      // Type 24 moves with action 5 and type 23 with action 4. Both hold the script in a wait.
      if (type == 24) {
        changeAction(spt, null, (short) 5);
        break;
      }
      changeAction(spt, null, (short) 4);
      break;
    case 27:
      int index = findFighterIndex(aVector.getString(1));
      String hp = aVector.getString(2);
      String mHp = aVector.getString(3);
      String sta = aVector.getString(4);
      String name = aVector.getString(5);
      Actor a = getFighter(index);
      // Fields are matched case-insensitively. "cur" keeps the current value, and "max" takes the
      // fighter's maximum.
      a.level = (hp.toLowerCase().compareTo("cur") == 0 ? a.level : parseValue(hp));
      a.hp = (mHp.toLowerCase().compareTo("max") == 0 ? a.maxHp : mHp.toLowerCase().compareTo("cur") == 0 ? a.hp : parseValue(mHp));
      new StringBuffer().append("spt.hp ").append(a.hp).toString();
      a.energy = (sta.toLowerCase().compareTo("max") == 0 ? a.maxEnergy : sta.toLowerCase().compareTo("cur") == 0 ? a.energy : parseValue(sta));
      a.name = (name.toLowerCase().compareTo("cur") == 0 ? a.name : name);
      break;
    case 25:
      int index2 = findFighterIndex(aVector.getString(1));
      int x2 = aVector.getInt(2);
      int y2 = aVector.getInt(3);
      placeFighter(getFighter(index2), x2, y2);
      break;
    case 3:
      // The -1 makes the increment stepScript applies after this command land on index 0, so the
      // called script starts at its first command. callScript leaves a negative position as it is.
      lastFrameTime = -1;
      callScript(aVector.getString(1));
      break;
    case 22:
      deleteFighter(findFighterIndex(aVector.getString(1)));
      break;
    case 21:
      addFighter(aVector.getInt(1), aVector.getInt(2), aVector.getInt(3),
        parseOffset(aVector.getString(4)), aVector.getInt(5), aVector.getString(6));
      break;
    case 29:
      enableFighterAi(findFighterIndex(aVector.getString(1)));
      break;
    case 28:
      System.out.println("disable ai ----- ");
      disableFighterAi(findFighterIndex(aVector.getString(1)));
      break;
    case 32:
      Actor action = getFighter(findFighterIndex(aVector.getString(1)));
      short id = (short)aVector.getInt(2);
      changeAction(action, null, id);
      String faceImage = aVector.getString(3);
      if (faceImage != "")
        setSpriteFrame(action, parseValue(faceImage), action.getFrame(), true);
      break;
    case 16:
      setSpriteProperty(aVector.getString(1), aVector.getInt(2));
      break;
    case 30:
      setSpriteVisible(aVector.getString(1), aVector.getBoolean(2));
      break;
    case 37:
      String message2 = aVector.getString(1);
      int messagePos = aVector.getInt(2);
      // The literal text "null" clears the name. A position of 0 defaults to 40.
      if (message2.compareTo("null") == 0) {
        this.enemyDisplayName = null;
      } else {
        this.enemyDisplayName = message2;
        this.menuHeight = messagePos;
        new StringBuffer()
          .append("message:").append(this.enemyDisplayName).toString();
        if (this.menuHeight == 0) {
          this.menuHeight = 40;
        }
      }
 break;
    case 11:
      maxFrames = 5;
      // Moving the position to the end makes the script finish even if the state is later set back
      // to 3.
      lastFrameTime = audio.size();
      break;
    case 50:
      boolean clearQueue = aVector.getInt(1) == 1;
      this.eventFlag = clearQueue;
      break;

    case 8:
      String param1 = aVector.getString(1);
      String param2 = aVector.getString(2);
      tryCompare(param1, param2);
      break;

    case 35:
      cameraLocked = true;
      setScriptState(4);
      int ax = aVector.getInt(1);
      int ay = aVector.getInt(2);
      int arX = aVector.getInt(3);
      int adY = aVector.getInt(4);
      boolean arE = aVector.getBoolean(5);
      setViewport(ax, ay, arX, adY, arE);
      break;
    case 26:
      Actor spr_cameraLocked = getFighter(findFighterIndex(aVector.getString(1)));
      spr_cameraLocked.setDirection(parseOffset(aVector.getString(2)));
      break;
    case 6:
      int triggerIndex = findActiveTrigger(aVector.getString(1));
      if (triggerIndex >= 0) {
        activeTriggers.remove(triggerIndex);
      }
      break;
    case 52:
      resetStage();
      break;
    case 10:
      playBgm(aVector.getString(1));
      break;
    case 31:
      break;
    case 5:
      setVariable(aVector.getString(1), aVector.getString(2));
      break;
    case 15:
      String varName = aVector.getString(1);
      String setValue = aVector.getString(2);
      String delay = aVector.getString(3);

      // A trigger record holds the name, the value, the position of '|' in the delay text, the
      // delay text itself, and a sequence number that rises with each trigger added.
      String[] localObject1 = null; localObject1 = new String[5];
      localObject1[0] = varName;
      localObject1[1] = setValue;
      localObject1[2] = String.valueOf(indexOfSeparator(delay, "|"));
      localObject1[3] = delay;
      localObject1[4] = String.valueOf(this.tickAccum);
      this.tickAccum += 1;
      new StringBuffer().append("add Trigger=").append(localObject1[0]).toString();

      this.soundList.add((Object)localObject1);
      break;

    case 14:
      setScriptState(4);
      this.scrollX = aVector.getInt(1);
      this.isHit = true;

      break;

    case 54:
      this.leftCharges = evalExpression("k");
      this.bonus = evalExpression("i");

      this.enemiesDefeated = false;
      // The flag is set when either fighter still has full health.
      if ((this.player.hp == this.player.maxHp) || (this.player.partner.hp == this.player.partner.maxHp))
      {
        this.enemiesDefeated = true;
      }
      this.aiEnabled = true;
      disableFighterAi(-2);System.out.println("-eeee-----------sprite_EnableAi");
      break;
    case 55:
      String player1 = aVector.getString(1);String player2 = aVector.getString(2);
      selectEnemy(player1, player2);
      break;
    case 53:
      this.aiEnabled = aVector.getBoolean(1);

      break;
    case 36:
      setScriptState(4);
      this.cameraLocked = true;
      int focusIndex = findFighterIndex(aVector.getString(1));
      boolean useRange = aVector.getBoolean(2);
      this.focusSprite = getFighter(focusIndex);

      if (useRange) {
        cameraX = (this.focusSprite.screenX - this.cameraLeadX);
        cameraY = (this.focusSprite.screenY - bottomY);

        this.cameraSpeedX = 4;
        this.cameraSpeedY = 4;
        boolean gameOver3 = this.gameOver3;
        this.gameOver3 = false;
        this.isNetworkMode = true;
        updateCamera();
        this.gameOver3 = gameOver3;
      }

      cameraX = 80;
      if (cameraX < 0) cameraX = 0;
      if (cameraY < 0) cameraY = 0;
      break;

    case 38:
      setScriptState(4);
      String name_buildText = aVector.getString(1);String text = aVector.getString(2);
      buildText(name_buildText, text);
      break;

    case 39:
      setScriptState(4);
      int windX = aVector.getInt(1);
      setKnockback(windX);
      break;

    case 40:
      setScriptState(4);
      int rainIntensity = aVector.getInt(1);
      setKnockback(rainIntensity);
      break;

    case 12:
      skipToLabel(aVector.getString(1));
      break;

    case 43:
      aVector.getBoolean(1);
      break;

    case 44:
      preloadResourceByName(aVector.getString(1));
      break;

    case 46:
      unloadResource(aVector.getString(1));
      break;

    case 42:
      break;

    case 7:
      playSound(aVector.getString(1));
      break;

    case 18:
      break;

    case 48:
      int screenId = aVector.getInt(1);
      String screenArg = aVector.getString(2);
      // Screen 20 is switched to directly and holds the script until the wait is released.
      if (screenId == 20) {
        switchScreen(screenId);
        setScriptState(4);
        break;
      }
      if (screenArg != "") {
        pushScreen(screenId, aVector.getBoolean(2));
        break;
      }
      switchScreen(screenId);
      break;

    case 49:
      // kills up to killLimit fighters of the matching type, skipping slot 0
      int killed = 0;
      for (int slot = 1; slot < this.fighters.size(); slot++) {
        Actor victim = getFighter(slot);
        if (isEnemyType(victim.type) && killed < this.killLimit) {
          victim.hp = -1;
          onFighterDeath(victim, null);
          killed++;
        }
      }
      break;

    case 51:
      Actor healed = getFighter(findFighterIndex(aVector.getString(1)));
      healed.hp = healed.maxHp;
      break;

    case 56:
      setUnlockFlag(aVector.getInt(1));
      break;

    case 57:
      this.playerWins = ((byte)(this.playerWins + 1));

      // The seventh win ends the run. Until then the next opponent comes from
      // slotOrder[playerWins], so slotOrder needs indices 1 to 6.
      if (this.playerWins > 6)
      {
        byte level = mapStageToLevel();
        if (level == -1) {
          pushScreen(2, false);
        } else {
          // A stage is unlocked only when demoMode is nonzero and characterId maps to a level.
          if (this.demoMode != 0) setUnlockFlag(mapStageToLevel());
          pushScreen(2, false);
        }
      } else {
        selectEnemy(this.playerName, characterNames[slotOrder[this.playerWins]]);
        resetStage();
      }
      break;

    case 41:
    case 19:
    }
  }

  // runs the following commands until the condition's variable reaches its value
  private void skipToLabel(String condition)
  {
    if (!isConditionValid(condition)) return;
    String key = null; int val = 0;

    // Operators are tried in the order "=!<>[]", not by their position in the string. The value is
    // a trigger's current value when the right-hand side names an active trigger, and a literal
    // otherwise.
    for (int first = 0; first < 6; first++) {
      int index;
      if ((index = condition.indexOf("=!<>[]".charAt(first))) == -1)
        continue;
      key = condition.substring(0, index);
      String sub = condition.substring(index + 1, condition.length());
      if (findActiveTrigger(sub) != -1)
        val = evalExpression(sub);
      else
        val = parseValue(sub);
      break;
    }

    int i = lastFrameTime + 1;
    while (evalExpression(key) < val) {
      ObjectList command = (ObjectList)audio.get(i);
      int type = command.getInt(0);
      executeCommand(command);
      if (type == 13) i = lastFrameTime;
      else {
        i++;
      }
    }
    // stepScript adds one after this command returns, so storing i - 1 makes the script resume at
    // i, the first command the loop did not run.
    lastFrameTime = (i - 1);
  }

  private void updateWait()
  {
    // The post-decrement means a wait of n ticks is released on call n + 1. For example, scrollX =
    // 2 goes 2 to 1, then 1 to 0, and is released on the third call.
    if (isHit && this.scrollX-- <= 0) {
      processWaitQueue();
      isHit = false;
    }
  }

  /**
   * The range is 0 to maxValue inclusive, and any overshoot jumps to the opposite end. For
   * example, with maxValue 5, stepping -1 from 0 gives 5 and stepping +1 from 5 gives 0.
   */
  private static int wrapCoordinate(int value, int maxValue, int direction)
  {
    int newValue = value + direction;
    if (direction < 0) {
      if (newValue < 0) newValue = maxValue;
    } else if (newValue > maxValue) newValue = 0;
    return newValue;
  }
}
