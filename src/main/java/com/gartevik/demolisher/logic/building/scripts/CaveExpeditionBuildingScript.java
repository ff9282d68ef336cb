/*
 * Drives the visuals and the collapse sequence of an underground expedition building. Doctor and
 * explorer Spine figures idle from the start. The explorer walks away, fading out, when an
 * expedition starts, and walks back, fading in, when it finishes. loadRenderer sets inProgress and
 * reruns onSetup, which places the explorer according to whether the expedition is running. The
 * walk methods only animate while inProgress is true. onCaveCollapsed runs a timed action chain on
 * the entity: it locks resources, hides the HUD, shakes the camera and queues localized chat
 * lines, then removes the building and dispatches a destroy message.
 */
package com.gartevik.demolisher.logic.building.scripts;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.esotericsoftware.spine.AnimationState;
import com.gartevik.demolisher.camera.CameraSystem;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.render.scene.CompositeItem;
import com.gartevik.demolisher.ui.dialogs.buildings.ExpeditionBuildingScript;
import com.gartevik.demolisher.effects.actions.ActionFactory;
import com.uwsoft.editor.renderer.systems.action.Actions;

public class CaveExpeditionBuildingScript extends ExpeditionBuildingScript {
    /**
     * Animation state of the "doctor" item, fetched anew from the current effect on every onSetup
     * call.
     */
    private AnimationState doctorAnimation;
    /**
     * Animation state of the "explorer" item, fetched in onSetup and driven later by the walk
     * methods.
     */
    private AnimationState explorerAnimation;

    public CaveExpeditionBuildingScript() {
        this.assetName = "caveExpeditionBuilding";
    }

    /**
     * Requires a loaded effect with "doctor" and "explorer" items that have animation states. Both
     * figures loop "idle" on track 0. The explorer is then snapped to the same poses the walk
     * methods end in, using zero where they pass 2 or 0.5f as the last argument.
     */
    @Override
    protected void onSetup() {
        CompositeItem doctor = effect.getItem("doctor");
        doctorAnimation = effect.animationStates.get(doctor);
        CompositeItem explorer = effect.getItem("explorer");
        explorerAnimation = effect.animationStates.get(explorer);

        doctorAnimation.setAnimation(0, "idle", true);
        explorerAnimation.setAnimation(0, "idle", true);

        if(getProgress().isRunning()) {
            // The explorer is already away: place him at the cave entrance, hidden
            Actions.addAction(entity, Actions.sequence(
                    ActionFactory.createRotateEffect("explorer", 40, 0, 0),
                    Actions.parallel(
                            ActionFactory.createFadeOutEffect("explorer", 0),
                            ActionFactory.createRotateEffect("explorer", 40, 10, 0)
                    )
            ));
        } else {
            // No expedition is running, so the explorer is made visible at the rotated pose and
            // then rotated back to 0, matching the end state of finishExplorerWalk.
            Actions.addAction(entity, Actions.sequence(
                    Actions.parallel(
                            ActionFactory.createFadeInEffect("explorer", 0),
                            ActionFactory.createRotateEffect("explorer", 40, 0, 0)
                    ),
                    ActionFactory.createRotateEffect("explorer", 0, 0, 0)
            ));

        }
    }

    /**
     * Expedition start and finish hooks from the parent only forward to the walk animations.
     */
    @Override
    protected void onExpeditionStarted() {
        startExplorerWalk();
    }

    @Override
    protected void onExpeditionFinished() {
        finishExplorerWalk();
    }

    /**
     * Runs about 25 seconds of scripted actions: shake at 0, first chat lines at 4, shakes at 7
     * and 10, camera move and pause at 11, final chat lines at 16, cleanup at 25.
     */
    @Override
    public void onCaveCollapsed() {
        final CameraSystem cameraSystem = game.sceneLoader.getSystem(CameraSystem.class);
        // Resolved once here and captured by the final runnable, which dispatches it after the
        // building is removed from game data.
        final String segmentName = game.getGameLogic().getCaveId(building.segmentIndex);

        // Paired with the unlock in the last runnable, so resources stay locked for the whole
        // sequence.
        game.getGameScreen().resources.lock();
        // Target is 60 units above the current camera y, with 3.5f as the second argument.
        cameraSystem.slideTo(cameraSystem.getCameraPosition().y + 60.0f, 3.5f);

        game.getGameScreen().hud.hide();
        game.getGameScreen().hud.rootActor.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.2f));
        // The HUD is faded out and made untouchable until the final step restores both.
        game.getGameScreen().hud.rootActor.setTouchable(Touchable.disabled);

        Actions.addAction(entity, Actions.sequence(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.cameraController.shake(1, 4);
                    }
                }),
                Actions.delay(4f),

                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Both lines are queued in one call, with 1.5f and 2.5f as their second
                        // arguments.
                        game.getGameScreen().hud.chatDialog.say(MessageDispatcher.localize("$EXPEDITION_BUILDING_EXPLODE_TXT_1"), 1.5f, null, true);
                        game.getGameScreen().hud.chatDialog.say(MessageDispatcher.localize("$EXPEDITION_BUILDING_EXPLODE_TXT_2"), 2.5f, null, true);
                    }
                }),

                Actions.delay(3f),

                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.cameraController.shake(2, 3);
                    }
                }),

                Actions.delay(3f),

                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.cameraController.shake(3, 3);
                    }
                }),

                Actions.delay(1f),

                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Moves the camera to a quarter of getBuildHeight() above getBuildingY().
                        game.cameraController.moveTo(getBuildingY() + getBuildHeight() / 4f);
                        game.cameraController.shake(3, 3);
                        pause();
                    }
                }),

                Actions.delay(5f),

                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Earlier chat lines are cleared so the three closing lines start fresh.
                        game.getGameScreen().hud.chatDialog.clear();
                        game.getGameScreen().hud.chatDialog.say(MessageDispatcher.localize("$EXPEDITION_BUILDING_EXPLODE_TXT_3"), 3.5f, null, true);
                        game.getGameScreen().hud.chatDialog.say(MessageDispatcher.localize("$EXPEDITION_BUILDING_EXPLODE_TXT_4"), 5.5f, null, true);
                        game.getGameScreen().hud.chatDialog.say(MessageDispatcher.localize("$EXPEDITION_BUILDING_EXPLODE_TXT_5"), 3.5f, null, true);
                    }
                }),

                Actions.delay(9f),

                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.getGameScreen().hud.show();

                        // The outer instance is named explicitly because this code runs inside an
                        // anonymous Runnable.
                        game.getGameScreen().getBuildingLayout().unregisterUnderground(CaveExpeditionBuildingScript.this);
                        game.gameData.removeBuilding(building);
                        // Records the segment as removed after the building itself is dropped from
                        // game data, then announces the destroyed cave by the id captured at the
                        // start.
                        game.gameData.addRemovedExpeditionSegment(building.segmentIndex);
                        MessageDispatcher.dispatch("EXPEDITION_BUILDING_DESTROY", segmentName);

                        game.getGameScreen().hud.rootActor.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(0.2f));
                        game.getGameScreen().hud.rootActor.setTouchable(Touchable.enabled);
                        game.getGameScreen().resources.unlock();
                    }
                })
        ));
    }

    /**
     * inProgress is set before onSetup so later expedition events can animate. Because onSetup
     * reruns on every reload, the animation states always come from the current effect.
     */
    @Override
    public void loadRenderer() {
        super.loadRenderer();
        inProgress = true;
        onSetup();
    }

    /**
     * With the flag cleared, expedition start and finish events still arrive but skip all explorer
     * animation.
     */
    @Override
    public void unloadRenderer() {
        super.unloadRenderer();
        inProgress = false;
    }

    /**
     * The explorer plays the walking loop, then the rotate action with 2 as its last argument,
     * then fades out and rotates by 10 in parallel. It ends in the hidden pose onSetup uses for a
     * running expedition.
     */
    private void startExplorerWalk() {
        if(inProgress) {
            explorerAnimation.setAnimation(0, "walking", true);

            Actions.addAction(entity, Actions.sequence(
                    ActionFactory.createRotateEffect("explorer", 40, 0, 2),
                    Actions.parallel(
                            ActionFactory.createFadeOutEffect("explorer", 0.5f),
                            ActionFactory.createRotateEffect("explorer", 40, 10, 0.5f)
                    )
            ));
        }
    }

    /**
     * The explorer's scale is set to (-1, 1) for the return, then it fades in while rotating,
     * rotates back to 0, and is restored to (1, 1).
     */
    private void finishExplorerWalk() {
        if(inProgress) {
            explorerAnimation.setAnimation(0, "walking", true);

            Actions.addAction(entity, Actions.sequence(
                    ActionFactory.createScaleEffect("explorer", -1, 1, 0),
                    Actions.parallel(
                            ActionFactory.createFadeInEffect("explorer", 0.5f),
                            ActionFactory.createRotateEffect("explorer", 40, 0, 0.5f)
                    ),
                    ActionFactory.createRotateEffect("explorer", 0, 0, 2),

                    ActionFactory.createScaleEffect("explorer", 1, 1, 0),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Idle is set from inside the sequence, so it only starts after all
                            // the preceding walk actions have run.
                            explorerAnimation.setAnimation(0, "idle", true);
                        }
                    })
            ));
        }
    }
}
