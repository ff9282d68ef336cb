/*
 * Drops 20 bombs that fall, explode and damage the current row. If the mine's current logic is
 * BossCoalSpells, it only shows an immunity message in the spell's red tint. Each bomb is a sprite
 * driven by two parallel action sequences: one for the fall, explosion and fade, and one for the
 * fade in and spin. Each bomb's damage is the level's secondary cost scaled by dps and divided by
 * bombCount.
 */
package com.gartevik.demolisher.logic.spell;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.logic.MineLogic;
import com.gartevik.demolisher.logic.MineLogic.BlockType;
import com.gartevik.demolisher.logic.UpgradeCostCalculator;
import com.gartevik.demolisher.logic.boss2.BossCoalSpells;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.PaletteColors;
import com.gartevik.demolisher.util.bignumber.BigNumber;
import com.uwsoft.editor.renderer.components.TintComponent;
import com.uwsoft.editor.renderer.components.TransformComponent;
import com.uwsoft.editor.renderer.systems.action.Actions;

public class NanoCloudSpell extends Spell {
	
	private float dps;
	private Color tint;
	
	private float bombSize = 15;
	private int bombCount = 20;

    private Vector2 screenPosition = new Vector2();
    private ComponentMapper<TransformComponent> transformMapper = ComponentMapper.getFor(TransformComponent.class);
    private ComponentMapper<TintComponent> tintMapper = ComponentMapper.getFor(TintComponent.class);

	@Override
	public void init() {
		super.init();
		
		data = MessageDispatcher.getGame().saveData.spells.get("nano-cloud");
		duration = 2;
		dps = Float.parseFloat(data.getConfig().getChildByNameRecursive("dps").getText());		
		// Palette red at 40% alpha, used only for the immunity message.
		tint = new Color(PaletteColors.RED);
		tint.a = 0.4f;
	}

	@Override
	public void start() {
		super.start();
		
		MineLogic mine = MessageDispatcher.getGame().getGameScreen().getMine();
		if(!(mine.getCurrentLogic() instanceof BossCoalSpells)) {

			final float offset = mine.getScrollOffset() + 100;

			for(int i = 0; i < bombCount; i++) {
				spawnBomb(i);
			}

		} else {
			showMessage(MessageDispatcher.localize("$SPELL_NANO_OIL_BOSS_IMMUNE"), tint, 1.25f);
		}
	}

	private void spawnBomb(final int index) {		
		// Bombs are staggered 0.05 s apart, so bomb 19 starts at 0.95 s. Each lands at a random x
		// within 150 of the centre, 0 to 120 above the base y.
		final float delay = index * 0.05f;
		final float y = MessageDispatcher.getGame().getGameScreen().getMine().getScrollOffset()+130;
		final float x = MessageDispatcher.getGame().getGameScreen().viewport.getWorldWidth()/2 + MathUtils.random(-150f, 150f);
		final float ry = y + MathUtils.random(0f, 120f);
		final float scale = MathUtils.random(0.7f, 1.2f);
		// The texture's height over width keeps the sprite's aspect: a 30 by 20 region gives 1.5,
		// so a scale 1 bomb is 15 by 22.5.
		final float ratio = (float) MessageDispatcher.getGame().projectManager.getTextureRegion("game-spells-bomb").getRegionHeight() / 
							MessageDispatcher.getGame().projectManager.getTextureRegion("game-spells-bomb").getRegionWidth();

		
		Entity bomb = MessageDispatcher.getGame().cameraController.spawnSprite("game-spells-bomb", x, y + 400, bombSize * scale, bombSize * ratio * scale, 2 + delay);
		// A centred origin makes the 360 degree spin turn about the bomb's middle.
		transformMapper.get(bomb).originX = bombSize * scale / 2;
		transformMapper.get(bomb).originY = bombSize * ratio * scale / 2;
		// The bomb starts invisible until the second sequence fades it in.
		tintMapper.get(bomb).color.a = 0;

		// Each bomb falls from 400 above y to ry over 0.9 s with a swing-out overshoot, then
		// explodes, deals damage and fades out over 0.3 s.
		Actions.addAction(bomb, 
				Actions.sequence(
						Actions.delay(delay),
						Actions.run(new Runnable() {
							public void run() {
								
								// Only indexes 0, 3, ..., 18, seven of the twenty bombs, play the
								// sounds and the camera shake.
								if(index % 3 == 0) {
									// play sound effect
									MessageDispatcher.getGame().lifecycle.playSound("nano_bomb_appear", ry, 0.2f);
								}
							}
						}),
						Actions.moveTo(x, ry, 0.9f, Interpolation.swingOut),
						Actions.run(new Runnable() {
							public void run() {
								if(index % 3 == 0) {
									// play sound effect
									MessageDispatcher.getGame().lifecycle.playSound("nano_bomb_explode", ry, 0.2f);
								}
														
								MessageDispatcher.getGame().cameraController.spawnEffect("mini-explosion-pe", 
										x + bombSize * scale / 2, 
										ry + bombSize * ratio * scale / 2, 3);
								
								// Damage is aimed at the bomb's centre after conversion through
								// GameContext.applyCameraTransform.
								screenPosition.set(x + bombSize * scale / 2, ry + bombSize * ratio * scale / 2);
								screenPosition = GameContext.applyCameraTransform(screenPosition);

								applyDamage(screenPosition.x, screenPosition.y);

								if(index % 3 == 0) {
									MessageDispatcher.getGame().cameraController.shakeAt(x + bombSize * scale / 2, ry + bombSize * ratio * scale / 2, 0.53f, 0.36f);
								}
							}
						}),
						Actions.fadeOut(0.3f)
				)
		);
		
		// Runs alongside the fall: after the same delay, a 0.5 s fade in followed by one full turn
		// over 1 s.
		Actions.addAction(bomb, 
				Actions.sequence(
						Actions.delay(delay),
						Actions.fadeIn(0.5f),
						Actions.rotateBy(360, 1)
						)
				);
	}

	private void applyDamage(float x, float y) {
		// Basic blocks take no damage. Dividing by bombCount and then multiplying by dps means all
		// 20 bombs together deal dps times the secondary cost: cost 1000 and dps 2 give 100 per
		// bomb, 2000 in all.
		if(MessageDispatcher.getGame().getGameLogic().getCurrentBlockType() != BlockType.BASIC) {
			BigNumber damageTemplate = UpgradeCostCalculator.getSecondaryCost(MessageDispatcher.getGame().gameData.getCurrentLevel()).obtain()
					.divideScalar(bombCount).multiplyScalar(dps);
			MessageDispatcher.getGame().getGameLogic().damageRowAt(damageTemplate,
					posX, posY, x, y);
			damageTemplate.free();			
		}
	}

	@Override
	public EffectTarget createVisual() {
		return null;
	}

}
