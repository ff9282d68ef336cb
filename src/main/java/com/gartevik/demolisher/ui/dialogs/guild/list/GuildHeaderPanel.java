/*
 * Fills the guild dialog's header with the guild name, badge, member and online counts, level and
 * experience bar. init builds the header actor from the owner's guild info and creates the labels,
 * so it must run before refresh. applyUpdate and refreshCached do nothing until init has finished.
 * Cached values mirror what the labels show, so refreshCached can redraw them, and applyUpdate
 * copies each change back into the owner's guild info.
 */
package com.gartevik.demolisher.ui.dialogs.guild.list;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.gartevik.demolisher.actorscripts.PressFeedbackScript;
import com.gartevik.demolisher.actorscripts.ProgressBarScript;
import com.gartevik.demolisher.chat.GuildInfo;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.BageVO;
import com.gartevik.demolisher.ui.dialogs.guild.GuildDialog;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class GuildHeaderPanel {

	private final GuildDialog owner;

	private CompositeActor headerContainer;

	private com.badlogic.gdx.scenes.scene2d.ui.Label nameLabel;
	private com.badlogic.gdx.scenes.scene2d.ui.Label membersLabel;
	private com.badlogic.gdx.scenes.scene2d.ui.Label onlineLabel;
	private com.badlogic.gdx.scenes.scene2d.ui.Label levelLabel;
	private ProgressBarScript levelBarScript;
	private com.badlogic.gdx.scenes.scene2d.ui.Image flagImage;

	/**
	 * Set at the end of init; it guards applyUpdate and refreshCached against labels that are not
	 * yet created.
	 */
	private boolean initialized;

	/**
	 * Values last shown in the labels, in order: level, member limit, online count, experience and
	 * its maximum, and member count.
	 */
	private int currentValue;
	private int maxMembers;
	private int onlineCount;
	private int progressValue;
	private int progressMax;
	private int memberCount;


	public GuildHeaderPanel(GuildDialog dialog){
		owner = dialog;
		headerContainer = dialog.header;
	}

	public void init(){

		CompositeActor headerActor = MessageDispatcher.getGame().stage.createActor("guildNameHeader");
		headerContainer.addActor(headerActor);
		// The header container takes the actor's height, and the dialog table is invalidated so it
		// lays out again around the header.
		headerContainer.setHeight(headerActor.getHeight());
		owner.guildTable.invalidate();

		levelBarScript = new ProgressBarScript(MessageDispatcher.getGame(), ProgressBarScript.BarColor.BLUE);
		((CompositeActor) headerActor.getItem("progressBar")).addScript(levelBarScript);

		flagImage = (com.badlogic.gdx.scenes.scene2d.ui.Image) ((CompositeActor) headerActor.getItem("flagHolder")).getItem("img") ;
		nameLabel = (com.badlogic.gdx.scenes.scene2d.ui.Label) headerActor.getItem("guildName");
		membersLabel = (com.badlogic.gdx.scenes.scene2d.ui.Label) headerActor.getItem("membersCount");
		onlineLabel = (com.badlogic.gdx.scenes.scene2d.ui.Label) headerActor.getItem("onlineMembersCount");
		levelLabel = (com.badlogic.gdx.scenes.scene2d.ui.Label) headerActor.getItem("levelLbl");

		CompositeActor guildInfoBtn = (CompositeActor) headerActor.getItem("guildInfoBtn");
		guildInfoBtn.addScript(new PressFeedbackScript());
		guildInfoBtn.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent actor, float x, float y) {
				super.clicked(actor, x, y);
				MessageDispatcher.getGame().lifecycle.playSound("button_click");
				MessageDispatcher.getGame().dialogManager.guildInfoDialog.openGuild(owner.guildInfo.getId(),owner.guildInfo, owner.guildInfo.getLevel());
			}
		});

		nameLabel.setText(owner.guildInfo.getName());

		// The flag keeps its editor image unless both the badge and its texture region are found.
		BageVO bage = MessageDispatcher.getGame().saveData.badges.get(owner.guildInfo.getBadge());
		if (bage != null) {
			if (MessageDispatcher.getGame().projectManager.getTextureRegion(bage.getRegion()) != null) {
				flagImage.setDrawable(new TextureRegionDrawable(MessageDispatcher.getGame().projectManager.getTextureRegion(bage.getRegion())));
			}
		}

		refresh();

		initialized = true;
		// refresh has just filled the cache, so this redraws the same values.
		refreshCached();
	}

	public void refresh(){
		levelLabel.setText(""+owner.guildInfo.getLevel());
		nameLabel.setText(owner.guildInfo.getName());
		// refresh assumes a limit of 50 members and shows 0 online; applyUpdate later replaces
		// these values.
		membersLabel.setText(owner.guildInfo.getMembersCount()+ "/50");
		onlineLabel.setText(MessageDispatcher.localize("$O2D_GUILD_ONLINE_COUNT", 0, 50));
		levelBarScript.setCountProgress(owner.guildInfo.getExp(),owner.guildInfo.getMaxExp());

		BageVO bage = MessageDispatcher.getGame().saveData.badges.get(owner.guildInfo.getBadge());
		if (bage != null) {
			if (MessageDispatcher.getGame().projectManager.getTextureRegion(bage.getRegion()) != null) {
				flagImage.setDrawable(new TextureRegionDrawable(MessageDispatcher.getGame().projectManager.getTextureRegion(bage.getRegion())));
			}
		}

		currentValue = owner.guildInfo.getLevel();
		maxMembers = 50;
		memberCount = owner.guildInfo.getMembersCount();
		onlineCount = 0;
		progressValue = owner.guildInfo.getExp();
		progressMax = owner.guildInfo.getMaxExp();
	}

	public void applyUpdate(GuildInfo guildInfo) {
		if (initialized) {
			// A value of -1 marks a field absent from the update. Each present field updates its
			// label, the cache and the owner's guild info.
			if (guildInfo.getLevel() != -1) {
				levelLabel.setText("" + guildInfo.getLevel());
				currentValue = guildInfo.getLevel();
				owner.guildInfo.setLevel(guildInfo.getLevel());
			}

			if (guildInfo.getMaxCount() != -1) {
				// The member count is the size of the member list. This block runs before the
				// online block so the online label uses the new limit: with 40 max and 12 online,
				// the label is formatted with 12 and 40.
				membersLabel.setText(guildInfo.getMembers().size + "/" + guildInfo.getMaxCount());
				memberCount = guildInfo.getMembers().size;
				maxMembers = guildInfo.getMaxCount();

				owner.guildInfo.setMembersCount(memberCount);
			}

			if (guildInfo.getOnlineCount() != -1) {

				onlineLabel.setText(MessageDispatcher.localize("$O2D_GUILD_ONLINE_COUNT",guildInfo.getOnlineCount(), maxMembers));
				onlineCount = guildInfo.getOnlineCount();
			}

			if (guildInfo.getExperience() != -1) {
				levelBarScript.setCountProgress(guildInfo.getExperience(), guildInfo.getMaxExperience());

				progressValue = guildInfo.getExperience();
				progressMax = guildInfo.getMaxExperience();

				owner.guildInfo.setExp(progressValue);
				owner.guildInfo.setMaxExp(progressMax);
			}
		}
	}

	public void refreshCached(){
		if (initialized) {
			// Draws only from cached values, so it needs no fresh guild info.
			levelLabel.setText("" + currentValue);
			membersLabel.setText(memberCount + "/" + maxMembers);
			onlineLabel.setText(MessageDispatcher.localize("$O2D_GUILD_ONLINE_COUNT",onlineCount, maxMembers));
			levelBarScript.setCountProgress(progressValue, progressMax);
		}
	}
}
