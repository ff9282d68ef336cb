// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.utils;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;

import java.util.HashMap;

/**
 * Gets an entity's component of a class through one cached ComponentMapper per class.
 */
public class ComponentRetriever {

    private static final HashMap<Class<? extends Component>, ComponentMapper<? extends Component>> mappers =
            new HashMap<Class<? extends Component>, ComponentMapper<? extends Component>>();

    public static void addMapper(Class<? extends Component> type) {
        if (!mappers.containsKey(type)) mappers.put(type, ComponentMapper.getFor(type));
    }

    /**
     * The entity's component of that class, or null when it has none.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Component> T get(Entity entity, Class<T> type) {
        addMapper(type);
        return ((ComponentMapper<T>) mappers.get(type)).get(entity);
    }
}
