/*
 * Maps the three shop chest ids to their chest ids and returns null for any other id.
 */
package com.gartevik.demolisher.logic.chest;

public class ChestIdMapper {

    public static String toChestId(String shopId) {
        if(shopId.equals("ui-shop-basic-chest")) return "chest-normal";
        else if(shopId.equals("ui-shop-rare-chest")) return "chest-rare";
        else if(shopId.equals("ui-shop-legendary-chest")) return "chest-awesome";

        return null;
    }
}
