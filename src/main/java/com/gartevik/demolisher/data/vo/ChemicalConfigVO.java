/*
 * Adds a mining speed to the material config, read after the inherited fields.
 */
package com.gartevik.demolisher.data.vo;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.core.MessageDispatcher;

public class ChemicalConfigVO extends MaterialConfigVO{

    private int miningSpeed;

    public int getMiningSpeed() {
        return miningSpeed;
    }

    public void setMiningSpeed(int miningSpeed) {
        this.miningSpeed = miningSpeed;
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        super.read(json, jsonData);
        miningSpeed=jsonData.getInt("miningSpeed");

    }

    /**
     * Takes the title from the game's material entry whose key is this config's name, so that
     * entry must exist.
     */
    public String getTitle() {
        return MessageDispatcher.getGame().saveData.materials.get(name).getTitle();
    }


}
