/*
 * Drives the guild event tab. It requests the event from the server, then builds one of three
 * layouts in the dialog's members table: an unavailable notice, a finished-event summary with
 * chest rewards and a claim button, or an active view listing per-material progress widgets. Later
 * reward and level updates fill in whichever layout is showing. A once-per-second timer counts
 * down the remaining time, and when it runs out the event is requested again. A win dialog opens
 * only after both a score rise and a guild experience change have been seen.
 */
package com.gartevik.demolisher.ui.dialogs.guild.list;

import com.badlogic.gdx.Gdx;
import com.gartevik.demolisher.actorscripts.PressFeedbackScript;
import com.gartevik.demolisher.actorscripts.ProgressBarScript4;
import com.gartevik.demolisher.chat.GuildInfo;
import com.gartevik.demolisher.chat.ItemProgressWidget;
import com.gartevik.demolisher.chat.RewardData;
import com.gartevik.demolisher.chat.RoomInfo;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.BundleVO;
import com.gartevik.demolisher.data.vo.ChestListingVO;
import com.gartevik.demolisher.net.request.GetEventRequest;
import com.gartevik.demolisher.net.request.ResponseCallback;
import com.gartevik.demolisher.ui.dialogs.guild.GuildDialog;
import com.gartevik.demolisher.util.ActorTint;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.RemoteImageActor;
import com.gartevik.demolisher.util.TimeCache;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

import java.util.HashMap;

public class GuildEventPanel {

	private final GuildDialog dialog;
	private com.badlogic.gdx.scenes.scene2d.ui.Table layout;
	private CompositeActor bodyContainer;
	private com.badlogic.gdx.scenes.scene2d.ui.Table contentTable;
	private CompositeActor footerContainer;
	private CompositeActor bodyActor;
	private final CompositeActor footerActor;
	private final CompositeActor infoActor;
	private boolean expanded;
	private CompositeActor moreButton;
	private com.badlogic.gdx.scenes.scene2d.ui.Label descriptionLabel;
	private com.badlogic.gdx.scenes.scene2d.ui.Label timeLeftLabel;
	private com.badlogic.gdx.scenes.scene2d.ui.Label itemsCountLabel;
	private CompositeActor imageContainer;

	/**
	 * Progress widgets for the active layout, keyed by material name from the event's player
	 * scores. showEvent empties it on every rebuild, so expand, collapse and updateEventData touch
	 * only the widgets now on screen.
	 */
	private HashMap<String, ItemProgressWidget> materialItems = new HashMap<>();
	private final com.badlogic.gdx.scenes.scene2d.ui.Table materialTable;
	private final com.badlogic.gdx.scenes.scene2d.ui.ScrollPane materialScroll;
	/**
	 * Score seen by the previous active update. The value -1 means none yet, so the first update
	 * only records the score and never counts as a rise.
	 */
	private int lastCount = -1;

	private com.badlogic.gdx.scenes.scene2d.ui.Label finishedItemsLabel;
	private com.badlogic.gdx.scenes.scene2d.ui.Label finishedDescriptionLabel;

	/**
	 * Which layout showEvent built last. It stays UNDEFINED until the first event arrives, and
	 * updateEventData only stores data in that state.
	 */
	private EventState state = EventState.UNDEFINED;

	private enum EventState{
		UNDEFINED,
		DISABLED,
		FINISHED,
		ACTIVE
	}

	/**
	 * Bundles refilled by updateEventData in the finished state and granted by the claim button; a
	 * bundle whose chest is unset is skipped on claim.
	 */
	private BundleVO rareReward = new BundleVO();
	private BundleVO legendaryReward = new BundleVO();

	/**
	 * Set by a score rise and by an experience change respectively; dispatchLevelUp needs both
	 * before it opens the win dialog, then clears both.
	 */
	private boolean pendingNotify;
	private boolean levelChanged;

	private RewardData eventData;
	private GuildInfo levelData;
	private RoomInfo event;

	private com.badlogic.gdx.scenes.scene2d.ui.Label rareChestsLabel;
	private com.badlogic.gdx.scenes.scene2d.ui.Label legendaryChestsLabel;
	private com.badlogic.gdx.scenes.scene2d.ui.Image rareCheckBox;
	private com.badlogic.gdx.scenes.scene2d.ui.Image legendaryCheckBox;
	private com.badlogic.gdx.scenes.scene2d.ui.Label infoTimeLeftLabel;
	private com.badlogic.gdx.scenes.scene2d.ui.Label currentLevelLabel;
	private com.badlogic.gdx.scenes.scene2d.ui.Label nextLevelLabel;
	private CompositeActor claimButton;
	public RemoteImageActor finishedChestView;
	public RemoteImageActor activeChestView;
	private CompositeActor progressBar;
	private ProgressBarScript4 progressScript;

	/**
	 * Seconds gathered from frame deltas toward the next one-second tick.
	 */
	private float tickAccumulator;
	/**
	 * Seconds left in the whole event. While it is above eventDuration the event is in its active
	 * phase; below zero the event is requested again.
	 */
	private float timeRemaining;
	private float eventDuration;
	private boolean active;
	private boolean warned;

	public GuildEventPanel(GuildDialog dialog) {
		materialTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();
		materialScroll = new com.badlogic.gdx.scenes.scene2d.ui.ScrollPane(materialTable);
		// Only vertical scrolling is allowed, so the material list never pans sideways.
		materialScroll.setScrollingDisabled(true,false);
		this.dialog = dialog;
		layout = dialog.guildTable;
		bodyContainer = dialog.header;
		contentTable = dialog.membersTable;
		footerContainer = dialog.footer;
		bodyActor = MessageDispatcher.getGame().stage.createActor("guildEventBody");
		footerActor = MessageDispatcher.getGame().stage.createActor("guildEventFooter");
		infoActor = MessageDispatcher.getGame().stage.createActor("guildEventInfoBody");

		moreButton = (CompositeActor) footerActor.getItem("moreBtn");
		descriptionLabel = (com.badlogic.gdx.scenes.scene2d.ui.Label) bodyActor.getItem("description");
		descriptionLabel.setWrap(true);

		timeLeftLabel = (com.badlogic.gdx.scenes.scene2d.ui.Label) bodyActor.getItem("timeLeft");
		itemsCountLabel = (com.badlogic.gdx.scenes.scene2d.ui.Label) bodyActor.getItem("itemsCount");
		imageContainer = (CompositeActor) bodyActor.getItem("imageContainer");
		infoTimeLeftLabel = (com.badlogic.gdx.scenes.scene2d.ui.Label) infoActor.getItem("timeLeft");

		// The members table starts with the active layout until showEvent picks the real one.
		contentTable.clear();
		contentTable.add(bodyActor).row();
		contentTable.add(materialScroll);
	}

	public void refresh() {
		// Reapplying the current expanded flag makes the footer and the send states match the tab
		// now selected.
		dialog.infoTab.refresh();
		setExpanded(expanded);
	}

	public void setExpanded(boolean expanded){
		if (expanded) {
			expand();
		} else {
			collapse();
		}
	}

	public void expand(){
		expanded = true;
		// The footer container is shared with other tabs, so the footer is mounted only when tab
		// index 1 is selected; the expanded flag is still recorded for refresh.
		if (dialog.tabBar.getSelectedIndex() == 1) {
			footerContainer.addActor(footerActor);
			// Centres the footer horizontally and sizes the container to the footer plus a
			// 20-pixel margin converted to world units.
			footerActor.setX(footerContainer.getWidth() / 2 - footerActor.getWidth() / 2);
			footerContainer.setHeight(footerActor.getHeight() + GameContext.pixelsToWorldHeight(20));

			moreButton.clearListeners();
			moreButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
				@Override
				public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent actor, float x, float y) {
					super.clicked(actor, x, y);
				}
			});
		}

		// While expanded, every material widget's send action is disabled; collapse restores each
		// widget's own send state.
		for (String key: materialItems.keySet()) {
			materialItems.get(key).disableSend();
		}
		// Invalidating the dialog's table makes it lay out again after the footer height changed.
		layout.invalidate();
	}

	public void collapse(){
		expanded = false;
		if (dialog.tabBar.getSelectedIndex() == 1) {

			footerContainer.clear();
			footerContainer.setHeight(0);
		}

		for (String key: materialItems.keySet()) {
			materialItems.get(key).refreshSendState();
		}
		layout.invalidate();
	}

	public void registerListener(){
		// Sends the shared GetEventRequest with the listener below; the reply arrives through its
		// callbacks.
		MessageDispatcher.getGame().dispatchAction(listenerToken,listener);
	}

	private GetEventRequest listenerToken = new GetEventRequest();

	/**
	 * Each callback hands its work to postRunnable, which libGDX runs on the rendering thread,
	 * because the work changes scene actors.
	 */
	public ResponseCallback listener = new ResponseCallback() {
		@Override
		public void onResult(final Object data) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					RoomInfo roomInfo = (RoomInfo) data;
					showEvent(roomInfo);
					// Once the event is shown, the loader from finishEvent is hidden. The chat
					// history session, which finishEvent cancels, is joined and started again if
					// it is not joined.
					dialog.guildLoader.hideLoading();
					if (!dialog.chatTab.historyLoader.joined) {
						dialog.chatTab.historyLoader.join();
						dialog.chatTab.historyLoader.startSession();
					}
				}
			});

		}

		@Override
		public void onFailure(Object error) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					dialog.showConnectionError();
				}
			});
		}

		@Override
		public void onCancel(Object value) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					dialog.showConnectionError();
				}
			});
		}
	};

	public void showEvent(RoomInfo roomInfo) {
		event = roomInfo;

		// Total seconds left are the score plus a random 0 to 60 seconds; for example, a score of
		// 3700 and a random 20 give 3720.
		timeRemaining = (int) roomInfo.getScore() + com.badlogic.gdx.math.MathUtils.random(60);
		// The phase boundary comes from the room's max players. With 3600, the event stays in its
		// active phase while more than 3600 seconds remain.
		eventDuration = roomInfo.getMaxPlayers();

		// Branch order matters. The room's active flag selects the unavailable layout first;
		// otherwise time at or below eventDuration selects the finished layout, and time above it
		// the active layout. With 3720 and 3600 the active layout is built.
		if (roomInfo.active) {
			CompositeActor disabledActor = MessageDispatcher.getGame().stage.createActor("eventUnavailableItem");
			contentTable.clear();
			materialItems.clear();
			contentTable.add(disabledActor).row();
			((com.badlogic.gdx.scenes.scene2d.ui.Label) disabledActor.getItem("description")).setWrap(true);
			state = EventState.DISABLED;
		} else if (timeRemaining <= eventDuration) {
			active = true;

			contentTable.clear();
			materialItems.clear();
			contentTable.add(infoActor).row();

			finishedDescriptionLabel = (com.badlogic.gdx.scenes.scene2d.ui.Label) infoActor.getItem("description");
			finishedDescriptionLabel.setWrap(true);
			finishedItemsLabel = (com.badlogic.gdx.scenes.scene2d.ui.Label) infoActor.getItem("itemsCount");

			rareChestsLabel = (com.badlogic.gdx.scenes.scene2d.ui.Label) infoActor.getItem("chestsCount_0");
			legendaryChestsLabel = (com.badlogic.gdx.scenes.scene2d.ui.Label) infoActor.getItem("chestsCount_1");
			currentLevelLabel = (com.badlogic.gdx.scenes.scene2d.ui.Label) infoActor.getItem("currentLevel");
			nextLevelLabel = (com.badlogic.gdx.scenes.scene2d.ui.Label) infoActor.getItem("nextLevel");
			rareCheckBox = (com.badlogic.gdx.scenes.scene2d.ui.Image) infoActor.getItem("checkBox_0");
			legendaryCheckBox = (com.badlogic.gdx.scenes.scene2d.ui.Image) infoActor.getItem("checkBox_1");

			rareCheckBox.setVisible(false);
			legendaryCheckBox.setVisible(false);

			progressBar = (CompositeActor) infoActor.getItem("progressBar");
			progressScript = new ProgressBarScript4();
			progressBar.addScript(progressScript);

			CompositeActor chestImage = (CompositeActor) infoActor.getItem("imageContainer");

			// The previous remote image is released before a new one replaces it, so repeated
			// events don't keep old images.
			if (finishedChestView != null) {
				finishedChestView.release();
			}

			finishedChestView = new RemoteImageActor(roomInfo.roomId,chestImage.getWidth(),chestImage.getHeight());
			chestImage.clear();
			chestImage.addActor(finishedChestView);

			state = EventState.FINISHED;

			claimButton = (CompositeActor) infoActor.getItem("claimBtn");
			claimButton.addScript(new PressFeedbackScript());

			// The claim button starts untouchable and tinted red; updateEventData enables it once
			// the reward data permits a claim.
			claimButton.clearListeners();
			claimButton.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
			ActorTint.tintRedRecursive(claimButton);
			claimButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
				@Override
				public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent actor, float x, float y) {
					super.clicked(actor, x, y);
					// Each reward is granted only if updateEventData gave it a chest. After a
					// grant, the event level is marked claimed and the save is written; the button
					// then hides either way.
					if (rareReward.getChestVO() != null) {
						MessageDispatcher.getGame().gameData.grantBundle(rareReward,
								"GUILD_EVENT_FINISH");
						MessageDispatcher.getGame().gameData.markEventClaimed(eventData.getLevel());
						MessageDispatcher.getGame().dataSource.save();
					}
					if (legendaryReward.getChestVO() != null) {
						MessageDispatcher.getGame().gameData.grantBundle(legendaryReward,
								"GUILD_EVENT_FINISH");
						MessageDispatcher.getGame().gameData.markEventClaimed(eventData.getLevel());
						MessageDispatcher.getGame().dataSource.save();
					}
					claimButton.setVisible(false);
				}
			});

		} else{
			// The description text is taken from the room's owner id.
			descriptionLabel.setText(roomInfo.ownerId);
			active = true;
			contentTable.clear();
			materialTable.clear();
			materialItems.clear();
			contentTable.add(bodyActor).row();
			contentTable.add(materialScroll);

			// One progress widget per key in the player scores, seeded with that key's score;
			// updateEventData later sets its count from the reward map.
			for (String item: roomInfo.getPlayerScores().keySet()) {
				CompositeActor itemActor = MessageDispatcher.getGame().stage.createActor("guildEventMatItem");
				ItemProgressWidget materialItem = new ItemProgressWidget(item,itemActor);
				materialItem.setItem(item,roomInfo.getPlayerScores().get(item));
				materialTable.add(itemActor).row();
				materialItems.put(item,materialItem);
			}

			if (activeChestView != null) {
				activeChestView.release();
			}

			activeChestView = new RemoteImageActor(roomInfo.roomId,imageContainer.getWidth(),imageContainer.getHeight());
			imageContainer.clear();
			imageContainer.addActor(activeChestView);

			state = EventState.ACTIVE;
		}
	}

	public void updateEventData(RewardData rewardData){
		this.eventData = rewardData;
		// Data that arrives before any event is shown is only stored.
		if (state != EventState.UNDEFINED) {
			if (state == EventState.FINISHED) {
				rareCheckBox.setVisible(false);
				legendaryCheckBox.setVisible(false);
				finishedItemsLabel.setText("" + rewardData.getScore());
				if (rewardData.getScore() == 0) {
					finishedDescriptionLabel.setText(MessageDispatcher.localize("$CD_EVENT_FINISHED_TEXT"));
				}
				// Rewards scale with score. A score up to 3 gives that many rare chests; above 3
				// it gives 3 rare plus 1 legendary below 10, else 2. For example, 7 yields 3 rare
				// and 1 legendary, and 12 yields 3 and 2.
				if (rewardData.getScore() <= 3) {
					if (rewardData.getScore() > 0) {
						rareCheckBox.setVisible(true);
					}
					ChestListingVO vo = MessageDispatcher.getGame().saveData.chestListings.get("rare");
					rareReward.setsCoins("0");
					rareReward.setCrystals(0);
					rareReward.setChestVO(vo.getChest());
					rareReward.setChestQuantity(rewardData.getScore());
				} else {
					rareCheckBox.setVisible(true);
					legendaryCheckBox.setVisible(true);
					ChestListingVO vo = MessageDispatcher.getGame().saveData.chestListings.get("rare");
					ChestListingVO vo1 = MessageDispatcher.getGame().saveData.chestListings.get("legendary");
					rareReward.setsCoins("0");
					rareReward.setCrystals(0);
					rareReward.setChestVO(vo.getChest());
					rareReward.setChestQuantity(3);
					legendaryReward.setsCoins("0");
					legendaryReward.setCrystals(0);
					legendaryReward.setChestVO(vo1.getChest());
					legendaryReward.setChestQuantity(rewardData.getScore() < 10 ? 1 : 2);
				}
				rareChestsLabel.setText(rareReward.getChestQuantity() + "/3");
				legendaryChestsLabel.setText(legendaryReward.getChestQuantity() + "/2");

				// An already claimed level hides the button. Otherwise the button is shown, and
				// enabled only when the guild data reports no cheat flag and no cheat count and
				// the score is nonzero; every other case leaves it red and untouchable.
				if (MessageDispatcher.getGame().gameData.isEventClaimed(eventData.getLevel())) {
					claimButton.setVisible(false);
				} else {
					claimButton.setVisible(true);
					if (!dialog.guildData.isCheat() && dialog.guildData.getCheatCount() <= 0 && rewardData.getScore() != 0 && !MessageDispatcher.getGame().gameData.isEventClaimed(eventData.getLevel())) {
						claimButton.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.enabled);
						ActorTint.tintDefaultRecursive(claimButton);
					} else {
						claimButton.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
						ActorTint.tintRedRecursive(claimButton);
					}
				}
			} else {

				// This branch also runs in the DISABLED state, where these labels are off screen
				// and materialItems is empty.
				itemsCountLabel.setText("" + rewardData.getScore());
				updateTimers();

				for (String item : materialItems.keySet()) {
					materialItems.get(item).setCount(rewardData.getRewards().get(item));
				}

				// A rise over the last recorded score flags a notification and tries to open the
				// win dialog, which opens only if an experience change was already seen.
				if (lastCount != -1 && rewardData.getScore() > lastCount) {
					pendingNotify = true;
					dispatchLevelUp();
				}
				lastCount = rewardData.getScore();
			}
		}
	}

	public void updateLevel(GuildInfo levelData){
		// The first call only stores the data. Later calls flag a change when experience differs,
		// and store the new data before dispatchLevelUp so the dialog receives it.
		if (this.levelData != null && levelData.experience != this.levelData.experience) {
			levelChanged = true;
			this.levelData = levelData;
			dispatchLevelUp();
		}
		this.levelData = levelData;
	}

	/**
	 * levelData is stored after updateLevel runs, so updateLevel compares the new experience with
	 * the previously stored data.
	 */
	public void applyLevel(GuildInfo levelData) {
		updateLevel(levelData);
		this.levelData = levelData;
		// Only the finished layout sets up the progress bar and level labels. The next level shown
		// is the current one plus one, so level 4 shows 4 and 5.
		if (state == EventState.FINISHED) {
			progressScript.setProgress(levelData.getExperience(),levelData.getMaxExperience());
			currentLevelLabel.setText(""+levelData.getLevel());
			nextLevelLabel.setText(""+(levelData.getLevel()+1));
		}
	}

	public void dispatchLevelUp(){
		// Whichever of a score rise or an experience change arrives second opens the dialog with
		// the latest event, reward and level data.
		if (levelChanged && pendingNotify) {
			pendingNotify = false;
			levelChanged = false;
			MessageDispatcher.getGame().dialogManager.eventWinDialog.open();
			MessageDispatcher.getGame().dialogManager.eventWinDialog.showProgress(event, eventData, levelData);
		}
	}

	public void update(float delta){
		tickAccumulator += delta;
		// The accumulator resets to zero rather than subtracting one, so the leftover fraction is
		// dropped. Deltas of 0.4, 0.4 and 0.4 tick once at 1.2, then start again from zero.
		if (tickAccumulator >= 1f) {
			tickAccumulator = 0;
			tickTimer();
		}
	}

	public void tickTimer() {
		// The timer counts only while a guild exists and a finished or active layout has been
		// built at least once.
		if (dialog.hasGuild() && active) {
			timeRemaining-=1;
			// Past zero the event is requested again, and the time is clamped to zero for the
			// labels.
			if (timeRemaining < 0) {
				finishEvent();
				timeRemaining = 0;
			} else if (timeRemaining < eventDuration && !warned) {
				warned = true;
			}
			updateTimers();
		}
	}

	public void updateTimers() {
		// The body label shows the time left in the active phase and the info label shows the
		// total: with 3720 and 3600 they read 120 seconds and 3720 seconds.
		timeLeftLabel.setText(TimeCache.formatDaysHoursMinutesSeconds((int) (timeRemaining - eventDuration)));
		infoTimeLeftLabel.setText(TimeCache.formatDaysHoursMinutesSeconds((int) timeRemaining));
	}

	private void finishEvent(){
		// Shows the loader, stops the chat history session and requests the event again; on
		// success the listener reverses the first two.
		dialog.guildLoader.showLoading();
		dialog.chatTab.historyLoader.cancel();
		registerListener();
	}

	public void removeEvent() {
		// The claim record is cleared only if an event has been shown and its reward data arrived.
		if (event != null && eventData != null) {
			MessageDispatcher.getGame().gameData.clearEvent(eventData.getLevel());
			MessageDispatcher.getGame().dataSource.save();
		}
	}
}
