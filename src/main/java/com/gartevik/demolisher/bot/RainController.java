/*
 * Runs as an Ashley system that drives the weather and a day–night clock. Each update advances the
 * clock, sometimes toggles rain, and derives a night factor that starts, scales or stops a cricket
 * loop. Starting or stopping rain switches the background renderer's rain, plays or stops two rain
 * loops, and broadcasts RAIN_STARTED or RAIN_STOPPED. A scheduler timer keyed OFFLINE_RAIN_KEY
 * repeats every checkIntervalSeconds and sends OFFLINE_RAIN_EVENT while the scheduler is not
 * caught up.
 */
package com.gartevik.demolisher.bot;

import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.math.MathUtils;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.components.TimerComponent;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.util.MathHelper;
import com.gartevik.demolisher.util.timer.TimerListener;

public class RainController extends EntitySystem implements MessageObserver, TimerListener {

    private final MainGame game;
    private float elapsedSeconds = 0;
    private boolean raining = false;
    /**
     * Public and static, so it is shared by every instance; 3600 seconds between offline rain
     * timer runs.
     */
    public static int checkIntervalSeconds = 60 * 60;
    private long insideSoundId;
    private long outsideSoundId;
    private boolean ambienceStarted;
    private float timeOfDay;
    private float nightFactor = 0;
    private boolean daytime = true;
    private boolean cricketsPlaying = false;
    private long cricketsSoundId;
    private TimerComponent cricketsSound;

    /**
     * Hours, multiplied by 3600 in update: below nightStartHour it is full night, from
     * nightStartHour night fades out and from dayStartHour night fades in, each fade lasting
     * transitionHours (0.4 h = 1440 s).
     */
    private float nightStartHour = 5;
    private float dayStartHour = 22;
    private float transitionHours = 0.4f;
    /**
     * Game seconds per real second: at 70, a full 86400-second day passes in about 1234 real
     * seconds.
     */
    private float timeScale = 70;

    public RainController(MainGame game) {
        this.game = game;

        // random(10) returns 0..10 inclusive, so 8 of 11 outcomes start at noon (43200) and 3
        // start at 4:30 (16200), inside the full-night band.
        if (MathUtils.random(10) > 2) {
            daytime = true;
            this.timeOfDay = 43200;
        } else {
            daytime = false;
            this.timeOfDay = 16200;
        }

        MessageDispatcher.register(this);

        registerOfflineRain();
    }

    private void registerOfflineRain() {
        // register offline rain timer with the scheduler

        if (!game.gameData.getScheduler().hasTimer("OFFLINE_RAIN_KEY")) {
            // Adding only when the key is absent keeps a single timer across repeated
            // construction; an existing one gets this listener through onMessage.
            game.gameData.getScheduler().addTimer("OFFLINE_RAIN_KEY", checkIntervalSeconds, this);
        }
    }

    @Override
    public void update(float dt) {
        // Wind starts on the first update rather than in the constructor.
        if (!ambienceStarted) {
            ambienceStarted = true;
            startAmbience();
        }

        elapsedSeconds += dt;

        // Every 300 accumulated seconds a coin flip decides whether rain toggles, so rain changes
        // on average every ten minutes.
        if (elapsedSeconds > 5 * 60) {
            elapsedSeconds = 0;

            if (MathUtils.randomBoolean()) {
                toggleRain();
            }
        }

        timeOfDay += dt * timeScale;

        // Wrapping to 0 drops the overshoot; at exactly 86400 no band below matches, so
        // nightFactor and daytime keep their previous values for that frame.
        if (timeOfDay > 86400) {
            timeOfDay = 0;
        }

        // time of day is in seconds; the night factor blends over the transition window
        if (timeOfDay >= 0 && timeOfDay < 60 * 60 * nightStartHour) {
            nightFactor = 1;
            daytime = false;
        } else if (timeOfDay >= 60 * 60 * nightStartHour && timeOfDay < 60 * 60 * (nightStartHour + transitionHours)) {
            // Morning fade: between 18000 and 19440 seconds the factor moves from 1 toward 0
            // through inverseLerp; daytime keeps its earlier value during both fades.
            nightFactor = 1 - MathHelper.inverseLerp(timeOfDay, 60 * 60 * nightStartHour, 60 * 60 * (nightStartHour + transitionHours));
        } else if (timeOfDay >= 60 * 60 * (nightStartHour + transitionHours) && timeOfDay < 60 * 60 * dayStartHour) {
            nightFactor = 0;
            daytime = true;
        } else if (timeOfDay >= 60 * 60 * dayStartHour && timeOfDay < 60 * 60 * (dayStartHour + transitionHours)) {
            // Evening fade: between 79200 and 80640 seconds the factor moves from 0 toward 1.
            nightFactor = MathHelper.inverseLerp(timeOfDay, 60 * 60 * dayStartHour, 60 * 60 * (dayStartHour + transitionHours));
        } else if (timeOfDay >= 60 * 60 * (dayStartHour + transitionHours) && timeOfDay < 86400) {
            nightFactor = 1;
            daytime = false;
        }

        // Crickets start as soon as any night is present and stop only when the factor is exactly
        // 0, which only the day band sets.
        if (!cricketsPlaying && nightFactor > 0) {
            cricketsPlaying = true;
            cricketsSoundId = game.lifecycle.playSound("crickets_ambience_night", 0, 0, true);
        }

        if (cricketsPlaying && nightFactor == 0) {
            cricketsPlaying = false;
            game.lifecycle.stopSound("crickets_ambience_night", cricketsSoundId);
            // Dropping the cached component makes the next start look up the new sound entity.
            cricketsSound = null;
        }


        if (cricketsPlaying) {
            // The sound entity may not be found right after playSound, so the lookup repeats each
            // frame until it is.
            if (cricketsSound == null) {
                if (game.lifecycle.getSoundEntity(cricketsSoundId) != null) {
                    cricketsSound = game.lifecycle.getSoundEntity(cricketsSoundId).getComponent(TimerComponent.class);
                }
            }

            if (cricketsSound != null) {
                // Speed follows the night factor, reaching 0.4 at full night and approaching 0
                // near the end of the morning fade.
                cricketsSound.speed = nightFactor * 0.4f;
            }
        }
    }

    /**
     * Seconds since midnight of the game day, 0..86400.
     */
    public float getTimeOfDay() {
        return timeOfDay;
    }

    public float getNightFactor() {
        return nightFactor;
    }

    private void startAmbience() {
        playWindLoop();
    }

    public void playWindLoop() {
        game.lifecycle.playSound("wind_loop", 0, 0, true);
    }

    public void toggleRain() {
        if (raining) {
            stopRain();
        } else {
            start();
        }
    }

    public void resetTimeOfDay() {
        // Jumps to the start of a fade band chosen by the daytime flag: 79200 (evening fade) when
        // daytime, 18000 (morning fade) otherwise.
        if (daytime) {
            timeOfDay = dayStartHour * 60 * 60;
        } else {
            timeOfDay = nightStartHour * 60 * 60;
        }
    }

    public void start() {

        game.gameWorld.worldRenderer.getBackgroundRenderer().startRain();

        raining = true;
        // The ids are kept so stopRain stops these exact loops.
        insideSoundId = game.lifecycle.playSound("rain_inside", -800, 0, true);
        outsideSoundId = game.lifecycle.playSound("rain_outside", 0, 0, true);

        MessageDispatcher.sendEmpty("RAIN_STARTED");
    }

    public boolean isRaining() {
        return raining;
    }

    public void resetToNoon() {
        daytime = true;
        timeOfDay = 12 * 60 * 60;
    }

    public void stopRain() {
        game.gameWorld.worldRenderer.getBackgroundRenderer().stopRain();

        raining = false;
        game.lifecycle.stopSound("rain_inside", insideSoundId);
        game.lifecycle.stopSound("rain_outside", outsideSoundId);

        MessageDispatcher.sendEmpty("RAIN_STOPPED");
    }

    @Override
    public String[] getMessages() {
        return new String[]{
                "SCHEDULER_REPORT_REQUEST"
        };
    }

    @Override
    public void onMessage(String id, Object data) {
        if(id.equals("SCHEDULER_REPORT_REQUEST")){
            if (((String) data).equals("OFFLINE_RAIN_KEY")) {
                // Rebinds this instance as listener of the existing timer so its end reaches
                // onTimerEnd.
                game.gameData.getScheduler().setTimerListener("OFFLINE_RAIN_KEY", this);
            }
        }
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[]{
                MessageMode.GAME,
        };
    }

    @Override
    public void onTimerEnd(String identifier) {
        if (identifier.equals("OFFLINE_RAIN_KEY")) {
            // re-register timer
            game.gameData.getScheduler().addTimer("OFFLINE_RAIN_KEY", checkIntervalSeconds, this);

            // The event is sent only while the scheduler reports it is not caught up.
            if (!game.gameData.getScheduler().isCaughtUp()) {
                MessageDispatcher.sendEmpty("OFFLINE_RAIN_EVENT");
            }
        }
    }
}
