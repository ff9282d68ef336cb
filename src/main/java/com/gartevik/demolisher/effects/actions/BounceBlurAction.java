/*
 * Shakes an entity and pulses camera zoom and world blur over one action. begin (prepare) caches
 * the camera system and the entity's TransformComponent, starts the camera effect, switches the
 * world shader, saves the entity's position and pauses the map view; each update displaces the
 * entity around that point with a decaying sine and sets zoom and blur; end (cleanup) ends the
 * camera effect, switches the shader back and resumes the map view. The cached fields are set in
 * prepare, so update needs begin to have run first, and they hold whichever entity began last.
 */
package com.gartevik.demolisher.effects.actions;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.MathUtils;
import com.gartevik.demolisher.camera.CameraSystem;
import com.uwsoft.editor.renderer.components.TransformComponent;
import com.uwsoft.editor.renderer.systems.action.data.TemporalData;
import com.uwsoft.editor.renderer.systems.action.logic.TemporalAction;
import com.uwsoft.editor.renderer.utils.ComponentRetriever;

public class BounceBlurAction<T extends BounceBlurData> extends TemporalAction {
    private CameraSystem blurProcess;
    private TransformComponent transform;

    @Override
    public void begin(Entity entity, TemporalData tweenData) {
        prepare(entity, (T)tweenData);
    }

    @Override
    public void end(Entity entity, TemporalData tweenData) {
        cleanup(entity, (T)tweenData);
    }

    @Override
    protected void update(float progress, Entity entity, TemporalData tweenData) {
        applyBounce(progress, entity, (T)tweenData);
    }

    protected void applyBounce(float progress, Entity entity, T tweenData) {
        float newY;
        float newX;
        float damping = 2;
        float frequency = 40;
        float reciprocalFrequency = 4;

        float newVal;

        // The shake envelope decays linearly: with amplitude 4 at progress 0.25 it is 0.75 * 2 * 4
        // = 6, reaching 0 at progress 1.
        newY = (1 - progress) * damping * tweenData.amplitude;

        // Both frequencies scale with duration / 3, so longer actions shake more times; e.g.
        // duration 1.5 gives 20 shake cycles and a blur sine of 2 cycles over the action.
        frequency *= tweenData.duration / 3;
        reciprocalFrequency *= tweenData.duration / 3;

        // The horizontal swing uses a quarter of the envelope and the vertical the full envelope,
        // both in the same phase.
        newX = tweenData.savedX + MathUtils.sin(progress * 2 * MathUtils.PI * frequency) * newY / 4;
        transform.x = newX;
        newY = tweenData.savedY + newY * MathUtils.sin(progress * 2 * MathUtils.PI * frequency);
        transform.y = newY;

        // Zoom wobbles around 1 by at most 0.0005.
        newVal = 1 + 0.0005f * MathUtils.cos(frequency * (progress * 2 * MathUtils.PI));
        this.blurProcess.getCamera().zoom = newVal;

        // Controlling the game world blur; the weight peaks in the middle of the action
        newVal = -(progress * 2 - 1) * (progress * 2 - 1) + 1;
        // While blurLocked is set, the blur values are left untouched.
        if(!tweenData.gameObject.gameWorld.blurLocked) {
            // (amplitude / 4) * 4 equals amplitude, so blurAmount is |sin| times weight times
            // amplitude, then capped at 1 below.
            tweenData.gameObject.gameWorld.blurAmount = Math.abs(MathUtils.sin(reciprocalFrequency * (progress * 2 * MathUtils.PI))) * newVal * (tweenData.amplitude/4)*4;
            // At peak weight 1 with amplitude 2: 1 - 0.5 * 1 * 0.5 * 2 = 0.5.
            tweenData.gameObject.gameWorld.blurMix = 1 - 0.5f * newVal * (tweenData.amplitude/4) * 2;
            if(tweenData.gameObject.gameWorld.blurAmount > 1)
                tweenData.gameObject.gameWorld.blurAmount = 1;
            if(tweenData.gameObject.gameWorld.blurMix > 1)
                tweenData.gameObject.gameWorld.blurMix = 1;
        }
    }

    public void prepare(Entity entity, T tweenData) {
        this.blurProcess = tweenData.gameObject.getGameScreen().mapController;
        this.transform = ComponentRetriever.get(entity, TransformComponent.class);

        this.blurProcess.beginEffect();
        tweenData.gameObject.gameWorld.setActiveShader("blur-full-post-process");

        // At progress 1 the envelope is zero, so an update at the end puts the entity back on this
        // saved point; cleanup itself does not touch the transform.
        tweenData.savedX = this.transform.x;
        tweenData.savedY = this.transform.y;

        // Paused here and resumed in cleanup, so end must run for the map view to resume.
        tweenData.gameObject.getGameScreen().mapView.pause();
    }

    public void cleanup(Entity entity, T tweenData) {
        this.blurProcess.endEffect();
        tweenData.gameObject.gameWorld.setActiveShader("blur-mix-post-process");
        tweenData.gameObject.getGameScreen().mapView.resume();
    }
}
