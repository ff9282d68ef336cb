package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.f.a.b.c_2;
import com.badlogic.gdx.f.a.c.d_2;
import com.badlogic.gdx.f.a.f_2;
import com.badlogic.gdx.f.a.i;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.quests.QuestData;
import com.gartevik.demolisher.logic.quest.AbstractQuest;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.bignumber.BigNumber;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

/**
 * One quest row with its labels, progress bar, completion check and claim button.
 */
public class QuestItemScript implements IActorScript {
    protected AbstractQuest quest;

    protected CompositeActor claimButton;
    private final MainGame game;
    private CompositeActor rootView;
    private c_2 nameLabel;
    private c_2 groupLabel;
    private c_2 descLabel;
    private int currentProgress;
    private CompositeActor progressBar;
    private com.gartevik.demolisher.actorscripts.ProgressBarScript progressScript;
    private com.badlogic.gdx.f.a.b_2 checkIcon;
    private com.badlogic.gdx.f.a.b_2 checkBg;
    private com.badlogic.gdx.f.a.b.b_2 crystalImage;
    private c_2 rewardLabel;
    private com.badlogic.gdx.f.a.b.b_2 bgImage;

    public QuestItemScript(MainGame game, AbstractQuest quest) {
        this.game = game;
        this.quest = quest;
    }

    @Override
    public void init(CompositeActor actor) {
        this.rootView = actor;

        QuestData data = quest.getData();


        groupLabel = (c_2) actor.getItem("groupName");
        groupLabel.setColor(com.badlogic.gdx.graphics.b_2.s);

        String groupName = game.saveData.questGroups.get(data.getGroupId()).getName();
        // Uppercasing follows the project locale, not the device default.
        groupLabel.a(groupName.toUpperCase(game.projectManager.getLocale()));

        nameLabel = (c_2) actor.getItem("name");
        nameLabel.setColor(com.badlogic.gdx.graphics.b_2.l);
        nameLabel.a(true);
        nameLabel.a(10);
        nameLabel.a(data.getName());

        descLabel = (c_2) actor.getItem("desc");
        descLabel.a(true);
        descLabel.a(10);
        String desc = data.getDescription();
        descLabel.a(desc);


        rewardLabel = actor.getItem("rewardAmount", c_2.class);
        rewardLabel.setTouchable(i.disabled);
        rewardLabel.a(Integer.toString(data.getReward()));
        // Progress is captured once. The check mark and claim button are not refreshed by act.
        currentProgress = quest.getProgressOrMax();

        progressBar = (CompositeActor) actor.getItem("progressBar");
        progressScript = new com.gartevik.demolisher.actorscripts.ProgressBarScript(game);
        progressBar.addScript(progressScript);

        claimButton = (CompositeActor) actor.getItem("claimBtn");
        claimButton.addScript(new PressFeedbackScript());
        bgImage = actor.getItem("bg", com.badlogic.gdx.f.a.b.b_2.class);

        // This hides the claim button, so it must run before showCompleted reveals it.
        bindClaimListener();

        checkBg = actor.getItem("checkBg");
        checkIcon = actor.getItem("check");
        checkIcon.setVisible(isComplete());

        crystalImage = actor.getItem("crystal", com.badlogic.gdx.f.a.b.b_2.class);
        crystalImage.setTouchable(i.disabled);

        if (isComplete()) {
            showCompleted();
        }

        // Quests with this flag show large numbers, with the maximum taken from the "damage"
        // value. The fill comes from remainder, not from the integer progress.
        if (data.BLPValues) {
            BigNumber bnMax = new BigNumber(data.getValues().d("damage").c());
            BigNumber bnProgress = new BigNumber(game.gameData.getQuestValue(data.getId()));
            progressScript.setLabeledProgress(bnProgress.toString(), bnMax.toString(), bnProgress.remainder(bnMax));
        } else {
            progressScript.setProgress(currentProgress, data.getProgressMax());
        }

        // Single-step quests (maximum 1) show no bar.
        progressBar.setVisible(data.getProgressMax() != 1);
    }


    private void showCompleted() {
        // Completed quests get a bar 236 pixels wide, converted to world width.
        progressScript.setBarWidth(GameContext.pixelsToWorldWidth(236));
        claimButton.setVisible(true);
    }

    private boolean isComplete() {
        return currentProgress >= quest.getData().getProgressMax();
    }

    public void bindClaimListener() {

        final QuestData data = quest.getData();

        claimButton.setVisible(false);
        claimButton.addListener(new d_2() {
            @Override
            public void clicked(f_2 event, float x, float y) {
                super.clicked(event, x, y);
                // The click re-checks completion live instead of trusting the captured progress.
                // The reward is credited with the source tag "QUEST".
                if (quest.isCompleted()) {
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");
                    quest.claimReward();
                    game.hudLayer.refresh();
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
