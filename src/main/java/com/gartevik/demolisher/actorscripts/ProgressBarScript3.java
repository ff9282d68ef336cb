/*
 * Adds a masked nine-patch fill bar on top of the "bg" image of a composite actor, with the "text"
 * label drawn over the bar. init sizes the bar from bg and layers it above the existing children.
 * setProgress then sets the fill fraction and the remaining-time text.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.util.TimeCache;
import com.gartevik.demolisher.widgets.MaskedBarActor;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scene2d.MaskedNinePatch;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class ProgressBarScript3 implements IActorScript {

    private float value;

    private MaskedBarActor progressActor;
    private MaskedNinePatch fill;
    private Image bg;
    private Label text;
    private float bgWidth;
    private CompositeActor actor;
    private float bgX;
    private float width;

    @Override
    public void init(CompositeActor viewArea) {
        actor = viewArea;
        bg = actor.getItem("bg");
        bg.setOrigin(Align.right);
        fill = new MaskedNinePatch((TextureAtlas.AtlasRegion) MessageDispatcher.getGame().projectManager.getTextureRegion("ui-quests-progressbar-fill"), 1);
        // bgWidth, width and bgX record bg's initial geometry; setProgress reads bg directly
        // instead.
        bgWidth = bg.getWidth();
        width = bg.getWidth();
        bgX = bg.getX();

        progressActor = new MaskedBarActor(fill);
        // Offset 1 unit right and 2 up from bg's corner; it starts at zero width, so nothing is
        // filled before the first setProgress.
        progressActor.setPosition(bg.getX() + 1, bg.getY() + 2);
        progressActor.setWidth(0);
        // Integer.MAX_VALUE pushes the bar to the top of the children; the label is then placed
        // one step above it so the text stays readable.
        progressActor.setZIndex(Integer.MAX_VALUE);
        actor.addActor(progressActor);

        text = actor.getItem("text");
        text.setZIndex(progressActor.getZIndex()+1);

    }

    @Override
    public void act(float delta) {

    }

    // the label shows the time that is left
    public void setProgress(float value, int time) {
        // value starts at 0, so a first call with value 0 changes neither the bar nor the label.
        if (value != this.value) {
            progressActor.setWidth(bg.getWidth());
            // Fills value/time of bg's width; for example, bg 200 wide, value 30 and time 120 give
            // a fill of 50 and a label of formatDuration(90).
            progressActor.setFillWidth(bg.getWidth() * value / time);
            text.setText(TimeCache.formatDuration((int) ((time - value))));
            this.value = value;
        }
    }

    @Override
    public void dispose() {

    }
}
