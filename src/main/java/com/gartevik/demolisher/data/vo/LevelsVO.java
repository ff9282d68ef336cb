/*
 * Builds one milestone from its XML element. The damage attribute string is parsed into a
 * BigNumber, and every item child adds one material id and count to a fresh PriceVO.
 */
package com.gartevik.demolisher.data.vo;

import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.util.bignumber.BigNumber;

/**
 * One milestone level of the spell panel: {@code <level index damage><item id count/>...</level>},
 * the damage at that level and the materials reaching it takes (levels between milestones cost
 * coins, UpgradeCostCalculator.getExperience).
 */
public class LevelsVO {

    private BigNumber damage;
    private PriceVO price;

    public LevelsVO(XmlReader.Element data) {
        damage = new BigNumber(data.getAttribute("damage"));
        price = new PriceVO();
        for (XmlReader.Element item : data.getChildrenByName("item")) {
            // Counts are stored as the attribute strings, unparsed, and both attributes are
            // required.
            price.resources.put(item.getAttribute("id"), item.getAttribute("count"));
        }
    }

    public BigNumber getDamage() {
        return damage;
    }

    public PriceVO getPrice() {
        return price;
    }
}
