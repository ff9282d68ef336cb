/*
 * Lets the player pick the game language from a two-column scrollable grid, then, after a
 * confirmation, stores the choice and asks for an app restart. init builds the scroll pane inside
 * the "container" item and wires the OK button once. open rebuilds the grid from
 * saveData.languageCodes each time the dialog is shown. The item click listeners, the
 * pre-selection in open and the OK handler all share selectedItem, so at most one item shows as
 * selected, and OK does nothing while none is set.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.gartevik.demolisher.actorscripts.LanguageItem;
import com.gartevik.demolisher.data.PlayerData;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class LanguageSelectDialog extends BaseDialog {

    public LanguageSelectDialog(DialogManager dialogManager, CompositeActor rootActor) {
        super(dialogManager, rootActor);
    }

    public CompositeActor okButton;

    /**
     * Starts null and then holds the LanguageItem whose select() ran last, either from a tap or
     * from open matching the current language.
     */
    private LanguageItem selectedItem = null;
    public com.badlogic.gdx.scenes.scene2d.ui.Table table;
    public com.badlogic.gdx.scenes.scene2d.ui.ScrollPane scrollPane;

    @Override
    public void init(CompositeActor rootActor) {
        super.init(rootActor);
        table = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        table.top();
        scrollPane = new com.badlogic.gdx.scenes.scene2d.ui.ScrollPane(table);
        // Horizontal scrolling is off and vertical scrolling stays on, so a long list only scrolls
        // up and down. table.top() keeps a short list pinned to the top of the pane.
        scrollPane.setScrollingDisabled(true, false);

        CompositeActor container = (CompositeActor) actor.getItem("container");
        container.addActor(scrollPane);
        // The pane is sized to the container only once, here in init.
        scrollPane.setSize(container.getWidth(), container.getHeight());

        okButton = (CompositeActor) actor.getItem("okBtn");

        okButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Taps on OK are ignored while nothing is selected, so onConfirm never reads a
                // null selectedItem.
                if (selectedItem != null) {
                    getUnderwaterGame().dialogManager.confirmDialog.showConfirm(MessageDispatcher.localize("$CD_CHANGE_LANGUAGE_DIALOG_TEXT"), MessageDispatcher.localize("$CD_CHANGE_LANGUAGE_DIALOG_TITLE"), new ConfirmDialog2.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // The language is written and saved before RESTART_APP is sent, so the
                            // choice is already stored when the restart is requested. Cancelling
                            // leaves everything unchanged.
                            PlayerData.setLanguage(selectedItem.getId());
                            getUnderwaterGame().dataSource.markDirty();
                            getUnderwaterGame().dataSource.save();
                            MessageDispatcher.sendEmpty("RESTART_APP");

                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    // The list dialog closes right after the confirmation is requested, without
                    // waiting for the answer. onConfirm still reads selectedItem, which this close
                    // does not reset.
                    LanguageSelectDialog.this.close();
                }
            }
        });
    }

    @Override
    public void open() {

        // Clearing first stops repeated opens from stacking a second copy of every language item.
        table.clear();

        super.open();
        for (int iterator = 0; iterator < getUnderwaterGame().saveData.languageCodes.size; iterator++) {
            final CompositeActor item = getUnderwaterGame().stage.createActor("languageItem");

            // Each row entry is a new actor built from the "languageItem" library item and wrapped
            // with the language record looked up by its code in saveData.languages.
            final LanguageItem langItem = new LanguageItem(item, getUnderwaterGame().saveData.languages.get(getUnderwaterGame().saveData.languageCodes.get(iterator)));
            item.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                @Override
                public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // The previous item is deselected before the tapped one is selected, so only
                    // one highlight remains. Tapping the already selected item just selects it
                    // again.
                    if (selectedItem != null) {
                        selectedItem.deselect();
                    }
                    langItem.select();
                    selectedItem = langItem;
                }
            });

            // The item whose code equals PlayerData.getLanguage2() starts selected, so pressing OK
            // without tapping confirms the current language again.
            if (PlayerData.getLanguage2().equals(getUnderwaterGame().saveData.languageCodes.get(iterator))) {
                langItem.select();
                selectedItem = langItem;
            } else {
                langItem.deselect();
            }
            // With codes at indices 0 to 4, row() runs after 1 and 3, which gives the rows [0,1],
            // [2,3] and [4].
            table.add(item);
            // two language items per row
            if (iterator % 2 != 0) table.row();

        }

    }


}
