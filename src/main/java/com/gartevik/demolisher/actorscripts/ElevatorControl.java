/*
 * Drives the elevator panel. Holding the up or down button broadcasts ELEVATOR_BUTTON_PRESSED with
 * a direction of 1 or -1, and releasing it sends ELEVATOR_BUTTON_STOP. While the panel is visible,
 * act shows the map view's floor number in buildings mode. It also spins the rotor image by the
 * camera's vertical movement since the previous frame.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.camera.CameraModeSystem;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.screen.GameScreen;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class ElevatorControl implements IActorScript {

	private CompositeActor root;
	private CompositeActor upButton;
	private CompositeActor downButton;
	private Label distanceLabel;
	private Image rotor;
	private GameScreen elevator;
	private final MainGame game;

	public ElevatorControl(MainGame game) {
		this.game = game;
	}

	private String levelText = "0";
	float lastRotation;
	private int lastLevel;

	public void init(CompositeActor rootActor) {
		this.root = rootActor;

		distanceLabel = (Label) this.root.getItem("distanceLbl");
		rotor = (Image) this.root.getItem("mator");
		// Alignment value 1 is Align.center in libGDX, so the rotor spins about its middle rather
		// than its bottom-left corner.
		rotor.setOrigin(1);


		this.upButton = (CompositeActor) this.root.getItem("up");
		this.downButton = (CompositeActor) this.root.getItem("down");

		this.upButton.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (elevator == null)
					elevator = game.getGameScreen();
				MessageDispatcher.dispatch("ELEVATOR_BUTTON_PRESSED", 1);
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// super.touchUp lets ClickListener finish its own press tracking and click
				// detection before the stop message goes out.
				super.touchUp(event, x, y, pointer, button);
				MessageDispatcher.sendEmpty("ELEVATOR_BUTTON_STOP");
			}
		});

		this.downButton.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (elevator == null)
					elevator = game.getGameScreen();

				MessageDispatcher.dispatch("ELEVATOR_BUTTON_PRESSED", -1);

				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				MessageDispatcher.sendEmpty("ELEVATOR_BUTTON_STOP");
			}
		});

	}

	@Override
	public void act(float delta) {
		if (this.root.isVisible()) {
			if (game.getGameScreen().mapView.getMode() == CameraModeSystem.ViewMode.BUILDINGS) {
				// The string is rebuilt only when the floor changes, but the label is still set on
				// every frame spent in buildings mode.
				if (lastLevel != game.getGameScreen().mapView.getFloor()) {
					lastLevel = game.getGameScreen().mapView.getFloor();
					levelText = "" + lastLevel;
				}
				this.distanceLabel.setText(levelText);
			}

			// the motor turns along with the camera movement
			rotor.rotateBy((game.getCamera().y - lastRotation) / 3f);
			// lastRotation starts at 0, so the first visible frame turns the rotor by the full
			// camera y divided by 3. A camera moving from 90 to 120 turns it 10 degrees.
			lastRotation = game.getCamera().y;
		}
	}

	@Override
	public void dispose() {

	}

}
