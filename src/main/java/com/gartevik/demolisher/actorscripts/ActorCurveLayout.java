/*
 * Moves registered actors along straight segments as the camera's y position changes. Each actor
 * is registered with a CurveSegment whose three SegmentEnd values pick an endpoint, start (0) or
 * end (1), for a top, middle and bottom band of camera height. Between two bands the actor is
 * blended linearly. updateLayout is meant to run every frame; it does nothing while the
 * CameraController reports movement, and it skips frozen actors. registerActor creates the segment
 * map lazily, and updateLayout only reads that map when at least one actor is active.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.render.CameraController;
import java.util.HashMap;

public class ActorCurveLayout {

    public static class CurveSegment {
        private float startX;
        private float startY;
        private float endX;
        private float endY;

        public CurveSegment(SegmentEnd topEnd, SegmentEnd middleEnd, SegmentEnd bottomEnd, float startX, float endX, float startY, float endY) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
            // Each flag is 1 for END and 0 for START. Index 0 is the top band, 1 the middle band
            // and 2 the bottom band.
            endFlags = new int[3];

            if (topEnd == SegmentEnd.END) {
                endFlags[0] = 1;
            }
            if (middleEnd == SegmentEnd.END) {
                endFlags[1] = 1;
            }
            if (bottomEnd == SegmentEnd.END) {
                endFlags[2] = 1;
            }

            // Each delta is the change between two neighbouring bands, so it is -1, 0 or 1. The
            // sign tells interpolateSegment which way to blend.
            endDeltas = new int[2];
            endDeltas[0] = endFlags[0] - endFlags[1];
            endDeltas[1] = endFlags[1] - endFlags[2];

        }

        int[] endFlags;
        int[] endDeltas;
    }
    public enum SegmentEnd {
        START,
        END
    }

    ;

    // Thresholds on the camera's fly-over position
    float upperStartThreshold = 150f;
    float upperEndThreshold = 50f;
    float lowerStartThreshold = 0f;
    float lowerEndThreshold = -200f;

    private HashMap<Actor, CurveSegment> segmentMap;
    private Array<Actor> frozenActors = new Array<Actor>();
    private Array<Actor> activeActors = new Array<Actor>();

    MainGame game;

    public ActorCurveLayout(MainGame game) {
        this.game = game;
        final float bufferAdjust = 100f;
        // After the shift the bands are: above 250 top, 150 to 250 blend, 100 to 150 middle, -100
        // to 100 blend, and below -100 bottom.
        upperStartThreshold += bufferAdjust;
        upperEndThreshold += bufferAdjust;

        lowerStartThreshold += bufferAdjust;
        lowerEndThreshold += bufferAdjust;
    }

    /**
     * Returns 0 for the segment start and 1 for its end. Example: top END and middle START give
     * delta 1, and y 200 gives fraction (200-150)/100 = 0.5, so the result is 0.5. With delta -1
     * the integer term -(-2/2) adds 1, giving 1 - fraction, which also meets both band values at
     * the edges.
     */
    private float interpolateSegment(CurveSegment segment, float flyOverPos) {
        float return_value = 0;
        if (flyOverPos > upperStartThreshold) {
            return_value = segment.endFlags[0];
        } else if (flyOverPos >= upperEndThreshold) {
            float fraction = (flyOverPos - upperEndThreshold) / (upperStartThreshold - upperEndThreshold);
            return_value = segment.endDeltas[0] == 0 ? segment.endFlags[0] : fraction * segment.endDeltas[0] - (segment.endDeltas[0] - 1) / 2;
        } else if (flyOverPos > lowerStartThreshold) {
            return_value = segment.endFlags[1];
        } else if (flyOverPos >= lowerEndThreshold) {
            float fraction = (flyOverPos - lowerEndThreshold) / (lowerStartThreshold - lowerEndThreshold);
            return_value = segment.endDeltas[1] == 0 ? segment.endFlags[1] : fraction * segment.endDeltas[1] - (segment.endDeltas[1] - 1) / 2;
        } else {
            return_value = segment.endFlags[2];
        }
        return return_value;
    }

    public void updateLayout(float delta) {
        // Positions stay fixed while the camera is moving and catch up on the first frame after it
        // stops.
        if (!game.sceneLoader.getSystem(CameraController.class).isMoving()) {
            for (int i = 0; i < activeActors.size; ++i) {
                Actor actor = activeActors.get(i);
                if (frozenActors.contains(actor, true)) continue;
                CurveSegment segment = segmentMap.get(activeActors.get(i));
                float fraction = interpolateSegment(segment, game.getCamera().y);
                // This is a linear blend, so a fraction of 0 places the actor at (startX, startY)
                // and 1 places it at (endX, endY).
                float endPointX = segment.startX + (segment.endX - segment.startX) * fraction;
                float endPointY = segment.startY + (segment.endY - segment.startY) * fraction;
                actor.setPosition(endPointX, endPointY);
            }
        }
    }


    /**
     * A second registration of the same actor is ignored and the first segment is kept.
     */
    public void registerActor(Actor actor, CurveSegment segment) {
        if (segmentMap == null) segmentMap = new HashMap<Actor, CurveSegment>();
        if (!segmentMap.containsKey(actor)) {
            segmentMap.put(actor, segment);
            activeActors.add(actor);
        }
    }

    /**
     * There is no duplicate check here. An actor frozen twice needs two unfreezeActor calls,
     * because removeValue removes one occurrence at a time.
     */
    public void freezeActor(Actor actor) {
        frozenActors.add(actor);
    }

    public void unfreezeActor(Actor actor) {
        frozenActors.removeValue(actor, true);
    }

}
