/*
 * Offers to double the resources earned while offline, for a gem price. setMaterials sorts the
 * amounts into tag groups for display and estimates the production time they stand for. When that
 * estimate is high enough, it sets the price from remote config and opens the dialog. The buy
 * button spends the gems and adds each amount a second time through payMaterials, or passes this
 * dialog to the shop dialog when gems fall short. materialAmounts links the two steps, so
 * setMaterials must have run with a non-empty map before a purchase.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.MaterialVO;
import com.gartevik.demolisher.data.vo.RemoteConfigConst;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.util.MathHelper;
import com.gartevik.demolisher.util.UiTextureCache;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

import java.util.HashMap;

public class OfflineResourceDialog extends BaseDialog {
    private CompositeActor container;
    private com.badlogic.gdx.scenes.scene2d.ui.Table list;
    private com.badlogic.gdx.scenes.scene2d.ui.ScrollPane scroll;
    /**
     * Holds the last non-empty map passed to setMaterials, and payMaterials reads it. An empty
     * call leaves the earlier map in place.
     */
    private HashMap<String, Integer> materialAmounts;
    /**
     * Gem price of doubling. It is set only on the path where setMaterials opens the dialog, and
     * it is shown on the buy button.
     */
    private int bonusValue;
    private CompositeActor buyButton;
    private com.badlogic.gdx.scenes.scene2d.ui.Label costLabel;


    public OfflineResourceDialog(DialogManager dialogManager, CompositeActor actor) {
        super(dialogManager, actor);
    }


    @Override
    public void init(CompositeActor actor) {
        super.init(actor);

        container = (CompositeActor) actor.getItem("container");
        list = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        list.top();
        scroll = new com.badlogic.gdx.scenes.scene2d.ui.ScrollPane(list);
        scroll.setWidth(container.getWidth());
        scroll.setHeight(container.getHeight());
        container.addActor(scroll);

        buyButton = (CompositeActor) actor.getItem("buyBtn");
        costLabel = (com.badlogic.gdx.scenes.scene2d.ui.Label) buyButton.getItem("cost");
        buyButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // When the player can pay, the order is spend gems, add the amounts again, close.
                // Otherwise the shop opens with this dialog passed to it.
                if (getUnderwaterGame().gameData.hasCrystals(bonusValue)) {
                    getUnderwaterGame().gameData.spendCrystals(bonusValue, "DOUBLE_EARNINGS");
                    payMaterials();
                    close();
                } else {
                    // On this path no gems are spent and this dialog stays open.
                    MessageDispatcher.getGame().dialogManager.shopDialog.setListener(OfflineResourceDialog.this);
                }
            }
        });

    }


    public void setMaterials(HashMap<String, Integer> materialAmounts) {
        HashMap<String, Integer> jew = new HashMap<>();
        HashMap<String, Integer> organic = new HashMap<>();
        HashMap<String, Integer> craft = new HashMap<>();
        HashMap<String, Integer> chem = new HashMap<>();
        HashMap<String, Integer> mech = new HashMap<>();
        HashMap<String, Integer> other = new HashMap<>();

        // An empty map returns before anything changes. The list, price and stored amounts stay as
        // they were, and the dialog does not open.
        if (materialAmounts.size() == 0)
            return;

        this.materialAmounts = materialAmounts;

        // Sum of each amount times its per-unit time from materialTimes, with 10 per unit for
        // materials that have no entry. For example, 30 units at time 20 plus 5 unlisted units
        // gives 600 + 50 = 650.
        int timeDiff = 0;
        for (String key : materialAmounts.keySet()) {
            // Every key must exist in saveData.materials, because its tags are read below.
            MaterialVO vo = getUnderwaterGame().saveData.materials.get(key);
            if (getUnderwaterGame().saveData.materialTimes.containsKey(key)) {
                int val = getUnderwaterGame().saveData.materialTimes.get(key).time;
                timeDiff += materialAmounts.get(key) * val;
            } else {
                timeDiff += materialAmounts.get(key) * 10;
            }
            // Tags are tested in this order, so a material tagged both jew and organic lands only
            // in jew. Alloy materials go into the same map as chemical ones.
            if (vo.getTags().contains("jew", false)) {
                jew.put(key, materialAmounts.get(key));
                continue;
            }
            if (vo.getTags().contains("organic", false)) {
                organic.put(key, materialAmounts.get(key));
                continue;
            }
            if (vo.getTags().contains("craft", false)) {
                craft.put(key, materialAmounts.get(key));
                continue;
            }
            if (vo.getTags().contains("chemical", false)) {
                chem.put(key, materialAmounts.get(key));
                continue;
            }
            if (vo.getTags().contains("alloy", false)) {
                chem.put(key, materialAmounts.get(key));
                continue;
            }

            other.put(key, materialAmounts.get(key));
        }

        // Rows are added group by group: jew, organic, craft, chem, mech, then other. Order within
        // a group follows HashMap iteration and is not fixed.
        list.clearChildren();
        for (String key : jew.keySet())
            addMaterialItem(key, jew.get(key));
        for (String key : organic.keySet())
            addMaterialItem(key, organic.get(key));
        for (String key : craft.keySet())
            addMaterialItem(key, craft.get(key));
        for (String key : chem.keySet())
            addMaterialItem(key, chem.get(key));
        for (String key : mech.keySet())
            addMaterialItem(key, mech.get(key));
        for (String key : other.keySet())
            addMaterialItem(key, other.get(key));


        // At 100 or below, the dialog does not open at all. A remap result of 10.5, for example,
        // is ceiled to 11.
        if (timeDiff > 100) {
            // map up to one day of production onto a value between 1 and 20
            int diff = com.badlogic.gdx.math.MathUtils.ceil(MathHelper.remap(timeDiff, 0, 86400, 1, 20));

            // The dialog opens only when diff reaches the configured minimum. The price is then
            // the configured maximum if diff reaches it, otherwise the minimum. For example, with
            // min 3 and max 10: diff 7 costs 3, diff 12 costs 10, and diff 2 shows nothing.
            if (diff >= RemoteConfigConst.getConstIntValue("res_double_dialog_min_val")) {
                if (diff >= RemoteConfigConst.getConstIntValue("res_double_dialog_max_val")) {
                    bonusValue = RemoteConfigConst.getConstIntValue("res_double_dialog_max_val");
                } else if (diff >= RemoteConfigConst.getConstIntValue("res_double_dialog_min_val")) {
                    bonusValue = RemoteConfigConst.getConstIntValue("res_double_dialog_min_val");
                }
                costLabel.setText("" + bonusValue);
                super.open();
            }
        }
    }

    private void addMaterialItem(String materialCode, Integer amount) {
        CompositeActor item = getUnderwaterGame().stage.createActor("offlineResMaterialItem");
        com.badlogic.gdx.scenes.scene2d.ui.Image icon = (com.badlogic.gdx.scenes.scene2d.ui.Image) item.getItem("icon");
        com.badlogic.gdx.scenes.scene2d.ui.Label doubleCount = (com.badlogic.gdx.scenes.scene2d.ui.Label) item.getItem("doubleCount");
        com.badlogic.gdx.scenes.scene2d.ui.Label count = (com.badlogic.gdx.scenes.scene2d.ui.Label) item.getItem("count");
        com.badlogic.gdx.graphics.g2d.TextureRegion region = UiTextureCache.findRegion(materialCode);
        icon.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(region));
        // The row shows the doubled total beside the earned amount. For example, 15 earned shows
        // 30 and 15.
        doubleCount.setText("" + amount * 2);
        count.setText("" + amount);
        // row() puts each material on its own line, giving a vertical list.
        list.add(item).row();
    }

    /**
     * Adds every amount of the last non-empty setMaterials call once more.
     */
    public void payMaterials() {
        // materialAmounts stays set after paying, so a second call would add the amounts yet
        // again.
        for (String key : materialAmounts.keySet()) {
            getUnderwaterGame().gameData.addMaterial(key, materialAmounts.get(key));
        }
    }
}
