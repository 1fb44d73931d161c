import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The canvas that runs every screen. All state is static, so every instance shares one set of
 * screens, cursors and scores.
 */
public class cGame
extends FullCanvas
implements Runnable, PlayerListener {
    static Englishtrainer trainer;
    static cGame instance;
    /**
     * The current screen, which updateAndPaint dispatches on. -1 matches no screen, so nothing is
     * updated or painted for it.
     */
    static byte state = -1;
    static byte[] buffer;
    static Random random = null;
    static RecordStore rms = null;
    static boolean sound;
    static int rawEvent;
    static int[] eventQueue;
    static int qTop;
    static Image[] images;
    static byte audioState = 0;
    static boolean audioEnabled = true;
    static Player player;
    static byte currentTrack = -1;
    /**
     * Set when the current screen must repaint. headerDirty and footerDirty request the bottom bar
     * helpers separately.
     */
    static boolean dirty = true;
    static boolean headerDirty = false;
    static boolean footerDirty = false;
    static boolean inGame = false;
    static boolean pointerDrag = false;
    /**
     * Frames spent in the current state, counted up by updateAndPaint and held at 10.
     */
    static byte state2 = 0;
    /**
     * Cursor row of the current menu. Text pages, charts and the score table reuse it as a page or
     * column index.
     */
    static byte areaIndex = 0;
    static byte menuIndex = 0;
    static short W = -1;
    static short H = -1;
    static short dx;
    static short dy;
    static short frameDelta;
    static short time;
    static byte fontHeight = -1;
    static byte mode = -1;
    static byte choice = -1;
    static byte selected = -1;
    /**
     * Player slots for the current game; levels[selected] is the active slot.
     */
    static byte[] levels;
    static byte count = 0;
    static String[] names;
    static short[] points;
    /**
     * Saved progress per slot, packed as difficulty * 9 + task.
     */
    static byte[] score;
    /**
     * Results indexed [level][round][task], with up to nine rounds of nine tasks.
     */
    static short[][][] rms_scroes;
    static byte diff = 0;
    static cTest test = null;
    static boolean launched;
    static int highlight = -1;
    static int[] data2;
    /**
     * Set by the digit code in state 6, where it opens the extra pages.
     */
    static boolean back = false;
    /**
     * Digits of the state 6 code typed so far, or null when none are pending.
     */
    static Vector vcs = null;
    static byte unlkCode = 0;
    static Vector vcs2 = null;
    static short lvl2Cntr = 0;
    static short prevModule = -1;
    static short jrCntr = 0;
    static short prvSJmp = -1;
    /**
     * The letter waiting to be committed during name entry: -1 when there is none, and -2 when no
     * more names can be stored.
     */
    static short pendingChar = -1;
    static short[] wordIds;
    static String message;
    static String[] missions;
    static String[][] missionTexts;
    static short[] missionCodes;
    static cObject[] items;
    static boolean needsInit = true;
    static boolean needsReload = true;
    static Point2D startPoint = null;
    static Point2D endPoint = null;
    static boolean needsLayout = true;
    static int ticks = 0;
    static int total = 0;
    static String[] randomWords;
    static String[] wrongWords;
    static short[] wyralParam;
    static Point2D pos1;
    static Point2D pos2;
    static Point2D[] paths;
    static short[] cachedWidths;

    /**
     * Runs one frame of the screen state machine. The switch on state first consumes queued keys
     * and updates fields; then, only when p is true and dirty is set, it repaints that screen; the
     * bottom bar helpers run last. A branch that calls advanceStage or popStage and then returns
     * skips both the paint and the bottom bar for that call. Key values follow the Canvas
     * constants: 1, 2, 5 and 6 are the UP, LEFT, RIGHT and DOWN game actions, 8 is FIRE, 48 to 57
     * are the digit keys, and -6 and -7 are the FullCanvas left and right soft keys.
     */
    public static final void updateAndPaint(Graphics g, boolean p)
    throws Exception {
        // Count the frames spent in the current state
        if (state2 < 10) {
            // Steps keyed to small values run once each as the counter climbs. Once it reaches 10
            // it stays there, so default branches keep running every frame.
            state2++;
        }
        switch (state) {
        case 0: // Loading and splash screens
            switch (state2) {
            case 1:
                resetProgress();
                dirty = false;
                break;
            case 2:
                dirty = true;
                mode = -1;
                // buffer[0] selects the startup path. At -1 the code loads scores, the resource
                // index and strings, shows both splash images and ends on the sound prompt. Any
                // other value clears per-game data and reaches state 1 at step 7 without a prompt.
                if (buffer[0] != -1) {
                    lvl2Cntr = 0;
                    prevModule = -1;
                    jrCntr = 0;
                    resetGameData();
                    System.gc();
                } else {
                    loadScores();
                }
                loadImages();
                ensureImage(4);
                ensureImage(5);
                ensureImage(6);
                ensureImage(42);
                break;
            case 3:
                ensureImage(8);
                ensureImage(9);
                ensureImage(10);
                if (buffer[0] == -1) {
                    loadResourceIndex();
                    parseStrings(readResourceString((int) state));
                }
                ensureImage(7);
                dirty = true;
                break;
            case 4:
                dirty = true;
                break;
            case 5:
                if (buffer[0] == -1) {
                    ensureImage(0);
                }
                ensureImage(3);
                ensureImage(17);
                ensureImage(18);
                ensureImage(19);
                ensureImage(43);
                ensureImage(11);
                ensureImage(12);
                ensureImage(13);
                ensureImage(14);
                ensureImage(15);
                ensureImage(16);
                dirty = true;
                break;
            case 6:
                if (buffer[0] == -1) {
                    try {
                        // The sleep blocks the calling thread for two seconds while the image
                        // painted in the previous frame stays on screen. Only the path with
                        // buffer[0] at -1 waits.
                        Thread.sleep(2000L);
                    } catch (Exception e) {}
                    // Image 0 is released only after its two seconds are over, and the paint below
                    // draws image 1 in its place.
                    releaseImage(0);
                }
                ensureImage(1);
                dirty = true;
                break;
            case 7:
                if (buffer[0] == -1) {
                    try {
                        Thread.sleep(2000L);
                    } catch (Exception e) {}
                }
                // Image 1 is released on both paths, and images 2, 27 and 28, which the menus
                // draw, are loaded.
                releaseImage(1);
                ensureImage(2);
                ensureImage(27);
                ensureImage(28);
                // The cursor starts on the second row, which turns sound off when confirmed.
                areaIndex = 1;
                test = new cTest();
                if (buffer[0] == -1) {
                    dirty = true;
                    headerDirty = true;
                    footerDirty = true;
                    break;
                }
                advanceStage((byte) 1);
                return;
            default:
                switch (popKey()) {
                case -6:
                case 8:
                case 53:
                    if (areaIndex == 0) {
                        // Row 0 turns sound on; any other row turns it off.
                        sound = true;
                    } else {
                        sound = false;
                    }
                    advanceStage((byte) 1);
                    return;
                case 1:
                case 2:
                case 50:
                case 52:
                    areaIndex = 0;
                    dirty = true;
                    headerDirty = true;
                    footerDirty = true;
                    break;
                case 5:
                case 6:
                case 54:
                case 56:
                    areaIndex = 1;
                    dirty = true;
                    headerDirty = true;
                    footerDirty = true;
                    break;
                default:
                    break;
                }
            }
            // The update runs before this block, so images loaded in the step above are already
            // there when the same frame paints.
            if (p && dirty) {
                dirty = false;
                switch (state2) {
                case 1:
                    drawProgressBar(g, 8, 0, true, getText(1, 0, -1, -1));
                    break;
                case 2:
                    drawProgressBar(g, 8, 0, true, getText(1, 0, -1, -1));
                    break;
                case 3:
                    if (buffer[0] != -1) {
                        drawProgressBar(g, 8, 0, true, getText(1, 0, -1, -1));
                    } else {
                        drawProgressBar(g, 8, 0, true, getText(1, 0, -1, -1));
                    }
                    break;
                case 4:
                    if (buffer[0] != -1) {
                        drawProgressBar(g, 8, 0, true, getText(1, 0, -1, -1));
                    } else {
                        drawProgressBar(g, 8, 0, true, getText(1, 0, -1, -1));
                    }
                    break;
                case 5:
                    // Step 5 paints the first splash on white only when buffer[0] is -1; otherwise
                    // the progress bar stays up.
                    if (buffer[0] == -1) {
                        g.setClip(0, 0, W, H);
                        g.setColor(0xffffff);
                        g.fillRect(0, 0, W, H);
                        drawSprite(g, 0, 0, 0, 0, null, null, -1);
                        break;
                    }
                    drawProgressBar(g, 8, 0, true, getText(1, 0, -1, -1));
                    break;
                case 6:
                    g.setColor(0);
                    g.fillRect(0, 0, W, H);
                    drawSprite(g, 1, 0, 0, 0, null, null, -1);
                    break;
                default: {
                    drawImage(g, 2, null, null, -1);
                    Point2D sz = new Point2D(199, 228);
                    byte fontSize = fontSizeOf(normalizeFont((byte) 7));
                    int chkHeight = 320 - (images[17] != null ? images[17].getHeight() : fontSize + 1);
                    // This centres the 228 px panel in the space above the bottom bar, giving the
                    // odd pixel to the top margin. With a 30 px bar, chkHeight is 290 and the
                    // spare 62 px split 31/31, so the panel top is 31. A bar that leaves less than
                    // 228 px pins the panel to 0.
                    int brdrSz = chkHeight - (sz.y + (chkHeight - sz.y) / 2);
                    if (brdrSz < 0) {
                        brdrSz = 0;
                    }
                    // The panel is right-aligned: 240 - 199 puts its left edge at x 41.
                    drawSprite(g, 27, 240 - sz.x, brdrSz, -1, null, null, -1);
                    brdrSz += 30;
                    // Labels start a sixth of the way into the panel, at 41 + 33 = 74; centred
                    // labels use 41 + 99 = 140.
                    drawStyledText(g, getText(2, state, 0, -1), 240 - sz.x + sz.x / 6, brdrSz, (byte) 4, -1, null, null, -1);
                    int splitY = brdrSz + (fontSizeOf(normalizeFont((byte) 4)) + 2);
                    g.setClip(dx, dy, 240, 320);
                    g.setColor(0xffffff);
                    // The divider spans the panel minus an eighth at each end, x 65 to 216. Direct
                    // Graphics calls add dx and dy, while the helper calls here are passed
                    // coordinates without them.
                    g.drawLine(dx + (240 - sz.x) + sz.x / 8, dy + splitY,
                            dx + (240 - sz.x) + sz.x - sz.x / 8, dy + splitY);
                    int itemY = splitY + fontSizeOf((byte) 4);
                    // hh, returned by drawMenuItem, is added to the row top to place the label.
                    // The areaIndex == 0 ? 0 : -1 argument differs only for the row under the
                    // cursor.
                    int hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 0 ? 0 : -1, -2, 240, 30, 0,
                            itemY, 0, (byte) -1, (byte) -1, null, null, -1);
                    drawStyledText(g, getText(2, state, 1, -1), 240 - sz.x + sz.x / 2, itemY + hh, (byte) 4, 1, null, null, -1);
                    itemY += 30;
                    hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 1 ? 0 : -1, -2, 240, 30, 0,
                            itemY, 0, (byte) -1, (byte) -1, null, null, -1);
                    drawStyledText(g, getText(2, state, 2, -1), 240 - sz.x + sz.x / 2, itemY + hh, (byte) 4, 1, null, null, -1);
                    break;
                }
                }
            }
            break;
        case 1: // Main menu
            // Entering the main menu clears the player slots and mode; state 18 relies on mode
            // being -1 after this.
            if (state2 == 1) {
                ensureImage(2);
                ensureImage(3);
                ensureImage(11);
                ensureImage(13);
                lvl2Cntr = 0;
                areaIndex = 0;
                mode = -1;
                levels = null;
                selected = -1;
                dirty = true;
                headerDirty = true;
                footerDirty = true;
                playMusic(0);
            } else {
                switch (popKey()) {
                // The right soft key opens the exit prompt from any row.
                case -7:
                    playMusic(2);
                    advanceStage((byte) 2);
                    return;
                case -6:
                case 8:
                case 53:
                    playMusic(2);
                    switch (areaIndex) {
                    case 0:
                        advanceStage((byte) 9);
                        return;
                    case 1:
                        advanceStage((byte) 18);
                        return;
                    case 2:
                        sound = !sound;
                        dirty = true;
                        headerDirty = true;
                        footerDirty = true;
                        break;
                    case 3:
                        advanceStage((byte) 4);
                        return;
                    case 4:
                        advanceStage((byte) 7);
                        return;
                    case 5:
                        advanceStage((byte) 2);
                        return;
                    default:
                        break;
                    }
                    break;
                case 1:
                case 2:
                case 50:
                case 52:
                    playMusic(1);
                    // Index 4 has no row in this menu. Both directions jump over it, so the drawn
                    // rows are 0, 1, 2, 3 and 5.
                    areaIndex--;
                    if (areaIndex < 0) {
                        areaIndex = 5;
                    }
                    if (areaIndex == 4) {
                        areaIndex = 3;
                    }
                    dirty = true;
                    headerDirty = true;
                    footerDirty = true;
                    break;
                case 5:
                case 6:
                case 54:
                case 56:
                    playMusic(1);
                    areaIndex++;
                    if (areaIndex > 5) {
                        areaIndex = 0;
                    }
                    if (areaIndex == 4) {
                        areaIndex = 5;
                    }
                    dirty = true;
                    headerDirty = true;
                    footerDirty = true;
                    break;
                default:
                    break;
                }
            }
            if (p && dirty) {
                dirty = false;
                drawImage(g, 2, null, null, -1);
                Point2D sz = new Point2D(199, 228);
                byte fontSize = fontSizeOf(normalizeFont((byte) 7));
                int chkHeight = 320 - (images[17] != null ? images[17].getHeight() : fontSize + 1);
                int brdrSz = chkHeight - (sz.y + (chkHeight - sz.y) / 2);
                if (brdrSz < 0) {
                    brdrSz = 0;
                }
                drawSprite(g, 27, 240 - sz.x, brdrSz, -1, null, null, -1);
                brdrSz += 30;
                int hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 0 ? 0 : -1, -2, 240, 30, 0, brdrSz, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawStyledText(g, getText(2, state, 1, -1), 240 - sz.x + sz.x / 6, brdrSz + hh, (byte) 4, -1, null, null, -1);
                brdrSz += 30;
                hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 1 ? 0 : -1, -2, 240, 30, 0, brdrSz, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawStyledText(g, getText(2, state, 2, -1), 240 - sz.x + sz.x / 6, brdrSz + hh, (byte) 4, -1, null, null, -1);
                brdrSz += 30;
                hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 2 ? 0 : -1, -2, 240, 30, 0, brdrSz, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                String text = getText(2, state, 3, -1);
                // Sprite 28 uses frame 0 when sound is on and frame 1 when it is off.
                drawSprite(g, 28, 186, brdrSz + 3, sound ? 0 : 1, null, null, -1);
                drawStyledText(g, text, 240 - sz.x + sz.x / 6, brdrSz + hh, (byte) 4, -1, null, null, -1);
                brdrSz += 30;
                hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 3 ? 0 : -1, -2, 240, 30, 0, brdrSz, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawStyledText(g, getText(2, state, 4, -1), 240 - sz.x + sz.x / 6, brdrSz + hh, (byte) 4, -1, null, null, -1);
                brdrSz += 30;
                // The last drawn row is selected at areaIndex 5, matching the skip of 4 above.
                hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 5 ? 0 : -1, -2, 240, 30, 0, brdrSz, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawStyledText(g, getText(2, state, 5, -1), 240 - sz.x + sz.x / 6, brdrSz + hh, (byte) 4, -1, null, null, -1);
            }
            break;
        case 2: // Exit prompt
            // The cursor keeps the caller's value on entry. Confirming exits only when it is 0;
            // any other value returns.
            if (state2 == 1) {
                dirty = true;
                headerDirty = true;
                footerDirty = true;
                // Queued keys are dropped on entry, so a press meant for the previous screen does
                // not answer the prompt.
                clearKeys();
            } else {
                switch (popKey()) {
                case -7:
                    playMusic(2);
                    popStage();
                    return;
                case -6:
                case 8:
                case 53:
                    playMusic(2);
                    if (areaIndex == 0) {
                        advanceStage((byte) 3);
                        return;
                    }
                    popStage();
                    return;
                case 1:
                case 2:
                case 50:
                case 52:
                    playMusic(1);
                    areaIndex = 0;
                    dirty = true;
                    headerDirty = true;
                    footerDirty = true;
                    break;
                case 5:
                case 6:
                case 54:
                case 56:
                    playMusic(1);
                    areaIndex = 1;
                    dirty = true;
                    headerDirty = true;
                    footerDirty = true;
                    break;
                default:
                    break;
                }
            }
            if (p && dirty) {
                dirty = false;
                drawImage(g, 2, null, null, -1);
                Point2D sz = new Point2D(199, 228);
                byte fontSize = fontSizeOf(normalizeFont((byte) 7));
                int chkHeight = 320 - (images[17] != null ? images[17].getHeight() : fontSize + 1);
                int brdrSz = chkHeight - (sz.y + (chkHeight - sz.y) / 2);
                if (brdrSz < 0) {
                    brdrSz = 0;
                }
                drawSprite(g, 27, 240 - sz.x, brdrSz, -1, null, null, -1);
                brdrSz += 30;
                drawStyledText(g, getText(2, state, 0, -1), 240 - sz.x + sz.x / 6, brdrSz, (byte) 4, -1, null, null, -1);
                int splitY = brdrSz + (fontSizeOf(normalizeFont((byte) 4)) + 2);
                g.setClip(dx, dy, 240, 320);
                g.setColor(0xffffff);
                g.drawLine(dx + (240 - sz.x) + sz.x / 8, dy + splitY, dx + (240 - sz.x) + sz.x - sz.x / 8, dy + splitY);
                int itemY = splitY + fontSizeOf((byte) 4);
                int hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 0 ? 0 : -1, -2, 240, 30, 0, itemY, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawStyledText(g, getText(2, state, 1, -1), 240 - sz.x + sz.x / 2, itemY + hh, (byte) 4, 1, null, null, -1);
                itemY += 30;
                hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 1 ? 0 : -1, -2, 240, 30, 0, itemY, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawStyledText(g, getText(2, state, 2, -1), 240 - sz.x + sz.x / 2, itemY + hh, (byte) 4, 1, null, null, -1);
            }
            break;
        case 3: // Exiting
            switch (state2) {
            // The bar is painted in step 1 and the heavy work waits for step 2, so the message is
            // on screen while loadAllResources and resetGameData run.
            case 1:
                resetProgress();
                dirty = true;
                if (p && dirty) {
                    dirty = false;
                    drawProgressBar(g, 3, 0, true, getText(1, 2, -1, -1));
                }
                break;
            default:
                loadAllResources();
                resetGameData();
                advanceStage((byte) -1);
                return;
            }
            break;
        case 4: // Help menu
            switch (state2) {
            case 1:
                areaIndex = 0;
                dirty = true;
                headerDirty = true;
                footerDirty = true;
                break;
            default:
                switch (popKey()) {
                case -7:
                    playMusic(2);
                    popStage();
                    return;
                case -6:
                case 8:
                case 53:
                    playMusic(2);
                    switch (areaIndex) {
                    case 0:
                        advanceStage((byte) 5);
                        return;
                    case 1:
                        advanceStage((byte) 6);
                        return;
                    case 2:
                        advanceStage((byte) 7);
                        return;
                    default:
                        break;
                    }
                    break;
                case 1:
                case 2:
                case 50:
                case 52:
                    playMusic(1);
                    areaIndex--;
                    if (areaIndex < 0) {
                        areaIndex = 2;
                    }
                    dirty = true;
                    headerDirty = true;
                    footerDirty = true;
                    break;
                case 5:
                case 6:
                case 54:
                case 56:
                    playMusic(1);
                    areaIndex++;
                    if (areaIndex > 2) {
                        areaIndex = 0;
                    }
                    dirty = true;
                    headerDirty = true;
                    footerDirty = true;
                    break;
                default:
                    break;
                }
            }
            if (p && dirty) {
                dirty = false;
                drawImage(g, 2, null, null, -1);
                Point2D sz = new Point2D(199, 228);
                byte fontSize = fontSizeOf(normalizeFont((byte) 7));
                int chkHeight = 320 - (images[17] != null ? images[17].getHeight() : fontSize + 1);
                int brdrSz = chkHeight - (sz.y + (chkHeight - sz.y) / 2);
                if (brdrSz < 0) {
                    brdrSz = 0;
                }
                drawSprite(g, 27, 240 - sz.x, brdrSz, -1, null, null, -1);
                brdrSz += 30;
                drawStyledText(g, getText(2, state, 0, -1), 240 - sz.x + sz.x / 6, brdrSz, (byte) 4, -1, null, null, -1);
                int splitY = brdrSz + (fontSizeOf(normalizeFont((byte) 4)) + 2);
                g.setClip(dx, dy, 240, 320);
                g.setColor(0xffffff);
                g.drawLine(dx + (240 - sz.x) + sz.x / 8, dy + splitY, dx + (240 - sz.x) + sz.x - sz.x / 8, dy + splitY);
                int itemY = splitY + fontSizeOf((byte) 4);
                int hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 0 ? 0 : -1, -2, 240, 30, 0, itemY, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawStyledText(g, getText(2, state, 1, -1), 240 - sz.x + sz.x / 6, itemY + hh, (byte) 4, 0, null, null, -1);
                itemY += 30;
                hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 1 ? 0 : -1, -2, 240, 30, 0, itemY, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawStyledText(g, getText(2, state, 2, -1), 240 - sz.x + sz.x / 6, itemY + hh, (byte) 4, 0, null, null, -1);
                itemY += 30;
                hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 2 ? 0 : -1, -2, 240, 30, 0, itemY, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawStyledText(g, getText(2, state, 3, -1), 240 - sz.x + sz.x / 6, itemY + hh, (byte) 4, -1, null, null, -1);
            }
            break;
        case 5: // Text pages
            switch (state2) {
            case 1:
                areaIndex = 0;
                dirty = true;
                headerDirty = true;
                footerDirty = true;
                break;
            default:
                switch (popKey()) {
                case -7:
                    playMusic(2);
                    popStage();
                    return;
                case -6:
                case 5:
                case 6:
                case 8:
                case 53:
                case 54:
                case 56:
                    areaIndex++;
                    // The page index is increased first, and reaching stringCount() - 1 leaves.
                    // Entry 0 is the title, so with stringCount() at 5 the pages are entries 1 to
                    // 4.
                    if (areaIndex >= stringCount() - 1) {
                        playMusic(2);
                        popStage();
                        return;
                    }
                    playMusic(1);
                    dirty = true;
                    headerDirty = true;
                    footerDirty = true;
                    break;
                case 1:
                case 2:
                case 50:
                case 52:
                    playMusic(1);
                    areaIndex--;
                    if (areaIndex < 0) {
                        areaIndex = 0;
                    }
                    dirty = true;
                    headerDirty = true;
                    footerDirty = true;
                    break;
                default:
                    break;
                }
            }
            if (p && dirty) {
                dirty = false;
                drawImage(g, 2, null, null, -1);
                Point2D sz = new Point2D(199, 228);
                byte fontSize = fontSizeOf(normalizeFont((byte) 7));
                int chkHeight = 320 - (images[17] != null ? images[17].getHeight() : fontSize + 1);
                int brdrSz = chkHeight - (sz.y + (chkHeight - sz.y) / 2);
                if (brdrSz < 0) {
                    brdrSz = 0;
                }
                drawSprite(g, 27, 240 - sz.x, brdrSz, -1, null, null, -1);
                brdrSz += 30;
                drawStyledText(g, getText(2, state, 0, -1), 240 - sz.x + sz.x / 6, brdrSz, (byte) 4, -1, null, null, -1);
                int splitY = brdrSz + (fontSizeOf(normalizeFont((byte) 4)) + 2);
                g.setClip(dx, dy, 240, 320);
                g.setColor(0xffffff);
                g.drawLine(dx + (240 - sz.x) + sz.x / 8, dy + splitY, dx + (240 - sz.x) + sz.x - sz.x / 8, dy + splitY);
                // With large fonts the text starts 2 px under the divider; otherwise it starts a
                // font height lower.
                if (fontHeight > 12) {
                    splitY += 2;
                } else {
                    splitY += fontSizeOf((byte) 4);
                }
                String str6 = getText(2, state, areaIndex + 1, -1);
                if (str6.indexOf("&") == -1) {
                    drawWrappedText(true, g, str6, 240 - sz.x + sz.x / 8, splitY, 199 - sz.x / 7 - 2, (byte) 5, (byte) 0,
                            null, null, (byte) 1);
                } else {
                    // Lines in the form IDX%Text&
                    int amp;
                    // Only text ended by '&' is drawn; anything after the last '&' is dropped.
                    // Each segment is drawn starting at splitY.
                    for (; (amp = str6.indexOf("&")) != -1; str6 = str6.substring(amp + 1, str6.length())) {
                        // Each segment must start with an integer followed by '%'. A missing '%'
                        // or a non-number throws out of updateAndPaint.
                        Integer.parseInt(str6.substring(0, str6.indexOf("%")));
                        if (fontHeight > 12) {
                            drawWrappedText(true, g, str6.substring(str6.indexOf("%") + 1, amp), 240 - sz.x + 1, splitY,
                                    196, (byte) 5, (byte) 0, null, null, (byte) 1);
                        } else {
                            drawWrappedText(true, g, str6.substring(str6.indexOf("%") + 1, amp), 240 - sz.x + sz.x / 8,
                                    splitY, 199 - sz.x / 7 - 2, (byte) 5, (byte) 0, null, null, (byte) 1);
                        }
                    }
                }
            }
            break;
        case 6: // Help pages, extra pages after the key code 1-3-7-9-0
            switch (state2) {
            case 1:
                areaIndex = 0;
                // Image 41 is loaded on entry only in the locked view, drawn in that frame's
                // paint, and released at step 2. In the locked view no key raises dirty, so it is
                // not drawn again.
                if (!back) {
                    ensureImage(41);
                }
                dirty = true;
                headerDirty = true;
                footerDirty = true;
                break;
            case 2:
                releaseImage(41);
                break;
            default: {
                int key = popKey();
                switch (key) {
                case -7:
                    playMusic(2);
                    popStage();
                    return;
                case -6:
                case 5:
                case 6:
                case 8:
                case 53:
                case 54:
                case 56:
                    // Once back is set, the select, right and down keys page forward through
                    // entries shaped "title:body".
                    if (back) {
                        playMusic(1);
                        areaIndex++;
                        // This bound leaves the last three entries out; with stringCount() at 10
                        // the pages are areaIndex 0 to 5, which are entries 1 to 6.
                        if (areaIndex >= stringCount() - 1 - 3) {
                            playMusic(2);
                            popStage();
                            return;
                        }
                        playMusic(1);
                        dirty = true;
                        headerDirty = true;
                        footerDirty = true;
                        break;
                    }
                    // In the locked view, any of these keys breaks the code sequence, and only the
                    // select keys also leave.
                    if (vcs != null) {
                        vcs.removeAllElements();
                        vcs = null;
                    }
                    switch (key) {
                    case -6:
                    case 8:
                    case 53:
                        popStage();
                        return;
                    default:
                        break;
                    }
                    break;
                case 1:
                case 2:
                case 50:
                case 52:
                    if (back) {
                        playMusic(1);
                        areaIndex--;
                        if (areaIndex < 0) {
                            areaIndex = 0;
                        }
                        dirty = true;
                        headerDirty = true;
                        footerDirty = true;
                    }
                    if (vcs != null) {
                        vcs.removeAllElements();
                        vcs = null;
                    }
                    break;
                case 48:
                case 49:
                case 51:
                case 55:
                case 57:
                    // The sequence must start with 1, and other digits are ignored until it does.
                    // Each later digit must match the next of 3, 7, 9 and 0, or the sequence
                    // starts over.
                    if (vcs == null) {
                        if (key == 49) {
                            vcs = new Vector();
                            vcs.addElement(new Integer(key));
                        }
                        break;
                    }
                    switch (vcs.size()) {
                    case 1:
                        if (key == 51) {
                            vcs.addElement(new Integer(key));
                        } else {
                            vcs.removeAllElements();
                            vcs = null;
                        }
                        break;
                    case 2:
                        if (key == 55) {
                            vcs.addElement(new Integer(key));
                        } else {
                            vcs.removeAllElements();
                            vcs = null;
                        }
                        break;
                    case 3:
                        if (key == 57) {
                            vcs.addElement(new Integer(key));
                        } else {
                            vcs.removeAllElements();
                            vcs = null;
                        }
                        break;
                    case 4:
                        if (key == 48) {
                            playMusic(11);
                            // back is only ever set to true in this method, so the extra pages
                            // stay open after the code has been entered once.
                            back = true;
                            vcs.removeAllElements();
                            vcs = null;
                            dirty = true;
                            headerDirty = true;
                            footerDirty = true;
                        } else {
                            vcs.removeAllElements();
                            vcs = null;
                        }
                        break;
                    default:
                        break;
                    }
                    break;
                default:
                    break;
                }
            }
            }
            if (p && dirty) {
                dirty = false;
                drawImage(g, 2, null, null, -1);
                if (back) {
                    Point2D sz = new Point2D(199, 228);
                    byte fontSize = fontSizeOf(normalizeFont((byte) 7));
                    int chkHeight = 320 - (images[17] != null ? images[17].getHeight() : fontSize + 1);
                    int brdrSz = chkHeight - (sz.y + (chkHeight - sz.y) / 2);
                    if (brdrSz < 0) {
                        brdrSz = 0;
                    }
                    drawSprite(g, 27, 240 - sz.x, brdrSz, -1, null, null, -1);
                    brdrSz += 30;
                    String str7 = getText(2, state, areaIndex + 1, -1);
                    // The text up to and including the first ':' is the title, and the rest is the
                    // body. Without a ':' the title is empty and the whole text is the body.
                    drawStyledText(g, str7.substring(0, str7.indexOf(":") + 1), 240 - sz.x + sz.x / 6, brdrSz, (byte) 4,
                            -1, null, null, -1);
                    int splitY = brdrSz + (fontSizeOf(normalizeFont((byte) 4)) + 2);
                    g.setClip(dx, dy, 240, 320);
                    g.setColor(0xffffff);
                    g.drawLine(dx + (240 - sz.x) + sz.x / 8, dy + splitY, dx + (240 - sz.x) + sz.x - sz.x / 8, dy + splitY);
                    int textY = splitY + fontSizeOf((byte) 4);
                    drawWrappedText(true, g, str7.substring(str7.indexOf(":") + 1, str7.length()), 240 - sz.x + sz.x / 8,
                            textY, 199 - sz.x / 7 - 4, (byte) 4, (byte) 0, null, null, (byte) 1);
                } else {
                    Point2D sz = new Point2D(199, 228);
                    byte fontSize = fontSizeOf(normalizeFont((byte) 7));
                    int chkHeight = 320 - (images[17] != null ? images[17].getHeight() : fontSize + 1);
                    int brdrSz = chkHeight - (sz.y + (chkHeight - sz.y) / 2);
                    if (brdrSz < 0) {
                        brdrSz = 0;
                    }
                    drawSprite(g, 41, 240 - sz.x, brdrSz, -1, null, null, -1);
                }
            }
            break;
        case 7: // Website
            switch (state2) {
            case 1:
                launched = false;
                // Step 1 only shows the launching panel; the request is made at step 2, after that
                // panel has been painted.
                launched = true;
                dirty = true;
                headerDirty = true;
                break;
            case 2:
                launched = false;
                dirty = true;
                headerDirty = true;
                try {
                    launched = true;
                    dirty = false;
                    headerDirty = false;
                    String first = new String(getText(2, state, 3, -1));
                    String mid = new String(getText(2, state, 4, -1));
                    // The address is entry 3 followed by entries 4 and 5. An entry whose text is
                    // exactly "URL" contributes nothing, both here and in the view below.
                    String url = first + (mid.equals("URL") ? "" : mid);
                    String last = new String(getText(2, state, 5, -1));
                    url = url + (last.equals("URL") ? "" : last);
                    // platformRequest returns true when the MIDlet must exit before the request
                    // can be served, and launched then stays true. A false return or an exception
                    // switches the paint to the view listing the address.
                    if (!((MIDlet) trainer).platformRequest(url)) {
                        launched = false;
                    }
                } catch (ConnectionNotFoundException e) {
                    launched = false;
                    dirty = true;
                } catch (Exception e) {
                    launched = false;
                    dirty = true;
                }
                // state is set to -1 directly rather than through advanceStage, and per-game data
                // is cleared in the same frame.
                state = -1;
                resetGameData();
                dirty = true;
                break;
            default:
                // Keys are read only while the address view is shown.
                if (!launched) {
                    switch (popKey()) {
                    case -7:
                        state = -1;
                        dirty = true;
                        popStage();
                        return;
                    case -6:
                    case 8:
                        state = -1;
                        dirty = true;
                        popStage();
                        return;
                    default:
                        break;
                    }
                }
                break;
            }
            if (p && dirty) {
                dirty = false;
                dirty = false;
                drawImage(g, 2, null, null, -1);
                if (launched) {
                    Point2D sz = new Point2D(199, 228);
                    byte fontSize = fontSizeOf(normalizeFont((byte) 7));
                    int chkHeight = 320 - (images[17] != null ? images[17].getHeight() : fontSize + 1);
                    int brdrSz = chkHeight - (sz.y + (chkHeight - sz.y) / 2);
                    if (brdrSz < 0) {
                        brdrSz = 0;
                    }
                    drawSprite(g, 27, 240 - sz.x, brdrSz, -1, null, null, -1);
                    brdrSz += 30;
                    drawStyledText(g, getText(2, state, 0, -1), 240 - sz.x + sz.x / 6, brdrSz, (byte) 4, -1, null, null, -1);
                    int splitY = brdrSz + (fontSizeOf(normalizeFont((byte) 4)) + 2);
                    g.setClip(dx, dy, 240, 320);
                    g.setColor(0xffffff);
                    g.drawLine(dx + (240 - sz.x) + sz.x / 8, dy + splitY, dx + (240 - sz.x) + sz.x - sz.x / 8, dy + splitY);
                    int textY = splitY + fontSizeOf((byte) 4);
                    drawWrappedText(true, g, getText(2, state, 1, -1), 240 - sz.x + sz.x / 8, textY, 199 - sz.x / 7 - 2,
                            (byte) 4, (byte) 0, null, null, (byte) 1);
                } else {
                    highlight = 0;
                    drawWrappedText(true, g, getText(2, state, 2, -1), 4, 32, 232, (byte) 7, (byte) 1, null, null, (byte) 1);
                    highlight = -1;
                    drawText(g, getText(2, state, 3, -1), 120, 128, (byte) -1, 1, null, null, -1);
                    String str8 = getText(2, state, 4, -1);
                    if (!str8.equals("URL")) {
                        drawText(g, str8, 120, 192, (byte) -1, 1, null, null, -1);
                    }
                    str8 = getText(2, state, 5, -1);
                    if (!str8.equals("URL")) {
                        drawText(g, str8, 120, 256, (byte) -1, 1, null, null, -1);
                    }
                }
            }
            break;
        case 8: // Pause menu
            switch (state2) {
            case 1:
                areaIndex = 0;
                dirty = true;
                headerDirty = true;
                // Queued keys are dropped on the first two frames, so earlier presses do not pick
                // a row.
                clearKeys();
                break;
            case 2:
                clearKeys();
                break;
            default:
                switch (popKey()) {
                case -6:
                case 8:
                case 53:
                    playMusic(2);
                    switch (areaIndex) {
                    case 0:
                        // Resuming: choice takes the value of state after popStage, and the flags
                        // force the game view to rebuild and repaint.
                        popStage();
                        choice = state;
                        // The background is drawn here because the return skips this call's paint
                        // block.
                        drawImage(g, 2, null, null, -1);
                        needsInit = true;
                        needsReload = true;
                        needsLayout = true;
                        inGame = true;
                        total = ticks + 1000;
                        clearKeys();
                        return;
                    case 1:
                        advanceStage((byte) 18);
                        return;
                    case 2:
                        sound = !sound;
                        dirty = true;
                        headerDirty = true;
                        break;
                    case 3:
                        advanceStage((byte) 5);
                        return;
                    case 4:
                        advanceStage((byte) 0);
                        return;
                    case 5:
                        advanceStage((byte) 2);
                        return;
                    default:
                        break;
                    }
                    break;
                case 1:
                case 2:
                case 50:
                case 52:
                    playMusic(1);
                    areaIndex--;
                    if (areaIndex < 0) {
                        areaIndex = 5;
                    }
                    // Row 1 exists only in mode 1; in other modes the cursor jumps over it in both
                    // directions.
                    if (mode != 1 && areaIndex == 1) {
                        areaIndex = 0;
                    }
                    dirty = true;
                    headerDirty = true;
                    break;
                case 5:
                case 6:
                case 54:
                case 56:
                    playMusic(1);
                    areaIndex++;
                    if (areaIndex > 5) {
                        areaIndex = 0;
                    }
                    if (mode != 1 && areaIndex == 1) {
                        areaIndex = 2;
                    }
                    dirty = true;
                    headerDirty = true;
                    break;
                default:
                    break;
                }
            }
            if (p && dirty) {
                dirty = false;
                drawImage(g, 2, null, null, -1);
                Point2D sz = new Point2D(199, 228);
                byte fontSize = fontSizeOf(normalizeFont((byte) 7));
                int chkHeight = 320 - (images[17] != null ? images[17].getHeight() : fontSize + 1);
                int brdrSz = chkHeight - (sz.y + (chkHeight - sz.y) / 2);
                if (brdrSz < 0) {
                    brdrSz = 0;
                }
                drawSprite(g, 27, 240 - sz.x, brdrSz, -1, null, null, -1);
                // Six rows need more height, so the first row sits 15 px below the panel top
                // instead of 30.
                brdrSz += 15;
                if (brdrSz < 0) {
                    brdrSz = 0;
                }
                int hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 0 ? 0 : -1, -2, 240, 30, 0, brdrSz, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawStyledText(g, getText(2, state, 1, -1), 240 - sz.x + sz.x / 6, brdrSz + hh, (byte) 4, -1, null, null, -1);
                brdrSz += 30;
                if (mode == 1) {
                    hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 1 ? 0 : -1, -2, 240, 30, 0, brdrSz, 0,
                            (byte) -1, (byte) -1, null, null, -1);
                    drawStyledText(g, getText(2, state, 2, -1), 240 - sz.x + sz.x / 6, brdrSz + hh, (byte) 4, -1, null, null, -1);
                    brdrSz += 30;
                }
                hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 2 ? 0 : -1, -2, 240, 30, 0, brdrSz, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                String text8 = getText(2, state, 3, -1);
                // Without image 28, the sound state is added to the label as text.
                if (images[28] != null) {
                    drawSprite(g, 28, 186, brdrSz + 3, sound ? 0 : 1, null, null, -1);
                } else {
                    text8 = text8 + " " + getText(1, sound ? 3 : 4, -1, -1);
                }
                drawStyledText(g, text8, 240 - sz.x + sz.x / 6, brdrSz + hh, (byte) 4, -1, null, null, -1);
                brdrSz += 30;
                hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 3 ? 0 : -1, -2, 240, 30, 0, brdrSz, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawStyledText(g, getText(2, state, 4, -1), 240 - sz.x + sz.x / 6, brdrSz + hh, (byte) 4, -1, null, null, -1);
                brdrSz += 30;
                hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 4 ? 0 : -1, -2, 240, 30, 0, brdrSz, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawStyledText(g, getText(2, state, 5, -1), 240 - sz.x + sz.x / 6, brdrSz + hh, (byte) 4, -1, null, null, -1);
                brdrSz += 30;
                hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 5 ? 0 : -1, -2, 240, 30, 0, brdrSz, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawStyledText(g, getText(2, state, 6, -1), 240 - sz.x + sz.x / 6, brdrSz + hh, (byte) 4, -1, null, null, -1);
            }
            break;
        case 9: // Game mode
            switch (state2) {
            case 1:
                areaIndex = 0;
                mode = -1;
                dirty = true;
                headerDirty = true;
                footerDirty = true;
                break;
            default:
                switch (popKey()) {
                case -7:
                    playMusic(2);
                    popStage();
                    return;
                case -6:
                case 8:
                case 53:
                    playMusic(2);
                    switch (areaIndex) {
                    case 0:
                        // mode 1 leads to the player count screen, and mode 2 to state 12.
                        mode = 1;
                        advanceStage((byte) 10);
                        return;
                    case 1:
                        mode = 2;
                        advanceStage((byte) 12);
                        return;
                    default:
                        break;
                    }
                    break;
                case 1:
                case 2:
                case 50:
                case 52:
                    playMusic(1);
                    areaIndex--;
                    if (areaIndex < 0) {
                        areaIndex = 1;
                    }
                    dirty = true;
                    headerDirty = true;
                    footerDirty = true;
                    break;
                case 5:
                case 6:
                case 54:
                case 56:
                    playMusic(1);
                    areaIndex++;
                    if (areaIndex > 1) {
                        areaIndex = 0;
                    }
                    dirty = true;
                    headerDirty = true;
                    footerDirty = true;
                    break;
                default:
                    break;
                }
            }
            if (p && dirty) {
                dirty = false;
                drawImage(g, 2, null, null, -1);
                Point2D sz = new Point2D(199, 228);
                byte fontSize = fontSizeOf(normalizeFont((byte) 7));
                int chkHeight = 320 - (images[17] != null ? images[17].getHeight() : fontSize + 1);
                int brdrSz = chkHeight - (sz.y + (chkHeight - sz.y) / 2);
                if (brdrSz < 0) {
                    brdrSz = 0;
                }
                drawSprite(g, 27, 240 - sz.x, brdrSz, -1, null, null, -1);
                brdrSz += 30;
                drawStyledText(g, getText(2, state, 0, -1), 240 - sz.x + sz.x / 6, brdrSz, (byte) 4, -1, null, null, -1);
                int splitY = brdrSz + (fontSizeOf(normalizeFont((byte) 4)) + 2);
                g.setClip(dx, dy, 240, 320);
                g.setColor(0xffffff);
                g.drawLine(dx + (240 - sz.x) + sz.x / 8, dy + splitY, dx + (240 - sz.x) + sz.x - sz.x / 8, dy + splitY);
                int itemY = splitY + fontSizeOf((byte) 4);
                int hh = drawMenuItem(true, g, "", (byte) 5, -1, 14, areaIndex == 0 ? 0 : -1, -2, 240, 30, 0, itemY, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawStyledText(g, getText(2, state, 2, -1), 240 - sz.x + sz.x / 6, itemY + hh, (byte) 5, 0, null, null, -1);
                itemY += 30;
                hh = drawMenuItem(true, g, "", (byte) 5, -1, 14, areaIndex == 1 ? 0 : -1, -2, 240, 30, 0, itemY, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawStyledText(g, getText(2, state, 3, -1), 240 - sz.x + sz.x / 6, itemY + hh, (byte) 5, 0, null, null, -1);
            }
            break;
        case 10: // Number of players
            switch (state2) {
            case 1:
                areaIndex = 0;
                dirty = true;
                headerDirty = true;
                footerDirty = true;
                break;
            default:
                switch (popKey()) {
                case -7:
                    playMusic(2);
                    popStage();
                    return;
                case -6:
                case 8:
                case 53:
                    playMusic(2);
                    switch (areaIndex) {
                    case 0:
                        // There is one slot per player. Entries start at -1 and are used as
                        // indexes into score, points, names and rms_scroes, so a real value must
                        // be stored before states 13, 24 and 27 read them.
                        levels = new byte[1];
                        levels[0] = -1;
                        selected = 0;
                        break;
                    case 1:
                        levels = new byte[2];
                        levels[0] = -1;
                        levels[1] = -1;
                        selected = 0;
                        break;
                    default:
                        break;
                    }
                    advanceStage((byte) 11);
                    return;
                case 1:
                case 2:
                case 50:
                case 52:
                    playMusic(1);
                    areaIndex--;
                    if (areaIndex < 0) {
                        areaIndex = 1;
                    }
                    dirty = true;
                    headerDirty = true;
                    footerDirty = true;
                    break;
                case 5:
                case 6:
                case 54:
                case 56:
                    playMusic(1);
                    areaIndex++;
                    if (areaIndex > 1) {
                        areaIndex = 0;
                    }
                    dirty = true;
                    headerDirty = true;
                    footerDirty = true;
                    break;
                default:
                    break;
                }
            }
            if (p && dirty) {
                dirty = false;
                drawImage(g, 2, null, null, -1);
                drawMenuItem(true, g, getText(1, mode == 1 ? 19 : 20, -1, -1), (byte) 4, -1, 11, 2, -2, 240, 31, 0, 0, 15,
                        (byte) -1, (byte) -1, null, null, -1);
                highlight = 0;
                short textBottom = drawWrappedText(true, g, getText(2, state, 0, -1), 2, 31 + fontSizeOf(normalizeFont((byte) 7)),
                        236, (byte) 7, (byte) 0, null, null, (byte) 1);
                highlight = -1;
                // Options start at y 129 unless the wrapped intro text ends lower; in that case
                // they follow it after a font-height gap.
                int idx = 129;
                if (129 < textBottom) {
                    idx = textBottom + fontSizeOf(normalizeFont((byte) 7));
                }
                for (int area = 0; area < 2; area++) {
                    if (areaIndex == area) {
                        // The selection bar is drawn first, 2 px lower and 24 px tall, so the
                        // option drawn next lies over it.
                        drawMenuItem(true, g, "", (byte) 4, 1, 15, 1, -2, 240, 24, 0, idx + 1 + 1, 0, (byte) -1,
                                (byte) -1, null, null, -1);
                    }
                    drawMenuItem(true, g, getText(2, state, area == 0 ? 1 : 2, -1), (byte) 4, 0, 12, area == 0 ? 1 : 2, -2,
                            173, 27, 0, idx, 20, (byte) -1, (byte) -1, null, null, -1);
                    idx += 31;
                }
            }
            break;
        case 11:
            updateMenu(g, p);
            break;
        case 12:
            paintScreen(g, p);
            break;
        case 13: // Restart or continue the level
            switch (state2) {
            case 1:
                // Continue is preselected when a non-zero saved score exists. With score 0 only
                // the restart row is drawn, and navigation is forced back to it.
                if (score[levels[selected]] == 0) {
                    areaIndex = 0;
                } else {
                    areaIndex = 1;
                }
                dirty = true;
                headerDirty = true;
                footerDirty = true;
                break;
            default:
                switch (popKey()) {
                case -7:
                    playMusic(2);
                    popStage();
                    return;
                case -6:
                case 8:
                case 53:
                    playMusic(2);
                    switch (areaIndex) {
                    case 0:
                        score[levels[selected]] = 0;
                        advanceStage((byte) 14);
                        return;
                    case 1:
                        // Saved progress is packed into one value. score / 9 is the difficulty and
                        // score % 9 picks one of the nine task states 29 to 37; for example 13
                        // gives diff 1 and choice 33.
                        diff = (byte) (score[levels[selected]] / 9);
                        choice = (byte) (score[levels[selected]] % 9 + 29);
                        advanceStage(choice);
                        selected = 0;
                        break;
                    default:
                        break;
                    }
                    return;
                case 1:
                case 2:
                case 50:
                case 52:
                    playMusic(1);
                    areaIndex--;
                    if (areaIndex < 0) {
                        areaIndex = 1;
                    }
                    if (score[levels[selected]] == 0) {
                        areaIndex = 0;
                    }
                    dirty = true;
                    headerDirty = true;
                    footerDirty = true;
                    break;
                case 5:
                case 6:
                case 54:
                case 56:
                    playMusic(1);
                    areaIndex++;
                    if (areaIndex > 1) {
                        areaIndex = 0;
                    }
                    if (score[levels[selected]] == 0) {
                        areaIndex = 0;
                    }
                    dirty = true;
                    headerDirty = true;
                    footerDirty = true;
                    break;
                default:
                    break;
                }
            }
            if (p && dirty) {
                dirty = false;
                drawImage(g, 2, null, null, -1);
                drawMenuItem(true, g, getText(1, mode == 1 ? 19 : 20, -1, -1), (byte) 4, -1, 11, 2, -2, 240, 31, 0, 0, 15,
                        (byte) -1, (byte) -1, null, null, -1);
                highlight = 0;
                short textBottom = drawWrappedText(true, g, getText(2, state, 0, -1), 2, 31 + fontSizeOf(normalizeFont((byte) 7)),
                        236, (byte) 7, (byte) 0, null, null, (byte) 1);
                highlight = -1;
                int idx = 129;
                if (129 < textBottom) {
                    idx = textBottom + fontSizeOf(normalizeFont((byte) 7));
                }
                for (int area = 0; area < 2; area++) {
                    if (areaIndex == area) {
                        drawMenuItem(true, g, "", (byte) 4, 1, 15, 1, -2, 240, 24, 0, idx + 1 + 1, 0, (byte) -1,
                                (byte) -1, null, null, -1);
                    }
                    // The continue row is drawn, and takes space, only when a saved score exists.
                    if (area != 1 || score[levels[selected]] != 0) {
                        drawMenuItem(true, g, getText(2, state, area == 0 ? 1 : 2, -1), (byte) 4, 0, 12, 3, -2, 173, 27, 0,
                                idx, 20, (byte) -1, (byte) -1, null, null, -1);
                        idx += 31;
                    }
                }
            }
            break;
        case 14: // Difficulty
            switch (state2) {
            case 1:
                areaIndex = 0;
                dirty = true;
                headerDirty = true;
                footerDirty = true;
                break;
            default:
                switch (popKey()) {
                case -7:
                    playMusic(2);
                    popStage();
                    return;
                case -6:
                case 8:
                case 53:
                    playMusic(2);
                    // In mode 2 only diff is set, and choice keeps the value it had on entry to
                    // this screen.
                    if (mode == 2) {
                        switch (areaIndex) {
                        case 0:
                            diff = 0;
                            break;
                        case 1:
                            diff = 1;
                            break;
                        case 2:
                            diff = 2;
                            break;
                        default:
                            break;
                        }
                        advanceStage(choice);
                        return;
                    }
                    switch (areaIndex) {
                    case 0:
                        score[levels[selected]] = 0;
                        break;
                    case 1:
                        score[levels[selected]] = 9;
                        break;
                    case 2:
                        score[levels[selected]] = 18;
                        break;
                    default:
                        break;
                    }
                    // The switch above stores 0, 9 or 18, so the decode always gives the chosen
                    // difficulty with choice 29, and a fresh game starts at the first task.
                    diff = (byte) (score[levels[selected]] / 9);
                    choice = (byte) (score[levels[selected]] % 9 + 29);
                    advanceStage(choice);
                    return;
                case 1:
                case 2:
                case 50:
                case 52:
                    playMusic(1);
                    areaIndex--;
                    if (areaIndex < 0) {
                        areaIndex = 2;
                    }
                    // A locked difficulty is skipped by stepping back one row. With only 0 and 1
                    // open, UP from 0 wraps to 2 and then returns to 0.
                    if (!canUnlock(areaIndex)) {
                        areaIndex++;
                        if (areaIndex > 2) {
                            areaIndex = 0;
                        }
                    }
                    dirty = true;
                    headerDirty = true;
                    footerDirty = true;
                    break;
                case 5:
                case 6:
                case 54:
                case 56:
                    playMusic(1);
                    areaIndex++;
                    if (areaIndex > 2) {
                        areaIndex = 0;
                    }
                    // With 2 locked, DOWN from 1 reaches 2 and steps back to 1.
                    if (!canUnlock(areaIndex)) {
                        areaIndex--;
                        if (areaIndex < 0) {
                            areaIndex = 0;
                        }
                    }
                    dirty = true;
                    headerDirty = true;
                    footerDirty = true;
                    break;
                default:
                    break;
                }
            }
            if (p && dirty) {
                dirty = false;
                drawImage(g, 2, null, null, -1);
                drawMenuItem(true, g, getText(1, mode == 1 ? 19 : 20, -1, -1), (byte) 4, -1, 11, mode == 1 ? 2 : 1, -2, 240,
                        31, 0, 0, 15, (byte) -1, (byte) -1, null, null, -1);
                highlight = 0;
                short textBottom = drawWrappedText(true, g, getText(2, state, 0, -1), 2, 31 + fontSizeOf(normalizeFont((byte) 7)),
                        236, (byte) 7, (byte) 0, null, null, (byte) 1);
                highlight = -1;
                int idx10 = 113;
                if (113 < textBottom) {
                    idx10 = textBottom + fontSizeOf(normalizeFont((byte) 7));
                }
                for (int area = 0; area < 3; area++) {
                    // Locked rows are neither drawn nor given vertical space.
                    if (canUnlock(area)) {
                        if (areaIndex == area) {
                            drawMenuItem(true, g, "", (byte) 4, 1, 15, 1, -2, 240, 24, 0, idx10 + 1 + 1, 0, (byte) -1,
                                    (byte) -1, null, null, -1);
                        }
                        drawMenuItem(true, g, getText(2, state, area == 0 ? 1 : area == 1 ? 2 : 3, -1), (byte) 4, 0, 12, 3,
                                -2, 173, 27, 0, idx10, 20, (byte) -1, (byte) -1, null, null, -1);
                        idx10 += 31;
                    }
                }
            }
            break;
        case 18: // Records menu
            switch (state2) {
            case 1:
                areaIndex = 0;
                dirty = true;
                headerDirty = true;
                footerDirty = true;
                break;
            default:
                switch (popKey()) {
                case -7:
                    playMusic(2);
                    popStage();
                    return;
                case -6:
                case 8:
                case 53:
                    playMusic(2);
                    switch (areaIndex) {
                    case 0:
                        advanceStage((byte) 19);
                        return;
                    case 1:
                        // mode is -1 when coming from the main menu, which clears it; a single
                        // empty slot is then made and filled in state 23. With mode set, as from
                        // the pause menu, the current slots go straight to the charts.
                        if (mode == -1) {
                            advanceStage((byte) 23);
                            levels = new byte[1];
                            levels[0] = -1;
                            selected = 0;
                            return;
                        }
                        advanceStage((byte) 24);
                        return;
                    default:
                        break;
                    }
                    break;
                case 1:
                case 2:
                case 50:
                case 52:
                    playMusic(1);
                    areaIndex--;
                    // With count at 0, only the first row exists and the cursor stays on 0.
                    if (count > 0) {
                        if (areaIndex < 0) {
                            areaIndex = 1;
                        }
                    } else {
                        areaIndex = 0;
                    }
                    dirty = true;
                    headerDirty = true;
                    footerDirty = true;
                    break;
                case 5:
                case 6:
                case 54:
                case 56:
                    playMusic(1);
                    areaIndex++;
                    if (count > 0) {
                        if (areaIndex > 1) {
                            areaIndex = 0;
                        }
                    } else {
                        areaIndex = 0;
                    }
                    dirty = true;
                    headerDirty = true;
                    footerDirty = true;
                    break;
                default:
                    break;
                }
            }
            if (p && dirty) {
                dirty = false;
                drawImage(g, 2, null, null, -1);
                Point2D sz = new Point2D(199, 228);
                byte fontSize = fontSizeOf(normalizeFont((byte) 7));
                int chkHeight = 320 - (images[17] != null ? images[17].getHeight() : fontSize + 1);
                int brdrSz = chkHeight - (sz.y + (chkHeight - sz.y) / 2);
                if (brdrSz < 0) {
                    brdrSz = 0;
                }
                drawSprite(g, 27, 240 - sz.x, brdrSz, -1, null, null, -1);
                brdrSz += 30;
                drawStyledText(g, getText(2, state, 0, -1), 240 - sz.x + sz.x / 6, brdrSz, (byte) 4, -1, null, null, -1);
                int splitY = brdrSz + (fontSizeOf(normalizeFont((byte) 4)) + 2);
                g.setClip(dx, dy, 240, 320);
                g.setColor(0xffffff);
                g.drawLine(dx + (240 - sz.x) + sz.x / 8, dy + splitY, dx + (240 - sz.x) + sz.x - sz.x / 8, dy + splitY);
                int itemY = splitY + fontSizeOf((byte) 4);
                int hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 0 ? 0 : -1, -2, 240, 30, 0, itemY, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawStyledText(g, getText(2, state, 2, -1), 240 - sz.x + sz.x / 6, itemY + hh, (byte) 4, 0, null, null, -1);
                itemY += 30;
                if (count > 0) {
                    hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 1 ? 0 : -1, -2, 240, 30, 0, itemY, 0,
                            (byte) -1, (byte) -1, null, null, -1);
                    drawStyledText(g, getText(2, state, 3, -1), 240 - sz.x + sz.x / 6, itemY + hh, (byte) 4, 0, null, null, -1);
                }
            }
            break;
        case 19: // Score tables menu
            switch (state2) {
            case 1:
                areaIndex = 0;
                dirty = true;
                headerDirty = true;
                footerDirty = true;
                break;
            default:
                switch (popKey()) {
                case -7:
                    playMusic(2);
                    popStage();
                    return;
                case -6:
                case 8:
                case 53:
                    playMusic(2);
                    switch (areaIndex) {
                    case 0:
                        advanceStage((byte) 22);
                        // choice -1 makes state 22 load table 0. It is assigned after
                        // advanceStage.
                        choice = -1;
                        return;
                    case 1:
                        advanceStage((byte) 20);
                        return;
                    case 2:
                        advanceStage((byte) 21);
                        return;
                    default:
                        break;
                    }
                    break;
                case 1:
                case 2:
                case 50:
                case 52:
                    playMusic(1);
                    areaIndex--;
                    if (areaIndex < 0) {
                        areaIndex = 2;
                    }
                    dirty = true;
                    headerDirty = true;
                    footerDirty = true;
                    break;
                case 5:
                case 6:
                case 54:
                case 56:
                    playMusic(1);
                    areaIndex++;
                    if (areaIndex > 2) {
                        areaIndex = 0;
                    }
                    dirty = true;
                    headerDirty = true;
                    footerDirty = true;
                    break;
                default:
                    break;
                }
            }
            if (p && dirty) {
                dirty = false;
                drawImage(g, 2, null, null, -1);
                Point2D sz = new Point2D(199, 228);
                byte fontSize = fontSizeOf(normalizeFont((byte) 7));
                int chkHeight = 320 - (images[17] != null ? images[17].getHeight() : fontSize + 1);
                int brdrSz = chkHeight - (sz.y + (chkHeight - sz.y) / 2);
                if (brdrSz < 0) {
                    brdrSz = 0;
                }
                drawSprite(g, 27, 240 - sz.x, brdrSz, -1, null, null, -1);
                brdrSz += 30;
                drawStyledText(g, getText(2, state, 0, -1), 240 - sz.x + sz.x / 6, brdrSz, (byte) 4, -1, null, null, -1);
                int splitY = brdrSz + (fontSizeOf(normalizeFont((byte) 4)) + 2);
                g.setClip(dx, dy, 240, 320);
                g.setColor(0xffffff);
                g.drawLine(dx + (240 - sz.x) + sz.x / 8, dy + splitY, dx + (240 - sz.x) + sz.x - sz.x / 8, dy + splitY);
                int itemY = splitY + fontSizeOf((byte) 4);
                int hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 0 ? 0 : -1, -2, 240, 30, 0, itemY, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawStyledText(g, getText(2, state, 2, -1), 240 - sz.x + sz.x / 6, itemY + hh, (byte) 4, 0, null, null, -1);
                itemY += 30;
                hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 1 ? 0 : -1, -2, 240, 30, 0, itemY, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawStyledText(g, getText(2, state, 3, -1), 240 - sz.x + sz.x / 6, itemY + hh, (byte) 4, 0, null, null, -1);
                itemY += 30;
                hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 2 ? 0 : -1, -2, 240, 30, 0, itemY, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawStyledText(g, getText(2, state, 4, -1), 240 - sz.x + sz.x / 6, itemY + hh, (byte) 4, 0, null, null, -1);
            }
            break;
        case 20:
            paintScreen(g, p);
            break;
        case 21:
            paintScreen(g, p);
            break;
        case 22: { // Score table
            byte fh = fontHeight;
            int left = -1;
            int top = -1;
            int tableHeight = -1;
            short rows = -1;
            switch (state2) {
            case 1:
                dirty = true;
                break;
            case 2:
                ensureImage(26);
                initRecords();
                dirty = true;
                break;
            case 3:
                // The table loaded depends on choice and buffer[0]. choice -1 gives table 0;
                // otherwise buffer[0] of 20 or 21 gives table 1 or 2, and any other value loads
                // nothing.
                if (choice == -1) {
                    loadScoreTable(0, -1, (byte) 2, (byte) 40);
                } else {
                    switch (buffer[0]) {
                    case 20:
                        loadScoreTable(1, choice, (byte) 2, (byte) 40);
                        break;
                    case 21:
                        loadScoreTable(2, choice, (byte) 2, (byte) 40);
                        break;
                    default:
                        break;
                    }
                }
                System.gc();
                dirty = true;
                break;
            case 4:
                left = 0;
                top = 35;
                tableHeight = 227;
                // This is the number of rows that fit in the 227 px table body. With fh 14 each
                // row is 18 px, and 227 / 18 gives 12.
                rows = (short) (227 / (fh + 4));
                areaIndex = 0;
                menuIndex = 0;
                dirty = true;
                headerDirty = true;
                footerDirty = true;
                break;
            default: {
                int key;
                // The layout locals stay at -1 unless state2 is 4 or popKey returns something
                // other than -10000. The table paint below uses them, so dirty may only be raised
                // in frames that filled them in, as every key case here does.
                if ((key = popKey()) != -10000) {
                    left = 0;
                    top = 35;
                    tableHeight = 227;
                    rows = (short) (227 / (fh + 4));
                }
                switch (key) {
                case -7:
                // Both soft keys leave this screen, and the records, the table and image 26 are
                // dropped before returning.
                case -6:
                    playMusic(1);
                    // vcs2 must be non-null whenever this screen takes keys.
                    vcs2.removeAllElements();
                    vcs2 = null;
                    rms_scroes = null;
                    releaseImage(26);
                    System.gc();
                    popStage();
                    return;
                // On this screen, 1/50 and 6/56 scroll entries, while 2/52 and 5/54 scroll
                // columns.
                case 1:
                case 50:
                    playMusic(1);
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = 0;
                    }
                    dirty = true;
                    headerDirty = true;
                    footerDirty = true;
                    break;
                case 2:
                case 52:
                    playMusic(1);
                    areaIndex--;
                    if (areaIndex < 0) {
                        areaIndex = 0;
                    }
                    dirty = true;
                    headerDirty = true;
                    footerDirty = true;
                    break;
                case 5:
                case 54:
                    playMusic(1);
                    areaIndex++;
                    // areaIndex is the first data column shown. Capping it at 2 makes the visible
                    // pairs (0,1), (1,2) and (2,3) of the four columns.
                    if (areaIndex + 2 > 4) {
                        areaIndex--;
                    }
                    dirty = true;
                    headerDirty = true;
                    footerDirty = true;
                    break;
                case 6:
                case 56:
                    playMusic(1);
                    menuIndex++;
                    // menuIndex is the first entry shown, and it stops once the last entry is on
                    // screen; with 20 entries and 12 rows the largest value is 8. When there are
                    // fewer entries than rows, the second check pins it to 0.
                    if (menuIndex >= vcs2.size() - rows) {
                        menuIndex = (byte) (vcs2.size() - rows);
                    }
                    if (vcs2.size() - rows < 0) {
                        menuIndex = 0;
                    }
                    dirty = true;
                    headerDirty = true;
                    footerDirty = true;
                    break;
                default:
                    break;
                }
            }
            }
            if (p && dirty) {
                dirty = false;
                switch (state2) {
                case 1:
                case 2:
                case 3:
                    drawProgressBar(g, 4, 0, true, getText(1, 0, -1, -1));
                    break;
                default: {
                    drawImage(g, 2, null, null, -1);
                    drawMenuItem(true, g, getText(2, state, 0, -1), (byte) 4, -1, 11, 0, -2, 240, 31, 0, 0, 15,
                            (byte) -1, (byte) -1, null, null, -1);
                    highlight = 0;
                    g.setColor(0xffffff);
                    // The width is split into three columns of 80 px, and the names take the
                    // first. Data column centres fall at colStart + shown * 80 + 40, that is 120
                    // and 200. A third shown column would be centred at 280, past the 240 px clip,
                    // so only two data columns are visible at once.
                    int tableWidth = 240 - left * 2;
                    int colWidth = tableWidth / 3;
                    int colStart = tableWidth - 2 * colWidth + left;
                    short tableTop = (short) top;
                    g.setClip(dx, dy, 240, 320);
                    g.setColor(0xffffff);
                    g.fillRect(dx + left, dy + tableTop, 240 - left * 2, tableHeight);
                    short rowY = (short) (tableTop + (fh + 6) + 4);
                    // Alternating row backgrounds
                    for (int row = menuIndex * rows; row < (menuIndex + 1) * rows; row++) {
                        if (row % 2 == 0) {
                            g.setColor(0xffffff);
                        } else {
                            g.setColor(0xffe5e6);
                        }
                        g.fillRect(dx + left, dy + rowY - 1, 240 - left * 2, fh + 4 + 1);
                        rowY += fh + 4;
                    }
                    g.setColor(0xffffff);
                    g.fillRect(dx + left, dy + rowY - 1, 240 - left * 2, 22);
                    short lineY = (short) (rowY + (20 - (fh + 2)) + (fh + 1));
                    g.setClip(dx, dy, 240, 320);
                    g.setColor(0xff0000);
                    g.drawLine(dx + left, dy + lineY, dx + 240 - left, dy + lineY);
                    // Scroll arrows
                    if (menuIndex > 0) {
                        drawSprite(g, 26, 218, lineY - 20, 1, null, null, -1);
                    }
                    // The down arrow shows only while more entries lie below the visible rows.
                    if (rows < vcs2.size() && menuIndex < (byte) (vcs2.size() - rows)) {
                        drawSprite(g, 26, 218, lineY - 10, 0, null, null, -1);
                    }
                    if (areaIndex > 0) {
                        drawSprite(g, 26, 208, lineY - 15, 3, null, null, -1);
                    }
                    if (areaIndex + 2 < 4) {
                        drawSprite(g, 26, 228, lineY - 15, 2, null, null, -1);
                    }
                    short textY = (short) (tableTop + 6);
                    drawStyledText(g, getText(2, state, 2, -1), left + 2, textY, (byte) 6, -1, null, null, -1);
                    for (int col = areaIndex; col < 4; col++) {
                        int shown = col - areaIndex;
                        String head = getText(2, state, 3 + col, -1);
                        // Headings and text cells longer than 8 characters are cut to 8 plus a dot
                        // to fit an 80 px column.
                        if (head.length() > 8) {
                            head = head.substring(0, 8) + ".";
                        }
                        drawStyledText(g, head, colStart + shown * colWidth + colWidth / 2, textY, (byte) 6, 1, null, null, -1);
                    }
                    short sepY = (short) (textY + (fh + 2));
                    g.setClip(dx, dy, 240, 320);
                    g.setColor(0xff0000);
                    g.drawLine(dx + left, dy + sepY, dx + 240 - left, dy + sepY);
                    short entryY = (short) (sepY + 4);
                    for (int row = menuIndex; row - menuIndex < rows && row < vcs2.size(); row++) {
                        if (row < vcs2.size()) {
                            // Each vcs2 element is a Vector. Element 0 indexes names, and elements
                            // 1 to 4 feed columns 0 to 3. Columns 0 and 1 are offsets into this
                            // screen's text entries, starting at 12 and 9; columns 2 and 3 are
                            // printed as numbers.
                            Vector entry = (Vector) vcs2.elementAt(row);
                            drawStyledText(g, (row + 1) + " " + names[((Integer) entry.elementAt(0)).intValue()],
                                    left + 2, entryY, (byte) 7, -1, null, null, -1);
                            for (int col = areaIndex; col < 4; col++) {
                                int shown = col - areaIndex;
                                String cell;
                                switch (col) {
                                case 0:
                                    cell = getText(2, state, 12 + ((Integer) entry.elementAt(col + 1)).intValue(), -1);
                                    if (cell.length() > 8) {
                                        cell = cell.substring(0, 8) + ".";
                                    }
                                    break;
                                case 1:
                                    cell = getText(2, state, 9 + ((Integer) entry.elementAt(col + 1)).intValue(), -1);
                                    if (cell.length() > 8) {
                                        cell = cell.substring(0, 8) + ".";
                                    }
                                    break;
                                default:
                                    cell = "" + ((Integer) entry.elementAt(col + 1)).intValue();
                                    break;
                                }
                                drawStyledText(g, cell, colStart + shown * colWidth + colWidth / 2, entryY, (byte) 7, 1,
                                        null, null, -1);
                            }
                            entryY += fh + 4;
                        }
                    }
                    break;
                }
                }
                highlight = -1;
            }
            break;
        }
        case 23:
            updateMenu(g, p);
            break;
        case 24: { // Statistics charts
            // th stays 6 for the line charts. Only the pie branch replaces it with the font
            // height, which moves the arrows placed at the end.
            byte th = 6;
            switch (state2) {
            case 1:
                dirty = true;
                break;
            case 2:
                // Records are loaded only if rms_scroes is still null.
                if (rms_scroes == null) {
                    initRecords();
                }
                dirty = true;
                break;
            case 3:
                ensureImage(10);
                ensureImage(26);
                dirty = true;
                headerDirty = true;
                footerDirty = true;
                break;
            default:
                switch (popKey()) {
                case -7:
                case -6:
                    playMusic(2);
                    releaseImage(26);
                    System.gc();
                    // state2 is set to 1 after popStage so that the next call, after its
                    // increment, runs the state2 == 2 step of the screen returned to. For state 27
                    // this matters: its step 1 sends a one-player result straight back to this
                    // chart, while its step 2 computes the total and plays the result sound.
                    if (buffer[0] == 27) {
                        popStage();
                        state2 = 1;
                        headerDirty = true;
                        return;
                    }
                    popStage();
                    return;
                // These keys only repaint the current page.
                case 1:
                case 6:
                case 50:
                case 56:
                    dirty = true;
                    headerDirty = true;
                    footerDirty = true;
                    break;
                case 2:
                case 52:
                    playMusic(1);
                    areaIndex--;
                    if (areaIndex < 0) {
                        areaIndex = 4;
                    }
                    dirty = true;
                    headerDirty = true;
                    footerDirty = true;
                    break;
                case 5:
                case 54:
                    playMusic(1);
                    areaIndex++;
                    if (areaIndex > 4) {
                        areaIndex = 0;
                    }
                    dirty = true;
                    headerDirty = true;
                    footerDirty = true;
                    break;
                default:
                    break;
                }
            }
            if (p && dirty) {
                dirty = false;
                switch (state2) {
                case 1:
                    drawProgressBar(g, 2, 0, true, getText(1, 0, -1, -1));
                    break;
                default: {
                    drawImage(g, 2, null, null, -1);
                    String name = getText(2, state, 0, -1);
                    String sq = ":" + getText(2, state, 2 + areaIndex, -1);
                    drawMenuItem(true, g, name + sq, (byte) 4, -1, 11, 0, -2, 240, 31, 0, 0, 15, (byte) -1, (byte) -1,
                            null, null, -1);
                    highlight = 0;
                    short bottom;
                    // Page 4 is the pie chart of the three task groups. Pages 0 to 3 are line
                    // charts of the total and of each group, per round.
                    if (areaIndex == 4) {
                        // Pie chart of the three task groups
                        short chartBottom = (short) (289 - ((images[17] != null ? images[17].getHeight() : (int) fontHeight) + 6));
                        th = fontSizeOf(normalizeFont((byte) 7));
                        short y10 = (short) (31 + th);
                        for (int idx = 0; idx < 3; idx++) {
                            g.setClip(dx, dy, 240, 320);
                            // The legend colours must match the slice colours set in passes 1 to 3
                            // below.
                            switch (idx) {
                            case 0:
                                g.setColor(0xB694E1);
                                break;
                            case 1:
                                g.setColor(0x971E4B);
                                break;
                            case 2:
                                g.setColor(0xF5EFBD);
                                break;
                            default:
                                break;
                            }
                            g.fillRect(dx + 2, dy + y10, th, th);
                            g.setColor(0);
                            g.drawRect(dx + 2, dy + y10, th, th);
                            drawStyledText(g, getText(2, state, 3 + idx, -1), th + 4, y10, (byte) 7, -1, null, null, -1);
                            y10 += th + 3;
                        }
                        short space = (short) (chartBottom - y10);
                        short h10 = (short) (space + 20);
                        byte level = levels[selected];
                        short tot = 0;
                        short startAngle = 0;
                        short rounds;
                        // This is the number of rounds, capped at the nine round slots per level.
                        // rms_scroes is indexed [level][round][task], with nine tasks in groups
                        // 0-2, 3-5 and 6-8.
                        if ((rounds = (short) (points[level] + 1)) > 9) {
                            rounds = 9;
                        }
                        // Pass 0 only sums every task into tot. Passes 1 to 3 each sum one group
                        // and draw its slice, so tot is complete before the first slice is drawn.
                        for (int idx = 0; idx < 4; idx++) {
                            short to = 0;
                            int aim = -1;
                            switch (idx) {
                            case 0:
                                for (int idx2 = 0; idx2 < rounds; idx2++) {
                                    for (int idx3 = 0; idx3 < 9; idx3++) {
                                        tot += rms_scroes[level][idx2][idx3];
                                    }
                                }
                                break;
                            case 1:
                                aim = 0xB694E1;
                                for (int idx2 = 0; idx2 < rounds; idx2++) {
                                    for (int idx3 = 0; idx3 < 9; idx3++) {
                                        if (idx3 >= 0 && idx3 < 3) {
                                            to += rms_scroes[level][idx2][idx3];
                                        }
                                    }
                                }
                                break;
                            case 2:
                                aim = 0x971E4B;
                                for (int idx2 = 0; idx2 < rounds; idx2++) {
                                    for (int idx3 = 0; idx3 < 9; idx3++) {
                                        if (idx3 >= 3 && idx3 < 6) {
                                            to += rms_scroes[level][idx2][idx3];
                                        }
                                    }
                                }
                                break;
                            case 3:
                                aim = 0xF5EFBD;
                                for (int idx2 = 0; idx2 < rounds; idx2++) {
                                    for (int idx3 = 0; idx3 < 9; idx3++) {
                                        if (idx3 >= 6 && idx3 < 9) {
                                            to += rms_scroes[level][idx2][idx3];
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                            }
                            if (idx > 0) {
                                // If tot is zero, this integer division throws ArithmeticException
                                // out of updateAndPaint. Slices are truncated to whole degrees, so
                                // together they can fall short of 360: group sums 1, 2 and 4 give
                                // 51, 102 and 205 degrees, leaving a 2 degree gap.
                                short arc = (short) (to * 360 / tot);
                                g.setClip(dx, dy, 240, 320);
                                g.setColor(aim);
                                // fillArc angles are in degrees, counter-clockwise from three
                                // o'clock, so each slice starts where the previous one ended.
                                g.fillArc(dx + 120 - h10 / 2, dy + y10, h10, h10, startAngle, arc);
                                startAngle += arc;
                            }
                        }
                        g.setColor(0);
                        g.drawArc(dx + 120 - h10 / 2 - 4, dy + y10 - 4, h10 + 8, h10 + 8, 0, 360);
                        bottom = (short) (y10 + (h10 - th));
                    } else {
                        // Line chart of the results per round
                        short chartBottom = (short) (289 - ((images[17] != null ? images[17].getHeight() : (int) fontHeight) + 6));
                        short h10;
                        // The chart height is split into nine equal bands between ten grid lines;
                        // chartBottom 259 gives h10 225 and step 25.
                        short step = (short) ((h10 = (short) (chartBottom - 24 - 10)) / 9);
                        short y10 = 43;
                        short w10 = (short) (textWidth("4500", (byte) 10) + 3);
                        int axisWidth = 240 - w10;
                        int levelValue;
                        int valueStep;
                        // The total chart is labelled 4500 down to 0 in steps of 500, and the
                        // group charts 1800 down to 0 in steps of 200.
                        if (areaIndex == 0) {
                            levelValue = 4500;
                            valueStep = 500;
                        } else {
                            levelValue = 1800;
                            valueStep = 200;
                        }
                        short labelGap = 7;
                        for (int idx = 0; idx < 10; idx++) {
                            // A label is drawn only once at least 7 px have built up since the
                            // previous one. With step 25 every line is labelled; with step 5,
                            // every other line.
                            if (labelGap > 6) {
                                drawStyledText(g, "" + levelValue, 1, y10, (byte) 10, -1, null, null, -1);
                                labelGap = step;
                            } else {
                                labelGap += step;
                            }
                            g.setClip(dx, dy, 240, 320);
                            // The tenth line is the black x axis, extended 3 px left of the y
                            // axis. It is the only line after which y10 is not advanced, so y10
                            // ends on it.
                            if (idx != 9) {
                                g.setColor(0xFF);
                                g.drawLine(dx + w10, dy + y10 + 3, dx + w10 + axisWidth, dy + y10 + 3);
                            } else {
                                g.setColor(0);
                                g.drawLine(dx + w10 - 3, dy + y10 + 3, dx + w10 + axisWidth, dy + y10 + 3);
                            }
                            if (idx != 9) {
                                y10 += step;
                                if ((levelValue -= valueStep) < 0) {
                                    levelValue = 0;
                                }
                            }
                        }
                        g.setColor(0);
                        g.setClip(dx, dy, 240, 320);
                        g.drawLine(dx + w10, dy + 43, dx + w10, dy + y10 + 6);
                        byte level = levels[selected];
                        bottom = (short) (y10 + 3);
                        short rounds;
                        if ((rounds = (short) (points[level] + 1)) > 9) {
                            rounds = 9;
                        }
                        // Rounds are spread evenly along the axis; with axisWidth 215 and 9
                        // rounds, (215 + 4) / 10 gives 21 px between points.
                        short colStep = (short) ((axisWidth + 4) / (rounds + 1));
                        short x10 = w10;
                        short x10p2 = -1;
                        short y10p2 = -1;
                        for (int idxX = 0; idxX < rounds; idxX++) {
                            x10 += colStep;
                            drawStyledText(g, "" + (idxX + 1), x10, bottom + 3, (byte) 10, 1, null, null, -1);
                            short itms = 0;
                            int max = 0;
                            switch (areaIndex) {
                            case 0:
                                max = 4500;
                                for (int idx2 = 0; idx2 < 9; idx2++) {
                                    itms += rms_scroes[level][idxX][idx2];
                                }
                                break;
                            case 1:
                                max = 1500;
                                for (int idx2 = 0; idx2 < 9; idx2++) {
                                    if (idx2 >= 0 && idx2 < 3) {
                                        itms += rms_scroes[level][idxX][idx2];
                                    }
                                }
                                break;
                            case 2:
                                max = 1500;
                                for (int idx2 = 0; idx2 < 9; idx2++) {
                                    if (idx2 >= 3 && idx2 < 6) {
                                        itms += rms_scroes[level][idxX][idx2];
                                    }
                                }
                                break;
                            case 3:
                                max = 1500;
                                for (int idx2 = 0; idx2 < 9; idx2++) {
                                    if (idx2 >= 6 && idx2 < 9) {
                                        itms += rms_scroes[level][idxX][idx2];
                                    }
                                }
                                break;
                            default:
                                break;
                            }
                            short x10p = (short) (dx + x10);
                            // Values scale linearly up from the axis. With h10 225, itms 2250 and
                            // max 4500, the point sits 112 px above it. max is 4500 for the total
                            // and 1500 for one group.
                            short y10p = (short) (dy + bottom - h10 * itms / max);
                            g.setClip(dx, dy, 240, 320);
                            // The first round has no previous point, so the -1 markers suppress
                            // the connecting line.
                            if (x10p2 != -1 && y10p2 != -1) {
                                g.setColor(0xFF);
                                g.drawLine(x10p2, y10p2, x10p, y10p);
                            }
                            g.setColor(0xFF0000);
                            g.drawLine(dx + x10, dy + bottom, x10p, y10p);
                            g.fillArc(x10p - 3, y10p - 3, 6, 6, 0, 360);
                            x10p2 = x10p;
                            y10p2 = y10p;
                        }
                    }
                    // The arrows sit about one and a half font heights below the chart, and 10 px
                    // higher for the pie.
                    short arrowY = (short) (bottom + (3 * th / 2 + 1 - (areaIndex == 4 ? 10 : 0)));
                    drawSprite(g, 26, 220, arrowY, 3, null, null, -1);
                    drawSprite(g, 26, 230, arrowY, 2, null, null, -1);
                    break;
                }
                }
                highlight = -1;
            }
            break;
        }
        case 26: // Enter name
            switch (state2) {
            case 1:
                areaIndex = 0;
                message = "";
                pendingChar = -1;
                // With count at 4 or more, no name can be added. pendingChar -2 switches the
                // screen to a notice that only the left soft key dismisses.
                if (count + 1 > 4) {
                    pendingChar = -2;
                    dirty = true;
                    headerDirty = true;
                    break;
                }
                dirty = true;
                headerDirty = true;
                footerDirty = true;
                break;
            default:
                // While the list is full, only the left soft key has any effect.
                if (pendingChar == -2) {
                    if (popKey() == -6) {
                        playMusic(2);
                        popStage();
                        menuIndex = -6;
                        message = null;
                        dirty = true;
                    }
                    break;
                }
                // This is multi-tap entry. time adds frameDelta each frame and is reset by every
                // letter key, so a pending letter is committed once more than 600 has passed
                // without a press. The whole message is upper-cased again on each commit.
                time += frameDelta;
                // Commit the pending letter once the key has not been pressed for a while
                if (time > 600 && pendingChar != -1) {
                    time = 0;
                    message = message + "" + (char) pendingChar;
                    message = message.toUpperCase();
                    pendingChar = -1;
                    ticks = -10000;
                    dirty = true;
                    headerDirty = true;
                    pointerDrag = true;
                }
                switch (popKey()) {
                case -7:
                    // The right soft key deletes the last committed letter. On an empty message it
                    // leaves the screen instead.
                    if (message.length() > 0) {
                        message = message.substring(0, message.length() - 1);
                        dirty = true;
                        headerDirty = true;
                        if (message.length() > 0) {
                            pointerDrag = true;
                            break;
                        }
                        footerDirty = true;
                        break;
                    }
                    popStage();
                    return;
                case -6:
                    playMusic(2);
                    if (message.length() == 0) {
                        popStage();
                        return;
                    }
                    popStage();
                    // menuIndex -4 here, or -6 on the full-list notice, is left for the screen
                    // returned to. The paint below picks the bottom bar message from it.
                    menuIndex = -4;
                    dirty = true;
                    break;
                case 50:
                    // Letter keys stop changing the text once the message holds 9 characters, but
                    // they still cause a redraw.
                    if (message.length() < 9) {
                        time = 0;
                        if (pendingChar == -1) {
                            pendingChar = 'a';
                        } else {
                            // Pressing the same key again steps to the next letter of its group
                            // and wraps at the group's last letter, so key 2 cycles a, b, c, a.
                            pendingChar++;
                            if (pendingChar > 'c') {
                                pendingChar = 'a';
                            }
                        }
                    }
                    dirty = true;
                    headerDirty = true;
                    pointerDrag = true;
                    break;
                case 51:
                    if (message.length() < 9) {
                        time = 0;
                        if (pendingChar == -1) {
                            pendingChar = 'd';
                        } else {
                            pendingChar++;
                            if (pendingChar > 'f') {
                                pendingChar = 'd';
                            }
                        }
                    }
                    dirty = true;
                    headerDirty = true;
                    pointerDrag = true;
                    break;
                case 52:
                    if (message.length() < 9) {
                        time = 0;
                        if (pendingChar == -1) {
                            pendingChar = 'g';
                        } else {
                            pendingChar++;
                            if (pendingChar > 'i') {
                                pendingChar = 'g';
                            }
                        }
                    }
                    dirty = true;
                    headerDirty = true;
                    pointerDrag = true;
                    break;
                case 53:
                    if (message.length() < 9) {
                        time = 0;
                        if (pendingChar == -1) {
                            pendingChar = 'j';
                        } else {
                            pendingChar++;
                            if (pendingChar > 'l') {
                                pendingChar = 'j';
                            }
                        }
                    }
                    dirty = true;
                    headerDirty = true;
                    pointerDrag = true;
                    break;
                case 54:
                    if (message.length() < 9) {
                        time = 0;
                        if (pendingChar == -1) {
                            pendingChar = 'm';
                        } else {
                            pendingChar++;
                            if (pendingChar > 'o') {
                                pendingChar = 'm';
                            }
                        }
                    }
                    dirty = true;
                    headerDirty = true;
                    pointerDrag = true;
                    break;
                case 55:
                    if (message.length() < 9) {
                        time = 0;
                        if (pendingChar == -1) {
                            pendingChar = 'p';
                        } else {
                            pendingChar++;
                            if (pendingChar > 's') {
                                pendingChar = 'p';
                            }
                        }
                    }
                    dirty = true;
                    headerDirty = true;
                    pointerDrag = true;
                    break;
                case 56:
                    if (message.length() < 9) {
                        time = 0;
                        if (pendingChar == -1) {
                            pendingChar = 't';
                        } else {
                            pendingChar++;
                            if (pendingChar > 'v') {
                                pendingChar = 't';
                            }
                        }
                    }
                    dirty = true;
                    headerDirty = true;
                    pointerDrag = true;
                    break;
                case 57:
                    if (message.length() < 9) {
                        time = 0;
                        if (pendingChar == -1) {
                            pendingChar = 'w';
                        } else {
                            pendingChar++;
                            if (pendingChar > 'z') {
                                pendingChar = 'w';
                            }
                        }
                    }
                    dirty = true;
                    headerDirty = true;
                    pointerDrag = true;
                    break;
                default:
                    break;
                }
            }
            if (p && dirty) {
                dirty = false;
                // After popStage, state is no longer 26, so this paint only writes the
                // confirmation message into the bottom bar over the screen returned to.
                if (state != 26) {
                    if (menuIndex == -4) {
                        drawMenuItem(true, g, getText(1, 21, -1, -1), (byte) 4, -1, 11, 0, -2, 240, 31, 0, 289, 15,
                                (byte) -1, (byte) -1, null, null, -1);
                        break;
                    }
                    drawMenuItem(true, g, getText(1, 22, -1, -1), (byte) 4, -1, 11, 0, -2, 240, 31, 0, 289, 15,
                            (byte) -1, (byte) -1, null, null, -1);
                    break;
                }
                drawImage(g, 2, null, null, -1);
                drawMenuItem(true, g, getText(2, state, 0, -1), (byte) 4, -1, 11, 0, -2, 240, 31, 0, 0, 15, (byte) -1,
                        (byte) -1, null, null, -1);
                if (pendingChar == -2) {
                    drawWrappedText(true, g, getText(2, state, 2, -1), 2, 31 + fontSizeOf(normalizeFont((byte) 7)), 236,
                            (byte) 7, (byte) 0, null, null, (byte) 1);
                    break;
                }
                highlight = 0;
                short textBottom = drawWrappedText(true, g, getText(2, state, 1, -1), 2, 31 + fontSizeOf(normalizeFont((byte) 7)),
                        236, (byte) 7, (byte) 0, null, null, (byte) 1);
                highlight = -1;
                short idx0 = 144;
                if (144 < textBottom) {
                    idx0 = textBottom;
                }
                String sss = message;
                if (pendingChar != -1) {
                    sss = sss + "" + (char) pendingChar;
                }
                String upper = sss.toUpperCase();
                // If the text plus the pending letter would be wider than 103 px in font 4, the
                // pending letter is dropped instead of being shown or committed.
                if (textWidth(upper, (byte) 4) > 103) {
                    upper = message;
                    pendingChar = -1;
                }
                drawMenuItem(true, g, upper, (byte) 4, 0, 12, 1, -2, 173, 27, 0, idx0, 20, (byte) -1, (byte) -1, null,
                        null, -1);
            }
            break;
        case 27: // Results
            switch (state2) {
            case 1:
                total = -1;
                areaIndex = 0;
                // One-player results go straight to the chart screen; only two-player results are
                // shown on this screen.
                if (levels.length == 1) {
                    advanceStage((byte) 24);
                    return;
                }
                dirty = true;
                headerDirty = true;
                if (rms_scroes == null) {
                    initRecords();
                }
                break;
            case 2:
                // A one-player result reaches this step only after coming back from state 24,
                // which leaves state2 at 1. On a fresh entry, step 1 has already moved on to state
                // 24.
                if (levels.length == 1) {
                    short sum = 0;
                    byte level = levels[0];
                    short res;
                    // The total comes from the round at index points[level], capped at 8, the last
                    // of the nine stored rounds.
                    if ((res = points[level]) >= 9) {
                        res = 8;
                    }
                    for (int idx2 = 0; idx2 < 9; idx2++) {
                        sum += rms_scroes[level][res][idx2];
                    }
                    total = sum;
                    unlkCode = 0;
                    // total / 45 >= 30 means a total of at least 1350 plays sound 8; anything
                    // lower plays sound 9.
                    if (total / 45 >= 30) {
                        playMusic(8);
                        break;
                    }
                    playMusic(9);
                }
                break;
            default:
                switch (popKey()) {
                case -6:
                case 8:
                case 53:
                    playMusic(2);
                    if (levels.length == 1) {
                        // Finishing a one-player game offers the next difficulty. Past the last
                        // difficulty, or when canUnlock rejects it, play returns to state 0. mode
                        // is set to 1 before either path.
                        int next = diff + 1;
                        mode = 1;
                        if (next > 2) {
                            advanceStage((byte) 0);
                            return;
                        }
                        if (canUnlock(next)) {
                            advanceStage((byte) 28);
                            unlkCode = 0;
                            return;
                        }
                        advanceStage((byte) 0);
                        return;
                    }
                    advanceStage((byte) 0);
                    return;
                case 1:
                case 2:
                case 50:
                case 52:
                    dirty = true;
                    headerDirty = true;
                    break;
                case 5:
                case 6:
                case 54:
                case 56:
                    dirty = true;
                    headerDirty = true;
                    break;
                default:
                    break;
                }
            }
            if (p && dirty) {
                dirty = false;
                drawImage(g, 2, null, null, -1);
                drawMenuItem(true, g, getText(2, state, 0, -1), (byte) 4, 1, 11, 0, -2, 240, 31, 0, 0, 0, (byte) -1,
                        (byte) -1, null, null, -1);
                if (levels.length == 1) {
                    drawMenuItem(true, g, names[levels[selected]], (byte) 4, 1, 12, 3, -2, 173, 27, 0, 79, 0, (byte) -1,
                            (byte) -1, null, null, -1);
                    drawMenuItem(true, g, getText(1, 12, -1, -1) + " " + total, (byte) 7, 1, 12, 4, -2, 173, 27, 0, 106, 0,
                            (byte) -1, (byte) -1, null, null, -1);
                    // The rank uses total / 45; for example 2700 gives 60, which falls in the 50
                    // to 69 band.
                    drawMenuItem(true, g, "" + getRank(total / 45, (byte) 30, (byte) 20), (byte) 7, 1, 12, 4, -2, 173, 27,
                            0, 133, 0, (byte) -1, (byte) -1, null, null, -1);
                    break;
                }
                byte b1 = levels[0];
                byte b2 = levels[1];
                short s1 = points[b1];
                if (points[b1] >= 9) {
                    s1 = 8;
                }
                short s2 = points[b2];
                if (points[b2] >= 9) {
                    s2 = 8;
                }
                int sum1 = 0;
                for (int tst = 0; tst < 9; tst++) {
                    sum1 += rms_scroes[b1][s1][tst];
                }
                int sum2 = 0;
                for (int tst = 0; tst < 9; tst++) {
                    sum2 += rms_scroes[b2][s2][tst];
                }
                highlight = 0;
                short textBottom = drawWrappedText(true, g, getText(1, 25, 0, -1), 2, 31 + fontSizeOf(normalizeFont((byte) 7)),
                        236, (byte) 7, (byte) 0, null, null, (byte) 1);
                highlight = -1;
                int y10 = 131;
                if (131 < textBottom) {
                    y10 = textBottom + fontSizeOf(normalizeFont((byte) 7));
                }
                // The higher sum gets the green box; on a tie, both do.
                drawMenuItem(true, g, names[b1], (byte) 4, -1, 12, 0, sum1 >= sum2 ? 0x00FF00 : -2, 173, 27, 0, y10, 20,
                        (byte) -1, (byte) -1, null, null, -1);
                byte h10 = fontSizeOf(normalizeFont((byte) 7));
                int w1 = textWidth("" + sum1, normalizeFont((byte) 7));
                // Sums are right-aligned so the last digit ends at x 202.
                drawStyledText(g, "" + sum1, 206 - w1 - 4, y10 + (27 - h10) / 2, (byte) 7, -1, null, null, -1);
                y10 += 31;
                drawMenuItem(true, g, names[b2], (byte) 4, -1, 12, 0, sum2 >= sum1 ? 0x00FF00 : -2, 173, 27, 0, y10, 20,
                        (byte) -1, (byte) -1, null, null, -1);
                byte h20 = fontSizeOf(normalizeFont((byte) 7));
                int w2 = textWidth("" + sum2, normalizeFont((byte) 7));
                drawStyledText(g, "" + sum2, 206 - w2 - 4, y10 + (27 - h20) / 2, (byte) 7, -1, null, null, -1);
            }
            break;
        case 28: // Unlocked level
            switch (state2) {
            case 1:
                dirty = true;
                headerDirty = true;
                playMusic(11);
                break;
            default:
                switch (popKey()) {
                case -6:
                case 8:
                case 53:
                    playMusic(2);
                    advanceStage((byte) 0);
                    return;
                case 1:
                case 2:
                case 50:
                case 52:
                    dirty = true;
                    headerDirty = true;
                    break;
                case 5:
                case 6:
                case 54:
                case 56:
                    dirty = true;
                    headerDirty = true;
                    break;
                default:
                    break;
                }
            }
            if (p && dirty) {
                dirty = false;
                drawImage(g, 2, null, null, -1);
                drawMenuItem(true, g, getText(2, state, 0, -1), (byte) 4, 1, 11, 0, -2, 240, 31, 0, 0, 0, (byte) -1,
                        (byte) -1, null, null, -1);
                short textBottom = drawWrappedText(true, g, getText(2, state, 1, -1), 2, 31 + fontSizeOf(normalizeFont((byte) 7)),
                        236, (byte) 7, (byte) 0, null, null, (byte) 1);
                int idx = 146;
                if (146 < textBottom) {
                    idx = textBottom + fontSizeOf(normalizeFont((byte) 7));
                }
                // The text shown is indexed by diff, which is not changed on the way here from
                // state 27.
                drawMenuItem(true, g, getText(2, state, 2 + diff, -1), (byte) 4, 0, 12, 3, -2, 173, 27, 0, idx, 20,
                        (byte) -1, (byte) -1, null, null, -1);
            }
            break;
        // States 29 to 37 are the nine task screens reached through choice = score % 9 + 29, and
        // each hands its frame to cTest.
        case 29:
            test.updateScreen(g);
            break;
        case 30:
            test.updateTimedRound(g);
            break;
        case 31:
            test.updateSequence(g);
            break;
        case 32:
            test.updateTargetGame(g);
            break;
        case 33:
            test.updatePuzzle(g);
            break;
        case 34:
            test.updateTrack(g);
            break;
        case 35:
            test.updateReading(g);
            break;
        case 36:
            test.updateBook(g);
            break;
        case 37:
            test.updateQuiz(g);
            break;
        default:
            break;
        }
        // The bottom bar is cleared before the helpers below redraw into it. Its height comes from
        // image 19 in game, from image 17 otherwise, or from the font height when the image is
        // absent.
        if (headerDirty || footerDirty || inGame) {
            int h10;
            if (!inGame) {
                h10 = images[17] != null ? images[17].getHeight() : (int) fontHeight;
            } else {
                h10 = images[19] != null ? images[19].getHeight() : (int) fontHeight;
            }
            int y10 = 320 - h10;
            // Clear the bottom bar
            g.setClip(dx, dy + y10, 240, h10);
            g.setColor(0xffffff);
            g.fillRect(dx, dy + y10, 240, h10);
            g.setColor(0xff0000);
            g.drawLine(dx, dy + y10, dx + 240, dy + y10);
        }
        // Each flag is cleared as its helper runs, so each request draws that part once.
        if (headerDirty) {
            headerDirty = false;
            drawHeader(g);
        }
        if (footerDirty) {
            footerDirty = false;
            drawCornerIcon(g);
        }
        // State 26 raises pointerDrag on every letter key and commit, so drawInputText runs after
        // the screen paint.
        if (pointerDrag) {
            pointerDrag = false;
            drawInputText(g);
        }
        // inGame asks for one game-bar draw and is then cleared; the resume path in the pause menu
        // sets it.
        if (inGame) {
            inGame = false;
            drawGameBar(g);
        }
    }

    /**
     * Drops the per-game arrays, items, paths and game images, and raises needsInit, needsReload
     * and needsLayout so they are rebuilt. The whole body sits in one try, so a failing step skips
     * the rest, but System.gc still runs.
     */
    public static final void resetGameData() {
        try {
            prvSJmp = 100;
            pendingChar = 100;
            if (wordIds != null) {
                wordIds = null;
            }
            message = null;
            if (missions != null) {
                missions = null;
            }
            if (missionTexts != null) {
                missionTexts = null;
            }
            if (missionCodes != null) {
                missionCodes = null;
            }
            // Each item is released in its own try, so one failure does not keep the remaining
            // items from being released.
            if (items != null) {
                for (int i = 0; i < items.length; i++) {
                    try {
                        items[i].release();
                        items[i] = null;
                    } catch (Exception e) {}
                }
                items = null;
            }
            needsInit = true;
            needsReload = true;
            startPoint = null;
            endPoint = null;
            needsLayout = true;
            total = 0;
            if (randomWords != null) {
                randomWords = null;
            }
            if (wrongWords != null) {
                wrongWords = null;
            }
            if (wyralParam != null) {
                wyralParam = null;
            }
            if (pos1 != null) {
                pos1 = null;
            }
            if (pos2 != null) {
                pos2 = null;
            }
            if (data2 != null) {
                data2 = null;
            }
            if (cachedWidths != null) {
                cachedWidths = null;
            }
            releaseImage(32);
            releaseImage(33);
            releaseImage(34);
            releaseImage(35);
            releaseImage(36);
            releaseImage(37);
            releaseImage(38);
            releaseImage(39);
            releaseImage(29);
            releaseImage(20);
            releaseImage(30);
            releaseImage(31);
            releaseImage(21);
            releaseImage(22);
            releaseImage(23);
            releaseImage(24);
            releaseImage(25);
            if (paths != null) {
                for (int idx = 0; idx < paths.length; idx++) {
                    try {
                        paths[idx] = null;
                    } catch (Exception ex3) {}
                }
                paths = null;
            }
            prevModule = -1;
        } catch (Exception noResource) {
            // Ignore
        }
        System.gc();
    }

    /**
     * Construct the ranking string based on given score and thresholds.
     */
    static final String getRank(int score, byte tier1, byte tier2) {
        // With tier1 30 and tier2 20, the bands are: below 30, 30 to 49, 50 to 69, 70 to 89, and
        // 90 or more, mapped to entries 14 to 18. tier1 is a byte that grows by tier2 three times,
        // so tier1 + 3 * tier2 must stay within 127 or the bands wrap.
        if (score >= 0 && score < tier1) {
            return getText(1, 14, -1, -1);
        }
        if (score >= tier1 && score < tier1 + tier2) {
            return getText(1, 15, -1, -1);
        }
        tier1 += tier2;
        if (score >= tier1 && score < tier1 + tier2) {
            return getText(1, 16, -1, -1);
        }
        tier1 += tier2;
        if (score >= tier1 && score < tier1 + tier2) {
            return getText(1, 17, -1, -1);
        }
        tier1 += tier2;
        if (score >= tier1) {
            return getText(1, 18, -1, -1);
        }
        // This is reached for a negative score, or when the bands leave gaps.
        return "";
    }
}
