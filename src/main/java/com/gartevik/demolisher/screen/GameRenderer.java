/*
 * Base game screen that, on each unpaused frame, steps the scene loader, the stage and the game
 * world with a capped frame time, and on dispose releases the shader of every entity that carries
 * one.
 */
package com.gartevik.demolisher.screen;

import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.utils.ImmutableArray;
import com.badlogic.gdx.Screen;
import com.gartevik.demolisher.MainGame;
import com.uwsoft.editor.renderer.components.ShaderComponent;
import com.uwsoft.editor.renderer.utils.ComponentRetriever;

public class GameRenderer implements Screen {

    public MainGame game;


    public GameRenderer(MainGame game) {
        this.game = game;
    }

    @Override
    public void show() {

    }

    @Override
    public void render(float deltaTime) {
        // Frame time is capped so that a long stall advances the world by a bounded step: a 1.0 s
        // frame is processed as 0.3 s.
        float stepTime = deltaTime;
        if (stepTime > .3f)
            stepTime = .3f;

        if (!game.paused) {
            // Only the scene loader's step is scaled by timeScale; the world render receives the
            // capped but unscaled step.
            game.sceneLoader.update(stepTime * game.gameWorld.timeScale);
            game.stage.act();
            game.gameWorld.render(stepTime);
        }
    }

    @Override
    public void resize(int w, int h) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {
        // Every entity with a ShaderComponent has its shader disposed, so each such component must
        // hold a non-null shader here.
        ImmutableArray<Entity> shaderEntities = game.sceneLoader.getEntitiesFor(Family.all(ShaderComponent.class).get());
        for (int i = 0; i < shaderEntities.size(); i++) {
            Entity e = shaderEntities.get(i);
            ShaderComponent shaderComponent = ComponentRetriever.get(e, ShaderComponent.class);
            shaderComponent.getShader().dispose();
        }
    }


}
