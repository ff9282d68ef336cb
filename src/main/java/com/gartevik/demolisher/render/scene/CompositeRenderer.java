/*
 * Draws CompositeInstances through a PolygonSpriteBatch by walking the shared item tree, applying
 * each item's BlockData state, and advances their animations and particles. draw updates first and
 * then calls drawComposite unless hidden; drawComposite acquires pooled resources lazily. Items
 * whose state glows are drawn between GlowRenderer.beginGlow and endGlow, so they are captured
 * offscreen and drawn back with a halo. The particlesDisabled, hidden and dimmed flags are read on
 * each call.
 */
package com.gartevik.demolisher.render.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.gartevik.demolisher.assets.GameResources;
import com.gartevik.demolisher.core.MessageDispatcher;

public class CompositeRenderer {
    private PolygonSpriteBatch batch;
    private GameResources resources;

    public boolean particlesDisabled;
    /** Set around one draw: hidden skips drawing (animations still advance), dimmed darkens it. */
    public boolean hidden;
    public boolean dimmed;
    /**
     * Scratch color reused for every item, so no Color is allocated per draw.
     */
    private Color tint;
    private com.gartevik.demolisher.render.PostProcessor pipeline;
    private GlowRenderer glowRenderer;
    private RenderCache cache;

    public CompositeRenderer(PolygonSpriteBatch batch, GameResources resources, RenderCache cache, com.gartevik.demolisher.render.PostProcessor pipeline) {
        this.particlesDisabled = false;
        this.tint = new Color(1f, 1f, 1f, 1f);

        this.batch = batch;
        this.resources = resources;
        this.cache = cache;
        this.pipeline = pipeline;

        this.glowRenderer = new GlowRenderer(batch, pipeline);
    }

    public void drawComposite(CompositeInstance instance, float x, float y, float rotation) {
        if (!instance.isInitialized()) {
            instance.acquire(this.cache);
        }

        this.drawItems(instance, instance.getItems(), x, y, rotation);
        // Resets the batch color so the last item's tint does not carry over to later drawing.
        this.batch.setColor(Color.WHITE);
    }

    /**
     * An item without a state uses scale 1, alpha 1, no offset and no glow. An invisible state
     * skips the item and, for a composite, all its children.
     */
    private void drawItems(CompositeInstance instance, Array<CompositeItem> items, float offsetX, float offsetY, float baseRot) {
        for (CompositeItem item : items) {
            Color stateTint = item.tint;
            float localGlowScale = 1.0F;
            float stateAlpha;
            float stateRot;
            float stateOffsetX;
            float stateOffsetY;
            float stateScaleX;
            float stateScaleY;
            float stateWidthDelta;
            float stateHeightDelta;
            Color stateGlowColor;
            int stateCount;
            if (instance.itemStates != null && instance.itemStates.containsKey(item.identifier)) {
                BlockData state = instance.itemStates.get(item.identifier);
                if (!state.visible) {
                    continue;
                }

                stateOffsetX = state.offsetX;
                stateOffsetY = state.offsetY;
                stateWidthDelta = state.widthDelta;
                stateHeightDelta = state.heightDelta;
                stateScaleX = state.scaleX;
                stateScaleY = state.scaleY;
                stateAlpha = state.alpha;
                stateRot = state.rotation;
                if (state.tint != null) {
                    stateTint = state.tint;
                }

                // Glow needs both the item's state flag and the instance's visible flag.
                if (state.glowEnabled && instance.visible) {
                    stateGlowColor = state.glowColor;
                    localGlowScale = state.glowScale;
                    stateCount = 1;
                } else {
                    stateGlowColor = null;
                    stateCount = 0;
                }
            } else {
                stateScaleX = 1.0F;
                stateHeightDelta = 0.0F;
                stateWidthDelta = 0.0F;
                stateAlpha = 1.0F;
                stateScaleY = 1.0F;
                stateGlowColor = null;
                stateOffsetX = 0.0F;
                stateRot = 0.0F;
                stateOffsetY = 0.0F;
                stateCount = 0;
            }

            // Position is the parent offset plus the item position plus the state offset; a parent
            // at (100,50), item x=10 and state offsetX 2 give x 112. Nested children receive this
            // result as their offset.
            float postX = stateOffsetX + (item.x + offsetX);
            float postY = stateOffsetY + (item.y + offsetY);
            if (stateCount != 0) {
                // if glowing, draw glow
                this.glowRenderer.setGlowColor(stateGlowColor);
                this.glowRenderer.beginGlow(postX, postY, item.width, item.height, 1.17f, localGlowScale);
                // While glowing, the item is drawn at the origin of the capture buffer, and
                // GlowRenderer keeps the world position for drawing it back.
                postX = 0;
                postY = 0;
            }

            // The tint comes from the state if it has one, otherwise the item's tint, and state
            // alpha replaces the alpha. Dimmed halves RGB, so (1, 0.8, 0.6) becomes (0.5, 0.4,
            // 0.3).
            this.tint.set(stateTint);
            this.tint.a = stateAlpha;
            if (this.dimmed) this.tint.mul(0.5f, 0.5f, 0.5f, 1f);
            this.batch.setColor(this.tint);
            if (item.type == 0) {
                // GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA
                this.batch.setBlendFunction(770, 771);
                // Images use the builder scale and add only the state rotation; state scale and
                // size deltas don't apply.
                this.batch.draw(this.resources.getTextureRegion(item.resourceName), postX, postY, item.originX, item.originY, item.width, item.height, item.scaleX, item.scaleY, item.rotation + stateRot);
            } else if (item.type == 4) {
                this.batch.setBlendFunction(770, 771);
                NinePatch region = instance.sprites.get(item);
                region.setColor(this.tint);
                // Size is (width + delta) * scale, so width 4, delta 1 and scale 2 draw 10 wide.
                region.draw(this.batch, postX, postY, (item.width + stateWidthDelta) * stateScaleX, (item.height + stateHeightDelta) * stateScaleY);
            } else if (item.type == 1) {
                Skeleton skeleton = instance.skeletons.get(item);
                AnimationState animationState = instance.animationStates.get(item);
                // Scale goes on the root bone, combining builder and state scale. The animation is
                // applied before updateWorldTransform so the drawn pose includes this frame.
                skeleton.findBone("root").setScale(item.scaleX * stateScaleX, item.scaleY * stateScaleY);
                skeleton.setPosition(postX, postY);
                animationState.apply(skeleton);
                skeleton.updateWorldTransform();
                skeleton.setColor(this.tint);
                // Uses the mesh renderer of the global game's render cache, not this.cache.
                MessageDispatcher.getGame().renderCache.getMeshRenderer().draw(this.batch, skeleton);
            } else if (item.type == 2 && !this.particlesDisabled) {
                this.batch.setBlendFunction(770, 771);
                ParticleEffect particle = instance.particles.get(item);
                particle.setPosition(postX, postY);
                particle.draw(this.batch);
            } else if (item.type == 3) {
                this.drawItems(instance, item.children, postX, postY, baseRot);
            }

            if (stateCount != 0) {
                // draw the captured item with its glow
                this.glowRenderer.endGlow();
            }
        }
    }

    /**
     * Nothing advances while the game is paused. Because the arrays are flat, nested items update
     * too.
     */
    public void updateComposite(CompositeInstance instance, float delta) {
        if (!MessageDispatcher.getGame().paused) {
            for (int i = 0; i < instance.animations.size; ++i) {
                instance.animations.get(i).update(delta);
            }

            for (int i = 0; i < instance.activeParticles.size; ++i) {
                instance.activeParticles.get(i).update(delta);
            }

        }
    }

    public void dispose() {
        this.glowRenderer.dispose();
    }

    /**
     * Advances the instance's animations and particles by delta, then draws it at x, y.
     */
    public void draw(CompositeInstance instance, float x, float y, float delta) {
        // The update runs even when hidden, so hidden composites keep animating.
        updateComposite(instance, delta);
        if (!hidden) {
            drawComposite(instance, x, y, 0);
        }
    }
}
