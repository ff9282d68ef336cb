/*
 * Extends Ashley's pooled engine with loading of editor scenes. The constructor adds the editor's
 * built-in systems and an entity listener and creates the entity factory, and loadScene turns a
 * named SceneVO into a root entity with children. Before children are built, loadScene strips
 * every top-level composite outside the specialEffects layer, so only that layer becomes entities.
 * The listener initialises the scripts of each added entity and, when an entity that has a parent
 * is removed, unlinks it and removes its children in turn. registerExternal lets custom item types
 * add their own factory and system.
 */
package com.gartevik.demolisher;

import com.uwsoft.editor.renderer.commons.IExternalItemType;
import com.uwsoft.editor.renderer.components.NodeComponent;
import com.uwsoft.editor.renderer.components.ParentNodeComponent;
import com.uwsoft.editor.renderer.components.ScriptComponent;
import com.uwsoft.editor.renderer.data.CompositeItemVO;
import com.uwsoft.editor.renderer.data.CompositeVO;
import com.uwsoft.editor.renderer.data.SceneVO;
import com.uwsoft.editor.renderer.factory.EntityFactory;
import com.uwsoft.editor.renderer.physics.PhysicsBodyLoader;
import com.uwsoft.editor.renderer.resources.IResourceRetriever;
import com.uwsoft.editor.renderer.scripts.IScript;
import com.uwsoft.editor.renderer.systems.LabelSystem;
import com.uwsoft.editor.renderer.systems.LayerSystem;
import com.uwsoft.editor.renderer.systems.ParticleSystem;
import com.uwsoft.editor.renderer.systems.ScriptSystem;
import com.uwsoft.editor.renderer.systems.SpriteAnimationSystem;
import com.uwsoft.editor.renderer.systems.action.ActionSystem;
import com.uwsoft.editor.renderer.utils.ComponentRetriever;

import java.util.Iterator;

/**
 * Engine that loads scenes from the given resource retriever and creates their entities.
 *
 * @see EntityFactory
 * @see IResourceRetriever
 */

public class SceneLoader extends com.badlogic.ashley.core.PooledEngine {

    /**
     * Last scene loaded; loadScene overwrites it and returns the same object.
     */
    private SceneVO scene;

    private String originName = "orig";


    public EntityFactory entityFactory;

    /**
     * Set by each loadScene call to the new root; null before the first call.
     */
    public com.badlogic.ashley.core.Entity rootEntity;

    private IResourceRetriever resourceRetriever = null;

    /**
     * Project pixel-to-world ratio, 1 until loadScene reads pixelToWorld.
     */
    private float worldScale = 1f;


    /**
     * Systems and the listener are in place once the constructor returns, so entities added later
     * get their scripts initialised.
     */
    public SceneLoader(IResourceRetriever resourceRetriever) {
        this.resourceRetriever = resourceRetriever;

        initSystems();
    }

    private void initSystems() {
        addSystems();

        // The factory gets only the resource retriever; its first two arguments are null, as are
        // those registerExternal injects.
        entityFactory = new EntityFactory(null, null, resourceRetriever);
    }


    /**
     * Loads the scene, keeps only the composites of the "specialEffects" layer and adds the entities to the engine
     *
     * @param sceneName - the name of the scene to load
     * @param viewport  - the viewport in which this scene is shown
     */

    public SceneVO loadScene(String sceneName, com.badlogic.gdx.utils.viewport.Viewport viewport) {
        // Removing every entity fires the listener for each one, so a reload starts from an empty
        // engine.
        removeAllEntities();

        entityFactory.clean();


        worldScale = resourceRetriever.getProjectVO().pixelToWorld;

        scene = resourceRetriever.getSceneVO(sceneName);

        // The root entity is then built from an empty composite instead of null.
        if (scene.composite == null) scene.composite = new CompositeVO();

        rootEntity = entityFactory.createRootEntity(scene.composite, viewport);

        // The root is added before its children are built, so the listener sees it first.
        addEntity(rootEntity);

        if (scene.composite != null) {

            // Example: top-level items in the layers Default, specialEffects and ui leave only the
            // specialEffects item. The removal edits the scene's own list through the iterator,
            // which avoids ConcurrentModificationException.
            Iterator<CompositeItemVO> it = scene.composite.sComposites.iterator();
            while (it.hasNext()) {

                CompositeItemVO item = it.next();

                if (!item.layerName.equals("specialEffects")) {

                    it.remove();

                } else {

                    // Kept items lose their nine-patch images, so no nine-patch entities are
                    // created from them.
                    item.composite.sImage9patchs.clear();

                }

            }

            entityFactory.initAllChildren(this, rootEntity, scene.composite);

        }

        return scene;
    }

    /**
     * Registers an external item type: its component factory and its system, where present
     */
    public void registerExternal(IExternalItemType itemTypeToRegister) {
        itemTypeToRegister.injectDependencies(null, null, resourceRetriever);
        itemTypeToRegister.injectMappers();

        // A type with only a factory, only a system, or both is accepted; a type with neither is
        // only injected.
        if (itemTypeToRegister.getComponentFactory() != null) {
            entityFactory.addExternalFactory(itemTypeToRegister);
        }
        if (itemTypeToRegister.getSystem() != null) {
            addSystem(itemTypeToRegister.getSystem());
        }
    }

    private void addSystems() {

        // Runs from the constructor while worldScale is still 1, so the physics loader receives 1;
        // loadScene changes worldScale later but does not call this again.
        PhysicsBodyLoader.getInstance().setScaleFromPPWU(worldScale);

        ParticleSystem particleSystem = new ParticleSystem();
        SpriteAnimationSystem spriteAnimationSystem = new SpriteAnimationSystem();
        LayerSystem layerSystem = new LayerSystem();

        LabelSystem labelSystem = new LabelSystem();
        ScriptSystem scriptSystem = new ScriptSystem();
        ActionSystem actionSystem = new ActionSystem();


        addSystem(spriteAnimationSystem);
        addSystem(particleSystem);
        addSystem(layerSystem);

        addSystem(labelSystem);
        addSystem(scriptSystem);
        addSystem(actionSystem);


        addEntityListener();
    }

    private void addEntityListener() {
        // inits scripts of added entities and removes the children of removed entities
        addEntityListener(new com.badlogic.ashley.core.EntityListener() {
            @Override
            public void entityAdded(com.badlogic.ashley.core.Entity entity) {
                // Each script's init receives the entity it is attached to; entities without a
                // ScriptComponent are ignored.
                ScriptComponent scriptComponent = entity.getComponent(ScriptComponent.class);
                if (scriptComponent != null) {
                    for (IScript script : scriptComponent.scripts) script.init(entity);
                }
            }

            @Override
            public void entityRemoved(com.badlogic.ashley.core.Entity entity) {
                // Example: removing child C of parent P drops C from P's children, then removes
                // each of C's children, whose own removal repeats this step down the tree. An
                // entity without ParentNodeComponent is left to the engine, and this listener does
                // not remove its children.
                ParentNodeComponent parentNodeComponent = ComponentRetriever.get(entity, ParentNodeComponent.class);
                if (parentNodeComponent != null) {
                    NodeComponent parenentNodeComponent = ComponentRetriever.get(parentNodeComponent.parentEntity, NodeComponent.class);
                    parenentNodeComponent.removeChild(entity);

                    NodeComponent nodeComponent = ComponentRetriever.get(entity, NodeComponent.class);

                    if (nodeComponent != null) {
                        for (com.badlogic.ashley.core.Entity childEntity : nodeComponent.children) {
                            SceneLoader.this.removeEntity(childEntity);
                        }
                    }
                }
            }

        });
    }


    public EntityFactory getEntityFactory() {
        return entityFactory;
    }

    public IResourceRetriever getResourceManager() {
        return resourceRetriever;
    }

    public com.badlogic.ashley.core.Entity getRootEntity() {
        return rootEntity;
    }
}
