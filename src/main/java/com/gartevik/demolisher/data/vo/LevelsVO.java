package com.gartevik.demolisher.data.vo;

import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.util.bignumber.BigNumber;

/**
 * One level of the spell panel: {@code <level index damage coins crystals/>}, the damage at that
 * level and the price of reaching it.
 */
public class LevelsVO {

    private BigNumber damage;
    private PriceVO price;

    public LevelsVO(XmlReader.Element data) {
        damage = new BigNumber(data.getAttribute("damage"));
        price = new PriceVO();
        price.coins = data.getAttribute("coins", null);
        price.crystals = data.getAttribute("crystals", null);
    }

    public BigNumber getDamage() {
        return damage;
    }

    public PriceVO getPrice() {
        return price;
    }
}
