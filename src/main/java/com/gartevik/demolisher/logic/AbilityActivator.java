/*
 * Turns a short tap on the mine view into casting a spell, and keeps each spell behind its own
 * cooldown. The constructor builds a gesture listener, and register() hooks it into the game
 * screen's input. On touch up, the listener picks the first filled spell slot and passes its id to
 * activate(). activate() checks the enabled flag and the cooldown start time stored in gameData,
 * records a new start time, then creates the matching spell and attaches it to the current game
 * logic. disable() turns the activator off for both taps and direct calls.
 */
package com.gartevik.demolisher.logic;

import com.badlogic.gdx.math.Vector2;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.camera.CameraModeSystem;
import com.gartevik.demolisher.input.DebugInputHandler;
import com.gartevik.demolisher.logic.spell.BombSpell;
import com.gartevik.demolisher.logic.spell.DisposableBotsSpell;
import com.gartevik.demolisher.logic.spell.ElectricChargeSpell;
import com.gartevik.demolisher.logic.spell.ElectricZapSpell;
import com.gartevik.demolisher.logic.spell.FireCannonSpell;
import com.gartevik.demolisher.logic.spell.GoldCannonSpell;
import com.gartevik.demolisher.logic.spell.GreenLaserSpell;
import com.gartevik.demolisher.logic.spell.IceCannonSpell;
import com.gartevik.demolisher.logic.spell.LaserSpell;
import com.gartevik.demolisher.logic.spell.MiningLaser;
import com.gartevik.demolisher.logic.spell.MiracleGasSpell;
import com.gartevik.demolisher.logic.spell.NanoCloudSpell;
import com.gartevik.demolisher.logic.spell.PumperBot;
import com.gartevik.demolisher.logic.spell.RepairBot;

public class AbilityActivator {
	/**
	 * Receives no input until register() adds it to the game screen's input resources.
	 */
	public DebugInputHandler.GestureListener inputListener;
	

	
	private MainGame game;


	private  boolean enabled = true;
	
	public AbilityActivator(MainGame game) {
		this.game = game;
		inputListener = new  DebugInputHandler.GestureListener() {
			// Holds the touch-down point; onTouchUp overwrites it with the down-minus-up offset,
			// so it only means something between those two calls.
			protected Vector2 touchPos = new Vector2();
			@Override
			public void onTouchDown (float x, float y) {
				touchPos.set(x, y);
			}

			@Override
			public void onTouchUp (float x, float y) {
				touchPos.sub(x, y);
				boolean isDropListVisible = game.getGameScreen().hud.dropList.isVisible();
				// Taps are ignored while the drop list is shown, while a dialog is pending, or in
				// any camera mode other than MINE.
				if (!isDropListVisible && !AbilityActivator.this.game.dialogManager.hasPendingDialogs() && AbilityActivator.this.game.getGameScreen().mapView.getMode() == CameraModeSystem.ViewMode.MINE) {
					// A move shorter than 40 units counts as a tap, not a drag. Down at (100,100)
					// and up at (120,130) gives a length of sqrt(400+900)≈36, so the spell is
					// cast.
					if (touchPos.len() < 40) {		
						// Each tap casts only the first non-null slot, checked in order 0 to 3; a
						// later slot is reached only when every earlier one is empty.
						if(AbilityActivator.this.game.gameData.getSpellSlot(0) !=null){
							AbilityActivator.this.activate(AbilityActivator.this.game.gameData.getSpellSlot(0));
						}else
						if(AbilityActivator.this.game.gameData.getSpellSlot(1) !=null){
							AbilityActivator.this.activate(AbilityActivator.this.game.gameData.getSpellSlot(1));
						}else
						if(AbilityActivator.this.game.gameData.getSpellSlot(2) !=null){
							AbilityActivator.this.activate(AbilityActivator.this.game.gameData.getSpellSlot(2));
						}
						else
						if(AbilityActivator.this.game.gameData.getSpellSlot(3) !=null){
							AbilityActivator.this.activate(AbilityActivator.this.game.gameData.getSpellSlot(3));
						}
					}
				}
			}

			@Override
			public void onDrag (Vector2 drag, float x, float y) {
			}

			@Override
			public void onKeyUp (int keycode) {

			}

			@Override
			public void onSwipe (int direction) {

			}

		};
	}

	public void register () {
		game.getGameScreen().resources.addListener(inputListener);
	}

	/**
	 * Time since the spell's stored cooldown start, in seconds; 2500 ms elapsed gives 2.5.
	 */
	public float getSecondsSince(String type){
		long timeStarted = game.gameData.getCooldownStartTime(type);
		return (System.currentTimeMillis() - timeStarted)/1000f;
	}
	public  void update (float delta) {

	}
	

	public void activate(String val){
		if(enabled) {
			long timeStarted = game.gameData.getCooldownStartTime(val);
			long timeNow = System.currentTimeMillis();
			// The cooldown is stored in seconds and turned into milliseconds to compare with the
			// timestamps. A 5 s cooldown started 4000 ms ago fails the check, and nothing happens.
			float cooldown = game.saveData.spells.get(val).getCooldown() * 1000f;
			if (cooldown <= (timeNow - timeStarted)) {
				// The start time is reset before the spell is built. This also happens for an id
				// that no branch below matches, so such an id only restarts its cooldown and hides
				// the tooltip.
				game.gameData.setCooldownStartTime(val, timeNow);

				if (val.equals("mining-laser")) {
					new MiningLaser().attach(game.getGameLogic().currentLogic);
				} else if (val.equals("disposable-bots")) {
					new DisposableBotsSpell().attach(game.getGameLogic().currentLogic);
				} else if (val.equals("pumper-bot")) {
					new PumperBot().attach(game.getGameLogic().currentLogic);
				} else if (val.equals("repair-bot")) {
					new RepairBot().attach(game.getGameLogic().currentLogic);
				} else if (val.equals("fire-cannon")) {
					new FireCannonSpell().attach(game.getGameLogic().currentLogic);
				} else if (val.equals("ice-cannon")) {
					new IceCannonSpell().attach(game.getGameLogic().currentLogic);
				} else if (val.equals("gold-cannon")) {
					new GoldCannonSpell().attach(game.getGameLogic().currentLogic);
				} else if (val.equals("nano-cloud")) {
					new NanoCloudSpell().attach(game.getGameLogic().currentLogic);
				} else if (val.equals("miracle-gas")) {
					new MiracleGasSpell().attach(game.getGameLogic().currentLogic);
				} else if (val.equals("electric-charge-fall")) {
					new ElectricChargeSpell().attach(game.getGameLogic().currentLogic);
				} else if (val.equals("electric-zap")) {
					new ElectricZapSpell().attach(game.getGameLogic().currentLogic);
				} else if (val.equals("green-laser")) {
					new GreenLaserSpell().attach(game.getGameLogic().currentLogic);
				} else if (val.equals("electricity-laser")) {
					new LaserSpell().attach(game.getGameLogic().currentLogic);
				} else if (val.equals("bomb")) {
					new BombSpell().attach(game.getGameLogic().currentLogic);
				}

				// A cast closes the main tooltip if one is set.
				if (game.soundEffects.mainTooltip != null) {
					game.soundEffects.mainTooltip.hide();
				}
			}
		}
	}

	public void disable(){
		enabled = false;
	}
	public void enable(){
		enabled = true;
	}
}
