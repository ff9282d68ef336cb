/*
 * Sets up a fixed thank-you text with wrapping and markup, and gives the claim button press
 * feedback. The button's listener plays the click sound and then runs the default ClickListener
 * handling.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.gartevik.demolisher.actorscripts.PressFeedbackScript;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.hud.DialogManager;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class InviteAcceptedDialog extends BaseDialog {

    public InviteAcceptedDialog(DialogManager dialogManager, CompositeActor dialogCompositeActor) {
        super(dialogManager, dialogCompositeActor);
    }

    @Override
    public void init(CompositeActor actor) {
        super.init(actor);
        com.badlogic.gdx.scenes.scene2d.ui.Label text1 = (com.badlogic.gdx.scenes.scene2d.ui.Label)actor.getItem("text1");
        text1.setWrap(true);
        // Markup is switched on for the label style's font, which every label sharing that font
        // also sees.
        text1.getStyle().font.getData().markupEnabled = true;
        text1.setText("Thanks for accepting invitation! Here is your starter chest with goodies!");


        // Read from this.actor, the field set by super.init.
        CompositeActor claimBtn = (CompositeActor)this.actor.getItem("claimBtn");
        claimBtn.addScript(new PressFeedbackScript());
        claimBtn.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener(){
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                super.clicked(event, x, y);
            }
        });

    }

}
