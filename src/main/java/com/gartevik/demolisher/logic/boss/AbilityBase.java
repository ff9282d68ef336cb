/*
 * Base for a block that keeps a stack of active spells and tints its rendering by the newest one.
 * update advances each spell, prunes stopped ones and then eases a colour filter toward the newest
 * spell's visual. render draws the subclass effects and then every used spell through a shader fed
 * by that filter. Spells enter through registerSpell, which appends to both activeSpells and
 * activeNames, and they leave at the next update after being stopped. A cumulative rate scale is
 * adjusted by multiplyRate and divideRate.
 */
package com.gartevik.demolisher.logic.boss;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.spell.SpellData;
import com.gartevik.demolisher.logic.spell.DurationSpell;
import com.gartevik.demolisher.logic.spell.EffectTarget;
import com.gartevik.demolisher.logic.spell.Spell;
import com.gartevik.demolisher.util.ColorSpaceConverter;

import java.util.Iterator;

public abstract class AbilityBase {
    public final float width = 120;
    public final float height = 75;
    protected int index;
    /**
     * Null until an update sees a top spell with a visual. blendFrom then keeps the object
     * createVisual returned and changes its fields in place toward later visuals. stop() clears
     * it.
     */
    protected EffectTarget colorFilter = null;
    protected MainGame game;
    protected float progress = 0;
    public SpellSlots slots = new SpellSlots();
    /**
     * Order matters: the last registered spell is the top spell, and it drives the tint.
     */
    protected com.badlogic.gdx.utils.Array<Spell> activeSpells = new Array<Spell>();
    private Vector3 scratch = new Vector3();
    private com.badlogic.gdx.graphics.Color tint = new com.badlogic.gdx.graphics.Color();
    protected ShaderProgram shader;
    protected float speedScale = 1;
    protected float rateScale = 1;
    protected float strength = 1;
    protected boolean disabled = false;

    /**
     * Holds one entry per registered spell, with duplicates allowed; each stopped spell removes
     * one matching entry.
     */
    private Array<String> activeNames = new Array<String>();

    public AbilityBase(MainGame game) {
        this.game = game;
        shader = MessageDispatcher.getGame().gameWorld.getShader("spell-color-shader");
    }

    public abstract void renderLevel(int level, float column, float row);

    public abstract float getCooldownTime();

    public abstract Vector2 getPosition();

    public abstract void rollRate();

    public abstract float collectOffline();

    public abstract Array<String> getActiveNames();

    /**
     * Clears spells without stopping them. colorFilter and progress are left as they are; only
     * stop() clears them.
     */
    public void reset(int index) {
        this.index = index;
        activeSpells.clear();
        activeNames.clear();
        strength = 1;
    }

    public void drawEffects(float column, float row) {

    }

    public void update(float delta) {
        // All spells advance before pruning, so one that stops inside advance() leaves in the same
        // frame, with its name dropped before the spell itself.
        for (Spell sp : activeSpells) {
            sp.advance();
        }

        Iterator<Spell> it = activeSpells.iterator();

        while (it.hasNext()) {
            Spell sp = it.next();
            if (sp.isStopped()) {
                unregisterSpell(sp);
                it.remove();
            }
        }

        // Blending after pruning makes the target the newest spell that is still running.
        blendFrom(delta);
    }

    public void render(float x, float y) {
        PolygonSpriteBatch b = (PolygonSpriteBatch) game.gameWorld.getBatch();

        ShaderProgram oldShader = b.getShader();
        // True whenever any spell is active, even without a filter; in that case the shader is
        // only reset to the old one afterwards.
        boolean hasShader = topSpell() != null;

        // Tint the block with the color of the newest active spell
        if (hasShader && colorFilter != null) {
            b.setShader(shader);
            scratch.set(colorFilter.position);
            // The filter position is taken as Lab and converted to RGB with alpha 1. The scalar
            // fields feed the gray mix and brightness uniforms.
            scratch = ColorSpaceConverter.labToRgb(scratch);
            tint.set(scratch.x, scratch.y, scratch.z, 1f);
            shader.setUniformf("colorValue", tint);
            shader.setUniformf("grayMix", colorFilter.damage);
            shader.setUniformf("brightnessAdd", colorFilter.minDamage);
            shader.setUniformf("brightnessMul", colorFilter.maxDamage);
            shader.setUniformf("progress", progress);
        }

        drawEffects(x, y);

        if (hasShader) {
            b.setShader(oldShader);
        }

        MessageDispatcher.getGame().gameWorld.worldRenderer.resetBatch();

        // After resetBatch the tint shader is set again so that spells are tinted too.
        if (hasShader && colorFilter != null) {
            b.setShader(shader);
        }

        for (Spell sp : activeSpells) {
            if (sp.used) sp.draw(b, x, y + getYOffset());
        }

        if (hasShader) {
            b.setShader(oldShader);
        }
    }

    public void onActivate() {
    }

    public void stop() {
        colorFilter = null;
        progress = 0;
    }

    private void blendFrom(float delta) {
        // Limits per second are 100 for position x, 256 for y and z, and 1 for the scalars; at
        // delta 0.016, x moves at most 1.6. With no spell or no visual, the filter keeps its last
        // values.
        float speed = 1 * delta;
        if (topSpell() != null) {
            EffectTarget spell = topSpell().createVisual();
            if (spell != null) {
                if (colorFilter == null) {
                    colorFilter = spell;
                } else {
                    colorFilter.position.x = approach(colorFilter.position.x, spell.position.x, speed * 100);
                    colorFilter.position.y = approach(colorFilter.position.y, spell.position.y, speed * 256);
                    colorFilter.position.z = approach(colorFilter.position.z, spell.position.z, speed * 256);
                    colorFilter.damage = approach(colorFilter.damage, spell.damage, speed);
                    colorFilter.minDamage = approach(colorFilter.minDamage, spell.minDamage, speed);
                    colorFilter.maxDamage = approach(colorFilter.maxDamage, spell.maxDamage, speed);
                }
            }
        }
    }

    // Moves from toward to by at most speed without overshooting
    private float approach(float from, float to, float speed) {
        // Example: from 10, to 12 and speed 5 gives 15, which is clamped to 12. The second check
        // then sees equal values and returns 12.
        if (from < to) {
            from += speed;
            if (from > to) from = to;
        }
        if (from > to) {
            from -= speed;
            if (from < to) from = to;
        }
        return from;
    }

    public void onScriptFinished(Spell spell) {
        registerSpell(spell);
        spell.onCast(this);
    }

    /**
     * Matching spells are only stopped, so they stay in the list beside the new one until the next
     * update prunes them.
     */
    public void replaceSpell(Spell newSpell) {
        for (Spell sp : activeSpells) {
            if (sp.isEnabled() && newSpell.getName2().equals(sp.getName2())) {
                sp.stop();
            }
        }

        registerSpell(newSpell);
    }

    public void registerSpell(Spell sp) {
        activeSpells.add(sp);
        activeNames.add(sp.getName2());
        // In game mode 2, a duration spell's duration is halved and a mini-charge effect is
        // spawned with half the camera's world width and the current block Y plus 120.
        if (game.gameData.getGameMode() == 2 && sp instanceof DurationSpell) {
            ((DurationSpell) sp).scaleDuration(0.5f);
            float time = game.gameWorld.worldRenderer.getCamera().getWorldWidth() / 2f;
            game.cameraController.spawnEffect("mini-charge-effect", time, game.getGameLogic().getCurrentBlockY() + 120, 4.5f);
        }
    }

    protected void unregisterSpell(Spell sp) {
        // Equality, not identity, is used, and only the first matching name is removed.
        activeNames.removeValue(sp.getName2(), false);
    }

    private Spell topSpell() {
        return activeSpells.size == 0 ? null : activeSpells.peek();
    }

    /**
     * Stops every spell with this name; the list shrinks on the next update.
     */
    public void create(String name) {
        for (Spell spell : activeSpells) {
            if (spell.getName2().equals(name)) {
                spell.stop();
            }
        }
    }

    public void cancelAll() {
        for (Spell spell : activeSpells) {
            spell.stop();
        }
    }

    public void setProgress(float v) {
        progress = v;
    }

    public float getProgress() {
        return progress;
    }

    public boolean hasActiveSpell(String name) {
        for (String n : activeNames) {
            if (n.equals(name)) {
                return true;
            }
        }

        return false;
    }

    public void setSpeedScale(float speedScale) {
        this.speedScale = speedScale;
    }


    public float getYOffset() {
        return 0;
    }

    public Array<Spell> getActiveSpells() {
        return activeSpells;
    }

    /**
     * Persistent spells are registered again and recast; the others are stopped but never added
     * back.
     */
    public void restoreSpells(Array<Spell> spells) {
        for (Spell spell : spells) {
            if (spell.isPersistent()) {
                onScriptFinished(spell);
            } else {
                spell.stop();
            }
        }
    }

    public int getActionString() {
        return index;
    }

    public void showResourcePicker() {

    }

    public float restore() {
        return rateScale;
    }

    public void multiplyRate(float v) {
        rateScale *= v;
    }

    /**
     * Undoes a matching multiplyRate, e.g. 1 × 18 / 18 returns the scale to 1.
     */
    public void divideRate(float oldRate) {
        rateScale /= oldRate;
    }

    public boolean isUnlocked(Spell spell) {
        return isSpellUnlocked(spell.data);
    }

    public boolean isSpellUnlocked(SpellData data) {
        return isNameUnlocked(data.getName());
    }


    /**
     * A name counts as unlocked when the subclass's getActiveNames contains it by equals.
     */
    public boolean isNameUnlocked(String name) {
        return getActiveNames().contains(name, false);
    }
}
