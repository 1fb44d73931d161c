import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
   @Test
   public void noReturnsToTheMenuAndYesEndsTheMidlet() throws Exception {
      Game.toMainMenu(false);
      // Up from the first row wraps to Exit.
      Game.press(Game.UP, Game.FIRE);
      Game.waitState(2);
      // No: back to the menu.
      Game.press(Game.DOWN, Game.FIRE);
      Game.waitState(1);
      // The cursor is back on the first row, so Up reaches Exit again.
      Game.press(Game.UP, Game.FIRE);
      Game.waitState(2);
      Game.press(Game.FIRE);
      // The closing bar may already be gone, so either state counts.
      Game.waitFor("the closing bar", () -> Game.state() == 3 || Game.state() == -1);
      // MicroEmulator puts its launcher in place of the MIDlet that ended.
      Game.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Game.midlet);
      assertEquals(-1, Game.state());
   }
}
