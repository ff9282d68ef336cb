/*
 * Builds one tape from XML, localizing its title and text and choosing the tape type from a string
 * attribute.
 */
package com.gartevik.demolisher.data.vo;

import java.util.Locale;

import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;

/**
 * A found tape of the log: a text to read or a video to watch.
 */
public class TapeData {

    public enum TapeType {
        TEXT, VIDEO
    }

    public String id;
    public String title;
    public String text;
    public TapeType type;
    public String videoUrl;

    /**
     * Reads {@code <tape id type="text|video" videoUrl=""><title>$K</title><text>$K</text></tape>}.
     */
    public TapeData(XmlReader.Element data) {
        id = data.getAttribute("id");
        // A missing type defaults to "text". Upper-casing with the root locale maps "video" to
        // VIDEO under any device locale, and an unknown value makes valueOf throw
        // IllegalArgumentException.
        type = TapeType.valueOf(data.getAttribute("type", "text").toUpperCase(Locale.ROOT));
        videoUrl = data.getAttribute("videoUrl", null);
        title = MessageDispatcher.localize(data.get("title", ""));
        text = MessageDispatcher.localize(data.get("text", ""));
    }
}
