/*
 * Runs a two-slot "JewelCraft" recipe building with a laser and a bot that moves between the two
 * work spots. attachAnimations runs once after loadRenderer: it wires a completion listener on the
 * bot, starts the laser from slot 0's working flag and shows slot sprites up to the level.
 * updateWorkAnimation picks a random busy slot and queues an action that plays a one-shot work
 * animation and sets the state to Done. The listener then switches to idle, and on the next loop
 * completion plays "idle-going" and calls moveBotHome. moveBotHome's action calls
 * updateWorkAnimation again after its delay, so the cycle continues even when no slot is busy.
 */
package com.gartevik.demolisher.logic.building.scripts;

import com.badlogic.gdx.graphics.Color;
import com.esotericsoftware.spine.AnimationState;
import com.gartevik.demolisher.Prefs;
import com.gartevik.demolisher.effects.actions.ActionFactory;
import com.gartevik.demolisher.data.vo.BuildingBluePrintVO;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.gartevik.demolisher.render.PostProcessor;
import com.gartevik.demolisher.render.scene.CompositeItem;
import com.gartevik.demolisher.ui.dialogs.buildings.RecipeBuildingDialog;
import com.uwsoft.editor.renderer.systems.action.Actions;

public class JewelleryBuildingScript extends RecipeBuildingScript {

    private enum BotState {

        Idle, Done
    }

    protected AnimationState laserAnimation;
    protected AnimationState botAnimation;
    /**
     * Set and cleared only by prepareSlot and releaseSlot, so the laser animation changes only on
     * a real transition.
     */
    protected boolean[] slotWorking;
    /**
     * Makes attachAnimations run once, so repeated loadRenderer calls do not add more listeners.
     */
    private boolean initialized;
    private BotState botState;
    /**
     * Set when Done switches to idle, so the next idle loop completion sends the bot home only
     * once.
     */
    private boolean idleQueued;

    public JewelleryBuildingScript() {
        super();
        assetName = "jewelleryBuilding";
        defaultTint = new Color(0x4fe0cfff);
        selectedScale = 1.2f;
    }

    @Override
    public void initialize(BuildingBluePrintVO blueprint, BuildingVO building, Prefs ps) {
        super.initialize(blueprint, building, ps);
        refreshEnabled = false;
    }

    @Override
    public String handleTouch(float x, float y) {
        // Slots are 117 units wide starting at x 13; for example, x 150 gives 137/117 = 1.17,
        // which truncates to slot_1. The result is then clamped to 0..1.
        int currentSlot = (int) ((x - 13) / 117);
        currentSlot = currentSlot < 0 ? 0 : currentSlot;
        currentSlot = currentSlot > 1 ? 1 : currentSlot;
        if (y > 20 && y < getBuildHeight()) {
            selectSlot(currentSlot);
        }
        return "slot_" + currentSlot;
    }

    @Override
    public void loadRenderer() {
        super.loadRenderer();
        attachAnimations();
    }


    @Override
    public void update(float dt) {
        super.update(dt);
    }

    @Override
    public void levelUp() {
        super.levelUp();
        // Reveals the sprite for the new level's slot; level 1 also reveals its attachment sprite.
        effect.itemStates.get("slot_" + getLevel()).visible = true;
        if (getLevel() == 1) {
            effect.itemStates.get("slot_" + getLevel() + "_att").visible = true;
        }
    }

    @Override
    protected void prepareSlot(int slot) {
        if (!slotWorking[slot]) {
            slotWorking[slot] = true;
            // Only slot 0 drives the laser animation.
            if (slot == 0 && laserAnimation != null) {
                laserAnimation.setAnimation(0, "working", true);
            }
        }
    }

    @Override
    protected void releaseSlot(int slot) {
        if (slotWorking[slot]) {
            slotWorking[slot] = false;
            if (slot == 0 && laserAnimation != null) {
                laserAnimation.setAnimation(0, "idle", true);
            }
        }
    }

    @Override
    public String getRecipeType() {
        return "JewelCraft";
    }

    private void attachAnimations() {
        if (!initialized) {
            CompositeItem bot = effect.getItem("bot");
            botAnimation = effect.animationStates.get(bot);
            botAnimation.setAnimation(0, "idle", true);
            botState = BotState.Idle;
            botAnimation.addListener(new AnimationState.AnimationStateAdapter() {

                @Override
                public void complete(AnimationState.TrackEntry entry) {
                    super.complete(entry);
                    switch (botState) {
                        case Done:
                            botAnimation.setAnimation(0, "idle", true);
                            botState = BotState.Idle;
                            idleQueued = true;
                            break;
                        case Idle:
                            if (idleQueued) {
                                idleQueued = false;
                                botAnimation.setAnimation(0, "idle-going", true);
                                moveBotHome();
                            }
                            break;
                    }

                }
            });
            // Starts the bot cycle before laserAnimation is assigned; this works because
            // playLaserWork checks only botAnimation.
            updateWorkAnimation();
            CompositeItem laser = effect.getItem("laser");
            laserAnimation = effect.animationStates.get(laser);
            if (slotWorking[0]) {
                // Queues onto track 0 with no delay, after whatever is already playing.
                laserAnimation.addAnimation(0, "working", true, 0);
            } else {
                laserAnimation.addAnimation(0, "idle", true, 0);
            }

            for (int i = 0; i < slotCount; i++) {
                // Slot i is visible when the level is at least i; slot_1_att follows slot 1.
                if (getLevel() >= i) {
                    effect.itemStates.get("slot_" + i).visible = true;
                    if (i == 1) {
                        effect.itemStates.get("slot_" + i + "_att").visible = true;
                    }
                } else {
                    effect.itemStates.get("slot_" + i).visible = false;
                    if (i == 1) {
                        effect.itemStates.get("slot_" + i + "_att").visible = false;
                    }

                }
            }

            initialized = true;
        }
    }

    private void moveBotHome() {
        // Queues on the entity a rotate effect for the bot, a 2.5 s delay, and then a fresh call
        // to updateWorkAnimation.
        Actions.addAction(entity, Actions.sequence(
                ActionFactory.createRotateEffect("bot",0,0,3),
                Actions.delay(2.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        updateWorkAnimation();
                    }
                })));
    }

    private void updateWorkAnimation() {
        com.badlogic.gdx.utils.Array<Integer> workingSlots = new com.badlogic.gdx.utils.Array<>();
        for (int i = 0; i < progressData.slots.size; i++) {
            // A slot counts as busy when its progress data has a recipe name.
            if (progressData.slots.get(i).recipeName != null) {
                workingSlots.add(i);
            }
        }
        if (workingSlots.size > 0) {
            // Chooses uniformly among the busy slots; with both busy, the laser and tashel work
            // are equally likely.
            Integer firstIndex = workingSlots.random();
            if (firstIndex == 0) {
                playLaserWork();
            } else if (firstIndex == 1) {
                playTashelWork();
            }
        } else {
            // With no busy slot, moveBotHome re-checks after its delay, so the bot keeps polling
            // for work.
            moveBotHome();
        }
    }

    private void playLaserWork() {
        if (botAnimation != null) {
            // Differs from playTashelWork only in the scale and rotate arguments and in the
            // animation it plays.
            Actions.addAction(entity, Actions.sequence(
                    ActionFactory.createScaleEffect("bot",1,1,0.2f),
                    ActionFactory.createRotateEffect("bot",0,0,3),
                    Actions.delay(2.5f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Does not loop, so the listener's complete callback fires and moves
                            // the bot from Done back to idle.
                            botAnimation.setAnimation(0, "working-laser", false);
                            botState = BotState.Done;
                        }
                    }))
            );
        }
    }

    private void playTashelWork() {
        if (botAnimation != null) {
            Actions.addAction(entity, Actions.sequence(
                    ActionFactory.createScaleEffect("bot",-1,1,0.2f),
                    ActionFactory.createRotateEffect("bot",50,0,3),
                    Actions.delay(2.5f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            botAnimation.setAnimation(0, "working-tashel", false);
                            botState = BotState.Done;
                        }
                    }))
            );
        }
    }

    @Override
    public void initAssets() {
        super.initAssets();
        ((RecipeBuildingDialog) getBuildingDialog()).setBackgroundVisible(false);
    }

    @Override
    public void initSlots() {
        slotCount = 2;
        slotPrefix = "slot_";
        slotWorking = new boolean[slotCount];
    }

    @Override
    public void selectSlot(int i) {
        super.selectSlot(i);
    }

    @Override
    public void attachComponents(Prefs ps) {
    }

    @Override
    public void unloadRenderer() {

    }

    @Override
    public void drawBuilding(PostProcessor postProcessor, com.badlogic.gdx.graphics.g2d.Batch batch) {
        super.drawBuilding(postProcessor, batch);
    }

    @Override
    public float getBuildHeight() {
        return 265;
    }

    @Override
    public void initVisuals() {

    }

    @Override
    public com.badlogic.gdx.utils.Array<String> getDisplayNames() {
        // These are the action names, in display order.
        com.badlogic.gdx.utils.Array<String> names = new com.badlogic.gdx.utils.Array<String>();
        names.add("Upgrade");
        names.add("Boost");
        names.add("Move");
        names.add("JewelCraft");
        return names;
    }

}
