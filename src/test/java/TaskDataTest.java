/*
 * Reads the data files of tasks 33 to 37 with the same loader methods their tasks call, run
 * through Tasks.run without starting a task. It checks the words each loader builds and the answer
 * it sets. setUp goes to the main menu, forces Easy and clears objects, so each load starts with
 * no objects left. Each test first loads the file's index with loadResourceIndex and then calls
 * its task's loader.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import org.junit.Before;
import org.junit.Test;

/** Each data file of tasks 33 to 37 read as its task reads it, with the answer it sets. */
public class TaskDataTest {
   @Before
   public void setUp() throws Exception {
      Game.toMainMenu(false);
      Game.set("difficulty", (byte)0);
      Game.set("objects", null);
   }

   static String text(Object word) throws Exception {
      return (String)Tasks.field(word, "text");
   }

   @Test
   public void gr2ListsHideOneWordAmongWordsOfTheOtherLists() throws Exception {
      Tasks.run("loadResourceIndex", "/res/gr2.bin");
      // questionIds 0 to 4 pick the five lists that loadCategories reads.
      Game.set("questionIds", new short[] {0, 1, 2, 3, 4});
      Tasks.run("loadCategories", (short)5);
      String[][] lists = (String[][])Game.get("categoryWords");
      assertArrayEquals(new String[] {"DOG", "CAT", "COW", "PIG", "HEN"}, lists[0]);
      assertArrayEquals(new String[] {"HAT", "COAT", "SHOE", "SOCK", "SHIRT"}, lists[4]);

      Tasks.run("selectCategory", 0);
      List<String> list = Arrays.asList(lists[0]);
      String hidden = (String)Game.get("message");
      // The hidden word's line shows one dash per letter: "DOG" becomes "---".
      assertEquals(hidden.replaceAll(".", "-"), ((String[])Game.get("lines"))[list.indexOf(hidden)]);
      // 20 words in the other lists, a quarter of them fall on easy; the first is the hidden one.
      Object[] words = Tasks.objects();
      assertEquals(5, words.length);
      assertEquals(hidden, text(words[0]));
      for (int i = 1; i < words.length; ++i) {
         // The four objects after the hidden word all come from the other lists.
         assertFalse(list.contains(text(words[i])));
      }
   }

   @Test
   public void gr3GivesTheAskedGroupWholeAndThreeWordsOfEachOther() throws Exception {
      Tasks.run("loadResourceIndex", "/res/gr3.bin");
      Tasks.run("createPieces");
      List<String> groups = Arrays.asList("DOG CAT COW PIG HEN", "RED BLUE PINK GREEN BLACK",
            "ONE TWO SIX TEN NINE", "MILK BREAD RICE EGG CAKE", "HAT COAT SHOE SOCK DRESS");
      // createPieces leaves the asked group's index in listLast.
      int asked = Game.num("listLast");
      int[] counts = new int[5];
      for (Object word : Tasks.objects()) {
         int group = 0;
         while (!Arrays.asList(groups.get(group).split(" ")).contains(text(word))) {
            ++group;
         }
         ++counts[group];
         // cycle is 1 exactly for the words of the asked group.
         assertEquals(group == asked, Tasks.num(word, "cycle") == 1);
      }
      int[] expected = {3, 3, 3, 3, 3};
      // Five words of the asked group and three of each other group make 17 objects.
      expected[asked] = 5;
      assertArrayEquals(expected, counts);
   }

   @Test
   public void rd1GivesTheTextAndAStatementWithItsLabel() throws Exception {
      Constructor<?> point = Game.type("Point2D").getDeclaredConstructor(int.class, int.class);
      // Point2D's constructor is not public, so reflection opens it. The cursor is set to (-1, -1)
      // before the text entry is loaded.
      point.setAccessible(true);
      Game.set("cursorPosition", point.newInstance(-1, -1));
      Tasks.run("loadResourceIndex", "/res/rd1.bin");
      Tasks.run("loadTextEntry", "", 0);
      assertEquals("TOM HAS A BIG DOG. THE DOG IS BLACK. ITS NAME IS MAX.", text(Tasks.objects()[0]));
      List<String> right = Arrays.asList("TOM HAS A DOG.", "THE DOG IS CALLED MAX.");
      String statement = (String)Game.get("message");
      assertTrue(right.contains(statement) || statement.equals("THE DOG IS WHITE."));
      // The statement is one of the two true ones or the false one. target is 0 for a true
      // statement and 1 for the false one.
      assertEquals(right.contains(statement) ? 0 : 1, Tasks.num(Game.get("testScreen"), "target"));
   }

   @Test
   public void rd2GivesTheTitleAndTheWordsWithTheirGroups() throws Exception {
      Tasks.run("loadResourceIndex", "/res/rd2.bin");
      Tasks.run("loadWrappedText", "", 0);
      assertEquals("FIND THE OPPOSITES", Game.get("message"));
      String all = "", grouped = "";
      for (Object word : Tasks.objects()) {
         all += text(word) + " ";
         // cycleDone is -1 for a word outside the pairs and the pair number otherwise. The number
         // is written before the word, as in "0BIG".
         grouped += Tasks.num(word, "cycleDone") < 0 ? "" : Tasks.num(word, "cycleDone") + text(word) + " ";
      }
      assertEquals("THE BIG DOG AND THE SMALL CAT ARE FRIENDS. THE TEA IS HOT BUT THE MILK IS COLD. "
            + "MY BAG IS NEW AND YOURS IS OLD. I AM HAPPY, NOT SAD. WE GO UP AND THEN DOWN. ", all);
      assertEquals("0BIG 0SMALL 1HOT 1COLD. 2NEW 2OLD. 3HAPPY, 3SAD. 4UP 4DOWN. ", grouped);
   }

   @Test
   public void rd3PutsRightSomeMistakesAndTheRestAreToBeCounted() throws Exception {
      Random random = (Random)Game.get("random");
      // Every pick is 1: one of the two mistakes, the second, is put right.
      Game.set("random", new Random() {
         @Override
         public int nextInt() {
            return 1;
         }
      });
      // The finally block puts the real generator back even when a load fails, so later tests do
      // not draw from the fixed one.
      try {
         Tasks.run("loadResourceIndex", "/res/rd3.bin");
         Tasks.run("loadPairedText", "", 0);
      } finally {
         Game.set("random", random);
      }
      assertEquals("MY NAME IS ANNA. I IS TEN YEARS OLD. I HAVE TWO BROTHERS.", text(Tasks.objects()[0]));
      // lines[0] holds the count of mistakes left to be counted, here "1".
      assertEquals("1", ((String[])Game.get("lines"))[0]);
   }
}
