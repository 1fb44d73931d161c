/*
 * Holds one on-screen text item. It renders its string into an off-screen image, places it on an
 * edge of a rectangular area, moves it by a per-step velocity and draws it clipped to that area. A
 * setup method picks a mode, then calls configure, which builds the image through createImage and
 * fillBackground. It then calls placeAt to set the start point and velocity, may override the
 * position, and sets the first phase. tick runs step for active kind-0 objects, and step drives a
 * state machine keyed on phase and mode; draw reads the same phase and mode to decide what to
 * show. xPos and yPos hold the real position and position is their integer copy, so every direct
 * write to position must be mirrored into xPos or yPos.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class cObject {
    byte kind;                 // object type id
    byte mode;                 // movement / category
    /**
     * Starts at -1, which matches no case in step, so a fresh object does nothing until a setup
     * method calls updateFrame.
     */
    byte phase = -1;             // internal state phase
    byte active;               // active flag
    String text;               // displayed text
    Point2D position;         // current position
    Point2D previousPosition; // previous frame position
    /**
     * bounds[0] is the top-left and bounds[1] the bottom-right corner. configure fills both, and
     * placeAt, step, drawClipped and draw read them without a null check, so configure must run
     * first.
     */
    Point2D[] bounds;         // clamp area (2 points)
    Point2D size;             // render size
    byte frameIndex;           // animation frame
    byte counter;              // internal timer counter
    FloatInt xPos;                // float-based x
    FloatInt yPos;                // float-based y
    FloatInt targetX;             // float target x
    FloatInt targetY;             // float target y
    byte cycle;                // animation cycle
    byte cycleCount;           // total cycles
    /**
     * Reused by mode: in modes 1, 2 and 3 it is the wait before phase 0 ends; in mode 5 it is
     * extra distance above the top edge before wrapping.
     */
    short duration;             // full duration
    short timer;                // elapsed timer
    /**
     * Also stores the direction passed to setupSliding and the group passed to setupBouncing; a
     * call to advanceAnimation with updateTimer true would overwrite it.
     */
    byte cycleDone;            // loop completed flag
    byte fontStyle;            // font category
    byte textAnchor;           // text anchor
    /**
     * -1 means a single line sized to the text; any other value is both the image width and the
     * wrap width plus 4.
     */
    short maxWidth;             // wrap width
    int color;              // background color
    Graphics graphics = null; // MIDP graphics
    Image image;                // rendered sprite image

    // Initialise object
    final void init(byte mode, byte kind, int x, int y, int dummy, byte p1, byte p2, byte p3) {
        // Only kind and the two positions are set here; bounds, image and the four FloatInt fields
        // stay as they were until configure and placeAt run.
        this.kind = kind;
        position = new Point2D(x, y);
        previousPosition = new Point2D(x, y);
        size = new Point2D();
        new Point2D();
        active = 0;
        text = null;
    }

    // Release all resources
    final void release() {
        // After this, init must run again before any setup method, because placeAt and the setups
        // write into position.
        position = null;
        size = null;
        text = null;

        if (bounds != null) {
            for (int i = 0; i < bounds.length; i++) {
                bounds[i] = null;
            }
            bounds = null;
        }

        if (xPos != null) xPos = null;
        if (yPos != null) yPos = null;
        if (targetX != null) targetX = null;
        if (targetY != null) targetY = null;

        try {
            if (image != null) image = null;
            if (graphics != null) graphics = null;
        } catch (Exception e) {}
    }

    // Create object image
    final void createImage(int bgColor) {
        fontStyle = cGame.normalizeFont(fontStyle);

        // With maxWidth -1 the image is one line: textLength wide and one font height tall.
        // Otherwise it is maxWidth wide, and the height is the value drawWrappedText returns when
        // called with false and no Graphics, wrapping at maxWidth - 4.
        if (maxWidth == -1) {
            size = new Point2D(cGame.textLength(text, fontStyle), cGame.fontSizeOf(fontStyle));
        } else {
            size = new Point2D(
                maxWidth,
                cGame.drawWrappedText(false, null, text, 0, 0,
                        maxWidth - 4, fontStyle, textAnchor,
                        null, null, (byte)3)
            );
        }

        if (image != null) {
            // The old image is dropped and System.gc is requested before the new allocation, so
            // the old one can be reclaimed first.
            try {
                image = null;
                System.gc();
            } catch (Exception e) {}
        }

        // Image.createImage(w, h) gives a mutable image, which is what allows getGraphics; a zero
        // width or height, as with empty single-line text, makes it throw
        // IllegalArgumentException.
        image = Image.createImage(size.x, size.y);
        graphics = image.getGraphics();

        fillBackground(bgColor);
    }

    // Fill image background and draw text
    final void fillBackground(int bgColor) {
        color = bgColor;
        // The clip is reset to the whole image and the fill erases any earlier text, so this can
        // be called again to change the background.
        graphics.setClip(0, 0, size.x, size.y);
        graphics.setColor(color);
        graphics.fillRect(0, 0, size.x, size.y);

        if (maxWidth == -1) {
            cGame.drawText(graphics, text, 0, 0, fontStyle, 3, null, null, -1);
        } else {
            // Starts at x 1 and wraps at maxWidth - 4, the same width used to measure the height
            // in createImage, so the text fits the image.
            cGame.drawWrappedText(true, graphics, text, 1, 0,
                    maxWidth - 4, fontStyle, textAnchor,
                    null, null, (byte)3);
        }
    }

    // Check if point is inside object
    final boolean contains(Point2D p) {
        // Edges are inclusive: with position (10,10) and size (50,20), both (10,10) and (60,30)
        // count as inside.
        return position.x <= p.x &&
               position.y <= p.y &&
               position.x + size.x >= p.x &&
               position.y + size.y >= p.y;
    }

    // Reset animation timer
    final void resetTimer(boolean fullReset) {
        timer = 0;
        if (fullReset) {
            cycle = 0;
            cycleDone = 0;
        }
    }

    // Advance animation cycle
    final boolean advanceAnimation(boolean restartAtEnd, boolean updateTimer) {
        // timer grows on every call, even when updateTimer is false.
        timer += cGame.frameTime;

        if (updateTimer) {
            cycleDone = 0;

            // Example: with duration 200 and frameTime 50, the fourth call returns true and puts
            // timer back to 0.
            if (timer >= duration) {
                cycle++;
                if (cycle >= cycleCount) {
                    // restartAtEnd false wraps cycle to 0, while true holds it at cycleCount - 1.
                    // Either way cycleDone is 1 only until the next call with updateTimer true
                    // clears it.
                    if (!restartAtEnd) cycle = 0;
                    else cycle = (byte)(cycleCount - 1);

                    cycleDone = 1;
                }
                timer = 0;
                return true;
            }
        }
        return false;
    }

    // Move one step using float interpolation
    final void updatePosition() {
        // targetX and targetY serve as per-step velocities added to the FloatInt positions;
        // placeAt must have run so all four exist.
        xPos.add(targetX);
        yPos.add(targetY);

        // previousPosition keeps the integer position from before this step.
        previousPosition.set(position);

        position.set(
            xPos.toInt(),
            yPos.toInt()
        );
    }

    // Reset internal state
    final void updateFrame(byte newPhase) {
        // Only kind 0 reacts. cycle and cycleDone are kept because resetTimer gets false, so
        // values stored there by setupSliding and setupBouncing survive phase changes.
        switch (kind) {
            case 0:
                setPhase(newPhase);
                resetTimer(false);
                break;
        }
    }

    final void tick() {
        // Once step sets active to 0, the object is neither stepped here nor drawn by draw.
        if (active == 0) return;

        switch (kind) {
            case 0:
                step();
                break;
        }
    }

    final void drawClipped(Graphics g, int x, int y) {
        // The clip is the bounds rectangle moved by the cGame.offsetX and cGame.offsetY screen offsets, so the
        // image is cut off where it leaves the play area.
        g.setClip(
            bounds[0].x + cGame.offsetX,
            bounds[0].y + cGame.offsetY,
            bounds[1].x - bounds[0].x,
            bounds[1].y - bounds[0].y
        );
        // Anchor 0 is treated as top-left, so x and y are the image's top-left corner on screen.
        g.drawImage(image, x, y, 0);
    }

    final void draw(Graphics g) {
        if (active == 0) return;

        switch (kind) {
            case 0:
                // Modes 0, 4 and 5 always draw the text image; modes 2 and 3 hide it during the
                // waiting phase 0; mode 1 draws a sprite plus the text image; other modes draw
                // nothing.
                switch (mode) {
                    case 0: case 4: case 5:
                        break;

                    case 1: {
                        int spriteIndex = -1;

                        // Frames come in groups of three: phases 1, 2 and 3 start at 0, 3 and 6,
                        // plus frameIndex. Any other phase except 0 leaves -1 for drawSprite.
                        switch (phase) {
                            case 0: return;
                            case 1: spriteIndex = frameIndex; break;
                            case 2: spriteIndex = 3 + frameIndex; break;
                            case 3: spriteIndex = 6 + frameIndex; break;
                        }

                        // The sprite is centred on the text image, taken as 38 wide and 57 high:
                        // for size 100x20, x = position.x + 31 and y = position.y - 18.
                        cGame.drawSprite(
                            g, 22,
                            position.x + (size.x - 38) / 2,
                            position.y - (57 - size.y) / 2,
                            spriteIndex,
                            bounds[0], bounds[1], -1
                        );

                        // The text image sits 33 pixels (28 + 5) below position in mode 1; step
                        // likewise adds 28 to the top-edge test for mode 1.
                        drawClipped(g,
                            position.x + cGame.offsetX,
                            position.y + 28 + 5 + cGame.offsetY
                        );
                        return;
                    }

                    case 2: case 3:
                        if (phase == 0) return;
                        break;

                    default:
                        return;
                }

                drawClipped(g,
                    position.x + cGame.offsetX,
                    position.y + cGame.offsetY
                );
                break;
        }
    }

    // ================= INIT FUNCTIONS =================

    final void setupFloating(String txt, byte font, byte anchor, int wrapWidth,
                             int left, int top, int right, int bottom) {
        mode = 0;
        configure(txt, font, anchor, wrapWidth, left, top, right, bottom, 0xFFFFFF);

        // r stays 0 and is passed as ySpeed, so this object only moves sideways.
        byte dir, r = 0, speed = 0;
        // The speed depends on cGame.difficulty: 35 when difficulty is 0, 50 when it is 1 and 65 when it is 2.
        speed = (byte)(65 - 15 * (2 - cGame.difficulty));

        // Directions 2 and 3 start at the right edge, so the speed is negated to move left;
        // direction 6 starts just off the left edge and moves right. keepInside is false, so
        // placeAt does not clamp here.
        switch (cGame.nextRandom(3)) {
            case 0: dir = 2; speed = (byte)-speed; break;
            case 1: dir = 3; speed = (byte)-speed; break;
            case 2: dir = 6; break;
            default: dir = 7; break;
        }

        placeAt(dir, speed, r, false, (byte)-1, (byte)-1);
        active = 1;
        // Phase 1 moves at once, and step wraps the object around every edge of bounds.
        updateFrame((byte)1);
    }

    final void setupScrolling(String txt, byte font, byte anchor, int wrapWidth,
                              int left, int top, int right, int bottom, int startX) {
        mode = 1;
        frameIndex = (byte)cGame.nextRandom(3);

        configure(txt, font, anchor, wrapWidth, left, top, right, bottom, 0xFFFFFF);

        // Directions 4 and 5 start on the bottom edge; xSpeed 0 and a negative ySpeed make it
        // rise. Example: difficulty 2 with random 10 gives -(30 + 10 - 0) = -40; difficulty 0 with
        // random 10 gives -(40 - 24) = -16.
        placeAt((byte)(4 + cGame.nextRandom(2)), (byte)0,
                (byte)-(30 + cGame.nextRandom(40) - 12 * (2 - cGame.difficulty)),
                true, (byte)-1, (byte)-1);

        // The X from placeAt is replaced by the caller's startX; if that pushes the right side
        // past bounds, placement is rolled again and the random X is kept.
        position.x = (short)startX;
        if (position.x + this.size.x > bounds[1].x) {
            placeAt((byte)(4 + cGame.nextRandom(2)), (byte)0,
                    (byte)-(30 + cGame.nextRandom(40) - 12 * (2 - cGame.difficulty)),
                    true, (byte)-1, (byte)-1);
        }

        // xPos must follow every direct change to position.x, or the next updatePosition puts the
        // old X back.
        xPos.set(position.x);
        // Phase 0 hides the object until timer passes this random duration; step then switches it
        // to phase 1 and it starts rising.
        duration = (short)cGame.nextRandom(5000);
        active = 1;
        updateFrame((byte)0);
    }

    final void setupDropping(String txt, byte font, byte anchor, int wrapWidth,
                             int left, int top, int right, int bottom,
                             int startX, int riseSpeed) {
        mode = 4;
        configure(txt, font, anchor, wrapWidth, left, top, right, bottom, 0xFFFFFF);

        // Starts on the bottom edge with velocity -riseSpeed, so a positive riseSpeed moves it up.
        // A riseSpeed of 1 becomes -1, which placeAt reads as a request for a random speed.
        placeAt((byte)4, (byte)0, (byte)-riseSpeed, true, (byte)-1, (byte)-1);

        // startX replaces the random X from placeAt and is not clamped here; xPos is synced so
        // updatePosition keeps it.
        position.x = (short)startX;
        xPos.set(position.x);

        active = 1;
        updateFrame((byte)1);
    }

    final void setupFalling(String txt, byte font, byte anchor, int wrapWidth,
                            int left, int top, int right, int bottom) {
        mode = 2;
        configure(txt, font, anchor, wrapWidth, left, top, right, bottom, 0xFFFFFF);

        // Direction -1 picks a random edge, and both speeds -1 make placeAt draw random
        // velocities. minSpeed is 10, 16 or 22 for difficulty 0, 1 or 2, and a random value within
        // speedRange 5 is added, signed to point into the area.
        placeAt((byte)-1, (byte)-1, (byte)-1, false,
                (byte)(22 - 6 * (2 - cGame.difficulty)), (byte)5);

        // Waits hidden in phase 0 until timer passes duration, then wanders with wrap-around in
        // phase 1.
        duration = (short)cGame.nextRandom(5000);
        active = 1;
        updateFrame((byte)0);
    }

    final void setupSliding(byte direction, String txt, byte font, byte anchor,
                            int wrapWidth, int left, int top, int right, int bottom,
                            boolean phaseFlag, int startX) {
        mode = 3;
        configure(txt, font, anchor, wrapWidth, left, top, right, bottom, 0xFFFFFF);

        // Falls at 50, 60 or 70 for difficulty 0, 1 or 2, starting on the top edge through
        // direction 0 or 1.
        byte fallSpeed = (byte)(50 + 10 * cGame.difficulty);

        placeAt((byte)cGame.nextRandom(2), (byte)0, fallSpeed, true, (byte)-1, (byte)-1);

        position.x = (short)startX;
        xPos.set(position.x);

        // startX is clamped on both sides. Any value below bounds[0].x + size.x snaps to the left
        // edge: with left 0, width 40 and startX 30 it becomes 0. A right side past bounds[1].x
        // moves it to bounds[1].x - size.x.
        if (position.x - this.size.x < bounds[0].x) {
            position.x = bounds[0].x;
            xPos.set(position.x);
        }

        if (position.x + this.size.x > bounds[1].x) {
            position.x = (short)(bounds[1].x - this.size.x);
            xPos.set(position.x);
        }

        duration = (short)cGame.nextRandom(5000);

        // direction and phaseFlag are stored in cycleDone and cycle; step calls advanceAnimation
        // only with updateTimer false, so these values survive stepping.
        cycleDone = direction;
        cycle = (byte)(phaseFlag ? 1 : 0);

        active = 1;
        // step has no phase-0 case for mode 3, so the object stays hidden and still until its
        // phase becomes 1. From then on it falls, and past the bottom it goes back above the top
        // and into phase 0.
        updateFrame((byte)0);
    }

    final void setupBouncing(String txt, byte font, byte anchor, int wrapWidth,
                             int left, int top, int right, int bottom,
                             int startX, int startY, int riseSpeed,
                             int width, int group) {
        mode = 5;
        configure(txt, font, anchor, wrapWidth, left, top, right, bottom, 0xFFFFFF);

        // Rises from the bottom edge like setupDropping; then startX and startY replace both
        // coordinates.
        placeAt((byte)4, (byte)0, (byte)-riseSpeed, true, (byte)-1, (byte)-1);

        position.x = (short)startX;
        xPos.set(position.x);

        position.y = (short)startY;
        yPos.set(position.y);

        // In mode 5, step treats duration as extra distance above the top: with top 0, height 20
        // and width 30, it wraps once position.y < -50.
        duration = (short)width;
        cycleDone = (byte)group;

        active = 1;
        updateFrame((byte)1);
    }

    final void configure(String txt, byte font, byte anchor, int wrapWidth,
                         int left, int top, int right, int bottom, int bgColor) {

        // bounds is reused when present, so repeated setups allocate no new points; all four
        // values are cast to short.
        if (bounds == null) {
            bounds = new Point2D[2];
            bounds[0] = new Point2D(left, top);
            bounds[1] = new Point2D(right, bottom);
        } else {
            bounds[0].x = (short)left;
            bounds[0].y = (short)top;
            bounds[1].x = (short)right;
            bounds[1].y = (short)bottom;
        }

        // new String(txt) makes a separate String object; a null txt throws NullPointerException.
        text = new String(txt);
        fontStyle = font;
        textAnchor = anchor;
        maxWidth = (short)wrapWidth;

        // createImage reads text, fontStyle, textAnchor and maxWidth, so it must come after they
        // are set.
        createImage(bgColor);
    }

    // Initial placement based on direction
    final boolean placeAt(byte direction, byte xSpeed,
                          byte ySpeed, boolean keepInside,
                          byte minSpeed, byte speedRange) {

        boolean result = false;

        // Velocity holders are created on first use and reused later, as xPos and yPos are at the
        // end.
        if (targetX == null) targetX = new FloatInt();
        if (targetY == null) targetY = new FloatInt();

        short width = (short)(bounds[1].x - bounds[0].x);
        short height = (short)(bounds[1].y - bounds[0].y);

        // Every case offsets from the top-left corner of bounds.
        position.x = bounds[0].x;
        position.y = bounds[0].y;

        // Cases 0-1 start on the top edge (left or right half), 2-3 on the right edge (upper or
        // lower half), 4-5 on the bottom edge (right or left half), and 6-7 just past the left
        // edge (lower or upper half). Random speeds are signed to point into the area.
        switch (direction != -1 ? direction : cGame.nextRandom(7)) {

            case 0: 
                position.y += 0;
                // Subtracting size.x can put the object left of bounds. keepInside tests
                // position.x - size.x, so x snaps to bounds[0].x whenever it is below the left
                // edge plus size.x.
                position.x += (short)(cGame.nextRandom(width / 2) - size.x);
                if(keepInside && position.x - size.x < bounds[0].x) {
                    position.x = bounds[0].x;
                    result = true;
                }
                // An xSpeed or ySpeed of -1 means a random velocity: a random value in speedRange
                // plus minSpeed, with the sign set by the start side.
                if(xSpeed == -1) targetX.set(cGame.nextRandom(speedRange) + minSpeed, -1);
                else targetX.set(xSpeed, -1);
                if(ySpeed == -1) targetY.set(cGame.nextRandom(speedRange) + minSpeed, -1);
                else targetY.set(ySpeed, -1);
                break;

            case 1:
                position.y += 0;
                position.x += (short)(width / 2 + cGame.nextRandom(width / 2));
                if(keepInside && position.x + size.x > bounds[1].x) {
                    position.x = (short)(bounds[1].x - size.x);
                    result = true;
                }
                if(xSpeed == -1) targetX.set(-(cGame.nextRandom(speedRange) + minSpeed), -1);
                else targetX.set(xSpeed, -1);
                if(ySpeed == -1) targetY.set(cGame.nextRandom(speedRange) + minSpeed, -1);
                else targetY.set(ySpeed, -1);
                break;

            case 2: 
                position.y += (short)cGame.nextRandom(height / 2);
                position.x += width;
                if(xSpeed == -1) targetX.set(-(cGame.nextRandom(speedRange) + minSpeed), -1);
                else targetX.set(xSpeed, -1);
                if(ySpeed == -1) targetY.set(cGame.nextRandom(speedRange) + minSpeed, -1);
                else targetY.set(ySpeed, -1);
                break;

            case 3:
                position.y += (short)(height / 2 + cGame.nextRandom(height / 2) - size.y);
                position.x += width;
                if(xSpeed == -1) targetX.set(-(cGame.nextRandom(speedRange) + minSpeed), -1);
                else targetX.set(xSpeed, -1);
                if(ySpeed == -1) targetY.set(-(cGame.nextRandom(speedRange) + minSpeed), -1);
                else targetY.set(ySpeed, -1);
                break;

            case 4: 
                // Example: bounds (0,0)-(240,300), size.x 100 and random 100 give x = 120 + 100 =
                // 220. keepInside sees 320 > 240, sets x to 140 and the call returns true.
                position.y += height;
                position.x += (short)(width / 2 + cGame.nextRandom(width / 2));
                if(keepInside && position.x + size.x > bounds[1].x) {
                    position.x = (short)(bounds[1].x - size.x);
                    result = true;
                }
                if(xSpeed == -1) targetX.set(-(cGame.nextRandom(speedRange) + minSpeed), -1);
                else targetX.set(xSpeed, -1);
                if(ySpeed == -1) targetY.set(-(cGame.nextRandom(speedRange) + minSpeed), -1);
                else targetY.set(ySpeed, -1);
                break;

            case 5: 
                position.y += height;
                position.x += (short)cGame.nextRandom(width / 2);
                if(xSpeed == -1) targetX.set(cGame.nextRandom(speedRange) + minSpeed, -1);
                else targetX.set(xSpeed, -1);
                if(ySpeed == -1) targetY.set(-(cGame.nextRandom(speedRange) + minSpeed), -1);
                else targetY.set(ySpeed, -1);
                break;

            case 6:
                position.y += (short)(height / 2 + cGame.nextRandom(height / 2) - size.y);
                position.x += (short)(-size.x + 1);
                if(xSpeed == -1) targetX.set(cGame.nextRandom(speedRange) + minSpeed, -1);
                else targetX.set(xSpeed, -1);
                if(ySpeed == -1) targetY.set(-(cGame.nextRandom(speedRange) + minSpeed), -1);
                else targetY.set(ySpeed, -1);
                break;

            case 7: 
                position.y += (short)(cGame.nextRandom(height / 2) + 1);
                position.x += (short)(-size.x + 1);
                if(xSpeed == -1) targetX.set(cGame.nextRandom(speedRange) + minSpeed, -1);
                else targetX.set(xSpeed, -1);
                if(ySpeed == -1) targetY.set(cGame.nextRandom(speedRange) + minSpeed, -1);
                else targetY.set(ySpeed, -1);
                break;
        }

        // xPos and yPos are synced to the chosen start so updatePosition continues from it.
        if(xPos != null) xPos.set(position.x);
        else xPos = new FloatInt(position.x);

        if(yPos != null) yPos.set(position.y);
        else yPos = new FloatInt(position.y);

        // The return value is true only when keepInside moved the object back inside bounds.
        return result;
    }

    // Set animation phase
    final void setPhase(byte phase) {
        // counter counts steps since this phase began; step caps it at 10, and phase 3 acts on
        // counter == 1 only.
        counter = 0;
        this.phase = phase;
    }

    // Main step logic
    final void step() {
        // updateTimer is false, so only timer grows by cGame.frameTime each step; phases 0 and 2 compare
        // it against duration or 200, and it is reset whenever updateFrame changes phase.
        advanceAnimation(false, false);

        switch (phase) {

          // Phase 0 is a hidden wait. Modes 1 and 2 leave it once timer exceeds duration; other
          // modes stay until their phase is changed.
          case 0:
            switch (mode) {
              case 1: case 2:
                if(timer > duration)
                  updateFrame((byte)1);
                break;
            }
            break;

          case 1:
            switch (mode) {
              case 0: case 1: case 2:
                // After the move, each wrap test fires only once the image is fully outside an
                // edge, and then moves it to the opposite edge. Example: with left 0 and size.x
                // 100, x -101 jumps to bounds[1].x.
                updatePosition();

                // Wrap-around & bounds
                if(position.x + size.x < bounds[0].x) {
                    position.x = bounds[1].x;
                    xPos.set(position.x);
                }
                // For mode 1 with top 0 and size.y 20, the jump to the bottom happens only once
                // position.y < -48.
                if(position.y + size.y + (mode == 1 ? 28 : 0) < bounds[0].y) {
                    position.y = bounds[1].y;
                    yPos.set(position.y);
                }
                if(position.x > bounds[1].x) {
                    position.x = (short)(bounds[0].x - size.x);
                    xPos.set(position.x);
                }
                if(position.y > bounds[1].y) {
                    position.y = (short)(bounds[0].y - size.y);
                    yPos.set(position.y);
                }
                break;

              case 3:
                if(counter < 10) counter++;
                updatePosition();
                // Past the bottom, mode 3 goes back above the top and into hidden phase 0 with
                // timer reset, instead of wrapping while visible.
                if(position.y > bounds[1].y) {
                    position.y = (short)(bounds[0].y - size.y);
                    yPos.set(position.y);
                    updateFrame((byte)0);
                }
                break;

              case 4:
                updatePosition();
                // Mode 4 only rises, so only the top edge is checked.
                if(position.y + size.y < bounds[0].y) {
                    position.y = bounds[1].y;
                    yPos.set(position.y);
                }
                break;

              case 5:
                updatePosition();
                if(position.y + size.y < bounds[0].y - duration) {
                    position.y = bounds[1].y;
                    yPos.set(position.y);
                }
                break;
            }
            break;

          case 2:
            switch (mode) {
              case 1:
                // Mode 1 stays in phase 2 until timer exceeds 200, then switches to the falling
                // phase 3; other modes stay in phase 2.
                if(timer > 200)
                  updateFrame((byte)3);
                break;
            }
            break;

          case 3:
            switch (mode) {
              case 1: case 2:
                if(counter < 10) counter++;
                // counter is 1 only on the first step after setPhase, so the downward speed 106
                // replaces targetY once; targetX keeps its value.
                if(counter == 1) targetY.set(106, -1);
                updatePosition();
                // Below the bottom the object is deactivated, so tick no longer steps it and draw
                // skips it.
                if(position.y > bounds[1].y) {
                    active = 0;
                    updateFrame((byte)5);
                }
                break;
            }
            break;

          case 4:
            // Phase 4 holds the object still, with no movement or phase change.
            break;

          case 5:
            active = 0;
            break;
        }
    }
}
