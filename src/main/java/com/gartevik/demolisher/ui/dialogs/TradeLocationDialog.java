/*
 * Lists the saved trade locations in a vertically scrolling table and lets the player pick one for
 * the trade building. init builds the list once, with one item script per location, and routes
 * each item's select and unlock callbacks back into this dialog. show must run before any
 * selection, because it stores the caller's listener. It also enables or disables each item
 * against the building dialog's current location, positions the dialog for the device type and
 * opens it. Selecting forwards the location to that listener and closes.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.actorscripts.TradeLocationItemScript;
import com.gartevik.demolisher.actorscripts.TradeLocationItemScript.TradeLocationListener;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.TradeLocationVO;
import com.gartevik.demolisher.logic.building.BuildingManager;
import com.gartevik.demolisher.logic.building.scripts.BuildingScript;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.ui.dialogs.buildings.TradeBuildingDialog;
import com.gartevik.demolisher.util.GameContext;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class TradeLocationDialog extends BaseDialog {

	private Array<TradeLocationItemScript> items = new Array<>();

	private Table table;
	private ScrollPane scrollPane;

	private TradeLocationListener listener;

	public TradeLocationDialog(DialogManager dialogManager, CompositeActor entity) {
		super(dialogManager, entity);
	}

	@Override
	public void init(CompositeActor entity) {

		super.init(entity);

		table = new Table();
		table.top();
		scrollPane = new ScrollPane(table);
		// Horizontal scrolling is disabled and vertical scrolling is kept, so long lists scroll
		// only up and down.
		scrollPane.setScrollingDisabled(true, false);

		CompositeActor container = (CompositeActor) entity.getItem("container");
		container.addActor(scrollPane);
		// The scroll pane takes the container's size so that it scrolls within it.
		scrollPane.setSize(container.getWidth(), container.getHeight());

		
		fillList();
	}

	private void fillList() {
		table.clear();

		for (TradeLocationVO location : getUnderwaterGame().saveData.tradeLocations.values()) {
			String title = location.name;
			CompositeActor listItem = getUnderwaterGame().stage.createActor("tradeLocationListItem");
			table.add(listItem).padBottom(10.0f).row();
			TradeLocationItemScript script = new TradeLocationItemScript(listItem, location);
			script.setListener(new TradeLocationListener() {
				@Override
				public void onSelect(TradeLocationVO location) {
					onTradeLocationSelected(location);
				}

				@Override
				public void onUnlock(TradeLocationVO location) {
					onTradeLocationDetails(location);
				}
			});

			items.add(script);
		}

	}

	public void show(float dialogPosY, TradeLocationListener listener) {
		this.listener = listener;
		// Takes the first building with id trade_building and casts its script's dialog to
		// TradeBuildingDialog; an empty list or another dialog type throws.
		TradeBuildingDialog buildingDialog = (TradeBuildingDialog) ((BuildingScript) MessageDispatcher.getGame().sceneLoader.getSystem(BuildingManager.class).getBuildingsById("trade_building").get(0)).getBuildingDialog();

		// the location the trade building already uses cannot be selected again
		for (TradeLocationItemScript items : items) {
			if(buildingDialog.reposition() != null && buildingDialog.reposition().id.equals(items.getLocation().id))
				items.disableSelect();
			else
				items.enableSelect();
		}

		// Only tablets and phones set Y, and phones are offset by 25 pixels converted to world
		// units; other device types keep the current Y.
		if (MessageDispatcher.getGame().deviceType == MainGame.ScreenType.TABLET)
			setActorY(dialogPosY);
		else if (MessageDispatcher.getGame().deviceType == MainGame.ScreenType.PHONE)
			setActorY(dialogPosY + GameContext.pixelsToWorldWidth(25.0f));

		super.open();

		this.game.hideOverlay();
	}

	private void onTradeLocationSelected(TradeLocationVO location) {
		// listener is set only in show, so this relies on show having run first.
		listener.onSelect(location);
		close();
	}

	private void onTradeLocationDetails(TradeLocationVO location) {

	}


}
