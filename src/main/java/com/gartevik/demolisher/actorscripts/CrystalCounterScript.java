/*
 * HUD crystal counter: it copies the crystal total from game data into a label each frame and
 * opens the shop dialog when clicked.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class CrystalCounterScript implements IActorScript {

	private CompositeActor root;
	private Label crystalLabel;
	/**
	 * Last total shown; it starts at 0 to match the initial text "0", so the string is rebuilt
	 * only when the total changes.
	 */
	private int crystalCount = 0;
	private String crystalText = "0";

	private final MainGame game;

	public CrystalCounterScript(MainGame game) {
		this.game = game;
	}

	@Override
	public void init(CompositeActor item) {
		this.root = item;
		crystalLabel = (Label) root.getItem("crystalLbl");

		root.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				MessageDispatcher.getGame().lifecycle.playSound("button_click");
				game.dialogManager.shopDialog.open();
			}
		});

	}

	@Override
	public void act(float delta) {
		// rebuild the text only when the crystal count changes
		if (crystalCount != game.gameData.getCrystals()) {
			crystalCount = game.gameData.getCrystals();
			crystalText = "" + crystalCount;
		}
		// The label is set every frame, but from the cached string, so no new string is built
		// unless the count changed.
		crystalLabel.setText(crystalText);

	}

	@Override
	public void dispose() {
	}

	/**
	 * Returns null until init has run.
	 */
	public CompositeActor getActor() {
		return root;
	}

}
