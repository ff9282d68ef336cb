/*
 * Reads one offer price element into two public fields. Both attributes are required, and price
 * keeps any fraction as a float.
 */
package com.gartevik.demolisher.data.vo;

import com.badlogic.gdx.utils.XmlReader;

/**
 * A price step of the special bundle offers: {@code <offerPrice id price/>}, id = store product id.
 */
public class SpecialOfferPriceVO {

    public String id;
    public float price;

    public SpecialOfferPriceVO(XmlReader.Element data) {
        id = data.getAttribute("id");
        price = data.getFloatAttribute("price");
    }
}
