/*
 * Holds a block's hit points, grid row and column, and region name.
 */
package com.gartevik.demolisher.data.vo;

public class BlockVO {

    public float hp;
    public int row, col;
    public String regionName;

}
