/*
 * Gives the current day number and time of day in local time, for daily resets and schedules.
 */
package com.gartevik.demolisher.util;

import java.util.Calendar;

/**
 * Day-based times in the device's local time zone.
 */
public class TimeUtils {

    /** Days since 1970-01-01 in local time; it changes at local midnight. */
    public static int getDayIndex() {
        Calendar now = Calendar.getInstance();
        // The zone and daylight offsets are added to the UTC millis so that dividing by a day's
        // millis rolls over at local midnight. At UTC+2, 23:00 UTC already counts as the next day.
        long localMillis = now.getTimeInMillis() + now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET);
        // The day count is around tens of thousands, well within int range.
        return (int) (localMillis / 86400000L);
    }

    /** Seconds since local midnight, 0 to 86399. */
    public static int getSecondsOfDay() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
    }
}
