import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

/**
 * Free fight: the route from the main menu into a fight and out of it, and the rules the fight
 * rests on (damage and rage, stocks, the time-over winner, the AI level).
 */
public class FreeFightTest {
    private static Object player() throws Exception {
        return Emu.get("player");
    }

    private static Object enemy() throws Exception {
        return Emu.get(player(), "opponent");
    }

    private static int get(Object actor, String field) throws Exception {
        return (Integer) Emu.get(actor, field);
    }

    /** Waits until the select widget (actor 0) of screens 22 and 34 has played its intro. */
    private static void widgetReady() throws Exception {
        Emu.waitUntil(() -> ((int[]) Emu.get(Emu.call("getFighter", 0), "state"))[1] != 0, 5000);
    }

    /** Waits until screens 23 and 24 take a pick (their top actor is hidden again). */
    private static void facesReady() throws Exception {
        Emu.waitUntil(() -> (Boolean) Emu.get(Emu.call("getFighter", 0), "hidden"), 5000);
    }

    /** A new player's fight kyo against terry at an AI level, entered as screen 24 enters it. */
    private static void fight(int level) throws Exception {
        Emu.toMenu();
        Emu.set("aiLevel", (byte) level);
        Emu.call(Emu.canvas(), "selectEnemy", "kyo", "terry");
        Emu.set(Emu.cls("GameCanvas"), "gameMode", (byte) 3);
        Emu.call("pushScreen", 3, false);
        Emu.waitFor("fightStarted", true, 30000);
    }

    /** Stops the enemy's AI and update (the script's own L command does the same) while idle. */
    private static Object freezeEnemy() throws Exception {
        Object enemy = enemy();
        Emu.set(enemy, "aiDisabled", true);
        Emu.call("changeAction", enemy, null, (short) 0);
        return enemy;
    }

    /** Runs one script command, split as the script loader splits it. */
    private static void command(String line) throws Exception {
        Object canvas = Emu.canvas();
        Emu.call(canvas, "executeCommand", Emu.call(canvas, "splitList", line, ","));
    }

    @Test
    public void newPlayerFightsTheTrialToItsEndAndBackToTheMenu() throws Exception {
        Emu.toMenu();
        Emu.key(-5);
        Emu.waitFor("gameState", 28, 5000);
        Emu.key(-7);
        Emu.waitFor("gameState", 22, 5000);
        widgetReady();
        Emu.key(-5);
        Emu.waitFor("gameState", 34, 5000);
        widgetReady();
        Emu.key(-1);
        Emu.key(-5);
        Emu.waitFor("gameState", 23, 5000);
        facesReady();
        Emu.key(-5);
        Emu.waitFor("gameState", 24, 5000);
        facesReady();
        Emu.key(-4);
        Emu.key(-5);
        Emu.waitFor("fightStarted", true, 30000);
        assertEquals(3, Emu.get("gameState"));
        assertEquals((byte) 3, Emu.get(Emu.cls("GameCanvas"), "gameMode"));
        assertEquals((byte) 0, Emu.get("aiLevel"));
        assertEquals(2, get(enemy(), "kind"));
        assertEquals(3, get(player(), "superStocks"));
        // Match point: the player has won a round; the punch lands on a weak, frozen enemy.
        Emu.call(Emu.canvas(), "setVar", "k", "1");
        Object enemy = freezeEnemy();
        Emu.set(enemy, "posX", get(player(), "posX") + 40);
        Emu.set(enemy, "hp", 10);
        Emu.key(-5);
        Emu.waitUntil(() -> get(enemy, "hp") <= 0, 5000);
        Emu.set(enemy, "aiDisabled", false);
        Emu.waitFor("hasText", true, 30000);
        assertEquals(2, Emu.get("leftCharges"));
        Emu.key(-5);
        Emu.waitFor("gameState", 2, 10000);
        assertEquals((byte) 1, Emu.get("phase2"));
    }

    @Test
    public void aLandedPunchTakesHpAndGivesRage() throws Exception {
        fight(1);
        Object enemy = freezeEnemy();
        Emu.set(enemy, "posX", get(player(), "posX") + 40);
        Emu.set(player(), "energy", 120);
        Emu.key(-5);
        Emu.waitUntil(() -> get(enemy, "hp") < 2048, 5000);
        assertEquals(2048 - 60, get(enemy, "hp"));
        assertEquals(60 / 8, get(enemy, "energy"));
        // 120 + 60 / 4 passes 128: one stock, and the rest stays.
        assertEquals(1, get(player(), "superStocks"));
        assertEquals(120 + 60 / 4 - 128, get(player(), "energy"));
    }

    @Test
    public void aSkillSpendsAStockExceptOnEasy() throws Exception {
        fight(1);
        freezeEnemy();
        Object player = player();
        Emu.set(player, "superStocks", 1);
        Emu.key(55);
        Emu.waitUntil(() -> get(player, "action") == 513, 3000);
        assertEquals(0, get(player, "superStocks"));
        Emu.waitUntil(() -> get(player, "action") == 0, 5000);
        Emu.key(55);
        Thread.sleep(300);
        assertEquals(0, get(player, "action"));
        Emu.set("aiLevel", (byte) 0);
        Emu.set(player, "superStocks", 1);
        Emu.key(55);
        Emu.waitUntil(() -> get(player, "action") == 513, 3000);
        assertEquals(1, get(player, "superStocks"));
    }

    @Test
    public void timeOverGoesToTheHigherHpAndATieToTheEnemy() throws Exception {
        fight(1);
        Object enemy = freezeEnemy();
        Emu.set(player(), "hp", 1000);
        Emu.set(enemy, "hp", 999);
        Emu.set("roundTime", 1);
        Emu.waitUntil(() -> get(enemy, "action") == 3840, 10000);
        Emu.waitFor("leftCharges", 1, 10000);
        Emu.waitFor("fightStarted", false, 10000);
        Emu.waitFor("fightStarted", true, 30000);
        Thread.sleep(200);
        assertEquals("round 2 takes keys", false, Emu.get("inputLocked"));
        freezeEnemy();
        Emu.set(player(), "hp", 1000);
        Emu.set(enemy, "hp", 1000);
        Emu.set("roundTime", 1);
        Emu.waitUntil(() -> get(player(), "action") == 3840, 10000);
        Emu.waitFor("bonus", 1, 10000);
        assertEquals(1, Emu.get("leftCharges"));
    }

    @Test
    public void aLaunchEndsInAFallNotAFinishedHit() throws Exception {
        fight(1);
        freezeEnemy();
        Object player = player();
        // The script's P command: action 0x211 (a launch) with sequence 1, which ends as it falls.
        command("32,玩家,529,1");
        int[] next = {0x211};
        Emu.waitUntil(() -> (next[0] = get(player, "action")) != 0x211, 5000);
        assertEquals(0x102, next[0]);
        assertEquals(0, get(player, "combo"));
    }

    @Test
    public void aHigherTileAheadStopsAMoveThatAlsoRises() throws Exception {
        fight(1);
        Object walker = Emu.cls("Actor").newInstance();
        Emu.set(walker, "posX", 110);
        Emu.set(walker, "posY", 100);
        Emu.set(walker, "velocityX", 4);
        Emu.set(walker, "speedY", -2);
        // The walker stands in column 6 of row 6; the step is the next column.
        ((short[][]) Emu.get("tileMap"))[6][7] = 1;
        assertEquals(0x20, (Integer) Emu.call("wallCollisionFlags", walker) >> 16);
    }

    @Test
    public void theScriptFocusesTheCameraOnAFighter() throws Exception {
        fight(1);
        freezeEnemy();
        Emu.set(player(), "posX", 200);
        command("36,玩家,true");
        assertEquals(200 - (Integer) Emu.get("cameraLeadX"), Emu.get("cameraX"));
    }

    @Test
    public void theAiLevelSetsHowOftenTheAiActs() throws Exception {
        Emu.toMenu();
        int[] passUpTo = {2, 4, 8};
        for (int roll = 1; roll <= 10; roll++) {
            final int next = 2 * (roll - 1);
            // randomInRange(0, 1, 11) rolls 1 to 10 from nextInt; this Random makes it roll this value.
            Emu.set(Emu.cls("GameCanvas"), "random", new Random() {
                @Override
                public int nextInt() {
                    return next;
                }
            });
            for (int level = 0; level < 3; level++) {
                assertEquals("level " + level + " roll " + roll, roll <= passUpTo[level],
                        Emu.call("canAct", (byte) level));
            }
        }
    }
}
