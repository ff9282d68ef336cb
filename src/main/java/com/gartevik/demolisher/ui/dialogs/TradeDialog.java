/*
 * Lists the materials of a trade building's location as scrollable rows and shows one selected
 * material with its trade cost in a separate item. show stores the building, positions the dialog
 * for the device type, opens it and then rebuilds the rows. The first material is selected after
 * population, and a row's sell callback selects that row's material instead.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.actorscripts.MaterialSellItemScript;
import com.gartevik.demolisher.actorscripts.TradeItemScript;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.MaterialVO;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.logic.building.scripts.TradeBuildingScript;
import com.gartevik.demolisher.util.GameContext;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class TradeDialog extends BaseDialog{

    private Table listTable;
    private ScrollPane scrollPane;
    private TradeBuildingScript tradingBuilding;
    private CompositeActor selectedItem;
    private MaterialSellItemScript selectedItemScript;
    /**
     * Scripts of the current rows, kept so they can be unregistered from the dispatcher when the
     * rows are rebuilt.
     */
    private Array<TradeItemScript> itemScripts = new Array<TradeItemScript>();

    public TradeDialog(DialogManager dialogManager, CompositeActor dialogActor) {
        super(dialogManager, dialogActor);
    }

    @Override
    public void init(CompositeActor dialogActor) {
        super.init(dialogActor);
        listTable = new Table();
        listTable.top();
        scrollPane = new ScrollPane(listTable);
        // Disables horizontal scrolling and keeps vertical scrolling.
        scrollPane.setScrollingDisabled(true, false);

        CompositeActor container = (CompositeActor) dialogActor.getItem("container");
        container.addActor(scrollPane);
        scrollPane.setSize(container.getWidth(), container.getHeight());
        selectedItem = dialogActor.getItem("selectedListItem", CompositeActor.class);
        // A single MaterialSellItemScript, created here, drives the selected-item display for
        // every later selection.
        selectedItemScript = new MaterialSellItemScript(getUnderwaterGame());
        selectedItem.addScript(selectedItemScript);
    }

    /**
     * Rows follow the order of the location's items, and the first id is selected at the end. With
     * an empty list, firstId stays null and null is passed to selectItem.
     */
    private void populateItems() {
        String firstId = null;
        clearItems();
        for (String i : tradingBuilding.getTradeLocation().items) {
            if(firstId==null){
                firstId = i;
            }
            MaterialVO vo = getUnderwaterGame().saveData.materials.get(i);
            CompositeActor item = getUnderwaterGame().stage.createActor("tradeItem");
            listTable.add(item).padBottom(10).row();
            TradeItemScript script = new TradeItemScript(item, vo, tradingBuilding);
            item.addScript(script);
            itemScripts.add(script);
            script.setListener(new TradeItemScript.SellListener() {
                @Override
                public void onSell(String id) {
                    selectItem(id);
                }
            });
        }
        selectItem(firstId);
    }

    private void selectItem(String id){
        // The trade cost is asked of the building on each selection, so it reflects the building's
        // current cost for that material.
        selectedItemScript.setMaterial(id, tradingBuilding.getTradeCost(id));
    }

    private void clearItems(){
        listTable.clear();
        // Unregistering before the rows are dropped stops the removed scripts from receiving
        // dispatched messages.
        for(int i = 0; i<itemScripts.size; i++){
            MessageDispatcher.unregister(itemScripts.get(i));
        }
        itemScripts.clear();
    }

    public void show(float offsetY, TradeBuildingScript building) {
        tradingBuilding = building;
        // Tablets use offsetY as given, and phones add 25 pixels converted to world-width units.
        // Other device types keep the current Y.
        if(MessageDispatcher.getGame().deviceType == MainGame.ScreenType.TABLET){
            setActorY(offsetY);
        }
        if(MessageDispatcher.getGame().deviceType == MainGame.ScreenType.PHONE){
            setActorY(offsetY+ GameContext.pixelsToWorldWidth(25f));
        }
        // tradingBuilding is set first because populateItems reads its trade location and costs.
        super.open();
        game.updateOverlayZIndex();
        populateItems();
    }
}
