/*
 * Shows a guild's progress: the earned score, the current and next level, an experience bar and a
 * remote image for a room. init looks up the labels and attaches a ProgressBarScript4 to the bar
 * once. showProgress fills everything from the room, reward and guild data and replaces the image
 * actor. close releases the image actor created by the last showProgress call.
 */
package com.gartevik.demolisher.ui.dialogs.guild;

import com.gartevik.demolisher.actorscripts.ProgressBarScript4;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.chat.GuildInfo;
import com.gartevik.demolisher.chat.RewardData;
import com.gartevik.demolisher.chat.RoomInfo;
import com.gartevik.demolisher.ui.dialogs.BaseDialog;
import com.gartevik.demolisher.util.RemoteImageActor;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class GuildProgressDialog extends BaseDialog {

    private CompositeActor imageContainer;
    private CompositeActor progressBar;
    private com.badlogic.gdx.scenes.scene2d.ui.Label description;
    private com.badlogic.gdx.scenes.scene2d.ui.Label earnedText;
    private com.badlogic.gdx.scenes.scene2d.ui.Label itemsCount;
    private com.badlogic.gdx.scenes.scene2d.ui.Label currentLevel;
    private com.badlogic.gdx.scenes.scene2d.ui.Label nextLevel;

    private ProgressBarScript4 progressScript;

    public GuildProgressDialog(DialogManager dialogManager, CompositeActor rootActor) {
        super(dialogManager, rootActor);
    }

    /**
     * Replaced on each showProgress call. close releases it without a null check, so showProgress
     * must have run before close.
     */
    private RemoteImageActor levelView;

    @Override
    public void init(CompositeActor rootActor) {
        super.init(rootActor);

        imageContainer = (CompositeActor) rootActor.getItem("imageContainer");
        progressBar = (CompositeActor) rootActor.getItem("progressBar");
        description = (com.badlogic.gdx.scenes.scene2d.ui.Label) rootActor.getItem("description");
        earnedText = (com.badlogic.gdx.scenes.scene2d.ui.Label) rootActor.getItem("earnedText");
        itemsCount = (com.badlogic.gdx.scenes.scene2d.ui.Label) rootActor.getItem("itemsCount");
        currentLevel = (com.badlogic.gdx.scenes.scene2d.ui.Label) rootActor.getItem("currentLevel");
        nextLevel = (com.badlogic.gdx.scenes.scene2d.ui.Label) rootActor.getItem("nextLevel");

        progressScript = new ProgressBarScript4();
        progressBar.addScript(progressScript);

        description.setWrap(true);
    }

    public void showProgress(final RoomInfo roomInfo, final RewardData rewardData, final GuildInfo guildInfo) {
        // The reward score fills the localized template's first argument.
        earnedText.setText(MessageDispatcher.localize("$O2D_GUILD_EARNED_ITEMS", new Object[]{Integer.valueOf(rewardData.getScore())}));

        description.setText(roomInfo.ownerId);

        // fade the count out, swap the text, then fade it back in
        itemsCount.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.15f), com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
            @Override
            public void run() {
                // The new score is written at the fade midpoint: 0.15 s to fade out, the swap,
                // then 0.15 s to fade in, 0.3 s in all.
                itemsCount.setText("" + rewardData.getScore());
            }
        }), com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(0.15f)));

        // Shows the current level and the one after it; for example, level 4 gives 4 and 5.
        currentLevel.setText("" + guildInfo.getLevel());
        nextLevel.setText("" + (guildInfo.getLevel() + 1));

        // Experience and its maximum are passed as given, for example 30 of 120.
        progressScript.setProgress(guildInfo.getExperience(), guildInfo.getMaxExperience());

        // The room image is sized to the container when it is created. The container is emptied
        // before the image is added, so only the newest image is on screen.
        levelView = new RemoteImageActor(roomInfo.getRoomId(), imageContainer.getWidth(), imageContainer.getHeight());

        imageContainer.clear();

        imageContainer.addActor(levelView);
    }

    @Override
    public void open() {
        super.open();
        // The shared overlay's alpha is set to 0.8 after super.open returns.
        game.getOverlayActor().getColor().a = 0.8f;
    }

    @Override
    public void close() {
        super.close();
        levelView.release();
    }
}
