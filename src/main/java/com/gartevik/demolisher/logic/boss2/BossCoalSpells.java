/*
 * Runs a coal boss whose hit rate scale depends on which player spells are active, and which goes
 * through two staged animations. Below one fifth of its primary state it transforms: rateScale
 * drops to 0 and a saved flag is set. In the second phase, update calls startSlowdown each frame,
 * and at one tenth it replays the transformation animation slowed down. Each sequence ends by
 * setting damagePending, which makes update apply 1% negative row changes until secondary equals
 * primary. Spell messages from MessageDispatcher change rateScale between the base, fire and nano
 * modifiers, but a cooldown start is ignored while a transition or slowdown runs.
 */
package com.gartevik.demolisher.logic.boss2;

import com.badlogic.ashley.core.Entity;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.render.CameraController;
import com.gartevik.demolisher.util.ParamMap;
import com.gartevik.demolisher.util.bignumber.BigNumber;
import com.uwsoft.editor.renderer.systems.action.Actions;

public class BossCoalSpells extends BossBaseLogic implements MessageObserver {

    /**
     * Set during the transformation animation; while set, getCooldownTime returns 0 and
     * SPELL_COOLDOWN_STARTED messages are ignored.
     */
    protected boolean transitioning;
    /**
     * Set during the slowed replay; it zeroes the cooldown, blocks healing and blocks spell
     * cooldown modifiers.
     */
    protected boolean timeSlowed;
    /**
     * Latches after the first slowdown so that the per-frame calls in phase 2 start it only once.
     */
    protected boolean slowStarted;
    /**
     * When set, update keeps applying 1% negative row changes until secondary matches primary.
     */
    protected boolean damagePending;
    protected float baseHitMod;
    protected float fireHitMod;
    protected float nanoHitMod;
    protected int phase = 0;

    public BossCoalSpells(MainGame game) {
        super(game);
        // Registered once, in the constructor, so messages arrive for the whole life of this
        // object.
        MessageDispatcher.register(this);
    }

    @Override
    public void reset(int index) {
        super.reset(index);

        // The three modifiers are read from config on every reset; rateScale starts at the base
        // value.
        baseHitMod = getConfigFloat("hitMod");
        fireHitMod = getConfigFloat("hitModFire");
        nanoHitMod = getConfigFloat("hitModNano");
        rateScale = baseHitMod;
        disabled = true;
        healRate = new BigNumber(game.getGameScreen().getMine().getRowHealth(index)).multiplyScalar(getConfigFloat("healSpeedCoeff"));
        hitDuration = getConfigFloat("healTime");

        // Unlike the other bosses here, the saved transformation flag is cleared and written out
        // on every reset.
        game.gameData.getCurrentBlock().mainTransactionDone = false;
        game.dataSource.save();

        if (game.gameData.getCurrentBlock().mainTransactionDone) {
            startTransformation();
        }
    }

    @Override
    public void update(float dt) {
        super.update(dt);

        // One fifth of the primary state; for example, 1000 gives a threshold of 200.
        BigNumber hpThird = getPrimaryState().obtain();
        hpThird.divideScalar(5f);
        if (phase == 0) {
            int l = getSecondaryState().compareValue(hpThird);
            if (l == -1 || l == 0) {
                startTransformation();
            }
        } else {
            // In phase 1 this runs every frame; startSlowdown does its own threshold and once-only
            // checks.
            startSlowdown();
        }
        hpThird.free();

        if (damagePending) {
            pulseDamage();
            if (getSecondaryState().isEqualTo(getPrimaryState())) {
                damagePending = false;
            }
        }
    }

    protected void pulseDamage() {
        BigNumber tempHP = getPrimaryState().obtain();
        tempHP.multiplyScalar(-0.01f);
        game.getGameScreen().getMine().applyRowDamage(index, tempHP, 0);
        tempHP.free();
    }


    protected void startTransformation() {
        phase = 1;
        transitioning = true;
        // Zero rate while transforming; the complete handler restores baseHitMod only if rateScale
        // is still 0 then.
        rateScale = 0f;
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
                // If a SPELL_STOPPED message has already set a modifier during the animation, it
                // is left as is.
                if (rateScale == 0) {
                    rateScale = baseHitMod;
                }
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
                        enableDamage();
                    }
                })

        ));
    }


    public void startSlowdown() {
        BigNumber tenPerc = getPrimaryState().obtain();
        tenPerc.divideScalar(10f);
        // Triggers at or below one tenth of primary, for example at 100 or less for 1000, and only
        // the first time.
        if (getSecondaryState().compareValue(tenPerc)<=0 && !slowStarted) {
            timeSlowed = true;
            // Rate is frozen at 0 until the complete handler below puts back baseHitMod.
            rateScale = 0;
            slowStarted = true;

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
                    timeSlowed = false;
                    if (rateScale == 0) {
                        rateScale = baseHitMod;
                    }
                    // Puts the time scale back to normal, undoing the 0.25 and 0.5 set for the
                    // slowed replay.
                    animState.setTimeScale(1f);
                    enableDamage();
                }

                @Override
                public void event(AnimationState.TrackEntry trackEntry, Event event) {

                }
            };
            animState.addListener(listener);
            AnimationState.TrackEntry trackEntry = animState.setAnimation(0, "transformation", false);
            float time = 40f;
            // Starts the replay 40/120 of the way in; a track end of 3 s gives a start at 1 s.
            trackEntry.setTrackTime(trackEntry.getTrackEnd() * time / 120f);
            // Playback runs at quarter speed, then rises to half speed after 1.5 s, so the rest of
            // the animation lasts longer than normal.
            animState.setTimeScale(.25f);

            final Entity entity = game.sceneLoader.createEntity();
            game.sceneLoader.addEntity(entity);

            Actions.addAction(entity, Actions.sequence(
                    Actions.delay(1.5f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            MessageDispatcher.getGame().sceneLoader.getSystem(CameraController.class).shake(2f, 1.5f, game.getGameScreen().getMine().getCurrentBlockY());
                            animState.setTimeScale(.5f);
                            game.sceneLoader.removeEntity(entity);
                        }
                    })
            ));
        }
        tenPerc.free();
    }

    private void enableDamage() {
        damagePending = true;
    }

    @Override
    protected void playIntro() {
        super.playIntro();
        game.lifecycle.playSound("boss_coal_intro", game.getGameScreen().getMine().getCurrentBlockY());
    }

    @Override
    public float getCooldownTime() {
        // Either staged sequence forces a zero cooldown.
        return transitioning||timeSlowed ? 0f : super.getCooldownTime();
    }
    @Override
    public void startHealing() {
        // Healing, and its sound, is skipped entirely during the slowed replay.
        if (!timeSlowed) {
            super.startHealing();
            game.lifecycle.playSound("boss_coal_heal", game.getGameScreen().getMine().getCurrentBlockY());
        }
    }

    @Override
    protected String getIdleAnim() {
        return phase==0?"intro-idle":"idle";
    }

    @Override
    protected String getHitAnimation() {
        return phase == 0 ? "intro-hit" : "hit";
    }
    @Override
    public String[] getMessages() {
        return new String[]{"SPELL_COOLDOWN_STARTED", "SPELL_STOPPED"};
    }

    @Override
    public void onMessage(String message, Object _params) {
        // Both handled messages are expected to carry a ParamMap with a spell_name entry.
        ParamMap p = (ParamMap) _params;
        String spellName = p.get("spell_name");
        if (message.equals("SPELL_COOLDOWN_STARTED")){
            // Spell modifiers apply only outside the transformation and the slowdown, so they
            // cannot override the zero rate set there.
            if (!transitioning && !timeSlowed){
            if (spellName.equals("nano-cloud")){
                rateScale = nanoHitMod;
            } else if (spellName.equals("fire-cannon")){
                rateScale = fireHitMod;
            }}
        }
        // Stopping one spell falls back to the other spell's modifier if it is still active,
        // otherwise to the base. This branch is not blocked by transitioning or timeSlowed.
        if (message.equals("SPELL_STOPPED")){
            if (spellName.equals("nano-cloud")) {
                if (hasActiveSpell("fire-cannon")) {
                    rateScale = fireHitMod;
                } else {
                    rateScale = baseHitMod;
                }
            } else if (spellName.equals("fire-cannon")) {
                if (hasActiveSpell("nano-cloud")) {
                    rateScale = nanoHitMod;
                } else {
                    rateScale = baseHitMod;
                }
            }
        }

    }

    @Override
    public MessageMode[] getModes() {
        // No message modes are requested; the empty array is returned as is.
        return new MessageMode[0];
    }
}
