package com.gartevik.demolisher.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.uwsoft.editor.renderer.scene2d.MaskedNinePatch;

/**
 * An actor (widget) that renders a Masked ninepatch
 */
public class MaskedBarActor extends Actor {

    private Color tint = new Color(Color.WHITE);
    private final MaskedNinePatch mask;

    public MaskedBarActor(MaskedNinePatch mask) {
        this.mask = mask;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Alpha follows the parent so the bar fades with its group. The tint colour is otherwise
        // fixed.
        super.draw(batch, parentAlpha);
        tint.a = parentAlpha;
        batch.setColor(tint);
        mask.draw(batch, getX(), getY());
    }

    /**
     * Sets bar fill width in world units
     */
    public void setFillWidth(float width) {
        // Fill width is independent of the total width set through setWidth.
        mask.setCurrentWidth(width);
    }

    /**
     * Sets the total width in world units
     * of the NinePatch
     *
     * @param width total width in world units
     */
    @Override
    public void setWidth(float width) {
        super.setWidth(width);
        // Keeps the mask sized to the actor's bounds.
        mask.setWidth(width);
    }


}
