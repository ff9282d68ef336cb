/*
 * Holds one owned building's saved state: blueprint id, level, segment, floor, progress, id
 * string, status flags and worker. write stores progressData as an object, while read keeps that
 * JSON unparsed in progressDataDOM for the migrations to convert.
 */
package com.gartevik.demolisher.data.vo;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class BuildingVO implements Json.Serializable {

    public BuildingVO() {
    }

    public BuildingVO(String blueprintID) {
        this.blueprint = blueprintID;
    }

    public int currentLevel = 0;
    public String blueprint;
    public int segmentIndex;
    public int floor = -1;
    public Json.Serializable progressData;
    public JsonValue progressDataDOM;
    public String uID = "";
    public boolean isDeployed;
    public boolean isUpgrading;
    public boolean isBoostActive;
    public int workerId = -1;
    /**
     * This field is neither written nor read, so it is 1 after every load.
     */
    public float offlineExternalBoost = 1;


    @Override
    public void write(Json json) {
        json.writeValue("blueprint", blueprint);
        json.writeValue("currentLevel", currentLevel);
        json.writeValue("segmentIndex", segmentIndex);
        json.writeValue("floor", floor);


        json.writeValue("progressData", progressData);
        json.writeValue("uID", uID);
        json.writeValue("isDeployed", isDeployed);
        json.writeValue("isUpgrading", isUpgrading);
        json.writeValue("isBoostActive",isBoostActive);
        json.writeValue("workerId", workerId);
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        blueprint = jsonData.get("blueprint").asString();
        currentLevel = jsonData.get("currentLevel").asInt();
        // floor and workerId are read only when their key exists. Saves without those keys keep
        // the default of -1.
        if (jsonData.has("floor")) {
            floor = jsonData.get("floor").asInt();
        }

        segmentIndex = jsonData.get("segmentIndex").asInt();

        // progressData is not set here. The migrations in this package turn this DOM into a typed
        // object and then set the DOM to null.
        progressDataDOM = jsonData.get("progressData");

        uID = jsonData.get("uID").asString();
        isDeployed = jsonData.get("isDeployed").asBoolean();
        isUpgrading = jsonData.get("isUpgrading").asBoolean();
        isBoostActive = jsonData.get("isBoostActive").asBoolean();
        if(jsonData.has("workerId")){
            workerId = jsonData.get("workerId").asInt();
        }


    }
}
