/*
 * Shows a titled message box with a case number and two wrapped description texts. It closes
 * through the title-bar close button or an optional OK button, and both play the click sound
 * first. The constructor wires the title and close button, and init looks up the OK button and the
 * labels. show fills every label and then calls open, so init must have run before show.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.hud.DialogManager;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class MessageDialog extends BaseDialog{

    private CompositeActor okButton;
    private Label description1Label;
    private Label description2Label;
    private Label caseNumberLabel;
    private CompositeActor titleItem;
    private Label titleLabel;
    private Image background;
    private final CompositeActor closeButton;

    public MessageDialog(DialogManager dialogManager, CompositeActor dialogActor) {
        super(dialogManager, dialogActor);

        // The title label and close button sit inside the titleItem composite, so they are looked
        // up through it rather than from the dialog root.
        titleItem = (CompositeActor) dialogActor.getItem("titleItem");
        titleLabel = (Label) titleItem.getItem("titleLbl");
        background = (Image) dialogActor.getItem("bg");
        closeButton = (CompositeActor) titleItem.getItem("closeBtn");
        // Uses touchUp instead of clicked, so closing runs as soon as a press that began on the
        // button is released.
        closeButton.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                close();
                super.touchUp(event, x, y, pointer, button);
            }
        });
    }

    @Override
    public void init(final CompositeActor dialogActor) {
        super.init(dialogActor);
        okButton = (CompositeActor) dialogActor.getItem("okBtn");
        // The layout may have no okBtn; without this check both the listener setup and the text
        // lookup would fail.
        if (okButton != null) {
            okButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");
                    close();
                }
            });
            ((Label) okButton.getItem(1)).setText(MessageDispatcher.localize("$CD_OK"));
        }
        description1Label = (Label) dialogActor.getItem("desc1");
        description2Label = (Label) dialogActor.getItem("desc2");
        caseNumberLabel = (Label) dialogActor.getItem("caseNumber");

        // markupEnabled is stored on the BitmapFont's data, so color tags in the descriptions are
        // parsed for every label drawn with that same font, not just these two.
        description1Label.getStyle().font.getData().markupEnabled = true;
        description2Label.getStyle().font.getData().markupEnabled = true;
    }

    public void show(String caseNumber, String caseDesc1, String caseDesc2, String errorTitle) {
        caseNumberLabel.setText(caseNumber);
        // Upper-casing with the project locale applies that language's case rules rather than the
        // device default.
        titleLabel.setText(errorTitle.toUpperCase(MessageDispatcher.getGame().projectManager.getLocale()));
        description1Label.setWrap(true);
        description1Label.setText(truncate(caseDesc1));
        // Calling validate after setText with wrapping on recomputes the wrapped layout before the
        // dialog opens.
        description1Label.validate();
        description2Label.setWrap(true);
        description2Label.setText(truncate(caseDesc2));
        description2Label.validate();
        open();
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Caps text at 500 characters: a 620-character description keeps characters 0 to 499, and text
     * of 500 or fewer characters comes back unchanged.
     */
    private String truncate(String text) {
        if (text.length() > 500) {
            return text.substring(0, 500);
        }
        return text;
    }



}
