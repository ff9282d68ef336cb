/*
 * On init, keeps a reference to the root actor's "text" label alongside the setup done by
 * BaseDialog.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.gartevik.demolisher.hud.DialogManager;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class TextDialog extends BaseDialog {
	private com.badlogic.gdx.scenes.scene2d.ui.Label textLbl;
	public TextDialog(DialogManager dialogManager, CompositeActor actor) {
		super(dialogManager, actor);

	}

	@Override
	public void init(CompositeActor actor) {
		super.init(actor);
		this.textLbl = (com.badlogic.gdx.scenes.scene2d.ui.Label) actor.getItem("text");
	}
}
