/*
 * Fills one row of the mining menu for a building passed as an entry of building and a number,
 * which the floor label shows in parentheses. init picks the label text and icon by blueprint,
 * shows boost, level and area, keeps the electricity figure only for the oil building, and builds
 * a horizontally scrolling list of what the building yields. Mining stations list the material
 * chances of their segment, ignoring dirt, with one unknown item holding the remainder. While
 * registered with MessageDispatcher, electricity change messages redraw the "using/produced"
 * label; dispose unregisters.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.gartevik.demolisher.Prefs;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.gartevik.demolisher.logic.MineLogic;
import com.gartevik.demolisher.logic.building.scripts.ChemistryMiningBuildingScript;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.MapSorter;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MiningInfoScript implements MessageObserver, IActorScript {

    private CompositeActor rootActor;

    /**
     * Key is the building; the value is only printed next to the floor title.
     */
    private Map.Entry<BuildingVO, Integer> buildingEntry;
    private Table table;
    private Label electricityLabel;
    /**
     * Pixel padding between list cells, converted to world width where used.
     */
    private int cellPadding = 10;

    public MiningInfoScript(Map.Entry<BuildingVO, Integer> entry) {
        this.buildingEntry = entry;
        MessageDispatcher.register(this);
    }

    @Override
    public void init(CompositeActor root) {
        rootActor = root;
        final BuildingVO building = buildingEntry.getKey();
        Label flrLabel = (Label) root.getItem("floorLbl");
        Image icon = (Image) root.getItem("icon");
        // Only the three known blueprints set a title and icon; other blueprints keep whatever the
        // layout holds.
        if (isMining()) {
            flrLabel.setText(MessageDispatcher.localize("$O2D_LBL_MINING_FLOOR") + " (" + buildingEntry.getValue() + ")");
            icon.setDrawable(new TextureRegionDrawable(MessageDispatcher.getGame().projectManager.getTextureRegion("ui-main-mining-building-icon")));
        } else if (isChemistryMining()) {
            flrLabel.setText(MessageDispatcher.localize("$O2D_LBL_CHEMISTRY_MINING") + " (" + buildingEntry.getValue() + ")");
            icon.setDrawable(new TextureRegionDrawable(MessageDispatcher.getGame().projectManager.getTextureRegion("ui-main-mine-chemistry-building-icon")));
        } else if (isOil()) {
            flrLabel.setText(MessageDispatcher.localize("$O2D_LBL_OIL_MINING") + " (" + buildingEntry.getValue() + ")");
            icon.setDrawable(new TextureRegionDrawable(MessageDispatcher.getGame().projectManager.getTextureRegion("ui-main-oil-mining-building-icon")));
        }

        Label boostedLabel = (Label) root.getItem("boostedLbl");
        if (building.isBoostActive) {
            boostedLabel.setText(MessageDispatcher.localize("$O2D_LBL_BOOSTED"));
        } else {
            boostedLabel.setText("");
        }

        Label lvlLabel = (Label) root.getItem("lvlNum");
        // Level and area are stored from zero, so 1 is added for display, e.g. segmentIndex 4
        // shows area 5.
        lvlLabel.setText(Integer.toString(building.currentLevel + 1));

        Label areaLabel = (Label) root.getItem("areaNumLbl");
        areaLabel.setText(Integer.toString(building.segmentIndex + 1));

        CompositeActor electricityItem = (CompositeActor) root.getItem("electricityItem");
        // Only the oil building keeps the electricity item; the others remove it from the row,
        // which also leaves electricityLabel null.
        if (!isOil()) {
            electricityItem.remove();
        } else {
            electricityLabel = (Label) electricityItem.getItem("elecLbl");
            int producingElectricity = (int) getProducedElectricity(MessageDispatcher.getGame().getGameScreen().getBuildingLayout().variables);
            int usingElectricity = getElectricityUsage();
            // Shown as usage over production, e.g. "3/10".
            electricityLabel.setText(Integer.toString(usingElectricity) + "/" + Integer.toString(producingElectricity));
        }

        buildMineInfoList();

        CompositeActor visitBtn = (CompositeActor) root.getItem("visitBtn");
        visitBtn.addScript(new PressFeedbackScript());
        visitBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                // Moves the map to the building's segment before closing the menu.
                MessageDispatcher.getGame().getGameScreen().mapView.moveToBuildingSegment(building.segmentIndex);
                MessageDispatcher.getGame().dialogManager.miningMenuDialog.close();
            }
        });
    }

    /**
     * Creates a new table inside a scroll pane sized to the "container" item and adds one item per
     * yield. Vertical scrolling is off, so the list only scrolls sideways.
     */
    private void buildMineInfoList() {

        table = new Table();

        CompositeActor container = (CompositeActor) rootActor.getItem("container");

        ScrollPane scrollPane = new ScrollPane(table);

        scrollPane.setScrollingDisabled(false, true);
        scrollPane.setWidth(container.getWidth());
        scrollPane.setHeight(container.getHeight());

        container.addActor(scrollPane);

        BuildingVO buildingVo = buildingEntry.getKey();

        if (isMining()) {
            MineLogic mineLogic = MessageDispatcher.getGame().getGameScreen().getMine();
            // Probabilities are fractions per material for the building's zone and segment, sorted
            // so the most likely materials come first.
            HashMap<String, Float> probabilities = mineLogic.getMaterialProbabilities(mineLogic.getZoneForSegment(buildingVo.segmentIndex), buildingVo.segmentIndex);
            probabilities = MapSorter.sortByValueDescending(probabilities);

            float dirtChance = 0;
            // Dirt chance is turned into percent, e.g. 0.5 becomes 50; without a dirt entry it
            // stays 0.
            if (probabilities.get("dirt") != null) dirtChance = probabilities.get("dirt") * 100;
            float totalChance = 0;

            for (String material : probabilities.keySet()) {
                if (material.equals("dirt")) continue;
                // share of the material among the non-dirt blocks, in percent
                float chance = (probabilities.get(material) * 100F * 100F) / (100F - dirtChance);
                // Materials below 11 percent of the non-dirt share get no item of their own; their
                // share ends up in the unknown item.
                if (chance < 11) continue;
                CompositeActor item = MessageDispatcher.getGame().stage.createActor("mineInfoItem");
                item.addScript(new ProgressLabelScript(material, chance));
                table.add(item).padLeft(GameContext.pixelsToWorldWidth(cellPadding));
                totalChance += chance;
            }
            // The unknown item gets what the listed materials leave, e.g. 40 and 35 listed give
            // 25.
            addUnknownItem(100 - totalChance);
        } else if (isChemistryMining()) {
            CompositeActor item = MessageDispatcher.getGame().stage.createActor("mineInfoItem");
            // For chemistry mining the building's progress data has to be a ChemicalProgress; the
            // cast fails on any other type.
            ChemistryMiningBuildingScript.ChemicalProgress chemicalProgress = (ChemistryMiningBuildingScript.ChemicalProgress) buildingVo.progressData;
            item.addScript(new ProgressLabelScript(chemicalProgress.chemicalName, 100F));
            table.add(item).padLeft(GameContext.pixelsToWorldWidth(cellPadding));
        } else if (isOil()) {
            CompositeActor item = MessageDispatcher.getGame().stage.createActor("mineInfoItem");
            item.addScript(new ProgressLabelScript("oil-barell", 100F));
            table.add(item).padLeft(GameContext.pixelsToWorldWidth(cellPadding));
        }
    }

    private void addUnknownItem(float chance) {
        CompositeActor item = MessageDispatcher.getGame().stage.createActor("mineUnknownItem");
        Label label = (Label) item.getItem("text");
        // Locale.US with "%.0f" rounds to a whole number with no decimal separator, e.g. 24.6
        // shows "25%".
        label.setText((String.format(Locale.US, "%.0f", chance)) + "%");
        table.add(item).padLeft(GameContext.pixelsToWorldWidth(cellPadding)).padRight(GameContext.pixelsToWorldWidth(cellPadding));
    }

    @Override
    public void act(float delta) {
    }

    @Override
    public void dispose() {
        // Unregistering stops electricity messages once the row is discarded.
        MessageDispatcher.unregister(this);
    }

    @Override
    public String[] getMessages() {
        return new String[]{
                "USING_ELECTRICITY_AMOUNT_CHANGED",
                "PRODUCED_ELECTRICITY_AMOUNT_CHANGED",
        };
    }

    @Override
    public void onMessage(String type, Object payload) {
        // Only rows that kept the electricity label, the oil building, are updated; the rest
        // ignore the message.
        if (type.equals("USING_ELECTRICITY_AMOUNT_CHANGED") || type.equals("PRODUCED_ELECTRICITY_AMOUNT_CHANGED")) {
            if (electricityLabel != null) {
                int producingElectricity = (int) getProducedElectricity((Prefs) payload);
                int usingElectricity = getElectricityUsage();
                electricityLabel.setText(Integer.toString(usingElectricity) + "/" + Integer.toString(producingElectricity));
            }
        }
    }

    private int getElectricityUsage() {
        BuildingVO building = buildingEntry.getKey();
        // Usage comes from the "electricityUsage" entry of the blueprint's upgrade config at the
        // building's current level.
        return MessageDispatcher.getGame().saveData.buildingData.blueprints.get(building.blueprint).upgrades.get(building.currentLevel).config.getInt("electricityUsage");
    }

    private float getProducedElectricity(Prefs storage) {
        // Reads "producedElectricity" from Prefs, falling back to 0 when no value is stored.
        return Prefs.getValueOrDefault("producedElectricity", 0f);
    }

    private boolean isChemistryMining() {
        return buildingEntry.getKey().blueprint.equals("chemistry_mining_station");
    }

    private boolean isMining() {
        return buildingEntry.getKey().blueprint.equals("mining_station");
    }

    private boolean isOil() {
        return buildingEntry.getKey().blueprint.equals("oil-building");
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[]{};
    }
}
