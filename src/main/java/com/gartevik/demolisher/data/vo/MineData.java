/*
 * Tracks mining progress: the current segment index, nine BigNumber damage values and a map of
 * gathered materials keyed by integer.
 */
package com.gartevik.demolisher.data.vo;

import com.gartevik.demolisher.util.bignumber.BigNumber;

import java.util.HashMap;

public class MineData {

    public int currentSegment = 0;
    public BigNumber[] currDmgMap = new BigNumber[9];
    public HashMap<Integer, Integer> gatheredMaterials = new HashMap<>();


    /**
     * Fills every slot so unlockCurrSegment can call copyFrom without null checks.
     */
    public MineData () {
        for (int i = 0; i < currDmgMap.length; i++) {
                currDmgMap[i] = new BigNumber();
        }
    }

    /**
     * Advancing the segment resets all nine damage values to zero in place, keeping the same
     * BigNumber objects.
     */
    public void unlockCurrSegment(){
        currentSegment++;
        for (int i = 0; i < 9; i++) {
            currDmgMap[i].copyFrom(BigNumber.ZERO);
        }
    }
}
