import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the game canvas and starts its frame loop once.
 */
public class Englishtrainer extends MIDlet {
   cGame game;
   boolean destroyed;

   public void startApp() {
      // startApp runs again after a pause. Only the first call makes the canvas and starts its
      // thread.
      if (this.game == null) {
         this.game = new cGame(this);
         new Thread(this.game).start();
      }

      Display.getDisplay(this).setCurrent(this.game);
   }

   public void pauseApp() {
   }

   // cGame.run calls this when its state becomes -1; the host calls it again while it ends the
   // MIDlet, and then there is nothing more to do.
   public void destroyApp(boolean unconditional) {
      if (!this.destroyed) {
         this.destroyed = true;
         this.notifyDestroyed();
      }
   }
}
