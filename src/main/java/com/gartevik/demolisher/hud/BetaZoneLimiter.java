/*
 * In beta builds only, checks the position from each destroyed-block message, and the current row
 * on a switch to the mine view, against a single cell. On a match it zeroes the value at index 2
 * of the mine damage map and shows an info popup.
 */
package com.gartevik.demolisher.hud;

import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.camera.CameraModeSystem;
import com.gartevik.demolisher.util.ParamMap;

public class BetaZoneLimiter implements MessageObserver {
	
	private MainGame game;
	private final int modeOne = 1;
	private final int modeZero = 0;
	private final int modeTwo = 2;
	private boolean initialized = false;
	
	public BetaZoneLimiter() {
		if (initialized) {
			MessageDispatcher.register(this);
		}
		game = MessageDispatcher.getGame();
	}

	@Override
	public String[] getMessages() {
		return new String[]{"BLOCK_DESTROYED", "MODE_CHANGED"};
	}

	@Override
	public void onMessage(String message, Object data) {
		if (game.gameData.isBeta()) {
			if (message.equals("BLOCK_DESTROYED")) {
				// The "row" entry is a string, so a non-numeric value throws NumberFormatException
				// here.
				int cellNum = Integer.parseInt(((ParamMap) data).get("row"));
				enforceBetaLimit(cellNum);
			}
			if (message.equals("MODE_CHANGED") && data.equals(CameraModeSystem.ViewMode.MINE)) {
				enforceBetaLimit(game.getGameLogic().getCurrentRow());
			}
		}
	}

	@Override
	public MessageMode[] getModes() {
		return new MessageMode[0];
	}
	
	// Matches only the cell in row 12, column 2 (nine cells per row).
	private boolean isBetaLimitCell(int cellNum) {
		int startingRow = cellNum/9;
		// Example: 110 gives row 110/9 = 12, then 12/12 = 1, 12 % 12 = 0 and 110 % 9 = 2, so it
		// matches; row 24 fails because 24/12 = 2.
		return 1 == startingRow/12 && startingRow % 12 == 0 && 2 == cellNum % 9;
	}
	
	private void enforceBetaLimit(int row) {
		if (isBetaLimitCell(row)) {
			game.gameData.getMineData().currDmgMap[modeTwo].setValue(0.0f);
			game.dialogManager.popupInfoDialog.show("Thanks for playing Private Beta (zone one)! You can finish quests but can't dig " +
					"deeper. Stay tuned for updates!", "Private Beta");
		}
	}

}
