import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/**
 * The start: Fighter in the emulator goes from the splash to the volume prompt (1), whose volume
 * the menu music then plays at, through the CG intro (26) to the main menu (2), whose seven items
 * cycle.
 */
public class StartTest {
    @Test
    public void startsThroughVolumePromptAndIntroToMainMenuAndExits() throws Exception {
        Object canvas = Emu.start();
        Emu.waitFor("gameState", 1, 20000);
        Emu.key(-4);
        assertEquals(10, Emu.get("sound_Vol"));
        Emu.key(-5);
        Emu.waitFor("gameState", 26, 5000);
        Emu.waitUntil(() -> Integer.valueOf(3).equals(Emu.get(Emu.get("activeNpc"), "lifeTicks")), 15000);
        Emu.waitFor("gameState", 2, 15000);
        assertEquals(10, Emu.get("sound_Vol"));
        assertEquals(1, Emu.get("currentMusic"));
        assertEquals(400, Emu.call(Emu.get("musicPlayer"), "getState")); // Player.STARTED
        assertEquals(0, Emu.get("selectedIndex"));
        Emu.key(-3);
        assertEquals(6, Emu.get("selectedIndex"));
        for (int i = 0; i < 7; i++) {
            Emu.key(-4);
        }
        assertEquals(6, Emu.get("selectedIndex"));
        Emu.key(-5);
        Emu.waitFor("gameState", 55, 3000);
        Emu.key(-7);
        Emu.waitUntil(() -> Emu.canvas() != canvas, 5000);
        assertNotEquals("GameCanvas", Emu.canvas().getClass().getName());
    }
}
