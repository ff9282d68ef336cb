/*
 * Configures the beam from the mining-laser spell data; on start it animates the camera with the
 * beam colour and applies a single hit right away.
 */
package com.gartevik.demolisher.logic.spell;

import com.gartevik.demolisher.core.MessageDispatcher;

public class MiningLaser extends BeamWeapon {


	@Override
	public void init() {
		// Assigned before super.init(), which reads its config values from data.
		data = MessageDispatcher.getGame().saveData.spells.get("mining-laser");
		super.init();
		duration = 0;
	}

	@Override
	public void start() {
		super.start();
		MessageDispatcher.getGame().cameraController.animateTo(color, startY, 0.1f);
		showHit();
	}



}
