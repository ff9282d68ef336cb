/*
 * Wraps a single actor in a group that can draw it through a colour shader. In SHADING mode it
 * swaps in the game world's color-shader, sets its mixValue and tint uniforms, halves the
 * content's alpha, draws, and restores the batch's previous shader; in NORMAL mode the content
 * alpha just follows the group's. Width and height are taken from the content.
 */
package com.gartevik.demolisher.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.gartevik.demolisher.core.MessageDispatcher;

/**
 *      a wrapper for shaded object
 */
public class ShadedGroup extends Group {
    private Actor content;
    private Color tint;
    private float mixValue = 0.0f;
    /**
     * Null until setMode runs; draw calls mode.equals, so setMode must come before the first draw.
     */
    private ShadeMode mode;

    public enum ShadeMode {
        NORMAL, SHADING
    }

    public ShadedGroup(Actor content) {
        this.tint = new Color(0.12109375f, 0.625f, 0.88671875f, 0.9f);
        this.content = content;
        this.addActor(content);
        // With transform off, the group draws its content without pushing a matrix of its own.
        this.setTransform(false);
    }

    public void setMode(ShadeMode mode) {
        this.mode = mode;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (mode.equals(ShadeMode.SHADING)) {
            ShaderProgram orgShader = batch.getShader();
            ShaderProgram shader = MessageDispatcher.getGame().gameWorld.getShader("color-shader");

            batch.setShader(shader);
            shader.setUniformf("mixValue", mixValue);
            shader.setUniformf("colorValue", tint);
            content.getColor().a = getColor().a * parentAlpha * 0.5f;
            super.draw(batch, parentAlpha);
            batch.setShader(orgShader);
        } else {
            content.getColor().a = getColor().a * parentAlpha;
            super.draw(batch, parentAlpha);
        }
    }

    @Override
    public float getWidth() {
        return content.getWidth();
    }

    @Override
    public float getHeight() {
        return content.getHeight();
    }
}
