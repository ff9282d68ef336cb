/*
 * Holds a bundle's coins, crystals, chest and chest quantity, and material amounts.
 */
package com.gartevik.demolisher.data.vo;

import com.gartevik.demolisher.util.ValueParser;

import java.util.HashMap;

public class BundleVO {
    /**
     * Coins are stored as text and parsed by ValueParser each time getsCoins is called.
     */
    private String sCoins;
    private int crystals;
    private ChestVO chestVO;
    private int chestQuantity;
    /**
     * Starts as an empty map. setMaterials stores the caller's map and getMaterials returns that
     * same map, so changes made through it appear here.
     */
    private HashMap<String, Integer> materials=new HashMap<String, Integer>();

    public int getsCoins() {
        int actualval = ValueParser.parseValue(sCoins);
        return actualval;
    }

    public void setsCoins(String coins) {
        this.sCoins = coins;
    }

    public int getCrystals() {

        return crystals;
    }

    public void setCrystals(int crystals) {
        this.crystals = crystals;
    }

    public ChestVO getChestVO() {
        return chestVO;
    }

    public void setChestVO(ChestVO chestVO) {
        this.chestVO = chestVO;
    }

    public int getChestQuantity() {
        return chestQuantity;
    }

    public void setChestQuantity(int chestQuantity) {
        this.chestQuantity = chestQuantity;
    }

    public HashMap<String, Integer> getMaterials() {
         return materials;
    }

    public void setMaterials(HashMap<String, Integer> materials) {
        this.materials = materials;
    }




}
