/*
 * Runs a boss that transforms at one fifth of its primary state, the same way the coal bosses do,
 * and also drives a looping Geiger counter effect. reset starts the looping sound and keeps its
 * id, so that stop can end it. Each frame, updateGeiger advances a clock and computes an intensity
 * from oscillating noise and the boss's distance to the camera. It switches the world's Geiger
 * state on or off when the intensity crosses zero, and sets the rate and scale from that
 * intensity. topSpell here performs the transformation, and pulseDamage applies the 1% per-frame
 * negative row change once the delayed action sets healing.
 */
package com.gartevik.demolisher.logic.boss2;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.render.CameraController;
import com.gartevik.demolisher.util.MathHelper;
import com.gartevik.demolisher.util.bignumber.BigNumber;
import com.uwsoft.editor.renderer.systems.action.Actions;

public class BossGeigerCounter extends BossBaseLogic{

    protected boolean transitioning;
    protected boolean healing;
    protected int phase = 0;
    private float baseHitMod;
    /**
     * The id returned by the looping playSound in reset; stop passes it to stopSound.
     */
    private long geigerSoundId;
    /**
     * Accumulates dt without reset, feeding the sine terms of the noise.
     */
    private float elapsedTime;
    /**
     * Vertical distance in world units at which the proximity fade is complete.
     */
    public final float maxDistance = 720f;
    private final boolean alwaysActive = true;
    /**
     * Tracks the last value sent to setGeigerActive, so it is only called when the state changes.
     */
    private boolean geigerPlaying = false;

    public BossGeigerCounter(MainGame game) {
        super(game);
    }

    @Override
    public void reset(int index) {
        super.reset(index);
        disabled = true;
        baseHitMod = getConfigFloat("hitMod");
        rateScale = baseHitMod;
        healRate = new BigNumber(game.getGameScreen().getMine().getRowHealth(index)).multiplyScalar(getConfigFloat("healSpeedCoeff"));
        hitDuration = getConfigFloat("healTime");

        // A saved flag from an earlier visit replays the transformation on reset.
        if (game.gameData.getCurrentBlock().mainTransactionDone) {
            topSpell();
        }
        // Started on every reset, with a volume argument of 0 and looping on, and left playing
        // until stop.
        geigerSoundId = game.lifecycle.playSound("geiger_counter", game.getGameScreen().getMine().getCurrentBlockY(), 0f, true);
    }

    @Override
    protected String getIdleAnim() {
        return phase==0?"intro-idle":"idle";
    }

    @Override
    protected String getHitAnimation() {
        return phase == 0 ? "intro-hit" : "hit";
    }

    protected void topSpell() {
        phase = 1;
        // Zero cooldown while the transformation animation plays.
        transitioning = true;
        game.gameData.getCurrentBlock().mainTransactionDone = true;
        game.dataSource.save();

        game.lifecycle.playSound("boss_coal_transition", game.getGameScreen().getMine().getCurrentBlockY());
        AnimationState.AnimationStateListener listener = new AnimationState.AnimationStateListener() {
            @Override
            public void start(AnimationState.TrackEntry trackEntry) {

            }

            @Override
            public void interrupt(AnimationState.TrackEntry trackEntry) {

            }

            @Override
            public void end(AnimationState.TrackEntry trackEntry) {

            }

            @Override
            public void dispose(AnimationState.TrackEntry trackEntry) {

            }

            @Override
            public void complete(AnimationState.TrackEntry trackEntry) {
                animState.removeListener(this);
                transitioning = false;
                disabled = false;
                playIdle();
            }

            @Override
            public void event(AnimationState.TrackEntry trackEntry, Event event) {

            }
        };
        animState.addListener(listener);
        currentTrack = animState.setAnimation(0, "transformation", false);

        final Entity entity = game.sceneLoader.createEntity();
        game.sceneLoader.addEntity(entity);
        cancelAll();

        Actions.addAction(entity, Actions.sequence(
                Actions.delay(1.8f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        MessageDispatcher.getGame().sceneLoader.getSystem(CameraController.class).shake(2f, 2.5f, game.getGameScreen().getMine().getCurrentBlockY());
                        game.sceneLoader.removeEntity(entity);
                        startHealing4();
                    }
                })

        ));
    }

    private void startHealing4() {
        healing = true;
    }



    @Override
    protected void playIntro() {
        super.playIntro();
        game.lifecycle.playSound("boss_coal_intro", game.getGameScreen().getMine().getCurrentBlockY());
    }

    @Override
    public void update(float dt) {
        super.update(dt);

        // The Geiger effect runs every frame, before the phase check and in both phases.
        updateGeiger(dt);

        BigNumber hpThird = getPrimaryState().obtain();
        hpThird.divideScalar(5f);
        if (phase == 0) {
            int l = getSecondaryState().compareValue(hpThird);
            // compareValue of -1 or 0 means secondary is at or below one fifth, for example 200 or
            // less out of 1000.
            if (l == -1 || l == 0) {
                topSpell();
            }
        }
        hpThird.free();

        if (healing) {
            pulseDamage();
            if (getSecondaryState().isEqualTo(getPrimaryState())) {
                healing = false;
            }
        }
    }


    private void updateGeiger(float dt) {
        elapsedTime += dt;

        float intensity = computeGeigerIntensity(elapsedTime);

        // Only transitions are sent to gameWorld: off to on when intensity rises above 0, and on
        // to off when it reaches exactly 0.
        if (intensity > 0f && !geigerPlaying) {
            geigerPlaying = true;
            game.gameWorld.setGeigerActive(geigerPlaying);
        } else if (intensity == 0f && geigerPlaying) {
            geigerPlaying = false;
            game.gameWorld.setGeigerActive(geigerPlaying);
            game.gameWorld.geigerScale = 1;
        }
        // Rate is 1.5 times the intensity; an intensity of 0.5 gives 0.75.
        game.gameWorld.setGeigerRate(1.5f*intensity);
        if (intensity > 0) {
            // When intensity is 0, the scale falls back to 1 instead of 0.
            game.gameWorld.geigerScale  =  intensity;
        } else {
            game.gameWorld.geigerScale = 1;
        }

    }

    // Oscillating intensity in [0, 1], fading out with the vertical distance between boss and camera.
    private float computeGeigerIntensity(float time) {
        // Adds a slow sine and a fast sine of a quarter amplitude, offset by 1.25 and divided by
        // 2.5, so the result stays within 0 to 1; at time 0 it is 1.25/2.5 = 0.5.
        float noise = (MathUtils.sin(time * 2f) + (MathUtils.sin(time * 20f) / 4f) + 1.25f)  / (2.5f);
        float proximityFactor = MathHelper.smoothStep(
                    Math.abs((this.getPosition().y - game.getGameScreen().mapController.getCameraPosition().y)),
                        0f, maxDistance);

        return noise * (1f - proximityFactor);
    }

    protected void pulseDamage() {
        BigNumber tempHP = getPrimaryState().obtain();
        tempHP.multiplyScalar(-0.01f);
        game.getGameScreen().getMine().applyRowDamage(index, tempHP, 0);
        tempHP.free();
    }

    @Override
    public float getCooldownTime() {
        return transitioning ? 0f : super.getCooldownTime();
    }

    @Override
    public void stop() {
        super.stop();
        // Ends the looping sound by the id saved in reset, then plays the explosion sound and
        // effect at the boss's height.
        MessageDispatcher.getGame().lifecycle.stopSound("geiger_counter", geigerSoundId);
        game.lifecycle.playSound("im_mining_laser_explode");
        // The effect is centred horizontally at half the camera's world width.
        game.cameraController.spawnEffect("mega-explosion", game.gameWorld.worldRenderer.getCamera().getWorldWidth()/2, getPosition().y, 3);
    }

}
