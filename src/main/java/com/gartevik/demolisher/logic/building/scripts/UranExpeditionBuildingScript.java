/*
 * Drives an expedition building whose animated explorer walks out when an expedition starts and
 * walks back when it ends, and stages a timed collapse sequence that deletes the building. The
 * explorer can only be animated while a renderer is loaded: loadRenderer sets inProgress and runs
 * onSetup, which binds the explorer's Spine state and jumps it straight to the pose matching the
 * current progress. The walk methods check inProgress, so expedition events that arrive while
 * unloaded only change the logical state, and the next loadRenderer restores the pose.
 * onCaveCollapsed queues a 25-second action chain on the entity that ends by unregistering and
 * removing the building and broadcasting its cave id.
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

public class UranExpeditionBuildingScript extends ExpeditionBuildingScript {

    /**
     * Spine state of the "explorer" item, reassigned on every onSetup, because each loaded
     * renderer has its own effect.
     */
    private AnimationState explorerAnimation;

    public UranExpeditionBuildingScript() {
        assetName = "uranCaveExpeditionBuilding";
    }

    @Override
    protected void onSetup() {
        CompositeItem rootItem = effect.getItem("explorer");
        explorerAnimation = effect.animationStates.get(rootItem);
        explorerAnimation.setAnimation(0, "idle", true);

        // The rotate and fade steps here pass 0 as the last argument, where the walk methods pass
        // 2 and 0.5, so the explorer appears at once in the away or home pose instead of replaying
        // a walk.
        if (getProgress().isRunning()) {
            // explorer is away on an expedition
            Actions.addAction(entity, Actions.sequence(
                            ActionFactory.createRotateEffect("explorer", 40, 0, 0),
                            Actions.parallel(
                                    ActionFactory.createFadeOutEffect("explorer", 0),
                                    ActionFactory.createRotateEffect("explorer", 40, 10, 0)
                            )
                    )
            );
        } else {
            // Not on an expedition: the explorer is made visible and brought back to rotation 0 in
            // a single pass.
            Actions.addAction(entity, Actions.sequence(
                            Actions.parallel(
                                    ActionFactory.createFadeInEffect("explorer", 0),
                                    ActionFactory.createRotateEffect("explorer", 40, 0, 0)
                            ),
                            ActionFactory.createRotateEffect("explorer", 0, 0, 0)
                    )
            );
        }
    }

    @Override
    protected void onExpeditionStarted() {
        walkExplorerOut();
    }

    @Override
    protected void onExpeditionFinished() {
        walkExplorerBack();
    }

    /**
     * Runs a scripted collapse: the camera slides up 60 units over 3.5 s, the HUD is hidden, the
     * UI fades out and stops taking touches, and the chained actions below shake the camera, show
     * localized chat lines and finally delete the building. Timeline: first shake at 0 s, chat at
     * 4 s, shakes at 7 s and 10 s, camera move and pause at 11 s, more chat at 16 s, teardown at
     * 25 s.
     */
    @Override
    public void onCaveCollapsed() {
        CameraSystem cameraSystem = game.sceneLoader.getSystem(CameraSystem.class);
        // The cave id is read now, before the building data is removed, and held in a final local
        // so the last runnable can still dispatch it.
        final String caveId = game.getGameLogic().getCaveId(building.segmentIndex);
        game.buildingDialogs.slideOut();
        cameraSystem.slideTo(cameraSystem.getCameraPosition().y + 60f, 3.5f);

        game.getGameScreen().hud.hide();
        game.getGameScreen().uiRoot.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.2f));
        game.getGameScreen().uiRoot.setTouchable(Touchable.disabled);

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
                        game.cameraController.moveTo(getBuildingY() + getBuildHeight() / 4f);
                        game.cameraController.shake(3, 3);
                        // Pauses this script while the camera stays on the building during the
                        // last five seconds of the sequence.
                        pause();
                    }
                }),
                Actions.delay(5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Any chat lines still queued from the earlier step are cleared before the
                        // final three are queued.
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
                        // Teardown order: the HUD comes back, the script leaves the underground
                        // layout, the building leaves the saved data and its segment is recorded
                        // as removed, then the destroy message goes out with the cave id and the
                        // UI is given back its input.
                        game.getGameScreen().hud.show();
                        game.getGameScreen().getBuildingLayout().unregisterUnderground(UranExpeditionBuildingScript.this);
                        game.gameData.removeBuilding(building);
                        game.gameData.addRemovedExpeditionSegment(building.segmentIndex);
                        MessageDispatcher.dispatch("EXPEDITION_BUILDING_DESTROY", caveId);
                        game.getGameScreen().uiRoot.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(0.2f));
                        game.getGameScreen().uiRoot.setTouchable(Touchable.enabled);
                    }
                })));


    }

    @Override
    public void loadRenderer() {
        super.loadRenderer();

        // The flag is set before onSetup so the new effect gets the explorer state and pose, and
        // later walk events are allowed to animate.
        inProgress = true;
        onSetup();
    }

    @Override
    public void unloadRenderer() {
        super.unloadRenderer();
        // Cleared so walk calls during unload leave the old effect's animation alone.
        inProgress = false;
    }

    /**
     * Plays the walk loop, turns the explorer over 2 s, then fades it out while rotating over 0.5
     * s; it does nothing when no renderer is loaded.
     */
    private void walkExplorerOut() {
        if (inProgress) {
            explorerAnimation.setAnimation(0, "walking", true);
            Actions.addAction(entity, Actions.sequence(
                            ActionFactory.createRotateEffect("explorer", 40, 0, 2),
                            Actions.parallel(
                                    ActionFactory.createFadeOutEffect("explorer", 0.5f),
                                    ActionFactory.createRotateEffect("explorer", 40, 10, 0.5f)
                            )
                    )
            );
        }
    }

    private void walkExplorerBack() {
        if (inProgress) {
            explorerAnimation.setAnimation(0, "walking", true);
            // The explorer is mirrored with scale -1, fades in while turning, rotates back over 2
            // s, is unmirrored, and only then goes back to the idle loop in the last runnable.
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
                                    explorerAnimation.setAnimation(0, "idle", true);
                                }
                            })
                    )
            );
        }
    }

}
