/*
 * Plays queued encoder output on the encoder's AudioTrack from its own thread. run starts the
 * track, then loops while encoder.running is true. Each pass takes the oldest buffer from
 * pendingBuffers, or silenceBuffer when none is queued, and writes it in chunks of minBufferSize
 * samples, swallowing any exception. When running turns false, run stops the track and sets
 * encoder.finished.
 */
package unnamed;

public final class SwipeAudioPlayer
implements Runnable {
  private SwipeAudioEncoder encoder;

  public SwipeAudioPlayer(SwipeAudioEncoder encoder) {
    this.encoder = encoder;
  }

  @Override
  public final void run() {
    encoder.track.play();
    short[] samples = null;
    while (encoder.running) {
      try {
        synchronized (encoder.pendingBuffers) {
          if (!encoder.pendingBuffers.isEmpty()) {
            samples = encoder.pendingBuffers.remove(0);
          }
        }
        if (samples == null) {
          samples = encoder.silenceBuffer;
        }
        int length = samples.length;
        int offset = 0;

        // Example: 2000 samples with a minimum of 1000 writes samples 0-999 here, and the tail
        // below writes the last 1000; 56 silence samples skip the loop and go out in one call.
        while (offset + encoder.minBufferSize < length) {//put data into audioTrack buffer
          encoder.track.write(samples, offset, encoder.minBufferSize);
          offset += encoder.minBufferSize;
        }

        if (offset + encoder.minBufferSize == length) {
          encoder.track.write(samples, offset, encoder.minBufferSize);
        } else {
          encoder.track.write(samples, offset, length - offset);
        }
        samples = null;
      } catch (Exception ignored) {
      }
    }
    try {
      if (encoder.track != null) {
        encoder.track.stop();
      }
    } catch (Exception ignored) {
    }
    encoder.finished = true;
  }
}
