/*
 * Plain holder for a dialog's title, description and icon strings.
 */
package com.gartevik.demolisher.ui.dialogs.buildings;

/**
 * Text data.
 */
public class DialogText {
	public String title;
	public String description;
	public String icon;
}
