/*
 * Adds speech to a spell-based miniboss: on each reset in mine view, it waits 3 s and then shows
 * one of four localized phrases, picked at random, on the HUD for 3 s. All other behaviour comes
 * from SpineSpell. A temporary entity hosts the delayed action and removes itself right after the
 * phrase is shown.
 */
package com.gartevik.demolisher.logic.boss2;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.camera.CameraModeSystem;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.logic.boss.SpineSpell;
import com.gartevik.demolisher.util.GameContext;
import com.uwsoft.editor.renderer.systems.action.Actions;

public class GoldMinibossTalk extends SpineSpell {
    Array<String> phrases= new Array<String>();

    public GoldMinibossTalk(MainGame game) {
        super(game);

        phrases.add("$GOLD_MINIBOSS_PHRASE_1");
        phrases.add("$GOLD_MINIBOSS_PHRASE_2");
        phrases.add("$GOLD_MINIBOSS_PHRASE_3");
        phrases.add("$GOLD_MINIBOSS_PHRASE_4");
    }

    @Override
    public void reset(int index) {
        super.reset(index);

        // No phrase is scheduled when reset happens outside mine view.
        if (game.getGameScreen().mapView.getMode().equals(CameraModeSystem.ViewMode.MINE)) {
            final Entity entity = game.sceneLoader.createEntity();
            game.sceneLoader.addEntity(entity);
            Actions.addAction(entity, Actions.sequence(
                    Actions.delay(3f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // The phrase is picked anew each time from the four keys; the offset
                            // of 20 by 50 pixels is converted to world units.
                            game.getGameScreen().hud.showPhrase(MessageDispatcher.localize(phrases.random()),3f, GameContext.pixelsToWorldWidth(20f),GameContext.pixelsToWorldHeight(50));
                        }
                    }),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                  game.sceneLoader.removeEntity(entity);
                        }
                    })
            ));
        }
    }

}
