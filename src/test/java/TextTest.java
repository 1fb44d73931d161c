/*
 * Tests the '#'-separated string table, the resource index that finds each state's strings, and
 * the height that text wrapping returns. The first and last tests call static methods directly,
 * while the second reads fields and calls methods of the running game through the Game helper.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TextTest {
   @Test
   public void stringsEndInHashAndAnUnendedTailIsDropped() {
      cGame.splitStrings("Play#Records##tail");
      assertArrayEquals(new String[] {"Play", "Records", ""}, cGame.strings);
      // Indices past the split strings give "", as the index 3 case below shows.
      assertEquals("Records", cGame.getText(2, 1, 1, -1));
      assertEquals("", cGame.getText(2, 1, 3, -1));
      cGame.splitStrings("no end");
      // With no '#' at all, strings stays null, and getText still returns "" rather than failing.
      assertNull(cGame.strings);
      assertEquals("", cGame.getText(2, 1, 0, -1));
   }

   @Test
   public void theResourceIndexFindsEachStatesStrings() throws Exception {
      Game.toMainMenu(false);
      // 38 states and the end of the last one.
      assertEquals(39, Game.num("resourceCount"));
      assertEquals("Sound?#On#Off#", Game.call("readResourceString", 0));
      Game.call("splitStrings", Game.call("readResourceString", 2));
      assertEquals(3, ((String[])Game.get("strings")).length);
      assertEquals("LOADING...", Game.call("getText", 1, 0, -1, -1));
      assertEquals("", Game.call("getText", 1, 99, -1, -1));
   }

   @Test
   public void wrappingBreaksAtSpacesWithinTheWidth() {
      // Font 9: letters 7 px, spaces 4 px, lines 9 px and 1 px apart; 4 px of the width are margin.
      assertEquals(10, cGame.drawWrappedText(false, null, "ABCD ABCD ABCD", 0, 0, 200, (byte)9, (byte)0, null, null, (byte)1));
      // The returned value is the start y plus 10 per line: width 70 leaves 66, so "ABCD ABCD"
      // (7*8+4 = 60 px) fits on one line and the last word wraps, giving 20.
      assertEquals(20, cGame.drawWrappedText(false, null, "ABCD ABCD ABCD", 0, 0, 70, (byte)9, (byte)0, null, null, (byte)1));
      assertEquals(30, cGame.drawWrappedText(false, null, "ABCD ABCD ABCD", 0, 0, 40, (byte)9, (byte)0, null, null, (byte)1));
      // At width 40 each word (28 px) takes its own line: 3 * 10 + 5 = 35.
      assertEquals(35, cGame.drawWrappedText(false, null, "ABCD ABCD ABCD", 0, 5, 40, (byte)9, (byte)0, null, null, (byte)1));
   }
}
