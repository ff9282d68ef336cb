/*
 * Base for the cannon spells, which share a warm-up, an idle particle effect and a fade of the
 * world's progress value. init takes the duration from getRange and marks the spell persistent.
 * start plays two hit effects 80 units either side of the view centre. advance activates the
 * effect after 0.5 s and ramps progress up, then ramps it down over the last second. onCast keeps
 * the idle effect at the current block and clears persistent after ticksLeft casts.
 */
package com.gartevik.demolisher.logic.spell;

import com.badlogic.ashley.core.Entity;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.components.VelocityComponent;
import com.gartevik.demolisher.logic.boss.AbilityBase;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.uwsoft.editor.renderer.components.TransformComponent;
import com.uwsoft.editor.renderer.components.particle.ParticleComponent;

public abstract class EffectSpell extends Spell {
    private Entity effect;
    /**
     * These flags and ticksLeft have initializers, which run after init is called from Spell's
     * constructor, so init must not set them.
     */
    private boolean effectSpawned = false;
    private boolean visualShown = false;
    private boolean activated = false;
    protected int ticksLeft = 2;

    @Override
    public void init() {
        // getRange is read here while duration still holds Spell's default 1, so a subclass that
        // returns duration gets 1 until it loads its own value.
        duration = getRange();
        persistent = true;
    }

    @Override
    public void start() {
        super.start();
        final float baseY = MessageDispatcher.getGame().getGameScreen().getMine().getCurrentBlockY();
        playHitEffect(MessageDispatcher.getGame().getGameScreen().viewport.getWorldWidth() / 2f - 80, baseY + 120);
        playHitEffect(MessageDispatcher.getGame().getGameScreen().viewport.getWorldWidth() / 2f + 80, baseY + 120);
        // When the world reports this spell unlocked, the activate and idle-effect steps are
        // marked done so they are skipped. elapsed is set to duration, so the next advance reaches
        // the stop branch.
        if (canCast()) {
            activated = true;
            effectSpawned = true;
            resetElapsed();
        }
    }

    @Override
    public float advance() {
        float dt = super.advance();

        // after a short warm-up the effect becomes active and fades in
        if (elapsed >= 0.5F) {
            visualShown = true;
            if (!activated) {
                onActivate();
                activated = true;
            }

            if (world.getProgress() < 1F) {
                // Progress climbs 1.2 per second, so from 0 it reaches 1 in about 0.83 s, then is
                // clamped.
                world.setProgress(world.getProgress() + dt * 1.2f);
                if (world.getProgress() > 1f) {
                    world.setProgress(1f);
                }
            }

            if (!effectSpawned) {
                if (!world.isUnlocked(this)) {
                    MainGame game = MessageDispatcher.getGame();
                    float baseY = game.getGameScreen().getMine().getScrollOffset();
                    effect = playIdleEffect(game.getGameScreen().viewport.getWorldWidth() / 2f, baseY + 80);
                }
                effectSpawned = true;
            }
        }
        // fade out during the last second
        if (duration - elapsed < 1f) {
            // Progress tracks the time left, e.g. 0.4 s remaining gives 0.4, and reaches 0 at the
            // end.
            float v = duration - elapsed;
            world.setProgress(v);
            if (world.getProgress() < 0f) {
                world.setProgress(0f);
            }
        }

        if (duration - elapsed < 1f) {
            removeEffect();
        }

        return dt;
    }

    /**
     * Lets running particles finish and sets them drifting up at 2 before dropping the reference.
     * The null check makes later calls do nothing, so the per-frame call in the last second and
     * the call in stop are harmless.
     */
    private void removeEffect() {
        if (effect != null) {
            effect.getComponent(ParticleComponent.class).particleEffect.allowCompletion();
            VelocityComponent velocity = new VelocityComponent();
            velocity.y = 2f;
            effect.add(velocity);
            effect = null;
        }
    }

    @Override
    public void stop() {
        removeEffect();
        super.stop();
    }

    protected abstract float getRange();

    protected abstract EffectTarget getVisual();

    @Override
    public EffectTarget createVisual() {
        // No visual is offered during the 0.5 s warm-up.
        return visualShown ? getVisual() : null;
    }

    protected abstract void playHitEffect(float x, float y);

    protected abstract Entity playIdleEffect(float x, float y);

    protected abstract void onActivate();

    @Override
    public void onCast(AbilityBase world) {
        super.onCast(world);
        final float baseY = MessageDispatcher.getGame().getGameScreen().getMine().getCurrentBlockY();
        if (effect != null) {
            effect.getComponent(TransformComponent.class).x = MessageDispatcher.getGame().getGameScreen().viewport.getWorldWidth() / 2f;
            effect.getComponent(TransformComponent.class).y = baseY + 80f;
        }
        // With the initial 2, the second cast clears persistent.
        ticksLeft--;
        if (ticksLeft <= 0) {
            persistent = false;
        }
    }
}
