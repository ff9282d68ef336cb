/*
 * Shows a fixed bundle offer of crystals and rare chests. Each open loads the offer layout into
 * the container and resets the offer values to their defaults. It then writes those values into
 * the labels. The buy button only plays the click sound.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class OfferDialog extends BaseDialog{

    /**
     * These values are reset by setDefaults on every open and are read only by updateLabels.
     */
    private int crystalCount;
    private int chestCount;
    private float price;
    private float fullPrice;

    private Label descLabel;
    private Label crystalsLabel;
    private Label chestLabel;
    private Label saveLabel;
    private Label crystalsCountLabel;
    private Label chestsCountLabel;

    private CompositeActor buyButton;
    private CompositeActor container;


    public OfferDialog(DialogManager dialogManager, CompositeActor dialogActor) {
        super(dialogManager, dialogActor);
    }


    @Override
    public void init(final CompositeActor dialogActor) {
        super.init(dialogActor);
        container = (CompositeActor) dialogActor.getItem("container");
        buyButton = (CompositeActor) dialogActor.getItem("buyBtn");
        buyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
            }
        });
    }

    @Override
    public void open() {
        super.open();
        // Order matters here. loadContent assigns the label fields and setDefaults sets the
        // counts, and updateLabels reads both. Running updateLabels earlier would hit unassigned
        // labels or show zeros.
        loadContent("offerDialogContent_0");
        setDefaults();
        updateLabels();
    }

    private void loadContent(String name){
        CompositeActor offerActor = getUnderwaterGame().stage.createActor(name);
        container.addActor(offerActor);
        // Centers the content in the container: a 600-wide container and a 400-wide actor give x =
        // 300 - 200 = 100, and the same rule applies for y.
        offerActor.setX(container.getWidth()/2-offerActor.getWidth()/2);
        offerActor.setY(container.getHeight()/2-offerActor.getHeight()/2);

        descLabel = (Label) offerActor.getItem("desc");
        descLabel.setWrap(true);
        // The bracketed color tags are label markup, drawn as colors only when markup is enabled
        // on the label's font.
        descLabel.setText("DROP [#22d3f1]30[] BASIC RESOURCES, " +
                "WITH [#22d3f1]10%[] " +
                "CHANCE OF [#ffd800]RARE[] ITEM");

        crystalsLabel = (Label) offerActor.getItem("crystalsLbl");
        chestLabel = (Label) offerActor.getItem("chestLbl");
        saveLabel = (Label) offerActor.getItem("saveLbl");
        crystalsCountLabel = (Label) offerActor.getItem("crystalsCountLbl");
        chestsCountLabel = (Label) offerActor.getItem("chestsCountLbl");

    }

    private void updateLabels(){
        // With the defaults this shows 200 as a colored number before CRYSTALS, while
        // crystalsCountLabel shows just "200" and chestsCountLabel shows "X3".
        crystalsLabel.setText("[#22d3f1]"+crystalCount+"[] CRYSTALS");
        chestLabel.setText("[#22d3f1]"+chestCount+"[] RARE CHESTS");
        // String concatenation prints the float 9.99f as "9.99".
        saveLabel.setText(""+price);
        crystalsCountLabel.setText(""+crystalCount);
        chestsCountLabel.setText("X"+chestCount);
    }

    private void setDefaults(){
        crystalCount = 200;
        chestCount = 3;
        price = 9.99f;
        fullPrice = 29.99f;
    }
}
