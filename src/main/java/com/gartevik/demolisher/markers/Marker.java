/*
 * Declares no members; implementing it only tags a type.
 */
package com.gartevik.demolisher.markers;

public interface Marker {
}
