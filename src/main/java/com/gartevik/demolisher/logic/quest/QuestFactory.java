/*
 * Maps a quest type name to a new quest instance, or to null when the name is unknown.
 */
package com.gartevik.demolisher.logic.quest;

public class QuestFactory {

    /**
     * Every comparison runs. A line that does not match keeps the previous value, and since all
     * names differ, at most one line assigns. A null name throws NullPointerException at the first
     * equals. The returned quest still needs start() before it is used.
     */
    public static AbstractQuest create(String name) {

        AbstractQuest quest = null;

        quest = name.equals("have_buildings") ? new BuildingCountQuest() : quest;
        quest = name.equals("move_building") ? new MoveBuildingQuest() : quest;

        // economy
        quest = name.equals("have_coins") ? new CashQuest() : quest;
        quest = name.equals("have_resources") ? new ResourceHaveQuest() : quest;
        quest = name.equals("sell_resources") ? new ItemSoldGoal() : quest;
        quest = name.equals("sell_resources_portal") ? new PortalSaleGoal() : quest;
        quest = name.equals("upgrade_building") ? new BuildingUpgradeGoal() : quest;
        quest = name.equals("gain_resources") ? new ResourceGainQuest() : quest;
        quest = name.equals("gain_coins") ? new CoinsGainQuest() : quest;

        // expeditions
        quest = name.equals("complete_expedition") ? new ExpeditionQuest() : quest;
        quest = name.equals("complete_discovery") ? new DiscoveryQuest() : quest;


        // other
        quest = name.equals("get_notification") ? new NotificationQuest() : quest;

        quest = name.equals("unlock_spell") ? new SpellUnlockGoal() : quest;

        quest = name.equals("row_cleared") ? new BlockDestroyedGoal() : quest;


        quest = name.equals("deal_damage") ? new DealDamageQuest() : quest;

        quest = name.equals("quests_complete") ? new QuestCountGoal() : quest;

        return quest;

    }
}
