/*
 * Lays out its children as a vertical column. Each child is centered horizontally and stacked
 * downward from the top of the height the parent gives, with fixed spacing after each one. The
 * height it reports is the sum of child heights plus spacing, which the parent uses to size it.
 * setSize then places the children, but only after needsLayout was set by adding a child or by a
 * layout notification. Dismissed children fade and slide out while the ones after them slide up,
 * and the parent, which must implement Layout, is invalidated so the column is sized again.
 */
package com.gartevik.demolisher.ui.dialogs.tutorial;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.SnapshotArray;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.util.Log2;

public class TutorialMessageStack extends com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup {
    private float storedHeight;
    private boolean needsLayout;
    private float spacing;
    private MainGame game;

    public TutorialMessageStack(final MainGame game) {
        this.game = game;

        // Touches go to the children only, never to the group itself.
        setTouchable(Touchable.childrenOnly);
    }

    @Override
    public void addActor(final Actor actor) {
        // The child is centered and needsLayout is set, so the next setSize moves it to its slot
        // in the column.
        super.addActor(actor);

        final SnapshotArray<Actor> children = getChildren();
        final Actor prevItem = children.get(children.size - 1);

        actor.setX((getWidth() - actor.getWidth()) / 2f);
        actor.setY(prevItem.getY() - actor.getHeight() - spacing);

        needsLayout = true;
    }

    public void dismissWithAnimation(final Actor actor) {
        // Fades the actor out while sliding it right by the stage width over 0.2 seconds, and only
        // then removes it and moves the rest.
        actor.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.fadeOut(0.2f),
                        Actions.moveBy(game.stage.getWidth(), 0f, 0.2f)
                ),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        removeAndRelayout(actor);
                    }
                })
        ));
    }

    private void removeAndRelayout(final Actor actor) {
        final SnapshotArray<Actor> children = getChildren();

        // The actor is found by identity, not by equals.
        int index = children.lastIndexOf(actor, true);
        final int removedIndex = index;

        // The loop starts at the removed actor itself, and every child after it moves up by the
        // removed height plus spacing. The delay grows by 0.1 s per slot: removing the third of
        // five starts the fourth and fifth after 0.35 s and 0.45 s.
        for (; index < children.size; index++) {
            final Actor child = children.get(index);
            final float toY = child.getY() + (actor.getHeight() + spacing);

            moveToSlot(child, child.getX(), toY, index);
        }

        // Clearing actions cancels the move the loop just queued on the removed actor itself.
        actor.clearActions();

        removeActor(actor);

        // When the removed actor was last, no move follows, so the parent is notified at once;
        // otherwise the last child, whose old slot equals the new size, notifies when its move
        // ends.
        if (removedIndex == children.size) {
            notifyParentLayout();
        }
    }

    private void moveToSlot(final Actor actor, final float x, final float endY, final int slot) {
        actor.addAction(Actions.sequence(
                Actions.delay(slot * 0.1f + (1 / 20f)),
                Actions.moveTo(x, endY, 0.2f),
                Actions.run(new Runnable() {
                    public void run() {
                        if (slot == getChildren().size) {
                            notifyParentLayout();
                        }
                    }
                })
        ));
    }

    /**
     * The cast needs a parent that is a Layout, such as a scroll pane; setting needsLayout makes
     * the next setSize place every child again.
     */
    public void notifyParentLayout() {
        ((Layout) getParent()).invalidateHierarchy();
        needsLayout = true;
    }

    /**
     * Ignores the size set on the group: three children 100 high with spacing 10 give 330.
     */
    public float getHeight() {
        float height = 0;
        SnapshotArray<Actor> children = getChildren();
        for (int i = 0; i < children.size; i++) {
            Actor child = children.get(i);
            height += child.getHeight() + spacing;
        }
        return height;
    }

    /**
     * The scroll pane sizes a layout widget by its preferred height, so the stack asks for the
     * height of its children and the pane calls setSize, which lays them out.
     */
    public float getPrefHeight() {
        return getHeight();
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    public void setSize(float width, float height) {
        super.setSize(width, height);

        storedHeight = height;

        SnapshotArray<Actor> children = getChildren();
        for (int i = 0; i < children.size; i++) {
            Actor child = children.get(i);

            child.setX((getWidth() - child.getWidth()) / 2f);
        }

        // Both branches of the choice give the height passed in, so children are placed from that
        // top down. With height 330, three children 100 high and spacing 10, they land at y 220,
        // 110 and 0.
        if (needsLayout) {

            float origin = getHeight();
            float y = storedHeight != origin ? storedHeight : origin;
            Log2.log("setByParentHeight H = ", storedHeight);
            for (int i = 0; i < children.size; i++) {
                Actor child = children.get(i);

                y -= (child.getHeight() + spacing);

                child.setY(y);
                child.setX((getWidth() - child.getWidth()) / 2f);
            }
            needsLayout = false;
        }
    }
}
