/*
 * Moves the map view to the rooftop half a second after execution, using a libGDX Timer; the
 * element carries no settings.
 */
package com.gartevik.demolisher.actions;

import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;

public class RooftopNavigateAction extends Action {

    public RooftopNavigateAction(XmlReader.Element config) {
    }

    @Override
    public void execute() {
        // Each call makes its own Timer, and scheduleTask with 0.5f runs the task once after that
        // many seconds.
        Timer timer = new Timer();
        timer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                MessageDispatcher.getGame().getGameScreen().mapView.moveToRooftop();
            }
        }, 0.5f);
        timer.start();
    }
}
