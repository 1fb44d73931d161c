/*
 * Drives task 29 through the running game and also on bare copies of its classes. The first test
 * practises one round from the intro to the summary, checking the score and the answer marks after
 * each pick and that practice leaves saved progress alone. The second calls the choice builder
 * directly 200 times on a fresh cGame. The third loads every picture at each difficulty and checks
 * its size and label. All checks read and write the game's static fields through the Game helpers.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Test;

/** Task 29: a picture from imd.bin and four words to choose from. */
public class PicturesTest {
   /** Moves the cursor down to the right word, or to the one after it, and picks it. */
   static void choose(boolean right) throws Exception {
      // The supplier is read on each call, so it always names the current question's id even after
      // questionIndex moves on.
      Tasks.choose(right, () -> ((short[])Game.get("questionIds"))[Game.num("questionIndex")]);
   }

   @Test
   public void aRoundIsPlayedFromTheIntroToTheSummary() throws Exception {
      Game.toMainMenu(false);
      Game.practise(29, 0);
      byte[] progress = ((byte[])Game.get("progress")).clone();
      Tasks.waitStep(1);
      assertEquals("VOCABULARY", ((String[])Game.get("hintTexts"))[1]);
      Game.press(Game.DOWN);
      assertEquals(1, Game.num("areaIndex"));
      Game.press(Game.UP);
      assertEquals(0, Game.num("areaIndex"));
      Game.press(Game.FIRE);

      choose(true);
      Tasks.waitStep(6);
      assertEquals(100, Game.num("score"));
      choose(false);
      Tasks.waitStep(7);
      // A right answer gives 100 and the wrong one that follows brings it to 50, so a miss costs
      // 50.
      assertEquals(50, Game.num("score"));
      // There is one mark per question: 2 for right, 1 for wrong and 0 for not yet answered.
      assertArrayEquals(new short[] {2, 1, 0, 0, 0}, (short[])Game.get("answerMarks"));
      for (int i = 0; i < 3; ++i) {
         choose(true);
      }
      Game.waitFor("the summary", () -> Game.num("testPhase") == 9 && Game.num("phaseStep") >= 3);
      // After 50, three more right answers give 50 + 3 × 100 = 350.
      assertEquals(350, Game.num("score"));
      int left = Game.num("dragDeltaX");
      assertTrue(left > 0 && left < 60000);

      // Practice keeps no score: no stars and the score is not cleared by a save.
      Game.press(Game.FIRE);
      Game.waitState(1);
      // The progress is compared with the copy cloned before the round.
      assertArrayEquals(progress, (byte[])Game.get("progress"));
      assertEquals(350, Game.num("score"));
   }

   @Test
   public void theAnswerIsAmongTheChoicesOnceAndInAnySlot() throws Exception {
      Game.start();
      new cGame(null);
      cGame.eventQueue = new int[4];
      cTest task = new cTest();
      boolean[] slots = new boolean[4];
      for (int round = 0; round < 200; ++round) {
         // The answer id is round % 12, so each of the twelve ids is asked; 200 rounds make it
         // likely that the random slot lands in every one of the four places.
         cGame.questionIds = new short[] {(short)(round % 12)};
         cGame.questionIndex = 0;
         cGame.choiceIds = new short[4];
         cGame.testPhase = 4;
         cGame.phaseStep = 2;
         // With testPhase 4 and phaseStep 2, one update fills choiceIds and moves the task to
         // phase 5.
         task.updatePictures(null);
         assertEquals(5, cGame.testPhase);
         int found = 0;
         for (int i = 0; i < 4; ++i) {
            assertTrue(cGame.choiceIds[i] >= 0 && cGame.choiceIds[i] < 12);
            for (int j = 0; j < i; ++j) {
               assertTrue(cGame.choiceIds[i] != cGame.choiceIds[j]);
            }
            if (cGame.choiceIds[i] == round % 12) {
               ++found;
               slots[i] = true;
            }
         }
         assertEquals(1, found);
      }
      assertArrayEquals(new boolean[] {true, true, true, true}, slots);
   }

   @Test
   public void eachPictureOfImdBinHasItsLabel() throws Exception {
      Game.start();
      // Labels begin at index 4 of the '#'-split string, 12 per difficulty: difficulty 1, picture
      // 3 reads index 4 + 12 + 3 = 19.
      String[] strings = ((String)Game.call("readResourceString", 29)).split("#");
      Game.call("loadSpriteIndex");
      for (int difficulty = 0; difficulty < 3; ++difficulty) {
         Game.set("difficulty", (byte)difficulty);
         for (int picture = 0; picture < 12; ++picture) {
            Game.call("loadSprite", picture);
            // loadSprite puts the loaded picture into image slot 21.
            Image image = ((Image[])Game.get("images"))[21];
            assertNotNull(image);
            assertTrue(image.getWidth() <= 200 && image.getHeight() <= 110);
            String label = strings[4 + 12 * difficulty + picture];
            assertTrue(label, label.matches("[A-Z]+"));
         }
      }
   }
}
