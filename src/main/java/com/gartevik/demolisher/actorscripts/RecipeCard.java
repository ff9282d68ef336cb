/*
 * Builds one recipe card from an editor composite that has three sub-views, and exactly one is
 * shown at a time: choose (ingredients and result), learn (priced button) or lock (reason text).
 * The constructor registers with the message dispatcher and fills the title and price. It then
 * picks the view from the learned recipes, the mine segment and the player level, and wires up the
 * buttons. Later CASH_AMOUNT_CHANGED messages re-check whether the learn button is affordable. The
 * click handlers call the listener directly, so setListener must run before the user can click.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.vo.PriceVO;
import com.gartevik.demolisher.data.vo.RecipeVO;
import com.gartevik.demolisher.ui.dialogs.RecipeDialog;
import com.gartevik.demolisher.ui.tooltip.Tooltip;
import com.gartevik.demolisher.util.ActorTint;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.NumberFormatter;
import com.gartevik.demolisher.util.UiTextureCache;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class RecipeCard implements MessageObserver {
	/**
	 * For dependent recipes the state comes from the learned and unlock checks. Independent
	 * recipes always take the caller's initialState as it is.
	 */
	public static enum State {CHOOSE, LEARN, LOCK }
	
	public State state;

	private final RecipeVO recipe;
	private final CompositeActor view;
	private final MainGame game;
	private final int slotIndex;
	private final RecipeDialog dialog;
	/**
	 * The cost of learning, built from recipe.coin as a coin string. It is used both to check
	 * affordability and to spend.
	 */
	private PriceVO price;

	private CompositeActor chooseView;
	private CompositeActor learnView;
	private CompositeActor lockView;
	private CompositeActor learnButton;
	private CompositeActor chooseButton;

	private Image resultImage;
	private Listener listener;
	private final Label lockText;

	public RecipeCard(RecipeDialog dialog, MainGame game, CompositeActor view, final RecipeVO recipe, int slotIndex, State initialState) {
		// From here on, the dispatcher delivers the message types from getMessages, in the modes
		// from getModes, to this card.
		MessageDispatcher.register(this);
		
		this.game = game;
		this.view = view;
		this.recipe = recipe;
		this.slotIndex = slotIndex;
		this.dialog = dialog;

		this.price = new PriceVO();
		this.price.coins = "" + recipe.coin;

		this.chooseView = (CompositeActor) view.getItem("chooseView");
		this.learnView = (CompositeActor) view.getItem("learnView");
		this.lockView = (CompositeActor) view.getItem("lockView");

		lockText = lockView.getItem("text");

		this.learnButton = (CompositeActor) learnView.getItem("learnBtn");
		this.learnButton.addScript(new PressFeedbackScript());
		this.chooseButton = (CompositeActor) chooseView.getItem("chooseBtn");
		this.chooseButton.addScript(new PressFeedbackScript());

		Label title = (Label) view.getItem("materialName");
		title.setText(recipe.getTitle().toUpperCase());

		Label priceLabel = (Label) ((CompositeActor) learnView.getItem("learnBtn")).getItem("price");
		priceLabel.setText(NumberFormatter.format(recipe.coin));

		// The recipe in the first slot is learned for free while the card is built: learnRecipe
		// and a save run before the learned checks below.
		if(slotIndex == 0) {
			learnImmediately();
		}

		// For independent recipes the visible view comes from their own unlock rules, while the
		// state field is simply set to initialState.
		if(recipe.independent){
			if(hasLearned()){//learned
				showChooseView();

			}else{
				// The segment check runs before the level check. With unlockSegment 5 and
				// currentSegment 3, 5 > 4 locks the card with the area message. With
				// currentSegment 4 the card moves on to the level check, where currentLevel 2 and
				// unlockLevel 4 gives 3 < 4, which locks it.
				if(recipe.unlockSegment > game.gameData.getMineData().currentSegment+1){
					showLockView();
					lockText.setText(MessageDispatcher.localize("$CD_UNLOCK_ON_AREA", recipe.unlockSegment));
				}
				else if(game.gameData.getCurrentLevel()+1 < recipe.unlockLevel){
					showLockView();
					lockText.setText(MessageDispatcher.localize("$CD_UNLOCK_ON_LEVEL", recipe.unlockLevel));
				}else
					showLearnView();

			}
			setState(initialState);
		}else {
			if (hasLearned()) {
				setState(State.CHOOSE);
				showChooseView();
			}
			else {
				if (initialState == State.CHOOSE) {
					if(recipe.unlockSegment > game.gameData.getMineData().currentSegment+1){
						showLockView();
						setState(State.LOCK);
						lockText.setText(MessageDispatcher.localize("$CD_UNLOCK_ON_AREA", recipe.unlockSegment));
					}
					else if(game.gameData.getCurrentLevel()+1 < recipe.unlockLevel){
						showLockView();
						setState(State.LOCK);
						lockText.setText(MessageDispatcher.localize("$CD_UNLOCK_ON_LEVEL", recipe.unlockLevel));
					}else{
						showLearnView();
						setState(State.LEARN);
					}
				} else {
					showLockView();
					setState(State.LOCK);
					lockText.setText(MessageDispatcher.localize("$O2D_LBL_LEARNPREVIOTOUNLOCK"));
				}

			}
		}

		// These run last, once every view and button field has been looked up.
		updateLearnButton();
		addButtonListeners();
	}

	/**
	 * When the price can't be paid, the learn button is made untouchable and tinted red. This is
	 * re-run on every cash change message.
	 */
	private void updateLearnButton() {
		if(!game.gameData.canAfford(price)) {
			learnButton.setTouchable(Touchable.disabled);
			ActorTint.tintRedRecursive(learnButton);
		} else {
			learnButton.setTouchable(Touchable.enabled);
			ActorTint.tintDefaultRecursive(learnButton);
		}
	}

	private void addButtonListeners() {
		chooseButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
					MessageDispatcher.getGame().lifecycle.playSound("button_click");
					// listener is not null-checked here.
					listener.onRecipeChosen(recipe);
			}
		});
		learnButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				MessageDispatcher.getGame().lifecycle.playSound("button_click");
				// Affordability is checked again at click time, because cash may have changed
				// since the last tint update. If the check fails, the shop dialog opens instead of
				// spending.
				if(game.gameData.canAfford(price)) {
					game.gameData.spend(price);
					finishLearn();
				} else {
					game.dialogManager.shopDialog.open();
				}
			}
		});
	}

	/**
	 * Shows only the choose view, then lays out the ingredient slots and the result icon with its
	 * tooltip.
	 */
	private void showChooseView() {
		chooseView.setVisible(true);
		chooseView.setTouchable(Touchable.enabled);
		learnView.setVisible(false);
		learnView.setTouchable(Touchable.disabled);
		lockView.setTouchable(Touchable.disabled);
		lockView.setVisible(false);

		// ingredients fill the slots from the last one down, the unused slots are hidden
		int index = 0;
		// The slots run from 2 down to 0. Two ingredients fill slots 2 and 1, leaving offset at 0.
		// Three ingredients leave it at -1.
		int offset = 2;
		while (index < recipe.ingredientsList.size) {
			String item = recipe.ingredientsList.get(index);
			addIngredient(item, recipe.ingredientsMap.get(item), offset);
			index++;
			offset--;
		}
		
		// Hides every remaining slot from offset down to 0, together with the plus sign to its
		// right (plus offset+1). With two ingredients, slot 0 and plus1 are hidden. With three,
		// nothing is hidden.
		if(offset < 3){
			for (; offset >= 0; offset--) {
				Image ingridientImg = (Image) chooseView.getItem("ingridient" + offset);
				Image plusImg = (Image) chooseView.getItem("plus" + (offset + 1));
				Label ingridientLabel = (Label) chooseView.getItem("ingridientText" + offset);
				
				ingridientImg.setVisible(false);
				plusImg.setVisible(false);
				ingridientLabel.setVisible(false);
			}
			
		}
		
		// Each sub-view has its own resultImg, so this field points at whichever view was shown
		// last.
		resultImage = (Image) chooseView.getItem("resultImg");

		try{
		TextureRegion img = UiTextureCache.findRegion(recipe.name);
		if (img != null) {
			resultImage.setDrawable(new TextureRegionDrawable(img));
			// Fits the icon to a height of 55 pixels in world units and keeps its aspect ratio. If
			// current came out as 55, a region 110 wide and 220 high would get a ratio of 0.25 and
			// a width of 27.5. The icon is then centred vertically in the view.
			float need = 55;
			float current = GameContext.pixelsToWorldHeight(need);
			float ratio = current / img.getRegionHeight();
			resultImage.setWidth(
				img.getRegionWidth() * ratio);
			resultImage.setHeight(
				current);

			resultImage.setY(
				chooseView.getHeight()/ 2f - resultImage.getHeight() / 2f);

			// The first slot can pass through this method twice during construction. Clearing the
			// listeners keeps the result icon to a single tooltip handler.
			resultImage.clearListeners();
			resultImage.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					MessageDispatcher.getGame().lifecycle.playSound("button_click");

					// The tooltip shows the material entry named after the recipe: its region name
					// with the UI prefix, its title and its description.
					String ingredientName = game.saveData.materials.get(recipe.name).getRegionName(UiTextureCache.PREFIX);
					game.soundEffects.tooltip.show(dialog.getActor(),
						resultImage, Tooltip.Direction.top,
						ingredientName,
						game.saveData.materials.get(recipe.name).getTitle(),
						game.saveData.materials.get(recipe.name).getDescription());
				}
			});
		}
		}catch (Error err) {
		}
	}

	/**
	 * Fills one ingredient slot: the material's icon, the amount as text and a tooltip listener.
	 * index is the slot number used in the item names.
	 */
	private void addIngredient(final String ingredient, int amount, int index) {
		final Image ingredientImg = (Image) chooseView.getItem("ingridient" + index);
		Label ingredientLbl = (Label) chooseView.getItem("ingridientText" + index);

		TextureRegion img = UiTextureCache.findRegion(ingredient);
		ingredientImg.setDrawable(new TextureRegionDrawable(img));
		ingredientLbl.setText(amount + "");
		ingredientImg.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				MessageDispatcher.getGame().lifecycle.playSound("button_click");

				String ingredientName = game.saveData.materials.get(ingredient).getRegionName(UiTextureCache.PREFIX);
				game.soundEffects.tooltip.show(dialog.getActor(),
					ingredientImg, Tooltip.Direction.top,
					ingredientName,
					game.saveData.materials.get(ingredient).getTitle(),
					game.saveData.materials.get(ingredient).getDescription());
			}
		});
	}

	/**
	 * Shows only the learn view. The result icon is sized as in the choose view but gets no
	 * tooltip.
	 */
	private void showLearnView() {
		chooseView.setVisible(false);
		chooseView.setTouchable(Touchable.disabled);
		learnView.setVisible(true);
		learnView.setTouchable(Touchable.enabled);
		lockView.setTouchable(Touchable.disabled);
		lockView.setVisible(false);

		resultImage = (Image) learnView.getItem("resultImg");
		try {
			TextureRegion img = UiTextureCache.findRegion(recipe.name);
			if (img != null) {
				resultImage.setDrawable(new TextureRegionDrawable(img));
				float need = 55;
				float current = GameContext.pixelsToWorldHeight(need);
				float ratio = current / img.getRegionHeight();
				resultImage.setWidth(
					img.getRegionWidth() * ratio);
				resultImage.setHeight(
					current);

				resultImage.setY(
					learnView.getHeight() / 2f - resultImage.getHeight() / 2f);
			}
		}catch (Error err) {
		}

	}
	/**
	 * Shows only the lock view, with the same icon sizing as the other views.
	 */
	private void showLockView() {
		chooseView.setVisible(false);
		chooseView.setTouchable(Touchable.disabled);

		learnView.setVisible(false);
		learnView.setTouchable(Touchable.disabled);

		lockView.setTouchable(Touchable.enabled);
		lockView.setVisible(true);

		resultImage = (Image) lockView.getItem("resultImg");
		try {
			TextureRegion img = UiTextureCache.findRegion(recipe.name);
			if (img != null) {
				resultImage.setDrawable(new TextureRegionDrawable(img));
				float need = 55;
				float current = GameContext.pixelsToWorldHeight(need);
				float ratio = current / img.getRegionHeight();
				resultImage.setWidth(
					img.getRegionWidth() * ratio);
				resultImage.setHeight(
					current);

				resultImage.setY(
					lockView.getHeight() / 2f - resultImage.getHeight() / 2f);
			}
		}catch (Error err) {
		}
	}

	/**
	 * Does a linear scan of the learned recipe names, looking for an exact match with this
	 * recipe's name.
	 */
	private boolean hasLearned() {
		for (String str : game.gameData.getLearnedRecipeItems()) {

			if (str.equals(recipe.name)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Runs after the price has been spent. It stores and saves the learned recipe, then hands
	 * control to the listener's onFinished.
	 */
	private void finishLearn() {
		game.gameData.learnRecipe(recipe.name);
		game.dataSource.save();
		listener.onFinished();
	}

	/**
	 * Nothing is spent and no listener is called: during construction the listener field cannot
	 * have been set yet.
	 */
	private void learnImmediately() {
		game.gameData.learnRecipe(recipe.name);
		game.dataSource.save();
		showChooseView();
	}

	public void setState(State state){
		this.state = state;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public interface Listener {
		void onFinished();
		void onRecipeChosen(final RecipeVO recipe);
	}

	@Override
	public String[] getMessages() {
		// Only this type is subscribed to, and onMessage ignores any other type.
		return new String[]{"CASH_AMOUNT_CHANGED"};
	}

	@Override
	public void onMessage(String type, Object data) {
		switch(type) {
			case "CASH_AMOUNT_CHANGED":
				updateLearnButton();
				break;
		}
	}
	
	@Override
	public MessageMode[] getModes() {
		// Messages are delivered to this card only in GAME mode.
		return new MessageMode[]{MessageMode.GAME};
	}
}
