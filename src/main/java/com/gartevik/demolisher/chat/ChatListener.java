/*
 * Callbacks ChatClient calls for each parsed server event; payloads are typed as Object, so
 * receivers cast them to the parser's types.
 */
package com.gartevik.demolisher.chat;

public interface ChatListener extends com.gartevik.demolisher.net.chat.ChatCallback{
	/**
	 * history carries ChatClient's loadingHistory value at delivery.
	 */
	public void onHistory(Object messages, boolean history);
	public void onItemAccepted(String itemIdentifier);	
	public void onDonationReceived(Object res);	
	public void onDonation(Object message);	
	public void onDonations(Object mes);
	public void onClaim(Object mes);	
	public void onEventState(Object mes);
	public void onGuildState(Object mes);
}
