/*
 * Asks the player to confirm spending crystals to finish a timer. init must run before show: it
 * wires the finish button and attaches a FinishCostScript that supplies the crystal price. show
 * opens the dialog, points that script at a timer key and stores the callback. A finish click
 * closes the dialog, then either charges the price, saves and calls the callback, or, when the
 * player is short of crystals, shows an OK dialog whose confirm opens the shop.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.widgets.FinishCostScript;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class BoostDialog2 extends BaseDialog {
    private Label titleLabel8;
    private Label descriptionLabel;


    public interface Callback {
        void onConfirm();
    }
    /**
     * Set by each show call and read only in the finish click handler, so show must have been
     * called before the button is pressed.
     */
    private Callback callback;

    /**
     * Created once in init and retargeted by every show call through setTimerKey; the click
     * handler asks it for the current cost twice, once to check and once to spend.
     */
    private FinishCostScript boostScript;

    public BoostDialog2(DialogManager dialogManager, CompositeActor dialog) {
        super(dialogManager, dialog);
    }

    @Override
    public void init(CompositeActor dialog) {
        super.init(dialog);
        final MainGame game = MessageDispatcher.getGame();
        titleLabel8 = (Label) dialog.getItem("titleLbl");

        descriptionLabel = (Label) dialog.getItem("description");
        descriptionLabel.setWrap(true);

        CompositeActor finishBtn = (CompositeActor) dialog.getItem("finishBtn");

        boostScript = new FinishCostScript();

        finishBtn.addScript(boostScript);
        finishBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");

                // Closing before the balance check means both outcomes leave this dialog closed,
                // whether the boost is bought or the not-enough-crystals prompt appears.
                close();

                if (game.gameData.hasCrystals(boostScript.getCrystalCost())) {

                    game.gameData.spendCrystals(boostScript.getCrystalCost(), "APPLAY_BOOST");
                    // Persists the reduced balance before the caller's onConfirm runs.
                    game.dataSource.save();

                    callback.onConfirm();

                } else {
                    game.dialogManager.okConfirmDialog.show(
                            MessageDispatcher.localize("$CD_LBL_YOU_HAVE_NOT_ENOUGHT_CRYSTALS_SHOP"),
                            MessageDispatcher.localize("$CD_LBL_NOT_ENOUGH_CRYSTALS"),
                            new ConfirmDialog.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    game.dialogManager.shopDialog.open();
                                }
                            });
                }
            }
        });

    }

    public void show(String timerKey, String title, String description, Callback callback) {
        super.open();
        this.callback = callback;
        boostScript.setTimerKey(timerKey);
        // Upper-cases with the project manager's locale rather than the JVM default.
        titleLabel8.setText(title.toUpperCase(MessageDispatcher.getGame().projectManager.getLocale()));
        descriptionLabel.setText(description);
    }
}
