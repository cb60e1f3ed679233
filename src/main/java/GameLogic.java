/*
 * Sets up and resets the per-round state for three seats (card groupers, hands, played cards,
 * scores and counters) and arranges three seat sprites. The constructor fixes display defaults and
 * then calls initialize. initialize creates any arrays that are null, clears the per-round
 * counters and calls advanceTurn, which in play modes 1 and 2 either moves to the next seat with
 * state 1 or sets state 0. releaseArrays drops those arrays, and the null checks in initialize
 * then rebuild them. setupSeats and setSeatSprites place and animate sprites 2 to 4 by the static
 * selectedIndex.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Several fields are static (state, selectedIndex, phase, mode, moveCount and others), so every
 * instance reads and writes the same copies; initialize resets phase and mode for all of them.
 */
public final class GameLogic {

    private Graphics graphics;
    private int cardWidth;
    private int barHeight;
    private byte[] discard;
    private byte[] dealt;
    private byte deckCount;
    /**
     * Three groupers, one per seat, built in initialize. releaseArrays clears their inner arrays
     * before dropping the array itself.
     */
    private CardGrouper[] piles;
    private CardGrouper[] foundations;
    /**
     * Slot 0 is never written here; setupSeats sets only slots 1 and 2, and always one of the
     * pairs 30/60, 30/90 or 60/90.
     */
    int[] scores = { 0, 0, 0 };
    private int bidPhase;
    private byte[][] hands;
    /**
     * Each of the three counts is reset to 17 in initialize, within the 20-slot capacity of each
     * row in hands and playedCards.
     */
    int[] handSizes;
    byte[] faceUp;
    private byte[] handReady;
    private byte[] comboMarks;
    private byte[] flags;
    private byte[] done;
    private byte[] hidden;
    byte leadCount;
    private byte[][] playedCards;
    private int[] playedCounts;
    /**
     * Written only through setState in this class, so the sound that goes with state 1 plays
     * whenever that state is set here.
     */
    static byte state;
    private boolean askUseItem;
    private boolean waiting;
    byte lastAction;
    /**
     * Index 0..2 of the chosen seat. Sprite 2 + selectedIndex is the one that setSeatSprites and
     * setupSeats treat specially.
     */
    public static byte selectedIndex = 0;
    public static int frameTimer = 0;
    boolean finished;
    @SuppressWarnings("unused")
    private Image blackImage;
    @SuppressWarnings("unused")
    private Image overlayImage;
    private byte bgLevel;
    private int baseScore;
    public static int roundTicks = 0;
    private int multiplier;
    private int bombCount;
    private int rocketCount;
    private int caseIndex;
    private String pendingText;
    private int textOffset;
    private int lastSeat;
    private int pendingCount;
    private int rowY2;
    private int idleTicks2;
    private int frameCounter;
    private boolean revealing;
    private boolean finished2;
    /**
     * Static x/y pairs, one per seat.
     */
    private static int[][] bidderPositions = { { 120, 215 }, { 157, 155 }, { 65, 185 } };
    byte cursor;
    static byte moveCount;
    /**
     * Static x/y pairs, one per seat, in the same row order as bidderPositions.
     */
    private static int[][] buttonPositions = { { 110, 220 }, { 135, 160 }, { 65, 187 } };
    boolean bidDone;
    boolean autoPlay;
    int bidTurn;
    private byte leader;
    byte currentSeat;
    private byte highestBid;
    private byte bidRounds;
    private byte ticks;
    byte cursorIndex;
    private int textX;
    private byte displayValue;
    private byte bombTotal;
    private byte eightCount;
    private byte springCount;
    private int[] results;
    private String[] messages;
    public static int bestValue;
    public static byte gamePhase;
    private int elapsedTicks;
    private int resultY;
    private byte[] tempRolls;
    private byte lastRow;
    int nextIndex;
    private int barWidth;
    private byte barTicks;
    byte pendingPhase;
    private boolean barGrowing;
    byte menuIndex;
    public static int introFrames;
    private int[] menuY;
    private static byte phase;
    private static String[] itemNames;
    boolean needRetry;
    private byte caption;
    private String captionSuffix;
    private int captionY;
    byte bonusMode;
    private byte idleTicks;
    private int insertIndex;
    private byte[] dealOrder;
    private int cardsPlayed;
    private int cardsDealt;
    static byte mode;
    private static byte pendingAction;
    private byte stallCount;
    private boolean chargeHeld;
    private boolean skipAllowed;
    private Vector candidates;
    private int excludedRank;
    private byte[] contractIndex;
    private boolean declarerSide;
    private boolean flagged;
    private byte[] levels;
    private byte countInRun;
    private boolean loaded;
    private byte[] actedFlags;
    private byte[] seatTotals;
    private boolean pendingUpdate;
    static {
	int[][] bidSeats = { { 50, 300 }, { 215, 200 }, { 0, 200 } };
	bestValue = 0;
	int[] rankWeights = { 3, 2, 2, 5, 5, 5 };
	int[] positions = { 30, -20, -5, -5, 0, 5, 10, 15 };
	introFrames = 0;
	// Five prompt strings kept in the static itemNames array.
	itemNames = new String[] { "确定返回主菜单？", "确定退出游戏？", "确定过牌？", "资金不足无法比赛", "挑战成功" };
	byte[] requiredKeys = { 53, 52, 51, 38, 25, 12 };
    }

    /**
     * The fields set here are not touched by initialize, so they keep these values across repeated
     * initialize calls on the same instance.
     */
    public GameLogic() {
	this.finished = false;
	this.bgLevel = ((byte) 0);
	LandlordCanvas.randomRange(20, 50);
	this.multiplier = 0;
	this.bombCount = 0;
	this.rocketCount = 0;
	this.caseIndex = 0;
	this.textOffset = 20;
	this.lastSeat = 0;
	this.pendingCount = -35;
	this.rowY2 = -35;
	this.cursor = ((byte) 0);
	this.bidTurn = -1;
	this.textX = 60;
	this.displayValue = ((byte) 1);
	this.elapsedTicks = (0);
	this.resultY = -44;
	this.tempRolls = new byte[6];
	this.barGrowing = (true);
	this.menuY = new int[] { 70, 100, 130, 160 };
	this.caption = ((byte) 16);
	this.captionSuffix = "";
	this.excludedRank = 0;
	this.contractIndex = new byte[3];
	this.declarerSide = (true);
	this.flagged = (false);
	this.cardWidth = 20;
	this.barHeight = 28;
	// Copies the reference held in LandlordCanvas.graphics at this moment. The canvas must already
	// have set it, and a later reassignment on the canvas is not seen here.
	this.graphics = ((LandlordCanvas.graphics));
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
	if (this.discard == null) {
	    this.discard = new byte[3];
	    this.dealOrder = new byte[3];
	}
	// This one check also guards handSizes, playedCounts, handReady, comboMarks, flags, done,
	// hidden and results. It relies on those being null exactly when hands is null.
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
	    this.flags = new byte[3];
	    this.done = new byte[3];
	    this.hidden = new byte[3];
	    this.results = new int[3];
	}
	if (this.faceUp == null)
	    this.faceUp = new byte[54 - 34];
	// faceUp is cleared on every call, not only when it is first allocated, so marks from the
	// previous round cannot carry over.
	byte i = 0;
	while (i < 54 - 34) {
	    this.faceUp[i] = ((byte) 0);
	    i++;
	}
	i = 0;
	// comboMarks, flags and results are allocated but not cleared here, so they keep values from
	// earlier rounds until other code overwrites them.
	while (i < 3) {
	    this.handSizes[i] = (17);
	    this.playedCounts[i] = (0);
	    this.handReady[i] = ((byte) 0);
	    this.done[i] = ((byte) 0);
	    this.hidden[i] = ((byte) 0);
	    i++;
	}
	if (this.dealt == null)
	    this.dealt = new byte[54];
	i = 0;
	// Fills dealt with the identity sequence 0..53; deckCount is set to match its length.
	while (i < 54) {
	    this.dealt[i] = ((byte) i);
	    i++;
	}
	this.deckCount = ((byte) 54);
	this.idleTicks2 = (0);
	this.frameCounter = (0);
	this.revealing = (false);
	this.finished2 = (false);
	this.leader = ((byte) 3);
	this.currentSeat = 0;
	this.cursorIndex = ((byte) 0);
	this.bidRounds = ((byte) 0);
	this.highestBid = ((byte) 0);
	this.displayValue = ((byte) 1);
	this.bombTotal = ((byte) 0);
	this.eightCount = ((byte) 0);
	this.springCount = ((byte) 0);
	this.baseScore = (0);
	this.leadCount = ((byte) 0);
	GameLogic.phase = ((byte) 0);
	this.menuIndex = ((byte) 0);
	this.stallCount = ((byte) 0);
	GameLogic.mode = ((byte) 0);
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
	this.actedFlags = new byte[3];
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
	this.discard = null;
	this.dealOrder = null;
	this.hands = null;
	this.playedCards = null;
	this.handSizes = null;
	this.playedCounts = null;
	this.handReady = null;
	this.comboMarks = null;
	this.flags = null;
	this.hidden = null;
	this.results = null;
	this.messages = null;
	this.faceUp = null;
	this.dealt = null;
	this.candidates = null;
	this.seatTotals = null;
	this.actedFlags = null;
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
	    // needRetry keeps state 1 silent. The sound is also replayed if state 1 is set again while
	    // already in state 1.
	    if (!this.needRetry)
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
     * lower-numbered sprite takes seat 1 when rocketCount is 0, and the two swap when it is 1.
     * Seats 0 and 1 face right and seat 2 faces left. All three start sequence 3.
     */
    private void setupSeats() {
	// Local x/y table, one row per seat, indexed 0..2.
	int[][] seatPositions = { { 20, 281 }, { 26, 157 }, { 216, 157 } };
	if (LandlordCanvas.playMode == 2) {
	    // In mode 2 the seat-0 sprite comes from the existing selectedIndex, and only the order of
	    // the other two is random.
	    this.rocketCount = LandlordCanvas.randomRange(0, 1);
	    switch (GameLogic.selectedIndex) {
	    case 0: {
		LandlordCanvas.sprites[2].xPos = (seatPositions[0][0]);
		LandlordCanvas.sprites[2].yPos = (seatPositions[0][1]);
		LandlordCanvas.sprites[2].facingRight = (true);
		LandlordCanvas.sprites[2].startSequence((3));
		if (this.rocketCount == 0) {
		    LandlordCanvas.sprites[3].xPos = (seatPositions[1][0]);
		    LandlordCanvas.sprites[3].yPos = (seatPositions[1][1]);
		    LandlordCanvas.sprites[3].facingRight = (true);
		    LandlordCanvas.sprites[3].startSequence((3));
		    LandlordCanvas.sprites[4].xPos = (seatPositions[2][0]);
		    LandlordCanvas.sprites[4].yPos = (seatPositions[2][1]);
		    LandlordCanvas.sprites[4].facingRight = (false);
		    LandlordCanvas.sprites[4].startSequence((3));
		    // contractIndex[0] holds the seat-0 sprite number minus 2, [1] the seat-2 sprite minus
		    // 2 and [2] the seat-1 sprite minus 2. Here that gives 0, 2, 1.
		    this.contractIndex[0] = ((byte) 0);
		    this.contractIndex[1] = ((byte) 2);
		    this.contractIndex[2] = ((byte) 1);
		    // Changing rocketCount swaps scores[1] with scores[2], and contractIndex[1] with
		    // contractIndex[2], along with the two sprites.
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
		this.contractIndex[0] = ((byte) 0);
		this.contractIndex[1] = ((byte) 1);
		this.contractIndex[2] = ((byte) 2);
		this.scores[1] = 60;
		this.scores[2] = 30;
		return;
	    }
	    case 1: {
		LandlordCanvas.sprites[3].xPos = (seatPositions[0][0]);
		LandlordCanvas.sprites[3].yPos = (seatPositions[0][1]);
		LandlordCanvas.sprites[3].facingRight = (true);
		LandlordCanvas.sprites[3].startSequence((3));
		if (this.rocketCount == 0) {
		    LandlordCanvas.sprites[2].xPos = (seatPositions[1][0]);
		    LandlordCanvas.sprites[2].yPos = (seatPositions[1][1]);
		    LandlordCanvas.sprites[2].facingRight = (true);
		    LandlordCanvas.sprites[2].startSequence((3));
		    LandlordCanvas.sprites[4].xPos = (seatPositions[2][0]);
		    LandlordCanvas.sprites[4].yPos = (seatPositions[2][1]);
		    LandlordCanvas.sprites[4].facingRight = (false);
		    LandlordCanvas.sprites[4].startSequence((3));
		    this.contractIndex[0] = ((byte) 1);
		    this.contractIndex[1] = ((byte) 2);
		    this.contractIndex[2] = ((byte) 0);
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
		this.contractIndex[0] = ((byte) 1);
		this.contractIndex[1] = ((byte) 0);
		this.contractIndex[2] = ((byte) 2);
		this.scores[1] = 90;
		this.scores[2] = 30;
		return;
	    }
	    case 2: {
		LandlordCanvas.sprites[4].xPos = (seatPositions[0][0]);
		LandlordCanvas.sprites[4].yPos = (seatPositions[0][1]);
		LandlordCanvas.sprites[4].facingRight = (true);
		LandlordCanvas.sprites[4].startSequence((3));
		if (this.rocketCount == 0) {
		    LandlordCanvas.sprites[2].xPos = (seatPositions[1][0]);
		    LandlordCanvas.sprites[2].yPos = (seatPositions[1][1]);
		    LandlordCanvas.sprites[2].facingRight = (true);
		    LandlordCanvas.sprites[2].startSequence((3));
		    LandlordCanvas.sprites[3].xPos = (seatPositions[2][0]);
		    LandlordCanvas.sprites[3].yPos = (seatPositions[2][1]);
		    LandlordCanvas.sprites[3].facingRight = (false);
		    LandlordCanvas.sprites[3].startSequence((3));
		    this.contractIndex[0] = ((byte) 2);
		    this.contractIndex[1] = ((byte) 1);
		    this.contractIndex[2] = ((byte) 0);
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
		this.contractIndex[0] = ((byte) 2);
		this.contractIndex[1] = ((byte) 0);
		this.contractIndex[2] = ((byte) 1);
		this.scores[1] = 90;
		this.scores[2] = 60;
	    }
	    }
	} else {
	    // Outside mode 2 one draw of 0..5 picks both values: selectedIndex = caseIndex / 2 and
	    // rocketCount = caseIndex % 2. For example, 3 gives selectedIndex 1 and rocketCount 1, the
	    // same layout as mode 2 produces for those values.
	    this.caseIndex = LandlordCanvas.randomRange(0, 5);
	    switch (this.caseIndex) {
	    case 0: {
		// Unlike the mode 2 branch, this overwrites the shared static selectedIndex, so
		// setSeatSprites called afterwards follows the random choice.
		GameLogic.selectedIndex = ((byte) 0);
		this.rocketCount = 0;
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
		// The contractIndex and score values in each case repeat those of the matching mode 2
		// branch.
		this.contractIndex[0] = ((byte) 0);
		this.contractIndex[1] = ((byte) 2);
		this.contractIndex[2] = ((byte) 1);
		this.scores[1] = 30;
		this.scores[2] = 60;
		break;
	    }
	    case 1: {
		GameLogic.selectedIndex = ((byte) 0);
		this.rocketCount = 1;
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
		this.contractIndex[0] = ((byte) 0);
		this.contractIndex[1] = ((byte) 1);
		this.contractIndex[2] = ((byte) 2);
		this.scores[1] = 60;
		this.scores[2] = 30;
		break;
	    }
	    case 2: {
		GameLogic.selectedIndex = ((byte) 1);
		this.rocketCount = 0;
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
		this.contractIndex[0] = ((byte) 1);
		this.contractIndex[1] = ((byte) 2);
		this.contractIndex[2] = ((byte) 0);
		this.scores[1] = 30;
		this.scores[2] = 90;
		break;
	    }
	    case 3: {
		GameLogic.selectedIndex = ((byte) 1);
		this.rocketCount = 1;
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
		this.contractIndex[0] = ((byte) 1);
		this.contractIndex[1] = ((byte) 0);
		this.contractIndex[2] = ((byte) 2);
		this.scores[1] = 90;
		this.scores[2] = 30;
		break;
	    }
	    case 4: {
		GameLogic.selectedIndex = ((byte) 2);
		this.rocketCount = 0;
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
		this.contractIndex[0] = ((byte) 2);
		this.contractIndex[1] = ((byte) 1);
		this.contractIndex[2] = ((byte) 0);
		this.scores[1] = 60;
		this.scores[2] = 90;
		break;
	    }
	    case 5: {
		GameLogic.selectedIndex = ((byte) 2);
		this.rocketCount = 1;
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
		this.contractIndex[0] = ((byte) 2);
		this.contractIndex[1] = ((byte) 0);
		this.contractIndex[2] = ((byte) 1);
		this.scores[1] = 90;
		this.scores[2] = 60;
	    }
	    }
	}
    }

}
