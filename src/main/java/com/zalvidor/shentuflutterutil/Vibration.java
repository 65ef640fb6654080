/*
 * Wraps an Android Vibrator to play a single pulse, a timing pattern, or a pattern with per-step
 * amplitudes. On API 26 and later it builds a VibrationEffect and passes alarm-usage audio
 * attributes, and below that it uses the older vibrate overloads. Each method does nothing when
 * the device has no vibrator, and amplitudes are dropped when the hardware lacks amplitude
 * control. Integer lists from the channel are copied into the primitive arrays the platform calls
 * take.
 */
package com.zalvidor.shentuflutterutil;

import android.media.AudioAttributes;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.util.List;

public class Vibration {
  private final Vibrator vibrator;
  Vibration(Vibrator vibrator) {
    this.vibrator = vibrator;
  }
  /**
   * The amplitude is used only on API 26 or later with amplitude control; otherwise the default
   * amplitude or the legacy call applies. createOneShot rejects an amplitude outside 1 to 255
   * unless it is DEFAULT_AMPLITUDE.
   */
  void vibrate(long duration, int amplitude) {
    if (vibrator.hasVibrator()) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {  // API Level 26
        if (vibrator.hasAmplitudeControl()) {
          vibrator.vibrate(
                  VibrationEffect.createOneShot(duration, amplitude),
                  new AudioAttributes.Builder()
                          .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                          .setUsage(AudioAttributes.USAGE_ALARM)
                          .build());
        } else {
          vibrator.vibrate(
                  VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE),
                  new AudioAttributes.Builder()
                          .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                          .setUsage(AudioAttributes.USAGE_ALARM)
                          .build());
        }
      }else {
        vibrator.vibrate(duration);
      }
    }
  }
  /**
   * The pattern alternates off and on durations in milliseconds, starting with off. With repeat
   * -1, [0,200,100,200] buzzes 200, pauses 100, buzzes 200 and stops, while a repeat of 0 or more
   * loops from that index.
   */
  void vibrate(List<Integer> pattern, int repeat) {
    long[] newPattern = new long[pattern.size()];
    for (int i=0; i<newPattern.length; i++) {
      newPattern[i] = pattern.get(i);
    }
    if (vibrator.hasVibrator()) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {  // API Level 26
        vibrator.vibrate(
                VibrationEffect.createWaveform(newPattern, repeat),
                new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build());
      }else {
        vibrator.vibrate(newPattern, repeat);
      }
    }
  }
  /**
   * createWaveform with amplitudes needs intensities to be exactly as long as the pattern, and
   * each entry is the amplitude for the step at the same index.
   */
  void vibrate(List<Integer> pattern, int repeat, List<Integer> intensities) {
    long[] newPattern = new long[pattern.size()];
    for (int i=0; i<newPattern.length; i++) {
      newPattern[i] = pattern.get(i);
    }
    int[] newIntensities = new int[intensities.size()];
    for (int i=0; i<newIntensities.length; i++) {
      newIntensities[i] = intensities.get(i);
    }
    if (vibrator.hasVibrator()) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {  // API Level 26
        if (vibrator.hasAmplitudeControl()) {
          vibrator.vibrate(
                  VibrationEffect.createWaveform(newPattern, newIntensities, repeat),
                  new AudioAttributes.Builder()
                          .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                          .setUsage(AudioAttributes.USAGE_ALARM)
                          .build());
        } else {
          vibrator.vibrate(
                  VibrationEffect.createWaveform(newPattern, repeat),
                  new AudioAttributes.Builder()
                          .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                          .setUsage(AudioAttributes.USAGE_ALARM)
                          .build());
        }
      }else {
        vibrator.vibrate(newPattern, repeat);
      }
    }
  }
    /**
     * Lets the plugin answer "hasVibrator" from the same Vibrator used for playback.
     */
    Vibrator getVibrator() {
    return vibrator;
    }
}
