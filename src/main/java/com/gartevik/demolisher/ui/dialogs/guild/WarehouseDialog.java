/*
 * Lists every exchangeable, unlocked material as a grid of tiles inside a scroll pane, with a
 * detail panel for the selected one. Each open rebuilds the grid, creating a WarehouseItem script
 * per tile and recording it in `itemMap` by material id, then selects the first plain material.
 * Tiles call back into the dialog to change the selection. The slider in the detail panel writes
 * its value into the selected tile's label and amount and into the shared MaterialRequestScript.
 */
package com.gartevik.demolisher.ui.dialogs.guild;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.actorscripts.SliderScript;
import com.gartevik.demolisher.data.vo.MaterialVO;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.ui.dialogs.BaseDialog;
import com.gartevik.demolisher.util.Log2;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

import java.util.HashMap;

public class WarehouseDialog extends BaseDialog {

    private CompositeActor root;
    private CompositeActor container;
    private CompositeActor selectedItem;
    /**
     * Keyed by material id. Entries are overwritten on each rebuild and never removed.
     */
    private HashMap<String, WarehouseItem> itemMap;
    private Table itemTable;
    private ScrollPane scrollPane;

    private SliderScript amountChanger;
    private CompositeActor amountChangerActor;

    private MaterialRequestScript requestScript;

    private CompositeActor selectedActor;
    private String selectedMaterialId;
    /**
     * Used both as the slider's upper bound and as the starting amount of every new tile.
     */
    private final int maxAmount = 5000;

    public WarehouseDialog(DialogManager dialogManager, CompositeActor window) {
        super(dialogManager, window);
        itemMap = new HashMap<String, WarehouseItem>();
    }

    @Override
    public void init(CompositeActor window) {
        super.init(window);
        root = window;
        container = (CompositeActor) window.getItem("container");

        selectedItem = (CompositeActor) window.getItem("selectedItem");

        requestScript = new MaterialRequestScript(getUnderwaterGame());
        // Adding the script runs its init, which finds the panel's label, image and button, so
        // setMaterial can be called afterwards.
        selectedItem.addScript(requestScript);
        itemTable = new Table();

        scrollPane = new ScrollPane(itemTable);
        scrollPane.setFillParent(true);
        scrollPane.setWidth(container.getWidth());
        scrollPane.setHeight(container.getHeight());
        container.addActor(scrollPane);

        amountChanger = new SliderScript();
        amountChangerActor = ((CompositeActor) selectedItem.getItem("amountChanger"));
        amountChangerActor.addScript(amountChanger);

        amountChanger.setMaxValue(maxAmount);
        amountChanger.addChangeListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // With no selected tile, only the request amount is updated. Otherwise the tile's
                // count label and stored amount follow the slider too, so `selectedMaterialId`
                // must be a key of `itemMap`.
                int val = amountChanger.getValue();
                if (selectedActor != null) {
                    Label label = (Label) selectedActor.getItem("countLbl");
                    label.setText("" + val);
                    itemMap.get(selectedMaterialId).amount = val;
                }
                requestScript.setAmount(val);
                Log2.log("val = ", val);
            }
        });
    }

    private void populateItems() {
        // The table is emptied, and each key gets a fresh tile whose amount starts at `maxAmount`,
        // so amounts set in an earlier opening do not carry over.
        itemTable.clear();

        Array<String> finalKeys = new Array<String>();
        Array<String> craftableKeys = new Array<String>();

        for (String key : getUnderwaterGame().saveData.materials.keySet()) {
            if (finalKeys.contains(key, false)) continue;
            MaterialVO material = getUnderwaterGame().saveData.materials.get(key);
            // Skips materials without the "exchangeable" tag and those that game data reports as
            // locked. The rest are split by the "craft" tag.
            if (!material.getTags().contains("exchangeable", false)) continue;
            if (getUnderwaterGame().gameData.isLocked(key)) {
                continue;
            }

            if (material.getTags().contains("craft", false)) {
                craftableKeys.add(key);
            } else {
                finalKeys.add(key);
            }
        }

        int size = 0;

        // plain materials first, craftable ones after, three per row
        for (int i = 0; i < finalKeys.size; i++) {
            CompositeActor item = getUnderwaterGame().stage.createActor("warehouseItem");
            WarehouseItem useee = new WarehouseItem(getUnderwaterGame(), finalKeys.get(i), requestScript, maxAmount);
            item.addScript(useee);
            itemMap.put(finalKeys.get(i), useee);
            // `size` counts tiles across both loops, so the row break falls on every third tile
            // overall. For example, with `size` 2 the third tile ends the row, and craftable tiles
            // continue a partly filled last row.
            if ((size + 1) % 3 == 0) {
                itemTable.add(item).row();
            } else {
                itemTable.add(item);
            }
            size++;
        }

        for (int i = 0; i < craftableKeys.size; i++) {
            CompositeActor item = getUnderwaterGame().stage.createActor("warehouseItem");
            WarehouseItem useee = new WarehouseItem(getUnderwaterGame(), craftableKeys.get(i), requestScript, maxAmount);
            item.addScript(useee);
            itemMap.put(craftableKeys.get(i), useee);

            if ((size + 1) % 3 == 0) {
                itemTable.add(item).row();
            } else {
                itemTable.add(item);
            }
            size++;
        }
        // Requires at least one plain material. The first one becomes the selection, its amount is
        // loaded into the slider, and its tile and id are recorded so slider changes go to it.
        requestScript.setMaterial(finalKeys.get(0));
        selectMaterial(finalKeys.get(0));

        WarehouseItem item = itemMap.get(finalKeys.get(0));
        amountChanger.setValue(item.amount);
        selectedActor = item.getRoot();
        selectedMaterialId = item.getMaterialId();
        scrollPane.invalidateHierarchy();
    }

    /**
     * Hides every tile's glow, then shows the one for `materialId`, which must be in `itemMap`.
     */
    public void selectMaterial(String materialId) {
        for (String key : itemMap.keySet()) {
            WarehouseItem item = itemMap.get(key);
            item.setGlowVisible(false);
        }

        WarehouseItem item = itemMap.get(materialId);
        item.setGlowVisible(true);
    }

    @Override
    public void open() {
        // The grid is rebuilt before the base class opens the dialog.
        populateItems();
        super.open();
    }

    @Override
    public void close() {
        super.close();
    }

    public void setSelectedActor(CompositeActor selectedActor) {
        this.selectedActor = selectedActor;
    }

    public void setSelectedMaterialId(String selectedMaterialId) {
        this.selectedMaterialId = selectedMaterialId;
    }

    /**
     * Sets the slider's current value, not its bound. Tiles pass their stored amount here when
     * clicked.
     */
    public void setMaxAmount(int amount) {
        amountChanger.setValue(amount);
    }

    /**
     * Opening also repopulates, so the selection and the amounts start over.
     */
    public void setRequestMode(MaterialRequestScript.RequestMode mode) {
        requestScript.setMode(mode);
        open();
    }
}
