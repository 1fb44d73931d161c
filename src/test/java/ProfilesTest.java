import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProfilesTest {
   @Test
   public void namesAreTypedByMultiTapAtMostFourAreKeptAndOneIsDeletedOrSelected() throws Exception {
      Game.toProfiles();
      // Saving an empty name adds nothing.
      Game.press(Game.FIRE);
      Game.waitState(26);
      Game.press(Game.LEFT_SOFT);
      Game.waitState(11);
      assertEquals(0, Game.num("profileCount"));

      // 2 gives A, 5 three times L; the right soft key deletes the L, and 2 three times gives C,
      // which 3 at once keeps before its D.
      Game.press(Game.FIRE);
      Game.waitState(26);
      Game.press('2');
      Game.waitFor("A", () -> "A".equals(Game.get("message")));
      Game.press('5', '5', '5');
      Game.waitFor("AL", () -> "AL".equals(Game.get("message")));
      Game.press(Game.RIGHT_SOFT, '2', '2', '2', '3');
      Game.waitFor("ACD", () -> "ACD".equals(Game.get("message")));
      Game.press(Game.LEFT_SOFT);
      Game.waitState(11);
      // For each key the cursor goes down past every profile to the new-profile row and makes a
      // one-letter name: 3 gives D, 4 G, 5 J.
      for (int key = '3'; key <= '5'; ++key) {
         for (int row = 0; row < Game.num("profileCount"); ++row) {
            Game.press(Game.DOWN);
         }
         Game.newProfile(key);
      }
      assertArrayEquals(new String[] {"ACD", "D", "G", "J"}, (String[])Game.get("names"));

      // A fifth is refused: the notice only takes the left soft key.
      Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
      Game.waitState(26);
      assertEquals(-2, Game.num("listLast"));
      Game.press('2', Game.LEFT_SOFT);
      Game.waitState(11);
      assertEquals(4, Game.num("profileCount"));

      // Deleting the first profile moves the others up, with their scores, and frees the last slot.
      ((short[][][])Game.get("grid"))[3][0][0] = 250;
      Game.press(Game.FIRE, Game.DOWN, Game.FIRE);
      Game.waitFor("the deletion", () -> Game.num("profileCount") == 3 && Game.num("menuIndex") == -2);
      assertArrayEquals(new String[] {"D", "G", "J", null}, (String[])Game.get("names"));
      short[][][] grid = (short[][][])Game.get("grid");
      assertEquals(250, grid[2][0][0]);
      assertEquals(0, grid[3][0][0]);

      Game.press(Game.DOWN, Game.FIRE, Game.FIRE);
      Game.waitState(13);
      // Profile 1 is G, the second name left after the deletion.
      assertArrayEquals(new byte[] {1}, (byte[])Game.get("playerProfiles"));
   }
}
