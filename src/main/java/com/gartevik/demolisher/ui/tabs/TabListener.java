/*
 * Receives the left-to-right index of a tab that has just been selected.
 */
package com.gartevik.demolisher.ui.tabs;

public interface TabListener {
    void onTabSelected(int index);
}
