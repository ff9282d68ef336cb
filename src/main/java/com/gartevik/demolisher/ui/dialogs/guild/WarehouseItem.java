/*
 * Script for one warehouse tile. In init it finds the tile's child actors, fills in the material's
 * title, icon, background and frame, and shows the tile's own `amount`. A click pushes the
 * material to the shared MaterialRequestScript and tells the game's resource request dialog to
 * highlight this tile, remember it and load its amount into the slider. The `amount` field is
 * public because that dialog's slider listener writes to it.
 */
package com.gartevik.demolisher.ui.dialogs.guild;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.MaterialVO;
import com.gartevik.demolisher.util.ActorTint;
import com.gartevik.demolisher.util.UiTextureCache;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class WarehouseItem implements IActorScript {

    private final MainGame game;
    private final String materialId;
    private CompositeActor root;
    private CompositeActor disabledView;
    private Label nameLabel;
    private Label countLabel;
    private Image glow;
    private Image backgroundImage;
    private Image materialImage;
    private Image frameImage;
    private MaterialRequestScript requestScript;
    /**
     * Starts at the maximum passed in and is then changed from outside by the slider listener.
     */
    public int amount;

    public WarehouseItem(MainGame game, String materialId, MaterialRequestScript requestScript, int maxAmount) {
        this.game = game;
        this.materialId = materialId;
        this.requestScript = requestScript;
        amount = maxAmount;
    }

    @Override
    public void init(CompositeActor item) {
        root = item;

        disabledView = ((CompositeActor) item.getItem("disabled"));
        // The red-tinted disabled overlay and the notification badge are prepared but kept hidden.
        ActorTint.tintRedRecursive(disabledView);
        disabledView.setVisible(false);

        MaterialVO material = game.saveData.materials.get(materialId);
        nameLabel = ((Label) item.getItem("name"));
        countLabel = ((Label) item.getItem("countLbl"));
        CompositeActor notificationActor = (CompositeActor) item.getItem("notif");
        notificationActor.setVisible(false);

        // The background, icon and frame all sit inside the "materialContainer" child.
        backgroundImage = (Image) ((CompositeActor) item.getItem("materialContainer")).getItem("bg");
        materialImage = (Image) ((CompositeActor) item.getItem("materialContainer")).getItem("img");
        frameImage = (Image) ((CompositeActor) item.getItem("materialContainer")).getItem("fr");

        glow = (Image) item.getItem("glow");
        // Stays hidden until the dialog's selectMaterial turns it on for the chosen tile.
        glow.setVisible(false);

        setLabels(material);
        setIcon(material);
        setBackground(material);
        setFrame(material);

        // Overwrites the stock count that setLabels wrote, so the tile shows `amount`.
        countLabel.setText("" + amount);

        root.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                // Order matters here: the request script gets the material first, so the id read
                // back from it for the dialog is this tile's.
                requestScript.setMaterial(materialId);
                game.dialogManager.resourceRequestDialog.selectMaterial(materialId);
                game.dialogManager.resourceRequestDialog.setSelectedActor(root);
                game.dialogManager.resourceRequestDialog.setSelectedMaterialId(requestScript.getMaterialId());
                // Loads this tile's stored amount into the shared slider.
                game.dialogManager.resourceRequestDialog.setMaxAmount(amount);
            }
        });
    }

    private void setLabels(MaterialVO material) {
        String text = material.getTitle().toUpperCase(game.projectManager.getLocale());
        // A title of ten or more characters switches the label style to the "Agency FB" font at
        // size 40 with 0.9 scale and breaks it at its first space. For example, "IRON PLATE"
        // becomes "IRON" over "PLATE". Shorter titles only reset the scale to 1.
        if (text.length() >= 10) {
            // long titles get a smaller font and wrap at the first space
            nameLabel.getStyle().font = MessageDispatcher.getGame().projectManager.getBitmapFont("Agency FB", 40);
            nameLabel.setFontScale(0.9f);
            if (text.contains(" ")){
                text = text.replaceFirst(" ", "\n");
            }
        } else {
            nameLabel.setFontScale(1f);
        }
        nameLabel.setText("" + text);
        // Stock is looked up by the material's name, not by its id.
        countLabel.setText("" + game.gameData.getMaterialAmount(material.getName()));
    }

    private void setIcon(MaterialVO material) {

        TextureRegion texture = UiTextureCache.findRegion(material.getName(), true);
        // Falls back to the "gold" region. If that is missing too, the image keeps its current
        // drawable.
        if (texture == null) {
            texture = UiTextureCache.findRegion("gold", true);
        }
        if (texture != null) {
            materialImage.setDrawable(new TextureRegionDrawable(texture));
            // The image is sized to the region's pixel dimensions.
            materialImage.setWidth(texture.getRegionWidth());
            materialImage.setHeight(texture.getRegionHeight());

        }
    }

    private void setBackground(MaterialVO material) {
        String regionName = "";
        // Only "craft"-tagged materials get the craftable background, and for all others the image
        // is hidden.
        if (material.getTags().contains("craft", false)) {
            regionName = "ui-warehouse-craftable-bg";
        }

        if (!regionName.equals("")) {
            TextureRegion texture = game.projectManager.getTextureRegion(regionName);
            backgroundImage.setDrawable(new TextureRegionDrawable(texture));
            backgroundImage.setWidth(texture.getRegionWidth());
            backgroundImage.setHeight(texture.getRegionHeight());
            backgroundImage.setVisible(true);
        } else {
            backgroundImage.setVisible(false);
        }
    }

    private void setFrame(MaterialVO material) {
        String regionName = "";
        // Follows the same rule as the background, using the craftable frame region.
        if (material.getTags().contains("craft", false)) {
            regionName = "ui-warehouse-craftable-fr";
        }

        if (!regionName.equals("")) {
            TextureRegion texture = game.projectManager.getTextureRegion(regionName);
            frameImage.setDrawable(new TextureRegionDrawable(texture));
            frameImage.setWidth(texture.getRegionWidth());
            frameImage.setHeight(texture.getRegionHeight());
            frameImage.setVisible(true);
        } else {
            frameImage.setVisible(false);
        }

    }

    @Override
    public void act(float delta) {

    }

    @Override
    public void dispose() {

    }

    public String getMaterialId() {
        return materialId;
    }

    public CompositeActor getRoot() {
        return root;
    }

    public void setGlowVisible(boolean visible){
        glow.setVisible(visible);
    }
}
