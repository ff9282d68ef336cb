/*
 * Shakes the camera through the scene's CameraController system, at a vertical position chosen by
 * the segment attribute.
 */
package com.gartevik.demolisher.actions;

import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.logic.MineLogic;
import com.gartevik.demolisher.render.CameraController;

public class EarthquakeAction extends Action {
    private float magnitude;
    private int segment;

    public EarthquakeAction(XmlReader.Element config) {
        magnitude = Float.parseFloat(config.getAttribute("magnitude", "2.7"));
        // The default of -1 means no particular row, so the mine height is used instead of a row's
        // Y.
        segment = Integer.parseInt(config.getAttribute("segment", "-1"));
    }

    @Override
    public void execute() {
        float height = 0.0f;
        if(segment == -1) {
            height = MessageDispatcher.getGame().getGameScreen().mapView.getMineHeight();
        } else {
            height = MineLogic.getRowY(segment);
        }

        // The second argument is fixed at 2.5 for every quake; only the magnitude, default 2.7,
        // and the height vary.
        MessageDispatcher.getGame().sceneLoader.getSystem(CameraController.class).shake(magnitude, 2.5f, height);
    }
}
