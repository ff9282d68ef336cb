/*
 * Runs a gold boss that transforms at one fifth of its primary state in the same way as the coal
 * intro boss, and also plays scripted speech. reset reads the config, replays the transformation
 * if the block's saved flag is set, and, in mine view, queues a timed sequence of six localized
 * phrases on the HUD. update fires startTransformation once in phase 0. After the transformation's
 * 1.8 s delay, it calls topSpell each frame while healing is set. The animation names for idle and
 * hit depend on phase.
 */
package com.gartevik.demolisher.logic.boss2;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.camera.CameraModeSystem;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.render.CameraController;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.bignumber.BigNumber;
import com.uwsoft.editor.renderer.systems.action.Actions;

public class GoldBossTalk extends BossBaseLogic{

    protected boolean transitioning;
    protected boolean healing;
    protected int phase = 0;
    private float baseHitMod;
    /**
     * Localization keys, shown in insertion order by reset's sequence; index 0 is spoken first.
     */
    Array<String> phrases= new Array<String>();

    public GoldBossTalk(MainGame game) {
        super(game);

        phrases.add("$GOLD_BOSS_PHRASE_1");
        phrases.add("$GOLD_BOSS_PHRASE_2");
        phrases.add("$GOLD_BOSS_PHRASE_3");
        phrases.add("$GOLD_BOSS_PHRASE_4");
        phrases.add("$GOLD_BOSS_PHRASE_5");
        phrases.add("$GOLD_BOSS_PHRASE_6");
    }

    @Override
    public void reset(int index) {
        super.reset(index);
        disabled = true;
        baseHitMod = getConfigFloat("hitMod");
        // Starts at the configured hit modifier on every reset.
        rateScale = baseHitMod;
        // healRate is row health times healSpeedCoeff; for example, 2000 and 0.05 give 100.
        healRate = new BigNumber(game.getGameScreen().getMine().getRowHealth(index)).multiplyScalar(getConfigFloat("healSpeedCoeff"));
        hitDuration = getConfigFloat("healTime");

        if (game.gameData.getCurrentBlock().mainTransactionDone) {
            startTransformation();
        }

        // Phrases are only scheduled when the camera is in mine view at reset time.
        if (game.getGameScreen().mapView.getMode().equals(CameraModeSystem.ViewMode.MINE)) {
            final Entity entity = game.sceneLoader.createEntity();
            game.sceneLoader.addEntity(entity);
            // Timeline from reset: phrases 0 to 3 appear at 6, 8, 10 and 12 s, and phrases 4 and 5
            // both appear at 14 s, because there is no delay between them. Each one is shown for 2
            // s.
            Actions.addAction(entity, Actions.sequence(
                    Actions.delay(6f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Each phrase is placed at its own pixel offset, converted to world
                            // units through GameContext.
                            game.getGameScreen().hud.showPhrase(MessageDispatcher.localize(phrases.get(0)),2f, GameContext.pixelsToWorldWidth(70f),GameContext.pixelsToWorldHeight(100));
                        }
                    }),
                    Actions.delay(2f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            game.getGameScreen().hud.showPhrase(MessageDispatcher.localize(phrases.get(1)),2f, GameContext.pixelsToWorldWidth(30f),GameContext.pixelsToWorldHeight(120));
                        }
                    }),
                    Actions.delay(2f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            game.getGameScreen().hud.showPhrase(MessageDispatcher.localize(phrases.get(2)),2f, GameContext.pixelsToWorldWidth(50f),GameContext.pixelsToWorldHeight(100));
                        }
                    }),
                    Actions.delay(2f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            game.getGameScreen().hud.showPhrase(MessageDispatcher.localize(phrases.get(3)),2f, GameContext.pixelsToWorldWidth(80f),GameContext.pixelsToWorldHeight(110));
                        }
                    }),
                    Actions.delay(2f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            game.getGameScreen().hud.showPhrase(MessageDispatcher.localize(phrases.get(4)),2f, GameContext.pixelsToWorldWidth(20f),GameContext.pixelsToWorldHeight(120));
                        }
                    }),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            game.getGameScreen().hud.showPhrase(MessageDispatcher.localize(phrases.get(5)),2f, GameContext.pixelsToWorldWidth(70f),GameContext.pixelsToWorldHeight(100));
                        }
                    }),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // The hosting entity is removed in the same step as the last phrase,
                            // since no delay comes before it.
                            game.sceneLoader.removeEntity(entity);
                        }
                    })
            ));
        }
    }

    @Override
    public void update(float dt) {
        super.update(dt);

        BigNumber hpThird = getPrimaryState().obtain();
        hpThird.divideScalar(5f);
        if (phase == 0) {
            int l = getSecondaryState().compareValue(hpThird);
            // Only phase 0 checks the threshold, so the transformation starts at most once per
            // reset.
            if (l == -1 || l == 0) {
                startTransformation();
            }
        }
        hpThird.free();

        if (healing) {
            topSpell();
            // Healing ends once secondary exactly equals primary.
            if (getSecondaryState().isEqualTo(getPrimaryState())) {
                healing = false;
            }
        }
    }

    protected void topSpell() {
        BigNumber tempHP = getPrimaryState().obtain();
        // A negative amount of 1% of primary per call; a primary of 500 gives -5.
        tempHP.multiplyScalar(-0.01f);
        game.getGameScreen().getMine().applyRowDamage(index, tempHP, 0);
        tempHP.free();
    }


    protected void startTransformation() {
        phase = 1;
        transitioning = true;
        // Saved at once so that a later reset skips straight to the transformed form.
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
                // Input is re-enabled only after the transformation animation completes, since
                // reset set disabled.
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
        // Clears pending work before the new delayed action is queued on the temporary entity.
        cancelAll();

        Actions.addAction(entity, Actions.sequence(
                Actions.delay(1.8f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        MessageDispatcher.getGame().sceneLoader.getSystem(CameraController.class).shake(2f, 2.5f, game.getGameScreen().getMine().getCurrentBlockY());
                        game.sceneLoader.removeEntity(entity);
                        startHealing3();
                    }
                })

        ));
    }

    private void startHealing3() {
        healing = true;
    }



    @Override
    protected void playIntro() {
        super.playIntro();
        game.lifecycle.playSound("boss_coal_intro", game.getGameScreen().getMine().getCurrentBlockY());
    }

    @Override
    public float getCooldownTime() {
        // Zero cooldown while the transformation animation plays.
        return transitioning ? 0f : super.getCooldownTime();
    }

    @Override
    protected String getIdleAnim() {
        return phase==0?"intro-idle":"idle";
    }

    @Override
    protected String getHitAnimation() {
        return phase == 0 ? "intro-hit" : "idle-hit";
    }
}
