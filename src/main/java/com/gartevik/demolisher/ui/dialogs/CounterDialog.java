/*
 * Remembers the map view's segment when the dialog opens, and on close moves the camera to the
 * building segment two below it.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.camera.CameraModeSystem;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class CounterDialog extends InfoDialog {

	private CameraModeSystem counter;
	private int startValue;

	public CounterDialog (DialogManager dialogManager, CompositeActor dialogActor) {
		super(dialogManager, dialogActor);
	}

	@Override
	public void open () {
		super.open();

		// The map view is fetched on the first open and then reused; close depends on it, so open
		// must come first.
		if (counter == null) {
			counter = MessageDispatcher.getGame().getGameScreen().mapView;
		}
		startValue = counter.getSegment();
	}

	@Override
	public void close () {
		super.close();
		// For example, a segment of 7 at open moves the camera to building segment 5.
		counter.moveToBuildingSegment(startValue - 2);
	}
}
