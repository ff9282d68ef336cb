/*
 * Drives the selected-material panel of the warehouse: it holds the chosen material id and amount,
 * shows the material's name and icon, and reacts to the request button. In REQUEST mode a click
 * sends a chat message built from the guild data, material id and amount. In every mode the click
 * then closes the resource request dialog.
 */
package com.gartevik.demolisher.ui.dialogs.guild;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.chat.UserProfile;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.MaterialVO;
import com.gartevik.demolisher.util.UiTextureCache;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class MaterialRequestScript implements IActorScript {
    private final MainGame game;

    private CompositeActor root;
    private CompositeActor requestButton;
    private Label resourceNameLabel;
    private Image materialImage;

    /**
     * Null until setMaterial is first called, and `amount` stays 0 until setAmount.
     */
    private String materialId;
    private RequestMode mode = RequestMode.REQUEST;
    private int amount;

    public MaterialRequestScript(MainGame game) {
        this.game = game;
    }

    @Override
    public void init(CompositeActor item) {
        root = item;

        requestButton = (CompositeActor) item.getItem("requestBtn");
        resourceNameLabel = (Label) item.getItem("resourceName");
        materialImage = (Image) item.getItem("img");
        materialImage.setOrigin(Align.center);


        requestButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                super.clicked(event, x, y);
                // The chat message reuses UserProfile fields: the material id travels as the title
                // and the amount as the level, with the name fields taken from the guild data.
                if (mode == RequestMode.REQUEST) {
                    String guildName = game.dialogManager.guildDialog.guildData.getName();
                    String playerName = game.dialogManager.guildDialog.guildData.getName();
                    UserProfile bubbleData = new UserProfile();
                    bubbleData.setName(playerName);
                    bubbleData.setGuildName(guildName);
                    bubbleData.setTitle(materialId);
                    bubbleData.setLevel(amount);
                    game.dialogManager.guildDialog.chatTab.historyLoader.send(bubbleData);
                }

                if (mode == RequestMode.SEND) {
                }
                // Runs in both modes, so every click closes the dialog.
                game.dialogManager.resourceRequestDialog.close();
            }
        });
    }

    public void setMode(RequestMode mode) {
        this.mode = mode;
    }

    public enum RequestMode {
        SEND, REQUEST
    }

    public void setMaterial(String materialId) {
        this.materialId = materialId;
        MaterialVO material = game.saveData.materials.get(materialId);
        // The label shows the material's name rather than its title, uppercased with the project
        // locale.
        resourceNameLabel.setText("" + material.getName().toUpperCase(game.projectManager.getLocale()));


        TextureRegion texture = UiTextureCache.findRegion(material.getName(), true);
        // If no region is found, the previous icon stays in place.
        if (texture != null) {
            materialImage.setDrawable(new TextureRegionDrawable(texture));
        }

        // short pulse of the icon when the material changes
        materialImage.clearActions();
        // Clearing first stops an earlier pulse from overlapping this one. The two steps take 0.25
        // s in total.
        materialImage.addAction(Actions.sequence(
                Actions.scaleTo(1.2f, 1.2f, 0.125f, Interpolation.pow2),
                Actions.scaleTo(1f, 1f, 0.125f, Interpolation.pow2)));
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

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
