/*
 * Reads one zone's art description from XML into public fields: a parsed background color,
 * required region names, two optional text names, and ordered lists of side wall and plast
 * regions.
 */
package com.gartevik.demolisher.data.vo;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

/**
 * The art of one zone: {@code <regions bgColor="rrggbbaa" bgWall bgBump bgLayers bgStones bgItem
 * cornerBlock sideItem textActive textPassive><sideWall>region</sideWall>...<plast>region</plast>...</regions>}.
 * bgLayers and bgStones are region name prefixes; textActive/textPassive may be absent.
 */
public class ZoneRegionsVO {

    public Color bgColor;
    public String bgWall;
    public String bgBump;
    public String bgLayers;
    public String bgStones;
    public String bgItem;
    public String cornerBlock;
    public String sideItem;
    public String textActive;
    public String textPassive;
    public Array<String> sideWalls = new Array<>();
    public Array<String> plasts = new Array<>();

    public ZoneRegionsVO(XmlReader.Element data) {
        // Color.valueOf takes hex as rrggbb or rrggbbaa, with an optional leading #; e.g.
        // "ff000080" gives red at about half alpha.
        bgColor = Color.valueOf(data.getAttribute("bgColor"));
        bgWall = data.getAttribute("bgWall");
        bgBump = data.getAttribute("bgBump");
        bgLayers = data.getAttribute("bgLayers");
        bgStones = data.getAttribute("bgStones");
        bgItem = data.getAttribute("bgItem");
        cornerBlock = data.getAttribute("cornerBlock");
        sideItem = data.getAttribute("sideItem");
        // Only these two fall back to null; every other attribute here is required, and a missing
        // one makes the constructor throw.
        textActive = data.getAttribute("textActive", null);
        textPassive = data.getAttribute("textPassive", null);
        // Children keep document order, so the first sideWall element becomes sideWalls[0].
        for (XmlReader.Element sideWall : data.getChildrenByName("sideWall")) {
            sideWalls.add(sideWall.getText());
        }
        for (XmlReader.Element plast : data.getChildrenByName("plast")) {
            plasts.add(plast.getText());
        }
    }
}
