/*
 * Holds one material's name, title, cost, hit points, tags and description, filled through setters
 * and read back through getters.
 */
package com.gartevik.demolisher.data.vo;

import com.badlogic.gdx.utils.Array;

public class MaterialVO {

    private String name;
    private String title;
    private int cost;
    private float hp;
    /**
     * getTags hands out this same Array, so changes made through it and through addTag affect the
     * same list.
     */
    private Array<String> tags = new Array<>();
    private String description;

    public void setName (String name) {
        this.name = name;
    }

    public void setTitle (String title) {
        this.title = title;
    }


    /**
     * Null becomes "" here, and getDescription also maps a never-set null to "", so callers always
     * get a non-null string.
     */
    public void setDescription (String value) {

        this.description = value == null ? "" : value;
    }

    public void addTag (String tag) {
        tags.add(tag);
    }

    public void setHP (float value) {
        hp = value;
    }

    public void setCost (int cost) {
        this.cost = cost;
    }

    public String getName(){
        return name;
    }

    public String getTitle(){return  title;}

    /**
     * The prefix is joined directly, e.g. prefix "mat_" and name "stone" give "mat_stone".
     */
    public String getRegionName(String materialPrefix){
        return materialPrefix + name;
    }
    public int getCost(){
        return cost;
    }

    public String getDescription(){

        return description != null ? description : "";
    }

    public Array<String> getTags() {
        return tags;
    }

    public float getHP(){
        return hp;
    }




}
