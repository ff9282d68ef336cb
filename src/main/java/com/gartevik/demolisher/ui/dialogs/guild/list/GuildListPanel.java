/*
 * Builds the guild list part of the guild dialog: a search header with a text field and button,
 * and a table with one row per guild. It uses containers it takes from the parent GuildDialog. A
 * full list request and every search are sent with the same listCallback, which redraws the table
 * on the render thread. The first list to arrive is cached, so later calls to buildSearchUi redraw
 * from memory instead of asking the server again. Loading and connection-error feedback go through
 * the parent dialog.
 */
package com.gartevik.demolisher.ui.dialogs.guild.list;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.data.vo.BageVO;
import com.gartevik.demolisher.net.request.GuildListRequest;
import com.gartevik.demolisher.net.request.GuildSearchRequest;
import com.gartevik.demolisher.net.request.ResponseCallback;
import com.gartevik.demolisher.ui.dialogs.guild.GuildDialog;
import com.gartevik.demolisher.ui.dialogs.guild.model.GuildSummary;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

import java.util.ArrayList;

public class GuildListPanel {
    /**
     * True until the first list result has been handled; while true, buildSearchUi sends the full
     * guild list request, and the next result is copied into guilds.
     */
    public boolean firstLoad = true;
    private ArrayList<GuildSummary> guilds = new ArrayList<>();

    private GuildListRequest guildListRequest = new GuildListRequest();
    private com.badlogic.gdx.scenes.scene2d.ui.Table guildTable;
    private GuildDialog parentDialog;
    private CompositeActor headerContainer;
    private com.badlogic.gdx.scenes.scene2d.ui.Table headerTable;
    public GuildSearchRequest searchQuery = new GuildSearchRequest();
    private CompositeActor footerContainer;

    /**
     * Only borrows the parent dialog's layout table, header, guild table and footer; nothing is
     * built until buildSearchUi is called.
     */
    public GuildListPanel(GuildDialog parentDialog){
        this.parentDialog = parentDialog;
        headerTable = parentDialog.layout;
        headerContainer = parentDialog.header;
        guildTable = parentDialog.guildTable;
        footerContainer = parentDialog.footer;
    }

    public void buildSearchUi() {
        // Clearing the header first keeps repeated calls from stacking search headers;
        // invalidating the layout table makes it measure the new header.
        headerContainer.clearChildren();
        CompositeActor header = MessageDispatcher.getGame().stage.createActor("guildSearchHeader");
        headerContainer.addActor(header);
        headerTable.invalidate();
        CompositeActor searchArea = (CompositeActor) header.getItem("searchArea");
        CompositeActor searchBtn = (CompositeActor) header.getItem("searchBtn");

        final TextField searchField = new TextField("",createSearchFieldStyle());
        searchArea.addActor(searchField);
        // The field starts a tenth of the way into the search area and fills the other nine tenths
        // at full height; for an area 300 wide it sits at x 30 with width 270.
        searchField.setX(searchArea.getWidth() / 10.0f);
        searchField.setWidth((searchArea.getWidth() / 10.0f) * 9.0f);
        searchField.setHeight(searchArea.getHeight());
        // The filter checks the current text rather than the typed character, so input is accepted
        // while the text is at most 50 characters long.
        searchField.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                return searchField.getText().length() <= 50;
            }
        });
        // Each search goes through listCallback like the full list, so its results replace the
        // table by the same path; the loader shown here is hidden at the end of onResult.
        searchBtn.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                if(searchField.getText().length() == 0){
                    // placeholder sent when the search field is empty
                    searchQuery.setGuildName("empty&_&string");
                }else {
                    searchQuery.setGuildName(searchField.getText());
                }
                MessageDispatcher.getGame().dispatchAction(searchQuery, listCallback);
                parentDialog.guildLoader.showLoading();
                if(MainGame.gameServices != null){
                    MainGame.gameServices.refresh();
                }
            }
        });

        // The first build fetches the full list from the server; later builds pass the cached list
        // straight to onResult without a network call.
        if(firstLoad) {
            MessageDispatcher.getGame().dispatchAction(guildListRequest, listCallback);
        } else {
            listCallback.onResult(guilds);
        }
    }

    /**
     * Serves both full-list and search responses; every handler posts its work with
     * Gdx.app.postRunnable so the scene graph is only changed on the render thread.
     */
    public ResponseCallback listCallback = new ResponseCallback() {
        @Override
        public void onResult(final Object result) {
            Gdx.app.postRunnable(new Runnable(){
                @Override
                public void run() {
                    guildTable.clear();
                    // The result is expected to be an ArrayList of GuildSummary; the table is
                    // emptied first so each response replaces the previous rows.
                    final ArrayList<GuildSummary> list = (ArrayList<GuildSummary>) result;
                    // Whichever list arrives while firstLoad is still true is copied into the
                    // cache and clears the flag; lists arriving after that are only drawn.
                    if(firstLoad) {
                        guilds.clear();
                        for (GuildSummary summary : list) {
                            guilds.add(summary);
                        }
                        firstLoad = false;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        final GuildSummary summary = list.get(i);
                        CompositeActor guildNode = MessageDispatcher.getGame().stage.createActor("guildRow");
                        Label namelabel = (Label) guildNode.getItem("guildName");
                        Label levelLabel = (Label) guildNode.getItem("levelLbl");
                        Label guildMembers = (Label) guildNode.getItem("membersCount");
                        Label guilIndex = (Label) guildNode.getItem("index");
                        // Rows are numbered from one in list order, so the third summary shows #3.
                        guilIndex.setText("#"+(i+1)+".");
                        levelLabel.setText(""+summary.getLevel());
                        namelabel.setText(summary.getName());
                        guildMembers.setText(""+summary.getMembersCount());
                        Image guildFlag = (Image) (((CompositeActor)guildNode.getItem("flagHolder")).getItem("img"));
                        // The flag image is only replaced when the badge id is found in the saved
                        // badges and its texture region exists; otherwise the row keeps the image
                        // from its template.
                        BageVO bage = MessageDispatcher.getGame().saveData.badges.get(summary.getBadge());
                        if(bage != null) {
                            if (MessageDispatcher.getGame().projectManager.getTextureRegion(bage.getRegion()) != null) {
                                guildFlag.setDrawable(new TextureRegionDrawable(MessageDispatcher.getGame().projectManager.getTextureRegion(bage.getRegion())));
                            }
                        }
                        guildTable.add(guildNode).padBottom(10);
                        guildTable.row();
                        // The index and summary are captured as finals so each row's listener
                        // opens its own guild, passing that guild's id and member count.
                        final int curnt = i;
                        guildNode.addListener(new ClickListener() {
                            public void clicked(InputEvent event, float x, float y) {
                                super.clicked(event, x, y);
                                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                                MessageDispatcher.getGame().dialogManager.guildInfoDialog.openGuild(list.get(curnt).getId(), parentDialog.guildInfo,summary.getMembersCount());
                            }
                        });
                    }
                    parentDialog.guildLoader.hideLoading();
                }
            });
        }

        @Override
        public void onFailure(Object result) {
            // A failure and a cancel both end in the parent dialog's connection error, shown on
            // the render thread; the failure is also printed to standard output.
            Gdx.app.postRunnable(new Runnable(){
                @Override
                public void run() {
                    System.out.println("status nok my data");
                    parentDialog.showConnectionError();
                }
            });
        }

        @Override
        public void onCancel(Object result) {
            Gdx.app.postRunnable(new Runnable(){
                @Override
                public void run() {
                    parentDialog.showConnectionError();
                }
            });
        }
    };

    /**
     * Builds the search field style from a project bitmap font at size 50 with gray text; no
     * background, cursor or selection drawable is set.
     */
    private TextField.TextFieldStyle createSearchFieldStyle() {
        com.badlogic.gdx.graphics.g2d.BitmapFont font;

        int size = 50;
        font = MessageDispatcher.getGame().projectManager.getBitmapFont("Agency FB", size);

        TextField.TextFieldStyle style = new TextField.TextFieldStyle();
        style.font = font;
        style.fontColor = com.badlogic.gdx.graphics.Color.GRAY;
        return style;
    }



}
