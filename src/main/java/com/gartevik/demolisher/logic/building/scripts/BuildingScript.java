/*
 * Runtime script behind one placed building, tying its saved BuildingVO and its blueprint to the
 * scheduler, the builder bots, the building dialog and a pooled visual composite. initialize must
 * run first, because it sets game, building, the per-level price and actor lists and the uID that
 * every timer key is built from. Deploy, upgrade and boost jobs register scheduler timers (with
 * buildingLogic as listener) or queue a bot, and completeDeploy and completeUpgrade close those
 * jobs, save, update the dialog and dispatch messages. Each frame, update runs the flash and
 * visibility animation, touches map composite item names to selectable slots, and two boost maps
 * are multiplied into the multiplier that getBoostMultiplier returns.
 */
package com.gartevik.demolisher.logic.building.scripts;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.Prefs;
import com.gartevik.demolisher.analytics.AnalyticsListener;
import com.gartevik.demolisher.bot.BotManager;
import com.gartevik.demolisher.components.BuilderBotComponent;
import com.gartevik.demolisher.components.ParticleComponent2;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.vo.BuildingBluePrintVO;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.gartevik.demolisher.data.vo.PriceVO;
import com.gartevik.demolisher.data.vo.UpgradeVO;
import com.gartevik.demolisher.logic.building.BuildingManager;
import com.gartevik.demolisher.render.PostProcessor;
import com.gartevik.demolisher.render.scene.BlockData;
import com.gartevik.demolisher.render.scene.CompositeInstance;
import com.gartevik.demolisher.ui.dialogs.buildings.BasicBuildingDialog;
import com.gartevik.demolisher.ui.dialogs.buildings.BuildingDialog;
import com.gartevik.demolisher.ui.dialogs.buildings.CostData;
import com.uwsoft.editor.renderer.systems.action.Actions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

public abstract class BuildingScript implements MessageObserver {

    protected float baseValue = 0f;
    public boolean maxLevelReached;
    /**
     * Duration handed to the scheduler or shown for the current job; set by deploy, upgrade and
     * resumeUpgrade and returned by getRemainingTime, but never counted down in this class.
     */
    private int remainingTime;
    protected float buildingY = 0f;
    protected MainGame game;
    protected boolean paused = false;
    protected Json json;
    protected Array<PriceVO> priceList;
    protected Array<Json.Serializable> actionDialogs;
    protected CompositeInstance effect = null;
    public boolean animating = false;
    /**
     * Its alpha is lowered by update during the second half of a flash.
     */
    public com.badlogic.gdx.graphics.Color highlightColor = new com.badlogic.gdx.graphics.Color(0.9375f, 0.60546875f, 0.0390625f, 1f);
    public float alpha = 0f;
    /**
     * Tint put on a slot's BlockData when selectSlot selects it.
     */
    public com.badlogic.gdx.graphics.Color defaultTint = new com.badlogic.gdx.graphics.Color(-11534081);
    protected BuildingBluePrintVO blueprint;
    protected BuildingVO building;
    protected Callback callback;
    protected boolean deploying = false;
    protected boolean upgrading = false;
    protected BuildingDialog buildingDialog;
    protected CostData dialog;
    protected String assetName = "";
    /**
     * animValue moves toward targetValue at animSpeed units per second inside update; the
     * setAnimation methods set both ends.
     */
    protected float animValue = 0;
    protected float targetValue = 0;
    protected float animSpeed = 5.7f;
    /**
     * When false, updateAnimation skips the composite and update keeps the effect hidden.
     */
    protected boolean drawEnabled = true;
    /**
     * Slot items in the composite are named slotPrefix followed by an index from 0 to slotCount -
     * 1.
     */
    protected String slotPrefix = "";
    protected int slotCount = 0;
    public int selectedSlot = 0;
    protected float selectedScale = 1f;
    protected Entity entity;
    protected Entity parentEntity;
    // Flash timing
    private float flashTimer = 0f;
    private float flashDuration = 0.8f;
    public boolean flashing = false;
    /**
     * Keyed by boost id, so adding the same id again replaces the old factor instead of stacking
     * it.
     */
    private HashMap<String, Float> internalBoosts = new HashMap<String, Float>();
    private HashMap<String, Float> externalBoosts = new HashMap<String, Float>();
    /**
     * Products of every factor in the matching map, rebuilt by recalculateBoosts; 1 when the map
     * is empty.
     */
    private float internalBoostProduct = 1f;
    private float externalBoostProduct = 1f;

    public boolean isBuilding() {
        return deploying;
    }

    public void onReset() {
    }

    public boolean isUpgrading() {
        return upgrading;
    }

    /**
     * The key is the uID followed by the suffix, e.g. uID "abc" gives "abcdeploy", while the boost
     * key puts its word in front instead.
     */
    public String getDeployKey() {
        return getBuilding().uID + getDeploySuffix();
    }

    public String getUpgradeKey() {
        return getBuilding().uID + getUpgradeSuffix();
    }

    @Override
    public String[] getMessages() {
        return new String[]{"RESOURCE_AMOUNT_CHANGED", "BUILDING_REPOSITIONED"};
    }

    /**
     * The warehouse dialog is refreshed only while it is shown, so hidden dialogs are not rebuilt
     * on each resource change.
     */
    @Override
    public void onMessage(String messageType, Object data) {
        if (messageType.equals("RESOURCE_AMOUNT_CHANGED")) {
            if (game.dialogManager.warehouseDialog.shown) {
                game.dialogManager.warehouseDialog.refresh();
            }
        }
        if (messageType.equals("BUILDING_REPOSITIONED")) {
            onRepositioned();
        }
    }

    public void onRepositioned() {
    }

    public int getDeployTime() {
        return blueprint.deployTime;
    }

    /**
     * Does nothing once the building is deployed. The timer is registered under the deploy key
     * with buildingLogic as its listener, so setBuildingLogic and a non-empty uID must come before
     * this call, and buildingDialog must already exist.
     */
    public void deploy() {
        if (!building.isDeployed) {
            MessageDispatcher.getGame().lifecycle.playSound("building_upgrade", getBuildingY());
            remainingTime = getDeployTime();
            String key = getDeployKey();
            game.gameData.getScheduler().addTimer(key, remainingTime, buildingLogic);
            buildingDialog.showBody();
            startEffect();
            deploying = true;
            getBuildingDialog().getViewScript().setTimerKey(key);
            getBuildingDialog().getViewScript().setStatusText(MessageDispatcher.localize("$O2D_LBL_DEPLOYING"));

        }
    }

    /**
     * Instead of a scheduler timer, the job is queued on the bot whose index setParentEntity
     * stored in workerId; the bot gets this script through the provider. An already deployed
     * building only gets its dialog content shown.
     */
    public void deployByWorker() {
        if (!building.isDeployed) {
            remainingTime = getDeployTime();
            String key = getDeployKey();
            game.sceneLoader.getSystem(BotManager.class).queueBuild(building.workerId, new BotManager.ScriptProvider() {
                @Override
                public BuildingScript getScript() {
                    return BuildingScript.this;
                }
            });
            buildingDialog.showBody();
            startEffect();
            deploying = true;
            getBuildingDialog().getViewScript().setTimerKey(key);
            getBuildingDialog().getViewScript().setStatusText(MessageDispatcher.localize("$O2D_LBL_DEPLOYING"));
        } else {
            buildingDialog.showContent();
        }
    }

    /**
     * The guard on building.isUpgrading stops a second timer for the same key. The flag is set and
     * saved before the timer starts, so the saved data marks the upgrade as in progress.
     */
    public void upgrade(int duration) {
        if (!building.isUpgrading) {
            MessageDispatcher.getGame().lifecycle.playSound("building_upgrade", getBuildingY());
            getBuilding().isUpgrading = true;
            game.dataSource.save();

            this.remainingTime = duration;
            String key = getUpgradeKey();
            game.gameData.getScheduler().addTimer(key, duration, buildingLogic);
            buildingDialog.showBody();
            startEffect();
            upgrading = true;
            getBuildingDialog().getViewScript().setTimerKey(key);
            getBuildingDialog().getViewScript().setStatusText(MessageDispatcher.localize("$O2D_LBL_UPGRADBUILDI"));

        }
    }

    /**
     * Restarts an upgrade that the saved data marks as in progress by queueing it on the worker
     * bot again. remainingTime is read from the upgrade entry at the current level, e.g. level 2
     * reads upgrades.get(2).upgradeDuration.
     */
    public void resumeUpgrade() {
        if (building.isUpgrading) {

            String key = getUpgradeKey();
            game.sceneLoader.getSystem(BotManager.class).queueBuild(building.workerId, new BotManager.ScriptProvider() {
                @Override
                public BuildingScript getScript() {
                    return BuildingScript.this;
                }
            });

            remainingTime = getBlueprint().upgrades.get(getBuilding().currentLevel).upgradeDuration;
            buildingDialog.showBody();
            startEffect();
            upgrading = true;
            getBuildingDialog().getViewScript().setTimerKey(key);
            getBuildingDialog().getViewScript().setStatusText(MessageDispatcher.localize("$O2D_LBL_UPGRADBUILDI"));
        } else {
            if (building.isDeployed) {
                buildingDialog.showContent();
            }
        }
    }

    /**
     * The parent entity must carry a BuilderBotComponent; its index becomes the workerId that
     * deployByWorker and resumeUpgrade queue on.
     */
    public void setParentEntity(Entity parentEntity) {
        this.parentEntity = parentEntity;
        BuilderBotComponent botComponent = parentEntity.getComponent(BuilderBotComponent.class);
        building.workerId = botComponent.index;
    }

    /**
     * Builds two lists indexed like blueprint.upgrades: entry i of priceList and of actionDialogs
     * come from upgrade i, so a level number indexes all three. Replacing the blueprint rebuilds
     * both lists.
     */
    protected void setBlueprint(BuildingBluePrintVO blueprint) {
        this.blueprint = blueprint;

        priceList = new Array<PriceVO>();
        actionDialogs = new Array<Json.Serializable>();
        for (UpgradeVO upgrade : blueprint.upgrades) {
            priceList.add(upgrade.priceVO);
            actionDialogs.add(createActor(upgrade.config));
        }
    }

    /**
     * Returns null here, so actionDialogs holds nulls unless a subclass builds an object from the
     * upgrade config.
     */
    public Json.Serializable createActor(JsonValue data) {
        return null;
    }

    /**
     * Indexed by currentLevel, so the level must stay within the upgrades list.
     */
    public Json.Serializable getLevelActor() {
        return actionDialogs.get(getLevel());
    }

    public abstract Array<String> getDisplayNames();

    public abstract void attachComponents(Prefs prefs);

    public abstract void drawBuilding(PostProcessor postProcessor, com.badlogic.gdx.graphics.g2d.Batch batch);

    /**
     * Only an empty uID is replaced, so an id loaded from saved data is kept and timer keys match
     * the ones saved before.
     */
    protected void ensureUniqueId(BuildingVO building) {
        if (building.uID.isEmpty()) {
            building.uID = generateUID();
        }
    }

    public abstract void initComponents();

    public abstract void initAssets();

    public abstract void initVisuals();

    /**
     * Runs initComponents again so it sees the boost as off, then saves and refreshes the dialog;
     * the scheduler timer under the boost key is not removed here.
     */
    public void cancelBoost() {
        building.isBoostActive = false;
        game.dataSource.save();
        initComponents();
        buildingDialog.refresh();
    }

    /**
     * The order matters. The script registers for messages first, uID must exist before
     * any timer key is built, and attachComponents comes before initComponents and initAssets.
     */
    public void initialize(BuildingBluePrintVO blueprint, BuildingVO building, Prefs prefs) {
        MessageDispatcher.register(this);
        this.building = building;
        this.game = MessageDispatcher.getGame();
        // effect is still null at this point, so this entity's ParticleComponent2 holds null until
        // loadRenderer creates another entity.
        entity = createEntity();
        json = new Json();
        setBlueprint(blueprint);
        ensureUniqueId(building);
        attachComponents(prefs);
        initComponents();
        initAssets();
    }

    /**
     * Clears the upgrading state, stops the bot on the parent entity, saves and refreshes the
     * dialog. The platform notification (code 2) goes out only while the dialog is not active.
     * currentLevel is not changed here, so the message, analytics and notification report whatever
     * level it holds at this moment.
     */
    public void completeUpgrade() {
        getBuilding().isUpgrading = false;
        game.sceneLoader.getSystem(BotManager.class).stopAction(parentEntity);
        stopEffect();
        game.dataSource.save();
        buildingDialog.showContent();
        buildingDialog.updateLevel();
        if (!buildingDialog.active) {
            game.platformBridge.notifyBuilding(2, getBlueprint().name, String.valueOf(building.currentLevel));
        }
        upgrading = false;
        if (!buildingDialog.active) {
        }
        MessageDispatcher.dispatch("BUILDING_UPGRADE_COMPLETE", getBlueprint().id);
        AnalyticsListener.getInstance().trackEventThreePairs("UPGRADE_BUILDING", "SEGMENT_NUM", MessageDispatcher.getGame().getGameLogic().getCurrentSegment() + "", "BUILDING_BLUEPRINT_NAME",
                getBlueprint().name, "BUILDING_LEVEL", getBuilding().currentLevel + "");
        MessageDispatcher.dispatch("GPGS_CUSTOM_EVENT", "UPGRADE_BUILDING");
        MessageDispatcher.getGame().lifecycle.playSound("building_finish", getBuildingY());


    }

    /**
     * Same order as completeUpgrade, but it sets isDeployed, sends notification code 1 with no
     * level and dispatches BUILDING_DEPLOYED.
     */
    public void completeDeploy() {
        getBuilding().isDeployed = true;
        game.sceneLoader.getSystem(BotManager.class).stopAction(parentEntity);
        stopEffect();
        game.dataSource.save();
        buildingDialog.showContent();
        if (!buildingDialog.active) {
            game.platformBridge.notifyBuilding(1, getBlueprint().name, null);
        }
        deploying = false;
        MessageDispatcher.dispatch("BUILDING_DEPLOYED", getBlueprint().id);
        MessageDispatcher.getGame().lifecycle.playSound("building_finish", getBuildingY());

    }

    /**
     * Takes one composite from the pool for assetName only when none is held, then creates a new
     * entity whose particle component points at that composite.
     */
    public void loadRenderer() {
        if (effect == null) {
            effect = game.renderCache.getCompositePool(assetName).obtainInstance();
            entity = createEntity();
        }
    }

    public void draw(PostProcessor postProcessor, com.badlogic.gdx.graphics.g2d.Batch batch, float cameraY, float viewportWidth) {
        drawBuilding(postProcessor, batch);
    }

    /**
     * Frees the composite to the pool keyed by assetName, so assetName must not change between
     * loadRenderer and this call; the entity's actions are removed before the entity itself.
     */
    public void unloadRenderer() {
        if (effect != null) {
            game.renderCache.getCompositePool(assetName).free(effect);
        }
        effect = null;
        if (entity != null) {
            Actions.removeActions(entity);
            game.sceneLoader.removeEntity(entity);
            entity = null;
        }
    }

    /**
     * Without a loaded composite there is nothing to advance; while drawing is disabled the
     * composite is not advanced.
     */
    public void updateAnimation(float deltaTime) {
        if (effect == null) {
            return;
        }
        if (drawEnabled) {
            game.gameWorld.overlayEffect.updateComposite(effect, deltaTime);
        }
    }


    public BuildingDialog getBuildingDialog() {
        return buildingDialog;
    }

    public void setCallback(Callback call) {
        this.callback = call;
    }

    public abstract float getBuildHeight();

    public abstract CostData createDialog();

    public void setBuildingLogic(BuildingManager logic) {
        this.buildingLogic = logic;
    }

    /**
     * Chooses by the saved isUpgrading flag, so a building that is neither upgrading nor deploying
     * still gets the deploy key.
     */
    public String getActiveKey() {
        return building.isUpgrading ? getUpgradeKey() : getDeployKey();
    }

    public int getRemainingTime() {
        return remainingTime;
    }

    /**
     * Adds all three keys (deploy, upgrade, boost) that this building can use on the scheduler.
     */
    public void collectKeys(HashSet<String> keys) {
        keys.add(getDeployKey());
        keys.add(getUpgradeKey());
        keys.add(getBoostKey());
    }

    public BuildingManager buildingLogic;

    /**
     * Returns the touched item name whether it is a slot or not; when it matches a slot name, e.g.
     * prefix "slot" and name "slot2", slot 2 is selected as a side effect.
     */
    public String handleTouch(float x, float y) {
        String name = null;
        if (effect != null) {
            name = effect.findItemAt(x, y);
            // Check if the touched name is a slot and select it
            if (name != null) {
                for (int i = 0; i < slotCount; i++) {
                    if ((slotPrefix + i).equals(name)) {
                        selectSlot(i);
                    }
                }
            }
        }
        return name;
    }

    /**
     * Find what item was touched without triggering selection behavior.
     */
    public String findTouchedName(float x, float y) {
        if (effect != null) {
            return effect.findItemAt(x, y);
        }
        return null;
    }

    /**
     * Upgrading gives remainingTime; not deployed gives the full deploy time from the blueprint;
     * otherwise 0.
     */
    public float getTimeLeft() {
        return building.isUpgrading ? getRemainingTime() : (!building.isDeployed ? getDeployTime() : 0f);
    }

    public void onTouch(float x, float y) {
    }

    /**
     * callback must be set through setCallback before levelUp can reach this call.
     */
    protected void notifyCallback() {
        callback.onDone();
    }

    public float getBaseValue() {
        return baseValue;
    }

    public interface Callback {
        public void onDone();
    }

    /**
     * Flash trace with duration 0.8: timer 0.6 gives t = 0.25 and alpha 0.5; t = 0.5 gives alpha
     * 1; t = 0.75 gives u = 0.5 and highlight alpha 0.8. Once the timer drops below 0, flashing
     * ends but alpha keeps its last value.
     */
    public void update(float dt) {
        if (animating && flashing) {
            flashTimer -= dt;
            if (flashTimer < 0) {
                flashing = false;
            } else {
                float t = 1f - (flashTimer / flashDuration);
                alpha = t * 2f;
                if (alpha > 1f) {
                    alpha = 1f;
                }
                if (t < 0.5) {
                } else {
                    float u = (t - 0.5f) * 2f;
                    highlightColor.a = 1f - u * 0.4f;
                }
            }
        }
        // Move animValue toward targetValue

        if (animValue > targetValue) {
            animValue -= animSpeed * dt;
            if (animValue < targetValue) {
                animValue = targetValue;
                drawEnabled = true;
            }
        }
        if (animValue < targetValue) {
            animValue += animSpeed * dt;
            if (animValue > targetValue) {
                animValue = targetValue;
            }
        }

        // Visible only when no job effect is running and drawing is on, so the building stays
        // hidden from startEffect until stopEffect.
        if (effect != null) {
            if (!animating && drawEnabled) {
                effect.visible = true;
            } else {
                effect.visible = false;
            }
        }

    }

    public void setBuildingY(float buildingY) {
        this.buildingY = buildingY;
    }

    public float getBuildingY() {
        return buildingY;
    }

    public float getCurrentSpeed() {
        return getBuildingY();
    }

    public BuildingBluePrintVO getBlueprint() {
        return blueprint;
    }

    public BuildingVO getBuilding() {
        return building;
    }

    public void setBoostActive(boolean isBoostActive) {
        building.isBoostActive = isBoostActive;
    }

    public boolean isBoostActive() {
        return building.isBoostActive;
    }

    public static String generateUID() {
        return UUID.randomUUID().toString();
    }

    public String getDeploySuffix() {
        return "deploy";
    }

    public String getUpgradeSuffix() {
        return "upgrade";
    }

    /**
     * The blueprint duration is truncated to a whole number before it goes to the scheduler.
     */
    public int getBoostDuration() {
        return (int) blueprint.boost.getDuration();
    }

    /**
     * Ignored while a boost is active. The flag is set before initComponents so subclasses see the
     * boost, and the timer under the boost key goes to buildingLogic.
     */
    public void activateBoost() {
        if (!building.isBoostActive) {
            int duration = getBoostDuration();
            building.isBoostActive = true;
            initComponents();
            game.gameData.getScheduler().addTimer(getBoostKey(), duration, buildingLogic);
            buildingDialog.refresh();
        }
    }

    public String getBoostKey() {
        return "boost" + building.uID;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public CompositeInstance getEffect() {
        return effect;
    }

    /**
     * Resets the flash timer to the full duration, so update restarts the flash from t = 0.
     */
    public void startEffect() {
        alpha = 0f;
        animating = true;
        flashTimer = flashDuration;
        flashing = true;
    }

    public void startEffectWithNotification() {
        alpha = 0f;
        animating = true;
        flashTimer = flashDuration;
        // Spawns the effect centred on the camera's world width, 110 units above the building's y.
        game.cameraController.spawnEffect("building-upgrade", game.gameWorld.worldRenderer.getCamera().getWorldWidth() / 2, getBuildingY() + 110, 3);
        flashing = true;
    }

    /**
     * Clearing animating lets update show the composite again and stops the flash branch, whatever
     * flashing holds.
     */
    public void stopEffect() {
        alpha = 0f;
        animating = false;
    }

    /**
     * The particle component stores the current effect reference, which is null when this runs
     * before loadRenderer.
     */
    public Entity createEntity() {
        Entity entity = game.sceneLoader.createEntity();
        ParticleComponent2 particleComponent = game.sceneLoader.createComponent(ParticleComponent2.class);
        particleComponent.particleEffect = effect;
        entity.add(particleComponent);
        game.sceneLoader.addEntity(entity);
        return entity;
    }

    public void setAnimationSlow() {
        animValue = 0.1f;
        targetValue = 0f;
    }

    public void setAnimationNormal() {
        animValue = 1f;
        targetValue = 0f;
    }

    public void setAnimationHidden() {
        drawEnabled = false;
        animValue = 0f;
        targetValue = 1f;
    }

    public boolean isDrawEnabled() {
        return drawEnabled;
    }

    /**
     * Stops at the last index of priceList, e.g. with four upgrades the levels go 0 to 3 and level
     * 3 stays. The callback runs before slot 0 is selected and the dialog refreshed.
     */
    public void levelUp() {
        if (getLevel() < priceList.size - 1) {
            building.currentLevel++;
            notifyCallback();
            selectSlot(0);
            buildingDialog.refresh();
        }
    }

    /**
     * Works only with more than one slot, and expects a BlockData to exist for the selected slot
     * name.
     */
    public void clearSelection() {
        if (slotCount > 1) {
            if (effect != null) {
                BlockData data = effect.itemStates.get(slotPrefix + selectedSlot);
                data.selected = false;
                data.tint = null;
            }
        }
    }

    public void reselectSlot() {
        selectSlot(selectedSlot);
    }

    public float getAnimValue() {
        return animValue;
    }

    public int getLevel() {
        return building.currentLevel;
    }

    /**
     * Returns false and sets maxLevelReached when currentLevel is the last upgrade index; the
     * dialog is cast to BasicBuildingDialog to disable upgrading. Otherwise it returns true.
     */
    public boolean checkMaxLevel() {
        boolean result = true;
        dialog = new CostData();

        if (getBuilding().currentLevel == (getBlueprint().upgrades.size - 1)) {
            maxLevelReached = true;

            if (getBuildingDialog() != null) {
                ((BasicBuildingDialog) getBuildingDialog()).disableUpgrade();
            }
            result = false;

        }
        return result;
    }

    public void addInternalBoost(String id, Float boost) {
        internalBoosts.put(id, boost);
        recalculateBoosts();
    }

    public void removeInternalBoost(String id) {
        internalBoosts.remove(id);
        recalculateBoosts();

    }

    public void addExternalBoost(String id, Float boost) {
        externalBoosts.put(id, boost);
        recalculateBoosts();

    }

    public void removeExternalBoost(String id) {
        externalBoosts.remove(id);
        recalculateBoosts();

    }

    /**
     * Rebuilds both products from scratch, e.g. internal factors 1.5 and 2 give 3.0. The external
     * product is written to building.offlineExternalBoost, and the internal one goes to
     * onBoostChanged.
     */
    public void recalculateBoosts() {
        internalBoostProduct = 1f;
        externalBoostProduct = 1f;

        for (Float f : internalBoosts.values()) {
            internalBoostProduct *= f;

        }

        for (Float f : externalBoosts.values()) {
            externalBoostProduct *= f;

        }

        building.offlineExternalBoost = externalBoostProduct;

        onBoostChanged(internalBoostProduct);

    }

    /**
     * Returns the internal product once the scheduler reports it is caught up, and the external
     * product otherwise.
     */
    public float getBoostMultiplier() {
        if (MessageDispatcher.getGame().gameData.getScheduler().isCaughtUp()) {
            return internalBoostProduct;
        } else {
            return externalBoostProduct;
        }
    }

    public void onBoostChanged(float internalBoostProduct) {
    }

    /**
     * Does nothing at level 0, since getLevel() + 1 > 1 needs level 1 or higher. An unknown slot
     * name leaves selectedSlot unchanged; otherwise the new slot is tinted and scaled, and a
     * different previous slot is cleared.
     */
    public void selectSlot(int slot) {
        if ((getLevel() + 1) > 1) {

            if (slotCount == 0 || effect == null) {
                return;
            }
            BlockData selectedData = effect.itemStates.get(slotPrefix + slot);
            if (selectedData != null) {
                selectedData.selected = true;
                selectedData.tint = defaultTint;
                selectedData.scale = selectedScale;

                if (selectedSlot != slot) {
                    BlockData previousData = effect.itemStates.get(slotPrefix + selectedSlot);
                    previousData.selected = false;
                    previousData.tint = null;

                }

                selectedSlot = slot;
            }
        }
    }

    /**
     * Messages reach this script only in the GAME mode.
     */
    @Override
    public MessageMode[] getModes() {
        return new MessageMode[]{MessageMode.GAME};
    }
}
