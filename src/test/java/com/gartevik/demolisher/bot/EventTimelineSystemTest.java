/*
 * Runs EventTimelineSystem in a bare Ashley Engine over two looping timer entities that share one
 * proxied Sound. It records the volume set for each sound id and checks those volumes before and
 * after the camera moves from one height to the other.
 */
package com.gartevik.demolisher.bot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Vector3;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.components.TimerComponent;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * A sound AudioManager places at a height is loud while the camera is near that height and fades
 * with the distance, as the rain inside (-800) and outside (0) do.
 */
public class EventTimelineSystemTest {

    @Test
    public void soundVolumeFollowsTheCameraHeight() {
        final Vector3 camera = new Vector3(0, -800, 0);
        MainGame game = new MainGame() {
            @Override
            public Vector3 getCamera() {
                return camera;
            }
        };
        final Map<Long, Float> volumes = new HashMap<>();
        // A dynamic proxy stands in for Sound: each setVolume call is recorded by sound id, and
        // every call returns null.
        Sound sound = (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[]{Sound.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("setVolume")) volumes.put((Long) args[0], (Float) args[1]);
                    return null;
                });
        Engine engine = new Engine();
        engine.addSystem(new EventTimelineSystem(game));
        engine.addEntity(soundAt(sound, 1L, -800));
        engine.addEntity(soundAt(sound, 2L, 0));

        engine.update(0.1f);
        // With the camera at y -800, sound 1 at -800 is at distance 0 and gets full volume, while
        // sound 2 at 0 is 800 away and must stay below half.
        assertEquals(1f, volumes.get(1L), 0.001f);
        assertTrue(volumes.get(2L) < 0.5f);

        camera.y = 0;
        engine.update(0.1f);
        assertEquals(1f, volumes.get(2L), 0.001f);
        assertTrue(volumes.get(1L) < 0.5f);
    }

    /**
     * Builds a repeating TimerComponent in which startTime carries the sound id and time carries
     * the height; these are the fields the assertions expect the system to read.
     */
    private static Entity soundAt(Sound sound, long id, float height) {
        TimerComponent timer = new TimerComponent();
        timer.event = sound;
        timer.startTime = id;
        timer.time = height;
        timer.duration = 1f;
        timer.repeating = true;
        Entity entity = new Entity();
        entity.add(timer);
        return entity;
    }
}
