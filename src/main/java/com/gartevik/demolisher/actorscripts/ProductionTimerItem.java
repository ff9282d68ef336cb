/*
 * Fills a production timer row with a formatted duration and an amount and starts with its active
 * marker hidden; the owner toggles the marker and updates the amount later.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.gartevik.demolisher.util.TimeCache;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class ProductionTimerItem {

	private CompositeActor rootActor;
	private Image activeIcon;

	public ProductionTimerItem(CompositeActor actor, int amount, int time) {
		this.rootActor = actor;
		activeIcon = (Image)actor.getItem("active");
		Label timeLbl = (Label)actor.getItem("time");
		// The duration is formatted by TimeCache; the meaning of the true flag is defined there.
		timeLbl.setText(TimeCache.formatDuration(time, true));
		Label countLbl = (Label)actor.getItem("count");
		countLbl.setText(""+amount);
		hideActive();
	}

	public CompositeActor getRootActor() {
		return rootActor;
	}


	public void showActive() {
		activeIcon.setVisible(true);
	}


	public void hideActive() {
		activeIcon.setVisible(false);
	}

	public void setCount(int amount) {
		// The count label is looked up again on each call rather than kept in a field.
		Label countLbl = (Label)rootActor.getItem("count");
		countLbl.setText(""+amount);
	}
}
