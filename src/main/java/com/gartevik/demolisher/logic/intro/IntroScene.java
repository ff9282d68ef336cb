/*
 * Runs the scripted launch intro, where the plane is a particle emitter entity whose emitter
 * position drives the aircraft composite, particles, camera and world post-effects. start hides
 * and locks the HUD, map and resources, then registers this actor both as an engine system and as
 * the renderer's active logic. playIntroSequence then attaches three timed action chains to
 * sceneEntity that run side by side: camera moves, chat lines, and the takeoff effects ending in
 * playExplosion. update integrates vertical speed each frame and maps altitude to brightness,
 * stars, atmosphere and zoom. When the falling plane crosses stopAltitude, explodeAircraft runs,
 * and three seconds later cleanupIntro frees pooled effects, unregisters, saves and restores the
 * HUD.
 */
package com.gartevik.demolisher.logic.intro;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.camera.CameraSystem;
import com.gartevik.demolisher.components.ParticleEmitterComponent;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.logic.actors.BaseActor;
import com.gartevik.demolisher.render.scene.BlockData;
import com.gartevik.demolisher.render.scene.CompositeInstance;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.MathHelper;
import com.gartevik.demolisher.effects.actions.ActionFactory;
import com.uwsoft.editor.renderer.components.MainItemComponent;
import com.uwsoft.editor.renderer.components.TintComponent;
import com.uwsoft.editor.renderer.components.TransformComponent;
import com.uwsoft.editor.renderer.components.particle.ParticleComponent;
import com.uwsoft.editor.renderer.systems.action.Actions;
import com.uwsoft.editor.renderer.utils.ComponentRetriever;

public class IntroScene extends BaseActor {
    private Entity sceneEntity;
    private ComponentMapper<ParticleEmitterComponent> planeMapper = ComponentMapper.getFor(ParticleEmitterComponent.class);
    /**
     * Its emitter holds the plane's x, y and scale. The aircraft drawing, particles, glows and
     * effects are all positioned from it.
     */
    private ParticleEmitterComponent plane;
    /**
     * Pooled aircraft composite. It is non-null from playIntroSequence until cleanupIntro, and
     * draw renders it only while it is set.
     */
    private CompositeInstance aircraftSpine;
    /**
     * Pooled landing particles. Both are created together in one scheduled step, so update and
     * draw test only landingLeft before using both.
     */
    private ParticleEffect landingLeft, landingRight;
    private Entity steamLeftEffect, steamRightEffect;
    /**
     * Reciprocal of the project's pixelToWorld ratio, doubled when scaling pooled particle
     * effects.
     */
    private float pixelToWorld;
    private ShaderProgram colorShader;
    /**
     * Recomputed only while moving, so it holds 27 until the launch.
     */
    private float intensity = 27f;
    /**
     * Shader mix amount derived from intensity. While it stays 0, draw keeps the batch's current
     * shader and updateFlames leaves the flame transparent.
     */
    private float mixValue = 0f;
    private Color tintColor = new Color(1, 0, 0, 1);
    /**
     * moving enables speed integration in update, accelerating adds thrust, and followCamera keeps
     * retargeting the camera onto the plane.
     */
    private boolean moving = false;
    private float speed = 0f;
    private boolean accelerating;
    private boolean followCamera;
    private ParticleEffect blackSmoke;
    private Entity ascentFlame;
    /**
     * Height at which a falling plane is stopped and exploded. start sets it to the segment height
     * plus 100.
     */
    private float stopAltitude;

    public IntroScene(MainGame g) {
        super(g);
    }

    @Override
    public void start() {
        // Registering as a system is what makes the engine call update each frame; cleanupIntro
        // removes it again.
        game.sceneLoader.addSystem(this);

        // HUD input stays blocked for the whole intro. cleanupIntro re-enables it and fades the
        // HUD back in.
        game.getGameScreen().hud.rootActor.setTouchable(Touchable.disabled);
        game.getGameScreen().hud.rootActor.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
                com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.3f),
                com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
            @Override
            public void run() {

            }
        })));

        game.getGameScreen().hud.hide();
        // Resources stay locked until one second after the final explosion, and cleanupIntro
        // unlocks them once more.
        game.getGameScreen().resources.lock();

        // Makes the world renderer call this actor's draw; cleanupIntro clears it again.
        game.gameWorld.worldRenderer.setActiveLogic(this);
        game.getGameScreen().mapController.setLocked(true);
        sceneEntity = ParticleEmitterComponent.createEmitter(game);
        plane = sceneEntity.getComponent(ParticleEmitterComponent.class);
        Vector2 cameraPos = game.getGameScreen().mapController.getPosition();
        // The plane starts where the map camera currently is.
        plane.emitter.x = cameraPos.x;
        plane.emitter.y = cameraPos.y;

        // Spawned now so update can pin it to the plane from the first frame, but it stays hidden
        // until playExplosion shows it.
        ascentFlame = game.cameraController.spawnEffect("ascent-flame", cameraPos.x, cameraPos.y, 3f);
        ascentFlame.getComponent(MainItemComponent.class).visible = false;

        pixelToWorld = 1f / game.projectManager.getProjectVO().pixelToWorld;

        colorShader = game.gameWorld.getShader("color-shader");
        stopAltitude = game.getGameLogic().getSegmentHeight() + 100;

        // Must run last, because the scheduled steps use plane, pixelToWorld and the flame set up
        // above.
        playIntroSequence();
    }

    private CameraSystem getAircraftSystem() {
        return getEngine().getSystem(CameraSystem.class);
    }

    /**
     * Schedules three independent chains on sceneEntity, each timed from this call. The camera
     * chain fires at 6.4 s. The chat chain fires at 2.5, 11.5, 16.5, 23.5, 29.5, 36.5 and 45.5 s,
     * then starts the world transition at 52.5 s. The takeoff chain fires at 1, 3, 4, 7 and 7.5 s,
     * with playExplosion at 32.5 s.
     */
    private void playIntroSequence() {
        aircraftSpine = game.renderCache.getCompositePool("aircraft").obtainInstance();
        final Viewport viewport = game.gameWorld.worldRenderer.camera;

        // Sends the camera system toward 50 units above the plane; the 6.4 s step issues the same
        // target again with different timing arguments.
        getAircraftSystem().animateTo(plane.emitter.y + 50, 5f, 1f);

        aircraftSpine.animationStates.get(aircraftSpine.getItem("aircraft-antenna")).setAnimation(0, "working", true);

        Actions.addAction(sceneEntity, Actions.sequence(Actions.delay(6.4f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        getAircraftSystem().animateTo(plane.emitter.y + 50, 0.6f, 0f);
                    }
                })));

        Actions.addAction(sceneEntity, Actions.sequence(Actions.delay(2.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.getGameScreen().hud.chatDialog.clear();
                        game.getGameScreen().hud.chatDialog.show(MessageDispatcher.localize("$AIRCRAFT_TEXT_1"), 1f, null, true, GameContext.pixelsToWorldHeight(50), "normal");
                        // The countdown lines are literal text, not localization keys.
                        game.getGameScreen().hud.chatDialog.show("...... 2", 1f, null, true, GameContext.pixelsToWorldHeight(50), "normal");
                        game.getGameScreen().hud.chatDialog.show("...... 1", 1f, null, true, GameContext.pixelsToWorldHeight(50), "normal");
                        game.getGameScreen().hud.chatDialog.show("...... 0", 1f, null, true, GameContext.pixelsToWorldHeight(50), "normal");
                    }
                }),
                Actions.delay(9f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.getGameScreen().hud.chatDialog.clear();
                        game.getGameScreen().hud.chatDialog.show(MessageDispatcher.localize("$AIRCRAFT_TEXT_2"), 3f, null, true, GameContext.pixelsToWorldHeight(50), "normal");
                    }
                }),
                Actions.delay(5),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.getGameScreen().hud.chatDialog.clear();
                        game.getGameScreen().hud.chatDialog.show(MessageDispatcher.localize("$AIRCRAFT_TEXT_3"), 3f, null, true, GameContext.pixelsToWorldHeight(50), "normal");
                    }
                }),
                Actions.delay(7f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.getGameScreen().hud.chatDialog.clear();
                        game.getGameScreen().hud.chatDialog.show(MessageDispatcher.localize("$AIRCRAFT_TEXT_4"), 3f, null, true, GameContext.pixelsToWorldHeight(50), "normal");
                    }
                }),
                Actions.delay(6),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.getGameScreen().hud.chatDialog.clear();
                        game.getGameScreen().hud.chatDialog.show(MessageDispatcher.localize("$AIRCRAFT_TEXT_5"), 4f, null, true, GameContext.pixelsToWorldHeight(50), "happy");
                    }
                }),
                Actions.delay(7),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.getGameScreen().hud.chatDialog.clear();
                        game.getGameScreen().hud.chatDialog.show(MessageDispatcher.localize("$AIRCRAFT_TEXT_6"), 2f, null, true, GameContext.pixelsToWorldHeight(50), "frustrated");
                        game.getGameScreen().hud.chatDialog.show(MessageDispatcher.localize("$AIRCRAFT_TEXT_7"), 4f, null, true, GameContext.pixelsToWorldHeight(50), "frustrated");
                    }
                }),
                Actions.delay(9f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.getGameScreen().hud.chatDialog.clear();
                        game.getGameScreen().hud.chatDialog.show(MessageDispatcher.localize("$AIRCRAFT_TEXT_8"), 1.5f, null, true, GameContext.pixelsToWorldHeight(50), "angry");
                        game.getGameScreen().hud.chatDialog.show(MessageDispatcher.localize("$AIRCRAFT_TEXT_9"), 1.5f, null, true, GameContext.pixelsToWorldHeight(50), "angry");
                        game.getGameScreen().hud.chatDialog.show(MessageDispatcher.localize("$AIRCRAFT_TEXT_10"), 2f, null, true, GameContext.pixelsToWorldHeight(50), "angry");
                        game.getGameScreen().hud.chatDialog.show(MessageDispatcher.localize("$AIRCRAFT_TEXT_11"), 2f, null, true, GameContext.pixelsToWorldHeight(50), "angry");
                    }
                }),
                Actions.delay(7f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.gameWorld.beginTransition();
                    }
                })));

        Actions.addAction(sceneEntity, Actions.sequence(Actions.delay(1f),
                Actions.run(new Runnable() {
            @Override
            public void run() {
                // Steam is placed either side of the viewport's horizontal centre, 90 units below
                // the plane, and is removed in the 7.5 s step.
                steamLeftEffect = game.cameraController.spawnEffect("intro_movie_steam", viewport.getWorldWidth() / 2f - 80f, plane.emitter.y - 90f, 2.5f);
                steamRightEffect = game.cameraController.spawnEffect("intro_movie_steam", viewport.getWorldWidth() / 2f + 110f, plane.emitter.y - 90f, 2.5f);
            }
        }), Actions.delay(2f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        aircraftSpine.animationStates.get(aircraftSpine.getItem("aircraft-propellers")).setAnimation(0, "working", true);
                    }
                }),
                Actions.delay(1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        Actions.addAction(sceneEntity, ActionFactory.createTintEffect(plane.emitter.x, plane.emitter.y + 40, 2f));
                    }
                }), Actions.delay(3f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Both landing effects come from the same pool and are returned to it in
                        // cleanupIntro.
                        landingLeft = game.renderCache.getParticlePool("intro_movie_landing").obtainSprite();
                        landingRight = game.renderCache.getParticlePool("intro_movie_landing").obtainSprite();

                        landingLeft.scaleEffect(pixelToWorld * 2);
                        landingRight.scaleEffect(pixelToWorld * 2);

                        // Positioned before start() so the first particles appear at the plane's
                        // offsets rather than wherever the pooled effect last was.
                        syncLandingPositions();

                        landingLeft.start();
                        landingRight.start();

                        // Launch: from here update integrates the flight. While accelerating,
                        // speed gains 40/s and loses 20/s, a net +20/s, so at playExplosion 25.5 s
                        // later speed is about 55 + 510 = 565.
                        speed = 55f;
                        accelerating = true;
                        followCamera = true;
                        moving = true;
                        // Uses the same offsets as syncLandingPositions, but the glows are given
                        // only the launch position.
                        game.cameraController.addGlow(plane.emitter.x - 53f + 177, plane.emitter.y - 30, 0.78f, 0.38f);
                        game.cameraController.addGlow(plane.emitter.x + 59f + 177, plane.emitter.y - 30, 0.78f, 0.38f);

                        game.gameWorld.setActiveShader("bloom-post-process");
                    }
                }), Actions.delay(0.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.cameraController.removeEffect(steamLeftEffect, 3f);
                        game.cameraController.removeEffect(steamRightEffect, 3f);
                    }
                }), Actions.delay(23),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {

                    }
                }), Actions.delay(2),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        playExplosion();
                    }
                })));
    }

    /**
     * Ends thrust. With accelerating false, update subtracts 180/s, and the 400 drop turns roughly
     * 565 into about 165. The plane therefore tops out within about a second and begins falling
     * toward stopAltitude.
     */
    private void playExplosion() {
        accelerating = false;

        speed -= 400;

        // Reveals the flame spawned in start; updateFlames sets its strength from mixValue.
        ascentFlame.getComponent(MainItemComponent.class).visible = true;
        game.lifecycle.playSound("im_mining_laser_explode");
        game.cameraController.spawnEffect("explosion-pe", game.gameWorld.worldRenderer.getCamera().getWorldWidth() / 2f, plane.emitter.y, 3f);

        blackSmoke = game.renderCache.getParticlePool("black-smoke").obtainSprite();
        blackSmoke.scaleEffect(pixelToWorld * 2);
        blackSmoke.start();

        Actions.addAction(sceneEntity, Actions.sequence(
                Actions.delay(0.4f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.lifecycle.playSound("im_mining_laser_explode");
                        game.cameraController.spawnEffect("explosion-pe", game.gameWorld.worldRenderer.getCamera().getWorldWidth() / 2f, plane.emitter.y, 3f);
                        // allowCompletion stops new emission, so the landing effects fade out
                        // while update and draw keep handling them.
                        landingLeft.allowCompletion();
                        landingRight.allowCompletion();
                    }
                }), Actions.delay(11),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Switches post-processing 11.4 s after the explosion; cleanupIntro later
                        // resets post-processes.
                        game.gameWorld.setActiveShader("blur-mix-post-process");
                    }
                })));
    }

    @Override
    public void update(float delta) {
        // Landing particles are moved with the plane and then advanced with Gdx's raw frame delta
        // rather than the delta passed in.
        if (landingLeft != null) {
            syncLandingPositions();
            landingLeft.update(Gdx.graphics.getDeltaTime());
            landingRight.update(Gdx.graphics.getDeltaTime());
        }

        // Thrust is added here and the constant deceleration below, giving a net +20/s while
        // accelerating and -180/s afterwards.
        if (accelerating)
            speed += 40 * delta;

        if (moving) {
            float acceleration = 180;
            if (accelerating)
                acceleration = 20;
            speed -= acceleration * delta;

            // the flight ends once the plane falls back below the stop altitude
            if (plane.emitter.y > stopAltitude && plane.emitter.y + speed * delta < stopAltitude) {
                speed = 0;
                moving = false;
                // Points the camera at the final position before explodeAircraft turns
                // followCamera off.
                getAircraftSystem().setTargetY(plane.emitter.y + 50);

                explodeAircraft();
            }

            plane.emitter.y += speed * delta;

            // Intensity follows absolute speed, reduced by the altitude's inverse-lerp between
            // 3700 and 4200, then mapped from 300–2500 onto 0–2000. mixValue maps intensity
            // 600–2000 onto the shader mix. The tint moves from pure red toward (1, 0.3, 0.3) as
            // mixValue grows.
            intensity = MathHelper.inverseLerp(Math.abs(speed * (1f - MathHelper.inverseLerp(plane.emitter.y, 3700, 4200))), 300, 2500) * 2000;
            mixValue = MathHelper.inverseLerp(intensity, 600, 2000);
            tintColor.set(1, mixValue * 0.3f, mixValue * 0.3f, 1);
        }

        if (followCamera) {
            // Retargets only once the camera system has finished its current move, so scripted
            // animateTo calls are not overridden.
            if (!getAircraftSystem().isMoving())
                getAircraftSystem().setTargetY(plane.emitter.y + 50f);
        }

        BlockData pos = plane.emitter;

        // Brightness is 1 minus 0.2 times the altitude's inverse-lerp over 4000 to 9000, so it is
        // 0.8 at 9000.
        game.gameWorld.brightness = 1 - MathHelper.inverseLerp(pos.y, 4000, 9000) * 0.2f;

        float stars = 0.9f;
        // spaceProgress is written only from 4000 up, so below that it keeps its last value. The
        // star base jumps from 0.9 to 10 at the same height.
        if (pos.y >= 4000) {
            game.gameWorld.spaceProgress = MathHelper.inverseLerp(pos.y, 4000, 9000);
            stars = 10f;
        }

        if (blackSmoke != null) {
            blackSmoke.setPosition(game.gameWorld.worldRenderer.getCamera().getWorldWidth() / 2f, plane.emitter.y + 50);
            blackSmoke.update(delta);
        }

        // Computes stars - t * (1 - stars), where t is the altitude's inverse-lerp over -1000 to
        // 0. With base 0.9 this is 0.9 - 0.1t; with base 10 it is 10 + 9t.
        game.gameWorld.starVisibility = stars - MathHelper.inverseLerp(pos.y, -1000, 0) * (1f - stars);

        if (ascentFlame != null) {
            TransformComponent t = ComponentRetriever.get(ascentFlame, TransformComponent.class);
            // The flame is pinned at x 240 and 65 units below the plane, and its position is set
            // again every frame.
            t.x = 240;
            t.y = plane.emitter.y - 65;

            updateFlames();
        }


        // Like spaceProgress, atmosphereAlpha is left unchanged below 3300.
        if (pos.y >= 3300)
            game.gameWorld.atmosphereAlpha = 1f - MathHelper.inverseLerp(pos.y, 3300, 8000);

        // Zoom starts at 1 and grows by up to 1.5 along a smooth step over 4000 to 12000.
        getAircraftSystem().getCamera().zoom = MathHelper.smoothStep(pos.y, 4000, 12000) * 1.5f + 1;

    }

    /**
     * Scales the flame emitter's velocity, emission and transparency, plus the tint alpha, with
     * mixValue, so at mixValue 0 the flame emits nothing and is fully transparent.
     */
    private void updateFlames() {
        ParticleComponent particle = ComponentRetriever.get(ascentFlame, ParticleComponent.class);
        TintComponent tintComponent = ComponentRetriever.get(ascentFlame, TintComponent.class);

        particle.particleEffect.findEmitter("flames").getVelocity().setHigh(mixValue * 200, mixValue * 500);
        particle.particleEffect.findEmitter("flames").getEmission().setHighMax(mixValue * 640);
        particle.particleEffect.findEmitter("flames").getTransparency().setHighMax(mixValue);
        tintComponent.color.a = mixValue;
    }

    /**
     * Ends the flight: plays the large explosion and glow at the plane, stops camera following,
     * fades the scene, shakes the camera and halts background movement. After 1 s, resources
     * unlock and the map snaps to height 100; at 3 s the intro is cleaned up.
     */
    private void explodeAircraft() {
        game.lifecycle.playSound("im_mining_laser_explode");
        game.cameraController.spawnEffect("mega-explosion", game.gameWorld.worldRenderer.getCamera().getWorldWidth() / 2f, plane.emitter.y, 3f);
        game.cameraController.addGlow(game.gameWorld.worldRenderer.getCamera().getWorldWidth() / 2f, plane.emitter.y, 2f, 0.38f);
        followCamera = false;

        Actions.addAction(sceneEntity, ActionFactory.createFadeOutEffect(0f, 0.4f));
        game.cameraController.shake(4f, 3f, stopAltitude);
        stopBackground();

        // While accelerating, speed only grows from 55, so the plane cannot fall past stopAltitude
        // before playExplosion has created blackSmoke.
        blackSmoke.allowCompletion();

        game.cameraController.removeEffect(ascentFlame, 1f);

        Actions.addAction(sceneEntity, Actions.sequence(Actions.delay(1f), Actions.run(new Runnable() {
            @Override
            public void run() {
                game.getGameScreen().resources.unlock();
                game.getGameScreen().mapController.snapToHeight(100);
            }
        }), Actions.delay(2), Actions.run(new Runnable() {
            @Override
            public void run() {
                finishIntro();
            }
        })));

    }

    private void stopBackground() {
        game.getGameLogic().stopMovement();
    }

    private void finishIntro() {
        cleanupIntro();
    }

    /**
     * Returns pooled particles and the aircraft composite, then nulls the fields so update and
     * draw skip them. It removes the scene entity, detaches from the renderer and the engine,
     * resets and saves the intro step, and restores HUD input, resources, post-processing and
     * visibility with a 0.3 s fade-in.
     */
    private void cleanupIntro() {
        game.renderCache.getParticlePool("intro_movie_landing").free(landingLeft);
        game.renderCache.getParticlePool("intro_movie_landing").free(landingRight);
        game.renderCache.getParticlePool("black-smoke").free(blackSmoke);

        aircraftSpine.release(game.renderCache);
        aircraftSpine = null;
        landingLeft = null;
        landingRight = null;
        blackSmoke = null;

        game.sceneLoader.removeEntity(sceneEntity);
        sceneEntity = null;

        game.gameWorld.worldRenderer.setActiveLogic(null);
        getEngine().removeSystem(this);

        // The reset intro step is persisted immediately.
        MessageDispatcher.getGame().gameData.setIntroStep("");
        MessageDispatcher.getGame().dataSource.markDirty();
        MessageDispatcher.getGame().dataSource.save();

        game.getGameScreen().hud.rootActor.setTouchable(Touchable.enabled);

        game.getGameScreen().resources.unlock();

        game.gameWorld.resetPostProcesses();

        game.getGameScreen().hud.show();

        game.getGameScreen().hud.rootActor.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(0.3f));
    }

    @Override
    public void draw(PolygonSpriteBatch batch) {
        if (landingLeft != null) {
            landingLeft.draw(batch);
            landingRight.draw(batch);
        }

        if (blackSmoke != null)
            blackSmoke.draw(batch);

        if (aircraftSpine != null) {
            // Copies the plane's scale onto every composite item each frame, so the emitter's
            // scale drives the whole aircraft.
            for (BlockData item : aircraftSpine.itemStates.values())
                item.scale = plane.emitter.scale;

            game.gameWorld.overlayEffect.updateComposite(aircraftSpine, Gdx.graphics.getDeltaTime());

            ShaderProgram previousShader = batch.getShader();
            // The batch is flushed before switching shaders so already-queued sprites keep the
            // previous shader. It is flushed again before restoring, so the aircraft is drawn with
            // the color shader.
            if (mixValue > 0f) {
                batch.flush();
                batch.setShader(colorShader);
                colorShader.setUniformf("mixValue", mixValue);
                colorShader.setUniformf("colorValue", tintColor);
            }

            game.gameWorld.overlayEffect.draw(aircraftSpine, plane.emitter.x, plane.emitter.y, Gdx.graphics.getDeltaTime());

            if (mixValue > 0f) {
                batch.flush();
                batch.setShader(previousShader);
            }

        }
    }

    /**
     * Keeps the two landing effects at fixed offsets from the plane: x +124 and +236, y -30.
     */
    private void syncLandingPositions() {
        landingLeft.setPosition(plane.emitter.x - 53f + 177, plane.emitter.y - 30);
        landingRight.setPosition(plane.emitter.x + 59f + 177, plane.emitter.y - 30);
    }
}
