/*
 * Counts only cash gains. Each positive difference in a CASH_AMOUNT_CHANGED payload is added to
 * progress, and the quest completes when the running total reaches the maximum.
 */
package com.gartevik.demolisher.logic.quest;

import com.gartevik.demolisher.util.ParamMap;

public class CoinsGainQuest extends AbstractQuest {


    /**
     * Left empty because onMessage is overridden and never calls it.
     */
    @Override
    public void checkProgress() {

    }

    @Override
    public String[] getMessages() {
        return new String[]{"CASH_AMOUNT_CHANGED"};
    }

    @Override
    public void onMessage(String message, Object payload) {
        if (message.equals("CASH_AMOUNT_CHANGED")) {

            ParamMap map = (ParamMap) payload;
            Integer amount = Integer.parseInt(map.get("difference"));
            if (amount > 0) {
                // Example: progress 90, a maximum of 100 and a difference of 25 give 115. That is
                // stored capped at 100, and complete() then sets -1.
                int prog = getProgressOrMax();
                prog += amount;
                setProgress(prog);
                if (prog >= data.getProgressMax()) {
                    complete();
                }
            }

        }
    }
}
