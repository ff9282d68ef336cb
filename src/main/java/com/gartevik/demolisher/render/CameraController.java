/*
 * Runs each engine frame: update ages the gravity points, hands completed particle effects back to
 * EffectPoolSystem and applies the camera shake on top of the camera's own position. Effects are
 * spawned through EffectPoolSystem or the scene loader and end either when they complete or
 * through removeEffect; both routes go through release, so a pooled entity is returned only once.
 * spawnCounts lets a delayed removal tell a reused entity apart from the one it was meant for.
 * Camera moves go to the game screen's CameraSystem, so those calls need a game screen to exist.
 */
package com.gartevik.demolisher.render;

import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.Timer;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.bot.EffectPoolSystem;
import com.gartevik.demolisher.camera.CameraSystem;
import com.gartevik.demolisher.components.ActorComponent;
import com.gartevik.demolisher.lightning.BoltGroup;
import com.gartevik.demolisher.lightning.LightningBolt;
import com.uwsoft.editor.renderer.components.DimensionsComponent;
import com.uwsoft.editor.renderer.components.TintComponent;
import com.uwsoft.editor.renderer.components.TransformComponent;
import com.uwsoft.editor.renderer.components.particle.ParticleComponent;

/**
 * Engine system owned by MainGame: shakes the game camera, moves it, spawns and removes
 * short-lived world effects (particles, sprites, glows, lightning) and keeps the gravity points
 * the post-process distortion reads. Effects come from EffectPoolSystem's pools and go back to
 * them once they are complete.
 */
public class CameraController extends EntitySystem {
    /** Particle effect used for tinted dust clouds. */
    private static final String DUST_EFFECT = "intro_movie_dust";
    /** Texture region drawn by addGlow. */
    private static final String GLOW_REGION = "glow";

    private final MainGame game;

    /**
     * Shake state is the starting strength, the total seconds and the seconds left; shakeTime at
     * or below 0 means no shake is running.
     */
    private float shakeStrength;
    private float shakeDuration;
    private float shakeTime;
    /**
     * The offset applied to the camera last frame, which is taken off again at the start of the
     * next frame.
     */
    private final Vector2 shakeOffset = new Vector2();

    /** Active gravity points: x, y, strength, time left, duration per point, in world units. */
    private final FloatArray points = new FloatArray();
    /**
     * A reused buffer for getGravityPoints, so a call does not fill a new list each time; tmp
     * plays the same role for projection.
     */
    private final FloatArray screenPoints = new FloatArray();
    private final Vector3 tmp = new Vector3();
    /** Spawned particle effects that go back to their pool once complete. */
    private final Array<Entity> effects = new Array<Entity>();
    /** How many times each pooled particle entity has been spawned. */
    private final ObjectIntMap<Entity> spawnCounts = new ObjectIntMap<Entity>();

    public CameraController(MainGame game) {
        this.game = game;
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
        // Walks the five-float records from the last one back, so removing a record shifts only
        // records already visited. With 10 floats, it checks the record at 5, then the one at 0.
        for (int i = points.size - 5; i >= 0; i -= 5) {
            points.items[i + 3] -= deltaTime;
            if (points.items[i + 3] <= 0) {
                // Removing at i five times takes out the whole record, since each removal shifts
                // the next float into slot i.
                for (int k = 0; k < 5; k++) points.removeIndex(i);
            }
        }
        // Walks backwards because release takes the entity out of effects.
        for (int i = effects.size - 1; i >= 0; i--) {
            ParticleComponent particle = effects.get(i).getComponent(ParticleComponent.class);
            if (particle.particleEffect.isComplete()) release(effects.get(i));
        }
        // Points and effects keep ageing without a game screen; only the shake needs the camera.
        if (game.getGameScreen() == null) return;
        // The previous offset is taken out before the new one is added, so the camera ends where
        // it would be without the shake.
        Vector3 position = game.getCamera();
        position.x -= shakeOffset.x;
        position.y -= shakeOffset.y;
        shakeOffset.setZero();
        if (shakeTime > 0) {
            shakeTime -= deltaTime;
            // A linear fade: strength 10 over 2 seconds gives a power of 7.5 after 0.5 seconds and
            // 0 at the end. The max keeps the power from going negative on the last frame.
            float power = shakeStrength * Math.max(shakeTime, 0) / shakeDuration;
            shakeOffset.set(MathUtils.random(-power, power), MathUtils.random(-power, power));
            position.x += shakeOffset.x;
            position.y += shakeOffset.y;
        }
    }

    /**
     * Shakes the camera by up to strength units, fading out over duration seconds. A stronger
     * shake replaces a weaker one that is still running.
     */
    public void shake(float strength, float duration) {
        // The strength the running shake has now, using the same fade as update.
        float running = shakeTime > 0 ? shakeStrength * shakeTime / shakeDuration : 0;
        // A shake weaker than the running one is ignored, for example 3 while one is at 4. A
        // non-positive duration is refused, since update divides by shakeDuration.
        if (strength < running || duration <= 0) return;
        shakeStrength = strength;
        shakeDuration = duration;
        shakeTime = duration;
    }

    /**
     * Shake caused at height y: full strength while y is in view, weaker the farther y is from
     * the camera, none from a screen height away.
     */
    public void shake(float strength, float duration, float y) {
        float viewHeight = game.gameWorld.worldRenderer.getCamera().getWorldHeight();
        // With a 960-unit view, a source 480 units from the camera gives a falloff of 0.5, and one
        // 960 or more units away gives 0.
        float falloff = 1f - Math.min(Math.abs(getY() - y) / viewHeight, 1f);
        shake(strength * falloff, duration);
    }

    /**
     * Local jolt at a world point: the scene is distorted around it with the given strength,
     * fading over duration seconds.
     */
    public void shakeAt(float x, float y, float strength, float duration) {
        // One record per point. The last two values are the time left and the full duration, and
        // both start at duration.
        points.addAll(x, y, strength, duration, duration);
    }

    /**
     * Active gravity points as x, y (screen pixels) and strength triplets.
     */
    public float[] getGravityPoints() {
        screenPoints.clear();
        // toArray returns a new float[], so callers may keep the result.
        if (game.getGameScreen() == null) return screenPoints.toArray();
        CameraSystem camera = game.getGameScreen().mapController;
        for (int i = 0; i < points.size; i += 5) {
            camera.getCamera().project(tmp.set(points.items[i], points.items[i + 1], 0));
            // Strength fades with the time left: strength 2 with 0.5 of 1 second left gives 1.
            screenPoints.add(tmp.x, tmp.y, points.items[i + 2] * points.items[i + 3] / points.items[i + 4]);
        }
        return screenPoints.toArray();
    }

    public float getY() {
        return game.getCamera().y;
    }

    /**
     * True while the camera is being moved or scrolls.
     */
    public boolean isMoving() {
        CameraSystem camera = game.getGameScreen().mapController;
        // A speed of 1 or less counts as standing still.
        return camera.isFollowing() || camera.getSpeed() > 1f;
    }

    /**
     * Slides the camera to height y.
     */
    public void moveTo(float y) {
        game.getGameScreen().mapController.slideTo(y, 1f);
    }

    /**
     * Moves the camera to (x, y) in duration seconds after delay; the camera keeps its x, which
     * is the scene's centre.
     */
    public void animateTo(float x, float y, float duration, float delay) {
        game.getGameScreen().mapController.animateTo(y, duration, delay);
    }

    /**
     * Moves the camera to height y in duration seconds with a cloud of the given colour there.
     */
    public void animateTo(Color color, float y, float duration) {
        game.getGameScreen().mapController.slideTo(y, duration);
        spawnColorEffect(color, y, 1f);
    }

    public void runDelayed(float delay, final Runnable runnable) {
        // A libGDX Timer task runs on the application thread after delay seconds.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                runnable.run();
            }
        }, delay);
    }

    /**
     * Starts the named particle effect at (x, y). It goes back to its pool when complete; a
     * continuous effect runs until removeEffect.
     */
    public Entity spawnEffect(String name, float x, float y, float scale) {
        Entity entity = getEngine().getSystem(EffectPoolSystem.class).spawnParticle(name, x, y, scale);
        // Counts the spawns of this pooled entity; removeEffect compares the count to detect
        // reuse.
        spawnCounts.getAndIncrement(entity, 0, 1);
        // Tracked so that update can release the entity once its particles complete.
        effects.add(entity);
        return entity;
    }

    /**
     * Shows the named texture region at (x, y); it stays until removeEffect.
     */
    public Entity spawnSprite(String region, float x, float y, float scale) {
        Entity entity = getEngine().getSystem(EffectPoolSystem.class).spawnRegion(region, x, y);
        TransformComponent transform = entity.getComponent(TransformComponent.class);
        transform.scaleX = scale;
        transform.scaleY = scale;
        return entity;
    }

    /**
     * Shows the named texture region at (x, y), sized width x height; it is removed after
     * lifetime seconds.
     */
    public Entity spawnSprite(String region, float x, float y, float width, float height, float lifetime) {
        Entity entity = getEngine().getSystem(EffectPoolSystem.class).spawnRegion(region, x, y);
        DimensionsComponent dimensions = entity.getComponent(DimensionsComponent.class);
        TransformComponent transform = entity.getComponent(TransformComponent.class);
        // The scale maps the region's own size to the requested one: a width of 128 over a 64-wide
        // region gives 2. Without dimensions, the scale stays 1.
        transform.scaleX = dimensions != null && dimensions.width > 0 ? width / dimensions.width : 1;
        transform.scaleY = dimensions != null && dimensions.height > 0 ? height / dimensions.height : 1;
        // Uses the delayed removal path to end the sprite after lifetime seconds.
        removeEffect(entity, lifetime);
        return entity;
    }

    /**
     * Dust cloud of the given colour across the scene at height y.
     */
    public void spawnColorEffect(Color color, float y, float scale) {
        Entity entity = spawnEffect(DUST_EFFECT, centerX(), y, scale);
        // one puff: the continuous dust stops after its duration and goes back to its pool
        entity.getComponent(ParticleComponent.class).particleEffect.allowCompletion();
        float[] rgb = {color.r, color.g, color.b};
        Array<ParticleEmitter> emitters = entity.getComponent(ParticleComponent.class).particleEffect.getEmitters();
        for (int i = 0; i < emitters.size; i++) {
            // Calling setColors with three floats gives each emitter's tint a single colour.
            emitters.get(i).getTint().setColors(rgb);
        }
    }

    /**
     * Glow sprite at (x, y) with the given scale and alpha; it stays until removeEffect.
     */
    public Entity addGlow(float x, float y, float scale, float alpha) {
        Entity entity = spawnSprite(GLOW_REGION, x, y, scale);
        TintComponent tint = entity.getComponent(TintComponent.class);
        // The alpha is set only when the pooled entity has a TintComponent; otherwise it is
        // ignored.
        if (tint != null) tint.color.a = alpha;
        return entity;
    }

    /**
     * Lightning from one point to another: count bolts of segments segments each swinging by
     * amplitude. It is removed after duration seconds, or stays until removeEffect if duration is
     * not positive.
     */
    public Entity spawnLightning(Vector2 from, Vector2 to, float duration, int count, int segments, float amplitude, LightningBolt.BoltColor color) {
        BoltGroup bolts = new BoltGroup();
        bolts.populate(count, segments);
        bolts.setAmplitude(amplitude);
        bolts.configure(from, to, color);
        // Lightning is not pooled: a new entity carries the BoltGroup as its actor and is added
        // through the scene loader.
        final Entity entity = game.sceneLoader.createEntity();
        ActorComponent actorComponent = game.sceneLoader.createComponent(ActorComponent.class);
        actorComponent.actor = bolts;
        entity.add(actorComponent);
        game.sceneLoader.addEntity(entity);
        if (duration > 0) {
            runDelayed(duration, new Runnable() {
                @Override
                public void run() {
                    removeEffect(entity, 0);
                }
            });
        }
        return entity;
    }

    /**
     * Lets a spawned effect finish: particles stop emitting and the entity goes back to its pool
     * when they are gone, after fadeTime seconds at the latest (lightning leaves the engine).
     */
    public void removeEffect(final Entity entity, float fadeTime) {
        ParticleComponent particle = entity.getComponent(ParticleComponent.class);
        if (particle != null) particle.particleEffect.allowCompletion();
        // The spawn count at the time of the call; the delayed task releases the entity only if
        // the count is unchanged.
        final int spawn = spawnCounts.get(entity, 0);
        runDelayed(fadeTime, new Runnable() {
            @Override
            public void run() {
                ActorComponent actor = entity.getComponent(ActorComponent.class);
                // Actor-backed entities such as lightning stop their actions and leave the engine
                // instead of going back to a pool.
                if (actor != null) {
                    actor.actor.stopAll();
                    game.sceneLoader.removeEntity(entity);
                } else if (spawnCounts.get(entity, 0) == spawn) {
                    // Reached only when the count is unchanged. If the entity was released and
                    // spawned again in the meantime, say from 3 to 4, the new effect is left
                    // alone. Sprites are never counted, so both sides stay 0.
                    release(entity);
                }
            }
        });
    }

    private void release(Entity entity) {
        // Particles are released once, whichever comes first of completion and removeEffect.
        if (entity.getComponent(ParticleComponent.class) == null || effects.removeValue(entity, true)) {
            // Sprites have no particles, so they always go straight back to the pool.
            getEngine().getSystem(EffectPoolSystem.class).release(entity);
        }
    }

    private float centerX() {
        // Half the world width of the world renderer's camera, used as the scene's horizontal
        // centre.
        return game.gameWorld.worldRenderer.getCamera().getWorldWidth() / 2f;
    }
}
