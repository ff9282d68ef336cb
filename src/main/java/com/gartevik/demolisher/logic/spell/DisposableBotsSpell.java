/*
 * Runs a timed spell that drops a team of drilling bots onto the mine, each dealing damage over
 * time to the current row. start() builds count DrillBot objects with staggered drop delays.
 * advance() passes each frame's delta to every bot, draw() renders their Spine skeletons with one
 * shared mesh renderer, and stop() tears them down. Each bot loops on its own: land, drill with a
 * wiggle, wait, hop to a new spot, drill again. Meanwhile update() banks damage and flushes it to
 * damageRowAt about once a second.
 */
package com.gartevik.demolisher.logic.spell;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonMeshRenderer;
import com.gartevik.demolisher.components.ParticleEmitterComponent;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.logic.MineLogic.BlockType;
import com.gartevik.demolisher.logic.UpgradeCostCalculator;
import com.gartevik.demolisher.logic.boss.AbilityBase;
import com.gartevik.demolisher.render.scene.BlockData;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.effects.actions.ActionFactory;
import com.gartevik.demolisher.util.bignumber.BigNumber;
import com.uwsoft.editor.renderer.systems.action.Actions;

public class DisposableBotsSpell extends DurationSpell implements Locatable {

	private SkeletonMeshRenderer renderer;
	private int count;
	private float dps;
	private float scale = 1;
	private Array<DrillBot> drills = new Array<DrillBot>();
	private Vector2 position = new Vector2();

	@Override
	public void delayExpiry(float value) {
		elapsed -= value;
	}

	@Override
	public Vector2 getPosition() {
		// Reads the first bot's skeleton, so start() must have created at least one bot; the same
		// Vector2 is overwritten on every call.
		position.set(drills.get(0).skeleton.getX(),drills.get(0).skeleton.getY());
		return position;
	}

	@Override
	public float getHeight() {
		return 70;
	}
	
	@Override
	public void init() {
		super.init();
		used = true;

		// posX and posY receive the minDmgPercent and maxDmgPercent config values, which
		// onProgressComplete later forwards to damageRowAt.
		data = MessageDispatcher.getGame().saveData.spells.get("disposable-bots");
		duration = Float.parseFloat(data.getConfig().getChildByNameRecursive("expiration").getText());
		dps = Float.parseFloat(data.getConfig().getChildByNameRecursive("dps").getText());
		count = Integer.parseInt(data.getConfig().getChildByNameRecursive("count").getText());
		enabled = false;
		persistent = true;
		posX = Float.parseFloat(data.getConfig().getChildByNameRecursive("minDmgPercent").getText()); 
		posY = Float.parseFloat(data.getConfig().getChildByNameRecursive("maxDmgPercent").getText()); 
	}

	@Override
	public void start() {
		super.start();
		
		// Bot i waits i * 0.05 s before dropping, so with count 4 the bots drop at 0, 0.05, 0.10
		// and 0.15 s.
		for(int i = 0; i < count; i++) {
			final DrillBot drill = new DrillBot(i * 0.05f);
			drills.add(drill);
		}

		renderer = MessageDispatcher.getGame().renderCache.getMeshRenderer();
	}

	@Override
	public void onCast(AbilityBase base) {
		super.onCast(base);
		
		applyRowEffect(base.getActionString());
	}

	/**
	 * On a corrupted row numbered above 9, or on a boss row, elapsed is set so that exactly one
	 * second of duration is left; duration 12 gives elapsed 11.
	 */
	private void applyRowEffect(int row){
		if(MessageDispatcher.getGame().getGameLogic().getBlockType(row) == BlockType.CORRUPTED) {
			if(row > 9) {
				// give 1 second
				elapsed = duration - 1f;
			}

		}
		
		if(MessageDispatcher.getGame().getGameLogic().getBlockType(row) == BlockType.BOSS) {
			// give 1 second
			elapsed = duration - 1f;

		}
	}

	@Override
	public float advance() {
		float delta = super.advance();
		for(final DrillBot entity : drills) {
			entity.update(delta);
		}
		
		return delta;
	}

	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch batch, float parentAlpha, float lifetime) {
		super.draw(batch, parentAlpha, lifetime);

		for(final DrillBot entity : drills) {
			entity.draw(renderer, batch, parentAlpha, flashTime + lifetime);
		}
	}

	@Override
	public void stop() {
		super.stop();
		
		for(final DrillBot entity : drills) {
			entity.destroy();
		}
	}

	@Override
	public void onTick(float lifetime) {
		duration -= 5;
	}

	@Override
	public EffectTarget createVisual() {
		return super.createVisual();
	}

	/**
	 * One bot is a pooled Spine skeleton drawn at the position held in motion, plus two scene
	 * entities: entity carries the movement and wiggle actions, and digEntity carries only the
	 * timer for the next hop.
	 */
	public class DrillBot {

		/**
		 * DRILL_TIME sets the length of each wiggle step, DRILL_SPEED turns hop distance into
		 * seconds, and BOUNCE_DOWN_POWER turns hop distance into arc height.
		 */
		private static final float DRILL_TIME = 0.12f;
		private static final float DRILL_SPEED = 0.004f;
		private static final float BOUNCE_DOWN_POWER = 0.8f;

		private final Entity digEntity;
		private Skeleton skeleton;
		private AnimationState animationState;

		private ParticleEmitterComponent emitterComponent;
		private Entity entity;
		private BlockData motion;

		private float direction = 1;
		private float drift = 0;
		private BigNumber progress = new BigNumber();
		private float elapsed = 0;
		private Vector2 target = new Vector2();
		private Entity drillEffect;
		private long drillSoundId;
		private boolean removed;

		/**
		 * Picks a random start x between 40 and 330 at y 700 and a random facing, then queues the
		 * drop.
		 */
		public DrillBot(float delay) {
			entity = MessageDispatcher.getGame().sceneLoader.createEntity();
			motion = new BlockData();

			// create a view and add it into engine
			emitterComponent = MessageDispatcher.getGame().sceneLoader
					.createComponent(ParticleEmitterComponent.class);
			emitterComponent.emitter = motion;

			entity.add(emitterComponent);
			MessageDispatcher.getGame().sceneLoader.addEntity(entity);

			digEntity = MessageDispatcher.getGame().sceneLoader.createEntity();
			MessageDispatcher.getGame().sceneLoader.addEntity(digEntity);

			skeleton = (Skeleton) MessageDispatcher.getGame().renderCache.getSkeletonPool("driller").obtain();
			animationState = (AnimationState) MessageDispatcher.getGame().renderCache.getAnimationStatePool("driller").obtain();
			animationState.setAnimation(0, "landing", true);

			motion.x = MathUtils.random(40, 330);
			motion.y = 700;
			direction = MathUtils.randomBoolean(0.5f) ? 1 : -1;

			dropIn(delay);
		}

		private void createDrillEffect() {
			drillEffect = MessageDispatcher.getGame().cameraController.spawnEffect("drill-eff",
					skeleton.getX(), skeleton.getY(), 4);
		}

		private void playDeathEffect() {
			MessageDispatcher.getGame().cameraController.spawnEffect("death-effect", skeleton.getX(), skeleton.getY(), 4);
		}

		private void removeDrillEffect() {
			if (drillEffect != null) {
				MessageDispatcher.getGame().cameraController.removeEffect(drillEffect, 1.2f);
			}
		}

		/**
		 * Loops the drilling animation and sound, arms the timer for the next hop, starts the
		 * wiggle loop and spawns the drill effect.
		 */
		private void startDrilling() {
			animationState.setAnimation(0, "drilling", true);
			// play sound effect
			drillSoundId = MessageDispatcher.getGame().lifecycle.playSound("drill_loop", skeleton.getY(), 0.4f, true);
			scheduleDig();
			wiggle();

			createDrillEffect();
		}

		private void stopDrilling() {
			// play sound effect
			MessageDispatcher.getGame().lifecycle.stopSound("drill_loop", drillSoundId);

			// play sound effect
			MessageDispatcher.getGame().lifecycle.playSound("drill_stop", skeleton.getY());

			removeDrillEffect();
			// Clears every action on entity, which ends the wiggle loop; the dig timer lives on
			// digEntity, so it survives this call.
			Actions.removeActions(entity);
		}

		/**
		 * Nudges by a random amount up to 20, waits up to 1.8 * DRILL_TIME, nudges back, waits
		 * again and calls itself, so the loop runs until stopDrilling clears entity.
		 */
		private void wiggle() {
			Actions.addAction(
							entity,
							Actions.sequence(
									ActionFactory.createMoveEffect(MathUtils.random(20), DRILL_TIME, null),
									Actions.run(new Runnable() {
										@Override
										public void run() {

										}
									}),
									Actions.delay(MathUtils.random(DRILL_TIME * 1.8f)),
									ActionFactory.createMoveEffect(
											-MathUtils.random(20), DRILL_TIME, null),
									Actions.run(new Runnable() {
										@Override
										public void run() {
										}
									}),
									Actions.delay(MathUtils.random(DRILL_TIME * 1.8f)),
									Actions.run(new Runnable() {
										@Override
										public void run() {
											wiggle();
										}
									})));
		}

		/**
		 * Stops drilling, then hops sideways to a new spot with a bounce before drilling again.
		 */
		private void dig() {
			stopDrilling();

			animationState.setAnimation(0, "landing", true);

			float offset = 0f;
			float newPos = 0;

			// pick a new spot at least 20 units away from the current one
			while (offset < 20) {
				// Candidates fall in 150 to worldWidth - 150. With motion.x 200, a pick of 210 is
				// rejected and 300 is kept with offset 100.
				newPos = 150 + MathUtils.random(MessageDispatcher.getGame().getGameScreen().viewport
						.getWorldWidth() - 300f);
				offset = Math.abs(newPos - motion.x);
			}

			float startY = motion.y;
			// Travel time scales with distance: offset 100 gives 0.4 s. The bounce rises to startY
			// + offset * 0.8 in the first half and returns in the second, so from y 700 it peaks
			// at 780.
			float duration = offset * DRILL_SPEED;
			Actions.addAction(
							entity,
							Actions.sequence(
									Actions.parallel(
											ActionFactory.createMoveEffect(
													newPos, duration,
													Interpolation.pow2),
											Actions.sequence(
													ActionFactory.createPulseEffect(
															offset	* BOUNCE_DOWN_POWER
																	+ startY,
															duration / 2,
															Interpolation.pow2Out),
													ActionFactory.createPulseEffect(
															startY,
															duration / 2,
															Interpolation.pow2In)

											)),
									Actions.run(new Runnable() {
										@Override
										public void run() {
											startDrilling();
										}
									})));
		}

		private float randomDelay() {
			return MathUtils.random(0.7f, 1.5f);
		}

		/**
		 * After the stagger delay, runs createTintEffect with motion.x and a value 10 to 30 above
		 * the current block's height over 0.3 s. It then plays the landing sound, waits 0.3 s,
		 * starts drilling and applies the row effect.
		 */
		private void dropIn(float delay) {

			Actions.addAction(
							entity,
							Actions.sequence(
									Actions.delay(delay),
									ActionFactory.createTintEffect(
											motion.x,
											MathUtils
													.random(10, 30)
													+ MessageDispatcher
															.getGame()
															.getGameLogic()
															.getCurrentBlock()
															.height, 0.3f),
									Actions.run(new Runnable() {
										@Override
										public void run() {

											// play sound effect
											MessageDispatcher.getGame().lifecycle.playSound("bot_land", MessageDispatcher.getGame().getGameScreen().getMine().getScrollOffset());

											if (canCast()) {
												if (delay == 0) {
													destroy();
												} else {
													resetElapsed();
												}
											}
										}
									}), Actions.delay(0.3f), Actions.run(new Runnable() {
												@Override
												public void run() {
													startDrilling();

													applyRowEffect(world.getActionString());
												}
											})));
		}

		/**
		 * Runs on digEntity rather than entity so that stopDrilling, called from dig(), does not
		 * cancel the timer that invoked it.
		 */
		private void scheduleDig() {
			Actions.addAction(
							digEntity,
							Actions.sequence(Actions.delay(randomDelay()),
									Actions.run(new Runnable() {
												@Override
												public void run() {
													dig();
												}
											}))
					);
		}

		/**
		 * Skips all work once removed, because the skeleton and animation state have gone back to
		 * their pools.
		 */
		public void update(float delta) {
			if (removed) {
				return;
			}
			animationState.update(delta);
			animationState.apply(skeleton);

			// Apply dps over time
			BigNumber damageTemplate = UpgradeCostCalculator.getSecondaryCost(
					MessageDispatcher.getGame().gameData.getCurrentLevel()).obtain();
			// Per second, damage is the current level's secondary cost times dps; times delta
			// gives this frame's share, and the pooled template is freed after being added.
			damageTemplate.multiplyScalar(dps * delta);
			progress.add(damageTemplate);
			damageTemplate.free();

			elapsed += delta;
			// Flushes only when more than a second has passed and more than 1 unit is banked.
			// elapsed resets only on a flush, so a small balance is rechecked every frame after
			// that.
			if (elapsed > 1) {
				if (progress.compareToFloat(1) == 1) {
					onProgressComplete(progress);
					// With exponent 0 the fraction stays banked: a balance of 3.4 is applied and
					// 0.4 remains. With any other exponent the balance is cleared.
					if (progress.getExponent() == 0) {
						progress.setValue(progress.getMantissa()
								- (int) progress.getMantissa());
					} else {
						progress.copyFrom(BigNumber.ZERO);
					}
					elapsed = 0;
				}
			}
		}

		public void draw(SkeletonMeshRenderer skeletonRenderer, com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch batch, float parentAlpha, float lifetime) {
			if (!removed && emitterComponent != null && emitterComponent.emitter != null) {
				// The scale converts pixels to world units, and direction -1 mirrors the bot
				// horizontally.
				skeleton.findBone("root").setScale(direction * scale / MessageDispatcher.getGame().projectManager.getProjectVO().pixelToWorld,
						scale / MessageDispatcher.getGame().projectManager.getProjectVO().pixelToWorld);
				skeleton.setPosition(
						emitterComponent.emitter.x + parentAlpha,
						75 + lifetime + emitterComponent.emitter.y);
				skeleton.updateWorldTransform();
				skeleton.getRootBone().setRotation(motion.rotation);
				skeletonRenderer.draw(batch, skeleton);

			}
		}

		/**
		 * The removed flag makes repeat calls do nothing; the first call returns the skeleton and
		 * animation state to their pools and removes both entities with their actions.
		 */
		public void destroy() {
			if (removed) {
				return;
			}
			removed = true;

			playDeathEffect();

			// play sound effect
			MessageDispatcher.getGame().lifecycle.playSound("bot_break", skeleton.getY(), 0.4f);

			stopDrilling();
			MessageDispatcher.getGame().renderCache.getSkeletonPool("driller").free(skeleton);
			MessageDispatcher.getGame().renderCache.getAnimationStatePool("driller").free(animationState);
			Actions.removeActions(entity);
			MessageDispatcher.getGame().sceneLoader.removeEntity(entity);

			Actions.removeActions(digEntity);
			MessageDispatcher.getGame().sceneLoader.removeEntity(digEntity);
		}

		private void onProgressComplete(BigNumber amount) {
			// Damage is aimed 50 units above the bot, converted through
			// GameContext.applyCameraTransform.
			target.set(skeleton.getX(), skeleton.getY() + 50);
			target = GameContext.applyCameraTransform(target);

			// These are the spell's own fields, so above level 100 the new bounds hold for every
			// bot for the rest of the spell.
			if(MessageDispatcher.getGame().gameData.getCurrentLevel() > 100) {
				posX = 0.05f;
				posY = 0.2f;
			}

			MessageDispatcher.getGame().getGameLogic().damageRowAt(amount, posX, posY, target.x, target.y);
		}
	}
}
