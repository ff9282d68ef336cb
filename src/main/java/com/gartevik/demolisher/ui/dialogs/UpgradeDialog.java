/*
 * Runs a slide-up panel that offers the next level. show closes other dialogs, computes the labels
 * and price, then animates the actor up from below the screen to just above the spell bar panel.
 * close animates it away and only then calls the base close. The dialog listens for resource
 * changes in GAME mode so that price and button tint follow the balance while it is shown. An
 * affordable click reports true to the stored callback and closes; shown2 guards show and close
 * against repeated calls.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.math.Interpolation;
import com.gartevik.demolisher.actorscripts.SpellPanel;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.vo.LevelsVO;
import com.gartevik.demolisher.data.vo.PriceVO;
import com.gartevik.demolisher.logic.UpgradeCostCalculator;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.util.ActorTint;
import com.gartevik.demolisher.util.bignumber.BigNumber;
import com.gartevik.demolisher.widgets.PriceDisplay;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class UpgradeDialog extends BaseDialog implements MessageObserver {
	/**
	 * Set true by show and false at the start of close, so a second show while open, or a close
	 * while closing, does nothing; it is separate from the inherited shown flag that onMessage
	 * checks.
	 */
	private boolean shown2;
	private com.badlogic.gdx.scenes.scene2d.ui.Label levelLbl;

	/**
	 * Kept from the first show call, because a later show only assigns a callback while this is
	 * null.
	 */
	private SpellPanel.UpgradeCallback upgradeListener;

	private CompositeActor rootActor;
	private com.badlogic.gdx.scenes.scene2d.ui.Label currentDmgLbl;
	private com.badlogic.gdx.scenes.scene2d.ui.Label nextDmgLbl;
	private com.badlogic.gdx.scenes.scene2d.ui.Label spellPointsLbl;

	public CompositeActor upgradeBtn;

	private PriceVO price;

	private PriceDisplay priceWidget;

	public UpgradeDialog(DialogManager dialogManager, CompositeActor actor) {
		super(dialogManager, actor);

		// Registration happens in the constructor, so messages can arrive before any show;
		// onMessage acts only while the dialog is shown.
		MessageDispatcher.register(this);

		this.animatesCamera = false;
	}

	@Override
	public void init(CompositeActor rootActor) {
		super.init(rootActor);

		this.rootActor = rootActor;
		rootActor.setOrigin(4);

		levelLbl = (com.badlogic.gdx.scenes.scene2d.ui.Label) rootActor.getItem("lvl");
		currentDmgLbl = (com.badlogic.gdx.scenes.scene2d.ui.Label) rootActor.getItem("currentDmg");
		nextDmgLbl = (com.badlogic.gdx.scenes.scene2d.ui.Label) rootActor.getItem("nextDmg");
		spellPointsLbl = (com.badlogic.gdx.scenes.scene2d.ui.Label) rootActor.getItem("spellPoints");

		upgradeBtn  = (CompositeActor ) rootActor.getItem("upgradeBtn");

		upgradeBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// Affordability is re-checked at click time against the price computed by the last
				// refreshPrice.
				if (getUnderwaterGame().gameData.canAfford(price)) {
					upgradeListener.onUpgradeResult(true);
					MessageDispatcher.getGame().lifecycle.playSound("button_click");
					close();
				}
			}
		});

		priceWidget  = new PriceDisplay((CompositeActor) rootActor.getItem("priceAndAvailableWidget"), getUnderwaterGame());


	}

	private void refreshLabels() {
		// currentLevel is the game level plus one, and the next level's data is read at plus two;
		// e.g. game level 3 gives currentLevel 4, the label "level 5" and levels.get(5).
		int currentLevel = getUnderwaterGame().gameData.getCurrentLevel() + 1;
		BigNumber currentDmg =  UpgradeCostCalculator.getSecondaryCost(currentLevel);
		LevelsVO lvlData = getUnderwaterGame().saveData.levels.get(currentLevel + 1);

		levelLbl.setText(MessageDispatcher.localize("$O2D_LBL_UPGRADTOLEVEL11", new Object[]{Integer.toString((currentLevel+1))}));

		currentDmgLbl.setText(""+currentDmg.toString());
		nextDmgLbl.setText(""+lvlData.getDamage());

		refreshPrice();
	}

	private void refreshPrice() {
		int currentLevel = getUnderwaterGame().gameData.getCurrentLevel() + 1;

		LevelsVO lvlData = getUnderwaterGame().saveData.levels.get(currentLevel + 1);
		// Without data for the next level, the price falls back to a simple price built from the
		// experience value for currentLevel.
		if(lvlData == null) {
			price = PriceVO.makeSimple(UpgradeCostCalculator.getExperience(currentLevel));
		} else {
			price = lvlData.getPrice();
		}

		// The widget is only updated for non-coin prices, so a coin price leaves whatever the
		// widget last showed.
		if (!price.isCoinPrice()) {
			priceWidget.setPrice(price);
		}

		// Affordability both tints the button and switches its touchability, so an unaffordable
		// button neither looks nor acts active.
		if (getUnderwaterGame().gameData.canAfford(price)) {
			ActorTint.tintDefaultRecursive(upgradeBtn);
			upgradeBtn.setTouchable(Touchable.enabled);
		} else {
			ActorTint.tintRedRecursive(upgradeBtn);
			upgradeBtn.setTouchable(Touchable.disabled);
		}
	}

	public void show(SpellPanel.UpgradeCallback upgradeListener) {

		if(!this.shown2) {
			getUnderwaterGame().dialogManager.closeAllDialogs();
			this.shown2 = true;

			if(this.upgradeListener == null)
			{
				this.upgradeListener = upgradeListener;
			}
			refreshLabels();


			// Clearing the running actions stops an unfinished close animation from calling the
			// base close after the dialog has reopened.
			actor.clearActions();

			super.open();

			game.hideOverlay();

			// The panel starts below the screen bottom. It then moves in 0.1s to 20 units above
			// the spell panel's top, scales to 1 over 0.2s and fades in after a 0.05s delay.
			actor.setY(-actor.getHeight());

			actor.addAction(Actions.sequence
					(Actions.parallel
							(Actions.moveTo(actor.getX(), getUnderwaterGame().getGameScreen().hud.spellBar.getPanel().getY()+getUnderwaterGame().getGameScreen().hud.spellBar.getPanel().getHeight()+20, 0.1f,
									Interpolation.pow2),
									Actions.scaleTo(1.0f, 1, 0.2f),
									Actions.sequence(
											Actions.delay(0.05f),
											Actions.alpha(1, 0.2f)

						)
							)

			));



		}
	}

	@Override
	public void close() {
		if(this.shown2) {
			this.shown2 = false;
			actor.clearActions();
			// The panel fades over 0.18s, shrinks to 0.1 after 0.05s and slides off screen after
			// 0.1s. The base close runs only once the slowest branch ends, at about 0.3s.
			actor.addAction(Actions.sequence(
					Actions.parallel(
							Actions.sequence(
									Actions.delay(0.1f),
									Actions.moveTo(actor.getX(), -actor.getHeight(), 0.2f,
											Interpolation.pow2)

							),
							Actions.sequence(
									Actions.delay(0.05f),
									Actions.scaleTo(0.1f, 0.1f, 0.2f)

							) ,
							Actions.alpha(0, 0.18f)
					),

					Actions.run(new Runnable() {
						@Override
						public void run() {
							// Calling super directly is needed because the overridden close would
							// see shown2 already false and do nothing.
							UpgradeDialog.super.close();
						}
					})));
		}
	}

	@Override
	public String[] getMessages() {
		return new String[] {
				"RESOURCE_AMOUNT_CHANGED"
		};
	}

	@Override
	public void onMessage(String message, Object data) {
		switch (message) {
			case "RESOURCE_AMOUNT_CHANGED":
				// Uses the inherited shown flag rather than shown2, so the price keeps refreshing
				// until the base close has run.
				if(shown) {
					refreshPrice();
				}
		}
	}

	@Override
	public MessageMode[] getModes() {
		return new MessageMode[] { MessageMode.GAME };
	}
}
