/*
 * Damages a mine row with a beam-style spell and then pans the camera. init sets a fixed colour
 * and reads two floats from the spell's config into posX and posY. start and showHit both aim the
 * camera 120 units past the current scroll offset. applyDamage scales a level-based number by the
 * spell's dps and applies it to the row at posX and posY.
 */
package com.gartevik.demolisher.logic.spell;

import com.badlogic.gdx.graphics.Color;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.logic.UpgradeCostCalculator;
import com.gartevik.demolisher.util.bignumber.BigNumber;

public class BeamWeapon extends DpsSpell {
    protected Color color;
    protected float startY;

    @Override
    public void init() {
        super.init();
        color = new Color(0.77254903f, 0.45490196f, 0.1764706f, 1);
        // data must already be assigned when this runs, and both config texts must parse as
        // floats; otherwise Float.parseFloat throws NumberFormatException.
        posX = Float.parseFloat(data.getConfig().getChildByName("minDmgPercent").getText());
        posY = Float.parseFloat(data.getConfig().getChildByName("maxDmgPercent").getText());
    }

    @Override
    public void start() {
        super.start();
        startY = MessageDispatcher.getGame().getGameLogic().getScrollOffset() + 120;
    }

    protected void applyDamage() {
        // The base value is the secondary cost for the current level, scaled in place by this
        // spell's dps; free() after the damage call pairs with this obtain().
        BigNumber dps = UpgradeCostCalculator.getSecondaryCost(MessageDispatcher.getGame().gameData.getCurrentLevel()).obtain();
        dps.multiplyScalar(this.dps);
        MessageDispatcher.getGame().getGameLogic().damageRowCentered(dps, posX, posY);
        dps.free();
    }

    protected void showHit() {
        applyDamage();
        // A row this hit broke has moved the mine on, so the camera settles at the next row.
        startY = MessageDispatcher.getGame().getGameLogic().getScrollOffset() + 120;
        MessageDispatcher.getGame().cameraController.animateTo(MessageDispatcher.getGame().gameWorld.worldRenderer.getCamera().getWorldWidth() / 2f, startY, 0.4f, 0.2f);
    }
}
