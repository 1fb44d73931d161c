/**
 * Switches and glyph widths of the bitmap fonts. Glyph i of font F is w[i] pixels wide and starts
 * at the sum of the widths before it in the font's strip image F (see cGame.charToGlyph).
 */
class Define {
   // White system-font text gets a one-pixel black outline.
   static final boolean OUTLINE_TEXT = true;
   /**
    * 52 widths in the order of the comments: 27 letters, 6 signs, 10 digits, 9 marks. Adding or
    * dropping one moves the start of every later glyph in the strip.
    */
   static final byte[] font8Widths = {
      // A to N, \u00d1, O to Z
      10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
      // < > , ; . :
      8, 8, 4, 4, 4, 4,
      // 1 to 9, 0
      9, 9, 9, 9, 9, 9, 9, 9, 9, 9,
      // - \u00bf ? \u00a1 ! ' " ( )
      7, 8, 8, 4, 4, 3, 6, 5, 5
   };
   /**
    * Same 52-glyph order as font8Widths. Every width here is smaller.
    */
   static final byte[] font9Widths = {
      // A to N, \u00d1, O to Z
      7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
      // < > , ; . :
      6, 6, 3, 3, 3, 3,
      // 1 to 9, 0
      6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
      // - \u00bf ? \u00a1 ! ' " ( )
      5, 6, 6, 3, 3, 2, 4, 4, 4
   };
   /**
    * Same 52-glyph order again, for the smallest strip.
    */
   static final byte[] font10Widths = {
      // A to N, \u00d1, O to Z
      5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
      // < > , ; . :
      4, 4, 2, 2, 2, 2,
      // 1 to 9, 0
      4, 4, 4, 4, 4, 4, 4, 4, 4, 4,
      // - \u00bf ? \u00a1 ! ' " ( )
      4, 4, 4, 2, 2, 2, 3, 3, 3
   };
   // Fonts 4 to 7 are drawn in the system font (see cGame.normalizeFont), so their tables only
   // follow the bitmap fonts of like size.
   static final byte[] font4Widths = font8Widths;
   /**
    * Fonts 5 and 7 share one table, so a change to font9Widths changes both.
    */
   static final byte[] font5Widths = font9Widths;
   static final byte[] font6Widths = font10Widths;
   static final byte[] font7Widths = font9Widths;
}
