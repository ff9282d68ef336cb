/*
 * Repairs building segment indices in a loaded save in two passes. The first pass moves expedition
 * buildings of both blueprints onto their cave's current segment and remembers the segment each
 * one left. The second pass moves mining stations on a cave's segment back to that remembered
 * segment. Cave segments come from game.saveData, not from the data passed in.
 */
package com.gartevik.demolisher.data.save;

import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.gartevik.demolisher.data.vo.SaveData;

public class CaveSegmentFixer {
    private final MainGame game;

    public CaveSegmentFixer(MainGame game) {
        this.game = game;
    }

    public void fixSegments(SaveData data) {
        // Zero means no building was moved, so matching stations stay put; a previous segment of 0
        // looks the same as none, and with several moved buildings of one blueprint the last one
        // wins.
        int lastMsegment = 0;
        int lastPortalSegment = 0;

        for (int i = 0; i < data.ownedBuildings.size; i++) {
            BuildingVO vo = data.ownedBuildings.get(i);

            if (vo.blueprint.equals("expedition_building")) {
                if (vo.segmentIndex != game.saveData.caves.get("post_modern_cave").getSegment()) {
                    int prevSegment = vo.segmentIndex;
                    vo.segmentIndex = game.saveData.caves.get("post_modern_cave").getSegment();
                    lastMsegment = prevSegment;
                }
            }

            if (vo.blueprint.equals("portal_expedition_building")) {
                if (vo.segmentIndex != game.saveData.caves.get("portal_cave").getSegment()) {
                    int prevSegment = vo.segmentIndex;
                    vo.segmentIndex = game.saveData.caves.get("portal_cave").getSegment();
                    lastPortalSegment = prevSegment;
                }
            }
        }

        for (int i = 0; i < data.ownedBuildings.size; i++) {
            BuildingVO vo = data.ownedBuildings.get(i);

            // Example: an expedition building on 5 while the cave reports 9 moves to 9, and a
            // mining station on 9 then moves to 5.
            if (vo.blueprint.equals("mining_station")) {
                if (vo.segmentIndex == game.saveData.caves.get("post_modern_cave").getSegment()) {
                    if (lastMsegment != 0) {
                        vo.segmentIndex = lastMsegment;
                    }
                } else if (vo.segmentIndex == game.saveData.caves.get("portal_cave").getSegment()) {
                    if (lastPortalSegment != 0) {
                        vo.segmentIndex = lastPortalSegment;
                    }
                }
            }
        }

    }

    public void migrate(SaveData data) {
        fixSegments(data);
    }
}
