/*
 * Implements a gas spell whose payoff depends on when, within its 9 second life, one of three
 * other spells starts its cooldown. start() registers for SPELL_COOLDOWN_STARTED messages in GAME
 * mode and spawns the gas effect. onMessage filters by spell name, and tryTrigger picks an outcome
 * from elapsed. Every outcome hides the effect and calls stop(), which unregisters, so at most one
 * outcome fires per cast.
 */
package com.gartevik.demolisher.logic.spell;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.graphics.Color;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.logic.MineLogic.BlockType;
import com.gartevik.demolisher.logic.boss.SpineSpell;
import com.gartevik.demolisher.util.ParamMap;
import com.uwsoft.editor.renderer.components.MainItemComponent;

public class MiracleGasSpell extends Spell implements MessageObserver {
	
	private float dps;
	private Entity effect;

	@Override
	public void init() {
		super.init();
		
		data = MessageDispatcher.getGame().saveData.spells.get("miracle-gas");
		duration = 9;
		dps = Float.parseFloat(data.getConfig().getChildByNameRecursive("dps").getText());		
	}

	@Override
	public void start() {
		super.start();
		
		MessageDispatcher.register(this);
		
		float y = MessageDispatcher.getGame().getGameScreen().getMine().getScrollOffset()+100;
		effect = MessageDispatcher.getGame().cameraController.spawnEffect("miracle-gas-pe", MessageDispatcher.getGame().getGameScreen().viewport.getWorldWidth()/2, y, 4);
	}

	@Override
	public void stop() {
		MessageDispatcher.unregister(this);
		super.stop();
	}

	@Override
	public EffectTarget createVisual() {
		return null;
	}

	@Override
	public String[] getMessages() {
		return new String[] { "SPELL_COOLDOWN_STARTED" };
	}

	@Override
	public void onMessage(String message, Object data) {
		// The payload must be a ParamMap holding "spell_name"; this parameter shadows the data
		// field.
		ParamMap map = (ParamMap) data;
		
		if(map.get("spell_name").equals("mining-laser") ||
		   map.get("spell_name").equals("electric-zap") ||
		   map.get("spell_name").equals("green-laser")) {
			tryTrigger();
		}
	}

	// the effect depends on how long the gas has been active when another spell is cast
	private void tryTrigger() {
		// Outcomes by elapsed seconds: 0 to 1.6 gives a small explosion, above 1.6 to 4.5 a
		// freeze, and above 5 to 8.8 a big explosion. A cast at 3.0 s freezes, while a cast at 4.8
		// s or after 8.8 s does nothing and the gas stays.
		if(elapsed >= 0 && elapsed <= 1.6f) {
			spawnExplosion();
			effect.getComponent(MainItemComponent.class).visible = false;
			
			// On a corrupted block, the current logic is cast to SpineSpell and force finished.
			if(MessageDispatcher.getGame().getGameScreen().getMine().getCurrentBlockType() == BlockType.CORRUPTED) {
				((SpineSpell) MessageDispatcher.getGame().getGameScreen().getMine().getCurrentLogic()).forceFinish();
				showMessage("Yellow - Heal Reset!", Color.WHITE, 1.25f);
			}
			
			stop();
		} else if(elapsed > 1.6f && elapsed <= 4.5f) {			
			MessageDispatcher.getGame().getGameScreen().getSceneController().activate("ice-cannon");
			showMessage("Blue - Freeze!", Color.WHITE, 1.25f);
			effect.getComponent(MainItemComponent.class).visible = false;
			stop();
		} else if(elapsed > 5 && elapsed <= 8.8f) {
			effect.getComponent(MainItemComponent.class).visible = false;
			showMessage("Red - Boom!!!", Color.WHITE, 1.25f);
			spawnBigExplosion();
			stop();
		}
	}

	private void spawnExplosion() {
		float y = MessageDispatcher.getGame().getGameScreen().getMine().getScrollOffset()+100;
		MessageDispatcher.getGame().cameraController.spawnEffect("explosion-pe", MessageDispatcher.getGame().getGameScreen().viewport.getWorldWidth()/2, y, 3);
		
		// Hits row 0 with a third of dps, aimed at the stage centre.
		MessageDispatcher.getGame().getGameLogic().hitRow (0, dps/3, posX, posY,
				MessageDispatcher.getGame().stage.getWidth()/2,
				MessageDispatcher.getGame().stage.getHeight()/2);

		// play sound effect
		MessageDispatcher.getGame().lifecycle.playSound("im_mining_laser_explode");
	}

	private void spawnBigExplosion() {
		float y = MessageDispatcher.getGame().getGameScreen().getMine().getScrollOffset();
		MessageDispatcher.getGame().cameraController.spawnEffect("explosion-pe", MessageDispatcher.getGame().getGameScreen().viewport.getWorldWidth()/2, y+100, 3);

		// Deals fifteen times dps, which is 45 times the small explosion, and then shakes the
		// camera twice at the blast.
		MessageDispatcher.getGame().getGameLogic().hitRow (0, dps*15, posX, posY,
				MessageDispatcher.getGame().stage.getWidth()/2,
				MessageDispatcher.getGame().stage.getHeight()/2);

		// play sound effect
		MessageDispatcher.getGame().lifecycle.playSound("im_mining_laser_explode");
		MessageDispatcher.getGame().cameraController.shake(1, 1, y+100);
		MessageDispatcher.getGame().cameraController.shakeAt(MessageDispatcher.getGame().getGameScreen().viewport.getWorldWidth() / 2, y+100, 0.9f, 0.8f);
	}
	
	@Override
	public MessageMode[] getModes() {
		return new MessageMode[] { MessageMode.GAME };
	}
}
