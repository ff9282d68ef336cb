/*
 * Extends the material config read with recipe-only fields. read() lets the parent parse the
 * shared keys first, then refills independent, ingredients and extra products from the same JSON
 * object. Ingredients go into both a map, for looking up amounts, and a list, for ordered display.
 */
package com.gartevik.demolisher.data.vo;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;

/**
 * A recipe of a recipe building: the material config plus its ingredients, read from the
 * building's "recipes" config as {..., "independent": bool, "ingredients": {id: amount, ...},
 * "extraProducts": {id: amount, ...}}.
 * ingredientsList keeps the ingredients in file order.
 */
public class RecipeVO extends MaterialConfigVO {

    public boolean independent;
    public HashMap<String, Integer> ingredientsMap = new HashMap<>();
    public Array<String> ingredientsList = new Array<>();
    /**
     * Materials produced besides the recipe's own item, with their amounts.
     */
    public HashMap<String, Integer> extraProducts = new HashMap<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        super.read(json, jsonData);
        independent = jsonData.getBoolean("independent", false);
        // Clearing before refilling means reading into a reused instance never mixes old and new
        // entries.
        ingredientsMap.clear();
        ingredientsList.clear();
        extraProducts.clear();
        JsonValue extras = jsonData.get("extraProducts");
        if (extras != null) {
            // Walks the object's children as a linked list; each child's name is the material id
            // and its value the amount, e.g. {"slag": 2} maps slag to 2.
            for (JsonValue extra = extras.child; extra != null; extra = extra.next) {
                extraProducts.put(extra.name, extra.asInt());
            }
        }
        JsonValue ingredients = jsonData.get("ingredients");
        if (ingredients != null) {
            for (JsonValue ingredient = ingredients.child; ingredient != null; ingredient = ingredient.next) {
                ingredientsList.add(ingredient.name);
                ingredientsMap.put(ingredient.name, ingredient.asInt());
            }
        }
    }
}
