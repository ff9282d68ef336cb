/*
 * Shield boss that returns 0 from getCooldownTime and collectOffline and shows a random localized
 * chat line instead. The intro creates a particle emitter entity at alpha 0 and fades it in over 2
 * seconds. drawEffects reads that alpha every frame to draw the shield texture above the block.
 * getActiveNames fills a fixed list of eleven spell names on its first call.
 */
package com.gartevik.demolisher.logic.boss2;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.components.ParticleEmitterComponent;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.logic.spell.Spell;
import com.gartevik.demolisher.effects.actions.ActionFactory;
import com.uwsoft.editor.renderer.systems.action.Actions;

public class ShieldBossLogic extends BossBaseLogic {

	private Entity shieldEntity;
	private Array<String> dialogTexts;
	/**
	 * Used in drawEffects to read the emitter alpha from shieldEntity.
	 */
	private ComponentMapper<ParticleEmitterComponent> entityMapper = ComponentMapper.getFor(ParticleEmitterComponent.class);
	/**
	 * Reused every frame; only its alpha changes.
	 */
	private final Color shieldColor = new Color(1, 1, 1, 1);

	public ShieldBossLogic(MainGame game) {
		super(game);
	}

	@Override
	protected void playIntro() {
		super.playIntro();

		// shieldEntity is created here, and drawEffects reads it, so playIntro has to run before
		// the first draw.
		shieldEntity = ParticleEmitterComponent.createEmitter(game);
		shieldEntity.getComponent(ParticleEmitterComponent.class).emitter.alpha = 0f;
		Actions.addAction(shieldEntity, ActionFactory.createFadeInEffect(2));
	}

	@Override
	protected String getHealAnim() {
		return "healing";
	}

	@Override
	public void registerSpell(Spell spell) {
		super.registerSpell(spell);
	}

	@Override
	public float getCooldownTime() {
		topSpell();
		return 0;
	}

	@Override
	public float collectOffline() {
		topSpell();
		return 0;
	}

	private void topSpell() {
		// No new line while a chat box is visible; the list is rebuilt each time so the antenna
		// check is current.
		if (!game.getGameScreen().hud.chatDialog.isBoxVisible()) {
			if (dialogTexts == null) {
				dialogTexts = new Array<>();
			} else {
				dialogTexts.clear();
			}
			dialogTexts.add(MessageDispatcher.localize("$T_DIALOG_IMMUNE_THING"));
			dialogTexts.add(MessageDispatcher.localize("$T_DIALOG_POWER_SHIELD"));
			dialogTexts.add(MessageDispatcher.localize("$T_DIALOG_COUNTERPRODUCTIVE"));
			dialogTexts.add(MessageDispatcher.localize("$T_DIALOG_DO_SOMETHING_ELSE"));
			dialogTexts.add(MessageDispatcher.localize("$T_DIALOG_FIND_SMTH_BETTER"));
			dialogTexts.add(MessageDispatcher.localize("$T_DIALOG_LEAVE_IT"));
			dialogTexts.add(MessageDispatcher.localize("$T_DIALOG_SMTH_ELSE_TO_DO"));

			// With an aircraft_antenna building, three launch lines join the seven common ones,
			// otherwise two building lines; Array.random picks each of the 10 or 9 texts with
			// equal chance.
			if (game.gameData.countBuildings("aircraft_antenna") > 0) {
				dialogTexts.add(MessageDispatcher.localize("$T_DIALOG_LAUNCH_SPACESHIP"));
				dialogTexts.add(MessageDispatcher.localize("$T_DIALOG_FORGET_AND_LAUNCH"));
				dialogTexts.add(MessageDispatcher.localize("$T_DIALOG_JUST_SAYING_TO_LAUNCH"));
			} else {
				dialogTexts.add(MessageDispatcher.localize("$T_DIALOG_BUILDING_SPACESHIP"));
				dialogTexts.add(MessageDispatcher.localize("$T_DIALOG_SPACESHIP_NOT_YET_DONE"));
			}

			final String text = dialogTexts.random();
			game.getGameScreen().hud.chatDialog.say(text, 3f);
		}
	}

	@Override
	protected String getHitAnimation() {
		return super.getHitAnimation();
	}

	@Override
	public void drawEffects(float scrollOffset, float elapsedTime) {
		super.drawEffects(scrollOffset, elapsedTime);
		PolygonSpriteBatch batch = (PolygonSpriteBatch) game.gameWorld.getBatch();

		TextureRegion shieldRegion = game.sceneLoader.getResourceManager().getTextureRegion("game-aluminium-boss-shield");

		shieldColor.a = entityMapper.get(shieldEntity).emitter.alpha;
		batch.setColor(shieldColor);
		// Same 360x160 quad and center origin as the plaster, 100 above position, scaled by
		// blockInfo.
		batch.draw(shieldRegion, position.x, position.y + 100, 360f / 2, 160f / 2, 360, 160, 1 * blockInfo.scaleX, 1 * blockInfo.scaleY, 0);

		// Puts the batch back to the color field so the shield alpha does not carry into later
		// draws.
		batch.setColor(color);
	}

	@Override
	public float getYOffset() {
		return 136;
	}

	@Override
	public Array<String> getActiveNames() {
		// Filled only when empty, so later calls return the same list without adding duplicates.
		if (activeNames.size == 0) {
			activeNames.add("mining-laser");
			activeNames.add("disposable-bots");
			activeNames.add("pumper-bot");
			activeNames.add("repair-bot");

			activeNames.add("fire-cannon");
			activeNames.add("ice-cannon");
			activeNames.add("gold-cannon");
			activeNames.add("nano-cloud");
			activeNames.add("miracle-gas");

			activeNames.add("electric-charge-fall");
			activeNames.add("electric-zap");
		}
		return activeNames;
	}
}
