/*
 * Holds a trigger's conditions, one XML child element per data key, and tests an event's string
 * map against them. Any failing condition returns false, and an empty filter matches everything.
 */
package com.gartevik.demolisher.triggers;

import com.badlogic.gdx.utils.XmlReader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class TriggerFilter {

    /**
     * Keyed by element name, so a later child with the same name replaces an earlier one.
     */
    HashMap<String, XmlReader.Element> conditions = new HashMap<>();

    public TriggerFilter(XmlReader.Element filterElement) {
        for(int i = 0; i < filterElement.getChildCount(); ++i) {
            XmlReader.Element condition = filterElement.getChild(i);
            conditions.put(condition.getName(), condition);
        }
    }

    public boolean matches(HashMap<String, String> data) {
        boolean out = true;

        Iterator<HashMap.Entry<String, XmlReader.Element>> iter = conditions.entrySet().iterator();

        while (iter.hasNext()) {
            HashMap.Entry<String, XmlReader.Element> entry = iter.next();

            String key = entry.getKey();
            XmlReader.Element value = entry.getValue();

            // Operand defaults to equals; an unrecognized operand adds no condition.
            String operand = value.getAttribute("operand", "equals");
            String valueString = value.getText();

            if (operand.equals("equals")) {
                if (!(data.get(key) != null && data.get(key).equals(valueString))) return false;

            } else if (operand.equals("more")) {
                // more passes when the event value is numerically greater: for condition 100,
                // coins "150" passes and "100" fails.
                if (!(Integer.parseInt(valueString) < Integer.parseInt(data.get(key)))) return false;

            } else if (operand.equals("less")) {
                if (!(Integer.parseInt(valueString) > Integer.parseInt(data.get(key)))) return false;
            } else if (operand.equals("neq")) {
                // neq fails only on an equal value, so a missing key passes, unlike equals.
                if (data.get(key) != null && data.get(key).equals(valueString)) return false;
            }
        }

        return out;
    }

    public boolean hasKey(String key) {
        return conditions.containsKey(key);
    }

    public String getValue(String key) {
        return conditions.get(key).getText();
    }

    public Set<String> getKeys() {
        return conditions.keySet();
    }
}
