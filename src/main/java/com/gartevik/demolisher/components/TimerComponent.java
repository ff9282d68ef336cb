/*
 * Timing settings for an entity, plus a Sound and a name, which reset returns to zero, null, empty
 * and one for pool reuse.
 */
package com.gartevik.demolisher.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Pool;

public class TimerComponent implements Component, Pool.Poolable {
    public long startTime;
    public float time;
    public float duration;
    public float delay;
    public float interval;
    public boolean repeating;
    public Sound event;
    public float speed = 1;

    public String name;

    @Override
    public void reset() {
        time = 0;
        event = null;
        name = "";
        startTime = 0;
        duration = 0;
        delay = 0;
        interval = 0;
        repeating = false;
        speed = 1;
    }
}
