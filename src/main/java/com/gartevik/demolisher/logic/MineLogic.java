/*
 * Runs the mine's block-breaking loop: it holds the logic object for the current row, turns taps
 * and effects into damage stored for each row of the current segment, and detects when a row or a
 * whole segment is destroyed. Hits flow through the hit and damage methods into
 * applyRowDamageChecked, which updates MineData.currDmgMap and calls checkRowDestroyed;
 * onRowDestroyed then dispatches BLOCK_DESTROYED, and onMessage answers it by swapping in the next
 * row's logic. Material drop tables for each segment are interpolated between a zone and the next
 * one, cached, and used by rollMaterials. The same message handler opens or filters
 * NewBuildingDialog on camera-mode and segment changes. start() must run before restart or
 * getCurrentBlockY, because those use currentLogic without a null check.
 */
package com.gartevik.demolisher.logic;

import com.badlogic.gdx.math.Vector2;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.Prefs;
import com.gartevik.demolisher.analytics.AnalyticsListener;
import com.gartevik.demolisher.camera.CameraModeSystem;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.input.DebugInputHandler;
import com.gartevik.demolisher.data.LootCollection;
import com.gartevik.demolisher.data.pending.Slot2;
import com.gartevik.demolisher.data.vo.MineData;
import com.gartevik.demolisher.data.vo.ZoneVO;
import com.gartevik.demolisher.logic.boss.AbilityBase;
import com.gartevik.demolisher.logic.boss.CrackedBlockView;
import com.gartevik.demolisher.logic.boss.SpineSpell;
import com.gartevik.demolisher.logic.boss2.AmberBossLogic;
import com.gartevik.demolisher.logic.boss2.BossBaseLogic;
import com.gartevik.demolisher.logic.boss2.BossCoalIntro;
import com.gartevik.demolisher.logic.boss2.BossCoalSpells;
import com.gartevik.demolisher.logic.boss2.BossGeigerCounter;
import com.gartevik.demolisher.logic.boss2.BossStub;
import com.gartevik.demolisher.logic.boss2.CoalBossLogic;
import com.gartevik.demolisher.logic.boss2.GoldBossTalk;
import com.gartevik.demolisher.logic.boss2.GoldMinibossTalk;
import com.gartevik.demolisher.logic.boss2.ShieldBossLogic;
import com.gartevik.demolisher.logic.building.BuildingManager;
import com.gartevik.demolisher.ui.dialogs.NewBuildingDialog;
import com.gartevik.demolisher.util.MathHelper;
import com.gartevik.demolisher.util.bignumber.BigNumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

public class MineLogic implements MessageObserver {

    /**
     * Kinds of segment offered to the building dialog; each label equals its constant's name, and
     * getRowType picks the kind.
     */
    public enum ExpeditionType {
        RESOURCE("RESOURCE"),
        EXPEDITION("EXPEDITION"),
        PORTAL_EXPEDITION("PORTAL_EXPEDITION"),
        URAN_EXPEDITION("URAN_EXPEDITION");
        private final String label;

        ExpeditionType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * getBlockType returns BOSS or CORRUPTED for a segment's last row and BASIC or EXPLORABLE
     * otherwise; getRowLogic has no branch for EXPLORABLE and returns null for it.
     */
    public enum BlockType {
        BASIC,
        CORRUPTED,
        BOSS,
        EXPLORABLE
    }

    /**
     * Built by createInputListener in the constructor and added to the game screen's resources in
     * start().
     */
    public DebugInputHandler.GestureListener inputListener;
    /**
     * Holds the world renderer's camera, taken in the constructor.
     */
    protected com.badlogic.gdx.utils.viewport.Viewport pool;
    protected MainGame game;
    protected MineDataSource mineWorld;

    protected AbilityBase currentLogic;

    /**
     * Scratch map cleared by computeMaterialProbabilities and given to the comparator at
     * construction; sortByProbability later points the comparator at other maps.
     */
    protected HashMap<String, Float> materialProbabilities = new HashMap<String, Float>();
    /**
     * Union of the material keys of a zone and of the next zone, rebuilt on each probability
     * computation.
     */
    protected HashSet<String> materialNames = new HashSet<String>();
    protected HashSet<String> uniqueNames = new HashSet<String>();

    /**
     * One shared logic object per block type, so every BASIC row reuses the same CrackedBlockView;
     * boss rows are served from bossScripts instead of the BOSS entry.
     */
    protected HashMap<BlockType, AbilityBase> blocksByType = new HashMap<BlockType, AbilityBase>();
    /**
     * Lazily filled caches keyed by script name, so each named script is created once and then
     * reused for every row that names it.
     */
    protected HashMap<String, BossBaseLogic> bossScripts = new HashMap<String, BossBaseLogic>();
    protected HashMap<String, SpineSpell> blockScripts = new HashMap<String, SpineSpell>();

    /**
     * Both caches use the key zoneId + segmentIndex * 12; for example zone 1, segment 13 gives 1 +
     * 156 = 157.
     */
    private HashMap<Integer, HashMap<String, Float>> probabilityCache = new HashMap<Integer, HashMap<String, Float>>();
    private HashMap<Integer, HashSet<String>> uniqueCache = new HashMap<Integer, HashSet<String>>();
    protected boolean initialized = false;

    /**
     * Reused for every BLOCK_DMG dispatch: recipe holds the damage, index the source depth and
     * count the row, all overwritten by the next hit.
     */
    protected Slot2 hitEventData = new Slot2();

    /**
     * One list reused by sortByProbability, so a returned ordering is replaced by the next sort.
     */
    ArrayList<String> sortedMaterials = new ArrayList<String>();
    private MineLogic.MaterialComparator comparator;
    private NewBuildingDialog dialog;

    /**
     * Set when the object is constructed; onSegmentCleared measures the time spent from it.
     */
    private long segmentStartTime = System.currentTimeMillis();

    /**
     * Orders material names by descending probability, read from whichever map was last handed to
     * it.
     */
    public class MaterialComparator implements Comparator {
        private HashMap<String, Float> probabilities;


        public MaterialComparator(HashMap<String, Float> materials) {
            probabilities = materials;
        }

        public void setProbabilities(HashMap<String, Float> materials) {
            probabilities = materials;
        }

        // Sorts by descending probability
        public int compareMaterials(String m1, String m2) {
            if (probabilities.get(m1) == probabilities.get(m2)) {
                return 0;
            }
            // With m1 at 0.7 and m2 at 0.3 this returns -1, so m1 sorts ahead of m2.
            return probabilities.get(m1) > probabilities.get(m2) ? -1 : 1;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareMaterials((String) o1, (String) o2);
        }

    }

    /**
     * getRowDamage fills and returns this one object on every call, so a caller that keeps the
     * value must take its own obtain() as checkRowDestroyed does.
     */
    private BigNumber scratchDamage = new BigNumber();

    public MineLogic(MainGame game, MineDataSource mineData) {
        this.game = game;
        this.mineWorld = mineData;
        pool = game.gameWorld.worldRenderer.getCamera();
        blocksByType.put(BlockType.BASIC, new CrackedBlockView(game));
        blocksByType.put(BlockType.CORRUPTED, new SpineSpell(game));
        blocksByType.put(BlockType.BOSS, new CoalBossLogic(game));
        // The comparator starts on materialProbabilities; sortByProbability retargets it before
        // each sort.
        comparator = new MineLogic.MaterialComparator(materialProbabilities);
        createInputListener();
        // Messages are taken from here on, ahead of the camera's modes: a broken row has moved on
        // to the next one before the camera follows it.
        MessageDispatcher.register(this);
    }

    /**
     * Advances the current block's logic, then sets the world's depth fade while the camera is
     * below zero height.
     */
    public void update(float dt) {
        if (currentLogic != null) {
            currentLogic.update(dt);
        }

        if (game.getCamera().y < 0) {
            // The fade is the product of two inverse lerps: the camera's depth between 400 and
            // 900, and its distance relative to the current block's y shifted by 500 and by 180.
            float heightFactor = MathHelper.inverseLerp(-game.getCamera().y, 400, 900);
            float blockFactor = MathHelper.inverseLerp(Math.abs(game.getCamera().y), Math.abs(getCurrentBlockY() + 500), Math.abs(getCurrentBlockY() + 180));
            game.gameWorld.depthFade = heightFactor * blockFactor;
        }
    }

    /**
     * Gives 0 unless the current zone's temperatureTier is above the temperature_tier preference;
     * rollDamageBlock blocks every hit once this reaches 1.
     */
    public float getTemperatureFactor() {
        int temperatureTier = Prefs.getValueOrDefault("temperature_tier", 0f).intValue();

        if (game.saveData.config.zones.get(getCurrentZone()).temperatureTier > temperatureTier) {
            int row = getCurrentRow() % 9;
            // Rows 0 to 2 of each segment give 0; from row 3 on, the value rises as 6 - row falls
            // toward 0 and below.
            if (row > 2) return 1 - MathHelper.inverseLerp(6 - row, 0f, 4);
        }
        return 0;
    }

    /**
     * Nine rows of 80 units each, matching the 80 * 9 factors in getRowOffset and getSegmentAt.
     */
    public static float getSegmentHeight() {
        return 720;
    }

    /**
     * Chooses the logic object for a row by its block type; corrupted rows use the zone's
     * mini-boss script when one is named, boss rows always use the zone's main boss script.
     */
    public AbilityBase getRowLogic(int row) {
        AbilityBase logic = null;

        if (getBlockType(row).equals(BlockType.BASIC)) {
            logic = blocksByType.get(BlockType.BASIC);
        } else if (getBlockType(row).equals(BlockType.CORRUPTED)) {
            String scriptPath = game.saveData.config.zones.get(getCurrentZone()).getMiniBossScriptName();
            // A null or empty mini-boss script name falls back to the shared SpineSpell of
            // blocksByType.
            if (scriptPath != null && !scriptPath.equals("")) {
                logic = getBlockScript(scriptPath);
            } else {
                logic = blocksByType.get(BlockType.CORRUPTED);
            }
        } else if (getBlockType(row).equals(BlockType.BOSS)) {
            String scriptPath = game.saveData.config.zones.get(getCurrentZone()).getMainBossScriptName();
            logic = getBossScript(scriptPath);
        }
        return logic;
    }

    /**
     * Looks up the cache first and creates and stores the script only on a miss.
     */
    private BossBaseLogic getBossScript(String scriptName) {
        BossBaseLogic script = bossScripts.get(scriptName);
        if (script == null) {
            script = createBossScript(scriptName);
            bossScripts.put(scriptName, script);
        }
        return script;
    }

    private SpineSpell getBlockScript(String scriptName) {
        SpineSpell script = blockScripts.get(scriptName);
        if (script == null) {
            script = createBlockScript(scriptName);
            blockScripts.put(scriptName, script);
        }
        return script;
    }

    /**
     * Maps each known boss script name to its logic class; any other name throws an Error, which
     * the catch (Exception) blocks of callers do not catch.
     */
    private BossBaseLogic createBossScript(String scriptName) {
        BossBaseLogic script = null;

        if (scriptName.equals("CoalBossBlock")) {
            script = new CoalBossLogic(game);
        } else if (scriptName.equals("AmberBossBlock")) {
            script = new AmberBossLogic(game);
        } else if (scriptName.equals("AluminiumBossBlock")) {
            script = new ShieldBossLogic(game);
        } else if (scriptName.equals("CopperBossBlock")) {
            script = new BossCoalIntro(game);
        } else if (scriptName.equals("GoldBossBlock")) {
            script = new GoldBossTalk(game);
        } else if (scriptName.equals("EmeraldBossBlock")) {
            script = new BossStub(game);
        } else if (scriptName.equals("OilBossBlock")) {
            script = new BossCoalSpells(game);
        } else if (scriptName.equals("UraniumBossBlock")) {
            script = new BossGeigerCounter(game);
        } else {
            throw new Error("No registered boss script for name " + scriptName);
        }

        return script;
    }

    /**
     * GoldBlock is the only registered block script name; any other name throws an Error.
     */
    private SpineSpell createBlockScript(String scriptName) {
        SpineSpell script = null;

        if (scriptName.equals("GoldBlock")) {
            script = new GoldMinibossTalk(game);
        } else {
            throw new Error("No registered script for name " + scriptName);
        }
        return script;
    }

    public AbilityBase getCurrentLogic() {
        return currentLogic;
    }

    /**
     * Hit damage is the secondary cost at the mine level, scaled by the logic's getCooldownTime()
     * and by recovery; for a cost of 100, a value of 0.5 and recovery 2 that is 100.
     */
    public void hitRow(int sourceDepth, float recovery, float showHudModifier, float showParticleModifier, float hudX, float hudY) {
        if (currentLogic != null) {
            int row = getCurrentRow();
            currentLogic.onActivate();
            float hitsPerSec = currentLogic.getCooldownTime();
            BigNumber val = UpgradeCostCalculator.getSecondaryCost(mineWorld.getMineLevel()).obtain().multiplyScalar(hitsPerSec).multiplyScalar(recovery);
            // Damage with a mantissa of zero or below is dropped with no BLOCK_HIT; the obtained
            // value is freed in both cases.
            if (val.getMantissa() > 0) {
                applyRowDamageChecked(row, val, sourceDepth, showHudModifier, showParticleModifier, hudX, hudY);
                MessageDispatcher.sendEmpty("BLOCK_HIT");
            }
            val.free();
        }
    }

    /**
     * Same damage formula as hitRow but without onActivate or BLOCK_HIT; the int first argument is
     * passed on as the source depth.
     */
    public void hitRowQuietly(int recovery, float recoveryFraction, float showHUD, float showParticle, float x, float y) {
        if (currentLogic != null) {
            int row = getCurrentRow();
            float hitsPerSec = currentLogic.getCooldownTime();
            BigNumber val = UpgradeCostCalculator.getSecondaryCost(mineWorld.getMineLevel()).obtain().multiplyScalar(hitsPerSec).multiplyScalar(recoveryFraction);
            if (val.getMantissa() > 0) {
                applyRowDamageChecked(row, val, recovery, showHUD, showParticle, x, y);
            }
            val.free();
        }
    }

    /**
     * Same as damageRowAt with the HUD position at the middle of the stage.
     */
    public void damageRowCentered(BigNumber value, float showHUD, float showParticle) {
        damageRowAt(value, showHUD, showParticle, game.stage.getWidth() / 2, game.stage.getHeight() / 2);
    }

    /**
     * Unlike hitRow, the damage is the given value scaled by currentLogic.restore(); the method
     * works on value.obtain() and frees it afterward.
     */
    public void damageRowAt(BigNumber value, float showHUD, float showParticle, float x, float y) {
        if (currentLogic != null) {
            int row = getCurrentRow();
            currentLogic.onActivate();
            float i = currentLogic.restore();
            BigNumber val = value.obtain().multiplyScalar(i);
            if (val.getMantissa() > 0) {
                currentLogic.getCooldownTime();
                applyRowDamageChecked(row, val, 0, showHUD, showParticle, x, y);
                MessageDispatcher.sendEmpty("BLOCK_HIT");
            }
            val.free();
        }
    }

    /**
     * Like damageRowAt without the onActivate call; BLOCK_HIT is still sent.
     */
    public void damageRowAtQuietly(BigNumber value, float showHUD, float showParticle, float x, float y) {
        if (currentLogic != null) {
            int row = getCurrentRow();
            float i = currentLogic.restore();
            BigNumber val = value.obtain().multiplyScalar(i);
            if (val.getMantissa() > 0) {
                applyRowDamageChecked(row, val, 0, showHUD, showParticle, x, y);
                MessageDispatcher.sendEmpty("BLOCK_HIT");
            }
            val.free();
        }
    }

    /**
     * currDmgMap holds the damage dealt to each row of the current segment, indexed by row % 9
     * (row 20 uses slot 2); unlike applyRowDamageChecked, no block roll is made.
     */
    public void applyRowDamage(int row, BigNumber value, int sourceDepth) {
        MineData data = mineWorld.getMineData();
        data.currDmgMap[row % 9].add(value);
        // Negative damage can heal, but the stored damage never drops below zero.
        if (data.currDmgMap[row % 9].getMantissa() < 0)
            data.currDmgMap[row % 9].copyFrom(BigNumber.ZERO);
        // The destruction check runs before BLOCK_DMG is dispatched, so the BLOCK_DESTROYED
        // message is sent first.
        checkRowDestroyed(row);
        hitEventData.recipe = value;
        hitEventData.index = sourceDepth;
        hitEventData.count = row;
        MessageDispatcher.dispatch("BLOCK_DMG", hitEventData);
        if (value.getMantissa() > 0) {
            game.hudLayer.showDamage(value, sourceDepth, game.stage.getWidth() / 2, game.stage.getHeight() / 2);
        }
    }

    /**
     * A blocked hit only shows the blocked marker and leaves stored damage untouched; otherwise
     * damage is stored as in applyRowDamage, the number is shown at x, y only in MINE view, and
     * the current logic's resource picker is shown.
     */
    public void applyRowDamageChecked(int row, BigNumber value, int sourceDepth, float showHUD, float showParticle, float x, float y) {
        boolean rollDam = rollDamageBlock(row, value, showHUD, showParticle);
        if (rollDam) {
            game.hudLayer.showBlockedHit(x, y);
        } else {
            MineData data = mineWorld.getMineData();
            data.currDmgMap[row % 9].add(value);
            if (data.currDmgMap[row % 9].getMantissa() < 0)
                data.currDmgMap[row % 9].copyFrom(BigNumber.ZERO);
            checkRowDestroyed(row);
            hitEventData.recipe = value;
            hitEventData.index = sourceDepth;
            hitEventData.count = row;
            MessageDispatcher.dispatch("BLOCK_DMG", hitEventData);
            if (value.getMantissa() > 0 && game.getGameScreen().mapView.getMode() == CameraModeSystem.ViewMode.MINE) {
                game.hudLayer.showDamage(value, sourceDepth, x, y);
            }
            currentLogic.showResourcePicker();
        }
    }

    private void showRisingTemperatureWarning() {

        // The warning is only said when no chat box is open and the camera is in MINE view, so it
        // doesn't replace a message being shown.
        if (!game.getGameScreen().hud.chatDialog.isBoxVisible() && game.getGameScreen().mapView.getMode() == CameraModeSystem.ViewMode.MINE) {
            game.getGameScreen().hud.chatDialog.say(MessageDispatcher.localize("$T_DIALOG_RISING_TEMPERATURE"), 0);
        }
    }

    // Decides whether a hit is blocked: always when the temperature is too high, otherwise by chance depending on the damage share of the row's health
    private boolean rollDamageBlock(int row, BigNumber value, float showParticle, float showHUD) {
        boolean result = false;
        if (getTemperatureFactor() >= 1) {
            showRisingTemperatureWarning();
            result = true;
        } else {
            BigNumber currHealth = getRowHealth(row);
            BigNumber currDamage = value.obtain();
            // The damage as a percentage of the row's full health: 50 damage on 200 health gives
            // 25; the two bounds of the inverse lerp come from the caller's showHUD and
            // showParticle arguments, in that order.
            float ratio = (currDamage.divide(currHealth).withExponent(0).getMantissa() * 100);
            currDamage.free();
            result = com.badlogic.gdx.math.MathUtils.randomBoolean(1 - MathHelper.inverseLerp(ratio, showParticle, showHUD));
        }
        return result;
    }

    /**
     * Subtracts from the stored damage, which gives health back to the row, clamped so stored
     * damage never goes below zero.
     */
    public void addRowDamage(int row, BigNumber value) {
        MineData data = mineWorld.getMineData();
        data.currDmgMap[row % 9].subtract(value);
        if (data.currDmgMap[row % 9].getMantissa() < 0) data.currDmgMap[row % 9].copyFrom(BigNumber.ZERO);
    }

    protected void checkRowDestroyed(int row) {
        // obtain() is taken because getRowDamage returns the shared scratch object; remaining
        // health of zero or less counts as destroyed.
        BigNumber val = getRowDamage(row).obtain();
        if (val.getMantissa() <= 0) {
            onRowDestroyed(row);
        }
        val.free();
    }

    /**
     * The segment check runs first, then the block's rate is rolled, then BLOCK_DESTROYED is
     * dispatched; the second message is sent only while no chat box is visible, and the data
     * source is saved last.
     */
    public void onRowDestroyed(int row) {
        checkSegmentCleared();
        resetCurrentBlock();
        MessageDispatcher.dispatch("BLOCK_DESTROYED", "row", row);
        if (!MessageDispatcher.getGame().getGameScreen().hud.chatDialog.isBoxVisible()) {
            MessageDispatcher.dispatch("BLOCK_DESTROYED_NO_TRIGGER", "row", row);
        }
        // Row 863 is row 8 of segment 95 (863 = 95 * 9 + 8), and 95 % 12 = 11, so it is the boss
        // row of zone 7; breaking it halts the world.
        if (row == 863) {
            game.gameWorld.timeScale = 0f;
            game.gameWorld.setActive(false);
        }
        game.dataSource.save();
    }

    public void resetCurrentDamage() {
        int row = getCurrentRow();
        // The slot is first pointed at the shared getRowDamage result and then replaced by
        // removeStoredDamage, so it does not stay tied to scratchDamage.
        mineWorld.getMineData().currDmgMap[row % 9] = game.getGameLogic().getRowDamage(row);
        game.getGameLogic().removeStoredDamage(row);
    }

    // The row's stored damage starts again from zero, in an object of its own.
    public void removeStoredDamage(int row) {
        mineWorld.getMineData().currDmgMap[row % 9] = new BigNumber();
    }

    // Stops the current block's logic and sets up the current row's logic again, as start() does.
    public void restart() {
        // Needs currentLogic to be set, so restart only works after start().
        currentLogic.stop();
        int row = getCurrentRow();
        currentLogic = getRowLogic(row);
        currentLogic.reset(row);
    }

    protected void resetCurrentBlock() {
        // Called from onRowDestroyed before BLOCK_DESTROYED, so the outgoing block's logic rolls
        // its rate before it is replaced.
        currentLogic.rollRate();
    }

    /**
     * The listener closes every open popup, dialog and the settings menu on each touch release.
     */
    private void createInputListener() {
        inputListener = new DebugInputHandler.GestureListener() {

            protected Vector2 pos = new Vector2();

            @Override
            public void onTouchDown(float x, float y) {
                pos.set(x, y);
            }

            @Override
            public void onTouchUp(float x, float y) {
                // pos becomes the touch-down point minus the touch-up point, so its length is how
                // far the finger moved.
                pos.sub(x, y);

                if (game.soundEffects.mainTooltip != null) {
                    game.soundEffects.mainTooltip.hide();
                }

                if (game.dialogManager.popupInfoDialog.shown) {
                    game.dialogManager.popupInfoDialog.close();
                }

                if (game.dialogManager.infoDialog.shown) {
                    game.dialogManager.infoDialog.close();
                }

                if (game.dialogManager.okConfirmDialog.shown) {
                    game.dialogManager.okConfirmDialog.close();
                }

                if (game.dialogManager.confirmDialog.shown) {
                    game.dialogManager.confirmDialog.close();
                }

                if (game.dialogManager.needItemDialog.shown) {
                    game.dialogManager.needItemDialog.close();
                }
                if (game.getGameScreen().hud.settingsMenu.opened) {
                    game.getGameScreen().hud.settingsMenu.hide();
                }
                if (game.dialogManager.supportCaseDialog.shown) {
                    game.dialogManager.supportCaseDialog.close();
                }
                if (game.dialogManager.lockDialog.shown) {
                    game.dialogManager.lockDialog.close();
                }

                // Further tap handling is reached only with no pending dialogs, in MINE view, and
                // for a movement under 40 units.
                if (!game.dialogManager.hasPendingDialogs()) {
                    if (game.getGameScreen().mapView.getMode() == CameraModeSystem.ViewMode.MINE) {
                        if (pos.len() < 40) {
                        }
                    }
                }
            }

            @Override
            public void onDrag(Vector2 pos, float deltaX, float deltaY) {
            }

            @Override
            public void onKeyUp(int keycode) {
            }

            @Override
            public void onSwipe(int direction) {
            }
        };
    }

    /**
     * Input is registered before currentLogic is set, and reset is given the current
     * row.
     */
    public void start() {
        game.getGameScreen().resources.addListener(inputListener);
        int row = getCurrentRow();
        // currentLogic becomes non-null here; getCurrentBlockY and restart rely on that.
        currentLogic = getRowLogic(row);
        currentLogic.reset(row);
    }

    /**
     * Returns as soon as any of the nine rows of the current segment still has health; for segment
     * 3 that is rows 27 to 35.
     */
    public void checkSegmentCleared() {
        MineData data = mineWorld.getMineData();
        for (int i = 0; i < 9; i++) {
            if (getRowDamage(data.currentSegment * 9 + i).getMantissa() > 0) return;
        }
        onSegmentCleared();
    }

    protected void onSegmentCleared() {
        // The elapsed milliseconds are a long divided by 1000 before the float conversion, so 2500
        // ms gives 2.0 seconds.
        float segmentTimeSpent = (System.currentTimeMillis() - segmentStartTime) / 1000;
        mineWorld.getMineData().unlockCurrSegment();
        MessageDispatcher.sendEmpty("SEGMENT_CLEARED");
        game.getGameScreen().hud.showPopup("AREA CLEARED");
        // The panel level is reported one above getCurrentLevel().
        AnalyticsListener.getInstance().trackEventThreePairs("SEGMENT_CLEARED", "SEGMENT_NUM", "" + getCurrentSegment(), "PANEL_LEVEL", "" + (game.gameData.getCurrentLevel() + 1), "SEGMENT_CLEAR_TIME_SPENT", Float.toString(segmentTimeSpent));
        AnalyticsListener.getInstance().sendEventValue("CURRENT_SEGMENT_NUM", "" + getCurrentSegment());
        MessageDispatcher.dispatch("GPGS_CUSTOM_EVENT", "SEGMENT_CLEARED");
    }

    public boolean isRowDestroyed(int row) {
        // Negative rows count as destroyed; any other row counts as destroyed once its remaining
        // health is zero or below.
        return !isValidRow(row) || (getRowDamage(row).getMantissa() <= 0);
    }

    /**
     * Returns remaining health: rows of later segments are at full health, rows of earlier
     * segments at 0, and current rows at health minus stored damage clamped at 0, so 200 health
     * with 50 stored gives 150.
     */
    public BigNumber getRowDamage(int row) {
        BigNumber bn = scratchDamage;
        bn.reset();
        if (!isValidRow(row)) {
            bn.setValue(0);
        } else {
            int segment = (int) (row / 9);
            MineData data = mineWorld.getMineData();
            BigNumber health = getRowHealth(row);
            if (segment != getCurrentSegment()) {
                if (segment > getCurrentSegment()) {
                    bn.copyFrom(health);
                } else {
                    bn.setValue(0);
                }
            } else {
                int rowInSegment = row % 9;
                BigNumber value = data.currDmgMap[rowInSegment];
                bn.copyFrom(health);
                bn.subtract(value);
                if (bn.getMantissa() < 0) bn.copyFrom(BigNumber.ZERO);
            }
        }
        return bn;
    }

    /**
     * A row's full health is the step cost that UpgradeCostCalculator gives for that row.
     */
    public BigNumber getRowHealth(int row) {
        return UpgradeCostCalculator.getStepCost(row);
    }

    public boolean isValidRow(int row) {
        return row >= 0;
    }

    /**
     * Only the indices 4, 52 and 88 map to expedition types, and only while they are not in the
     * removed list; every other index is RESOURCE.
     */
    public ExpeditionType getRowType(int row) {
        ExpeditionType type = ExpeditionType.RESOURCE;
        if (row == 4 && !(game.gameData.getRemovedExpeditionSegments().contains(row, false))) type = ExpeditionType.EXPEDITION;
        else if (row == 52 && !(game.gameData.getRemovedExpeditionSegments().contains(row, false)))
            type = ExpeditionType.PORTAL_EXPEDITION;
        else if (row == 88 && !(game.gameData.getRemovedExpeditionSegments().contains(row, false))) type = ExpeditionType.URAN_EXPEDITION;
        return type;
    }

    /**
     * Any exception from the cave lookup is rethrown as an Error that names the index.
     */
    public String getCaveId(int index) {
        try {
            return game.saveData.getCave(index).getId();
        } catch (Exception error) {
            throw new Error("No cave for segment: " + index);
        }
    }

    /**
     * Returns the cached map itself, so a caller that changes it changes what later calls return.
     */
    public HashMap<String, Float> getMaterialProbabilities(int zoneId, int segmentIndex) {
        int hash = zoneId + segmentIndex * 12;
        HashMap<String, Float> probabilities = probabilityCache.get(hash);
        if (probabilities == null) {
            probabilities = computeMaterialProbabilities(zoneId, segmentIndex);
            probabilityCache.put(hash, probabilities);
        }
        return probabilities;
    }

    /**
     * Interpolates each material linearly from this zone's table toward the next zone's across
     * twelve segments; a material missing from one table counts as 0 there.
     */
    public HashMap<String, Float> computeMaterialProbabilities(int zoneId, int segmentIndex) {
        HashMap<String, Float> result = new HashMap<String, Float>();
        materialProbabilities.clear();
        materialNames.clear();
        ZoneVO zone = game.saveData.config.zones.get(zoneId);
        HashMap<String, Float> startMaterials = zone.materialProbabilities;
        // The last zone has no successor and interpolates with its own table, so its probabilities
        // stay constant.
        ZoneVO nextZone = zoneId + 1 < game.saveData.config.zones.size ? game.saveData.config.zones.get(zoneId + 1) : null;
        HashMap<String, Float> endMaterials = nextZone != null ? nextZone.materialProbabilities : zone.materialProbabilities;
        materialNames.addAll(startMaterials.keySet());
        materialNames.addAll(endMaterials.keySet());
        float total = 0;
        for (String key : materialNames) {
            Float startProb = startMaterials.get(key);
            if (startProb == null) startProb = 0f;
            Float endProb = endMaterials.get(key);
            if (endProb == null) endProb = 0f;
            // Zone 1, segment 15 gives (15 - 12) / 12 = 0.25, so a start of 0.4 and an end of 0.8
            // become 0.5.
            float lerp = (float) (segmentIndex - zoneId * 12.0f) / 12.0f;
            float currProb = startProb + (endProb - startProb) * lerp;
            result.put(key, currProb);
            total += currProb;
        }

        // The first segment of every twelve drops only its most likely material.
        if (segmentIndex % 12 == 0) {
            ArrayList<String> materialsByProb2 = sortByProbability(result);
            result.clear();
            result.put(materialsByProb2.get(0), 1f);
        }
        // The second segment of every twelve splits 0.7 and 0.3 between the two most likely
        // materials, which needs at least two materials in the table or get(1) throws.
        if (segmentIndex % 12 == 1) {
            ArrayList<String> materialsByProb2 = sortByProbability(result);
            result.clear();
            result.put(materialsByProb2.get(0), 0.7f);
            result.put(materialsByProb2.get(1), 0.3f);
        }


        return result;
    }

    /**
     * Cached like getMaterialProbabilities, under the same key.
     */
    public HashSet<String> getSegmentItems(int zoneId, int segmentIndex) {
        int hash = zoneId + segmentIndex * 12;
        HashSet<String> unique = uniqueCache.get(hash);
        if (unique == null) {
            unique = computeUniqueMaterials(zoneId, segmentIndex);
            uniqueCache.put(hash, unique);
        }
        return unique;

    }

    /**
     * The first segment of every twelve gets no uniques; in the others each unique is added when
     * the scaled noise is below 0.3.
     */
    private HashSet<String> computeUniqueMaterials(int zoneId, int segmentIndex) {
        int hash = zoneId + segmentIndex * 12;
        HashSet<String> result = new HashSet<String>();
        int row = segmentIndex % 12;
        boolean probabilitiesSet = row == 0;
        ZoneVO zoneVO = game.saveData.config.zones.get(zoneId);
        if (!probabilitiesSet && zoneVO.getUniques() != null) {
            for (String unique : zoneVO.getUniques()) {
                // The noise input is the same hash for every unique, so either all of the zone's
                // uniques are added or none.
                float v = (game.rng.noise(hash) + 1) / 2;
                if (v < 0.3f) {
                    result.add(unique);
                }
            }
        }
        return result;
    }

    /**
     * Sorts the shared list with the shared comparator after pointing it at the given map, and
     * returns that list.
     */
    private ArrayList<String> sortByProbability(HashMap<String, Float> probabilities) {
        sortedMaterials.clear();
        sortedMaterials.addAll(probabilities.keySet());
        comparator.setProbabilities(probabilities);
        Collections.sort(sortedMaterials, comparator);
        return sortedMaterials;
    }

    public BlockType getBlockType(int row) {
        // Row 107 has 107 % 9 = 8 and segment 107 / 9 = 11, which is 11 in twelve, so it is a boss
        // row; row 17 is in segment 1 and is corrupted.
        if (row % 9 == 8) {
            return row / 9 % 12 == 11 ? BlockType.BOSS : BlockType.CORRUPTED;
        }
        // Noise at (20, row) scaled onto 0 to 100; EXPLORABLE is returned only when that scaled
        // value is at least 101.
        return 100 * (game.rng.hashNoise2D(20, row) + 1) / 2 < 101 ? BlockType.BASIC : BlockType.EXPLORABLE;
    }

    public BlockType getCurrentBlockType() {
        return getBlockType(getCurrentRow());
    }

    /**
     * Makes sourceDepth draws; each walks the map's keys in iteration order, summing probabilities
     * until the sum reaches a random value in 0 to 1, so { a: 0.7, b: 0.3 } with 0.8 yields b, and
     * a draw adds nothing if the probabilities sum to less than it.
     */
    public LootCollection rollMaterials(HashMap<String, Float> probabilities, int sourceDepth) {
        LootCollection loot = new LootCollection();
        for (int i = 0; i < sourceDepth; i++) {
            float randVal = com.badlogic.gdx.math.MathUtils.random(1f);
            float currVal = 0;
            for (String name : probabilities.keySet()) {
                currVal += probabilities.get(name);
                if (randVal <= currVal) {
                    loot.addMaterial(name, 1);
                    break;
                }
            }
        }
        return loot;
    }


    @Override
    public String[] getMessages() {
        // These three message names are what onMessage handles.
        return new String[]{"MODE_CHANGED", "BLOCK_DESTROYED", "SEGMENT_CHANGED"};
    }

    @Override
    public void onMessage(String type, Object data) {

        // Read when the message arrives; after BLOCK_DESTROYED the broken row already has no
        // health, so getCurrentRow gives the next row.
        int row = getCurrentRow();
        if (type.equals("MODE_CHANGED")) {
            CameraModeSystem.ViewMode mode = (CameraModeSystem.ViewMode) data;
            // Leaving the rooftop for these modes drops the dialog, so the next rooftop visit
            // builds a new one with argument 0.
            if (mode == CameraModeSystem.ViewMode.CROSSROAD || mode == CameraModeSystem.ViewMode.MINE || mode == CameraModeSystem.ViewMode.BUILDINGS)
                dialog = null;
            if (mode == CameraModeSystem.ViewMode.ROOFTOP) {
                if (dialog == null) {
                    dialog = new NewBuildingDialog(game, 0);
                } else if (dialog.visible) {
                    return;
                }
                dialog.show();
            }
        } else if (type.equals("BLOCK_DESTROYED")) {
            // The active spells are copied before stop() so they can be restored onto the next
            // row's logic.
            com.badlogic.gdx.utils.Array activeSpells = new com.badlogic.gdx.utils.Array<>(currentLogic.getActiveSpells());
            currentLogic.stop();
            currentLogic = getRowLogic(row);
            currentLogic.reset(row);
            currentLogic.restoreSpells(activeSpells);
            game.getGameScreen().hud.spellBar.reset();
        } else if (type.equals("SEGMENT_CHANGED")) {
            // The data for this message is the segment index as an Integer.
            int sourceDepth = (Integer) data;

            // The dialog is kept only while the camera is still, the floor is free and the index
            // is not past the current segment; otherwise it is dropped.
            if (!game.cameraController.isMoving() && game.sceneLoader.getSystem(BuildingManager.class).isFloorFree(sourceDepth) && sourceDepth <= game.getGameLogic().getCurrentSegment()) {
                if (dialog == null) {
                    dialog = new NewBuildingDialog(game, 1);
                } else if (dialog.visible) {
                    return;
                }

                // The filter comes from getRowType, so indices 4, 52 and 88 give expedition
                // filters while not removed.
                dialog.setFilter(getRowType(sourceDepth));
            } else {
                dialog = null;
            }
        }
    }

    public NewBuildingDialog getDialog() {
        return dialog;
    }

    @Override
    public MessageMode[] getModes() {
        // Messages are taken only in GAME mode.
        return new MessageMode[]{MessageMode.GAME};
    }


    public float getRowOffset(int row) {
        // Steps by a whole segment height: an argument of 2 gives -1440.
        return -row * 9 * 80;
    }


    public float getSegmentOffsetY() {
        int row = getCurrentRow();
        // Two rows past the current row at 80 units each: row 10 gives -(12 * 80) = -960.
        float pos = -((row + 2) * 80);
        return pos;

    }

    public float getScrollOffset() {
        float segmentOffsetY = getSegmentOffsetY();
        if (currentLogic != null) {
            // The current logic's collectOffline() result is added to the offset when a logic is
            // set.
            segmentOffsetY += currentLogic.collectOffline();
        }
        return segmentOffsetY;
    }

    public float getCurrentBlockY() {
        // Needs currentLogic to be set, as after start().
        return currentLogic.getPosition().y;
    }

    public static float getRowY(int row) {
        // The middle of the given 720-unit span: 2 gives -(1440 + 360) = -1800.
        return -(getSegmentHeight() * row + getSegmentHeight() / 2);
    }

    public int getRowFromY(float y) {
        // Whole 720-unit spans down from zero, ignoring sign: -1800 gives 2.5, cut to 2.
        return (int) Math.abs(y / getSegmentHeight());
    }

    public int getCurrentSegment() {
        return mineWorld.getMineData().currentSegment;
    }


    // First row of the current segment that still has health, or the last row if all are cleared
    public int getCurrentRow() {
        // In segment 2 with rows 18 and 19 broken and 20 still standing this gives 20; with all
        // nine broken it gives 26.
        int row = 0;
        for (int i = 0; i < 9; i++) {
            if (!(getRowDamage(getCurrentSegment() * 9 + i).getMantissa() > 0)) {
                row = i;
            } else {
                row = i;
                break;
            }
        }
        return getCurrentSegment() * 9 + row;
    }

    public int getCurrentZone() {
        // Twelve segments per zone: segment 25 is in zone 2.
        return mineWorld.getMineData().currentSegment / 12;
    }

    public int getZoneForSegment(int segmentIndex) {
        return segmentIndex / 12;
    }

    public int getSegmentAt(float y) {
        float i = -1;
        // One segment spans 80 * 9 = 720 units: y = -1440 gives 2.
        int row = (int) (i * (y / 80 / 9));
        return row;
    }

    // The zone at a height: twelve segments of 720 units, 8640 units a zone; y = -17280 gives 2.
    public int getSegmentFromY(float y) {
        return getZoneForSegment(getSegmentAt(y));
    }

    public static float getDepthY(float depth) {
        // Depth 3 gives -(5 * 80) = -400, two rows below as in getSegmentOffsetY.
        return -(depth + 2) * 80;
    }


    public AbilityBase getCurrentBlock() {
        return currentLogic;
    }

    // A gold-coloured dust burst at the current block, one for each gold the gold cannon wins.
    public void dropGold() {
        game.cameraController.spawnColorEffect(com.badlogic.gdx.graphics.Color.GOLD, getCurrentBlockY(), 1f);
    }

    // The current block stops moving, as the ice and gold cannons stop it (speed scale 0).
    public void stopMovement() {
        // Does nothing while no block logic is set.
        if (currentLogic != null) {
            currentLogic.setSpeedScale(0);
        }
    }
}
