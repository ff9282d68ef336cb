/*
 * Builds one language entry from an XML element: id and name come straight from attributes, the
 * two region names pass through MessageDispatcher.localize, and an optional "disable" attribute
 * names a platform to switch the language off on.
 */
package com.gartevik.demolisher.data.vo;

import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;

public class LanguagesVO {
    public String id;
    private String name;
    public String flagRegion;
    public String textRegion;
    private String disable;


    public LanguagesVO(XmlReader.Element rawLanguage) {

        id = rawLanguage.getAttribute("id");
        name = rawLanguage.getAttribute("name");
        flagRegion = MessageDispatcher.localize(rawLanguage.getChildByName("flagRegion").getText());
        textRegion = MessageDispatcher.localize(rawLanguage.getChildByName("textRegion").getText());
        // Defaults to the empty string, so a language without the attribute reports true for both
        // platform checks.
        disable = rawLanguage.getAttribute("disable", "");
    }

    public String getId() {
        return id;
    }

    public String getFlagRegion() {
        return flagRegion;
    }

    public String getTextRegion() {
        return textRegion;
    }

    public String getName() {
        return name;
    }

    /**
     * True unless disable is exactly "android"; any other value, including "ios", leaves Android
     * on.
     */
    public boolean isOnAndroid(){
        return !disable.equals("android");
    }

    public boolean isOnIOS(){
        return !disable.equals("ios");
    }
}
