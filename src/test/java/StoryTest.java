import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Story mode (22 story, 34, 25, the "story" script): behind the activation and story purchases,
 * dialogue pages from s_<fighter>.txt, the opponents in order, the unlock after the seventh win,
 * and the saved progress (60 save, 61 load / delete).
 */
public class StoryTest {
    @Test
    public void storyPlaysItsOpponentsAndUnlocksTheNextFighter() throws Exception {
        Emu.toMenu();
        toModeSelect();
        select(0);
        Emu.key(-5);
        Thread.sleep(1500);
        assertEquals("story refused until bought", 22, Emu.get("gameState"));
        pay("attackSlot");
        pay("levelCharge");
        Emu.key(-5);
        Emu.waitFor("gameState", 34, 5000);
        toFight(1, 0);
        assertEquals("kim", Emu.get("enemyName"));
        page("info", "第1战：kyo遇到了kim。");
        page("e", "kim：你就是kyo？让我看看你的实力！");
        page("p", "kyo：来吧，我不会手下留情。");
        knockOut(opponent(), Emu.get("player"));
        // the second round starts with the player's keys free
        Emu.waitFor("fightStarted", false, 20000);
        Emu.waitFor("fightStarted", true, 20000);
        Thread.sleep(500);
        assertFalse("input locked", (Boolean) Emu.get("inputLocked"));
        knockOut(opponent(), Emu.get("player"));
        page("e", "kim：……你很强，这次算你赢了。");
        page("p", null);
        page("info", "kyo击败了kim。");
        page("info", "第2战：kyo遇到了ryo。");
        assertEquals(6, Emu.get(opponent(), "kind"));
        page("e", "ryo：你就是kyo？让我看看你的实力！");
        page("p", null);

        // progress set to five wins: this win brings the seventh opponent, whose defeat ends the
        // story and unlocks athean (on normal)
        Emu.set("playerWins", (byte) 5);
        winMatch();
        for (int i = 0; i < 3; i++) {
            page(null, null);
        }
        page("info", "第7战：kyo遇到了gis。");
        assertEquals(8, Emu.get(opponent(), "kind"));
        page(null, null);
        page(null, null);
        Emu.set("clearedStage1", false);
        winMatch();
        page(null, null);
        page(null, null);
        page("info", "kyo击败了gis。角色“百芝”已开启。");
        Emu.waitFor("gameState", 2, 10000);
        assertTrue((Boolean) Emu.get("clearedStage1"));
        Emu.set("clearedStage1", false);
        Emu.call(Emu.canvas(), "loadData");
        assertTrue("saved", (Boolean) Emu.get("clearedStage1"));

        // on easy the story unlocks nothing
        Emu.set("clearedStage1", false);
        toStory(34);
        toFight(0, 0);
        Emu.set("playerWins", (byte) 6);
        page(null, null);
        page(null, null);
        page(null, null);
        winMatch();
        for (int i = 0; i < 3; i++) {
            page(null, null);
        }
        Emu.waitFor("gameState", 2, 10000);
        assertFalse((Boolean) Emu.get("clearedStage1"));
    }

    @Test
    public void savedStorySurvivesARestartLoadsAndDeletes() throws Exception {
        Emu.toMenu();
        pay("attackSlot");
        pay("levelCharge");
        toStory(34);
        toFight(2, 1);
        page("info", "第1战：terry遇到了athean。");
        Emu.set("playerWins", (byte) 2);
        Emu.key(-6);
        Emu.waitFor("gameState", 10, 3000);
        for (int i = 0; i < 3; i++) {
            Emu.key(-2);
        }
        Emu.key(-5);
        Emu.waitFor("gameState", 58, 3000);
        Emu.key(-6);
        Emu.waitFor("gameState", 60, 3000);
        Emu.key(-6);
        Emu.waitFor("gameState", 2, 10000);
        assertTrue(hasSave());

        Emu.restart();
        Emu.pastIntro();
        toStory(61);
        Emu.key(-5);
        Emu.waitFor("gameState", 3, 20000);
        assertEquals((byte) 4, Emu.get(Emu.cls("GameCanvas"), "gameMode"));
        assertEquals("terry", Emu.get("playerName"));
        assertEquals("kyo", Emu.get("enemyName"));
        assertEquals(1, Emu.get(opponent(), "kind"));
        assertEquals((byte) 2, Emu.get("aiLevel"));
        page("info", "第3战：terry遇到了kyo。");
        page(null, null);
        page(null, null);

        // a lost match goes where the script sends it: game over (18), then the menu
        Emu.waitFor("fightStarted", true, 20000);
        Emu.call(Emu.canvas(), "setVar", "i", "1");
        knockOut(Emu.get("player"), opponent());
        page("info", "你输了……");
        Emu.waitFor("gameState", 18, 10000);
        Emu.key(-5);
        Emu.waitFor("gameState", 2, 10000);

        toStory(61);
        Emu.key(-2);
        Emu.key(-5);
        assertFalse(hasSave());
        assertTrue((Boolean) Emu.get("storyDeleted"));
        Emu.key(-5);
        Emu.waitFor("gameState", 22, 5000);
        select(0);
        Emu.key(-5);
        Emu.waitFor("gameState", 34, 5000);
    }

    /** Marks the item paid by the test's own call, as a completed purchase would. */
    private static void pay(String item) throws Exception {
        Object menu = Emu.get(item);
        while (!(Boolean) Emu.call(menu, "isPurchased")) {
            Emu.call(menu, "advance");
        }
    }

    private static void toModeSelect() throws Exception {
        Emu.key(-5);
        Emu.waitFor("gameState", 28, 5000);
        Emu.key(-7);
        Emu.waitFor("gameState", 22, 5000);
    }

    /** Main menu to story on mode select, which leads to screen (34 AI level, or 61 with a save). */
    private static void toStory(int screen) throws Exception {
        toModeSelect();
        select(0);
        Emu.key(-5);
        Emu.waitFor("gameState", screen, 5000);
    }

    /** From the AI level screen (34): picks the level, then the fighter on 25, into the fight. */
    private static void toFight(int level, int fighter) throws Exception {
        select(level == 1 ? 2 : level);
        select(level);
        Emu.key(-5);
        Emu.waitFor("gameState", 25, 5000);
        select(fighter == 0 ? 1 : fighter);
        select(fighter);
        Emu.key(-5);
        Emu.waitFor("gameState", 3, 20000);
    }

    /** Moves the menu cursor (up or down) until it is on index; a menu takes keys once shown. */
    private static void select(int index) throws Exception {
        Emu.waitUntil(() -> {
            int at = (Integer) Emu.get("selectedIndex");
            if (at != index) {
                Emu.key(at > index ? -1 : -2);
            }
            return Integer.valueOf(index).equals(Emu.get("selectedIndex"));
        }, 5000);
    }

    /** Waits for a dialogue page (speaker and first line, null for any) and turns it with FIRE. */
    private static void page(String speaker, String line) throws Exception {
        Emu.waitUntil(() -> (Boolean) Emu.get("hasText") && Emu.get("dialogLines") != null, 20000);
        Object text = Emu.get("dialogLines");
        if (speaker != null) {
            assertEquals(speaker, Emu.get("enemyTitle"));
        }
        if (line != null) {
            assertEquals(line, Emu.call(text, "get", 0));
        }
        Emu.key(-5);
        Emu.waitUntil(() -> Emu.get("dialogLines") != text, 5000);
    }

    private static Object opponent() throws Exception {
        return Emu.get(Emu.get("player"), "opponent");
    }

    /** With the first round mark already won, one knock-out wins the match. */
    private static void winMatch() throws Exception {
        Emu.waitFor("fightStarted", true, 20000);
        Emu.call(Emu.canvas(), "setVar", "k", "1");
        knockOut(opponent(), Emu.get("player"));
    }

    /** Once the round runs, knocks the fighter out: its HP set low, then one hit. */
    private static void knockOut(Object fighter, Object hitter) throws Exception {
        Emu.waitFor("fightStarted", true, 20000);
        Emu.set(fighter, "hp", 1);
        Emu.call(Emu.canvas(), "applyDamage", fighter, hitter);
    }

    private static boolean hasSave() throws Exception {
        return (Boolean) Emu.call(Emu.cls("GameCanvas"), "hasRecordStore", "savestory");
    }
}
