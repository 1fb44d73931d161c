/*
 * Before each test, setUp builds a canvas with no MIDlet, empties the key queue and puts state 1
 * with testPhase 0. typed presses, releases and pops one key. The tests cover how keys are mapped,
 * which directions a state drops, and how many keys the queue holds.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** The key rules on a canvas of its own: no frame loop takes keys from the queue here. */
public class KeyInputTest {
   cGame canvas;

   @Before
   public void setUp() throws Exception {
      Game.start();
      canvas = new cGame(null);
      canvas.initScreen();
      cGame.clearKeys();
      cGame.state = 1;
      cGame.testPhase = 0;
   }

   /**
    * popKey returns -10000 when the queue is empty.
    */
   int typed(int keyCode) {
      canvas.keyPressed(keyCode);
      canvas.keyReleased(keyCode);
      return cGame.popKey();
   }

   @Test
   public void arrowsAndFireBecomeDigitsAndSoftKeysPassThrough() {
      // Arrows and fire become the keypad digits '2', '8', '4', '6' and '5'.
      assertEquals(50, typed(Game.UP));
      assertEquals(56, typed(Game.DOWN));
      assertEquals(52, typed(Game.LEFT));
      assertEquals(54, typed(Game.RIGHT));
      assertEquals(53, typed(Game.FIRE));
      assertEquals(-6, typed(Game.LEFT_SOFT));
      assertEquals(-7, typed(Game.RIGHT_SOFT));
      assertEquals('7', typed('7'));
      assertEquals(-10000, cGame.popKey());
   }

   @Test
   public void directionsAreDroppedWhileDigitsOrLettersAreTyped() {
      cGame.state = 26;
      // mapKeyAction takes MIDP game actions (1 UP, 2 LEFT, 5 RIGHT, 6 DOWN, 8 FIRE). In state 26,
      // UP and FIRE are dropped; in state 30, UP still gives '2' until testPhase 5 drops DOWN.
      assertEquals(-10000, cGame.mapKeyAction(1));
      assertEquals(-10000, cGame.mapKeyAction(8));
      cGame.state = 30;
      assertEquals(50, cGame.mapKeyAction(1));
      cGame.testPhase = 5;
      assertEquals(-10000, cGame.mapKeyAction(6));
      cGame.state = 37;
      // In state 37, LEFT and action 0 are dropped, while state 31 still maps RIGHT to '6'.
      assertEquals(-10000, cGame.mapKeyAction(2));
      assertEquals(-10000, cGame.mapKeyAction(0));
      cGame.state = 31;
      assertEquals(54, cGame.mapKeyAction(5));
   }

   @Test
   public void theQueueKeepsTheFirstFourKeysInOrder() {
      // Five presses with no pops leave only '1' to '4' queued, yet heldKey follows the last
      // press, '5'.
      for (int key = '1'; key <= '5'; ++key) {
         canvas.keyPressed(key);
      }
      assertEquals('5', cGame.heldKey);
      assertEquals('1', cGame.popKey());
      assertEquals('2', cGame.popKey());
      // Two pops free a slot, so '6' is queued after '4'; releasing it clears heldKey to -10000.
      canvas.keyPressed('6');
      assertEquals('3', cGame.popKey());
      assertEquals('4', cGame.popKey());
      assertEquals('6', cGame.popKey());
      assertEquals(-10000, cGame.popKey());
      canvas.keyReleased('6');
      assertEquals(-10000, cGame.heldKey);
   }
}
