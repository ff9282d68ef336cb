/*
 * A callback pair that receives a start signal and text messages.
 */
package com.gartevik.demolisher.callbacks;

public interface MessageListener {
	void onMessage(String message);
	void onStart();
}
