/*
 * Abstract Ashley entity system that holds the shared game reference and requires each subclass to
 * supply start and draw on a polygon sprite batch.
 */
package com.gartevik.demolisher.logic.actors;

import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.gartevik.demolisher.MainGame;

public abstract class BaseActor extends EntitySystem {
    protected MainGame game;

    public BaseActor(MainGame game) {
        this.game = game;
    }

    public abstract void start();

    public abstract void draw(PolygonSpriteBatch batch);
}
