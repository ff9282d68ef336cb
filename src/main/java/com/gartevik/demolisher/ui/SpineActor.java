/*
 * Plays a named Spine skeleton as an actor. setup() loads it, sizes the actor from the skeleton
 * bounds times the loaded-to-original resolution ratio, and loops its first animation. Scale and
 * rotation set on the actor are copied onto the root bone. act() advances and applies the
 * animation, and draw() renders the skeleton at the actor's position while keeping the batch's
 * blend function.
 */
package com.gartevik.demolisher.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.util.SkeletonBounds;

public class SpineActor extends Actor {

    private final MainGame game = MessageDispatcher.getGame();

    private final String skeletonName;
    private SkeletonData skeletonData;
    private AnimationStateData stateData;
    private Skeleton skeleton;
    private AnimationState animationState;

    private float scaleFactorX;
    private float scaleFactorY;

    public SpineActor(String skeletonName) {
        this.skeletonName = skeletonName;
        setup();
    }

    /**
     * The scale factors are computed and the skeleton built before setScale(1.0f), because the
     * setScale override reads both. The skeleton must have at least one animation, or get(0)
     * fails.
     */
    private void setup() {
        scaleFactorX = game.projectManager.getLoadedResolution().width / (float) game.projectManager.getProjectVO().originalResolution.width;
        scaleFactorY = game.projectManager.getLoadedResolution().height / (float) game.projectManager.getProjectVO().originalResolution.height;

        skeletonData = game.projectManager.getSkeletonData(skeletonName);
        stateData = new AnimationStateData(skeletonData);
        skeleton = new Skeleton(skeletonData);
        animationState = new AnimationState(stateData);
        // Actor size is the skeleton's bound size times the resolution ratio, so a 200×100
        // skeleton at ratio 0.5 becomes 100×50.
        Vector2 skSize = SkeletonBounds.getSize(skeleton);
        setWidth(skSize.x * scaleFactorX);
        setHeight(skSize.y * scaleFactorY);
        setScale(1.0f);

        // 1st, let's play first animation
        playAnimation(stateData.getSkeletonData().getAnimations().get(0).getName());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        animationState.update(delta);
        animationState.apply(skeleton);
    }

    @Override
    public void setScale(float scaleXY) {
        super.setScale(scaleXY);
        // super.setScale has already stored scaleXY, so the root bone gets scaleXY times
        // the ratio. setScale(2) gives 2 × ratio.
        skeleton.findBone("root").setScale(getScaleX() * scaleFactorX, getScaleY() * scaleFactorY);
    }

    @Override
    public void setRotation(float degrees) {
        super.setRotation(degrees);
        skeleton.findBone("root").setRotation(degrees);
    }

    @Override
    public float getRotation() {
        // Reads the root bone rather than the actor field, so it returns whatever rotation the
        // bone currently holds.
        return skeleton.findBone("root").getRotation();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        skeleton.setPosition(getX(), getY());
        skeleton.updateWorldTransform();
        skeleton.setColor(Color.WHITE);

        // The batch's blend function is saved before the mesh render and put back afterwards.
        int src = batch.getBlendSrcFunc();
        int dst = batch.getBlendDstFunc();
        game.renderCache.getMeshRenderer().draw((PolygonSpriteBatch) batch, skeleton);
        batch.setBlendFunction(src, dst);
        // GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA, GL_SRC_ALPHA, GL_ONE
        Gdx.gl.glBlendFuncSeparate(770, 771, 770, 1);
    }

    public void playAnimation(String name) {
        playAnimation(name, true);
    }

    /**
     * setAnimation replaces track 0 at once; the single-argument form loops.
     */
    public void playAnimation(String name, boolean loop) {
        animationState.setAnimation(0, name, loop);
    }
}
