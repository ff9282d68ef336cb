/*
 * Coal boss with two phases. It starts in phase 0 with intro animations and disabled set. It moves
 * to phase 1 through a long transformation once getSecondaryState drops to a fifth of
 * getPrimaryState, or at once if the block's mainTransactionDone flag is already set. In phase 1,
 * reaching a tenth triggers a one-time quick transition that replays the later part of the
 * transformation slowed down. Both paths end by setting pendingFinish, after which update applies
 * row damage of minus 1% of health each frame until secondary equals primary. rateScale is 0
 * during either transition and otherwise hitMod or hitModFire.
 */
package com.gartevik.demolisher.logic.boss2;

import com.badlogic.ashley.core.Entity;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.uwsoft.editor.renderer.systems.action.Actions;

import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.effects.actions.ActionFactory;
import com.gartevik.demolisher.render.CameraController;
import com.gartevik.demolisher.util.bignumber.BigNumber;

public class CoalBossLogic extends BossBaseLogic {
	/**
	 * transforming marks the long transformation and transitionActive the quick one; chargeUsed is
	 * set once and not cleared in this class, so the quick transition plays at most once per
	 * instance.
	 */
	protected boolean transforming, transitionActive, chargeUsed, pendingFinish;
	protected float hitMod, hitModFire;
	protected int phase = 0;
	
	public CoalBossLogic(MainGame game) {
		super(game);
	}

	
	@Override
	public void reset(int segmentIndex) {
		super.reset(segmentIndex);
		
		hitMod = getConfigFloat("hitMod");
		hitModFire = getConfigFloat("hitModFire");
		// disabled stays true until the transformation animation completes.
		rateScale = hitMod;
		disabled = true;
		// healRate is row health times healSpeedCoeff; hitDuration reuses the healTime setting.
		healRate = new BigNumber(game.getGameScreen().getMine().getRowHealth(segmentIndex)).multiplyScalar(getConfigFloat("healSpeedCoeff"));
		hitDuration = getConfigFloat("healTime");

		// The saved flag makes a reset on an already transformed block replay the transformation
		// at once.
		if (game.gameData.getCurrentBlock().mainTransactionDone) {
			startTransformation();
		}
	}
	
	@Override
	public void update(float delta) {
		super.update(delta);
		
		// A fifth of primary, freed after the phase check; with 1000 health, secondary at 200 or
		// less starts the transformation.
		BigNumber temp = getPrimaryState().obtain();
				temp.divideScalar(5);
		
		if (phase == 0) {
			int comp = getSecondaryState().compareValue(temp);
			if (comp == -1 || comp == 0) {
				startTransformation();
			}
		} else {
			// Checked every frame in phase 1; chargeUsed stops it from firing twice.
			startQuickTransition();
		}
		
		temp.free();
		
		if (transforming || transitionActive) {
			rateScale = 0;
		} else {
			if (hasActiveSpell("fire-cannon")) {
				rateScale = hitModFire;
			} else {
				rateScale = hitMod;
			}
		}		
		
		// topSpell runs before the check, so at least one step is applied; it stops only when
		// secondary equals primary exactly.
		if (pendingFinish) {
			topSpell();
			
			if (getSecondaryState().isEqualTo(getPrimaryState())) {
				pendingFinish = false;
			}
		}
	}

	protected void topSpell() {
		BigNumber health = getPrimaryState().obtain();
		// The negative scale turns this into minus 1% of health; 1000 health gives -10.
		health.multiplyScalar(-0.01f);
		game.getGameScreen().getMine().applyRowDamage(index, health, 0);
		health.free();
	}

	protected void startTransformation() {
		phase = 1;
		transforming = true;
		// The flag is set and the data source marked dirty, so a later reset of this block
		// transforms at once.
		game.gameData.getCurrentBlock().mainTransactionDone = true;
		game.dataSource.markDirty();

		game.lifecycle.playSound("boss_coal_transition", game.getGameScreen().getMine().getCurrentBlockY());
		// On completion the listener removes itself, clears transforming and disabled, and plays
		// idle, which is now "idle" because phase is 1.
		AnimationState.AnimationStateListener animListener = new AnimationState.AnimationStateListener() {
			@Override
			public void start(AnimationState.TrackEntry trackEntry) {
			}

			@Override
			public void interrupt(AnimationState.TrackEntry trackEntry) {
			}

			@Override
			public void end(AnimationState.TrackEntry trackEntry) {
			}

			@Override
			public void dispose(AnimationState.TrackEntry trackEntry) {
			}

			@Override
			public void complete(AnimationState.TrackEntry trackEntry) {
				animState.removeListener(this);
				transforming = false;
				disabled = false;
				playIdle();
			}

			@Override
			public void event(AnimationState.TrackEntry trackEntry, Event event) {
			}
		};
		animState.addListener(animListener);
		// refreshState must follow this, because it sets the time scale on this new currentTrack.
		currentTrack = animState.setAnimation(0, "transformation", false);

		final Entity entity = game.sceneLoader.createEntity();
		game.sceneLoader.addEntity(entity);

		refreshState();
		// Overwritten with 0 on the next update while transforming is true.
		rateScale = 1;
		// After 10.8 seconds the camera shakes and pendingFinish is set, whenever the animation
		// itself completes.
		Actions.addAction(entity, Actions.sequence(Actions.delay(10.8f), Actions.run(new Runnable() {
			@Override
			public void run() {
				MessageDispatcher.getGame().sceneLoader.getSystem(CameraController.class).shake(2, 2.5f, game.getGameScreen().getMine().getCurrentBlockY());
				game.sceneLoader.removeEntity(entity);
				finishTransition();
			}
		})));
	}

	public void startQuickTransition() {

		BigNumber delta = getPrimaryState().obtain();
				delta.divideScalar(10f);

		// Fires at or below a tenth of primary, for example 100 out of 1000.
		if (getSecondaryState().compareValue(delta) <= 0) {

			if (!chargeUsed) {
				transitionActive = true;
				chargeUsed = true;

				AnimationState.AnimationStateListener animListener = new AnimationState.AnimationStateListener() {
					@Override
					public void start(AnimationState.TrackEntry trackEntry) {
					}

					@Override
					public void interrupt(AnimationState.TrackEntry trackEntry) {
					}

					@Override
					public void end(AnimationState.TrackEntry trackEntry) {
					}

					@Override
					public void dispose(AnimationState.TrackEntry trackEntry) {
					}

					@Override
					public void complete(AnimationState.TrackEntry trackEntry) {
						animState.removeListener(this);
						transitionActive = false;
						animState.setTimeScale(1f);

						finishTransition();
					}

					@Override
					public void event(AnimationState.TrackEntry trackEntry, Event event) {
					}
				};
				animState.addListener(animListener);
				AnimationState.TrackEntry track = animState.setAnimation(0, "transformation", false);
				// Skips the first third: track end times 40 / 120.
				track.setTrackTime(track.getTrackEnd() * 40f / 120f);

				// Quarter speed at first, raised to half speed after 1.5 seconds by the action
				// below, and back to 1 on completion.
				animState.setTimeScale(0.25f);

				final Entity entity = game.sceneLoader.createEntity();
				game.sceneLoader.addEntity(entity);

				Actions.addAction(entity, Actions.sequence(Actions.delay(1.5f), Actions.run(new Runnable() {
					@Override
					public void run() {
						MessageDispatcher.getGame().sceneLoader.getSystem(CameraController.class).shake(2, 1.5f, game.getGameScreen().getMine().getCurrentBlockY());
						animState.setTimeScale(0.5f);
						game.sceneLoader.removeEntity(entity);
					}
				})));
			}
		}

		delta.free();
	}

	// The transformation starts from a clean state: a running heal ends (its glow fades out as in
	// finishAttack, without the idle), and the new track plays at the boss's current time scale.
	protected void refreshState() {
		if (attacking) {
			Actions.removeActions(actor);
			Actions.addAction(actor, ActionFactory.createFadeOutEffect(.25f));
		}
		hitTimer = 0;
		idleTime = 0;
		attacking = false;
		currentTrack.setTimeScale(timeScale);
	}

	private void finishTransition() {
		// Only sets the flag; update applies the per-frame steps.
		pendingFinish = true;
	}

	@Override
	protected void playIntro() {
		super.playIntro();

		game.lifecycle.playSound("boss_coal_intro", game.getGameScreen().getMine().getCurrentBlockY());
	}

	@Override
	public float getCooldownTime() {
		// No cooldown during either transition.
		if (transforming || transitionActive) {
			return 0;
		}
		return super.getCooldownTime();
	}

	@Override
	public void startHealing() {
		// Heals are refused only during the quick transition; the long transformation does not
		// block them here.
		if (!transitionActive) {
			super.startHealing();
			game.lifecycle.playSound("boss_coal_heal", game.getGameScreen().getMine().getCurrentBlockY());
		}
	}

	@Override
	protected String getIdleAnim() {
		return phase == 0 ? "intro-idle" : "idle";
	}

	@Override
	protected String getHitAnimation() {
		return phase == 0 ? "intro-idle-hit" : "hit";
	}
}
