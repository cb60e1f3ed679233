/*
 * Runs the bidding, the drawing of played cards and the end-of-round scoring for a three-seat card
 * game on a J2ME Graphics context. startRound resets the round, loads the computer seats' scores
 * from character data and hands control to LandlordCanvas. updateBidding is called each frame: it
 * classifies every hand once through CardGrouper, lets seat 0 choose a bid with keys while the
 * other seats bid from their hand shape, then gives the three dealOrder cards to the winning
 * bidder and calls setStage(4). computeScores fills results and messages and adds them into
 * scores, and drawScorePanel shows them until its box closes and a new deal begins. Much of the
 * flow depends on LandlordCanvas statics: the fly-in box flags, the speech bubble fields and the
 * sprites.
 */
import javax.microedition.lcdui.Graphics;

public final class GameLogic {
    private Graphics graphics;
    private int cardWidth;
    private int barHeight;
    private byte[] discard;
    private byte[] dealt;
    private CardGrouper[] piles;
    int[] scores = {0, 0, 0};

    private int bidPhase;
    /**
     * One card-code array per seat, kept sorted by insertSorted; handSizes holds how many entries
     * of each are in use.
     */
    private byte[][] hands;
    int[] handSizes;
    /**
     * Per seat, 0 means the hand must be classified into its CardGrouper again before bidding
     * logic reads piles.
     */
    private byte[] handReady;
    private byte[] flags;
    private byte[] done;
    private byte[][] playedCards;
    private int[] playedCounts;

    static byte state;
    private boolean askUseItem;
    byte lastAction;
    public static int frameTimer = 0;
    private int baseScore;
    private int multiplier;
    private int bombCount;
    private int rocketCount;
    private int idleTicks2;

    /**
     * Per-seat anchor points for played cards and the pass image, indexed by seat 0 to 2.
     */
    private static int[][] bidderPositions = {{120, 215}, {157, 155}, {65, 185}};
    private static int[][] buttonPositions = {{110, 220}, {135, 160}, {65, 187}};
    boolean bidDone;
    boolean autoPlay;
    int bidTurn;

    private byte leader;
    byte currentSeat;
    /**
     * 0 while nobody has bid, otherwise the best bid so far, from 1 to 3.
     */
    private byte highestBid;
    private byte bidRounds;
    private byte ticks;
    /**
     * Bid menu cursor: 0, 1 and 2 select bids 3, 2 and 1, and 3 selects the pass option.
     */
    byte cursorIndex;
    private int textX;

    private byte displayValue;
    private byte bombTotal;
    private byte eightCount;
    private byte springCount;

    private int[] results;
    private String[] messages;

    public static byte gamePhase;
    private int elapsedTicks;
    int nextIndex;

    /**
     * Its first three entries are the cards moved into the winning bidder's hand once bidding
     * ends.
     */
    private byte[] dealOrder;
    private byte[] contractIndex;

    /**
     * Draws a value from 0 to 99 using a strip of ten equal digit glyphs, always at y 224. One
     * digit is placed at x+8, two digits at x+4 and x+12; for 37 the glyphs at 3*digitWidth and
     * 7*digitWidth are cut from the strip.
     */
    private void drawNumber(int value, int x, int y) {
        int digitWidth = LandlordCanvas.counterNumImage.getWidth() / 10;
        if (value < 10) {
            this.graphics.drawRegion(LandlordCanvas.counterNumImage, value * digitWidth, 0, digitWidth, LandlordCanvas.counterNumImage.getHeight(), 0, x + 8, 224, 20);
        } else {
            this.graphics.drawRegion(LandlordCanvas.counterNumImage, value / 10 * digitWidth, 0, digitWidth, LandlordCanvas.counterNumImage.getHeight(), 0, x + 4, 224, 20);
            this.graphics.drawRegion(LandlordCanvas.counterNumImage, value % 10 * digitWidth, 0, digitWidth, LandlordCanvas.counterNumImage.getHeight(), 0, x + 12, 224, 20);
        }
    }

    /**
     * Draws each other seat's last played cards, 8 pixels apart, or the pass image when that seat
     * is done and played nothing; the current seat is skipped. Seat 0 centres its run on 120 (5
     * cards start at 120-20-5=95), seat 1 ends left of 157 and seat 2 starts at 65.
     */
    private void drawSeats() {
        int x = 0;

        for(int seat = 0; seat < 3; ++seat) {
            if (seat != this.currentSeat) {
                if (seat == 0) {
                    if (this.done[seat] == 1 && this.playedCounts[seat] == 0) {
                        // Anchor 17 is HCENTER|TOP; seats 1 and 2 use RIGHT|TOP (24) and LEFT|TOP
                        // (20) to match how their cards are laid out.
                        this.graphics.drawImage(LandlordCanvas.passImage, bidderPositions[seat][0], bidderPositions[seat][1], 17);
                    } else {
                        x = bidderPositions[seat][0] - this.playedCounts[seat] / 2 * 10 - 5;
                    }
                } else if (seat == 1) {
                    if (this.done[seat] == 1 && this.playedCounts[seat] == 0) {
                        this.graphics.drawImage(LandlordCanvas.passImage, bidderPositions[seat][0], bidderPositions[seat][1], 24);
                    } else {
                        x = bidderPositions[seat][0] - this.playedCounts[seat] * 10 - 5;
                    }
                } else if (seat == 2) {
                    if (this.done[seat] == 1 && this.playedCounts[seat] == 0) {
                        this.graphics.drawImage(LandlordCanvas.passImage, bidderPositions[seat][0], bidderPositions[seat][1], 20);
                    } else {
                        x = bidderPositions[seat][0];
                    }
                }

                // When the pass image was drawn the count is zero, so this loop draws nothing.
                for(int card = 0; card < this.playedCounts[seat]; ++card) {
                    this.drawCard(this.playedCards[seat][card], x + card * 8, bidderPositions[seat][1]);
                }
            }
        }

    }

    /**
     * Codes 54 and above draw nothing. Otherwise the code picks a cell: card 27 gives column 1 and
     * row 2, so the source is offset by cardWidth and 2*barHeight, while the cell size comes from
     * the sheet size.
     */
    private void drawCard(byte card, int x, int y) {
        if (card >= 54) {
            return;
        } else {
            // the card sheet has 13 columns and 5 rows
            int column = card % 13;
            int row = card / 13;
            int srcX = this.cardWidth * column;
            int srcY = this.barHeight * row;
            this.graphics.drawRegion(LandlordCanvas.cardImage, srcX, srcY, LandlordCanvas.cardImage.getWidth() / 13, LandlordCanvas.cardImage.getHeight() / 5, 0, x, y, 20);
        }
    }

    /**
     * Places sprite 21 10 pixels right of and below the current seat's button point and paints it,
     * except in state 7.
     */
    private void placeBidButton() {
        if (state != 7) {
            LandlordCanvas.sprites[21].x = buttonPositions[this.currentSeat][0] + 10;
            LandlordCanvas.sprites[21].y = buttonPositions[this.currentSeat][1] + 10;
            LandlordCanvas.paintSprite(21);
        }
    }

    /**
     * While autoPlay and bubbles are on, plays an opening exchange: with no bubble text showing,
     * seat 1 speaks; when its bubbleTimer reaches 29, seat 2 speaks; when that one reaches 29, the
     * bubble is cleared, side 3 is set and autoPlay ends. After that a single call marks bidding
     * ready, with a random start seat only when bidTurn is negative.
     */
    private void handleBidInput() {
        if (this.autoPlay && LandlordCanvas.bubblesEnabled) {
            if (LandlordCanvas.bubbleText.equals("")) {
                LandlordCanvas.bubbleSide = 1;
                LandlordCanvas.bubbleText = GameTexts.dialogues[this.contractIndex[1]][0];
            } else if (LandlordCanvas.bubbleSide == 1 && LandlordCanvas.bubbleTimer == 29) {
                LandlordCanvas.bubbleSide = 2;
                LandlordCanvas.bubbleTimer = 0;
                LandlordCanvas.bubbleText = GameTexts.dialogues[this.contractIndex[2]][0];
            } else if (LandlordCanvas.bubbleSide == 2 && LandlordCanvas.bubbleTimer == 29) {
                LandlordCanvas.bubbleText = "";
                LandlordCanvas.bubbleTimer = 0;
                LandlordCanvas.bubbleLines = null;
                LandlordCanvas.bubbleSide = 3;
                this.autoPlay = false;
            }

        } else {
            if (this.bidTurn < 0) {
                this.currentSeat = (byte) LandlordCanvas.randomRange(0, 2);
            }

            this.bidDone = true;
            this.bidTurn = this.currentSeat;
        }
    }

    /**
     * Per-frame bidding step. Seat 0 bids through a menu inside an animated box; the other seats
     * bid automatically after 10 ticks. Bidding ends after three bids or as soon as anyone bids 3.
     */
    private void updateBidding() {
        int i;
        for(i = 0; i < 3; ++i) {
            if (this.handReady[i] == 0) {
                this.piles[i].reset();
                this.piles[i].classify(this.hands[i], this.handSizes[i]);
                this.handReady[i] = 1;
            }
        }

        ++this.ticks;
        if (this.currentSeat == 0) {
            LandlordCanvas.animateBox(30, 140, 180, 70);
            if (!LandlordCanvas.flyReached || !LandlordCanvas.flyDone) {
                return;
            }
            // flyX back at 0 with flyDone set means the box has closed after a confirm, so the
            // cursor choice is applied: cursor 1 gives bid 2; cursor 3 passes and leaves the
            // leader as it was.
            if (LandlordCanvas.flyX == 0 && LandlordCanvas.flyDone) {
                if (this.cursorIndex < 3) {
                    this.highestBid = (byte) (3 - this.cursorIndex);
                    this.leader = this.currentSeat;
                }
                ++this.currentSeat;
                ++this.bidRounds;
                this.ticks = 0;
                return;
            }
            // The menu only appears once frameTimer reaches 10.
            if (frameTimer < 10) {
                return;
            }
            this.graphics.setColor(16777215);
            this.graphics.setFont(LandlordCanvas.textFont);
            String[] labels = new String[]{"3分", "2分", "1分", "不叫"};
            if (LandlordCanvas.masterImage != null) {
                this.graphics.drawImage(LandlordCanvas.masterImage, 120, 100, 17);
            }

            for(int option = 0; option < 4; ++option) {
                this.graphics.setColor(0);
                this.graphics.drawString(labels[option], this.textX + 1 + option * 30, 161, 20);
                this.graphics.setColor(16777215);
                // bids not above the current highest bid are greyed out
                if (this.highestBid == 1 && option == 2 || this.highestBid == 2 && (option == 2 || option == 1)) {
                    this.graphics.setColor(10066329);
                }

                if (option == this.cursorIndex) {
                    this.graphics.setColor(6149378);
                    this.graphics.drawImage(LandlordCanvas.callerHandImage, this.textX + option * 30, 180, 20);
                }

                this.graphics.drawString(labels[option], this.textX + option * 30, 160, 20);
            }

            // Any of the three confirm keys clears flyDone, which makes the box close; the choice
            // is read once it has closed.
            if (!LandlordCanvas.isKeyPressed(65536) && !LandlordCanvas.isKeyPressed(1048576) && !LandlordCanvas.isKeyPressed(512)) {
                if (LandlordCanvas.isKeyPressed(4) || LandlordCanvas.isKeyPressed(256)) {
                    // Moving left jumps from the pass option straight to the highest bid still
                    // allowed, so a greyed option is never selected that way.
                    if (this.highestBid == 1 && this.cursorIndex == 3) {
                        this.cursorIndex = 1;
                    } else if (this.highestBid == 2 && this.cursorIndex == 3) {
                        this.cursorIndex = 0;
                    } else {
                        this.cursorIndex = (byte) (--this.cursorIndex < 0 ? 3 : this.cursorIndex);
                    }
                } else if (LandlordCanvas.isKeyPressed(8) || LandlordCanvas.isKeyPressed(1024)) {
                    // Moving right from the lowest allowed bid jumps to the pass option; otherwise
                    // the cursor wraps from 3 to 0.
                    if (this.highestBid == 1 && this.cursorIndex == 1 || this.highestBid == 2 && this.cursorIndex == 0) {
                        this.cursorIndex = 3;
                    } else {
                        ++this.cursorIndex;
                        this.cursorIndex = (byte) (this.cursorIndex > 3 ? 0 : this.cursorIndex);
                    }
                }
            } else {
                LandlordCanvas.flyDone = false;
            }
        } else if (this.ticks >= 10) {
            // computer players pick their bid from the hand
            if (this.hands[this.currentSeat][1] != 52 && this.hands[this.currentSeat][2] % 13 != 12 && this.piles[this.currentSeat].quads.size() <= 0 && this.piles[this.currentSeat].triples.size() <= 2) {
                if (this.highestBid < 2 && (this.hands[this.currentSeat][3] % 13 == 11 || this.piles[this.currentSeat].triples.size() == 2
                        || this.piles[this.currentSeat].pairs.size() > 4 && ((Integer) this.piles[this.currentSeat].pairs.elementAt(3)).intValue() >= 8)) {
                    this.highestBid = 2;
                    this.leader = this.currentSeat;
                } else if (this.highestBid <= 0) {
                    this.highestBid = 1;
                    this.leader = this.currentSeat;
                }
            } else {
                this.highestBid = 3;
                this.leader = this.currentSeat;
            }

            // The bubble shows the bid only when this seat has just become leader; otherwise it
            // shows the pass text.
            LandlordCanvas.bubbleSide = this.currentSeat;
            if (this.leader == this.currentSeat) {
                LandlordCanvas.bubbleText = "  " + Integer.toString(this.highestBid) + "分  ";
            } else {
                LandlordCanvas.bubbleText = "  不叫  ";
            }

            ++this.currentSeat;
            // Computer seats wrap from 2 back to 0; seat 0 always hands over to seat 1, so it
            // needs no wrap.
            this.currentSeat = (byte) (this.currentSeat > 2 ? 0 : this.currentSeat);
            ++this.bidRounds;
            this.ticks = 0;
        }

        if (this.bidRounds == 3 || this.highestBid == 3) {
            for(i = 0; i < 3; ++i) {
                // handReady is cleared for all three seats, so every hand is classified again on
                // the next pass.
                this.insertSorted(this.hands[this.leader], this.dealOrder[i]);
                ++this.handSizes[this.leader];
                this.handReady[i] = 0;
            }

            this.currentSeat = this.leader;
            if (this.leader != 0) {
                this.askUseItem = false;
            }

            // The winning bidder becomes the current seat and play moves on to stage 4.
            this.setStage((byte) 4);
        }

    }

    /**
     * Uses the seat before currentSeat as the seat that finished. If it is not the leader, the
     * leader loses (sign -1) and displayValue doubles when that seat still holds 15 or more cards.
     * If it is the leader, displayValue doubles when the three hand sizes add up to 34.
     */
    private void computeScores() {
        int sign = 1;
        if ((this.currentSeat + 2) % 3 != this.leader) {
            sign = -1;
            if (this.handSizes[(this.currentSeat + 2) % 3] >= 15) {
                ++this.springCount;
                this.displayValue <<= 1;
            }
        } else if (this.handSizes[0] + this.handSizes[1] + this.handSizes[2] == 34) {
            ++this.springCount;
            this.displayValue <<= 1;
        }

        if (this.messages == null) {
            this.messages = new String[3];
        }

        for(int seat = 0; seat < 3; ++seat) {
            if (seat == this.leader) {
                // Shift binds after the multiplications, so the leader gets twice the product.
                // With displayValue 2, bid 3 and a leader win, the leader gets +12 and each other
                // seat -6, and the round sums to zero.
                this.results[seat] = sign * this.displayValue * this.highestBid << 1;
            } else {
                this.results[seat] = -sign * this.displayValue * this.highestBid;
            }

            this.scores[seat] += this.results[seat];
            // Zero or negative results are shown as is, so a zero result reads "0" and a positive
            // one gets a plus sign.
            if (this.results[seat] > 0) {
                this.messages[seat] = "+" + Integer.toString(this.results[seat]);
            } else {
                this.messages[seat] = Integer.toString(this.results[seat]);
            }
        }

    }

    /**
     * Draws the result box through animateBox. Once the box has closed again, this resets bidTurn,
     * starts a fresh round and deal, and sets gamePhase to 0. computeScores must have run first,
     * because messages is read here.
     */
    private void drawScorePanel() {
        LandlordCanvas.animateBox(20, 60, 200, 180);
        if (LandlordCanvas.flyReached && LandlordCanvas.flyDone) {
            if (LandlordCanvas.flyX == 0 && LandlordCanvas.flyDone) {
                this.bidTurn = 0;
                this.initRound();
                this.resetDeal();
                gamePhase = 0;
            } else {
                this.graphics.setFont(LandlordCanvas.textFont);
                this.graphics.setColor(16777215);
                this.graphics.drawString("底分: ", 65, 85, 17);
                this.graphics.drawString("倍数: ", 140, 85, 20);
                this.graphics.drawString("炸弹: ", 65, 105, 17);
                this.graphics.drawString("火箭: ", 140, 105, 20);
                this.graphics.drawString("满贯: ", 65, 125, 17);

                int i;
                for(i = 0; i < 3; ++i) {
                    // The display name is the character text up to the first "|"; that text must
                    // contain one, or substring gets an end index of -1 and throws.
                    String name = GameTexts.characters[this.contractIndex[i]][0].substring(0, GameTexts.characters[this.contractIndex[i]][0].indexOf("|"));
                    this.graphics.drawString(name + ": ", 65, 155 + i * 20, 17);
                    this.graphics.drawString("余: ", 140, 155 + i * 20, 20);
                }

                this.graphics.setColor(6149378);
                this.graphics.drawString(Integer.toString(this.highestBid), 90, 85, 20);
                this.graphics.drawString(Integer.toString(this.displayValue), 180, 85, 20);
                this.graphics.drawString(Integer.toString(this.bombTotal), 90, 105, 20);
                this.graphics.drawString(Integer.toString(this.eightCount), 180, 105, 20);
                this.graphics.drawString(Integer.toString(this.springCount), 90, 125, 20);

                for(i = 0; i < 3; ++i) {
                    this.graphics.drawString(this.messages[i], 95, 155 + i * 20, 20);
                    this.graphics.drawString(Integer.toString(this.scores[i]), 165, 155 + i * 20, 20);
                }
            }

        }
    }

    /**
     * Resets the round and deal, then marks the fly box as closed (flyX and flyY 0, flyDone set)
     * so the next animateBox starts from rest. The two computer seats' scores are parsed from
     * character data, so non-numeric text there throws NumberFormatException. Setting autoPlay
     * makes handleBidInput run the opening dialogue before bidding.
     */
    public final void startRound() {
        this.initRound();
        this.resetDeal();
        LandlordCanvas.flyX = 0;
        LandlordCanvas.flyY = 0;
        LandlordCanvas.flyDone = true;
        this.elapsedTicks = 0;
        this.scores[1] = Integer.parseInt(GameTexts.characters[this.contractIndex[1]][1]);
        this.scores[2] = Integer.parseInt(GameTexts.characters[this.contractIndex[2]][1]);
        this.initPlayers();
        this.autoPlay = true;
        this.bidTurn = 0;
        this.initScores();
        this.lastAction = 0;
        LandlordCanvas.stopSound();
        LandlordCanvas.setGameStatus((byte) 16);
    }

}
