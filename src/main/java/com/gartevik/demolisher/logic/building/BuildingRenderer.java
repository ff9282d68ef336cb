/*
 * Post-process effect that, on each apply call, picks which building scripts are visible, keeps
 * their renderers loaded only while picked, and draws them, either plainly or tinted with a
 * blurred glow built in small offscreen buffers. The picking depends on the camera: below ground
 * only the underground floors around the lowest floor are used, while at or above ground a
 * vertical range query is used, plus those neighbour floors when the view reaches below ground.
 * The script being moved is always drawn last. endFrame compares this frame's list with the last
 * frame's list to unload renderers that dropped out. When the game data enables it and rendering
 * is not paused, a beam effect is drawn on top of the highest topground building.
 */
package com.gartevik.demolisher.logic.building;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.gartevik.demolisher.actorscripts.EffectHolder;
import com.gartevik.demolisher.logic.MineLogic;
import com.gartevik.demolisher.logic.building.scripts.BuildingScript;
import com.gartevik.demolisher.logic.building.scripts.TopgroundBuildingScript;
import com.gartevik.demolisher.logic.building.scripts.UndergroundBuildingScript;
import com.gartevik.demolisher.render.PostProcessEffect;
import com.gartevik.demolisher.render.PostProcessor;
import com.gartevik.demolisher.screen.GameScreen;
import com.gartevik.demolisher.util.MathHelper;

public class BuildingRenderer extends PostProcessEffect {
    private BuildingManager controller;
    private EffectHolder beamEffect;
    private boolean beamActive;
    private GameScreen gameState;
    /**
     * Scripts drawn in the previous frame; endFrame compares them with currentScripts to decide
     * which renderers to unload.
     */
    private Array<BuildingScript> lastScripts = new Array<>();
    /**
     * Scripts chosen for this frame, refilled from empty on each apply and drawn in insertion
     * order, so later entries are drawn over earlier ones.
     */
    private Array<BuildingScript> currentScripts = new Array<>();
    private Affine2 transform = new Affine2();
    private Matrix4 transformMatrix = new Matrix4();
    /**
     * Holds the batch's transform matrix while drawTintedScript applies its scale, so it can be
     * restored afterwards.
     */
    private Matrix4 projectionMatrix = new Matrix4();

    private Array<BuildingScript> scriptsInRange = new Array<>();
    private Vector2 positionVec = new Vector2();
    private Vector2 viewportSize = new Vector2();

    private Color undergroundTint = new Color(0.12109375f, 0.625f, 0.88671875f, 0.9f);
    private Color topgroundTint = new Color(0.078125f, 0.796875f, 0.76953125f, 0.7f);
    private Color currentTint = new Color();

    /**
     * Camera rectangle refreshed on each apply; its width also serves as the width of every
     * scriptBounds.
     */
    private Rectangle viewBounds = new Rectangle();
    private Rectangle scriptBounds = new Rectangle();
    private boolean paused = false;

    private Viewport sceneBuffer;
    private FrameBuffer colorBuffer;
    private FrameBuffer blurBuffer;

    private ShaderProgram colorShader;
    private ShaderProgram horizontalBlurShader;
    private ShaderProgram verticalBlurShader;

    public BuildingRenderer(BuildingManager controller, PostProcessor postProcessor, Batch batcher){
        super(postProcessor, batcher);
        this.controller = controller;
        // The offscreen pass keeps world units of 480 by 600 but renders at one fifth of that, so
        // the viewport and both frame buffers are 96 by 120 pixels.
        viewportSize.set(480.0f, 600.0f);
        sceneBuffer = new StretchViewport(viewportSize.x, viewportSize.y);
        // Passing true centres the viewport's camera on the world, at (240, 300).
        sceneBuffer.update((int)((viewportSize.x / 5.0f)), (int) (viewportSize.y / 5f), true);
        colorBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, (int)((float)viewportSize.x / 5f), (int)((float)viewportSize.y / 5f), false);
        blurBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, (int)((float)viewportSize.x / 5f), (int)((float)viewportSize.y / 5f), false);

        // Shaders are fetched by name from the post-processor, and disposeBuffers disposes all
        // three.
        colorShader = postProcessor.getShader("color-shader");
        horizontalBlurShader = postProcessor.getShader("horizontalBlurPass");
        verticalBlurShader = postProcessor.getShader("buildingVerticalBlurPass");
    }

    public void setPaused(boolean pause){
        // Pausing frees the beam effect's resources and resuming reloads them; apply also skips
        // updateBeam while paused.
        if(beamEffect != null) {
            if(pause){
                beamEffect.release();
            } else {
                beamEffect.load();
            }
        }
        paused = pause;
    }

    @Override
    public void apply(){

        // The game screen is looked up on the first apply and cached.
        if(gameState == null){
            gameState = controller.getGame().getGameScreen();
        }
        float viewHeight = gameState.mapController.getCamera().position.y;
        int lowestFloor = controller.getLowestFloor();

        OrthographicCamera camera = gameState.mapController.getCamera();
        viewBounds.set(camera.position.x - camera.viewportWidth / 2,camera.position.y - camera.viewportHeight / 2,camera.viewportWidth,camera.viewportHeight);

        currentScripts.clear();

        // Example with a viewport height of 600: a camera y of 400 is above 300, so the bottom
        // edge is above ground and only the range query runs; at y 200 the underground neighbour
        // floors are added as well.
        if(lowestFloor > 0) {
            drawNeighborScripts();
        } else {
            if(viewHeight > gameState.mapController.getCamera().viewportHeight / 2f){
                drawScriptsInRange();
            } else {
                drawScriptsInRange();
                drawNeighborScripts();
            }
        }

        // The moving script is taken out and re-added so that it lands last and draws on top;
        // without the removal, the duplicate check in drawScriptMaybeDeferred would leave it in
        // its old position.
        if(controller.getMovingScript() != null){
            if(currentScripts.contains(controller.getMovingScript(), true)){
                currentScripts.removeValue(controller.getMovingScript(), true);
            }
            drawScriptMaybeDeferred(controller.getMovingScript(), false);
        }

        // Stale renderers are unloaded before drawing, using the list that has just been built.
        endFrame();
        drawCurrentScripts();

        // The beam holder is created lazily, and again after updateBeam has released and cleared
        // it.
        if(controller.getGame().gameData.hasBeamEffect() && !paused) {
            if (beamEffect == null) {
                beamEffect = new EffectHolder(controller.getGame(), controller.getGame().gameData.getBeamEffectName());
            }
            updateBeam();
        }
    }

    private void drawNeighborScripts(){

        int lowestFloor = controller.getLowestFloor();
        // The three floors around the lowest floor are drawn, skipping negative ones: lowest floor
        // 3 draws floors 2, 3 and 4; lowest floor 0 draws floors 0 and 1.
        if(lowestFloor - 1 >= 0){
            drawScriptAt(lowestFloor - 1);
        }

        if(lowestFloor >= 0){
            drawScriptAt(lowestFloor);
        }

        drawScriptAt(lowestFloor + 1);
    }

    private void drawScriptsInRange(){
        // The query window is the camera's view widened by 100 units on each side: at camera y 400
        // with height 600 it spans 0 to 800.
        float viewMin = gameState.mapController.getCamera().position.y - gameState.mapController.getCamera().viewportHeight / 2f - 100;
        float viewMax = gameState.mapController.getCamera().position.y + gameState.mapController.getCamera().viewportHeight / 2f + 100;

        controller.collectBuildingsInRange(scriptsInRange, viewMin, viewMax);
        for(BuildingScript script: scriptsInRange){
            drawScript(script);
        }
    }

    private void drawScriptAt(int floor){
        UndergroundBuildingScript script = controller.getUndergroundScript(floor);
        if(script != null) {
            drawScript(script);
        }
    }

    private void drawScript(BuildingScript script){
        drawScriptMaybeDeferred(script, false);
    }

    private void drawScriptMaybeDeferred(BuildingScript script, boolean deferred){
        // Each script is drawn at most once per frame.
        if(currentScripts.contains(script, true)){
            return;
        }

        scriptBounds.set(script.getBaseValue(),script.getBuildingY(),viewBounds.width,script.getBuildHeight());
        // The overlap test only applies when deferred is true; with false, the script is always
        // added.
        if(deferred && !scriptBounds.overlaps(viewBounds)){
            currentScripts.removeValue(script, true);
        } else {
            currentScripts.add(script);
            // Renderers are loaded only for scripts that were not drawn last frame, so scripts
            // that stay visible keep their loaded renderer.
            if (!lastScripts.contains(script, true)) {
                script.loadRenderer();
            }
        }
    }

    private void updateBeam(){


        // Runs only when a beam effect name is set and the camera centre is at or above y 0.
        if (!gameState.game.gameData.getBeamEffectName().equals("")) {

            float height = gameState.mapController.getCamera().position.y;

            if (height >= 0.0f) {

                // The highest building is the last topground script; the beam sits on its top
                // edge.
                BuildingScript tittGrove = controller.getTopgroundScript( controller.getTopgroundCount() - 1);

                // the beam is shown once the view reaches above the top building
                if(height + gameState.mapController.getCamera().viewportHeight / 2f > tittGrove.getBuildingY() + tittGrove.getBuildHeight()){

                    // The effect is loaded once, when the beam first becomes visible, rather than
                    // on every frame.
                    if (!beamActive) {
                        beamEffect.load();
                        beamActive = true;
                    }


                        // The batch is reset before the effect draws and given the default shader
                        // afterwards, so the beam does not inherit or leak a shader.
                        postProcessor.worldRenderer.resetBatch();
                        beamEffect.draw(tittGrove.getBaseValue(), tittGrove.getBuildingY() + tittGrove.getBuildHeight());
                        batch.setShader(postProcessor.getDefaultShader());

                } else if (beamActive){
                        // Scrolling back below the top releases the effect and clears it, so apply
                        // builds a fresh holder the next time.
                        beamEffect.release();
                        beamEffect = null;
                        beamActive = false;
                }
            }
        }

    }

    public Vector2 getTopPosition(){
        BuildingScript tittGrove = controller.getTopgroundScript( controller.getTopgroundCount() - 1);

        // The same point the beam is drawn at: the base value and the top of the highest topground
        // building, returned in a new vector on each call.
        float x = tittGrove.getBaseValue();
        float y = tittGrove.getBuildingY();
        y += tittGrove.getBuildHeight();

        return new Vector2(x, y);
    }

    public void endFrame() {
        // Only scripts missing from this frame are unloaded, so a script kept across frames is
        // never unloaded and reloaded.
        for (BuildingScript script : lastScripts) {
            if (!currentScripts.contains(script, true)) {
                script.unloadRenderer();
            }
        }

        lastScripts.clear();
        lastScripts.addAll(currentScripts);
    }

    private void drawCurrentScripts(){
        // The batch is reset once before the loop, and the default shader is restored after all
        // scripts are drawn.
        postProcessor.worldRenderer.resetBatch();
        for(BuildingScript script: currentScripts) {
            renderScript(script);
        }
        batch.setShader(postProcessor.getDefaultShader());
    }

    private void drawTintedScript(BuildingScript script, Color tintColor, float alpha, float sizeRatio, boolean raised){

        // The tint is copied into currentTint and only the copy's alpha is changed, so the shared
        // tint fields keep their own alpha; the new alpha comes from MathHelper.lerp applied to 1
        // - alpha, the tint's alpha and 1.
        currentTint.set(tintColor);
        currentTint.a = MathHelper.lerp(1f - alpha, tintColor.a, 1f);

        Viewport buffer = postProcessor.worldRenderer.getCamera();
        // Half of the amount by which the world height exceeds one mine segment height.
        float offset = (buffer.getWorldHeight() - MineLogic.getSegmentHeight()) / 2;
        float verticalValue = 0;

        // Raised scripts are placed relative to the camera's bottom edge plus 190 and the offset,
        // so they follow the view; otherwise the script's getCurrentSpeed value is used as the y
        // coordinate.
        if(raised){
            verticalValue = offset + (buffer.getCamera().position.y - buffer.getWorldHeight() / 2 + 190f);
        } else {
            verticalValue = script.getCurrentSpeed();
        }

        if(postProcessor.blurSupported){

            float viewportRatio = (float)gameState.game.projectManager.getProjectVO().originalResolution.height / (float)gameState.game.projectManager.getProjectVO().originalResolution.width;
            float screenRatio = (float) Gdx.graphics.getHeight() / (float) Gdx.graphics.getWidth();

            float verticalOffset = script.getBuildHeight() / 2f;

            batch.setShader(colorShader);
            colorShader.setUniformf("mixValue", alpha);
            colorShader.setUniformf("colorValue", currentTint);

            // Scales by sizeRatio about the point (world width / 2, verticalValue + half the build
            // height): it moves that point to the origin, scales, and moves it back.
            transform.setToTrnRotScl(buffer.getWorldWidth() / 2f,verticalValue + verticalOffset, 0,sizeRatio,sizeRatio);
            transform.translate(-buffer.getWorldWidth() / 2f,-(verticalValue + verticalOffset));

            transformMatrix.set(transform);
            projectionMatrix.set(batch.getTransformMatrix());
            batch.setTransformMatrix(transformMatrix);

            // First draw: the tinted building on screen under the scaled transform, flushed before
            // the saved matrix is restored so that the scale applies to these vertices.
            script.draw(postProcessor, batch, script.getBaseValue(), verticalValue);
            batch.flush();
            batch.setTransformMatrix(projectionMatrix);

            // Second draw: the same building at (20, 0) into the 96 by 120 colour buffer, using
            // the 480 by 600 scene camera.
            batch.setProjectionMatrix(sceneBuffer.getCamera().combined);
            postProcessor.beginCapture(colorBuffer, true);
            colorShader.setUniformf("colorValue", currentTint);
            script.draw(postProcessor, batch, 20f,0f);
            // The world camera's projection is restored before each capture ends, so later draws
            // are in world units again.
            batch.setProjectionMatrix(postProcessor.worldRenderer.camera.getCamera().combined);
            postProcessor.endCapture(colorBuffer);

            // The horizontal blur reads colorBuffer and writes blurBuffer, again drawing through
            // the scene camera.
            batch.setShader(horizontalBlurShader);
            horizontalBlurShader.setUniformf("targetWidth", (float) colorBuffer.getWidth());
            postProcessor.beginCapture(blurBuffer, true);
            batch.setProjectionMatrix(sceneBuffer.getCamera().combined);
            postProcessor.drawBuffer(colorBuffer, 0, 0, viewportSize.x, viewportSize.y);
            batch.setProjectionMatrix(postProcessor.worldRenderer.camera.getCamera().combined);
            postProcessor.endCapture(blurBuffer);

            batch.setShader(verticalBlurShader);
            // Both blur passes use the colour buffer's width (96) as targetWidth; the vertical
            // pass is applied while the blurred texture is drawn to the screen.
            verticalBlurShader.setUniformf("targetWidth", (float) colorBuffer.getWidth());

            // additive blending for the blurred glow
            batch.setBlendFunction(770, 1);
            // A new sprite is made on each call. It is sized 480 by 600, scaled by sizeRatio
            // around (240, half the build height), and shifted 20 units left to cancel the 20-unit
            // offset used during capture.
            Sprite blurSprite = new Sprite((Texture) blurBuffer.getColorBufferTexture());
            // The post-processor's shared tintColor has its alpha overwritten with the animation
            // alpha.
            postProcessor.tintColor.a =alpha;
            blurSprite.setColor(postProcessor.tintColor);
            blurSprite.setSize(viewportSize.x,viewportSize.y);
            blurSprite.setScale(sizeRatio);
            blurSprite.setOrigin(viewportSize.x / 2f, verticalOffset);
            blurSprite.setPosition(script.getBaseValue() - 20f, verticalValue);

            postProcessor.drawRegion(blurSprite);
            // back to regular alpha blending
            batch.setBlendFunction(770, 771);
        } else {
            // Without blur support, only the colour-shader tint is applied, with no scale and no
            // glow.
            batch.setShader(colorShader);
            colorShader.setUniformf("mixValue", alpha);
            colorShader.setUniformf("colorValue", currentTint);

            script.drawBuilding(postProcessor, batch);
        }
        // The batch is reset so the next script starts from a clean state.
        postProcessor.worldRenderer.resetBatch();
    }

    private void renderScript(BuildingScript script){
        // Animation is advanced by the frame delta before its flags and values are read.
        script.updateAnimation(Gdx.graphics.getDeltaTime());

        if(!script.isDrawEnabled()){

            float progress = script.getAnimValue();
            // Scale grows linearly from 1 to 1.03 with progress: at progress 0.5 it is 1.015; only
            // underground scripts use it.
            float sizeRatio = 1f + (1.03f - 1f) * progress;
            if(script instanceof TopgroundBuildingScript){
                drawTintedScript(script, topgroundTint, progress, 1.0f, false);
            } else {
                drawTintedScript(script, undergroundTint, progress, sizeRatio, true);
            }

        } else if(script.isDrawEnabled()){
            // Draw-enabled scripts are drawn plainly unless animating, in which case they are
            // tinted with their own highlight colour and alpha.
            if(!script.animating) {
                script.drawBuilding(postProcessor, batch);
            } else {
                drawTintedScript(script, script.highlightColor, script.alpha, 1.0f, false);
            }
        }
    }

    public EffectHolder getBeamEffect() {
        return beamEffect;
    }

    /**
     * Frees both frame buffers and the three shaders fetched from the post-processor.
     */
    public void disposeBuffers(){
        colorShader.dispose();
        verticalBlurShader.dispose();
        horizontalBlurShader.dispose();
        colorBuffer.dispose();
        blurBuffer.dispose();
    }
}
