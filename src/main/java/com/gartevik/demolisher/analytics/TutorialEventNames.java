/*
 * Holds two lists of analytics event names and reports whether a given title is in one of them,
 * using a linear scan with equals. The first six tutorial names join "TUTORIAL_" with a
 * TutorialStep enum name, such as "TUTORIAL_START".
 */
package com.gartevik.demolisher.analytics;

import com.gartevik.demolisher.bot.TutorialSystem;

public class TutorialEventNames {

    /**
     * The arrays are public and not final, so code that changes them changes what the checks
     * report.
     */
    public static String[] tutorialEventNames = {
            "TUTORIAL_" + TutorialSystem.TutorialStep.START.name(),
            "TUTORIAL_" + TutorialSystem.TutorialStep.AREA_CLEARED.name(),
            "TUTORIAL_" + TutorialSystem.TutorialStep.MINING_DEPLOYED.name(),
            "TUTORIAL_" + TutorialSystem.TutorialStep.RESOURCES_SOLD.name(),
            "TUTORIAL_" + TutorialSystem.TutorialStep.STATION_CLAIMED.name(),
            "TUTORIAL_" + TutorialSystem.TutorialStep.END.name(),
            "COIN_PACK_PURCHASED",
            "CRYSTAL_SPEND",
            "CRYSTAL_RECEIVED",
            "QUEST_FINISHED",
            "UPGRADE_BUILDING",
            "BUILDING_CREATED",
            "EXPEDITION_COMPLETE",
            "CURRENT_PANEL_LEVEL"
    };

    /**
     * Includes PACK_PURCHASE_COMPLETE, the event name AnalyticsListener sends after a successful
     * purchase.
     */
    public static String[] trackedEventNames = {
            "TUTORIAL_STEP_FINISHED",
            "PACK_PURCHASE_COMPLETE"
    };

    public static boolean isTutorialEvent(String eventTitle) {
        return containsName(tutorialEventNames, eventTitle);
    }

    public static boolean isTrackedEvent(String eventTitle) {
        return containsName(trackedEventNames, eventTitle);
    }

    /**
     * Stops at the first match; an empty array or a null title gives false, since no stored name
     * equals null.
     */
    private static boolean containsName(String[] names, String eventTitle) {
        boolean result = false;
        for (int i = 0; i < names.length; i++) {
            if(names[i].equals(eventTitle)) {
                result = true;
                break;
            }
        }
        return result;
    }
}
