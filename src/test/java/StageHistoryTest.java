/*
 * Exercises the screen history on a bare cGame. advanceStage pushes the state and resets the
 * per-screen counters, and popStage goes back in reverse order. The history keeps only the last
 * ten screens. setUp builds a fresh cGame with an event queue before each test.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** The screen history, on the class's own copy: no game runs on it here. */
public class StageHistoryTest {
   @Before
   public void setUp() throws Exception {
      Game.start();
      new cGame(null);
      cGame.eventQueue = new int[4];
   }

   @Test
   public void advanceRemembersTheScreensAndPopGoesBackInTurn() {
      cGame.advanceStage((byte)1);
      cGame.advanceStage((byte)4);
      cGame.areaIndex = 2;
      cGame.stateFrames = 7;
      cGame.counter = 300;
      cGame.eventCount = 2;
      // Advancing clears areaIndex, stateFrames and counter to 0 and sets eventCount to -1,
      // whatever they held before.
      cGame.advanceStage((byte)5);
      assertEquals(5, cGame.state);
      assertEquals(0, cGame.areaIndex);
      assertEquals(0, cGame.stateFrames);
      assertEquals(0, cGame.counter);
      assertEquals(-1, cGame.eventCount);
      cGame.popStage();
      assertEquals(4, cGame.state);
      cGame.popStage();
      assertEquals(1, cGame.state);
      // Popping past the first pushed state gives the starting state 0, and one more pop gives -1
      // once the history is empty.
      cGame.popStage();
      assertEquals(0, cGame.state);
      cGame.popStage();
      assertEquals(-1, cGame.state);
   }

   @Test
   public void onlyTheLastTenScreensAreKept() {
      for (int state = 1; state <= 12; ++state) {
         cGame.advanceStage((byte)state);
      }
      // After pushing 1 to 12, ten pops return 11 down to 2. The next pop gives -1, because states
      // 0 and 1 fell out of the history.
      for (int state = 11; state >= 2; --state) {
         cGame.popStage();
         assertEquals(state, cGame.state);
      }
      cGame.popStage();
      assertEquals(-1, cGame.state);
   }
}
