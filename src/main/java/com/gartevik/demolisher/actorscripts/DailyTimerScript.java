/*
 * Quest row showing the time left until midnight. The inherited quest behaviour runs first in init
 * and act, and then this row refreshes its own time label about once per second.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.logic.quest.AbstractQuest;
import com.gartevik.demolisher.util.TimeCache;
import com.gartevik.demolisher.util.TimeUtils;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class DailyTimerScript extends QuestItemScript {
	private float elapsedSeconds;
	private Label timeLabel;

	public DailyTimerScript(MainGame game, AbstractQuest quest) {
		super(game, quest);
	}

	@Override
	public void init(CompositeActor item) {
		super.init(item);
		timeLabel = (Label) item.getItem("time");

		// Fills the label at once so it isn't blank during the first second.
		isComplete();
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		// refresh the countdown once per second
		if (elapsedSeconds >= 1) {
			elapsedSeconds = 0;
			showCompleted();
		}

		// Added after the check, so the refresh happens on the first frame after the total reaches
		// one second.
		elapsedSeconds += delta;

	}

	private void showCompleted() {
		isComplete();
	}

	// shows the time left until midnight
	private void isComplete() {
		// If getSecondsOfDay returns 82800, the label gets 86400 - 82800 = 3600 seconds.
		int secondsTillMidnight = 24 * 60 * 60 - TimeUtils.getSecondsOfDay();
		timeLabel.setText(TimeCache.formatClock(secondsTillMidnight));
	}
}
