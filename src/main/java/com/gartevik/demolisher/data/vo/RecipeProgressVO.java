/*
 * Plain mutable pair of recipe name and queued count, filled directly by callers.
 */
package com.gartevik.demolisher.data.vo;

/**
 * One slot of a recipe building's progress: the recipe in it and how many are queued.
 */
public class RecipeProgressVO {

    public String recipeName;
    public int quantity;
}
