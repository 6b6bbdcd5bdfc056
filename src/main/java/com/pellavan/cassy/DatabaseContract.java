/*
 * Defines the SQLite schema as string constants: one nested holder per table gives the table name,
 * each column name, a ready CREATE TABLE statement and a DROP statement. Each CREATE string is
 * joined from the shared type fragments at the top, so every column reads as name, type, then
 * optional constraints. Every table gets an autoincrementing integer _ID key from BaseColumns,
 * plus a UNIQUE text key: playerId, matchId or chatId. The DROP statements use IF EXISTS, so they
 * can run even when a table was never created.
 */
package com.pellavan.cassy;

import android.provider.BaseColumns;

public class DatabaseContract {
    /**
     * Each type and constraint fragment starts with a space, so it can follow a column name
     * directly. For example, PLAYER_ID + TEXT_TYPE + UNIQUE + COMMA_SEP becomes "playerId TEXT
     * UNIQUE,". Drop the leading space and the name runs into the type.
     */
    public static final String TEXT_TYPE = " TEXT";
    public static final String INTEGER_TYPE = " INTEGER";
    public static final String UNIQUE = " UNIQUE";
    public static final String NOT_NULL = " NOT NULL";
    /**
     * DEFAULT has a space on both sides, so the default value follows it cleanly. For example,
     * TURN_VIEWED + INTEGER_TYPE + NOT_NULL + DEFAULT + DEFAULT_TURN gives "turnViewed INTEGER NOT
     * NULL DEFAULT -1".
     */
    public static final String DEFAULT = " DEFAULT ";
    public static final String COMMA_SEP = ",";

    /**
     * The schema version number and the on-device database file name, shared by any code that
     * opens this database.
     */
    public static final int DATABASE_VERSION = 4;
    public static final String DATABASE_NAME = "database.db";
    /**
     * This is a String, not an int, because it is pasted straight into SQL as the literal -1. It
     * sets the default value for the turnViewed and errorReportTurn columns.
     */
    public static final String DEFAULT_TURN = "-1";


    /**
     * These holder classes are abstract and hold only static constants. BaseColumns gives them
     * _ID, whose value is "_id". SQLite types are column affinities, so INTEGER and TEXT guide
     * storage rather than strictly enforce it. Flag columns such as isMale are INTEGER because
     * SQLite has no boolean type.
     */
    public static abstract class Players implements BaseColumns {
        public static final String TABLE_NAME = "players";
        public static final String PLAYER_ID = "playerId";
        public static final String FACEBOOK_ID = "facebookId";
        public static final String GOOGLE_ID = "googleId";
        public static final String SINO_ID = "sinoId";
        public static final String USER_NAME = "userName";
        public static final String PRIMARY_ACCOUNT = "primaryAccount";
        public static final String REAL_NAME = "realName";
        public static final String IS_MALE = "isMale";
        public static final String LOCATION = "location";
        public static final String HOMETOWN = "hometown";
        public static final String FIRST_ACCESSED = "firstAccessed";
        public static final String LAST_ACCESSED = "lastAccessed";
        public static final String WINS = "wins";
        public static final String LOSSES = "losses";
        public static final String STREAK = "streak";
        public static final String LONGEST_STREAK = "longestStreak";
        public static final String SINOS = "sinos";
        public static final String SHUTOUTS = "shutouts";
        public static final String LEVEL = "level";
        public static final String POINTS = "points";
        public static final String CASH = "cash";
        public static final String BIRTHDAY = "birthday";
        public static final String EMAIL = "email";
        public static final String WEEK_RECORD = "weekRecord";
        public static final String MONTH_RECORD = "monthRecord";
        public static final String ALL_RECORD = "allRecord";
        public static final String LAST_BONUS_COLLECTED = "lastBonusCollected";

        /**
         * The last column, LAST_BONUS_COLLECTED, has no COMMA_SEP before the closing parenthesis.
         * Any new column added here must add a separator after the previous entry, or the
         * statement becomes invalid. The UNIQUE on playerId allows only one row per player id.
         */
        public static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME +
                        " (" +
                        _ID + INTEGER_TYPE + " PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
                        PLAYER_ID + TEXT_TYPE + UNIQUE + COMMA_SEP +
                        FACEBOOK_ID + TEXT_TYPE + COMMA_SEP +
                        GOOGLE_ID + TEXT_TYPE + COMMA_SEP +
                        SINO_ID + TEXT_TYPE + COMMA_SEP +
                        USER_NAME + TEXT_TYPE + COMMA_SEP +
                        PRIMARY_ACCOUNT + TEXT_TYPE + COMMA_SEP +
                        REAL_NAME + TEXT_TYPE + COMMA_SEP +
                        IS_MALE + INTEGER_TYPE + COMMA_SEP +
                        LOCATION + INTEGER_TYPE + COMMA_SEP +
                        HOMETOWN + INTEGER_TYPE + COMMA_SEP +
                        FIRST_ACCESSED + INTEGER_TYPE + COMMA_SEP +
                        LAST_ACCESSED + INTEGER_TYPE + COMMA_SEP +
                        WINS + INTEGER_TYPE + COMMA_SEP +
                        LOSSES + INTEGER_TYPE + COMMA_SEP +
                        STREAK + INTEGER_TYPE + COMMA_SEP +
                        LONGEST_STREAK + INTEGER_TYPE + COMMA_SEP +
                        SINOS + INTEGER_TYPE + COMMA_SEP +
                        SHUTOUTS + INTEGER_TYPE + COMMA_SEP +
                        LEVEL + INTEGER_TYPE + COMMA_SEP +
                        POINTS + INTEGER_TYPE + COMMA_SEP +
                        CASH + INTEGER_TYPE + COMMA_SEP +
                        BIRTHDAY + TEXT_TYPE + COMMA_SEP +
                        EMAIL + TEXT_TYPE + COMMA_SEP +
                        WEEK_RECORD + TEXT_TYPE + COMMA_SEP +
                        MONTH_RECORD + TEXT_TYPE + COMMA_SEP +
                        ALL_RECORD + TEXT_TYPE + COMMA_SEP +
                        LAST_BONUS_COLLECTED + INTEGER_TYPE +
                        ")";
        /**
         * Drops the players table along with all its rows. IF EXISTS stops the statement from
         * failing when the table is absent.
         */
        public static final String DELETE_TABLE =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * Inside DatabaseContract, the name ContactInfo refers to this nested holder, which hides the
     * top-level ContactInfo class. Code outside refers to it as DatabaseContract.ContactInfo.
     */
    public static abstract class ContactInfo implements BaseColumns {
        public static final String TABLE_NAME = "contactInfo";
        public static final String PLAYER_ID = "playerId";
        /**
         * Several column names here differ from the names of their constants. YOU_BLOCKED is
         * "blocked", BLOCKED_YOU is "blockedBy", THEIR_SHUTOUTS is "shutoutBy", and LAST_PLAYED is
         * "lastPlayed". Always go through the constants rather than typing the column names by
         * hand.
         */
        public static final String YOU_BLOCKED = "blocked";
        public static final String BLOCKED_YOU = "blockedBy";
        public static final String LAST_PLAYED = "lastPlayed";
        public static final String LAST_WINNER = "lastWinner";
        public static final String CURRENT_STREAK = "currentStreak";
        public static final String YOUR_WINS = "yourWins";
        public static final String THEIR_WINS = "theirWins";
        public static final String YOUR_SHUTOUTS = "yourShutouts";
        public static final String THEIR_SHUTOUTS = "shutoutBy";
        public static final String YOUR_LONGEST_STREAK = "yourLongestStreak";
        public static final String THEIR_LONGEST_STREAK = "theirLongestStreak";
        public static final String IS_FRIEND = "isFriend";

        /**
         * One row per contact player, enforced by UNIQUE on playerId. The three flag columns,
         * blocked, blockedBy and isFriend, are INTEGER, the SQLite form for true and false.
         */
        public static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME +
                        " (" +
                        _ID + INTEGER_TYPE + " PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
                        PLAYER_ID + TEXT_TYPE + UNIQUE + COMMA_SEP +
                        YOU_BLOCKED + INTEGER_TYPE + COMMA_SEP +
                        BLOCKED_YOU + INTEGER_TYPE + COMMA_SEP +
                        LAST_PLAYED + INTEGER_TYPE + COMMA_SEP +
                        LAST_WINNER + TEXT_TYPE + COMMA_SEP +
                        CURRENT_STREAK + INTEGER_TYPE + COMMA_SEP +
                        YOUR_WINS + INTEGER_TYPE + COMMA_SEP +
                        THEIR_WINS + INTEGER_TYPE + COMMA_SEP +
                        YOUR_SHUTOUTS + INTEGER_TYPE + COMMA_SEP +
                        THEIR_SHUTOUTS + INTEGER_TYPE + COMMA_SEP +
                        YOUR_LONGEST_STREAK + INTEGER_TYPE + COMMA_SEP +
                        THEIR_LONGEST_STREAK + INTEGER_TYPE + COMMA_SEP +
                        IS_FRIEND + INTEGER_TYPE +
                        ")";
        public static final String DELETE_TABLE =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * One row per match, keyed by the UNIQUE matchId. The constants here are declared in a
     * different order from the columns in CREATE_TABLE.
     */
    public static abstract class Matches implements BaseColumns {
        public static final String TABLE_NAME = "matches";
        public static final String MATCH_ID = "matchId";
        public static final String OPPONENT_ID = "opponentId";
        public static final String IS_INVITATION = "isInvitation";
        public static final String STATUS = "status";
        public static final String TYPE = "type";
        public static final String ROUND1 = "round1";
        public static final String ROUND2 = "round2";
        public static final String ROUND3 = "round3";
        public static final String WINNER = "winner";
        public static final String LOSER = "loser";
        public static final String MATCH_DATA = "matchData";
        public static final String LAST_UPDATED = "lastUpdated";
        public static final String TURN_COUNTER = "turnCounter";
        public static final String TURN_VIEWED = "turnViewed";
        public static final String ERROR_REPORT_TURN = "errorReportTurn";
        public static final String REMATCHED = "rematched";

        /**
         * turnViewed and errorReportTurn are NOT NULL with a default of -1. An insert that leaves
         * them out stores -1, but an insert that sets them to null explicitly fails the
         * constraint. turnCounter has no default, so it is null unless set. matchData comes last
         * and so takes no trailing separator.
         */
        public static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME +
                        " (" +
                        _ID + INTEGER_TYPE + " PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
                        MATCH_ID + TEXT_TYPE + UNIQUE + COMMA_SEP +
                        STATUS + INTEGER_TYPE + COMMA_SEP +
                        TYPE + INTEGER_TYPE + COMMA_SEP +
                        OPPONENT_ID + TEXT_TYPE + COMMA_SEP +
                        WINNER + TEXT_TYPE + COMMA_SEP +
                        LOSER + TEXT_TYPE + COMMA_SEP +
                        ROUND1 + TEXT_TYPE + COMMA_SEP +
                        ROUND2 + TEXT_TYPE + COMMA_SEP +
                        ROUND3 + TEXT_TYPE + COMMA_SEP +
                        TURN_COUNTER + INTEGER_TYPE + COMMA_SEP +
                        IS_INVITATION + INTEGER_TYPE + COMMA_SEP +
                        REMATCHED + INTEGER_TYPE + COMMA_SEP +
                        LAST_UPDATED + INTEGER_TYPE + COMMA_SEP +
                        TURN_VIEWED + INTEGER_TYPE + NOT_NULL + DEFAULT + DEFAULT_TURN + COMMA_SEP +
                        ERROR_REPORT_TURN + INTEGER_TYPE + NOT_NULL + DEFAULT + DEFAULT_TURN + COMMA_SEP +
                        MATCH_DATA + TEXT_TYPE +
                        ")";
        public static final String DELETE_TABLE =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * One row per chat message, keyed by the UNIQUE chatId. matchId is stored without a
     * constraint, so many messages can share a match.
     */
    public static abstract class Messages implements BaseColumns {
        public static final String TABLE_NAME = "messages";
        public static final String CHAT_ID = "chatId";
        public static final String MATCH_ID = "matchId";
        /**
         * The column is fromPlayer, not from. FROM is an SQL reserved word and would need quoting
         * as a column name.
         */
        public static final String FROM = "fromPlayer";
        public static final String TIMESTAMP = "timestamp";
        public static final String READ = "read";
        public static final String MESSAGE = "message";

        public static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME +
                        " (" +
                        _ID + INTEGER_TYPE + " PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
                        CHAT_ID + TEXT_TYPE + UNIQUE + COMMA_SEP +
                        MATCH_ID + TEXT_TYPE + COMMA_SEP +
                        FROM + TEXT_TYPE + COMMA_SEP +
                        TIMESTAMP + INTEGER_TYPE + COMMA_SEP +
                        READ + INTEGER_TYPE + COMMA_SEP +
                        MESSAGE + TEXT_TYPE +
                        ")";
        public static final String DELETE_TABLE =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * The all-time, monthly and weekly leaderboard tables share the same three columns: a UNIQUE
     * playerId, an INTEGER rank and a TEXT record. Each table holds at most one row per player.
     */
    public static abstract class LeaderboardAll implements BaseColumns {
        public static final String TABLE_NAME = "leaderboardAll";
        public static final String PLAYER_ID = "playerId";
        public static final String RANK = "playerRank";
        public static final String RECORD = "playerRecord";

        /**
         * The column names playerRank and playerRecord come from the RANK and RECORD constants.
         * Queries should use those constants rather than the constant names themselves.
         */
        public static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME +
                        " (" +
                        _ID + INTEGER_TYPE + " PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
                        PLAYER_ID + TEXT_TYPE + UNIQUE + COMMA_SEP +
                        RANK + INTEGER_TYPE + COMMA_SEP +
                        RECORD + TEXT_TYPE +
                        ")";
        public static final String DELETE_TABLE =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * Same layout as the all-time leaderboard, stored in a separate leaderboardMonth table.
     */
    public static abstract class LeaderboardMonth implements BaseColumns {
        public static final String TABLE_NAME = "leaderboardMonth";
        public static final String PLAYER_ID = "playerId";
        public static final String RANK = "playerRank";
        public static final String RECORD = "playerRecord";

        public static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME +
                        " (" +
                        _ID + INTEGER_TYPE + " PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
                        PLAYER_ID + TEXT_TYPE + UNIQUE + COMMA_SEP +
                        RANK + INTEGER_TYPE + COMMA_SEP +
                        RECORD + TEXT_TYPE +
                        ")";
        public static final String DELETE_TABLE =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * Same layout again, stored in the leaderboardWeek table.
     */
    public static abstract class LeaderboardWeek implements BaseColumns {
        public static final String TABLE_NAME = "leaderboardWeek";
        public static final String PLAYER_ID = "playerId";
        public static final String RANK = "playerRank";
        public static final String RECORD = "playerRecord";

        public static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME +
                        " (" +
                        _ID + INTEGER_TYPE + " PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
                        PLAYER_ID + TEXT_TYPE + UNIQUE + COMMA_SEP +
                        RANK + INTEGER_TYPE + COMMA_SEP +
                        RECORD + TEXT_TYPE +
                        ")";
        public static final String DELETE_TABLE =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }
}
