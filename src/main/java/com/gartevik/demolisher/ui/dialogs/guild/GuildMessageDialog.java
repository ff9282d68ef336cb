/*
 * Shows a text area for a note to a guildmate. It is filled with a placeholder that the first
 * touch after each open removes. init places the field inside the messageArea item and wires the
 * send button, which plays a click and closes the dialog. open resets both the placeholder and the
 * placeholderCleared flag that the touch listener reads.
 */
package com.gartevik.demolisher.ui.dialogs.guild;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.ui.dialogs.BaseDialog;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class GuildMessageDialog extends BaseDialog {

    private com.badlogic.gdx.scenes.scene2d.ui.TextArea messageField;
    private CompositeActor messageArea;
    private CompositeActor sendButton;

    public GuildMessageDialog(DialogManager dialogManager, CompositeActor rootActor) {
        super(dialogManager, rootActor);
    }

    /**
     * False while the placeholder text is showing. The touch listener sets it and open clears it.
     */
    private boolean placeholderCleared;

    @Override
    public void init(CompositeActor rootActor) {
        super.init(rootActor);
        messageArea = (CompositeActor) rootActor.getItem("messageArea");
        messageField = new com.badlogic.gdx.scenes.scene2d.ui.TextArea("", createFieldStyle());
        messageField.setText("Enter message to your guildmate here");
        // A capture listener runs in the capture phase, before the text area's own listeners
        // handle the touch, so the placeholder is gone before the text area reacts.
        messageField.addCaptureListener(new com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener() {
            @Override
            public void touchDown(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
                super.touchDown(event, x, y, pointer, button);
                // the placeholder text is removed on the first touch
                if (!placeholderCleared) {
                    messageField.setText("");
                    placeholderCleared = true;
                }
            }

        });
        messageArea.addActor(messageField);

        // The field takes nine tenths of the area and is offset by one twentieth on each axis,
        // which centres it. For example, a 400 by 200 area gives a 360 by 180 field at (20, 10).
        messageField.setWidth(messageArea.getWidth() / 10 * 9);
        messageField.setHeight(messageArea.getHeight() / 10 * 9);
        messageField.setPosition(messageArea.getWidth() / 20, messageArea.getHeight() / 20);

        sendButton = (CompositeActor) rootActor.getItem("sendBtn");
        sendButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");

                GuildMessageDialog.this.close();
            }
        });

        // Each typed key asks for the on-screen keyboard to be shown.
        messageField.setTextFieldListener(new com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldListener() {
            @Override
            public void keyTyped(com.badlogic.gdx.scenes.scene2d.ui.TextField textField, char key) {
                textField.getOnscreenKeyboard().show(true);
            }
        });
    }

    @Override
    public void open() {
        super.open();
        // Restoring the placeholder and clearing the flag makes the next touch empty the field
        // again.
        messageField.setText("Enter message to your guildmate here");
        placeholderCleared = false;
    }

    /**
     * Builds the style from a named bitmap font at size 50 from projectManager, gray text and a
     * cursor drawable made from a texture region. No selection or background drawable is set.
     */
    com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldStyle createFieldStyle() {
        com.badlogic.gdx.graphics.g2d.BitmapFont font = getUnderwaterGame().projectManager.getBitmapFont("Agency FB", 50);
        com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldStyle fieldStyle = new com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldStyle();
        fieldStyle.font = font;
        fieldStyle.fontColor = com.badlogic.gdx.graphics.Color.GRAY;
        fieldStyle.cursor = new TextureRegionDrawable(getUnderwaterGame().projectManager.getTextureRegion("ui-main-coin-icon"));
        return fieldStyle;
    }


}
