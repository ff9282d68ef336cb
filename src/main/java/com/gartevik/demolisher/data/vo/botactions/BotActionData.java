/*
 * Builds one bot action from its XML element in the constructor and afterwards only hands the
 * parsed values out. Price and Count hold the learning cost as a material id and an amount, and
 * ActionType holds the parsed type attribute.
 */
package com.gartevik.demolisher.data.vo.botactions;

import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;

/**
 * An action a bot can learn: {@code <action id type="active|passive" title="$K" description="$K"
 * region actionString duration><price material count/></action>}. Learning it costs count of the
 * material; duration is in seconds.
 */
public class BotActionData {

    public enum ActionType {
        active, passive
    }

    public static class Price {
        public String material;
        public Count count;
    }

    public static class Count {
        private final int value;

        public Count(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private String id;
    private ActionType type;
    private String title;
    private String description;
    private String region;
    private String actionString;
    private int duration;
    private Price price;

    public BotActionData(XmlReader.Element data) {
        id = data.getAttribute("id");
        // valueOf is case-sensitive, so type must be exactly active or passive. Any other value
        // throws IllegalArgumentException, and a missing type means active.
        type = ActionType.valueOf(data.getAttribute("type", "active"));
        title = MessageDispatcher.localize(data.getAttribute("title", ""));
        description = MessageDispatcher.localize(data.getAttribute("description", ""));
        // region is read without a default, so an element that lacks it makes libGDX throw while
        // parsing. The same holds for id.
        region = data.getAttribute("region");
        actionString = data.getAttribute("actionString", "");
        duration = data.getIntAttribute("duration", 0);
        // The price child is required: without it priceData is null and the lines below fail. Its
        // count must be an integer attribute.
        XmlReader.Element priceData = data.getChildByName("price");
        price = new Price();
        price.material = priceData.getAttribute("material");
        price.count = new Count(priceData.getIntAttribute("count"));
    }

    public String getId() {
        return id;
    }

    public ActionType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getRegion() {
        return region;
    }

    public String getActionString() {
        return actionString;
    }

    public int getDuration() {
        return duration;
    }

    public Price getPrice() {
        return price;
    }
}
