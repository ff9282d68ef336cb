/*
 * Shows chat-style dialog lines on the game HUD in one of three modes chosen by the type
 * attribute. The constructor localizes each text child and stores its duration and emotion, and
 * execute hands these to the HUD chat dialog. In "basic" mode one line is picked at random, in
 * "sequence" mode every line is shown in order, and in "btn" mode every line is shown with a
 * button that runs a nested action.
 */
package com.gartevik.demolisher.actions;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.ui.dialogs.tutorial.TutorialManager;
import com.gartevik.demolisher.util.GameContext;

public class DialogAction extends Action {
    /**
     * One entry per text child, each holding a localized string, a duration defaulting to 2.5 and
     * an emotion style defaulting to "normal".
     */
    private Array<TutorialManager.TutorialMessage> lines = new Array<>();
    private String type;
    private String btnText;
    private Action action;
    private float posY;
    private boolean onStage = false;
    private String closePolicy;

    public DialogAction(XmlReader.Element config) {
        type = config.getAttribute("type");

        for(XmlReader.Element text : config.getChildrenByName("text")) {
            String emotion = text.getAttribute("emotion", "normal");
            String str = MessageDispatcher.localize(text.getText());
            lines.add(new TutorialManager.TutorialMessage(str, Float.parseFloat(text.getAttribute("duration", "2.5")), emotion));
        }

        // The button fields are read only for "btn" dialogs; for any other type, action, btnText
        // and closePolicy stay null.
        if(type.equals("btn")) {
            // The first element named "action" anywhere below the dialog becomes the button's
            // action.
            action = Action.create(config.getChildByNameRecursive("action"));
            btnText = config.getAttribute("btnText");
            btnText = MessageDispatcher.localize(btnText);
            closePolicy = config.getAttribute("closePolicy", "");
        }

        // posY is given in pixels, defaulting to 70, and is converted to world height and negated
        // each time a line is shown.
        posY = Float.parseFloat(config.getAttribute("posY", "70"));
        onStage = Boolean.parseBoolean(config.getAttribute("onStage", "false"));
    }

    @Override
    public void execute() {
        if(type.equals("basic")) {
            // MathUtils.random includes both bounds, so with three lines i is 0, 1 or 2, and each
            // line has an equal chance.
            int i = MathUtils.random(0, lines.size-1);
            MessageDispatcher.getGame().getGameScreen().hud.chatDialog.show(lines.get(i).text, lines.get(i).duration, null, onStage, -GameContext.pixelsToWorldHeight(posY), lines.get(i).style);
        }

        if(type.equals("sequence")) {
            for(TutorialManager.TutorialMessage message : lines) {
                MessageDispatcher.getGame().getGameScreen().hud.chatDialog.show(message.text, message.duration, null, onStage, -GameContext.pixelsToWorldHeight(posY), message.style);
            }
        }

        if(type.equals("btn")) {
            for(TutorialManager.TutorialMessage message : lines) {
                MessageDispatcher.getGame().getGameScreen().hud.chatDialog.show(message.text, message.duration, null, onStage, -GameContext.pixelsToWorldHeight(posY), message.style, true, btnText, action, closePolicy);
            }
        }
    }
}
