/*
 * Sends support reports to the server and acts on the reply. startReport either opens the report
 * dialog for a new issue or sends again for the stored case number. sendReport shows a loading
 * indicator, builds the request and dispatches it with reportListener. The listener hides the
 * indicator and, depending on the reply code, stores a new case number, shows the pending state,
 * or closes a resolved case by restoring server save data or granting a gift. The class registers
 * with MessageDispatcher but subscribes to no messages.
 */
package com.gartevik.demolisher.logic;

import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.PlayerData;
import com.gartevik.demolisher.data.vo.ChestVO;
import com.gartevik.demolisher.data.vo.ReportData;
import com.gartevik.demolisher.net.request.ReportRequest2;
import com.gartevik.demolisher.net.request.ResponseCallback;
import com.gartevik.demolisher.ui.dialogs.ConfirmDialog2;
import com.gartevik.demolisher.util.Log2;

public class SupportReportHandler implements MessageObserver {

	private ReportRequest2 reportSender = new ReportRequest2();


	/**
	 * Any code other than 1000, 1001 or 1002 only hides the indicator.
	 */
	private ResponseCallback reportListener = new ResponseCallback() {
		@Override
		public void onResult (Object data) {

			MessageDispatcher.getGame().getGameScreen().hud.loadingIndicator.hide();
			final ReportData report = ((ReportData)data);
			switch (report.getCode()) {
				// 1000 means a new case; its number is saved to gameData so later startReport
				// calls follow it up.
				case 1000:
					Log2.log("Report added");
					MessageDispatcher.getGame().gameData.setSupportCaseNumber(report.getCaseNumber());
					MessageDispatcher.getGame().dialogManager.supportCaseDialog.show(MessageDispatcher.getGame().gameData.getSupportCaseNumber(), MessageDispatcher
					.localize("$CD_YOUR_CASE_NUMBER_IS"), MessageDispatcher.localize("$CD_CHECK_BACK_HERE_IN_24_48_WHILE"), MessageDispatcher.localize("$CD_ISSUE_CREATED"));
					break;
				case 1001:
					Log2.log("You've got a pending report");
					MessageDispatcher.getGame().dialogManager.supportCaseDialog.show(MessageDispatcher.getGame().gameData.getSupportCaseNumber(), MessageDispatcher
					.localize("$CD_YOUR_ISSUE_PENDING") + "\n" + MessageDispatcher
					.localize("$CD_CHECK_BACK_HERE_IN_24_48"), MessageDispatcher.localize("$CD_ISSUE_MAIL_DESC"), MessageDispatcher.localize("$CD_PENDING"));
					break;
				case 1002:
					// When a resolved case comes with save data, the case number is kept until the
					// player confirms, so cancelling leaves the case open locally. Confirming
					// overwrites the save with the server data and restarts the app.
					if (report.getData() != null && !report.getData().equals("")) {
						MessageDispatcher.getGame().dialogManager.confirmDialog.showConfirm(MessageDispatcher.localize("$CD_ISSUE_RESOLVED"), report.getMessage() + "\n\n" + MessageDispatcher.localize
						("$CD_CHANGE_DATA_WARNING"), new ConfirmDialog2.ConfirmCallback() {
							@Override
							public void onConfirm () {
								MessageDispatcher.getGame().gameData.clearSupportCaseNumber();
								MessageDispatcher.getGame().dataSource.saveRaw(report.getData());
								MessageDispatcher.sendEmpty("RESTART_APP");
							}

							@Override
							public void onCancel () {
							}
						});
					} else {
						// When a resolved case has no save data, the case is cleared first and any
						// gift is granted.
						MessageDispatcher.getGame().gameData.clearSupportCaseNumber();
						MessageDispatcher.getGame().dialogManager.infoDialog.show(report.getMessage(), MessageDispatcher.localize("$CD_ISSUE_RESOLVED"));
						if (report.getGift() != null) {

							grantRewards(report.getGift());
						}

					}
					Log2.log("Your report is resolved");
					break;
				default:
					break;
			}
		}

		@Override
		public void onFailure (Object data) {

			// Failure and cancel both show the same error dialog, which also hides the indicator.
			showReportError();
		}

		@Override
		public void onCancel (Object data) {

			showReportError();
		}
	};

	public SupportReportHandler () {

		MessageDispatcher.register(this);
	}

	private void grantRewards (JsonValue gift) {

		// Each reward is granted only when its key is present and its value is positive; missing
		// or zero keys are skipped.
		if (gift.has("coin") && gift.getInt("coin") > 0) {
			MessageDispatcher.getGame().gameData.addCash(gift.getInt("coin"));
		}
		if (gift.has("crystal") && gift.getInt("crystal") > 0) {
			MessageDispatcher.getGame().gameData.addCrystals(gift.getInt("crystal"), "SUPPORT");
		}
		if (gift.has("rareChest") && gift.getInt("rareChest") > 0) {

			grantChests("rare", gift.getInt("rareChest"));
		}
		if (gift.has("legendaryChest") && gift.getInt("legendaryChest") > 0) {
			grantChests("legendary", gift.getInt("legendaryChest"));
		}
	}

	private void grantChests (String s, int count) {

		// The same chest object is added count times; a count of 0 adds none.
		ChestVO vo = MessageDispatcher.getGame().saveData.chestListings.get(s).getChest();
		for (int i = 0; i < count; i++) {
			MessageDispatcher.getGame().gameData.addChest(vo);
		}

	}

	private void showReportError () {
		MessageDispatcher.getGame().getGameScreen().hud.loadingIndicator.hide();
		MessageDispatcher.getGame().dialogManager.infoDialog.show(MessageDispatcher.localize("$CD_SOMETHING_WENT_WRONG"), MessageDispatcher.localize("$CD_ERROR"));
	}

	public void sendReport (String reportType, String token, String json, String history) {
		// The indicator stays up until reportListener's result, failure or cancel path hides it.
		MessageDispatcher.getGame().getGameScreen().hud.loadingIndicator.show();
		reportSender.buildBody(reportType, token, json, history, getPlatformName(), PlayerData.getLanguage2(), MessageDispatcher.getGame().platformBridge.getDeviceModel());
		MessageDispatcher.getGame().dispatchAction(reportSender, reportListener);
	}

	private String getPlatformName () {
		// Any app type other than Android or iOS is reported as Desktop.
		String platformName = "Desktop";
		if (com.badlogic.gdx.Gdx.app.getType().equals(com.badlogic.gdx.Application.ApplicationType.Android)) {
			platformName = "Android";
		} else if (com.badlogic.gdx.Gdx.app.getType().equals(com.badlogic.gdx.Application.ApplicationType.iOS)) {
			platformName = "iOS";
		}
		return platformName;
	}

	@Override
	public String[] getMessages () {

		return new String[0];
	}

	@Override
	public void onMessage (String message, Object payload) {
	}

	@Override
	public MessageMode[] getModes () {

		return new MessageMode[0];
	}

	public void startReport () {

		// An empty case number means there is no open case, so the player describes a new issue.
		// Otherwise the stored case is sent again with the user id, empty json and empty history.
		if (MessageDispatcher.getGame().gameData.getSupportCaseNumber().equals("")) {
			MessageDispatcher.getGame().dialogManager.reportIssueDialog.open();
		} else {
			sendReport(MessageDispatcher.getGame().gameData.getUserId(), MessageDispatcher.getGame().gameData.getSupportCaseNumber(), "", "");
		}

	}

}
