/**
 * A fixed-point number with three decimal places: FloatInt(7, -1) is 0.7, FloatInt(12) is 12.
 */
class FloatInt {
   static final int SCALE = 1000;
   int value;

   FloatInt() {
   }

   FloatInt(int whole) {
      this.set(whole);
   }

   FloatInt(int mantissa, int exponent) {
      this.set(mantissa, exponent);
   }

   final void set(int whole) {
      this.value = whole * SCALE;
   }

   // mantissa * 10^exponent; digits past the third decimal place are cut.
   final void set(int mantissa, int exponent) {
      // mantissa * 1000 must fit in an int, so the mantissa stays under 2147483 either way.
      this.value = mantissa * SCALE;

      // Divides after scaling so three places survive: set(7, -1) gives 7000 / 10 = 700, read as
      // 0.7.
      for(; exponent < 0; ++exponent) {
         this.value /= 10;
      }

      for(; exponent > 0; --exponent) {
         this.value *= 10;
      }
   }

   final void add(FloatInt other) {
      this.value += other.value;
   }

   final void subtract(FloatInt other) {
      this.value -= other.value;
   }

   // The whole part, cut toward zero.
   final int toInt() {
      return this.value / SCALE;
   }
}
