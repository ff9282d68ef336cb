/*
 * Shows a value on a badge and plays a short pulse on the badge background whenever the shown text
 * changes; the value "0" hides the whole badge instead. init must run before setValueAnimated,
 * because it looks up the "bg" image and "text" label that the animation uses.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class BouncingLabelScript implements IActorScript {
    private CompositeActor rootActor;
    private Image background;
    private Label textLabel;

    @Override
    public void init(CompositeActor root) {
        rootActor = root;
        background = rootActor.getItem("bg", Image.class);
        textLabel = rootActor.getItem("text",Label.class);

    }

    @Override
    public void act(float delta) {

    }

    @Override
    public void dispose() {

    }

    public void setValueAnimated(String text) {
        // Only the exact string "0" hides the badge; "00" or an empty string is still shown.
        if (text.equals("0")) {
            rootActor.setVisible(false);
        } else {
            rootActor.setVisible(true);

            // Returning on unchanged text means a repeated update neither resets nor replays the
            // pulse.
            if (text.equals(textLabel.getText().toString())) return;

            textLabel.setText(text);
            // Clearing first makes a new value restart the pulse instead of queuing a second
            // sequence behind a running one.
            background.clearActions();

            // The run step puts the label back at scale 1 before the background grows to 1.5 over
            // 0.2 s and shrinks back to 1 over 0.1 s.
            background.addAction(Actions.sequence(Actions.run(new Runnable() {
                @Override
                public void run() {
                    textLabel.setScale(1);
                    textLabel.setOrigin(background.getWidth() / 2, background.getOriginY() / 2);
                }
            }), Actions.scaleTo(1.5f, 1.5f, 0.2f, Interpolation.circle), Actions.scaleTo(1, 1, 0.1f, Interpolation.circle) ));
        }
    }

    public void hide() {
        rootActor.setVisible(false);
    }
}
