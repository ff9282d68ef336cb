package com.gartevik.demolisher.ui.tooltip;

import com.badlogic.gdx.f.a.b.c_2;
import com.badlogic.gdx.f.a.b_2;
import com.badlogic.gdx.f.a.c.n;
import com.badlogic.gdx.f.a.e_2;
import com.badlogic.gdx.graphics.g2d.q;
import com.gartevik.demolisher.hud.TooltipManager;
import com.gartevik.demolisher.util.Log2;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

/**
 * A tooltip filled with an icon, a title and a description before it is placed.
 */
public class InfoTooltip extends Tooltip {
    private c_2 titleLabel;
    private c_2 descLabel;
    private com.badlogic.gdx.f.a.b.b_2 icon;

    public InfoTooltip(TooltipManager game, CompositeActor container) {
        super(game, container);

        titleLabel = (c_2) container.getItem("name");
        descLabel = (c_2) container.getItem("desc");
        icon = (com.badlogic.gdx.f.a.b.b_2) container.getItem("img");
    }

    /**
     * Shows the tooltip without a parent group, so its position stays in stage coordinates.
     */
    public void show(b_2 actor, Direction direction, String iconName, String title, String desc) {
        show(null, actor, direction, iconName, title, desc);
    }

    public void show(e_2 parent, b_2 actor, Direction direction, String iconName, String title, String desc) {
        Log2.log(iconName, "BBBBBBBBBB");

        // iconName must be known to the resource manager. The region is looked up again on every
        // show.
        q iconRegion = game.game.gameWorld.resourceManager.getTextureRegion(iconName);
        icon.a(new n(iconRegion));

        titleLabel.a(title);
        descLabel.a(desc);
        descLabel.a(true);
        // Content is set first. Placement and the entry animation happen in super.show.
        super.show(parent, actor, direction);
    }
}
