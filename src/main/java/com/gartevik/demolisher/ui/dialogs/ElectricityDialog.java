/*
 * Lists the buildings that take part in electricity and shows usage against production on a
 * progress bar. Opening rebuilds the list from the building layout and reads both totals from the
 * layout's variables. The dialog registers with MessageDispatcher in its constructor, and
 * onMessage updates the bar from the Prefs sent with each usage or production change, so the bar
 * follows changes while the list is rebuilt only on open.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.Prefs;
import com.gartevik.demolisher.actorscripts.BuildingPanel;
import com.gartevik.demolisher.actorscripts.ProgressBarScript;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.logic.building.scripts.BuildingScript;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class ElectricityDialog extends ScrollableDialog implements MessageObserver {

    private CompositeActor progressBar;
    private ProgressBarScript progressScript;

    public ElectricityDialog(DialogManager dialogManager, CompositeActor dialog) {
        super(dialogManager, dialog);
        // Registering in the constructor means messages can arrive before init has created
        // progressScript.
        MessageDispatcher.register(this);
    }

    @Override
    public void init(CompositeActor dialog) {
        super.init(dialog);

        progressBar = (CompositeActor) dialog.getItem("progressBar");

        progressScript = new ProgressBarScript(MessageDispatcher.getGame());
        progressBar.addScript(progressScript);
    }

    /**
     * Rebuilds the table and reads the totals, then opens the dialog itself.
     */
    public void refreshBuildings(Array<BuildingScript> buildings) {
        table.clear();

        int j=0;

        for (int i = 0; i < buildings.size; i++) {

            // mining stations below level 7 are not listed
            if(buildings.get(i).getBlueprint().id.equals("mining_station") && buildings.get(i).getLevel() < 7 ){
                continue;
            }

            CompositeActor tableItemActor = getUnderwaterGame().stage.createActor("electricityDialogItem");
            new BuildingPanel(tableItemActor, buildings.get(i));
            // The first added row gets 15 units of top padding and the rest 10; if the first
            // building is a skipped level-5 mining station, the next one added still gets 15.
            table.add(tableItemActor).padTop(j == 0 ? 15 : 10).row();
            j++;
        }

        Prefs prefs = getUnderwaterGame().getGameScreen().getBuildingLayout().variables;
        float producedElectricity = prefs.getValueOrDefault("producedElectricity", 0f);
        prefs = getUnderwaterGame().getGameScreen().getBuildingLayout().variables;
        float usingElectricity = prefs.getValueOrDefault("usingElectricity", 0f);
        // Both totals default to 0 when missing and are cast to int, which drops the fraction:
        // 12.7 becomes 12.
        progressScript.setProgress((int) usingElectricity, (int) producedElectricity);

        super.open();
    }

    @Override
    public void open() {
        refreshBuildings(getUnderwaterGame().getGameScreen().getBuildingLayout().getElectricityBuildings());
        super.open();
        game.updateOverlayZIndex();
        game.updateOverlayZIndex();
    }

    @Override
    public String[] getMessages() {
        return new String[]{
                "USING_ELECTRICITY_AMOUNT_CHANGED",
                "PRODUCED_ELECTRICITY_AMOUNT_CHANGED"
        };
    }

    @Override
    public void onMessage(String type, Object data) {
        // The payload must be a Prefs holding the same two keys; a missing key counts as 0.
        if (type.equals("USING_ELECTRICITY_AMOUNT_CHANGED") || type.equals("PRODUCED_ELECTRICITY_AMOUNT_CHANGED")) {
            Prefs prefs = ((Prefs) data);
            float producedElectricity = prefs.getValueOrDefault("producedElectricity", 0f);
            float usingElectricity = prefs.getValueOrDefault("usingElectricity", 0f);
            progressScript.setProgress((int) usingElectricity, (int) producedElectricity);
        }
    }

    @Override
    public MessageMode[] getModes() {
        // An empty array: no message modes are requested.
        return new MessageMode[0];
    }

    @Override
    public void close() {
        super.close();
    }
}
