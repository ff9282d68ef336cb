/*
 * Wraps a pooled particle effect in an actor that starts hidden. play() shows it and starts the
 * effect, act() advances it and hides the actor once the computed duration has passed, and draw()
 * renders it only while visible. Continuous effects get a duration of -1 and stay visible until
 * hidden elsewhere.
 */
package com.gartevik.demolisher.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;

public class ParticleEffectActor extends Actor {

    private MainGame game = MessageDispatcher.getGame();
    private ParticleEffect effect;
    private float elapsed;
    private final float duration;
    private String effectName;

    public ParticleEffectActor(String effectName, float effectScale) {
        this.effectName = effectName;
        effect = game.renderCache.getParticlePool(effectName).obtainSprite();
        effect.scaleEffect(effectScale);
        duration = computeDuration();
        setVisible(false);
    }

    @Override
    public void setPosition(float x, float y) {
        // Only this two-argument setter moves the effect; setX, setY or move actions change the
        // actor alone.
        super.setPosition(x, y);
        effect.setPosition(x, y);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The effect is updated even while the actor is hidden.
        effect.update(delta);
        if (isVisible()) {
            elapsed += delta;
            if (duration > 0 && elapsed > duration) {
                elapsed = 0.0f;
                setVisible(false);
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (isVisible()) {
            effect.draw(batch);
        }
    }

    // Longest emitter duration in seconds, or -1 when an emitter never finishes on its own.
    private float computeDuration() {
        float duration = 0.0f;
        boolean immortal = false;
        for (ParticleEmitter emitter : effect.getEmitters()) {
            // Worst case in milliseconds: the longest start delay, plus the longest emission time,
            // plus the longest particle life, converted to seconds. For example, 100 + 500 + 1000
            // ms gives 1.6 s.
            float emitterDuration = (emitter.getDelay().getLowMax() + emitter.getDuration().getLowMax() + emitter.getLife().getHighMax()) / 1000.0f;
            if (emitterDuration > duration)
                duration = emitterDuration;

            if (emitter.isContinuous())
                immortal = true;
        }
        return immortal ? -1.0f : duration;
    }

    public void play() {
        setVisible(true);
        effect.start();
    }

}
