/*
 * Displays tutorial messages in a panel with a bot, an optional button and an optional arrow aimed
 * at an anchor actor. show lays out the panel from a TutorialMessage and attaches it to the stage
 * or the HUD tutorial container. For a positive duration, it asks the TutorialManager to refresh
 * after that delay. act re-aims the arrow every frame while the message has an anchor. A button
 * click, or a MODE_TARGETED message leaving the rooftop, advances the manager, and hide detaches
 * everything.
 */
package com.gartevik.demolisher.actorscripts;

import static com.gartevik.demolisher.util.GameContext.pixelsToWorldHeight;
import static com.gartevik.demolisher.util.GameContext.pixelsToWorldWidth;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.actions.Action;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.camera.CameraModeSystem.ViewMode;
import com.gartevik.demolisher.ui.SpineActor;
import com.gartevik.demolisher.ui.dialogs.tutorial.TutorialManager;
import com.gartevik.demolisher.ui.dialogs.tutorial.TutorialManager.TutorialMessage;
import com.gartevik.demolisher.util.Log2;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class TutorialHelperScript implements MessageObserver, IActorScript {
	
	protected SpineActor botPanel;
    /**
     * Set by layoutMessage. act dereferences it, so act must not run before the first show, and
     * onMessage ignores messages until then.
     */
    public TutorialMessage dialogState;
	private CompositeActor root;
	private CompositeActor button;
	private ClickListener buttonListener;
	/**
	 * Added to every direction angle computed in pointArrowAt before it is applied as the arrow's
	 * rotation.
	 */
	private float arrowAngle = -90;
	private boolean helperShown = false;
	/**
	 * These vectors are reused by pointArrowAt on every frame instead of being allocated.
	 */
	private Vector2 stageCenter = new Vector2();
	private Vector2 screenPoint = new Vector2();
	private Vector2 direction = new Vector2();
	private MainGame game;
	private Actor helperArrow;
	private TutorialManager dialog;
	
	private Vector2 parentStagePoint = new Vector2();
	
	public TutorialHelperScript(MainGame game, TutorialManager dialog, Actor helperArrow) {
		MessageDispatcher.register(this);
		this.game = game;
		this.helperArrow = helperArrow;
		this.dialog = dialog;
	}

	@Override
	public void init(CompositeActor item) {
		this.root = item;
		botPanel = (SpineActor) root.getItem("bot");
        button = (CompositeActor) root.getItem("btn");
	}

	@Override
	public void act(float delta) {
		if (dialogState.anchor != null) {
			pointArrowAt(dialogState.anchor);
		}
	}

	@Override
	public void dispose() {
		
	}
	
	public void layoutMessage(TutorialMessage data) {
        Image bg = root.getItem("bg", Image.class);
        Label label = (Label) root.getItem("lbl");
        CompositeActor button = (CompositeActor) root.getItem("btn");

        float gap = pixelsToWorldHeight(10);
        float height = 0;

        dialogState = data;
        // Centers the panel horizontally and places it 250 pixels above the vertical center,
        // shifted by the message offset.
        root.setX(game.stage.getWidth()/2f - root.getWidth()/2f);
        root.setY(game.stage.getHeight() / 2f - root.getHeight()/2f + dialogState.offset + pixelsToWorldHeight(250));

        // In libGDX Align values, 8 is left, 1 is center, and 3 is center combined with top.
        label.setAlignment(8);
        label.setText(dialogState.text);
        label.setWrap(true);
        // validate lays out the wrapped text so that getPrefHeight reflects its line count.
        label.validate();

        // height stacks a gap, the label, an optional gap plus button, and a final gap. With gap
        // 10, label 60 and button 40, it ends at 130.
        height += gap;

        // Height grows by the larger of label.getPrefHeight() and the label's own height, and the label is
        // given a different argument in each case.
        if (label.getPrefHeight() < label.getHeight()) {
            height += label.getHeight();
            label.setAlignment(1);
        } else {
            height += label.getPrefHeight();
            label.setAlignment(3);
        }
        
        botPanel.playAnimation(dialogState.style);
        botPanel.setX(pixelsToWorldWidth(30));
        // forceShow hides the bot and background, leaving only the text and any button.
        if (dialogState.forceShow) {
            //hide dialog
            botPanel.setVisible(false);
            bg.setVisible(false);
        } else {
            botPanel.setVisible(true);
            bg.setVisible(true);
        }

        if (dialogState.persistent) {
            bindButton(dialogState.sound);
            showButton();
            // The button's top is placed height below the label's top, which is one gap plus the
            // counted label height.
            button.setY(label.getY() + label.getHeight() - height - button.getHeight());
            height += gap + button.getHeight();
        } else {
            hideButton();
        }

        height += gap;
        bg.setHeight(height);
        // Puts the background's top one gap above the label's top.
        bg.setY(label.getY() + label.getHeight() - height + gap);
    }
	
	public void show(final TutorialMessage data) {
		game.gameData.addHelperLog(data.text);
		layoutMessage(data);
		// The guard limits the appear sound and the re-parenting to the first show after a hide.
		if(helperShown == false) {
			showGroup();
		}
        if (dialogState.anchor != null) {
            showArrow();
        }
        // hide clears root's actions, which cancels a pending refresh.
        if (dialogState.duration > 0) {
        	root.addAction(Actions.sequence(
        			Actions.delay(dialogState.duration), 
        			Actions.run(new Runnable() {
						@Override
						public void run() {
							Log2.log("hide with action ", root.getListeners().size);
							dialog.refresh();
						}
					})));
        }
	}

    private void showArrow() {
        pointArrowAt(dialogState.anchor);
        // The arrow joins the same parent as root, as chosen in showGroup.
        if (dialogState.centered) {
        	game.stage.addActor(helperArrow);
        } else {
        	game.getGameScreen().hud.tutorialContainer.addActor(helperArrow);
        }
    }

    private void pointArrowAt(Actor anchor) {
		Vector2 center = stageCenter;
        center.set(anchor.getWidth() / 2f, anchor.getHeight() / 2f);
        // An anchor that has left the stage (a closed dialog's) hides the arrow, as one off the
        // viewport does.
        if (anchor.getStage() == null) {
        	helperArrow.setVisible(false);
        	return;
        }
        Vector2 center2 = anchor.localToStageCoordinates(center);
        parentStagePoint = anchor.getParent().localToStageCoordinates(new Vector2(0,0));
        
        if(center2.x < 0 || center2.x > game.stage.getWidth() || center2.y < 0 || center2.y > game.stage.getHeight()) {
        	helperArrow.setVisible(false);
        	return;
        }
        
        helperArrow.setVisible(true);
        
        // The viewport is split into a three-by-three grid of cells.
        float quadWidth = game.stage.getWidth() / 3;
        float quadHeight = game.stage.getHeight() / 3;

        float attachOffset = pixelsToWorldWidth(130);

        screenPoint.set(center2);
        // An on-screen point scaled by a third of the viewport falls in 0..3 on each axis. After
        // MathUtils.floor, minus 1 measures it from the middle third.
        screenPoint.scl(1f/quadWidth,1f/quadHeight);
        screenPoint.x = MathUtils.floor(screenPoint.x);
        screenPoint.y = MathUtils.floor(screenPoint.y);

        // direction points from the middle cell toward the anchor's cell. An anchor in the
        // top-right cell gives (1,1) and 45 degrees; one in the middle cell gives (0,0) and 0
        // degrees.
        direction.set(screenPoint.x-1, screenPoint.y-1);
        float angleRad = direction.angle();

        // Offset position to define arrows origin point
        screenPoint.set(center2.x - MathUtils.cosDeg(angleRad) * attachOffset, center2.y - MathUtils.sinDeg(angleRad) * attachOffset);

        //now make helper always point at the anchor
        direction.set(center2.x-screenPoint.x, center2.y-screenPoint.y);

        float arrowAngleRad = direction.angle();

        // In the top-right case, the arrow sits 130 pixels down and to the left of the anchor's
        // center. The angle to the anchor is 45 degrees before arrowAngle is added.
        helperArrow.setPosition(screenPoint.x, screenPoint.y);
        helperArrow.setRotation(arrowAngleRad + arrowAngle);
	}

	private void showGroup() {
		helperShown = true;
		MessageDispatcher.getGame().lifecycle.playSound("helper_dialog_appear");
		
		if (dialogState.centered)
			game.stage.addActor(root);
		else
			game.getGameScreen().hud.tutorialContainer.addActor(root);
	}
	
	public void hide() {
		// Clearing actions cancels a pending duration refresh, and clearing listeners removes any
		// on root. helperShown is reset so the next show re-adds root.
		root.clearActions();
        root.clearListeners();
		root.remove();
		helperArrow.remove();
        game.getGameScreen().hud.tutorialContainer.setTouchable(Touchable.disabled);
		helperShown = false;
	}
	
	public boolean isShown() {
		return helperShown;
	}

    public void showButton() {
        button.setVisible(true);
        button.getItem("text", Label.class).setText(dialogState.imageName);
    }

    public void hideButton() {
        button.setVisible(false);
    }

    public void bindButton(final Action action) {
        // Clicks need the HUD tutorial container to be touchable; both the click and hide turn it
        // off again.
        game.getGameScreen().hud.tutorialContainer.setTouchable(Touchable.enabled);
        // The previous listener is removed, so each click runs only the latest action.
        if (buttonListener != null) {
            button.removeListener(buttonListener);
        }
        buttonListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                game.getGameScreen().hud.tutorialContainer.setTouchable(Touchable.disabled);
                game.getGameScreen().hud.show();
                action.execute();
                // The manager advances only while it is active.
                if(dialog.active){
                    dialog.advance();
                }
            }
        };
        button.addListener(buttonListener);
    }

    @Override
	public String[] getMessages() {
		return new String[] {
			"MODE_TARGETED"
		};
	}

	@Override
	public void onMessage(String message, Object data) {
		if (dialogState == null) return;
		
		if (message.equals("MODE_TARGETED") && dialogState.soundName!=null) {
			// Only a rooftopLeft message reacts: leaving ROOFTOP for any other mode advances the
			// tutorial.
			if (dialogState.soundName.equals("rooftopLeft")) {
				ViewMode newMode = (ViewMode) data;
				if (newMode != ViewMode.ROOFTOP) {
					dialog.advance();
					return;
				}
			}
		}
	}

	@Override
	public MessageMode[] getModes() {
		return new MessageMode[0];
	}
}
