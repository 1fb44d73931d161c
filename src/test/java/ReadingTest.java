/*
 * Plays task 35 through the running game. It checks that the text scrolls up and is longer than
 * the statement, then answers once right and once wrong with the two label rows, checking the
 * score and the answer marks after each.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReadingTest {
   /** Moves to the label (0 or 1) and answers with it. */
   static void answer(int label) throws Exception {
      // UP puts the cursor on label 0 and DOWN on label 1, and listLast follows the cursor.
      Game.press(label == 0 ? Game.UP : Game.DOWN);
      assertEquals(label, Game.num("listLast"));
      Game.press(Game.FIRE);
   }

   @Test
   public void theStatementIsAnsweredWithTheLabels() throws Exception {
      Tasks.start(35, 200);
      Object text = Tasks.objects()[0];
      int y = Tasks.num(Tasks.field(text, "position"), "y");
      Thread.sleep(500);
      // The text moves up.
      assertTrue(Tasks.num(Tasks.field(text, "position"), "y") < y);
      assertTrue(((String)Tasks.field(text, "text")).length() > ((String)Game.get("message")).length());

      // target holds the right label, so 1 - target picks the wrong one.
      int right = Tasks.num(Game.get("testScreen"), "target");
      answer(right);
      Tasks.waitResult(6);
      assertEquals(100, Game.num("score"));
      Tasks.waitRow(5);
      assertArrayEquals(new short[] {2, 0, 0, 0, 0}, Tasks.marks());

      answer(1 - Tasks.num(Game.get("testScreen"), "target"));
      Tasks.waitResult(7);
      // The wrong answer takes 100 down to 50.
      assertEquals(50, Game.num("score"));
      Tasks.waitRow(5);
      assertArrayEquals(new short[] {2, 1, 0, 0, 0}, Tasks.marks());
      Tasks.timeOut(0, (short)2, (short)1, (short)1, (short)1, (short)1);
   }
}
