/*
 * Actor script for one material card that can be bought. init sets the upper-cased title, puts the
 * unit price on the buy button, and sizes the material icon plus an optional result icon. A click
 * opens the amount dialog only if one unit is affordable. The chosen amount is then checked again,
 * added, paid for and saved. act re-tints the buy button every frame according to whether one unit
 * can be afforded.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.PriceVO;
import com.gartevik.demolisher.data.vo.SellableVO;
import com.gartevik.demolisher.ui.dialogs.guild.AmountDialog;
import com.gartevik.demolisher.util.ActorTint;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.UiTextureCache;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class SellableItemScript implements IActorScript{
	

	private SellableVO sellable;
	private CompositeActor buyButton;
	/**
	 * The unit price is read once in init. Both the click handler and act use this stored copy.
	 */
	private int price;
	private String resultName;

	public SellableItemScript(SellableVO sellable, String resultName) {
		this.sellable = sellable;
		this.resultName = resultName;
	}
	
	@Override
	public void init(CompositeActor actor) {
		
		Label title = actor.getItem("materialName");
		title.setText(MessageDispatcher.getGame().saveData.materials.get(sellable.getName()).getTitle().toUpperCase());
		
		CompositeActor learnView = actor.getItem("learnView");
		
		buyButton = learnView.getItem("buyBtn");
		buyButton.addScript(new PressFeedbackScript());
		Label priceLabel = buyButton.getItem("price");
		
			price = sellable.getPrice();
			priceLabel.setText(price + "");
			buyButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
						// Checking one unit only decides whether the amount dialog opens.
						if (MessageDispatcher.getGame().gameData.canAfford(new PriceVO(price))) {
							MessageDispatcher.getGame().dialogManager.setCountDialog.showSell(sellable.getName(), 500, price, new AmountDialog.AmountCallback() {
								@Override
								public void onAmountChosen(int amount) {
									// The total is checked for the chosen amount: a price of 20
									// with amount 7 needs 140. If that can't be paid, nothing
									// happens. The material is added before the coins are spent,
									// and then everything is saved.
									if(MessageDispatcher.getGame().gameData.canAfford(new PriceVO(price*amount))) {
										MessageDispatcher.getGame().gameData.addMaterial(sellable.getName(), amount);
										MessageDispatcher.getGame().gameData.spend(new PriceVO(price*amount));
										MessageDispatcher.getGame().dataSource.save();
									}
								}
							});
						}
				}
			});
		
		Image img = learnView.getItem("img");
		TextureRegion region = UiTextureCache.findRegion(sellable.getName());
		// The icon is fitted to the same 55-pixel world height with its aspect ratio kept. It is
		// centred on the whole actor's height, not on the learn view's.
		if (region != null) {
			
			img.setDrawable(new TextureRegionDrawable(region));
			float need = 55;
			float current = GameContext.pixelsToWorldHeight(need);
			float ratio = current / region.getRegionHeight();
			img.setWidth(
				region.getRegionWidth() * ratio);
			img.setHeight(
				current);
			img.setY(
				actor.getHeight() / 2f - img.getHeight() / 2f);
			}
		// An empty resultName skips the result icon. equals is called on it, so it must not be
		// null.
		if (!resultName.equals("")) {
			Image resultImage = learnView.getItem("resultImg");
			TextureRegion img2 = UiTextureCache.findRegion(resultName);
			if (img2 != null) {
				resultImage.setDrawable(new TextureRegionDrawable(img2));
				float need = 55;
				float current = GameContext.pixelsToWorldHeight(need);
				float ratio = current / img2.getRegionHeight();
				resultImage.setWidth(
					img2.getRegionWidth() * ratio);
				resultImage.setHeight(
					current);
				resultImage.setY(
					actor.getHeight() / 2f - resultImage.getHeight() / 2f);
			}
		}

	}
	
	/**
	 * Only the tint changes here; the button stays touchable. The checks in the click handler are
	 * what block an unaffordable purchase.
	 */
	private void updateAffordability() {

		if(!MessageDispatcher.getGame().gameData.canAfford(new PriceVO(price))) {
			ActorTint.tintRedRecursive(buyButton);
		} else {
			ActorTint.tintDefaultRecursive(buyButton);
		}

	}
	
	@Override
	public void act(float delta) {
		updateAffordability();
	}

	@Override
	public void dispose() {
	}

}
