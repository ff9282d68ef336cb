/*
 * Holds one parsed expedition. Its attributes are read once in the constructor, the owning
 * discovery's id is passed in by DiscoveryData, and the story pages are kept as localized strings
 * in document order.
 */
package com.gartevik.demolisher.data.vo.expedition;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;

/**
 * One expedition of a discovery: {@code <expedition itemId order time title="$K" region media
 * finalText="$K"><page>$K</page>...</expedition>}. itemId is the explorable it brings back, order
 * its place in the cave's sequence, time its duration in seconds, media an optional vox id.
 */
public class ExpeditionData {

    private String itemId;
    private String discoveryId;
    private int order;
    private int time;
    private String title;
    private String region;
    private String media;
    private String finalText;
    private Array<String> pages = new Array<>();

    public ExpeditionData(XmlReader.Element data, String discoveryId) {
        this.discoveryId = discoveryId;
        // itemId and region have no defaults and must be present; order and time fall back to 0.
        itemId = data.getAttribute("itemId");
        order = data.getIntAttribute("order", 0);
        time = data.getIntAttribute("time", 0);
        title = MessageDispatcher.localize(data.getAttribute("title", ""));
        region = data.getAttribute("region");
        // The texts default to an empty string, but media stays null when absent, so null means
        // the expedition has no media.
        media = data.getAttribute("media", null);
        finalText = MessageDispatcher.localize(data.getAttribute("finalText", ""));
        for (XmlReader.Element page : data.getChildrenByName("page")) {
            // Each page's text is localized on its own, and the order of pages in the XML is the
            // order kept in pages.
            pages.add(MessageDispatcher.localize(page.getText()));
        }
    }

    public String getItemId() {
        return itemId;
    }

    public String getDiscoveryId() {
        return discoveryId;
    }

    public int getOrder() {
        return order;
    }

    public int getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getRegion() {
        return region;
    }

    public String getMedia() {
        return media;
    }

    public String getFinalText() {
        return finalText;
    }

    public Array<String> getPages() {
        return pages;
    }
}
