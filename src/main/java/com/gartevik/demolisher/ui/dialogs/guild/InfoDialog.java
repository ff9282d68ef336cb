/*
 * A generic titled dialog whose body is a scrollable table placed in the "container" actor.
 * Callers open it, which empties the table and dims the overlay, then set the title and add rows
 * to `itemTable`.
 */
package com.gartevik.demolisher.ui.dialogs.guild;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.ui.dialogs.BaseDialog;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class InfoDialog extends BaseDialog {

    public CompositeActor container;
    public Label nameLabel;

    public Table itemTable;
    public ScrollPane scrollPane;

    public InfoDialog(DialogManager dialogManager, CompositeActor dialogComposite) {
        super(dialogManager, dialogComposite);
    }


    @Override
    public void init(CompositeActor actor) {
        super.init(actor);

        container = (CompositeActor) actor.getItem("container");
        nameLabel = ((Label) actor.getItem("dialogName"));

        itemTable = new Table();

        // Fill-parent makes the scroll pane take the container's size.
        scrollPane = new ScrollPane(itemTable);
        scrollPane.setFillParent(true);
        container.addActor(scrollPane);
    }

    @Override
    public void open() {
        super.open();
        game.getOverlayActor().getColor().a = 0.8f;
        // Rows from the previous opening are dropped here, so content must be added after open.
        itemTable.clear();
    }

    public void setTitle(String name){
        nameLabel.setText(name);
    }
}
