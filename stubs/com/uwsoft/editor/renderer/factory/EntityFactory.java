// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.factory;

import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.PooledEngine;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.uwsoft.editor.renderer.commons.IExternalItemType;
import com.uwsoft.editor.renderer.components.ViewPortComponent;
import com.uwsoft.editor.renderer.data.CompositeItemVO;
import com.uwsoft.editor.renderer.data.CompositeVO;
import com.uwsoft.editor.renderer.data.MainItemVO;
import com.uwsoft.editor.renderer.data.ParticleEffectVO;
import com.uwsoft.editor.renderer.data.SimpleImageVO;
import com.uwsoft.editor.renderer.data.SpineVO;
import com.uwsoft.editor.renderer.factory.component.ComponentFactory;
import com.uwsoft.editor.renderer.factory.component.CompositeComponentFactory;
import com.uwsoft.editor.renderer.factory.component.ParticleEffectComponentFactory;
import com.uwsoft.editor.renderer.factory.component.SimpleImageComponentFactory;
import com.uwsoft.editor.renderer.resources.IResourceRetriever;

import java.util.HashMap;

/**
 * Builds entities from scene VOs: images, particle effects and composites itself, other item
 * types (spine) through the component factory of their registered IExternalItemType.
 */
public class EntityFactory {

    public static final int IMAGE_TYPE = 1;
    public static final int COMPOSITE_TYPE = 2;
    public static final int PARTICLE_TYPE = 3;
    public static final int SPINE_TYPE = 4;

    private final HashMap<Integer, ComponentFactory> factories = new HashMap<Integer, ComponentFactory>();
    private final PooledEngine engine;

    public EntityFactory(PooledEngine engine, World world, IResourceRetriever rm) {
        this.engine = engine;
        factories.put(IMAGE_TYPE, new SimpleImageComponentFactory());
        factories.put(COMPOSITE_TYPE, new CompositeComponentFactory());
        factories.put(PARTICLE_TYPE, new ParticleEffectComponentFactory());
        for (ComponentFactory factory : factories.values()) factory.injectDependencies(engine, world, rm);
    }

    public void addExternalFactory(IExternalItemType itemType) {
        factories.put(itemType.getTypeId(), itemType.getComponentFactory());
    }

    /**
     * Called before a new scene is built. The factory keeps nothing of the scenes it built, so
     * there is nothing to drop.
     */
    public void clean() {
    }

    /**
     * The scene's root composite, shown through viewport.
     */
    public Entity createRootEntity(CompositeVO vo, Viewport viewport) {
        CompositeItemVO rootVO = new CompositeItemVO();
        rootVO.composite = vo;
        Entity entity = createEntity(null, rootVO);
        ViewPortComponent viewPortComponent = new ViewPortComponent();
        viewPortComponent.viewPort = viewport;
        entity.add(viewPortComponent);
        return entity;
    }

    public Entity createEntity(Entity root, MainItemVO vo) {
        Entity entity = engine == null ? new Entity() : engine.createEntity();
        populateEntity(root, entity, vo);
        return entity;
    }

    /**
     * Gives entity the components of vo, as a child of root.
     */
    public void populateEntity(Entity root, Entity entity, MainItemVO vo) {
        ComponentFactory factory = factories.get(typeOf(vo));
        if (factory == null) throw new IllegalArgumentException("No factory for " + vo.getClass().getName());
        factory.createComponents(root, entity, vo);
    }

    private static int typeOf(MainItemVO vo) {
        if (vo instanceof SimpleImageVO) return IMAGE_TYPE;
        if (vo instanceof ParticleEffectVO) return PARTICLE_TYPE;
        if (vo instanceof SpineVO) return SPINE_TYPE;
        if (vo instanceof CompositeItemVO) return COMPOSITE_TYPE;
        return -1;
    }

    /**
     * Builds the items of vo as children of entity, adds them to engine, and goes on into nested
     * composites. 9-patches and labels are not built as entities.
     */
    public void initAllChildren(Engine engine, Entity entity, CompositeVO vo) {
        // The Overlap2D runtime builds 9-patch and label entities here as well; this stub builds
        // none for them.
        for (SimpleImageVO item : vo.sImages) engine.addEntity(createEntity(entity, item));
        for (ParticleEffectVO item : vo.sParticleEffects) engine.addEntity(createEntity(entity, item));
        if (factories.containsKey(SPINE_TYPE)) {
            for (SpineVO item : vo.sSpineAnimations) engine.addEntity(createEntity(entity, item));
        }
        for (CompositeItemVO item : vo.sComposites) {
            Entity composite = createEntity(entity, item);
            engine.addEntity(composite);
            if (item.composite != null) initAllChildren(engine, composite, item.composite);
        }
    }
}
