/*
 * Offers a chest for crystals when the player is missing an item. show picks the legendary listing
 * if the crystal balance covers its cost and the rare one otherwise. It then fills the title,
 * description, icon and price, centres the price and buy icon on the button, and places the dialog
 * above the given y. init must run before show, because show writes to the widgets that init looks
 * up. The cost and chestListing fields carry the choice from show to the buy handler, which either
 * spends the crystals, adds the chest and saves, or sends the player to the shop.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.ChestListingVO;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.util.GameContext;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class ChestDialog extends BaseDialog {
	private com.badlogic.gdx.scenes.scene2d.ui.Label titleLbl;
	private com.badlogic.gdx.scenes.scene2d.ui.Label descLbl;
	private com.badlogic.gdx.scenes.scene2d.ui.Label priceLbl;
	/**
	 * Set by show and read by the buy handler; stays 0 until show has run.
	 */
	private int cost;
	private com.badlogic.gdx.scenes.scene2d.ui.Image buyIcon;
	private com.badlogic.gdx.scenes.scene2d.ui.Image chestIcon;
	private CompositeActor buyBtn;
	private ChestListingVO chestListing;

	public ChestDialog(DialogManager dialogManager, CompositeActor actor) {
		super(dialogManager, actor);
	}

	@Override
	public void init(CompositeActor actor) {
		super.init(actor);
		final MainGame game = MessageDispatcher.getGame();
		titleLbl = (com.badlogic.gdx.scenes.scene2d.ui.Label) actor.getItem("titleLbl");
		descLbl = (com.badlogic.gdx.scenes.scene2d.ui.Label) actor.getItem("desc");
		descLbl.setWrap(true);
		buyBtn = (CompositeActor) actor.getItem("buyBtn");
		buyIcon = (com.badlogic.gdx.scenes.scene2d.ui.Image) buyBtn.getItem("icon");
		chestIcon = (com.badlogic.gdx.scenes.scene2d.ui.Image) actor.getItem("icon");
		priceLbl = (com.badlogic.gdx.scenes.scene2d.ui.Label) buyBtn.getItem("text");

		buyBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				MessageDispatcher.getGame().lifecycle.playSound("button_click");
				// The dialog closes before the balance is checked, so both outcomes start from a
				// closed dialog.
				close();
				if (game.gameData.hasCrystals(cost)) {
					game.gameData.spendCrystals(cost, "Buy chest");
					// Saving comes after both the spend and the added chest, so the stored data
					// holds them together.
					getUnderwaterGame().gameData.addChest(chestListing.getChest());
					game.dataSource.save();
				} else {
					close();
					game.dialogManager.shopDialog.open();
				}

			}
		});
	}

	public void show(String chestName, float y) {
		super.open();

		// Only the legendary cost decides the choice: with 500 as that cost and 499 crystals the
		// rare listing is shown, even if the rare one is not affordable either, in which case a
		// click leads to the shop.
		int secondPriceCost = getUnderwaterGame().saveData.chestListings.get ("legendary").getCost();
		if(getUnderwaterGame().gameData.getCrystals() >= secondPriceCost) {
			chestListing = getUnderwaterGame().saveData.chestListings.get ("legendary");
		} else {
			chestListing = getUnderwaterGame().saveData.chestListings.get ("rare");
		}

		cost = chestListing.getCost();
		titleLbl.setText(MessageDispatcher.localize("$O2D_NEED_ITEM", new Object[]{chestName}));
		descLbl.setText(chestListing.getDesc());

		chestIcon.setDrawable(new TextureRegionDrawable(getUnderwaterGame().projectManager.getTextureRegion(chestListing.getChest().getRegion())));
		priceLbl.setText(""+Integer.toString(cost));
		priceLbl.layout();

		com.badlogic.gdx.graphics.g2d.BitmapFontCache bounds = new com.badlogic.gdx.graphics.g2d.BitmapFontCache(priceLbl.getStyle().font);
		// The price text is measured through a separate font cache; only the returned width is
		// used, to centre the label on the button.
		float textWidth = bounds.setText(priceLbl.getText(), com.badlogic.gdx.Gdx.graphics.getWidth() / 2, com.badlogic.gdx.Gdx.graphics.getHeight() / 2, 50, 8, false).width;

		// The label is shifted right by half the scaled icon width so that icon and text centre as
		// one group, e.g. button 200, text 40, icon 20 at scale 1 gives label x = 100 - 20 + 10 =
		// 90.
		priceLbl.setX(buyBtn.getWidth() / 2 - textWidth / 2 + buyIcon.getWidth() * buyIcon.getScaleX() / 2);
		// The icon sits left of the label, with a 5-pixel gap converted to world units.
		buyIcon.setX(priceLbl.getX() - buyIcon.getWidth() * buyIcon.getScaleX() - GameContext.pixelsToWorldWidth(5));

		setActorY(GameContext.pixelsToWorldHeight(20) + y);

	}

}
