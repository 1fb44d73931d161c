/*
 * Stand-in for the Nokia UI extension's FullCanvas, which no package registry serves: a Canvas
 * that covers the whole screen. It holds only what the game uses.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
   protected FullCanvas() {
      this.setFullScreenMode(true);
   }
}
