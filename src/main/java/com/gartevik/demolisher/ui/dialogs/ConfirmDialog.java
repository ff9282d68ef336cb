/*
 * Extends the info dialog with a confirm button. show stores a callback, then shows the title and
 * description through the inherited show. A click on the button plays a click sound, closes the
 * dialog and runs the stored callback. The callback stays set for later shows until it is
 * replaced, and with no callback the click only plays the sound.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.hud.DialogManager;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class ConfirmDialog extends InfoDialog {

    protected CompositeActor confirmButton;
    private ConfirmCallback callback;
    private com.badlogic.gdx.scenes.scene2d.ui.Label messageLabel;

    public ConfirmDialog(DialogManager dialogManager, CompositeActor actor) {
        super(dialogManager, actor);
    }

    @Override
    public void init(CompositeActor actor) {
        super.init(actor);
        // The button and label are looked up here, so init must run before show. The click
        // listener is attached through layoutButtons at the end.
        confirmButton = (CompositeActor) actor.getItem("confirmBtn");
        messageLabel = (com.badlogic.gdx.scenes.scene2d.ui.Label) actor.getItem("text");
        messageLabel.setAlignment(1);
        messageLabel.setWrap(true);
        layoutButtons();
    }

    protected void layoutButtons() {
        confirmButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                if (callback != null) {
                    // close runs before onConfirm, so anything the callback opens comes after this
                    // dialog has closed.
                    close();
                    callback.onConfirm();
                }
            }
        });
    }

    public void show(String text, String descText, ConfirmCallback callback) {
        this.callback = callback;
        show(text, descText);
    }

    public interface ConfirmCallback {
        void onConfirm();
    }
}
