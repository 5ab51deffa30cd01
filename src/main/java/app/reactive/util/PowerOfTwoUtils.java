/*
 * Rounds n up to a power of two, e.g. 5 gives 8.
 */
package app.reactive.util;

public abstract class PowerOfTwoUtils {

  public static int nextPowerOfTwo(int n) {
    return 1 << (32 - Integer.numberOfLeadingZeros(n - 1));
  }
}
