/*
 * Controls the single building dialog shown at the bottom of the game stage. Targeting and
 * creation messages swap dialogs by sliding the old one out and the new one in from below, and
 * camera mode changes slide it out. Each frame, while the camera is not moving, update pushes the
 * dialog down by how far the camera is from its target and sets the topground focus for topground
 * buildings. The hiding and showing flags mark running slide animations so update does not
 * overwrite the animated Y position.
 */
package com.gartevik.demolisher.ui.dialogs.buildings.controller;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.camera.CameraModeSystem;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.logic.building.scripts.BuildingScript;
import com.gartevik.demolisher.logic.building.scripts.TopgroundBuildingScript;
import com.gartevik.demolisher.render.CameraController;
import com.gartevik.demolisher.stage.GameStage;
import com.gartevik.demolisher.ui.dialogs.buildings.BuildingDialog;
import com.gartevik.demolisher.util.MathHelper;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class BuildingDialogController implements MessageObserver {
	
	private GameStage owner;
	private BuildingDialog dialog;
	private MainGame game;
	private boolean hiding = false;
	private boolean showing = false;
	public CompositeActor container;

	public BuildingDialogController(GameStage stage) {
		this.owner = stage;
		game = owner.game;
		MessageDispatcher.register(this);
	}
	

	public void init() {
		// init must run before any dialog is shown, since showDialog adds dialogs to this
		// container.
		container = (CompositeActor)owner.currentActor.getItem("buildingDialogContainer");
		// Only the dialogs inside receive touches, so the empty container area does not block
		// input.
		container.setTouchable(Touchable.childrenOnly);
	}

	public void update() {
		if (!game.sceneLoader.getSystem(CameraController.class).isMoving()) {
			// Push the dialog down as the camera moves away from its target position.
			if (dialog != null && !hiding && !showing) {
				// The camera's vertical offset from the map's target Y is mapped over 0..200 by
				// inverseLerp and scaled by the dialog height, so the further off target the
				// camera is, the lower the dialog sits.
				float targetY = MathHelper.inverseLerp(Math.abs(game.getGameScreen().viewport.getCamera().position.y - game.getGameScreen().mapController.getTargetY()), 0, 200)*dialog.getHeight();
				dialog.setY(-targetY);
			}

			// Factor by the camera's distance to the middle of the topground building.
			if (dialog != null && dialog.getScript() instanceof TopgroundBuildingScript) {
				TopgroundBuildingScript script = (TopgroundBuildingScript) dialog.getScript();
				float cameraY = game.gameWorld.worldRenderer.camera.getCamera().position.y;
				float buildingY = script.getBuildingY();
				float maxDistance = 100;
				// Distance from the camera to the building's vertical middle, lowered by 20.
				// Example: building Y 300 and height 200 give a target of 380, so a camera at 430
				// gives a distance of 50.
				float dst = Math.abs(cameraY - (script.getBuildHeight() / 2.0f + buildingY - 20));
				game.gameWorld.topgroundFocus = 1 - MathHelper.smoothStep(dst, 0, maxDistance);
			}
		}
	}

	private void positionDialog(BuildingDialog dialog) {
		if (dialog != null) {
			// Centred horizontally and parked two dialog heights below the bottom edge, where
			// slideIn starts.
			dialog.setPosition((owner.getViewport().getWorldWidth() - dialog.getWidth()) / 2, -dialog.getHeight() * 2);
		}
	}

	private void slideIn() {
		if (dialog != null) {
			showing = true;
			dialog.activate();
			// Clearing actions cancels a pending slide-out. When the same dialog is targeted
			// again, its removal callback therefore never runs, and it stays attached.
			dialog.clearActions();
			hiding = false;
			dialog.addAction(Actions.sequence(Actions.moveTo(dialog.getX(), 0, 0.3f), Actions.run(new Runnable() {
				@Override
				public void run() {
					showing = false;
				}
			})));
		}
	}
	public void slideOut() {
		if (dialog != null) {
			// The actor is captured so the callback removes the dialog that slid out, even if the
			// dialog field has since been replaced.
			final Actor dialogActor = dialog;
			hiding = true;
			dialog.deactivate();
			dialogActor.clearActions();
			dialogActor.addAction(Actions.sequence(Actions.moveTo(dialog.getX(), -dialog.getHeight() * 2, 0.3f), Actions.run(new Runnable() {
				@Override
				public void run() {
					dialogActor.remove();
					hiding = false;
					// The field is cleared only if no other dialog was shown during the animation.
					if (dialog != null && dialog == dialogActor) {
						dialog = null;
					}
				}
			})));
		}
	}

	@Override
	public String[] getMessages() {
		return new String[]{ "BUILDING_TARGETED", 
							 "BUILDING_SELECTED", 
							 "EMPTY_SEGMENT_TARGETED", 
							 "EMPTY_SEGMENT_SELECTED", 
							 "FLOOR_TARGETED", 
							 "FLOOR_SELECTED",
							 "BUILDING_CREATED",
							 "MODE_TARGETED"};
	}

	@Override
	public void onMessage(String type, Object data) {
		// Ignored while resources are being dragged, and ignored when no building script is
		// attached.
		if (type.equals("BUILDING_TARGETED") && !game.getGameScreen().resources.isDragging() && data != null) {
			slideOut();
			showDialog((BuildingScript) data);
		}
		if (type.equals("EMPTY_SEGMENT_TARGETED") && !game.getGameScreen().resources.isDragging()) {
			slideOut();
		}
		if (type.equals("BUILDING_SELECTED")) {
		}
		if (type.equals("EMPTY_SEGMENT_SELECTED")) {
		}
		if (type.equals("FLOOR_TARGETED") && !game.getGameScreen().resources.isDragging()) {
			slideOut();
			showDialog((BuildingScript) data);
		}
		if (type.equals("BUILDING_CREATED")) {
			showDialog((BuildingScript) data);
		}

		if (type.equals("MODE_TARGETED")) {
			CameraModeSystem.ViewMode newMode = (CameraModeSystem.ViewMode) data;
			if(newMode == CameraModeSystem.ViewMode.CROSSROAD || newMode == CameraModeSystem.ViewMode.ROOFTOP || newMode == CameraModeSystem.ViewMode.MINE) slideOut();
		}
	}

	@Override
	public MessageMode[] getModes() {
		return new MessageMode[] { MessageMode.GAME };
	}

	private void showDialog(BuildingScript script) {
		dialog = script.getBuildingDialog();
		// getBuildingDialog may return null; positionDialog and slideIn skip a null dialog, so the
		// old one just slides out.
		if(dialog!=null) container.addActor(dialog);
		positionDialog(script.getBuildingDialog());
		slideIn();
	}

	public BuildingDialog getDialog() {
		return dialog;
	}

}
