/*
 * Runs timed offers. startOffer opens an offer and schedules a timer for its duration with this
 * controller as listener. When a timer whose id matches an offer id ends, finishOffer clears the
 * current offer and starts that offer's cooldown. Both transitions save game data at once. On
 * SCHEDULER_REPORT_REQUEST the controller re-attaches itself to every offer's timer, so the ends
 * of those timers still reach onTimerEnd.
 */
package com.gartevik.demolisher.logic.offer;

import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.vo.OfferVO;
import com.gartevik.demolisher.util.timer.TimerListener;

public class OfferController implements MessageObserver, TimerListener {

    public OfferController() {
        MessageDispatcher.register(this);
    }

    /**
     * Does nothing while another offer is running, while this offer is on cooldown, or when
     * resourceManager.build() returns null.
     */
    public void startOffer(String offerId) {
        if (MessageDispatcher.getGame().gameData.getCurrentOffer() == null && !MessageDispatcher.getGame().gameData.isOfferOnCooldown(offerId)) {
            if (MessageDispatcher.getGame().resourceManager.build() != null) {
                MessageDispatcher.getGame().gameData.startOffer(offerId);
                OfferVO vo = MessageDispatcher.getGame().saveData.offers.get(offerId);
                // The timer id is the offer id, which is how onTimerEnd maps an ended timer back
                // to its offer.
                MessageDispatcher.getGame().gameData.getScheduler().addTimer(vo.id, vo.duration, this);
                MessageDispatcher.getGame().dataSource.markDirty();
                MessageDispatcher.getGame().dataSource.save();
            }
        }
    }

    /**
     * Asks the scheduler to complete the running offer's timer at once. Nothing happens when no
     * offer is running.
     */
    public void refresh() {
        OfferVO vo = MessageDispatcher.getGame().gameData.getCurrentOffer();
        if (MessageDispatcher.getGame().gameData.getCurrentOffer() != null) {
            MessageDispatcher.getGame().gameData.getScheduler().completeTimer(vo.id);
        }
    }

    private void finishOffer(String offerId) {
        MessageDispatcher.getGame().gameData.finishOffer();
        // The cooldown start is the wall-clock time in milliseconds at which the offer ended.
        MessageDispatcher.getGame().gameData.setOfferCooldownStart(offerId, System.currentTimeMillis());
        MessageDispatcher.getGame().dataSource.markDirty();
        MessageDispatcher.getGame().dataSource.save();
    }

    @Override
    public void onTimerEnd(String timerId) {
        // Timers whose id matches no offer are ignored.
        for (String oId : MessageDispatcher.getGame().saveData.offers.keySet()) {
            if (timerId.equals(oId)) {
                finishOffer(oId);
            }
        }
    }

    @Override
    public String[] getMessages() {
        return new String[]{"SCHEDULER_REPORT_REQUEST"};
    }

    @Override
    public void onMessage(String message, Object payload) {
        if (message.equals("SCHEDULER_REPORT_REQUEST")) {
            for (String oId : MessageDispatcher.getGame().saveData.offers.keySet()) {
                MessageDispatcher.getGame().gameData.getScheduler().setTimerListener(oId, this);
            }
        }
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[0];
    }
}
