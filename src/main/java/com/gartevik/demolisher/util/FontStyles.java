/*
 * Builds input-field styles from fonts that the running game's project manager supplies. It
 * reaches the game through MessageDispatcher.getGame(), so it can only be used once that returns a
 * game.
 */
package com.gartevik.demolisher.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.gartevik.demolisher.core.MessageDispatcher;

public class FontStyles {

    /** Style of the name and text input fields: "Agency FB" at size 50, gray. A new style each call. */
    public static TextField.TextFieldStyle createTitleLabelStyle() {
        TextField.TextFieldStyle style = new TextField.TextFieldStyle();
        style.font = MessageDispatcher.getGame().projectManager.getBitmapFont("Agency FB", 50);
        style.fontColor = Color.GRAY;
        return style;
    }
}
