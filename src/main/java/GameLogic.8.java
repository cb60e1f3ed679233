/**
 * Decides how a three-seat card game reacts to each move. chooseMove plays the sound for the
 * current play kind, held in the static mode, and may set one speech bubble from
 * GameTexts.dialogues. evaluate looks at the leader, the acting seat and the third seat to set
 * mode, declarerSide and the levels tallies, then hands off to planMove. Seats are 0, 1 and 2, and
 * every per-seat array is indexed by seat. A new bubble is only set while
 * LandlordCanvas.bubbleSide is 3, so each call places at most one bubble.
 */
public final class GameLogic {

	private int cardWidth;

	private int barHeight;

	private byte[] discard;
	// 플레이어들의 패더미
	private CardGrouper[] piles;
	/**
	 * Indexed by seat; evaluate reads the third seat's singles count from here.
	 */
	private CardGrouper[] foundations;
	// 각 플레이어가 가진 패수 배열
	int[] handSizes;
	
	/**
	 * Per-seat marks. A value of 5 gets special handling, and a nonzero leader mark is copied into
	 * mode.
	 */
	private byte[] comboMarks;
	
	/** The players gaming state. */
	private byte[] flags;
	
	/**
	 * A value of 1 sends chooseMove down the sound-3 path instead of the mode-based sounds.
	 */
	private byte[] done;
	
	/**
	 * The leader's count must be positive before a reply bubble in column 3 is tried.
	 */
	private int[] playedCounts;

	/** The lead player index. */
	private byte leader;

	/**
	 * Doubled by a left shift on every mode 7 or 8 play, so 1 becomes 2, then 4.
	 */
	private byte displayValue;
	
	private byte bombTotal;
	
	private byte eightCount;
	
	/**
	 * Bubbles in modes 4, 5, 6, 11 and 12 need at least 8 here.
	 */
	private int cardsDealt;
	
	/** The kind of the current play. */
	static byte mode;
	
	/**
	 * Per-seat row into GameTexts.dialogues and GameTexts.characters.
	 */
	private byte[] contractIndex;
	
	private boolean declarerSide;
	private boolean flagged;
	/**
	 * Seven tallies. Index 0 counts the categories the leader wins, and indexes 1 to 6 flag each
	 * won category.
	 */
	private byte[] levels;


	// Plays the sound for player i's move and may show a speech bubble.
	private void chooseMove(int i) {
		// A finished seat plays sound 3. Any seat but 0 then has a one-in-four chance, from two
		// coin flips, of a column 2 bubble.
		if (done[i] == 1) {
			LandlordCanvas.playSound((byte) 3, 1);
			if (i != 0 && LandlordCanvas.randomRange(0, 1) == 0
					&& LandlordCanvas.randomRange(0, 1) == 0
					&& LandlordCanvas.bubbleSide == 3) {
				LandlordCanvas.bubbleSide = (byte) i;
				LandlordCanvas.bubbleText = GameTexts.dialogues[contractIndex[i]][2];
			}
		} else {
			Sprite.drawShadow = false;
			switch (mode) {
			case 1:
			case 2:
				LandlordCanvas.playSound((byte) 0, 1);
				// Another seat replies only when a still-active leader has already played cards.
				// Otherwise the seat before i may comment.
				if (i == 0 || i == leader || done[leader] != 0
						|| playedCounts[leader] <= 0) {
					// (i + 2) % 3 is the seat before i. For i = 1 that is seat 0, which never
					// speaks here; for i = 2 it is seat 1.
					if ((i + 2) % 3 != 0 && done[(i + 2) % 3] == 0
							&& LandlordCanvas.randomRange(0, 1) == 0
							&& LandlordCanvas.bubbleSide == 3) {
						LandlordCanvas.bubbleSide = (byte) ((i + 2) % 3);
						LandlordCanvas.bubbleText = GameTexts.dialogues[contractIndex[(i + 2) % 3]][2];
					}
				} else if (LandlordCanvas.randomRange(0, 1) == 0
						&& LandlordCanvas.bubbleSide == 3) {
					LandlordCanvas.bubbleSide = (byte) i;
					LandlordCanvas.bubbleText = GameTexts.dialogues[contractIndex[i]][3];
				}
				break;
			case 3:
			case 7:
			case 8:
			case 9:
			case 10:
				// Modes 8 and 7 count their play, double displayValue and turn off sprite
				// animations for the pending effect.
				if (mode == 8) {
					LandlordCanvas.playSound((byte) 2, 1);
					LandlordCanvas.effectPending = true;
					eightCount++;
					displayValue <<= 1;
					Sprite.animationsEnabled = false;
				} else if (mode == 7) {
					LandlordCanvas.playSound((byte) 2, 1);
					LandlordCanvas.effectPending = true;
					bombTotal++;
					displayValue <<= 1;
					Sprite.animationsEnabled = false;
				} else {
					LandlordCanvas.playSound((byte) 1, 1);
				}
				// When seat 0 plays, the leader answers. If seat 0 is itself the leader, seat 1
				// answers instead.
				if (i == 0) {
					if (i != leader) {
						if (LandlordCanvas.randomRange(0, 1) == 0
								&& LandlordCanvas.bubbleSide == 3) {
							LandlordCanvas.bubbleSide = leader;
							LandlordCanvas.bubbleText = GameTexts.dialogues[contractIndex[leader]][4];
						}
					} else if (LandlordCanvas.randomRange(0, 1) == 0
							&& LandlordCanvas.bubbleSide == 3) {
						LandlordCanvas.bubbleSide = 1;
						LandlordCanvas.bubbleText = GameTexts.dialogues[contractIndex[1]][4];
					}
				} else if (LandlordCanvas.bubbleSide == 3) {
					LandlordCanvas.bubbleSide = (byte) i;
					LandlordCanvas.bubbleText = GameTexts.dialogues[contractIndex[i]][3];
				}
				break;
			case 4:
			case 11:
			case 12:
				LandlordCanvas.playSound((byte) 0, 1);
				if (cardsDealt >= 8 && (i + 2) % 3 != 0
						&& done[(i + 2) % 3] == 0
						&& LandlordCanvas.randomRange(0, 1) == 0
						&& LandlordCanvas.bubbleSide == 3) {
					LandlordCanvas.bubbleSide = (byte) ((i + 2) % 3);
					LandlordCanvas.bubbleText = GameTexts.dialogues[contractIndex[(i + 2) % 3]][2];
				}
				break;
			case 5:
			case 6:
				LandlordCanvas.playSound((byte) 0, 1);
				// This matches modes 4, 11 and 12 but adds a one-in-four roll, so the chance is at
				// most one in eight.
				if (cardsDealt >= 8
						&& LandlordCanvas.randomRange(0, 3) == 0
						&& (i + 2) % 3 != 0
						&& done[(i + 2) % 3] == 0
						&& LandlordCanvas.randomRange(0, 1) == 0
						&& LandlordCanvas.bubbleSide == 3) {
					LandlordCanvas.bubbleSide = (byte) ((i + 2) % 3);
					LandlordCanvas.bubbleText = GameTexts.dialogues[contractIndex[(i + 2) % 3]][2];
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
	 * @param batIndex The bat player index.
	 */
	private void evaluate(int batIndex) {
		// Both flags are reset on every call. Several paths clear declarerSide, and every path
		// ends in planMove.
		declarerSide = true;
		flagged = false;
		// When batIndex is seat 0, or the leader's flag is 1, all analysis is skipped and
		// declarerSide ends false.
		if (batIndex != 0 && flags[leader] != 1) {
			if (batIndex == leader) {
				if (handSizes[leader] <= 10) {
					declarerSide = false;
				}
			// 3 - batIndex - leader is the remaining player
			} else if (flags[(3 - batIndex - leader)] == 1) {
				// Mode 6 applies when the third seat holds one card, unless the leader also holds
				// at most one card and plays right after batIndex. It also applies when the third
				// seat has no singles or has comboMark 5. Otherwise the mode is 5.
				if (handSizes[(3 - batIndex - leader)] == 1
						&& (handSizes[leader] > 1 || (batIndex + 1) % 3 != leader)) {
					mode = 6;
				} else if (foundations[(3 - batIndex - leader)].singles.size() == 0) {
					mode = 6;
				} else if (comboMarks[(3 - batIndex - leader)] == 5) {
					mode = 6;
				} else {
					mode = 5;
				}
				declarerSide = false;
			} else if (batIndex != leader && batIndex != 0
					&& comboMarks[leader] != 0) {
				// A leader mark of 5 falls back to mode 0 when batIndex has no singles.
				if (comboMarks[leader] == 5
						&& piles[batIndex].singles.size() == 0) {
					mode = 0;
				} else {
					mode = comboMarks[leader];
				}
			} else if (batIndex != leader && handSizes[leader] < 10) {
				declarerSide = false;
				byte character = 0;
				if (batIndex != 0) {
					// Column 9 of the character row is parsed as a number that selects the branch
					// below. Only 0, 3 and 4 fill levels.
					character = (byte) Integer.parseInt(GameTexts.characters[contractIndex[batIndex]][9]);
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
					if (batIndex != leader && handSizes[leader] < 10) {
						// Each category compares the first stored entries. If batIndex has one,
						// the flag is set and levels[0] rises only when the leader's value is
						// larger. If batIndex has none, only levels[0] rises.
						if (piles[batIndex].trimmed.size() > 0) {
							if (piles[leader].trimmed.size() > 0 && ((Integer) piles[leader].trimmed
									.elementAt(0)).intValue() > ((Integer) piles[batIndex].trimmed
											.elementAt(0)).intValue()) {
								levels[1] = 1;
								levels[0]++;
							}
						} else {
							levels[0]++;
						}
						if (piles[batIndex].triples.size() > 0) {
							if (piles[leader].triples.size() > 0 && ((Integer) piles[leader].triples
									.elementAt(0)).intValue() > ((Integer) piles[batIndex].triples
											.elementAt(0)).intValue()) {
								levels[2] = 1;
								levels[0]++;
							}
						} else {
							levels[0]++;
						}
						if (piles[batIndex].fours.size() > 0) {
							if (piles[leader].fours.size() > 0 && ((Integer) piles[leader].fours
									.elementAt(0)).intValue() > ((Integer) piles[batIndex].fours
											.elementAt(0)).intValue()) {
								levels[3] = 1;
								levels[0]++;
							}
						} else {
							levels[0]++;
						}
						if (piles[batIndex].fives.size() > 0) {
							if (piles[leader].fives.size() > 0 && ((Integer) piles[leader].fives
									.elementAt(0)).intValue() > ((Integer) piles[batIndex].fives
											.elementAt(0)).intValue()) {
								levels[4] = 1;
								levels[0]++;
							}
						} else {
							levels[0]++;
						}
						if (piles[batIndex].singles.size() > 0) {
							if (piles[leader].singles.size() > 0 && ((Integer) piles[leader].singles
									.elementAt(0)).intValue() > ((Integer) piles[batIndex].singles
											.elementAt(0)).intValue()) {
								levels[5] = 1;
								levels[0]++;
							}
						} else {
							levels[0]++;
						}
						if (piles[batIndex].pairs.size() > 0) {
							if (piles[leader].pairs.size() > 0
									&& ((Integer) piles[leader].pairs.elementAt(0))
											.intValue() > ((Integer) piles[batIndex].pairs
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
		planMove(batIndex);
	}

}
