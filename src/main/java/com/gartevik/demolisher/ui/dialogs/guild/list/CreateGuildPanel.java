/*
 * Builds and runs the guild-creation form inside the guild dialog. The form has name and
 * description text fields, an open/private type toggle, and badge and location pickers that share
 * one select dialog. The constructor attaches listeners, builds one badge slot per saved badge and
 * one country row per saved country, then fires the first of each click listener to seed a default
 * before `initializing` is cleared. Each picker keeps a "selected" value that changes on click and
 * an "applied" value that changes only when the dialog's OK button is pressed; its close button
 * rolls the selected value back, and `selection` tells both buttons which picker is open. Pressing
 * create copies the form into the request and dispatches it, and the callback posts its UI updates
 * to the render thread.
 */
package com.gartevik.demolisher.ui.dialogs.guild.list;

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
import com.gartevik.demolisher.net.request.CreateGuildRequest;
import com.gartevik.demolisher.net.request.ResponseCallback;
import com.gartevik.demolisher.ui.dialogs.guild.GuildDialog;
import com.gartevik.demolisher.ui.dialogs.guild.InfoDialog;
import com.gartevik.demolisher.ui.dialogs.guild.model.GuildDetails;
import com.gartevik.demolisher.util.FontStyles;
import com.gartevik.demolisher.util.Log2;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class CreateGuildPanel {

    private final GuildDialog parentDialog;
    private CompositeActor parentPanel;
    private final CompositeActor createGuildContent;
    private final CompositeActor createGuildHeader;
    private CompositeActor createButton;
    private CompositeActor badgeButton;
    private CompositeActor locationButton;
    private CompositeActor typeLeftButton;
    private CompositeActor typeRightButton;
    private Label locationLabel;
    private CompositeActor badgeHolder;
    private CompositeActor nameArea;
    private TextField nameField;
    private CompositeActor descriptionArea;
    private TextArea descriptionField;
    private Label typeLabel;
    /**
     * The type arrows cycle through these labels, and the wraparound in both listeners keeps
     * typeIndex inside the array.
     */
    private String[] typeOptions = {"OPEN", "PRIVATE"};
    private int typeIndex = 0;
    private Table tableHost;
    private CompositeActor contentHost;
    private Table contentTable;
    private BadgeSlot selectedBadge;
    /**
     * Keyed by badge id; because this is a HashMap, both the slot order in the picker and the
     * badge chosen as the default follow hash iteration order, not save-data order.
     */
    private final HashMap<String, BadgeSlot> badgeSlots = new HashMap<>();
    private InfoDialog dialogWindow;
    /**
     * True only while the constructor runs, so the programmatic clicks that seed the defaults play
     * no sound.
     */
    private boolean initializing = true;
    private SelectionType selection = SelectionType.NO_SELECTION;
    private Image selectedBadgeImage;
    /**
     * Looked up by a slot's picker image before a fresh holder image is built for it.
     */
    private final HashMap<Image, Image> badgeImageCache = new HashMap<>();
    /**
     * Taken from the holder's first child and used to centre whichever badge image is placed in
     * the holder.
     */
    private float badgeWidth;
    private float badgeHeight;
    /**
     * Together with appliedBadgeSlot, this is the badge committed by OK, which the close button
     * restores.
     */
    private Image appliedBadge;
    private BadgeSlot appliedBadgeSlot;
    /**
     * Holds the bgCheck highlight actor of the committed row, not the row itself; the same holds
     * for selectedCountry.
     */
    private CompositeActor appliedCountry;
    private String selectedLocation;
    private String appliedLocation;
    /**
     * A LinkedHashMap keeps save-data order, so the first entry of saveData.countries becomes the
     * default location.
     */
    private LinkedHashMap<String, CompositeActor> countryActors = new LinkedHashMap<String, CompositeActor>();
    private CompositeActor selectedCountry;

    public CreateGuildPanel(GuildDialog dialog) {
        parentDialog = dialog;
        // contentTable and tableHost both point at the dialog's content table, and contentHost is
        // the dialog's header.
        contentTable = dialog.contentTable;
        contentHost = dialog.header;
        tableHost = dialog.contentTable;
        parentPanel = dialog.footer;

        createGuildContent = MessageDispatcher.getGame().stage.createActor("createGuildContent");
        createGuildHeader = MessageDispatcher.getGame().stage.createActor("createGuildHeader");

        createButton = (CompositeActor) createGuildContent.getItem("createBtn");
        badgeButton = (CompositeActor) createGuildContent.getItem("bageBrowsBtn");
        locationButton = (CompositeActor) createGuildContent.getItem("locationBtn");
        typeLeftButton = (CompositeActor) createGuildContent.getItem("typeLeftBtn");
        typeRightButton = (CompositeActor) createGuildContent.getItem("typeRightBtn");
        locationLabel = (Label) createGuildContent.getItem("locationLbl");

        nameArea = (CompositeActor) createGuildContent.getItem("nameArea");
        descriptionArea = (CompositeActor) createGuildContent.getItem("descriptionArea");

        nameField = new TextField("", FontStyles.createTitleLabelStyle());
        // The filter ignores the typed character and checks only the current text length, so input
        // is refused once the text is longer than 50 characters.
        nameField.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                return nameField.getText().length() <= 50;
            }
        });
        nameArea.addActor(nameField);
        nameField.setWidth(nameArea.getWidth());
        nameField.setHeight(nameArea.getHeight());
        // Shifts the field right by a twentieth of the area's width as a left inset.
        nameField.setX(nameArea.getWidth() / 20f);

        descriptionField = new TextArea("", FontStyles.createTitleLabelStyle());
        descriptionField.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                return descriptionField.getText().length() <= 50;
            }
        });
        descriptionArea.addActor(descriptionField);
        // The field takes nine tenths of the area, and the one-twentieth offset centres it: a
        // 200-wide area gives a 180-wide field at x=10, leaving 10 on each side.
        descriptionField.setWidth(descriptionArea.getWidth() / 10f * 9f);
        descriptionField.setHeight(descriptionArea.getHeight() / 10f * 9f);
        descriptionField.setPosition(descriptionArea.getWidth() / 20f, descriptionArea.getHeight() / 20f);

        typeLabel = (Label) createGuildContent.getItem("typeLbl");
        typeLabel.setText(typeOptions[typeIndex]);

        badgeHolder = (CompositeActor) createGuildContent.getItem("badgeComposite");
        dialogWindow = MessageDispatcher.getGame().dialogManager.selectDialog;
        // These must be read before the seeding click below, because that click centres the holder
        // image with them.
        badgeWidth = badgeHolder.getChildren().first().getWidth();
        badgeHeight = badgeHolder.getChildren().first().getHeight();
        initListeners();
        initBadges();
        // select first badge
        ((ClickListener) (badgeSlots.values().iterator().next()).getChildren().get(1)
                .getListeners()
                .first())
                .clicked(null, 0, 0);
        // The seeding click works because BadgeSlot adds the background first and the image
        // second, so child 1 is the image carrying the listener, which ignores its event. With no
        // saved badges, next() throws NoSuchElementException. Copying the result into the applied
        // fields gives the close button a badge to roll back to.
        appliedBadge = selectedBadgeImage;
        appliedBadgeSlot = selectedBadge;
        initCountries();
        ((ClickListener) (countryActors.values().iterator().next())
                .getListeners()
                .first())
                .clicked(null, 0, 0);
        // The country row's own listener is its first one; with an empty country list next()
        // throws NoSuchElementException.
        appliedCountry = selectedCountry;
        appliedLocation = selectedLocation;
        locationLabel.setText(selectedLocation);
        // From here on, badge and country clicks come from the user and play the click sound.
        initializing = false;
    }

    public void show() {
        // The header is resized to the create header's height and the table invalidated so the
        // layout is recomputed before the header and content are added.
        contentHost.setHeight(createGuildHeader.getHeight());
        contentTable.invalidate();
        contentHost.addActor(createGuildHeader);
        tableHost.add(createGuildContent);
    }

    private Image createBadgeBackground() {
        // The background comes from the scene loader's resource manager, while badge icons come
        // from projectManager.
        TextureRegion textureRegion = MessageDispatcher.getGame().sceneLoader.getResourceManager().getTextureRegion("ui-social-common-badge-bg");
        return new Image(textureRegion);
    }

    private void initListeners() {
        typeLeftButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                // Stepping left from index 0 wraps to the last option; with two options that is 1,
                // "PRIVATE".
                typeIndex--;
                if (typeIndex < 0) {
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
                typeIndex++;
                if (typeIndex >= typeOptions.length) {
                    typeIndex = 0;
                }
                typeLabel.setText(typeOptions[typeIndex]);
            }
        });

        badgeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The picker type is recorded before the shared dialog opens so its OK and close
                // handlers know which state to commit or roll back.
                selection = SelectionType.BADGE;
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                MessageDispatcher.getGame().dialogManager.selectDialog.setTitle("Select badge");
                MessageDispatcher.getGame().dialogManager.selectDialog.open();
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
                // The badge is sent as the holder image's name, which is the badge id set when it
                // was built, and the location as the label text, which shows the applied location.
                // The one guildRequest instance is refilled on every press.
                guildRequest.setGuildFields(nameField.getText(), descriptionField
                        .getText(), typeLabel.getText().toString(), selectedBadgeImage.getName(), locationLabel.getText().toString());
                MessageDispatcher.getGame().dispatchAction(guildRequest, requestCallback);
                // Game services are optional; when present they are told a guild creation was
                // requested.
                if (MainGame.gameServices != null) {
                    MainGame.gameServices.onGuildCreateRequested();
                }
            }
        });

        dialogWindow.getActor()
                .getItem("okBtn")
                .addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        switch (selection) {
                            case BADGE: {
                                // The chosen image is already in the holder, so the previously
                                // applied image is taken out unless it is the same one.
                                if (appliedBadge != selectedBadgeImage) {
                                    appliedBadge.remove();
                                }
                                appliedBadge = selectedBadgeImage;
                                appliedBadgeSlot = selectedBadge;
                                break;
                            }
                            case LOCATION: {
                                appliedCountry = selectedCountry;
                                appliedLocation = selectedLocation;
                                // The label shows only applied locations; picking a row without OK
                                // leaves it unchanged.
                                locationLabel.setText(selectedLocation);
                                break;
                            }
                        }
                        dialogWindow.close();
                    }
                });

        dialogWindow.getActor()
                .getItem("closeBtn")
                .addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        switch (selection) {
                            case BADGE: {
                                // Rolling back hides the new highlight, shows the applied slot's
                                // one and swaps the holder image back, so the selected fields
                                // match the applied ones again.
                                if (selectedBadge != appliedBadgeSlot) {
                                    selectedBadge.setBadgeVisible(false);
                                    appliedBadgeSlot.setBadgeVisible(true);
                                    selectedBadgeImage.remove();
                                    badgeHolder.addActor(appliedBadge);
                                    selectedBadge = appliedBadgeSlot;
                                    selectedBadgeImage = appliedBadge;
                                }
                                break;
                            }
                            case LOCATION: {
                                // Rows highlight by bgCheck visibility, so the committed row's
                                // check is shown again and the abandoned one hidden.
                                if (appliedCountry != selectedCountry) {
                                    appliedCountry.setVisible(true);
                                    selectedCountry.setVisible(false);
                                }
                                selectedCountry = appliedCountry;
                                selectedLocation = appliedLocation;
                                locationLabel.setText(appliedLocation);
                                break;
                            }
                        }
                    }
                });
    }

    // which picker the info dialog is currently showing
    private enum SelectionType {
        NO_SELECTION, LOCATION, BADGE
    }

    private void initCountries() {
        CompositeActor countryElement;
        // One row per save-data country in array order. A repeated name replaces the earlier row
        // but keeps its position, since re-putting a key does not change LinkedHashMap order.
        for (int i = 0; i < MessageDispatcher.getGame().saveData.countries.length; i++) {
            String countryName = MessageDispatcher.getGame().saveData.countries[i];
            countryElement = createCountryElement(countryName);
            countryActors.put(countryName, countryElement);
        }
    }

    private void fillCountryTable(Table table) {
        // The same row actors are re-added each time the picker opens, so highlight state carries
        // over between openings.
        table.clear();
        for (CompositeActor actor : countryActors.values()) {
            table.add(actor).padBottom(5).row();
        }
    }

    private CompositeActor createCountryElement(final String countryName) {
        CompositeActor countryElement;
        countryElement = MessageDispatcher.getGame().stage.createActor("countryElement");
        final CompositeActor bgCheck = (CompositeActor) countryElement.getItem("bgCheck");
        // bgCheck is the row's highlight and starts hidden; only a click shows it.
        bgCheck.setVisible(false);
        final Label lbl = (Label) countryElement.getItem("country");
        lbl.setText(countryName);
        countryElement.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!initializing) {
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");
                }
                // Both the applied and the selected highlight are hidden first, so only the
                // clicked row stays marked.
                if (appliedCountry != null) {
                    appliedCountry.setVisible(false);
                }
                if (selectedCountry != null) {
                    selectedCountry.setVisible(false);
                }
                selectedCountry = bgCheck;
                bgCheck.setVisible(true);
                selectedLocation = countryName;
            }
        });
        return countryElement;
    }

    private void initBadges() {
        // Each key in the save data's badge map yields one slot.
        for (String badgeKey : MessageDispatcher.getGame().saveData.badges.keySet()) {
            BadgeSlot slot = createBadgeSlot(badgeKey);
            badgeSlots.put(badgeKey, slot);
        }
    }

    private void fillBadgeTable(Table table, int numColumns) {
        table.clear();
        int i = 0;
        for (BadgeSlot slot : badgeSlots.values()) {
            // A row is started before items 0, 5, 10 and so on: seven badges in five columns give
            // one row of five and one of two.
            if (i % numColumns == 0) {
                table.row();
            }
            i++;
            table.add(slot);
        }
    }

    private BadgeSlot createBadgeSlot(final String badgeId) {
        String region = MessageDispatcher.getGame().saveData.badges.get(badgeId).getRegion();
        // The region name comes from the saved badge entry; the drawable is shared by the picker
        // image and every holder image built from it.
        final TextureRegionDrawable drawable = new TextureRegionDrawable(MessageDispatcher.getGame().projectManager.getTextureRegion(region));
        final Image badgeImage = new Image(drawable);
        Image background = createBadgeBackground();
        background.setVisible(false);
        final BadgeSlot slot = new BadgeSlot(background, badgeImage);

        badgeImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!initializing) {
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");
                }
                // Hiding the applied and the selected backgrounds first leaves only the clicked
                // slot highlighted.
                if (appliedBadgeSlot != null) {
                    appliedBadgeSlot.setBadgeVisible(false);
                }
                if (selectedBadge != null) {
                    selectedBadge.setBadgeVisible(false);
                }
                slot.setBadgeVisible(true);
                selectedBadge = slot;
                // The previous holder image is detached so the holder shows one badge at a time.
                if (selectedBadgeImage != null) {
                    selectedBadgeImage.remove();
                }
                if (badgeImageCache.containsKey(badgeImage)) {
                    selectedBadgeImage = badgeImageCache.get(badgeImage);
                } else {
                    selectedBadgeImage = new Image(drawable);
                    selectedBadgeImage.setName(badgeId);
                }
                // Centres the image in the holder's first child: a 100-wide child and a 64-wide
                // image give x=18.
                selectedBadgeImage.setPosition((badgeWidth - selectedBadgeImage.getWidth()) / 2f, (badgeHeight - selectedBadgeImage
                        .getHeight()) / 2f);
                badgeHolder.addActor(selectedBadgeImage);
            }
        });
        return slot;
    }

    private CreateGuildRequest guildRequest = new CreateGuildRequest();

    // badge icon centred over a background that is shown while the badge is selected
    private class BadgeSlot extends Group {

        private Actor background;
        private Actor badgeImage;

        BadgeSlot(Actor bgImage, Actor image) {
            background = bgImage;
            badgeImage = image;
            float w;
            float h;
            if (bgImage.getWidth() > image.getWidth()) {
                w = bgImage.getWidth();
                h = bgImage.getHeight();
            } else {
                w = image.getWidth();
                h = image.getHeight();
            }
            setTransform(false);
            setWidth(w);
            setHeight(h);
            setTouchable(Touchable.childrenOnly);
            image.setX((bgImage.getWidth() - image.getWidth()) / 2f);
            image.setY((bgImage.getHeight() - image.getHeight()) / 2f);
            addActor(bgImage);
            addActor(image);
        }

        void setBadgeVisible(boolean visible) {
            // Only the background toggles; the badge icon always stays visible.
            background.setVisible(visible);
        }
    }

    private ResponseCallback requestCallback = new ResponseCallback() {
        @Override
        public void onResult(final Object result) {
            // The result is handled inside postRunnable so the UI changes run on the libGDX render
            // thread.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // A result of any other type would throw ClassCastException here.
                    GuildDetails details = (GuildDetails) result;
                    parentDialog.setGuildInfo(details);
                    parentDialog.updateTabLabels();
                    parentDialog.refreshTabs();
                    parentDialog.infoTab.refresh();
                    parentDialog.createTab.refresh();
                    // As when the screen opens on a guild: the event is loaded, then the chat joins.
                    parentDialog.createTab.registerListener();
                }
            });
        }

        @Override
        public void onFailure(Object error) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // A failure is only logged; the form stays as it is.
                    Log2.log("createGuildListener nok");
                }
            });
        }

        @Override
        public void onCancel(Object cancelled) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // On cancel the dialog returns to the first tab before the connection error is
                    // shown.
                    parentDialog.tabBar.selectTab(0);
                    parentDialog.showConnectionError();
                    Log2.log("createGuildListener connection error");
                }
            });
        }
    };
}
