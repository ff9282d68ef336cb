/*
 * Sets up two localized, wrapped texts with markup and an invite button with press feedback.
 * Clicking the button starts a platform invite when the player is signed in. Otherwise it
 * broadcasts "SIGN_IN_THEN_INVITE" so that another part of the game can handle sign-in first.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.actorscripts.PressFeedbackScript;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.hud.DialogManager;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class InviteFriendDialog extends BaseDialog {

    public InviteFriendDialog(DialogManager dialogManager, CompositeActor dialogCompositeActor) {
        super(dialogManager, dialogCompositeActor);
    }

    @Override
    public void init(CompositeActor actor) {
        super.init(actor);

        com.badlogic.gdx.scenes.scene2d.ui.Label text1 = (com.badlogic.gdx.scenes.scene2d.ui.Label)actor.getItem("text1");
        text1.setWrap(true);
        // Enables markup on the font behind the label style, shared by any label using that font.
        text1.getStyle().font.getData().markupEnabled = true;
        text1.setText(MessageDispatcher.localize("$O2D_LBL_INVITEAFRIEND"));

        com.badlogic.gdx.scenes.scene2d.ui.Label text2 = (com.badlogic.gdx.scenes.scene2d.ui.Label)actor.getItem("text2");
        text2.setWrap(true);
        text2.getStyle().font.getData().markupEnabled = true;
        text2.setText(MessageDispatcher.localize("$O2D_LBL_EACHTIMEA"));

        CompositeActor inviteBtn = (CompositeActor)this.actor.getItem("inviteBtn");
        inviteBtn.addScript(new PressFeedbackScript());
        inviteBtn.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener(){
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The click sound plays only on the signed-in path; the sign-in path just sends
                // the message.
                if (MainGame.platformBridge.isSignedIn()) {
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");
                    MainGame.platformBridge.sendInvite();
                } else {
                    MessageDispatcher.sendEmpty("SIGN_IN_THEN_INVITE");
                }
            }
        });
    }

}
