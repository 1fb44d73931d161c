import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import javax.microedition.midlet.MIDlet;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs Englishtrainer in MicroEmulator's headless mode inside the test JVM and plays it as a player
 * would: keys go to the canvas and the game runs its own frame loop. The game's classes are the
 * ones MicroEmulator's class loader holds, so their static members are reached through it.
 */
final class Game {
   /**
    * Key codes as the canvas gets them. KeyInputTest shows the arrows and fire becoming the digits
    * 2, 8, 4, 6 and 5.
    */
   static final int UP = -1;
   static final int DOWN = -2;
   static final int LEFT = -3;
   static final int RIGHT = -4;
   static final int FIRE = -5;
   static final int LEFT_SOFT = -6;
   static final int RIGHT_SOFT = -7;
   static MIDlet midlet;

   /** Starts the MIDlet (once a JVM) and waits for the sound question of the first start. */
   static void start() throws Exception {
      if (midlet == null) {
         // The screen is 240 by 320. screen() reads the same size.
         Headless.main(new String[] {"--resizableDevice", "240", "320", "Englishtrainer"});
         // Waits up to 10 s for the MIDlet to appear.
         for (int i = 0; i < 200 && (midlet = MIDletBridge.getCurrentMIDlet()) == null; ++i) {
            Thread.sleep(50);
         }
      }
      // State 0 is the sound question. Keys sent before its strings are loaded and a few frames
      // are drawn could be lost.
      waitFor("the start", () -> state() > 0 || state() == 0 && num("stateFrames") >= 10 && get("strings") != null);
   }

   /** Starts the game and answers the sound question; the main menu is then shown. */
   static void toMainMenu(boolean sound) throws Exception {
      start();
      if (state() == 0) {
         // Up answers yes, down answers no.
         press(sound ? UP : DOWN, FIRE);
      }
      waitState(1);
   }

   /** From the start to the course's profile list for one player. */
   static void toProfiles() throws Exception {
      toMainMenu(false);
      press(FIRE);
      waitState(9);
      press(FIRE);
      waitState(10);
      press(FIRE);
      waitState(11);
   }

   /**
    * From the main menu to a task in practice: Play, Practice, the lesson's group and row, then
    * the difficulty. The lesson is first opened in the saved progress, as a course that reached
    * it at that difficulty would have left it.
    */
   static void practise(int lesson, int difficulty) throws Exception {
      ((byte[])get("progress"))[lesson - 29] = (byte)(difficulty * 9 + lesson - 29 + 1);
      // The byte written above follows the course rule: lesson 31 at difficulty 2 gives 2 * 9 + 2
      // + 1 = 21.
      press(FIRE);
      waitState(9);
      press(DOWN, FIRE);
      waitState(12);
      // Lessons sit three to a group. (lesson - 29) / 3 picks the group and % 3 the row, so lesson
      // 34 is group 1, row 2.
      for (int i = 0; i < (lesson - 29) / 3; ++i) {
         press(DOWN);
      }
      press(FIRE);
      for (int i = 0; i < (lesson - 29) % 3; ++i) {
         press(DOWN);
      }
      press(FIRE);
      waitState(14);
      for (int i = 0; i < difficulty; ++i) {
         press(DOWN);
      }
      press(FIRE);
      waitState(lesson);
   }

   /**
    * The MIDlet's loader holds the copy of each class whose statics the running game uses.
    */
   static Class<?> type(String name) throws Exception {
      return midlet.getClass().getClassLoader().loadClass(name);
   }

   static Object get(String field) throws Exception {
      return get("cGame", field);
   }

   static Object get(String cls, String field) throws Exception {
      Field f = type(cls).getDeclaredField(field);
      f.setAccessible(true);
      return f.get(null);
   }

   static int num(String field) throws Exception {
      return ((Number)get(field)).intValue();
   }

   static void set(String field, Object value) throws Exception {
      Field f = type("cGame").getDeclaredField(field);
      f.setAccessible(true);
      f.set(null, value);
   }

   static int state() throws Exception {
      return num("state");
   }

   /** Calls the static cGame method of that name which takes as many arguments. */
   static Object call(String name, Object... args) throws Exception {
      for (Method m : type("cGame").getDeclaredMethods()) {
         if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
            m.setAccessible(true);
            return m.invoke(null, args);
         }
      }
      throw new NoSuchMethodException(name);
   }

   /** The strings of the current state's entry in tm.bin. */
   static String text(int index) throws Exception {
      return (String)call("getText", 2, state(), index, -1);
   }

   /** Presses and releases each key on the canvas, then waits until the game has taken it. */
   static void press(int... keys) throws Exception {
      Object canvas = get("instance");
      for (int key : keys) {
         Method pressed = type("cGame").getMethod("keyPressed", int.class);
         pressed.invoke(canvas, key);
         type("cGame").getMethod("keyReleased", int.class).invoke(canvas, key);
         // The game sets eventCount below zero once it has read the key.
         waitFor("key " + key + " to be taken", () -> num("eventCount") < 0);
         // Gives the frame loop time to act before the next key.
         Thread.sleep(200);
      }
   }

   static void waitState(int state) throws Exception {
      // Three frames in the state: it has been drawn and now takes keys.
      waitFor("state " + state, () -> state() == state && num("stateFrames") >= 3);
   }

   interface Check {
      boolean ok() throws Exception;
   }

   static void waitFor(String what, Check check) throws Exception {
      // Each wait gets 15 s. The error names the state the game was stuck in.
      long end = System.currentTimeMillis() + 15000;
      while (!check.ok()) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out waiting for " + what + " (state " + state() + ")");
         }
         Thread.sleep(20);
      }
   }

   /** The screen's pixels, row by row, as 0xRRGGBB. */
   static int[] screen() throws Exception {
      Field context = Common.class.getDeclaredField("emulatorContext");
      context.setAccessible(true);
      BufferedImage image = (BufferedImage)((J2SEMutableImage)((EmulatorContext)context.get(MIDletBridge.getMicroEmulator()))
            .getDisplayComponent().getDisplayImage()).getImage();
      int[] pixels = image.getRGB(0, 0, 240, 320, null, 0, 240);
      for (int i = 0; i < pixels.length; ++i) {
         // Alpha is dropped so pixels compare as 0xRRGGBB.
         pixels[i] &= 0xFFFFFF;
      }
      return pixels;
   }

   /** How many pixels of the screen have that colour. */
   static int pixels(int rgb) throws Exception {
      int n = 0;
      for (int pixel : screen()) {
         n += pixel == rgb ? 1 : 0;
      }
      return n;
   }

   private Game() {
   }

   /** On the profile list, makes a profile named by one key's first letter, and comes back. */
   static void newProfile(int key) throws Exception {
      press(FIRE);
      waitState(26);
      press(key);
      // listLast turns -1 once the letter is in the name.
      waitFor("the letter", () -> num("listLast") == -1);
      press(LEFT_SOFT);
      waitState(11);
   }

   /** Ends the task in play by its timer, with that score; its summary then shows and saves it. */
   static void finishTask(int score) throws Exception {
      // testPhase 5 is play.
      waitFor("play", () -> num("testPhase") == 5);
      set("score", (short)score);
      // While play lasts, the remaining time is forced to 1 so the timer ends the task on a coming
      // frame. The wait ends at summary step 4, after the score is saved.
      waitFor("the summary", () -> {
         if (num("testPhase") == 5) {
            set("dragDeltaX", 1);
         }
         return num("testPhase") == 9 && num("phaseStep") >= 4;
      });
   }
}
