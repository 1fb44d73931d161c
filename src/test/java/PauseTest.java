import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {
   @Test
   public void theSoftKeyPausesTheTaskAndEachRowWorks() throws Exception {
      Game.toMainMenu(false);
      Game.practise(31, 0);
      Game.waitFor("the intro", () -> Game.num("testPhase") == 1 && Game.num("stateFrames") >= 10);
      Game.press(Game.FIRE);
      Game.waitFor("play", () -> Game.num("testPhase") == 5);
      Game.press(Game.LEFT_SOFT);
      // State 8 is the pause menu; each screen opened from it below comes back to it.
      Game.waitState(8);
      // The clock stands while paused.
      int left = Game.num("dragDeltaX");
      // Kept to check that Continue goes on with this same question rather than a new one.
      int question = Game.num("questionIndex");
      Thread.sleep(500);
      assertEquals(left, Game.num("dragDeltaX"));

      // Down skips the course-only Records row; Sound flips the sound.
      Game.press(Game.DOWN);
      assertEquals(2, Game.num("areaIndex"));
      Game.press(Game.FIRE);
      assertTrue((Boolean)Game.get("soundOn"));
      // The click of the second press plays first, and loading the player takes a while.
      Game.press(Game.FIRE);
      Game.waitFor("sound off", () -> !(Boolean)Game.get("soundOn"));
      // Help opens its pages and comes back; Exit asks, and No comes back.
      Game.press(Game.DOWN, Game.FIRE);
      Game.waitState(5);
      Game.press(Game.RIGHT_SOFT);
      Game.waitState(8);
      Game.press(Game.UP, Game.FIRE);
      Game.waitState(2);
      Game.press(Game.RIGHT_SOFT);
      Game.waitState(8);

      // Continue goes on with the same question and the clock from where it stood.
      Game.press(Game.FIRE);
      Game.waitFor("the task", () -> Game.state() == 31);
      // Half a second of play lets the clock run again, so the check below can see it move.
      Thread.sleep(500);
      assertEquals(5, Game.num("testPhase"));
      assertEquals(question, Game.num("questionIndex"));
      int now = Game.num("dragDeltaX");
      // Below the stored value means the clock runs again; no more than 3000 below it means it
      // went on from where it stood.
      assertTrue(now < left && now > left - 3000);

      // Main menu leaves the task.
      Game.press(Game.LEFT_SOFT);
      Game.waitState(8);
      Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
      // State 1 is the main menu.
      Game.waitState(1);
   }
}
