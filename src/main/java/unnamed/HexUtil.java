/*
 * Converts one hex token into the fixed eight-bit string used to frame a byte.
 */
package unnamed;

/**
 * Hex tokens as the bit strings that SwipeAudioEncoder frames.
 */
final class HexUtil {
  /**
   * The 8 bits of one two-digit hex token in either case, most significant first: "02" gives
   * "00000010", "a3" gives "10100011".
   */
  static String toBinaryString(String token) {
    String bits = Integer.toBinaryString(Integer.parseInt(token, 16));
    // Left-pads to eight digits, so "05" gives "101" and then "00000101". A value above FF gives
    // more than eight bits, and substring then throws.
    return "00000000".substring(bits.length()) + bits;
  }

  private HexUtil() {}
}
