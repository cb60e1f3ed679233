/*
 * Runs the per-frame game logic for a three-seat card game: the title menu, confirmation bubbles,
 * the skill panel shown under the table, and a panel that reveals another seat's hand, all drawn
 * to graphics while reading key state from LandlordCanvas. Each drawing method is called once per
 * frame and returns early while it waits for a key or an animation, so progress lives in fields
 * such as barWidth, barTicks, introFrames and idleTicks. Hands are kept sorted with sortHand and
 * insertSorted. After any change to a hand, refreshSeat and the seat's pile analysis are run
 * again, so the grouping stays in step with the cards.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Seat-indexed arrays use seat 0 for the local player and seats 1 and 2 for the others, which is
 * why drawPanel can switch opponents with 3 - target.
 */
public final class GameLogic {
    private Graphics graphics;
    private int barHeight;
    private byte[] cardPool;
    /**
     * Remaining deck: only the first deckCount entries are live, and popDeckCard removes one of
     * them at a random position.
     */
    private byte[] dealt;
    private byte deckCount;
    /**
     * One grouper per seat: after a seat's hand changes it must be reset, reclassified through
     * refreshSeat, then analyzed.
     */
    private CardGrouper[] piles;
    int[] scores = {0, 0, 0};
    private int bidPhase;
    /**
     * Per-seat hands kept in descending order, jokers (52 and up) first and then rank card % 13;
     * handSizes gives how many leading entries are live.
     */
    private byte[][] hands;
    int[] handSizes;
    /**
     * Per-position flags set by insertSorted only when leader is seat 0.
     */
    byte[] faceUp;
    private byte[] handReady;
    private byte[] flags;
    private byte[] done;
    byte leadCount;
    /**
     * Cards on the table for each seat, with playedCounts as their lengths; the take-back skill
     * reads seat 2's pile first and falls back to seat 1's.
     */
    private byte[][] playedCards;
    private int[] playedCounts;
    public static int frameTimer = 0;
    private byte bgLevel = 0;
    private int tally;
    byte selectionState;
    boolean autoPlay;
    int bidTurn;
    /**
     * Seat compared with 0 to decide faceUp marking, the seat that speaks in updateSkillTarget and
     * the pass target in drawPanel.
     */
    private byte leader;
    byte currentSeat;
    byte cursorIndex;
    public static int bestValue;
    /**
     * Length of the two frame lines in drawPanel, stepped by 30 each frame.
     */
    private int barWidth;
    /**
     * Frames the hint for contracts 2 and 3 has been shown, capped at 20.
     */
    private byte barTicks;
    /**
     * drawPanel uses this as the index of the highlighted card in seat 0's hand.
     */
    byte pendingPhase;
    private boolean barGrowing;
    byte menuIndex;
    public static int introFrames;
    /**
     * Y positions of the four menu words; the pointer image is drawn at menuY[menuIndex].
     */
    private int[] menuY;
    private static byte phase;
    private static String[] itemNames;
    boolean needRetry;
    byte bonusMode;
    /**
     * Byte counter: the 125-frame limit in drawPicker stays below the byte maximum of 127.
     */
    private byte idleTicks;
    /**
     * Where insertSorted resumes its search; it must be set to 0 before a new batch of inserts
     * into a hand.
     */
    private int insertIndex;
    private int cardsPlayed;
    private int cardsDealt;
    static byte mode;
    private Vector candidates;
    /**
     * Per-seat index: seat 0's value picks the drawPanel case, and each seat's value picks its
     * sprite and dialogue row.
     */
    private byte[] contractIndex;
    /**
     * Set to 1 for seat 0 once one of its skills has taken effect.
     */
    private byte[] actedFlags;

    /**
     * Draws and drives seat 0's skill panel for one frame: it slides the frame in, runs the skill
     * chosen by contractIndex[0] on key input, then slides out and calls setPhase(4) when barWidth
     * returns to 0.
     */
    private void drawPanel(int panel) {
        // The frame animation runs for any skill other than 0, and for skill 0 only when it will
        // be refused, so a take-back that can go ahead acts on the first frame with no slide-in.
        if (this.contractIndex[0] != 0 || (this.contractIndex[0] == 0 && (this.handSizes[0] > 19 || (this.playedCounts[1] + this.playedCounts[2]) == 0))) {
            this.graphics.setColor(16776960);
            this.graphics.drawLine(0, 250, this.barWidth, 250);
            // The second line is anchored at the right edge, so the two lines grow toward each
            // other from opposite sides.
            this.graphics.drawLine(240 - this.barWidth, (255 + this.barHeight) + 1, 240, (255 + this.barHeight) + 1);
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
                    this.barTicks = (byte) 0;
                    this.barGrowing = true;
                    setPhase((byte) 4);
                }
                return;
            }
            this.graphics.setColor(0);
            // Clears the strip between the two lines each frame before the panel content is drawn.
            this.graphics.fillRect(0, 251, 240, this.barHeight + 5);
            // For skills 2 and 3 a prompt stays up for 20 frames before card selection starts, and
            // any key skips to the end of that wait.
            if ((this.contractIndex[0] == (byte) 2 || this.contractIndex[0] == (byte) 3) && this.barTicks < (byte) 20) {
                this.barTicks = (byte) (this.barTicks + 1);
                this.graphics.setFont(LandlordCanvas.textFont);
                this.graphics.setColor(16777215);
                this.graphics.drawString("\u8bf7\u9009\u62e9\u9700\u8981\u88ab\u5904\u7406\u7684\u724c", 120, 258, 17);
                if (LandlordCanvas.anyKeyPressed()) {
                    this.barTicks = (byte) 20;
                }
                return;
            }
        }
        // Sets sequence 9 on the sprite chosen by the current seat's contractIndex, offset by 2
        // into the sprite table.
        LandlordCanvas.sprites[2 + this.contractIndex[this.currentSeat]].setSequence(9);
        switch (this.contractIndex[0]) {
            case 0:

                // Each refusal message below works the same way: it draws the text and side
                // buttons, and key code 131072 or 16384 starts the slide-out with a sound.
                if (this.handSizes[0] > 19) {
                    this.graphics.setFont(LandlordCanvas.textFont);
                    this.graphics.setColor(16777215);
                    this.graphics.drawString("大于19张牌，特技不可用", 120, 258, 17);
                    LandlordCanvas.drawSideButtons(0, LandlordCanvas.modeTwo);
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
                    LandlordCanvas.drawSideButtons(0, LandlordCanvas.modeTwo);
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
                    // updateSkillTarget picks a seat to respond with dialogue.
                    refreshSeat(0);
                    this.piles[0].analyze();
                    this.actedFlags[0] = (byte) 1;
                    LandlordCanvas.playSound((byte) 6, 1);
                    updateSkillTarget(0);
                    setPhase((byte) 4);
                    return;
                }
            case 1:

                if (this.handSizes[0] < 2) {
                    this.graphics.setFont(LandlordCanvas.textFont);
                    this.graphics.setColor(16777215);
                    this.graphics.drawString("少于2张牌，特技不可用", 120, 258, 17);
                    LandlordCanvas.drawSideButtons(0, LandlordCanvas.modeTwo);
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
                        if (((byte) k) == this.pendingPhase) {
                            // The highlighted card is drawn 4 pixels higher than the rest.
                            drawCard(this.hands[0][k], startX + (k << 3), 251);
                        } else {
                            drawCard(this.hands[0][k], startX + (k << 3), 255);
                        }
                    }
                    LandlordCanvas.drawSideButtons((int) LandlordCanvas.modeOne, (int) LandlordCanvas.modeTwo);
                    if (LandlordCanvas.isKeyPressed(131072) || LandlordCanvas.isKeyPressed(16384)) {
                        this.barGrowing = false;
                        LandlordCanvas.playSound((byte) 6, 1);
                        return;
                    } else if (LandlordCanvas.isKeyPressed(8) || LandlordCanvas.isKeyPressed(1024)) {
                        // Cursor wraps around the live hand: with 5 cards, index 4 moves right to
                        // 0.
                        this.pendingPhase = (byte) (++this.pendingPhase % this.handSizes[0]);
                        return;
                    } else if (LandlordCanvas.isKeyPressed(4) || LandlordCanvas.isKeyPressed(256)) {
                        // Adding handSizes[0] before the modulo keeps the result non-negative:
                        // with 5 cards, index 0 moves left to (-1 + 5) % 5 = 4.
                        this.pendingPhase = (byte) ((--this.pendingPhase + this.handSizes[0]) % this.handSizes[0]);
                        return;
                    } else if (!LandlordCanvas.isKeyPressed(65536) && !LandlordCanvas.isKeyPressed(1048576) && !LandlordCanvas.isKeyPressed(512)) {
                        return;
                    } else {
                        // discard the selected card
                        LandlordCanvas.playSound((byte) 6, 1);
                        this.actedFlags[0] = (byte) 1;
                        // Removes the highlighted card and shrinks the live size, then regroups
                        // seat 0 before the panel slides out.
                        removeAt(this.hands[0], this.pendingPhase);
                        this.handSizes[0]--;
                        refreshSeat(0);
                        this.piles[0].analyze();
                        this.barGrowing = false;
                        LandlordCanvas.playSound((byte) 6, 1);
                        updateSkillTarget(0);
                        return;
                    }
                }
            case 2:

                if (this.handSizes[0] < 2) {
                    this.graphics.setFont(LandlordCanvas.textFont);
                    this.graphics.setColor(16777215);
                    this.graphics.drawString("少于2张牌，特技不可用", 120, 258, 17);
                    LandlordCanvas.drawSideButtons(0, LandlordCanvas.modeTwo);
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
                    LandlordCanvas.drawSideButtons(0, LandlordCanvas.modeTwo);
                    if (!LandlordCanvas.isKeyPressed(131072) && !LandlordCanvas.isKeyPressed(16384)) {
                        return;
                    }
                    this.barGrowing = false;
                    LandlordCanvas.playSound((byte) 6, 1);
                    return;
                } else {
                    int startX = 120 - (((this.handSizes[0] + 1) / 2) << 3) - 2;
                    for (int k = 0; k < this.handSizes[0]; k++) {
                        if (((byte) k) == this.pendingPhase) {
                            drawCard(this.hands[0][k], startX + (k << 3), 251);
                        } else {
                            drawCard(this.hands[0][k], startX + (k << 3), 255);
                        }
                    }
                    LandlordCanvas.drawSideButtons((int) LandlordCanvas.modeOne, (int) LandlordCanvas.modeTwo);
                    if (LandlordCanvas.isKeyPressed(131072) || LandlordCanvas.isKeyPressed(16384)) {
                        this.barGrowing = false;
                        LandlordCanvas.playSound((byte) 6, 1);
                        return;
                    } else if (LandlordCanvas.isKeyPressed(8) || LandlordCanvas.isKeyPressed(1024)) {
                        this.pendingPhase = (byte) (++this.pendingPhase % this.handSizes[0]);
                        return;
                    } else if (LandlordCanvas.isKeyPressed(4) || LandlordCanvas.isKeyPressed(256)) {
                        this.pendingPhase = (byte) ((--this.pendingPhase + this.handSizes[0]) % this.handSizes[0]);
                        return;
                    } else if (!LandlordCanvas.isKeyPressed(65536) && !LandlordCanvas.isKeyPressed(1048576) && !LandlordCanvas.isKeyPressed(512)) {
                        return;
                    } else {
                        // pass the selected card to an opponent whose hand is not full
                        LandlordCanvas.playSound((byte) 6, 1);
                        this.actedFlags[0] = (byte) 1;
                        int target;
                        // With seat 0 leading, a random opponent is chosen; otherwise the leader
                        // gets the card. In both cases it switches to 3 - target if that hand
                        // already has 20 cards.
                        if (this.leader == (byte) 0) {
                            target = LandlordCanvas.randomRange(1, 2);
                            if (this.handSizes[target] >= 20) {
                                target = 3 - target;
                            }
                        } else {
                            target = this.leader;
                            if (this.handSizes[target] >= 20) {
                                target = 3 - target;
                            }
                        }
                        this.insertIndex = 0;
                        // The card is inserted into the target hand before removeAt, because the
                        // insert reads hands[0][pendingPhase], which removeAt overwrites.
                        insertSorted(this.hands[target], this.hands[0][this.pendingPhase]);
                        this.handSizes[target]++;
                        refreshSeat(target);
                        this.piles[target].analyze();
                        removeAt(this.hands[0], this.pendingPhase);
                        this.handSizes[0]--;
                        refreshSeat(0);
                        this.piles[0].analyze();
                        this.barGrowing = false;
                        LandlordCanvas.playSound((byte) 6, 1);
                        updateSkillTarget(0);
                        return;
                    }
                }
            default:
                return;
        }
    }

    /**
     * Chooses who responds to seat's skill: if seat is the leader a random seat 1 or 2 speaks,
     * otherwise the leader does; the text is row 9 of that seat's contractIndex entry.
     */
    private void updateSkillTarget(int seat) {
        if (seat == this.leader) {
            LandlordCanvas.cursorIndex = (byte) LandlordCanvas.randomRange(1, 2);
            LandlordCanvas.dialogueText = GameTexts.dialogues[this.contractIndex[LandlordCanvas.cursorIndex]][9];
            return;
        }
        LandlordCanvas.cursorIndex = this.leader;
        LandlordCanvas.dialogueText = GameTexts.dialogues[this.contractIndex[LandlordCanvas.cursorIndex]][9];
    }

    /**
     * Animates the title screen and runs the four-item menu; introFrames counts frames since the
     * last reset to 0.
     */
    private void updateIntro() {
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
            LandlordCanvas.drawSideButtons((int) LandlordCanvas.modeOne, (int) LandlordCanvas.modeTwo);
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
                    case (byte) 0:
                        LandlordCanvas.sprites[7].yPos = 330;
                        LandlordCanvas.sprites[7].startSequence(6);
                        LandlordCanvas.stopSound();
                        introFrames = 0;
                        setPhase((byte) 4);
                        break;
                    case (byte) 1:
                        setPhase((byte) 14);
                        break;
                    case (byte) 2:
                        LandlordCanvas.optionIndex = (byte) 0;
                        LandlordCanvas.stageCount = 0;
                        LandlordCanvas.panelY = 54;
                        LandlordCanvas.stageTimer = (byte) 0;
                        LandlordCanvas.roundEnded = false;
                        setPhase((byte) 12);
                        break;
                    case (byte) 3:
                        LandlordCanvas.optionIndex = (byte) 0;
                        LandlordCanvas.stageCount = 0;
                        LandlordCanvas.panelY = 54;
                        LandlordCanvas.stageTimer = (byte) 0;
                        LandlordCanvas.roundEnded = false;
                        LandlordCanvas.textScroll = 0;
                        setPhase((byte) 15);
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
                setPhase((byte) 4);
            }
        }
    }

    /**
     * Handles the confirmation bubbles for phases 1 to 3, then the box and curtain transitions
     * that restart a round for phases 1, 4 and 5.
     */
    private void updatePhase() {
        if (phase == 3 || phase == 1 || phase == 2) {
            int width;
            // The bubble width is the width of eight glyphs divided by 11 and rounded up: with a
            // 12-pixel glyph, 96 / 11 gives 8 with a remainder, so width is 9 and the bubble's x
            // is (240 - 121) >> 1 = 59.
            int width2 = 8 * LandlordCanvas.font.stringWidth("\u54c8");
            if (width2 % 11 == 0) {
                width = width2 / 11;
            } else {
                width = (width2 / 11) + 1;
            }
            LandlordCanvas.drawSpeechBubble(itemNames[phase - 1], 2, (240 - ((width + 2) * 11)) >> 1, 260);
            this.graphics.setFont(LandlordCanvas.textFont);
            this.graphics.setColor(0);
            this.graphics.drawString(itemNames[phase - 1], 120, 275, 17);
            // Phases 1 and 2 keep the title menu running behind the bubble; phase 3 does not.
            if (phase != 3) {
                updateIntro();
            }
            LandlordCanvas.drawSideButtons((int) LandlordCanvas.modeOne, (int) LandlordCanvas.modeThree);
            if (LandlordCanvas.isKeyPressed(65536) || LandlordCanvas.isKeyPressed(1048576) || LandlordCanvas.isKeyPressed(512)) {
                switch (phase) {
                    case (byte) 1:
                        LandlordCanvas.wipeActive = true;
                        // In play mode 0, scores[1] is copied into bidPhase; otherwise a positive
                        // bidPhase is written back to scores[1], and zero or a negative value
                        // clears it.
                        if (LandlordCanvas.playMode == 0) {
                            this.bidPhase = this.scores[1];
                            break;
                        } else if (this.bidPhase > 0) {
                            this.scores[1] = this.bidPhase;
                            break;
                        } else {
                            this.scores[1] = 0;
                            break;
                        }
                    case (byte) 2:
                        LandlordCanvas.exitGame();
                        break;
                    case (byte) 3:
                        // Marks the current seat done; if the seat before it, (currentSeat + 2) %
                        // 3, is also done, mode and the played and dealt counters are reset.
                        this.done[this.currentSeat] = (byte) 1;
                        if (this.done[(this.currentSeat + 2) % 3] == (byte) 1) {
                            mode = (byte) 0;
                            this.cardsPlayed = 0;
                            this.cardsDealt = 0;
                        }
                        finishSeat(this.currentSeat);
                        // Moves to the next seat and clears its played pile, lead count,
                        // candidates and ready flag, so it starts its turn with an empty table
                        // slot.
                        this.currentSeat = (byte) (this.currentSeat + 1);
                        this.done[this.currentSeat] = (byte) 0;
                        for (int k = 0; k < this.playedCounts[this.currentSeat]; k++) {
                            this.playedCards[this.currentSeat][k] = (byte) 0;
                        }
                        this.playedCounts[this.currentSeat] = 0;
                        this.leadCount = (byte) 0;
                        this.candidates.removeAllElements();
                        this.selectionState = (byte) 0;
                        this.handReady[this.currentSeat] = (byte) 0;
                        LandlordCanvas.playSound((byte) 3, 1);
                        setPhase((byte) 4);
                        break;
                    default:
                        break;
                }
            } else if (LandlordCanvas.isKeyPressed(131072)) {
                if (phase == 3) {
                    LandlordCanvas.stopSound();
                    setPhase((byte) 4);
                } else {
                    setPhase((byte) 7);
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
            // Once both fly flags are set, a flyX of 0 ends the box early with setPhase(4);
            // otherwise the item name is drawn in the box.
            if (LandlordCanvas.flyX == 0 && LandlordCanvas.flyDone) {
                LandlordCanvas.stopSound();
                setPhase((byte) 4);
                return;
            }
            this.graphics.setFont(LandlordCanvas.textFont);
            this.graphics.setColor(16777215);
            this.graphics.drawString(itemNames[phase - 1], 120, 150, 17);
        }
        if ((phase == 1 || phase == 4) && LandlordCanvas.wipeActive) {
            LandlordCanvas.drawCurtain(true);
            if (LandlordCanvas.wipeDone) {
                LandlordCanvas.wipeDone = false;
                this.needRetry = true;
                // After the curtain closes, the round is reset and dealt again before the fly
                // values are cleared and images released. Phase 4 also starts sound 10 with a loop
                // count of -1.
                resetRound();
                prepareDeal();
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
                resetRound();
                prepareDeal();
                LandlordCanvas.flyX = 0;
                LandlordCanvas.flyY = 0;
                LandlordCanvas.flyDone = true;
                // Phase 5 restarts in autoPlay with bidTurn 0 and a cleared board, and sets game
                // status 16 instead of 4.
                this.autoPlay = true;
                this.bidTurn = 0;
                clearBoard();
                LandlordCanvas.stopSound();
                LandlordCanvas.setGameStatus((byte) 16);
            }
        }
        if (phase == 4 || phase == 5) {
            LandlordCanvas.instance.selectedCards[0] = (byte) 5;
            LandlordCanvas.instance.selectedCards[1] = (byte) 12;
            LandlordCanvas.instance.selectedCards[2] = (byte) 19;
            // In phases 4 and 5 any key starts the curtain wipe handled above on later frames.
            if (LandlordCanvas.anyKeyPressed()) {
                LandlordCanvas.wipeActive = true;
            }
        }
    }

    /**
     * Panel for viewing another seat's hand: bonusMode 0 shows a prompt; any other value is the
     * seat whose cards are shown until cancelled or after 125 idle frames.
     */
    private void drawPicker() {
        this.graphics.setColor(16776960);
        this.graphics.drawLine(0, 250, 240, 250);
        this.graphics.drawLine(0, (255 + this.barHeight) + 1, 240, (255 + this.barHeight) + 1);
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 251, 240, this.barHeight + 5);
        if (this.bonusMode == 0) {
            this.graphics.setColor(16777215);
            this.graphics.setFont(LandlordCanvas.textFont);
            this.graphics.drawString("请选择看牌对象", 120, 258, 17);
            if (!LandlordCanvas.isKeyPressed(4) && !LandlordCanvas.isKeyPressed(256) && !LandlordCanvas.isKeyPressed(8) && !LandlordCanvas.isKeyPressed(1024) && !LandlordCanvas.isKeyPressed(65536) && !LandlordCanvas.isKeyPressed(1048576) && LandlordCanvas.isKeyPressed(512)) {
                return;
            }
        } else {
            // show the chosen player's hand until cancelled or timed out
            int startX = 120 - (((this.handSizes[this.bonusMode] + 1) / 2) << 3) - 2;
            for (int k = 0; k < this.handSizes[this.bonusMode]; k++) {
                drawCard(this.hands[this.bonusMode][k], startX + (k << 3), 255);
            }
            // Because || short-circuits, idleTicks only counts frames without key code 131072.
            // Either way it ends by clearing both counters and barWidth and calling setPhase(4).
            if (LandlordCanvas.isKeyPressed(131072) || ++this.idleTicks > 125) {
                this.idleTicks = 0;
                this.bonusMode = 0;
                this.barWidth = 0;
                setPhase((byte) 4);
            }
        }
    }

    // draws a random card from the remaining deck and closes the gap
    private byte popDeckCard() {
        // Picks an index between 0 and deckCount - 1, then shifts later cards left over it: with
        // deckCount 5 and index 1, the deck a b c d e becomes a c d e, and slot 4 is set to 4.
        int index = LandlordCanvas.randomRange(0, this.deckCount - 1);
        byte card = this.dealt[index];
        if (index < this.deckCount - 1) {
            for (int i = index; i < this.deckCount - 1; i++) {
                this.dealt[i] = this.dealt[i + 1];
            }
        }
        this.dealt[this.deckCount - 1] = (byte) (this.deckCount - 1);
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
                if ((hand[i] < (byte) 52 || hand[j] >= hand[i]) && (hand[j] >= (byte) 52 || hand[j] % 13 > hand[i] % 13)) {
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
            if ((hand[i] >= (byte) 52 && card < hand[i]) || (card < (byte) 52 && hand[i] % 13 > card % 13)) {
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
            if (this.leader == (byte) 0) {
                this.faceUp[i] = (byte) 1;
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
            hand[index] = (byte) 0;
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
        this.piles[seat].classify(this.hands[seat], (int) this.handSizes[seat]);
    }

}
