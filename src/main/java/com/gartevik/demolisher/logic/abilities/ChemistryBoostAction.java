/*
 * Chemistry building booster with a five-second work phase. Its standing spot depends on the level
 * of the owned chemistry building, and it registers with the MessageDispatcher so that it can
 * re-roll the spot when a BUILDING_UPGRADE_COMPLETE message arrives.
 */
package com.gartevik.demolisher.logic.abilities;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.gartevik.demolisher.data.vo.botactions.BotActionData;

public class ChemistryBoostAction extends BuildingBoostAction implements MessageObserver {

    public ChemistryBoostAction(BotActionData actionData) {
        super(actionData);
        workDuration = 5f;
        MessageDispatcher.register(this);
    }

    /**
     * Levels 0 and 1 choose between two spots, level 2 among three and level 3 among four, each
     * with equal chance; any other level leaves offset unchanged. Example: at level 2 a roll of 1
     * gives (48, 20), which is added to the build target.
     */
    @Override
    protected void getCooldownTime() {
        super.getCooldownTime();

        switch (getCurrentLevel()) {
            case 0:
            case 1:
                if (MathUtils.random(0, 1) == 0) {
                    offset.set(83f, 85f);
                } else {
                    offset.set(3f, 0f);
                }
                break;
            case 2:
                switch (MathUtils.random(0, 2)) {
                    case 0:
                        offset.set(-55f, 20f);
                        break;
                    case 1:
                        offset.set(48f, 20f);
                        break;
                    case 2:
                        offset.set(160f, 20f);
                        break;
                }
                break;
            case 3:
                switch (MathUtils.random(0, 3)) {
                    case 0:
                        offset.set(-67f, 13f);
                        break;
                    case 1:
                        offset.set(9f, 13f);
                        break;
                    case 2:
                        offset.set(85f, 13f);
                        break;
                    case 3:
                        offset.set(160f, 13f);
                        break;
                }
                break;
        }
    }

    @Override
    public String cancelAll() {
        return "chemistry_building";
    }

    @Override
    public Vector2 getProgress() {
        return offset;
    }

    @Override
    public String getYOffset() {
        return "abil-craft";
    }

    /**
     * Returns the level of the first owned building whose blueprint is chemistry_building, or 0
     * when none is owned, which falls through to the level 0 and 1 spots.
     */
    private int getCurrentLevel() {
        for (BuildingVO building : MessageDispatcher.getGame().gameData.getOwnedBuildings()) {
            if (building.blueprint.equals(cancelAll())) {
                return building.currentLevel;
            }
        }
        return 0;
    }

    @Override
    public String[] getMessages() {
        return new String[]{"BUILDING_UPGRADE_COMPLETE"};
    }

    /**
     * Only re-rolls the stored offset; the bot is not moved here, and it picks up the new spot on
     * its next trip.
     */
    @Override
    public void onMessage(String id, Object payload) {
        if (id.equals("BUILDING_UPGRADE_COMPLETE")) {
            getCooldownTime();
        }
    }

    /**
     * An empty array is returned for the modes.
     */
    @Override
    public MessageMode[] getModes() {
        return new MessageMode[0];
    }
}
