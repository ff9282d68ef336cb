/*
 * Shows a cage holding a coin or material reward after a block is destroyed in mine view, and
 * offers to claim it by watching a rewarded video. onMessage decides when to show the cage, and
 * showReward resets and animates the panel. The claim button dispatches a video request tagged
 * "CAGE_CHEST_RV", and the tagged grant or failure message leads to onRewardGranted or
 * onVideoFailed. Each showing halves the stored cage chance and restarts a scheduler timer whose
 * end sets the chance back to 25 and saves. The dialog leaves the camera and the world speed
 * alone.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.camera.CameraModeSystem;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.vo.MaterialVO;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.logic.UpgradeCostCalculator;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.ImageUtils;
import com.gartevik.demolisher.util.UiTextureCache;
import com.gartevik.demolisher.util.timer.TimerListener;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class RewardCageDialog extends BaseDialog implements MessageObserver, TimerListener {

    /**
     * The distance, in pixels, below their start that the cage and reward image are placed before
     * they slide in.
     */
    private final float referenceHeight = 800f;

    private Label descLabel;
    private CompositeActor throwButton;
    private CompositeActor claimButton;
    private Image cageImage;
    /**
     * Read once from the scene layout and used as the target of the slide-in animation.
     */
    private final float cageStartY;
    private Image rewardImage;
    private final float imageStartY;

    /**
     * Set by showReward and read later when the reward is granted; "coin" means cash, and any
     * other value is a material name.
     */
    private String rewardType;
    private int rewardAmount;

    public RewardCageDialog(DialogManager gameScreen, CompositeActor actor) {
        super(gameScreen, actor);
        MessageDispatcher.register(this);
        animatesCamera = false;
        pausesWorld = false;

        descLabel = actor.getItem("desc", Label.class);
        descLabel.getStyle().font.getData().markupEnabled = true;
        throwButton = actor.getItem("throwBtn", CompositeActor.class);
        // Throwing the cage away only closes the dialog, and nothing is granted.
        throwButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                close();
            }
        });
        claimButton = actor.getItem("claimBtn", CompositeActor.class);
        claimButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onWatchVideo();
            }
        });
        cageImage = actor.getItem("cage", Image.class);
        cageStartY = cageImage.getY();
        rewardImage = actor.getItem("img", Image.class);
        imageStartY = rewardImage.getY();

    }

    private void onWatchVideo() {
        descLabel.setVisible(false);
        // Players with purchases keep the buttons visible while the video runs; for all other
        // players the buttons are hidden.
        if (!getUnderwaterGame().gameData.hasPurchases()) {
            claimButton.setVisible(false);
            throwButton.setVisible(false);
        }
        // This tag is matched against the data of the video result messages in onMessage.
        MessageDispatcher.dispatch("WATCH_VIDEO_CHEST", "CAGE_CHEST_RV");
    }

    private void onRewardGranted() {
        // A grant that arrives after the dialog has closed adds nothing.
        if (!shown) {
            return;
        }
        // The reward is added before the exit animation, which only shows it flying to the HUD.
        if (rewardType.equals("coin")) {
            getUnderwaterGame().gameData.addCash(rewardAmount);
        } else {
            getUnderwaterGame().gameData.addMaterial(rewardType, rewardAmount);
        }
        animateOut();
    }

    private void onVideoFailed() {
        close();

        //show info dialog
        getUnderwaterGame().dialogManager.infoDialog.show(MessageDispatcher.localize("$CD_SOMETHING_WENT_WRONG"), MessageDispatcher.localize("$CD_ERROR"));
    }

    @Override
    public void init(CompositeActor actor) {
        super.init(this.actor);
    }

    public void act(float delta) {

    }

    public void dispose() {

    }

    public void showReward(String rewardType, int rewardAmount) {
        // A second reward that arrives while one is shown is dropped instead of replacing the
        // current one.
        if (shown) {
            return;
        }

        // open runs first, so the dialog is on screen and the listed other dialogs are closed
        // before the view is set up.
        super.open();

        this.rewardType = rewardType;
        this.rewardAmount = rewardAmount;

        updateRewardView();
        // resetLayout must come before animateIn, because animateIn slides the images up from the
        // lowered positions that resetLayout sets.
        resetLayout();
        animateIn();
        startTimer();

        // Places the dialog 10 pixels, in world height, above the vertical center of the stage,
        // because open does not center it.
        setActorY(getUnderwaterGame().stage.getHeight() / 2f - actor.getHeight() / 2f + GameContext.pixelsToWorldHeight(10));
    }

    public void close() {
        super.close();
    }

    /**
     * Each showing halves the chance, for example 25, then 12.5, then 6.25, until the timer end
     * sets it back to 25.
     */
    private void startTimer() {
        //start new timer for showing this cage
        getUnderwaterGame().gameData.setCageChance(getUnderwaterGame().gameData.getCageChance() / 2f);
        // Cancelling first keeps a single timer under this key, so every showing restarts the full
        // 86400 count.
        getUnderwaterGame().gameData.getScheduler().cancelTimer("REWARD_CAGE_SHOW_TIMER_KEY");
        getUnderwaterGame().gameData.getScheduler().addTimer("REWARD_CAGE_SHOW_TIMER_KEY", 86400, this);
    }

    private void updateRewardView() {
        TextureRegion textureRegion;
        if (rewardType.equals("coin")) {
            textureRegion = getUnderwaterGame().projectManager.getTextureRegion("ui-main-coin-icon");
        } else {
            textureRegion = UiTextureCache.findRegion(rewardType);
        }
        ImageUtils.applyRegion(rewardImage, textureRegion);
        // Centers the reward on the cage using the region's pixel size; for example, a cage at x
        // 100 and 200 wide with a region 64 wide gives x 168.
        rewardImage.setPosition(cageImage.getX() + cageImage.getWidth() / 2f - textureRegion.getRegionWidth() / 2, cageImage.getY() + cageImage.getHeight() / 2f - textureRegion.getRegionHeight() / 2);

        //update text
        MaterialVO vo = getUnderwaterGame().saveData.materials.get(rewardType);

        // The material looked up above is read only for non-coin rewards.
        String rewardTitle = rewardType.equals("coin") ? MessageDispatcher.localize("$CD_CURRENCY_COIN") :
                MessageDispatcher.localize(vo.getTitle());
        descLabel.setText(MessageDispatcher.localize("$O2D_LBL_REWARD_CAGE_DESC", rewardAmount, rewardTitle.toUpperCase()));
    }

    private void animateIn() {
        Interpolation.SwingOut interpolation = Interpolation.swingOut;
        // Both images rise from their lowered positions to their start positions over 0.7 with
        // swing-out while fading in; the label and the buttons fade in after a delay of 1.
        cageImage.addAction(Actions.sequence(Actions.parallel(Actions.fadeIn(0.7f), Actions.moveTo(cageImage.getX(), cageStartY, 0.7f, interpolation))));
        rewardImage.addAction(Actions.sequence(Actions.parallel(Actions.fadeIn(0.7f), Actions.moveTo(rewardImage.getX(), imageStartY, 0.7f, interpolation))));
        descLabel.addAction(Actions.sequence(Actions.delay(1f), Actions.fadeIn(0.7f)));
        throwButton.addAction(Actions.sequence(Actions.delay(1f), Actions.fadeIn(0.7f)));
        claimButton.addAction(Actions.sequence(Actions.delay(1f), Actions.fadeIn(0.7f)));
    }

    private void animateOut() {
        // The cage fades out first; then coins or the item fly from the reward image, the image is
        // hidden, and the dialog closes.
        cageImage.addAction(Actions.sequence(Actions.fadeOut(1f), Actions.run(new Runnable() {
            @Override
            public void run() {
                if (rewardType.equals("coin")) {
                    getUnderwaterGame().hudLayer.spawnCoins(rewardImage, rewardAmount);
                } else {
                    getUnderwaterGame().hudLayer.animateItem(rewardImage);
                }
                rewardImage.setVisible(false);
                close();
            }
        })));
    }

    private void resetLayout() {
        descLabel.clearActions();
        // Pending actions are cleared and alpha is set to zero so that a new showing starts
        // hidden, even if the last animation was cut short.
        descLabel.getColor().a = 0f;
        descLabel.setVisible(true);
        throwButton.clearActions();
        throwButton.getColor().a = 0f;
        throwButton.setVisible(true);
        claimButton.clearActions();
        claimButton.getColor().a = 0f;
        claimButton.setVisible(true);

        cageImage.clearActions();
        cageImage.setVisible(true);
        cageImage.getColor().a = 0f;
        cageImage.setPosition(cageImage.getX(), cageStartY - GameContext.pixelsToWorldHeight(referenceHeight));
        rewardImage.clearActions();
        rewardImage.setVisible(true);
        rewardImage.getColor().a = 0f;
        rewardImage.setPosition(rewardImage.getX(), imageStartY - GameContext.pixelsToWorldHeight(referenceHeight));
    }

    @Override
    public String[] getMessages() {
        return new String[]{"BLOCK_DESTROYED_NO_TRIGGER", "REWARD_WATCH_VIDEO_CHEST", "REWARDED_VIDEO_SHOW_FAIL", "SCHEDULER_REPORT_REQUEST"};
    }

    @Override
    public void onMessage(String type, Object data) {
        if (type.equals("BLOCK_DESTROYED_NO_TRIGGER")) {
            // A roll happens only in mine view, only past segment 5, and only when a rewarded
            // video is available.
            if (getUnderwaterGame().getGameScreen().mapView.getMode().equals(CameraModeSystem.ViewMode.MINE)) {
                if (getUnderwaterGame().gameData.getMineData().currentSegment <= 5) {
                    return;
                }
                if (MainGame.platformBridge.isRewardedVideoAvailable()) {
                    // MathUtils.random(100) returns an int from 0 to 100, so with a chance of 25
                    // the values 0 to 24 show the cage, which is 25 of 101 rolls. A second roll
                    // from 0 to 9 then picks one material instead of coins.
                    if (MathUtils.random(100) < getUnderwaterGame().gameData.getCageChance()) {
                        //reward
                        if (MathUtils.random(100) < 10) {
                            //material
                            showReward(getUnderwaterGame().saveData.getRandomMaterialName(), 1);
                        } else {
                            //coins
                            int coinAmount = (int) (UpgradeCostCalculator.getExperience(getUnderwaterGame().gameData.getCurrentLevel() + 1) * 0.7f);
                            // The coin amount is 70 percent of the experience for the next level,
                            // rounded down by the int cast; for example, 1000 gives 700.
                            showReward("coin", coinAmount);
                        }
                    }
                }

            }
        } else if (type.equals("REWARD_WATCH_VIDEO_CHEST")) {
            if (((String) data).equals("CAGE_CHEST_RV")) {
                onRewardGranted();
            }
        } else if (type.equals("REWARDED_VIDEO_SHOW_FAIL")) {
            if (((String) data).equals("CAGE_CHEST_RV")) {
                onVideoFailed();

            }
        } else if (type.equals("SCHEDULER_REPORT_REQUEST")) {
            String id = (String) data;
            if (id.equals("REWARD_CAGE_SHOW_TIMER_KEY")) {
                // Reattaches this dialog as the listener of the cage timer when the scheduler asks
                // for it, so that onTimerEnd is reached.
                getUnderwaterGame().gameData.getScheduler().setTimerListener("REWARD_CAGE_SHOW_TIMER_KEY", this);
            }
        }
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[0];
    }

    @Override
    public void onTimerEnd(String key) {
        getUnderwaterGame().gameData.setCageChance(25f);
        getUnderwaterGame().dataSource.save();
    }
}
