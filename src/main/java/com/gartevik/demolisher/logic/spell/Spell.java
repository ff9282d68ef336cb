/*
 * Base of all spells. The constructor calls init, and attach stores the world, then calls start.
 * start resets elapsed and registers the spell with world.replaceSpell. It also records the
 * cooldown start time, dispatches SPELL_COOLDOWN_STARTED and marks the data source dirty. advance
 * runs each frame: it adds the delta, fades the cast flash and stops the spell once elapsed
 * reaches duration. Persistence and the ready notice are flags that subclasses set and query.
 */
package com.gartevik.demolisher.logic.spell;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.gartevik.demolisher.data.vo.spell.SpellData;
import com.gartevik.demolisher.logic.boss.AbilityBase;
import com.gartevik.demolisher.core.MessageDispatcher;

public abstract class Spell {
    protected AbilityBase world;

    protected float posX;
    protected float posY;

    protected float elapsed = 0f;
    public float duration = 1f;
    public
    SpellData data;
    public boolean used;
    protected boolean running = false;
    protected boolean stopped = false;
    protected boolean enabled = true;
    protected boolean persistent = false;
    protected float flashTimer = 0;
    protected float flashTime = 0;
    // Set once the spell has told that it is in place, so only its first landed unit tells it.
    protected boolean readyNotified = false;

    /**
     * Subclass field initializers run only after this init call, so an init override must not read
     * or set fields that have them.
     */
    public Spell() {
        init();
    }

    public void attach(AbilityBase world) {
        // world must be set before start, since start calls world.replaceSpell and subclasses use
        // world too.
        this.world = world;
        start();
    }

    public void init() {
    }

    public void start() {
        elapsed = 0;
        running = true;
        world.replaceSpell(this);
        // init must have assigned data by now, because its name keys the cooldown and the
        // messages.
        MessageDispatcher.getGame().gameData.setCooldownStartTime(data.getName(), System.currentTimeMillis());
        MessageDispatcher.dispatch("SPELL_COOLDOWN_STARTED", "spell_name", data.getName());
        MessageDispatcher.getGame().dataSource.markDirty();
    }

    public void stop() {
        running = false;
        stopped = true;
        MessageDispatcher.dispatch("SPELL_STOPPED", "spell_name", data.getName());
    }

    public float advance() {
        float dt = com.badlogic.gdx.Gdx.graphics.getDeltaTime();

        if (running) {
            elapsed += dt;
            // the flash holds for a short delay, then fades out
            if (flashTime > 0) {
                flashTimer -= dt;
                if (flashTimer < 0) {
                    flashTimer = 0;
                }
                if (flashTimer == 0) {
                    flashTime -= (float)400 * dt;
                    if (flashTime < 0) {
                        flashTime = 0;
                        onFlashFinished();
                    }
                }
            }
            if (elapsed >= duration) {
                // Clamped so elapsed never exceeds duration; stop clears running, so later
                // advances skip this block.
                elapsed = duration;
                stop();
            }
        }

        return dt;
    }

    protected void onFlashFinished() {
    }

    public void draw(PolygonSpriteBatch batch, float width, float height) {
    }

    public String getName2() {
        return data.getName();
    }

    public boolean isStopped() {
        return stopped;
    }

    public abstract EffectTarget createVisual();

    public boolean isEnabled() {
        return enabled;
    }

    protected boolean canCast() {
        return world.isUnlocked(this);
    }

    protected void resetElapsed() {
        // Putting elapsed at duration makes the next running advance stop the spell.
        elapsed = duration;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void onCast(AbilityBase world) {
        // Each cast restarts the flash hold and fade described in advance.
        flashTimer = 0.16F;
        flashTime = 80;
    }

    public void onTick(float dt) {
    }

    protected boolean shouldNotify() {
        return !readyNotified;
    }

    /**
     * Tells listeners that the spell is in place (its first unit has landed), with the spell name
     * as SPELL_COOLDOWN_STARTED gives it.
     */
    protected void notifyReady() {
        readyNotified = true;
        MessageDispatcher.dispatch("SPELL_READY", "spell_name", data.getName());
    }

    protected void showMessage(String text, Color color, float duration) {
        MessageDispatcher.getGame().hudLayer.showFloatingText(text, color, MessageDispatcher.getGame().gameWorld.worldRenderer.getCamera().getWorldWidth() / 2f,
                MessageDispatcher.getGame().gameWorld.worldRenderer.getCamera().getWorldHeight() / 2f + 150f, duration);
    }
}
