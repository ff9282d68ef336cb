/*
 * Prices finishing a running scheduler timer in crystals and sells that instant finish on click.
 * The cost is recomputed from the timer's remaining time at setup, on every act call and again at
 * click time, so the label and the charge follow the countdown. A click either completes the
 * timer, spends the crystals and fires the optional CompleteCallback, or, if the player is short,
 * shows a confirm dialog that leads to the shop. setTimerKey must name the timer for any of this
 * to price the right countdown.
 */
package com.gartevik.demolisher.widgets;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.RemoteConfigConst;
import com.gartevik.demolisher.ui.dialogs.ConfirmDialog;
import com.gartevik.demolisher.util.MathHelper;
import com.gartevik.demolisher.util.timer.TimerScheduler;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class FinishCostScript implements IActorScript {
    private com.uwsoft.editor.renderer.scene2d.CompositeActor root;
    private Label titleLabel;
    private Image crystalImage;
    private Label countLabel;
    private CompleteCallback callback;

    private TimerScheduler timerModel;

    private final float minTime = 0;
    private final float dayLength = 60 * 60 * 24;
    /**
     * Both cost bounds are read from remote config once per instance, when the field initialisers
     * run.
     */
    private final float minCost = RemoteConfigConst.getConstFloatValue("finish_crystal_cost_min_value");
    private final float maxCost =  RemoteConfigConst.getConstFloatValue("finish_crystal_cost_max_value");

    private String timerKey = "";
    private MainGame game;


    /**
     * The game must already be reachable through MessageDispatcher, since the shared scheduler is
     * taken from its game data here.
     */
    public FinishCostScript() {
        game = MessageDispatcher.getGame();
        timerModel = game.gameData.getScheduler();
    }

    @Override
    public void init(CompositeActor root) {
        this.root = root;
        titleLabel = (Label) root.getItem("textLbl");
        crystalImage = (Image) root.getItem("crystalImg");
        countLabel = (Label) root.getItem("countLbl");

        // Shows a starting price at once; act keeps it current afterwards.
        countLabel.setText(Integer.toString(getCrystalCost()));

        root.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                // The cost is read before completeTimer runs, so the charge matches the remaining
                // time at the moment of the click.
                int cost = getCrystalCost();
                // With too few crystals nothing is spent and the timer keeps running; only the
                // dialog is shown, and confirming it opens the shop.
                if (game.gameData.hasCrystals(cost)) {
                    timerModel.completeTimer(timerKey);
                    game.gameData.spendCrystals(cost, "FINISH_NOW");
                    if (callback != null) {
                        callback.onComplete();
                    }
                } else {
                    /* show dialog */
                    game.dialogManager.okConfirmDialog.show(MessageDispatcher.localize("$CD_LBL_YOU_HAVE_NOT_ENOUGHT_CRYSTALS_SHOP"), MessageDispatcher.localize("$CD_LBL_NOT_ENOUGH_CRYSTALS"), new ConfirmDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            game.dialogManager.shopDialog.open();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void act(float delta) {
        // Rewritten every frame because the remaining time, and with it the price, keeps changing.
        countLabel.setText(Integer.toString(getCrystalCost()));
    }

    @Override
    public void dispose() {

    }

    /**
     * Key of the scheduler timer that is priced and completed; it starts empty.
     */
    public void setTimerKey(String key) {
        this.timerKey = key;
    }

    /**
     * Passes the remaining time with the range 0 to 86400 and the remote-config cost bounds to
     * MathHelper.remap; MathUtils.ceil turns the result into the int cost.
     */
    public int getCrystalCost() {
        return MathUtils.ceil(MathHelper.remap(timerModel.getRemainingTime(timerKey), minTime, dayLength, minCost, maxCost));
    }


    /**
     * Optional; it is only fired after a successful purchase, and clearCallback removes it.
     */
    public void setCallback(CompleteCallback callback) {
        this.callback = callback;
    }

    public void clearCallback() {
        this.callback = null;
    }

    public interface CompleteCallback {
        void onComplete();
    }
}
