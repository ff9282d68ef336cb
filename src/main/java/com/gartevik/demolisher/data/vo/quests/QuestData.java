/*
 * Parses one quest element of a group. The group's id is passed in, the type-specific values
 * element is kept unparsed so the quest type can read it, and progressMax can still be changed
 * after parsing.
 */
package com.gartevik.demolisher.data.vo.quests;

import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;

/**
 * A quest: {@code <quest id type name="$K" description="$K" progressMax reward><values>...</values></quest>}.
 * type is the QuestFactory key, values the type's own parameters, reward in crystals. BLPValues
 * is set by quests whose progress is a big number rather than progressMax.
 */
public class QuestData {

    private String id;
    private String groupId;
    private String type;
    private String name;
    private String description;
    private int progressMax;
    private int reward;
    private XmlReader.Element values;
    /**
     * Public and not read from the XML, so it stays false until something outside this class sets
     * it.
     */
    public boolean BLPValues;

    public QuestData(XmlReader.Element data, String groupId) {
        this.groupId = groupId;
        id = data.getAttribute("id");
        type = data.getAttribute("type");
        name = MessageDispatcher.localize(data.getAttribute("name", ""));
        description = MessageDispatcher.localize(data.getAttribute("description", ""));
        // A quest without progressMax needs a progress of 1, which makes it a single step.
        progressMax = data.getIntAttribute("progressMax", 1);
        reward = data.getIntAttribute("reward", 0);
        // Null when the quest has no values child.
        values = data.getChildByName("values");
    }

    public String getId() {
        return id;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getProgressMax() {
        return progressMax;
    }

    /**
     * QuestGroupData.getActiveQuest compares stored progress against the current value, so
     * changing it here moves the point where the chain stops.
     */
    public void setProgressMax(int progressMax) {
        this.progressMax = progressMax;
    }

    public int getReward() {
        return reward;
    }

    public XmlReader.Element getValues() {
        return values;
    }
}
