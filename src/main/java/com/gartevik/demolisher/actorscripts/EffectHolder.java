/*
 * Holds one pooled composite effect, looked up by name in the render cache. load borrows an
 * instance only when none is held, and release returns it to the pool and clears the field, so the
 * two calls must be paired. draw passes the held instance on without checking it, so it needs load
 * to have run first. recordUse adds one use of the effect and saves.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.Gdx;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.render.scene.CompositeInstance;
import com.gartevik.demolisher.render.scene.CompositeItem;

public class EffectHolder {
	CompositeItem emitter;
	private MainGame game;
	protected CompositeInstance effect = null;
	private String effectName;

	public EffectHolder(MainGame game, String effectName) {
		this.game = game;

		this.effectName = effectName;
	}

	public void load() {
		if (effect == null) {
			effect = game.renderCache.getCompositePool(effectName).obtainInstance();
		}
	}

	public void release() {
		if (effect != null) {
			game.renderCache.getCompositePool(effectName).free(effect);
			effect = null;
		}
	}

	public void draw(float preX, float preY) {
		game.gameWorld.overlayEffect.draw(effect, preX, preY, Gdx.graphics.getDeltaTime());

	}

	public void update() {
		if (effect != null) {
			for (String id : effect.itemStates.keySet()) {
				emitter = effect.getItem(id);
				// An item tagged "visible" keeps whatever state it already has. Any other item is
				// shown only while the player owns more than zero of the material with the item's
				// id. The false argument makes contains compare with equals.
				if (!emitter.tags.contains("visible", false)) {
					if (game.gameData.getMaterialAmount(id) > 0) {
						effect.getItemState(id).visible = true;
					} else {
						effect.getItemState(id).visible = false;
					}
				}
			}
		}
	}

	public void recordUse() {
		game.gameData.addUse(effectName, 1);
		game.dataSource.save();
	}
}
