/*
 * A tooltip with an icon, a title and a wrapped description, filled in before the base class
 * places it beside a target actor and animates it in. The shorter show passes no parent group, so
 * the tooltip is positioned in stage coordinates.
 */
package com.gartevik.demolisher.ui.tooltip;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.gartevik.demolisher.hud.TooltipManager;
import com.gartevik.demolisher.util.Log2;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class InfoTooltip extends Tooltip {
    private Label titleLabel;
    private Label descLabel;
    private com.badlogic.gdx.scenes.scene2d.ui.Image icon;

    public InfoTooltip(TooltipManager game, CompositeActor container) {
        super(game, container);

        titleLabel = (Label) container.getItem("name");
        descLabel = (Label) container.getItem("desc");
        icon = (com.badlogic.gdx.scenes.scene2d.ui.Image) container.getItem("img");
    }

    public void show(Actor actor, Direction direction, String iconName, String title, String desc) {
        show(null, actor, direction, iconName, title, desc);
    }

    public void show(Group parent, Actor actor, Direction direction, String iconName, String title, String desc) {
        Log2.log(iconName, "BBBBBBBBBB");

        // The icon is looked up by name on each show and replaces the previous drawable.
        TextureRegion iconRegion = game.game.game.projectManager.getTextureRegion(iconName);
        icon.setDrawable(new TextureRegionDrawable(iconRegion));

        titleLabel.setText(title);
        descLabel.setText(desc);
        // Wrapping lets a long description break within the label's width.
        descLabel.setWrap(true);
        super.show(parent, actor, direction);
    }
}
