/*
 * Parses a cave element into its id, its segment, its localized texts, a map from expedition order
 * to coin cost and its list of discoveries. Each discovery is parsed in turn by DiscoveryData, and
 * from there down to its expeditions.
 */
package com.gartevik.demolisher.data.vo.expedition;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;

import java.util.HashMap;

/**
 * A cave reached by an expedition building: {@code <cave id segment title="$K" description="$K">
 * <cost order value/>...<discovery .../>...</cave>}. segment is the mine segment it lies in; the
 * costs are the coins of the expedition of each order.
 */
public class CaveData {

    private String id;
    private int segment;
    private String title;
    private String description;
    /**
     * Keyed by order. If an order repeats, the value of its last cost element is kept.
     */
    private HashMap<Integer, Integer> costMap = new HashMap<>();
    private Array<DiscoveryData> discoveries = new Array<>();

    public CaveData(XmlReader.Element data) {
        id = data.getAttribute("id");
        segment = data.getIntAttribute("segment");
        title = MessageDispatcher.localize(data.getAttribute("title", ""));
        description = MessageDispatcher.localize(data.getAttribute("description", ""));
        for (XmlReader.Element cost : data.getChildrenByName("cost")) {
            costMap.put(cost.getIntAttribute("order"), cost.getIntAttribute("value"));
        }
        for (XmlReader.Element discovery : data.getChildrenByName("discovery")) {
            discoveries.add(new DiscoveryData(discovery));
        }
    }

    public String getId() {
        return id;
    }

    public int getSegment() {
        return segment;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the live map, so changes a caller makes to it also show in getCost.
     */
    public HashMap<Integer, Integer> getCostMap() {
        return costMap;
    }

    /**
     * Every order asked for needs a cost element: a missing key gives null, and unboxing null
     * throws NullPointerException.
     */
    public int getCost(int order) {
        return costMap.get(order);
    }

    public Array<DiscoveryData> getDiscoveries() {
        return discoveries;
    }
}
