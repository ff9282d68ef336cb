/*
 * Runs a mining building. While it is deployed and powered, elapsed time becomes mined material
 * units, stored per material in a gains map that is persisted through MiningProgressData, capped
 * by the level's MiningConfig capacity and handed to the HUD on claim. Offline production is
 * collected on timer or game-mode messages and on reset, split between direct auto-claim and
 * stored gains. From level 7 the building draws electricity, and isFinished and cutPower switch
 * the unpowered flag that stops update from mining. A bot sprite is kept moving by a
 * self-rescheduling action chain on a separate minion entity, started in loadRenderer and stopped
 * in unloadRenderer or when the building is hidden.
 */
package com.gartevik.demolisher.logic.building.scripts;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.TimeUtils;
import com.esotericsoftware.spine.AnimationState;
import com.gartevik.demolisher.Prefs;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.data.crystal.CrystalCounter;
import com.gartevik.demolisher.data.vo.BuildingBluePrintVO;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.gartevik.demolisher.render.scene.CompositeItem;
import com.gartevik.demolisher.screen.GameScreen;
import com.gartevik.demolisher.ui.dialogs.buildings.CostData;
import com.gartevik.demolisher.ui.dialogs.buildings.DialogText;
import com.gartevik.demolisher.ui.dialogs.buildings.MiningBuildingDialog;
import com.gartevik.demolisher.util.ArrayUtils;
import com.gartevik.demolisher.util.Log2;
import com.gartevik.demolisher.effects.actions.ActionFactory;
import com.uwsoft.editor.renderer.systems.action.Actions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MiningBuildingScript extends UndergroundBuildingScript implements BuildingScriptHandler {
    protected float miningAccumulator; // Tracks fractional progress towards the next mined item
    private MiningProgressData progressData; // here is:  HashMap<String, CrystalCounter> gains;
    /**
     * Extra scene entity that only carries the bot scheduling actions, so they can be removed
     * apart from the walk actions held on entity. It is null while the renderer is unloaded, which
     * ends the scheduling loop.
     */
    private Entity minionEntity;
    /**
     * Spine animation state of the "electricIndicator" item, fetched lazily by
     * refreshElectricIndicator and usable only while indicatorInitialized is true.
     */
    private AnimationState electricIndicatorState;
    private boolean indicatorInitialized;
    /**
     * Set by cutPower and cleared by isFinished; while true, update mines nothing and
     * collectOfflineMining is skipped.
     */
    private boolean unpowered;

    /**
     * Seconds since the last processMining call; update passes the whole value, so no time is
     * dropped between ticks.
     */
    public float tickTimer = 0;
    /**
     * Scratch map shared by processMining and collectOfflineMining; each clears it before filling,
     * so its contents only last for one call.
     */
    private HashMap<String, CrystalCounter> pendingGains = new HashMap<>();

    private String botName = "bot";
    /**
     * Bot walking speed in x units per second, used to turn distances into action durations.
     */
    private float walkSpeed = 36;

    /**
     * Cached sum of all stored gains, kept by refreshStoredTotal.
     */
    private int storedTotal = 0;
    private boolean totalDirty = true;


    /**
     * Extends the parent's subscriptions with the six messages that onMessage handles here.
     */
    @Override
    public String[] getMessages() {
        return ArrayUtils.concat(super.getMessages(), new String[]{"TIMER_BROADCAST_ENDED", "GAME_MODE_INITIATED", "MULIPLAYER_MODE_INITIATED",
                "BUILDING_SELECTED", "SEGMENT_MATERIALS_EARNED", "GAME_RESUMED"});
    }

    /**
     * Timer-end and game-mode messages trigger offline collection. Selection, earned-material and
     * resume messages refresh the dialog's resources, but only when the camera is still and this
     * building's level equals the current segment. The multiplayer message matches neither branch,
     * so only the parent handler acts on it.
     */
    @Override
    public void onMessage(String message, Object payload) {
        super.onMessage(message, payload);
        if (message.equals("TIMER_BROADCAST_ENDED") || message.equals("GAME_MODE_INITIATED")) {
            collectOfflineMining();
        } else if (!message.equals("MULIPLAYER_MODE_INITIATED")
                && (message.equals("BUILDING_SELECTED") || message.equals("SEGMENT_MATERIALS_EARNED") || message.equals("GAME_RESUMED"))) {
            if (!game.cameraController.isMoving()
                    && this.getLevel2() == game.getGameLogic().getCurrentSegment()) {
                ((MiningBuildingDialog) this.getBuildingDialog()).refreshResources();
            }
        }
    }

    /**
     * The sum is recomputed only after totalDirty is set by processMining or claim;
     * addGain alone leaves the cached value unchanged. getSlotCharge always recounts.
     */
    private void refreshStoredTotal() {
        if (totalDirty) {
            totalDirty = false;
            storedTotal = 0;
            for (CrystalCounter counter : getGains().values()) {
                storedTotal += counter.getCount();
            }
        }
    }

    /**
     * Hands each stored material count to the HUD, empties the live gains map, saves and
     * broadcasts MINED_MATERIALS_CLAIMED. With nothing stored, only the cached total is marked for
     * a recount.
     */
    public void claim() {
        if(getGains().size() > 0) {
            for (Map.Entry<String, CrystalCounter> entry : getGains().entrySet()) {
                String material = entry.getKey();
                CrystalCounter count = entry.getValue();
                game.hudLayer.collect(material, count.getCount());
            }
            getGains().clear();
            game.dataSource.save();
            MessageDispatcher.sendEmpty("MINED_MATERIALS_CLAIMED");
            if (level == game.getGameLogic().getCurrentSegment()) {
            }
        }
        // Forces hasCapacity and clampToCapacity to recount instead of using the pre-claim total.
        totalDirty = true;
    }

    // =====================================================
    // Bot Idle Logic
    // =====================================================
    private void walkRight() {
        walk(1);
    }

    /**
     * Ping-pong walk between x 0 and x 150: direction 1 targets 0 and -1 targets 150. The trailing
     * runnable calls walk with the opposite direction, so the walk goes on until the entity's
     * actions are removed. Example: a bot at x 150 walking with 1 takes 150 / 36 ≈ 4.2 s to reach
     * 0. Both checks throw Error rather than returning.
     */
    private void walk(int direction) {
        if (direction != 1 && direction != -1) {
            throw new Error("direction value can't be " + direction + " ,allowed values are: 1 or -1");
        }

        if (entity == null) {
            throw new Error("this method was called in the wrong moment. Entity is null");
        }

        // Remove all actions to prevent state overlap
        Actions.removeActions(entity);

        Log2.log("walk initial");

        float x = effect.itemStates.get(botName).x;
        float y = effect.itemStates.get(botName).y;
        float walkLenght = 150f;
        // (1 - direction) * 75 gives 0 for direction 1 and 150 for direction -1.
        float finalX = 0 + (1 - direction) * walkLenght / 2;
        float duration = Math.abs(finalX - x) / walkSpeed;

        // Face the walking direction
        effect.getItemState(botName).scaleX = -direction;
        effect.animationStates.get(effect.getItem(botName)).setAnimation(0, getWalkingAnimation(), true);

        Actions.addAction(entity, Actions.sequence(
                ActionFactory.createRotateEffect(botName, finalX, y, duration),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        Log2.log("walk recursice");
                        walk(-direction);
                    }
                })
        ));
    }

    /**
     * Walks once to a random x in 122..162 (142 ± 20, bounds included) at walkSpeed, then turns to
     * face right and plays the working animation. It does nothing unless both entity and effect
     * exist.
     */
    private void walkRandom() {
        if(entity != null && effect != null) {
            Actions.removeActions(entity);

            float y = effect.itemStates.get(botName).y;
            float x = effect.itemStates.get(botName).x;
            float targetX = 142 + MathUtils.random(-20,20);
            float duration = Math.abs(targetX - x) / walkSpeed;

            // Face the walking direction
            int direction = (int) ((targetX - x) / Math.abs(targetX - x));
            effect.getItemState(botName).scaleX = direction;

            effect.animationStates.get(effect.getItem(botName)).setAnimation(0, getWalkingAnimation(), true);

            Actions.addAction(entity, Actions.sequence(
                    ActionFactory.createRotateEffect(botName, targetX, y, duration),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            effect.getItemState(botName).scaleX = 1;
                            effect.animationStates.get(effect.getItem(botName)).setAnimation(0, getWorkingAnimation(), true);
                        }
                    })
            ));
        }
    }

    /**
     * Stops any walk and plays the idle loop facing right.
     */
    private void startIdle() {
        if(entity != null && effect != null) {
            Actions.removeActions(entity);
            effect.getItemState(botName).scaleX = 1;
            effect.animationStates.get(effect.getItem(botName)).setAnimation(0, getIdleAnimation(), true);
        }
    }

    /**
     * Clears both chains: the scheduling sequence on minionEntity and any walk on entity.
     */
    private void stopBotActivity() {
        // Удаляем все действия с минтонов и сущности
        Actions.removeActions(minionEntity);
        Actions.removeActions(entity);
    }

    /**
     * Runs one activity at once, another after a 5–10 s delay, then after a second 5–10 s delay
     * calls itself again. That call starts the next cycle with a new activity and fresh random
     * delays. The loop ends when the actions on minionEntity are removed, and with minionEntity
     * null nothing is scheduled.
     */
    private void scheduleBotActivity() {
        if(minionEntity != null) {
            runRandomActivity();
            Actions.addAction(minionEntity, Actions.sequence(Actions.delay(MathUtils.random(5f, 10f)), Actions.run(new Runnable() {
                @Override
                public void run() {
                    runRandomActivity();
                }
            }), Actions.delay(MathUtils.random(5f, 10f)), Actions.run(new Runnable() {
                @Override
                public void run() {
                    scheduleBotActivity();
                }
            })));
        }
    }

    private void runRandomActivity() {
        // MathUtils.random(int) includes the upper bound, so 0, 1 and 2 are all possible.
        int choice = MathUtils.random(2);
        Log2.log("bot activity: ", choice);
        switch (choice) {
            case 0:
                startIdle();
                break;
            case 1:
                walkRight();
                break;
            case 2:
                walkRandom();
                break;
        }
    }

    /**
     * The level actor is the MiningConfig parsed in createActor for the current level.
     */
    public float getMiningRps() {
        MiningConfig config = (MiningConfig) getLevelActor();
        return config.getRps();
    }


    /**
     * Sums the counts directly on each call, unlike getCachedTotal, so it reflects addGain calls
     * made since the last dirty mark.
     */
    public int getSlotCharge() {
        int stored = 0;
        for (CrystalCounter counter : getGains().values()) {
            stored += counter.getCount();
        }
        return stored;
    }

    public int getCapacity() {
        MiningConfig config = (MiningConfig) getLevelActor();
        return config.getCapacity();
    }

    /**
     * Limits amount to the free space left by the cached total: capacity 100, stored 95 and amount
     * 10 give 5. When stored is at or above capacity, the result is zero or negative.
     */
    private int clampToCapacity(int amount) {
        int capacity = getCapacity();
        int stored = getCachedTotal();
        if (amount > (capacity - stored))
            amount = capacity - stored;
        return amount;
    }

    /**
     * Splits amount over tiers in the map's iteration order, giving each tier ceil(amount ×
     * percentage) and stopping once the running remainder reaches zero. Example: amount 10 with
     * two tiers at 0.5 gives 5 to the first (remaining 5) and 5 to the second (remaining 0, loop
     * ends). The target map is cleared first, so it holds only this split.
     */
    private void distributeGains(HashMap<String, CrystalCounter> gains, HashMap<String, Float> composition, float amount) {
        gains.clear();

        Iterator<Map.Entry<String, Float>> iterator = composition.entrySet().iterator();
        int remaining = (int) amount;

        // Итерируемся по рецепту состава породы до полного распределения всех выкопанных единиц
        while (iterator.hasNext()) {
            Map.Entry<String, Float> entry = iterator.next();
            String tier = entry.getKey();
            float percentage = entry.getValue();

            // Because of ceil, any tier with a positive share gets at least one unit when amount
            // is positive.
            int calculatedAmount = MathUtils.ceil(amount * percentage);

            if (calculatedAmount > 0) {
                remaining -= calculatedAmount;

                CrystalCounter counter = gains.get(tier);
                if (counter == null) {
                    counter = new CrystalCounter();
                    gains.put(tier, counter);
                }
                counter.addCrystals(calculatedAmount);
            }

            if (remaining <= 0) {
                break;
            }
        }
    }

    /**
     * Only from level 7 does the building use electricity. The level's electricityUsage is
     * compared with produced power minus power already used: a deployed building is cut off when
     * it doesn't fit, otherwise isFinished powers it. The usage is also shown in the dialog and,
     * when deployed and not upgrading, added to the used total.
     */
    @Override
    public void setEntity(Prefs entity) {
        if(this.getLevel() >= 7) {
            float val = this.getBlueprint().upgrades.get(this.getLevel()).config.getInt("electricityUsage");
            float reqProd = buildingLogic.getElectricity("producedElectricity", 0f);
            float reqUsed = buildingLogic.getElectricity("usingElectricity", 0f);
                if(reqProd < val + reqUsed) {
                    if(this.building.isDeployed) {
                        this.cutPower();
                    }
                } else if(this.building.isDeployed) {
                    this.isFinished();
                }

            ((MiningBuildingDialog) this.buildingDialog).setCostValue(val);
            if(this.building.isDeployed && !this.building.isUpgrading) {
                buildingLogic.addUsage(val);
            }
        }
    }

    /**
     * Acts as the power-on check. When produced power covers need plus what is already used
     * (produced 50, used 30, need 20 passes), it registers the building's uID as powered, saves,
     * adds the need to usage, switches the indicator on if loaded and clears unpowered. On failure
     * nothing changes, including unpowered.
     */
    @Override
    public boolean isFinished() {
        float usedProd = buildingLogic.getElectricity("usingElectricity", 0f);
        float producedProd = buildingLogic.getElectricity("producedElectricity", 0f);
        float needProd = this.getBlueprint().upgrades.get(this.getLevel()).config.getInt("electricityUsage");
        if(producedProd >= needProd + usedProd) {
            MessageDispatcher.getGame().gameData.addElectricityBuilding(this.getBuilding().uID);
            MessageDispatcher.getGame().dataSource.save();
            buildingLogic.changeUsage(this.getBlueprint().upgrades.get(this.getLevel()).config.getInt("electricityUsage"));
            if(indicatorInitialized) {
                setPowerOnAnimation();
            }
            unpowered = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unregisters the building's uID as powered, saves and sets unpowered. It leaves the usage
     * total alone; onUpdate subtracts usage before calling it. The indicator is switched only once
     * its animation state has been fetched.
     */
    public void cutPower() {
        MessageDispatcher.getGame().gameData.removeElectricityBuilding(this.getBuilding().uID);
        MessageDispatcher.getGame().dataSource.save();
        if(indicatorInitialized) {
            setPowerOffAnimation();
        }
        unpowered = true;
    }

    /**
     * Needs electricIndicatorState, so callers check indicatorInitialized first or run after
     * refreshElectricIndicator has set it.
     */
    public void setPowerOnAnimation() {
        electricIndicatorState.setAnimation(0, "on", true);
        ((MiningBuildingDialog) buildingDialog).upgrade();
    }

    public void setPowerOffAnimation() {
        electricIndicatorState.setAnimation(0, "off", true);
        ((MiningBuildingDialog) buildingDialog).boost();
    }

    /**
     * Removes this level's electricityUsage from the used total and then cuts power, leaving the
     * building unpowered until isFinished succeeds again.
     */
    @Override
    public void onUpdate() {
        buildingLogic.changeUsage(this.getBlueprint().upgrades.get(this.getLevel()).config.getInt("electricityUsage") * -1);
        this.cutPower(); // update and remove used value
    }

    /**
     * The parsed MiningConfig is what getMiningRps and getCapacity later cast getLevelActor to.
     */
    @Override
    public Json.Serializable createActor(JsonValue actorJSON) {
        return json.readValue(MiningConfig.class, actorJSON);
    }

    @Override
    public void loadRenderer() {


        // The asset follows the level: level 0 loads minionBuilding1 and level 3 loads
        // minionBuilding4.
        assetName = "minionBuilding" + (getLevel() + 1);

        super.loadRenderer();

        // A new minion entity is created on each load; levelUp unloads the renderer before each
        // reload, which removes the previous one.
        minionEntity = game.sceneLoader.createEntity();

        game.sceneLoader.addEntity(minionEntity);

        scheduleBotActivity();

        refreshElectricIndicator();
    }

    /**
     * Same steps as loadRenderer, but with the asset one step further on, e.g. level 6 loads
     * minionBuilding8.
     */
    public void loadSecondMinion() {
        assetName = "minionBuilding" + (getLevel() + 2);

        super.loadRenderer();

        minionEntity = game.sceneLoader.createEntity();

        game.sceneLoader.addEntity(minionEntity);

        scheduleBotActivity();
        refreshElectricIndicator();
    }

    /**
     * The animation state is fetched once per load; levelUp clears indicatorInitialized before
     * reloading so it is fetched again from the new effect. Below level 7 the indicator is hidden;
     * otherwise it mirrors unpowered.
     */
    private void refreshElectricIndicator() {
        if(!indicatorInitialized) {
            indicatorInitialized = true;
            CompositeItem indicatorComposite = effect.getItem("electricIndicator");
            electricIndicatorState = effect.animationStates.get(indicatorComposite);
        }
        if(this.getLevel() < 7) {
            ((MiningBuildingDialog) this.buildingDialog).hideElectricityIndicator();
        } else {
            ((MiningBuildingDialog) this.buildingDialog).reposition();
            if(this.unpowered) {
                setPowerOffAnimation();
            } else {
                setPowerOnAnimation();
            }
        }
    }

    /**
     * Removing minionEntity's actions and nulling it ends the scheduleBotActivity loop and makes
     * later scheduling calls no-ops until the next load.
     */
    @Override
    public void unloadRenderer() {
        if (minionEntity != null) {
            Actions.removeActions(minionEntity);
            game.sceneLoader.removeEntity(minionEntity);
            minionEntity = null;
        }

        super.unloadRenderer();
    }

    /**
     * Bot activity restarts when the building is shown and stops when it is hidden.
     */
    @Override
    public void setAnimationNormal() {
        super.setAnimationNormal();
        scheduleBotActivity();
    }

    @Override
    public void setAnimationHidden() {
        super.setAnimationHidden();
        stopBotActivity();
    }

    /**
     * Deploy time grows with how many buildings of this blueprint exist. With one (count - 1 = 0)
     * it is 10; otherwise it is floor(base × 1.7^(n-1)) with n capped at 16. Example: base 60 and
     * n 3 give floor(60 × 2.89) = 173.
     */
    @Override
    public int getDeployTime() {
        int baseDeployTime = blueprint.deployTime;
        int buildingLevel = game.gameData.countBuildings(building.blueprint) - 1;
        int deployTime = 0;
        int x;
        if (buildingLevel == 0) {
            return 10;
        }
        x = (buildingLevel > 16) ? 16 : buildingLevel;
        deployTime = (int) Math.floor(baseDeployTime * Math.pow(1.7f, x - 1));
        return deployTime;
    }

    private String getWorkingAnimation() {
        return "mine-working";
    }

    private String getWalkingAnimation() {
        return "mine-walking";
    }

    private String getIdleAnimation() {
        return "mine-idle";
    }

    /**
     * Above level 5 the renderer is first swapped to the second-minion asset. After the parent
     * level-up, the max-level dialog data is rebuilt and, if the entity exists, the renderer is
     * reloaded. Each reload clears indicatorInitialized so the indicator state is fetched again.
     */
    @Override
    public void levelUp() {
        if (getLevel() > 5) {
            indicatorInitialized = false;
            unloadRenderer();
            loadSecondMinion();
        }
        super.levelUp();
        checkMaxLevel();
        if (entity != null) {
            indicatorInitialized = false;
            unloadRenderer();
            loadRenderer();
        }
    }

    @Override
    public void upgrade(int price) {
        super.upgrade(price);
    }

    @Override
    public void initComponents() {
    }

    @Override
    public void initAssets() {
        // Other methods cast buildingDialog to MiningBuildingDialog, which relies on the type
        // created here.
        buildingDialog = new MiningBuildingDialog(this);
    }

    @Override
    public CostData createDialog() {
        return dialog;
    }

    /**
     * When the parent check returns true, fills the shared dialog with the next level's price and
     * upgrade duration. It also adds two rows, speed (rps) and capacity, each with the current
     * level's value in description and the next level's value in icon.
     */
    @Override
    public boolean checkMaxLevel() {
        boolean maxLvlReached = super.checkMaxLevel();
        if(!maxLvlReached) {
            return false;
        } else {
            dialog.price = getBlueprint().upgrades.get(getBuilding().currentLevel + 1).priceVO;
            dialog.count = getBlueprint().upgrades.get(getBuilding().currentLevel + 1).upgradeDuration;
            DialogText speed = new DialogText();
            speed.title = MessageDispatcher.localize("$O2D_LBL_SPEED");
            speed.description = "" + getBlueprint().upgrades.get(getBuilding().currentLevel).config.getInt("rps");
            speed.icon = "" + getBlueprint().upgrades.get(getBuilding().currentLevel + 1).config.getInt("rps");
            dialog.requirements.add(speed);

            DialogText capacity = new DialogText();
            capacity.title = MessageDispatcher.localize("$O2D_LBL_CAPACITY");
            capacity.description = "" + getBlueprint().upgrades.get(getBuilding().currentLevel).config.getInt("capacity");
            capacity.icon = "" + getBlueprint().upgrades.get(getBuilding().currentLevel + 1).config.getInt("capacity");
            dialog.requirements.add(capacity);

            return true;
        }
    }

    @Override
    public void attachComponents(Prefs entity) {
    }

    @Override
    protected void setBlueprint(BuildingBluePrintVO blueprint) {
        super.setBlueprint(blueprint);
    }

    /**
     * After the parent call, progress data is parsed from building.progressDataDOM, falling back
     * to an empty instance when that yields null. The same object is set as building.progressData,
     * so getGains, addGain and claim change the data the building holds.
     */
    @Override
    protected void ensureUniqueId(BuildingVO building) {
        super.ensureUniqueId(building);
        this.building = building;
        this.progressData = json.readValue(MiningProgressData.class, building.progressDataDOM);
        if (this.progressData == null) {
            this.progressData = new MiningProgressData();
        }
        building.progressData = this.progressData;
        checkMaxLevel();
    }

    /**
     * The bot is visible only while the building is deployed, and mining runs only past the guard
     * below.
     */
    @Override
    public void update(float dt) {
        super.update(dt);
        if(!this.building.isDeployed && this.effect != null) {
            this.hideBotHighlight();
        }
        if (!this.building.isDeployed) {
            return;
        }
        this.showBotHighlight();
        // No gains when not enabled, full, in multiplayer or without power
        if (!isDrawEnabled() || !hasCapacity() || GameScreen.screenType.equals(MessageMode.MULTIPLAYER) || unpowered) {
            return;
        }

        // Progress counters, reset once they pass a full unit
        baseX += this.getEffectiveRate() * dt;
        if (baseY + baseX > 1) {
            baseX = 0;
            baseY = 0;
        }

        // Process mining about once per second
        tickTimer += dt;
        // Example: at 60 fps, tickTimer passes 1 after 61 frames (≈1.017 s), and that whole time
        // is mined at once.
        if(tickTimer > 1) {
            processMining(tickTimer);
            tickTimer = 0;
        }
    }

    private void showBotHighlight() {
        if (effect != null) {
            effect.itemStates.get(botName).visible = true;
        }
    }

    /**
     * Unlike showBotHighlight, it doesn't check effect; update only calls it when effect is set.
     */
    private void hideBotHighlight() {
        effect.itemStates.get(botName).visible = false;
    }

    /**
     * Offline production runs at getEffectiveRate × offlineFactor / 4 per second over the seconds
     * since the last in-game save. The part of that time still inside the bot auto-claim window
     * (start time plus the claim timer) goes straight into game materials. The rest goes into
     * stored gains, clamped to capacity.
     */
    private void collectOfflineMining() {
        if(!unpowered) {
            Log2.log("AUTO MINE OFFLINE");
            float interval = game.gameData.getOfflineFactor() / 4.0F;
            int level = this.getLevel2();
            // Twelve levels per tier: level 25 gives tier 2.
            int tier = level / 12;
            HashMap<String, Float> composition = game.getGameLogic().getMaterialProbabilities(tier, level);
            int sinceLastVisit = (int) (TimeUtils.timeSinceMillis(game.dataSource.getSaveData().lastIngame) / 1000);
            float effRps = this.getEffectiveRate() * interval;
            int maxCollectTime = MessageDispatcher.getGame().saveData.timers.get("claim");
            long currentTime = game.gameData.getCurrentTime();
            long miningStartTime = game.gameData.getBotAutoClaimStartTime();
            float elapsed = 0;
            // -1 means no auto-claim window is running.
            if(miningStartTime == -1) {
                elapsed = 0;
            } else {
                int leftTimeToMax = 0;
                // The window end is in milliseconds, while the claim timer is in seconds.
                long maxTimeEnd = miningStartTime + maxCollectTime * 1000L;
                if(maxTimeEnd > currentTime) {
                    leftTimeToMax = (int) ((maxTimeEnd - currentTime) / 1000);
                }
                if(leftTimeToMax > sinceLastVisit) {
                    leftTimeToMax = sinceLastVisit;
                }
                // Example: with 3000 s left in the window and 4000 s away, elapsed is 3000, so
                // 3000 s of output is auto-claimed and the remaining 1000 s goes to storage.
                if(leftTimeToMax > 0) {
                    elapsed = leftTimeToMax;
                    if(elapsed > maxCollectTime) {
                        game.gameData.setBotAutoClaimStartTime(-1);
                        elapsed = maxCollectTime;
                    }
                } else {
                    // The window is already over, so the start time is cleared and later calls
                    // skip this branch.
                    game.gameData.setBotAutoClaimStartTime(-1);
                }
            }

            boolean updated = false;
            int count;
            if(elapsed > 0) {
                count = MathUtils.floor(effRps * elapsed);
                if(count > 0) {
                    distributeGains(pendingGains, composition, count);

                    if (pendingGains.size() > 0) {
                        for(Map.Entry<String, CrystalCounter> entry : pendingGains.entrySet()) {
                            String tier2 = entry.getKey();
                            CrystalCounter res = entry.getValue();
                            game.gameData.addMaterial(tier2, res.getCount(), true);
                            game.particleEffects.onMaterialAdded(tier2, res.getCount());
                        }
                        updated = true;
                    }
                }
            }
            // Example: with effRps 1, capacity 500 and nothing stored, 1000 remaining seconds
            // store 500 units.
            int newElapsed = (int) (sinceLastVisit - elapsed);
            count = clampToCapacity(MathUtils.floor(newElapsed * effRps));
            if (count > 0) {
                distributeGains(pendingGains, composition, count);

                if (pendingGains.size() > 0) {
                    for (Map.Entry<String, CrystalCounter> entry : pendingGains.entrySet()) {
                        addGain(entry.getKey(), entry.getValue().getCount());
                    }
                }
            }
            // Only auto-claimed output is announced; stored gains send no message.
            if(updated){
                MessageDispatcher.sendEmpty("OFFLINE_MINING_COMPLETE");
            }
        }
    }

    /**
     * Adds rate × dt to miningAccumulator and takes out whole units only once it exceeds 1 (0.9 +
     * 0.4 = 1.3 yields 1 unit and keeps 0.3). Mined units go into the mine data's per-level
     * gathered total, and each one is rolled to a material separately. Each material's count is
     * clamped to capacity before it is added, and SEGMENT_MATERIALS_EARNED is sent whenever
     * anything was rolled.
     */
    public void processMining(float dt) {
        int level = this.getLevel2();
        int tier = level / 12;
        HashMap<String, Float> composition = game.getGameLogic().getMaterialProbabilities(tier, level);
        miningAccumulator += this.getEffectiveRate() * dt;
        int mined = 0;
        if (miningAccumulator > 1) {
            int count = (int) miningAccumulator;
            miningAccumulator -= count;
            mined += count;
        }

        // Keeps the progress fields used in update in step with the leftover fraction.
        baseY = miningAccumulator;
        baseX = 0;

        pendingGains.clear();

        if (mined > 0) {
            Integer totalGathered = game.gameData.getMineData().gatheredMaterials.get(level);
            if (totalGathered == null) totalGathered = 0;
            game.gameData.getMineData().gatheredMaterials.put(level, totalGathered + mined);
            for(int i = 0; i < mined; i++) {
                rollRandomGain(pendingGains, composition);
            }
            // Makes the next clampToCapacity call recount the stored gains.
            totalDirty = true;
        }

        if (pendingGains.size() >= 1) {
            for (Map.Entry<String, CrystalCounter> entry : pendingGains.entrySet()) {
                String material = entry.getKey();
                CrystalCounter count = entry.getValue();
                int toAdd = clampToCapacity(count.getCount());
                if (count.getCount() > 0) {
                    addGain(material, toAdd);
                }
            }

            MessageDispatcher.sendEmpty("SEGMENT_MATERIALS_EARNED");
        }
    }

    /**
     * Compares against the cached total, so it ignores gains added since the last dirty mark.
     */
    public boolean hasCapacity() {
        float capacity = getCapacity();
        int stored = getCachedTotal();
        return stored < capacity;
    }


    private int getCachedTotal() {
        refreshStoredTotal();
        return storedTotal;
    }

    /**
     * Per-second rate: config rps divided by 60, times the blueprint's boost multiplier while
     * boosting. Example: rps 120 with a multiplier of 2 gives 4 units per second.
     */
    public float getEffectiveRate() {
        return (isBoostActive() ? this.getBlueprint().boost.getMultiplier() : 1) * getMiningRps() / 60f;
    }

    /**
     * Picks one tier with probability equal to its share by walking cumulative sums: with shares
     * 0.6 and 0.4, R = 0.7 misses (0, 0.6) and falls in (0.6, 1.0). The bounds are exclusive, so
     * an R landing on a boundary or past the total of the shares adds no unit. Returns the same
     * map it was given.
     */
    private HashMap<String, CrystalCounter> rollRandomGain(HashMap<String, CrystalCounter> pendingGains, HashMap<String, Float> composition) {
        double R = Math.random();
        float sum = 0f;
        for (Map.Entry<String, Float> entry : composition.entrySet()) {
            String tier = entry.getKey();
            float content = entry.getValue();
            if (R > sum && R < sum + content) {
                CrystalCounter prevCount = pendingGains.get(tier);
                if (prevCount == null) {
                    prevCount = new CrystalCounter();
                    pendingGains.put(tier, prevCount);
                }
                prevCount.addCrystals(1);
                break;
            }
            sum += content;
        }
        return pendingGains;
    }

    @Override
    public float getBuildHeight() {
        return 300f;
    }

    @Override
    public void initVisuals() {
    }

    /**
     * Labels of the building's actions, in display order.
     */
    @Override
    public Array<String> getDisplayNames() {
        Array<String> names = new Array<>();
        names.add("Upgrade");
        names.add("Boost");
        names.add("Move");
        names.add("Claim");
        return names;
    }

    /**
     * Persisted store of mined but unclaimed counts per material, written as one field per
     * material holding its count.
     */
    public static class MiningProgressData implements Json.Serializable {
        private HashMap<String, CrystalCounter> gains;

        public MiningProgressData() {
            gains = new HashMap<String, CrystalCounter>();
        }

        @Override
        public void write(Json json) {
            for (String type : gains.keySet()) {
                json.writeValue(type, gains.get(type).getCount());
            }
        }

        /**
         * Each child value becomes a fresh counter, added into the map made by the constructor.
         */
        @Override
        public void read(Json json, JsonValue jsonData) {
            Iterator<JsonValue> iterator = jsonData.iterator();
            while (iterator.hasNext()) {
                JsonValue entry = iterator.next();
                CrystalCounter crystalCounter = new CrystalCounter();
                crystalCounter.addCrystals(entry.asInt());
                gains.put(entry.name, crystalCounter);
            }
        }
    }

    /**
     * Returns the live map, so callers such as claim change the persisted state directly.
     */
    public HashMap<String, CrystalCounter> getGains() {
        return progressData.gains;
    }

    /**
     * Saves after every call but does not mark the cached total dirty, so hasCapacity and
     * clampToCapacity keep the older sum until processMining or claim mark it.
     */
    public void addGain(String material, int amount) {
        CrystalCounter prevCount = progressData.gains.get(material);
        if (prevCount == null) {
            prevCount = new CrystalCounter();
            progressData.gains.put(material, prevCount);
        }

        prevCount.addCrystals(amount);
        game.dataSource.save();
    }

    /**
     * The capacity check uses the cached total and is not applied to amount itself.
     */
    public void addGainIfRoom(String material, int amount) {
        if (hasCapacity()) {
            addGain(material, amount);
        }
    }

    public boolean hasResource(String material) {
        CrystalCounter prevCount = progressData.gains.get(material);
        if (prevCount != null && prevCount.getCount() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * After the parent reset, offline output since the last save is collected.
     */
    @Override
    public void onReset() {
        super.onReset();
        collectOfflineMining();
    }

    /**
     * Level settings parsed from the blueprint level's JSON; write stores nothing, so these values
     * come only from that JSON.
     */
    public static class MiningConfig implements Json.Serializable {
        private float rps;
        private int capacity;

        @Override
        public void write(Json json) {
        }

        @Override
        public void read(Json json, JsonValue jsonData) {
            // JsonValue.getFloat and getInt by name throw when the key is missing, so both keys
            // are required.
            this.rps = jsonData.getFloat("rps");
            this.capacity = jsonData.getInt("capacity");
        }

        public float getRps() {
            return rps;
        }

        public int getCapacity() {
            return capacity;
        }
    }
}
