/*
 * Runs an expedition building's dialog. init builds the layout from the "expeditionBuildingDialog"
 * scene actor and wires the start button, page arrows and claim button, and the first activate
 * fills in the description, title and price. While the script reports a running expedition, act
 * calls tickTimer once per second; it shows the scheduler's remaining time and recounts the
 * unlocked story pages. The arrows page through those pages, and the last page reveals the reward
 * item. Claiming grants the discovery, crystals and a chest, then returns the dialog to its
 * pre-start state.
 */
package com.gartevik.demolisher.ui.dialogs.buildings;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.ChestVO;
import com.gartevik.demolisher.data.vo.PriceVO;
import com.gartevik.demolisher.data.vo.expedition.DiscoveryData;
import com.gartevik.demolisher.data.vo.expedition.ExpeditionData;
import com.gartevik.demolisher.logic.building.scripts.CaveExpeditionBuildingScript;
import com.gartevik.demolisher.logic.building.scripts.PortalExpeditionBuildingScript;
import com.gartevik.demolisher.logic.building.scripts.UranExpeditionBuildingScript;
import com.gartevik.demolisher.ui.SpineActor;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.TimeCache;
import com.gartevik.demolisher.util.timer.TimerListener;
import com.gartevik.demolisher.widgets.FinishTimerButton;
import com.gartevik.demolisher.widgets.VoxPlayButton;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class ExpeditionDialog<T extends ExpeditionBuildingScript> extends BuildingDialog<T> {

	private CompositeActor dialogActor;
	private CompositeActor rewardItem;
	private CompositeActor buttonHolder;

	private CompositeActor leftBlock;
	private CompositeActor rightBlock;
	private FinishTimerButton startButton;
    private CompositeActor imageHolder;
    private Label paginationLabel;
    private Label rewardedItemLabel;
    private Image rewardImage;

    private MainGame game;
    private CompositeActor rightArrow;
    private CompositeActor leftArrow;

    private Label textLabel;
    private Label titleLabel;
	/**
	 * Page total including the closing page that shows the final text, so it is one more than the
	 * stored page list; pages are numbered from 1.
	 */
	private int pageCount;
	/**
	 * How many pages the time passed has opened, capped at pageCount; the right arrow cannot move
	 * past it.
	 */
	private int unlockedPages;
	/**
	 * Page shown now, 1-based; 0 means no page has been opened and the cave description is
	 * showing.
	 */
	private int currentPage;
	/**
	 * Seconds accumulated in act since the last tick, reset to 0 when it reaches one second.
	 */
	private float elapsedTime;
    private Image timePointer;
    private Label timeLabel;
    /**
     * Milliseconds of the last right-arrow click or dialog activation, used to throttle activity
     * registration.
     */
    private long lastClickTime;
    /**
     * Highest page opened since the last claim; it only grows, so each page is reported once.
     */
    private int maxReadPage;
    /**
     * Scheduler key for this building's expedition timer, built from the building's uID plus the
     * start action suffix; remaining time is looked up with it.
     */
    private String expeditionId;

    /**
     * Full duration from the stored expedition data; stays 0 until initTimer or showTotalTime
     * finds that data.
     */
    private int totalTime;
    private ChestVO rewardChest;
	/**
	 * Counts first-time setups in activate; only the value 0 triggers the setup.
	 */
	private int initialized;
    private String expeditionType;
    private SpineActor expeditionTimer;
    private VoxPlayButton mediaView;
    private CompositeActor claimBtn;

    public ExpeditionDialog(T script) {
		super(script);
	}

	@Override
	public void init() {
		super.init();
        // The type names the spine animation set for the timer figure and picks its position
        // below; Cave and Uran scripts share the explorer figure.
        if (script instanceof CaveExpeditionBuildingScript) {
            expeditionType = "explorer";
        } else if (script instanceof PortalExpeditionBuildingScript) {
            expeditionType = "bot-scientist";
        } else if (script instanceof UranExpeditionBuildingScript) {
            expeditionType = "explorer";
        }

		game = MessageDispatcher.getGame();
		dialogActor = game.stage.createActor("expeditionBuildingDialog");
		content.addActor(dialogActor);
		content.setWidth(dialogActor.getWidth());
		content.setHeight(dialogActor.getHeight());
		rewardItem = (CompositeActor) dialogActor.getItem("rewardItem");
        imageHolder = (CompositeActor) rewardItem.getItem("imageHolder");

        rewardImage = (Image) imageHolder.getItem("img");
        rewardedItemLabel = (Label) rewardItem.getItem("rewardedItemText");
        rewardedItemLabel.setWrap(true);
        claimBtn = (CompositeActor) rewardItem.getItem("claimBtn");

        rightBlock = (CompositeActor) dialogActor.getItem("rightBlock");

        leftBlock = (CompositeActor) dialogActor.getItem("leftBlock");

        textLabel = (Label) leftBlock.getItem("text");

        titleLabel = (Label) dialogActor.getItem("title");

		paginationLabel = (Label) dialogActor.getItem("pagination");
		paginationLabel.setText("");

        rightArrow = (CompositeActor) dialogActor.getItem("rightArrow");
        rightArrow.setOrigin(1);


        leftArrow = (CompositeActor) dialogActor.getItem("leftArrow");
        // Both arrows start dimmed and untouchable; they are enabled only once an expedition has
        // unlocked pages.
        disableArrow(rightArrow);
        disableArrow(leftArrow);


		buttonHolder = (CompositeActor) dialogActor.getItem("buttonHolder");

        timeLabel = (Label) rightBlock.getItem("time");
        timePointer = (Image) rightBlock.getItem("timePointer");

        expeditionTimer = new SpineActor(expeditionType);
        rightBlock.addActor(expeditionTimer);

        if (expeditionType.equals("explorer")) {
            expeditionTimer.setPosition(GameContext.pixelsToWorldWidth(57), -GameContext.pixelsToWorldHeight(5));
        } else if (expeditionType.equals("bot-scientist")) {
            expeditionTimer.setPosition(GameContext.pixelsToWorldWidth(70), GameContext.pixelsToWorldHeight(5));
        }

        // Pivot at the bottom centre so the pointer turns like a clock hand in tickTimer.
        timePointer.setOrigin(timePointer.getWidth() / 2, 0);

        expeditionId = ((ExpeditionBuildingScript) script).getBuilding().uID + ((ExpeditionBuildingScript) script).getStartActionSuffix();
		// The button runs its timer under the script's scheduler key and reports timer events to
		// the script, which is cast to TimerListener.
		startButton = new FinishTimerButton(game, MessageDispatcher.localize("$CD_LBL_START"), GameContext.pixelsToWorldWidth(110), 300, ((ExpeditionBuildingScript) script).getSchedulerKey(), (TimerListener) script);
        // Must come after startButton is created, since it passes the stored duration to it when
        // an expedition is already recorded.
        initTimer();

		buttonHolder.addActor(startButton);

		// onStart calls startExpedition before showTotalTime, which reads the progress's
		// expedition id to find the duration to count down.
		startButton.setCallback(new FinishTimerButton.FinishCallback() {
			@Override
			public void onStart() {
                ((ExpeditionBuildingScript) script).startExpedition();

                expeditionTimer.playAnimation("walking");

				showTotalTime();

				textLabel.setText(MessageDispatcher.localize("$EXPEDITION_INIT_TEXT"));
			}

			@Override
			public void onComplete() {
				// One extra tick on completion refreshes the clock label and the unlocked pages
				// without waiting for act.
				tickTimer();
			}
		});

        // Reopening mid-expedition resumes the walking animation; otherwise the figure idles.
        if (((ExpeditionBuildingScript) script).getProgress().isRunning()) {
            expeditionTimer.playAnimation("walking");
        } else {
            expeditionTimer.playAnimation("idle");
        }

        CompositeActor mediaBtn = (CompositeActor) rewardItem.getItem("mediaBtn");
        mediaView = new VoxPlayButton();
        mediaBtn.addScript(mediaView);

        // With an expedition id stored but not running, the reward data is loaded and the start
        // button stays hidden until a claim shows it again.
        if (((ExpeditionBuildingScript) script).getProgress().getExpeditionId() != null) {
            if (!((ExpeditionBuildingScript) script).getProgress().isRunning()) {
                loadExpeditionData();
                startButton.setVisible(false);
            }
            updateUnlockedPages();
            animateRightArrow();
            if (unlockedPages > 0) {
                enableArrow(rightArrow);
            }
        }

        claimBtn.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent actor, float x, float y) {
                super.clicked(actor, x, y);

                MessageDispatcher.getGame().lifecycle.playSound("button_click");

                // The shown reward image is hidden and flown to the HUD at once; the chest and gem
                // follow in the delayed sequence below.
                rewardImage.setVisible(false);
                claimBtn.setVisible(false);
                game.hudLayer.animateItem(rewardImage);

                // Read before claimReward runs, and this stored value is what the discovery lookup
                // uses.
                String expeditionKey = ((ExpeditionBuildingScript) script).getProgress().getExpeditionId();

                ((ExpeditionBuildingScript) script).claimReward();

                final Image rewardGem;
                final boolean rewarded;
                final DiscoveryData discovery = game.gameData.findDiscoveryByItem(expeditionKey);
                // addDiscovery decides whether crystals are paid; the gem image exists only in
                // that case, and otherwise the start price is refreshed instead.
                rewarded = game.gameData.addDiscovery(discovery);
                if (rewarded) {
                    game.gameData.addCrystals(discovery.getReward(), "Expedition");
                    rewardGem = new Image(game.projectManager.getTextureRegion("ui-main-gem-icon"));
                    rewardGem.setPosition(rewardItem.getWidth() / 2 - rewardGem.getWidth() / 2, rewardItem.getHeight() / 2 - rewardGem.getHeight() / 2);
                } else {
                    updateStartPrice();
                    rewardGem = null;
                }

                // Every claim also adds one chest from the "basic" listing, whether or not the
                // discovery paid out.
                rewardChest = game.saveData.chestListings.get("basic").getChest();
                final Image chestIcon = new Image(new TextureRegionDrawable(game.projectManager.getTextureRegion(rewardChest.getRegion())));
                chestIcon.setPosition(rewardItem.getWidth() / 2 - chestIcon.getWidth() / 2, rewardItem.getHeight() / 2 - chestIcon.getHeight() / 2);
                game.gameData.addChest(rewardChest);

                ((ExpeditionBuildingScript) script).checkCaveCollapse();

                // Saved right away, before the 1.5 seconds of reward animations below run.
                game.dataSource.save();

                // After 0.75 s the chest icon flies to the HUD, after another 0.75 s the gem flies
                // with the crystal amount if rewarded, then the dialog resets. Each icon is added
                // to rewardItem, handed to the HUD animation, then removed from rewardItem.
                rewardItem.addAction(Actions.sequence(Actions.delay(.75f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        rewardItem.addActor(chestIcon);
                        game.hudLayer.animateItem(chestIcon);
                        chestIcon.remove();
                    }
                }), Actions.delay(.75f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (rewarded) {
                            rewardItem.addActor(rewardGem);
                            game.hudLayer.animateReward(rewardGem, discovery.getReward());
                            rewardGem.remove();
                        }
                    }
                }), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Reset: page counters back to 0, arrows dimmed, cave description shown
                        // and the start button offered again.
                        rewardItem.setVisible(false);
                        claimBtn.setVisible(true);
                        rewardImage.setVisible(true);
                        maxReadPage = 0;
                        currentPage = 0;
                        unlockedPages = 0;
                        disableArrow(leftArrow);
                        disableArrow(rightArrow);
                        textLabel.setText(((ExpeditionBuildingScript) script).getCaveDescription());
                        paginationLabel.setText("");
                        startButton.setVisible(true);
                    }
                })));
            }
        });

        leftArrow.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent actor, float x, float y) {
                super.clicked(actor, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");

                // Going back stops at page 1; the reward item hides because it is shown only on
                // the last page.
                if (((ExpeditionBuildingScript) script).getProgress().getExpeditionId() != null && currentPage > 1) {
                    currentPage -= 1;
                    updatePageText();
                    rewardItem.setVisible(false);
                    if (currentPage == 1) {
                        disableArrow(leftArrow);
                    }
                    enableArrow(rightArrow);
                }
            }
        });

        rightArrow.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent actor, float x, float y) {
                super.clicked(actor, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");

                if (((ExpeditionBuildingScript) script).getProgress().getExpeditionId() != null) {
                    // Forward moves only up to unlockedPages; with unlockedPages 2, a click on
                    // page 2 leaves the page as it is but still counts for activity timing.
                    if (currentPage < unlockedPages) {
                        currentPage += 1;
                        markPageRead(currentPage);
                        updatePageText();
                        if (currentPage == unlockedPages) {
                            disableArrow(rightArrow);
                        }
                        if (currentPage == pageCount) {
                            rewardItem.setVisible(true);
                        }
                        if (currentPage > 1) {
                            enableArrow(leftArrow);
                        }
                    }
                    // Activity registers only when 3.5 s have passed since the previous click or
                    // activation; lastClickTime updates on every click, so clicking at shorter
                    // intervals registers nothing.
                    if (System.currentTimeMillis() - lastClickTime >= 3500) {
                        game.gameData.registerActivity();
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

	}

    /**
     * The image is sized to the texture region's pixel size and centred in imageHolder; the media
     * button shows only when the data has a media id.
     */
    private void loadExpeditionData() {
        ExpeditionData data = game.saveData.expeditions.get(((ExpeditionBuildingScript) script).getProgress().getExpeditionId());
        TextureRegion textureRegion = game.projectManager.getTextureRegion(data.getRegion());
        rewardImage.setDrawable(new TextureRegionDrawable(textureRegion));
        rewardImage.setWidth(textureRegion.getRegionWidth());
        rewardImage.setHeight(textureRegion.getRegionHeight());
        rewardImage.setPosition(imageHolder.getWidth() / 2 - rewardImage.getWidth() / 2, imageHolder.getHeight() / 2 - rewardImage.getHeight() / 2);
        rewardedItemLabel.setText(data.getTitle());
        if (data.getMedia() != null) {
            mediaView.setVoxId(data.getMedia());
            mediaView.show();
        } else {
            mediaView.hide();
        }
    }

    /**
     * Raises the read mark only for a new page, rechecks the arrow pulse and dispatches
     * EXPEDITION_PAGE_READ with that page; revisiting an earlier page sends nothing.
     */
    private void markPageRead(int page) {
        if (page > maxReadPage) {
            maxReadPage = page;
            animateRightArrow();
            if (maxReadPage == pageCount) {
            }
            MessageDispatcher.dispatch("EXPEDITION_PAGE_READ", "expedition_id", ((ExpeditionBuildingScript) script).getProgress().getExpeditionId(), "page_number", maxReadPage);
        }
    }

    /**
     * Half alpha plus disabled touch, so clicks on the arrow are ignored.
     */
    private void disableArrow(CompositeActor arrow) {
        arrow.getColor().a = 0.5f;
        arrow.setTouchable(Touchable.disabled);
    }

    private void enableArrow(CompositeActor arrow) {
        arrow.getColor().a = 1;
        arrow.setTouchable(Touchable.enabled);
    }

    /**
     * Also starts the button's countdown, where initTimer only sets the total; both do nothing
     * when no data is stored for the expedition id.
     */
    private void showTotalTime() {
        if (game.saveData.expeditions.get(((ExpeditionBuildingScript) script).getProgress().getExpeditionId()) != null) {
            totalTime = game.saveData.expeditions.get(((ExpeditionBuildingScript) script).getProgress().getExpeditionId()).getTime();
            startButton.startTimer(totalTime);
        }
    }

    private void initTimer() {
        if (game.saveData.expeditions.get(((ExpeditionBuildingScript) script).getProgress().getExpeditionId()) != null) {
            totalTime = game.saveData.expeditions.get(((ExpeditionBuildingScript) script).getProgress().getExpeditionId()).getTime();
            startButton.setTotalTime(totalTime);
        }
    }

    /**
     * Page pageCount shows the final text; pages 1 to pageCount-1 map to list indices 0 onward.
     * With 3 stored pages, page 4 of 4 is the final text.
     */
    private void updatePageText() {
        textLabel.setWrap(true);
        if (currentPage == pageCount) {
            textLabel.setText(game.saveData.expeditions.get(((ExpeditionBuildingScript) script).getProgress().getExpeditionId()).getFinalText());
        } else {
            textLabel.setText(game.saveData.expeditions.get(((ExpeditionBuildingScript) script).getProgress().getExpeditionId()).getPages().get(currentPage - 1));
        }
        paginationLabel.setText(currentPage + " OF " + pageCount);
    }

    private void updateUnlockedPages() {
        pageCount = game.saveData.expeditions.get(((ExpeditionBuildingScript) script).getProgress().getExpeditionId()).getPages().size + 1;
        // The scheduler's remaining seconds; subtracting them from totalTime gives the time
        // passed.
        float elapsedSeconds = game.gameData.getScheduler().getRemainingTime(expeditionId);
        // pages unlock evenly over the expedition's total time
        unlockedPages = (int) ((totalTime - elapsedSeconds) / ((float) totalTime / (float) pageCount));
        // Example: totalTime 600 and 3 stored pages give pageCount 4 and 150 s per page; with 250
        // s remaining, 350 / 150 = 2.33 truncates to 2. The cap takes effect only when remaining
        // time is negative.
        if (unlockedPages > pageCount) {
            unlockedPages = pageCount;
        }
        paginationLabel.setText(currentPage + " OF " + pageCount);
        // Enables the right arrow when unlocked pages lie beyond the current one; disabling is
        // left to the arrow listeners.
        if (currentPage < unlockedPages) {
            enableArrow(rightArrow);
        }
        animateRightArrow();
    }

    /**
     * Pulses the arrow to 1.2 scale and back, then re-queues itself while unread unlocked pages
     * exist; clearActions stops repeated calls from stacking loops, and the loop ends once
     * maxReadPage catches up.
     */
    public void animateRightArrow() {
        if (maxReadPage < unlockedPages) {
            rightArrow.clearActions();
            rightArrow.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, .25f), Actions.scaleTo(1, 1, .2f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    animateRightArrow();
                }
            })));
        }
    }

	@Override
	public void act(float delta) {
		super.act(delta);

        // Ticks at most once per frame once a full second has built up; any fraction above one
        // second is dropped by resetting to 0.
        if (((ExpeditionBuildingScript) script).getProgress().isRunning()) {
            elapsedTime += delta;
            if (elapsedTime >= 1) {
                elapsedTime = 0;
                tickTimer();
            }
        }
	}

    private void tickTimer() {
        int ride = (int) game.gameData.getScheduler().getRemainingTime(expeditionId);
        String time = TimeCache.formatClock(ride);
        timeLabel.setText(time);
        // A quarter turn per tick, so the pointer completes a circle every four ticks.
        timePointer.setRotation(timePointer.getRotation() + 90);

        updateUnlockedPages();
    }

    /**
     * Puts the dialog in the finished state: completes the button's progress, idles the figure,
     * recounts pages, shows the reward data and sets the clock to zero.
     */
    public void resetExpedition() {
        startButton.completeProgress();
        expeditionTimer.playAnimation("idle");
        updateUnlockedPages();
        loadExpeditionData();
        startButton.setVisible(false);
        timeLabel.setText(TimeCache.formatClock(0));
    }

    @Override
	public void activate() {
		super.activate();
        lastClickTime = System.currentTimeMillis();

        // Later openings keep whatever page state the dialog already has.
        if (initialized == 0) {
            textLabel.setWrap(true);
            textLabel.setText(((ExpeditionBuildingScript) script).getCaveDescription());
            // Upper-cased with the project's locale rather than the default one.
            titleLabel.setText(((ExpeditionBuildingScript) script).getCaveTitle().toUpperCase(game.projectManager.getLocale()));
            updateStartPrice();
            initialized++;
            ((ExpeditionBuildingScript) script).checkCaveCollapse();
        }

	}

	@Override
	public void refresh() {

	}

	@Override
	public void updateLevel() {

	}

	public void updateStartPrice() {
        PriceVO price = ((ExpeditionBuildingScript) script).getExpeditionPrice();
		startButton.setPrice(price);
	}

	public void hideStartButton() {
		startButton.setVisible(false);
	}

}
