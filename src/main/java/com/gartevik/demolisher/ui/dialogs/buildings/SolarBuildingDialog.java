/*
 * Shows a solar building's dialog whose single value label is set to the script's capacity each
 * time the dialog is refreshed or activated.
 */
package com.gartevik.demolisher.ui.dialogs.buildings;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.logic.building.scripts.SolarBuildingScript;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class SolarBuildingDialog extends BasicBuildingDialog<SolarBuildingScript> {
    private CompositeActor body5;
    private SolarBuildingScript solarScript;
    private Label outputLabel;

    public SolarBuildingDialog(SolarBuildingScript script) {
        super(script);
    }

    @Override
    protected CompositeActor createBody() {
        body5 = MessageDispatcher.getGame().stage.createActor("solarBuildingDialog");
        upgrade();
        return body5;
    }

    /**
     * This only binds the script and the value label. createBody calls it and refresh reads both
     * fields, so createBody must run first.
     */
    private void upgrade() {
        solarScript = (SolarBuildingScript) script;
        outputLabel = (Label) body5.getItem("val");
    }

    @Override
    public void refresh(){
        super.refresh();
        outputLabel.setText(""+solarScript.getCapacity());
    }

    @Override
    public void activate() {
        super.activate();
        refresh();
    }
}
