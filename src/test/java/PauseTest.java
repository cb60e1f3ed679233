/*
 * The pause menu of a match and the screens it opens: settings, help and the leave dialog. One
 * emulator for the class; each test starts from the player's turn of a casual match.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PauseTest {

    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
    }

    private static GameLogic game() {
        return LandlordCanvas.game;
    }

    private static byte seat() {
        // currentSeat is unboxed as a Byte, so this read fails if the field is not a byte.
        return (Byte) Phone.get(game(), "currentSeat");
    }

    private static byte pointer() {
        // This is the game's menuIndex, which pause() uses as the pause menu pointer, not the
        // canvas field of the same name set in playersTurn.
        return (Byte) Phone.get(game(), "menuIndex");
    }

    /** A casual match (no opponent skills) on the player's turn, started from the main menu if need be. */
    @Before
    public void playersTurn() {
        // Outside a match (gameStatus other than 16), main menu item 1 is confirmed to start one.
        if (LandlordCanvas.gameStatus != 16) {
            Phone.set(LandlordCanvas.class, "menuIndex", 1);
            Phone.press(Phone.FIRE);
        }
        // Runs up to 3000 iterations: every fifth one presses a key and the rest each step one
        // frame, until the player has the turn in state 4.
        for (int i = 0; i < 3000 && !(GameLogic.state == 4 && seat() == 0); i++) {
            if (i % 5 == 0) { // confirm the bids; back out of a menu a failed test left open
                Phone.press(GameLogic.state == 7 || GameLogic.state >= 12 ? Phone.SOFT_RIGHT : Phone.FIRE);
            } else {
                Phone.frames(1);
            }
        }
        assertEquals(4, GameLogic.state);
        assertEquals(0, seat());
    }

    /** Back opens the pause menu and waits out its 12 animation frames; then downs times DOWN. */
    private static void pause(int downs) {
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(7, GameLogic.state);
        Phone.frames(12);
        for (int i = 0; i < downs; i++) {
            Phone.press(Phone.DOWN);
        }
        // DOWN wraps from 3 to 0, so this assert holds only when downs is below 4.
        assertEquals(downs, pointer());
    }

    @Test
    public void backPausesWithMusicThePointerMovesAndBackOrTheFirstItemResumes() {
        int cards = game().handSizes[0];
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(7, GameLogic.state);
        // Pausing plays sound 10 with a loop count of -1, and resuming sets soundId back to -1.
        assertEquals(10, LandlordCanvas.soundId);
        assertEquals(-1, LandlordCanvas.soundLoops);
        Phone.frames(12);
        int[][] moves = { { Phone.DOWN, 1 }, { Phone.DOWN, 2 }, { Phone.DOWN, 3 }, { Phone.DOWN, 0 }, { Phone.UP, 3 }, { Phone.UP, 2 } };
        for (int i = 0; i < moves.length; i++) {
            Phone.press(moves[i][0]);
            assertEquals("move " + i, moves[i][1], pointer());
        }
        // Thirty idle frames do not leave the pause menu.
        Phone.frames(30);
        assertEquals(7, GameLogic.state);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(4, GameLogic.state);
        assertEquals(-1, LandlordCanvas.soundId);
        assertEquals(0, seat());
        assertEquals(cards, game().handSizes[0]);

        // FIRE on item 0 also resumes, and the hand is left as it was.
        pause(0);
        Phone.press(Phone.FIRE);
        assertEquals(4, GameLogic.state);
        assertEquals(0, seat());
        assertEquals(cards, game().handSizes[0]);
    }

    /** One frame of state 4 with a fresh speech bubble of seat 1: were its lines laid out to be drawn? */
    private static boolean bubbleDrawn() {
        // bubbleLines is cleared first so that only this frame's layout can set it again.
        LandlordCanvas.bubbleSide = 1;
        LandlordCanvas.bubbleText = "x";
        LandlordCanvas.bubbleTimer = 0;
        LandlordCanvas.bubbleLines = null;
        Phone.frames(1);
        return LandlordCanvas.bubbleLines != null;
    }

    @Test
    public void settingsSwitchTheSpeechBubblesAndGoBack() {
        assertTrue(LandlordCanvas.bubblesEnabled);
        // Round 0 presses RIGHT, which turns bubbles off, and round 1 presses FIRE, which turns
        // them back on, so later tests in the shared emulator find them enabled.
        int[] keys = { Phone.RIGHT, Phone.FIRE };
        for (int i = 0; i < keys.length; i++) {
            pause(2);
            Phone.press(Phone.FIRE);
            assertEquals(12, GameLogic.state);
            Phone.press(keys[i]);
            assertEquals(i == 1, LandlordCanvas.bubblesEnabled);
            // Back goes first to the pause menu, then to the turn.
            Phone.press(Phone.SOFT_RIGHT);
            assertEquals(7, GameLogic.state);
            Phone.press(Phone.SOFT_RIGHT);
            assertEquals(4, GameLogic.state);
            assertEquals(i == 1, bubbleDrawn());
        }
    }

    @Test
    public void helpScrollsAndGoesBack() {
        pause(3);
        Phone.press(Phone.FIRE);
        assertEquals(15, GameLogic.state);
        Phone.frames(1);
        String[] lines = LandlordCanvas.cachedLines;
        assertNotNull(lines);
        assertTrue(lines.length > 1 && lines[0].startsWith("斗地主"));
        // Lines that fit on screen: 240 divided by the line height, e.g. a lineHeight of 20 gives
        // 12.
        int visible = 240 / LandlordCanvas.lineHeight;
        // One DOWN per line is more than enough, since the scroll stops at lines.length - visible.
        for (int i = 0; i < lines.length; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(lines.length - visible, LandlordCanvas.textScroll);
        Phone.press(Phone.UP);
        assertEquals(lines.length - visible - 1, LandlordCanvas.textScroll);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(7, GameLogic.state);
        // Leaving help resets the scroll to 0.
        assertEquals(0, LandlordCanvas.textScroll);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(4, GameLogic.state);
    }

    @Test
    public void leaveAsksNoReturnsToThePauseMenuYesEndsTheMatch() {
        pause(1);
        Phone.press(Phone.FIRE);
        assertEquals(14, GameLogic.state);
        // SOFT_RIGHT answers no: the pause menu comes back and the match goes on.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(7, GameLogic.state);
        assertEquals(16, LandlordCanvas.gameStatus);
        Phone.press(Phone.FIRE);
        assertEquals(14, GameLogic.state);
        // SOFT_LEFT answers yes: the main menu returns with sound 9 looping and hands set to null,
        // so the next playersTurn starts a new match.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(4, LandlordCanvas.gameStatus);
        assertEquals(9, LandlordCanvas.soundId);
        assertEquals(-1, LandlordCanvas.soundLoops);
        assertNull(Phone.get(game(), "hands"));
        // Five more frames stay on the main menu.
        Phone.frames(5);
        assertEquals(4, LandlordCanvas.gameStatus);
    }
}
