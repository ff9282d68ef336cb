/*
 * Registers Spine items with the editor runtime by pairing one type id with the factory that
 * builds their components, the system that animates them and the drawable that renders them. All
 * three are made once in the constructor and returned on every call.
 */
package com.gartevik.demolisher.extensions.spine;

import com.badlogic.ashley.core.PooledEngine;

import com.badlogic.ashley.systems.IteratingSystem;
import com.badlogic.gdx.physics.box2d.World;
import com.uwsoft.editor.renderer.commons.IExternalItemType;
import com.uwsoft.editor.renderer.components.SpineDataComponent;
import com.uwsoft.editor.renderer.factory.component.ComponentFactory;
import com.uwsoft.editor.renderer.resources.IResourceRetriever;
import com.uwsoft.editor.renderer.systems.render.logic.Drawable;
import com.uwsoft.editor.renderer.utils.ComponentRetriever;

public class SpineExternalItemType implements IExternalItemType {

    private ComponentFactory factory;
    private IteratingSystem system;
    private Drawable drawable;

    public SpineExternalItemType() {
        factory = new SpineFactory();
        system = new SpineSystem();
        drawable = new SpineRenderer();
    }

    @Override
    public int getTypeId() {
        // The same id SpineFactory passes to createCommonComponents.
        return 4;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public IteratingSystem getSystem() {
        return system;
    }

    @Override
    public ComponentFactory getComponentFactory() {
        return factory;
    }

    @Override
    public void injectMappers() {
        // Registers mappers for both components so ComponentRetriever lookups of them work.
        ComponentRetriever.addMapper(SpineDataComponent.class);
        ComponentRetriever.addMapper(SpineComponent.class);
    }

    @Override
    public void injectDependencies(PooledEngine engine, World physicsWorld, IResourceRetriever rm) {
        // Only the factory receives the engine, physics world and resource retriever; it needs the
        // retriever to load skeletons.
        factory.injectDependencies(engine, physicsWorld, rm);
    }
}
