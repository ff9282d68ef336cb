/*
 * Shows what the player is currently digging: a boss name, a corrupted block notice or the current
 * row, with the matching badge. init must run first to store the actors and the resting height;
 * each refresh updates the text and plays a short drop-and-return animation.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.logic.MineLogic;
import com.gartevik.demolisher.util.GameContext;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class ZoneStatusScript implements IActorScript{

    private CompositeActor rootActor;
    private CompositeActor bossBlock;
    private CompositeActor corruptedBlock;
    private Label text;
    private float baseY;
    private final MainGame game;

    public ZoneStatusScript(MainGame game){
        this.game = game;
    }
    @Override
    public void init(CompositeActor root) {
        // 1 is the center alignment in libGDX, so the panel is placed around its middle.
        root.setOrigin(1);
        this.rootActor = root;
        // The resting height is taken once at init, so every later animation returns to this same
        // height.
        this.baseY = root.getY();
        this.bossBlock = (CompositeActor)root.getItem("bossBlock");
        this.corruptedBlock = (CompositeActor)root.getItem("corruptedBlock");
        this.text = (Label) root.getItem("text");
    }

    public void refresh() {

        // The block type picks the visible badge: boss shows the boss of the current zone,
        // corrupted shows its notice, anything else shows the current row.
        if (game.getGameLogic().getCurrentBlockType() == MineLogic.BlockType.BOSS) {
               bossBlock.setVisible(true);
               corruptedBlock.setVisible(false);
               // The boss name comes from the current zone's config in saveData.
               String bossName = game.saveData.config.zones.get(game.getGameLogic().getCurrentZone()).getMainBossName();
               text.setText(bossName);
        }
        else if (game.getGameLogic().getCurrentBlockType() == MineLogic.BlockType.CORRUPTED) {
            corruptedBlock.setVisible(true);
            bossBlock.setVisible(false);
            text.setText(MessageDispatcher.localize("$CD_CORRUPTED_BLOCK"));
        }
        else {
            corruptedBlock.setVisible(false);
            bossBlock.setVisible(false);
            text.setText(MessageDispatcher.localize("$CD_SIMPLE_BLOCK", new Object[]{game.getGameLogic().getCurrentRow()}));
        }

        // drop the panel down, then bring it back to its original height
        rootActor.clearActions();
        // Fades out while moving 100 pixels below the resting height over 0.25 s, then fades in
        // over 0.25 s while easing back to baseY over 0.33 s with pow2.
        rootActor.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.25f), Actions.moveTo(rootActor.getX(),baseY - GameContext.pixelsToWorldHeight(100),0.25f)),
                Actions.parallel(Actions.fadeIn(0.25f), Actions.moveTo(rootActor.getX(),baseY,0.33f,Interpolation.pow2))));
    }

    @Override
    public void act(float delta) {

    }

    @Override
    public void dispose() {

    }

}
