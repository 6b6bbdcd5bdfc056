/*
 * Keeps the app's small persisted values in one private SharedPreferences file: the player id and
 * app state, load times and last totals, layout sizes and positions, and the notification and
 * sound switches. Each public getter reads one fixed key with a typed default, and each setter
 * goes through a private put helper that opens a fresh editor for that single value and applies
 * it. Because apply updates the in-memory copy at once and writes to disk later, a getter called
 * right after its setter in the same process already sees the new value. Pile coordinates are the
 * only values whose key the caller builds.
 */
package com.pellavan.cassy;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's one preferences file. Every getter reads the key its setter writes.
 * Unset values read as "" for the id, 0 for numbers and times, false for isActive and true for the
 * settings switches and isAdsOn.
 */
public class SharedPrefs {

    /**
     * Everything is stored under this file name, so renaming it leaves every earlier value behind
     * and all getters fall back to their defaults.
     */
    private static final String PREFS_NAME = "SinoPrefs";

    /**
     * Key strings are what the file stores, so changing one of them loses the value saved under
     * the old string, just as renaming the file does.
     */
    private static final String MY_ID = "MyId";
    private static final String IS_ACTIVE = "IsActive";
    private static final String LAST_OPENED = "LastOpened";
    private static final String LAST_LEADER_LOAD = "LastLeaderLoad";
    private static final String LAST_PLAYER_LOAD = "LastPlayerLoad";
    /**
     * Each key must be written and read with the same type: this one is a long and LAST_POINTS an
     * int, and SharedPreferences throws ClassCastException when a key stored as one type is read
     * as another.
     */
    private static final String LAST_CASH_AMOUNT = "LastCashAmount";
    private static final String LAST_POINTS = "LastPoints";

    private static final String CARD_WIDTH = "CardWidth";
    private static final String CARD_HEIGHT = "CardHeight";
    private static final String PILE_VIEW_WIDTH = "PileViewWidth";
    private static final String PILE_VIEW_HEIGHT = "PileViewHeight";
    private static final String BOARD_BOTTOM = "BoardBottom";
    private static final String OPP_IMAGE_X = "OppImageX";
    private static final String OPP_IMAGE_Y = "OppImageY";
    private static final String MY_IMAGE_X = "MyImageX";
    private static final String MY_IMAGE_Y = "MyImageY";
    private static final String BOARD_X = "BoardX";
    private static final String BOARD_Y = "BoardY";
    private static final String HAND_X = "HandX";
    private static final String HAND_Y = "HandY";

    private static final String MOVE_NOTIFY = "MoveNotify";
    private static final String CHAT_NOTIFY = "ChatNotify";
    private static final String INVITE_NOTIFY = "InviteNotify";
    private static final String FRIENDS_NOTIFY = "FriendsNotify";
    private static final String SOUND = "Sound";
    private static final String VIBRATE = "Vibrate";
    private static final String ADS = "Ads";

    /**
     * The preferences object is fetched on every call and never kept in a field; any Context of
     * the app reaches the same file, and MODE_PRIVATE keeps it readable only by this app.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each put opens its own editor and applies one key, so several setters in a row make several
     * separate applies rather than one combined edit.
     */
    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    private static void putFloat(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }

    // Player id and app state

    /**
     * The signed-in player's id, or "" when there is none. Storing null removes the key, so this
     * never returns null.
     */
    public static String getMyId(Context context) {
        return prefs(context).getString(MY_ID, "");
    }

    public static void setMyId(Context context, String myId) {
        putString(context, MY_ID, myId);
    }

    /**
     * Unset reads as false; BackgroundServiceTest sets it true and then runs the service to check
     * that nothing is posted while the app is active.
     */
    public static boolean isActive(Context context) {
        return prefs(context).getBoolean(IS_ACTIVE, false);
    }

    public static void setIsActive(Context context, boolean isActive) {
        putBoolean(context, IS_ACTIVE, isActive);
    }

    /**
     * A time that was never stored reads as 0, so an elapsed time computed as now minus this value
     * is the whole of now, for example 1,000,000 ms when now is 1,000,000.
     */
    public static long getLastOpened(Context context) {
        return prefs(context).getLong(LAST_OPENED, 0);
    }

    public static void setLastOpened(Context context, long time) {
        putLong(context, LAST_OPENED, time);
    }

    public static long getLastLeaderLoad(Context context) {
        return prefs(context).getLong(LAST_LEADER_LOAD, 0);
    }

    public static void setLastLeaderLoad(Context context, long time) {
        putLong(context, LAST_LEADER_LOAD, time);
    }

    public static long getLastPlayerLoad(Context context) {
        return prefs(context).getLong(LAST_PLAYER_LOAD, 0);
    }

    // Spelled so by its caller; writes what getLastPlayerLoad reads.
    public static void setLastPLayerLoad(Context context, long time) {
        putLong(context, LAST_PLAYER_LOAD, time);
    }

    /**
     * Cash is held as a long while points are an int, so the cash setter and getter must both keep
     * using putLong and getLong.
     */
    public static long getLastCashAmount(Context context) {
        return prefs(context).getLong(LAST_CASH_AMOUNT, 0);
    }

    public static void setLastCashAmount(Context context, long cash) {
        putLong(context, LAST_CASH_AMOUNT, cash);
    }

    public static int getLastPoints(Context context) {
        return prefs(context).getInt(LAST_POINTS, 0);
    }

    public static void setLastPoints(Context context, int points) {
        putInt(context, LAST_POINTS, points);
    }

    // Layout measurements, stored by captureDimensions

    public static int getCardWidth(Context context) {
        // Reads 0 until a width has been stored, so a stored zero and a missing value cannot be
        // told apart here.
        return prefs(context).getInt(CARD_WIDTH, 0);
    }

    public static void setCardWidth(Context context, int cardWidth) {
        putInt(context, CARD_WIDTH, cardWidth);
    }

    public static int getCardHeight(Context context) {
        return prefs(context).getInt(CARD_HEIGHT, 0);
    }

    public static void setCardHeight(Context context, int cardHeight) {
        putInt(context, CARD_HEIGHT, cardHeight);
    }

    public static int getPileViewWidth(Context context) {
        return prefs(context).getInt(PILE_VIEW_WIDTH, 0);
    }

    public static void setPileViewWidth(Context context, int pileViewWidth) {
        putInt(context, PILE_VIEW_WIDTH, pileViewWidth);
    }

    public static int getPileViewHeight(Context context) {
        return prefs(context).getInt(PILE_VIEW_HEIGHT, 0);
    }

    public static void setPileViewHeight(Context context, int pileViewHeight) {
        putInt(context, PILE_VIEW_HEIGHT, pileViewHeight);
    }

    public static int getBoardBottom(Context context) {
        return prefs(context).getInt(BOARD_BOTTOM, 0);
    }

    public static void setBoardBottom(Context context, int boardBottom) {
        putInt(context, BOARD_BOTTOM, boardBottom);
    }

    /**
     * The int literal 0 widens to 0f, so an unset position reads as the origin.
     */
    public static float getOppImageX(Context context) {
        return prefs(context).getFloat(OPP_IMAGE_X, 0);
    }

    public static void setOppImageX(Context context, float x) {
        putFloat(context, OPP_IMAGE_X, x);
    }

    public static float getOppImageY(Context context) {
        return prefs(context).getFloat(OPP_IMAGE_Y, 0);
    }

    public static void setOppImageY(Context context, float y) {
        putFloat(context, OPP_IMAGE_Y, y);
    }

    public static float getMyImageX(Context context) {
        return prefs(context).getFloat(MY_IMAGE_X, 0);
    }

    public static void setMyImageX(Context context, float x) {
        putFloat(context, MY_IMAGE_X, x);
    }

    public static float getMyImageY(Context context) {
        return prefs(context).getFloat(MY_IMAGE_Y, 0);
    }

    public static void setMyImageY(Context context, float y) {
        putFloat(context, MY_IMAGE_Y, y);
    }

    public static float getBoardX(Context context) {
        return prefs(context).getFloat(BOARD_X, 0);
    }

    public static void setBoardX(Context context, float x) {
        putFloat(context, BOARD_X, x);
    }

    public static float getBoardY(Context context) {
        return prefs(context).getFloat(BOARD_Y, 0);
    }

    public static void setBoardY(Context context, float y) {
        putFloat(context, BOARD_Y, y);
    }

    public static float getHandX(Context context) {
        return prefs(context).getFloat(HAND_X, 0);
    }

    public static void setHandX(Context context, float x) {
        putFloat(context, HAND_X, x);
    }

    public static float getHandY(Context context) {
        return prefs(context).getFloat(HAND_Y, 0);
    }

    public static void setHandY(Context context, float y) {
        putFloat(context, HAND_Y, y);
    }

    /**
     * Pile positions are stored under the pile's own keys, "PileViewX" + n and "PileViewY" + n.
     */
    public static float getPileViewCoordinate(Context context, String key) {
        // The key shares the file with the fixed keys above, so a caller's key such as "PileViewX"
        // + 2, giving "PileViewX2", must not equal any of them or it would overwrite that value.
        return prefs(context).getFloat(key, 0);
    }

    public static void setPileViewCoordinate(Context context, String key, float value) {
        putFloat(context, key, value);
    }

    // Settings switches, all on until turned off

    public static boolean isMoveNotifyOn(Context context) {
        // Turning a switch off stores false; BackgroundServiceTest shows that with the invite,
        // move or chat switch off, the matching kind of notification is not posted.
        return prefs(context).getBoolean(MOVE_NOTIFY, true);
    }

    public static void setMoveNotifyOn(Context context, boolean on) {
        putBoolean(context, MOVE_NOTIFY, on);
    }

    public static boolean isChatNotifyOn(Context context) {
        return prefs(context).getBoolean(CHAT_NOTIFY, true);
    }

    public static void setChatNotifyOn(Context context, boolean on) {
        putBoolean(context, CHAT_NOTIFY, on);
    }

    public static boolean isInviteNotifyOn(Context context) {
        return prefs(context).getBoolean(INVITE_NOTIFY, true);
    }

    public static void setInviteNotifyOn(Context context, boolean on) {
        putBoolean(context, INVITE_NOTIFY, on);
    }

    public static boolean isFriendsNotifyOn(Context context) {
        return prefs(context).getBoolean(FRIENDS_NOTIFY, true);
    }

    public static void setFriendsNotifyOn(Context context, boolean on) {
        putBoolean(context, FRIENDS_NOTIFY, on);
    }

    public static boolean isSoundOn(Context context) {
        return prefs(context).getBoolean(SOUND, true);
    }

    public static void setSoundOn(Context context, boolean on) {
        putBoolean(context, SOUND, on);
    }

    public static boolean isVibrateOn(Context context) {
        return prefs(context).getBoolean(VIBRATE, true);
    }

    public static void setVibrateOn(Context context, boolean on) {
        putBoolean(context, VIBRATE, on);
    }

    /**
     * Nothing in the app turns ads off, so this stays true.
     */
    public static boolean isAdsOn(Context context) {
        // With no setter in this class, the ADS key is never written here, so the default true is
        // what this returns.
        return prefs(context).getBoolean(ADS, true);
    }
}
