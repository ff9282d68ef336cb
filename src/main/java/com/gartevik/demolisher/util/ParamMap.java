/*
 * String-to-string HashMap that a libgdx Pool can recycle, since reset clears it when it is freed.
 * Integer values become text through string concatenation, so a null Integer is stored as "null".
 * Each fill returns this, so calls can be chained.
 */
package com.gartevik.demolisher.util;

import com.badlogic.gdx.utils.Pool;

import java.util.HashMap;

/**
 * Poolable map of string parameters; each fill call replaces the previous content.
 * */
public class ParamMap extends HashMap<String, String> implements Pool.Poolable {
    @Override
    public void reset() {
        clear();
    }

    public ParamMap fill(String key1,Integer val1, String key2,Integer val2) {
        clear();
        // If key1 equals key2, the second put overwrites the first and leaves one entry.
        put(key1,"" + val1);
        put(key2,"" + val2);
        return this;
    }

    public ParamMap fill(String key1,String val1, String key2,Integer val2) {
        clear();
        put(key1,val1);
        put(key2,"" + val2);
        return this;
    }

    public ParamMap fill(String key1,String val1) {
        clear();
        put(key1,val1);
        return this;
    }

    public ParamMap fill(String key1,Integer val1) {
        clear();
        put(key1,"" + val1);
        return this;
    }

}
