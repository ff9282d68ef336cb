/*
 * Building dialog for a wind building that shows the script's current volume in a single label and
 * refreshes it each time the dialog is activated.
 */
package com.gartevik.demolisher.ui.dialogs.buildings;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.logic.building.scripts.WindBuildingScript;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class WindDialog extends BasicBuildingDialog<WindBuildingScript> {

	private CompositeActor actor;
	private WindBuildingScript script3;
	private Label valueLabel;
	public WindDialog(WindBuildingScript windBuildingScript) {
		super(windBuildingScript);
	}

	@Override
	protected CompositeActor createBody() {
		actor = MessageDispatcher.getGame().stage.createActor("windBuildingDialog");
		upgrade();
		return actor;
	}

	/**
	 * Caches the typed script and the value label from the freshly created body; createBody calls
	 * it before returning, so refresh can rely on both being set.
	 */
	private void upgrade() {
		script3 = (WindBuildingScript) script;
		
		
		valueLabel = ((Label) (actor.getItem("val")));
	}

	@Override
	public void refresh() {
		super.refresh();
		valueLabel.setText("" + script3.getVolume());
	}

	@Override
	public void activate() {
		super.activate();
		refresh();
	}
}
