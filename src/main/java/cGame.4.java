import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Canvas for the trainer's menus; all state is static and shared by the screen handlers.
 */
public class cGame extends FullCanvas implements Runnable, PlayerListener {
    static Englishtrainer midlet;
    static cGame instance;
    static byte screen = -1;
    static byte[] stateData;
    static Random random = null;
    static int intState;
    static int[] intStates;
    static int intIndex;
    static Image[] images;
    static Player player;
    static boolean dirty = true;
    static boolean flushPending = false;
    static boolean repaintPending = false;
    static boolean busy = false;
    static byte popupPhase = 0;
    static byte selectedRow = 0;
    /**
     * -2 means only the main list is shown; 0 and up mark an option under the selected row; -3, -4
     * and -5 are popup states used by profileMenu.
     */
    static byte selectedSubItem = 0;
    static short animCounter;
    static byte gameMode = -1;
    static byte selectedLesson = -1;
    static byte playerSlot = -1;
    /**
     * One entry per player; a length above 1 means two players pick in turn, indexed by
     * playerSlot.
     */
    static byte[] selectedProfiles;
    static byte profileCount = 0;
    /**
     * One entry per lesson, indexed by lesson id minus 29; an entry of 0 marks the lesson as
     * locked.
     */
    static byte[] lessonProgress;
    static String[] profileNames;
    static short[] profileScores;
    static long[] profileTimes;
    static byte[] profileFlags;
    static short[][][] profileData;
    static int textStyle = -1;
    static String inputText;
    static int deleteIndex = 0;

    // Lesson selection: three groups of three lessons each; a group opens to show its lessons.
    static final void lessonMenu(Graphics graphics, boolean z) {
        // Phase 1 returns to the plain group list, phase 2 closes the popup; any other phase
        // handles keys.
        switch (popupPhase) {
            case 1:
                selectedSubItem = -2;
                selectedRow = 0;
                dirty = true;
                flushPending = true;
                repaintPending = true;
                break;
            case 2:
                closePopup();
                break;
            default:
                switch (getKeyPressed()) {
                    case -7:
                        playSound(2);
                        // Back first closes an open group; only from the plain group list does it
                        // leave the screen.
                        if (selectedSubItem != -2) {
                            selectedSubItem = -2;
                            dirty = true;
                            flushPending = true;
                            repaintPending = true;
                            break;
                        }
                        goBack();
                        return;
                    case -6:
                    case 8:
                    case 53:
                        playSound(2);
                        if (selectedSubItem == -2) {
                            // Screens 12 and 21 open the group; screen 20 takes the row itself
                            // (0-2) as the lesson and moves on.
                            switch (screen) {
                                case 12:
                                    selectedSubItem = 0;
                                    dirty = true;
                                    flushPending = true;
                                    repaintPending = true;
                                    break;
                                case 20:
                                    selectedLesson = selectedRow;
                                    setScreen((byte) 22);
                                    return;
                                case 21:
                                    selectedSubItem = 0;
                                    dirty = true;
                                    flushPending = true;
                                    repaintPending = true;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        // Lesson ids start at 29: group * 3 + item
                        switch (selectedRow) {
                            case 0:
                                switch (selectedSubItem) {
                                    case 0:
                                        selectedLesson = 29;
                                        break;
                                    case 1:
                                        selectedLesson = 30;
                                        break;
                                    case 2:
                                        selectedLesson = 31;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 1:
                                switch (selectedSubItem) {
                                    case 0:
                                        selectedLesson = 32;
                                        break;
                                    case 1:
                                        selectedLesson = 33;
                                        break;
                                    case 2:
                                        selectedLesson = 34;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 2:
                                switch (selectedSubItem) {
                                    case 0:
                                        selectedLesson = 35;
                                        break;
                                    case 1:
                                        selectedLesson = 36;
                                        break;
                                    case 2:
                                        selectedLesson = 37;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        // Group 1, item 2 gives id 34. If selectedSubItem is outside 0-2,
                        // selectedLesson keeps its previous value. Screen 12 keeps the id; screen
                        // 21 turns it back into an index, so 34 becomes 5.
                        switch (screen) {
                            case 12:
                                // A locked lesson (progress 0) leaves the menu as it is.
                                if (lessonProgress[selectedLesson - 29] > 0) {
                                    setScreen((byte) 14);
                                    selectedSubItem = 0;
                                    return;
                                }
                                break;
                            case 21:
                                selectedLesson -= 29;
                                setScreen((byte) 22);
                                return;
                            default:
                                break;
                        }
                        break;
                    case 1:
                    case 2:
                    case 50:
                    case 52:
                        playSound(1);
                        if (selectedSubItem == -2) {
                            // Rows and items wrap around within 0-2 in both directions.
                            selectedRow--;
                            if (selectedRow < 0) {
                                selectedRow = 2;
                            }
                        } else {
                            selectedSubItem--;
                            if (selectedSubItem < 0) {
                                selectedSubItem = 2;
                            }
                        }
                        dirty = true;
                        flushPending = true;
                        repaintPending = true;
                        break;
                    case 5:
                    case 6:
                    case 54:
                    case 56:
                        playSound(1);
                        if (selectedSubItem == -2) {
                            selectedRow++;
                            if (selectedRow > 2) {
                                selectedRow = 0;
                            }
                        } else {
                            selectedSubItem++;
                            if (selectedSubItem > 2) {
                                selectedSubItem = 0;
                            }
                        }
                        dirty = true;
                        flushPending = true;
                        repaintPending = true;
                        break;
                    default:
                        break;
                }
                break;
        }
        if (z && dirty) {
            dirty = false;
            drawBackground(graphics, 2, null, null, -1);
            drawTextBox(true, graphics, getText(2, screen, 0, -1), (byte) 4, 0, 11, screen == 12 ? 1 : 0, -2, 240, 31, 0, 0,
                    15, (byte) -1, (byte) -1, null, null, -1);
            // textStyle is set only around this call and put back to -1 so it doesn't carry into
            // later draws.
            textStyle = 0;
            short textBottom = drawWrappedText(true, graphics, getText(2, screen, 1, -1), 2,
                    31 + fontSizeOf(normalizeFont((byte) 7)), 236, (byte) 7, (byte) 0, null, null, (byte) 1);
            textStyle = -1;
            // 81 is three 27-pixel group boxes and 48 is three 16-pixel items. With
            // selectedSubItem at -2 the total is 129, so y starts at 160 - 64 = 96.
            int y = 160 - (81 + (selectedSubItem != -1 ? 48 : 0)) / 2;
            // Never start over the intro text; leave one line of space below it.
            if (y < textBottom) {
                y = textBottom + fontSizeOf(normalizeFont((byte) 7));
            }
            for (int group = 0; group < 3; group++) {
                // The highlight bar is drawn only while no group is open.
                if (selectedRow == group && selectedSubItem == -2) {
                    drawTextBox(true, graphics, "", (byte) 4, 1, 15, 1, -2, 240, 24, 0, y + 1 + 1, 0, (byte) -1,
                            (byte) -1, null, null, -1);
                }
                drawTextBox(true, graphics, getText(2, screen, 2 + group, -1), (byte) 4, 0, 12,
                        group == 0 ? 5 : group == 1 ? 6 : 7, -2, 173, 27, 0, y, 20, (byte) -1, (byte) -1, null, null,
                        -1);
                y += 27;
                if (selectedSubItem != -2 && selectedRow == group) {
                    for (int item = 0; item < 3; item++) {
                        String label;
                        // Here selectedRow equals group, so the index is group*3+item. Locked
                        // lessons show a shared text in style 7 instead of their own name.
                        if (lessonProgress[selectedRow * 3 + item] > 0) {
                            label = getText(2, screen, 5 + group * 3 + item, -1);
                        } else {
                            label = getText(1, 30, -1, -1);
                        }
                        textStyle = 0;
                        drawTextBox(true, graphics, label,
                                lessonProgress[selectedRow * 3 + item] > 0 ? (byte) 6 : (byte) 7, 1, 16,
                                selectedSubItem == item ? 0 : -1, -2, 240, 16, 0, y, 0, (byte) -1, (byte) -1, null,
                                null, -1);
                        textStyle = -1;
                        y += 16;
                    }
                }
                y += 4;
            }
        }
    }

    // Profile selection: choose, create or delete a profile; one pick per player slot.
    static final boolean profileMenu(Graphics graphics, boolean z) throws Exception {
        // The label lets a nested switch break out of the whole input step without returning.
        inputSwitch: switch (popupPhase) {
            case 1:
                // The popup states -6, -4 and -3 keep the current image instead of forcing a
                // redraw.
                switch (selectedSubItem) {
                    case -6:
                    case -4:
                    case -3:
                        break;
                    default:
                        dirty = true;
                        break;
                }
                break;
            case 2:
                switch (selectedSubItem) {
                    case -4:
                        // A new profile name was entered
                        if (inputText != null && !inputText.equals("")) {
                            profileCount++;
                            profileNames[profileCount - 1] = new String(inputText);
                            profileScores[profileCount - 1] = -1;
                            profileTimes[profileCount - 1] = -1L;
                        }
                        // Each of the five rankings is refreshed with the new last index.
                        updateRanking(0, profileCount - 1, -1);
                        updateRanking(1, profileCount - 1, -1);
                        updateRanking(2, profileCount - 1, -1);
                        updateRanking(3, profileCount - 1, -1);
                        updateRanking(4, profileCount - 1, -1);
                        if (selectedProfiles.length > 1) {
                            playerSlot = 0;
                        }
                        break;
                    case -3:
                        {
                            // Remove the profile at deleteIndex and shift the rest down
                            int start;
                            // With profileCount 3 and deleteIndex 1, entry 2 moves to 1 and slot 2
                            // is cleared to null, -1, -1, 0.
                            for (int i = start = cGame.deleteIndex; i < profileCount; i++) {
                                if (i + 1 < profileCount) {
                                    profileNames[i] = profileNames[i + 1];
                                    profileScores[i] = profileScores[i + 1];
                                    profileTimes[i] = profileTimes[i + 1];
                                    profileFlags[i] = profileFlags[i + 1];
                                } else {
                                    profileNames[i] = null;
                                    profileScores[i] = -1;
                                    profileTimes[i] = -1L;
                                    profileFlags[i] = 0;
                                }
                            }
                            // The per-profile 9x9 data is shifted over the same range as the
                            // fields above.
                            for (int i = start; i < profileCount; i++) {
                                if (i + 1 < profileCount) {
                                    for (int i1 = 0; i1 < 9; i1++) {
                                        for (int i2 = 0; i2 < 9; i2++) {
                                            profileData[i][i1][i2] = profileData[i + 1][i1][i2];
                                        }
                                    }
                                }
                            }
                            profileCount--;
                            updateRanking(0, -1, -1);
                            updateRanking(1, -1, -1);
                            updateRanking(2, -1, -1);
                            updateRanking(3, -1, -1);
                            updateRanking(4, -1, -1);
                            // deleteIndex is reset so a later deletion starts from a fresh choice.
                            cGame.deleteIndex = 0;
                            if (selectedProfiles.length > 1) {
                                playerSlot = 0;
                            }
                            break;
                        }
                    default:
                        break;
                }
                // -5 marks the hand-over from player one to player two; the profile list is
                // unchanged then, so nothing is saved.
                if (selectedSubItem != -5) {
                    saveProfiles();
                }
                selectedSubItem = -2;
                selectedRow = 0;
                // selectedRow was just reset to 0. For player two, step past the row player one
                // already took.
                if (selectedProfiles.length > 1 && playerSlot == 1 && selectedProfiles[0] == selectedRow) {
                    selectedRow++;
                    if (selectedRow > profileCount) {
                        selectedRow = profileCount;
                    }
                }
                dirty = true;
                flushPending = true;
                repaintPending = true;
                break;
            default:
                switch (getKeyPressed()) {
                    case -7:
                        playSound(2);
                        if (selectedSubItem != -2) {
                            selectedSubItem = -2;
                            dirty = true;
                            flushPending = true;
                            repaintPending = true;
                            break;
                        }
                        goBack();
                        return true;
                    case -6:
                    case 8:
                    case 53:
                        playSound(2);
                        if (selectedSubItem == -2) {
                            // The row one past the last profile is the new-profile entry, which
                            // opens screen 26.
                            if (selectedRow < profileCount) {
                                selectedSubItem = 0;
                                dirty = true;
                                flushPending = true;
                                repaintPending = true;
                                break;
                            }
                            setScreen((byte) 26);
                            return true;
                        }
                        switch (selectedSubItem) {
                            case 0:
                                selectedProfiles[playerSlot] = selectedRow;
                                // After player one's pick, switch to slot 1 and reload screen 11
                                // with the -5 marker.
                                if (selectedProfiles.length > 1 && playerSlot == 0) {
                                    playerSlot++;
                                    setScreen((byte) 11);
                                    selectedSubItem = -5;
                                    return true;
                                }
                                // Every path here returns or leaves inputSwitch, so control never
                                // falls through into case 1.
                                switch (screen) {
                                    case 11:
                                        if (selectedProfiles.length == 1) {
                                            setScreen((byte) 13);
                                        } else {
                                            // Both chosen profiles start the two-player game with
                                            // cleared flags.
                                            profileFlags[selectedProfiles[0]] = 0;
                                            profileFlags[selectedProfiles[1]] = 0;
                                            playerSlot = 0;
                                            setScreen((byte) 14);
                                        }
                                        selectedSubItem = 0;
                                        return true;
                                    case 23:
                                        setScreen((byte) 24);
                                        return true;
                                    default:
                                        break inputSwitch;
                                }
                            case 1:
                                cGame.deleteIndex = selectedRow;
                                popupPhase = 0;
                                selectedRow = 0;
                                animCounter = 0;
                                // -3 asks for confirmation with a bar drawn over the current
                                // screen.
                                selectedSubItem = -3;
                                dirty = true;
                                flushPending = true;
                                repaintPending = true;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                    case 2:
                    case 50:
                    case 52:
                        playSound(1);
                        if (selectedSubItem == -2) {
                            selectedRow--;
                            if (selectedRow < 0) {
                                // Unlike the lesson menu, rows stop at the ends instead of
                                // wrapping.
                                selectedRow = 0;
                            }
                            // Skip player one's row for player two. At the top this jumps to the
                            // new-profile row instead.
                            if (selectedProfiles.length > 1 && playerSlot == 1 && selectedProfiles[0] == selectedRow) {
                                if (selectedRow == 0) {
                                    selectedRow = profileCount;
                                } else {
                                    selectedRow--;
                                    if (selectedRow < 0) {
                                        selectedRow = 0;
                                    }
                                }
                            }
                        } else {
                            selectedSubItem--;
                            if (selectedSubItem < 0) {
                                selectedSubItem = 0;
                            }
                        }
                        dirty = true;
                        flushPending = true;
                        repaintPending = true;
                        break;
                    case 5:
                    case 6:
                    case 54:
                    case 56:
                        playSound(1);
                        if (selectedSubItem == -2) {
                            selectedRow++;
                            // profileCount itself is a valid row: the new-profile entry.
                            if (selectedRow > profileCount) {
                                selectedRow = profileCount;
                            }
                            // Screen 23 has no new-profile row, so the last profile is the limit.
                            if (screen == 23 && selectedRow > profileCount - 1) {
                                selectedRow = (byte) (profileCount - 1);
                            }
                            if (selectedProfiles.length > 1 && playerSlot == 1 && selectedProfiles[0] == selectedRow) {
                                selectedRow++;
                                if (selectedRow > profileCount) {
                                    selectedRow = profileCount;
                                }
                                if (screen == 23 && selectedRow > profileCount - 1) {
                                    selectedRow = (byte) (profileCount - 1);
                                }
                            }
                        } else {
                            selectedSubItem++;
                            if (selectedSubItem > 1) {
                                selectedSubItem = 1;
                            }
                        }
                        dirty = true;
                        flushPending = true;
                        repaintPending = true;
                        break;
                    default:
                        break;
                }
                break;
        }
        if (z && dirty) {
            dirty = false;
            switch (popupPhase) {
                case 1:
                    drawPopup(graphics, 2, 0, true, getText(1, 0, -1, -1));
                    break;
                default:
                    {
                        // The confirmation bar at y 289 is drawn without clearing the background.
                        // Both pending flags are dropped for this frame.
                        if (selectedSubItem == -3) {
                            drawTextBox(true, graphics, getText(2, screen, 4, -1), (byte) 4, -1, 11, 0, -2, 240, 31, 0,
                                    289, 15, (byte) -1, (byte) -1, null, null, -1);
                            flushPending = false;
                            repaintPending = false;
                            break;
                        }
                        drawBackground(graphics, 2, null, null, -1);
                        String suffix = "";
                        if (selectedProfiles.length > 1) {
                            // In two-player mode the title gets the player's number, e.g. slot 0
                            // shows 1.
                            suffix = new StringBuffer().append(getText(2, screen, 5, -1)).append(" ")
                                    .append(playerSlot + 1).toString();
                        }
                        String title = "";
                        switch (screen) {
                            case 11:
                                title = getText(1, gameMode == 1 ? 19 : 20, -1, -1);
                                break;
                            case 23:
                                title = getText(2, screen, 5, -1);
                                break;
                            default:
                                break;
                        }
                        drawTextBox(true, graphics, new StringBuffer().append(title).append(suffix).toString(),
                                (byte) 4, -1, 11, screen == 11 ? 2 : 0, -2, 240, 31, 0, 0, 15, (byte) -1, (byte) -1,
                                null, null, -1);
                        textStyle = 0;
                        short textBottom = drawWrappedText(true, graphics, getText(2, screen, 0, -1), 2,
                                31 + fontSizeOf(normalizeFont((byte) 7)), 236, (byte) 7, (byte) 0, null, null,
                                (byte) 1);
                        textStyle = -1;
                        int y = 66;
                        if (66 < textBottom) {
                            y = textBottom;
                        }
                        // Show five rows, scrolled so the selected row stays visible
                        int firstRow = 0;
                        // Five rows fit on screen. With selectedRow 7, firstRow is 3, so rows 3-7
                        // are shown and the selection sits at the bottom.
                        if (5 - selectedRow <= 0) {
                            firstRow = Math.abs(5 - selectedRow) + 1;
                        }
                        for (int row = firstRow; row < 5 + firstRow; row++) {
                            // Past the last profile, only the new-profile row is drawn, then the
                            // loop stops. Screen 23 draws nothing there.
                            if (row >= profileCount && screen != 23) {
                                if (row == profileCount) {
                                    if (selectedRow == row) {
                                        drawTextBox(true, graphics, "", (byte) 4, 1, 15, 1, -2, 240, 24, 0, y + 1 + 1,
                                                0, (byte) -1, (byte) -1, null, null, -1);
                                    }
                                    drawTextBox(true, graphics, getText(2, screen, 1, -1), (byte) 4, 1, 12, 3, -2, 173,
                                            27, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                                }
                                break;
                            }
                            if (row < profileCount) {
                                if (selectedRow == row && selectedSubItem < 0) {
                                    drawTextBox(true, graphics, "", (byte) 4, 1, 15, 1, -2, 240, 24, 0, y + 1 + 1, 0,
                                            (byte) -1, (byte) -1, null, null, -1);
                                }
                                drawTextBox(true, graphics, profileNames[row], (byte) 4, 0, 12, 1, -2, 173, 27, 0, y,
                                        20, (byte) -1, (byte) -1, null, null, -1);
                                y += 27;
                                if (selectedSubItem >= 0 && selectedRow == row) {
                                    textStyle = 0;
                                    for (int option = 0; option < 2; option++) {
                                        drawTextBox(true, graphics, getText(2, screen, 2 + option, -1), (byte) 6, 1,
                                                16, selectedSubItem == option ? 0 : -1, -2, 240, 16, 0, y, 0,
                                                (byte) -1, (byte) -1, null, null, -1);
                                        y += 16;
                                    }
                                    textStyle = -1;
                                }
                                y += 4;
                            }
                        }
                        break;
                    }
            }
        }
        return false;
    }

    public static final boolean isLevelUnlocked(int level) {
        if (gameMode == 2) {
            // selectedLesson must hold an id of 29 or more here, not the index set on screen 21.
            // Level 1 needs progress of at least 10, level 2 at least 19.
            if (lessonProgress[selectedLesson - 29] <= 9 * level) {
                return false;
            }
        } else {
            byte total = 0;
            for (int i1 = 0; i1 < 9; i1++) {
                total += lessonProgress[i1];
            }
            // Across the 9 lessons, 36 is an average of 4 each and 117 an average of 13. Levels
            // above 2 are always open.
            switch (level) {
                case 0:
                    return true;
                case 1:
                    if (total < 36) {
                        return false;
                    }
                    break;
                case 2:
                    if (total < 117) {
                        return false;
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }
}
