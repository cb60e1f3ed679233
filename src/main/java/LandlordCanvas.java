/*
 * The game's screen. A full-screen GameCanvas whose thread runs one frame every FRAME_MS: it
 * latches the keys, draws the main menu (gameStatus 4) or lets GameLogic.drawFrame run the card
 * game (gameStatus 16), then draws what GameLogic leaves to the canvas: the speech bubble and the
 * bomb or rocket effect. It holds, as statics, everything GameLogic and Sprite read from it: the
 * persistent Graphics, the sprites and their sheets, the images and fonts, the key state, the
 * fly-in box, curtain and banner flags, the sound player and the saved records.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class LandlordCanvas extends GameCanvas implements Runnable {

    /** Milliseconds a frame: about 15 frames a second. */
    static final int FRAME_MS = 66;

    /** The player's total on a first start: enough to open characters 1 and 2 (60 and 30). */
    static final int STARTING_TOTAL = 60;

    static LandlordCanvas instance;
    private final LandlordMIDlet midlet;
    /** A 3-slot default that GameLogic's restarts write (5, 12, 19). */
    byte[] selectedCards = new byte[3];
    /** The one GameLogic; it is created after graphics is set and lives as long as the canvas. */
    static GameLogic game;
    volatile boolean running;

    // ---- Screen ids and modes
    /** 4 main menu, 16 card game; Sprite.java also tests 1, 2, 5 and 15. */
    static byte gameStatus;
    /** 0 classic, 1 casual (no opponent skills), 2 challenge (character select, player skill). */
    static byte playMode;
    /** Counts frames up on every screen; 8 is sprite 7's menu cue. */
    static int introTimer;
    /** Frame counter of the settings and help screens; GameLogic resets and advances it. */
    static byte stageTimer;
    private static int menuIndex;
    private static final String[] MENU = { "经典模式", "休闲模式", "挑战模式", "退出游戏" };

    // ---- Keys: bit masks, UP 1 DOWN 2 LEFT 4 RIGHT 8, NUMn 1 << (n + 4), STAR 16384,
    // POUND 32768, left soft 0x10000, right soft 0x20000, FIRE 0x100000.
    private static int keysHeld;
    private static int keysDown;
    private static int keysPressed;

    // ---- Random
    private static final Random random = new Random();

    // ---- Graphics, sprites, images and fonts
    static Graphics graphics;
    static Sprite[] sprites = new Sprite[28];
    static Image[] images = new Image[28];
    /** The sprite types that have a table and a sheet. */
    private static final int[] SPRITE_TYPES = { 2, 3, 4, 5, 7, 16, 18, 21, 24, 25 };
    /** The sheets that only a match uses; releaseImages drops them, setGameStatus(16) reloads. */
    private static final int[] MATCH_SPRITES = { 5, 18, 21, 24, 25 };
    static Image[] propImages = new Image[4];
    static Image[] menuWordImages = new Image[7];
    static Image vcardImage, hcardImage, cardImage, counterBgImage, counterNumImage, topNumImage;
    static Image passImage, masterImage, callerHandImage, handImage, hand2Image, arrowImage;
    static Image background2, background3, cloud1, cloud2;
    /** Set with background3 by the score tier; background3 is then drawn darkened. */
    static boolean darkBackground;
    /** While true, walker type 1 stands still. */
    static boolean scrolling;
    static Font textFont;
    static int lineHeight;
    /** Half-transparent black, one row, for darkBackground. */
    private static int[] shade;

    // ---- Side buttons: label ids
    static byte confirmLabel = 1;
    static byte backLabel = 2;
    static byte cancelLabel = 3;
    private static final String[] LABELS = { "", "确定", "返回", "取消" };

    // ---- Text box, caption banner
    static int textScroll;
    static String[] cachedLines;
    private static String cachedText;
    static String[] slideLines;
    static boolean slideFinished;
    static int slideX;
    static boolean slideEnding;
    private static boolean sliding;
    private static int slideHold;

    // ---- Fly-in box and curtain
    static int flyX, flyY;
    static boolean flyDone = true, flyReached;
    static boolean wipeActive, wipeDone;
    private static int curtain;

    // ---- Settings and help
    static byte optionIndex;
    static int stageCount;
    static int panelY;
    static boolean roundEnded;

    // ---- Speech bubbles, skills, effects
    static String bubbleText = "";
    /** Speaking seat 0..2; 3 is no bubble. */
    static byte bubbleSide = 3;
    static int bubbleTimer;
    static String[] bubbleLines;
    private static String shownText;
    private static byte shownSide;
    /** Frames a bubble stays; GameLogic chains the opening lines at 29, so it must be more. */
    private static final int BUBBLE_FRAMES = 45;
    static boolean bubblesEnabled = true;
    static boolean skillActive;
    static boolean skillAnimating;
    static int skillCooldown;
    static boolean effectPending;
    private static int effectTicks;

    // ---- Result screen
    static int cloudShift;
    static int[] cloudOffsets = { 57, 154 };
    /** Score tiers of the challenge backdrop: < T, < 2T, above. */
    static int levelThreshold = 200;

    // ---- Sound
    private static Player player;
    /** The sound asked for and its loops, -1 once stopped: what plays, even where the phone has no audio line. */
    static byte soundId = -1;
    static int soundLoops;

    LandlordCanvas(LandlordMIDlet midlet) {
        super(false);
        this.midlet = midlet;
        setFullScreenMode(true);
        instance = this;
        // The one persistent Graphics of the off-screen buffer; GameLogic copies it.
        graphics = getGraphics();
        textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        lineHeight = textFont.getHeight();
        shade = new int[240];
        for (int i = 0; i < 240; i++) {
            shade[i] = 0x80000000;
        }
        loadResources();
        game = new GameLogic();
        game.scores[0] = loadTotal();
        setGameStatus((byte) 4);
        playSound((byte) 9, -1);
    }

    /** Loads the sprite tables and every image the canvas holds. */
    private static void loadResources() {
        for (int i = 0; i < SPRITE_TYPES.length; i++) {
            int type = SPRITE_TYPES[i];
            Sprite sprite = new Sprite();
            sprite.type = (byte) type;
            DataInputStream in = new DataInputStream(LandlordCanvas.class.getResourceAsStream("/sprites/" + type + ".bin"));
            sprite.load(in);
            try {
                in.close();
            } catch (IOException ignored) {
            }
            sprites[type] = sprite;
            loadImage(type);
        }
        vcardImage = image("/vcard.png");
        hcardImage = image("/hcard.png");
        cardImage = image("/cards.png");
        counterBgImage = image("/counter.png");
        counterNumImage = image("/counternum.png");
        topNumImage = image("/topnum.png");
        passImage = image("/pass.png");
        masterImage = image("/master.png");
        callerHandImage = image("/callerhand.png");
        handImage = image("/hand.png");
        hand2Image = image("/hand2.png");
        arrowImage = image("/arrow.png");
        background2 = image("/background2.png");
        cloud1 = image("/cloud1.png");
        cloud2 = image("/cloud2.png");
        int[] words = { 1, 2, 5, 6 };
        for (int i = 0; i < words.length; i++) {
            menuWordImages[words[i]] = image("/menu" + words[i] + ".png");
        }
    }

    private static Image image(String name) {
        try {
            return Image.createImage(name);
        } catch (IOException e) {
            throw new RuntimeException(name + ": " + e);
        }
    }

    void start() {
        running = true;
        new Thread(this).start();
    }

    public void run() {
        while (running) {
            long begin = System.currentTimeMillis();
            frame();
            flushGraphics();
            long rest = FRAME_MS - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** One frame: latch the keys, run the screen of gameStatus. */
    static void frame() {
        synchronized (LandlordCanvas.class) {
            keysPressed = keysDown;
            keysDown = 0;
        }
        resetClip();
        introTimer++;
        if (gameStatus == 16) {
            if (background3 != null) {
                graphics.drawImage(background3, 0, 0, 20);
                if (darkBackground) {
                    graphics.drawRGB(shade, 0, 0, 0, 0, 240, 320, true);
                }
            } else {
                graphics.setColor(0x1e6b33);
                graphics.fillRect(0, 0, 240, 320);
            }
            game.drawFrame();
            resetClip();
            if (gameStatus == 16) {
                drawBubble();
                drawEffect();
            }
        } else {
            drawMainMenu();
        }
    }

    // ---------------------------------------------------------------- Keys

    protected void keyPressed(int keyCode) {
        int mask = maskOf(keyCode);
        synchronized (LandlordCanvas.class) {
            keysHeld |= mask;
            keysDown |= mask;
        }
    }

    protected void keyReleased(int keyCode) {
        int mask = maskOf(keyCode);
        synchronized (LandlordCanvas.class) {
            keysHeld &= ~mask;
        }
        // The held-key repeat count of the hand cursor starts again.
        GameLogic.moveCount = 0;
    }

    private int maskOf(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 1 << (keyCode - KEY_NUM0 + 4);
        }
        if (keyCode == KEY_STAR) {
            return 16384;
        }
        if (keyCode == KEY_POUND) {
            return 32768;
        }
        if (keyCode == -6) {
            return 0x10000;
        }
        if (keyCode == -7) {
            return 0x20000;
        }
        int action;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
        switch (action) {
        case UP:
            return 1;
        case DOWN:
            return 2;
        case LEFT:
            return 4;
        case RIGHT:
            return 8;
        case FIRE:
            return 0x100000;
        default:
            return 0;
        }
    }

    /** True for the whole frame in which a key of mask went down; it does not consume it. */
    static boolean isKeyPressed(int mask) {
        return (keysPressed & mask) != 0;
    }

    /** True while a key of mask is held. */
    static boolean wasKeyDown(int mask) {
        return (keysHeld & mask) != 0;
    }

    static boolean anyKeyPressed() {
        return keysPressed != 0;
    }

    /** Uniform over [min, max], both included. */
    static int randomRange(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    // ---------------------------------------------------------------- Screens

    /**
     * Changes the screen. A match (16) gets its sheets back; on its character select the three
     * walkers are put off-screen through the transition step 15 that Sprite.initState knows.
     */
    static void setGameStatus(byte status) {
        if (status == 16) {
            for (int i = 0; i < MATCH_SPRITES.length; i++) {
                loadImage(MATCH_SPRITES[i]);
            }
            if (GameLogic.state == 0 && playMode == 2) {
                // The walk-in and its cues run from frameTimer 0 (it is left above 147 by a select screen left with back).
                GameLogic.frameTimer = 0;
                gameStatus = 15;
                sprites[2].setSequence(0);
                sprites[3].setSequence(0);
                sprites[4].setSequence(0);
            }
        } else if (status == 4) {
            introTimer = 0;
            sprites[7].setSequence(0);
        }
        gameStatus = status;
    }

    /** The main menu: a match in each play mode, or leaving the game. */
    private static void drawMainMenu() {
        graphics.setColor(0x1e6b33);
        graphics.fillRect(0, 0, 240, 320);
        paintSprite(7);
        graphics.setFont(textFont);
        graphics.setColor(0xffffff);
        graphics.drawString("斗地主", 120, 40, 17);
        for (int i = 0; i < MENU.length; i++) {
            graphics.setColor(i == menuIndex ? 0xffff00 : 0xffffff);
            graphics.drawString(MENU[i], 120, 150 + i * 30, 17);
        }
        graphics.drawRegion(hand2Image, 0, 0, hand2Image.getWidth(), hand2Image.getHeight(), 2, 170, 150 + menuIndex * 30, 20);
        drawSideButtons(confirmLabel, 0);
        if (isKeyPressed(2) || isKeyPressed(4096)) {
            menuIndex = (menuIndex + 1) % MENU.length;
        }
        if (isKeyPressed(1) || isKeyPressed(64)) {
            menuIndex = (menuIndex + MENU.length - 1) % MENU.length;
        }
        if (isKeyPressed(0x10000) || isKeyPressed(0x100000) || isKeyPressed(512)) {
            if (menuIndex == 3) {
                exitGame();
            } else {
                playMode = (byte) menuIndex;
                game.startRound();
            }
        }
    }

    static void exitGame() {
        instance.running = false;
        stopSound();
        instance.midlet.notifyDestroyed();
    }

    // ---------------------------------------------------------------- Sprites and images

    /** Draws sprite idx and advances its animation. */
    static void paintSprite(int idx) {
        sprites[idx].update();
    }

    /** Loads the sheet of a sprite type if it is not loaded. */
    static void loadImage(int type) {
        if (images[type] == null) {
            images[type] = image("/sprites/" + type + ".png");
        }
    }

    /** Drops the sheets that only a match uses. */
    static void releaseImages() {
        for (int i = 0; i < MATCH_SPRITES.length; i++) {
            images[MATCH_SPRITES[i]] = null;
        }
        background3 = null;
    }

    static void resetClip() {
        graphics.setClip(0, 0, 240, 320);
    }

    /** Draws value with a strip of ten digit glyphs from (x, y), spacing px apart. */
    static void drawNumber(Image digits, int value, int x, int y, int spacing, boolean leftAligned) {
        String s = String.valueOf(value);
        int w = digits.getWidth() / 10;
        for (int i = 0; i < s.length(); i++) {
            int d = s.charAt(i) - '0';
            if (d >= 0 && d <= 9) {
                graphics.drawRegion(digits, d * w, 0, w, digits.getHeight(), 0, x + i * (w + spacing), y, 20);
            }
        }
    }

    /** The soft-key labels: left is the confirm key, right the back key; 0 draws none. */
    static void drawSideButtons(int left, int right) {
        graphics.setFont(textFont);
        graphics.setColor(0xffffff);
        graphics.drawString(LABELS[left], 2, 318, 36);
        graphics.drawString(LABELS[right], 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
    }

    // ---------------------------------------------------------------- Text

    /**
     * Splits s at sep and where a line would pass width. Empty pieces are kept, so a text ending
     * in sep ends with an empty line.
     */
    static String[] wrapText(String s, int width, Font f, char sep) {
        java.util.Vector lines = new java.util.Vector();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == sep) {
                lines.addElement(line.toString());
                line.setLength(0);
                continue;
            }
            if (line.length() > 0 && f.stringWidth(line.toString()) + f.charWidth(c) > width) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            line.append(c);
        }
        lines.addElement(line.toString());
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Wraps text into cachedLines and draws it clipped to the box from line textScroll; up and
     * down scroll it.
     */
    static void drawTextBox(Image frame, String text, int x, int y, int w, int h, int color, boolean centred) {
        if (cachedLines == null || !text.equals(cachedText)) {
            cachedLines = wrapText(text, w, textFont, '|');
            cachedText = text;
        }
        int visible = h / lineHeight;
        if ((isKeyPressed(2) || isKeyPressed(4096)) && textScroll + visible < cachedLines.length) {
            textScroll++;
        }
        if ((isKeyPressed(1) || isKeyPressed(64)) && textScroll > 0) {
            textScroll--;
        }
        graphics.setClip(x, y, w, h);
        graphics.setFont(textFont);
        graphics.setColor(color);
        for (int i = textScroll; i < cachedLines.length && (i - textScroll) * lineHeight < h; i++) {
            graphics.drawString(cachedLines[i], x, y + (i - textScroll) * lineHeight, 20);
        }
        resetClip();
    }

    /** The frame of a prompt bubble, 11 px tiles wide enough for eight glyphs; the caller writes the text. */
    static void drawSpeechBubble(String text, int style, int x, int y) {
        int width = 8 * textFont.stringWidth("哈");
        int columns = (width + 10) / 11 + 2;
        graphics.setColor(0xffffff);
        graphics.fillRoundRect(x, y, columns * 11, 33, 11, 11);
        graphics.setColor(0);
        graphics.drawRoundRect(x, y, columns * 11, 33, 11, 11);
    }

    /** The speech bubble of seat bubbleSide; it goes after BUBBLE_FRAMES frames. */
    private static void drawBubble() {
        if (bubbleSide > 2 || bubbleText.equals("")) {
            return;
        }
        // GameLogic often sets a new line over a shown one: it gets its full time and its own lines.
        if (!bubbleText.equals(shownText) || bubbleSide != shownSide) {
            shownText = bubbleText;
            shownSide = bubbleSide;
            bubbleTimer = 0;
            bubbleLines = null;
        }
        bubbleTimer++;
        if (bubbleTimer >= BUBBLE_FRAMES) {
            bubbleText = "";
            bubbleLines = null;
            bubbleTimer = 0;
            bubbleSide = 3;
            return;
        }
        if (!bubblesEnabled) {
            return;
        }
        if (bubbleLines == null) {
            bubbleLines = wrapText(bubbleText, 110, textFont, '|');
        }
        int w = 120;
        int h = bubbleLines.length * lineHeight + 8;
        int x = bubbleSide == 1 ? 114 : bubbleSide == 2 ? 6 : 60;
        int y = (bubbleSide == 0 ? 200 : 110) - h;
        graphics.setColor(0xffffff);
        graphics.fillRoundRect(x, y, w, h, 10, 10);
        graphics.setColor(0);
        graphics.drawRoundRect(x, y, w, h, 10, 10);
        graphics.setFont(textFont);
        for (int i = 0; i < bubbleLines.length; i++) {
            graphics.drawString(bubbleLines[i], x + 5, y + 4 + i * lineHeight, 20);
        }
    }

    /**
     * The skill caption: slides in from the right, holds, slides out to the left, then reports
     * slideFinished and lets the opponents use skills again.
     */
    static void drawSlideBanner(int y, int height) {
        if (!sliding) {
            sliding = true;
            slideX = 240;
            slideHold = 0;
            slideEnding = false;
        }
        if (slideEnding) {
            slideX -= 40;
            if (slideX <= -240) {
                sliding = false;
                slideEnding = false;
                slideX = 0;
                slideFinished = true;
                skillActive = false;
                skillAnimating = false;
                return;
            }
        } else if (slideX > 0) {
            slideX -= 40;
            if (slideX < 0) {
                slideX = 0;
            }
        } else if (++slideHold > 30) {
            slideEnding = true;
        }
        graphics.setColor(0x392921);
        graphics.fillRect(slideX, y, 240, height);
        graphics.setColor(0xffff00);
        graphics.setFont(textFont);
        for (int i = 0; i < slideLines.length - 1; i++) {
            graphics.drawString(slideLines[i], slideX + 5, y + 5 + i * lineHeight, 20);
        }
    }

    // ---------------------------------------------------------------- Boxes and wipes

    /**
     * The fly-in box. From rest (flyX 0, flyDone) it opens; once open, flyReached. When the caller
     * clears flyDone it closes, and the frame it is shut it reports flyX 0, flyDone and flyReached.
     */
    static void animateBox(int x, int y, int w, int h) {
        if (!flyDone) {
            flyX -= w / 8;
            flyY -= h / 8;
            if (flyX <= 0 || flyY <= 0) {
                flyX = 0;
                flyY = 0;
                flyDone = true;
                flyReached = true;
                return;
            }
        } else if (flyX == 0) {
            flyReached = false;
            flyX = w / 8;
            flyY = h / 8;
        } else if (!flyReached) {
            flyX += w / 8;
            flyY += h / 8;
            if (flyX >= w / 2) {
                flyX = w / 2;
                flyY = h / 2;
                flyReached = true;
            }
        }
        int cx = x + w / 2;
        int cy = y + h / 2;
        graphics.setColor(0x392921);
        graphics.fillRoundRect(cx - flyX, cy - flyY, flyX * 2, flyY * 2, 10, 10);
        graphics.setColor(0xffff00);
        graphics.drawRoundRect(cx - flyX, cy - flyY, flyX * 2, flyY * 2, 10, 10);
    }

    /** One frame of the curtain: true closes it from both sides, false opens it; wipeDone at the end. */
    static void drawCurtain(boolean close) {
        curtain += 12;
        int half = close ? curtain : 120 - curtain;
        graphics.setColor(0);
        if (half > 0) {
            graphics.fillRect(0, 0, half, 320);
            graphics.fillRect(240 - half, 0, half, 320);
        }
        if (curtain >= 120) {
            curtain = 0;
            wipeDone = true;
        }
    }

    static void drawExitConfirm(Graphics g, int width, int height) {
        g.setColor(0x392921);
        g.fillRoundRect(30, height / 2 - 30, width - 60, 60, 10, 10);
        g.setColor(0xffff00);
        g.drawRoundRect(30, height / 2 - 30, width - 60, 60, 10, 10);
        g.setFont(textFont);
        g.setColor(0xffffff);
        g.drawString("确定返回主菜单？", width / 2, height / 2 - textFont.getHeight() / 2, 17);
        drawSideButtons(confirmLabel, cancelLabel);
    }

    /** Settings: whether speech bubbles show. Left, right or confirm switch it; back returns to the pause menu. */
    static void drawSettings() {
        graphics.setColor(0x392921);
        graphics.fillRect(20, panelY, 200, 120);
        graphics.setFont(textFont);
        graphics.setColor(0xffffff);
        graphics.drawString("设置", 120, panelY + 10, 17);
        graphics.setColor(0xffff00);
        graphics.drawString("对话气泡：" + (bubblesEnabled ? "开" : "关"), 120, panelY + 50, 17);
        drawSideButtons(confirmLabel, backLabel);
        if (isKeyPressed(4) || isKeyPressed(8) || isKeyPressed(256) || isKeyPressed(1024)
                || isKeyPressed(0x10000) || isKeyPressed(0x100000) || isKeyPressed(512)) {
            bubblesEnabled = !bubblesEnabled;
        }
        if (isKeyPressed(0x20000)) {
            game.setState((byte) 7);
        }
    }

    /** Help: how to play and the keys, scrolled with up and down; back returns to the pause menu. */
    static void drawHelpText() {
        graphics.setColor(0x392921);
        graphics.fillRect(10, 40, 220, 250);
        drawTextBox(null, GameTexts.help, 15, 45, 210, 240, 0xffffff, false);
        drawSideButtons(0, backLabel);
        if (isKeyPressed(0x20000)) {
            textScroll = 0;
            game.setState((byte) 7);
        }
    }

    /** The bomb or rocket effect; when it ends the opponents may move again. */
    private static void drawEffect() {
        if (!effectPending) {
            return;
        }
        effectTicks++;
        graphics.setFont(textFont);
        graphics.setColor(effectTicks % 2 == 0 ? 0xff0000 : 0xffff00);
        graphics.drawString(GameLogic.mode == 8 ? "火箭！" : "炸弹！", 120, 130, 17);
        if (effectTicks > 20) {
            effectTicks = 0;
            effectPending = false;
            Sprite.animationsEnabled = true;
        }
    }

    // ---------------------------------------------------------------- Records

    /** Keeps the player's total in the record store. */
    static void saveRecords() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeInt(game.scores[0]);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("landlord", true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The saved total, or STARTING_TOTAL on a first start. */
    static int loadTotal() {
        try {
            RecordStore store = RecordStore.openRecordStore("landlord", true);
            int total = STARTING_TOTAL;
            if (store.getNumRecords() > 0) {
                total = new DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(1))).readInt();
            }
            store.closeRecordStore();
            return total;
        } catch (Exception e) {
            e.printStackTrace();
            return STARTING_TOTAL;
        }
    }

    // ---------------------------------------------------------------- Sound

    /** Plays sound id, loops times (-1 endlessly), in place of whatever is playing. */
    static void playSound(byte id, int loops) {
        stopSound();
        soundId = id;
        soundLoops = loops;
        try {
            InputStream in = LandlordCanvas.class.getResourceAsStream("/sounds/" + id + ".wav");
            player = Manager.createPlayer(in, "audio/x-wav");
            player.realize();
            player.setLoopCount(loops);
            player.start();
        } catch (Throwable e) {
            player = null;
        }
    }

    /** Music: sound id, endlessly. */
    static void playMusic(byte id) {
        playSound(id, -1);
    }

    static void stopSound() {
        soundId = -1;
        if (player != null) {
            try {
                player.close();
            } catch (Throwable ignored) {
            }
            player = null;
        }
    }

    // ---------------------------------------------------------------- Stream readers, big-endian

    static int readInt(DataInputStream s) {
        try {
            return s.readInt();
        } catch (IOException e) {
            return 0;
        }
    }

    static int readUnsignedShort(DataInputStream s) {
        try {
            return s.readUnsignedShort();
        } catch (IOException e) {
            return 0;
        }
    }

    static short readShort(DataInputStream s) {
        try {
            return s.readShort();
        } catch (IOException e) {
            return 0;
        }
    }

    static byte readUnsignedByte(DataInputStream s) {
        try {
            return (byte) s.readUnsignedByte();
        } catch (IOException e) {
            return 0;
        }
    }

    static byte readSignedByte(DataInputStream s) {
        try {
            return s.readByte();
        } catch (IOException e) {
            return 0;
        }
    }

    static void readBytes(DataInputStream s, byte[] buffer, int offset, int length) throws IOException {
        s.readFully(buffer, offset, length);
    }
}
