/*
 * Runs a top-ground building that, while visible, draws a breaking-news headline and a localized
 * depth line above itself, and that switches between a hidden and a completed look. update
 * rebuilds the depth text when the game's current segment changes, and drawBuilding positions and
 * draws both labels each frame. loadRenderer picks the idle animation from the hidden flag. reset
 * and complete flip that flag and hide or show the legs. Most dialog and lifecycle hooks do
 * nothing or return null.
 */
package com.gartevik.demolisher.logic.building.scripts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.esotericsoftware.spine.AnimationState;
import com.gartevik.demolisher.Prefs;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.render.PostProcessor;
import com.gartevik.demolisher.ui.dialogs.buildings.BuildingDialog;
import com.gartevik.demolisher.ui.dialogs.buildings.CostData;

public class DummyBuildingScript extends TopgroundBuildingScript {

    protected AnimationState animation;
    private Label headlineLabel;
    private Label depthLabel;
    private String depthText;
    /**
     * Set by reset and cleared by complete; it picks the animation in loadRenderer and decides
     * whether drawBuilding shows the labels.
     */
    private boolean hidden = false;
    /**
     * Read only in loadRenderer and only when hidden; false freezes the "idle" animation by
     * setting its time scale to zero.
     */
    public boolean animate = false;

    private Color textColor = new Color(Color.WHITE);
    /**
     * Holds the last depth shown, so the localized string is rebuilt only when the segment
     * changes.
     */
    private int depth = 0;


    public DummyBuildingScript() {
        super();
        assetName = "dummyBuilding";
    }

    @Override
    public void loadRenderer() {
        super.loadRenderer();
        // Both labels share this style, and so share the single textColor instance.
        Label.LabelStyle labelStyle = new Label.LabelStyle(game.projectManager.getBitmapFont("Agency FB", 40),textColor);
        headlineLabel = new Label(MessageDispatcher.localize("$IN_GAME_BREAKING_NEWS"), labelStyle);
        headlineLabel.setFontScale(0.6f, 0.6f);
        depthLabel = new Label("",labelStyle);
        depthLabel.setFontScale(0.7f, 0.9f);

        animation = getEffect().animationStates.get(getEffect().getItem("anim"));

        if(hidden){
            animation.setAnimation(0, "idle", true);
            if (!animate) {
                animation.setTimeScale(0);
            }
        }else{
            animation.setAnimation(0, "idle2", true);
        }
    }

    @Override
    public void drawBuilding(PostProcessor postProcessor, com.badlogic.gdx.graphics.g2d.Batch batch) {
        super.drawBuilding(postProcessor, batch);

        if(!hidden) {
            // The labels sit 100 units right of the base value; the depth line is drawn 12 units
            // below the headline.
            headlineLabel.setX(getBaseValue() + 100);
            headlineLabel.setY(getBuildingY() + 200);
            depthLabel.setX(getBaseValue() + 100);
            depthLabel.setY(getBuildingY() + 188);

            headlineLabel.draw(batch, 1);
            depthLabel.draw(batch, 1);
        }

    }

    @Override
    public void unloadRenderer() {

    }

    @Override
    public void update(float dt) {
        super.update(dt);

        // The depth shown is the segment plus two; for example, segment 3 displays 5.
        int newDepth = (game.getGameLogic().getCurrentSegment() + 2);
        // The null test forces the first localization even when newDepth equals the starting depth
        // of 0.
        if(depth != newDepth || depthText == null) {
            depth = newDepth;
            depthText = MessageDispatcher.localize("$IN_GAME_NEW_DEPTHS", new Object[]{newDepth});
        }

        // loadRenderer creates both labels together, so a non-null headline means depthLabel
        // exists too.
        if(headlineLabel != null) {
            depthLabel.setText(depthText);
        }
    }

    @Override
    public float getBuildHeight() {
        return 304;
    }

    @Override
    public BuildingDialog getBuildingDialog() {
        return null;
    }

    @Override
    public void initVisuals() {

    }

    @Override
    public void deployByWorker() {

    }

    @Override
    public void resumeUpgrade() {

    }

    @Override
    public void initComponents() {
    }

    @Override
    public com.badlogic.gdx.utils.Array<String> getDisplayNames() {
        return null;
    }

    /**
     * May run before loadRenderer; it obtains a composite from the pool for the blueprint's render
     * target when none is held yet, so the legs can be hidden.
     */
    public void reset() {
        hidden = true;
        if(effect == null) {
            effect = game.renderCache.getCompositePool(blueprint.renderTarget).obtainInstance();
        }
        effect.getItemState("leftLeg").visible = false;
        effect.getItemState("rightLeg").visible = false;
    }

    public void complete() {
        hidden = false;
        // The animation state is looked up again because the effect may have been obtained in
        // reset rather than in loadRenderer.
        animation = getEffect().animationStates.get(getEffect().getItem("anim"));
        if(animation != null) {
            animation.setAnimation(0, "idle2", true);
        }
        effect.getItemState("leftLeg").visible = true;
        effect.getItemState("rightLeg").visible = true;
    }

    @Override
    public void initAssets() {

    }

    @Override
    public CostData createDialog() {
        return null;
    }

    @Override
    public void attachComponents(Prefs ps) {
        // Reads through the static Prefs.getValue, then writes 1 to the given ps when the value is
        // missing or zero.
        if(Prefs.getValue("max_bot_count") == null || Prefs.getValue("max_bot_count").floatValue() == 0)
            ps.setValue("max_bot_count", 1.0f);
    }
}
