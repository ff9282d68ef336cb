/*
 * Offers sign-in or sign-out, cloud save and cloud load, all sent as dispatched messages, and
 * reacts to the replies it observes. Save and load tint and disable their buttons on click, and
 * any observed reply sets both back. A loaded save is decrypted if possible and parsed for its
 * level and mine segment. These are shown in a confirm dialog, and confirming stores the received
 * string unchanged and asks for an app restart.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.actorscripts.PressFeedbackScript;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.util.ActorTint;
import com.gartevik.demolisher.util.AesCrypto;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class SavedGamesDialog extends BaseDialog implements MessageObserver {

    protected CompositeActor signButton;
    protected CompositeActor saveButton;
    protected CompositeActor loadButton;

    public SavedGamesDialog(DialogManager gameScreen, CompositeActor actor) {
        super(gameScreen, actor);
    }

    @Override
    public void init(CompositeActor actor) {
        super.init(actor);
        // Registration happens in init, so replies reach the dialog only after it has been set up.
        MessageDispatcher.register(this);
        signButton = (CompositeActor) this.actor.getItem("connectBtn");
        saveButton = this.actor.getItem("saveBtn", CompositeActor.class);
        saveButton.addScript(new PressFeedbackScript());
        loadButton = this.actor.getItem("loadBtn", CompositeActor.class);
        loadButton.addScript(new PressFeedbackScript());

        addListeners();
    }

    private void addListeners() {
        // The same button signs in or out, depending on the platform's sign-in state at the moment
        // of the click; the label is refreshed by open and by SIGN_IN_STATE_CHANGED.
        signButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                //if signed -> sign out, else sign in
                if (MainGame.platformBridge.isSignedIn()) {
                    MessageDispatcher.sendEmpty("SIGN_OUT");
                } else {
                    MessageDispatcher.sendEmpty("SIGN_IN");
                }
            }
        });

        saveButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.sendEmpty("SAVED_GAMES_SAVE");

                // Save stays disabled and tinted until any of the five observed messages resets
                // it.
                saveButton.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
                saveButton.getColor().a = 0.5f;
                ActorTint.tintRedRecursive(saveButton);
            }
        });

        loadButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // While a load is already in flight, a click does nothing and leaves the button as
                // it is.
                if (getUnderwaterGame().dataSource.savedGamesPending){
                    return;
                }
                //disable actor so users cant click button multiple times
                loadButton.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
                loadButton.getColor().a = 0.5f;
                ActorTint.tintRedRecursive(loadButton);
                MessageDispatcher.sendEmpty("SAVED_GAMES_LOAD");
            }
        });
    }

    @Override
    public void open() {
        super.open();
        // The label reflects the sign-in state each time the dialog opens.
        Label signLabel = (Label) signButton.getItem("lbl");
        if (MainGame.platformBridge.isSignedIn()) {
            signLabel.setText(MessageDispatcher.localize("$CD_SIGN_OUT"));
        } else {
            signLabel.setText(MessageDispatcher.localize("$CD_SIGN_IN"));
        }
    }

    @Override
    public String[] getMessages() {
        return new String[]{"SAVED_GAMES_DATA_LOADED", "SAVED_GAMES_ERROR", "SAVED_GAMES_SAVE_DONE", "SAVED_GAMES_NO_DATA", "SIGN_IN_STATE_CHANGED"};
    }

    @Override
    public void onMessage(String type, Object data) {
        if (type.equals("SAVED_GAMES_DATA_LOADED")) {
            // Kept final so that the confirm callback can store the original string later.
            final String encryptedData = (String) data;
            // If decryption throws, this value is kept, and the received string is parsed as plain
            // JSON.
            String decryptedData = encryptedData;
            try {
                decryptedData = AesCrypto.decrypt(encryptedData);
            } catch (Exception e) {
                e.printStackTrace();
            }

            JsonReader json = new JsonReader();
            int level, segment;
            try {
                JsonValue jsonData = json.parse(decryptedData);

                // The stored values are shown one higher; for example, currentLevel 4 and
                // currentSegment 0 are shown as level 5, segment 1.
                level = jsonData.getInt("currentLevel") + 1;
                segment = jsonData.get("mineData").getInt("currentSegment") + 1;
            } catch (Exception e) {
                // Data that is neither an encrypted nor a plain save is handled as a saved games error.
                e.printStackTrace();
                // The recursive call shows the error while the dialog is shown and also runs the
                // button reset, which the return below would otherwise skip.
                onMessage("SAVED_GAMES_ERROR", null);
                return;
            }
            String text = MessageDispatcher.localize("$CD_LOAD_DATA_DIALOG_TEXT",
                    Integer.toString(level),
                    Integer.toString(segment));

            getUnderwaterGame().dialogManager.confirmDialog.showConfirm(text, MessageDispatcher.localize("$CD_LOAD_DATA_DIALOG_TITLE"), new ConfirmDialog2.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    // The received string is stored unchanged, not the decrypted text, before the
                    // restart is requested.
                    getUnderwaterGame().dataSource.saveRaw(encryptedData);
                    MessageDispatcher.sendEmpty("RESTART_APP");
                }

                @Override
                public void onCancel() {

                }
            });
            // This dialog closes at once, leaving the confirm dialog as the only prompt;
            // cancelling there does nothing more.
            close();
        }

        if (type.equals("SAVED_GAMES_SAVE_DONE")) {
            // Info dialogs appear only while this dialog is shown, so replies that arrive after it
            // has closed are silent.
            if (shown) {
                getUnderwaterGame().dialogManager.infoDialog.show(MessageDispatcher.localize("$CD_SAVED_DATA_SAVED_DONE_TEXT"), MessageDispatcher.localize("$CD_SAVED_DATA_SAVED_DONE_TITLE"));
            }
        }

        if (type.equals("SAVED_GAMES_ERROR")) {
            if (shown) {
                getUnderwaterGame().dialogManager.infoDialog.show(MessageDispatcher.localize("$CD_SAVED_DATA_ERROR_TEXT"), MessageDispatcher.localize("$CD_SAVED_DATA_ERROR_TITLE"));
            }
        }

        // Runs for every observed message, including SAVED_GAMES_NO_DATA and SIGN_IN_STATE_CHANGED,
        // and re-enables both buttons.
        if (loadButton != null && saveButton != null) {
            //reset
            loadButton.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.enabled);
            loadButton.getColor().a = 1f;
            ActorTint.tintDefaultRecursive(loadButton);
            saveButton.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.enabled);
            saveButton.getColor().a = 1f;
            ActorTint.tintDefaultRecursive(saveButton);
        }

        if (type.equals("SIGN_IN_STATE_CHANGED")) {
            // Refreshes the sign label in the same way as open.
            Label signLabel = (Label) signButton.getItem("lbl");
            if (MainGame.platformBridge.isSignedIn()) {
                signLabel.setText(MessageDispatcher.localize("$CD_SIGN_OUT"));
            } else {
                signLabel.setText(MessageDispatcher.localize("$CD_SIGN_IN"));
            }
        }
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[0];
    }
}
