/*
 * Plays the intro movie, in which a rocket descends from height 10000 to the ground, followed by a
 * timed crash-and-drill scene that hands control to the game. init collects systems and builds a
 * timeline entity whose BlockData holds the rocket's height. It also prepares two landing particle
 * effects and disables the up and down HUD buttons. spawnEffects hides the HUD, pauses the map and
 * building, raises the rocket to maxHeight and spawns dust and stars, and start then sets the
 * descent speed and places the camera. The calls must come in that order, because start reads
 * state that the two earlier calls set. Each update moves the rocket, has the camera follow it,
 * blends lighting by height and fires one-off effects at height thresholds; at height 30 or below,
 * playCrashSequence queues timed actions that end in endIntro.
 */
package com.gartevik.demolisher.logic.intro;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.esotericsoftware.spine.AnimationState;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.analytics.AnalyticsListener;
import com.gartevik.demolisher.bot.BotManager;
import com.gartevik.demolisher.bot.EffectPoolSystem;
import com.gartevik.demolisher.bot.RainController;
import com.gartevik.demolisher.camera.CameraSystem;
import com.gartevik.demolisher.components.ParticleComponent2;
import com.gartevik.demolisher.components.ParticleEmitterComponent;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.logic.actors.BaseActor;
import com.gartevik.demolisher.logic.building.BuildingManager;
import com.gartevik.demolisher.logic.building.scripts.BuildingScript;
import com.gartevik.demolisher.logic.building.scripts.DummyBuildingScript;
import com.gartevik.demolisher.render.scene.BlockData;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.MathHelper;
import com.uwsoft.editor.renderer.components.TransformComponent;
import com.uwsoft.editor.renderer.components.particle.ParticleComponent;
import com.uwsoft.editor.renderer.systems.action.Actions;
import com.uwsoft.editor.renderer.utils.ComponentRetriever;

public class IntroMovieScript extends BaseActor {

    /**
     * Only its height field is used here, as the rocket's current altitude.
     */
    private BlockData rocket;
    /**
     * Vertical speed of the rocket per second; negative means descending.
     */
    private float velocity;
    private BuildingScript buildingScript;
    private float maxHeight;
    /**
     * The camera's own vertical speed, which can only rise toward velocity, by 240 per second.
     */
    private float cameraSpeed;
    private ParticleEffect leftLanding;
    private ParticleEffect rightLanding;
    private Entity leftSteam;
    private Entity rightSteam;
    private Entity dustEntity;
    private Entity starsEntity;
    private Entity cloudEntity = null;
    private ParticleComponent dustParticle;

    private Entity timeline;

    private boolean groundEffectsPlayed = false;
    private boolean finished = false;
    private Viewport viewport;
    private float pixelToWorld;
    private float groundOffset = 392f;
    private float steamOffsetX = 100;
    /**
     * Distance kept between the rocket and the camera height.
     */
    private float cameraLead = 120;
    /**
     * Scaling applied to the landing emitters' velocity and emission; it starts at 1 and falls
     * once the rocket is below 250.
     */
    private float shakeFactor = 1;
    private CameraSystem camera;
    /**
     * Set once showIntroText has run below height 7200; it guards the intro text, not the cloud
     * effect.
     */
    private boolean cloudSpawned=false;
    private boolean thrustFadeStarted;
    private AnimationState anim;
    private Color dustColor;

    public IntroMovieScript(MainGame game) {
        super(game);
    }

    /**
     * The returned entity serves both as the action timeline and, through its emitter component,
     * as the holder of the rocket's BlockData.
     */
    private Entity createScriptEntity() {
        Entity entity = game.sceneLoader.createEntity();
        BlockData block = new BlockData();
        ParticleEmitterComponent emitterComponent = game.sceneLoader.createComponent(ParticleEmitterComponent.class);
        emitterComponent.emitter = block;
        entity.add(emitterComponent);
        game.sceneLoader.addEntity(entity);
        return entity;
    }

    /**
     * Sets each emitter's angle range to a single value, so every particle leaves at that one
     * angle.
     */
    private void setParticleScale(ParticleEffect effect, float scale) {
        for(ParticleEmitter emitter: effect.getEmitters()) {
            emitter.getAngle().setLow(scale);
            emitter.getAngle().setHigh(scale);
        }
    }

    public void init(){
        game=MessageDispatcher.getGame();
        camera = getEngine().getSystem(CameraSystem.class);
        dustColor = new Color(197f/255f, 116f/255f, 45f/255f, 1f);
        viewport = game.gameWorld.worldRenderer.getCamera();
        timeline=createScriptEntity();
        rocket = timeline.getComponent(ParticleEmitterComponent.class).emitter;
        buildingScript =game.sceneLoader.getSystem(BuildingManager.class).getTopgroundScript(0);
        maxHeight = 10000;
        // Reciprocal of the project's pixelToWorld; the landing effects are scaled by twice this
        // value.
        pixelToWorld = 1/game.projectManager.getProjectVO().pixelToWorld;
        leftLanding = new ParticleEffect(game.projectManager.getParticleEffect("intro_movie_landing"));
        rightLanding = new ParticleEffect(game.projectManager.getParticleEffect("intro_movie_landing"));
        leftLanding.scaleEffect(pixelToWorld*2f);
        rightLanding.scaleEffect(pixelToWorld*2f);
        // The two sides use different fixed angles, 263 and 277.
        setParticleScale(leftLanding, 263f);
        setParticleScale(rightLanding, 277f);
        game.sceneLoader.getSystem(BotManager.class).hidden = true;
        // endIntro enables these buttons again.
        game.getGameScreen().hud.disableActor(game.getGameScreen().hud.findActor("goDownBtn"));
        game.getGameScreen().hud.disableActor(game.getGameScreen().hud.findActor("goUpBtn"));
        MessageDispatcher.sendEmpty("SCRIPTED_MOVIE_STARTED");
        game.sceneLoader.getSystem(RainController.class).resetToNoon();
    }

    public void spawnEffects() {
        // The main pass stays suspended until showIntroText resumes it at height 7200.
        game.gameWorld.suspendMainPass();
        game.getGameScreen().hud.hide();
        game.getGameScreen().mapView.pause();

        buildingScript.pause();
        buildingScript.loadRenderer();
        ParticleComponent2 particle = game.sceneLoader.createComponent(ParticleComponent2.class);
        particle.particleEffect = buildingScript.getEffect();
        timeline.add(particle);
        // Full daylight at the top; update then recomputes it from the height every frame.
        game.gameWorld.daylight = 1;
        rocket.height = maxHeight;
        // endIntro later clears this logic by passing null.
        game.gameWorld.worldRenderer.setActiveLogic(this);
        dustEntity = game.cameraController.spawnEffect("intro_movie_dust", viewport.getWorldWidth()/2f, 55, 3.2f);
        dustParticle = ComponentRetriever.get(dustEntity, ParticleComponent.class);
        // Dust is told to finish right after spawning and is started again when the rocket drops
        // below 200.
        dustParticle.particleEffect.allowCompletion();
        starsEntity = game.cameraController.spawnEffect("stars", viewport.getWorldWidth()/2f,0f,3f);

    }

    @Override
    public void start() {
        AnalyticsListener.getInstance().trackEventPair("GAME_FIRST_LUNCH", "DYNAMIC_LINK", Boolean.toString(MainGame.platformBridge.isDynamicLinkEnabled()));
        game.lifecycle.playMusic("dt_intro_music", false);
        // The camera starts at the same speed as the rocket and cameraLead (120) above it, so at
        // first they move in step.
        velocity = -420;
        anim = buildingScript.getEffect().animationStates.get(buildingScript.getEffect().getItem("anim"));
        ((DummyBuildingScript)buildingScript).reset();
        ((DummyBuildingScript)buildingScript).pause();
        cameraSpeed = velocity;
        camera.snapToHeight(rocket.height+cameraLead);
        game.gameWorld.setActiveShader("bloom-post-process");

        leftLanding.start();
        rightLanding.start();
    }

    @Override
    public void update(float deltaTime) {
        if(finished) return;
        // Braking acceleration per second squared; it only takes effect below 170 and drops to 25
        // below 160 and to 15 below 100.
        float acceleration = 30;

        if(!thrustFadeStarted && rocket.height<5300) {
            thrustFadeStarted = true;
            game.lifecycle.playSound("im_atmo_thrust_fade");
        }

        // Checking for exactly -420 makes the switch to -90 happen once; after that the velocity
        // only changes through braking.
        if(rocket.height<230 && velocity==-420) {
            velocity=-90;
        }

        if(rocket.height<160) {
            acceleration = 25;
        }

        if(rocket.height<100) {
            acceleration = 15;
        }

        // Braking raises velocity but caps it at -20, so the rocket never stops or climbs and
        // always reaches the crash height of 30. Example: entering at -90 with acceleration 30,
        // one second later velocity is about -60.
        if(rocket.height<170) {
            velocity +=acceleration*deltaTime;
            if(velocity>-20) {
                velocity=-20;
            }
        }

        rocket.height += velocity*deltaTime;

        // The building is drawn 25 above the rocket's height.
        buildingScript.setBuildingY(rocket.height + 25);

        // When velocity jumps from -420 to -90, the camera eases over about 1.4 s (330 / 240), so
        // for a short time it falls faster than the rocket.
        if(cameraSpeed<velocity) {
            cameraSpeed+=240*deltaTime;
            if(cameraSpeed>velocity) {
                cameraSpeed=velocity;
            }
        }

        camera.snapToHeight(camera.getCameraPosition().y + cameraSpeed*deltaTime);

        // CAMERA HACK
        if(camera.getCameraPosition().y < rocket.height+cameraLead && Math.abs(cameraSpeed-velocity)<50) {
            camera.snapToHeight(camera.getCameraPosition().y + 90*deltaTime);
            if(camera.getCameraPosition().y>rocket.height+cameraLead) {
                camera.snapToHeight(rocket.height+cameraLead);
            }
        }

        camera.getCamera().zoom = MathHelper.smoothStep(rocket.height, 4000, 10000)*1 + 1;

        // Stars follow the camera so they stay on screen during the descent.
        ComponentRetriever.get(starsEntity, TransformComponent.class).x = camera.getCameraPosition().x;
        ComponentRetriever.get(starsEntity, TransformComponent.class).y = camera.getCameraPosition().y;


        // With maxHeight 10000, daylight blends over heights 5000 to 9000, nightFactor over 1000
        // to 6000 and skyTint over 1000 to 7000.
        game.gameWorld.daylight = 1-MathHelper.inverseLerp(rocket.height, maxHeight-5000, maxHeight-1000);
        game.gameWorld.nightFactor = MathHelper.inverseLerp(rocket.height, maxHeight-9000, maxHeight-4000);
        game.gameWorld.skyTint = 1-MathHelper.inverseLerp(rocket.height, maxHeight-9000, maxHeight-3000);

        // Reset every frame, overriding the starting value of 100; steam and landing effects sit
        // 70 either side of the view centre.
        steamOffsetX = 70;

        // The steam entities exist only after the crash sequence spawns them.
        if(leftSteam!=null) {
            ComponentRetriever.get(leftSteam, TransformComponent.class).x = viewport.getWorldWidth()/2f-steamOffsetX;
            ComponentRetriever.get(rightSteam, TransformComponent.class).x = viewport.getWorldWidth()/2f+steamOffsetX;
            ComponentRetriever.get(leftSteam, TransformComponent.class).y = rocket.height+10;
            ComponentRetriever.get(rightSteam, TransformComponent.class).y = rocket.height+10;
        }

        leftLanding.setPosition(viewport.getWorldWidth()/2f-steamOffsetX, rocket.height + 40);
        rightLanding.setPosition(viewport.getWorldWidth()/2f+steamOffsetX, rocket.height + 40);

        if(rocket.height<7200 && cloudSpawned==false) {
            cloudSpawned=true;
            showIntroText();
        }

        // The cloud spawns once in the 2500 to 3400 band. Because the rocket only descends, the
        // reference is cleared below 2500 and the band is never entered again.
        if(rocket.height>2500 && rocket.height<3400 && cloudEntity==null) {
            cloudEntity = game.cameraController.spawnEffect("cloud-attack", viewport.getWorldWidth()/2f, 3000f, 3f);
        }

        if(rocket.height<2500 && cloudEntity!=null) {
            ComponentRetriever.get(cloudEntity, ParticleComponent.class).particleEffect.allowCompletion();
            cloudEntity = null;
        }

        if(cloudEntity!=null) {
            // The cloud tracks 600 below the rocket.
            ComponentRetriever.get(cloudEntity, TransformComponent.class).y = rocket.height-600;
        }

        // Fade out the landing thrust as the rocket nears the ground
        if(rocket.height<250 && shakeFactor>=0 ) {
            // At 0.3 per second the factor falls from 1 to 0 in about 3.3 s; the >= 0 check lets
            // the last step take it slightly below zero before the block stops running.
            shakeFactor-=0.3f*deltaTime;
            // setScaling takes an array, so the single factor is wrapped in one.
            float[] shakes = {shakeFactor};
            ((ParticleEmitter)leftLanding.getEmitters().get(0)).getVelocity().setScaling(shakes);
            ((ParticleEmitter)leftLanding.getEmitters().get(1)).getVelocity().setScaling(shakes);
            ((ParticleEmitter)leftLanding.getEmitters().get(0)).getEmission().setScaling(shakes);
            ((ParticleEmitter)leftLanding.getEmitters().get(1)).getEmission().setScaling(shakes);
            ((ParticleEmitter)rightLanding.getEmitters().get(0)).getVelocity().setScaling(shakes);
            ((ParticleEmitter)rightLanding.getEmitters().get(1)).getVelocity().setScaling(shakes);
            ((ParticleEmitter)rightLanding.getEmitters().get(0)).getEmission().setScaling(shakes);
            ((ParticleEmitter)rightLanding.getEmitters().get(1)).getEmission().setScaling(shakes);
        }

        // Runs once below 200: the ground dust starts, the stars are told to finish and the ground
        // thrust sound plays.
        if(rocket.height<200 && !groundEffectsPlayed) {
            groundEffectsPlayed = true;
            dustParticle.particleEffect.start();
            ComponentRetriever.get(starsEntity, ParticleComponent.class).particleEffect.allowCompletion();
            game.lifecycle.playSound("im_ground_thrust");
        }

        if(rocket.height<=30) {
            if(!finished) {
                // playCrashSequence sets finished, so update returns at its first line from then
                // on and the sequence runs once.
                playCrashSequence();
            }
        }

    }

    private void showIntroText() {
        game.gameWorld.resumeMainPass();
        // The HUD root is made transparent here; the crash sequence fades it in later.
        game.getGameScreen().hud.rootActor.getColor().a = 0;
        // The second text step runs 6 s after the first, and it queues texts 2 and 3 back to back.
        Actions.addAction(timeline, Actions.sequence(
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    game.getGameScreen().hud.chatDialog.clear();
                    game.getGameScreen().hud.chatDialog.showText(MessageDispatcher.localize("$INTRO_TEXT_1"), 2, 0f);
                }
            }),Actions.delay(6),Actions.run(new Runnable() {
            @Override
            public void run() {
                game.getGameScreen().hud.chatDialog.clear();
                game.getGameScreen().hud.chatDialog.showText(MessageDispatcher.localize("$INTRO_TEXT_2"), 2, 0f);
                game.getGameScreen().hud.chatDialog.showText(MessageDispatcher.localize("$INTRO_TEXT_3"), 2, 0f);
            }
        })));
    }

    /**
     * The queued actions run at 1.5, 5, 6.5, 8.5, 10.5, 12.5, 14.5, 15.5, 16.5, 19.5, 22.5 and 24
     * seconds after the crash, and the last one calls endIntro.
     */
    private void playCrashSequence() {

        // Set first so that update ignores every later frame.
        finished=true;
        dustParticle.particleEffect.allowCompletion();
        leftLanding.allowCompletion();
        rightLanding.allowCompletion();
        camera.slideTo(0,1);
        game.cameraController.spawnEffect("earthquake-effect", camera.getCameraPosition().x, 0, 3f);
        // Freezes the building animation.
        anim.setTimeScale(0);
        game.lifecycle.playSound("im_hit_ground");

        Actions.addAction(timeline, Actions.sequence(
            Actions.delay(1.5f),
            Actions.run(new Runnable() {
                @Override
                public void run()  {
                    game.getGameScreen().hud.chatDialog.clear();
                    game.getGameScreen().hud.chatDialog.show(MessageDispatcher.localize("$INTRO_TEXT_4"), 2f, null , true, -GameContext.pixelsToWorldHeight(300), "normal");
                    game.getGameScreen().hud.chatDialog.show("2...", 1, null , true, -GameContext.pixelsToWorldHeight(300), "normal");
                    game.getGameScreen().hud.chatDialog.show("1...", 1, null , true, -GameContext.pixelsToWorldHeight(300), "normal");
                }
            }),

            Actions.delay(3.5f),
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    game.lifecycle.playSound("im_mining_laser_start");
                    game.cameraController.spawnColorEffect(dustColor, 40 ,3f);
                    game.cameraController.spawnEffect("hole-destroy", game.gameWorld.worldRenderer.getCamera().getWorldWidth() / 2f, 40, 3f);
                    game.gameWorld.worldRenderer.getBackgroundRenderer().fadeHoleIn();

                    game.lifecycle.playSound("im_ground_break");

                }
            }),

            Actions.delay(1.5f),
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    camera.slideTo(-380,12);

                    game.cameraController.spawnColorEffect(dustColor, -40 ,4f);
                    game.getGameScreen().hud.chatDialog.clear();
                    game.getGameScreen().hud.chatDialog.show(MessageDispatcher.localize("$INTRO_TEXT_5"), 2f, null , true, -GameContext.pixelsToWorldHeight(400), "normal");
                }
            }),

            Actions.delay(2f),
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    game.getGameScreen().hud.chatDialog.clear();
                    game.getGameScreen().hud.chatDialog.show(MessageDispatcher.localize("$INTRO_TEXT_6"), 2f, null , true, -GameContext.pixelsToWorldHeight(400), "normal");
                }
            }),

            Actions.delay(2f),

            Actions.run(
                new Runnable() {
                    @Override
                    public void run()  {
                        leftSteam = game.cameraController.spawnEffect("intro_movie_steam", viewport.getWorldWidth()/2f-steamOffsetX, 0f, 2.5f);
                        rightSteam = game.cameraController.spawnEffect("intro_movie_steam", viewport.getWorldWidth()/2f+steamOffsetX, 0f, 2.5f);
                        game.lifecycle.playSound("im_steam");
                        game.hudLayer.spawnBurst(0, 100, 0, 0, game.stage.getWidth() / 2f, game.stage.getHeight() / 2f);
                        game.cameraController.spawnColorEffect(dustColor, -120 ,2f);

                    }
                }
            ),
            Actions.delay(2f),
            Actions.run(
                new Runnable() {
                    @Override
                    public void run()  {
                        game.hudLayer.spawnBurst(0, 100, 0, 0, game.stage.getWidth() / 2f, game.stage.getHeight() / 2f);
                        game.cameraController.spawnColorEffect(dustColor, -190 ,2f);

                        // The steam effects are told to finish 2 s after they spawn.
                        ComponentRetriever.get(leftSteam, ParticleComponent.class).particleEffect.allowCompletion();
                        ComponentRetriever.get(rightSteam, ParticleComponent.class).particleEffect.allowCompletion();
                    }
                }
            ),
            Actions.delay(2f),
            Actions.run(
                new Runnable() {
                    @Override
                    public void run()  {
                        game.hudLayer.spawnBurst(0, 100, 0, 0, game.stage.getWidth() / 2f, game.stage.getHeight() / 2f);
                        game.cameraController.spawnColorEffect(dustColor, -260 ,2f);
                    }
                }
            ),
            Actions.delay(1f),
            Actions.run(
                new Runnable() {
                    @Override
                    public void run()  {
                        game.lifecycle.playSound("im_mining_laser_end");
                        game.lifecycle.playSound("im_mining_laser_explode");
                        game.cameraController.spawnEffect("explosion-pe", game.gameWorld.worldRenderer.getCamera().getWorldWidth() / 2f, 30, 3f);

                    }
                }
            ),
            Actions.delay(1f),
            Actions.run(
                new Runnable() {
                    @Override
                    public void run()  {
                        game.hudLayer.spawnBurst(0, 100, 0, 0, game.stage.getWidth() / 2f, game.stage.getHeight() / 2f);
                        game.cameraController.spawnColorEffect(dustColor, -330 ,0.5f);

                        game.getGameScreen().hud.chatDialog.clear();
                        game.getGameScreen().hud.chatDialog.show(MessageDispatcher.localize("$INTRO_TEXT_7"), 2f, null, true, 0f, "frustrated");
                    }
                }
            ),

            Actions.delay(3f),
            Actions.run(
                new Runnable() {
                    @Override
                    public void run()  {
                        // Brings back the HUD alpha that showIntroText set to 0.
                        game.getGameScreen().hud.rootActor.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(1));
                    }
                }
            ),

            Actions.delay(3f),
            Actions.run(
                new Runnable() {
                    @Override
                    public void run()  {
                        game.getGameScreen().mapView.resume();
                        game.getGameScreen().mapView.setOffset(100);
                    }
                }
            ),

            Actions.delay(1.5f),
            Actions.run(
                new Runnable() {
                    @Override
                    public void run()  {
                        // The HUD is shown again and resources unlocked before endIntro saves, and
                        // GAME_STARTED is sent last.
                        game.getGameScreen().hud.show();
                        game.getGameScreen().resources.unlock();
                        endIntro();
                        MessageDispatcher.sendEmpty("GAME_STARTED");
                    }
                }
            )


        ));
    }

    @Override
    public void draw(PolygonSpriteBatch batch) {
        // The landing effects are advanced here with the frame delta, not in update, so they keep
        // running and finish after the crash.
        leftLanding.update(Gdx.graphics.getDeltaTime());
        rightLanding.update(Gdx.graphics.getDeltaTime());
        leftLanding.draw(batch);
        rightLanding.draw(batch);
        // The building is drawn after the landing effects, so it appears on top of them.
        buildingScript.drawBuilding(game.gameWorld, batch);
    }


    public void endIntro() {
        // Removing this system stops update; the world renderer's logic is cleared a few lines
        // below.
        removeFromEngine();
        game.sceneLoader.getSystem(BotManager.class).hidden = false;
        game.gameWorld.setActiveShader("blur-mix-post-process");
        game.gameWorld.worldRenderer.setActiveLogic((BaseActor)null);
        buildingScript.resume();
        game.getGameScreen().hud.enableActor(game.getGameScreen().hud.findActor("goDownBtn"));
        game.getGameScreen().hud.enableActor(game.getGameScreen().hud.findActor("goUpBtn"));
        // The saved flag records that the intro has been shown.
        game.gameData.setIntroShown(true);
        game.dataSource.save();
        game.dataSource.markDirty();
        MessageDispatcher.dispatch("CRYSTALS_RECEIVED", game.gameData.getCrystals());
    }

    public void removeFromEngine() {
        // The dust entity goes back to the effect pool before this system is removed.
        getEngine().getSystem(EffectPoolSystem.class).release(dustEntity);
        getEngine().removeSystem(this);
    }
}
