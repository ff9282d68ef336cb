/*
 * Shows a reward bundle in a popup and grants it when the player claims it. init looks up the
 * title, description and claim button, and places an empty top-aligned table inside the
 * "container" item. show sets the texts, remembers the bundle, rebuilds that table with one tile
 * per non-empty part of the bundle and opens the dialog. Claiming closes the dialog, passes the
 * stored bundle to gameData.grantBundle and saves. init must therefore run before show, and show
 * before any claim.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.BundleVO;
import com.gartevik.demolisher.hud.DialogManager;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class GiftDialog extends BaseDialog {
    private com.badlogic.gdx.scenes.scene2d.ui.Label titleLabel9;
    private com.badlogic.gdx.scenes.scene2d.ui.Label descLabel;
    private CompositeActor claimButton;
    private com.badlogic.gdx.scenes.scene2d.ui.Table itemsTable;
    private CompositeActor container;

    /**
     * Bundle from the last show call, which onClaim grants; it stays null until show has run.
     */
    private BundleVO bundle;

    public GiftDialog(DialogManager dialogManager, CompositeActor dialogCompositeActor) {
        super(dialogManager, dialogCompositeActor);
    }

    @Override
    public void init(CompositeActor actor) {
        super.init(actor);

        // The table fills the container and stacks its cells from the top, so the reward tiles
        // line up along the container's upper edge.
        itemsTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        itemsTable.setFillParent(true);
        itemsTable.top();
        container = (CompositeActor)this.actor.getItem("container");
        container.addActor(itemsTable);

        titleLabel9 = this.actor.getItem("titleLbl", com.badlogic.gdx.scenes.scene2d.ui.Label.class);
        descLabel = this.actor.getItem("desc", com.badlogic.gdx.scenes.scene2d.ui.Label.class);
        descLabel.setWrap(true);
        // Default description only; show overwrites it with its own desc argument.
        descLabel.setText(MessageDispatcher.localize("$CD_LONG_TIME_NO_SEE"));
        claimButton = this.actor.getItem("claimBtn", CompositeActor.class);
        claimButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener(){
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                onClaim();
            }
        });
    }

    public void show(BundleVO bundle, String title, String desc){
        titleLabel9.setText(title);
        descLabel.setText(desc);
        this.bundle = bundle;

        fillItems(bundle);

        super.open();
    }

    /**
     * Rebuilds the reward row in a fixed order: crystals, then chest, then coins. A part is added
     * only when present (a non-zero count or a non-null chest), and a plus icon goes before every
     * tile except the first, tracked by added. Example: 5 crystals, no chest and 100 coins yields
     * [5 crystals] [+] [100 coins]; an empty bundle leaves the table empty.
     */
    private void fillItems(BundleVO bundle){
        // Drops the tiles from a previous show, since the same dialog instance is reused.
        itemsTable.clear();

        boolean added = false;
        if (bundle.getCrystals() != 0){
            CompositeActor item = getUnderwaterGame().stage.createActor("giftDialogCrystalItem");
            item.getItem("lbl", com.badlogic.gdx.scenes.scene2d.ui.Label.class).setText(bundle.getCrystals() + " " + MessageDispatcher.localize("$CD_CRYSTAL"));
            itemsTable.add(item);
            added = true;
        }

        if (bundle.getChestVO() != null){
            CompositeActor item = getUnderwaterGame().stage.createActor("giftDialogChestItem");
            item.getItem("lbl", com.badlogic.gdx.scenes.scene2d.ui.Label.class).setText(MessageDispatcher.localize("$CD_CHEST"));
            // The chest tile's template icon is replaced by the chest's own region, kept centred
            // on the old spot.
            setIconRegion(item, getUnderwaterGame().projectManager.getTextureRegion(bundle.getChestVO().getRegion()));
            if (added){
                itemsTable.add(new com.badlogic.gdx.scenes.scene2d.ui.Image((new com.badlogic.gdx.graphics.g2d.TextureRegion(getUnderwaterGame().projectManager.getTextureRegion("ui-smelting-plus-icon")))));
            }
            itemsTable.add(item);
            added = true;
        }

        // Coins is the last tile, so added is not updated after it.
        int coinsSum = bundle.getsCoins();
        if (coinsSum != 0){
            CompositeActor item = getUnderwaterGame().stage.createActor("giftDialogCoinsItem");
            item.getItem("lbl", com.badlogic.gdx.scenes.scene2d.ui.Label.class).setText(coinsSum + " " + MessageDispatcher.localize("$CD_COINS"));
            if (added){
                itemsTable.add(new com.badlogic.gdx.scenes.scene2d.ui.Image((new com.badlogic.gdx.graphics.g2d.TextureRegion(getUnderwaterGame().projectManager.getTextureRegion("ui-smelting-plus-icon")))));
            }
            itemsTable.add(item);
        }
    }

    /**
     * Swaps the "img" child to the given region at the region's native pixel size, keeping the
     * image centred where it was. Example: an image at x 10 and 40 wide has its centre at 30; a
     * 60-wide region is then placed at x = 30 - 30 = 0.
     */
    private void setIconRegion(CompositeActor miniItem, com.badlogic.gdx.graphics.g2d.TextureRegion region) {
        com.badlogic.gdx.scenes.scene2d.ui.Image img = miniItem.getItem("img", com.badlogic.gdx.scenes.scene2d.ui.Image.class);
        // The centre must be read before resizing, because setWidth and setHeight change the size
        // it is computed from.
        com.badlogic.gdx.math.Vector2 oldMid = new com.badlogic.gdx.math.Vector2();
        oldMid.x = img.getX()+img.getWidth()/2;
        oldMid.y = img.getY()+img.getHeight()/2;

        img.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(region));
        img.setWidth(region.getRegionWidth());
        img.setHeight(region.getRegionHeight());

        img.setX(oldMid.x - img.getWidth()/2);
        img.setY(oldMid.y - img.getHeight()/2);
    }

    /**
     * Closes first, then grants the bundle under the "BUNDLE_GIFT" source and saves, so the reward
     * is persisted right after it is granted.
     */
    private void onClaim() {
        close();
        getUnderwaterGame().gameData.grantBundle(bundle, "BUNDLE_GIFT");
        getUnderwaterGame().dataSource.save();
    }

}
