import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Screen logic for every mini-game; all shared state lives in static fields of cGame, and this
 * class keeps only the progress counter of the current puzzle.
 */
class cTest {
    /**
     * Index of the next expected word, piece or answer. Its meaning depends on the game that is
     * running: expected word order, held word slot, released piece, or correct reading answer.
     */
    byte selected = 0;
    
    //////////////////////////////////////////////////////////////
    // Default run level intro
    //////////////////////////////////////////////////////////////
    final void runLevelIntro(Graphics g) throws Exception {
        // looping
        if (cGame.stateStep < 10) cGame.stateStep++;
        
        // execution sequence
        switch (cGame.stateStep) {
            
            // run first
            case 1:
                // Step 1 runs once on entry: it forces a full redraw and drops any key still held
                // from the previous screen, so it is not read as a skip.
                cGame.needsRepaint = true;
                cGame.fullRedraw = true;
                cGame.clearKeys();
                
                // Maps level ids in groups of three to one intro sound, e.g. levelId 29..31 gives
                // 0, 32..34 gives 1, 35..37 gives 2; any other result plays nothing.
                switch((cGame.levelId - 29) / 3) {
                    case 0: cGame.playSound(3); break;
                    case 1: cGame.playSound(4); break;
                    case 2: cGame.playSound(5); break;
                }
                break;
            
            // show team
            case 2:
                // This image is loaded on every frame of step 2, because the step is reset to 1
                // below and comes back here each time.
                cGame.loadImage(26);
                
                // With no team list the team screen is skipped and the menu screen is painted
                // instead.
                if (cGame.selectedTeams == null) {
                    cGame.needsRepaint = true;
                    cGame.fullRedraw = true;
                }
                
                else if (cGame.selectedTeams.length > 1) {
                    // Resetting to 1 means the increment at the top brings it back to 2 next
                    // frame, so the team screen holds until a skip key is pressed.
                    cGame.stateStep = 1;
                    switch(cGame.readKey()) {
                        case -6:                // skip team screen
                        case 8:                 // skip team screen
                        case 53:                // skip team screen
                            cGame.playSound(2);
                            // For the first team the screen advances one step to the menu screen.
                            // For any later team the menu is skipped and the state goes straight
                            // to pre-cleanup.
                            if (cGame.teamIndex == 0) {
                                // Step 2 plus the increment next frame gives 3, which falls into
                                // the default menu branch.
                                cGame.stateStep = 2;
                                cGame.needsRepaint = true;
                                cGame.fullRedraw = true;
                                break;
                            }
                            
                            else {
                                // State 2 is pre-cleanup, which frees image 26 and then moves on
                                // to question creation.
                                setState((byte)2);
                                return;
                            }
                    }
                }
                
                else {
                    cGame.needsRepaint = true;
                    cGame.fullRedraw = true;
                }
                break;
            
            // menu screen
            default:
                // handleScreen returns false only when a leave key is pressed, so this ends the
                // intro.
                if (!handleScreen(g, (byte)0x01)) {
                    setState((byte)2);
                    return;
                }
                break;
        }
        
        // repaint when requested
        if (cGame.needsRepaint) {
            cGame.needsRepaint = false;
            
            // Without teams the menu screen is the only thing to paint.
            if (cGame.selectedTeams == null) handleScreen(g, (byte)0x02);
            
            else if (cGame.selectedTeams.length > 1) {
                // Step 1 here means the team screen is still waiting for a key. Later steps show
                // the menu screen.
                if (cGame.stateStep == 1) {
                    cGame.drawBackground(g, 2, null, null, -1);
                    cGame.drawTextBox(true, g, cGame.getText(0x01, 23, -1, -1), (byte)0x04, -1, 11, 0, -2, 240, 31, 0, 0, 15, (byte)-1, (byte)-1, null, null, -1);
                    
                    int dy = 0;
                    cGame.textMode = 0;
                    // drawWrappedText returns the y below the wrapped text, which places the team
                    // box under it.
                    short y = cGame.drawWrappedText(true, g, cGame.getText(0x01, 24, -1, -1), 0x02, 31+cGame.getFontHeight(cGame.getFont((byte)7)), 236, (byte)7, (byte)0x00, null, null, (byte)1);
                    cGame.textMode = -1;
                    
                    // team box below the text, at least at 146
                    short top = 146;
                    // Keeps the team box from overlapping the text when it wraps past y 146.
                    if (146 < y) top = y;
                    // Names the team whose turn it is; teamIndex selects between the entries of
                    // selectedTeams.
                    cGame.drawTextBox(true, g, cGame.teamNames[cGame.selectedTeams[cGame.teamIndex]], (byte)0x04, 0x01, 12, 0x01, 0xFF00, 173, 27, 0, top, 0, (byte)-1, (byte)-1, null, null, -1);
                } else handleScreen(g, (byte)0x02);
            } else handleScreen(g, (byte)0x02);
        }
    }
    
    /////////////////////////////////////////////////////////////////////
    // Handle screen
    
    // mode
    // mode=0	load the screen images and the two entry lists
    // mode=1	handle menu keys
    // mode=2	paint the menu screen
    /////////////////////////////////////////////////////////////////////
    public final boolean handleScreen(Graphics g, byte mode) throws Exception {
        // Mode 0 loads data, mode 1 handles keys and returns false on leave, mode 2 paints. Every
        // other path returns true.
        switch (mode) {
            
            // load screen
            case 0: {
                // Images 29..31 are loaded before the lists so the painted screen has its assets
                // at once.
                cGame.loadImage(29);
                cGame.loadImage(30);
                cGame.loadImage(31);
                
                // teams
                String teams = null;
                // Text format: a one-digit count, then entries each ending in '&'. Example:
                // "2ab&cd&" gives {"ab","cd"}.
                teams = cGame.getText(2, cGame.category, 1, -1);
                // Only the first character is read as the count, so at most 9 entries can be held.
                cGame.teamEntries = new String[Integer.parseInt(teams.substring(0, 1))];
                teams = teams.substring(1, teams.length());
                int index = 0;
                // An entry count smaller than the text, or a missing '&', throws here. The catch
                // keeps the entries parsed so far.
                try {
                    while (!teams.equals("")) {
                        cGame.teamEntries[index] = new String(teams.substring(0, teams.indexOf("&")));
                        teams = teams.substring(teams.indexOf("&")+1, teams.length());
                        index++;
                    }
                } catch (Exception e) {}
                
                // players
                String players = null;
                // Same count-then-'&' format as the teams text, in entry 2 of the category.
                players = cGame.getText(2, cGame.category, 2, -1);
                cGame.playerEntries = new String[Integer.parseInt(players.substring(0, 1))];
                players = players.substring(1, players.length());
                index = 0;
                try {
                    while (!players.equals("")) {
                        cGame.playerEntries[index] = new String(players.substring(0, players.indexOf("&")));
                        players = players.substring(players.indexOf("&")+1, players.length());
                        index++;
                    }
                } catch (Exception e) {}
                break;
            }

            // idle if no keys are pressed
            case 1:
                switch (cGame.readKey()) {
                    case -6:                // leave screen
                    case 8:                 // leave screen
                    case 53:                // leave screen
                        cGame.playSound(2);
                        // Both lists are dropped on leave; mode 2 must not run after this, since
                        // it indexes teamEntries.
                        cGame.teamEntries = null;
                        cGame.playerEntries = null;
                        return false;
                        
                    case 1:
                    case 50:                // select menu item 1
                        cGame.playSound(1);
                        // Keys 1/50 pick the first entry list (teams) and 6/56 the second
                        // (players) for the detail text painted in mode 2.
                        cGame.menuSelection = 0;
                        cGame.needsRepaint = true;
                        cGame.fullRedraw = true;
                        break;
                    case 6:
                    case 56:                // select menu item 2
                        cGame.playSound(1);
                        cGame.menuSelection = 1;
                        cGame.needsRepaint = true;
                        cGame.fullRedraw = true;
                        break;
                }
                break;
            
            // paint the menu screen
            case 2: {
                cGame.drawBackground(g, 2, null, null, -1);
                int dy = 0;
                // The title style index follows the same level grouping as the intro sound: 3 plus
                // (levelId-29)/3.
                cGame.drawTextBox(true, g, cGame.getText(0x02, cGame.category, 0, -1), (byte)0x08, 0x01, 11, 0x03+(cGame.levelId - 29)/3, -2, 240, 31, 0, 0, 0, (byte)-1, (byte)-1, null, null, -1);
                
                // measure the labels
                short mw = -1;
                // The widest of the four labels sets the right-aligned label column.
                short w1, w2, w3, w4;
                
                // A width is never below -1, so this always seeds mw with w1.
                if ((w1 = (short)cGame.getTextWidth(cGame.getText(0x01, 26, -1, -1) + ":", (byte)10)) > -1) mw = w1;
                if ((w2 = (short)cGame.getTextWidth(cGame.getText(0x01, 27, -1, -1) + ":", (byte)10)) > mw) mw = w2;
                if ((w3 = (short)cGame.getTextWidth(cGame.getText(0x01, 28, -1, -1) + ":", (byte)10)) > mw) mw = w3;
                if ((w4 = (short)cGame.getTextWidth(cGame.getText(0x01, 29, -1, -1) + ":", (byte)10)) > mw) mw = w4;
                
                int y = 62;
                
                // Labels end at mw+15 and values start 3 pixels after. Example: mw 60 gives lx 75
                // and values at 78.
                short lx = (short)(mw + 15);
                
                // lx is -1 only if mw is -16, which measured widths do not reach, so the else
                // branch is the normal layout.
                if (lx == -1) {
                    cGame.drawString(g, cGame.getText(0x01, 26, -1, -1) + ":", 0x01, y, (byte)10, 0, null, null, -1);
                    cGame.drawString(g, cGame.getText(0x02, cGame.category, 0, -1), 0x03+w1, y, (byte)10, 0, null, null, -1);
                    y += cGame.getFontHeight(cGame.getFont((byte)10))+3;
                } else {
                    cGame.drawString(g, cGame.getText(0x01, 26, -1, -1) + ":", lx, y, (byte)10, 2, null, null, -1);
                    cGame.drawString(g, cGame.getText(0x02, cGame.category, 0, -1), lx + 3, y, (byte)10, 0, null, null, -1);
                    y += 3*cGame.getFontHeight(cGame.getFont((byte)10));
                }
                
                if (lx == -1) {
                    cGame.drawString(g, cGame.getText(0x01, 27, -1, -1) + ":", 0x01, y, (byte)10, 0, null, null, -1);
                    // The last team entry is the value shown next to the second label.
                    cGame.drawString(g, cGame.teamEntries[cGame.teamEntries.length-1], 2+w2, y, (byte)10, 0, null, null, -1);
                    y += cGame.getFontHeight(cGame.getFont((byte)10))+3;
                } else {
                    cGame.drawString(g, cGame.getText(0x01, 27, -1, -1) + ":", lx, y, (byte)10, 2, null, null, -1);
                    cGame.drawString(g, cGame.teamEntries[cGame.teamEntries.length-1], lx + 3, y, (byte)10, 0, null, null, -1);
                    y += 3*cGame.getFontHeight(cGame.getFont((byte)10));
                }
                
                if (lx == -1) {
                    // Seconds shown as m:ss. Zero seconds prints "0" then an extra "0", e.g.
                    // 120000 ms gives "2:00"; 65000 ms gives "1:05".
                    int time = cGame.timeLeft/1000;
                    cGame.drawString(g, cGame.getText(0x01, 28, -1, -1) + ":", 0x01, y, (byte)10, 0, null, null, -1);
                    cGame.drawString(g, time/60 + ":" + ((time%60 < 10 && time%60 != 0) ? "0" : "") + time%60 + (time%60 == 0 ? "0" : ""), 3+w3, y, (byte)10, 0, null, null, -1);
                    y += cGame.getFontHeight(cGame.getFont((byte)10))+3;
                } else {
                    cGame.drawString(g, cGame.getText(0x01, 28, -1, -1) + ":", lx, y, (byte)10, 2, null, null, -1);
                    int time = cGame.timeLeft/1000;
                    cGame.drawString(g, time/60 + ":" + ((time%60 < 10 && time%60 != 0) ? "0" : "") + time%60 + (time%60 == 0 ? "0" : ""), lx + 3, y, (byte)10, 0, null, null, -1);
                    y += 3*cGame.getFontHeight(cGame.getFont((byte)10));
                }
                
                if (lx == -1) {
                    cGame.drawString(g, cGame.getText(0x01, 29, -1, -1) + ":", 0x01, y, (byte)10, 0, null, null, -1);
                } else {
                    cGame.drawString(g, cGame.getText(0x01, 29, -1, -1) + ":", lx, y, (byte)10, 2, null, null, -1);
                }
                
                if (cGame.menuSelection == 0) {
                    cGame.textMode = 0;
                    // progress indexes the selected entry list; it is reset to 0 when a round
                    // starts.
                    cGame.drawWrappedText(true, g, cGame.teamEntries[cGame.progress], 0x03, y+2*cGame.getFontHeight(cGame.getFont((byte)10)), 236, (byte)10, (byte)0x01, null, null, (byte)2);
                    cGame.textMode = -1;
                } else {
                    cGame.textMode = 0;
                    cGame.drawWrappedText(true, g, cGame.playerEntries[cGame.progress], 0x03, y+2*cGame.getFontHeight(cGame.getFont((byte)10)), 230, (byte)7, (byte)0x01, null, null, (byte)2);
                    cGame.textMode = -1;
                }
                
                // The frame sits above the bottom button strip: 307 minus the button image height,
                // or buttonHeight when image 19 is not loaded.
                cGame.drawFrame(g, 26, 230, 307-(cGame.images[19] == null ? (int)cGame.buttonHeight : cGame.images[19].getHeight()), (cGame.menuSelection == 0 ? 0:1), null, null, -1);
                break;
            }
        }
        
        return true;
    }
    
    ////////////////////////////////////////////////////
    // draw score
    ////////////////////////////////////////////////////
    public final void drawScore(Graphics g) throws Exception {
        int dy = 0;
        cGame.drawFrame(g, 0x1D, 0, 4, 0, null, null, -1);
        // Centers the font in a 23 pixel strip starting at y 4; e.g. font height 13 gives y 9.
        short y = (short)(4 + (23 - cGame.getFontHeight(cGame.getFont((byte)8))) / 2);
        cGame.drawString(g, "" + cGame.score, 2, y, (byte)8, -1, null, null, -1);
    }
    
    ////////////////////////////////////////////////////
    // draw timer
    ////////////////////////////////////////////////////
    public final void drawTimer(Graphics g) throws Exception {
        int dy = 0;
        // The timer uses the same frame image as the score, drawn at x 180 with the other frame
        // index.
        cGame.drawFrame(g, 29, 180, 4, 1, null, null, -1);
        short y = (short)(4 + (23 - cGame.getFontHeight(cGame.getFont((byte)8))) / 2);
        int time = cGame.timeLeft/1000;
        int seconds = time%60;
        // Right-aligned at x 239. Same m:ss rule as the menu screen, e.g. 59000 ms gives "0:59"
        // and 60000 gives "1:00".
        cGame.drawString(g, time/60 + ":" + ((seconds < 10 && seconds != 0) ? "0" : "") + seconds + (seconds == 0 ? "0" : ""), 239, y, (byte)8, 2, null, null, -1);
    }
    
    ///////////////////////////////////////////////
    // draw title & the answer progress
    ///////////////////////////////////////////////
    public final void drawChoices(Graphics g) throws Exception {
        int dy = 0;
        
        // question
        cGame.getTextWidth(cGame.getText(0x02, cGame.category, 0, -1), cGame.getFont((byte)8));
        int hh = 0;
        // A title narrower than 120 pixels is drawn on one line. Longer ones are wrapped in a
        // 118-pixel column.
        if ((hh = cGame.getTextWidth(cGame.getText(0x02, cGame.category, 0, -1), (byte)8)) < 120) cGame.drawTextBox(true, g, cGame.getText(0x02, cGame.category, 0, -1), (byte)0x08, 0x01, 11, 0x03+(cGame.levelId - 29)/3, -2, 240, 31, 0, 0, 0, (byte)-1, (byte)-1, null, null, -1);
        
        else {
            cGame.drawTextBox(true, g, "", (byte)8, 0x01, 11, 0x03+(cGame.levelId - 29)/3, -2, 240, 31, 0, 0, 0, (byte)-1, (byte)-1, null, null, -1);
            int h = 0;
            cGame.getFontHeight((byte)0x05);
            cGame.wrapCentered = true;
            // The first pass only measures (draw false) so the second pass can center the block
            // vertically in 31 pixels.
            short height = cGame.drawWrappedText(false, null, cGame.getText(0x02, cGame.category, 0, -1), 0x3D, 0x02, 118, (byte)0x05, (byte)0x01, null, null, (byte)1);
            cGame.drawWrappedText(true, g, cGame.getText(0x02, cGame.category, 0, -1), 0x3D, 0x02+(0x1F-height)/2, 118, (byte)0x05, (byte)0x01, null, null, (byte)1);
            cGame.wrapCentered = false;
        }
        
        // answer progress marks
        int y = 80, w = 0;
        
        // Clears the 18-pixel strip under the title before the marks are drawn over it.
        cGame.drawTextBox(false, g, "", (byte)4, 0x01, 11, 0, 0, 240, 18, 0, 31, 0, (byte)-1, (byte)-1, null, null, -1);
        
        // Five marks 16 pixels apart starting at x 80. Each mark frame is the answer state: 0
        // open, 1 wrong, 2 right.
        for (int n = 0; n < 5; n++) {
            cGame.drawFrame(g, 0x14, y, 32, cGame.answerStates[n], null, null, -1);
            y += 16;
        }
        
        cGame.drawFrame(g, 30, 0, 0x20, -1, null, null, -1);
        
        // Sets the top of the result bar in drawScoreResult to just under the marks.
        cGame.resultBarY = 50;
    }
    
    /////////////////////////////////////////////////
    // update timer
    /////////////////////////////////////////////////
    final void updateTimer(Graphics g) {
        
        // decrease timer
        cGame.timeLeft -= cGame.frameTime;
        
        // When time runs out every open question counts as wrong and the round ends.
        if (cGame.timeLeft <= 0) {
            
            // mark unanswered questions as wrong
            for (int n = 0; n < 5; n++) {
                if (cGame.answerStates[n] == 0) {
                    cGame.answerStates[n] = 1;
                    // The fifth question costs nothing when time runs out. The first four cost 50
                    // each, and the score is floored at 0.
                    if (n != 4) cGame.score -= 50;
                    if (cGame.score < 0) cGame.score = 0;
                }
            }
            
            cGame.timeLeft = 0;
            
            // State 7 is the wrong-answer result. Once all marks are set it ends the level.
            setState((byte)7);
        }
    }
    
    ///////////////////////////////////////////////
    // draw all panels
    ///////////////////////////////////////////////
    final void drawPanels(Graphics g) throws Exception {
        
        // only allow a new draw if the data changed
        if (cGame.panelsDirty) drawChoices(g);
        
        // Score and title redraw only when the panels are dirty. The timer also redraws once a
        // second has passed.
        if (cGame.panelsDirty) drawScore(g);
        
        // lastTimerRedraw counts down with timeLeft; a gap over 1000 ms means the shown second is
        // stale.
        if ((cGame.lastTimerRedraw - cGame.timeLeft) > 1000 || cGame.panelsDirty) {
            cGame.lastTimerRedraw = cGame.timeLeft;
            drawTimer(g);
        }
        
        // Cleared after all three draws so each draw sees the same dirty flag.
        cGame.panelsDirty = false;
    }
    
    /////////////////////////////////////////////
    // draw score status
    /////////////////////////////////////////////
    final void drawScoreResult(Graphics g, short duration, boolean update_scroll, boolean update_progress) throws Exception {
        // Drives the result animation: step 1 scores the answer, steps 2..5 slide the bar down,
        // and step 6 waits and moves on.
        int dx = 0;
        
        // execution sequence
        if (cGame.stateStep < 6) cGame.stateStep++;
        switch(cGame.stateStep) {
            
            //  init
            case 1:
                cGame.needsRepaint = true;
                cGame.panelsDirty = true;
                cGame.resultTime = 0;
                
                // State 6 is a right answer (+100, mark 2). Any other state is wrong (-50 floored
                // at 0, mark 1).
                if (cGame.state == 6) {
                    if (update_scroll) cGame.score += 100;
                    // update_progress false leaves the question's mark open, so a wrong answer can
                    // be retried and the level does not end on it.
                    if (update_progress) cGame.answerStates[cGame.questionIndex] = 0x02;
                }
                
                else {
                    if (update_scroll) cGame.score -= 50;
                    if (cGame.score < 0) cGame.score = 0;
                    if (update_progress) cGame.answerStates[cGame.questionIndex] = 0x01;
                }
                
                if (cGame.state == 6) cGame.playSound(6);
                else cGame.playSound(7);
                break;
            
            // show paper bar down
            default:
                // Steps 2..5 only animate; the return below skips drawing once step 6 is reached.
                if (cGame.stateStep < 6) {
                    cGame.resultTime += cGame.frameTime;
                    cGame.needsRepaint = true;
                    break;
                }
                
                // The level ends only when no question mark is still 0.
                boolean end_level = true;
                
                // check answers tab
                for (int n = 0; n < 5; n++) {
                    if (cGame.answerStates[n] == 0) {
                        end_level = false;
                        break;
                    }
                }
                
                cGame.resultTime += cGame.frameTime;
                
                // if end level, then wait and then go to game over screen
                if (end_level) {
                    // A finished level holds the bar for 1.5 s before game over. Otherwise it
                    // waits the given duration before the next question.
                    if (cGame.resultTime > 1500) {
                        setState((byte)9);
                        return;
                    }
                }
                
                // if not all questions answered go to next question screen
                else if (cGame.resultTime > duration) setState((byte)4);
                // At step 6 nothing is drawn, so the last bar frame stays on screen.
                return;
        }
        
        // draw all panels first
        drawPanels(g);
        
        // repaint when requested
        if (cGame.needsRepaint) {
            cGame.needsRepaint = false;
            
            int dy = 0;
            int dh = 0;
            
            // clip area of the bar
            short top = (short)(cGame.resultBarY + 1);
            short bottom = (short)(cGame.resultBarY + 31);
            
            // paper bar down (control y)
            short shown = (short)(cGame.stateStep * 31 / 5);
            int y = cGame.resultBarY - (31 - shown);
            // At the last step the bar moves up one more pixel.
            if (cGame.stateStep == 5) y--;
            
            // This passes a font height into getFont; the result only feeds the label's vertical
            // offset.
            int text_y = y + (31 - cGame.getFont(cGame.getFontHeight((byte)8))) / 2 + 2;
            
            if (cGame.state == 6) {
                // right
                cGame.drawFrame(g, 0x1F, 94, y, 0x01, new Point2D(94, top), new Point2D(145, bottom), -1);
                cGame.drawString(g, cGame.getText(0x01, 8, -1, -1), 120, text_y, (byte)0x08, 1, new Point2D(94, top), new Point2D(145, bottom), -1);
                return;
            }
            
            // wrong
            cGame.drawFrame(g, 0x1F, 94, y, 0x00, new Point2D(94, top), new Point2D(145, bottom), -1);
            cGame.drawString(g, cGame.getText(0x01, 9, -1, -1), 120, text_y, (byte)0x08, 1, new Point2D(94, top), new Point2D(145, bottom), -1);
        }
    }
    
    //////////////////////////////////////////////////////////////
    // Game Over
    //////////////////////////////////////////////////////////////
    final void updateGameOver(Graphics g) throws Exception {
        // looping
        if (cGame.stateStep < 10) cGame.stateStep++;
        
        // init (loop once)
        cGame.needsRepaint = false;
        // needsRepaint was cleared above, so only step 1 paints the summary. Later steps only run
        // their actions.
        switch(cGame.stateStep) {
            
            // run first
            case 1:
                cGame.needsRepaint = true;
                break;
            
            // play sequence
            case 2:
                // score/5 above 30 means more than 150 points, i.e. at least two right answers
                // with no penalty. The same test grants stars in saveScore.
                if ((cGame.score/5) > 30)
                {
                    cGame.playSound(8);
                }
                
                else
                {
                    cGame.playSound(9);
                }
                
                // Level completion is recorded before the score is saved in the next step.
                cGame.finishLevel();
                break;
                
            // save score
            case 3:
                // Scores are saved only for gameType 1. The reset to 0 inside saveScore happens
                // after the summary was drawn in step 1.
                if (cGame.gameType == 1) {
                    saveScore();
                    cGame.clearKeys();
                }
                
                cGame.fullRedraw = true;
                break;
                
            // default
            default:
                switch(cGame.readKey()) {
                    case -6:            // continue
                    case 8:             // continue
                    case 53:            // continue
                        cGame.playSound(2);
                        // State 0 makes the next level start from its loading sequence.
                        setState((byte)0);
                        
                        switch(cGame.gameType) {
                            case 1:
                                // With one team the level id simply advances. Past 37 the levelId
                                // becomes -1 and screen 0x1B opens.
                                if (cGame.selectedTeams.length == 1) {
                                    if (++cGame.levelId > 37) {
                                        cGame.levelId = -1;
                                        cGame.openScreen((byte)0x1B);
                                    } else
                                        cGame.openScreen(cGame.levelId);
                                } else if (++cGame.teamIndex > 1) {
                                    cGame.teamIndex = 0;
                                    
                                    if (++cGame.levelId > 37) {
                                        cGame.levelId = -1;
                                        cGame.openScreen((byte)0x1B);
                                    }
                                    
                                    else
                                        // show the team review
                                        setState((byte)10);
                                    
                                } else
                                    cGame.openScreen(cGame.levelId);
                                return;
                                
                            case 2:
                                cGame.openScreen((byte)0);
                                return;
                        }
                        break;
                }
                break;
        }
        
        // repaint when requested
        if (cGame.needsRepaint) {
            cGame.needsRepaint = false;
            drawHud(g);
        }
    }
    
    //////////////////////////////////////////////////////////////
    // Review progress
    //////////////////////////////////////////////////////////////
    final void updateReview(Graphics g) throws Exception {
        // looping
        if (cGame.stateStep < 10) cGame.stateStep++;
        
        // update according to current
        switch(cGame.stateStep) {
            // run once
            case 1:
                // One full redraw on entry; after that only the continue keys are read.
                cGame.needsRepaint = true;
                cGame.fullRedraw = true;
                break;
                
            // default
            default:
                switch(cGame.readKey()) {
                    case -6:            // continue
                    case 8:             // continue
                    case 53:            // continue
                        cGame.playSound(2);
                        setState((byte)0);
                        // levelId was already advanced in updateGameOver, so this opens the next
                        // level.
                        cGame.openScreen(cGame.levelId);
                        break;
                }
                break;
        }
        
        // repaint when requested
        if (cGame.needsRepaint) {
            cGame.needsRepaint = false;
            cGame.drawBackground(g, 2, null, null, -1);
            // The level just played is levelId-1, so the title style uses that value.
            cGame.drawTextBox(true, g, cGame.getText(0x02, cGame.category, 0, -1), (byte)0x04, -0x01, 11, 0x03 + (cGame.levelId - 1 - 29)/3, -2, 240, 31, 0, 0, 15, (byte)-1, (byte)-1, null, null, -1);
            
            // Needs exactly two selected teams; this screen is only reached in the two-team branch
            // of updateGameOver.
            byte t1 = cGame.selectedTeams[0], t2 = cGame.selectedTeams[1];
            
            // get level for player 1
            short lvl1 = cGame.teamLevels[t1];
            // Team levels of 9 or more are read from row 8 of the score table.
            if (cGame.teamLevels[t1] >= 9) lvl1 = 8;
            
            // get level for player 2
            short lvl2 = cGame.teamLevels[t2];
            if (cGame.teamLevels[t2] >= 9) lvl2 = 8;
            
            // Score column is the finished level: levelId-1-29, e.g. levelId 33 reads column 3.
            short s1 = cGame.teamScores[t1][lvl1][cGame.levelId - 1 - 29];
            short s2 = cGame.teamScores[t2][lvl2][cGame.levelId - 1 - 29];
            
            short y;
            int dy = 0;
            
            cGame.textMode = 0;
            y = cGame.drawWrappedText(true, g, cGame.getText(0x01, 25, 0, -1), 0x02, 31+cGame.getFontHeight(cGame.getFont((byte)7)), 236, (byte)7, (byte)0x00, null, null, (byte)1);
            cGame.textMode = -1;
            
            dy = 131;
            // The boxes start at y 131 unless the wrapped text runs lower, then one line below it.
            if (131 < y) dy = y+cGame.getFontHeight(cGame.getFont((byte)7));
            
            // The higher score gets the highlight color. Ties highlight both teams.
            cGame.drawTextBox(true, g, cGame.teamNames[t1], (byte)0x04, -0x01, 12, 0, (s1 >= s2 ? 0xFF00:-2), 173, 27, 0, dy, 20, (byte)-1, (byte)-1, null, null, -1);
            
            byte h = cGame.getFontHeight(cGame.getFont((byte)7));
            int x = cGame.getTextWidth("" + s1, cGame.getFont((byte)7));
            // Score right-aligned 4 pixels before x 206 and centered in the 27 pixel box.
            cGame.drawString(g, "" + s1, 0xCE - x - 4, dy+(27-h)/2, (byte)7, -0x01, null, null, -1);
            
            dy += 31;
            
            cGame.drawTextBox(true, g, cGame.teamNames[t2], (byte)0x04, -0x01, 12, 0, (s2 >= s1 ? 0xFF00:-2), 173, 27, 0, dy, 20, (byte)-1, (byte)-1, null, null, -1);
            
            h = cGame.getFontHeight(cGame.getFont((byte)7));
            x = cGame.getTextWidth("" + s2, cGame.getFont((byte)7));
            cGame.drawString(g, "" + s2, 0xCE - x - 4, dy+(27-h)/2, (byte)7, -0x01, null, null, -1);
        }
    }
    
    /////////////////////////////////////////////////
    // Save high score file
    /////////////////////////////////////////////////
    final void saveScore() {
        try {
            cGame.openScores();
            byte stars;
            
            // Stars are stored only when the score passes 150 and beat the stored value. Example:
            // difficulty 1 at levelId 31 gives 9+2+1=12.
            if ((cGame.score/5) > 30 && (stars = (byte)(cGame.difficulty*9+(cGame.levelId - 29)+1)) > cGame.levelStars[cGame.levelId - 29]) cGame.levelStars[cGame.levelId - 29] = stars;
            // The same score goes into all five slots for the playing team.
            cGame.storeScore(0, cGame.selectedTeams[cGame.teamIndex], cGame.score);
            cGame.storeScore(1, cGame.selectedTeams[cGame.teamIndex], cGame.score);
            cGame.storeScore(2, cGame.selectedTeams[cGame.teamIndex], cGame.score);
            cGame.storeScore(3, cGame.selectedTeams[cGame.teamIndex], cGame.score);
            cGame.storeScore(4, cGame.selectedTeams[cGame.teamIndex], cGame.score);
            
            // clear scoring
            cGame.score = 0;
        } catch (Exception e) {
        }
    }
    
    /////////////////////////////////////////////
    // draw hud
    /////////////////////////////////////////////
    final void drawHud(Graphics g) {
        cGame.drawBackground(g, 2, null, null, -1);
        cGame.drawTextBox(true, g, cGame.getText(0x01, 10, -1, -1), (byte)0x04, 0x01, 11, 0x03+(cGame.levelId - 29)/3, -2, 240, 31, 0, 0, 0, (byte)-1, (byte)-1, null, null, -1);
        
        int y = 66;
        
        // In team games the team name takes the first 27 pixel row and pushes the rest down.
        if (cGame.gameType == 1) {
            cGame.drawTextBox(true, g, cGame.teamNames[cGame.selectedTeams[cGame.teamIndex]], (byte)0x04, 0x01, 12, 0x03, -2, 173, 27, 0, 66, 0, (byte)-1, (byte)-1, null, null, -1);
            y += 27;
        }
        
        // check time usage
        int max_time = 0;
        // Must match the timeLeft start values set by each game, so time used = max_time -
        // timeLeft. Example: category 29, difficulty 0 gives 60000 ms.
        switch(cGame.category) {
            case 29:  	max_time = ((2-cGame.difficulty)*15+30)*1000;	break;
            case 30:  	max_time = ((2-cGame.difficulty)*20+40)*1000;	break;
            case 31:  	max_time = ((2-cGame.difficulty)*15+30)*1000;	break;
            case 32:  	max_time = ((2-cGame.difficulty)*45+90)*1000;	break;
            case 33:  	max_time = ((2-cGame.difficulty)*20+40)*1000;	break;
            case 34:  	max_time = ((2-cGame.difficulty)*30+60)*1000;	break;
            case 35:  	max_time = ((2-cGame.difficulty)*50+100)*1000;	break;
            case 36:  	max_time = ((2-cGame.difficulty)*15+30)*1000;	break;
            case 37:  	max_time = ((2-cGame.difficulty)*50+100)*1000;	break;
        }
        
        // abs keeps the display positive if the timer went below 0 because of the 5 second
        // penalties.
        int time = Math.abs((max_time-cGame.timeLeft)/1000);
        byte seconds = (byte)(time % 60);
        cGame.drawTextBox(true, g, cGame.getText(0x01, 11, -1, -1) + " " + time/60 + ":" + ((seconds < 10 && seconds != 0) ? "0" : "") + seconds + (seconds == 0 ? "0" : ""), (byte)7, 0x01, 12, 0x04, -2, 173, 27, 0, y, 0, (byte)-1, (byte)-1, null, null, -1);
        y += 27;
        
        // score
        cGame.drawTextBox(true, g, cGame.getText(0x01, 12, -1, -1) + " " + cGame.score, (byte)7, 0x01, 12, 0x04, -2, 173, 27, 0, y, 0, (byte)-1, (byte)-1, null, null, -1);
        y += 27;
        
        // rating
        cGame.drawTextBox(true, g, cGame.getRatingText(cGame.score/cGame.answerStates.length, (byte)30, (byte)20), (byte)7, 0x01, 12, 0x04, -2, 173, 27, 0, y, 0, (byte)-1, (byte)-1, null, null, -1);
    }
    
    /**
     * Every state change goes through here: it requests a repaint, records the old state for the
     * next state's logic, and restarts the step counter.
     */
    final void setState(byte next_state) {
        cGame.needsRepaint = true;
        cGame.previousState = cGame.state;
        cGame.state = next_state;
        cGame.stateStep = 0;
    }
    
    /////////////////////////////////////////////////
    // update
    /////////////////////////////////////////////////
    public final void updateScreen(Graphics g) throws Exception {
        
        // control post processing
        switch (cGame.state) {
            
            // post process
            case 0:
                
                // looping
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                // game play
                switch (cGame.stateStep) {
                    
                    // run once
                    case 1:
                        // Steps 1..3 each show a loading frame. The default step (4+) starts play
                        // via the intro state.
                        cGame.loadImage(42);
                        cGame.needsRepaint = true;
                        break;
                    
                    // clean up resources
                    case 2:
                        
                        // reset progress
                        cGame.progress = 0;
                        
                        // clean up
                        if (cGame.gameType == 1)
                            cGame.releaseTeam(cGame.selectedTeams[cGame.teamIndex]);
                        
                        cGame.setMenuActive(false);
                        
                        cGame.loadImage(0x20);
                        cGame.loadImage(37);
                        
                        cGame.releaseMenuAssets();
                        cGame.needsRepaint = true;
                        break;
                    
                    // load data
                    case 3: {
                        // reset answers
                        cGame.answerStates = new short[5];
                        
                        // set answers
                        for (int n = 0; n < 5; n++) cGame.answerStates[n] = 0;
                        
                        // generate question set
                        Vector question_list = new Vector();
                        
                        // generate question list
                        for (int n = 0; n < 12; n++) question_list.addElement(new Integer(n));
                        
                        // randomize questions
                        cGame.questions = new short[5];
                        // Draws 5 distinct question ids from 0..11 without repeats by removing
                        // each pick.
                        for (int n = 0; n < 5; n++) {
                            int index = cGame.random(question_list.size());
                            cGame.questions[n] = (byte)((Integer)question_list.elementAt(index)).intValue();
                            question_list.removeElementAt(index);
                        }
                        
                        // generate choices
                        cGame.choices = new short[4];
                        
                        // draw background
                        handleScreen(g, (byte)0x00);
                        
                        // canvas points
                        if (cGame.canvasArea == null) cGame.canvasArea = new Point2D(51, 137);
                        if (cGame.textpadArea == null) cGame.textpadArea = new Point2D(187, 85);
                        
                        // repaint screen
                        cGame.needsRepaint = true;
                        break;
                    }
                    
                    // resume
                    default:
                        cGame.freeImage(42);
                        // The loading image is freed and collected before the play image loads, to
                        // keep peak memory low.
                        System.gc();
                        cGame.loadImage(20);
                        
                        // reset values
                        cGame.score = 0;
                        
                        // set timer
                        cGame.timeLeft = ((2-cGame.difficulty)*15+30)*1000;
                        
                        // clear timer & question
                        cGame.lastTimerRedraw = cGame.timeLeft + 1000;
                        
                        // continue
                        setState((byte)1);
                        
                        // set default solution
                        cGame.questionIndex = 100;
                        cGame.cursor = 100;
                        break;
                }
                
                // paint loading bar		
                if (cGame.needsRepaint) {
                    cGame.needsRepaint = false;
                    switch(cGame.stateStep) {
                        case 1:
                        case 2:
                        case 3:
                            cGame.drawLoading(g, 3, 0, true, cGame.getText(0x01, 0, -1, -1));
                            break;
                    }
                    // Loading frames return early so the rest of the update does not run on a load
                    // step.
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
            // States 2 and 3 free the intro image and go to question creation whichever step they
            // enter on.
            case 3:
                
                // looping
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                // game play
                switch (cGame.stateStep) {
                    
                    // run once
                    case 1:
                        cGame.freeImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                    
                    // resume
                    case 2:
                        cGame.freeImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                }
                return;
            
            // create next question
            case 4:
                
                // looping
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                // game play
                switch (cGame.stateStep) {
                    
                    // run once
                    case 1:
                        
                        // restart question number
                        if (cGame.questionIndex == 100) cGame.questionIndex = 0;
                        
                        else cGame.questionIndex++;
                        break;
                    
                    // set question
                    case 2:
                        // Each question id is also a screen id, and opening it loads its content.
                        cGame.openScreen(cGame.questions[cGame.questionIndex]);
                        break;
                    
                    // choose random choices
                    case 3:
                        try {
                            
                            // reset
                            for (int n = 0; n < 4; n++) cGame.choices[n] = -1;
                            
                            // assign solution choice and quickly randomize
                            int pos = cGame.random(3);
                            cGame.choices[pos] = (byte)cGame.questions[cGame.questionIndex];
                            
                            // generate remaining choices
                            int rand = 0;
                            boolean used = false;
                            // n advances only when a slot is filled, so the loop repeats until
                            // three unique distractors from 0..11 are placed.
                            for (int n = 0; n < 4;) {
                                
                                // insert if empty
                                if (cGame.choices[n] == -1) {
                                    
                                    // randomize
                                    rand = cGame.random(12);
                                    
                                    // check if new choice isn't same as answer
                                    if (rand != cGame.questions[cGame.questionIndex]) {
                                        
                                        // check if duplicate
                                        used = false;
                                        // Only earlier slots are checked; the answer slot is
                                        // skipped by the equality test above.
                                        for (int i = 0; i < n; i++) {
                                            if (cGame.choices[i] == rand) {
                                                used = true;
                                                break;
                                            }
                                        }
                                        
                                        // insert if unique
                                        if (!used) {
                                            cGame.choices[n] = (byte)rand;
                                            n++;
                                        }
                                    }
                                }
                                
                                else n++;
                            }
                            
                            // game state
                            cGame.clearKeys();
                            // On any exception above, the state stays at 4 and the step counter
                            // moves on without a question.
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
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                // init
                switch (cGame.stateStep) {
                    
                    // run first
                    case 1:
                        
                        // draw everything first
                        cGame.canvasDirty = true;
                        // The first frame of a question draws every part; later frames redraw only
                        // what changed.
                        cGame.textpadDirty = cGame.panelsDirty = cGame.flushNeeded = true;
                        
                        // set default timer
                        cGame.lastTimerRedraw += 1000;
                        
                        // set default state
                        cGame.cursor = 0;
                        
                        // update screen
                        cGame.drawBackground(g, 2, null, null, -1);
                        break;
                }
                
                // game play
                switch (cGame.readKey()) {
                    
                    // exit game
                    case -6:
                        cGame.playSound(2);
                        cGame.openScreen((byte)8);
                        return;
                    
                    // navigate answer table
                    case 1:
                    case 50:
                        
                        // move selection
                        cGame.cursor--;
                        
                        // valid?
                        if (cGame.cursor < 0) cGame.cursor = 0;
                        
                        else cGame.textpadDirty = cGame.flushNeeded = true;
                        
                        // repaint
                        cGame.needsRepaint = true;
                        break;
                    case 2:
                    case 52:
                        
                        // move selection
                        cGame.cursor -= 2;
                        
                        // valid?
                        if (cGame.cursor < 0) cGame.cursor = 0;
                        
                        // repaint
                        cGame.textpadDirty = cGame.needsRepaint = cGame.flushNeeded = true;
                        break;
                    case 5:
                    case 54:
                        
                        // move selection
                        cGame.cursor += 2;
                        
                        // valid?
                        if (cGame.cursor >= cGame.choices.length) cGame.cursor = (byte)(cGame.choices.length - 1);
                        
                        // repaint
                        cGame.textpadDirty = cGame.needsRepaint = cGame.flushNeeded = true;
                        break;
                    case 6:
                    case 56:
                        
                        // move selection
                        cGame.cursor++;
                        
                        // valid?
                        if (cGame.cursor >= cGame.choices.length) cGame.cursor = (byte)(cGame.choices.length - 1);
                        
                        else cGame.textpadDirty = cGame.flushNeeded = true;
                        break;
                    case 8:
                    case 53:
                        
                        // compare answer
                        if (cGame.questions[cGame.questionIndex] == cGame.choices[cGame.cursor]) setState((byte)6);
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
                    cGame.drawFrame(g, 32, 0, cGame.canvasArea.x, -1, new Point2D(0, cGame.textpadArea.x), new Point2D(240, cGame.textpadArea.x + cGame.textpadArea.y), -1);
                    
                    // draw line
                    int nx = 0, ny = cGame.textpadArea.x;
                    cGame.drawFrame(g, 0x25, nx+2, ny, 0x01, null, null, -1);
                    cGame.drawFrame(g, 0x03, 0x13, ny-2, 0x05, null, null, -1);
                    
                    // draw question
                    short iy;
                    
                    // Choices start 29 pixels below the prompt top, or below the prompt if it
                    // wraps further.
                    if ((iy = cGame.drawWrappedText(true, g, cGame.getText(0x02, cGame.category, 3, -1), 0x35, y, 0xB6, (byte)10, (byte)0x00, null, null, (byte)1)) > y + 29) y = iy;
                    else y += 29;
                    
                    // draw choices
                    for (int n = 0; n < cGame.choices.length; n++) {
                        
                        nx = 0;
                        // Grid cell: index 0,1 at x 10 and 2,3 at x 120, odd indices 17 pixels
                        // lower.
                        nx = (n < 2) ? 10:120;
                        int nw = 0;
                        ny = y + ((n%2) != 0 ? 17:0);
                        
                        // Text row per difficulty: 4 + 12*difficulty + choice id, so each
                        // difficulty has its own 12 labels.
                        cGame.drawTextBox(false, g, cGame.getText(0x02, cGame.category, 4+12*cGame.difficulty+cGame.choices[n], -1), (byte)9, -1, 13, -1, -1, 140, 17, nx, ny, 0x15, (cGame.cursor == n ? (byte)0x0B:(byte)-1), (byte)-1, null, null, -1);
                    }
                }
                
                // paint when requested
                if (cGame.canvasDirty) {
                    // reset
                    cGame.canvasDirty = false;
                    
                    // canvas area
                    if (cGame.canvasArea == null) {
                        // The canvas is rebuilt from the textpad height if missing: 62 pixels from
                        // the top, the rest above the textpad.
                        int y = 320 - (cGame.textpadArea.y + 62);
                        cGame.canvasArea = new Point2D(62, y);
                    }
                    
                    // clear
                    cGame.drawFrame(g, 32, 0, cGame.canvasArea.x, -1, new Point2D(0, cGame.canvasArea.x), new Point2D(240, cGame.canvasArea.x + cGame.canvasArea.y), -1);
                    
                    // draw keys
                    int nx = (240-cGame.images[0x15].getWidth())/2;
                    int ny = (cGame.canvasArea.y-cGame.images[0x15].getHeight())/2;
                    cGame.drawFrame(g, 0x15, nx, cGame.canvasArea.x+ny, -1, null, null, -1);
                    
                    // draw line
                    int y = cGame.canvasArea.x+cGame.canvasArea.y - 27;
                    cGame.drawFrame(g, 0x25, 0x02, y, 0x00, null, null, -1);
                    cGame.drawFrame(g, 0x03, 0x13, y-2-1, 0x08, null, null, -1);
                    return;
                }
                break;
            
            // post question
            case 6:
            case 7:
            case 8:
                // States 6..8 all run the result animation, which scores the answer and marks it.
                drawScoreResult(g, (short)500, true, true);
                return;
            
            // game over
            case 9:
                updateGameOver(g);
                return;
            
            // review
            case 10:
            case 11:
                updateReview(g);
                break;
        }
    }
    
    //////////////////////////////////////////////////////////////
    // get primary hint
    //////////////////////////////////////////////////////////////
    public final String getPrimaryHint(short num) {
        // Digits and 10..19 map to text rows 4..23 of the category. Any other number returns an
        // empty string.
        switch (num) {
            case 0: return cGame.getText(2, cGame.category, 4, -1);
            case 1: return cGame.getText(2, cGame.category, 5, -1);
            case 2: return cGame.getText(2, cGame.category, 6, -1);
            case 3: return cGame.getText(2, cGame.category, 7, -1);
            case 4: return cGame.getText(2, cGame.category, 8, -1);
            case 5: return cGame.getText(2, cGame.category, 9, -1);
            case 6: return cGame.getText(2, cGame.category, 10, -1);
            case 7: return cGame.getText(2, cGame.category, 11, -1);
            case 8: return cGame.getText(2, cGame.category, 12, -1);
            case 9: return cGame.getText(2, cGame.category, 13, -1);
            case 10: return cGame.getText(2, cGame.category, 14, -1);
            case 11: return cGame.getText(2, cGame.category, 15, -1);
            case 12: return cGame.getText(2, cGame.category, 16, -1);
            case 13: return cGame.getText(2, cGame.category, 17, -1);
            case 14: return cGame.getText(2, cGame.category, 18, -1);
            case 15: return cGame.getText(2, cGame.category, 19, -1);
            case 16: return cGame.getText(2, cGame.category, 20, -1);
            case 17: return cGame.getText(2, cGame.category, 21, -1);
            case 18: return cGame.getText(2, cGame.category, 22, -1);
            case 19: return cGame.getText(2, cGame.category, 23, -1);
        }
        
        return "";
    }
    
    //////////////////////////////////////////////////////////////
    // get secondary hint (tens)
    //////////////////////////////////////////////////////////////
    public final String getSecondaryHint(short num) {
        // Tens words 20..90 map to rows 24..31. Other values return an empty string.
        switch (num) {
            case 2: return cGame.getText(2, cGame.category, 24, -1);
            case 3: return cGame.getText(2, cGame.category, 25, -1);
            case 4: return cGame.getText(2, cGame.category, 26, -1);
            case 5: return cGame.getText(2, cGame.category, 27, -1);
            case 6: return cGame.getText(2, cGame.category, 28, -1);
            case 7: return cGame.getText(2, cGame.category, 29, -1);
            case 8: return cGame.getText(2, cGame.category, 30, -1);
            case 9: return cGame.getText(2, cGame.category, 31, -1);
        }
        
        return "";
    }
    
    //////////////////////////////////////////////////////////////
    // number to equivalent words
    //////////////////////////////////////////////////////////////
    public final String numberToWords(short number) {
        // assumes to have only 4 digits
        String hint = "";
        
        // in thousands
        int pos = number/1000;
        
        // check positive range
        if (pos>0) hint += getPrimaryHint((short)pos) + " " + cGame.getText(2, cGame.category, 33, -1) + " ";
        
        // in hundreds
        pos = (number%1000)/100;
        
        // check positive range
        if (pos>0) {
            hint += getPrimaryHint((short)pos) + " " + cGame.getText(2, cGame.category, 32, -1);
            
            // add connector if a remainder follows
            if ((number%100)>0) hint += " " + cGame.getText(2, cGame.category, 34, -1) + " ";
        }
        
        // check if below 20
        pos = (number%100)/10;
        
        // in tens
        if (pos>0)
        {
            // Tens of 1 means 10..19, which have their own words and end the number.
            if (pos>1) 
            {
                hint += getSecondaryHint((short)pos);
                
                if ((number%10)>0)
                {
                    // Hyphen only between a tens word and a nonzero unit, e.g. "forty-two" but
                    // "forty".
                    hint += "-";
                }
                
            }
            
            else
            {
                hint += getPrimaryHint((short)(number%100));
                
                return hint;
            }
        }
        
        
        // in singles
        pos = (number%10);
        
        // check positive range
        if (pos>0)
        {
            hint += getPrimaryHint((short)pos);
        }
        
        // check if first time
        else if (hint.equals(""))
        {
            hint = getPrimaryHint((short)pos);
        }
        
        return hint;
    }
    
    /////////////////////////////////////////////////
    // update
    /////////////////////////////////////////////////
    public final void updateTimedRound(Graphics g) throws Exception {
        
        // control post processing
        switch (cGame.state) {
            
            // post process
            case 0:
                
                // looping
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                // game play
                switch (cGame.stateStep) {
                    
                    // run once
                    case 1:
                        cGame.loadImage(42);
                        cGame.needsRepaint = true;
                        break;
                    
                    // clean up resources
                    case 2:
                        
                        // reset progress
                        cGame.progress = 0;
                        
                        // clean up
                        cGame.setMenuActive(false);
                        
                        cGame.loadImage(32);
                        cGame.loadImage(37);
                        
                        // repaint screen
                        cGame.needsRepaint = true;
                        
                        break;
                    
                    // load data
                    case 3: {
                        // return to playing screen
                        cGame.needsRepaint = true;
                        
                        // reset answers
                        cGame.answerStates = new short[5];
                        
                        // set answers
                        for (int n = 0; n < 5; n++) cGame.answerStates[n] = 0;
                        
                        // generate numbers
                        cGame.questions = new short[5];
                        
                        for (int n = 0; n < 5; n++) {
                            // Difficulty 0 draws up to 3 digits and others up to 4, so
                            // numberToWords stays within range; duplicates are possible.
                            if (cGame.difficulty == 0) cGame.questions[n] = (short)cGame.random(999);
                            else cGame.questions[n] = (short)cGame.random(9999);
                        }
                        
                        // reset label
                        cGame.workText = new String("");
                        
                        // reset answers
                        cGame.wordSlots = new String[1];
                        // wordSlots[0] holds the expected digits of the current number as text.
                        cGame.wordSlots[0] = new String("");
                        
                        // reset objects
                        cGame.objects = new cObject[1];
                        cGame.objects[0] = new cObject();
                        cGame.objects[0].init((byte)-1, (byte)0, -1, -1, -1, (byte)-1, (byte)-1, (byte)-1);
                        
                        // canvas positions
                        if (cGame.canvasArea == null) cGame.canvasArea = new Point2D(51, 137);
                        if (cGame.textpadArea == null) cGame.textpadArea = new Point2D(187, 85);
                        
                        // draw background
                        handleScreen(g, (byte)0x00);
                        break;
                    }
                    
                    // resume
                    default:
                        cGame.freeImage(42);
                        System.gc();
                        cGame.loadImage(20);
                        
                        // reset values
                        cGame.score = 0;
                        
                        // set timer
                        cGame.timeLeft = ((2-cGame.difficulty)*20+40)*1000;
                        
                        // clear timer & question
                        cGame.lastTimerRedraw = cGame.timeLeft + 1000;
                        
                        // continue
                        setState((byte)1);
                        
                        // set default solution
                        cGame.questionIndex = 100;
                        cGame.cursor = 100;
                        break;
                }
                
                // paint loading bar		
                if (cGame.needsRepaint) {
                    cGame.needsRepaint = false;
                    switch(cGame.stateStep) {
                        case 1:
                        case 2:
                        case 3:
                            cGame.drawLoading(g, 3, 0, true, cGame.getText(0x01, 0, -1, -1));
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
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                // game play
                switch (cGame.stateStep) {
                    
                    // run once
                    case 1:
                        cGame.freeImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                    // resume
                    case 2:
                        cGame.freeImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                }
                return;
                
            case 4:
                // looping
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                // game play
                switch (cGame.stateStep) {
                    // run once
                    case 1:
                        // restart question number
                        if (cGame.questionIndex == 100) cGame.questionIndex = 0;
                        
                        else cGame.questionIndex++;
                        break;
                        
                    // set string
                    case 2: {
                        // canvas positions
                        if (cGame.textpadArea == null) {
                            // The textpad height is 43 plus the button strip plus 5, docked at the
                            // bottom of the 320 pixel screen.
                            int height = 43+(cGame.images[19] == null ? (int)cGame.buttonHeight : cGame.images[19].getHeight())+5;
                            cGame.textpadArea = new Point2D(320-height, height);
                        }
                        
                        if (cGame.canvasArea == null) {
                            int y = 320 - (cGame.textpadArea.y + 62);
                            cGame.canvasArea = new Point2D(62, y);
                        }
                        
                        // draw number on canvas
                        short nx = cGame.canvasArea.x;
                        int nw = 0;
                        short ny = cGame.canvasArea.y;
                        
                        String question = numberToWords(cGame.questions[cGame.questionIndex]);
                        
                        // add to canvas
                        cGame.textMode = 0;
                        // The number's words float in from x 240 across the canvas.
                        cGame.objects[0].setupFloating(question, cGame.getFont((byte)9), (byte)-1, -1, 0, nx, 0xF0, nx + ny);
                        cGame.textMode = -1;
                        break;
                    }
                    
                    // set solution
                    case 3:
                        // assign answer
                        cGame.wordSlots[0] = "" + cGame.questions[cGame.questionIndex];
                        
                        // reset
                        cGame.workText = "";
                        
                        // set cursor
                        cGame.cursor = 0;
                        
                        // game state
                        cGame.clearKeys();
                        setState((byte)5);
                        break;
                }
                
                // return
                return;
                
            case 5:
                // looping
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                // init
                switch (cGame.stateStep) {
                    // run first
                    case 1:
                        // draw everything first
                        cGame.canvasDirty = true;
                        // A new number redraws all parts on its first frame.
                        cGame.textpadDirty = cGame.panelsDirty = cGame.flushNeeded = true;
                        
                        // set default timer
                        cGame.lastTimerRedraw += 1000;
                        
                        // update screen
                        cGame.drawBackground(g, 2, null, null, -1);
                        break;
                        
                    default: {
                        // The canvas redraws every frame because the floating words animate.
                        cGame.canvasDirty = true;
                        int vk = cGame.readKey();
                        
                        // game play
                        switch (vk) {
                            // delete last digit
                            case -7:
                                // Backspace ignores an empty input. The echo flag stays off once
                                // the input is empty again.
                                if (cGame.workText.length() > 0) {
                                    cGame.workText = cGame.workText.substring(0, cGame.workText.length() - 1);
                                    
                                    // edit
                                    cGame.textpadDirty = cGame.flushNeeded = true;
                                    
                                    // check if some numbers are left
                                    if (cGame.workText.length() > 0) cGame.inputEcho = true;
                                }
                                break;
                                
                            // exit game
                            case -6:
                                cGame.playSound(2);
                                cGame.openScreen((byte)8);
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
                                // Maps the key code to its digit, e.g. 53 gives 5.
                                cGame.workText += "" + (vk - 48);
                                
                                // check if same length
                                if (cGame.workText.length() == cGame.wordSlots[0].length())
                                {
                                    if (cGame.workText.equals(cGame.wordSlots[0])) {
                                        setState((byte)6);
                                    }
                                    
                                    else {
                                        setState((byte)7);
                                    }
                                }
                                // repaint
                                cGame.textpadDirty = cGame.flushNeeded = cGame.inputEcho = true;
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
                    
                    // clipping
                    int nx = 0, ny = 0;
                    int nw = 0, nh = 0;
                    
                    // clear number
                    cGame.drawFrame(g, 32, 0, cGame.canvasArea.x, -1, new Point2D(0, cGame.canvasArea.x), new Point2D(240, cGame.canvasArea.x + cGame.canvasArea.y), -1);
                    
                    cGame.objects[0].tick();
                    cGame.objects[0].draw(g);
                    
                    // draw line
                    int y = cGame.canvasArea.x+cGame.canvasArea.y - 27;
                    cGame.drawFrame(g, 0x25, 0x02, y, 0x00, null, null, -1);
                    
                    // draw header
                    cGame.drawFrame(g, 0x03, 0x13, y-2-1, 0x09, null, null, -1);
                }
                
                if (cGame.textpadDirty) {
                    // reset
                    cGame.textpadDirty = false;
                    
                    // draw textpad
                    int y = cGame.textpadArea.x + 9;
                    
                    // clear
                    cGame.drawFrame(g, 32, 0, cGame.canvasArea.x, -1, new Point2D(0, cGame.textpadArea.x), new Point2D(240, cGame.textpadArea.x + cGame.textpadArea.y), -1);
                    
                    // draw line
                    int ny = cGame.textpadArea.x;
                    cGame.drawFrame(g, 0x25, 2, ny, 0x01, null, null, -1);
                    cGame.drawFrame(g, 0x03, 0x13, ny-2, 0x05, null, null, -1);
                    
                    // draw question
                    short iy = cGame.drawWrappedText(true, g, cGame.getText(0x02, cGame.category, 3, -1), 0x35, y, 0xB6, (byte)10, (byte)0x00, null, null, (byte)1);
                    
                    // draw typed digits centered below
                    int pad = (cGame.textpadArea.y-(iy-cGame.textpadArea.x))-cGame.getFontHeight(cGame.getFont((byte)9));
                    // Four dashes stand in for empty input.
                    cGame.drawString(g, (cGame.workText.equals("") ? "----" : cGame.workText), 0x78, iy+pad/2, (byte)9, 1, null, null, -1);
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
                updateReview(g);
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
        // The count is truncated to a byte and the offsets to short, so files over 127 sections or
        // 32767 bytes do not fit.
        cGame.sectionOffsets = new short[cGame.sectionCount];
        byte[] buffer = new byte[4*cGame.sectionCount];
        is.read(buffer);
        
        // assign each section their offset
        int pos = 0;
        for (int n = 0; n < cGame.sectionCount; n++) {
            cGame.sectionOffsets[n] = (short)cGame.toInt(buffer[pos], buffer[pos+1], buffer[pos+2], buffer[pos+3]);
            pos += 4;
        }
        
        // free resources
        is.close();
    }
    
    /**
     * Sections follow the table; entry n spans from the end of entry n-1 to its own end offset.
     * The text is upper-cased.
     */
    final String readResourceEntry(String resource_name, int entry) throws Exception {
        InputStream is = resource_name.getClass().getResourceAsStream(resource_name);
        byte[] data = null;
        
        // read entry
        if (entry == 0) {
            data = new byte[cGame.sectionOffsets[entry]];
            // Skips the count and the table. Example: 5 sections skip 24 bytes.
            is.skip(cGame.sectionCount * 4 + 4);
        }
        
        else {
            data = new byte[cGame.sectionOffsets[entry] - cGame.sectionOffsets[entry-1]];
            is.skip(cGame.sectionCount * 4 + 4 + cGame.sectionOffsets[entry-1]);
        }
        
        // A single read; a stream that returns fewer bytes leaves the tail as zeros.
        is.read(data);
        // free resources
        is.close();
        
        // return value
        return (new String(data)).toUpperCase();
    }
    
    /////////////////////////////////////////////////
    // update
    /////////////////////////////////////////////////
    public final void updateSequence(Graphics g) throws Exception {
        
        // control post processing
        switch (cGame.state) {
            
            // post process
            case 0:
                
                // looping
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                // game play
                switch (cGame.stateStep) {
                    
                    // run once
                    case 1:
                        cGame.loadImage(42);
                        cGame.needsRepaint = true;
                        break;
                    
                    // clean up resources
                    case 2:
                        
                        // reset progress
                        cGame.progress = 0;
                        
                        // clean up
                        cGame.setMenuActive(false);
                        
                        cGame.loadImage(32);
                        cGame.loadImage(37);
                        
                        // load color data
                        loadResourceIndex("/res/c.bin");
                        
                        // repaint screen
                        cGame.needsRepaint = true;
                        
                        break;
                    
                    // load data
                    case 3: {
                        // return to playing screen
                        cGame.needsRepaint = true;
                        
                        // reset answers
                        cGame.answerStates = new short[5];
                        
                        // set answers
                        for (int n = 0; n < 5; n++) cGame.answerStates[n] = 0;
                        
                        // generate category
                        cGame.workText = readResourceEntry("/res/c.bin", cGame.difficulty);
                        
                        // generate question set
                        Vector question_list = new Vector();
                        
                        // generate question list
                        for (int n = 0; n < 12; n++) question_list.addElement(new Integer(n));
                        
                        // randomize questions
                        cGame.questions = new short[5];
                        for (int n = 0; n < 5; n++) {
                            int index = cGame.random(question_list.size());
                            cGame.questions[n] = (byte)((Integer)question_list.elementAt(index)).intValue();
                            question_list.removeElementAt(index);
                        }
                        
                        // generate choices
                        cGame.choices = new short[4];
                        
                        // Slot 0 is the answer digit, slot 1 the shown word and slot 2 the choice
                        // index used as the text color.
                        cGame.wordSlots = new String[3];
                        cGame.wordSlots[0] = new String("");
                        cGame.wordSlots[1] = new String("");
                        cGame.wordSlots[2] = new String("");
                        
                        cGame.questionIndex = 100;
                        cGame.cursor = 0;
                        
                        // canvas points
                        if (cGame.canvasArea == null) cGame.canvasArea = new Point2D(51, 137);
                        if (cGame.textpadArea == null) cGame.textpadArea = new Point2D(187, 85);
                        
                        // draw background
                        handleScreen(g, (byte)0x00);
                        break;
                    }
                    
                    // resume
                    default:
                        cGame.freeImage(42);
                        System.gc();
                        cGame.loadImage(20);
                        
                        // reset values
                        cGame.score = 0;
                        
                        // set timer
                        cGame.timeLeft = ((2-cGame.difficulty)*15+30)*1000;
                        
                        // clear timer & question
                        cGame.lastTimerRedraw = cGame.timeLeft + 1000;
                        
                        // continue
                        setState((byte)1);
                        
                        // set default solution
                        cGame.questionIndex = 100;
                        cGame.cursor = 100;
                        break;
                }
                
                // paint loading bar		
                if (cGame.needsRepaint) {
                    cGame.needsRepaint = false;
                    switch(cGame.stateStep) {
                        case 1:
                        case 2:
                        case 3:
                            cGame.drawLoading(g, 3, 0, true, cGame.getText(0x01, 0, -1, -1));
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
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                // game play
                switch (cGame.stateStep) {
                    
                    // run once
                    case 1:
                        cGame.freeImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                    
                    // resume
                    case 2:
                        cGame.freeImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                }
                return;
            
            // create next question
            case 4:
                
                // looping
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                // game play
                switch (cGame.stateStep) {
                    
                    // run once
                    case 1:
                        
                        // restart question number
                        if (cGame.questionIndex == 100) cGame.questionIndex = 0;
                        
                        else cGame.questionIndex++;
                        break;
                    
                    // set string
                    case 2: {
                        
                        // An item is written "id{digit text}id+1". The cut runs from "id{" up to
                        // the next id's closing brace, e.g. "3{2RED}4".
                        String question = cGame.workText.substring(cGame.workText.indexOf("" + cGame.questions[cGame.questionIndex] + "{"), cGame.workText.indexOf("}" + (cGame.questions[cGame.questionIndex] + 1)));
                        question = question.substring(question.indexOf("{") + 1, question.length());
                        
                        // get answer
                        cGame.wordSlots[0] = question.substring(0, 1);
                        
                        // get shown text
                        cGame.wordSlots[1] = question.substring(1, question.length());
                        break;
                    }
                    
                    // set solution and choices
                    case 3: {
                        
                        // reset
                        for (int n = 0; n < 4; n++) cGame.choices[n] = -1;
                        
                        // generate solution
                        cGame.choices[cGame.random(3)] = (byte)Integer.parseInt(cGame.wordSlots[0]);
                        
                        // generate remaining choices
                        int rand = 0;
                        boolean used = false;
                        for (int n = 0; n < 4;) {
                            
                            // insert if empty
                            if (cGame.choices[n] == -1) {
                                
                                // randomize
                                rand = cGame.random(7);
                                
                                // check if new choice isn't same as answer
                                if (rand != (byte)Integer.parseInt(cGame.wordSlots[0])) {
                                    
                                    // check if duplicate
                                    used = false;
                                    for (int i = 0; i < n; i++) {
                                        if (cGame.choices[i] == rand) {
                                            used = true;
                                            break;
                                        }
                                    }
                                    
                                    // insert if unique
                                    if (!used) {
                                        cGame.choices[n] = (byte)rand;
                                        n++;
                                    }
                                }
                            }
                            
                            else n++;
                        }
                        
                        // pick a color other than the solution for the text
                        int value;
                        // The text color is a distractor slot, so the word is drawn in a color
                        // that is not its answer.
                        do {
                            value = cGame.random(3);
                            cGame.wordSlots[2] = "" + value;
                        } while (cGame.choices[value] == (byte)Integer.parseInt(cGame.wordSlots[0]));
                        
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
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                // init
                switch (cGame.stateStep) {
                    
                    // run first
                    case 1:
                        
                        // draw everything first
                        cGame.canvasDirty = true;
                        cGame.textpadDirty = cGame.panelsDirty = cGame.flushNeeded = true;
                        
                        // set default state
                        cGame.cursor = 0;
                        
                        // set default timer
                        cGame.lastTimerRedraw += 1000;
                        
                        // update screen
                        cGame.drawBackground(g, 2, null, null, -1);
                        break;
                }
                
                // game play
                switch (cGame.readKey()) {
                    
                    // exit game
                    case -6:
                        cGame.playSound(2);
                        cGame.openScreen((byte)8);
                        return;
                    
                    // navigate choices
                    case 1:
                    case 50:
                        
                        // move selection
                        cGame.cursor--;
                        
                        // valid?
                        if (cGame.cursor < 0) cGame.cursor = 0;
                        
                        else cGame.textpadDirty = true;
                        
                        // repaint
                        cGame.flushNeeded = cGame.needsRepaint = true;
                        break;
                    case 2:
                    case 52:
                        
                        // move selection
                        cGame.cursor-=2;
                        
                        // valid?
                        if (cGame.cursor < 0) cGame.cursor = 0;
                        
                        // repaint
                        cGame.textpadDirty = cGame.flushNeeded = cGame.needsRepaint = true;
                        break;
                    
                    case 5:
                    case 54:
                        
                        // move selection
                        cGame.cursor+=2;
                        
                        // valid?
                        if (cGame.cursor >= cGame.choices.length) cGame.cursor = (byte)(cGame.choices.length - 1);
                        
                        // repaint
                        cGame.textpadDirty = cGame.flushNeeded = cGame.needsRepaint = true;
                        break;
                    
                    case 6:
                    case 56:
                        
                        // move selection
                        cGame.cursor++;
                        
                        // valid?
                        if (cGame.cursor >= cGame.choices.length) cGame.cursor = (byte)(cGame.choices.length - 1);
                        
                        else cGame.textpadDirty = true;
                        
                        // repaint
                        cGame.flushNeeded = true;
                        break;
                    
                    
                    case 8:
                    case 53:
                        
                        // compare answer
                        if (cGame.choices[cGame.cursor] == (byte)Integer.parseInt(cGame.wordSlots[0])) setState((byte)6);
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
                    cGame.drawFrame(g, 32, 0, cGame.canvasArea.x, -1, new Point2D(0, cGame.textpadArea.x), new Point2D(240, cGame.textpadArea.x + cGame.textpadArea.y), -1);
                    
                    // draw line
                    int nx = 0, ny = cGame.textpadArea.x;
                    cGame.drawFrame(g, 0x25, nx+2, ny, 0x01, null, null, -1);
                    cGame.drawFrame(g, 0x03, 0x13, ny-2, 0x05, null, null, -1);
                    
                    // draw question
                    short iy;
                    
                    if ((iy = cGame.drawWrappedText(true, g, cGame.getText(0x02, cGame.category, 3, -1), 0x35, y, 0xB6, (byte)10, (byte)0x00, null, null, (byte)1)) > y + 29) y = iy;
                    else y += 29;
                    
                    // draw choices
                    for (int n = 0; n < cGame.choices.length; n++) {
                        
                        nx = (n < 2) ? 10:120;
                        int nw = 0;
                        ny = y + ((n%2) != 0 ? 17:0);
                        
                        // draw color
                        switch (cGame.choices[n]) {
                            // Color ids 0..6 as RGB: blue, red, green, yellow, white, black and
                            // one more; the swatch sits left of the label.
                            case 0: g.setColor(255); break;
                            case 1: g.setColor(16711680); break;
                            case 2: g.setColor(65280); break;
                            case 3: g.setColor(16776960); break;
                            case 4: g.setColor(16777215); break;
                            case 5: g.setColor(0); break;
                            case 6: g.setColor(9699329); break;
                        }
                        
                        // The clip is reset because earlier clipped frames may have narrowed it.
                        g.setClip(cGame.screenX, cGame.screenY, 240, 320);
                        g.fillRect(cGame.screenX + nx - 0 +16+5+1, cGame.screenY + ny + 0, 15, 15);
                        
                        cGame.drawTextBox(false, g, "-" + cGame.getText(2, cGame.category, 4+cGame.choices[n], -1), (byte)9, -1, 13, -1, -1, 140, 17, nx-0, ny, 0x26, (cGame.cursor == n ? (byte)0x0B:(byte)-1), (byte)-1, null, null, -1);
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
                    // Same table as the swatches, except id 4 uses grey here so the text stays
                    // readable on the canvas.
                    switch (cGame.choices[Integer.parseInt(cGame.wordSlots[2])]) {
                        case 0: color = 255; break;
                        case 1: color = 16711680; break;
                        case 2: color = 65280; break;
                        case 3: color = 16776960; break;
                        case 4: color = 12303291; break;
                        case 5: color = 0; break;
                        case 6: color = 9699329; break;
                    }
                    cGame.drawFrame(g, 32, 0, cGame.canvasArea.x, -1, new Point2D(0, cGame.canvasArea.x), new Point2D(240, cGame.canvasArea.x + cGame.canvasArea.y), -1);
                    cGame.fillArea(g, cGame.canvasArea.x, cGame.canvasArea.y - 2, 0, 240, false, color);
                    // The word is centered in the canvas over the fill color.
                    cGame.drawString(g, cGame.wordSlots[1], 120, cGame.canvasArea.x + (cGame.canvasArea.y/2 - cGame.getFontHeight(cGame.getFont((byte)8))/2*1), (byte)8, 1, null, null, -1);
                    
                    // draw line
                    int y = cGame.canvasArea.x+cGame.canvasArea.y - 27;
                    cGame.drawFrame(g, 0x25, 0x02, y, 0x00, null, null, -1);
                    
                    // draw header
                    cGame.drawFrame(g, 0x03, 0x13, y-2-1, 0x03, null, null, -1);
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
                updateReview(g);
                break;
        }
    }
    
    //////////////////////////////////////////////////////////////
    // load word list
    //////////////////////////////////////////////////////////////
    public final void loadWordList(int index) throws Exception {
        
        try {
            // clean
            if (cGame.wordSlots != null) cGame.wordSlots = null;
            cGame.workText = null;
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
        cGame.workText = readResourceEntry("/res/gr1.bin", (cGame.difficulty * 10) + index);
        
        // check words
        char[] vocab = cGame.workText.toCharArray();
        for (int n = 0; n < vocab.length; n++) {
            // Words are counted as spaces plus one, so double or trailing spaces give empty words.
            if (vocab[n] == ' ') {
                words++;
            }
        }
        
        // adjust
        words++;
        
        // assign words
        String st = new String(cGame.workText);
        
        // generate array of words
        cGame.wordSlots = new String[words];
        try {
            int pos = 0;
            while (!st.equals("")) {
                
                // get new word
                if (st.indexOf(" ") != -1) {
                    cGame.wordSlots[pos] = new String(st.substring(0, st.indexOf(" ")));
                    st = st.substring(st.indexOf(" ") + 1, st.length());
                    pos++;
                    
                } else {
                    cGame.wordSlots[pos] = new String(st);
                    st = "";
                }
            }
        } catch (Exception e) {
        }
        
        int hh = 0;
        // Measures the wrapped sentence to size the textpad above the button strip.
        hh = cGame.drawWrappedText(false, null, cGame.workText, 0x00, 0x00, 230, (byte)0x0A, (byte)0x01, null, null, (byte)1);
        hh += 6;
        int height = 31+hh+(cGame.images[19] == null ? (int)cGame.buttonHeight : cGame.images[19].getHeight())+3;
        int y = 320-height;
        
        // canvas positions
        if (cGame.textpadArea == null) cGame.textpadArea = new Point2D(y, height);
        else cGame.textpadArea.set(187, 85);
        
        int w = 0;
        int cH = 320 - (cGame.textpadArea.y + 62);
        
        if (cGame.canvasArea == null) cGame.canvasArea = new Point2D(62, cH);
        else cGame.canvasArea.set(51, 137);
        
        // canvas bounds
        int dx = 0;
        short nx = cGame.canvasArea.x;
        int nw = 0;
        short ny = cGame.canvasArea.y;
        
        // generate n positions
        int flesh = (239 - 20) / words;
        Vector positions = new Vector();
        for (int n = 0; n < words; n++) positions.addElement(new Integer(n*flesh));
        
        // create n objects
        cGame.objects = new cObject[words];
        cGame.textMode = 0;
        for (int k = 0; k < words; k++) {
            cGame.objects[k] = new cObject();
            cGame.objects[k].init((byte)-1, (byte)0, -1, -1, -1, (byte)-1, (byte)-1, (byte)-1);
            
            // Each word takes a random free lane, so no two share a start column.
            int index2 = cGame.random(positions.size());
            int h = 10 + ((Integer)positions.elementAt(index2)).intValue();
            positions.removeElementAt(index2);
            
            // add to canvas
            cGame.objects[k].setupScrolling(cGame.wordSlots[k], cGame.getFont((byte)9), (byte)-1, -1, 0x01, nx, 239, nx + ny - 2, h);
        }
        cGame.textMode = -1;
        
        // replace words by blanks
        for (int k = 0; k < words; k++) {
            // get word length
            int length = cGame.wordSlots[k].length();
            
            // reset word to empty
            cGame.wordSlots[k] = "";
            
            // one dash per letter
            for (int i = 0; i < length; i++) {
                cGame.wordSlots[k] += "-";
            }
        }
        
        // force garbage collect
        System.gc();
    }
    
    
    /**
     * Hit box is 38 x 57 around the word's center. The first active word under the cursor becomes
     * the held one.
     */
    public final void checkTapHit() {
        for (int k = 0; k < cGame.objects.length; k++) {
            if (cGame.objects[k].active == 1) {
                int x1 = cGame.objects[k].position.x + (cGame.objects[k].size.x >> 1) - 19;
                int y1 = cGame.objects[k].position.y + (cGame.objects[k].size.y >> 1) - 28;
                if (x1 < cGame.cursorPos.x && y1 < cGame.cursorPos.y && x1 + 38 > cGame.cursorPos.x && y1 + 57 > cGame.cursorPos.y) {
                    cGame.playSound(10);
                    cGame.cursor = (byte)k;
                    cGame.objects[k].updateFrame((byte)0x02);
                    return;
                }
            }
        }
    }
    
    public final void updateTargetGame(Graphics g) throws Exception {
        // control post processing
        switch (cGame.state) {
            
            // post process
            case 0:
                
                // looping
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                // game play
                switch (cGame.stateStep) {
                    
                    // run once
                    case 1:
                        cGame.loadImage(42);
                        cGame.needsRepaint = true;
                        break;
                    
                    // clean up resources
                    case 2:
                        
                        // reset progress
                        cGame.progress = 0;
                        
                        // clean up
                        cGame.setMenuActive(false);
                        
                        cGame.loadImage(0x21);
                        cGame.loadImage(38);
                        
                        // load word data
                        loadResourceIndex("/res/gr1.bin");
                        
                        // repaint screen
                        cGame.needsRepaint = true;
                        
                        break;
                    
                    // load data
                    case 3: {
                        // return to playing screen
                        cGame.needsRepaint = true;
                        
                        // reset answers
                        cGame.answerStates = new short[5];
                        
                        // set answers
                        for (int n = 0; n < 5; n++) cGame.answerStates[n] = 0;
                        
                        // generate question set
                        Vector question_list = new Vector();
                        
                        // generate question list
                        for (int n = 0; n < 10; n++) question_list.addElement(new Integer(n));
                        
                        // randomize questions
                        cGame.questions = new short[5];
                        for (int n = 0; n < 5; n++) {
                            int index = cGame.random(question_list.size());
                            cGame.questions[n] = (byte)((Integer)question_list.elementAt(index)).intValue();
                            question_list.removeElementAt(index);
                        }
                        
                        // canvas positions
                        if (cGame.canvasArea == null) cGame.canvasArea = new Point2D(51, 137);
                        if (cGame.textpadArea == null) cGame.textpadArea = new Point2D(187, 85);
                        
                        // draw background
                        handleScreen(g, (byte)0x00);
                        break;
                    }
                    
                    // load game images
                    case 4:
                        // Cursor and target images needed by play; loaded as a fourth loading
                        // step.
                        cGame.loadImage(0x16);
                        cGame.loadImage(0x17);
                        break;
                    
                    // resume
                    default:
                        cGame.freeImage(42);
                        System.gc();
                        cGame.loadImage(20);
                        
                        // reset values
                        cGame.score = 0;
                        
                        // set timer
                        cGame.timeLeft = ((2-cGame.difficulty)*45+90)*1000;
                        
                        // clear timer & question
                        cGame.lastTimerRedraw = cGame.timeLeft + 1000;
                        
                        // continue
                        setState((byte)1);
                        
                        // set default solution
                        cGame.questionIndex = 100;
                        cGame.cursor = 100;
                        break;
                }
                
                // paint loading bar		
                if (cGame.needsRepaint) {
                    cGame.needsRepaint = false;
                    switch(cGame.stateStep) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            cGame.drawLoading(g, 4, 0, true, cGame.getText(0x01, 0, -1, -1));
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
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                // game play
                switch (cGame.stateStep) {
                    
                    // run once
                    case 1:
                        cGame.freeImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                        
                        // resume
                    case 2:
                        cGame.freeImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                }
                return;
                
            case 4:
                // looping
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                // game play
                switch (cGame.stateStep) {
                    case 1:
                        // restart question number
                        if (cGame.questionIndex == 100) cGame.questionIndex = 0;
                        
                        else cGame.questionIndex++;
                        break;
                        
                        // load word list
                    case 2:
                        // after a wrong answer, put the hit word back
                        if (cGame.previousState == 7) {
                            cGame.objects[cGame.cursor].targetY.set(-(cGame.random(50)+10), -1);
                            cGame.objects[cGame.cursor].active = 1;
                            cGame.objects[cGame.cursor].updateFrame((byte)0x00);
                            cGame.objects[cGame.cursor].duration = 0;
                            cGame.cursor = 100;
                        }
                        
                        else {
                            // load word set to use (+ load words)
                            loadWordList((int)cGame.questions[cGame.questionIndex]);
                            
                            // reset cursor index
                            cGame.cursor = 100;
                            
                            // default selection
                            selected = 0;
                            
                            // default cursor position
                            if (cGame.cursorPos == null) cGame.cursorPos = new Point2D(120, cGame.canvasArea.x + cGame.canvasArea.y/2);
                            else cGame.cursorPos.set(120, cGame.canvasArea.x + cGame.canvasArea.y/2);
                            
                            // reset size
                            if (cGame.cursorSize == null) cGame.cursorSize = new Point2D(cGame.images[0x17].getWidth()/2, cGame.images[0x17].getHeight()/2);
                            else cGame.cursorSize.set(cGame.images[0x17].getWidth()/2, cGame.images[0x17].getHeight()/2);
                        }
                        break;
                        
                        // set solution
                    case 3:
                        // set state
                        setState((byte)5);
                        cGame.needsRepaint = true;
                        break;
                }
                
                // return
                return;
                
            case 5:
                if (cGame.needsRepaint) {
                    cGame.needsRepaint = false;
                    
                    // draw everything first
                    cGame.canvasDirty = true;
                    cGame.textpadDirty = cGame.panelsDirty = cGame.flushNeeded = true;
                    
                    // set default timer
                    cGame.lastTimerRedraw += 1000;
                    
                    // update screen
                    cGame.drawBackground(g, 2, null, null, -1);
                }
                
                cGame.canvasDirty = true;
                
                // game play
                switch (cGame.heldKey) {
                    // exit game
                    case -6:
                        cGame.playSound(2);
                        cGame.openScreen((byte)8);
                        return;
                        
                    case 1:
                    case 50:
                        // move selection
                        if (cGame.cursor == 100) {
                            cGame.cursorPos.y-=7;
                            if (cGame.canvasArea.x + cGame.cursorSize.y > cGame.cursorPos.y) cGame.cursorPos.y = (short)(cGame.canvasArea.x + cGame.cursorSize.y);
                        }
                        break;
                        
                    case 2:
                    case 52:
                        // move selection
                        if (cGame.cursor == 100) {
                            cGame.cursorPos.x-=7;
                            if (cGame.cursorSize.x > cGame.cursorPos.x) cGame.cursorPos.x = cGame.cursorSize.x;
                        }
                        break;
                        
                    case 5:
                    case 54:
                        // move selection
                        if (cGame.cursor == 100) {
                            cGame.cursorPos.x+=7;
                            if (240 - cGame.cursorSize.x < cGame.cursorPos.x) cGame.cursorPos.x = (short)(240 - cGame.cursorSize.x);
                        }
                        break;
                        
                    case 6:
                    case 56:
                        // move selection
                        if (cGame.cursor == 100) {
                            cGame.cursorPos.y+=7;
                            if (cGame.canvasArea.x + cGame.canvasArea.y - cGame.cursorSize.y < cGame.cursorPos.y) cGame.cursorPos.y = (short)(cGame.canvasArea.x + cGame.canvasArea.y - cGame.cursorSize.y);
                        }
                        break;
                        
                    case 53:
                        // check word hit
                        if (cGame.cursor == 100) checkTapHit();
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
                    
                    // clipping
                    int nx = 0, ny = 0;
                    int nw = 0, nh = 0;
                    int temp_h = 0;
                    
                    // clear canvas
                    cGame.drawFrame(g, 33, 0, cGame.canvasArea.x, -1, new Point2D(0, cGame.canvasArea.x), new Point2D(240, cGame.canvasArea.x + cGame.canvasArea.y), -1);
                    
                    // draw list of words
                    for (int k = cGame.objects.length - 1; k >= 0; k--) {
                        cGame.objects[k].tick();
                        cGame.objects[k].draw(g);
                    }
                    
                    // draw cursor
                    cGame.drawFrame(g, 23, cGame.cursorPos.x - cGame.cursorSize.x, cGame.cursorPos.y - cGame.cursorSize.y, -1, null, null, -1);
                    
                    // check if hit
                    if (cGame.cursor != 100 && cGame.objects[cGame.cursor].phase == 5)
                        if (cGame.cursor != selected) {	// wrong order
                            cGame.feedbackFrame = 0;
                            setState((byte)7);
                        } else {		// correct order
                            
                            // assign to item selection
                            cGame.wordSlots[cGame.cursor] = cGame.objects[cGame.cursor].text;
                            
                            // show items
                            cGame.textpadDirty = true;
                            cGame.flushNeeded = true;
                            
                            // set next selection
                            selected++;
                            
                            // clear selection
                            cGame.cursor = 100;
                            
                            // end puzzle
                            if (selected == cGame.objects.length) {
                                cGame.feedbackFrame = 0;
                                setState((byte)6);
                            }
                        }
                    
                    // draw line
                    int y = cGame.canvasArea.x+cGame.canvasArea.y - 27;
                    cGame.drawFrame(g, 38, 0x02, y, 0x00, null, null, -1);
                    
                    // draw header
                    cGame.drawFrame(g, 0x03, 0x13, y-2-1, 0x04, null, null, -1);
                }
                
                if (cGame.textpadDirty) {
                    // reset
                    cGame.textpadDirty = false;
                    
                    // draw textpad
                    int y = cGame.textpadArea.x + 9;
                    
                    // clear
                    cGame.drawFrame(g, 33, 0, cGame.canvasArea.x, -1, new Point2D(0, cGame.textpadArea.x), new Point2D(240, cGame.textpadArea.x + cGame.textpadArea.y), -1);
                    
                    // draw line
                    int ny = cGame.textpadArea.x;
                    cGame.drawFrame(g, 38, 2, ny, 0x01, null, null, -1);
                    cGame.drawFrame(g, 0x03, 0x13, ny-2, 0x05, null, null, -1);
                    
                    // draw question
                    short iy;
                    
                    if ((iy = cGame.drawWrappedText(true, g, cGame.getText(0x02, cGame.category, 3, -1), 0x35, y, 0xB6, (byte)10, (byte)0x00, null, null, (byte)1)) > y + 29) y = iy;
                    else y += 29;
                    
                    // assemble with blanks
                    String answers = "";
                    for (int k = 0; k < cGame.wordSlots.length; k++) {
                        answers += cGame.wordSlots[k];
                        if (k < cGame.wordSlots.length - 1) answers += " ";
                    }
                    
                    // draw answers
                    cGame.drawWrappedText(true, g, answers, 0x03, y, 235, (byte)9, (byte)0x01, null, null, (byte)1);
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
                updateReview(g);
                break;
        }
    }
    
    //////////////////////////////////////////////////////////////
    // load word lists of the categories
    //////////////////////////////////////////////////////////////
    public final void loadCategories(short categories) throws Exception {
        // allocate words
        cGame.categoryWords = new String[categories][];
        
        // Reads each chosen category's word list, ten per difficulty like the word puzzles.
        for (int b = 0; b < categories; b++) {
            // read data
            int words = 0;
            
            // read category words
            cGame.workText = readResourceEntry("/res/gr2.bin", (cGame.difficulty * 10) + cGame.questions[b]);
            
            // check words
            char[] vocab = cGame.workText.toCharArray();
            for (int n = 0; n < vocab.length; n++) {
                if (vocab[n] == ' ') words++;
            }
            
            // adjust
            words++;
            
            // allocate
            cGame.categoryWords[b] = new String[words];
            
            // assign words
            String st = new String(cGame.workText);
            
            // generate array of words
            int pos = 0;
            try {
                while (!st.equals("")) {
                    
                    // get new word
                    if (st.indexOf(" ") != -1) {
                        cGame.categoryWords[b][pos] = new String(st.substring(0, st.indexOf(" ")));
                        st = st.substring(st.indexOf(" ") + 1, st.length());
                        pos++;
                    }
                    
                    else {
                        cGame.categoryWords[b][pos] = new String(st);
                        st = "";
                        // workText is cleared after the last word of each category.
                        cGame.workText = null;
                    }
                }
            } catch (Exception e) {
            }
            
            // force garbage collect
            System.gc();
        }
    }
    
    public final void checkProximity() {
        for (int k = 0; k < cGame.objects.length; k++) {
            if (cGame.objects[k].active == 1) {
                int wx = cGame.objects[k].position.x + (cGame.objects[k].size.x >> 1);
                int wy = cGame.objects[k].position.y + (cGame.objects[k].size.y >> 1);
                
                // check proximity with the cursor
                int fx;
                // Proximity box: half the word width, at least 7, and 12 pixels vertically.
                if ((fx = cGame.objects[k].size.x >> 1) < 7) fx = 7;
                if (Math.abs(wx - cGame.cursorPos.x) < fx && Math.abs(wy - cGame.cursorPos.y) < 12) {
                    cGame.cursor = (byte)k;
                    cGame.objects[k].updateFrame((byte)0x03);
                    return;
                }
            }
        }
    }
    
    public final void selectCategory(int option) {
        
        try {
            if (cGame.wordSlots != null) cGame.wordSlots = null;
        } catch (Exception e) {
        }
        cGame.wordSlots = new String[cGame.categoryWords[option].length];
        for (int n = 0; n < cGame.categoryWords[option].length; n++) cGame.wordSlots[n] = new String(cGame.categoryWords[option][n]);
        
        // One random word of the category is hidden, and the player must catch it among words of
        // other categories.
        selected = (byte)cGame.random(cGame.wordSlots.length);
        cGame.workText = new String(cGame.wordSlots[selected]);
        cGame.wordSlots[selected] = "";
        for (int n = 0; n < cGame.workText.length(); n++) {
            cGame.wordSlots[selected] += "-";
        }
        
        String st = "";
        
        for (int n = 0; n < cGame.wordSlots.length; n++) {
            st += cGame.wordSlots[n];
            if (n < cGame.wordSlots.length - 1) st += " ";
        }
        
        int hh = 0;
        hh = cGame.drawWrappedText(false, null, st, 0x00, 0x00, 230, (byte)0x0A, (byte)0x01, null, null, (byte)1);
        hh += 6;
        int height = 31+hh+(cGame.images[19] == null ? (int)cGame.buttonHeight : cGame.images[19].getHeight())+3;
        int y = 320-height;
        
        // canvas positions
        if (cGame.textpadArea == null) cGame.textpadArea = new Point2D(y, height);
        else cGame.textpadArea.set(187, 85);
        
        int w = 0;
        int cH = 320 - (cGame.textpadArea.y + 62);
        
        if (cGame.canvasArea == null) cGame.canvasArea = new Point2D(62, cH);
        else cGame.canvasArea.set(51, 137);
        
        // canvas bounds
        int dx = 0;
        short nx = cGame.canvasArea.x;
        int nw = 0;
        short ny = cGame.canvasArea.y;
        
        // count words of the other categories
        int total = 0;
        for (int k = 0; k < cGame.categoryWords.length; k++) if (k != option) total += cGame.categoryWords[k].length;
        
        // create n objects
        cGame.textMode = 0;
        int count;
        // Decoy count grows with difficulty: total/(4-difficulty), e.g. 40 words give 10, 13 or
        // 20. Slot 0 is the hidden word itself.
        cGame.objects = new cObject[count = total / (4 - cGame.difficulty)];
        
        // create sentence word
        cGame.objects[0] = new cObject();
        cGame.objects[0].init((byte)-1, (byte)0, -1, -1, -1, (byte)-1, (byte)-1, (byte)-1);
        cGame.objects[0].setupFalling(cGame.workText, cGame.getFont((byte)9), (byte)-1, -1, 0x01, nx, 0xEF, nx + ny - 2);
        
        for (int n = 1; n < count; n++) {
            int index;
            
            // get different category
            while ((index = cGame.random(cGame.categoryWords.length)) == option) ;
            
            // get different word
            String word;
            while ((word = cGame.categoryWords[index][cGame.random(cGame.categoryWords[index].length)]).equals(cGame.workText)) ;
            
            // insert with given category
            cGame.objects[n] = new cObject();
            cGame.objects[n].init((byte)-1, (byte)0, -1, -1, -1, (byte)-1, (byte)-1, (byte)-1);
            cGame.objects[n].setupFalling(word, cGame.getFont((byte)9), (byte)-1, -1, 0x01, nx, 0xEF, nx + ny - 2);
        }
        
        cGame.textMode = -1;
    }
    
    // category game update
    public final void updatePuzzle(Graphics g) throws Exception {
        // control post processing
        switch (cGame.state) {
            
            // post process
            case 0:
                
                // looping
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                // game play
                switch (cGame.stateStep) {
                    
                    // run once
                    case 1:
                        cGame.loadImage(42);
                        cGame.needsRepaint = true;
                        break;
                    
                    // clean up resources
                    case 2:
                        
                        // reset progress
                        cGame.progress = 0;
                        
                        // clean up
                        cGame.setMenuActive(false);
                        
                        cGame.loadImage(0x21);
                        cGame.loadImage(38);
                        
                        // load word data
                        loadResourceIndex("/res/gr2.bin");
                        
                        // canvas positions
                        if (cGame.canvasArea == null) cGame.canvasArea = new Point2D(51, 137);
                        if (cGame.textpadArea == null) cGame.textpadArea = new Point2D(187, 85);
                        
                        // repaint screen
                        cGame.needsRepaint = true;
                        
                        break;
                    
                    // load data
                    case 3: {
                        // return to playing screen
                        cGame.needsRepaint = true;
                        
                        // reset answers
                        cGame.answerStates = new short[5];
                        
                        // set answers
                        for (int n = 0; n < 5; n++) cGame.answerStates[n] = 0;
                        
                        // generate question set
                        Vector question_list = new Vector();
                        
                        // generate question list
                        for (int n = 0; n < 10; n++) question_list.addElement(new Integer(n));
                        
                        // randomize questions
                        cGame.questions = new short[5];
                        for (int n = 0; n < 5; n++) {
                            int index = cGame.random(question_list.size());
                            cGame.questions[n] = (byte)((Integer)question_list.elementAt(index)).intValue();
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
                        handleScreen(g, (byte)0x00);
                        cGame.loadImage(24);
                        break;
                    
                    // resume
                    default:
                        cGame.freeImage(42);
                        System.gc();
                        cGame.loadImage(20);
                        
                        cGame.questionIndex = 100;
                        
                        // reset values
                        cGame.score = 0;
                        
                        // set timer
                        cGame.timeLeft = ((2-cGame.difficulty)*20+40)*1000;
                        
                        // clear timer & question
                        cGame.lastTimerRedraw = cGame.timeLeft + 1000;
                        
                        // continue
                        setState((byte)1);
                        
                        // set default solution
                        cGame.questionIndex = 100;
                        cGame.cursor = 100;
                        break;
                }
                
                // paint loading bar		
                if (cGame.needsRepaint) {
                    cGame.needsRepaint = false;
                    switch(cGame.stateStep) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            cGame.drawLoading(g, 4, 0, true, cGame.getText(0x01, 0, -1, -1));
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
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                // game play
                switch (cGame.stateStep) {
                    
                    // run once
                    case 1:
                        cGame.freeImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                    
                    // resume
                    case 2:
                        cGame.freeImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                }
                return;
            
            case 4:
                // looping
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                // game play
                switch (cGame.stateStep) {
                    // run once
                    case 1:
                        // restart question number
                        if (cGame.questionIndex == 100) cGame.questionIndex = 0;
                        
                        else cGame.questionIndex++;
                        break;
                    
                    // load word list
                    case 2:
                        // after a wrong answer keep the words
                        if (cGame.previousState == 7) {
                            // default cursor position
                            cGame.cursorPos.set(120, cGame.canvasArea.x + cGame.canvasArea.y/2);
                            // reset cursor index
                            cGame.cursor = 100;
                        }
                        
                        else {
                            // pick the sentence and words to use
                            selectCategory((int)cGame.questionIndex);
                            
                            // default cursor position
                            if (cGame.cursorPos == null) cGame.cursorPos = new Point2D(120, cGame.canvasArea.x + cGame.canvasArea.y/2);
                            else cGame.cursorPos.set(120, cGame.canvasArea.x + cGame.canvasArea.y/2);
                        }
                        break;
                    
                    // set solution
                    case 3:
                        // set state
                        setState((byte)5);
                        cGame.needsRepaint = true;
                        break;
                }
                
                // return
                return;
                
            case 5:
                if (cGame.needsRepaint) {
                    cGame.needsRepaint = false;
                    
                    // draw everything first
                    cGame.canvasDirty = true;
                    cGame.textpadDirty = cGame.panelsDirty = cGame.flushNeeded = true;
                    
                    // set default timer
                    cGame.lastTimerRedraw += 1000;
                    
                    // update screen
                    cGame.drawBackground(g, 2, null, null, -1);
                }
                
                cGame.canvasDirty = true;
                
                // game play
                switch (cGame.heldKey) {
                    // exit game
                    case -6:
                        cGame.playSound(2);
                        cGame.openScreen((byte)8);
                        return;
                        
                    case 1:
                    case 50:
                        // move selection
                        if (cGame.cursor == 100) {
                            cGame.cursorPos.y-=7;
                            // Cursor limits keep its 14 x 24 frame inside the canvas.
                            if (cGame.canvasArea.x + 12 > cGame.cursorPos.y) cGame.cursorPos.y = (short)(cGame.canvasArea.x + 12);
                        }
                        break;
                        
                    case 2:
                    case 52:
                        // move selection
                        if (cGame.cursor == 100) {
                            cGame.cursorPos.x-=7;
                            if (7 > cGame.cursorPos.x) cGame.cursorPos.x = 7;
                        }
                        break;
                        
                    case 5:
                    case 54:
                        // move selection
                        if (cGame.cursor == 100) {
                            cGame.cursorPos.x+=7;
                            if (233 < cGame.cursorPos.x) cGame.cursorPos.x = 233;
                        }
                        break;
                        
                    case 6:
                    case 56:
                        // move selection
                        if (cGame.cursor == 100) {
                            cGame.cursorPos.y+=7;
                            if (cGame.canvasArea.x + cGame.canvasArea.y-12 < cGame.cursorPos.y) cGame.cursorPos.y = (short)(cGame.canvasArea.x + cGame.canvasArea.y-12);
                        }
                        break;
                        
                    case 53:
                        // check word hit
                        if (cGame.cursor == 100) checkProximity();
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
                    
                    // clipping
                    int nx = 0, ny = 0;
                    int nw = 0, nh = 0;
                    int temp_h = 0;
                    
                    // clear canvas
                    cGame.drawFrame(g, 33, 0, cGame.canvasArea.x, -1, new Point2D(0, cGame.canvasArea.x), new Point2D(240, cGame.canvasArea.x + cGame.canvasArea.y), -1);
                    
                    // draw list of words (falling)
                    for (int k = cGame.objects.length - 1; k >= 0; k--) {
                        cGame.objects[k].tick();
                        cGame.objects[k].draw(g);
                    }
                    
                    // follow the caught word
                    if (cGame.cursor != 100) {
                        // The cursor follows the caught word while it falls.
                        cGame.cursorPos.x = (short)(cGame.objects[cGame.cursor].position.x + (cGame.objects[cGame.cursor].size.x >> 1));
                        cGame.cursorPos.y = (short)(cGame.objects[cGame.cursor].position.y + (cGame.objects[cGame.cursor].size.y >> 1));
                    }
                    
                    // draw cursor
                    cGame.drawFrame(g, 0x18, cGame.cursorPos.x - 7, cGame.cursorPos.y - 12, (cGame.cursor == 100 ? 0:1), null, null, -1);
                    
                    // check if hit
                    if (cGame.cursor != 100 && cGame.objects[cGame.cursor].phase == 5)
                        if (!cGame.workText.equals(cGame.objects[cGame.cursor].text)) {		// wrong word
                            setState((byte)7);
                        } else {		// correct word
                            
                            // assign to item selection
                            cGame.wordSlots[selected] = cGame.objects[cGame.cursor].text;
                            
                            // show items
                            cGame.textpadDirty = true;
                            cGame.flushNeeded = true;
                            
                            // clear selection
                            cGame.cursor = 100;
                            
                            // end puzzle
                            setState((byte)6);
                        }
                    
                    // draw line
                    int y = cGame.canvasArea.x+cGame.canvasArea.y - 27;
                    cGame.drawFrame(g, 38, 0x02, y, 0x00, null, null, -1);
                    
                    // draw header
                    cGame.drawFrame(g, 0x03, 0x13, y-2-1, 0x0A, null, null, -1);
                }
                
                if (cGame.textpadDirty) {
                    // reset
                    cGame.textpadDirty = false;
                    
                    // draw textpad
                    int y = cGame.textpadArea.x + 9;
                    
                    // clear
                    cGame.drawFrame(g, 33, 0, cGame.canvasArea.x, -1, new Point2D(0, cGame.textpadArea.x), new Point2D(240, cGame.textpadArea.x + cGame.textpadArea.y), -1);
                    
                    // draw line
                    int ny = cGame.textpadArea.x;
                    cGame.drawFrame(g, 38, 2, ny, 0x01, null, null, -1);
                    cGame.drawFrame(g, 0x03, 0x13, ny-2, 0x05, null, null, -1);
                    
                    // draw question
                    short iy;
                    
                    if ((iy = cGame.drawWrappedText(true, g, cGame.getText(0x02, cGame.category, 3, -1), 0x35, y, 0xB6, (byte)10, (byte)0x00, null, null, (byte)1)) > y + 29) y = iy;
                    else y += 29;
                    
                    // assemble with blanks
                    String answers = "";
                    for (int k = 0; k < cGame.wordSlots.length; k++) {
                        answers += cGame.wordSlots[k];
                        if (k < cGame.wordSlots.length - 1) answers += " ";
                    }
                    
                    // draw answers
                    cGame.drawWrappedText(true, g, answers, 0x03, y, 235, (byte)9, (byte)0x01, null, null, (byte)1);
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
                updateReview(g);
                break;
        }
    }
    
    // piece id from group and position
    public final byte combine(byte group, byte piece) {
        // Pieces are numbered group*5 + position, e.g. group 2 position 3 is 13.
        return (byte)(group * 5 + piece);
    }
    
    //////////////////////////////////////////////////////////////
    // pick shuffle options
    //////////////////////////////////////////////////////////////
    public final void shuffleOptions() {
        Vector pieces = new Vector();
        Vector list = new Vector();
        
        try {
            // read data
            cGame.workText = readResourceEntry("/res/gr3.bin", cGame.difficulty);
        } catch (Exception e) {
        }
        
        // pick the group with all pieces
        cGame.cursor = (byte)cGame.random(5);
        
        cGame.questions = new short[5];
        
        // generate 5 groups (the picked one keeps all 5 pieces, the others 3)
        for (int n = 0; n < 5; n++) {
            pieces.removeAllElements();
            
            for (int k = 0; k < 5; k++) pieces.addElement(new Integer(k));
            
            for (int k = 0; k < 5; k++) {
                byte index = (byte)cGame.random(pieces.size());
                byte id = combine((byte)n, (byte)((Integer)pieces.elementAt(index)).intValue());
                
                // The full group's ids are stored in draw order as the pieces to catch.
                if (n == cGame.cursor) cGame.questions[k] = id;
                
                if (n != cGame.cursor) {
                    // Other groups give three random pieces each, so the list holds 5 + 4*3 = 17
                    // pieces.
                    if (k < 3) {
                        list.addElement(new Integer(id));
                        pieces.removeElementAt(index);
                    }
                } else {
                    list.addElement(new Integer(id));
                    pieces.removeElementAt(index);
                }
            }
        }
        
        int dy = 0;
        
        // canvas positions
        if (cGame.textpadArea == null) cGame.textpadArea = new Point2D(62, 31);
        else cGame.textpadArea.set(51, 42);
        int top = cGame.textpadArea.x + cGame.textpadArea.y;
        int cH = 320 - (top + (cGame.images[19] == null ? (int)cGame.buttonHeight : cGame.images[19].getHeight())) - 3;
        
        if (cGame.canvasArea == null) cGame.canvasArea = new Point2D(top, cH);
        else cGame.canvasArea.set(92, 180);
        
        // canvas bounds
        int w = 0;
        short nx = cGame.canvasArea.x;
        int nw = 0;
        short ny = cGame.canvasArea.y;
        
        // generate n positions
        int flesh = 237 / list.size();
        Vector ps = new Vector();
        for (int n = 0; n < list.size(); n++) ps.addElement(new Integer(n*flesh));
        
        // create n objects
        int size;
        cGame.objects = new cObject[size = list.size()];
        
        int st = 0;
        cGame.textMode = 0;
        do {
            byte index = (byte)cGame.random(list.size());
            byte id = (byte)((Integer)list.elementAt(index)).intValue();
            list.removeElementAt(index);
            
            // check if this piece is in the fixed choice
            boolean found = false;
            for (int i = 0; i < cGame.questions.length; i++) {
                if (cGame.questions[i] == id) {
                    found = true;
                    break;
                }
            }
            
            // get start position
            int pick = cGame.random(ps.size());
            int h = 0x01 + ((Integer)ps.elementAt(pick)).intValue();
            ps.removeElementAt(pick);
            
            // Piece text uses the same "id{...}id+1" layout as the color data.
            String question = cGame.workText.substring(cGame.workText.indexOf("" + id + "{"), cGame.workText.indexOf("}" + (id + 1)));
            question = question.substring(question.indexOf("{") + 1, question.length());
            
            // create piece
            cGame.objects[st] = new cObject();
            cGame.objects[st].init((byte)st, (byte)0, -1, -1, -1, (byte)-1, (byte)-1, (byte)-1);
            // Each piece links to the one created before it, the first to the last, forming a
            // ring.
            cGame.objects[st].setupSliding((byte)(st == 0 ? (size-1):(st-1)), question, (byte)9, (byte)-1, -1, 0x01, nx+1, 239, nx + ny-1, found, h);
            
            st++;
        } while (list.size() > 0);
        cGame.textMode = -1;
        
        // clean up
        cGame.workText = null;
        
        // force garbage collect
        System.gc();
    }
    
    // sliding game update
    public final void updateTrack(Graphics g) throws Exception {
        // control post processing
        switch (cGame.state) {
            
            // post process
            case 0:
                
                // looping
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                // game play
                switch (cGame.stateStep) {
                    
                    // run once
                    case 1:
                        cGame.loadImage(42);
                        cGame.needsRepaint = true;
                        break;
                    
                    // clean up resources
                    case 2:
                        
                        // reset progress
                        cGame.progress = 0;
                        
                        // clean up
                        cGame.setMenuActive(false);
                        
                        cGame.loadImage(0x22);
                        cGame.loadImage(38);
                        
                        // load piece data
                        loadResourceIndex("/res/gr3.bin");
                        
                        // canvas positions
                        if (cGame.canvasArea == null) cGame.canvasArea = new Point2D(92, 180);
                        if (cGame.textpadArea == null) cGame.textpadArea = new Point2D(51, 42);
                        
                        // repaint screen
                        cGame.needsRepaint = true;
                        
                        break;
                    
                    // load data
                    case 3: {
                        // return to playing screen
                        cGame.needsRepaint = true;
                        
                        // reset cursor
                        cGame.questionIndex = 100;
                        
                        // reset answers
                        cGame.answerStates = new short[5];
                        
                        // set answers
                        for (int n = 0; n < 5; n++) cGame.answerStates[n] = 0;
                        
                        // create list of pieces
                        shuffleOptions();
                        
                        // reset selection
                        selected = 0;
                        
                        // reset track progress
                        cGame.progress = 0;
                        
                        // picker default position
                        cGame.cursorPos = new Point2D(120, cGame.canvasArea.x + cGame.canvasArea.y - 10 - 2);
                        
                        // picker step and release delay
                        cGame.cursorSize = new Point2D(7, 20);
                        
                        // draw background
                        handleScreen(g, (byte)0x00);
                        break;
                    }
                    
                    // load game image
                    case 4:
                        cGame.loadImage(0x19);
                        break;
                    
                    // resume
                    default:
                        cGame.freeImage(42);
                        System.gc();
                        cGame.loadImage(20);
                        
                        // reset values
                        cGame.score = 0;
                        
                        // set timer
                        cGame.timeLeft = ((2-cGame.difficulty)*60+60)*1000;
                        
                        // clear timer & question
                        cGame.lastTimerRedraw = cGame.timeLeft + 1000;
                        
                        // continue
                        setState((byte)1);
                        
                        // set default solution
                        cGame.questionIndex = 0;
                        break;
                }
                
                // paint loading bar		
                if (cGame.needsRepaint) {
                    cGame.needsRepaint = false;
                    switch(cGame.stateStep) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            cGame.drawLoading(g, 4, 0, true, cGame.getText(0x01, 0, -1, -1));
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
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                // game play
                switch (cGame.stateStep) {
                    
                    // run once
                    case 1:
                        cGame.freeImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                    
                    // resume
                    case 2:
                        cGame.freeImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                }
                return;
            
            // game play
            case 4:
                // looping
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                // game play
                switch (cGame.stateStep) {
                    // run once
                    case 1:
                        // movement modifier
                        if (cGame.previousState == 6) {
                            
                            // speed increase
                            FloatInt max_choice = new FloatInt(7, -1);
                            
                            // next question
                            if (cGame.questionIndex == 100) cGame.questionIndex = 0;
                            else cGame.questionIndex++;
                            
                            // speed up the active pieces
                            for (int n = 0; n < cGame.objects.length; n++) {
                                if (cGame.objects[n].active == 1) {
                                    cGame.objects[n].targetY.add(max_choice);
                                }
                            }
                            
                            // faster picker and release
                            cGame.cursorSize.x++;
                            // cursorSize is reused here: x is the picker step and y the frames
                            // between releases.
                            cGame.cursorSize.y-=2;
                            break;
                        }
                        
                        // wrong answer costs 5 seconds
                        cGame.timeLeft-=5000;
                        break;
                    
                    case 2:
                        setState((byte)5);
                        cGame.needsRepaint = true;
                        break;
                }
                
                // return
                return;
            
            case 5:
                if (cGame.needsRepaint) {
                    cGame.needsRepaint = false;
                    
                    // draw everything first
                    cGame.textpadDirty = cGame.panelsDirty = cGame.flushNeeded = true;
                    
                    // set default timer
                    cGame.lastTimerRedraw += 1000;
                    
                    // update screen
                    cGame.drawBackground(g, 2, null, null, -1);
                }
                
                cGame.canvasDirty = true;
                
                // game play
                switch (cGame.heldKey) {
                    // exit game
                    case -6:
                        cGame.playSound(2);
                        cGame.openScreen((byte)8);
                        return;
                        
                    case 2:
                    case 52:
                        // move picker
                        cGame.cursorPos.x-=cGame.cursorSize.x;
                        if (37 >= cGame.cursorPos.x) cGame.cursorPos.x = 37;
                        break;
                        
                    case 5:
                    case 54:
                        // move picker
                        cGame.cursorPos.x+=cGame.cursorSize.x;
                        if (203 <= cGame.cursorPos.x) cGame.cursorPos.x = 203;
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
                    cGame.canvasDirty = false;
                    
                    // clipping
                    int nx = 0, ny = 0;
                    int nw = 0, nh = 0;
                    int temp_h = 0;
                    
                    // bg
                    cGame.drawFrame(g, 34, 0, cGame.textpadArea.x, -1, new Point2D(0, cGame.canvasArea.x), new Point2D(240, cGame.canvasArea.x + cGame.canvasArea.y), -1);
                    
                    // release the next piece
                    if (cGame.progress > cGame.cursorSize.y) {
                        // reset
                        cGame.progress = 0;
                        
                        selected++;
                        if (selected > cGame.objects.length - 1) selected = 0;
                        while (cGame.objects[selected].active != 1) {
                            selected++;
                            if (selected > cGame.objects.length - 1) selected = 0;
                        }
                        
                        cGame.objects[selected].updateFrame((byte)0x01);
                    }
                    
                    cGame.progress++;
                    
                    // draw all falling pieces
                    for (int n = 0; n < cGame.objects.length; n++) {
                        cObject item;
                        
                        // draw item
                        if ((item = cGame.objects[n]).active == 1) {
                            item.tick();
                            item.draw(g);
                            
                            // check collision
                            if (item.position.y < cGame.cursorPos.y && Math.abs(item.position.y - cGame.cursorPos.y) <= 10) {
                                int dx1 = Math.abs(item.position.x - cGame.cursorPos.x);
                                int dx2 = Math.abs(item.position.x + (item.size.x >> 1) - cGame.cursorPos.x);
                                int dx3 = Math.abs(item.position.x + item.size.x - cGame.cursorPos.x);
                                if (dx1 < 37 || dx2 < 37 || dx3 < 37) {
                                    item.updateFrame((byte)0x05);
                                    item.active = 0;
                                    // cycle 1 marks a piece of the full group.
                                    if (item.cycle == 1) setState((byte)6);
                                    else setState((byte)7);
                                }
                            }
                        }
                    }
                    
                    // picker
                    cGame.drawFrame(g, 0x19, cGame.cursorPos.x - 37, cGame.cursorPos.y - 5, 0x00, null, null, -1);
                    
                    short y = cGame.canvasArea.x;
                    cGame.drawFrame(g, 38, 0x02, y, 0x01, null, null, -1);
                    
                    // draw header
                    cGame.drawFrame(g, 0x03, 0x13, y-2, 0x02, null, null, -1);
                }
                
                if (cGame.textpadDirty) {
                    // reset
                    cGame.textpadDirty = false;
                    
                    // draw textpad
                    cGame.drawFrame(g, 34, 0, cGame.textpadArea.x, -1, new Point2D(0, cGame.textpadArea.x), new Point2D(240, cGame.textpadArea.x + cGame.textpadArea.y), -1);
                    
                    int y = cGame.textpadArea.x + cGame.textpadArea.y - 27;
                    cGame.drawFrame(g, 38, 0x02, y, 0x00, null, null, -1);
                    
                    // draw header
                    cGame.drawFrame(g, 0x03, 0x13, y-2-1, 0x05, null, null, -1);
                    
                    // draw question
                    String question = cGame.getText(2, cGame.category, 3 + cGame.cursor, -1);
                    
                    // A prompt narrower than 184 pixels uses font 9; otherwise the smaller font
                    // 10.
                    if (0 <= 184 - cGame.getTextWidth(question, cGame.getFont((byte)9))) {
                        cGame.drawString(g, question, 0x2F + (193 - cGame.getTextWidth(question, cGame.getFont((byte)9)))/2, cGame.textpadArea.x + (cGame.textpadArea.y/2 - cGame.getFontHeight(cGame.getFont((byte)9))/2), (byte)9, -0x01, null, null, -1);
                        return;
                    }
                    
                    cGame.drawString(g, question, 0x2F + (193 - cGame.getTextWidth(question, cGame.getFont((byte)10)))/2, cGame.textpadArea.x + (cGame.textpadArea.y/2 - cGame.getFontHeight(cGame.getFont((byte)10))/2), (byte)10, -0x01, null, null, -1);
                    return;
                }
                break;
                
            // post question
            case 6:
                drawScoreResult(g, (short)500, true, true);
                return;
                
            // Wrong catches do not mark progress, so only right catches fill the five marks.
            case 7:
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
                updateReview(g);
                break;
        }
    }
    
    //////////////////////////////////////////////////////////////////////////
    // get reading
    //////////////////////////////////////////////////////////////////////////
    public final void loadTextEntry(String file, int index) throws Exception {
        try {
            if (cGame.wordSlots != null) cGame.wordSlots = null;
        } catch (Exception e) {
        }
        
        // read data
        Vector s = new Vector();
        cGame.workText = new String("");
        
        // The entry is split at '&'. Text after the last '&' is dropped; item 0 is the reading and
        // the rest are "statement;answer" items.
        String st = readResourceEntry("/res/rd1.bin", (cGame.difficulty * 5) + index);
        
        char[] vocab = st.toCharArray();
        
        for (int n = 0; n < vocab.length; n++) {
            if (vocab[n] == '&') {
                s.addElement(new String(cGame.workText));
                cGame.workText = "";
            }
            
            else cGame.workText += vocab[n];
        }
        
        // pick a statement and its answer
        String entry = (String)s.elementAt(1 + cGame.random(s.size() - 1));
        cGame.workText = new String(entry.substring(0, entry.indexOf(";")));
        selected = (byte)Integer.parseInt(entry.substring(entry.indexOf(";") + 1, entry.length()));
        
        // generate item font
        byte font = cGame.getFont((byte)9);
        
        // statement height
        cGame.cursorPos.x = cGame.drawWrappedText(false, null, cGame.workText, 0x00, 0x00, 240, (byte)0x0A, (byte)0x01, null, null, (byte)3);
        cGame.cursorPos.x+=12;
        
        byte add;
        byte margin;
        // When the statement needs more than 27 pixels, the textpad grows by the overflow plus 4
        // and the canvas shrinks to match.
        if ((add = (byte)(27 - (byte)cGame.drawWrappedText(false, null, cGame.workText, 0x00, 0x00, 185, (byte)0x0A, (byte)0x00, null, null, (byte)3))) < 0) margin = (byte)(Math.abs(add) + 4);
        else margin = 0;
        
        // canvas
        int w = 0;
        int hh = 12 + cGame.cursorPos.x + (cGame.images[19] == null ? (int)cGame.buttonHeight : cGame.images[19].getHeight())+6;
        
        int y = 320-hh;
        
        // canvas positions
        if (cGame.textpadArea == null) cGame.textpadArea = new Point2D(y, hh);
        else cGame.textpadArea.set(51, 60 + margin);
        
        int dx = 0;
        int cH = 320 - (cGame.textpadArea.y + 62);
        
        if (cGame.canvasArea == null) cGame.canvasArea = new Point2D(62, cH);
        else cGame.canvasArea.set(110 + margin, 164 - margin);
        
        // canvas bounds
        int dy = 0;
        short nx = cGame.canvasArea.x;
        int nw = 0;
        short ny = cGame.canvasArea.y;
        
        // create reading object
        if (cGame.objects != null) {
            cGame.objects[0].release();
        } else {
            cGame.objects = new cObject[1];
            cGame.objects[0] = new cObject();
        }
        
        cGame.textMode = 0;
        cGame.objects[0].init((byte)-1, (byte)0, -1, -1, -1, (byte)-1, (byte)-1, (byte)-1);
        cGame.objects[0].setupDropping((String)s.elementAt(0), font, (byte)0x03, 234, 0x01, nx + 2-0, 239, nx + ny - 2, 3, 10 + 4*cGame.difficulty);
        cGame.textMode = -1;
        
        // clean up
        s.removeAllElements();
        System.gc();
    }
    
    // reading game update
    public final void updateReading(Graphics g) throws Exception {
        // control post processing
        switch (cGame.state) {
            
            // post process
            case 0:
                
                // looping
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                // game play
                switch (cGame.stateStep) {
                    
                    // run once
                    case 1:
                        cGame.loadImage(42);
                        cGame.needsRepaint = true;
                        break;
                    
                    // clean up resources
                    case 2:
                        
                        // reset progress
                        cGame.progress = 0;
                        
                        // clean up
                        cGame.setMenuActive(false);
                        
                        cGame.loadImage(0x23);
                        cGame.loadImage(39);
                        
                        // load reading data
                        loadResourceIndex("/res/rd1.bin");
                        
                        // canvas positions
                        if (cGame.canvasArea == null) cGame.canvasArea = new Point2D(110, 164);
                        if (cGame.textpadArea == null) cGame.textpadArea = new Point2D(51, 60);
                        
                        // repaint screen
                        cGame.needsRepaint = true;
                        
                        break;
                    
                    // load data
                    case 3: {
                        // return to playing screen
                        cGame.needsRepaint = true;
                        
                        // reset answers
                        cGame.answerStates = new short[5];
                        
                        // set answers
                        for (int n = 0; n < 5; n++) cGame.answerStates[n] = 0;
                        
                        // generate question set
                        Vector question_list = new Vector();
                        
                        // generate question list
                        for (int k = 0; k < 5; k++) question_list.addElement(new Integer(k));
                        
                        // randomize questions
                        cGame.questions = new short[5];
                        for (int k = 0; k < 5; k++) {
                            int index = cGame.random(question_list.size());
                            cGame.questions[k] = (byte)((Integer)question_list.elementAt(index)).intValue();
                            question_list.removeElementAt(index);
                        }
                        
                        // reset
                        cGame.cursorPos = new Point2D(-1, -1);
                        
                        // create answers
                        cGame.choices = new short[2];
                        
                        // Two answers: choice 0 and 1, compared with the number after ';'.
                        cGame.choices[0] = 0;
                        cGame.choices[1] = 1;
                        
                        cGame.questionIndex = 100;
                        cGame.cursor = 0;
                        
                        // game state
                        cGame.clearKeys();
                        break;
                    }
                    
                    case 4:
                        cGame.needsRepaint = true;
                        break;
                    
                    // draw background
                    case 5:
                        cGame.needsRepaint = true;
                        handleScreen(g, (byte)0x00);
                        break;
                    
                    // resume
                    default:
                        cGame.freeImage(42);
                        System.gc();
                        cGame.loadImage(20);
                        
                        // reset values
                        cGame.score = 0;
                        
                        // set timer
                        cGame.timeLeft = ((2-cGame.difficulty)*50+100)*1000;
                        
                        // clear timer & question
                        cGame.lastTimerRedraw = cGame.timeLeft + 1000;
                        
                        // continue
                        setState((byte)1);
                        
                        // set default solution
                        cGame.questionIndex = 100;
                        cGame.cursor = 0;
                        break;
                }
                
                // paint loading bar		
                if (cGame.needsRepaint) {
                    cGame.needsRepaint = false;
                    switch(cGame.stateStep) {
                        case 1:
                        case 2:
                        case 3:
                            cGame.drawLoading(g, 5, 0, true, cGame.getText(0x01, 0, -1, -1));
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
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                // game play
                switch (cGame.stateStep) {
                    
                    // run once
                    case 1:
                        cGame.freeImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                    
                    // resume
                    case 2:
                        cGame.freeImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                }
                return;
            
            // create next question
            case 4:
                // looping
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                // game play
                switch (cGame.stateStep) {
                    // run once
                    case 1:
                        // restart question number
                        if (cGame.questionIndex == 100) cGame.questionIndex = 0;
                        
                        else cGame.questionIndex++;
                        break;
                    
                    case 2:
                        // Five readings per difficulty; the question id is the reading index.
                        loadTextEntry("/res/rd1/" + "" + cGame.difficulty + "/" + cGame.questions[cGame.questionIndex] + ".txt", cGame.questions[cGame.questionIndex]);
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
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                // init
                switch (cGame.stateStep) {
                    // run first
                    case 1:
                        // draw everything first
                        cGame.textpadDirty = cGame.panelsDirty = cGame.flushNeeded = true;
                        
                        // set default timer
                        cGame.lastTimerRedraw += 1000;
                        
                        // update screen
                        cGame.drawBackground(g, 2, null, null, -1);
                        break;
                }
                
                cGame.canvasDirty = true;
                
                // game play
                switch (cGame.readKey()) {
                    // exit game
                    case -6:
                        cGame.playSound(2);
                        cGame.openScreen((byte)8);
                        return;
                        
                        // navigate answer table
                    case 1:
                    case 50:
                        
                        // move selection
                        cGame.cursor--;
                        
                        // valid?
                        if (cGame.cursor < 0) cGame.cursor = 0;
                        
                        else cGame.textpadDirty = true;
                        
                        // repaint
                        cGame.needsRepaint = true;
                        break;
                    case 2:
                    case 52:
                        
                        // move selection
                        cGame.cursor-=2;
                        
                        // valid?
                        if (cGame.cursor < 0) cGame.cursor = 0;
                        
                        // repaint
                        cGame.textpadDirty = cGame.needsRepaint = true;
                        break;
                    case 5:
                    case 54:
                        
                        // move selection
                        cGame.cursor+=2;
                        
                        // valid?
                        if (cGame.cursor >= cGame.choices.length) cGame.cursor = (byte)(cGame.choices.length - 1);
                        
                        // repaint
                        cGame.textpadDirty = cGame.needsRepaint = true;
                        break;
                    case 6:
                    case 56:
                        
                        // move selection
                        cGame.cursor++;
                        
                        // valid?
                        if (cGame.cursor >= cGame.choices.length) cGame.cursor = (byte)(cGame.choices.length - 1);
                        
                        else cGame.textpadDirty = true;
                        break;
                        
                    case 8:
                    case 53:
                        
                        // compare answer
                        if (cGame.choices[cGame.cursor] == selected) setState((byte)6);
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
                    
                    int dx = 0;
                    
                    // clear
                    cGame.drawFrame(g, 35, 0, cGame.textpadArea.x, -1, new Point2D(0, cGame.canvasArea.x), new Point2D(240, cGame.canvasArea.x + cGame.canvasArea.y), -1);
                    
                    cGame.objects[0].tick();
                    cGame.objects[0].draw(g);
                    
                    // draw line
                    short y = cGame.canvasArea.x;
                    cGame.drawFrame(g, 39, 0x02, y, 0x01, null, null, -1);
                    
                    // draw header
                    cGame.drawFrame(g, 0x03, 0x13, y-2, 0x06, null, null, -1);
                }
                
                // statement and answers
                if (cGame.textpadDirty) {
                    // reset
                    cGame.textpadDirty = false;
                    cGame.flushNeeded = true;
                    
                    // extra height above the standard textpad
                    int extra = cGame.textpadArea.y - 60;
                    
                    // clear
                    if (cGame.textpadArea.y - 60 == 0) {
                        cGame.drawFrame(g, 35, 0, cGame.textpadArea.x, -1, new Point2D(0, cGame.textpadArea.x), new Point2D(240, cGame.textpadArea.x + cGame.textpadArea.y), -1);
                    } else {
                        cGame.drawFrame(g, 35, 0, extra + cGame.textpadArea.x - 1, -1, new Point2D(0, extra + cGame.textpadArea.x), new Point2D(240, cGame.textpadArea.x + cGame.textpadArea.y), -1);
                        cGame.drawFrame(g, 35, 0, cGame.textpadArea.x, -1, new Point2D(0, cGame.textpadArea.x), new Point2D(240, cGame.textpadArea.x + extra), -1);
                    }
                    
                    int y = cGame.textpadArea.x;
                    int x = 0;
                    int y2 = cGame.textpadArea.x + cGame.textpadArea.y - 27 - 2 - 0;
                    cGame.drawFrame(g, 39, 0x02, y2, 0x00, null, null, -1);
                    
                    // draw header
                    cGame.drawFrame(g, 0x03, 0x13, y2-2-1, 0x05, null, null, -1);
                    
                    // draw statement
                    cGame.textMode = 0;
                    short th = cGame.drawWrappedText(false, null, cGame.workText, 53, 0, 185, (byte)10, (byte)0, null, null, (byte)3);
                    // The statement is centered in the 27 pixel band, or shifted up by the extra
                    // height.
                    cGame.drawWrappedText(true, g, cGame.workText, 53, cGame.textpadArea.x + cGame.textpadArea.y - 27 + (extra > 0 ? -extra : (27 - th)/2), 185, (byte)10, (byte)0, null, null, (byte)3);
                    cGame.textMode = -1;
                    
                    y += 15;
                    
                    // draw answers
                    for (int n = 0; n < cGame.choices.length; n++) {
                        int nw = 0;
                        x = (n == 0) ? 10:120;
                        int nh = 0;
                        cGame.drawTextBox(true, g, cGame.getText(2, cGame.category, 3 + cGame.choices[n], -1), (byte)9, -1, 13, -1, -1, 140, 12, x, y, 21, (cGame.cursor == n ? (byte)0x0B:(byte)-1), (byte)-1, null, null, -1);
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
                updateReview(g);
                break;
        }
    }
    
    //////////////////////////////////////////////////////////////////////////////
    // get word
    //////////////////////////////////////////////////////////////////////////////
    public final void loadWrappedText(String file, int index) throws Exception {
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
        cGame.workText = new String("");
        Vector s = new Vector();
        
        String title = null;
        boolean st2 = false;
        
        // read text; the part up to '}' is the title, then words separated by spaces or '&'
        String st = readResourceEntry("/res/rd2.bin", (cGame.difficulty * 10) + index);
        char[] word = st.toCharArray();
        
        // The text before '}' is the title. Each later word is a one-character group marker ('#'
        // for none) plus the word.
        for (int d = 0; d < word.length; d++) {
            char ch = word[d];
            
            switch (ch) {
                case ' ':
                case '&':
                    if (st2) {
                        // plain text without the marker
                        t += cGame.workText.substring(1, cGame.workText.length());
                        if (ch == ' ') t += " ";
                        
                        s.addElement(new String(cGame.workText));
                        cGame.workText = "";
                        break;
                    }
                    
                    // Before the title, spaces are kept and '&' dropped.
                    if (ch == ' ') cGame.workText += ch;
                    break;
                
                // title
                case '}':
                    title = new String(cGame.workText);
                    cGame.workText = "";
                    st2 = true;
                    break;
                
                default:
                    cGame.workText += ch;
                    break;
            }
        }
        
        // canvas
        int hh = 31+(cGame.images[19] == null ? (int)cGame.buttonHeight : cGame.images[19].getHeight())+3;
        int y = 320-hh;
        
        // canvas positions
        if (cGame.textpadArea == null) cGame.textpadArea = new Point2D(y, hh);
        else cGame.textpadArea.set(51, 42);
        
        int cH = 320 - (cGame.textpadArea.y + 62);
        
        if (cGame.canvasArea == null) cGame.canvasArea = new Point2D(62, cH);
        else cGame.canvasArea.set(92, 180);
        
        // canvas bounds
        int w = 0;
        short nx = cGame.canvasArea.x;
        int nw = 0;
        short ny = cGame.canvasArea.y;
        
        // generate item font and height
        byte font;
        byte height_offset = cGame.getFontHeight(font = cGame.getFont((byte)9));
        
        // height of the whole text
        short item_width = cGame.drawWrappedText(false, null, t, 0x00, 0x00, 238, font, (byte)-1, null, null, (byte)3);
        System.gc();
        
        int dy = 0;
        int idx = 0;
        
        // create n objects
        cGame.textMode = 0;
        // One object per word. Any word that cannot fit even on an empty line makes this loop
        // forever.
        cGame.objects = new cObject[s.size()];
        
        while (s.size() > 0) {
            int pos = 0;
            
            // fill a line
            while (pos < 238 && s.size() > 0) {
                String str1 = (String)s.elementAt(0);
                
                int group = -1;
                if (!str1.substring(0, 1).equals("#")) group = Integer.parseInt(str1.substring(0, 1));
                
                String text = new String(str1.substring(1, str1.length()));
                
                w = cGame.getTextWidth(text + " ", font);
                
                // Words fill lines up to 238 pixels wide, and the next line starts height+6 lower.
                if ((pos += w) < 238) {
                    cGame.objects[idx] = new cObject();
                    
                    // initialize object
                    cGame.objects[idx].init((byte)-1, (byte)0, -1, -1, -1, (byte)-1, (byte)-1, (byte)-1);
                    // Words bounce faster at higher difficulty: 8 + 3*difficulty.
                    cGame.objects[idx].setupBouncing(text, font, (byte)-1, -1, 0x01, nx+2, 239, nx+ny-2, 1 + (pos - w), nx + ny + dy, 8 + 3*cGame.difficulty, item_width, group);
                    idx++;
                    
                    // remove assigned word from text block
                    s.removeElementAt(0);
                }
            }
            
            // set vertical position for next line
            dy += height_offset + 6;
        }
        cGame.textMode = -1;
        
        // assign title
        cGame.workText = new String(title);
        
        // clean up
        System.gc();
    }
    
    public final void updateBook(Graphics g) throws Exception {
        // control post processing
        switch (cGame.state) {
            
            // post process
            case 0:
                
                // looping
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                // game play
                switch (cGame.stateStep) {
                    
                    // run once
                    case 1:
                        cGame.loadImage(42);
                        cGame.needsRepaint = true;
                        break;
                    
                    // clean up resources
                    case 2:
                        
                        // reset progress
                        cGame.progress = 0;
                        
                        // clean up
                        cGame.setMenuActive(false);
                        
                        cGame.loadImage(0x24);
                        cGame.loadImage(39);
                        
                        // load text data
                        loadResourceIndex("/res/rd2.bin");
                        
                        // canvas positions
                        if (cGame.canvasArea == null) cGame.canvasArea = new Point2D(92, 180);
                        if (cGame.textpadArea == null) cGame.textpadArea = new Point2D(51, 42);
                        
                        // repaint screen
                        cGame.needsRepaint = true;
                        
                        break;
                    
                    // load data
                    case 3: {
                        // return to playing screen
                        cGame.needsRepaint = true;
                        
                        // reset answers
                        cGame.answerStates = new short[5];
                        
                        // set answers
                        for (int n = 0; n < 5; n++) cGame.answerStates[n] = 0;
                        
                        // reset cursor
                        cGame.questionIndex = 100;
                        
                        // pick book
                        cGame.cursor = (byte)cGame.random(10);
                        
                        // load book
                        loadWrappedText("/res/rd2/" + "" + cGame.difficulty + "/" + cGame.cursor + ".txt", cGame.cursor);
                        
                        // draw background
                        handleScreen(g, (byte)0x00);
                        break;
                    }
                    
                    // load cursor
                    case 4:
                        cGame.loadImage(23);
                        
                        // reset default
                        cGame.cursorPos = new Point2D(120, cGame.canvasArea.x + cGame.canvasArea.y/2);
                        
                        // reset size
                        cGame.cursorSize = new Point2D(cGame.images[0x17].getWidth()/2, cGame.images[0x17].getHeight()/2+1);
                        break;
                    
                    // resume
                    default:
                        cGame.freeImage(42);
                        System.gc();
                        cGame.loadImage(20);
                        
                        // reset values
                        cGame.score = 0;
                        
                        // set timer
                        cGame.timeLeft = ((2-cGame.difficulty)*15+30)*1000;
                        
                        // clear timer & question
                        cGame.lastTimerRedraw = cGame.timeLeft + 1000;
                        
                        // continue
                        setState((byte)1);
                        
                        // set default solution
                        cGame.questionIndex = 0;
                        break;
                }
                
                // paint loading bar		
                if (cGame.needsRepaint) {
                    cGame.needsRepaint = false;
                    switch(cGame.stateStep) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            cGame.drawLoading(g, 4, 0, true, cGame.getText(0x01, 0, -1, -1));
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
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                // game play
                switch (cGame.stateStep) {
                    
                    // run once
                    case 1:
                        cGame.freeImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                    
                    // resume
                    case 2:
                        cGame.freeImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                }
                return;
            
            // next question
            case 4:
                // looping
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                switch (cGame.stateStep) {
                    case 1:
                        // A right answer also slows the word movement by 3.
                        if (cGame.previousState == 6) {
                            // next question
                            if (cGame.questionIndex == 100) cGame.questionIndex = 0;
                            else cGame.questionIndex++;
                            
                            // change word movement
                            FloatInt step = new FloatInt(3, -1);
                            for (int n = 0; n < cGame.objects.length; n++) {
                                cGame.objects[n].targetY.subtract(step);
                            }
                        }
                        
                        // wrong answer costs 5 seconds
                        if (cGame.previousState == 7) cGame.timeLeft -= 5000;
                        break;
                        
                    case 2:
                        setState((byte)5);
                        break;
                }
                return;
                
            case 5:
                // looping
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                switch (cGame.stateStep) {
                    // run first
                    case 1:
                        // draw everything first
                        cGame.textpadDirty = cGame.panelsDirty = true;
                        
                        // set default timer
                        cGame.lastTimerRedraw += 1000;
                        
                        // update screen
                        cGame.drawBackground(g, 2, null, null, -1);
                        break;
                }
                
                cGame.canvasDirty = true;
                
                // game play
                switch (cGame.heldKey) {
                    // exit game
                    case -6:
                        cGame.playSound(2);
                        cGame.openScreen((byte)8);
                        return;
                        
                    case 1:
                    case 50:
                        // move cursor
                        cGame.cursorPos.y-=7;
                        if (cGame.canvasArea.x + cGame.cursorSize.y > cGame.cursorPos.y) cGame.cursorPos.y = (short)(cGame.canvasArea.x + cGame.cursorSize.y);
                        break;
                        
                    case 2:
                    case 52:
                        // move cursor
                        cGame.cursorPos.x-=7;
                        if (cGame.cursorSize.x > cGame.cursorPos.x) cGame.cursorPos.x = cGame.cursorSize.x;
                        break;
                        
                    case 5:
                    case 54:
                        // move cursor
                        cGame.cursorPos.x+=7;
                        if (240 - cGame.cursorSize.x < cGame.cursorPos.x) cGame.cursorPos.x = (short)(240 - cGame.cursorSize.x);
                        break;
                        
                    case 6:
                    case 56:
                        // move cursor
                        cGame.cursorPos.y+=7;
                        if (cGame.canvasArea.x + cGame.canvasArea.y-cGame.cursorSize.y < cGame.cursorPos.y) cGame.cursorPos.y = (short)(cGame.canvasArea.x + cGame.canvasArea.y-cGame.cursorSize.y);
                        break;
                        
                    case 53:
                        // check word hit
                        for (int n = 0; n < cGame.objects.length; n++) {
                            // Only words still white can be picked. Green marks a found group and
                            // red a wrong pick.
                            if (cGame.objects[n].contains(cGame.cursorPos) && cGame.objects[n].color == 16777215) {
                                // word belongs to a group
                                if (cGame.objects[n].cycleDone >= 0) {
                                    cGame.objects[n].fillBackground(8847202);
                                    byte group = cGame.objects[n].cycleDone;
                                    cGame.objects[n].cycleDone = -1;
                                    
                                    int found = 0;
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
                    
                    int dx = 0;
                    
                    // draw textpad
                    cGame.drawFrame(g, 0x24, 0x00, cGame.textpadArea.x, -1, new Point2D(0, cGame.canvasArea.x), new Point2D(240, cGame.canvasArea.x + cGame.canvasArea.y), -1);
                    
                    // draw
                    for (int n = 0; n < cGame.objects.length; n++) {
                        cGame.objects[n].tick();
                        cGame.objects[n].draw(g);
                    }
                    
                    cGame.drawFrame(g, 0x17, cGame.cursorPos.x - cGame.cursorSize.x, cGame.cursorPos.y - cGame.cursorSize.y, -1, null, null, -1);
                    
                    // draw line
                    short y = cGame.canvasArea.x;
                    cGame.drawFrame(g, 39, 0x02, y, 0x01, null, null, -1);
                    
                    // draw header
                    cGame.drawFrame(g, 0x03, 0x13, y-2, 0x06, null, null, -1);
                }
                
                if (cGame.textpadDirty) {
                    // reset
                    cGame.textpadDirty = false;
                    cGame.flushNeeded = true;
                    
                    // draw speech bubble
                    cGame.drawFrame(g, 0x24, 0x00, cGame.textpadArea.x, -1, new Point2D(0, cGame.textpadArea.x), new Point2D(240, cGame.textpadArea.x + cGame.textpadArea.y), -1);
                    
                    int y = cGame.textpadArea.x + cGame.textpadArea.y - 27 - 2;
                    cGame.drawFrame(g, 39, 0x02, y, 0x00, null, null, -1);
                    
                    // draw header
                    cGame.drawFrame(g, 0x03, 0x13, y-2-1, 0x05, null, null, -1);
                    
                    // draw title on one line if it fits
                    if (0 < 183 - cGame.getTextWidth(cGame.workText, cGame.getFont((byte)9))) {
                        cGame.drawString(g, cGame.workText, 0x2F + (191 - cGame.getTextWidth(cGame.workText, cGame.getFont((byte)9)))/2, cGame.textpadArea.x + (cGame.textpadArea.y/2 - cGame.getFontHeight(cGame.getFont((byte)9))/2), (byte)9, -0x01, null, null, -1);
                        return;
                    }
                    
                    cGame.drawWrappedText(true, g, cGame.workText, 0x37, cGame.textpadArea.x + cGame.textpadArea.y - 27, 183, (byte)9, (byte)0x00, null, null, (byte)1);
                    return;
                }
                break;
            
            // post question
            case 6:
                drawScoreResult(g, (short)500, true, true);
                return;
                
            case 7:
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
                updateReview(g);
                break;
        }
    }
    
    //////////////////////////////////////////////////////////////////////////
    // get text with replaceable pairs
    //////////////////////////////////////////////////////////////////////////
    public final void loadPairedText(String file, int index) throws Exception {
        // read data
        cGame.workText = new String("");
        Vector s = new Vector();
        
        String st = readResourceEntry("/res/rd3.bin", (cGame.difficulty * 5) + index);
        
        char[] word = st.toCharArray();
        
        for (int d = 0; d < word.length; d++) {
            if (word[d] == '&') {
                s.addElement(new String(cGame.workText));
                cGame.workText = "";
            }
            
            else cGame.workText+=word[d];
        }
        
        // canvas
        int hh = 43+(cGame.images[19] == null ? (int)cGame.buttonHeight : cGame.images[19].getHeight())+5;
        int y = 320-hh;
        
        // canvas positions
        if (cGame.textpadArea == null) cGame.textpadArea = new Point2D(y, hh);
        else cGame.textpadArea.set(51, 42);
        
        int cH = 320 - (cGame.textpadArea.y + 62);
        
        if (cGame.canvasArea == null) cGame.canvasArea = new Point2D(62, cH);
        else cGame.canvasArea.set(92, 180);
        
        // canvas bounds
        int w = 0;
        short nx = cGame.canvasArea.x;
        int nw = 0;
        short ny = cGame.canvasArea.y;
        
        // create text object
        if (cGame.objects != null) {
            cGame.objects[0].release();
        } else {
            cGame.objects = new cObject[1];
            cGame.objects[0] = new cObject();
        }
        
        // load text and pairs
        String proverbs = (String)s.elementAt(0);
        String acceptable_answers = (String)s.elementAt(1);
        
        if (cGame.wordSlots == null) cGame.wordSlots = new String[1];
        
        // collect number of pairs
        cGame.wordSlots[0] = new String(acceptable_answers.substring(0, 1));
        
        byte pairs;
        // Item 1 is the pair count digit, then "from,to;" pairs. Example: "2a,b;c,d;" gives two
        // pairs.
        String[][] answ = new String[pairs = (byte)Integer.parseInt(cGame.wordSlots[0])][2];
        String temp = acceptable_answers.substring(1, acceptable_answers.length());
        
        // cut pairs
        for (int n = 0; n < pairs; n++) {
            answ[n][0] = new String(temp.substring(0, temp.indexOf(",")));
            answ[n][1] = new String(temp.substring(temp.indexOf(",") + 1, temp.indexOf(";")));
            if (n < pairs - 1) temp = temp.substring(temp.indexOf(";") + 1, temp.length());
        }
        
        // pick how many pairs to replace; the answer is the number left unchanged
        byte count = (byte)cGame.random((int)pairs);
        cGame.wordSlots[0] = new String("" + (pairs - count));
        Vector hidden = new Vector();
        
        for (int n = 0; n < pairs; n++) hidden.addElement(new Integer(n));
        
        // replace the picked pairs
        for (int n = 0; n < count; n++) {
            int pick = cGame.random(hidden.size());
            
            // cut string
            byte cutpoint = (byte)((Integer)hidden.elementAt(pick)).intValue();
            hidden.removeElementAt(pick);
            
            // Only the first occurrence of the original text is replaced.
            String cut1 = proverbs.substring(0, proverbs.indexOf(answ[cutpoint][0]));
            String cut2 = proverbs.substring(proverbs.indexOf(answ[cutpoint][0]) + answ[cutpoint][0].length(), proverbs.length());
            
            proverbs = cut1 + answ[cutpoint][1] + cut2;
        }
        
        cGame.textMode = 0;
        cGame.objects[0].init((byte)-1, (byte)0, -1, -1, -1, (byte)-1, (byte)-1, (byte)-1);
        cGame.objects[0].setupDropping(proverbs, cGame.getFont((byte)9), (byte)0x03, 234, 0x01, nx + 2, 239, nx + ny - 2, 3, 8 + 3*cGame.difficulty);
        cGame.textMode = -1;
        
        // clean up
        s.removeAllElements();
        System.gc();
    }
    
    // text comparison game update
    public final void updateQuiz(Graphics g) throws Exception {
        // control post processing
        switch (cGame.state) {
            
            // post process
            case 0:
                
                // looping
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                // game play
                switch (cGame.stateStep) {
                    
                    // run once
                    case 1:
                        cGame.loadImage(42);
                        cGame.needsRepaint = true;
                        break;
                    
                    // clean up resources
                    case 2:
                        
                        // reset progress
                        cGame.progress = 0;
                        
                        // clean up
                        cGame.setMenuActive(false);
                        
                        cGame.loadImage(0x24);
                        cGame.loadImage(39);
                        
                        // load text data
                        loadResourceIndex("/res/rd3.bin");
                        
                        // canvas positions
                        if (cGame.canvasArea == null) cGame.canvasArea = new Point2D(92, 180);
                        if (cGame.textpadArea == null) cGame.textpadArea = new Point2D(51, 42);
                        
                        // repaint screen
                        cGame.needsRepaint = true;
                        
                        break;
                    
                    // load data
                    case 3: {
                        // return to playing screen
                        cGame.needsRepaint = true;
                        
                        // reset answers
                        cGame.answerStates = new short[5];
                        
                        // set answers
                        for (int n = 0; n < 5; n++) cGame.answerStates[n] = 0;
                        
                        // generate question set
                        Vector question_list = new Vector();
                        
                        // generate question list
                        for (int n = 0; n < 5; n++) question_list.addElement(new Integer(n));
                        
                        // randomize questions
                        cGame.questions = new short[5];
                        for (int n = 0; n < 5; n++) {
                            int index = cGame.random(question_list.size());
                            cGame.questions[n] = (byte)((Integer)question_list.elementAt(index)).intValue();
                            question_list.removeElementAt(index);
                        }
                        
                        // reset answer
                        cGame.questionIndex = 100;
                        cGame.cursor = 0;
                        
                        // game state
                        cGame.clearKeys();
                        
                        System.gc();
                        break;
                    }
                    
                    case 4:
                        cGame.needsRepaint = true;
                        break;
                    
                    // draw background
                    case 5:
                        cGame.needsRepaint = true;
                        handleScreen(g, (byte)0x00);
                        break;
                    
                    // resume
                    default:
                        cGame.freeImage(42);
                        System.gc();
                        cGame.loadImage(20);
                        
                        // reset values
                        cGame.score = 0;
                        
                        // set timer
                        cGame.timeLeft = ((2-cGame.difficulty)*50+100)*1000;
                        
                        // clear timer & question
                        cGame.lastTimerRedraw = cGame.timeLeft + 1000;
                        
                        // continue
                        setState((byte)1);
                        
                        // set default solution
                        cGame.questionIndex = 100;
                        break;
                }
                
                // paint loading bar		
                if (cGame.needsRepaint) {
                    cGame.needsRepaint = false;
                    switch(cGame.stateStep) {
                        case 1:
                        case 2:
                        case 3:
                            cGame.drawLoading(g, 5, 0, true, cGame.getText(0x01, 0, -1, -1));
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
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                // game play
                switch (cGame.stateStep) {
                    
                    // run once
                    case 1:
                        cGame.freeImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                    
                    // resume
                    case 2:
                        cGame.freeImage(26);
                        System.gc();
                        setState((byte)4);
                        break;
                }
                return;
            
            // next question
            case 4:
                
                // looping
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                // game play
                switch (cGame.stateStep) {
                    
                    // run once
                    case 1:
                        
                        // restart question number
                        if (cGame.questionIndex == 100) cGame.questionIndex = 0;
                        
                        else cGame.questionIndex++;
                        break;
                    
                    // set text
                    case 2:
                        loadPairedText("/res/rd3/" + "" + cGame.difficulty + "/" + cGame.questions[cGame.questionIndex] + ".txt", cGame.questions[cGame.questionIndex]);
                        cGame.workText = "";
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
                if (cGame.stateStep < 10) cGame.stateStep++;
                
                // init
                switch (cGame.stateStep) {
                    // run first
                    case 1:
                        
                        // draw everything first
                        cGame.canvasDirty = true;
                        cGame.textpadDirty = cGame.panelsDirty = true;
                        
                        // set default timer
                        cGame.lastTimerRedraw += 1000;
                        
                        // update screen
                        cGame.drawBackground(g, 2, null, null, -1);
                        break;
                        
                    default: {
                        cGame.canvasDirty = true;
                        int vk = cGame.readKey();
                        
                        // game play
                        switch (vk) {
                            // exit game
                            case -6:
                                cGame.playSound(2);
                                cGame.openScreen((byte)8);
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
                                // A single digit answers at once; it is compared with the number
                                // of pairs left unchanged.
                                cGame.workText = "" + (vk - 0x30);
                                
                                if (cGame.workText.equals(cGame.wordSlots[0])) setState((byte)6);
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
                    cGame.drawFrame(g, 0x24, 0x00, cGame.textpadArea.x, -1, new Point2D(0, cGame.canvasArea.x), new Point2D(240, cGame.canvasArea.x + cGame.canvasArea.y), -1);
                    
                    // draw
                    cGame.objects[0].tick();
                    cGame.objects[0].draw(g);
                    
                    // draw line
                    short y = cGame.canvasArea.x;
                    cGame.drawFrame(g, 39, 0x02, y, 0x01, null, null, -1);
                    
                    // draw header
                    cGame.drawFrame(g, 0x03, 0x13, y-2, 0x06, null, null, -1);
                }
                
                if (cGame.textpadDirty) {
                    // reset
                    cGame.textpadDirty = false;
                    cGame.flushNeeded = true;
                    
                    // draw speech bubble
                    cGame.drawFrame(g, 0x24, 0x00, cGame.textpadArea.x, -1, new Point2D(0, cGame.textpadArea.x), new Point2D(240, cGame.textpadArea.x + cGame.textpadArea.y), -1);
                    
                    int y = cGame.textpadArea.x + cGame.textpadArea.y - 27 - 2;
                    cGame.drawFrame(g, 39, 0x02, y, 0x00, null, null, -1);
                    
                    // draw header
                    cGame.drawFrame(g, 0x03, 0x13, y-2-1, 0x09, null, null, -1);
                    
                    // draw question
                    short vy = cGame.drawWrappedText(false, null, cGame.getText(2, cGame.category, 3, -1), 53, 0x00, 169, (byte)0x0A, (byte)0x00, null, null, (byte)1);
                    cGame.drawWrappedText(true, g, cGame.getText(2, cGame.category, 3, -1), 53, cGame.textpadArea.x + cGame.textpadArea.y - 27 + (27-vy)/2, 169, (byte)0x0A, (byte)0x00, null, null, (byte)1);
                    
                    // answer box
                    g.setClip(cGame.screenX, cGame.screenY, 240, 320);
                    g.setColor(0);
                    g.fillRect(cGame.screenX + 222, cGame.screenY + cGame.textpadArea.x + cGame.textpadArea.y - 27, 15, 21);
                    
                    g.setColor(16777215);
                    int box_y = cGame.textpadArea.x + cGame.textpadArea.y - 27 + 18;
                    // A 12 pixel underline under the digit in the answer box.
                    g.drawRect(cGame.screenX + 223, cGame.screenY + box_y, 12, 1);
                    
                    cGame.drawString(g, cGame.workText, 225, box_y - 1 - cGame.getFontHeight(cGame.getFont((byte)8)), (byte)8, -0x01, null, null, -1);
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
                updateReview(g);
                break;
        }
    }
}
