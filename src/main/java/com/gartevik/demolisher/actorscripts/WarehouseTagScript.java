/*
 * Controls one warehouse category tag: init sets its icon from the tag's region and starts with
 * the highlight frame hidden. highlight and unhighlight toggle the frame together with a flag that
 * isHighlighted reports, while disable and enable switch the whole tag between red and default
 * tint and block or allow touches.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.gartevik.demolisher.data.vo.WarehouseTagVO;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.util.ActorTint;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class WarehouseTagScript implements IActorScript {

    private WarehouseTagVO tag;
    private Image frame;
    private CompositeActor root;
    /**
     * Always matches the frame's visibility, since only highlight and unhighlight change either.
     */
    private boolean highlighted;
    private Image bg;

    public WarehouseTagScript(WarehouseTagVO tag) {
        this.tag = tag;
    }

    @Override
    public void init(CompositeActor ca) {
        root = ca;

        Image icon = (Image) ca.getItem("icon");
        // The region name is "ui-warehouse-" followed by the tag's region, so region "ores"
        // resolves "ui-warehouse-ores".
        icon.setDrawable(new TextureRegionDrawable(MessageDispatcher.getGame().projectManager.getTextureRegion("ui-warehouse-" + tag.getRegion())));

        frame = (Image) ca.getItem("fr");
        unhighlight();

        bg = (Image) ca.getItem("bg");
    }

    @Override
    public void act(float delta) {

    }

    @Override
    public void dispose() {

    }

    public void highlight() {
        frame.setVisible(true);
        highlighted = true;
    }

    public void unhighlight() {
        frame.setVisible(false);
        highlighted = false;
    }

    public void disable() {
        ActorTint.tintRedRecursive(root);
        root.setTouchable(Touchable.disabled);
    }

    public void enable() {
        ActorTint.tintDefaultRecursive(root);
        root.setTouchable(Touchable.enabled);
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public WarehouseTagVO getTag() {
        return tag;
    }
}
