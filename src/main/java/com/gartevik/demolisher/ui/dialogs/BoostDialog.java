/*
 * Shows a dialog offering a blueprint's boost for crystals and charges for it when the player
 * confirms. show fills the title, description and price from the blueprint's BoostVO and stores
 * the caller's listener. The button listener added once in init then closes the dialog. It either
 * runs that listener and spends the crystals, or offers the shop when the balance is short. price
 * and callback are shared between show and the listener, so show has to run before the button is
 * clicked.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.BoostVO;
import com.gartevik.demolisher.data.vo.BuildingBluePrintVO;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.util.GameContext;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class BoostDialog extends BaseDialog {

    private Label titleLabel2;
    private Label descLabel;
    private Label priceLabel;
    private Image boostIcon;
    private CompositeActor button;
    private BoostVO boost;
    /**
     * Crystal cost of the boost on display; set by show and read again at click time for both the
     * balance check and the charge.
     */
    private int price;
    /**
     * Set by each show; the click listener calls it, so it must be set before any click.
     */
    private ConfirmListener callback;

    public BoostDialog(DialogManager game, CompositeActor actor) {
        super(game, actor);
    }

    @Override
    public void init(final CompositeActor _actor) {
        super.init(_actor);

        final MainGame mainGame = MessageDispatcher.getGame();

        titleLabel2 = (Label) _actor.getItem("titleLbl");
        descLabel = (Label) _actor.getItem("description");
        descLabel.setWrap(true);

        button = (CompositeActor) _actor.getItem("setBtn");
        boostIcon = (Image) button.getItem("icon");
        priceLabel = (Label) button.getItem("text");

        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                // Closing comes first, so the dialog goes away whether or not the player can pay.
                close();
                if (mainGame.gameData.hasCrystals(price)) {
                    // The listener runs before the crystals are spent, and save then persists the
                    // lowered balance.
                    callback.onConfirm();
                    mainGame.gameData.spendCrystals(price, "APPLAY_BOOST");
                    mainGame.dataSource.save();
                } else {
                    // Short of crystals: nothing is charged, and confirming this OK dialog opens
                    // the shop.
                    mainGame.dialogManager.okConfirmDialog.show(MessageDispatcher.localize("$CD_LBL_YOU_HAVE_NOT_ENOUGHT_CRYSTALS_SHOP"),
                            MessageDispatcher.localize("$CD_LBL_NOT_ENOUGH_CRYSTALS"), new ConfirmDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            mainGame.dialogManager.shopDialog.open();
                        }
                    });
                }
            }
        });
    }

    public void show(BuildingBluePrintVO blueprintVO, ConfirmListener callback) {
        super.open();
        this.callback = callback;

        // Upper-cased with the project locale, so case mapping follows the current language.
        titleLabel2.setText((blueprintVO.name + " " + MessageDispatcher.localize("$O2D_LBL_BOOST")).toUpperCase(MessageDispatcher.getGame().projectManager.getLocale()));

        boost = blueprintVO.boost;

        descLabel.setText(boost.getDescription());

        price = boost.getBoostPrice();
        priceLabel.setText("" + Integer.toString(price));
        priceLabel.layout();

        com.badlogic.gdx.graphics.g2d.BitmapFontCache layout = new com.badlogic.gdx.graphics.g2d.BitmapFontCache(priceLabel.getStyle().font);

        // A separate font cache measures the price text in the label's font; the x and y passed do
        // not affect the width, and with wrapping off (8 is Align.left) it is the whole line's
        // width.
        float textWidth = layout.setText(priceLabel.getText(), com.badlogic.gdx.Gdx.graphics.getWidth() / 2, com.badlogic.gdx.Gdx.graphics.getHeight() / 2, 50.0F, 8, false).width;

        // center the price text and icon together on the button
        priceLabel.setX(button.getWidth() / 2 - textWidth / 2 + boostIcon.getWidth() * boostIcon.getScaleX() / 2);
        // Example: a button 200 wide, text 40 and icon 30 at scale 1 give label x 100 - 20 + 15 =
        // 95 and icon x 95 - 30 - gap, so icon, gap and text sit roughly about the button's
        // centre.
        boostIcon.setX(priceLabel.getX() - boostIcon.getWidth() * boostIcon.getScaleX() - GameContext.pixelsToWorldWidth(5));
        game.showOverlay();
        game.hideOverlay();
    }

    public interface ConfirmListener {
        public void onConfirm();
    }
}
