/*
 * Turns a line of space-separated hex tokens into PCM audio and queues it for playback on a stereo
 * 16-bit AudioTrack. enqueueMessage optionally prepends "02" and appends a one-byte checksum.
 * encodeFrame turns each token into a 12-symbol frame of signal and rest levels. modulateFrame or
 * modulateAlternate then expands every symbol to samplesPerBit samples with shaped edges. The
 * result goes into pendingBuffers, which SwipeAudioPlayer drains on its own thread while running
 * is true, writing silenceBuffer whenever the list is empty.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import com.bluebamboo.SwipeHandler;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class SwipeAudioEncoder {
  /**
   * Read by SwipeAudioPlayer's loop; it must be true before run starts, or run stops the track at
   * once and sets finished.
   */
  public boolean running = false;
  public boolean finished = false;
  private int durationMs = 1320;
  private int sampleRate = 44100;
  private int volume = 0;
  /**
   * Filler the player writes when nothing is queued: four symbol lengths of restLevel, which is 56
   * samples when prefixed and 464 otherwise.
   */
  short[] silenceBuffer = null;
  private int samplesPerBit = 0;
  int minBufferSize = 0;
  /**
   * The two sample values every symbol is drawn at; shaped edges move between them around their
   * midpoint.
   */
  private short restLevel = 0;
  private short signalLevel = 0;
  private boolean prefixed = false;
  /**
   * Encoded messages in arrival order; enqueueMessage appends and the player removes from the
   * front, both holding the list's own lock.
   */
  public List<short[]> pendingBuffers = Collections.synchronizedList(new LinkedList<short[]>());
  public AudioTrack track;

  /**
   * Sets up the output track. The requested duration and sample rate are
   * ignored; fixed values are used instead.
   */
  public SwipeAudioEncoder(SwipeHandler handler, int requestedDurationMs, int requestedSampleRate, int volume, short restLevel, short signalLevel, boolean prefixed) {
    this.volume = volume;
    this.restLevel = restLevel;
    this.signalLevel = signalLevel;
    this.prefixed = prefixed;
    // 2 * 1.32 / (1000 / 44100) = 116.4, truncated to 116 samples per symbol, or 116 / 8 = 14 when
    // prefixed.
    if (this.prefixed) {
      double span = 2.0D * (this.durationMs / 1000.0D);
      double sampleMs = 1000.0D / this.sampleRate;
      this.samplesPerBit = (int) (span / sampleMs) / 8;

    } else {
      double span = 2.0D * (this.durationMs / 1000.0D);
      double sampleMs = 1000.0D / this.sampleRate;
      this.samplesPerBit = (int) (span / sampleMs);
    }
    this.silenceBuffer = new short[this.samplesPerBit * 4];
    Arrays.fill(this.silenceBuffer, this.restLevel);
    // The result depends on the device, and every buffer below is rounded up to it.
    this.minBufferSize = AudioTrack.getMinBufferSize(this.sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
    // Streaming mode, so samples go in through write().
    this.track = new AudioTrack(AudioManager.STREAM_MUSIC, this.sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, this.minBufferSize, AudioTrack.MODE_STREAM);
    VolumeControl.setVolume(this.track, this.volume);
  }

  /**
   * Encode message and store in pendingBuffers list.
   */
  public final void enqueueMessage(String message) {
    // Prefixed messages get an extra leading token, which the checksum skips along with the first
    // message token.
    if (this.prefixed) {
      message = "02 " + message;
    }
    String[] tokens = message.split(" ");
    // One 12-symbol frame per token plus one for the checksum; offset advances 12 per token, so
    // the checksum frame lands last.
    short[] levels = new short[12 * (1 + tokens.length)];
    int offset = 0;
    long checksum = 0L;
    // The loop only ends through the return, after every token has been encoded. Example, not
    // prefixed, "AA 01 02": "AA" is skipped, checksum = 1 + 2 = 3, sent as "03". Tokens must be
    // split by single spaces and counted tokens must be valid hex, or Integer.parseInt throws
    // NumberFormatException.
    for (int index = 0;; index++) {
      if (index >= tokens.length) {
        // Reduced to 0..255 and padded to two lowercase hex digits, so the checksum frame has the
        // same form as a token; a sum of 500 becomes "f4".
        checksum %= 256L;
        String str = Long.toHexString(checksum);
        if (str.length() == 1) {
          str = "0" + str;
        }
        encodeFrame(HexUtil.toBinaryString(str), levels, offset);

        short[] samples;
        // modulateFrame is used when prefixed or when Build.MANUFACTURER matches one of the three
        // names, ignoring case; any other device gets modulateAlternate.
        if (prefixed || "htc".equalsIgnoreCase(Build.MANUFACTURER) || "coolpad".equalsIgnoreCase(Build.MANUFACTURER) || "xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
          samples = modulateFrame(levels);
        } else {
          samples = modulateAlternate(levels);
        }
        // The list's lock is the one the player holds while removing, and notifyAll wakes any
        // thread waiting on the list.
        synchronized (this.pendingBuffers) {
          this.pendingBuffers.add(samples);
          this.pendingBuffers.notifyAll();
          return;
        }
      }
      // framing tokens at the start are left out of the checksum
      if ((index == 0) || ((prefixed) && (index == 1)) || ((prefixed) && (index == 2) && (tokens.length - 3 >= 255))) {
        // Index 0 is always skipped. When prefixed, index 1 is skipped too, and so is index 2 when
        // there are at least 258 tokens (tokens.length - 3 >= 255).
        encodeFrame(HexUtil.toBinaryString(tokens[index]), levels, offset);
        offset += 12;
      } else {
        checksum += Integer.parseInt(tokens[index], 16);
        encodeFrame(HexUtil.toBinaryString(tokens[index]), levels, offset);
        offset += 12;
      }
    }
  }

  /**
   * Turns a string of '0'/'1' characters into a 12-symbol frame (two start
   * symbols, the bits from last to first, a parity symbol and a stop symbol)
   * and copies it into target at offset.
   */
  private void encodeFrame(String bits, short[] target, int offset) {
    // For "00000001", slot 2 is signal and slots 3-9 are rest; that single one bit makes parity 1,
    // so slot 10 is signal and slot 11 is rest.
    short[] frame = new short[12];
    frame[0] = this.signalLevel;
    frame[1] = this.signalLevel;
    byte[] bytes = bits.getBytes();
    int parity = 0;
    int pos = 2;
    // j walks from the last character back to the first, so the final character lands in slot 2.
    for (int j = bytes.length - 1;; j--) {
      if (j < 0) {
        // parity is the XOR of all bits: an odd count of ones gives a signal-level parity symbol,
        // an even count gives rest.
        if (parity == 1) {
          frame[(pos++)] = this.signalLevel;
        } else {
          frame[(pos++)] = this.restLevel;
        }
        frame[pos] = this.restLevel;
        System.arraycopy(frame, 0, target, offset, 12);
        return;
      }
      // Only '0' reads as zero; any other character is a one.
      if (bytes[j] == '0') {
        bytes[j] = 0;
      } else {
        bytes[j] = 1;
      }
      if (bytes[j] == 1) {
        frame[(pos++)] = this.signalLevel;
      } else {
        frame[(pos++)] = this.restLevel;
      }
      if (j == bytes.length - 1) {
        parity = bytes[j];
      } else {
        parity ^= bytes[j];
      }
    }
  }

  /**
   * Puts gap rest samples before every frame. A signal symbol rises from rest over its first tenth
   * when it opens a frame or follows a rest symbol, then holds signal. It falls over its last
   * tenth when the next symbol is rest or it ends the frame, so consecutive signal symbols join
   * without a dip. The first symbol of each frame gets samplesPerBit / 6 extra signal samples, and
   * rest symbols are flat.
   */
  private short[] modulateFrame(short[] levels) {
    int gap;
    if (this.prefixed) {
      // Prefixed this is 10 * 14 = 140 samples; otherwise it is 4 * 116 = 464.
      gap = 10 * this.samplesPerBit;
    } else {
      gap = 4 * this.samplesPerBit;
    }
    int count = levels.length;
    // Each frame counts its gap and the extra samples of its first symbol; the two spare gaps and
    // the unused tail stay at rest. Prefixed, 3 tokens: 2*140 + 48*14 + 4*(140+2) = 1520.
    int size = gap * 2 + count * this.samplesPerBit + count / 12 * (gap + this.samplesPerBit / 6);

    // round up to a whole number of track buffers
    if (size < this.minBufferSize) {
      size = this.minBufferSize;
    } else if (size % this.minBufferSize != 0) {
      // With a minimum of 1000, for example, 1520 becomes 2000.
      size = this.minBufferSize * (1 + size / this.minBufferSize);
    }

    short[] samples = new short[size];
    Arrays.fill(samples, this.restLevel);
    // durationMs * 2 / 1000.0 = 2.64, so step = π * 378.8 / 44100, about 0.027 rad per sample.
    double step = Math.PI * (1000.0D / (this.durationMs * 2 / 1000.0D)) / this.sampleRate;
    short mid = (short)((this.signalLevel + this.restLevel) / 2);
    int pos = 0;
    for (int i = 0; i < count; i++) {
      // rest level before each 12-symbol frame
      if ((i == 0) || (i % 12 == 0)) {
        int n = 0;
        while (n < gap) {
          samples[pos] = this.restLevel;
          n++;
          pos++;
        }
      }

      if (levels[i] == this.signalLevel) {
        int n = 0;
        if ((i != 0) && (i % 12 != 0) && (levels[i - 1] != this.signalLevel)) {
          // The ramp advances 10 * step, about 0.27 rad per sample, from 3π/2, where the sine
          // gives 2 * mid - signalLevel, about restLevel. Unprefixed, 116 / 10 = 11 samples cover
          // about 2.97 rad, close to the half cycle up to signalLevel; prefixed, 14 / 10 gives a
          // one-sample ramp.
          double rise = 3 * Math.PI / 2;
          while (n < this.samplesPerBit / 10) {
            rise += 2.0D * step * 10.0D / 2.0D;
            samples[pos] = (short)(mid + (this.signalLevel - mid) * Math.sin(rise));
            n++;
            pos++;
          }
          while (n < this.samplesPerBit / 3) {
            samples[pos] = this.signalLevel;
            n++;
            pos++;
          }
        } else if ((i != 0) && (i % 12 != 0)) {
          while (n < this.samplesPerBit / 3) {
            samples[pos] = this.signalLevel;
            n++;
            pos++;
          }
        } else {
          double rise = 3 * Math.PI / 2;
          while (n < this.samplesPerBit / 10) {
            rise += 2.0D * step * 10.0D / 2.0D;
            samples[pos] = (short)(mid + (this.signalLevel - mid) * Math.sin(rise));
            n++;
            pos++;
          }
          while (n < this.samplesPerBit / 3) {
            samples[pos] = this.signalLevel;
            n++;
            pos++;
          }
        }
        // These samples do not advance n, so the frame's first symbol is samplesPerBit / 6 samples
        // longer; the size formula reserves room for them.
        if ((i == 0) || (i % 12 == 0)) {
          int extra = 0;
          while (extra < this.samplesPerBit / 6) {
            samples[pos] = this.signalLevel;
            extra++;
            pos++;
          }
        }
        while (n < this.samplesPerBit * 2 / 3) {
          samples[pos] = this.signalLevel;
          n++;
          pos++;
        }
        double fall = Math.PI / 2;
        // The fall mirrors the rise, from π/2 down toward rest, over the symbol's last tenth.
        if ((i != count - 1) && (i % 12 != 11) && (levels[i + 1] != this.signalLevel)) {
          while (n < this.samplesPerBit * 9 / 10) {
            samples[pos] = this.signalLevel;
            n++;
            pos++;
          }
          while (n < this.samplesPerBit) {
            fall += 2.0D * step * 10.0D / 2.0D;
            samples[pos] = (short)(mid + (this.signalLevel - mid) * Math.sin(fall));
            n++;
            pos++;
          }
        } else {
          // The next symbol is also signal, so the level stays flat up to the boundary and the two
          // symbols join without a dip.
          if ((i != count - 1) && (i % 12 != 11)) {
            while (n < this.samplesPerBit) {
              samples[pos] = this.signalLevel;
              n++;
              pos++;
            }
            continue;
          }
          while (n < this.samplesPerBit * 9 / 10) {
            samples[pos] = this.signalLevel;
            n++;
            pos++;
          }
          double lastFall = Math.PI / 2;
          while (n < this.samplesPerBit) {
            lastFall += 2.0D * step * 10.0D / 2.0D;
            samples[pos] = (short)(mid + (this.signalLevel - mid) * Math.sin(lastFall));
            n++;
            pos++;
          }
        }
      } else {
        // Rest symbols only advance pos by samplesPerBit, rewriting the restLevel the buffer was
        // filled with.
        int n = 0;
        while (n < this.samplesPerBit) {
          samples[pos] = this.restLevel;
          n++;
          pos++;
        }
      }
    }
    return samples;
  }


  /**
   * Used only unprefixed, so samplesPerBit is 116. Each boundary between two symbols inside a
   * frame crosses the mid level, with phase carried over it. When the level changes, phase moves
   * 1.5 * step per sample: the last third of one symbol reaches mid and the first third of the
   * next reaches the new level. When the level repeats, the last third swings to the other level
   * at 3 * step per sample and the next symbol's first third swings back.
   */
  private short[] modulateAlternate(short[] levels) {
    // 2 * 116 = 232 rest samples before each frame.
    int gap = 2 * this.samplesPerBit;

    int count = levels.length;

    // Unprefixed, 3 tokens (48 symbols): 464 + 48 * 116 + 4 * (232 + 29) = 7076 before rounding.
    int size = gap * 2 + count * this.samplesPerBit + count / 12 * (gap + this.samplesPerBit / 4);

    // round up to a whole number of track buffers
    if (size < this.minBufferSize) {
      size = this.minBufferSize;
    } else if (size % this.minBufferSize != 0) {
      size = this.minBufferSize * (1 + size / this.minBufferSize);
    }

    short[] samples = new short[size];
    Arrays.fill(samples, this.restLevel);
    double phase = 0.0D;
    // About 0.027 rad per sample; over the 38 or 39 samples of a third, 1.5 * step covers about
    // π/2 and 3 * step covers about π.
    double step = Math.PI * (1000.0D / (this.durationMs * 2 / 1000.0D)) / this.sampleRate;
    short mid = (short)((this.signalLevel + this.restLevel) / 2);
    int pos = 0;
    for (int i = 0; i < count; i++) {
      // rest level before each 12-symbol frame
      if ((i == 0) || (i % 12 == 0)) {
        int n = 0;
        while (n < gap) {
          samples[pos] = this.restLevel;
          n++;
          pos++;
        }
      }

      if (levels[i] == this.signalLevel) {
        int n = 0;
        if ((i != 0) && (i % 12 != 0) && (levels[i - 1] != this.signalLevel)) {
          while (n < this.samplesPerBit / 3) {
            phase += 3.0D * step / 2.0D;
            samples[pos] = (short)(mid + (this.signalLevel - mid) * Math.sin(phase));
            n++;
            pos++;
          }
        } else {
          double rise = 3 * Math.PI / 2;
          while (n < this.samplesPerBit / 3) {
            rise += 2.0D * step * 3.0D / 2.0D;
            samples[pos] = (short)(mid + (this.signalLevel - mid) * Math.sin(rise));
            n++;
            pos++;
          }
        }
        if ((i == 0) || (i % 12 == 0)) {
          int extra = 0;
          while (extra < this.samplesPerBit / 4) {
            samples[pos] = this.signalLevel;
            extra++;
            pos++;
          }
        }
        while (n < this.samplesPerBit * 2 / 3) {
          samples[pos] = this.signalLevel;
          n++;
          pos++;
        }
        // Resets phase to the peak so the trailing third starts from signalLevel whatever the
        // leading third did.
        phase = Math.PI / 2;
        if ((i != count - 1) && (i % 12 != 11)) {
          if (levels[i + 1] == this.signalLevel) {
            while (n < this.samplesPerBit) {
              phase += 2.0D * step * 3.0D / 2.0D;
              samples[pos] = (short)(mid + (this.signalLevel - mid) * Math.sin(phase));
              n++;
              pos++;
            }
            continue;
          }
          while (n < this.samplesPerBit) {
            phase += 3.0D * step / 2.0D;
            samples[pos] = (short)(mid + (this.signalLevel - mid) * Math.sin(phase));
            n++;
            pos++;
          }
        }
      } else {
        int n = 0;
        // The leading third is shaped only inside a frame. After a signal symbol it continues that
        // symbol's phase from mid down to rest; after a rest symbol it falls from the upward swing
        // back to rest.
        if ((i != 0) && (i % 12 != 0)) {
          if (levels[i - 1] == this.signalLevel) {
            while (n < this.samplesPerBit / 3) {
              phase += 3.0D * step / 2.0D;
              samples[pos] = (short)(mid + (this.signalLevel - mid) * Math.sin(phase));
              n++;
              pos++;
            }
          } else {
            double fall = Math.PI / 2;
            while (n < this.samplesPerBit / 3) {
              fall += 2.0D * step * 3.0D / 2.0D;
              samples[pos] = (short)(mid + (this.signalLevel - mid) * Math.sin(fall));
              n++;
              pos++;
            }
          }
        }
        while (n < this.samplesPerBit * 2 / 3) {
          samples[pos] = this.restLevel;
          n++;
          pos++;
        }
        // Rest counterpart of the reset above: the trailing third starts from the trough at 3π/2.
        phase = 3 * Math.PI / 2;
        if ((i != count - 1) && (i % 12 != 11)) {
          if (levels[i + 1] == this.signalLevel) {
            while (n < this.samplesPerBit) {
              phase += 3.0D * step / 2.0D;
              samples[pos] = (short)(mid + (this.signalLevel - mid) * Math.sin(phase));
              n++;
              pos++;
            }
            continue;
          }
          while (n < this.samplesPerBit) {
            phase += 2.0D * step * 3.0D / 2.0D;
            samples[pos] = (short)(mid + (this.signalLevel - mid) * Math.sin(phase));
            n++;
            pos++;
          }
        } else {
          // The frame's last symbol and the message's last symbol stay flat, so each frame ends at
          // rest before the next gap.
          while (n < this.samplesPerBit) {
            samples[pos] = this.restLevel;
            n++;
            pos++;
          }
        }
      }
    }
    return samples;
  }
}
