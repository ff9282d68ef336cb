/*
 * Draws a mine block as a plaster texture with a Spine crack animation on top, and turns the row's
 * health and damage values into the crack's visibility and progress. reset builds the skeleton
 * once, restarts the looping crack track and then calls showResourcePicker, which sets the tint
 * alpha and seeks the crack track. drawEffects draws the plaster and the tinted skeleton each
 * frame. rollRate derives a loot tier from noise keyed on the block index, and dropLoot turns that
 * tier into materials, a possible rare item and seed, and dispatches LOOT_DROPPED. The constructor
 * registers an entity whose particle emitter is this view's blockInfo, and onActivate runs a tint
 * action sequence on that entity.
 */
package com.gartevik.demolisher.logic.boss;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.components.ParticleEmitterComponent;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.LootCollection;
import com.gartevik.demolisher.logic.MineLogic;
import com.gartevik.demolisher.render.scene.BlockData;
import com.gartevik.demolisher.effects.actions.ActionFactory;
import com.gartevik.demolisher.util.bignumber.BigNumber;
import com.uwsoft.editor.renderer.systems.action.Actions;

public class CrackedBlockView extends AbilityBase {
	protected SkeletonData skeletonData;
	protected Skeleton skeleton;
	protected AnimationState animationState;
	/**
	 * Set in reset just before showResourcePicker, which reads it to seek the crack.
	 */
	private AnimationState.TrackEntry crackTrack;
	
	protected BlockData blockInfo = new BlockData();

	protected Vector2 position = new Vector2();
	protected Array<String> activeNames = new Array<>();
	/**
	 * dropLoot compares this against MathUtils.random(100), an int from 0 to 100, so 0.2 passes
	 * only on a roll of 0, 1 in 101; BossBaseLogic raises it to 100.
	 */
	protected float dropChance = 0.2f;
	
	protected Entity entity;
	private Color tint;

	public CrackedBlockView(MainGame game) {
		super(game);

		// The emitter component points at blockInfo, so actions or systems working on this entity
		// touch the same BlockData this view draws from.
		entity = game.sceneLoader.createEntity();
		ParticleEmitterComponent emitterComponent = game.sceneLoader.createComponent(ParticleEmitterComponent.class);
		emitterComponent.emitter = blockInfo;
		entity.add(emitterComponent);
		game.sceneLoader.addEntity(entity);
	}

	@Override
	public float getYOffset() {
		return blockInfo.posY;
	}

	@Override
	public void reset(int segmentIndex) {
		super.reset(segmentIndex);

		float segmentOffset = game.getGameLogic().getSegmentOffsetY();

		position.y = segmentOffset;
		
		// Skeleton, data and animation state are created only on the first reset and reused after
		// that; the root scale divides blockInfo scale by pixelToWorld to go from pixels to world
		// units.
		if(skeletonData == null) {
			skeletonData = game.projectManager.getSkeletonData("crack");
			skeleton = new Skeleton(skeletonData);
			animationState = new AnimationState(new AnimationStateData(skeletonData));

			skeleton.findBone("root").setScale(blockInfo.scaleX / game.projectManager.getProjectVO().pixelToWorld,
					blockInfo.scaleY / game.projectManager.getProjectVO().pixelToWorld);

			skeleton.updateWorldTransform();
			animationState.apply(skeleton);
		}
		
		// Restarted on every reset so each new block begins with a fresh crack track;
		// showResourcePicker then sets its time directly.
		crackTrack = animationState.setAnimation(0, "cracking", true);
		
		
		// Placeholder half alpha, replaced at once by showResourcePicker.
		tint = new Color(1,1,1,.5f);
		
		showResourcePicker();
	}


	@Override
	public void update(float delta) {
		super.update(delta);

	}

	@Override
	public void drawEffects(float scrollOffset, float elapsedTime) {
		super.drawEffects(scrollOffset, elapsedTime);
		PolygonSpriteBatch batch = (PolygonSpriteBatch) game.gameWorld.getBatch();

		// Zone and texture both come from the index: index 250 gives zone 250 / 9 / 12 = 2, and
		// with four names the texture is names[250 % 4] = names[2].
		Array<String> names = getPlastTextures(index);
		String mainName = names.get(index % names.size);
		
		TextureRegion plasterRegion = game.sceneLoader.getResourceManager().getTextureRegion(mainName);
		
		// Even indices are mirrored, so neighbouring blocks alternate. renderLevel uses the same
		// parity rule; keep the two in step.
		int flip = (index % 2 == 0) ? -1 : 1;
		// position is overwritten on every draw, so getPosition and dropLoot see the values from
		// the last frame; elapsedTime is added to y.
		position.set(blockInfo.posX  + scrollOffset, blockInfo.posY + elapsedTime);
		// The origin is the center of the 360x160 quad, so the negative x scale mirrors it about
		// its center rather than its left edge.
		batch.draw(plasterRegion, position.x, position.y, 360f / 2, 160f / 2, 360, 160, flip *blockInfo.scaleX, 1 * blockInfo.scaleY, 0);
	
		
		// The root scale is set again on the shared SkeletonData each frame, then tint, world
		// transform and animation are applied; the skeleton sits at the stage's horizontal center,
		// 77 above the block's y.
		skeleton.getData().findBone("root").setScale(blockInfo.scaleX/game.projectManager.getProjectVO().pixelToWorld, blockInfo.scaleY/ game.projectManager.getProjectVO().pixelToWorld);
		skeleton.setColor(tint);
		skeleton.updateWorldTransform();
		animationState.apply(skeleton);
		skeleton.setPosition(game.getGameScreen().game.stage.getWidth() / 2, position.y + 77);
		game.renderCache.getMeshRenderer().draw(batch, skeleton);
	}

	protected Array<String> getPlastTextures(int index) {
		return game.saveData.config.zones.get(getZoneIndex(index)).regionsVO.plasts; 
	}
	protected int getZoneIndex(int index) {
		// Integer division with nine blocks per row and twelve rows per zone: index 250 is row 27
		// and zone 2.
		return index / 9 / 12;
	}

	@Override
	public void renderLevel(int key, float offsetX, float offsetY) {

		PolygonSpriteBatch batch = (PolygonSpriteBatch) game.gameWorld.getBatch();

		Array<String> names = getPlastTextures(key);
		String mainName = names.get(key % names.size);

		TextureRegion plasterRegion = game.sceneLoader.getResourceManager().getTextureRegion(mainName);

		// Unlike drawEffects, this draws at unit scale with no tint or crack, using the same
		// texture choice and parity flip.
		batch.draw(plasterRegion, offsetX, offsetY, 360f / 2, 160f / 2, 360, 160, (key % 2 == 0) ? -1 : 1, 1, 0);
	}

	@Override
	public void onActivate() {
		// Removing earlier actions first makes repeated activations restart the tint pulse instead
		// of stacking several.
		Actions.removeActions(entity);
		Actions.addAction(entity, Actions.sequence(
			ActionFactory.createTintEffect(0, -5, .05f), 
			ActionFactory.createTintEffect(0, 0, .1f)
		));
	}

	@Override
	public float getCooldownTime() {
		// The hit effect depends on the active cannon spell, checked in the order ice, fire, gold;
		// gold and no cannon use the same effect. The effect spawns at the camera's horizontal
		// center at this block's depth.
		if (hasActiveSpell("ice-cannon")) {
			game.cameraController.spawnEffect("block-hit-ice", game.gameWorld.worldRenderer.getCamera().getWorldWidth() / 2, MineLogic.getDepthY(index), 2f);			
		} else if(hasActiveSpell("fire-cannon")) {
			game.cameraController.spawnEffect("block-hit-fire", game.gameWorld.worldRenderer.getCamera().getWorldWidth() / 2, MineLogic.getDepthY(index), 2f);
		} else if(hasActiveSpell("gold-cannon")) {
			game.cameraController.spawnEffect("block-hit", game.gameWorld.worldRenderer.getCamera().getWorldWidth() / 2, MineLogic.getDepthY(index), 2f);
		} else {
			game.cameraController.spawnEffect("block-hit", game.gameWorld.worldRenderer.getCamera().getWorldWidth() / 2, MineLogic.getDepthY(index), 2f);
		}
		
		return rateScale;
	}

	@Override
	public void stop() {
		super.stop();
	}

	@Override
	public void rollRate() {
		
		if (game.gameData.getMineData().currentSegment > -10) {
		}
		
		MineLogic gameLogic = game.getGameLogic();
		
		int id = index; 
				
		// If noise returns -1 to 1, this maps it to 0 to 1, and ceil(roll * 7) gives a tier from 0
		// to 7; for example, noise 0.5 gives roll 0.75, 5.25, and tier 6.
		float roll = (game.rng.noise(id)+1)/2f;
		
		int rnd = MathUtils.ceil(roll * 7f);
		
		// The first four blocks always get tier 0.
		rnd = index < 4 ?  0 : rnd;
		
		dropLoot(rnd);
	}
	
	public void dropLoot(int rnd) {
		MineLogic gameLogic = game.getGameLogic();
		int gems = index % 9 < 18 ? MathUtils.ceil(rnd * 3) : 0;

		int row = index / 9;
		
		// Probabilities come from zone row / 12 and row, and the tier is passed to rollMaterials
		// with them.
		LootCollection loot = gameLogic.rollMaterials(gameLogic.getMaterialProbabilities(row / 12, row), rnd);
		float chance = dropChance;
		
		if (MathUtils.random(100) < chance) {
			loot.addMaterial(game.saveData.getRandomRareItem(), 1);
		}
		// Seeds need an index above 70 and a roll of 0 or 1 from random(100), which is 2 in 101.
		if(MathUtils.random(100) < 1.5f && index > 70) {
			loot.addMaterial("seed", 1);
		}
		// bonusMultiplier follows position.y from the most recent drawEffects, plus 170.
		loot.baseMultiplier = 240f;
		loot.bonusMultiplier = position.y + 170f;
		game.gameData.addDropRewards(loot);

		MessageDispatcher.dispatch("LOOT_DROPPED",
				loot);
	}

	@Override
	public Vector2 getPosition() {
		return position;
	}
	
	@Override
	public void showResourcePicker() {
		// Alpha falls as getSecondaryState().remainder(getPrimaryState()) rises; the same value
		// seeks the crack track further down.
		float alpha = 1f - getSecondaryState().remainder(getPrimaryState());
		tint = new Color(1, 1, 1, alpha);
		
		// Both obtained numbers are freed after the comparison.
		BigNumber crack = getPrimaryState().obtain().subtract(getSecondaryState());
		
		BigNumber delta = getPrimaryState().obtain().divideScalar(10f);
		
		// the crack only shows once more than a tenth of the maximum health is lost
		if (crack.compareValue(delta) == 1) {
			tint = new Color(1, 1, 1, alpha);
			
			// Track time runs back from the end as the remainder grows: with an animation end of 2
			// and a remainder of 0.25 it becomes 2 - 0.5 = 1.5.
			crackTrack.setTrackTime(crackTrack.getAnimationEnd() - crackTrack.getAnimationEnd() * getSecondaryState().remainder(getPrimaryState()));
		} else {
			// Alpha 0 hides the crack completely until the threshold is crossed.
			tint = new Color(1, 1, 1, 0);
		}
		
		crack.free();
		delta.free();
		
		// super runs only after the tint and track time are set.
		super.showResourcePicker();
	}
	

	@Override
	public float collectOffline() {
		return 0;
	}


	@Override
	public Array<String> getActiveNames() {
		return activeNames;
	}
	
	/**
	 * Health of this block's row; getSecondaryState reads the row's damage for the same index.
	 */
	protected BigNumber getPrimaryState() {
		return game.getGameScreen().getMine().getRowHealth(index);
	}
	
	protected BigNumber getSecondaryState() {
		return game.getGameScreen().getMine().getRowDamage(index);
	}
}
