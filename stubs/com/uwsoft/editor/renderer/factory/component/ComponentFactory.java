// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.factory.component;

import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.PooledEngine;
import com.uwsoft.editor.renderer.components.DimensionsComponent;
import com.uwsoft.editor.renderer.components.MainItemComponent;
import com.uwsoft.editor.renderer.components.NodeComponent;
import com.uwsoft.editor.renderer.components.ParentNodeComponent;
import com.uwsoft.editor.renderer.components.ShaderComponent;
import com.uwsoft.editor.renderer.components.TintComponent;
import com.uwsoft.editor.renderer.components.TransformComponent;
import com.uwsoft.editor.renderer.components.ZIndexComponent;
import com.uwsoft.editor.renderer.data.MainItemVO;
import com.uwsoft.editor.renderer.data.ProjectInfoVO;
import com.uwsoft.editor.renderer.resources.IResourceRetriever;

import java.util.Arrays;

/**
 * Gives an entity the components of one item type, built from its VO.
 */
public abstract class ComponentFactory {

    protected IResourceRetriever rm;

    /**
     * Only rm is kept: components are created with new, and this runtime builds no physics bodies
     * (see createPhysicsComponents).
     */
    public void injectDependencies(PooledEngine engine, World world, IResourceRetriever rm) {
        this.rm = rm;
    }

    /**
     * Adds to entity the components of vo; root is the composite entity it is a child of.
     */
    public abstract void createComponents(Entity root, Entity entity, MainItemVO vo);

    protected abstract DimensionsComponent createDimensionsComponent(Entity entity, MainItemVO vo);

    /**
     * World units per pixel of the loaded art: its pixels scaled back to the original resolution,
     * divided by the project's pixels per world unit.
     */
    protected float getWorldMultiplier() {
        ProjectInfoVO project = rm.getProjectVO();
        return rm.getLoadedResolution().getMultiplier(project.originalResolution) / project.pixelToWorld;
    }

    /**
     * Identity, transform, tint, layer, shader and dimensions; entityType picks the drawable.
     */
    protected void createCommonComponents(Entity entity, MainItemVO vo, int entityType) {
        MainItemComponent mainItem = new MainItemComponent();
        mainItem.itemIdentifier = vo.itemIdentifier;
        if (vo.tags != null) mainItem.tags.addAll(Arrays.asList(vo.tags));
        mainItem.entityType = entityType;
        entity.add(mainItem);

        TransformComponent transform = new TransformComponent();
        transform.x = vo.x;
        transform.y = vo.y;
        transform.rotation = vo.rotation;
        transform.scaleX = vo.scaleX;
        transform.scaleY = vo.scaleY;
        transform.originX = vo.originX;
        transform.originY = vo.originY;
        entity.add(transform);

        TintComponent tint = new TintComponent();
        if (vo.tint != null) tint.color.set(vo.tint[0], vo.tint[1], vo.tint[2], vo.tint[3]);
        entity.add(tint);

        ZIndexComponent zIndex = new ZIndexComponent();
        zIndex.layerName = vo.layerName;
        zIndex.setZIndex(vo.zIndex);
        entity.add(zIndex);

        if (vo.shaderName != null && !vo.shaderName.isEmpty()) {
            ShaderComponent shader = new ShaderComponent();
            shader.setShader(vo.shaderName, rm.getShaderProgram(vo.shaderName));
            entity.add(shader);
        }

        createDimensionsComponent(entity, vo);
    }

    protected void createParentNodeComponent(Entity root, Entity entity) {
        if (root == null) return;
        ParentNodeComponent parentNode = new ParentNodeComponent();
        parentNode.parentEntity = root;
        entity.add(parentNode);
    }

    /**
     * Makes entity a child of root.
     */
    protected void createNodeComponent(Entity root, Entity entity) {
        if (root == null) return;
        NodeComponent node = root.getComponent(NodeComponent.class);
        if (node != null) node.addChild(entity);
    }

    /**
     * Items of this project carry no physics bodies, so there is nothing to build.
     */
    protected void createPhysicsComponents(Entity entity, MainItemVO vo) {
    }
}
