/*
 * Carries out one seat's move in a three-seat card game where one seat is the landlord (`leader`)
 * and the other two play against it. `chooseCards` does nothing until `chargeHeld` is set, which
 * the animation counter does for opponents. It then reads the kind of play to beat from the static
 * `mode` and gathers candidate ranks that beat `cardsDealt` from the seat's `CardGrouper` lists.
 * For seat 0 it only marks the suggested cards in `faceUp`, while an opponent's cards move from
 * `hands` into `playedCards`, sometimes through `movePile`, `movePileFallback` or `markPileStuck`.
 * Afterwards it refreshes the opponent's hand, flags a seat with two or fewer cards, and may pass
 * the turn on while clearing that seat's per-turn state. A card's rank is its byte value modulo
 * 13, and values of 52 and above pass the rank tests below regardless of rank.
 */
import java.util.Vector;

/**
 * Game state and the moves of the players of the card game.
 */
public final class GameLogic {

    private int cardWidth;
    private int barHeight;
    private byte[] discard;
    private byte[] dealt;

    /** The groups of cards found in each player's hand.*/
    private CardGrouper[] piles;
    private CardGrouper[] foundations;

    /** The cards that each player holds.*/
    private byte[][] hands;
    /** The amount of cards left in each player's hand.*/
    int[] handSizes;

    /** The cards marked in the user's hand.*/
    byte[] faceUp;

    /**
     * Cleared for the current seat at the end of every move, and for an opponent when it plays the
     * jokers or a bomb under kind 13.
     */
    private byte[] handReady;

    /** Set for a player who has two cards or fewer left.*/
    private byte[] flags;
    /** Set for a player who has passed.*/
    private byte[] done;

    /** Which candidate the user's marked cards are taken from; 0 if none.*/
    byte leadCount;

    /** The cards each player played in the current turn.*/
    private byte[][] playedCards;
    /** The amount of cards each player played in the current turn.*/
    private int[] playedCounts;

    private boolean finished2;

    /**
     * Reset to 0 each time the turn passes to the next seat.
     */
    byte cursor;

    /** The seat of the landlord.*/
    private byte leader;

    /** The seat whose turn it is.*/
    byte currentSeat;

    /** The number of groups in the play to beat.*/
    private int cardsPlayed;

    /** The rank that a following play must beat.*/
    private int cardsDealt;

    /** The kind of the play to beat; 0 when a player leads freely.*/
    static byte mode;

    /**
     * Counts animation frames while an opponent waits to move. Once it passes 15, `chargeHeld` is
     * set and the count starts again from 0.
     */
    private byte stallCount;
    /** If a seat is due to move.*/
    private boolean chargeHeld;
    /** If an opponent picks from all the combinations in its hand.*/
    private boolean skipAllowed;

    /** The candidate ranks for the current move.*/
    private Vector candidates;

    /** The rank that the kicker cards must not have.*/
    private int excludedRank;

    /** The character of each opponent.*/
    private byte[] contractIndex;

    private boolean extraEnabled;

    /**
     * May be null; when present, every element is zeroed at the end of each move.
     */
    private byte[] levels;

    /** The cards taken so far for the current group.*/
    private byte countInRun;

    /**
     * Makes the move of a seat: an opponent plays cards or passes, and for seat 0
     * the cards to suggest are marked. Then the turn passes on.
     *
     * @param seat the seat index.
     */
    private void chooseCards(int seat) {
        // With animations on, an opponent's move is delayed by counting only frames that changed
        // while no slide is ending and `slideX` is not positive. With animations off, this block
        // leaves `chargeHeld` as it was.
        if (Sprite.animationsEnabled) {
            if (Sprite.frameChanged && !LandlordCanvas.slideEnding && LandlordCanvas.slideX <= 0) {
                if (seat != 0) {
                    // The pre-increment means the 16th counted frame is the first to exceed 15 and
                    // release the move, for example counts 1 to 15 wait and 16 fires.
                    if (++stallCount > 15) {
                        chargeHeld = true;
                        stallCount = 0;
                    }
                }
            }
        }
        // Without a pending charge the method returns having changed nothing, so a later call
        // retries. Seat 0 also needs `leadCount` above 0, meaning the user has asked for a
        // suggestion, before anything is worked out for it.
        if (chargeHeld && (seat != 0 || leadCount != 0)) {
            // The played count is reset before the move fills `playedCards` again from index 0.
            // For seat 0 this makes `playedCounts[0]` zero, so the next test depends only on seats
            // 1 and 2.
            playedCounts[seat] = 0;
            // Clearing every mark first means only the newly suggested cards end up marked in seat
            // 0's hand.
            if (seat == 0) {
                for (int i = handSizes[seat] - 1; i >= 0; i--) {
                    faceUp[i] = 0;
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
                    style = (byte) Integer.parseInt(Reveries.characters[contractIndex[seat]][9]);
                }
                // the aggressive mode
                if (style != 1 && style != 2 && (mode == 4 && piles[seat].triples.size() == 0
                        || seat != leader && handSizes[leader] < 10
                        || seat == leader && (handSizes[(seat + 2) % 3] < 10 || handSizes[(seat + 1) % 3] < 10))) {
                    // With `skipAllowed` set, the candidate search below reads the wider
                    // `allGroups` lists instead of the seat's own groups. It is set when the kind
                    // is a lone triplet and the seat has no triples, when a non-leader sees the
                    // leader under 10 cards, or when the leader sees either other seat under 10.
                    // For example, seat 1 with leader 2 holding 9 cards qualifies.
                    skipAllowed = true;
                    // For a single, the wide search is turned back off when the seat's first own
                    // single already beats the rank in play. For example, a first single of 7
                    // against `cardsDealt` 5 clears `skipAllowed`.
                    if (mode == 6) {
                        if (piles[seat].singles.size() > 0) {
                            int t = (Integer) piles[seat].singles.elementAt(0);
                            if (t > cardsDealt) {
                                skipAllowed = false;
                            }
                        }
                    }
                    // The same check is made for a pair against the seat's first own pair.
                    if (mode == 5) {
                        if (piles[seat].pairs.size() > 0) {
                            int t1 = (Integer) piles[seat].pairs.elementAt(0);
                            if (t1 > cardsDealt) {
                                skipAllowed = false;
                            }
                        }
                    }
                }
                // Each kind below fills `candidates` only if it is empty, so seat 0's repeated
                // suggestion calls reuse the same list and step through it with `leadCount`.
                switch (mode) {
                    case 0:
                        // Kind 0 means nothing is in play to beat, so `leadMove` chooses a free
                        // lead.
                        leadMove(seat);
                        break;
                    case 1:// straight
                        // The seat's own straights are searched for seat 0 only when candidates
                        // already exist. For an opponent of style 0, 3 or 4, they are searched
                        // when the wide search is off and the leader is not flagged. Otherwise
                        // `allGroups` is used.
                        if (candidates.size() > 0 || (seat != 0 && !skipAllowed && flags[leader] != 1 && style != 1 && style != 2)) {
                            if (candidates.size() == 0) {
                                // The list is walked from its last entry down, so candidates come
                                // out in reverse list order and index 0 of `candidates` holds the
                                // one found from the highest index.
                                for (int i = piles[seat].straights.size() - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].straights.elementAt(i);
                                    // Each entry stands for a run of five, and a run of
                                    // `cardsPlayed` cards needs `cardsPlayed - 5` further
                                    // consecutive entries. The test is the same as requiring `t +
                                    // (cardsPlayed - 5)` to exceed `cardsDealt`.
                                    if (t > cardsDealt - (cardsPlayed - 5)) {
                                        int k;
                                        for (k = 0; k < cardsPlayed - 5; k++) {
                                            // The scan stops at the first missing consecutive
                                            // entry. For example, with `cardsPlayed` 7 and
                                            // `cardsDealt` 9, an entry 8 followed by 9 and 10 in
                                            // the list gives k = 2 and candidate 10.
                                            if (!containsValue(t + k + 1, piles[seat].straights)) {
                                                break;
                                            }
                                        }
                                        // Only a complete run is kept, and the value stored is its
                                        // last rank, `t + k`, which is the number compared with
                                        // `cardsDealt`.
                                        if (k >= cardsPlayed - 5) {
                                            candidates.addElement(new Integer(t + k));
                                        }
                                    }
                                }
                            }
                        } else {
                            if (candidates.size() == 0) {
                                // Same run search as above, over the wider `allGroups` list of
                                // straights.
                                for (int i = piles[seat].allGroups.straights.size() - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].allGroups.straights.elementAt(i);
                                    if (t > cardsDealt - (cardsPlayed - 5)) {
                                        int k;
                                        for (k = 0; k < cardsPlayed - 5; k++) {
                                            if (!containsValue(t + k + 1, piles[seat].allGroups.straights)) {
                                                break;
                                            }
                                        }
                                        if (k >= cardsPlayed - 5) {
                                            candidates.addElement(new Integer(t + k));
                                        }
                                    }
                                }
                            }
                        }
                        // Seat 0 always uses `movePile`. The number passed is 1 for straights and
                        // singles, 2 for pair kinds and 3 for triplet kinds.
                        if (seat == 0) {
                            movePile(seat, 1);
                        } else {
                            // Only opponents reach this choice. Styles 0, 3 and 4 may stand aside
                            // or fall back to `movePileFallback`, while styles 1 and 2 use
                            // `movePile` unless style 2 stands aside.
                            switch (style) {
                                case 0:
                                case 3:
                                case 4:
                                    // A style 3 non-leader takes `markPileStuck` as long as the
                                    // leader holds more than 8 cards, before any other test.
                                    if (style == 3 && seat != leader && handSizes[leader] > 8) {
                                        markPileStuck(seat);
                                        break;
                                    }
                                    // The last two clauses hold when, by the `done` flags, the
                                    // other non-leader's play is the one standing. Either the
                                    // leader sits next (seat + 1) and the seat before (seat + 2)
                                    // did not pass, or the leader sat before and passed. For seat
                                    // 1 with leader 2, that means `done[0]` is 0. The seat then
                                    // stands aside if the rank to beat exceeds 5 or that other
                                    // non-leader has two or fewer cards left.
                                    if (flags[leader] == 0 && seat != leader && ((cardsDealt > 5) || ((seat + 1) % 3 == leader && done[(seat + 2) % 3] == 0 && flags[(seat + 2) % 3] == 1) || ((seat + 2) % 3 == leader && done[(seat + 2) % 3] == 1 && flags[(seat + 1) % 3] == 1)) && flags[seat] == 0 && (((seat + 1) % 3 == leader && done[(seat + 2) % 3] == 0) || ((seat + 2) % 3 == leader && done[(seat + 2) % 3] == 1))) {
                                        markPileStuck(seat);
                                    } else {
                                        // In every other case the opponent tries to beat the play
                                        // through `movePileFallback`.
                                        movePileFallback(seat, 1);
                                    }
                                    break;
                                case 1:
                                case 2:
                                    // Style 2 stands aside whenever the other non-leader's play
                                    // stands and neither the leader nor this seat is flagged,
                                    // whatever the rank. Style 1 always plays through `movePile`.
                                    if (style == 2 && flags[leader] == 0 && flags[seat] == 0 && (((seat + 1) % 3 == leader && done[(seat + 2) % 3] == 0) || ((seat + 2) % 3 == leader && done[(seat + 2) % 3] == 1))) {
                                        markPileStuck(seat);
                                    } else {
                                        movePile(seat, 1);
                                    }
                                    break;
                            }
                        }
                        break;
                    case 2:// chain of pairs
                        if (candidates.size() > 0 || (seat != 0 && !skipAllowed && style != 1 && style != 2)) {
                            if (candidates.size() == 0) {
                                // Pair chains use the same search as straights, with entries
                                // standing for three consecutive pairs.
                                for (int i = piles[seat].pairStraights.size() - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].pairStraights.elementAt(i);
                                    // A chain of `cardsPlayed` pairs needs `cardsPlayed - 3`
                                    // further entries. For example, with `cardsPlayed` 4 and
                                    // `cardsDealt` 6, entries 6 and 7 give candidate 7.
                                    if (t > cardsDealt - (cardsPlayed - 3)) {
                                        int k;
                                        for (k = 0; k < cardsPlayed - 3; k++) {
                                            if (!containsValue(t + k + 1, piles[seat].pairStraights)) {
                                                break;
                                            }
                                        }
                                        if (k >= cardsPlayed - 3) {
                                            candidates.addElement(new Integer(t + k));
                                        }
                                    }
                                }
                            }
                        } else {
                            if (candidates.size() == 0) {
                                // Same pair-chain search over `allGroups`.
                                for (int i = piles[seat].allGroups.pairStraights.size() - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].allGroups.pairStraights.elementAt(i);
                                    if (t > cardsDealt - (cardsPlayed - 3)) {
                                        int k;
                                        for (k = 0; k < cardsPlayed - 3; k++) {
                                            if (!containsValue(t + k + 1, piles[seat].allGroups.pairStraights)) {
                                                break;
                                            }
                                        }
                                        if (k >= cardsPlayed - 3) {
                                            candidates.addElement(new Integer(t + k));
                                        }
                                    }
                                }
                            }
                        }
                        if (seat == 0) {
                            movePile(seat, 2);
                        } else {
                            switch (style) {
                                case 0:
                                case 3:
                                case 4:
                                    if (style == 3 && seat != leader && handSizes[leader] > 8) {
                                        markPileStuck(seat);
                                        break;
                                    }
                                    // Same standing-aside rule as for straights, with the same
                                    // rank threshold of 5.
                                    if (flags[leader] == 0 && seat != leader && ((cardsDealt > 5) || ((seat + 1) % 3 == leader && done[(seat + 2) % 3] == 0 && flags[(seat + 2) % 3] == 1) || ((seat + 2) % 3 == leader && done[(seat + 2) % 3] == 1 && flags[(seat + 1) % 3] == 1)) && flags[seat] == 0 && (((seat + 1) % 3 == leader && done[(seat + 2) % 3] == 0) || ((seat + 2) % 3 == leader && done[(seat + 2) % 3] == 1))) {
                                        markPileStuck(seat);
                                    } else {
                                        movePileFallback(seat, 2);
                                    }
                                    break;
                                case 1:
                                case 2:
                                    if (style == 2 && flags[leader] == 0 && flags[seat] == 0 && (((seat + 1) % 3 == leader && done[(seat + 2) % 3] == 0) || ((seat + 2) % 3 == leader && done[(seat + 2) % 3] == 1))) {
                                        markPileStuck(seat);
                                    } else {
                                        movePile(seat, 2);
                                    }
                                    break;
                            }
                        }
                        break;
                    case 3:
                    case 9:
                    case 10:// chain of triplets, alone or with single or pair kickers
                        if (candidates.size() > 0 || (seat != 0 && !skipAllowed && style != 1 && style != 2)) {
                            if (candidates.size() == 0) {
                                // Triplet chains use entries that stand for two consecutive
                                // triplets, so a chain of `cardsPlayed` triplets needs
                                // `cardsPlayed - 2` further entries.
                                for (int i = piles[seat].tripletStraights.size() - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].tripletStraights.elementAt(i);
                                    // For example, with `cardsPlayed` 3 and `cardsDealt` 8, the
                                    // entry 8 followed by 9 gives candidate 9, which beats 8.
                                    if (t > cardsDealt - (cardsPlayed - 2)) {
                                        int k;
                                        for (k = 0; k < cardsPlayed - 2; k++) {
                                            if (!containsValue(t + k + 1, piles[seat].tripletStraights)) {
                                                break;
                                            }
                                        }
                                        if (k >= cardsPlayed - 2) {
                                            candidates.addElement(new Integer(t + k));
                                        }
                                    }
                                }
                            }
                        } else {
                            if (candidates.size() == 0) {
                                // Same triplet-chain search over `allGroups`.
                                for (int i = piles[seat].allGroups.tripletStraights.size() - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].allGroups.tripletStraights.elementAt(i);
                                    if (t > cardsDealt - (cardsPlayed - 2)) {
                                        int k;
                                        for (k = 0; k < cardsPlayed - 2; k++) {
                                            if (!containsValue(t + k + 1, piles[seat].allGroups.tripletStraights)) {
                                                break;
                                            }
                                        }
                                        if (k >= cardsPlayed - 2) {
                                            candidates.addElement(new Integer(t + k));
                                        }
                                    }
                                }
                            }
                        }
                        if (seat == 0) {
                            movePile(seat, 3);
                        } else {
                            switch (style) {
                                case 0:
                                case 3:
                                case 4:
                                    if (style == 3 && seat != leader && handSizes[leader] > 8) {
                                        markPileStuck(seat);
                                        break;
                                    }
                                    // For triplet chains there is no rank threshold. A style 0, 3
                                    // or 4 non-leader stands aside whenever the other non-leader's
                                    // play stands and neither it nor the leader is flagged.
                                    if (flags[leader] == 0 && seat != leader && flags[seat] == 0 && (((seat + 1) % 3 == leader && done[(seat + 2) % 3] == 0) || ((seat + 2) % 3 == leader && done[(seat + 2) % 3] == 1))) {
                                        markPileStuck(seat);
                                    } else {
                                        movePileFallback(seat, 3);
                                    }
                                    break;
                                case 1:
                                case 2:
                                    if (style == 2 && flags[leader] == 0 && flags[seat] == 0 && (((seat + 1) % 3 == leader && done[(seat + 2) % 3] == 0) || ((seat + 2) % 3 == leader && done[(seat + 2) % 3] == 1))) {
                                        markPileStuck(seat);
                                    } else {
                                        movePile(seat, 3);
                                    }
                                    break;
                            }
                        }
                        // Kicker cards are taken only for an opponent that found candidates and
                        // has not passed, or for seat 0 when its `leadCount` is within the
                        // candidate list. Otherwise the kind ends here with just the triplets
                        // handled.
                        if (!(seat != 0 && candidates.size() > 0 && done[seat] == 0) && !(seat == 0 && leadCount > 0 && candidates.size() >= leadCount)) {
                            break;
                        }
                        // pick the kicker cards
                        int k = 0;
                        if (mode == 9) {
                            // When the seat's own singles cover every triplet, kickers are taken
                            // from the end of that list backwards. Each new `k` moves `t` one
                            // entry earlier, so each card found advances the target rank.
                            if (piles[seat].singles.size() >= cardsPlayed) {
                                for (int i = handSizes[seat] - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].singles.elementAt(piles[seat].singles.size() - 1 - k);
                                    if (hands[seat][i] % 13 == t) {
                                        if (seat == 0) {
                                            faceUp[i] = 1;
                                        } else {
                                            playedCards[seat][playedCounts[seat]++] = hands[seat][i];
                                            removeAt(hands[seat], i);
                                            handSizes[seat]--;
                                            // The `i++` cancels the loop's `i--`, so index `i` is
                                            // examined again after a card is taken out there.
                                            i++;
                                        }
                                        k++;
                                        if (k >= cardsPlayed) {
                                            break;
                                        }
                                    }
                                }
                            } else {
                                // Without enough own singles, any card qualifies unless its rank
                                // lies in the band `excludedRank - cardsPlayed + 1` up to
                                // `excludedRank`. For example, `excludedRank` 7 with `cardsPlayed`
                                // 2 skips ranks 6 and 7, while values of 52 and above are always
                                // allowed.
                                for (int i = handSizes[seat] - 1; i >= 0; i--) {
                                    if (hands[seat][i] % 13 > excludedRank || hands[seat][i] % 13 <= excludedRank - cardsPlayed || hands[seat][i] >= 52) {
                                        if (seat == 0) {
                                            faceUp[i] = 1;
                                        } else {
                                            playedCards[seat][playedCounts[seat]++] = hands[seat][i];
                                            removeAt(hands[seat], i);
                                            handSizes[seat]--;
                                            i++;
                                        }
                                        k++;
                                        if (k >= cardsPlayed) {
                                            break;
                                        }
                                    }
                                }
                            }
                        } else if (mode == 10) {
                            // Pair kickers from the seat's own pairs: `countInRun` counts the two
                            // cards of the current pair, and only a completed pair advances `k` to
                            // the next entry from the end.
                            if (piles[seat].pairs.size() >= cardsPlayed) {
                                for (int i = handSizes[seat] - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].pairs.elementAt(piles[seat].pairs.size() - 1 - k);
                                    if (hands[seat][i] % 13 == t) {
                                        if (seat == 0) {
                                            faceUp[i] = 1;
                                        } else {
                                            playedCards[seat][playedCounts[seat]++] = hands[seat][i];
                                            removeAt(hands[seat], i);
                                            handSizes[seat]--;
                                            i++;
                                        }
                                        if (++countInRun >= 2) {
                                            countInRun = 0;
                                            k++;
                                            if (k >= cardsPlayed) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else if (piles[seat].allGroups.pairs.size() >= (cardsPlayed << 1)) {
                                for (int i = handSizes[seat] - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].allGroups.pairs.elementAt(piles[seat].allGroups.pairs.size() - 1 - k);
                                    if (hands[seat][i] % 13 == t) {
                                        if (seat == 0) {
                                            faceUp[i] = 1;
                                        } else {
                                            playedCards[seat][playedCounts[seat]++] = hands[seat][i];
                                            removeAt(hands[seat], i);
                                            handSizes[seat]--;
                                            i++;
                                        }
                                        if (++countInRun >= 2) {
                                            countInRun = 0;
                                            k++;
                                            if (k >= cardsPlayed) {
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
                        if (candidates.size() > 0 || (seat != 0 && !skipAllowed && style != 1 && style != 2)) {
                            if (candidates.size() == 0) {
                                for (int i = piles[seat].triples.size() - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].triples.elementAt(i);
                                    if (t > cardsDealt) {
                                        candidates.addElement(new Integer(t));
                                    }
                                }
                            }
                        } else {
                            if (candidates.size() == 0) {
                                for (int i = piles[seat].allGroups.triples.size() - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].allGroups.triples.elementAt(i);
                                    if (t > cardsDealt) {
                                        candidates.addElement(new Integer(t));
                                    }
                                }
                            }
                        }
                        if (seat == 0) {
                            movePile(seat, 3);
                        } else {
                            switch (style) {
                                case 0:
                                case 3:
                                case 4:
                                    if (style == 3 && seat != leader && handSizes[leader] > 8) {
                                        markPileStuck(seat);
                                        break;
                                    }
                                    if (flags[leader] == 0 && seat != leader && ((cardsDealt > 5) || ((seat + 1) % 3 == leader && done[(seat + 2) % 3] == 0 && flags[(seat + 2) % 3] == 1) || ((seat + 2) % 3 == leader && done[(seat + 2) % 3] == 1 && flags[(seat + 1) % 3] == 1)) && flags[seat] == 0 && (((seat + 1) % 3 == leader && done[(seat + 2) % 3] == 0) || ((seat + 2) % 3 == leader && done[(seat + 2) % 3] == 1))) {
                                        markPileStuck(seat);
                                    } else {
                                        movePileFallback(seat, 3);
                                    }
                                    break;
                                case 1:
                                case 2:
                                    if (style == 2 && flags[leader] == 0 && flags[seat] == 0 && (((seat + 1) % 3 == leader && done[(seat + 2) % 3] == 0) || ((seat + 2) % 3 == leader && done[(seat + 2) % 3] == 1))) {
                                        markPileStuck(seat);
                                    } else {
                                        movePile(seat, 3);
                                    }
                                    break;
                            }
                        }
                        if (!(seat != 0 && candidates.size() > 0 && done[seat] == 0) && !(seat == 0 && leadCount > 0 && candidates.size() >= leadCount)) {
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
                                            faceUp[i] = 1;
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
                                            faceUp[i] = 1;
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
                                            faceUp[i] = 1;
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
                            } else if (piles[seat].allGroups.pairs.size() > 1) {
                                for (int i = handSizes[seat] - 1; i >= 0; i--) {
                                    // When the last pair shares `excludedRank`, the one before it
                                    // is used. For example, pairs [3, 7] with `excludedRank` 7
                                    // gives 3.
                                    int val = (Integer) piles[seat].allGroups.pairs.lastElement();
                                    if (val == excludedRank) {
                                        val = (Integer) piles[seat].allGroups.pairs.elementAt(piles[seat].allGroups.pairs.size() - 2);
                                    }
                                    if (hands[seat][i] % 13 == val) {
                                        if (seat == 0) {
                                            faceUp[i] = 1;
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
                        // A single pair is matched by rank alone against `cardsDealt`, and
                        // candidates keep the list's reverse order.
                        if (candidates.size() > 0 || (seat != 0 && !skipAllowed && style != 1 && style != 2)) {
                            if (candidates.size() == 0) {
                                for (int i = piles[seat].pairs.size() - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].pairs.elementAt(i);
                                    if (t > cardsDealt) {
                                        candidates.addElement(new Integer(t));
                                    }
                                }
                            }
                        } else {
                            if (candidates.size() == 0) {
                                for (int i = piles[seat].allGroups.pairs.size() - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].allGroups.pairs.elementAt(i);
                                    if (t > cardsDealt) {
                                        candidates.addElement(new Integer(t));
                                    }
                                }
                            }
                        }
                        if (seat == 0) {
                            movePile(seat, 2);
                        } else {
                            switch (style) {
                                case 0:
                                case 3:
                                case 4:
                                    // For a pair, style 3 stands aside while the leader holds more
                                    // than 7 cards, and the rank threshold for standing aside is
                                    // 8.
                                    if (style == 3 && seat != leader && handSizes[leader] > 7) {
                                        markPileStuck(seat);
                                        break;
                                    }
                                    if (flags[leader] == 0 && seat != leader && ((cardsDealt > 8) || ((seat + 1) % 3 == leader && done[(seat + 2) % 3] == 0 && flags[(seat + 2) % 3] == 1) || ((seat + 2) % 3 == leader && done[(seat + 2) % 3] == 1 && flags[(seat + 1) % 3] == 1)) && flags[seat] == 0 && (((seat + 1) % 3 == leader && done[(seat + 2) % 3] == 0) || ((seat + 2) % 3 == leader && done[(seat + 2) % 3] == 1))) {
                                        markPileStuck(seat);
                                    } else {
                                        movePileFallback(seat, 2);
                                    }
                                    break;
                                case 1:
                                case 2:
                                    // Style 2 stands aside under the other non-leader's play only
                                    // when the pair's rank exceeds 7.
                                    if (style == 2 && cardsDealt > 7 && flags[leader] == 0 && flags[seat] == 0 && (((seat + 1) % 3 == leader && done[(seat + 2) % 3] == 0) || ((seat + 2) % 3 == leader && done[(seat + 2) % 3] == 1))) {
                                        markPileStuck(seat);
                                    } else {
                                        movePile(seat, 2);
                                    }
                                    break;
                            }
                        }
                        break;
                    case 6:// single
                        if (candidates.size() > 0 || (seat != 0 && !skipAllowed && style != 1 && style != 2)) {
                            if (candidates.size() == 0) {
                                for (int i = piles[seat].singles.size() - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].singles.elementAt(i);
                                    if (t > cardsDealt) {
                                        candidates.addElement(new Integer(t));
                                    }
                                }
                            }
                        } else {
                            if (candidates.size() == 0) {
                                for (int i = piles[seat].allGroups.singles.size() - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].allGroups.singles.elementAt(i);
                                    if (t > cardsDealt) {
                                        candidates.addElement(new Integer(t));
                                    }
                                }
                            }
                        }
                        if (seat == 0) {
                            movePile(seat, 1);
                        } else {
                            switch (style) {
                                case 0:
                                case 3:
                                case 4:
                                    // For a single, style 3 has no hand-size test, and the rank
                                    // threshold is 10.
                                    if (flags[leader] == 0 && seat != leader && flags[seat] == 0 && ((cardsDealt > 10) || ((seat + 1) % 3 == leader && done[(seat + 2) % 3] == 0 && flags[(seat + 2) % 3] == 1) || ((seat + 2) % 3 == leader && done[(seat + 2) % 3] == 1 && flags[(seat + 1) % 3] == 1)) && (((seat + 1) % 3 == leader && done[(seat + 2) % 3] == 0) || ((seat + 2) % 3 == leader && done[(seat + 2) % 3] == 1))) {
                                        markPileStuck(seat);
                                    } else {
                                        movePileFallback(seat, 1);
                                    }
                                    break;
                                case 1:
                                case 2:
                                    // Style 2 stands aside on a single only above rank 8.
                                    if (style == 2 && cardsDealt > 8 && flags[leader] == 0 && flags[seat] == 0 && (((seat + 1) % 3 == leader && done[(seat + 2) % 3] == 0) || ((seat + 2) % 3 == leader && done[(seat + 2) % 3] == 1))) {
                                        markPileStuck(seat);
                                    } else {
                                        movePile(seat, 1);
                                    }
                                    break;
                            }
                        }
                        break;
                    case 7:// bomb
                        if (candidates.size() > 0 || (seat != 0 && !skipAllowed && style != 1 && style != 2)) {
                            if (candidates.size() == 0) {
                                // Bombs are matched on rank alone, with each entry being a rank
                                // whose cards are taken four at most.
                                for (int i = piles[seat].bombs.size() - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].bombs.elementAt(i);
                                    if (t > cardsDealt) {
                                        candidates.addElement(new Integer(t));
                                    }
                                }
                            }
                        } else {
                            if (candidates.size() == 0) {
                                for (int i = piles[seat].allGroups.bombs.size() - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].allGroups.bombs.elementAt(i);
                                    if (t > cardsDealt) {
                                        candidates.addElement(new Integer(t));
                                    }
                                }
                            }
                        }
                        // Opponents of style 0, 3 or 4 decide here, and every path ends the kind
                        // with a break. Seat 0 and styles 1 and 2 continue at the code after this
                        // block.
                        if (seat != 0 && style != 1 && style != 2) {
                            if (seat == leader) {
                                // The leader answers a bomb with its first candidate only while
                                // its own hand is below 8 cards; otherwise it takes
                                // `markPileStuck`.
                                if (candidates.size() > 0 && handSizes[leader] < 8) {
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
                                        cardsDealt = val;
                                        break;
                                    }
                                    if (piles[seat].allGroups.jokers.size() == 2 && handSizes[leader] < 6) {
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
                                    markPileStuck(seat);
                                    break;
                                }
                                markPileStuck(seat);
                            } else if ((seat + 1) % 3 != leader && done[leader] == 1 && flags[(seat + 1) % 3] == 1) {
                                if (!(candidates.size() > 0)) {
                                    // With no bomb to answer with, both jokers are played if held.
                                    // The code takes them from hand positions 0 and 1, so they
                                    // must sit at the front of the hand.
                                    if (piles[seat].allGroups.jokers.size() == 2) {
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
                                        markPileStuck(seat);
                                    }
                                    break;
                                } else {
                                    // The first candidate is played the same way as the leader's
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
                                    cardsDealt = val;
                                    break;
                                }
                            } else {
                                markPileStuck(seat);
                            }
                            break;
                        }
                        // Style 2 stands aside under the other non-leader's play unless it is
                        // flagged itself. Seat 0 has style 0, so this test never applies to it.
                        if (style == 2 && flags[seat] == 0 && (((seat + 1) % 3 == leader && done[(seat + 2) % 3] == 0) || ((seat + 2) % 3 == leader && done[(seat + 2) % 3] == 1))) {
                            markPileStuck(seat);
                        } else if (candidates.size() > 0 || piles[seat].allGroups.jokers.size() >= 2) {
                            // Seat 0's `leadCount` is 1-based, so `leadCount - 1` picks the entry.
                            // For example, `leadCount` 2 with candidates [9, 4] suggests 4, and
                            // each new request moves one further along.
                            if ((seat == 0 && candidates.size() >= leadCount) || (seat != 0 && candidates.size() > 0)) {
                                int val;
                                if (seat == 0) {
                                    val = (Integer) candidates.elementAt(leadCount - 1);
                                } else {
                                    val = (Integer) candidates.elementAt(0);
                                }
                                for (int i = 0; i < handSizes[seat]; i++) {
                                    if (hands[seat][i] % 13 == val) {
                                        // Seat 0's cards are only marked in `faceUp`, so its hand
                                        // and `cardsDealt` stay as they are until the user plays.
                                        if (seat == 0) {
                                            faceUp[i] = 1;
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
                                    cardsDealt = val;
                                }
                            } else {
                                // Once the candidates run out, the jokers are suggested for seat 0
                                // only when `leadCount` is exactly one past the last candidate.
                                // For example, with 2 candidates that is `leadCount` 3.
                                if ((piles[seat].allGroups.jokers.size() == 2) && ((seat == 0 && leadCount == candidates.size() + 1) || (seat != 0))) {
                                    if (seat == 0) {
                                        faceUp[0] = 1;
                                        faceUp[1] = 1;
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
                                    // Resetting `leadCount` to 0 also means the next turn-passing
                                    // test at the end will not hand the turn on for seat 0 unless
                                    // it has passed.
                                    leadCount = 0;
                                }
                            }
                        } else {
                            markPileStuck(seat);
                        }
                        break;
                    case 8:// the jokers were played; nothing beats them
                        // Under the jokers every seat passes. When the seat before this one has
                        // also passed, the round resets so the next play leads freely with nothing
                        // to beat.
                        done[seat] = 1;
                        if (done[(seat + 2) % 3] == 1) {
                            mode = 0;
                            cardsDealt = 0;
                            cardsPlayed = 0;
                        }
                        // Clears any suggestion index for seat 0 as well.
                        leadCount = 0;
                        break;
                    case 13:
                        if (candidates.size() > 0 || (seat != 0 && !skipAllowed && style != 1 && style != 2)) {
                            if (candidates.size() == 0) {
                                // Kind 13 draws its candidates from the bomb lists, compared by
                                // rank against `cardsDealt`.
                                for (int i = piles[seat].bombs.size() - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].bombs.elementAt(i);
                                    if (t > cardsDealt) {
                                        candidates.addElement(new Integer(t));
                                    }
                                }
                            }
                        } else {
                            if (candidates.size() == 0) {
                                for (int i = piles[seat].allGroups.bombs.size() - 1; i >= 0; i--) {
                                    int t = (Integer) piles[seat].allGroups.bombs.elementAt(i);
                                    if (t > cardsDealt) {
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
                                // The rank to beat becomes this bomb's rank.
                                cardsDealt = val;
                                break;
                            } else {
                                // With no candidate, the jokers are played only if held and the
                                // leader is down to fewer than 6 cards; otherwise `markPileStuck`
                                // is taken.
                                if (piles[seat].allGroups.jokers.size() == 2 && handSizes[leader] < 6) {
                                    playedCards[seat][0] = hands[seat][0];
                                    playedCards[seat][1] = hands[seat][1];
                                    removeAt(hands[seat], 0);
                                    removeAt(hands[seat], 0);
                                    playedCounts[seat] = 2;
                                    handSizes[seat] -= playedCounts[seat];
                                    mode = 8;
                                    handReady[seat] = 0;
                                } else {
                                    markPileStuck(seat);
                                }
                            }
                        } else {
                            if (style == 2 && flags[seat] == 0 && (((seat + 1) % 3 == leader && done[(seat + 2) % 3] == 0) || ((seat + 2) % 3 == leader && done[(seat + 2) % 3] == 1))) {
                                markPileStuck(seat);
                            } else if (candidates.size() > 0 || piles[seat].allGroups.jokers.size() >= 2) {
                                // A candidate is used only while the seat still holds at least 6
                                // cards. Seat 0 picks by `leadCount` as in kind 7.
                                if (handSizes[seat] >= 6 && ((seat == 0 && candidates.size() >= leadCount) || (seat != 0 && candidates.size() > 0))) {
                                    int val;
                                    if (seat == 0) {
                                        val = (Integer) candidates.elementAt(leadCount - 1);
                                    } else {
                                        val = (Integer) candidates.elementAt(0);
                                    }
                                    for (int i = 0; i < handSizes[seat]; i++) {
                                        if (mode == 6 && hands[seat][i] == val || hands[seat][i] % 13 == val) {
                                            if (seat == 0) {
                                                faceUp[i] = 1;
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
                                        cardsDealt = val;
                                    }
                                } else {
                                    // Otherwise a bomb from `allGroups` is used. Seat 0 counts
                                    // back from the end by the steps left past the candidates; for
                                    // example, 3 bombs, `leadCount` 3 and 1 candidate give index
                                    // 1.
                                    if ((seat == 0 && piles[seat].allGroups.bombs.size() >= leadCount - candidates.size()) || (seat != 0 && piles[seat].allGroups.bombs.size() > 0)) {
                                        int val;
                                        if (seat == 0) {
                                            val = (Integer) piles[seat].allGroups.bombs.elementAt(piles[seat].allGroups.bombs.size() - leadCount + candidates.size());
                                        } else {
                                            val = (Integer) piles[seat].allGroups.bombs.elementAt(0);
                                        }
                                        // The bomb's cards are found scanning from the end of the
                                        // hand, with four cards ending the scan.
                                        for (int i = handSizes[seat] - 1; i >= 0; i--) {
                                            if (hands[seat][i] % 13 == val) {
                                                if (seat == 0) {
                                                    faceUp[i] = 1;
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
                                            cardsDealt = val;
                                            mode = 7;
                                            cardsPlayed = 1;
                                            handReady[seat] = 0;
                                        }
                                    } else {
                                        // With no bomb of either kind, the jokers follow the same
                                        // rule as in kind 7, and otherwise seat 0's suggestion
                                        // index wraps back to 0.
                                        if ((piles[seat].allGroups.jokers.size() == 2) && ((seat == 0 && leadCount == candidates.size() + 1) || (seat != 0))) {
                                            if (seat == 0) {
                                                faceUp[0] = 1;
                                                faceUp[1] = 1;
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
                                            leadCount = 0;
                                        }
                                    }
                                }
                            } else {
                                markPileStuck(seat);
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
                updateHand(seat);
            }
            // Two or fewer cards sets the flag that the standing-aside rules above test; nothing
            // here clears it again.
            if (handSizes[seat] <= 2) {
                flags[seat] = 1;
            }
            // Clearing the charge makes the next call wait for a new charge before another move.
            chargeHeld = false;
            // next turn
            if (seat != 0 || (seat == 0 && done[seat] == 1)) {
                currentSeat = (byte) ((currentSeat + 1) % 3);
                // The seat taking the turn loses its pass mark and the cards it showed last turn,
                // and the candidate list starts empty so the next move searches afresh.
                done[currentSeat] = 0;
                for (int i = 0; i < playedCounts[currentSeat]; i++) {
                    playedCards[currentSeat][i] = 0;
                }
                playedCounts[currentSeat] = 0;
                candidates.removeAllElements();
                leadCount = 0;
                cursor = 0;
            }
            // Cleared on every move, even when the turn stayed with seat 0.
            handReady[currentSeat] = 0;
            // Reset so that the next move decides again whether to search the wider group lists.
            skipAllowed = false;
            // Every element of `levels` is zeroed after each move when the array exists.
            if (levels != null) {
                for (int i = 0; i < levels.length; i++) {
                    levels[i] = 0;
                }
            }
            return;
        }
    }
}
