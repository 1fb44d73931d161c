import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FindGroupsTest {
   /** The lowest word in view that is still white and is (or is not) of a group. */
   static Object word(boolean ofGroup) throws Exception {
      Object found = null;
      for (Object word : Tasks.objects()) {
         int x = Tasks.centre(word, "x"), y = Tasks.centre(word, "y");
         // Looks for a word inside x 20 to 220, still white (not yet marked), in the band y 140 to
         // 240 where the pointer can still reach it.
         if (x > 20 && x < 220 && Tasks.num(word, "color") == 0xFFFFFF && (Tasks.num(word, "cycleDone") >= 0) == ofGroup
               && y > 140 && y < 240 && (found == null || y > Tasks.centre(found, "y"))) {
            found = word;
         }
      }
      return found;
   }

   /** Points at such a word and picks it; a word that rises out of reach is given up for another. */
   static void pick(boolean ofGroup) throws Exception {
      while (Tasks.row() == 5) {
         Game.waitFor("a word in view", () -> word(ofGroup) != null);
         Object word = word(ofGroup);
         // Gives up when play ends or the word rises above y 110.
         Tasks.pointAt(word, 100, 250, () -> true, () -> Tasks.row() != 5 || Tasks.centre(word, "y") < 110);
      }
   }

   @Test
   public void aWordOfAGroupFindsTheGroupAndOtherWordsCostTime() throws Exception {
      Tasks.start(36, 60);
      pick(true);
      Tasks.waitResult(6);
      assertEquals(100, Game.num("score"));
      Tasks.waitRow(5);
      assertArrayEquals(new short[] {2, 0, 0, 0, 0}, Tasks.marks());
      // The words of the found group turn green, and this group has two. targetY holds the rise
      // speed in thousandths: -1100 is 1.1 px up a frame.
      int green = 0;
      for (Object word : Tasks.objects()) {
         green += Tasks.num(word, "color") == 8847202 ? 1 : 0;
         // Every word rises 0.3 px a frame faster.
         assertEquals(-1100, Tasks.num(Tasks.field(word, "targetY"), "value"));
      }
      assertEquals(2, green);

      pick(false);
      Tasks.waitResult(7);
      assertEquals(50, Game.num("score"));
      int time = Game.num("dragDeltaX");
      Tasks.waitRow(5);
      assertArrayEquals(new short[] {2, 0, 0, 0, 0}, Tasks.marks());
      // A wrong word costs 5 s of the clock, give or take 500 ms.
      assertEquals(5000, time - Game.num("dragDeltaX"), 500);
      Tasks.timeOut(0, (short)2, (short)1, (short)1, (short)1, (short)1);
   }
}
