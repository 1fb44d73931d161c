import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {
   @Test
   public void instructionsPageAndAboutOpensAfterTheCode() throws Exception {
      Game.toMainMenu(false);
      // Three downs reach Help, row 3.
      Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
      Game.waitState(4);
      Game.press(Game.FIRE);
      Game.waitState(5);
      // A page of IDX%text& segments draws each segment below the one before, not over it.
      String[] strings = (String[])Game.get("strings");
      // Page 2 becomes one segment holding page 1's text, and page 3 two copies of it.
      strings[2] = "1%" + strings[1] + "&";
      strings[3] = strings[2] + strings[2];
      Game.press(Game.DOWN);
      // Black pixels grow with the outlined text drawn. Two stacked segments give well over one
      // and a half times one segment's count.
      int once = Game.pixels(0);
      Game.press(Game.DOWN);
      assertTrue(Game.pixels(0) > once * 3 / 2);
      assertEquals(2, Game.num("areaIndex"));
      Game.press(Game.UP);
      assertEquals(1, Game.num("areaIndex"));
      // Paging past the last page leaves for the help menu.
      int pages = Game.num("areaIndex") + ((String[])Game.get("strings")).length - 2;
      for (int i = 1; i < pages; ++i) {
         Game.press(Game.DOWN);
      }
      Game.waitState(4);

      Game.press(Game.DOWN, Game.FIRE);
      Game.waitState(6);
      // Locked: a wrong digit starts the code over, and paging keys do nothing.
      Game.press('1', '3', '8', '7', '9', '0', Game.DOWN);
      assertFalse((Boolean)Game.get("codeEntered"));
      assertEquals(0, Game.num("areaIndex"));
      Game.press('1', '3', '7', '9', '0');
      assertTrue((Boolean)Game.get("codeEntered"));
      assertTrue(Game.text(1).indexOf(':') > 0);
      Game.press(Game.DOWN);
      assertEquals(1, Game.num("areaIndex"));
      // Right soft leaves for the help menu.
      Game.press(Game.RIGHT_SOFT);
      Game.waitState(4);
   }
}
