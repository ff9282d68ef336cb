/*
 * Runs the main world pass inside one batch begin/end. The order is an optional zone overlay, the
 * background, an optional foreground, the particle layer under a night tint, the active actor, the
 * scene's entity tree and then every actor entity. It owns the world camera, an ExtendViewport at
 * least 480 units wide whose height follows the screen aspect. It creates the BackgroundRenderer
 * and EntityRenderer that share its batch. Layers are plugged in through the setters, and
 * renderBackground must run before apply so the background's emitter entities exist.
 */
package com.gartevik.demolisher.render;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.utils.ImmutableArray;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.gartevik.demolisher.util.MathHelper;
import com.gartevik.demolisher.bot.BotManager;
import com.gartevik.demolisher.bot.LootSystem;
import com.gartevik.demolisher.bot.RainController;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.logic.ZoneBackgroundRenderer;
import com.gartevik.demolisher.logic.actors.BaseActor;
import com.gartevik.demolisher.components.ActorComponent;
import com.gartevik.demolisher.components.ParticleEmitterComponent;

public final class SceneRenderer extends PostProcessEffect {
    private PostProcessEffect foregroundLayer;
    private PostProcessEffect overlayLayer;
    private BotManager particleLayer;
    private LootSystem lightLayer;
    private float viewHeight = 480.0f;
    private ComponentMapper<ActorComponent> glowTypes = ComponentMapper.getFor(ActorComponent.class);
    private ComponentMapper<ParticleEmitterComponent> alphaTypes = ComponentMapper.getFor(ParticleEmitterComponent.class);
    private BaseActor activeLogic = null;
    private Color nightTint = new Color(0.53515625f, 0.6328125f, 0.796875f, 1.0f);
    public Viewport camera;
    private BackgroundRenderer backgroundRenderer;
    public EntityRenderer sceneFlags;
    private Family entityFilter;

    public SceneRenderer(PostProcessor postProcessor, Batch batch) {
        super(postProcessor, batch);
        // World height keeps the screen aspect: a 1080×1920 screen gives 480 × 853.3.
        float viewHeightWidthRatio = Gdx.graphics.getHeight() * viewHeight / Gdx.graphics.getWidth();
        this.camera = new com.badlogic.gdx.utils.viewport.ExtendViewport(viewHeight, viewHeightWidthRatio);
        this.camera.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        this.backgroundRenderer = new BackgroundRenderer(postProcessor, this.camera, (PolygonSpriteBatch) batch);
        this.sceneFlags = new EntityRenderer(postProcessor, batch);
        this.entityFilter = Family.all(ActorComponent.class).get();
    }

    public void setForegroundLayer(PostProcessEffect foregroundLayer) {
        this.foregroundLayer = foregroundLayer;
    }

    public void setLogicListener(ZoneBackgroundRenderer value) {
        overlayLayer = value;
    }

    @Override // com.gartevik.demolisher.render.PostProcessEffect
    public void apply() {
        Camera proj = camera.getCamera();
        camera.apply();
        batch.setProjectionMatrix(proj.combined);
        batch.begin();
        // The overlay draws only while the view bottom is at or below y 0.
        if (overlayLayer != null && camera.getCamera().position.y - (camera.getWorldHeight() / 2.0f) <= 0.0f) {
            overlayLayer.apply();
        }
        backgroundRenderer.apply();
        if (foregroundLayer != null) {
            foregroundLayer.apply();
        }
        if (particleLayer != null) {
            // The night tint shader covers only the particle layer; the default shader is restored
            // right after.
            applyNightTint();
            particleLayer.render(batch);
            batch.setShader(postProcessor.getDefaultShader());
        }
        if (activeLogic != null) {
            activeLogic.draw(batch);
        }
        sceneFlags.setEntity(postProcessor.game.sceneLoader.getRootEntity());
        sceneFlags.apply();
        // GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA
        batch.setBlendFunction(770, 771);
        renderGlowEntities();
        batch.end();
    }

    public void renderLayers() {
        // No null check: setLightLayer must be called first.
        lightLayer.render(batch);
    }

    private void renderGlowEntities() {
        ImmutableArray<Entity> entities = MessageDispatcher.getGame().sceneLoader.getEntitiesFor(entityFilter);
        // The family guarantees an ActorComponent on each entity; they draw in the order the scene
        // loader returns them.
        for (int i = 0; i < entities.size(); i++) {
            ParticleEmitterComponent emitter = alphaTypes.get(entities.get(i));
            ActorComponent ac = glowTypes.get(entities.get(i));
            ac.actor.drawAll();
        }
    }

    public Viewport getCamera() {
        return camera;
    }

    public void setActiveLogic(BaseActor value) {
        activeLogic = value;
    }

    public BackgroundRenderer getBackgroundRenderer() {
        return backgroundRenderer;
    }

    public void renderBackground() {
        // Creates the background's emitter entities, which its apply dereferences.
        backgroundRenderer.createLadderAndHole();
    }

    public void disposeBackground() {
        backgroundRenderer.dispose();
    }

    public void setParticleLayer(BotManager value) {
        particleLayer = value;
    }

    public void setLightLayer(LootSystem value) {
        lightLayer = value;
    }

    public void applyNightTint() {
        float level = 0.0f;
        // Tint level is inverseLerp of the game camera's y + 600 between 0 and 400, and only when
        // y + 600 is above 0. mixValue is 1 - night × 0.6 × level, e.g. night 1 and level 1 give
        // 0.4. Without a level the default shader is set only when another one is active.
        if (postProcessor.game.getCamera().y + 600.0f > 0.0f) {
            level = MathHelper.inverseLerp(postProcessor.game.getCamera().y + 600.0f, 0.0f, 400.0f);
        }
        if (level > 0.0f) {
            batch.setShader(postProcessor.getShader("night"));
            postProcessor.getShader("night").setUniformf("colorValue", nightTint);
            postProcessor.getShader("night").setUniformf("mixValue", 1.0f - ((postProcessor.game.sceneLoader.getSystem(RainController.class).getNightFactor() * 0.6f) * level));
            return;
        }
        if (batch.getShader() != postProcessor.getDefaultShader()) {
            batch.setShader(postProcessor.getDefaultShader());
        }
    }

    /**
     * Puts the batch back to this renderer's state: its camera's projection, the default shader
     * and a white colour.
     */
    public void resetBatch() {
        batch.setProjectionMatrix(camera.getCamera().combined);
        batch.setShader(postProcessor.getDefaultShader());
        batch.setColor(Color.WHITE);
    }
}
