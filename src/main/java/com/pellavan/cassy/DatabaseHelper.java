/*
 * Caches matches, players, chat messages and per-opponent statistics in a local SQLite database,
 * and maps its rows to and from FirebaseMatch, FirebasePlayer, ChatMessage and ContactInfo
 * objects. SQLiteOpenHelper calls onCreate to build the four tables and onUpgrade to drop and
 * rebuild them. Every public static method builds its own helper from the given Context, opens the
 * database, runs its query or write, and closes the helper before returning, so no connection is
 * shared between calls. Saves of matches, players and contact info try an insert first and fall
 * back to an update when the row already exists, while the single-column setters only update
 * existing rows.
 */
package com.pellavan.cassy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String TAG = "DbHelper";

    /**
     * The database name and version come from DatabaseContract; raising the version makes
     * SQLiteOpenHelper run onUpgrade on the next open, which wipes every table.
     */
    public DatabaseHelper(Context context) {
        super(context, DatabaseContract.DATABASE_NAME, null, DatabaseContract.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE matchId makes insertOrThrow fail for a match that is already stored, which is
        // what lets updateMatch fall back to an update. turnViewed and errorReportTurn default to
        // -1, the same value their getters return when no row exists.
        String CREATE_MATCH_TABLE = "CREATE TABLE matches (_id INTEGER PRIMARY KEY AUTOINCREMENT,matchId MESSAGE UNIQUE," + "status INTEGER,type INTEGER,opponentId MESSAGE,winner MESSAGE,loser MESSAGE,round1 MESSAGE,round2 MESSAGE,round3 MESSAGE," + "turnCounter INTEGER,isInvitation INTEGER,rematched INTEGER,lastUpdated INTEGER,turnViewed INTEGER NOT NULL DEFAULT -1," + "errorReportTurn INTEGER NOT NULL DEFAULT -1,matchData MESSAGE)";
        // playerId is UNIQUE, giving addPlayer its insert-or-update behaviour. facebookId,
        // googleId and sinoId hold ids with the primaryAccount value prefixed by addPlayer, and
        // the readers strip that prefix again.
        String CREATE_PLAYER_TABLE = "CREATE TABLE players (_id INTEGER PRIMARY KEY AUTOINCREMENT,playerId MESSAGE UNIQUE," + "facebookId MESSAGE,googleId MESSAGE,sinoId MESSAGE,userName MESSAGE,primaryAccount MESSAGE,realName MESSAGE,isMale INTEGER," +
                "location INTEGER,hometown INTEGER,firstAccessed INTEGER,lastAccessed INTEGER,wins INTEGER,losses INTEGER," + "streak INTEGER,longestStreak INTEGER,sinos INTEGER,shutouts INTEGER,level INTEGER,points INTEGER,cash INTEGER," + "birthday MESSAGE,email MESSAGE,weekRecord MESSAGE,monthRecord MESSAGE,allRecord MESSAGE,lastBonusCollected INTEGER" + ")";
        // chatId is UNIQUE, so a second addChat with the same key fails and returns false instead
        // of storing a duplicate.
        String CREATE_MESSAGE_TABLE = "CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT,chatId MESSAGE UNIQUE," + "matchId MESSAGE,fromPlayer MESSAGE,timestamp INTEGER,read INTEGER,message MESSAGE" + ")";
        // One row per other player, keyed by the UNIQUE playerId. blocked, blockedBy and isFriend
        // hold 1 or 0 as written by addContactInfo.
        String CREATE_PLAYER_INFO_TABLE = "CREATE TABLE contactInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,playerId MESSAGE UNIQUE," +
                "blocked INTEGER,blockedBy INTEGER,lastPlayed INTEGER,lastWinner MESSAGE,currentStreak INTEGER,yourWins INTEGER," + "theirWins INTEGER,yourShutouts INTEGER,shutoutBy INTEGER,yourLongestStreak INTEGER," + "theirLongestStreak INTEGER,isFriend INTEGER" + ")";
        db.execSQL(CREATE_MATCH_TABLE);
        db.execSQL(CREATE_PLAYER_TABLE);
        db.execSQL(CREATE_MESSAGE_TABLE);
        db.execSQL(CREATE_PLAYER_INFO_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped and rebuilt whatever the old and new versions are, so a version
        // bump discards all cached matches, players, chats and contact statistics. IF EXISTS keeps
        // a missing table from making the upgrade throw.
        db.execSQL("DROP TABLE IF EXISTS contactInfo");
        db.execSQL("DROP TABLE IF EXISTS messages");
        db.execSQL("DROP TABLE IF EXISTS players");
        db.execSQL("DROP TABLE IF EXISTS matches");
        onCreate(db);
    }

    /**
     * Returns the stored turnViewed for the match, or -1 when no row has that matchId. For
     * example, a stored 3 returns 3. The column is NOT NULL with a default of -1, so a saved match
     * that was never viewed also yields -1.
     */
    public static int getTurnViewed(Context context, String matchId) {
        Log.d(TAG, "get turn counter: " + matchId);
        int turnViewed = -1;
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        // matchId is bound as an argument rather than concatenated into the SQL. The UNIQUE
        // constraint means moveToFirst sees at most one row.
        Cursor cursor = db.rawQuery("SELECT * FROM matches WHERE matchId = ?", new String[]{matchId});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                turnViewed = cursor.getInt(cursor.getColumnIndex("turnViewed"));
            }
            cursor.close();
        }
        // the bot match treats turn 0 as not yet viewed
        if (turnViewed == 0 && matchId.equals("Sinobot")) {
            turnViewed = -1;
        }
        // The cursor is closed before the helper so the query is finished before the database
        // connection is released.
        helper.close();
        Log.d(TAG, "turn: " + turnViewed);
        return turnViewed;
    }

    /**
     * Saves the match's fields by insert, or by updating the row with the same matchId when the
     * insert throws. turnViewed and errorReportTurn are not in the values, so an update keeps them
     * as they were and a fresh insert gives them -1.
     */
    public static void updateMatch(Context context, FirebaseMatch match) {
        Log.d(TAG, "add new match: " + match.getMatchId());
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("matchId", match.getMatchId());
        values.put("turnCounter", match.getTurnCounter());
        values.put("matchData", match.getMatchData());
        values.put("status", match.getStatus());
        values.put("type", match.getType());
        values.put("opponentId", match.getOpponentId());
        values.put("winner", match.getWinner());
        values.put("loser", match.getLoser());
        values.put("round1", match.getRound1String());
        values.put("round2", match.getRound2String());
        values.put("round3", match.getRound3String());
        values.put("isInvitation", match.isInvitation());
        values.put("rematched", match.isRematched());
        // Any exception from the insert, not only a UNIQUE conflict, leads to the update. If no
        // row matches, the update changes zero rows.
        try {
            db.insertOrThrow("matches", null, values);
        } catch (Exception e) {
            db.update("matches", values, "matchId=?", new String[]{match.getMatchId()});
        }
        helper.close();
    }

    /**
     * Rebuilds a FirebaseMatch from the stored row, copying back only matchData, turnCounter and
     * status. Every other field is whatever the FirebaseMatch constructor sets. Returns null when
     * no row has the matchId.
     */
    public static FirebaseMatch getMatch(Context context, String matchId) {
        Log.d(TAG, "get match: " + matchId);
        FirebaseMatch match = null;
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM matches WHERE matchId = ?", new String[]{matchId});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                match = new FirebaseMatch(context, cursor.getString(cursor.getColumnIndex("matchId")));
                match.setMatchData(cursor.getString(cursor.getColumnIndex("matchData")));
                match.setTurnCounter(cursor.getInt(cursor.getColumnIndex("turnCounter")));
                match.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            }
            cursor.close();
        }
        helper.close();
        Log.d(TAG, "returning " + (match == null ? "null" : match.getMatchId() + ": oppId " + match.getOpponentId()));
        return match;
    }

    /**
     * Records newTurn as the last viewed turn, which getTurnViewed reads back. It only updates, so
     * for a match not yet saved by updateMatch nothing is written.
     */
    public static void setTurnViewed(Context context, String matchId, int newTurn) {
        Log.d(TAG, "insert match: " + matchId);
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("turnViewed", newTurn);
        db.update("matches", values, "matchId=?", new String[]{matchId});
        helper.close();
    }

    /**
     * Stores the turn of the reported error against the match so getMatchError can return it. Like
     * setTurnViewed, it only updates an existing row.
     */
    public static void setMatchError(Context context, MatchError matchError) {
        String matchId = matchError.getMatchId();
        int turn = matchError.getTurn();
        Log.d(TAG, "set match error: " + turn + " - " + matchError.getMatchId());
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("errorReportTurn", turn);
        db.update("matches", values, "matchId=?", new String[]{matchId});
        helper.close();
    }

    /**
     * Returns errorReportTurn for the match. The result is -1 both when no row exists and when no
     * error turn has been set, because the column defaults to -1.
     */
    public static int getMatchError(Context context, String matchId) {
        Log.d(TAG, "get turn error: " + matchId);
        int errorTurn = -1;
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM matches WHERE matchId = ?", new String[]{matchId});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                errorTurn = cursor.getInt(cursor.getColumnIndex("errorReportTurn"));
            }
            cursor.close();
        }
        helper.close();
        Log.d(TAG, "turn: " + errorTurn);
        return errorTurn;
    }

    /**
     * Inserts one chat message and reports whether it was stored, with read kept as 1 or 0. An
     * existing chatId makes insertOrThrow throw SQLException because of the UNIQUE constraint, so
     * the method returns false and the stored row stays unchanged.
     */
    public static boolean addChat(Context context, ChatMessage message) {
        Log.d(TAG, "add chat");
        boolean successfullyInserted = true;
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        String fromPlayer = message.getFrom();
        values.put("chatId", message.getKey());
        values.put("matchId", message.getMatchId());
        values.put("fromPlayer", fromPlayer);
        values.put("message", message.getMessage());
        values.put("timestamp", message.getTimestamp());
        values.put("read", message.isRead() ? 1 : 0);
        try {
            db.insertOrThrow("messages", null, values);
        } catch (SQLException e) {
            successfullyInserted = false;
        }
        helper.close();
        return successfullyInserted;
    }

    /**
     * Saves every profile and stat field of the player by insert, or by updating the row with the
     * same playerId when the insert throws.
     */
    public static void addPlayer(Context context, FirebasePlayer player) {
        Log.d(TAG, "add player: " + player.getPlayerId());
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        String primary = player.getPrimaryAccount();
        // account ids are stored prefixed with the primary account marker
        String fbId = player.getFacebookId() == null ? null : primary + player.getFacebookId();
        // A null id stays null, so no prefix is added. With primaryAccount "g" and googleId "42",
        // the column holds "g42", and getPlayer turns this back into "42" by dropping one
        // character. The round trip therefore restores the id only when the primary account value
        // is exactly one character long.
        String googleId = player.getGoogleId() == null ? null : primary + player.getGoogleId();
        String sinoId = player.getSinoId() == null ? null : primary + player.getSinoId();
        values.put("playerId", player.getPlayerId());
        values.put("facebookId", fbId);
        values.put("googleId", googleId);
        values.put("sinoId", sinoId);
        values.put("primaryAccount", primary);
        values.put("realName", player.getRealName());
        values.put("isMale", player.isMale() ? 1 : 0);
        values.put("firstAccessed", player.getFirstAccessed());
        values.put("lastAccessed", player.getLastAccessed());
        values.put("location", player.getLocation());
        values.put("hometown", player.getHometown());
        values.put("birthday", player.getBirthday());
        values.put("email", player.getEmail());
        values.put("wins", player.getWins());
        values.put("losses", player.getLosses());
        values.put("streak", player.getStreak());
        values.put("longestStreak", player.getLongestStreak());
        values.put("shutouts", player.getShutouts());
        values.put("sinos", player.getSinos());
        values.put("level", player.getLevel());
        values.put("cash", player.getCash());
        values.put("points", player.getPoints());
        values.put("lastBonusCollected", player.getLastBonusCollected());
        // The records are put only when non-null. On the update path, a null record leaves the
        // stored value in place instead of clearing it; on insert, the column stays NULL.
        if (player.getWeekRecord() != null) values.put("weekRecord", player.getWeekRecord());
        if (player.getMonthRecord() != null) values.put("monthRecord", player.getMonthRecord());
        // A UNIQUE playerId conflict, or any other insert failure, falls through to updating the
        // row with that playerId.
        try {
            db.insertOrThrow("players", null, values);
        } catch (Exception e) {
            db.update("players", values, "playerId=?", new String[] { player.getPlayerId() });
        }
        helper.close();
    }

    /**
     * Returns a FirebasePlayer filled from the row with this playerId, or null when there is none.
     * The playerId is set from the argument, not read from the row.
     */
    public static FirebasePlayer getPlayer(Context context, String playerId) {
        Log.d(TAG, "get player: " + playerId);
        FirebasePlayer firebasePlayer = null;
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM players WHERE playerId=?", new String[] {playerId});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                firebasePlayer = new FirebasePlayer();
                firebasePlayer.setPlayerId(playerId);
                // strip the one-character primary account prefix; missing ids are skipped
                try {
                    firebasePlayer.setFacebookId(cursor.getString(cursor.getColumnIndex("facebookId")).substring(1));
                } catch (Exception e) {
                }
                try {
                    firebasePlayer.setGoogleId(cursor.getString(cursor.getColumnIndex("googleId")).substring(1));
                } catch (Exception e) {
                }
                try {
                    firebasePlayer.setSinoId(cursor.getString(cursor.getColumnIndex("sinoId")).substring(1));
                } catch (Exception e) {
                }
                firebasePlayer.setUsername(cursor.getString(cursor.getColumnIndex("userName")));
                firebasePlayer.setPrimaryAccount(cursor.getString(cursor.getColumnIndex("primaryAccount")));
                firebasePlayer.setRealName(cursor.getString(cursor.getColumnIndex("realName")));
                // Only a stored 1 reads as male; 0, matching what addPlayer writes for false, and
                // any other value read as false.
                firebasePlayer.setIsMale(cursor.getInt(cursor.getColumnIndex("isMale")) == 1 ? true : false);
                firebasePlayer.setLocation(cursor.getString(cursor.getColumnIndex("location")));
                firebasePlayer.setHometown(cursor.getString(cursor.getColumnIndex("hometown")));
                firebasePlayer.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
                firebasePlayer.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                // Timestamps and counters are read with getLong to match the long values that
                // addPlayer stores.
                firebasePlayer.setFirstAccessed(cursor.getLong(cursor.getColumnIndex("firstAccessed")));
                firebasePlayer.setLastAccessed(cursor.getLong(cursor.getColumnIndex("lastAccessed")));
                firebasePlayer.setWins(cursor.getLong(cursor.getColumnIndex("wins")));
                firebasePlayer.setLosses(cursor.getLong(cursor.getColumnIndex("losses")));
                firebasePlayer.setStreak(cursor.getLong(cursor.getColumnIndex("streak")));
                firebasePlayer.setLongestStreak(cursor.getLong(cursor.getColumnIndex("longestStreak")));
                firebasePlayer.setSinos(cursor.getLong(cursor.getColumnIndex("sinos")));
                firebasePlayer.setShutouts(cursor.getLong(cursor.getColumnIndex("shutouts")));
                firebasePlayer.setLevel(cursor.getLong(cursor.getColumnIndex("level")));
                firebasePlayer.setPoints(cursor.getLong(cursor.getColumnIndex("points")));
                firebasePlayer.setCash(cursor.getLong(cursor.getColumnIndex("cash")));
                firebasePlayer.setLastBonusCollected(cursor.getLong(cursor.getColumnIndex("lastBonusCollected")));
                firebasePlayer.setWeekRecord(cursor.getString(cursor.getColumnIndex("weekRecord")));
                firebasePlayer.setMonthRecord(cursor.getString(cursor.getColumnIndex("monthRecord")));
            }
            cursor.close();
        }
        helper.close();
        Log.d(TAG, "player returned: " + (firebasePlayer == null ? "null " : playerId));
        return firebasePlayer;
    }

    /**
     * Returns the stored statistics for the other player, or null when no row exists. The columns
     * map back to the ContactInfo fields as addContactInfo writes them: blockedBy goes to
     * blockedYou, blocked goes to youBlocked, and shutoutBy goes to theirShutouts.
     */
    public static ContactInfo getContactInfo(Context context, String playerId) {
        Log.d(TAG, "get player: " + playerId);
        ContactInfo contactInfo = null;
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM contactInfo WHERE playerId=?", new String[] {playerId});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactInfo = new ContactInfo();
                contactInfo.setPlayerId(playerId);
                contactInfo.setIsFriend(cursor.getInt(cursor.getColumnIndex("isFriend")) == 1);
                contactInfo.setBlockedYou(cursor.getInt(cursor.getColumnIndex("blockedBy")) == 1);
                contactInfo.setYouBlocked(cursor.getInt(cursor.getColumnIndex("blocked")) == 1);
                contactInfo.setLastWinner(cursor.getString(cursor.getColumnIndex("lastWinner")));
                contactInfo.setLastPlayedWith(cursor.getLong(cursor.getColumnIndex("lastPlayed")));
                contactInfo.setYourWins(cursor.getLong(cursor.getColumnIndex("yourWins")));
                contactInfo.setTheirWins(cursor.getLong(cursor.getColumnIndex("theirWins")));
                contactInfo.setYourShutouts(cursor.getLong(cursor.getColumnIndex("yourShutouts")));
                contactInfo.setTheirShutouts(cursor.getLong(cursor.getColumnIndex("shutoutBy")));
                contactInfo.setCurrentStreak(cursor.getLong(cursor.getColumnIndex("currentStreak")));
            }
            cursor.close();
        }
        helper.close();
        return contactInfo;
    }

    /**
     * Returns every cached player except the one whose id SharedPrefs.getMyId gives, using the
     * same row-to-object mapping as getPlayer. The list is empty, never null, when there are no
     * other rows.
     */
    public static ArrayList<FirebasePlayer> getAllPlayers(Context context) {
        ArrayList<FirebasePlayer> players = new ArrayList<>();
        FirebasePlayer firebasePlayer = null;
        Log.d(TAG, "get player: ");
        String myId = SharedPrefs.getMyId(context);
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM players WHERE playerId!=?", new String[] {myId});
        if (cursor != null) {
            // moveToFirst is false on an empty result, so the do-while body runs only when a row
            // exists, and then once per row until moveToNext returns false.
            if (cursor.moveToFirst()) {
                do {
                    firebasePlayer = new FirebasePlayer();
                    // Unlike getPlayer, the id is read from each row, since there is no single
                    // argument to copy.
                    firebasePlayer.setPlayerId(cursor.getString(cursor.getColumnIndex("playerId")));
                    try {
                        firebasePlayer.setFacebookId(cursor.getString(cursor.getColumnIndex("facebookId")).substring(1));
                    } catch (Exception e) {
                    }
                    try {
                        firebasePlayer.setGoogleId(cursor.getString(cursor.getColumnIndex("googleId")).substring(1));
                    } catch (Exception e) {
                    }
                    try {
                        firebasePlayer.setSinoId(cursor.getString(cursor.getColumnIndex("sinoId")).substring(1));
                    } catch (Exception e) {
                    }
                    firebasePlayer.setUsername(cursor.getString(cursor.getColumnIndex("userName")));
                    firebasePlayer.setPrimaryAccount(cursor.getString(cursor.getColumnIndex("primaryAccount")));
                    firebasePlayer.setRealName(cursor.getString(cursor.getColumnIndex("realName")));
                    firebasePlayer.setIsMale(cursor.getInt(cursor.getColumnIndex("isMale")) == 1 ? true : false);
                    firebasePlayer.setLocation(cursor.getString(cursor.getColumnIndex("location")));
                    firebasePlayer.setHometown(cursor.getString(cursor.getColumnIndex("hometown")));
                    firebasePlayer.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
                    firebasePlayer.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                    firebasePlayer.setFirstAccessed(cursor.getLong(cursor.getColumnIndex("firstAccessed")));
                    firebasePlayer.setLastAccessed(cursor.getLong(cursor.getColumnIndex("lastAccessed")));
                    firebasePlayer.setWins(cursor.getLong(cursor.getColumnIndex("wins")));
                    firebasePlayer.setLosses(cursor.getLong(cursor.getColumnIndex("losses")));
                    firebasePlayer.setStreak(cursor.getLong(cursor.getColumnIndex("streak")));
                    firebasePlayer.setLongestStreak(cursor.getLong(cursor.getColumnIndex("longestStreak")));
                    firebasePlayer.setSinos(cursor.getLong(cursor.getColumnIndex("sinos")));
                    firebasePlayer.setShutouts(cursor.getLong(cursor.getColumnIndex("shutouts")));
                    firebasePlayer.setLevel(cursor.getLong(cursor.getColumnIndex("level")));
                    firebasePlayer.setPoints(cursor.getLong(cursor.getColumnIndex("points")));
                    firebasePlayer.setCash(cursor.getLong(cursor.getColumnIndex("cash")));
                    firebasePlayer.setLastBonusCollected(cursor.getLong(cursor.getColumnIndex("lastBonusCollected")));
                    firebasePlayer.setWeekRecord(cursor.getString(cursor.getColumnIndex("weekRecord")));
                    firebasePlayer.setMonthRecord(cursor.getString(cursor.getColumnIndex("monthRecord")));
                    // A new FirebasePlayer is built on each pass, so each list entry is a separate
                    // object.
                    players.add(firebasePlayer);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        helper.close();
        return players;
    }

    /**
     * Saves the per-opponent statistics keyed by playerId. The booleans become 1 or 0, and
     * getTheirShutouts is stored in shutoutBy, the column that getContactInfo reads back into
     * theirShutouts.
     */
    public static void addContactInfo(Context context, ContactInfo contactInfo) {
        Log.d(TAG, "add contact info: " + contactInfo.getPlayerId());
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("playerId", contactInfo.getPlayerId());
        values.put("isFriend", contactInfo.isFriend() ? 1 : 0);
        values.put("blockedBy", contactInfo.isBlockedYou() ? 1 : 0);
        values.put("blocked", contactInfo.isYouBlocked() ? 1 : 0);
        values.put("yourWins", contactInfo.getYourWins());
        values.put("theirWins", contactInfo.getTheirWins());
        values.put("yourShutouts", contactInfo.getYourShutouts());
        values.put("shutoutBy", contactInfo.getTheirShutouts());
        values.put("lastWinner", contactInfo.getLastWinner());
        values.put("currentStreak", contactInfo.getCurrentStreak());
        values.put("lastPlayed", contactInfo.getLastPlayedWith());
        values.put("yourLongestStreak", contactInfo.getYourLongestStreak());
        values.put("theirLongestStreak", contactInfo.getTheirLongestStreak());
        // Insert first; an existing playerId makes the insert throw, and the row is updated
        // instead.
        try {
            db.insertOrThrow("contactInfo", null, values);
        } catch (Exception e) {
            db.update("contactInfo", values, "playerId=?", new String[]{contactInfo.getPlayerId()});
        }
        helper.close();
    }

    /**
     * Overwrites the player's wins column with the given total. Like the other single-column
     * setters below, it never inserts, so a playerId not yet saved by addPlayer changes nothing.
     */
    public static void setWins(Context context, String playerId, long wins) {
        Log.d(TAG, "set wins: " + wins);
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("wins", wins);
        db.update("players", values, "playerId=?", new String[]{playerId});
        helper.close();
    }

    /**
     * Replaces the player's current streak with the given value. It does not touch longestStreak,
     * which has its own setter.
     */
    public static void setStreak(Context context, String playerId, long streak) {
        Log.d(TAG, "set streak: " + streak);
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("streak", streak);
        db.update("players", values, "playerId=?", new String[]{playerId});
        helper.close();
    }

    /**
     * Writes longestStreak as given, without comparing it to streak or to the stored value, so the
     * caller decides when a new longest streak applies.
     */
    public static void setLongestStreak(Context context, String playerId, long streak) {
        Log.d(TAG, "set longest streak: " + streak);
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("longestStreak", streak);
        db.update("players", values, "playerId=?", new String[]{playerId});
        helper.close();
    }

    /**
     * Overwrites the player's total losses column for an existing row.
     */
    public static void setLosses(Context context, String playerId, long losses) {
        Log.d(TAG, "set wins: " + losses);
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("losses", losses);
        db.update("players", values, "playerId=?", new String[]{playerId});
        helper.close();
    }

    /**
     * Overwrites the player's sinos count for an existing row; the value is stored as given, with
     * no increment.
     */
    public static void setSinos(Context context, String playerId, long sinos) {
        Log.d(TAG, "set wins: " + sinos);
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("sinos", sinos);
        db.update("players", values, "playerId=?", new String[]{playerId});
        helper.close();
    }

    /**
     * Sets the player's total shutouts, which is separate from the per-opponent yourShutouts kept
     * in the contactInfo table.
     */
    public static void setShutouts(Context context, String playerId, long shutouts) {
        Log.d(TAG, "set wins: " + shutouts);
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("shutouts", shutouts);
        db.update("players", values, "playerId=?", new String[]{playerId});
        helper.close();
    }

}
