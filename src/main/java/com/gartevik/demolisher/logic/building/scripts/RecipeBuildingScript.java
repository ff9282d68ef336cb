/*
 * Runs a production building whose slots each cook one recipe on a scheduler timer, keyed by a
 * per-slot id. Slot state (recipe name and quantity) lives in RecipeProgressData, which is saved
 * with the building, while RecipeConfig holds the recipe catalogue read from the blueprint and
 * ordered by coin. The recipes and prices arrays hold each slot's working copy and ingredient
 * cost. startRecipe pays and schedules, onTimerEnd hands a finished key to completeRecipe, and
 * that method grants products and then repeats the recipe or leaves it waiting. A waiting recipe
 * restarts through resumePostponedRecipe when a resource message arrives, and boost changes
 * rescale running timers through applySpeedChange.
 */
package com.gartevik.demolisher.logic.building.scripts;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.Prefs;
import com.gartevik.demolisher.analytics.AnalyticsListener;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.BuildingBluePrintVO;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.gartevik.demolisher.data.vo.PriceVO;
import com.gartevik.demolisher.data.vo.RecipeProgressVO;
import com.gartevik.demolisher.data.vo.RecipeVO;
import com.gartevik.demolisher.render.scene.CompositeItem;
import com.gartevik.demolisher.ui.dialogs.buildings.BuildingDialog;
import com.gartevik.demolisher.ui.dialogs.buildings.CostData;
import com.gartevik.demolisher.ui.dialogs.buildings.DialogText;
import com.gartevik.demolisher.ui.dialogs.buildings.RecipeBuildingDialog;
import com.gartevik.demolisher.util.ArrayUtils;
import com.gartevik.demolisher.util.Log2;
import com.gartevik.demolisher.util.timer.TimerListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class RecipeBuildingScript extends TopgroundBuildingScript implements TimerListener{
    /**
     * Parsed from the blueprint's generalConfig in setBlueprint; products and slot refresh look
     * recipes up here by name.
     */
    protected RecipeConfig recipeConfig;
    /**
     * Set in ensureUniqueId and stored back into building.progressData, so the saved building
     * carries this same instance.
     */
    public RecipeProgressData progressData;
    /**
     * Scheduler keys, one per upgrade level, built as uID + getIdPrefix() + "_" + index; for a uID
     * of 7, slot 2 gets the key "7recipie_2".
     */
    public String[] recipeIds;

    /**
     * Working copies of each slot's recipe; null means no recipe is loaded for that slot, and
     * clearSlot sets it back to null.
     */
    public RecipeVO[] recipes;
    /**
     * Ingredient cost per slot, built from recipes[i]; stopRecipe returns early and onMessage
     * skips a resume when the entry is null.
     */
    public PriceVO[] prices;
    /**
     * Slot shown in the dialog; progress-bar updates in the timer paths apply only when the slot
     * index equals this.
     */
    public int selectedIndex = 0;
    /**
     * When true, loadRenderer hides every item_N sprite of the effect.
     */
    public boolean refreshEnabled;
    /**
     * Base speed from initComponents, either the blueprint boost multiplier or 1; timer lengths
     * divide recipe time by this times getBoostMultiplier().
     */
    public float speedMultiplier2 = 1.0f;
    /**
     * Effective speed last applied to running timers; applySpeedChange rescales only when a new
     * value differs from it.
     */
    private float lastSpeedMultiplier = 1.0f;
    /**
     * Set only around the spend in resumePostponedRecipe, so onMessage returns early instead of
     * re-running its resume loop during that payment.
     */
    private boolean continuingPostponed = false;

    @Override
    protected void ensureUniqueId(BuildingVO buildingVO) {
        super.ensureUniqueId(buildingVO);

        // The JSON DOM takes priority over an already built progress object when both are present.
        if(buildingVO.progressDataDOM != null) {
            progressData = json.readValue(RecipeProgressData.class, buildingVO.progressDataDOM);
        } else {
            progressData = (RecipeProgressData) buildingVO.progressData;
        }

        // A new record gets one empty slot per upgrade; a loaded one keeps the slots read from
        // JSON and only refreshes blueprint and slotCount.
        if(progressData == null) {
            progressData = new RecipeProgressData();
            progressData.init(blueprint, true);
        } else {
            progressData.init(blueprint, false);
        }

        // The building record is assigned before checkMaxLevel and the id loop, which read its
        // level and uID.
        building = buildingVO;
        building.progressData = progressData;

        checkMaxLevel();

        // Slot indexes therefore run from 0 to upgrades.size-1; the loops over currentLevel+1
        // expect currentLevel to stay below that count.
        recipeIds = new String[getBlueprint().upgrades.size];
        recipes = new RecipeVO[getBlueprint().upgrades.size];
        prices = new PriceVO[getBlueprint().upgrades.size];

        for(int i=0; i<getBlueprint().upgrades.size; i++) {
            recipeIds[i] = getBuilding().uID+getIdPrefix()+"_"+i;
        }

        // Called last so the subclass sees progressData, recipeIds and the empty arrays already in
        // place.
        initSlots();
    }

    @Override
    public void initialize(BuildingBluePrintVO blueprint, BuildingVO building, Prefs prefs) {
        super.initialize(blueprint, building, prefs);
        // Captures the starting speed so the first boost change compares against it.
        lastSpeedMultiplier = speedMultiplier2;
    }

    public abstract String getRecipeType();

    public abstract void initSlots();

    /**
     * Items tagged "real" are registered as pending; the slot is written and the save is persisted
     * at once. recipeName must be a key of saveData.materials.
     */
    public void setSlotRecipe(String recipeName, int amount, int index) {
        if(MessageDispatcher.getGame().saveData.materials.get(recipeName).getTags().contains("real", false)) {
            game.gameData.addPendingItem(recipeName);
        }

        progressData.setSlot(recipeName, amount, index) ;

        game.dataSource.save();
    }

    /**
     * Adds the slot's stored quantity of its recipe product, then every extra product with the
     * count given in the config. It expects the slot's recipe name in recipesByName and in
     * saveData.materials.
     */
    public void giveRecipeProducts(int index) {

        game.gameData.addMaterial(progressData.slots.get(index).recipeName, progressData.slots.get(index).quantity);

        if(recipeConfig.recipesByName.get(progressData.slots.get(index).recipeName).extraProducts.size() > 0) {
            for(String item : recipeConfig.recipesByName.get(progressData.slots.get(index).recipeName).extraProducts.keySet()) {
                game.gameData.addMaterial(item, recipeConfig.recipesByName.get(progressData.slots.get(index).recipeName).extraProducts.get(item));
            }
        }

        // Real items also send an analytics event with segment and gameplay time, plus a GPGS
        // custom event.
        if(game.saveData.materials.get(progressData.slots.get(index).recipeName).getTags().contains("real", false)) {
            AnalyticsListener.getInstance().trackEventThreePairs("REAL_ITEM_CREATED", "ITEM_NAME",progressData.slots.get(index).recipeName , "SEGMENT_NUM",  "" + game.getGameLogic().getCurrentSegment(), "OVERALL_GAMPLAY_TIME", game.gameData.getOverallGameplayTime());
            MessageDispatcher.dispatch("GPGS_CUSTOM_EVENT", "REAL_ITEM_CREATED");
        }

        game.dataSource.save();
    }

    @Override
    public void loadRenderer() {
        super.loadRenderer();

        if(refreshEnabled) {
            for(int i=0;i<slotCount;i++) {
                effect.itemStates.get("item_"+i).visible = false;
            }
        }
    }

    protected abstract void prepareSlot(int slotIndex);

    protected abstract void releaseSlot(int slotIndex);

    /**
     * Only releases the slot's view; the slot keeps its recipe name, so isSlotActive reports it as
     * waiting and a later resource message can resume it.
     */
    public void abortRecipe(int slotIndex) {
        releaseSlot(slotIndex);
    }

    /**
     * Hook for subclasses, called when a waiting recipe is cleared or resumed; empty here.
     */
    public void onRecipeClear(int slotIndex) {
    }

    public String getRecipeName(int slot) {
        // Indexes past the stored slots yield null instead of failing.
        if(progressData.slots.size<=slot) return null;
        return progressData.slots.get(slot).recipeName;
    }

    /**
     * True means a recipe name is set but no timer runs, that is, the recipe is waiting; a slot
     * whose timer is counting returns false.
     */
    public boolean isSlotActive(int slotIndex) {
        if(progressData.slots.size<=slotIndex) return false;
        return game.gameData.getScheduler().hasTimer(recipeIds[slotIndex]) ? false :  progressData.slots.get(slotIndex).recipeName != null;
    }


    /**
     * Part of every timer key, so changing it stops already scheduled timers from matching
     * recipeIds.
     */
    public String getIdPrefix(){
        return "recipie";
    };

    /**
     * Per-slot progress serialized with the building; write always emits slotCount entries, even
     * when fewer slots exist in memory.
     */
    public static class RecipeProgressData implements Json.Serializable {
        private BuildingBluePrintVO blueprint = null;
        public int slotCount = 0;

        public Array<RecipeProgressVO> slots = new Array<RecipeProgressVO>();

        /**
         * initSlots adds one empty slot per upgrade; slotCount always follows the blueprint's
         * upgrade count.
         */
        public void init(BuildingBluePrintVO bbpv, boolean initSlots) {
            blueprint = bbpv;

            if(initSlots) {
                for(int i=0; i<blueprint.upgrades.size; i++) {
                    RecipeProgressVO slotRecipe = new RecipeProgressVO();
                    slots.add(slotRecipe);
                }
            }

            slotCount = blueprint.upgrades.size;
        }

        @Override
        public void write(Json json) {
            json.writeArrayStart("slots");

            for(int i=0; i<slotCount; i++) {
                json.writeObjectStart();
                // Missing slots are padded: with slotCount 3 and two slots, the third is written
                // with quantity 0 and a null recipeName.
                if(i>=slots.size) {
                    json.writeValue("quantity", 0);
                    json.writeValue("recipeName", (Object) null);
                } else {
                    json.writeValue("quantity", slots.get(i).quantity);
                    json.writeValue("recipeName", slots.get(i).recipeName);
                }
                json.writeObjectEnd();
            }

            json.writeArrayEnd();
        }

        @Override
        public void read(Json json, JsonValue jsonMap) {
            // Appends to slots without clearing them first; an entry lacking a key keeps the
            // RecipeProgressVO default for it.
            Iterator<JsonValue> iter = jsonMap.get("slots").iterator();

            while(iter.hasNext()) {
                JsonValue child = iter.next();
                RecipeProgressVO slotRecipe = new RecipeProgressVO();
                if(child.has("quantity")) {
                    slotRecipe.quantity = child.getInt("quantity");
                }
                if(child.has("recipeName")) {
                    slotRecipe.recipeName =  child.getString("recipeName");
                }
                slots.add(slotRecipe);
            }
        }

        /**
         * index must be below slots.size.
         */
        public void setSlot(String recipeName, int amount, int index) {
            slots.get(index).quantity = amount;
            slots.get(index).recipeName = recipeName;
          }

        /**
         * Resets both fields; the outer clearRecipeName resets only the name and leaves the
         * quantity.
         */
        public void clearSlot(int index) {
            slots.get(index).quantity = 0;
            slots.get(index).recipeName = null;
        }

    }

    public void clearRecipeName(int slotIndex) {
        progressData.slots.get(slotIndex).recipeName = null;
    }

    /**
     * Read-only catalogue: write emits nothing, and read builds a name map ordered by ascending
     * coin.
     */
    public static class RecipeConfig implements Json.Serializable {
        public Map<String, RecipeVO> recipesByName = new LinkedHashMap<String, RecipeVO>();

        private List<RecipeVO> recipeList = new ArrayList<RecipeVO>();

        @Override
        public void write(Json json) {
        }

        @Override
        public void read(Json json, JsonValue jsonMap) {
            Iterator<JsonValue> iter = jsonMap.get("recipes").iterator();

            while(iter.hasNext()) {
                JsonValue child = iter.next();
                RecipeVO recipe = json.readValue(RecipeVO.class, child);
                // A later recipe with the same name replaces the earlier one, so each name appears
                // once.
                recipesByName.put(recipe.name, recipe);
            }
            // The map supplies the de-duplicated list, which is sorted and then poured back so the
            // LinkedHashMap iterates in coin order.
            recipeList.addAll(recipesByName.values());

            sortRecipes();

            recipesByName.clear();

            // Re-insert in sorted order
            for (RecipeVO recipe : recipeList) {
                recipesByName.put(recipe.name, recipe);
            }

        }

        private void sortRecipes() {
            // Collections.sort is stable, so recipes with equal coin keep their read order; coins
            // 5, 2, 5 end up as 2, 5, 5 with the two 5s unchanged.
            Collections.sort(recipeList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByCoin((RecipeVO) o1, (RecipeVO) o2);
                }

                public int compareByCoin(RecipeVO vo1, RecipeVO vo2) {
                    if(vo1.coin > vo2.coin) {
                        return 1;
                    } else if(vo1.coin < vo2.coin) {
                        return -1;
                    } else {
                        return 0;
                    }

                }
            });
        }
    }

    /**
     * Syncs the dialog with each unlocked slot, 0 to currentLevel. A slot whose name is unknown to
     * the config gets its timer cancelled and is shown empty. A slot with a known recipe is shown
     * filled, is prepared only if its timer runs, and has its recipe and price loaded.
     */
    private void refreshSlots() {
        for(int i=0; i< building.currentLevel+1 ; i++) {
            RecipeVO recipe = getRecipeConfig().recipesByName.get(getRecipeName(i));
            boolean showSlot;
            // recipe is null both when the slot has no name and when the name is not in the
            // config.
            if(recipe == null || recipe.name == null){
                showSlot = true;
                if(MessageDispatcher.getGame().gameData.getScheduler().hasTimer(recipeIds[i])) {
                    MessageDispatcher.getGame().gameData.getScheduler().cancelTimer(recipeIds[i]);
                }
            } else {
                showSlot = false;
            }
            // && binds tighter than ||, so showSlot alone is enough to show the slot empty.
            if(!MessageDispatcher.getGame().gameData.getScheduler().hasTimer(recipeIds[i]) && !isSlotActive(i) || showSlot) {
               ((RecipeBuildingDialog)getBuildingDialog()).setSlotEmpty(i);
            } else {
                ((RecipeBuildingDialog)getBuildingDialog()).setSlotFilled(i);
                if(MessageDispatcher.getGame().gameData.getScheduler().hasTimer(recipeIds[i])) {
                    prepareSlot(i);
                }
            }
            if(recipe != null) {
                setRecipeInSlot(recipe, i);
                // Reloading a real item re-registers it as pending, as setSlotRecipe does on
                // start.
                if(MessageDispatcher.getGame().saveData.materials.get(recipe.name).getTags().contains("real", false)) {
                    game.gameData.addPendingItem(recipe.name);
                }
            }
        }
    }

    @Override
    public void initAssets() {
        // The dialog must exist before refreshSlots, which casts and calls it for every slot.
        buildingDialog = new RecipeBuildingDialog(this);
        refreshSlots();
    }

    @Override
    protected void setBlueprint(BuildingBluePrintVO blueprintVO) {
        super.setBlueprint(blueprintVO);
        // Requires generalConfig to hold a "recipes" array, which RecipeConfig.read iterates.
        recipeConfig = json.readValue(RecipeConfig.class, blueprintVO.generalConfig);
    }

    /**
     * Starts the selected slot's loaded recipe. The duration is time / (speed * boost), truncated
     * to int: time 60, speed 1 and boost 2 give 30. When the cost can't be paid, the slot is still
     * written, then released, so it waits for resources.
     */
    public void startRecipe() {
        prepareSlot(selectedIndex);

        if(MessageDispatcher.getGame().gameData.canAfford(prices[selectedIndex])) {
            setSlotRecipe(recipes[selectedIndex].name, recipes[selectedIndex].amount, selectedIndex);

            int timers = (int)(recipes[selectedIndex].time/(speedMultiplier2*getBoostMultiplier()));
            // The listener is whatever script the dialog holds, cast to TimerListener; onTimerEnd
            // then routes the key back to a slot.
            game.gameData.getScheduler().addTimer(recipeIds[selectedIndex], timers, (TimerListener)buildingDialog.getScript());
            ((RecipeBuildingDialog)getBuildingDialog()).progressScript.setTotal(timers);
            ((RecipeBuildingDialog)getBuildingDialog()).progressScript.restart(recipeIds[selectedIndex]);
            MessageDispatcher.dispatch("RECIPE_STARTED", "item_id", recipes[selectedIndex].name);

            // Paying comes after the timer is added, so a resource message raised by the spend
            // finds this slot running, and isSlotActive keeps it from being resumed.
            MessageDispatcher.getGame().gameData.spend(prices[selectedIndex]);
        } else {
            setSlotRecipe(recipes[selectedIndex].name, recipes[selectedIndex].amount, selectedIndex);
            abortRecipe(selectedIndex);
            ((RecipeBuildingDialog)getBuildingDialog()).progressScript.clear();
            ((RecipeBuildingDialog) getBuildingDialog()).refreshPrices(selectedIndex);
        }

    }

    /**
     * Called from onTimerEnd. It grants the products, then either finishes a real item for good or
     * repeats the same recipe in that slot, paying again.
     */
    public void completeRecipe(final int index) {

        if(index == selectedIndex) {
            ((RecipeBuildingDialog)getBuildingDialog()).progressScript.complete();
        }
        // Add Resource to inventory
        giveRecipeProducts(index);

        // getRecipeName still returns the finished recipe because its name stays in the slot until
        // cleared below.
        if (MessageDispatcher.getGame().saveData.materials.get(getRecipeName(index)).getTags().contains("real", false)) {
            game.touchHandler.showNotification(4, null, MessageDispatcher.getGame().saveData.materials.get(getRecipeName(index)).getTitle()+" is ready !!!");
            // Real items are one-off: the view, the saved slot and the working copy are all
            // cleared.
            releaseSlot(index);
            progressData.clearSlot(index);
            ((RecipeBuildingDialog)getBuildingDialog()).progressScript.clear();
            clearSlot(index);
        } else {
            //Start next recipe
            if(MessageDispatcher.getGame().gameData.canAfford(prices[index])) {
                MessageDispatcher.getGame().gameData.spend(prices[index]);
                setSlotRecipe(recipes[index].name, recipes[index].amount, index);

                int timers = (int)(recipes[index].time/(speedMultiplier2*getBoostMultiplier()));
                game.gameData.getScheduler().addTimer(recipeIds[index], timers, (TimerListener)buildingDialog.getScript());
                if(index == selectedIndex) {
                    ((RecipeBuildingDialog)getBuildingDialog()).progressScript.setTotal(timers);
                    ((RecipeBuildingDialog)getBuildingDialog()).progressScript.restart(recipeIds[index]);
                    ((RecipeBuildingDialog) getBuildingDialog()).refreshPrices(index);
                }
            } else {
                // The name stays in the slot, so the recipe waits, and onMessage resumes it once
                // resources change.
                abortRecipe(index);

                if(index == selectedIndex) {
                    ((RecipeBuildingDialog)getBuildingDialog()).progressScript.clear();
                    ((RecipeBuildingDialog) getBuildingDialog()).refreshPrices(index);
                }
            }
        }
    }

    /**
     * Restarts a waiting slot when its price is affordable; otherwise nothing changes and the slot
     * keeps waiting.
     */
    public void resumePostponedRecipe(final int index) {
        if(game.gameData.canAfford(prices[index])) {
            continuingPostponed = true;
            game.gameData.spend(prices[index]);
            continuingPostponed = false;
            // The spend completes before the slot is prepared, hooked and rescheduled.
            Log2.log("CONTINUE_POSTPONED_RECIPE");
            prepareSlot(index);
            onRecipeClear(index);
            setSlotRecipe(recipes[index].name, recipes[index].amount, index);

            int timers = (int)(recipes[index].time/(speedMultiplier2*getBoostMultiplier()));
            game.gameData.getScheduler().addTimer(recipeIds[index], timers, (TimerListener)buildingDialog.getScript());
            if(index == selectedIndex) {
                ((RecipeBuildingDialog)getBuildingDialog()).progressScript.setTotal(timers);
                ((RecipeBuildingDialog)getBuildingDialog()).progressScript.restart(recipeIds[index]);
                ((RecipeBuildingDialog) getBuildingDialog()).refreshPrices(index);
            }
        }
    }

    /**
     * Stops the slot currently shown in the dialog.
     */
    public void stopCurrentRecipe(boolean clearSlot) {
        stopRecipe(clearSlot, selectedIndex);
    }

    /**
     * Handles three cases. A running timer is cancelled, the slot is cleared and the full price
     * refunded. A waiting slot gets only the hook and a cleared bar, with no refund or saved-slot
     * change. Any other slot is cleared and refunded. clearSlot also drops the working copy.
     */
    public void stopRecipe(boolean clearSlot, int index) {
        releaseSlot(index);

        // The view is released even when no recipe or price is loaded, but then nothing else
        // happens.
        if(recipes[index] == null || prices[index] == null) {
            return;
        }

        game.gameData.removePendingItem(recipes[index].name);

        // An open info popup is closed and the dialog's boost handler runs.
        if(MessageDispatcher.getGame().dialogManager.popupInfoDialog.shown){
            MessageDispatcher.getGame().dialogManager.popupInfoDialog.close();
            ((RecipeBuildingDialog)getBuildingDialog()).boost();
        }

        if(MessageDispatcher.getGame().gameData.getScheduler().hasTimer(recipeIds[index])) {
            MessageDispatcher.getGame().gameData.getScheduler().cancelTimer(recipeIds[index]);
            progressData.clearSlot(index);
            game.gameData.refund(prices[index]);
            game.dataSource.save();
            ((RecipeBuildingDialog)getBuildingDialog()).progressScript.clear();
            if(clearSlot) {
                clearSlot(index);
            }
        } else if(isSlotActive(index)) {
            // Postponed
            onRecipeClear(index);
            ((RecipeBuildingDialog)getBuildingDialog()).progressScript.clear();
            if(clearSlot) {
                clearSlot(index);
            }
        } else {
            // Ready
            progressData.clearSlot(index);
            game.gameData.refund(prices[index]);
            game.dataSource.save();
            ((RecipeBuildingDialog)getBuildingDialog()).progressScript.clear();
            if(clearSlot) {
                clearSlot(index);
            }
        }

        ((RecipeBuildingDialog) getBuildingDialog()).upgrade();
    }

    /**
     * Empties only the working copy and the saved name; the quantity in progressData remains.
     */
    private void clearSlot(int index) {
        recipes[index] = null;
        prices[index] = null;
        clearRecipeName(index);
        ((RecipeBuildingDialog) getBuildingDialog()).selectedIngredientGroup.setVisible(false);
    }

    @Override
    public void onTimerEnd(String key) {
        // Keys are unique per slot, so at most one slot completes per call.
        for(int i=0; i<recipeIds.length; i++) {
            if(key.equals(recipeIds[i])) {
                completeRecipe(i);
            }
        }
    }

    /**
     * Reuses an existing working object when present and fills it by copying rather than keeping
     * the catalogue instance.
     */
    public void setCurrentRecipe(RecipeVO recipe) {
        if(recipes[selectedIndex] == null) {
            recipes[selectedIndex] = new RecipeVO();
        }

        copyRecipe(recipe, recipes[selectedIndex]);

        prices[selectedIndex] = createPrice(recipes[selectedIndex]);
    }

    public void setRecipeInSlot(RecipeVO recipe, int index) {
        if(recipes[index] == null) {
            recipes[index] = new RecipeVO();
        }
        copyRecipe(recipe, recipes[index]);

        prices[index] = createPrice(recipes[index]);
    }

    /**
     * The ingredient map is rebuilt from the list, so map entries missing from the list are
     * dropped and order follows the list.
     */
    private void copyRecipe(RecipeVO recipe, RecipeVO saved) {
        saved.name = recipe.name;
        saved.setTitle(recipe.getTitle());
        saved.name = recipe.name;
        saved.amount = recipe.amount;
        saved.coin = recipe.coin;
        saved.time = recipe.time;

        saved.ingredientsMap.clear();
        saved.ingredientsList.clear();
        for(int i=0; i<recipe.ingredientsList.size; i++) {
            saved.ingredientsList.add(recipe.ingredientsList.get(i));
            saved.ingredientsMap.put(recipe.ingredientsList.get(i), recipe.ingredientsMap.get(recipe.ingredientsList.get(i)));
        }
    }

    /**
     * Each ingredient amount becomes a string resource entry; an amount of 3 for one ingredient is
     * stored as "3".
     */
    private PriceVO createPrice(RecipeVO recipe) {
        PriceVO price = new PriceVO();

        for(String ingredient : recipe.ingredientsMap.keySet()) {
            price.resources.put(ingredient, ""+recipe.ingredientsMap.get(ingredient));
        }

        return price;
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
    }

    @Override
    public BuildingDialog getBuildingDialog() {
        return buildingDialog;
    }

    @Override
    public CostData createDialog() {
        return dialog;
    }

    /**
     * When the parent allows another level, it fills the upgrade dialog. The price is picked by
     * how many buildings of this blueprint exist, and the duration comes from the next level.
     * Current and next slot counts go into a requirement row, and each call appends one more row.
     */
    @Override
    public boolean checkMaxLevel() {
        if(!super.checkMaxLevel()) {
            return false;
        }

        // Example: with two buildings of this id, prices.get(2) is used.
        int upgradeType = MessageDispatcher.getGame().gameData.countBuildings(blueprint.id);
        dialog.price = getBlueprint().prices.get(upgradeType);
        dialog.count = getBlueprint().upgrades.get(getBuilding().currentLevel+1).upgradeDuration;

        DialogText text = new DialogText();
        text.title = MessageDispatcher.localize("$CD_LBL_SLOTS_COUNT");
        text.description = getBlueprint().upgrades.get(getBuilding().currentLevel).config.getInt("slots")+"";
        text.icon = getBlueprint().upgrades.get(getBuilding().currentLevel+1).config.getInt("slots")+"";
        dialog.requirements.add(text);
        return true;
    }

    @Override
    public void levelUp() {
        super.levelUp();

        // Re-runs the dialog setup for the new level.
        checkMaxLevel();
    }

    public RecipeConfig getRecipeConfig() {
        return recipeConfig;
    }

    @Override
    public void initComponents() {
        // Sets the base speed from the boost state; the timer paths then multiply it again by
        // getBoostMultiplier().
        if(isBoostActive()) {
            speedMultiplier2 = blueprint.boost.getMultiplier();
        } else {
            speedMultiplier2 = 1;
        }
    }

    /**
     * A running timer's remaining time is scaled by old over new speed: 40 left at speed 1 becomes
     * 20 at speed 2. Only the shown slot's bar is reset, to the full recipe time at the new speed.
     */
    private void applySpeedChange(float newSpeedMultiplier) {
        if(lastSpeedMultiplier != newSpeedMultiplier) {
            for(int i=0; i<building.currentLevel+1; i++) {
                if (game.gameData.getScheduler().hasTimer(recipeIds[i])) {
                    // Rescale the running timer to the new speed
                    float timers = game.gameData.getScheduler().getRemainingTime(recipeIds[i]);
                    timers = timers*lastSpeedMultiplier/(newSpeedMultiplier);
                    game.gameData.getScheduler().delayTimer(recipeIds[i], timers);
                    if(buildingDialog.active && i == selectedIndex) {
                        // Update progressBar
                        int timerDuration = (int)(recipes[i].time/(newSpeedMultiplier));
                        ((RecipeBuildingDialog)getBuildingDialog()).progressScript.setTotal(timerDuration);
                        ((RecipeBuildingDialog)getBuildingDialog()).progressScript.start();
                    }
                }
            }
            // Stored only after every unlocked slot has been rescaled, so the next change scales
            // from this speed.
            lastSpeedMultiplier = newSpeedMultiplier;
        }
    }

    /**
     * Clears the bar for a waiting slot; otherwise it starts a bar of recipe time /
     * speedMultiplier2 when a recipe is loaded, without the boost factor used for timers.
     */
    public void updateProgressBar() {
        if(isSlotActive(selectedIndex)) {
            ((RecipeBuildingDialog)getBuildingDialog()).progressScript.clear();
        } else if(recipes[selectedIndex] != null){
            // New progress bar
            int timers = (int)(recipes[selectedIndex].time/speedMultiplier2);
            ((RecipeBuildingDialog)getBuildingDialog()).progressScript.setTotal(timers);
            ((RecipeBuildingDialog)getBuildingDialog()).progressScript.start();
        }
    }

    @Override
    public void activateBoost() {
        super.activateBoost();

        // Reads the speed after super has changed the boost state, so running timers adopt the new
        // rate.
        applySpeedChange(speedMultiplier2*getBoostMultiplier());
    }

    @Override
    public void cancelBoost() {
        super.cancelBoost();

        applySpeedChange(speedMultiplier2*getBoostMultiplier());
    }

    @Override
    public void onBoostChanged(float boostMultiplier) {
        applySpeedChange(speedMultiplier2*getBoostMultiplier());

        ((RecipeBuildingDialog) buildingDialog).reposition();
    }

    /**
     * Same factor that divides recipe time when timers are scheduled.
     */
    public float getEffectiveSpeed() {
        return speedMultiplier2 * getBoostMultiplier();
    }

    @Override
    public String[] getMessages() {
        // Adds scheduler and resource messages to those the parent listens for.
        return ArrayUtils.concat(new String[]{"SCHEDULER_REPORT_REQUEST", "RESOURCE_AMOUNT_CHANGED", "OFFLINE_MINING_COMPLETE"}, super.getMessages());
    }

    @Override
    public void onMessage(String msg, Object value) {
        super.onMessage(msg, value);

        // value is a timer key; for a key of an unlocked slot, this script becomes its listener
        // again, so onTimerEnd receives it.
        if (msg.equals("SCHEDULER_REPORT_REQUEST")) {
            String type = (String)value;
            for(int i=0; i<building.currentLevel+1; i++) {
                if (type.equals(recipeIds[i])) {
                    game.gameData.getScheduler().setTimerListener(type, this);
                }
            }

        } else if(msg.equals("RESOURCE_AMOUNT_CHANGED") || msg.equals("OFFLINE_MINING_COMPLETE")) {
            // Ignore changes caused by paying for a postponed recipe
            if(continuingPostponed) {
                return;
            }
            ((RecipeBuildingDialog) getBuildingDialog()).updatePrices(selectedIndex);

            // Reschedule skipped recipes
            for(int i=0; i<getLevel()+1; i++){
                if(progressData!=null && isSlotActive(i) && prices[i] != null){
                    resumePostponedRecipe(i);
                }
            }
        }
    }

    @Override
    public void selectSlot(int buildingID) {
        // Only unlocked slots, 0 to the current level, can be selected.
        if(getLevel()>=buildingID) {
             selectedIndex = buildingID;

            // selectedSlot still holds the previous choice because super.selectSlot runs last; a
            // new slot loads its saved recipe into the working copy.
            if(selectedSlot != buildingID) {
                // Fill the recipe for new slot
                RecipeProgressVO recipeProgress = progressData.slots.get(buildingID);
                RecipeVO recipe = getRecipeConfig().recipesByName.get(recipeProgress.recipeName);
                if(recipeProgress != null && recipe != null) {
                    setCurrentRecipe(recipe);
                }
                ((RecipeBuildingDialog) getBuildingDialog()).resumeSmelting();
            }

            super.selectSlot(buildingID);
        }
    }


    /**
     * Requires the effect to contain an item_N child for the slot.
     */
    public Vector2 getSlotPosition(int slot, final Vector2 tmpPos) {
        if(effect != null) {
            CompositeItem item = effect.getItem("item_" + slot);
            // World position of the slot item's centre: the building origin plus the item offset
            // plus half its size. When effect is null, tmpPos is returned unchanged.
            float _x = this.getBaseValue() + item.getX() + (item.getWidth()/2f);
            float _y = this.getBuildingY() + item.getY();
            tmpPos.set(_x, _y+item.getHeight()/2f);
        }
        return tmpPos;
    }

    public int getSlotCount() {
        return slotCount;
    }

    /**
     * Unlike getRecipeName, there is no bounds check, so index must be below slots.size.
     */
    public String getRecipeNameAt(int index){
        return progressData.slots.get( index) == null ? null :  progressData.slots.get( index).recipeName;
    }

    public RecipeVO getCurrentRecipe() {
        // null until a recipe has been loaded for the selected slot, and again after clearSlot.
        return recipes[selectedIndex];
    }
}
