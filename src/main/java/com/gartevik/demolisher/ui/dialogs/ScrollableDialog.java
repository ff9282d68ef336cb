/*
 * Base for dialogs that list rows in a vertically scrolling pane. init creates a top-aligned table
 * inside a scroll pane, adds the pane to the "container" item, and sizes it to that item.
 * Subclasses clear and fill the table afterwards.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.gartevik.demolisher.hud.DialogManager;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class ScrollableDialog extends BaseDialog {

	protected com.badlogic.gdx.scenes.scene2d.ui.Table table;
	protected com.badlogic.gdx.scenes.scene2d.ui.ScrollPane scrollPane;

	public ScrollableDialog(DialogManager dialogManager, CompositeActor dialogActor) {
		super(dialogManager, dialogActor);
	}

	@Override
	public void init(CompositeActor compositeActor) {
		super.init(compositeActor);

		table = new com.badlogic.gdx.scenes.scene2d.ui.Table();
		table.top();
		scrollPane = new com.badlogic.gdx.scenes.scene2d.ui.ScrollPane(table);
		// Horizontal scrolling is disabled, so rows scroll only vertically.
		scrollPane.setScrollingDisabled(true, false);

		CompositeActor container = (CompositeActor)compositeActor.getItem("container");
		container.addActor(scrollPane);
		scrollPane.setSize(container.getWidth(), container.getHeight());
	}

}
