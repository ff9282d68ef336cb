/*
 * Supplies mine data and the current level to game logic.
 */
package com.gartevik.demolisher.logic;

import com.gartevik.demolisher.data.vo.MineData;

public interface MineDataSource {
    MineData getMineData();
    int getMineLevel();
}
