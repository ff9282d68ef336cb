/*
 * Draws one entity tree, set with setEntity, as a post-processing step. apply walks the tree from
 * the root at full opacity, drawing leaf entities through drawables chosen by entity type and
 * recursing into entities that have child nodes. Transformed, rotated or scaled entities get a
 * world matrix built from their parent's, which is swapped into the batch for their subtree. Plain
 * entities temporarily offset their children's positions instead. Opacity multiplies down the tree
 * through each entity's tint alpha, and an entity with a SpriteComponent clips its children to the
 * sprite's rectangle with the scissor stack.
 */
package com.gartevik.demolisher.render;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.gartevik.demolisher.components.PositionComponent;
import com.gartevik.demolisher.components.ShaderParamsComponent;
import com.gartevik.demolisher.components.SpriteComponent;
import com.uwsoft.editor.renderer.commons.IExternalItemType;
import com.uwsoft.editor.renderer.components.CompositeTransformComponent;
import com.uwsoft.editor.renderer.components.LayerMapComponent;
import com.uwsoft.editor.renderer.components.MainItemComponent;
import com.uwsoft.editor.renderer.components.NodeComponent;
import com.uwsoft.editor.renderer.components.ParentNodeComponent;
import com.uwsoft.editor.renderer.components.TintComponent;
import com.uwsoft.editor.renderer.components.TransformComponent;
import com.uwsoft.editor.renderer.components.ViewPortComponent;
import com.uwsoft.editor.renderer.components.ZIndexComponent;
import com.uwsoft.editor.renderer.systems.render.logic.DrawableLogicMapper;
import com.uwsoft.editor.renderer.utils.ComponentRetriever;

public class EntityRenderer extends PostProcessEffect {

    public com.badlogic.gdx.utils.viewport.Viewport viewport;
    private Entity entity;

    private com.badlogic.ashley.core.ComponentMapper<ViewPortComponent> viewPortMapper;
    private com.badlogic.ashley.core.ComponentMapper<CompositeTransformComponent> compositeTransformMapper;
    private com.badlogic.ashley.core.ComponentMapper<NodeComponent> nodeMapper;
    private com.badlogic.ashley.core.ComponentMapper<TransformComponent> transformMapper;
    private com.badlogic.ashley.core.ComponentMapper<ShaderParamsComponent> animationMapper;
    private com.badlogic.ashley.core.ComponentMapper<PositionComponent> lightMapper;
    /**
     * SpriteComponent mapper; the component's presence marks an entity whose children are clipped
     * to its sprite rectangle.
     */
    private com.badlogic.ashley.core.ComponentMapper<SpriteComponent> logicMapper;

    private Vector2 tmpVector;
    private Rectangle tmpRect;
    private Rectangle tmpBounds;
    /**
     * Whether the last applyViewport pushed a scissor. It is shared across recursion, so
     * processEntity saves and restores it.
     */
    private boolean scissorsPushed;

    /**
     * Looks up the drawable for a leaf's entity type; filled through addDrawable.
     */
    private DrawableLogicMapper drawableMapper;
    private com.badlogic.ashley.core.ComponentMapper<ParentNodeComponent> parentNodeMapper;
    private com.badlogic.ashley.core.ComponentMapper<MainItemComponent> mainItemMapper;

    public EntityRenderer(PostProcessor screen, Batch batch) {
        super(screen, batch);
        viewPortMapper = com.badlogic.ashley.core.ComponentMapper.getFor(ViewPortComponent.class);
        compositeTransformMapper = com.badlogic.ashley.core.ComponentMapper.getFor(CompositeTransformComponent.class);
        nodeMapper = com.badlogic.ashley.core.ComponentMapper.getFor(NodeComponent.class);
        transformMapper = com.badlogic.ashley.core.ComponentMapper.getFor(TransformComponent.class);
        animationMapper = com.badlogic.ashley.core.ComponentMapper.getFor(ShaderParamsComponent.class);
        lightMapper = com.badlogic.ashley.core.ComponentMapper.getFor(PositionComponent.class);
        logicMapper = com.badlogic.ashley.core.ComponentMapper.getFor(SpriteComponent.class);

        tmpVector = new Vector2();
        tmpRect = new Rectangle();
        tmpBounds = new Rectangle();

        drawableMapper = new DrawableLogicMapper();

        parentNodeMapper = com.badlogic.ashley.core.ComponentMapper.getFor(ParentNodeComponent.class);
        mainItemMapper = com.badlogic.ashley.core.ComponentMapper.getFor(MainItemComponent.class);
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    @Override
    public void apply() {
        processEntity(entity, 1.0f);
    }

    private void processEntity(Entity entity, float parentAlpha) {

        CompositeTransformComponent compositeTransformComponent = compositeTransformMapper.get(entity);
        TransformComponent transformComponent = transformMapper.get(entity);
        MainItemComponent mainItem = mainItemMapper.get(entity);

        // A hidden entity skips its whole subtree.
        if (!mainItem.visible) return;

        // The same condition guards endTransform below, so the matrix swapped in here is undone
        // for this entity.
        if (compositeTransformComponent.transform || transformComponent.rotation != 0 || transformComponent.scaleX != 1 || transformComponent.scaleY != 1) {
            computeWorldTransform(entity);
            beginTransform(entity, batch);
        }

        // Combine the parent's alpha with this entity's tint alpha
        TintComponent colorComp = ComponentRetriever.get(entity, TintComponent.class);
        // E.g. a parent alpha of 0.5 and a tint alpha of 0.8 give 0.4 for this entity's children.
        parentAlpha *= colorComp.color.a;

        SpriteComponent spriteComponent = logicMapper.get(entity);
        if (spriteComponent == null) {
            drawChildren(entity, batch, compositeTransformComponent, parentAlpha);
        } else {
            applyViewport(transformComponent, spriteComponent);
            // Children are drawn only if a scissor was pushed, which ScissorStack refuses for an
            // empty clip area. The local copy is written back because nested clipping entities
            // overwrite the field, and restoreViewport must pop only this level's push.
            boolean pushed = scissorsPushed;
            if (pushed) drawChildren(entity, batch, compositeTransformComponent, parentAlpha);
            scissorsPushed = pushed;
            restoreViewport();
        }

        if (compositeTransformComponent.transform || transformComponent.rotation != 0 || transformComponent.scaleX != 1 || transformComponent.scaleY != 1) {
            endTransform(entity, batch);
        }
    }


    private void drawChildren(Entity entity, Batch batch, CompositeTransformComponent compositeTransform,
                              float parentAlpha) {
        NodeComponent nodeComponent = nodeMapper.get(entity);
        // begin returns a snapshot of the children that stays stable if the list changes while
        // drawing; end at the bottom releases it.
        Entity children[] = nodeComponent.children.begin();

        TransformComponent tc = transformMapper.get(entity);
        // Transformed parent: its world matrix is already on the batch, so children are drawn in
        // local coordinates.
        if (compositeTransform.transform || tc.rotation != 0 || tc.scaleX != 1 || tc.scaleY != 1) {
            int n = nodeComponent.children.size;
            for (int i = 0; i < n; i++) {
                Entity child = children[i];

                // A child is skipped when its layer is hidden in the parent's layer map or when
                // the child itself is not visible.
                LayerMapComponent layerMapComponent = ComponentRetriever.get(entity, LayerMapComponent.class);
                ZIndexComponent zComponent = ComponentRetriever.get(child, ZIndexComponent.class);
                if (!layerMapComponent.isVisible(zComponent.layerName)) continue;

                MainItemComponent mainItemComponent = mainItemMapper.get(child);
                if (!mainItemComponent.visible) continue;

                int type = mainItemComponent.entityType;
                NodeComponent childNode = nodeMapper.get(child);

                if (childNode == null) {
                    // Leaf entities without child nodes are drawn by the drawable registered for
                    // their type; composites recurse.
                    drawableMapper.getDrawable(type).draw(batch, child, parentAlpha);
                } else {
                    processEntity(child, parentAlpha);
                }
            }
        } else {
            // Untransformed parent: no matrix is pushed, so its position is added to each child's
            // position instead.
            TransformComponent tc2 = transformMapper.get(entity);
            float x = tc2.x;
            float y = tc2.y;

            // children of an entity with a viewport are drawn without the parent offset
            if (viewPortMapper.has(entity)) {
                x = 0;
                y = 0;
            }

            int n = nodeComponent.children.size;
            for (int i = 0; i < n; i++) {
                Entity child = children[i];
                TransformComponent tc3 = transformMapper.get(child);

                LayerMapComponent layerMapComponent = ComponentRetriever.get(entity, LayerMapComponent.class);
                ZIndexComponent zComponent = ComponentRetriever.get(child, ZIndexComponent.class);
                if (!layerMapComponent.isVisible(zComponent.layerName)) continue;

                MainItemComponent mainItemComponent = mainItemMapper.get(child);
                if (!mainItemComponent.visible) continue;

                float ctx = tc3.x;
                float cty = tc3.y;

                // Shifts the child by the parent's position only while drawing it. E.g. a parent
                // at (100, 50) and a child at (10, 5) draw at (110, 55), then the child is put
                // back to (10, 5). Nested plain composites therefore accumulate all ancestors'
                // offsets.
                tc3.x = ctx + x;
                tc3.y = cty + y;

                NodeComponent childNode = nodeMapper.get(child);
                int type = mainItemComponent.entityType;

                if (childNode == null) {
                    drawableMapper.getDrawable(type).draw(batch, child, parentAlpha);
                } else {
                    processEntity(child, parentAlpha);
                }

                tc3.x = ctx;
                tc3.y = cty;
            }
        }

        nodeComponent.children.end();
    }

    protected Matrix4 computeWorldTransform(Entity item) {
        CompositeTransformComponent compositeTransformComponent = compositeTransformMapper.get(item);
        ParentNodeComponent parentNodeComponent = parentNodeMapper.get(item);
        TransformComponent tc = transformMapper.get(item);

        Affine2 worldTransform = compositeTransformComponent.worldTransform;
        // Local transform built from position, rotation and scale, in the order setToTrnRotScl
        // applies them.
        worldTransform.setToTrnRotScl(tc.x + 0, tc.y + 0, tc.rotation,
                tc.scaleX,
                tc.scaleY);


        if (0 != 0 || 0 != 0)
            worldTransform.translate(-0,
                    -0);

        Entity parentItem = null;
        if (parentNodeComponent != null) {
            parentItem = parentNodeComponent.parentEntity;
        }

        if (parentItem != null) {
            CompositeTransformComponent parentCompositeTransform = compositeTransformMapper.get(parentItem);
            TransformComponent parentTC = transformMapper.get(parentItem);

            // Premultiplying places the child in the parent's world space. The test combines this
            // entity's transform flag with the parent's rotation and scale.
            if (compositeTransformComponent.transform || parentTC.rotation != 0 || parentTC.scaleX != 1 || parentTC.scaleY != 1) {
                worldTransform.preMul(parentCompositeTransform.worldTransform);
            }
        }

        // Copied into a Matrix4 because the batch takes its transform as a Matrix4.
        compositeTransformComponent.computedTransform.set(worldTransform);
        return compositeTransformComponent.computedTransform;
    }

    protected void beginTransform(Entity item, Batch batch) {

        CompositeTransformComponent composite = compositeTransformMapper.get(item);

        // Each entity keeps its own saved matrix, so nested begin and end pairs restore correctly
        // as long as they are matched.
        composite.oldTransform.set(batch.getTransformMatrix());
        batch.setTransformMatrix(composite.computedTransform);
    }

    protected void endTransform(Entity item, Batch batch) {
        CompositeTransformComponent composite = compositeTransformMapper.get(item);

        batch.setTransformMatrix(composite.oldTransform);
    }

    public void applyViewport(TransformComponent tc, SpriteComponent textureComponent) {

        // Ending and beginning the batch flushes draws queued before this point, so the new
        // scissor does not clip them.
        batch.end();
        batch.begin();

        // The clip area is the entity position plus the sprite's offset and size, in the batch's
        // current coordinate space.
        tmpBounds.set(tc.x + textureComponent.sprite.x, tc.y + textureComponent.sprite.y, textureComponent.sprite.width, textureComponent.sprite.height);
        // Treats the viewport as centred in the window: e.g. a 1280-wide window with a 1200-wide
        // viewport gives an x offset of 40.
        ScissorStack.calculateScissors(viewport.getCamera(), (Gdx.graphics.getWidth() - viewport.getScreenWidth()) / 2, (Gdx.graphics.getHeight() - viewport.getScreenHeight()) / 2, viewport.getScreenWidth(), viewport.getScreenHeight(), batch.getTransformMatrix(), tmpBounds, tmpRect);
        scissorsPushed = ScissorStack.pushScissors(tmpRect);
    }

    public void restoreViewport() {

        // Flushes the clipped draws while the scissor is still active, then pops the scissor only
        // if this level pushed one.
        batch.flush();
        batch.end();
        batch.begin();

        if (scissorsPushed) ScissorStack.popScissors();
    }

    public void addDrawable(IExternalItemType renderer) {
        // Registers the drawable under its type id; leaf entities whose entityType equals that id
        // will use it.
        drawableMapper.addDrawableToMap(renderer.getTypeId(), renderer.getDrawable());
    }

    public void registerDrawable(IExternalItemType drawable) {
        addDrawable(drawable);
    }
}
