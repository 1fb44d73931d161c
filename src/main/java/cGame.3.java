import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class cGame extends FullCanvas implements Runnable, PlayerListener
{
    // Draws a strip of an image, clipped to the screen and to the optional clip corners
    static final void drawImageRegion(Graphics g, int imgid, int x, int y, int angle, int numberofchars, int sourcex, Point2D clipTL, Point2D clipBR, int anchor)
    {
        int clipWidth = 240;
        int clipHeight = 320;
        int transX = 0;
        int shiftX = 0;
        int shiftY = 0;
        int shiftWidth = 0;
        int shiftHeight = 0;
        Point2D tempTL = null;
        Point2D tempBR = null;

        // anchor 3: coordinates are used as given, without offset or clipping
        if(anchor != 3)
        {
            x += dX;
            y += dY;
        }

        if(clipTL != null) tempTL = new Point2D(dX + clipTL.a, dY + clipTL.b);
        if(clipBR != null) tempBR = new Point2D(dX + clipBR.a, dY + clipBR.b);

        // The clip height depends on the strip image. Ids with no case keep the full 320.
        clipWidth = (short)numberofchars;
        switch(imgid)
        {
        case 4:
            clipHeight = 15;
            break;
        case 8:
            clipHeight = 15;
            break;
        case 5:
            clipHeight = 10;
            break;
        case 6:
            clipHeight = 6;
            break;
        case 7:
            clipHeight = 11;
            break;
        case 9:
            clipHeight = 9;
            break;
        case 10:
            clipHeight = 6;
            break;
        default:
            break;
        }

        transX = sourcex;

        shiftX = (short)x;
        shiftY = (short)y;
        shiftWidth = clipWidth;
        shiftHeight = (short)clipHeight;

        // Anchor 3 skips both the screen offset and all clamping.
        if(anchor != 3)
        {
            // Trims the part left of or above the visible screen and shrinks the size by the same
            // amount.
            if(x < dX)
            {
                shiftX = dX;
                shiftWidth = (short)(clipWidth - (dX - x));
            }

            if(y < dY)
            {
                shiftY = dY;
                shiftHeight = (short)(clipHeight - (dY - y));
            }

            // Clamps the right and bottom edges to the 240x320 area shifted by dX, dY.
            if((shiftX + shiftWidth) > (240 + dX)) shiftWidth = (short)((240 + dX) - shiftX);
            if((shiftY + shiftHeight) > (320 + dY)) shiftHeight = (short)((320 + dY) - shiftY);

            // Corner boxes are given without the screen offset and were shifted by dX, dY above.
            if(clipTL != null)
            {
                if(shiftX < tempTL.a)
                {
                    shiftX = tempTL.a;
                    shiftWidth = (short)(numberofchars - (tempTL.a - x));
                }
                if(shiftY < tempTL.b)
                {
                    shiftY = tempTL.b;
                    shiftHeight = (short)(clipHeight - (tempTL.b - y));
                }
            }
            if(clipBR != null)
            {
                if((shiftX + shiftWidth) > tempBR.a) shiftWidth = (short)(tempBR.a - shiftX);
                if((shiftY + shiftHeight) > tempBR.b) shiftHeight = (short)(tempBR.b - shiftY);
            }
        }

        g.setClip(shiftX, shiftY, shiftWidth, shiftHeight);
        g.drawImage(images[imgid], x - transX, y, 0);
    }

    static final void drawBackground(Graphics g, int imgid, Point2D clipTL, Point2D clipBR, int color)
    {
        // With no image loaded, the area is filled white instead. Here clipBR is used as width and
        // height, not as a corner.
        if(images == null || images[imgid] == null)
        {
            if(clipTL != null && clipBR != null)
            {
                g.setClip(clipTL.a + dX, clipTL.b + dY, clipBR.a, clipBR.b);
                g.setColor(0xFFFFFF);
                g.fillRect(clipTL.a + dX, clipTL.b + dY, clipBR.a, clipBR.b);
            }
            else
            {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, screenWidth, screenHeight);
            }
        }
        else
        {
            drawSprite(g, imgid, 0, 0, 0, clipTL, clipBR, color);
        }
    }

    static final void drawBar(Graphics g, int y, int barHeight, int x, int barWidth, boolean withFrame, int color)
    {
        // Resets any clip left by earlier draws to the whole 240x320 area.
        g.setClip(dX, dY, 240, 320);

        g.setColor(color);
        g.fillRect(x + dX, y + dY, barWidth, barHeight);

        if(withFrame)
        {
            // drawRect covers height + 1 rows, so one less keeps the frame as tall as the fill.
            barHeight--;
            g.setColor(0xFFFFFF);
            g.drawRect(x + dX, y + dY, barWidth, barHeight);
        }
    }

    static final void drawBanner(Graphics g)
    {
        try
        {
            // The -1 pair means the position is not yet set. The first call places the banner at
            // the bottom left from the image height. Exceptions are swallowed, so a missing image
            // just draws nothing.
            if(bannerY == -1 && bannerX == -1)
            {
                bannerY = (short)(320 - images[19].getHeight());
                bannerX = 1;
            }
            drawSprite(g, 19, bannerX, bannerY, -1, null, null, -1);
        }
        catch(Exception e)
        {
        }
    }

    static final void drawCursor(Graphics g)
    {
        try
        {
            // cursorX holds the vertical position and is passed as y. cursorY is passed as x.
            if(cursorX == -1 && cursorY == -1)
            {
                cursorX = (short)(320 - images[17].getHeight());
                cursorY = 1;
            }
            drawSprite(g, 17, cursorY,  cursorX, -1, null, null, -1);
        }
        catch(Exception e)
        {
        }
    }

    static final void drawIcon(Graphics g)
    {
        try
        {
            // The first call places the icon in the bottom right corner, using the image size.
            if(iconY == -1 && iconX == -1)
            {
                iconY = (short)(320 - images[18].getHeight());
                iconX = (short)(240 - images[18].getWidth());
            }

            drawSprite(g, 18, iconX,  iconY, -1, null, null, -1);
        }
        catch(Exception e)
        {
        }
    }

    static final void drawBadge(Graphics g)
    {
        try
        {
            // The first call places the badge in the bottom right corner, using the image size.
            if(badgeY == -1 && badgeX == -1)
            {
                badgeY = (short)(320 - images[43].getHeight());
                badgeX = (short)(240 - images[43].getWidth());
            }
            drawSprite(g, 43, badgeX, badgeY, -1, null, null, -1);
        }
        catch(Exception e)
        {
        }
    }

    public final void hideNotify()
    {
        try
        {
            // Only states 29 to 37 react to the canvas being hidden.
            if(state < 29 || state > 37) return;

            clearKeys();

            // Queue the left soft key (-6)
            eventCode = -6;

                        // Indexes go up to 3 at most, so eventQueue needs at least four slots.
                        // Events arriving while it is full are dropped.
                        if(eventCount < 3)
                        {
                                eventCount++;
                                eventQueue[eventCount] = eventCode;
                        }
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Exceptions are swallowed so a failing frame does not reach the system.
     */
    public final void paint(Graphics g)
    {
        try
        {
            paintScreen(g, firstRun2);
        }
        catch(Exception e)
        {
        }
    }

    static Englishtrainer trainer;
    static cGame instance;
    static Player player;
    static byte currentMusic = -1;

    /**
     * Plays once and is prefetched so that start() has less to acquire. instance must be set
     * before this, since it receives the player events.
     */
    static final void loadMidi(int midihandle)
        throws Exception
    {
        player = Manager.createPlayer("m".getClass().getResourceAsStream("/res/s" + midihandle + ".mid"), "audio/midi");
        player.setLoopCount(1);
        player.prefetch();
        player.addPlayerListener(instance);
    }

    static final void stopMidi(int midihandle)
        throws Exception
    {
        // Closing releases the player's resources. The field is cleared so playMidi loads a fresh
        // player.
        if(player != null)
        {
            player.stop();
            player.close();
            player = null;
            System.gc();
        }
    }

    static byte state2 = 0;

  static final void playMidi(int track)
  {
    try
    {
        if(soundOn)
        {
            // difficultyLevel acts as a playing flag here. A new track starts only when nothing is
            // playing, except track 2, which always starts.
            if(difficultyLevel == 0 || track == 2)
            {
                // The same track reuses the loaded player instead of loading the file again.
                if(currentMusic != track)
                {
                    stopMidi(-1);
                    loadMidi(track);
                }
                else
                {
                    player.stop();
                }
                player.start();

                currentMusic = (byte)track;
                difficultyLevel = 1;
            }
        }
    }
    catch(Exception e)
    {
    }
  }

    public final void playerUpdate(Player sourcePlayer, String playerevent, Object eventdata)
    {
        // Clears the flag so the next playMidi call may start a track.
        if(playerevent == "stopped" || playerevent == "endOfMedia") difficultyLevel = 0;
    }

    static Random random = null;
    static short screenWidth = -1;
    static short screenHeight = -1;
    static short dX = 0;
    static short dY = 0;
    static int eventCode;
    static boolean soundOn = false;
    static int[] eventQueue;
    static int eventCount;

    static byte count = 0;
    static byte areaIndex = 0;
    static short counter = 0;
    static byte state = -1;
    static byte[] buffer;

    static boolean dirty2 = true;

    /**
     * Pushes the current state onto the ten-slot history in buffer, so the oldest entry in
     * buffer[9] is lost. buffer must hold at least ten bytes.
     */
    static final void advanceStage(byte newstate)
    {
          dirty2 = true;

    for(int t = 8; t >= 0; --t) buffer[t + 1] = buffer[t];
        buffer[0] = state;
        state = newstate;

        // States -1 and 0 have no string resource. Load failures are ignored and leave the
        // previous strings in place.
        if(state != -1 && state != 0)
        {
            try
            {
                splitStrings(readResourceString(state));
            }
            catch(Exception e)
            {
            }
        }

        // Unlike popStage, entering a stage also drops pending keys and restarts the loading bar.
        clearKeys();
        resetProgress();

        state2 = 0;
        areaIndex = 0;
        counter = 0;
    }

    /**
     * Restores the most recent state and shifts the history up, refilling the last slot with -1.
     */
    static final void popStage()
    {
          dirty2 = true;

          state = buffer[0];

          for(int t = 0; t < 10; t++)
          {
            if(t != 9) buffer[t] = buffer[t + 1];
            else buffer[t] = -1;
          }

            if(state != -1 && state != 0)
            {
                try
                {
                    splitStrings(readResourceString(state));
                }
                catch(Exception e)
                {
                }
            }

            state2 = 0;
            areaIndex = 0;
            counter = 0;

    }

    static short barProgress = 0;
    static short barStep = -1;
    static short barMax = -1;
    static boolean firstRun2 = true;

    static final void resetProgress()
    {
        barProgress = 0;
        barStep = barMax = -1;
    }

    /**
     * Each call advances the bar by one step. barMax is 220, the width of the frame, so steps = 10
     * gives 22 per call and a full bar after ten calls. Calls beyond steps draw past the frame.
     * steps = 0 throws inside the try, so nothing more is drawn.
     */
    static final void drawLoadingScreen(Graphics g, int steps, int extra, boolean withBackground, String message)
    {
        try
        {
            // Nothing is drawn until the screen size is known.
            if(screenWidth == -1 || screenHeight == -1) return;

            g.setClip(0, 0, screenWidth, screenHeight);

            // Set up only after resetProgress, so one sequence of calls shares a step size.
            if((barMax == -1 && barStep == -1) || barMax < 0)
            {
                barProgress = 0;
                barMax = 220;
                barStep = (short)(barMax / steps);
            }

            if(withBackground)
            {
                // Default background
                g.setColor(0x00FFFFFF);
                g.fillRect(0, 0, screenWidth, screenHeight);
                if(images != null && images[2] != null) drawBackground(g, 2, null, null, -1);
            }

            byte textFontSize = fontSizeOf(normalizeFont((byte)4));
            // The message sits four font heights above the bottom, and the bar sits two font
            // heights below that.
            int by = 320 - textFontSize * 4;

            if(state == 0 && state2 == 1)
            {
                g.setColor(0x00000000);
                g.drawString(message, dX + 120 - (20), dY + by, 0x00000014);
            }
            else
            {
                if(images[42] != null)
                {
                    drawSprite(g, 42, 120 - (images[42].getWidth() >> 1), by, -1, null, null, -1);
                }
                else
                {
                    drawStyledText(g, message, 120, by, (byte)4, 1, null, null, -1);
                }
            }

            by += (textFontSize * 2);

            // Progress bar frame and fill
            g.setClip(dX, dY, 240, 320);

            g.setColor(0x00FF0000);
            g.drawRect(dX + 10, by + dY, 220, textFontSize);

            barProgress += barStep;
            // The fill starts two pixels inside the frame. With steps = 10, the final width is
            // 217, ending at 229, within the frame's right edge at 230.
            g.fillRect(dX + 12, by + 3 + dY, barProgress - 3, textFontSize - 5);
        }
        catch(Exception e)
        {
        }
    }

    static byte difficultyLevel = 0;
    static short badgeX = -1;
    static short badgeY = -1;
    static short cursorX = -1;
    static short cursorY = -1;
    static short iconX = -1;
    static short iconY = -1;
    static short bannerX = -1;
    static short bannerY = -1;

    static short grid[][][] = null;
    static Vector entries = null;

    static Image images[] = null;

    // Draws a menu item (skin image or coloured button), its text and its arrows; returns the text's vertical offset
    static final int drawMenuItem(boolean drawSkin, Graphics g, String textContent, byte textFont, int textAlign,
        int numComp, int numCharsPer, int numOfCharsLast,
        int curHorizontalWidth, int curHorizontalHeight,
        int nx, int ny, int padding,
        byte arrowUp, byte arrowDown, Point2D clipTL, Point2D clipBR, int borderColor)
    {
        int startX = nx;
        byte textFontSize = 0;
        int textOffset = 0;
        int curHorizontalRectColor = numOfCharsLast;

        g.setClip(dX, dY, 240, 320);

        if(numOfCharsLast != -1 && numCharsPer != -1)
        {
            if(numComp >= 0 && images[numComp] != null && drawSkin)
            {
                startX = drawSprite(g, numComp, nx, ny, numCharsPer, clipTL, clipBR, borderColor);
            }
            else
            {
                // -2: pick the button color from the skin and frame
                if(numOfCharsLast == -2)
                {
                    switch(numComp)
                    {
                    case 11:
                        switch(numCharsPer)
                        {
                        case 0:
                            curHorizontalRectColor = 0x00E30000;
                            break;
                        case 1:
                            curHorizontalRectColor = 0x0000B20F;
                            break;
                        case 2:
                            curHorizontalRectColor = 0x00FF7CF3;
                            break;
                        case 3:
                            curHorizontalRectColor = 0x0054C2FF;
                            break;
                        case 4:
                            curHorizontalRectColor = 0x00CF66C7;
                            break;
                        case 5:
                            curHorizontalRectColor = 0x00FFA15D;
                            break;
                        default:
                            curHorizontalRectColor = -1;
                            break;
                        }
                        break;
                    case 12:
                        switch(numCharsPer)
                        {
                        case 0:
                            curHorizontalRectColor = 0x00FF3333;
                            break;
                        case 1:
                            curHorizontalRectColor = 0x00FF3333;
                            break;
                        case 2:
                            curHorizontalRectColor = 0x00FF3333;
                            break;
                        case 3:
                            curHorizontalRectColor = 0x00AFF2FF;
                            break;
                        case 4:
                            curHorizontalRectColor = 0x00F2FDFF;
                            break;
                        case 5:
                            curHorizontalRectColor = 0x005CC8FF;
                            break;
                        case 6:
                            curHorizontalRectColor = 0x00D685FF;
                            break;
                        case 7:
                            curHorizontalRectColor = 0x00FFB15F;
                            break;
                        default:
                            curHorizontalRectColor = -1;
                            break;
                        }
                        break;
                    case 13:
                        switch(numCharsPer)
                        {
                        case 0:
                            curHorizontalRectColor = 0x00DEF5FF;
                            break;
                        case 1:
                            curHorizontalRectColor = 0x00F4DEFF;
                            break;
                        default:
                            curHorizontalRectColor = -1;
                            break;
                        }
                        break;
                    case 14:
                        switch(numCharsPer)
                        {
                        case 0:
                            curHorizontalRectColor = 0x00777777;
                            // Arrow value 11 makes the left slot draw a right-pointing arrow.
                            arrowUp = 11;
                            break;
                        default:
                            curHorizontalRectColor = -1;
                            break;
                        }
                        break;
                    case 15:
                        switch(numCharsPer)
                        {
                        case 0:
                            curHorizontalRectColor = 0x00777777;
                            arrowUp = 11;
                            break;
                        case 1:
                            curHorizontalRectColor = 0x00777777;
                            arrowUp = 11;
                            break;
                        default:
                            curHorizontalRectColor = -1;
                            break;
                        }
                        break;
                    case 16:
                        switch(numCharsPer)
                        {
                        case 0:
                            curHorizontalRectColor = 0x00777777;
                            break;
                        default:
                            curHorizontalRectColor = -1;
                            break;
                        }
                        break;
                    default:
                        curHorizontalRectColor = -1;
                        break;
                    }
                }

                if(curHorizontalRectColor != -1)
                {
                    // Centre these buttons horizontally when no x is given
                    if(numComp == 12 || numComp == 13)
                    {
                        // An nx of 0 centres these buttons on the 240-wide screen; for example, a
                        // width of 100 gives startX 70.
                        if(nx == 0) startX = nx += ((120 - (curHorizontalWidth >> 1)));
                    }

                    Point2D nclipTL = null, nclipBR = null;

                    if(clipTL != null) nclipTL = new Point2D(dX + clipTL.a, dY + clipTL.b);
                    // Width and height come from the two corners, so clipBR is only valid together
                    // with clipTL.
                    if(clipBR != null) nclipBR = new Point2D(clipBR.a - clipTL.a, clipBR.b - clipTL.b);

                    if(nclipTL != null && nclipBR != null) g.setClip(nclipTL.a, nclipTL.b, nclipBR.a, nclipBR.b);

                    g.setColor(curHorizontalRectColor);
                    g.fillRect(dX + startX, dY + ny, curHorizontalWidth, curHorizontalHeight);

                    g.setColor(0);
                    g.drawRect(dX + startX, dY + ny, curHorizontalWidth - 1, curHorizontalHeight);

                    if(borderColor != -1 && nclipTL != null && nclipBR != null)
                    {
                        g.setClip(dX, dY, 240, 320);
                        g.setColor(borderColor);
                        g.drawRect(nclipTL.a, nclipTL.b, nclipBR.a, nclipBR.b);
                    }
                }
            }
        }

        textFontSize = fontSizeOf((textFont = normalizeFont(textFont)));
        // Centres the text vertically and rounds an odd remainder down the screen. For example,
        // height 25 and font 12 give 6 + 1 = 7.
        textOffset = (curHorizontalHeight - textFontSize) / 2;

        if((curHorizontalHeight - textFontSize) % 2 == 1) ++textOffset;

        if(textContent.length() > 0)
        {
            switch(textAlign)
            {
            case 1: // centered
                drawStyledText(g, textContent, startX + ((padding + curHorizontalWidth) / 2), ny + textOffset, textFont, textAlign, clipTL, clipBR, -1);
                break;
            case 2: // right aligned
                drawStyledText(g, textContent, startX + padding + curHorizontalWidth, ny + textOffset, textFont, textAlign, clipTL, clipBR, -1);
                break;
            default: // left aligned
                drawStyledText(g, textContent, startX + padding, ny + textOffset, textFont, textAlign, clipTL, clipBR, -1);
                break;
            }
        }

        if(arrowUp != -1 || arrowDown != -1)
        {
            if(images[3] == null)
            {
                if(arrowUp != -1)
                {
                    if(arrowUp == 11)
                    {
                        drawStyledText(g, ">", startX + 4, ny + textOffset, textFont, -1, clipTL, clipBR, -1);
                    }
                    else
                    {
                        drawStyledText(g, "<", startX + 4, ny + textOffset, textFont, -1, clipTL, clipBR, -1);
                    }
                }
                if(arrowDown != -1)
                {
                    drawStyledText(g, ">", startX + curHorizontalWidth - 10, ny + textOffset, textFont, -1, clipTL, clipBR, -1);
                }
            }
            else
            {
                // Places the arrow frame 16 pixels above the item's middle, rounded up; for
                // example, height 40 gives 20 - 16 = 4.
                int frameHeight = (short)(curHorizontalHeight / 2);

                if(curHorizontalHeight % 2 == 1) ++frameHeight;

                int actualFrameHeight = (short)(frameHeight - 16);

                if(arrowUp != -1)
                {
                    drawSprite(g, 3, startX, ny + actualFrameHeight, arrowUp, clipTL, clipBR, -1);
                }
                if(arrowDown != -1)
                {
                    // The right arrow is drawn 32 pixels in from the item's right edge.
                    drawSprite(g, 3, startX + curHorizontalWidth - 32, ny + actualFrameHeight, arrowDown, clipTL, clipBR, -1);
                }
            }
        }

        return (int)textOffset;
    }

    static final void releaseGameImages()
    {
        // Releases the screen images first, then the button skins and the strip images.
        releaseResources(true);

        releaseImage(3);
        releaseImage(11);
        releaseImage(12);
        releaseImage(13);
        releaseImage(14);
        releaseImage(15);
        releaseImage(16);

        releaseImage(4);
        releaseImage(5);
        releaseImage(6);
        releaseImage(7);
        releaseImage(8);
        releaseImage(9);
        releaseImage(10);
    }

    static final void releaseResources(boolean withBackground)
    {
        releaseImage(0);
        releaseImage(1);

        releaseImage(28);

        if(withBackground) releaseImage(2);

        // Dropping grid lets the following gc reclaim the score table.
        if(grid != null) grid = null;

        System.gc();
    }

    /**
     * Collects the best-scoring grid cells into entries. Rank type 0 takes all cells, 1 takes the
     * three-column band picked by rankNumber 0 to 2, and 2 takes the single column y ==
     * rankNumber. Any other rank type or band number leaves entries empty. grid must hold at least
     * count layers of 9x9.
     */
    static final void buildRanking(int rankType, int rankNumber, byte ScoreOffset, byte max)
    {
        int x = 0;
        int y = 0;
        entries = new Vector();
        Vector v2 = new Vector();
        switch(rankType)
        {
        case 0:
            for(int m = 0; m < count; m++)
            {
                for(x = 0; x < 9; x++)
                {
                    for(y = 0; y < 9; y++)
                    {
                        Vector v = new Vector();
                        v.addElement(new Integer(m));
                        v.addElement(new Integer(x));
                        v.addElement(new Integer(y));
                        v.addElement(new Integer(grid[m][x][y]));
                        v2.addElement(v);
                    }
                }
            }
            break;
        case 1:
            for(int m = 0; m < count; m++)
            {
                for(x = 0; x < 9; x++)
                {
                    for(y = 0; y < 9; y++)
                    {
                        switch(rankNumber)
                        {
                        case 0:
                            if(y >= 0 && y < 3)
                            {
                                Vector v = new Vector();
                                v.addElement(new Integer(m));
                                v.addElement(new Integer(x));
                                v.addElement(new Integer(y));
                                v.addElement(new Integer(grid[m][x][y]));
                                v2.addElement(v);
                            }
                            break;
                        case 1:
                            if(y >= 3 && y < 6)
                            {
                                Vector v = new Vector();
                                v.addElement(new Integer(m));
                                v.addElement(new Integer(x));
                                v.addElement(new Integer(y));
                                v.addElement(new Integer(grid[m][x][y]));
                                v2.addElement(v);
                            }
                            break;
                        case 2:
                            if(y >= 6 && y < 9)
                            {
                                Vector v = new Vector();
                                v.addElement(new Integer(m));
                                v.addElement(new Integer(x));
                                v.addElement(new Integer(y));
                                v.addElement(new Integer(grid[m][x][y]));
                                v2.addElement(v);
                            }
                            break;
                        }
                    }
                }
            }
            break;
        case 2:
            for(int m = 0; m < count; m++)
            {
                for(x = 0; x < 9; x++)
                {
                    for(y = 0; y < 9; y++)
                    {
                        if(y == rankNumber)
                        {
                            Vector v = new Vector();
                            v.addElement(new Integer(m));
                            v.addElement(new Integer(x));
                            v.addElement(new Integer(y));
                            v.addElement(new Integer(grid[m][x][y]));
                            v2.addElement(v);
                        }
                    }
                }
            }
            break;
        }

        Vector v = null;
        // Repeatedly takes the highest-scoring candidate and removes it, which orders entries by
        // score without sorting in place. Each pass scans every remaining candidate, so rank type
        // 0 with 9x9 layers costs about (count*81)² comparisons.
        while(v2.size() > 0)
        {
            int curGridPosX = 0;
            int curGridPosY = 0;
            int curGridPosZ = 0;
            int curMax = 0;
            int curMaximumPosition = 0;
            Vector maxValue = null;
            // Pick the entry with the highest score
            curGridPosX = ((Integer)(((Vector)v2.elementAt(0)).elementAt(0))).intValue();
            curGridPosY = ((Integer)(((Vector)v2.elementAt(0)).elementAt(1))).intValue();
            curGridPosZ = ((Integer)(((Vector)v2.elementAt(0)).elementAt(2))).intValue();
            curMax = ((Integer)(((Vector)v2.elementAt(0)).elementAt(3))).intValue();
            maxValue = (Vector)v2.elementAt(0);
            // Only a strictly higher score or a tie with a larger second field replaces the pick,
            // so among equal ties the earliest candidate wins.
            for(int j = 1; j < v2.size(); j++)
            {
                int t = ((Integer)(((Vector)v2.elementAt(j)).elementAt(3))).intValue();
                if(curMax < t)
                {
                    maxValue = (Vector)v2.elementAt(j);
                    curMax = ((Integer)maxValue.elementAt(3)).intValue();
                    curMaximumPosition = j;
                    curGridPosX = ((Integer)(((Vector)v2.elementAt(j)).elementAt(0))).intValue();
                    curGridPosY = ((Integer)(((Vector)v2.elementAt(j)).elementAt(1))).intValue();
                    curGridPosZ = ((Integer)(((Vector)v2.elementAt(j)).elementAt(2))).intValue();
                }
                else if(curMax == t)
                {
                    // Arrange by Y position
                    if(curGridPosY < ((Integer)(((Vector)v2.elementAt(j)).elementAt(1))).intValue())
                    {
                        maxValue = (Vector)v2.elementAt(j);
                        curMax = ((Integer)maxValue.elementAt(3)).intValue();
                        curMaximumPosition = j;
                        curGridPosX = ((Integer)(((Vector)v2.elementAt(j)).elementAt(0))).intValue();
                        curGridPosY = ((Integer)(((Vector)v2.elementAt(j)).elementAt(1))).intValue();
                        curGridPosZ = ((Integer)(((Vector)v2.elementAt(j)).elementAt(2))).intValue();
                    }
                }
            }
            // Candidates scoring 0 or less are still removed below but never become entries.
            if(curMax > 0)
            {
                // Entry layout is {layer, y, y / 3, score, x}; for example y = 7 gives a third
                // field of 2.
                v = new Vector();
                v.addElement(new Integer(curGridPosX));
                v.addElement(new Integer(curGridPosZ));
                v.addElement(new Integer(curGridPosZ / 3));
                v.addElement(new Integer(curMax));
                v.addElement(new Integer(curGridPosY));
                entries.addElement(v);
            }
            v2.removeElementAt(curMaximumPosition);
            // The check runs after every removal, so a max of 0 or less ends the loop after the
            // first pass.
            if(entries.size() >= max) break;
        }
    }
}
