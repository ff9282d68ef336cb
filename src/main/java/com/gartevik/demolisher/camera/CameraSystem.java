/*
 * Moves the rendering camera vertically, reading and writing its position directly, in three ways.
 * Tweened moves run as actions on cameraEntity, and while following is on each frame copies that
 * entity's transform plus offsetEntity's into the camera. While scrolling is on and no drag is
 * active, the camera glides toward targetY. Drags nudge it only within 100 units of targetY.
 * animateTo ends by broadcasting CAMERA_MOVE_COMPLETE, which CameraModeSystem uses to settle its
 * mode, and update records the vertical speed each frame.
 */
package com.gartevik.demolisher.camera;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.input.DebugInputHandler;
import com.uwsoft.editor.renderer.components.TransformComponent;
import com.uwsoft.editor.renderer.systems.action.Actions;
import com.uwsoft.editor.renderer.systems.action.data.SequenceData;
import com.uwsoft.editor.renderer.utils.ComponentRetriever;

public class CameraSystem extends EntitySystem implements DebugInputHandler.GestureListener {
    private MainGame game;
    /**
     * When true, update overwrites the camera position from the two entities' transforms.
     */
    private boolean following = false;
    /**
     * Enables both drag handling and the glide toward targetY.
     */
    private boolean scrolling = false;
    private boolean clampEnabled = false;
    private Entity cameraEntity;
    private Entity offsetEntity;
    private com.badlogic.gdx.utils.viewport.Viewport cameraHolder;
    private DebugInputHandler cameraManager;
    /**
     * Height the glide heads for and that drags are measured from; snapToHeight and animateTo set
     * it to their destination.
     */
    private float targetY = 0;
    private float lastY = 0;
    /**
     * Vertical units per second over the last frame, read by getSpeed and isMoving.
     */
    private float speed = 0;
    private float scrollSpeed = 0;
    private Vector2 tmpVector = new Vector2();
    private Vector2 positionVector = new Vector2();

    public CameraSystem(MainGame game, DebugInputHandler cameraManager) {

        this.game = game;
        cameraHolder = game.gameWorld.worldRenderer.camera;
        cameraManager.addListener(this);
        this.cameraManager = cameraManager;
        lastY = cameraHolder.getCamera().position.y;
    }

    @Override
    public void addedToEngine(Engine engine) {
        initLifecycle();
    }

    /**
     * The null check keeps repeated calls from creating duplicate entities; snapToHeight,
     * animateTo and followTarget read cameraEntity's transform, so this must run first.
     */
    private void initLifecycle() {
        if (cameraEntity == null) {
            cameraEntity = game.sceneLoader.createEntity();
            cameraEntity.add(new TransformComponent());
            getEngine().addEntity(cameraEntity);

            offsetEntity = game.sceneLoader.createEntity();
            offsetEntity.add(new TransformComponent());
            getEngine().addEntity(offsetEntity);

        }
    }

    public Vector3 getCameraPosition() {
        return cameraHolder.getCamera().position;
    }

    @Override
    public void onTouchDown(float x, float y) {

    }

    @Override
    public void onDrag(Vector2 deltaStageCoordinates, float x, float y) {
        if(scrolling){

            tmpVector.set(x,y);
            tmpVector.sub(deltaStageCoordinates);
            // Converts the drag from screen pixels to world units using world height over screen
            // height.
            tmpVector.scl(cameraHolder.getWorldHeight()/ com.badlogic.gdx.Gdx.graphics.getHeight());
            float dist = Math.abs(getCameraPosition().y-targetY);
            // dragging gets weaker the further the camera is from its target
            float alpha = (100-dist)/100;
            // At the target the drag moves the camera fully, 50 units away half as much, and 100
            // or more not at all.
            if(alpha<0) alpha = 0;
            tmpVector.y = -alpha*tmpVector.y;
            getCameraPosition().y -= tmpVector.y;
        }

    }

    @Override
    public void onTouchUp(float x, float y) {

    }

    @Override
    public void onSwipe(int index) {

    }

    @Override
    public void onKeyUp(int keycode) {

    }

    public void startScrolling() {
        scrolling = true;

    }

    public void stopScrolling() {
        scrolling = false;
    }

    /**
     * A locked camera neither glides nor follows drags until it is unlocked (or a move restarts
     * scrolling).
     */
    public void setLocked(boolean locked) {
        if (locked) stopScrolling();
        else startScrolling();
    }

    /**
     * The camera's x and y; the returned vector is reused by the next call.
     */
    public Vector2 getPosition() {
        return positionVector.set(getCameraPosition().x, getCameraPosition().y);
    }

    public void resetCameraY() {
        getCameraPosition().y = 0;
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
        // Following overwrites the position first; scrollSpeed and the glide then add to that
        // result in the same frame.
        if (following) {
            TransformComponent swipeTransform = ComponentRetriever.get(cameraEntity, TransformComponent.class);
            TransformComponent offsetTransform = ComponentRetriever.get(offsetEntity, TransformComponent.class);
            getCameraPosition().x = swipeTransform.x + offsetTransform.x;
            getCameraPosition().y = swipeTransform.y + offsetTransform.y;
        }

        if(scrollSpeed!=0){
            getCameraPosition().y+=scrollSpeed*deltaTime;
        }

        if(!cameraManager.isDragging()){
            if(scrolling) {
                if (targetY - getCameraPosition().y > 0) {
                    float prevPos = getCameraPosition().y;
                    // Glides at 1000 units per second and clamps on crossing the target: from 95
                    // toward 100 with a 0.016 s frame it reaches 111 and is set back to 100.
                    getCameraPosition().y += deltaTime * 1000;
                    if (getCameraPosition().y > targetY) {
                        if (prevPos < targetY)
                            getCameraPosition().y = targetY;
                    }
                } else if (targetY - getCameraPosition().y < 0) {
                    float prevPos = getCameraPosition().y;
                    getCameraPosition().y -= deltaTime * 1000;
                    if (getCameraPosition().y < targetY) {
                        if (prevPos > targetY)
                            getCameraPosition().y = targetY;
                    }
                }
            }
        }

        speed = Math.abs(getCameraPosition().y-lastY)/deltaTime;
        lastY = getCameraPosition().y;
    }

    /**
     * Moves the camera and cameraEntity together and sets targetY, so a later tween starts here
     * and the glide holds this height; no completion message is sent.
     */
    public void snapToHeight(float height) {
        TransformComponent swipeTransform = ComponentRetriever.get(cameraEntity, TransformComponent.class);
        swipeTransform.x = getCameraPosition().x;
        swipeTransform.y = height;

        getCameraPosition().x = swipeTransform.x;
        getCameraPosition().y = swipeTransform.y;
        targetY = height;
    }

    public void slideTo(float targetY, float duration) {
        animateTo(targetY, duration, 0);
    }

    /**
     * Seeds cameraEntity with the current position so the tween starts where the camera is, and
     * turns scrolling off so the glide in update does not fight it. A move still under way is
     * dropped, so the latest move alone decides where the camera ends and reports it.
     */
    public void animateTo(final float targetY, float duration, float delay) {
        Actions.removeActions(cameraEntity);
        TransformComponent swipeTransform = ComponentRetriever.get(cameraEntity, TransformComponent.class);
        swipeTransform.x = getCameraPosition().x;
        swipeTransform.y = getCameraPosition().y;

        following = true;
        this.targetY = targetY;

        stopScrolling();

        SequenceData sequenceData = Actions.sequence(Actions.delay(delay), Actions.moveTo(getCameraPosition().x, targetY, duration), Actions.run(new Runnable() {
            @Override
            public void run() {
                // Forcing the exact height before scrolling restarts leaves the glide with nothing
                // to correct, since targetY already equals it.
                getCameraPosition().y=targetY;
                following = false;
                startScrolling();
                MessageDispatcher.sendEmpty("CAMERA_MOVE_COMPLETE");
            }
        }));
        Actions.addAction(cameraEntity, sequenceData);

    }

    /**
     * Seeding the transform from the current position keeps the camera from jumping when following
     * starts.
     */
    public void followTarget() {
        following = true;
        stopScrolling();
        TransformComponent swipeTransform = ComponentRetriever.get(cameraEntity, TransformComponent.class);
        swipeTransform.x = getCameraPosition().x;
        swipeTransform.y = getCameraPosition().y;
    }

    public void unfollowTarget() {
        following = false;
        startScrolling();
    }

    public Entity getOffsetEntity() {
        return offsetEntity;
    }


    public void setTargetY(float y) {
        targetY = y;
    }

    public float getTargetY(){
        return targetY;
    }

    public OrthographicCamera getCamera() {
        return (OrthographicCamera) cameraHolder.getCamera();
    }

    public float getSpeed(){
        return speed;
    }

    public boolean isFollowing(){
        return following;
    }

    public void setScrollSpeed(float v){
        scrollSpeed = v;
    }

    public boolean isMoving() {
        return speed > 0;
    }

    /**
     * A camera effect (zoom, blur) takes over the view: scrolling stops until endEffect.
     */
    public void beginEffect() {
        stopScrolling();
    }

    /**
     * Ending an effect resets the zoom to 1 and restarts scrolling.
     */
    public void endEffect() {
        getCamera().zoom = 1;
        startScrolling();
    }
}
