import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the game canvas and starts its frame loop once.
 */
public class Englishtrainer extends MIDlet {
   cGame game;

   public void startApp() {
      if (this.game == null) {
         this.game = new cGame(this);
         new Thread(this.game).start();
      }

      Display.getDisplay(this).setCurrent(this.game);
   }

   public void pauseApp() {
   }

   // cGame.run calls this when its state becomes -1.
   public void destroyApp(boolean unconditional) {
      this.notifyDestroyed();
   }
}
