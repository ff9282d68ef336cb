/*
 * Spawns, animates and draws material loot pickups as Ashley entities that carry a RegionComponent
 * and a ParticleEmitterComponent. A LOOT_DROPPED message creates one entity per unit of each
 * material drop; after a short random delay it runs the fade and tint effects and then marks
 * itself landed. processEntity counts down each lifetime and, once a landed item's time runs out,
 * sends it toward the HUD panel and then removes it. BLOCK_DESTROYED re-targets every landed item
 * toward a point above the camera. render draws in three passes so that glows sit between plain
 * and rare items.
 */
package com.gartevik.demolisher.bot;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.components.ParticleEmitterComponent;
import com.gartevik.demolisher.components.RegionComponent;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.LootCollection;
import com.gartevik.demolisher.data.vo.DropVO;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.UiTextureCache;
import com.gartevik.demolisher.effects.actions.ActionFactory;
import com.uwsoft.editor.renderer.systems.action.Actions;

public class LootSystem extends com.badlogic.ashley.systems.IteratingSystem implements MessageObserver {

	private com.badlogic.ashley.core.ComponentMapper<ParticleEmitterComponent> motionMapper;
	private com.badlogic.ashley.core.ComponentMapper<RegionComponent> lootMapper;
	/**
	 * Scratch colour reused by render for each item's tint, so no Color is allocated per draw.
	 */
	private com.badlogic.gdx.graphics.Color tint;
	/**
	 * Scratch vector for the HUD target; animateToHud replaces it with the result of
	 * GameContext.unprojectPoint.
	 */
	private Vector2 position;
	
	public LootSystem() {
		// The family matches any entity with a RegionComponent, and processEntity and render also
		// read the ParticleEmitterComponent that createLootEntity adds alongside it.
		super(com.badlogic.ashley.core.Family
				.all(RegionComponent.class)
				.get());
		motionMapper = com.badlogic.ashley.core.ComponentMapper.getFor(ParticleEmitterComponent.class);
		lootMapper = com.badlogic.ashley.core.ComponentMapper.getFor(RegionComponent.class);
		tint = new com.badlogic.gdx.graphics.Color();
		position = new Vector2();
		MessageDispatcher.register(this);
	}
	
	@Override
	protected void processEntity(final com.badlogic.ashley.core.Entity entity, float deltaTime) {
		RegionComponent region = lootMapper.get(entity);
		// Lifetime keeps counting down while the item is still falling, so an item whose time ran
		// out mid-fall leaves on the first frame after it lands.
		region.lifetime -= deltaTime;
		if (region.lifetime <= 0 && region.landed) {
			region.lifetime = 0;
			// Clearing landed makes the trip to the HUD start only once, even though lifetime
			// stays at 0.
			region.landed = false;
			animateToHud(entity);
		}
	}

	private void animateToHud(final com.badlogic.ashley.core.Entity entity) {
		ParticleEmitterComponent particle = motionMapper.get(entity);
		lootMapper.get(entity);
		// Random delay of 0 to 0.2 s, so items from one drop do not leave together.
		float stagger = com.badlogic.gdx.math.MathUtils.random(0, 0.2f);
		
		// Target position: centre of the HUD box
		com.badlogic.gdx.scenes.scene2d.Actor bottomGameBlackBox = MessageDispatcher.getGame().getGameScreen().hud.spellBar.getPanel();
		// Centre of the spell bar panel before conversion; for a panel at (100, 20) sized 200 by
		// 60 that is (200, 50).
		position.set(bottomGameBlackBox.getX() + bottomGameBlackBox.getWidth() / 2, bottomGameBlackBox.getY() + bottomGameBlackBox.getHeight() / 2);
		position = GameContext.unprojectPoint(position);

		// Motion sequence
		float targetX = position.x;
		float targetY = position.y;

		// Two sequences run side by side: the tint effect toward the panel after the delay, and
		// 0.1 s later the pair effect, after which the entity is removed from the engine.
		Actions.addAction(entity, Actions.sequence(
				Actions.delay(stagger),
				ActionFactory.createTintEffect(targetX, targetY, 0.4f)
		));

		Actions.addAction(entity, Actions.sequence(
				Actions.delay(stagger + 0.1f),
				ActionFactory.createPairEffect(0.2f, 0.2f, 0.3f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						getEngine().removeEntity(entity);
					}
				})
		));
	}
	
	@Override
	public String[] getMessages() {
		return new String[] {
			"LOOT_DROPPED",
			"BLOCK_DESTROYED"
		};
	}

	@Override
	public void onMessage(String message, Object data) {
		if (message.equals("LOOT_DROPPED")) {
			spawnLoot((LootCollection)data);
		}
		if (message.equals("BLOCK_DESTROYED")) {
			collectLoot();
		}
	}

	private com.badlogic.ashley.core.Entity createLootEntity() {
		// The cast requires this system to have been added to a PooledEngine; the entity and its
		// components come from that engine's pools.
		com.badlogic.ashley.core.PooledEngine engine = (com.badlogic.ashley.core.PooledEngine)getEngine();
		com.badlogic.ashley.core.Entity entity = engine.createEntity();
		RegionComponent region = engine.createComponent(RegionComponent.class);
		ParticleEmitterComponent particle = engine.createComponent(ParticleEmitterComponent.class);
		entity.add(region);
		entity.add(particle);
		engine.addEntity(entity);
		return entity;
	}
	
	private void spawnLoot(LootCollection collection) {
		// Only MATERIAL drops spawn pickups, and a drop with amount 0 spawns none; the texture
		// region is looked up once per drop.
		for (DropVO dropVO : collection.drops.values()) {
			if (dropVO.type == DropVO.DropItemType.MATERIAL) {
				TextureRegion region = UiTextureCache.findRegion(dropVO.name);
				for (int i = 0; i < dropVO.amount; i++) {
					com.badlogic.ashley.core.Entity entity = createLootEntity();
					// An item is rare when its material's tags contain "rare", compared with
					// equals rather than by identity.
					boolean rare = MessageDispatcher.getGame().saveData.materials.get(dropVO.name).getTags().contains("rare", false);
					// The collection's base and bonus multipliers are passed in as the x and y
					// around which the items scatter.
					initLootParticle(entity, region, dropVO.name, collection.baseMultiplier, collection.bonusMultiplier, rare);
				}
			}
		}
	}

	private void initLootParticle(final com.badlogic.ashley.core.Entity entity, TextureRegion textureRegion, String type, float x, float y, boolean rare) {
		final ParticleEmitterComponent particle = motionMapper.get(entity);
		final RegionComponent region = lootMapper.get(entity);

		// Items scatter up to 120 units left or right and up to 12 up or down around that point.
		particle.emitter.x = com.badlogic.gdx.math.MathUtils.random(-120, 120) + x;
		particle.emitter.y = com.badlogic.gdx.math.MathUtils.random(-12, 12) + y;
		region.type = type;
		region.region = textureRegion;
		
		// Alpha starts at 0, so an item stays invisible until its effects raise it.
		particle.emitter.alpha = 0;
		particle.emitter.rotation = com.badlogic.gdx.math.MathUtils.random(0, 360);
		particle.emitter.scaleX = particle.emitter.scaleY = com.badlogic.gdx.math.MathUtils.random(0.7f, 1.2f);
		// Normal items wait 2.5 to 3 s once landed; rare ones get a fixed 4.5 s below.
		region.lifetime = com.badlogic.gdx.math.MathUtils.random(2.5f, 3f);
		region.rare = rare;
		region.glowColor.set(com.badlogic.gdx.graphics.Color.WHITE);
		region.glowRotation = com.badlogic.gdx.math.MathUtils.random(360f);
		region.glowColor.a = 0.9f;

		if (rare) {
			region.lifetime = 4.5f;
		}
		
		float stagger = com.badlogic.gdx.math.MathUtils.random(0.4f);

		Actions.addAction(entity, Actions.sequence(
				Actions.delay(stagger),
						ActionFactory.createFadeOutEffect(1f, 0.1f),
						ActionFactory.createTintEffect(particle.emitter.x, particle.emitter.y - 130, 1f, com.badlogic.gdx.math.Interpolation.bounceOut),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						// Only after this runs can processEntity or collectLoot act on the item.
						region.landed = true;
					}
				})
		));
	}

	private void collectLoot() {
		// Landed items head for a point 130 units above the camera's Y, with up to 10 units of
		// jitter; items still falling are left alone.
		float targetY = MessageDispatcher.getGame().cameraController.getY() + 130;

		com.badlogic.ashley.utils.ImmutableArray<com.badlogic.ashley.core.Entity> entities = getEngine().getEntitiesFor(getFamily());
		for (int i = 0; i < entities.size(); i++) {
			final com.badlogic.ashley.core.Entity entity = entities.get(i);
			ParticleEmitterComponent particle = motionMapper.get(entity);
			if (lootMapper.get(entity).landed) {
				// Existing actions are dropped first so that this move does not run alongside one
				// already in progress.
				Actions.removeActions(entity);

				float stagger = com.badlogic.gdx.math.MathUtils.random(0.3f);

				Actions.addAction(entity, Actions.sequence(
						Actions.delay(stagger),
						ActionFactory.createTintEffect(particle.emitter.x,
								com.badlogic.gdx.math.MathUtils.random(-10.0f, 10.0f) + targetY, 1f, com.badlogic.gdx.math.Interpolation.bounceOut)
				));
			}
		}
	}
	
	public void render(com.badlogic.gdx.graphics.g2d.Batch batch) {
		com.badlogic.ashley.utils.ImmutableArray<com.badlogic.ashley.core.Entity> entities = getEngine().getEntitiesFor(getFamily());
		for (int i = 0; i < entities.size(); i++) {
			com.badlogic.ashley.core.Entity entity = entities.get(i);
			ParticleEmitterComponent particle = motionMapper.get(entity);
			RegionComponent region = lootMapper.get(entity);
			if (!region.rare) {
				tint.set(com.badlogic.gdx.graphics.Color.WHITE);
				tint.a = particle.emitter.alpha;
				batch.setColor(tint);
				
				// Plain items are drawn 23 units square times their scale and centred on the
				// emitter; at scale 1.2 that is 27.6 units.
				float size = 23f * particle.emitter.scaleX;
				batch.draw(region.region, particle.emitter.x - (size / 2f), particle.emitter.y - (size / 2f), size, size);
				
				batch.setColor(com.badlogic.gdx.graphics.Color.WHITE);
			}
		}
		
		// Additive blending for the glow behind rare loot
		for (int i = 0; i < entities.size(); i++) {
			// The blend function changes before the first entity and is restored after the last,
			// so nothing changes when there are no entities; with exactly one entity, both happen
			// in the same pass.
			if (i == 0) batch.setBlendFunction(770, 1);
			
			com.badlogic.ashley.core.Entity entity = entities.get(i);
			ParticleEmitterComponent particle = motionMapper.get(entity);
			RegionComponent region = lootMapper.get(entity);
			
			// Glow rotation advances 50 degrees per second for every item, rare or not.
			region.glowRotation += com.badlogic.gdx.Gdx.graphics.getDeltaTime() * 50f;
			
			if (region.rare) {
				
				MainGame game = MessageDispatcher.getGame();
				game.projectManager.getTextureRegion("chest-particle-1");
                TextureRegion particleLight = game.projectManager.getTextureRegion("chest-particle-2");
						
				// Two glow layers are drawn: 92 units (23 × 4) at 0.55 of the item's alpha, and
				// 253 units (23 × 11) at 0.3, the larger turned a further 45 degrees. Both rotate
				// about their centres and follow the item's scale.
				float smallSize = 23f * 4f;
				float size = 23f * 11f;
				
				region.glowColor.a = 0.3f * particle.emitter.alpha;
				batch.setColor(region.glowColor);
				batch.draw(particleLight, particle.emitter.x - (size / 2f), particle.emitter.y - (size / 2f), (size / 2f), (size / 2f), size, size, particle.emitter.scaleX, particle.emitter.scaleY, region.glowRotation + 45f);
				region.glowColor.a = 0.55f * particle.emitter.alpha;
				batch.setColor(region.glowColor);
				batch.draw(particleLight, particle.emitter.x - (smallSize / 2f), particle.emitter.y - (smallSize / 2f), (smallSize / 2f), (smallSize / 2f), smallSize, smallSize, particle.emitter.scaleX, particle.emitter.scaleY, region.glowRotation);

				batch.setColor(com.badlogic.gdx.graphics.Color.WHITE);
			}
			
			if (i == entities.size() - 1) batch.setBlendFunction(770, 771);
		}
		
		// Rare items are drawn last, over their glow, at 1.2 times the plain size.
		for (int i = 0; i < entities.size(); i++) {
			com.badlogic.ashley.core.Entity entity = entities.get(i);
			ParticleEmitterComponent particle = motionMapper.get(entity);
			RegionComponent region = lootMapper.get(entity);
			if (region.rare) {
				tint.set(com.badlogic.gdx.graphics.Color.WHITE);
				tint.a = particle.emitter.alpha;
				batch.setColor(tint);
				
				float size = 23f * particle.emitter.scaleX * 1.2f;
				batch.draw(region.region, particle.emitter.x - (size / 2f), particle.emitter.y - (size / 2f), size, size);
				
				batch.setColor(com.badlogic.gdx.graphics.Color.WHITE);
			}
		}
	}

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[]{MessageMode.GAME};
    }
}
