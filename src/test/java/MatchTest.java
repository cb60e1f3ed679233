/*
 * Plays a three-seat match through the live canvas. Each test presses keys and steps frames
 * through Phone, then reads and writes the game's fields, private ones included, by reflection.
 * All tests share one emulator and the static g taken from the canvas, so each test first calls
 * toBidding, toPlay or startRound to reset the round. toPlay bids through the menu and then
 * overwrites hands, counts and the speech bubble so the table is known, and follow adds a single
 * card for the player to beat. The until helper checks a condition between single frames, which
 * lets tests wait for timed opponent moves and animations.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;

/** A match from the main menu to the result screen, driven by keys and frames as the canvas runs it. */
public class MatchTest {

    /**
     * Set once from the canvas after the phone starts; every helper and test uses this same
     * instance, so game state carries over from one test to the next.
     */
    static GameLogic g;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        // Sends the game's console output to a buffer that is never read from here on, so the test
        // log holds only JUnit's own output.
        System.setOut(new java.io.PrintStream(new java.io.ByteArrayOutputStream()));
        g = LandlordCanvas.game;
    }

    static Object get(String f) {
        return Phone.get(g, f);
    }

    static int intOf(String f) {
        // Numeric fields come back boxed whatever their width, byte or int; going through Number
        // reads any of them as an int.
        return ((Number) get(f)).intValue();
    }

    static byte[][] hands() {
        return (byte[][]) get("hands");
    }

    static int[] playedCounts() {
        return (int[]) get("playedCounts");
    }

    static byte[] passed() {
        return (byte[]) get("passed");
    }

    static void keys(int... codes) {
        for (int k : codes) {
            Phone.press(k);
        }
    }

    /**
     * Steps at most frames single frames and stops as soon as s holds, then returns s as it stands
     * after the last step; a condition that already holds costs no frame.
     */
    static boolean until(BooleanSupplier s, int frames) {
        for (int i = 0; i < frames && !s.getAsBoolean(); i++) {
            Phone.frames(1);
        }
        return s.getAsBoolean();
    }

    /**
     * True when the first n cards of h are already in sortHand order: sortHand runs on a copy,
     * which is then compared with the untouched prefix of h.
     */
    static boolean sorted(byte[] h, int n) {
        byte[] copy = Arrays.copyOf(h, n);
        Phone.call(GameLogic.class, "sortHand", (Object) copy);
        return Arrays.equals(copy, Arrays.copyOf(h, n));
    }

    /**
     * The player's bid menu counts as open only when seat 0 is to bid in state 2, the fly-in has
     * finished at a nonzero x, and frameTimer has reached 10.
     */
    static boolean bidMenuOpen() {
        return GameLogic.state == 2 && g.currentSeat == 0 && LandlordCanvas.flyReached && LandlordCanvas.flyDone
                && LandlordCanvas.flyX != 0 && GameLogic.frameTimer >= 10;
    }

    /** A new match in playMode 1 with the player bidding first, dealt and at the open bid menu. */
    static void toBidding() {
        LandlordCanvas.playMode = 1;
        g.bidTurn = -1;
        g.startRound();
        // Allows up to 200 frames for the deal and the menu's fly-in; the test fails if the menu
        // never opens.
        assertTrue(until(MatchTest::bidMenuOpen, 200));
    }

    /** The player bids 3 and leads; the table is then set to these hands. */
    static void toPlay(String h0, String h1, String h2) {
        toBidding();
        Phone.press(Phone.FIRE);
        assertTrue(until(() -> GameLogic.state == 4, 50));
        // This checks that the single confirmation above ended the bidding with the player to
        // lead.
        assertEquals(0, g.currentSeat);
        String[] h = { h0, h1, h2 };
        for (int s = 0; s < 3; s++) {
            // The hand is zero-filled first so no cards from the deal remain past the new hand's
            // end; handSizes then marks how many cards are valid, e.g. 9 for "KKT986543".
            Arrays.fill(hands()[s], (byte) 0);
            System.arraycopy(RulesTest.cards(h[s]), 0, hands()[s], 0, h[s].length());
            g.handSizes[s] = h[s].length();
            ((byte[]) get("handReady"))[s] = 0;
        }
        Arrays.fill(g.raised, (byte) 0);
        g.cursor = 0;
        GameLogic.roundEndFrames = 0;
        LandlordCanvas.bubbleSide = 3;
        LandlordCanvas.bubbleText = "";
        LandlordCanvas.bubbleTimer = 0;
        ((byte[]) get("seatCharacters"))[1] = ((byte[]) get("seatCharacters"))[2] = 2;
    }

    /**
     * Seventeen cards for an opponent that will not run out: 2, A, A, K, K, Q, J, J, T, 9, 8, 8,
     * 7, 6, 5, 4, 3.
     */
    static final String SEVENTEEN = "2AAKKQJJT98876543";

    @Test
    public void theMenuStartsAMatchThatDealsAndSpeaks() {
        // Starts from the main menu with item 0 selected; DOWN then FIRE confirm the next item,
        // which the asserts expect to open a match in playMode 1.
        LandlordCanvas.setGameStatus((byte) 4);
        Phone.set(LandlordCanvas.class, "menuIndex", 0);
        keys(Phone.DOWN, Phone.FIRE);
        assertEquals(16, LandlordCanvas.gameStatus);
        assertEquals(1, LandlordCanvas.playMode);
        Phone.frames(3);
        assertEquals(1, GameLogic.state);
        byte[] ci = (byte[]) get("seatCharacters");
        assertTrue(ci[0] != ci[1] && ci[1] != ci[2] && ci[0] != ci[2]);
        // The player's character sprite sits at (20, 281); sprites are indexed as 2 plus the
        // character number.
        assertEquals(20, LandlordCanvas.sprites[2 + ci[0]].xPos);
        assertEquals(281, LandlordCanvas.sprites[2 + ci[0]].yPos);
        assertEquals(1, LandlordCanvas.bubbleSide);
        assertEquals(GameTexts.dialogues[ci[1]][0], LandlordCanvas.bubbleText);
        // Three frames in, the deal is under way: some but not all of the 17 cards are shown.
        assertTrue(intOf("shownCount") > 0 && intOf("shownCount") < 17);
        assertTrue(until(() -> GameLogic.state == 2, 100));
        assertTrue((Boolean) get("dealDone"));
        java.util.Set<Byte> dealt = new java.util.HashSet<>();
        for (int s = 0; s < 3; s++) {
            assertTrue("hand " + s + " sorted", sorted(hands()[s], 17));
            for (int i = 0; i < 17; i++) {
                dealt.add(hands()[s][i]);
            }
        }
        for (byte b : (byte[]) get("bottomCards")) {
            dealt.add(b);
        }
        // The 51 hand cards plus the bottom cards must give 54 distinct values, so no card was
        // dealt twice.
        assertEquals(54, dealt.size());
    }

    @Test
    public void theBidMenuSkipsGreyedBidsAndTheOpponentsBidAfterTheirWait() {
        toBidding();
        int[][] moves = { // highest bid, from, key, to
            { 2, 3, Phone.LEFT, 0 }, { 2, 0, Phone.RIGHT, 3 }, { 1, 3, Phone.LEFT, 1 }, { 1, 1, Phone.RIGHT, 3 }, { 0, 0, Phone.LEFT, 3 } };
        // Each row sets the highest bid and the cursor, presses one key and checks where the
        // cursor lands; e.g. with a highest bid of 2, LEFT from 3 lands on 0.
        for (int[] m : moves) {
            Phone.set(g, "highestBid", (byte) m[0]);
            g.bidCursor = (byte) m[1];
            Phone.press(m[2]);
            assertEquals(Arrays.toString(m), m[3], g.bidCursor);
        }
        Phone.press(Phone.FIRE);
        assertTrue(until(() -> g.currentSeat == 1, 20));
        // Five frames after seat 1 gets the turn, its bid is still pending and bidRounds stays at
        // 1.
        Phone.frames(5);
        assertEquals(1, intOf("bidRounds"));
        assertTrue(until(() -> intOf("bidRounds") == 2 || GameLogic.state == 4, 30));
        assertEquals(1, LandlordCanvas.bubbleSide);
        // The bubble on side 1 shows the current highest bid, e.g. "  3分  " for a bid of 3.
        assertEquals("  " + intOf("highestBid") + "分  ", LandlordCanvas.bubbleText);
        assertTrue(until(() -> GameLogic.state == 4, 30));
        int landlord = intOf("landlord");
        assertTrue(landlord == 1 || landlord == 2);
        // Bidding ends either after three rounds or earlier on a bid of 3.
        assertTrue(intOf("bidRounds") == 3 || intOf("highestBid") == 3);
        assertEquals(landlord, g.currentSeat);
        assertEquals(20, g.handSizes[landlord]);
        assertTrue(sorted(hands()[landlord], 20));
        for (byte b : (byte[]) get("sortedBottomCards")) {
            // The \b bounds make each bottom card match only as a whole number in the printed
            // array, so 7 is not found inside 17.
            assertTrue(Arrays.toString(hands()[landlord]).matches(".*\\b" + b + "\\b.*"));
        }
        assertEquals(1, intOf("multiplier"));
    }

    @Test
    public void thePlayerMovesRaisesAndPlaysCards() {
        // The player holds K K T 9 8 6 5 4 3, and both opponents hold SEVENTEEN.
        toPlay("KKT986543", SEVENTEEN, SEVENTEEN);
        Phone.press(Phone.RIGHT);
        assertEquals(1, g.cursor);
        // From 1, the first LEFT goes to 0 and the second wraps to the last card, index 8 of nine.
        keys(Phone.LEFT, Phone.LEFT);
        assertEquals(8, g.cursor);
        g.cursor = 0;
        // Holding RIGHT for 20 frames repeats the move, and the test expects four steps, to index
        // 4.
        LandlordCanvas.instance.keyPressed(Phone.RIGHT);
        Phone.frames(20);
        LandlordCanvas.instance.keyReleased(Phone.RIGHT);
        assertEquals(4, g.cursor);
        assertEquals(0, GameLogic.moveCount);
        g.cursor = 0;
        Phone.press(Phone.UP);
        assertEquals(1, g.raised[0]);
        Phone.press(Phone.DOWN);
        assertEquals(0, g.raised[0]);
        // K and 10: refused, lowered, nothing leaves the hand
        keys(Phone.UP, Phone.RIGHT, Phone.RIGHT, Phone.UP, Phone.FIRE);
        assertEquals(0, g.raised[0] + g.raised[2]);
        assertEquals(9, g.handSizes[0]);
        assertEquals(0, g.currentSeat);
        // K K: played
        g.cursor = 0;
        keys(Phone.UP, Phone.RIGHT, Phone.UP, Phone.FIRE);
        assertEquals(7, g.handSizes[0]);
        assertEquals(2, playedCounts()[0]);
        // Cards are read by rank modulo 13: the played K reads 10, and below, the T now first in
        // the hand reads 7.
        assertEquals(10, ((byte[][]) get("playedCards"))[0][1] % 13);
        assertEquals(5, GameLogic.mode);
        assertEquals(1, g.currentSeat);
        assertEquals(7, hands()[0][0] % 13);
    }

    /** Seat 2 has put down a 7, seat 1 passed; the player answers. */
    static void follow() {
        // Seat 2 shows the single card 17, whose rank 17 % 13 = 4 equals rankToBeat. Seat 1 is
        // marked as passed, and mode 6 with chainLength 1 is set to match.
        g.currentSeat = 0;
        byte[][] played = (byte[][]) get("playedCards");
        Arrays.fill(played[0], (byte) 0);
        played[2][0] = 17;
        System.arraycopy(new int[] { 0, 0, 1 }, 0, playedCounts(), 0, 3);
        System.arraycopy(new byte[] { 0, 1, 0 }, 0, passed(), 0, 3);
        GameLogic.mode = 6;
        Phone.set(g, "rankToBeat", 4);
        Phone.set(g, "chainLength", 1);
    }

    @Test
    public void hintStepsThroughAnswersAndPassAsksFirst() {
        toPlay("AT864", SEVENTEEN, SEVENTEEN);
        follow();
        // FIRE with nothing raised plays nothing; it goes to state 8 with phase 3, and SOFT_RIGHT
        // returns to the player's turn.
        Phone.press(Phone.FIRE);
        assertEquals(8, GameLogic.state);
        assertEquals(3, ((Number) Phone.get(GameLogic.class, "phase")).intValue());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(4, GameLogic.state);
        assertEquals(0, g.currentSeat);
        // Key 48 is the '0' key, MIDP's KEY_NUM0. Each hint raises the next answer: first the 8 at
        // index 2, then the T at index 1.
        keys(48);
        Phone.frames(1);
        assertArrayEquals(new byte[] { 0, 0, 1, 0, 0 }, Arrays.copyOf(g.raised, 5));
        keys(48);
        Phone.frames(1);
        assertArrayEquals(new byte[] { 0, 1, 0, 0, 0 }, Arrays.copyOf(g.raised, 5));
        Phone.press(Phone.FIRE);
        assertEquals(4, g.handSizes[0]);
        // Playing the T raises rankToBeat to the T's rank, 7.
        assertEquals(7, intOf("rankToBeat"));
        assertEquals(1, g.currentSeat);
        // answered: now the same table, and the player passes on yes
        toPlay("AT864", SEVENTEEN, SEVENTEEN);
        follow();
        // At the same question SOFT_LEFT passes: the hand keeps five cards and the turn moves to
        // seat 1.
        keys(Phone.FIRE, Phone.SOFT_LEFT);
        assertEquals(4, GameLogic.state);
        assertEquals(1, passed()[0]);
        assertEquals(5, g.handSizes[0]);
        assertEquals(1, g.currentSeat);
        // a four with two on the table and a bomb in a hand of five: the hint raises the bomb
        toPlay("QQQQ5", SEVENTEEN, SEVENTEEN);
        follow();
        // Seat 2 now shows four Js with two more cards, with mode 13 and rank 8 to beat;
        // askUseItem is turned off.
        System.arraycopy(RulesTest.cards("JJJJ54"), 0, ((byte[][]) get("playedCards"))[2], 0, 6);
        playedCounts()[2] = 6;
        GameLogic.mode = 13;
        Phone.set(g, "rankToBeat", 8);
        Phone.set(g, "askUseItem", false);
        keys(48);
        Phone.frames(1);
        // The hint raises the four Qs, and playing them leaves one card.
        assertArrayEquals(new byte[] { 1, 1, 1, 1, 0 }, Arrays.copyOf(g.raised, 5));
        Phone.press(Phone.FIRE);
        assertEquals(1, g.handSizes[0]);
        assertEquals(7, GameLogic.mode);
    }

    @Test
    public void opponentsAnswerBombSpeakPassAndLead() {
        // Seat 1 holds four Ts and a 3, and seat 2 holds only 8 8 5; LEFT, UP, FIRE plays the
        // player's last card, the 4.
        toPlay("2AKQJ998764", "TTTT3", "885");
        keys(Phone.LEFT, Phone.UP, Phone.FIRE);
        assertEquals(1, g.currentSeat);
        assertTrue(until(() -> playedCounts()[1] > 0, 60));
        byte[][] played = (byte[][]) get("playedCards");
        for (int i = 0; i < 4; i++) {
            // All four cards that seat 1 puts down read rank 7, the Ts.
            assertEquals(7, played[1][i] % 13);
        }
        assertEquals(7, GameLogic.mode);
        // One bomb doubles the multiplier to 2.
        assertEquals(2, intOf("multiplier"));
        assertEquals(1, intOf("bombTotal"));
        assertEquals(1, LandlordCanvas.bubbleSide);
        assertEquals(GameTexts.dialogues[2][3], LandlordCanvas.bubbleText);
        assertTrue(LandlordCanvas.effectPending);
        // the effect ends and seat 2, without a bomb, passes
        assertTrue(until(() -> g.currentSeat == 0, 120));
        assertTrue(!LandlordCanvas.effectPending && Sprite.animationsEnabled);
        assertEquals(1, passed()[2]);
        assertEquals(0, playedCounts()[2]);
        // the player passes; seat 1 leads its last card and the round ends
        Phone.press(48 + 9);
        assertEquals(1, g.currentSeat);
        assertTrue(until(() -> GameLogic.state == 5, 60));
        assertEquals(0, g.handSizes[1]);
        assertEquals(1, playedCounts()[1]);
        // Seat 1's last card, the 3, is stored as 13.
        assertEquals(13, played[1][0]);
    }

    @Test
    public void anEmptyHandEndsTheRoundWithScoresAResultScreenAndANewMatch() {
        // The player's single 8 is the last card, so playing it ends the round at once.
        toPlay("8", "2AAKKQJJT9", "2AAKKQJJT9");
        int before = g.scores[0];
        keys(Phone.UP, Phone.FIRE);
        Phone.frames(1);
        assertEquals(5, GameLogic.state);
        // The player wins 6 and each opponent loses 3; the player's score grows by the same 6.
        assertArrayEquals(new int[] { 6, -3, -3 }, (int[]) get("results"));
        assertEquals(before + 6, g.scores[0]);
        int side = LandlordCanvas.bubbleSide;
        assertTrue(side == 1 || side == 2);
        assertEquals(GameTexts.dialogues[((byte[]) get("seatCharacters"))[side]][6], LandlordCanvas.bubbleText);
        // The result texts are checked once 30 end frames have passed.
        assertTrue(until(() -> GameLogic.roundEndFrames >= 30, 60));
        assertTrue(LandlordCanvas.flyReached && LandlordCanvas.flyX != 0);
        assertArrayEquals(new String[] { "+6", "-3", "-3" }, (String[]) get("resultTexts"));
        assertTrue(until(() -> GameLogic.state == 11, 100));
        assertEquals(6, GameLogic.playerResult);
        assertNotNull(get("resultImage"));
        // loadTotal must read back the player's updated score.
        assertEquals(g.scores[0], LandlordCanvas.loadTotal());
        assertTrue(until(() -> intOf("resultY") >= 40, 30));
        Phone.press(Phone.FIRE);
        // FIRE on the result screen starts a new match within 5 frames, with 17 cards dealt again.
        assertTrue(until(() -> GameLogic.state == 1, 5));
        assertEquals(16, LandlordCanvas.gameStatus);
        assertEquals(17, g.handSizes[0]);
    }

    @Test
    public void aClassicMatchWithSkillsPlaysToItsEnd() {
        // The loop below plays the whole match in playMode 0, for up to 6000 iterations or until
        // state 11.
        LandlordCanvas.playMode = 0;
        g.startRound();
        for (int f = 0; f < 6000 && GameLogic.state != 11; f++) {
            boolean raised = false;
            // raised may be null outside a round, so the check skips it then.
            for (int k = 0; g.raised != null && k < g.handSizes[0]; k++) {
                raised |= g.raised[k] == 1;
            }
            if (bidMenuOpen()) {
                Phone.press(Phone.FIRE);
            } else if (GameLogic.state == 4 && g.currentSeat == 0 && Sprite.animationsEnabled && Sprite.frameChanged) {
                // With nothing raised and no cards shown by either opponent, the player leads its
                // last card. Otherwise FIRE with nothing raised opens the pass question in state
                // 8, which SOFT_LEFT answers below.
                if (!raised && playedCounts()[1] == 0 && playedCounts()[2] == 0) {
                    keys(Phone.LEFT, Phone.UP);
                }
                Phone.press(Phone.FIRE);
            } else if (GameLogic.state == 8) {
                Phone.press(Phone.SOFT_LEFT);
            } else {
                Phone.frames(1);
            }
        }
        assertEquals(11, GameLogic.state);
        assertEquals(0, LandlordCanvas.playMode);
    }
}
