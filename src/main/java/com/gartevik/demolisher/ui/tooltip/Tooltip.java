/*
 * Places a tooltip container beside a target actor on one of four sides, aims its arrow image at
 * the actor and grows it in from the arrow. show records the optional parent group, and position
 * converts the actor's stage position into that group's coordinates before choosing side and
 * alignment. The manager's mainTooltip holds the one visible tooltip: animateIn detaches the
 * previous one and registers this one. hide fades out, and then detach removes the container and
 * clears that slot. HIDE_TOOLTIP is sent both when hide starts and in detach.
 */
package com.gartevik.demolisher.ui.tooltip;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.math.Vector2;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.hud.TooltipManager;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class Tooltip {

    public enum Direction {
        left, top, right, bottom
    }

    /**
     * Gap between the actor and the container, also used to inset the arrow.
     */
    private final float margin = 12.5f;
    protected TooltipManager game;
    private CompositeActor container;
    private com.badlogic.gdx.scenes.scene2d.ui.Image arrow;
    private Group parent;

    public Tooltip(TooltipManager game, CompositeActor container) {
        this.container = container;
        this.game = game;
        arrow = (com.badlogic.gdx.scenes.scene2d.ui.Image) container.getItem("dir");
        arrow.setVisible(false);
    }

    public void show(Group parent, Actor actor, Direction direction) {
        this.parent = parent;
        position(actor, direction);
    }

    private void position(Actor actor, Direction direction) {
        Vector2 pos = getStagePosition(actor);
        // make the position relative to the parent group
        if (parent != null) {
            Vector2 globalParentPos = getStagePosition(parent);
            pos.x -= globalParentPos.x;
            pos.y -= globalParentPos.y;
        }
        switch (direction) {
            case left:
                arrow.setX(container.getWidth() - margin);
                arrow.setScaleX(-1);
                arrow.setRotation(0);

                // The right edge of the scaled container ends one margin left of the actor.
                container.setX(pos.x - container.getWidth() * container.getScaleX() - margin);

                // With the actor's centre above mid-height, tops are aligned so the box extends
                // down; otherwise bottoms align so it extends up. Example: height 800 and an actor
                // at y 600, 40 high, give 620 > 400, so the tops align.
                if (pos.y + actor.getHeight() / 2 > game.game.getHeight() / 2) {
                    container.setY(pos.y + actor.getHeight() * actor.getScaleY() - container.getHeight() + margin);
                    arrow.setY(container.getHeight() - actor.getHeight() * actor.getScaleY() / 2 - margin);
                } else {
                    container.setY(pos.y - margin);

                    arrow.setY(actor.getHeight() * actor.getScaleY() / 2);
                }

                break;
            case top:
                arrow.setRotation(90);
                arrow.setScaleX(1);
                arrow.setY(0);

                // Same choice across: an actor in the right half gets a right-aligned box, one in
                // the left half a left-aligned box with the arrow over the actor's centre.
                if (pos.x + actor.getWidth() / 2 > game.game.getWidth() / 2) {
                    container.setX(pos.x + actor.getWidth() * container.getScaleX() - container.getWidth() + margin);
                    arrow.setX(container.getWidth() - actor.getWidth() * actor.getScaleX() / 2 - arrow.getWidth());
                } else {
                    arrow.setX(actor.getWidth() / 2 * actor.getScaleX() + margin);
                    container.setX(pos.x - margin);
                }

                container.setY(pos.y + actor.getHeight() * actor.getScaleY());

                break;
            case right:
                arrow.setX(0);
                arrow.setRotation(0);
                arrow.setScaleX(1);
                // Starts at the actor's right edge, using its unscaled width.
                container.setX(pos.x + actor.getWidth());

                if (pos.y + actor.getHeight() / 2 > game.game.getHeight() / 2) {
                    container.setY(pos.y + actor.getHeight() * actor.getScaleY() - container.getHeight() + margin);
                    arrow.setY(container.getHeight() - actor.getHeight() / 2 - margin);
                } else {
                    container.setY(pos.y - margin);

                    arrow.setY(actor.getHeight() * actor.getScaleY() / 2);
                }

                break;

            case bottom:
                arrow.setRotation(-90);
                arrow.setScaleX(1);
                arrow.setY(container.getHeight() - margin);

                if (pos.x + actor.getWidth() / 2 > game.game.getWidth() / 2) {
                    container.setX(pos.x + actor.getWidth() - container.getWidth() + margin);
                    arrow.setX(container.getWidth() - actor.getWidth() / 2 - arrow.getWidth());
                } else {
                    arrow.setX(actor.getWidth() / 2 * actor.getScaleX() + margin);
                    container.setX(pos.x - margin);
                }

                // The box sits below the actor, one margin clear, with the arrow on its top edge.
                container.setY(pos.y - container.getHeight() * actor.getScaleY() - margin);

                break;
        }
        animateIn();
    }

    private void animateIn() {
        // Cancels a pending hide, whose final detach would otherwise remove this tooltip after it
        // is shown again.
        container.clearActions();
        // only one tooltip is shown at a time
        if (game.mainTooltip != null) {
            game.mainTooltip.detach();
        }
        game.addTooltipTo(parent, container);
        container.getColor().a = 0;
        container.setScale(0);
        // Starting transparent at scale 0 with the origin on the arrow makes the box grow out of
        // the arrow over 0.25 s, overshooting with swingOut.
        container.setOrigin(arrow.getX(), arrow.getY());
        container.addAction(Actions.parallel(Actions.fadeIn(0.25f, com.badlogic.gdx.math.Interpolation.pow2),
                Actions.scaleTo(1f, 1f, 0.25f, com.badlogic.gdx.math.Interpolation.swingOut)));
        game.mainTooltip = this;
    }

    public void hide() {
        MessageDispatcher.sendEmpty("HIDE_TOOLTIP");
        container.addAction(Actions.sequence(Actions.fadeOut(0.25f), Actions.run(new Runnable() {
            @Override
            public void run() {
                detach();
            }
        })));
    }

    private void detach() {
        MessageDispatcher.sendEmpty("HIDE_TOOLTIP");
        game.removeTooltip(container);
        game.mainTooltip = null;
    }

    public Vector2 getStagePosition(Actor actor) {
        // Local (0,0) is the actor's bottom-left corner.
        return actor.localToStageCoordinates(new Vector2(0, 0));
    }
}
