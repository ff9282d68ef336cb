/*
 * A Pool whose newObject builds BoltGroups that already hold count bolts; the width field is
 * passed to populate as each bolt's segment count.
 */
package com.gartevik.demolisher.lightning;

import com.badlogic.gdx.utils.Pool;

public class BoltGroupPool extends Pool {
	int count;
	int width;
	
	@Override
	protected Object newObject()
	{
		return createGroup();
	}

	public BoltGroupPool(int count, int width)
	{
		this.count = count;
		this.width = width;
	}
	
	protected BoltGroup createGroup()
	{
		int width = this.width;
		BoltGroup group = new BoltGroup();
		group.populate(count, width);
		return group;
	}
}
