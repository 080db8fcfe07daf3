/*
 * Screen corners where the radar can be placed.
 */
package com.ixbevo.cs2minimap.client;

public enum Corner {
    TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
}
