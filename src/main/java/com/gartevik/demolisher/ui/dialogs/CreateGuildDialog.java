/*
 * Edits a guild's name, description, open or private type, badge and location, then sends them as
 * one request. Badge and location each use two slots, a pending one changed by clicks in a shared
 * selection dialog and a current one that the dialog's OK button commits and its close button
 * restores. init builds every badge tile and country row once, fakes clicks on the first of each
 * to set defaults, and only then adds the button listeners. setGuildInfo must follow init: it
 * opens the dialog and loads a guild's values through the same fake clicks. The create button
 * sends the request, and the callback updates other guild dialogs on the render thread.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.net.request.EditGuildRequest;
import com.gartevik.demolisher.net.request.ResponseCallback;
import com.gartevik.demolisher.ui.dialogs.guild.InfoDialog;
import com.gartevik.demolisher.ui.dialogs.guild.model.GuildDetails;
import com.gartevik.demolisher.util.FontStyles;
import com.gartevik.demolisher.util.Log2;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class CreateGuildDialog extends BaseDialog {

    private CompositeActor root;

    private CompositeActor createButton;

    /**
     * Index 0 is OPEN and index 1 is PRIVATE; typeIndex always stays inside this array because
     * both arrow buttons wrap it.
     */
    private String[] typeOptions = {"OPEN", "PRIVATE"};
    private int typeIndex = 0;

    private CompositeActor badgeComposite;
    private Image currentBadgeImage;
    private Image pendingBadgeImage;

    /**
     * Keyed by badge key from saveData.badges; a HashMap, so the order of the badge grid and the
     * default badge follow its iteration order rather than insertion order.
     */
    private final HashMap<String, BadgeItem> badgeItems = new HashMap<>();
    /**
     * Only read in the badge click handler; when it holds the clicked grid image, the mapped image
     * is reused as the preview instead of a new one.
     */
    private final HashMap<Image, Image> badgeActors = new HashMap<>();
    /**
     * A LinkedHashMap, so the location list and the default country follow the order of
     * saveData.countries.
     */
    private LinkedHashMap<String, CompositeActor> countryItems = new LinkedHashMap<String, CompositeActor>();

    private CompositeActor badgeBrowseButton;
    private CompositeActor locationButton;
    private CompositeActor typeLeftButton;
    private CompositeActor typeRightButton;

    private InfoDialog dialogWindow;

    private float badgeWidth;
    private float badgeHeight;

    /**
     * These hold the bgCheck highlight actor inside a country row, not the row itself, so
     * selecting a country only toggles highlight visibility.
     */
    private CompositeActor currentCountry;
    private CompositeActor pendingCountry;

    private BadgeItem currentBadgeItem;
    private BadgeItem pendingBadgeItem;

    /**
     * True until init finishes, so the fake default clicks in init make no click sound; the clicks
     * made later in applyGuildInfo do play it.
     */
    private boolean initializing = true;

    /**
     * Records which list the shared select dialog is showing, so its OK and close listeners know
     * whether to commit or revert the badge or the location.
     */
    private SelectionType selection = SelectionType.NO_SELECTION;

    private Label locationLabel;

    private String currentLocation;
    private String pendingLocation;

    private Label typeLabel;

    private CompositeActor nameArea;
    private TextField nameField;

    private CompositeActor descriptionArea;
    private TextArea descriptionField;



  private GuildDetails guildInfo;

    public CreateGuildDialog(DialogManager dialogManager, CompositeActor dialog) {
        super(dialogManager, dialog);
    }

    @Override
    public void init(CompositeActor dialog) {
        super.init(dialog);

        root = dialog;
        createButton = (CompositeActor) root.getItem("createBtn");
        badgeBrowseButton = (CompositeActor) root.getItem("bageBrowsBtn");
        locationButton = (CompositeActor) root.getItem("locationBtn");
        typeLeftButton = (CompositeActor) root.getItem("typeLeftBtn");
        typeRightButton = (CompositeActor) root.getItem("typeRightBtn");
        locationLabel = (Label) root.getItem("locationLbl");
        nameArea = (CompositeActor) root.getItem("nameArea");
        descriptionArea = (CompositeActor)root.getItem("descriptionArea");

        nameField = new TextField("", FontStyles.createTitleLabelStyle());
        nameField.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                // Accepts a character only while the current text has at most 50 characters, so
                // typing stops once the text reaches 51.
                return CreateGuildDialog.this.nameField.getText().length() <= 50;
            }
        });

        nameArea.addActor(nameField);
        nameField.setWidth(nameArea.getWidth());
        nameField.setHeight(nameArea.getHeight());
        // Shifts the field right by a twentieth of the area width without shrinking it.
        nameField.setX(nameArea.getWidth() / 20);

        descriptionField = new TextArea("", FontStyles.createTitleLabelStyle());
        descriptionField.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                return CreateGuildDialog.this.descriptionField.getText().length() <= 50;
            }
        });

        descriptionArea.addActor(descriptionField);
        // Sizes the text area to nine tenths of its container and offsets it by one twentieth on
        // each axis, centring it; for a 400 by 200 area that gives 360 by 180 at (20, 10).
        descriptionField.setWidth(descriptionArea.getWidth() / 10 * 9);
        descriptionField.setHeight(descriptionArea.getHeight() / 10 * 9);
        descriptionField.setPosition(descriptionArea.getWidth() / 20, descriptionArea.getHeight() / 20 );

        typeLabel = (Label) root.getItem("typeLbl");
        typeLabel.setText(typeOptions[typeIndex]);
        badgeComposite = (CompositeActor) root.getItem("badgeComposite");
        dialogWindow = MessageDispatcher.getGame().dialogManager.selectDialog;
        // The first child of the badge composite gives the frame size used to centre every preview
        // image.
        badgeWidth = ((Actor) badgeComposite.getChildren().first()).getWidth();
        badgeHeight = ((Actor) badgeComposite.getChildren().first()).getHeight();
        loadBadges();

        // select the first badge and country as defaults
        ((ClickListener) ((Actor) ((BadgeItem) badgeItems.values().iterator().next()).getChildren().get(1)).getListeners().first()).clicked(null, 0, 0);
        // The fake click only fills the pending slots, so the default is copied into the current
        // ones to become the value the close button reverts to.
        currentBadgeImage = pendingBadgeImage;
        currentBadgeItem = pendingBadgeItem;

        loadCountries();
        ((ClickListener) ((CompositeActor) countryItems.values()
                .iterator()
                .next()).getListeners()
                .first()).clicked(null, 0, 0);

        // Like the badge above, the first country clicked becomes the confirmed location; at least
        // one country must exist.
        currentCountry = pendingCountry;
        currentLocation = pendingLocation;
        locationLabel.setText(pendingLocation);

        // Runs after the default clicks, so those clicks never touch the select dialog's OK and
        // close listeners.
        setupListeners();

        initializing = false;


    }

    private void setupListeners() {
        typeLeftButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                // Cycling wraps both ways: from 0, left gives -1 and is reset to 1 (PRIVATE); from
                // 1, right gives 2 and is reset to 0.
                typeIndex --;
                if(typeIndex < 0) {
                    typeIndex = typeOptions.length - 1;
                }

                typeLabel.setText(typeOptions[typeIndex]);
            }
        });

        typeRightButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                typeIndex ++;
                if(typeIndex >= typeOptions.length) {
                    typeIndex = 0;
                }

                typeLabel.setText(typeOptions[typeIndex]);
            }
        });

        badgeBrowseButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                selection = SelectionType.BADGE;
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                MessageDispatcher.getGame().dialogManager.selectDialog.setTitle("Select badge");
                MessageDispatcher.getGame().dialogManager.selectDialog.open();
                // Filled after open with the shared BadgeItem actors in five columns; each press
                // clears and rebuilds the table, and a tile added again leaves its previous
                // parent.
                fillBadgeTable(MessageDispatcher.getGame().dialogManager.selectDialog.itemTable, 5);
            }
        });

        locationButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                selection = SelectionType.LOCATION;
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                MessageDispatcher.getGame().dialogManager.selectDialog.setTitle("Select location");
                MessageDispatcher.getGame().dialogManager.selectDialog.open();
                fillCountryTable(MessageDispatcher.getGame().dialogManager.selectDialog.itemTable);
            }
        });

        createButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");

                // The type and location are read from their labels, and the badge from the pending
                // image's name, which is the badge key set in createBadgeItem; the request object
                // is reused and only refilled for each press.
                createRequest.setData(guildInfo.getId(), CreateGuildDialog.this.nameField.getText(), CreateGuildDialog.this.descriptionField.getText(), typeLabel.getText().toString(), pendingBadgeImage.getName(), locationLabel.getText().toString());
                MessageDispatcher.getGame().dispatchAction(createRequest, createCallback);
                if (MainGame.gameServices != null) {
                MainGame.gameServices.refresh();}
            }
        });

        dialogWindow.getActor().getItem("okBtn").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                switch(selection) {
                    case BADGE:
                        // The old preview is removed only when a different badge was picked; the
                        // pending image is already inside badgeComposite from the click handler.
                        if(currentBadgeImage != pendingBadgeImage) {
                            currentBadgeImage.remove();
                        }
                        currentBadgeImage = pendingBadgeImage;
                        currentBadgeItem = pendingBadgeItem;
                        break;
                    case LOCATION:
                        currentCountry = pendingCountry;
                        currentLocation = pendingLocation;
                        locationLabel.setText(pendingLocation);
                        break;
                }

                // The OK button commits and closes the select dialog; both branches leave pending
                // and current equal.
                dialogWindow.close();
            }
        });

        dialogWindow.getActor().getItem("closeBtn").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // revert the pending selection to the confirmed one
                switch(selection) {
                    case BADGE:
                        // Puts the confirmed tile's highlight and preview image back when the user
                        // browsed to another badge and then cancelled.
                        if(pendingBadgeItem != currentBadgeItem) {
                            pendingBadgeItem.setBaseVisible(false);
                            currentBadgeItem.setBaseVisible(true);
                            pendingBadgeImage.remove();
                            badgeComposite.addActor(currentBadgeImage);
                            pendingBadgeImage = currentBadgeImage;
                            pendingBadgeItem = currentBadgeItem;
                        }
                        break;
                    case LOCATION:
                        if(currentCountry != pendingCountry) {
                            currentCountry.setVisible(true);
                            pendingCountry.setVisible(false);
                        }
                        // Pending is reset even when nothing changed, and the label is rewritten
                        // to the confirmed location.
                        pendingCountry = currentCountry;
                        pendingLocation = currentLocation;
                        locationLabel.setText(currentLocation);
                        break;
                }
            }
        });
    }

    private void loadBadges() {
        for (String badgeKey : MessageDispatcher.getGame().saveData.badges.keySet()) {


            BadgeItem badgeItem = createBadgeItem(badgeKey);
            badgeItems.put(badgeKey, badgeItem);
        }
    }

    /**
     * Starts a new row before items 0, columnsCount, 2·columnsCount and so on; seven badges in
     * five columns give a row of five and a row of two.
     */
    private void fillBadgeTable(Table badgeTable, int columnsCount) {
        badgeTable.clear();
        int index = 0;
        for (BadgeItem badgeItem : badgeItems.values()) {
            if (index % columnsCount == 0) {
                badgeTable.row();
            }
            index++;
            badgeTable.add(badgeItem);
        }
    }

    private void loadCountries() {
        for(int i = 0; i < MessageDispatcher.getGame().saveData.countries.length; i++) {
            String countryName = MessageDispatcher.getGame().saveData.countries[i];
            CompositeActor countryItem = createCountryItem(countryName);
            countryItems.put(countryName, countryItem);
        }
    }

    private void fillCountryTable(Table countryTable) {
        countryTable.clear();
        for (CompositeActor countryItem : countryItems.values()) {
            // One country per row with 5 units of space below each.
            countryTable.add(countryItem).padBottom(5).row();
        }
    }


    private CompositeActor createCountryItem(String countryName) {
        // Each row comes from the "countryElement" library item; its bgCheck child is the
        // selection highlight and starts hidden.
        final CompositeActor actor = MessageDispatcher.getGame().stage.createActor("countryElement");

        final CompositeActor bgCheck = (CompositeActor)actor.getItem("bgCheck");
        bgCheck.setVisible(false);

        Label countryLbl = (Label)actor.getItem("country");
        countryLbl.setText(countryName);

        actor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Hides both the confirmed and the pending highlight before showing this one, so
                // at most one highlight is visible in the list.
                if(!initializing) {
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");
                }

                if(currentCountry != null) {
                    currentCountry.setVisible(false);
                }

                if(pendingCountry != null) {
                    pendingCountry.setVisible(false);
                }

                pendingCountry = bgCheck;
                bgCheck.setVisible(true);
                // Only the pending slot changes here; the label is updated when OK commits or when
                // the caller copies pending into current.
                pendingLocation = countryName;
            }
        });

        return actor;
    }

    private BadgeItem createBadgeItem(String key) {
        // The grid image and the preview image share this drawable, so both show the same region.
        String badgePath = MessageDispatcher.getGame().saveData.badges.get(key).getRegion();

        TextureRegionDrawable badgeRegion = new TextureRegionDrawable(
                MessageDispatcher.getGame().projectManager.getTextureRegion(badgePath));

        final Image badgeImage = new Image(badgeRegion);


        Image badgeBase = createBadgeBackground();
        // The background frame acts as the selected marker and starts hidden.
        badgeBase.setVisible(false);

        final BadgeItem badgeItem = new BadgeItem(badgeBase, badgeImage);

        badgeImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(!initializing) {
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");
                }

                if(currentBadgeItem != null) {
                    currentBadgeItem.setBaseVisible(false);
                }

                if(pendingBadgeItem != null) {
                    pendingBadgeItem.setBaseVisible(false);
                }

                badgeItem.setBaseVisible(true);
                pendingBadgeItem = badgeItem;

                // Detaches the previous preview from badgeComposite so only one badge image is
                // shown there at a time.
                if(pendingBadgeImage != null) {
                    pendingBadgeImage.remove();
                }

                if(badgeActors.containsKey(badgeImage)) {
                    pendingBadgeImage = badgeActors.get(badgeImage);
                } else {
                    pendingBadgeImage = new Image(badgeRegion);
                    // The name carries the badge key, which the create request later sends as the
                    // badge.
                    pendingBadgeImage.setName(key);
                }

                // Centres the preview inside the badge frame; with a frame 100 wide and an image
                // 80 wide, x becomes 10.
                pendingBadgeImage.setPosition((badgeWidth - pendingBadgeImage.getWidth()) / 2,
                        (badgeHeight - pendingBadgeImage.getHeight()) / 2);
                badgeComposite.addActor(pendingBadgeImage);
            }
        });

        return badgeItem;
    }

    private Image createBadgeBackground() {
        TextureRegion badgeBaseTex = MessageDispatcher.getGame()
                .sceneLoader
                .getResourceManager()
                .getTextureRegion("ui-social-common-badge-bg");

        return new Image(badgeBaseTex);
    }

    /**
     * Needs init to have run: it stores the guild, opens the dialog, sets the overlay alpha to 0.8
     * and loads the guild's values into the controls.
     */
    public void setGuildInfo(GuildDetails profileDialog) {
        this.guildInfo = profileDialog;
        super.open();
        game.getOverlayActor().getColor().a = 0.8f;
        applyGuildInfo();
    }



    /**
     * The guild's badge and location must be keys of badgeItems and countryItems, since the map
     * lookups feed the fake clicks directly. After the clicks, pending is copied into current so
     * that cancelling a later selection returns to the guild's own values.
     */
    private void applyGuildInfo() {
        nameField.setText(guildInfo.getName());
        descriptionField.setText(guildInfo.getDescription());
        ((ClickListener) ((Actor) badgeItems.get(guildInfo.getBadge()).getChildren().get(1)).getListeners().first()).clicked(null, 0, 0);
        ((ClickListener) countryItems.get(guildInfo.getLocation()).getListeners().first()).clicked(null, 0, 0);
        locationLabel.setText(pendingLocation);
        currentBadgeImage = pendingBadgeImage;
        currentBadgeItem = pendingBadgeItem;
        currentCountry = pendingCountry;
        currentLocation = pendingLocation;
        // Any type string other than "OPEN" selects index 1, PRIVATE.
        if(guildInfo.getType().equals("OPEN")) {
            typeIndex = 0;
        } else {
            typeIndex = 1;
        }
        typeLabel.setText(typeOptions[typeIndex]);

    }

    @Override
    public void close() {
        super.close();
    }

    private enum SelectionType {
        NO_SELECTION, LOCATION, BADGE
    }

    /**
     * A badge tile that stacks the hidden-by-default background under the badge image; because the
     * base is added first, the image is always child 1, the index the fake clicks use.
     */
    private class BadgeItem extends Group {

        private Actor base;
        private Actor overlay;

        BadgeItem(Actor base, Actor overlay) {
            this.base = base;
            this.overlay = overlay;

            float width;
            float height;
            // The tile takes the size of whichever child is wider, with that child's height too.
            if(base.getWidth() > overlay.getWidth()) {
                width = base.getWidth();
                height = base.getHeight();
            } else {
                width = overlay.getWidth();
                height = overlay.getHeight();
            }

            setTransform(false);
            setWidth(width);
            setHeight(height);
            // childrenOnly lets touches reach the image and its listener while the group itself
            // takes no hits.
            setTouchable(Touchable.childrenOnly);
            // Centres the image over the background; a 120 base and a 100 image give an offset of
            // 10.
            overlay.setX((base.getWidth() - overlay.getWidth()) / 2);
            overlay.setY((base.getHeight() - overlay.getHeight()) / 2);
            addActor(base);
            addActor(overlay);
        }

        void setBaseVisible(boolean val) {
            base.setVisible(val);
        }
    }

    /* REQUEST FIELDS */
    private EditGuildRequest createRequest = new EditGuildRequest();

    /**
     * The network callback may arrive off the render thread, so each branch posts its work through
     * Gdx.app.postRunnable. On success the returned GuildDetails are pushed to the guild dialog
     * and guild info dialog before this dialog closes; failure and cancel only log.
     */
    private ResponseCallback createCallback = new ResponseCallback() {
        @Override
        public void onResult(final Object result) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                  GuildDetails guildDetails =(GuildDetails) result;
                    MessageDispatcher.getGame().dialogManager.guildDialog.setGuildInfo(guildDetails);
                    MessageDispatcher.getGame().dialogManager.guildDialog.createTab.refresh();
                    MessageDispatcher.getGame().dialogManager.guildInfoDialog.showGuildInfo(guildDetails);
                    CreateGuildDialog.this.close();
                }
            });
        }

        @Override
        public void onFailure(Object response) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Log2.log("createGuildList nok");
                }
            });
        }

        @Override
        public void onCancel(Object response) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Log2.log("createGuildLi connection error");
                }
            });
        }
    };
}
