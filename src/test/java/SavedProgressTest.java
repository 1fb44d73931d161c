/*
 * Checks that a course survives a restart. A new profile plays the first course task, then leaves
 * through the pause menu's Exit from the next task. The emulator starts the MIDlet again, and the
 * test checks that the progress, the profile, its round, its score, the Medium level and the
 * resume point were all read back. The restart wait stores the new MIDlet in Game.midlet, and
 * every later check goes through it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.launcher.Launcher;

public class SavedProgressTest {
   @Test
   public void profilesProgressScoresAndLevelsSurviveARestart() throws Exception {
      Game.toProfiles();
      Game.newProfile('2');
      Game.press(Game.FIRE, Game.FIRE);
      Game.waitState(13);
      Game.press(Game.FIRE);
      Game.waitState(14);
      // As if the other lessons had been passed at Easy before, which opens Medium; the course's
      // start saves that.
      byte[] progress = (byte[])Game.get("progress");
      for (int lesson = 1; lesson < 9; ++lesson) {
         // Lessons 1 to 8 get the values 2 to 9. Passing lesson 0 at Easy then sets cell 0 to 1,
         // giving the {1..9} checked after the restart.
         progress[lesson] = (byte)(lesson + 1);
      }
      Game.press(Game.FIRE);
      Game.waitFor("the intro", () -> Game.state() == 29 && Game.num("testPhase") == 1 && Game.num("stateFrames") >= 10);
      Game.press(Game.FIRE);
      Game.finishTask(500);
      // The score sits at profile 0, round 0, lesson index 0, which is task 29.
      int score = ((short[][][])Game.get("grid"))[0][0][0];
      assertTrue(score > 0);

      // Leave from the next task's pause menu, then start the game again.
      Game.press(Game.FIRE);
      Game.waitFor("the intro", () -> Game.state() == 30 && Game.num("testPhase") == 1 && Game.num("stateFrames") >= 10);
      Game.press(Game.FIRE);
      Game.waitFor("play", () -> Game.num("testPhase") == 5);
      Game.press(Game.LEFT_SOFT);
      Game.waitState(8);
      // On the pause menu UP then FIRE reaches Exit, whose question is state 2. The next FIRE
      // answers it and ends the MIDlet.
      Game.press(Game.UP, Game.FIRE);
      Game.waitState(2);
      Game.press(Game.FIRE);
      MIDlet first = Game.midlet;
      // The end is seen when the emulator's current MIDlet is no longer the first instance.
      Game.waitFor("the end", () -> MIDletBridge.getCurrentMIDlet() != first);
      ((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
      // The wait skips the Launcher, which may be current between the old MIDlet and the new one.
      Game.waitFor("the new start", () -> (Game.midlet = MIDletBridge.getCurrentMIDlet()) != first
            && Game.midlet != null && !(Game.midlet instanceof Launcher));
      Game.toMainMenu(false);
      assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9}, (byte[])Game.get("progress"));
      assertEquals(1, Game.num("profileCount"));

      Game.press(Game.FIRE);
      Game.waitState(9);
      Game.press(Game.FIRE);
      Game.waitState(10);
      Game.press(Game.FIRE);
      Game.waitState(11);
      assertEquals("A", ((String[])Game.get("names"))[0]);
      // Finishing the first task leaves the profile's round at 0.
      assertEquals(0, ((short[])Game.get("currentRounds"))[0]);
      assertEquals(score, ((short[][][])Game.get("grid"))[0][0][0]);
      assertTrue((Boolean)Game.call("isLevelUnlocked", 1));
      // The saved course goes on with the next task.
      Game.press(Game.FIRE, Game.FIRE);
      Game.waitState(13);
      // On this screen the cursor starts on row 1, which goes on with the saved course.
      assertEquals(1, Game.num("areaIndex"));
      Game.press(Game.FIRE);
      Game.waitFor("task 30", () -> Game.state() == 30);
   }
}
