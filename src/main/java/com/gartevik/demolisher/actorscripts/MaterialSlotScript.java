/*
 * Fills a slot actor for one material with its title, current amount, icon, and a craftable
 * background and frame. It also holds a red-tinted "disabled" overlay, a glow image and a bouncing
 * notification badge, and their visibility is toggled from outside. A click hides the badge and
 * passes the material id to the optional Listener. Once registered with the dispatcher, the slot
 * hides its glow on HIDE_TOOLTIP and rewrites its count on RESOURCE_AMOUNT_CHANGED when the
 * message's item_id matches.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.vo.MaterialVO;
import com.gartevik.demolisher.util.ActorTint;
import com.gartevik.demolisher.util.ParamMap;
import com.gartevik.demolisher.util.UiTextureCache;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class MaterialSlotScript implements MessageObserver, IActorScript {

    private final MainGame game;
    private final String materialId;
    private CompositeActor actor;
    private Listener listener;
    private Label countLabel;
    private CompositeActor disabledActor;
    private Image glow;
    private Image craftBackground;
    private Image icon;
    private Image craftFrame;
    private Label nameLabel;
    private BouncingLabelScript notifier;

    public MaterialSlotScript(MainGame game, String materialId, Listener listener) {
        this.game = game;
        this.materialId = materialId;
        this.listener = listener;
        // Registration happens before init, but onMessage uses glow and countLabel, which init
        // sets, so init should run before those messages arrive.
        MessageDispatcher.register(this);
    }

    @Override
    public void init(CompositeActor item) {
        actor = item;

        disabledActor = (CompositeActor) actor.getItem("disabled");
        // The overlay is tinted red once and stays hidden until showDisabled.
        ActorTint.tintRedRecursive(disabledActor);
        disabledActor.setVisible(false);

        // Looked up in save data by id; setTitle, setIcon and the craft setters all read this
        // object.
        MaterialVO material = game.saveData.materials.get(materialId);
        nameLabel = actor.getItem("name");
        countLabel = actor.getItem("countLbl");
        craftBackground = ((CompositeActor) actor.getItem("materialContainer")).getItem("bg");
        icon = ((CompositeActor) actor.getItem("materialContainer")).getItem("img");
        craftFrame = ((CompositeActor) actor.getItem("materialContainer")).getItem("fr");

        glow = actor.getItem("glow");
        glow.setVisible(false);

        // Fixed vertical position for the name label inside the slot layout.
        nameLabel.setY(80);

        setTitle(material);
        setIcon(material);
        setCraftBackground(material);
        setCraftFrame(material);

        actor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // notifier is assigned at the end of init, and clicks can only arrive after that,
                // so it is set by the time this runs.
                notifier.hide();
                if (listener != null) {
                    listener.onSelected(materialId);
                }
            }
        });

        notifier = new BouncingLabelScript();
        notifier.init(actor.getItem("notif", CompositeActor.class));
    }

    private void setTitle(MaterialVO material) {
        // Uppercases with the project's locale, so letter case follows the game language.
        String text = material.getTitle().toUpperCase(game.projectManager.getLocale());
        // Titles of 10 or more characters switch to Agency FB 40 at 0.9 scale, and their first
        // space becomes a line break, so "IRON INGOT" prints as "IRON" over "INGOT".
        if (text.length() >= 10) {
            nameLabel.getStyle().font = MessageDispatcher.getGame().projectManager.getBitmapFont("Agency FB", 40);
            nameLabel.setFontScale(0.9f);
            if (text.contains(" ")) {
                text = text.replaceFirst(" ", "\n");
            }
        } else {
            // Shorter titles keep the label's current font and only reset the scale to 1.
            nameLabel.setFontScale(1f);
        }
        nameLabel.setText(text + "");
        countLabel.setText("" + game.gameData.getMaterialAmount(material.getName()));

    }

    public int getCount() {
        return game.gameData.getMaterialAmount(materialId);
    }

    private void setIcon(MaterialVO material) {
        // Falls back to the "gold" region when the material has none; if neither region exists,
        // the icon keeps its previous drawable and size.
        TextureRegion region = UiTextureCache.findRegion(material.getName(), true);
        if (region == null) {
            region = UiTextureCache.findRegion("gold", true); // TODO: hardcode!!!
        }
        if (region != null) {
            icon.setDrawable(new TextureRegionDrawable(region));
            // The icon takes the region's pixel size instead of its layout size.
            icon.setWidth(region.getRegionWidth());
            icon.setHeight(region.getRegionHeight());
        }
    }

    private void setCraftBackground(MaterialVO material) {
        String regionName = "";
        // Only materials tagged "craft" get the craftable background; all others have it hidden.
        if (material.getTags().contains("craft", false)) {
            regionName = "ui-warehouse-craftable-bg";
        }
        if (!regionName.equals("")) {
            TextureRegion region = game.projectManager.getTextureRegion(regionName);
            craftBackground.setDrawable(new TextureRegionDrawable(region));
            craftBackground.setWidth(region.getRegionWidth());
            craftBackground.setHeight(region.getRegionHeight());
            craftBackground.setVisible(true);
        } else {
            craftBackground.setVisible(false);
        }
    }

    private void setCraftFrame(MaterialVO material) {
        String regionName = "";
        // Same tag test as the background, so the frame and the background always appear together.
        if (material.getTags().contains("craft", false)) {
            regionName = "ui-warehouse-craftable-fr";
        }
        if (!regionName.equals("")) {
            TextureRegion region = game.projectManager.getTextureRegion(regionName);
            craftFrame.setDrawable(new TextureRegionDrawable(region));
            craftFrame.setWidth(region.getRegionWidth());
            craftFrame.setHeight(region.getRegionHeight());
            craftFrame.setVisible(true);
        } else {
            craftFrame.setVisible(false);
        }
    }

    @Override
    public void act(float delta) {

    }

    @Override
    public void dispose() {

    }

    public void showDisabled() {
        // Showing the overlay also turns off the glow, so a disabled slot never looks selected.
        disabledActor.setVisible(true);
        setGlowVisible(false);
    }

    @Override
    public String[] getMessages() {
        return new String[]{"HIDE_TOOLTIP", "RESOURCE_AMOUNT_CHANGED"};
    }

    @Override
    public void onMessage(String message, Object data) {
        if (message.equals("HIDE_TOOLTIP")) {
            glow.setVisible(false);
        } else if (message.equals("RESOURCE_AMOUNT_CHANGED")) {
            ParamMap map = (ParamMap) data;
            // Updates arrive for every resource, so only the one matching this slot's id changes
            // the count.
            if (materialId.equals(map.get("item_id"))) {
                countLabel.setText(game.gameData.getMaterialAmount(map.get("item_id")) + "");
            }
        }
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[]{MessageMode.GAME};
    }

    public CompositeActor getActor() {
        return actor;
    }

    public void setGlowVisible(boolean visible) {
        glow.setVisible(visible);
    }

    /**
     * Sets the badge text to "new" when true and to "0" when false; the badge script decides how
     * each value looks.
     */
    public void setNotification(boolean notify) {
        if (notify) {
            notifier.setValueAnimated("new");
        } else {
            notifier.setValueAnimated("0");
        }
    }

    /**
     * Callback for slot clicks; it receives the material id given to the constructor.
     */
    public interface Listener {
        public void onSelected(String materialId);
    }
}
