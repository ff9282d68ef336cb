/*
 * Builds one trigger from an XML element: the notification attribute names the message it reacts
 * to, and nested action and filter elements become its Action and TriggerFilter. checkAndFire runs
 * the action only while fired is false and the filter matches the given data, and never sets fired
 * itself.
 */
package com.gartevik.demolisher.triggers;

import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.actions.Action;

import java.util.HashMap;
import java.util.Set;

public class Trigger {

    private String name;
    private String notification;
    private boolean multiuse;
    private int dieOffSegment;

    /**
     * TriggerManager sets this after a non-multiuse trigger fires; checkAndFire leaves it alone.
     */
    public boolean fired = false;

    private TriggerFilter filter;
    private Action action;

    public Trigger (XmlReader.Element trigger){
        this.name = trigger.getAttribute("name");
        this.notification = trigger.getAttribute("notification");

        action = Action.create(trigger.getChildByNameRecursive("action"));

        filter = new TriggerFilter(trigger.getChildByNameRecursive("filter"));

        // multiuse defaults to false, and dieOffSegment is read only for multiuse triggers,
        // staying 0 otherwise.
        this.multiuse = Boolean.parseBoolean(trigger.getAttribute("multiuse", "false"));

        if(multiuse){
            this.dieOffSegment = Integer.parseInt(trigger.getAttribute("dieOffSegment"));
        }
    }

    public String getNotification() {
        return notification;
    }

    public boolean checkAndFire(HashMap<String, String> data) {
        if (!fired && filter.matches(data)) {
            action.execute();
            return true;
        }
        return false;
    }

    public String getName() {
        return name;
    }

    public boolean hasCondition(String key) {
        return filter.hasKey(key);
    }

    public String getConditionValue(String key) {
        return filter.getValue(key);
    }

    public boolean isMultiuse() {
        return multiuse;
    }

    public int getDieOffSegment() {
        return dieOffSegment;
    }

    public Set<String> getConditionKeys() {
        return filter.getKeys();
    }
}
