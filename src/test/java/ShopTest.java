import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The SMS items (35 to 39) and their checks. The emulator sends no SMS, so every purchase fails
 * (41); a test marks an item paid itself, as the send loop does on success: the item's advance(),
 * then lastPhase and screen 42.
 */
public class ShopTest {
    private static boolean started;

    /**
     * Brings Fighter to the main menu: started (once in a JVM, then again after its record stores
     * are deleted) when fresh, else started again on the same store.
     */
    static void menu(boolean fresh) throws Exception {
        Class<?> rms = javax.microedition.rms.RecordStore.class;
        if (!started) {
            Emu.start();
            started = true;
        } else {
            String[] stores = (String[]) Emu.call(rms, "listRecordStores");
            for (int i = 0; fresh && stores != null && i < stores.length; i++) {
                Emu.call(rms, "deleteRecordStore", stores[i]);
            }
            Emu.restart();
        }
        Emu.pastIntro();
    }

    /** Presses key and waits for screen. */
    static void go(int key, int screen) throws Exception {
        Emu.key(key);
        Emu.waitFor("gameState", screen, 10000);
    }

    /** From the main menu past the tutorial prompt to mode select (22). */
    static void modes() throws Exception {
        go(-5, 28);
        go(-7, 22);
    }

    /** After the screen's opening animation, moves right to index, confirms, waits for screen. */
    static void choose(int index, int screen) throws Exception {
        Thread.sleep(1500);
        for (int i = 0; i < 8 && !Integer.valueOf(index).equals(Emu.get("selectedIndex")); i++) {
            Emu.key(-4);
        }
        Emu.key(-5);
        Emu.waitFor("gameState", screen, 20000);
    }

    /** Free fight from the main menu, kyo against kyo: waits for the fight screen (3). */
    static void fight() throws Exception {
        modes();
        choose(1, 34);
        choose(1, 23);
        choose(0, 24);
        choose(0, 3);
    }

    /** First line of the item's dialog text. */
    static String tip(String item) throws Exception {
        return ((String[]) Emu.get(Emu.get(item), "lines"))[0];
    }

    /** Marks item paid as a successful send does and confirms screen 42. */
    static void paid(String item) throws Exception {
        Object menu = Emu.get(item);
        Emu.call(menu, "advance");
        Emu.set("lastPhase", Emu.get(menu, "screenId"));
        Emu.set("gameState", 42);
        Emu.key(-6);
    }

    @Test
    public void activationIsOfferedAtRoundStartOnceTheTrialIsUsed() throws Exception {
        menu(true);
        fight();
        assertEquals((byte) 3, Emu.get(Emu.cls("GameCanvas"), "gameMode"));
        Emu.waitFor("fightStarted", true, 20000);
        Emu.key(-7);
        assertEquals(3, Emu.get("gameState"));
        Emu.call("setUnlockFlag", -1); // as "tryws" ends
        menu(false);
        fight();
        assertEquals((byte) 1, Emu.get(Emu.cls("GameCanvas"), "gameMode"));
        Emu.waitFor("gameState", 35, 20000);
        Object item = Emu.get("attackSlot");
        assertTrue(tip("attackSlot").startsWith("开启完整版游"));
        assertEquals(1, Emu.get(item, "last"));
        Emu.key(-6);
        Emu.waitUntil(() -> ((Number) Emu.get("gamePhase2")).intValue() > 0 || Emu.get("gameState").equals(41), 3000);
        Emu.waitFor("gameState", 41, 5000);
        go(-6, 2);
        assertEquals(0, Emu.get(item, "first"));
        menu(false);
        assertEquals((byte) 2, Emu.get("phase2"));
        fight();
        Emu.waitFor("gameState", 35, 20000);
        go(-7, 2);
        fight();
        Emu.waitFor("gameState", 35, 20000);
        paid("attackSlot");
        Emu.waitFor("gameState", 3, 5000);
        assertTrue((Boolean) Emu.get("fightStarted"));
    }

    @Test
    public void storyAndChallengeNeedActivationAndStoryItsOwnItem() throws Exception {
        menu(true);
        modes();
        for (int index = 0; index <= 2; index += 2) {
            Emu.set("lastError", "null");
            choose(index, 22);
            assertEquals("模式未开启", Emu.get("lastError"));
        }
        Emu.call(Emu.get("attackSlot"), "advance");
        choose(0, 36);
        assertTrue(tip("levelCharge").startsWith("开启剧情模式"));
        go(-6, 41);
        go(-6, 22);
        choose(0, 36);
        go(-7, 22);
        choose(0, 36);
        paid("levelCharge");
        Emu.waitFor("gameState", 25, 10000);
        menu(false);
        modes();
        choose(0, 34);
    }

    @Test
    public void lockedFighterOffersCharactersAndBuyingThemOpensAllSix() throws Exception {
        menu(true);
        Emu.set("clearedStage1", false); // athean locked, as before a story unlocks her
        modes();
        choose(1, 34);
        choose(1, 23);
        choose(2, 37);
        assertTrue(tip("purchase").startsWith("解锁全部隐藏"));
        go(-6, 41);
        go(-6, 23);
        choose(2, 37);
        go(-7, 23);
        choose(2, 37);
        paid("purchase");
        Emu.waitFor("gameState", 23, 5000);
        Emu.set("clearedStage1", false);
        Emu.set("athenaUnlocked", false);
        Emu.call("loadData");
        assertTrue((Boolean) Emu.get("clearedStage1"));
        assertTrue((Boolean) Emu.get("athenaUnlocked"));
        Emu.set("clearedStage1", false); // bought: a locked face shows its tip instead
        choose(2, 23);
        Thread.sleep(500);
        assertTrue((Boolean) Emu.get("lockTipShown"));
        assertEquals(23, Emu.get("gameState"));
    }

    @Test
    public void pauseShopOffersInvincibilityAndUnlimitedRage() throws Exception {
        menu(true);
        Emu.call("setUnlockFlag", -1);
        Emu.call(Emu.get("attackSlot"), "advance");
        fight();
        Emu.waitFor("fightStarted", true, 20000);
        go(-7, 9);
        Emu.key(-2);
        go(-5, 39);
        assertTrue(tip("score").startsWith("获得无限怒气"));
        go(-6, 41);
        go(-6, 3);
        Object player = Emu.get("player");
        Emu.set(player, "superStocks", 1);
        burst(player);
        assertEquals(0, Emu.get(player, "superStocks"));
        Emu.key(-7); // the send left suspended set: the pause shows no shop until resumed once
        Emu.waitFor("gameState", 9, 3000);
        Emu.key(-5);
        assertEquals(9, Emu.get("gameState"));
        go(-7, 3);
        go(-7, 9);
        go(-5, 38);
        go(-7, 9);
        go(-5, 38);
        paid("singlInstance");
        Emu.waitFor("gameState", 3, 5000);
        assertEquals((byte) 1, Emu.get(Emu.cls("GameCanvas"), "roundCounter"));
        assertEquals(50, Emu.get("bonusTimer"));
        assertEquals(0, Emu.get(Emu.get("singlInstance"), "first"));
        go(-7, 9);
        Emu.key(-5);
        assertEquals(9, Emu.get("gameState"));
        Emu.key(-2);
        go(-5, 39);
        paid("score");
        Emu.waitFor("gameState", 3, 5000);
        assertTrue((Boolean) Emu.get("paused"));
        assertEquals(3, Emu.get(player, "superStocks"));
        Emu.set(player, "superTimer", 0);
        burst(player);
        assertEquals(3, Emu.get(player, "superStocks"));
        go(-7, 9);
        Emu.key(-2);
        assertEquals(0, Emu.get("selectedIndex"));
    }

    /** Presses 0 (burst) until the fighter is idle enough to start it. */
    private static void burst(Object player) throws Exception {
        Emu.waitUntil(() -> {
            Emu.key(48);
            return (Integer) Emu.get(player, "superTimer") > 0;
        }, 10000);
    }

    @Test
    public void purchasesAndFighter98SurviveARestart() throws Exception {
        menu(true);
        String[] items = {"attackSlot", "levelCharge", "purchase", "score"};
        for (String item : items) {
            Emu.call(Emu.get(item), "advance");
        }
        Emu.set("paused", true);
        Emu.set("clearedStage2", false);
        Emu.set("clearedStage6", false);
        Emu.call("setUnlockFlag", -1);
        menu(false);
        for (String item : items) {
            assertTrue(item, (Boolean) Emu.call(Emu.get(item), "isPurchased"));
        }
        assertFalse((Boolean) Emu.call(Emu.get("singlInstance"), "isPurchased"));
        assertTrue((Boolean) Emu.get("paused"));
        assertEquals((byte) 1, Emu.get("phase2"));
        assertTrue((Boolean) Emu.get("clearedStage2")); // the constructor opens all six
        Emu.call("loadData");
        assertFalse((Boolean) Emu.get("clearedStage2"));
        assertTrue((Boolean) Emu.get("athenaUnlocked"));
        assertFalse((Boolean) Emu.get("clearedStage6"));
    }
}
