/*
 * Decides how a player in a three-player trick game answers the current play, either passing or
 * moving cards that beat it. The answer is picked from the ranks in candidates, then a
 * four-of-a-rank group, then the two jokers. movePile serves both sides: for player 0 it only
 * marks hand positions in faceUp, using leadCount to step through the options. For every other
 * player it moves the cards into playedCards. movePileFallback is the other players' path, which
 * spends four-of-a-rank groups and jokers only in set situations. Both methods share mode,
 * cardsDealt and cardsPlayed, and a double pass resets them.
 */
import java.util.Vector;

public final class GameLogic {
    private int counter;
    private int total;
    private byte[] buffer;
    /**
     * Per-player groupings of the hand; the copy lists (quads, jokers, pairs) are what most checks
     * read.
     */
    private CardGroups[] piles;
    /**
     * Card codes per player: 0–51 hold rank code % 13, and 52 and 53 are matched separately from
     * ranks. Only the first handSizes[player] entries are live.
     */
    private byte[][] hands;
    int[] handSizes;
    /**
     * Player 0's selection marks, indexed like hands[0].
     */
    byte[] faceUp;
    private byte[] handReady;
    private byte[] comboMarks;
    private byte[] flags;
    /**
     * Per-player pass flags; two consecutive passes end the round of answers.
     */
    private byte[] done;
    /**
     * For player 0, a 1-based choice among candidates, then quads, then the joker pair; 0 means
     * none or wrapped.
     */
    byte leadCount;
    private byte[][] playedCards;
    private int[] playedCounts;
    private byte leader;
    /**
     * Length of the current run in ranks; a four-of-a-rank play sets it to 1.
     */
    private int cardsPlayed;
    /**
     * The highest rank of the play to beat, 0 after a reset.
     */
    private int cardsDealt;
    /**
     * Kind of play on the table, shared by all instances; 0 means the next play is a free lead.
     */
    static byte mode;
    /**
     * Ranks able to answer the current play, read as Integer.
     */
    private Vector candidates;
    private int excludedRank;
    private byte[] contractIndex;
    /**
     * Cards of the current rank taken so far; it lives across calls and is zeroed each time a rank
     * is finished.
     */
    private byte countInRun;

    /**
     * (player + 2) % 3 is the player who acted just before. If both have passed, the table is
     * cleared and that earlier player's handReady is zeroed.
     */
    private void markPileStuck(int player) {
        done[player] = (byte) 1;
        if (done[(player + 2) % 3] == (byte) 1) {
            mode = 0;
            handReady[(player + 2) % 3] = (byte) 0;
            cardsPlayed = 0;
            cardsDealt = 0;
        }
        leadCount = 0;
    }

    private void movePile(int player, int runLength) {
        boolean shouldAutoPass = false;

        // Passes at once when nothing can answer, or when the hand cannot hold the combination.
        if (candidates.size() <= 0 && piles[player].copy.quads.size() <= 0
                && piles[player].copy.jokers.size() < 2) {
            shouldAutoPass = true;
        }
        else if (mode == 11 && handSizes[player] < 4) {
            shouldAutoPass = true;
        }
        else if (mode == 9 && handSizes[player] < cardsPlayed << 2) {
            shouldAutoPass = true;
        }
        else if (mode == 12 && piles[player].copy.pairs.size() < 2) {
            shouldAutoPass = true;
        }
        else if (mode == 10 && piles[player].copy.pairs.size() < cardsPlayed << 1) {
            shouldAutoPass = true;
        }

        if (shouldAutoPass) {
            done[player] = (byte) 1;
            // Parsed as (cardsDealt < 7 && mode == 5) || mode == 6. Passing on those kinds is
            // recorded in comboMarks, and a later answer in modes 5 or 6 clears it.
            if (cardsDealt < 7 && mode == 5 || mode == 6) {
                comboMarks[player] = mode;
            }
            if (done[(player + 2) % 3] == (byte) 1) {
                mode = 0;
                handReady[(player + 2) % 3] = (byte) 0;
                cardsPlayed = 0;
                cardsDealt = 0;
            }
            leadCount = 0;
            if (player == 0) {
                LandlordCanvas.playSound((byte) 3, 1);
            }
            return;
        }

        // Player 0 needs at least leadCount candidates to take option leadCount from the list.
        // Other players need just one.
        if ((player == 0 && candidates.size() >= leadCount) || (player != 0 && candidates.size() > 0)) {
            int targetRank = 0;

            if (player == 0) {
                targetRank = (Integer) candidates.elementAt(leadCount - 1);
            } else if (player != leader && (player + 1) % 3 != leader) {
                targetRank = (Integer) candidates.elementAt(0);
            } else if ((mode == 6 && handSizes[leader] == 1) || (mode == 5 && handSizes[leader] == 2)) {
                targetRank = (Integer) candidates.lastElement();
            } else {
                targetRank = (Integer) candidates.elementAt(0);
            }

            int collected = targetRank;

            // Takes runLength cards of each rank, going down from targetRank over cardsPlayed
            // ranks. With target 7, cardsPlayed 3 and runLength 2, it takes two 7s, two 6s and two
            // 5s, then breaks when collected reaches 4. In this one forward pass, a lower rank is
            // only found after the higher one.
            for (int i = 0; i < handSizes[player]; i++) {
                // In mode 6 a target of 52 or more matches that exact card code. Otherwise cards
                // of 52 and above never match.
                if ((mode == 6 && collected >= 52 && hands[player][i] == collected)
                        || (collected < 52 && hands[player][i] < 52 && hands[player][i] % 13 == collected)) {
                    if (player == 0) {
                        faceUp[i] = (byte) 1;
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
                        if (collected <= targetRank - cardsPlayed) {
                            break;
                        }
                    }
                }
            }

            if (player != 0) {
                // The new top rank is recorded for the next player to beat.
                cardsDealt = targetRank;
                handReady[player] = (byte) 0;
            }

            if (mode == 9 || mode == 10 || mode == 11 || mode == 12 || mode == 13) {
                // The lead rank of these combination kinds is kept in excludedRank.
                excludedRank = targetRank;
            }
            if (mode == 5 || mode == 6) {
                comboMarks[player] = (byte) 0;
            }
        } else if ((player == 0 && piles[player].copy.quads.size() >= leadCount - candidates.size())
                || (player != 0 && piles[player].copy.quads.size() > 0)) {
            int quadRank = 0;

            if (player == 0) {
                quadRank = (Integer) piles[player].copy.quads.elementAt(
                        piles[player].copy.quads.size() - leadCount + candidates.size());
            } else {
                quadRank = (Integer) piles[player].copy.quads.elementAt(0);
            }

            for (int idx = handSizes[player] - 1; idx >= 0; idx--) {
                if (hands[player][idx] % 13 == quadRank) {
                    if (player == 0) {
                        faceUp[idx] = (byte) 1;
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
                cardsDealt = quadRank;
                mode = 7;
                cardsPlayed = 1;
                handReady[player] = (byte) 0;
            }
        } else if (piles[player].copy.jokers.size() == 2
                && ((player == 0 && leadCount == candidates.size() + piles[player].copy.quads.size() + 1)
                    || player != 0)) {
            if (player == 0) {
                faceUp[0] = (byte) 1;
                faceUp[1] = (byte) 1;
            } else {
                // The two jokers are taken from hand positions 0 and 1.
                playedCards[player][0] = hands[player][0];
                playedCards[player][1] = hands[player][1];
                removeAt(hands[player], 0);
                removeAt(hands[player], 0);
                playedCounts[player] = 2;
                handSizes[player] -= 2;
                mode = 8;
                handReady[player] = (byte) 0;
            }
        } else {
            // leadCount has run past every option, so player 0's selection starts over.
            leadCount = 0;
        }
    }

    private void movePileFallback(int player, int runLength) {

        // Unlike movePile, this reads the jokers list directly. In mode 6 a single joker keeps the
        // player in play, so only zero jokers forces a pass there.
        boolean shouldAutoPass = candidates.size() <= 0 && piles[player].quads.size() <= 0
                && (mode != 6 && piles[player].jokers.size() < 2 || mode == 6 && piles[player].jokers.size() <= 0)
                || mode == 11 && handSizes[player] < 4
                || mode == 9 && handSizes[player] < cardsPlayed << 2
                || mode == 12 && piles[player].copy.pairs.size() < 2
                || mode == 10 && piles[player].copy.pairs.size() < cardsPlayed << 1;

        if (shouldAutoPass) {
            done[player] = (byte) 1;
            if (cardsDealt < 8 && mode == 5 || mode == 6) {
                comboMarks[player] = mode;
            }
            if (done[(player + 2) % 3] == (byte) 1) {
                mode = 0;
                handReady[(player + 2) % 3] = (byte) 0;
                cardsPlayed = 0;
                cardsDealt = 0;
            }
            leadCount = 0;
            return;
        }

        if (candidates.size() > 0) {
            int targetRank;
            // The last candidate is chosen only by the player seated just before the leader, while
            // the leader holds one card in mode 6 or two in mode 5.
            if (player != leader && (player + 1) % 3 != leader
                    || (mode != 6 || handSizes[leader] != 1) && (mode != 5 || handSizes[leader] != 2)) {
                // the player just before the leader picks a middle candidate in these modes
                if ((player + 1) % 3 == leader && (mode == 6 || mode == 5) && contractIndex[player] != 2) {
                    // For the player before the leader in modes 5 or 6, the middle candidate is
                    // used unless contractIndex is 2. For example, 5 candidates give index 2.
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
                        if (collected <= targetRank - cardsPlayed) {
                            break;
                        }
                    }
                }
            }

            cardsDealt = targetRank;
            handReady[player] = (byte) 0;

            if (mode == 9 || mode == 10 || mode == 11 || mode == 12 || mode == 13) {
                excludedRank = targetRank;
            }
            if (mode == 5 || mode == 6) {
                comboMarks[player] = (byte) 0;
            }
            return;
        }

        int quadRank;
        // A four-of-a-rank group is spent when isDominated holds, when the player has fewer than
        // 10 cards, or when another leader is under 5 cards with no jokers.
        if (piles[player].copy.quads.size() > 0
                && (isDominated(player) || handSizes[player] < 10
                        || player != leader && handSizes[leader] < 5 && piles[leader].jokers.size() == 0)) {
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
            cardsDealt = quadRank;
            mode = 7;
            cardsPlayed = 1;
            handReady[player] = (byte) 0;
            return;
        }

        // The joker pair is held back unless isDominated holds, the hand is under 6 cards, or
        // another leader has flags set.
        if (piles[player].copy.jokers.size() == 2
                && (isDominated(player) || handSizes[player] < 6
                        || player != leader && flags[leader] == 1)) {
            playedCards[player][0] = hands[player][0];
            playedCards[player][1] = hands[player][1];
            removeAt(hands[player], 0);
            removeAt(hands[player], 0);
            playedCounts[player] = 2;
            handSizes[player] -= 2;
            mode = 8;
            handReady[player] = (byte) 0;
            return;
        }

        // a single joker can still beat a lone card
        if (mode == 6 && piles[player].copy.jokers.size() == 1
                && (hands[player][0] == 52 && cardsDealt <= 12 || hands[player][0] == 53)) {
            playedCards[player][0] = hands[player][0];
            removeAt(hands[player], 0);
            playedCounts[player] = 1;
            handSizes[player]--;
            // The rank to beat is recorded as 52 whichever joker was played.
            cardsDealt = 52;
            handReady[player] = (byte) 0;
            return;
        }

        // No answer fits, so this is the same pass step as at the top of the method.
        done[player] = (byte) 1;
        if (cardsDealt < 8 && mode == 5 || mode == 6) {
            comboMarks[player] = mode;
        }
        if (done[(player + 2) % 3] == (byte) 1) {
            mode = 0;
            handReady[(player + 2) % 3] = (byte) 0;
            cardsPlayed = 0;
            cardsDealt = 0;
        }
        leadCount = 0;
    }
}
