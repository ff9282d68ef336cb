/*
 * Turns one chest listing element into display data. The name and desc attributes pass through
 * MessageDispatcher.localize, cost falls back to 0 when absent, and the nested chest element
 * becomes a ChestVO.
 */
package com.gartevik.demolisher.data.vo;

import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;

/**
 * A chest on sale: {@code <listing id name="$K" desc="$K" cost><chest .../></listing>}; cost in
 * crystals, 0 for the video chest.
 */
public class ChestListingVO {

    private String id;
    private String name;
    private String desc;
    private int cost;
    private ChestVO chest;

    public ChestListingVO(XmlReader.Element data) {
        id = data.getAttribute("id");
        name = MessageDispatcher.localize(data.getAttribute("name"));
        desc = MessageDispatcher.localize(data.getAttribute("desc"));
        // A missing cost reads as 0 rather than throwing. setCost is the only mutator, so a price
        // changed at run time lives in this object.
        cost = data.getIntAttribute("cost", 0);
        chest = new ChestVO(data.getChildByName("chest"));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public ChestVO getChest() {
        return chest;
    }
}
