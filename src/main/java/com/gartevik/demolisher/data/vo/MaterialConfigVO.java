/*
 * Loads a material's configuration from JSON through libGDX's Json.Serializable hook; write is
 * empty, so the class only reads.
 */
package com.gartevik.demolisher.data.vo;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class MaterialConfigVO implements Json.Serializable{

    public String name;
    public String title;
    public int amount;
    public int coin;
    public int unlockSegment;
    public int unlockLevel;
    public int time;
    public boolean hidden;

    @Override
    public void write(Json json) {

    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        name = jsonData.getString("name");
        title = jsonData.getString("title");
        amount = jsonData.getInt("amount");
        coin = jsonData.getInt("coin");
        // Unlock segment and level default to 0 when absent, while name, title, amount, coin and
        // time are read without a default.
        unlockSegment = jsonData.getInt("unlockSegment",0);
        unlockLevel = jsonData.getInt("unlockLevel",0);
        time = jsonData.getInt("time");
        // hidden stays false unless the key is present.
        if (jsonData.has("hidden")){
            hidden = jsonData.getBoolean("hidden");
        }

    }
}
