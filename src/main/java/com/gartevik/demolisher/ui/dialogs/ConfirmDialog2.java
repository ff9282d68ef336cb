/*
 * Adds confirm and cancel buttons to the info dialog. showConfirm stores the callback and shows
 * the title and message through the inherited show. Each button plays a click sound, then closes
 * the dialog and reports the choice, but only when a callback is set.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.hud.DialogManager;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class ConfirmDialog2 extends InfoDialog {

	protected CompositeActor confirmButton;
	protected CompositeActor cancelButton;
	private ConfirmCallback callback;
	private com.badlogic.gdx.scenes.scene2d.ui.Label messageLabel;

	public ConfirmDialog2 (DialogManager dialogManager, CompositeActor dialogActor) {
		super(dialogManager, dialogActor);
	}

	@Override
	public void init(CompositeActor compositeActor) {
		super.init(compositeActor);

		confirmButton = (CompositeActor)compositeActor.getItem("confirmBtn");
		cancelButton = (CompositeActor)compositeActor.getItem("cancelBtn");

		messageLabel = (com.badlogic.gdx.scenes.scene2d.ui.Label)compositeActor.getItem("text");
		// Alignment value 1 is libGDX's Align.center, so the wrapped text is centered.
		messageLabel.setAlignment(1);
		messageLabel.setWrap(true);

		// Listeners are attached here once per init; subclasses can override layoutButtons.
		layoutButtons();
	}

	protected void layoutButtons() {

		confirmButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				MessageDispatcher.getGame().lifecycle.playSound("button_click");
				// When no callback is set, a click plays the sound but leaves the dialog open.
				if(callback != null) {
					// The dialog closes before onConfirm runs. The callback stays stored until the
					// next showConfirm replaces it.
					close();
					callback.onConfirm();
				}
			}
		});

		cancelButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener(){
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				MessageDispatcher.getGame().lifecycle.playSound("button_click");
				if(callback != null) {
					close();
					callback.onCancel();
				}
			}
		});

	}

	public void showConfirm(String title, String message, ConfirmCallback callback) {
		this.callback = callback;
		show(title, message);
	}

	public interface ConfirmCallback {
		void onConfirm ();
		void onCancel ();
	}
}
