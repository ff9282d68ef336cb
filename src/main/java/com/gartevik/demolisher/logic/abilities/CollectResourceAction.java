/*
 * Bot ability that mines a resource the player chooses. The chooser dialog or restore sets
 * resourceId and a depth derived from the resource level; update then sends the bot to a random
 * point at that depth, start begins a two-second work phase, and each finished phase adds one unit
 * and saves the timers. The start time and the scheduler's remaining time are stored in
 * preferences under the building label, so collectOffline can grant resources for time that passed
 * while the game was not running.
 */
package com.gartevik.demolisher.logic.abilities;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.TimeUtils;
import com.gartevik.demolisher.bot.BotManager;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.botactions.BotActionData;
import com.gartevik.demolisher.logic.building.scripts.BotBuildingScript;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.Log2;
import com.gartevik.demolisher.ui.dialogs.ResourceChooserDialog;
import com.gartevik.demolisher.ui.dialogs.buildings.BotBuildingDialog;

public class CollectResourceAction extends BotAction {

    /**
     * A negative y coordinate computed from the resource level; the bot's work points lie just
     * below it.
     */
    private float startOffset;
    private CollectState collectState;
    private String resourceId;
    /**
     * Resources per second, used only for the offline grant; while the game runs, the bot gains
     * one unit per two-second phase instead.
     */
    private float rate = 0.05f;
    private Vector2 target;

    public CollectResourceAction(BotActionData data) {
        super(data);
    }

    /**
     * collectState stays null after init, so update matches neither branch and the bot idles until
     * a resource is chosen or restore runs.
     */
    @Override
    public void init(BotManager world, Entity entity) {
        super.init(world, entity);
    }

    /**
     * Choosing a resource sets COLLECT_IDLE, so the next update sends the bot out. Cancelling
     * tells the bot's idle script to cancel the action and refreshes the bot dialog.
     */
    @Override
    public void showResourcePicker() {
        super.showResourcePicker();
        MessageDispatcher.getGame().dialogManager.botChooseResourceDialog.showResources(new ResourceChooserDialog.ResourceChooserListener() {
            @Override
            public void onResourceChosen(String res) {
                collectState = CollectState.COLLECT_IDLE;
                resourceId = res;

                int resourceLevel = MessageDispatcher.getGame().gameData.getResourceLevel(res);
                // Clamps the resource level to the current zone, so the bot goes no deeper than the mine.
                int actualLevel = resourceLevel > MessageDispatcher.getGame().getGameLogic().getCurrentZone() ? MessageDispatcher.getGame().getGameLogic().getCurrentZone() : resourceLevel;

                // Example: an effective level of 2 gives -(2 * 12 * 9 * 80) = -17280. The choice
                // is saved under the label plus "_resource" so that restore can reload it.
                startOffset = -(actualLevel * 12 * 9 * 80f);
                MessageDispatcher.getGame().prefs.putString(building.label + "_resource", res);

            }

            @Override
            public void onCancel() {
                ((BotBuildingScript) building.idleScript).cancelAction();
                ((BotBuildingDialog)((BotBuildingScript) building.idleScript).getBuildingDialog()).refreshBotInfo();
            }
        });
    }


    /**
     * Returns the saved start time in milliseconds, or the current time when the lookup returns
     * null.
     */
    public long getActiveTime(){
        String activeTimeString = MessageDispatcher.getGame().prefs.getString(building.label + "_time_active");
        long activeTime = activeTimeString == null ? TimeUtils.millis() : Long.parseLong(activeTimeString);

        return activeTime;
    }

    /**
     * Returns the saved remaining scheduler time, or 0 when the lookup returns null.
     */
    public float getRemainingTime(){
        String remainingTimeString = MessageDispatcher.getGame().prefs.getString(building.label + "_time_remaining");
        float remainingTime = remainingTimeString == null ? 0 : Float.parseFloat(remainingTimeString);

        return remainingTime;
    }

    /**
     * Records now as the new start time, together with the scheduler's remaining time for this
     * label. These two values bound the next offline grant. The values are written without a
     * flush; later flushes in grantResource and collectOffline persist them.
     */
    public void saveTimers(){
        long totalTime = TimeUtils.millis();
        float remainingTime = MessageDispatcher.getGame().gameData.getScheduler().getRemainingTime(building.label);

        MessageDispatcher.getGame().prefs.putString(building.label + "_time_active", totalTime + "");
        MessageDispatcher.getGame().prefs.putString(building.label + "_time_remaining", remainingTime + "");
    }


    @Override
    public void restore() {
        collectState = CollectState.COLLECT_IDLE;
        resourceId = MessageDispatcher.getGame().prefs.getString(building.label + "_resource");

        int resourceLevel = MessageDispatcher.getGame().gameData.getResourceLevel(resourceId);
        int actualLevel = resourceLevel > MessageDispatcher.getGame().getGameLogic().getCurrentZone() ? MessageDispatcher.getGame().getGameLogic().getCurrentZone() : resourceLevel;
        startOffset = -(actualLevel * 12 * 9 * 80f);
        collectOffline();
    }

    @Override
    public void collectOffline() {
        // Example: a saved start of 1000 s, 60 s remaining and now at 1100 s give endTime =
        // min(1100, 1060) = 1060, so 60 s have elapsed. At a rate of 0.05 that yields 3 units.
        // With a duration of 30 the time is capped at 30 s, giving 1.5, which truncates to 1.
        long activeTime = getActiveTime() / 1000;
        float remainingTime = getRemainingTime();
        long currentTime = TimeUtils.millis() / 1000;

        // seconds the bot worked while the game was closed, capped by the action duration
        double endTime = Math.min(currentTime, activeTime + (double) remainingTime);
        // The elapsed time must be computed before saveTimers, which overwrites the stored start
        // time with now.
        float elapsedTime = (float) (endTime - (getActiveTime() / 1000));

        saveTimers();

        elapsedTime = elapsedTime > data.getDuration() ? data.getDuration() : elapsedTime;

        // The int cast truncates, so under 20 seconds of offline work grants nothing.
        int resourcesMined = (int) (rate * elapsedTime);
        Log2.log("Offline collect bot: ", resourcesMined);
        MessageDispatcher.getGame().gameData.addMaterial(resourceId, resourcesMined);
        MessageDispatcher.getGame().prefs.flush();
    }

    @Override
    public void start(Entity entity) {
        building.animationState.setAnimation(0, "abil-mining-floor", true);
        collectState = CollectState.COLLECT_WORKING;
        timer = 2f;

    }

    @Override
    public void update(float delta) {

        if(collectState == CollectState.COLLECT_IDLE){
            // x falls within 50 px (in world units) of 180, and y lies between 75 and 105 px below
            // startOffset.
            float offsetX = 180f + MathUtils.random(-GameContext.pixelsToWorldWidth(50f), GameContext.pixelsToWorldWidth(50f));
            float offsetY = startOffset + MathUtils.random(-GameContext.pixelsToWorldWidth(75f), -GameContext.pixelsToWorldWidth(105f));

            target = new Vector2(offsetX, offsetY);

            building.position.set(target);
            collectState = CollectState.COLLECT_TRAVELING;
            world.moveBot(entity, building.position);
        }else if(collectState == CollectState.COLLECT_WORKING){
            timer -= delta;

            // After granting one unit, the timers are saved, so the next offline grant counts from
            // this moment.
            if(timer < 0){
                timer = 2f;
                collectState = CollectState.COLLECT_IDLE;
                building.animationState.setAnimation(0, "idle", true);

                grantResource();

                saveTimers();
            }
        }

    }

    private void grantResource() {
        MessageDispatcher.getGame().gameData.addMaterial(resourceId, 1);
        MessageDispatcher.getGame().prefs.flush();
    }

    public enum CollectState {
        COLLECT_IDLE, COLLECT_TRAVELING, COLLECT_WORKING
    }

}
