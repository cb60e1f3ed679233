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
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the whole state of a match, from character selection through dealing, play and the result
 * screen. Most logic is driven from drawFrame rather than from separate update calls.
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
     * Height of the message strip in state 13: the lower yellow line sits at 255 + barHeight + 1
     * and the black box is barHeight + 5 tall.
     */
    private int barHeight;

    /**
     * The three cards taken from the deck in the dealCount == 54 step; they are drawn as backs in
     * states 1 and 2 and face up from state 3 on.
     */
    private byte[] bottomCards;
    private byte[] cardBuffer;
    /**
     * The bottom-card draw and hand fill in drawFrame run in any frame where this equals 54.
     */
    private byte dealCount;

    /**
     * One CardGrouper per seat; state 4 calls analyze() on the current seat's pile whenever
     * handReady for that seat is 0.
     */
    private CardGrouper[] piles;
    private CardGrouper[] foundations;

    /**
     * scores[0] is the player's total, checked against each character's threshold and against
     * levelThreshold; scores[1] and scores[2] are reloaded from the opponents' character rows when
     * a new match starts.
     */
    int[] scores = {0, 0, 0};

    private int tickCount;

    /**
     * hands[seat][k] holds the card at position k; an entry of 0 or less counts as an empty slot
     * and is filled from the deck in the 54-card step.
     */
    private byte[][] hands;
    /**
     * Cards currently held per seat; when the seat before currentSeat reaches 0, state 4 ends the
     * round.
     */
    int[] handSizes;
    /**
     * Per-position flag for seat 0's hand: 1 draws that card 5 px higher (y 250 instead of 255)
     * and picks the second half of the pointer image.
     */
    byte[] faceUp;

    /**
     * Per-seat flag: 0 means the seat's pile must be refreshed and analyzed again before it acts;
     * a pass clears it for the next seat.
     */
    private byte[] handReady;
    /**
     * Records mode for a seat that passes while the pass condition on mode and cardsDealt holds.
     */
    private byte[] comboMarks;
    /**
     * For seats 1 and 2, a value of 1 paints that seat's character sprite instead of the counter
     * background.
     */
    private byte[] flags;
    /**
     * Per-seat passed marker; when the seat before the passing one is also marked, the current
     * lead is over and mode is reset.
     */
    private byte[] done;
    /**
     * 1 shows an opponent's hand face up as a vertical column; any other value shows a fan of card
     * backs with a count.
     */
    private byte[] hidden;

    /**
     * Zeroed when a card is raised or lowered and on a pass; key 16 increments it.
     */
    byte leadCount;

    /**
     * Cards each seat last put on the table; a pass clears the next seat's row up to its
     * playedCounts entry and then zeroes that count.
     */
    private byte[][] playedCards;
    /**
     * When both playedCounts[1] and playedCounts[2] are 0 the player is treated as leading: mode
     * can be cycled and a pass does not end the turn.
     */
    private int[] playedCounts;

    /**
     * Selects the branch of drawFrame's switch; the paint code above the switch also reads it (0
     * skips the table, 1 and 2 hide the bottom cards, 4 and up show the bid figures).
     */
    static byte state;

    /**
     * When true, state 3 shows the yes/no prompt for using the item named by itemNames[phase - 1].
     */
    private boolean askUseItem;
    private boolean waiting;

    byte playStage;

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
    boolean finished = false;

    private Image resultImage;
    private Image continueImage;

    /**
     * Background tier 0, 1 or 2 chosen from scores[0] against levelThreshold and twice
     * levelThreshold; state 5 raises it during a match as the score crosses those marks.
     */
    private byte bgLevel = 0;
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
    private int menuIndex;
    /**
     * Which top bar is currently featured: 0 slides the card bar out and the score bar in, 1 the
     * score bar out and the extra bar in, 2 the extra bar out and the card bar in.
     */
    private int bidPhase;
    /**
     * On the result screen, chooses which of sprites 3 and 4 is painted next to sprite 2.
     */
    private int resultFlag;

    /**
     * Rebuilt from scratch every frame on the select screen from the highlighted character's text
     * entries.
     */
    private String pendingText;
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

    private static int[][] bidderPositions = {{120, 215}, {157, 155}, {65, 185}};

    /**
     * Index of the pointed card in seat 0's hand; arrow handling wraps it between 0 and
     * handSizes[0] - 1.
     */
    byte cursor;
    /**
     * Hold-to-repeat counter for the cursor keys; a step is taken at counts 10, 15 and 20, then at
     * every even count.
     */
    static byte moveCount;

    /**
     * When true while state is 0, drawFrame switches to state 1 before the switch runs, so the
     * state 1 branch executes in the same frame.
     */
    boolean bidDone;
    boolean autoPlay;
    /**
     * Turn counter used after the item prompt is declined: currentSeat becomes ++bidTurn % 3, and
     * a negative value returns to state 0 instead.
     */
    int bidTurn;

    /**
     * Seat whose character speaks the end-of-round line; when it is 0, one of seats 1 or 2 is
     * picked at random.
     */
    private byte leader;
    /**
     * Seat whose turn it is, advanced modulo 3; key input for cards and passes is only read when
     * it is 0.
     */
    byte currentSeat;
    /**
     * Drawn on the score bar from state 4 on.
     */
    private byte highestBid;
    byte speakerSeat;
    /**
     * Drawn on the score bar from state 4 on, starting 4 px further left when it has two digits,
     * so its right edge stays in place.
     */
    private byte displayValue;

    /**
     * Filled by finishRound; results[0] > 0 selects the win line, image and sound, otherwise the
     * loss ones.
     */
    private int[] results;
    private String[] messages;

    /**
     * Copy of results[0], taken when the result screen is built.
     */
    public static int bestValue;
    /**
     * Frame counter for state 5: sprite 7 is painted above 10, drawResult runs from 20, and at 100
     * the result screen is loaded and the counter goes back to 0.
     */
    public static byte gamePhase;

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
    private int barWidth;
    /**
     * Frames the strip is held at full width; the strip starts shrinking once this passes 5.
     */
    private byte barTicks;

    byte actCursor;

    /**
     * True while the strip is widening; it is set back to true when the strip closes so the next
     * warning starts by growing again.
     */
    private boolean barGrowing;

    /**
     * Set to 0 whenever the pause menu (state 7) is opened.
     */
    byte exitChoice;

    /**
     * Reset to 0 when the exit confirm sends the game back to gameStatus 4.
     */
    public static int introFrames;

    /**
     * One-based index into itemNames: state 3 reads itemNames[phase - 1], so it must be at least 1
     * whenever askUseItem is true.
     */
    private static byte phase;
    private static String[] itemNames;

    boolean skipAllowed;

    private byte caption;              // índice da mensagem atual (16 = nenhuma)
    /**
     * Appended to the caption text only when caption is 2; it is cleared when the banner finishes.
     */
    private String captionSuffix;
    /**
     * Height passed to drawSlideBanner, computed once per caption from the wrapped line count.
     */
    private int captionY;

    /**
     * Picks the side buttons in state 9: 0 shows only the first mode button, anything else only
     * the second.
     */
    byte pendingPhase;

    /**
     * Reset to 0 just before dealOrder is sorted.
     */
    private int insertIndex;
    /**
     * Holds the three bottom cards copied out of bottomCards and then sorted.
     */
    private byte[] dealOrder;

    /**
     * Both counters are zeroed together with mode when a lead ends after two passes in a row.
     */
    private int cardsPlayed;
    private int cardsDealt;

    /**
     * Play type of the current lead, 0..6: key 16 cycles it while the player leads, and passes or
     * a finished lead put it back to 0.
     */
    static byte mode;

    /**
     * Set when key 16 is pressed during the player's turn.
     */
    private boolean chargeHeld;
    private boolean declarerSide;

    /**
     * Emptied on every pass by the player.
     */
    private Vector candidates;

    /**
     * Character index for each seat; it indexes GameTexts.dialogues and GameTexts.characters,
     * chooses sprite 2 + index, and gates that seat's skill in state 4.
     */
    private byte[] contractIndex;

    private boolean loaded;
    private byte[] levels;
    private boolean paused;
    /**
     * Per-seat marker checked before a skill is used: a nonzero entry for seat 0 sends the skill
     * key to the state 13 warning, and for an opponent it blocks the automatic skill.
     */
    private byte[] actedFlags;
    /**
     * When set in state 4, the current seat is passed to markPileStuck and the turn moves on,
     * instead of the seat being updated.
     */
    private boolean pendingUpdate;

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
            menuIndex++;
            // Example: with the card bar at 0, it moves up 2 px per frame to -36, is clamped to
            // -35 after 18 frames, and then the score bar drops from -35 to 0 in another 18
            // frames, after which the 100-frame wait starts again.
            if (menuIndex > 99) {
                if (bidPhase == 0) {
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
                            menuIndex = 0;
                            bidPhase = 1;
                        }
                    }
                } else if (bidPhase == 1) {
                    scoreBarY -= 2;
                    if (scoreBarY < -35) {
                        scoreBarY = -35;
                    }
                    if (scoreBarY == -35) {
                        extraBarY += 2;
                        if (extraBarY > 0) {
                            extraBarY = 0;
                            menuIndex = 0;
                            bidPhase = 2;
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
                            menuIndex = 0;
                            bidPhase = 0;
                        }
                    }
                }
            }
            // The three bottom cards are drawn first, then every hand slot that is still 0 or less
            // is filled, position by position across the three seats, so gaps are filled in turn
            // order.
            if (dealCount == 54) {
                // Tira as cartas de fundo e completa as posições vazias das mãos
                for (int i = 0; i < 3; i++) {
                    bottomCards[i] = nextCard();
                    dealOrder[i] = bottomCards[i];
                }

                insertIndex = 0;
                sortCards(dealOrder);
                for (int k = 0; k < 17; k++) {
                    for (int j = 0; j < 3; j++) {
                        if (hands[j][k] <= 0) {
                            hands[j][k] = nextCard();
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
            // Example: a displayValue of 12 is drawn from x 208 and a displayValue of 7 from x
            // 212.
            if (GameLogic.state >= 4) {
                LandlordCanvas.drawNumber(LandlordCanvas.topNumImage, highestBid, 152, 19 + scoreBarY, 1, true);
                if (displayValue < 10) {
                    LandlordCanvas.drawNumber(LandlordCanvas.topNumImage, displayValue, 212, 19 + scoreBarY, 1, true);
                } else {
                    LandlordCanvas.drawNumber(LandlordCanvas.topNumImage, displayValue, 208, 19 + scoreBarY, 1, true);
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
                                    sortCards(hands[k]);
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
                                if (faceUp[k] == 1) {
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
                        if (hidden[seat] == 1) {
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

                            // flags[1] replaces the counter background with sprite 24, placed at
                            // (215, 245) and facing left.
                            if (flags[1] == 1) {
                                LandlordCanvas.sprites[24].xPos = 215;
                                LandlordCanvas.sprites[24].yPos = 245;
                                LandlordCanvas.sprites[24].facingRight = false;
                                LandlordCanvas.paintSprite(24);
                            } else {
                                graphics.drawImage(LandlordCanvas.counterBgImage, 210, 219, 20);
                            }
                            // The remaining card count is written over the counter on the right
                            // side.
                            drawCount(shownCount, 243 - LandlordCanvas.counterBgImage.getWidth(), 224);
                        }
                        break;

                    case 2:
                        // Seat 2 mirrors seat 1: the face-up column runs down the left edge from x
                        // 0, and the backs fan the other way.
                        if (hidden[seat] == 1) {
                            for (int k = 0; k < shownCount; k++) {
                                drawCard(hands[seat][k], 0, 160 - shownCount / 2 * 10 + k * 10);
                            }

                        } else {
                            int startX = 35 + shownCount;
                            int startY = 220 - (shownCount << 2);
                            for (int k = 0; k < shownCount; k++) {
                                graphics.drawImage(LandlordCanvas.hcardImage, startX - k, startY + (k << 2), 20);
                            }

                            // flags[2] replaces the counter background with sprite 25, facing
                            // right; otherwise the counter background is drawn mirrored on the
                            // left.
                            if (flags[2] == 1) {
                                LandlordCanvas.sprites[25].xPos = 30;
                                LandlordCanvas.sprites[25].yPos = 245;
                                LandlordCanvas.sprites[25].facingRight = true;
                                LandlordCanvas.paintSprite(25);
                            } else {
                                graphics.drawRegion(LandlordCanvas.counterBgImage, 0, 0, LandlordCanvas.counterBgImage.getWidth(), LandlordCanvas.counterBgImage.getHeight(), 2, 30, 219, 24);
                            }
                            drawCount(shownCount, 7, 224);
                        }
                        break;
                }
            }
        }

        // Moves from the select state to state 1 before the switch, so that frame already runs
        // state 1's branch.
        if (GameLogic.state == 0 && bidDone) {
            bidDone = false;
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
                            // pendingText so it can be rebuilt below.
                            switch (selectedIndex) {
                                case 0:
                                    LandlordCanvas.sprites[16].xPos = 60;
                                    LandlordCanvas.sprites[16].yPos = 65;
                                    pendingText = "";
                                    break;

                                case 1:
                                    LandlordCanvas.sprites[16].xPos = 130;
                                    LandlordCanvas.sprites[16].yPos = 35;
                                    pendingText = "";
                                    break;

                                case 2:
                                    LandlordCanvas.sprites[16].xPos = 205;
                                    LandlordCanvas.sprites[16].yPos = 55;
                                    pendingText = "";
                                    break;

                                default:
                                    break;
                            }
                            // Joins entries 0 through length - 3 of the character row; for a row
                            // of 6 entries, entries 0..3 are shown and the last two are left out.
                            for (int i = 0; i < GameTexts.characters[selectedIndex].length - 2; i++) {
                                pendingText += GameTexts.characters[selectedIndex][i];
                            }

                            // Ends the text with the same '|' separator that wrapText is given for
                            // captions further down.
                            LandlordCanvas.drawTextBox(null, pendingText + '|', 45, 160, 150, 125, 0x392921, false);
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
                                    LandlordCanvas.drawSideButtons(LandlordCanvas.modeOne, LandlordCanvas.modeTwo);
                                } else {
                                    LandlordCanvas.drawSideButtons(0, LandlordCanvas.modeTwo);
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
                            if (!finished) {
                                LandlordCanvas.paintSprite(16);
                            }
                            // Keys 4 or 256 step the selection back and keys 8 or 1024 step it
                            // forward, wrapping within 0..2; scroll goes back to 0 so the new text
                            // starts at the top.
                            if (LandlordCanvas.isKeyPressed(4) || LandlordCanvas.isKeyPressed(256)) {
                                LandlordCanvas.textScroll = 0;
                                selectedIndex--;
                                if (selectedIndex < 0) {
                                    selectedIndex = 2;

                                }
                                refreshSelection();
                            }
                            if (LandlordCanvas.isKeyPressed(8) || LandlordCanvas.isKeyPressed(1024)) {
                                LandlordCanvas.textScroll = 0;
                                selectedIndex++;
                                if (selectedIndex > 2) {
                                    selectedIndex = 0;

                                }
                                refreshSelection();
                            }
                            // Confirmation is ignored unless scores[0] meets the highlighted
                            // character's threshold, and only the first accepted press sets
                            // finished.
                            if (LandlordCanvas.isKeyPressed(0x100000) || LandlordCanvas.isKeyPressed(512) || LandlordCanvas.isKeyPressed(0x10000)) {
                                int required = Integer.parseInt(GameTexts.characters[selectedIndex][1]);
                                if (scores[0] >= required && !finished) {
                                    finished = true;

                                }
                            }
                            // Key 0x20000 leaves to gameStatus 4, dropping background3 and asking
                            // for garbage collection before the switch.
                            if (LandlordCanvas.isKeyPressed(0x20000)) {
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
                    if (!finished) {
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
                            menuIndex = 0;
                            LandlordCanvas.sprites[7].yPos = 240;
                            LandlordCanvas.sprites[7].startSequence(3);
                            setState((byte) 1);
                            finished = false;
                            setupRound();
                            dealCards();
                        }
                    }
                } else {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                    menuIndex = 0;
                    LandlordCanvas.sprites[7].yPos = 240;
                    LandlordCanvas.sprites[7].startSequence(3);
                    setState((byte) 1);
                    finished = false;
                    setupRound();
                    dealCards();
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
                // updateDealing runs every frame.
                LandlordCanvas.sprites[7].yPos = 200;
                if (currentSeat == 0) {
                    LandlordCanvas.paintSprite(7);
                }
                frameTimer++;
                if (frameTimer > 10000) {
                    frameTimer = 10000;
                }
                updateDealing();
                break;

            case 3:
                if (askUseItem) {
                    // Counts how many 11 px columns eight glyphs need, rounding up. Example: a 12
                    // px glyph gives 96 px, 96 % 11 = 8, so 9 columns, and the bubble x is (240 -
                    // 121) >> 1 = 59.
                    int textWidth = 8 * LandlordCanvas.font.stringWidth("\u54c8");
                    int columns;
                    if (textWidth % 11 == 0) {
                        columns = textWidth / 11;
                    } else {
                        columns = textWidth / 11 + 1;
                    }

                    // Shift has lower precedence than subtraction here, so the whole width
                    // difference is halved.
                    LandlordCanvas.drawSpeechBubble(itemNames[phase - 1], 2, 240 - (columns + 2) * 11 >> 1, 260);
                    graphics.setFont(LandlordCanvas.textFont);
                    graphics.setColor(0);
                    graphics.drawString("\u662f\u5426\u4f7f\u7528\u9053\u5177\uff1f", 120, 275, 17);
                    LandlordCanvas.drawSideButtons(LandlordCanvas.modeOne, LandlordCanvas.modeThree);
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
                    LandlordCanvas.cursorIndex = 3;
                    LandlordCanvas.bubbleText = "";
                    LandlordCanvas.bubbleTimer = 0;
                    LandlordCanvas.bubbleLines = null;
                    // finishRound must run before results[0] is read just below.
                    finishRound();

                    // Dialogue entry 6 is used when results[0] > 0 and entry 5 otherwise; the
                    // speaker is the leader, or a random opponent when the leader is seat 0.
                    if (results[0] > 0) {
                        if (leader == 0) {
                            LandlordCanvas.cursorIndex = (byte) LandlordCanvas.randomRange(1, 2);
                            LandlordCanvas.bubbleText = GameTexts.dialogues[contractIndex[LandlordCanvas.cursorIndex]][6];
                        } else {
                            LandlordCanvas.cursorIndex = leader;
                            LandlordCanvas.bubbleText = GameTexts.dialogues[contractIndex[LandlordCanvas.cursorIndex]][6];
                        }
                    } else if (leader == 0) {
                        LandlordCanvas.cursorIndex = (byte) LandlordCanvas.randomRange(1, 2);
                        LandlordCanvas.bubbleText = GameTexts.dialogues[contractIndex[LandlordCanvas.cursorIndex]][5];
                    } else {
                        LandlordCanvas.cursorIndex = leader;
                        LandlordCanvas.bubbleText = GameTexts.dialogues[contractIndex[LandlordCanvas.cursorIndex]][5];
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
                        && (contractIndex[currentSeat] != 1 || handSizes[currentSeat] >= 2 || handSizes[0] + handSizes[3 - currentSeat] >= 40)
                        && (contractIndex[currentSeat] != 0 || mode != 0 && handSizes[currentSeat] >= 5)
                        && (contractIndex[currentSeat] != 2 || handSizes[currentSeat] >= 2)
                        && actedFlags[currentSeat] == 0) {
                    // Reached only when the opponent holds 12 cards or fewer and meets its
                    // character's gate. Character 0 needs a nonzero mode and at least 5 cards,
                    // character 2 needs at least 2 cards, and character 1 needs at least 2 cards
                    // or the other two seats holding 40 or more together. Here 3 - currentSeat is
                    // the other opponent.
                    LandlordCanvas.playSound((byte) 6, 1);
                    LandlordCanvas.bubbleText = GameTexts.dialogues[contractIndex[currentSeat]][7];
                    LandlordCanvas.cursorIndex = currentSeat;
                    LandlordCanvas.sprites[2 + contractIndex[currentSeat]].setSequence(9);
                    // Setting caption makes the banner at the end of drawFrame show
                    // GameTexts.skills for this character.
                    caption = contractIndex[currentSeat];
                    LandlordCanvas.cachedLines = null;
                    LandlordCanvas.skillAnimating = true;
                    LandlordCanvas.skillActive = true;
                    playTurn(currentSeat);
                }
                // Analysis runs once per change to the hand, because handReady is set right after
                // and cleared again only on a pass.
                if (handReady[currentSeat] == 0 && handSizes[currentSeat] > 0) {
                    refreshSeat(currentSeat);

                    piles[currentSeat].analyze();
                    handReady[currentSeat] = 1;
                }
                // A pending update skips updateSeat for this frame: the seat is marked and the
                // turn moves to the next seat modulo 3.
                if (pendingUpdate) {
                    markPileStuck(currentSeat);

                    currentSeat = (byte) (++currentSeat % 3);
                    pendingUpdate = false;
                } else {
                    updateSeat(currentSeat);
                }
                drawTable();
                // Uses the same centring as the hand drawing, so the pointer sits over card
                // cursor; the pointer image holds two frames side by side, and faceUp[cursor] (0
                // or 1) picks one; anchor 36 is BOTTOM|LEFT.
                int startX = 120 - ((handSizes[0] + 1) / 2 << 3) - 2;
                int cursorY = faceUp[cursor] != 0 ? 253 : 255;
                graphics.drawRegion(LandlordCanvas.handImage, (LandlordCanvas.handImage.getWidth() >> 1) * faceUp[cursor], 0, LandlordCanvas.handImage.getWidth() >> 1, LandlordCanvas.handImage.getHeight(), 0, startX + 8 * cursor, cursorY, 36);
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
                        // reset leadCount.
                        faceUp[cursor] = 1;
                        leadCount = 0;
                    } else if (LandlordCanvas.isKeyPressed(2) || LandlordCanvas.isKeyPressed(4096)) {
                        faceUp[cursor] = 0;
                        leadCount = 0;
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
                drawPlayedCards();
                // Opens the pause menu from any turn; exitChoice is reset so the menu starts on
                // its first option.
                if (LandlordCanvas.isKeyPressed(0x20000)) {
                    LandlordCanvas.stopSound();
                    LandlordCanvas.playSound((byte) 10, -1);
                    exitChoice = 0;
                    LandlordCanvas.sprites[7].yPos = 330;
                    LandlordCanvas.sprites[7].startSequence(6);
                    setState((byte) 7);
                }
                // Idle remarks happen only on the player's turn and on frames where GameEngine
                // reports a change. At 50 and 300 seat 1 speaks with even odds, at 150 a random
                // opponent always speaks, and the count wraps at 400.
                if (GameEngine.frameChanged && GameEngine.animationsEnabled && currentSeat == 0) {
                    chatterTicks++;
                    if (chatterTicks == 50) {
                        if (LandlordCanvas.randomRange(0, 1) == 0) {
                            LandlordCanvas.cursorIndex = 1;
                            LandlordCanvas.bubbleText = GameTexts.dialogues[contractIndex[LandlordCanvas.cursorIndex]][1];
                        }
                    } else if (chatterTicks == 150) {
                        LandlordCanvas.cursorIndex = (byte) LandlordCanvas.randomRange(1, 2);
                        LandlordCanvas.bubbleText = GameTexts.dialogues[contractIndex[LandlordCanvas.cursorIndex]][1];
                    } else if (chatterTicks == 300) {
                        if (LandlordCanvas.randomRange(0, 1) == 0) {
                            LandlordCanvas.cursorIndex = 1;
                            LandlordCanvas.bubbleText = GameTexts.dialogues[contractIndex[LandlordCanvas.cursorIndex]][1];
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
                        leadCount++;
                        chargeHeld = true;
                        break;
                    }
                    // In playMode 2, a second skill request in the same match is sent to the state
                    // 13 warning instead of calling playTurn.
                    if (LandlordCanvas.playMode == 2 && LandlordCanvas.isKeyPressed(16384)) {
                        if (actedFlags[0] != 0) {
                            setState((byte) 13);
                            break;
                        }
                        playTurn(0);
                        break;
                    }
                    // While the player leads, the pass key only clears mode and leadCount, and the
                    // turn stays with seat 0.
                    if (LandlordCanvas.isKeyPressed(8192)) {
                        if (playedCounts[1] == 0 && playedCounts[2] == 0) {
                            mode = 0;
                            leadCount = 0;
                            break;
                        }
                        for (int k = 0; k < handSizes[0]; k++) {
                            faceUp[k] = 0;
                        }
                        done[currentSeat] = 1;
                        // Parsed as (cardsDealt < 8 && mode == 5) || mode == 6.
                        if (cardsDealt < 8 && mode == 5 || mode == 6) {
                            comboMarks[currentSeat] = mode;
                        }
                        // If the seat before the player also passed, the lead is over: mode and
                        // both card counters go back to 0.
                        if (done[(currentSeat + 2) % 3] == 1) {
                            mode = 0;
                            cardsPlayed = 0;
                            cardsDealt = 0;
                        }
                        // currentSeat is always 0 inside this block, so the increment moves to
                        // seat 1 without a modulo; that seat's pass mark, readiness and table
                        // cards are then cleared.
                        done[++currentSeat] = 0;
                        handReady[currentSeat] = 0;
                        for (int k = 0; k < playedCounts[currentSeat]; k++) {
                            playedCards[currentSeat][k] = 0;
                        }
                        playedCounts[currentSeat] = 0;
                        leadCount = 0;
                        candidates.removeAllElements();
                        cursor = 0;
                        LandlordCanvas.playSound((byte) 3, 1);
                        break;
                    }
                    // Only keys 0x100000 or 512 lead on to EvaluatePlay; any other key leaves the
                    // branch here.
                    if (!LandlordCanvas.isKeyPressed(0x100000) && !LandlordCanvas.isKeyPressed(512)) {
                        break;
                    }
                    EvaluatePlay();
                }
                break;

            // State 5 counts gamePhase frames after a round, then builds the result screen, saves
            // records and moves to state 11.
            case 5:
                LandlordCanvas.paintSprite(4);
                LandlordCanvas.paintSprite(3);
                LandlordCanvas.paintSprite(2);
                drawTable();
                if (GameEngine.animationsEnabled) {
                    if (gamePhase > 10) {
                        LandlordCanvas.paintSprite(7);
                    }
                    if (gamePhase < 100) {
                        gamePhase++;
                    } else if (gamePhase == 99) {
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
                        gamePhase++;
                    } else if (gamePhase == 100) {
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
                        gamePhase = 0;
                        LandlordCanvas.cloudShift = 0;
                        LandlordCanvas.cloudOffsets[0] = 57;
                        LandlordCanvas.cloudOffsets[1] = 154;
                        LandlordCanvas.sprites[3].yPos = 230;
                        LandlordCanvas.sprites[4].yPos = 230;
                        LandlordCanvas.sprites[2].yPos = 230;
                        bestValue = results[0];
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
                    // The result drawing starts from gamePhase 20, after the earlier frames have
                    // shown the table and sprite 7.
                    if (gamePhase >= 20) {
                        drawResult();
                    }
                }
                break;

            // State 6 only paints the table and the played cards.
            case 6:
                drawTable();
                drawPlayedCards();
                break;

            case 7:
                drawTable();
                drawPlayedCards();
                updatePauseMenu();
                break;

            case 8:
                LandlordCanvas.paintSprite(4);
                LandlordCanvas.paintSprite(3);
                LandlordCanvas.paintSprite(2);
                drawTable();
                drawPlayedCards();
                updateEffect();
                if (phase == 3) {
                }
                break;

            // State 9 calls computeScores every frame and shows one side button, chosen by
            // pendingPhase.
            case 9:
                drawTable();
                drawPlayedCards();
                computeScores();

                if (pendingPhase == 0) {
                    LandlordCanvas.drawSideButtons(LandlordCanvas.modeOne, 0);
                } else {
                    LandlordCanvas.drawSideButtons(0, LandlordCanvas.modeTwo);
                }
                break;

            case 10:
                LandlordCanvas.paintSprite(4);
                LandlordCanvas.paintSprite(3);
                LandlordCanvas.paintSprite(2);
                drawTable();
                drawPlayedCards();
                updateOverlay(0);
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
                            if (leader == 0) {
                                if (resultFlag == 0) {
                                    LandlordCanvas.paintSprite(3);
                                    LandlordCanvas.paintSprite(2);
                                } else {
                                    LandlordCanvas.paintSprite(4);
                                    LandlordCanvas.paintSprite(2);
                                }
                            } else if (leader == 1) {
                                if (resultFlag != 0) {
                                    LandlordCanvas.paintSprite(3);
                                    LandlordCanvas.paintSprite(2);
                                } else {
                                    LandlordCanvas.paintSprite(4);
                                    LandlordCanvas.paintSprite(2);
                                }
                            } else if (resultFlag == 0) {
                                LandlordCanvas.paintSprite(3);
                                LandlordCanvas.paintSprite(2);
                            } else {
                                LandlordCanvas.paintSprite(4);
                                LandlordCanvas.paintSprite(2);
                            }
                        } else if (leader == 0) {
                            if (resultFlag == 0) {
                                LandlordCanvas.paintSprite(2);
                                LandlordCanvas.paintSprite(4);
                            } else {
                                LandlordCanvas.paintSprite(2);
                                LandlordCanvas.paintSprite(3);
                            }
                        } else if (leader == 1) {
                            if (resultFlag == 0) {
                                LandlordCanvas.paintSprite(2);
                                LandlordCanvas.paintSprite(4);
                            } else {
                                LandlordCanvas.paintSprite(2);
                                LandlordCanvas.paintSprite(3);
                            }
                        } else if (resultFlag == 0) {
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
                    reset();
                    initGame();
                    LandlordCanvas.flyX = 0;
                    LandlordCanvas.flyY = 0;
                    LandlordCanvas.flyDone = true;
                    elapsedTicks = 0;
                    scores[1] = Integer.parseInt(GameTexts.characters[contractIndex[1]][1]);
                    scores[2] = Integer.parseInt(GameTexts.characters[contractIndex[2]][1]);
                    setupRound();
                    autoPlay = true;
                    bidTurn = 0;
                    prepareHands();
                    playStage = 0;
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
                drawTable();
                drawPlayedCards();
                // The strip grows 30 px per frame from 0 to 270, is held until barTicks passes 5,
                // then shrinks back to exactly 0 and returns to state 4. The early returns skip
                // the message text and the caption banner while the strip grows or is held.
                if (actedFlags[0] != 0) {
                    // Aviso de que a habilidade já foi usada nesta partida
                    graphics.setColor(0xffff00);
                    graphics.drawLine(0, 250, barWidth, 250);
                    graphics.drawLine(240 - barWidth, 255 + barHeight + 1, 240, 255 + barHeight + 1);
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
                    graphics.fillRect(0, 251, 240, barHeight + 5);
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
                    reset();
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
            // 16 give captionY = 2 × 16 + 10 = 42.
            if (LandlordCanvas.slideLines == null) {
                LandlordCanvas.slideLines = LandlordCanvas.wrapText(s + '|' + '|', 230, LandlordCanvas.textFont, '|');
                captionY = (LandlordCanvas.slideLines.length - 1) * LandlordCanvas.lineHeight + 10;
            }

            LandlordCanvas.drawSlideBanner(80, captionY);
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


}
