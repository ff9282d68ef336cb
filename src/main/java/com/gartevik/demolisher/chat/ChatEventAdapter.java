/*
 * Implements every ChatListener callback as an empty method. A listener can extend it and override
 * only the events it cares about. Every callback it does not override does nothing.
 */
package com.gartevik.demolisher.chat;

public class ChatEventAdapter implements ChatListener {

    @Override
    public void onMessage(Object data) {

    }

    @Override
    public void onJoin(Object data) {

    }

    @Override
    public void onHistory(Object data, boolean fromHistory) {

    }

    @Override
    public void onLeave(Object data) {

    }

    @Override
    public void onDonationReceived(Object data) {

    }

    @Override
    public void onDonation(Object data) {

    }

    @Override
    public void onDonations(Object data) {

    }

    @Override
    public void onClaim(Object data) {

    }

    @Override
    public void onEventState(Object data) {

    }

    @Override
    public void onGuildState(Object data) {

    }

    @Override
    public void onItemAccepted(String itemId) {

    }

}
