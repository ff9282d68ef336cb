package com.gartevik.demolisher.util.timer;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.TimeUtils;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.util.Log2;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Timers scheduler logic. It's responsibility is to keep track of available timers, execute them, provide information
 * about their current state, and serialize/deserialize them to and from save file (through Json.Serializable interface).
 */
public class TimerScheduler implements Json.Serializable {

    /**
     * Wall-clock budget in milliseconds for one advance() catch-up loop. Whatever is left over
     * carries into the next call.
     */
    private static int maxProcessMillis = 10;

    /**
     * Timers are always sorted by their end time
     */
    private Array<Timer> timers = new Array<Timer>();
    /**
     * Scratch list reused by fireExpired. It is cleared before and after each pass.
     */
    private Array<Timer> firedTimers = new Array<Timer>();
    /**
     * Maps each key to the same Timer instance held in timers, one per key.
     */
    private HashMap<String, Timer> timersByKey = new HashMap<>();

    /**
     * True while listeners run. It lets addTimer accept a key that is still mapped to the firing
     * timer, and it defers sorting to the end of fireExpired.
     */
    private boolean notifying = false;
    private boolean paused = false;

    /** Flag is set once the timers have been loaded from the save file. */
    public boolean loaded = false;
    /**
     * advance() does nothing until running is set, which needs both loaded and started.
     */
    private boolean started = false;
    private boolean running = false;

    /**
     * Orders timers by ascending endTime. Equal end times compare as 0.
     */
    private Comparator<Timer> byEndTime = new Comparator<Timer>() {
        @Override
        public int compare(Timer o1, Timer o2) {
            return compareEndTimes(o1, o2);
        }

        private int compareEndTimes(Timer lhs, Timer rhs) {
            return lhs.endTime == rhs.endTime ? 0 : lhs.endTime > rhs.endTime ? 1 : -1;
        }
    };

    private TimerPool timerPool = new TimerPool();

    // --------------------------------------------------------------------
    //
    //    TIMER MECHANISM
    //
    // --------------------------------------------------------------------

    /** Actual physical time */
    private double realTime;

    /** Time up to which the timers have been processed */
    private double cursorTime;

    // --------------------------------------------------------------------
    //
    //    LIFECYCLE
    //
    // --------------------------------------------------------------------

    public TimerScheduler() {
        // Times are kept as seconds in a double.
        this.realTime = TimeUtils.millis() / 1000.0;
        this.cursorTime = realTime;
    }

    /** Returns false while the cursor lags more than five seconds behind real time */
    public boolean isCaughtUp() {
        // For example, with realTime 100.0 and cursorTime 94.0 the lag is 6, so this returns
        // false.
        return !(realTime - cursorTime > 5.0);
    }

    public double getCursorTime() {
        return cursorTime;
    }

    public double getRealTime() {
        return realTime;
    }

    public void advance(float delta) {
        if (paused) return;
        if (!running) return;

        // The cursor moves by the frame delta but is clamped to realTime. A cursor restored from a
        // save therefore lags and catches up over several frames.
        cursorTime += delta;
        realTime = TimeUtils.millis() / 1000.0;

        if (cursorTime > realTime) cursorTime = realTime;

        // Each advanceCursor step jumps to the next due end time or to realTime. The loop stops
        // when the budget runs out.
        long startTime = TimeUtils.millis();
        while (cursorTime < realTime) {
            advanceCursor();
            float passed = TimeUtils.millis() - startTime;
            if (passed > maxProcessMillis) break;
        }
        // Fires timers due at exactly realTime, but only once the cursor has caught up.
        if (cursorTime == realTime) fireDueTimers();
    }

    // --------------------------------------------------------------------
    //
    //    INTERNALS
    //
    // --------------------------------------------------------------------

    /**
     * If there are any due timers, fire them. Otherwise move the cursor ahead.
     */
    private void advanceCursor() {
        // Needs timers sorted by endTime. For example, with cursor 10, real 20 and timers ending
        // at 12 and 15, successive calls move the cursor to 12 and fire, then to 15 and fire, then
        // to 20.
        if (timers.size > 0) {
            if (timers.get(0).endTime > realTime) {
                cursorTime = realTime; // waiting, all timers are in the future
            } else {
                // Moving the cursor to the earliest end time makes timers fire at their own time
                // and in order. A timer already behind the cursor fires without moving it.
                if (timers.get(0).endTime > cursorTime && timers.get(0).endTime < realTime) {
                    cursorTime = timers.get(0).endTime; // have timers to fire, but none of them is in the past
                }
                fireExpired();
            }
        } else {
            // With no timers, the cursor jumps straight to real time.
            cursorTime = realTime;
        }
    }

    private void fireDueTimers() {
        if (timers.size > 0) {
            if (timers.get(0).endTime <= realTime) {
                fireExpired();
            }
        }
    }

    /**
     * Listeners are all notified before anything is removed. During callbacks the fired timers
     * still exist, so hasTimer is true and getRemainingTime gives 0.
     */
    private void fireExpired() {
        firedTimers.clear(); // clear fired timers collection
        for (int i = 0; i < timers.size; i++) { // collect finished timers
            if (cursorTime >= timers.get(i).endTime) {
                firedTimers.add(timers.get(i));
            } else {
                // Valid only while timers stays sorted ascending.
                break; // sorted timers, we can do this and avoid iterating over any timer that are not due
            }
        }
        notifyExpired();
        for (int i = 0; i < firedTimers.size; i++) { // remove finished timers
            final String key = firedTimers.get(i).key;
            // A listener may have re-added the same key during notification. The map entry is
            // dropped only if it still points to this fired timer.
            if (timersByKey.containsKey(key) && timersByKey.get(key) == firedTimers.get(i)) {
                timersByKey.remove(key);
            }
            // Timers a listener already removed through cancelTimer are only freed here.
            if (timers.contains(firedTimers.get(i), true)) {
                timers.removeValue(firedTimers.get(i), true);
                timerPool.free(firedTimers.get(i));
            } else {
                timerPool.free(firedTimers.get(i));
            }
        }
        firedTimers.clear();
        // Listeners may have appended timers without sorting while notifying was set.
        sortTimers();
    }

    private void notifyExpired() {
        notifying = true;
        for (int i = 0; i < firedTimers.size; i++) { // notify listeners of finished timers
            if (firedTimers.get(i).listener != null) {
                firedTimers.get(i).listener.onTimerEnd(firedTimers.get(i).key);
            }
        }
        notifying = false;
    }

    private void sortTimers() {
        timers.sort(byEndTime);
    }

    // --------------------------------------------------------------------
    //
    //    API
    //
    // --------------------------------------------------------------------

    /**
     * Removes timer from the timers queue and from existence entirely
     * @param timerKey key to identify specific timer
     */
    public void cancelTimer(String timerKey) {
        // The freed Timer goes back to the pool and is reused, so references to it must not be
        // kept after cancelling. An unknown key changes nothing.
        Timer found = timersByKey.get(timerKey);
        if (found != null && timers.contains(found, true)) {
            timers.removeValue(found, true);
            // A timer that is firing right now is only reset here, so it is not notified, and
            // fireExpired frees it.
            if (notifying && firedTimers.contains(found, true)) found.reset();
            else timerPool.free(found);
        }
        timersByKey.remove(timerKey);
    }

    /**
     * Manually completes a timer, firing the finish handler immediately (and removing the timer from queue).
     * @param timerKey key to identify specific timer
     */
    public void completeTimer(String timerKey) {
        if (timersByKey.containsKey(timerKey) && timersByKey.get(timerKey).listener != null) {
            // The listener runs before removal, so the timer still exists during the callback. It
            // runs regardless of the notifying flag.
            timersByKey.get(timerKey).listener.onTimerEnd(timerKey);
        }
        cancelTimer(timerKey);
        sortTimers();
    }

    public void addTimer(String timerKey, int timeInSeconds, TimerListener timerListener) {
        // A duplicate key is logged and ignored, except during notification, when a listener may
        // re-add a key that is firing.
        if (timersByKey.containsKey(timerKey) && !notifying) {
            Log2.log("DUPLICATION HAPPENED");
            return;
        }
        Timer t = timerPool.obtain();
        timers.add(t);
        // The end time counts from cursorTime, not realTime, so timers added during catch-up match
        // the cursor. For example, cursor 100 plus 30 s gives endTime 130.
        t.configure(timerKey, cursorTime + timeInSeconds, timerListener);
        timersByKey.put(timerKey, t);
        if (!notifying) sortTimers();
    }

    public void delayTimer(String timerKey, float seconds) {
        // Sets the remaining time to `seconds` rather than adding to it. For example, remaining 40
        // and seconds 10 shift endTime by -30.
        if (seconds < 0) seconds = 0;
        float remainingTime = getRemainingTime(timerKey);
        float deltaRemainingTime = seconds - remainingTime;
        if (timersByKey.containsKey(timerKey)) {
            timersByKey.get(timerKey).endTime += deltaRemainingTime;
            sortTimers();
        }
    }

    /**
     * Binds an event listener to a timer
     * @param timerKey key to identify specific timer
     * @param timerListener listener handler implementation
     */
    public void setTimerListener(String timerKey, TimerListener timerListener) {
        Timer timer = timersByKey.get(timerKey);
        if (timer != null) {
            timer.setListener(timerListener);
        }
    }

    public boolean hasTimer(String timerKey) {
        return timersByKey.containsKey(timerKey);
    }

    /**
     * Returns remaining time for specified timer in seconds. If such timer does not exist, returns -1. If exists,
     * returns time left in seconds.
     * Note that if specified timer is in the expired queue (not yet removed), 0 will be returned.
     * @param timerKey key to identify specific timer
     * @return remaining time in seconds, or -1 if timer is not found
     */
    public float getRemainingTime(String timerKey) {
        float remainingTime = -1;
        Timer t = timersByKey.get(timerKey);
        if (t != null) {
            // Remaining time is measured against realTime, not the cursor.
            remainingTime = (float) (t.endTime - realTime);
            if (remainingTime < 0) remainingTime = 0;
        }
        return remainingTime;
    }

    // --------------------------------------------------------------------
    //
    //    SERIALIZATION
    //
    // --------------------------------------------------------------------

    @Override
    public void write(Json json) {
        // Only keys and end times are saved. Loaded timers have no listener until setTimerListener
        // is called.
        json.writeValue("cursorTime", cursorTime);

        json.writeArrayStart("timers");
        for (int i = 0; i < timers.size; i++) {
            json.writeObjectStart();
            json.writeValue("key", timers.get(i).key);
            json.writeValue("endTime", timers.get(i).endTime);
            json.writeObjectEnd();
        }
        json.writeObjectEnd();
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        if (jsonData.has("cursorTime")) {
            cursorTime = jsonData.getDouble("cursorTime");
        } else {
            // Without a saved cursor, catch-up starts from the current real time.
            cursorTime = realTime;
        }

        JsonValue timersArray = jsonData.get("timers");
        if (timersArray != null) {
            Iterator timersIterator = timersArray.iterator();
            while (timersIterator.hasNext()) {
                JsonValue timersEntry = (JsonValue) timersIterator.next();
                String key = timersEntry.getString("key");
                // A timer already added under the same key keeps priority over the saved entry.
                if (!timersByKey.containsKey(key)) {
                    Timer timer = timerPool.obtain();
                    timer.setKeyAndEndTime(key, timersEntry.getDouble("endTime"));
                    timers.add(timer);
                    timersByKey.put(key, timer);
                }
            }
        }
        sortTimers();
        // Either this or start() may come second; whichever does triggers the broadcast.
        loaded = true;
        broadcastReport();
    }

    /**
     * Sends one SCHEDULER_REPORT_REQUEST per timer key, then TIMER_BROADCAST_ENDED, then enables
     * advance().
     */
    private void broadcastReport() {
        if (loaded && started) {
            for (int i = 0; i < timers.size; i++) {
                MessageDispatcher.dispatch("SCHEDULER_REPORT_REQUEST", timers.get(i).key);
            }
            Log2.log("BROADCAST DONE");
            MessageDispatcher.sendEmpty("TIMER_BROADCAST_ENDED");
            running = true;
        }
    }

    public void start() {
        started = true;
        broadcastReport();
    }

    public HashMap<String, Timer> getTimers() {
        // Returns the live map, so changes made through it affect the scheduler.
        return timersByKey;
    }

    // --------------------------------------------------------------------
    //
    //    INNER CLASSES
    //
    // --------------------------------------------------------------------

    public class Timer implements Pool.Poolable {
        public String key;
        public double endTime;
        public TimerListener listener;

        public void setListener(TimerListener listener) {
            this.listener = listener;
        }

        public void setKeyAndEndTime(String key, double endTime) {
            this.key = key;
            this.endTime = endTime;
        }

        public void configure(String key, double endTime, TimerListener listener) {
            this.key = key;
            this.endTime = endTime;
            this.listener = listener;
        }

        @Override
        public void reset() {
            // Called when the timer is freed to the pool.
            key = "";
            endTime = 0;
            listener = null;
        }
    }

    private class TimerPool extends Pool<Timer> {
        @Override
        protected Timer newObject() {
            return newTimer();
        }

        protected Timer newTimer() {
            return new Timer();
        }
    }

}
