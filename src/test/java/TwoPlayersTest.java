import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TwoPlayersTest {
   @Test
   public void eachPlayerPicksAProfileTakesTurnsAndTheResultsCompareBoth() throws Exception {
      Game.toMainMenu(false);
      Game.press(Game.FIRE);
      Game.waitState(9);
      Game.press(Game.FIRE);
      Game.waitState(10);
      Game.press(Game.DOWN, Game.FIRE);
      Game.waitState(11);
      Game.newProfile('2');
      Game.press(Game.DOWN);
      Game.newProfile('3');
      // Player two's list starts past the profile player one took.
      Game.press(Game.FIRE, Game.FIRE);
      Game.waitState(11);
      // Player two is choosing now, and that list's cursor starts on the second profile.
      assertEquals(1, Game.num("currentPlayer"));
      assertEquals(1, Game.num("areaIndex"));
      Game.press(Game.FIRE, Game.FIRE);
      Game.waitState(14);
      // Player one took profile 0 and player two profile 1.
      assertArrayEquals(new byte[] {0, 1}, (byte[])Game.get("playerProfiles"));
      Game.press(Game.FIRE);
      // The turn screen names who plays; player one then sees the task's intro.
      String[] names = (String[])Game.get("names");
      for (int player = 0; player < 2; ++player) {
         // Ten frames give the turn screen time to be drawn before it takes a key.
         Game.waitFor("the turn screen", () -> Game.state() == 29 && Game.num("testPhase") == 1 && Game.num("stateFrames") >= 10);
         assertEquals(names[player], names[((byte[])Game.get("playerProfiles"))[Game.num("currentPlayer")]]);
         Game.press(Game.FIRE);
         // Only player one's turn passes through the task's intro.
         if (player == 0) {
            Game.press(Game.FIRE);
         }
         // Player one scores 500 and player two 0, so the results must rank player one higher.
         Game.finishTask(500 - 500 * player);
         if (player == 1) {
            // As if this were the course's last task: the results of both come next.
            Game.set("choice", (byte)37);
         }
         Game.press(Game.FIRE);
      }
      Game.waitState(27);
      short[][][] grid = (short[][][])Game.get("grid");
      // 500 against 0 makes player one's first result the larger.
      assertTrue(grid[0][0][0] > grid[1][0][0]);
      Game.press(Game.FIRE);
      Game.waitState(1);
   }
}
