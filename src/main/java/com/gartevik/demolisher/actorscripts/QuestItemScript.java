/*
 * Fills one quest row from an AbstractQuest, showing group, name, description, reward, progress
 * bar, check mark and claim button. init works in a fixed order: it sets the labels, attaches a
 * ProgressBarScript and gives the claim button press feedback and a click listener. It then
 * reveals the completed state and finally writes progress. Progress comes either from a BigNumber
 * string stored in game data or from the quest's integer progress. A click claims the reward,
 * refreshes the quests dialog and adds the reward as crystals.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.quests.QuestData;
import com.gartevik.demolisher.logic.quest.AbstractQuest;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.bignumber.BigNumber;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class QuestItemScript implements IActorScript {
    protected AbstractQuest quest;

    protected CompositeActor claimButton;
    private final MainGame game;
    private CompositeActor rootView;
    private Label nameLabel;
    private Label groupLabel;
    private Label descLabel;
    private int currentProgress;
    private CompositeActor progressBar;
    private com.gartevik.demolisher.actorscripts.ProgressBarScript progressScript;
    private com.badlogic.gdx.scenes.scene2d.Actor checkIcon;
    private com.badlogic.gdx.scenes.scene2d.Actor checkBg;
    private com.badlogic.gdx.scenes.scene2d.ui.Image crystalImage;
    private Label rewardLabel;
    private com.badlogic.gdx.scenes.scene2d.ui.Image bgImage;

    public QuestItemScript(MainGame game, AbstractQuest quest) {
        this.game = game;
        this.quest = quest;
    }

    @Override
    public void init(CompositeActor actor) {
        this.rootView = actor;

        QuestData data = quest.getData();


        groupLabel = (Label) actor.getItem("groupName");
        groupLabel.setColor(com.badlogic.gdx.graphics.Color.YELLOW);

        // The group name is looked up by the quest's group id in save data and upper-cased with
        // the project locale.
        String groupName = game.saveData.questGroups.get(data.getGroupId()).getName();
        groupLabel.setText(groupName.toUpperCase(game.projectManager.getLocale()));

        nameLabel = (Label) actor.getItem("name");
        nameLabel.setColor(com.badlogic.gdx.graphics.Color.CYAN);
        nameLabel.setWrap(true);
        nameLabel.setAlignment(10);
        nameLabel.setText(data.getName());

        descLabel = (Label) actor.getItem("desc");
        descLabel.setWrap(true);
        descLabel.setAlignment(10);
        String desc = data.getDescription();
        descLabel.setText(desc);


        rewardLabel = actor.getItem("rewardAmount", Label.class);
        rewardLabel.setTouchable(Touchable.disabled);
        rewardLabel.setText(Integer.toString(data.getReward()));
        // This snapshot is taken once. isComplete and the check mark compare it with the max, so
        // they do not follow later progress.
        currentProgress = quest.getProgressOrMax();

        progressBar = (CompositeActor) actor.getItem("progressBar");
        progressScript = new com.gartevik.demolisher.actorscripts.ProgressBarScript(game);
        progressBar.addScript(progressScript);

        claimButton = (CompositeActor) actor.getItem("claimBtn");
        claimButton.addScript(new PressFeedbackScript());
        bgImage = actor.getItem("bg", com.badlogic.gdx.scenes.scene2d.ui.Image.class);

        // bindClaimListener hides the button, so it must run before showCompleted shows it again
        // for completed quests.
        bindClaimListener();

        checkBg = actor.getItem("checkBg");
        checkIcon = actor.getItem("check");
        checkIcon.setVisible(isComplete());

        crystalImage = actor.getItem("crystal", com.badlogic.gdx.scenes.scene2d.ui.Image.class);
        crystalImage.setTouchable(Touchable.disabled);

        if (isComplete()) {
            showCompleted();
        }

        // For these quests the max is read from the "damage" child of the quest values. Progress
        // is the stored string for this quest id, and the bar fraction is taken from remainder.
        if (data.BLPValues) {
            BigNumber bnMax = new BigNumber(data.getValues().getChildByNameRecursive("damage").getText());
            BigNumber bnProgress = new BigNumber(game.gameData.getQuestStringProgress(data.getId()));
            progressScript.setLabeledProgress(bnProgress.toString(), bnMax.toString(), bnProgress.remainder(bnMax));
        } else {
            progressScript.setProgress(currentProgress, data.getProgressMax());
        }

        // Quests with a max of 1 show no bar, only the check mark and button.
        progressBar.setVisible(data.getProgressMax() != 1);
    }


    private void showCompleted() {
        // The bar is narrowed to 236 pixels, converted to world width.
        progressScript.setBarWidth(GameContext.pixelsToWorldWidth(236));
        claimButton.setVisible(true);
    }

    private boolean isComplete() {
        return currentProgress >= quest.getData().getProgressMax();
    }

    /**
     * Each call adds one more click listener. It is called once from init.
     */
    public void bindClaimListener() {

        final QuestData data = quest.getData();

        claimButton.setVisible(false);
        claimButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Completion is checked again at click time through the quest, not through the
                // init snapshot.
                if (quest.isCompleted()) {
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");
                    quest.claimReward();
                    game.dialogManager.questsDialog.refresh();
                    game.gameData.addCrystals(data.getReward(), "QUEST");
                }
            }
        });

    }

    @Override
    public void act(float delta) {

    }

    @Override
    public void dispose() {

    }

    public AbstractQuest getQuest() {
        return quest;
    }
}
