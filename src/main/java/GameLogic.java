/*
 * Sets up and resets the per-round state for three seats (card groupers, hands, played cards,
 * scores and counters) and arranges three seat sprites. The constructor fixes display defaults and
 * then calls initialize. initialize creates any arrays that are null, clears the per-round
 * counters and calls advanceTurn, which in play modes 1 and 2 either moves to the next seat with
 * state 1 or sets state 0. releaseArrays drops those arrays, and the null checks in initialize
 * then rebuild them. setupSeats and setSeatSprites place and animate sprites 2 to 4 by the static
 * selectedIndex.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Several fields are static (state, selectedIndex, phase, mode, moveCount and others), so every
 * instance reads and writes the same copies; initialize resets phase and mode for all of them.
 */
public final class GameLogic {

    /**
     * Target for every paint call in drawFrame; it is used without a null check, so it must be set
     * before the first frame.
     */
    private Graphics graphics;
    /**
     * Width of a card face, used to space the bottom cards (cardWidth + 19 apart) and to
     * right-align seat 1's face-up column at x = 240 - cardWidth.
     */
    private int cardWidth;
    /**
     * Height of the message strip in state 13: the lower yellow line sits at 255 + cardHeight + 1
     * and the black box is cardHeight + 5 tall.
     */
    private int cardHeight;
    /**
     * The three cards taken from the deck in the deckCount == 54 step; they are drawn as backs in
     * states 1 and 2 and face up from state 3 on.
     */
    private byte[] bottomCards;
    /**
     * Remaining deck: only the first deckCount entries are live, and popDeckCard removes one of
     * them at a random position.
     */
    private byte[] deck;
    /**
     * The bottom-card draw and hand fill in drawFrame run in any frame where this equals 54.
     */
    private byte deckCount;
    // 플레이어들의 패더미
    /**
     * Three groupers, one per seat, built in initialize. releaseArrays clears their inner arrays
     * before dropping the array itself.
     */
    /**
     * One CardGrouper per seat; state 4 calls analyze() on the current seat's pile whenever
     * handReady for that seat is 0.
     */
    /**
     * One grouper per seat: after a seat's hand changes it must be reset, reclassified through
     * refreshSeat, then analyzed.
     */
    /** The groups of cards found in each player's hand.*/
    /**
     * Per-player groupings of the hand; the copy lists (quads, jokers, pairs) are what most checks
     * read.
     */
    private CardGrouper[] piles; // 各家手牌分析
    /**
     * Indexed by seat; evaluate reads the third seat's singles count from here.
     */
    /**
     * Per-seat groupings read only by isDominated, which treats element 0 of each list as the
     * bound to compare against.
     */
    private CardGrouper[] foundations;
    /**
     * Slot 0 is never written here; setupSeats sets only slots 1 and 2, and always one of the
     * pairs 30/60, 30/90 or 60/90.
     */
    /**
     * scores[0] is the player's total, checked against each character's threshold and against
     * levelThreshold; scores[1] and scores[2] are reloaded from the opponents' character rows when
     * a new match starts.
     */
    /**
     * Running totals kept per seat as three entries; planMove never reads or writes them.
     */
    int[] scores = { 0, 0, 0 };
    private int savedScore;
    /**
     * hands[seat][k] holds the card at position k; an entry of 0 or less counts as an empty slot
     * and is filled from the deck in the 54-card step.
     */
    /**
     * One card-code array per seat, kept sorted by insertSorted; handSizes holds how many entries
     * of each are in use.
     */
    /**
     * Per-seat hands kept in descending order, jokers (52 and up) first and then rank card % 13;
     * handSizes gives how many leading entries are live.
     */
    /** The cards that each player holds.*/
    /**
     * Card codes per player: 0–51 hold rank code % 13, and 52 and 53 are matched separately from
     * ranks. Only the first handSizes[player] entries are live.
     */
    /**
     * Cards held by each seat, indexed by seat and then by position; only the first
     * handSizes[seat] entries count as live cards.
     */
    /**
     * Each seat's cards. A value below 52 has rank value % 13, and every rank test here skips values
     * of 52 or more.
     */
    /**
     * Each seat's cards; only the first handSizes[seat] entries are live, and useCharacterSkill stops
     * adding cards at 20.
     */
    private byte[][] hands;
    // 각 플레이어가 가진 패수 배열
    /**
     * Each of the three counts is reset to 17 in initialize, within the 20-slot capacity of each
     * row in hands and playedCards.
     */
    /**
     * Cards currently held per seat; when the seat before currentSeat reaches 0, state 4 ends the
     * round.
     */
    /** The amount of cards left in each player's hand.*/
    /**
     * Live card count per seat. It bounds the selection loops and shrinks by one for each card
     * removed after a successful play.
     */
    int[] handSizes; // 各家手牌张数
    /**
     * Per-position flag for seat 0's hand: 1 draws that card 5 px higher (y 250 instead of 255)
     * and picks the second half of the pointer image.
     */
    /**
     * Per-position flags set by insertSorted only when landlord is seat 0.
     */
    /** The cards marked in the user's hand.*/
    /**
     * Player 0's selection marks, indexed like hands[0].
     */
    /**
     * Selection marks in parallel with the current seat's hand: a 1 at index i means
     * hands[currentSeat][i] is chosen. The array is shared rather than kept per seat, so it must
     * be at least as long as the hand being evaluated.
     */
    /**
     * Per-index marks on seat 0's hand: for seat 0, planMove sets entries here instead of removing
     * cards.
     */
    byte[] raised; // 玩家手牌逐张标记
    /**
     * Per-seat flag: 0 means the seat's pile must be refreshed and analyzed again before it acts;
     * a pass clears it for the next seat.
     */
    /**
     * Per seat, 0 means the hand must be classified into its CardGrouper again before bidding
     * logic reads piles.
     */
    /**
     * Cleared for the current seat at the end of every move, and for an opponent when it plays the
     * jokers or a bomb under kind 13.
     */
    /**
     * Per-seat flag that is zeroed for both the outgoing and the incoming seat whenever a play is
     * accepted.
     */
    private byte[] handReady;
    /**
     * Records mode for a seat that passes while the pass condition on mode and rankToBeat holds.
     */
    /**
     * Per-seat mark that is cleared only when the accepted play is a pair (mode 5) or a single
     * (mode 6).
     */
    /**
     * Per-seat marks. A value of 5 gets special handling, and a nonzero landlord mark is copied into
     * mode.
     */
    private byte[] comboMarks;
    /**
     * For seats 1 and 2, a value of 1 paints that seat's character sprite instead of the counter
     * background.
     */
    /** Set for a player who has two cards or fewer left.*/
    /** The players gaming state. */
    private byte[] nearlyOut;
    /**
     * Per-seat passed marker; when the seat before the passing one is also marked, the current
     * lead is over and mode is reset.
     */
    /** Set for a player who has passed.*/
    /**
     * Per-player pass flags; two consecutive passes end the round of answers.
     */
    /**
     * Per-seat flag. When seats 1 and 2 both hold 1, the preset-mode path trusts mode instead of
     * comparing card counts. The next seat's entry is reset to 0 after each accepted play.
     */
    /**
     * A value of 1 sends announcePlay down the sound-3 path instead of the mode-based sounds.
     */
    /**
     * Per-seat flag: case 0 of useCharacterSkill takes cards from the first seat whose flag is 0, and case
     * 8 resets all three to 0.
     */
    private byte[] passed;
    /**
     * 1 shows an opponent's hand face up as a vertical column; any other value shows a fan of card
     * backs with a count.
     */
    private byte[] faceUp;
    /**
     * Zeroed when a card is raised or lowered and on a pass; key 16 increments it.
     */
    /** Which candidate the user's marked cards are taken from; 0 if none.*/
    /**
     * For player 0, a 1-based choice among candidates, then quads, then the joker pair; 0 means
     * none or wrapped.
     */
    /**
     * When positive, the play is not recognised from its cards; the stored or pending mode is used
     * as it is. It returns to 0 after every accepted play.
     */
    byte hintIndex;
    /**
     * Cards each seat last put on the table; a pass clears the next seat's row up to its
     * playedCounts entry and then zeroes that count.
     */
    /**
     * Cards on the table for each seat, with playedCounts as their lengths; the take-back skill
     * reads seat 2's pile first and falls back to seat 1's.
     */
    /** The cards each player played in the current turn.*/
    /**
     * Cards put on the table by each seat in the current evaluation, filled in hand order. The
     * recognition path sorts the current seat's row before any pattern test reads it.
     */
    /**
     * Cards a computer seat has put down this turn, with playedCounts as the fill level that every
     * play appends at.
     */
    /**
     * Cards each seat has played, with their counts in playedCounts; isStraight reads the count
     * for currentSeat.
     */
    private byte[][] playedCards;
    /**
     * When both playedCounts[1] and playedCounts[2] are 0 the player is treated as leading: mode
     * can be cycled and a pass does not end the turn.
     */
    /** The amount of cards each player played in the current turn.*/
    /**
     * Number of valid entries in each seat's row of playedCards. Seats 1 and 2 are compared
     * against the current seat to decide whether this turn leads or must follow.
     */
    /**
     * The landlord's count must be positive before a reply bubble in column 3 is tried.
     */
    private int[] playedCounts;
    /**
     * Written only through setState in this class, so the sound that goes with state 1 plays
     * whenever that state is set here.
     */
    /**
     * Selects the branch of drawFrame's switch; the paint code above the switch also reads it (0
     * skips the table, 1 and 2 hide the bottom cards, 4 and up show the bid figures).
     */
    static byte state;
    /**
     * When true, state 3 shows the yes/no prompt for using the item named by promptTexts[phase - 1].
     */
    /**
     * When true, the preset-mode path uses mode or pendingMode directly. It is cleared after
     * every accepted play.
     */
    private boolean askUseItem;
    private boolean waiting;
    byte lastAction;
    /**
     * Index 0..2 of the chosen seat. Sprite 2 + selectedIndex is the one that setSeatSprites and
     * setupSeats treat specially.
     */
    /**
     * Character highlighted on the select screen, kept in 0..2 by wrap-around; the result screen
     * also uses it to choose its sprite layout.
     */
    public static byte selectedIndex = 0;
    /**
     * Select-screen frame counter, capped at 10000; sprite cues fire at exactly 140 and 147, and
     * the menu becomes active after 147.
     */
    public static int frameTimer = 0;
    /**
     * Set when a character the player can afford is confirmed; state 0 then hides sprite 16,
     * paints black and after 9 frames starts the round.
     */
    boolean characterChosen;
    private Image resultImage;
    private Image continueImage;
    /**
     * Background tier 0, 1 or 2 chosen from scores[0] against levelThreshold and twice
     * levelThreshold; state 5 raises it during a match as the score crosses those marks.
     */
    private byte bgLevel;
    /**
     * Frame counter for opponents' idle remarks during the player's turn; it wraps at 400.
     */
    private int chatterTicks;
    /**
     * Counts black frames after a character is confirmed; the round is set up when it reaches 9.
     */
    public static int roundTicks = 0;
    /**
     * Counts frames between top-bar rotations; once above 99 the visible bar slides out, and the
     * count restarts only when the next bar has fully arrived.
     */
    private int topBarTicks;
    /**
     * Which top bar is currently featured: 0 slides the card bar out and the score bar in, 1 the
     * score bar out and the extra bar in, 2 the extra bar out and the card bar in.
     */
    private int shownBar;
    /**
     * On the result screen, chooses which of sprites 3 and 4 is painted next to sprite 2.
     */
    private int opponentOrder;
    private int seatLayout;
    /**
     * Rebuilt from scratch every frame on the select screen from the highlighted character's text
     * entries.
     */
    private String characterText;
    /**
     * Horizontal shift added to the unlock status lines drawn under the character text.
     */
    private int textOffset;
    // Posições Y das três barras do topo
    private int cardBarY;
    /**
     * Each bar's Y ranges from -35 (fully above the screen) to 0 (fully shown), moving 2 px per
     * frame.
     */
    private int scoreBarY;
    private int extraBarY;
    // Animação da distribuição das cartas
    private int shownCount;
    /**
     * Counts loop passes during the deal; every fourth pass adds one visible card, and once the
     * deal is done it times the short reveal in seat 0's branch.
     */
    private int dealTicks;
    private boolean revealing;
    private boolean dealDone;
    /**
     * Static x/y pairs, one per seat.
     */
    /**
     * Per-seat anchor points for played cards and the pass image, indexed by seat 0 to 2.
     */
    private static int[][] playedPositions = { { 120, 215 }, { 157, 155 }, { 65, 185 } };
    /**
     * Index of the pointed card in seat 0's hand; arrow handling wraps it between 0 and
     * handSizes[0] - 1.
     */
    /**
     * Reset to 0 each time the turn passes to the next seat.
     */
    /**
     * Reset to 0 together with the candidates list after an accepted play.
     */
    byte cursor;
    /**
     * Hold-to-repeat counter for the cursor keys; a step is taken at counts 10, 15 and 20, then at
     * every even count.
     */
    static int moveCount;
    /**
     * Static x/y pairs, one per seat, in the same row order as playedPositions.
     */
    private static int[][] markerPositions = { { 110, 220 }, { 135, 160 }, { 65, 187 } };
    /**
     * When true while state is 0, drawFrame switches to state 1 before the switch runs, so the
     * state 1 branch executes in the same frame.
     */
    boolean dealReady;
    boolean openingChat;
    /**
     * Turn counter used after the item prompt is declined: currentSeat becomes ++bidTurn % 3, and
     * a negative value returns to state 0 instead.
     */
    int bidTurn;
    /**
     * Seat whose character speaks the end-of-round line; when it is 0, one of seats 1 or 2 is
     * picked at random.
     */
    /**
     * Seat compared with 0 to decide raised marking, the seat that speaks in showSkillReaction and
     * the pass target in updateSkillPanel.
     */
    /** The seat of the landlord.*/
    /** The lead player index. */
    /**
     * Seat index that the side-seat tests below compare against; with seats 0 to 2, 3-player-landlord
     * is the remaining seat.
     */
    /**
     * Seat compared against in useCharacterSkill cases 2 and 6 and in chooseAction to pick who gives or
     * takes cards.
     */
    private byte landlord;
    /**
     * Seat whose turn it is, advanced modulo 3; key input for cards and passes is only read when
     * it is 0.
     */
    /** The seat whose turn it is.*/
    byte currentSeat; // Player position
    /**
     * Drawn on the score bar from state 4 on.
     */
    /**
     * 0 while nobody has bid, otherwise the best bid so far, from 1 to 3.
     */
    private byte highestBid;
    private byte bidRounds;
    private byte ticks;
    /**
     * Bid menu cursor: 0, 1 and 2 select bids 3, 2 and 1, and 3 selects the pass option.
     */
    byte bidCursor;
    private int textX;
    /**
     * Drawn on the score bar from state 4 on, starting 4 px further left when it has two digits,
     * so its right edge stays in place.
     */
    /**
     * Doubled by a left shift on every mode 7 or 8 play, so 1 becomes 2, then 4.
     */
    private byte multiplier;
    private byte bombTotal;
    private byte rocketCount;
    private byte springCount;
    /**
     * Filled by computeScores; results[0] > 0 selects the win line, image and sound, otherwise the
     * loss ones.
     */
    private int[] results;
    private String[] resultTexts;
    /**
     * Copy of results[0], taken when the result screen is built.
     */
    public static int playerResult;
    /**
     * Frame counter for state 5: sprite 7 is painted above 10, drawScorePanel runs from 20, and at 100
     * the result screen is loaded and the counter goes back to 0.
     */
    public static byte roundEndFrames;
    private int elapsedTicks;
    /**
     * Y of the result image, which slides down 2 px per frame to 40; input to start a new match is
     * accepted only once it gets there.
     */
    private int resultY;
    /**
     * Set to 0,0,0,1,1,1 when the item prompt is accepted, just before moving to state 6.
     */
    private byte[] tempRolls;
    private byte lastRow;
    int nextIndex;
    /**
     * Length of the yellow lines in the state 13 message strip; it grows and then shrinks in 30 px
     * steps.
     */
    /**
     * Length of the two frame lines in updateSkillPanel, stepped by 30 each frame.
     */
    private int barWidth;
    /**
     * Frames the strip is held at full width; the strip starts shrinking once this passes 5.
     */
    /**
     * Frames the hint for characters 2 and 3 has been shown, capped at 20.
     */
    private byte barTicks;
    /**
     * updateSkillPanel uses this as the index of the highlighted card in seat 0's hand.
     */
    /**
     * Set to handSizes[0] - 1, the last live index of seat 0's hand, just before seat 0 is sent to
     * phase 10.
     */
    byte panelCursor;
    /**
     * True while the strip is widening; it is set back to true when the strip closes so the next
     * warning starts by growing again.
     */
    private boolean barGrowing;
    /**
     * Set to 0 whenever the pause menu (state 7) is opened.
     */
    byte menuIndex;
    /**
     * Reset to 0 when the exit confirm sends the game back to gameStatus 4.
     */
    public static int introFrames;
    /**
     * Y positions of the four menu words; the pointer image is drawn at menuY[menuIndex].
     */
    private int[] menuY;
    /**
     * One-based index into promptTexts: state 3 reads promptTexts[phase - 1], so it must be at least 1
     * whenever askUseItem is true.
     */
    /**
     * Set to 3 when the seat passes. Because it is static, the value is visible to every instance.
     */
    private static byte phase;
    private static String[] promptTexts;
    boolean dealSoundMuted;
    private byte caption;              // índice da mensagem atual (16 = nenhuma)
    /**
     * Appended to the caption text only when caption is 2; it is cleared when the banner finishes.
     */
    private String captionSuffix;
    /**
     * Height passed to drawSlideBanner, computed once per caption from the wrapped line count.
     */
    private int captionHeight;
    /**
     * Picks the side buttons in state 9: 0 shows only the first mode button, anything else only
     * the second.
     */
    byte viewedSeat;
    /**
     * Byte counter: the 125-frame limit in updateHandViewer stays below the byte maximum of 127.
     */
    private byte idleTicks;
    /**
     * Reset to 0 just before sortedBottomCards is sorted.
     */
    /**
     * Where insertSorted resumes its search; it must be set to 0 before a new batch of inserts
     * into a hand.
     */
    /**
     * Reset to 0 before each run of insertSorted calls in useCharacterSkill.
     */
    private int insertIndex;
    /**
     * Holds the three bottom cards copied out of bottomCards and then sorted.
     */
    /**
     * Its first three entries are the cards moved into the winning bidder's hand once bidding
     * ends.
     */
    private byte[] sortedBottomCards;
    /**
     * Both counters are zeroed together with mode when a lead ends after two passes in a row.
     */
    /** The number of groups in the play to beat.*/
    /**
     * Length of the current run in ranks; a four-of-a-rank play sets it to 1.
     */
    /**
     * Length of the combination in units of its repeating group. A straight counts single cards, a
     * pair chain counts pairs, and a triple chain counts triples. Solo combinations use 1.
     */
    private int chainLength;
    /** The rank that a following play must beat.*/
    /**
     * The highest rank of the play to beat, 0 after a reset.
     */
    /**
     * Value the next play must beat. Normally this is a rank from 0 to 12. A single joker, or the
     * mode 13 four-card case, stores the raw card index (52 or more) so it is above every plain
     * rank: for example, 53 > 12.
     */
    /**
     * Bubbles in modes 4, 5, 6, 11 and 12 need at least 8 here.
     */
    private int rankToBeat;
    /**
     * Play type of the current lead, 0..6: key 16 cycles it while the player leads, and passes or
     * a finished lead put it back to 0.
     */
    /** The kind of the play to beat; 0 when a player leads freely.*/
    /**
     * Kind of play on the table, shared by all instances; 0 means the next play is a free lead.
     */
    /** The kind of the current play. */
    /**
     * Shared play kind: planMove switches on it and rewrites it after each play.
     */
    /**
     * Static, so it is shared by all instances; it indexes levels in chooseAction and is reset to
     * 0 by case 8.
     */
    static byte mode;
    /**
     * One-shot mode override. The preset-mode path copies it into mode and zeroes it, so it
     * applies to a single evaluation only.
     */
    private static byte pendingMode;
    /**
     * Counts animation frames while an opponent waits to move. Once it passes 15, `moveDue` is
     * set and the count starts again from 0.
     */
    private byte stallCount;
    /**
     * Set when key 16 is pressed during the player's turn.
     */
    /** If a seat is due to move.*/
    private boolean moveDue;
    /** If an opponent picks from all the combinations in its hand.*/
    private boolean wideSearch;
    /**
     * Emptied on every pass by the player.
     */
    /** The candidate ranks for the current move.*/
    /**
     * Ranks able to answer the current play, read as Integer.
     */
    /**
     * Emptied after every accepted play.
     */
    private Vector candidates;
    /** The rank that the kicker cards must not have.*/
    private int excludedRank;
    /**
     * Character index for each seat; it indexes GameTexts.dialogues and GameTexts.characters,
     * chooses sprite 2 + index, and gates that seat's skill in state 4.
     */
    /**
     * Per-seat index: seat 0's value picks the updateSkillPanel case, and each seat's value picks its
     * sprite and dialogue row.
     */
    /** The character of each opponent.*/
    /**
     * Per-seat row into GameTexts.dialogues and GameTexts.characters.
     */
    /**
     * Per seat, this selects both the useCharacterSkill case and the row of GameTexts.characters used for
     * captions and style.
     */
    private byte[] seatCharacters;
    private boolean declarerSide;
    private boolean flagged;
    /**
     * May be null; when present, every element is zeroed at the end of each move.
     */
    /**
     * Seven tallies. Index 0 counts the categories the landlord wins, and indexes 1 to 6 flag each
     * won category.
     */
    private byte[] levels;
    /** The cards taken so far for the current group.*/
    /**
     * Cards of the current rank taken so far; it lives across calls and is zeroed each time a rank
     * is finished.
     */
    /**
     * Cards of the current rank matched so far while building a group; reset to 0 whenever a group
     * is complete.
     */
    private byte countInRun;
    private boolean loaded;
    // 本轮行动标志 (0 未动, 1 已动)
    /**
     * Per-seat marker checked before a skill is used: a nonzero entry for seat 0 sends the skill
     * key to the state 13 warning, and for an opponent it blocks the automatic skill.
     */
    /**
     * Set to 1 for seat 0 once one of its skills has taken effect.
     */
    private byte[] skillUsed;
    private byte[] seatTotals;
    /**
     * When set in state 4, the current seat is passed to recordPass and the turn moves on,
     * instead of the seat being updated.
     */
    /**
     * Set only by case 0 of useCharacterSkill.
     */
    private boolean pendingPass;
    static {
	playerResult = 0;
	introFrames = 0;
	// Five prompt strings kept in the static promptTexts array.
	promptTexts = new String[] { "确定返回主菜单？", "确定退出游戏？", "确定过牌？", "资金不足无法比赛", "挑战成功" };
    }

    /**
     * The fields set here are not touched by initialize, so they keep these values across repeated
     * initialize calls on the same instance.
     */
    public GameLogic() {
	this.characterChosen = false;
	this.bgLevel = 0;
	LandlordCanvas.randomRange(20, 50);
	this.topBarTicks = 0;
	this.shownBar = 0;
	this.opponentOrder = 0;
	this.seatLayout = 0;
	this.textOffset = 20;
	this.cardBarY = 0;
	this.scoreBarY = -35;
	this.extraBarY = -35;
	this.cursor = 0;
	this.bidTurn = -1;
	this.textX = 60;
	this.multiplier = 1;
	this.elapsedTicks = (0);
	this.resultY = -44;
	this.tempRolls = new byte[6];
	this.barGrowing = (true);
	this.menuY = new int[] { 70, 100, 130, 160 };
	this.caption = 16;
	this.captionSuffix = "";
	this.excludedRank = 0;
	this.seatCharacters = new byte[3];
	this.declarerSide = (true);
	this.flagged = (false);
	this.cardWidth = 20;
	this.cardHeight = 28;
	// Copies the reference held in LandlordCanvas.graphics at this moment. The canvas must already
	// have set it, and a later reassignment on the canvas is not seen here.
	this.graphics = LandlordCanvas.graphics;
	// Runs last, so every default above is in place. Because bidTurn is -1, the advanceTurn it
	// ends with sets state 0 rather than choosing a seat.
	this.initialize();
    }

    /**
     * Can be called again between rounds. Each allocation is guarded by a null check, so arrays
     * are reused, or rebuilt after releaseArrays has nulled them.
     */
    final void initialize() {
	if (this.piles == null) {
	    this.piles = new CardGrouper[3];
	    this.foundations = new CardGrouper[3];
	    int i = 0;
	    while (i < 3) {
		this.piles[i] = new CardGrouper();
		this.foundations[i] = new CardGrouper();
		i++;
	    }
	}
	if (this.bottomCards == null) {
	    this.bottomCards = new byte[3];
	    this.sortedBottomCards = new byte[3];
	}
	// This one check also guards handSizes, playedCounts, handReady, comboMarks, nearlyOut, passed,
	// faceUp and results. It relies on those being null exactly when hands is null.
	if (this.hands == null) {
	    this.hands = new byte[3][];
	    this.playedCards = new byte[3][];
	    int i = 0;
	    while (i < 3) {
		// 54 - 34 gives a capacity of 20 cards per seat, which leaves room above the starting
		// count of 17.
		this.hands[i] = new byte[54 - 34];
		this.playedCards[i] = new byte[54 - 34];
		i++;
	    }
	    this.handSizes = new int[3];
	    this.playedCounts = new int[3];
	    this.handReady = new byte[3];
	    this.comboMarks = new byte[3];
	    this.nearlyOut = new byte[3];
	    this.passed = new byte[3];
	    this.faceUp = new byte[3];
	    this.results = new int[3];
	}
	if (this.raised == null)
	    this.raised = new byte[54 - 34];
	// raised is cleared on every call, not only when it is first allocated, so marks from the
	// previous round cannot carry over.
	byte i = 0;
	while (i < 54 - 34) {
	    this.raised[i] = 0;
	    i++;
	}
	i = 0;
	// comboMarks, nearlyOut and results are allocated but not cleared here, so they keep values from
	// earlier rounds until other code overwrites them.
	while (i < 3) {
	    this.handSizes[i] = (17);
	    this.playedCounts[i] = (0);
	    this.handReady[i] = 0;
	    this.passed[i] = 0;
	    this.faceUp[i] = 0;
	    i++;
	}
	if (this.deck == null)
	    this.deck = new byte[54];
	i = 0;
	// Fills deck with the identity sequence 0..53; deckCount is set to match its length.
	while (i < 54) {
	    this.deck[i] = ((byte) i);
	    i++;
	}
	this.deckCount = 54;
	this.shownCount = (0);
	this.dealTicks = (0);
	this.revealing = (false);
	this.dealDone = (false);
	this.landlord = 3;
	this.currentSeat = 0;
	this.bidCursor = 0;
	this.bidRounds = 0;
	this.highestBid = 0;
	this.multiplier = 1;
	this.bombTotal = 0;
	this.rocketCount = 0;
	this.springCount = 0;
	this.chatterTicks = (0);
	this.hintIndex = 0;
	GameLogic.phase = 0;
	this.menuIndex = 0;
	this.stallCount = 0;
	GameLogic.mode = 0;
	// Reuses the existing Vector by emptying it, so no new object is allocated on each reset; it
	// is created only on first use or after releaseArrays.
	if (this.candidates == null) {
	    this.candidates = new Vector();
	} else {
	    this.candidates.removeAllElements();
	}
	this.askUseItem = (true);
	this.loaded = (false);
	Sprite.animationsEnabled = (true);
	Sprite.frameChanged = (true);
	// Unlike the arrays above, these two are allocated fresh on every call, which also zeroes
	// them.
	this.seatTotals = new byte[3];
	this.skillUsed = new byte[3];
	// Must stay last: it reads bidTurn and sets state, and the state must be decided only after
	// every counter above is reset.
	this.advanceTurn();
    }

    /**
     * Has no effect outside play modes 1 and 2. The seat rotates only once bidTurn is
     * non-negative; the constructor starts it at -1.
     */
    private void advanceTurn() {
	if (LandlordCanvas.playMode == 2 || LandlordCanvas.playMode == 1) {
	    this.waiting = (false);
	    // A byte, so it wraps to -128 after 127.
	    this.lastAction++;
	    if (this.bidTurn >= 0) {
		// Pre-increments and then takes mod 3. For example, bidTurn 2 becomes 3, giving seat 0,
		// and bidTurn 0 becomes 1, giving seat 1.
		this.currentSeat = ((byte) (++this.bidTurn % 3));
		this.setState(((byte) 1));
		return;
	    }
	    this.setState(((byte) 0));
	}
    }

    /**
     * Nulls every array reference so it can be reclaimed; any use of these fields before the next
     * initialize call will hit null.
     */
    private void releaseArrays() {
	if (this.piles != null) {
	    int i = 0;
	    while (i < 3) {
		// Only the groupers in piles have their inner arrays cleared one by one; foundations is
		// simply dropped.
		CardGrouper grouper = this.piles[i];
		grouper.singles = null;
		grouper.pairs = null;
		grouper.triples = null;
		grouper.singleChains = null;
		grouper.pairChains = null;
		grouper.tripleChains = null;
		grouper.quads = null;
		grouper.jokers = null;
		grouper.copy = null;
		i++;
	    }
	}
	this.piles = null;
	this.foundations = null;
	this.bottomCards = null;
	this.sortedBottomCards = null;
	this.hands = null;
	this.playedCards = null;
	this.handSizes = null;
	this.playedCounts = null;
	this.handReady = null;
	this.comboMarks = null;
	this.nearlyOut = null;
	this.faceUp = null;
	this.results = null;
	this.resultTexts = null;
	this.raised = null;
	this.deck = null;
	this.candidates = null;
	this.seatTotals = null;
	this.skillUsed = null;
	// Only a request to the VM; collection is not guaranteed to happen.
	System.gc();
    }

    /**
     * Routes every state change made in this class, so the sound played on entering state 1 stays
     * with the change of state.
     */
    final void setState(byte newState) {
	GameLogic.state = newState;
	if (newState == 1) {
	    // dealSoundMuted keeps state 1 silent. The sound is also replayed if state 1 is set again while
	    // already in state 1.
	    if (!this.dealSoundMuted)
		LandlordCanvas.playSound(((byte) 5), 1);
	}
    }

    /**
     * Gives sprite 2 + selectedIndex sequence 2 and the other two sequence 1. For example,
     * selectedIndex 1 gives sprite 3 sequence 2. Any other value of selectedIndex leaves all three
     * unchanged.
     */
    static void setSeatSprites() {
	switch (GameLogic.selectedIndex) {
	case 0: {
	    LandlordCanvas.sprites[4].startSequence((1));
	    LandlordCanvas.sprites[3].startSequence((1));
	    LandlordCanvas.sprites[2].startSequence((2));
	    break;
	}
	case 1: {
	    LandlordCanvas.sprites[4].startSequence((1));
	    LandlordCanvas.sprites[3].startSequence((2));
	    LandlordCanvas.sprites[2].startSequence((1));
	    break;
	}
	case 2: {
	    LandlordCanvas.sprites[4].startSequence((2));
	    LandlordCanvas.sprites[3].startSequence((1));
	    LandlordCanvas.sprites[2].startSequence((1));
	}
	}
    }

    /**
     * Puts sprite 2 + selectedIndex at seat 0. The other two go to seats 1 and 2: the
     * lower-numbered sprite takes seat 1 when opponentOrder is 0, and the two swap when it is 1.
     * Seats 0 and 1 face right and seat 2 faces left. All three start sequence 3.
     */
    private void setupSeats() {
	// Local x/y table, one row per seat, indexed 0..2.
	int[][] seatPositions = { { 20, 281 }, { 26, 157 }, { 216, 157 } };
	if (LandlordCanvas.playMode == 2) {
	    // In mode 2 the seat-0 sprite comes from the existing selectedIndex, and only the order of
	    // the other two is random.
	    this.opponentOrder = LandlordCanvas.randomRange(0, 1);
	    switch (GameLogic.selectedIndex) {
	    case 0: {
		LandlordCanvas.sprites[2].xPos = (seatPositions[0][0]);
		LandlordCanvas.sprites[2].yPos = (seatPositions[0][1]);
		LandlordCanvas.sprites[2].facingRight = (true);
		LandlordCanvas.sprites[2].startSequence((3));
		if (this.opponentOrder == 0) {
		    LandlordCanvas.sprites[3].xPos = (seatPositions[1][0]);
		    LandlordCanvas.sprites[3].yPos = (seatPositions[1][1]);
		    LandlordCanvas.sprites[3].facingRight = (true);
		    LandlordCanvas.sprites[3].startSequence((3));
		    LandlordCanvas.sprites[4].xPos = (seatPositions[2][0]);
		    LandlordCanvas.sprites[4].yPos = (seatPositions[2][1]);
		    LandlordCanvas.sprites[4].facingRight = (false);
		    LandlordCanvas.sprites[4].startSequence((3));
		    // seatCharacters[0] holds the seat-0 sprite number minus 2, [1] the seat-2 sprite minus
		    // 2 and [2] the seat-1 sprite minus 2. Here that gives 0, 2, 1.
		    this.seatCharacters[0] = 0;
		    this.seatCharacters[1] = 2;
		    this.seatCharacters[2] = 1;
		    // Changing opponentOrder swaps scores[1] with scores[2], and seatCharacters[1] with
		    // seatCharacters[2], along with the two sprites.
		    this.scores[1] = 30;
		    this.scores[2] = 60;
		    return;
		}
		LandlordCanvas.sprites[4].xPos = (seatPositions[1][0]);
		LandlordCanvas.sprites[4].yPos = (seatPositions[1][1]);
		LandlordCanvas.sprites[4].facingRight = (true);
		LandlordCanvas.sprites[4].startSequence((3));
		LandlordCanvas.sprites[3].xPos = (seatPositions[2][0]);
		LandlordCanvas.sprites[3].yPos = (seatPositions[2][1]);
		LandlordCanvas.sprites[3].facingRight = (false);
		LandlordCanvas.sprites[3].startSequence((3));
		this.seatCharacters[0] = 0;
		this.seatCharacters[1] = 1;
		this.seatCharacters[2] = 2;
		this.scores[1] = 60;
		this.scores[2] = 30;
		return;
	    }
	    case 1: {
		LandlordCanvas.sprites[3].xPos = (seatPositions[0][0]);
		LandlordCanvas.sprites[3].yPos = (seatPositions[0][1]);
		LandlordCanvas.sprites[3].facingRight = (true);
		LandlordCanvas.sprites[3].startSequence((3));
		if (this.opponentOrder == 0) {
		    LandlordCanvas.sprites[2].xPos = (seatPositions[1][0]);
		    LandlordCanvas.sprites[2].yPos = (seatPositions[1][1]);
		    LandlordCanvas.sprites[2].facingRight = (true);
		    LandlordCanvas.sprites[2].startSequence((3));
		    LandlordCanvas.sprites[4].xPos = (seatPositions[2][0]);
		    LandlordCanvas.sprites[4].yPos = (seatPositions[2][1]);
		    LandlordCanvas.sprites[4].facingRight = (false);
		    LandlordCanvas.sprites[4].startSequence((3));
		    this.seatCharacters[0] = 1;
		    this.seatCharacters[1] = 2;
		    this.seatCharacters[2] = 0;
		    this.scores[1] = 30;
		    this.scores[2] = 90;
		    return;
		}
		LandlordCanvas.sprites[4].xPos = (seatPositions[1][0]);
		LandlordCanvas.sprites[4].yPos = (seatPositions[1][1]);
		LandlordCanvas.sprites[4].facingRight = (true);
		LandlordCanvas.sprites[4].startSequence((3));
		LandlordCanvas.sprites[2].xPos = (seatPositions[2][0]);
		LandlordCanvas.sprites[2].yPos = (seatPositions[2][1]);
		LandlordCanvas.sprites[2].facingRight = (false);
		LandlordCanvas.sprites[2].startSequence((3));
		this.seatCharacters[0] = 1;
		this.seatCharacters[1] = 0;
		this.seatCharacters[2] = 2;
		this.scores[1] = 90;
		this.scores[2] = 30;
		return;
	    }
	    case 2: {
		LandlordCanvas.sprites[4].xPos = (seatPositions[0][0]);
		LandlordCanvas.sprites[4].yPos = (seatPositions[0][1]);
		LandlordCanvas.sprites[4].facingRight = (true);
		LandlordCanvas.sprites[4].startSequence((3));
		if (this.opponentOrder == 0) {
		    LandlordCanvas.sprites[2].xPos = (seatPositions[1][0]);
		    LandlordCanvas.sprites[2].yPos = (seatPositions[1][1]);
		    LandlordCanvas.sprites[2].facingRight = (true);
		    LandlordCanvas.sprites[2].startSequence((3));
		    LandlordCanvas.sprites[3].xPos = (seatPositions[2][0]);
		    LandlordCanvas.sprites[3].yPos = (seatPositions[2][1]);
		    LandlordCanvas.sprites[3].facingRight = (false);
		    LandlordCanvas.sprites[3].startSequence((3));
		    this.seatCharacters[0] = 2;
		    this.seatCharacters[1] = 1;
		    this.seatCharacters[2] = 0;
		    this.scores[1] = 60;
		    this.scores[2] = 90;
		    return;
		}
		LandlordCanvas.sprites[3].xPos = (seatPositions[1][0]);
		LandlordCanvas.sprites[3].yPos = (seatPositions[1][1]);
		LandlordCanvas.sprites[3].facingRight = (true);
		LandlordCanvas.sprites[3].startSequence((3));
		LandlordCanvas.sprites[2].xPos = (seatPositions[2][0]);
		LandlordCanvas.sprites[2].yPos = (seatPositions[2][1]);
		LandlordCanvas.sprites[2].facingRight = (false);
		LandlordCanvas.sprites[2].startSequence((3));
		this.seatCharacters[0] = 2;
		this.seatCharacters[1] = 0;
		this.seatCharacters[2] = 1;
		this.scores[1] = 90;
		this.scores[2] = 60;
	    }
	    }
	} else {
	    // Outside mode 2 one draw of 0..5 picks both values: selectedIndex = seatLayout / 2 and
	    // opponentOrder = seatLayout % 2. For example, 3 gives selectedIndex 1 and opponentOrder 1, the
	    // same layout as mode 2 produces for those values.
	    this.seatLayout = LandlordCanvas.randomRange(0, 5);
	    switch (this.seatLayout) {
	    case 0: {
		// Unlike the mode 2 branch, this overwrites the shared static selectedIndex, so
		// setSeatSprites called afterwards follows the random choice.
		GameLogic.selectedIndex = 0;
		this.opponentOrder = 0;
		LandlordCanvas.sprites[2].xPos = (seatPositions[0][0]);
		LandlordCanvas.sprites[2].yPos = (seatPositions[0][1]);
		LandlordCanvas.sprites[2].facingRight = (true);
		LandlordCanvas.sprites[2].startSequence((3));
		LandlordCanvas.sprites[3].xPos = (seatPositions[1][0]);
		LandlordCanvas.sprites[3].yPos = (seatPositions[1][1]);
		LandlordCanvas.sprites[3].facingRight = (true);
		LandlordCanvas.sprites[3].startSequence((3));
		LandlordCanvas.sprites[4].xPos = (seatPositions[2][0]);
		LandlordCanvas.sprites[4].yPos = (seatPositions[2][1]);
		LandlordCanvas.sprites[4].facingRight = (false);
		LandlordCanvas.sprites[4].startSequence((3));
		// The seatCharacters and score values in each case repeat those of the matching mode 2
		// branch.
		this.seatCharacters[0] = 0;
		this.seatCharacters[1] = 2;
		this.seatCharacters[2] = 1;
		this.scores[1] = 30;
		this.scores[2] = 60;
		break;
	    }
	    case 1: {
		GameLogic.selectedIndex = 0;
		this.opponentOrder = 1;
		LandlordCanvas.sprites[2].xPos = (seatPositions[0][0]);
		LandlordCanvas.sprites[2].yPos = (seatPositions[0][1]);
		LandlordCanvas.sprites[2].facingRight = (true);
		LandlordCanvas.sprites[2].startSequence((3));
		LandlordCanvas.sprites[4].xPos = (seatPositions[1][0]);
		LandlordCanvas.sprites[4].yPos = (seatPositions[1][1]);
		LandlordCanvas.sprites[4].facingRight = (true);
		LandlordCanvas.sprites[4].startSequence((3));
		LandlordCanvas.sprites[3].xPos = (seatPositions[2][0]);
		LandlordCanvas.sprites[3].yPos = (seatPositions[2][1]);
		LandlordCanvas.sprites[3].facingRight = (false);
		LandlordCanvas.sprites[3].startSequence((3));
		this.seatCharacters[0] = 0;
		this.seatCharacters[1] = 1;
		this.seatCharacters[2] = 2;
		this.scores[1] = 60;
		this.scores[2] = 30;
		break;
	    }
	    case 2: {
		GameLogic.selectedIndex = 1;
		this.opponentOrder = 0;
		LandlordCanvas.sprites[3].xPos = (seatPositions[0][0]);
		LandlordCanvas.sprites[3].yPos = (seatPositions[0][1]);
		LandlordCanvas.sprites[3].facingRight = (true);
		LandlordCanvas.sprites[3].startSequence((3));
		LandlordCanvas.sprites[2].xPos = (seatPositions[1][0]);
		LandlordCanvas.sprites[2].yPos = (seatPositions[1][1]);
		LandlordCanvas.sprites[2].facingRight = (true);
		LandlordCanvas.sprites[2].startSequence((3));
		LandlordCanvas.sprites[4].xPos = (seatPositions[2][0]);
		LandlordCanvas.sprites[4].yPos = (seatPositions[2][1]);
		LandlordCanvas.sprites[4].facingRight = (false);
		LandlordCanvas.sprites[4].startSequence((3));
		this.seatCharacters[0] = 1;
		this.seatCharacters[1] = 2;
		this.seatCharacters[2] = 0;
		this.scores[1] = 30;
		this.scores[2] = 90;
		break;
	    }
	    case 3: {
		GameLogic.selectedIndex = 1;
		this.opponentOrder = 1;
		LandlordCanvas.sprites[3].xPos = (seatPositions[0][0]);
		LandlordCanvas.sprites[3].yPos = (seatPositions[0][1]);
		LandlordCanvas.sprites[3].facingRight = (true);
		LandlordCanvas.sprites[3].startSequence((3));
		LandlordCanvas.sprites[4].xPos = (seatPositions[1][0]);
		LandlordCanvas.sprites[4].yPos = (seatPositions[1][1]);
		LandlordCanvas.sprites[4].facingRight = (true);
		LandlordCanvas.sprites[4].startSequence((3));
		LandlordCanvas.sprites[2].xPos = (seatPositions[2][0]);
		LandlordCanvas.sprites[2].yPos = (seatPositions[2][1]);
		LandlordCanvas.sprites[2].facingRight = (false);
		LandlordCanvas.sprites[2].startSequence((3));
		this.seatCharacters[0] = 1;
		this.seatCharacters[1] = 0;
		this.seatCharacters[2] = 2;
		this.scores[1] = 90;
		this.scores[2] = 30;
		break;
	    }
	    case 4: {
		GameLogic.selectedIndex = 2;
		this.opponentOrder = 0;
		LandlordCanvas.sprites[4].xPos = (seatPositions[0][0]);
		LandlordCanvas.sprites[4].yPos = (seatPositions[0][1]);
		LandlordCanvas.sprites[4].facingRight = (true);
		LandlordCanvas.sprites[4].startSequence((3));
		LandlordCanvas.sprites[2].xPos = (seatPositions[1][0]);
		LandlordCanvas.sprites[2].yPos = (seatPositions[1][1]);
		LandlordCanvas.sprites[2].facingRight = (true);
		LandlordCanvas.sprites[2].startSequence((3));
		LandlordCanvas.sprites[3].xPos = (seatPositions[2][0]);
		LandlordCanvas.sprites[3].yPos = (seatPositions[2][1]);
		LandlordCanvas.sprites[3].facingRight = (false);
		LandlordCanvas.sprites[3].startSequence((3));
		this.seatCharacters[0] = 2;
		this.seatCharacters[1] = 1;
		this.seatCharacters[2] = 0;
		this.scores[1] = 60;
		this.scores[2] = 90;
		break;
	    }
	    case 5: {
		GameLogic.selectedIndex = 2;
		this.opponentOrder = 1;
		LandlordCanvas.sprites[4].xPos = (seatPositions[0][0]);
		LandlordCanvas.sprites[4].yPos = (seatPositions[0][1]);
		LandlordCanvas.sprites[4].facingRight = (true);
		LandlordCanvas.sprites[4].startSequence((3));
		LandlordCanvas.sprites[3].xPos = (seatPositions[1][0]);
		LandlordCanvas.sprites[3].yPos = (seatPositions[1][1]);
		LandlordCanvas.sprites[3].facingRight = (true);
		LandlordCanvas.sprites[3].startSequence((3));
		LandlordCanvas.sprites[2].xPos = (seatPositions[2][0]);
		LandlordCanvas.sprites[2].yPos = (seatPositions[2][1]);
		LandlordCanvas.sprites[2].facingRight = (false);
		LandlordCanvas.sprites[2].startSequence((3));
		this.seatCharacters[0] = 2;
		this.seatCharacters[1] = 0;
		this.seatCharacters[2] = 1;
		this.scores[1] = 90;
		this.scores[2] = 60;
	    }
	    }
	}
    }

    /**
     * Brings the table back to state 0 for a new match, after the arrays are rebuilt and the seats
     * placed: the speech bubble is cleared as at the end of a round, and state 0 then opens the
     * character select screen in play mode 2 or deals at once in any other mode.
     */
    private void resetTable() {
	LandlordCanvas.bubbleSide = 3;
	LandlordCanvas.bubbleText = "";
	LandlordCanvas.bubbleTimer = 0;
	LandlordCanvas.bubbleLines = null;
	this.dealReady = false;
	this.setState(((byte) 0));
    }

    /*
     * Runs one combined update-and-paint pass per frame for a three-seat card game. drawFrame paints
     * the backdrop, the rotating top bars with the three bottom cards and the bid figures, and every
     * seat's hand. It then dispatches on the static state byte to run the screen for that state. Most
     * states mix drawing with key polling on LandlordCanvas, and state changes go through setState.
     * Hands, sizes, played cards, per-seat flags and animation counters live in fields shared across
     * frames, so drawFrame must run once per frame for the frame-counted timers to keep their pace.
     * After the switch, a pending skill caption is shown as a sliding banner until the canvas reports
     * it finished.
     */
    /**
     * Holds the whole state of a match, from character selection through dealing, play and the result
     * screen. Most logic is driven from drawFrame rather than from separate update calls.
     */
    /**
     * Paints the shared table layer first, then runs the current state's branch, then the caption
     * banner. Several branches return early, which also skips the banner for that frame.
     */
    final void drawFrame() {
        // Full-screen backdrop at (0, 0); anchor 20 is TOP|LEFT.
        if (LandlordCanvas.propImages[0] != null) {
            graphics.drawImage(LandlordCanvas.propImages[0], 0, 0, 20);
        }
        // The top bars and the hands are painted in every state except 0, the character select
        // screen.
        if (GameLogic.state != 0) {
            // Alterna as três barras do topo a cada 100 frames
            topBarTicks++;
            // Example: with the card bar at 0, it moves up 2 px per frame to -36, is clamped to
            // -35 after 18 frames, and then the score bar drops from -35 to 0 in another 18
            // frames, after which the 100-frame wait starts again.
            if (topBarTicks > 99) {
                if (shownBar == 0) {
                    cardBarY -= 2;
                    if (cardBarY < -35) {
                        cardBarY = -35;
                    }
                    // This exact comparison is reliable only because the clamp just above pins the
                    // value to -35.
                    if (cardBarY == -35) {
                        scoreBarY += 2;
                        if (scoreBarY > 0) {
                            scoreBarY = 0;
                            topBarTicks = 0;
                            shownBar = 1;
                        }
                    }
                } else if (shownBar == 1) {
                    scoreBarY -= 2;
                    if (scoreBarY < -35) {
                        scoreBarY = -35;
                    }
                    if (scoreBarY == -35) {
                        extraBarY += 2;
                        if (extraBarY > 0) {
                            extraBarY = 0;
                            topBarTicks = 0;
                            shownBar = 2;
                        }
                    }
                } else {
                    extraBarY -= 2;
                    if (extraBarY < -35) {
                        extraBarY = -35;
                    }
                    if (extraBarY == -35) {
                        cardBarY += 2;
                        if (cardBarY > 0) {
                            cardBarY = 0;
                            topBarTicks = 0;
                            shownBar = 0;
                        }
                    }
                }
            }
            // The three bottom cards are drawn first, then every hand slot that is still 0 or less
            // is filled, position by position across the three seats, so gaps are filled in turn
            // order.
            if (deckCount == 54) {
                // Tira as cartas de fundo e completa as posições vazias das mãos
                for (int i = 0; i < 3; i++) {
                    bottomCards[i] = popDeckCard();
                    sortedBottomCards[i] = bottomCards[i];
                }

                insertIndex = 0;
                sortHand(sortedBottomCards);
                for (int k = 0; k < 17; k++) {
                    for (int j = 0; j < 3; j++) {
                        if (hands[j][k] <= 0) {
                            hands[j][k] = popDeckCard();
                        }
                    }
                }
            }
            // The three bar images share x 112 and differ only by their sliding Y.
            if (LandlordCanvas.propImages[2] != null) {
                graphics.drawImage(LandlordCanvas.propImages[2], 112, cardBarY, 20);
            }
            // Example: with cardWidth 20, the bottom cards sit at x 127, 166 and 205; states 1 and
            // 2 show them as backs so they stay hidden until play begins.
            for (int l = 0; l < 3; l++) {
                if (GameLogic.state == 1 || GameLogic.state == 2) {
                    graphics.drawImage(LandlordCanvas.vcardImage, 127 + l * (cardWidth + 19), 4 + cardBarY, 20);
                } else {
                    drawCard(bottomCards[l], 127 + l * (cardWidth + 19), 4 + cardBarY);
                }
            }

            if (LandlordCanvas.propImages[1] != null) {
                graphics.drawImage(LandlordCanvas.propImages[1], 112, scoreBarY, 20);
            }
            // Example: a multiplier of 12 is drawn from x 208 and a multiplier of 7 from x
            // 212.
            if (GameLogic.state >= 4) {
                LandlordCanvas.drawNumber(LandlordCanvas.topNumImage, highestBid, 152, 19 + scoreBarY, 1, true);
                if (multiplier < 10) {
                    LandlordCanvas.drawNumber(LandlordCanvas.topNumImage, multiplier, 212, 19 + scoreBarY, 1, true);
                } else {
                    LandlordCanvas.drawNumber(LandlordCanvas.topNumImage, multiplier, 208, 19 + scoreBarY, 1, true);
                }
            }
            if (LandlordCanvas.propImages[3] != null) {
                graphics.drawImage(LandlordCanvas.propImages[3], 112, extraBarY, 20);
            }
            // While dealing, dealTicks advances once per seat, i.e. three times per frame, so one
            // more card appears every four passes: 17 cards take about 68 passes, roughly 23
            // frames.
            for (int seat = 0; seat < 3; seat++) {
                if (!dealDone) {
                    dealTicks++;
                    if (dealTicks > 3) {
                        dealTicks = 0;
                        shownCount++;
                    }
                    if (shownCount >= 17) {
                        revealing = true;
                        dealDone = true;
                    }
                } else {
                    // After the deal, every seat draws exactly the cards it holds, so the shared
                    // shownCount is overwritten for each seat.
                    shownCount = handSizes[seat];
                }

                switch (seat) {
                    default:
                        break;

                    case 0: {
                        // Centres the hand on x 120 with 8 px steps; for 17 cards, (18 / 2) << 3 =
                        // 72, so startX is 46 and the last card starts at 174.
                        int startX = 120 - ((shownCount + 1) / 2 << 3) - 2;
                        // During the reveal, seat 0 still shows backs. On the first seat-0 pass
                        // after the last card, dealTicks is 0 and all three hands are sorted; four
                        // passes later the reveal ends, sound stops and state 2 begins.
                        if (revealing) {
                            for (int k = 0; k < shownCount; k++) {
                                graphics.drawImage(LandlordCanvas.vcardImage, startX + k * 8, 255, 20);
                            }

                            if (dealTicks == 0) {
                                for (int k = 0; k < 3; k++) {
                                    sortHand(hands[k]);
                                }

                            } else if (dealTicks > 3) {
                                revealing = false;
                                LandlordCanvas.stopSound();
                                setState((byte) 2);
                            }
                            dealTicks++;
                        } else {
                            for (int k = 0; k < shownCount; k++) {
                                // Raised cards are drawn 5 px higher than the rest of the row.
                                if (raised[k] == 1) {
                                    drawCard(hands[seat][k], startX + k * 8, 250);
                                } else {
                                    drawCard(hands[seat][k], startX + k * 8, 255);
                                }
                            }

                        }
                        break;
                    }

                    case 1:
                        // Face-up column at the right edge centred on y 160; for 17 cards it
                        // starts at 160 - 80 = 80 and steps 10 px down to 240.
                        if (faceUp[seat] == 1) {
                            for (int k = 0; k < shownCount; k++) {
                                drawCard(hands[seat][k], 240 - cardWidth, 160 - shownCount / 2 * 10 + k * 10);
                            }

                        } else {
                            // Card backs fan diagonally, 1 px left-to-right and 4 px down per
                            // card; transform 2 mirrors the image and anchor 24 is TOP|RIGHT.
                            int startX = 205 - shownCount;
                            int startY = 220 - (shownCount << 2);
                            for (int k = 0; k < shownCount; k++) {
                                graphics.drawRegion(LandlordCanvas.hcardImage, 0, 0, LandlordCanvas.hcardImage.getWidth(), LandlordCanvas.hcardImage.getHeight(), 2, startX + k, startY + (k << 2), 24);
                            }

                            // nearlyOut[1] replaces the counter background with sprite 24, placed at
                            // (215, 245) and facing left.
                            if (nearlyOut[1] == 1) {
                                LandlordCanvas.sprites[24].xPos = 215;
                                LandlordCanvas.sprites[24].yPos = 245;
                                LandlordCanvas.sprites[24].facingRight = false;
                                LandlordCanvas.paintSprite(24);
                            } else {
                                graphics.drawImage(LandlordCanvas.counterBgImage, 210, 219, 20);
                            }
                            // The remaining card count is written over the counter on the right
                            // side.
                            drawNumber(shownCount, 243 - LandlordCanvas.counterBgImage.getWidth(), 224);
                        }
                        break;

                    case 2:
                        // Seat 2 mirrors seat 1: the face-up column runs down the left edge from x
                        // 0, and the backs fan the other way.
                        if (faceUp[seat] == 1) {
                            for (int k = 0; k < shownCount; k++) {
                                drawCard(hands[seat][k], 0, 160 - shownCount / 2 * 10 + k * 10);
                            }

                        } else {
                            int startX = 35 + shownCount;
                            int startY = 220 - (shownCount << 2);
                            for (int k = 0; k < shownCount; k++) {
                                graphics.drawImage(LandlordCanvas.hcardImage, startX - k, startY + (k << 2), 20);
                            }

                            // nearlyOut[2] replaces the counter background with sprite 25, facing
                            // right; otherwise the counter background is drawn mirrored on the
                            // left.
                            if (nearlyOut[2] == 1) {
                                LandlordCanvas.sprites[25].xPos = 30;
                                LandlordCanvas.sprites[25].yPos = 245;
                                LandlordCanvas.sprites[25].facingRight = true;
                                LandlordCanvas.paintSprite(25);
                            } else {
                                graphics.drawRegion(LandlordCanvas.counterBgImage, 0, 0, LandlordCanvas.counterBgImage.getWidth(), LandlordCanvas.counterBgImage.getHeight(), 2, 30, 219, 24);
                            }
                            drawNumber(shownCount, 7, 224);
                        }
                        break;
                }
            }
        }

        // Moves from the select state to state 1 before the switch, so that frame already runs
        // state 1's branch.
        if (GameLogic.state == 0 && dealReady) {
            dealReady = false;
            setState((byte) 1);
        }
        System.out.println("runStatus-->" + GameLogic.state);
        switch (GameLogic.state) {
            default:
                break;

            // In playMode 2, state 0 is the character select screen; any other mode skips it and
            // sets up a round at once.
            case 0:
                if (LandlordCanvas.playMode == 2) {
                    frameTimer++;
                    if (frameTimer > 10000) {
                        frameTimer = 10000;
                    }
                    // Sprite cues fire on exactly these frame counts, which is why frameTimer is
                    // capped well above them rather than wrapped.
                    if (frameTimer == 140) {
                        LandlordCanvas.sprites[4].startSequence(1);
                        LandlordCanvas.sprites[3].startSequence(1);
                        LandlordCanvas.sprites[2].startSequence(2);
                        LandlordCanvas.sprites[7].setSequence(3);
                    } else if (frameTimer > 140) {
                        if (frameTimer == 147) {
                            LandlordCanvas.sprites[7].setSequence(4);
                        }
                        LandlordCanvas.paintSprite(7);
                        if (frameTimer > 147) {
                            // Moves highlight sprite 16 to the chosen character and empties
                            // characterText so it can be rebuilt below.
                            switch (selectedIndex) {
                                case 0:
                                    LandlordCanvas.sprites[16].xPos = 60;
                                    LandlordCanvas.sprites[16].yPos = 65;
                                    characterText = "";
                                    break;

                                case 1:
                                    LandlordCanvas.sprites[16].xPos = 130;
                                    LandlordCanvas.sprites[16].yPos = 35;
                                    characterText = "";
                                    break;

                                case 2:
                                    LandlordCanvas.sprites[16].xPos = 205;
                                    LandlordCanvas.sprites[16].yPos = 55;
                                    characterText = "";
                                    break;

                                default:
                                    break;
                            }
                            // Joins entries 0 through length - 3 of the character row; for a row
                            // of 6 entries, entries 0..3 are shown and the last two are left out.
                            for (int i = 0; i < GameTexts.characters[selectedIndex].length - 2; i++) {
                                characterText += GameTexts.characters[selectedIndex][i];
                            }

                            // Ends the text with the same '|' separator that wrapText is given for
                            // captions further down.
                            LandlordCanvas.drawTextBox(null, characterText + '|', 45, 160, 150, 125, 0x392921, false);
                            // The status lines scroll with the text, at y = 160 - textScroll ×
                            // font height.
                            if (LandlordCanvas.textScroll >= 0) {
                                graphics.setClip(45, 160, 150, 125);
                                graphics.setColor(0);
                                graphics.setFont(LandlordCanvas.textFont);
                                // Entry 1 of the character row is the score needed to pick that
                                // character; Integer.parseInt throws if it is not numeric.
                                int required = Integer.parseInt(GameTexts.characters[selectedIndex][1]);
                                // An unlocked character gets a green status line (0xff00); a
                                // locked one gets a red line plus a second line with the current
                                // score just below it.
                                if (scores[0] >= required) {
                                    graphics.setClip(28, 155, 185, 143);
                                    graphics.setColor(0xff00);
                                    graphics.drawString("(\u5df2\u5f00\u542f)", 95 + textOffset, 160 - LandlordCanvas.textScroll * LandlordCanvas.textFont.getHeight(), 20);
                                } else {
                                    graphics.setClip(28, 155, 185, 143);
                                    graphics.setColor(0xff0000);
                                    graphics.drawString("(\u5c1a\u672a\u5f00\u542f)", 95 + textOffset, 160 - LandlordCanvas.textScroll * LandlordCanvas.textFont.getHeight(), 20);
                                    graphics.drawString("(\u5f53\u524d:" + scores[0] + "\u6597\u7c73)", 95 + textOffset, 160 + (1 - LandlordCanvas.textScroll) * LandlordCanvas.textFont.getHeight(), 20);
                                }
                                LandlordCanvas.resetClip();
                                // The first side button is only offered when the score meets the
                                // threshold, matching the confirm check further down.
                                if (scores[0] >= required) {
                                    LandlordCanvas.drawSideButtons(LandlordCanvas.confirmLabel, LandlordCanvas.backLabel);
                                } else {
                                    LandlordCanvas.drawSideButtons(0, LandlordCanvas.backLabel);
                                }
                            }
                            // Transform 3 rotates the arrow by 180°, giving the up arrow; it is
                            // shown whenever the text has been scrolled.
                            if (LandlordCanvas.textScroll > 0) {
                                graphics.drawRegion(LandlordCanvas.arrowImage, 0, 0, LandlordCanvas.arrowImage.getWidth(), LandlordCanvas.arrowImage.getHeight(), 3, 120, 280, 17);
                            }

                            // Example: with lineHeight 16, ten lines fit in the 160 px window, so
                            // the down arrow shows while textScroll + 9 is less than the number of
                            // cached lines.
                            if (LandlordCanvas.textScroll >= 0 && LandlordCanvas.textScroll + (160 / LandlordCanvas.lineHeight) - 1 < LandlordCanvas.cachedLines.length)
                                graphics.drawImage(LandlordCanvas.arrowImage, 120, 290, 17);
                            if (!characterChosen) {
                                LandlordCanvas.paintSprite(16);
                            }
                            // Keys 4 or 256 step the selection back and keys 8 or 1024 step it
                            // forward, wrapping within 0..2; scroll goes back to 0 so the new text
                            // starts at the top.
                            if (!characterChosen && (LandlordCanvas.isKeyPressed(4) || LandlordCanvas.isKeyPressed(256))) {
                                LandlordCanvas.textScroll = 0;
                                selectedIndex--;
                                if (selectedIndex < 0) {
                                    selectedIndex = 2;

                                }
                                setSeatSprites();
                            }
                            if (!characterChosen && (LandlordCanvas.isKeyPressed(8) || LandlordCanvas.isKeyPressed(1024))) {
                                LandlordCanvas.textScroll = 0;
                                selectedIndex++;
                                if (selectedIndex > 2) {
                                    selectedIndex = 0;

                                }
                                setSeatSprites();
                            }
                            // Confirmation is ignored unless scores[0] meets the highlighted
                            // character's threshold, and only the first accepted press sets
                            // characterChosen.
                            if (LandlordCanvas.isKeyPressed(0x100000) || LandlordCanvas.isKeyPressed(512) || LandlordCanvas.isKeyPressed(0x10000)) {
                                int required = Integer.parseInt(GameTexts.characters[selectedIndex][1]);
                                if (scores[0] >= required && !characterChosen) {
                                    characterChosen = true;

                                }
                            }
                            // Key 0x20000 leaves to gameStatus 4, dropping background3 and asking
                            // for garbage collection before the switch.
                            if (!characterChosen && LandlordCanvas.isKeyPressed(0x20000)) {
                                LandlordCanvas.stopSound();
                                LandlordCanvas.introTimer = 30;
                                LandlordCanvas.background3 = null;
                                System.gc();
                                LandlordCanvas.gameStatus = 4;
                                LandlordCanvas.sprites[7].setSequence(1);
                                LandlordCanvas.sprites[16].setSequence(0);

                            }
                        }
                    }
                    if (!characterChosen) {
                        LandlordCanvas.paintSprite(4);
                        LandlordCanvas.paintSprite(3);
                        LandlordCanvas.paintSprite(2);

                    } else {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 240, 320);
                        // Waits 9 black frames, then picks the background tier. Example: with
                        // levelThreshold 1000 and a score of 1500, the second branch runs and
                        // bgLevel becomes 1 with darkBackground true.
                        roundTicks++;
                        if (roundTicks == 9) {
                            if (LandlordCanvas.playMode == 2) {
                                LandlordCanvas.background3 = null;
                                System.gc();
                                if (scores[0] < LandlordCanvas.levelThreshold) {
                                    bgLevel = 0;
                                    // background3 was nulled just above, so each branch always
                                    // reloads the same image file; the tiers differ only in
                                    // darkBackground.
                                    if (LandlordCanvas.background3 == null) {
                                        try {
                                            LandlordCanvas.background3 = Image.createImage("/background3.png");
                                        } catch (IOException ignored) {
                                        }
                                        LandlordCanvas.darkBackground = false;
                                    }
                                } else if (scores[0] < LandlordCanvas.levelThreshold << 1) {
                                    bgLevel = 1;
                                    if (LandlordCanvas.background3 == null) {
                                        try {
                                            LandlordCanvas.background3 = Image.createImage("/background3.png");
                                        } catch (IOException ignored) {
                                        }
                                        LandlordCanvas.darkBackground = true;
                                    }
                                } else {
                                    bgLevel = 2;
                                    if (LandlordCanvas.background3 == null) {
                                        try {
                                            LandlordCanvas.background3 = Image.createImage("/background3.png");
                                        } catch (IOException ignored) {
                                        }
                                        LandlordCanvas.darkBackground = false;
                                    }
                                }
                            }
                            // The same reset-and-deal sequence as the non-select path below, plus
                            // clearing the two frame timers.
                            roundTicks = 0;
                            frameTimer = 0;
                            topBarTicks = 0;
                            LandlordCanvas.sprites[7].yPos = 240;
                            LandlordCanvas.sprites[7].startSequence(3);
                            setState((byte) 1);
                            characterChosen = false;
                            setupSeats();
                            startOpeningChat();
                        }
                    }
                } else {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                    topBarTicks = 0;
                    LandlordCanvas.sprites[7].yPos = 240;
                    LandlordCanvas.sprites[7].startSequence(3);
                    setState((byte) 1);
                    characterChosen = false;
                    setupSeats();
                    startOpeningChat();
                }
                break;

            case 1:
                LandlordCanvas.paintSprite(4);
                LandlordCanvas.paintSprite(3);
                LandlordCanvas.paintSprite(2);
                break;

            case 2:
                LandlordCanvas.paintSprite(4);
                LandlordCanvas.paintSprite(3);
                LandlordCanvas.paintSprite(2);
                // In state 2, sprite 7 is placed at y 200 and painted only on the player's turn;
                // updateBidding runs every frame.
                LandlordCanvas.sprites[7].yPos = 200;
                if (currentSeat == 0) {
                    LandlordCanvas.paintSprite(7);
                }
                frameTimer++;
                if (frameTimer > 10000) {
                    frameTimer = 10000;
                }
                updateBidding();
                break;

            case 3:
                if (askUseItem) {
                    // Counts how many 11 px columns eight glyphs need, rounding up. Example: a 12
                    // px glyph gives 96 px, 96 % 11 = 8, so 9 columns, and the bubble x is (240 -
                    // 121) >> 1 = 59.
                    int textWidth = 8 * LandlordCanvas.textFont.stringWidth("\u54c8");
                    int columns;
                    if (textWidth % 11 == 0) {
                        columns = textWidth / 11;
                    } else {
                        columns = textWidth / 11 + 1;
                    }

                    // Shift has lower precedence than subtraction here, so the whole width
                    // difference is halved.
                    LandlordCanvas.drawSpeechBubble(promptTexts[phase - 1], 2, 240 - (columns + 2) * 11 >> 1, 260);
                    graphics.setFont(LandlordCanvas.textFont);
                    graphics.setColor(0);
                    graphics.drawString("\u662f\u5426\u4f7f\u7528\u9053\u5177\uff1f", 120, 275, 17);
                    LandlordCanvas.drawSideButtons(LandlordCanvas.confirmLabel, LandlordCanvas.cancelLabel);
                    // Accepting fills tempRolls, sets lastRow and nextIndex to 4 and enters state
                    // 6.
                    if (LandlordCanvas.isKeyPressed(0x10000) || LandlordCanvas.isKeyPressed(0x100000) || LandlordCanvas.isKeyPressed(512)) {
                        tempRolls[0] = 0;
                        tempRolls[1] = 0;
                        tempRolls[2] = 0;
                        tempRolls[3] = 1;
                        tempRolls[4] = 1;
                        tempRolls[5] = 1;
                        lastRow = 4;
                        nextIndex = lastRow;
                        setState((byte) 6);
                    } else if (LandlordCanvas.isKeyPressed(0x20000)) {
                        waiting = false;
                        if (bidTurn >= 0) {
                            currentSeat = (byte) (++bidTurn % 3);
                            setState((byte) 1);
                        } else {
                            setState((byte) 0);
                        }
                    }
                }
                // The curtain wipe is drawn whether or not the prompt is showing, and both wipe
                // flags are cleared once the canvas reports it done.
                if (LandlordCanvas.wipeActive) {
                    LandlordCanvas.drawCurtain(false);
                    if (LandlordCanvas.wipeDone) {
                        LandlordCanvas.wipeDone = false;
                        LandlordCanvas.wipeActive = false;
                    }

                }
                break;

            // State 4 is the main play loop: end-of-round check, opponent skills, pile analysis,
            // turn step, drawing, then the player's keys.
            case 4:
                LandlordCanvas.paintSprite(4);
                LandlordCanvas.paintSprite(3);
                LandlordCanvas.paintSprite(2);
                // (currentSeat + 2) % 3 is the seat that acted last; for example, with currentSeat
                // 0 it is seat 2.
                if (handSizes[(currentSeat + 2) % 3] == 0) {
                    // O jogador anterior esvaziou a mão: fim da rodada
                    LandlordCanvas.bubbleSide = 3;
                    LandlordCanvas.bubbleText = "";
                    LandlordCanvas.bubbleTimer = 0;
                    LandlordCanvas.bubbleLines = null;
                    // computeScores must run before results[0] is read just below.
                    computeScores();

                    // Dialogue entry 6 is used when results[0] > 0 and entry 5 otherwise; the
                    // speaker is the landlord, or a random opponent when the landlord is seat 0.
                    if (results[0] > 0) {
                        if (landlord == 0) {
                            LandlordCanvas.bubbleSide = (byte) LandlordCanvas.randomRange(1, 2);
                            LandlordCanvas.bubbleText = GameTexts.dialogues[seatCharacters[LandlordCanvas.bubbleSide]][6];
                        } else {
                            LandlordCanvas.bubbleSide = landlord;
                            LandlordCanvas.bubbleText = GameTexts.dialogues[seatCharacters[LandlordCanvas.bubbleSide]][6];
                        }
                    } else if (landlord == 0) {
                        LandlordCanvas.bubbleSide = (byte) LandlordCanvas.randomRange(1, 2);
                        LandlordCanvas.bubbleText = GameTexts.dialogues[seatCharacters[LandlordCanvas.bubbleSide]][5];
                    } else {
                        LandlordCanvas.bubbleSide = landlord;
                        LandlordCanvas.bubbleText = GameTexts.dialogues[seatCharacters[LandlordCanvas.bubbleSide]][5];
                    }

                    LandlordCanvas.sprites[7].yPos = 195;
                    LandlordCanvas.sprites[7].startSequence(3);
                    // Leaves the state 4 branch at once, so no turn processing happens after the
                    // round has ended.
                    setState((byte) 5);
                    break;
                }
                // Oponente usa sua habilidade quando as condições do personagem são atendidas
                if (LandlordCanvas.playMode != 1 && currentSeat != 0 && !LandlordCanvas.skillActive && !LandlordCanvas.slideFinished && LandlordCanvas.skillCooldown <= 0
                        && handSizes[currentSeat] <= 12
                        && (seatCharacters[currentSeat] != 1 || handSizes[currentSeat] >= 2 || handSizes[0] + handSizes[3 - currentSeat] >= 40)
                        && (seatCharacters[currentSeat] != 0 || mode != 0 && handSizes[currentSeat] >= 5)
                        && (seatCharacters[currentSeat] != 2 || handSizes[currentSeat] >= 2)
                        && skillUsed[currentSeat] == 0) {
                    // Reached only when the opponent holds 12 cards or fewer and meets its
                    // character's gate. Character 0 needs a nonzero mode and at least 5 cards,
                    // character 2 needs at least 2 cards, and character 1 needs at least 2 cards
                    // or the other two seats holding 40 or more together. Here 3 - currentSeat is
                    // the other opponent.
                    LandlordCanvas.playSound((byte) 6, 1);
                    LandlordCanvas.bubbleText = GameTexts.dialogues[seatCharacters[currentSeat]][7];
                    LandlordCanvas.bubbleSide = currentSeat;
                    LandlordCanvas.sprites[2 + seatCharacters[currentSeat]].setSequence(9);
                    // Setting caption makes the banner at the end of drawFrame show
                    // GameTexts.skills for this character.
                    caption = seatCharacters[currentSeat];
                    LandlordCanvas.cachedLines = null;
                    LandlordCanvas.skillAnimating = true;
                    LandlordCanvas.skillActive = true;
                    useCharacterSkill(currentSeat);
                }
                // Analysis runs once per change to the hand, because handReady is set right after
                // and cleared again only on a pass.
                if (handReady[currentSeat] == 0 && handSizes[currentSeat] > 0) {
                    refreshSeat(currentSeat);

                    piles[currentSeat].analyze();
                    handReady[currentSeat] = 1;
                }
                // A pending update skips takeTurn for this frame: the seat is marked and the
                // turn moves to the next seat modulo 3.
                if (pendingPass) {
                    recordPass(currentSeat);

                    currentSeat = (byte) (++currentSeat % 3);
                    pendingPass = false;
                } else {
                    takeTurn(currentSeat);
                }
                drawPlayedCards();
                // Uses the same centring as the hand drawing, so the pointer sits over card
                // cursor; the pointer image holds two frames side by side, and raised[cursor] (0
                // or 1) picks one; anchor 36 is BOTTOM|LEFT.
                int startX = 120 - ((handSizes[0] + 1) / 2 << 3) - 2;
                int cursorY = raised[cursor] != 0 ? 253 : 255;
                graphics.drawRegion(LandlordCanvas.handImage, (LandlordCanvas.handImage.getWidth() >> 1) * raised[cursor], 0, LandlordCanvas.handImage.getWidth() >> 1, LandlordCanvas.handImage.getHeight(), 0, startX + 8 * cursor, cursorY, 36);
                if (currentSeat == 0) {
                    if (LandlordCanvas.isKeyPressed(8) || LandlordCanvas.isKeyPressed(1024)) {
                        cursor++;
                        // Wraps past the last card back to the first; the backward step below
                        // wraps to handSizes[0] - 1.
                        if (cursor >= handSizes[0]) {
                            cursor = 0;

                        }
                    } else if (LandlordCanvas.isKeyPressed(4) || LandlordCanvas.isKeyPressed(256)) {
                        cursor--;
                        if (cursor < 0) {
                            cursor = (byte) (handSizes[0] - 1);

                        }
                    } else if (LandlordCanvas.isKeyPressed(1) || LandlordCanvas.isKeyPressed(64)) {
                        // Keys 1 or 64 raise the pointed card and keys 2 or 4096 lower it; both
                        // reset hintIndex.
                        raised[cursor] = 1;
                        hintIndex = 0;
                    } else if (LandlordCanvas.isKeyPressed(2) || LandlordCanvas.isKeyPressed(4096)) {
                        raised[cursor] = 0;
                        hintIndex = 0;
                    }
                    // Repetição do cursor com a tecla mantida pressionada
                    if (LandlordCanvas.wasKeyDown(8) || LandlordCanvas.wasKeyDown(1024)) {
                        moveCount++;
                        // A held key first waits, then steps at counts 10, 15 and 20, and after
                        // that on every even count, i.e. every other frame.
                        if (moveCount == 10 || moveCount == 15 || moveCount == 20 || moveCount > 20 && moveCount % 2 == 0) {
                            cursor++;
                            if (cursor >= handSizes[0]) {
                                cursor = 0;

                            }
                        }
                    } else if (LandlordCanvas.wasKeyDown(4) || LandlordCanvas.wasKeyDown(256)) {
                        moveCount++;
                        if (moveCount == 10 || moveCount == 15 || moveCount == 20 || moveCount > 20 && moveCount % 2 == 0) {
                            cursor--;
                            if (cursor < 0) {
                                cursor = (byte) (handSizes[0] - 1);

                            }
                        }
                    }
                }
                paintTurnMarker();
                // Opens the pause menu from any turn; menuIndex is reset so the menu starts on
                // its first option.
                if (LandlordCanvas.isKeyPressed(0x20000)) {
                    LandlordCanvas.stopSound();
                    LandlordCanvas.playSound((byte) 10, -1);
                    menuIndex = 0;
                    LandlordCanvas.sprites[7].yPos = 330;
                    LandlordCanvas.sprites[7].startSequence(6);
                    setState((byte) 7);
                }
                // Idle remarks happen only on the player's turn and on frames where Sprite
                // reports a change. At 50 and 300 seat 1 speaks with even odds, at 150 a random
                // opponent always speaks, and the count wraps at 400.
                if (Sprite.frameChanged && Sprite.animationsEnabled && currentSeat == 0) {
                    chatterTicks++;
                    if (chatterTicks == 50) {
                        if (LandlordCanvas.randomRange(0, 1) == 0) {
                            LandlordCanvas.bubbleSide = 1;
                            LandlordCanvas.bubbleText = GameTexts.dialogues[seatCharacters[LandlordCanvas.bubbleSide]][1];
                        }
                    } else if (chatterTicks == 150) {
                        LandlordCanvas.bubbleSide = (byte) LandlordCanvas.randomRange(1, 2);
                        LandlordCanvas.bubbleText = GameTexts.dialogues[seatCharacters[LandlordCanvas.bubbleSide]][1];
                    } else if (chatterTicks == 300) {
                        if (LandlordCanvas.randomRange(0, 1) == 0) {
                            LandlordCanvas.bubbleSide = 1;
                            LandlordCanvas.bubbleText = GameTexts.dialogues[seatCharacters[LandlordCanvas.bubbleSide]][1];
                        }
                    } else if (chatterTicks >= 400) {
                        chatterTicks = 0;
                    }
                    // Mode only cycles (0 through 6, then back to 0) while neither opponent has
                    // cards down; the break ends state 4's work for this frame.
                    if (LandlordCanvas.isKeyPressed(16)) {
                        if (playedCounts[1] == 0 && playedCounts[2] == 0) {
                            mode++;
                            mode = mode <= 6 ? mode : 0;

                        }
                        hintIndex++;
                        moveDue = true;
                        break;
                    }
                    // In playMode 2, a second skill request in the same match is sent to the state
                    // 13 warning instead of calling useCharacterSkill.
                    if (LandlordCanvas.playMode == 2 && LandlordCanvas.isKeyPressed(16384)) {
                        if (skillUsed[0] != 0) {
                            setState((byte) 13);
                            break;
                        }
                        useCharacterSkill(0);
                        break;
                    }
                    // While the player leads, the pass key only clears mode and hintIndex, and the
                    // turn stays with seat 0.
                    if (LandlordCanvas.isKeyPressed(8192)) {
                        if (playedCounts[1] == 0 && playedCounts[2] == 0) {
                            mode = 0;
                            hintIndex = 0;
                            break;
                        }
                        for (int k = 0; k < handSizes[0]; k++) {
                            raised[k] = 0;
                        }
                        passed[currentSeat] = 1;
                        // Parsed as (rankToBeat < 8 && mode == 5) || mode == 6.
                        if (rankToBeat < 8 && mode == 5 || mode == 6) {
                            comboMarks[currentSeat] = mode;
                        }
                        // If the seat before the player also passed, the lead is over: mode and
                        // both card counters go back to 0.
                        if (passed[(currentSeat + 2) % 3] == 1) {
                            mode = 0;
                            chainLength = 0;
                            rankToBeat = 0;
                        }
                        // currentSeat is always 0 inside this block, so the increment moves to
                        // seat 1 without a modulo; that seat's pass mark, readiness and table
                        // cards are then cleared.
                        passed[++currentSeat] = 0;
                        handReady[currentSeat] = 0;
                        for (int k = 0; k < playedCounts[currentSeat]; k++) {
                            playedCards[currentSeat][k] = 0;
                        }
                        playedCounts[currentSeat] = 0;
                        hintIndex = 0;
                        candidates.removeAllElements();
                        cursor = 0;
                        LandlordCanvas.playSound((byte) 3, 1);
                        break;
                    }
                    // Only keys 0x100000 or 512 lead on to evaluatePlay; any other key leaves the
                    // branch here.
                    if (!LandlordCanvas.isKeyPressed(0x100000) && !LandlordCanvas.isKeyPressed(512)) {
                        break;
                    }
                    evaluatePlay();
                }
                break;

            // State 5 counts roundEndFrames frames after a round, then builds the result screen, saves
            // records and moves to state 11.
            case 5:
                LandlordCanvas.paintSprite(4);
                LandlordCanvas.paintSprite(3);
                LandlordCanvas.paintSprite(2);
                drawPlayedCards();
                if (Sprite.animationsEnabled) {
                    if (roundEndFrames > 10) {
                        LandlordCanvas.paintSprite(7);
                    }
                    if (roundEndFrames < 99) {
                        roundEndFrames++;
                    } else if (roundEndFrames == 99) {
                        if (LandlordCanvas.playMode == 2) {
                            if (bgLevel == 0 && scores[0] >= LandlordCanvas.levelThreshold) {
                                LandlordCanvas.background3 = null;
                                System.gc();
                                try {
                                    LandlordCanvas.background3 = Image.createImage("/background3.png");
                                } catch (IOException ignored) {
                                }
                                bgLevel++;
                            }
                            if (bgLevel == 1 && scores[0] >= LandlordCanvas.levelThreshold << 1) {
                                LandlordCanvas.background3 = null;
                                System.gc();
                                try {
                                    LandlordCanvas.background3 = Image.createImage("/background3.png");
                                } catch (IOException ignored) {
                                }
                                bgLevel++;
                            }
                        }
                        roundEndFrames++;
                    } else if (roundEndFrames == 100) {
                        // Result images are loaded before the sprite layout; a load failure is
                        // printed and the screen carries on with whatever image is already set.
                        try {
                            if (results[0] > 0) {
                                resultImage = Image.createImage("/win.png");
                            } else {
                                resultImage = Image.createImage("/lose.png");
                            }
                            if (continueImage == null) {
                                continueImage = Image.createImage("/continue.png");
                            }
                        } catch (IOException ioexception) {
                            ioexception.printStackTrace();
                        }
                        LandlordCanvas.loadImage(18);
                        LandlordCanvas.sprites[18].setSequence(0);
                        resultY = 0;
                        elapsedTicks = 0;
                        roundEndFrames = 0;
                        LandlordCanvas.cloudShift = 0;
                        LandlordCanvas.cloudOffsets[0] = 57;
                        LandlordCanvas.cloudOffsets[1] = 154;
                        LandlordCanvas.sprites[3].yPos = 230;
                        LandlordCanvas.sprites[4].yPos = 230;
                        LandlordCanvas.sprites[2].yPos = 230;
                        playerResult = results[0];
                        // Lays out the sprites for the chosen character and the outcome; every
                        // sprite faces left, those given sequence 10 start at x 260 or 268 and
                        // those given 11 at x 328.
                        switch (selectedIndex) {
                            case 0:
                                if (results[0] > 0) {
                                    LandlordCanvas.sprites[3].startSequence(10);
                                    LandlordCanvas.sprites[3].xPos = 268;
                                    LandlordCanvas.sprites[3].facingRight = false;
                                    LandlordCanvas.sprites[4].startSequence(10);
                                    LandlordCanvas.sprites[4].xPos = 268;
                                    LandlordCanvas.sprites[4].facingRight = false;
                                    LandlordCanvas.sprites[2].startSequence(11);
                                    LandlordCanvas.sprites[2].xPos = 328;
                                    LandlordCanvas.sprites[2].facingRight = false;
                                } else {
                                    LandlordCanvas.sprites[2].startSequence(10);
                                    LandlordCanvas.sprites[2].xPos = 260;
                                    LandlordCanvas.sprites[2].facingRight = false;
                                    LandlordCanvas.sprites[3].startSequence(11);
                                    LandlordCanvas.sprites[3].xPos = 328;
                                    LandlordCanvas.sprites[3].facingRight = false;
                                    LandlordCanvas.sprites[4].startSequence(11);
                                    LandlordCanvas.sprites[4].xPos = 328;
                                    LandlordCanvas.sprites[4].facingRight = false;
                                }
                                break;

                            case 1:
                                if (results[0] > 0) {
                                    LandlordCanvas.sprites[2].startSequence(10);
                                    LandlordCanvas.sprites[2].xPos = 260;
                                    LandlordCanvas.sprites[2].facingRight = false;
                                    LandlordCanvas.sprites[3].startSequence(11);
                                    LandlordCanvas.sprites[3].xPos = 328;
                                    LandlordCanvas.sprites[3].facingRight = false;
                                } else {
                                    LandlordCanvas.sprites[2].startSequence(11);
                                    LandlordCanvas.sprites[2].xPos = 328;
                                    LandlordCanvas.sprites[2].facingRight = false;
                                    LandlordCanvas.sprites[3].startSequence(10);
                                    LandlordCanvas.sprites[3].xPos = 268;
                                    LandlordCanvas.sprites[3].facingRight = false;
                                }
                                break;

                            case 2:
                                if (results[0] > 0) {
                                    LandlordCanvas.sprites[2].startSequence(10);
                                    LandlordCanvas.sprites[2].xPos = 260;
                                    LandlordCanvas.sprites[2].facingRight = false;
                                    LandlordCanvas.sprites[4].startSequence(11);
                                    LandlordCanvas.sprites[4].xPos = 328;
                                    LandlordCanvas.sprites[4].facingRight = false;
                                } else {
                                    LandlordCanvas.sprites[2].startSequence(11);
                                    LandlordCanvas.sprites[2].xPos = 328;
                                    LandlordCanvas.sprites[2].facingRight = false;
                                    LandlordCanvas.sprites[4].startSequence(10);
                                    LandlordCanvas.sprites[4].xPos = 260;
                                    LandlordCanvas.sprites[4].facingRight = false;
                                }
                                break;

                            default:
                                break;
                        }
                        // Records are saved before state 11, so the outcome is stored even if the
                        // result screen is left at once.
                        LandlordCanvas.saveRecords();
                        if (results[0] > 0) {
                            LandlordCanvas.playSound((byte) 7, 1);
                        } else {
                            LandlordCanvas.playSound((byte) 8, 1);
                        }
                        setState((byte) 11);
                    }
                    // The result drawing starts from roundEndFrames 20, after the earlier frames have
                    // shown the table and sprite 7.
                    if (roundEndFrames >= 20) {
                        drawScorePanel();
                    }
                }
                break;

            // State 6 only paints the table and the played cards.
            case 6:
                drawPlayedCards();
                paintTurnMarker();
                break;

            case 7:
                drawPlayedCards();
                paintTurnMarker();
                updatePauseMenu();
                break;

            case 8:
                LandlordCanvas.paintSprite(4);
                LandlordCanvas.paintSprite(3);
                LandlordCanvas.paintSprite(2);
                drawPlayedCards();
                paintTurnMarker();
                updatePhase();
                break;

            // State 9 calls updateHandViewer every frame and shows one side button, chosen by
            // viewedSeat.
            case 9:
                drawPlayedCards();
                paintTurnMarker();
                updateHandViewer();

                if (viewedSeat == 0) {
                    LandlordCanvas.drawSideButtons(LandlordCanvas.confirmLabel, 0);
                } else {
                    LandlordCanvas.drawSideButtons(0, LandlordCanvas.backLabel);
                }
                break;

            case 10:
                LandlordCanvas.paintSprite(4);
                LandlordCanvas.paintSprite(3);
                LandlordCanvas.paintSprite(2);
                drawPlayedCards();
                paintTurnMarker();
                updateSkillPanel(0);
                break;

            // State 11 is the result screen over a scrolling sky.
            case 11:
                elapsedTicks++;
                if (elapsedTicks > 10000) {
                    elapsedTicks = 10000;
                }
                // Every 30th frame the wide cloud layer moves 1 px left and wraps from -240 to
                // 240; otherwise every 50th frame the two small clouds move. Because of the else,
                // a tick like 149 that matches both moves only the wide layer.
                if (elapsedTicks % 30 == 29) {
                    LandlordCanvas.cloudShift--;
                    if (LandlordCanvas.cloudShift < -240) {
                        LandlordCanvas.cloudShift = 240;
                    }
                } else if (elapsedTicks % 50 == 49) {
                    LandlordCanvas.cloudOffsets[0]--;
                    LandlordCanvas.cloudOffsets[1]--;
                    if (LandlordCanvas.cloudOffsets[0] < -43) {
                        LandlordCanvas.cloudOffsets[0] = 240;
                    }
                    if (LandlordCanvas.cloudOffsets[1] < -43) {
                        LandlordCanvas.cloudOffsets[1] = 240;
                    }
                }
                if (resultY < 40) {
                    resultY += 2;
                }
                if (LandlordCanvas.background2 != null) {
                    graphics.drawImage(LandlordCanvas.background2, 0, 0, 20);
                }
                if (LandlordCanvas.cloud1 != null) {
                    graphics.drawImage(LandlordCanvas.cloud1, LandlordCanvas.cloudShift, 0, 20);
                }
                if (LandlordCanvas.cloud2 != null) {
                    graphics.drawImage(LandlordCanvas.cloud2, LandlordCanvas.cloudOffsets[0], 32, 20);
                    graphics.drawImage(LandlordCanvas.cloud2, LandlordCanvas.cloudOffsets[1], 50, 20);
                }
                // Repaints a 36×42 area of the backdrop at (0, 54) over the clouds, so the clouds
                // never show in that area; the clip is then restored to the full screen.
                if (LandlordCanvas.background2 != null) {
                    graphics.setClip(0, 54, 36, 42);
                    graphics.drawImage(LandlordCanvas.background2, 0, 0, 20);
                    graphics.setClip(0, 0, 240, 320);
                }
                LandlordCanvas.paintSprite(5);
                if (resultImage != null) {
                    graphics.drawImage(resultImage, 120, resultY, 17);
                }

                // The paint order decides which sprite overlaps which, since each later call draws
                // on top.
                switch (selectedIndex) {
                    case 0:
                        if (results[0] > 0) {
                            if (landlord == 0) {
                                if (opponentOrder == 0) {
                                    LandlordCanvas.paintSprite(3);
                                    LandlordCanvas.paintSprite(2);
                                } else {
                                    LandlordCanvas.paintSprite(4);
                                    LandlordCanvas.paintSprite(2);
                                }
                            } else if (landlord == 1) {
                                if (opponentOrder != 0) {
                                    LandlordCanvas.paintSprite(3);
                                    LandlordCanvas.paintSprite(2);
                                } else {
                                    LandlordCanvas.paintSprite(4);
                                    LandlordCanvas.paintSprite(2);
                                }
                            } else if (opponentOrder == 0) {
                                LandlordCanvas.paintSprite(3);
                                LandlordCanvas.paintSprite(2);
                            } else {
                                LandlordCanvas.paintSprite(4);
                                LandlordCanvas.paintSprite(2);
                            }
                        } else if (landlord == 0) {
                            if (opponentOrder == 0) {
                                LandlordCanvas.paintSprite(2);
                                LandlordCanvas.paintSprite(4);
                            } else {
                                LandlordCanvas.paintSprite(2);
                                LandlordCanvas.paintSprite(3);
                            }
                        } else if (landlord == 1) {
                            if (opponentOrder == 0) {
                                LandlordCanvas.paintSprite(2);
                                LandlordCanvas.paintSprite(4);
                            } else {
                                LandlordCanvas.paintSprite(2);
                                LandlordCanvas.paintSprite(3);
                            }
                        } else if (opponentOrder == 0) {
                            LandlordCanvas.paintSprite(2);
                            LandlordCanvas.paintSprite(3);
                        } else {
                            LandlordCanvas.paintSprite(2);
                            LandlordCanvas.paintSprite(4);
                        }
                        break;

                    case 1:
                        if (results[0] > 0) {
                            LandlordCanvas.paintSprite(2);
                            LandlordCanvas.paintSprite(3);
                        } else {
                            LandlordCanvas.paintSprite(3);
                            LandlordCanvas.paintSprite(2);
                        }
                        break;

                    case 2:
                        if (results[0] > 0) {
                            LandlordCanvas.paintSprite(2);
                            LandlordCanvas.paintSprite(4);
                        } else {
                            LandlordCanvas.paintSprite(4);
                            LandlordCanvas.paintSprite(2);
                        }
                        break;

                    default:
                        break;
                }
                LandlordCanvas.paintSprite(18);
                graphics.drawImage(continueImage, 120, 270, 17);
                // Any key after the slide finishes starts a new match: the opponents' scores are
                // reloaded from entry 1 of their character rows, then the round and hands are
                // prepared and music 16 starts.
                if (resultY >= 40 && LandlordCanvas.anyKeyPressed()) {
                    // Começa uma nova partida
                    releaseArrays();
                    initialize();
                    LandlordCanvas.flyX = 0;
                    LandlordCanvas.flyY = 0;
                    LandlordCanvas.flyDone = true;
                    elapsedTicks = 0;
                    scores[1] = Integer.parseInt(GameTexts.characters[seatCharacters[1]][1]);
                    scores[2] = Integer.parseInt(GameTexts.characters[seatCharacters[2]][1]);
                    setupSeats();
                    openingChat = true;
                    bidTurn = 0;
                    resetTable();
                    lastAction = 0;
                    LandlordCanvas.stopSound();
                    LandlordCanvas.playMusic((byte) 16);
                }
                break;

            // State 12 advances stageTimer and draws the settings screen over sprite 7.
            case 12:
                LandlordCanvas.stageTimer++;
                LandlordCanvas.paintSprite(7);
                LandlordCanvas.drawSettings();
                break;

            case 13:
                LandlordCanvas.paintSprite(4);
                LandlordCanvas.paintSprite(3);
                LandlordCanvas.paintSprite(2);
                drawPlayedCards();
                paintTurnMarker();
                // The strip grows 30 px per frame from 0 to 270, is held until barTicks passes 5,
                // then shrinks back to exactly 0 and returns to state 4. The early returns skip
                // the message text and the caption banner while the strip grows or is held.
                if (skillUsed[0] != 0) {
                    // Aviso de que a habilidade já foi usada nesta partida
                    graphics.setColor(0xffff00);
                    graphics.drawLine(0, 250, barWidth, 250);
                    graphics.drawLine(240 - barWidth, 255 + cardHeight + 1, 240, 255 + cardHeight + 1);
                    if (barGrowing && barWidth <= 240) {
                        barWidth += 30;
                        return;
                    }
                    if (barWidth >= 240) {
                        barTicks++;
                        if (barTicks <= 5) {
                            return;
                        }
                        barGrowing = false;
                    }
                    if (!barGrowing && barWidth >= 0) {
                        barWidth -= 30;
                        if (barWidth == 0) {
                            barTicks = 0;
                            barGrowing = true;
                            setState((byte) 4);
                        }
                    }
                    graphics.setColor(0);
                    graphics.fillRect(0, 251, 240, cardHeight + 5);
                    graphics.setFont(LandlordCanvas.textFont);
                    graphics.setColor(0xffffff);
                    graphics.drawString("\u4e00\u5c40\u53ea\u80fd\u4f7f\u7528\u4e00\u6b21\u6280\u80fd", 120, 258, 17);
                    return;
                }
                break;

            // Key 131072 goes back to the pause menu; key 65536 resets the match and returns to
            // gameStatus 4 with sound 9.
            case 14:
                LandlordCanvas.drawExitConfirm(graphics, 240, 320);
                if (LandlordCanvas.isKeyPressed(131072)) {
                    setState((byte) 7);
                } else if (LandlordCanvas.isKeyPressed(65536)) {
                    releaseArrays();
                    LandlordCanvas.stopSound();
                    LandlordCanvas.introTimer = 30;
                    LandlordCanvas.background3 = null;
                    System.gc();
                    GameLogic.introFrames = 0;
                    LandlordCanvas.playSound((byte) 9, -1);
                    LandlordCanvas.gameStatus = 4;
                    LandlordCanvas.sprites[7].setSequence(1);
                    LandlordCanvas.sprites[16].setSequence(0);
                }
                break;

            // State 15 draws the help text over sprite 7.
            case 15:
                LandlordCanvas.paintSprite(7);
                LandlordCanvas.drawHelpText();
                break;
        }
        if (caption != 16) {
            String s = GameTexts.skills[caption];


            // Only character 2's skill text gets a runtime suffix.
            if (caption == 2) {
                s += captionSuffix;
            }

            // The caption is wrapped once and kept in slideLines. Example: 3 lines at lineHeight
            // 16 give captionHeight = 2 × 16 + 10 = 42.
            if (LandlordCanvas.slideLines == null) {
                LandlordCanvas.slideLines = LandlordCanvas.wrapText(s + '|' + '|', 230, LandlordCanvas.textFont, '|');
                captionHeight = (LandlordCanvas.slideLines.length - 1) * LandlordCanvas.lineHeight + 10;
            }

            LandlordCanvas.drawSlideBanner(80, captionHeight);
            // When the slide finishes, the caption goes back to 16 and slideLines is cleared, so
            // the next caption is wrapped again.
            if (LandlordCanvas.slideFinished) {
                LandlordCanvas.slideFinished = false;
                caption = 16;
                captionSuffix = "";
                LandlordCanvas.slideLines = null;
            }
        }
    }

    /*
     * Runs the bidding, the drawing of played cards and the end-of-round scoring for a three-seat card
     * game on a J2ME Graphics context. startRound resets the round, loads the computer seats' scores
     * from character data and hands control to LandlordCanvas. updateBidding is called each frame: it
     * classifies every hand once through CardGrouper, lets seat 0 choose a bid with keys while the
     * other seats bid from their hand shape, then gives the three sortedBottomCards cards to the winning
     * bidder and calls setState(4). computeScores fills results and resultTexts and adds them into
     * scores, and drawScorePanel shows them until its box closes and a new deal begins. Much of the
     * flow depends on LandlordCanvas statics: the fly-in box flags, the speech bubble fields and the
     * sprites.
     */
    /**
     * Draws a value from 0 to 99 using a strip of ten equal digit glyphs, always at y 224. One
     * digit is placed at x+8, two digits at x+4 and x+12; for 37 the glyphs at 3*digitWidth and
     * 7*digitWidth are cut from the strip.
     */
    private void drawNumber(int value, int x, int y) {
        int digitWidth = LandlordCanvas.counterNumImage.getWidth() / 10;
        if (value < 10) {
            this.graphics.drawRegion(LandlordCanvas.counterNumImage, value * digitWidth, 0, digitWidth, LandlordCanvas.counterNumImage.getHeight(), 0, x + 8, 224, 20);
        } else {
            this.graphics.drawRegion(LandlordCanvas.counterNumImage, value / 10 * digitWidth, 0, digitWidth, LandlordCanvas.counterNumImage.getHeight(), 0, x + 4, 224, 20);
            this.graphics.drawRegion(LandlordCanvas.counterNumImage, value % 10 * digitWidth, 0, digitWidth, LandlordCanvas.counterNumImage.getHeight(), 0, x + 12, 224, 20);
        }
    }

    /**
     * Draws each other seat's last played cards, 8 pixels apart, or the pass image when that seat
     * is done and played nothing; the current seat is skipped. Seat 0 centres its run on 120 (5
     * cards start at 120-20-5=95), seat 1 ends left of 157 and seat 2 starts at 65.
     */
    private void drawPlayedCards() {
        int x = 0;

        for(int seat = 0; seat < 3; ++seat) {
            if (seat != this.currentSeat) {
                if (seat == 0) {
                    if (this.passed[seat] == 1 && this.playedCounts[seat] == 0) {
                        // Anchor 17 is HCENTER|TOP; seats 1 and 2 use RIGHT|TOP (24) and LEFT|TOP
                        // (20) to match how their cards are laid out.
                        this.graphics.drawImage(LandlordCanvas.passImage, playedPositions[seat][0], playedPositions[seat][1], 17);
                    } else {
                        x = playedPositions[seat][0] - this.playedCounts[seat] / 2 * 10 - 5;
                    }
                } else if (seat == 1) {
                    if (this.passed[seat] == 1 && this.playedCounts[seat] == 0) {
                        this.graphics.drawImage(LandlordCanvas.passImage, playedPositions[seat][0], playedPositions[seat][1], 24);
                    } else {
                        x = playedPositions[seat][0] - this.playedCounts[seat] * 10 - 5;
                    }
                } else if (seat == 2) {
                    if (this.passed[seat] == 1 && this.playedCounts[seat] == 0) {
                        this.graphics.drawImage(LandlordCanvas.passImage, playedPositions[seat][0], playedPositions[seat][1], 20);
                    } else {
                        x = playedPositions[seat][0];
                    }
                }

                // When the pass image was drawn the count is zero, so this loop draws nothing.
                for(int card = 0; card < this.playedCounts[seat]; ++card) {
                    this.drawCard(this.playedCards[seat][card], x + card * 8, playedPositions[seat][1]);
                }
            }
        }

    }

    /**
     * Codes 54 and above draw nothing. Otherwise the code picks a cell: card 27 gives column 1 and
     * row 2, so the source is offset by cardWidth and 2*cardHeight, while the cell size comes from
     * the sheet size.
     */
    private void drawCard(byte card, int x, int y) {
        if (card >= 54) {
            return;
        } else {
            // the card sheet has 13 columns and 5 rows
            int column = card % 13;
            int row = card / 13;
            int srcX = this.cardWidth * column;
            int srcY = this.cardHeight * row;
            this.graphics.drawRegion(LandlordCanvas.cardImage, srcX, srcY, LandlordCanvas.cardImage.getWidth() / 13, LandlordCanvas.cardImage.getHeight() / 5, 0, x, y, 20);
        }
    }

    /**
     * Places sprite 21 10 pixels right of and below the current seat's marker point and paints it,
     * except in state 7.
     */
    private void paintTurnMarker() {
        if (state != 7) {
            LandlordCanvas.sprites[21].xPos = markerPositions[this.currentSeat][0] + 10;
            LandlordCanvas.sprites[21].yPos = markerPositions[this.currentSeat][1] + 10;
            LandlordCanvas.paintSprite(21);
        }
    }

    /**
     * While openingChat and bubbles are on, plays an opening exchange: with no bubble text showing,
     * seat 1 speaks; when its bubbleTimer reaches 29, seat 2 speaks; when that one reaches 29, the
     * bubble is cleared, side 3 is set and openingChat ends. After that a single call marks the deal
     * ready, with a random start seat only when bidTurn is negative.
     */
    private void startOpeningChat() {
        if (this.openingChat && LandlordCanvas.bubblesEnabled) {
            if (LandlordCanvas.bubbleText.equals("")) {
                LandlordCanvas.bubbleSide = 1;
                LandlordCanvas.bubbleText = GameTexts.dialogues[this.seatCharacters[1]][0];
            } else if (LandlordCanvas.bubbleSide == 1 && LandlordCanvas.bubbleTimer == 29) {
                LandlordCanvas.bubbleSide = 2;
                LandlordCanvas.bubbleTimer = 0;
                LandlordCanvas.bubbleText = GameTexts.dialogues[this.seatCharacters[2]][0];
            } else if (LandlordCanvas.bubbleSide == 2 && LandlordCanvas.bubbleTimer == 29) {
                LandlordCanvas.bubbleText = "";
                LandlordCanvas.bubbleTimer = 0;
                LandlordCanvas.bubbleLines = null;
                LandlordCanvas.bubbleSide = 3;
                this.openingChat = false;
            }

        } else {
            if (this.bidTurn < 0) {
                this.currentSeat = (byte) LandlordCanvas.randomRange(0, 2);
            }

            this.dealReady = true;
            this.bidTurn = this.currentSeat;
        }
    }

    /**
     * Per-frame bidding step. Seat 0 bids through a menu inside an animated box; the other seats
     * bid automatically after 10 ticks. Bidding ends after three bids or as soon as anyone bids 3.
     */
    private void updateBidding() {
        int i;
        for(i = 0; i < 3; ++i) {
            if (this.handReady[i] == 0) {
                this.piles[i].reset();
                this.piles[i].classify(this.hands[i], this.handSizes[i]);
                this.handReady[i] = 1;
            }
        }

        ++this.ticks;
        if (this.currentSeat == 0) {
            LandlordCanvas.animateBox(30, 140, 180, 70);
            if (!LandlordCanvas.flyReached || !LandlordCanvas.flyDone) {
                return;
            }
            // flyX back at 0 with flyDone set means the box has closed after a confirm, so the
            // cursor choice is applied: cursor 1 gives bid 2; cursor 3 passes and leaves the
            // landlord as it was.
            if (LandlordCanvas.flyX == 0 && LandlordCanvas.flyDone) {
                if (this.bidCursor < 3) {
                    this.highestBid = (byte) (3 - this.bidCursor);
                    this.landlord = this.currentSeat;
                }
                ++this.currentSeat;
                ++this.bidRounds;
                this.ticks = 0;
                return;
            }
            // The menu only appears once frameTimer reaches 10.
            if (frameTimer < 10) {
                return;
            }
            this.graphics.setColor(16777215);
            this.graphics.setFont(LandlordCanvas.textFont);
            String[] labels = new String[]{"3分", "2分", "1分", "不叫"};
            if (LandlordCanvas.masterImage != null) {
                this.graphics.drawImage(LandlordCanvas.masterImage, 120, 100, 17);
            }

            for(int option = 0; option < 4; ++option) {
                this.graphics.setColor(0);
                this.graphics.drawString(labels[option], this.textX + 1 + option * 30, 161, 20);
                this.graphics.setColor(16777215);
                // bids not above the current highest bid are greyed out
                if (this.highestBid == 1 && option == 2 || this.highestBid == 2 && (option == 2 || option == 1)) {
                    this.graphics.setColor(10066329);
                }

                if (option == this.bidCursor) {
                    this.graphics.setColor(6149378);
                    this.graphics.drawImage(LandlordCanvas.callerHandImage, this.textX + option * 30, 180, 20);
                }

                this.graphics.drawString(labels[option], this.textX + option * 30, 160, 20);
            }

            // Any of the three confirm keys clears flyDone, which makes the box close; the choice
            // is read once it has closed.
            if (!LandlordCanvas.isKeyPressed(65536) && !LandlordCanvas.isKeyPressed(1048576) && !LandlordCanvas.isKeyPressed(512)) {
                if (LandlordCanvas.isKeyPressed(4) || LandlordCanvas.isKeyPressed(256)) {
                    // Moving left jumps from the pass option straight to the highest bid still
                    // allowed, so a greyed option is never selected that way.
                    if (this.highestBid == 1 && this.bidCursor == 3) {
                        this.bidCursor = 1;
                    } else if (this.highestBid == 2 && this.bidCursor == 3) {
                        this.bidCursor = 0;
                    } else {
                        this.bidCursor = (byte) (--this.bidCursor < 0 ? 3 : this.bidCursor);
                    }
                } else if (LandlordCanvas.isKeyPressed(8) || LandlordCanvas.isKeyPressed(1024)) {
                    // Moving right from the lowest allowed bid jumps to the pass option; otherwise
                    // the cursor wraps from 3 to 0.
                    if (this.highestBid == 1 && this.bidCursor == 1 || this.highestBid == 2 && this.bidCursor == 0) {
                        this.bidCursor = 3;
                    } else {
                        ++this.bidCursor;
                        this.bidCursor = (byte) (this.bidCursor > 3 ? 0 : this.bidCursor);
                    }
                }
            } else {
                LandlordCanvas.flyDone = false;
            }
        } else if (this.ticks >= 10) {
            // computer players pick their bid from the hand
            if (this.hands[this.currentSeat][1] != 52 && this.hands[this.currentSeat][2] % 13 != 12 && this.piles[this.currentSeat].quads.size() <= 0 && this.piles[this.currentSeat].triples.size() <= 2) {
                if (this.highestBid < 2 && (this.hands[this.currentSeat][3] % 13 == 11 || this.piles[this.currentSeat].triples.size() == 2
                        || this.piles[this.currentSeat].pairs.size() > 4 && ((Integer) this.piles[this.currentSeat].pairs.elementAt(3)).intValue() >= 8)) {
                    this.highestBid = 2;
                    this.landlord = this.currentSeat;
                } else if (this.highestBid <= 0) {
                    this.highestBid = 1;
                    this.landlord = this.currentSeat;
                }
            } else {
                this.highestBid = 3;
                this.landlord = this.currentSeat;
            }

            // The bubble shows the bid only when this seat has just become landlord; otherwise it
            // shows the pass text.
            LandlordCanvas.bubbleSide = this.currentSeat;
            if (this.landlord == this.currentSeat) {
                LandlordCanvas.bubbleText = "  " + Integer.toString(this.highestBid) + "分  ";
            } else {
                LandlordCanvas.bubbleText = "  不叫  ";
            }

            ++this.currentSeat;
            // Computer seats wrap from 2 back to 0; seat 0 always hands over to seat 1, so it
            // needs no wrap.
            this.currentSeat = (byte) (this.currentSeat > 2 ? 0 : this.currentSeat);
            ++this.bidRounds;
            this.ticks = 0;
        }

        if (this.bidRounds == 3 || this.highestBid == 3) {
            for(i = 0; i < 3; ++i) {
                // handReady is cleared for all three seats, so every hand is classified again on
                // the next pass.
                this.insertSorted(this.hands[this.landlord], this.sortedBottomCards[i]);
                ++this.handSizes[this.landlord];
                this.handReady[i] = 0;
            }

            this.currentSeat = this.landlord;
            if (this.landlord != 0) {
                this.askUseItem = false;
            }

            // The winning bidder becomes the current seat and play moves on to state 4.
            this.setState((byte) 4);
        }

    }

    /**
     * Uses the seat before currentSeat as the seat that finished. If it is not the landlord, the
     * landlord loses (sign -1) and multiplier doubles when the landlord still holds 15 or more cards.
     * If it is the landlord, multiplier doubles when the three hand sizes add up to 34.
     */
    private void computeScores() {
        int sign = 1;
        if ((this.currentSeat + 2) % 3 != this.landlord) {
            sign = -1;
            if (this.handSizes[this.landlord] >= 15) {
                ++this.springCount;
                this.multiplier <<= 1;
            }
        } else if (this.handSizes[0] + this.handSizes[1] + this.handSizes[2] == 34) {
            ++this.springCount;
            this.multiplier <<= 1;
        }

        if (this.resultTexts == null) {
            this.resultTexts = new String[3];
        }

        for(int seat = 0; seat < 3; ++seat) {
            if (seat == this.landlord) {
                // Shift binds after the multiplications, so the landlord gets twice the product.
                // With multiplier 2, bid 3 and a landlord win, the landlord gets +12 and each other
                // seat -6, and the round sums to zero.
                this.results[seat] = sign * this.multiplier * this.highestBid << 1;
            } else {
                this.results[seat] = -sign * this.multiplier * this.highestBid;
            }

            this.scores[seat] += this.results[seat];
            // Zero or negative results are shown as is, so a zero result reads "0" and a positive
            // one gets a plus sign.
            if (this.results[seat] > 0) {
                this.resultTexts[seat] = "+" + Integer.toString(this.results[seat]);
            } else {
                this.resultTexts[seat] = Integer.toString(this.results[seat]);
            }
        }

    }

    /**
     * Draws the result box through animateBox. Once the box has closed again, this resets bidTurn,
     * starts a fresh round and deal, and sets roundEndFrames to 0. computeScores must have run first,
     * because resultTexts is read here.
     */
    private void drawScorePanel() {
        LandlordCanvas.animateBox(20, 60, 200, 180);
        if (LandlordCanvas.flyReached && LandlordCanvas.flyDone) {
            if (LandlordCanvas.flyX == 0 && LandlordCanvas.flyDone) {
                this.bidTurn = 0;
                this.releaseArrays();
                this.initialize();
                roundEndFrames = 0;
            } else {
                this.graphics.setFont(LandlordCanvas.textFont);
                this.graphics.setColor(16777215);
                this.graphics.drawString("底分: ", 65, 85, 17);
                this.graphics.drawString("倍数: ", 140, 85, 20);
                this.graphics.drawString("炸弹: ", 65, 105, 17);
                this.graphics.drawString("火箭: ", 140, 105, 20);
                this.graphics.drawString("满贯: ", 65, 125, 17);

                int i;
                for(i = 0; i < 3; ++i) {
                    // The display name is the character text up to the first "|"; that text must
                    // contain one, or substring gets an end index of -1 and throws.
                    String name = GameTexts.characters[this.seatCharacters[i]][0].substring(0, GameTexts.characters[this.seatCharacters[i]][0].indexOf("|"));
                    this.graphics.drawString(name + ": ", 65, 155 + i * 20, 17);
                    this.graphics.drawString("余: ", 140, 155 + i * 20, 20);
                }

                this.graphics.setColor(6149378);
                this.graphics.drawString(Integer.toString(this.highestBid), 90, 85, 20);
                this.graphics.drawString(Integer.toString(this.multiplier), 180, 85, 20);
                this.graphics.drawString(Integer.toString(this.bombTotal), 90, 105, 20);
                this.graphics.drawString(Integer.toString(this.rocketCount), 180, 105, 20);
                this.graphics.drawString(Integer.toString(this.springCount), 90, 125, 20);

                for(i = 0; i < 3; ++i) {
                    this.graphics.drawString(this.resultTexts[i], 95, 155 + i * 20, 20);
                    this.graphics.drawString(Integer.toString(this.scores[i]), 165, 155 + i * 20, 20);
                }
            }

        }
    }

    /**
     * Resets the round and deal, then marks the fly box as closed (flyX and flyY 0, flyDone set)
     * so the next animateBox starts from rest. The two computer seats' scores are parsed from
     * character data, so non-numeric text there throws NumberFormatException. Setting openingChat
     * makes startOpeningChat run the opening dialogue before bidding.
     */
    public final void startRound() {
        this.releaseArrays();
        this.initialize();
        LandlordCanvas.flyX = 0;
        LandlordCanvas.flyY = 0;
        LandlordCanvas.flyDone = true;
        this.elapsedTicks = 0;
        this.scores[1] = Integer.parseInt(GameTexts.characters[this.seatCharacters[1]][1]);
        this.scores[2] = Integer.parseInt(GameTexts.characters[this.seatCharacters[2]][1]);
        this.setupSeats();
        this.openingChat = true;
        this.bidTurn = 0;
        this.resetTable();
        this.lastAction = 0;
        LandlordCanvas.stopSound();
        LandlordCanvas.setGameStatus((byte) 16);
    }

    /*
     * Runs the per-frame game logic for a three-seat card game: the pause menu, confirmation bubbles,
     * the skill panel shown under the table, and a panel that reveals another seat's hand, all drawn
     * to graphics while reading key state from LandlordCanvas. Each drawing method is called once per
     * frame and returns early while it waits for a key or an animation, so progress lives in fields
     * such as barWidth, barTicks, introFrames and idleTicks. Hands are kept sorted with sortHand and
     * insertSorted. After any change to a hand, refreshSeat and the seat's pile analysis are run
     * again, so the grouping stays in step with the cards.
     */
    /**
     * Seat-indexed arrays use seat 0 for the local player and seats 1 and 2 for the others, which is
     * why updateSkillPanel can switch opponents with 3 - target.
     */
    /**
     * Draws and drives seat 0's skill panel for one frame: it slides the frame in, runs the skill
     * chosen by seatCharacters[0] on key input, then slides out and calls setState(4) when barWidth
     * returns to 0.
     */
    private void updateSkillPanel(int panel) {
        // The frame animation runs for any skill other than 0, and for skill 0 only when it will
        // be refused, so a take-back that can go ahead acts on the first frame with no slide-in.
        if (this.seatCharacters[0] != 0 || (this.seatCharacters[0] == 0 && (this.handSizes[0] > 19 || (this.playedCounts[1] + this.playedCounts[2]) == 0))) {
            this.graphics.setColor(16776960);
            this.graphics.drawLine(0, 250, this.barWidth, 250);
            // The second line is anchored at the right edge, so the two lines grow toward each
            // other from opposite sides.
            this.graphics.drawLine(240 - this.barWidth, (255 + this.cardHeight) + 1, 240, (255 + this.cardHeight) + 1);
            // the frame lines slide in while growing and slide out while shrinking
            if (this.barGrowing && this.barWidth <= 240) {
                // Starting from 0, nine frames take barWidth to 270, which ends the growing
                // branch; shrinking then takes nine more frames back to 0.
                this.barWidth += 30;
                return;
            }
            if (!this.barGrowing && this.barWidth >= 0) {
                this.barWidth -= 30;
                // Reaching exactly 0 depends on barWidth staying a multiple of 30; that is when
                // the panel re-arms for its next opening.
                if (this.barWidth == 0) {
                    this.barTicks = 0;
                    this.barGrowing = true;
                    setState((byte) 4);
                }
                return;
            }
            this.graphics.setColor(0);
            // Clears the strip between the two lines each frame before the panel content is drawn.
            this.graphics.fillRect(0, 251, 240, this.cardHeight + 5);
            // For skills 2 and 3 a prompt stays up for 20 frames before card selection starts, and
            // any key skips to the end of that wait.
            if ((this.seatCharacters[0] == 2 || this.seatCharacters[0] == 3) && this.barTicks < 20) {
                this.barTicks = (byte) (this.barTicks + 1);
                this.graphics.setFont(LandlordCanvas.textFont);
                this.graphics.setColor(16777215);
                this.graphics.drawString("\u8bf7\u9009\u62e9\u9700\u8981\u88ab\u5904\u7406\u7684\u724c", 120, 258, 17);
                if (LandlordCanvas.anyKeyPressed()) {
                    this.barTicks = 20;
                }
                return;
            }
        }
        // Sets sequence 9 on the sprite chosen by the current seat's seatCharacters, offset by 2
        // into the sprite table.
        LandlordCanvas.sprites[2 + this.seatCharacters[this.currentSeat]].setSequence(9);
        switch (this.seatCharacters[0]) {
            case 0:

                // Each refusal message below works the same way: it draws the text and side
                // buttons, and key code 131072 or 16384 starts the slide-out with a sound.
                if (this.handSizes[0] > 19) {
                    this.graphics.setFont(LandlordCanvas.textFont);
                    this.graphics.setColor(16777215);
                    this.graphics.drawString("大于19张牌，特技不可用", 120, 258, 17);
                    LandlordCanvas.drawSideButtons(0, LandlordCanvas.backLabel);
                    if (!LandlordCanvas.isKeyPressed(131072) && !LandlordCanvas.isKeyPressed(16384)) {
                        return;
                    }
                    this.barGrowing = false;
                    LandlordCanvas.playSound((byte) 6, 1);
                    return;
                } else if ((this.playedCounts[1] + this.playedCounts[2]) == 0) {
                    this.graphics.setFont(LandlordCanvas.textFont);
                    this.graphics.setColor(16777215);
                    this.graphics.drawString("桌面没牌，特技不可用", 120, 258, 17);
                    LandlordCanvas.drawSideButtons(0, LandlordCanvas.backLabel);
                    if (!LandlordCanvas.isKeyPressed(131072) && !LandlordCanvas.isKeyPressed(16384)) {
                        return;
                    }
                    this.barGrowing = false;
                    LandlordCanvas.playSound((byte) 6, 1);
                    return;
                } else {
                    // take back the cards of the last non-empty pile, up to 20 in hand
                    int pile = 2;
                    // Seat 2's pile is used if it holds cards; otherwise seat 1's pile, which the
                    // guard above shows is non-empty.
                    if (this.playedCounts[2] == 0) {
                        pile = 1;
                    }
                    // Sorting the pile in descending order lets each insertSorted call resume
                    // after the previous insert position, and insertIndex is reset once for the
                    // whole batch.
                    sortHand(this.playedCards[pile]);
                    this.insertIndex = 0;
                    for (int k = 0; k < this.playedCounts[pile]; k++) {
                        insertSorted(this.hands[0], this.playedCards[pile][k]);
                        // Stops at 20 cards. Because skill 0 is refused above 19 cards, at least
                        // one card is always taken back.
                        if (++this.handSizes[0] >= 20) {
                            break;
                        }
                    }
                    // The hand is reclassified and analyzed only after all inserts, then
                    // showSkillReaction picks a seat to respond with dialogue.
                    refreshSeat(0);
                    this.piles[0].analyze();
                    this.skillUsed[0] = 1;
                    LandlordCanvas.playSound((byte) 6, 1);
                    showSkillReaction(0);
                    setState((byte) 4);
                    return;
                }
            case 1:

                if (this.handSizes[0] < 2) {
                    this.graphics.setFont(LandlordCanvas.textFont);
                    this.graphics.setColor(16777215);
                    this.graphics.drawString("少于2张牌，特技不可用", 120, 258, 17);
                    LandlordCanvas.drawSideButtons(0, LandlordCanvas.backLabel);
                    if (!LandlordCanvas.isKeyPressed(131072) && !LandlordCanvas.isKeyPressed(16384)) {
                        return;
                    }
                    this.barGrowing = false;
                    LandlordCanvas.playSound((byte) 6, 1);
                    return;
                } else {
                    // Centres the hand at 8 pixels per card; for 17 cards, (18 / 2) << 3 is 72, so
                    // startX is 46 and the last card sits at 46 + 16 * 8 = 174.
                    int startX = 120 - (((this.handSizes[0] + 1) / 2) << 3) - 2;
                    for (int k = 0; k < this.handSizes[0]; k++) {
                        if (k == this.panelCursor) {
                            // The highlighted card is drawn 4 pixels higher than the rest.
                            drawCard(this.hands[0][k], startX + (k << 3), 251);
                        } else {
                            drawCard(this.hands[0][k], startX + (k << 3), 255);
                        }
                    }
                    LandlordCanvas.drawSideButtons(LandlordCanvas.confirmLabel, LandlordCanvas.backLabel);
                    if (LandlordCanvas.isKeyPressed(131072) || LandlordCanvas.isKeyPressed(16384)) {
                        this.barGrowing = false;
                        LandlordCanvas.playSound((byte) 6, 1);
                        return;
                    } else if (LandlordCanvas.isKeyPressed(8) || LandlordCanvas.isKeyPressed(1024)) {
                        // Cursor wraps around the live hand: with 5 cards, index 4 moves right to
                        // 0.
                        this.panelCursor = (byte) (++this.panelCursor % this.handSizes[0]);
                        return;
                    } else if (LandlordCanvas.isKeyPressed(4) || LandlordCanvas.isKeyPressed(256)) {
                        // Adding handSizes[0] before the modulo keeps the result non-negative:
                        // with 5 cards, index 0 moves left to (-1 + 5) % 5 = 4.
                        this.panelCursor = (byte) ((--this.panelCursor + this.handSizes[0]) % this.handSizes[0]);
                        return;
                    } else if (!LandlordCanvas.isKeyPressed(65536) && !LandlordCanvas.isKeyPressed(1048576) && !LandlordCanvas.isKeyPressed(512)) {
                        return;
                    } else {
                        // discard the selected card
                        LandlordCanvas.playSound((byte) 6, 1);
                        this.skillUsed[0] = 1;
                        // Removes the highlighted card and shrinks the live size, then regroups
                        // seat 0 before the panel slides out.
                        removeAt(this.hands[0], this.panelCursor);
                        this.handSizes[0]--;
                        refreshSeat(0);
                        this.piles[0].analyze();
                        this.barGrowing = false;
                        LandlordCanvas.playSound((byte) 6, 1);
                        showSkillReaction(0);
                        return;
                    }
                }
            case 2:

                if (this.handSizes[0] < 2) {
                    this.graphics.setFont(LandlordCanvas.textFont);
                    this.graphics.setColor(16777215);
                    this.graphics.drawString("少于2张牌，特技不可用", 120, 258, 17);
                    LandlordCanvas.drawSideButtons(0, LandlordCanvas.backLabel);
                    if (!LandlordCanvas.isKeyPressed(131072) && !LandlordCanvas.isKeyPressed(16384)) {
                        return;
                    }
                    this.barGrowing = false;
                    LandlordCanvas.playSound((byte) 6, 1);
                    return;
                } else if ((this.handSizes[1] + this.handSizes[2]) == 40) {
                    this.graphics.setFont(LandlordCanvas.textFont);
                    this.graphics.setColor(16777215);
                    this.graphics.drawString("对家牌满，特技不可用", 120, 258, 17);
                    LandlordCanvas.drawSideButtons(0, LandlordCanvas.backLabel);
                    if (!LandlordCanvas.isKeyPressed(131072) && !LandlordCanvas.isKeyPressed(16384)) {
                        return;
                    }
                    this.barGrowing = false;
                    LandlordCanvas.playSound((byte) 6, 1);
                    return;
                } else {
                    int startX = 120 - (((this.handSizes[0] + 1) / 2) << 3) - 2;
                    for (int k = 0; k < this.handSizes[0]; k++) {
                        if (k == this.panelCursor) {
                            drawCard(this.hands[0][k], startX + (k << 3), 251);
                        } else {
                            drawCard(this.hands[0][k], startX + (k << 3), 255);
                        }
                    }
                    LandlordCanvas.drawSideButtons(LandlordCanvas.confirmLabel, LandlordCanvas.backLabel);
                    if (LandlordCanvas.isKeyPressed(131072) || LandlordCanvas.isKeyPressed(16384)) {
                        this.barGrowing = false;
                        LandlordCanvas.playSound((byte) 6, 1);
                        return;
                    } else if (LandlordCanvas.isKeyPressed(8) || LandlordCanvas.isKeyPressed(1024)) {
                        this.panelCursor = (byte) (++this.panelCursor % this.handSizes[0]);
                        return;
                    } else if (LandlordCanvas.isKeyPressed(4) || LandlordCanvas.isKeyPressed(256)) {
                        this.panelCursor = (byte) ((--this.panelCursor + this.handSizes[0]) % this.handSizes[0]);
                        return;
                    } else if (!LandlordCanvas.isKeyPressed(65536) && !LandlordCanvas.isKeyPressed(1048576) && !LandlordCanvas.isKeyPressed(512)) {
                        return;
                    } else {
                        // pass the selected card to an opponent whose hand is not full
                        LandlordCanvas.playSound((byte) 6, 1);
                        this.skillUsed[0] = 1;
                        int target;
                        // With seat 0 leading, a random opponent is chosen; otherwise the landlord
                        // gets the card. In both cases it switches to 3 - target if that hand
                        // already has 20 cards.
                        if (this.landlord == 0) {
                            target = LandlordCanvas.randomRange(1, 2);
                            if (this.handSizes[target] >= 20) {
                                target = 3 - target;
                            }
                        } else {
                            target = this.landlord;
                            if (this.handSizes[target] >= 20) {
                                target = 3 - target;
                            }
                        }
                        this.insertIndex = 0;
                        // The card is inserted into the target hand before removeAt, because the
                        // insert reads hands[0][panelCursor], which removeAt overwrites.
                        insertSorted(this.hands[target], this.hands[0][this.panelCursor]);
                        this.handSizes[target]++;
                        refreshSeat(target);
                        this.piles[target].analyze();
                        removeAt(this.hands[0], this.panelCursor);
                        this.handSizes[0]--;
                        refreshSeat(0);
                        this.piles[0].analyze();
                        this.barGrowing = false;
                        LandlordCanvas.playSound((byte) 6, 1);
                        showSkillReaction(0);
                        return;
                    }
                }
            default:
                return;
        }
    }

    /**
     * Chooses who responds to seat's skill: if seat is the landlord a random seat 1 or 2 speaks,
     * otherwise the landlord does; the text is row 9 of that seat's seatCharacters entry.
     */
    private void showSkillReaction(int seat) {
        if (seat == this.landlord) {
            LandlordCanvas.bubbleSide = (byte) LandlordCanvas.randomRange(1, 2);
            LandlordCanvas.bubbleText = GameTexts.dialogues[this.seatCharacters[LandlordCanvas.bubbleSide]][9];
            return;
        }
        LandlordCanvas.bubbleSide = this.landlord;
        LandlordCanvas.bubbleText = GameTexts.dialogues[this.seatCharacters[LandlordCanvas.bubbleSide]][9];
    }

    /**
     * Animates the pause menu and runs its four items; introFrames counts frames since the
     * last reset to 0.
     */
    private void updatePauseMenu() {
        introFrames++;
        if (introFrames < 5) {
            // Frames 1 to 4 lift sprite 7 by 40 pixels each, 160 in all, and frame 5 starts its
            // sequence 3.
            LandlordCanvas.sprites[7].yPos -= 40;
        } else if (introFrames == 5) {
            LandlordCanvas.sprites[7].startSequence(3);
        }
        LandlordCanvas.paintSprite(7);
        // The menu words and pointer appear only from frame 12 on, so keys pressed during the
        // animation are ignored.
        if (introFrames > 11) {
            this.graphics.drawImage(LandlordCanvas.menuWordImages[5], 120, this.menuY[0], 17);
            this.graphics.drawImage(LandlordCanvas.menuWordImages[6], 120, this.menuY[1], 17);
            this.graphics.drawImage(LandlordCanvas.menuWordImages[1], 120, this.menuY[2], 17);
            this.graphics.drawImage(LandlordCanvas.menuWordImages[2], 120, this.menuY[3], 17);
            // Alternating x between 180 and 178 on even and odd frames makes the pointer wobble;
            // transform 2 is the MIDP mirror transform.
            if (introFrames % 2 == 0) {
                this.graphics.drawRegion(LandlordCanvas.hand2Image, 0, 0, LandlordCanvas.hand2Image.getWidth(), LandlordCanvas.hand2Image.getHeight(), 2, 180, this.menuY[this.menuIndex], 20);
            } else {
                this.graphics.drawRegion(LandlordCanvas.hand2Image, 0, 0, LandlordCanvas.hand2Image.getWidth(), LandlordCanvas.hand2Image.getHeight(), 2, 178, this.menuY[this.menuIndex], 20);
            }
            LandlordCanvas.drawSideButtons(LandlordCanvas.confirmLabel, LandlordCanvas.backLabel);
            if (LandlordCanvas.isKeyPressed(2) || LandlordCanvas.isKeyPressed(4096)) {
                // Both directions wrap through 4 items; the +4 keeps the decrement from going
                // negative.
                this.menuIndex = (byte) (++this.menuIndex % 4);
            }
            if (LandlordCanvas.isKeyPressed(1) || LandlordCanvas.isKeyPressed(64)) {
                this.menuIndex = (byte) ((--this.menuIndex + 4) % 4);
            }
            if (LandlordCanvas.isKeyPressed(65536) || LandlordCanvas.isKeyPressed(1048576) || LandlordCanvas.isKeyPressed(512)) {
                switch (this.menuIndex) {
                    case 0:
                        LandlordCanvas.sprites[7].yPos = 330;
                        LandlordCanvas.sprites[7].startSequence(6);
                        LandlordCanvas.stopSound();
                        introFrames = 0;
                        setState((byte) 4);
                        break;
                    case 1:
                        setState((byte) 14);
                        break;
                    case 2:
                        LandlordCanvas.optionIndex = 0;
                        LandlordCanvas.stageCount = 0;
                        LandlordCanvas.panelY = 54;
                        LandlordCanvas.stageTimer = 0;
                        LandlordCanvas.roundEnded = false;
                        setState((byte) 12);
                        break;
                    case 3:
                        LandlordCanvas.optionIndex = 0;
                        LandlordCanvas.stageCount = 0;
                        LandlordCanvas.panelY = 54;
                        LandlordCanvas.stageTimer = 0;
                        LandlordCanvas.roundEnded = false;
                        LandlordCanvas.textScroll = 0;
                        setState((byte) 15);
                        break;
                    default:
                        break;
                }
            }
            // Key code 131072 does the same as choosing item 0: the sprite is reset to y 330 with
            // sequence 6, sound stops and introFrames goes back to 0.
            if (LandlordCanvas.isKeyPressed(131072)) {
                LandlordCanvas.sprites[7].yPos = 330;
                LandlordCanvas.sprites[7].startSequence(6);
                LandlordCanvas.stopSound();
                introFrames = 0;
                setState((byte) 4);
            }
        }
    }

    /**
     * Handles the confirmation bubbles for phases 1 to 3, then the box and curtain transitions
     * that restart a round for phases 1, 4 and 5.
     */
    private void updatePhase() {
        if (phase == 3 || phase == 1 || phase == 2) {
            int columns;
            // The bubble width is the width of eight glyphs divided by 11 and rounded up: with a
            // 12-pixel glyph, 96 / 11 gives 8 with a remainder, so columns is 9 and the bubble's x
            // is (240 - 121) >> 1 = 59.
            int textWidth = 8 * LandlordCanvas.textFont.stringWidth("\u54c8");
            if (textWidth % 11 == 0) {
                columns = textWidth / 11;
            } else {
                columns = (textWidth / 11) + 1;
            }
            LandlordCanvas.drawSpeechBubble(promptTexts[phase - 1], 2, (240 - ((columns + 2) * 11)) >> 1, 260);
            this.graphics.setFont(LandlordCanvas.textFont);
            this.graphics.setColor(0);
            this.graphics.drawString(promptTexts[phase - 1], 120, 275, 17);
            // Phases 1 and 2 keep the pause menu running behind the bubble; phase 3 does not.
            if (phase != 3) {
                updatePauseMenu();
            }
            LandlordCanvas.drawSideButtons(LandlordCanvas.confirmLabel, LandlordCanvas.cancelLabel);
            if (LandlordCanvas.isKeyPressed(65536) || LandlordCanvas.isKeyPressed(1048576) || LandlordCanvas.isKeyPressed(512)) {
                switch (phase) {
                    case 1:
                        LandlordCanvas.wipeActive = true;
                        // In play mode 0, scores[1] is copied into savedScore; otherwise a positive
                        // savedScore is written back to scores[1], and zero or a negative value
                        // clears it.
                        if (LandlordCanvas.playMode == 0) {
                            this.savedScore = this.scores[1];
                            break;
                        } else if (this.savedScore > 0) {
                            this.scores[1] = this.savedScore;
                            break;
                        } else {
                            this.scores[1] = 0;
                            break;
                        }
                    case 2:
                        LandlordCanvas.exitGame();
                        break;
                    case 3:
                        // Marks the current seat done; if the seat before it, (currentSeat + 2) %
                        // 3, is also done, mode, chainLength and rankToBeat are reset.
                        this.passed[this.currentSeat] = 1;
                        if (this.passed[(this.currentSeat + 2) % 3] == 1) {
                            mode = 0;
                            this.chainLength = 0;
                            this.rankToBeat = 0;
                        }
                        announcePlay(this.currentSeat);
                        // Moves to the next seat and clears its played pile, lead count,
                        // candidates and ready flag, so it starts its turn with an empty table
                        // slot.
                        this.currentSeat = (byte) (this.currentSeat + 1);
                        this.passed[this.currentSeat] = 0;
                        for (int k = 0; k < this.playedCounts[this.currentSeat]; k++) {
                            this.playedCards[this.currentSeat][k] = 0;
                        }
                        this.playedCounts[this.currentSeat] = 0;
                        this.hintIndex = 0;
                        this.candidates.removeAllElements();
                        this.cursor = 0;
                        this.handReady[this.currentSeat] = 0;
                        LandlordCanvas.playSound((byte) 3, 1);
                        setState((byte) 4);
                        break;
                    default:
                        break;
                }
            } else if (LandlordCanvas.isKeyPressed(131072)) {
                if (phase == 3) {
                    LandlordCanvas.stopSound();
                    setState((byte) 4);
                } else {
                    setState((byte) 7);
                }
            }
            // Of the bubble phases, only phase 1 goes on to the restart curtain below.
            if (phase != 1) {
                return;
            }
        }
        if (phase != 1) {
            LandlordCanvas.animateBox(30, 110, 180, 100);
            if (!LandlordCanvas.flyReached || !LandlordCanvas.flyDone) {
                return;
            }
            // Once both fly flags are set, a flyX of 0 ends the box early with setState(4);
            // otherwise the item name is drawn in the box.
            if (LandlordCanvas.flyX == 0 && LandlordCanvas.flyDone) {
                LandlordCanvas.stopSound();
                setState((byte) 4);
                return;
            }
            this.graphics.setFont(LandlordCanvas.textFont);
            this.graphics.setColor(16777215);
            this.graphics.drawString(promptTexts[phase - 1], 120, 150, 17);
        }
        if ((phase == 1 || phase == 4) && LandlordCanvas.wipeActive) {
            LandlordCanvas.drawCurtain(true);
            if (LandlordCanvas.wipeDone) {
                LandlordCanvas.wipeDone = false;
                this.dealSoundMuted = true;
                // After the curtain closes, the round is reset and dealt again before the fly
                // values are cleared and images released. Phase 4 also starts sound 10 with a loop
                // count of -1.
                releaseArrays();
                initialize();
                LandlordCanvas.flyX = 0;
                LandlordCanvas.flyY = 0;
                LandlordCanvas.flyDone = true;
                LandlordCanvas.releaseImages();
                if (phase == 4) {
                    LandlordCanvas.playSound((byte) 10, -1);
                }
                LandlordCanvas.setGameStatus((byte) 4);
            }
        } else if (phase == 5 && LandlordCanvas.wipeActive) {
            LandlordCanvas.drawCurtain(true);
            if (LandlordCanvas.wipeDone) {
                LandlordCanvas.wipeDone = false;
                releaseArrays();
                initialize();
                LandlordCanvas.flyX = 0;
                LandlordCanvas.flyY = 0;
                LandlordCanvas.flyDone = true;
                // Phase 5 restarts in openingChat with bidTurn 0 and a cleared board, and sets game
                // status 16 instead of 4.
                this.openingChat = true;
                this.bidTurn = 0;
                resetTable();
                LandlordCanvas.stopSound();
                LandlordCanvas.setGameStatus((byte) 16);
            }
        }
        if (phase == 4 || phase == 5) {
            LandlordCanvas.instance.selectedCards[0] = 5;
            LandlordCanvas.instance.selectedCards[1] = 12;
            LandlordCanvas.instance.selectedCards[2] = 19;
            // In phases 4 and 5 any key starts the curtain wipe handled above on later frames.
            if (LandlordCanvas.anyKeyPressed()) {
                LandlordCanvas.wipeActive = true;
            }
        }
    }

    /**
     * Panel for viewing another seat's hand: viewedSeat 0 shows a prompt; any other value is the
     * seat whose cards are shown until cancelled or after 125 idle frames.
     */
    private void updateHandViewer() {
        this.graphics.setColor(16776960);
        this.graphics.drawLine(0, 250, 240, 250);
        this.graphics.drawLine(0, (255 + this.cardHeight) + 1, 240, (255 + this.cardHeight) + 1);
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 251, 240, this.cardHeight + 5);
        if (this.viewedSeat == 0) {
            this.graphics.setColor(16777215);
            this.graphics.setFont(LandlordCanvas.textFont);
            this.graphics.drawString("请选择看牌对象", 120, 258, 17);
            if (!LandlordCanvas.isKeyPressed(4) && !LandlordCanvas.isKeyPressed(256) && !LandlordCanvas.isKeyPressed(8) && !LandlordCanvas.isKeyPressed(1024) && !LandlordCanvas.isKeyPressed(65536) && !LandlordCanvas.isKeyPressed(1048576) && LandlordCanvas.isKeyPressed(512)) {
                return;
            }
        } else {
            // show the chosen player's hand until cancelled or timed out
            int startX = 120 - (((this.handSizes[this.viewedSeat] + 1) / 2) << 3) - 2;
            for (int k = 0; k < this.handSizes[this.viewedSeat]; k++) {
                drawCard(this.hands[this.viewedSeat][k], startX + (k << 3), 255);
            }
            // Because || short-circuits, idleTicks only counts frames without key code 131072.
            // Either way it ends by clearing both counters and barWidth and calling setState(4).
            if (LandlordCanvas.isKeyPressed(131072) || ++this.idleTicks > 125) {
                this.idleTicks = 0;
                this.viewedSeat = 0;
                this.barWidth = 0;
                setState((byte) 4);
            }
        }
    }

    // draws a random card from the remaining deck and closes the gap
    private byte popDeckCard() {
        // Picks an index between 0 and deckCount - 1, then shifts later cards left over it: with
        // deckCount 5 and index 1, the deck a b c d e becomes a c d e, and slot 4 is set to 4.
        int index = LandlordCanvas.randomRange(0, this.deckCount - 1);
        byte card = this.deck[index];
        if (index < this.deckCount - 1) {
            for (int i = index; i < this.deckCount - 1; i++) {
                this.deck[i] = this.deck[i + 1];
            }
        }
        this.deck[this.deckCount - 1] = (byte) (this.deckCount - 1);
        this.deckCount = (byte) (this.deckCount - 1);
        return card;
    }

    // cards from 52 up are jokers; the others are ordered by rank (card % 13)
    private static void sortHand(byte[] hand) {
        // Selection-style sort into descending order: two jokers swap when the later one is at
        // least as high, a later joker always moves ahead of a normal card, and two normal cards
        // swap when the later one has the higher rank card % 13.
        for (int i = 0; i < hand.length - 1; i++) {
            for (int j = i + 1; j < hand.length; j++) {
                if ((hand[i] < 52 || hand[j] >= hand[i]) && (hand[j] >= 52 || hand[j] % 13 > hand[i] % 13)) {
                    byte temp = hand[j];
                    hand[j] = hand[i];
                    hand[i] = temp;
                }
            }
        }
    }

    // inserts a card into a sorted hand, searching from the last insert position
    private void insertSorted(byte[] hand, byte card) {
        // Skips positions that must stay ahead of card: jokers above it, or normal cards of higher
        // rank when card is normal. The first other position is where card goes.
        for (int i = this.insertIndex; i < hand.length; i++) {
            if ((hand[i] >= 52 && card < hand[i]) || (card < 52 && hand[i] % 13 > card % 13)) {
                continue;
            }
            // Shifts the tail right by one, dropping the last entry, so the array needs a free
            // slot past the live cards.
            for (int j = hand.length - 1; j > i; j--) {
                hand[j] = hand[j - 1];
            }
            hand[i] = card;
            // The next search starts after this card, which is why batches must be inserted in
            // descending order.
            this.insertIndex = i + 1;
            if (this.landlord == 0) {
                this.raised[i] = 1;
                return;
            }
            return;
        }
    }

    /**
     * Removes the entry at index by shifting later entries left; only when index is the last slot
     * is that slot set to 0.
     */
    private static void removeAt(byte[] hand, int index) {
        if (index == hand.length - 1) {
            hand[index] = 0;
            return;
        }
        for (int i = index; i < hand.length - 1; i++) {
            hand[i] = hand[i + 1];
        }
    }

    /**
     * Rebuilds the grouper for seat from its live cards; callers then run analyze on the same
     * pile.
     */
    private void refreshSeat(int seat) {
        this.piles[seat].reset();
        this.piles[seat].classify(this.hands[seat], this.handSizes[seat]);
    }

    /*
     * Carries out one seat's move in a three-seat card game where one seat is the landlord (`landlord`)
     * and the other two play against it. `takeTurn` does nothing until `moveDue` is set, which
     * the animation counter does for opponents. It then reads the kind of play to beat from the static
     * `mode` and gathers candidate ranks that beat `rankToBeat` from the seat's `CardGrouper` lists.
     * For seat 0 it only marks the suggested cards in `raised`, while an opponent's cards move from
     * `hands` into `playedCards`, sometimes through `answerPlay`, `answerPlaySparingly` or `recordPass`.
     * Afterwards it refreshes the opponent's hand, flags a seat with two or fewer cards, and may pass
     * the turn on while clearing that seat's per-turn state. A card's rank is its byte value modulo
     * 13, and values of 52 and above pass the rank tests below regardless of rank.
     */
    /**
     * Game state and the moves of the players of the card game.
     */
    /**
     * Makes the move of a seat: an opponent plays cards or passes, and for seat 0
     * the cards to suggest are marked. Then the turn passes on.
     *
     * @param seat the seat index.
     */
    private void takeTurn(int seat) {
        // With animations on, an opponent's move is delayed by counting only frames that changed
        // while no slide is ending and `slideX` is not positive. With animations off, this block
        // leaves `moveDue` as it was.
        if (Sprite.animationsEnabled) {
            if (Sprite.frameChanged && !LandlordCanvas.slideEnding && LandlordCanvas.slideX <= 0) {
                if (seat != 0) {
                    // The pre-increment means the 16th counted frame is the first to exceed 15 and
                    // release the move, for example counts 1 to 15 wait and 16 fires.
                    if (++stallCount > 15) {
                        moveDue = true;
                        stallCount = 0;
                    }
                }
            }
        }
        // Without moveDue set the method returns having changed nothing, so a later call
        // retries. Seat 0 also needs `hintIndex` above 0, meaning the user has asked for a
        // suggestion, before anything is worked out for it.
        if (moveDue && (seat != 0 || hintIndex != 0)) {
            // The played count is reset before the move fills `playedCards` again from index 0.
            // For seat 0 this makes `playedCounts[0]` zero, so the next test depends only on seats
            // 1 and 2.
            playedCounts[seat] = 0;
            // Clearing every mark first means only the newly suggested cards end up marked in seat
            // 0's hand.
            if (seat == 0) {
                for (int i = handSizes[seat] - 1; i >= 0; i--) {
                    raised[i] = 0;
                }
            }
            // Seat 0 is sent to `planMove` when neither opponent has any cards in play this turn.
            // Every other case falls through to matching the current `mode`.
            if (seat == 0 && playedCounts[1] == 0 && playedCounts[2] == 0) {//first round
                planMove(seat);
            } else {
                // Seat 0 keeps style 0. An opponent's style is column 9 of its character row,
                // parsed as an integer. Styles 1 and 2 are kept out of the wide search below and
                // use different standing-aside rules in each kind.
                byte style = 0;
                if (seat != 0) {
                    // `Integer.parseInt` throws `NumberFormatException` if that entry is not a
                    // plain integer string, so the character table must hold a number in column 9.
                    style = (byte) Integer.parseInt(GameTexts.characters[seatCharacters[seat]][9]);
                }
                // the aggressive mode
                if (style != 1 && style != 2 && (mode == 4 && piles[seat].triples.size() == 0
                        || seat != landlord && handSizes[landlord] < 10
                        || seat == landlord && (handSizes[(seat + 2) % 3] < 10 || handSizes[(seat + 1) % 3] < 10))) {
                    // With `wideSearch` set, the candidate search below reads the wider
                    // `piles[seat].copy` lists instead of the seat's own groups. It is set when the kind
                    // is a lone triplet and the seat has no triples, when a non-landlord sees the
                    // landlord under 10 cards, or when the landlord sees either other seat under 10.
                    // For example, seat 1 with landlord 2 holding 9 cards qualifies.
                    wideSearch = true;
                    // For a single, the wide search is turned back off when the seat's first own
                    // single already beats the rank in play. For example, a first single of 7
                    // against `rankToBeat` 5 clears `wideSearch`.
                    if (mode == 6) {
                        if (piles[seat].singles.size() > 0) {
                            int t = (Integer) piles[seat].singles.elementAt(0);
                            if (t > rankToBeat) {
                                wideSearch = false;
                            }
                        }
                    }
                    // The same check is made for a pair against the seat's first own pair.
                    if (mode == 5) {
                        if (piles[seat].pairs.size() > 0) {
                            int t = (Integer) piles[seat].pairs.elementAt(0);
                            if (t > rankToBeat) {
                                wideSearch = false;
                            }
                        }
                    }
                }
                // Each kind below fills `candidates` only if it is empty, so seat 0's repeated
                // suggestion calls reuse the same list and step through it with `hintIndex`.
                switch (mode) {
                    case 0:
                        // Kind 0 means nothing is in play to beat, so `evaluate` chooses a free
                        // lead.
                        evaluate(seat);
                        break;
                    case 1:// straight
                        // The seat's own straights are searched for seat 0 only when candidates
                        // already exist. For an opponent of style 0, 3 or 4, they are searched
                        // when the wide search is off and the landlord is not flagged. Otherwise
                        // `piles[seat].copy` is used.
                        if (candidates.size() > 0 || (seat != 0 && !wideSearch && nearlyOut[landlord] != 1 && style != 1 && style != 2)) {
                            if (candidates.size() == 0) {
                                // The list is walked from its last entry down, so candidates come
                                // out in reverse list order and index 0 of `candidates` holds the
                                // one found from the highest index.
                                for (int i = piles[seat].singleChains.size() - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].singleChains.elementAt(i);
                                    // Each entry stands for a run of five, and a run of
                                    // `chainLength` cards needs `chainLength - 5` further
                                    // consecutive entries. The test is the same as requiring `t +
                                    // (chainLength - 5)` to exceed `rankToBeat`.
                                    if (t > rankToBeat - (chainLength - 5)) {
                                        int k;
                                        for (k = 0; k < chainLength - 5; k++) {
                                            // The scan stops at the first missing consecutive
                                            // entry. For example, with `chainLength` 7 and
                                            // `rankToBeat` 9, an entry 8 followed by 9 and 10 in
                                            // the list gives k = 2 and candidate 10.
                                            if (!containsValue(t + k + 1, piles[seat].singleChains)) {
                                                break;
                                            }
                                        }
                                        // Only a complete run is kept, and the value stored is its
                                        // last rank, `t + k`, which is the number compared with
                                        // `rankToBeat`.
                                        if (k >= chainLength - 5) {
                                            candidates.addElement(new Integer(t + k));
                                        }
                                    }
                                }
                            }
                        } else {
                            if (candidates.size() == 0) {
                                // Same run search as above, over the wider `piles[seat].copy` list of
                                // straights.
                                for (int i = piles[seat].copy.singleChains.size() - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].copy.singleChains.elementAt(i);
                                    if (t > rankToBeat - (chainLength - 5)) {
                                        int k;
                                        for (k = 0; k < chainLength - 5; k++) {
                                            if (!containsValue(t + k + 1, piles[seat].copy.singleChains)) {
                                                break;
                                            }
                                        }
                                        if (k >= chainLength - 5) {
                                            candidates.addElement(new Integer(t + k));
                                        }
                                    }
                                }
                            }
                        }
                        // Seat 0 always uses `answerPlay`. The number passed is 1 for straights and
                        // singles, 2 for pair kinds and 3 for triplet kinds.
                        if (seat == 0) {
                            answerPlay(seat, 1);
                        } else {
                            // Only opponents reach this choice. Styles 0, 3 and 4 may stand aside
                            // or fall back to `answerPlaySparingly`, while styles 1 and 2 use
                            // `answerPlay` unless style 2 stands aside.
                            switch (style) {
                                case 0:
                                case 3:
                                case 4:
                                    // A style 3 non-landlord takes `recordPass` as long as the
                                    // landlord holds more than 8 cards, before any other test.
                                    if (style == 3 && seat != landlord && handSizes[landlord] > 8) {
                                        recordPass(seat);
                                        break;
                                    }
                                    // The last two clauses hold when, by the `passed` flags, the
                                    // other non-landlord's play is the one standing. Either the
                                    // landlord sits next (seat + 1) and the seat before (seat + 2)
                                    // did not pass, or the landlord sat before and passed. For seat
                                    // 1 with landlord 2, that means `passed[0]` is 0. The seat then
                                    // stands aside if the rank to beat exceeds 5 or that other
                                    // non-landlord has two or fewer cards left.
                                    if (nearlyOut[landlord] == 0 && seat != landlord && ((rankToBeat > 5) || ((seat + 1) % 3 == landlord && passed[(seat + 2) % 3] == 0 && nearlyOut[(seat + 2) % 3] == 1) || ((seat + 2) % 3 == landlord && passed[(seat + 2) % 3] == 1 && nearlyOut[(seat + 1) % 3] == 1)) && nearlyOut[seat] == 0 && (((seat + 1) % 3 == landlord && passed[(seat + 2) % 3] == 0) || ((seat + 2) % 3 == landlord && passed[(seat + 2) % 3] == 1))) {
                                        recordPass(seat);
                                    } else {
                                        // In every other case the opponent tries to beat the play
                                        // through `answerPlaySparingly`.
                                        answerPlaySparingly(seat, 1);
                                    }
                                    break;
                                case 1:
                                case 2:
                                    // Style 2 stands aside whenever the other non-landlord's play
                                    // stands and neither the landlord nor this seat is flagged,
                                    // whatever the rank. Style 1 always plays through `answerPlay`.
                                    if (style == 2 && nearlyOut[landlord] == 0 && nearlyOut[seat] == 0 && (((seat + 1) % 3 == landlord && passed[(seat + 2) % 3] == 0) || ((seat + 2) % 3 == landlord && passed[(seat + 2) % 3] == 1))) {
                                        recordPass(seat);
                                    } else {
                                        answerPlay(seat, 1);
                                    }
                                    break;
                            }
                        }
                        break;
                    case 2:// chain of pairs
                        if (candidates.size() > 0 || (seat != 0 && !wideSearch && style != 1 && style != 2)) {
                            if (candidates.size() == 0) {
                                // Pair chains use the same search as straights, with entries
                                // standing for three consecutive pairs.
                                for (int i = piles[seat].pairChains.size() - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].pairChains.elementAt(i);
                                    // A chain of `chainLength` pairs needs `chainLength - 3`
                                    // further entries. For example, with `chainLength` 4 and
                                    // `rankToBeat` 6, entries 6 and 7 give candidate 7.
                                    if (t > rankToBeat - (chainLength - 3)) {
                                        int k;
                                        for (k = 0; k < chainLength - 3; k++) {
                                            if (!containsValue(t + k + 1, piles[seat].pairChains)) {
                                                break;
                                            }
                                        }
                                        if (k >= chainLength - 3) {
                                            candidates.addElement(new Integer(t + k));
                                        }
                                    }
                                }
                            }
                        } else {
                            if (candidates.size() == 0) {
                                // Same pair-chain search over `piles[seat].copy`.
                                for (int i = piles[seat].copy.pairChains.size() - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].copy.pairChains.elementAt(i);
                                    if (t > rankToBeat - (chainLength - 3)) {
                                        int k;
                                        for (k = 0; k < chainLength - 3; k++) {
                                            if (!containsValue(t + k + 1, piles[seat].copy.pairChains)) {
                                                break;
                                            }
                                        }
                                        if (k >= chainLength - 3) {
                                            candidates.addElement(new Integer(t + k));
                                        }
                                    }
                                }
                            }
                        }
                        if (seat == 0) {
                            answerPlay(seat, 2);
                        } else {
                            switch (style) {
                                case 0:
                                case 3:
                                case 4:
                                    if (style == 3 && seat != landlord && handSizes[landlord] > 8) {
                                        recordPass(seat);
                                        break;
                                    }
                                    // Same standing-aside rule as for straights, with the same
                                    // rank threshold of 5.
                                    if (nearlyOut[landlord] == 0 && seat != landlord && ((rankToBeat > 5) || ((seat + 1) % 3 == landlord && passed[(seat + 2) % 3] == 0 && nearlyOut[(seat + 2) % 3] == 1) || ((seat + 2) % 3 == landlord && passed[(seat + 2) % 3] == 1 && nearlyOut[(seat + 1) % 3] == 1)) && nearlyOut[seat] == 0 && (((seat + 1) % 3 == landlord && passed[(seat + 2) % 3] == 0) || ((seat + 2) % 3 == landlord && passed[(seat + 2) % 3] == 1))) {
                                        recordPass(seat);
                                    } else {
                                        answerPlaySparingly(seat, 2);
                                    }
                                    break;
                                case 1:
                                case 2:
                                    if (style == 2 && nearlyOut[landlord] == 0 && nearlyOut[seat] == 0 && (((seat + 1) % 3 == landlord && passed[(seat + 2) % 3] == 0) || ((seat + 2) % 3 == landlord && passed[(seat + 2) % 3] == 1))) {
                                        recordPass(seat);
                                    } else {
                                        answerPlay(seat, 2);
                                    }
                                    break;
                            }
                        }
                        break;
                    case 3:
                    case 9:
                    case 10:// chain of triplets, alone or with single or pair kickers
                        if (candidates.size() > 0 || (seat != 0 && !wideSearch && style != 1 && style != 2)) {
                            if (candidates.size() == 0) {
                                // Triplet chains use entries that stand for two consecutive
                                // triplets, so a chain of `chainLength` triplets needs
                                // `chainLength - 2` further entries.
                                for (int i = piles[seat].tripleChains.size() - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].tripleChains.elementAt(i);
                                    // For example, with `chainLength` 3 and `rankToBeat` 8, the
                                    // entry 8 followed by 9 gives candidate 9, which beats 8.
                                    if (t > rankToBeat - (chainLength - 2)) {
                                        int k;
                                        for (k = 0; k < chainLength - 2; k++) {
                                            if (!containsValue(t + k + 1, piles[seat].tripleChains)) {
                                                break;
                                            }
                                        }
                                        if (k >= chainLength - 2) {
                                            candidates.addElement(new Integer(t + k));
                                        }
                                    }
                                }
                            }
                        } else {
                            if (candidates.size() == 0) {
                                // Same triplet-chain search over `piles[seat].copy`.
                                for (int i = piles[seat].copy.tripleChains.size() - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].copy.tripleChains.elementAt(i);
                                    if (t > rankToBeat - (chainLength - 2)) {
                                        int k;
                                        for (k = 0; k < chainLength - 2; k++) {
                                            if (!containsValue(t + k + 1, piles[seat].copy.tripleChains)) {
                                                break;
                                            }
                                        }
                                        if (k >= chainLength - 2) {
                                            candidates.addElement(new Integer(t + k));
                                        }
                                    }
                                }
                            }
                        }
                        if (seat == 0) {
                            answerPlay(seat, 3);
                        } else {
                            switch (style) {
                                case 0:
                                case 3:
                                case 4:
                                    if (style == 3 && seat != landlord && handSizes[landlord] > 8) {
                                        recordPass(seat);
                                        break;
                                    }
                                    // For triplet chains there is no rank threshold. A style 0, 3
                                    // or 4 non-landlord stands aside whenever the other non-landlord's
                                    // play stands and neither it nor the landlord is flagged.
                                    if (nearlyOut[landlord] == 0 && seat != landlord && nearlyOut[seat] == 0 && (((seat + 1) % 3 == landlord && passed[(seat + 2) % 3] == 0) || ((seat + 2) % 3 == landlord && passed[(seat + 2) % 3] == 1))) {
                                        recordPass(seat);
                                    } else {
                                        answerPlaySparingly(seat, 3);
                                    }
                                    break;
                                case 1:
                                case 2:
                                    if (style == 2 && nearlyOut[landlord] == 0 && nearlyOut[seat] == 0 && (((seat + 1) % 3 == landlord && passed[(seat + 2) % 3] == 0) || ((seat + 2) % 3 == landlord && passed[(seat + 2) % 3] == 1))) {
                                        recordPass(seat);
                                    } else {
                                        answerPlay(seat, 3);
                                    }
                                    break;
                            }
                        }
                        // Kicker cards are taken only for an opponent that found candidates and
                        // has not passed, or for seat 0 when its `hintIndex` is within the
                        // candidate list. Otherwise the kind ends here with just the triplets
                        // handled.
                        if (!(seat != 0 && candidates.size() > 0 && passed[seat] == 0) && !(seat == 0 && hintIndex > 0 && candidates.size() >= hintIndex)) {
                            break;
                        }
                        // pick the kicker cards
                        int k = 0;
                        if (mode == 9) {
                            // When the seat's own singles cover every triplet, kickers are taken
                            // from the end of that list backwards. Each new `k` moves `t` one
                            // entry earlier, so each card found advances the target rank.
                            if (piles[seat].singles.size() >= chainLength) {
                                for (int i = handSizes[seat] - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].singles.elementAt(piles[seat].singles.size() - 1 - k);
                                    if (hands[seat][i] % 13 == t) {
                                        if (seat == 0) {
                                            raised[i] = 1;
                                        } else {
                                            playedCards[seat][playedCounts[seat]++] = hands[seat][i];
                                            removeAt(hands[seat], i);
                                            handSizes[seat]--;
                                            // The `i++` cancels the loop's `i--`, so index `i` is
                                            // examined again after a card is taken out there.
                                            i++;
                                        }
                                        k++;
                                        if (k >= chainLength) {
                                            break;
                                        }
                                    }
                                }
                            } else {
                                // Without enough own singles, any card qualifies unless its rank
                                // lies in the band `excludedRank - chainLength + 1` up to
                                // `excludedRank`. For example, `excludedRank` 7 with `chainLength`
                                // 2 skips ranks 6 and 7, while values of 52 and above are always
                                // allowed.
                                for (int i = handSizes[seat] - 1; i >= 0; i--) {
                                    if (hands[seat][i] % 13 > excludedRank || hands[seat][i] % 13 <= excludedRank - chainLength || hands[seat][i] >= 52) {
                                        if (seat == 0) {
                                            raised[i] = 1;
                                        } else {
                                            playedCards[seat][playedCounts[seat]++] = hands[seat][i];
                                            removeAt(hands[seat], i);
                                            handSizes[seat]--;
                                            i++;
                                        }
                                        k++;
                                        if (k >= chainLength) {
                                            break;
                                        }
                                    }
                                }
                            }
                        } else if (mode == 10) {
                            // Pair kickers from the seat's own pairs: `countInRun` counts the two
                            // cards of the current pair, and only a completed pair advances `k` to
                            // the next entry from the end.
                            if (piles[seat].pairs.size() >= chainLength) {
                                for (int i = handSizes[seat] - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].pairs.elementAt(piles[seat].pairs.size() - 1 - k);
                                    if (hands[seat][i] % 13 == t) {
                                        if (seat == 0) {
                                            raised[i] = 1;
                                        } else {
                                            playedCards[seat][playedCounts[seat]++] = hands[seat][i];
                                            removeAt(hands[seat], i);
                                            handSizes[seat]--;
                                            i++;
                                        }
                                        if (++countInRun >= 2) {
                                            countInRun = 0;
                                            k++;
                                            if (k >= chainLength) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else if (piles[seat].copy.pairs.size() >= (chainLength << 1)) {
                                for (int i = handSizes[seat] - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].copy.pairs.elementAt(piles[seat].copy.pairs.size() - 1 - k);
                                    if (hands[seat][i] % 13 == t) {
                                        if (seat == 0) {
                                            raised[i] = 1;
                                        } else {
                                            playedCards[seat][playedCounts[seat]++] = hands[seat][i];
                                            removeAt(hands[seat], i);
                                            handSizes[seat]--;
                                            i++;
                                        }
                                        if (++countInRun >= 2) {
                                            countInRun = 0;
                                            k++;
                                            if (k >= chainLength) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 4:
                    case 11:
                    case 12:// triplet, alone or with a single or a pair kicker
                        if (candidates.size() > 0 || (seat != 0 && !wideSearch && style != 1 && style != 2)) {
                            if (candidates.size() == 0) {
                                for (int i = piles[seat].triples.size() - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].triples.elementAt(i);
                                    if (t > rankToBeat) {
                                        candidates.addElement(new Integer(t));
                                    }
                                }
                            }
                        } else {
                            if (candidates.size() == 0) {
                                for (int i = piles[seat].copy.triples.size() - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].copy.triples.elementAt(i);
                                    if (t > rankToBeat) {
                                        candidates.addElement(new Integer(t));
                                    }
                                }
                            }
                        }
                        if (seat == 0) {
                            answerPlay(seat, 3);
                        } else {
                            switch (style) {
                                case 0:
                                case 3:
                                case 4:
                                    if (style == 3 && seat != landlord && handSizes[landlord] > 8) {
                                        recordPass(seat);
                                        break;
                                    }
                                    if (nearlyOut[landlord] == 0 && seat != landlord && ((rankToBeat > 5) || ((seat + 1) % 3 == landlord && passed[(seat + 2) % 3] == 0 && nearlyOut[(seat + 2) % 3] == 1) || ((seat + 2) % 3 == landlord && passed[(seat + 2) % 3] == 1 && nearlyOut[(seat + 1) % 3] == 1)) && nearlyOut[seat] == 0 && (((seat + 1) % 3 == landlord && passed[(seat + 2) % 3] == 0) || ((seat + 2) % 3 == landlord && passed[(seat + 2) % 3] == 1))) {
                                        recordPass(seat);
                                    } else {
                                        answerPlaySparingly(seat, 3);
                                    }
                                    break;
                                case 1:
                                case 2:
                                    if (style == 2 && nearlyOut[landlord] == 0 && nearlyOut[seat] == 0 && (((seat + 1) % 3 == landlord && passed[(seat + 2) % 3] == 0) || ((seat + 2) % 3 == landlord && passed[(seat + 2) % 3] == 1))) {
                                        recordPass(seat);
                                    } else {
                                        answerPlay(seat, 3);
                                    }
                                    break;
                            }
                        }
                        if (!(seat != 0 && candidates.size() > 0 && passed[seat] == 0) && !(seat == 0 && hintIndex > 0 && candidates.size() >= hintIndex)) {
                            break;
                        }
                        // A lone triplet with a single takes one card. It matches the last entry
                        // of the seat's own singles if there is one, scanning the hand from its
                        // end and stopping at the first match.
                        if (mode == 11) {
                            if (piles[seat].singles.size() > 0) {
                                for (int i = handSizes[seat] - 1; i >= 0; i--) {
                                    if (hands[seat][i] % 13 == (Integer) piles[seat].singles.lastElement()) {
                                        if (seat == 0) {
                                            raised[i] = 1;
                                        } else {
                                            playedCards[seat][playedCounts[seat]++] = hands[seat][i];
                                            removeAt(hands[seat], i);
                                            handSizes[seat]--;
                                        }
                                        break;
                                    }
                                }
                            } else {
                                // With no own single, the first card from the end that does not
                                // share `excludedRank` is taken; a value of 52 or above always
                                // qualifies.
                                for (int i = handSizes[seat] - 1; i >= 0; i--) {
                                    if (hands[seat][i] >= 52 || (hands[seat][i] % 13 != excludedRank)) {
                                        if (seat == 0) {
                                            raised[i] = 1;
                                        } else {
                                            playedCards[seat][playedCounts[seat]++] = hands[seat][i];
                                            removeAt(hands[seat], i);
                                            handSizes[seat]--;
                                        }
                                        break;
                                    }
                                }
                            }
                        } else if (mode == 12) {
                            // A lone triplet with a pair takes two cards matching the seat's last
                            // own pair. `countInRun` resets after the second card so the next use
                            // starts from 0.
                            if (piles[seat].pairs.size() > 0) {
                                for (int i = handSizes[seat] - 1; i >= 0; i--) {
                                    if (hands[seat][i] % 13 == (Integer) piles[seat].pairs.lastElement()) {
                                        if (seat == 0) {
                                            raised[i] = 1;
                                        } else {
                                            playedCards[seat][playedCounts[seat]++] = hands[seat][i];
                                            removeAt(hands[seat], i);
                                            handSizes[seat]--;
                                        }
                                        if (++countInRun >= 2) {
                                            countInRun = 0;
                                            break;
                                        }
                                    }
                                }
                            } else if (piles[seat].copy.pairs.size() > 1) {
                                for (int i = handSizes[seat] - 1; i >= 0; i--) {
                                    // When the last pair shares `excludedRank`, the one before it
                                    // is used. For example, pairs [3, 7] with `excludedRank` 7
                                    // gives 3.
                                    int val = (Integer) piles[seat].copy.pairs.lastElement();
                                    if (val == excludedRank) {
                                        val = (Integer) piles[seat].copy.pairs.elementAt(piles[seat].copy.pairs.size() - 2);
                                    }
                                    if (hands[seat][i] % 13 == val) {
                                        if (seat == 0) {
                                            raised[i] = 1;
                                        } else {
                                            playedCards[seat][playedCounts[seat]++] = hands[seat][i];
                                            removeAt(hands[seat], i);
                                            handSizes[seat]--;
                                        }
                                        if (++countInRun >= 2) {
                                            countInRun = 0;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 5:// pair
                        // A single pair is matched by rank alone against `rankToBeat`, and
                        // candidates keep the list's reverse order.
                        if (candidates.size() > 0 || (seat != 0 && !wideSearch && style != 1 && style != 2)) {
                            if (candidates.size() == 0) {
                                for (int i = piles[seat].pairs.size() - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].pairs.elementAt(i);
                                    if (t > rankToBeat) {
                                        candidates.addElement(new Integer(t));
                                    }
                                }
                            }
                        } else {
                            if (candidates.size() == 0) {
                                for (int i = piles[seat].copy.pairs.size() - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].copy.pairs.elementAt(i);
                                    if (t > rankToBeat) {
                                        candidates.addElement(new Integer(t));
                                    }
                                }
                            }
                        }
                        if (seat == 0) {
                            answerPlay(seat, 2);
                        } else {
                            switch (style) {
                                case 0:
                                case 3:
                                case 4:
                                    // For a pair, style 3 stands aside while the landlord holds more
                                    // than 7 cards, and the rank threshold for standing aside is
                                    // 8.
                                    if (style == 3 && seat != landlord && handSizes[landlord] > 7) {
                                        recordPass(seat);
                                        break;
                                    }
                                    if (nearlyOut[landlord] == 0 && seat != landlord && ((rankToBeat > 8) || ((seat + 1) % 3 == landlord && passed[(seat + 2) % 3] == 0 && nearlyOut[(seat + 2) % 3] == 1) || ((seat + 2) % 3 == landlord && passed[(seat + 2) % 3] == 1 && nearlyOut[(seat + 1) % 3] == 1)) && nearlyOut[seat] == 0 && (((seat + 1) % 3 == landlord && passed[(seat + 2) % 3] == 0) || ((seat + 2) % 3 == landlord && passed[(seat + 2) % 3] == 1))) {
                                        recordPass(seat);
                                    } else {
                                        answerPlaySparingly(seat, 2);
                                    }
                                    break;
                                case 1:
                                case 2:
                                    // Style 2 stands aside under the other non-landlord's play only
                                    // when the pair's rank exceeds 7.
                                    if (style == 2 && rankToBeat > 7 && nearlyOut[landlord] == 0 && nearlyOut[seat] == 0 && (((seat + 1) % 3 == landlord && passed[(seat + 2) % 3] == 0) || ((seat + 2) % 3 == landlord && passed[(seat + 2) % 3] == 1))) {
                                        recordPass(seat);
                                    } else {
                                        answerPlay(seat, 2);
                                    }
                                    break;
                            }
                        }
                        break;
                    case 6:// single
                        if (candidates.size() > 0 || (seat != 0 && !wideSearch && style != 1 && style != 2)) {
                            if (candidates.size() == 0) {
                                for (int i = piles[seat].singles.size() - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].singles.elementAt(i);
                                    if (t > rankToBeat) {
                                        candidates.addElement(new Integer(t));
                                    }
                                }
                            }
                        } else {
                            if (candidates.size() == 0) {
                                for (int i = piles[seat].copy.singles.size() - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].copy.singles.elementAt(i);
                                    if (t > rankToBeat) {
                                        candidates.addElement(new Integer(t));
                                    }
                                }
                            }
                        }
                        if (seat == 0) {
                            answerPlay(seat, 1);
                        } else {
                            switch (style) {
                                case 0:
                                case 3:
                                case 4:
                                    // For a single, style 3 has no hand-size test, and the rank
                                    // threshold is 10.
                                    if (nearlyOut[landlord] == 0 && seat != landlord && nearlyOut[seat] == 0 && ((rankToBeat > 10) || ((seat + 1) % 3 == landlord && passed[(seat + 2) % 3] == 0 && nearlyOut[(seat + 2) % 3] == 1) || ((seat + 2) % 3 == landlord && passed[(seat + 2) % 3] == 1 && nearlyOut[(seat + 1) % 3] == 1)) && (((seat + 1) % 3 == landlord && passed[(seat + 2) % 3] == 0) || ((seat + 2) % 3 == landlord && passed[(seat + 2) % 3] == 1))) {
                                        recordPass(seat);
                                    } else {
                                        answerPlaySparingly(seat, 1);
                                    }
                                    break;
                                case 1:
                                case 2:
                                    // Style 2 stands aside on a single only above rank 8.
                                    if (style == 2 && rankToBeat > 8 && nearlyOut[landlord] == 0 && nearlyOut[seat] == 0 && (((seat + 1) % 3 == landlord && passed[(seat + 2) % 3] == 0) || ((seat + 2) % 3 == landlord && passed[(seat + 2) % 3] == 1))) {
                                        recordPass(seat);
                                    } else {
                                        answerPlay(seat, 1);
                                    }
                                    break;
                            }
                        }
                        break;
                    case 7:// bomb
                        if (candidates.size() > 0 || (seat != 0 && !wideSearch && style != 1 && style != 2)) {
                            if (candidates.size() == 0) {
                                // Bombs are matched on rank alone, with each entry being a rank
                                // whose cards are taken four at most.
                                for (int i = piles[seat].quads.size() - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].quads.elementAt(i);
                                    if (t > rankToBeat) {
                                        candidates.addElement(new Integer(t));
                                    }
                                }
                            }
                        } else {
                            if (candidates.size() == 0) {
                                for (int i = piles[seat].copy.quads.size() - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].copy.quads.elementAt(i);
                                    if (t > rankToBeat) {
                                        candidates.addElement(new Integer(t));
                                    }
                                }
                            }
                        }
                        // Opponents of style 0, 3 or 4 decide here, and every path ends the kind
                        // with a break. Seat 0 and styles 1 and 2 continue at the code after this
                        // block.
                        if (seat != 0 && style != 1 && style != 2) {
                            if (seat == landlord) {
                                // While its own hand is below 8 cards, the landlord answers a bomb
                                // with its first candidate or, with none, with both jokers below 6
                                // cards; otherwise it takes `recordPass`.
                                if (handSizes[landlord] < 8) {
                                    if (candidates.size() > 0) {
                                        int val = (Integer) candidates.elementAt(0);
                                        // Cards of the bomb's rank are taken from the front of the
                                        // hand. The `i--` revisits the same index, and four taken
                                        // cards end the loop.
                                        for (int i = 0; i < handSizes[seat]; i++) {
                                            if (hands[seat][i] % 13 == val) {
                                                playedCards[seat][playedCounts[seat]++] = hands[seat][i];
                                                removeAt(hands[seat], i);
                                                handSizes[seat]--;
                                                i--;
                                                if (++countInRun >= 4) {
                                                    countInRun = 0;
                                                    break;
                                                }
                                            }
                                        }
                                        // The new rank to beat becomes the bomb just played.
                                        rankToBeat = val;
                                        break;
                                    }
                                    if (piles[seat].copy.jokers.size() == 2 && handSizes[landlord] < 6) {
                                        playedCards[seat][0] = hands[seat][0];
                                        playedCards[seat][1] = hands[seat][1];
                                        removeAt(hands[seat], 0);
                                        removeAt(hands[seat], 0);
                                        playedCounts[seat] = 2;
                                        handSizes[seat] -= playedCounts[seat];
                                        mode = 8;
                                        handReady[seat] = 0;
                                        break;
                                    }
                                    recordPass(seat);
                                    break;
                                }
                                recordPass(seat);
                            } else if ((seat + 1) % 3 != landlord && passed[landlord] == 1 && nearlyOut[(seat + 1) % 3] == 1) {
                                if (!(candidates.size() > 0)) {
                                    // With no bomb to answer with, both jokers are played if held.
                                    // The code takes them from hand positions 0 and 1, so they
                                    // must sit at the front of the hand.
                                    if (piles[seat].copy.jokers.size() == 2) {
                                        playedCards[seat][0] = hands[seat][0];
                                        playedCards[seat][1] = hands[seat][1];
                                        removeAt(hands[seat], 0);
                                        removeAt(hands[seat], 0);
                                        playedCounts[seat] = 2;
                                        handSizes[seat] -= playedCounts[seat];
                                        // Kind 8 marks that the jokers are in play and nothing can
                                        // beat them.
                                        mode = 8;
                                        handReady[seat] = 0;
                                    } else {
                                        recordPass(seat);
                                    }
                                    break;
                                } else {
                                    // The first candidate is played the same way as the landlord's
                                    // bomb, four cards at most, and it becomes the rank to beat.
                                    int val = (Integer) candidates.elementAt(0);
                                    for (int i = 0; i < handSizes[seat]; i++) {
                                        if (hands[seat][i] % 13 == val) {
                                            playedCards[seat][playedCounts[seat]++] = hands[seat][i];
                                            removeAt(hands[seat], i);
                                            handSizes[seat]--;
                                            i--;
                                            if (++countInRun >= 4) {
                                                countInRun = 0;
                                                break;
                                            }
                                        }
                                    }
                                    rankToBeat = val;
                                    break;
                                }
                            } else {
                                recordPass(seat);
                            }
                            break;
                        }
                        // Style 2 stands aside under the other non-landlord's play unless it is
                        // flagged itself. Seat 0 has style 0, so this test never applies to it.
                        if (style == 2 && nearlyOut[seat] == 0 && (((seat + 1) % 3 == landlord && passed[(seat + 2) % 3] == 0) || ((seat + 2) % 3 == landlord && passed[(seat + 2) % 3] == 1))) {
                            recordPass(seat);
                        } else if (candidates.size() > 0 || piles[seat].copy.jokers.size() >= 2) {
                            // Seat 0's `hintIndex` is 1-based, so `hintIndex - 1` picks the entry.
                            // For example, `hintIndex` 2 with candidates [9, 4] suggests 4, and
                            // each new request moves one further along.
                            if ((seat == 0 && candidates.size() >= hintIndex) || (seat != 0 && candidates.size() > 0)) {
                                int val;
                                if (seat == 0) {
                                    val = (Integer) candidates.elementAt(hintIndex - 1);
                                } else {
                                    val = (Integer) candidates.elementAt(0);
                                }
                                for (int i = 0; i < handSizes[seat]; i++) {
                                    if (hands[seat][i] % 13 == val) {
                                        // Seat 0's cards are only marked in `raised`, so its hand
                                        // and `rankToBeat` stay as they are until the user plays.
                                        if (seat == 0) {
                                            raised[i] = 1;
                                        } else {
                                            playedCards[seat][playedCounts[seat]++] = hands[seat][i];
                                            removeAt(hands[seat], i);
                                            handSizes[seat]--;
                                            i--;
                                        }
                                        if (++countInRun >= 4) {
                                            countInRun = 0;
                                            break;
                                        }
                                    }
                                }
                                if (seat != 0) {
                                    rankToBeat = val;
                                }
                            } else {
                                // Once the candidates run out, the jokers are suggested for seat 0
                                // only when `hintIndex` is exactly one past the last candidate.
                                // For example, with 2 candidates that is `hintIndex` 3.
                                if ((piles[seat].copy.jokers.size() == 2) && ((seat == 0 && hintIndex == candidates.size() + 1) || (seat != 0))) {
                                    if (seat == 0) {
                                        raised[0] = 1;
                                        raised[1] = 1;
                                    } else {
                                        playedCards[seat][0] = hands[seat][0];
                                        playedCards[seat][1] = hands[seat][1];
                                        removeAt(hands[seat], 0);
                                        removeAt(hands[seat], 0);
                                        playedCounts[seat] = 2;
                                        handSizes[seat] -= playedCounts[seat];
                                        mode = 8;
                                        handReady[seat] = 0;
                                    }
                                } else {
                                    // Resetting `hintIndex` to 0 also means the next turn-passing
                                    // test at the end will not hand the turn on for seat 0 unless
                                    // it has passed.
                                    hintIndex = 0;
                                }
                            }
                        } else {
                            recordPass(seat);
                        }
                        break;
                    case 8:// the jokers were played; nothing beats them
                        // Under the jokers every seat passes. When the seat before this one has
                        // also passed, the round resets so the next play leads freely with nothing
                        // to beat.
                        passed[seat] = 1;
                        if (passed[(seat + 2) % 3] == 1) {
                            mode = 0;
                            rankToBeat = 0;
                            chainLength = 0;
                        }
                        // Clears any suggestion index for seat 0 as well.
                        hintIndex = 0;
                        break;
                    case 13:
                        if (candidates.size() > 0 || (seat != 0 && !wideSearch && style != 1 && style != 2)) {
                            if (candidates.size() == 0) {
                                // Kind 13 draws its candidates from the bomb lists, compared by
                                // rank against `rankToBeat`.
                                for (int i = piles[seat].quads.size() - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].quads.elementAt(i);
                                    if (t > rankToBeat) {
                                        candidates.addElement(new Integer(t));
                                    }
                                }
                            }
                        } else {
                            if (candidates.size() == 0) {
                                for (int i = piles[seat].copy.quads.size() - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].copy.quads.elementAt(i);
                                    if (t > rankToBeat) {
                                        candidates.addElement(new Integer(t));
                                    }
                                }
                            }
                        }
                        // An opponent of style 0, 3 or 4 plays its first bomb candidate outright.
                        if (seat != 0 && style != 1 && style != 2) {
                            if (candidates.size() > 0) {
                                int val = (Integer) candidates.elementAt(0);
                                for (int i = 0; i < handSizes[seat]; i++) {
                                    if (hands[seat][i] % 13 == val) {
                                        playedCards[seat][playedCounts[seat]++] = hands[seat][i];
                                        removeAt(hands[seat], i);
                                        handSizes[seat]--;
                                        i--;
                                        if (++countInRun >= 4) {
                                            countInRun = 0;
                                            break;
                                        }
                                    }
                                }
                                // The rank to beat becomes this bomb's rank, and the play a bomb.
                                rankToBeat = val;
                                mode = 7;
                                break;
                            } else {
                                // With no candidate, the jokers are played only if held and the
                                // landlord is down to fewer than 6 cards; otherwise `recordPass`
                                // is taken.
                                if (piles[seat].copy.jokers.size() == 2 && handSizes[landlord] < 6) {
                                    playedCards[seat][0] = hands[seat][0];
                                    playedCards[seat][1] = hands[seat][1];
                                    removeAt(hands[seat], 0);
                                    removeAt(hands[seat], 0);
                                    playedCounts[seat] = 2;
                                    handSizes[seat] -= playedCounts[seat];
                                    mode = 8;
                                    handReady[seat] = 0;
                                } else {
                                    recordPass(seat);
                                }
                            }
                        } else {
                            if (style == 2 && nearlyOut[seat] == 0 && (((seat + 1) % 3 == landlord && passed[(seat + 2) % 3] == 0) || ((seat + 2) % 3 == landlord && passed[(seat + 2) % 3] == 1))) {
                                recordPass(seat);
                            } else if (candidates.size() > 0 || piles[seat].copy.jokers.size() >= 2) {
                                // An opponent uses a candidate only while it still holds at least
                                // 6 cards. Seat 0 picks by `hintIndex` as in kind 7.
                                if ((seat == 0 && candidates.size() >= hintIndex) || (seat != 0 && handSizes[seat] >= 6 && candidates.size() > 0)) {
                                    int val;
                                    if (seat == 0) {
                                        val = (Integer) candidates.elementAt(hintIndex - 1);
                                    } else {
                                        val = (Integer) candidates.elementAt(0);
                                    }
                                    for (int i = 0; i < handSizes[seat]; i++) {
                                        if (mode == 6 && hands[seat][i] == val || hands[seat][i] % 13 == val) {
                                            if (seat == 0) {
                                                raised[i] = 1;
                                            } else {
                                                playedCards[seat][playedCounts[seat]++] = hands[seat][i];
                                                removeAt(hands[seat], i);
                                                handSizes[seat]--;
                                                i--;
                                            }
                                            if (++countInRun >= 4) {
                                                countInRun = 0;
                                                break;
                                            }
                                        }
                                    }
                                    if (seat != 0) {
                                        rankToBeat = val;
                                        mode = 7;
                                    }
                                } else {
                                    // Otherwise a bomb from `piles[seat].copy` is used. Seat 0 counts
                                    // back from the end by the steps left past the candidates; for
                                    // example, 3 bombs, `hintIndex` 3 and 1 candidate give index
                                    // 1.
                                    if ((seat == 0 && piles[seat].copy.quads.size() >= hintIndex - candidates.size()) || (seat != 0 && piles[seat].copy.quads.size() > 0)) {
                                        int val;
                                        if (seat == 0) {
                                            val = (Integer) piles[seat].copy.quads.elementAt(piles[seat].copy.quads.size() - hintIndex + candidates.size());
                                        } else {
                                            val = (Integer) piles[seat].copy.quads.elementAt(0);
                                        }
                                        // The bomb's cards are found scanning from the end of the
                                        // hand, with four cards ending the scan.
                                        for (int i = handSizes[seat] - 1; i >= 0; i--) {
                                            if (hands[seat][i] % 13 == val) {
                                                if (seat == 0) {
                                                    raised[i] = 1;
                                                } else {
                                                    playedCards[seat][playedCounts[seat]++] = hands[seat][i];
                                                    removeAt(hands[seat], i);
                                                    handSizes[seat]--;
                                                    if (i < handSizes[seat] - 1) {
                                                        i++;
                                                    }
                                                }
                                                if (++countInRun >= 4) {
                                                    countInRun = 0;
                                                    break;
                                                }
                                            }
                                        }
                                        // After an opponent plays such a bomb, the play to beat
                                        // becomes a one-group bomb of that rank.
                                        if (seat != 0) {
                                            rankToBeat = val;
                                            mode = 7;
                                            chainLength = 1;
                                            handReady[seat] = 0;
                                        }
                                    } else {
                                        // With no bomb of either kind, the jokers follow the same
                                        // rule as in kind 7, and otherwise seat 0's suggestion
                                        // index wraps back to 0.
                                        if ((piles[seat].copy.jokers.size() == 2) && ((seat == 0 && hintIndex == candidates.size() + 1) || (seat != 0))) {
                                            if (seat == 0) {
                                                raised[0] = 1;
                                                raised[1] = 1;
                                            } else {
                                                playedCards[seat][0] = hands[seat][0];
                                                playedCards[seat][1] = hands[seat][1];
                                                removeAt(hands[seat], 0);
                                                removeAt(hands[seat], 0);
                                                playedCounts[seat] = 2;
                                                handSizes[seat] -= playedCounts[seat];
                                                mode = 8;
                                                handReady[seat] = 0;
                                            }
                                        } else {
                                            hintIndex = 0;
                                        }
                                    }
                                }
                            } else {
                                recordPass(seat);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            // Only opponents actually removed cards, so only their hands are brought up to date
            // here.
            if (seat != 0) {
                announcePlay(seat);
            }
            // Two or fewer cards sets the flag that the standing-aside rules above test; nothing
            // here clears it again.
            if (handSizes[seat] <= 2) {
                nearlyOut[seat] = 1;
            }
            // Clearing moveDue makes the next call wait until it is set again before another move.
            moveDue = false;
            // next turn
            if (seat != 0 || (seat == 0 && passed[seat] == 1)) {
                currentSeat = (byte) ((currentSeat + 1) % 3);
                // The seat taking the turn loses its pass mark and the cards it showed last turn,
                // and the candidate list starts empty so the next move searches afresh.
                passed[currentSeat] = 0;
                for (int i = 0; i < playedCounts[currentSeat]; i++) {
                    playedCards[currentSeat][i] = 0;
                }
                playedCounts[currentSeat] = 0;
                candidates.removeAllElements();
                hintIndex = 0;
                cursor = 0;
            }
            // Cleared on every move, even when the turn stayed with seat 0.
            handReady[currentSeat] = 0;
            // Reset so that the next move decides again whether to search the wider group lists.
            wideSearch = false;
            // Every element of `levels` is zeroed after each move when the array exists.
            if (levels != null) {
                for (int i = 0; i < levels.length; i++) {
                    levels[i] = 0;
                }
            }
            return;
        }
    }

    /*
     * Decides how a player in a three-player trick game answers the current play, either passing or
     * moving cards that beat it. The answer is picked from the ranks in candidates, then a
     * four-of-a-rank group, then the two jokers. answerPlay serves both sides: for player 0 it only
     * marks hand positions in raised, using hintIndex to step through the options. For every other
     * player it moves the cards into playedCards. answerPlaySparingly is the other players' path, which
     * spends four-of-a-rank groups and jokers only in set situations. Both methods share mode,
     * rankToBeat and chainLength, and a double pass resets them.
     */
    /**
     * (player + 2) % 3 is the player who acted just before. If both have passed, the table is
     * cleared and that earlier player's handReady is zeroed.
     */
    private void recordPass(int player) {
        passed[player] = 1;
        if (passed[(player + 2) % 3] == 1) {
            mode = 0;
            handReady[(player + 2) % 3] = 0;
            chainLength = 0;
            rankToBeat = 0;
        }
        hintIndex = 0;
    }

    private void answerPlay(int player, int runLength) {
        boolean shouldAutoPass = false;

        // Passes at once when nothing can answer, or when the hand cannot hold the combination.
        if (candidates.size() <= 0 && piles[player].copy.quads.size() <= 0
                && piles[player].copy.jokers.size() < 2) {
            shouldAutoPass = true;
        }
        else if (mode == 11 && handSizes[player] < 4) {
            shouldAutoPass = true;
        }
        else if (mode == 9 && handSizes[player] < chainLength << 2) {
            shouldAutoPass = true;
        }
        else if (mode == 12 && piles[player].copy.pairs.size() < 2) {
            shouldAutoPass = true;
        }
        else if (mode == 10 && piles[player].copy.pairs.size() < chainLength << 1) {
            shouldAutoPass = true;
        }

        if (shouldAutoPass) {
            passed[player] = 1;
            // Parsed as (rankToBeat < 7 && mode == 5) || mode == 6. Passing on those kinds is
            // recorded in comboMarks, and a later answer in modes 5 or 6 clears it.
            if (rankToBeat < 7 && mode == 5 || mode == 6) {
                comboMarks[player] = mode;
            }
            if (passed[(player + 2) % 3] == 1) {
                mode = 0;
                handReady[(player + 2) % 3] = 0;
                chainLength = 0;
                rankToBeat = 0;
            }
            hintIndex = 0;
            if (player == 0) {
                LandlordCanvas.playSound((byte) 3, 1);
            }
            return;
        }

        // Player 0 needs at least hintIndex candidates to take option hintIndex from the list.
        // Other players need just one.
        if ((player == 0 && candidates.size() >= hintIndex) || (player != 0 && candidates.size() > 0)) {
            int targetRank = 0;

            if (player == 0) {
                targetRank = (Integer) candidates.elementAt(hintIndex - 1);
            } else if (player != landlord && (player + 1) % 3 != landlord) {
                targetRank = (Integer) candidates.elementAt(0);
            } else if ((mode == 6 && handSizes[landlord] == 1) || (mode == 5 && handSizes[landlord] == 2)) {
                targetRank = (Integer) candidates.lastElement();
            } else {
                targetRank = (Integer) candidates.elementAt(0);
            }

            int collected = targetRank;

            // Takes runLength cards of each rank, going down from targetRank over chainLength
            // ranks. With target 7, chainLength 3 and runLength 2, it takes two 7s, two 6s and two
            // 5s, then breaks when collected reaches 4. In this one forward pass, a lower rank is
            // only found after the higher one.
            for (int i = 0; i < handSizes[player]; i++) {
                // In mode 6 a target of 52 or more matches that exact card code. Otherwise cards
                // of 52 and above never match.
                if ((mode == 6 && collected >= 52 && hands[player][i] == collected)
                        || (collected < 52 && hands[player][i] < 52 && hands[player][i] % 13 == collected)) {
                    if (player == 0) {
                        raised[i] = 1;
                    } else {
                        playedCards[player][playedCounts[player]++] = hands[player][i];
                        removeAt(hands[player], i);
                        handSizes[player]--;
                        // Removing the card shifts the next card into this slot, so the same index
                        // is checked again. Player 0's cards stay put, so no step back is needed
                        // there.
                        i--;
                    }
                    countInRun++;
                    if (countInRun >= runLength) {
                        countInRun = 0;
                        collected--;
                        if (collected <= targetRank - chainLength) {
                            break;
                        }
                    }
                }
            }

            if (player != 0) {
                // The new top rank is recorded for the next player to beat.
                rankToBeat = targetRank;
                handReady[player] = 0;
            }

            if (mode == 9 || mode == 10 || mode == 11 || mode == 12 || mode == 13) {
                // The lead rank of these combination kinds is kept in excludedRank.
                excludedRank = targetRank;
            }
            if (mode == 5 || mode == 6) {
                comboMarks[player] = 0;
            }
        } else if ((player == 0 && piles[player].copy.quads.size() >= hintIndex - candidates.size())
                || (player != 0 && piles[player].copy.quads.size() > 0)) {
            int quadRank = 0;

            if (player == 0) {
                quadRank = (Integer) piles[player].copy.quads.elementAt(
                        piles[player].copy.quads.size() - hintIndex + candidates.size());
            } else {
                quadRank = (Integer) piles[player].copy.quads.elementAt(0);
            }

            for (int idx = handSizes[player] - 1; idx >= 0; idx--) {
                if (hands[player][idx] % 13 == quadRank) {
                    if (player == 0) {
                        raised[idx] = 1;
                    } else {
                        playedCards[player][playedCounts[player]++] = hands[player][idx];
                        removeAt(hands[player], idx);
                        handSizes[player]--;
                        if (idx < handSizes[player] - 1) {
                            idx++;
                        }
                    }
                    countInRun++;
                    // Stops after four cards of quadRank. The play then becomes mode 7 with a run
                    // length of 1.
                    if (countInRun >= 4) {
                        countInRun = 0;
                        break;
                    }
                }
            }

            if (player != 0) {
                rankToBeat = quadRank;
                mode = 7;
                chainLength = 1;
                handReady[player] = 0;
            }
        } else if (piles[player].copy.jokers.size() == 2
                && ((player == 0 && hintIndex == candidates.size() + piles[player].copy.quads.size() + 1)
                    || player != 0)) {
            if (player == 0) {
                raised[0] = 1;
                raised[1] = 1;
            } else {
                // The two jokers are taken from hand positions 0 and 1.
                playedCards[player][0] = hands[player][0];
                playedCards[player][1] = hands[player][1];
                removeAt(hands[player], 0);
                removeAt(hands[player], 0);
                playedCounts[player] = 2;
                handSizes[player] -= 2;
                mode = 8;
                handReady[player] = 0;
            }
        } else {
            // hintIndex has run past every option, so player 0's selection starts over.
            hintIndex = 0;
        }
    }

    private void answerPlaySparingly(int player, int runLength) {

        // Unlike answerPlay, this reads the jokers list directly. In mode 6 a single joker keeps the
        // player in play, so only zero jokers forces a pass there.
        boolean shouldAutoPass = candidates.size() <= 0 && piles[player].quads.size() <= 0
                && (mode != 6 && piles[player].jokers.size() < 2 || mode == 6 && piles[player].jokers.size() <= 0)
                || mode == 11 && handSizes[player] < 4
                || mode == 9 && handSizes[player] < chainLength << 2
                || mode == 12 && piles[player].copy.pairs.size() < 2
                || mode == 10 && piles[player].copy.pairs.size() < chainLength << 1;

        if (shouldAutoPass) {
            passed[player] = 1;
            if (rankToBeat < 8 && mode == 5 || mode == 6) {
                comboMarks[player] = mode;
            }
            if (passed[(player + 2) % 3] == 1) {
                mode = 0;
                handReady[(player + 2) % 3] = 0;
                chainLength = 0;
                rankToBeat = 0;
            }
            hintIndex = 0;
            return;
        }

        if (candidates.size() > 0) {
            int targetRank;
            // The last candidate is chosen only by the player seated just before the landlord, while
            // the landlord holds one card in mode 6 or two in mode 5.
            if (player != landlord && (player + 1) % 3 != landlord
                    || (mode != 6 || handSizes[landlord] != 1) && (mode != 5 || handSizes[landlord] != 2)) {
                // the player just before the landlord picks a middle candidate in these modes
                if ((player + 1) % 3 == landlord && (mode == 6 || mode == 5) && seatCharacters[player] != 2) {
                    // For the player before the landlord in modes 5 or 6, the middle candidate is
                    // used unless seatCharacters is 2. For example, 5 candidates give index 2.
                    targetRank = (Integer) candidates.elementAt(candidates.size() >> 1);
                } else {
                    targetRank = (Integer) candidates.elementAt(0);
                }
            } else {
                targetRank = (Integer) candidates.lastElement();
            }

            int collected = targetRank;

            for (int idx = 0; idx < handSizes[player]; idx++) {
                if ((mode == 6 && collected >= 52 && hands[player][idx] == collected)
                        || (collected < 52 && hands[player][idx] < 52 && hands[player][idx] % 13 == collected)) {
                    playedCards[player][playedCounts[player]++] = hands[player][idx];
                    removeAt(hands[player], idx);
                    handSizes[player]--;
                    idx--;
                    countInRun++;
                    if (countInRun >= runLength) {
                        countInRun = 0;
                        collected--;
                        if (collected <= targetRank - chainLength) {
                            break;
                        }
                    }
                }
            }

            rankToBeat = targetRank;
            handReady[player] = 0;

            if (mode == 9 || mode == 10 || mode == 11 || mode == 12 || mode == 13) {
                excludedRank = targetRank;
            }
            if (mode == 5 || mode == 6) {
                comboMarks[player] = 0;
            }
            return;
        }

        int quadRank;
        // A four-of-a-rank group is spent when isDominated holds, when the player has fewer than
        // 10 cards, or when the landlord, another seat, is under 5 cards with no jokers.
        if (piles[player].copy.quads.size() > 0
                && (isDominated(player) || handSizes[player] < 10
                        || player != landlord && handSizes[landlord] < 5 && piles[landlord].jokers.size() == 0)) {
            quadRank = (Integer) piles[player].copy.quads.elementAt(0);
            for (int idx = handSizes[player] - 1; idx >= 0; idx--) {
                if (hands[player][idx] % 13 == quadRank) {
                    playedCards[player][playedCounts[player]++] = hands[player][idx];
                    removeAt(hands[player], idx);
                    handSizes[player]--;
                    if (idx < handSizes[player] - 1) {
                        idx++;
                    }
                    countInRun++;
                    if (countInRun >= 4) {
                        countInRun = 0;
                        break;
                    }
                }
            }
            rankToBeat = quadRank;
            mode = 7;
            chainLength = 1;
            handReady[player] = 0;
            return;
        }

        // The joker pair is held back unless isDominated holds, the hand is under 6 cards, or
        // the landlord, another seat, has nearlyOut set.
        if (piles[player].copy.jokers.size() == 2
                && (isDominated(player) || handSizes[player] < 6
                        || player != landlord && nearlyOut[landlord] == 1)) {
            playedCards[player][0] = hands[player][0];
            playedCards[player][1] = hands[player][1];
            removeAt(hands[player], 0);
            removeAt(hands[player], 0);
            playedCounts[player] = 2;
            handSizes[player] -= 2;
            mode = 8;
            handReady[player] = 0;
            return;
        }

        // a single joker can still beat a lone card
        if (mode == 6 && piles[player].copy.jokers.size() == 1
                && (hands[player][0] == 52 && rankToBeat <= 12 || hands[player][0] == 53)) {
            playedCards[player][0] = hands[player][0];
            removeAt(hands[player], 0);
            playedCounts[player] = 1;
            handSizes[player]--;
            // The rank to beat is recorded as 52 whichever joker was played.
            rankToBeat = 52;
            handReady[player] = 0;
            return;
        }

        // No answer fits, so this is the same pass step as at the top of the method.
        passed[player] = 1;
        if (rankToBeat < 8 && mode == 5 || mode == 6) {
            comboMarks[player] = mode;
        }
        if (passed[(player + 2) % 3] == 1) {
            mode = 0;
            handReady[(player + 2) % 3] = 0;
            chainLength = 0;
            rankToBeat = 0;
        }
        hintIndex = 0;
    }

    /*
     * Checks the cards the current seat has marked in raised, works out which combination they form,
     * and records the rank to beat in rankToBeat and the chain length in chainLength. evaluatePlay
     * first copies the marked cards into playedCards. An empty selection becomes a pass. When
     * hintIndex is positive, the mode comes from earlier state. Otherwise the combination is
     * recognised from its card count if seats 1 and 2 have nothing on the table, or is checked against
     * the current mode if they do. On success the cards leave the hand and the turn moves to the next
     * seat. On failure the selection and the played buffer are cleared so the player can choose again.
     * mode, phase and pendingMode are static, so their values carry over between calls and are
     * shared by all instances.
     */
    // Cards of 52 and above are jokers; % 13 gives the rank.
    // mode: 1 straight, 2 pair chain, 3 triple chain, 4 triple, 5 pair, 6 single,
    // 7 four of a kind, 8 joker pair, 9 triples with singles, 10 triples with pairs,
    // 11 triple with one, 12 triple with pair
    private void evaluatePlay() {
        // Stays false unless a check rejects the selection. Only an invalid result takes the
        // clean-up path at the end; an accepted result advances the turn and returns.
        boolean invalid = false;
        // Appends each marked card at playedCounts[currentSeat]. This relies on the count having
        // been zeroed by the previous evaluation; otherwise new cards would follow stale ones.
        for (int i = 0; i < handSizes[currentSeat]; i++) {
            if (raised[i] == 1) {
                playedCards[currentSeat][playedCounts[currentSeat]++] = hands[currentSeat][i];
            }
        }
        // Passing with nothing on the table from seats 1 or 2 is not allowed, because someone must
        // lead. An empty selection in that case goes straight to the failure clean-up.
        if (playedCounts[currentSeat] == 0 && playedCounts[1] == 0 && playedCounts[2] == 0) {
            invalid = true;
        } else {
            // An empty selection while another seat has cards down is a pass. It sets phase 3,
            // calls setState with 8 and returns before any recognition or clean-up. Nothing needs
            // clearing, because no card was marked and the count is still 0.
            if (playedCounts[currentSeat] == 0) {
                phase = 3;
                setState((byte) 8);
                return;
            }
            chatterTicks = 0;
            if (hintIndex > 0) {
                // The stored mode is trusted in two cases: when askUseItem is set, or when seats 1
                // and 2 are both done. In these cases the switch only derives rankToBeat and
                // chainLength from the card layout; it does not validate the cards.
                if (askUseItem || passed[1] == 1 && passed[2] == 1) {
                    // A non-zero pendingMode replaces mode for this play and is then consumed.
                    if (pendingMode != 0) {
                        mode = pendingMode;
                        pendingMode = 0;
                    }
                    switch (mode) {
                        case 1:
                            // A straight's top card sits at index 0, and every card counts toward
                            // its length. For example, five cards give chainLength 5.
                            rankToBeat = playedCards[currentSeat][0] % 13;
                            chainLength = playedCounts[currentSeat];
                            break;
                        case 2:
                            rankToBeat = playedCards[currentSeat][0] % 13;
                            // A pair chain's length is its cards halved. For example, 6 cards give
                            // 3 pairs.
                            chainLength = playedCounts[currentSeat] / 2;
                            break;
                        case 3:
                            rankToBeat = playedCards[currentSeat][0] % 13;
                            // A triple chain's length is its cards divided by three. For example,
                            // 9 cards give 3 triples.
                            chainLength = playedCounts[currentSeat] / 3;
                            break;
                        case 4:
                        case 5:
                        case 7:
                            rankToBeat = playedCards[currentSeat][0] % 13;
                            chainLength = 1;
                            break;
                        case 6:
                            // A joker keeps its raw index so that a later single must exceed 52 or
                            // 53 to beat it.
                            if (playedCards[currentSeat][0] >= 52) {
                                rankToBeat = playedCards[currentSeat][0];
                            } else {
                                rankToBeat = playedCards[currentSeat][0] % 13;
                            }
                            chainLength = 1;
                            break;
                        case 9:
                            rankToBeat = playedCards[currentSeat][2] % 13;
                            // Each unit is a triple plus one single, so the length is the cards
                            // divided by four. For example, 8 cards give 2 units.
                            chainLength = playedCounts[currentSeat] / 4;
                            break;
                        case 10:
                            rankToBeat = playedCards[currentSeat][2] % 13;
                            // Each unit is a triple plus one pair. For example, 10 cards give 10 /
                            // 5 = 2 units.
                            chainLength = playedCounts[currentSeat] / 5;
                            break;
                        case 11:
                        case 12:
                            // Index 2 falls inside the triple whichever side the extra cards are
                            // on. With four cards, both XXXY and YXXX put a tripled card there.
                            // With five cards, both XXXYY and YYXXX do.
                            rankToBeat = playedCards[currentSeat][2] % 13;
                            chainLength = 1;
                            break;
                        // Any other mode leaves rankToBeat and chainLength as they were.
                        default:
                            break;
                    }
                } else {
                    // A play of a different size than the larger of seats 1 and 2 is handled here.
                    // Four cards become four of a kind (mode 7) with their rank at index 0. Two
                    // cards become a joker pair (mode 8). Any other size leaves mode and the
                    // values untouched.
                    if (playedCounts[currentSeat] != Math.max(playedCounts[1], playedCounts[2])) {
                        if (playedCounts[currentSeat] == 4) {
                            rankToBeat = playedCards[currentSeat][0] % 13;
                            mode = 7;
                            chainLength = 1;
                        } else if (playedCounts[currentSeat] == 2) {
                            mode = 8;
                        }
                    } else {
                        // The same size as the table keeps the current mode and only refreshes the
                        // rank read from the cards.
                        switch (mode) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 7:
                                rankToBeat = playedCards[currentSeat][0] % 13;
                                break;
                            case 5:
                                // A second card of exactly 52, with jokers ordered first, means
                                // both cards are jokers, so the pair becomes a joker pair.
                                if (playedCards[currentSeat][1] == 52) {
                                    mode = 8;
                                } else {
                                    rankToBeat = playedCards[currentSeat][0] % 13;
                                }
                                break;
                            case 6:
                                if (playedCards[currentSeat][0] >= 52) {
                                    rankToBeat = playedCards[currentSeat][0];
                                } else {
                                    rankToBeat = playedCards[currentSeat][0] % 13;
                                }
                                break;
                            case 9:
                            case 12:
                                rankToBeat = playedCards[currentSeat][2] % 13;
                                break;
                            case 10:
                                rankToBeat = playedCards[currentSeat][2] % 13;
                                break;
                            case 11:
                                // If the first and last of the four cards share a rank, all four
                                // match once the cards are grouped by rank. The play is then
                                // promoted to four of a kind, and index 1 still supplies its rank.
                                if (playedCards[currentSeat][0] % 13 == playedCards[currentSeat][3] % 13) {
                                    mode = 7;
                                    chainLength = 1;
                                }
                                // Index 1 is inside the triple for both XXXY and YXXX.
                                rankToBeat = playedCards[currentSeat][1] % 13;
                                break;
                            default:
                                break;
                        }
                    }
                }
            } else {
                // Recognition starts by sorting. The tests below read the cards with jokers first
                // and ranks falling from index 0, so a run looks like 7,6,5 and each card's rank
                // is one above the next.
                sortHand(playedCards[currentSeat]);
                // Seats 1 and 2 have nothing on the table, so this seat leads, and the shape is
                // chosen from the card count alone.
                if (playedCounts[1] == 0 && playedCounts[2] == 0) {
                    switch (playedCounts[currentSeat]) {
                        case 1:
                            mode = 6;
                            chainLength = 1;
                            // A single joker stores its raw index (52 or 53), which ranks it above
                            // every plain card.
                            if (playedCards[currentSeat][0] >= 52) {
                                rankToBeat = playedCards[currentSeat][0];
                            } else {
                                rankToBeat = playedCards[currentSeat][0] % 13;
                            }
                            break;
                        case 2:
                            // Two jokers form mode 8. rankToBeat is not changed for this shape.
                            if (playedCards[currentSeat][0] >= 52 && playedCards[currentSeat][1] >= 52) {
                                mode = 8;
                                chainLength = 1;
                            } else if (playedCards[currentSeat][0] < 52 && playedCards[currentSeat][0] % 13 == playedCards[currentSeat][1] % 13
                                    && containsValue(playedCards[currentSeat][0] % 13, piles[currentSeat].copy.pairs)) {
                                mode = 5;
                                chainLength = 1;
                                rankToBeat = playedCards[currentSeat][0] % 13;
                            } else {
                                invalid = true;
                            }
                            break;
                        case 3:
                            // Sorted cards group equal ranks, so matching first and third cards
                            // mean all three match. A leading joker fails the < 52 test.
                            if (playedCards[currentSeat][0] < 52 && playedCards[currentSeat][0] % 13 == playedCards[currentSeat][2] % 13) {
                                mode = 4;
                                chainLength = 1;
                                rankToBeat = playedCards[currentSeat][0] % 13;
                            } else {
                                invalid = true;
                            }
                            break;
                        case 4:
                            // When index 1 holds 52, both jokers are present, because they are
                            // ordered first. This four-card shape is recorded as mode 13 with
                            // rankToBeat 53.
                            if (playedCards[currentSeat][1] == 52) {
                                mode = 13;
                                chainLength = 1;
                                rankToBeat = 53;
                            } else if (playedCards[currentSeat][0] < 52 && playedCards[currentSeat][0] % 13 == playedCards[currentSeat][3] % 13) {
                                mode = 7;
                                chainLength = 1;
                                rankToBeat = playedCards[currentSeat][0] % 13;
                            } else if ((playedCards[currentSeat][0] < 52 && playedCards[currentSeat][1] % 13 == playedCards[currentSeat][2] % 13
                                    && (playedCards[currentSeat][0] % 13 == playedCards[currentSeat][1] % 13 || playedCards[currentSeat][3] % 13 == playedCards[currentSeat][1] % 13))
                                    || (playedCards[currentSeat][0] >= 52 && playedCards[currentSeat][1] < 52 && playedCards[currentSeat][1] % 13 == playedCards[currentSeat][2] % 13
                                    && playedCards[currentSeat][2] % 13 == playedCards[currentSeat][3] % 13)) {
                                mode = 11;
                                chainLength = 1;
                                rankToBeat = playedCards[currentSeat][1] % 13;
                            } else {
                                invalid = true;
                            }
                            break;
                        case 5:
                            // A joker at the front of a five-card play is rejected outright.
                            if (playedCards[currentSeat][0] < 52) {
                                // When the first two cards match, only a triple plus a pair fits.
                                if (playedCards[currentSeat][0] % 13 == playedCards[currentSeat][1] % 13) {
                                    // Two layouts are accepted: XXXYY (cards 1-2 match, 3-4 match,
                                    // 2 and 3 differ) or XXYYY (1 and 2 differ, cards 2-4 match).
                                    // Index 2 lies in the triple in both. For example, 8,8,3,3,3
                                    // gives rankToBeat 3.
                                    if ((playedCards[currentSeat][1] % 13 == playedCards[currentSeat][2] % 13 && playedCards[currentSeat][3] % 13 == playedCards[currentSeat][4] % 13
                                            && playedCards[currentSeat][2] % 13 != playedCards[currentSeat][3] % 13) || (playedCards[currentSeat][1] % 13 != playedCards[currentSeat][2] % 13
                                            && playedCards[currentSeat][2] % 13 == playedCards[currentSeat][3] % 13 && playedCards[currentSeat][3] % 13 == playedCards[currentSeat][4] % 13)) {
                                        mode = 12;
                                        chainLength = 1;
                                        rankToBeat = playedCards[currentSeat][2] % 13;
                                    } else {
                                        invalid = true;
                                    }
                                } else {
                                    // When the first two cards differ, the five cards must be a
                                    // straight. Each card must be a non-joker below rank 12 and
                                    // exactly one rank above the next. For example, 7,6,5,4,3
                                    // gives mode 1, chainLength 5 and rankToBeat 7.
                                    for (int j = 0; j < playedCounts[currentSeat] - 1; j++) {
                                        if (!(playedCards[currentSeat][j] < 52 && playedCards[currentSeat][j] % 13 < 12
                                                && playedCards[currentSeat][j] % 13 == playedCards[currentSeat][j + 1] % 13 + 1)) {
                                            invalid = true;
                                            break;
                                        }
                                    }
                                    if (!invalid) {
                                        mode = 1;
                                        chainLength = playedCounts[currentSeat];
                                        rankToBeat = playedCards[currentSeat][0] % 13;
                                    }
                                }
                            } else {
                                invalid = true;
                            }
                            break;
                        case 6:
                            // Six cards are taken as two triples when the first rank is below 12,
                            // cards 0 and 2 match, cards 3 and 5 match, and card 2 is one rank
                            // above card 3.
                            if (playedCards[currentSeat][0] < 52 && playedCards[currentSeat][0] % 13 < 12 && playedCards[currentSeat][0] % 13 == playedCards[currentSeat][2] % 13
                                    && playedCards[currentSeat][2] % 13 == playedCards[currentSeat][3] % 13 + 1 && playedCards[currentSeat][3] % 13 == playedCards[currentSeat][5] % 13) {
                                mode = 3;
                                chainLength = 2;
                                rankToBeat = playedCards[currentSeat][0] % 13;
                            } else if (playedCards[currentSeat][0] < 52 && playedCards[currentSeat][0] % 13 < 12 && playedCards[currentSeat][0] % 13 == playedCards[currentSeat][1] % 13
                                    && playedCards[currentSeat][1] % 13 == playedCards[currentSeat][2] % 13 + 1 && playedCards[currentSeat][2] % 13 == playedCards[currentSeat][3] % 13
                                    && playedCards[currentSeat][3] % 13 == playedCards[currentSeat][4] % 13 + 1 && playedCards[currentSeat][4] % 13 == playedCards[currentSeat][5] % 13) {
                                mode = 2;
                                chainLength = 3;
                                rankToBeat = playedCards[currentSeat][0] % 13;
                            } else if ((playedCards[currentSeat][0] < 52 && (playedCards[currentSeat][0] % 13 == playedCards[currentSeat][3] % 13
                                    || playedCards[currentSeat][1] % 13 == playedCards[currentSeat][4] % 13 || playedCards[currentSeat][2] % 13 == playedCards[currentSeat][5] % 13))
                                    || (playedCards[currentSeat][0] >= 52 && playedCards[currentSeat][1] < 52 && (playedCards[currentSeat][1] % 13 == playedCards[currentSeat][4] % 13
                                    || playedCards[currentSeat][2] % 13 == playedCards[currentSeat][5] % 13)) || (playedCards[currentSeat][1] == 52 && playedCards[currentSeat][2] % 13 == playedCards[currentSeat][5] % 13)) {
                                mode = 13;
                                chainLength = 1;
                                rankToBeat = playedCards[currentSeat][2] % 13;
                            } else {
                                // Any other six cards must form a straight, as in the five-card
                                // case.
                                for (int j = 0; j < playedCounts[currentSeat] - 1; j++) {
                                    if (!(playedCards[currentSeat][j] < 52 && playedCards[currentSeat][j] % 13 < 12
                                            && playedCards[currentSeat][j] % 13 == playedCards[currentSeat][j + 1] % 13 + 1)) {
                                        invalid = true;
                                        break;
                                    }
                                }
                                if (!invalid) {
                                    mode = 1;
                                    chainLength = playedCounts[currentSeat];
                                    rankToBeat = playedCards[currentSeat][0] % 13;
                                }
                            }
                            break;
                        case 7:
                            // Seven cards can only be a straight.
                            for (int j = 0; j < playedCounts[currentSeat] - 1; j++) {
                                if (!(playedCards[currentSeat][j] < 52 && playedCards[currentSeat][j] % 13 < 12
                                        && playedCards[currentSeat][j] % 13 == playedCards[currentSeat][j + 1] % 13 + 1)) {
                                    invalid = true;
                                    break;
                                }
                            }
                            if (!invalid) {
                                mode = 1;
                                chainLength = playedCounts[currentSeat];
                                rankToBeat = playedCards[currentSeat][0] % 13;
                            }
                            break;
                        case 8: {
                            // The rank at index 2 is taken as the higher triple. The code counts
                            // cards of that rank and of the rank one below. This holds even when
                            // singles sort ahead of the triples: for example, K,Q,10,10,10,9,9,9
                            // has 10 at index 2.
                            int face = playedCards[currentSeat][2] % 13;
                            int count1 = 0;
                            int count2 = 0;
                            for (int i = 0; i < playedCounts[currentSeat]; i++) {
                                if (playedCards[currentSeat][i] < 52 && playedCards[currentSeat][i] % 13 == face) {
                                    count1++;
                                } else if (playedCards[currentSeat][i] < 52 && playedCards[currentSeat][i] % 13 == face - 1) {
                                    count2++;
                                }
                            }
                            // At least three cards of each of two adjacent ranks make two triples
                            // with two singles. For example, 10,10,10,9,9,9,5,3 gives mode 9,
                            // chainLength 2 and rankToBeat 10.
                            if (count1 >= 3 && count2 >= 3) {
                                mode = 9;
                                chainLength = playedCounts[currentSeat] / 4;
                                rankToBeat = face;
                            } else if (playedCards[currentSeat][0] < 52 && playedCards[currentSeat][0] % 13 < 12 && playedCards[currentSeat][0] % 13 == playedCards[currentSeat][1] % 13) {
                                for (int i = 0; i < playedCounts[currentSeat] - 1; i += 2) {
                                    if (!(playedCards[currentSeat][i] % 13 == playedCards[currentSeat][i + 1] % 13) || (i < playedCounts[currentSeat] - 2 && !(playedCards[currentSeat][i] % 13 == playedCards[currentSeat][i + 2] % 13 + 1))) {
                                        invalid = true;
                                        break;
                                    }
                                }
                                if (!invalid) {
                                    mode = 2;
                                    chainLength = playedCounts[currentSeat] / 2;
                                    rankToBeat = playedCards[currentSeat][0] % 13;
                                }
                            } else {
                                // Otherwise the eight cards must be a straight.
                                for (int i = 0; i < playedCounts[currentSeat] - 1; i++) {
                                    if (!(playedCards[currentSeat][i] < 52 && playedCards[currentSeat][i] % 13 < 12
                                            && playedCards[currentSeat][i] % 13 == playedCards[currentSeat][i + 1] % 13 + 1)) {
                                        invalid = true;
                                        break;
                                    }
                                }
                                if (!invalid) {
                                    mode = 1;
                                    chainLength = playedCounts[currentSeat];
                                    rankToBeat = playedCards[currentSeat][0] % 13;
                                }
                            }
                            break;
                        }
                        case 9:
                            // If the first two cards match, the nine cards must be three triples.
                            // Each group of three must share a rank that is one above the next
                            // group, the last one excepted. For example, 9,9,9,8,8,8,7,7,7 gives
                            // chainLength 3.
                            if (playedCards[currentSeat][0] < 52 && playedCards[currentSeat][0] % 13 < 12 && playedCards[currentSeat][0] % 13 == playedCards[currentSeat][1] % 13) {
                                for (int i = 0; i < playedCounts[currentSeat] - 1; i += 3) {
                                    if (!(playedCards[currentSeat][i] % 13 < 12 && playedCards[currentSeat][i] % 13 == playedCards[currentSeat][i + 1] % 13
                                            && playedCards[currentSeat][i + 1] % 13 == playedCards[currentSeat][i + 2] % 13 && (i >= playedCounts[currentSeat] - 3 || playedCards[currentSeat][i] % 13 == playedCards[currentSeat][i + 3] % 13 + 1))) {
                                        invalid = true;
                                        break;
                                    }
                                }
                                if (!invalid) {
                                    mode = 3;
                                    chainLength = playedCounts[currentSeat] / 3;
                                    rankToBeat = playedCards[currentSeat][0] % 13;
                                }
                            } else {
                                // Otherwise the nine cards are tested as a straight. The joker
                                // test here reads card 0 on every pass.
                                for (int i = 0; i < playedCounts[currentSeat] - 1; i++) {
                                    if (!(playedCards[currentSeat][0] < 52 && playedCards[currentSeat][i] % 13 < 12
                                            && playedCards[currentSeat][i] % 13 == playedCards[currentSeat][i + 1] % 13 + 1)) {
                                        invalid = true;
                                        break;
                                    }
                                }
                                if (!invalid) {
                                    mode = 1;
                                    chainLength = playedCounts[currentSeat];
                                    rankToBeat = playedCards[currentSeat][0] % 13;
                                }
                            }
                            break;
                        case 10:
                            // Ten cards starting and ending with a pair are tested for pair chains
                            // and for triples with pairs; anything else is tested as a straight.
                            if (playedCards[currentSeat][0] < 52 && playedCards[currentSeat][0] % 13 < 12 && playedCards[currentSeat][0] % 13 == playedCards[currentSeat][1] % 13
                                    && playedCards[currentSeat][8] % 13 == playedCards[currentSeat][9] % 13) {
                                // If the boundaries after cards 1, 3 and 5 all change rank, the
                                // cards split into pairs only, and they must form five descending
                                // pairs.
                                if (playedCards[currentSeat][1] % 13 != playedCards[currentSeat][2] % 13 && playedCards[currentSeat][3] % 13 != playedCards[currentSeat][4] % 13
                                        && playedCards[currentSeat][5] % 13 != playedCards[currentSeat][6] % 13) {
                                    for (int i = 0; i < playedCounts[currentSeat] - 1; i += 2) {
                                        if (!(playedCards[currentSeat][i] % 13 == playedCards[currentSeat][i + 1] % 13) || (i < playedCounts[currentSeat] - 2 && !(playedCards[currentSeat][i] % 13 == playedCards[currentSeat][i + 2] % 13 + 1))) {
                                            invalid = true;
                                            break;
                                        }
                                    }
                                    if (!invalid) {
                                        mode = 2;
                                        chainLength = playedCounts[currentSeat] / 2;
                                        rankToBeat = playedCards[currentSeat][0] % 13;
                                    }
                                } else if ((playedCards[currentSeat][1] % 13 == playedCards[currentSeat][2] % 13 && playedCards[currentSeat][2] % 13 == playedCards[currentSeat][3] % 13 + 1
                                        && playedCards[currentSeat][3] % 13 == playedCards[currentSeat][4] % 13 && playedCards[currentSeat][4] % 13 == playedCards[currentSeat][5] % 13
                                        && playedCards[currentSeat][6] % 13 == playedCards[currentSeat][7] % 13) || (playedCards[currentSeat][1] % 13 != playedCards[currentSeat][2] % 13
                                        && playedCards[currentSeat][2] % 13 == playedCards[currentSeat][3] % 13 && playedCards[currentSeat][3] % 13 == playedCards[currentSeat][4] % 13
                                        && playedCards[currentSeat][4] % 13 == playedCards[currentSeat][5] % 13 + 1 && playedCards[currentSeat][5] % 13 == playedCards[currentSeat][6] % 13
                                        && playedCards[currentSeat][6] % 13 == playedCards[currentSeat][7] % 13)) {
                                    mode = 10;
                                    chainLength = playedCounts[currentSeat] / 5;
                                    rankToBeat = playedCards[currentSeat][2] % 13;
                                } else if ((playedCards[currentSeat][1] % 13 != playedCards[currentSeat][2] % 13 && playedCards[currentSeat][2] % 13 == playedCards[currentSeat][3] % 13
                                        && playedCards[currentSeat][3] % 13 != playedCards[currentSeat][4] % 13 && playedCards[currentSeat][4] % 13 == playedCards[currentSeat][5] % 13
                                        && playedCards[currentSeat][5] % 13 == playedCards[currentSeat][6] % 13 && playedCards[currentSeat][6] % 13 == playedCards[currentSeat][7] % 13 + 1
                                        && playedCards[currentSeat][7] % 13 == playedCards[currentSeat][8] % 13)) {
                                    mode = 10;
                                    chainLength = playedCounts[currentSeat] / 5;
                                    rankToBeat = playedCards[currentSeat][3] % 13;
                                } else {
                                    invalid = true;
                                }
                            } else {
                                // A ten-card straight is tested here. The joker test reads card 0
                                // on every pass, as in the nine-card case.
                                for (int i = 0; i < playedCounts[currentSeat] - 1; i++) {
                                    if (!(playedCards[currentSeat][0] < 52 && playedCards[currentSeat][i] % 13 < 12
                                            && playedCards[currentSeat][i] % 13 == playedCards[currentSeat][i + 1] % 13 + 1)) {
                                        invalid = true;
                                        break;
                                    }
                                }
                                if (!invalid) {
                                    mode = 1;
                                    chainLength = playedCounts[currentSeat];
                                    rankToBeat = playedCards[currentSeat][0] % 13;
                                }
                            }
                            break;
                        case 11:
                            // Eleven cards can only be a straight.
                            for (int i = 0; i < playedCounts[currentSeat] - 1; i++) {
                                if (!(playedCards[currentSeat][i] < 52 && playedCards[currentSeat][i] % 13 < 12
                                        && playedCards[currentSeat][i] % 13 == playedCards[currentSeat][i + 1] % 13 + 1)) {
                                    invalid = true;
                                    break;
                                }
                            }
                            if (!invalid) {
                                mode = 1;
                                chainLength = playedCounts[currentSeat];
                                rankToBeat = playedCards[currentSeat][0] % 13;
                            }
                            break;
                        case 12: {
                            // Twelve cards whose first two match are tested as triple-based shapes
                            // or as six pairs.
                            if (playedCards[currentSeat][0] < 52 && playedCards[currentSeat][0] % 13 < 12 && playedCards[currentSeat][0] % 13 == playedCards[currentSeat][1] % 13) {
                                int face = 0;
                                // face picks the top triple's rank. If cards 0-2 match, the play
                                // starts with a triple. Otherwise, if cards 3 and 4 match, it is
                                // read from index 2. If neither holds, only a chain of six pairs
                                // remains.
                                if (playedCards[currentSeat][1] % 13 == playedCards[currentSeat][2] % 13) {
                                    face = playedCards[currentSeat][0] % 13;
                                } else if (playedCards[currentSeat][3] % 13 == playedCards[currentSeat][4] % 13) {
                                    face = playedCards[currentSeat][2] % 13;
                                } else {
                                    for (int i = 0; i < playedCounts[currentSeat] - 1; i += 2) {
                                        if (!(playedCards[currentSeat][i] % 13 == playedCards[currentSeat][i + 1] % 13) || (i < playedCounts[currentSeat] - 2 && !(playedCards[currentSeat][i] % 13 == playedCards[currentSeat][i + 2] % 13 + 1))) {
                                            invalid = true;
                                            break;
                                        }
                                    }
                                    if (!invalid) {
                                        mode = 2;
                                        chainLength = playedCounts[currentSeat] / 2;
                                        rankToBeat = playedCards[currentSeat][0] % 13;
                                    }
                                }
                                // This counts cards at face and the three ranks below it. Three
                                // or more at all four ranks make four triples:
                                // 9,9,9,8,8,8,7,7,7,6,6,6 gives mode 3, chainLength 4 and
                                // rankToBeat 9. Three ranks covered make three triples with
                                // singles, with chainLength 12 / 4 = 3.
                                if (face != 0) {
                                    int count1 = 0;
                                    int count2 = 0;
                                    int count3 = 0;
                                    int count4 = 0;
                                    for (int i = 0; i < playedCounts[currentSeat]; i++) {
                                        if (playedCards[currentSeat][i] % 13 == face) {
                                            count1++;
                                        } else if (playedCards[currentSeat][i] % 13 == face - 1) {
                                            count2++;
                                        } else if (playedCards[currentSeat][i] % 13 == face - 2) {
                                            count3++;
                                        } else if (playedCards[currentSeat][i] % 13 == face - 3) {
                                            count4++;
                                        }
                                    }
                                    if (count1 >= 3 && count2 >= 3 && count3 >= 3 && count4 >= 3) {
                                        mode = 3;
                                        chainLength = playedCounts[currentSeat] / 3;
                                        rankToBeat = face;
                                    } else if (count1 >= 3 && count2 >= 3 && count3 >= 3) {
                                        mode = 9;
                                        chainLength = playedCounts[currentSeat] / 4;
                                        rankToBeat = face;
                                    } else {
                                        invalid = true;
                                    }
                                }
                            } else if (playedCards[currentSeat][0] < 52 && playedCards[currentSeat][0] % 13 != 12) {
                                for (int i = 0; i < playedCounts[currentSeat] - 1; i++) {
                                    if (!(playedCards[currentSeat][i] < 52 && playedCards[currentSeat][i] % 13 < 12
                                            && playedCards[currentSeat][i] % 13 == playedCards[currentSeat][i + 1] % 13 + 1)) {
                                        invalid = true;
                                        break;
                                    }
                                }
                                if (!invalid) {
                                    mode = 1;
                                    chainLength = playedCounts[currentSeat];
                                    rankToBeat = playedCards[currentSeat][0] % 13;
                                }
                            } else {
                                // The remaining twelve-card case, such as a leading joker or a
                                // rank-12 single, takes the triple rank from index 3. It must find
                                // three triples on falling adjacent ranks.
                                int face = playedCards[currentSeat][3] % 13;
                                int count1 = 0;
                                int count2 = 0;
                                int count3 = 0;
                                for (int i = 0; i < playedCounts[currentSeat]; i++) {
                                    if (playedCards[currentSeat][i] % 13 == face) {
                                        count1++;
                                    } else if (playedCards[currentSeat][i] % 13 == face - 1) {
                                        count2++;
                                    } else if (playedCards[currentSeat][i] % 13 == face - 2) {
                                        count3++;
                                    }
                                }
                                if (count1 >= 3 && count2 >= 3 && count3 >= 3) {
                                    mode = 9;
                                    chainLength = playedCounts[currentSeat] / 4;
                                    rankToBeat = face;
                                } else {
                                    invalid = true;
                                }
                            }
                            break;
                        }
                        case 14:
                            // Fourteen cards must be seven pairs. Each pair shares a rank below 12
                            // and sits one rank above the next pair.
                            for (int i = 0; i < playedCounts[currentSeat] - 1; i += 2) {
                                if (!(playedCards[currentSeat][i] % 13 < 12 && playedCards[currentSeat][i] % 13 == playedCards[currentSeat][i + 1] % 13)
                                        || (i < playedCounts[currentSeat] - 2 && !(playedCards[currentSeat][i] % 13 == playedCards[currentSeat][i + 2] % 13 + 1))) {
                                    invalid = true;
                                    break;
                                }
                            }
                            if (!invalid) {
                                mode = 2;
                                chainLength = playedCounts[currentSeat] / 2;
                                rankToBeat = playedCards[currentSeat][0] % 13;
                            }
                            break;
                        case 15: {
                            // This counts distinct ranks among the leading cards, stopping at the
                            // first joker or rank-12 card. Fifteen cards then split as three
                            // triples with three pairs (6 ranks) or as five triples (5 ranks).
                            int ranks = 0;
                            int lastFace = -1;
                            int countA = 0;
                            int countB = 0;
                            int countC = 0;
                            for (int i = 0; i < playedCounts[currentSeat]; i++) {
                                if (!(playedCards[currentSeat][i] < 52 && playedCards[currentSeat][i] % 13 < 12)) {
                                    break;
                                }
                                if (lastFace != playedCards[currentSeat][i] % 13) {
                                    lastFace = playedCards[currentSeat][i] % 13;
                                    ranks++;
                                }
                            }
                            if (ranks == 6) {
                                int face;
                                // This finds where the triples start. If cards 1-2 match and 2-3
                                // differ, or the pairs sit first and cards 3-4 match, the top
                                // triple's rank is at index 2. Otherwise the triples follow the
                                // three pairs, and index 6 holds it.
                                if ((playedCards[currentSeat][1] % 13 == playedCards[currentSeat][2] % 13 && playedCards[currentSeat][2] % 13 != playedCards[currentSeat][3] % 13)
                                        || (playedCards[currentSeat][1] % 13 != playedCards[currentSeat][2] % 13 && playedCards[currentSeat][3] % 13 == playedCards[currentSeat][4] % 13
                                        && playedCards[currentSeat][4] % 13 != playedCards[currentSeat][5] % 13)) {
                                    face = playedCards[currentSeat][2] % 13;
                                } else {
                                    face = playedCards[currentSeat][6] % 13;
                                }
                                for (int i = 0; i < playedCounts[currentSeat]; i++) {
                                    if (playedCards[currentSeat][i] % 13 == face) {
                                        countA++;
                                    } else if (playedCards[currentSeat][i] % 13 == face - 1) {
                                        countB++;
                                    } else if (playedCards[currentSeat][i] % 13 == face - 2) {
                                        countC++;
                                    }
                                }
                                // Exactly three cards at each of three adjacent ranks are
                                // required. With fifteen cards this leaves exactly six for the
                                // three pairs.
                                if (!(countA == 3 && countB == 3 && countC == 3)) {
                                    invalid = true;
                                }
                                if (!invalid) {
                                    mode = 10;
                                    chainLength = 3;
                                    rankToBeat = face;
                                }
                            } else if (ranks == 5) {
                                // For five triples, each group boundary (2/3, 5/6, 8/9, 11/12)
                                // must drop by exactly one rank.
                                if (!(playedCards[currentSeat][2] % 13 == playedCards[currentSeat][3] % 13 + 1 && playedCards[currentSeat][5] % 13 == playedCards[currentSeat][6] % 13 + 1
                                        && playedCards[currentSeat][8] % 13 == playedCards[currentSeat][9] % 13 + 1 && playedCards[currentSeat][11] % 13 == playedCards[currentSeat][12] % 13 + 1)) {
                                    invalid = true;
                                }
                                if (!invalid) {
                                    mode = 3;
                                    chainLength = 5;
                                    rankToBeat = playedCards[currentSeat][0] % 13;
                                }
                            } else {
                                invalid = true;
                            }
                            break;
                        }
                        case 16:
                            // Sixteen cards must be eight descending pairs.
                            for (int i = 0; i < playedCounts[currentSeat] - 1; i += 2) {
                                if (!(playedCards[currentSeat][i] % 13 < 12 && playedCards[currentSeat][i] % 13 == playedCards[currentSeat][i + 1] % 13)
                                        || (i < playedCounts[currentSeat] - 2 && !(playedCards[currentSeat][i] % 13 == playedCards[currentSeat][i + 2] % 13 + 1))) {
                                    invalid = true;
                                    break;
                                }
                            }
                            if (!invalid) {
                                mode = 2;
                                chainLength = playedCounts[currentSeat] / 2;
                                rankToBeat = playedCards[currentSeat][0] % 13;
                            }
                            break;
                        case 18: {
                            // Eighteen cards split by distinct rank count: 6 ranks means six
                            // triples, and 9 ranks means nine pairs. The count stops early at a
                            // joker or rank 12, as in the fifteen-card case.
                            int ranks = 0;
                            int lastFace = -1;
                            for (int i = 0; i < playedCounts[currentSeat]; i++) {
                                if (!(playedCards[currentSeat][i] < 52 && playedCards[currentSeat][i] % 13 < 12)) {
                                    break;
                                }
                                if (lastFace != playedCards[currentSeat][i] % 13) {
                                    lastFace = playedCards[currentSeat][i] % 13;
                                    ranks++;
                                }
                            }
                            if (ranks == 6) {
                                // Six triples need each group boundary, at 2/3 through 14/15, to
                                // drop by exactly one rank.
                                if (!(playedCards[currentSeat][2] % 13 == playedCards[currentSeat][3] % 13 + 1 && playedCards[currentSeat][5] % 13 == playedCards[currentSeat][6] % 13 + 1
                                        && playedCards[currentSeat][8] % 13 == playedCards[currentSeat][9] % 13 + 1 && playedCards[currentSeat][11] % 13 == playedCards[currentSeat][12] % 13 + 1
                                        && playedCards[currentSeat][14] % 13 == playedCards[currentSeat][15] % 13 + 1)) {
                                    invalid = true;
                                }
                                if (!invalid) {
                                    mode = 3;
                                    chainLength = 6;
                                    rankToBeat = playedCards[currentSeat][0] % 13;
                                }
                            } else if (ranks == 9) {
                                for (int i = 0; i < playedCounts[currentSeat] - 1; i += 2) {
                                    if (!(playedCards[currentSeat][i] % 13 < 12 && playedCards[currentSeat][i] % 13 == playedCards[currentSeat][i + 1] % 13)
                                            || (i < playedCounts[currentSeat] - 2 && !(playedCards[currentSeat][i] % 13 == playedCards[currentSeat][i + 2] % 13 + 1))) {
                                        invalid = true;
                                        break;
                                    }
                                }
                                if (!invalid) {
                                    mode = 2;
                                    chainLength = playedCounts[currentSeat] / 2;
                                    rankToBeat = playedCards[currentSeat][0] % 13;
                                }
                            } else {
                                invalid = true;
                            }
                            break;
                        }
                        case 20:
                            // Twenty cards must be ten descending pairs.
                            for (int i = 0; i < playedCounts[currentSeat] - 1; i += 2) {
                                if (!(playedCards[currentSeat][i] % 13 < 12 && playedCards[currentSeat][i] % 13 == playedCards[currentSeat][i + 1] % 13)
                                        || (i < playedCounts[currentSeat] - 2 && !(playedCards[currentSeat][i] % 13 == playedCards[currentSeat][i + 2] % 13 + 1))) {
                                    invalid = true;
                                    break;
                                }
                            }
                            if (!invalid) {
                                mode = 2;
                                chainLength = playedCounts[currentSeat] / 2;
                                rankToBeat = playedCards[currentSeat][0] % 13;
                            }
                            break;
                        // Any other card count, such as 13, 17, 19 or more than 20, cannot be led.
                        default:
                            invalid = true;
                            break;
                    }
                } else {
                    // This seat must follow, because seats 1 or 2 have cards down. A size
                    // different from the table is allowed only for four of a kind or a two-card
                    // play whose second card is a joker. Neither of these is compared with
                    // rankToBeat. Nothing beats the jokers.
                    if (mode == 8) {
                        invalid = true;
                    } else if (playedCounts[currentSeat] != Math.max(playedCounts[1], playedCounts[2])) {
                        if (playedCounts[currentSeat] == 4 && playedCards[currentSeat][0] % 13 == playedCards[currentSeat][3] % 13) {
                            rankToBeat = playedCards[currentSeat][0] % 13;
                            mode = 7;
                            chainLength = 1;
                        } else if (playedCounts[currentSeat] == 2 && playedCards[currentSeat][1] >= 52) {
                            mode = 8;
                        } else {
                            invalid = true;
                        }
                    } else {
                        // A play matching the table's size must have the table's mode and beat
                        // rankToBeat in that mode's own terms.
                        switch (mode) {
                            case 1:
                                // A straight must pass isStraight, and its top rank must be
                                // strictly higher. For example, 8-high beats 7-high, but 7-high
                                // does not beat 7-high.
                                if (isStraight(playedCards[currentSeat]) && playedCards[currentSeat][0] % 13 > rankToBeat) {
                                    rankToBeat = playedCards[currentSeat][0] % 13;
                                } else {
                                    invalid = true;
                                }
                                break;
                            case 2: {
                                // Each pass checks the pairs at j and j + 2, their rank gap and
                                // the top rank against rankToBeat.
                                int length = playedCounts[currentSeat];
                                for (int j = 0; j < length - 2; j += 2) {
                                    if (!isPair(playedCards[currentSeat], j)
                                            || !isPair(playedCards[currentSeat], j + 2)
                                            || playedCards[currentSeat][j] % 13
                                            != playedCards[currentSeat][j + 2] % 13 + 1
                                            || playedCards[currentSeat][0] % 13 <= rankToBeat) {
                                        invalid = true;
                                        break;
                                    }
                                }
                                if (!invalid) {
                                    rankToBeat = playedCards[currentSeat][0] % 13;
                                }
                                break;
                            }
                            case 3:
                            case 9:
                            case 10: {
                                // Start offsets j are scanned for chainLength triples, spaced
                                // three apart, that fall by one rank and top rankToBeat. When a
                                // run is accepted, rankToBeat is read from j + 2, inside its first
                                // triple.
                                invalid = true;
                                int totalCards = playedCounts[currentSeat];
                                for (int j = 0; j <= totalCards - chainLength * 3; j++) {
                                    invalid = false;
                                    for (int k = 0; k < chainLength; k++) {
                                        if (!isTriple(playedCards[currentSeat], j + k * 3)) {
                                            invalid = true;
                                            break;
                                        }
                                    }
                                    if (!invalid) {
                                        for (int k = 0; k < chainLength - 1; k++) {
                                            if (!(playedCards[currentSeat][j + k * 3] % 13
                                                    == playedCards[currentSeat][j + (k + 1) * 3] % 13 + 1)) {
                                                invalid = true;
                                                break;
                                            }
                                        }
                                        if (invalid || playedCards[currentSeat][j] % 13 <= rankToBeat) {
                                            invalid = true;
                                            continue;
                                        } else {
                                            rankToBeat = playedCards[currentSeat][j + 2] % 13;
                                            break;
                                        }
                                    }
                                }
                                // For triples with pairs, the whole row is also walked. Each step
                                // must begin a triple (skip 3) or a pair (skip 2); any other card
                                // makes the play invalid.
                                if (!invalid && mode == 10) {
                                    for (int j = 0; j < totalCards - 1; j++) {
                                        if (isTriple(playedCards[currentSeat], j)) {
                                            j += 2;
                                        } else if (isPair(playedCards[currentSeat], j)) {
                                            j++;
                                        } else {
                                            invalid = true;
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                            case 4:
                                // A triple must lead with a strictly higher rank than rankToBeat.
                                if (isTriple(playedCards[currentSeat], 0) && playedCards[currentSeat][0] % 13 > rankToBeat) {
                                    rankToBeat = playedCards[currentSeat][0] % 13;
                                } else {
                                    invalid = true;
                                }
                                break;
                            case 5:
                                // With jokers ordered first, a second card of 52 or more means a
                                // joker pair. It replaces the pair mode with no rank comparison.
                                if (playedCards[currentSeat][1] >= 52) {
                                    mode = 8;
                                } else if (isPair(playedCards[currentSeat], 0) && playedCards[currentSeat][0] % 13 > rankToBeat) {
                                    rankToBeat = playedCards[currentSeat][0] % 13;
                                } else {
                                    invalid = true;
                                }
                                break;
                            case 6:
                                // A single joker compares by raw index, so 53 beats a stored 52 or
                                // any rank. For example, a 52 against a stored 53 fails the first
                                // test, and its rank 0 (52 % 13) then fails the second, so it is
                                // invalid.
                                if (playedCards[currentSeat][0] >= 52 && playedCards[currentSeat][0] > rankToBeat) {
                                    rankToBeat = playedCards[currentSeat][0];
                                } else if (playedCards[currentSeat][0] % 13 > rankToBeat) {
                                    rankToBeat = playedCards[currentSeat][0] % 13;
                                } else {
                                    invalid = true;
                                }
                                break;
                            case 7:
                                // Four of a kind needs isBomb at index 0 and a strictly higher
                                // rank.
                                if (isBomb(playedCards[currentSeat], 0) && playedCards[currentSeat][0] % 13 > rankToBeat) {
                                    rankToBeat = playedCards[currentSeat][0] % 13;
                                } else {
                                    invalid = true;
                                }
                                break;
                            case 11:
                                // If all four cards of a triple-with-one share a rank, the play is
                                // promoted to four of a kind, and its rank is taken without
                                // comparing it to rankToBeat.
                                if (playedCards[currentSeat][0] % 13 == playedCards[currentSeat][3] % 13) {
                                    mode = 7;
                                    chainLength = 1;
                                    rankToBeat = playedCards[currentSeat][0] % 13;
                                } else if ((isTriple(playedCards[currentSeat], 0) || isTriple(playedCards[currentSeat], 1)) && playedCards[currentSeat][1] % 13 > rankToBeat) {
                                    rankToBeat = playedCards[currentSeat][1] % 13;
                                } else {
                                    invalid = true;
                                }
                                break;
                            case 12:
                                // A triple-with-pair may be XXXYY or YYXXX. Index 2 is in the
                                // triple for both layouts and must beat rankToBeat.
                                if ((isTriple(playedCards[currentSeat], 0) && isPair(playedCards[currentSeat], 3))
                                        || (isTriple(playedCards[currentSeat], 2) && isPair(playedCards[currentSeat], 0))) {
                                    if (playedCards[currentSeat][2] % 13 > rankToBeat) {
                                        rankToBeat = playedCards[currentSeat][2] % 13;
                                    } else {
                                        invalid = true;
                                    }
                                } else {
                                    invalid = true;
                                }
                                break;
                            case 13:
                                // Four with two: the four cards sit at 0-3, 1-4 or 2-5, so index
                                // 2 is in the four for every layout and must beat rankToBeat.
                                if ((playedCards[currentSeat][0] % 13 == playedCards[currentSeat][3] % 13 || playedCards[currentSeat][1] % 13 == playedCards[currentSeat][4] % 13
                                        || playedCards[currentSeat][2] % 13 == playedCards[currentSeat][5] % 13) && playedCards[currentSeat][2] % 13 > rankToBeat) {
                                    rankToBeat = playedCards[currentSeat][2] % 13;
                                } else {
                                    invalid = true;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        // An accepted play is committed through announcePlay(0). The marked cards are then removed
        // from the hand, and the turn passes on.
        if (!invalid) {
            announcePlay(0);
            // i-- re-reads the same index after each removal, because the following card is
            // expected to move into the freed slot. Shrinking handSizes keeps the loop bound in
            // step with the shortened hand.
            for (int i = 0; i < handSizes[currentSeat]; i++) {
                if (raised[i] == 1) {
                    removeAt(raised, i);
                    removeAt(hands[currentSeat], i);
                    handSizes[currentSeat]--;
                    i--;
                }
            }
            askUseItem = false;
            handReady[currentSeat] = 0;
            // Only a pair or a single clears this seat's comboMarks.
            if (mode == 5 || mode == 6) {
                comboMarks[currentSeat] = 0;
            }
            // The seat index only moves up by one here. The incoming seat's passed flag and played
            // buffer are then cleared so its turn starts empty.
            currentSeat++;
            passed[currentSeat] = 0;
            for (int i = 0; i < playedCounts[currentSeat]; i++) {
                playedCards[currentSeat][i] = 0;
            }
            playedCounts[currentSeat] = 0;
            // A zero hintIndex sends the next evaluation through the recognition path rather than
            // the preset-mode path.
            hintIndex = 0;
            candidates.removeAllElements();
            cursor = 0;
            handReady[currentSeat] = 0;
            return;
        }
        // On rejection, all marks are cleared over seat 0's hand length, so the player has to
        // select again.
        for (int i = 0; i < handSizes[0]; i++) {
            raised[i] = 0;
        }
        // Emptying the buffer and zeroing the count lets the next attempt fill playedCards from
        // index 0 again.
        for (int i = 0; i < playedCounts[currentSeat]; i++) {
            playedCards[currentSeat][i] = 0;
        }
        playedCounts[currentSeat] = 0;
    }

    /**
     * Decides how a three-seat card game reacts to each move. announcePlay plays the sound for the
     * current play kind, held in the static mode, and may set one speech bubble from
     * GameTexts.dialogues. evaluate looks at the landlord, the acting seat and the third seat to set
     * mode, declarerSide and the levels tallies, then hands off to planMove. Seats are 0, 1 and 2, and
     * every per-seat array is indexed by seat. A new bubble is only set while
     * LandlordCanvas.bubbleSide is 3, so each call places at most one bubble.
     */
	// Plays the sound for player i's move and may show a speech bubble.
	private void announcePlay(int i) {
		// A finished seat plays sound 3. Any seat but 0 then has a one-in-four chance, from two
		// coin flips, of a column 2 bubble.
		if (passed[i] == 1) {
			LandlordCanvas.playSound((byte) 3, 1);
			if (i != 0 && LandlordCanvas.randomRange(0, 1) == 0
					&& LandlordCanvas.randomRange(0, 1) == 0
					&& LandlordCanvas.bubbleSide == 3) {
				LandlordCanvas.bubbleSide = (byte) i;
				LandlordCanvas.bubbleText = GameTexts.dialogues[seatCharacters[i]][2];
			}
		} else {
			Sprite.frameChanged = false;
			switch (mode) {
			case 1:
			case 2:
				LandlordCanvas.playSound((byte) 0, 1);
				// Another seat replies only when a still-active landlord has already played cards.
				// Otherwise the seat before i may comment.
				if (i == 0 || i == landlord || passed[landlord] != 0
						|| playedCounts[landlord] <= 0) {
					// (i + 2) % 3 is the seat before i. For i = 1 that is seat 0, which never
					// speaks here; for i = 2 it is seat 1.
					if ((i + 2) % 3 != 0 && passed[(i + 2) % 3] == 0
							&& LandlordCanvas.randomRange(0, 1) == 0
							&& LandlordCanvas.bubbleSide == 3) {
						LandlordCanvas.bubbleSide = (byte) ((i + 2) % 3);
						LandlordCanvas.bubbleText = GameTexts.dialogues[seatCharacters[(i + 2) % 3]][2];
					}
				} else if (LandlordCanvas.randomRange(0, 1) == 0
						&& LandlordCanvas.bubbleSide == 3) {
					LandlordCanvas.bubbleSide = (byte) i;
					LandlordCanvas.bubbleText = GameTexts.dialogues[seatCharacters[i]][3];
				}
				break;
			case 3:
			case 7:
			case 8:
			case 9:
			case 10:
				// Modes 8 and 7 count their play, double multiplier and turn off sprite
				// animations for the pending effect.
				if (mode == 8) {
					LandlordCanvas.playSound((byte) 2, 1);
					LandlordCanvas.effectPending = true;
					rocketCount++;
					multiplier <<= 1;
					Sprite.animationsEnabled = false;
				} else if (mode == 7) {
					LandlordCanvas.playSound((byte) 2, 1);
					LandlordCanvas.effectPending = true;
					bombTotal++;
					multiplier <<= 1;
					Sprite.animationsEnabled = false;
				} else {
					LandlordCanvas.playSound((byte) 1, 1);
				}
				// When seat 0 plays, the landlord answers. If seat 0 is itself the landlord, seat 1
				// answers instead.
				if (i == 0) {
					if (i != landlord) {
						if (LandlordCanvas.randomRange(0, 1) == 0
								&& LandlordCanvas.bubbleSide == 3) {
							LandlordCanvas.bubbleSide = landlord;
							LandlordCanvas.bubbleText = GameTexts.dialogues[seatCharacters[landlord]][4];
						}
					} else if (LandlordCanvas.randomRange(0, 1) == 0
							&& LandlordCanvas.bubbleSide == 3) {
						LandlordCanvas.bubbleSide = 1;
						LandlordCanvas.bubbleText = GameTexts.dialogues[seatCharacters[1]][4];
					}
				} else if (LandlordCanvas.bubbleSide == 3) {
					LandlordCanvas.bubbleSide = (byte) i;
					LandlordCanvas.bubbleText = GameTexts.dialogues[seatCharacters[i]][3];
				}
				break;
			case 4:
			case 11:
			case 12:
				LandlordCanvas.playSound((byte) 0, 1);
				if (rankToBeat >= 8 && (i + 2) % 3 != 0
						&& passed[(i + 2) % 3] == 0
						&& LandlordCanvas.randomRange(0, 1) == 0
						&& LandlordCanvas.bubbleSide == 3) {
					LandlordCanvas.bubbleSide = (byte) ((i + 2) % 3);
					LandlordCanvas.bubbleText = GameTexts.dialogues[seatCharacters[(i + 2) % 3]][2];
				}
				break;
			case 5:
			case 6:
				LandlordCanvas.playSound((byte) 0, 1);
				// This matches modes 4, 11 and 12 but adds a one-in-four roll, so the chance is at
				// most one in eight.
				if (rankToBeat >= 8
						&& LandlordCanvas.randomRange(0, 3) == 0
						&& (i + 2) % 3 != 0
						&& passed[(i + 2) % 3] == 0
						&& LandlordCanvas.randomRange(0, 1) == 0
						&& LandlordCanvas.bubbleSide == 3) {
					LandlordCanvas.bubbleSide = (byte) ((i + 2) % 3);
					LandlordCanvas.bubbleText = GameTexts.dialogues[seatCharacters[(i + 2) % 3]][2];
				}
				break;
			default:
				break;
			}
		}
	}


	/**
	 * Evaluate the layout of each player state.
	 *
	 * @param seat The acting seat.
	 */
	private void evaluate(int seat) {
		// Both flags are reset on every call. Several paths clear declarerSide, and every path
		// ends in planMove.
		declarerSide = true;
		flagged = false;
		// When the seat is 0, or the landlord's flag is 1, all analysis is skipped and
		// declarerSide ends false.
		if (seat != 0 && nearlyOut[landlord] != 1) {
			if (seat == landlord) {
				if (handSizes[landlord] <= 10) {
					declarerSide = false;
				}
			// 3 - seat - landlord is the remaining player
			} else if (nearlyOut[(3 - seat - landlord)] == 1) {
				// Mode 6 applies when the third seat holds one card, unless the landlord also holds
				// at most one card and plays right after seat. It also applies when the third
				// seat has no singles or has a comboMarks entry of 5. Otherwise the mode is 5.
				if (handSizes[(3 - seat - landlord)] == 1
						&& (handSizes[landlord] > 1 || (seat + 1) % 3 != landlord)) {
					mode = 6;
				} else if (foundations[(3 - seat - landlord)].singles.size() == 0) {
					mode = 6;
				} else if (comboMarks[(3 - seat - landlord)] == 5) {
					mode = 6;
				} else {
					mode = 5;
				}
				declarerSide = false;
			} else if (seat != landlord && seat != 0
					&& comboMarks[landlord] != 0) {
				// A landlord mark of 5 falls back to mode 0 when seat has no singles.
				if (comboMarks[landlord] == 5
						&& piles[seat].singles.size() == 0) {
					mode = 0;
				} else {
					mode = comboMarks[landlord];
				}
			} else if (seat != landlord && handSizes[landlord] < 10) {
				declarerSide = false;
				byte character = 0;
				if (seat != 0) {
					// Column 9 of the character row is parsed as a number that selects the branch
					// below. Only 0, 3 and 4 fill levels.
					character = (byte) Integer.parseInt(GameTexts.characters[seatCharacters[seat]][9]);
				}
				switch (character) {
				case 0:
				case 3:
				case 4:
					// levels is created once and not cleared here, so its counts keep growing
					// across calls.
					if (levels == null) {
						levels = new byte[7];
					}
					if (seat != landlord && handSizes[landlord] < 10) {
						// Each category compares the first stored entries. If seat has one,
						// the flag is set and levels[0] rises only when the landlord's value is
						// larger. If seat has none, only levels[0] rises.
						if (piles[seat].singleChains.size() > 0) {
							if (piles[landlord].singleChains.size() > 0 && ((Integer) piles[landlord].singleChains
									.elementAt(0)).intValue() > ((Integer) piles[seat].singleChains
											.elementAt(0)).intValue()) {
								levels[1] = 1;
								levels[0]++;
							}
						} else {
							levels[0]++;
						}
						if (piles[seat].pairChains.size() > 0) {
							if (piles[landlord].pairChains.size() > 0 && ((Integer) piles[landlord].pairChains
									.elementAt(0)).intValue() > ((Integer) piles[seat].pairChains
											.elementAt(0)).intValue()) {
								levels[2] = 1;
								levels[0]++;
							}
						} else {
							levels[0]++;
						}
						if (piles[seat].tripleChains.size() > 0) {
							if (piles[landlord].tripleChains.size() > 0 && ((Integer) piles[landlord].tripleChains
									.elementAt(0)).intValue() > ((Integer) piles[seat].tripleChains
											.elementAt(0)).intValue()) {
								levels[3] = 1;
								levels[0]++;
							}
						} else {
							levels[0]++;
						}
						if (piles[seat].triples.size() > 0) {
							if (piles[landlord].triples.size() > 0 && ((Integer) piles[landlord].triples
									.elementAt(0)).intValue() > ((Integer) piles[seat].triples
											.elementAt(0)).intValue()) {
								levels[4] = 1;
								levels[0]++;
							}
						} else {
							levels[0]++;
						}
						if (piles[seat].pairs.size() > 0) {
							if (piles[landlord].pairs.size() > 0 && ((Integer) piles[landlord].pairs
									.elementAt(0)).intValue() > ((Integer) piles[seat].pairs
											.elementAt(0)).intValue()) {
								levels[5] = 1;
								levels[0]++;
							}
						} else {
							levels[0]++;
						}
						if (piles[seat].singles.size() > 0) {
							if (piles[landlord].singles.size() > 0
									&& ((Integer) piles[landlord].singles.elementAt(0))
											.intValue() > ((Integer) piles[seat].singles
													.elementAt(0)).intValue()) {
								levels[6] = 1;
								levels[0]++;
							}
						} else {
							levels[0]++;
						}
					}
					break;
				case 1:
				case 2:
				default:
					break;
				}
			}
		} else {
			declarerSide = false;
		}
		// The choices made above feed into planMove for the same seat.
		planMove(seat);
	}

    // Chooses the cards a seat plays next from the groupings of its hand and the current mode.
  /**
   * The switch is entered at the current mode and falls through to later cases, so only that
   * grouping or ones further down are tried. A case that plays breaks out and sets the mode the
   * next call will switch on. Seat 0 only marks raised indexes and may set pendingMode, while
   * other seats move cards into playedCards and set chainLength and rankToBeat.
   */
  private void planMove(int player){
    // Cleared first so that only a value set during this call is left for the caller to read.
    pendingMode=0;
    switch(mode){
    case 0:
      // Seat 0 gets no opening play here, and the fallback at the end never applies to seat 0.
      if(player==0)
        break;
      // Opening that keeps one card: a full 7-card hand with no jokers, at least two singles, the
      // lowest single ranked below 10, and at least one quad.
      if(handSizes[player]==7&&piles[player].copy.jokers.size()==0&&piles[player].copy.singles.size()>1&&(((Integer)piles[player].copy.singles.elementAt(0)).intValue()%13)<10&&piles[player].copy.quads.size()>0)
      {
        int rank=(((Integer)piles[player].copy.quads.lastElement()).intValue());
        int n=-1;
        // Moves every card except the first qualifying one into playedCards; that kept card is
        // then stored at index 0 as the whole hand.
        for(int i=0;i<7;i++)
          if(n<0&&(player>=52||(hands[player][i]<52&&hands[player][i]%13!=rank)))
            n=i;
          else playedCards[player][playedCounts[player]++]=hands[player][i];
        hands[player][0]=hands[player][n];
        handSizes[player]=1;
        chainLength=1;
        rankToBeat=playedCards[player][3]%13;
        mode=13;
        break;
      }
      // Opening with two jokers: the cards at positions 0 and 1 are played and the card at
      // position 2 becomes the only one left.
      if(handSizes[player]==7&&piles[player].copy.jokers.size()==2)
      {
        playedCards[player][playedCounts[player]++]=hands[player][0];
        playedCards[player][playedCounts[player]++]=hands[player][1];
        hands[player][0]=hands[player][2];
        handSizes[player]=1;
        chainLength=1;
        rankToBeat=hands[player][0];
        mode=8;
        break;
      }
      // neither opening play applies: fall through to the single chains
    case 1:
      if(piles[player].singleChains.size()>0)
      {
        // A single chain is led only when chooseAction returns more than 8. A computer seat on the
        // declarer side also needs the chain's top below 11.
        if(chooseAction(player)>8&&(!declarerSide||player==0||(declarerSide&&(((Integer)piles[player].singleChains.lastElement()).intValue())<11)))
        {
          int start=((Integer)piles[player].singleChains.lastElement()).intValue();
          // The chain covers the five ranks start-4 to start. The loop then extends it downward
          // while the rank below is a single, or is a pair that is not part of a pair chain.
          // Example: start 8 gives rank 4, and if 3 is a single, rank becomes 3.
          int rank=start-4;
          while(rank>0&&(containsValue(rank-1, piles[player].singles)||(containsValue(rank-1, piles[player].pairs)&&!containsValue(rank-1, piles[player].pairChains))))
            rank--;
          if(player!=0)
          {
            // Scans from the end of the hand, taking one card per rank and moving rank up after
            // each. It stops once rank passes start.
            for(int i=handSizes[player]-1;i>=0;i--)
              if(hands[player][i]<52&&hands[player][i]%13==rank)
              {
                playedCards[player][playedCounts[player]++]=hands[player][i];
                removeAt(hands[player], i);
                handSizes[player]--;
                // The increment cancels the loop's decrement, so the same index is tested again
                // after a removal.
                if(i<handSizes[player]-1)
                  i++;
                rank++;
                if(rank>start)
                  break;
              }
            // The number of cards moved is reported as chainLength, with the chain's top rank as
            // rankToBeat.
            chainLength=playedCounts[player];
            rankToBeat=start;
          }
          else
          {
            for(int i=handSizes[player]-1;i>=0;i--)
              if(hands[player][i]<52&&hands[player][i]%13==rank)
              {
                raised[i]=1;
                rank++;
                if(rank>start)
                  break;
              }
          }
          mode=1;
          break;
        }
      }
    case 2:
      if(piles[player].pairChains.size()>0)
      {
        // Same gate as for single chains, except a declarer-side computer seat needs the chain's
        // top below 10.
        if(chooseAction(player)>8&&(!declarerSide||player==0||(declarerSide&&((Integer)piles[player].pairChains.lastElement()).intValue()<10)))
        {
          int start=((Integer)piles[player].pairChains.lastElement()).intValue();
          // A pair chain starts as three pairs, start-2 to start. The top is extended while it
          // stays below 11: it jumps 3 when start+3 is another pair-chain top, or steps 1 when
          // start+1 is a pair. Example: start 5 with a pair of 6 covers 3 to 6.
          int rank=start-2;
          while(start<11)
            if(containsValue(start+3, piles[player].pairChains))
              start+=3;
            else if(containsValue(start+1, piles[player].pairs))
              start++;
            else break;
          if(player!=0)
          {
            for(int i=handSizes[player]-1;i>=0;i--)
              if(hands[player][i]<52&&hands[player][i]%13==rank)
              {
                playedCards[player][playedCounts[player]++]=hands[player][i];
                removeAt(hands[player], i);
                handSizes[player]--;
                if(i<handSizes[player]-1)
                  i++;
                // rank only advances after two matching cards, so each rank supplies exactly one
                // pair.
                if((++countInRun)>=2)
                {
                  countInRun=0;
                  rank++;
                  if(rank>start)
                    break;
                }
              }
            // Halving turns cards into pairs: eight cards moved gives chainLength 4.
            chainLength=playedCounts[player]>>1;
            rankToBeat=start;
          }
          else
          {
            for(int i=handSizes[player]-1;i>=0;i--)
              if(hands[player][i]<52&&hands[player][i]%13==rank)
              {
                raised[i]=1;
                if((++countInRun)>=2)
                {
                  countInRun=0;
                  rank++;
                  if(rank>start)
                    break;
                }
              }
          }
          mode=2;
          break;
        }
      }
    case 3:
      if(piles[player].tripleChains.size()>0)
      {
        if(chooseAction(player)>8&&(!declarerSide||player==0||(declarerSide&&((Integer)piles[player].tripleChains.lastElement()).intValue()<11)))
        {
          // A triple chain starts as two triples, start-1 to start. The top grows by 2 or 1 while
          // it is below 10.
          int start=((Integer)piles[player].tripleChains.lastElement()).intValue();
          int rank=start-1;
          while(start<10)
            if(containsValue(start+2, piles[player].tripleChains))
              start+=2;
            else if(containsValue(start+1, piles[player].triples))
              start++;
            else break;
          // The number of triples in the chain, which is also how many singles or pairs get
          // attached. Example: rank 4, start 6 gives 3.
          int plevel=start-rank+1;
          if(player!=0)
          {
            for(int i=handSizes[player]-1;i>=0;i--)
              if(hands[player][i]<52&&hands[player][i]%13==rank)
              {
                playedCards[player][playedCounts[player]++]=hands[player][i];
                removeAt(hands[player], i);
                handSizes[player]--;
                if(i<handSizes[player]-1)
                  i++;
                if((++countInRun)>=3)
                {
                  countInRun=0;
                  rank++;
                  if(rank>start)
                    break;
                }
              }
            chainLength=playedCounts[player]/3;
            rankToBeat=start;
          }
          else
          {
            for(int i=handSizes[player]-1;i>=0;i--)
              if(hands[player][i]<52&&hands[player][i]%13==rank)
              {
                raised[i]=1;
                if((++countInRun)>=3)
                {
                  countInRun=0;
                  rank++;
                  if(rank>start)
                    break;
                }
              }
          }
          mode=3;
          int kind=0;
          byte n=1;
          // Singles are attached if there are enough of them, else pairs. With neither, kind stays
          // 0, nothing is attached, and mode stays 3.
          if(piles[player].singles.size()>=plevel)
          {
            rank=((Integer)piles[player].singles.lastElement()).intValue();
            kind=1;
          }
          else if(piles[player].pairs.size()>=plevel)
          {
            rank=((Integer)piles[player].pairs.lastElement()).intValue();
            kind=2;
          }
          if(kind>0)
          {
            if(player==0)
            {
              for(int i=handSizes[player]-1;i>=0;i--)
                if(hands[player][i]<52&&hands[player][i]%13==rank)
                {
                  raised[i]=1;
                  // After each complete attachment n grows, and the next rank is taken from the
                  // singles or pairs list n places from its end. Example: plevel 2 with five
                  // singles uses elements 4 then 3, and n reaching 3 stops the loop.
                  if((++countInRun)>=kind)
                  {
                    countInRun=0;
                    n++;
                    if(n>plevel)
                      break;
                    if(kind==1)
                      rank=((Integer)piles[player].singles.elementAt(piles[player].singles.size()-n)).intValue();
                    else rank=((Integer)piles[player].pairs.elementAt(piles[player].pairs.size()-n)).intValue();
                  }
                }
              // Seat 0 leaves mode at 3 and reports the attachment kind through pendingMode.
              // Computer seats set mode to 9 or 10 instead.
              if(kind==1)
                pendingMode=9;
              else if(kind==2)
                pendingMode=10;
            }
            else
            {
              for(int i=handSizes[player]-1;i>=0;i--)
                if(hands[player][i]<52&&hands[player][i]%13==rank)
                {
                  playedCards[player][playedCounts[player]++]=hands[player][i];
                  removeAt(hands[player], i);
                  handSizes[player]--;
                  if(i<handSizes[player]-1)
                    i++;
                  if((++countInRun)>=kind)
                  {
                    countInRun=0;
                    n++;
                    if(n>plevel)
                      break;
                    if(kind==1)
                      rank=((Integer)piles[player].singles.elementAt(piles[player].singles.size()-n)).intValue();
                    else
                      rank=((Integer)piles[player].pairs.elementAt(piles[player].pairs.size()-n)).intValue();
                  }
                }
              if(kind==1)
                mode=9;
              else if(kind==2)
                mode=10;
            }
          }
          break;
        }
      }
    case 4:
      // A non-leading seat with more than three singles, a second-lowest single below rank 8 and
      // exactly one triple leads a single instead, unless the landlord is down to one card.
      if(piles[player].singles.size()>3&&((Integer)piles[player].singles.elementAt(1)).intValue()%13<8&&piles[player].triples.size()==1&&player!=landlord&&handSizes[landlord]!=1)
      {
        int start;
        // Picks the highest single when no opponent of the landlord is down to one card, otherwise
        // the lowest. Example: player 1, landlord 2, seat 0 holding one card, player+1 equal to
        // landlord gives the lowest single.
        if ((player==landlord&&handSizes[(player+1)%3]!=1&&handSizes[(player+2)%3]!=1)||(player!=landlord&&((handSizes[3-player-landlord]==1&&(handSizes[landlord]!=1||(handSizes[landlord]==1&&(((player+1)%3)!=landlord))))||handSizes[landlord]!=1)))
          start=((Integer)piles[player].singles.lastElement()).intValue();
        else
          start=((Integer)piles[player].singles.elementAt(0)).intValue();
        // When the remaining seat's flag is 1, the rank of the hand's last card overrides the
        // choice, provided that card is below 52.
        if(player!=landlord&&nearlyOut[3-player-landlord]==1&&hands[player][handSizes[player]-1]<52)
          start=hands[player][handSizes[player]-1]%13;
        if(player==0)
          for(int i=handSizes[player]-1;i>=0;i--)
            if(hands[player][i]<52&&hands[player][i]%13==start)
            {
              raised[i]=1;
              break;
            }
            else;
        else
        {
          for(int i=handSizes[player]-1;i>=0;i--)
            if(hands[player][i]<52&&hands[player][i]%13==start)
            {
              playedCards[player][playedCounts[player]++]=hands[player][i];
              removeAt(hands[player], i);
              handSizes[player]--;
              if(i<handSizes[player]-1)
                i++;
              break;
            }
          chainLength=1;
          rankToBeat=start;
        }
        // Whichever seat plays it, a single lead is recorded as mode 6.
        mode=6;
        break;
      }
      if(piles[player].triples.size()>0)
      {
        // A triple is led when chooseAction returns more than 8, with declarer-side computer seats
        // limited to a top triple below 10.
        if(chooseAction(player)>8&&(!declarerSide||player==0||(declarerSide&&((Integer)piles[player].triples.lastElement()).intValue()<10)))
        {
          int start=((Integer)piles[player].triples.lastElement()).intValue();
          int n=0;
          if(player!=0)
          {
            for(int i=handSizes[player]-1;i>=0;i--)
              if(hands[player][i]<52&&hands[player][i]%13==start)
              {
                playedCards[player][playedCounts[player]++]=hands[player][i];
                removeAt(hands[player], i);
                handSizes[player]--;
                if(i<handSizes[player]-1)
                  i++;
                if((++countInRun)>=3)
                {
                  countInRun=0;
                  break;
                }
              }
            // A triple counts as one play, so chainLength is 1 whatever the card count.
            chainLength=1;
            rankToBeat=start;
          }
          else
            for(int i=handSizes[player]-1;i>=0;i--)
              if(hands[player][i]<52&&hands[player][i]%13==start)
              {
                raised[i]=1;
                if((++countInRun)>=3)
                {
                  countInRun=0;
                  break;
                }
              }
          mode=4;
          // One single is attached if any exist (n=1), else one pair (n=2). n=0 means a bare
          // triple under mode 4.
          if(piles[player].singles.size()>0)
          {
            start=((Integer)piles[player].singles.lastElement()).intValue();
            n=1;
          }
          else if(piles[player].pairs.size()>0)
          {
            start=((Integer)piles[player].pairs.lastElement()).intValue();
            n=2;
          }
          if(n>0)
          {
            if(player==0)
            {
              for(int i=handSizes[player]-1;i>=0;i--)
                if(hands[player][i]<52&&hands[player][i]%13==start)
                {
                  raised[i]=1;
                  if((++countInRun)>=n)
                  {
                    countInRun=0;
                    break;
                  }
                }
              // Seat 0 signals the attachment through pendingMode 11 or 12, and computer seats
              // through mode 11 or 12.
              if(n==1)
                pendingMode=11;
              else if(n==2)
                pendingMode=12;
            }
            else
            {
              for(int i=handSizes[player]-1;i>=0;i--)
                if(hands[player][i]<52&&hands[player][i]%13==start)
                {
                  playedCards[player][playedCounts[player]++]=hands[player][i];
                  removeAt(hands[player], i);
                  handSizes[player]--;
                  if(i<handSizes[player]-1)
                    i++;
                  if((++countInRun)>=n)
                  {
                    countInRun=0;
                    break;
                  }
                }
              if(n==1)
                mode=11;
              else if(n==2)
                mode=12;
            }
          }
          break;
        }
      }
    case 5:
      // The same single-lead shortcut as in case 4, triggered here by a highest pair ranked above
      // 8 instead of by triples.
      if(piles[player].singles.size()>3&&piles[player].pairs.size()>0&&((Integer)piles[player].pairs.lastElement()).intValue()%13>8&&player!=landlord&&handSizes[landlord]!=1)
      {
        int start;
        if ((player==landlord&&handSizes[(player+1)%3]!=1&&handSizes[(player+2)%3]!=1)||(player!=landlord&&((handSizes[3-player-landlord]==1&&(handSizes[landlord]!=1||(handSizes[landlord]==1&&(((player+1)%3)!=landlord))))||handSizes[landlord]!=1)))
          start=((Integer)piles[player].singles.lastElement()).intValue();
        else
          start=((Integer)piles[player].singles.elementAt(0)).intValue();
        if(player!=landlord&&nearlyOut[3-player-landlord]==1&&hands[player][handSizes[player]-1]<52)
          start=hands[player][handSizes[player]-1]%13;
        if(player==0)
          for(int i=handSizes[player]-1;i>=0;i--)
            if(hands[player][i]<52&&hands[player][i]%13==start)
            {
              raised[i]=1;
              break;
            }
            else;
        else
        {
          for(int i=handSizes[player]-1;i>=0;i--)
            if(hands[player][i]<52&&hands[player][i]%13==start)
            {
              playedCards[player][playedCounts[player]++]=hands[player][i];
              removeAt(hands[player], i);
              handSizes[player]--;
              if(i<handSizes[player]-1)
                i++;
              break;
            }
          chainLength=1;
          rankToBeat=start;
        }
        mode=6;
        break;
      }
      // A pair is led when chooseAction returns more than 8 or levels[6] is 1. It also needs
      // either more pairs than singles (unless the landlord holds two cards and singles exist), or
      // some pair plus pressure: seat 0, a landlord with one card, flagged, or the remaining seat
      // holding two cards.
      if((chooseAction(player)>8||(levels!=null&&levels[6]==1))&&(((handSizes[landlord]!=2||piles[player].singles.size()==0)&&piles[player].pairs.size()>piles[player].singles.size())||((player==0||handSizes[landlord]==1||flagged||(player!=landlord&&handSizes[3-player-landlord]==2)||(levels!=null&&levels[6]==1))&&piles[player].pairs.size()>0)))
      {
        // flagged is used up by this branch whether or not a pair is then played.
        flagged=false;
        if(piles[player].pairs.size()>0)
        {
          int start=((Integer)piles[player].pairs.lastElement()).intValue();
          if(player!=0)
          {
            for(int i=handSizes[player]-1;i>=0;i--)
              if(hands[player][i]<52&&hands[player][i]%13==start)
              {
                playedCards[player][playedCounts[player]++]=hands[player][i];
                removeAt(hands[player], i);
                handSizes[player]--;
                if(i<handSizes[player]-1)
                  i++;
                if((++countInRun)>=2)
                {
                  countInRun=0;
                  break;
                }
              }
            chainLength=1;
            rankToBeat=start;
          }
          else
          {
            for(int i=handSizes[player]-1;i>=0;i--)
              if(hands[player][i]<52&&hands[player][i]%13==start)
              {
                raised[i]=1;
                if((++countInRun)>=2)
                {
                  countInRun=0;
                  break;
                }
              }
          }
          mode=5;
        }
        // Breaks even when no pair was played, leaving the fallback below to decide.
        break;
      }
    case 6:
      // Last resort: the single chosen by the same rule as above, otherwise jokers, otherwise the
      // lowest quad.
      if(piles[player].singles.size()>0)
      {
        int start;
        if ((player==landlord&&handSizes[(player+1)%3]!=1&&handSizes[(player+2)%3]!=1)||(player!=landlord&&((handSizes[3-player-landlord]==1&&(handSizes[landlord]!=1||(handSizes[landlord]==1&&(((player+1)%3)!=landlord))))||handSizes[landlord]!=1)))
          start=((Integer)piles[player].singles.lastElement()).intValue();
        else
        {
          start=((Integer)piles[player].singles.elementAt(0)).intValue();
        }
        if(player!=landlord&&nearlyOut[3-player-landlord]==1&&hands[player][handSizes[player]-1]<52)
          start=hands[player][handSizes[player]-1]%13;
        if(player==0)
          for(int i=handSizes[player]-1;i>=0;i--)
            if(hands[player][i]<52&&hands[player][i]%13==start)
            {
              raised[i]=1;
              break;
            }
            else;
        else
        {
          for(int i=handSizes[player]-1;i>=0;i--)
            if(hands[player][i]<52&&hands[player][i]%13==start)
            {
              playedCards[player][playedCounts[player]++]=hands[player][i];
              removeAt(hands[player], i);
              handSizes[player]--;
              if(i<handSizes[player]-1)
                i++;
              break;
            }
          chainLength=1;
          rankToBeat=start;
        }
        mode=6;
      }
      else if(piles[player].jokers.size()>0)
      {
        if(piles[player].jokers.size()==1)
        {
          // A lone joker is taken from position 0 of the hand and played as a single.
          if(player==0)
            raised[0]=1;
          else
          {
            playedCards[player][playedCounts[player]++]=hands[player][0];
            removeAt(hands[player], 0);
            handSizes[player]--;
            chainLength=1;
            rankToBeat=playedCards[player][playedCounts[player]-1];
          }
          mode=6;
        }
        else
        {
          // Two jokers go together from positions 0 and 1 under mode 8. For seat 0 that is flagged
          // through pendingMode 8 while mode stays 6.
          if(player==0)
          {
            raised[0]=1;
            raised[1]=1;
            pendingMode=8;
            mode=6;
          }
          else
          {
            playedCards[player][playedCounts[player]++]=hands[player][0];
            playedCards[player][playedCounts[player]++]=hands[player][1];
            removeAt(hands[player], 0);
            removeAt(hands[player], 0);
            handSizes[player]-=2;
            chainLength=1;
            rankToBeat=hands[player][0];
            mode=8;
          }
        }
      }
      else if(piles[player].quads.size()>0)
      {
        // elementAt(0) picks the first quad rank in the list, and a four-of-a-kind is recorded as
        // mode 7.
        int start=((Integer)piles[player].quads.elementAt(0)).intValue();
        if(player!=0)
        {
          for(int i=handSizes[player]-1;i>=0;i--)
            if(hands[player][i]<52&&hands[player][i]%13==start)
            {
              playedCards[player][playedCounts[player]++]=hands[player][i];
              removeAt(hands[player], i);
              handSizes[player]--;
              if(i<handSizes[player]-1)
                i++;
              if((++countInRun)>=4)
              {
                countInRun=0;
                break;
              }
            }
          chainLength=1;
          rankToBeat=start;
        }
        else
        {
          for(int i=handSizes[player]-1;i>=0;i--)
            if(hands[player][i]<52&&hands[player][i]%13==start)
            {
              raised[i]=1;
              if((++countInRun)>=4)
              {
                countInRun=0;
                break;
              }
            }
        }
        mode=7;
      }
    }
    // a computer seat that still has to play but chose nothing plays its last card
    if(player!=0&&passed[player]==0&&playedCounts[player]==0){
      // Removes the last card in the hand by zeroing its slot and shrinking handSizes.
      playedCards[player][playedCounts[player]++]=hands[player][handSizes[player]-1];
      hands[player][handSizes[player]-1]=0;
      handSizes[player]--;
      chainLength=1;
      // A card of 52 or above is reported by its raw value, any other card by its rank. Example:
      // card 40 gives 1.
      rankToBeat=(playedCards[player][0]>=52)?playedCards[player][0]:playedCards[player][0]%13;
      mode=6;
    }
  }

    /*
     * Holds the per-seat state of a three-seat card game and carries out each seat's special action
     * for a round. useCharacterSkill branches on the seat's seatCharacters value. In most branches seat 0 is
     * passed to setState(10), while other seats change hands and handSizes directly. After every hand
     * change it calls refreshSeat and then analyze on that seat's CardGrouper in piles, so the
     * grouping matches the cards again. chooseAction and isDominated read the same per-seat data and
     * the character rows in GameTexts. The static helpers compare cards by rank, taken as value % 13.
     */
    // 为 seat 所在座位作出本轮行动
    private void useCharacterSkill(final int seat)
    {
        // Clears the player's per-card markers on every call, whichever seat is acting.
        for (int i = 0; i < handSizes[0]; i++)
        {
            raised[i] = 0;
        }

        switch (seatCharacters[seat])
        {

            case 0:
            {
                if (seat == 0)
                {
                    setState((byte) 10);
                    return;
                }

                // Prefers the seat two places on, then the next one: for seat 1 this is seat
                // 0, or seat 2 if passed[0] is nonzero.
                final byte target = (passed[(seat + 2) % 3] == 0 ? (byte) ((seat + 2) % 3) : (byte) ((seat + 1) % 3));
                sortHand(playedCards[target]);
                insertIndex = 0;
                for (int i = 0; i < playedCounts[target]; i++)
                {
                    insertSorted(hands[seat], playedCards[target][i]);
                    // The copy stops once the hand reaches 20 cards: with 18 cards and 5 played,
                    // only 2 are added. The target's played pile is left unchanged.
                    if (++handSizes[seat] >= 20)
                    {
                        break;
                    }
                }
                // The hand changed, so the seat is refreshed and regrouped in this order, the same
                // as in every other case.
                refreshSeat(seat);
                piles[seat].analyze();
                skillUsed[seat] = 1;
                pendingPass = true;
                return;
            }

            case 1:
            {
                if (seat == 0)
                {
                    panelCursor = (byte) (handSizes[0] - 1);
                    setState((byte) 10);
                    return;
                }

                int index = 0;
                // The bot drops a card whose rank equals the last entry in its singles, searching
                // from the end and skipping values of 52 and up. If singles is empty it drops the
                // last card. If no card matches, index stays 0 and the first card goes.
                if (piles[seat].singles.size() > 0)
                {
                    final int value = (Integer) piles[seat].singles.lastElement();
                    for (int i = handSizes[seat] - 1; i >= 0; i--)
                    {
                        if (hands[seat][i] < 52 && hands[seat][i] % 13 == value)
                        {
                            index = i;
                            break;
                        }
                    }
                }
                else
                {
                    index = handSizes[seat] - 1;
                }
                removeAt(hands[seat], index);
                handSizes[seat]--;
                refreshSeat(seat);
                piles[seat].analyze();
                skillUsed[seat] = 1;
                return;
            }

            case 2:
            {
                if (seat == 0)
                {
                    panelCursor = (byte) (handSizes[0] - 1);
                    setState((byte) 10);
                    return;
                }

                byte card = 0;
                // Where the given card sits in the giver's hand: the last card unless a single is found.
                int index = handSizes[seat] - 1;
                byte receiver;
                // A landlord gives to seat 0 unless seat 0 already holds 20 cards, then to 3 -
                // landlord, the other bot. A non-landlord gives to the landlord unless it is full, then
                // to 3 - seat - landlord, the third seat. Example: landlord 0 holds 20 cards and
                // seat is 2, so the receiver is 1.
                if (seat == landlord)
                {
                    if (handSizes[0] < 20)
                    {
                        receiver = 0;
                    }
                    else
                    {
                        receiver = (byte) (3 - landlord);
                    }
                }
                else if (handSizes[landlord] < 20)
                {
                    receiver = landlord;
                }
                else
                {
                    receiver = (byte) (3 - seat - landlord);
                }

                // For a bot receiver the caption is the text before "|" in the first field of its
                // character row.
                if (receiver == 0)
                {
                    captionSuffix = "\u73a9\u5bb6";
                }
                else
                {
                    captionSuffix = GameTexts.characters[seatCharacters[receiver]][0].substring(0, GameTexts.characters[seatCharacters[receiver]][0].indexOf("|"));
                }

                if (piles[seat].singles.size() > 0)
                {
                    final int value;
                    // A last single whose rank is below 8 picks the matching ordinary card,
                    // searched from the end. With rank 9, or with no singles, the last card in the
                    // hand is given.
                    if ((value = (Integer) piles[seat].singles.lastElement()) < 8)
                    {
                        for (int i = handSizes[seat] - 1; i >= 0; i--)
                        {
                            if (hands[seat][i] < 52 && hands[seat][i] % 13 == value)
                            {
                                card = hands[seat][i];
                                index = i;
                                break;
                            }
                        }
                    }
                    else
                    {
                        card = hands[seat][handSizes[seat] - 1];
                    }
                }
                else
                {
                    card = hands[seat][handSizes[seat] - 1];
                }

                removeAt(hands[seat], index);
                handSizes[seat]--;
                refreshSeat(seat);
                piles[seat].analyze();
                // The receiver's hand is updated only after the giver's, and each seat is
                // refreshed and regrouped on its own.
                insertIndex = 0;
                insertSorted(hands[receiver], card);
                handSizes[receiver]++;
                refreshSeat(receiver);
                piles[receiver].analyze();
                skillUsed[seat] = 1;
                return;
            }

            case 6:
            {
                byte target;
                // Seat 0 as landlord takes from the bot with more cards, where a tie such as 10 and
                // 10 gives seat 2. Seat 0 otherwise takes from the landlord. A bot landlord takes from
                // seat 0, and any other bot takes from the landlord.
                if (seat == 0)
                {
                    if (landlord == seat)
                    {
                        target = (handSizes[1] > handSizes[2] ? (byte) 1 : (byte) 2);
                    }
                    else
                    {
                        target = landlord;
                    }
                }
                else if (landlord == seat)
                {
                    target = 0;
                }
                else
                {
                    target = landlord;
                }
                captionSuffix = target == 0 ? "\u73a9\u5bb6" : GameTexts.characters[seatCharacters[target]][0].substring(0, GameTexts.characters[seatCharacters[target]][0].indexOf("|"));

                // 按牌型优先级选出要取走的牌
                int index = 0;
                Vector group = null;
                // Rockets leave index at 0, so the first card goes. Singles are never chosen, so a
                // hand holding only singles also loses its first card.
                if (piles[target].jokers.size() > 0)
                {
                    index = 0;
                }
                else if (piles[target].quads.size() > 0)
                {
                    group = piles[target].quads;
                }
                else if (piles[target].tripleChains.size() > 0)
                {
                    group = piles[target].tripleChains;
                }
                else if (piles[target].singleChains.size() > 0)
                {
                    group = piles[target].singleChains;
                }
                else if (piles[target].pairChains.size() > 0)
                {
                    group = piles[target].pairChains;
                }
                else if (piles[target].triples.size() > 0)
                {
                    group = piles[target].triples;
                }
                else if (piles[target].pairs.size() > 0)
                {
                    group = piles[target].pairs;
                }

                if (group != null)
                {
                    // Uses the rank in element 0 of the chosen group and removes the first
                    // ordinary card of that rank, scanning forward.
                    final int value = (Integer) group.elementAt(0);
                    for (int i = 0; i < handSizes[target]; i++)
                    {
                        if (hands[target][i] < 52 && hands[target][i] % 13 == value)
                        {
                            index = i;
                            break;
                        }
                    }
                }

                // Exactly one card leaves the target's hand even when a whole group was chosen. It
                // is placed in no other hand, and it is the acting seat that gets marked in
                // skillUsed.
                removeAt(hands[target], index);
                handSizes[target]--;
                refreshSeat(target);
                piles[target].analyze();
                skillUsed[seat] = 1;
                return;
            }

            case 7:
                // Bots take no action here and skillUsed is not set.
                if (seat == 0)
                {
                    setState((byte) 10);
                    return;
                }
                break;

            case 8:
                // Clears passed flags and played piles for all three seats and resets mode,
                // rankToBeat and chainLength.
                for (int i = 0; i < 3; i++)
                {
                    passed[i] = 0;
                    for (int k = 0; k < playedCounts[i]; k++)
                    {
                        playedCards[i][k] = 0;
                    }
                    playedCounts[i] = 0;
                    mode = 0;
                    rankToBeat = 0;
                    chainLength = 0;
                    skillUsed[seat] = 1;
                }
                break;

            // Any other character value does nothing and leaves skillUsed unset.
            default:
                break;
        }
    }

    // 按角色类型决定行动值
    private int chooseAction(int seat)
    {
        // Seat 0 keeps style 0; a bot's style is field 9 of its character row, and
        // Integer.parseInt throws if that field is not numeric.
        byte style = 0;
        if (seat != 0)
        {
            style = (byte) Integer.parseInt(GameTexts.characters[seatCharacters[seat]][9]);
        }
        // The default of 10 is returned unless every condition below holds. Style 4 then yields 0,
        // styles 0 and 3 yield a randomRange(0, 12) value, and any other style keeps 10.
        int action = 10;
        if (seat != 0 && seat != landlord && levels != null && levels[0] < 6 && levels[mode] != 0)
        {
            if (style == 4)
            {
                action = 0;
            }
            else if (style == 0 || style == 3)
            {
                action = LandlordCanvas.randomRange(0, 12);
            }
        }
        return action;
    }

    // 超过一种牌型满足 piles 末项不大于 foundations 首项时返回 false
    private boolean isDominated(int seat)
    {
        // Six groupings are each tested as piles' last element <= foundations' first element. The
        // singles test cannot return because wins is at most 1 there. Example: singles 4 <= 6
        // gives wins 1, then pairs 2 <= 3 gives wins 2 and returns false.
        byte wins = 0;
        if (piles[seat].singles.size() > 0 && foundations[seat].singles.size() > 0 &&
                ((Integer) piles[seat].singles.lastElement()).intValue() <= ((Integer) foundations[seat].singles.elementAt(0)).intValue())
        {
            wins++;
        }
        if (piles[seat].pairs.size() > 0 && foundations[seat].pairs.size() > 0 &&
                ((Integer) piles[seat].pairs.lastElement()).intValue() <= ((Integer) foundations[seat].pairs.elementAt(0)).intValue())
        {
            wins++;
            if (wins > 1) return false;
        }
        if (piles[seat].triples.size() > 0 && foundations[seat].triples.size() > 0 &&
                ((Integer) piles[seat].triples.lastElement()).intValue() <= ((Integer) foundations[seat].triples.elementAt(0)).intValue())
        {
            wins++;
            if (wins > 1) return false;
        }
        if (piles[seat].singleChains.size() > 0 && foundations[seat].singleChains.size() > 0 &&
                ((Integer) piles[seat].singleChains.lastElement()).intValue() <= ((Integer) foundations[seat].singleChains.elementAt(0)).intValue())
        {
            wins++;
            if (wins > 1) return false;
        }
        if (piles[seat].pairChains.size() > 0 && foundations[seat].pairChains.size() > 0 &&
                ((Integer) piles[seat].pairChains.lastElement()).intValue() <= ((Integer) foundations[seat].pairChains.elementAt(0)).intValue())
        {
            wins++;
            if (wins > 1) return false;
        }
        if (piles[seat].tripleChains.size() > 0 && foundations[seat].tripleChains.size() > 0 &&
                ((Integer) piles[seat].tripleChains.lastElement()).intValue() <= ((Integer) foundations[seat].tripleChains.elementAt(0)).intValue())
        {
            wins++;
            if (wins > 1) return false;
        }
        return true;
    }

    /**
     * True when the cards at startIndex and startIndex + 1 share a rank; the caller must leave
     * room for startIndex + 1.
     */
    private static boolean isPair(final byte[] hand, final int startIndex)
    {
        if (hand[startIndex] % 13 == hand[startIndex + 1] % 13)
        {
            return true;
        }
        return false;
    }


    /**
     * Same rank test over three adjacent cards starting at startIndex.
     */
    private static boolean isTriple(final byte[] hand, final int startIndex)
    {
        if (hand[startIndex] % 13 == hand[startIndex + 1] % 13 &&
                hand[startIndex + 2] % 13 == hand[startIndex + 1] % 13)
        {
            return true;
        }
        return false;
    }


    /**
     * Compares the ranks of the first four entries of hand, so hand needs at least four cards.
     */
    private static boolean isBomb(final byte[] hand, final int startIndex)
    {
        if (hand[0] % 13 == hand[1] % 13 && hand[1] % 13 == hand[2] % 13 && hand[2] % 13 == hand[3] % 13)
        {
            return true;
        }
        return false;
    }


    // 判断是否构成顺子
    private boolean isStraight(final byte[] cards)
    {
        // Length comes from playedCounts[currentSeat], not cards.length. Each rank must be exactly
        // one above the next, so ranks 9, 8, 7 pass and 9, 7 fails.
        for (int i = 0; i < playedCounts[currentSeat] - 1; i++)
        {
            if (cards[i] % 13 != cards[i + 1] % 13 + 1)
            {
                return false;
            }
        }
        // Also rejects a run whose first card is 52 or more or has rank 12 or above.
        if (cards[0] >= 52 || cards[0] % 13 >= 12)
        {
            return false;
        }
        return true;
    }


    // Is this integer inside the descending Vector of Integers?
    private static boolean containsValue(final int value, final Vector vector)
    {
        // Stops at the first element smaller than value, relying on descending order: looking for
        // 5 in [9, 7, 4, 5] stops at 4 and returns false.
        for (int k = 0; k < vector.size(); k++)
        {
            final int element;
            if ((element = (Integer) vector.elementAt(k)) == value)
            {
                return true;
            }

            if (element < value)
            {
                break;
            }
        }
        return false;
    }
}
