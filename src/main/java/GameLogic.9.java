// Chooses the cards a seat plays next from the groupings of its hand and the current mode.
public final class GameLogic
{

  private int barHeight;
  private byte[] discard;
  private CardGrouper[] piles;
  /**
   * Running totals kept per seat as three entries; planMove never reads or writes them.
   */
  int[] scores={0, 0, 0};
  /**
   * Each seat's cards. A value below 52 has rank value % 13, and every rank test here skips values
   * of 52 or more.
   */
  private byte[][] hands;
  int[] handSizes;
  /**
   * Per-index marks on seat 0's hand: for seat 0, planMove sets entries here instead of removing
   * cards.
   */
  byte[] faceUp;
  private byte[] flags;
  private byte[] done;
  /**
   * Cards a computer seat has put down this turn, with playedCounts as the fill level that every
   * play appends at.
   */
  private byte[][] playedCards;
  private int[] playedCounts;
  /**
   * Seat index that the side-seat tests below compare against; with seats 0 to 2, 3-player-leader
   * is the remaining seat.
   */
  private byte leader;
  private int cardsPlayed;
  private int cardsDealt;
  /**
   * Shared play kind: planMove switches on it and rewrites it after each play.
   */
  static byte mode;
  private static byte pendingAction;
  private boolean declarerSide;
  private boolean flagged;
  private byte[] levels;
  /**
   * Cards of the current rank matched so far while building a group; reset to 0 whenever a group
   * is complete.
   */
  private byte countInRun;

  /**
   * The switch is entered at the current mode and falls through to later cases, so only that
   * grouping or ones further down are tried. A case that plays breaks out and sets the mode the
   * next call will switch on. Seat 0 only marks faceUp indexes and may set pendingAction, while
   * other seats move cards into playedCards and set cardsPlayed and cardsDealt.
   */
  private void planMove(int player){
    // Cleared first so that only a value set during this call is left for the caller to read.
    pendingAction=0;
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
        cardsPlayed=1;
        cardsDealt=playedCards[player][3]%13;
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
        cardsPlayed=1;
        cardsDealt=hands[player][0];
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
            // The number of cards moved is reported as cardsPlayed, with the chain's top rank as
            // cardsDealt.
            cardsPlayed=playedCounts[player];
            cardsDealt=start;
          }
          else
          {
            for(int i=handSizes[player]-1;i>=0;i--)
              if(hands[player][i]<52&&hands[player][i]%13==rank)
              {
                faceUp[i]=1;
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
            // Halving turns cards into pairs: eight cards moved gives cardsPlayed 4.
            cardsPlayed=playedCounts[player]>>1;
            cardsDealt=start;
          }
          else
          {
            for(int i=handSizes[player]-1;i>=0;i--)
              if(hands[player][i]<52&&hands[player][i]%13==rank)
              {
                faceUp[i]=1;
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
            cardsPlayed=playedCounts[player]/3;
            cardsDealt=start;
          }
          else
          {
            for(int i=handSizes[player]-1;i>=0;i--)
              if(hands[player][i]<52&&hands[player][i]%13==rank)
              {
                faceUp[i]=1;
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
                  faceUp[i]=1;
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
              // Seat 0 leaves mode at 3 and reports the attachment kind through pendingAction.
              // Computer seats set mode to 9 or 10 instead.
              if(kind==1)
                pendingAction=9;
              else if(kind==2)
                pendingAction=10;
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
      // exactly one triple leads a single instead, unless the leader is down to one card.
      if(piles[player].singles.size()>3&&((Integer)piles[player].singles.elementAt(1)).intValue()%13<8&&piles[player].triples.size()==1&&player!=leader&&handSizes[leader]!=1)
      {
        int start;
        // Picks the highest single when no opponent of the leader is down to one card, otherwise
        // the lowest. Example: player 1, leader 2, seat 0 holding one card, player+1 equal to
        // leader gives the lowest single.
        if ((player==leader&&handSizes[(player+1)%3]!=1&&handSizes[(player+2)%3]!=1)||(player!=leader&&((handSizes[3-player-leader]==1&&(handSizes[leader]!=1||(handSizes[leader]==1&&(((player+1)%3)!=leader))))||handSizes[leader]!=1)))
          start=((Integer)piles[player].singles.lastElement()).intValue();
        else
          start=((Integer)piles[player].singles.elementAt(0)).intValue();
        // When the remaining seat's flag is 1, the rank of the hand's last card overrides the
        // choice, provided that card is below 52.
        if(player!=leader&&flags[3-player-leader]==1&&hands[player][handSizes[player]-1]<52)
          start=hands[player][handSizes[player]-1]%13;
        if(player==0)
          for(int i=handSizes[player]-1;i>=0;i--)
            if(hands[player][i]<52&&hands[player][i]%13==start)
            {
              faceUp[i]=1;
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
          cardsPlayed=1;
          cardsDealt=start;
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
            // A triple counts as one play, so cardsPlayed is 1 whatever the card count.
            cardsPlayed=1;
            cardsDealt=start;
          }
          else
            for(int i=handSizes[player]-1;i>=0;i--)
              if(hands[player][i]<52&&hands[player][i]%13==start)
              {
                faceUp[i]=1;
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
                  faceUp[i]=1;
                  if((++countInRun)>=n)
                  {
                    countInRun=0;
                    break;
                  }
                }
              // Seat 0 signals the attachment through pendingAction 11 or 12, and computer seats
              // through mode 11 or 12.
              if(n==1)
                pendingAction=11;
              else if(n==2)
                pendingAction=12;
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
      if(piles[player].singles.size()>3&&piles[player].pairs.size()>0&&((Integer)piles[player].pairs.lastElement()).intValue()%13>8&&player!=leader&&handSizes[leader]!=1)
      {
        int start;
        if ((player==leader&&handSizes[(player+1)%3]!=1&&handSizes[(player+2)%3]!=1)||(player!=leader&&((handSizes[3-player-leader]==1&&(handSizes[leader]!=1||(handSizes[leader]==1&&(((player+1)%3)!=leader))))||handSizes[leader]!=1)))
          start=((Integer)piles[player].singles.lastElement()).intValue();
        else
          start=((Integer)piles[player].singles.elementAt(0)).intValue();
        if(player!=leader&&flags[3-player-leader]==1&&hands[player][handSizes[player]-1]<52)
          start=hands[player][handSizes[player]-1]%13;
        if(player==0)
          for(int i=handSizes[player]-1;i>=0;i--)
            if(hands[player][i]<52&&hands[player][i]%13==start)
            {
              faceUp[i]=1;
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
          cardsPlayed=1;
          cardsDealt=start;
        }
        mode=6;
        break;
      }
      // A pair is led when chooseAction returns more than 8 or levels[6] is 1. It also needs
      // either more pairs than singles (unless the leader holds two cards and singles exist), or
      // some pair plus pressure: seat 0, a leader with one card, flagged, or the remaining seat
      // holding two cards.
      if((chooseAction(player)>8||(levels!=null&&levels[6]==1))&&(((handSizes[leader]!=2||piles[player].singles.size()==0)&&piles[player].pairs.size()>piles[player].singles.size())||((player==0||handSizes[leader]==1||flagged||(player!=leader&&handSizes[3-player-leader]==2)||(levels!=null&&levels[6]==1))&&piles[player].pairs.size()>0)))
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
            cardsPlayed=1;
            cardsDealt=start;
          }
          else
          {
            for(int i=handSizes[player]-1;i>=0;i--)
              if(hands[player][i]<52&&hands[player][i]%13==start)
              {
                faceUp[i]=1;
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
        if ((player==leader&&handSizes[(player+1)%3]!=1&&handSizes[(player+2)%3]!=1)||(player!=leader&&((handSizes[3-player-leader]==1&&(handSizes[leader]!=1||(handSizes[leader]==1&&(((player+1)%3)!=leader))))||handSizes[leader]!=1)))
          start=((Integer)piles[player].singles.lastElement()).intValue();
        else
        {
          start=((Integer)piles[player].singles.elementAt(0)).intValue();
        }
        if(player!=leader&&flags[3-player-leader]==1&&hands[player][handSizes[player]-1]<52)
          start=hands[player][handSizes[player]-1]%13;
        if(player==0)
          for(int i=handSizes[player]-1;i>=0;i--)
            if(hands[player][i]<52&&hands[player][i]%13==start)
            {
              faceUp[i]=1;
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
          cardsPlayed=1;
          cardsDealt=start;
        }
        mode=6;
      }
      else if(piles[player].jokers.size()>0)
      {
        if(piles[player].jokers.size()==1)
        {
          // A lone joker is taken from position 0 of the hand and played as a single.
          if(player==0)
            faceUp[0]=1;
          else
          {
            playedCards[player][playedCounts[player]++]=hands[player][0];
            removeAt(hands[player], 0);
            handSizes[player]--;
            cardsPlayed=1;
            cardsDealt=hands[player][0];
          }
          mode=6;
        }
        else
        {
          // Two jokers go together from positions 0 and 1 under mode 8. For seat 0 that is flagged
          // through pendingAction 8 while mode stays 6.
          if(player==0)
          {
            faceUp[0]=1;
            faceUp[1]=1;
            pendingAction=8;
            mode=6;
          }
          else
          {
            playedCards[player][playedCounts[player]++]=hands[player][0];
            playedCards[player][playedCounts[player]++]=hands[player][1];
            removeAt(hands[player], 0);
            removeAt(hands[player], 0);
            handSizes[player]-=2;
            cardsPlayed=1;
            cardsDealt=hands[player][0];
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
          cardsPlayed=1;
          cardsDealt=start;
        }
        else
        {
          for(int i=handSizes[player]-1;i>=0;i--)
            if(hands[player][i]<52&&hands[player][i]%13==start)
            {
              faceUp[i]=1;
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
    if(player!=0&&done[player]==0&&playedCounts[player]==0){
      // Removes the last card in the hand by zeroing its slot and shrinking handSizes.
      playedCards[player][playedCounts[player]++]=hands[player][handSizes[player]-1];
      hands[player][handSizes[player]-1]=0;
      handSizes[player]--;
      cardsPlayed=1;
      // A card of 52 or above is reported by its raw value, any other card by its rank. Example:
      // card 40 gives 1.
      cardsDealt=(playedCards[player][0]>=52)?playedCards[player][0]:playedCards[player][0]%13;
      mode=6;
    }
  }

};
