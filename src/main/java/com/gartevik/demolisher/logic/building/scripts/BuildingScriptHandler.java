/*
 * Handler contract: receives Prefs, is stepped by onUpdate, reports completion via isFinished.
 */
package com.gartevik.demolisher.logic.building.scripts;

import com.gartevik.demolisher.Prefs;

public interface BuildingScriptHandler {
    void setEntity(Prefs e);

    void onUpdate();

    boolean isFinished();
}
