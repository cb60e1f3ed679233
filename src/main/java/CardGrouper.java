/*
 * Sorts a hand of card codes into nested rank groups, finds straights of singles, pairs and
 * triples, then resolves conflicts between those straights and the sets. A caller runs classify on
 * a hand, then analyze. classify fills cumulative vectors: each rank sits in singles, and also in
 * pairs, triples or quads as its count grows. It then records the top rank of every run window.
 * analyze keeps a snapshot in copy, then removes conflicting windows and strips cards used by kept
 * runs, so each rank ends in only one set vector. Every vector is kept in descending order, which
 * contains relies on for its early exit.
 */
import java.util.Vector;

// **********************************************
// CLASS: CardGrouper
public final class CardGrouper 
{
    /**
     * Cumulative by count: a rank with three cards is in singles, pairs and triples, and each card
     * beyond the third adds a quads entry. takeRun lowers a rank's count by one by removing it
     * from its highest vector.
     */
    Vector singles;
    Vector pairs;
    Vector triples;
    /**
     * The chain vectors hold only the top rank of each window. A window spans five ranks for
     * singles, three for pairs and two for triples, so tops 11 and 10 in singleChains mean runs
     * 11..7 and 10..6.
     */
    Vector singleChains;
    Vector pairChains;
    Vector tripleChains;
    Vector quads;
    /**
     * Holds raw card codes of 52 and up, not ranks; the same values also go into singles and the
     * other set vectors.
     */
    Vector jokers;
    //
    CardGrouper copy;

    //______________________________________
    public CardGrouper() 
    {
        // On first use, reset finds the vectors null and creates them all.
        reset();
    } 

    //______________________________________
    final void reset() 
    {
        // A null singles marks the first call; later calls empty the same Vector objects in place,
        // so outside references to them stay valid.
        if(singles == null) 
        {
            singles = new Vector();
            pairs = new Vector();
            triples = new Vector();
            singleChains = new Vector();
            pairChains = new Vector();
            tripleChains = new Vector();
            quads = new Vector();
            jokers = new Vector();
        } else 
        {
            singles.removeAllElements();
            pairs.removeAllElements();
            triples.removeAllElements();
            singleChains.removeAllElements();
            pairChains.removeAllElements();
            tripleChains.removeAllElements();
            quads.removeAllElements();
            jokers.removeAllElements();
            System.gc();
        }
    } 

    //______________________________________
    final void classify(byte cards[], int nCards) 
    {
        // Needs codes in descending rank order with equal ranks next to each other, because each
        // value is compared only with the last element of each vector. Vectors are only emptied by
        // reset, so a second call without it appends to the old hand.
        for(int i = 0; i < nCards; i++) 
        {
            int value;
            // Jokers are looked for only in the first two positions, and keep their code as value
            // so they sort above every rank.
            if(i < 2 && cards[i] >= 52) 
            {
                value = cards[i];
                jokers.addElement(new Integer(value));
            } else
            {
                // For codes 0..51 this gives a rank 0..12.
                value = cards[i] % 13;
            }

            // Worked example, values 9,9,9,8: the first 9 starts singles, the second matches
            // singles and starts pairs, the third matches both and starts triples, and 8 differs
            // from the last single, giving singles [9,8], pairs [9], triples [9].
            if(singles.size() > 0) 
            {
                if(((Integer)singles.lastElement()).intValue()!=value) 
                {
                    singles.addElement(new Integer(value));
                } else if(pairs.size() > 0) 
                {
                    if(((Integer)pairs.lastElement()).intValue()!=value) 
                    {
                        pairs.addElement(new Integer(value));
                    } else if(triples.size() > 0) 
                    {
                        if(((Integer)triples.lastElement()).intValue()!=value) 
                        {
                            triples.addElement(new Integer(value));
                        } else
                        {
                            // A fourth equal value lands here, and so would any further one, each
                            // adding another quads entry.
                            quads.addElement(new Integer(value));
                        }
                    } else
                    {
                        triples.addElement(new Integer(value));
                    }
                } else
                {
                    pairs.addElement(new Integer(value));
                }
            } else
            {
                singles.addElement(new Integer(value));
            }
        }

        // single chains
        for(int i = 0; i < singles.size() - 4; i++) 
        {
            // singles holds distinct descending values, so a difference of exactly 4 across five
            // entries means five consecutive ranks. The loop is skipped when fewer than five
            // singles exist.
            int top = ((Integer)singles.elementAt(i)).intValue();
            int bottom = ((Integer)singles.elementAt(i + 4)).intValue();
            // Rank 12 and joker values can never top a window.
            if(top>=12 || top - bottom != 4) 
            { 
                continue;
            }
            singleChains.addElement(new Integer(top));
            for(int j = i + 5; j < singles.size(); j++) 
            {
                if(((Integer)singles.elementAt(j - 1)).intValue() - ((Integer)singles.elementAt(j)).intValue() != 1) 
                {
                    // Setting i to j-1 lets the outer i++ restart the scan at j, the first rank
                    // after the break in the run.
                    i = j - 1;
                    break;
                }
                // Each extra consecutive rank adds the next lower top. For singles 11,10,9,8,7,6
                // and i=0, j=5 adds 11-5+0+4 = 10, giving tops [11,10].
                singleChains.addElement(new Integer(top - j + i + 4));
                if(j == singles.size() - 1) 
                {
                    i = j - 1;
                    break;
                }
            }
        }

        // pair chains.
        for(int i = 0; i < pairs.size() - 2; i++) 
        {
            // Same scan as for singles with three-rank windows: top minus bottom must be 2, and
            // each extension adds top-j+i+2.
            int top = ((Integer)pairs.elementAt(i)).intValue();
            int bottom = ((Integer)pairs.elementAt(i + 2)).intValue();
            if(top>=12 || top - bottom != 2) 
            {
                continue;
            }
            pairChains.addElement(new Integer(top));
            for(int j = i + 3; j < pairs.size(); j++) 
            {
                if(((Integer)pairs.elementAt(j - 1)).intValue() - ((Integer)pairs.elementAt(j)).intValue() != 1) 
                {
                    i = j - 1;
                    break;
                }
                pairChains.addElement(new Integer(top - j + i + 2));
                if(j == pairs.size() - 1) 
                {
                    i = j - 1;
                    break;
                }
            }
        }

        // triple chains.
        for(int i = 0; i < triples.size() - 1; i++) 
        {
            // Two-rank windows: adjacent triples one rank apart. Each extension adds top-j+i+1.
            int top = ((Integer)triples.elementAt(i)).intValue();
            int bottom = ((Integer)triples.elementAt(i + 1)).intValue();
            if(top>=12 || top - bottom != 1) 
            {
                continue;
            }
            tripleChains.addElement(new Integer(top));
            for(int j = i + 2; j < triples.size(); j++) 
            {
                if(((Integer)triples.elementAt(j - 1)).intValue() - ((Integer)triples.elementAt(j)).intValue() != 1) 
                {
                    i = j - 1;
                    break;
                }
                tripleChains.addElement(new Integer(top - j + i + 1));
                if(j == triples.size() - 1) 
                {
                    i = j - 1;
                    break;
                }
            }
        }
    }   

    //______________________________________
    /**
    <br>___________________________ <b><i>Resolve conflicts between
    chains and sets</i></b> __________________________
    the grouping as it was before is kept in "*copy*",
    the conflicts and duplicates are then
    removed from this grouper itself
    */
    final void analyze() 
    {
        copy = new CardGrouper();
        copy.reset();
        for(int i = 0; i < this.singles.size(); i++) 
        {
            // copy receives the same Integer objects in new Vectors. Integers are immutable, so
            // later removals from this grouper leave the snapshot intact.
            copy.singles.addElement(this.singles.elementAt(i));
        }
        for(int i = 0; i < this.pairs.size(); i++) 
        {
            copy.pairs.addElement(this.pairs.elementAt(i));
        }
        for(int i = 0; i < this.triples.size(); i++) 
        {
            copy.triples.addElement(this.triples.elementAt(i));
        }
        for(int i = 0; i < this.singleChains.size(); i++) 
        {
            copy.singleChains.addElement(this.singleChains.elementAt(i));
        }
        for(int i = 0; i < this.pairChains.size(); i++) 
        {
            copy.pairChains.addElement(this.pairChains.elementAt(i));
        }
        for(int i = 0; i < this.tripleChains.size(); i++) 
        {
            copy.tripleChains.addElement(this.tripleChains.elementAt(i));
        }
        for(int i = 0; i < this.quads.size(); i++) 
        {
            copy.quads.addElement(this.quads.elementAt(i));
        }
        for(int i = 0; i < this.jokers.size(); i++) 
        {
            copy.jokers.addElement(this.jokers.elementAt(i));
        }

        // chains of singles
        int sc;// top of a window in singleChains
        // i is advanced past sc before any removal, so sc sits at index i-1. Any removal of a top
        // equal to or above sc shifts later entries left and must be paired with i--. Removing
        // lower tops, which sit at higher indices, needs no adjustment.
        for(int i = 0; i >= 0 && i < singleChains.size();) 
        {
            sc = ((Integer)singleChains.elementAt(i++)).intValue();
            int tmp;
            // These counters shadow the fields of the same names, so the set vectors are reached
            // through this.pairs, this.triples and this.quads in this loop.
            int pairs = 0;
            int triples = 0;
            int quads = 0;
            // core is set afresh for each window, at the first (highest) paired rank in it.
            int core = -1; // first paired rank found in a run

            // Ranks sc down to sc-4 are checked. Since the vectors are nested, triples and quads
            // are counted only among paired ranks, and core ends as the highest paired rank in the
            // window.
            for(int l = 0; l < 5; l++) 
            {
                if(contains(sc - l, this.pairs)) 
                {
                    pairs++;
                    if(core < 0) 
                    {
                        core = sc - l;
                    }
                    if(contains(sc - l, this.triples)) 
                    {
                        triples++;
                        if(contains(sc - l, this.quads)) 
                        {
                            quads++;
                        }
                    }
                }
            }
            // pairs counts at most five ranks, so the six cases cover every value.
            switch(pairs) 
            {
                case 0:
                    // takeRun leaves sc itself in singleChains, so the tops that stay there are
                    // the runs that were taken.
                    takeRun(sc);
                    continue;

                case 1:
                    // The window is dropped when its top rank holds a triple and the window one
                    // rank lower also exists, or when sc is 11. Otherwise the run is taken.
                    if(contains(sc, this.triples) && (contains(sc - 1, singleChains) || sc == 11)) 
                    {
                        removeFrom(sc, singleChains);
                        i--;
                    } else 
                    {
                        takeRun(sc);
                    }
                    continue;

                case 2:
                    // With two quads, from is core only if core itself is a quad, and thru is the
                    // next quad below it. Example: sc=9 with quads at 8 and 6 gives core=8,
                    // from=8, thru=6, and tops 12 down to 6 are removed.
                    if(quads == 2) 
                    {
                        int from = 0, thru = 0;
                        for(int l = 0; l < 5; l++) 
                        {
                            if(contains(core - l, this.quads)) 
                            {
                                if(l == 0) 
                                {
                                    from = core - l;
                                } else 
                                {
                                    thru = core - l;
                                    break;
                                }
                            }
                        }
                        for(tmp = from + 4; tmp >= thru; tmp--) 
                        {
                            // Only a window that is there and removed steps i back.
                            if(tmp >= sc && contains(tmp, singleChains)) 
                            {
                                i--;
                            }
                            removeFrom(tmp, singleChains);
                        }
                    } else if(triples > 0 && contains(sc, this.triples) && contains(sc - 1, singleChains)) 
                    {
                        // Dropping this window leaves the triple at sc intact, while the run
                        // topped at sc-1 is still to be examined.
                        removeFrom(sc, singleChains);
                        i--;
                    } else 
                    {
                        takeRun(sc);
                    }
                    continue;

                case 3:
                    /* >> exactly three pairs within the run
                    <<
                    */
                    if(quads >= 2) 
                    {
                        int from = 0, thru = 0;
                        for(int l = 0; l < 5; l++) 
                        {
                            if(contains(core - l, this.quads)) 
                            {
                                if(l == 0) 
                                {
                                    from = core - l;
                                } else 
                                {
                                    thru = core - l;
                                    break;
                                }
                            }
                        }
                        for(tmp = from + 4; tmp >= thru; tmp--) 
                        {
                            // Only a window that is there and removed steps i back.
                            if(tmp >= sc && contains(tmp, singleChains)) 
                            {
                                i--;
                            }
                            removeFrom(tmp, singleChains);
                        }
                    }
                    else if(contains(core, pairChains)) 
                    {
                        // core is the top of three consecutive pairs. The run is taken if windows
                        // topped at core and at core+2 both exist. Otherwise every window from
                        // core+2 down to core-2 is dropped.
                        if(contains(core, singleChains) && contains(core + 2, singleChains)) 
                        {
                            takeRun(sc);
                        } else 
                        {
                            for(int l = 0; l < 5; l++) 
                            {
                                if(core + 2 - l >= sc && contains(core + 2 - l, singleChains)) 
                                {
                                    i--;
                                }
                                removeFrom(core + 2 - l, singleChains);
                            }
                        }
                    } else if(triples >= 2) 
                    {
                        int from = 0;
                        // The last assignment wins, so from is one below the lowest triple between
                        // core and sc-4. Example: sc=9 with triples at 8 and 6 gives from=5, and
                        // tops 9 down to 6 are removed.
                        for(tmp = core; tmp > sc - 5; tmp--) 
                        {
                            if(contains(tmp, this.triples)) 
                            {
                                from = tmp - 1;
                            }
                        }
                        for(tmp = sc; tmp > from; tmp--) 
                        {
                            removeFrom(tmp, singleChains);
                            if(tmp >= sc) 
                            {
                                i--;
                            }
                        }
                    } else if(quads == 1) 
                    {
                        // Windows from sc down to the quad's rank are dropped. That rank is then
                        // stripped from singles, pairs and triples, leaving it only as a quad.
                        for(int l = 0; l < 5; l++) 
                        {
                            removeFrom(sc - l, singleChains);
                            if(l == 0) 
                            {
                                i--;
                            }
                            if(contains(sc - l, this.quads)) 
                            {
                                removeFrom(sc - l, singles);
                                removeFrom(sc - l, this.pairs);
                                removeFrom(sc - l, this.triples);
                                break;
                            }
                        }
                    } else if( ((triples == 0) 
                                || (triples == 1 && contains(sc, this.triples)) ) 
                                && (contains(sc - 1, singleChains) && !contains(sc - 5, this.pairs)
                            )
                        ) 
                    {
                        takeRun(sc);
                    }
                    continue;

                case 4:
                    // When sc tops a pair chain, the windows removed run from from up to sc, in
                    // ascending order. Removing lower tops first leaves sc at index i-1 until its
                    // own removal, which is the only one that needs i--.
                    int from = sc - 4;
                    if(contains(sc, pairChains)) 
                    {
                        if(!contains(sc - 3, this.pairs) && contains(sc - 2, this.triples)) 
                        {
                            from = sc - 1;
                        } else if(contains(sc - 3, this.triples)) 
                        {
                            from = sc - 2;
                        }
                        for(int l = from; l <= sc; l++) 
                        {
                            removeFrom(l, singleChains);
                            if(l >= sc) 
                            {
                                i--;
                            }
                        }
                    } else 
                    {
                        // If an unpaired rank is found among the top three, the run is taken when
                        // the window just below that rank exists. Otherwise the windows from sc
                        // down to that rank are dropped.
                        for(int l = 0; l < 3; l++) 
                        {
                            if(!contains(sc - l, this.pairs)) 
                            {
                                if(contains(sc - l - 1, singleChains)) 
                                {
                                    takeRun(sc);
                                }
                                else
                                {
                                    for(int k = 0; k <= l; k++) 
                                    {
                                        removeFrom(sc - k, singleChains);
                                        if(k == 0) 
                                        {
                                            i--;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    continue;

                case 5:
                    /* >> a pair at every rank of the run; triples
                    may be included; with quads present,
                    extract runs until each quad is reached
                    <<
                    */
                    if(quads > 0) 
                    {
                        // Windows are dropped from sc downward, and each quad reached is stripped
                        // down to its quads entry. The loop stops once as many quads as were
                        // counted have been handled.
                        int quadRuns = 0;
                        for(int l = 0; l < 5; l++) 
                        {
                            removeFrom(sc - l, singleChains);
                            if(l == 0) 
                            {
                                i--;
                            }
                            if(contains(sc - l, this.quads)) 
                            {
                                removeFrom(sc - l, singles);
                                removeFrom(sc - l, this.pairs);
                                removeFrom(sc - l, this.triples);
                                quadRuns++;
                                if(quadRuns >= quads) 
                                {
                                    break;
                                }
                            }
                        }
                    } else if(contains(sc - 2, singleChains)) 
                    {
                        // sequential pairs
                        takeRun(sc);
                    } else 
                    {
                        // Only sc needs i--; sc-1 sits after it in the vector.
                        removeFrom(sc, singleChains);
                        i--;
                        removeFrom(sc - 1, singleChains);
                    }
                    continue;
            }
        }
        
        // single out tightly aligned contiguous pairChains
        for(int l = pairChains.size() - 1; l >= 0;) 
        {
            // Pair chains are walked from the lowest top upward, so contains(top + 1, pairChains)
            // checks the overlapping chain not yet visited. A quad within the three ranks is
            // stripped to its quads entry, and the triples above it are counted.
            int top = ((Integer)pairChains.elementAt(l--)).intValue();
            int triples = 0;
            int quads = 0;

            for(int k = 0; k < 3; k++) 
            {
                if(contains(top - k, this.quads)) 
                {
                    removeFrom(top - k, singles);
                    removeFrom(top - k, pairs);
                    removeFrom(top - k, this.triples);
                    quads++;
                    break;
                }
                if(contains(top - k, this.triples)) 
                {
                    triples++;
                }
            }
            if(quads == 0) 
            {
                // Unless a single triple sits at the bottom rank, the three ranks are claimed by
                // removing their single and pair entries, and the chain above is dropped. That
                // chain sat at index l, just below this one; after its removal, l-- moves to the
                // next unvisited entry.
                if(contains(top + 1, pairChains)) 
                {
                    if(triples == 1 && contains(top - 2, this.triples)) 
                    {
                        removeFrom(top, pairChains);
                    } else 
                    {
                        for(int k = 0; k < 3; k++) 
                        {
                            removeFrom(top - k, singles);
                            removeFrom(top - k, pairs);
                        }
                        removeFrom(top + 1, pairChains);
                        l--;
                    }
                } else if(triples >= 2) 
                {
                    removeFrom(top, pairChains);
                } else if(triples == 0) 
                {
                    // With no triples and no overlapping chain, the three ranks are claimed for
                    // this pair chain while its top stays listed.
                    for(int k = 0; k < 3; k++) 
                    {
                        removeFrom(top - k, singles);
                        removeFrom(top - k, pairs);
                    }
                }
            }
        }

        // narrow down singles by eliminating duplicates
        for(int l = 0; l < singles.size(); l++) 
        {
            // Singles are checked against pairs before pairs are thinned against triples. A rank
            // holding a triple is therefore still in pairs here and leaves singles. Joker values
            // also leave singles here.
            int rank = ((Integer)singles.elementAt(l)).intValue();
            if(contains(rank, pairs) || contains(rank, jokers)) 
            {
                singles.removeElementAt(l);
                l--;
            }
        }
        
        // narrow down pairs by eliminating duplicates
        for(int l = 0; l < pairs.size(); l++) 
        {
            int rank = ((Integer)pairs.elementAt(l)).intValue();
            if(contains(rank, triples)) 
            {
                pairs.removeElementAt(l);
                l--;
            }
        }
        // narrow down triples by eliminating duplicates
        for(int l = 0; l < triples.size(); l++) 
        {
            int rank = ((Integer)triples.elementAt(l)).intValue();
            // A two-rank triple chain topped at t covers t and t-1, so rank is covered if it
            // equals a top or lies one below one.
            if(contains(rank, quads) || contains(rank, tripleChains) || contains(rank + 1, tripleChains)) 
            {
                triples.removeElementAt(l);
                l--;
            }
        }
    } 

    //______________________________________
    private void takeRun(int from) 
    {
        // Lowers each of the five ranks by one card, taking it from the highest vector that holds
        // it. thru ends as the lowest rank whose last card came from singles.
        int thru = 0;
        for(int l = 0; l < 5; l++) 
        {
            if(contains(from - l, quads)) 
            {
                removeFrom(from - l, quads);
            } else if(contains(from - l, triples)) 
            {
                removeFrom(from - l, triples);
            } else if(contains(from - l, pairs)) 
            {
                removeFrom(from - l, pairs);
            } else if(contains(from - l, singles)) 
            {
                removeFrom(from - l, singles);
                thru = from - l;
            } 
        }
        // Windows topped from from-1 down to thru overlap the cards just taken and are dropped,
        // while from itself stays. If no single was taken, thru stays 0 and every top below from
        // is removed.
        for(int l = from - 1; l >= thru; l--) 
        {
            removeFrom(l, singleChains);
        }
    } 

    //______________________________________
    private static boolean contains(int core, Vector v) 
    {
        // Scans the vector in descending order and stops at the first value below core. Example:
        // looking for 7 in [11,9,6,5] returns false on reaching 6, without checking the rest.
        int y;
        for(int z = 0; z < v.size(); z++) 
        {
            if((y=((Integer)v.elementAt(z)).intValue())==core) 
            {
                return true;
            }
            /* >> vectors are sorted higher to lower
            <<
            */
            if(y<core) 
            {
                return false;
            }
        }
        return false;
    } 

    //______________________________________
    private static void removeFrom(int core, Vector v) 
    {
        // Removes only the first matching entry and does nothing when core is absent. A rank with
        // several quads entries loses just one per call.
        for(int z = 0; z < v.size(); z++) 
        {
            if(((Integer)v.elementAt(z)).intValue()==core) 
            {
                v.removeElementAt(z);
                break;
            }
        }
    } 
}
