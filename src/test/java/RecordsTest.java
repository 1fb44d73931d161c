import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Rankings and statistics, from scores the game saved for two profiles: ANN with two rounds, BOB with one. */
public class RecordsTest {
   @Before
   public void saveScores() throws Exception {
      Game.toMainMenu(false);
      // initRecords first, so that the arrays exist to be filled.
      Game.call("initRecords");
      Game.set("profileCount", (byte)2);
      String[] names = (String[])Game.get("names");
      names[0] = "ANN";
      names[1] = "BOB";
      ((short[])Game.get("currentRounds"))[0] = 1;
      ((short[])Game.get("currentRounds"))[1] = 0;
      short[][][] grid = (short[][][])Game.get("grid");
      grid[0][0][0] = 300;
      grid[0][1][3] = 100;
      grid[0][1][8] = 200;
      grid[1][0][4] = 400;
      for (int action = 0; action < 5; ++action) {
         Game.call("saveRecord", action, -1, -1);
      }
      // The in-memory grid is dropped, so the screens must show what was read back from the saved
      // records.
      Game.set("grid", null);
      Game.press(Game.DOWN, Game.FIRE);
      Game.waitState(18);
   }

   @After
   public void backToTheMainMenu() throws Exception {
      // Right soft steps back one screen at a time until the main menu.
      while (Game.state() != 1) {
         Game.press(Game.RIGHT_SOFT);
      }
   }

   static String table(int... keys) throws Exception {
      Game.press(keys);
      // State 22 is the table; the wait of a few frames lets entries be built.
      Game.waitFor("the table", () -> Game.state() == 22 && Game.num("stateFrames") > 4);
      String entries = Game.get("entries").toString();
      Game.press(Game.RIGHT_SOFT);
      return entries;
   }

   @Test
   public void rankingsOverallByGroupAndByLessonListTheSavedScoresHighestFirst() throws Exception {
      Game.press(Game.FIRE);
      Game.waitState(19);
      // Entries are {profile, lesson, group, score, round}.
      assertEquals("[[1, 4, 1, 400, 0], [0, 0, 0, 300, 0], [0, 8, 2, 200, 1], [0, 3, 1, 100, 1]]", table(Game.FIRE));
      // By group 1 only lessons 3 and 4 have scores.
      assertEquals("[[1, 4, 1, 400, 0], [0, 3, 1, 100, 1]]", table(Game.DOWN, Game.FIRE, Game.DOWN, Game.FIRE));
      Game.waitState(20);
      Game.press(Game.RIGHT_SOFT);
      Game.waitState(19);
      // By lesson 8 only ANN's 200 of round 1.
      assertEquals("[[0, 8, 2, 200, 1]]", table(Game.DOWN, Game.DOWN, Game.FIRE, Game.UP, Game.FIRE, Game.UP, Game.FIRE));
      Game.waitState(21);
   }

   @Test
   public void statisticsChartAProfilesRoundsPageByPageWithThePie() throws Exception {
      Game.press(Game.DOWN, Game.FIRE);
      Game.waitState(23);
      Game.press(Game.FIRE, Game.FIRE);
      Game.waitState(24);
      assertArrayEquals(new byte[] {0}, (byte[])Game.get("playerProfiles"));
      String[] pages = {"Total", "Words", "Wordplay", "Reading", "Groups"};
      for (int page = 0; page < 5; ++page) {
         assertEquals(pages[page], Game.text(2 + Game.num("areaIndex")));
         // Only the pie shows the Wordplay slice (100 of 600), far larger than its legend square.
         assertEquals(page == 4, Game.pixels(0x971E4B) > 1000);
         if (page == 3) {
            // Round 2's 200 sits on the grid line labelled 200, the lowest one above the axis.
            int[] screen = Game.screen();
            // Rows with more than 200 blue pixels are grid lines; the loop keeps the largest y,
            // the lowest one on screen.
            int lowestLine = 0;
            for (int y = 0; y < 320; ++y) {
               lowestLine = count(screen, y, 0xFF) > 200 ? y : lowestLine;
            }
            assertTrue(count(screen, lowestLine, 0xFF0000) >= 5);
         }
         // Right moves to the next page; after five presses it is back on the first.
         Game.press(Game.RIGHT);
      }
      assertEquals(0, Game.num("areaIndex"));
      Game.press(Game.RIGHT_SOFT);
      Game.waitState(23);

      // With no score at all, the pie page draws its ring and no slice.
      ((short[][][])Game.get("grid"))[1][0][4] = 0;
      Game.press(Game.DOWN, Game.FIRE, Game.FIRE);
      Game.waitState(24);
      assertArrayEquals(new byte[] {1}, (byte[])Game.get("playerProfiles"));
      Game.press(Game.LEFT);
      // Black pixels of the ring.
      assertTrue(Game.pixels(0) > 700);
   }

   /** How many pixels of row y have that colour. */
   static int count(int[] screen, int y, int rgb) {
      int n = 0;
      for (int x = 0; x < 240; ++x) {
         n += screen[y * 240 + x] == rgb ? 1 : 0;
      }
      return n;
   }
}
