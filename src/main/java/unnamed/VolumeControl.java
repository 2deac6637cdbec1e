/*
 * Scales an AudioTrack's gain to a percentage of its maximum.
 */
package unnamed;

import android.media.AudioTrack;

/**
 * Output level of the track that SwipeAudioEncoder sets up.
 */
final class VolumeControl {
  /** Sets the track's gain to volume percent of AudioTrack.getMaxVolume(). */
  static void setVolume(AudioTrack track, int volume) {
    // Float division keeps fractions, so 50 gives half of getMaxVolume().
    track.setVolume(AudioTrack.getMaxVolume() * volume / 100f);
  }

  private VolumeControl() {}
}
