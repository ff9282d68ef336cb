/*
 * Keeps a building's info panel in step with one building script: it reads the panel's child
 * actors, fills in name, level, position and electricity usage, and wires the on/off toggle and
 * the visit button. The constructor calls refresh, and refresh can be called again later to
 * re-read the data. The first call is the only one that creates the toggle script and adds
 * listeners. Later calls reuse that script and only rewrite labels and colours. The usage label's
 * colour marks the state: cyan when the building is activated, red when it is not.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.logic.building.scripts.BuildingScript;
import com.gartevik.demolisher.logic.building.scripts.BuildingScriptHandler;
import com.gartevik.demolisher.logic.building.scripts.TopgroundBuildingScript;
import com.gartevik.demolisher.logic.building.scripts.UndergroundBuildingScript;
import com.gartevik.demolisher.util.PaletteColors;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class BuildingPanel {
    private CompositeActor root;

    private CompositeActor visitButton;
    private CompositeActor toggleButton;

    private Label nameLabel;
    private Label levelLabel;
    private Label positionLabel;
    private Label usageLabel;

    /**
     * Stays null until the first refresh, so its null state is how refresh tells the first call
     * from later ones.
     */
    private ToggleLayerScript toggleScript;

    private BuildingScript building;

    public BuildingPanel(CompositeActor root, BuildingScript building) {
        this.root = root;
        this.building = building;
        refresh();

    }

    public void refresh() {
        visitButton = (CompositeActor) root.getItem("visitBtn");
        toggleButton = (CompositeActor) root.getItem("onOffToggle");

        nameLabel = (Label) root.getItem("buildingName");
        levelLabel = (Label) root.getItem("lvlLbl");
        positionLabel = (Label) root.getItem("positionLbl");
        usageLabel = (Label) root.getItem("usageLbl");

        boolean firstRefresh = toggleScript == null;
        if (firstRefresh) {
            toggleScript = new ToggleLayerScript();
            toggleButton.addScript(toggleScript);
        }

        // getting initial data
        boolean isActivated = MessageDispatcher.getGame().gameData.isBuildingActivated(building.getBuilding().uID);
        // The toggle's "on" state is the inverse of activation, so an activated building leaves
        // the toggle off.
        toggleScript.setOn(!isActivated);
        if (isActivated) {
            showActive();
        } else {
            showInactive();
        }

        nameLabel.setText(building.getBlueprint().name);
        // Levels are stored from zero and shown from one, so level 0 reads "1".
        levelLabel.setText("" + (building.getLevel() + 1));
        // Blueprint type 0 takes the topground branch and every other type the underground one, so
        // the cast needs the script class to match its blueprint type.
        if (building.getBlueprint().type == 0) {
            positionLabel.setText(((TopgroundBuildingScript) building).getFloor() + " floor");
        } else {
            positionLabel.setText("" + (((UndergroundBuildingScript) building).getLevel2() + 1));
        }

        // Usage is read from the upgrade entry at the current level index, so upgrades needs an
        // entry for each level the building can reach.
        usageLabel.setText("" + building.getBlueprint().upgrades.get(building.getLevel()).config.getInt("electricityUsage"));

        // Listeners are added once; later refreshes only update the shown data.
        if (!firstRefresh) {
            return;
        }

        toggleButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                float electricityUsage = building.getBlueprint().upgrades.get(building.getLevel()).config.getInt("electricityUsage");

                // Toggle off means activated: the click runs the handler's update, flips the
                // toggle and paints the panel inactive.
                if (!toggleScript.isOn()) {
                    ((BuildingScriptHandler) building).onUpdate();
                    toggleScript.toggle();
                    showInactive();
                } else {
                    // Reactivation happens only when the handler reports it is finished; otherwise
                    // the click changes nothing.
                    if (((BuildingScriptHandler) building).isFinished()) {
                        toggleScript.toggle();
                        showActive();
                    }
                }
            }
        });

        visitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Like refresh, this rewrites the position label with the same type split, then
                // scrolls the map to that floor or underground level.
                if (building.getBlueprint().type == 0) {
                    positionLabel.setText(((TopgroundBuildingScript) building).getFloor() + " floor");
                    MessageDispatcher.getGame().getGameScreen().mapView.moveToBuildingSegment(((TopgroundBuildingScript) building).getFloor());
                } else {
                    MessageDispatcher.getGame().getGameScreen().mapView.moveToBuildingSegment(((UndergroundBuildingScript) building).getLevel2());
                    positionLabel.setText((((UndergroundBuildingScript) building).getLevel2() + 1) + "");
                }

                // Closes the electricity usage dialog once the map has moved to the building.
                MessageDispatcher.getGame().dialogManager.electricityUsageDialog.close();
            }
        });

    }

    public void showInactive() {
        usageLabel.setColor(PaletteColors.RED);
    }

    public void showActive() {
        usageLabel.setColor(PaletteColors.CYAN);
    }
}
