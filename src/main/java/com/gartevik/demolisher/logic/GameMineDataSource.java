/*
 * Serves mine data and the current level by reading game.gameData on every call, so callers see
 * its current state, not a snapshot.
 */
package com.gartevik.demolisher.logic;

import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.data.vo.MineData;

public class GameMineDataSource implements MineDataSource {
    MainGame game;

    public GameMineDataSource(MainGame game) {
        this.game = game;
    }

    @Override
    public MineData getMineData() {
        return game.gameData.getMineData();
    }

    @Override
    public int getMineLevel() {
        return game.gameData.getCurrentLevel();
    }
}
