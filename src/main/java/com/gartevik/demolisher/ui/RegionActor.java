/*
 * Draws a texture region through a GridMesh built at the given width and height. draw() casts the
 * batch, so it must be a PolygonSpriteBatch, and the actor's position is not passed to the mesh.
 */
package com.gartevik.demolisher.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.gartevik.demolisher.lightning.GridMesh;

public class RegionActor extends Actor{

    private GridMesh renderer;


    public RegionActor(TextureRegion region, float width, float height) {
        renderer = new GridMesh(region,width,height);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        renderer.draw((PolygonSpriteBatch)batch);
    }
}
