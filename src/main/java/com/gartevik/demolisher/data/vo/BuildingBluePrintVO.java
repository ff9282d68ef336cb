/*
 * Describes a building type loaded from JSON: its identity, placement type, display text, deploy
 * time, tags, upgrade steps, prices, unlock segment, and optional boost and config data. read
 * parses each section into value objects and localizes the name and description last.
 */
package com.gartevik.demolisher.data.vo;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.core.MessageDispatcher;

import java.util.Iterator;

public class BuildingBluePrintVO implements Json.Serializable {

    public String id;
    public String classType;
    public Array<UpgradeVO> upgrades;
    public String name;
    public int type;
    public String region;
    public String description;
    public String renderTarget=null;
    public int deployTime;
    public Array<String> tags;
    public Array<PriceVO> prices;
    public int unlockSegment;
    public int availableCount;
    public BoostVO boost;
    public JsonValue generalConfig;

    @Override
    public void write(Json json) {

    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // id, type, classType, name, description, deployTime, tags, upgrades, prices and
        // unlockSegment are read without a has check, so each one must be present in the JSON.
        id = jsonData.get("id").asString();
        type = jsonData.get("type").asInt();
        classType = jsonData.get("classType").asString();

        name = jsonData.get("name").asString();
        description = jsonData.get("description").asString();

        // renderTarget, region, boost and availableCount are optional. When absent, they keep null
        // or 0.
        if(jsonData.has("renderTarget"))
            renderTarget= jsonData.get("renderTarget").asString();

        deployTime = jsonData.get("deployTime").asInt();

        tags = new Array<String>();
        for (String s : jsonData.get("tags").asStringArray()) {
            tags.add(s);
        }
        JsonValue upgradeVOArray = jsonData.get("upgrades");
        upgrades = new Array<UpgradeVO>();
        Iterator<JsonValue> it = upgradeVOArray.iterator();
        while (it.hasNext()) {
            JsonValue element = it.next();
            UpgradeVO vo = new UpgradeVO(element);

            upgrades.add(vo);
        }


        JsonValue pricesArray = jsonData.get("prices");
        prices = new Array<PriceVO>();

        Iterator<JsonValue> it2 = pricesArray.iterator();
        while (it2.hasNext()) {
            JsonValue element = it2.next();
            PriceVO vo = PriceVO.make(element);

            prices.add(vo);
        }

        unlockSegment = jsonData.get("unlockSegment").asInt();

        if (jsonData.has("region")) {
            region = jsonData.get("region").asString();
        }
        if(jsonData.has("boost")){
            boost=BoostVO.make(jsonData.get("boost"));
        }
        if (jsonData.has("availableCount"))
            availableCount = jsonData.get("availableCount").asInt();

        // get returns null when there is no configs key, so generalConfig can be null.
        generalConfig=jsonData.get("configs");

        // Localizing last means name and description hold translated text after read, with the
        // JSON values used as lookup keys.
        name=MessageDispatcher.localize(name);
        description=MessageDispatcher.localize(description);
    }


}
