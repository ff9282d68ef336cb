/*
 * Parses a group element and its quests in document order, which is also the order of the chain.
 * The range and unlock checks decide whether the group applies, and getActiveQuest walks the chain
 * against the player's stored progress map.
 */
package com.gartevik.demolisher.data.vo.quests;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.PlayerData;

import java.util.HashMap;

/**
 * A chain of quests done one after another: {@code <group id name="$K" minSegment maxSegment>
 * <quest .../>...</group>}. The group runs while the mine's segment is in [minSegment, maxSegment]
 * or once it has been unlocked.
 */
public class QuestGroupData {

    private String id;
    private String name;
    private int minSegment;
    private int maxSegment;
    private Array<QuestData> quests = new Array<>();

    public QuestGroupData(XmlReader.Element data) {
        id = data.getAttribute("id");
        name = MessageDispatcher.localize(data.getAttribute("name", ""));
        minSegment = data.getIntAttribute("minSegment", 0);
        // With neither bound given, the range is [0, Integer.MAX_VALUE], so the group covers every
        // non-negative segment.
        maxSegment = data.getIntAttribute("maxSegment", Integer.MAX_VALUE);
        for (XmlReader.Element quest : data.getChildrenByName("quest")) {
            quests.add(new QuestData(quest, id));
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Array<QuestData> getQuests() {
        return quests;
    }

    public boolean isInRange(int segment) {
        // Both bounds are inclusive: with minSegment 2 and maxSegment 4, segments 2, 3 and 4 are
        // in range and 5 is not.
        return segment >= minSegment && segment <= maxSegment;
    }

    public boolean isUnlocked(PlayerData playerData) {
        return playerData.isQuestUnlocked(id);
    }

    /**
     * The first quest of the chain whose reward is not yet claimed: a stored progress of -1 marks
     * a completed quest waiting for its claim, and the claim stores progressMax. Null once the
     * whole chain is claimed.
     */
    public QuestData getActiveQuest(HashMap<String, Integer> questProgressMap) {
        for (QuestData quest : quests) {
            Integer progress = questProgressMap.get(quest.getId());
            // With progressMax 5, a stored null (not started), -1 (done but unclaimed) or 3 all
            // return this quest. A stored 5 or more skips to the next quest.
            if (progress == null || progress == -1 || progress < quest.getProgressMax()) {
                return quest;
            }
        }
        return null;
    }
}
