/*
 * Builds TriggerFilter objects from small filter XML snippets and checks matches against string
 * maps. A child element with no operand demands equality, "more" and "less" compare strictly,
 * "neq" passes when the key is absent, and a filter with no children accepts any map.
 */
package com.gartevik.demolisher.triggers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.XmlReader;

import org.junit.Test;

import java.util.HashMap;

/**
 * The conditions a trigger's filter puts on a notification's data (triggers.xml).
 */
public class TriggerFilterTest {

    private static TriggerFilter filter(String xml) {
        // XmlReader.parse turns the text into the root element that TriggerFilter is built from.
        return new TriggerFilter(new XmlReader().parse(xml));
    }

    private static HashMap<String, String> data(String... keysAndValues) {
        HashMap<String, String> data = new HashMap<>();
        // Arguments are read as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }

    @Test
    public void everyConditionMustHoldForItsOperand() {
        TriggerFilter filter = filter("<filter><segment>4</segment><coins operand=\"more\">100</coins>"
                + "<level operand=\"less\">3</level></filter>");

        assertTrue(filter.matches(data("segment", "4", "coins", "101", "level", "2")));
        assertFalse(filter.matches(data("segment", "5", "coins", "101", "level", "2")));
        // Coins 100 against more-than 100 fails, so "more" is strict; level 3 against less-than 3
        // fails below for the same reason.
        assertFalse(filter.matches(data("segment", "4", "coins", "100", "level", "2")));
        assertFalse(filter.matches(data("segment", "4", "coins", "101", "level", "3")));
        assertFalse("a missing key fails equals", filter.matches(data("coins", "101", "level", "2")));
    }

    @Test
    public void notEqualPassesOnAnotherValueOrNone() {
        TriggerFilter filter = filter("<filter><rooftop_item operand=\"neq\">antenna</rooftop_item></filter>");

        assertTrue(filter.matches(data("rooftop_item", "dish")));
        // An empty map passes, because a missing key counts as not equal to "antenna".
        assertTrue(filter.matches(data()));
        assertFalse(filter.matches(data("rooftop_item", "antenna")));
    }

    @Test
    public void noConditionsMatchAnything() {
        assertTrue(filter("<filter/>").matches(data("segment", "1")));
    }
}
