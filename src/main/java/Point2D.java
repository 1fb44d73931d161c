/**
 * A pair of shorts: a point, a size or a pair of values, as the caller means it.
 */
class Point2D {
   short x;
   short y;

   Point2D() {
   }

   Point2D(int x, int y) {
      this.set(x, y);
   }

   /**
    * The casts keep the low 16 bits, so values outside the short range wrap.
    */
   final void set(int x, int y) {
      this.x = (short)x;
      this.y = (short)y;
   }

   final void set(Point2D point) {
      this.set(point.x, point.y);
   }
}
