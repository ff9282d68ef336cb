package com.gartevik.demolisher.data.vo;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.core.MessageDispatcher;

import java.util.Iterator;

/**
 * Blueprint read from game data; write() emits no fields.
 */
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
        id = jsonData.a("id").a();
        type = jsonData.a("type").e();
        classType = jsonData.a("classType").a();

        name = jsonData.a("name").a();
        description = jsonData.a("description").a();

        // renderTarget, region, boost and availableCount are read only when their guard holds.
        // Otherwise renderTarget stays null and availableCount stays 0.
        if(jsonData.b("renderTarget"))
            renderTarget= jsonData.a("renderTarget").a();

        deployTime = jsonData.a("deployTime").e();

        // tags, upgrades and prices are rebuilt as new arrays on every read.
        tags = new Array<String>();
        for (String s : jsonData.a("tags").asStringArray()) {
            tags.add(s);
        }
        JsonValue upgradeVOArray = jsonData.a("upgrades");
        upgrades = new Array<UpgradeVO>();
        Iterator<JsonValue> it = upgradeVOArray.x();
        while (it.hasNext()) {
            JsonValue element = it.next();
            UpgradeVO vo = new UpgradeVO(element);

            upgrades.add(vo);
        }


        JsonValue pricesArray = jsonData.a("prices");
        prices = new Array<PriceVO>();

        Iterator<JsonValue> it2 = pricesArray.x();
        while (it2.hasNext()) {
            JsonValue element = it2.next();
            PriceVO vo = PriceVO.make(element);

            prices.add(vo);
        }

        unlockSegment = jsonData.a("unlockSegment").e();

        if (jsonData.b("region")) {
            region = jsonData.a("region").a();
        }
        if(jsonData.b("boost")){
            boost=BoostVO.make(jsonData.a("boost"));
        }
        if (jsonData.b("availableCount"))
            availableCount = jsonData.a("availableCount").e();

        // configs is kept as raw JSON.
        generalConfig=jsonData.a("configs");

        // Localization runs last, on the raw name and description read above.
        name=MessageDispatcher.localize(name);
        description=MessageDispatcher.localize(description);
    }


}
