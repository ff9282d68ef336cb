/*
 * Runs an electricity-costed lightning spell. init reads the "electricity-laser" config and caches
 * produced and used electricity. start refuses the cast when its power exceeds the surplus,
 * showing a message and a HUD usage preview. Otherwise start spawns three red bolts above the
 * camera, applies damage, and starts a particle emitter whose action sequence ends by removing it.
 * advance re-aims the lower ends of all three bolts at that emitter each frame, while onMessage
 * keeps the cached electricity amounts current and a timer restores the HUD display shortly after
 * each cast attempt.
 */
package com.gartevik.demolisher.logic.spell;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Timer;
import com.uwsoft.editor.renderer.systems.action.Actions;
import com.uwsoft.editor.renderer.systems.action.data.ActionData;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.Prefs;
import com.gartevik.demolisher.components.ActorComponent;
import com.gartevik.demolisher.components.ParticleEmitterComponent;
import com.gartevik.demolisher.effects.actions.ActionFactory;
import com.gartevik.demolisher.lightning.LightningBolt;

public class LaserSpell extends BeamWeapon implements MessageObserver {
    private Entity centerBeam;
    private Entity rightBeam;
    private float centerX;
    private float baseY;
    private int power;
    /**
     * Vertical reach of each bolt above baseY.
     */
    private float beamHeight = 520f;
    private Timer timer;
    private float delay;
    /**
     * Set in init and replaced whenever an electricity message arrives.
     */
    private Prefs electricity;
    /**
     * Cached electricity totals, truncated to int; start compares their difference against power.
     */
    private int producedElectricity;
    private int usingElectricity;
    private Color color3;

    private Entity effectEntity;
    private ParticleEmitterComponent effectComponent;
    private Entity leftBeam;

    /**
     * Registration happens at construction, before init, so amounts received in between are
     * overwritten when init re-reads them.
     */
    public LaserSpell() {
        MessageDispatcher.register(this);
    }

    @Override
    public void init() {
        data = MessageDispatcher.getGame().saveData.spells.get("electricity-laser");
        super.init();

        // power is the electricity cost of one cast; a missing node or non-integer text throws
        // during init.
        power = Integer.parseInt(data.getConfig().getChildByName("power").getText());

        // posX and posY hold the minimum and maximum damage percents here, not coordinates.
        posX = Float.parseFloat(data.getConfig().getChildByName("minDmgPercent").getText());
        posY = Float.parseFloat(data.getConfig().getChildByName("maxDmgPercent").getText());

        // How long the HUD shows a cast's projected usage before scheduleRefresh restores the
        // cached totals.
        delay = 0.2f;
        timer = new Timer();

        // Copying into a new Color keeps the shared Color.ORANGE constant unchanged when alpha is
        // lowered to 0.4.
        color3 = new Color(Color.ORANGE);
        color3.a = 0.4f;

        electricity = MessageDispatcher.getGame().getGameScreen().getBuildingLayout().variables;
        // Truncating casts: 12.7 produced becomes 12.
        producedElectricity = (int)readProduced(electricity);
        usingElectricity = (int)readUsing(electricity);
    }

    @Override
    public void start() {
        // Surplus electricity; e.g. produced 10, using 7 and power 5 give total 3, so the cast is
        // refused and the HUD previews 12 used of 10 with the flag set.
        int total = producedElectricity - usingElectricity;
        if(power > total){
            showMessage(MessageDispatcher.localize("$SPELL_TITLE_NOT_ENOUGH_ELECTRICITY"), color3, 1.25f);
            MessageDispatcher.getGame().getGameScreen().hud.electricityScript.showUsage(usingElectricity+power, producedElectricity, true);
            // Even a refused cast schedules the HUD to return to the cached figures after delay.
            scheduleRefresh();
            return;
        }

        super.start();

        // Anchors the beams 120 units above the camera's y and at the horizontal centre of the
        // viewport's world width.
        baseY = MessageDispatcher.getGame().cameraController.getY() + 120f;
        centerX = MessageDispatcher.getGame().getGameScreen().viewport.getWorldWidth() / 2f;

        // Set after super.start; this 0.4 s is the lifetime passed to all three bolts and to the
        // discharge action.
        duration = 0.4f;

        // Side bolts run from baseY + 520 down to baseY + 10, 150 units either side of centre; the
        // centre bolt reaches 20 lower, to baseY - 10.
        leftBeam = MessageDispatcher.getGame().cameraController.spawnLightning(new Vector2(centerX - 150f, baseY + beamHeight), new Vector2(centerX - 150f, baseY + 10f), duration, 5, 25, 40f, LightningBolt.BoltColor.RED);
        centerBeam = MessageDispatcher.getGame().cameraController.spawnLightning(new Vector2(centerX, baseY + beamHeight), new Vector2(centerX, baseY - 10f), duration, 5, 25, 40f, LightningBolt.BoltColor.RED);
		rightBeam = MessageDispatcher.getGame().cameraController.spawnLightning(new Vector2(centerX + 150f, baseY + beamHeight), new Vector2(centerX + 150f, baseY + 10f), duration, 5, 25, 40f, LightningBolt.BoltColor.RED);

        applyDamage();
        // The emitter starts 120 left of centre at the side bolts' foot height; advance aims the
        // bolt ends at it.
        effectEntity = ParticleEmitterComponent.createEmitter(MessageDispatcher.getGame());
        effectComponent = effectEntity.getComponent(ParticleEmitterComponent.class);
        effectComponent.emitter.x = centerX - 120f;
        effectComponent.emitter.y = baseY + 10f;

        Actions.addAction(effectEntity, createDischargeAction());

        // Shows usage including this cast's power; the refresh scheduled next reverts the display
        // using the cached totals, which only init and onMessage change.
        MessageDispatcher.getGame().getGameScreen().hud.electricityScript.updateAmounts(usingElectricity+power, producedElectricity);
        scheduleRefresh();
    }

    /**
     * Sequence of a tint effect given a point 120 right of centre over duration, then a run that
     * removes the emitter entity once that effect completes.
     */
    private ActionData createDischargeAction(){
        ActionData e = Actions.sequence(ActionFactory.createTintEffect(centerX + 120f, baseY + 10f, duration), Actions.run(new Runnable() {
            @Override
            public void run() {
                MessageDispatcher.getGame().sceneLoader.removeEntity(effectEntity);
            }
        }));
        return e;
    }

    /**
     * Looks the key up through the static Prefs method with 0f as the fallback argument.
     */
    private float readProduced(Prefs p){
        return Prefs.getValueOrDefault("producedElectricity", 0f);
    }

    private float readUsing(Prefs p){
        return Prefs.getValueOrDefault("usingElectricity", 0f);
    }

    /**
     * Queues a one-shot task on this spell's own Timer after delay; each call adds another task,
     * and start() keeps the timer running.
     */
    private void scheduleRefresh(){
        timer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                MessageDispatcher.getGame().getGameScreen().hud.electricityScript.updateAmounts(usingElectricity, producedElectricity);
            }
        }, delay);
        timer.start();
    }

    @Override
    public float advance() {
        // Bolts are null until a cast passes the electricity check; the same start sets
        // effectComponent, so it is set whenever a bolt is.
        if(centerBeam != null){
            // The centre bolt ends 20 below the emitter and the side bolts end on it, so all three
            // converge as the emitter moves.
            centerBeam.getComponent(ActorComponent.class).actor.setEndpoints(new Vector2(centerX, baseY + beamHeight), new Vector2(effectComponent.emitter.x, effectComponent.emitter.y - 20f));
        }
		if(leftBeam != null){
			leftBeam.getComponent(ActorComponent.class).actor.setEndpoints(new Vector2(centerX - 150f, baseY + beamHeight), new Vector2(effectComponent.emitter.x, effectComponent.emitter.y));
		}
		if(rightBeam != null){
			rightBeam.getComponent(ActorComponent.class).actor.setEndpoints(new Vector2(centerX + 150f, baseY + beamHeight), new Vector2(effectComponent.emitter.x, effectComponent.emitter.y));
		}

        return super.advance();
    }

    @Override
    public String[] getMessages() {
        return new String[]{
                "USING_ELECTRICITY_AMOUNT_CHANGED",
                "PRODUCED_ELECTRICITY_AMOUNT_CHANGED"
        };
    }

    @Override
    public void onMessage(String key, Object data) {
        // Both keys carry the full Prefs object, from which both amounts are re-read; a payload of
        // another type fails the cast.
        if(key .equals("USING_ELECTRICITY_AMOUNT_CHANGED") || key.equals("PRODUCED_ELECTRICITY_AMOUNT_CHANGED")){
            electricity = (Prefs)data;
            producedElectricity = (int)readProduced(electricity);
            usingElectricity = (int)readUsing(electricity);
        }
    }

    @Override
    public MessageMode[] getModes() {
        // Empty array: no modes are requested.
        return new MessageMode[0];
    }
}
