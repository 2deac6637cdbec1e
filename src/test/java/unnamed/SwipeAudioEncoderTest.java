/*
 * Checks SwipeAudioEncoder's output sample by sample. It covers the frame for each byte with
 * start, parity and stop symbols, a checksum frame, buffers padded to whole chunks, rejection of
 * bad hex, and SwipeAudioPlayer draining the queue until running is cleared. The frame helper
 * turns a buffer back into symbol levels by reading the middle sample of each symbol, using the
 * timing that the constants fix.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The encoder as the M10 stand-in sets it up: prefixed, 14 samples a symbol, 140 before a frame. */
@RunWith(RobolectricTestRunner.class)
public class SwipeAudioEncoderTest {
  private static final short REST = -32767;
  private static final short SIGNAL = 32767;
  /**
   * frame() relies on these matching the encoder's timing for the arguments below.
   */
  private static final int SYMBOL = 14;
  private static final int GAP = 140;
  /**
   * The same arguments SwipeHandler passes on a plug, with null in place of the handler.
   */
  private final SwipeAudioEncoder encoder = new SwipeAudioEncoder(null, 1320, 44100, 100, REST, SIGNAL, true);

  @Test
  public void messageBecomesFramesAndAChecksumInWholeChunks() {
    encoder.enqueueMessage("02 C1 05"); // sent as 02 02 C1 05; checksum C1 + 05 = c6

    // The whole message, checksum included, is queued as one buffer.
    assertEquals(1, encoder.pendingBuffers.size());
    short[] samples = encoder.pendingBuffers.get(0);
    assertEquals(0, samples.length % encoder.minBufferSize);
    // two start symbols, the bits last to first, parity, stop
    assertEquals("111000001110", frame(samples, 2));
    assertEquals("111010000000", frame(samples, 3));
    assertEquals("110110001100", frame(samples, 4));
  }

  @Test
  public void tokenThatIsNotHexQueuesNothing() {
    // Parsing fails before anything is queued, so a bad token leaves no partial message.
    assertThrows(NumberFormatException.class, () -> encoder.enqueueMessage("02 C1 ZZ"));
    assertTrue(encoder.pendingBuffers.isEmpty());
  }

  @Test
  public void longMessagesFitTheirBuffers() {
    // A prefixed message of 398 bytes and an unprefixed one of 30 bytes each still come out as a
    // single buffer.
    encoder.enqueueMessage(String.join(" ", Collections.nCopies(398, "01")));
    assertEquals(1, encoder.pendingBuffers.size());
    SwipeAudioEncoder unprefixed = new SwipeAudioEncoder(null, 1320, 44100, 100, REST, SIGNAL, false);
    unprefixed.enqueueMessage(String.join(" ", Collections.nCopies(30, "01")));
    assertEquals(1, unprefixed.pendingBuffers.size());
  }

  @Test
  public void playerWritesTheQueueUntilStopped() throws Exception {
    encoder.enqueueMessage("01 A3");
    // Set by hand, as SwipeHandler does before starting a player, since the player writes only
    // while it is true.
    encoder.running = true;
    Thread player = new Thread(new SwipeAudioPlayer(encoder));
    player.start();
    // Polls every 10 ms, for about 5 s at most, until the player has taken every buffer.
    for (int i = 0; i < 500 && !encoder.pendingBuffers.isEmpty(); i++)
      Thread.sleep(10);
    assertTrue(encoder.pendingBuffers.isEmpty());
    // Clearing running lets the player's loop end; join waits up to 5 s, and finished must be set
    // by then.
    encoder.running = false;
    player.join(5000);
    assertTrue(encoder.finished);
  }

  /** Symbol levels of frame index (1 signal, 0 rest), read mid-symbol; each first symbol is 2 longer. */
  private static String frame(short[] samples, int index) {
    StringBuilder bits = new StringBuilder();
    // Each frame spans GAP, plus 12 symbols, plus 2 extra samples (SYMBOL / 6 is 2), which is 310
    // samples. Its symbols begin after its gap, so frame 2 starts at 2 * 310 + 140 = 760.
    int start = index * (GAP + 12 * SYMBOL + SYMBOL / 6) + GAP;
    for (int symbol = 0; symbol < 12; symbol++) {
      // Symbol 0 is read 7 samples in, at 767. Later symbols shift by the 2 extra samples, so
      // symbol 1 is read at 760 + 2 + 14 + 7 = 783.
      int middle = start + (symbol == 0 ? 0 : SYMBOL / 6) + symbol * SYMBOL + SYMBOL / 2;
      // A sample at neither level shows as '?', so a misaligned read fails the comparison visibly.
      bits.append(samples[middle] == SIGNAL ? '1' : samples[middle] == REST ? '0' : '?');
    }
    return bits.toString();
  }
}
