/*
 * Offers one chest listing for purchase with crystals. setListing stores the listing, sets the
 * image, title and price, enables or red-tints the buy button by the current crystal balance, and
 * opens the dialog. A buy click checks the balance again, then spends the crystals, adds the chest
 * and saves; if the balance is too low it shows an info dialog instead. The dialog closes in both
 * cases. init must run before setListing, because setListing uses the widgets init looks up.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.ChestListingVO;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.util.ActorTint;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class ChestDialog2 extends BaseDialog {

	private CompositeActor root;

	/**
	 * setListing always sets this to chest.
	 */
	public ChestType chestType;
	private com.badlogic.gdx.scenes.scene2d.ui.Label priceLabel;
	private com.badlogic.gdx.scenes.scene2d.ui.Label titleLabel7;
	private com.badlogic.gdx.scenes.scene2d.ui.Image chestImage;
	private CompositeActor buyButton;

	private ChestListingVO listing;

	public ChestDialog2 (DialogManager dialogManager, CompositeActor dialogActor) {
		super(dialogManager, dialogActor);
	}

	@Override
	public void init (CompositeActor compositeActor) {
		super.init(compositeActor);
		root = compositeActor;

		titleLabel7 = (com.badlogic.gdx.scenes.scene2d.ui.Label)root.getItem("text");
		priceLabel = (com.badlogic.gdx.scenes.scene2d.ui.Label)root.getItem("price");

		chestImage = (com.badlogic.gdx.scenes.scene2d.ui.Image)root.getItem("img");

		buyButton = (CompositeActor)root.getItem("buyBtn");
		buyButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			@Override
			public void clicked (com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				MessageDispatcher.getGame().lifecycle.playSound("button_click");

				// The balance is checked again at click time against the stored listing's cost, so
				// setListing must have been called before any click.
				if (getUnderwaterGame().gameData.hasCrystals(listing.getCost())) {
					getUnderwaterGame().gameData.spendCrystals(listing.getCost(), "Buy chest");
					getUnderwaterGame().gameData.addChest(listing.getChest());
					getUnderwaterGame().dataSource.save();
				} else {
					getUnderwaterGame().dialogManager.infoDialog.show(MessageDispatcher.localize("$CD_LBL_YOU_HAVE_NOT_ENOUGH_CRYSTALS"), MessageDispatcher.localize("$CD_LBL_NOT_ENOUGH_CRYSTALS"));
				}
				// Runs after either branch, so every purchase attempt closes the dialog.
				close();
			}
		});

	}

	public void setListing (ChestListingVO listing) {
		// With too few crystals the button is made untouchable and tinted red. Otherwise it is
		// made touchable and given its default tint.
		if (getUnderwaterGame().gameData.hasCrystals(listing.getCost())) {
			buyButton.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.enabled);
			ActorTint.tintDefaultRecursive(buyButton);
		} else {
			buyButton.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
			ActorTint.tintRedRecursive(buyButton);
		}
		this.listing = listing;
		chestImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(getUnderwaterGame().projectManager.getTextureRegion(listing.getChest().getRegion())));
		titleLabel7.setText(listing.getName());
		// Concatenating with an empty string turns the numeric cost into label text.
		priceLabel.setText("" + listing.getCost());
		chestType = ChestType.chest;
		open();
	}

	@Override
	public void close () {

		super.close();
	}

	@Override
	public void open () {
		super.open();
		(game.getOverlayActor()).getColor().a = 0.8f;
	}

	@Override
	public void act (float delta) {
		super.act(delta);
	}

	public enum ChestType {
		crystal, chest,
	}
}
