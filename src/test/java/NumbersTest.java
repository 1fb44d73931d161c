/*
 * Covers task 30 in three ways. The first plays a practice round at difficulty 1 by typing the
 * shown number's digits. The second checks numberToWords against the words read from resource
 * string 30. The third checks how saveScore stores a course score in the profile grid and in
 * progress.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** Task 30: a number's words float by and the player types its digits. */
public class NumbersTest {
   /**
    * The digits typed so far in the current question.
    */
   static String typed() throws Exception {
      return (String)Game.get("message");
   }

   static void type(String digits) throws Exception {
      for (char digit : digits.toCharArray()) {
         Game.press(digit);
      }
   }

   /**
    * The x of the first object, which carries the number's words.
    */
   static int wordsX() throws Exception {
      return Tasks.num(Tasks.field(Tasks.objects()[0], "position"), "x");
   }

   @Test
   public void aRoundIsTypedToTheSummary() throws Exception {
      Game.toMainMenu(false);
      Game.practise(30, 1);
      Tasks.waitStep(1);
      Game.press(Game.FIRE);

      Tasks.waitStep(5);
      // The words must move between two reads 300 ms apart.
      int x = wordsX();
      Thread.sleep(300);
      assertNotEquals(x, wordsX());
      String number = ((String[])Game.get("lines"))[0];
      // RIGHT_SOFT clears what was typed, so typing the full number afterwards starts from an
      // empty answer.
      if (number.length() > 1) {
         type(number.substring(0, 1));
         assertEquals(number.substring(0, 1), typed());
         Game.press(Game.RIGHT_SOFT);
         assertEquals("", typed());
      }
      type(number);
      Tasks.waitStep(6);
      assertEquals(100, Game.num("score"));

      Tasks.waitStep(5);
      number = ((String[])Game.get("lines"))[0];
      // Changing the last digit makes a wrong answer: "42" becomes "49", and "39" becomes "30".
      type(number.substring(0, number.length() - 1) + (number.endsWith("9") ? "0" : "9"));
      Tasks.waitStep(7);
      assertEquals(50, Game.num("score"));
      assertArrayEquals(new short[] {2, 1, 0, 0, 0}, (short[])Game.get("answerMarks"));
      // Three more right answers bring the score to 100 - 50 + 3 * 100 = 350.
      for (int i = 0; i < 3; ++i) {
         Tasks.waitStep(5);
         type(((String[])Game.get("lines"))[0]);
      }
      Game.waitFor("the summary", () -> Game.num("testPhase") == 9 && Game.num("phaseStep") >= 3);
      assertEquals(350, Game.num("score"));
      Game.press(Game.FIRE);
      Game.waitState(1);
   }

   @Test
   public void numbersAreSpelledInWords() throws Exception {
      Game.start();
      // numberToWords builds its words from the list that splitStrings makes out of resource
      // string 30.
      cGame.splitStrings((String)Game.call("readResourceString", 30));
      cTest task = new cTest();
      assertEquals("ZERO", task.numberToWords((short)0));
      assertEquals("SEVENTEEN", task.numberToWords((short)17));
      assertEquals("FORTY", task.numberToWords((short)40));
      assertEquals("FORTY-TWO", task.numberToWords((short)42));
      assertEquals("ONE HUNDRED", task.numberToWords((short)100));
      assertEquals("THREE HUNDRED AND FIVE", task.numberToWords((short)305));
      assertEquals("TWO THOUSAND SIXTY-ONE", task.numberToWords((short)2061));
      assertEquals("NINE THOUSAND NINE HUNDRED AND NINETY-NINE", task.numberToWords((short)9999));
   }

   @Test
   public void aCourseScoreGoesIntoTheProfilesGridAndAGoodOneGivesStars() throws Exception {
      Game.start();
      // Sets up one course player with one profile, "AD" at index 0, on difficulty 1, as the state
      // that saveScore reads.
      cGame.mode = 1;
      cGame.profileCount = 1;
      cGame.names = new String[] {"AD", null, null, null};
      cGame.playerProfiles = new byte[] {0};
      cGame.currentPlayer = 0;
      cGame.difficulty = 1;
      cGame.choice = 30;
      cGame.score = 350;
      cTest task = new cTest();
      // Each call stores the score at grid[0][0][choice - 29] and then sets score back to 0.
      task.saveScore();
      cGame.choice = 31;
      cGame.score = 150;
      task.saveScore();
      assertEquals(350, cGame.grid[0][0][1]);
      assertEquals(150, cGame.grid[0][0][2]);
      // Stars pack difficulty and lesson: 9 * 1 + 1 + 1.
      assertArrayEquals(new byte[] {0, 11, 0, 0, 0, 0, 0, 0, 0}, cGame.progress);
      assertEquals(0, cGame.score);
   }
}
