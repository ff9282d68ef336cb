/*
 * Adds to the base dialog a top-aligned table inside a scroll pane, placed in the "container"
 * child, so that subclasses fill the dialog by adding cell actors one row at a time.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.util.GameContext;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

/**
 * Dialog with a scrollable table to which cells are added.
 */
public class ContainerDialog extends BaseDialog {

    protected CompositeActor rootActor;
    protected CompositeActor containerActor;

    private ScrollPane scrollPane;
    private Table table;
    private int padding = 10;

    public ContainerDialog(DialogManager gameScreen, CompositeActor actor) {
        super(gameScreen, actor);
    }

    @Override
    public void init(CompositeActor routActor) {
        super.init(routActor);

        rootActor = routActor;
        containerActor = (CompositeActor) rootActor.getItem("container");
        table = new Table();
        table.top();
        scrollPane = new ScrollPane(table);
        // The scroll pane takes the container's size only once, here, so later resizing of the
        // container does not reach it.
        scrollPane.setWidth(containerActor.getWidth());
        scrollPane.setHeight(containerActor.getHeight());

        containerActor.addActor(scrollPane);
    }

    public Table getTable() {
        return table;
    }

    protected void addCell(CompositeActor cell) {
        // Each cell gets its own row with a top pad of padding pixels, 10 by default, converted to
        // world height.
        table.add(cell).padTop(GameContext.pixelsToWorldHeight(padding)).top().row();
    }

    protected void clearTable() {
        table.clear();
    }

    public int getPadding() {
        return padding;
    }
}
