import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OddWordTest {
   /** True when the word is in the cursor's catch box (cTest.checkProximity). */
   static boolean near(Object word) throws Exception {
      Object cursor = Game.get("cursorPosition");
      // The box is half the word's width, at least 7 px, and 12 px up or down.
      int half = Math.max(Tasks.num(Tasks.field(word, "size"), "x") / 2, 7);
      return Math.abs(Tasks.centre(word, "x") - Tasks.num(cursor, "x")) < half
            && Math.abs(Tasks.centre(word, "y") - Tasks.num(cursor, "y")) < 12;
   }

   /** True when no word but this one is in the catch box. */
   static boolean clear(Object word) throws Exception {
      for (Object other : Tasks.objects()) {
         if (other != word && near(other)) {
            return false;
         }
      }
      return true;
   }

   static void catchWord(int index) throws Exception {
      Object word = Tasks.objects()[index];
      // Fires only when no other word is in the box, so the catch cannot go to another word.
      // listLast stays 100 until something is caught.
      Tasks.pointAt(word, 66, 173, () -> clear(word), () -> Game.num("listLast") != 100);
      assertEquals(index, Game.num("listLast"));
   }

   @Test
   public void theHiddenWordIsCaughtAndAWordOfAnotherListIsWrong() throws Exception {
      Tasks.start(33, 80);
      // Word 0 is the hidden word the task asks for.
      assertEquals(Game.get("message"), Tasks.field(Tasks.objects()[0], "text"));
      // Fire with no word near catches nothing; the summary still waits for a key at the end.
      Game.waitFor("no word near", () -> clear(null));
      // Fire with nothing in the box leaves listLast at 100.
      Tasks.hold(Game.FIRE);
      assertEquals(100, Game.num("listLast"));

      catchWord(0);
      Tasks.waitResult(6);
      assertEquals(100, Game.num("score"));
      Tasks.waitRow(5);
      assertArrayEquals(new short[] {2, 0, 0, 0, 0}, Tasks.marks());

      catchWord(1);
      Tasks.waitResult(7);
      assertEquals(50, Game.num("score"));
      Tasks.waitRow(5);
      assertArrayEquals(new short[] {2, 1, 0, 0, 0}, Tasks.marks());
      Tasks.timeOut(0, (short)2, (short)1, (short)1, (short)1, (short)1);
   }
}
