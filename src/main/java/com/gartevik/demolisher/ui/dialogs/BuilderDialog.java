/*
 * Shows a scrollable list of the bot actions that the bot's selected slot has not learned, with
 * one card per action, and reports the picked action to a caller-supplied listener. init must run
 * before showBuilderActions, because it creates the table that each call clears and refills. After
 * filling the list, showBuilderActions places the dialog vertically by device type, opens it and
 * titles it with the slot's name.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.actorscripts.BotActionCard;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.botactions.BotActionData;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.logic.building.scripts.BotBuildingScript;
import com.gartevik.demolisher.util.GameContext;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class BuilderDialog extends BaseDialog {
    private com.badlogic.gdx.scenes.scene2d.ui.Table itemTable;
    private com.badlogic.gdx.scenes.scene2d.ui.ScrollPane scrollPane;

    public BuilderDialog(DialogManager dialogManager, CompositeActor dialogActor) {
        super(dialogManager, dialogActor);
    }

    @Override
    public void init(CompositeActor actor) {
        super.init(actor);
        // Items stack from the top of the table. The pane scrolls only vertically (x scrolling is
        // disabled) and is sized once to the "container" child it is added to.
        itemTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        itemTable.top();
        scrollPane = new com.badlogic.gdx.scenes.scene2d.ui.ScrollPane(itemTable);
        scrollPane.setScrollingDisabled(true, false);
        CompositeActor container = (CompositeActor) actor.getItem("container");
        container.addActor(scrollPane);
        scrollPane.setSize(container.getWidth(), container.getHeight());
    }

    public void showBuilderActions(BotBuildingScript bot, float y, final BuilderActionListener listener) {
        itemTable.clear();
        // only actions the bot has not learned yet are offered
        for (final BotActionData data : getUnderwaterGame().saveData.botActions.values()) {
            String key = data.getId();
            // Array.contains with false compares by equals, so an action id matches a learned
            // entry with equal text.
            if (getUnderwaterGame().gameData.getBotSlot(bot.selectedSlot2).learnedActions.contains(key, false)) continue;
            CompositeActor item = getUnderwaterGame().stage.createActor("builderItem");
            itemTable.add(item).padBottom(10f).row();
            BotActionCard card = new BotActionCard(item, data);
            card.setListener(new BotActionCard.Listener() {
                @Override
                public void onActionSelected(BotActionData data) {
                    // The caller's listener is notified before close() runs.
                    listener.onActionSelected(data);
                    close();
                }
            });
        }
        // Tablets use y as given, and phones raise it by 25 px converted to world units. Any other
        // device type keeps the dialog's previous Y.
        if (MessageDispatcher.getGame().deviceType == MainGame.ScreenType.TABLET) {
            setActorY(y);
        } else if (MessageDispatcher.getGame().deviceType == MainGame.ScreenType.PHONE) {
            setActorY(y + GameContext.pixelsToWorldWidth(25f));
        }
        super.open();
        game.updateOverlayZIndex();
        // The slot name is upper-cased with the project's locale, so locale-specific case rules
        // apply.
        titleLabel.setText(getUnderwaterGame().gameData.getBotSlot(bot.selectedSlot2).name.toUpperCase(MessageDispatcher.getGame().projectManager.getLocale()));
    }

    public interface BuilderActionListener {
        void onActionSelected(BotActionData data);
    }
}
