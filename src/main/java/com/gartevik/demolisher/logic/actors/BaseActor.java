package com.gartevik.demolisher.logic.actors;

import com.badlogic.a.a.g_2;
import com.badlogic.gdx.graphics.g2d.m;
import com.gartevik.demolisher.MainGame;

/**
 * Holds the game reference so subclasses can reach shared state while updating and drawing.
 */
public abstract class BaseActor extends g_2 {
    protected MainGame game;

    public BaseActor(MainGame game) {
        this.game = game;
    }

    public abstract void update2();

    public abstract void draw(m batch);
}
