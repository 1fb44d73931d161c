/*
 * Walks the main menu: the cursor wraps and skips the hidden row 4, the sound row flips the sound,
 * and each other row opens its screen and comes back with RIGHT_SOFT.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainMenuTest {
   @Test
   public void cursorWrapsSoundFlipsAndEachRowOpensItsScreen() throws Exception {
      Game.toMainMenu(false);
      assertEquals("Play", Game.text(1));
      assertEquals("Exit", Game.text(5));
      assertEquals(0, Game.num("areaIndex"));
      Game.press(Game.UP);
      assertEquals(5, Game.num("areaIndex"));
      Game.press(Game.DOWN);
      assertEquals(0, Game.num("areaIndex"));
      // The hidden row 4 is skipped both ways.
      Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN);
      assertEquals(5, Game.num("areaIndex"));
      Game.press(Game.UP);
      assertEquals(3, Game.num("areaIndex"));

      // Row 2 is the sound row; the start answered the sound question with off, so FIRE turns it
      // on.
      Game.press(Game.UP, Game.FIRE);
      assertTrue((Boolean)Game.get("soundOn"));
      Game.press(Game.FIRE);
      // The click plays first, and its player takes a while to load.
      Game.waitFor("sound off", () -> !(Boolean)Game.get("soundOn"));

      Game.press(Game.UP, Game.UP);
      // Each pair gives the number of DOWNs from row 0 and the state that row opens; four DOWNs
      // reach Exit (state 2) because row 4 is skipped.
      int[][] rows = {{0, 9}, {1, 18}, {3, 4}, {4, 2}};
      for (int[] row : rows) {
         for (int i = 0; i < row[0]; ++i) {
            Game.press(Game.DOWN);
         }
         Game.press(Game.FIRE);
         Game.waitState(row[1]);
         Game.press(Game.RIGHT_SOFT);
         Game.waitState(1);
      }
   }
}
