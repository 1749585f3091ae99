import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Challenge mode, behind the activation purchase: 22 (index 2) → 34 → 30 briefing → fight →
 * 32 failed or 33 succeeded → the next briefing, and after the fifth the main menu.
 */
public class ChallengeTest {
    private static void to(int screen) throws Exception {
        Emu.waitFor("gameState", screen, 10000);
        Thread.sleep(300);
    }

    /** From the main menu (item 0) to the AI level screen 34 in challenge mode. */
    private static void toLevelScreen() throws Exception {
        Emu.key(-5);
        to(28);
        Emu.key(-7);
        to(22);
        Emu.key(-4);
        Emu.key(-5);
        to(34);
    }

    /** Once the round runs, the victim takes a finishing hit (the KO of the game's own damage). */
    private static void knockOut(boolean enemy) throws Exception {
        Emu.waitFor("fightStarted", true, 30000);
        Object player = Emu.get("player");
        Object opponent = Emu.get(player, "opponent");
        Emu.set(enemy ? opponent : player, "hp", 0);
        Emu.call("applyDamage", enemy ? opponent : player, enemy ? player : opponent);
    }

    @Test
    public void winsLeadToTheNextBriefingAndAfterTheFifthToTheMenu() throws Exception {
        Emu.toMenu();
        Emu.key(-5);
        to(28);
        Emu.key(-7);
        to(22);
        Emu.key(-4);
        Emu.key(-5);
        assertEquals("模式未开启", Emu.get("lastError"));
        Emu.call(Emu.get("attackSlot"), "advance");
        Emu.key(-5);
        to(34);
        Emu.key(-5);
        to(30);
        assertEquals(0, Emu.get("challengeIndex"));
        Emu.key(-7);
        to(22);
        Emu.key(-4);
        Emu.key(-5);
        to(34);
        Emu.key(-5);
        to(30);
        Emu.key(-6);
        to(3);
        assertEquals((byte) 2, Emu.get("gameMode"));
        knockOut(true);
        Emu.waitFor("fightStarted", false, 30000);
        // The second round starts with the player's keys free (inputLocked is the input lock).
        Emu.waitFor("fightStarted", true, 30000);
        Thread.sleep(300);
        assertEquals(false, Emu.get("inputLocked"));
        knockOut(true);
        to(33);
        assertEquals(1, Emu.get("challengeIndex"));
        Emu.key(-5);
        to(30);
        assertTrue(((String[]) Emu.get("commandNames"))[0].contains("20"));
        // On to the fifth: its goal, no HP lost, holds while the player is untouched.
        Emu.key(-7);
        to(22);
        Emu.key(-4);
        Emu.key(-5);
        to(34);
        Emu.set("challengeIndex", 4);
        Emu.key(-5);
        to(30);
        Emu.key(-5);
        to(3);
        knockOut(true);
        to(33);
        assertEquals(5, Emu.get("challengeIndex"));
        Emu.key(-6);
        to(2);
    }

    @Test
    public void eachGoalFailsItsChallenge() throws Exception {
        Emu.toMenu();
        Emu.call(Emu.get("attackSlot"), "advance");
        for (int challenge = 0; challenge < 5; challenge++) {
            toLevelScreen();
            Emu.set("challengeIndex", challenge);
            Emu.key(-5);
            to(30);
            Emu.key(-6);
            to(3);
            Object player = Emu.get("player");
            int maxHp = (Integer) Emu.get(player, "maxHp");
            switch (challenge) {
                case 0: knockOut(false); break;                // a lost round
                case 1: Emu.set("roundTime", 19); break;       // less than 20 s left
                case 2: Emu.set(player, "hp", maxHp / 2 - 1); break;
                case 3: Emu.set("roundTime", 39); break;
                default: Emu.set(player, "hp", maxHp - 1); break;
            }
            to(32);
            assertEquals(challenge, Emu.get("challengeIndex"));
            Emu.key(-5);
            to(2);
        }
    }
}
