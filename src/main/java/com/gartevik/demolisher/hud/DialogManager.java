/*
 * Builds the game's dialogs from scene library items and tracks the open ones in a stack, with a
 * shared dark overlay placed just under a chosen z-index. init() finds the dialog container and
 * creates the overlay, so it must run before any overlay method; createDialogs() then builds each
 * dialog, handing it this manager and a freshly built actor. pushDialog and removeDialog keep the
 * stack in opening order, and a click on the overlay closes the top dialog when it pauses the
 * world. As a message observer it also shows buffered notices one at a time and, under fixed
 * conditions, opens the rating dialog.
 */
package com.gartevik.demolisher.hud;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.MessageBuffer;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.stage.GameStage;
import com.gartevik.demolisher.camera.CameraModeSystem;
import com.gartevik.demolisher.ui.dialogs.guild.AmountDialog;
import com.gartevik.demolisher.ui.dialogs.guild.GuildMessageDialog;
import com.gartevik.demolisher.ui.dialogs.buildings.BuildingUpgradeDialog;
import com.gartevik.demolisher.ui.dialogs.BotActionsDialog;
import com.gartevik.demolisher.ui.dialogs.BuilderDialog;
import com.gartevik.demolisher.ui.dialogs.ResourceChooserDialog;
import com.gartevik.demolisher.ui.dialogs.SpellUpgradeDialog;
import com.gartevik.demolisher.ui.dialogs.UpgradeDialog;
import com.gartevik.demolisher.ui.dialogs.TextDialog;
import com.gartevik.demolisher.ui.dialogs.LogDialog;
import com.gartevik.demolisher.ui.dialogs.MiningCountDialog;
import com.gartevik.demolisher.ui.dialogs.ChestDialog;
import com.gartevik.demolisher.ui.dialogs.OfflineResourceDialog;
import com.gartevik.demolisher.ui.dialogs.ConfirmDialog;
import com.gartevik.demolisher.ui.dialogs.QuestDialog;
import com.gartevik.demolisher.ui.dialogs.ReviewDialog;
import com.gartevik.demolisher.ui.dialogs.ReportDialog;
import com.gartevik.demolisher.ui.dialogs.RewardCageDialog;
import com.gartevik.demolisher.ui.dialogs.ShopDialog;
import com.gartevik.demolisher.ui.dialogs.BaseDialog;
import com.gartevik.demolisher.ui.dialogs.OfferDialog;
import com.gartevik.demolisher.ui.dialogs.SpellTreeDialog;
import com.gartevik.demolisher.ui.dialogs.MessageDialog;
import com.gartevik.demolisher.ui.dialogs.TradeDialog;
import com.gartevik.demolisher.ui.dialogs.TradeLocationDialog;
import com.gartevik.demolisher.ui.dialogs.FreeChestDialog;
import com.gartevik.demolisher.ui.dialogs.WarehouseDialog;
import com.gartevik.demolisher.ui.dialogs.ResourceShopDialog;
import com.gartevik.demolisher.ui.dialogs.ChemistryResourceDialog;
import com.gartevik.demolisher.ui.dialogs.RecipeDialog;
import com.gartevik.demolisher.ui.dialogs.ChestDialog2;
import com.gartevik.demolisher.ui.dialogs.CounterDialog;
import com.gartevik.demolisher.ui.dialogs.RenameBuildingDialog;
import com.gartevik.demolisher.ui.dialogs.CreateGuildDialog;
import com.gartevik.demolisher.ui.dialogs.ElectricityDialog;
import com.gartevik.demolisher.ui.dialogs.BoostDialog2;
import com.gartevik.demolisher.ui.dialogs.GiftDialog;
import com.gartevik.demolisher.ui.dialogs.InviteRewardDialog;
import com.gartevik.demolisher.ui.dialogs.PlainDialog;
import com.gartevik.demolisher.ui.dialogs.GuildMemberDialog;
import com.gartevik.demolisher.ui.dialogs.EmptyDialog;
import com.gartevik.demolisher.ui.dialogs.InfoDialog;
import com.gartevik.demolisher.ui.dialogs.InviteFriendDialog;
import com.gartevik.demolisher.ui.dialogs.InviteAcceptedDialog;
import com.gartevik.demolisher.ui.dialogs.LanguageSelectDialog;
import com.uwsoft.editor.renderer.data.CompositeItemVO;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class DialogManager implements MessageObserver {
	public MessageDialog supportCaseDialog;

	public InfoDialog infoDialog;
	/**
	 * Built from the same "infoDialog" library item as infoDialog, but with its own separate actor
	 * instance.
	 */
	public CounterDialog popupInfoDialog;

	public ReportDialog reportIssueDialog;

	public TextDialog lockDialog;

	public com.gartevik.demolisher.ui.dialogs.ConfirmDialog2 confirmDialog;

	public SpellTreeDialog spellUpgradeDialog;

	public WarehouseDialog warehouseDialog;

	public ShopDialog shopDialog;

	public QuestDialog questsDialog;

	public com.gartevik.demolisher.ui.dialogs.guild.InfoDialog selectDialog;

	public com.gartevik.demolisher.ui.dialogs.guild.GuildDialog guildDialog;

	public com.gartevik.demolisher.ui.dialogs.ChangeNameDialog changeNameDialog;

	public com.gartevik.demolisher.ui.dialogs.guild.GuildDialog2 guildInfoDialog;

	public LogDialog logDialog;

	public RecipeDialog recipeListDialog;

	public ChemistryResourceDialog recipeListPopupDialog;

	public ResourceShopDialog recipeBuyListDialog;

	public com.gartevik.demolisher.ui.dialogs.BoostDialog applyBoostDialog;

	public BoostDialog2 finishNowDialog;

	public InviteRewardDialog giftClaimDialog;

	public ChestDialog2 confirmPurchaseDialog;

	public com.gartevik.demolisher.ui.dialogs.guild.GuildMessageDialog createMessageDialog;

	public com.gartevik.demolisher.ui.dialogs.guild.WarehouseDialog resourceRequestDialog;

	public ConfirmDialog okConfirmDialog;

	public SpellUpgradeDialog simpleUpgradeDialog;

	public UpgradeDialog panelUpgradeDialog;

	public com.gartevik.demolisher.ui.dialogs.buildings.BuildingUpgradeDialog buildingUpgradeDialog;

	public InviteFriendDialog inviteFriendsDialog;

	public InviteAcceptedDialog inviteRewardDialog;

	public com.gartevik.demolisher.ui.dialogs.BotActionsDialog builderLearnedActionListDialog;

	public com.gartevik.demolisher.ui.dialogs.BuilderDialog builderActionListDialog;

	public GiftDialog giftBundleDialog;

	public FreeChestDialog videoChestDialog;

	public OfferDialog specialOfferDialog;

	public LanguageSelectDialog languagesDialog;

	public PlainDialog playServicesMenu;

	public EmptyDialog gameCenterMenu;

	public TradeLocationDialog tradeLocationsListDialog;

	public TradeDialog tradeItemsListDialog;

	public com.gartevik.demolisher.ui.dialogs.ResourceChooserDialog botChooseResourceDialog;

	public RewardCageDialog rewardCageDialog;

	public ReviewDialog rateDialog;

	public ChestDialog needItemDialog;

	public GuildMemberDialog guildMemberDialog;

	public AmountDialog setCountDialog;

	public com.gartevik.demolisher.ui.dialogs.guild.GuildProgressDialog eventWinDialog;

	public com.gartevik.demolisher.ui.dialogs.guild.GuildRewardDialog eventRewardDialog;

	public CreateGuildDialog editGuildDialog;

	public ElectricityDialog electricityUsageDialog;

	public MiningCountDialog miningMenuDialog;

	public RenameBuildingDialog editBotDialog;

	public OfflineResourceDialog offlineResMultiplierDialog;

	/**
	 * A one-pixel black image stretched over the stage; it stays hidden and ignores touches until
	 * showOverlay is called.
	 */
	private Image overlay;

	public CompositeActor mainContainer;

	/**
	 * Set from outside this class; showOverlay and updateOverlayZIndex place the overlay one step
	 * below this index.
	 */
	public int overlayZIndex = 0;

	/**
	 * Open dialogs in order, with the last element on top; pushDialog keeps each dialog in it at
	 * most once.
	 */
	private Array<BaseDialog> dialogStack = new Array<>();

	/**
	 * Holds the current scene actor; game.game reaches the main game object and its project
	 * manager.
	 */
	public GameStage game;

	/**
	 * Registration happens at once, so handled messages can arrive before init or createDialogs
	 * has run, while onMessage uses infoDialog and rateDialog.
	 */
	public DialogManager(GameStage game) {
		this.game = game;
		MessageDispatcher.register(this);
	}

	public void init() {
		mainContainer = (CompositeActor) game.currentActor.getItem("mainDialogContainer");
		// childrenOnly lets dialogs inside the container receive touches while the container's own
		// empty area does not catch them.
		mainContainer.setTouchable(Touchable.childrenOnly);
		createOverlay();
	}

	/**
	 * Each dialog gets a newly built actor from createDialogActor, so dialogs that name the same
	 * library item still never share one actor.
	 */
	public void createDialogs() {

		infoDialog = new InfoDialog(this, createDialogActor("infoDialog"));
		infoDialog.show();

		supportCaseDialog = new MessageDialog(this, createDialogActor("supportCaseDialog"));
		supportCaseDialog.show();

		reportIssueDialog = new ReportDialog(this, createDialogActor("reportIssueDialog"));
		reportIssueDialog.show();

		popupInfoDialog = new CounterDialog(this, createDialogActor("infoDialog"));
		popupInfoDialog.show();

		lockDialog = new TextDialog(this, createDialogActor("lockDialog"));
		lockDialog.show();

		confirmDialog = new com.gartevik.demolisher.ui.dialogs.ConfirmDialog2(this, createDialogActor("confirmDialog"));
		confirmDialog.show();

		okConfirmDialog = new ConfirmDialog(this, createDialogActor("okConfirmDialog"));
		okConfirmDialog.show();

		rateDialog = new ReviewDialog(this, createDialogActor("rateDialog"));
		rateDialog.show();

		warehouseDialog = new WarehouseDialog(this, createDialogActor("warehouseDialog"));
		warehouseDialog.show();

		spellUpgradeDialog = new SpellTreeDialog(this, createDialogActor("spellUpgradeDialog"));
		spellUpgradeDialog.show();

		giftClaimDialog = new InviteRewardDialog(this, createDialogActor("giftClaimDialog"));
		giftClaimDialog.show();

		shopDialog = new ShopDialog(this, createDialogActor("shopDialog"));
		shopDialog.show();

		questsDialog = new QuestDialog(this, createDialogActor("questsDialog"));
		questsDialog.show();

		selectDialog = new com.gartevik.demolisher.ui.dialogs.guild.InfoDialog(this, createDialogActor("selectDialog"));
		selectDialog.show();

		guildDialog = new com.gartevik.demolisher.ui.dialogs.guild.GuildDialog(this, createDialogActor("guildDialog"));
		guildDialog.show();

		changeNameDialog = new com.gartevik.demolisher.ui.dialogs.ChangeNameDialog(this, createDialogActor("changeNameDialog"));
		changeNameDialog.show();

		guildInfoDialog = new com.gartevik.demolisher.ui.dialogs.guild.GuildDialog2(this, createDialogActor("guildInfoDialog"));
		guildInfoDialog.show();

		logDialog = new LogDialog(this, createDialogActor("logDialog"));
		logDialog.show();

		// Uses the same library item as recipeListPopupDialog below, each with a separate actor.
		recipeListDialog = new RecipeDialog(this, createDialogActor("recipeListPopupDialog"));
		recipeListDialog.show();

		recipeListPopupDialog = new ChemistryResourceDialog(this, createDialogActor("recipeListPopupDialog"));
		recipeListPopupDialog.show();

		recipeBuyListDialog = new ResourceShopDialog(this, createDialogActor("recipeBuyListPopupDialog"));
		recipeBuyListDialog.show();

		applyBoostDialog = new com.gartevik.demolisher.ui.dialogs.BoostDialog(this, createDialogActor("applyBoostDialog"));
		applyBoostDialog.show();

		finishNowDialog = new BoostDialog2(this, createDialogActor("finishNowDialog"));
		finishNowDialog.show();

		confirmPurchaseDialog = new ChestDialog2(this, createDialogActor("confirmPurchaiseDialog"));
		confirmPurchaseDialog.show();

		panelUpgradeDialog = new UpgradeDialog(this, createDialogActor("levelUpgradeDialog"));
		panelUpgradeDialog.show();

		simpleUpgradeDialog = new SpellUpgradeDialog(this, createDialogActor("levelUpDialog"));
		simpleUpgradeDialog.show();

		createMessageDialog = new GuildMessageDialog(this, createDialogActor("createMessageDialog"));
		createMessageDialog.show();

		resourceRequestDialog = new com.gartevik.demolisher.ui.dialogs.guild.WarehouseDialog(this, createDialogActor("resourceRequesDialog"));
		resourceRequestDialog.show();

		buildingUpgradeDialog = new BuildingUpgradeDialog(this, createDialogActor("buildingUpgradeDialog"));
		buildingUpgradeDialog.show();

		inviteFriendsDialog = new InviteFriendDialog(this, createDialogActor("inviteFriendsDialog"));
		inviteFriendsDialog.show();

		inviteRewardDialog = new InviteAcceptedDialog(this, createDialogActor("inviteRewardDialog"));
		inviteRewardDialog.show();

		builderLearnedActionListDialog = new BotActionsDialog(this, createDialogActor("builderLearnedActionListDialog"));
		builderLearnedActionListDialog.show();

		builderActionListDialog = new BuilderDialog(this, createDialogActor("builderActionListDialog"));
		builderActionListDialog.show();

		giftBundleDialog = new GiftDialog(this, createDialogActor("giftBundleDialog"));
		giftBundleDialog.show();

		videoChestDialog = new FreeChestDialog(this, createDialogActor("videoChestDialog"));
		videoChestDialog.show();

		specialOfferDialog = new OfferDialog(this, createDialogActor("specialOfferDialog"));
		specialOfferDialog.show();

		languagesDialog = new LanguageSelectDialog(this, createDialogActor("languagesDialog"));
		languagesDialog.show();

		tradeLocationsListDialog = new TradeLocationDialog(this, createDialogActor("tradeLocationsListDialog"));
		tradeLocationsListDialog.show();

		tradeItemsListDialog = new TradeDialog(this, createDialogActor("tradeItemsListDialog"));
		tradeItemsListDialog.show();

		botChooseResourceDialog = new ResourceChooserDialog(this, createDialogActor("botChooseResourceDialog"));
		botChooseResourceDialog.show();

		needItemDialog = new ChestDialog(this, createDialogActor("needItemDialog"));
		needItemDialog.show();

		rewardCageDialog = new RewardCageDialog(this, createDialogActor("rewardCageDialog"));
		rewardCageDialog.show();

		guildMemberDialog = new GuildMemberDialog(this, createDialogActor("guildUserInfoDialog"));
		guildMemberDialog.show();

		setCountDialog = new AmountDialog(this, createDialogActor("setCountDialog"));
		setCountDialog.show();

		eventWinDialog = new com.gartevik.demolisher.ui.dialogs.guild.GuildProgressDialog(this, createDialogActor("eventWinDialog"));
		eventWinDialog.show();

		eventRewardDialog = new com.gartevik.demolisher.ui.dialogs.guild.GuildRewardDialog(this, createDialogActor("eventRewardDialog"));
		eventRewardDialog.show();

		electricityUsageDialog = new ElectricityDialog(this, createDialogActor("electricityUsageDialog"));
		electricityUsageDialog.show();

		editBotDialog = new RenameBuildingDialog(this, createDialogActor("editBotDialog"));
		editBotDialog.show();

		miningMenuDialog = new MiningCountDialog(this, createDialogActor("miningMenuDialog"));
		miningMenuDialog.show();

		editGuildDialog = new CreateGuildDialog(this, createDialogActor("editGuildDialog"));
		editGuildDialog.show();

		offlineResMultiplierDialog = new OfflineResourceDialog(this, createDialogActor("offlineResMultiplierDialog"));
		offlineResMultiplierDialog.show();

		// iOS and desktop get gameCenterMenu and every other platform gets playServicesMenu; the
		// field not chosen stays null, so code using either must expect null.
		if (MessageDispatcher.getGame().gameData.isIos() || Gdx.app.getType() == Application.ApplicationType.Desktop) {
			gameCenterMenu = new EmptyDialog(this, createDialogActor("gameCenterMenu"));
			gameCenterMenu.show();
		} else {
			playServicesMenu = new PlainDialog(this, createDialogActor("playServicesMenu"));
			playServicesMenu.show();
		}
	}

	/**
	 * Builds a new CompositeActor on every call, using the game's project manager for its assets.
	 */
	private CompositeActor createDialogActor(String id) {
		CompositeItemVO compositeItemVO = getLibraryItem(id);
		return new CompositeActor(compositeItemVO, game.game.projectManager);
	}

	public boolean hasPendingDialogs() {
		return dialogStack.size > 0;
	}

	private void createOverlay() {

		// A 1x1 black texture is enough because setScale below stretches it by the stage's width
		// and height, and alpha 0.8 dims what lies beneath.
		Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		pixmap.setColor(Color.BLACK);
		pixmap.fillRectangle(0, 0, 1, 1);
		Texture texture = new Texture(pixmap, Pixmap.Format.RGBA8888, false);

		overlay = new Image(texture);

		overlay.setScale(game.getWidth(), game.getHeight());
		overlay.getColor().a = 0.8f;

		overlay.setVisible(false);
		overlay.setTouchable(Touchable.disabled);

		// Added to the dialog container, so its z-index orders it among the dialogs there.
		mainContainer.addActor(overlay);

		// The Texture has already taken the pixel data, so the pixmap can be disposed here.
		pixmap.dispose();

		overlay.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// Only the top dialog is considered, and it closes only if its pausesWorld flag is
				// set; otherwise the click does nothing.
				BaseDialog dialog = getTopDialog();

				if (dialog != null) {
					if (dialog.pausesWorld) dialog.close();
				}
			}
		});
	}


	public void showOverlay() {
		overlay.setVisible(true);
		overlay.setTouchable(Touchable.enabled);

		// Example: overlayZIndex 3 puts the overlay at z-index 2, while 0 clamps it to 0 instead
		// of giving -1.
		if (overlayZIndex - 1 >= 0) {
			overlay.setZIndex(overlayZIndex - 1);
		} else {
			overlay.setZIndex(0);
		}
		// Alpha is reset to 0.8 on every show, whatever was set through getOverlayActor.
		overlay.getColor().a = 0.8f;

		// The main game's initialized flag stays false while the overlay is up; hideOverlay sets
		// it back to true.
		game.game.initialized = false;
	}

	public void hideOverlay() {
		overlay.setVisible(false);
		overlay.setTouchable(Touchable.disabled);
		game.game.initialized = true;
	}

	public void updateOverlayZIndex() {
		// Unlike showOverlay, an overlayZIndex of 0 leaves the overlay's current z-index unchanged
		// rather than moving it to 0.
		if (overlayZIndex > 0) {
			overlay.setZIndex(overlayZIndex - 1);
		}
	}

	public BaseDialog getTopDialog() {
		// Returns null on an empty stack, which the overlay click handler checks for.
		return dialogStack.size == 0 ? null : dialogStack.get(dialogStack.size - 1);
	}

	public void pushDialog(BaseDialog dialog) {
		// Removing first, by identity, moves a dialog that is already open to the top instead of
		// adding it twice.
		dialogStack.removeValue(dialog, true);
		dialogStack.add(dialog);
	}

	public void removeDialog(BaseDialog dialog) {
		// Compares by identity; a dialog not in the stack is ignored.
		dialogStack.removeValue(dialog, true);
	}


	public CompositeItemVO getLibraryItem(String name) {

		game.game.projectManager.getProjectVO();

		// Returns the library item stored under name; createDialogActor builds each dialog's actor
		// from it.
		return game.game.projectManager.getProjectVO().libraryItems.get(name);
	}

	public void closeAllDialogs() {

		// Going from the top down keeps the loop valid if close() removes that dialog from the
		// stack, because only the already-visited entries after it shift.
		for (int i = dialogStack.size - 1; i >= 0; i--) {
			dialogStack.get(i).close();
		}
	}

	public Actor getOverlayActor() {
		return overlay;
	}

	@Override
	public String[] getMessages() {
		return new String[]{"GAME_STARTED", "INFO_DIALOG_CLOSED", "MODE_TARGETED"};
	}

	private void showNotice() {

		// Takes one buffered message per call; null means none is waiting and no dialog opens.
		String message = MessageBuffer.popMessage();
		if (message != null)
			infoDialog.show(message, "NOTICE");
	}

	@Override
	public void onMessage(String message, Object data) {
		// Together with the next check, this shows queued notices one at a time: the first when
		// the game starts and each next one when INFO_DIALOG_CLOSED arrives.
		if (message.equals("GAME_STARTED")) {
			showNotice();
		}
		if (message.equals("INFO_DIALOG_CLOSED")) {
			showNotice();
		}
		if (message.equals("MODE_TARGETED")) {
			// data must be a ViewMode here, or the cast throws ClassCastException.
			CameraModeSystem.ViewMode mode = (CameraModeSystem.ViewMode) data;
			// The rating dialog opens only when ReviewDialog.reviewShown is false,
			// ReviewDialog.isSuppressed() returns true, the mode is CROSSROAD, the stored "rated"
			// flag is false and currentSegment is at least 4; for example, segment 3 skips it and
			// segment 4 opens it.
			if (!ReviewDialog.reviewShown && ReviewDialog.isSuppressed() && mode.equals(CameraModeSystem.ViewMode.CROSSROAD)) {
				if (!MessageDispatcher.getGame().dataSource.getBoolean("rated") && MessageDispatcher.getGame().gameData.getMineData().currentSegment >= 4) {
					rateDialog.open();
				}
			}
		}
	}

	@Override
	public MessageMode[] getModes() {
		return new MessageMode[0];
	}
}
