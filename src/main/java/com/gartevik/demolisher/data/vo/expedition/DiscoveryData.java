/*
 * Parses a discovery element and builds one ExpeditionData for each expedition child, in document
 * order. The discovery's id is handed to each one, so an expedition can name its discovery without
 * holding a reference to it.
 */
package com.gartevik.demolisher.data.vo.expedition;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;

/**
 * A discovery, completed by finishing all its expeditions: {@code <discovery id title="$K"
 * description="$K" region reward><expedition .../>...</discovery>}; reward in crystals.
 */
public class DiscoveryData {

    private String id;
    private String title;
    private String description;
    private String region;
    private int reward;
    private Array<ExpeditionData> expeditions = new Array<>();

    public DiscoveryData(XmlReader.Element data) {
        id = data.getAttribute("id");
        title = MessageDispatcher.localize(data.getAttribute("title", ""));
        description = MessageDispatcher.localize(data.getAttribute("description", ""));
        // id and region have no defaults and must be present, while a missing reward falls back to
        // 0 crystals.
        region = data.getAttribute("region");
        reward = data.getIntAttribute("reward", 0);
        for (XmlReader.Element expedition : data.getChildrenByName("expedition")) {
            expeditions.add(new ExpeditionData(expedition, id));
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getRegion() {
        return region;
    }

    public int getReward() {
        return reward;
    }

    public Array<ExpeditionData> getExpeditions() {
        return expeditions;
    }
}
