/*
 * Lets the player pick one material from those that appear in any zone up to the current one,
 * shown as a three-wide grid of icon-and-title tiles. showResources stores the listener, rebuilds
 * the grid, opens the dialog and centres it between the building dialog and the spell bar. Picking
 * a tile closes through closeSelf and reports the key. Closing any other way goes through close(),
 * which reports onCancel to the stored listener.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.util.UiTextureCache;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

import java.util.ArrayList;
import java.util.HashSet;

public class ResourceChooserDialog extends BaseDialog {
    private com.badlogic.gdx.scenes.scene2d.ui.Table itemTable;
    private com.badlogic.gdx.scenes.scene2d.ui.ScrollPane scrollPane;
    private ResourceChooserListener listener;

    public ResourceChooserDialog(DialogManager dialogManager, CompositeActor dialogActor) {
        super(dialogManager, dialogActor);
    }

    @Override
    public void init(CompositeActor actor) {
        super.init(actor);
        itemTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        itemTable.top();
        scrollPane = new com.badlogic.gdx.scenes.scene2d.ui.ScrollPane(itemTable);
        scrollPane.setScrollingDisabled(true, false);
        CompositeActor container = (CompositeActor) actor.getItem("container");
        container.addActor(scrollPane);
        scrollPane.setSize(container.getWidth(), container.getHeight());
    }

    public void showResources(final ResourceChooserListener listener) {
        // Kept in a field because close() needs it to report a cancel. It stays set after a choice
        // is made.
        this.listener = listener;
        itemTable.clear();
        // collects the materials of every zone up to the current one
        HashSet<String> materialSet = new HashSet<String>();
        int zone = MessageDispatcher.getGame().getGameLogic().getCurrentZone();
        // The bound is inclusive: with current zone 2, zones 0, 1 and 2 are read. A key repeated
        // across zones appears once because it goes into a set.
        for (int i = 0; i < zone + 1; ++i) {
            for (String key : MessageDispatcher.getGame().saveData.config.zones.get(i).materialProbabilities.keySet()) {
                materialSet.add(key);
            }
        }
        // Tile order follows the HashSet's iteration order, not zone order.
        final ArrayList<String> materials = new ArrayList<String>(materialSet);
        for (int i = 0; i < materials.size(); ++i) {
            CompositeActor actor = getUnderwaterGame().stage.createActor("botChooseResourceItem");
            com.badlogic.gdx.scenes.scene2d.ui.Image typedActor = (com.badlogic.gdx.scenes.scene2d.ui.Image) actor.getItem("img");
            com.badlogic.gdx.scenes.scene2d.ui.Label textLbl = (com.badlogic.gdx.scenes.scene2d.ui.Label) actor.getItem("name");
            com.badlogic.gdx.graphics.g2d.TextureRegion reg = UiTextureCache.findRegion(materials.get(i), true);
            typedActor.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(reg));
            textLbl.setText("" + getUnderwaterGame().saveData.materials.get(materials.get(i)).getTitle());

            itemTable.add(actor).pad(10f);
            // A new row starts after every third tile, so tiles i = 2, 5 and 8 end rows.
            if ((i + 1) % 3 == 0) {
                itemTable.row();
            }
            final int index = i;
            actor.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                @Override
                public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // closeSelf is used instead of close, so a real choice does not also fire
                    // onCancel. index is copied into a final local so the listener reads the
                    // tile's own material.
                    closeSelf();
                    listener.onResourceChosen(materials.get(index));
                }
            });
        }
        super.open();
        // Centres the dialog in the gap between the building dialog's top and the spell bar's Y.
        // Example: with the building dialog at y 100 and height 200, its top is 300. With the
        // spell bar at 700, the midpoint is 500. A dialog 160 high then gets y 420.
        setActorY((getUnderwaterGame().buildingDialogs.getDialog().getY() + getUnderwaterGame().buildingDialogs.getDialog().getHeight() + getUnderwaterGame().getGameScreen().hud.spellBar.getPanel().getY()) / 2 - getActor().getHeight() / 2);
    }

    // closes without notifying the listener of a cancel
    private void closeSelf() {
        super.close();
    }

    @Override
    public void close() {
        super.close();
        // Every path through close(), including one started outside this class, ends in onCancel
        // once showResources has stored a listener.
        if (listener != null) listener.onCancel();
    }

    public interface ResourceChooserListener {
        void onResourceChosen(String key);
        void onCancel();
    }
}
