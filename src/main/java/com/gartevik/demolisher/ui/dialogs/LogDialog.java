/*
 * A three-tab log shown in one scrolling table: quick notifications on tab 0, helper messages on
 * tab 1 and found tapes on tab 2. init stacks the tab bar, header, scroll pane and footer in the
 * inherited layout and selects tab 0. open re-renders the selected tab, so entries added since the
 * last open appear. Each tab method clears logTable and rebuilds its rows from game data.
 * Notification and helper rows are listed last-stored first, and tape rows in stored order. Each
 * tape row gets a button that either opens a video link or shows the tape text in the info dialog.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.actorscripts.ScaledButton;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.HelperLogData;
import com.gartevik.demolisher.data.vo.QuickNotificationLogData;
import com.gartevik.demolisher.data.vo.TapeData;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.ui.tabs.TabGroup;
import com.gartevik.demolisher.ui.tabs.TabListener;
import com.gartevik.demolisher.util.Log2;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class LogDialog extends HeaderDialog {
	private CompositeActor tabs;
	private TabGroup<ScaledButton> tabBar;
	private com.badlogic.gdx.scenes.scene2d.ui.Table logTable;
	private com.badlogic.gdx.scenes.scene2d.ui.ScrollPane scrollPane;
	private CompositeActor footer;
	private CompositeActor header;

	public LogDialog(DialogManager dialogManager, CompositeActor actor) {
		super(dialogManager, actor, false);
	}

	@Override
	public void init(CompositeActor actor) {
		super.init(actor);

		tabs = (CompositeActor) rootActor.getItem("tabs");
		// The tab group wraps the children of the "tabs" actor as ScaledButton, and its listener
		// routes every selection to showTab.
		tabBar = new TabGroup<ScaledButton>(tabs, ScaledButton.class);
		tabBar.setListener(new TabListener() {
			@Override
			public void onTabSelected(int index) {
				showTab(index);
			}
		});
		layout.add(tabs).top().padTop(15);
		layout.row();

		((CompositeActor) layout.getCell(tabs).getActor()).setZIndex(2);
		layout.row();

		header = rootActor.getItem("header", CompositeActor.class);
		layout.row();
		layout.add(header).bottom();
		layout.row();

		logTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();

		// Rows stack from the top of the table with 50 units of padding on each side.
		logTable.top().pad(50);

		scrollPane = new com.badlogic.gdx.scenes.scene2d.ui.ScrollPane(logTable);


		// The scroll pane takes the leftover vertical space between the header and the footer.
		layout.add(scrollPane).fill().expandY().bottom().padTop(10);

		((com.badlogic.gdx.scenes.scene2d.ui.ScrollPane) layout.getCell(scrollPane).getActor())
				.setZIndex(0);

		// Only the selection index is relied on here; open later reads it back through
		// getSelectedIndex and renders that tab.
		tabBar.selectTab(0);



		layout.row();

		footer = rootActor.getItem("footer", CompositeActor.class);
		layout.row();
		layout.add(footer).bottom();

		footer.getItem("backBtn", CompositeActor.class).addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// The lifecycle is created on demand so that playing the click sound does not meet
				// a null lifecycle.
				if(MessageDispatcher.getGame().lifecycle == null) {
					MessageDispatcher.getGame().initLifecycle();
				}
				MessageDispatcher.getGame().lifecycle.playSound("button_click");
				close();
			}
		});
	}

	@Override
	public void open() {
		super.open();
		// Re-rendering on every open refreshes the rows from the current game data.
		showTab(tabBar.getSelectedIndex());
	}

	private void showTab(int tabIndex) {
		// An index outside 0 to 2 leaves the table as it was.
		switch (tabIndex) {
			case 0:
				buildHeader();
				break;
			case 1:
				showHelperTab();
				break;
			case 2:
				showTapeTab();
				break;
		}
	}

	/**
	 * Fills the table for tab 0; a null notification log leaves it empty after the clear.
	 */
	private void buildHeader() {
		Log2.log("tab ", 0);
		logTable.clear();

		Array<QuickNotificationLogData> log = getUnderwaterGame().gameData.getQuickNotificationLog();
		if (log != null) {
			// Walking backwards lists the last stored notification at the top.
			for (int i = log.size - 1; i >= 0; i--) {
				QuickNotificationLogData data = log.get(i);

				CompositeActor qBox = getUnderwaterGame().stage.createActor("quickNotificationBox");
				com.badlogic.gdx.scenes.scene2d.ui.Label label = qBox.getItem("text", com.badlogic.gdx.scenes.scene2d.ui.Label.class);
				label.setText(data.getText());
				com.badlogic.gdx.scenes.scene2d.ui.Image img = (com.badlogic.gdx.scenes.scene2d.ui.Image) qBox.getItem("img");
				TextureRegion region = getUnderwaterGame().projectManager.getTextureRegion(data.getIconRegionName());

				// Type 0 icons are drawn at 40% of their region size, e.g. a 100x80 region becomes
				// 40x32, while every other type keeps full size.
				float scale = data.type == 0 ? 0.4f : 1;
				img.setWidth(region.getRegionWidth() * scale);
				img.setHeight(region.getRegionHeight() * scale);

				img.setOrigin(1);
				img.setDrawable(new TextureRegionDrawable(region));

				logTable.add(qBox).padBottom(15);
				logTable.row();
			}
		}


	}

	/**
	 * Unlike the notification log, the helper log is iterated without a null check, newest last
	 * entry first.
	 */
	private void showHelperTab() {
		Log2.log("tab ", 1);
		logTable.clear();


		Array<HelperLogData> helpers = getUnderwaterGame().gameData.getHelperLog();

		for (int i = helpers.size - 1; i >= 0; i--) {
			HelperLogData data = helpers.get(i);

			CompositeActor helperBox = getUnderwaterGame().stage.createActor("helperBox");
			com.badlogic.gdx.scenes.scene2d.ui.Label textLbl = helperBox.getItem("text", com.badlogic.gdx.scenes.scene2d.ui.Label.class);
			textLbl.setText(data.text);
			textLbl.setWrap(true);
			logTable.add(helperBox).padBottom(15);
			logTable.row();

		}
	}

	private void showTapeTab() {
		Log2.log("tab ", 2);

		logTable.clear();

		Array<TapeData> tapes = getUnderwaterGame().gameData.getFoundTapes();

		// Tapes keep their stored order, and null slots are skipped, so no box is created for
		// them.
		for (int i = 0; i < tapes.size; i++) {
			// Declared final so that the row's click listener can read it later.
			final TapeData tape = tapes.get(i);
			if(tape == null) continue;

			CompositeActor tapeBox = getUnderwaterGame().stage.createActor("tapeBox");
			com.badlogic.gdx.scenes.scene2d.ui.Label textLbl = tapeBox.getItem("text", com.badlogic.gdx.scenes.scene2d.ui.Label.class);

			textLbl.setText(tape.title);
			textLbl.setWrap(true);

			CompositeActor btn = tapeBox.getItem("btn", CompositeActor.class);
			com.badlogic.gdx.scenes.scene2d.ui.Label btnTextLbl = btn.getItem("text", com.badlogic.gdx.scenes.scene2d.ui.Label.class);
			String region = "";
			// The tape type picks both the row icon and the button caption.
			if (tape.type.equals(TapeData.TapeType.VIDEO)) {
				region  = "ui-log-video-icon";
				btnTextLbl.setText("WATCH");
			} else {
				region  = "ui-log-cassete-icon";
				btnTextLbl.setText("READ");
			}

			TextureRegion tapeImageRegion = getUnderwaterGame().projectManager.getTextureRegion(region);

			com.badlogic.gdx.scenes.scene2d.ui.Image img = tapeBox.getItem("img", com.badlogic.gdx.scenes.scene2d.ui.Image.class);

			img.setWidth(tapeImageRegion.getRegionWidth() * 1);
			img.setHeight(tapeImageRegion.getRegionHeight() * 1);

			img.setOrigin(1);
			img.setDrawable(new TextureRegionDrawable(tapeImageRegion));

			// A new listener is attached for each row; the rows are discarded by the next clear,
			// so listeners do not pile up on one actor.
			btn.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					if(MessageDispatcher.getGame().lifecycle == null) {
						MessageDispatcher.getGame().initLifecycle();
					}
					MessageDispatcher.getGame().lifecycle.playSound("button_click");

					if (tape.type.equals(TapeData.TapeType.VIDEO)) {
						// Video tapes open their link through the tracker, and other tapes show
						// their text in the info dialog titled with the tape title.
						getUnderwaterGame().tracker.openUrl(tape.videoUrl);
					} else {
						getUnderwaterGame().dialogManager.infoDialog.show(tape.text, tape.title);
					}
				}
			});

			logTable.add(tapeBox).padBottom(15);
			logTable.row();
		}
	}

}
