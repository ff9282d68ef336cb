/*
 * Turns second counts into label text in several formats. Each public method picks a format id,
 * and get looks up a shared static cache keyed by format and value. build computes the text only
 * when the cache misses. All formats work from the same split of the value into days, hours,
 * minutes and seconds. Negative input is treated as 0.
 */
package com.gartevik.demolisher.util;

import java.util.HashMap;
import java.util.Locale;

/**
 * Formats second counts for labels. Timers redraw every frame, so each formatted string is kept
 * per format and value and built only once; the cache is emptied when it grows past CACHE_LIMIT.
 */
public class TimeCache {
    /**
     * Format ids; get puts them in the upper half of the cache key.
     */
    private static final int CLOCK = 0, CLOCK_NO_SECONDS = 1, DURATION = 2, DURATION_ALL = 3, HMS = 4,
            LARGE = 5, DAYS = 6, COUNTDOWN = 7, SHORT = 8;
    /**
     * Once the cache holds this many strings, it is emptied entirely before the next entry is
     * added, so it never holds more than 4096.
     */
    private static final int CACHE_LIMIT = 4096;
    private static final String[] HMS_NAMES = {"h", "m", "s"}, DHMS_NAMES = {"d", "h", "m", "s"};
    /**
     * One map shared by every format, keyed by (format << 32) | seconds.
     */
    private static final HashMap<Long, String> cache = new HashMap<>();

    /** "hh:mm:ss", e.g. 3725 gives "01:02:05". */
    public static String formatClock(int seconds) {
        return get(CLOCK, seconds);
    }

    /** With showSeconds false only "hh:mm" is shown. */
    public static String formatClock(int seconds, boolean showSeconds) {
        return get(showSeconds ? CLOCK : CLOCK_NO_SECONDS, seconds);
    }

    /** The two largest units, e.g. 3725 gives "1h 2m" and 125 gives "2m 5s". */
    public static String formatDuration(int seconds) {
        return get(DURATION, seconds);
    }

    /** With allUnits every non-zero unit is shown, e.g. 3725 gives "1h 2m 5s". */
    public static String formatDuration(int seconds, boolean allUnits) {
        return get(allUnits ? DURATION_ALL : DURATION, seconds);
    }

    /** Every non-zero unit of hours, minutes and seconds; 0 gives "". */
    public static String formatHms(int seconds) {
        return get(HMS, seconds);
    }

    /** The two largest units, counting days, e.g. 93600 gives "1d 2h". */
    public static String formatLargeDuration(int seconds) {
        return get(LARGE, seconds);
    }

    /** Every unit from days down, e.g. 93784 gives "1d 02h 03m 04s". */
    public static String formatDaysHoursMinutesSeconds(int seconds) {
        return get(DAYS, seconds);
    }

    /** "m:ss" below an hour, "h:mm:ss" from an hour on. */
    public static String formatCountdown(int seconds) {
        return get(COUNTDOWN, seconds);
    }

    /** Only the largest unit, e.g. 5400 gives "1h". */
    public static String formatShortDuration(int seconds) {
        return get(SHORT, seconds);
    }

    private static String get(int format, int seconds) {
        // Negative values are clamped first. Otherwise the widened int would sign-extend into the
        // upper 32 bits and overwrite the format id in the key.
        if (seconds < 0) seconds = 0;
        // Example: format 2 and 125 seconds give key 0x2_0000007D. The same seconds in another
        // format can never collide.
        Long key = ((long) format << 32) | seconds;
        String text = cache.get(key);
        if (text == null) {
            if (cache.size() >= CACHE_LIMIT) cache.clear();
            text = build(format, seconds);
            cache.put(key, text);
        }
        return text;
    }

    private static String build(int format, int seconds) {
        int days = seconds / 86400;
        // hours is not wrapped at 24, so CLOCK, COUNTDOWN and the hour formats show 90000 as
        // "25:00:00" or "25h". Only the day formats use hours % 24.
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        int secs = seconds % 60;
        int[] hms = {hours, minutes, secs};
        // For day formats, 93784 splits into days 1, hours 26 % 24 = 2, minutes 3 and seconds 4.
        int[] dhms = {days, hours % 24, minutes, secs};
        switch (format) {
            case CLOCK:
                return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
            case CLOCK_NO_SECONDS:
                return String.format(Locale.US, "%02d:%02d", hours, minutes);
            case COUNTDOWN:
                // Example: 3725 gives "1:02:05" and 125 gives "2:05". Below an hour, minutes are
                // not zero-padded.
                return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
                        : String.format(Locale.US, "%d:%02d", minutes, secs);
            case DAYS:
                return String.format(Locale.US, "%dd %02dh %02dm %02ds", days, hours % 24, minutes, secs);
            case HMS:
                // HMS has no orZero, so 0 gives "" here, while the other unit formats give "0s".
                return units(hms, HMS_NAMES, 3);
            case DURATION_ALL:
                return orZero(units(hms, HMS_NAMES, 3));
            case DURATION:
                return orZero(units(hms, HMS_NAMES, 2));
            case LARGE:
                return orZero(units(dhms, DHMS_NAMES, 2));
            default:
                // SHORT lands here: one unit counted from days, so 5400 (0d 1h 30m) gives "1h".
                return orZero(units(dhms, DHMS_NAMES, 1));
        }
    }

    private static String orZero(String text) {
        return text.isEmpty() ? "0s" : text;
    }

    /**
     * Up to maxUnits units, counted from the largest non-zero one; zero units are left out, so 0
     * seconds gives "".
     */
    private static String units(int[] values, String[] names, int maxUnits) {
        StringBuilder text = new StringBuilder();
        int counted = 0;
        for (int i = 0; i < values.length && counted < maxUnits; i++) {
            // Leading zero units are skipped without being counted, so counting starts at the
            // first non-zero unit.
            if (values[i] == 0 && counted == 0) continue;
            counted++;
            // Zero units after the first non-zero one still count toward maxUnits but print
            // nothing. So 3605 with two units gives "1h", not "1h 5s".
            if (values[i] == 0) continue;
            if (text.length() > 0) text.append(' ');
            text.append(values[i]).append(names[i]);
        }
        return text.toString();
    }
}
