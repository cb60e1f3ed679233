import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Challenge mode (playMode 2), step by step as the canvas drives it. SkillTest holds the skill rules. */
public class ChallengeTest {

    /** Strings drawn on the screen, and "up"/"down" for the select screen's arrows. */
    static final List<String> drawn = new ArrayList<String>();
    static GameLogic game;

    /** The screen's Graphics, recording what is written. */
    static class Spy extends Graphics {
        final Graphics g;
        Spy(Graphics g) { this.g = g; }
        public void drawString(String s, int x, int y, int a) { drawn.add(s); g.drawString(s, x, y, a); }
        public void drawImage(Image i, int x, int y, int a) { if (i == LandlordCanvas.arrowImage) drawn.add("down"); g.drawImage(i, x, y, a); }
        public void drawRegion(Image i, int x, int y, int w, int h, int t, int dx, int dy, int a) {
            if (i == LandlordCanvas.arrowImage) drawn.add("up");
            g.drawRegion(i, x, y, w, h, t, dx, dy, a);
        }
        public void drawLine(int a, int b, int c, int d) { g.drawLine(a, b, c, d); }
        public void fillRect(int a, int b, int c, int d) { g.fillRect(a, b, c, d); }
        public void fillRoundRect(int a, int b, int c, int d, int e, int f) { g.fillRoundRect(a, b, c, d, e, f); }
        public void drawRoundRect(int a, int b, int c, int d, int e, int f) { g.drawRoundRect(a, b, c, d, e, f); }
        public void drawRGB(int[] r, int o, int s, int x, int y, int w, int h, boolean p) { g.drawRGB(r, o, s, x, y, w, h, p); }
        public void setClip(int a, int b, int c, int d) { g.setClip(a, b, c, d); }
        public void setColor(int c) { g.setColor(c); }
        public void setFont(Font f) { g.setFont(f); }
    }

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        game = LandlordCanvas.game;
        Graphics spy = new Spy(LandlordCanvas.graphics);
        LandlordCanvas.graphics = spy;
        Phone.set(game, "graphics", spy);
    }

    static Object get(String name) { return Phone.get(game, name); }
    static byte[] bytes(String name) { return (byte[]) get(name); }
    static int num(String name) { return ((Number) get(name)).intValue(); }
    static int sequence(int sprite) { return ((Byte) Phone.get(LandlordCanvas.sprites[sprite], "sequence")).intValue(); }

    /** From the main menu, picks item 2 (挑战模式) with the player's total set. */
    static void enterChallenge(int total) {
        LandlordCanvas.setGameStatus((byte) 4);
        game.scores[0] = total;
        Phone.set(LandlordCanvas.class, "menuIndex", 1);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
    }

    /** A challenge match with character ch, dealt and bid, up to the first frame of play (state 4). */
    static void play(int ch) {
        enterChallenge(90);
        Phone.frames(150);
        for (int i = 0; i < 3 && GameLogic.selectedIndex != ch; i++) Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        toPlay();
    }

    /** Frames to the first frame of play; the player bids whatever the bid box points at. */
    static void toPlay() {
        for (int i = 0; i < 1500 && GameLogic.state != 4; i++) {
            if (GameLogic.state == 2) Phone.press(Phone.FIRE);
            else Phone.frames(1);
        }
        assertEquals(4, GameLogic.state);
    }

    static boolean onScreen(int sprite) {
        int x = LandlordCanvas.sprites[sprite].xPos;
        return x > 0 && x < 240;
    }

    /** The caption banner's text, its lines joined. */
    static String caption() {
        StringBuilder s = new StringBuilder();
        for (String line : LandlordCanvas.slideLines) s.append(line);
        return s.toString();
    }

    static void frame() {
        drawn.clear();
        Phone.frames(1);
    }

    @Test
    public void characterSelectWalksInBrowsesAndGoesBack() {
        GameLogic.selectedIndex = 0;
        enterChallenge(LandlordCanvas.STARTING_TOTAL);
        assertEquals(0, GameLogic.state);
        assertFalse(onScreen(2) || onScreen(3) || onScreen(4));
        Phone.frames(150);
        assertTrue(onScreen(2) && onScreen(3) && onScreen(4));
        frame();
        assertTrue(drawn.containsAll(java.util.Arrays.asList("技能：顺手牵羊", "(尚未开启)", "(当前:60斗米)")));
        // 90 are needed: confirm does nothing.
        Phone.press(Phone.FIRE);
        Phone.frames(12);
        assertEquals(0, GameLogic.state);
        assertFalse((Boolean) get("characterChosen"));
        Phone.press(Phone.RIGHT);
        frame();
        assertEquals(1, GameLogic.selectedIndex);
        assertTrue(drawn.contains("技能：弃车保帅") && drawn.contains("(已开启)") && !drawn.contains("(当前:60斗米)"));
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        assertEquals(2, GameLogic.selectedIndex);
        // A text longer than the box: the down arrow, then scrolled to its end, the up arrow only.
        String kept = GameTexts.characters[2][7];
        GameTexts.characters[2][7] = "1|2|3|4|5|6|7|8|";
        try {
            frame();
            assertTrue(drawn.contains("down") && !drawn.contains("up"));
            for (int i = 0; i < 12; i++) Phone.press(Phone.DOWN);
            frame();
            assertTrue(LandlordCanvas.textScroll > 0);
            assertTrue(drawn.contains("up") && !drawn.contains("down"));
            int end = LandlordCanvas.textScroll;
            Phone.press(Phone.UP);
            assertEquals(end - 1, LandlordCanvas.textScroll);
        } finally {
            GameTexts.characters[2][7] = kept;
        }
        Phone.press(Phone.LEFT);
        assertEquals(0, LandlordCanvas.textScroll);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(4, LandlordCanvas.gameStatus);
        // Back in again: the walk-in starts over.
        enterChallenge(LandlordCanvas.STARTING_TOTAL);
        Phone.frames(150);
        assertTrue(onScreen(2) && onScreen(3) && onScreen(4));
    }

    @Test
    public void pickGivesBlackFramesTierSeatsDealAndBidding() {
        enterChallenge(60);
        Phone.frames(150);
        while (GameLogic.selectedIndex != 1) Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE); // the first of the nine black frames
        // Browsing or going back on the black screen changes nothing: character 0 needs 90.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.SOFT_RIGHT);
        for (int i = 0; i < 5; i++) {
            assertTrue(LandlordCanvas.gameStatus == 16 && GameLogic.state == 0 && (Boolean) get("characterChosen"));
            Phone.frames(1);
        }
        Phone.frames(1);
        assertEquals(1, GameLogic.state);
        // 60 against levelThreshold 200: tier 0, the plain backdrop.
        assertTrue(num("bgLevel") == 0 && !LandlordCanvas.darkBackground && LandlordCanvas.background3 != null);
        // Character 1 (sprite 3) at the player's seat, the others on seats 1 and 2.
        assertTrue(GameLogic.selectedIndex == 1 && bytes("seatCharacters")[0] == 1);
        assertTrue(LandlordCanvas.sprites[3].xPos == 20 && LandlordCanvas.sprites[3].yPos == 281);
        assertEquals(120, game.scores[1] + game.scores[2]);
        for (int i = 0; i < 300 && GameLogic.state == 1; i++) Phone.frames(1);
        assertEquals(2, GameLogic.state);
        assertArrayEquals(new int[] { 17, 17, 17 }, game.handSizes);
        toPlay();
        assertEquals(54, game.handSizes[0] + game.handSizes[1] + game.handSizes[2]);
    }

    @Test
    public void backgroundTierFollowsTheTotal() {
        play(2);
        int[][] cases = { { 199, 0, 0 }, { 200, 1, 1 }, { 399, 1, 1 }, { 400, 2, 0 } }; // total, tier, dark
        for (int[] c : cases) {
            game.scores[0] = c[0];
            game.setState((byte) 0);
            Phone.set(game, "characterChosen", true);
            Phone.set(game, "dealReady", false);
            GameLogic.roundTicks = 0;
            Phone.frames(9);
            assertEquals("total " + c[0], 1, GameLogic.state);
            assertEquals("total " + c[0], c[1], num("bgLevel"));
            assertEquals("total " + c[0], c[2] == 1, LandlordCanvas.darkBackground);
        }
    }

    static byte[][] hands() { return (byte[][]) get("hands"); }

    @Test
    public void skillKeyOpensThePanelOncePerMatch() {
        play(1); // 小翠: discard a chosen card
        game.currentSeat = 0;
        Sprite.frameChanged = true;
        int n = game.handSizes[0];
        byte[] before = hands()[0].clone();
        Phone.press(42);
        assertEquals(10, GameLogic.state);
        Phone.frames(9); // the panel's frame opens
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals(6, LandlordCanvas.soundId); // the skill's sound
        assertEquals(n - 1, game.handSizes[0]);
        assertEquals(before[n - 1], hands()[0][n - 2]); // the last but one went
        assertArrayEquals(java.util.Arrays.copyOf(before, n - 2), java.util.Arrays.copyOf(hands()[0], n - 2));
        SkillTest.answeredBy(0);
        for (int i = 0; i < 20 && GameLogic.state != 4; i++) Phone.frames(1);
        assertEquals(4, GameLogic.state);
        // A second use: the warning strip, then play goes on.
        Sprite.frameChanged = true;
        Phone.press(42);
        assertEquals(13, GameLogic.state);
        boolean warned = false;
        for (int i = 0; i < 40 && GameLogic.state == 13; i++) {
            frame();
            warned |= drawn.contains("一局只能使用一次技能");
        }
        assertTrue(warned);
        assertEquals(4, GameLogic.state);
        assertEquals(n - 1, game.handSizes[0]);
    }

    /** Seat s, to move, holds its first 12 cards, regrouped, and may use its skill. */
    static void readyToUse(int s) {
        game.handSizes[s] = 12;
        Phone.call(game, "refreshSeat", s);
        ((CardGrouper[]) get("piles"))[s].analyze();
        bytes("skillUsed")[s] = 0;
        game.currentSeat = (byte) s;
        Phone.set(game, "stallCount", (byte) 0);
        Phone.set(game, "moveDue", false);
    }

    @Test
    public void opponentSkillAnnouncesSlidesItsBannerAndBlocksTheNext() {
        play(0); // the opponents are 小翠 (discard) and 铁蛋 (give)
        byte[] ci = bytes("seatCharacters");
        int s = ci[1] == 1 ? 1 : 2, o = 3 - s;
        readyToUse(s);
        frame();
        assertTrue(GameTexts.dialogues[1][7].equals(LandlordCanvas.bubbleText) && LandlordCanvas.bubbleSide == s);
        assertTrue(game.handSizes[s] == 11 && bytes("skillUsed")[s] == 1 && LandlordCanvas.skillActive);
        assertEquals(200, LandlordCanvas.slideX); // sliding in from the right
        assertEquals(GameTexts.skills[1], caption());
        // While the banner slides in, holds and slides out, the other opponent may not use its skill.
        boolean held = false, ending = false;
        readyToUse(o);
        for (int i = 0; i < 100 && LandlordCanvas.skillActive; i++) {
            readyToUse(o);
            Phone.frames(1);
            held |= LandlordCanvas.slideX == 0;
            ending |= LandlordCanvas.slideEnding;
            assertEquals(0, bytes("skillUsed")[o]);
        }
        assertTrue(held && ending);
        assertTrue(!LandlordCanvas.skillActive && num("caption") == 16);
        readyToUse(o);
        Phone.frames(1);
        assertTrue(bytes("skillUsed")[o] == 1 && num("caption") == 2);
        assertEquals(GameTexts.dialogues[2][7], LandlordCanvas.bubbleText);
    }

    @Test
    public void resultScreenLaysOutTheCharactersByChoiceAndOutcome() {
        play(0);
        // chosen, win, then sprite / sequence / x for each sprite the layout moves
        int[][] cases = {
            { 0, 1, 3, 10, 268, 4, 10, 268, 2, 11, 328 }, { 0, 0, 2, 10, 260, 3, 11, 328, 4, 11, 328 },
            { 1, 1, 2, 10, 260, 3, 11, 328 }, { 1, 0, 2, 11, 328, 3, 10, 268 },
            { 2, 1, 2, 10, 260, 4, 11, 328 }, { 2, 0, 2, 11, 328, 4, 10, 260 } };
        for (int[] c : cases) {
            String name = "character " + c[0] + (c[1] == 1 ? " won" : " lost");
            game.setState((byte) 4);
            game.currentSeat = 0;
            game.handSizes[2] = 0; // seat 2 has played out: a win beside landlord 1, a loss against landlord 2
            Phone.set(game, "landlord", (byte) (c[1] == 1 ? 1 : 2));
            GameLogic.selectedIndex = (byte) c[0];
            for (int i = 0; i < 300 && GameLogic.state != 11; i++) Phone.frames(1);
            assertEquals(name, 11, GameLogic.state);
            assertEquals(name, c[1] == 1, GameLogic.playerResult > 0);
            for (int k = 2; k < c.length; k += 3) {
                assertEquals(name, c[k + 1], sequence(c[k]));
                assertEquals(name, c[k + 2], LandlordCanvas.sprites[c[k]].xPos);
                assertFalse(name, LandlordCanvas.sprites[c[k]].facingRight);
            }
        }
    }
}
