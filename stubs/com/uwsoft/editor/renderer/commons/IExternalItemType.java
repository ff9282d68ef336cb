// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.commons;

import com.badlogic.ashley.core.PooledEngine;
import com.badlogic.ashley.systems.IteratingSystem;
import com.badlogic.gdx.physics.box2d.World;
import com.uwsoft.editor.renderer.factory.component.ComponentFactory;
import com.uwsoft.editor.renderer.resources.IResourceRetriever;
import com.uwsoft.editor.renderer.systems.render.logic.Drawable;

/**
 * An item type the runtime does not know itself (e.g. spine): the factory that builds its
 * components, the system that steps it and the drawable that draws it, under its type id.
 */
public interface IExternalItemType {
    int getTypeId();

    Drawable getDrawable();

    IteratingSystem getSystem();

    ComponentFactory getComponentFactory();

    void injectMappers();

    void injectDependencies(PooledEngine engine, World physicsWorld, IResourceRetriever rm);
}
