/*
 * Runs a family of timed five-question mini-games as per-frame state machines that share static
 * fields on cGame. Each update method switches on cGame.testPhase and counts cGame.phaseStep up by
 * one per call, so loading, the intro menu, question setup, input, the sliding result bar, game
 * over and the two-player comparison each take several frames. setState is the one way a phase
 * changes: it zeroes phaseStep and saves the old phase in previousPhase. Shared helpers draw the
 * HUD (title, answer marks, score, timer), count down the millisecond timer in dragDeltaX, apply
 * right or wrong results to score and answerMarks, save scores and paint the summary. Game data
 * comes from packed resource files; loadResourceIndex must load a file's offset table before
 * readResourceEntry reads a section of it, and dirty flags gate each screen region's repaint.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The only field of its own is target; everything else these methods touch is static state on
 * cGame, so the screens, the helpers and the order in which frames call them all act on the same
 * values.
 */
class cTest {
    /**
     * Reused by several games: in word order it is the index of the next word that must be hit, in
     * odd word the blanked position in lines, in the catch game the index of the last released
     * piece, and in reading the answer id parsed from the statement.
     */
    byte target = 0;
    
    //////////////////////////////////////////////////////////////
    // Default run level intro
    //////////////////////////////////////////////////////////////
    final void runLevelIntro(Graphics g) throws Exception {
        // looping
        if (cGame.phaseStep < 10) cGame.phaseStep++;
        
        // execution sequence
        switch (cGame.phaseStep) {
            
            // run first
            case 1:
                // First frame only: request a full repaint and the select icon, and empty the key
                // queue so popKey in later steps sees only keys pressed during the intro.
                cGame.screenDirty = true;
                cGame.selectIconDirty = true;
                cGame.clearKeys();
                
                // Maps level ids in groups of three to one intro sound, e.g. choice 29..31 gives
                // 0, 32..34 gives 1, 35..37 gives 2; any other result plays nothing.
                switch((cGame.choice - 29) / 3) {
                    case 0: cGame.playMidi(3); break;
                    case 1: cGame.playMidi(4); break;
                    case 2: cGame.playMidi(5); break;
                }
                break;
            
            // show player
            case 2:
                // Step 2 repeats every frame while the turn screen waits, so image 26 is ensured
                // on each pass; the pre-cleanup states 2 and 3 of every game release it once the
                // intro ends.
                cGame.ensureImage(26);
                
                // With no player list the turn screen is skipped and the menu screen is painted
                // instead.
                if (cGame.playerProfiles == null) {
                    cGame.screenDirty = true;
                    cGame.selectIconDirty = true;
                }
                
                else if (cGame.playerProfiles.length > 1) {
                    // Resetting to 1 means the increment at the top brings it back to 2 next
                    // frame, so the turn screen holds until a skip key is pressed.
                    cGame.phaseStep = 1;
                    switch(cGame.popKey()) {
                        case -6:                // skip turn screen
                        case 8:                 // skip turn screen
                        case 53:                // skip turn screen
                            cGame.playMidi(2);
                            // For the first player the screen advances one step to the menu screen.
                            // For any later player the menu is skipped and the state goes straight
                            // to pre-cleanup.
                            if (cGame.currentPlayer == 0) {
                                // Setting 2 here lets the increment at the top make the next frame
                                // step 3, which falls to the default branch and starts menu key
                                // handling through handleIntro mode 1.
                                cGame.phaseStep = 2;
                                cGame.screenDirty = true;
                                cGame.selectIconDirty = true;
                                break;
                            }
                            
                            else {
                                // setState sets testPhase to 2 with phaseStep 0; returning skips
                                // the repaint block, because the pre-cleanup state that follows
                                // releases image 26 and moves straight on to question setup.
                                setState((byte)2);
                                return;
                            }
                    }
                }
                
                else {
                    // With a single player (or an empty array) the turn screen is not shown: step
                    // 2 only requests a repaint of the menu screen, and the following frame is
                    // step 3, where keys are read.
                    cGame.screenDirty = true;
                    cGame.selectIconDirty = true;
                }
                break;
            
            // menu screen
            default:
                // handleIntro returns false only when a leave key is pressed, so this ends the
                // intro.
                if (!handleIntro(g, (byte)0x01)) {
                    // Returning keeps the repaint block below from running mode 2, which would
                    // index the hint list that handleIntro has just set to null.
                    setState((byte)2);
                    return;
                }
                break;
        }
        
        // repaint when requested
        if (cGame.screenDirty) {
            cGame.screenDirty = false;
            
            // Without players the menu screen is the only thing to paint.
            if (cGame.playerProfiles == null) handleIntro(g, (byte)0x02);
            
            else if (cGame.playerProfiles.length > 1) {
                // Step 1 here means the turn screen is still waiting for a key. Later steps show
                // the menu screen.
                if (cGame.phaseStep == 1) {
                    // Turn screen: background 2, a title bar with text 23 of group 1, then prompt
                    // text 24 wrapped to 236 px in font 7, starting one font-7 line below y 31.
                    cGame.drawBackground(g, 2, null, null, -1);
                    cGame.drawMenuItem(true, g, cGame.getText(0x01, 23, -1, -1), (byte)0x04, -1, 11, 0, -2, 240, 31, 0, 0, 15, (byte)-1, (byte)-1, null, null, -1);
                    
                    // textColor 0 is set only around the wrapped prompt and put back to -1
                    // afterwards; the same bracket surrounds every wrapped-text draw in this
                    // class, so all other draws run with the -1 setting.
                    cGame.textColor = 0;
                    // drawWrappedText returns the y below the wrapped text, which places the player
                    // box under it.
                    short y = cGame.drawWrappedText(true, g, cGame.getText(0x01, 24, -1, -1), 0x02, 31+cGame.fontSizeOf(cGame.normalizeFont((byte)7)), 236, (byte)7, (byte)0x00, null, null, (byte)1);
                    cGame.textColor = -1;
                    
                    // player box below the text, at least at 146
                    short top = 146;
                    // Keeps the player box from overlapping the text when it wraps past y 146.
                    if (146 < y) top = y;
                    // Names the player whose turn it is; currentPlayer selects between the entries
                    // of playerProfiles.
                    cGame.drawMenuItem(true, g, cGame.names[cGame.playerProfiles[cGame.currentPlayer]], (byte)0x04, 0x01, 12, 0x01, 0xFF00, 173, 27, 0, top, 0, (byte)-1, (byte)-1, null, null, -1);
                } else handleIntro(g, (byte)0x02);
            } else handleIntro(g, (byte)0x02);
        }
    }
    
    /////////////////////////////////////////////////////////////////////
    // Handle intro
    
    // mode
    // mode=0	load the screen images and the two entry lists
    // mode=1	handle menu keys
    // mode=2	paint the menu screen
    /////////////////////////////////////////////////////////////////////
    public final boolean handleIntro(Graphics g, byte mode) throws Exception {
        // Mode 0 is run once by each game's loading steps, mode 1 by runLevelIntro on every menu
        // frame, and mode 2 by the repaint paths. Modes 1 and 2 depend on hintTexts and helpTexts
        // built by mode 0, and mode 2 also reads areaIndex, menuIndex and the remaining time in
        // dragDeltaX.
        switch (mode) {
            
            // load screen
            case 0: {
                // Images 29, 30 and 31 are the sprites used later by drawScore and drawTimer (29),
                // drawTitleAndProgress (30) and the result bar in drawScoreResult (31).
                cGame.ensureImage(29);
                cGame.ensureImage(30);
                cGame.ensureImage(31);
                
                // hint list
                // Text format: a one-digit count, then entries each ending in '&'. Example:
                // "2ab&cd&" gives {"ab","cd"}.
                String hintList = cGame.getText(2, cGame.state, 1, -1);
                // Only the first character is the count, so a list holds at most 9 entries;
                // parseInt throws out of handleIntro if that character is not a digit or the text
                // is empty.
                cGame.hintTexts = new String[Integer.parseInt(hintList.substring(0, 1))];
                hintList = hintList.substring(1, hintList.length());
                int index = 0;
                // Entries are cut one '&' at a time; if the text holds more entries than the
                // count, or trailing text without '&', the resulting exception is caught and ends
                // the loop, keeping the entries already stored.
                try {
                    while (!hintList.equals("")) {
                        cGame.hintTexts[index] = new String(hintList.substring(0, hintList.indexOf("&")));
                        hintList = hintList.substring(hintList.indexOf("&")+1, hintList.length());
                        index++;
                    }
                } catch (Exception e) {}
                
                // help list
                // Same count-then-'&' format as the hint list, in entry 2 of the category.
                String helpList = cGame.getText(2, cGame.state, 2, -1);
                cGame.helpTexts = new String[Integer.parseInt(helpList.substring(0, 1))];
                helpList = helpList.substring(1, helpList.length());
                index = 0;
                try {
                    while (!helpList.equals("")) {
                        cGame.helpTexts[index] = new String(helpList.substring(0, helpList.indexOf("&")));
                        helpList = helpList.substring(helpList.indexOf("&")+1, helpList.length());
                        index++;
                    }
                } catch (Exception e) {}
                break;
            }

            // idle if no keys are pressed
            case 1:
                // One key is consumed per call; any key not listed leaves every field unchanged
                // and the method returns true.
                switch (cGame.popKey()) {
                    case -6:                // leave screen
                    case 8:                 // leave screen
                    case 53:                // leave screen
                        cGame.playMidi(2);
                        // Both lists are dropped on leave; mode 2 must not run after this, since
                        // it indexes hintTexts.
                        cGame.hintTexts = null;
                        cGame.helpTexts = null;
                        return false;
                        
                    case 1:
                    case 50:                // select menu item 1
                        cGame.playMidi(1);
                        // Keys 1/50 pick the first entry list (hints) and 6/56 the second
                        // (help) for the detail text painted in mode 2.
                        cGame.areaIndex = 0;
                        // Both flags make runLevelIntro repaint through mode 2 at the end of the
                        // same frame, so the newly selected detail list shows at once.
                        cGame.screenDirty = true;
                        cGame.selectIconDirty = true;
                        break;
                    case 6:
                    case 56:                // select menu item 2
                        cGame.playMidi(1);
                        cGame.areaIndex = 1;
                        cGame.screenDirty = true;
                        cGame.selectIconDirty = true;
                        break;
                }
                break;
            
            // paint the menu screen
            case 2: {
                // Mode 2 repaints the whole menu screen each time: background 2, then a title bar
                // whose text is entry 0 of the current state's group-2 texts, styled by level
                // group.
                cGame.drawBackground(g, 2, null, null, -1);
                // The title style index follows the same level grouping as the intro sound: 3 plus
                // (choice-29)/3.
                cGame.drawMenuItem(true, g, cGame.getText(0x02, cGame.state, 0, -1), (byte)0x08, 0x01, 11, 0x03+(cGame.choice - 29)/3, -2, 240, 31, 0, 0, 0, (byte)-1, (byte)-1, null, null, -1);
                
                // measure the labels
                short labelWidth = -1;
                // The four labels are texts 26 to 29 of group 1 followed by a colon, measured in
                // font 10; after the four tests labelWidth holds the widest of them.
                short gameLabelWidth, skillLabelWidth, timeLabelWidth, taskLabelWidth;
                
                // A width is never below -1, so this always seeds labelWidth with gameLabelWidth.
                if ((gameLabelWidth = (short)cGame.textLength(cGame.getText(0x01, 26, -1, -1) + ":", (byte)10)) > -1) labelWidth = gameLabelWidth;
                if ((skillLabelWidth = (short)cGame.textLength(cGame.getText(0x01, 27, -1, -1) + ":", (byte)10)) > labelWidth) labelWidth = skillLabelWidth;
                if ((timeLabelWidth = (short)cGame.textLength(cGame.getText(0x01, 28, -1, -1) + ":", (byte)10)) > labelWidth) labelWidth = timeLabelWidth;
                if ((taskLabelWidth = (short)cGame.textLength(cGame.getText(0x01, 29, -1, -1) + ":", (byte)10)) > labelWidth) labelWidth = taskLabelWidth;
                
                // Rows start at y 62; in the normal layout each row moves down by three font-10
                // heights, leaving two empty lines between label rows.
                int y = 62;
                
                // Labels end at labelWidth+15 and values start 3 pixels after. Example: labelWidth
                // 60 gives labelRight 75 and values at 78.
                short labelRight = (short)(labelWidth + 15);
                
                // labelRight is -1 only if labelWidth is -16, which measured widths do not reach,
                // so the else branch is the normal layout.
                if (labelRight == -1) {
                    // Alternate layout: each label is left-aligned at x 1 and its value starts
                    // just past that label's own width, with rows one font height plus 3 apart.
                    cGame.drawText(g, cGame.getText(0x01, 26, -1, -1) + ":", 0x01, y, (byte)10, 0, null, null, -1);
                    cGame.drawText(g, cGame.getText(0x02, cGame.state, 0, -1), 0x03+gameLabelWidth, y, (byte)10, 0, null, null, -1);
                    y += cGame.fontSizeOf(cGame.normalizeFont((byte)10))+3;
                } else {
                    // Normal layout: labels are drawn with alignment 2 at labelRight and values
                    // with alignment 0 at labelRight + 3, so all values start in one column
                    // whatever each label's width.
                    cGame.drawText(g, cGame.getText(0x01, 26, -1, -1) + ":", labelRight, y, (byte)10, 2, null, null, -1);
                    cGame.drawText(g, cGame.getText(0x02, cGame.state, 0, -1), labelRight + 3, y, (byte)10, 0, null, null, -1);
                    y += 3*cGame.fontSizeOf(cGame.normalizeFont((byte)10));
                }
                
                if (labelRight == -1) {
                    cGame.drawText(g, cGame.getText(0x01, 27, -1, -1) + ":", 0x01, y, (byte)10, 0, null, null, -1);
                    // The last hint entry is the value shown next to the second label.
                    cGame.drawText(g, cGame.hintTexts[cGame.hintTexts.length-1], 2+skillLabelWidth, y, (byte)10, 0, null, null, -1);
                    y += cGame.fontSizeOf(cGame.normalizeFont((byte)10))+3;
                } else {
                    cGame.drawText(g, cGame.getText(0x01, 27, -1, -1) + ":", labelRight, y, (byte)10, 2, null, null, -1);
                    // The same last hint entry fills the second row in the normal layout; with a
                    // one-entry list it is also the entry that menuIndex 0 shows in the detail
                    // area.
                    cGame.drawText(g, cGame.hintTexts[cGame.hintTexts.length-1], labelRight + 3, y, (byte)10, 0, null, null, -1);
                    y += 3*cGame.fontSizeOf(cGame.normalizeFont((byte)10));
                }
                
                if (labelRight == -1) {
                    int time = cGame.dragDeltaX/1000;
                    cGame.drawText(g, cGame.getText(0x01, 28, -1, -1) + ":", 0x01, y, (byte)10, 0, null, null, -1);
                    cGame.drawText(g, time/60 + ":" + ((time%60 < 10 && time%60 != 0) ? "0" : "") + time%60 + (time%60 == 0 ? "0" : ""), 3+timeLabelWidth, y, (byte)10, 0, null, null, -1);
                    y += cGame.fontSizeOf(cGame.normalizeFont((byte)10))+3;
                } else {
                    cGame.drawText(g, cGame.getText(0x01, 28, -1, -1) + ":", labelRight, y, (byte)10, 2, null, null, -1);
                    int time = cGame.dragDeltaX/1000;
                    // Remaining time is shown as minutes:seconds from dragDeltaX milliseconds:
                    // 65000 gives 65 s and prints 1:05; a whole minute prints 0 and then the extra
                    // 0, so 120000 prints 2:00.
                    cGame.drawText(g, time/60 + ":" + ((time%60 < 10 && time%60 != 0) ? "0" : "") + time%60 + (time%60 == 0 ? "0" : ""), labelRight + 3, y, (byte)10, 0, null, null, -1);
                    y += 3*cGame.fontSizeOf(cGame.normalizeFont((byte)10));
                }
                
                if (labelRight == -1) {
                    cGame.drawText(g, cGame.getText(0x01, 29, -1, -1) + ":", 0x01, y, (byte)10, 0, null, null, -1);
                } else {
                    // The fourth label has no value on its row; the detail text follows below it,
                    // two font-10 lines lower.
                    cGame.drawText(g, cGame.getText(0x01, 29, -1, -1) + ":", labelRight, y, (byte)10, 2, null, null, -1);
                }
                
                // areaIndex 0 shows the selected hint entry in font 10 at 236 px; any other value
                // shows the help entry in font 7 at 230 px, both starting two font-10 lines below
                // the last label row.
                if (cGame.areaIndex == 0) {
                    cGame.textColor = 0;
                    // menuIndex indexes the selected entry list; it is reset to 0 when a round
                    // starts.
                    cGame.drawWrappedText(true, g, cGame.hintTexts[cGame.menuIndex], 0x03, y+2*cGame.fontSizeOf(cGame.normalizeFont((byte)10)), 236, (byte)10, (byte)0x01, null, null, (byte)2);
                    cGame.textColor = -1;
                } else {
                    cGame.textColor = 0;
                    cGame.drawWrappedText(true, g, cGame.helpTexts[cGame.menuIndex], 0x03, y+2*cGame.fontSizeOf(cGame.normalizeFont((byte)10)), 230, (byte)7, (byte)0x01, null, null, (byte)2);
                    cGame.textColor = -1;
                }
                
                // The frame sits above the bottom button strip: 307 minus the button image height,
                // or fontHeight when image 19 is not loaded.
                cGame.drawSprite(g, 26, 230, 307-(cGame.images[19] == null ? cGame.fontHeight : cGame.images[19].getHeight()), (cGame.areaIndex == 0 ? 0:1), null, null, -1);
                break;
            }
        }
        
        // Every path except the leave keys in mode 1 ends here with true, modes other than 0, 1
        // and 2 included.
        return true;
    }
    
    ////////////////////////////////////////////////////
    // draw score
    ////////////////////////////////////////////////////
    public final void drawScore(Graphics g) throws Exception {
        // Sprite 0x1D frame 0 is the score plate at (0, 4); the number is drawn at x 2, centred in
        // a 23-px strip: font height 13 gives y 4 + (23 - 13) / 2 = 9.
        cGame.drawSprite(g, 0x1D, 0, 4, 0, null, null, -1);
        short y = (short)(4 + (23 - cGame.fontSizeOf(cGame.normalizeFont((byte)8))) / 2);
        cGame.drawText(g, "" + cGame.score, 2, y, (byte)8, -1, null, null, -1);
    }
    
    ////////////////////////////////////////////////////
    // draw timer
    ////////////////////////////////////////////////////
    public final void drawTimer(Graphics g) throws Exception {
        // The same image 29 with frame 1 at x 180 forms the timer plate; the text uses alignment 2
        // at x 239 on the same centred y as drawScore.
        cGame.drawSprite(g, 29, 180, 4, 1, null, null, -1);
        short y = (short)(4 + (23 - cGame.fontSizeOf(cGame.normalizeFont((byte)8))) / 2);
        int time = cGame.dragDeltaX/1000;
        int seconds = time%60;
        // Same m:ss formatting as the intro screen: 9000 ms prints 0:09 and 75000 ms prints 1:15.
        cGame.drawText(g, time/60 + ":" + ((seconds < 10 && seconds != 0) ? "0" : "") + seconds + (seconds == 0 ? "0" : ""), 239, y, (byte)8, 2, null, null, -1);
    }
    
    ///////////////////////////////////////////////
    // draw title & the answer progress
    ///////////////////////////////////////////////
    public final void drawTitleAndProgress(Graphics g) throws Exception {
        
        // question
        cGame.textLength(cGame.getText(0x02, cGame.state, 0, -1), cGame.normalizeFont((byte)8));
        // The test measures the title in font 8: under 120 px it is drawn inside the bar itself,
        // with style 3 + (choice - 29) / 3; otherwise the bar is drawn empty and the title wraps
        // into it below.
        if (cGame.textLength(cGame.getText(0x02, cGame.state, 0, -1), (byte)8) < 120) cGame.drawMenuItem(true, g, cGame.getText(0x02, cGame.state, 0, -1), (byte)0x08, 0x01, 11, 0x03+(cGame.choice - 29)/3, -2, 240, 31, 0, 0, 0, (byte)-1, (byte)-1, null, null, -1);
        
        else {
            cGame.drawMenuItem(true, g, "", (byte)8, 0x01, 11, 0x03+(cGame.choice - 29)/3, -2, 240, 31, 0, 0, 0, (byte)-1, (byte)-1, null, null, -1);
            cGame.fontSizeOf((byte)0x05);
            // customFontsEnabled is on just for the two wrapped-text calls in font 5 and is
            // switched off again before any other drawing.
            cGame.customFontsEnabled = true;
            // The first call passes false and no Graphics to get the wrapped height only; the
            // second draws the title centred in the 31-px bar: a 20-px tall title starts at y 2 +
            // (31 - 20) / 2 = 7, within 118 px from x 61.
            short height = cGame.drawWrappedText(false, null, cGame.getText(0x02, cGame.state, 0, -1), 0x3D, 0x02, 118, (byte)0x05, (byte)0x01, null, null, (byte)1);
            cGame.drawWrappedText(true, g, cGame.getText(0x02, cGame.state, 0, -1), 0x3D, 0x02+(0x1F-height)/2, 118, (byte)0x05, (byte)0x01, null, null, (byte)1);
            cGame.customFontsEnabled = false;
        }
        
        // answer progress marks
        int y = 80;
        
        // Draws the strip behind the marks, passed as 240 by 18 at y 31, directly under the title
        // bar.
        cGame.drawMenuItem(false, g, "", (byte)4, 0x01, 11, 0, 0, 240, 18, 0, 31, 0, (byte)-1, (byte)-1, null, null, -1);
        
        // Five marks, one per question, 16 px apart from x 80 at y 32; each answerMarks value is
        // the sprite frame: 0 for an open question, 1 for wrong, 2 for right.
        for (int n = 0; n < 5; n++) {
            cGame.drawSprite(g, 0x14, y, 32, cGame.answerMarks[n], null, null, -1);
            y += 16;
        }
        
        // Sprite 30 is drawn at (0, 32) with frame -1 after the marks.
        cGame.drawSprite(g, 30, 0, 0x20, -1, null, null, -1);
        
        // resultBarY is the y to which drawScoreResult slides its result bar and against which it
        // clips it.
        cGame.resultBarY = 50;
    }
    
    /////////////////////////////////////////////////
    // update timer
    /////////////////////////////////////////////////
    final void updateTimer(Graphics g) {
        
        // decrease timer
        cGame.dragDeltaX -= cGame.frameTime;
        
        // dragDeltaX is the remaining time in milliseconds and loses frameTime each frame. At zero
        // or below every question still marked 0 becomes 1, each costing 50 points except the one
        // at index 4, and the score is clamped at 0.
        if (cGame.dragDeltaX <= 0) {
            
            // mark unanswered questions as wrong
            for (int n = 0; n < 5; n++) {
                if (cGame.answerMarks[n] == 0) {
                    cGame.answerMarks[n] = 1;
                    if (n != 4) cGame.score -= 50;
                    if (cGame.score < 0) cGame.score = 0;
                }
            }
            
            // Pinned at 0 so the timer prints 0:00 and the summary's time used equals the full
            // starting time.
            cGame.dragDeltaX = 0;
            
            // State 7 runs drawScoreResult, which then finds no open marks and moves to game over
            // 1.5 s after its slide.
            setState((byte)7);
        }
    }
    
    ///////////////////////////////////////////////
    // draw all panels
    ///////////////////////////////////////////////
    final void drawPanels(Graphics g) throws Exception {
        
        // only allow a new draw if the data changed
        if (cGame.hudDirty) drawTitleAndProgress(g);
        
        // Title, marks and score redraw only when hudDirty; drawTitleAndProgress also sets
        // resultBarY back to 50.
        if (cGame.hudDirty) drawScore(g);
        
        // dragDeltaY counts down with dragDeltaX; a gap over 1000 ms means the shown second is
        // stale.
        if ((cGame.dragDeltaY - cGame.dragDeltaX) > 1000 || cGame.hudDirty) {
            // Recording the value drawn makes the timer repaint about once a second: with
            // dragDeltaY 30000 it redraws when dragDeltaX falls below 29000. Loaders set
            // dragDeltaY to dragDeltaX + 1000 and state 5's first frame adds 1000 more, so the
            // timer redraws on the first play frame.
            cGame.dragDeltaY = cGame.dragDeltaX;
            drawTimer(g);
        }
        
        // Cleared after the three checks, so a single hudDirty request repaints title, marks,
        // score and timer in the same frame.
        cGame.hudDirty = false;
    }
    
    /////////////////////////////////////////////
    // draw score status
    /////////////////////////////////////////////
    final void drawScoreResult(Graphics g, short duration, boolean changeScore, boolean markAnswer) throws Exception {
        
        // execution sequence
        if (cGame.phaseStep < 6) cGame.phaseStep++;
        // Every caller passes duration 500. Step 1 applies the result once; steps 2 to 5 slide the
        // bar down; from step 6 phaseStep stays at 6 and each frame checks whether to end the
        // level or start the next question.
        switch(cGame.phaseStep) {
            
            //  init
            case 1:
                cGame.screenDirty = true;
                cGame.hudDirty = true;
                // counter starts at 0 here and gathers frameTime on the slide frames too, so the
                // later waits of duration or 1500 ms include the slide.
                cGame.counter = 0;
                
                // testPhase 6 is the right result (+100, mark 2); any other state, 7 or 8, is
                // wrong (-50 with a floor of 0, mark 1). Sound 6 or 7 follows the same split.
                if (cGame.testPhase == 6) {
                    if (changeScore) cGame.score += 100;
                    // markAnswer false leaves the question's mark open, so a wrong answer can
                    // be retried and the level does not end on it.
                    if (markAnswer) cGame.answerMarks[cGame.questionIndex] = 0x02;
                }
                
                else {
                    if (changeScore) cGame.score -= 50;
                    if (cGame.score < 0) cGame.score = 0;
                    if (markAnswer) cGame.answerMarks[cGame.questionIndex] = 0x01;
                }
                
                if (cGame.testPhase == 6) cGame.playMidi(6);
                else cGame.playMidi(7);
                break;
            
            // show paper bar down
            default:
                // Steps 2 to 5 only add time and request the next bar position; break lets
                // drawPanels and the repaint below run in the same frame.
                if (cGame.phaseStep < 6) {
                    cGame.counter += cGame.frameTime;
                    cGame.screenDirty = true;
                    break;
                }
                
                // The level ends only when no mark is 0; a single open mark keeps it going.
                boolean end_level = true;
                
                // check answers tab
                for (int n = 0; n < 5; n++) {
                    if (cGame.answerMarks[n] == 0) {
                        end_level = false;
                        break;
                    }
                }
                
                cGame.counter += cGame.frameTime;
                
                // if end level, then wait and then go to game over screen
                if (end_level) {
                    // Example with frameTime 100 and duration 500: step 1 sets counter to 0, steps
                    // 2 to 5 bring it to 400, step 6 to 500, which is not over 500, so the next
                    // question starts one frame later at 600. At level end the wait is instead
                    // until counter passes 1500.
                    if (cGame.counter > 1500) {
                        setState((byte)9);
                        return;
                    }
                }
                
                // if not all questions answered go to next question screen
                else if (cGame.counter > duration) setState((byte)4);
                // Returns without painting, so after the slide the bar stays as last drawn until
                // the state changes.
                return;
        }
        
        // draw all panels first
        drawPanels(g);
        
        // repaint when requested
        if (cGame.screenDirty) {
            cGame.screenDirty = false;
            
            
            // clip area of the bar
            short top = (short)(cGame.resultBarY + 1);
            // Clip corners span rows resultBarY + 1 to + 31 and x 94 to 145; while the bar is
            // still above its final place, its upper part falls outside this band.
            short bottom = (short)(cGame.resultBarY + 31);
            
            // paper bar down (control y)
            short shown = (short)(cGame.phaseStep * 31 / 5);
            // shown grows by 31/5 per step: step 1 gives 6 (y = resultBarY - 25), step 2 gives 12,
            // step 3 18, step 4 24 and step 5 31, where the extra decrement puts y at resultBarY -
            // 1.
            int y = cGame.resultBarY - (31 - shown);
            if (cGame.phaseStep == 5) y--;
            
            // This passes a font height into normalizeFont; the result only feeds the label's vertical
            // offset.
            int text_y = y + (31 - cGame.normalizeFont(cGame.fontSizeOf((byte)8))) / 2 + 2;
            
            // Right results draw frame 1 of sprite 0x1F with text 8; wrong results fall through to
            // frame 0 with text 9. Both texts use alignment 1 at x 120, vertically centred on the
            // bar.
            if (cGame.testPhase == 6) {
                // right
                cGame.drawSprite(g, 0x1F, 94, y, 0x01, new Point2D(94, top), new Point2D(145, bottom), -1);
                cGame.drawText(g, cGame.getText(0x01, 8, -1, -1), 120, text_y, (byte)0x08, 1, new Point2D(94, top), new Point2D(145, bottom), -1);
                return;
            }
            
            // wrong
            cGame.drawSprite(g, 0x1F, 94, y, 0x00, new Point2D(94, top), new Point2D(145, bottom), -1);
            cGame.drawText(g, cGame.getText(0x01, 9, -1, -1), 120, text_y, (byte)0x08, 1, new Point2D(94, top), new Point2D(145, bottom), -1);
        }
    }
    
    //////////////////////////////////////////////////////////////
    // Game Over
    //////////////////////////////////////////////////////////////
    final void updateGameOver(Graphics g) throws Exception {
        // looping
        if (cGame.phaseStep < 10) cGame.phaseStep++;
        
        // init (loop once)
        cGame.screenDirty = false;
        // screenDirty was cleared above, so only step 1 paints the summary. Later steps only run
        // their actions.
        switch(cGame.phaseStep) {
            
            // run first
            case 1:
                cGame.screenDirty = true;
                break;
            
            // play sequence
            case 2:
                // score / 5 > 30 holds from 155 points up; sound 8 plays then, sound 9 otherwise.
                // saveScore uses the same threshold for stars.
                if ((cGame.score/5) > 30)
                {
                    cGame.playMidi(8);
                }
                
                else
                {
                    cGame.playMidi(9);
                }
                
                // resetGameData runs one frame after the summary was painted and after the sound
                // choice, so neither sees the reset values.
                cGame.resetGameData();
                break;
                
            // save score
            case 3:
                // Scores are saved only for mode 1. The reset to 0 inside saveScore happens
                // after the summary was drawn in step 1. Keys are dropped in both modes: the games
                // that read the held key leave their presses queued.
                if (cGame.mode == 1) {
                    saveScore();
                }
                cGame.clearKeys();
                
                cGame.selectIconDirty = true;
                break;
                
            // default
            default:
                // From step 4 onward only the three confirm keys act; other keys are ignored and
                // nothing repaints.
                switch(cGame.popKey()) {
                    case -6:            // continue
                    case 8:             // continue
                    case 53:            // continue
                        cGame.playMidi(2);
                        // setState(0) puts testPhase back to the loading phase with phaseStep 0,
                        // so whichever stage opens next starts its loading from step 1.
                        setState((byte)0);
                        
                        switch(cGame.mode) {
                            case 1:
                                // With one player the level id simply advances. Past 37 the choice
                                // becomes -1 and screen 0x1B opens.
                                if (cGame.playerProfiles.length == 1) {
                                    // Example: choice 36 becomes 37 and opens stage 37; choice 37
                                    // becomes 38 and leads to stage 0x1B.
                                    if (++cGame.choice > 37) {
                                        cGame.choice = -1;
                                        cGame.advanceStage((byte)0x1B);
                                    } else
                                        cGame.advanceStage(cGame.choice);
                                } else if (++cGame.currentPlayer > 1) {
                                    cGame.currentPlayer = 0;
                                    
                                    if (++cGame.choice > 37) {
                                        cGame.choice = -1;
                                        cGame.advanceStage((byte)0x1B);
                                    }
                                    
                                    else
                                        // show the player comparison
                                        setState((byte)10);
                                    
                                } else
                                    cGame.advanceStage(cGame.choice);
                                return;
                                
                            case 2:
                                // Mode 2 goes back to stage 0 without saving or advancing the
                                // level id.
                                cGame.advanceStage((byte)0);
                                return;
                        }
                        break;
                }
                break;
        }
        
        // repaint when requested
        if (cGame.screenDirty) {
            cGame.screenDirty = false;
            // drawSummary runs in the first frame, before the reset in step 2 and the save in step
            // 3, so it shows this round's score and time.
            drawSummary(g);
        }
    }
    
    //////////////////////////////////////////////////////////////
    // Compare players
    //////////////////////////////////////////////////////////////
    final void updateComparison(Graphics g) throws Exception {
        // looping
        if (cGame.phaseStep < 10) cGame.phaseStep++;
        
        // update according to current
        switch(cGame.phaseStep) {
            // run once
            case 1:
                // The first frame requests the comparison repaint; later frames only wait for a
                // confirm key.
                cGame.screenDirty = true;
                cGame.selectIconDirty = true;
                break;
                
            // default
            default:
                switch(cGame.popKey()) {
                    case -6:            // continue
                    case 8:             // continue
                    case 53:            // continue
                        cGame.playMidi(2);
                        // setState(0) comes first, so the level opened next begins its loading
                        // steps from phaseStep 1.
                        setState((byte)0);
                        // choice was already advanced in updateGameOver, so this opens the next
                        // level.
                        cGame.advanceStage(cGame.choice);
                        break;
                }
                break;
        }
        
        // repaint when requested
        if (cGame.screenDirty) {
            cGame.screenDirty = false;
            // Comparison screen: background 2, a title with the finished level's style, prompt
            // text 25, then one box per player with the score right-aligned inside it.
            cGame.drawBackground(g, 2, null, null, -1);
            // The level just played is choice-1, so the title style uses that value.
            cGame.drawMenuItem(true, g, cGame.getText(0x02, cGame.state, 0, -1), (byte)0x04, -0x01, 11, 0x03 + (cGame.choice - 1 - 29)/3, -2, 240, 31, 0, 0, 15, (byte)-1, (byte)-1, null, null, -1);
            
            // Needs exactly two selected players; this screen is only reached in the two-player
            // branch of updateGameOver.
            byte player1 = cGame.playerProfiles[0], player2 = cGame.playerProfiles[1];
            
            // get level for player 1
            short round1 = cGame.currentRounds[player1];
            // Rounds of 9 or more are read from row 8 of the score table.
            if (cGame.currentRounds[player1] >= 9) round1 = 8;
            
            // get level for player 2
            short round2 = cGame.currentRounds[player2];
            if (cGame.currentRounds[player2] >= 9) round2 = 8;
            
            // Score column is the finished level: choice-1-29, e.g. choice 33 reads column 3.
            short score1 = cGame.grid[player1][round1][cGame.choice - 1 - 29];
            short score2 = cGame.grid[player2][round2][cGame.choice - 1 - 29];
            
            short y;
            int boxY = 0;
            
            cGame.textColor = 0;
            // Text 25 is wrapped to 236 px in font 7 from one font line below y 31; the bottom it
            // returns decides where the player boxes go.
            y = cGame.drawWrappedText(true, g, cGame.getText(0x01, 25, 0, -1), 0x02, 31+cGame.fontSizeOf(cGame.normalizeFont((byte)7)), 236, (byte)7, (byte)0x00, null, null, (byte)1);
            cGame.textColor = -1;
            
            boxY = 131;
            // Boxes start at y 131, or one font-7 line below the text when it ends past 131: text
            // ending at 140 with font height 12 puts the first box at 152.
            if (131 < y) boxY = y+cGame.fontSizeOf(cGame.normalizeFont((byte)7));
            
            // The higher score gets the highlight color. Ties highlight both players.
            cGame.drawMenuItem(true, g, cGame.names[player1], (byte)0x04, -0x01, 12, 0, (score1 >= score2 ? 0xFF00:-2), 173, 27, 0, boxY, 20, (byte)-1, (byte)-1, null, null, -1);
            
            byte textHeight = cGame.fontSizeOf(cGame.normalizeFont((byte)7));
            int scoreWidth = cGame.textLength("" + score1, cGame.normalizeFont((byte)7));
            // Scores are right-aligned against x 0xCE - 4 = 202 and centred in the 27-px box: a
            // 30-px score starts at x 172, and font height 13 gives a vertical offset of 7.
            cGame.drawText(g, "" + score1, 0xCE - scoreWidth - 4, boxY+(27-textHeight)/2, (byte)7, -0x01, null, null, -1);
            
            // The second box is 31 px lower: the 27-px box plus a 4-px gap.
            boxY += 31;
            
            cGame.drawMenuItem(true, g, cGame.names[player2], (byte)0x04, -0x01, 12, 0, (score2 >= score1 ? 0xFF00:-2), 173, 27, 0, boxY, 20, (byte)-1, (byte)-1, null, null, -1);
            
            textHeight = cGame.fontSizeOf(cGame.normalizeFont((byte)7));
            scoreWidth = cGame.textLength("" + score2, cGame.normalizeFont((byte)7));
            cGame.drawText(g, "" + score2, 0xCE - scoreWidth - 4, boxY+(27-textHeight)/2, (byte)7, -0x01, null, null, -1);
        }
    }
    
    /////////////////////////////////////////////////
    // Save high score file
    /////////////////////////////////////////////////
    final void saveScore() {
        try {
            // Runs from updateGameOver step 3 in mode 1 only. Any exception from the record calls
            // or array indexing ends the method at once and leaves score unchanged.
            cGame.initRecords();
            // stars is assigned inside the condition and only after the score test passes, because
            // && stops at a false left side; the progress slot for level choice - 29 is only ever
            // raised here.
            byte stars;
            
            // Stars are stored only when the score passes 150 and beat the stored value. Example:
            // difficulty 1 at choice 31 gives 9+2+1=12.
            if ((cGame.score/5) > 30 && (stars = (byte)(cGame.difficulty*9+(cGame.choice - 29)+1)) > cGame.progress[cGame.choice - 29]) cGame.progress[cGame.choice - 29] = stars;
            // The same score goes into all five slots for the player in turn.
            cGame.saveRecord(0, cGame.playerProfiles[cGame.currentPlayer], cGame.score);
            cGame.saveRecord(1, cGame.playerProfiles[cGame.currentPlayer], cGame.score);
            cGame.saveRecord(2, cGame.playerProfiles[cGame.currentPlayer], cGame.score);
            cGame.saveRecord(3, cGame.playerProfiles[cGame.currentPlayer], cGame.score);
            cGame.saveRecord(4, cGame.playerProfiles[cGame.currentPlayer], cGame.score);
            
            // clear scoring
            cGame.score = 0;
        } catch (Exception e) {
        }
    }
    
    /////////////////////////////////////////////
    // draw summary
    /////////////////////////////////////////////
    final void drawSummary(Graphics g) {
        // Summary layout: title text 10 in the level's style, then 27-px rows from y 66: the
        // player name in mode 1, time used, score and rank.
        cGame.drawBackground(g, 2, null, null, -1);
        cGame.drawMenuItem(true, g, cGame.getText(0x01, 10, -1, -1), (byte)0x04, 0x01, 11, 0x03+(cGame.choice - 29)/3, -2, 240, 31, 0, 0, 0, (byte)-1, (byte)-1, null, null, -1);
        
        int y = 66;
        
        // In two-player games the player name takes the first 27 pixel row and pushes the rest
        // down.
        if (cGame.mode == 1) {
            cGame.drawMenuItem(true, g, cGame.names[cGame.playerProfiles[cGame.currentPlayer]], (byte)0x04, 0x01, 12, 0x03, -2, 173, 27, 0, 66, 0, (byte)-1, (byte)-1, null, null, -1);
            y += 27;
        }
        
        // check time usage
        int max_time = 0;
        // Must match the dragDeltaX start values set by each game, so time used = max_time -
        // dragDeltaX. Example: state 29, difficulty 0 gives 60000 ms.
        switch(cGame.state) {
            // Difficulty 2 leaves only the base term, 30000 ms for this case, while difficulty 0
            // gives 60000 ms.
            case 29:  	max_time = ((2-cGame.difficulty)*15+30)*1000;	break;
            case 30:  	max_time = ((2-cGame.difficulty)*20+40)*1000;	break;
            case 31:  	max_time = ((2-cGame.difficulty)*15+30)*1000;	break;
            case 32:  	max_time = ((2-cGame.difficulty)*45+90)*1000;	break;
            case 33:  	max_time = ((2-cGame.difficulty)*20+40)*1000;	break;
            case 34:  	max_time = ((2-cGame.difficulty)*60+60)*1000;	break;
            case 35:  	max_time = ((2-cGame.difficulty)*50+100)*1000;	break;
            case 36:  	max_time = ((2-cGame.difficulty)*15+30)*1000;	break;
            case 37:  	max_time = ((2-cGame.difficulty)*50+100)*1000;	break;
        }
        
        // Time used is max_time minus the remaining dragDeltaX: 60000 with 17000 left gives 43 s,
        // printed 0:43. For a state outside 29 to 37 max_time stays 0, and Math.abs turns the
        // result into the time remaining.
        int time = Math.abs((max_time-cGame.dragDeltaX)/1000);
        byte seconds = (byte)(time % 60);
        cGame.drawMenuItem(true, g, cGame.getText(0x01, 11, -1, -1) + " " + time/60 + ":" + ((seconds < 10 && seconds != 0) ? "0" : "") + seconds + (seconds == 0 ? "0" : ""), (byte)7, 0x01, 12, 0x04, -2, 173, 27, 0, y, 0, (byte)-1, (byte)-1, null, null, -1);
        y += 27;
        
        // score
        cGame.drawMenuItem(true, g, cGame.getText(0x01, 12, -1, -1) + " " + cGame.score, (byte)7, 0x01, 12, 0x04, -2, 173, 27, 0, y, 0, (byte)-1, (byte)-1, null, null, -1);
        // getRank gets the average points per question over the five marks: 300 points gives 60,
        // passed with 30 and 20.
        y += 27;
        
        // rating
        cGame.drawMenuItem(true, g, cGame.getRank(cGame.score/cGame.answerMarks.length, (byte)30, (byte)20), (byte)7, 0x01, 12, 0x04, -2, 173, 27, 0, y, 0, (byte)-1, (byte)-1, null, null, -1);
    }
    
    /**
     * Every phase change goes through here: previousPhase keeps the old testPhase so question
     * setup can tell what came before (6 right, 7 wrong), phaseStep 0 makes the next increment
     * start at step 1, and screenDirty forces a full repaint of the new phase.
     */
    final void setState(byte next_state) {
        cGame.screenDirty = true;
        cGame.previousPhase = cGame.testPhase;
        cGame.testPhase = next_state;
        cGame.phaseStep = 0;
    }
    
    /////////////////////////////////////////////////
    // update
    /////////////////////////////////////////////////
    public final void updatePictures(Graphics g) throws Exception {
        
        // control post processing
        switch (cGame.testPhase) {
            
            // post process
            case 0:
                
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                // game play
                switch (cGame.phaseStep) {
                    
                    // run once
                    case 1:
                        // Loading takes one frame per step: step 1 ensures image 42 and shows the
                        // loading screen, step 2 frees the previous resources and loads the sprite
                        // index, step 3 builds the round, and step 4 sets the timer and opens the
                        // intro.
                        cGame.ensureImage(42);
                        cGame.screenDirty = true;
                        break;
                    
                    // clean up resources
                    case 2:
                        
                        // reset progress
                        cGame.menuIndex = 0;
                        
                        // clean up
                        if (cGame.mode == 1)
                            cGame.completeStage(cGame.playerProfiles[cGame.currentPlayer]);
                        
                        // In mode 1 completeStage runs for the current player first; then
                        // releaseResources is called before images 0x20 and 37 are ensured for
                        // this game.
                        cGame.releaseResources(false);
                        
                        cGame.ensureImage(0x20);
                        cGame.ensureImage(37);
                        
                        cGame.loadSpriteIndex();
                        cGame.screenDirty = true;
                        break;
                    
                    // load data
                    case 3: {
                        // reset answers
                        cGame.answerMarks = new short[5];
                        
                        // set answers
                        for (int n = 0; n < 5; n++) cGame.answerMarks[n] = 0;
                        
                        // generate question set
                        Vector question_list = new Vector();
                        
                        // generate question list
                        for (int n = 0; n < 12; n++) question_list.addElement(new Integer(n));
                        
                        // randomize questions
                        cGame.questionIds = new short[5];
                        // Five distinct ids from 0 to 11: each pick is removed from the Vector, so
                        // no question repeats within a round.
                        for (int n = 0; n < 5; n++) {
                            int index = cGame.nextRandom(question_list.size());
                            cGame.questionIds[n] = (byte)((Integer)question_list.elementAt(index)).intValue();
                            question_list.removeElementAt(index);
                        }
                        
                        // generate choices
                        cGame.choiceIds = new short[4];
                        
                        // draw background
                        handleIntro(g, (byte)0x00);
                        
                        // canvas points
                        if (cGame.canvasArea == null) cGame.canvasArea = new Point2D(51, 137);
                        // Defaults are applied only when an area is still null; areas kept from an
                        // earlier game keep their values.
                        if (cGame.textpadArea == null) cGame.textpadArea = new Point2D(187, 85);
                        
                        // repaint screen
                        cGame.screenDirty = true;
                        break;
                    }
                    
                    // resume
                    default:
                        // Step 4: image 42 is released and the timer starts at ((2 - difficulty) *
                        // 15 + 30) * 1000, which is 60000 ms at difficulty 0 and 30000 ms at
                        // difficulty 2.
                        cGame.releaseImage(42);
                        System.gc();
                        cGame.ensureImage(20);
                        
                        // reset values
                        cGame.score = 0;
                        
                        // set timer
                        cGame.dragDeltaX = ((2-cGame.difficulty)*15+30)*1000;
                        
                        // clear timer & question
                        cGame.dragDeltaY = cGame.dragDeltaX + 1000;
                        
                        // continue
                        setState((byte)1);
                        
                        // set default solution
                        cGame.questionIndex = 100;
                        // 100 is the no-question-yet value: state 4 turns questionIndex 100 into 0
                        // for the first question and adds one for each later one.
                        cGame.listLast = 100;
                        break;
                }
                
                // paint loading bar		
                if (cGame.screenDirty) {
                    cGame.screenDirty = false;
                    switch(cGame.phaseStep) {
                        case 1:
                        case 2:
                        case 3:
                            // The loading screen is redrawn only for steps 1 to 3 and only when
                            // screenDirty; returning after the check ends the frame for those
                            // steps.
                            cGame.drawLoadingScreen(g, 3, 0, true, cGame.getText(0x01, 0, -1, -1));
                            break;
                    }
                    return;
                }
                break;
            
            // run level intro
            case 1:
                
                // update
                runLevelIntro(g);
                
                // return
                return;
            
            // pre-cleanup
            case 2:
            // Pre-cleanup: the first frame releases image 26 from the intro and moves on to
            // question setup in state 4.
            case 3:
                
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                // game play
                switch (cGame.phaseStep) {
                    
                    // run once
                    case 1:
                        cGame.releaseImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                    
                    // resume
                    case 2:
                        cGame.releaseImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                }
                return;
            
            // create next question
            case 4:
                
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                // game play
                switch (cGame.phaseStep) {
                    
                    // run once
                    case 1:
                        
                        // restart question number
                        if (cGame.questionIndex == 100) cGame.questionIndex = 0;
                        
                        else cGame.questionIndex++;
                        // questionIndex runs 0 to 4 across the round; drawScoreResult ends the
                        // round once all five marks are set, before a sixth index is used.
                        break;
                    
                    // set question
                    case 2:
                        // Loads the question's picture from imd.bin into images[21].
                        cGame.loadSprite(cGame.questionIds[cGame.questionIndex]);
                        break;
                    
                    // choose random choices
                    case 3:
                        // The answer id goes to a random slot; the other three slots get distinct
                        // random ids from 0 to 11 that differ from the answer.
                        try {
                            
                            // reset
                            for (int n = 0; n < 4; n++) cGame.choiceIds[n] = -1;
                            
                            // assign solution choice and quickly randomize
                            int pos = cGame.nextRandom(4);
                            cGame.choiceIds[pos] = (byte)cGame.questionIds[cGame.questionIndex];
                            
                            // generate remaining choices
                            int rand = 0;
                            boolean used = false;
                            // n advances only past a filled slot, so an empty slot is retried
                            // until it gets an id that differs from the answer and from every slot
                            // before it; with 12 ids and 4 slots one is always available.
                            for (int n = 0; n < 4;) {
                                
                                // insert if empty
                                if (cGame.choiceIds[n] == -1) {
                                    
                                    // randomize
                                    rand = cGame.nextRandom(12);
                                    
                                    // check if new choice isn't same as answer
                                    if (rand != cGame.questionIds[cGame.questionIndex]) {
                                        
                                        // check if duplicate
                                        used = false;
                                        for (int i = 0; i < n; i++) {
                                            if (cGame.choiceIds[i] == rand) {
                                                used = true;
                                                break;
                                            }
                                        }
                                        
                                        // insert if unique
                                        if (!used) {
                                            cGame.choiceIds[n] = (byte)rand;
                                            n++;
                                        }
                                    }
                                }
                                
                                else n++;
                            }
                            
                            // game state
                            cGame.clearKeys();
                            // Keys are cleared before state 5 so a key pressed during setup does
                            // not act on the new question.
                            setState((byte)5);
                            break;
                        } catch (Exception e) {
                        }
                        break;
                }
                
                // return
                return;
            
            // question
            case 5:
                
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                // init
                switch (cGame.phaseStep) {
                    
                    // run first
                    case 1:
                        
                        // draw everything first
                        cGame.canvasDirty = true;
                        // First frame only: every region is marked dirty, listLast points at
                        // choice 0 and background 2 is drawn; later frames go straight to key
                        // handling.
                        cGame.textpadDirty = cGame.hudDirty = cGame.pauseIconDirty = true;
                        
                        // set default timer
                        cGame.dragDeltaY += 1000;
                        
                        // set default state
                        cGame.listLast = 0;
                        
                        // update screen
                        cGame.drawBackground(g, 2, null, null, -1);
                        break;
                }
                
                // game play
                switch (cGame.popKey()) {
                    
                    // exit game
                    case -6:
                        // The exit key leaves for stage 8 at once, without a result bar or saving.
                        cGame.playMidi(2);
                        cGame.advanceStage((byte)8);
                        return;
                    
                    // navigate answer table
                    case 1:
                    // Choices sit in a 2x2 grid by index: 0 top-left, 1 bottom-left, 2 top-right,
                    // 3 bottom-right. Keys 1/50 and 6/56 step by one index, 2/52 and 5/54 by two,
                    // which moves between columns; all clamp to 0..3.
                    case 50:
                        
                        // move selection
                        cGame.listLast--;
                        
                        // valid?
                        if (cGame.listLast < 0) cGame.listLast = 0;
                        
                        else cGame.textpadDirty = cGame.pauseIconDirty = true;
                        
                        // repaint
                        cGame.screenDirty = true;
                        break;
                    case 2:
                    case 52:
                        
                        // move selection
                        cGame.listLast -= 2;
                        
                        // valid?
                        if (cGame.listLast < 0) cGame.listLast = 0;
                        
                        // repaint
                        cGame.textpadDirty = cGame.screenDirty = cGame.pauseIconDirty = true;
                        break;
                    case 5:
                    case 54:
                        
                        // move selection
                        cGame.listLast += 2;
                        
                        // valid?
                        if (cGame.listLast >= cGame.choiceIds.length) cGame.listLast = (byte)(cGame.choiceIds.length - 1);
                        
                        // repaint
                        cGame.textpadDirty = cGame.screenDirty = cGame.pauseIconDirty = true;
                        break;
                    case 6:
                    case 56:
                        
                        // move selection
                        cGame.listLast++;
                        
                        // valid?
                        if (cGame.listLast >= cGame.choiceIds.length) cGame.listLast = (byte)(cGame.choiceIds.length - 1);
                        
                        else cGame.textpadDirty = cGame.pauseIconDirty = true;
                        break;
                    // Confirm compares the selected choice id with the question id; state 6 shows
                    // the right result and 7 the wrong one. Returning skips this frame's timer and
                    // drawing.
                    case 8:
                    case 53:
                        
                        // compare answer
                        if (cGame.questionIds[cGame.questionIndex] == cGame.choiceIds[cGame.listLast]) setState((byte)6);
                        else setState((byte)7);
                        return;
                }
                
                // update timer
                updateTimer(g);
                
                // draw panels
                drawPanels(g);
                
                // repaint
                if (cGame.textpadDirty) {
                    // reset
                    cGame.textpadDirty = false;
                    
                    // draw textpad
                    int y = cGame.textpadArea.x + 9;
                    
                    // clear
                    cGame.drawSprite(g, 32, 0, cGame.canvasArea.x, -1, new Point2D(0, cGame.textpadArea.x), new Point2D(240, cGame.textpadArea.x + cGame.textpadArea.y), -1);
                    
                    // draw line
                    int nx = 0, ny = cGame.textpadArea.x;
                    cGame.drawSprite(g, 0x25, nx+2, ny, 0x01, null, null, -1);
                    cGame.drawSprite(g, 0x03, 0x13, ny-2, 0x05, null, null, -1);
                    
                    // draw question
                    short promptBottom;
                    
                    // Choices start at least 29 px below the prompt top, or at the prompt's bottom
                    // if the wrapped prompt ends lower.
                    if ((promptBottom = cGame.drawWrappedText(true, g, cGame.getText(0x02, cGame.state, 3, -1), 0x35, y, 0xB6, (byte)10, (byte)0x00, null, null, (byte)1)) > y + 29) y = promptBottom;
                    else y += 29;
                    
                    // draw choices
                    for (int n = 0; n < cGame.choiceIds.length; n++) {
                        
                        nx = 0;
                        nx = (n < 2) ? 10:120;
                        ny = y + ((n%2) != 0 ? 17:0);
                        
                        // The label entry is 4 + 12 * difficulty + id, so each difficulty has its
                        // own 12 names: difficulty 1 with id 5 reads entry 21. The selected cell
                        // gets highlight 0x0B.
                        cGame.drawMenuItem(false, g, cGame.getText(0x02, cGame.state, 4+12*cGame.difficulty+cGame.choiceIds[n], -1), (byte)9, -1, 13, -1, -1, 140, 17, nx, ny, 0x15, (cGame.listLast == n ? (byte)0x0B:(byte)-1), (byte)-1, null, null, -1);
                    }
                }
                
                // paint when requested
                if (cGame.canvasDirty) {
                    // reset
                    cGame.canvasDirty = false;
                    
                    // canvas area
                    if (cGame.canvasArea == null) {
                        // Canvas fallback: top at 62, ending where a bottom-aligned textpad of
                        // height textpadArea.y begins; with height 85 the canvas height is 320 -
                        // 147 = 173.
                        int y = 320 - (cGame.textpadArea.y + 62);
                        cGame.canvasArea = new Point2D(62, y);
                    }
                    
                    // clear
                    cGame.drawSprite(g, 32, 0, cGame.canvasArea.x, -1, new Point2D(0, cGame.canvasArea.x), new Point2D(240, cGame.canvasArea.x + cGame.canvasArea.y), -1);
                    
                    // draw keys
                    int nx = (240-cGame.images[0x15].getWidth())/2;
                    // images[0x15] is index 21, where loadSprite put the question picture; it is
                    // centred horizontally and vertically in the canvas.
                    int ny = (cGame.canvasArea.y-cGame.images[0x15].getHeight())/2;
                    cGame.drawSprite(g, 0x15, nx, cGame.canvasArea.x+ny, -1, null, null, -1);
                    
                    // draw line
                    int y = cGame.canvasArea.x+cGame.canvasArea.y - 27;
                    cGame.drawSprite(g, 0x25, 0x02, y, 0x00, null, null, -1);
                    cGame.drawSprite(g, 0x03, 0x13, y-2-1, 0x08, null, null, -1);
                    return;
                }
                break;
            
            // post question
            case 6:
            case 7:
            case 8:
                // Result states share drawScoreResult with a 500 ms wait, changing both the score
                // and the question's mark.
                drawScoreResult(g, (short)500, true, true);
                return;
            
            // game over
            case 9:
                // Game over and the comparison screen are the same shared steps in every game
                // here.
                updateGameOver(g);
                return;
            
            // review
            case 10:
            case 11:
                // States 10 and 11 both show the player comparison; break ends the frame.
                updateComparison(g);
                break;
        }
    }
    
    //////////////////////////////////////////////////////////////
    // small number word
    //////////////////////////////////////////////////////////////
    public final String smallNumberWord(short num) {
        // Words for 0 to 19 are entries 4 + num of the current state's group-2 texts (entries 4 to
        // 23); any other value gives an empty string.
        switch (num) {
            case 0: return cGame.getText(2, cGame.state, 4, -1);
            case 1: return cGame.getText(2, cGame.state, 5, -1);
            case 2: return cGame.getText(2, cGame.state, 6, -1);
            case 3: return cGame.getText(2, cGame.state, 7, -1);
            case 4: return cGame.getText(2, cGame.state, 8, -1);
            case 5: return cGame.getText(2, cGame.state, 9, -1);
            case 6: return cGame.getText(2, cGame.state, 10, -1);
            case 7: return cGame.getText(2, cGame.state, 11, -1);
            case 8: return cGame.getText(2, cGame.state, 12, -1);
            case 9: return cGame.getText(2, cGame.state, 13, -1);
            case 10: return cGame.getText(2, cGame.state, 14, -1);
            case 11: return cGame.getText(2, cGame.state, 15, -1);
            case 12: return cGame.getText(2, cGame.state, 16, -1);
            case 13: return cGame.getText(2, cGame.state, 17, -1);
            case 14: return cGame.getText(2, cGame.state, 18, -1);
            case 15: return cGame.getText(2, cGame.state, 19, -1);
            case 16: return cGame.getText(2, cGame.state, 20, -1);
            case 17: return cGame.getText(2, cGame.state, 21, -1);
            case 18: return cGame.getText(2, cGame.state, 22, -1);
            case 19: return cGame.getText(2, cGame.state, 23, -1);
        }
        
        return "";
    }
    
    //////////////////////////////////////////////////////////////
    // tens word
    //////////////////////////////////////////////////////////////
    public final String tensWord(short num) {
        // Tens words for 2 to 9 are entries 22 + num (24 to 31); 0 and 1 return an empty string
        // because 10 to 19 come whole from smallNumberWord.
        switch (num) {
            case 2: return cGame.getText(2, cGame.state, 24, -1);
            case 3: return cGame.getText(2, cGame.state, 25, -1);
            case 4: return cGame.getText(2, cGame.state, 26, -1);
            case 5: return cGame.getText(2, cGame.state, 27, -1);
            case 6: return cGame.getText(2, cGame.state, 28, -1);
            case 7: return cGame.getText(2, cGame.state, 29, -1);
            case 8: return cGame.getText(2, cGame.state, 30, -1);
            case 9: return cGame.getText(2, cGame.state, 31, -1);
        }
        
        return "";
    }
    
    //////////////////////////////////////////////////////////////
    // number to equivalent words
    //////////////////////////////////////////////////////////////
    public final String numberToWords(short number) {
        // assumes to have only 4 digits
        String words = "";
        
        // in thousands
        int digit = number/1000;
        
        // check positive range
        if (digit>0) words += smallNumberWord((short)digit) + " " + cGame.getText(2, cGame.state, 33, -1) + " ";
        
        // in hundreds
        digit = (number%1000)/100;
        
        // check positive range
        if (digit>0) {
            // Hundreds add the digit word and entry 32, plus entry 34 as a connector when tens or
            // units follow: 305 gives word(3), entry 32, entry 34, word(5). Thousands before this
            // use entry 33 the same way.
            words += smallNumberWord((short)digit) + " " + cGame.getText(2, cGame.state, 32, -1);
            
            // add connector if a remainder follows
            if ((number%100)>0) words += " " + cGame.getText(2, cGame.state, 34, -1) + " ";
        }
        
        // check if below 20
        digit = (number%100)/10;
        
        // in tens
        if (digit>0)
        {
            // Tens 2 to 9 use tensWord with a hyphen before a nonzero unit: 47 gives
            // tens(4)-word(7). A tens digit of 1 takes the whole 10 to 19 word and returns, so 213
            // ends with word(13).
            if (digit>1) 
            {
                words += tensWord((short)digit);
                
                if ((number%10)>0)
                {
                    words += "-";
                }
                
            }
            
            else
            {
                words += smallNumberWord((short)(number%100));
                
                return words;
            }
        }
        
        
        // in singles
        digit = (number%10);
        
        // check positive range
        if (digit>0)
        {
            // A zero unit adds nothing unless nothing else was written, so only 0 itself yields
            // word(0); 1000 gives word(1), entry 33 and a trailing space.
            words += smallNumberWord((short)digit);
        }
        
        // check if first time
        else if (words.equals(""))
        {
            words = smallNumberWord((short)digit);
        }
        
        return words;
    }
    
    /////////////////////////////////////////////////
    // update
    /////////////////////////////////////////////////
    public final void updateNumbers(Graphics g) throws Exception {
        
        // control post processing
        switch (cGame.testPhase) {
            
            // post process
            case 0:
                
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                // game play
                switch (cGame.phaseStep) {
                    
                    // run once
                    case 1:
                        // Same loading sequence as the picture game, without the sprite index;
                        // step 3 draws the round's five numbers.
                        cGame.ensureImage(42);
                        cGame.screenDirty = true;
                        break;
                    
                    // clean up resources
                    case 2:
                        
                        // reset progress
                        cGame.menuIndex = 0;
                        
                        // clean up
                        cGame.releaseResources(false);
                        
                        cGame.ensureImage(32);
                        cGame.ensureImage(37);
                        
                        // repaint screen
                        cGame.screenDirty = true;
                        
                        break;
                    
                    // load data
                    case 3: {
                        // return to playing screen
                        cGame.screenDirty = true;
                        
                        // reset answers
                        cGame.answerMarks = new short[5];
                        
                        // set answers
                        for (int n = 0; n < 5; n++) cGame.answerMarks[n] = 0;
                        
                        // generate numbers
                        cGame.questionIds = new short[5];
                        
                        for (int n = 0; n < 5; n++) {
                            // Difficulty 0 draws from nextRandom(999) and any other difficulty
                            // from nextRandom(9999); numberToWords handles up to four digits.
                            if (cGame.difficulty == 0) cGame.questionIds[n] = (short)cGame.nextRandom(999);
                            else cGame.questionIds[n] = (short)cGame.nextRandom(9999);
                        }
                        
                        // reset label
                        cGame.message = new String("");
                        
                        // reset answers
                        cGame.lines = new String[1];
                        // lines[0] holds the expected digits of the current number as text.
                        cGame.lines[0] = new String("");
                        
                        // reset objects
                        cGame.objects = new cObject[1];
                        cGame.objects[0] = new cObject();
                        // One object holds the number words on the canvas; it is created once per
                        // round here and set up again for each question in state 4.
                        cGame.objects[0].init((byte)-1, (byte)0, -1, -1, -1, (byte)-1, (byte)-1, (byte)-1);
                        
                        // canvas positions
                        if (cGame.canvasArea == null) cGame.canvasArea = new Point2D(51, 137);
                        if (cGame.textpadArea == null) cGame.textpadArea = new Point2D(187, 85);
                        
                        // draw background
                        handleIntro(g, (byte)0x00);
                        break;
                    }
                    
                    // resume
                    default:
                        cGame.releaseImage(42);
                        System.gc();
                        // Timer: ((2 - difficulty) * 20 + 40) * 1000, which is 80000 ms at
                        // difficulty 0 and 40000 ms at difficulty 2.
                        cGame.ensureImage(20);
                        
                        // reset values
                        cGame.score = 0;
                        
                        // set timer
                        cGame.dragDeltaX = ((2-cGame.difficulty)*20+40)*1000;
                        
                        // clear timer & question
                        cGame.dragDeltaY = cGame.dragDeltaX + 1000;
                        
                        // continue
                        setState((byte)1);
                        
                        // set default solution
                        cGame.questionIndex = 100;
                        cGame.listLast = 100;
                        break;
                }
                
                // paint loading bar		
                if (cGame.screenDirty) {
                    cGame.screenDirty = false;
                    switch(cGame.phaseStep) {
                        case 1:
                        case 2:
                        case 3:
                            cGame.drawLoadingScreen(g, 3, 0, true, cGame.getText(0x01, 0, -1, -1));
                            break;
                    }
                    return;
                }
                break;
            
            // run level intro
            case 1:
                
                // update
                runLevelIntro(g);
                
                // return
                return;
            
            // pre-cleanup
            case 2:
            // Pre-cleanup matches the other games: image 26 from the intro is released in the
            // first frame and question setup (state 4) begins.
            case 3:
                
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                // game play
                switch (cGame.phaseStep) {
                    
                    // run once
                    case 1:
                        cGame.releaseImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                    // resume
                    case 2:
                        cGame.releaseImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                }
                return;
                
            case 4:
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                // game play
                switch (cGame.phaseStep) {
                    // run once
                    case 1:
                        // restart question number
                        if (cGame.questionIndex == 100) cGame.questionIndex = 0;
                        
                        else cGame.questionIndex++;
                        // After a wrong answer the index still advances: each question gets one
                        // try, and drawScoreResult has already set its mark.
                        break;
                        
                    // set string
                    case 2: {
                        // canvas positions
                        if (cGame.textpadArea == null) {
                            // Textpad fallback: height 43 + button height + 5 at the bottom of the
                            // 320-px screen; 20-px buttons give height 68 starting at y 252.
                            int height = 43+(cGame.images[19] == null ? cGame.fontHeight : cGame.images[19].getHeight())+5;
                            cGame.textpadArea = new Point2D(320-height, height);
                        }
                        
                        if (cGame.canvasArea == null) {
                            int y = 320 - (cGame.textpadArea.y + 62);
                            cGame.canvasArea = new Point2D(62, y);
                        }
                        
                        // draw number on canvas
                        short canvasTop = cGame.canvasArea.x;
                        int nw = 0;
                        short canvasHeight = cGame.canvasArea.y;
                        
                        // The question number is turned into words and set floating on objects[0]
                        // in font 9 across the canvas band, from canvasTop to its bottom.
                        String question = numberToWords(cGame.questionIds[cGame.questionIndex]);
                        
                        // add to canvas
                        cGame.textColor = 0;
                        cGame.objects[0].setupFloating(question, cGame.normalizeFont((byte)9), (byte)-1, -1, 0, canvasTop, 0xF0, canvasTop + canvasHeight);
                        cGame.textColor = -1;
                        // textColor 0 applies only while the floating object is set up; -1 is
                        // restored for the frame's other draws.
                        break;
                    }
                    
                    // set solution
                    case 3:
                        // assign answer
                        cGame.lines[0] = "" + cGame.questionIds[cGame.questionIndex];
                        
                        // reset
                        cGame.message = "";
                        
                        // set cursor
                        cGame.listLast = 0;
                        
                        // game state
                        cGame.clearKeys();
                        // The expected digits were stored in lines[0] just before, with no leading
                        // zeros, so 407 must be typed as three digits.
                        setState((byte)5);
                        break;
                }
                
                // return
                return;
                
            case 5:
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                // init
                switch (cGame.phaseStep) {
                    // run first
                    case 1:
                        // draw everything first
                        cGame.canvasDirty = true;
                        cGame.textpadDirty = cGame.hudDirty = cGame.pauseIconDirty = true;
                        
                        // set default timer
                        cGame.dragDeltaY += 1000;
                        
                        // update screen
                        cGame.drawBackground(g, 2, null, null, -1);
                        break;
                        
                    // From the second frame on one key is read per frame; canvasDirty is forced so
                    // the floating number is redrawn every frame.
                    default: {
                        cGame.canvasDirty = true;
                        int vk = cGame.popKey();
                        
                        // game play
                        switch (vk) {
                            // delete last digit
                            case -7:
                                // Key -7 removes the last typed digit; deleteIconDirty is raised
                                // only while digits remain.
                                if (cGame.message.length() > 0) {
                                    cGame.message = cGame.message.substring(0, cGame.message.length() - 1);
                                    
                                    // edit
                                    cGame.textpadDirty = cGame.pauseIconDirty = true;
                                    
                                    // check if some numbers are left
                                    if (cGame.message.length() > 0) cGame.deleteIconDirty = true;
                                }
                                break;
                                
                            // exit game
                            case -6:
                                // The exit key leaves for stage 8 at once, without a result or
                                // saving.
                                cGame.playMidi(2);
                                cGame.advanceStage((byte)8);
                                return;
                                
                            case 48:
                            case 49:
                            case 50:
                            case 51:
                            case 52:
                            case 53:
                            case 54:
                            case 55:
                            case 56:
                            case 57:
                                // vk - 48 turns the key code into its digit (53 gives 5), so keys
                                // used for navigation elsewhere are digits here. Nothing is judged
                                // until the typed length equals the answer length: for 407, typing
                                // 4, 0, 8 goes to state 7 on the third key.
                                cGame.message += "" + (vk - 48);
                                
                                // check if same length
                                if (cGame.message.length() == cGame.lines[0].length())
                                {
                                    if (cGame.message.equals(cGame.lines[0])) {
                                        setState((byte)6);
                                    }
                                    
                                    else {
                                        setState((byte)7);
                                    }
                                }
                                // repaint
                                cGame.textpadDirty = cGame.pauseIconDirty = cGame.deleteIconDirty = true;
                                break;
                        }
                        break;
                    }
                }
                
                // update timer
                updateTimer(g);
                
                // draw panels
                drawPanels(g);
                
                // paint when requested
                if (cGame.canvasDirty) {
                    // reset
                    cGame.canvasDirty = false;
                    
                    // clear number
                    cGame.drawSprite(g, 32, 0, cGame.canvasArea.x, -1, new Point2D(0, cGame.canvasArea.x), new Point2D(240, cGame.canvasArea.x + cGame.canvasArea.y), -1);
                    
                    // tick then draw advances the floating object one step per frame before
                    // painting it.
                    cGame.objects[0].tick();
                    cGame.objects[0].draw(g);
                    
                    // draw line
                    int y = cGame.canvasArea.x+cGame.canvasArea.y - 27;
                    cGame.drawSprite(g, 0x25, 0x02, y, 0x00, null, null, -1);
                    
                    // draw header
                    cGame.drawSprite(g, 0x03, 0x13, y-2-1, 0x09, null, null, -1);
                }
                
                if (cGame.textpadDirty) {
                    // reset
                    cGame.textpadDirty = false;
                    
                    // draw textpad
                    int y = cGame.textpadArea.x + 9;
                    
                    // clear
                    cGame.drawSprite(g, 32, 0, cGame.canvasArea.x, -1, new Point2D(0, cGame.textpadArea.x), new Point2D(240, cGame.textpadArea.x + cGame.textpadArea.y), -1);
                    
                    // draw line
                    int ny = cGame.textpadArea.x;
                    cGame.drawSprite(g, 0x25, 2, ny, 0x01, null, null, -1);
                    cGame.drawSprite(g, 0x03, 0x13, ny-2, 0x05, null, null, -1);
                    
                    // draw question
                    short promptBottom = cGame.drawWrappedText(true, g, cGame.getText(0x02, cGame.state, 3, -1), 0x35, y, 0xB6, (byte)10, (byte)0x00, null, null, (byte)1);
                    
                    // draw typed digits centered below
                    int pad = (cGame.textpadArea.y-(promptBottom-cGame.textpadArea.x))-cGame.fontSizeOf(cGame.normalizeFont((byte)9));
                    // Typed digits, or ---- when empty, are centred at x 120 in the space left
                    // under the prompt: pad is the textpad height minus the prompt's height minus
                    // one font-9 line, and half of it goes above the text.
                    cGame.drawText(g, (cGame.message.equals("") ? "----" : cGame.message), 0x78, promptBottom+pad/2, (byte)9, 1, null, null, -1);
                    return;
                }
                break;
            
            // post question
            case 6:
            case 7:
            case 8:
                drawScoreResult(g, (short)500, true, true);
                return;
            
            // game over
            case 9:
                updateGameOver(g);
                return;
            
            // review
            case 10:
            case 11:
                updateComparison(g);
                break;
        }
    }
    
    
    /////////////////////////////////////////////////
    // load resource section offsets
    /////////////////////////////////////////////////
    final void loadResourceIndex(String resource_name) throws Exception {
        // open resource
        InputStream is = resource_name.getClass().getResourceAsStream(resource_name);
        
        // read section offsets
        cGame.sectionCount = (byte)cGame.readInt(is);
        // File layout: a 4-byte section count, then one 4-byte cumulative end offset per section,
        // then the section data. Offsets are kept as shorts and the count as a byte, so sections
        // must end below 32768 and number at most 127.
        cGame.sectionEnds = new short[cGame.sectionCount];
        byte[] buffer = new byte[4*cGame.sectionCount];
        // readFully fills the whole offset table or throws, where a single read may return fewer
        // bytes.
        new DataInputStream(is).readFully(buffer);
        
        // assign each section their offset
        int pos = 0;
        for (int n = 0; n < cGame.sectionCount; n++) {
            // Each offset is built by bytesToInt from four bytes in file order and stored as the
            // end of section n.
            cGame.sectionEnds[n] = (short)cGame.bytesToInt(buffer[pos], buffer[pos+1], buffer[pos+2], buffer[pos+3]);
            pos += 4;
        }
        
        // free resources
        is.close();
    }
    
    /**
     * Reopens the resource, skips the 4-byte count and the offset table plus every earlier
     * section, then reads one section and returns it in upper case. Example: 3 sections ending at
     * 100, 250 and 400: entry 1 skips 16 + 100 bytes and reads 150. loadResourceIndex for the same
     * file must have run first.
     */
    final String readResourceEntry(String resource_name, int entry) throws Exception {
        InputStream is = resource_name.getClass().getResourceAsStream(resource_name);
        byte[] data = null;
        
        // read entry
        if (entry == 0) {
            data = new byte[cGame.sectionEnds[entry]];
            cGame.skipFully(is, cGame.sectionCount * 4 + 4);
        }
        
        else {
            data = new byte[cGame.sectionEnds[entry] - cGame.sectionEnds[entry-1]];
            cGame.skipFully(is, cGame.sectionCount * 4 + 4 + cGame.sectionEnds[entry-1]);
        }
        
        new DataInputStream(is).readFully(data);
        // free resources
        is.close();
        
        // return value
        return (new String(data)).toUpperCase();
    }
    
    /////////////////////////////////////////////////
    // update
    /////////////////////////////////////////////////
    public final void updateColours(Graphics g) throws Exception {
        
        // control post processing
        switch (cGame.testPhase) {
            
            // post process
            case 0:
                
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                // game play
                switch (cGame.phaseStep) {
                    
                    // run once
                    case 1:
                        // Same loading sequence; step 2 also loads the section table of c.bin, and
                        // step 3 reads the section for the current difficulty into message.
                        cGame.ensureImage(42);
                        cGame.screenDirty = true;
                        break;
                    
                    // clean up resources
                    case 2:
                        
                        // reset progress
                        cGame.menuIndex = 0;
                        
                        // clean up
                        cGame.releaseResources(false);
                        
                        cGame.ensureImage(32);
                        cGame.ensureImage(37);
                        
                        // load color data
                        loadResourceIndex("/res/c.bin");
                        
                        // repaint screen
                        cGame.screenDirty = true;
                        
                        break;
                    
                    // load data
                    case 3: {
                        // return to playing screen
                        cGame.screenDirty = true;
                        
                        // reset answers
                        cGame.answerMarks = new short[5];
                        
                        // set answers
                        for (int n = 0; n < 5; n++) cGame.answerMarks[n] = 0;
                        
                        // generate category
                        cGame.message = readResourceEntry("/res/c.bin", cGame.difficulty);
                        
                        // generate question set
                        Vector question_list = new Vector();
                        
                        // generate question list
                        for (int n = 0; n < 12; n++) question_list.addElement(new Integer(n));
                        
                        // randomize questions
                        cGame.questionIds = new short[5];
                        // message now holds this difficulty's whole colour section; the five
                        // distinct question ids from 0 to 11 select entries in it.
                        for (int n = 0; n < 5; n++) {
                            int index = cGame.nextRandom(question_list.size());
                            cGame.questionIds[n] = (byte)((Integer)question_list.elementAt(index)).intValue();
                            question_list.removeElementAt(index);
                        }
                        
                        // generate choices
                        cGame.choiceIds = new short[4];
                        
                        // lines[0] will hold the answer digit, lines[1] the text shown on the
                        // canvas, and lines[2] the choice slot whose colour tints the canvas.
                        cGame.lines = new String[3];
                        cGame.lines[0] = new String("");
                        cGame.lines[1] = new String("");
                        cGame.lines[2] = new String("");
                        
                        cGame.questionIndex = 100;
                        cGame.listLast = 0;
                        
                        // canvas points
                        if (cGame.canvasArea == null) cGame.canvasArea = new Point2D(51, 137);
                        if (cGame.textpadArea == null) cGame.textpadArea = new Point2D(187, 85);
                        
                        // draw background
                        handleIntro(g, (byte)0x00);
                        break;
                    }
                    
                    // resume
                    default:
                        cGame.releaseImage(42);
                        System.gc();
                        // Timer: ((2 - difficulty) * 15 + 30) * 1000, which is 60000 ms at
                        // difficulty 0 and 30000 ms at difficulty 2.
                        cGame.ensureImage(20);
                        
                        // reset values
                        cGame.score = 0;
                        
                        // set timer
                        cGame.dragDeltaX = ((2-cGame.difficulty)*15+30)*1000;
                        
                        // clear timer & question
                        cGame.dragDeltaY = cGame.dragDeltaX + 1000;
                        
                        // continue
                        setState((byte)1);
                        
                        // set default solution
                        cGame.questionIndex = 100;
                        cGame.listLast = 100;
                        break;
                }
                
                // paint loading bar		
                if (cGame.screenDirty) {
                    cGame.screenDirty = false;
                    switch(cGame.phaseStep) {
                        case 1:
                        case 2:
                        case 3:
                            cGame.drawLoadingScreen(g, 3, 0, true, cGame.getText(0x01, 0, -1, -1));
                            break;
                    }
                    return;
                }
                break;
            
            // run level intro
            case 1:
                
                // update
                runLevelIntro(g);
                
                // return
                return;
            
            // pre-cleanup
            case 2:
            case 3:
                
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                // game play
                switch (cGame.phaseStep) {
                    
                    // run once
                    case 1:
                        cGame.releaseImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                    
                    // resume
                    case 2:
                        cGame.releaseImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                }
                return;
            
            // create next question
            case 4:
                
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                // game play
                switch (cGame.phaseStep) {
                    
                    // run once
                    case 1:
                        
                        // restart question number
                        if (cGame.questionIndex == 100) cGame.questionIndex = 0;
                        
                        else cGame.questionIndex++;
                        // The questionIndex of 100 set while loading becomes 0 here; every later
                        // question adds one.
                        break;
                    
                    // set string
                    case 2: {
                        
                        // Entries are written as id{digit text}next-id; for id 7 the slice runs
                        // from "7{" up to "}8" and the part after '{' is kept. "7{3WORD}8" gives
                        // answer "3" and text "WORD", so even the last entry must be followed by
                        // the next id's marker.
                        String question = cGame.message.substring(cGame.message.indexOf("" + cGame.questionIds[cGame.questionIndex] + "{"), cGame.message.indexOf("}" + (cGame.questionIds[cGame.questionIndex] + 1)));
                        question = question.substring(question.indexOf("{") + 1, question.length());
                        
                        // get answer
                        cGame.lines[0] = question.substring(0, 1);
                        
                        // get shown text
                        cGame.lines[1] = question.substring(1, question.length());
                        break;
                    }
                    
                    // set solution and choices
                    case 3: {
                        
                        // reset
                        for (int n = 0; n < 4; n++) cGame.choiceIds[n] = -1;
                        
                        // generate solution
                        cGame.choiceIds[cGame.nextRandom(4)] = (byte)Integer.parseInt(cGame.lines[0]);
                        
                        // generate remaining choices
                        int rand = 0;
                        boolean used = false;
                        // Same filling loop as the picture game, with ids from nextRandom(7), the
                        // seven cases handled by the colour switches below.
                        for (int n = 0; n < 4;) {
                            
                            // insert if empty
                            if (cGame.choiceIds[n] == -1) {
                                
                                // randomize
                                rand = cGame.nextRandom(7);
                                
                                // check if new choice isn't same as answer
                                if (rand != (byte)Integer.parseInt(cGame.lines[0])) {
                                    
                                    // check if duplicate
                                    used = false;
                                    for (int i = 0; i < n; i++) {
                                        if (cGame.choiceIds[i] == rand) {
                                            used = true;
                                            break;
                                        }
                                    }
                                    
                                    // insert if unique
                                    if (!used) {
                                        cGame.choiceIds[n] = (byte)rand;
                                        n++;
                                    }
                                }
                            }
                            
                            else n++;
                        }
                        
                        // pick a color other than the solution for the text
                        int value;
                        // The canvas colour comes from the choice at slot lines[2]; the loop
                        // redraws until that slot's id is not the answer, which ends once any of
                        // the three other slots is drawn.
                        do {
                            value = cGame.nextRandom(4);
                            cGame.lines[2] = "" + value;
                        } while (cGame.choiceIds[value] == (byte)Integer.parseInt(cGame.lines[0]));
                        
                        // game state
                        cGame.clearKeys();
                        setState((byte)5);
                        break;
                    }
                }
                
                // return
                return;
            
            case 5:
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                // init
                switch (cGame.phaseStep) {
                    
                    // run first
                    case 1:
                        
                        // draw everything first
                        cGame.canvasDirty = true;
                        // First frame: all regions dirty, selection on choice 0, timer redraw
                        // forced and background drawn.
                        cGame.textpadDirty = cGame.hudDirty = cGame.pauseIconDirty = true;
                        
                        // set default state
                        cGame.listLast = 0;
                        
                        // set default timer
                        cGame.dragDeltaY += 1000;
                        
                        // update screen
                        cGame.drawBackground(g, 2, null, null, -1);
                        break;
                }
                
                // game play
                switch (cGame.popKey()) {
                    
                    // exit game
                    case -6:
                        cGame.playMidi(2);
                        cGame.advanceStage((byte)8);
                        return;
                    
                    // navigate choices
                    case 1:
                    case 50:
                        
                        // move selection
                        cGame.listLast--;
                        
                        // valid?
                        if (cGame.listLast < 0) cGame.listLast = 0;
                        
                        else cGame.textpadDirty = true;
                        
                        // repaint
                        cGame.pauseIconDirty = cGame.screenDirty = true;
                        break;
                    case 2:
                    case 52:
                        
                        // move selection
                        cGame.listLast-=2;
                        
                        // valid?
                        if (cGame.listLast < 0) cGame.listLast = 0;
                        
                        // repaint
                        cGame.textpadDirty = cGame.pauseIconDirty = cGame.screenDirty = true;
                        break;
                    
                    case 5:
                    case 54:
                        
                        // move selection
                        cGame.listLast+=2;
                        
                        // valid?
                        if (cGame.listLast >= cGame.choiceIds.length) cGame.listLast = (byte)(cGame.choiceIds.length - 1);
                        
                        // repaint
                        cGame.textpadDirty = cGame.pauseIconDirty = cGame.screenDirty = true;
                        break;
                    
                    case 6:
                    case 56:
                        
                        // move selection
                        cGame.listLast++;
                        
                        // valid?
                        if (cGame.listLast >= cGame.choiceIds.length) cGame.listLast = (byte)(cGame.choiceIds.length - 1);
                        
                        else cGame.textpadDirty = true;
                        
                        // repaint
                        cGame.pauseIconDirty = true;
                        break;
                    
                    
                    case 8:
                    case 53:
                        
                        // compare answer
                        if (cGame.choiceIds[cGame.listLast] == (byte)Integer.parseInt(cGame.lines[0])) setState((byte)6);
                        else setState((byte)7);
                        // Returning skips the timer and drawing for this frame; the result state
                        // paints from its first step.
                        return;
                }
                
                // update timer
                updateTimer(g);
                
                // draw panels
                drawPanels(g);
                
                // repaint
                if (cGame.textpadDirty) {
                    // reset
                    cGame.textpadDirty = false;
                    
                    // draw textpad
                    int y = cGame.textpadArea.x + 9;
                    
                    // clear
                    cGame.drawSprite(g, 32, 0, cGame.canvasArea.x, -1, new Point2D(0, cGame.textpadArea.x), new Point2D(240, cGame.textpadArea.x + cGame.textpadArea.y), -1);
                    
                    // draw line
                    int nx = 0, ny = cGame.textpadArea.x;
                    cGame.drawSprite(g, 0x25, nx+2, ny, 0x01, null, null, -1);
                    cGame.drawSprite(g, 0x03, 0x13, ny-2, 0x05, null, null, -1);
                    
                    // draw question
                    short promptBottom;
                    
                    if ((promptBottom = cGame.drawWrappedText(true, g, cGame.getText(0x02, cGame.state, 3, -1), 0x35, y, 0xB6, (byte)10, (byte)0x00, null, null, (byte)1)) > y + 29) y = promptBottom;
                    else y += 29;
                    
                    // draw choices
                    for (int n = 0; n < cGame.choiceIds.length; n++) {
                        
                        nx = (n < 2) ? 10:120;
                        ny = y + ((n%2) != 0 ? 17:0);
                        
                        // draw color
                        switch (cGame.choiceIds[n]) {
                            // Each choice id 0 to 6 picks a fixed RGB value for its 15 by 15
                            // swatch; the canvas switch below uses the same values except for id
                            // 4.
                            case 0: g.setColor(255); break;
                            case 1: g.setColor(16711680); break;
                            case 2: g.setColor(65280); break;
                            case 3: g.setColor(16776960); break;
                            case 4: g.setColor(16777215); break;
                            case 5: g.setColor(0); break;
                            case 6: g.setColor(9699329); break;
                        }
                        
                        // setClip resets the clip to the full 240 by 320 area at offsetX/offsetY
                        // before the raw fillRect, replacing any clip left by earlier draws.
                        g.setClip(cGame.offsetX, cGame.offsetY, 240, 320);
                        g.fillRect(cGame.offsetX + nx - 0 +16+5+1, cGame.offsetY + ny + 0, 15, 15);
                        
                        // Labels are entry 4 + id of the state's texts with a dash in front, drawn
                        // in the same 140 by 17 cells as the picture game.
                        cGame.drawMenuItem(false, g, "-" + cGame.getText(2, cGame.state, 4+cGame.choiceIds[n], -1), (byte)9, -1, 13, -1, -1, 140, 17, nx-0, ny, 0x26, (cGame.listLast == n ? (byte)0x0B:(byte)-1), (byte)-1, null, null, -1);
                    }
                }
                
                // paint when requested
                if (cGame.canvasDirty) {
                    // reset
                    cGame.canvasDirty = false;
                    
                    if (cGame.canvasArea == null) {
                        int y = 320 - (cGame.textpadArea.y + 62);
                        cGame.canvasArea = new Point2D(62, y);
                    }
                    
                    // text color
                    int color = 0;
                    // The bar colour follows the choice id in slot lines[2], a slot other than the
                    // answer's.
                    switch (cGame.choiceIds[Integer.parseInt(cGame.lines[2])]) {
                        case 0: color = 255; break;
                        case 1: color = 16711680; break;
                        case 2: color = 65280; break;
                        case 3: color = 16776960; break;
                        case 4: color = 12303291; break;
                        case 5: color = 0; break;
                        case 6: color = 9699329; break;
                    }
                    cGame.drawSprite(g, 32, 0, cGame.canvasArea.x, -1, new Point2D(0, cGame.canvasArea.x), new Point2D(240, cGame.canvasArea.x + cGame.canvasArea.y), -1);
                    // drawBar fills the canvas band with that colour, then lines[1] is centred at
                    // x 120 about half a font line above the band's middle.
                    cGame.drawBar(g, cGame.canvasArea.x, cGame.canvasArea.y - 2, 0, 240, false, color);
                    cGame.drawText(g, cGame.lines[1], 120, cGame.canvasArea.x + (cGame.canvasArea.y/2 - cGame.fontSizeOf(cGame.normalizeFont((byte)8))/2*1), (byte)8, 1, null, null, -1);
                    
                    // draw line
                    int y = cGame.canvasArea.x+cGame.canvasArea.y - 27;
                    cGame.drawSprite(g, 0x25, 0x02, y, 0x00, null, null, -1);
                    
                    // draw header
                    cGame.drawSprite(g, 0x03, 0x13, y-2-1, 0x03, null, null, -1);
                    return;
                }
                break;
            
            // post question
            case 6:
            case 7:
            case 8:
                drawScoreResult(g, (short)500, true, true);
                return;
            
            // game over
            case 9:
                updateGameOver(g);
                return;
            
            // review
            case 10:
            case 11:
                updateComparison(g);
                break;
        }
    }
    
    //////////////////////////////////////////////////////////////
    // load word list
    //////////////////////////////////////////////////////////////
    public final void loadWordList(int sentence) throws Exception {
        
        // Clears the previous sentence before loading: lines and message are dropped and each old
        // object is released; any exception during this is ignored.
        try {
            // clean
            if (cGame.lines != null) cGame.lines = null;
            cGame.message = null;
            if (cGame.objects != null) {
                for (int n = 0; n < cGame.objects.length; n++) {
                    cGame.objects[n].release();
                }
                cGame.objects = null;
            }
            System.gc();
        } catch (Exception e) {
        }
        
        // read data
        int words = 0;
        
        // read actual puzzle
        cGame.message = readResourceEntry("/res/gr1.bin", (cGame.difficulty * 10) + sentence);
        
        // check words
        char[] chars = cGame.message.toCharArray();
        // Word count is spaces + 1: "A B C" has two spaces and three words. Two spaces in a row
        // count an extra word, which the split below stores as an empty string.
        for (int n = 0; n < chars.length; n++) {
            if (chars[n] == ' ') {
                words++;
            }
        }
        
        // adjust
        words++;
        
        // assign words
        String rest = new String(cGame.message);
        
        // generate array of words
        cGame.lines = new String[words];
        // Words are cut at each space into lines; the last one takes the rest of the text.
        try {
            int pos = 0;
            while (!rest.equals("")) {
                
                // get new word
                if (rest.indexOf(" ") != -1) {
                    cGame.lines[pos] = new String(rest.substring(0, rest.indexOf(" ")));
                    rest = rest.substring(rest.indexOf(" ") + 1, rest.length());
                    pos++;
                    
                } else {
                    cGame.lines[pos] = new String(rest);
                    rest = "";
                }
            }
        } catch (Exception e) {
        }
        
        // The sentence's height wrapped at 230 px in font 10 sizes a new textpad: 31 + height + 6
        // + button height + 3, aligned to the screen bottom.
        int textHeight = cGame.drawWrappedText(false, null, cGame.message, 0x00, 0x00, 230, (byte)0x0A, (byte)0x01, null, null, (byte)1);
        textHeight += 6;
        int height = 31+textHeight+(cGame.images[19] == null ? cGame.fontHeight : cGame.images[19].getHeight())+3;
        int y = 320-height;
        
        // canvas positions
        if (cGame.textpadArea == null) cGame.textpadArea = new Point2D(y, height);
        else cGame.textpadArea.set(187, 85);
        
        // Existing areas are reset to the fixed layout 187/85 for the textpad and 51/137 for the
        // canvas; only new ones take the measured sizes.
        int cH = 320 - (cGame.textpadArea.y + 62);
        
        if (cGame.canvasArea == null) cGame.canvasArea = new Point2D(62, cH);
        else cGame.canvasArea.set(51, 137);
        
        // canvas bounds
        short canvasTop = cGame.canvasArea.x;
        short canvasHeight = cGame.canvasArea.y;
        
        // generate n positions
        int laneWidth = (239 - 20) / words;
        // The width 219 is split into one lane per word: 4 words give 54-px lanes at 0, 54, 108
        // and 162. Each word takes a random unused lane, shifted right by 10.
        Vector positions = new Vector();
        for (int n = 0; n < words; n++) positions.addElement(new Integer(n*laneWidth));
        
        // create n objects
        cGame.objects = new cObject[words];
        cGame.textColor = 0;
        for (int k = 0; k < words; k++) {
            cGame.objects[k] = new cObject();
            cGame.objects[k].init((byte)-1, (byte)0, -1, -1, -1, (byte)-1, (byte)-1, (byte)-1);
            
            int lane = cGame.nextRandom(positions.size());
            int startX = 10 + ((Integer)positions.elementAt(lane)).intValue();
            positions.removeElementAt(lane);
            
            // add to canvas
            cGame.objects[k].setupScrolling(cGame.lines[k], cGame.normalizeFont((byte)9), (byte)-1, -1, 0x01, canvasTop, 239, canvasTop + canvasHeight - 2, startX);
        }
        cGame.textColor = -1;
        
        // replace words by blanks
        for (int k = 0; k < words; k++) {
            // get word length
            int length = cGame.lines[k].length();
            
            // reset word to empty
            cGame.lines[k] = "";
            
            // one dash per letter
            for (int i = 0; i < length; i++) {
                // Each entry of lines becomes one dash per letter of its word, so a five-letter
                // word shows as -----; a word hit in the right order is written back in full.
                cGame.lines[k] += "-";
            }
        }
        
        // force garbage collect
        System.gc();
    }
    
    
    /**
     * Hit box 38 by 57 around each active object's centre: an object at x 100 and 40 px wide gives
     * x from 101 to 139, both edges exclusive. The first active object containing the cursor wins:
     * it becomes listLast, plays sound 10 and gets frame 2.
     */
    public final void checkTapHit() {
        for (int k = 0; k < cGame.objects.length; k++) {
            if (cGame.objects[k].active == 1) {
                int boxLeft = cGame.objects[k].position.x + (cGame.objects[k].size.x >> 1) - 19;
                int boxTop = cGame.objects[k].position.y + (cGame.objects[k].size.y >> 1) - 28;
                if (boxLeft < cGame.cursorPosition.x && boxTop < cGame.cursorPosition.y && boxLeft + 38 > cGame.cursorPosition.x && boxTop + 57 > cGame.cursorPosition.y) {
                    cGame.playMidi(10);
                    cGame.listLast = (byte)k;
                    cGame.objects[k].updateFrame((byte)0x02);
                    return;
                }
            }
        }
    }
    
    public final void updateWordOrder(Graphics g) throws Exception {
        // control post processing
        switch (cGame.testPhase) {
            
            // post process
            case 0:
                
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                // game play
                switch (cGame.phaseStep) {
                    
                    // run once
                    case 1:
                        // Loading takes four steps here; step 4 ensures images 0x16 and 0x17, and
                        // the loading screen is given 4 where the three-step loaders give 3.
                        cGame.ensureImage(42);
                        cGame.screenDirty = true;
                        break;
                    
                    // clean up resources
                    case 2:
                        
                        // reset progress
                        cGame.menuIndex = 0;
                        
                        // clean up
                        cGame.releaseResources(false);
                        
                        cGame.ensureImage(0x21);
                        cGame.ensureImage(38);
                        
                        // load word data
                        loadResourceIndex("/res/gr1.bin");
                        
                        // repaint screen
                        cGame.screenDirty = true;
                        
                        break;
                    
                    // load data
                    case 3: {
                        // return to playing screen
                        cGame.screenDirty = true;
                        
                        // reset answers
                        cGame.answerMarks = new short[5];
                        
                        // set answers
                        for (int n = 0; n < 5; n++) cGame.answerMarks[n] = 0;
                        
                        // generate question set
                        Vector question_list = new Vector();
                        
                        // generate question list
                        for (int n = 0; n < 10; n++) question_list.addElement(new Integer(n));
                        
                        // randomize questions
                        cGame.questionIds = new short[5];
                        // Five distinct sentence numbers from 0 to 9; loadWordList reads entry
                        // difficulty * 10 + number.
                        for (int n = 0; n < 5; n++) {
                            int index = cGame.nextRandom(question_list.size());
                            cGame.questionIds[n] = (byte)((Integer)question_list.elementAt(index)).intValue();
                            question_list.removeElementAt(index);
                        }
                        
                        // canvas positions
                        if (cGame.canvasArea == null) cGame.canvasArea = new Point2D(51, 137);
                        if (cGame.textpadArea == null) cGame.textpadArea = new Point2D(187, 85);
                        
                        // draw background
                        handleIntro(g, (byte)0x00);
                        break;
                    }
                    
                    // load game images
                    case 4:
                        cGame.ensureImage(0x16);
                        cGame.ensureImage(0x17);
                        break;
                    
                    // resume
                    default:
                        cGame.releaseImage(42);
                        System.gc();
                        // Timer: ((2 - difficulty) * 45 + 90) * 1000, which is 180000 ms at
                        // difficulty 0 and 90000 ms at difficulty 2.
                        cGame.ensureImage(20);
                        
                        // reset values
                        cGame.score = 0;
                        
                        // set timer
                        cGame.dragDeltaX = ((2-cGame.difficulty)*45+90)*1000;
                        
                        // clear timer & question
                        cGame.dragDeltaY = cGame.dragDeltaX + 1000;
                        
                        // continue
                        setState((byte)1);
                        
                        // set default solution
                        cGame.questionIndex = 100;
                        cGame.listLast = 100;
                        break;
                }
                
                // paint loading bar		
                if (cGame.screenDirty) {
                    cGame.screenDirty = false;
                    switch(cGame.phaseStep) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            cGame.drawLoadingScreen(g, 4, 0, true, cGame.getText(0x01, 0, -1, -1));
                            break;
                    }
                    return;
                }
                break;
                
            // run level intro
            case 1:
                
                // update
                runLevelIntro(g);
                
                // return
                return;
                
                // pre-cleanup
            case 2:
            case 3:
                
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                // game play
                switch (cGame.phaseStep) {
                    
                    // run once
                    case 1:
                        cGame.releaseImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                        
                        // resume
                    case 2:
                        cGame.releaseImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                }
                return;
                
            case 4:
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                // game play
                switch (cGame.phaseStep) {
                    case 1:
                        // restart question number
                        if (cGame.questionIndex == 100) cGame.questionIndex = 0;
                        
                        else cGame.questionIndex++;
                        break;
                        
                        // load word list
                    case 2:
                        // after a wrong answer, put the hit word back
                        if (cGame.previousPhase == 7) {
                            // After a wrong answer (previousPhase 7) the same sentence stays: the
                            // mis-hit word is made active again with a targetY of -(nextRandom(50)
                            // + 10), its frame and duration reset, and listLast cleared so the
                            // cursor can move again.
                            cGame.objects[cGame.listLast].targetY.set(-(cGame.nextRandom(50)+10), -1);
                            cGame.objects[cGame.listLast].active = 1;
                            cGame.objects[cGame.listLast].updateFrame((byte)0x00);
                            cGame.objects[cGame.listLast].duration = 0;
                            cGame.listLast = 100;
                        }
                        
                        else {
                            // load word set to use (+ load words)
                            loadWordList(cGame.questionIds[cGame.questionIndex]);
                            
                            // reset cursor index
                            cGame.listLast = 100;
                            
                            // default selection
                            target = 0;
                            
                            // default cursor position
                            if (cGame.cursorPosition == null) cGame.cursorPosition = new Point2D(120, cGame.canvasArea.x + cGame.canvasArea.y/2);
                            else cGame.cursorPosition.set(120, cGame.canvasArea.x + cGame.canvasArea.y/2);
                            
                            // reset size
                            if (cGame.cursorPoint == null) cGame.cursorPoint = new Point2D(cGame.images[0x17].getWidth()/2, cGame.images[0x17].getHeight()/2);
                            else cGame.cursorPoint.set(cGame.images[0x17].getWidth()/2, cGame.images[0x17].getHeight()/2);
                        }
                        // A new sentence also resets target to the first word, centres the cursor
                        // in the canvas and sets cursorPoint to half the size of image 0x17.
                        break;
                        
                        // set solution
                    case 3:
                        // set state
                        setState((byte)5);
                        // State 5 in this game uses screenDirty, not phaseStep, as its first-frame
                        // signal, so the flag is set with the state change.
                        cGame.screenDirty = true;
                        break;
                }
                
                // return
                return;
                
            case 5:
                if (cGame.screenDirty) {
                    cGame.screenDirty = false;
                    
                    // draw everything first
                    cGame.canvasDirty = true;
                    cGame.textpadDirty = cGame.hudDirty = cGame.pauseIconDirty = true;
                    
                    // set default timer
                    cGame.dragDeltaY += 1000;
                    
                    // update screen
                    cGame.drawBackground(g, 2, null, null, -1);
                }
                
                // canvasDirty is forced every frame so the words keep moving.
                cGame.canvasDirty = true;
                
                // game play
                switch (cGame.heldKey) {
                    // exit game
                    case -6:
                        cGame.playMidi(2);
                        cGame.advanceStage((byte)8);
                        return;
                        
                    // heldKey is read rather than popKey, so holding a direction moves the cursor
                    // 7 px every frame; movement stops while a word is caught (listLast not 100).
                    case 1:
                    case 50:
                        // move selection
                        if (cGame.listLast == 100) {
                            cGame.cursorPosition.y-=7;
                            // The clamps keep the cursor centre at least half the cursor image
                            // height or width inside the canvas and screen edges.
                            if (cGame.canvasArea.x + cGame.cursorPoint.y > cGame.cursorPosition.y) cGame.cursorPosition.y = (short)(cGame.canvasArea.x + cGame.cursorPoint.y);
                        }
                        break;
                        
                    case 2:
                    case 52:
                        // move selection
                        if (cGame.listLast == 100) {
                            cGame.cursorPosition.x-=7;
                            if (cGame.cursorPoint.x > cGame.cursorPosition.x) cGame.cursorPosition.x = cGame.cursorPoint.x;
                        }
                        break;
                        
                    case 5:
                    case 54:
                        // move selection
                        if (cGame.listLast == 100) {
                            cGame.cursorPosition.x+=7;
                            if (240 - cGame.cursorPoint.x < cGame.cursorPosition.x) cGame.cursorPosition.x = (short)(240 - cGame.cursorPoint.x);
                        }
                        break;
                        
                    case 6:
                    case 56:
                        // move selection
                        if (cGame.listLast == 100) {
                            cGame.cursorPosition.y+=7;
                            if (cGame.canvasArea.x + cGame.canvasArea.y - cGame.cursorPoint.y < cGame.cursorPosition.y) cGame.cursorPosition.y = (short)(cGame.canvasArea.x + cGame.canvasArea.y - cGame.cursorPoint.y);
                        }
                        break;
                        
                    // Key 53 tests for a hit only while nothing is caught.
                    case 53:
                        // check word hit
                        if (cGame.listLast == 100) checkTapHit();
                        break;
                }
                
                // update timer
                updateTimer(g);
                
                // draw panels
                drawPanels(g);
                
                // check if a word is hit
                if (cGame.canvasDirty) {
                    // reset
                    cGame.canvasDirty = false;
                    
                    // clear canvas
                    cGame.drawSprite(g, 33, 0, cGame.canvasArea.x, -1, new Point2D(0, cGame.canvasArea.x), new Point2D(240, cGame.canvasArea.x + cGame.canvasArea.y), -1);
                    
                    // draw list of words
                    for (int k = cGame.objects.length - 1; k >= 0; k--) {
                        // Drawn from the last object to the first, so lower indices are painted on
                        // top.
                        cGame.objects[k].tick();
                        cGame.objects[k].draw(g);
                    }
                    
                    // draw cursor
                    cGame.drawSprite(g, 23, cGame.cursorPosition.x - cGame.cursorPoint.x, cGame.cursorPosition.y - cGame.cursorPoint.y, -1, null, null, -1);
                    
                    // check if hit
                    if (cGame.listLast != 100 && cGame.objects[cGame.listLast].phase == 5)
                        if (cGame.listLast != target) {	// wrong order
                            // A caught word is judged when its phase reaches 5: words must be hit
                            // in index order, so catching word k while target is another index is
                            // wrong. midiPlaying is set to 0 before either result state.
                            cGame.midiPlaying = 0;
                            setState((byte)7);
                        } else {		// correct order
                            
                            // assign to item selection
                            cGame.lines[cGame.listLast] = cGame.objects[cGame.listLast].text;
                            
                            // show items
                            cGame.textpadDirty = true;
                            cGame.pauseIconDirty = true;
                            
                            // set next selection
                            target++;
                            
                            // clear selection
                            cGame.listLast = 100;
                            
                            // end puzzle
                            if (target == cGame.objects.length) {
                                // Once target reaches the object count every word has been placed
                                // in order, and the question counts as right.
                                cGame.midiPlaying = 0;
                                setState((byte)6);
                            }
                        }
                    
                    // draw line
                    int y = cGame.canvasArea.x+cGame.canvasArea.y - 27;
                    cGame.drawSprite(g, 38, 0x02, y, 0x00, null, null, -1);
                    
                    // draw header
                    cGame.drawSprite(g, 0x03, 0x13, y-2-1, 0x04, null, null, -1);
                }
                
                if (cGame.textpadDirty) {
                    // reset
                    cGame.textpadDirty = false;
                    
                    // draw textpad
                    int y = cGame.textpadArea.x + 9;
                    
                    // clear
                    cGame.drawSprite(g, 33, 0, cGame.canvasArea.x, -1, new Point2D(0, cGame.textpadArea.x), new Point2D(240, cGame.textpadArea.x + cGame.textpadArea.y), -1);
                    
                    // draw line
                    int ny = cGame.textpadArea.x;
                    cGame.drawSprite(g, 38, 2, ny, 0x01, null, null, -1);
                    cGame.drawSprite(g, 0x03, 0x13, ny-2, 0x05, null, null, -1);
                    
                    // draw question
                    short promptBottom;
                    
                    if ((promptBottom = cGame.drawWrappedText(true, g, cGame.getText(0x02, cGame.state, 3, -1), 0x35, y, 0xB6, (byte)10, (byte)0x00, null, null, (byte)1)) > y + 29) y = promptBottom;
                    else y += 29;
                    
                    // assemble with blanks
                    String sentence = "";
                    // The sentence is lines joined by single spaces: words placed so far in full,
                    // the others still as dashes.
                    for (int k = 0; k < cGame.lines.length; k++) {
                        sentence += cGame.lines[k];
                        if (k < cGame.lines.length - 1) sentence += " ";
                    }
                    
                    // draw sentence
                    cGame.drawWrappedText(true, g, sentence, 0x03, y, 235, (byte)9, (byte)0x01, null, null, (byte)1);
                    return;
                }
                break;
                
            // post question
            case 6:
            case 7:
            case 8:
                drawScoreResult(g, (short)500, true, true);
                return;
                
                // game over
            case 9:
                updateGameOver(g);
                return;
                
                // review
            case 10:
            case 11:
                updateComparison(g);
                break;
        }
    }
    
    //////////////////////////////////////////////////////////////
    // load word lists of the categories
    //////////////////////////////////////////////////////////////
    public final void loadCategories(short categoryCount) throws Exception {
        // allocate words
        cGame.categoryWords = new String[categoryCount][];
        
        // For each of the first categoryCount question ids, reads gr2.bin entry difficulty * 10 +
        // id and splits it at spaces into categoryWords[b].
        for (int b = 0; b < categoryCount; b++) {
            // read data
            int words = 0;
            
            // read category words
            cGame.message = readResourceEntry("/res/gr2.bin", (cGame.difficulty * 10) + cGame.questionIds[b]);
            
            // check words
            char[] chars = cGame.message.toCharArray();
            for (int n = 0; n < chars.length; n++) {
                if (chars[n] == ' ') words++;
            }
            
            // adjust
            words++;
            
            // allocate
            cGame.categoryWords[b] = new String[words];
            
            // assign words
            String rest = new String(cGame.message);
            
            // generate array of words
            int pos = 0;
            try {
                while (!rest.equals("")) {
                    
                    // get new word
                    if (rest.indexOf(" ") != -1) {
                        cGame.categoryWords[b][pos] = new String(rest.substring(0, rest.indexOf(" ")));
                        rest = rest.substring(rest.indexOf(" ") + 1, rest.length());
                        pos++;
                    }
                    
                    else {
                        cGame.categoryWords[b][pos] = new String(rest);
                        rest = "";
                        // message is cleared after the last word of each category.
                        cGame.message = null;
                    }
                }
            } catch (Exception e) {
            }
            
            // force garbage collect
            System.gc();
        }
    }
    
    /**
     * Catch range: horizontally within half the object's width (at least 7) of its centre,
     * vertically within 12 px; a 10-px-wide word uses 7 rather than 5. The first active match
     * becomes listLast and gets frame 3.
     */
    public final void checkProximity() {
        for (int k = 0; k < cGame.objects.length; k++) {
            if (cGame.objects[k].active == 1) {
                int centreX = cGame.objects[k].position.x + (cGame.objects[k].size.x >> 1);
                int centreY = cGame.objects[k].position.y + (cGame.objects[k].size.y >> 1);
                
                // check proximity with the cursor
                int reachX;
                if ((reachX = cGame.objects[k].size.x >> 1) < 7) reachX = 7;
                if (Math.abs(centreX - cGame.cursorPosition.x) < reachX && Math.abs(centreY - cGame.cursorPosition.y) < 12) {
                    cGame.listLast = (byte)k;
                    cGame.objects[k].updateFrame((byte)0x03);
                    return;
                }
            }
        }
    }
    
    /**
     * Builds one puzzle from the category at index category: its words are copied into lines, one
     * random word is hidden behind dashes and kept in message, and falling objects are made for
     * that word and for decoys from the other categories.
     */
    public final void selectCategory(int category) {
        
        try {
            if (cGame.lines != null) cGame.lines = null;
        } catch (Exception e) {
        }
        cGame.lines = new String[cGame.categoryWords[category].length];
        for (int n = 0; n < cGame.categoryWords[category].length; n++) cGame.lines[n] = new String(cGame.categoryWords[category][n]);
        
        // target is the hidden position: "RED BLUE GREEN" with target 1 leaves lines as RED, ----,
        // GREEN and message BLUE.
        target = (byte)cGame.nextRandom(cGame.lines.length);
        cGame.message = new String(cGame.lines[target]);
        cGame.lines[target] = "";
        for (int n = 0; n < cGame.message.length(); n++) {
            cGame.lines[target] += "-";
        }
        
        String sentence = "";
        
        for (int n = 0; n < cGame.lines.length; n++) {
            sentence += cGame.lines[n];
            if (n < cGame.lines.length - 1) sentence += " ";
        }
        
        // The shown sentence, measured at 230 px in font 10, sizes a new textpad the same way
        // loadWordList does.
        int textHeight = cGame.drawWrappedText(false, null, sentence, 0x00, 0x00, 230, (byte)0x0A, (byte)0x01, null, null, (byte)1);
        textHeight += 6;
        int height = 31+textHeight+(cGame.images[19] == null ? cGame.fontHeight : cGame.images[19].getHeight())+3;
        int y = 320-height;
        
        // canvas positions
        if (cGame.textpadArea == null) cGame.textpadArea = new Point2D(y, height);
        else cGame.textpadArea.set(187, 85);
        
        int cH = 320 - (cGame.textpadArea.y + 62);
        
        if (cGame.canvasArea == null) cGame.canvasArea = new Point2D(62, cH);
        else cGame.canvasArea.set(51, 137);
        
        // canvas bounds
        short canvasTop = cGame.canvasArea.x;
        short canvasHeight = cGame.canvasArea.y;
        
        // count words of the other categories
        int total = 0;
        // The object count is the word total of all other categories divided by 4 - difficulty:
        // four other categories of 6 words at difficulty 1 give 24 / 3 = 8 objects, the hidden
        // word plus 7 decoys.
        for (int k = 0; k < cGame.categoryWords.length; k++) if (k != category) total += cGame.categoryWords[k].length;
        
        // create n objects
        cGame.textColor = 0;
        int count;
        cGame.objects = new cObject[count = total / (4 - cGame.difficulty)];
        
        // create sentence word
        cGame.objects[0] = new cObject();
        cGame.objects[0].init((byte)-1, (byte)0, -1, -1, -1, (byte)-1, (byte)-1, (byte)-1);
        cGame.objects[0].setupFalling(cGame.message, cGame.normalizeFont((byte)9), (byte)-1, -1, 0x01, canvasTop, 0xEF, canvasTop + canvasHeight - 2);
        
        // Each decoy comes from a random category other than this one and is redrawn while its
        // text equals the hidden word, so only objects[0] carries that text.
        for (int n = 1; n < count; n++) {
            int otherCategory;
            
            // get different category
            while ((otherCategory = cGame.nextRandom(cGame.categoryWords.length)) == category) ;
            
            // get different word
            String word;
            while ((word = cGame.categoryWords[otherCategory][cGame.nextRandom(cGame.categoryWords[otherCategory].length)]).equals(cGame.message)) ;
            
            // insert with given category
            cGame.objects[n] = new cObject();
            cGame.objects[n].init((byte)-1, (byte)0, -1, -1, -1, (byte)-1, (byte)-1, (byte)-1);
            cGame.objects[n].setupFalling(word, cGame.normalizeFont((byte)9), (byte)-1, -1, 0x01, canvasTop, 0xEF, canvasTop + canvasHeight - 2);
        }
        
        cGame.textColor = -1;
    }
    
    // category game update
    public final void updateOddWord(Graphics g) throws Exception {
        // control post processing
        switch (cGame.testPhase) {
            
            // post process
            case 0:
                
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                // game play
                switch (cGame.phaseStep) {
                    
                    // run once
                    case 1:
                        // Loading in six frames: step 3 picks five categories and loads their
                        // words, step 4 only passes a frame, step 5 runs intro mode 0 and ensures
                        // the cursor image 24, and step 6 starts the timer.
                        cGame.ensureImage(42);
                        cGame.screenDirty = true;
                        break;
                    
                    // clean up resources
                    case 2:
                        
                        // reset progress
                        cGame.menuIndex = 0;
                        
                        // clean up
                        cGame.releaseResources(false);
                        
                        cGame.ensureImage(0x21);
                        cGame.ensureImage(38);
                        
                        // load word data
                        loadResourceIndex("/res/gr2.bin");
                        
                        // canvas positions
                        if (cGame.canvasArea == null) cGame.canvasArea = new Point2D(51, 137);
                        if (cGame.textpadArea == null) cGame.textpadArea = new Point2D(187, 85);
                        
                        // repaint screen
                        cGame.screenDirty = true;
                        
                        break;
                    
                    // load data
                    case 3: {
                        // return to playing screen
                        cGame.screenDirty = true;
                        
                        // reset answers
                        cGame.answerMarks = new short[5];
                        
                        // set answers
                        for (int n = 0; n < 5; n++) cGame.answerMarks[n] = 0;
                        
                        // generate question set
                        Vector question_list = new Vector();
                        
                        // generate question list
                        for (int n = 0; n < 10; n++) question_list.addElement(new Integer(n));
                        
                        // randomize questions
                        cGame.questionIds = new short[5];
                        for (int n = 0; n < 5; n++) {
                            int index = cGame.nextRandom(question_list.size());
                            cGame.questionIds[n] = (byte)((Integer)question_list.elementAt(index)).intValue();
                            question_list.removeElementAt(index);
                        }
                        
                        // load categories
                        loadCategories((short)5);
                        
                        // game state
                        cGame.clearKeys();
                        break;
                    }
                    
                    case 4:
                        break;
                    
                    // draw background
                    case 5:
                        handleIntro(g, (byte)0x00);
                        cGame.ensureImage(24);
                        break;
                    
                    // resume
                    default:
                        cGame.releaseImage(42);
                        System.gc();
                        // Timer: ((2 - difficulty) * 20 + 40) * 1000, which is 80000 ms at
                        // difficulty 0 and 40000 ms at difficulty 2.
                        cGame.ensureImage(20);
                        
                        cGame.questionIndex = 100;
                        
                        // reset values
                        cGame.score = 0;
                        
                        // set timer
                        cGame.dragDeltaX = ((2-cGame.difficulty)*20+40)*1000;
                        
                        // clear timer & question
                        cGame.dragDeltaY = cGame.dragDeltaX + 1000;
                        
                        // continue
                        setState((byte)1);
                        
                        // set default solution
                        cGame.questionIndex = 100;
                        cGame.listLast = 100;
                        break;
                }
                
                // paint loading bar		
                if (cGame.screenDirty) {
                    cGame.screenDirty = false;
                    switch(cGame.phaseStep) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            cGame.drawLoadingScreen(g, 4, 0, true, cGame.getText(0x01, 0, -1, -1));
                            break;
                    }
                    return;
                }
                break;
            
            // run level intro
            case 1:
                
                // update
                runLevelIntro(g);
                
                // return
                return;
            
            // pre-cleanup
            case 2:
            case 3:
                
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                // game play
                switch (cGame.phaseStep) {
                    
                    // run once
                    case 1:
                        cGame.releaseImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                    
                    // resume
                    case 2:
                        cGame.releaseImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                }
                return;
            
            case 4:
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                // game play
                switch (cGame.phaseStep) {
                    // run once
                    case 1:
                        // restart question number
                        if (cGame.questionIndex == 100) cGame.questionIndex = 0;
                        
                        else cGame.questionIndex++;
                        break;
                    
                    // load word list
                    case 2:
                        // after a wrong answer keep the words
                        if (cGame.previousPhase == 7) {
                            // default cursor position
                            cGame.cursorPosition.set(120, cGame.canvasArea.x + cGame.canvasArea.y/2);
                            // reset cursor index
                            cGame.listLast = 100;
                        }
                        
                        else {
                            // pick the sentence and words to use
                            selectCategory(cGame.questionIndex);
                            
                            // default cursor position
                            if (cGame.cursorPosition == null) cGame.cursorPosition = new Point2D(120, cGame.canvasArea.x + cGame.canvasArea.y/2);
                            else cGame.cursorPosition.set(120, cGame.canvasArea.x + cGame.canvasArea.y/2);
                        }
                        // Question k uses category k, since questionIndex 0 to 4 is passed to
                        // selectCategory; after a wrong answer the same falling objects stay and
                        // only the cursor is recentred.
                        break;
                    
                    // set solution
                    case 3:
                        // set state
                        setState((byte)5);
                        // As in the word-order game, state 5 keys its first frame on screenDirty.
                        cGame.screenDirty = true;
                        break;
                }
                
                // return
                return;
                
            case 5:
                if (cGame.screenDirty) {
                    cGame.screenDirty = false;
                    
                    // draw everything first
                    cGame.canvasDirty = true;
                    cGame.textpadDirty = cGame.hudDirty = cGame.pauseIconDirty = true;
                    
                    // set default timer
                    cGame.dragDeltaY += 1000;
                    
                    // update screen
                    cGame.drawBackground(g, 2, null, null, -1);
                }
                
                cGame.canvasDirty = true;
                
                // game play
                switch (cGame.heldKey) {
                    // exit game
                    case -6:
                        cGame.playMidi(2);
                        cGame.advanceStage((byte)8);
                        return;
                        
                    case 1:
                    case 50:
                        // move selection
                        if (cGame.listLast == 100) {
                            cGame.cursorPosition.y-=7;
                            // The cursor stays 12 px inside the canvas top and bottom and within x
                            // 7 to 233, matching the 7 by 12 offset at which sprite 0x18 is drawn.
                            if (cGame.canvasArea.x + 12 > cGame.cursorPosition.y) cGame.cursorPosition.y = (short)(cGame.canvasArea.x + 12);
                        }
                        break;
                        
                    case 2:
                    case 52:
                        // move selection
                        if (cGame.listLast == 100) {
                            cGame.cursorPosition.x-=7;
                            if (7 > cGame.cursorPosition.x) cGame.cursorPosition.x = 7;
                        }
                        break;
                        
                    case 5:
                    case 54:
                        // move selection
                        if (cGame.listLast == 100) {
                            cGame.cursorPosition.x+=7;
                            if (233 < cGame.cursorPosition.x) cGame.cursorPosition.x = 233;
                        }
                        break;
                        
                    case 6:
                    case 56:
                        // move selection
                        if (cGame.listLast == 100) {
                            cGame.cursorPosition.y+=7;
                            if (cGame.canvasArea.x + cGame.canvasArea.y-12 < cGame.cursorPosition.y) cGame.cursorPosition.y = (short)(cGame.canvasArea.x + cGame.canvasArea.y-12);
                        }
                        break;
                        
                    case 53:
                        // check word hit
                        if (cGame.listLast == 100) checkProximity();
                        break;
                }
                
                // update timer
                updateTimer(g);
                
                // draw panels
                drawPanels(g);
                
                // check if a word is hit
                if (cGame.canvasDirty) {
                    // reset
                    cGame.canvasDirty = false;
                    
                    // clear canvas
                    cGame.drawSprite(g, 33, 0, cGame.canvasArea.x, -1, new Point2D(0, cGame.canvasArea.x), new Point2D(240, cGame.canvasArea.x + cGame.canvasArea.y), -1);
                    
                    // draw list of words (falling)
                    for (int k = cGame.objects.length - 1; k >= 0; k--) {
                        cGame.objects[k].tick();
                        cGame.objects[k].draw(g);
                    }
                    
                    // follow the caught word
                    if (cGame.listLast != 100) {
                        // While a word is caught the cursor follows its centre, and the cursor
                        // sprite switches to frame 1.
                        cGame.cursorPosition.x = (short)(cGame.objects[cGame.listLast].position.x + (cGame.objects[cGame.listLast].size.x >> 1));
                        cGame.cursorPosition.y = (short)(cGame.objects[cGame.listLast].position.y + (cGame.objects[cGame.listLast].size.y >> 1));
                    }
                    
                    // draw cursor
                    cGame.drawSprite(g, 0x18, cGame.cursorPosition.x - 7, cGame.cursorPosition.y - 12, (cGame.listLast == 100 ? 0:1), null, null, -1);
                    
                    // check if hit
                    if (cGame.listLast != 100 && cGame.objects[cGame.listLast].phase == 5)
                        if (!cGame.message.equals(cGame.objects[cGame.listLast].text)) {		// wrong word
                            // Wrong when the caught word's text differs from the hidden word; a
                            // right word fills the blank at target and ends the question.
                            setState((byte)7);
                        } else {		// correct word
                            
                            // assign to item selection
                            cGame.lines[target] = cGame.objects[cGame.listLast].text;
                            
                            // show items
                            cGame.textpadDirty = true;
                            cGame.pauseIconDirty = true;
                            
                            // clear selection
                            cGame.listLast = 100;
                            
                            // end puzzle
                            setState((byte)6);
                        }
                    
                    // draw line
                    int y = cGame.canvasArea.x+cGame.canvasArea.y - 27;
                    cGame.drawSprite(g, 38, 0x02, y, 0x00, null, null, -1);
                    
                    // draw header
                    cGame.drawSprite(g, 0x03, 0x13, y-2-1, 0x0A, null, null, -1);
                }
                
                if (cGame.textpadDirty) {
                    // reset
                    cGame.textpadDirty = false;
                    
                    // draw textpad
                    int y = cGame.textpadArea.x + 9;
                    
                    // clear
                    cGame.drawSprite(g, 33, 0, cGame.canvasArea.x, -1, new Point2D(0, cGame.textpadArea.x), new Point2D(240, cGame.textpadArea.x + cGame.textpadArea.y), -1);
                    
                    // draw line
                    int ny = cGame.textpadArea.x;
                    cGame.drawSprite(g, 38, 2, ny, 0x01, null, null, -1);
                    cGame.drawSprite(g, 0x03, 0x13, ny-2, 0x05, null, null, -1);
                    
                    // draw question
                    short promptBottom;
                    
                    if ((promptBottom = cGame.drawWrappedText(true, g, cGame.getText(0x02, cGame.state, 3, -1), 0x35, y, 0xB6, (byte)10, (byte)0x00, null, null, (byte)1)) > y + 29) y = promptBottom;
                    else y += 29;
                    
                    // assemble with blanks
                    String sentence = "";
                    for (int k = 0; k < cGame.lines.length; k++) {
                        sentence += cGame.lines[k];
                        if (k < cGame.lines.length - 1) sentence += " ";
                    }
                    
                    // draw sentence
                    cGame.drawWrappedText(true, g, sentence, 0x03, y, 235, (byte)9, (byte)0x01, null, null, (byte)1);
                    return;
                }
                break;
                
            case 6:
            case 7:
            case 8:
                drawScoreResult(g, (short)500, true, true);
                return;
                
                // game over
            case 9:
                updateGameOver(g);
                return;
                
                // review
            case 10:
            case 11:
                updateComparison(g);
                break;
        }
    }
    
    // piece id from group and position
    public final byte pieceId(byte group, byte piece) {
        // Ids are group * 5 + piece: group 2 piece 3 gives 13, so groups and pieces 0 to 4 cover
        // ids 0 to 24.
        return (byte)(group * 5 + piece);
    }
    
    //////////////////////////////////////////////////////////////
    // create pieces
    //////////////////////////////////////////////////////////////
    public final void createPieces() {
        // One group, chosen as listLast, keeps all five pieces and the other four give three
        // random pieces each, 17 pieces in total, shuffled into lanes; questionIds ends as the
        // full group's five ids.
        Vector pieces = new Vector();
        Vector pieceIds = new Vector();
        
        try {
            // read data
            cGame.message = readResourceEntry("/res/gr3.bin", cGame.difficulty);
        } catch (Exception e) {
        }
        
        // pick the group with all pieces
        cGame.listLast = (byte)cGame.nextRandom(5);
        
        cGame.questionIds = new short[5];
        
        // generate 5 groups (the picked one keeps all 5 pieces, the others 3)
        for (int n = 0; n < 5; n++) {
            pieces.removeAllElements();
            
            for (int k = 0; k < 5; k++) pieces.addElement(new Integer(k));
            
            for (int k = 0; k < 5; k++) {
                byte index = (byte)cGame.nextRandom(pieces.size());
                byte id = pieceId((byte)n, (byte)((Integer)pieces.elementAt(index)).intValue());
                
                // For the full group every pick is also stored in questionIds; since each pick is
                // removed, the five ids are distinct.
                if (n == cGame.listLast) cGame.questionIds[k] = id;
                
                if (n != cGame.listLast) {
                    if (k < 3) {
                        pieceIds.addElement(new Integer(id));
                        pieces.removeElementAt(index);
                    }
                } else {
                    pieceIds.addElement(new Integer(id));
                    pieces.removeElementAt(index);
                }
            }
        }
        
        
        // canvas positions
        if (cGame.textpadArea == null) cGame.textpadArea = new Point2D(62, 31);
        else cGame.textpadArea.set(51, 42);
        // A new textpad sits at y 62 with height 31, so the canvas starts just below at 93;
        // existing areas get the fixed 51/42 and 92/180 layout.
        int top = cGame.textpadArea.x + cGame.textpadArea.y;
        int cH = 320 - (top + (cGame.images[19] == null ? cGame.fontHeight : cGame.images[19].getHeight())) - 3;
        
        if (cGame.canvasArea == null) cGame.canvasArea = new Point2D(top, cH);
        else cGame.canvasArea.set(92, 180);
        
        // canvas bounds
        short canvasTop = cGame.canvasArea.x;
        short canvasHeight = cGame.canvasArea.y;
        
        // generate n positions
        int laneWidth = 237 / pieceIds.size();
        // 17 pieces give lanes of 237 / 17 = 13 px, starting at x 1 up to 209.
        Vector lanes = new Vector();
        for (int n = 0; n < pieceIds.size(); n++) lanes.addElement(new Integer(n*laneWidth));
        
        // create n objects
        int pieceCount;
        cGame.objects = new cObject[pieceCount = pieceIds.size()];
        
        int slot = 0;
        cGame.textColor = 0;
        do {
            byte index = (byte)cGame.nextRandom(pieceIds.size());
            byte id = (byte)((Integer)pieceIds.elementAt(index)).intValue();
            pieceIds.removeElementAt(index);
            
            // check if this piece is in the fixed choice
            boolean inFullGroup = false;
            for (int i = 0; i < cGame.questionIds.length; i++) {
                if (cGame.questionIds[i] == id) {
                    inFullGroup = true;
                    break;
                }
            }
            
            // get start position
            int pick = cGame.nextRandom(lanes.size());
            int startX = 0x01 + ((Integer)lanes.elementAt(pick)).intValue();
            lanes.removeElementAt(pick);
            
            // Same id{...}next-id entry format as the colour game; the text after '{' is the piece
            // label.
            String question = cGame.message.substring(cGame.message.indexOf("" + id + "{"), cGame.message.indexOf("}" + (id + 1)));
            question = question.substring(question.indexOf("{") + 1, question.length());
            
            // create piece
            cGame.objects[slot] = new cObject();
            cGame.objects[slot].init((byte)slot, (byte)0, -1, -1, -1, (byte)-1, (byte)-1, (byte)-1);
            // Each piece gets the previous slot's index (slot 0 gets the last) and inFullGroup
            // marks pieces of the chosen group.
            cGame.objects[slot].setupSliding((byte)(slot == 0 ? (pieceCount-1):(slot-1)), question, (byte)9, (byte)-1, -1, 0x01, canvasTop+1, 239, canvasTop + canvasHeight-1, inFullGroup, startX);
            
            slot++;
        } while (pieceIds.size() > 0);
        cGame.textColor = -1;
        
        // clean up
        cGame.message = null;
        
        // force garbage collect
        System.gc();
    }
    
    // sliding game update
    public final void updateCatchGroup(Graphics g) throws Exception {
        // control post processing
        switch (cGame.testPhase) {
            
            // post process
            case 0:
                
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                // game play
                switch (cGame.phaseStep) {
                    
                    // run once
                    case 1:
                        // Same loading steps; step 3 builds the pieces and places the picker, step
                        // 4 ensures the picker image 0x19.
                        cGame.ensureImage(42);
                        cGame.screenDirty = true;
                        break;
                    
                    // clean up resources
                    case 2:
                        
                        // reset progress
                        cGame.menuIndex = 0;
                        
                        // clean up
                        cGame.releaseResources(false);
                        
                        cGame.ensureImage(0x22);
                        cGame.ensureImage(38);
                        
                        // load piece data
                        loadResourceIndex("/res/gr3.bin");
                        
                        // canvas positions
                        if (cGame.canvasArea == null) cGame.canvasArea = new Point2D(92, 180);
                        if (cGame.textpadArea == null) cGame.textpadArea = new Point2D(51, 42);
                        
                        // repaint screen
                        cGame.screenDirty = true;
                        
                        break;
                    
                    // load data
                    case 3: {
                        // return to playing screen
                        cGame.screenDirty = true;
                        
                        // reset cursor
                        cGame.questionIndex = 100;
                        
                        // reset answers
                        cGame.answerMarks = new short[5];
                        
                        // set answers
                        for (int n = 0; n < 5; n++) cGame.answerMarks[n] = 0;
                        
                        // create list of pieces
                        createPieces();
                        
                        // reset selection
                        target = 0;
                        
                        // reset track progress
                        cGame.menuIndex = 0;
                        
                        // picker default position
                        cGame.cursorPosition = new Point2D(120, cGame.canvasArea.x + cGame.canvasArea.y - 10 - 2);
                        
                        // picker step and release delay
                        cGame.cursorPoint = new Point2D(7, 20);
                        
                        // draw background
                        handleIntro(g, (byte)0x00);
                        // The picker starts 12 px above the canvas bottom; cursorPoint starts as a
                        // 7-px step and a 20-frame release interval.
                        break;
                    }
                    
                    // load game image
                    case 4:
                        cGame.ensureImage(0x19);
                        break;
                    
                    // resume
                    default:
                        cGame.releaseImage(42);
                        System.gc();
                        // Timer: ((2 - difficulty) * 60 + 60) * 1000, which is 180000 ms at
                        // difficulty 0. questionIndex starts at 0 here and moves only after a
                        // right answer.
                        cGame.ensureImage(20);
                        
                        // reset values
                        cGame.score = 0;
                        
                        // set timer
                        cGame.dragDeltaX = ((2-cGame.difficulty)*60+60)*1000;
                        
                        // clear timer & question
                        cGame.dragDeltaY = cGame.dragDeltaX + 1000;
                        
                        // continue
                        setState((byte)1);
                        
                        // set default solution
                        cGame.questionIndex = 0;
                        break;
                }
                
                // paint loading bar		
                if (cGame.screenDirty) {
                    cGame.screenDirty = false;
                    switch(cGame.phaseStep) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            cGame.drawLoadingScreen(g, 4, 0, true, cGame.getText(0x01, 0, -1, -1));
                            break;
                    }
                    return;
                }
                break;
            
            // run level intro
            case 1:
                
                // update
                runLevelIntro(g);
                
                // return
                return;
            
            // pre-cleanup
            case 2:
            case 3:
                
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                // game play
                switch (cGame.phaseStep) {
                    
                    // run once
                    case 1:
                        cGame.releaseImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                    
                    // resume
                    case 2:
                        cGame.releaseImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                }
                return;
            
            // game play
            case 4:
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                // game play
                switch (cGame.phaseStep) {
                    // run once
                    case 1:
                        // movement modifier
                        if (cGame.previousPhase == 6) {
                            
                            // speed increase
                            FloatInt speedUp = new FloatInt(7, -1);
                            
                            // next question
                            if (cGame.questionIndex == 100) cGame.questionIndex = 0;
                            else cGame.questionIndex++;
                            
                            // speed up the active pieces
                            for (int n = 0; n < cGame.objects.length; n++) {
                                if (cGame.objects[n].active == 1) {
                                    // speedUp is added to targetY of each active piece on every
                                    // right answer; the picker step also rises by 1 and the
                                    // release interval drops by 2, so after three right answers
                                    // they are 10 px and 14 frames.
                                    cGame.objects[n].targetY.add(speedUp);
                                }
                            }
                            
                            // faster picker and release
                            cGame.cursorPoint.x++;
                            // cursorPoint is reused here: x is the picker step and y the frames
                            // between releases.
                            cGame.cursorPoint.y-=2;
                            break;
                        }
                        
                        // wrong answer costs 5 seconds
                        if (cGame.previousPhase == 7) cGame.dragDeltaX-=5000;
                        break;
                    
                    case 2:
                        // No question text is loaded; the textpad shows text 3 + listLast, the
                        // chosen group.
                        setState((byte)5);
                        cGame.screenDirty = true;
                        break;
                }
                
                // return
                return;
            
            case 5:
                if (cGame.screenDirty) {
                    cGame.screenDirty = false;
                    
                    // draw everything first
                    cGame.textpadDirty = cGame.hudDirty = cGame.pauseIconDirty = true;
                    
                    // set default timer
                    cGame.dragDeltaY += 1000;
                    
                    // update screen
                    cGame.drawBackground(g, 2, null, null, -1);
                }
                
                // canvasDirty is forced so the pieces move every frame.
                cGame.canvasDirty = true;
                
                // game play
                switch (cGame.heldKey) {
                    // exit game
                    case -6:
                        cGame.playMidi(2);
                        cGame.advanceStage((byte)8);
                        return;
                        
                    case 2:
                    case 52:
                        // move picker
                        cGame.cursorPosition.x-=cGame.cursorPoint.x;
                        // The picker moves by cursorPoint.x each frame while held, clamped to x 37
                        // to 203 so x - 37 and x + 37 stay within 0 to 240.
                        if (37 >= cGame.cursorPosition.x) cGame.cursorPosition.x = 37;
                        break;
                        
                    case 5:
                    case 54:
                        // move picker
                        cGame.cursorPosition.x+=cGame.cursorPoint.x;
                        if (203 <= cGame.cursorPosition.x) cGame.cursorPosition.x = 203;
                        break;
                }
                
                // update timer
                updateTimer(g);
                
                // draw panels
                drawPanels(g);
                
                // check if a piece is caught
                if (cGame.canvasDirty) {
                    // reset
                    cGame.canvasDirty = false;
                    
                    // bg
                    cGame.drawSprite(g, 34, 0, cGame.textpadArea.x, -1, new Point2D(0, cGame.canvasArea.x), new Point2D(240, cGame.canvasArea.x + cGame.canvasArea.y), -1);
                    
                    // release the next piece
                    if (cGame.menuIndex > cGame.cursorPoint.y) {
                        // reset
                        cGame.menuIndex = 0;
                        
                        // menuIndex counts frames; once it passes cursorPoint.y the next active
                        // object after target, wrapping to 0, gets frame 1. With 17 objects and
                        // target 16 the search starts at 0.
                        target++;
                        if (target > cGame.objects.length - 1) target = 0;
                        while (cGame.objects[target].active != 1) {
                            target++;
                            if (target > cGame.objects.length - 1) target = 0;
                        }
                        
                        cGame.objects[target].updateFrame((byte)0x01);
                    }
                    
                    cGame.menuIndex++;
                    
                    // draw all falling pieces
                    for (int n = 0; n < cGame.objects.length; n++) {
                        cObject item;
                        
                        // draw item
                        if ((item = cGame.objects[n]).active == 1) {
                            item.tick();
                            item.draw(g);
                            
                            // check collision
                            if (item.position.y < cGame.cursorPosition.y && Math.abs(item.position.y - cGame.cursorPosition.y) <= 10) {
                                int leftGap = Math.abs(item.position.x - cGame.cursorPosition.x);
                                int middleGap = Math.abs(item.position.x + (item.size.x >> 1) - cGame.cursorPosition.x);
                                int rightGap = Math.abs(item.position.x + item.size.x - cGame.cursorPosition.x);
                                if (leftGap < 37 || middleGap < 37 || rightGap < 37) {
                                    item.updateFrame((byte)0x05);
                                    item.active = 0;
                                    // setState inside the loop does not stop it, so the remaining
                                    // pieces still tick and draw this frame.
                                    if (item.cycle == 1) setState((byte)6);
                                    else setState((byte)7);
                                }
                            }
                        }
                    }
                    
                    // picker
                    cGame.drawSprite(g, 0x19, cGame.cursorPosition.x - 37, cGame.cursorPosition.y - 5, 0x00, null, null, -1);
                    
                    short y = cGame.canvasArea.x;
                    cGame.drawSprite(g, 38, 0x02, y, 0x01, null, null, -1);
                    
                    // draw header
                    cGame.drawSprite(g, 0x03, 0x13, y-2, 0x02, null, null, -1);
                }
                
                if (cGame.textpadDirty) {
                    // reset
                    cGame.textpadDirty = false;
                    
                    // draw textpad
                    cGame.drawSprite(g, 34, 0, cGame.textpadArea.x, -1, new Point2D(0, cGame.textpadArea.x), new Point2D(240, cGame.textpadArea.x + cGame.textpadArea.y), -1);
                    
                    int y = cGame.textpadArea.x + cGame.textpadArea.y - 27;
                    cGame.drawSprite(g, 38, 0x02, y, 0x00, null, null, -1);
                    
                    // draw header
                    cGame.drawSprite(g, 0x03, 0x13, y-2-1, 0x05, null, null, -1);
                    
                    // draw question
                    String question = cGame.getText(2, cGame.state, 3 + cGame.listLast, -1);
                    
                    // The group text is drawn in font 9 if it fits 184 px, else in font 10,
                    // centred at 47 + (193 - width) / 2: a 100-px text starts at x 93.
                    if (0 <= 184 - cGame.textLength(question, cGame.normalizeFont((byte)9))) {
                        cGame.drawText(g, question, 0x2F + (193 - cGame.textLength(question, cGame.normalizeFont((byte)9)))/2, cGame.textpadArea.x + (cGame.textpadArea.y/2 - cGame.fontSizeOf(cGame.normalizeFont((byte)9))/2), (byte)9, -0x01, null, null, -1);
                        return;
                    }
                    
                    cGame.drawText(g, question, 0x2F + (193 - cGame.textLength(question, cGame.normalizeFont((byte)10)))/2, cGame.textpadArea.x + (cGame.textpadArea.y/2 - cGame.fontSizeOf(cGame.normalizeFont((byte)10))/2), (byte)10, -0x01, null, null, -1);
                    return;
                }
                break;
                
            // post question
            case 6:
                drawScoreResult(g, (short)500, true, true);
                return;
                
            case 7:
            case 8:
                // Here wrong answers cost points but leave the mark open, so the level goes on
                // until five right catches or until the timer runs out.
                drawScoreResult(g, (short)500, true, false);
                return;
                
                // game over
            case 9:
                updateGameOver(g);
                return;
                
                // review
            case 10:
            case 11:
                updateComparison(g);
                break;
        }
    }
    
    //////////////////////////////////////////////////////////////////////////
    // get reading
    //////////////////////////////////////////////////////////////////////////
    public final void loadTextEntry(String file, int index) throws Exception {
        try {
            if (cGame.lines != null) cGame.lines = null;
        } catch (Exception e) {
        }
        
        // read data
        Vector items = new Vector();
        cGame.message = new String("");
        
        // Reads rd1.bin entry difficulty * 5 + index and splits it at '&': item 0 is the reading
        // text and each later item is statement;answer. Text after the last '&' is not kept.
        String entryText = readResourceEntry("/res/rd1.bin", (cGame.difficulty * 5) + index);
        
        char[] chars = entryText.toCharArray();
        
        for (int n = 0; n < chars.length; n++) {
            if (chars[n] == '&') {
                items.addElement(new String(cGame.message));
                cGame.message = "";
            }
            
            else cGame.message += chars[n];
        }
        
        // pick a statement and its answer
        String entry = (String)items.elementAt(1 + cGame.nextRandom(items.size() - 1));
        // A random statement is picked from items 1 to size - 1 (with 4 items: 1, 2 or 3): "IS IT
        // RED;1" gives message "IS IT RED" and target 1.
        cGame.message = new String(entry.substring(0, entry.indexOf(";")));
        target = (byte)Integer.parseInt(entry.substring(entry.indexOf(";") + 1, entry.length()));
        
        // generate item font
        byte font = cGame.normalizeFont((byte)9);
        
        // statement height
        cGame.cursorPosition.x = cGame.drawWrappedText(false, null, cGame.message, 0x00, 0x00, 240, (byte)0x0A, (byte)0x01, null, null, (byte)3);
        // cursorPosition.x is reused to hold the statement's height at full width plus 12, which
        // sizes a new textpad.
        cGame.cursorPosition.x+=12;
        
        byte spare;
        byte extraHeight;
        // A statement taller than 27 px at 185 px width enlarges the textpad by the overflow plus
        // 4: a 35-px statement gives extraHeight 12.
        if ((spare = (byte)(27 - (byte)cGame.drawWrappedText(false, null, cGame.message, 0x00, 0x00, 185, (byte)0x0A, (byte)0x00, null, null, (byte)3))) < 0) extraHeight = (byte)(Math.abs(spare) + 4);
        else extraHeight = 0;
        
        // canvas
        int padHeight = 12 + cGame.cursorPosition.x + (cGame.images[19] == null ? cGame.fontHeight : cGame.images[19].getHeight())+6;
        
        int y = 320-padHeight;
        
        // canvas positions
        if (cGame.textpadArea == null) cGame.textpadArea = new Point2D(y, padHeight);
        else cGame.textpadArea.set(51, 60 + extraHeight);
        
        // Existing areas take the fixed layout: textpad 51 with height 60 + extra and canvas from
        // 110 + extra with height 164 - extra, so the canvas still ends at 274.
        int cH = 320 - (cGame.textpadArea.y + 62);
        
        if (cGame.canvasArea == null) cGame.canvasArea = new Point2D(62, cH);
        else cGame.canvasArea.set(110 + extraHeight, 164 - extraHeight);
        
        // canvas bounds
        short canvasTop = cGame.canvasArea.x;
        short canvasHeight = cGame.canvasArea.y;
        
        // create reading object
        if (cGame.objects != null) {
            // An existing objects[0] is released and reused; a new one-object array is made only
            // when none exists.
            cGame.objects[0].release();
        } else {
            cGame.objects = new cObject[1];
            cGame.objects[0] = new cObject();
        }
        
        cGame.textColor = 0;
        cGame.objects[0].init((byte)-1, (byte)0, -1, -1, -1, (byte)-1, (byte)-1, (byte)-1);
        // The reading text drops into the canvas at x 3 with width 234; the last argument grows
        // with difficulty: 10, 14, 18.
        cGame.objects[0].setupDropping((String)items.elementAt(0), font, (byte)0x03, 234, 0x01, canvasTop + 2-0, 239, canvasTop + canvasHeight - 2, 3, 10 + 4*cGame.difficulty);
        cGame.textColor = -1;
        
        // clean up
        items.removeAllElements();
        System.gc();
    }
    
    // reading game update
    public final void updateReading(Graphics g) throws Exception {
        // control post processing
        switch (cGame.testPhase) {
            
            // post process
            case 0:
                
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                // game play
                switch (cGame.phaseStep) {
                    
                    // run once
                    case 1:
                        // Loading in six frames: step 2 loads rd1.bin's section table, step 3
                        // picks the five texts and the two answer ids, step 5 runs intro mode 0,
                        // step 6 starts the timer.
                        cGame.ensureImage(42);
                        cGame.screenDirty = true;
                        break;
                    
                    // clean up resources
                    case 2:
                        
                        // reset progress
                        cGame.menuIndex = 0;
                        
                        // clean up
                        cGame.releaseResources(false);
                        
                        cGame.ensureImage(0x23);
                        cGame.ensureImage(39);
                        
                        // load reading data
                        loadResourceIndex("/res/rd1.bin");
                        
                        // canvas positions
                        if (cGame.canvasArea == null) cGame.canvasArea = new Point2D(110, 164);
                        if (cGame.textpadArea == null) cGame.textpadArea = new Point2D(51, 60);
                        
                        // repaint screen
                        cGame.screenDirty = true;
                        
                        break;
                    
                    // load data
                    case 3: {
                        // return to playing screen
                        cGame.screenDirty = true;
                        
                        // reset answers
                        cGame.answerMarks = new short[5];
                        
                        // set answers
                        for (int n = 0; n < 5; n++) cGame.answerMarks[n] = 0;
                        
                        // generate question set
                        Vector question_list = new Vector();
                        
                        // generate question list
                        for (int k = 0; k < 5; k++) question_list.addElement(new Integer(k));
                        
                        // randomize questions
                        cGame.questionIds = new short[5];
                        for (int k = 0; k < 5; k++) {
                            int index = cGame.nextRandom(question_list.size());
                            cGame.questionIds[k] = (byte)((Integer)question_list.elementAt(index)).intValue();
                            question_list.removeElementAt(index);
                        }
                        
                        // reset
                        cGame.cursorPosition = new Point2D(-1, -1);
                        
                        // create answers
                        cGame.choiceIds = new short[2];
                        
                        // The two answers are ids 0 and 1, labelled by texts 3 and 4; the
                        // statement's parsed answer in target is compared with the chosen id.
                        // cursorPosition was created just above because loadTextEntry writes into
                        // its x.
                        cGame.choiceIds[0] = 0;
                        cGame.choiceIds[1] = 1;
                        
                        cGame.questionIndex = 100;
                        cGame.listLast = 0;
                        
                        // game state
                        cGame.clearKeys();
                        break;
                    }
                    
                    case 4:
                        cGame.screenDirty = true;
                        break;
                    
                    // draw background
                    case 5:
                        cGame.screenDirty = true;
                        handleIntro(g, (byte)0x00);
                        break;
                    
                    // resume
                    default:
                        cGame.releaseImage(42);
                        System.gc();
                        // Timer: ((2 - difficulty) * 50 + 100) * 1000, which is 200000 ms at
                        // difficulty 0 and 100000 ms at difficulty 2.
                        cGame.ensureImage(20);
                        
                        // reset values
                        cGame.score = 0;
                        
                        // set timer
                        cGame.dragDeltaX = ((2-cGame.difficulty)*50+100)*1000;
                        
                        // clear timer & question
                        cGame.dragDeltaY = cGame.dragDeltaX + 1000;
                        
                        // continue
                        setState((byte)1);
                        
                        // set default solution
                        cGame.questionIndex = 100;
                        cGame.listLast = 0;
                        break;
                }
                
                // paint loading bar		
                if (cGame.screenDirty) {
                    cGame.screenDirty = false;
                    switch(cGame.phaseStep) {
                        case 1:
                        case 2:
                        case 3:
                            cGame.drawLoadingScreen(g, 5, 0, true, cGame.getText(0x01, 0, -1, -1));
                            break;
                    }
                    return;
                }
                break;
            
            // run level intro
            case 1:
                
                // update
                runLevelIntro(g);
                
                // return
                return;
            
            // pre-cleanup
            case 2:
            case 3:
                
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                // game play
                switch (cGame.phaseStep) {
                    
                    // run once
                    case 1:
                        cGame.releaseImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                    
                    // resume
                    case 2:
                        cGame.releaseImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                }
                return;
            
            // create next question
            case 4:
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                // game play
                switch (cGame.phaseStep) {
                    // run once
                    case 1:
                        // restart question number
                        if (cGame.questionIndex == 100) cGame.questionIndex = 0;
                        
                        else cGame.questionIndex++;
                        break;
                    
                    case 2:
                        // Each question loads its reading entry difficulty * 5 + question id and
                        // picks a new statement from it.
                        loadTextEntry("/res/rd1/" + "" + cGame.difficulty + "/" + cGame.questionIds[cGame.questionIndex] + ".txt", cGame.questionIds[cGame.questionIndex]);
                        break;
                    
                    case 3:
                        // game state
                        cGame.clearKeys();
                        setState((byte)5);
                        break;
                }
                
                // return
                return;
                
            case 5:
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                // init
                switch (cGame.phaseStep) {
                    // run first
                    case 1:
                        // draw everything first
                        cGame.textpadDirty = cGame.hudDirty = cGame.pauseIconDirty = true;
                        
                        // set default timer
                        cGame.dragDeltaY += 1000;
                        
                        // update screen
                        cGame.drawBackground(g, 2, null, null, -1);
                        break;
                }
                
                // canvasDirty is forced so the reading text moves every frame.
                cGame.canvasDirty = true;
                
                // game play
                switch (cGame.popKey()) {
                    // exit game
                    case -6:
                        cGame.playMidi(2);
                        cGame.advanceStage((byte)8);
                        return;
                        
                        // navigate answer table
                    case 1:
                    case 50:
                        
                        // move selection
                        cGame.listLast--;
                        
                        // valid?
                        if (cGame.listLast < 0) cGame.listLast = 0;
                        
                        else cGame.textpadDirty = true;
                        
                        // repaint
                        cGame.screenDirty = true;
                        break;
                    case 2:
                    case 52:
                        
                        // move selection
                        cGame.listLast-=2;
                        
                        // valid?
                        if (cGame.listLast < 0) cGame.listLast = 0;
                        
                        // repaint
                        cGame.textpadDirty = cGame.screenDirty = true;
                        break;
                    // With two answers side by side, every direction clamps to 0 or 1.
                    case 5:
                    case 54:
                        
                        // move selection
                        cGame.listLast+=2;
                        
                        // valid?
                        if (cGame.listLast >= cGame.choiceIds.length) cGame.listLast = (byte)(cGame.choiceIds.length - 1);
                        
                        // repaint
                        cGame.textpadDirty = cGame.screenDirty = true;
                        break;
                    case 6:
                    case 56:
                        
                        // move selection
                        cGame.listLast++;
                        
                        // valid?
                        if (cGame.listLast >= cGame.choiceIds.length) cGame.listLast = (byte)(cGame.choiceIds.length - 1);
                        
                        else cGame.textpadDirty = true;
                        break;
                        
                    case 8:
                    case 53:
                        
                        // compare answer
                        if (cGame.choiceIds[cGame.listLast] == target) setState((byte)6);
                        else setState((byte)7);
                        return;
                }
                
                // update timer
                updateTimer(g);
                
                // draw panels
                drawPanels(g);
                
                // draw the reading text
                if (cGame.canvasDirty) {
                    // reset
                    cGame.canvasDirty = false;
                    
                    
                    // clear
                    cGame.drawSprite(g, 35, 0, cGame.textpadArea.x, -1, new Point2D(0, cGame.canvasArea.x), new Point2D(240, cGame.canvasArea.x + cGame.canvasArea.y), -1);
                    
                    cGame.objects[0].tick();
                    cGame.objects[0].draw(g);
                    
                    // draw line
                    short y = cGame.canvasArea.x;
                    cGame.drawSprite(g, 39, 0x02, y, 0x01, null, null, -1);
                    
                    // draw header
                    cGame.drawSprite(g, 0x03, 0x13, y-2, 0x06, null, null, -1);
                }
                
                // statement and answers
                if (cGame.textpadDirty) {
                    // reset
                    cGame.textpadDirty = false;
                    cGame.pauseIconDirty = true;
                    
                    // extra height above the standard textpad
                    int extra = cGame.textpadArea.y - 60;
                    
                    // clear
                    if (cGame.textpadArea.y - 60 == 0) {
                        // With no extra height the pad is cleared in one piece; otherwise the
                        // lower part from x + extra and the top extra rows are cleared with two
                        // clipped draws.
                        cGame.drawSprite(g, 35, 0, cGame.textpadArea.x, -1, new Point2D(0, cGame.textpadArea.x), new Point2D(240, cGame.textpadArea.x + cGame.textpadArea.y), -1);
                    } else {
                        cGame.drawSprite(g, 35, 0, extra + cGame.textpadArea.x - 1, -1, new Point2D(0, extra + cGame.textpadArea.x), new Point2D(240, cGame.textpadArea.x + cGame.textpadArea.y), -1);
                        cGame.drawSprite(g, 35, 0, cGame.textpadArea.x, -1, new Point2D(0, cGame.textpadArea.x), new Point2D(240, cGame.textpadArea.x + extra), -1);
                    }
                    
                    int y = cGame.textpadArea.x;
                    int x = 0;
                    int lineY = cGame.textpadArea.x + cGame.textpadArea.y - 27 - 2 - 0;
                    cGame.drawSprite(g, 39, 0x02, lineY, 0x00, null, null, -1);
                    
                    // draw header
                    cGame.drawSprite(g, 0x03, 0x13, lineY-2-1, 0x05, null, null, -1);
                    
                    // draw statement
                    cGame.textColor = 0;
                    short statementHeight = cGame.drawWrappedText(false, null, cGame.message, 53, 0, 185, (byte)10, (byte)0, null, null, (byte)3);
                    // The statement sits in the 27-px band above the textpad bottom: centred when
                    // it fits (height 15 moves it 6 px down), or raised by extra when the pad was
                    // enlarged.
                    cGame.drawWrappedText(true, g, cGame.message, 53, cGame.textpadArea.x + cGame.textpadArea.y - 27 + (extra > 0 ? -extra : (27 - statementHeight)/2), 185, (byte)10, (byte)0, null, null, (byte)3);
                    cGame.textColor = -1;
                    
                    // Answers sit 15 px below the textpad top, at x 10 and x 120.
                    y += 15;
                    
                    // draw answers
                    for (int n = 0; n < cGame.choiceIds.length; n++) {
                        x = (n == 0) ? 10:120;
                        cGame.drawMenuItem(true, g, cGame.getText(2, cGame.state, 3 + cGame.choiceIds[n], -1), (byte)9, -1, 13, -1, -1, 140, 12, x, y, 21, (cGame.listLast == n ? (byte)0x0B:(byte)-1), (byte)-1, null, null, -1);
                    }
                }
                break;
            
            // post question
            case 6:
            case 7:
            case 8:
                drawScoreResult(g, (short)500, true, true);
                return;
            
            // game over
            case 9:
                updateGameOver(g);
                return;
            
            // review
            case 10:
            case 11:
                updateComparison(g);
                break;
        }
    }
    
    //////////////////////////////////////////////////////////////////////////////
    // get word
    //////////////////////////////////////////////////////////////////////////////
    public final void loadWrappedText(String file, int index) throws Exception {
        // Every old object is released and nulled before the text is read; exceptions during this
        // are ignored.
        try {
            if (cGame.objects != null) {
                
                // free
                for (int n = 0; n < cGame.objects.length; n++) {
                    cGame.objects[n].release();
                    cGame.objects[n] = null;
                }
                
                cGame.objects = null;
            }
            
            // clear memory
            System.gc();
        } catch (Exception e) {
        }
        
        String t = "";
        
        // read data
        cGame.message = new String("");
        Vector words = new Vector();
        
        String title = null;
        boolean afterTitle = false;
        
        // read text; the part up to '}' is the title, then words separated by spaces or '&'
        String entryText = readResourceEntry("/res/rd2.bin", (cGame.difficulty * 10) + index);
        char[] chars = entryText.toCharArray();
        
        // Characters collect in message; the first '}' turns the text so far into the title. After
        // it, each ' ' or '&' ends a word: the word with its first marker character goes into
        // words, and t gets it without the marker plus a space for ' '. Before the title a space
        // is kept and '&' dropped. "BOOK}1THE #CAT&" gives title BOOK, words 1THE and #CAT, and t
        // "THE CAT".
        for (int d = 0; d < chars.length; d++) {
            char ch = chars[d];
            
            switch (ch) {
                case ' ':
                case '&':
                    if (afterTitle) {
                        // plain text without the marker
                        t += cGame.message.substring(1, cGame.message.length());
                        if (ch == ' ') t += " ";
                        
                        words.addElement(new String(cGame.message));
                        cGame.message = "";
                        break;
                    }
                    
                    if (ch == ' ') cGame.message += ch;
                    break;
                
                // title
                case '}':
                    title = new String(cGame.message);
                    cGame.message = "";
                    afterTitle = true;
                    break;
                
                default:
                    cGame.message += ch;
                    break;
            }
        }
        
        // canvas
        int padHeight = 31+(cGame.images[19] == null ? cGame.fontHeight : cGame.images[19].getHeight())+3;
        int y = 320-padHeight;
        
        // canvas positions
        if (cGame.textpadArea == null) cGame.textpadArea = new Point2D(y, padHeight);
        else cGame.textpadArea.set(51, 42);
        
        int cH = 320 - (cGame.textpadArea.y + 62);
        
        if (cGame.canvasArea == null) cGame.canvasArea = new Point2D(62, cH);
        else cGame.canvasArea.set(92, 180);
        
        // canvas bounds
        int w = 0;
        short canvasTop = cGame.canvasArea.x;
        short canvasHeight = cGame.canvasArea.y;
        
        // generate item font and height
        byte font;
        // lineHeight is the font-9 height; lines of words are placed lineHeight + 6 apart.
        byte lineHeight = cGame.fontSizeOf(font = cGame.normalizeFont((byte)9));
        
        // height of the whole text
        short textHeight = cGame.drawWrappedText(false, null, t, 0x00, 0x00, 238, font, (byte)-1, null, null, (byte)3);
        System.gc();
        
        int dy = 0;
        int idx = 0;
        
        // create n objects
        cGame.textColor = 0;
        cGame.objects = new cObject[words.size()];
        
        // Words fill lines below 238 px: a word fits while the running width including its
        // trailing space stays under 238. Widths 100 and 120 fit (220); a third of 30 makes 250,
        // ends the line and stays first for the next one. Every object starts below the canvas
        // bottom, each line dy lower.
        while (words.size() > 0) {
            int pos = 0;
            
            // fill a line
            while (pos < 238 && words.size() > 0) {
                String markedWord = (String)words.elementAt(0);
                
                int group = -1;
                // A leading '#' means no group (-1); a digit there is parsed as the group id
                // passed to the object.
                if (!markedWord.substring(0, 1).equals("#")) group = Integer.parseInt(markedWord.substring(0, 1));
                
                String text = new String(markedWord.substring(1, markedWord.length()));
                
                w = cGame.textLength(text + " ", font);
                
                if ((pos += w) < 238) {
                    cGame.objects[idx] = new cObject();
                    
                    // initialize object
                    cGame.objects[idx].init((byte)-1, (byte)0, -1, -1, -1, (byte)-1, (byte)-1, (byte)-1);
                    // Each word starts at x 1 + its place in the line and receives its group, 8 +
                    // 3 * difficulty and the whole text's height.
                    cGame.objects[idx].setupBouncing(text, font, (byte)-1, -1, 0x01, canvasTop+2, 239, canvasTop+canvasHeight-2, 1 + (pos - w), canvasTop + canvasHeight + dy, 8 + 3*cGame.difficulty, textHeight, group);
                    idx++;
                    
                    // remove assigned word from text block
                    words.removeElementAt(0);
                }
            }
            
            // set vertical position for next line
            dy += lineHeight + 6;
        }
        // message ends as the title, which the find-groups textpad shows.
        cGame.textColor = -1;
        
        // assign title
        cGame.message = new String(title);
        
        // clean up
        System.gc();
    }
    
    public final void updateFindGroups(Graphics g) throws Exception {
        // control post processing
        switch (cGame.testPhase) {
            
            // post process
            case 0:
                
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                // game play
                switch (cGame.phaseStep) {
                    
                    // run once
                    case 1:
                        // Loading in five frames: step 2 loads rd2.bin's table, step 3 picks one
                        // of 10 texts and builds its words, step 4 ensures cursor image 23 and
                        // centres the cursor, step 5 starts the timer.
                        cGame.ensureImage(42);
                        cGame.screenDirty = true;
                        break;
                    
                    // clean up resources
                    case 2:
                        
                        // reset progress
                        cGame.menuIndex = 0;
                        
                        // clean up
                        cGame.releaseResources(false);
                        
                        cGame.ensureImage(0x24);
                        cGame.ensureImage(39);
                        
                        // load text data
                        loadResourceIndex("/res/rd2.bin");
                        
                        // canvas positions
                        if (cGame.canvasArea == null) cGame.canvasArea = new Point2D(92, 180);
                        if (cGame.textpadArea == null) cGame.textpadArea = new Point2D(51, 42);
                        
                        // repaint screen
                        cGame.screenDirty = true;
                        
                        break;
                    
                    // load data
                    case 3: {
                        // return to playing screen
                        cGame.screenDirty = true;
                        
                        // reset answers
                        cGame.answerMarks = new short[5];
                        
                        // set answers
                        for (int n = 0; n < 5; n++) cGame.answerMarks[n] = 0;
                        
                        // reset cursor
                        cGame.questionIndex = 100;
                        
                        // pick book
                        cGame.listLast = (byte)cGame.nextRandom(10);
                        
                        // load book
                        loadWrappedText("/res/rd2/" + "" + cGame.difficulty + "/" + cGame.listLast + ".txt", cGame.listLast);
                        
                        // draw background
                        handleIntro(g, (byte)0x00);
                        break;
                    }
                    
                    // load cursor
                    case 4:
                        // cursorPoint is half the cursor image size, plus one vertically, and is
                        // used both to draw the cursor and to clamp it.
                        cGame.ensureImage(23);
                        
                        // reset default
                        cGame.cursorPosition = new Point2D(120, cGame.canvasArea.x + cGame.canvasArea.y/2);
                        
                        // reset size
                        cGame.cursorPoint = new Point2D(cGame.images[0x17].getWidth()/2, cGame.images[0x17].getHeight()/2+1);
                        break;
                    
                    // resume
                    default:
                        cGame.releaseImage(42);
                        System.gc();
                        // Timer: ((2 - difficulty) * 15 + 30) * 1000, which is 60000 ms at
                        // difficulty 0 and 30000 ms at difficulty 2.
                        cGame.ensureImage(20);
                        
                        // reset values
                        cGame.score = 0;
                        
                        // set timer
                        cGame.dragDeltaX = ((2-cGame.difficulty)*15+30)*1000;
                        
                        // clear timer & question
                        cGame.dragDeltaY = cGame.dragDeltaX + 1000;
                        
                        // continue
                        setState((byte)1);
                        
                        // set default solution
                        cGame.questionIndex = 0;
                        break;
                }
                
                // paint loading bar		
                if (cGame.screenDirty) {
                    cGame.screenDirty = false;
                    switch(cGame.phaseStep) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            cGame.drawLoadingScreen(g, 4, 0, true, cGame.getText(0x01, 0, -1, -1));
                            break;
                    }
                    return;
                }
                break;
            
            // run level intro
            case 1:
                
                // update
                runLevelIntro(g);
                
                // return
                return;
            
            // pre-cleanup
            case 2:
            case 3:
                
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                // game play
                switch (cGame.phaseStep) {
                    
                    // run once
                    case 1:
                        cGame.releaseImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                    
                    // resume
                    case 2:
                        cGame.releaseImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                }
                return;
            
            // next question
            case 4:
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                switch (cGame.phaseStep) {
                    case 1:
                        // A right answer also makes the words rise 0.3 px a frame faster.
                        if (cGame.previousPhase == 6) {
                            // next question
                            if (cGame.questionIndex == 100) cGame.questionIndex = 0;
                            else cGame.questionIndex++;
                            
                            // change word movement
                            FloatInt step = new FloatInt(3, -1);
                            // The step is subtracted from every object, active or not, where the
                            // catch game adds to active pieces only.
                            for (int n = 0; n < cGame.objects.length; n++) {
                                cGame.objects[n].targetY.subtract(step);
                            }
                        }
                        
                        // wrong answer costs 5 seconds
                        if (cGame.previousPhase == 7) cGame.dragDeltaX -= 5000;
                        break;
                        
                    case 2:
                        // One frame after the update above, state 5 starts.
                        setState((byte)5);
                        break;
                }
                return;
                
            case 5:
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                // The first frame marks textpad and HUD dirty, forces the timer redraw and draws
                // the background.
                switch (cGame.phaseStep) {
                    // run first
                    case 1:
                        // draw everything first
                        cGame.textpadDirty = cGame.hudDirty = true;
                        
                        // set default timer
                        cGame.dragDeltaY += 1000;
                        
                        // update screen
                        cGame.drawBackground(g, 2, null, null, -1);
                        break;
                }
                
                // canvasDirty is forced so the words move every frame.
                cGame.canvasDirty = true;
                
                // game play
                switch (cGame.heldKey) {
                    // exit game
                    case -6:
                        cGame.playMidi(2);
                        cGame.advanceStage((byte)8);
                        return;
                        
                    // Same held-key cursor movement and clamps as the word-order game, without the
                    // caught-word lock.
                    case 1:
                    case 50:
                        // move cursor
                        cGame.cursorPosition.y-=7;
                        if (cGame.canvasArea.x + cGame.cursorPoint.y > cGame.cursorPosition.y) cGame.cursorPosition.y = (short)(cGame.canvasArea.x + cGame.cursorPoint.y);
                        break;
                        
                    case 2:
                    case 52:
                        // move cursor
                        cGame.cursorPosition.x-=7;
                        if (cGame.cursorPoint.x > cGame.cursorPosition.x) cGame.cursorPosition.x = cGame.cursorPoint.x;
                        break;
                        
                    case 5:
                    case 54:
                        // move cursor
                        cGame.cursorPosition.x+=7;
                        if (240 - cGame.cursorPoint.x < cGame.cursorPosition.x) cGame.cursorPosition.x = (short)(240 - cGame.cursorPoint.x);
                        break;
                        
                    case 6:
                    case 56:
                        // move cursor
                        cGame.cursorPosition.y+=7;
                        if (cGame.canvasArea.x + cGame.canvasArea.y-cGame.cursorPoint.y < cGame.cursorPosition.y) cGame.cursorPosition.y = (short)(cGame.canvasArea.x + cGame.canvasArea.y-cGame.cursorPoint.y);
                        break;
                        
                    case 53:
                        // check word hit
                        for (int n = 0; n < cGame.objects.length; n++) {
                            // Each object under the cursor whose colour is still 16777215 reacts
                            // to key 53. A cycleDone of 0 or more is read as a group: that word
                            // and every word of the same group are filled with one colour and set
                            // to -1, so a group counts only once; a word with no group is filled
                            // with another colour and counts as wrong.
                            if (cGame.objects[n].contains(cGame.cursorPosition) && cGame.objects[n].color == 16777215) {
                                // word belongs to a group
                                if (cGame.objects[n].cycleDone >= 0) {
                                    cGame.objects[n].fillBackground(8847202);
                                    byte group = cGame.objects[n].cycleDone;
                                    cGame.objects[n].cycleDone = -1;
                                    
                                    for (int i = 0; i < cGame.objects.length; i++) {
                                        // same group
                                        if (group == cGame.objects[i].cycleDone) {
                                            cGame.objects[i].cycleDone = -1;
                                            cGame.objects[i].fillBackground(8847202);
                                        }
                                    }
                                    
                                    setState((byte)6);
                                }
                                // wrong word
                                else {
                                    cGame.objects[n].fillBackground(13325076);
                                    setState((byte)7);
                                }
                            }
                        }
                        break;
                }
                
                // update timer
                updateTimer(g);
                
                // draw panels
                drawPanels(g);
                
                // draw the text
                if (cGame.canvasDirty) {
                    // reset
                    cGame.canvasDirty = false;
                    
                    
                    // draw textpad
                    cGame.drawSprite(g, 0x24, 0x00, cGame.textpadArea.x, -1, new Point2D(0, cGame.canvasArea.x), new Point2D(240, cGame.canvasArea.x + cGame.canvasArea.y), -1);
                    
                    // draw
                    for (int n = 0; n < cGame.objects.length; n++) {
                        cGame.objects[n].tick();
                        cGame.objects[n].draw(g);
                    }
                    
                    // The cursor is drawn with its centre at cursorPosition.
                    cGame.drawSprite(g, 0x17, cGame.cursorPosition.x - cGame.cursorPoint.x, cGame.cursorPosition.y - cGame.cursorPoint.y, -1, null, null, -1);
                    
                    // draw line
                    short y = cGame.canvasArea.x;
                    cGame.drawSprite(g, 39, 0x02, y, 0x01, null, null, -1);
                    
                    // draw header
                    cGame.drawSprite(g, 0x03, 0x13, y-2, 0x06, null, null, -1);
                }
                
                if (cGame.textpadDirty) {
                    // reset
                    cGame.textpadDirty = false;
                    cGame.pauseIconDirty = true;
                    
                    // draw speech bubble
                    cGame.drawSprite(g, 0x24, 0x00, cGame.textpadArea.x, -1, new Point2D(0, cGame.textpadArea.x), new Point2D(240, cGame.textpadArea.x + cGame.textpadArea.y), -1);
                    
                    int y = cGame.textpadArea.x + cGame.textpadArea.y - 27 - 2;
                    cGame.drawSprite(g, 39, 0x02, y, 0x00, null, null, -1);
                    
                    // draw header
                    cGame.drawSprite(g, 0x03, 0x13, y-2-1, 0x05, null, null, -1);
                    
                    // draw title on one line if it fits
                    if (0 < 183 - cGame.textLength(cGame.message, cGame.normalizeFont((byte)9))) {
                        // The title is drawn on one line in font 9 when narrower than 183 px,
                        // centred at 47 + (191 - width) / 2; otherwise it wraps at 183 px from x
                        // 55.
                        cGame.drawText(g, cGame.message, 0x2F + (191 - cGame.textLength(cGame.message, cGame.normalizeFont((byte)9)))/2, cGame.textpadArea.x + (cGame.textpadArea.y/2 - cGame.fontSizeOf(cGame.normalizeFont((byte)9))/2), (byte)9, -0x01, null, null, -1);
                        return;
                    }
                    
                    cGame.drawWrappedText(true, g, cGame.message, 0x37, cGame.textpadArea.x + cGame.textpadArea.y - 27, 183, (byte)9, (byte)0x00, null, null, (byte)1);
                    return;
                }
                break;
            
            // post question
            case 6:
                drawScoreResult(g, (short)500, true, true);
                return;
                
            case 7:
            // Wrong answers cost points and, through state 4, 5 seconds, but leave the mark open.
            case 8:
                drawScoreResult(g, (short)500, true, false);
                return;
                
                // game over
            case 9:
                updateGameOver(g);
                return;
                
                // review
            case 10:
            case 11:
                updateComparison(g);
                break;
        }
    }
    
    //////////////////////////////////////////////////////////////////////////
    // get text with replaceable pairs
    //////////////////////////////////////////////////////////////////////////
    public final void loadPairedText(String file, int index) throws Exception {
        // read data
        cGame.message = new String("");
        // Items are split at '&': item 0 is the text and item 1 the pair list.
        Vector items = new Vector();
        
        // Reads rd3.bin entry difficulty * 5 + index.
        String entryText = readResourceEntry("/res/rd3.bin", (cGame.difficulty * 5) + index);
        
        char[] chars = entryText.toCharArray();
        
        for (int d = 0; d < chars.length; d++) {
            if (chars[d] == '&') {
                items.addElement(new String(cGame.message));
                cGame.message = "";
            }
            
            else cGame.message+=chars[d];
        }
        
        // canvas
        int padHeight = 43+(cGame.images[19] == null ? cGame.fontHeight : cGame.images[19].getHeight())+5;
        int y = 320-padHeight;
        
        // canvas positions
        if (cGame.textpadArea == null) cGame.textpadArea = new Point2D(y, padHeight);
        else cGame.textpadArea.set(51, 42);
        
        int cH = 320 - (cGame.textpadArea.y + 62);
        
        if (cGame.canvasArea == null) cGame.canvasArea = new Point2D(62, cH);
        else cGame.canvasArea.set(92, 180);
        
        // canvas bounds
        short canvasTop = cGame.canvasArea.x;
        short canvasHeight = cGame.canvasArea.y;
        
        // create text object
        if (cGame.objects != null) {
            cGame.objects[0].release();
        } else {
            cGame.objects = new cObject[1];
            cGame.objects[0] = new cObject();
        }
        
        // load text and pairs
        String text = (String)items.elementAt(0);
        String pairList = (String)items.elementAt(1);
        
        // lines is reused: lines[0] first holds the pair count digit, then the expected answer.
        if (cGame.lines == null) cGame.lines = new String[1];
        
        // collect number of pairs
        cGame.lines[0] = new String(pairList.substring(0, 1));
        
        byte pairCount;
        // Pair list: a one-digit count, then original,replacement; pairs: "2AB,CD;EF,GH;" gives AB
        // to CD and EF to GH.
        String[][] replacements = new String[pairCount = (byte)Integer.parseInt(cGame.lines[0])][2];
        String rest = pairList.substring(1, pairList.length());
        
        // cut pairs
        for (int n = 0; n < pairCount; n++) {
            replacements[n][0] = new String(rest.substring(0, rest.indexOf(",")));
            replacements[n][1] = new String(rest.substring(rest.indexOf(",") + 1, rest.indexOf(";")));
            if (n < pairCount - 1) rest = rest.substring(rest.indexOf(";") + 1, rest.length());
        }
        
        // pick how many pairs to replace; the answer is the number left unchanged
        byte replaceCount = (byte)cGame.nextRandom(pairCount);
        // replaceCount comes from nextRandom(pairCount); lines[0] stores pairCount - replaceCount
        // as the expected digit, so with 3 pairs and 1 replaced the answer is "2".
        cGame.lines[0] = new String("" + (pairCount - replaceCount));
        Vector hidden = new Vector();
        
        for (int n = 0; n < pairCount; n++) hidden.addElement(new Integer(n));
        
        // replace the picked pairs
        for (int n = 0; n < replaceCount; n++) {
            int pick = cGame.nextRandom(hidden.size());
            
            // cut string
            byte pairIndex = (byte)((Integer)hidden.elementAt(pick)).intValue();
            hidden.removeElementAt(pick);
            
            // Each replacement swaps the first occurrence of the original text; picks are removed
            // from hidden so no pair is replaced twice.
            String before = text.substring(0, text.indexOf(replacements[pairIndex][0]));
            String after = text.substring(text.indexOf(replacements[pairIndex][0]) + replacements[pairIndex][0].length(), text.length());
            
            text = before + replacements[pairIndex][1] + after;
        }
        
        cGame.textColor = 0;
        cGame.objects[0].init((byte)-1, (byte)0, -1, -1, -1, (byte)-1, (byte)-1, (byte)-1);
        // The text drops into the canvas at x 3 with width 234; the last argument is 8, 11 or 14
        // by difficulty.
        cGame.objects[0].setupDropping(text, cGame.normalizeFont((byte)9), (byte)0x03, 234, 0x01, canvasTop + 2, 239, canvasTop + canvasHeight - 2, 3, 8 + 3*cGame.difficulty);
        cGame.textColor = -1;
        
        // clean up
        items.removeAllElements();
        System.gc();
    }
    
    // text comparison game update
    public final void updateMistakes(Graphics g) throws Exception {
        // control post processing
        switch (cGame.testPhase) {
            
            // post process
            case 0:
                
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                // game play
                switch (cGame.phaseStep) {
                    
                    // run once
                    case 1:
                        // Loading in six frames: step 2 loads rd3.bin's table, step 3 picks five
                        // texts, step 5 runs intro mode 0, step 6 starts the timer.
                        cGame.ensureImage(42);
                        cGame.screenDirty = true;
                        break;
                    
                    // clean up resources
                    case 2:
                        
                        // reset progress
                        cGame.menuIndex = 0;
                        
                        // clean up
                        cGame.releaseResources(false);
                        
                        cGame.ensureImage(0x24);
                        cGame.ensureImage(39);
                        
                        // load text data
                        loadResourceIndex("/res/rd3.bin");
                        
                        // canvas positions
                        if (cGame.canvasArea == null) cGame.canvasArea = new Point2D(92, 180);
                        if (cGame.textpadArea == null) cGame.textpadArea = new Point2D(51, 42);
                        
                        // repaint screen
                        cGame.screenDirty = true;
                        
                        break;
                    
                    // load data
                    case 3: {
                        // return to playing screen
                        cGame.screenDirty = true;
                        
                        // reset answers
                        cGame.answerMarks = new short[5];
                        
                        // set answers
                        for (int n = 0; n < 5; n++) cGame.answerMarks[n] = 0;
                        
                        // generate question set
                        Vector question_list = new Vector();
                        
                        // generate question list
                        for (int n = 0; n < 5; n++) question_list.addElement(new Integer(n));
                        
                        // randomize questions
                        cGame.questionIds = new short[5];
                        for (int n = 0; n < 5; n++) {
                            int index = cGame.nextRandom(question_list.size());
                            cGame.questionIds[n] = (byte)((Integer)question_list.elementAt(index)).intValue();
                            question_list.removeElementAt(index);
                        }
                        
                        // reset answer
                        cGame.questionIndex = 100;
                        cGame.listLast = 0;
                        
                        // game state
                        cGame.clearKeys();
                        
                        System.gc();
                        break;
                    }
                    
                    case 4:
                        cGame.screenDirty = true;
                        break;
                    
                    // draw background
                    case 5:
                        cGame.screenDirty = true;
                        handleIntro(g, (byte)0x00);
                        break;
                    
                    // resume
                    default:
                        // Timer: ((2 - difficulty) * 50 + 100) * 1000, which is 200000 ms at
                        // difficulty 0 and 100000 ms at difficulty 2.
                        cGame.releaseImage(42);
                        System.gc();
                        cGame.ensureImage(20);
                        
                        // reset values
                        cGame.score = 0;
                        
                        // set timer
                        cGame.dragDeltaX = ((2-cGame.difficulty)*50+100)*1000;
                        
                        // clear timer & question
                        cGame.dragDeltaY = cGame.dragDeltaX + 1000;
                        
                        // continue
                        setState((byte)1);
                        
                        // set default solution
                        cGame.questionIndex = 100;
                        break;
                }
                
                // paint loading bar		
                if (cGame.screenDirty) {
                    cGame.screenDirty = false;
                    switch(cGame.phaseStep) {
                        case 1:
                        case 2:
                        case 3:
                            cGame.drawLoadingScreen(g, 5, 0, true, cGame.getText(0x01, 0, -1, -1));
                            break;
                    }
                    return;
                }
                break;
            
            // run level intro
            case 1:
                
                // update
                runLevelIntro(g);
                
                // return
                return;
            
            // pre-cleanup
            case 2:
            case 3:
                
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                // game play
                switch (cGame.phaseStep) {
                    
                    // run once
                    case 1:
                        cGame.releaseImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                    
                    // resume
                    case 2:
                        cGame.releaseImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                }
                return;
            
            // next question
            case 4:
                
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                // game play
                switch (cGame.phaseStep) {
                    
                    // run once
                    case 1:
                        
                        // restart question number
                        if (cGame.questionIndex == 100) cGame.questionIndex = 0;
                        
                        else cGame.questionIndex++;
                        break;
                    
                    // set text
                    case 2:
                        loadPairedText("/res/rd3/" + "" + cGame.difficulty + "/" + cGame.questionIds[cGame.questionIndex] + ".txt", cGame.questionIds[cGame.questionIndex]);
                        // message is cleared after loading because it holds the typed digit shown
                        // in the answer box.
                        cGame.message = "";
                        break;
                    
                    // set solution
                    case 3:
                        cGame.clearKeys();
                        setState((byte)5);
                        break;
                }
                
                // return
                return;
                
            case 5:
                // looping
                if (cGame.phaseStep < 10) cGame.phaseStep++;
                
                // init
                switch (cGame.phaseStep) {
                    // run first
                    case 1:
                        
                        // draw everything first
                        cGame.canvasDirty = true;
                        cGame.textpadDirty = cGame.hudDirty = true;
                        
                        // set default timer
                        cGame.dragDeltaY += 1000;
                        
                        // update screen
                        cGame.drawBackground(g, 2, null, null, -1);
                        break;
                        
                    default: {
                        // canvasDirty is forced each frame from the second on, and one key is read
                        // per frame.
                        cGame.canvasDirty = true;
                        int vk = cGame.popKey();
                        
                        // game play
                        switch (vk) {
                            // exit game
                            case -6:
                                cGame.playMidi(2);
                                cGame.advanceStage((byte)8);
                                return;
                                
                            // digit entered
                            case 48:
                            case 49:
                            case 50:
                            case 51:
                            case 52:
                            case 53:
                            case 54:
                            case 55:
                            case 56:
                            case 57:
                                // One digit key answers at once: it is compared with lines[0], and
                                // any mismatch is wrong. The rest of this frame still runs, so the
                                // answer box shows the digit as the result starts.
                                cGame.message = "" + (vk - 0x30);
                                
                                if (cGame.message.equals(cGame.lines[0])) setState((byte)6);
                                else setState((byte)7);
                                
                                // repaint with value to compare
                                cGame.textpadDirty = true;
                                break;
                        }
                        break;
                    }
                }
                
                // update timer
                updateTimer(g);
                
                // draw panels
                drawPanels(g);
                
                // draw the text
                if (cGame.canvasDirty) {
                    // reset
                    cGame.canvasDirty = false;
                    
                    // draw textpad
                    cGame.drawSprite(g, 0x24, 0x00, cGame.textpadArea.x, -1, new Point2D(0, cGame.canvasArea.x), new Point2D(240, cGame.canvasArea.x + cGame.canvasArea.y), -1);
                    
                    // draw
                    cGame.objects[0].tick();
                    cGame.objects[0].draw(g);
                    
                    // draw line
                    short y = cGame.canvasArea.x;
                    cGame.drawSprite(g, 39, 0x02, y, 0x01, null, null, -1);
                    
                    // draw header
                    cGame.drawSprite(g, 0x03, 0x13, y-2, 0x06, null, null, -1);
                }
                
                if (cGame.textpadDirty) {
                    // reset
                    cGame.textpadDirty = false;
                    cGame.pauseIconDirty = true;
                    
                    // draw speech bubble
                    cGame.drawSprite(g, 0x24, 0x00, cGame.textpadArea.x, -1, new Point2D(0, cGame.textpadArea.x), new Point2D(240, cGame.textpadArea.x + cGame.textpadArea.y), -1);
                    
                    int y = cGame.textpadArea.x + cGame.textpadArea.y - 27 - 2;
                    cGame.drawSprite(g, 39, 0x02, y, 0x00, null, null, -1);
                    
                    // draw header
                    cGame.drawSprite(g, 0x03, 0x13, y-2-1, 0x09, null, null, -1);
                    
                    // draw question
                    short promptHeight = cGame.drawWrappedText(false, null, cGame.getText(2, cGame.state, 3, -1), 53, 0x00, 169, (byte)0x0A, (byte)0x00, null, null, (byte)1);
                    // The prompt is centred in the 27-px band above the textpad bottom, wrapped at
                    // 169 px from x 53.
                    cGame.drawWrappedText(true, g, cGame.getText(2, cGame.state, 3, -1), 53, cGame.textpadArea.x + cGame.textpadArea.y - 27 + (27-promptHeight)/2, 169, (byte)0x0A, (byte)0x00, null, null, (byte)1);
                    
                    // answer box
                    g.setClip(cGame.offsetX, cGame.offsetY, 240, 320);
                    g.setColor(0);
                    // Answer box: a 15 by 21 fill in colour 0 at x 222 in the 27-px band, a 12 by
                    // 1 outline in 16777215 18 px below the band top, and the digit drawn just
                    // above it.
                    g.fillRect(cGame.offsetX + 222, cGame.offsetY + cGame.textpadArea.x + cGame.textpadArea.y - 27, 15, 21);
                    
                    g.setColor(16777215);
                    int box_y = cGame.textpadArea.x + cGame.textpadArea.y - 27 + 18;
                    g.drawRect(cGame.offsetX + 223, cGame.offsetY + box_y, 12, 1);
                    
                    cGame.drawText(g, cGame.message, 225, box_y - 1 - cGame.fontSizeOf(cGame.normalizeFont((byte)8)), (byte)8, -0x01, null, null, -1);
                    return;
                }
                break;
            
            // post question
            case 6:
            case 7:
            case 8:
                drawScoreResult(g, (short)500, true, true);
                return;
                
                // game over
            case 9:
                updateGameOver(g);
                return;
                
                // review
            case 10:
            case 11:
                updateComparison(g);
                break;
        }
    }
}
