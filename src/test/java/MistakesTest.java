/*
 * Plays task 37, where the count shown in lines[0] is typed with one digit key. A right count
 * gives 100 and mark 2; typing '9' costs 50 and leaves mark 1 in the next slot.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MistakesTest {
   @Test
   public void theCountIsTypedWithADigitKey() throws Exception {
      Tasks.start(37, 200);
      // Arrows do nothing here.
      Game.press(Game.UP, Game.FIRE);
      assertEquals(5, Tasks.row());
      int count = Integer.parseInt(((String[])Game.get("lines"))[0]);
      Game.press('0' + count);
      Tasks.waitResult(6);
      // The typed digit is kept in message as the answer given.
      assertEquals("" + count, Game.get("message"));
      assertEquals(100, Game.num("score"));
      Tasks.waitRow(5);
      assertArrayEquals(new short[] {2, 0, 0, 0, 0}, Tasks.marks());

      Game.press('9');
      Tasks.waitResult(7);
      assertEquals(50, Game.num("score"));
      Tasks.waitRow(5);
      assertArrayEquals(new short[] {2, 1, 0, 0, 0}, Tasks.marks());
      Tasks.timeOut(0, (short)2, (short)1, (short)1, (short)1, (short)1);
   }
}
