/*
 * Builds one entry of the new-building dialog from a blueprint: title, lock overlay, picture,
 * price and the info and build buttons. The constructor registers with MessageDispatcher, fills
 * the widgets and then calls setupPriceDisplay, which fixes the PriceVO that every later step
 * reads. refreshAffordability compares that price with the player's cash, crystals or materials to
 * tint and enable the build button, and it runs again on cash and resource change messages.
 * Pressing build hands BotManager a provider whose getScript creates, pays for, saves and deploys
 * the building.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.gartevik.demolisher.analytics.AnalyticsListener;
import com.gartevik.demolisher.bot.BotManager;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.vo.BuildingBluePrintVO;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.gartevik.demolisher.data.vo.PriceVO;
import com.gartevik.demolisher.logic.building.BuildingManager;
import com.gartevik.demolisher.logic.building.scripts.BuildingScript;
import com.gartevik.demolisher.ui.dialogs.NewBuildingDialog;
import com.gartevik.demolisher.util.ActorTint;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.UiTextureCache;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

import java.util.Map;

/**
 * Entry of the new-building dialog tied to one blueprint; it receives cash and resource change
 * messages in GAME mode.
 */
public class BuildingBlueprintItem implements MessageObserver {

    private BuildingBluePrintVO blueprint;
    private CompositeActor rootActor;
    /**
     * Set by refreshAffordability when the only missing material is tagged rare; the build button
     * then opens the rare item dialog instead of building.
     */
    private boolean hasRareRequirement;
    private final NewBuildingDialog owner;
    private Label titleLabel;
    private CompositeActor buildButton;
    private Image infoButton;
    /**
     * Key of the rare material that was last found missing, passed to the need-item dialog.
     */
    private String rareResource;
    /**
     * Price used for display, affordability and spending; null until setupPriceDisplay runs at the
     * end of the constructor.
     */
    private PriceVO price;

    public BuildingBlueprintItem(CompositeActor item, BuildingBluePrintVO blueprint, NewBuildingDialog owner) {
        MessageDispatcher.register(this);
        this.rootActor = item;
        this.owner = owner;
        this.blueprint = blueprint;
        infoButton = item.getItem("infoBtn", Image.class);
        buildButton = (CompositeActor) item.getItem("buildBtn");

        titleLabel = (Label) item.getItem("title");
        titleLabel.setWrap(true);
        titleLabel.setAlignment(1);
        titleLabel.setText(blueprint.name);
        titleLabel.setTouchable(Touchable.disabled);


        CompositeActor lock = (CompositeActor) item.getItem("lock");
        Label lockTitle = lock.getItem("title", Label.class);
        lockTitle.setText(blueprint.name);
        lockTitle.setWrap(true);
        titleLabel.setTouchable(Touchable.disabled);
        // A blueprint unlocks once the mine's current segment reaches its unlockSegment, e.g.
        // unlockSegment 3 is open at segment 3 or later and locked at segment 2.
        if (blueprint.unlockSegment <= MessageDispatcher.getGame().gameData.getMineData().currentSegment) {
            item.getItem("lock").setVisible(false);
            ActorTint.tintDefaultRecursive(lock);
        }
        else {
            // The locked overlay's button text names the area that has to be reached, and the
            // overlay is tinted red.
            Label buildLabel = (Label) ((CompositeActor) lock.getItem("buildBtn")).getItem("text");
            buildLabel.setWrap(true);
            buildLabel.setText(MessageDispatcher.localize("$CD_UNNLOCK_AREA_X", new Object[]{blueprint.unlockSegment}));
            lock.setVisible(true);
            ActorTint.tintRedRecursive(lock);
        }

        Image img = (Image) item.getItem("img");
        img.setDrawable(new TextureRegionDrawable(MessageDispatcher.getGame().projectManager.getTextureRegion(blueprint.region)));
        // The listeners read price only when clicked, so adding them before setupPriceDisplay
        // assigns it is fine.
        addListeners();
        setupPriceDisplay(item,blueprint);
    }
    /**
     * Info shows the blueprint description followed by the cost; build checks affordability and,
     * if it passes, asks the bot system to place the building.
     */
    private void addListeners(){
        infoButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                String title = blueprint.name;
                String description = blueprint.description;
                String coinsStr;
                String priceTypeStr;
                // A coin price shows the coin amount; any other price shows the first resource
                // key's amount and that material's title.
                if (price.isCoinPrice()) {
                    priceTypeStr = MessageDispatcher.localize("$CD_CURRENCY_COIN");
                    coinsStr = String.valueOf(price.getCoinPrice());
                } else {
                    // Takes the first key of the resource map, the same one setupPriceDisplay uses
                    // for the icon.
                    String resourceName = (String) price.resources.keySet().toArray()[0];
                    priceTypeStr = MessageDispatcher.getGame().saveData.materials.get(resourceName).getTitle();
                    coinsStr = price.resources.get(resourceName);
                }
                String reqs = MessageDispatcher.localize("$CD_BLD_REQUIRES_X_COINS_DLG", new Object[]{coinsStr, priceTypeStr});
                MessageDispatcher.getGame().dialogManager.infoDialog.show(description + reqs, title);
            }
        });

        buildButton.addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // canAfford is checked again here because the enabled state set by
                // refreshAffordability may lag behind the player's current funds.
                if (MessageDispatcher.getGame().gameData.canAfford(price)) {
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");
                    // The building work sits in the provider, so nothing is created, spent or
                    // saved until BotManager calls getScript.
                    MessageDispatcher.getGame().sceneLoader.getSystem(BotManager.class).requestBuilding(new BotManager.ScriptProvider() {
                        @Override
                        public BuildingScript getScript() {
                            owner.hide();
                            // Order matters: the building takes a free slot, the price is spent,
                            // and only then is data saved, so the save holds both changes before
                            // the scene objects are built.
                            BuildingVO buildingVO = MessageDispatcher.getGame().gameData.createBuilding(MessageDispatcher.getGame().getGameScreen().getBuildingLayout().getFreeSlot(), blueprint);
                            MessageDispatcher.getGame().gameData.spend(price);
                            MessageDispatcher.getGame().dataSource.save();
                            BuildingScript buildingScript = MessageDispatcher.getGame().sceneLoader.getSystem(BuildingManager.class).createBuilding(buildingVO);
                            buildingScript.initVisuals();
                            buildingScript.deploy();
                            // Topground arrangement and the BUILDING_CREATED message follow
                            // deploy, so listeners receive a script that is already placed.
                            MessageDispatcher.getGame().getGameScreen().getBuildingLayout().arrangeTopground();
                            MessageDispatcher.dispatch("BUILDING_CREATED", buildingScript);
                            AnalyticsListener.getInstance().trackEventPair("BUILDING_CREATED", "BUILDING_BLUEPRINT_NAME", buildingVO.blueprint);
                            return buildingScript;
                        }
                    });

                } else {
                    // A missing non-rare resource leaves the press without effect; disableBuild
                    // normally makes the button untouchable in that case anyway.
                    if (hasRareRequirement) {
                        MessageDispatcher.getGame().dialogManager.needItemDialog.show(rareResource, owner.dialog.getHeight());
                    }
                }
                // Stopping the event keeps the press from reaching parent actors, and returning
                // false means this listener receives no further events for this touch.
                event.stop();
                return false;
            }
        });
    }

    /**
     * Picks the price and lays out the button's price text and icon. Recipe buildings use the
     * price at the player's current price level for the blueprint; the others always use the first
     * price.
     */
    private void setupPriceDisplay(CompositeActor item, BuildingBluePrintVO blueprint){
        price = blueprint.prices.get(0);
        if (blueprint.tags.contains("recipeBuilding", false)) {
            price = blueprint.prices.get(MessageDispatcher.getGame().gameData.getPriceLevel(blueprint.id));
        }
        CompositeActor buildBtn = (CompositeActor) item.getItem("buildBtn");

        Label priceLabel = (Label) buildBtn.getItem("price");
        Image icon = (Image) buildBtn.getItem("icon");

        // A resource price shows the amount of its first entry together with that material's icon.
        if (price.resources != null && price.resources.size() > 0) {

            String key = (String) price.resources.keySet().toArray()[0];

            String valueStr = price.resources.get(key);
            // Parsing and printing again turns a value such as "050" into "50"; a value that is
            // not a number throws here.
            priceLabel.setText(String.valueOf(Integer.parseInt(valueStr)));

            TextureRegion region = UiTextureCache.findRegion(key);

            icon.setDrawable(new TextureRegionDrawable(region));
            icon.setScale(1);
        } else {
            // Without resources, price is replaced by a coin-only PriceVO holding the price from
            // gameData, so later checks and spending use that coin amount.
            PriceVO priceVO = new PriceVO();
            int minimumPrice = MessageDispatcher.getGame().gameData.getBuildingPrice(blueprint.id).getCoinPrice();

            priceVO.coins = Integer.toString(minimumPrice);

            priceLabel.setText(priceVO.coins);
            price = priceVO;
        }
        // width of the price text, used to center text and icon together on the button
        float requiredWidth = new BitmapFontCache(priceLabel.getStyle().font).setText(priceLabel.getText(), Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2, 50, 8, false).width;

        // Centers text and icon together: with button width 200, text width 40 and a 30-wide icon
        // at scale 1, the label starts at 100 - 20 + 15 = 95.
        priceLabel.setX(buildBtn.getWidth() / 2 - requiredWidth / 2 + icon.getWidth() * icon.getScaleX() / 2);
        // The icon sits left of the label with a 5 pixel gap converted to world units, e.g. at 95
        // - 30 - gap.
        icon.setX(priceLabel.getX() - icon.getWidth() * icon.getScaleX() - GameContext.pixelsToWorldWidth(5));
    }

    /**
     * Sets the build button's tint and touchability from the current price, choosing coins, then
     * crystals, then materials.
     */
    public void refreshAffordability() {
        // Reset on every run, so the rare flag only holds while a rare material is still missing.
        hasRareRequirement = false;

        // Without a price the button keeps its current state.
        if (price == null) return;
        if (price.isCoinPrice()) {
            if (MessageDispatcher.getGame().gameData.getCash().getCount() >= price.getCoinPrice()) {
                enableBuild();
            } else disableBuild();
        } else if (price.isCrystalPrice()) {
            if (MessageDispatcher.getGame().gameData.getCrystals() >= price.getCrystalPrice()) {
                enableBuild();
            } else {
                disableBuild();
            }
        } else {
            // Each resource entry sets the button state in turn, so the entry checked last decides
            // the final tint and touchability.
            for (Map.Entry<String, String> e : price.resources.entrySet()) {
                String key = e.getKey().toString();
                Integer amount = Integer.valueOf(Integer.parseInt(e.getValue().toString()));

                if (amount <= MessageDispatcher.getGame().gameData.getMaterialAmount(key)) {
                    enableBuild();
                } else {
                    // a missing rare resource keeps the button enabled; pressing it opens the rare resource dialog
                    if (MessageDispatcher.getGame().saveData.materials.get(key).getTags().contains("rare", false)) {
                        enableBuild();
                        hasRareRequirement = true;
                        rareResource = key;
                    } else {
                        disableBuild();
                    }
                }
            }
        }
    }

    private void disableBuild() {
        ActorTint.tintRedRecursive(buildButton);
        buildButton.setTouchable(Touchable.disabled);
    }

    private void enableBuild() {
        ActorTint.tintDefaultRecursive(buildButton);
        buildButton.setTouchable(Touchable.enabled);
    }

    @Override
    public String[] getMessages() {
        return new String[]{"CASH_AMOUNT_CHANGED", "RESOURCE_AMOUNT_CHANGED"};
    }

    @Override
    public void onMessage(String type, Object payload) {
        // Both messages lead to the same affordability refresh.
        if (type.equals("CASH_AMOUNT_CHANGED")) {
            refreshAffordability();
        }
        if (type.equals("RESOURCE_AMOUNT_CHANGED")) {
            refreshAffordability();
        }
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[]{MessageMode.GAME};

    }

}
