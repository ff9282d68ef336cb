/*
 * Hosts the guild screen: three tabs over a shared content area whose contents depend on whether
 * the player belongs to a guild. init lays out the tabs, header, contentTable and footer, then
 * creates the panel helpers and passes this dialog to each. Each tab switch clears the header,
 * footer and contentTable, puts one of leftScroll, membersTable or guildScroll into the content
 * area, and asks a helper to fill it. open sends the guild request. Its response is handled on the
 * render thread: it sets guildData and guildInfo, saves the user id, selects or rebuilds the tab
 * and relabels the tabs.
 */
package com.gartevik.demolisher.ui.dialogs.guild;

import com.badlogic.gdx.utils.JsonValue;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.actorscripts.LoadingOverlay;
import com.gartevik.demolisher.actorscripts.ScaledButton;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.chat.GuildInfo;
import com.gartevik.demolisher.net.request.GetLocalTimeUserRequest;
import com.gartevik.demolisher.net.request.HttpMethod;
import com.gartevik.demolisher.net.request.ReportRequest;
import com.gartevik.demolisher.net.request.ResponseCallback;
import com.gartevik.demolisher.ui.dialogs.ConfirmDialog;
import com.gartevik.demolisher.ui.dialogs.HeaderDialog;
import com.gartevik.demolisher.ui.dialogs.guild.model.GuildDetails;
import com.gartevik.demolisher.ui.dialogs.guild.model.PlayerProfile;
import com.gartevik.demolisher.ui.dialogs.guild.list.CreateGuildPanel;
import com.gartevik.demolisher.ui.dialogs.guild.list.GuildChatController;
import com.gartevik.demolisher.ui.dialogs.guild.list.GuildEventPanel;
import com.gartevik.demolisher.ui.dialogs.guild.list.GuildHeaderPanel;
import com.gartevik.demolisher.ui.dialogs.guild.list.GuildListPanel;
import com.gartevik.demolisher.ui.dialogs.guild.list.GuildRequestHandler;
import com.gartevik.demolisher.ui.tabs.TabGroup;
import com.gartevik.demolisher.ui.tabs.TabListener;
import com.gartevik.demolisher.util.ActorTint;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class GuildDialog extends HeaderDialog {

    public com.badlogic.gdx.scenes.scene2d.ui.Table membersTable;
    public com.badlogic.gdx.scenes.scene2d.ui.Table guildTable;
    public com.badlogic.gdx.scenes.scene2d.ui.ScrollPane guildScroll;
    /**
     * Set from element 0 of each guild response. handleKick reads its user id, so it must be set
     * before handleKick is called.
     */
    public PlayerProfile guildData;
    /**
     * Taken from element 1 of each guild response. Null means the player has no guild, and every
     * tab builder then switches to its no-guild layout.
     */
    public GuildDetails guildInfo;
    private GuildListPanel chatView;
    private CreateGuildPanel createView;
    /**
     * False until the first successful response, which then selects tab 0 instead of rebuilding
     * the current tab.
     */
    private boolean tabsInitialized;
    public CompositeActor tabs;
    public TabGroup<ScaledButton> tabBar;
    public LoadingOverlay guildLoader;
    public GuildRequestHandler chatTab;
    public GuildChatController eventsTab;
    public GuildEventPanel createTab;
    public GuildHeaderPanel infoTab;
    public CompositeActor header;
    public CompositeActor footer;
    public float scrollOffset;
    public com.badlogic.gdx.scenes.scene2d.ui.Table contentTable;
    public com.badlogic.gdx.scenes.scene2d.ui.Table leftTable;
    public com.badlogic.gdx.scenes.scene2d.ui.ScrollPane leftScroll;
    public int selectedTab = 0;

    public GuildDialog(DialogManager dialogManager, CompositeActor rootActor) {
        super(dialogManager, rootActor, false);
    }

    @Override
    public void init(CompositeActor rootActor) {
        super.init(rootActor);

        guildLoader = new LoadingOverlay(this, getUnderwaterGame());

        tabs = (CompositeActor) this.rootActor.getItem("tabs");
        header = (CompositeActor) this.rootActor.getItem("header");
        footer = (CompositeActor) this.rootActor.getItem("footer");

        // The header has a -2 top pad, so it overlaps the tab row slightly. The z-indices that
        // follow draw the tabs above the header.
        layout.add(tabs).top().padTop(15).row();
        layout.add(header).top().padTop(-2).row();

        ((CompositeActor) layout.getCell(tabs).getActor()).setZIndex(2);
        ((CompositeActor) layout.getCell(header).getActor()).setZIndex(1);

        contentTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();

        leftTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        leftTable.top().pad(50);
        leftScroll = new com.badlogic.gdx.scenes.scene2d.ui.ScrollPane(leftTable);
        membersTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        membersTable.top().pad(50);
        guildTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        guildTable.top().pad(50);
        guildScroll = new com.badlogic.gdx.scenes.scene2d.ui.ScrollPane(guildTable);

        // contentTable takes all leftover space and gets a -20 top pad so it slides under the
        // header. Its z-index of 0 puts it behind both the header and the tabs.
        layout.add(contentTable).fill().expand().bottom().padTop(-20).row();
        ((com.badlogic.gdx.scenes.scene2d.ui.Table) layout.getCell(contentTable).getActor()).setZIndex(0);
        // membersTable is only the first filler; every tab builder clears contentTable and puts
        // its own child in.
        contentTable.add(membersTable).fill().expandY().row();
        // The footer starts empty with zero height, and every tab builder resets it the same way.
        footer.clear();
        footer.setHeight(0);
        layout.row();
        layout.add(footer).bottom();
        layout.row();

        setupTabs();

        chatTab = new GuildRequestHandler(this);
        infoTab = new GuildHeaderPanel(this);
        eventsTab = new GuildChatController(this);
        chatView = new GuildListPanel(this);
        createView = new CreateGuildPanel(this);
        createTab = new GuildEventPanel(this);

    }

    /**
     * Builds the TabGroup over the tabs actor and routes each tab index to its builder: 0 to
     * buildHeader, 1 to showEventsTab and 2 to showCreateTab. Any other index only triggers the
     * service hooks. After routing, onNavigate runs only on non-desktop platforms with game
     * services present, while refresh runs whenever services are present. The back button in the
     * same actor plays a click, closes the dialog and also refreshes services.
     */
    private void setupTabs() {
        tabBar = new TabGroup<ScaledButton>(tabs, ScaledButton.class);
        tabBar.setListener(new TabListener() {
            @Override
            public void onTabSelected(int i) {

                switch (i) {
                    case 0:
                        buildHeader();
                        break;
                    case 1:
                        showEventsTab();
                        break;
                    case 2:
                        showCreateTab();
                        break;
                }

                if (com.badlogic.gdx.Gdx.app.getType() != com.badlogic.gdx.Application.ApplicationType.Desktop && MainGame.gameServices != null) {
                    MainGame.gameServices.onNavigate();
                }
                if (MainGame.gameServices != null) {
                    MainGame.gameServices.refresh();
                }


            }
        });

        tabs.getItem("backBtn").addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                GuildDialog.this.close();
                if (MainGame.gameServices != null) {
                    MainGame.gameServices.refresh();
                }

            }
        });

    }

    /**
     * Rebuilds the contents of whichever tab tabBar reports as selected by calling its builder
     * directly rather than through selectTab. An index outside 0 to 2 rebuilds nothing.
     */
    private void restoreTab() {
        if (tabBar.getSelectedIndex() == 0) {
            buildHeader();
        } else if (tabBar.getSelectedIndex() == 1) {
            showEventsTab();
        } else if (tabBar.getSelectedIndex() == 2) {
            showCreateTab();
        }
    }

    /**
     * Builder for tab 0. Members get leftScroll, filled by eventsTab.build. Non-members get
     * guildScroll with chatView's search UI, and chatTab.historyLoader is cancelled. Both tables
     * are invalidated so the swapped child is measured on the next layout.
     */
    public void buildHeader() {
        header.clear();
        footer.clear();
        footer.setHeight(0);
        contentTable.clear();

        if (hasGuildData()) {
            contentTable.add(leftScroll).fill().expandY().row();
            eventsTab.build();
        } else {
            contentTable.add(guildScroll).fill().expandY().row();
            chatView.buildSearchUi();
            chatTab.historyLoader.cancel();
        }
        contentTable.invalidate();
        layout.invalidate();
    }

    /**
     * Builder for tab 1. Members see membersTable refreshed by createTab. For non-members the
     * history loader is cancelled and createView.show is called, with contentTable left empty
     * here.
     */
    private void showEventsTab() {
        header.clear();
        footer.clear();
        footer.setHeight(0);
        contentTable.clear();

        if (hasGuildData()) {
            contentTable.add(membersTable).fill().expandY().row();
            createTab.refresh();
        } else {
            chatTab.historyLoader.cancel();
            createView.show();
        }

        contentTable.invalidate();
        layout.invalidate();
    }

    /**
     * Builder for tab 2, which updateTabLabels hides for non-members; for them this only clears
     * the area. Members get guildScroll with the search UI.
     */
    private void showCreateTab() {
        header.clear();
        footer.clear();
        footer.setHeight(0);
        contentTable.clear();
        if (hasGuildData()) {
            contentTable.add(guildScroll).fill().expandY().row();
            chatView.buildSearchUi();
        }
        layout.invalidate();
    }

    /**
     * Same test as hasGuild.
     */
    private boolean hasGuildData() {
        return guildInfo != null;
    }

    @Override
    public void open() {
        super.open();

        // The request is skipped only when there is no guild info and tab 1 is selected. For
        // example, no guild with tab 0 gives false || true and sends the request, while no guild
        // with tab 1 gives false || false and sends nothing. guildRequest is a single instance
        // reused on every open, and enableLocalTime is called on it before each dispatch.
        if (hasGuildData() || tabBar.getSelectedIndex() != 1) {
            guildLoader.showLoading();
            // A player flagged as cheating is reported with a PUT request alongside the guild
            // request. guildListener clears the flags only on success, so after a failure or
            // cancel they stay set.
            if (getUnderwaterGame().gameData.isCheater()) {
                ReportRequest reportRequest = new ReportRequest(HttpMethod.PUT);
                getUnderwaterGame().dispatchAction(reportRequest, guildListener);
            }
            guildRequest.enableLocalTime();
            getUnderwaterGame().dispatchAction(guildRequest, guildDataListener);
            // firstLoad is raised only when a request is actually sent.
            chatView.firstLoad = true;
        }
    }

    private ResponseCallback guildListener = new ResponseCallback() {
        @Override
        public void onResult(Object response) {

            getUnderwaterGame().gameData.resetCheaterFlags();
        }

        @Override
        public void onFailure(Object response) {

        }

        @Override
        public void onCancel(Object response) {

        }
    };
    private GetLocalTimeUserRequest guildRequest = new GetLocalTimeUserRequest();
    private ResponseCallback guildDataListener = new ResponseCallback() {
        @Override
        public void onResult(final Object result) {
            // Each callback is moved onto the render thread with postRunnable before it touches
            // actors or dialog fields.
            com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // The result is an array: element 0 is the PlayerProfile and element 1 is the
                    // GuildDetails, which may be null.
                    Object[] results = (Object[]) result;

                    guildData = (PlayerProfile) results[0];
                    guildInfo = (GuildDetails) results[1];

                    // The profile's user id is copied into game data and saved on every response.
                    getUnderwaterGame().gameData.setUserId(guildData.getUserId());
                    getUnderwaterGame().dataSource.markDirty();
                    getUnderwaterGame().dataSource.save();

                    // The first response selects tab 0, and later ones rebuild the current tab
                    // with the new data. Labels are updated afterwards, so the tab contents are
                    // built before tab 2 is shown or hidden.
                    if (!tabsInitialized) {
                        tabBar.selectTab(0);
                        tabsInitialized = true;
                    } else {
                        restoreTab();
                    }

                    updateTabLabels();

                    // For members, createTab registers its listener and infoTab initialises on
                    // every response, not only the first.
                    if (hasGuild()) {
                        createTab.registerListener();
                        infoTab.init();
                    }
                }
            });

        }

        @Override
        public void onFailure(final Object result) {
            com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Failures carry a JsonValue whose integer msg field decides which dialog
                    // appears.
                    JsonValue error = (JsonValue) result;

                    // 1111: the client has to be updated
                    if (error.getInt("msg") == 1111) {
                        MessageDispatcher.getGame().dialogManager.okConfirmDialog.show(MessageDispatcher.localize("$CD_LBL_UPDATE_THE_GAME"), MessageDispatcher.localize("$CD_LBL_UPDATE"), new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                // Confirming closes this dialog before the tracker opens the store
                                // page.
                                GuildDialog.this.close();
                                getUnderwaterGame().tracker.openMarket();
                            }
                        });
                    } else {
                        // Any other code, like a cancelled request, ends in the connectivity
                        // dialog, whose OK button closes this dialog.
                        showConnectionError();
                    }
                }
            });
        }

        @Override
        public void onCancel(final Object result) {
            com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    showConnectionError();
                }
            });
        }
    };

    @Override
    public void act(float delta) {
        super.act(delta);
        // createTab is advanced every frame with the same delta as the dialog.
        createTab.update(delta);
    }


    public void setGuildInfo(GuildDetails guildDetails) {
        this.guildInfo = guildDetails;
    }

    public void selectFirstTab() {
        tabBar.selectTab(0);
    }

    /**
     * v is a fraction of the scroll range: 0 is the top of leftScroll and 1 is the bottom.
     * layout() runs first so the range matches the current content, for example right after new
     * rows have been added.
     */
    public void updateScroll(float v) {
        leftScroll.layout();
        leftScroll.setScrollPercentY(v);
    }


    @Override
    public void close() {
        // History loading is cancelled before the dialog closes. Any chest views that createTab
        // holds are released afterwards.
        chatTab.historyLoader.cancel();
        super.close();
        if (createTab.activeChestView != null) {
            createTab.activeChestView.release();
        }
        if (createTab.finishedChestView != null) {
            createTab.finishedChestView.release();
        }
    }

    /**
     * Relabels the three tabs based on membership. Members get chat, events and guilds, with tab 2
     * shown. Non-members get guilds and create on tabs 0 and 1, with tab 2 hidden and its label
     * left as it was.
     */
    public void updateTabLabels() {

        com.badlogic.gdx.scenes.scene2d.ui.Label firstLabel = (com.badlogic.gdx.scenes.scene2d.ui.Label) tabBar.getTab(0).getView().getItem("text");
        com.badlogic.gdx.scenes.scene2d.ui.Label secondLabel = (com.badlogic.gdx.scenes.scene2d.ui.Label) tabBar.getTab(1).getView().getItem("text");
        com.badlogic.gdx.scenes.scene2d.ui.Label thirdLabel = (com.badlogic.gdx.scenes.scene2d.ui.Label) tabBar.getTab(2).getView().getItem("text");

        if (hasGuild()) {
            firstLabel.setText(MessageDispatcher.localize("$O2D_LBL_GUILDS_CHAT"));
            secondLabel.setText(MessageDispatcher.localize("$O2D_LBL_EVENTS"));
            thirdLabel.setText(MessageDispatcher.localize("$O2D_LBL_GUILDS"));
            tabBar.showTab(2);
        } else {
            firstLabel.setText(MessageDispatcher.localize("$O2D_LBL_GUILDS"));
            secondLabel.setText(MessageDispatcher.localize("$O2D_LBL_CREATE"));
            tabBar.hideTab(2);
        }
    }

    public boolean hasGuild() {
        return guildInfo != null;
    }

    /**
     * selectTab(0) is followed by restoreTab, which calls the tab 0 builder directly so its
     * content is rebuilt from the current data.
     */
    public void refreshTabs() {
        tabBar.selectTab(0);
        restoreTab();
    }

    /**
     * Blocks touches on the actor and tints it and its children red.
     */
    public void disableTouch(CompositeActor actor) {
        actor.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
        ActorTint.tintRedRecursive(actor);
    }

    public void setChatEnabled(boolean enabled) {
        chatTab.historyLoaded = enabled;
    }

    /**
     * Array.contains with identity set to false compares using equals, so the kick path runs when
     * the player's own user id equals no member entry. guildData must already be set.
     */
    public void handleKick(GuildInfo guild) {
        if (!guild.getMembers().contains(guildData.getUserId(), false)) {
            close();
            MessageDispatcher.getGame().dialogManager.infoDialog.show(MessageDispatcher.localize("$CD_LABEL_GUILD_KICK_TEXT"), MessageDispatcher.localize("$CD_ATTENTION"));
        }
    }

    /**
     * Shown for failed and cancelled guild requests; confirming only closes this dialog.
     */
    public void showConnectionError() {
        MessageDispatcher.getGame().dialogManager.okConfirmDialog.show(MessageDispatcher.localize("$CD_LBL_CONNECTIVITY_ISSUE"), MessageDispatcher.localize("$CONNECTIVITY_ERROR"), new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                GuildDialog.this.close();
            }
        });
    }

}
