/*
 * Checks the cards the current seat has marked in faceUp, works out which combination they form,
 * and records the rank to beat in cardValue and the chain length in cardsPlayed. evaluatePlay
 * first copies the marked cards into playedCards. An empty selection becomes a pass. When
 * leadCount is positive, the mode comes from earlier state. Otherwise the combination is
 * recognised from its card count if seats 1 and 2 have nothing on the table, or is checked against
 * the current mode if they do. On success the cards leave the hand and the turn moves to the next
 * seat. On failure the selection and the played buffer are cleared so the player can choose again.
 * mode, phase and pendingAction are static, so their values carry over between calls and are
 * shared by all instances.
 */
import java.util.Vector;

public final class GameLogic {

    private byte[] dealt;
    private byte[] discard;
    private CardGrouper[] piles;
    /**
     * Cards held by each seat, indexed by seat and then by position; only the first
     * handSizes[seat] entries count as live cards.
     */
    private byte[][] hands;
    /**
     * Live card count per seat. It bounds the selection loops and shrinks by one for each card
     * removed after a successful play.
     */
    int[] handSizes;
    /**
     * Selection marks in parallel with the current seat's hand: a 1 at index i means
     * hands[currentSeat][i] is chosen. The array is shared rather than kept per seat, so it must
     * be at least as long as the hand being evaluated.
     */
    byte[] faceUp;
    /**
     * Per-seat flag that is zeroed for both the outgoing and the incoming seat whenever a play is
     * accepted.
     */
    private byte[] handReady;
    /**
     * Per-seat mark that is cleared only when the accepted play is a pair (mode 5) or a single
     * (mode 6).
     */
    private byte[] comboMarks;
    private byte[] flags;
    /**
     * Per-seat flag. When seats 1 and 2 both hold 1, the preset-mode path trusts mode instead of
     * comparing card counts. The next seat's entry is reset to 0 after each accepted play.
     */
    private byte[] done;
    /**
     * When positive, the play is not recognised from its cards; the stored or pending mode is used
     * as it is. It returns to 0 after every accepted play.
     */
    byte leadCount;
    /**
     * Cards put on the table by each seat in the current evaluation, filled in hand order. The
     * recognition path sorts the current seat's row before any pattern test reads it.
     */
    private byte[][] playedCards;
    /**
     * Number of valid entries in each seat's row of playedCards. Seats 1 and 2 are compared
     * against the current seat to decide whether this turn leads or must follow.
     */
    private int[] playedCounts;
    /**
     * When true, the preset-mode path uses mode or pendingAction directly. It is cleared after
     * every accepted play.
     */
    private boolean askUseItem;
    private int baseScore;
    private int pendingCount;
    /**
     * Reset to 0 together with the candidates list after an accepted play.
     */
    byte cursor;
    byte currentSeat; // Player position
    /**
     * Set to 3 when the seat passes. Because it is static, the value is visible to every instance.
     */
    private static byte phase;
    /**
     * Length of the combination in units of its repeating group. A straight counts single cards, a
     * pair chain counts pairs, and a triple chain counts triples. Solo combinations use 1.
     */
    private int cardsPlayed;
    /**
     * Value the next play must beat. Normally this is a rank from 0 to 12. A single joker, or the
     * mode 13 four-card case, stores the raw card index (52 or more) so it is above every plain
     * rank: for example, 53 > 12.
     */
    private int cardValue;
    static byte mode;
    /**
     * One-shot mode override. The preset-mode path copies it into mode and zeroes it, so it
     * applies to a single evaluation only.
     */
    private static byte pendingAction;
    /**
     * Emptied after every accepted play.
     */
    private Vector candidates;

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
            if (faceUp[i] == 1) {
                playedCards[currentSeat][playedCounts[currentSeat]++] = hands[currentSeat][i];
            }
        }
        // Passing with nothing on the table from seats 1 or 2 is not allowed, because someone must
        // lead. An empty selection in that case goes straight to the failure clean-up.
        if (playedCounts[currentSeat] == 0 && playedCounts[1] == 0 && playedCounts[2] == 0) {
            invalid = true;
        } else {
            // An empty selection while another seat has cards down is a pass. It sets phase 3,
            // calls setStage with 8 and returns before any recognition or clean-up. Nothing needs
            // clearing, because no card was marked and the count is still 0.
            if (playedCounts[currentSeat] == 0) {
                phase = 3;
                setStage((byte) 8);
                return;
            }
            baseScore = 0;
            if (leadCount > 0) {
                // The stored mode is trusted in two cases: when askUseItem is set, or when seats 1
                // and 2 are both done. In these cases the switch only derives cardValue and
                // cardsPlayed from the card layout; it does not validate the cards.
                if (askUseItem || done[1] == 1 && done[2] == 1) {
                    // A non-zero pendingAction replaces mode for this play and is then consumed.
                    if (pendingAction != 0) {
                        mode = pendingAction;
                        pendingAction = 0;
                    }
                    switch (mode) {
                        case 1:
                            // A straight's top card sits at index 0, and every card counts toward
                            // its length. For example, five cards give cardsPlayed 5.
                            cardValue = playedCards[currentSeat][0] % 13;
                            cardsPlayed = playedCounts[currentSeat];
                            break;
                        case 2:
                            cardValue = playedCards[currentSeat][0] % 13;
                            // A pair chain's length is its cards halved. For example, 6 cards give
                            // 3 pairs.
                            cardsPlayed = playedCounts[currentSeat] / 2;
                            break;
                        case 3:
                            cardValue = playedCards[currentSeat][0] % 13;
                            // A triple chain's length is its cards divided by three. For example,
                            // 9 cards give 3 triples.
                            cardsPlayed = playedCounts[currentSeat] / 3;
                            break;
                        case 4:
                        case 5:
                        case 7:
                            cardValue = playedCards[currentSeat][0] % 13;
                            cardsPlayed = 1;
                            break;
                        case 6:
                            // A joker keeps its raw index so that a later single must exceed 52 or
                            // 53 to beat it.
                            if (playedCards[currentSeat][0] >= 52) {
                                cardValue = playedCards[currentSeat][0];
                            } else {
                                cardValue = playedCards[currentSeat][0] % 13;
                            }
                            cardsPlayed = 1;
                            break;
                        case 9:
                            cardValue = playedCards[currentSeat][2] % 13;
                            // Each unit is a triple plus one single, so the length is the cards
                            // divided by four. For example, 8 cards give 2 units.
                            cardsPlayed = playedCounts[currentSeat] / 4;
                            break;
                        case 10:
                            cardValue = playedCards[currentSeat][2] % 13;
                            // Each unit is a triple plus one pair. For example, 10 cards give 10 /
                            // 5 = 2 units.
                            cardsPlayed = playedCounts[currentSeat] / 5;
                            break;
                        case 11:
                        case 12:
                            // Index 2 falls inside the triple whichever side the extra cards are
                            // on. With four cards, both XXXY and YXXX put a tripled card there.
                            // With five cards, both XXXYY and YYXXX do.
                            cardValue = playedCards[currentSeat][2] % 13;
                            cardsPlayed = 1;
                            break;
                        // Any other mode leaves cardValue and cardsPlayed as they were.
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
                            cardValue = playedCards[currentSeat][0] % 13;
                            mode = 7;
                            cardsPlayed = 1;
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
                                cardValue = playedCards[currentSeat][0] % 13;
                                break;
                            case 5:
                                // A second card of exactly 52, with jokers ordered first, means
                                // both cards are jokers, so the pair becomes a joker pair.
                                if (playedCards[currentSeat][1] == 52) {
                                    mode = 8;
                                } else {
                                    cardValue = playedCards[currentSeat][0] % 13;
                                }
                                break;
                            case 6:
                                if (playedCards[currentSeat][0] >= 52) {
                                    cardValue = playedCards[currentSeat][0];
                                } else {
                                    cardValue = playedCards[currentSeat][0] % 13;
                                }
                                break;
                            case 9:
                            case 12:
                                cardValue = playedCards[currentSeat][2] % 13;
                                break;
                            case 10:
                                cardValue = playedCards[currentSeat][2] % 13;
                                break;
                            case 11:
                                // If the first and last of the four cards share a rank, all four
                                // match once the cards are grouped by rank. The play is then
                                // promoted to four of a kind, and index 1 still supplies its rank.
                                if (playedCards[currentSeat][0] % 13 == playedCards[currentSeat][3] % 13) {
                                    mode = 7;
                                    cardsPlayed = 1;
                                }
                                // Index 1 is inside the triple for both XXXY and YXXX.
                                cardValue = playedCards[currentSeat][1] % 13;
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
                            cardsPlayed = 1;
                            // A single joker stores its raw index (52 or 53), which ranks it above
                            // every plain card.
                            if (playedCards[currentSeat][0] >= 52) {
                                cardValue = playedCards[currentSeat][0];
                            } else {
                                cardValue = playedCards[currentSeat][0] % 13;
                            }
                            break;
                        case 2:
                            // Two jokers form mode 8. cardValue is not changed for this shape.
                            if (playedCards[currentSeat][0] >= 52 && playedCards[currentSeat][1] >= 52) {
                                mode = 8;
                                cardsPlayed = 1;
                            } else if (playedCards[currentSeat][0] < 52 && playedCards[currentSeat][0] % 13 == playedCards[currentSeat][1] % 13
                                    && containsValue(playedCards[currentSeat][0] % 13, piles[currentSeat].state.ranks)) {
                                mode = 5;
                                cardsPlayed = 1;
                                cardValue = playedCards[currentSeat][0] % 13;
                            } else {
                                invalid = true;
                            }
                            break;
                        case 3:
                            // Sorted cards group equal ranks, so matching first and third cards
                            // mean all three match. A leading joker fails the < 52 test.
                            if (playedCards[currentSeat][0] < 52 && playedCards[currentSeat][0] % 13 == playedCards[currentSeat][2] % 13) {
                                mode = 4;
                                cardsPlayed = 1;
                                cardValue = playedCards[currentSeat][0] % 13;
                            } else {
                                invalid = true;
                            }
                            break;
                        case 4:
                            // When index 1 holds 52, both jokers are present, because they are
                            // ordered first. This four-card shape is recorded as mode 13 with
                            // cardValue 53.
                            if (playedCards[currentSeat][1] == 52) {
                                mode = 13;
                                cardsPlayed = 1;
                                cardValue = 53;
                            } else if (playedCards[currentSeat][0] < 52 && playedCards[currentSeat][0] % 13 == playedCards[currentSeat][3] % 13) {
                                mode = 7;
                                cardsPlayed = 1;
                                cardValue = playedCards[currentSeat][0] % 13;
                            } else if ((playedCards[currentSeat][0] < 52 && playedCards[currentSeat][1] % 13 == playedCards[currentSeat][2] % 13
                                    && (playedCards[currentSeat][0] % 13 == playedCards[currentSeat][1] % 13 || playedCards[currentSeat][3] % 13 == playedCards[currentSeat][1] % 13))
                                    || (playedCards[currentSeat][0] >= 52 && playedCards[currentSeat][1] < 52 && playedCards[currentSeat][1] % 13 == playedCards[currentSeat][2] % 13
                                    && playedCards[currentSeat][2] % 13 == playedCards[currentSeat][3] % 13)) {
                                mode = 11;
                                cardsPlayed = 1;
                                cardValue = playedCards[currentSeat][1] % 13;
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
                                    // gives cardValue 3.
                                    if ((playedCards[currentSeat][1] % 13 == playedCards[currentSeat][2] % 13 && playedCards[currentSeat][3] % 13 == playedCards[currentSeat][4] % 13
                                            && playedCards[currentSeat][2] % 13 != playedCards[currentSeat][3] % 13) || (playedCards[currentSeat][1] % 13 != playedCards[currentSeat][2] % 13
                                            && playedCards[currentSeat][2] % 13 == playedCards[currentSeat][3] % 13 && playedCards[currentSeat][3] % 13 == playedCards[currentSeat][4] % 13)) {
                                        mode = 12;
                                        cardsPlayed = 1;
                                        cardValue = playedCards[currentSeat][2] % 13;
                                    } else {
                                        invalid = true;
                                    }
                                } else {
                                    // When the first two cards differ, the five cards must be a
                                    // straight. Each card must be a non-joker below rank 12 and
                                    // exactly one rank above the next. For example, 7,6,5,4,3
                                    // gives mode 1, cardsPlayed 5 and cardValue 7.
                                    for (int j = 0; j < playedCounts[currentSeat] - 1; j++) {
                                        if (!(playedCards[currentSeat][j] < 52 && playedCards[currentSeat][j] % 13 < 12
                                                && playedCards[currentSeat][j] % 13 == playedCards[currentSeat][j + 1] % 13 + 1)) {
                                            invalid = true;
                                            break;
                                        }
                                    }
                                    if (!invalid) {
                                        mode = 1;
                                        cardsPlayed = playedCounts[currentSeat];
                                        cardValue = playedCards[currentSeat][0] % 13;
                                    }
                                }
                            } else {
                                invalid = true;
                            }
                            break;
                        case 6:
                            // Six cards are taken as two triples when the first rank is below 12,
                            // cards 0 and 2 match, and cards 4 and 5 match.
                            if (playedCards[currentSeat][0] < 52 && playedCards[currentSeat][0] % 13 < 12 && playedCards[currentSeat][0] % 13 == playedCards[currentSeat][2] % 13
                                    && playedCards[currentSeat][4] % 13 == playedCards[currentSeat][5] % 13) {
                                mode = 3;
                                cardsPlayed = 2;
                                cardValue = playedCards[currentSeat][0] % 13;
                            } else if (playedCards[currentSeat][0] < 52 && playedCards[currentSeat][0] % 13 < 12 && playedCards[currentSeat][0] % 13 == playedCards[currentSeat][1] % 13
                                    && playedCards[currentSeat][1] % 13 == playedCards[currentSeat][2] % 13 + 1 && playedCards[currentSeat][2] % 13 == playedCards[currentSeat][3] % 13
                                    && playedCards[currentSeat][3] % 13 == playedCards[currentSeat][4] % 13 + 1 && playedCards[currentSeat][4] % 13 == playedCards[currentSeat][5] % 13) {
                                mode = 2;
                                cardsPlayed = 3;
                                cardValue = playedCards[currentSeat][0] % 13;
                            } else if ((playedCards[currentSeat][0] < 52 && (playedCards[currentSeat][0] % 13 == playedCards[currentSeat][3] % 13
                                    || playedCards[currentSeat][1] % 13 == playedCards[currentSeat][4] % 13 || playedCards[currentSeat][2] % 13 == playedCards[currentSeat][5] % 13))
                                    || (playedCards[currentSeat][0] >= 52 && playedCards[currentSeat][1] < 52 && (playedCards[currentSeat][1] % 13 == playedCards[currentSeat][4] % 13
                                    || playedCards[currentSeat][2] % 13 == playedCards[currentSeat][5] % 13)) || (playedCards[currentSeat][1] == 52 && playedCards[currentSeat][2] % 13 == playedCards[currentSeat][5] % 13)) {
                                mode = 13;
                                cardsPlayed = 1;
                                cardValue = playedCards[currentSeat][2] % 13;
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
                                    cardsPlayed = playedCounts[currentSeat];
                                    cardValue = playedCards[currentSeat][0] % 13;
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
                                cardsPlayed = playedCounts[currentSeat];
                                cardValue = playedCards[currentSeat][0] % 13;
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
                            // cardsPlayed 2 and cardValue 10.
                            if (count1 >= 3 && count2 >= 3) {
                                mode = 9;
                                cardsPlayed = playedCounts[currentSeat] / 4;
                                cardValue = face;
                            } else if (playedCards[currentSeat][0] < 52 && playedCards[currentSeat][0] % 13 < 12 && playedCards[currentSeat][0] % 13 == playedCards[currentSeat][1] % 13) {
                                for (int i = 0; i < playedCounts[currentSeat] - 1; i += 2) {
                                    if (!(playedCards[currentSeat][i] % 13 == playedCards[currentSeat][i + 1] % 13) || (i < playedCounts[currentSeat] - 2 && !(playedCards[currentSeat][i] % 13 == playedCards[currentSeat][i + 2] % 13 + 1))) {
                                        invalid = true;
                                        break;
                                    }
                                }
                                if (!invalid) {
                                    mode = 2;
                                    cardsPlayed = playedCounts[currentSeat] / 2;
                                    cardValue = playedCards[currentSeat][0] % 13;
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
                                    cardsPlayed = playedCounts[currentSeat];
                                    cardValue = playedCards[currentSeat][0] % 13;
                                }
                            }
                            break;
                        }
                        case 9:
                            // If the first two cards match, the nine cards must be three triples.
                            // Each group of three must share a rank that is one above the next
                            // group. For example, 9,9,9,8,8,8,7,7,7 gives cardsPlayed 3.
                            if (playedCards[currentSeat][0] < 52 && playedCards[currentSeat][0] % 13 < 12 && playedCards[currentSeat][0] % 13 == playedCards[currentSeat][1] % 13) {
                                for (int i = 0; i < playedCounts[currentSeat] - 1; i += 3) {
                                    if (!(playedCards[currentSeat][i] % 13 < 12 && playedCards[currentSeat][i] % 13 == playedCards[currentSeat][i + 1] % 13
                                            && playedCards[currentSeat][i + 1] % 13 == playedCards[currentSeat][i + 2] % 13 && playedCards[currentSeat][i] % 13 == playedCards[currentSeat][i + 3] % 13 + 1)) {
                                        invalid = true;
                                        break;
                                    }
                                }
                                if (!invalid) {
                                    mode = 3;
                                    cardsPlayed = playedCounts[currentSeat] / 3;
                                    cardValue = playedCards[currentSeat][0] % 13;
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
                                    cardsPlayed = playedCounts[currentSeat];
                                    cardValue = playedCards[currentSeat][0] % 13;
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
                                        cardsPlayed = playedCounts[currentSeat] / 2;
                                        cardValue = playedCards[currentSeat][0] % 13;
                                    }
                                } else if ((playedCards[currentSeat][1] % 13 == playedCards[currentSeat][2] % 13 && playedCards[currentSeat][2] % 13 == playedCards[currentSeat][3] % 13 + 1
                                        && playedCards[currentSeat][3] % 13 == playedCards[currentSeat][4] % 13 && playedCards[currentSeat][4] % 13 == playedCards[currentSeat][5] % 13
                                        && playedCards[currentSeat][6] % 13 == playedCards[currentSeat][7] % 13) || (playedCards[currentSeat][1] % 13 != playedCards[currentSeat][2] % 13
                                        && playedCards[currentSeat][2] % 13 == playedCards[currentSeat][3] % 13 && playedCards[currentSeat][3] % 13 == playedCards[currentSeat][4] % 13
                                        && playedCards[currentSeat][4] % 13 == playedCards[currentSeat][5] % 13 + 1 && playedCards[currentSeat][5] % 13 == playedCards[currentSeat][6] % 13
                                        && playedCards[currentSeat][6] % 13 == playedCards[currentSeat][7] % 13)) {
                                    mode = 10;
                                    cardsPlayed = playedCounts[currentSeat] / 5;
                                    cardValue = playedCards[currentSeat][2] % 13;
                                } else if ((playedCards[currentSeat][1] % 13 != playedCards[currentSeat][2] % 13 && playedCards[currentSeat][2] % 13 == playedCards[currentSeat][3] % 13
                                        && playedCards[currentSeat][3] % 13 != playedCards[currentSeat][4] % 13 && playedCards[currentSeat][4] % 13 == playedCards[currentSeat][5] % 13
                                        && playedCards[currentSeat][5] % 13 == playedCards[currentSeat][6] % 13 && playedCards[currentSeat][6] % 13 == playedCards[currentSeat][7] % 13 + 1
                                        && playedCards[currentSeat][7] % 13 == playedCards[currentSeat][8] % 13)) {
                                    mode = 10;
                                    cardsPlayed = playedCounts[currentSeat] / 5;
                                    cardValue = playedCards[currentSeat][3] % 13;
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
                                    cardsPlayed = playedCounts[currentSeat];
                                    cardValue = playedCards[currentSeat][0] % 13;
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
                                cardsPlayed = playedCounts[currentSeat];
                                cardValue = playedCards[currentSeat][0] % 13;
                            }
                            break;
                        case 12: {
                            // Twelve cards whose first two match are tested as triple-based shapes
                            // or as six pairs.
                            if (playedCards[currentSeat][0] < 52 && playedCards[currentSeat][0] % 13 < 12 && playedCards[currentSeat][0] % 13 == playedCards[currentSeat][1] % 13) {
                                int face2 = 0;
                                // face2 picks the top triple's rank. If cards 0-2 match, the play
                                // starts with a triple. Otherwise, if cards 3 and 4 match, it is
                                // read from index 2. If neither holds, only a chain of six pairs
                                // remains.
                                if (playedCards[currentSeat][1] % 13 == playedCards[currentSeat][2] % 13) {
                                    face2 = playedCards[currentSeat][0] % 13;
                                } else if (playedCards[currentSeat][3] % 13 == playedCards[currentSeat][4] % 13) {
                                    face2 = playedCards[currentSeat][2] % 13;
                                } else {
                                    for (int i = 0; i < playedCounts[currentSeat] - 1; i += 2) {
                                        if (!(playedCards[currentSeat][i] % 13 == playedCards[currentSeat][i + 1] % 13) || (i < playedCounts[currentSeat] - 2 && !(playedCards[currentSeat][i] % 13 == playedCards[currentSeat][i + 2] % 13 + 1))) {
                                            invalid = true;
                                            break;
                                        }
                                    }
                                    if (!invalid) {
                                        mode = 2;
                                        cardsPlayed = playedCounts[currentSeat] / 2;
                                        cardValue = playedCards[currentSeat][0] % 13;
                                    }
                                }
                                // This counts cards at face2 and the three ranks below it. Three
                                // or more at all four ranks make four triples:
                                // 9,9,9,8,8,8,7,7,7,6,6,6 gives mode 3, cardsPlayed 4 and
                                // cardValue 9. Three ranks covered make three triples with
                                // singles, with cardsPlayed 12 / 4 = 3.
                                if (face2 != 0) {
                                    int count1 = 0;
                                    int count2 = 0;
                                    int count3 = 0;
                                    int count4 = 0;
                                    for (int i = 0; i < playedCounts[currentSeat]; i++) {
                                        if (playedCards[currentSeat][i] % 13 == face2) {
                                            count1++;
                                        } else if (playedCards[currentSeat][i] % 13 == face2 - 1) {
                                            count2++;
                                        } else if (playedCards[currentSeat][i] % 13 == face2 - 2) {
                                            count3++;
                                        } else if (playedCards[currentSeat][i] % 13 == face2 - 3) {
                                            count4++;
                                        }
                                    }
                                    if (count1 >= 3 && count2 >= 3 && count3 >= 3 && count4 >= 3) {
                                        mode = 3;
                                        cardsPlayed = playedCounts[currentSeat] / 3;
                                        cardValue = face2;
                                    } else if (count1 >= 3 && count2 >= 3 && count3 >= 3) {
                                        mode = 9;
                                        cardsPlayed = playedCounts[currentSeat] / 4;
                                        cardValue = face2;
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
                                    cardsPlayed = playedCounts[currentSeat];
                                    cardValue = playedCards[currentSeat][0] % 13;
                                }
                            } else {
                                // The remaining twelve-card case, such as a leading joker or a
                                // rank-12 single, takes the triple rank from index 3. It must find
                                // three triples on falling adjacent ranks.
                                int face3 = playedCards[currentSeat][3] % 13;
                                int count1 = 0;
                                int count2 = 0;
                                int count3 = 0;
                                for (int i = 0; i < playedCounts[currentSeat]; i++) {
                                    if (playedCards[currentSeat][i] % 13 == face3) {
                                        count1++;
                                    } else if (playedCards[currentSeat][i] % 13 == face3 - 1) {
                                        count2++;
                                    } else if (playedCards[currentSeat][i] % 13 == face3 - 2) {
                                        count3++;
                                    }
                                }
                                if (count1 >= 3 && count2 >= 3 && count3 >= 3) {
                                    mode = 9;
                                    cardsPlayed = playedCounts[currentSeat] / 4;
                                    cardValue = face3;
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
                                cardsPlayed = playedCounts[currentSeat] / 2;
                                cardValue = playedCards[currentSeat][0] % 13;
                            }
                            break;
                        case 15: {
                            // This counts distinct ranks among the leading cards, stopping at the
                            // first joker or rank-12 card. Fifteen cards then split as three
                            // triples with three pairs (6 ranks) or as five triples (5 ranks).
                            int count0 = 0;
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
                                    count0++;
                                }
                            }
                            if (count0 == 6) {
                                int face3;
                                // This finds where the triples start. If cards 1-2 match and 2-3
                                // differ, or the pairs sit first and cards 3-4 match, the top
                                // triple's rank is at index 2. Otherwise the triples follow the
                                // three pairs, and index 6 holds it.
                                if ((playedCards[currentSeat][1] % 13 == playedCards[currentSeat][2] % 13 && playedCards[currentSeat][2] % 13 != playedCards[currentSeat][3] % 13)
                                        || (playedCards[currentSeat][1] % 13 != playedCards[currentSeat][2] % 13 && playedCards[currentSeat][3] % 13 == playedCards[currentSeat][4] % 13
                                        && playedCards[currentSeat][4] % 13 != playedCards[currentSeat][5] % 13)) {
                                    face3 = playedCards[currentSeat][2] % 13;
                                } else {
                                    face3 = playedCards[currentSeat][6] % 13;
                                }
                                for (int i = 0; i < playedCounts[currentSeat]; i++) {
                                    if (playedCards[currentSeat][i] % 13 == face3) {
                                        countA++;
                                    } else if (playedCards[currentSeat][i] % 13 == face3 - 1) {
                                        countB++;
                                    } else if (playedCards[currentSeat][i] % 13 == face3 - 2) {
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
                                    cardsPlayed = 3;
                                    cardValue = face3;
                                }
                            } else if (count0 == 5) {
                                // For five triples, each group boundary (2/3, 5/6, 8/9, 11/12)
                                // must drop by exactly one rank.
                                if (!(playedCards[currentSeat][2] % 13 == playedCards[currentSeat][3] % 13 + 1 && playedCards[currentSeat][5] % 13 == playedCards[currentSeat][6] % 13 + 1
                                        && playedCards[currentSeat][8] % 13 == playedCards[currentSeat][9] % 13 + 1 && playedCards[currentSeat][11] % 13 == playedCards[currentSeat][12] % 13 + 1)) {
                                    invalid = true;
                                }
                                if (!invalid) {
                                    mode = 3;
                                    cardsPlayed = 5;
                                    cardValue = playedCards[currentSeat][0] % 13;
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
                                cardsPlayed = playedCounts[currentSeat] / 2;
                                cardValue = playedCards[currentSeat][0] % 13;
                            }
                            break;
                        case 18: {
                            // Eighteen cards split by distinct rank count: 6 ranks means six
                            // triples, and 9 ranks means nine pairs. The count stops early at a
                            // joker or rank 12, as in the fifteen-card case.
                            int count1 = 0;
                            int lastFace4 = -1;
                            for (int i = 0; i < playedCounts[currentSeat]; i++) {
                                if (!(playedCards[currentSeat][i] < 52 && playedCards[currentSeat][i] % 13 < 12)) {
                                    break;
                                }
                                if (lastFace4 != playedCards[currentSeat][i] % 13) {
                                    lastFace4 = playedCards[currentSeat][i] % 13;
                                    count1++;
                                }
                            }
                            if (count1 == 6) {
                                // Six triples need each group boundary, at 2/3 through 14/15, to
                                // drop by exactly one rank.
                                if (!(playedCards[currentSeat][2] % 13 == playedCards[currentSeat][3] % 13 + 1 && playedCards[currentSeat][5] % 13 == playedCards[currentSeat][6] % 13 + 1
                                        && playedCards[currentSeat][8] % 13 == playedCards[currentSeat][9] % 13 + 1 && playedCards[currentSeat][11] % 13 == playedCards[currentSeat][12] % 13 + 1
                                        && playedCards[currentSeat][14] % 13 == playedCards[currentSeat][15] % 13 + 1)) {
                                    invalid = true;
                                }
                                if (!invalid) {
                                    mode = 3;
                                    cardsPlayed = 6;
                                    cardValue = playedCards[currentSeat][0] % 13;
                                }
                            } else if (count1 == 9) {
                                for (int i = 0; i < playedCounts[currentSeat] - 1; i += 2) {
                                    if (!(playedCards[currentSeat][i] % 13 < 12 && playedCards[currentSeat][i] % 13 == playedCards[currentSeat][i + 1] % 13)
                                            || (i < playedCounts[currentSeat] - 2 && !(playedCards[currentSeat][i] % 13 == playedCards[currentSeat][i + 2] % 13 + 1))) {
                                        invalid = true;
                                        break;
                                    }
                                }
                                if (!invalid) {
                                    mode = 2;
                                    cardsPlayed = playedCounts[currentSeat] / 2;
                                    cardValue = playedCards[currentSeat][0] % 13;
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
                                cardsPlayed = playedCounts[currentSeat] / 2;
                                cardValue = playedCards[currentSeat][0] % 13;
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
                    // cardValue.
                    if (playedCounts[currentSeat] != Math.max(playedCounts[1], playedCounts[2])) {
                        if (playedCounts[currentSeat] == 4 && playedCards[currentSeat][0] % 13 == playedCards[currentSeat][3] % 13) {
                            cardValue = playedCards[currentSeat][0] % 13;
                            mode = 7;
                            cardsPlayed = 1;
                        } else if (playedCounts[currentSeat] == 2 && playedCards[currentSeat][1] >= 52) {
                            mode = 8;
                        } else {
                            invalid = true;
                        }
                    } else {
                        // A play matching the table's size must have the table's mode and beat
                        // cardValue in that mode's own terms.
                        switch (mode) {
                            case 1:
                                // A straight must pass isStraight, and its top rank must be
                                // strictly higher. For example, 8-high beats 7-high, but 7-high
                                // does not beat 7-high.
                                if (isStraight(playedCards[currentSeat]) && playedCards[currentSeat][0] % 13 > cardValue) {
                                    cardValue = playedCards[currentSeat][0] % 13;
                                } else {
                                    invalid = true;
                                }
                                break;
                            case 2: {
                                // The loop bound comes from the length of the whole row, and each
                                // pass checks pairs at j and j + 2 and their rank gap against
                                // cardValue.
                                int length = playedCards[currentSeat].length;
                                for (int j = 0; j < length >> 1; j++) {
                                    if (!isPair(playedCards[currentSeat], j)
                                            || !isPair(playedCards[currentSeat], j + 2)
                                            || playedCards[currentSeat][j] % 13
                                            != playedCards[currentSeat][j + 2] % 13 + 1
                                            || playedCards[currentSeat][0] % 13 <= cardValue) {
                                        invalid = true;
                                        break;
                                    }
                                }
                                if (!invalid && playedCards[currentSeat][0] % 13 > cardValue) {
                                    invalid = true;
                                }
                                break;
                            }
                            case 3:
                            case 9:
                            case 10: {
                                // The flag starts as true and is updated as start offsets j are
                                // scanned for cardsPlayed triples, spaced three apart, that fall
                                // by one rank. When a run is accepted, cardValue is read from j +
                                // 2, inside its first triple.
                                invalid = true;
                                int totalCards = playedCards[currentSeat].length;
                                for (int j = 0; j < totalCards - cardsPlayed * 3; j++) {
                                    for (int k = 0; k < cardsPlayed; k++) {
                                        if (!isTriple(playedCards[currentSeat], j + k * 3)) {
                                            invalid = false;
                                            break;
                                        }
                                    }
                                    if (!invalid) {
                                        for (int k = 0; k < cardsPlayed - 1; k++) {
                                            if (!(playedCards[currentSeat][j + k * 3] % 13
                                                    == playedCards[currentSeat][j + (k + 1) * 3] % 13 + 1)) {
                                                invalid = true;
                                                break;
                                            }
                                        }
                                        if (invalid) {
                                            continue;
                                        } else {
                                            cardValue = playedCards[currentSeat][j + 2] % 13;
                                            break;
                                        }
                                    }
                                }
                                // For triples with pairs, the whole row is also walked. Each step
                                // must begin a pair (skip 2) or a triple (skip 3); any other card
                                // makes the play invalid.
                                if (!invalid && mode == 10) {
                                    for (int j = 0; j < totalCards - 1; j++) {
                                        if (isPair(playedCards[currentSeat], j)) {
                                            j++;
                                        } else if (isTriple(playedCards[currentSeat], j)) {
                                            j += 2;
                                        } else {
                                            invalid = true;
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                            case 4:
                                // A triple must lead with a strictly higher rank than cardValue.
                                if (isTriple(playedCards[currentSeat], 0) && playedCards[currentSeat][0] % 13 > cardValue) {
                                    cardValue = playedCards[currentSeat][0] % 13;
                                } else {
                                    invalid = true;
                                }
                                break;
                            case 5:
                                // With jokers ordered first, a second card of 52 or more means a
                                // joker pair. It replaces the pair mode with no rank comparison.
                                if (playedCards[currentSeat][1] >= 52) {
                                    mode = 8;
                                } else if (isPair(playedCards[currentSeat], 0) && playedCards[currentSeat][0] % 13 > cardValue) {
                                    cardValue = playedCards[currentSeat][0] % 13;
                                } else {
                                    invalid = true;
                                }
                                break;
                            case 6:
                                // A single joker compares by raw index, so 53 beats a stored 52 or
                                // any rank. For example, a 52 against a stored 53 fails the first
                                // test, and its rank 0 (52 % 13) then fails the second, so it is
                                // invalid.
                                if (playedCards[currentSeat][0] >= 52 && playedCards[currentSeat][0] > cardValue) {
                                    cardValue = playedCards[currentSeat][0];
                                } else if (playedCards[currentSeat][0] % 13 > cardValue) {
                                    cardValue = playedCards[currentSeat][0] % 13;
                                } else {
                                    invalid = true;
                                }
                                break;
                            case 7:
                                // Four of a kind needs isBomb at index 0 and a strictly higher
                                // rank.
                                if (isBomb(playedCards[currentSeat], 0) && playedCards[currentSeat][0] % 13 > cardValue) {
                                    cardValue = playedCards[currentSeat][0] % 13;
                                } else {
                                    invalid = true;
                                }
                                break;
                            case 11:
                                // If all four cards of a triple-with-one share a rank, the play is
                                // promoted to four of a kind, and its rank is taken without
                                // comparing it to cardValue.
                                if (playedCards[currentSeat][0] % 13 == playedCards[currentSeat][3] % 13) {
                                    mode = 7;
                                    cardsPlayed = 1;
                                    cardValue = playedCards[currentSeat][0] % 13;
                                } else if ((isTriple(playedCards[currentSeat], 0) || isTriple(playedCards[currentSeat], 1)) && playedCards[currentSeat][1] % 13 > cardValue) {
                                    cardValue = playedCards[currentSeat][1] % 13;
                                } else {
                                    invalid = true;
                                }
                                break;
                            case 12:
                                // A triple-with-pair may be XXXYY or YYXXX. Index 2 is in the
                                // triple for both layouts and must beat cardValue.
                                if ((isTriple(playedCards[currentSeat], 0) && isPair(playedCards[currentSeat], 3))
                                        || (isTriple(playedCards[currentSeat], 2) && isPair(playedCards[currentSeat], 0))) {
                                    if (playedCards[currentSeat][2] % 13 > cardValue) {
                                        cardValue = playedCards[currentSeat][2] % 13;
                                    } else {
                                        invalid = true;
                                    }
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
        // An accepted play is committed through chooseMove(0). The marked cards are then removed
        // from the hand, and the turn passes on.
        if (!invalid) {
            chooseMove(0);
            // i-- re-reads the same index after each removal, because the following card is
            // expected to move into the freed slot. Shrinking handSizes keeps the loop bound in
            // step with the shortened hand.
            for (int i = 0; i < handSizes[currentSeat]; i++) {
                if (faceUp[i] == 1) {
                    removeAt(faceUp, i);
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
            // The seat index only moves up by one here. The incoming seat's done flag and played
            // buffer are then cleared so its turn starts empty.
            currentSeat++;
            done[currentSeat] = 0;
            for (int i = 0; i < playedCounts[currentSeat]; i++) {
                playedCards[currentSeat][i] = 0;
            }
            playedCounts[currentSeat] = 0;
            // A zero leadCount sends the next evaluation through the recognition path rather than
            // the preset-mode path.
            leadCount = 0;
            candidates.removeAllElements();
            cursor = 0;
            handReady[currentSeat] = 0;
            return;
        }
        // On rejection, all marks are cleared over seat 0's hand length, so the player has to
        // select again.
        for (int i = 0; i < handSizes[0]; i++) {
            faceUp[i] = 0;
        }
        // Emptying the buffer and zeroing the count lets the next attempt fill playedCards from
        // index 0 again.
        for (int i = 0; i < playedCounts[currentSeat]; i++) {
            playedCards[currentSeat][i] = 0;
        }
        playedCounts[currentSeat] = 0;
    }
}
