/*
 * Building dialog for a chemistry mining building, where the player picks a chemical and watches
 * its mining progress. The constructor takes child actors from the body that createBody built,
 * attaches a progress bar tied to the script's active key, and hides the info panels. "Search"
 * opens the chemical list. Choosing a chemical stores it on the script and calls showMiningInfo,
 * which fills in the panels and restarts the progress bar. The cancel button clears the chemical,
 * hides the panels and clears the progress bar.
 */
package com.gartevik.demolisher.ui.dialogs.buildings;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.gartevik.demolisher.actorscripts.PressFeedbackScript;
import com.gartevik.demolisher.actorscripts.ProgressBarScript2;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.ChemicalConfigVO;
import com.gartevik.demolisher.logic.building.scripts.ChemistryMiningBuildingScript;
import com.gartevik.demolisher.ui.dialogs.ChemistryResourceDialog;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.ImageUtils;
import com.gartevik.demolisher.util.TimeCache;
import com.gartevik.demolisher.util.UiTextureCache;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class ChemistryMiningDialog extends BasicBuildingDialog<ChemistryMiningBuildingScript> {
    private CompositeActor miningProgressBar;
    private ProgressBarScript2 progressScript;
    private CompositeActor infoView;
    private final CompositeActor resContainer;
    private Image icon;
    private CompositeActor cancelBtn;
    private final Label itemName;
    private Label speedInfo;
    private CompositeActor body2;

    public ChemistryMiningDialog(ChemistryMiningBuildingScript buildingScript) {
        super(buildingScript);

        // This relies on createBody having already assigned body2 by the time the constructor body
        // runs.
        miningProgressBar = (CompositeActor) body2.getItem("miningProgressBar");

        // The bar is bound to whatever key the script holds at construction. showMiningInfo later
        // restarts it with the current key.
        progressScript = new ProgressBarScript2(MessageDispatcher.getGame(), buildingScript, getScript().getActiveKey());

        miningProgressBar.addScript(progressScript);

        infoView = (CompositeActor) body2.getItem("infoView");
        resContainer = (CompositeActor) body2.getItem("resContainer");

        icon = (Image) infoView.getItem("icon");
        cancelBtn = (CompositeActor) infoView.getItem("cancelBtn");
        cancelBtn.addScript(new PressFeedbackScript());

        cancelBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super
                        .clicked(event, x, y);

                // The chemical is cleared on the script first, then the view is hidden so it
                // matches.
                getScript().resetChemical();
                infoView.setVisible(false);
                resContainer.setVisible(false);

                progressScript.clear();
            }
        });

        itemName = (Label) resContainer.getItem("itemName");

        speedInfo = (Label) resContainer.getItem("speedInfo");

        // Both panels start hidden and are shown only when showMiningInfo gets a chemical.
        infoView.setVisible(false);
        resContainer.setVisible(false);
    }

    @Override
    public void init() {
        super.init();
    }


    public void showMiningInfo(ChemicalConfigVO vo) {
        // A null chemical leaves the view unchanged.
        if (vo != null) {
            infoView.setVisible(true);
            resContainer.setVisible(true);

            float speed = script.speedMultiplier3;
            // Mining time is the chemical's base time divided by the building's speed multiplier,
            // cut down to a whole number. For example, a time of 120 at speed 1.5 gives 80.
            int miningTime = (int) (vo.time / speed);

            speedInfo.setText(MessageDispatcher.localize("$BLD_CHEMICAL_MINING_INFO", vo.getMiningSpeed(), TimeCache.formatLargeDuration(miningTime)));
            itemName.setText(vo.getTitle());

            TextureRegion region = UiTextureCache.findRegion(vo.name);

            // If the chemical's name has no texture region, the icon keeps its previous image and
            // position.
            if (region != null) {
                ImageUtils.applyRegion(icon, region);
                GameContext.pixelsToWorldHeight(30.0f);
                // Centers the icon vertically within the info view, using the size it has after
                // the region is applied.
                icon.setY((infoView.getHeight() / 2) - (icon.getHeight() / 2));
            }

            // The total is set before restart, so the bar's new run measures against the new
            // mining time.
            progressScript.setTotal(miningTime);
            progressScript.restart(getScript().getActiveKey());
        }
    }

    @Override
    protected CompositeActor createBody() {
        body2 = MessageDispatcher.getGame().stage.createActor("chemistryMiningBody");
        return body2;
    }

    @Override
    public void onButtonClicked(String action) {
        // Only "Search" is handled here. Every other action goes to the base dialog.
        if (action.equals("Search")) {
            MessageDispatcher.getGame().dialogManager.recipeListPopupDialog.showChemicals(script, new ChemistryResourceDialog.ChemicalCallback() {
                @Override
                public void onChemicalSelected(ChemicalConfigVO vo) {
                    getScript().setChemical(vo);
                    showMiningInfo(vo);
                }
            });
        } else {
            super.onButtonClicked(action);
        }
    }

    public ProgressBarScript2 getProgressScript() {
        return progressScript;
    }
}
