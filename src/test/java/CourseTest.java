/*
 * Plays a whole course for a new single player. The nine tasks, 29 to 37, are each started from
 * their intro and ended with their score forced to 500. The test then checks the stored progress,
 * the results total against the profile's grid, and that the next difficulty opens.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CourseTest {
   @Test
   public void theNineTasksComeInOrderThenTheResultsAndTheNextLevel() throws Exception {
      Game.toProfiles();
      Game.newProfile('2');
      Game.press(Game.FIRE, Game.FIRE);
      Game.waitState(13);
      // No saved game yet, so only New game; then only Easy is open.
      Game.press(Game.DOWN, Game.FIRE);
      Game.waitState(14);
      Game.press(Game.DOWN);
      // The cursor stays on row 0 after DOWN, because no other difficulty can be chosen yet.
      assertEquals(0, Game.num("areaIndex"));
      Game.press(Game.FIRE);
      for (int task = 29; task <= 37; ++task) {
         int t = task;
         // Each task is reached only once its intro (phase 1) has run for 10 frames, so the FIRE
         // that follows starts play rather than being lost.
         Game.waitFor("task " + t, () -> Game.state() == t && Game.num("testPhase") == 1 && Game.num("stateFrames") >= 10);
         Game.press(Game.FIRE);
         Game.finishTask(500);
         Game.press(Game.FIRE);
      }
      // Each lesson's byte is 9 * difficulty + index + 1, with difficulty 0 here: lesson 29 gives
      // 1, lesson 37 gives 9.
      assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9}, (byte[])Game.get("progress"));
      // One player sees the charts first, then the results with the course's total.
      Game.waitState(24);
      Game.press(Game.RIGHT_SOFT);
      Game.waitState(27);
      short[] round = ((short[][][])Game.get("grid"))[0][0];
      int total = 0;
      for (short score : round) {
         total += score;
      }
      // The results show, in dragDeltaY, the sum of the first profile's first round of grid
      // scores.
      assertEquals(total, Game.num("dragDeltaY"));
      Game.press(Game.FIRE);
      Game.waitState(28);
      assertEquals("Medium is open", Game.text(2 + Game.num("difficulty")));
      Game.press(Game.FIRE);
      Game.waitState(1);
   }
}
