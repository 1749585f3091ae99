import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The tutorial: main menu item 0 → 28 → left soft key → 27, a fixed key sequence, then 22. */
public class TutorialTest {
    @Test
    public void lessonTakesOnlyTheNextKeyAndEndsAtModeSelect() throws Exception {
        Emu.toMenu();
        Emu.key(-5);
        Emu.waitFor("gameState", 28, 5000);
        Emu.key(-6);
        Emu.waitFor("gameState", 27, 10000);
        Object player = Emu.get("player");
        Object kyo = Emu.get(player, "opponent");
        // The camera follows the player, so the fighters stand on screen.
        assertSame(player, Emu.get("focusSprite"));
        Emu.key(-7);
        assertEquals(27, Emu.get("gameState"));
        // UP or 2, 5, 0, 7, 8, 1, 9, 5; before each, the previous key of the sequence does nothing.
        int[] keys = {50, -5, 48, 55, 56, 49, 57, 53};
        for (int step = 0; step < keys.length; step++) {
            Emu.waitUntil(() -> (Integer) Emu.get(player, "action") == 0
                    && (Integer) Emu.get(kyo, "action") == 0, 10000);
            Emu.key(keys[(step + 7) % 8]);
            assertEquals(step, Emu.get("hudStep"));
            Emu.key(keys[step]);
            if (step < 7) {
                Emu.waitFor("hudStep", step + 1, 3000);
            }
        }
        Emu.waitFor("gameState", 22, 10000);
    }
}
