/*
 * Lets the player change their name on the server. Opening the dialog dispatches a profile
 * request, and its listener shows the current name and enables or disables the OK button from the
 * profile's name-change count. OK sends the field text as a username change. On success the
 * listener updates the label, clears the field, stores the new name and change count in gameData,
 * saves, and hides the keyboard. Failure and cancel only log. Closing clears the field and hides
 * the keyboard.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.net.request.ChangeUsernameRequest;
import com.gartevik.demolisher.net.request.GetLocalTimeUserRequest;
import com.gartevik.demolisher.net.request.ResponseCallback;
import com.gartevik.demolisher.ui.dialogs.guild.model.PlayerProfile;
import com.gartevik.demolisher.util.ActorTint;
import com.gartevik.demolisher.util.Log2;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class ChangeNameDialog extends BaseDialog {

	/**
	 * Serves as the threshold both for the player's level in init and for the name-change count in
	 * updateOkButton.
	 */
	public final int requiredLevel = 1;
	private com.badlogic.gdx.scenes.scene2d.ui.TextField nameField;
	private CompositeActor okButton;
	private com.badlogic.gdx.scenes.scene2d.ui.Label oldNameLabel;
	private GetLocalTimeUserRequest infoListener = new GetLocalTimeUserRequest();
	private ResponseCallback userInfoListener = new ResponseCallback() {

		@Override
		public void onResult (Object data) {

			// The response is expected to be an Object array with the PlayerProfile as its first
			// element.
			Object[] value = (Object[])data;

			PlayerProfile profile = (PlayerProfile)value[0];

			oldNameLabel.setText(profile.getName());
			// A change count of 0 enables OK, and a count of 1 or more disables it.
			updateOkButton(profile.getNameChanged());

			Log2.log("user old name = ");
		}

		@Override
		public void onFailure (Object data) {
		}

		@Override
		public void onCancel (Object data) {
		}
	};
	private CompositeActor nameArea;
	private ChangeUsernameRequest changeNameRequest = new ChangeUsernameRequest();
	private ResponseCallback changeNameListener = new ResponseCallback() {

		@Override
		public void onResult (Object data) {
			PlayerProfile profile = (PlayerProfile)data;
			oldNameLabel.setText(profile.getName());
			updateOkButton(profile.getNameChanged());

			// Clears the input only after the server accepts the name.
			nameField.setText("");

			getUnderwaterGame().gameData.setPlayerName(profile.getName());
			getUnderwaterGame().gameData.setPlayerNameChangeCount(profile.getNameChanged());
			// The new name and count are persisted right away with save.
			getUnderwaterGame().dataSource.save();

			hideKeyboard();
			Log2.log("requestChangeUserNameListener okAction");
		}

		@Override
		public void onFailure (Object data) {
			Log2.log("requestChangeUserNameListener not okAction");
		}

		@Override
		public void onCancel (Object data) {
			Log2.log("requestChangeUserNameListener connection error");
		}
	};

	public ChangeNameDialog (DialogManager dialogManager, CompositeActor dialogActor) {
		super(dialogManager, dialogActor);
	}

	@Override
	public void init (CompositeActor dialogActor) {
		super.init(dialogActor);

		nameArea = (CompositeActor)dialogActor.getItem("nameArea");

		nameField = new com.badlogic.gdx.scenes.scene2d.ui.TextField("", createNameFieldStyle());

		nameField.setTextFieldFilter(new com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldFilter() {
			@Override
			public boolean acceptChar (com.badlogic.gdx.scenes.scene2d.ui.TextField textField, char c) {
				// The typed character itself is never checked, only the current length. A
				// character is accepted while the text has 15 or fewer characters, so the field
				// can reach 16: at length 15 one more character is accepted, and after that every
				// character is rejected.
				return nameField.getText().length() <= 15;
			}
		});
		nameArea.addActor(nameField);
		nameField.setWidth(nameArea.getWidth());
		nameField.setHeight(nameArea.getHeight());
		// The field spans the full area width and is shifted right by one twentieth of that width.
		nameField.setX(nameArea.getWidth() / 20);

		com.badlogic.gdx.scenes.scene2d.ui.Label changeNameInfo = (com.badlogic.gdx.scenes.scene2d.ui.Label)dialogActor.getItem("changeNameInfo");

		com.badlogic.gdx.scenes.scene2d.ui.Label dialogTitleLabel = (com.badlogic.gdx.scenes.scene2d.ui.Label)dialogActor.getItem("dialogName");
		dialogTitleLabel.setText("Change Name");

		oldNameLabel = (com.badlogic.gdx.scenes.scene2d.ui.Label)dialogActor.getItem("oldName");
		oldNameLabel.setText("");

		okButton = (CompositeActor)dialogActor.getItem("okBtn");
		okButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			@Override
			public void clicked (com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				submitName();
			}
		});

		// This sets the button state before any profile arrives. When the current level is at
		// least requiredLevel, OK stays disabled until the profile response re-evaluates it.
		if (getUnderwaterGame().gameData.getCurrentLevel() >= requiredLevel) {
			disableOkButton();
		} else {
			enableOkButton();
		}
	}

	@Override
	public void open () {
		super.open();
		// Places the dialog at 75% of the free vertical space. For example, a game height of 1000
		// and an actor height of 400 give Y = 450.
		setActorY(0.75f * (game.game.getHeight() - actor.getHeight()));
		// The request is sent after opening, so the old-name label stays blank until the response
		// arrives.
		MessageDispatcher.getGame().dispatchAction(infoListener, userInfoListener);
	}

	@Override
	public void close () {
		super.close();
		nameField.setText("");
		hideKeyboard();
	}

	private void hideKeyboard () {
		// The on-screen keyboard is hidden only on non-desktop platforms.
		if (com.badlogic.gdx.Gdx.app.getType() != com.badlogic.gdx.Application.ApplicationType.Desktop) {
			com.badlogic.gdx.Gdx.input.setOnscreenKeyboardVisible(false);
		}

		// gameServices is static and may be null, so it is checked before refreshing.
		if (MainGame.gameServices != null) {
			MainGame.gameServices.refreshServices();
		}
	}

	private void submitName () {
		// The same request object is reused for every submit; only its username is replaced.
		changeNameRequest.setNewUsername(nameField.getText());
		getUnderwaterGame().dispatchAction(changeNameRequest, changeNameListener);
	}

	private void enableOkButton () {
		okButton.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.enabled);
		ActorTint.tintDefaultRecursive(okButton);
	}

	private void disableOkButton () {
		okButton.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
		ActorTint.tintRedRecursive(okButton);
	}

	private void updateOkButton (int nameChanged) {
		if (nameChanged >= requiredLevel) {
			disableOkButton();
		} else {
			enableOkButton();
		}
	}

	com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldStyle createNameFieldStyle () {
		// Uses the project's 50-size Agency FB bitmap font with gray text. The style sets no
		// cursor, selection or background drawables.
		com.badlogic.gdx.graphics.g2d.BitmapFont font = MessageDispatcher.getGame().projectManager.getBitmapFont("Agency FB", 50);
		com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldStyle style = new com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldStyle();
		style.font = font;
		style.fontColor = com.badlogic.gdx.graphics.Color.GRAY;
		return style;
	}
}
