/*
 * Adds no behaviour of its own: construction goes straight to SavedGamesDialog, so it acts exactly
 * like that dialog.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.gartevik.demolisher.hud.DialogManager;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class PlainDialog extends SavedGamesDialog {

    public PlainDialog(DialogManager dialogManager, CompositeActor dialogCompositeActor) {
        super(dialogManager, dialogCompositeActor);
    }

}
