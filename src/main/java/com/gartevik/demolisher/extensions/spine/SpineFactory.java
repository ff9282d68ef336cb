/*
 * Builds the components of a Spine item entity: the common, node and physics components, then a
 * SpineComponent loaded from the item's atlas and JSON, then a SpineDataComponent recording
 * animation names. The spineComponent field carries the first result to the second step, which
 * reads its skeleton data. createSpineComponent must therefore run before
 * createSpineDataComponent. Each call to createComponents overwrites the field.
 */
package com.gartevik.demolisher.extensions.spine;

import com.badlogic.ashley.core.Entity;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonJson;
import com.uwsoft.editor.renderer.components.DimensionsComponent;
import com.uwsoft.editor.renderer.components.SpineDataComponent;
import com.uwsoft.editor.renderer.data.MainItemVO;
import com.uwsoft.editor.renderer.data.ProjectInfoVO;
import com.uwsoft.editor.renderer.data.SpineVO;
import com.uwsoft.editor.renderer.factory.component.ComponentFactory;
import com.uwsoft.editor.renderer.utils.ComponentRetriever;

public class SpineFactory extends ComponentFactory {

    private SpineComponent spineComponent;

    @Override
    public void createComponents(Entity parentEntity, Entity entity, MainItemVO vo) {
        // 4 is the spine item type id
        createCommonComponents(entity, vo, 4);
        createParentNodeComponent(parentEntity, entity);
        createNodeComponent(parentEntity, entity);
        createPhysicsComponents(entity, vo);
        spineComponent = createSpineComponent(entity, (SpineVO)vo);
        createSpineDataComponent(entity, (SpineVO)vo);
    }

    @Override
    protected DimensionsComponent createDimensionsComponent(Entity entity, MainItemVO vo) {
        DimensionsComponent dimensionsComponent = new DimensionsComponent();
        entity.add(dimensionsComponent);
        return dimensionsComponent;
    }

    protected SpineComponent createSpineComponent(Entity entity, SpineVO vo) {
        ProjectInfoVO projectVO = rm.getProjectVO();
        SpineComponent spineComponent = new SpineComponent();

        // The atlas and the JSON come from the resource retriever, keyed by the item's
        // animationName.
        spineComponent.skeletonJson = new SkeletonJson(rm.getSkeletonAtlas(vo.animationName));
        spineComponent.skeletonData = spineComponent.skeletonJson.readSkeletonData(
                rm.getSkeletonJSON(vo.animationName));

        BoneData rootBoneData = spineComponent.skeletonData.getBones().get(0);
        // Scale is set on the root BoneData before the Skeleton is built, so the new skeleton's
        // setup pose and the bounds measured from it include it; for example, scaleX 1 with
        // pixelToWorld 100 gives a root scale of 0.01.
        rootBoneData.setScale(vo.scaleX / projectVO.pixelToWorld, vo.scaleY / projectVO.pixelToWorld);

        spineComponent.skeleton = new Skeleton(spineComponent.skeletonData);

        AnimationStateData animationStateData = new AnimationStateData(spineComponent.skeletonData);
        spineComponent.animationState = new AnimationState(animationStateData);

        // Bounds are measured in the setup pose, before any animation is applied.
        spineComponent.computeBounds(ComponentRetriever.get(entity, DimensionsComponent.class));

        // An empty current animation name falls back to the first animation in the data; a
        // skeleton with no animations makes get(0) throw, and a null name throws on isEmpty.
        String animationName = vo.currentAnimationName.isEmpty() ? spineComponent.skeletonData.getAnimations().get(
                0).getName() : vo.currentAnimationName;
        spineComponent.playAnimation(animationName);
        entity.add(spineComponent);
        return spineComponent;
    }

    protected SpineDataComponent createSpineDataComponent(Entity entity, SpineVO vo) {
        SpineDataComponent component = new SpineDataComponent();
        component.animationName = vo.animationName;
        // Repeats the same fallback so the stored name matches the one that is playing.
        component.currentAnimationName = vo.currentAnimationName.isEmpty() ? spineComponent.skeletonData.getAnimations().get(
                0).getName() : vo.currentAnimationName;
        entity.add(component);
        return component;
    }
}
