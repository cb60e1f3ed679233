import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The skill rules: each skill's effect on the hands and counts, and each refusal. */
public class SkillTest {

    static GameLogic game;

    @BeforeClass
    public static void start() throws Exception {
        ChallengeTest.start();
        game = ChallengeTest.game;
    }

    static byte[] b(int... c) {
        byte[] r = new byte[c.length];
        for (int i = 0; i < c.length; i++) r[i] = (byte) c[i];
        return r;
    }

    static byte[] ci() { return ChallengeTest.bytes("seatCharacters"); }
    static byte[][] hands() { return ChallengeTest.hands(); }
    static byte[] live(int seat) { return Arrays.copyOf(hands()[seat], game.handSizes[seat]); }

    static void put(byte[] to, byte[] cards) {
        Arrays.fill(to, (byte) 0);
        System.arraycopy(cards, 0, to, 0, cards.length);
    }

    static void hand(int seat, byte[] cards) {
        put(hands()[seat], cards);
        game.handSizes[seat] = cards.length;
        Phone.call(game, "refreshSeat", seat);
        ((CardGrouper[]) ChallengeTest.get("piles"))[seat].analyze();
    }

    static void table(int seat, byte[] cards) {
        put(((byte[][]) ChallengeTest.get("playedCards"))[seat], cards);
        ((int[]) ChallengeTest.get("playedCounts"))[seat] = cards.length;
    }

    // 17 cards, highest first: the red joker, ranks 12 down to 0, then two more of rank 0.
    static final byte[] H17 = b(53, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 13, 26, 39);
    static final byte[] H5 = b(53, 51, 38, 20, 3);

    /** The player's turn in state 4 with character ch, the landlord seat, the hand and the table. */
    static void seat0(int ch, int landlord, byte[] h, byte[] p1, byte[] p2) {
        LandlordCanvas.playMode = 2;
        game.setState((byte) 4);
        ci()[0] = (byte) ch;
        hand(0, h);
        table(1, p1);
        table(2, p2);
        Phone.set(game, "landlord", (byte) landlord);
        game.currentSeat = 0;
        ChallengeTest.bytes("skillUsed")[0] = 0;
        LandlordCanvas.bubbleText = "";
        LandlordCanvas.bubbleSide = 3;
        Sprite.frameChanged = true;
    }

    /** The skill key, then the panel's frame opening. */
    static void useSkill() {
        Phone.press(42);
        assertEquals(10, GameLogic.state);
        Phone.frames(9);
    }

    /** The answering line: the landlord's, or either opponent's when the player is the landlord. */
    static void answeredBy(int side) {
        assertTrue(side == 0 ? LandlordCanvas.bubbleSide == 1 || LandlordCanvas.bubbleSide == 2 : side == LandlordCanvas.bubbleSide);
        assertEquals(GameTexts.dialogues[ci()[LandlordCanvas.bubbleSide]][9], LandlordCanvas.bubbleText);
        assertEquals(1, ChallengeTest.bytes("skillUsed")[0]);
    }

    static void closes() {
        for (int i = 0; i < 12 && GameLogic.state == 10; i++) Phone.frames(1);
        assertEquals(4, GameLogic.state);
    }

    @Test
    public void takeBackPutsTheLastPileInTheHandUpTo20() {
        ChallengeTest.play(0);
        // Seat 2's pile is the last one: both cards go in, in order.
        seat0(0, 1, H17, b(22), b(25, 24));
        Phone.press(42);
        Phone.frames(1); // the panel acts at once
        assertEquals(4, GameLogic.state);
        assertArrayEquals(b(53, 25, 12, 24, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 13, 26, 39), live(0));
        answeredBy(1);
        // Seat 2 has nothing down: seat 1's pile, and only two of its four cards fit.
        seat0(0, 2, b(53, 52, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 13, 26, 39), b(25, 24, 23, 22), b());
        Phone.press(42);
        Phone.frames(1);
        assertEquals(20, game.handSizes[0]);
        byte[] got = live(0);
        assertTrue(contains(got, 25) && contains(got, 24) && !contains(got, 23) && !contains(got, 22));
        answeredBy(2);
    }

    static boolean contains(byte[] h, int card) {
        for (byte c : h) if (c == card) return true;
        return false;
    }

    @Test
    public void discardDropsTheChosenCard() {
        ChallengeTest.play(1);
        seat0(1, 2, H5, b(), b(7));
        useSkill();
        assertEquals(4, ChallengeTest.num("panelCursor"));
        Phone.press(Phone.RIGHT); // wraps to the first card
        assertEquals(0, ChallengeTest.num("panelCursor"));
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertArrayEquals(b(53, 51, 38, 3), live(0));
        answeredBy(2);
        closes();
    }

    @Test
    public void giveSendsTheChosenCardToTheLandlordOrTheOtherOpponent() {
        ChallengeTest.play(2);
        // { landlord, the opponent whose hand is full (0: none), the receiver }
        int[][] cases = { { 1, 0, 1 }, { 1, 1, 2 }, { 0, 2, 1 }, { 0, 1, 2 } };
        for (int[] c : cases) {
            String name = "landlord " + c[0] + " full " + c[1];
            seat0(2, c[0], H5, b(), b(7));
            int r = c[2];
            byte[] kept = live(r);
            hand(r, H17);
            if (c[1] > 0) game.handSizes[c[1]] = 20;
            useSkill();
            ChallengeTest.frame();
            assertTrue(name, ChallengeTest.drawn.contains("请选择需要被处理的牌"));
            Phone.press(Phone.FIRE); // any key ends the prompt
            Phone.press(Phone.LEFT);
            Phone.press(Phone.FIRE);
            assertArrayEquals(name, b(53, 51, 38, 3), live(0));
            assertArrayEquals(name, b(53, 12, 11, 10, 9, 8, 20, 7, 6, 5, 4, 3, 2, 1, 0, 13, 26, 39), live(r));
            answeredBy(c[0]);
            closes();
            hand(r, kept);
            if (c[1] > 0) game.handSizes[c[1]] = 17;
        }
    }

    @Test
    public void refusalsLeaveTheHandAndTheSkillUnused() {
        ChallengeTest.play(0);
        byte[] h20 = b(53, 52, 25, 12, 24, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 13, 26, 39);
        // { character, hand, seat 1 and 2 counts, what the panel says }
        Object[][] cases = {
            { 0, h20, 17, "大于19张牌，特技不可用", b(22) },
            { 0, H17, 17, "桌面没牌，特技不可用", b() },
            { 1, b(53), 17, "少于2张牌，特技不可用", b(22) },
            { 2, b(53), 17, "少于2张牌，特技不可用", b(22) },
            { 2, H5, 20, "对家牌满，特技不可用", b(22) } };
        for (Object[] c : cases) {
            String msg = (String) c[3];
            seat0((Integer) c[0], 1, (byte[]) c[1], b(), (byte[]) c[4]);
            game.handSizes[1] = game.handSizes[2] = (Integer) c[2];
            useSkill();
            if ((Integer) c[0] == 2) Phone.press(Phone.FIRE); // the give skill's prompt comes first
            ChallengeTest.frame();
            assertTrue(msg, ChallengeTest.drawn.contains(msg));
            Phone.press(Phone.SOFT_RIGHT);
            closes();
            assertArrayEquals(msg, (byte[]) c[1], live(0));
            assertEquals(msg, 0, ChallengeTest.bytes("skillUsed")[0]);
        }
        // Outside playMode 2 the key does nothing.
        seat0(0, 1, H17, b(), b(25));
        LandlordCanvas.playMode = 0;
        Phone.press(42);
        assertEquals(4, GameLogic.state);
        assertEquals(17, game.handSizes[0]);
    }

    /** Frames on the player's turn until the last skill banner has gone. */
    static void bannerGone() {
        for (int i = 0; i < 100 && LandlordCanvas.skillActive; i++) {
            game.currentSeat = 0;
            Phone.frames(1);
        }
    }

    /** Seat s, to move, with character ch and the hand h; its turn is one frame. */
    static void opponent(int s, int ch, byte[] h) {
        bannerGone();
        game.setState((byte) 4);
        ci()[s] = (byte) ch;
        hand(s, h);
        ChallengeTest.bytes("skillUsed")[s] = 0;
        game.currentSeat = (byte) s;
        Phone.set(game, "stallCount", (byte) 0);
        Phone.set(game, "moveDue", false);
        LandlordCanvas.bubbleText = "";
        Phone.frames(1);
    }


    @Test
    public void opponentSkillsChangeTheHands() {
        ChallengeTest.play(0);
        LandlordCanvas.playMode = 0;
        Phone.set(game, "landlord", (byte) 2);
        hand(0, H17);
        // Take back: seat 1 takes the player's last pile and passes the turn on.
        table(0, b(25, 24));
        GameLogic.mode = 6;
        ChallengeTest.bytes("passed")[0] = 0;
        opponent(1, 0, b(48, 35, 33, 20, 5, 14, 1, 40, 27, 43));
        assertEquals(12, game.handSizes[1]);
        assertTrue(contains(live(1), 25) && contains(live(1), 24));
        assertEquals(2, game.currentSeat);
        assertEquals(GameTexts.skills[0], ChallengeTest.caption());
        // Discard: seat 2 drops its lowest single.
        opponent(2, 1, b(48, 35, 33, 20, 5, 14));
        assertArrayEquals(b(48, 35, 33, 20, 5), live(2));
        assertEquals(GameTexts.skills[1], ChallengeTest.caption());
        // Give: seat 1 gives its lowest single (rank 5) to the landlord, seat 2 (阿福).
        ci()[2] = 0;
        hand(2, b(52, 12, 11));
        opponent(1, 2, b(48, 35, 33, 20, 5, 14, 1));
        assertArrayEquals(b(48, 35, 33, 20, 14, 1), live(1));
        assertArrayEquals(b(52, 12, 11, 5), live(2));
        assertEquals(GameTexts.skills[2] + "阿福", ChallengeTest.caption());
        // Give by the landlord: to the player.
        Phone.set(game, "landlord", (byte) 1);
        opponent(1, 2, b(48, 35, 33, 20, 5, 14, 1));
        assertEquals(18, game.handSizes[0]);
        assertTrue(contains(live(0), 5));
        assertEquals(GameTexts.skills[2] + "玩家", ChallengeTest.caption());
        // Give by seat 2 while the landlord, seat 1, holds 20 cards: to the player, the third seat.
        hand(1, b(52, 25, 12, 24, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 13, 26, 39, 38));
        opponent(2, 2, b(48, 35, 33, 20, 5, 14, 1));
        assertEquals(20, game.handSizes[1]);
        assertEquals(19, game.handSizes[0]);
        assertEquals(GameTexts.skills[2] + "玩家", ChallengeTest.caption());
    }

    @Test
    public void opponentSkillGates() {
        ChallengeTest.play(0);
        Phone.set(game, "landlord", (byte) 2);
        GameLogic.mode = 6;
        byte[] h12 = b(48, 35, 33, 20, 5, 14, 1, 40, 27, 43, 30, 17);
        // { playMode, character, cards, used }
        Object[][] cases = {
            { 2, 1, h12, true }, { 0, 1, h12, true }, { 1, 1, h12, false },
            { 2, 1, Arrays.copyOf(h12, 13), false }, { 2, 1, b(5), false }, { 2, 2, b(5), false },
            { 2, 0, b(48, 35, 33, 20), false }, { 2, 0, b(48, 35, 33, 20, 5), true } };
        for (Object[] c : cases) {
            String name = "playMode " + c[0] + " character " + c[1] + " " + ((byte[]) c[2]).length + " cards";
            LandlordCanvas.playMode = (byte) (int) (Integer) c[0];
            hand(0, H17);
            opponent(1, (Integer) c[1], (byte[]) c[2]);
            assertEquals(name, (Boolean) c[3] ? 1 : 0, ChallengeTest.bytes("skillUsed")[1]);
            assertEquals(name, (Boolean) c[3], LandlordCanvas.bubbleText.equals(GameTexts.dialogues[(Integer) c[1]][7]));
        }
        // Once used, not again in the match.
        opponent(1, 1, h12);
        bannerGone();
        game.currentSeat = 1;
        Phone.frames(1);
        assertEquals(11, game.handSizes[1]);
        assertEquals(16, ChallengeTest.num("caption"));
    }
}
