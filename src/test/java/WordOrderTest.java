/*
 * Checks the balloon-word task from play down to single words. Tests on the running game steer the
 * cursor with held arrows until the wanted balloon is alone under it, then fire. Hits are read
 * back through listLast (100 means none) and the task's target field. Other tests build cObject
 * and cTest instances directly and tick them frame by frame with a fixed frame time, so each move
 * can be checked without the game loop.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Test;

/** Task 32: a sentence's words from gr1.bin float up as balloons; hit them in order. */
public class WordOrderTest {
   /** The balloon around a word: 38 x 57 about the word's middle, as checkTapHit has it. */
   static boolean under(Object word, Object cursor) throws Exception {
      // 19 and 28 are the half-extents of the 38 x 57 balloon, and only active words count.
      return Tasks.num(word, "active") == 1 && Math.abs(Tasks.centre(word, "x") - Tasks.num(cursor, "x")) < 19
         && Math.abs(Tasks.centre(word, "y") - Tasks.num(cursor, "y")) < 28;
   }

   /** Steers the cursor with the arrows onto the k-th word's balloon, alone, and fires. */
   static void hit(int k) throws Exception {
      // A 30 s limit stops the loop if the word is never reached; the assert below then fails
      // instead of hanging.
      long end = System.currentTimeMillis() + 30000;
      while (Game.num("listLast") == 100 && System.currentTimeMillis() < end) {
         Object[] words = (Object[])Game.get("objects");
         Object cursor = Game.get("cursorPosition");
         int dx = Tasks.centre(words[k], "x") - Tasks.num(cursor, "x");
         int dy = Tasks.centre(words[k], "y") - Tasks.num(cursor, "y");
         boolean alone = true;
         for (Object word : words) {
            // alone stays true only if no other word's balloon also covers the cursor, so a fire
            // press cannot hit the wrong word.
            alone &= word == words[k] || !under(word, cursor);
         }
         // The tolerances 8 and 12 sit well inside the balloon's 19 and 28, so the cursor stops
         // near the word's middle before firing; it waits while the word is not rising (phase 1).
         if (Tasks.num(words[k], "phase") != 1 || Math.abs(dx) <= 8 && Math.abs(dy) <= 12 && !alone) {
            Thread.sleep(60);
         } else {
            // x is corrected first, then y, and fire is held only once both are close.
            Tasks.hold(Math.abs(dx) > 8 ? (dx < 0 ? Game.LEFT : Game.RIGHT)
               : Math.abs(dy) > 12 ? (dy < 0 ? Game.UP : Game.DOWN) : Game.FIRE);
         }
      }
      assertEquals(k, Game.num("listLast"));
   }

   static int next() throws Exception {
      // target is the index of the word the task expects next.
      return Tasks.num(Game.get("testScreen"), "target");
   }

   @Test
   public void aSentenceIsHitInOrderAndAWrongWordComesBack() throws Exception {
      Game.toMainMenu(false);
      Game.practise(32, 0);
      Game.waitFor("the intro", () -> Game.num("testPhase") == 1 && Game.num("phaseStep") >= 3);
      Game.press(Game.FIRE);
      Game.waitFor("the balloons", () -> Game.num("testPhase") == 5);

      int words = ((Object[])Game.get("objects")).length;
      for (int k = 0; k < words; ++k) {
         hit(k);
         // After a hit the word falls away, listLast goes back to 100, and target moves on by one.
         Game.waitFor("the word to fall", () -> Game.num("listLast") == 100);
         assertEquals(k + 1, next());
      }
      Game.waitFor("the sentence", () -> Game.num("testPhase") == 6 && Game.num("phaseStep") >= 2);
      assertEquals(100, Game.num("score"));

      Game.waitFor("the next sentence", () -> Game.num("testPhase") == 5);
      // Word 1 is hit while word 0 is expected.
      hit(1);
      Game.waitFor("the wrong word", () -> Game.num("testPhase") == 7 && Game.num("phaseStep") >= 2);
      assertEquals(50, Game.num("score"));
      // The wrong sentence is marked 1 next to the first sentence's 2, and the score reads 50.
      assertArrayEquals(new short[] {2, 1, 0, 0, 0}, (short[])Game.get("answerMarks"));
      Game.waitFor("the word to come back", () -> Game.num("testPhase") == 5);
      // The wrongly hit word is active again, and the order starts over from word 0.
      assertEquals(1, Tasks.num(((Object[])Game.get("objects"))[1], "active"));
      assertEquals(0, next());

      // Letting the clock run out marks the three unplayed sentences 1 and the score ends at 0.
      Tasks.timeOut(0, (short)2, (short)1, (short)1, (short)1, (short)1);
   }

   @Test
   public void gr1SentencesBecomeWordsInOrderAndBlanks() throws Exception {
      Game.start();
      Tasks.run("loadResourceIndex", "/res/gr1.bin");
      for (int difficulty = 0; difficulty < 3; ++difficulty) {
         Game.set("difficulty", (byte)difficulty);
         for (int sentence = 0; sentence < 10; ++sentence) {
            Tasks.run("loadWordList", sentence);
            // The -1 limit keeps empty pieces, so a doubled or trailing space would fail the
            // length check below.
            String[] words = ((String)Game.get("message")).split(" ", -1);
            Object[] balloons = (Object[])Game.get("objects");
            String[] blanks = (String[])Game.get("lines");
            assertEquals(words.length, balloons.length);
            for (int k = 0; k < words.length; ++k) {
               assertTrue(words[k].length() > 0);
               assertEquals(words[k], Tasks.field(balloons[k], "text"));
               assertEquals(words[k].replaceAll(".", "-"), blanks[k]);
            }
         }
      }
      // Clears the loaded data so that later tests start fresh.
      Game.call("resetGameData");
   }

   @Test
   public void aBalloonWaitsRisesWrapsAndFallsWhenHit() throws Exception {
      Game.start();
      cGame.images = new Image[49];
      cGame.images[9] = Image.createImage(600, 9);
      cGame.difficulty = 0;
      cGame.frameTime = 90;
      new cGame(null);
      cObject word = new cObject();
      word.init((byte)-1, (byte)0, -1, -1, -1, (byte)-1, (byte)-1, (byte)-1);
      // As loadWordList sets a word up: the canvas from y 51 to 186, the word's lane at x 40.
      word.setupScrolling("CATS.", cGame.normalizeFont((byte)9), (byte)-1, -1, 1, 51, 239, 186, 40);
      assertEquals(40, word.position.x);
      assertEquals(186, word.position.y);
      // The start delay is drawn between 600 and 4500 ms; at 90 ms a frame it ends within 60 ticks
      // (5400 ms).
      assertTrue(word.targetY.value >= -4500 && word.targetY.value <= -600);
      for (int i = 0; i < 60 && word.phase == 0; ++i) {
         word.tick();
      }
      assertEquals(1, word.phase);
      int y = word.position.y;
      // The word rises until y first grows, which is the wrap back to the bottom.
      while (word.position.y <= y) {
         y = word.position.y;
         word.tick();
      }
      // Once above the canvas, it comes up from the bottom again.
      assertTrue(y + word.size.y < 51);
      assertEquals(186, word.position.y);

      // Hit, it goes through phase 2 for two ticks, then falls in phase 3, lower on every tick
      // until it becomes inactive.
      word.updateFrame((byte)2);
      word.tick();
      word.tick();
      assertEquals(2, word.phase);
      word.tick();
      assertEquals(3, word.phase);
      while (word.active == 1) {
         y = word.position.y;
         word.tick();
         assertTrue(word.position.y > y);
      }
      assertEquals(5, word.phase);
      assertTrue(word.position.y > 186);
   }

   @Test
   public void onlyAWordWhoseBalloonIsUnderTheCursorIsHit() throws Exception {
      Game.start();
      cGame.images = new Image[49];
      cGame.images[9] = Image.createImage(600, 9);
      new cGame(null);
      cGame.objects = new cObject[2];
      for (int k = 0; k < 2; ++k) {
         cGame.objects[k] = new cObject();
         cGame.objects[k].init((byte)-1, (byte)0, -1, -1, -1, (byte)-1, (byte)-1, (byte)-1);
         cGame.objects[k].setupScrolling("WORD", (byte)9, (byte)-1, -1, 1, 51, 239, 186, 10 + 100 * k);
         cGame.objects[k].position.set(10 + 100 * k, 100);
      }
      cGame.listLast = 100;
      // x 60 lies between the two words, so nothing is hit and listLast stays 100.
      cGame.cursorPosition = new Point2D(60, 100);
      new cTest().checkTapHit();
      assertEquals(100, cGame.listLast);
      // The cursor is 15 px right of word 1's centre and above its top edge, yet it is still
      // inside the balloon, so word 1 is hit.
      cGame.cursorPosition.set(110 + cGame.objects[1].size.x / 2 + 15, 100 - 20);
      new cTest().checkTapHit();
      assertEquals(1, cGame.listLast);
      assertEquals(2, cGame.objects[1].phase);
   }
}
