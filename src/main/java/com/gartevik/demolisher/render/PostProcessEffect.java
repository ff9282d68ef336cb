/*
 * Base for a pass that draws its content in apply() through a shared PolygonSpriteBatch.
 */
package com.gartevik.demolisher.render;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public abstract class PostProcessEffect {
    protected PostProcessor postProcessor;
    protected PolygonSpriteBatch batch;

    public PostProcessEffect(PostProcessor postProcessor, Batch batch) {
        this.postProcessor = postProcessor;
        // Any Batch that is not a PolygonSpriteBatch throws ClassCastException here.
        this.batch = (PolygonSpriteBatch) batch;
    }

    public abstract void apply();
}
