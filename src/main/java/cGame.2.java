import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public class cGame extends FullCanvas implements Runnable, PlayerListener {

    static Englishtrainer trainer;
    static cGame instance;
    static byte state = -1;
    static byte[] byteBuffer;
    static Random random = null;
    static RecordStore rs = null;
    static boolean isSoundOn;
    static int[] eventArray;
    static Image[] images;
    static byte frame = 0;
    static boolean firstRun2 = true;
    /**
     * Top-left of the 240x320 drawing area; drawing coordinates are relative to it.
     */
    static short SCREEN_X;
    static short SCREEN_Y;
    static Font pFontDefault;
    /**
     * -1 until the system font has been measured.
     */
    static byte fontHeight = -1;
    static byte difficulty = 0;
    /**
     * -1 selects the default text color and enables the outline.
     */
    static int textColor = -1;
    static boolean customFontsEnabled = false;
    // Cumulative end offsets of the images packed in im.bin
    static int[] imageOffsets;
    static byte mainImageCount;
    // Cumulative end offsets of the images packed in imd.bin
    static int[] spriteOffsets;
    static byte spriteCount;

    /**
     * fontType -1 measures with the system font; other values sum the bitmap glyph widths.
     */
    static final int textLength(String s, byte fontType) {
        int length = 0;
        int size = s.length();
        if (fontType != -1) {
            for (int i = 0; i < size; i++) {
                length += Symbol_GetWidth(s.charAt(i), fontType);
            }
            return length;
        }
        if (pFontDefault == null) {
            pFontDefault = Font.getFont(0, 0, Font.SIZE_SMALL);
            fontHeight = (byte) pFontDefault.getHeight();
        }
        for (int i = 0; i < size; i++) {
            length += pFontDefault.charWidth(s.charAt(i));
        }
        return length;
    }

    /**
     * offset is added after every character. Example: "abc" with offset 1 is 3 pixels wider than
     * with offset 0.
     */
    static final int textWidth(String s, int offset) {
        int width = 0;
        int size = s.length();

        if (pFontDefault == null) {
            pFontDefault = Font.getFont(0, 0, Font.SIZE_SMALL);
            fontHeight = (byte) pFontDefault.getHeight();
        }
        for (int i = 0; i < size; i++) {
            width += pFontDefault.charWidth(s.charAt(i)) + offset;
        }
        return width;
    }

    // Maps the bitmap fonts 4..7 to the system font
    static final byte normalizeFont(byte font) {
        switch (font) {
            case 4:
                font = -1;
                break;

            case 5:
                font = -1;
                break;

            case 6:
                font = -1;
                break;

            case 7:
                font = -1;
                break;

            default:
                break;
        }
        return font;
    }

    /**
     * Line height for each font; unknown fonts give 0. The system font height is measured once and
     * cached.
     */
    static final byte fontSizeOf(byte fontType) {
        byte result = 0;
        switch (fontType) {
            case -1:
                if (pFontDefault == null) {
                    pFontDefault = Font.getFont(0, 0, Font.SIZE_SMALL);
                }
                if (fontHeight == -1) {
                    fontHeight = (byte) pFontDefault.getHeight();
                }
                result = fontHeight;
                break;

            case 4:
                result = 15;
                break;

            case 5:
                result = 10;
                break;

            case 6:
                result = 6;
                break;

            case 7:
                result = 11;
                break;

            case 8:
                result = 15;
                break;

            case 9:
                result = 9;
                break;

            case 10:
                result = 6;
                break;

            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * Always uses the small system font whatever fontType is, and always resets the clip. Returns
     * the left edge relative to the screen.
     */
    static final int drawSystemText(Graphics g, String s, int x, int y, byte fontType, int anchor, Point2D clipStart,
            Point2D clipEnd, int bgColor) {
        int width = textWidth(s, 0);
        g.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
        switch (anchor) {
            case 1:
                x -= width >> 1;
                break;
            case 2:
                x -= width;
                break;
            default:
                break;
        }
        int drawX = x + SCREEN_X;
        int drawY = y + SCREEN_Y;
        if (clipStart != null && clipEnd != null) {
            g.setClip(SCREEN_X + clipStart.x, SCREEN_Y + clipStart.y, clipEnd.x - clipStart.x, clipEnd.y - clipStart.y);
        } else {
            g.setClip(SCREEN_X, SCREEN_Y, 240, 320);
        }
        if (bgColor != -1) {
            g.setColor(bgColor);
            if (Define.OUTLINE_TEXT) {
                g.fillRect(drawX - 1, drawY - 1, width + 2, fontHeight + 2);
            } else {
                g.fillRect(drawX, drawY, width, fontHeight);
            }
        }
        // Black outline around the text
        if (Define.OUTLINE_TEXT && textColor == -1) {
            g.setColor(0);
            g.drawString(s, drawX - 1, drawY, 20);
            g.drawString(s, drawX + 1, drawY, 20);
            g.drawString(s, drawX, drawY - 1, 20);
            g.drawString(s, drawX, drawY + 1, 20);
        }
        if (textColor != -1) {
            g.setColor(textColor);
        } else {
            g.setColor(16777215);
        }
        g.drawString(s, drawX, drawY, 20);
        return drawX - SCREEN_X;
    }

    static final int drawText(Graphics g, String s, int x, int y, byte fontType, int anchor, Point2D clipStart,
            Point2D clipEnd, int bgColor) {
        int offset = 0;
        // Without custom fonts, the bitmap fonts 4..7 fall back to the system font.
        if (!customFontsEnabled) {
            fontType = normalizeFont(fontType);
        }
        // textWidth runs before setFont because it creates pFontDefault when it is still null.
        if (fontType == -1) {
            int width = textWidth(s, 0);
            g.setFont(pFontDefault);
            if (fontHeight == -1) {
                if (pFontDefault == null) {
                    pFontDefault = Font.getFont(0, 0, Font.SIZE_SMALL);
                }
                fontHeight = (byte) pFontDefault.getHeight();
            }
            // Anchors 0 left, 1 centre, 2 right. 4 and 5 centre or right-align too but switch to
            // 3, meaning x and y are already absolute: no screen offset is added and the clip is
            // left as it is.
            switch (anchor) {
                case 1:
                    x -= width >> 1;
                    break;
                case 2:
                    x -= width;
                    break;
                case 4:
                    x -= width >> 1;
                    anchor = 3;
                    break;
                case 5:
                    x -= width;
                    anchor = 3;
                    break;
                default:
                    break;
            }
            // Anchor 3 means the coordinates are already absolute
            if (anchor != 3) {
                x += SCREEN_X;
                y += SCREEN_Y;
                if (clipStart != null && clipEnd != null) {
                    g.setClip(SCREEN_X + clipStart.x, SCREEN_Y + clipStart.y, clipEnd.x - clipStart.x,
                            clipEnd.y - clipStart.y);
                } else {
                    g.setClip(SCREEN_X, SCREEN_Y, 240, 320);
                }
            }
            // With an outline the background is one pixel larger on each side so it covers the
            // outline.
            if (bgColor != -1) {
                g.setColor(bgColor);
                if (Define.OUTLINE_TEXT) {
                    g.fillRect(x - 1, y - 1, width + 2, fontHeight + 2);
                } else {
                    g.fillRect(x, y, width, fontHeight);
                }
            }
            // With no custom color, the text is drawn four times, shifted one pixel each way,
            // under the final copy to form the outline.
            if (Define.OUTLINE_TEXT && textColor == -1) {
                g.setColor(0);
                g.drawString(s, x - 1, y, 20);
                g.drawString(s, x + 1, y, 20);
                g.drawString(s, x, y - 1, 20);
                g.drawString(s, x, y + 1, 20);
            }
            if (textColor != -1) {
                g.setColor(textColor);
            } else {
                g.setColor(16777215);
            }
            // 20 is Graphics.TOP | Graphics.LEFT, so x and y are the top-left corner of the text.
            g.drawString(s, x, y, 20);
            return x - SCREEN_X;
        }
        // Bitmap fonts use the anchor in the same way, but the returned x has no screen offset
        // added.
        int width = textLength(s, fontType);
        switch (anchor) {
            case 1:
                x -= width >> 1;
                break;
            case 2:
                x -= width;
                break;
            case 4:
                x -= width >> 1;
                anchor = 3;
                break;
            case 5:
                x -= width;
                anchor = 3;
                break;
            default:
                break;
        }
        if (bgColor != -1) {
            g.setClip(SCREEN_X, SCREEN_Y, 240, 320);
            g.setColor(bgColor);
            g.fillRect(x + SCREEN_X, y + SCREEN_Y, width, fontSizeOf(fontType));
        }
        int length = s.length();
        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            int charWidth = Symbol_GetWidth(c, fontType);
            // Spaces are not drawn but still advance by their width.
            if (c != ' ') {
                Symbol_Draw(g, fontType, x + offset, y, Symbol_GetIndex(c, fontType), charWidth,
                        Symbol_GetLine(c, (int) fontType), clipStart, clipEnd, anchor);
            }
            offset += charWidth;
        }
        return x;
    }

    // Word-wraps the text into lines of the given width; draws only when draw is set.
    // Returns the y position below the last line.
    static final short drawWrappedText(boolean draw, Graphics g, String s, int x, int y, int width, byte fontType,
            byte anchor, Point2D clipStart, Point2D clipEnd, byte lineSpacing) {
        int pos = 0;
        String line = "";
        String lineBeforeSpace = "";
        if (!customFontsEnabled) {
            fontType = normalizeFont(fontType);
        }
        byte lineHeight = fontSizeOf(fontType);
        // 4 pixels of the given width are kept as margin.
        int maxWidth = width - 4;
        switch (anchor) {
            case 1:
            case 4:
                // Centred anchors get x moved to the middle of the wrap area, so drawText centres
                // each line on it.
                x += maxWidth >> 1;
                break;
            default:
                break;
        }
        int lineWidth = 0;
        // A break is decided only at a space or at the last character, so lineWidth may run past
        // maxWidth by one word; the line is then split before its last space. lineBeforeSpace
        // holds the line as it stood before that space.
        while (true) {
            // s must not be empty, since the first character is read before any length check.
            char c = s.charAt(pos++);
            // The last character is handled here as c and is not yet part of line, so each branch
            // appends it.
            if (pos >= s.length()) {
                if (lineWidth > maxWidth) {
                    if (lineBeforeSpace.length() > 0) {
                        if (draw) {
                            drawText(g, lineBeforeSpace, x, y, fontType, anchor, clipStart, clipEnd, -1);
                        }
                        String rest = line.substring(lineBeforeSpace.length() + 1) + c + " ";
                        y += lineHeight + lineSpacing;
                        if (draw) {
                            drawText(g, rest, x, y, fontType, anchor, clipStart, clipEnd, -1);
                        }
                    } else {
                        String rest;
                        if ((rest = line + c).lastIndexOf(32) != -1) {
                            if (draw) {
                                drawText(g, rest.substring(0, rest.lastIndexOf(32)), x, y, fontType, anchor,
                                        clipStart, clipEnd, -1);
                            }
                            y += lineHeight + lineSpacing;
                            if (draw) {
                                drawText(g, rest.substring(rest.lastIndexOf(32) + 1, rest.length()), x, y, fontType,
                                        anchor, clipStart, clipEnd, -1);
                            }
                        } else if (draw) {
                            drawText(g, rest, x, y, fontType, anchor, clipStart, clipEnd, -1);
                        }
                    }
                } else {
                    String rest = line + c;
                    if (draw) {
                        drawText(g, rest, x, y, fontType, anchor, clipStart, clipEnd, -1);
                    }
                }
                return (short) (y + lineHeight + lineSpacing);
            }
            if (c == ' ') {
                if (lineWidth > maxWidth) {
                    if (lineBeforeSpace.length() > 0) {
                        if (draw) {
                            drawText(g, lineBeforeSpace, x, y, fontType, anchor, clipStart, clipEnd, -1);
                        }
                        y += lineHeight + lineSpacing;
                        lineWidth = textLength(line = line.substring(lineBeforeSpace.length() + 1) + " ", fontType);
                        lineBeforeSpace = "";
                        continue;
                    }
                    if (line.lastIndexOf(32) != -1) {
                        if (draw) {
                            drawText(g, line.substring(0, line.lastIndexOf(32)), x, y, fontType, anchor, clipStart,
                                    clipEnd, -1);
                        }
                        y += lineHeight + lineSpacing;
                        lineWidth = textLength(line = line.substring(line.lastIndexOf(32) + 1, line.length()) + " ",
                                fontType);
                        lineBeforeSpace = "";
                        continue;
                    }
                    if (draw) {
                        drawText(g, line, x, y, fontType, anchor, clipStart, clipEnd, -1);
                    }
                    y += lineHeight + lineSpacing;
                    line = "";
                    lineWidth = 0;
                    lineBeforeSpace = "";
                    continue;
                }
                lineBeforeSpace = line;
                line = line + " ";
                lineWidth += Symbol_GetWidth(' ', fontType);
                continue;
            }
            line = line + c;
            lineWidth += Symbol_GetWidth(c, fontType);
        }
    }

    /**
     * Bytes arrive sign-extended, so 256 is added to negative ones before packing a big-endian
     * int. Example: bytes 0, 0, 1, -128 give 256 + 128 = 384.
     */
    static final int packArgb(int a, int r, int g, int b) {
        if (a < 0) {
            a += 256;
        }
        if (r < 0) {
            r += 256;
        }
        if (g < 0) {
            g += 256;
        }
        if (b < 0) {
            b += 256;
        }
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    static final void loadImages() throws Exception {
        // The offset table is read only once; every slot starts empty and is filled by loadImage.
        if (images == null) {
            images = new Image[49];
            for (int i = 0; i < 49; i++) {
                images[i] = null;
            }
            InputStream is = "/res".getClass().getResourceAsStream("/res/im.bin");
            // im.bin starts with a 4-byte count followed by 4 bytes per image of cumulative end
            // offsets; image data follows that header.
            mainImageCount = (byte) readInt(is);
            imageOffsets = new int[mainImageCount];
            byte[] buffer = new byte[4 * mainImageCount];
            is.read(buffer);
            int p = 0;
            for (int k = 0; k < mainImageCount; k++) {
                imageOffsets[k] = packArgb(buffer[p], buffer[p + 1], buffer[p + 2], buffer[p + 3]);
                images[k] = null;
                p += 4;
            }
            is.close();
        }
    }

    /**
     * The file is reopened for every image, and the image replaces anything already in that slot.
     */
    static final void loadImage(int id) throws Exception {
        InputStream is = "/res".getClass().getResourceAsStream("/res/im.bin");
        byte[] data = null;
        // Image data follows the count and the offset table
        if (id == 0) {
            data = new byte[imageOffsets[id]];
            is.skip((4 + mainImageCount * 4));
        } else {
            data = new byte[imageOffsets[id] - imageOffsets[id - 1]];
            is.skip((4 + mainImageCount * 4) + imageOffsets[id - 1]);
        }
        is.read(data);
        images[id] = Image.createImage(data, 0, data.length);
        is.close();
    }

    static final void loadSprites() throws Exception {
        InputStream is = "/res".getClass().getResourceAsStream("/res/imd.bin");
        spriteCount = (byte) readInt(is);
        spriteOffsets = new int[spriteCount];
        byte[] buffer = new byte[4 * spriteCount];
        is.read(buffer);
        int p = 0;
        for (int k = 0; k < spriteCount; k++) {
            spriteOffsets[k] = packArgb(buffer[p], buffer[p + 1], buffer[p + 2], buffer[p + 3]);
            p += 4;
        }
        is.close();
    }

    static final void loadSprite(int id) throws Exception {
        // Slot 21 holds a single sprite at a time; the old one is dropped before the next is
        // decoded, to free memory first.
        try {
            if (images[21] != null) {
                images[21] = null;
                System.gc();
            }
        } catch (Exception e) {
            /* empty block */
        }
        InputStream is = "/res".getClass().getResourceAsStream("/res/imd.bin");
        int offset = id;
        // Each difficulty has its own set of 12 images
        switch (difficulty) {
            case 1:
                offset += 12;
                break;

            case 2:
                offset += 24;
                break;

            default:
                break;
        }
        byte[] data = null;
        if (offset == 0) {
            data = new byte[spriteOffsets[offset]];
            is.skip((4 + spriteCount * 4));
        } else {
            data = new byte[spriteOffsets[offset] - spriteOffsets[offset - 1]];
            is.skip((4 + spriteCount * 4) + spriteOffsets[offset - 1]);
        }
        is.read(data);
        images[21] = Image.createImage(data, 0, data.length);
        is.close();
        ensureImage(-1);
    }

    /**
     * Images 4, 6, 7 and 40 are never loaded here. A load failure leaves the slot null, so
     * drawSprite later skips it or draws a fallback.
     */
    static final void ensureImage(int id) throws Exception {
        if (id >= 0) {
            if (images[id] == null) {
                if (id == 4) {
                    return;
                }
                if (id == 6) {
                    return;
                }
                if (id == 7) {
                    return;
                }
                if (id == 40) {
                    return;
                }
                try {
                    loadImage(id);
                } catch (Exception ex) {
                    return;
                }
            }
        }
    }

    /**
     * The slot is set to null before the collector is asked to run, so the image can be reclaimed.
     */
    static final void releaseImage(int id) {
        if (images[id] != null) {
            images[id] = null;
            System.gc();
        }
    }

    /**
     * w and h are the cell size within a sprite sheet; col or row -1 means the sheet is not
     * shifted on that axis. Cases that set none of these keep the full 240x320 size, so the whole
     * image is drawn at x, y.
     */
    static final short drawSprite(Graphics g, int id, int x, int y, int frame, Point2D imagePosition, Point2D imageEnd, int color) {
        short w = 240;
        short h = 320;
        Point2D start = null;
        Point2D end = null;
        short col = -1;
        short row = -1;
        int xOffset = x + SCREEN_X;
        int yOffset = y + SCREEN_Y;
        // These images have a drawn fallback when not loaded
        if (images[id] == null && id != 22 && id != 25 && id != 27 && id != 29 && id != 31) {
            return -1;
        }
        if (imagePosition != null) {
            start = new Point2D(imagePosition.x + SCREEN_X, imagePosition.y + SCREEN_Y);
        }
        if (imageEnd != null) {
            end = new Point2D(imageEnd.x + SCREEN_X, imageEnd.y + SCREEN_Y);
        }
        switch (id) {
            case 0:
            case 1:
            case 2:
            case 44:
            case 46:
            case 47:
            case 48: {
                // 120 and 160 are half of the 240x320 screen, so these images are centred on it.
                xOffset += 120 - (images[id].getWidth() >> 1);
                yOffset += 160 - (images[id].getHeight() >> 1);
                break;
            }
            case 3: {
                w = 32;
                h = 32;
                // Sprite 3 has four rows per column: frame 9 is column 2, row 1.
                col = (short) (frame >> 2);
                row = (short) (frame % 4);
                break;
            }
            case 11: {
                w = 240;
                h = 31;
                col = -1;
                row = (short) frame;
                xOffset += 120 - (images[id].getWidth() >> 1);
                break;
            }
            case 12: {
                w = 173;
                h = 27;
                col = -1;
                row = (short) frame;
                // These sprites are centred only when x is passed as 0; any other x is kept.
                if (xOffset == SCREEN_X) {
                    xOffset += 120 - (images[id].getWidth() >> 1);
                }
                break;
            }
            case 13: {
                w = 140;
                h = 12;
                col = -1;
                row = (short) frame;
                if (xOffset == SCREEN_X) {
                    xOffset += 120 - (images[id].getWidth() >> 1);
                }
                break;
            }
            case 14: {
                w = 240;
                h = 30;
                col = -1;
                row = (short) frame;
                xOffset += 120 - (images[id].getWidth() >> 1);
                break;
            }
            case 15: {
                w = 240;
                h = 24;
                col = -1;
                row = (short) frame;
                xOffset += 120 - (images[id].getWidth() >> 1);
                break;
            }
            case 16: {
                w = 240;
                h = 16;
                col = -1;
                row = (short) frame;
                xOffset += 120 - (images[id].getWidth() >> 1);
                break;
            }
            case 20: {
                w = 16;
                h = 16;
                col = (short) frame;
                row = -1;
                break;
            }
            case 22: {
                if (images[id] != null) {
                    w = 38;
                    h = 57;
                    // Three rows per column: frame 5 is column 1, row 2.
                    col = (short) (frame / 3);
                    row = (short) (frame % 3);
                    break;
                }
                // The fallback exists only for the first three frames; frame 3 or above draws
                // nothing.
                short variant = (short) (frame / 3);
                short colorIndex = (short) (frame % 3);
                if (variant > 0) {
                    return -1;
                }
                switch (colorIndex) {
                    case 0:
                        g.setColor(16711680);
                        break;
                    case 1:
                        g.setColor(255);
                        break;
                    case 2:
                        g.setColor(65280);
                        break;
                    default:
                        break;
                }
                short cx = (short) xOffset;
                short cw = (short) 240;
                short cy = (short) yOffset;
                short ch = (short) 320;
                if (xOffset < SCREEN_X) {
                    cx = (short) SCREEN_X;
                    cw = (short) (240 - (SCREEN_X - xOffset));
                }
                if (yOffset < SCREEN_Y) {
                    cy = (short) SCREEN_Y;
                    ch = (short) (320 - (SCREEN_Y - yOffset));
                }
                if (cx + cw > 240 + SCREEN_X) {
                    cw = (short) (240 + SCREEN_X - cx);
                }
                if (cy + ch > 320 + SCREEN_Y) {
                    ch = (short) (320 + SCREEN_Y - cy);
                }
                if (imagePosition != null) {
                    if (cx < start.x) {
                        cx = (short) start.x;
                        cw = (short) (240 - (start.x - xOffset));
                    }
                    if (cy < start.y) {
                        cy = (short) start.y;
                        ch = (short) (320 - (start.y - yOffset));
                    }
                }
                if (imageEnd != null) {
                    if (cx + cw > end.x) {
                        cw = (short) (end.x - cx);
                    }
                    if (cy + ch > end.y) {
                        ch = (short) (end.y - cy);
                    }
                }
                g.setClip(cx, cy, cw, ch);
                g.fillArc(xOffset, yOffset, 38, 57, 0, 360);
                g.setColor(0);
                g.drawArc(xOffset, yOffset, 38, 57, 0, 360);
                return -1;
            }
            case 24: {
                w = 15;
                h = 25;
                col = (short) frame;
                row = -1;
                break;
            }
            case 25: {
                if (images[id] != null) {
                    w = 74;
                    h = 10;
                    break;
                }
                g.setClip(SCREEN_X, SCREEN_Y, 240, 320);
                g.setColor(16711680);
                g.fillRect(xOffset, yOffset, 74, 10);
                g.setColor(0);
                g.drawRect(xOffset, yOffset, 74, 10);
                return -1;
            }
            case 26: {
                w = 10;
                h = 10;
                col = -1;
                row = (short) frame;
                break;
            }
            case 27: {
                if (images[27] == null) {
                    g.setClip(SCREEN_X, SCREEN_Y, 240, 320);
                    g.setColor(16711680);
                    g.fillRect(xOffset, yOffset, 199, 228);
                    g.setColor(0);
                    g.drawRect(xOffset, yOffset, 199, 228);
                    return -1;
                }
                break;
            }
            case 28: {
                w = 53;
                h = 24;
                col = (short) frame;
                row = -1;
                break;
            }
            case 29: {
                if (images[id] != null) {
                    w = 60;
                    h = 23;
                    col = -1;
                    row = (short) frame;
                    break;
                }
                g.setClip(SCREEN_X, SCREEN_Y, 240, 320);
                if (frame == 0) {
                    g.setColor(5855577);
                } else {
                    g.setColor(10692944);
                }
                g.fillRect(xOffset, yOffset, 60, 23);
                g.setColor(0);
                g.drawRect(xOffset, yOffset, 60, 23);
                return -1;
            }
            case 30: {
                // The whole image is one cell, centred horizontally; y is kept.
                w = (short) images[id].getWidth();
                h = (short) images[id].getHeight();
                xOffset = (240 - images[id].getWidth()) / 2 + SCREEN_X;
                break;
            }
            case 31: {
                if (images[id] != null) {
                    w = 51;
                    h = 31;
                    col = -1;
                    row = (short) frame;
                    break;
                }
                g.setClip(SCREEN_X, SCREEN_Y, 240, 320);
                if (frame == 0) {
                    g.setColor(13505286);
                } else {
                    g.setColor(445958);
                }
                g.fillRect(xOffset, yOffset, 51, 31);
                g.setColor(0);
                g.drawRect(xOffset, yOffset, 51, 31);
                return -1;
            }
            case 37:
            case 38:
            case 39: {
                w = 47;
                h = 27;
                col = -1;
                row = (short) frame;
                break;
            }
            case 40: {
                w = 199;
                h = 199;
                col = -1;
                row = (short) frame;
                break;
            }
            default:
                break;
        }
        // The clip is the cell rectangle cut to the 240x320 screen and then to the optional window
        // from imagePosition to imageEnd. Example: xOffset 10 left of SCREEN_X with w 32 gives cx
        // = SCREEN_X and cw 22.
        short cx = (short) xOffset;
        short cw = (short) w;
        short cy = (short) yOffset;
        short ch = (short) h;
        if (xOffset < SCREEN_X) {
            cx = (short) SCREEN_X;
            cw = (short) (w - (SCREEN_X - xOffset));
        }
        if (yOffset < SCREEN_Y) {
            cy = (short) SCREEN_Y;
            ch = (short) (h - (SCREEN_Y - yOffset));
        }
        if (cx + cw > 240 + SCREEN_X) {
            cw = (short) (240 + SCREEN_X - cx);
        }
        if (cy + ch > 320 + SCREEN_Y) {
            ch = (short) (320 + SCREEN_Y - cy);
        }
        if (imagePosition != null) {
            if (cx < start.x) {
                cx = (short) start.x;
                cw = (short) (w - (start.x - xOffset));
            }
            if (cy < start.y) {
                cy = (short) start.y;
                ch = (short) (h - (start.y - yOffset));
            }
        }
        if (imageEnd != null) {
            if (cx + cw > end.x) {
                cw = (short) (end.x - cx);
            }
            if (cy + ch > end.y) {
                ch = (short) (end.y - cy);
            }
        }
        g.setClip(cx, cy, cw, ch);
        // Shift the sheet so that the selected cell lands in the clip
        g.drawImage(images[id], xOffset - ((col >= 0) ? (col * w) : 0), yOffset - ((row >= 0) ? (row * h) : 0), 0);
        if (color != -1) {
            // A color other than -1 outlines the clip rectangle that was used, over the full
            // screen clip.
            g.setClip(SCREEN_X, SCREEN_Y, 240, 320);
            g.setColor(color);
            g.drawRect(cx, cy, cw, ch);
        }
        // The return value is the drawn x relative to the screen origin; every path that draws
        // nothing from a sheet, or draws a fallback shape instead, returns -1.
        return (short) (xOffset - SCREEN_X);
    }
}
