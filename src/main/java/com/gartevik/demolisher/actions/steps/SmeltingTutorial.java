/*
 * Works only through MessageDispatcher.getGame(): the building count decides whether anything
 * happens, and the trigger is set before the camera moves.
 */
package com.gartevik.demolisher.actions.steps;

import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;

/**
 * The "build_smelting" step: while no smelting building stands, it marks its creation as forced
 * and takes the camera to the rooftop, where the new-building dialog opens.
 */
public class SmeltingTutorial implements SmeltingStep {

    @Override
    public void run() {
        MainGame game = MessageDispatcher.getGame();
        // Once any smelting building exists, running the step again does nothing.
        if (game.gameData.countBuildings("smelting_building") > 0) return;
        game.gameData.setTriggerCalled("forcing_smelting_building_creation");
        game.getGameScreen().mapView.moveToRooftop();
    }
}
