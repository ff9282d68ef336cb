/*
 * Shows pending chests one at a time. showChest takes the first chest from game data, generates
 * its contents through ChestRewards, and places a ChestActor that plays its intro. It credits the
 * materials and removes the chest from the saved list right away, before any opening animation.
 * Clicks on the content view are gated by itemsRevealed: the first click after the intro opens the
 * chest. Once opening completes, item actors fan out one by one, and the last sets the flag again.
 * The next click clears items and panel and calls showChest again for the next chest. The
 * constructor registers for remote config messages.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.vo.ChestVO;
import com.gartevik.demolisher.data.vo.RemoteConfigConst;
import com.gartevik.demolisher.logic.chest.ChestRewards;
import com.gartevik.demolisher.screen.GameScreen;
import com.gartevik.demolisher.ui.ChestActor;
import com.gartevik.demolisher.ui.RegionActor;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.Log2;
import com.gartevik.demolisher.util.UiTextureCache;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChestDialogScript implements MessageObserver, IActorScript {
	private final MainGame game;
	/**
	 * Defaults; onMessage overwrites all three when remote config arrives.
	 */
	private int rareItemsCount = 4;
	private int rareAwesomeItemsCount = 30;
	private int videoRareDropPercent = 5;
	private CompositeActor chestContentView;
	private ChestVO chest;
	private HashMap<String, Integer> chestContents;
	private ArrayList<String> itemKeys;
	private ChestActor chestPanel;
	/**
	 * Click gate: set true when the intro ends and when the last item finishes animating, set
	 * false when a chest is shown and when it starts opening.
	 */
	private boolean itemsRevealed;
	private Comparator<? super Map.Entry<String, Integer>> costComparator;
	private CompositeActor chestContainer;
	private Label valueLabel;
	/**
	 * Whether this is empty tells the click handler if the current chest is still closed or
	 * already showing its items.
	 */
	private Array<CompositeActor> spawnedItems = new Array<CompositeActor>();

	public ChestDialogScript(MainGame game) {
		this.game = game;
		MessageDispatcher.register(this);
	}

	@Override
	public void init(CompositeActor item) {
		chestContentView = item;
		chestContainer = (CompositeActor) chestContentView.getItem("chestContainer");
		valueLabel = (Label) item.getItem("value");

		new RegionActor(game.projectManager.getTextureRegion("ui-warehouse-bg-pattern"), game.stage.getWidth(),
				game.stage.getHeight());

		// orders entries by ascending item cost
		costComparator = new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareEntries((Map.Entry<String, Integer>) lhs, (Map.Entry<String, Integer>) rhs);
			}

			public int compareEntries(Map.Entry<String, Integer> entry1, Map.Entry<String, Integer> entry2) {
				// Looks up both keys in game.saveData.materials and compares their cost; each key
				// from the generated contents must have an entry there.
				return game.saveData.materials.get(entry1.getKey()).getCost() >= game.saveData.materials.get(entry2.getKey())
						.getCost() ? 1 : -1;
			}
		};

		showChest();
	}

	@Override
	public void act(float delta) {
	}

	private void updateTitle() {
		// showChest calls this before removing the chest, so the count includes the chest now
		// shown: with 3 chests the label reads "(3)" until the next call.
		valueLabel.setText(MessageDispatcher.localize("$O2D_LBL_CHESTS") + " (" + game.gameData.getChests().size + ")");
	}

	private void showChest() {
		itemsRevealed = false;
		game.gameData.getChests();
		updateTitle();
		// With no chests left only the title is refreshed; no panel is created and the existing
		// click listener stays in place.
		if (game.gameData.getChests().size == 0)
			return;
		chest = game.gameData.getChests().get(0);
		chestContents = computeContents(chest);
		chestPanel = new ChestActor(game, chest);
		chestContainer.addActor(chestPanel);
		float paddingBottom = 0;
		if (game.deviceType == MainGame.ScreenType.TABLET) {
			// On tablets the panel sits 50 pixels higher.
			paddingBottom = GameContext.pixelsToWorldHeight(50f);
		}
		chestPanel.setPosition(chestContainer.getWidth() / 2f, paddingBottom);
		chestPanel.setListener(new ChestActor.Listener() {
			@Override
			public void onOpenComplete() {
				revealItems();
				if (game.dialogManager.needItemDialog.shown) game.dialogManager.needItemDialog.close();
			}

			@Override
			public void onIntroComplete() {
				itemsRevealed = true;
			}
		});
		chestPanel.playIntro();
		// Must follow computeContents, because sortedItemKeys reads chestContents.
		itemKeys = sortedItemKeys();
		// Rewards are granted and saved as soon as the chest is shown, not when the player opens
		// it.
		awardChestItems();

		// Clearing first keeps repeated showChest calls from stacking click handlers on the same
		// view.
		chestContentView.clearListeners();
		chestContentView.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				if (itemsRevealed) {
					if (spawnedItems.size > 0) {
						removeItemActors();
						removeChestPanel();
						showChest();
					} else {
						// First click after the intro starts the open animation; the flag stays
						// false until the last item's animation sets it.
						chestPanel.open();
						itemsRevealed = false;
					}
				}
			}
		});
	}

	private void awardChestItems() {
		for (String key : chestContents.keySet()) {
			game.gameData.addMaterial(key, chestContents.get(key), true);

			((GameScreen) game.getGameScreen()).hud.warehouseScript.addCount(chestContents.get(key));
		}

		// Index 0 is the chest just read in showChest.
		game.gameData.removeChest(0);
		game.dataSource.save();
	}

	private void revealItems() {
		for (int i = 0; i < itemKeys.size(); i++) {
			String key = (String) itemKeys.get(i);
			int val = chestContents.get(key);

			// 175 pixels, half of 350, converted to world width.
			float radius = GameContext.pixelsToWorldWidth(350f / 2);

			// items fan out on an arc, 45 degrees apart, centred straight up
			Vector2 location = new Vector2(radius, 90 + itemKeys.size() * 45f / 2 - 45f / 2 - 45f * i);
			// Each item starts 0.5 s after the previous one, and only the last reopens clicks.
			addItemActor(key, val, location, i * 0.5f, i == itemKeys.size() - 1);
		}
	}

	private void addItemActor(String key, int value, Vector2 pos, float delay, final boolean last) {
		final CompositeActor item = (CompositeActor) game.stage.createActor("chestContentItem");
		Label nameLabel = (Label) item.getItem("name");

		String name = game.saveData.materials.get(key).getTitle().toUpperCase(game.projectManager.getLocale());

		// Names of 10 or more characters drop to 0.8 font scale and put each word on its own line.
		if (name.length() >= 10) {
			nameLabel.setFontScale(0.8f);
			if (name.contains(" ")) {
				name = name.replace(" ", "\n");
			}
		} else {
			nameLabel.setFontScale(1f);
		}

		nameLabel.setText(name);
		Label valueLabel = (Label) item.getItem("val");
		valueLabel.setText("+ " + value);

		// Converts the polar pair to an x/y offset: at 90 degrees this is (0, radius), straight
		// up.
		Vector2 offset = new Vector2(pos.x * MathUtils.cosDeg(pos.y), pos.x * MathUtils.sinDeg(pos.y));
		chestContentView.addActor(item);

		spawnedItems.add(item);
		Image img = (Image) item.getItem("img", Image.class);

		Log2.log("content name ", key);

		TextureRegion tru = UiTextureCache.findRegion(key, true);
		if (tru != null) {
			TextureRegionDrawable imgIcon = new TextureRegionDrawable(tru);
			if (imgIcon != null) {
				Log2.log("Texture Region: ", imgIcon, "Image: ", img);
				img.setDrawable(imgIcon);
			}
		}

		// Places the item so its image centre matches the centre of chestContainer, where the
		// chest panel is.
		float x = chestContainer.getWidth() / 2f - (img.getX() + img.getWidth() / 2f);
		float y = chestContainer.getHeight() / 2f - (img.getY() + img.getHeight() / 2f);

		item.setPosition(x, y);
		// Starts fully transparent so the fade-in reveals it.
		item.getColor().a = 0f;

		com.badlogic.gdx.scenes.scene2d.actions.DelayAction delayAction = Actions.delay(delay);
		RunnableAction soundAction = Actions.run(new Runnable() {
			@Override
			public void run() {
				game.lifecycle.playSound("chest_item_appear");
			}
		});
		com.badlogic.gdx.scenes.scene2d.actions.AlphaAction appearAction = Actions.fadeIn(0.5f);

		com.badlogic.gdx.scenes.scene2d.actions.DelayAction delay3Action = Actions.delay(0.5f);

		// Waits the stagger delay, then plays the sound, fades in and swings out by the offset
		// over 0.5 s, then waits 0.5 s. For three items the last one sets itemsRevealed at 1.0 +
		// 0.5 + 0.5 = 2.0 s.
		item.addAction(Actions.sequence(delayAction, Actions.parallel(soundAction, appearAction,
				Actions.moveTo(item.getX() + offset.x, item.getY() + offset.y, 0.5f, Interpolation.swingOut)), delay3Action,
				Actions.run(new Runnable() {
			@Override
			public void run() {
				if (last) {
					itemsRevealed = true;
				}
			}
		})));
	}

	private void removeChestPanel() {
		chestPanel.remove();
		chestPanel = null;
	}

	private void removeItemActors() {
		// Walking backwards keeps removeIndex from shifting entries not yet visited.
		for (int i = spawnedItems.size - 1; i >= 0; i--) {
			spawnedItems.get(i).remove();
			spawnedItems.removeIndex(i);
		}
	}

	private HashMap<String, Integer> computeContents(ChestVO chestData) {
		return ChestRewards.generate(chestData);
	}

	/**
	 * Returns the content keys in the order set by costComparator, which init must already have
	 * built.
	 */
	public ArrayList<String> sortedItemKeys() {
		ArrayList<String> keys = new ArrayList<String>();
		Set<Map.Entry<String, Integer>> entrySet = this.chestContents.entrySet();
		List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(entrySet);
		Collections.sort(entries, this.costComparator);

		for (Map.Entry<String, Integer> entry : entries) {
			keys.add(entry.getKey());
		}

		return keys;
	}

	@Override
	public String[] getMessages() {
		return new String[] {"REMOTE_CONFIG_RECEIVED"};
	}

	@Override
	public void onMessage(String type, Object data) {
		if (type.equals("REMOTE_CONFIG_RECEIVED")) {

			rareItemsCount = RemoteConfigConst.getConstIntValue("rare_chest_items_count");
			rareAwesomeItemsCount = RemoteConfigConst.getConstIntValue("rare_awesome_items_count");
			videoRareDropPercent = RemoteConfigConst.getConstIntValue("video_chest_rare_item_drop_percent");

		}
	}

	@Override
	public MessageMode[] getModes() {
		// Returns an empty array of modes.
		return new MessageMode[0];
	}

	@Override
	public void dispose() {
	}
}
