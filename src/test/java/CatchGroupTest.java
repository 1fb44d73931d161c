import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CatchGroupTest {
   static int y(Object word) throws Exception {
      return Tasks.num(Tasks.field(word, "position"), "y");
   }

   /**
    * Moves the picker under the next word to reach it while that word is of the wanted kind (of
    * the asked group or not), and away from it otherwise, until a word is caught.
    */
   static void catchWord(boolean ofGroup) throws Exception {
      // Loops until the row leaves 5, that is, until a word is caught or the time ends.
      while (Tasks.row() == 5) {
         Object lowest = null;
         for (Object word : Tasks.objects()) {
            // Only active falling words (phase 1) above the picker can still be reached. Of those,
            // the lowest lands first.
            if (Tasks.num(word, "active") == 1 && Tasks.num(word, "phase") == 1
                  && y(word) < Tasks.num(Game.get("cursorPosition"), "y") && (lowest == null || y(word) > y(lowest))) {
               lowest = word;
            }
         }
         int picker = Tasks.num(Game.get("cursorPosition"), "x");
         int x = lowest == null ? picker : Tasks.centre(lowest, "x");
         if (lowest != null && (Tasks.num(lowest, "cycle") == 1) != ofGroup) {
            // An unwanted word is dodged by heading for the far side of the 240 px screen.
            x = x < 120 ? 203 : 37;
         }
         // A 3 px dead zone keeps the picker from swinging back and forth over the target.
         if (Math.abs(x - picker) > 3) {
            Tasks.hold(x < picker ? Game.LEFT : Game.RIGHT);
         } else {
            Thread.sleep(50);
         }
      }
   }

   @Test
   public void wordsOfTheGroupScoreAndOthersCostPointsAndTime() throws Exception {
      Tasks.start(34, 180);
      // The round starts with the whole time the intro gave.
      assertTrue(Game.num("dragDeltaX") > 179000);
      catchWord(true);
      Tasks.waitResult(6);
      assertEquals(100, Game.num("score"));
      Tasks.waitRow(5);
      assertArrayEquals(new short[] {2, 0, 0, 0, 0}, Tasks.marks());
      // The picker gets faster and the words come sooner.
      assertEquals(8, Tasks.num(Game.get("cursorPoint"), "x"));
      assertEquals(18, Tasks.num(Game.get("cursorPoint"), "y"));

      catchWord(false);
      Tasks.waitResult(7);
      assertEquals(50, Game.num("score"));
      int time = Game.num("dragDeltaX");
      Tasks.waitRow(5);
      // A decoy marks nothing and takes 5 s.
      assertArrayEquals(new short[] {2, 0, 0, 0, 0}, Tasks.marks());
      // Allows 500 ms either way for frame timing.
      assertEquals(5000, time - Game.num("dragDeltaX"), 500);
      Tasks.timeOut(0, (short)2, (short)1, (short)1, (short)1, (short)1);
   }
}
