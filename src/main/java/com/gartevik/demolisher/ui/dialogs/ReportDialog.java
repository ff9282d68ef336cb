package com.gartevik.demolisher.ui.dialogs;

import com.badlogic.gdx.f.a.b.b_2;
import com.badlogic.gdx.f.a.b.c_2;
import com.badlogic.gdx.f.a.b.g_2;
import com.badlogic.gdx.f.a.b.h_2;
import com.badlogic.gdx.f.a.c.d_2;
import com.badlogic.gdx.f.a.f_2;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.util.FontStyles;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

/**
 * Dialog for sending a free-text report together with the user id, player info and save data.
 */
public class ReportDialog extends BaseDialog implements MessageObserver {
    private c_2 description;
    private CompositeActor textContainer;
    private CompositeActor cancelButton;
    private CompositeActor reportButton;
    private g_2 inputField;
    private CompositeActor titleItem;
    private c_2 headerLabel;
    private b_2 background;
    private final CompositeActor headerCloseButton;

    public ReportDialog(DialogManager dialogManager, CompositeActor actor) {
        super(dialogManager, actor);
        MessageDispatcher.register(this);
        this.titleItem = (CompositeActor)actor.getItem("titleItem");
        this.headerLabel = (c_2)this.titleItem.getItem("titleLbl");
        this.background = (b_2)actor.getItem("bg");
        // This close button sits inside titleItem, apart from the root-level closeBtn that
        // BaseDialog.init looks up.
        this.headerCloseButton = (CompositeActor)this.titleItem.getItem("closeBtn");
        this.headerCloseButton.addListener(new d_2() {
            public void touchUp(f_2 event, float x, float y, int pointer, int button) {
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                ReportDialog.this.close();
                // gameServices may be null, so dismiss is called only when it exists. The report
                // and cancel handlers do the same.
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
        // reportBtn and cancelBtn are optional in the layout. Without them no listener is
        // attached.
        if (this.reportButton != null) {
            this.reportButton.addListener(new d_2() {
                public void clicked(f_2 event, float x, float y) {
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");
                    // The field content is read at click time, so the report carries whatever is
                    // typed, within the filter's limit.
                    MessageDispatcher.getGame().gameProgress.sendReport(MessageDispatcher.getGame().gameData.getUserId(), MessageDispatcher.getGame().gameData.getPlayerInfo(), ReportDialog.this.inputField.p(), MessageDispatcher.getGame().dataSource.getSaveData());
                    ReportDialog.this.close();
                    if (MainGame.gameServices != null) {
                        MainGame.gameServices.dismiss();
                    }
                }
            });
        }
        this.cancelButton = (CompositeActor)actor.getItem("cancelBtn");
        if (this.cancelButton != null) {
            this.cancelButton.addListener(new d_2() {
                public void clicked(f_2 event, float x, float y) {
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");
                    ReportDialog.this.close();
                    if (MainGame.gameServices != null) {
                        MainGame.gameServices.dismiss();
                    }
                }
            });
        }
        this.description = (c_2)actor.getItem("desc");
        this.textContainer = actor.getItem("textContainer", CompositeActor.class);
        // inputField is created here, so open() must not run before init().
        this.inputField = new g_2("", FontStyles.createTitleLabelStyle());
        // limits the report text length
        this.inputField.a(new h_2.e_2() {
            public boolean a(h_2 textField, char character) {
                // A character is accepted only while the current content is at most 400
                // characters. The check uses the length before the new character.
                return ReportDialog.this.inputField.p().length() <= 400;
            }
        });
        this.textContainer.addActor(this.inputField);
        // Sized after adding so the field fills textContainer.
        this.inputField.setWidth(this.textContainer.getWidth());
        this.inputField.setHeight(this.textContainer.getHeight());
    }

    public String[] getMessages() {
        return new String[0];
    }

    public void onMessage(String message, Object data) {
    }

    public void open() {
        super.open();
        // Clears the previous report so each opening starts empty.
        this.inputField.a("");
    }

    public MessageMode[] getModes() {
        return new MessageMode[0];
    }
}
