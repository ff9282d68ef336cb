/*
 * Runs the warehouse screen, a four-tab dialog that lists owned materials, rare items, completed
 * discoveries and chests, with a detail panel under the grid for the selected item. init appends
 * the layout rows and wires the tab listener to the four show methods. Each show method clears the
 * table and the selection group, then rebuilds cells from saveData and gameData. The two material
 * tabs mark new materials as seen and refresh the tab notices through buildHeader. The tag filters
 * and the title share one slot: the first tab shows the filters and the other tabs show the title.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.gartevik.demolisher.actorscripts.ChestDialogScript;
import com.gartevik.demolisher.actorscripts.DiscoveryPanel;
import com.gartevik.demolisher.actorscripts.MaterialSellPanel;
import com.gartevik.demolisher.actorscripts.MaterialSlotScript;
import com.gartevik.demolisher.actorscripts.RareItemCraftScript;
import com.gartevik.demolisher.actorscripts.SlideLabelScript;
import com.gartevik.demolisher.actorscripts.WarehouseTagScript;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.MaterialVO;
import com.gartevik.demolisher.data.vo.WarehouseTagVO;
import com.gartevik.demolisher.data.vo.expedition.CaveData;
import com.gartevik.demolisher.data.vo.expedition.DiscoveryData;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.ui.tabs.TabGroup;
import com.gartevik.demolisher.ui.tabs.TabListener;
import com.gartevik.demolisher.util.ActorTint;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.widgets.ShadedGroup;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class WarehouseDialog extends AnimatedTableDialog {

    private TabGroup<SlideLabelScript> tabs;
    private com.badlogic.gdx.scenes.scene2d.Group selectedGroup;
    private com.badlogic.gdx.scenes.scene2d.ui.Label textLabel;
    /**
     * Slot scripts by material key. Each rebuild adds entries, and only removeItem removes them,
     * so highlightItem also reaches scripts from earlier builds.
     */
    private HashMap<String, MaterialSlotScript> itemScripts;
    /**
     * Material keys in the order their cells were added. showAllItems and showRareItems clear and
     * refill it, and removeItem and relayoutItems depend on that order.
     */
    private com.badlogic.gdx.utils.Array<String> selectedKeys;
    private com.badlogic.gdx.utils.Array<WarehouseTagScript> tags;
    private CompositeActor selectedItemActor;
    private CompositeActor selectedRareActor;
    public MaterialSellPanel selectedItemScript;
    public RareItemCraftScript selectedRareScript;
    private MaterialSlotScript.Listener itemClickListener;
    private CompositeActor titleActor;
    /**
     * titleHeight and tagsHeight are read once in init, so showTitle and hideTitle can restore an
     * actor they collapsed to zero height.
     */
    private float titleHeight;
    private float tagsHeight;
    private CompositeActor tagsContainer;
    private int swipeIndex = 0;
    private com.badlogic.gdx.math.Vector2 swipeVector = new com.badlogic.gdx.math.Vector2();
    /**
     * Categories whose tag button is highlighted. An empty array means showAllItems does no tag
     * filtering.
     */
    private com.badlogic.gdx.utils.Array<MaterialCategory> activeTags;

    public WarehouseDialog(DialogManager dialogManager, CompositeActor dialogActor) {
        super(dialogManager, dialogActor);
    }

    @Override
    public void init(CompositeActor actor) {
        super.init(actor);
        itemScripts = new HashMap<>();
        selectedKeys = new com.badlogic.gdx.utils.Array<>();
        activeTags = new com.badlogic.gdx.utils.Array<>();
        tags = new com.badlogic.gdx.utils.Array<>();
        // The order of these five tags sets their left-to-right order in setupTags.
        tags.add(new WarehouseTagScript(new WarehouseTagVO("resources", MaterialCategory.ORE.getTagName2())));
        tags.add(new WarehouseTagScript(new WarehouseTagVO("craftable", MaterialCategory.PRODUCABLE.getTagName2())));
        tags.add(new WarehouseTagScript(new WarehouseTagVO("chemistry", MaterialCategory.CHEM_MATERIAL.getTagName2())));
        tags.add(new WarehouseTagScript(new WarehouseTagVO("jewels", MaterialCategory.POLISHED_JEW.getTagName2())));
        tags.add(new WarehouseTagScript(new WarehouseTagVO("bio", MaterialCategory.ORGANIC.getTagName2())));
        setupTags();

        titleActor = (CompositeActor) rootActor.getItem("title");
        titleHeight = titleActor.getHeight();
        textLabel = (com.badlogic.gdx.scenes.scene2d.ui.Label) titleActor.getItem("text");
        // Align value 1 is center, so the pop-in scaling in markDismissed grows the title from its
        // middle.
        titleActor.setOrigin(1);

        // Rows are appended in this order: the tag row (added by setupTags), the title, whatever
        // buildLayout adds, the selected-item group, then the tab strip.
        layout.row();
        layout.add(titleActor).top().padTop(13f);
        buildLayout();
        selectedGroup = new com.badlogic.gdx.scenes.scene2d.Group();
        // The sell panel actor is built once and re-added to selectedGroup by each showAllItems.
        // The rare craft actor below is swapped in instead on the rare tab.
        selectedItemActor = getUnderwaterGame().stage.createActor("warehouseSelectedItem");
        selectedItemScript = new MaterialSellPanel(getUnderwaterGame());
        selectedItemActor.addScript(selectedItemScript);
        selectedGroup.addActor(selectedItemActor);
        selectedGroup.setWidth(selectedItemActor.getWidth());
        selectedGroup.setHeight(selectedItemActor.getHeight());
        layout.row();
        layout.add(selectedGroup).padBottom(GameContext.pixelsToWorldWidth(20f));

        selectedRareActor = getUnderwaterGame().stage.createActor("warehouseSelectedItemRare");
        selectedRareScript = new RareItemCraftScript(getUnderwaterGame());
        selectedRareActor.addScript(selectedRareScript);
        final CompositeActor tabsContainer = (CompositeActor) rootActor.getItem("tabs");
        tabs = new TabGroup<>(tabsContainer, SlideLabelScript.class);
        tabs.setListener(new TabListener() {
            @Override
            public void onTabSelected(int index) {
                // Tab indexes map to all items, rare items, explorations and chests. Any other
                // index is ignored.
                switch (index) {
                    case 0:
                        showAllItems();
                        break;
                    case 1:
                        showRareItems();
                        break;
                    case 2:
                        showExplorations();
                        break;
                    case 3:
                        showChests();
                        break;
                    default:
                        break;
                }
            }
        });
        layout.row();
        layout.add(tabs.getContainer()).bottom();
        itemClickListener = new MaterialSlotScript.Listener() {
            @Override
            public void onSelected(String key) {
                // Selecting dust plays no click sound, and selectItem also skips highlighting it.
                if (!key.equals("dust")) {
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");
                }
                selectItem(key);
            }
        };

    }

    private void setupTags() {
        tagsContainer = (CompositeActor) rootActor.getItem("tagsContainer");
        tagsHeight = tagsContainer.getHeight();
        CompositeActor item = null;
        for (int i = 0; i < tags.size; ++i) {
            final WarehouseTagScript tag = tags.get(i);
            item = MessageDispatcher.getGame().stage.createActor("warehouseTagBtn");
            item.addScript(tag);
            // Buttons sit side by side with a 13 px gap converted to world units. For example,
            // with a button width of 100 and a gap of 10, tag i sits at x = i * 110. Each button
            // is centred vertically in the container.
            item.setX(i * (item.getWidth() + GameContext.pixelsToWorldWidth(13)));
            item.setY((tagsContainer.getHeight() - item.getHeight()) * 0.5f);
            tagsContainer.addActor(item);
            item.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                @Override
                public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    // toggles the tag filter and rebuilds the item list
                    if (tag.isHighlighted()) {
                        tag.unhighlight();
                        // removeValue with false compares by equals, which for an enum constant
                        // matches only itself.
                        activeTags.removeValue(findMaterialCategory(tag.getTag().getTagName()), false);
                    } else {
                        tag.highlight();
                        activeTags.add(findMaterialCategory(tag.getTag().getTagName()));
                    }

                    // Any toggle, on or off, rebuilds the first tab's list with the new filter
                    // set.
                    showAllItems();
                }
            });
        }
        // item is null only when tags is empty, and then the tag row is not added to the layout.
        if (item != null) {
            layout.row();
            // The width covers all buttons and the gaps between them but no trailing gap. For
            // example, five buttons 100 wide with gap 10 give 5 * 110 - 10 = 540.
            tagsContainer.setWidth((item.getWidth() + GameContext.pixelsToWorldWidth(13)) * tags.size - GameContext.pixelsToWorldWidth(13));
            layout.add(tagsContainer).top().expandX().fillX().padTop(13f);
            layout.invalidateHierarchy();
        }
    }

    /**
     * Scans every category and returns the first whose tag name equals tagName. It returns null
     * when none does.
     */
    private MaterialCategory findMaterialCategory(String tagName) {
        for (MaterialCategory category : MaterialCategory.values()) {
            if (tagName.equals(category.getTagName2())) {
                return category;
            }
        }
        return null;
    }

    /**
     * Splits the materials that gameData reports as new into rare ones (tagged rare or dust) and
     * the rest, and lights each tab's notice from those counts. The explorations notice is always
     * off, and the chests notice follows the chest count. Every new key must exist in
     * saveData.materials.
     */
    public void buildHeader() {
        HashSet<String> currentItems = new HashSet<String>();
        HashSet<String> rareItems = new HashSet<String>();
        HashSet<String> productionItems = new HashSet<String>();
        HashSet<String> explorationalItems = new HashSet<String>();
        Iterator<String> iterator = getUnderwaterGame().gameData.getNewMaterials().iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            MaterialVO materialVO = getUnderwaterGame().saveData.materials.get(next);
            if (materialVO.getTags().contains("rare", false) || materialVO.getTags().contains("dust", false)) {
                rareItems.add(next);
            } else {
                currentItems.add(next);
            }
        }
        // current items
        tabs.getTypedTab(0).setNotice(currentItems.size() > 0);
        // rare items
        tabs.getTypedTab(1).setNotice(rareItems.size() > 0);
        // explorations
        tabs.getTypedTab(2).setNotice(false);
        // chests
        tabs.getTypedTab(3).setNotice(getUnderwaterGame().gameData.getChests().size > 0);
    }

    /**
     * Called from open(). It refreshes the notices, then rebuilds whichever tab is selected. Any
     * index outside 0 to 3 falls back to selecting tab 0.
     */
    private void refreshTab() {
        buildHeader();
        if (tabs.getSelectedIndex() == 0) {
            showAllItems();
        } else if (tabs.getSelectedIndex() == 1) {
            showRareItems();
        } else if (tabs.getSelectedIndex() == 2) {
            showExplorations();
        } else if (tabs.getSelectedIndex() == 3) {
            showChests();
        } else {
            tabs.selectTab(0);
        }
    }

    /**
     * Collapses the title to zero height and restores the tag row to its stored height. showTitle
     * does the reverse, so only one of the two takes space at a time.
     */
    private void hideTitle() {
        titleActor.setHeight(0f);
        titleActor.setVisible(false);
        tagsContainer.setHeight(tagsHeight);
        tagsContainer.setVisible(true);
    }

    private void showTitle() {
        titleActor.setHeight(titleHeight);
        titleActor.setVisible(true);
        tagsContainer.setHeight(0f);
        tagsContainer.setVisible(false);
    }

    /**
     * Builds the first tab in two passes: non-craftable owned materials first, then those tagged
     * craft. Both passes apply the tag filter and drop rare, real and dust materials. The first
     * listed item becomes the selection, and the grid is padded with placeholders.
     */
    public void showAllItems() {
        hideTitle();
        selectedKeys.clear();
        table.clear();
        selectedGroup.clearChildren();
        int idx = 0;
        HashMap<String, MaterialVO> craftableItems = new HashMap<String, MaterialVO>();
        for (String key : getUnderwaterGame().saveData.materials.keySet()) {
            // A material counts as owned only if gameData has an entry for it with a count above
            // zero.
            if (getUnderwaterGame().gameData.getMaterials().get(key) != null && getUnderwaterGame().gameData.getMaterials().get(key).getCount() > 0) {
                MaterialVO materialVO = getUnderwaterGame().saveData.materials.get(key);
                boolean hasTag = false;
                // Active filters are combined with OR, so one matching tag is enough.
                for (MaterialCategory category : activeTags) {
                    String tag = category.getTagName2();
                    if (materialVO.getTags().contains(tag, false)) {
                        hasTag = true;
                        break;
                    }
                }
                if (activeTags.size == 0 || hasTag ) {
                    if (!materialVO.getTags().contains("rare", false)  && !materialVO.getTags().contains("real", false) && !materialVO.getTags().contains("dust", false)) {
                        // craftable materials are listed after the others
                        if (materialVO.getTags().contains("craft", false)) {
                            craftableItems.put(key, materialVO);
                            continue;
                        }
                        CompositeActor itemSet = getUnderwaterGame().stage.createActor("warehouseItem");
                        MaterialSlotScript script = new MaterialSlotScript(getUnderwaterGame(), key, itemClickListener);
                        itemSet.addScript(script);
                        addIndexedCell(itemSet, idx);
                        itemScripts.put(key, script);
                        // The new-material badge is shown on this build only, because the material
                        // is marked seen as soon as its slot is built.
                        boolean notification = getUnderwaterGame().gameData.isMaterialNew(key);
                        script.setNotification(notification);
                        if (notification) {
                            getUnderwaterGame().gameData.markMaterialSeen(key);
                        }
                        selectedKeys.add(key);
                        // The first item listed becomes the selection: its name goes to the sell
                        // panel, it is highlighted, and the panel is shown.
                        if (idx == 0) {
                            selectedItemScript.showItem(getUnderwaterGame().saveData.materials.get(key).getName());
                            highlightItem(key);
                            showSelectedIcon();
                        }
                        idx++;
                    }
                }
            }
        }

        // Craftable items follow HashMap iteration order. One of them becomes the selection,
        // through selectItem, only when the first pass listed nothing.
        for (String key : craftableItems.keySet()) {
            MaterialVO materialVO = craftableItems.get(key);
            if (!materialVO.getTags().contains("rare", false) && !materialVO.getTags().contains("dust", false) && !materialVO.getTags().contains("real", false)) {
                CompositeActor itemSet = getUnderwaterGame().stage.createActor("warehouseItem");
                MaterialSlotScript script = new MaterialSlotScript(getUnderwaterGame(), key, itemClickListener);
                itemSet.addScript(script);
                addIndexedCell(itemSet, idx);
                itemScripts.put(key, script);
                boolean notification = getUnderwaterGame().gameData.isMaterialNew(key);
                script.setNotification(notification);
                if (notification) {
                    getUnderwaterGame().gameData.markMaterialSeen(key);
                }
                selectedKeys.add(key);
                if (idx == 0) {
                    selectItem(key);
                }
                idx++;
            }
        }

        // With nothing listed, the sell panel is hidden.
        if (idx == 0) {
            showEmptySelection();
        }

        // fill the grid up with disabled placeholder slots
        if (idx < 8) {
            for (int i = idx; i < 9; ++i) {
                CompositeActor itemSet = getUnderwaterGame().stage.createActor("warehouseItemDisabled");
                ActorTint.tintRed(itemSet);
                addIndexedCell(itemSet, i);
            }
        }


        // clearChildren at the top detached the sell panel, so it is re-added here and the group
        // takes its height.
        selectedGroup.addActor(selectedItemActor);
        selectedGroup.setHeight(selectedItemActor.getHeight());
        buildHeader();
    }

    /**
     * Dust is shown in the sell panel but is neither passed to the rare craft panel nor
     * highlighted. Any other key needs a slot in itemScripts, which highlightItem reads.
     */
    private void selectItem(String key) {
        selectedItemScript.showItem(key);
        if (!key.equals("dust")) {
            selectedRareScript.setMaterialId(key);
            highlightItem(key);
        }
    }

    /**
     * Lists every material tagged rare or dust from saveData, owned or not. Those with a zero
     * count are shaded, except dust, which always looks normal. Badges are forced off on these
     * slots, but new materials are still marked seen.
     */
    public void showRareItems() {
        showTitle();
        textLabel.setText(MessageDispatcher.localize("$CHEST_LISTING_RARE_NAME"));
        selectedKeys.clear();
        table.clear();
        selectedGroup.clearChildren();
        selectedGroup.setHeight(0);
        int idx = 0;
        for (String key : getUnderwaterGame().saveData.materials.keySet()) {
            MaterialVO materialVO = getUnderwaterGame().saveData.materials.get(key);
            if (materialVO.getTags().contains("rare", false) || materialVO.getTags().contains("dust", false)) {
                CompositeActor rawActor = getUnderwaterGame().stage.createActor("warehouseItem");
                ShadedGroup actor = new ShadedGroup(rawActor);
                MaterialSlotScript script = new MaterialSlotScript(getUnderwaterGame(), key, itemClickListener);
                rawActor.addScript(script);
                addIndexedCell(actor, idx);
                if (script.getCount() <= 0 && !key.equals("dust")) {
                    actor.setMode(ShadedGroup.ShadeMode.SHADING);
                } else {
                    actor.setMode(ShadedGroup.ShadeMode.NORMAL);
                }
                boolean notification = getUnderwaterGame().gameData.isMaterialNew(key);
                script.setNotification(false);
                if (notification) {
                    getUnderwaterGame().gameData.markMaterialSeen(key);
                }
                itemScripts.put(key, script);
                selectedKeys.add(key);
                // The selection lands on the second item listed (idx 1), so with a single rare
                // item nothing is selected.
                if (idx == 1) {
                    selectedItemScript.showItem(getUnderwaterGame().saveData.materials.get(key).getName());
                    highlightItem(key);
                    showSelectedIcon();
                    selectItem(key);
                }
                idx++;
            }
        }
        if (idx == 0) {
            showEmptySelection();
        }
        if (idx < 8) {
            for (int i = idx; i < 9; ++i) {
                CompositeActor itemSet = getUnderwaterGame().stage.createActor("warehouseItemDisabled");
                ActorTint.tintRed(itemSet);
                addIndexedCell(itemSet, i);
            }
        }
        // The rare craft panel takes the place of the sell panel on this tab.
        selectedGroup.addActor(selectedRareActor);
        selectedGroup.setHeight(selectedRareActor.getHeight());
        buildHeader();
    }

    /**
     * Adds one row for each completed discovery of every cave, passing 20f to addAnimatedCell. idx
     * advances for each discovery checked, complete or not. This tab does not call buildHeader.
     */
    public void showExplorations() {
        showTitle();
        textLabel.setText(MessageDispatcher.localize("$O2D_LBL_EXPLORATION"));
        table.clear();
        selectedGroup.clearChildren();
        selectedGroup.setHeight(0);
        int idx = 0;
        for (String key : getUnderwaterGame().saveData.caves.keySet()) {
            CaveData caveData = getUnderwaterGame().saveData.caves.get(key);
            for (int i = 0; i < caveData.getDiscoveries().size; ++i) {
                DiscoveryData discoveryData = (DiscoveryData) caveData.getDiscoveries().get(i);
                if (getUnderwaterGame().gameData.isDiscoveryComplete(discoveryData)) {
                    CompositeActor item = getUnderwaterGame().stage.createActor("explorableItemRow");
                    item.addScript(new DiscoveryPanel(getUnderwaterGame(), discoveryData));
                    addAnimatedCell(item, idx, 20f);
                }
                idx++;
            }
        }
    }

    public void showChests() {
        showTitle();
        textLabel.setText(MessageDispatcher.localize("$O2D_LBL_CHESTS"));
        table.clear();
        selectedGroup.clearChildren();
        selectedGroup.setHeight(0);
        CompositeActor item = getUnderwaterGame().stage.createActor("chestItem");
        item.addScript(new ChestDialogScript(getUnderwaterGame()));
        // A single chest actor expands to fill the whole table.
        table.add(item).expand().fill();
    }

    /**
     * Ignores "dirt". Any other key is added to gameData with the given index, and the data source
     * is saved straight away.
     */
    public void placeItem(String key, int index) {
        if ("dirt".equals(key)) {
            return;
        }
        getUnderwaterGame().gameData.addMaterial(key, index);
        getUnderwaterGame().dataSource.save();
    }

    @Override
    protected void markDismissed() {
        // On any tab but the first, the title pops in. It is set to transparent and scale 0 at
        // once, then fades in while scaling to 1.1 over 0.25 s with circle easing, waits 0.05 s,
        // and settles to scale 1 over 0.1 s.
        if (tabs.getSelectedIndex() != 0) {
            showTitle();
            titleActor.addAction(
                    Actions.sequence(
                            Actions.fadeOut(0f),
                            Actions.scaleTo(0f, 0f, 0f),
                            Actions.parallel(
                                    Actions.fadeIn(0.25f),
                                    Actions.scaleTo(1.1f, 1.1f, 0.25f, com.badlogic.gdx.math.Interpolation.circle)
                            ),
                            Actions.delay(0.05f),
                            Actions.scaleTo(1f, 1f, 0.1f)
                    )
            );
        }
        super.markDismissed();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    @Override
    public void open() {
        super.open();
        // While the inherited dismissed flag is still false, the title animation runs here. The
        // tab is then rebuilt, and an empty WAREHOUSE_DIALOG_SHOWN message is sent.
        if (!dismissed) {
            markDismissed();
        }
        refreshTab();
        MessageDispatcher.sendEmpty("WAREHOUSE_DIALOG_SHOWN");
    }

    public void removeItem(String key) {
        // A rebuild while selling (the tutorial's, once all is sold) may have dropped the key already.
        if (!selectedKeys.contains(key, false)) return;
        // Finds the key's position in selectedKeys. A key that is present is always found, so idx
        // 0 here means it really is first.
        int idx = 0;
        for (int i = 0; i < selectedKeys.size; ++i) {
            if (selectedKeys.get(i).equals(key)) {
                idx = i;
                break;
            }
        }
        // the neighbouring item becomes the selected one
        if (idx == 0) {
            itemScripts.get(key).showDisabled();
            itemScripts.remove(key);
            selectedKeys.removeIndex(idx);
            if (selectedKeys.size > 0) {
                selectedItemScript.showItem(selectedKeys.get(0));
                itemScripts.get(selectedKeys.get(0)).setGlowVisible(true);
            }
        } else {
            itemScripts.get(key).showDisabled();
            selectedKeys.removeIndex(idx);
            itemScripts.remove(key);
            if (idx >= selectedKeys.size) {
                selectedItemScript.showItem(selectedKeys.get(idx - 1));
                itemScripts.get(selectedKeys.get(idx - 1)).setGlowVisible(true);
            } else {
                selectedItemScript.showItem(selectedKeys.get(idx));
                itemScripts.get(selectedKeys.get(idx)).setGlowVisible(true);
            }
        }
        // The grid is rebuilt from the remaining keys, so the removed slot's cell disappears.
        relayoutItems();
    }

    /**
     * Re-adds the surviving slot actors in selectedKeys order, three per row. When fewer than
     * eight remain, it pads with red-tinted placeholders up to nine cells. It hides the sell panel
     * when no key remains.
     */
    private void relayoutItems() {
        table.clear();
        for (int i = 0; i < selectedKeys.size; ++i) {
            table.add(itemScripts.get(selectedKeys.get(i)).getActor()).top().pad(GameContext.pixelsToWorldWidth(10f));
            if ((i + 1) % 3 == 0) {
                table.row();
            }
        }
        if (selectedKeys.size < 8) {
            for (int i = selectedKeys.size; i < 9; ++i) {
                CompositeActor itemSet = getUnderwaterGame().stage.createActor("warehouseItemDisabled");
                ActorTint.tintRed(itemSet);
                table.add(itemSet).top().pad(GameContext.pixelsToWorldWidth(10f));
                if ((i + 1) % 3 == 0) {
                    table.row();
                }
            }
        }

        if (selectedKeys.size == 0) {
            showEmptySelection();
        }
    }

    /**
     * Turns the glow off on every stored script, then on for key, which must have a script.
     */
    public void highlightItem(String key) {
        for (String s : itemScripts.keySet()) {
            itemScripts.get(s).setGlowVisible(false);
        }
        itemScripts.get(key).setGlowVisible(true);
    }

    public void showSelectedIcon() {
        selectedItemScript.showPanel();
    }


    public void showEmptySelection() {
        selectedItemScript.hidePanel();
    }

    /**
     * The tab stops taking touches and is tinted red until removeSlot restores both.
     */
    public void addSlot(int idx) {
        com.badlogic.gdx.scenes.scene2d.Actor content = tabs.getTab(idx).getView();
        content.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
        ActorTint.tintRed(content);
    }

    public void removeSlot(int idx) {
        com.badlogic.gdx.scenes.scene2d.Actor content = tabs.getTab(idx).getView();
        content.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.enabled);
        ActorTint.tintDefault(content);

    }


    /**
     * Only reacts while the dialog is shown, and only to swipes with a speed vector longer than
     * 1000.
     */
    public void handleSwipe(float x, float y) {
        if (shown) {
            swipeVector.set(x, y);
            // a fast horizontal swipe moves to the neighbouring tab
            if (swipeVector.len() > 1000) {
                boolean hasDirection = false;
                swipeIndex = tabs.getSelectedIndex();
                // Vector2.angle() is in degrees, counter-clockwise from +x. For example, (-1200,
                // 100) has an angle of about 175, which moves to the next tab. (1200, -100), at
                // about 355, moves to the previous tab. Steps past tab 0 or tab 3 are ignored.
                if (swipeVector.angle() >= 135 && swipeVector.angle() <= 225) {
                    swipeIndex++;
                    hasDirection = true;
                } else if (((swipeVector.angle() >= 0 && swipeVector.angle() <= 45)
                        || (swipeVector.angle() >= 315 && swipeVector.angle() <= 360))) {
                    swipeIndex--;
                    hasDirection = true;
                }
                if (hasDirection && swipeIndex >= 0 && swipeIndex <= 3) {
                    tabs.selectTab(swipeIndex);
                }
            }
        }
    }

    /**
     * Material filter categories. The tag string is matched against a material's tags in
     * showAllItems and against a tag button's name in findMaterialCategory.
     */
    public enum MaterialCategory {
        ORE("ore"), PRODUCABLE("producable"), CHEM_MATERIAL("chem-material"), POLISHED_JEW("polished-jew"), ORGANIC("organic");
        private String tagName;

        MaterialCategory(String tag2) {
            tagName = tag2;
        }

        public String getTagName2() {
            return tagName;
        }
    }

    /**
     * The item grid stops taking touches while the tutorial leads; enableItems gives them back.
     */
    public void disableItems() {
        table.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
    }

    public void enableItems() {
        // childrenOnly lets the slots take touches while the table itself does not.
        table.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.childrenOnly);
    }

    /**
     * The tutorial shows only the first tab; restoreLayout brings back tabs 1 to 3.
     */
    public void applyTutorialLayout() {
        for (int i = 1; i <= 3; i++) {
            tabs.hideTab(i);
        }
    }

    public void restoreLayout() {
        for (int i = 1; i <= 3; i++) {
            tabs.showTab(i);
        }
    }

    /**
     * Rebuilds the open tab, so counts changed elsewhere show at once.
     */
    public void refresh() {
        // Unlike refreshTab, any index outside 1 to 3 rebuilds the first tab directly instead of
        // selecting it. Notices are refreshed only through the show methods that call buildHeader.
        switch (tabs.getSelectedIndex()) {
            case 1:
                showRareItems();
                break;
            case 2:
                showExplorations();
                break;
            case 3:
                showChests();
                break;
            default:
                showAllItems();
                break;
        }
    }

    public void resetResources() {
        // Rebuilds the first tab's list whatever tab is selected, and does not change the tab
        // selection.
        showAllItems();
    }

    public void disableControls() {
        // Only the tag filter buttons are disabled here and re-enabled by enableControls. Tabs and
        // item slots are not touched.
        for (int i = 0; i < tags.size; ++i) {
            tags.get(i).disable();
        }
    }

    public void enableControls() {
        for (int i = 0; i < tags.size; ++i) {
            tags.get(i).enable();
        }
    }

}
