/*
 * Shows a reward with a description, an item count and an image, and empties the labels on every
 * open. init looks up the claim button, the image and the labels once. The claim listener only
 * passes the click on to ClickListener, and close only delegates to the base class.
 */
package com.gartevik.demolisher.ui.dialogs.guild;

import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.ui.dialogs.BaseDialog;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class GuildRewardDialog extends BaseDialog {

    private com.badlogic.gdx.scenes.scene2d.ui.Label description;
    private com.badlogic.gdx.scenes.scene2d.ui.Label itemsCount;
    private com.badlogic.gdx.scenes.scene2d.ui.Image rewardImage;
    private CompositeActor claimButton;

    public GuildRewardDialog(DialogManager dialogManager, CompositeActor rootActor) {
        super(dialogManager, rootActor);
    }

    @Override
    public void init(CompositeActor rootActor) {
        super.init(rootActor);

        claimButton = (CompositeActor) rootActor.getItem("claimBtn");
        rewardImage = (com.badlogic.gdx.scenes.scene2d.ui.Image) rootActor.getItem("rewardImg");
        description = (com.badlogic.gdx.scenes.scene2d.ui.Label) rootActor.getItem("description");
        itemsCount = (com.badlogic.gdx.scenes.scene2d.ui.Label) rootActor.getItem("itemsCount");
        // Wrapping lets a long description break across lines within the label's width.
        description.setWrap(true);

        claimButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                super.clicked(event, x, y);
            }
        });
    }

    public void clearLabels() {

        description.setText("");
        itemsCount.setText("");

    }

    @Override
    public void open() {
        super.open();
        // The labels are emptied after super.open, then the overlay alpha is set to 0.8, the same
        // value GuildProgressDialog uses.
        clearLabels();
        game.getOverlayActor().getColor().a = 0.8f;
    }

    @Override
    public void close() {
        super.close();
    }


}
