/*
 * Holds achievement titles as public string constants. Each constant's name differs from the text
 * it holds: WIN_A_GAME holds "Rookie" and SINO holds "Sino on Board". Code should refer to the
 * constant, not repeat the literal text. No method here reads or changes them.
 */
package com.pellavan.cassy;

public class AchievementHelper {

    /**
     * Each constant is static and final, so it can be used anywhere in the app without creating an
     * instance.
     */
    public static final String ACE_HUNTER = "Ace Hunter";
    public static final String SPADE_HUNTER = "Spade Hunter";
    public static final String HEAD_START = "Head Start";
    public static final String COMEBACK = "Comeback";
    public static final String MILES_AHEAD = "Miles Ahead";
    public static final String SINO = "Sino on Board";
    public static final String ROUND_3_WIN = "Go the distance";
    public static final String SUDDEN_DEATH_WIN = "Sudden Death";
    public static final String WIN_A_GAME = "Rookie";
    /**
     * The three streak titles sit at the 3, 5 and 7 marks named by their constants.
     */
    public static final String STREAK_3 = "3-Peat";
    public static final String STREAK_5 = "Dynasty";
    public static final String STREAK_7 = "Unstoppable";
    public static final String COLLECT_10 = "10 Piece";
    public static final String COLLECT_7 = "Pillager";
    public static final String INVITE_A_FRIEND = "Friendly";
    /**
     * The win-count titles rise from 10 to 1000, following the numbers in their constant names.
     */
    public static final String WIN_10_GAMES = "Pro";
    public static final String WIN_50_GAMES = "Veteran";
    public static final String WIN_100_GAMES = "All Star";
    public static final String WIN_500_GAMES = "Hall of Fame";
    public static final String WIN_1000_GAMES = "Legend";
    public static final String SHUTOUT_1 = "No Mercy";
    public static final String SHUTOUT_3 = "Blood Lust";
    public static final String SHUTOUT_10 = "Body Catcher";
    /**
     * The two leaderboard titles differ only in the period named in their text.
     */
    public static final String LEADERBOARD_WEEK = "Leader of the Week";
    public static final String LEADERBOARD_MONTH = "Leader of the Month";


}
