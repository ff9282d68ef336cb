/*
 * Parses an offer from an XML element: id, cost, duration and cooldown from attributes, a
 * localized title and product and library names from child elements, and an optional bundle of
 * coins, crystals and a chest.
 */
package com.gartevik.demolisher.data.vo;

import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;

public class OfferVO {
    public String id;
    public String title;
    public String cost;
    public int duration;
    public int cooldown;
    public String productId;
    public String libraryItemName;
    public BundleVO bundle;
    public OfferVO(XmlReader.Element summary){

        id = summary.getAttribute("id");
        title = MessageDispatcher.localize(summary.getChildByName("title").getText());
        cost = summary.getAttribute("cost");
        // Read without a default, so both the duration and cooldown attributes must be present and
        // integer.
        duration = summary.getIntAttribute("duration");
        cooldown = summary.getIntAttribute("cooldown");
        productId = summary.getChildByName("productId").getText();
        libraryItemName = summary.getChildByName("libraryItemName").getText();
        XmlReader.Element bundleScr = summary.getChildByName("bundle");

        // Without a bundle child the bundle field stays null; with one, the coins, crystals and
        // chestQuantity children are all required, and the last two must parse as integers.
        if(bundleScr != null){

            bundle = new BundleVO();
            // Coins stay as text while crystals and chest quantity become ints.
            bundle.setsCoins(bundleScr.getChildByName("coins").getText());
            bundle.setCrystals(Integer.parseInt(bundleScr.getChildByName("crystals").getText()));
            bundle.setChestQuantity(Integer.parseInt(bundleScr.getChildByName("chestQuantity").getText()));
            XmlReader.Element chestScr = bundleScr.getChildByName("chest");
            // The chest child is optional; without it the bundle's chest is never set.
            if(chestScr != null){
                bundle.setChestVO(new ChestVO(chestScr));
            }
        }


    }
}
