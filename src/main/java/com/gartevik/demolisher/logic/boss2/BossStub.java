/*
 * Uses BossBaseLogic behaviour as is, with no overrides.
 */
package com.gartevik.demolisher.logic.boss2;

import com.gartevik.demolisher.MainGame;

public class BossStub extends BossBaseLogic{

    public BossStub(MainGame game) {
        super(game);
    }

}
