/*
 * Shows the zone heading for a selected mine segment plus two rows of animated icon boxes: a top
 * row of material shares and a bottom row of the items found in that segment. SEGMENT_CHANGED
 * makes the panel visible and rebuilds both rows through refresh. ELEVATOR_BUTTON_PRESSED, or
 * MODE_TARGETED with any mode other than UNDERGROUND, fades everything out and then hides the
 * panel. selectedSegment holds the segment on display, so repeat messages for it do nothing.
 * Hiding resets it to -1, so the next selection always rebuilds.
 */
package com.gartevik.demolisher.actorscripts;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.camera.CameraModeSystem;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.MapSorter;
import com.gartevik.demolisher.util.UiTextureCache;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class SegmentInfoPanel implements MessageObserver, IActorScript {

    private final MainGame game;
    private CompositeActor root;

    private Label zoneLabel;
    /**
     * Holds every box in the top row, the trailing unknown box included. It is cleared on each
     * rebuild, and hideItems animates its contents.
     */
    private Array<CompositeActor> itemPool = new Array<CompositeActor>();

    private float spacing = 21;
    private Group topGroup = new Group();
    private Group bottomGroup = new Group();

    /**
     * -1 means nothing is shown; segment indices start at 0, since the area label adds 1.
     */
    private int selectedSegment = -1;



    public SegmentInfoPanel(MainGame game) {
        this.game = game;
    }

    @Override
    public void init(CompositeActor _item) {
        MessageDispatcher.register(this);
        root = _item;

        zoneLabel = (Label) root.getItem("zoneName");
        Image bg = (Image) root.getItem("bg");

        bg.remove();

        // Starts hidden, which also sets selectedSegment to -1.
        hidePanel();

        // With transform off, the groups draw their children without applying their own scale or
        // rotation, which is cheaper in libGDX.
        topGroup.setTransform(false);
        bottomGroup.setTransform(false);

        root.addActor(topGroup);
        root.addActor(bottomGroup);
    }

    private void refresh(int zone, int zoneSegmentIndex){

        // Selecting the segment already shown leaves the panel, its boxes and their animations
        // untouched.
        if(zoneSegmentIndex == selectedSegment) return;

        zoneLabel.setText(MessageDispatcher.localize("$CD_AREA", new Object[]{zoneSegmentIndex + 1}));
        zoneLabel.clearActions();
        zoneLabel.addAction(fadeIn(0.5f));

        selectedSegment = zoneSegmentIndex;

        topGroup.clearChildren();
        bottomGroup.clearChildren();
        itemPool.clear();

        // Material chances are sorted from highest to lowest, so the top row runs left to right
        // from the largest share. The item lookup uses the index modulo 12, while the chance
        // lookup takes it unchanged.
        HashMap stats = MapSorter.sortByValueDescending(game.getGameScreen().getMine().getMaterialProbabilities(zone, zoneSegmentIndex));
        HashSet<String> segmentItems = game.getGameScreen().getMine().getSegmentItems(zone, zoneSegmentIndex % 12);

        float usedPercent = 0;
        // Dirt's chance as a percentage, or 0 when there is no dirt entry; dirt never gets a box
        // of its own.
        float dirtOcc = stats.get("dirt") != null ? (float) stats.get("dirt") * 100 : 0;

        int index = 0;
        for (String key : (Set<String>) stats.keySet()) {
            if(key.equals("dirt")) continue;

            // share of the material among everything except dirt
            float itemSize = (float)stats.get(key)*100;
            // With dirt at 0.5 and coal at 0.2, dirtOcc is 50 and itemSize is 20, giving 20 * 100
            // / 50 = 40%.
            itemSize = itemSize * 100 / (100 - dirtOcc);
            // Shares under 11% get no box and instead fall into the unknown remainder.
            if(itemSize < 11) continue;

            final CompositeActor box = game.stage.createActor("segmentInfoItem");
            itemPool.add(box);

            Label percent = (Label) box.getItem("text");
            Image icon = (Image) box.getItem("img");
            Image iconBg = (Image) box.getItem("bg");

            TextureRegion tdr = UiTextureCache.findRegion(key);
            if(tdr != null) {
                icon.setDrawable(new TextureRegionDrawable(tdr));
                icon.setWidth(tdr.getRegionWidth() * UiTextureCache.iconScale);
                icon.setHeight(tdr.getRegionHeight() * UiTextureCache.iconScale);
                // Centres the scaled icon on its background box; when no region is found, the icon
                // keeps its layout size and drawable.
                icon.setX(iconBg.getX() + iconBg.getWidth()/2 - tdr.getRegionWidth()/2 * UiTextureCache.iconScale);
                icon.setY(iconBg.getY() + iconBg.getHeight()/2 - tdr.getRegionHeight()/2 * UiTextureCache.iconScale);
            }



            // The int cast truncates, so 39.9 shows as 39%.
            percent.setText(((int)itemSize) + "%");

            topGroup.addActor(box);
            // Boxes are placed at index times the icon width plus spacing plus 7 pixels converted
            // to world units.
            box.setX(index++ * (icon.getWidth() + spacing + GameContext.pixelsToWorldWidth(7)));


            box.getColor().a = 0;
            // Each box starts one box height above its place, then over 0.2s fades in while
            // sliding down to minus half its height.
            box.setY(box.getY()+box.getHeight());
            box.clearActions();
            box.addAction(parallel(fadeIn(0.2f), moveTo(box.getX(), -box.getHeight()/2, 0.2f)));
            usedPercent += itemSize;

        }
        // Adds a box for the remainder after the shown shares; boxes of 40 and 35 leave 25%. This
        // always adds one box, so itemPool is never empty below.
        addUnknownItem(100 - usedPercent);

        CompositeActor last = itemPool.get(itemPool.size-1);
        // The row width ends at the right edge of the last box, the unknown one, and the group is
        // then centred in the root.
        float topWidth =  last.getX() + last.getWidth();
        topGroup.setWidth(topWidth);
        topGroup.setX(root.getWidth()/2 - topWidth/2);

        index = 0;
        float bottomWidth = 0;
        for (String key : segmentItems) {
            CompositeActor box = game.stage.createActor("segmentInfoItem");
            Label percent = (Label) box.getItem("text");
            Image icon = (Image) box.getItem("img");
            Image iconBg = (Image) box.getItem("bg");

            // The "oil-barell" item key is looked up under the "oil" texture name.
            if(key.equals("oil-barell")) key = "oil";

            TextureRegion tdr = UiTextureCache.findRegion(key);
            if(tdr != null) {
                icon.setDrawable(new TextureRegionDrawable(tdr));
                icon.setWidth(tdr.getRegionWidth() * UiTextureCache.iconScale);
                icon.setHeight(tdr.getRegionHeight() * UiTextureCache.iconScale);
                icon.setX(iconBg.getX() + iconBg.getWidth()/2 - tdr.getRegionWidth()/2 * UiTextureCache.iconScale);
                icon.setY(iconBg.getY() + iconBg.getHeight()/2 - tdr.getRegionHeight()/2 * UiTextureCache.iconScale);
            }

            percent.setText("");


            bottomGroup.addActor(box);
            box.setX(index++ * (icon.getWidth() + spacing + GameContext.pixelsToWorldWidth(7)));
            // Setting y to minus the height and then raising it by the height leaves it at 0
            // before the slide to minus half the height.
            box.setY(-box.getHeight());

            // The centring width counts only the icon width plus spacing for each box.
            bottomWidth += icon.getWidth() + spacing;

            box.getColor().a = 0;
            box.setY(box.getY()+box.getHeight());
            box.clearActions();
            box.addAction(parallel(fadeIn(0.2f), moveTo(box.getX(), -box.getHeight()/2, 0.2f)));
        }

        bottomGroup.setWidth(bottomWidth);
        // The bottom row sits 70 pixels, converted to world units, below the root origin.
        bottomGroup.setY(- GameContext.pixelsToWorldHeight(70));
        bottomGroup.setX(root.getWidth()/2 - bottomWidth/2);
    }

    private void addUnknownItem(float percent){
        CompositeActor unknownItem = game.stage.createActor("segmentUnknownItem");
        CompositeActor last = itemPool.size > 0 ? itemPool.get(itemPool.size-1) : null;
        // Placed right after the last box plus spacing, or at x 0 when there is none; y lines its
        // top up with that box's top.
        unknownItem.setX(last != null ? last.getX() + last.getWidth() + spacing : 0);
        unknownItem.setY(last != null ? last.getY() + last.getHeight() - unknownItem.getHeight() : unknownItem.getY() + unknownItem.getHeight());
        ((Label)unknownItem.getItem("text")).setText(String.format(Locale.US,"%.0f",percent) + "%");

        // The text uses %.0f in Locale.US, which rounds, so 24.6 reads "25%", unlike the truncated
        // top boxes. The box then fades in and slides to minus half the last box's height.
        unknownItem.getColor().a = 0;
        unknownItem.clearActions();
        unknownItem.addAction(parallel(fadeIn(0.2f), moveTo(unknownItem.getX(), -(last != null ? last.getHeight() : unknownItem.getHeight())/2, 0.2f)));

        // Added to itemPool so refresh can measure the row from it and hideItems fades it with the
        // rest.
        itemPool.add(unknownItem);
        topGroup.addActor(unknownItem);
    }

    private void hideItems(){
        zoneLabel.clearActions();
        // The panel is hidden only after the label's 0.2s fade ends, and that hidePanel call also
        // resets selectedSegment.
        zoneLabel.addAction(sequence(fadeOut(0.2f), run(new Runnable() {
            @Override
            public void run() {
                hidePanel();
            }
        })));

        for (int i = 0; i < itemPool.size; i++) {
            CompositeActor item = itemPool.get(i);
            item.clearActions();
            // Each box fades out while rising by its own height, reversing the entry slide. Boxes
            // stay in the groups until the next refresh clears them.
            item.addAction(parallel(fadeOut(0.2f), moveTo(item.getX(), item.getY() + item.getHeight(), 0.2f)));
        }
    }

    private void hidePanel(){
        root.setVisible(false);
        selectedSegment = -1;
    }

    private void showPanel() {
        root.setVisible(true);
    }

    public void toggle() {
        // Hiding through toggle skips the fade and resets selectedSegment.
        if (root.isVisible()) hidePanel();
        else showPanel();
    }

    @Override
    public void act(float delta) {

    }

    @Override
    public void dispose() {

    }

    @Override
    public String[] getMessages() {
        return new String[]{ "SEGMENT_CHANGED", "ELEVATOR_BUTTON_PRESSED", "MODE_TARGETED"};
    }

    @Override
    public void onMessage(String _type, Object payload) {

        if(_type.equals("SEGMENT_CHANGED")){
            // The payload is a boxed int segment index; the mine maps it to its zone.
            int segment = (int) payload;
            showPanel();
            refresh(game.getGameScreen().getMine().getZoneForSegment(segment), segment);
        }

        // Any elevator press hides the items, as does switching to any mode except UNDERGROUND.
        if(_type.equals("ELEVATOR_BUTTON_PRESSED") || (_type.equals("MODE_TARGETED") && payload != CameraModeSystem.ViewMode.UNDERGROUND)) {
            hideItems();
        }
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[]{MessageMode.GAME};
    }
}
