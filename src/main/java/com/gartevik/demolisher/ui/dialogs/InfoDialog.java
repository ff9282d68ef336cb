/*
 * Popup that shows a title and a wrapped text, with an optional OK button. Both the title's close
 * button and the OK button call close, which also broadcasts "INFO_DIALOG_CLOSED". show
 * upper-cases the title, cuts the text to 500 characters and, when an OK button exists, restacks
 * the button, text and title bottom-up. It then resizes the background and the dialog to fit,
 * centres the dialog and opens it.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.util.GameContext;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class InfoDialog extends BaseDialog {

    private CompositeActor okButton;
    private com.badlogic.gdx.scenes.scene2d.ui.Label textLabel;
    private float textHeight;
    private CompositeActor titleContainer;
    private com.badlogic.gdx.scenes.scene2d.ui.Label titleLabel3;
    private com.badlogic.gdx.scenes.scene2d.ui.Image background;
    private final CompositeActor closeButton2;

    public InfoDialog(DialogManager dialogManager, CompositeActor dialogCompositeActor) {
        super(dialogManager, dialogCompositeActor);
        // The title, background and close button are taken from dialogCompositeActor in the
        // constructor, while the other items are read in init.
        titleContainer = (CompositeActor) dialogCompositeActor.getItem("titleItem");
        titleLabel3 = (com.badlogic.gdx.scenes.scene2d.ui.Label) titleContainer.getItem("titleLbl");
        background = (com.badlogic.gdx.scenes.scene2d.ui.Image) dialogCompositeActor.getItem("bg");

        closeButton2 = (CompositeActor) titleContainer.getItem("closeBtn");
        closeButton2.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void touchUp(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                close();
                super.touchUp(event, x, y, pointer, button);
            }
        });

    }

    @Override
    public void init(CompositeActor actor) {
        super.init(actor);
        // okBtn is optional; without it there is no OK listener and show skips layoutButtons,
        // leaving the editor layout as it is.
        okButton = (CompositeActor) actor.getItem("okBtn");

        if (okButton != null) {
            okButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                @Override
                public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");
                    close();
                }
            });

            // The OK label is taken by child index 1, so the button's second child must be a
            // Label.
            com.badlogic.gdx.scenes.scene2d.ui.Label okLabel = (com.badlogic.gdx.scenes.scene2d.ui.Label) okButton.getItem(1);
            okLabel.setText(MessageDispatcher.localize("$CD_OK"));
        }

        textLabel = (com.badlogic.gdx.scenes.scene2d.ui.Label) actor.getItem("text");

        // Turns on colour markup for the font behind the label's style, which affects every label
        // sharing that font.
        textLabel.getStyle().font.getData().markupEnabled = true;

        textHeight = textLabel.getWidth();
    }

    public void show(String text, String title) {

        // Upper-cased with the project locale so the casing follows the current language's rules.
        titleLabel3.setText(title.toUpperCase(MessageDispatcher.getGame().projectManager.getLocale()));

        textLabel.setWrap(true);
        textLabel.setText(trimText(text));
        // validate updates the wrapped layout first, so getPrefHeight reflects the new text when
        // layoutButtons measures it.
        textLabel.validate();

        if (okButton != null) {
            layoutButtons();
        }

        centerActor();
        super.open();
    }

    @Override
    public void close() {
        super.close();
        MessageDispatcher.sendEmpty("INFO_DIALOG_CLOSED");
    }

    /**
     * Caps the text at 500 characters; a 620-character text keeps only its first 500.
     */
    private String trimText(String text) {
        return text.length() > 500 ? text.substring(0, 500) : text;
    }


    /**
     * Stacks the dialog from y 0 upward: a margin, the OK button, a margin, the text, a margin,
     * then the title bar. The background and the dialog height are set to the total.
     */
    private void layoutButtons() {

        float margin = GameContext.pixelsToWorldHeight(20);
        float lastY = 0;
        okButton.setY(lastY + margin);
        lastY = lastY + margin + okButton.getHeight();

        lastY += margin;

        // Text that fits keeps the label's height. Otherwise the stack grows by the preferred
        // height and the label is raised by the overflow, so the text starts just above the
        // button. Example: with margin m, a 60-high button, a 100-high label and a preferred
        // height of 150, the label y is m+60+m+50.
        if (textLabel.getPrefHeight() < textLabel.getHeight()) {
            lastY = lastY + textLabel.getHeight();
            textLabel.setAlignment(1);
            textLabel.setY(okButton.getY() + okButton.getHeight() + margin);
        } else {
            lastY = lastY + textLabel.getPrefHeight();
            textLabel.setAlignment(3);
            textLabel.setY(okButton.getY() + okButton.getHeight() + margin + textLabel.getPrefHeight() - textLabel.getHeight());
        }

        lastY = lastY + margin;

        titleContainer.setY(lastY);

        lastY = lastY + titleContainer.getHeight();

        background.setHeight(lastY);

        actor.setHeight(lastY);

    }

}
