/*
 * Shows a modal quantity picker for one material, backed by a slider script on the "amountChanger"
 * actor. init wires the layout items once. showBuy or showSell then opens the dialog, stores the
 * caller's callback, computes the slider's upper bound and shows the material's icon and title
 * over the game overlay. Pressing OK hands the slider value to the stored callback and closes the
 * dialog.
 */
package com.gartevik.demolisher.ui.dialogs.guild;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.gartevik.demolisher.actorscripts.PressFeedbackScript;
import com.gartevik.demolisher.actorscripts.SliderScript;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.ui.dialogs.BaseDialog;
import com.gartevik.demolisher.util.ImageUtils;
import com.gartevik.demolisher.util.UiTextureCache;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class AmountDialog extends BaseDialog {
    private Label nameLabel;
    private Image materialImage;
    private SliderScript amountChanger;
    private CompositeActor amountChangerActor;
    public CompositeActor okButton;
    /**
     * Replaced by each showBuy or showSell call and left set after the dialog closes.
     */
    private AmountCallback callback;

    public AmountDialog(DialogManager dialogManager, CompositeActor window) {
        super(dialogManager, window);
    }

    @Override
    public void init(CompositeActor window) {
        super.init(window);
        nameLabel = ((Label) window.getItem("nameLbl"));
        materialImage = (Image) window.getItem("img");
        materialImage.setOrigin(Align.center);

        okButton = (CompositeActor) window.getItem("okBtn");
        PressFeedbackScript pressFeedbackScript = new PressFeedbackScript();
        okButton.addScript(pressFeedbackScript);

        amountChanger = new SliderScript();
        amountChangerActor = ((CompositeActor) window.getItem("amountChanger"));
        amountChangerActor.addScript(amountChanger);

        // With no callback stored, a click leaves the dialog open and reports nothing.
        okButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (callback != null) {
                    callback.onAmountChosen(amountChanger.getValue());
                    close();
                }
            }
        });
    }

    /**
     * `capasity - res` is the free room, and the bound is the smaller of that and the stock held
     * in game data. For example, `capasity` 100 and `res` 30 give 70, and a stock of 50 then caps
     * the slider at 50. The slider starts at 0.
     */
    public void showBuy(String string, int capasity, int res, AmountCallback callback) {
        super.open();

        amountChanger.setValue(0);
        this.callback = callback;
        int max = capasity - res;

        int finalMax;
        if (MessageDispatcher.getGame().gameData.getMaterialAmount(string) < max)
            finalMax = MessageDispatcher.getGame().gameData.getMaterialAmount(string);
        else
            finalMax = max;

        amountChanger.setValue(0);
        amountChanger.setMaxValue(finalMax);
        setMaterial(string);

        game.showOverlay();
    }

    /**
     * Starts the slider at 1. The bound is `val` unless `multi * val` exceeds the cash count, in
     * which case it is cash divided by `multi`, rounded down. For example, `val` 10, `multi` 25
     * and cash 200 give 250 > 200, so the bound is 8.
     */
    public void showSell(String string, int val, int multi, AmountCallback callback) {
        super.open();
        this.callback = callback;

        amountChanger.setValue(1);
        int capasity = getUnderwaterGame().gameData.getCash().getCount();
        int max;

        if (multi * val > capasity) {
            max = capasity / multi;
        } else {
            max = val;
        }
        amountChanger.setMaxValue(max);
        setMaterial(string);

        game.showOverlay();
    }

    /**
     * The id serves both as the icon region name and as the key into the save data's materials
     * map, so it must be present in that map.
     */
    private void setMaterial(String materialId) {
        ImageUtils.applyRegion(materialImage, UiTextureCache.findRegion(materialId));
        nameLabel.setText(MessageDispatcher.getGame().saveData.materials.get(materialId).getTitle());
    }

    public interface AmountCallback {
        public void onAmountChosen(int amount);
    }
}
