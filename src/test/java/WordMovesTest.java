import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import org.junit.Before;
import org.junit.Test;

/** The moving words of tasks 33 (falling), 34 (sliding) and 36 (bouncing), a frame at a time. */
public class WordMovesTest {
   cObject word = new cObject();

   @Before
   public void setUp() throws Exception {
      Game.start();
      // A fixed seed makes the random waits and speeds repeat from run to run.
      cGame.random = new Random(7);
      // At 90 ms a tick, a wait of 900 ms lasts about 11 ticks.
      cGame.frameTime = 90;
      cGame.difficulty = 0;
      word.init((byte)-1, (byte)0, -1, -1, -1, (byte)-1, (byte)-1, (byte)-1);
   }

   /**
    * There is no limit; a condition that never holds hangs the test.
    */
   int ticks(Game.Check until) throws Exception {
      int n = 0;
      for (; !until.ok(); ++n) {
         word.tick();
      }
      return n;
   }

   @Test
   public void aFallingWordWaitsDriftsWrapsAndDropsOutWhenCaught() throws Exception {
      // The view runs from y 51 at the top to 186 at the bottom, with 239 as the right edge.
      word.setupFalling("DOG", (byte)-1, (byte)-1, -1, 1, 51, 239, 186);
      assertEquals(0, word.phase);
      assertEquals(word.duration / 90 + 1, ticks(() -> word.phase == 1), 1);
      // Easy words drift 1.0 to 1.4 px a frame on each axis.
      int x = word.position.x, y = word.position.y;
      word.tick();
      // The bound of 2 px leaves room for a 1.4 px step once rounded.
      assertTrue(Math.abs(word.position.x - x) <= 2 && Math.abs(word.position.y - y) <= 2);
      // Past the bottom it comes back above the top.
      word.yPos.set(187);
      word.targetY.set(1);
      word.tick();
      // It comes back with its bottom on the top line: y is 51 less its height.
      assertEquals(51 - word.size.y, word.position.y);

      // Caught, it falls 10.6 px a frame until it leaves at the bottom.
      word.updateFrame((byte)3);
      // From y 80, it leaves after (186 - 80) / 10.6 + 1, that is 11 ticks, give or take one.
      assertEquals((186 - word.position.y) / 10.6 + 1, ticks(() -> word.active == 0), 1);
      assertEquals(5, word.phase);
      assertTrue(word.position.y > 186);
   }

   @Test
   public void aSlidingWordWaitsForItsReleaseFallsAndWaitsAgainAtTheTop() throws Exception {
      word.setupSliding((byte)4, "CAT", (byte)-1, (byte)-1, -1, 1, 93, 239, 271, true, 100);
      assertEquals(100, word.position.x);
      assertEquals(1, word.cycle);
      assertEquals(4, word.cycleDone);
      int y = word.position.y;
      word.tick();
      // Until released, a sliding word does not move.
      assertEquals(y, word.position.y);

      word.updateFrame((byte)1);
      word.tick();
      // Once released, it falls 5 px a tick.
      assertEquals(y + 5, word.position.y);
      ticks(() -> word.phase == 0);
      // It waits again with its bottom on the top line, 93.
      assertEquals(93 - word.size.y, word.position.y);
   }

   @Test
   public void aBouncingWordRisesAndComesBackFromTheBottom() throws Exception {
      word.setupBouncing("BIG", (byte)-1, (byte)-1, -1, 1, 94, 239, 270, 10, 272, 8, 30, 2);
      assertEquals(2, word.cycleDone);
      assertEquals(1, word.phase);
      for (int i = 0; i < 10; ++i) {
         word.tick();
      }
      // x holds at 10 while y rises from 272 to 264 in 10 ticks, 0.8 px a tick.
      assertEquals(10, word.position.x);
      assertEquals(264, word.position.y);
      // It wraps to the bottom once it is the text's height (30) above the top.
      assertEquals((264 - 64 + word.size.y) / 0.8, ticks(() -> word.position.y == 270), 2);
   }
}
