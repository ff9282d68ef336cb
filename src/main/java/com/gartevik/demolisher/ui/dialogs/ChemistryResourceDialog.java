/*
 * Lists every chemical in a mining building's configuration so the player can choose one. init
 * sets the localized title. Each call to showChemicals opens the dialog and rebuilds the rows, one
 * per chemical. Each row carries a ChemicalLearnScript holding that chemical's config and the
 * caller's callback, so the selection is reported from the row script.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.gartevik.demolisher.actorscripts.ChemicalLearnScript;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.ChemicalConfigVO;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.logic.building.scripts.ChemistryMiningBuildingScript;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class ChemistryResourceDialog extends ScrollableDialog {

	public ChemistryResourceDialog (DialogManager dialogManager, CompositeActor dialogActor) {
		super(dialogManager, dialogActor);
	}

	@Override
	public void init (CompositeActor compositeActor) {
		super.init(compositeActor);

		com.badlogic.gdx.scenes.scene2d.ui.Label title = compositeActor.getItem("title", com.badlogic.gdx.scenes.scene2d.ui.Label.class);
		title.setText(MessageDispatcher.localize("$O2D_LBL_CHOOSE_RESOURCE"));
	}

	public void showChemicals (ChemistryMiningBuildingScript miningBuildingScript, final ChemicalCallback chemicalCallback) {

		// The dialog opens before the table is cleared and refilled.
		open();

		table.clear();

		// Rows follow the iteration order of the chemicalsByName map's values.
		for (ChemicalConfigVO chemicalConfigVO : miningBuildingScript.getChemicalConfigs().chemicalsByName.values()) {

			CompositeActor buildingItem = getUnderwaterGame().stage.createActor("chemistryMiningItem");

			// Each row gets its own script instance, all sharing the one callback.
			ChemicalLearnScript chemicalLearnScript = new ChemicalLearnScript(chemicalConfigVO, chemicalCallback);
			buildingItem.addScript(chemicalLearnScript);
			table.add(buildingItem).row();

		}

	}

	public interface ChemicalCallback {
		public void onChemicalSelected (ChemicalConfigVO chemicalConfig);
	}

}
