/*
 * Shows one guild member's profile and, depending on who is looking, kick, promote and demote
 * buttons. show stores the member and the guild, reads the viewing user's id from the guild
 * dialog's data, derives four role flags and calls refresh. refresh fills the labels and sets
 * button visibility from those flags. Each button sends a PUT ModerateRequest carrying its action
 * and the member's id, and all three share one callback. On success that callback closes this
 * dialog and reloads the guild info dialog on the render thread. The listeners read memberData, so
 * show must run before any button is used.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.gartevik.demolisher.actorscripts.PressFeedbackScript;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.net.request.HttpMethod;
import com.gartevik.demolisher.net.request.ModerateRequest;
import com.gartevik.demolisher.net.request.ResponseCallback;
import com.gartevik.demolisher.ui.dialogs.guild.model.GuildDetails;
import com.gartevik.demolisher.ui.dialogs.guild.model.PlayerProfileItem;
import com.gartevik.demolisher.util.Log2;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class GuildMemberDialog extends BaseDialog {
    /**
     * Member being viewed; every moderation request sends this member's user id.
     */
    private PlayerProfileItem memberData;
    private GuildDetails guildData;

    private com.badlogic.gdx.scenes.scene2d.ui.Label nameLabel;
    private com.badlogic.gdx.scenes.scene2d.ui.Label typeLabel;
    private com.badlogic.gdx.scenes.scene2d.ui.Label guildLabel;
    private com.badlogic.gdx.scenes.scene2d.ui.Label rankLabel;
    private com.badlogic.gdx.scenes.scene2d.ui.Label levelLabel;
    private com.badlogic.gdx.scenes.scene2d.ui.Label locationLabel;
    /**
     * Role flags set in show. isSelf and canManage describe the viewing user (guild owner, listed
     * moderator). isModerator and isAdmin describe the member shown (listed moderator, owner).
     */
    private boolean isSelf;
    private boolean canManage;
    private boolean isModerator;
    private boolean isAdmin;
    private CompositeActor kickButton;
    private CompositeActor promoteButton;
    private CompositeActor demoteButton;


    /**
     * Id of the viewing user, read again on every show.
     */
    private String myUserId;


    public GuildMemberDialog(DialogManager dialogManager, CompositeActor dialogCompositeActor) {
        super(dialogManager, dialogCompositeActor);
    }

    @Override
    public void init(CompositeActor actor) {
        super.init(actor);

        nameLabel = this.actor.getItem("playerName", com.badlogic.gdx.scenes.scene2d.ui.Label.class);
        typeLabel = this.actor.getItem("playerType", com.badlogic.gdx.scenes.scene2d.ui.Label.class);
        guildLabel = this.actor.getItem("guildName", com.badlogic.gdx.scenes.scene2d.ui.Label.class);
        rankLabel = this.actor.getItem("rank", com.badlogic.gdx.scenes.scene2d.ui.Label.class);
        levelLabel = this.actor.getItem("level", com.badlogic.gdx.scenes.scene2d.ui.Label.class);
        locationLabel = this.actor.getItem("location", com.badlogic.gdx.scenes.scene2d.ui.Label.class);
        kickButton = this.actor.getItem("kickBtn", CompositeActor.class);
        promoteButton = this.actor.getItem("promoteBtn", CompositeActor.class);
        demoteButton = this.actor.getItem("demoteBtn", CompositeActor.class);

        kickButton.addScript(new PressFeedbackScript());
        promoteButton.addScript(new PressFeedbackScript());
        demoteButton.addScript(new PressFeedbackScript());

        kickButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The action name travels in the request's guild id field, and the target is the
                // member's user id. The reply comes back through the shared moderationCallback.
                ModerateRequest request = new ModerateRequest(HttpMethod.PUT);
                request.setGuildId("kick");
                request.setUserId(memberData.getUserId());
                MessageDispatcher.getGame().dispatchAction(request, moderationCallback);
            }
        });

        promoteButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                ModerateRequest request = new ModerateRequest(HttpMethod.PUT);
                request.setGuildId("promote");
                request.setUserId(memberData.getUserId());
                MessageDispatcher.getGame().dispatchAction(request, moderationCallback);
            }
        });

        demoteButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                ModerateRequest request = new ModerateRequest(HttpMethod.PUT);
                request.setGuildId("demote");
                request.setUserId(memberData.getUserId());
                MessageDispatcher.getGame().dispatchAction(request, moderationCallback);
            }
        });
    }

    public void show(PlayerProfileItem member, GuildDetails guild) {
        this.memberData = member;
        this.guildData = guild;

        // Requires the guild dialog to already hold its guild data, because the viewer's id is
        // read from there.
        myUserId = MessageDispatcher.getGame().dialogManager.guildDialog.guildData.getUserId();

        isSelf = guild.getOwnerId().equals(myUserId);
        // The false argument makes the libGDX Array compare ids with equals rather than by
        // identity.
        canManage =  guild.getModerators().contains(myUserId, false);
        isModerator = guild.getModerators().contains(member.getUserId(), false);
        isAdmin = guild.getOwnerId().equals(member.getUserId());
        refresh();

        super.open();
        game.showOverlay();
    }

    /**
     * Refills every label and recomputes button visibility from the stored member, guild and
     * flags; rank and level always show a dash here.
     */
    public void refresh() {
        nameLabel.setText(memberData.getName());
        guildLabel.setText(guildData.getName());
        locationLabel.setText(guildData.getLocation());

        rankLabel.setText("-");
        levelLabel.setText("-");


        // The owner check comes first, so an owner who is also listed as a moderator shows as
        // admin.
        if (isAdmin){
            typeLabel.setText(MessageDispatcher.localize("$CD_GUILD_MEMBER_TYPE_ADMIN"));
        } else if (isModerator){
            typeLabel.setText(MessageDispatcher.localize("$CD_GUILD_MEMBER_TYPE_MODERATOR"));
        } else {
            typeLabel.setText(MessageDispatcher.localize("$CD_GUILD_MEMBER_TYPE_MEMBER"));
        }

        // There are three cases. An owner viewing someone else gets kick, plus promote for a plain
        // member or demote for a moderator. A non-owner moderator viewing a plain member gets kick
        // only. Everyone else, including anyone viewing the owner, gets no buttons. Example: the
        // owner opens a moderator, so kick and demote are visible and promote is hidden.
        if (isSelf && !isAdmin){
            kickButton.setVisible(true);
            promoteButton.setVisible(true);
            final com.badlogic.gdx.scenes.scene2d.ui.Label promoteText = promoteButton.getItem("text", com.badlogic.gdx.scenes.scene2d.ui.Label.class);

            if (isModerator){
                promoteButton.setVisible(false);
                demoteButton.setVisible(true);
            } else {
                promoteButton.setVisible(true);
                demoteButton.setVisible(false);
            }

        } else if (canManage && !isModerator && !isAdmin){
            kickButton.setVisible(true);
            promoteButton.setVisible(false);
            demoteButton.setVisible(false);
        } else {
            kickButton.setVisible(false);
            promoteButton.setVisible(false);
            demoteButton.setVisible(false);
        }
    }

    /**
     * One instance shared by the kick, promote and demote buttons.
     */
    private ResponseCallback moderationCallback = new ResponseCallback() {
        @Override
        public void onResult(final Object json) {
            // postRunnable moves the close and the guild reload onto the libGDX render thread,
            // where scene2d actors are updated. The log line after it runs at once, before that
            // work.
            com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    GuildMemberDialog.this.close();
                    GuildMemberDialog.this.game.guildInfoDialog.reloadGuild();
                }
            });
            Log2.log("Moderation OK");
        }

        // On failure or cancel only a log entry is written; the dialog stays open with its buttons
        // unchanged.
        @Override
        public void onFailure(Object json) {
            Log2.log("Moderation NOT OK");
        }

        @Override
        public void onCancel(Object json) {
            Log2.log("Moderation CONNECTION ERROR");
        }
    };
}
