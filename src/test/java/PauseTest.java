/*
 * Pauses a running free fight three ways and checks that it stands still and comes back. fight()
 * uses ShopTest helpers to open a fight with no purchase prompt at the round start. held() reads
 * the frame counter, sleeps, and checks that both the screen and the counter are unchanged.
 * resumed() waits for state 3 and then for the counter to move.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Leaving a fight for a while: pause (9), the in-game menu (10), back to the main menu (58, 60). */
public class PauseTest {
    /** A free fight with its round running, after the trial and with activation marked paid. */
    private static void fight() throws Exception {
        // Deleting the record stores leaves no earlier save, which the last test's hasRecordStore
        // check relies on.
        ShopTest.menu(true);
        // Ending the trial and advancing the activation item keeps the round start from opening
        // the activation offer (35).
        Emu.call("setUnlockFlag", -1);
        Emu.call(Emu.get("attackSlot"), "advance");
        ShopTest.fight();
        // fight() returns at state 3 before the round runs; fightFrame is only meaningful once
        // fightStarted is true.
        Emu.waitFor("fightStarted", true, 20000);
    }

    /** Waits a while on screen and checks that the fight's frame counter stood still. */
    private static void held(int screen) throws Exception {
        Object frame = Emu.get("fightFrame");
        Thread.sleep(600);
        assertEquals(screen, Emu.get("gameState"));
        assertEquals(frame, Emu.get("fightFrame"));
    }

    private static void resumed() throws Exception {
        Emu.waitFor("gameState", 3, 3000);
        Object frame = Emu.get("fightFrame");
        // frame is captured before the wait, so any new value proves the fight advanced.
        Emu.waitUntil(() -> !frame.equals(Emu.get("fightFrame")), 3000);
    }

    @Test
    public void rightSoftKeyAndAnInterruptionPauseTheFight() throws Exception {
        fight();
        ShopTest.go(-7, 9);
        assertNull(Emu.get("musicPlayer"));
        held(9);
        Emu.key(-7);
        resumed();
        assertEquals(400, Emu.call(Emu.get("musicPlayer"), "getState")); // Player.STARTED
        Object canvas = Emu.canvas();
        Display display = MIDletBridge.getMIDletAccess().getDisplayAccess().getDisplay();
        // Making a Form current hides the canvas as an interruption would; the captured canvas is
        // read directly while it is not shown.
        display.setCurrent(new Form("call"));
        Emu.waitUntil(() -> Integer.valueOf(9).equals(Emu.get(canvas, "gameState")), 3000);
        assertTrue((Boolean) Emu.get(canvas, "suspended"));
        assertNull(Emu.get(canvas, "musicPlayer"));
        display.setCurrent((javax.microedition.lcdui.Displayable) canvas);
        // Showing the canvas again clears suspended but keeps state 9, so the player must still
        // resume by hand.
        Emu.waitUntil(() -> Emu.canvas() == canvas && !(Boolean) Emu.get("suspended"), 3000);
        held(9);
        Emu.key(-7);
        resumed();
        assertEquals(400, Emu.call(Emu.get("musicPlayer"), "getState"));
    }

    @Test
    public void leftSoftKeyMenuOffersSoundHelpAndResume() throws Exception {
        fight();
        ShopTest.go(-6, 10);
        held(10);
        Emu.key(-2);
        ShopTest.go(-5, 5);
        ShopTest.go(-7, 10);
        Emu.key(-2);
        Emu.key(-2);
        ShopTest.go(-5, 7);
        ShopTest.go(-7, 10);
        // Back from help on 10, FIRE resumes the fight; later, RIGHT soft on 10 resumes it too.
        Emu.key(-5);
        resumed();
        ShopTest.go(-6, 10);
        Emu.key(-7);
        resumed();
    }

    @Test
    public void backToMainMenuAsksToSaveOnlyInAStory() throws Exception {
        fight();
        ShopTest.go(-6, 10);
        Emu.key(-1);
        ShopTest.go(-5, 58);
        held(58);
        ShopTest.go(-7, 10);
        ShopTest.go(-5, 58);
        // In a free fight, LEFT soft on 58 goes straight to 2 with no save prompt and writes no
        // story store.
        ShopTest.go(-6, 2);
        assertFalse((Boolean) Emu.call(Emu.canvas(), "hasRecordStore", "savestory"));
        Emu.call(Emu.get("levelCharge"), "advance");
        ShopTest.modes();
        ShopTest.choose(0, 34);
        ShopTest.choose(1, 25);
        ShopTest.choose(0, 3);
        // The story opens with dialogue; the soft key opens the menu only after inputLocked
        // clears.
        Emu.waitFor("inputLocked", false, 20000);
        ShopTest.go(-6, 10);
        Emu.key(-1);
        ShopTest.go(-5, 58);
        // In a story, 58 leads to the save prompt (60), and confirming it creates the savestory
        // store.
        ShopTest.go(-6, 60);
        ShopTest.go(-6, 2);
        assertTrue((Boolean) Emu.call(Emu.canvas(), "hasRecordStore", "savestory"));
    }
}
