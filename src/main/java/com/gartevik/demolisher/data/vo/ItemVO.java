/*
 * Holds a list of blocks and a list of decor names, both starting empty.
 */
package com.gartevik.demolisher.data.vo;

import com.badlogic.gdx.utils.Array;

public class ItemVO {

    public Array<BlockVO> blocks=new Array<BlockVO>();
    public Array<String> decors=new Array<String>();


    public ItemVO(){

    }
}
