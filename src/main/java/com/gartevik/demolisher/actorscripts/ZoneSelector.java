/*
 * Zone picker made of a navigator (a main button plus up and down arrows) and a sliding container
 * of five rows centred on currentIndex. The main button toggles the container open and closed, and
 * on closing it jumps the map view to the chosen zone. The arrows step currentIndex within the
 * unlocked zones: while open they only browse the rows, and while closed they also scroll the map.
 * Messages keep the index in step with the game, setting it to a selected segment's zone, to zone
 * 0 on GAME_STARTED, or to the current zone on MOOVE_TO_MINE. state flips only when the slide
 * animations finish.
 */
package com.gartevik.demolisher.actorscripts;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.util.UiTextureCache;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class ZoneSelector implements MessageObserver, IActorScript {

    private CompositeActor root;
    private CompositeActor navigator;
    private CompositeActor container;
    private CompositeActor button;
    private Label text;
    private Image icon;

    /**
     * Zone index shown in the centre row, starting at 0. The arrows keep it between 0 and the
     * current zone.
     */
    private int currentIndex;

    /**
     * Set to CLOSED here and again by close() at the end of init.
     */
    private State state = State.CLOSED;
    private CompositeActor upButton;
    private CompositeActor downButton;

    public static enum State {
        OPENED, CLOSED;
    }

    @Override
    public void init(CompositeActor _item) {
        MessageDispatcher.register(this);
        root = _item;

        container = (CompositeActor) _item.getItem("container");
        navigator = (CompositeActor) _item.getItem("navigator");

        button = (CompositeActor) navigator.getItem("btn");
        upButton = (CompositeActor) navigator.getItem("up");
        downButton = (CompositeActor) navigator.getItem("down");


        icon = (Image) button.getItem("icon");
        text = (Label) button.getItem("text");

        bindListeners();
        // close() starts the container's slide at once, so the widget begins hidden and moving off
        // to the left.
        close();
    }

    private void updateRows(int _index ){
        currentIndex = _index;

        // row_2 is the centre row; it always shows the zone's icon and title without any unlocked
        // check.
        CompositeActor row = (CompositeActor) container.getItem("row_2");
        Image icon = (Image) row.getItem("icon");
        Image unavailable = (Image) row.getItem("unavailableIcon");
        Image upcoming = (Image) row.getItem("upcomingIcon");
        Label text = (Label) row.getItem("text");

        icon.setVisible(true);
        unavailable.setVisible(false);
        upcoming.setVisible(false);

        // The zone's common material name doubles as the texture region key.
        TextureRegion tdr = UiTextureCache.findRegion(getZoneMaterial(_index));
        icon.setDrawable(new TextureRegionDrawable(tdr));

        String zoneName = getZoneTitle(_index);
        // Titles are cut to at most 5 characters and upper-cased in the project locale, so
        // "Granite" shows as "GRANI".
        text.setText(zoneName.substring(0, Math.min(zoneName.length(), 5)).toUpperCase(MessageDispatcher.getGame().projectManager.getLocale()));

        // Rows 0, 1, 3 and 4 show the two zones before and after; updateRow blanks any that fall
        // outside the range.
        updateRow(_index-2, (CompositeActor) container.getItem("row_0"));
        updateRow(_index-1, (CompositeActor) container.getItem("row_1"));

        updateRow(_index+1, (CompositeActor) container.getItem("row_3"));
        updateRow(_index+2, (CompositeActor) container.getItem("row_4"));
    }

    public void updateRow(int _index, CompositeActor row){

        // Zones 0 through the current zone are unlocked; a current zone of 2 gives 3, so indices 0
        // to 2 are shown.
        int unlocked = MessageDispatcher.getGame().getGameLogic().getCurrentZone() + 1;

        Image icon = (Image) row.getItem("icon");
        Image unavailable = (Image) row.getItem("unavailableIcon");
        Image upcoming = (Image) row.getItem("upcomingIcon");
        Image bg = (Image) row.getItem("bg");
        Label text = (Label) row.getItem("text");

        // The row background is hidden on every side row.
        bg.setVisible(false);

        // Negative indices lie before the first zone, so the row is blanked and nothing is looked
        // up.
        if(_index < 0) {
            icon.setVisible(false);
            unavailable.setVisible(false);
            upcoming.setVisible(false);
            text.setText("");
            return;
        }

        // Locked zones are blanked the same way. The unavailable and upcoming icons stay hidden in
        // every branch.
        if(unlocked <= _index) {
            icon.setVisible(false);
            unavailable.setVisible(false);
            upcoming.setVisible(false);
            text.setText("");
        } else {
            icon.setVisible(true);
            unavailable.setVisible(false);
            upcoming.setVisible(false);
            TextureRegion tdr = UiTextureCache.findRegion(getZoneMaterial(_index));
            icon.setDrawable(new TextureRegionDrawable(tdr));

            String zoneName = getZoneTitle(_index);
            text.setText(zoneName.substring(0, Math.min(zoneName.length(), 5)).toUpperCase(MessageDispatcher.getGame().projectManager.getLocale()));
        }
    }

    private String getZoneMaterial(int index){
        // Indexes the config zones directly, so callers need a valid zone index.
        return MessageDispatcher.getGame().saveData.config.zones.get(index).getCommonMaterial();
    }

    private String getZoneTitle(int index){
        String zoneMaterialName = MessageDispatcher.getGame().saveData.config.zones.get(index).getMainMaterialName();
        // The title goes through the main material name into the materials map, which can differ
        // from the common material used for the icon.
        return MessageDispatcher.getGame().saveData.materials.get(zoneMaterialName).getTitle();
    }

    private void bindListeners(){
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                if(state == State.OPENED) {
                    close();
                    // Rows are redrawn before scrolling so the centre row matches the zone being
                    // jumped to.
                    updateRows(currentIndex);

                    int unlocked = MessageDispatcher.getGame().getGameLogic().getCurrentZone() + 1;
                    // For the last unlocked zone, a current segment that is a multiple of 12 sends
                    // the view to segment 100003. Otherwise the view goes to the index times 12,
                    // so zone 3 gives segment 36.
                    if (currentIndex == unlocked - 1) {
                        if(MessageDispatcher.getGame().getGameLogic().getCurrentSegment() % 12 == 0) {
                            MessageDispatcher.getGame().getGameScreen().mapView.scrollToSegment(100003);
                        } else {
                            MessageDispatcher.getGame().getGameScreen().mapView.scrollToSegment(currentIndex * 12);
                        }
                    } else {
                        MessageDispatcher.getGame().getGameScreen().mapView.scrollToSegment(currentIndex * 12);
                    }

                } else if(state == State.CLOSED){
                    // open() only starts the slide; state becomes OPENED when it ends, so clicks
                    // during those 0.15s still see CLOSED.
                    open();
                }
            }
        });

        upButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // While open, the arrow only moves the highlighted row; the map scrolls once the
                // main button closes the list.
                if(state == State.OPENED) {
                    if (currentIndex > 0) {
                        currentIndex--;
                        updateRows(currentIndex);
                    }
                } else if(state == State.CLOSED) {
                    if (currentIndex > 0) {
                        currentIndex--;
                        updateRows(currentIndex);
                        MessageDispatcher.getGame().getGameScreen().mapView.scrollToSegment(currentIndex * 12);
                    }
                }
            }
        });

        downButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                int unlocked = MessageDispatcher.getGame().getGameLogic().getCurrentZone() + 1;

                if(state == State.OPENED) {
                    // --unlocked turns the count into the last unlocked index before comparing.
                    // With a current zone of 2, unlocked goes from 3 to 2, so the index can rise
                    // to 2. Only one branch runs, so it is decremented once.
                    if (currentIndex < --unlocked) {
                        currentIndex++;
                        updateRows(currentIndex);
                    }
                } else if(state == State.CLOSED) {
                    if (currentIndex < --unlocked) {
                        currentIndex++;
                        updateRows(currentIndex);

                        // unlocked now holds the last unlocked index, so this applies the same
                        // last-zone rule as the main button.
                        if(currentIndex == unlocked && MessageDispatcher.getGame().getGameLogic().getCurrentSegment() % 12 == 0) {
                            MessageDispatcher.getGame().getGameScreen().mapView.scrollToSegment(100003);
                        } else {
                            MessageDispatcher.getGame().getGameScreen().mapView.scrollToSegment(currentIndex * 12);
                        }
                    }
                }
            }
        });
    }

    public void open(){
        container.setVisible(true);
        icon.setVisible(false);
        text.setVisible(true);
        // The container slides to x 0 over 0.15s while the navigator moves right by the
        // container's width, keeping the two side by side.
        container.addAction(sequence(moveTo(0, container.getY(), 0.15f), run(new Runnable() {
            @Override
            public void run() {
                state = State.OPENED;
            }
        })));
        navigator.addAction(moveTo(container.getWidth(), navigator.getY(), 0.15f));
    }

    public void close(){
        // The container is hidden at once, so its slide back to minus its width is not seen; the
        // navigator returns to x 0.
        container.setVisible(false);
        icon.setVisible(true);
        text.setVisible(false);
        container.addAction(sequence(moveTo(- container.getWidth(), container.getY(), 0.15f), run(new Runnable() {
            @Override
            public void run() {
                state = State.CLOSED;
            }
        })));
        navigator.addAction(moveTo(0, navigator.getY(),0.15f));
    }

    public boolean isOpen(){
        // Reflects state, which lags open and close calls by the 0.15s slide.
        return state == State.OPENED;
    }

    @Override
    public void act(float delta) {

    }

    @Override
    public void dispose() {

    }

    @Override
    public String[] getMessages() {
        return new String[]{ "SEGMENT_CHANGED", "GAME_STARTED", "MOOVE_TO_MINE" };
    }

    @Override
    public void onMessage(String _type, Object payload) {
        if (_type.equals("SEGMENT_CHANGED")) {
            // The payload is a boxed int segment index, converted to its zone.
            int segment = (int) payload;
            updateRows(MessageDispatcher.getGame().getGameScreen().getMine().getZoneForSegment(segment));
        }
        if (_type.equals("GAME_STARTED")) {
            // A new game starts the list at zone 0.
            updateRows(0);
        }
        if(_type.equals("MOOVE_TO_MINE")) {
            updateRows(MessageDispatcher.getGame().getGameLogic().getCurrentZone());
        }
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[0];
    }

    public void setRootVisible(boolean _value ) {
        root.setVisible(_value);
    }

    public CompositeActor getRoot() {
        return root;
    }
}
