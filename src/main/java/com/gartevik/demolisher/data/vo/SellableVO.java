/*
 * Exposes a name, price and unlock segment through getters only; the class itself never assigns
 * them.
 */
package com.gartevik.demolisher.data.vo;

public class SellableVO {

    private String name;
    private int price;
    private int unlockSegment;

    public String  getName(){
        return name;
    }

    public int getPrice(){
        return price;
    }

    public int getUnlockSegment(){
        return unlockSegment;
    }
}
