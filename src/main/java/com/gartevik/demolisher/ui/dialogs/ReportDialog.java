/*
 * Lets the player type a report and send it with the user id, the player info and the data
 * source's JSON. Cancel, the header close button and sending all close the dialog and, when game
 * services exist, dismiss them. The header parts are looked up in the constructor, while the
 * buttons and the text area are built in init, so init must run before open, which clears the
 * text. It registers as a message observer but listens to no messages.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.util.FontStyles;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class ReportDialog extends BaseDialog implements MessageObserver {
    private Label description;
    private CompositeActor textContainer;
    private CompositeActor cancelButton;
    private CompositeActor reportButton;
    private TextArea inputField;
    private CompositeActor titleItem;
    private Label headerLabel;
    private Image background;
    private final CompositeActor headerCloseButton;

    public ReportDialog(DialogManager dialogManager, CompositeActor actor) {
        super(dialogManager, actor);
        MessageDispatcher.register(this);
        this.titleItem = (CompositeActor)actor.getItem("titleItem");
        this.headerLabel = (Label)this.titleItem.getItem("titleLbl");
        this.background = (Image)actor.getItem("bg");
        // The header close button lives inside titleItem, so it is wired here, apart from the
        // top-level close button that the base init looks for.
        this.headerCloseButton = (CompositeActor)this.titleItem.getItem("closeBtn");
        this.headerCloseButton.addListener(new ClickListener() {
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                ReportDialog.this.close();
                if (MainGame.gameServices != null) {
                    MainGame.gameServices.dismiss();
                }
                super.touchUp(event, x, y, pointer, button);
            }
        });
    }

    public void init(CompositeActor actor) {
        super.init(actor);
        this.reportButton = (CompositeActor)actor.getItem("reportBtn");
        if (this.reportButton != null) {
            this.reportButton.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");
                    // The report carries the text area's content at the moment of the click, and
                    // the dialog closes after sending.
                    MessageDispatcher.getGame().gameProgress.sendReport(MessageDispatcher.getGame().gameData.getUserId(), MessageDispatcher.getGame().gameData.getPlayerInfo(), ReportDialog.this.inputField.getText(), MessageDispatcher.getGame().dataSource.toJson());
                    ReportDialog.this.close();
                    if (MainGame.gameServices != null) {
                        MainGame.gameServices.dismiss();
                    }
                }
            });
        }
        this.cancelButton = (CompositeActor)actor.getItem("cancelBtn");
        if (this.cancelButton != null) {
            this.cancelButton.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");
                    ReportDialog.this.close();
                    if (MainGame.gameServices != null) {
                        MainGame.gameServices.dismiss();
                    }
                }
            });
        }
        this.description = (Label)actor.getItem("desc");
        this.textContainer = actor.getItem("textContainer", CompositeActor.class);
        this.inputField = new TextArea("", FontStyles.createTitleLabelStyle());
        // limits the report text length
        this.inputField.setTextFieldFilter(new TextField.TextFieldFilter() {
            public boolean acceptChar(TextField textField, char character) {
                // The filter sees the text before the new character is added, and it refuses every
                // character once the text is longer than 400 characters.
                return ReportDialog.this.inputField.getText().length() <= 400;
            }
        });
        // The text area fills textContainer, and it is sized only once, here.
        this.textContainer.addActor(this.inputField);
        this.inputField.setWidth(this.textContainer.getWidth());
        this.inputField.setHeight(this.textContainer.getHeight());
    }

    /**
     * With an empty list the dispatcher delivers no messages to this dialog, so onMessage stays
     * empty.
     */
    public String[] getMessages() {
        return new String[0];
    }

    public void onMessage(String message, Object data) {
    }

    public void open() {
        super.open();
        // The text is cleared after super.open so that each opening starts with an empty report.
        this.inputField.setText("");
    }

    public MessageMode[] getModes() {
        return new MessageMode[0];
    }
}
