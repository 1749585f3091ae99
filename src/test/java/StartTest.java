import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** The start: Fighter in the emulator reaches the main menu (2), whose seven items cycle. */
public class StartTest {
    @Test
    public void startsToMainMenuAndExits() throws Exception {
        Object canvas = Emu.start();
        Emu.waitFor("gameState", 2, 20000);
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
