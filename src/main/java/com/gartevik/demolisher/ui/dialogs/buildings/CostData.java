/*
 * Holds a count, a price and a list of requirement texts, with price and requirements starting
 * empty.
 */
package com.gartevik.demolisher.ui.dialogs.buildings;

import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.data.vo.PriceVO;

public class CostData {

    public int count;
    public PriceVO price = new PriceVO();
    public Array<DialogText> requirements = new Array<DialogText>();
}
