/*
 * Turns a composite actor into a dialog. Init wires an optional close button and finds the title
 * label. Open adds the actor to the dialog manager's main container above the others and pushes it
 * on the manager's stack, and close undoes both. The manager's overlayZIndex count rises on each
 * open and falls on each accepted close. When animatesCamera is true, opening zooms and shifts the
 * stage and slows and dims the world, and closing sets fixed values back.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.actorscripts.PressFeedbackScript;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.hud.DialogManager;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class BaseDialog implements IActorScript {

	protected CompositeActor closeButton;
	protected com.badlogic.gdx.scenes.scene2d.ui.Label titleLabel;
	protected CompositeActor actor;
	protected boolean animatesCamera = true;
	public boolean pausesWorld = true;

	protected DialogManager game;
	public boolean shown;

	public BaseDialog (DialogManager game, CompositeActor actor) {
		this.actor = actor;
		this.game = game;
	}

	/**
	 * Only attaches this dialog as a script of its actor and centers the actor; adding it to the
	 * screen and showing the overlay are left to open.
	 */
	public void show () {
		actor.addScript(this);
		centerActor();
	}

	public void centerActor () {
		// For example, a 1280 by 720 screen and a 400 by 300 actor give the position (440, 210).
		actor.setPosition(game.game.getWidth() / 2f - actor.getWidth() / 2f, game.game.getHeight() / 2f - actor.getHeight() / 2f);
	}


	public void init (CompositeActor actor) {
		this.actor = actor;
		closeButton = (CompositeActor)actor.getItem("closeBtn");
		if (closeButton != null) {
			closeButton.addScript(new PressFeedbackScript());
			closeButton.addListener(new ClickListener() {
				public void touchUp (com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
					MessageDispatcher.getGame().lifecycle.playSound("button_click");
					close();
					super.touchUp(event, x, y, pointer, button);
				}
			});
		}

		titleLabel = actor.getItem("titleLbl", Label.class);

		// If the fallback lookup also fails, the exception is swallowed and titleLabel stays null.
		if (titleLabel == null) {
			try {
				titleLabel = actor.getItem("title", Label.class);
			} catch (Exception e) {
			}
		}
	}

	public void open () {
		// If the dialog being opened is one of these four and is already shown, it is closed here
		// and then opened again below.
		if (MessageDispatcher.getGame().dialogManager.buildingUpgradeDialog.shown) MessageDispatcher.getGame().dialogManager.buildingUpgradeDialog.close();
		if (MessageDispatcher.getGame().dialogManager.recipeListDialog.shown) MessageDispatcher.getGame().dialogManager.recipeListDialog.close();
		if (MessageDispatcher.getGame().dialogManager.recipeBuyListDialog.shown) MessageDispatcher.getGame().dialogManager.recipeBuyListDialog.close();
		if (MessageDispatcher.getGame().dialogManager.electricityUsageDialog.shown) MessageDispatcher.getGame().dialogManager.electricityUsageDialog.close();

		shown = true;
		// Incremented before use, and never used below 0.
		game.overlayZIndex++;
		game.mainContainer.addActor(actor);
		if (game.overlayZIndex < 0) game.overlayZIndex = 0;
		actor.setZIndex(game.overlayZIndex);
		game.showOverlay();
		game.pushDialog(this);
		game.getOverlayActor().getColor().a = 0f;
		if (animatesCamera) {
			getUnderwaterGame().stage.setZoom(0.5f);
			getUnderwaterGame().stage.setOffsetY(-0.44f);
			getUnderwaterGame().gameWorld.timeScale = 0.5f;
			getUnderwaterGame().gameWorld.brightness = 0.6f;
		}
	}

	public void close () {
		// A dialog that isn't shown is left as it is, so the z-order count stays in step.
		if (!shown) return;
		// The dialog is removed before the pending check so it does not count itself; the overlay
		// hides only when no other dialog remains.
		game.removeDialog(this);
		shown = false;

		game.overlayZIndex--;
		if (!game.hasPendingDialogs())
			game.hideOverlay();
		else
			game.updateOverlayZIndex();

		game.mainContainer.removeActor(actor);
		game.getOverlayActor().getColor().a = 0.8f;
		if (animatesCamera) {
			// These are fixed defaults, so a zoom, offset or time scale set before opening is not
			// restored.
			getUnderwaterGame().gameWorld.timeScale = 1.0f;
			getUnderwaterGame().stage.setZoom(1f);
			getUnderwaterGame().stage.setOffsetY(0f);
			getUnderwaterGame().gameWorld.brightness = 1.0f;
		}
	}

	public void act (float delta) {
	}

	public void dispose () {
	}

	public CompositeActor getActor () {
		return actor;
	}

	protected MainGame getUnderwaterGame () {
		return game.game.game;
	}

	protected void setActorY (float y) {
		actor.setY(y);
	}
}
