/*
 * Amber boss that heals itself, either with a lightning bolt from a body bone or, when a
 * tesla-coil building exists, with a bolt group aimed at a fixed point above it. reset reads
 * timings and coefficients from the zone's boss config, builds both effects and calls topSpell.
 * update also calls topSpell each frame to recompute teslaActive and healRate and, without tesla,
 * to start a heal when attacking is false and getSecondaryState is below getPrimaryState. During a
 * heal, update moves the chosen effect to the bone and drawEffects draws it. A looping discharge
 * sound starts with each heal and stops in finishAttack. When the chat box is hidden, each
 * cooldown query names the first missing item.
 */
package com.gartevik.demolisher.logic.boss2;

import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.logic.spell.Spell;
import com.gartevik.demolisher.lightning.BoltGroup;
import com.gartevik.demolisher.lightning.LightningBolt;
import com.gartevik.demolisher.lightning.LightningSpawner;

public class AmberBossLogic extends BossBaseLogic{

	public AmberBossLogic(MainGame game) {
		super(game);
	}
	
	private float healTime, healInterval;
	private float teslaHealTime, teslaHealInterval, freezeSpellTime;
	private float healSpeedCoeff, teslaHealSpeedCoeff;
	/**
	 * setup receives healStartPos and healEndPos; update refreshes healStartPos from the bone and
	 * passes it in again with setOrigin.
	 */
	private LightningSpawner healEffect;
	private BoltGroup teslaEffect;
	private Vector2 healStartPos = new Vector2();
	private Vector2 healEndPos = new Vector2();
	private Vector2 bonePos = new Vector2();
	private boolean teslaActive = false;
	private Vector2 teslaPos = new Vector2();
	private boolean pendingFlag = false;
	/**
	 * Kept from startHealing so finishAttack can stop that sound; 0 means no sound to stop.
	 */
	private long dischargeSoundId;
	
	@Override
	public void reset (int segmentIndex) {
		super.reset(segmentIndex);
		
		healTime = getConfigFloat("healTime");
		healInterval = getConfigFloat("healInterval");
		teslaHealTime = getConfigFloat("teslaHealTime");
		teslaHealInterval = getConfigFloat("teslaHealInterval");
		teslaHealInterval = getConfigFloat("teslaHealInterval");
		freezeSpellTime = getConfigFloat("freezeSpellTime");
		healSpeedCoeff = getConfigFloat("healSpeedCoeff");
		teslaHealSpeedCoeff = getConfigFloat("teslaHealSpeedCoeff");

		initEffects();
		
		topSpell();
	}
	
	private void initEffects() {
		healStartPos.set(getBonePosition());
		// Heal target is x 240, 125 above the boss; teslaPos is 800 above it. Both are fixed at
		// reset time.
		healEndPos.set(240,getPosition().y + 125);
		healEffect = new LightningSpawner();
		healEffect.setup(healStartPos, healEndPos);
		
		teslaEffect = new BoltGroup();
		teslaEffect.populate(7, 20);
		teslaEffect.setAmplitude(50);
		teslaEffect.setColor(LightningBolt.BoltColor.ORANGE);
		
		teslaPos.set(240,getPosition().y + 800);
	}

	/**
	 * Called every frame. It refreshes the tesla state and sets heal amount to max health times
	 * the matching coefficient. Without tesla it starts a heal when health is below max and none runs.
	 */
	public void topSpell() {
		teslaActive = game.gameData.countBuildings("tesla-coil") > 0;
		if(teslaActive) {
			healRate.copyFrom(game.getGameScreen().getMine().getRowHealth(index));
			healRate.multiplyScalar(teslaHealSpeedCoeff);
		}
		else {
			healRate.copyFrom(game.getGameScreen().getMine().getRowHealth(index));
			healRate.multiplyScalar(healSpeedCoeff);

			if (!attacking && getSecondaryState().compareValue(getPrimaryState()) == -1)
				startHealing();
		}
	}


	@Override
	public void registerSpell(Spell spell) {
		super.registerSpell(spell);
		if(spell.data.getName().equals("ice-cannon")) {
			// Ice-cannon spells last freezeSpellTime against this boss, so this relies on reset
			// having read the config.
			spell.duration = freezeSpellTime;
		}
	}

	@Override
	public void startHealing() {
		super.startHealing();
		// The returned id is kept for finishAttack.
		dischargeSoundId = game.lifecycle.playSound("electric_discharge", game.getGameScreen().getMine().getCurrentBlockY(), 0.3f, true);
	}

	@Override
	protected void finishAttack() {
		super.finishAttack();
		
		if (dischargeSoundId != 0) {
			game.lifecycle.stopSound("electric_discharge", dischargeSoundId);					
		}
	}

	@Override
	public void update(float delta) {
		super.update(delta);

		topSpell();
		
		// Refreshed every frame, even outside a heal, because the bone moves with the animation.
		healStartPos.set(getBonePosition());
		if(attacking) {
			if(teslaActive) {
				teslaEffect.setPositions(getBonePosition(), teslaPos);
			} else {
				healEffect.setOrigin(healStartPos);
				healEffect.update(delta);
			}
		}
	}
	
	public Vector2 getBonePosition() {
		// Returns the shared bonePos, overwritten on each call, so callers copy it as
		// healStartPos.set does. The point (-20, 730) in Body_Control's local space is turned into
		// world coordinates.
		Bone bone = skeleton2.findBone("Body_Control");
		bonePos.set(-20, 730);
		bone.localToWorld(bonePos);
		return bonePos;
	}

	@Override
	public void drawEffects(float scrollOffset, float elapsedTime) {
		super.drawEffects(scrollOffset, elapsedTime);
		if(attacking) {
			if(teslaActive) {
				teslaEffect.drawAll();
			} else {
				healEffect.draw();
			}
		} else if(getSecondaryState().compareValue(getPrimaryState()) == -1) {
			if(teslaActive) {
				teslaEffect.drawAll();
			}
		}
	}
	
	@Override
	public float getCooldownTime() {
		// The hint runs before the base cooldown on every query.
		showMissingRequirement();
		return super.getCooldownTime();
	}

	private void showMissingRequirement() {
		// An open chat box suppresses the hint; otherwise only the first missing item is named, in
		// the order HDD, PC parts, tesla coil.
		if (game.getGameScreen().hud.chatDialog.isBoxVisible()) {
			return;
		} else if (!hasEncryptedHdd()) {
			game.getGameScreen().hud.chatDialog.say(MessageDispatcher.localize("$CD_AMBER_BOSS_MSG_NO_HDD"), 3f);
		} else if (!hasAllPcParts()) {
			game.getGameScreen().hud.chatDialog.say(MessageDispatcher.localize("$CD_AMBER_BOSS_MSG_NO_OLD_PC"), 3f);
		} else if (!hasTeslaCoil()) {
			game.getGameScreen().hud.chatDialog.say(MessageDispatcher.localize("$CD_AMBER_BOSS_MSG_NO_TESLA_COIL"), 3f);
		}
	}

	private boolean hasEncryptedHdd() {
		return MessageDispatcher.getGame().gameData.getMaterialAmount("encrypted_hdd") > 0;
	}

	private boolean hasAllPcParts() {
		return MessageDispatcher.getGame().gameData.getMaterialAmount("pc-part-1") > 0 &&
				MessageDispatcher.getGame().gameData.getMaterialAmount("pc-part-2") > 0 &&
				MessageDispatcher.getGame().gameData.getMaterialAmount("pc-part-3") > 0 &&
				MessageDispatcher.getGame().gameData.getMaterialAmount("pc-part-4") > 0;
	}

	private boolean hasTeslaCoil() {
		return MessageDispatcher.getGame().gameData.getMaterialAmount("tesla-coil") > 0;
	}
}
