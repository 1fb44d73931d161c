import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PracticeTest {
   @Test
   public void anOpenLessonPlaysAloneAtAReachedLevelAndALockedOneStaysShut() throws Exception {
      Game.toMainMenu(false);
      // Only lesson 31 is open, as a course that passed it at Medium leaves it.
      byte[] progress = (byte[])Game.get("progress");
      // Index 2 is lesson 31 (lessons start at 29); 12 is that lesson passed at Medium, 9 + 2 + 1.
      progress[2] = 12;
      Game.press(Game.FIRE);
      Game.waitState(9);
      Game.press(Game.DOWN, Game.FIRE);
      Game.waitState(12);
      Game.press(Game.FIRE);
      assertEquals(0, Game.num("menuIndex"));
      // Lesson 29 is locked: choosing it leaves the menu as it is.
      Game.press(Game.FIRE);
      // The choice is made once the click registers; the pause lets the screen change if it were
      // going to.
      Game.waitFor("the click", () -> Game.num("choice") == 29);
      Thread.sleep(300);
      assertEquals(12, Game.state());
      Game.press(Game.UP, Game.FIRE);
      Game.waitState(14);
      // Medium is open, Hard is not.
      Game.press(Game.DOWN, Game.DOWN);
      assertEquals(1, Game.num("areaIndex"));
      Game.press(Game.FIRE);
      Game.waitFor("the intro", () -> Game.state() == 31 && Game.num("testPhase") == 1 && Game.num("stateFrames") >= 10);
      // Difficulty 1 is Medium, the row picked above.
      assertEquals(1, Game.num("difficulty"));
      Game.press(Game.FIRE);
      Game.finishTask(500);
      // The task is played alone: its summary leads back to the main menu.
      Game.press(Game.FIRE);
      Game.waitState(1);
   }
}
