/*
 * Holds an index, a count and a BigNumber recipe.
 */
package com.gartevik.demolisher.data.pending;

import com.gartevik.demolisher.util.bignumber.BigNumber;

public class Slot2 {

	public int index;
	public int count;
	public BigNumber recipe;
}
