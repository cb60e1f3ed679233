/*
 * Leaving the game from the main menu, and the player's total across a restart of the MIDlet. The
 * restart asks the same emulator (its Common, which keeps the in-memory record store) to start the
 * MIDlet again: a new LandlordMIDlet, startApp, a new LandlordCanvas and GameLogic, loadTotal.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

public class RecordsTest {

    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
    }

    /** The emulator starts the MIDlet again; its frame thread is stopped once the main menu shows. */
    private static void restart() throws InterruptedException {
        LandlordCanvas old = LandlordCanvas.instance;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        long end = System.currentTimeMillis() + 30000;
        while ((LandlordCanvas.instance == old || LandlordCanvas.gameStatus != 4) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertNotSame(old, LandlordCanvas.instance);
        LandlordCanvas.instance.running = false;
        Thread.sleep(3 * LandlordCanvas.FRAME_MS);
    }

    private static LandlordMIDlet midlet() {
        return (LandlordMIDlet) Phone.get(LandlordCanvas.instance, "midlet");
    }

    /** From the main menu: DOWN to the exit item (index 3) and FIRE. */
    private static void exitFromMainMenu() {
        assertEquals(4, LandlordCanvas.gameStatus);
        while ((Integer) Phone.get(LandlordCanvas.class, "menuIndex") != 3) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    @Test
    public void theExitItemEndsTheMidlet() throws Exception {
        restart(); // the main menu of a fresh start, with its music, whatever ran before
        LandlordMIDlet m = midlet();
        assertSame(m, MIDletBridge.getCurrentMIDlet());
        assertEquals(9, LandlordCanvas.soundId);
        exitFromMainMenu();
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof LandlordMIDlet);
        assertEquals(-1, LandlordCanvas.soundId);
        restart(); // for the other test
    }

    @Test
    public void theTotalAMatchLeavesIsShownAfterARestart() throws Exception {
        GameLogic game = LandlordCanvas.game;
        assertEquals(LandlordCanvas.STARTING_TOTAL, game.scores[0]);
        // A challenge match with 小翠 (60), up to the player's turn.
        Phone.set(LandlordCanvas.class, "menuIndex", 2);
        Phone.press(Phone.FIRE);
        Phone.frames(150);
        Phone.press(Phone.RIGHT);
        for (int i = 0; i < 3000 && !(GameLogic.state == 4 && (Byte) Phone.get(game, "currentSeat") == 0); i++) {
            if (i % 5 == 0) {
                Phone.press(Phone.FIRE);
            } else {
                Phone.frames(1);
            }
        }
        assertEquals(4, GameLogic.state);
        // Seat 2 has played its last card: the match ends, is scored and saved.
        game.handSizes[2] = 0;
        for (int i = 0; i < 500 && GameLogic.state != 11; i++) {
            Phone.frames(1);
        }
        assertEquals(11, GameLogic.state);
        int total = game.scores[0];
        assertNotEquals(LandlordCanvas.STARTING_TOTAL, total);
        // Any key: the next match's character select; back: the main menu; then the exit item.
        Phone.frames(30);
        Phone.press(Phone.FIRE);
        for (int i = 0; i < 500 && LandlordCanvas.gameStatus != 4; i++) {
            if (i % 5 == 0) {
                Phone.press(Phone.SOFT_RIGHT);
            } else {
                Phone.frames(1);
            }
        }
        exitFromMainMenu();
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof LandlordMIDlet);

        restart();
        assertNotSame(game, LandlordCanvas.game);
        assertEquals(total, LandlordCanvas.game.scores[0]);
        Phone.set(LandlordCanvas.class, "menuIndex", 2);
        Phone.press(Phone.FIRE);
        Phone.frames(150);
        assertEquals(0, GameLogic.state);
        assertEquals(total, LandlordCanvas.game.scores[0]);
    }
}
