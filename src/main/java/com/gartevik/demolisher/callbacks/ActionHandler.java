/*
 * Declares show, pause and dispose callbacks, and lets one message listener be attached.
 */
package com.gartevik.demolisher.callbacks;

public interface ActionHandler {
	void onShow();
	void onPause();
	void onDispose();
	void setListener(MessageListener listener);
}
