/*
 * Reads a planet's settings and zone list from an XML element: the settings child gives three
 * float values and two integer caps as attributes, and each zone child under zones becomes a
 * ZoneVO in document order.
 */
package com.gartevik.demolisher.data.vo;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

public class PlanetConfigVO {

    public float dirt;
    public float explorable;
    public float material;
    public int levelCap;
    public int zoneCap;

    public Array<ZoneVO> zones = new Array<>();

    /**
     * Despite the parameter name the input is XML, and both the settings and zones children must
     * exist or the lookups below fail.
     */
    public PlanetConfigVO(XmlReader.Element jsonData){
        XmlReader.Element settingObj = jsonData.getChildByName("settings");

        dirt = Float.parseFloat(settingObj.getAttribute("dirt"));
        explorable = Float.parseFloat(settingObj.getAttribute("explorable"));
        material = Float.parseFloat(settingObj.getAttribute("material"));
        levelCap = Integer.parseInt(settingObj.getAttribute("levelCap"));
        zoneCap = Integer.parseInt(settingObj.getAttribute("zoneCap"));

        XmlReader.Element zonesObj = jsonData.getChildByName("zones");
        // Replaces the field-initialized array with a fresh empty one before filling it.
        zones = new Array<>();
        for (XmlReader.Element zoneData : zonesObj.getChildrenByName("zone")){
            ZoneVO zone = new ZoneVO(zoneData);
            zones.add(zone);
        }
    }
}
