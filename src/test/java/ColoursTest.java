/*
 * Checks the colour task in two ways. The first plays a practice round through the emulator: one
 * right answer, one wrong, then the time runs out. The second drives cTest.updateColours directly
 * on a canvas of its own for 72 rounds of c.bin, setting the static question state before each
 * call and checking what it leaves in lines and choiceIds.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Task 31: a word from c.bin and four colours; pick the colour the word names. */
public class ColoursTest {
   /**
    * The right answer is read from lines[0], the field where updateColours leaves the answer's
    * colour id, as the second test shows.
    */
   static void choose(boolean right) throws Exception {
      Tasks.choose(right, () -> Integer.parseInt(((String[])Game.get("lines"))[0]));
   }

   @Test
   public void aRoundIsPlayedUntilTheTimeRunsOut() throws Exception {
      Game.toMainMenu(false);
      Game.practise(31, 2);
      Tasks.waitStep(1);
      // dragDeltaX holds the round's time in milliseconds; the intro of this task at difficulty 2
      // gives 30 s.
      assertEquals(30000, Game.num("dragDeltaX"));
      Game.press(Game.FIRE);

      choose(true);
      Tasks.waitStep(6);
      assertEquals(100, Game.num("score"));
      // The wrong pick takes 50 off the 100, so the score is 50.
      choose(false);
      Tasks.waitStep(7);
      assertEquals(50, Game.num("score"));
      Tasks.waitStep(5);
      // Each question left open when the time runs out is wrong; the score stops at 0.
      Tasks.timeOut(0, (short)2, (short)1, (short)1, (short)1, (short)1);
   }

   @Test
   public void eachColourWordOfCBinGivesItsAnswerAmongFourColours() throws Exception {
      Game.start();
      // This cGame is the test's own copy of the class, not the one the emulator runs, so setting
      // its statics here does not touch the running game.
      new cGame(null);
      cGame.eventQueue = new int[4];
      cTest colours = new cTest();
      Tasks.run("loadResourceIndex", "/res/c.bin");
      boolean[] answerSlots = new boolean[4];
      boolean[] inkSlots = new boolean[4];
      // Entry round / 24 and question round % 12 cover three entries of twelve words each; round
      // 30, for example, is entry 1, word 6.
      for (int round = 0; round < 72; ++round) {
         cGame.message = (String)Tasks.run("readResourceEntry", "/res/c.bin", round / 24);
         cGame.questionIds = new short[] {(short)(round % 12)};
         cGame.questionIndex = 0;
         cGame.lines = new String[3];
         cGame.choiceIds = new short[4];
         cGame.testPhase = 4;
         cGame.phaseStep = 1;
         // The first call from phase 4, step 1 puts the word into lines[1]; the second call moves
         // the task to phase 5 with the answer and the four choices set.
         colours.updateColours(null);
         assertTrue(cGame.lines[1].matches("[A-Z]+"));
         colours.updateColours(null);
         assertEquals(5, cGame.testPhase);
         int answer = Integer.parseInt(cGame.lines[0]);
         assertTrue(answer >= 0 && answer < 7);
         for (int i = 0; i < 4; ++i) {
            assertTrue(cGame.choiceIds[i] >= 0 && cGame.choiceIds[i] < 7);
            for (int j = 0; j < i; ++j) {
               assertNotEquals(cGame.choiceIds[i], cGame.choiceIds[j]);
            }
            if (cGame.choiceIds[i] == answer) {
               answerSlots[i] = true;
            }
         }
         // The word is shown in one of the other colours.
         int ink = Integer.parseInt(cGame.lines[2]);
         // lines[2] is the slot whose colour inks the word, and that slot never holds the answer.
         assertNotEquals(answer, cGame.choiceIds[ink]);
         inkSlots[ink] = true;
      }
      // Over the 72 rounds, the answer and the ink must each land in every one of the four slots
      // at least once.
      assertArrayEquals(new boolean[] {true, true, true, true}, answerSlots);
      assertArrayEquals(new boolean[] {true, true, true, true}, inkSlots);
   }
}
