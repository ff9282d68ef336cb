/*
 * Shows a building's construction or upgrade countdown and finishes it once its scheduler timer is
 * gone. init finds the child actors and attaches the progress bar and finish-cost scripts. After
 * that, setTimerKey gives both this script and the finish button the timer to watch. Each act call
 * then checks that timer and moves the progress bar.
 */
package com.gartevik.demolisher.ui.dialogs.buildings;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.gartevik.demolisher.actorscripts.PressFeedbackScript;
import com.gartevik.demolisher.actorscripts.ProgressBarScript3;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.logic.building.scripts.BuildingScript;
import com.gartevik.demolisher.widgets.FinishCostScript;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class BuildingProgressScript implements IActorScript {
    protected ProgressBarScript3 progressBarScript;
    protected FinishCostScript finishScript;

    private CompositeActor finishBtn;
    private String key;
    private BuildingScript buildingScript;
    private Label titleLabel;

    public BuildingProgressScript(BuildingScript buildingScript) {
        this.buildingScript = buildingScript;
    }

    @Override
    public void init(CompositeActor item) {
        progressBarScript = new ProgressBarScript3();
        CompositeActor progressBarActor = (CompositeActor) item.getItem("progressBar");
        progressBarActor.addScript(progressBarScript);
        titleLabel = (Label) item.getItem("title");
        finishBtn = (CompositeActor) item.getItem("finishBtn");
        finishBtn.addScript(new PressFeedbackScript());
        finishScript = new FinishCostScript();
        finishBtn.addScript(finishScript);
    }

    @Override
    public void act(float delta) {
        // With no key set, act does nothing, so the bar stays as it was.
        if (key != null) {
            // A missing timer means the countdown ended. Whichever of building or upgrading is
            // still flagged gets its completion call.
            if (!MessageDispatcher.getGame().gameData.getScheduler().hasTimer(key)) {
                if (buildingScript.isBuilding()) {
                    buildingScript.completeDeploy();
                }
                if (buildingScript.isUpgrading()) {
                    buildingScript.completeUpgrade();
                }
            }
            // Progress is elapsed over total. For example, a deploy time of 60 with 15 remaining
            // sets the bar to 45 of 60.
            float timeout = MessageDispatcher.getGame().gameData.getScheduler().getRemainingTime(key);
            int total = buildingScript.getDeployTime();
            progressBarScript.setProgress(total - timeout, total);
        }
    }

    @Override
    public void dispose() {

    }

    public void setTimerKey(String key) {
        // The finish button gets the same key, so its cost refers to the same timer.
        this.key = key;
        finishScript.setTimerKey(key);
    }

    public FinishCostScript getFinishScript() {
        return finishScript;
    }

    public void setStatusText(String s) {
        titleLabel.setText(s);
    }
}
