/*
 * Integer slider built from an editor composite: a "bg" track, and a "dragItem" that holds the
 * "btn" handle and the "lbl" value label. The handle's x runs from 0 to the track width minus the
 * handle width and maps linearly onto minValue..maxValue. Tapping the track animates the handle to
 * the nearest value's position. Dragging moves it freely, and releasing snaps it to the current
 * value. The value, label and ChangeListeners update only when the rounded value changes, or on
 * setValue. init must run before any setter, because the setters use the items it looks up.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.util.MathHelper;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class SliderScript implements IActorScript {

	private CompositeActor root;
	private CompositeActor dragItem;
	private Actor handle;
	private Label valueLabel;
	private Image track;

	private float minX;
	private float maxX;

	private int minValue = 0;
	private int maxValue = 10;
	private int value = 0;
	
	private Array<ChangeListener> listeners = new Array<ChangeListener>();

	@Override
	public void init(CompositeActor actor) {
		root = actor;
		track = root.getItem("bg");
		dragItem = (CompositeActor) root.getItem("dragItem");
		handle = dragItem.getItem("btn");
		valueLabel = dragItem.getItem("lbl");
		
		valueLabel.setText("");
		
		minX = 0;
		// The range is fixed at init. A track 300 wide with a handle 40 wide gives x from 0 to
		// 260.
		maxX = track.getWidth() - handle.getWidth();


		track.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				
				dragItem.clearActions();
				// A tap is clamped, rounded to the nearest value and moved to that value's exact x
				// over 0.05 s. Only after the move does updateValue run, so listeners fire once,
				// at the end.
				float clampedX = clampX(x);
				int newValue = xToValue(clampedX);
				float targetXPosition = valueToX(newValue);

				dragItem.addAction(Actions.sequence(Actions.moveTo(targetXPosition, dragItem.getY(), 0.05f), Actions.run(new Runnable() {
					@Override
					public void run() {
						updateValue();
					}
				})));
 			}
		});

		dragItem.addListener(new InputListener() {
			
			private float lastX;
			private Vector2 touchPoint = new Vector2();
			
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Stops any running tap animation so it doesn't fight the drag.
				dragItem.clearActions();
				
				// The stage position is converted into root's coordinates rather than using x.
				// dragItem moves during the drag, so its own local coordinates would shift under
				// the pointer.
				touchPoint.set(event.getStageX(), event.getStageY());
				touchPoint = root.stageToLocalCoordinates(touchPoint);

				float currentX = touchPoint.x;
				float currentY = touchPoint.y;

				lastX = currentX;
				
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				super.touchDragged(event, x, y, pointer);
				
				touchPoint.set(event.getStageX(), event.getStageY());
				touchPoint = root.stageToLocalCoordinates(touchPoint);

				float currentX = touchPoint.x;
				float currentY = touchPoint.y;

				// The handle moves by the pointer's delta, not to the pointer's position, so the
				// point where it was grabbed is kept. clampX stops it at both ends.
				float deltaX = currentX - lastX;
				float targetX = dragItem.getX() + deltaX;
				moveHandle(targetX);
				updateValue();
				lastX = currentX;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				
				// Snaps the handle to the exact x of the value that dragging settled on.
				updateHandlePosition();
			}
		});
	}

	/**
	 * Moves the handle to where the current value falls in the new range. The value is neither
	 * clamped nor reported to listeners.
	 */
	public void setMaxValue(int value) {
		this.maxValue = value;
		
		updateHandlePosition();
		updateLabel();
	}

	private void updateHandlePosition() {
		dragItem.setX(valueToX(value));
	}

	/**
	 * The inverse of xToValue. With maxX 260 and a range of 0..10, step is 26, so value 4 maps to
	 * x 104. If maxValue is not above minValue, it returns maxX.
	 */
	private float valueToX(int value) {
		float xPosition = maxX;
		if (maxValue - minValue > 0) {
			float step = maxX / (maxValue - minValue);
			xPosition = (value - minValue) * step;
		}
		return xPosition;
	}

	private void updateValue() {
		float x = dragItem.getX();
		int newValue = xToValue(x);
		if (value != newValue) {
			value = newValue;
			updateLabel();
			notifyListeners();
		}
	}


	/**
	 * Math.round picks the nearest integer, so a position exactly halfway between two steps rounds
	 * up to the higher value.
	 */
	private int xToValue(float x) {
		return Math.round((MathHelper.inverseLerp(x, minX, maxX) * (maxValue - minValue)) + minValue);
	}

	private void updateLabel() {
		valueLabel.setText(value + "");
	}
	
	private void notifyListeners() {
		for(int i = 0; i < listeners.size; i++) {
			// Listeners receive null for both the event and the actor, so they have to read the
			// value through getValue.
			listeners.get(i).changed(null, null);
		}
	}

	private void moveHandle(float targetX) {
		dragItem.setX(clampX(targetX));
	}

	private float clampX(float targetX) {
		float xPosition = targetX;
		if (xPosition < minX || xPosition < minX) {
			xPosition = minX;
		}
		if (xPosition > maxX || xPosition > maxX) {
			xPosition = maxX;
		}
		return xPosition;
	}


	/**
	 * Unlike updateValue, this neither clamps the value nor checks whether it changed: listeners
	 * are notified every time.
	 */
	public void setValue(int value) {
		this.value = value;
		
		valueLabel.setText(value + "");
		updateHandlePosition();
		notifyListeners();
	}
	
	public void addChangeListener(ChangeListener changeListener) {
		listeners.add(changeListener);
	}

	public int getValue() {
		return value;
	}

	@Override
	public void act(float delta) {

	}

	@Override
	public void dispose() {

	}

	/**
	 * Does not move the handle or update the label. The new minimum takes effect at the next
	 * setMaxValue, setValue or interaction.
	 */
	public void setMinValue(int minValue) {
		this.minValue = minValue;		
	}

}
