/*
 * Holds a pause time and two completion flags for the current block.
 */
package com.gartevik.demolisher.data.vo;

public class CurrentBlockVO {
    
    public long pauseTime;
    public boolean mainTransactionDone;
    public boolean introAnimDone;
}
