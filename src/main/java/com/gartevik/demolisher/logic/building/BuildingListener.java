/*
 * Callback contract whose implementers provide a refresh action and report a selected index as an
 * int.
 */
package com.gartevik.demolisher.logic.building;

public interface BuildingListener {
    void refresh();
    int getSelectedIndex();

}
