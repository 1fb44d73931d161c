/*
 * Runs a MIDP learning game on a full-screen canvas. A thread requests a repaint about every 90
 * ms, and each paint calls updateAndPaint, a state machine over the static byte state that reads
 * queued keys, updates shared static fields and redraws the current screen. keyPressed normalises
 * presses into a four-slot queue that popKey drains, and advanceStage and popStage switch screens
 * through a ten-deep history, reloading each screen's '#'-separated texts from tm.bin. Progress,
 * names, resume points, rounds, timestamps and a per-profile 9x9 score grid are kept in seven
 * ';'-separated text records that are always rewritten together.
 */
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

/**
 * All game data lives in static fields. The one instance supplies the Canvas callbacks, the
 * Runnable loop and the PlayerListener, and the constructor stores it in instance so static code
 * such as loadMidi can register it as a listener.
 */
public class cGame extends FullCanvas implements Runnable, PlayerListener {
   /**
    * The MIDlet. run calls its destroyApp once the loop ends, and the website screen calls its
    * platformRequest.
    */
   static Englishtrainer trainer;
   static cGame instance;
   /**
    * Current screen id. -1 ends the run loop, 0 is the startup sequence, and 29 to 37 are the task
    * screens that updateAndPaint hands to testScreen; every other value is a menu or result screen
    * handled in updateAndPaint itself.
    */
   static byte state = -1;
   /**
    * Previous screens, newest at index 0, with -1 marking an empty slot. Startup state 0 tests
    * stageHistory[0] to tell a first launch (-1) from a later return to state 0, and the score
    * table tests it to know which ranking screen opened it.
    */
   static byte[] stageHistory;
   /**
    * Seeded once in the constructor; nextRandom is the reader shown here.
    */
   static Random random = null;
   /**
    * Handle opened by openRecords and closed by closeRecords around each batch of reads or writes;
    * it is not kept open between batches, and it keeps pointing at the closed store afterwards.
    */
   static RecordStore recordStore = null;
   /**
    * Music switch read by playMidi. The startup prompt sets it, and the main menu and the pause
    * menu toggle it in place.
    */
   static boolean soundOn;
   /**
    * Latest key code after keyPressed's mapping, or -10000 after a release or clearKeys.
    * hideNotify also writes the left soft key here before queueing it.
    */
   static int heldKey;
   /**
    * FIFO of up to four key codes. eventCount holds the index of the newest entry, so -1 means
    * empty and 3 means full. initScreen allocates it.
    */
   static int[] eventQueue;
   static int eventCount;
   /**
    * Image cache indexed by image id, 49 slots, with null meaning not loaded. Ids 4 to 10 are the
    * bitmap font strips that drawText passes on as image ids, and slot 21 is the one slot
    * loadSprite fills.
    */
   static Image[] images;
   /**
    * Alternates between 0 and 1 on each tick of run.
    */
   static byte frame = 0;
   /**
    * While false, run stops requesting repaints, and any paint the platform still makes passes
    * false to updateAndPaint, so screens update their fields without drawing.
    */
   static boolean paintEnabled = true;
   /**
    * The one music player. loadMidi replaces it, stopMidi clears it, and playerUpdate drops it
    * when the platform has closed it.
    */
   static Player player;
   /**
    * Track number the current player holds, so playMidi can restart that track without loading it
    * again; -1 when no track is loaded.
    */
   static byte currentMusic = -1;
   /**
    * Set when the current screen must repaint. The icon flags below request the bottom bar helpers
    * separately.
    */
   static boolean screenDirty = true;
   static boolean selectIconDirty = false;
   static boolean backIconDirty = false;
   static boolean pauseIconDirty = false;
   /**
    * Unlike the select, back and pause flags, this flag does not clear the bottom bar before
    * drawing. Name entry always raises it together with selectIconDirty, whose bar clear runs
    * first in the same frame.
    */
   static boolean deleteIconDirty = false;
   /**
    * Frames spent in the current state, counted up by updateAndPaint to 10 and then held. Screens
    * treat the values 1 to 4 as setup steps before they take keys. advanceStage and popStage reset
    * it to 0, so the next frame runs step 1.
    */
   static byte stateFrames = 0;
   /**
    * Cursor row of the current menu; every screen change puts it back to 0.
    */
   static byte areaIndex = 0;
   /**
    * Second cursor. In lessonMenu and profileMenu -2 means no sub-list is open. profileMenu also
    * reads -3 as a pending delete, -4 as a name just entered, -5 as player one's pick and -6 as
    * the full-list notice. The score table uses it as its first visible entry.
    */
   static byte menuIndex = 0;
   /**
    * Canvas size from initScreen, never below 240x320; -1 until then, and drawLoadingScreen draws
    * nothing while either side is -1.
    */
   static short screenWidth = -1;
   static short screenHeight = -1;
   /**
    * Left and top margins that centre the 240x320 layout. Most drawing helpers take logical
    * coordinates and add these before calling Graphics.
    */
   static short offsetX;
   static short offsetY;
   /**
    * Length of the last tick in milliseconds, work plus sleep, so about 90 at full speed. Name
    * entry adds it to counter to time its multi-tap letters.
    */
   static short frameTime;
   /**
    * Per-screen counter that advanceStage and popStage reset; name entry uses it as the
    * milliseconds since the last letter key.
    */
   static short counter;
   /**
    * Entry count of tm.bin's offset table; resourceOffsets holds the absolute start of each entry,
    * and each entry ends where the next one begins.
    */
   static short resourceCount;
   static short[] resourceOffsets;
   /**
    * Texts of the current screen, split from tm.bin entry number state. getText with source 2
    * indexes it, and stringCount reports its length.
    */
   static String[] strings;
   /**
    * Small system font created lazily by the text helpers; fontHeight caches its height and stays
    * -1 until the first use.
    */
   static Font font;
   static byte fontHeight = -1;
   /**
    * -1 outside a game, 1 for the game chosen as option 0 on screen 9, and 2 for the lesson
    * practice path that goes through screen 12. saveRecord writes nothing in mode 2, and
    * isLevelUnlocked judges levels differently there.
    */
   static byte mode = -1;
   /**
    * Usually the task state 29 to 37 being played, from which saveRecord and isLevelUnlocked
    * subtract 29 to get a column. The ranking screens reuse it for a group or column index, or -1
    * for the overall table.
    */
   static byte choice = -1;
   /**
    * Index into playerProfiles of the player whose turn it is; -1 until screen 10 or the records
    * menu sets up the players.
    */
   static byte currentPlayer = -1;
   /**
    * The profile of each player; a length above 1 means two players pick in turn, indexed by
    * currentPlayer.
    */
   static byte[] playerProfiles;
   /**
    * Profiles in use. The per-profile arrays have four slots, and name entry refuses a new name
    * once four exist.
    */
   static byte profileCount = 0;
   /**
    * Nine per-lesson values, one for each task state 29 to 37. lessonMenu opens a lesson once its
    * value is above 0, and isLevelUnlocked reads them to open difficulty levels.
    */
   static byte[] progress;
   /**
    * Profile names in four slots, filled from index 0 up to profileCount; deleting a profile
    * shifts the later names down.
    */
   static String[] names;
   // Per profile, the row of grid that the current round fills; -1 before the first round.
   static short[] currentRounds;
   /**
    * Per profile, the time in milliseconds of the last completed round from recordCompletion, or
    * of the first saveRecord action 3 that named that profile; -1 when unset.
    */
   static long[] timestamps;
   /**
    * Saved progress per profile, packed as difficulty * 9 + the next task.
    */
   static byte[] resumePoints;
   /**
    * Set by recordCompletion; it is not part of the stored records, so it starts false again after
    * every launch.
    */
   static boolean[] completed;
   /**
    * Results indexed [profile][round][task], with up to nine rounds of nine tasks.
    */
   static short[][][] grid;
   /**
    * 0 to 2. loadSprite uses it to pick one of three 12-image sets in imd.bin, resume points pack
    * it as difficulty * 9, and the unlock screen picks its text with it.
    */
   static byte difficulty = 0;
   /**
    * Task logic for states 29 to 37, replaced by a new cTest each time startup reaches step 7.
    */
   static cTest testScreen = null;
   /**
    * True while the website screen is requesting, or has handed off to, the platform browser.
    * While it is true that screen ignores keys and paints its launching text.
    */
   static boolean launchingBrowser;
   /**
    * Colour for the following text calls, or -1 for white text with a black outline when
    * Define.OUTLINE_TEXT is set. Screens set it to 0 around a call and put it back to -1
    * afterwards.
    */
   static int textColor = -1;
   /**
    * False makes drawText, drawWrappedText and drawMenuItem send fonts 4 to 7 to the system font
    * through normalizeFont; fonts 8 to 10 stay bitmap either way.
    */
   static boolean customFontsEnabled = false;
   // Cumulative end offsets of the images packed in im.bin
   static int[] imageOffsets;
   /**
    * Entry count of im.bin's table. loadImageIndex clears images[k] for every k below it, so it
    * must not exceed 49, the size of images.
    */
   static byte imageCount;
   // Cumulative end offsets of the images packed in imd.bin
   static int[] spriteOffsets;
   static byte spriteCount;
   /**
    * Set once the five-digit code is typed on help screen 6. From then on that screen pages
    * through its texts instead of showing image 41.
    */
   static boolean codeEntered = false;
   /**
    * Digits typed so far toward the screen 6 code, or null when no sequence is in progress.
    */
   static Vector keySequence = null;
   /**
    * Icon positions in logical coordinates, computed from the image size on the first draw; the -1
    * pair marks them as not yet computed.
    */
   static short pauseIconY = -1;
   static short pauseIconX = -1;
   static short selectIconY = -1;
   static short selectIconX = -1;
   static short backIconY = -1;
   static short backIconX = -1;
   static short deleteIconY = -1;
   static short deleteIconX = -1;
   /**
    * 1 after playMidi starts a track and 0 again once playerUpdate sees it stop or end. While it
    * is 1, playMidi starts only track 2.
    */
   static byte midiPlaying = 0;
   /**
    * Loading bar state: barProgress is the filled width, barStep the growth per drawLoadingScreen
    * call and barMax the bar's width. resetLoadingBar sets the last two to -1 so the next draw
    * recomputes the step.
    */
   static short barProgress = 0;
   static short barStep = -1;
   static short barMax = -1;
   /**
    * Ranking rows built by buildRanking for the score table, each a Vector of five Integers:
    * profile, task column, task group, score and round row. The score table clears it when it is
    * left.
    */
   static Vector entries = null;
   /**
    * Phase of the running task. mapKeyAction turns every key into -10000 in states 30 and 37 while
    * it is 5, and a return to state 0 resets it to 0 together with previousPhase and phaseStep.
    */
   static short testPhase = 0;
   static short previousPhase = -1;
   static short phaseStep = 0;
   static short questionIndex = -1;
   /**
    * The letter waiting to be committed during name entry: -1 when there is none, and -2 when no
    * more names can be stored. The task screens reuse it for the picked answer or word.
    */
   static short listLast = -1;
   /**
    * Most per-game arrays and objects declared from here down are dropped by resetGameData, so the
    * next game builds them again.
    */
   static short[] questionIds;
   /**
    * Also holds the name typed on screen 26; profileMenu adds it as a new profile when it comes
    * back with menuIndex -4, and resetGameData sets it to null.
    */
   static String message;
   static String[] lines;
   static String[][] categoryWords;
   static short[] answerMarks;
   /**
    * resetGameData calls release on each entry before dropping the array, catching a failure per
    * entry so the rest are still released.
    */
   static cObject[] objects;
   static short resultBarY = 0;
   /**
    * Together with textpadDirty and hudDirty, asks the task screen to redraw that part.
    * resetGameData and resuming from the pause menu raise all three at once.
    */
   static boolean canvasDirty = true;
   static boolean textpadDirty = true;
   // The task's picture area and its question strip, each as x = top and y = height.
   static Point2D canvasArea = null;
   static Point2D textpadArea = null;
   static boolean hudDirty = true;
   static short score = 0;
   /**
    * Shared scratch values. profileMenu keeps the index of the profile to delete in dragDeltaX,
    * and the results screen keeps a round total in dragDeltaY; resuming from pause sets dragDeltaY
    * to dragDeltaX + 1000.
    */
   static int dragDeltaX = 0;
   static int dragDeltaY = 0;
   static String[] hintTexts;
   static String[] helpTexts;
   static short[] choiceIds;
   static Point2D cursorPosition;
   static Point2D cursorPoint;
   static Point2D[] pathPoints;
   static short sectionCount;
   static short[] sectionEnds;

   /**
    * Runs before the loop thread starts, so state 0 is the first screen updateAndPaint sees. Every
    * exception is swallowed, and then instance may stay null, which loadMidi would later pass to
    * addPlayerListener.
    */
   public cGame(Englishtrainer trainer) {
      try {
         Calendar calendar = Calendar.getInstance();
         // The generator is seeded from the current time. stageHistory starts as ten -1 slots.
         random = new Random(calendar.getTime().hashCode());
         cGame.trainer = trainer;
         state = 0;
         stageHistory = new byte[10];

         for(int i = 0; i < 10; ++i) {
            stageHistory[i] = -1;
         }

         // Stored last, after the history is filled, so static code sees the instance only once
         // the constructor has got this far.
         instance = this;
      } catch (Exception e) {
      }
   }

   /**
    * Runs once, from run: after the first call both sizes are set and the check fails. If either
    * side is below 240x320, both are forced to 240x320 and the offsets come out 0; a 360x640
    * canvas keeps its size and gets offsets (360 - 240) / 2 = 60 and (640 - 320) / 2 = 160.
    */
   final void initScreen() {
      if (screenWidth == -1 && screenHeight == -1) {
         // The key queue is allocated here, so eventQueue stays null until the loop thread has
         // started.
         eventQueue = new int[4];
         eventCount = -1;
         screenWidth = (short)this.getWidth();
         screenHeight = (short)this.getHeight();
         if (screenWidth < 240 || screenHeight < 320) {
            screenWidth = 240;
            screenHeight = 320;
         }

         offsetX = (short)((screenWidth - 240) / 2);
         offsetY = (short)((screenHeight - 320) / 2);
         if (offsetX < 0) {
            offsetX = 0;
         }

         if (offsetY < 0) {
            offsetY = 0;
         }
      }

   }

   /**
    * The game loop, run on its own thread. Each tick requests a repaint, so updateAndPaint runs on
    * the paint thread, then sleeps to pad the tick. It runs until state becomes -1, either through
    * advanceStage(-1) on the exit screen or directly on the website screen.
    */
   public final void run() {
      this.initScreen();

      while(state != -1) {
         long frameStart = System.currentTimeMillis();
         if (paintEnabled) {
            // MicroEmulator's event queue can throw here when a repaint meets the paint in
            // progress; the frame is then simply not asked for again.
            try {
               this.repaint();
            } catch (Exception e) {
            }
         }

         ++frame;
         if (frame > 1) {
            frame = 0;
         }

         long now;
         long delay;
         // Frames shorter than 90 ms are padded up to 90 ms; longer ones go on at once.
         if ((delay = (now = System.currentTimeMillis()) - frameStart) < 90L) {
            delay = 90L - delay;
         } else {
            delay = 0L;
         }

         try {
            Thread.sleep(delay);
         } catch (Exception e) {
         }

         // Example: 30 ms of work gives a delay of 60, so frameTime is 60 + 30 = 90; 120 ms of
         // work gives a delay of 0 and frameTime 120.
         frameTime = (short)(delay + now - frameStart);
      }

      try {
         // destroyApp(false) runs only once state has reached -1; its exceptions are swallowed
         // because the thread ends here anyway.
         trainer.destroyApp(false);
      } catch (Exception e) {
      }

   }

   /**
    * Returns a value from 0 to bound - 1. The shifts clear the sign bit rather than taking an
    * absolute value: nextInt -1 becomes 2147483647, which with bound 10 gives 7. bound must be
    * positive, or the remainder is taken by zero or a negative.
    */
   static final int nextRandom(int bound) {
      return (random.nextInt() << 1 >>> 1) % bound;
   }

   /**
    * Gives each per-profile array its defaults only if it is still null, then overlays the stored
    * values with loadAllRecords. A missing or unreadable store leaves the defaults, or whatever
    * was parsed before the failure, and the store is closed either way.
    */
   static final void initRecords() {
      try {
         openRecords();
         if (progress == null) {
            progress = new byte[9];

            for(int i = 0; i < 9; ++i) {
               progress[i] = 0;
            }
         }

         // A new String array already holds nulls, so names needs no fill loop.
         if (names == null) {
            names = new String[4];
         }

         if (currentRounds == null) {
            currentRounds = new short[4];

            for(int i = 0; i < 4; ++i) {
               currentRounds[i] = -1;
            }
         }

         if (timestamps == null) {
            timestamps = new long[4];

            for(int i = 0; i < 4; ++i) {
               timestamps[i] = -1L;
            }
         }

         if (resumePoints == null) {
            resumePoints = new byte[4];

            for(int i = 0; i < 4; ++i) {
               resumePoints[i] = 0;
            }
         }

         if (completed == null) {
            completed = new boolean[4];

            for(int i = 0; i < 4; ++i) {
               completed[i] = false;
            }
         }

         // A new short array starts at 0, so every round and task score begins empty for all four
         // profiles.
         if (grid == null) {
            grid = new short[4][9][9];
         }

         // On a first launch the records do not exist yet, getRecord throws, and this catch keeps
         // the defaults set above.
         try {
            loadAllRecords();
         } catch (Exception e) {
         }
      } catch (Exception e) {
      }

      // Outside both try blocks, so the store is closed even when opening or loading failed;
      // closeRecords swallows a null or closed store.
      closeRecords();
   }

   /**
    * Reads only progress (record 1) and profileCount (record 2).
    */
   static final void loadProgress() {
      // A record longer than this buffer makes getRecord throw, and the outer catch then leaves
      // progress and profileCount as they were.
      byte[] data = new byte[10000];

      try {
         openRecords();
         if (progress == null) {
            progress = new byte[9];

            for(int i = 0; i < 9; ++i) {
               progress[i] = 0;
            }
         }

         // Record 1 is a ';'-terminated list such as "3;0;12;", parsed one value per pass into
         // progress[0], progress[1] and onward.
         int length = recordStore.getRecord(1, data, 0);
         String text = new String(data, 0, length);

         try {
            int index = 0;
            // A final value without ';' makes indexOf return -1, the substring throws, and the
            // catch ends parsing with the values read so far; an empty record leaves progress
            // untouched.
            while(!text.equals("")) {
               progress[index] = (byte)Integer.parseInt(text.substring(0, text.indexOf(";")));
               text = text.substring(text.indexOf(";") + 1, text.length());
               ++index;
            }
         } catch (Exception e) {
         }

         // Only the profile count is read besides progress, which is enough for the records menu
         // to hide its chart option when no profile exists.
         length = recordStore.getRecord(2, data, 0);
         text = new String(data, 0, length);
         profileCount = (byte)Integer.parseInt(text);
      } catch (Exception e) {
      }

      closeRecords();
   }

   /**
    * Opens the store, creating it when missing. Failures are swallowed, so recordStore can stay
    * null or keep a closed handle, and the next record call throws into its caller's catch.
    */
   static final void openRecords() throws Exception {
      try {
         recordStore = RecordStore.openRecordStore("EnglishtrainerCp", true);
      } catch (Exception e) {
      }

   }

   /**
    * Closes the handle without clearing recordStore; a null or already closed store ends in the
    * catch.
    */
   static final void closeRecords() {
      try {
         recordStore.closeRecordStore();
      } catch (Exception e) {
      }

   }

   /**
    * Removes the whole store so the next openRecords starts an empty one whose record ids begin at
    * 1. listRecordStores returns null when this suite owns no stores, which skips the delete, and
    * deleteRecordStore throws while the store is still open, which the catch swallows.
    */
   static final void deleteRecords() throws Exception {
      try {
         if (RecordStore.listRecordStores() != null) {
            RecordStore.deleteRecordStore("EnglishtrainerCp");
         }
      } catch (Exception e) {
      }

   }

   /**
    * Performs one step of a full rewrite chosen by action: 0 recreates an empty store, 1 adds the
    * progress record, 2 adds the count, names and resume-point records, 3 adds the rounds,
    * timestamps and grid records, and 4 closes the store. Steps 1 to 3 only append, so they must
    * follow step 0 in order to land on the ids loadAllRecords reads.
    */
   static final void saveRecord(int action, int profile, int score) throws Exception {
      // Lesson practice (mode 2) never writes, and nothing is written while grid is null, for
      // instance after releaseResources; every action, closing included, is then skipped.
      if (mode != 2) {
         if (grid != null) {
            String text;
            byte[] bytes;
            switch(action) {
            case 0:
               deleteRecords();
               openRecords();
               break;
            case 1:
               text = "";

               // Nine values in lesson order, for example "3;0;12;0;0;0;0;0;0;".
               for(int i = 0; i < 9; ++i) {
                  text = "" + text + progress[i] + ";";
               }

               bytes = text.getBytes();
               recordStore.addRecord(bytes, 0, bytes.length);
               break;
            case 2:
               // Action 2 writes three records: profileCount, then profileCount names, then
               // profileCount resume points.
               // Each entry ends in ";".
               text = "" + profileCount;
               bytes = text.getBytes();
               recordStore.addRecord(bytes, 0, bytes.length);
               text = "";

               // Only the first profileCount names are written, so the record holds no empty
               // slots; string concatenation would write a null slot as the text "null".
               for(int i = 0; i < profileCount; ++i) {
                  text = "" + text + names[i] + ";";
               }

               bytes = text.getBytes();
               recordStore.addRecord(bytes, 0, bytes.length);
               if (profile != -1 && score >= 0) {
                  // Packs difficulty and column into one value: difficulty 1 with choice 31 gives
                  // 9 + 2 + 1 = 12. The value is set to 0 when choice is 37 or more and either
                  // playerProfiles has one entry or currentPlayer is at least 1.
                  resumePoints[profile] = (byte)(difficulty * 9 + (choice - 29) + 1);
                  if (playerProfiles.length == 1) {
                     if (choice + 1 > 37) {
                        resumePoints[profile] = 0;
                     }
                  } else if (currentPlayer + 1 > 1 && choice + 1 > 37) {
                     resumePoints[profile] = 0;
                  }
               }

               text = "";

               for(int i = 0; i < profileCount; ++i) {
                  text = "" + text + resumePoints[i] + ";";
               }

               bytes = text.getBytes();
               recordStore.addRecord(bytes, 0, bytes.length);
               break;
            case 3:
               // Row of grid that this round's score goes into: currentRounds clamped to 0..8, or
               // -1 when no profile is given, which later skips the grid update.
               short level = -1;
               if (profile != -1) {
                  if ((level = currentRounds[profile]) == -1) {
                     level = 0;
                  }

                  if (level >= 9) {
                     level = 8;
                  }
               }

               text = "";

               for(int i = 0; i < profileCount; ++i) {
                  text = "" + text + currentRounds[i] + ";";
               }

               bytes = text.getBytes();
               recordStore.addRecord(bytes, 0, bytes.length);
               // A profile gets its first timestamp the first time it comes through here with a
               // profile index, as when profileMenu saves a newly entered name.
               if (profile != -1 && timestamps[profile] == -1L) {
                  timestamps[profile] = System.currentTimeMillis();
               }

               text = "";

               for(int i = 0; i < profileCount; ++i) {
                  text = "" + text + timestamps[i] + ";";
               }

               bytes = text.getBytes();
               recordStore.addRecord(bytes, 0, bytes.length);
               if (score >= 0 && level != -1 && profile != -1) {
                  // choice must be a task state from 29 to 37 so the column is 0 to 8: with choice
                  // 33 and level 2, the score is added to grid[profile][2][4].
                  grid[profile][level][choice - 29] += score;
               }

               // Grid format: cells end with ";", rows with ":", profiles with "-".
               text = "";

               // Always writes 81 cells per profile; a profile whose cells are all 0 gives "0;"
               // nine times and ":" per row, nine rows, then "-".
               for(int i = 0; i < profileCount; ++i) {
                  for(int row = 0; row < 9; ++row) {
                     for(int column = 0; column < 9; ++column) {
                        text = "" + text + "" + grid[i][row][column] + ";";
                     }

                     text = "" + text + ":";
                  }

                  text = "" + text + "-";
               }

               bytes = text.getBytes();
               recordStore.addRecord(bytes, 0, bytes.length);
               break;
            // Action 4 closes the store once the appends are done; action 0 leaves it open for
            // them.
            case 4:
               closeRecords();
            }

         }
      }
   }

   /**
    * Called with a profile index when a round is finished; it only forwards to recordCompletion.
    */
   static final void completeStage(byte profile) {
      recordCompletion(profile);
   }

   /**
    * Ends a round for the profile: it moves to the next grid row, its time is stamped and every
    * record is rewritten. The round's scores must already be in grid, since the saveRecord calls
    * here pass no score.
    */
   static final void recordCompletion(byte profile) {
      completed[profile] = true;
      // currentRounds starts at -1, so the first completion makes it 0. From 9 on, the rows shift
      // up, so saveRecord keeps writing new scores into the cleared row 8.
      currentRounds[profile] = (short)(currentRounds[profile] + 1);
      timestamps[profile] = System.currentTimeMillis();
      if (currentRounds[profile] >= 9) {
         // Shift the history one row up and clear the last row.
         for(int row = 0; row < 9; ++row) {
            for(int column = 0; column < 9; ++column) {
               if (row + 1 < 9) {
                  grid[profile][row][column] = grid[profile][row + 1][column];
               } else {
                  grid[profile][row][column] = 0;
               }
            }
         }
      }

      try {
         // These five calls must run in this order. Action 0 recreates an empty store, so the
         // addRecord calls that follow get ids 1 to 7 in turn. Those are the ids loadAllRecords
         // reads: 1 progress, 2 profileCount, 3 names, 4 resumePoints, 5 current rounds, 6
         // timestamps, 7 grid.
         saveRecord(0, -1, -1);
         saveRecord(1, -1, -1);
         saveRecord(2, -1, -1);
         saveRecord(3, -1, -1);
         saveRecord(4, -1, -1);
      } catch (Exception e) {
      }

   }

   /**
    * Reads records 1 to 7 into arrays that initRecords has already allocated. Each list is parsed
    * inside its own catch, so a short or damaged list keeps the values parsed so far, while a
    * missing record makes getRecord throw out of this method and skips every later record.
    */
   static final void loadAllRecords() throws Exception {
      byte[] data = new byte[10000];
      int length = recordStore.getRecord(1, data, 0);
      String text = new String(data, 0, length);

      try {
         int index = 0;
         while(!text.equals("")) {
            progress[index] = (byte)Integer.parseInt(text.substring(0, text.indexOf(";")));
            text = text.substring(text.indexOf(";") + 1, text.length());
            ++index;
         }
      } catch (Exception e) {
      }

      length = recordStore.getRecord(2, data, 0);
      text = new String(data, 0, length);
      // This parse is unguarded, so a bad profileCount aborts the load before names, resumePoints,
      // scores, timestamps and grid.
      profileCount = (byte)Integer.parseInt(text);
      length = recordStore.getRecord(3, data, 0);
      text = new String(data, 0, length);

      try {
         int index = 0;
         while(!text.equals("")) {
            // Only four names fit; a fifth token throws on names[4] and ends this list without
            // affecting the records read after it.
            names[index] = new String(text.substring(0, text.indexOf(";")));
            text = text.substring(text.indexOf(";") + 1, text.length());
            ++index;
         }
      } catch (Exception e) {
      }

      length = recordStore.getRecord(4, data, 0);
      text = new String(data, 0, length);

      try {
         int index = 0;
         while(!text.equals("")) {
            resumePoints[index] = (byte)Integer.parseInt(text.substring(0, text.indexOf(";")));
            text = text.substring(text.indexOf(";") + 1, text.length());
            ++index;
         }
      } catch (Exception e) {
      }

      length = recordStore.getRecord(5, data, 0);
      text = new String(data, 0, length);

      try {
         int index = 0;
         while(!text.equals("")) {
            // Stored rounds may be above 8, since recordCompletion keeps counting while only the
            // grid rows shift.
            currentRounds[index] = (short)Integer.parseInt(text.substring(0, text.indexOf(";")));
            text = text.substring(text.indexOf(";") + 1, text.length());
            ++index;
         }
      } catch (Exception e) {
      }

      length = recordStore.getRecord(6, data, 0);
      text = new String(data, 0, length);

      try {
         int index = 0;
         while(!text.equals("")) {
            // Timestamps are milliseconds since the epoch, so they are parsed as long.
            timestamps[index] = Long.parseLong(text.substring(0, text.indexOf(";")));
            text = text.substring(text.indexOf(";") + 1, text.length());
            ++index;
         }
      } catch (Exception e) {
      }

      // grid is null after releaseResources, and record 7 is then not read at all.
      if (grid != null) {
         length = recordStore.getRecord(7, data, 0);
         text = new String(data, 0, length);

         try {
            int profile = 0;
            // Three nested loops undo saveRecord's format: the text splits on "-" into profiles,
            // each profile on ":" into rows and each row on ";" into cells. "5;0;:1;2;:-" fills
            // grid[0][0] with 5 and 0 and grid[0][1] with 1 and 2; a fifth profile or tenth row
            // throws and ends the parse.
            while(!text.equals("")) {
               int row = 0;
               String block = text.substring(0, text.indexOf("-"));
               while(!block.equals("")) {
                  int column = 0;
                  String line = block.substring(0, block.indexOf(":"));
                  while(!line.equals("")) {
                     String cell = line.substring(0, line.indexOf(";"));
                     grid[profile][row][column] = (short)Integer.parseInt(cell);
                     line = line.substring(line.indexOf(";") + 1, line.length());
                     ++column;
                  }

                  block = block.substring(block.indexOf(":") + 1, block.length());
                  ++row;
               }

               text = text.substring(text.indexOf("-") + 1, text.length());
               ++profile;
            }
         } catch (Exception e) {
         }

      }
   }

   /**
    * Returns -10000 when the queue is empty, the same value mapKeyAction gives for unmapped keys.
    * Example: with 50 and 53 queued (eventCount 1) it returns 50, leaving 53 in slot 0 and
    * eventCount at 0.
    */
   public static final int popKey() {
      if (eventCount < 0) {
         return -10000;
      } else {
         // The oldest key is taken and the rest move up one slot.
         int key = eventQueue[0];
         for(int i = 0; i < eventCount; ++i) {
            eventQueue[i] = eventQueue[i + 1];
         }

         --eventCount;
         return key;
      }
   }

   /**
    * Empties the queue and forgets the held key. advanceStage calls it so keys pressed for one
    * screen never reach the next; eventQueue must already be allocated, or this throws.
    */
   public static final void clearKeys() {
      for(int i = 0; i < 4; ++i) {
         eventQueue[i] = -10000;
      }

      heldKey = -10000;
      eventCount = -1;
   }

   /**
    * Turns game actions into the digit key codes they stand for: UP to '2' (50), LEFT to '4' (52),
    * RIGHT to '6' (54), DOWN to '8' (56) and FIRE to '5' (53). Every action gives -10000 in state
    * 26, and also in states 30 and 37 while testPhase is 5.
    */
   public static final int mapKeyAction(int gameAction) {
      switch(gameAction) {
      case 1:
         if ((state == 30 || state == 37) && testPhase == 5) {
            return -10000;
         } else {
            return state == 26 ? -10000 : 50;
         }
      case 2:
         if ((state == 30 || state == 37) && testPhase == 5) {
            return -10000;
         } else {
            return state == 26 ? -10000 : 52;
         }
      case 5:
         if ((state == 30 || state == 37) && testPhase == 5) {
            return -10000;
         } else {
            return state == 26 ? -10000 : 54;
         }
      case 6:
         if ((state == 30 || state == 37) && testPhase == 5) {
            return -10000;
         } else {
            return state == 26 ? -10000 : 56;
         }
      case 8:
         if ((state == 30 || state == 37) && testPhase == 5) {
            return -10000;
         } else {
            return state == 26 ? -10000 : 53;
         }
      // Other actions, such as GAME_A to GAME_D, also give -10000, which no screen handles.
      default:
         return -10000;
      }
   }

   /**
    * Normalises a key code before queueing it. Codes 35 and up ('#', '*' and the digits 48 to 57)
    * and -8 are kept as they are; other codes become the soft keys -6 and -7 or a digit through
    * mapKeyAction, or -10000 when no mapping applies.
    */
   public final void keyPressed(int keyCode) {
      try {
         if (keyCode != -8 && keyCode < 35) {
            switch(keyCode) {
            // Codes 22 and -22 count as the right soft key (-7) unless the device reports a game
            // action for them; 21 and -21 likewise become the left soft key (-6).
            case -22:
            case 22:
               if (this.getGameAction(keyCode) == 0) {
                  keyCode = -7;
               } else {
                  keyCode = mapKeyAction(this.getGameAction(keyCode));
               }
               break;
            case -21:
            case 21:
               if (this.getGameAction(keyCode) == 0) {
                  keyCode = -6;
               } else {
                  keyCode = mapKeyAction(this.getGameAction(keyCode));
               }
               break;
            // The two soft key codes pass through unchanged.
            case -7:
            case -6:
               break;
            // Code -4 is taken as the right soft key only when the device reports it as FIRE, and
            // -1 as the left soft key in the same case; otherwise both go through the game action
            // mapping like other codes.
            case -4:
               if (this.getGameAction(keyCode) == 8) {
                  keyCode = -7;
               } else {
                  keyCode = mapKeyAction(this.getGameAction(keyCode));
               }
               break;
            case -1:
               if (this.getGameAction(keyCode) == 8) {
                  keyCode = -6;
               } else {
                  keyCode = mapKeyAction(this.getGameAction(keyCode));
               }
               break;
            // getGameAction throws IllegalArgumentException for a code the device does not know;
            // the catch then drops the press completely, heldKey included.
            default:
               keyCode = mapKeyAction(this.getGameAction(keyCode));
            }
         }

         heldKey = keyCode;
         // The queue holds at most four keys, and further presses are dropped from it. heldKey
         // still takes the latest key. Presses before initScreen allocates the queue throw here
         // and are swallowed.
         if (eventCount < 3) {
            ++eventCount;
            eventQueue[eventCount] = keyCode;
         }
      } catch (Exception e) {
      }

   }

   /**
    * Only the held key is cleared; presses already queued stay for popKey.
    */
   public final void keyReleased(int keyCode) {
      heldKey = -10000;
   }

   // The resource file starts with an entry count and an offset table; offsets are relative to the data after it.
   static final void loadResourceIndex() throws Exception {
      // A String's class is used only to reach getResourceAsStream; the path is absolute.
      InputStream stream = "/res/tm.bin".getClass().getResourceAsStream("/res/tm.bin");
      resourceCount = (short)readInt(stream);
      resourceOffsets = new short[resourceCount];

      for(int i = 0; i < resourceCount; ++i) {
         // Stored offsets count from the end of the header, so the header size is added: with 3
         // entries the header is 4 + 3 * 4 = 16 bytes and a stored 0 becomes 16. Positions are
         // kept as short, so they must stay below 32768.
         resourceOffsets[i] = (short)(readInt(stream) + resourceCount * 4 + 4);
      }

      stream.close();
   }

   /**
    * Returns entry index decoded as UTF-8. The entry ends where entry index + 1 starts, so index
    * must be below resourceCount - 1. tm.bin is reopened and skipped forward on every call.
    */
   static final String readResourceString(int index) throws Exception {
      InputStream stream = "/res/tm.bin".getClass().getResourceAsStream("/res/tm.bin");
      skipFully(stream, resourceOffsets[index]);
      byte[] bytes = new byte[resourceOffsets[index + 1] - resourceOffsets[index]];
      new DataInputStream(stream).readFully(bytes);
      stream.close();
      return new String(bytes, "UTF-8");
   }

   /**
    * Replaces strings with the '#'-terminated parts of text: "Title#Page 1#" gives two strings.
    * Text after the last '#' is dropped when indexOf returns -1 and the substring throws, and with
    * no parts strings stays null.
    */
   static final void splitStrings(String text) {
      Vector parts = new Vector();

      try {
         while(!text.equals("")) {
            parts.addElement(new String(text.substring(0, text.indexOf("#"))));
            text = text.substring(text.indexOf("#") + "#".length(), text.length());
         }
      } catch (Exception e) {
      }

      try {
         // The old array is dropped and collected before the new one is built, so two screens'
         // texts are not held together during the copy.
         strings = null;
         System.gc();
      } catch (Exception e) {
         e.printStackTrace();
      }

      if (parts.size() > 0) {
         strings = new String[(short)parts.size()];

         for(int i = 0; i < strings.length; ++i) {
            strings[i] = new String((String)parts.elementAt(i));
         }
      }

   }

   /**
    * Looks a text up by source: 0 and 1 decode UTF-8 byte arrays from the Texts tables at
    * textIndex, and 2 takes stringIndex from the current screen's strings. Any failure, such as an
    * index out of range, gives "" rather than an exception, so a missing text draws as nothing.
    */
   static final String getText(int source, int textIndex, int stringIndex, int unused) {
      String text = "";

      try {
         switch(source) {
         case 0:
            text = new String(Texts.primaryTexts[textIndex], "UTF-8");
            break;
         case 1:
            text = new String(Texts.secondaryTexts[textIndex], "UTF-8");
            break;
         case 2:
            if (strings != null) {
               text = strings[stringIndex];
            }
         }
      } catch (Exception e) {
      }

      return text;
   }

   /**
    * Count of the current screen's texts; strings must not be null here.
    */
   static final byte stringCount() {
      return (byte)strings.length;
   }

   /**
    * Big-endian 32-bit read: the bytes 0, 0, 1, 2 give 258.
    */
   static final int readInt(InputStream stream) throws IOException {
      return stream.read() << 24 | stream.read() << 16 | stream.read() << 8 | stream.read();
   }

   /**
    * One skip call may skip fewer bytes than asked, or none before the end, so this goes on until
    * count bytes are skipped; the end of the stream throws.
    */
   static final void skipFully(InputStream stream, long count) throws IOException {
      while(count > 0L) {
         long skipped = stream.skip(count);
         if (skipped <= 0L) {
            if (stream.read() < 0) {
               throw new EOFException();
            }

            skipped = 1L;
         }

         count -= skipped;
      }

   }

   /**
    * fontId is not consulted; every bitmap font shares one glyph order, so only the width tables
    * differ between fonts.
    */
   static final int charIndex(char c, byte fontId) {
      return charToGlyph(c);
   }

   /**
    * Maps a character to its glyph index in the font strips; the width tables in Define use the
    * same index, and glyphOffset sums them up to it.
    */
   static final int charToGlyph(char c) {
      int glyph = 0;
      switch(c) {
      case '!':
         glyph = 47;
         break;
      case '"':
         glyph = 49;
         break;
      case '\'':
         glyph = 48;
         break;
      case '(':
         glyph = 50;
         break;
      case ')':
         glyph = 51;
         break;
      case ',':
         glyph = 29;
         break;
      case '-':
         glyph = 43;
         break;
      case '.':
         glyph = 31;
         break;
      case '0':
         glyph = 42;
         break;
      case '1':
         glyph = 33;
         break;
      case '2':
         glyph = 34;
         break;
      case '3':
         glyph = 35;
         break;
      case '4':
         glyph = 36;
         break;
      case '5':
         glyph = 37;
         break;
      case '6':
         glyph = 38;
         break;
      case '7':
         glyph = 39;
         break;
      case '8':
         glyph = 40;
         break;
      case '9':
         glyph = 41;
         break;
      case ':':
         glyph = 32;
         break;
      case ';':
         glyph = 30;
         break;
      case '<':
         glyph = 27;
         break;
      case '>':
         glyph = 28;
         break;
      case '?':
         glyph = 45;
         break;
      case '\u00a1':
         glyph = 46;
         break;
      case '\u00bf':
         glyph = 44;
         break;
      // Ñ sits at 14, between N and O, so letters after N move up by one: 'A' gives 0, 'N' 13, 'O'
      // 15 and 'Z' 26.
      case '\u00d1':
         glyph = 14;
         break;
      default:
         // Letters follow A..N, with the slot after N taken by \u00d1.
         if ((glyph = c - 65) > 13) {
            ++glyph;
         }
      }

      return glyph;
   }

   /**
    * Width in pixels of c in font fontId. Fonts 4 to 10 read Define's tables and give space a
    * fixed width, since space has no glyph; any other id uses the system font. A character outside
    * a table gives 0 through the catch.
    */
   static final int charWidth(char c, byte fontId) {
      try {
         switch(fontId) {
         case 4:
            return c == ' ' ? 5 : Define.font4Widths[charIndex(c, fontId)];
         case 5:
            return c == ' ' ? 5 : Define.font5Widths[charIndex(c, fontId)];
         case 6:
            return c == ' ' ? 4 : Define.font6Widths[charIndex(c, fontId)];
         case 7:
            return c == ' ' ? 3 : Define.font7Widths[charIndex(c, fontId)];
         case 8:
            return c == ' ' ? 5 : Define.font8Widths[charIndex(c, fontId)];
         case 9:
            return c == ' ' ? 4 : Define.font9Widths[charIndex(c, fontId)];
         case 10:
            return c == ' ' ? 3 : Define.font10Widths[charIndex(c, fontId)];
         default:
            return font.charWidth(c);
         }
      } catch (Exception e) {
         return 0;
      }
   }

   // Horizontal offset of the glyph in the font strip: sum of the widths of all glyphs before it.
   static final int glyphOffset(char c, int fontId) {
      int offset = 0;
      int glyph = charIndex(c, (byte)fontId);
      // Example: glyph 2 in font 5 starts at font5Widths[0] + font5Widths[1]. Other font ids fall
      // through and give 0.
      switch(fontId) {
      case 4:
         for(int i = 0; i < glyph; ++i) {
            offset += Define.font4Widths[i];
         }
         break;
      case 5:
         for(int i = 0; i < glyph; ++i) {
            offset += Define.font5Widths[i];
         }
         break;
      case 6:
         for(int i = 0; i < glyph; ++i) {
            offset += Define.font6Widths[i];
         }
         break;
      case 7:
         for(int i = 0; i < glyph; ++i) {
            offset += Define.font7Widths[i];
         }
         break;
      case 8:
         for(int i = 0; i < glyph; ++i) {
            offset += Define.font8Widths[i];
         }
         break;
      case 9:
         for(int i = 0; i < glyph; ++i) {
            offset += Define.font9Widths[i];
         }
         break;
      case 10:
         for(int i = 0; i < glyph; ++i) {
            offset += Define.font10Widths[i];
         }
      }

      return offset;
   }

    /**
     * With a bitmap font the table widths are summed; with -1 the system font's widths are, and
     * that font is created here on first use so callers need not prepare it.
     */
    static final int textLength(String s, byte fontType) {
        int length = 0;
        int size = s.length();
        if (fontType != -1) {
            for (int i = 0; i < size; i++) {
                length += charWidth(s.charAt(i), fontType);
            }
            return length;
        }
        if (font == null) {
            font = Font.getFont(0, 0, Font.SIZE_SMALL);
            fontHeight = (byte) font.getHeight();
        }
        for (int i = 0; i < size; i++) {
            length += font.charWidth(s.charAt(i));
        }
        return length;
    }

    /**
     * System-font width of s plus offset pixels per character: two characters 5 and 6 wide with
     * offset 1 give 13.
     */
    static final int textWidth(String s, int offset) {
        int width = 0;
        int size = s.length();

        if (font == null) {
            font = Font.getFont(0, 0, Font.SIZE_SMALL);
            fontHeight = (byte) font.getHeight();
        }
        for (int i = 0; i < size; i++) {
            width += font.charWidth(s.charAt(i)) + offset;
        }
        return width;
    }

    // Maps the bitmap fonts 4..7 to the system font
    static final byte normalizeFont(byte font) {
        // Other ids, including -1 and the bitmap fonts 8 to 10, come back unchanged.
        switch (font) {
            case 4:
                font = -1;
                break;

            case 5:
                font = -1;
                break;

            case 6:
                font = -1;
                break;

            case 7:
                font = -1;
                break;

            default:
                break;
        }
        return font;
    }

    /**
     * Line height in pixels for a font id; -1 gives the system font height, creating that font if
     * needed. Unknown ids give 0, and wrapped lines in such a font advance only by their spacing.
     */
    static final byte fontSizeOf(byte fontType) {
        byte result = 0;
        switch (fontType) {
            case -1:
                if (font == null) {
                    font = Font.getFont(0, 0, Font.SIZE_SMALL);
                }
                if (fontHeight == -1) {
                    fontHeight = (byte) font.getHeight();
                }
                result = fontHeight;
                break;

            case 4:
                result = 15;
                break;

            case 5:
                result = 10;
                break;

            case 6:
                result = 6;
                break;

            case 7:
                result = 11;
                break;

            case 8:
                result = 15;
                break;

            case 9:
                result = 9;
                break;

            case 10:
                result = 6;
                break;

            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * Draws s in the small system font and returns its left x in logical coordinates. Anchor 1
     * centres on x and 2 right-aligns: with x 120 and a 60-pixel string, anchor 1 starts at 90.
     * The background box is fontHeight high.
     */
    static final int drawSystemText(Graphics g, String s, int x, int y, byte fontType, int anchor, Point2D clipStart,
            Point2D clipEnd, int bgColor) {
        int width = textWidth(s, 0);
        g.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
        switch (anchor) {
            case 1:
                x -= width >> 1;
                break;
            case 2:
                x -= width;
                break;
            default:
                break;
        }
        int drawX = x + offsetX;
        int drawY = y + offsetY;
        // The clip is the window from clipStart to clipEnd, both corners in logical coordinates;
        // without both, the whole 240x320 area.
        if (clipStart != null && clipEnd != null) {
            g.setClip(offsetX + clipStart.x, offsetY + clipStart.y, clipEnd.x - clipStart.x, clipEnd.y - clipStart.y);
        } else {
            g.setClip(offsetX, offsetY, 240, 320);
        }
        if (bgColor != -1) {
            g.setColor(bgColor);
            if (Define.OUTLINE_TEXT) {
                g.fillRect(drawX - 1, drawY - 1, width + 2, fontHeight + 2);
            } else {
                g.fillRect(drawX, drawY, width, fontHeight);
            }
        }
        // Black outline around the text
        if (Define.OUTLINE_TEXT && textColor == -1) {
            g.setColor(0);
            g.drawString(s, drawX - 1, drawY, 20);
            g.drawString(s, drawX + 1, drawY, 20);
            g.drawString(s, drawX, drawY - 1, 20);
            g.drawString(s, drawX, drawY + 1, 20);
        }
        if (textColor != -1) {
            g.setColor(textColor);
        } else {
            g.setColor(16777215);
        }
        g.drawString(s, drawX, drawY, 20);
        return drawX - offsetX;
    }

    /**
     * Draws s at logical x, y and returns its left x in logical coordinates. Font -1 uses the
     * system font; any other id draws glyphs from image strip fontType, one drawImageRegion call
     * per visible character. Anchors 1 and 2 centre or right-align on x; 4 and 5 do the same and
     * then switch to anchor 3, meaning x and y already include the screen offset and no clip is
     * set.
     */
    static final int drawText(Graphics g, String s, int x, int y, byte fontType, int anchor, Point2D clipStart,
            Point2D clipEnd, int bgColor) {
        int offset = 0;
        if (!customFontsEnabled) {
            fontType = normalizeFont(fontType);
        }
        // textWidth runs before setFont because it creates font when it is still null.
        if (fontType == -1) {
            int width = textWidth(s, 0);
            g.setFont(font);
            // The height is filled in here when the font already existed but its height was never
            // read.
            if (fontHeight == -1) {
                if (font == null) {
                    font = Font.getFont(0, 0, Font.SIZE_SMALL);
                }
                fontHeight = (byte) font.getHeight();
            }
            switch (anchor) {
                case 1:
                    x -= width >> 1;
                    break;
                case 2:
                    x -= width;
                    break;
                case 4:
                    x -= width >> 1;
                    anchor = 3;
                    break;
                case 5:
                    x -= width;
                    anchor = 3;
                    break;
                default:
                    break;
            }
            // Anchor 3 means the coordinates are already absolute
            if (anchor != 3) {
                x += offsetX;
                y += offsetY;
                if (clipStart != null && clipEnd != null) {
                    g.setClip(offsetX + clipStart.x, offsetY + clipStart.y, clipEnd.x - clipStart.x,
                            clipEnd.y - clipStart.y);
                } else {
                    g.setClip(offsetX, offsetY, 240, 320);
                }
            }
            // The background box is one pixel larger on each side when outlines are on, so it also
            // covers the outline strokes.
            if (bgColor != -1) {
                g.setColor(bgColor);
                if (Define.OUTLINE_TEXT) {
                    g.fillRect(x - 1, y - 1, width + 2, fontHeight + 2);
                } else {
                    g.fillRect(x, y, width, fontHeight);
                }
            }
            if (Define.OUTLINE_TEXT && textColor == -1) {
                g.setColor(0);
                g.drawString(s, x - 1, y, 20);
                g.drawString(s, x + 1, y, 20);
                g.drawString(s, x, y - 1, 20);
                g.drawString(s, x, y + 1, 20);
            }
            if (textColor != -1) {
                g.setColor(textColor);
            } else {
                g.setColor(16777215);
            }
            g.drawString(s, x, y, 20);
            return x - offsetX;
        }
        // Bitmap path: the width comes from the font tables, and an optional background box is
        // filled at fontSizeOf height before the glyphs are drawn.
        int width = textLength(s, fontType);
        switch (anchor) {
            case 1:
                x -= width >> 1;
                break;
            case 2:
                x -= width;
                break;
            case 4:
                x -= width >> 1;
                anchor = 3;
                break;
            case 5:
                x -= width;
                anchor = 3;
                break;
            default:
                break;
        }
        if (bgColor != -1) {
            g.setClip(offsetX, offsetY, 240, 320);
            g.setColor(bgColor);
            g.fillRect(x + offsetX, y + offsetY, width, fontSizeOf(fontType));
        }
        int length = s.length();
        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            int charWidth = charWidth(c, fontType);
            // Spaces only advance the pen, since the strips have no space glyph.
            if (c != ' ') {
                drawImageRegion(g, fontType, x + offset, y, charIndex(c, fontType), charWidth,
                        glyphOffset(c, fontType), clipStart, clipEnd, anchor);
            }
            offset += charWidth;
        }
        // Here x is still logical, shifted only by the anchor.
        return x;
    }

    // Word-wraps the text into lines of the given width; draws only when draw is set.
    // Returns the y position below the last line.
    static final short drawWrappedText(boolean draw, Graphics g, String s, int x, int y, int width, byte fontType,
            byte anchor, Point2D clipStart, Point2D clipEnd, byte lineSpacing) {
        int pos = 0;
        String line = "";
        String lineBeforeSpace = "";
        if (!customFontsEnabled) {
            fontType = normalizeFont(fontType);
        }
        // Every wrapped line advances y by this height plus lineSpacing.
        byte lineHeight = fontSizeOf(fontType);
        // The usable width is 4 pixels less than the width passed in.
        int maxWidth = width - 4;
        switch (anchor) {
            case 1:
            case 4:
                // For centred anchors x moves to the middle of the box, so drawText centres every
                // line there.
                x += maxWidth >> 1;
                break;
            default:
                break;
        }
        int lineWidth = 0;
        while (true) {
            // s must not be empty, as the first charAt runs before any length check.
            char c = s.charAt(pos++);
            // The last character never goes through the space logic below; it is appended here and
            // what remains is drawn as one or two lines.
            if (pos >= s.length()) {
                if (lineWidth > maxWidth) {
                    // lineBeforeSpace holds the line up to its recorded space, so the part after
                    // that space moves to a new line together with the last character.
                    if (lineBeforeSpace.length() > 0) {
                        if (draw) {
                            drawText(g, lineBeforeSpace, x, y, fontType, anchor, clipStart, clipEnd, -1);
                        }
                        String rest = line.substring(lineBeforeSpace.length() + 1) + c + " ";
                        y += lineHeight + lineSpacing;
                        if (draw) {
                            drawText(g, rest, x, y, fontType, anchor, clipStart, clipEnd, -1);
                        }
                    } else {
                        // No break point was recorded since the last wrap, so the line is split at
                        // its last space if it has one; a single long word is drawn whole.
                        String rest;
                        if ((rest = line + c).lastIndexOf(32) != -1) {
                            if (draw) {
                                drawText(g, rest.substring(0, rest.lastIndexOf(32)), x, y, fontType, anchor,
                                        clipStart, clipEnd, -1);
                            }
                            y += lineHeight + lineSpacing;
                            if (draw) {
                                drawText(g, rest.substring(rest.lastIndexOf(32) + 1, rest.length()), x, y, fontType,
                                        anchor, clipStart, clipEnd, -1);
                            }
                        } else if (draw) {
                            drawText(g, rest, x, y, fontType, anchor, clipStart, clipEnd, -1);
                        }
                    }
                } else {
                    String rest = line + c;
                    if (draw) {
                        drawText(g, rest, x, y, fontType, anchor, clipStart, clipEnd, -1);
                    }
                }
                return (short) (y + lineHeight + lineSpacing);
            }
            // Breaks are decided only at spaces and at the last character. Example with 10-pixel
            // glyphs and maxWidth 50: "aaa bbb ccc" keeps "aaa bbb" (70 px) until the second
            // space, then draws "aaa" and carries "bbb " on; at the last 'c' the line "bbb ccc" is
            // split at its space into "bbb" and "ccc".
            if (c == ' ') {
                if (lineWidth > maxWidth) {
                    if (lineBeforeSpace.length() > 0) {
                        if (draw) {
                            drawText(g, lineBeforeSpace, x, y, fontType, anchor, clipStart, clipEnd, -1);
                        }
                        y += lineHeight + lineSpacing;
                        lineWidth = textLength(line = line.substring(lineBeforeSpace.length() + 1) + " ", fontType);
                        lineBeforeSpace = "";
                        continue;
                    }
                    // Without a recorded break point the line is split at its own last space
                    // instead, and the part after it starts the next line with the space just
                    // read.
                    if (line.lastIndexOf(32) != -1) {
                        if (draw) {
                            drawText(g, line.substring(0, line.lastIndexOf(32)), x, y, fontType, anchor, clipStart,
                                    clipEnd, -1);
                        }
                        y += lineHeight + lineSpacing;
                        lineWidth = textLength(line = line.substring(line.lastIndexOf(32) + 1, line.length()) + " ",
                                fontType);
                        lineBeforeSpace = "";
                        continue;
                    }
                    // A line holding no space is drawn as it is and the next line starts empty, so
                    // one overlong word keeps its full width.
                    if (draw) {
                        drawText(g, line, x, y, fontType, anchor, clipStart, clipEnd, -1);
                    }
                    y += lineHeight + lineSpacing;
                    line = "";
                    lineWidth = 0;
                    lineBeforeSpace = "";
                    continue;
                }
                // The width still fits, so the line up to here becomes the break point for the
                // next overflow.
                lineBeforeSpace = line;
                line = line + " ";
                lineWidth += charWidth(' ', fontType);
                continue;
            }
            line = line + c;
            lineWidth += charWidth(c, fontType);
        }
    }

    /**
     * Packs four signed bytes into one big-endian int after lifting each negative byte into
     * 0..255: the bytes -1, 0, 1, 0 give 0xFF000100.
     */
    static final int bytesToInt(int a, int r, int g, int b) {
        if (a < 0) {
            a += 256;
        }
        if (r < 0) {
            r += 256;
        }
        if (g < 0) {
            g += 256;
        }
        if (b < 0) {
            b += 256;
        }
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Reads im.bin's header only while images is still null: a count, then one big-endian end
     * offset per image. Image k spans from entry k - 1, or from 0 for k 0, up to entry k, measured
     * after the header.
     */
    static final void loadImageIndex() throws Exception {
        if (images == null) {
            images = new Image[49];
            for (int i = 0; i < 49; i++) {
                images[i] = null;
            }
            InputStream is = "/res".getClass().getResourceAsStream("/res/im.bin");
            imageCount = (byte) readInt(is);
            imageOffsets = new int[imageCount];
            byte[] header = new byte[4 * imageCount];
            new DataInputStream(is).readFully(header);
            int pos = 0;
            for (int k = 0; k < imageCount; k++) {
                imageOffsets[k] = bytesToInt(header[pos], header[pos + 1], header[pos + 2], header[pos + 3]);
                images[k] = null;
                pos += 4;
            }
            is.close();
        }
    }

    /**
     * Loads image id from im.bin into images[id], replacing whatever was there. Example: with end
     * offsets 100 and 250, id 1 is 150 bytes starting 100 bytes past the header. loadImageIndex
     * must have run first.
     */
    static final void loadImage(int id) throws Exception {
        InputStream is = "/res".getClass().getResourceAsStream("/res/im.bin");
        byte[] data = null;
        // Image data follows the count and the offset table
        if (id == 0) {
            data = new byte[imageOffsets[id]];
            skipFully(is, (4 + imageCount * 4));
        } else {
            data = new byte[imageOffsets[id] - imageOffsets[id - 1]];
            skipFully(is, (4 + imageCount * 4) + imageOffsets[id - 1]);
        }
        new DataInputStream(is).readFully(data);
        images[id] = Image.createImage(data, 0, data.length);
        is.close();
    }

    /**
     * Reads imd.bin's header on every call, in the same layout as im.bin. resetGameData drops
     * spriteOffsets, so this must run again before loadSprite in the next game.
     */
    static final void loadSpriteIndex() throws Exception {
        InputStream is = "/res".getClass().getResourceAsStream("/res/imd.bin");
        spriteCount = (byte) readInt(is);
        spriteOffsets = new int[spriteCount];
        byte[] header = new byte[4 * spriteCount];
        new DataInputStream(is).readFully(header);
        int pos = 0;
        for (int k = 0; k < spriteCount; k++) {
            spriteOffsets[k] = bytesToInt(header[pos], header[pos + 1], header[pos + 2], header[pos + 3]);
            pos += 4;
        }
        is.close();
    }

    /**
     * Loads one picture of the current difficulty's set into slot 21, the only slot it uses. The
     * old picture is dropped and collected first, so the two are not held at once.
     */
    static final void loadSprite(int id) throws Exception {
        try {
            if (images[21] != null) {
                images[21] = null;
                System.gc();
            }
        } catch (Exception e) {
            /* empty block */
        }
        InputStream is = "/res".getClass().getResourceAsStream("/res/imd.bin");
        // Example: id 3 at difficulty 2 reads sprite 3 + 24 = 27.
        int offset = id;
        // Each difficulty has its own set of 12 images
        switch (difficulty) {
            case 1:
                offset += 12;
                break;

            case 2:
                offset += 24;
                break;

            default:
                break;
        }
        byte[] data = null;
        if (offset == 0) {
            data = new byte[spriteOffsets[offset]];
            skipFully(is, (4 + spriteCount * 4));
        } else {
            data = new byte[spriteOffsets[offset] - spriteOffsets[offset - 1]];
            skipFully(is, (4 + spriteCount * 4) + spriteOffsets[offset - 1]);
        }
        new DataInputStream(is).readFully(data);
        images[21] = Image.createImage(data, 0, data.length);
        is.close();
        ensureImage(-1);
    }

    /**
     * Loads image id only when its slot is empty, so calling it every frame costs nothing. Ids 4,
     * 6, 7 and 40 are never loaded here: fonts 4, 6 and 7 are drawn with the system font while
     * customFontsEnabled is false, and drawSprite returns early for id 40 while its slot is empty.
     * Negative ids do nothing, and a failed load leaves the slot null.
     */
    static final void ensureImage(int id) throws Exception {
        if (id >= 0) {
            if (images[id] == null) {
                if (id == 4) {
                    return;
                }
                if (id == 6) {
                    return;
                }
                if (id == 7) {
                    return;
                }
                if (id == 40) {
                    return;
                }
                try {
                    loadImage(id);
                } catch (Exception ex) {
                    return;
                }
            }
        }
    }

    /**
     * Drops image id and asks for a collection, only when it is loaded.
     */
    static final void releaseImage(int id) {
        if (images[id] != null) {
            images[id] = null;
            System.gc();
        }
    }

    /**
     * Draws image id at logical x, y, or one cell of it when the id is a sprite sheet: each id
     * sets a cell size w by h and a column and row from frame, and the clip then shows only that
     * cell. Returns the logical x used, or -1 when a drawn fallback replaced a missing image or
     * nothing was drawn.
     */
    static final short drawSprite(Graphics g, int id, int x, int y, int frame, Point2D imagePosition, Point2D imageEnd, int color) {
        short w = 240;
        short h = 320;
        Point2D start = null;
        Point2D end = null;
        short col = -1;
        short row = -1;
        int xOffset = x + offsetX;
        int yOffset = y + offsetY;
        // These images have a drawn fallback when not loaded
        if (images[id] == null && id != 22 && id != 25 && id != 27 && id != 29 && id != 31) {
            return -1;
        }
        if (imagePosition != null) {
            start = new Point2D(imagePosition.x + offsetX, imagePosition.y + offsetY);
        }
        if (imageEnd != null) {
            end = new Point2D(imageEnd.x + offsetX, imageEnd.y + offsetY);
        }
        switch (id) {
            // Full-screen pictures are centred on the 240x320 area and then shifted by x and y,
            // which callers pass as 0.
            case 0:
            case 1:
            case 2:
            case 44:
            case 46:
            case 47:
            case 48: {
                xOffset += 120 - (images[id].getWidth() >> 1);
                yOffset += 160 - (images[id].getHeight() >> 1);
                break;
            }
            // Arrow sheet of 32x32 cells, four rows per column: frame 6 selects column 1, row 2,
            // so the sheet is drawn at x - 32, y - 64.
            case 3: {
                w = 32;
                h = 32;
                col = (short) (frame >> 2);
                row = (short) (frame % 4);
                break;
            }
            // Menu strips are one column of stacked cells picked by frame: for id 11, frame 2
            // draws the sheet 62 pixels above y so its third 31-pixel cell shows.
            case 11: {
                w = 240;
                h = 31;
                col = -1;
                row = (short) frame;
                xOffset += 120 - (images[id].getWidth() >> 1);
                break;
            }
            case 12: {
                w = 173;
                h = 27;
                col = -1;
                row = (short) frame;
                // Ids 12 and 13 are centred only when x is 0; any other x is kept as given.
                if (xOffset == offsetX) {
                    xOffset += 120 - (images[id].getWidth() >> 1);
                }
                break;
            }
            case 13: {
                w = 140;
                h = 12;
                col = -1;
                row = (short) frame;
                if (xOffset == offsetX) {
                    xOffset += 120 - (images[id].getWidth() >> 1);
                }
                break;
            }
            case 14: {
                w = 240;
                h = 30;
                col = -1;
                row = (short) frame;
                xOffset += 120 - (images[id].getWidth() >> 1);
                break;
            }
            case 15: {
                w = 240;
                h = 24;
                col = -1;
                row = (short) frame;
                xOffset += 120 - (images[id].getWidth() >> 1);
                break;
            }
            case 16: {
                w = 240;
                h = 16;
                col = -1;
                row = (short) frame;
                xOffset += 120 - (images[id].getWidth() >> 1);
                break;
            }
            // A row of 16x16 cells, with frame as the column.
            case 20: {
                w = 16;
                h = 16;
                col = (short) frame;
                row = -1;
                break;
            }
            // Loaded, id 22 has 38x57 cells, three rows per column. Missing, only frames 0 to 2
            // get an ellipse filled red, blue or green with a black edge, and higher frames draw
            // nothing.
            case 22: {
                if (images[id] != null) {
                    w = 38;
                    h = 57;
                    col = (short) (frame / 3);
                    row = (short) (frame % 3);
                    break;
                }
                short variant = (short) (frame / 3);
                short colorIndex = (short) (frame % 3);
                if (variant > 0) {
                    return -1;
                }
                switch (colorIndex) {
                    case 0:
                        g.setColor(16711680);
                        break;
                    case 1:
                        g.setColor(255);
                        break;
                    case 2:
                        g.setColor(65280);
                        break;
                    default:
                        break;
                }
                short cx = (short) xOffset;
                short cw = 240;
                short cy = (short) yOffset;
                short ch = 320;
                // The fallback clip starts as a 240x320 box at the ellipse position and is cut to
                // the screen and the optional window, as the general clip below is.
                if (xOffset < offsetX) {
                    cx = offsetX;
                    cw = (short) (240 - (offsetX - xOffset));
                }
                if (yOffset < offsetY) {
                    cy = offsetY;
                    ch = (short) (320 - (offsetY - yOffset));
                }
                if (cx + cw > 240 + offsetX) {
                    cw = (short) (240 + offsetX - cx);
                }
                if (cy + ch > 320 + offsetY) {
                    ch = (short) (320 + offsetY - cy);
                }
                if (imagePosition != null) {
                    if (cx < start.x) {
                        cx = start.x;
                        cw = (short) (240 - (start.x - xOffset));
                    }
                    if (cy < start.y) {
                        cy = start.y;
                        ch = (short) (320 - (start.y - yOffset));
                    }
                }
                if (imageEnd != null) {
                    if (cx + cw > end.x) {
                        cw = (short) (end.x - cx);
                    }
                    if (cy + ch > end.y) {
                        ch = (short) (end.y - cy);
                    }
                }
                g.setClip(cx, cy, cw, ch);
                g.fillArc(xOffset, yOffset, 38, 57, 0, 360);
                g.setColor(0);
                g.drawArc(xOffset, yOffset, 38, 57, 0, 360);
                return -1;
            }
            // A row of 15x25 cells, with frame as the column.
            case 24: {
                w = 15;
                h = 25;
                col = (short) frame;
                row = -1;
                break;
            }
            // Id 25 is a single 74x10 bar; when missing, a red box with a black frame takes its
            // place.
            case 25: {
                if (images[id] != null) {
                    w = 74;
                    h = 10;
                    break;
                }
                g.setClip(offsetX, offsetY, 240, 320);
                g.setColor(16711680);
                g.fillRect(xOffset, yOffset, 74, 10);
                g.setColor(0);
                g.drawRect(xOffset, yOffset, 74, 10);
                return -1;
            }
            // Ten-pixel cells stacked by frame; the score table draws frame 1 for scrolling up, 0
            // for down, 3 for left and 2 for right.
            case 26: {
                w = 10;
                h = 10;
                col = -1;
                row = (short) frame;
                break;
            }
            // The 199x228 panel behind menus and prompts; when missing, a red box of that size is
            // drawn. A loaded panel keeps the 240x320 cell, so it is drawn whole.
            case 27: {
                if (images[27] == null) {
                    g.setClip(offsetX, offsetY, 240, 320);
                    g.setColor(16711680);
                    g.fillRect(xOffset, yOffset, 199, 228);
                    g.setColor(0);
                    g.drawRect(xOffset, yOffset, 199, 228);
                    return -1;
                }
                break;
            }
            // Sound toggle sprite in 53x24 columns: the menus pass frame 0 with sound on and 1
            // with it off.
            case 28: {
                w = 53;
                h = 24;
                col = (short) frame;
                row = -1;
                break;
            }
            // Ids 29 and 31 have two-state fallbacks: frame 0 takes one fill colour and any other
            // frame a second one.
            case 29: {
                if (images[id] != null) {
                    w = 60;
                    h = 23;
                    col = -1;
                    row = (short) frame;
                    break;
                }
                g.setClip(offsetX, offsetY, 240, 320);
                if (frame == 0) {
                    g.setColor(5855577);
                } else {
                    g.setColor(10692944);
                }
                g.fillRect(xOffset, yOffset, 60, 23);
                g.setColor(0);
                g.drawRect(xOffset, yOffset, 60, 23);
                return -1;
            }
            // Id 30 is drawn whole and centred horizontally; the given x is replaced and y kept.
            case 30: {
                w = (short) images[id].getWidth();
                h = (short) images[id].getHeight();
                xOffset = (240 - images[id].getWidth()) / 2 + offsetX;
                break;
            }
            case 31: {
                if (images[id] != null) {
                    w = 51;
                    h = 31;
                    col = -1;
                    row = (short) frame;
                    break;
                }
                g.setClip(offsetX, offsetY, 240, 320);
                if (frame == 0) {
                    g.setColor(13505286);
                } else {
                    g.setColor(445958);
                }
                g.fillRect(xOffset, yOffset, 51, 31);
                g.setColor(0);
                g.drawRect(xOffset, yOffset, 51, 31);
                return -1;
            }
            // Ids 37 to 39 share 47x27 cells stacked by frame.
            case 37:
            case 38:
            case 39: {
                w = 47;
                h = 27;
                col = -1;
                row = (short) frame;
                break;
            }
            // Id 40 has 199x199 cells stacked by frame.
            case 40: {
                w = 199;
                h = 199;
                col = -1;
                row = (short) frame;
                break;
            }
            // Any other id, including the icons drawn with frame -1, keeps col and row at -1, so
            // the whole image is drawn and only clipped to a 240x320 box from x, y.
            default:
                break;
        }
        // The clip is the cell rectangle cut to the 240x320 screen and then to the optional window
        // from imagePosition to imageEnd. Example: xOffset 10 left of offsetX with w 32 gives cx
        // = offsetX and cw 22.
        short cx = (short) xOffset;
        short cw = w;
        short cy = (short) yOffset;
        short ch = h;
        if (xOffset < offsetX) {
            cx = offsetX;
            cw = (short) (w - (offsetX - xOffset));
        }
        if (yOffset < offsetY) {
            cy = offsetY;
            ch = (short) (h - (offsetY - yOffset));
        }
        if (cx + cw > 240 + offsetX) {
            cw = (short) (240 + offsetX - cx);
        }
        if (cy + ch > 320 + offsetY) {
            ch = (short) (320 + offsetY - cy);
        }
        if (imagePosition != null) {
            if (cx < start.x) {
                cx = start.x;
                cw = (short) (w - (start.x - xOffset));
            }
            if (cy < start.y) {
                cy = start.y;
                ch = (short) (h - (start.y - yOffset));
            }
        }
        if (imageEnd != null) {
            if (cx + cw > end.x) {
                cw = (short) (end.x - cx);
            }
            if (cy + ch > end.y) {
                ch = (short) (end.y - cy);
            }
        }
        g.setClip(cx, cy, cw, ch);
        // Shift the sheet so that the selected cell lands in the clip
        g.drawImage(images[id], xOffset - ((col >= 0) ? (col * w) : 0), yOffset - ((row >= 0) ? (row * h) : 0), 0);
        // A colour other than -1 outlines the visible cell, after the clip is widened again to the
        // whole area.
        if (color != -1) {
            g.setClip(offsetX, offsetY, 240, 320);
            g.setColor(color);
            g.drawRect(cx, cy, cw, ch);
        }
        return (short) (xOffset - offsetX);
    }

    // Draws a strip of an image, clipped to the screen and to the optional clip corners
    static final void drawImageRegion(Graphics g, int imgid, int x, int y, int glyph, int glyphWidth, int sourceX, Point2D clipTL, Point2D clipBR, int anchor)
    {
        // drawText calls this for each bitmap glyph: imgid is the font strip, sourceX the glyph's
        // start in it and glyphWidth the clip width, so only one glyph shows. Example: a glyph at
        // sourceX 37, 8 wide, draws the strip at x - 37 through an 8-pixel clip at x.
        int width = 240;
        int height = 320;
        int clipX = 0;
        int clipY = 0;
        int clipWidth = 0;
        int clipHeight = 0;
        Point2D clipStart = null;
        Point2D clipEnd = null;

        // anchor 3: coordinates are used as given, without offset or clipping
        if(anchor != 3)
        {
            x += offsetX;
            y += offsetY;
        }

        if(clipTL != null) clipStart = new Point2D(offsetX + clipTL.x, offsetY + clipTL.y);
        if(clipBR != null) clipEnd = new Point2D(offsetX + clipBR.x, offsetY + clipBR.y);

        // The glyph height depends on the strip image. Ids with no case keep the full 320.
        width = (short)glyphWidth;
        switch(imgid)
        {
        case 4:
            height = 15;
            break;
        case 8:
            height = 15;
            break;
        case 5:
            height = 10;
            break;
        case 6:
            height = 6;
            break;
        case 7:
            height = 11;
            break;
        case 9:
            height = 9;
            break;
        case 10:
            height = 6;
            break;
        default:
            break;
        }

        clipX = (short)x;
        clipY = (short)y;
        clipWidth = width;
        clipHeight = (short)height;

        // With anchor 3 none of the clamping runs, and the clip is just the glyph box at the given
        // absolute position.
        if(anchor != 3)
        {
            if(x < offsetX)
            {
                clipX = offsetX;
                clipWidth = (short)(width - (offsetX - x));
            }

            if(y < offsetY)
            {
                clipY = offsetY;
                clipHeight = (short)(height - (offsetY - y));
            }

            // Clamps the right and bottom edges to the 240x320 area shifted by offsetX, offsetY.
            if((clipX + clipWidth) > (240 + offsetX)) clipWidth = (short)((240 + offsetX) - clipX);
            if((clipY + clipHeight) > (320 + offsetY)) clipHeight = (short)((320 + offsetY) - clipY);

            // Corner boxes are given without the screen offset and were shifted by offsetX, offsetY above.
            if(clipTL != null)
            {
                if(clipX < clipStart.x)
                {
                    clipX = clipStart.x;
                    clipWidth = (short)(glyphWidth - (clipStart.x - x));
                }
                if(clipY < clipStart.y)
                {
                    clipY = clipStart.y;
                    clipHeight = (short)(height - (clipStart.y - y));
                }
            }
            if(clipBR != null)
            {
                if((clipX + clipWidth) > clipEnd.x) clipWidth = (short)(clipEnd.x - clipX);
                if((clipY + clipHeight) > clipEnd.y) clipHeight = (short)(clipEnd.y - clipY);
            }
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
        g.drawImage(images[imgid], x - sourceX, y, 0);
    }

    /**
     * Draws image imgid, in practice the background image 2, with optional clip corners and
     * outline colour. When it is missing the area is filled white instead; in that branch clipBR
     * is used as a width and height, and without both corners the whole canvas, margins included,
     * is cleared.
     */
    static final void drawBackground(Graphics g, int imgid, Point2D clipTL, Point2D clipBR, int color)
    {
        if(images == null || images[imgid] == null)
        {
            if(clipTL != null && clipBR != null)
            {
                g.setClip(clipTL.x + offsetX, clipTL.y + offsetY, clipBR.x, clipBR.y);
                g.setColor(0xFFFFFF);
                g.fillRect(clipTL.x + offsetX, clipTL.y + offsetY, clipBR.x, clipBR.y);
            }
            else
            {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, screenWidth, screenHeight);
            }
        }
        else
        {
            drawSprite(g, imgid, 0, 0, 0, clipTL, clipBR, color);
        }
    }

    /**
     * Fills a bar of barWidth by barHeight at logical x, y, optionally with a white frame.
     */
    static final void drawBar(Graphics g, int y, int barHeight, int x, int barWidth, boolean withFrame, int color)
    {
        g.setClip(offsetX, offsetY, 240, 320);

        g.setColor(color);
        g.fillRect(x + offsetX, y + offsetY, barWidth, barHeight);

        if(withFrame)
        {
            // drawRect covers height + 1 rows, so the height is cut by one first to keep the frame
            // inside the fill.
            barHeight--;
            g.setColor(0xFFFFFF);
            g.drawRect(x + offsetX, y + offsetY, barWidth, barHeight);
        }
    }

    static final void drawPauseIcon(Graphics g)
    {
        try
        {
            // The -1 pair means the position is not yet set. The first call places the pause icon
            // at the bottom left from the image height. Exceptions are swallowed, so a missing
            // image just draws nothing.
            if(pauseIconY == -1 && pauseIconX == -1)
            {
                pauseIconY = (short)(320 - images[19].getHeight());
                pauseIconX = 1;
            }
            drawSprite(g, 19, pauseIconX, pauseIconY, -1, null, null, -1);
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Draws the select icon, image 17, at the bottom left. Its height also sizes the bottom bar in
     * updateAndPaint and places the panel on the menu screens.
     */
    static final void drawSelectIcon(Graphics g)
    {
        try
        {
            if(selectIconY == -1 && selectIconX == -1)
            {
                selectIconY = (short)(320 - images[17].getHeight());
                selectIconX = 1;
            }
            drawSprite(g, 17, selectIconX,  selectIconY, -1, null, null, -1);
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Draws the back icon, image 18, at the bottom right, placed from its width and height on the
     * first call.
     */
    static final void drawBackIcon(Graphics g)
    {
        try
        {
            if(backIconY == -1 && backIconX == -1)
            {
                backIconY = (short)(320 - images[18].getHeight());
                backIconX = (short)(240 - images[18].getWidth());
            }

            drawSprite(g, 18, backIconX,  backIconY, -1, null, null, -1);
        }
        catch(Exception e)
        {
        }
    }

    /**
     * In name entry this icon takes the back icon's corner while there is text to erase: the right
     * soft key then erases a letter, and it leaves the screen once the text is empty.
     */
    static final void drawDeleteIcon(Graphics g)
    {
        try
        {
            // The first call places the delete icon in the bottom right corner, using the image
            // size.
            if(deleteIconY == -1 && deleteIconX == -1)
            {
                deleteIconY = (short)(320 - images[43].getHeight());
                deleteIconX = (short)(240 - images[43].getWidth());
            }
            drawSprite(g, 43, deleteIconX, deleteIconY, -1, null, null, -1);
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Called when the canvas is hidden, for example by an incoming call. During a task screen it
     * queues the left soft key, so the task's next frame sees the same input as a press of that
     * key.
     */
    public final void hideNotify()
    {
        try
        {
            // Outside states 29 to 37 nothing is queued.
            if(state < 29 || state > 37) return;

            // The queue is emptied first, so the soft key is the only key the task reads next.
            clearKeys();

            // Queue the left soft key (-6)
            heldKey = -6;

                        if(eventCount < 3)
                        {
                                eventCount++;
                                eventQueue[eventCount] = heldKey;
                        }
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Called by the platform for each repaint request; an exception thrown while updating or
     * drawing ends only that frame.
     */
    public final void paint(Graphics g)
    {
        try
        {
            updateAndPaint(g, paintEnabled);
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Creates a player for /res/s<track>.mid, so track 8 opens /res/s8.mid, set to play once and
     * prefetched. The canvas listens for its events to learn when playback stops.
     */
    static final void loadMidi(int track)
        throws Exception
    {
        player = Manager.createPlayer("m".getClass().getResourceAsStream("/res/s" + track + ".mid"), "audio/midi");
        player.setLoopCount(1);
        player.prefetch();
        player.addPlayerListener(instance);
    }

    /**
     * Stops, closes and drops the player so its resources are freed before another is created.
     */
    static final void stopMidi(int track)
        throws Exception
    {
        if(player != null)
        {
            player.stop();
            player.close();
            player = null;
            System.gc();
        }
    }

  /**
   * Plays track when sound is on. The same track restarts on the existing player; another track
   * replaces the player. Errors such as a missing file are swallowed and leave no music playing.
   */
  static final void playMidi(int track)
  {
    try
    {
        if(soundOn)
        {
            // midiPlaying acts as a playing flag here. A new track starts only when nothing is
            // playing, except track 2, which always starts.
            if(midiPlaying == 0 || track == 2)
            {
                if(currentMusic != track)
                {
                    stopMidi(-1);
                    loadMidi(track);
                }
                else
                {
                    player.stop();
                }
                player.start();

                currentMusic = (byte)track;
                midiPlaying = 1;
            }
        }
    }
    catch(Exception e)
    {
    }
  }

    public final void playerUpdate(Player sourcePlayer, String event, Object eventData)
    {
        // Clears the flag so the next playMidi call may start a track, unless the event comes
        // late from a player stopped before the current one started.
        if((event == "stopped" || event == "endOfMedia") && (player == null || player.getState() != Player.STARTED)) midiPlaying = 0;
        // A host that closes the player at the end of its media gets a new one for the next track.
        if(sourcePlayer == player && sourcePlayer.getState() == Player.CLOSED)
        {
            player = null;
            currentMusic = -1;
        }
    }

    /**
     * Pushes the current state onto the ten-slot history in stageHistory, so the oldest entry in
     * stageHistory[9] is lost. stageHistory must hold at least ten bytes.
     */
    static final void advanceStage(byte newState)
    {
          screenDirty = true;

    for(int t = 8; t >= 0; --t) stageHistory[t + 1] = stageHistory[t];
        stageHistory[0] = state;
        state = newState;

        // States -1 and 0 load no texts; any other state replaces strings with tm.bin entry number
        // state, so state ids double as resource indexes.
        if(state != -1 && state != 0)
        {
            try
            {
                splitStrings(readResourceString(state));
            }
            catch(Exception e)
            {
            }
        }

        // Keys pressed for the old screen are dropped and the loading bar starts over, and
        // stateFrames 0 makes the new screen run its step 1 on the next frame.
        clearKeys();
        resetLoadingBar();

        stateFrames = 0;
        areaIndex = 0;
        counter = 0;
    }

    /**
     * Returns to the most recent screen in stageHistory and shifts the rest forward, filling the
     * last slot with -1. Unlike advanceStage it keeps queued keys and the loading bar. With an
     * empty history state becomes -1, which ends the run loop.
     */
    static final void popStage()
    {
          screenDirty = true;

          state = stageHistory[0];

          for(int t = 0; t < 10; t++)
          {
            if(t != 9) stageHistory[t] = stageHistory[t + 1];
            else stageHistory[t] = -1;
          }

            // States -1 and 0 keep the texts already loaded, as in advanceStage.
            if(state != -1 && state != 0)
            {
                try
                {
                    splitStrings(readResourceString(state));
                }
                catch(Exception e)
                {
                }
            }

            stateFrames = 0;
            areaIndex = 0;
            counter = 0;

    }

    /**
     * Marks the bar for a fresh start; drawLoadingScreen recomputes its step on the next call.
     */
    static final void resetLoadingBar()
    {
        barProgress = 0;
        barStep = barMax = -1;
    }

    /**
     * Draws a loading screen with a message, or image 42, and a progress bar that grows by one
     * step per call. The step is barMax / steps from the first call after resetLoadingBar: with
     * steps 8 it is 220 / 8 = 27, so eight calls fill 216 of the 220 pixels.
     */
    static final void drawLoadingScreen(Graphics g, int steps, int extra, boolean withBackground, String message)
    {
        try
        {
            if(screenWidth == -1 || screenHeight == -1) return;

            g.setClip(0, 0, screenWidth, screenHeight);

            // Set up only after resetLoadingBar, so one sequence of calls shares a step size.
            if((barMax == -1 && barStep == -1) || barMax < 0)
            {
                barProgress = 0;
                barMax = 220;
                barStep = (short)(barMax / steps);
            }

            if(withBackground)
            {
                // Default background
                g.setColor(0x00FFFFFF);
                g.fillRect(0, 0, screenWidth, screenHeight);
                if(images != null && images[2] != null) drawBackground(g, 2, null, null, -1);
            }

            byte textFontSize = fontSizeOf(normalizeFont((byte)4));
            int by = 320 - textFontSize * 4;

            // During startup step 1 the image index and fonts are not loaded yet, so the message
            // is drawn with the platform's own drawString.
            if(state == 0 && stateFrames == 1)
            {
                g.setColor(0x00000000);
                g.drawString(message, offsetX + 120 - (20), offsetY + by, 0x00000014);
            }
            else
            {
                // Once image 42 is loaded it is drawn in place of the message text.
                if(images[42] != null)
                {
                    drawSprite(g, 42, 120 - (images[42].getWidth() >> 1), by, -1, null, null, -1);
                }
                else
                {
                    drawText(g, message, 120, by, (byte)4, 1, null, null, -1);
                }
            }

            by += (textFontSize * 2);

            // Progress bar frame and fill
            g.setClip(offsetX, offsetY, 240, 320);

            g.setColor(0x00FF0000);
            g.drawRect(offsetX + 10, by + offsetY, 220, textFontSize);

            barProgress += barStep;
            // The fill starts 2 pixels inside the frame on the left and 3 below its top, and is 5
            // pixels shorter than textFontSize.
            g.fillRect(offsetX + 12, by + 3 + offsetY, barProgress - 3, textFontSize - 5);
        }
        catch(Exception e)
        {
        }
    }

    // Draws a menu item (skin image or coloured button), its text and its arrows; returns the text's vertical offset
    static final int drawMenuItem(boolean drawSkin, Graphics g, String textContent, byte textFont, int textAlign,
        int skinId, int skinFrame, int fillColor,
        int width, int height,
        int x, int y, int padding,
        byte leftArrow, byte rightArrow, Point2D clipTL, Point2D clipBR, int borderColor)
    {
        // startX tracks where the button's left edge ends up, either drawSprite's return for a
        // skin image or a centred x for colour buttons 12 and 13; the text and arrows are placed
        // from it.
        int startX = x;
        byte textFontSize = 0;
        int textOffset = 0;
        int color = fillColor;

        g.setClip(offsetX, offsetY, 240, 320);

        // A skinFrame or fillColor of -1 means no button, only text and arrows. Menus pass frame
        // -1 for unselected rows with empty text, so those rows draw nothing at all.
        if(fillColor != -1 && skinFrame != -1)
        {
            // A loaded skin image is preferred; drawSkin false forces the coloured fallback below.
            if(skinId >= 0 && images[skinId] != null && drawSkin)
            {
                startX = drawSprite(g, skinId, x, y, skinFrame, clipTL, clipBR, borderColor);
            }
            else
            {
                // -2: pick the button color from the skin and frame
                if(fillColor == -2)
                {
                    switch(skinId)
                    {
                    case 11:
                        switch(skinFrame)
                        {
                        case 0:
                            color = 0x00E30000;
                            break;
                        case 1:
                            color = 0x0000B20F;
                            break;
                        case 2:
                            color = 0x00FF7CF3;
                            break;
                        case 3:
                            color = 0x0054C2FF;
                            break;
                        case 4:
                            color = 0x00CF66C7;
                            break;
                        case 5:
                            color = 0x00FFA15D;
                            break;
                        default:
                            color = -1;
                            break;
                        }
                        break;
                    case 12:
                        switch(skinFrame)
                        {
                        case 0:
                            color = 0x00FF3333;
                            break;
                        case 1:
                            color = 0x00FF3333;
                            break;
                        case 2:
                            color = 0x00FF3333;
                            break;
                        case 3:
                            color = 0x00AFF2FF;
                            break;
                        case 4:
                            color = 0x00F2FDFF;
                            break;
                        case 5:
                            color = 0x005CC8FF;
                            break;
                        case 6:
                            color = 0x00D685FF;
                            break;
                        case 7:
                            color = 0x00FFB15F;
                            break;
                        default:
                            color = -1;
                            break;
                        }
                        break;
                    case 13:
                        switch(skinFrame)
                        {
                        case 0:
                            color = 0x00DEF5FF;
                            break;
                        case 1:
                            color = 0x00F4DEFF;
                            break;
                        default:
                            color = -1;
                            break;
                        }
                        break;
                    case 14:
                        switch(skinFrame)
                        {
                        case 0:
                            color = 0x00777777;
                            // For skins 14 and 15 these frames set leftArrow to 11, which the text
                            // fallback below draws as '>'.
                            leftArrow = 11;
                            break;
                        default:
                            color = -1;
                            break;
                        }
                        break;
                    case 15:
                        switch(skinFrame)
                        {
                        case 0:
                            color = 0x00777777;
                            leftArrow = 11;
                            break;
                        case 1:
                            color = 0x00777777;
                            leftArrow = 11;
                            break;
                        default:
                            color = -1;
                            break;
                        }
                        break;
                    case 16:
                        switch(skinFrame)
                        {
                        case 0:
                            color = 0x00777777;
                            break;
                        default:
                            color = -1;
                            break;
                        }
                        break;
                    default:
                        color = -1;
                        break;
                    }
                }

                // Any fillColor other than -2 and -1, such as the green on the results screen, is
                // used as the fallback colour directly.
                if(color != -1)
                {
                    // Centre these buttons horizontally when no x is given
                    if(skinId == 12 || skinId == 13)
                    {
                        // An x of 0 centres these buttons on the 240-wide screen; for example, a
                        // width of 100 gives startX 70.
                        if(x == 0) startX = x += ((120 - (width >> 1)));
                    }

                    // clipSize is a width and height taken from both corners, so clipBR is only
                    // used together with clipTL.
                    Point2D clipOrigin = null, clipSize = null;

                    if(clipTL != null) clipOrigin = new Point2D(offsetX + clipTL.x, offsetY + clipTL.y);
                    if(clipBR != null) clipSize = new Point2D(clipBR.x - clipTL.x, clipBR.y - clipTL.y);

                    if(clipOrigin != null && clipSize != null) g.setClip(clipOrigin.x, clipOrigin.y, clipSize.x, clipSize.y);

                    g.setColor(color);
                    g.fillRect(offsetX + startX, offsetY + y, width, height);

                    g.setColor(0);
                    // The black frame is one pixel narrower than the fill and, as drawRect always
                    // does, one row taller.
                    g.drawRect(offsetX + startX, offsetY + y, width - 1, height);

                    if(borderColor != -1 && clipOrigin != null && clipSize != null)
                    {
                        g.setClip(offsetX, offsetY, 240, 320);
                        g.setColor(borderColor);
                        g.drawRect(clipOrigin.x, clipOrigin.y, clipSize.x, clipSize.y);
                    }
                }
            }
        }

        // The text is centred vertically, with the extra pixel going below: height 31 with a
        // 15-pixel font gives 8, and height 30 gives 7 + 1 = 8.
        textFontSize = fontSizeOf((textFont = normalizeFont(textFont)));
        textOffset = (height - textFontSize) / 2;

        if((height - textFontSize) % 2 == 1) ++textOffset;

        if(textContent.length() > 0)
        {
            // Centred text is placed at the middle of padding plus width, right-aligned text at
            // the right edge plus padding, and other text padding pixels in from startX.
            switch(textAlign)
            {
            case 1: // centered
                drawText(g, textContent, startX + ((padding + width) / 2), y + textOffset, textFont, textAlign, clipTL, clipBR, -1);
                break;
            case 2: // right aligned
                drawText(g, textContent, startX + padding + width, y + textOffset, textFont, textAlign, clipTL, clipBR, -1);
                break;
            default: // left aligned
                drawText(g, textContent, startX + padding, y + textOffset, textFont, textAlign, clipTL, clipBR, -1);
                break;
            }
        }

        if(leftArrow != -1 || rightArrow != -1)
        {
            // Without the arrow sheet, '<' and '>' text stands in, 4 pixels in from the left and
            // 10 from the right.
            if(images[3] == null)
            {
                if(leftArrow != -1)
                {
                    if(leftArrow == 11)
                    {
                        drawText(g, ">", startX + 4, y + textOffset, textFont, -1, clipTL, clipBR, -1);
                    }
                    else
                    {
                        drawText(g, "<", startX + 4, y + textOffset, textFont, -1, clipTL, clipBR, -1);
                    }
                }
                if(rightArrow != -1)
                {
                    drawText(g, ">", startX + width - 10, y + textOffset, textFont, -1, clipTL, clipBR, -1);
                }
            }
            else
            {
                // Arrows are 32 pixels high and centred on the button: height 31 gives a half of
                // 16 and arrowY 0.
                int halfHeight = (short)(height / 2);

                if(height % 2 == 1) ++halfHeight;

                int arrowY = (short)(halfHeight - 16);

                if(leftArrow != -1)
                {
                    drawSprite(g, 3, startX, y + arrowY, leftArrow, clipTL, clipBR, -1);
                }
                if(rightArrow != -1)
                {
                    drawSprite(g, 3, startX + width - 32, y + arrowY, rightArrow, clipTL, clipBR, -1);
                }
            }
        }

        // Callers add the returned offset to y to draw their own text on the same line as the
        // button's.
        return textOffset;
    }

    /**
     * Frees what the menus and fonts loaded before exit: splash, sound toggle, background and grid
     * through releaseResources, then the arrows, menu strips and font strips 4 to 10.
     */
    static final void releaseGameImages()
    {
        releaseResources(true);

        releaseImage(3);
        releaseImage(11);
        releaseImage(12);
        releaseImage(13);
        releaseImage(14);
        releaseImage(15);
        releaseImage(16);

        releaseImage(4);
        releaseImage(5);
        releaseImage(6);
        releaseImage(7);
        releaseImage(8);
        releaseImage(9);
        releaseImage(10);
    }

    /**
     * Drops the splash images 0 and 1, the sound toggle 28, optionally the background 2, and the
     * score grid; saveRecord writes nothing until initRecords rebuilds grid.
     */
    static final void releaseResources(boolean withBackground)
    {
        releaseImage(0);
        releaseImage(1);

        releaseImage(28);

        if(withBackground) releaseImage(2);

        if(grid != null) grid = null;

        System.gc();
    }

    /**
     * Collects the best-scoring grid cells into entries. Rank type 0 takes all cells, 1 takes the
     * three-column band picked by rankNumber 0 to 2, and 2 takes the single column y ==
     * rankNumber. Any other rank type or band number leaves entries empty. grid must hold at least
     * profileCount layers of 9x9.
     */
    static final void buildRanking(int rankType, int rankNumber, byte scoreOffset, byte max)
    {
        // x walks the nine round rows and y the nine task columns of each profile's grid, so bands
        // of y are task groups.
        int x = 0;
        int y = 0;
        entries = new Vector();
        Vector candidates = new Vector();
        switch(rankType)
        {
        case 0:
            for(int m = 0; m < profileCount; m++)
            {
                for(x = 0; x < 9; x++)
                {
                    for(y = 0; y < 9; y++)
                    {
                        // A candidate holds profile, row, column and score, in that order.
                        Vector v = new Vector();
                        v.addElement(new Integer(m));
                        v.addElement(new Integer(x));
                        v.addElement(new Integer(y));
                        v.addElement(new Integer(grid[m][x][y]));
                        candidates.addElement(v);
                    }
                }
            }
            break;
        case 1:
            for(int m = 0; m < profileCount; m++)
            {
                for(x = 0; x < 9; x++)
                {
                    for(y = 0; y < 9; y++)
                    {
                        switch(rankNumber)
                        {
                        case 0:
                            if(y >= 0 && y < 3)
                            {
                                Vector v = new Vector();
                                v.addElement(new Integer(m));
                                v.addElement(new Integer(x));
                                v.addElement(new Integer(y));
                                v.addElement(new Integer(grid[m][x][y]));
                                candidates.addElement(v);
                            }
                            break;
                        case 1:
                            if(y >= 3 && y < 6)
                            {
                                Vector v = new Vector();
                                v.addElement(new Integer(m));
                                v.addElement(new Integer(x));
                                v.addElement(new Integer(y));
                                v.addElement(new Integer(grid[m][x][y]));
                                candidates.addElement(v);
                            }
                            break;
                        case 2:
                            if(y >= 6 && y < 9)
                            {
                                Vector v = new Vector();
                                v.addElement(new Integer(m));
                                v.addElement(new Integer(x));
                                v.addElement(new Integer(y));
                                v.addElement(new Integer(grid[m][x][y]));
                                candidates.addElement(v);
                            }
                            break;
                        }
                    }
                }
            }
            break;
        case 2:
            for(int m = 0; m < profileCount; m++)
            {
                for(x = 0; x < 9; x++)
                {
                    for(y = 0; y < 9; y++)
                    {
                        if(y == rankNumber)
                        {
                            Vector v = new Vector();
                            v.addElement(new Integer(m));
                            v.addElement(new Integer(x));
                            v.addElement(new Integer(y));
                            v.addElement(new Integer(grid[m][x][y]));
                            candidates.addElement(v);
                        }
                    }
                }
            }
            break;
        }

        Vector v = null;
        // Repeatedly takes the highest-scoring candidate and removes it, which orders entries by
        // score without sorting in place. Each pass scans every remaining candidate, so rank type
        // 0 with 9x9 layers costs about (profileCount*81)² comparisons.
        while(candidates.size() > 0)
        {
            int bestProfile = 0;
            int bestRow = 0;
            int bestColumn = 0;
            int bestScore = 0;
            int bestIndex = 0;
            Vector maxValue = null;
            // Pick the entry with the highest score
            bestProfile = ((Integer)(((Vector)candidates.elementAt(0)).elementAt(0))).intValue();
            bestRow = ((Integer)(((Vector)candidates.elementAt(0)).elementAt(1))).intValue();
            bestColumn = ((Integer)(((Vector)candidates.elementAt(0)).elementAt(2))).intValue();
            bestScore = ((Integer)(((Vector)candidates.elementAt(0)).elementAt(3))).intValue();
            maxValue = (Vector)candidates.elementAt(0);
            for(int j = 1; j < candidates.size(); j++)
            {
                int t = ((Integer)(((Vector)candidates.elementAt(j)).elementAt(3))).intValue();
                // A strictly higher score wins; on equal scores the later round row wins, and
                // among equal rows the earlier candidate stays.
                if(bestScore < t)
                {
                    maxValue = (Vector)candidates.elementAt(j);
                    bestScore = ((Integer)maxValue.elementAt(3)).intValue();
                    bestIndex = j;
                    bestProfile = ((Integer)(((Vector)candidates.elementAt(j)).elementAt(0))).intValue();
                    bestRow = ((Integer)(((Vector)candidates.elementAt(j)).elementAt(1))).intValue();
                    bestColumn = ((Integer)(((Vector)candidates.elementAt(j)).elementAt(2))).intValue();
                }
                else if(bestScore == t)
                {
                    // Arrange by Y position
                    if(bestRow < ((Integer)(((Vector)candidates.elementAt(j)).elementAt(1))).intValue())
                    {
                        maxValue = (Vector)candidates.elementAt(j);
                        bestScore = ((Integer)maxValue.elementAt(3)).intValue();
                        bestIndex = j;
                        bestProfile = ((Integer)(((Vector)candidates.elementAt(j)).elementAt(0))).intValue();
                        bestRow = ((Integer)(((Vector)candidates.elementAt(j)).elementAt(1))).intValue();
                        bestColumn = ((Integer)(((Vector)candidates.elementAt(j)).elementAt(2))).intValue();
                    }
                }
            }
            // Cells at 0 or below are removed without being listed, so the table shows only rounds
            // with points.
            if(bestScore > 0)
            {
                v = new Vector();
                v.addElement(new Integer(bestProfile));
                v.addElement(new Integer(bestColumn));
                // The group is column / 3, so column 7 is in group 2.
                v.addElement(new Integer(bestColumn / 3));
                v.addElement(new Integer(bestScore));
                v.addElement(new Integer(bestRow));
                entries.addElement(v);
            }
            candidates.removeElementAt(bestIndex);
            // max caps the table; the score table asks for 40 entries.
            if(entries.size() >= max) break;
        }
    }

    // Lesson selection: three groups of three lessons each; a group opens to show its lessons.
    static final void lessonMenu(Graphics graphics, boolean draw) {
        // Phase 1 returns to the plain group list, phase 2 drops pending keys; any other phase
        // handles keys.
        switch (stateFrames) {
            // Step 1 closes any open group and requests the title, the text and both icons.
            case 1:
                menuIndex = -2;
                areaIndex = 0;
                screenDirty = true;
                selectIconDirty = true;
                backIconDirty = true;
                break;
            // Step 2 drops any keys still queued from the previous screen.
            case 2:
                clearKeys();
                break;
            default:
                switch (popKey()) {
                    // The right soft key first closes an open group; with none open it returns to
                    // the previous screen.
                    case -7:
                        playMidi(2);
                        if (menuIndex != -2) {
                            menuIndex = -2;
                            screenDirty = true;
                            selectIconDirty = true;
                            backIconDirty = true;
                            break;
                        }
                        popStage();
                        return;
                    case -6:
                    case 8:
                    case 53:
                        playMidi(2);
                        // With no group open, screens 12 and 21 open the highlighted group, while
                        // screen 20 ranks a whole group, passing its index 0 to 2 as choice to the
                        // score table.
                        if (menuIndex == -2) {
                            switch (state) {
                                case 12:
                                    menuIndex = 0;
                                    screenDirty = true;
                                    selectIconDirty = true;
                                    backIconDirty = true;
                                    break;
                                case 20:
                                    choice = areaIndex;
                                    advanceStage((byte) 22);
                                    return;
                                case 21:
                                    menuIndex = 0;
                                    screenDirty = true;
                                    selectIconDirty = true;
                                    backIconDirty = true;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        // Lesson ids start at 29: group * 3 + item
                        switch (areaIndex) {
                            case 0:
                                switch (menuIndex) {
                                    case 0:
                                        choice = 29;
                                        break;
                                    case 1:
                                        choice = 30;
                                        break;
                                    case 2:
                                        choice = 31;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 1:
                                switch (menuIndex) {
                                    case 0:
                                        choice = 32;
                                        break;
                                    case 1:
                                        choice = 33;
                                        break;
                                    case 2:
                                        choice = 34;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 2:
                                switch (menuIndex) {
                                    case 0:
                                        choice = 35;
                                        break;
                                    case 1:
                                        choice = 36;
                                        break;
                                    case 2:
                                        choice = 37;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        // Group 1, item 2 gives id 34. If menuIndex is outside 0-2,
                        // choice keeps its previous value. Screen 12 keeps the id; screen
                        // 21 turns it back into an index, so 34 becomes 5.
                        switch (state) {
                            case 12:
                                // Screen 12 opens the difficulty screen only for lessons whose
                                // progress is above 0; locked lessons ignore the key.
                                if (progress[choice - 29] > 0) {
                                    advanceStage((byte) 14);
                                    menuIndex = 0;
                                    return;
                                }
                                break;
                            case 21:
                                choice -= 29;
                                advanceStage((byte) 22);
                                return;
                            default:
                                break;
                        }
                        break;
                    case 1:
                    case 2:
                    case 50:
                    case 52:
                        playMidi(1);
                        if (menuIndex == -2) {
                            // Up and left move between groups while none is open and otherwise
                            // between the three lessons, wrapping at both ends.
                            areaIndex--;
                            if (areaIndex < 0) {
                                areaIndex = 2;
                            }
                        } else {
                            menuIndex--;
                            if (menuIndex < 0) {
                                menuIndex = 2;
                            }
                        }
                        screenDirty = true;
                        selectIconDirty = true;
                        backIconDirty = true;
                        break;
                    case 5:
                    case 6:
                    case 54:
                    case 56:
                        playMidi(1);
                        if (menuIndex == -2) {
                            areaIndex++;
                            if (areaIndex > 2) {
                                areaIndex = 0;
                            }
                        } else {
                            menuIndex++;
                            if (menuIndex > 2) {
                                menuIndex = 0;
                            }
                        }
                        screenDirty = true;
                        selectIconDirty = true;
                        backIconDirty = true;
                        break;
                    default:
                        break;
                }
                break;
        }
        if (draw && screenDirty) {
            screenDirty = false;
            drawBackground(graphics, 2, null, null, -1);
            // Screen 12 shows header frame 1, the ranking screens frame 0.
            drawMenuItem(true, graphics, getText(2, state, 0, -1), (byte) 4, 0, 11, state == 12 ? 1 : 0, -2, 240, 31, 0, 0,
                    15, (byte) -1, (byte) -1, null, null, -1);
            // textColor is set only around this call and put back to -1 so it doesn't carry into
            // later draws.
            textColor = 0;
            short textBottom = drawWrappedText(true, graphics, getText(2, state, 1, -1), 2,
                    31 + fontSizeOf(normalizeFont((byte) 7)), 236, (byte) 7, (byte) 0, null, null, (byte) 1);
            textColor = -1;
            // 81 is three 27-pixel group boxes and 48 is three 16-pixel items. With
            // menuIndex at -2 the total is 129, so y starts at 160 - 64 = 96.
            int y = 160 - (81 + (menuIndex != -1 ? 48 : 0)) / 2;
            if (y < textBottom) {
                y = textBottom + fontSizeOf(normalizeFont((byte) 7));
            }
            for (int group = 0; group < 3; group++) {
                if (areaIndex == group && menuIndex == -2) {
                    // The highlight bar is drawn first, 2 pixels lower, and the group button over
                    // it.
                    drawMenuItem(true, graphics, "", (byte) 4, 1, 15, 1, -2, 240, 24, 0, y + 1 + 1, 0, (byte) -1,
                            (byte) -1, null, null, -1);
                }
                // Group buttons use frames 5, 6 and 7 of skin 12 and indent their text 20 pixels.
                drawMenuItem(true, graphics, getText(2, state, 2 + group, -1), (byte) 4, 0, 12,
                        group == 0 ? 5 : group == 1 ? 6 : 7, -2, 173, 27, 0, y, 20, (byte) -1, (byte) -1, null, null,
                        -1);
                y += 27;
                if (menuIndex != -2 && areaIndex == group) {
                    for (int item = 0; item < 3; item++) {
                        String label;
                        // Here areaIndex equals group, so the index is group*3+item. Locked
                        // lessons show a shared text in style 7 instead of their own name.
                        if (progress[areaIndex * 3 + item] > 0) {
                            label = getText(2, state, 5 + group * 3 + item, -1);
                        } else {
                            label = getText(1, 30, -1, -1);
                        }
                        textColor = 0;
                        // Unlocked lessons use font 6 and locked ones font 7; only the selected
                        // lesson gets a button background.
                        drawMenuItem(true, graphics, label,
                                progress[areaIndex * 3 + item] > 0 ? (byte) 6 : (byte) 7, 1, 16,
                                menuIndex == item ? 0 : -1, -2, 240, 16, 0, y, 0, (byte) -1, (byte) -1, null,
                                null, -1);
                        textColor = -1;
                        y += 16;
                    }
                }
                y += 4;
            }
        }
    }

    // Profile selection: choose, create or delete a profile; one pick per player slot.
    static final boolean profileMenu(Graphics graphics, boolean draw) throws Exception {
        inputSwitch: switch (stateFrames) {
            // Step 1 repaints unless a delete (-3), a new name (-4) or the full-list notice (-6)
            // is pending; the banner drawn for those stays on screen while step 2 saves and
            // reloads.
            case 1:
                switch (menuIndex) {
                    case -6:
                    case -4:
                    case -3:
                        break;
                    default:
                        screenDirty = true;
                        break;
                }
                break;
            case 2:
                switch (menuIndex) {
                    // Name entry left the name in message; an empty name adds nothing, but the
                    // store is still rewritten.
                    case -4:
                        // A new profile name was entered
                        if (message != null && !message.equals("")) {
                            profileCount++;
                            names[profileCount - 1] = new String(message);
                            currentRounds[profileCount - 1] = -1;
                            timestamps[profileCount - 1] = -1L;
                        }
                        // The new profile's index is passed so that saveRecord action 3 stamps its
                        // first timestamp, which is still -1.
                        saveRecord(0, profileCount - 1, -1);
                        saveRecord(1, profileCount - 1, -1);
                        saveRecord(2, profileCount - 1, -1);
                        saveRecord(3, profileCount - 1, -1);
                        saveRecord(4, profileCount - 1, -1);
                        // With two players the picking starts again at player one.
                        if (playerProfiles.length > 1) {
                            currentPlayer = 0;
                        }
                        break;
                    case -3:
                        {
                            // Remove the profile at dragDeltaX and shift the rest down
                            int start;
                            // With profileCount 3 and dragDeltaX 1, entry 2 moves to 1 and slot 2
                            // is cleared to null, -1, -1, 0.
                            for (int i = start = dragDeltaX; i < profileCount; i++) {
                                if (i + 1 < profileCount) {
                                    names[i] = names[i + 1];
                                    currentRounds[i] = currentRounds[i + 1];
                                    timestamps[i] = timestamps[i + 1];
                                    resumePoints[i] = resumePoints[i + 1];
                                } else {
                                    names[i] = null;
                                    currentRounds[i] = -1;
                                    timestamps[i] = -1L;
                                    resumePoints[i] = 0;
                                }
                            }
                            // The per-profile 9x9 data is shifted over the same range as the
                            // fields above, and the freed last slot is cleared too.
                            for (int i = start; i < profileCount; i++) {
                                if (i + 1 < profileCount) {
                                    for (int i1 = 0; i1 < 9; i1++) {
                                        for (int i2 = 0; i2 < 9; i2++) {
                                            grid[i][i1][i2] = grid[i + 1][i1][i2];
                                        }
                                    }
                                } else {
                                    grid[i] = new short[9][9];
                                }
                            }
                            // saveRecord writes only profileCount entries, so the freed slot is
                            // left out of the rewritten store.
                            profileCount--;
                            saveRecord(0, -1, -1);
                            saveRecord(1, -1, -1);
                            saveRecord(2, -1, -1);
                            saveRecord(3, -1, -1);
                            saveRecord(4, -1, -1);
                            // dragDeltaX is reset so a later deletion starts from a fresh choice.
                            dragDeltaX = 0;
                            if (playerProfiles.length > 1) {
                                currentPlayer = 0;
                            }
                            break;
                        }
                    default:
                        break;
                }
                // Stored data is reloaded after every change, except after player one's pick has
                // re-entered this screen (-5), when nothing was written.
                if (menuIndex != -5) {
                    initRecords();
                }
                menuIndex = -2;
                areaIndex = 0;
                // areaIndex was just reset to 0. For player two, step past the row player one
                // already took.
                if (playerProfiles.length > 1 && currentPlayer == 1 && playerProfiles[0] == areaIndex) {
                    areaIndex++;
                    if (areaIndex > profileCount) {
                        areaIndex = profileCount;
                    }
                }
                screenDirty = true;
                selectIconDirty = true;
                backIconDirty = true;
                break;
            default:
                switch (popKey()) {
                    // The right soft key closes the option list, or leaves the screen when none is
                    // open.
                    case -7:
                        playMidi(2);
                        if (menuIndex != -2) {
                            menuIndex = -2;
                            screenDirty = true;
                            selectIconDirty = true;
                            backIconDirty = true;
                            break;
                        }
                        popStage();
                        return true;
                    case -6:
                    case 8:
                    case 53:
                        playMidi(2);
                        if (menuIndex == -2) {
                            // A profile row opens its options; the row after the last profile,
                            // reachable outside state 23, opens name entry.
                            if (areaIndex < profileCount) {
                                menuIndex = 0;
                                screenDirty = true;
                                selectIconDirty = true;
                                backIconDirty = true;
                                break;
                            }
                            advanceStage((byte) 26);
                            return true;
                        }
                        switch (menuIndex) {
                            case 0:
                                // Option 0 takes the highlighted profile for the current player.
                                playerProfiles[currentPlayer] = areaIndex;
                                // Player one's pick pushes this same screen again for player two,
                                // and menuIndex -5 tells its step 2 to skip the reload.
                                if (playerProfiles.length > 1 && currentPlayer == 0) {
                                    currentPlayer++;
                                    advanceStage((byte) 11);
                                    menuIndex = -5;
                                    return true;
                                }
                                // State 11 goes on to the resume prompt for one player; two
                                // players always start fresh at the difficulty screen, so both
                                // resume points are cleared. State 23 opens the charts.
                                switch (state) {
                                    case 11:
                                        if (playerProfiles.length == 1) {
                                            advanceStage((byte) 13);
                                        } else {
                                            resumePoints[playerProfiles[0]] = 0;
                                            resumePoints[playerProfiles[1]] = 0;
                                            currentPlayer = 0;
                                            advanceStage((byte) 14);
                                        }
                                        menuIndex = 0;
                                        return true;
                                    case 23:
                                        advanceStage((byte) 24);
                                        return true;
                                    default:
                                        break inputSwitch;
                                }
                            case 1:
                                // Option 1 asks for deletion: the profile index is kept in
                                // dragDeltaX and stateFrames goes back to 0, so steps 1 and 2 run
                                // again and step 2 removes the profile.
                                dragDeltaX = areaIndex;
                                stateFrames = 0;
                                areaIndex = 0;
                                counter = 0;
                                menuIndex = -3;
                                screenDirty = true;
                                selectIconDirty = true;
                                backIconDirty = true;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                    case 2:
                    case 50:
                    case 52:
                        playMidi(1);
                        if (menuIndex == -2) {
                            areaIndex--;
                            if (areaIndex < 0) {
                                areaIndex = 0;
                            }
                            // Moving up onto player one's profile skips it; at row 0 the cursor
                            // jumps to the last row instead.
                            if (playerProfiles.length > 1 && currentPlayer == 1 && playerProfiles[0] == areaIndex) {
                                if (areaIndex == 0) {
                                    areaIndex = profileCount;
                                } else {
                                    areaIndex--;
                                    if (areaIndex < 0) {
                                        areaIndex = 0;
                                    }
                                }
                            }
                        } else {
                            menuIndex--;
                            if (menuIndex < 0) {
                                menuIndex = 0;
                            }
                        }
                        screenDirty = true;
                        selectIconDirty = true;
                        backIconDirty = true;
                        break;
                    case 5:
                    case 6:
                    case 54:
                    case 56:
                        playMidi(1);
                        if (menuIndex == -2) {
                            areaIndex++;
                            if (areaIndex > profileCount) {
                                areaIndex = profileCount;
                            }
                            // State 23 has no row for a new profile, so the cursor stops at the
                            // last profile.
                            if (state == 23 && areaIndex > profileCount - 1) {
                                areaIndex = (byte) (profileCount - 1);
                            }
                            if (playerProfiles.length > 1 && currentPlayer == 1 && playerProfiles[0] == areaIndex) {
                                areaIndex++;
                                if (areaIndex > profileCount) {
                                    areaIndex = profileCount;
                                }
                                if (state == 23 && areaIndex > profileCount - 1) {
                                    areaIndex = (byte) (profileCount - 1);
                                }
                            }
                        } else {
                            menuIndex++;
                            // The option list has two rows, and the cursor stops at its ends
                            // rather than wrapping.
                            if (menuIndex > 1) {
                                menuIndex = 1;
                            }
                        }
                        screenDirty = true;
                        selectIconDirty = true;
                        backIconDirty = true;
                        break;
                    default:
                        break;
                }
                break;
        }
        if (draw && screenDirty) {
            screenDirty = false;
            switch (stateFrames) {
                case 1:
                    drawLoadingScreen(graphics, 2, 0, true, getText(1, 0, -1, -1));
                    break;
                default:
                    {
                        // Only the delete banner is drawn, at y 289 over the list already on
                        // screen; the icon flags are cleared so the bottom bar is not repainted
                        // over it.
                        if (menuIndex == -3) {
                            drawMenuItem(true, graphics, getText(2, state, 4, -1), (byte) 4, -1, 11, 0, -2, 240, 31, 0,
                                    289, 15, (byte) -1, (byte) -1, null, null, -1);
                            selectIconDirty = false;
                            backIconDirty = false;
                            break;
                        }
                        drawBackground(graphics, 2, null, null, -1);
                        String suffix = "";
                        // In a two-player game the title ends with a label text and currentPlayer
                        // + 1.
                        if (playerProfiles.length > 1) {
                            suffix = new StringBuffer().append(getText(2, state, 5, -1)).append(" ")
                                    .append(currentPlayer + 1).toString();
                        }
                        String title = "";
                        switch (state) {
                            case 11:
                                title = getText(1, mode == 1 ? 19 : 20, -1, -1);
                                break;
                            case 23:
                                title = getText(2, state, 5, -1);
                                break;
                            default:
                                break;
                        }
                        drawMenuItem(true, graphics, new StringBuffer().append(title).append(suffix).toString(),
                                (byte) 4, -1, 11, state == 11 ? 2 : 0, -2, 240, 31, 0, 0, 15, (byte) -1, (byte) -1,
                                null, null, -1);
                        textColor = 0;
                        short textBottom = drawWrappedText(true, graphics, getText(2, state, 0, -1), 2,
                                31 + fontSizeOf(normalizeFont((byte) 7)), 236, (byte) 7, (byte) 0, null, null,
                                (byte) 1);
                        textColor = -1;
                        int y = 66;
                        if (66 < textBottom) {
                            y = textBottom;
                        }
                        // Show five rows, scrolled so the selected row stays visible
                        int firstRow = 0;
                        // Five rows fit on screen. With areaIndex 7, firstRow is 3, so rows 3-7
                        // are shown and the selection sits at the bottom.
                        if (5 - areaIndex <= 0) {
                            firstRow = Math.abs(5 - areaIndex) + 1;
                        }
                        // The loop stops right after the new-profile row, so nothing is drawn past
                        // it.
                        for (int row = firstRow; row < 5 + firstRow; row++) {
                            if (row >= profileCount && state != 23) {
                                if (row == profileCount) {
                                    if (areaIndex == row) {
                                        drawMenuItem(true, graphics, "", (byte) 4, 1, 15, 1, -2, 240, 24, 0, y + 1 + 1,
                                                0, (byte) -1, (byte) -1, null, null, -1);
                                    }
                                    drawMenuItem(true, graphics, getText(2, state, 1, -1), (byte) 4, 1, 12, 3, -2, 173,
                                            27, 0, y, 0, (byte) -1, (byte) -1, null, null, -1);
                                }
                                break;
                            }
                            if (row < profileCount) {
                                // The highlight shows only while no option list is open.
                                if (areaIndex == row && menuIndex < 0) {
                                    drawMenuItem(true, graphics, "", (byte) 4, 1, 15, 1, -2, 240, 24, 0, y + 1 + 1, 0,
                                            (byte) -1, (byte) -1, null, null, -1);
                                }
                                drawMenuItem(true, graphics, names[row], (byte) 4, 0, 12, 1, -2, 173, 27, 0, y,
                                        20, (byte) -1, (byte) -1, null, null, -1);
                                y += 27;
                                // The open profile gets its two option rows, choose and delete,
                                // directly below it.
                                if (menuIndex >= 0 && areaIndex == row) {
                                    textColor = 0;
                                    for (int option = 0; option < 2; option++) {
                                        drawMenuItem(true, graphics, getText(2, state, 2 + option, -1), (byte) 6, 1,
                                                16, menuIndex == option ? 0 : -1, -2, 240, 16, 0, y, 0,
                                                (byte) -1, (byte) -1, null, null, -1);
                                        y += 16;
                                    }
                                    textColor = -1;
                                }
                                y += 4;
                            }
                        }
                        break;
                    }
            }
        }
        return false;
    }

    /**
     * Tells whether difficulty level may be chosen. In lesson practice (mode 2) it depends only on
     * the chosen lesson's progress; otherwise on the sum over all nine lessons, with level 0
     * always open.
     */
    public static final boolean isLevelUnlocked(int level) {
        if (mode == 2) {
            // choice must hold an id of 29 or more here, not the index set on screen 21.
            // Level 1 needs progress of at least 10, level 2 at least 19.
            if (progress[choice - 29] <= 9 * level) {
                return false;
            }
        } else {
            // Level 1 needs a total of 36, for example 4 in every lesson, and level 2 needs 117,
            // for example 13 in every lesson; levels above 2 are always open.
            int total = 0;
            for (int i1 = 0; i1 < 9; i1++) {
                total += progress[i1];
            }
            switch (level) {
                case 0:
                    return true;
                case 1:
                    if (total < 36) {
                        return false;
                    }
                    break;
                case 2:
                    if (total < 117) {
                        return false;
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Runs one frame of the screen state machine. The switch on state first consumes queued keys
     * and updates fields; then, only when draw is true and screenDirty is set, it repaints that
     * screen; the bottom bar helpers run last. A branch that calls advanceStage or popStage and
     * then returns skips both the paint and the bottom bar for that call. Key values follow the
     * Canvas constants: 1, 2, 5 and 6 are the UP, LEFT, RIGHT and DOWN game actions, 8 is FIRE, 48
     * to 57 are the digit keys, and -6 and -7 are the FullCanvas left and right soft keys.
     */
    public static final void updateAndPaint(Graphics g, boolean draw)
    throws Exception {
        // Count the frames spent in the current state
        if (stateFrames < 10) {
            // The count stops at 10, so the byte cannot overflow while a screen stays open.
            stateFrames++;
        }
        switch (state) {
        case 0: // Loading and splash screens
            switch (stateFrames) {
            case 1:
                // Step 1 only resets the bar and leaves screenDirty false.
                resetLoadingBar();
                screenDirty = false;
                break;
            case 2:
                screenDirty = true;
                // No game is selected while startup runs.
                mode = -1;
                // stageHistory[0] selects the startup path. At -1 the code loads scores, the
                // resource index and strings, shows both splash images and ends on the sound
                // prompt. Any other value clears per-game data and reaches state 1 at step 7
                // without a prompt.
                if (stageHistory[0] != -1) {
                    testPhase = 0;
                    previousPhase = -1;
                    phaseStep = 0;
                    resetGameData();
                    System.gc();
                } else {
                    // A first launch reads only the progress record and the profile count here;
                    // the full records load when a screen calls initRecords.
                    loadProgress();
                }
                // Font strip 5 and the loading image 42 are the images loaded here; ensureImage
                // skips 4 and 6.
                loadImageIndex();
                ensureImage(4);
                ensureImage(5);
                ensureImage(6);
                ensureImage(42);
                break;
            case 3:
                // Each step loads a few images and raises screenDirty, so the bar advances one
                // step per frame.
                ensureImage(8);
                ensureImage(9);
                ensureImage(10);
                if (stageHistory[0] == -1) {
                    // The resource index and state 0's texts are read only on a first launch;
                    // later returns keep the table and the texts already loaded.
                    loadResourceIndex();
                    splitStrings(readResourceString(state));
                }
                ensureImage(7);
                screenDirty = true;
                break;
            case 4:
                screenDirty = true;
                break;
            case 5:
                if (stageHistory[0] == -1) {
                    // Splash image 0 loads only on a first launch, while arrows, icons and menu
                    // strips load on every pass.
                    ensureImage(0);
                }
                ensureImage(3);
                ensureImage(17);
                ensureImage(18);
                ensureImage(19);
                ensureImage(43);
                ensureImage(11);
                ensureImage(12);
                ensureImage(13);
                ensureImage(14);
                ensureImage(15);
                ensureImage(16);
                screenDirty = true;
                break;
            case 6:
                if (stageHistory[0] == -1) {
                    try {
                        // The sleep blocks the calling thread for two seconds while the image
                        // painted in the previous frame stays on screen. Only the path with
                        // stageHistory[0] at -1 waits.
                        Thread.sleep(2000L);
                    } catch (Exception e) {}
                    // The first splash is dropped before the second is loaded, so only one
                    // full-screen picture is held.
                    releaseImage(0);
                }
                ensureImage(1);
                screenDirty = true;
                break;
            case 7:
                if (stageHistory[0] == -1) {
                    try {
                        Thread.sleep(2000L);
                    } catch (Exception e) {}
                }
                // The second splash is dropped, and the menu background, panel and sound toggle
                // are loaded.
                releaseImage(1);
                ensureImage(2);
                ensureImage(27);
                ensureImage(28);
                // The prompt opens with option 1 highlighted; choosing option 0 turns sound on and
                // any other option off.
                areaIndex = 1;
                // A new cTest replaces the old one on every pass through this step.
                testScreen = new cTest();
                if (stageHistory[0] == -1) {
                    screenDirty = true;
                    selectIconDirty = true;
                    backIconDirty = true;
                    break;
                }
                // A return to state 0 skips the sound prompt and goes straight to the main menu.
                advanceStage((byte) 1);
                return;
            default:
                switch (popKey()) {
                // Selecting sets the sound switch and opens the main menu.
                case -6:
                case 8:
                case 53:
                    if (areaIndex == 0) {
                        soundOn = true;
                    } else {
                        soundOn = false;
                    }
                    advanceStage((byte) 1);
                    return;
                case 1:
                case 2:
                case 50:
                case 52:
                    areaIndex = 0;
                    screenDirty = true;
                    selectIconDirty = true;
                    backIconDirty = true;
                    break;
                case 5:
                case 6:
                case 54:
                case 56:
                    areaIndex = 1;
                    screenDirty = true;
                    selectIconDirty = true;
                    backIconDirty = true;
                    break;
                default:
                    break;
                }
            }
            if (draw && screenDirty) {
                screenDirty = false;
                switch (stateFrames) {
                case 1:
                    drawLoadingScreen(g, 8, 0, true, getText(1, 0, -1, -1));
                    break;
                case 2:
                    drawLoadingScreen(g, 8, 0, true, getText(1, 0, -1, -1));
                    break;
                case 3:
                    if (stageHistory[0] != -1) {
                        drawLoadingScreen(g, 8, 0, true, getText(1, 0, -1, -1));
                    } else {
                        drawLoadingScreen(g, 8, 0, true, getText(1, 0, -1, -1));
                    }
                    break;
                case 4:
                    if (stageHistory[0] != -1) {
                        drawLoadingScreen(g, 8, 0, true, getText(1, 0, -1, -1));
                    } else {
                        drawLoadingScreen(g, 8, 0, true, getText(1, 0, -1, -1));
                    }
                    break;
                case 5:
                    // Step 5 paints the first splash on white only when stageHistory[0] is -1;
                    // otherwise the progress bar stays up.
                    if (stageHistory[0] == -1) {
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.setColor(0xffffff);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        drawSprite(g, 0, 0, 0, 0, null, null, -1);
                        break;
                    }
                    drawLoadingScreen(g, 8, 0, true, getText(1, 0, -1, -1));
                    break;
                // Step 6 shows image 1 on black.
                case 6:
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    drawSprite(g, 1, 0, 0, 0, null, null, -1);
                    break;
                // From step 7 on the sound prompt is drawn: the panel, the question, a divider and
                // two option rows.
                default: {
                    drawBackground(g, 2, null, null, -1);
                    Point2D sz = new Point2D(199, 228);
                    byte fontSize = fontSizeOf(normalizeFont((byte) 7));
                    int chkHeight = 320 - (images[17] != null ? images[17].getHeight() : fontSize + 1);
                    // The panel is centred vertically above the bottom bar: with a 20-pixel select
                    // icon the free height is 300, and 300 - (228 + 36) leaves a top of 36.
                    int brdrSz = chkHeight - (sz.y + (chkHeight - sz.y) / 2);
                    if (brdrSz < 0) {
                        brdrSz = 0;
                    }
                    drawSprite(g, 27, 240 - sz.x, brdrSz, -1, null, null, -1);
                    brdrSz += 30;
                    drawText(g, getText(2, state, 0, -1), 240 - sz.x + sz.x / 6, brdrSz, (byte) 4, -1, null, null, -1);
                    int splitY = brdrSz + (fontSizeOf(normalizeFont((byte) 4)) + 2);
                    g.setClip(offsetX, offsetY, 240, 320);
                    g.setColor(0xffffff);
                    // The divider spans the panel minus an eighth at each end, x 65 to 216. Direct
                    // Graphics calls add offsetX and offsetY, while the helper calls here are passed
                    // coordinates without them.
                    g.drawLine(offsetX + (240 - sz.x) + sz.x / 8, offsetY + splitY,
                            offsetX + (240 - sz.x) + sz.x - sz.x / 8, offsetY + splitY);
                    int itemY = splitY + fontSizeOf((byte) 4);
                    int hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 0 ? 0 : -1, -2, 240, 30, 0,
                            itemY, 0, (byte) -1, (byte) -1, null, null, -1);
                    drawText(g, getText(2, state, 1, -1), 240 - sz.x + sz.x / 2, itemY + hh, (byte) 4, 1, null, null, -1);
                    itemY += 30;
                    hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 1 ? 0 : -1, -2, 240, 30, 0,
                            itemY, 0, (byte) -1, (byte) -1, null, null, -1);
                    drawText(g, getText(2, state, 2, -1), 240 - sz.x + sz.x / 2, itemY + hh, (byte) 4, 1, null, null, -1);
                    break;
                }
                }
            }
            break;
        case 1: // Main menu
            // Step 1 loads the menu images, clears mode and the players of any previous game, and
            // starts track 0.
            if (stateFrames == 1) {
                ensureImage(2);
                ensureImage(3);
                ensureImage(11);
                ensureImage(13);
                testPhase = 0;
                areaIndex = 0;
                mode = -1;
                playerProfiles = null;
                currentPlayer = -1;
                screenDirty = true;
                selectIconDirty = true;
                backIconDirty = true;
                playMidi(0);
            } else {
                switch (popKey()) {
                case -7:
                    playMidi(2);
                    advanceStage((byte) 2);
                    return;
                case -6:
                case 8:
                case 53:
                    playMidi(2);
                    // Options: 0 opens game mode (9), 1 records (18), 2 toggles sound in place, 3
                    // help (4), 4 the website screen (7), 5 the exit prompt (2).
                    switch (areaIndex) {
                    case 0:
                        advanceStage((byte) 9);
                        return;
                    case 1:
                        advanceStage((byte) 18);
                        return;
                    case 2:
                        soundOn = !soundOn;
                        screenDirty = true;
                        selectIconDirty = true;
                        backIconDirty = true;
                        break;
                    case 3:
                        advanceStage((byte) 4);
                        return;
                    case 4:
                        advanceStage((byte) 7);
                        return;
                    case 5:
                        advanceStage((byte) 2);
                        return;
                    default:
                        break;
                    }
                    break;
                case 1:
                case 2:
                case 50:
                case 52:
                    playMidi(1);
                    areaIndex--;
                    if (areaIndex < 0) {
                        areaIndex = 5;
                    }
                    // Row 4 is skipped in both directions and not drawn.
                    if (areaIndex == 4) {
                        areaIndex = 3;
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    backIconDirty = true;
                    break;
                case 5:
                case 6:
                case 54:
                case 56:
                    playMidi(1);
                    areaIndex++;
                    if (areaIndex > 5) {
                        areaIndex = 0;
                    }
                    if (areaIndex == 4) {
                        areaIndex = 5;
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    backIconDirty = true;
                    break;
                default:
                    break;
                }
            }
            if (draw && screenDirty) {
                screenDirty = false;
                drawBackground(g, 2, null, null, -1);
                Point2D sz = new Point2D(199, 228);
                byte fontSize = fontSizeOf(normalizeFont((byte) 7));
                int chkHeight = 320 - (images[17] != null ? images[17].getHeight() : fontSize + 1);
                int brdrSz = chkHeight - (sz.y + (chkHeight - sz.y) / 2);
                if (brdrSz < 0) {
                    brdrSz = 0;
                }
                drawSprite(g, 27, 240 - sz.x, brdrSz, -1, null, null, -1);
                brdrSz += 30;
                int hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 0 ? 0 : -1, -2, 240, 30, 0, brdrSz, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawText(g, getText(2, state, 1, -1), 240 - sz.x + sz.x / 6, brdrSz + hh, (byte) 4, -1, null, null, -1);
                brdrSz += 30;
                hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 1 ? 0 : -1, -2, 240, 30, 0, brdrSz, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawText(g, getText(2, state, 2, -1), 240 - sz.x + sz.x / 6, brdrSz + hh, (byte) 4, -1, null, null, -1);
                brdrSz += 30;
                hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 2 ? 0 : -1, -2, 240, 30, 0, brdrSz, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                // The sound toggle sits at x 186 on the sound row.
                drawSprite(g, 28, 186, brdrSz + 3, soundOn ? 0 : 1, null, null, -1);
                drawText(g, getText(2, state, 3, -1), 240 - sz.x + sz.x / 6, brdrSz + hh, (byte) 4, -1, null, null, -1);
                brdrSz += 30;
                hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 3 ? 0 : -1, -2, 240, 30, 0, brdrSz, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawText(g, getText(2, state, 4, -1), 240 - sz.x + sz.x / 6, brdrSz + hh, (byte) 4, -1, null, null, -1);
                brdrSz += 30;
                hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 5 ? 0 : -1, -2, 240, 30, 0, brdrSz, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawText(g, getText(2, state, 5, -1), 240 - sz.x + sz.x / 6, brdrSz + hh, (byte) 4, -1, null, null, -1);
            }
            break;
        case 2: // Exit prompt
            // Step 1 clears the keys; advanceStage left areaIndex at 0, so the first option starts
            // highlighted.
            if (stateFrames == 1) {
                screenDirty = true;
                selectIconDirty = true;
                backIconDirty = true;
                clearKeys();
            } else {
                switch (popKey()) {
                case -7:
                    playMidi(2);
                    popStage();
                    return;
                case -6:
                case 8:
                case 53:
                    playMidi(2);
                    // Option 0 confirms and opens the exit screen 3; option 1 returns to the
                    // previous screen.
                    if (areaIndex == 0) {
                        advanceStage((byte) 3);
                        return;
                    }
                    popStage();
                    return;
                case 1:
                case 2:
                case 50:
                case 52:
                    playMidi(1);
                    areaIndex = 0;
                    screenDirty = true;
                    selectIconDirty = true;
                    backIconDirty = true;
                    break;
                case 5:
                case 6:
                case 54:
                case 56:
                    playMidi(1);
                    areaIndex = 1;
                    screenDirty = true;
                    selectIconDirty = true;
                    backIconDirty = true;
                    break;
                default:
                    break;
                }
            }
            if (draw && screenDirty) {
                screenDirty = false;
                drawBackground(g, 2, null, null, -1);
                Point2D sz = new Point2D(199, 228);
                byte fontSize = fontSizeOf(normalizeFont((byte) 7));
                int chkHeight = 320 - (images[17] != null ? images[17].getHeight() : fontSize + 1);
                int brdrSz = chkHeight - (sz.y + (chkHeight - sz.y) / 2);
                if (brdrSz < 0) {
                    brdrSz = 0;
                }
                drawSprite(g, 27, 240 - sz.x, brdrSz, -1, null, null, -1);
                brdrSz += 30;
                drawText(g, getText(2, state, 0, -1), 240 - sz.x + sz.x / 6, brdrSz, (byte) 4, -1, null, null, -1);
                int splitY = brdrSz + (fontSizeOf(normalizeFont((byte) 4)) + 2);
                g.setClip(offsetX, offsetY, 240, 320);
                g.setColor(0xffffff);
                g.drawLine(offsetX + (240 - sz.x) + sz.x / 8, offsetY + splitY, offsetX + (240 - sz.x) + sz.x - sz.x / 8, offsetY + splitY);
                int itemY = splitY + fontSizeOf((byte) 4);
                int hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 0 ? 0 : -1, -2, 240, 30, 0, itemY, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawText(g, getText(2, state, 1, -1), 240 - sz.x + sz.x / 2, itemY + hh, (byte) 4, 1, null, null, -1);
                itemY += 30;
                hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 1 ? 0 : -1, -2, 240, 30, 0, itemY, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawText(g, getText(2, state, 2, -1), 240 - sz.x + sz.x / 2, itemY + hh, (byte) 4, 1, null, null, -1);
            }
            break;
        case 3: // Exiting
            switch (stateFrames) {
            // The bar is painted in step 1 and the heavy work waits for step 2, so the message is
            // on screen while releaseGameImages and resetGameData run.
            case 1:
                resetLoadingBar();
                screenDirty = true;
                if (draw && screenDirty) {
                    screenDirty = false;
                    drawLoadingScreen(g, 3, 0, true, getText(1, 2, -1, -1));
                }
                break;
            default:
                // Images and game data are dropped before state -1 stops the loop.
                releaseGameImages();
                resetGameData();
                advanceStage((byte) -1);
                return;
            }
            break;
        case 4: // Help menu
            switch (stateFrames) {
            case 1:
                areaIndex = 0;
                screenDirty = true;
                selectIconDirty = true;
                backIconDirty = true;
                break;
            default:
                switch (popKey()) {
                case -7:
                    playMidi(2);
                    popStage();
                    return;
                case -6:
                case 8:
                case 53:
                    playMidi(2);
                    // Options: 0 text pages (5), 1 coded pages (6), 2 the website screen (7).
                    switch (areaIndex) {
                    case 0:
                        advanceStage((byte) 5);
                        return;
                    case 1:
                        advanceStage((byte) 6);
                        return;
                    case 2:
                        advanceStage((byte) 7);
                        return;
                    default:
                        break;
                    }
                    break;
                case 1:
                case 2:
                case 50:
                case 52:
                    playMidi(1);
                    areaIndex--;
                    if (areaIndex < 0) {
                        areaIndex = 2;
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    backIconDirty = true;
                    break;
                case 5:
                case 6:
                case 54:
                case 56:
                    playMidi(1);
                    areaIndex++;
                    if (areaIndex > 2) {
                        areaIndex = 0;
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    backIconDirty = true;
                    break;
                default:
                    break;
                }
            }
            if (draw && screenDirty) {
                screenDirty = false;
                drawBackground(g, 2, null, null, -1);
                Point2D sz = new Point2D(199, 228);
                byte fontSize = fontSizeOf(normalizeFont((byte) 7));
                int chkHeight = 320 - (images[17] != null ? images[17].getHeight() : fontSize + 1);
                int brdrSz = chkHeight - (sz.y + (chkHeight - sz.y) / 2);
                if (brdrSz < 0) {
                    brdrSz = 0;
                }
                drawSprite(g, 27, 240 - sz.x, brdrSz, -1, null, null, -1);
                brdrSz += 30;
                drawText(g, getText(2, state, 0, -1), 240 - sz.x + sz.x / 6, brdrSz, (byte) 4, -1, null, null, -1);
                int splitY = brdrSz + (fontSizeOf(normalizeFont((byte) 4)) + 2);
                g.setClip(offsetX, offsetY, 240, 320);
                g.setColor(0xffffff);
                g.drawLine(offsetX + (240 - sz.x) + sz.x / 8, offsetY + splitY, offsetX + (240 - sz.x) + sz.x - sz.x / 8, offsetY + splitY);
                int itemY = splitY + fontSizeOf((byte) 4);
                int hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 0 ? 0 : -1, -2, 240, 30, 0, itemY, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawText(g, getText(2, state, 1, -1), 240 - sz.x + sz.x / 6, itemY + hh, (byte) 4, 0, null, null, -1);
                itemY += 30;
                hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 1 ? 0 : -1, -2, 240, 30, 0, itemY, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawText(g, getText(2, state, 2, -1), 240 - sz.x + sz.x / 6, itemY + hh, (byte) 4, 0, null, null, -1);
                itemY += 30;
                hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 2 ? 0 : -1, -2, 240, 30, 0, itemY, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawText(g, getText(2, state, 3, -1), 240 - sz.x + sz.x / 6, itemY + hh, (byte) 4, -1, null, null, -1);
            }
            break;
        case 5: // Text pages
            switch (stateFrames) {
            case 1:
                areaIndex = 0;
                screenDirty = true;
                selectIconDirty = true;
                backIconDirty = true;
                break;
            default:
                switch (popKey()) {
                case -7:
                    playMidi(2);
                    popStage();
                    return;
                case -6:
                case 5:
                case 6:
                case 8:
                case 53:
                case 54:
                case 56:
                    // Paging forward past the last text returns. With five strings, areaIndex 0 to
                    // 3 show strings 1 to 4 after the title in string 0, and a fifth forward press
                    // leaves.
                    areaIndex++;
                    if (areaIndex >= stringCount() - 1) {
                        playMidi(2);
                        popStage();
                        return;
                    }
                    playMidi(1);
                    screenDirty = true;
                    selectIconDirty = true;
                    backIconDirty = true;
                    break;
                case 1:
                case 2:
                case 50:
                case 52:
                    playMidi(1);
                    areaIndex--;
                    if (areaIndex < 0) {
                        areaIndex = 0;
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    backIconDirty = true;
                    break;
                default:
                    break;
                }
            }
            if (draw && screenDirty) {
                screenDirty = false;
                drawBackground(g, 2, null, null, -1);
                Point2D sz = new Point2D(199, 228);
                byte fontSize = fontSizeOf(normalizeFont((byte) 7));
                int chkHeight = 320 - (images[17] != null ? images[17].getHeight() : fontSize + 1);
                int brdrSz = chkHeight - (sz.y + (chkHeight - sz.y) / 2);
                if (brdrSz < 0) {
                    brdrSz = 0;
                }
                drawSprite(g, 27, 240 - sz.x, brdrSz, -1, null, null, -1);
                brdrSz += 30;
                drawText(g, getText(2, state, 0, -1), 240 - sz.x + sz.x / 6, brdrSz, (byte) 4, -1, null, null, -1);
                int splitY = brdrSz + (fontSizeOf(normalizeFont((byte) 4)) + 2);
                g.setClip(offsetX, offsetY, 240, 320);
                g.setColor(0xffffff);
                g.drawLine(offsetX + (240 - sz.x) + sz.x / 8, offsetY + splitY, offsetX + (240 - sz.x) + sz.x - sz.x / 8, offsetY + splitY);
                // A system font taller than 12 pixels starts the text 2 pixels below the divider;
                // a smaller one leaves a gap of font 4's height.
                if (fontHeight > 12) {
                    splitY += 2;
                } else {
                    splitY += fontSizeOf((byte) 4);
                }
                String page = getText(2, state, areaIndex + 1, -1);
                // A page without '&' is wrapped as one text.
                if (page.indexOf("&") == -1) {
                    drawWrappedText(true, g, page, 240 - sz.x + sz.x / 8, splitY, 199 - sz.x / 7 - 2, (byte) 5, (byte) 0,
                            null, null, (byte) 1);
                } else {
                    // Lines in the form IDX%Text&
                    int amp;
                    // Only text ended by '&' is drawn; anything after the last '&' is dropped.
                    // Each segment is drawn below the one before it.
                    for (; (amp = page.indexOf("&")) != -1; page = page.substring(amp + 1, page.length())) {
                        Integer.parseInt(page.substring(0, page.indexOf("%")));
                        if (fontHeight > 12) {
                            splitY = drawWrappedText(true, g, page.substring(page.indexOf("%") + 1, amp), 240 - sz.x + 1, splitY,
                                    196, (byte) 5, (byte) 0, null, null, (byte) 1);
                        } else {
                            splitY = drawWrappedText(true, g, page.substring(page.indexOf("%") + 1, amp), 240 - sz.x + sz.x / 8,
                                    splitY, 199 - sz.x / 7 - 2, (byte) 5, (byte) 0, null, null, (byte) 1);
                        }
                    }
                }
            }
            break;
        case 6: // Help pages, extra pages after the key code 1-3-7-9-0
            switch (stateFrames) {
            case 1:
                areaIndex = 0;
                // Image 41 is loaded on entry only in the locked view, drawn in that frame's paint,
                // and released at step 2. In the locked view no key raises screenDirty, so it is
                // not drawn again.
                if (!codeEntered) {
                    ensureImage(41);
                }
                screenDirty = true;
                selectIconDirty = true;
                backIconDirty = true;
                break;
            case 2:
                releaseImage(41);
                break;
            default: {
                int key = popKey();
                switch (key) {
                case -7:
                    playMidi(2);
                    popStage();
                    return;
                case -6:
                case 5:
                case 6:
                case 8:
                case 53:
                case 54:
                case 56:
                    // Once codeEntered is set, the select, right and down keys page forward through
                    // entries shaped "title:body".
                    if (codeEntered) {
                        playMidi(1);
                        areaIndex++;
                        // With the code entered, forward paging stops three strings earlier than
                        // on the text pages.
                        if (areaIndex >= stringCount() - 1 - 3) {
                            playMidi(2);
                            popStage();
                            return;
                        }
                        playMidi(1);
                        screenDirty = true;
                        selectIconDirty = true;
                        backIconDirty = true;
                        break;
                    }
                    // Without the code, any of these keys cancels a partial code, and select
                    // leaves the screen.
                    if (keySequence != null) {
                        keySequence.removeAllElements();
                        keySequence = null;
                    }
                    switch (key) {
                    case -6:
                    case 8:
                    case 53:
                        popStage();
                        return;
                    default:
                        break;
                    }
                    break;
                case 1:
                case 2:
                case 50:
                case 52:
                    if (codeEntered) {
                        playMidi(1);
                        areaIndex--;
                        if (areaIndex < 0) {
                            areaIndex = 0;
                        }
                        screenDirty = true;
                        selectIconDirty = true;
                        backIconDirty = true;
                    }
                    if (keySequence != null) {
                        keySequence.removeAllElements();
                        keySequence = null;
                    }
                    break;
                case 48:
                case 49:
                case 51:
                case 55:
                case 57:
                    // A sequence starts only with key 1; each later key must be the next expected
                    // digit, or the sequence is dropped and must start again from 1.
                    if (keySequence == null) {
                        if (key == 49) {
                            keySequence = new Vector();
                            keySequence.addElement(new Integer(key));
                        }
                        break;
                    }
                    switch (keySequence.size()) {
                    case 1:
                        if (key == 51) {
                            keySequence.addElement(new Integer(key));
                        } else {
                            keySequence.removeAllElements();
                            keySequence = null;
                        }
                        break;
                    case 2:
                        if (key == 55) {
                            keySequence.addElement(new Integer(key));
                        } else {
                            keySequence.removeAllElements();
                            keySequence = null;
                        }
                        break;
                    case 3:
                        if (key == 57) {
                            keySequence.addElement(new Integer(key));
                        } else {
                            keySequence.removeAllElements();
                            keySequence = null;
                        }
                        break;
                    case 4:
                        if (key == 48) {
                            // The fifth key completes the code: track 11 plays and the text pages
                            // appear.
                            playMidi(11);
                            // codeEntered is only ever set to true in this method, so the extra pages
                            // stay open after the code has been entered once.
                            codeEntered = true;
                            keySequence.removeAllElements();
                            keySequence = null;
                            screenDirty = true;
                            selectIconDirty = true;
                            backIconDirty = true;
                        } else {
                            keySequence.removeAllElements();
                            keySequence = null;
                        }
                        break;
                    default:
                        break;
                    }
                    break;
                default:
                    break;
                }
            }
            }
            if (draw && screenDirty) {
                screenDirty = false;
                drawBackground(g, 2, null, null, -1);
                if (codeEntered) {
                    Point2D sz = new Point2D(199, 228);
                    byte fontSize = fontSizeOf(normalizeFont((byte) 7));
                    int chkHeight = 320 - (images[17] != null ? images[17].getHeight() : fontSize + 1);
                    int brdrSz = chkHeight - (sz.y + (chkHeight - sz.y) / 2);
                    if (brdrSz < 0) {
                        brdrSz = 0;
                    }
                    drawSprite(g, 27, 240 - sz.x, brdrSz, -1, null, null, -1);
                    brdrSz += 30;
                    String entry = getText(2, state, areaIndex + 1, -1);
                    drawText(g, entry.substring(0, entry.indexOf(":") + 1), 240 - sz.x + sz.x / 6, brdrSz, (byte) 4,
                            -1, null, null, -1);
                    int splitY = brdrSz + (fontSizeOf(normalizeFont((byte) 4)) + 2);
                    g.setClip(offsetX, offsetY, 240, 320);
                    g.setColor(0xffffff);
                    g.drawLine(offsetX + (240 - sz.x) + sz.x / 8, offsetY + splitY, offsetX + (240 - sz.x) + sz.x - sz.x / 8, offsetY + splitY);
                    int textY = splitY + fontSizeOf((byte) 4);
                    drawWrappedText(true, g, entry.substring(entry.indexOf(":") + 1, entry.length()), 240 - sz.x + sz.x / 8,
                            textY, 199 - sz.x / 7 - 4, (byte) 4, (byte) 0, null, null, (byte) 1);
                } else {
                    Point2D sz = new Point2D(199, 228);
                    byte fontSize = fontSizeOf(normalizeFont((byte) 7));
                    int chkHeight = 320 - (images[17] != null ? images[17].getHeight() : fontSize + 1);
                    int brdrSz = chkHeight - (sz.y + (chkHeight - sz.y) / 2);
                    if (brdrSz < 0) {
                        brdrSz = 0;
                    }
                    drawSprite(g, 41, 240 - sz.x, brdrSz, -1, null, null, -1);
                }
            }
            break;
        case 7: // Website
            switch (stateFrames) {
            case 1:
                // Step 1 sets launchingBrowser and paints the launching text one frame before step
                // 2 makes the request.
                launchingBrowser = false;
                launchingBrowser = true;
                screenDirty = true;
                selectIconDirty = true;
                break;
            case 2:
                launchingBrowser = false;
                screenDirty = true;
                selectIconDirty = true;
                try {
                    launchingBrowser = true;
                    screenDirty = false;
                    selectIconDirty = false;
                    // The address is joined from texts 3, 4 and 5; a part that reads exactly "URL"
                    // counts as empty.
                    String first = new String(getText(2, state, 3, -1));
                    String mid = new String(getText(2, state, 4, -1));
                    String url = first + (mid.equals("URL") ? "" : mid);
                    String last = new String(getText(2, state, 5, -1));
                    url = url + (last.equals("URL") ? "" : last);
                    // platformRequest returns true when the MIDlet must exit before the request can
                    // be served, and launchingBrowser then stays true. A false return or an
                    // exception switches the paint to the view listing the address.
                    if (!trainer.platformRequest(url)) {
                        launchingBrowser = false;
                    }
                } catch (ConnectionNotFoundException e) {
                    launchingBrowser = false;
                    screenDirty = true;
                } catch (Exception e) {
                    launchingBrowser = false;
                    screenDirty = true;
                }
                // When the MIDlet must exit, state is set to -1 directly rather than through
                // advanceStage, and per-game data is cleared in the same frame.
                if (launchingBrowser) {
                    state = -1;
                    resetGameData();
                }
                screenDirty = true;
                break;
            default:
                // In the fallback view either soft key or FIRE returns.
                if (!launchingBrowser) {
                    switch (popKey()) {
                    case -7:
                        state = -1;
                        screenDirty = true;
                        popStage();
                        return;
                    case -6:
                    case 8:
                        state = -1;
                        screenDirty = true;
                        popStage();
                        return;
                    default:
                        break;
                    }
                }
                break;
            }
            if (draw && screenDirty) {
                screenDirty = false;
                drawBackground(g, 2, null, null, -1);
                if (launchingBrowser) {
                    Point2D sz = new Point2D(199, 228);
                    byte fontSize = fontSizeOf(normalizeFont((byte) 7));
                    int chkHeight = 320 - (images[17] != null ? images[17].getHeight() : fontSize + 1);
                    int brdrSz = chkHeight - (sz.y + (chkHeight - sz.y) / 2);
                    if (brdrSz < 0) {
                        brdrSz = 0;
                    }
                    drawSprite(g, 27, 240 - sz.x, brdrSz, -1, null, null, -1);
                    brdrSz += 30;
                    drawText(g, getText(2, state, 0, -1), 240 - sz.x + sz.x / 6, brdrSz, (byte) 4, -1, null, null, -1);
                    int splitY = brdrSz + (fontSizeOf(normalizeFont((byte) 4)) + 2);
                    g.setClip(offsetX, offsetY, 240, 320);
                    g.setColor(0xffffff);
                    g.drawLine(offsetX + (240 - sz.x) + sz.x / 8, offsetY + splitY, offsetX + (240 - sz.x) + sz.x - sz.x / 8, offsetY + splitY);
                    int textY = splitY + fontSizeOf((byte) 4);
                    drawWrappedText(true, g, getText(2, state, 1, -1), 240 - sz.x + sz.x / 8, textY, 199 - sz.x / 7 - 2,
                            (byte) 4, (byte) 0, null, null, (byte) 1);
                } else {
                    textColor = 0;
                    drawWrappedText(true, g, getText(2, state, 2, -1), 4, 32, 232, (byte) 7, (byte) 1, null, null, (byte) 1);
                    textColor = -1;
                    // The address parts are drawn in the system font at y 128, 192 and 256,
                    // skipping parts that read "URL".
                    drawSystemText(g, getText(2, state, 3, -1), 120, 128, (byte) -1, 1, null, null, -1);
                    String urlPart = getText(2, state, 4, -1);
                    if (!urlPart.equals("URL")) {
                        drawSystemText(g, urlPart, 120, 192, (byte) -1, 1, null, null, -1);
                    }
                    urlPart = getText(2, state, 5, -1);
                    if (!urlPart.equals("URL")) {
                        drawSystemText(g, urlPart, 120, 256, (byte) -1, 1, null, null, -1);
                    }
                }
            }
            break;
        case 8: // Pause menu
            switch (stateFrames) {
            // Steps 1 and 2 both clear the queue, so keys pressed during the first two frames are
            // dropped.
            case 1:
                areaIndex = 0;
                screenDirty = true;
                selectIconDirty = true;
                clearKeys();
                break;
            case 2:
                clearKeys();
                break;
            default:
                switch (popKey()) {
                case -6:
                case 8:
                case 53:
                    playMidi(2);
                    // Options: 0 resumes the task, 1 records (mode 1 only), 2 toggles sound, 3
                    // text pages, 4 restarts through state 0, 5 the exit prompt.
                    switch (areaIndex) {
                    case 0:
                        popStage();
                        // choice is taken back from the restored state, the background is drawn at
                        // once, and the task is told to redraw its areas and the pause icon.
                        choice = state;
                        drawBackground(g, 2, null, null, -1);
                        canvasDirty = true;
                        textpadDirty = true;
                        hudDirty = true;
                        pauseIconDirty = true;
                        dragDeltaY = dragDeltaX + 1000;
                        clearKeys();
                        return;
                    case 1:
                        advanceStage((byte) 18);
                        return;
                    case 2:
                        soundOn = !soundOn;
                        screenDirty = true;
                        selectIconDirty = true;
                        break;
                    case 3:
                        advanceStage((byte) 5);
                        return;
                    case 4:
                        // A return to state 0 with history behind it takes the short path: game
                        // data is reset and the main menu follows.
                        advanceStage((byte) 0);
                        return;
                    case 5:
                        advanceStage((byte) 2);
                        return;
                    default:
                        break;
                    }
                    break;
                case 1:
                case 2:
                case 50:
                case 52:
                    playMidi(1);
                    areaIndex--;
                    if (areaIndex < 0) {
                        areaIndex = 5;
                    }
                    // Outside mode 1 row 1 is not drawn and the cursor steps over it.
                    if (mode != 1 && areaIndex == 1) {
                        areaIndex = 0;
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    break;
                case 5:
                case 6:
                case 54:
                case 56:
                    playMidi(1);
                    areaIndex++;
                    if (areaIndex > 5) {
                        areaIndex = 0;
                    }
                    if (mode != 1 && areaIndex == 1) {
                        areaIndex = 2;
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    break;
                default:
                    break;
                }
            }
            if (draw && screenDirty) {
                screenDirty = false;
                drawBackground(g, 2, null, null, -1);
                Point2D sz = new Point2D(199, 228);
                byte fontSize = fontSizeOf(normalizeFont((byte) 7));
                int chkHeight = 320 - (images[17] != null ? images[17].getHeight() : fontSize + 1);
                int brdrSz = chkHeight - (sz.y + (chkHeight - sz.y) / 2);
                if (brdrSz < 0) {
                    brdrSz = 0;
                }
                drawSprite(g, 27, 240 - sz.x, brdrSz, -1, null, null, -1);
                brdrSz += 15;
                if (brdrSz < 0) {
                    brdrSz = 0;
                }
                int hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 0 ? 0 : -1, -2, 240, 30, 0, brdrSz, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawText(g, getText(2, state, 1, -1), 240 - sz.x + sz.x / 6, brdrSz + hh, (byte) 4, -1, null, null, -1);
                brdrSz += 30;
                if (mode == 1) {
                    hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 1 ? 0 : -1, -2, 240, 30, 0, brdrSz, 0,
                            (byte) -1, (byte) -1, null, null, -1);
                    drawText(g, getText(2, state, 2, -1), 240 - sz.x + sz.x / 6, brdrSz + hh, (byte) 4, -1, null, null, -1);
                    brdrSz += 30;
                }
                hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 2 ? 0 : -1, -2, 240, 30, 0, brdrSz, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                String soundLabel = getText(2, state, 3, -1);
                if (images[28] != null) {
                    drawSprite(g, 28, 186, brdrSz + 3, soundOn ? 0 : 1, null, null, -1);
                } else {
                    // Without the toggle sprite, the sound row shows an on or off text after its
                    // label.
                    soundLabel = soundLabel + " " + getText(1, soundOn ? 3 : 4, -1, -1);
                }
                drawText(g, soundLabel, 240 - sz.x + sz.x / 6, brdrSz + hh, (byte) 4, -1, null, null, -1);
                brdrSz += 30;
                hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 3 ? 0 : -1, -2, 240, 30, 0, brdrSz, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawText(g, getText(2, state, 4, -1), 240 - sz.x + sz.x / 6, brdrSz + hh, (byte) 4, -1, null, null, -1);
                brdrSz += 30;
                hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 4 ? 0 : -1, -2, 240, 30, 0, brdrSz, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawText(g, getText(2, state, 5, -1), 240 - sz.x + sz.x / 6, brdrSz + hh, (byte) 4, -1, null, null, -1);
                brdrSz += 30;
                hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 5 ? 0 : -1, -2, 240, 30, 0, brdrSz, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawText(g, getText(2, state, 6, -1), 240 - sz.x + sz.x / 6, brdrSz + hh, (byte) 4, -1, null, null, -1);
            }
            break;
        case 9: // Game mode
            switch (stateFrames) {
            case 1:
                areaIndex = 0;
                mode = -1;
                screenDirty = true;
                selectIconDirty = true;
                backIconDirty = true;
                break;
            default:
                switch (popKey()) {
                case -7:
                    playMidi(2);
                    popStage();
                    return;
                case -6:
                case 8:
                case 53:
                    playMidi(2);
                    // Option 0 starts a game (mode 1) with the player count screen; option 1
                    // starts lesson practice (mode 2) with the lesson list.
                    switch (areaIndex) {
                    case 0:
                        mode = 1;
                        advanceStage((byte) 10);
                        return;
                    case 1:
                        mode = 2;
                        advanceStage((byte) 12);
                        return;
                    default:
                        break;
                    }
                    break;
                case 1:
                case 2:
                case 50:
                case 52:
                    playMidi(1);
                    areaIndex--;
                    if (areaIndex < 0) {
                        areaIndex = 1;
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    backIconDirty = true;
                    break;
                case 5:
                case 6:
                case 54:
                case 56:
                    playMidi(1);
                    areaIndex++;
                    if (areaIndex > 1) {
                        areaIndex = 0;
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    backIconDirty = true;
                    break;
                default:
                    break;
                }
            }
            if (draw && screenDirty) {
                screenDirty = false;
                drawBackground(g, 2, null, null, -1);
                Point2D sz = new Point2D(199, 228);
                byte fontSize = fontSizeOf(normalizeFont((byte) 7));
                int chkHeight = 320 - (images[17] != null ? images[17].getHeight() : fontSize + 1);
                int brdrSz = chkHeight - (sz.y + (chkHeight - sz.y) / 2);
                if (brdrSz < 0) {
                    brdrSz = 0;
                }
                drawSprite(g, 27, 240 - sz.x, brdrSz, -1, null, null, -1);
                brdrSz += 30;
                drawText(g, getText(2, state, 0, -1), 240 - sz.x + sz.x / 6, brdrSz, (byte) 4, -1, null, null, -1);
                int splitY = brdrSz + (fontSizeOf(normalizeFont((byte) 4)) + 2);
                g.setClip(offsetX, offsetY, 240, 320);
                g.setColor(0xffffff);
                g.drawLine(offsetX + (240 - sz.x) + sz.x / 8, offsetY + splitY, offsetX + (240 - sz.x) + sz.x - sz.x / 8, offsetY + splitY);
                int itemY = splitY + fontSizeOf((byte) 4);
                int hh = drawMenuItem(true, g, "", (byte) 5, -1, 14, areaIndex == 0 ? 0 : -1, -2, 240, 30, 0, itemY, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawText(g, getText(2, state, 2, -1), 240 - sz.x + sz.x / 6, itemY + hh, (byte) 5, 0, null, null, -1);
                itemY += 30;
                hh = drawMenuItem(true, g, "", (byte) 5, -1, 14, areaIndex == 1 ? 0 : -1, -2, 240, 30, 0, itemY, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawText(g, getText(2, state, 3, -1), 240 - sz.x + sz.x / 6, itemY + hh, (byte) 5, 0, null, null, -1);
            }
            break;
        case 10: // Number of players
            switch (stateFrames) {
            case 1:
                areaIndex = 0;
                screenDirty = true;
                selectIconDirty = true;
                backIconDirty = true;
                break;
            default:
                switch (popKey()) {
                case -7:
                    playMidi(2);
                    popStage();
                    return;
                case -6:
                case 8:
                case 53:
                    playMidi(2);
                    switch (areaIndex) {
                    case 0:
                        // There is one slot per player. Entries start at -1 and are used as indexes
                        // into resumePoints, currentRounds, names and grid, so a real value must be
                        // stored before states 13, 24 and 27 read them.
                        playerProfiles = new byte[1];
                        playerProfiles[0] = -1;
                        currentPlayer = 0;
                        break;
                    case 1:
                        playerProfiles = new byte[2];
                        playerProfiles[0] = -1;
                        playerProfiles[1] = -1;
                        currentPlayer = 0;
                        break;
                    default:
                        break;
                    }
                    // Either choice continues to profile selection.
                    advanceStage((byte) 11);
                    return;
                case 1:
                case 2:
                case 50:
                case 52:
                    playMidi(1);
                    areaIndex--;
                    if (areaIndex < 0) {
                        areaIndex = 1;
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    backIconDirty = true;
                    break;
                case 5:
                case 6:
                case 54:
                case 56:
                    playMidi(1);
                    areaIndex++;
                    if (areaIndex > 1) {
                        areaIndex = 0;
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    backIconDirty = true;
                    break;
                default:
                    break;
                }
            }
            if (draw && screenDirty) {
                screenDirty = false;
                drawBackground(g, 2, null, null, -1);
                drawMenuItem(true, g, getText(1, mode == 1 ? 19 : 20, -1, -1), (byte) 4, -1, 11, 2, -2, 240, 31, 0, 0, 15,
                        (byte) -1, (byte) -1, null, null, -1);
                textColor = 0;
                short textBottom = drawWrappedText(true, g, getText(2, state, 0, -1), 2, 31 + fontSizeOf(normalizeFont((byte) 7)),
                        236, (byte) 7, (byte) 0, null, null, (byte) 1);
                textColor = -1;
                int idx = 129;
                if (129 < textBottom) {
                    idx = textBottom + fontSizeOf(normalizeFont((byte) 7));
                }
                for (int area = 0; area < 2; area++) {
                    if (areaIndex == area) {
                        drawMenuItem(true, g, "", (byte) 4, 1, 15, 1, -2, 240, 24, 0, idx + 1 + 1, 0, (byte) -1,
                                (byte) -1, null, null, -1);
                    }
                    drawMenuItem(true, g, getText(2, state, area == 0 ? 1 : 2, -1), (byte) 4, 0, 12, area == 0 ? 1 : 2, -2,
                            173, 27, 0, idx, 20, (byte) -1, (byte) -1, null, null, -1);
                    idx += 31;
                }
            }
            break;
        case 11:
            profileMenu(g, draw);
            break;
        case 12:
            lessonMenu(g, draw);
            break;
        case 13: // Restart or continue the level
            switch (stateFrames) {
            case 1:
                // The cursor opens on option 1 when the player has a saved point.
                if (resumePoints[playerProfiles[currentPlayer]] == 0) {
                    areaIndex = 0;
                } else {
                    areaIndex = 1;
                }
                screenDirty = true;
                selectIconDirty = true;
                backIconDirty = true;
                break;
            default:
                switch (popKey()) {
                case -7:
                    playMidi(2);
                    popStage();
                    return;
                case -6:
                case 8:
                case 53:
                    playMidi(2);
                    switch (areaIndex) {
                    case 0:
                        // Option 0 drops the saved point and starts at the difficulty screen.
                        resumePoints[playerProfiles[currentPlayer]] = 0;
                        advanceStage((byte) 14);
                        return;
                    case 1:
                        // Saved progress is packed into one value. resumePoints / 9 is the
                        // difficulty and resumePoints % 9 picks one of the nine task states 29 to
                        // 37; for example 13 gives difficulty 1 and choice 33.
                        difficulty = (byte) (resumePoints[playerProfiles[currentPlayer]] / 9);
                        choice = (byte) (resumePoints[playerProfiles[currentPlayer]] % 9 + 29);
                        advanceStage(choice);
                        currentPlayer = 0;
                        break;
                    default:
                        break;
                    }
                    return;
                case 1:
                case 2:
                case 50:
                case 52:
                    playMidi(1);
                    areaIndex--;
                    if (areaIndex < 0) {
                        areaIndex = 1;
                    }
                    // Without a saved point option 1 is hidden, so the cursor stays on 0.
                    if (resumePoints[playerProfiles[currentPlayer]] == 0) {
                        areaIndex = 0;
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    backIconDirty = true;
                    break;
                case 5:
                case 6:
                case 54:
                case 56:
                    playMidi(1);
                    areaIndex++;
                    if (areaIndex > 1) {
                        areaIndex = 0;
                    }
                    if (resumePoints[playerProfiles[currentPlayer]] == 0) {
                        areaIndex = 0;
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    backIconDirty = true;
                    break;
                default:
                    break;
                }
            }
            if (draw && screenDirty) {
                screenDirty = false;
                drawBackground(g, 2, null, null, -1);
                drawMenuItem(true, g, getText(1, mode == 1 ? 19 : 20, -1, -1), (byte) 4, -1, 11, 2, -2, 240, 31, 0, 0, 15,
                        (byte) -1, (byte) -1, null, null, -1);
                textColor = 0;
                short textBottom = drawWrappedText(true, g, getText(2, state, 0, -1), 2, 31 + fontSizeOf(normalizeFont((byte) 7)),
                        236, (byte) 7, (byte) 0, null, null, (byte) 1);
                textColor = -1;
                int idx = 129;
                if (129 < textBottom) {
                    idx = textBottom + fontSizeOf(normalizeFont((byte) 7));
                }
                for (int area = 0; area < 2; area++) {
                    if (areaIndex == area) {
                        drawMenuItem(true, g, "", (byte) 4, 1, 15, 1, -2, 240, 24, 0, idx + 1 + 1, 0, (byte) -1,
                                (byte) -1, null, null, -1);
                    }
                    // Option 1 is drawn only when a saved point exists.
                    if (area != 1 || resumePoints[playerProfiles[currentPlayer]] != 0) {
                        drawMenuItem(true, g, getText(2, state, area == 0 ? 1 : 2, -1), (byte) 4, 0, 12, 3, -2, 173, 27, 0,
                                idx, 20, (byte) -1, (byte) -1, null, null, -1);
                        idx += 31;
                    }
                }
            }
            break;
        case 14: // Difficulty
            switch (stateFrames) {
            case 1:
                areaIndex = 0;
                screenDirty = true;
                selectIconDirty = true;
                backIconDirty = true;
                break;
            default:
                switch (popKey()) {
                case -7:
                    playMidi(2);
                    popStage();
                    return;
                case -6:
                case 8:
                case 53:
                    playMidi(2);
                    // In mode 2 only difficulty is set, and choice keeps the value it had on entry to
                    // this screen.
                    if (mode == 2) {
                        switch (areaIndex) {
                        case 0:
                            difficulty = 0;
                            break;
                        case 1:
                            difficulty = 1;
                            break;
                        case 2:
                            difficulty = 2;
                            break;
                        default:
                            break;
                        }
                        advanceStage(choice);
                        return;
                    }
                    switch (areaIndex) {
                    case 0:
                        // A game stores the chosen level's first resume point, 0, 9 or 18, and
                        // decodes it at once: 18 gives difficulty 2 and choice 29, the first task.
                        resumePoints[playerProfiles[currentPlayer]] = 0;
                        break;
                    case 1:
                        resumePoints[playerProfiles[currentPlayer]] = 9;
                        break;
                    case 2:
                        resumePoints[playerProfiles[currentPlayer]] = 18;
                        break;
                    default:
                        break;
                    }
                    difficulty = (byte) (resumePoints[playerProfiles[currentPlayer]] / 9);
                    choice = (byte) (resumePoints[playerProfiles[currentPlayer]] % 9 + 29);
                    advanceStage(choice);
                    return;
                case 1:
                case 2:
                case 50:
                case 52:
                    playMidi(1);
                    areaIndex--;
                    if (areaIndex < 0) {
                        areaIndex = 2;
                    }
                    // Moving up onto a locked level steps back down one: with levels 1 and 2
                    // locked, up from 0 reaches 2, then 3, which wraps to 0.
                    if (!isLevelUnlocked(areaIndex)) {
                        areaIndex++;
                        if (areaIndex > 2) {
                            areaIndex = 0;
                        }
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    backIconDirty = true;
                    break;
                case 5:
                case 6:
                case 54:
                case 56:
                    playMidi(1);
                    areaIndex++;
                    if (areaIndex > 2) {
                        areaIndex = 0;
                    }
                    if (!isLevelUnlocked(areaIndex)) {
                        areaIndex--;
                        if (areaIndex < 0) {
                            areaIndex = 0;
                        }
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    backIconDirty = true;
                    break;
                default:
                    break;
                }
            }
            if (draw && screenDirty) {
                screenDirty = false;
                drawBackground(g, 2, null, null, -1);
                drawMenuItem(true, g, getText(1, mode == 1 ? 19 : 20, -1, -1), (byte) 4, -1, 11, mode == 1 ? 2 : 1, -2, 240,
                        31, 0, 0, 15, (byte) -1, (byte) -1, null, null, -1);
                textColor = 0;
                short textBottom = drawWrappedText(true, g, getText(2, state, 0, -1), 2, 31 + fontSizeOf(normalizeFont((byte) 7)),
                        236, (byte) 7, (byte) 0, null, null, (byte) 1);
                textColor = -1;
                int optionY = 113;
                if (113 < textBottom) {
                    optionY = textBottom + fontSizeOf(normalizeFont((byte) 7));
                }
                for (int area = 0; area < 3; area++) {
                    // Locked levels take no row, so the rows below them move up.
                    if (isLevelUnlocked(area)) {
                        if (areaIndex == area) {
                            drawMenuItem(true, g, "", (byte) 4, 1, 15, 1, -2, 240, 24, 0, optionY + 1 + 1, 0, (byte) -1,
                                    (byte) -1, null, null, -1);
                        }
                        drawMenuItem(true, g, getText(2, state, area == 0 ? 1 : area == 1 ? 2 : 3, -1), (byte) 4, 0, 12, 3,
                                -2, 173, 27, 0, optionY, 20, (byte) -1, (byte) -1, null, null, -1);
                        optionY += 31;
                    }
                }
            }
            break;
        case 18: // Records menu
            switch (stateFrames) {
            case 1:
                areaIndex = 0;
                screenDirty = true;
                selectIconDirty = true;
                backIconDirty = true;
                break;
            default:
                switch (popKey()) {
                case -7:
                    playMidi(2);
                    popStage();
                    return;
                case -6:
                case 8:
                case 53:
                    playMidi(2);
                    switch (areaIndex) {
                    case 0:
                        advanceStage((byte) 19);
                        return;
                    case 1:
                        // From the main menu (mode -1) the charts first need a profile, so screen
                        // 23 opens for one player; during a game the current players are charted
                        // directly.
                        if (mode == -1) {
                            advanceStage((byte) 23);
                            playerProfiles = new byte[1];
                            playerProfiles[0] = -1;
                            currentPlayer = 0;
                            return;
                        }
                        advanceStage((byte) 24);
                        return;
                    default:
                        break;
                    }
                    break;
                case 1:
                case 2:
                case 50:
                case 52:
                    playMidi(1);
                    areaIndex--;
                    // With profileCount at 0, only the first row exists and the cursor stays on 0.
                    if (profileCount > 0) {
                        if (areaIndex < 0) {
                            areaIndex = 1;
                        }
                    } else {
                        areaIndex = 0;
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    backIconDirty = true;
                    break;
                case 5:
                case 6:
                case 54:
                case 56:
                    playMidi(1);
                    areaIndex++;
                    if (profileCount > 0) {
                        if (areaIndex > 1) {
                            areaIndex = 0;
                        }
                    } else {
                        areaIndex = 0;
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    backIconDirty = true;
                    break;
                default:
                    break;
                }
            }
            if (draw && screenDirty) {
                screenDirty = false;
                drawBackground(g, 2, null, null, -1);
                Point2D sz = new Point2D(199, 228);
                byte fontSize = fontSizeOf(normalizeFont((byte) 7));
                int chkHeight = 320 - (images[17] != null ? images[17].getHeight() : fontSize + 1);
                int brdrSz = chkHeight - (sz.y + (chkHeight - sz.y) / 2);
                if (brdrSz < 0) {
                    brdrSz = 0;
                }
                drawSprite(g, 27, 240 - sz.x, brdrSz, -1, null, null, -1);
                brdrSz += 30;
                drawText(g, getText(2, state, 0, -1), 240 - sz.x + sz.x / 6, brdrSz, (byte) 4, -1, null, null, -1);
                int splitY = brdrSz + (fontSizeOf(normalizeFont((byte) 4)) + 2);
                g.setClip(offsetX, offsetY, 240, 320);
                g.setColor(0xffffff);
                g.drawLine(offsetX + (240 - sz.x) + sz.x / 8, offsetY + splitY, offsetX + (240 - sz.x) + sz.x - sz.x / 8, offsetY + splitY);
                int itemY = splitY + fontSizeOf((byte) 4);
                int hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 0 ? 0 : -1, -2, 240, 30, 0, itemY, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawText(g, getText(2, state, 2, -1), 240 - sz.x + sz.x / 6, itemY + hh, (byte) 4, 0, null, null, -1);
                itemY += 30;
                // The chart option appears only when a profile exists.
                if (profileCount > 0) {
                    hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 1 ? 0 : -1, -2, 240, 30, 0, itemY, 0,
                            (byte) -1, (byte) -1, null, null, -1);
                    drawText(g, getText(2, state, 3, -1), 240 - sz.x + sz.x / 6, itemY + hh, (byte) 4, 0, null, null, -1);
                }
            }
            break;
        case 19: // Score tables menu
            switch (stateFrames) {
            case 1:
                areaIndex = 0;
                screenDirty = true;
                selectIconDirty = true;
                backIconDirty = true;
                break;
            default:
                switch (popKey()) {
                case -7:
                    playMidi(2);
                    popStage();
                    return;
                case -6:
                case 8:
                case 53:
                    playMidi(2);
                    switch (areaIndex) {
                    // Option 0 shows the overall table, 1 goes to group selection (20) and 2 to
                    // lesson selection (21).
                    case 0:
                        advanceStage((byte) 22);
                        // advanceStage does not touch choice, so state 22 reads this -1 at its
                        // step 3.
                        choice = -1;
                        return;
                    case 1:
                        advanceStage((byte) 20);
                        return;
                    case 2:
                        advanceStage((byte) 21);
                        return;
                    default:
                        break;
                    }
                    break;
                case 1:
                case 2:
                case 50:
                case 52:
                    playMidi(1);
                    areaIndex--;
                    if (areaIndex < 0) {
                        areaIndex = 2;
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    backIconDirty = true;
                    break;
                case 5:
                case 6:
                case 54:
                case 56:
                    playMidi(1);
                    areaIndex++;
                    if (areaIndex > 2) {
                        areaIndex = 0;
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    backIconDirty = true;
                    break;
                default:
                    break;
                }
            }
            if (draw && screenDirty) {
                screenDirty = false;
                drawBackground(g, 2, null, null, -1);
                Point2D sz = new Point2D(199, 228);
                byte fontSize = fontSizeOf(normalizeFont((byte) 7));
                int chkHeight = 320 - (images[17] != null ? images[17].getHeight() : fontSize + 1);
                int brdrSz = chkHeight - (sz.y + (chkHeight - sz.y) / 2);
                if (brdrSz < 0) {
                    brdrSz = 0;
                }
                drawSprite(g, 27, 240 - sz.x, brdrSz, -1, null, null, -1);
                brdrSz += 30;
                drawText(g, getText(2, state, 0, -1), 240 - sz.x + sz.x / 6, brdrSz, (byte) 4, -1, null, null, -1);
                int splitY = brdrSz + (fontSizeOf(normalizeFont((byte) 4)) + 2);
                g.setClip(offsetX, offsetY, 240, 320);
                g.setColor(0xffffff);
                g.drawLine(offsetX + (240 - sz.x) + sz.x / 8, offsetY + splitY, offsetX + (240 - sz.x) + sz.x - sz.x / 8, offsetY + splitY);
                int itemY = splitY + fontSizeOf((byte) 4);
                int hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 0 ? 0 : -1, -2, 240, 30, 0, itemY, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawText(g, getText(2, state, 2, -1), 240 - sz.x + sz.x / 6, itemY + hh, (byte) 4, 0, null, null, -1);
                itemY += 30;
                hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 1 ? 0 : -1, -2, 240, 30, 0, itemY, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawText(g, getText(2, state, 3, -1), 240 - sz.x + sz.x / 6, itemY + hh, (byte) 4, 0, null, null, -1);
                itemY += 30;
                hh = drawMenuItem(true, g, "", (byte) 4, -1, 14, areaIndex == 2 ? 0 : -1, -2, 240, 30, 0, itemY, 0,
                        (byte) -1, (byte) -1, null, null, -1);
                drawText(g, getText(2, state, 4, -1), 240 - sz.x + sz.x / 6, itemY + hh, (byte) 4, 0, null, null, -1);
            }
            break;
        case 20:
            lessonMenu(g, draw);
            break;
        case 21:
            lessonMenu(g, draw);
            break;
        case 22: { // Score table
            // Rows are the system font's height plus 4 pixels.
            byte textHeight = fontHeight;
            int left = -1;
            int top = -1;
            int tableHeight = -1;
            short rows = -1;
            switch (stateFrames) {
            case 1:
                screenDirty = true;
                break;
            case 2:
                // Step 2 loads the arrow sheet and the records, step 3 builds entries and step 4
                // lays out the table; steps 1 to 3 show the loading bar.
                ensureImage(26);
                initRecords();
                screenDirty = true;
                break;
            case 3:
                // The table loaded depends on choice and stageHistory[0]. choice -1 gives table 0;
                // otherwise stageHistory[0] of 20 or 21 gives table 1 or 2, and any other value
                // loads nothing.
                if (choice == -1) {
                    buildRanking(0, -1, (byte) 2, (byte) 40);
                } else {
                    switch (stageHistory[0]) {
                    case 20:
                        buildRanking(1, choice, (byte) 2, (byte) 40);
                        break;
                    case 21:
                        buildRanking(2, choice, (byte) 2, (byte) 40);
                        break;
                    default:
                        break;
                    }
                }
                System.gc();
                screenDirty = true;
                break;
            case 4:
                left = 0;
                top = 35;
                tableHeight = 227;
                // This is the number of rows that fit in the 227 px table body. With textHeight 14
                // each row is 18 px, and 227 / 18 gives 12.
                rows = (short) (227 / (textHeight + 4));
                areaIndex = 0;
                menuIndex = 0;
                screenDirty = true;
                selectIconDirty = true;
                backIconDirty = true;
                break;
            default: {
                int key;
                // The layout locals stay at -1 unless stateFrames is 4 or popKey returns something
                // other than -10000. The table paint below uses them, so screenDirty may only be
                // raised in frames that filled them in, as every key case here does.
                if ((key = popKey()) != -10000) {
                    left = 0;
                    top = 35;
                    tableHeight = 227;
                    rows = (short) (227 / (textHeight + 4));
                }
                switch (key) {
                case -7:
                case -6:
                    playMidi(1);
                    // entries must be non-null whenever this screen takes keys.
                    entries.removeAllElements();
                    entries = null;
                    grid = null;
                    releaseImage(26);
                    System.gc();
                    popStage();
                    return;
                case 1:
                case 50:
                    playMidi(1);
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = 0;
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    backIconDirty = true;
                    break;
                case 2:
                case 52:
                    playMidi(1);
                    areaIndex--;
                    if (areaIndex < 0) {
                        areaIndex = 0;
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    backIconDirty = true;
                    break;
                case 5:
                case 54:
                    playMidi(1);
                    areaIndex++;
                    // Columns shift one at a time; areaIndex stops at 2, where columns 2 and 3
                    // fill the two visible data slots.
                    if (areaIndex + 2 > 4) {
                        areaIndex--;
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    backIconDirty = true;
                    break;
                case 6:
                case 56:
                    playMidi(1);
                    menuIndex++;
                    // menuIndex is kept from 0 to entries.size() - rows: 15 entries and 12 rows
                    // allow 0 to 3.
                    if (menuIndex >= entries.size() - rows) {
                        menuIndex = (byte) (entries.size() - rows);
                    }
                    if (entries.size() - rows < 0) {
                        menuIndex = 0;
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    backIconDirty = true;
                    break;
                default:
                    break;
                }
            }
            }
            if (draw && screenDirty) {
                screenDirty = false;
                switch (stateFrames) {
                case 1:
                case 2:
                case 3:
                    drawLoadingScreen(g, 4, 0, true, getText(1, 0, -1, -1));
                    break;
                default: {
                    drawBackground(g, 2, null, null, -1);
                    drawMenuItem(true, g, getText(2, state, 0, -1), (byte) 4, -1, 11, 0, -2, 240, 31, 0, 0, 15,
                            (byte) -1, (byte) -1, null, null, -1);
                    textColor = 0;
                    g.setColor(0xffffff);
                    // The name column takes the first third of the width, 80 pixels, and data
                    // columns start at x 80 with 80 pixels each, so two fit on screen.
                    int tableWidth = 240 - left * 2;
                    int colWidth = tableWidth / 3;
                    int colStart = tableWidth - 2 * colWidth + left;
                    short tableTop = (short) top;
                    g.setClip(offsetX, offsetY, 240, 320);
                    g.setColor(0xffffff);
                    g.fillRect(offsetX + left, offsetY + tableTop, 240 - left * 2, tableHeight);
                    short rowY = (short) (tableTop + (textHeight + 6) + 4);
                    // Alternating row backgrounds
                    for (int row = menuIndex * rows; row < (menuIndex + 1) * rows; row++) {
                        if (row % 2 == 0) {
                            g.setColor(0xffffff);
                        } else {
                            g.setColor(0xffe5e6);
                        }
                        g.fillRect(offsetX + left, offsetY + rowY - 1, 240 - left * 2, textHeight + 4 + 1);
                        rowY += textHeight + 4;
                    }
                    g.setColor(0xffffff);
                    g.fillRect(offsetX + left, offsetY + rowY - 1, 240 - left * 2, 22);
                    // The red line under the striped rows sits at the table's bottom, and the
                    // scroll arrows are placed from it.
                    short lineY = (short) (rowY + (20 - (textHeight + 2)) + (textHeight + 1));
                    g.setClip(offsetX, offsetY, 240, 320);
                    g.setColor(0xff0000);
                    g.drawLine(offsetX + left, offsetY + lineY, offsetX + 240 - left, offsetY + lineY);
                    // Scroll arrows
                    if (menuIndex > 0) {
                        drawSprite(g, 26, 218, lineY - 20, 1, null, null, -1);
                    }
                    // A down arrow shows while entries remain below the window.
                    if (rows < entries.size() && menuIndex < (byte) (entries.size() - rows)) {
                        drawSprite(g, 26, 218, lineY - 10, 0, null, null, -1);
                    }
                    if (areaIndex > 0) {
                        drawSprite(g, 26, 208, lineY - 15, 3, null, null, -1);
                    }
                    if (areaIndex + 2 < 4) {
                        drawSprite(g, 26, 228, lineY - 15, 2, null, null, -1);
                    }
                    short textY = (short) (tableTop + 6);
                    drawText(g, getText(2, state, 2, -1), left + 2, textY, (byte) 6, -1, null, null, -1);
                    for (int col = areaIndex; col < 4; col++) {
                        int shown = col - areaIndex;
                        String head = getText(2, state, 3 + col, -1);
                        // Headings and text cells longer than eight characters are cut to eight
                        // plus '.'.
                        if (head.length() > 8) {
                            head = head.substring(0, 8) + ".";
                        }
                        drawText(g, head, colStart + shown * colWidth + colWidth / 2, textY, (byte) 6, 1, null, null, -1);
                    }
                    short sepY = (short) (textY + (textHeight + 2));
                    g.setClip(offsetX, offsetY, 240, 320);
                    g.setColor(0xff0000);
                    g.drawLine(offsetX + left, offsetY + sepY, offsetX + 240 - left, offsetY + sepY);
                    short entryY = (short) (sepY + 4);
                    for (int row = menuIndex; row - menuIndex < rows && row < entries.size(); row++) {
                        if (row < entries.size()) {
                            // Each entries element is a Vector. Element 0 indexes names, and elements
                            // 1 to 4 feed columns 0 to 3. Columns 0 and 1 are offsets into this
                            // screen's text entries, starting at 12 and 9; columns 2 and 3 are
                            // printed as numbers.
                            Vector entry = (Vector) entries.elementAt(row);
                            // Each row starts with its rank, row + 1, before the profile name.
                            drawText(g, (row + 1) + " " + names[((Integer) entry.elementAt(0)).intValue()],
                                    left + 2, entryY, (byte) 7, -1, null, null, -1);
                            for (int col = areaIndex; col < 4; col++) {
                                int shown = col - areaIndex;
                                String cell;
                                switch (col) {
                                case 0:
                                    cell = getText(2, state, 12 + ((Integer) entry.elementAt(col + 1)).intValue(), -1);
                                    if (cell.length() > 8) {
                                        cell = cell.substring(0, 8) + ".";
                                    }
                                    break;
                                case 1:
                                    cell = getText(2, state, 9 + ((Integer) entry.elementAt(col + 1)).intValue(), -1);
                                    if (cell.length() > 8) {
                                        cell = cell.substring(0, 8) + ".";
                                    }
                                    break;
                                default:
                                    cell = "" + ((Integer) entry.elementAt(col + 1)).intValue();
                                    break;
                                }
                                drawText(g, cell, colStart + shown * colWidth + colWidth / 2, entryY, (byte) 7, 1,
                                        null, null, -1);
                            }
                            entryY += textHeight + 4;
                        }
                    }
                    break;
                }
                }
                textColor = -1;
            }
            break;
        }
        case 23:
            profileMenu(g, draw);
            break;
        case 24: { // Statistics charts
            byte th = 6;
            switch (stateFrames) {
            case 1:
                screenDirty = true;
                break;
            case 2:
                // Records are loaded only if grid is still null.
                if (grid == null) {
                    initRecords();
                }
                screenDirty = true;
                break;
            case 3:
                // Step 3 loads font strip 10 and the arrow sheet.
                ensureImage(10);
                ensureImage(26);
                screenDirty = true;
                selectIconDirty = true;
                backIconDirty = true;
                break;
            default:
                switch (popKey()) {
                case -7:
                case -6:
                    playMidi(2);
                    releaseImage(26);
                    System.gc();
                    // stateFrames is set to 1 after popStage so that the next call, after its
                    // increment, runs the stateFrames == 2 step of the screen returned to. For
                    // state 27 this matters: its step 1 sends a one-player result straight back to
                    // this chart, while its step 2 computes the total and plays the result sound.
                    if (stageHistory[0] == 27) {
                        popStage();
                        stateFrames = 1;
                        selectIconDirty = true;
                        return;
                    }
                    popStage();
                    return;
                case 1:
                case 6:
                case 50:
                case 56:
                    // Up and down only repaint; left and right cycle the five charts 0 to 4,
                    // wrapping at both ends.
                    screenDirty = true;
                    selectIconDirty = true;
                    backIconDirty = true;
                    break;
                case 2:
                case 52:
                    playMidi(1);
                    areaIndex--;
                    if (areaIndex < 0) {
                        areaIndex = 4;
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    backIconDirty = true;
                    break;
                case 5:
                case 54:
                    playMidi(1);
                    areaIndex++;
                    if (areaIndex > 4) {
                        areaIndex = 0;
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    backIconDirty = true;
                    break;
                default:
                    break;
                }
            }
            if (draw && screenDirty) {
                screenDirty = false;
                switch (stateFrames) {
                case 1:
                    drawLoadingScreen(g, 2, 0, true, getText(1, 0, -1, -1));
                    break;
                default: {
                    drawBackground(g, 2, null, null, -1);
                    // The title joins the screen's name and the chart's own text.
                    drawMenuItem(true, g, getText(2, state, 0, -1) + ":" + getText(2, state, 2 + areaIndex, -1), (byte) 4,
                            -1, 11, 0, -2, 240, 31, 0, 0, 15, (byte) -1, (byte) -1, null, null, -1);
                    textColor = 0;
                    short bottom;
                    if (areaIndex == 4) {
                        // Pie chart of the three task groups
                        short chartBottom = (short) (289 - ((images[17] != null ? images[17].getHeight() : fontHeight) + 6));
                        th = fontSizeOf(normalizeFont((byte) 7));
                        short legendY = (short) (31 + th);
                        // A legend of three coloured boxes, one per task group, comes before the
                        // pie.
                        for (int idx = 0; idx < 3; idx++) {
                            g.setClip(offsetX, offsetY, 240, 320);
                            switch (idx) {
                            case 0:
                                g.setColor(0xB694E1);
                                break;
                            case 1:
                                g.setColor(0x971E4B);
                                break;
                            case 2:
                                g.setColor(0xF5EFBD);
                                break;
                            default:
                                break;
                            }
                            g.fillRect(offsetX + 2, offsetY + legendY, th, th);
                            g.setColor(0);
                            g.drawRect(offsetX + 2, offsetY + legendY, th, th);
                            drawText(g, getText(2, state, 3 + idx, -1), th + 4, legendY, (byte) 7, -1, null, null, -1);
                            legendY += th + 3;
                        }
                        // The pie diameter is the space left between the legend and chartBottom,
                        // plus 20.
                        short pieSize = (short) (chartBottom - legendY + 20);
                        // With one player currentPlayer is 0.
                        byte profile = playerProfiles[currentPlayer];
                        int total = 0;
                        short startAngle = 0;
                        short rounds;
                        // This is the number of rounds, capped at the nine round slots per profile.
                        // grid is indexed [profile][round][task], with nine tasks in groups
                        // 0-2, 3-5 and 6-8.
                        if ((rounds = (short) (currentRounds[profile] + 1)) > 9) {
                            rounds = 9;
                        }
                        // Pass 0 only sums every task into total. Passes 1 to 3 each sum one group
                        // and draw its slice, so total is complete before the first slice is drawn.
                        for (int idx = 0; idx < 4; idx++) {
                            short groupTotal = 0;
                            int sliceColor = -1;
                            switch (idx) {
                            case 0:
                                for (int round = 0; round < rounds; round++) {
                                    for (int task = 0; task < 9; task++) {
                                        total += grid[profile][round][task];
                                    }
                                }
                                break;
                            case 1:
                                sliceColor = 0xB694E1;
                                for (int round = 0; round < rounds; round++) {
                                    for (int task = 0; task < 9; task++) {
                                        if (task >= 0 && task < 3) {
                                            groupTotal += grid[profile][round][task];
                                        }
                                    }
                                }
                                break;
                            case 2:
                                sliceColor = 0x971E4B;
                                for (int round = 0; round < rounds; round++) {
                                    for (int task = 0; task < 9; task++) {
                                        if (task >= 3 && task < 6) {
                                            groupTotal += grid[profile][round][task];
                                        }
                                    }
                                }
                                break;
                            case 3:
                                sliceColor = 0xF5EFBD;
                                for (int round = 0; round < rounds; round++) {
                                    for (int task = 0; task < 9; task++) {
                                        if (task >= 6 && task < 9) {
                                            groupTotal += grid[profile][round][task];
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                            }
                            // With no scores at all there are no slices, only the ring.
                            if (idx > 0 && total > 0) {
                                // Slices are truncated to whole degrees, so together they can
                                // fall short of 360: group sums 1, 2 and 4 give 51, 102 and 205
                                // degrees, leaving a 2 degree gap.
                                short arc = (short) (groupTotal * 360 / total);
                                g.setClip(offsetX, offsetY, 240, 320);
                                g.setColor(sliceColor);
                                // Slices run counter-clockwise from startAngle, each starting
                                // where the previous one ended.
                                g.fillArc(offsetX + 120 - pieSize / 2, offsetY + legendY, pieSize, pieSize, startAngle, arc);
                                startAngle += arc;
                            }
                        }
                        g.setColor(0);
                        g.drawArc(offsetX + 120 - pieSize / 2 - 4, offsetY + legendY - 4, pieSize + 8, pieSize + 8, 0, 360);
                        bottom = (short) (legendY + (pieSize - th));
                    } else {
                        // Line chart of the results per round
                        short chartBottom = (short) (289 - ((images[17] != null ? images[17].getHeight() : fontHeight) + 6));
                        short chartHeight;
                        // The chart height is split into nine equal bands between ten grid lines;
                        // chartBottom 259 gives chartHeight 225 and step 25.
                        short step = (short) ((chartHeight = (short) (chartBottom - 24 - 10)) / 9);
                        short gridY = 43;
                        // The y axis sits to the right of the widest label, "4500", plus 3 pixels.
                        short axisX = (short) (textLength("4500", (byte) 10) + 3);
                        int axisWidth = 240 - axisX;
                        int levelValue;
                        int valueStep;
                        // The total chart labels 4500 down to 0 in steps of 500; the group charts
                        // 1800 down to 0 in steps of 200.
                        if (areaIndex == 0) {
                            levelValue = 4500;
                            valueStep = 500;
                        } else {
                            levelValue = 1800;
                            valueStep = 200;
                        }
                        short labelGap = 7;
                        for (int idx = 0; idx < 10; idx++) {
                            // A label is skipped when it would sit within 6 pixels of the last
                            // one: with a 5-pixel step every other line gets a label, while with a
                            // 25-pixel step every line does.
                            if (labelGap > 6) {
                                drawText(g, "" + levelValue, 1, gridY, (byte) 10, -1, null, null, -1);
                                labelGap = step;
                            } else {
                                labelGap += step;
                            }
                            g.setClip(offsetX, offsetY, 240, 320);
                            // The tenth line is the black x axis, extended 3 px left of the y
                            // axis. It is the only line after which gridY is not advanced, so gridY
                            // ends on it.
                            if (idx != 9) {
                                g.setColor(0xFF);
                                g.drawLine(offsetX + axisX, offsetY + gridY + 3, offsetX + axisX + axisWidth, offsetY + gridY + 3);
                            } else {
                                g.setColor(0);
                                g.drawLine(offsetX + axisX - 3, offsetY + gridY + 3, offsetX + axisX + axisWidth, offsetY + gridY + 3);
                            }
                            if (idx != 9) {
                                gridY += step;
                                if ((levelValue -= valueStep) < 0) {
                                    levelValue = 0;
                                }
                            }
                        }
                        g.setColor(0);
                        g.setClip(offsetX, offsetY, 240, 320);
                        g.drawLine(offsetX + axisX, offsetY + 43, offsetX + axisX, offsetY + gridY + 6);
                        byte profile = playerProfiles[currentPlayer];
                        bottom = (short) (gridY + 3);
                        short rounds;
                        if ((rounds = (short) (currentRounds[profile] + 1)) > 9) {
                            rounds = 9;
                        }
                        // Rounds are spread evenly along the axis: an axis width of 200 and 3
                        // rounds give a step of 204 / 4 = 51.
                        short colStep = (short) ((axisWidth + 4) / (rounds + 1));
                        short pointX = axisX;
                        short prevX = -1;
                        short prevY = -1;
                        for (int round = 0; round < rounds; round++) {
                            pointX += colStep;
                            // Round numbers from 1 are printed under the axis.
                            drawText(g, "" + (round + 1), pointX, bottom + 3, (byte) 10, 1, null, null, -1);
                            short roundTotal = 0;
                            int max = 0;
                            switch (areaIndex) {
                            case 0:
                                max = 4500;
                                for (int task = 0; task < 9; task++) {
                                    roundTotal += grid[profile][round][task];
                                }
                                break;
                            case 1:
                                max = 1800;
                                for (int task = 0; task < 9; task++) {
                                    if (task >= 0 && task < 3) {
                                        roundTotal += grid[profile][round][task];
                                    }
                                }
                                break;
                            case 2:
                                max = 1800;
                                for (int task = 0; task < 9; task++) {
                                    if (task >= 3 && task < 6) {
                                        roundTotal += grid[profile][round][task];
                                    }
                                }
                                break;
                            case 3:
                                max = 1800;
                                for (int task = 0; task < 9; task++) {
                                    if (task >= 6 && task < 9) {
                                        roundTotal += grid[profile][round][task];
                                    }
                                }
                                break;
                            default:
                                break;
                            }
                            short screenX = (short) (offsetX + pointX);
                            // Values scale linearly up from the axis. With chartHeight 225,
                            // roundTotal 2250 and max 4500, the point sits 112 px above it. max is
                            // the top label: 4500 for the total and 1800 for one group.
                            short screenY = (short) (offsetY + bottom - chartHeight * roundTotal / max);
                            g.setClip(offsetX, offsetY, 240, 320);
                            // Points are joined by blue lines from the second round on, and each
                            // gets a red drop line to the axis and a dot.
                            if (prevX != -1 && prevY != -1) {
                                g.setColor(0xFF);
                                g.drawLine(prevX, prevY, screenX, screenY);
                            }
                            g.setColor(0xFF0000);
                            g.drawLine(offsetX + pointX, offsetY + bottom, screenX, screenY);
                            g.fillArc(screenX - 3, screenY - 3, 6, 6, 0, 360);
                            prevX = screenX;
                            prevY = screenY;
                        }
                    }
                    // The left and right arrows sit below the chart; the pie chart lifts them by
                    // 10 pixels.
                    short arrowY = (short) (bottom + (3 * th / 2 + 1 - (areaIndex == 4 ? 10 : 0)));
                    drawSprite(g, 26, 220, arrowY, 3, null, null, -1);
                    drawSprite(g, 26, 230, arrowY, 2, null, null, -1);
                    break;
                }
                }
                textColor = -1;
            }
            break;
        }
        case 26: // Enter name
            switch (stateFrames) {
            case 1:
                // Entry starts with an empty name and no pending letter.
                areaIndex = 0;
                message = "";
                listLast = -1;
                // With profileCount at 4 or more, no name can be added. listLast -2 switches the
                // screen to a notice that only the left soft key dismisses.
                if (profileCount + 1 > 4) {
                    listLast = -2;
                    screenDirty = true;
                    selectIconDirty = true;
                    break;
                }
                screenDirty = true;
                selectIconDirty = true;
                backIconDirty = true;
                break;
            default:
                if (listLast == -2) {
                    // The notice answers only the left soft key, which returns with menuIndex -6
                    // so profileMenu's step 1 leaves the notice banner drawn.
                    if (popKey() == -6) {
                        playMidi(2);
                        popStage();
                        menuIndex = -6;
                        message = null;
                        screenDirty = true;
                    }
                    break;
                }
                // This is multi-tap entry. counter adds frameTime each frame and is reset by every
                // letter key, so a pending letter is committed once more than 600 has passed
                // without a press. The whole message is upper-cased again on each commit.
                counter += frameTime;
                // Commit the pending letter once the key has not been pressed for a while, or
                // before a letter key of another group is taken
                if (listLast != -1 && (counter > 600 || eventCount >= 0 && eventQueue[0] >= 50 && eventQueue[0] <= 57
                        && eventQueue[0] != "22233344455566677778889999".charAt(listLast - 'a'))) {
                    // Example: 'b' pending with key 3 queued looks up charAt(1), '2' or code 50,
                    // which differs from 51, so 'B' is committed before key 3 starts 'd'.
                    counter = 0;
                    message = message + "" + (char) listLast;
                    message = message.toUpperCase();
                    listLast = -1;
                    dragDeltaX = -10000;
                    screenDirty = true;
                    selectIconDirty = true;
                    deleteIconDirty = true;
                }
                switch (popKey()) {
                case -7:
                    // The right soft key erases the last committed letter, bringing the back icon
                    // back once the name is empty; with an empty name it leaves the screen.
                    if (message.length() > 0) {
                        message = message.substring(0, message.length() - 1);
                        screenDirty = true;
                        selectIconDirty = true;
                        if (message.length() > 0) {
                            deleteIconDirty = true;
                            break;
                        }
                        backIconDirty = true;
                        break;
                    }
                    popStage();
                    return;
                case -6:
                    playMidi(2);
                    // The left soft key with no text returns without adding; with text it returns
                    // with menuIndex -4 so profileMenu's step 2 adds message as a profile. A
                    // pending letter is not part of message.
                    if (message.length() == 0) {
                        popStage();
                        return;
                    }
                    popStage();
                    menuIndex = -4;
                    screenDirty = true;
                    break;
                case 50:
                    // A key starts its first letter or steps through its group, wrapping: key 2
                    // pressed four times gives a, b, c, a. Once nine letters are committed, letter
                    // keys stop changing the name.
                    if (message.length() < 9) {
                        counter = 0;
                        if (listLast == -1) {
                            listLast = 'a';
                        } else {
                            listLast++;
                            if (listLast > 'c') {
                                listLast = 'a';
                            }
                        }
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    deleteIconDirty = true;
                    break;
                case 51:
                    if (message.length() < 9) {
                        counter = 0;
                        if (listLast == -1) {
                            listLast = 'd';
                        } else {
                            listLast++;
                            if (listLast > 'f') {
                                listLast = 'd';
                            }
                        }
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    deleteIconDirty = true;
                    break;
                case 52:
                    if (message.length() < 9) {
                        counter = 0;
                        if (listLast == -1) {
                            listLast = 'g';
                        } else {
                            listLast++;
                            if (listLast > 'i') {
                                listLast = 'g';
                            }
                        }
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    deleteIconDirty = true;
                    break;
                case 53:
                    if (message.length() < 9) {
                        counter = 0;
                        if (listLast == -1) {
                            listLast = 'j';
                        } else {
                            listLast++;
                            if (listLast > 'l') {
                                listLast = 'j';
                            }
                        }
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    deleteIconDirty = true;
                    break;
                case 54:
                    if (message.length() < 9) {
                        counter = 0;
                        if (listLast == -1) {
                            listLast = 'm';
                        } else {
                            listLast++;
                            if (listLast > 'o') {
                                listLast = 'm';
                            }
                        }
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    deleteIconDirty = true;
                    break;
                case 55:
                    if (message.length() < 9) {
                        counter = 0;
                        if (listLast == -1) {
                            listLast = 'p';
                        } else {
                            listLast++;
                            // Keys 7 and 9 cycle through four letters each.
                            if (listLast > 's') {
                                listLast = 'p';
                            }
                        }
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    deleteIconDirty = true;
                    break;
                case 56:
                    if (message.length() < 9) {
                        counter = 0;
                        if (listLast == -1) {
                            listLast = 't';
                        } else {
                            listLast++;
                            if (listLast > 'v') {
                                listLast = 't';
                            }
                        }
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    deleteIconDirty = true;
                    break;
                case 57:
                    if (message.length() < 9) {
                        counter = 0;
                        if (listLast == -1) {
                            listLast = 'w';
                        } else {
                            listLast++;
                            if (listLast > 'z') {
                                listLast = 'w';
                            }
                        }
                    }
                    screenDirty = true;
                    selectIconDirty = true;
                    deleteIconDirty = true;
                    break;
                default:
                    break;
                }
            }
            if (draw && screenDirty) {
                screenDirty = false;
                // After popStage in this same frame, only a banner at the bottom is drawn over the
                // previous screen: text 21 when a name was added, text 22 for the full-list
                // notice.
                if (state != 26) {
                    if (menuIndex == -4) {
                        drawMenuItem(true, g, getText(1, 21, -1, -1), (byte) 4, -1, 11, 0, -2, 240, 31, 0, 289, 15,
                                (byte) -1, (byte) -1, null, null, -1);
                        break;
                    }
                    drawMenuItem(true, g, getText(1, 22, -1, -1), (byte) 4, -1, 11, 0, -2, 240, 31, 0, 289, 15,
                            (byte) -1, (byte) -1, null, null, -1);
                    break;
                }
                drawBackground(g, 2, null, null, -1);
                drawMenuItem(true, g, getText(2, state, 0, -1), (byte) 4, -1, 11, 0, -2, 240, 31, 0, 0, 15, (byte) -1,
                        (byte) -1, null, null, -1);
                if (listLast == -2) {
                    drawWrappedText(true, g, getText(2, state, 2, -1), 2, 31 + fontSizeOf(normalizeFont((byte) 7)), 236,
                            (byte) 7, (byte) 0, null, null, (byte) 1);
                    break;
                }
                textColor = 0;
                short textBottom = drawWrappedText(true, g, getText(2, state, 1, -1), 2, 31 + fontSizeOf(normalizeFont((byte) 7)),
                        236, (byte) 7, (byte) 0, null, null, (byte) 1);
                textColor = -1;
                short nameY = 144;
                if (144 < textBottom) {
                    nameY = textBottom;
                }
                String typed = message;
                if (listLast != -1) {
                    typed = typed + "" + (char) listLast;
                }
                String upper = typed.toUpperCase();
                // If the name with its pending letter would be wider than 103 pixels in font 4,
                // the pending letter is dropped and only the committed text is shown.
                if (textLength(upper, (byte) 4) > 103) {
                    upper = message;
                    listLast = -1;
                }
                drawMenuItem(true, g, upper, (byte) 4, 0, 12, 1, -2, 173, 27, 0, nameY, 20, (byte) -1, (byte) -1, null,
                        null, -1);
            }
            break;
        case 27: // Results
            switch (stateFrames) {
            case 1:
                dragDeltaY = -1;
                areaIndex = 0;
                // One player sees the charts first, and coming back from them lands on step 2
                // below.
                if (playerProfiles.length == 1) {
                    advanceStage((byte) 24);
                    return;
                }
                screenDirty = true;
                selectIconDirty = true;
                // Two players need grid to compare their last rounds.
                if (grid == null) {
                    initRecords();
                }
                break;
            case 2:
                // A one-player result reaches this step only after coming back from state 24, which
                // leaves stateFrames at 1. On a fresh entry, step 1 has already moved on to state
                // 24.
                if (playerProfiles.length == 1) {
                    short total = 0;
                    byte profile = playerProfiles[0];
                    short round;
                    // The total comes from the round at index currentRounds[profile], capped at 8,
                    // the last of the nine stored rounds.
                    if ((round = currentRounds[profile]) >= 9) {
                        round = 8;
                    }
                    for (int task = 0; task < 9; task++) {
                        total += grid[profile][round][task];
                    }
                    dragDeltaY = total;
                    midiPlaying = 0;
                    // dragDeltaY / 45 >= 30 means a total of at least 1350 plays sound 8; anything
                    // lower plays sound 9.
                    if (dragDeltaY / 45 >= 30) {
                        playMidi(8);
                        break;
                    }
                    playMidi(9);
                }
                break;
            default:
                switch (popKey()) {
                case -6:
                case 8:
                case 53:
                    playMidi(2);
                    if (playerProfiles.length == 1) {
                        // Finishing a one-player game offers the next difficulty. Past the last
                        // difficulty, or when isLevelUnlocked rejects it, play returns to state 0. mode
                        // is set to 1 before either path.
                        int next = difficulty + 1;
                        mode = 1;
                        if (next > 2) {
                            advanceStage((byte) 0);
                            return;
                        }
                        if (isLevelUnlocked(next)) {
                            advanceStage((byte) 28);
                            midiPlaying = 0;
                            return;
                        }
                        advanceStage((byte) 0);
                        return;
                    }
                    advanceStage((byte) 0);
                    return;
                case 1:
                case 2:
                case 50:
                case 52:
                    screenDirty = true;
                    selectIconDirty = true;
                    break;
                case 5:
                case 6:
                case 54:
                case 56:
                    screenDirty = true;
                    selectIconDirty = true;
                    break;
                default:
                    break;
                }
            }
            if (draw && screenDirty) {
                screenDirty = false;
                drawBackground(g, 2, null, null, -1);
                drawMenuItem(true, g, getText(2, state, 0, -1), (byte) 4, 1, 11, 0, -2, 240, 31, 0, 0, 0, (byte) -1,
                        (byte) -1, null, null, -1);
                if (playerProfiles.length == 1) {
                    drawMenuItem(true, g, names[playerProfiles[currentPlayer]], (byte) 4, 1, 12, 3, -2, 173, 27, 0, 79, 0, (byte) -1,
                            (byte) -1, null, null, -1);
                    drawMenuItem(true, g, getText(1, 12, -1, -1) + " " + dragDeltaY, (byte) 7, 1, 12, 4, -2, 173, 27, 0, 106, 0,
                            (byte) -1, (byte) -1, null, null, -1);
                    // The rank uses dragDeltaY / 45; for example 2700 gives 60, which falls in the 50
                    // to 69 band.
                    drawMenuItem(true, g, "" + getRank(dragDeltaY / 45, (byte) 30, (byte) 20), (byte) 7, 1, 12, 4, -2, 173, 27,
                            0, 133, 0, (byte) -1, (byte) -1, null, null, -1);
                    break;
                }
                // Two players compare the totals of their latest stored rounds, each round index
                // clamped to 8.
                byte firstProfile = playerProfiles[0];
                byte secondProfile = playerProfiles[1];
                short firstRound = currentRounds[firstProfile];
                if (currentRounds[firstProfile] >= 9) {
                    firstRound = 8;
                }
                short secondRound = currentRounds[secondProfile];
                if (currentRounds[secondProfile] >= 9) {
                    secondRound = 8;
                }
                int firstTotal = 0;
                for (int task = 0; task < 9; task++) {
                    firstTotal += grid[firstProfile][firstRound][task];
                }
                int secondTotal = 0;
                for (int task = 0; task < 9; task++) {
                    secondTotal += grid[secondProfile][secondRound][task];
                }
                textColor = 0;
                short textBottom = drawWrappedText(true, g, getText(1, 25, 0, -1), 2, 31 + fontSizeOf(normalizeFont((byte) 7)),
                        236, (byte) 7, (byte) 0, null, null, (byte) 1);
                textColor = -1;
                int rowY = 131;
                if (131 < textBottom) {
                    rowY = textBottom + fontSizeOf(normalizeFont((byte) 7));
                }
                // The higher total gets a green button, and equal totals make both green.
                drawMenuItem(true, g, names[firstProfile], (byte) 4, -1, 12, 0, firstTotal >= secondTotal ? 0x00FF00 : -2, 173, 27, 0, rowY, 20,
                        (byte) -1, (byte) -1, null, null, -1);
                byte textHeight = fontSizeOf(normalizeFont((byte) 7));
                int firstWidth = textLength("" + firstTotal, normalizeFont((byte) 7));
                // Totals are right-aligned to x 202, inside the name buttons.
                drawText(g, "" + firstTotal, 206 - firstWidth - 4, rowY + (27 - textHeight) / 2, (byte) 7, -1, null, null, -1);
                rowY += 31;
                drawMenuItem(true, g, names[secondProfile], (byte) 4, -1, 12, 0, secondTotal >= firstTotal ? 0x00FF00 : -2, 173, 27, 0, rowY, 20,
                        (byte) -1, (byte) -1, null, null, -1);
                byte secondTextHeight = fontSizeOf(normalizeFont((byte) 7));
                int secondWidth = textLength("" + secondTotal, normalizeFont((byte) 7));
                drawText(g, "" + secondTotal, 206 - secondWidth - 4, rowY + (27 - secondTextHeight) / 2, (byte) 7, -1, null, null, -1);
            }
            break;
        case 28: // Unlocked level
            switch (stateFrames) {
            case 1:
                screenDirty = true;
                selectIconDirty = true;
                // Track 11 plays when the next level is announced.
                playMidi(11);
                break;
            default:
                switch (popKey()) {
                case -6:
                case 8:
                case 53:
                    playMidi(2);
                    advanceStage((byte) 0);
                    return;
                case 1:
                case 2:
                case 50:
                case 52:
                    screenDirty = true;
                    selectIconDirty = true;
                    break;
                case 5:
                case 6:
                case 54:
                case 56:
                    screenDirty = true;
                    selectIconDirty = true;
                    break;
                default:
                    break;
                }
            }
            if (draw && screenDirty) {
                screenDirty = false;
                drawBackground(g, 2, null, null, -1);
                drawMenuItem(true, g, getText(2, state, 0, -1), (byte) 4, 1, 11, 0, -2, 240, 31, 0, 0, 0, (byte) -1,
                        (byte) -1, null, null, -1);
                short textBottom = drawWrappedText(true, g, getText(2, state, 1, -1), 2, 31 + fontSizeOf(normalizeFont((byte) 7)),
                        236, (byte) 7, (byte) 0, null, null, (byte) 1);
                int idx = 146;
                if (146 < textBottom) {
                    idx = textBottom + fontSizeOf(normalizeFont((byte) 7));
                }
                // The text shown is indexed by difficulty, which is not changed on the way here from
                // state 27.
                drawMenuItem(true, g, getText(2, state, 2 + difficulty, -1), (byte) 4, 0, 12, 3, -2, 173, 27, 0, idx, 20,
                        (byte) -1, (byte) -1, null, null, -1);
            }
            break;
        // States 29 to 37 are the nine task screens reached through choice = resumePoints % 9 + 29,
        // and each hands its frame to cTest.
        case 29:
            testScreen.updatePictures(g);
            break;
        case 30:
            testScreen.updateNumbers(g);
            break;
        case 31:
            testScreen.updateColours(g);
            break;
        case 32:
            testScreen.updateWordOrder(g);
            break;
        case 33:
            testScreen.updateOddWord(g);
            break;
        case 34:
            testScreen.updateCatchGroup(g);
            break;
        case 35:
            testScreen.updateReading(g);
            break;
        case 36:
            testScreen.updateFindGroups(g);
            break;
        case 37:
            testScreen.updateMistakes(g);
            break;
        default:
            break;
        }
        // The bar is sized by the pause icon when one is requested and by the select icon
        // otherwise, falling back to the font height when the image is missing.
        if (selectIconDirty || backIconDirty || pauseIconDirty) {
            int barHeight;
            if (!pauseIconDirty) {
                barHeight = images[17] != null ? images[17].getHeight() : fontHeight;
            } else {
                barHeight = images[19] != null ? images[19].getHeight() : fontHeight;
            }
            int barTop = 320 - barHeight;
            // Clear the bottom bar
            g.setClip(offsetX, offsetY + barTop, 240, barHeight);
            g.setColor(0xffffff);
            g.fillRect(offsetX, offsetY + barTop, 240, barHeight);
            g.setColor(0xff0000);
            g.drawLine(offsetX, offsetY + barTop, offsetX + 240, offsetY + barTop);
        }
        if (selectIconDirty) {
            selectIconDirty = false;
            drawSelectIcon(g);
        }
        if (backIconDirty) {
            backIconDirty = false;
            drawBackIcon(g);
        }
        // State 26 raises deleteIconDirty on every letter key and commit, so drawDeleteIcon runs
        // after the screen paint.
        if (deleteIconDirty) {
            deleteIconDirty = false;
            drawDeleteIcon(g);
        }
        // pauseIconDirty asks for one game-bar draw and is then cleared; the resume path in the
        // pause menu sets it.
        if (pauseIconDirty) {
            pauseIconDirty = false;
            drawPauseIcon(g);
        }
    }

    /**
     * Drops the per-game arrays, objects, pathPoints and game images, and raises canvasDirty,
     * textpadDirty and hudDirty so they are rebuilt. The whole body sits in one try, so a failing
     * step skips the rest, but System.gc still runs.
     */
    public static final void resetGameData() {
        try {
            questionIndex = 100;
            listLast = 100;
            if (questionIds != null) {
                questionIds = null;
            }
            message = null;
            if (lines != null) {
                lines = null;
            }
            if (categoryWords != null) {
                categoryWords = null;
            }
            if (answerMarks != null) {
                answerMarks = null;
            }
            if (objects != null) {
                for (int i = 0; i < objects.length; i++) {
                    try {
                        objects[i].release();
                        objects[i] = null;
                    } catch (Exception e) {}
                }
                objects = null;
            }
            canvasDirty = true;
            textpadDirty = true;
            canvasArea = null;
            textpadArea = null;
            hudDirty = true;
            dragDeltaY = 0;
            if (hintTexts != null) {
                hintTexts = null;
            }
            if (helpTexts != null) {
                helpTexts = null;
            }
            if (choiceIds != null) {
                choiceIds = null;
            }
            if (cursorPosition != null) {
                cursorPosition = null;
            }
            if (cursorPoint != null) {
                cursorPoint = null;
            }
            // spriteOffsets goes too, so loadSpriteIndex must run again before the next
            // loadSprite.
            if (spriteOffsets != null) {
                spriteOffsets = null;
            }
            if (sectionEnds != null) {
                sectionEnds = null;
            }
            // Releases the task images, ids 20 to 25 and 29 to 39; menu, icon and font images stay
            // loaded.
            releaseImage(32);
            releaseImage(33);
            releaseImage(34);
            releaseImage(35);
            releaseImage(36);
            releaseImage(37);
            releaseImage(38);
            releaseImage(39);
            releaseImage(29);
            releaseImage(20);
            releaseImage(30);
            releaseImage(31);
            releaseImage(21);
            releaseImage(22);
            releaseImage(23);
            releaseImage(24);
            releaseImage(25);
            if (pathPoints != null) {
                for (int idx = 0; idx < pathPoints.length; idx++) {
                    try {
                        pathPoints[idx] = null;
                    } catch (Exception ex3) {}
                }
                pathPoints = null;
            }
            previousPhase = -1;
        } catch (Exception noResource) {
            // Ignore
        }
        System.gc();
    }

    /**
     * Construct the ranking string based on given score and thresholds.
     */
    static final String getRank(int score, byte bandStart, byte bandWidth) {
        // With bandStart 30 and bandWidth 20, the bands are: below 30, 30 to 49, 50 to 69, 70 to
        // 89, and 90 or more, mapped to entries 14 to 18. bandStart is a byte that grows by
        // bandWidth three times, so bandStart + 3 * bandWidth must stay within 127 or the bands
        // wrap.
        if (score >= 0 && score < bandStart) {
            return getText(1, 14, -1, -1);
        }
        if (score >= bandStart && score < bandStart + bandWidth) {
            return getText(1, 15, -1, -1);
        }
        bandStart += bandWidth;
        if (score >= bandStart && score < bandStart + bandWidth) {
            return getText(1, 16, -1, -1);
        }
        bandStart += bandWidth;
        if (score >= bandStart && score < bandStart + bandWidth) {
            return getText(1, 17, -1, -1);
        }
        bandStart += bandWidth;
        if (score >= bandStart) {
            return getText(1, 18, -1, -1);
        }
        // A negative score falls in no band and gives an empty string.
        return "";
    }
}
