/*
 * Walks each main-menu item in the emulated game and asserts the state it reaches, reading and
 * setting game fields through Emu. Every test starts with open, which calls menu(): the first call
 * in a JVM starts the emulator, later calls restart it when the previous test left another canvas
 * or an unlisted state, and the intro is skipped unless the menu is already showing. open then
 * presses RIGHT until the item is selected and confirms it. Because menu() recovers from where any
 * test ended, the tests do not depend on their order.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** The items of the main menu (2), each chosen with RIGHT from item 0 and confirmed with FIRE. */
public class MenuTest {
    /**
     * Static so it survives JUnit's new instance per test: once set, later menu() calls restart
     * instead of starting a second emulator.
     */
    private static boolean started;

    /**
     * Brings Fighter to the main menu as a player would (starting it again after an exit or a
     * test left elsewhere): volume 10 at the start-up prompt, then the intro left to end.
     */
    private static void menu() throws Exception {
        if (!started) {
            Emu.start();
            started = true;
        } else if (!"GameCanvas".equals(Emu.canvas().getClass().getName())
                || !Arrays.asList(0, 1, 2, 21, 26).contains(Emu.get("gameState"))) {
            // Covers what the tests here leave behind: the exit and more-games tests end off
            // GameCanvas, and the exit test can end in state 57.
            Emu.restart();
        }
        // A test that ended back on the main menu (2) hands it over as it is, without replaying
        // the intro.
        if (!Integer.valueOf(2).equals(Emu.get("gameState"))) {
            Emu.pastIntro();
        }
    }

    /** Confirms menu item on the main menu; screen is the one it opens, or -1 for none. */
    private static void open(int item, int screen) throws Exception {
        menu();
        // Integer.valueOf(...).equals compares against the boxed field value and stays false
        // rather than throwing while the field is null.
        while (!Integer.valueOf(item).equals(Emu.get("selectedIndex"))) {
            Emu.key(-4);
        }
        Emu.key(-5);
        // -1 marks an item that opens no game screen to wait for, as with more games, which leaves
        // the canvas.
        if (screen >= 0) {
            Emu.waitFor("gameState", screen, 5000);
        }
    }

    @Test
    public void skillKeysSwapAndAreWhatFightsUseAndSave() throws Exception {
        open(2, 31);
        Object player = Emu.get("player");
        assertEquals(9, Emu.get(player, "action"));
        Emu.key(-4);
        assertEquals(513, Emu.get(player, "action"));
        Emu.key(-5);
        assertEquals((byte) 1, Emu.get("keyPos"));
        Emu.key(49);
        assertEquals((byte) 1, Emu.get("keyPos"));
        Emu.key(57);
        assertEquals((byte) 2, Emu.get("keyPos"));
        Emu.key(-5);
        assertEquals("设置成功！按确定键返回。", ((String[]) Emu.get("commandNames"))[0]);
        assertArrayEquals(new byte[] {0, 9, 8, 7}, (byte[]) Emu.get("animFrames"));
        // 9 sits at index 1 of {0, 9, 8, 7}, so the lookup returns 1.
        assertEquals((byte) 1, Emu.call("findEnemyTypeIndex", (byte) 9));
        Emu.key(-5);
        Emu.key(-7);
        Emu.waitFor("gameState", 2, 5000);
        // Saving and restarting proves the swapped keys are persisted: the array read after the
        // restart comes from the saved data.
        Emu.call("saveData");
        Emu.restart();
        assertArrayEquals(new byte[] {0, 9, 8, 7}, (byte[]) Emu.get("animFrames"));
    }

    @Test
    public void soundStepsByTenPlaysMenuMusicAndStopsAtZero() throws Exception {
        open(3, 5);
        // menu() leaves the volume at 10, so eleven steps of 10 would give 120; the assertion
        // shows it is capped at 100.
        for (int i = 0; i < 11; i++) {
            Emu.key(-4);
        }
        assertEquals(100, Emu.get("sound_Vol"));
        for (int i = 0; i < 10; i++) {
            Emu.key(-3);
        }
        assertEquals(0, Emu.get("sound_Vol"));
        // One LEFT at 0 is an extra press below the range; the player must be gone after it.
        Emu.key(-3);
        assertNull(Emu.get("musicPlayer"));
        Emu.key(-4);
        assertEquals(10, Emu.get("sound_Vol"));
        // Raising the volume from 0 to 10 restarts the music; the test polls for the player for up
        // to 3 s before checking it.
        Emu.waitUntil(() -> Emu.get("musicPlayer") != null, 3000);
        assertEquals(400, Emu.call(Emu.get("musicPlayer"), "getState")); // Player.STARTED
        String[] files = (String[]) Emu.get("musicFiles");
        assertEquals("m_title.mid", files[(Integer) Emu.get("currentMusic")]);
        // A missing tune leaves the menu silent, not broken.
        files[1] = "none.mid";
        Emu.call("playMusic", 1);
        assertNull(Emu.get("musicPlayer"));
        // The name is put back so the title tune is found again by the steps that follow.
        files[1] = "m_title.mid";
        Emu.key(-5);
        Emu.waitFor("gameState", 2, 3000);
    }

    @Test
    public void helpShowsLangTextAndScrolls() throws Exception {
        open(4, 7);
        assertEquals("【按键说明】", ((String[]) Emu.get("commandNames"))[0]);
        int line = (Integer) Emu.get("lineHeight");
        // UP at the top leaves the offset at 0; one DOWN moves it by exactly one line, e.g.
        // lineHeight 16 gives -16.
        Emu.key(-1);
        assertEquals(0, Emu.get("scrollOffset"));
        Emu.key(-2);
        assertEquals(-line, Emu.get("scrollOffset"));
        Emu.key(-1);
        assertEquals(0, Emu.get("scrollOffset"));
        Emu.key(-7);
        Emu.waitFor("gameState", 2, 3000);
    }

    @Test
    public void aboutShowsTheNoticeFromTheSettings() throws Exception {
        open(5, 8);
        assertTrue(((String[]) Emu.get("helpLines"))[0].startsWith("本游戏为单机格斗游戏"));
        Emu.key(-7);
        Emu.waitFor("gameState", 2, 3000);
    }

    @Test
    public void moreGamesOpensTheConfiguredAddressAndEnds() throws Exception {
        // Vector's synchronized methods let the listener add messages while the test polls size.
        final List<String> messages = new Vector<String>();
        Message.addListener((level, title, text, t) -> messages.add(text));
        open(1, -1);
        Emu.waitUntil(() -> !"GameCanvas".equals(Emu.canvas().getClass().getName()), 5000);
        Emu.waitUntil(() -> messages.size() > 0, 5000);
        assertTrue(messages.get(0).endsWith(": http://localhost/channel"));
    }

    @Test
    public void exitPromptGoesBackOrToTheExitAdWhenSet() throws Exception {
        // LEFT soft on 55 cancels back to 2; FIRE reopens 55 because the selection is still on
        // item 6.
        open(6, 55);
        Emu.key(-6);
        assertEquals(2, Emu.get("gameState"));
        Emu.key(-5);
        assertEquals(55, Emu.get("gameState"));
        // With canExitGame set, RIGHT soft goes to 57 first and only a second press leaves the
        // canvas.
        Emu.set("canExitGame", true);
        Emu.key(-7);
        assertEquals(57, Emu.get("gameState"));
        Object canvas = Emu.canvas();
        Emu.key(-7);
        Emu.waitUntil(() -> Emu.canvas() != canvas, 5000);
        assertNotEquals("GameCanvas", Emu.canvas().getClass().getName());
    }
}
