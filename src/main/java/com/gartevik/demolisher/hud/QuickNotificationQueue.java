/*
 * Shows short notification boxes that slide in from the right, pause at the center and slide out
 * to the left, stacking downward from two thirds of the stage height. Boxes are pooled: obtainBox
 * takes one from the pool, building one if the pool is empty, and the end of the hide animation
 * returns it. Counts gathered per name with accumulateCount become one notification each when
 * update flushes them every two seconds. Every notification is also recorded in game data and
 * saved.
 */
package com.gartevik.demolisher.hud;

import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.data.vo.QuickNotificationLogData;
import com.gartevik.demolisher.util.Log2;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

import java.util.HashMap;

public class QuickNotificationQueue extends EntitySystem {

	private final MainGame game;

	/**
	 * Boxes ready for reuse; activeActors holds the ones currently attached and animating.
	 */
	private Array<CompositeActor> actorPool = new Array<CompositeActor>();
	private Array<CompositeActor> activeActors = new Array<CompositeActor>();

	private float moveDuration = 0.5f;
	/**
	 * Boxes shown and not yet fully hidden; it sets each new box's entry delay.
	 */
	private int boxesCount = 0;
	/**
	 * Falls by box height plus 10 for each new box and resets once boxes run out or it nears the
	 * bottom.
	 */
	private float nextY = 0;
	private CompositeActor container;
	private HashMap<String, Integer> pendingCounts = new HashMap<String, Integer>();
	private final float flushInterval = 2f;
	private float flushTimer;
	private float idleTimer=0f;
	private final float idleTimeout=2.5f;

	public QuickNotificationQueue(MainGame game) {
		this.game = game;
		nextY = (game.stage.getHeight()/3f)*2f;
	}

	public CompositeActor obtainBox() {
		if (actorPool.size == 0) {
			createBox();
		}
		CompositeActor box = (CompositeActor) actorPool.pop();
		container.addActor(box);

		activeActors.add(box);

		return box;
	}

	private void createBox() {
		CompositeActor box = (CompositeActor) game.stage.createActor("quickNotificationBox");
		actorPool.add(box);

		// The container is found on the first box created; obtainBox relies on it, and its first
		// call always gets here because the pool starts empty.
		if (container == null) {
			container = (CompositeActor) game.stage.currentActor.getItem("quickNotificationContainer");
		}
	}

	private void recycleBox(final CompositeActor box) {
		activeActors.removeValue(box, true);
		actorPool.add(box);
	}

	public void showNotification(int type, final String name, String extra) {
		QuickNotificationLogData logData = new QuickNotificationLogData();
		logData.name = name;
		logData.type = type;
		logData.extra = extra;

		game.gameData.addQuickNotification(logData);
		// Saves on every notification, including each one produced by flushPending.
		game.dataSource.save();
        final CompositeActor box = obtainBox();

		boxesCount++;

		Label text = (Label) box.getItem("text");
		text.setText(logData.getText());
		
		Image img = (Image) box.getItem("img");

		String regionName = logData.getIconRegionName();

		TextureRegion tex = game.projectManager.getTextureRegion(regionName);
		img.setOrigin(1);
		
		// Type 0, the kind flushPending sends, draws its icon at 40% of the region size.
		float scale = logData.type==0 ? 0.4f : 1;

		img.setWidth(tex.getRegionWidth()*scale);
		img.setHeight(scale*tex.getRegionHeight());
		img.setDrawable(new TextureRegionDrawable(tex));
		
		box.setX(game.stage.getWidth()+box.getWidth());
		box.setY(nextY);
		nextY -= box.getHeight()+10;

		Log2.log("Show notification:  BoxesCount= ", boxesCount, " BoxesY= ", nextY);

		box.clearActions();

		// Example: with boxesCount 3 the box waits 0.75 s, slides to the center in 0.5 s, stays 1
		// s, then starts hiding.
		box.addAction(
			Actions.sequence(
				Actions.delay(boxesCount*0.25f),
				Actions.moveTo(game.stage.getWidth()/2f-box.getWidth()/2f, box.getY(), moveDuration, Interpolation.pow2In),
				Actions.delay(1f),
				Actions.run(new Runnable() {
					@Override
					public void run () {
						hideNotification(box);
					}
				})
			)
		);
	}

	public void hideNotification(final CompositeActor box) {

		Log2.log("Hide notification: BoxesCount=", boxesCount, " BoxesY=", nextY);

		box.clearActions();
		box.addAction(
			Actions.sequence(
				Actions.moveTo(-box.getWidth(), box.getY(), moveDuration, Interpolation.pow2Out),
				Actions.run(new Runnable() {
					@Override
					public void run () {
						recycleBox(box);
						container.removeActor(box);
						boxesCount--;

						Log2.log("hide notification end");

						// Example: with a box height of 60, nextY resets once it falls below 110,
						// or as soon as the last box is gone.
						if (nextY<box.getHeight()+50 || boxesCount==0) {
							nextY = (game.stage.getHeight()/3f)*2f;
						}
					}
				})
			)
		);
	}

	public void accumulateCount(String type, int count) {
		// Counts for one type add up until the next flush; 5 then 3 gives a single notification
		// showing 8.
		if (pendingCounts.containsKey(type)) {
			pendingCounts.put(type, pendingCounts.get(type) + count);
		} else {
			pendingCounts.put(type, count);
		}
	}
	public void flushPending() {
		if (pendingCounts.size() == 0) {
			// Nothing to do.
			return;
		}
		for (String key: pendingCounts.keySet()) {
			showNotification(0, key, String.valueOf(pendingCounts.get(key)));
		}
		pendingCounts.clear();
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		flushTimer += delta;
		if (flushTimer >= flushInterval) {
			flushPending();
			flushTimer = 0;
		}
		// Particle effects start once, 2.5 s after the first update; idleTimer is not reset in
		// this class, so the start does not repeat.
		if (idleTimer < idleTimeout){
			idleTimer += delta;
			if (idleTimer >= idleTimeout) {
				game.particleEffects.start();
			}
		}
	}
}
