/*
 * Base for zone bosses: it sets dropChance to 100 on reset, chooses the boss spine and config by
 * zone, and adds a delayed camera shake to the intro. getConfigFloat parses named string values
 * from the zone's bossConfig map.
 */
package com.gartevik.demolisher.logic.boss2;

import com.badlogic.ashley.core.Entity;
import com.uwsoft.editor.renderer.systems.action.Actions;

import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.logic.boss.SpineSpell;

import java.util.HashMap;

public abstract class BossBaseLogic extends SpineSpell {

	public BossBaseLogic(MainGame game) {
		super(game);
	}
	
	@Override
	public void reset (int segmentIndex) {
		super.reset(segmentIndex);
		// A chance of 100 passes any MathUtils.random(100) < chance check, as in dropLoot.
		dropChance = 100f;
	}
	
	@Override
	protected void playIntro() {
		super.playIntro();
		
		// This entity only carries the action: after 1.6 seconds it shakes the camera and removes
		// itself.
		final Entity entity = game.sceneLoader.createEntity();
		game.sceneLoader.addEntity(entity);
		
		Actions.addAction(entity, Actions.sequence(Actions.delay(1.6f), Actions.run(new Runnable() {
			@Override
			public void run() {
				game.cameraController.shake(1.6f, 2, game.getGameScreen().getMine().getCurrentBlockY());
				game.sceneLoader.removeEntity(entity);
			}
		})));
	}
	
	@Override
	protected String getBossSpineName() {
		// The spine follows the mine's current zone, while getBossConfig follows
		// getZoneIndex(index).
		int zoneIndex = game.getGameScreen().getMine().getCurrentZone();
		return game.saveData.config.zones.get(zoneIndex).getMainBossSpineName();
	}

	@Override
	protected String getHealAnim() {
		return "healing";
	}

	protected HashMap<String, String> getBossConfig() {
		return game.saveData.config.zones.get(getZoneIndex(index)).bossConfig;
	}

	protected Float getConfigFloat(String param) {
		// Float.parseFloat throws NullPointerException for a missing key and NumberFormatException
		// for text that is not a number.
		return Float.parseFloat(getBossConfig().get(param));
	}
}
