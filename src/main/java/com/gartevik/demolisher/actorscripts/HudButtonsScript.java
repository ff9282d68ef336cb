/*
 * Wires the HUD buttons, each with press feedback and a click sound: map scroll down and up, shop,
 * guild chat and log. The chat handler does the most work. It disables the chat button and tints
 * it red. On desktop it opens the guild dialog after a one-second delay. Elsewhere it needs the
 * guild feature unlocked, a non-Amazon platform, a connection and a signed-in account before
 * opening. Otherwise it starts sign-in or shows an OK dialog. init must run first, since it looks
 * up the buttons that wireButtons uses.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.gartevik.demolisher.GuildConstants;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.screen.GameScreen;
import com.gartevik.demolisher.ui.dialogs.ConfirmDialog;
import com.gartevik.demolisher.util.ActorTint;
import com.gartevik.demolisher.util.Platform;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class HudButtonsScript implements IActorScript {

	private CompositeActor root;
	private CompositeActor itemContainer;
	private CompositeActor goDownButton;
	private CompositeActor goUpButton;
	private CompositeActor shopButton;
	private CompositeActor chatButton;
	private CompositeActor logButton;
	private final GameScreen screen;
	private final MainGame game;

	public HudButtonsScript(MainGame game, GameScreen screen) {
		this.game = game;
		this.screen = screen;
	}

	@Override
	public void init(CompositeActor item) {
		this.root = item;
		itemContainer = (CompositeActor) root.getItem("itemContainer");
		

		goDownButton = root.getItem("goDownBtn", CompositeActor.class);
		goDownButton.addScript(new PressFeedbackScript());
		goUpButton = root.getItem("goUpBtn", CompositeActor.class);
		goUpButton.addScript(new PressFeedbackScript());
		shopButton = root.getItem("shopBtn", CompositeActor.class);
		shopButton.addScript(new PressFeedbackScript());
		chatButton = root.getItem("chatBtn", CompositeActor.class);
		chatButton.addScript(new PressFeedbackScript());
		logButton = root.getItem("logBtn", CompositeActor.class);
		logButton.addScript(new PressFeedbackScript());

		wireButtons();

	}

	private void wireButtons() {
		goDownButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				MessageDispatcher.getGame().lifecycle.playSound("button_click");
				screen.mapView.scrollDown();
			}
		});

		goUpButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				MessageDispatcher.getGame().lifecycle.playSound("button_click");
				screen.mapView.scrollUp();
			}
		});
		
		shopButton.addListener (new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
				super.clicked(event, x, y);
				game.dialogManager.shopDialog.open();
			}
		});
		
		chatButton.addListener (new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                // Blocks repeat taps while a branch decides. The desktop, online and offline
                // branches re-enable the button; the Amazon branch calls neither re-enable method.
                disableChatButton();
                if( Gdx.app.getType() == Application.ApplicationType.Desktop){
                    // Desktop skips the unlock, platform and sign-in checks and opens the guild
                    // dialog after a 1 s delay.
                    root.addAction(Actions.sequence(Actions.delay(1f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            game.dialogManager.guildDialog.open();
                            enableChatButton();
                        }
                    })));
                } else
                if(game.gameData.isFeatureUnlocked(GuildConstants.guildKey)) {

                    if (MessageDispatcher.getGame().platformBridge.getType() == Platform.PlatformType.Amazon) {
                        MessageDispatcher.getGame().dialogManager.infoDialog.show("Coming Soon", "Coming soon");
                    }else {

                        if (MainGame.platformBridge.isOnline()) {
                            enableChatButton();

                            boolean isLoggedIn = false;
                            // Only iOS and Android can count as logged in; any other application
                            // type leaves isLoggedIn false.
                            switch (Gdx.app.getType()) {

                                case iOS:
                                    isLoggedIn = MainGame.platformBridge.isSignedIn();
                                    break;
                                case Android:
                                    String accountName = MainGame.platformBridge.getAccountName();
                                    // A null or empty account name counts as not signed in.
                                    if(accountName!=null)
                                    {
                                        if(accountName.length() > 0)
                                            isLoggedIn = true;
                                    }
                                    break;
                                default:
                                    break;
                            }

                            if (isLoggedIn) {
                                game.dialogManager.guildDialog.open();
                            } else {
                                // canSignIn chooses between sending the SIGN_IN message and
                                // telling the player to sign in or restart the app.
                                if (game.gameData.canSignIn()) {
                                    MessageDispatcher.sendEmpty("SIGN_IN");
                                } else {
                                    game.dialogManager.okConfirmDialog.show(MessageDispatcher.localize("$CD_LBL_SIGN_IN_OR_CLOSE_APPLICATION_AND_OPEN_AGAIN"),
                                            MessageDispatcher.localize("$SIGN_IN_ERROR"),
                                            new ConfirmDialog.ConfirmCallback() {
                                                // The callback is empty, so OK only dismisses the
                                                // dialog.
                                                @Override
                                                public void onConfirm() {
                                                }
                                            });
                                }
                            }
                        } else {

                            game.dialogManager.okConfirmDialog.show(MessageDispatcher.localize("$CD_LBL_CONNECT_TO_INTERNET"),
                                    MessageDispatcher.localize("$CONNECTIVITY_ERROR"),
                                    new ConfirmDialog.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                        }
                                    });
                            enableChatButton();
                        }
                    }
                } else {
                    // While the feature is locked only touch is restored; the red tint from
                    // disableChatButton stays.
                    chatButton.setTouchable(Touchable.enabled);
                }
			}
		});

		logButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
				game.dialogManager.logDialog.open();
			}
		});
	}

	@Override
	public void act(float delta) {
	}

	@Override
	public void dispose() {
	}

    /**
     * Used together with enableChatButton so that touchability and tint always change as a pair.
     */
    private void disableChatButton() {

        chatButton.setTouchable(Touchable.disabled);
        ActorTint.tintRedRecursive(chatButton);
    }

    private void enableChatButton() {

        chatButton.setTouchable(Touchable.enabled);
        ActorTint.tintDefaultRecursive(chatButton);
    }
}
