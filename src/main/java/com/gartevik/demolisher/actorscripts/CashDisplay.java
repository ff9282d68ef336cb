/*
 * Shows the player's cash count in a label and opens the shop dialog when the widget is touched.
 * act polls the game data every frame and rebuilds the text string only when the count has
 * changed.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class CashDisplay implements IActorScript {

	private CompositeActor root;
	private Label cashLabel;
	/**
	 * Starts at 0 to match cashText "0", so a zero balance never needs a string rebuild.
	 */
	private int lastCash = 0;
	private final MainGame game;

	public CashDisplay(MainGame game) {
		this.game = game;
	}

	private String cashText = "0";

	@Override
	public void init(CompositeActor _item) {
		this.root = _item;
		cashLabel = (Label) this.root.getItem("cashLbl");
		
		this.root.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				MessageDispatcher.getGame().lifecycle.playSound("button_click");
				game.dialogManager.shopDialog.open();
				// The shop opens on touch down, not on a completed click; returning true makes
				// this listener receive the rest of the touch.
				return true;
			}
		});
	}

	@Override
	public void act(float delta) {
		if (lastCash != game.gameData.getCash().getCount()) {
			lastCash = game.gameData.getCash().getCount();
			cashText = "" + lastCash;
		}
		// The label is set every frame even when the cached string did not change.
		cashLabel.setText(cashText);
	}

	@Override
	public void dispose() {
	}

	public CompositeActor getActor() {
		return root;
	}
}
