/*
 * Tests the card rules of GameLogic on the game the canvas built, reaching its private fields and
 * methods by reflection through Phone.get, Phone.set and Phone.call. Cards are written as rank
 * letters and loaded into a seat with give. A case then either lets the player play every card of
 * a hand (play), lays a pile from seat 2 for the player to answer (table), or lets seat 1 answer
 * the player (answer). The game is one static object shared by all tests, so its table, mode and
 * multiplier carry over until clearTable resets them, and each case starts from clearTable.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules a match rests on, called on the game as the canvas created it. */
public class RulesTest {

    static GameLogic g;

    @BeforeClass
    public static void startMatch() throws Exception {
        Phone.start();
        // Everything the game prints while the tests run is discarded.
        System.setOut(new java.io.PrintStream(new java.io.ByteArrayOutputStream()));
        LandlordCanvas.playMode = 1;
        g = LandlordCanvas.game;
        g.startRound();
    }

    static Object get(String f) {
        return Phone.get(g, f);
    }

    /**
     * Goes through Number so that fields of any width, such as the byte multiplier, read back as
     * an int.
     */
    static int intOf(String f) {
        return ((Number) get(f)).intValue();
    }

    static byte[] played(int seat) {
        // Returns the seat's row of the table itself; tests write into it to lay or clear a pile.
        return ((byte[][]) get("playedCards"))[seat];
    }

    static int[] playedCounts() {
        return (int[]) get("playedCounts");
    }

    /** "3456789TJQKA2" ranks, x/X the jokers; the n-th card of a rank has suit n % 4. */
    static byte[] cards(String s) {
        byte[] r = new byte[s.length()];
        // Counts how many cards of each rank have been written so far, so repeated letters get
        // different suits.
        int[] seen = new int[13];
        for (int i = 0; i < r.length; i++) {
            // A character that is not a rank gives -1 and is taken as a joker on the next line.
            int k = "3456789TJQKA2".indexOf(s.charAt(i));
            // 'X' is 53 and any other non-rank, such as 'x', is 52; otherwise the n-th card of
            // rank k is (n % 4) * 13 + k, so "JJJJ" (k = 8) gives 21, 34, 47 and 8, and every
            // card's rank is its value % 13.
            r[i] = (byte) (k < 0 ? (s.charAt(i) == 'X' ? 53 : 52) : (++seen[k] % 4) * 13 + k);
        }
        return r;
    }

    /** Gives seat these cards (written high to low) and analyses them as state 4 does. */
    static void give(int seat, String cards) {
        byte[] h = ((byte[][]) get("hands"))[seat];
        // Zeroes the whole row first so no card of a longer earlier hand is left behind the new
        // ones.
        Arrays.fill(h, (byte) 0);
        System.arraycopy(cards(cards), 0, h, 0, cards.length());
        g.handSizes[seat] = cards.length();
        // The seat is refreshed and its piles analysed so that later checks see the new hand.
        Phone.call(g, "refreshSeat", seat);
        ((CardGrouper[]) get("piles"))[seat].analyze();
    }

    static void clearTable() {
        for (int s = 0; s < 3; s++) {
            Arrays.fill(played(s), (byte) 0);
            playedCounts()[s] = 0;
            ((byte[]) get("passed"))[s] = 0;
            ((byte[]) get("nearlyOut"))[s] = 0;
        }
        // With mode 0 and nothing on the table, the next play is taken as a lead, which is how
        // eachKindIsRecognisedWhenLed starts every case.
        GameLogic.mode = 0;
        g.hintIndex = 0;
        Phone.set(g, "askUseItem", false);
        Phone.set(g, "rankToBeat", 0);
        Phone.set(g, "multiplier", (byte) 1);
        ((Vector) get("candidates")).removeAllElements();
    }

    /** The player raises all these cards and presses play; true if the play was taken. */
    static boolean play(String cards) {
        g.currentSeat = 0;
        give(0, cards);
        Arrays.fill(g.raised, (byte) 0);
        // give puts the cards at the front of the hand, so raising the first n slots raises
        // exactly these cards.
        Arrays.fill(g.raised, 0, cards.length(), (byte) 1);
        Phone.call(g, "evaluatePlay");
        Sprite.animationsEnabled = true;
        // Clears what evaluatePlay left for the animations, so the next case starts without it.
        LandlordCanvas.effectPending = false;
        // Every card was raised, so a taken play empties the hand and a refused one leaves its
        // count as it was.
        return g.handSizes[0] == 0;
    }

    /** These cards lie on the table from seat 2 (as the player's lead recognised them); seat 1 passed. */
    static void table(String cards) {
        clearTable();
        // The pile must be a valid lead; its mode and rank to beat stay set for the answer that
        // follows.
        assertTrue(cards, play(cards));
        // Moves the player's pile, all 20 slots of the row, over to seat 2, so the table reads as
        // seat 2's play.
        System.arraycopy(played(0), 0, played(2), 0, 20);
        playedCounts()[2] = playedCounts()[0];
        Arrays.fill(played(0), (byte) 0);
        playedCounts()[0] = 0;
        // The turn goes back to the player, who must now beat seat 2's pile.
        g.currentSeat = 0;
        ((byte[]) get("passed"))[1] = 1;
    }

    @Test
    public void eachKindIsRecognisedWhenLed() {
        // cards, mode, rank to beat, length
        Object[][] cases = { { "8", 6, 5, 1 }, { "X", 6, 53, 1 }, { "88", 5, 5, 1 }, { "Xx", 8, -1, -1 }, { "QQQ", 4, 9, 1 },
            { "K777", 11, 4, 1 }, { "77744", 12, 4, 1 }, { "T9876", 1, 7, 5 }, { "AKQJT98", 1, 11, 7 }, { "998877", 2, 6, 3 },
            { "999888", 3, 6, 2 }, { "K9998884", 9, 6, 2 }, { "KK99988844", 10, 6, 2 }, { "JJJJ54", 13, 8, 1 }, { "JJJJ55", 13, 8, 1 }, { "JJJJ", 7, 8, 1 },
            { "999888777", 3, 6, 3 } };
        for (Object[] k : cases) {
            clearTable();
            String what = (String) k[0];
            assertTrue(what, play(what));
            assertEquals(what, ((Integer) k[1]).intValue(), GameLogic.mode);
            // A negative rank marks the rocket, whose rank to beat and chain length are not
            // checked.
            if ((Integer) k[2] >= 0) {
                // Ranks count from 0 for 3, so for "T9876" the rank to beat is 7 (the ten, the
                // highest card) and the chain length is 5.
                assertEquals(what, ((Integer) k[2]).intValue(), intOf("rankToBeat"));
                assertEquals(what, ((Integer) k[3]).intValue(), intOf("chainLength"));
            }
            assertEquals(what, what.length(), playedCounts()[0]);
            // A taken play passes the turn to seat 1.
            assertEquals(what, 1, g.currentSeat);
        }
        for (String what : new String[] { "Q8", "T9875", "2AKQJ", "XQQ", "999555", "999888666" }) {
            clearTable();
            // These shapes are no valid kind; the refusal keeps the hand, lowers the raised cards
            // and leaves the turn with the player.
            assertTrue(what, !play(what));
            assertEquals(what.length(), g.handSizes[0]);
            assertEquals(0, g.raised[0] + g.raised[1]);
            assertEquals(0, playedCounts()[0]);
            assertEquals(0, g.currentSeat);
        }
    }

    @Test
    public void aPlayMustBeatTheTableInItsOwnKind() {
        // table, a higher answer (or none), a lower or wrong answer
        String[][] cases = { { "8", "9", "8" }, { "A", "x", "K" }, { "88", "QQ", "77" }, { "888", "999", "666" },
            { "8884", "9995", "777Q" }, { "88844", "99955", "777QQ" }, { "T9876", "JT987", "98765" },
            { "998877", "JJTT99", "665544" }, { "999888", "JJJTTT", "666555" }, { "K9998884", "AJJJTTT4", "A6665554" },
            { "KK99988844", "AAJJJTTT55", "KK77766644" }, { "JJJJ54", "AQQQQ4", "ATTTT4" }, { "8888", "QQQQ", "7777" },
            { "AA", "6666", "666" }, { "8888", "Xx", "22" }, { "Xx", null, "2222" }, { "Xx", null, "QQ" } };
        for (String[] k : cases) {
            // A null answer marks a table nothing beats, as with the rocket; only the lower or
            // wrong answer is tried.
            if (k[1] != null) {
                table(k[0]);
                assertTrue(k[1] + " over " + k[0], play(k[1]));
                assertEquals(1, g.currentSeat);
            }
            // The table is laid again, since a taken answer has changed it.
            table(k[0]);
            assertTrue(k[2] + " over " + k[0], !play(k[2]));
            assertEquals(0, g.currentSeat);
            assertEquals(0, g.raised[0]);
        }
    }

    static String sets(CardGrouper p) {
        // Joins the eight set lists' string forms in a fixed order, so one string compares a whole
        // grouping.
        return "" + p.singles + p.pairs + p.triples + p.singleChains + p.pairChains + p.tripleChains + p.quads + p.jokers;
    }

    @Test
    public void theGrouperSplitsAHandIntoItsSets() {
        // hand, then singles pairs triples runs-of-5 pair-chains triple-chains quads jokers: classified, analysed
        String[][] cases = { { "T987633", "[7, 6, 5, 4, 3, 0][0][][7][][][][]", "[][0][][7][][][][]" },
            { "Xx2222QQQ", "[53, 52, 12, 9][12, 9][12, 9][][][][12][53, 52]", "[][][9][][][][12][53, 52]" },
            { "8887773", "[5, 4, 0][5, 4][5, 4][][][5][][]", "[0][][][][][5][][]" },
            { "998877", "[6, 5, 4][6, 5, 4][][][6][][][]", "[][][][][6][][][]" },
            // two bombs above a run; with three pairs; two runs, the lower one a pair chain
            { "9999888876543", "[6, 5, 4, 3, 2, 1, 0][6, 5][6, 5][6, 5, 4][][6][6, 5][]", "[][][][4][][6][6, 5][]" },
            { "99998888776543", "[6, 5, 4, 3, 2, 1, 0][6, 5, 4][6, 5][6, 5, 4][6][6][6, 5][]", "[4][][][4][6][6][6, 5][]" },
            { "KQQJT977665543", "[10, 9, 8, 7, 6, 4, 3, 2, 1, 0][9, 4, 3, 2][][10, 4][4][][][]", "[9, 1, 0][][][10][4][][][]" } };
        for (String[] k : cases) {
            CardGrouper p = new CardGrouper();
            // Classify lists each set every rank could join; for "T987633" that is six singles,
            // the pair of 3s and a run topped by rank 7.
            p.classify(cards(k[0]), k[0].length());
            assertEquals(k[0], k[1], sets(p));
            p.analyze();
            // Analysis keeps the classified sets in copy and leaves in the grouper only the chosen
            // split: for "T987633" the run T-9-8-7-6 takes the singles and the 3s stay a pair.
            assertEquals(k[0], k[1], sets(p.copy));
            assertEquals(k[0], k[2], sets(p));
        }
    }

    @Test
    public void theScoreIsBidTimesMultiplierAndTheLandlordsShareIsDouble() {
        // finisher, landlord, hand sizes, bid, multiplier -> results, spring
        int[][] cases = {
            { 0, 0, 0, 8, 9, 3, 2, 12, -6, -6, 0 },
            { 1, 0, 5, 0, 9, 3, 2, -12, 6, 6, 0 },
            { 2, 1, 3, 4, 0, 2, 1, 2, -4, 2, 0 },
            { 0, 0, 0, 17, 17, 1, 1, 4, -2, -2, 1 },
            { 2, 0, 19, 6, 0, 1, 1, -4, 2, 2, 1 },
        };
        for (int[] k : cases) {
            String what = Arrays.toString(k);
            // The current seat is set to the one after the finisher, so finisher 2 gives seat 0.
            g.currentSeat = (byte) ((k[0] + 1) % 3);
            Phone.set(g, "landlord", (byte) k[1]);
            System.arraycopy(k, 2, g.handSizes, 0, 3);
            Phone.set(g, "highestBid", (byte) k[5]);
            Phone.set(g, "multiplier", (byte) k[6]);
            Phone.set(g, "springCount", (byte) 0);
            // Scores before this case, to which its results are added.
            int[] total = g.scores.clone();
            Phone.call(g, "computeScores");
            for (int s = 0; s < 3; s++) {
                total[s] += k[7 + s];
            }
            // Bid 3 times multiplier 2 is 6: the winning landlord takes 12 and each opponent pays
            // 6; with bid 1, multiplier 1 and both opponents still holding 17, the spring doubles
            // it to 4, -2 and -2.
            assertArrayEquals(what, Arrays.copyOfRange(k, 7, 10), (int[]) get("results"));
            assertArrayEquals(what, total, g.scores);
            assertEquals(what, k[10], intOf("springCount"));
            // Only a positive result gets a "+" sign.
            assertEquals(what, (k[7] > 0 ? "+" : "") + k[7], ((String[]) get("resultTexts"))[0]);
        }
    }

    @Test
    public void theDeckGivesEachCardOnceAndHandsStaySorted() {
        g.startRound();
        java.util.Set<Object> seen = new java.util.HashSet<>();
        for (int n = 0; n < 54; n++) {
            // 54 distinct values from 54 pops show each card is dealt once and the deck is left
            // empty.
            seen.add(Phone.call(g, "popDeckCard"));
        }
        assertEquals(54, seen.size());
        assertEquals(0, intOf("deckCount"));
        byte[] h = { 16, 52, 25, 53, 13, 22, 34 };
        Phone.call(GameLogic.class, "sortHand", (Object) h);
        // Jokers come first, then ranks high to low: 25 (rank 12), 22 (9), 34 (8), 16 (3), 13 (0).
        assertArrayEquals(new byte[] { 53, 52, 25, 22, 34, 16, 13 }, h);
        // the bottom cards go in, highest first, at their places; the landlord's are raised
        byte[] hand = { 53, 25, 22, 18, 15, 0, 0, 0, 0 };
        Phone.set(g, "insertIndex", 0);
        Phone.set(g, "landlord", (byte) 0);
        Arrays.fill(g.raised, (byte) 0);
        // Each card is inserted ahead of any card of its own rank, so 9 lands before 22; with seat
        // 0 the landlord, the raised flags end at the three inserted cards.
        for (int card : new int[] { 52, 9, 13 }) {
            Phone.call(g, "insertSorted", hand, (byte) card);
        }
        assertArrayEquals(new byte[] { 53, 52, 25, 9, 22, 18, 15, 13, 0 }, hand);
        assertArrayEquals(new byte[] { 0, 1, 0, 1, 0, 0, 0, 1, 0 }, Arrays.copyOf(g.raised, 9));
    }

    /** Seat 1, the landlord (style 0), answers what the player put down. */
    static void answer(String table, String seat1) {
        clearTable();
        Phone.set(g, "landlord", (byte) 1);
        ((byte[]) get("seatCharacters"))[1] = 2;
        // play leaves seat 0 with no cards, so both other seats are given 17.
        play(table);
        g.handSizes[0] = 17;
        g.handSizes[2] = 17;
        give(1, seat1);
        Phone.set(g, "moveDue", true);
        // Seat 1 moves at once because its move is due; it plays or passes, and either way the
        // turn goes to seat 2.
        Phone.call(g, "takeTurn", 1);
        assertEquals(2, g.currentSeat);
    }

    @Test
    public void anOpponentAnswersASinglePairOrBombWithTheLeastThatBeatsIt() {
        // The least single over the 8 (rank 5) is the ten (rank 7), leaving four cards.
        answer("8", "AT774");
        assertEquals(1, playedCounts()[1]);
        assertEquals(7, played(1)[0] % 13);
        assertEquals(6, GameLogic.mode);
        assertEquals(7, intOf("rankToBeat"));
        assertEquals(4, g.handSizes[1]);
        // Of the pairs KK, 99 and 44, only 99 (rank 6) is the least above 88.
        answer("88", "AKK9944");
        assertEquals(2, playedCounts()[1]);
        assertEquals(6, played(1)[0] % 13);
        assertEquals(6, played(1)[1] % 13);
        assertEquals(5, GameLogic.mode);
        assertEquals(5, g.handSizes[1]);
        // The player's bomb doubles the multiplier to 2 and the queen bomb doubles it again to 4.
        answer("8888", "QQQQ4");
        assertEquals(4, playedCounts()[1]);
        assertEquals(7, GameLogic.mode);
        assertEquals(9, intOf("rankToBeat"));
        assertEquals(4, intOf("multiplier"));
        assertEquals(1, g.handSizes[1]);
        // a bomb over a four with two counts as a bomb
        answer("JJJJ54", "QQQQ4");
        assertEquals(4, playedCounts()[1]);
        assertEquals(7, GameLogic.mode);
        assertEquals(9, intOf("rankToBeat"));
        assertEquals(2, intOf("multiplier"));
        // a lower bomb and no jokers: it passes
        answer("8888", "66664");
        assertEquals(0, playedCounts()[1]);
        assertEquals(1, ((byte[]) get("passed"))[1]);
        assertEquals(5, g.handSizes[1]);
        // leading with a joker and a bomb: the joker goes alone and is the card to beat
        clearTable();
        give(1, "X8888");
        Phone.set(g, "moveDue", true);
        // No play came before, so the turn is given to seat 1 by hand.
        g.currentSeat = 1;
        Phone.call(g, "takeTurn", 1);
        assertEquals(53, played(1)[0]);
        assertEquals(6, GameLogic.mode);
        assertEquals(53, intOf("rankToBeat"));
        assertEquals(4, g.handSizes[1]);
    }
}
