/*
 * Shows one guild's details and member list in a dialog, and lets the player join it, leave it,
 * or, as its owner or a moderator, accept or decline join requests. init must run first, because
 * it resolves the labels, buttons and member table that every other method uses. openGuild records
 * the guild id, the member total and whether the player already has a guild, sets the join and
 * leave buttons, and sends a details request. membersListener then stores the returned members and
 * details, rebuilds the table through refreshMemberList and sets the admin buttons through
 * updateActionButtons. Every network callback that touches actors first moves to the render thread
 * with Gdx.app.postRunnable. The member table is shared between member rows and join-request rows,
 * and requestRows tracks the request rows by applicant id.
 */
package com.gartevik.demolisher.ui.dialogs.guild;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.analytics.AnalyticsListener;
import com.gartevik.demolisher.actorscripts.LoadingOverlay;
import com.gartevik.demolisher.actorscripts.PressFeedbackScript;
import com.gartevik.demolisher.actorscripts.ProgressBarScript;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.BageVO;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.chat.GuildInfo;
import com.gartevik.demolisher.net.request.AcceptDeclineRequest;
import com.gartevik.demolisher.net.request.GetGuildDetailsRequest;
import com.gartevik.demolisher.net.request.GetJoinRequestsRequest;
import com.gartevik.demolisher.net.request.JoinGuildRequest;
import com.gartevik.demolisher.net.request.JoinRequestEntry;
import com.gartevik.demolisher.net.request.LeaveGuildRequest;
import com.gartevik.demolisher.net.request.HttpMethod;
import com.gartevik.demolisher.net.request.ResponseCallback;
import com.gartevik.demolisher.net.request.UserInfoRequest;
import com.gartevik.demolisher.ui.dialogs.BaseDialog;
import com.gartevik.demolisher.ui.dialogs.ConfirmDialog;
import com.gartevik.demolisher.ui.dialogs.guild.model.GuildDetails;
import com.gartevik.demolisher.ui.dialogs.guild.model.PlayerProfile;
import com.gartevik.demolisher.ui.dialogs.guild.model.PlayerProfileItem;
import com.gartevik.demolisher.util.ActorTint;
import com.gartevik.demolisher.util.Log2;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

import java.util.ArrayList;
import java.util.HashMap;

public class GuildDialog2 extends BaseDialog {
	private ProgressBarScript progressBar;
	private Image flagIcon;
	private LoadingOverlay membersLoader;
	/**
	 * Both guild and members stay null until the first details response arrives, which is why
	 * applyMembersUpdate checks them; refreshMemberList assumes both are set.
	 */
	private GuildDetails guild;
	private ArrayList<PlayerProfile> members;

	/**
	 * The count passed to openGuild, used only to decide whether the join button shows; the count
	 * label uses members.size() instead.
	 */
	private int memberTotal;
	private CompositeActor settingsButton;
	private CompositeActor requestButton;
	private CompositeActor messageButton;
	private CompositeActor root;
	private Label nameLabel;
	private Label countLabel;
	private Label typeLabel;
	private Label locationLabel;
	private Label descriptionLabel;
	private Label levelLabel;
	private com.badlogic.gdx.scenes.scene2d.ui.Table memberTable;

	private com.badlogic.gdx.scenes.scene2d.ui.ScrollPane scrollPane;
	private CompositeActor joinButton;
	private CompositeActor leaveButton;
	/**
	 * isOwner is set true when the opened guild's id equals the player's own guild id, so it marks
	 * "this is my guild" rather than comparing owner ids; joinListener also sets both flags true
	 * after a successful join.
	 */
	private boolean hasGuild;
	private boolean isOwner;
	private String guildId;

	/**
	 * These request objects are reused for every call, so each dispatch overwrites the guild id on
	 * the same instance.
	 */
	private GetGuildDetailsRequest membersRequest = new GetGuildDetailsRequest();
	private JoinGuildRequest joinRequest = new JoinGuildRequest();
	private LeaveGuildRequest leaveRequest = new LeaveGuildRequest();

	/**
	 * Member cap used by the count label and the join check: for example, 12 members display as
	 * "12/50", and a memberTotal of 50 hides the join button.
	 */
	private final int maxMembers = 50;

    public GuildDialog2 (DialogManager manager, CompositeActor compositeItem) {
		super(manager, compositeItem);
	}

	/**
	 * Rewrites the header labels from guild, then rebuilds the member table from members in list
	 * order; both fields must be non-null.
	 */
	private void refreshMemberList() {
		nameLabel.setText(guild.getName());

		countLabel.setText(members.size() + "/" + maxMembers);
		locationLabel.setText(guild.getLocation());
		typeLabel.setText(guild.getType());
		descriptionLabel.setText(guild.getDescription());
		levelLabel.setText("" + guild.getLevel());

		// The badge is looked up by the guild's badge key; if either the badge or its texture
		// region is missing, the flag keeps whatever drawable it showed before.
		BageVO badge = MessageDispatcher.getGame().saveData.badges.get(guild.getBadge());
		if (badge != null) {
			if (MessageDispatcher.getGame().projectManager.getTextureRegion(badge.getRegion()) != null) {
				flagIcon.setDrawable(new TextureRegionDrawable(MessageDispatcher.getGame().projectManager.getTextureRegion(badge.getRegion())));
			}
		}
		progressBar.setProgress(guild.getExp(), guild.getMaxExp());

		// Clearing also removes any join-request rows that the request button added to the same
		// table.
		memberTable.clear();

		for (int i = 0; i < members.size(); i++) {
			final PlayerProfile entry = members.get(i);

			final CompositeActor memberRow = getUnderwaterGame().stage.createActor("memberElement");

			Image pirateIcon_light = (Image)memberRow.getItem("pirateIcon_light");
			Image pirateIcon_hard = (Image)memberRow.getItem("pirateIcon_hard");

			// A cheat count of 5 or more shows the hard icon whatever isCheat says; below that,
			// isCheat picks the light icon. For example, a count of 3 with isCheat true shows only
			// the light icon, and a count of 0 with isCheat false shows neither.
			if(members.get(i).getCheatCount() >= 5){

				pirateIcon_hard.setVisible(true);
				pirateIcon_light.setVisible(false);
			}else{

				if(members.get(i).isCheat()) {
					pirateIcon_hard.setVisible(false);
					pirateIcon_light.setVisible(true);
				}else{
					pirateIcon_hard.setVisible(false);
					pirateIcon_light.setVisible(false);
				}
			}

			Label memberName = (Label)memberRow.getItem("memberName");
			Label memberType = (Label)memberRow.getItem("memberType");
			Label donateAmount = (Label)memberRow.getItem("donateAmount");
			Label num = (Label)memberRow.getItem("num");

			memberName.setText(entry.getName());
			// The owner check is tested first, so a user who is both owner and listed as a
			// moderator gets the admin label; contains with false compares ids by equals, not
			// identity.
			boolean admin = guild.getOwnerId().equals(entry.getUserId());
			boolean moderator = guild.getModerators().contains(entry.getUserId(), false);

			if (admin) {
				memberType.setText(MessageDispatcher.localize("$CD_GUILD_MEMBER_TYPE_ADMIN"));
			} else if (moderator) {
				memberType.setText(MessageDispatcher.localize("$CD_GUILD_MEMBER_TYPE_MODERATOR"));
			} else {
				memberType.setText(MessageDispatcher.localize("$CD_GUILD_MEMBER_TYPE_MEMBER"));
			}

			donateAmount.setText("" + entry.getDonated());
			// Position is 1-based in the order the server returned the members, so the first entry
			// shows "1".
			num.setText("" + (i + 1));

			memberTable.add(memberRow).top().padTop(10).row();

			// The user id is stored on the row so the click handler reads it back from the row;
			// the shared profileRequest is overwritten on each click before it is dispatched.
			memberRow.setUserObject(entry.getUserId());
			CompositeActor infoButton = (CompositeActor)memberRow.getItem("infoBtn");
			infoButton.addScript(new PressFeedbackScript());
			infoButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					profileRequest.setUserId((String)memberRow.getUserObject());
					MessageDispatcher.getGame().dispatchAction(profileRequest, profileListener);
				}
			});

		}
	}

	/**
	 * Applies a pushed guild update by replacing the moderator list and dropping local members
	 * whose ids are absent from the update; ids that are new in the update are not added, because
	 * no profile data comes with them. The update is ignored until the first details response has
	 * filled guild and members.
	 */
	public void applyMembersUpdate(GuildInfo update) {
		if (guild != null && members != null) {
			Array<String> moderators = update.getModerators();
			guild.setModerators(moderators);
			Array<String> memberIds = update.getMembers();
			// drop members that are no longer in the guild
			for (int i = members.size() - 1; i >= 0; i--) {
				if (!memberIds.contains(members.get(i).getUserId(), false)) {
					members.remove(i);
				}
			}
			refreshMemberList();
		}
	}

	/**
	 * Maps an applicant's user id to its request row so the decision callback can remove that row;
	 * a second row for the same user replaces the first mapping.
	 */
	private final HashMap<String, CompositeActor> requestRows = new HashMap<>();
	final UserInfoRequest profileRequest = new UserInfoRequest(HttpMethod.GET);
	/**
	 * Expects an Object array with a PlayerProfileItem at index 0 and opens the member dialog with
	 * it and the current guild; failure and cancel do nothing.
	 */
	final ResponseCallback profileListener = new ResponseCallback() {

		@Override
		public void onResult(final Object object) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					PlayerProfileItem profile = (PlayerProfileItem)((Object[])object)[0];
		            MessageDispatcher.getGame().dialogManager.guildMemberDialog.show(profile, guild);
				}
			});
		}

		@Override
		public void onFailure(Object object) {
		}

		@Override
		public void onCancel(Object context) {
		}
	};
	private ResponseCallback membersListener = new ResponseCallback() {
		@Override
		public void onResult(Object context) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					// Layout of the details payload: index 0 holds the member list, index 1 the
					// GuildDetails, and index 2 a Boolean pending-join flag that may be null.
					Object[] data = (Object[])context;
					// the player already has a pending join request to this guild
					if (data[2] != null && (boolean)data[2]) {
						Log2.log("join request to this guild");
                        ActorTint.tintRedRecursive(joinButton);
						joinButton.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
					} else {
						joinButton.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.enabled);
                        ActorTint.tintDefaultRecursive(joinButton);
					}
					// Both fields are assigned before refreshMemberList and updateActionButtons,
					// since both methods read them.
					members = (ArrayList<PlayerProfile>)data[0];
					guild = (GuildDetails)data[1];
					refreshMemberList();
					membersLoader.hideLoading();

					updateActionButtons();

				}
			});

		}

		@Override
		public void onFailure(Object context) {
			Log2.log("guild members data listener nok");
            showConnectionErrorLater();
		}

		@Override
		public void onCancel(Object context) {
			Log2.log("guild members data listener connectionError");
            showConnectionErrorLater();
		}
	};

	private ResponseCallback joinListener = new ResponseCallback() {
		@Override
		public void onResult(final Object context) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					// This local shadows the guild field: the joined guild goes to the parent
					// guild dialog and is not stored here.
					GuildDetails guild = (GuildDetails)context;
					close();

					// After joining, the guild counts as the player's own, so
					// updateJoinLeaveButtons shows leave and hides join.
					isOwner = true;
					hasGuild = true;
					updateJoinLeaveButtons();
                    getUnderwaterGame().dialogManager.guildDialog.setGuildInfo(guild);
                    getUnderwaterGame().dialogManager.guildDialog.refreshTabs();
					getUnderwaterGame().dialogManager.guildDialog.updateTabLabels();

                    MessageDispatcher.getGame().dialogManager.guildDialog.chatTab.historyLoader.cancel();
                    MessageDispatcher.getGame().dialogManager.guildDialog.createTab.refresh();
                    // As when the screen opens on a guild: the event is loaded, then the chat joins.
                    MessageDispatcher.getGame().dialogManager.guildDialog.createTab.registerListener();
					MessageDispatcher.getGame();
					// Sends the join event with no parameter map.
					AnalyticsListener.getInstance().sendEventMap("GUILD_JOINED", (HashMap) null);
				}
			});

		}

		@Override
		public void onFailure(final Object context) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {

					// The failure context is an int status: 1000 closes this dialog and shows the
					// join-request-sent message, and any other status shows the parent dialog's
					// connection error.
					int t = (int)context;
					if (t == 1000) {
						close();
                        getUnderwaterGame().dialogManager.infoDialog.show("$YOUR_JOIN_REQUEST_HAS_BEEN_SENT", "Info");
					} else {
                        getUnderwaterGame().dialogManager.guildDialog.showConnectionError();
					}
					Log2.log("Join request status is not ok");
				}
			});
		}

		@Override
		public void onCancel(Object context) {
			Log2.log("joinListener connection error");
            showConnectionErrorLater();
		}
	};
    private ResponseCallback leaveListener = new ResponseCallback() {
        @Override
        public void onResult(final Object context) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
                    // The guild info is cleared before refreshTabs and updateTabLabels run, so the
                    // parent rebuilds its tabs for a player without a guild.
                    getUnderwaterGame().dialogManager.guildDialog.setGuildInfo(null);
                    getUnderwaterGame().dialogManager.guildDialog.setChatEnabled(true);
                    getUnderwaterGame().dialogManager.guildDialog.contentTable.clear();
					close();
                    getUnderwaterGame().dialogManager.guildDialog.refreshTabs();
                    getUnderwaterGame().dialogManager.guildDialog.updateTabLabels();
				}
			});
        }

        @Override
        public void onFailure(Object context) {
            Log2.log("leave guild nok");
            showConnectionErrorLater();
        }

        @Override
        public void onCancel(Object context) {
            Log2.log("leave guild connectionError");
            showConnectionErrorLater();
        }
    };

    private final GetJoinRequestsRequest joinRequestsQuery = new GetJoinRequestsRequest();
	/**
	 * Receives an Array of JoinRequestEntry and appends one row per entry to memberTable, which
	 * the request button has already cleared; failure only prints, while cancel shows the parent's
	 * connection error.
	 */
	private final ResponseCallback joinRequestsListener = new ResponseCallback() {

		@Override
		public void onResult(final Object object) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Array<JoinRequestEntry> value = (Array<JoinRequestEntry>)object;
                    for (int i = 0; i < value.size; i++) {
                        JoinRequestEntry entry = value.get(i);
                        memberTable.add(createJoinRequestRow(entry)).padTop(10).row();
                    }
                    MessageDispatcher.getGame().dialogManager.guildDialog.createTab.refresh();
                }
            });
		}

		@Override
		public void onFailure(final Object object) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    System.out.println("guild join requests data nnnoookkkk");
                }
            });
		}

		@Override
		public void onCancel(final Object context) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    getUnderwaterGame().dialogManager.guildDialog.showConnectionError();
                    System.out.println("guild join requests data connectionError");
                }
            });
		}
	};

	private final AcceptDeclineRequest decisionRequest = new AcceptDeclineRequest();

    /**
     * Success and failure both remove the applicant's row, so it disappears either way; only
     * cancel leaves it in place and shows a connection error.
     */
    private final ResponseCallback decisionListener = new ResponseCallback() {

		@Override
		public void onResult(Object context) {
            removeRow(context);
			System.out.println("guild join decision data ooookkkk");

		}

		@Override
		public void onFailure(Object context) {
            removeRow(context);
            System.out.println("guild join decision data nnnoookkkk");
		}

		@Override
		public void onCancel(Object context) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    getUnderwaterGame().dialogManager.guildDialog.showConnectionError();
                    System.out.println("guild join requests decision connectionError");
                }
            });
		}

        // The context must be an applicant id that still has a row in requestRows; the row is
        // detached from the table and its mapping dropped on the render thread.
        private void removeRow(final Object data) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    String userId = (String)data;
                    requestRows.get(userId).remove();
                    requestRows.remove(userId);
                }
            });
        }
	};

    /**
     * Builds a request row with the same cheat-icon rule as member rows and registers it in
     * requestRows. Its accept and decline buttons both fill the shared decisionRequest, so the
     * last click decides which user and decision are sent.
     */
    private CompositeActor createJoinRequestRow(final JoinRequestEntry entry) {
		final CompositeActor row = getUnderwaterGame().stage.createActor("guildJoinRequestRow");

        Image pirateIcon_light = (Image)row.getItem("pirateIcon_light");
        Image pirateIcon_hard = (Image)row.getItem("pirateIcon_hard");

        if(entry.getCheatCount() >= 5){

            pirateIcon_hard.setVisible(true);
            pirateIcon_light.setVisible(false);
        }else{

            if(entry.isCheat()) {
                pirateIcon_hard.setVisible(false);
                pirateIcon_light.setVisible(true);
            }else{
                pirateIcon_hard.setVisible(false);
                pirateIcon_light.setVisible(false);
            }
        }

		requestRows.put(entry.getUserId(), row);

		Label userNameLabel = (Label)row.getItem("userName");
		userNameLabel.setText(entry.getUserName());
		com.badlogic.gdx.scenes.scene2d.Actor acceptBtn = row.getItem("acceptBtn");
		com.badlogic.gdx.scenes.scene2d.Actor declineBtn = row.getItem("declineBtn");
		acceptBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
                // The decision keyword is upper-cased with the project's locale before sending.
                decisionRequest.setDecisionFields(entry.getUserId(), entry.getGuildId(), "accept".toUpperCase(MessageDispatcher.getGame().projectManager.getLocale()));
                getUnderwaterGame().dispatchAction(decisionRequest, decisionListener);
				Log2.log("accept btn pressed");
			}
		});
		declineBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

                decisionRequest.setDecisionFields(entry.getUserId(), entry.getGuildId(), "decline".toUpperCase(MessageDispatcher.getGame().projectManager.getLocale()));
                getUnderwaterGame().dispatchAction(decisionRequest, decisionListener);
				Log2.log("decline btn pressed");
			}
		});
		return row;
	}

	@Override
	public void init (CompositeActor guildDialogActor) {
		super.init(guildDialogActor);
		root = guildDialogActor;
		membersLoader = new LoadingOverlay(this, getUnderwaterGame());

		nameLabel = (Label)root.getItem("guildName");
		descriptionLabel = (Label)root.getItem("guildDescription");
		descriptionLabel.setWrap(true);
		countLabel = (Label)root.getItem("membersCount");
		typeLabel = (Label)root.getItem("guildType");
		locationLabel = (Label)root.getItem("location");
		levelLabel = (Label)root.getItem("levelLbl");
		flagIcon = (Image)(((CompositeActor)root.getItem("flagHolder")).getItem("img"));

		progressBar = new ProgressBarScript(MessageDispatcher.getGame(), ProgressBarScript.BarColor.BLUE);
		((CompositeActor)root.getItem("progressBar")).addScript(progressBar);

		messageButton = (CompositeActor)root.getItem("messageBtn");
		settingsButton = (CompositeActor)root.getItem("settingsBtn");
		requestButton = (CompositeActor)root.getItem("requestBtn");
		messageButton.addScript(new PressFeedbackScript());
		settingsButton.addScript(new PressFeedbackScript());
		requestButton.addScript(new PressFeedbackScript());

		messageButton.setVisible(false);
		settingsButton.setVisible(false);
		requestButton.setVisible(false);

		CompositeActor container = (CompositeActor)root.getItem("container");
		memberTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();
		// top() keeps a short member list at the top of the scroll area instead of centering it.
		memberTable.top();
		scrollPane = new com.badlogic.gdx.scenes.scene2d.ui.ScrollPane(memberTable);
		// The scroll pane is sized once to the container here, so it does not follow later changes
		// to the container's size.
		scrollPane.setWidth(container.getWidth());
		scrollPane.setHeight(container.getHeight());
		container.addActor(scrollPane);

		joinButton = (CompositeActor)root.getItem("joinBtn");
		leaveButton = (CompositeActor)root.getItem("leaveBtn");
		joinButton.addScript(new PressFeedbackScript());
		requestButton.addScript(new PressFeedbackScript());

		joinButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				MessageDispatcher.getGame().lifecycle.playSound("button_click");

				// The loader is hidden only by membersListener; after a join the dialog closes
				// instead.
				membersLoader.showLoading();
				joinRequest.setGuildId(guildId);
				getUnderwaterGame().dispatchAction(joinRequest, joinListener);
			}
		});

		leaveButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");

				membersLoader.showLoading();
				getUnderwaterGame().dispatchAction(leaveRequest, leaveListener);
			}
		});

		settingsButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

                // Only hands the parent dialog's guildInfo to the edit dialog; nothing here opens
                // that dialog.
                MessageDispatcher.getGame().dialogManager.editGuildDialog.setGuildInfo(MessageDispatcher
                        .getGame().dialogManager.guildDialog.guildInfo);
			}
		});

		messageButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
			}
		});

		requestButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

                // The listener posts its work to the render thread, so this clear, running in the
                // same click, empties the table before the request rows are added.
                getUnderwaterGame().dispatchAction(joinRequestsQuery, joinRequestsListener);
				memberTable.clear();
                MessageDispatcher.getGame().dialogManager.guildDialog.createTab.registerListener();
			}
		});

	}

    /**
     * Lets callbacks that may run off the render thread show the error dialog safely on it.
     */
    private void showConnectionErrorLater() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                showConnectionError();
            }
        });
    }

    /**
     * With no guild of their own, the player sees join only while memberTotal is below 50, for
     * example 49 shows it and 50 hides it. With a guild, leave shows only when guildId matches
     * that guild's id. The loader is shown after open() so that it covers the opened dialog.
     */
    public void openGuild(String guildId, GuildDetails myGuild, int memberTotal) {
		this.memberTotal = memberTotal;
		this.guildId = guildId;
		if (myGuild == null) {
			hasGuild = false;
		} else {
			hasGuild = true;
			if (guildId.equals(myGuild.getId())) {
				isOwner = true;
			} else {
				isOwner = false;
			}

		}
		updateJoinLeaveButtons();

		membersRequest.setGuildId(guildId);
		getUnderwaterGame().dispatchAction(membersRequest, membersListener);
		open();
		membersLoader.showLoading();
	}

    /**
     * Re-requests details for the guild id stored by the last openGuild call, so openGuild must
     * have run first.
     */
    public void reloadGuild() {
		membersRequest.setGuildId(guildId);
		getUnderwaterGame().dispatchAction(membersRequest, membersListener);
		membersLoader.showLoading();
	}

    /**
     * Compares the guild owner and moderator ids with the player's id taken from the parent
     * dialog's guildData: settings shows only for the owner, and requests shows for the owner or
     * any moderator.
     */
    private void updateActionButtons() {
		if (guild.getOwnerId().equals(MessageDispatcher.getGame().dialogManager.guildDialog.guildData.getUserId())) {
			settingsButton.setVisible(true);
		} else {
			settingsButton.setVisible(false);
		}

		String id = MessageDispatcher.getGame().dialogManager.guildDialog.guildData.getUserId();
		boolean admin = guild.getOwnerId().equals(id);
		boolean moderator = guild.getModerators().contains(id, false);
		if (admin || moderator) {
			requestButton.setVisible(true);
		} else {
			requestButton.setVisible(false);
		}

	}

	/**
	 * Visibility depends only on hasGuild, isOwner and memberTotal; a player who belongs to
	 * another guild sees neither button.
	 */
	public void updateJoinLeaveButtons() {

		if (hasGuild) {
			if (isOwner) {
				joinButton.setVisible(false);
				leaveButton.setVisible(true);
			} else {
				joinButton.setVisible(false);
				leaveButton.setVisible(false);
			}
		} else {
            boolean hasRoom = memberTotal < maxMembers;
			joinButton.setVisible(hasRoom);
			leaveButton.setVisible(false);

		}

	}

	/**
	 * Sets the guild and header labels from the given details but leaves the member table, count,
	 * level and progress bar as they were.
	 */
	public void showGuildInfo(GuildDetails myGuild) {
		guild = myGuild;
		nameLabel.setText(myGuild.getName());
		locationLabel.setText(myGuild.getLocation());
		typeLabel.setText(myGuild.getType());
		descriptionLabel.setText(myGuild.getDescription());

		BageVO badge = MessageDispatcher.getGame().saveData.badges.get(myGuild.getBadge());
		if (badge != null) {
			if (MessageDispatcher.getGame().projectManager.getTextureRegion(badge.getRegion()) != null) {
				flagIcon.setDrawable(new TextureRegionDrawable(MessageDispatcher.getGame().projectManager.getTextureRegion(badge.getRegion())));
			}
		}
	}

	/**
	 * Confirming the error closes this dialog and has the parent guild dialog rebuild its tabs.
	 */
	public void showConnectionError() {

        MessageDispatcher.getGame().dialogManager.okConfirmDialog.show(MessageDispatcher.localize("$CD_LBL_CONNECTIVITY_ISSUE"),
				MessageDispatcher.localize("$CONNECTIVITY_ERROR"), new ConfirmDialog.ConfirmCallback() {

					@Override
					public void onConfirm() {

                        close();

                        getUnderwaterGame().dialogManager.guildDialog.refreshTabs();

					}
				});

	}

}
