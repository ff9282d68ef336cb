/*
 * Describes a chest by its type, texture region and integer parameters. It can be built from XML,
 * from values, or field by field.
 */
package com.gartevik.demolisher.data.vo;

import com.badlogic.gdx.utils.XmlReader;

import java.util.HashMap;

public class ChestVO {
    private String region;
    private String type;

    private HashMap<String, Integer> params;


    public ChestVO() {

    }

    /**
     * Expects a type attribute plus region and params children. Each params child adds its tag
     * name and integer text, and a non-integer text makes parseInt throw NumberFormatException.
     */
    public ChestVO(XmlReader.Element data) {
        type = data.getAttribute("type");
        region = data.getChildByName("region").getText();

        XmlReader.Element paramsData = data.getChildByName("params");
        params = new HashMap<>();
        for (int i = 0; i < paramsData.getChildCount(); i++) {

            XmlReader.Element paramData = paramsData.getChild(i);
            String name = paramData.getName();
            int val = Integer.parseInt(paramData.getText());
            params.put(name, val);
        }

    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setType(String type) {
        this.type = type;
    }


    public ChestVO(String region, String type, HashMap<String, Integer> params) {
        this.region = region;
        this.type = type;
        this.params = params;
    }


    public String getRegion() {
        return region;
    }

    public String getType() {
        return type;
    }

    public HashMap<String, Integer> getParams() {
        return params;
    }

    /**
     * Copies the params into a new map, so changes to the copy's map leave this chest's map
     * unchanged. params must be set before calling this.
     */
    public ChestVO copy() {

        HashMap<String, Integer> newParams = new HashMap<>();
        for (String key : params.keySet()) {
            newParams.put(key, params.get(key));
        }
        return new ChestVO(getRegion(), getType(), newParams);
    }

    public void setParams(HashMap<String, Integer> params) {
        this.params = params;
    }
}
