package com.gartevik.demolisher.util;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Array;
import com.uwsoft.editor.renderer.components.MainItemComponent;
import com.uwsoft.editor.renderer.components.NodeComponent;
import com.uwsoft.editor.renderer.utils.ComponentRetriever;

import java.util.HashMap;

/**
 * Indexes the direct children of an entity by identifier and by tag. Instances are recycled
 * through the static free and active pools.
 */
public class ItemWrapper {

    private NodeComponent nodeComponent;
    private Entity entity;

    private HashMap<String, Entity> itemsById = new HashMap<>();
    private HashMap<String, Array<Entity>> itemsByTag = new HashMap<>();

    /**
     * Both pools are created in the first obtain. reset reads activePool, so it requires an
     * earlier obtain.
     */
    public static Array<ItemWrapper> freePool;
    public static Array<ItemWrapper> activePool;

    public void init(Entity entity) {
        this.entity = entity;

        nodeComponent = ComponentRetriever.get(entity, NodeComponent.class);

        // An entity without a NodeComponent gets no index, so getItem returns null for every id.
        if(nodeComponent == null) return;

        for(Entity item : nodeComponent.children) {
            MainItemComponent mic = ComponentRetriever.get(item, MainItemComponent.class);
            // For a duplicate identifier, the later child replaces the earlier one.
            itemsById.put(mic.itemIdentifier, item);
            if (mic.tags != null && mic.tags.size() > 0) {
                for (String tag : mic.tags) {
                    if (itemsByTag.get(tag) == null) {
                        itemsByTag.put(tag, new Array<Entity>());
                    }
                    itemsByTag.get(tag).add(item);
                }
            }
        }

    }

    /**
     * Returns a newly obtained pooled wrapper for the child, or null when the id is unknown.
     */
    public ItemWrapper getItem(String id) {
        Entity e = itemsById.get(id);
        return e ==null ? ItemWrapper.emptyItem(): obtain(e);
    }



    /**
     * true keeps this wrapper active; false returns it to the free pool before the entity is
     * handed back.
     */
    public Entity getEntity(boolean forceActive) {
        return forceActive? entity : detachEntity();
    }


    /**
     * Returns the wrapped entity and releases this wrapper back to the pool
     * @return the wrapped entity
     */
    public Entity detachEntity() {
        Entity e = entity;

        reset();

        return e;
    }


    /**
     * Result for a missing item; always null
     * @return null
     */
    public static ItemWrapper emptyItem() {
        return null;
    }

    public static ItemWrapper obtain(Entity e) {

        if(freePool == null){
            // Pools need init for later use
            freePool = new Array<ItemWrapper>(); activePool = new Array<ItemWrapper>();
        }

        // Init free pool space
        if(freePool.size==0) {
            // The free pool is topped up one wrapper at a time, so the pop below always finds one
            // and tmp is never null.
            freePool.add(new ItemWrapper());
        }

        // Grab Instance
        ItemWrapper tmp = freePool.size > 0 ?  freePool.pop() : null;
        if(tmp!= null){
            // Add to active pool cleanup later
            activePool.add(tmp);
            tmp.init(e);
        }
        return tmp;
    }



    /**
     * Moves this wrapper from the active pool back to the free pool and clears its state
     * */
    public void reset() {

        // Matched by identity. Only active wrappers are recycled, so a second reset, or a reset of
        // a wrapper never obtained, does nothing.
        if ( activePool.contains(this,true)){
            activePool.removeValue(this,true);
            freePool.add(this);
            entity = null;
            nodeComponent = null;
            itemsById = new HashMap<>();
            // Tags list is left as is
        }

    }

}
