import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

/**
 * Canvas that runs the paced frame loop, queues key input, reads text resources and keeps profiles
 * in the record store "EnglishtrainerCp".
 */
public class cGame extends FullCanvas implements Runnable, PlayerListener {
   static Englishtrainer trainer;
   static cGame instance;
   static byte state = -1;
   static byte[] buffer;
   static Random random = null;
   static RecordStore recordStore = null;
   static boolean soundOn;
   static int eventCode;
   static int[] eventQueue;
   static int eventCount;
   static Image[] images;
   static byte frame = 0;
   static boolean firstRun2 = true;
   static Player player;
   static byte currentMusic = -1;
   static boolean dirty2 = true;
   static boolean headerDirty = false;
   static boolean footerDirty = false;
   static boolean inGame = false;
   static boolean finished = false;
   static byte state2 = 0;
   static byte areaIndex = 0;
   static byte menuIndex = 0;
   static short screenWidth = -1;
   static short screenHeight = -1;
   static short offsetX;
   static short offsetY;
   static short frameTime;
   static short counter;
   static short resourceCount;
   static short[] resourceOffsets;
   static String[] strings;
   static Font font;
   static byte subMode = -1;
   static byte mode = -1;
   static byte choice = -1;
   static byte selectedIndex = -1;
   static byte[] levelIds;
   static byte count = 0;
   static byte[] progress;
   static String[] names;
   static short[] bestScores;
   static long[] timestamps;
   static byte[] results;
   static boolean[] completed;
   static short[][][] grid;
   static byte difficulty = 0;
   static cTest testScreen = null;
   static boolean firstRun;
   static int highlight = -1;
   static boolean dirty = false;
   static int[] imageOffsets;
   static byte imageCount;
   static int[] selectionIds;
   static byte spriteCount;
   static boolean codeEntered = false;
   static Vector keySequence = null;
   static short bannerY = -1;
   static short bannerX = -1;
   static short cursorX = -1;
   static short cursorY = -1;
   static short iconY = -1;
   static short iconX = -1;
   static short badgeY = -1;
   static short badgeX = -1;
   static byte difficultyLevel = 0;
   static short barProgress = 0;
   static short barStep = -1;
   static short barMax = -1;
   static Vector entries = null;
   static short scrollRow = 0;
   static short listStart = -1;
   static short listOffset = 0;
   static short listFirst = -1;
   static short listLast = -1;
   static short[] listValues;
   static String message;
   static String[] lines;
   static String[][] pages;
   static short[] lineWidths;
   static cObject[] objects;
   static short objectCount = 0;
   static boolean musicOn = true;
   static boolean needsInit = true;
   static Point2D anchorPoint = null;
   static Point2D lastPoint = null;
   static boolean needsLayout = true;
   static short dragState = 0;
   static int dragDeltaX = 0;
   static int dragDeltaY = 0;
   static String[] hintTexts;
   static String[] answers;
   static short[] hintIndex;
   static Point2D anchorPoint2;
   static Point2D cursorPoint;
   static Point2D[] pathPoints;
   static short speed;
   static short[] cachedWidths;

   public cGame(Englishtrainer trainer) {
      try {
         Calendar calendar = Calendar.getInstance();
         // The generator is seeded from the current time. buffer starts as ten -1 slots.
         random = new Random(calendar.getTime().hashCode());
         cGame.trainer = trainer;
         state = 0;
         buffer = new byte[10];

         for(int i = 0; i < 10; ++i) {
            buffer[i] = -1;
         }

         instance = this;
      } catch (Exception e) {
      }
   }

   final void initScreen() {
      // Runs only once, since both sizes start at -1. A display smaller than 240x320 in either
      // dimension is treated as exactly 240x320, which gives zero offsets.
      if (screenWidth == -1 && screenHeight == -1) {
         eventQueue = new int[4];
         eventCount = -1;
         screenWidth = (short)this.getWidth();
         screenHeight = (short)this.getHeight();
         if (screenWidth < 240 || screenHeight < 320) {
            screenWidth = 240;
            screenHeight = 320;
         }

         // Centres the 240x320 layout: on a 360x640 display offsetX is 60 and offsetY is 160.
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

   public final void run() {
      this.initScreen();

      // The loop ends once state is set to -1, and then the MIDlet is destroyed.
      while(state != -1) {
         long frameStart = System.currentTimeMillis();
         if (firstRun2) {
            this.repaint();
         }

         // frame alternates between 0 and 1.
         ++frame;
         if (frame > 1) {
            frame = 0;
         }

         long now;
         long delay;
         // Frames shorter than 90 ms are padded up to 90 ms.
         if ((delay = (now = System.currentTimeMillis()) - frameStart) < 90L) {
            delay = 90L - delay;
         }

         try {
            Thread.sleep(delay);
         } catch (Exception e) {
         }

         // When a frame's work takes 30 ms, the loop sleeps 60 ms and frameTime becomes 90.
         frameTime = (short)(delay + now - frameStart);
      }

      try {
         trainer.destroyApp(false);
      } catch (Exception e) {
      }

   }

   static final int nextRandom(int bound) {
      // Shifting left and then unsigned right clears the sign bit, so the result lies in
      // 0..bound-1. bound must be positive or the modulo throws. For example, nextInt() of -5
      // becomes 2147483643 before the modulo.
      return (random.nextInt() << 1 >>> 1) % bound;
   }

   /**
    * Defaults are allocated only for null arrays, so values already in memory survive. Stored
    * values then overwrite whatever parses. In an empty store the first getRecord fails and the
    * defaults remain. closeRecords runs in every case.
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

         if (names == null) {
            names = new String[4];
         }

         if (bestScores == null) {
            bestScores = new short[4];

            for(int i = 0; i < 4; ++i) {
               bestScores[i] = -1;
            }
         }

         if (timestamps == null) {
            timestamps = new long[4];

            for(int i = 0; i < 4; ++i) {
               timestamps[i] = -1L;
            }
         }

         if (results == null) {
            results = new byte[4];

            for(int i = 0; i < 4; ++i) {
               results[i] = 0;
            }
         }

         if (completed == null) {
            completed = new boolean[4];

            for(int i = 0; i < 4; ++i) {
               completed[i] = false;
            }
         }

         if (grid == null) {
            grid = new short[4][9][9];
         }

         try {
            loadAllRecords();
         } catch (Exception e) {
         }
      } catch (Exception e) {
      }

      closeRecords();
   }

   /**
    * Reads only progress (record 1) and count (record 2).
    */
   static final void loadScores() {
      byte[] data = new byte[10000];

      try {
         openRecords();
         if (progress == null) {
            progress = new byte[9];

            for(int i = 0; i < 9; ++i) {
               progress[i] = 0;
            }
         }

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
         count = (byte)Integer.parseInt(text);
      } catch (Exception e) {
      }

      closeRecords();
   }

   /**
    * Opens or creates the store. On failure recordStore keeps its previous value.
    */
   static final void openRecords() throws Exception {
      try {
         recordStore = RecordStore.openRecordStore("EnglishtrainerCp", true);
      } catch (Exception e) {
      }

   }

   static final void closeRecords() {
      try {
         recordStore.closeRecordStore();
      } catch (Exception e) {
      }

   }

   /**
    * Failures, including a missing store, are ignored.
    */
   static final void deleteRecords() throws Exception {
      try {
         if (RecordStore.listRecordStores() != null) {
            RecordStore.deleteRecordStore("EnglishtrainerCp");
         }
      } catch (Exception e) {
      }

   }

   static final void saveRecord(int action, int profile, int score) throws Exception {
      // Nothing is written in mode 2 or while grid is unallocated.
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

               for(int i = 0; i < 9; ++i) {
                  text = "" + text + progress[i] + ";";
               }

               bytes = text.getBytes();
               recordStore.addRecord(bytes, 0, bytes.length);
               break;
            case 2:
               // Action 2 writes three records: the count, then count names, then count results.
               // Each entry ends in ";".
               text = "" + count;
               bytes = text.getBytes();
               recordStore.addRecord(bytes, 0, bytes.length);
               text = "";

               for(int i = 0; i < count; ++i) {
                  text = "" + text + names[i] + ";";
               }

               bytes = text.getBytes();
               recordStore.addRecord(bytes, 0, bytes.length);
               if (profile != -1 && score >= 0) {
                  // Packs difficulty and column into one value: difficulty 1 with choice 31 gives
                  // 9 + 2 + 1 = 12. The value is set to 0 when choice is 37 or more and either
                  // levelIds has one entry or selectedIndex is at least 1.
                  results[profile] = (byte)(difficulty * 9 + (choice - 29) + 1);
                  if (levelIds.length == 1) {
                     if (choice + 1 > 37) {
                        results[profile] = 0;
                     }
                  } else if (selectedIndex + 1 > 1 && choice + 1 > 37) {
                     results[profile] = 0;
                  }
               }

               text = "";

               for(int i = 0; i < count; ++i) {
                  text = "" + text + results[i] + ";";
               }

               bytes = text.getBytes();
               recordStore.addRecord(bytes, 0, bytes.length);
               break;
            case 3:
               // level stays -1 without a profile, which skips the grid update below. No best
               // score yet (-1) means row 0, and values past 8 use the last row.
               short level = -1;
               if (profile != -1) {
                  if ((level = bestScores[profile]) == -1) {
                     level = 0;
                  }

                  if (level >= 9) {
                     level = 8;
                  }
               }

               text = "";

               for(int i = 0; i < count; ++i) {
                  text = "" + text + bestScores[i] + ";";
               }

               bytes = text.getBytes();
               recordStore.addRecord(bytes, 0, bytes.length);
               // The timestamp is set only on the first save for a profile.
               if (profile != -1 && timestamps[profile] == -1L) {
                  timestamps[profile] = System.currentTimeMillis();
               }

               text = "";

               for(int i = 0; i < count; ++i) {
                  text = "" + text + timestamps[i] + ";";
               }

               bytes = text.getBytes();
               recordStore.addRecord(bytes, 0, bytes.length);
               if (score >= 0 && level != -1 && profile != -1) {
                  // choice - 29 is the column, so choice must lie in 29..37. The row is the
                  // profile's best score clamped to 0..8.
                  grid[profile][level][choice - 29] += score;
               }

               // Grid format: cells end with ";", rows with ":", profiles with "-".
               text = "";

               // Each profile is 9 rows of 9 cells. An all-zero profile is "0;" nine times plus
               // ":", repeated nine times, then "-".
               for(int i = 0; i < count; ++i) {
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
            case 4:
               closeRecords();
            }

         }
      }
   }

   static final void completeStage(byte profile) {
      recordCompletion(profile);
   }

   static final void recordCompletion(byte profile) {
      completed[profile] = true;
      // bestScores starts at -1, so the first completion makes it 0. From 9 on, the rows shift up,
      // so saveRecord keeps writing new scores into the cleared row 8.
      bestScores[profile] = (short)(bestScores[profile] + 1);
      timestamps[profile] = System.currentTimeMillis();
      if (bestScores[profile] >= 9) {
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
         // reads: 1 progress, 2 count, 3 names, 4 results, 5 best scores, 6 timestamps, 7 grid.
         saveRecord(0, -1, -1);
         saveRecord(1, -1, -1);
         saveRecord(2, -1, -1);
         saveRecord(3, -1, -1);
         saveRecord(4, -1, -1);
      } catch (Exception e) {
      }

   }

   /**
    * Each list is parsed until its text is empty. A missing ";" or an entry past the array's end
    * throws, which stops that list and leaves later slots unchanged.
    */
   static final void loadAllRecords() throws Exception {
      // Every record must fit in this 10000-byte buffer.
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
      // This parse is unguarded, so a bad count aborts the load before names, results, scores,
      // timestamps and grid.
      count = (byte)Integer.parseInt(text);
      length = recordStore.getRecord(3, data, 0);
      text = new String(data, 0, length);

      try {
         int index = 0;
         while(!text.equals("")) {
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
            results[index] = (byte)Integer.parseInt(text.substring(0, text.indexOf(";")));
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
            bestScores[index] = (short)Integer.parseInt(text.substring(0, text.indexOf(";")));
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
            timestamps[index] = Long.parseLong(text.substring(0, text.indexOf(";")));
            text = text.substring(text.indexOf(";") + 1, text.length());
            ++index;
         }
      } catch (Exception e) {
      }

      if (grid != null) {
         length = recordStore.getRecord(7, data, 0);
         text = new String(data, 0, length);

         try {
            int profile = 0;
            // This mirrors the writer: "-" ends a profile, ":" ends a row and ";" ends a cell.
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

   public static final int popKey() {
      // -10000 is the "no key" value used throughout input handling, and eventCount -1 means the
      // queue is empty.
      if (eventCount < 0) {
         return -10000;
      } else {
         int key = eventQueue[0];
         --eventCount;
         return key;
      }
   }

   public static final void clearKeys() {
      for(int i = 0; i < 4; ++i) {
         eventQueue[i] = -10000;
      }

      eventCode = -10000;
      eventCount = -1;
   }

   /**
    * Turns game actions into the digit key codes they stand for: UP to '2' (50), LEFT to '4' (52),
    * RIGHT to '6' (54), DOWN to '8' (56) and FIRE to '5' (53). Every action gives -10000 in state
    * 26, and also in states 30 and 37 while scrollRow is 5.
    */
   public static final int mapKeyAction(int gameAction) {
      switch(gameAction) {
      case 1:
         if ((state == 30 || state == 37) && scrollRow == 5) {
            return -10000;
         } else {
            return state == 26 ? -10000 : 50;
         }
      case 2:
         if ((state == 30 || state == 37) && scrollRow == 5) {
            return -10000;
         } else {
            return state == 26 ? -10000 : 52;
         }
      case 5:
         if ((state == 30 || state == 37) && scrollRow == 5) {
            return -10000;
         } else {
            return state == 26 ? -10000 : 54;
         }
      case 6:
         if ((state == 30 || state == 37) && scrollRow == 5) {
            return -10000;
         } else {
            return state == 26 ? -10000 : 56;
         }
      case 8:
         if ((state == 30 || state == 37) && scrollRow == 5) {
            return -10000;
         } else {
            return state == 26 ? -10000 : 53;
         }
      default:
         return -10000;
      }
   }

   public final void keyPressed(int keyCode) {
      try {
         // Codes below 35, other than -8, are normalised. Soft keys -6 and -7 pass through and the
         // rest go through mapKeyAction. Codes 35 and up, which include the digit keys 48 to 57,
         // are queued unchanged.
         if (keyCode != -8 && keyCode < 35) {
            switch(keyCode) {
            case -22:
            case 22:
               // A code with no game action is taken as soft key -7.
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
            case -7:
            case -6:
               break;
            case -4:
               // When this code reports FIRE, it becomes soft key -7 rather than '5'.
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
            default:
               keyCode = mapKeyAction(this.getGameAction(keyCode));
            }
         }

         eventCode = keyCode;
         // The queue holds at most four keys, and further presses are dropped from it. eventCode
         // still takes the latest key. Presses before initScreen allocates the queue throw here
         // and are swallowed.
         if (eventCount < 3) {
            ++eventCount;
            eventQueue[eventCount] = keyCode;
         }
      } catch (Exception e) {
      }

   }

   public final void keyReleased(int keyCode) {
      // Only the held key is cleared; keys already queued stay.
      eventCode = -10000;
   }

   // The resource file starts with an entry count and an offset table; offsets are relative to the data after it.
   static final void loadResourceIndex() throws Exception {
      InputStream stream = "/res/tm.bin".getClass().getResourceAsStream("/res/tm.bin");
      resourceCount = (short)readInt(stream);
      resourceOffsets = new short[resourceCount];

      for(int i = 0; i < resourceCount; ++i) {
         // Adding the header size turns each offset into a file position. The header is 4 bytes
         // for the count plus 4 per entry, so with 3 entries a stored 0 becomes 16. Stored as
         // short, positions must stay below 32768.
         resourceOffsets[i] = (short)(readInt(stream) + resourceCount * 4 + 4);
      }

      stream.close();
   }

   static final String readResourceString(int index) throws Exception {
      InputStream stream = "/res/tm.bin".getClass().getResourceAsStream("/res/tm.bin");
      stream.skip(resourceOffsets[index]);
      // Entry index runs up to the next offset, so index + 1 must be in the table.
      byte[] bytes = new byte[resourceOffsets[index + 1] - resourceOffsets[index]];
      stream.read(bytes);
      stream.close();
      return new String(bytes, "UTF-8");
   }

   /**
    * Splits on "#", and each piece must end with "#": "a#b#" gives {"a", "b"}. A tail without "#"
    * is dropped. With no pieces, strings stays null.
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
         // The old array is released before the new one is built, which lowers peak memory.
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
    * Sources 0 and 1 decode UTF-8 byte arrays from Texts by textIndex, and source 2 reads the
    * split strings by stringIndex. Any failure returns "".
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

   static final byte stringCount() {
      // Throws when strings is null. A count above 127 wraps in the byte cast.
      return (byte)strings.length;
   }

   static final int readInt(InputStream stream) throws IOException {
      // Big-endian. At end of stream every read gives -1, and so does the result.
      return stream.read() << 24 | stream.read() << 16 | stream.read() << 8 | stream.read();
   }

   static final int charIndex(char c, byte fontId) {
      return charToGlyph(c);
   }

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

   static final int charWidth(char c, byte fontId) {
      try {
         switch(fontId) {
         case 4:
            // Space has no glyph, so its width is fixed per font. Fonts 4 to 10 use the Define
            // width tables, and any other id uses the system font. An index outside the table
            // gives width 0.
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

      // For example, 'C' (glyph 2) sits at the width of 'A' plus the width of 'B'. An unknown font
      // id or a negative glyph gives 0, while a glyph past the table throws.
      return offset;
   }

}
