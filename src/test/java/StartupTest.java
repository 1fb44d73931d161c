import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest {
   @Test
   public void startsWithTheSoundQuestionThenOpensTheMainMenu() throws Exception {
      Game.start();
      // State 0 is the sound question.
      assertEquals(0, Game.state());
      // The cursor starts on the "off" row; up moves it to "on".
      assertEquals(1, Game.num("areaIndex"));
      Game.press(Game.UP, Game.FIRE);
      Game.waitState(1);
      assertTrue((Boolean)Game.get("soundOn"));
   }
}
