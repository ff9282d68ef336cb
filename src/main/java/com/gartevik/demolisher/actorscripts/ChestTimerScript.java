/*
 * Runs a clickable prompt that slides in from the left after a delay, stays on screen for a while,
 * then slides back out and waits again. init hides the actor and wires a click that hides it and
 * opens the video chest dialog. The first show is scheduled only when game data reports the chest
 * ask as available. show and hide drive each other through one shared Timer: show schedules a
 * hide, hide schedules a show, and each scheduling call clears pending tasks first, so only one
 * task is ever waiting. Both delays grow by 20% each cycle.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.util.GameContext;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class ChestTimerScript implements MessageObserver, IActorScript {
    private final MainGame game;
    private CompositeActor actor;
    private Timer timer;
    /**
     * Seconds until the next show; each scheduleShow uses it and then replaces it with
     * showDelayMax, so the delays run 15, 150, 180, 216 and so on.
     */
    private float showDelay = 15;
    private float showDelayMax = 60*2.5f;
    /**
     * Seconds the prompt stays before hiding; by the same shift the delays run 20, 20, 24, 28.8
     * and so on.
     */
    private float hideDelay = 20;
    private float hideDelayMax = 20;


    public ChestTimerScript(final MainGame game) {
        this.game = game;
        MessageDispatcher.register(this);
    }

    @Override
    public void init(CompositeActor item) {
        actor = item;
        actor.setVisible(false);
        // Created here, so scheduleShow and scheduleHide must not run before init.
        timer = new Timer();
        actor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                // hide also schedules the next show, so a click ends this appearance but keeps the
                // cycle going.
                hide();
                game.dialogManager.videoChestDialog.open();
            }
        });

        Label lbl = actor.getItem("lbl", Label.class);
        lbl.setWrap(true);
        lbl.setText(MessageDispatcher.localize("$CD_FREE_CHEST_ASK"));

        if(game.gameData.isChestAskAvailable()){
            scheduleShow();
        } else {
            // No show is scheduled in this case; if scheduleShow is called later, its first wait
            // is 180 seconds instead of 15.
            showDelay = 60*3;
        }

    }

    public void scheduleShow() {
        // Clearing first cancels a pending hide, so a show and a hide are never both queued.
        timer.clear();
        timer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                show();
            }
        }, showDelay);
        showDelay = showDelayMax;
        showDelayMax *= 1.2f;

    }

    private void scheduleHide() {
        timer.clear();
        timer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                hide();
            }
        }, hideDelay);
        hideDelay = hideDelayMax;
        hideDelayMax *= 1.2f;
    }

    @Override
    public void act(float delta) {

    }

    @Override
    public void dispose() {

    }

    @Override
    public String[] getMessages() {
        return new String[0];
    }

    @Override
    public void onMessage(String message, Object data) {

    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[]{MessageMode.GAME};
    }

    public void show() {
        // The slide-in runs only when a rewarded video is available, the scheduler has no
        // "chestVideoTimerName" timer and the high-spender probability is below 1; otherwise the
        // actor becomes visible at whatever x it already has.
        actor.setVisible(true);
        if (MainGame.platformBridge.isRewardedVideoAvailable() && !game.gameData.getScheduler().hasTimer("chestVideoTimerName") && game.missionManager.predictedStats.highSpenderProbability < 1) {
            actor.clearActions();
            // Places the prompt a 30-pixel gap below the HUD top panel, converted to world units.
            actor.setY(game.getGameScreen().hud.topPanel.getY() - actor.getHeight() - GameContext.pixelsToWorldHeight(30));
            // The whoosh plays 0.4 s into the 1 s swing move to x = 15 px, because the two run in
            // parallel.
            actor.addAction(Actions.sequence(Actions.parallel(
                    Actions.sequence(
                            Actions.delay(0.4f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // The action can run before the lifecycle exists, so it is
                                    // created on demand before the sound plays.
                                    if (game.lifecycle == null) game.initLifecycle();
                                    game.lifecycle.playSound("whoosh_short");
                                }
                            })
                    )
                    ,
                    Actions.moveTo(GameContext.pixelsToWorldWidth(15), actor.getY(), 1f, Interpolation.swing)
            )));
        }

        // The hide is scheduled even when the slide-in was skipped, so the cycle continues either
        // way.
        scheduleHide();
        // On tablets the settings menu is hidden while the prompt shows; hide shows it again.
        if(game.getGameScreen().hud.settingsMenu != null && game.deviceType == MainGame.ScreenType.TABLET){
            game.getGameScreen().hud.settingsMenu.setShown(false);
        }
    }

    public void hide() {
        actor.clearActions();
        // Slides to x = -200 px. The trailing run is outside the parallel block, so the actor
        // becomes invisible only after the full 1 s move ends.
        actor.addAction(Actions.sequence(Actions.parallel(
                Actions.sequence(
                        Actions.delay(0.4f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                if (game.lifecycle == null) game.initLifecycle();
                                game.lifecycle.playSound("whoosh_short");
                            }
                        })
                )
                ,
                Actions.moveTo(GameContext.pixelsToWorldWidth(-200), actor.getY(), 1f, Interpolation.swing)
        ), Actions.run(new Runnable() {
            @Override
            public void run() {
                actor.setVisible(false);
            }
        })

        ));
        scheduleShow();
        if(game.getGameScreen().hud.settingsMenu != null&& game.deviceType == MainGame.ScreenType.TABLET){
            game.getGameScreen().hud.settingsMenu.setShown(true);
        }
    }

}
