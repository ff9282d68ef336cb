package com.gartevik.demolisher.bot;

import com.badlogic.gdx.graphics.g2d.q;
import com.badlogic.gdx.math.n;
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

public class LootSystem extends com.badlogic.a.c.a_2 implements MessageObserver {

	private com.badlogic.a.a.b_2<ParticleEmitterComponent> motionMapper;
	private com.badlogic.a.a.b_2<RegionComponent> lootMapper;
	private com.badlogic.gdx.graphics.b_2 tint;
	private n position;
	
	public LootSystem() {
		super(com.badlogic.a.a.h_2
				.a(RegionComponent.class)
				.b());
		motionMapper = com.badlogic.a.a.b_2.a(ParticleEmitterComponent.class);
		lootMapper = com.badlogic.a.a.b_2.a(RegionComponent.class);
		tint = new com.badlogic.gdx.graphics.b_2();
		position = new n();
		MessageDispatcher.register(this);
	}
	
	@Override
	protected void processEntity(final com.badlogic.a.a.e_2 entity, float deltaTime) {
		RegionComponent region = lootMapper.a(entity);
		// Lifetime counts down from spawn, even before landing. An entity whose lifetime has run
		// out flies to the HUD as soon as it lands.
		region.lifetime -= deltaTime;
		if (region.lifetime <= 0 && region.landed) {
			// Clearing landed makes animateToHud run only once per entity.
			region.lifetime = 0;
			region.landed = false;
			animateToHud(entity);
		}
	}

	private void animateToHud(final com.badlogic.a.a.e_2 entity) {
		ParticleEmitterComponent particle = motionMapper.a(entity);
		lootMapper.a(entity);
		float stagger = com.badlogic.gdx.math.g_2.a(0, 0.2f);
		
		// Target position: centre of the HUD box
		com.badlogic.gdx.f.a.b_2 bottomGameBlackBox = MessageDispatcher.getGame().getGameScreen().ui.bottomPanel.actor;
		position.a(bottomGameBlackBox.getX() + bottomGameBlackBox.getWidth() / 2, bottomGameBlackBox.getY() + bottomGameBlackBox.getHeight() / 2);
		// The HUD centre is passed through GameContext.unprojectPoint before it is used as the
		// move target.
		position = GameContext.unprojectPoint(position);

		// Motion sequence
		float targetX = position.d;
		float targetY = position.e;

		Actions.addAction(entity, Actions.sequence(
				Actions.delay(stagger),
				ActionFactory.createMoveEffect(targetX, targetY, 0.4f)
		));

		// This sequence starts 0.1s after the move, so the two overlap. Its final Runnable is the
		// last step for the entity.
		Actions.addAction(entity, Actions.sequence(
				Actions.delay(stagger + 0.1f),
				ActionFactory.createPairEffect(0.2f, 0.2f, 0.3f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						getEngine().b(entity);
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

	private com.badlogic.a.a.e_2 createLootEntity() {
		com.badlogic.a.a.i engine = (com.badlogic.a.a.i)getEngine();
		com.badlogic.a.a.e_2 entity = engine.d();
		RegionComponent region = engine.b(RegionComponent.class);
		ParticleEmitterComponent particle = engine.b(ParticleEmitterComponent.class);
		entity.a(region);
		entity.a(particle);
		engine.a(entity);
		return entity;
	}
	
	private void spawnLoot(LootCollection collection) {
		for (DropVO dropVO : collection.drops.values()) {
			// Only MATERIAL drops spawn entities, one per unit of amount; an amount of 0 spawns
			// none.
			if (dropVO.type == DropVO.DropItemType.MATERIAL) {
				q region = UiTextureCache.findRegion(dropVO.name);
				for (int i = 0; i < dropVO.amount; i++) {
					com.badlogic.a.a.e_2 entity = createLootEntity();
					// Every dropped material name must exist in saveData.materials.
					boolean rare = MessageDispatcher.getGame().saveData.materials.get(dropVO.name).getTags().get("rare", false);
					initLootParticle(entity, region, dropVO.name, collection.x, collection.y, rare);
				}
			}
		}
	}

	private void initLootParticle(final com.badlogic.a.a.e_2 entity, q textureRegion, String type, float x, float y, boolean rare) {
		final ParticleEmitterComponent particle = motionMapper.a(entity);
		final RegionComponent region = lootMapper.a(entity);

		// Loot scatters ±120 horizontally and ±12 vertically around the drop point.
		particle.transform.x = com.badlogic.gdx.math.g_2.a(-120, 120) + x;
		particle.transform.y = com.badlogic.gdx.math.g_2.a(-12, 12) + y;
		region.type = type;
		region.region = textureRegion;
		
		particle.transform.alpha = 0;
		particle.transform.rotation = com.badlogic.gdx.math.g_2.a(0, 360);
		particle.transform.scaleX = particle.transform.scaleY = com.badlogic.gdx.math.g_2.a(0.7f, 1.2f);
		region.lifetime = com.badlogic.gdx.math.g_2.a(2.5f, 3f);
		region.rare = rare;
		region.glowColor.a(com.badlogic.gdx.graphics.b_2.c);
		region.glowRotation = com.badlogic.gdx.math.g_2.f(360);
		region.glowColor.L = 0.9f;

		if (rare) {
			// Rare loot stays 4.5s instead of 2.5 to 3s.
			region.lifetime = 4.5f;
		}
		
		float stagger = com.badlogic.gdx.math.g_2.f(0.4f);

		Actions.addAction(entity, Actions.sequence(
				Actions.delay(stagger),
						ActionFactory.createFadeOutEffect(1f, 0.1f),
						ActionFactory.createTintEffect(particle.transform.x, particle.transform.y - 130, 1f, com.badlogic.gdx.math.e_2.P),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						// landed becomes true only after the whole drop sequence finishes. Until
						// then collectLoot skips the entity and processEntity cannot send it to
						// the HUD.
						region.landed = true;
					}
				})
		));
	}

	private void collectLoot() {
		// Landed loot gathers 130 above the camera Y, with ±10 of jitter.
		float targetY = MessageDispatcher.getGame().getCameraController().getY() + 130;

		com.badlogic.a.d.b_2<com.badlogic.a.a.e_2> entities = getEngine().a(getFamily());
		for (int i = 0; i < entities.a(); i++) {
			final com.badlogic.a.a.e_2 entity = entities.a(i);
			ParticleEmitterComponent particle = motionMapper.a(entity);
			if (lootMapper.a(entity).landed) {
				// Earlier actions are cleared so they do not compete with the new move. landed and
				// lifetime are left as they are, so the HUD flight still follows.
				Actions.removeActions(entity);

				float stagger = com.badlogic.gdx.math.g_2.f(0.3f);

				Actions.addAction(entity, Actions.sequence(
						Actions.delay(stagger),
						ActionFactory.createTintEffect(particle.transform.x,
								com.badlogic.gdx.math.g_2.a(-10.0f, 10.0f) + targetY, 1f, com.badlogic.gdx.math.e_2.P)
				));
			}
		}
	}
	
	public void render(com.badlogic.gdx.graphics.g2d.b_2 batch) {
		com.badlogic.a.d.b_2<com.badlogic.a.a.e_2> entities = getEngine().a(getFamily());
		for (int i = 0; i < entities.a(); i++) {
			com.badlogic.a.a.e_2 entity = entities.a(i);
			ParticleEmitterComponent particle = motionMapper.a(entity);
			RegionComponent region = lootMapper.a(entity);
			if (!region.rare) {
				tint.a(com.badlogic.gdx.graphics.b_2.c);
				tint.L = particle.transform.alpha;
				batch.a(tint);
				
				// The base size is 23 times scale; scale 0.7 to 1.2 gives 16.1 to 27.6.
				float size = 23f * particle.transform.scaleX;
				batch.a(region.region, particle.transform.x - (size / 2f), particle.transform.y - (size / 2f), size, size);
				
				batch.a(com.badlogic.gdx.graphics.b_2.c);
			}
		}
		
		// Additive blending for the glow behind rare loot
		for (int i = 0; i < entities.a(); i++) {
			// The blend mode changes only when there is at least one entity. With a single entity
			// it is set and restored in the same pass.
			if (i == 0) batch.a(770, 1);
			
			com.badlogic.a.a.e_2 entity = entities.a(i);
			ParticleEmitterComponent particle = motionMapper.a(entity);
			RegionComponent region = lootMapper.a(entity);
			
			// The rotation advances for every entity, rare or not.
			region.glowRotation += com.badlogic.gdx.g_2.b.e() * 50f;
			
			if (region.rare) {
				
				MainGame game = MessageDispatcher.getGame();
				game.projectManager.getTextureRegion("chest-particle-1");
                q particleLight = game.projectManager.getTextureRegion("chest-particle-2");
						
				// The glow sizes are 92 and 253 before scaling.
				float smallSize = 23f * 4f;
				float size = 23f * 11f;
				
				// The outer glow uses 0.3 of the particle alpha and the inner glow 0.55, so both
				// fade with the icon.
				region.glowColor.L = 0.3f * particle.transform.alpha;
				batch.a(region.glowColor);
				batch.a(particleLight, particle.transform.x - (size / 2f), particle.transform.y - (size / 2f), (size / 2f), (size / 2f), size, size, particle.transform.scaleX, particle.transform.scaleY, region.glowRotation + 45f);
				region.glowColor.L = 0.55f * particle.transform.alpha;
				batch.a(region.glowColor);
				batch.a(particleLight, particle.transform.x - (smallSize / 2f), particle.transform.y - (smallSize / 2f), (smallSize / 2f), (smallSize / 2f), smallSize, smallSize, particle.transform.scaleX, particle.transform.scaleY, region.glowRotation);

				batch.a(com.badlogic.gdx.graphics.b_2.c);
			}
			
			if (i == entities.a() - 1) batch.a(770, 771);
		}
		
		// Rare icons are drawn last so they sit on top of their glow.
		for (int i = 0; i < entities.a(); i++) {
			com.badlogic.a.a.e_2 entity = entities.a(i);
			ParticleEmitterComponent particle = motionMapper.a(entity);
			RegionComponent region = lootMapper.a(entity);
			if (region.rare) {
				tint.a(com.badlogic.gdx.graphics.b_2.c);
				tint.L = particle.transform.alpha;
				batch.a(tint);
				
				// Rare icons are 1.2 times larger; at scale 1 they are 27.6.
				float size = 23f * particle.transform.scaleX * 1.2f;
				batch.a(region.region, particle.transform.x - (size / 2f), particle.transform.y - (size / 2f), size, size);
				
				batch.a(com.badlogic.gdx.graphics.b_2.c);
			}
		}
	}

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[]{MessageMode.GAME};
    }
}
