/*
 * Holds a grid cell's hit points, row and column.
 */
package com.gartevik.demolisher.data.vo;

public class CellVO {

    public float hp;
    public int row, col;


    public CellVO(float hp, int row, int col) {
        this.hp = hp;
        this.row = row;
        this.col = col;
    }


    /**
     * Resets hit points to the given maximum, so one instance can be reused for another cell.
     */
    public void set(float maxHP, int row, int col) {
        hp = maxHP;
        this.row = row;
        this.col = col;
    }
}
