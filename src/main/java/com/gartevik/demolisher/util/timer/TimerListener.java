package com.gartevik.demolisher.util.timer;

/**
 * A single timer event listener. Provides a timer end notification
 */
public interface TimerListener {
  /**
   * Receives the key of the timer that ended, whether it fired or was completed manually.
   */
  void onTimerEnd(String timerKey);
}
