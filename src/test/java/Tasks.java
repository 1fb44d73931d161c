import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Play helpers for the tasks: held keys, the words' fields, the task's steps, the intro and the end. */
final class Tasks {
   /**
    * getDeclaredField looks only at the object's own class, so a field declared in a superclass
    * throws NoSuchFieldException; setAccessible lets private fields be read.
    */
   static Object field(Object o, String name) throws Exception {
      Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
   }

   static int num(Object o, String name) throws Exception {
      // Number covers byte, short, int and long fields alike; a field of any other type throws
      // ClassCastException.
      return ((Number)field(o, name)).intValue();
   }

   /** The word's centre on the axis "x" or "y". */
   static int centre(Object o, String axis) throws Exception {
      // Integer division: position 100 and size 37 give a centre of 118.
      return num(field(o, "position"), axis) + num(field(o, "size"), axis) / 2;
   }

   /** Calls the running game's cTest method of that name which takes as many arguments. */
   static Object run(String name, Object... args) throws Exception {
      Object tasks = Game.get("testScreen");
      // The first declared method with that name and argument count wins, and inherited methods
      // are never found. Primitive arguments arrive boxed and invoke unboxes them.
      for (Method m : tasks.getClass().getDeclaredMethods()) {
         if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
            m.setAccessible(true);
            return m.invoke(tasks, args);
         }
      }
      throw new NoSuchMethodException(name);
   }

   static Object[] objects() throws Exception {
      return (Object[])Game.get("objects");
   }

   static int row() throws Exception {
      return Game.num("testPhase");
   }

   static short[] marks() throws Exception {
      return (short[])Game.get("answerMarks");
   }

   /** Holds a key down for about one frame, as the steering of the moving-word tasks reads it. */
   static void hold(int key) throws Exception {
      Object canvas = Game.get("instance");
      canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, key);
      // The 100 ms between press and release let at least one frame read the key as held.
      Thread.sleep(100);
      canvas.getClass().getMethod("keyReleased", int.class).invoke(canvas, key);
   }

   /**
    * Steers the cursor of the pointing tasks (7 px a frame) onto the word's centre while the word
    * moves in view between the heights top and bottom, and holds fire there when nothing else is
    * in the way, until done.
    */
   static void pointAt(Object word, int top, int bottom, Game.Check clear, Game.Check done) throws Exception {
      // There is no time limit, so a check that never turns true hangs the test.
      while (!done.ok()) {
         Object cursor = Game.get("cursorPosition");
         int x = centre(word, "x"), y = centre(word, "y");
         int dx = x - num(cursor, "x"), dy = y - num(cursor, "y");
         // The word can only be aimed at while it moves (phase 1) and lies inside x 10 to 230 and
         // top to bottom; otherwise the loop only waits.
         if (num(word, "phase") != 1 || x < 10 || x > 230 || y < top || y > bottom) {
            Thread.sleep(50);
         } else if (Math.abs(dx) > 3) {
            hold(dx < 0 ? Game.LEFT : Game.RIGHT);
         } else if (Math.abs(dy) > 3) {
            hold(dy < 0 ? Game.UP : Game.DOWN);
         } else if (clear.ok()) {
            hold(Game.FIRE);
         }
      }
   }

   static void waitRow(int row) throws Exception {
      Game.waitFor("task state " + row, () -> row() == row);
   }

   interface Value {
      int get() throws Exception;
   }

   /** Moves the cursor down to the choice holding the answer, or to the one after it, and picks it. */
   static void choose(boolean right, Value answer) throws Exception {
      waitStep(5);
      short[] choices = (short[])Game.get("choiceIds");
      int slot = 0;
      // The answer is read on every pass. If it is not among the choices, the search runs off the
      // array.
      while (choices[slot] != answer.get()) {
         ++slot;
      }
      // Four choices are assumed. With the answer in slot 2, a right pick moves down 2 and a wrong
      // one 3; from slot 3, a wrong pick wraps to slot 0 with no moves.
      for (int i = right ? slot : (slot + 1) % 4; i > 0; --i) {
         Game.press(Game.DOWN);
      }
      Game.press(Game.FIRE);
   }

   /** Waits for the task state and its first steps, which load and draw it. */
   static void waitStep(int row) throws Exception {
      Game.waitFor("task step " + row, () -> row() == row && Game.num("phaseStep") >= 3);
   }

   /** Waits for the feedback of an answer (6 right, 7 wrong) to be scored. */
   static void waitResult(int row) throws Exception {
      Game.waitFor("task state " + row, () -> row() == row && Game.num("phaseStep") >= 1);
   }

   /**
    * Opens the lesson in practice, checks its intro (the time it gives and the two help lists,
    * toggled with up and down) and starts the round.
    */
   static void start(int lesson, int seconds) throws Exception {
      Game.toMainMenu(false);
      Game.practise(lesson, 0);
      Game.waitFor("the intro", () -> row() == 1 && Game.num("phaseStep") == 10);
      // The intro keeps its time in milliseconds: 60 s shows as 60000.
      assertEquals(seconds * 1000, Game.num("dragDeltaX"));
      // The first character of text 1 is a digit that gives the number of hints.
      assertEquals(Game.text(1).charAt(0) - '0', ((String[])Game.get("hintTexts")).length);
      assertEquals(1, ((String[])Game.get("helpTexts")).length);
      Game.press(Game.DOWN);
      assertEquals(1, Game.num("areaIndex"));
      Game.press(Game.UP);
      assertEquals(0, Game.num("areaIndex"));
      Game.press(Game.FIRE);
      waitRow(5);
   }

   /**
    * Lets the clock run out: the open questions turn wrong and the summary shows; nothing is
    * saved in practice, and a key returns to the main menu.
    */
   static void timeOut(int score, short... marks) throws Exception {
      // The copy keeps the progress as it was before the round, even if the game changes the array
      // in place.
      byte[] progress = ((byte[])Game.get("progress")).clone();
      Game.set("dragDeltaX", 100);
      waitRow(9);
      assertArrayEquals(marks, marks());
      assertEquals(0, Game.num("dragDeltaX"));
      assertEquals(score, Game.num("score"));
      // The summary waits for a key.
      Game.waitFor("the summary", () -> Game.num("phaseStep") == 10);
      // After 300 ms the game is still on the summary, so it does not leave by itself.
      Thread.sleep(300);
      assertEquals(9, row());
      Game.press(Game.FIRE);
      Game.waitState(1);
      assertArrayEquals(progress, (byte[])Game.get("progress"));
   }

   private Tasks() {
   }
}
