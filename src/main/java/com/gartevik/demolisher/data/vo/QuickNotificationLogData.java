/*
 * Turns a logged notification back into display text and an icon region name, both chosen by the
 * same type branches. Material entries look the material up in the live save on every call.
 */
package com.gartevik.demolisher.data.vo;

import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.util.UiTextureCache;

/**
 * One quick notification as shown and logged. Type 0 is a material gain (name = material id,
 * extra = amount), type 3 a completed quest (name = quest name); other types show extra as the
 * text.
 */
public class QuickNotificationLogData {

    public int type;
    public String name;
    public String extra;

    public String getText() {
        if (type == 0) {
            // Example: extra "5" on a material titled Iron gives "+5 Iron". Name must be a key of
            // saveData.materials.
            return "+" + extra + " " + MessageDispatcher.getGame().saveData.materials.get(name).getTitle();
        }
        if (type == 3) {
            return MessageDispatcher.localize("$QUICK_NOTIFICATION_QUEST_COMPLETE", name);
        }
        return extra;
    }

    public String getIconRegionName() {
        if (type == 0) {
            return MessageDispatcher.getGame().saveData.materials.get(name).getRegionName(UiTextureCache.PREFIX);
        }
        if (type == 3) {
            return "ui-quest-icon";
        }
        return "ui-notification-icon";
    }
}
