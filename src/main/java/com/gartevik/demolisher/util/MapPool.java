/*
 * Single shared libgdx Pool that hands out ParamMap instances and creates new ones through newMap
 * when none are free. releaseInstance empties the free list and forgets the singleton, so the next
 * getInstance starts a fresh pool.
 */
package com.gartevik.demolisher.util;

import com.badlogic.gdx.utils.Pool;

public class MapPool extends Pool {

    private static MapPool instance;


    @Override
    protected Object newObject () {
        return newMap();
    }


    private MapPool() {}

    public static MapPool getInstance() {
        if(instance == null) {
            instance = new MapPool();
        }
        return instance;
    }

    protected ParamMap newMap() {
        return new ParamMap();

    }

    public static void releaseInstance() {
        if(instance != null) {
            instance.clear();
        }
        instance = null;
    }

}
