/*
 * Runs a tutorial step chosen by the id in the element text, creating a new step object on each
 * execution.
 */
package com.gartevik.demolisher.actions;

import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.actions.steps.SmeltingStep;
import com.gartevik.demolisher.actions.steps.SmeltingTutorial;

public class TutorialAction extends Action {
    private String stepId;

    public TutorialAction(XmlReader.Element config) {
        stepId = config.getText();
    }

    @Override
    public void execute() {
        createStep(stepId).run();
    }

    private SmeltingStep createStep(String id) {
        // Only "build_smelting" maps to a step, a SmeltingTutorial; every other id gives null.
        if(id.equals("build_smelting")) return new SmeltingTutorial();
        return null;
    }
}
