/*
 * Describes a price as a coin amount, a crystal amount or a map of named resource amounts, all
 * held as strings. Instances come from JSON, where the constructor and read share the same logic,
 * from a plain int, from a resource map or as a copy of another price. Coins are checked before
 * crystals and crystals before resources, so a JSON object holding several of these keys keeps
 * only the first one found. toString prints whichever form is set.
 */
package com.gartevik.demolisher.data.vo;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;
import java.util.Iterator;

public class PriceVO implements Json.Serializable{

    public String coins;
    public String crystals;
    public HashMap<String,String> resources = new HashMap<>();

    /**
     * Returns at the first key found; e.g. {"coins":"50","crystals":"3"} yields a coin price of
     * "50" with crystals left null and resources empty.
     */
    public PriceVO(JsonValue json) {
        JsonValue data = json.get("coins");
        if(data != null){
            coins = data.asString();
            return;
        }

        data = json.get("crystals");
        if(data != null){
            crystals = data.asString();
            return;
        }

        data = json.get("resources");
        if(data != null){

            // Each child's key becomes the resource name and its value is kept as text.
            Iterator<JsonValue> sourceIterator = data.iterator();

            while (sourceIterator.hasNext()){

                JsonValue element = sourceIterator.next();
                String name = element.name;
                String amount = element.asString();
                resources.put(name,amount);
            }

        }

    }

    /**
     * Stores the int as decimal text, e.g. 120 becomes "120", and drops the resources map.
     */
    public PriceVO(int value) {
        coins = value + "";
        resources = null;
    }

    public static PriceVO make (JsonValue json) {
        return new PriceVO(json);
    }


    public static PriceVO makeSimple (int simpleCost) {
        return new PriceVO(simpleCost);
    }

    public PriceVO() {

    }

    /**
     * Keeps the given map itself, so later changes to it show in this price.
     */
    public PriceVO(HashMap<String, String> list) {

        resources = list;
    }


    /**
     * The resource map is copied, so the copy's map can change independently of the source's.
     */
    public PriceVO(PriceVO src) {

        coins = src.coins == null ? null : new String(src.coins);
        crystals = src.crystals == null ? null : new String(src.crystals);
        resources = src.resources == null ? null : new HashMap<>(src.resources);
    }

    public boolean isCoinPrice(){
        return coins != null;
    }
    public boolean isCrystalPrice(){
        return crystals != null;
    }

    /**
     * Call only when isCoinPrice is true; Integer.parseInt throws NumberFormatException on null or
     * non-numeric text, and getCrystalPrice has the same rule.
     */
    public int getCoinPrice(){
        return Integer.parseInt(coins);
    }
    public int getCrystalPrice(){
        return Integer.parseInt(crystals);
    }

    @Override
    public void write(Json json) {

    }

    @Override
    public void read(Json json, JsonValue jsonData) {

        // Same key order as the JSON constructor; resource entries are added to the existing map.
        JsonValue data = jsonData.get("coins");
        if(data != null){
            coins = data.asString();
            return;
        }

        data = jsonData.get("crystals");
        if(data != null){
            crystals = data.asString();
            return;
        }

        data = jsonData.get("resources");
        if(data != null){

            Iterator<JsonValue> sourceIterator = data.iterator();

            while (sourceIterator.hasNext()){

                JsonValue element = sourceIterator.next();
                String name = element.name;
                String amount = element.asString();
                resources.put(name,amount);
            }

        }
    }


    @Override
    public String toString() {

        String result = null;

        if(isCoinPrice()){
            result = "coins: " + coins;
        }else if(isCrystalPrice()){
            result = "crystals: " + crystals;
        }else if(resources.size() == 1){
            String name = resources.keySet().iterator().next();
            result = name + ": " + resources.get(name);
        }else {
            result =  super.toString();
        }
        return result;
    }
}
