/*
 * Holds two independent arrays that start empty on construction; initialize() clears them in
 * place, keeping the same Array instances for anyone already holding a reference.
 */
package com.gartevik.demolisher.data.vo;

import com.badlogic.gdx.utils.Array;

/**
 * The persisted logs (helper texts and quick notifications), saved apart from SaveData. Each log
 * keeps at most MAX_LOG_COUNT entries; PlayerData drops the oldest first.
 */
public class LogData {

    public static final int MAX_LOG_COUNT = 50;

    public Array<HelperLogData> helperLog = new Array<>();
    public Array<QuickNotificationLogData> quickNotificationLog = new Array<>();

    /**
     * Starts both logs empty.
     */
    public void initialize() {
        helperLog.clear();
        quickNotificationLog.clear();
    }
}
