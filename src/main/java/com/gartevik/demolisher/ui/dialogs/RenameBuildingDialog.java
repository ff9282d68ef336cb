/*
 * Renames a builder bot building. showRename fills the field with the current name, moves the
 * field onto the stage root, places the dialog, shows the keyboard, and opens. The edit button
 * writes the field text to the component and to gameData by the bot's index, marks the data dirty,
 * updates the building dialog, and closes. Closing sends INFO_DIALOG_CLOSED, puts the field back
 * into its container, and hides the keyboard. init must run before showRename, because showRename
 * uses the field init creates.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.components.BuilderBotComponent;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.ui.dialogs.buildings.BotBuildingDialog;
import com.gartevik.demolisher.util.FontStyles;
import com.gartevik.demolisher.util.GameContext;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

/**
 * Simple Rename Building Dialog
 */
public class RenameBuildingDialog extends BaseDialog {

	private com.badlogic.gdx.scenes.scene2d.ui.TextField nameField;
	private CompositeActor editButton;
	private CompositeActor container;
	private BuilderBotComponent buildingData;
	private BotBuildingDialog buildingDialog;

	public RenameBuildingDialog (DialogManager dialogManager, CompositeActor dialogActor) {
		super(dialogManager, dialogActor);
	}

	@Override
	public void init (CompositeActor compositeActor) {
		super.init(compositeActor);

		// INIT TEXT FIELD
		container = (CompositeActor)compositeActor.getItem("container");
		nameField = new com.badlogic.gdx.scenes.scene2d.ui.TextField("", FontStyles.createTitleLabelStyle());

		nameField.setTextFieldFilter(new com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldFilter() {
			@Override
			public boolean acceptChar (com.badlogic.gdx.scenes.scene2d.ui.TextField textField, char c) {
				// Only the length is checked: characters are accepted while the text has 10 or
				// fewer, so names can reach 11 characters.
				return nameField.getText().length() <= 10;
			}
		});

		container.addActor(nameField);
		nameField.setWidth(container.getWidth());
		nameField.setHeight(container.getHeight());
		// The field spans the container and is shifted right by one twentieth of its width.
		nameField.setX(container.getWidth() / 20);

		//CREATE EDIT BUTTON
		editButton = (CompositeActor)compositeActor.getItem("editBtn");
		editButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			@Override
			public void clicked (com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				MessageDispatcher.getGame().lifecycle.playSound("button_click");

				// The name is written to the component before gameData, and both use the same
				// text.
				buildingData.stateName = nameField.getText();
				MessageDispatcher.getGame().gameData.setBotName(buildingData.index, buildingData.stateName);
				// The data is only marked dirty here, not saved immediately.
				MessageDispatcher.getGame().dataSource.markDirty();

				// buildingDialog comes from showRename, so this click requires showRename to have
				// run first.
				buildingDialog.setBotName(buildingData.stateName);

				close();

				// turn off text input
				com.badlogic.gdx.Gdx.input.setOnscreenKeyboardVisible(false);

				if(MainGame.gameServices != null) MainGame.gameServices.refreshServices();
			}
		});
	}

	public void showRename (BuilderBotComponent data, BotBuildingDialog buildingDialog) {
		this.buildingDialog = buildingDialog;
		this.buildingData = data;

		nameField.setText(data.stateName);
		// In scene2d, adding an actor to a new parent removes it from its old one, so the field
		// leaves the container until close adds it back.
		MessageDispatcher.getGame().stage.addActor(nameField);
		// Y = stage height − actor height − 150 pixels in world units. For example, a stage of
		// 1000, an actor of 300 and an offset of 100 give Y = 600.
		setActorY((MessageDispatcher.getGame().stage.getHeight() - getActor().getHeight() - GameContext.pixelsToWorldHeight(150)));

		// turn on text input
		com.badlogic.gdx.Gdx.input.setOnscreenKeyboardVisible(true);

		super.open();
	}

	@Override
	public void close () {
		super.close();
		// Other listeners learn about the close through this message.
		MessageDispatcher.sendEmpty("INFO_DIALOG_CLOSED");
		// move the field back from the stage root into the dialog
		container.addActor(nameField);
		// turn off text input
		com.badlogic.gdx.Gdx.input.setOnscreenKeyboardVisible(false);
	}

}
