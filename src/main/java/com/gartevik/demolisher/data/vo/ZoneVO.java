/*
 * Parses one zone element into gameplay data. It reads required material names, optional boss
 * script, skeleton and offset values with defaults, a per-material probability map, an optional
 * unique list, a boss parameter map, and the zone's art via ZoneRegionsVO. Everything is read once
 * in the constructor. Afterwards the maps and uniques are exposed as mutable collections, while
 * the other values go through getters.
 */
package com.gartevik.demolisher.data.vo;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

import java.util.HashMap;

/**
 * One zone of the planet (twelve segments):
 * {@code <zone temperatureTier mainMaterial commonMaterial mainBossName mainBossScript miniBossScript
 * mainBossSpine miniBossSpine mainBossOffsetY miniBossOffsetY>} with children
 * {@code <materials><material name probability/>...</materials>}, optional
 * {@code <uniques><unique>id</unique>...</uniques>}, {@code <bossConfig><param name value/>...</bossConfig>}
 * and {@code <regions .../>} (see ZoneRegionsVO).
 */
public class ZoneVO {

    public int temperatureTier;
    public HashMap<String, Float> materialProbabilities = new HashMap<>();
    public HashMap<String, String> bossConfig = new HashMap<>();
    public ZoneRegionsVO regionsVO;

    private String mainMaterialName;
    private String commonMaterial;
    private String mainBossName;
    private String mainBossScriptName;
    private String miniBossScriptName;
    private String mainBossSpineName;
    private String miniBossSpineName;
    private int mainBossOffsetY;
    private int miniBossOffsetY;
    /**
     * Created only when a uniques element exists, so an empty uniques element still gives an
     * empty, non-null array.
     */
    private Array<String> uniques;

    public ZoneVO(XmlReader.Element data) {
        // A missing temperatureTier reads as 0.
        temperatureTier = data.getIntAttribute("temperatureTier", 0);
        mainMaterialName = data.getAttribute("mainMaterial");
        commonMaterial = data.getAttribute("commonMaterial");
        // mainBossName defaults to "", unlike the script and spine names, which default to null,
        // so the two groups must be tested differently.
        mainBossName = data.getAttribute("mainBossName", "");
        mainBossScriptName = data.getAttribute("mainBossScript", null);
        miniBossScriptName = data.getAttribute("miniBossScript", null);
        mainBossSpineName = data.getAttribute("mainBossSpine", null);
        miniBossSpineName = data.getAttribute("miniBossSpine", null);
        // Both offsets default to 0 when absent.
        mainBossOffsetY = data.getIntAttribute("mainBossOffsetY", 0);
        miniBossOffsetY = data.getIntAttribute("miniBossOffsetY", 0);

        // The materials element must be present, since its children are read without a null check.
        // A repeated material name keeps the last probability, and values are stored as given, not
        // normalized, e.g. 0.7 and 0.2 stay 0.7 and 0.2.
        for (XmlReader.Element material : data.getChildByName("materials").getChildrenByName("material")) {
            materialProbabilities.put(material.getAttribute("name"), material.getFloatAttribute("probability"));
        }
        XmlReader.Element uniquesData = data.getChildByName("uniques");
        if (uniquesData != null) {
            uniques = new Array<>();
            for (XmlReader.Element unique : uniquesData.getChildrenByName("unique")) {
                uniques.add(unique.getText());
            }
        }
        XmlReader.Element bossData = data.getChildByName("bossConfig");
        if (bossData != null) {
            for (XmlReader.Element param : bossData.getChildrenByName("param")) {
                // Values stay strings, and a repeated name keeps the last value.
                bossConfig.put(param.getAttribute("name"), param.getAttribute("value"));
            }
        }
        // The regions element must be present; it is passed straight to ZoneRegionsVO, which reads
        // attributes from it.
        regionsVO = new ZoneRegionsVO(data.getChildByName("regions"));
    }

    public String getMainMaterialName() {
        return mainMaterialName;
    }

    public String getCommonMaterial() {
        return commonMaterial;
    }

    public String getMainBossName() {
        return mainBossName;
    }

    public String getMainBossScriptName() {
        return mainBossScriptName;
    }

    public String getMiniBossScriptName() {
        return miniBossScriptName;
    }

    public String getMainBossSpineName() {
        return mainBossSpineName;
    }

    public String getMiniBossSpineName() {
        return miniBossSpineName;
    }

    /**
     * Vertical offset of the boss skeleton: the main boss's or the mini boss's.
     */
    public int getBossOffsetY(boolean mainBoss) {
        return mainBoss ? mainBossOffsetY : miniBossOffsetY;
    }

    /**
     * The zone's unique materials, or null when the zone has none.
     */
    public Array<String> getUniques() {
        return uniques;
    }
}
