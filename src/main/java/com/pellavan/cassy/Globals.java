/*
 * Shared static flags and constants used across the game.
 */
package com.pellavan.cassy;

public class Globals {

    public static boolean isTablet, isInForeground = false;

    /**
     * Scale factor for pile views.
     */
    public static final float PILEVIEW_SCALE = 0.7f;

    public static final String[] admins = {"100000000000000000001", "100000000000000000002"};

    /**
     * Animation durations in milliseconds.
     */
    public static final int
            ANIMATION_DURATION_MOVE = 400,
            ANIMATION_DURATION_DEAL_CARD = 250,
            ANIMATION_FLIP_CARD = 600,
            ANIMATION_DURATION_MOVE_PAUSE = 500;
}
