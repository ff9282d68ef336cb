/*
 * Runs a boss with an intro form that switches to a second form once its secondary state falls to
 * one fifth of its primary state, or straight away on reset if the block's saved flag says this
 * already happened. startTransformation saves that flag and plays the transformation animation. A
 * one-shot listener re-enables the boss and returns it to idle when that animation completes.
 * After 1.8 s a delayed action shakes the camera and sets healing. While healing is set, update
 * applies a negative row change of 1% of the primary state each frame, until secondary equals
 * primary.
 */
package com.gartevik.demolisher.logic.boss2;

import com.badlogic.ashley.core.Entity;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.render.CameraController;
import com.gartevik.demolisher.util.bignumber.BigNumber;
import com.uwsoft.editor.renderer.systems.action.Actions;

public class BossCoalIntro extends BossBaseLogic {

    /**
     * Holds for the length of the transformation animation; getCooldownTime reports 0 while it is
     * set.
     */
    protected boolean transitioning;
    protected boolean healing;
    protected int phase = 0;

    public BossCoalIntro(MainGame game) {
        super(game);
    }

    @Override
    public void reset(int index) {
        super.reset(index);
        disabled = true;
        // Health rate is the row's health scaled by healSpeedCoeff; for example, 5000 health and
        // 0.02 give 100.
        healRate = new BigNumber(game.getGameScreen().getMine().getRowHealth(index)).multiplyScalar(getConfigFloat("healSpeedCoeff"));
        hitDuration = getConfigFloat("healTime");

        // The persisted flag means the second form was already reached, so reloading the block
        // replays the transformation instead of starting again in the intro form.
        if (game.gameData.getCurrentBlock().mainTransactionDone) {
            startTransformation();
        }
    }

    @Override
    public void update(float dt) {
        super.update(dt);

        // The threshold is one fifth of the primary state (1000 gives 200), taken with obtain and
        // given back with free below.
        BigNumber hpThird = getPrimaryState().obtain();
        hpThird.divideScalar(5f);
        // The phase check makes this fire once: a compareValue of 0 (200 against 200) or -1 starts
        // the transformation, and startTransformation moves phase to 1.
        if (phase == 0) {
            int l = getSecondaryState().compareValue(hpThird);
            if (l == -1 || l == 0) {
                startTransformation();
            }
        }
        hpThird.free();

        if (healing) {
            topSpell();
            if (getSecondaryState().isEqualTo(getPrimaryState())) {
                healing = false;
            }
        }
    }

    protected void topSpell() {
        BigNumber tempHP = getPrimaryState().obtain();
        // Multiplying by -0.01 gives a negative amount, so a primary state of 1000 applies -10 to
        // the row on each call.
        tempHP.multiplyScalar(-0.01f);
        game.getGameScreen().getMine().applyRowDamage(index, tempHP, 0);
        tempHP.free();
    }


    protected void startTransformation() {
        phase = 1;
        transitioning = true;
        // Saved at once so that any reset after this point finds the flag and skips the intro
        // form.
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
                // Removing itself keeps this listener from acting on later animations played on
                // the same state.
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
        // Looping is off, so complete fires when the single playthrough ends.
        currentTrack = animState.setAnimation(0, "transformation", false);

        // A temporary entity only hosts the delayed action, which removes it again when it runs.
        final Entity entity = game.sceneLoader.createEntity();
        game.sceneLoader.addEntity(entity);
        cancelAll();
        rateScale = 1f;

        Actions.addAction(entity, Actions.sequence(
                Actions.delay(1.8f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        MessageDispatcher.getGame().sceneLoader.getSystem(CameraController.class).shake(2f, 2.5f, game.getGameScreen().getMine().getCurrentBlockY());
                        game.sceneLoader.removeEntity(entity);
                        startHealing2();
                    }
                })

        ));
    }

    private void startHealing2() {
        healing = true;
    }



    @Override
    protected void playIntro() {
        super.playIntro();
        game.lifecycle.playSound("boss_coal_intro", game.getGameScreen().getMine().getCurrentBlockY());
    }

    @Override
    public float getCooldownTime() {
        // Transitioning forces a zero cooldown; otherwise the base class value is used.
        return transitioning ? 0f : super.getCooldownTime();
    }

    @Override
    protected String getIdleAnim() {
        return phase==0?"intro-idle":"idle";
    }

    @Override
    protected String getHitAnimation() {
        return phase == 0 ? "intro-idle-hit" : "hit";
    }
}
