/*
 * Animates a countdown bar: while running, each frame reads the scheduler timer named by key,
 * turns the elapsed share of total into a fill width on a masked nine-patch laid over the bg
 * image, and shows the remaining time as text. init builds the masked bar and must run before
 * reset, start or act. setTotal and the key decide what act measures. start turns the per-frame
 * update on, and pause, complete and clear turn it off.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.logic.building.scripts.BuildingScript;
import com.gartevik.demolisher.util.TimeCache;
import com.gartevik.demolisher.widgets.MaskedBarActor;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scene2d.MaskedNinePatch;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class ProgressBarScript2 implements IActorScript {

    private Image bar;
    private CompositeActor actor;
    private int shownValue = 0;
    private String shownText = "";
    private BuildingScript building;
    private String key;
    private int total;
    private float percent;
    private boolean running;
    private MaskedBarActor maskedBar;
    private float originalWidth;
    private float originalX;
    private MainGame game;
    private float fullWidth;
    private float offset;
    private float fillX;
    private Label label;
    private MaskedNinePatch patch;

    public ProgressBarScript2(MainGame game, BuildingScript building, String key) {
        this.game = game;
        this.key = key;
        this.building = building;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public void init(CompositeActor actor) {
        this.actor = actor;
        bar = (Image) this.actor.getItem("bg");
        bar.setOrigin(Align.right);
        // The fill uses the quests progress-bar region from the project's atlas; the cast requires
        // the returned region to be an AtlasRegion.
        patch = new MaskedNinePatch((com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion) game.projectManager.getTextureRegion("ui-quests-progressbar-fill"), 1);
        fullWidth = bar.getWidth();
        offset = 0;
        originalWidth = bar.getWidth();
        originalX = bar.getX();
        maskedBar = new MaskedBarActor(patch);
        maskedBar.setPosition(bar.getX(), bar.getY());
        maskedBar.setWidth(fullWidth);
        // The masked bar sits on top of the bg image at the same position and width.
        this.actor.addActor(maskedBar);
        label = (Label) this.actor.getItem("text");
        // Keeps the time label drawn above the newly added bar.
        label.setZIndex(maskedBar.getZIndex() + 1);
        reset();
    }

    /**
     * Empties the fill and text and restores the bar to the width captured in init.
     */
    public void reset() {
        maskedBar.setFillWidth(0);
        label.setText("");
        bar.setWidth(originalWidth);
        fullWidth = bar.getWidth();
        offset = 0;
        maskedBar.setWidth(fullWidth);
    }

    /**
     * Re-reads the bar width for the fill scale; the fill itself stays as it is until the next
     * act.
     */
    public void start() {
        running = true;

        offset = 0;

        fullWidth = bar.getWidth();
        maskedBar.setWidth(fullWidth);
    }

    /**
     * Switching the key points the next act at a different scheduler timer.
     */
    public void restart(String key) {
        this.key = key;
        start();
    }

    public void complete() {
        this.running = false;
    }

    public void clear() {
        this.running = false;
        reset();
    }

    public void pause() {
        this.running = false;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public void act(float delta) {
        // Nothing updates unless running is set. complete and pause leave the last fill and text on
        // screen.
        if (running) {
            actor.setVisible(true);
            float t;
            // With no timer under key, the remaining time is taken as the full total, so the bar
            // shows empty.
            if (game.gameData.getScheduler().hasTimer(key)) {
                t = game.gameData.getScheduler().getRemainingTime(key);
            } else {
                t = total;
            }
            // Avoids division by zero when setTotal was never called.
            if (total == 0) {
                percent = 0;
            } else {
                // Elapsed share as a percentage: total 60 with 15 s left gives 100 * 45 / 60 = 75.
                percent = (100f * (((float) total) - t)) / (float) total;
            }
            // With fullWidth 200 and no offset, 75% fills 150 pixels.
            fillX = offset + fullWidth / 100f * percent;

            maskedBar.setFillWidth(fillX);

            // The integer cast plus one turns 14.3 s into 15 and exactly 15.0 into 16. The
            // formatted text is rebuilt only when that whole number changes, so it is not
            // reformatted every frame.
            int realTime = (int) t + 1;
            if (shownValue != realTime) {
                shownText = TimeCache.formatDuration(realTime);
                shownValue = realTime;
            }

            label.setText(shownText);
        }
    }

    @Override
    public void dispose() {

    }
}
