/*
 * Holds the per-seat state of a three-seat card game and carries out each seat's special action
 * for a round. playTurn branches on the seat's contractIndex value. In most branches seat 0 is
 * passed to setPhase(10), while other seats change hands and handSizes directly. After every hand
 * change it calls refreshSeat and then analyze on that seat's CardGrouper in piles, so the
 * grouping matches the cards again. chooseAction and isDominated read the same per-seat data and
 * the character rows in GameTexts. The static helpers compare cards by rank, taken as value % 13.
 */
import java.util.Vector;

public final class GameLogic
{

    private int cardWidth;

    private int barHeight;

    private byte[] discard;
    private byte[] dealt;
    private CardGrouper[] piles; // 各家手牌分析

    /**
     * Per-seat groupings read only by isDominated, which treats element 0 of each list as the
     * bound to compare against.
     */
    private CardGrouper[] foundations;

    int[] scores = {0, 0, 0};

    private int turnIndex;
    /**
     * Each seat's cards; only the first handSizes[seat] entries are live, and playTurn stops
     * adding cards at 20.
     */
    private byte[][] hands;
    int[] handSizes; // 各家手牌张数
    byte[] faceUp; // 玩家手牌逐张标记
    private byte[] flags;
    /**
     * Per-seat flag: case 0 of playTurn takes cards from the first seat whose flag is 0, and case
     * 8 resets all three to 0.
     */
    private byte[] done;
    byte leadCount;
    /**
     * Cards each seat has played, with their counts in playedCounts; isStraight reads the count
     * for currentSeat.
     */
    private byte[][] playedCards;
    private int[] playedCounts;
    /**
     * Seat compared against in playTurn cases 2 and 6 and in chooseAction to pick who gives or
     * takes cards.
     */
    private byte leader;
    byte currentSeat;

    /**
     * Set to handSizes[0] - 1, the last live index of seat 0's hand, just before seat 0 is sent to
     * phase 10.
     */
    byte pendingPhase;

    private String captionSuffix;

    /**
     * Reset to 0 before each run of insertSorted calls in playTurn.
     */
    private int insertIndex;
    private int cardsPlayed;
    private int cardsDealt;

    /**
     * Static, so it is shared by all instances; it indexes levels in chooseAction and is reset to
     * 0 by case 8.
     */
    static byte mode;
    /**
     * Per seat, this selects both the playTurn case and the row of GameTexts.characters used for
     * captions and style.
     */
    private byte[] contractIndex;
    private byte[] levels;

    // 本轮行动标志 (0 未动, 1 已动)
    private byte[] actedFlags;
    /**
     * Set only by case 0 of playTurn.
     */
    private boolean pendingUpdate;

    // 为 currentBot 所在座位作出本轮行动
    private void playTurn(final int currentBot)
    {
        // Clears the player's per-card markers on every call, whichever seat is acting.
        for (int i = 0; i < handSizes[0]; i++)
        {
            faceUp[i] = 0;
        }

        switch (contractIndex[currentBot])
        {

            case 0:
            {
                if (currentBot == 0)
                {
                    setPhase((byte) 10);
                    return;
                }

                // Prefers the seat two places on, then the next one: for currentBot 1 this is seat
                // 0, or seat 2 if done[0] is nonzero.
                final byte target = (done[(currentBot + 2) % 3] == 0 ? (byte) ((currentBot + 2) % 3) : (byte) ((currentBot + 1) % 3));
                sortHand(playedCards[target]);
                insertIndex = 0;
                for (int i = 0; i < playedCounts[target]; i++)
                {
                    insertSorted(hands[currentBot], playedCards[target][i]);
                    // The copy stops once the hand reaches 20 cards: with 18 cards and 5 played,
                    // only 2 are added. The target's played pile is left unchanged.
                    if (++handSizes[currentBot] >= 20)
                    {
                        break;
                    }
                }
                // The hand changed, so the seat is refreshed and regrouped in this order, the same
                // as in every other case.
                refreshSeat(currentBot);
                piles[currentBot].analyze();
                actedFlags[currentBot] = 1;
                pendingUpdate = true;
                return;
            }

            case 1:
            {
                if (currentBot == 0)
                {
                    pendingPhase = (byte) (handSizes[0] - 1);
                    setPhase((byte) 10);
                    return;
                }

                int index = 0;
                // The bot drops a card whose rank equals the last entry in its singles, searching
                // from the end and skipping values of 52 and up. If singles is empty it drops the
                // last card. If no card matches, index stays 0 and the first card goes.
                if (piles[currentBot].singles.size() > 0)
                {
                    final int value = (Integer) piles[currentBot].singles.lastElement();
                    for (int i = handSizes[currentBot] - 1; i >= 0; i--)
                    {
                        if (hands[currentBot][i] < 52 && hands[currentBot][i] % 13 == value)
                        {
                            index = i;
                            break;
                        }
                    }
                }
                else
                {
                    index = handSizes[currentBot] - 1;
                }
                removeAt(hands[currentBot], index);
                handSizes[currentBot]--;
                refreshSeat(currentBot);
                piles[currentBot].analyze();
                actedFlags[currentBot] = 1;
                return;
            }

            case 2:
            {
                if (currentBot == 0)
                {
                    pendingPhase = (byte) (handSizes[0] - 1);
                    setPhase((byte) 10);
                    return;
                }

                byte card = 0;
                byte receiver;
                // A leader gives to seat 0 unless seat 0 already holds 20 cards, then to 3 -
                // leader, the other bot. A non-leader gives to the leader unless it is full, then
                // to 3 - currentBot. Example: leader 0 holds 20 cards and currentBot is 2, so the
                // receiver is 1.
                if (currentBot == leader)
                {
                    if (handSizes[0] < 20)
                    {
                        receiver = 0;
                    }
                    else
                    {
                        receiver = (byte) (3 - leader);
                    }
                }
                else if (handSizes[leader] < 20)
                {
                    receiver = leader;
                }
                else
                {
                    receiver = (byte) (3 - currentBot);
                }

                // For a bot receiver the caption is the text before "|" in the first field of its
                // character row.
                if (receiver == 0)
                {
                    captionSuffix = "\u73a9\u5bb6";
                }
                else
                {
                    captionSuffix = GameTexts.characters[contractIndex[receiver]][0].substring(0, GameTexts.characters[contractIndex[receiver]][0].indexOf("|"));
                }

                if (piles[currentBot].singles.size() > 0)
                {
                    final int value;
                    // A last single whose rank is below 8 picks the matching ordinary card,
                    // searched from the end. With rank 9, or with no singles, the last card in the
                    // hand is given.
                    if ((value = (Integer) piles[currentBot].singles.lastElement()) < 8)
                    {
                        for (int i = handSizes[currentBot] - 1; i >= 0; i--)
                        {
                            if (hands[currentBot][i] < 52 && hands[currentBot][i] % 13 == value)
                            {
                                card = hands[currentBot][i];
                                break;
                            }
                        }
                    }
                    else
                    {
                        card = hands[currentBot][handSizes[currentBot] - 1];
                    }
                }
                else
                {
                    card = hands[currentBot][handSizes[currentBot] - 1];
                }

                removeAt(hands[currentBot], (int) card);
                handSizes[currentBot]--;
                refreshSeat(currentBot);
                piles[currentBot].analyze();
                // The receiver's hand is updated only after the giver's, and each seat is
                // refreshed and regrouped on its own.
                insertIndex = 0;
                insertSorted(hands[receiver], card);
                handSizes[receiver]++;
                refreshSeat(receiver);
                piles[receiver].analyze();
                actedFlags[currentBot] = 1;
                return;
            }

            case 6:
            {
                byte target;
                // Seat 0 as leader takes from the bot with more cards, where a tie such as 10 and
                // 10 gives seat 2. Seat 0 otherwise takes from the leader. A bot leader takes from
                // seat 0, and any other bot takes from the leader.
                if (currentBot == 0)
                {
                    if (leader == currentBot)
                    {
                        target = (handSizes[1] > handSizes[2] ? (byte) 1 : (byte) 2);
                    }
                    else
                    {
                        target = leader;
                    }
                }
                else if (leader == currentBot)
                {
                    target = 0;
                }
                else
                {
                    target = leader;
                }
                captionSuffix = GameTexts.characters[contractIndex[target]][0].substring(0, GameTexts.characters[contractIndex[target]][0].indexOf("|"));

                // 按牌型优先级选出要取走的牌
                int index = 0;
                Vector group = null;
                // Rockets leave index at 0, so the first card goes. Singles are never chosen, so a
                // hand holding only singles also loses its first card.
                if (piles[target].rockets.size() > 0)
                {
                    index = 0;
                }
                else if (piles[target].bombs.size() > 0)
                {
                    group = piles[target].bombs;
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
                // actedFlags.
                removeAt(hands[target], index);
                handSizes[target]--;
                refreshSeat(target);
                piles[target].analyze();
                actedFlags[currentBot] = 1;
                return;
            }

            case 7:
                // Bots take no action here and actedFlags is not set.
                if (currentBot == 0)
                {
                    setPhase((byte) 10);
                    return;
                }
                break;

            case 8:
                // Clears done flags and played piles for all three seats and resets mode,
                // cardsDealt and cardsPlayed.
                for (int i = 0; i < 3; i++)
                {
                    done[i] = 0;
                    for (int k = 0; k < playedCounts[i]; k++)
                    {
                        playedCards[i][k] = 0;
                    }
                    playedCounts[i] = 0;
                    mode = 0;
                    cardsDealt = 0;
                    cardsPlayed = 0;
                    actedFlags[currentBot] = 1;
                }
                break;

            // Any other contract value does nothing and leaves actedFlags unset.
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
            style = (byte) Integer.parseInt(GameTexts.characters[contractIndex[seat]][9]);
        }
        // The default of 10 is returned unless every condition below holds. Style 4 then yields 0,
        // styles 0 and 3 yield a randomRange(0, 12) value, and any other style keeps 10.
        int action = 10;
        if (seat != 0 && seat != leader && levels != null && levels[0] < 6 && levels[mode] != 0)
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
    private boolean isDominated(int currentBot)
    {
        // Six groupings are each tested as piles' last element <= foundations' first element. The
        // singles test cannot return because wins is at most 1 there. Example: singles 4 <= 6
        // gives wins 1, then pairs 2 <= 3 gives wins 2 and returns false.
        byte wins = 0;
        if (piles[currentBot].singles.size() > 0 && foundations[currentBot].singles.size() > 0 &&
                ((Integer) piles[currentBot].singles.lastElement()).intValue() <= ((Integer) foundations[currentBot].singles.elementAt(0)).intValue())
        {
            wins++;
        }
        if (piles[currentBot].pairs.size() > 0 && foundations[currentBot].pairs.size() > 0 &&
                ((Integer) piles[currentBot].pairs.lastElement()).intValue() <= ((Integer) foundations[currentBot].pairs.elementAt(0)).intValue())
        {
            wins++;
            if (wins > 1) return false;
        }
        if (piles[currentBot].triples.size() > 0 && foundations[currentBot].triples.size() > 0 &&
                ((Integer) piles[currentBot].triples.lastElement()).intValue() <= ((Integer) foundations[currentBot].triples.elementAt(0)).intValue())
        {
            wins++;
            if (wins > 1) return false;
        }
        if (piles[currentBot].singleChains.size() > 0 && foundations[currentBot].singleChains.size() > 0 &&
                ((Integer) piles[currentBot].singleChains.lastElement()).intValue() <= ((Integer) foundations[currentBot].singleChains.elementAt(0)).intValue())
        {
            wins++;
            if (wins > 1) return false;
        }
        if (piles[currentBot].pairChains.size() > 0 && foundations[currentBot].pairChains.size() > 0 &&
                ((Integer) piles[currentBot].pairChains.lastElement()).intValue() <= ((Integer) foundations[currentBot].pairChains.elementAt(0)).intValue())
        {
            wins++;
            if (wins > 1) return false;
        }
        if (piles[currentBot].tripleChains.size() > 0 && foundations[currentBot].tripleChains.size() > 0 &&
                ((Integer) piles[currentBot].tripleChains.lastElement()).intValue() <= ((Integer) foundations[currentBot].tripleChains.elementAt(0)).intValue())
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
        for (int g = 0; g < playedCounts[currentSeat] - 1; g++)
        {
            if (cards[g] % 13 != cards[g + 1] % 13 + 1)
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
            final int i;
            if ((i = (Integer) vector.elementAt(k)) == value)
            {
                return true;
            }

            if (i < value)
            {
                break;
            }
        }
        return false;
    }

}
