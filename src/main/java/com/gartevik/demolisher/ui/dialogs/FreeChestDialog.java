/*
 * Shows a dialog that offers a free chest for watching a video. init fills the wrapped description
 * from a localized template and a remote config value, then wires the watch button. A click plays
 * the click sound, requests the video chest through MessageDispatcher, logs the request with the
 * current segment, and closes the dialog.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.gartevik.demolisher.analytics.AnalyticsListener;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.RemoteConfigConst;
import com.gartevik.demolisher.hud.DialogManager;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class FreeChestDialog extends BaseDialog {
    private Label descriptionLabel;

    private CompositeActor watchButton;

    public FreeChestDialog(DialogManager dialogManager, CompositeActor entity) {
        super(dialogManager, entity);
    }

    @Override
    public void init(CompositeActor entity) {

        super.init(entity);

        descriptionLabel = (Label) entity.getItem("textLbl");
        descriptionLabel.setWrap(true);

        // The configured percent is divided by 100 before formatting, so a stored 250 is passed as
        // 2.5.
        descriptionLabel.setText(MessageDispatcher.localize("$CD_FREE_CHEST_DIALOG_TXT", 30, RemoteConfigConst.getConstIntValue("video_chest_rare_item_drop_percent") / 100.0f));

        watchButton = (CompositeActor) entity.getItem("watchBtn");
        watchButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                MessageDispatcher.getGame().lifecycle.playSound("button_click");

                MessageDispatcher.dispatch("WATCH_VIDEO_CHEST", "BASIC_CHEST_RV");
                AnalyticsListener.getInstance().trackEventPair("CHEST_VIDEO_REQUESTED","SEGMENT_NUM", "" + MessageDispatcher.getGame().getGameLogic().getCurrentSegment());
                // The dialog closes right after dispatching and does not wait for the video
                // result.
                close();
            }
        });
    }
}
