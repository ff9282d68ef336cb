/*
 * Adds scene behaviour to an expedition building. A scientist animation and two picture groups
 * switch between an idle and a working look as the expedition starts and finishes, and a scripted
 * cave-collapse sequence plays when called. The inherited inProgress flag serves as a loaded
 * marker: loadRenderer sets it and runs onSetup, unloadRenderer clears it, and both state methods
 * do nothing while it is false. onCaveCollapsed locks the interface, moves the camera and plays
 * the intro animations, then after a delay selects the building, adds it to the game data and
 * restores the interface.
 */
package com.gartevik.demolisher.logic.building.scripts;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.esotericsoftware.spine.AnimationState;
import com.gartevik.demolisher.camera.CameraSystem;
import com.gartevik.demolisher.render.scene.CompositeItem;
import com.gartevik.demolisher.ui.dialogs.buildings.ExpeditionBuildingScript;
import com.gartevik.demolisher.effects.actions.ActionFactory;
import com.uwsoft.editor.renderer.systems.action.Actions;

public class PortalExpeditionBuildingScript extends ExpeditionBuildingScript {

    private AnimationState scientistAnimation;

    public PortalExpeditionBuildingScript() {
        assetName = "portalExpeditionBuilding";
    }

    @Override
    public void loadRenderer() {
        super.loadRenderer();
        // Must be set before onSetup, otherwise the state methods would return at once and show
        // nothing.
        inProgress = true;
        onSetup();
    }

    @Override
    public void unloadRenderer() {
        super.unloadRenderer();
        // Clearing the flag keeps later expedition start or finish callbacks from touching the
        // unloaded effect.
        inProgress = false;
    }

    @Override
    protected void onSetup() {
        super.onSetup();

        // Binds the scientist animation from the loaded effect, then shows the look that matches
        // whether the expedition is running, so a reload restores the right state.
        CompositeItem scientist = effect.getItem("scientist");
        scientistAnimation = effect.animationStates.get(scientist);
        scientistAnimation.setAnimation(0, "idle", true);

        if (getProgress().isRunning()) {
            showWorkingState();
        } else {
            showIdleState();
        }
    }

    @Override
    protected void onExpeditionStarted() {
        showWorkingState();
    }

    @Override
    protected void onExpeditionFinished() {
        showIdleState();
    }

    private void showWorkingState() {
        if (!inProgress) return;
        // Plays the working loop, shows active-pe and hides idle-pe; the slide effects pass 0.5
        // and 0 for the two pictures, where showIdleState passes 0 and 1.
        scientistAnimation.setAnimation(0, "working", true);

        effect.itemStates.get("active-pe").show();
        Actions.addAction(entity, ActionFactory.createSlideEffect("active-pic", 0.5f, 0.5f));
        effect.itemStates.get("idle-pe").hide();
        Actions.addAction(entity, ActionFactory.createSlideEffect("idle-pic", 0, 0.5f));
    }

    private void showIdleState() {
        if (!inProgress) return;
        scientistAnimation.setAnimation(0, "idle", true);

        effect.itemStates.get("active-pe").hide();
        Actions.addAction(entity, ActionFactory.createSlideEffect("active-pic", 0, 0.5f));
        effect.itemStates.get("idle-pe").show();
        Actions.addAction(entity, ActionFactory.createSlideEffect("idle-pic", 1f, 0.5f));
    }

    @Override
    public void onCaveCollapsed() {
        CameraSystem camera = game.sceneLoader.getSystem(CameraSystem.class);

        // Input is blocked and the UI faded before the sequence starts, and everything is restored
        // only in its last step.
        game.gameData.selectSegment(building.segmentIndex);
        game.getGameScreen().hud.hide();

        // slide the camera up
        camera.slideTo(camera.getCameraPosition().y + 60, 3.5f);

        // fade out the UI and block input
        game.getGameScreen().resources.lock();
        game.getGameScreen().uiRoot.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.2f));
        // Touch stays disabled for the whole sequence; the final step re-enables it.
        game.getGameScreen().uiRoot.setTouchable(Touchable.disabled);

        Actions.addAction(entity, Actions.sequence(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // playIntroSequence adds its own action to the entity, so the intro runs
                        // alongside the following delay, not before it.
                        playIntroSequence();
                    }
                }),
                Actions.delay(3.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        pause();
                    }
                }),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The 3.5 delay before this step equals the value passed to slideTo; it
                        // unlocks resources, announces the building as selected, adds it to game
                        // data, selects its segment again and fades the UI back in.
                        game.getGameScreen().resources.unlock();
                        com.gartevik.demolisher.core.MessageDispatcher.dispatch("BUILDING_SELECTED", PortalExpeditionBuildingScript.this);
                        game.gameData.addBuilding(building);
                        game.gameData.selectSegment(building.segmentIndex);
                        game.getGameScreen().uiRoot.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(0.2f));
                        game.getGameScreen().uiRoot.setTouchable(Touchable.enabled);
                    }
                })
        ));
    }

    private void playIntroSequence() {
        // Takes the room apart piece by piece: steps in the sequence run one after another, and
        // each parallel block fades an item while rotating it, except the panel step, which fades
        // both panels together.
        Actions.addAction(entity, Actions.sequence(
                ActionFactory.createFadeOutEffect("scientist", 0.5f),
                ActionFactory.createFadeOutEffect("pc", 0.25f),
                Actions.parallel(
                        ActionFactory.createFadeOutEffect("rightLamp", 0.2f),
                        ActionFactory.createRotateEffect("rightLamp", 100, 100, 0.2f)
                ),
                Actions.parallel(
                        ActionFactory.createFadeOutEffect("leftLamp", 0.2f),
                        ActionFactory.createRotateEffect("leftLamp", -100, 100, 0.2f)
                ),
                Actions.parallel(
                        ActionFactory.createFadeOutEffect("bigLamp", 0.35f),
                        ActionFactory.createRotateEffect("bigLamp", -100, -100, 0.3f)
                ),
                Actions.parallel(
                        ActionFactory.createFadeOutEffect("floor", 0.5f),
                        ActionFactory.createRotateEffect("floor", 0, -500, 0.5f)
                ),
                Actions.parallel(
                        ActionFactory.createFadeOutEffect("leftPanel", 0.35f),
                        ActionFactory.createFadeOutEffect("rightPanel", 0.45f)
                ),
                Actions.parallel(
                        ActionFactory.createRotateEffect("leftBase", 0, -50, 0.35f),
                        ActionFactory.createFadeOutEffect("leftBase", 0.35f)
                ),
                Actions.parallel(
                        ActionFactory.createRotateEffect("rightBase", 0, -20, 0.52f),
                        ActionFactory.createFadeOutEffect("rightBase", 0.55f)
                )
        ));
    }
}
