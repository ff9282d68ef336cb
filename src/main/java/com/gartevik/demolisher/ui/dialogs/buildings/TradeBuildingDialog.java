/*
 * Building dialog for a trade building that sends the building to a chosen trade location for a
 * timed run. A location is picked through the locations list (with confirmation if a trade is
 * already running) or defaults on init, and the Open action spends 50 of the emerald-jew material
 * before activatePortal stores the location id, dispatches PORTAL_OPENED, starts a scheduler timer
 * and saves. While a trade runs, act fills the progress bar from the timer's remaining time.
 * cancelTrade clears the stored id, cancels the timer and saves. Resource-change messages
 * re-evaluate whether Open is affordable.
 */
package com.gartevik.demolisher.ui.dialogs.buildings;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.gartevik.demolisher.actorscripts.ProgressBarScript;
import com.gartevik.demolisher.actorscripts.PressFeedbackScript;
import com.gartevik.demolisher.actorscripts.TradeLocationItemScript;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.vo.PriceVO;
import com.gartevik.demolisher.data.vo.TradeLocationVO;
import com.gartevik.demolisher.logic.building.scripts.TradeBuildingScript;
import com.gartevik.demolisher.ui.dialogs.ConfirmDialog2;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class TradeBuildingDialog extends BasicBuildingDialog<TradeBuildingScript> implements MessageObserver {
	public TradeBuildingDialog(TradeBuildingScript script) {
		super(script);
		MessageDispatcher.register(this);
		locationListener = new TradeLocationItemScript.TradeLocationListener() {
			@Override
			public void onSelect(final TradeLocationVO location) {
				// A trade is already running, so switching location first asks for confirmation
				// and cancels the running trade; declining leaves everything unchanged.
				if (getScript2().getTradeLocation() != null) {
					MessageDispatcher.getGame().dialogManager.confirmDialog.showConfirm("Are you sure?", "Location", new ConfirmDialog2.ConfirmCallback() {
						@Override
						public void onConfirm() {
							TradeBuildingDialog.this.cancelTrade();
							setLocation(location);
						}

						@Override
						public void onCancel() {

						}
					});
				} else {
					setLocation(location);
				}
			}

			@Override
			public void onUnlock(TradeLocationVO location) {

			}
		};
	}

	@Override
	public void init() {
		super.init();

		// A non-empty stored location id means a trade was running when the state was saved, so
		// the location is looked up by that id and the active view is restored; otherwise the
		// dialog goes idle with the default location.
		if (!getScript2().getTradeState().getCurrentLocation().equals("")) {
			setLocation(MessageDispatcher.getGame().saveData.tradeLocations.get(getScript2().getTradeState().getCurrentLocation()));
			showActiveState();
		} else {
			resetState();
			selectDefaultLocation();
		}

		// The panel's own open and cancel actors stay hidden after init in both branches.
		openButton.setVisible(false);
		cancelButton.setVisible(false);

	}

	@Override
	protected CompositeActor createBody() {
		CompositeActor actor = MessageDispatcher.getGame().stage.createActor("tradeBuildingDialog");

		locationLabel = actor.getItem("locationLbl", Label.class);
		statusLabel = actor.getItem("statusLbl", Label.class);
		locationNameLabel = actor.getItem("locationName", Label.class);
		locationStatusLabel = actor.getItem("locationStatus", Label.class);
		openCostInfo = actor.getItem("openCostInfo", CompositeActor.class);

		Label label = openCostInfo.getItem("text", Label.class);
		// The cost shown here (50 emerald-jew) matches the amount spent by the Open button and
		// checked by updateOpenButton.
		label.setText(MessageDispatcher.localize("$O2D_PORTAL_OPEN_COST_INFO", 50, MessageDispatcher.getGame().saveData.materials.get("emerald-jew").getTitle()));

		openButton = actor.getItem("openBtn", CompositeActor.class);
		openButton.addScript(new PressFeedbackScript());
		openButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				MessageDispatcher.getGame().lifecycle.playSound("button_click");
				activatePortal();
			}
		});
		openButton.setVisible(false);

		cancelButton = actor.getItem("cancelBtn", CompositeActor.class);
		cancelButton.addScript(new PressFeedbackScript());
		cancelButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				MessageDispatcher.getGame().lifecycle.playSound("button_click");
				cancelTrade();
			}
		});
		cancelButton.setVisible(false);

		progressBar = actor.getItem("progressBar", CompositeActor.class);
		progressWidget = new ProgressBarScript(MessageDispatcher.getGame());
		progressWidget.init(progressBar);

		return actor;
	}

	private void activatePortal() {
		// Callers must have set a location first, through setLocation, init or
		// selectDefaultLocation.
		if (location == null) {
			throw new Error("Location has to be selected before activation");
		}

		getScript2().getTradeState().setCurrentLocation(location.id);
		MessageDispatcher.dispatch("PORTAL_OPENED", location.id);
		showActiveState();

		// The timer is named by the script and gets the script as its target, with the location's
		// duration as its length; cancelTrade cancels it by the same name.
		MessageDispatcher.getGame().gameData.getScheduler().addTimer(getScript2().getTimerName(), location.duration, getScript2());
		// Persist immediately so a restart finds the current location id that init restores from.
		MessageDispatcher.getGame().dataSource.save();
	}

	private void showActiveState() {
		locationStatusLabel.setText(MessageDispatcher.localize("$CD_ACTIVE"));
		progressBar.setVisible(true);
		openCostInfo.setVisible(false);

		rebuildButtons();

		getScript2().showWorking();
	}

	public void cancelTrade() {
		// The empty id is the same marker init tests to decide that no trade is running.
		getScript2().getTradeState().setCurrentLocation("");
		MessageDispatcher.getGame().gameData.getScheduler().cancelTimer(getScript2().getTimerName());
		location = null;
		resetState();

		MessageDispatcher.getGame().dataSource.save();
	}

	private void resetState() {
		rebuildButtons();
		getScript2().showIdle();
		// The trade items list only makes sense during a trade, so it is closed if it is showing.
		if (MessageDispatcher.getGame().dialogManager.tradeItemsListDialog.shown) MessageDispatcher.getGame().dialogManager.tradeItemsListDialog.close();
	}

	public void selectDefaultLocation() {
		// Fallback location, looked up by a fixed id in the saved trade locations.
		setLocation(MessageDispatcher.getGame().saveData.tradeLocations.get("egypt"));
	}

	private TradeLocationVO location;

	private void setLocation(TradeLocationVO location) {
		this.location = location;

		updateLocationView();
	}

	/**
	 * Always shows the location in its inactive state; callers that need the active look call
	 * showActiveState afterwards, as init does.
	 */
	private void updateLocationView() {
		locationLabel.setVisible(true);
		statusLabel.setVisible(true);
		locationNameLabel.setVisible(true);
		locationNameLabel.setText(location.name);


		locationStatusLabel.setVisible(true);
		locationStatusLabel.setText(MessageDispatcher.localize("$CD_INACTIVE"));

		progressBar.setVisible(false);
		openCostInfo.setVisible(true);

		updateOpenButton();
	}

	@Override
	public void onButtonClicked(String id) {
		if (id.equals("Locations")) {
			MessageDispatcher.getGame().dialogManager.tradeLocationsListDialog.show(getHeight(), locationListener);
		} else if (id.equals("Trade")) {
			MessageDispatcher.getGame().dialogManager.tradeItemsListDialog.show(getHeight(), getScript2());
		} else if (id.equals("Open")) {
			PriceVO price = new PriceVO();
			// The price is stored as a string amount keyed by material id.
			price.resources.put("emerald-jew", String.valueOf(50));

			// Spending happens before activation, so the cost is taken once per Open press.
			MessageDispatcher.getGame().gameData.spend(price);

			activatePortal();
		} else {
			super.onButtonClicked(id);
		}
	}

	private TradeLocationItemScript.TradeLocationListener locationListener;

	private CompositeActor openButton;
	private CompositeActor cancelButton;

	private Label locationLabel;
	private Label statusLabel;
	private Label locationNameLabel;
	private Label locationStatusLabel;
	private ProgressBarScript progressWidget;
	private CompositeActor progressBar;
	private CompositeActor openCostInfo;

	public TradeLocationVO reposition() {
		return location;
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		// Progress is drawn only while the script reports a trade location. Example: a duration of
		// 120 with 30 left on the timer gives 90 gathered, so the bar is set to 90 of 120.
		if (getScript2().getTradeLocation() != null) {
			float totalTime = location.duration;
			float gatheredTime = totalTime - MessageDispatcher.getGame().gameData.getScheduler().getRemainingTime(getScript2().getTimerName());

			progressWidget.setProgressRatio(gatheredTime, totalTime);
		}
	}

	@Override
	public void activate() {
		super.activate();
		onTradeStarted();
	}

	public void onTradeStarted() {
	}

	/**
	 * The trade timer ran out: the buttons are rebuilt, the script goes idle and the trade list
	 * closes. The chosen location is kept, so updateView can show it again.
	 */
	public void onTradeFinished() {
		resetState();
	}

	public void updateView() {
		if (location != null) {
			updateLocationView();
		}
	}

	private TradeBuildingScript getScript2() {
		return (TradeBuildingScript) script;
	}

	@Override
	public String[] getMessages() {
		return new String[] {"RESOURCE_AMOUNT_CHANGED"};
	}

	@Override
	public void onMessage(String type, Object data) {
		if (type.equals("RESOURCE_AMOUNT_CHANGED")) {
			updateOpenButton();
		}
	}

	private void updateOpenButton() {
		// Only matters while no trade runs. With 49 emerald-jew the Open button is disabled; at 50
		// or more it is enabled.
		if (getScript2().getTradeLocation() == null) {
			if (MessageDispatcher.getGame().gameData.getMaterialAmount("emerald-jew") >= 50) {
				enableButton("Open");
			} else {
				disableButton("Open");
			}
		}
	}

	@Override
	public MessageMode[] getModes() {
		return new MessageMode[0];
	}
}
