/*
 * Moves HUD actors so that each stays anchored to its nearer stage edge when the stage size
 * differs from the original layout. alignActor applies the position that computePosition works out
 * from the actor's current position.
 */
package com.gartevik.demolisher.util;

import com.badlogic.gdx.math.Vector2;
import com.gartevik.demolisher.stage.GameStage;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

/**
 * HUD items are laid out for the project's original resolution. On a stage of another size each
 * item keeps its distance to the nearer edge, horizontally and vertically.
 */
public class ActorPositioner {

    public static void alignActor(CompositeActor actor, GameStage stage) {
        Vector2 position = computePosition(actor, stage);
        actor.setPosition(position.x, position.y);
    }

    /**
     * Where alignActor puts the actor; the actor itself is not moved. An item whose centre lies
     * right of (above) the middle of the original layout follows the right (top) edge.
     */
    public static Vector2 computePosition(CompositeActor actor, GameStage stage) {
        // The original resolution is converted from pixels into the world units that the stage and
        // actor sizes use, so the comparisons and offsets below share one unit.
        float layoutWidth = GameContext.pixelsToWorldWidth(stage.game.projectManager.getProjectVO().originalResolution.width);
        float layoutHeight = GameContext.pixelsToWorldHeight(stage.game.projectManager.getProjectVO().originalResolution.height);
        float x = actor.getX();
        float y = actor.getY();
        // Example: layoutWidth 20, stage width 24, actor x 15, width 2. The centre at 16 lies past
        // 10, so x becomes 15 + 4 = 19 and the gap to the right edge stays 3. An actor on the left
        // half keeps its x unchanged.
        if (x + actor.getWidth() / 2 > layoutWidth / 2) x += stage.getWidth() - layoutWidth;
        if (y + actor.getHeight() / 2 > layoutHeight / 2) y += stage.getHeight() - layoutHeight;
        return new Vector2(x, y);
    }
}
