/*
 * Drives sounds held in entities with a TimerComponent, using each entry's startTime as the
 * instance id in every call on its event. Every frame it sets each sound's volume from how far the
 * camera is from the sound's height. It also removes non-repeating entries once their elapsed time
 * reaches their interval. It registers with the MessageDispatcher in its constructor for
 * GAME_PAUSED and GAME_RESUMED, and pauses or resumes every sound in response; the public methods
 * let other code cancel, clear or look up entries.
 */
package com.gartevik.demolisher.bot;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.systems.IteratingSystem;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.components.TimerComponent;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.util.MathHelper;

public class EventTimelineSystem extends IteratingSystem implements MessageObserver {

    private ComponentMapper<TimerComponent> eventMapper;
    private final MainGame game;
    /**
     * Upper bound passed to smoothStep for the camera-to-sound gap, in the same units as
     * TimerComponent.time and the camera's y.
     */
    public final float maxRange = 1440f;

    public EventTimelineSystem(MainGame game) {
        super(Family.all(TimerComponent.class).get());
        eventMapper = ComponentMapper.getFor(TimerComponent.class);
        this.game = game;
        MessageDispatcher.register(this);
    }

    @Override
    protected void processEntity(Entity entity, float deltaTime) {
        TimerComponent event = eventMapper.get(entity);
        // The gap between the sound's height (event.time) and the camera's is scaled against maxRange. The
        // volume factor is one minus the smoothed gap.
        float timeProgress = 1 - MathHelper.smoothStep(Math.abs(event.time - game.getCamera().y), 0, maxRange);
        // Example: a factor of 0.5 with duration 0.8 and speed 1 gives a volume of 0.4 for this
        // sound instance.
        float durationMultiplier = timeProgress * event.duration * event.speed;

        event.event.setVolume(event.startTime, durationMultiplier);
        // delay accumulates elapsed seconds; repeating entries never leave here and stay until
        // cancelEvent or removeAll removes them.
        event.delay += deltaTime;
        if (event.repeating == false && event.delay >= event.interval) {
            event.event.stop(event.startTime);
            getEngine().removeEntity(entity);
        }
    }

    /**
     * Stops and removes only the first entry matching both name and startTime; nothing happens if
     * none matches.
     */
    public void cancelEvent(String name, long startTime) {
        for (Entity entity : getEntities()) {
            TimerComponent timer = eventMapper.get(entity);
            if (timer.name.equals(name) && timer.startTime == startTime) {
                timer.event.stop(startTime);
                getEngine().removeEntity(entity);
                break;
            }
        }
    }

    public void removeAll() {
        // Walks from the last index down, so entities dropped from the family list during removal
        // do not shift the ones still to visit.
        int i = getEntities().size() - 1;
        Entity entity;
        while (i >= 0) {
            entity = getEntities().get(i);
            // The no-argument stop is used here, not the one taking this entry's startTime as its
            // id.
            eventMapper.get(entity).event.stop();
            getEngine().removeEntity(entity);
            i--;
        }
    }

    public void pauseAll() {
        for (Entity entity : getEntities()) {
            eventMapper.get(entity).event.pause();
        }
    }

    public void resumeAll() {
        for (Entity entity : getEntities()) {
            eventMapper.get(entity).event.resume();
        }
    }

    /**
     * Matches on startTime, the same id passed to the sound calls; returns null when no entry has
     * it.
     */
    public Entity findById(long id) {
        Entity found = null;
        for (Entity entity : getEntities()) {
            TimerComponent event = eventMapper.get(entity);
            if (event.startTime == id) {
                found = entity;
                break;
            }
        }
        return found;
    }

    @Override
    public String[] getMessages() {
        return new String[]{ "GAME_PAUSED", "GAME_RESUMED" };
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[0];
    }

    @Override
    public void onMessage(String type, Object data) {
        if (type.equals("GAME_PAUSED")) {
            pauseAll();
        } else if (type.equals("GAME_RESUMED")) {
            resumeAll();
        }
    }
}
