/*
 * Shows a scrolling list of the active actions a bot slot has learned, so the player can pick one
 * for a bot building. init builds the table and scroll pane, so it must run before showBotActions.
 * showBotActions rebuilds the rows, places the dialog near the given y for the device type, and
 * opens it. Clicking a row closes the dialog, stores the action id on the script, and then
 * notifies the callback.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.botactions.BotActionData;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.logic.building.scripts.BotBuildingScript;
import com.gartevik.demolisher.util.GameContext;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class BotActionsDialog extends BaseDialog {

	private com.badlogic.gdx.scenes.scene2d.ui.Table table;
	private com.badlogic.gdx.scenes.scene2d.ui.ScrollPane scrollPane;

	public BotActionsDialog (DialogManager dialogManager, CompositeActor dialogActor) {
		super(dialogManager, dialogActor);
	}

	@Override
	public void init (CompositeActor compositeActor) {
		super.init(compositeActor);

		table = new com.badlogic.gdx.scenes.scene2d.ui.Table();
		table.top();
		scrollPane = new com.badlogic.gdx.scenes.scene2d.ui.ScrollPane(table);
		// Horizontal scrolling is off and vertical scrolling is on, so long lists scroll only up
		// and down.
		scrollPane.setScrollingDisabled(true, false);

		CompositeActor container = (CompositeActor)compositeActor.getItem("container");
		container.addActor(scrollPane);
		// The pane is sized to the container once, here; later size changes to the container are
		// not followed.
		scrollPane.setSize(container.getWidth(), container.getHeight());
	}

	public void showBotActions (final BotBuildingScript script, float y, final ActionCallback callback) {
		// Clearing first means repeated calls replace the rows instead of adding to them.
		table.clear();

		for (String actionName : getUnderwaterGame().gameData.getBotSlot(script.selectedSlot2).learnedActions) {
			final BotActionData action = getUnderwaterGame().saveData.botActions.get(actionName);
			// Each learned name is looked up in saveData.botActions, and only actions of type
			// active become rows.
			if (action.getType() != BotActionData.ActionType.active) continue;
			CompositeActor actionItem = getUnderwaterGame().stage.createActor("builderActionItem");

			table.add(actionItem).padBottom(10).row();

			com.badlogic.gdx.scenes.scene2d.ui.Image img = (com.badlogic.gdx.scenes.scene2d.ui.Image)actionItem.getItem("img");

			img.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(MessageDispatcher
							.getGame()
							.projectManager
							.getTextureRegion(action.getRegion())));

			com.badlogic.gdx.scenes.scene2d.ui.Label name = (com.badlogic.gdx.scenes.scene2d.ui.Label)actionItem.getItem("name");
			name.setText(action.getTitle());

			// Any listeners the newly created actor already carries are removed, so only the
			// handler below reacts to clicks.
			actionItem.clearListeners();
			actionItem.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
				@Override
				public void clicked (com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
					super.clicked(event, x, y);

					// The dialog closes before the slot action is set and the callback runs.
					close();

					script.setSlotAction(action.getId());

					callback.onActionSelected();
				}
			});

		}

		// On TABLET the given y is used as is, and on PHONE it is raised by 25 pixels converted to
		// world units. Any other device type keeps the dialog's previous Y.
		if (MessageDispatcher.getGame().deviceType == MainGame.ScreenType.TABLET) {
			setActorY(y);
		} else if (MessageDispatcher.getGame().deviceType == MainGame.ScreenType.PHONE) {
			setActorY(y + GameContext.pixelsToWorldWidth(25));
		}

		super.open();
		// The overlay's z-order is refreshed after opening.
		game.updateOverlayZIndex();
	}

	public interface ActionCallback {
		void onActionSelected ();
	}
}
