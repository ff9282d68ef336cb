/*
 * Holds a bot's id, name, current action and learned actions.
 */
package com.gartevik.demolisher.data.vo;

import com.badlogic.gdx.utils.Array;

public class BotConfigVO {

    public int botId;
    public Array<String> learnedActions=new Array<>();
    public String name;
    public String currentAction;

    /**
     * Skips a command that is already present, comparing with equals, so the list never holds
     * duplicates.
     */
    public void learn(String command){
        if(!learnedActions.contains(command,false)){
            learnedActions.add(command);
        }
    }
}
