/**
 * Fixed texts, read by cGame.getText as UTF-8 bytes: source 0 is primaryTexts, source 1 is
 * secondaryTexts. Texts drawn in the bitmap fonts (8, 9, 26 to 29) are upper case.
 */
class Texts {
   static final byte[][] primaryTexts = new byte[0][];
   /**
    * Callers read these by index, so entries keep their places. Unused indexes hold empty texts.
    * Every text is ASCII, so getBytes gives the same bytes as UTF-8.
    */
   static final byte[][] secondaryTexts = {
      // 0: loading bars
      "LOADING...".getBytes(),
      "".getBytes(),
      // 2: closing bar
      "GOODBYE!".getBytes(),
      // 3, 4: sound row when its icon is missing
      "ON".getBytes(),
      "OFF".getBytes(),
      "".getBytes(),
      "".getBytes(),
      "".getBytes(),
      // 8, 9: answer bar, right and wrong
      "GOOD".getBytes(),
      "WRONG".getBytes(),
      // 10 to 12: task summary
      "GAME OVER".getBytes(),
      "TIME".getBytes(),
      "SCORE".getBytes(),
      "".getBytes(),
      // 14 to 18: ratings, lowest first
      "KEEP TRYING".getBytes(),
      "FAIR".getBytes(),
      "GOOD".getBytes(),
      "VERY GOOD".getBytes(),
      "EXCELLENT".getBytes(),
      // 19, 20: titles of course and practice
      "COURSE".getBytes(),
      "PRACTICE".getBytes(),
      // 21, 22: after name entry
      "PROFILE CREATED".getBytes(),
      "NO PROFILE ADDED".getBytes(),
      // 23, 24: two-player turn screen
      "NEXT TURN".getBytes(),
      "Pass the phone. Now playing:".getBytes(),
      // 25: two-player comparison
      "Results of both players:".getBytes(),
      // 26 to 29: task intro labels
      "GAME".getBytes(),
      "SKILL".getBytes(),
      "TIME".getBytes(),
      "TASK".getBytes(),
      // 30: locked lesson
      "LOCKED".getBytes()
   };
}
