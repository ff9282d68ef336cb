/*
 * Holds one badge element's id and region attributes, read once in the constructor and read-only
 * afterwards; an element lacking either attribute makes the constructor throw.
 */
package com.gartevik.demolisher.data.vo;

import com.badlogic.gdx.utils.XmlReader;

/**
 * A guild badge: {@code <badge id region/>}.
 */
public class BageVO {

    private String id;
    private String region;

    public BageVO(XmlReader.Element data) {
        id = data.getAttribute("id");
        region = data.getAttribute("region");
    }

    public String getId() {
        return id;
    }

    public String getRegion() {
        return region;
    }
}
