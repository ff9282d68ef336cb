/*
 * Fires a single lightning zap that costs a configured material. init sets a 0.2 s duration and
 * reads the material id and count from config. start fires only when the player holds enough of
 * the material, deducting the cost before the base start. The bolt's lifetime, segments, spread,
 * width and colour come from protected fields, and advance re-anchors the bolt to the scroll
 * offset every frame.
 */
package com.gartevik.demolisher.logic.spell;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.components.ActorComponent;
import com.gartevik.demolisher.lightning.LightningBolt;

public class ZapSpell extends BeamWeapon {

	protected String titleKey;
	protected float lifetime;
	protected int segments;
	protected int spread;
	protected float width;
	protected LightningBolt.BoltColor color2;

	private Color tint;
	private int materialCount;
	private String materialId;

	private Entity beam = null;
	/**
	 * Ashley mapper that fetches the beam's ActorComponent without a per-call lookup by class.
	 */
	private ComponentMapper<ActorComponent> beamMapper = ComponentMapper.getFor(ActorComponent.class);
	private Vector2 start = new Vector2();
	private Vector2 end = new Vector2();

	@Override
	public void init() {
		super.init();

		duration = 0.2f;
		// Count comes from the material node's count attribute, defaulting to "1".
		materialCount = Integer.parseInt(data.getConfig().getChildByName("material").getAttribute("count", "1"));
        materialId = data.getConfig().getChildByName("material").getText();

		tint = new Color(Color.ORANGE);
		tint.a = 0.4f;

        persistent = true;
	}

	@Override
	public void start() {

		long c = MessageDispatcher.getGame().gameData.getMaterialAmount(materialId);
		// Example: with 2 held and 3 required, the message shows and nothing is deducted or
		// spawned.
		if(c < materialCount){
			showMessage(MessageDispatcher.localize(titleKey), tint, 1.25f);
			return;
		}
		// The cost is deducted before super.start and before the beam spawns.
		MessageDispatcher.getGame().gameData.removeMaterial(materialId, materialCount);

		super.start();

		MessageDispatcher.getGame().lifecycle.playSound("electric_zap", MessageDispatcher.getGame().cameraController.getY(), 0.2f);

		float centerX = MessageDispatcher.getGame().getGameScreen().viewport.getWorldWidth() / 2f;

		// random roll whose result is not used
		if (MathUtils.random(0, 100) < 40) {
		}

		// The bolt spans from 520 units above startY down to startY at the centre of the screen.
		start.set(centerX, startY + 520f);
		end.set(centerX, startY);		
		beam = MessageDispatcher.getGame().cameraController.spawnLightning(start, end, lifetime, segments, spread, width, color2);
		// Forces full opacity on the new bolt's actor.
		beamMapper.get(beam).actor.setAlpha(1f);
		showHit();
	}

	@Override
	public float advance() {
		if (beam != null) {
			// Each frame re-anchors the bolt to the scroll offset plus 120, so it follows
			// scrolling rather than startY.
			float baseY = MessageDispatcher.getGame().getGameLogic().getScrollOffset() + 120f;
            float centerX = MessageDispatcher.getGame().getGameScreen().viewport.getWorldWidth() / 2f;

            start.set(centerX, baseY + 520f);
            end.set(centerX, baseY);
            beamMapper.get(beam).actor.setEndpoints(start, end);
		}
		return super.advance();
	}
}
