/*
 * One subtitle line parsed from an XML element: its text plus start and end times taken from
 * attributes.
 */
package com.gartevik.demolisher.data.vo;

import com.badlogic.gdx.utils.XmlReader;

public class SubtitleLineVO {
    private String text;
    private float

            start;
    private float end;

    public SubtitleLineVO (XmlReader.Element lineData) {
        this.text = lineData.getText();
        // Both attributes must be present and parse as floats, or Float.parseFloat throws.
        this.start = Float.parseFloat(lineData.getAttribute("start"));
        this.end = Float.parseFloat(lineData.getAttribute("end"));
    }

    public String getText () {
        return text;
    }

    public float getStart () {
        return start;
    }

    public float getEnd () {
        return end;
    }
}
