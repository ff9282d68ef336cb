/*
 * Reads one trade location from XML. The name is localized, duration must be present, and each
 * item child's text is appended to items in document order.
 */
package com.gartevik.demolisher.data.vo;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;

/**
 * A trade destination: {@code <location id name="$K" region duration><item>id</item>...</location>},
 * duration in seconds, items = the materials traded there.
 */
public class TradeLocationVO {

    public String id;
    public String name;
    public String region;
    public int duration;
    public Array<String> items = new Array<>();

    public TradeLocationVO(XmlReader.Element data) {
        id = data.getAttribute("id");
        name = MessageDispatcher.localize(data.getAttribute("name"));
        region = data.getAttribute("region");
        duration = data.getIntAttribute("duration");
        for (XmlReader.Element item : data.getChildrenByName("item")) {
            // Only the child text is kept; an item with no text adds null, and repeated ids are
            // kept as duplicates.
            items.add(item.getText());
        }
    }
}
