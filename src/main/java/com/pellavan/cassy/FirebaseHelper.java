/*
 * Wraps the app's reads and writes to its Firebase Realtime Database as static methods over one
 * shared root reference, firebaseRef. Every method dereferences firebaseRef, so it must be
 * assigned before the first call. Most methods check their ids with validNode and build a path
 * from the string constants below. They then either pass the caller's listener straight to the SDK
 * or chain several asynchronous reads and writes through nested callbacks. A finished game runs
 * through setWinner or setLoser, which call incrementWins or incrementLosses, the per-contact stat
 * methods, the weekly and monthly leaderboard strings and completeMatch. Counters such as points,
 * cash, level and sinos are changed by reading the current value once and writing back the new
 * number.
 */
package com.pellavan.cassy;

import android.content.Context;
import android.util.Log;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.Calendar;
import java.util.HashMap;

public class FirebaseHelper {
    /**
     * Root of every path built here; methods use it without a null check, so it has to be set
     * before any of them runs.
     */
    public static DatabaseReference firebaseRef;
    /**
     * Set by goOnline once the online flag is written; it holds the players/online/<id> node whose
     * disconnect removal has been registered, and a later goOnline call replaces it.
     */
    public static DatabaseReference onlineRef;

    // Keys
    public static final String FIREBASE_FACEBOOK_AUTH = "https://YOUR_FACEBOOK_APP_ID.firebaseio.com";
    public static final String FIREBASE_URL = "https://YOUR_FIREBASE_PROJECT.firebaseio.com/v1/";
    public static final String STORAGE_URL = "gs://YOUR_FIREBASE_PROJECT.appspot.com";
    /**
     * declineInvitation splits match ids on this and uses the first two parts as player ids;
     * String.split takes a regular expression, and a hyphen is literal there.
     */
    public static final String MATCH_TITLE_SEPARATOR = "-";
    /**
     * Top-level node for player data: players/<id> holds profile, contacts, activeMatches,
     * completedMatches, achievements and newFriends, while players/online holds presence flags
     * keyed by player id.
     */
    public static final String PLAYERS = "players";
    public static final String CONTACTS = "contacts";
    public static final String GAME_DATA = "gameData";
    public static final String LAST_ACCESSED = "lastAccessed";
    public static final String FIRST_ACCESSED = "firstAccessed";
    public static final String BOTH = "both";
    public static final String FACEBOOK_ID = "facebookId";
    public static final String GOOGLE_ID = "googleId";
    public static final String SINO_ID = "sinoId";
    public static final String USERNAME = "username";
    public static final String SINOS = "sinos";
    /**
     * register maps an external id or a cleaned username to the internal player id, under
     * register/facebookId, register/googleId, register/sinoId and register/username, as written by
     * registerIds.
     */
    public static final String REGISTER = "register";
    public static final String LAST_SYNC = "lastSync";
    public static final String TIMESTAMP = "timestamp";
    public static final String ONLINE = "online";
    public static final String CASH = "cash";
    public static final String LAST_BONUS = "lastBonus";
    public static final String PROFILE = "profile";
    public static final String BIRTHDAY = "birthday";
    public static final String IS_MALE = "isMale";
    public static final String REAL_NAME = "realName";
    public static final String HOMETOWN = "homeTown";
    public static final String PREVIEW_IMAGE_URL = "previewImageUrl";
    public static final String IS_FRIEND = "isFriend";
    public static final String INVITATION = "invitation";
    public static final String CHATS = "chats";
    public static final String TYPE = "type";
    public static final String MESSAGE = "message";
    public static final String FROM_PLAYER = "fromPlayer";
    public static final String RECIPIENT = "recipient";
    public static final String PLAYER_ID = "playerId";
    public static final String MATCH_ID = "matchID";
    public static final String READ = "read";
    public static final String ACTION = "action";
    /**
     * waitingRoom sits under matches beside the match ids and is split into normal and fast queues
     * by getTypeString.
     */
    public static final String WAITING_ROOM = "waitingRoom";
    public static final String ACHIEVEMENTS = "achievements";
    public static final String TURN_COUNTER = "turnCounter";
    public static final String YOUR_WINS = "yourWins";
    public static final String THEIR_WINS = "theirWins";
    public static final String YOUR_SHUTOUTS = "yourShutouts";
    public static final String THEIR_SHUTOUTS = "theirShutouts";
    public static final String YOUR_LONGEST_STREAK = "yourLongestStreak";
    public static final String THEIR_LONGEST_STREAK = "theirLongestStreak";
    public static final String PRIMARY_ACCOUNT = "primaryAccount";
    public static final String MATCH_DATA = "matchData";
    public static final String LAST_PLAYED_WITH = "lastPlayedWith";
    public static final String LOG = "log";

    //// Match Constants
    public static final String MATCHES = "matches";
    /**
     * Under a player, activeMatches holds true for each running match id, keyed by match id.
     */
    public static final String ACTIVE_MATCHES = "activeMatches";
    public static final String NORMAL = "normal";
    public static final String FAST = "fast";
    /**
     * winner and loser inside gameData hold a player id, with a trailing "*" that setWinner adds
     * for a shutout and setLoser adds for a resignation.
     */
    public static final String WINNER = "winner";
    public static final String LOSER = "loser";
    public static final String WAGER = "wager";

    // Profile Constants
    public static final String LOCATION = "locationId";
    public static final String POINTS = "points";
    public static final String LEVEL = "level";
    public static final String LONGEST_STREAK = "longestStreak";
    public static final String SHUTOUTS = "shutouts";
    public static final String STREAK = "streak";
    public static final String LOSSES = "losses";
    public static final String WINS = "wins";
    public static final String EMAIL = "email";
    public static final String MY_TURN = "myTurn";
    /**
     * leaderboards/week/<week>/<id> and leaderboards/month/<month>/<id> each hold a "wins-losses"
     * string such as "3-2".
     */
    public static final String LEADERBOARDS = "leaderboards";
    public static final String WEEK = "week";
    public static final String MONTH = "month";
    public static final String MISC = "misc";

    //// NewFriends
    public static final String NEW_FRIENDS = "newFriends";

    public static final String TAG = "firebaseHelper";

    public static final String REMATCHED = "rematched";
    /**
     * completedMatches holds, for each match id, the server time at which completeMatch moved it
     * there, which getCompletedMatches sorts on.
     */
    public static final String COMPLETED_MATCHES = "completedMatches";

    public static final String STATUS = "status";
    /**
     * nudged is a flag inside gameData that nudge sets to true.
     */
    public static final String NUDGED = "nudged";

    // Admin
    public static final String ADMIN = "admin";
    public static final String FEEDBACK = "feedback";
    public static final String MIN_VERSION = "minVersion";
    public static final String MATCH_ERRORS = "matchErrors";
    public static final String YOU_BLOCKED = "youBlocked";
    public static final String BLOCKED_YOU = "blockedYou";
    /**
     * lastWinner in a contact node records which of the two players won their last game together,
     * so the shared streak stored beside it belongs to that player.
     */
    public static final String LAST_WINNER = "lastWinner";
    public static final String ADMIN_DISMISSAL = "ADMIN DISMISSAL";
    public static final String VERSIONS = "versions";
    public static final String FACEBOOK_UTILS = "facebookUtils";

    // Mail
    public static final String EMAILS = "emails";

    public static final String ROUND_1 = "round1";
    public static final String ROUND_2 = "round2";
    public static final String ROUND_3 = "round3";

    // Version
    public static void checkVersion(ValueEventListener valueEventListener) {
        // Reads the whole admin/versions node once, so the listener sees every child, including
        // the minVersion value that registerVersion writes there.
        DatabaseReference versionsRef = firebaseRef.child(ADMIN).child(VERSIONS);
        versionsRef.addListenerForSingleValueEvent(valueEventListener);
    }
    public static void registerVersion(int currentVersionCode) {
        // Overwrites the stored value rather than raising it, so calling this with a lower code
        // stores the lower code.
        DatabaseReference minVersionRef = firebaseRef.child(ADMIN).child(VERSIONS).child(MIN_VERSION);
        minVersionRef.setValue(currentVersionCode);
    }

    // Time
    public static void getTime(final ValueEventListener valueEventListener) {
        // Gets the server's clock by writing ServerValue.TIMESTAMP to admin/timestamp and reading
        // it back, so the listener receives server epoch milliseconds rather than device time. If
        // the write fails, the listener is never called.
        firebaseRef.child(ADMIN).child(TIMESTAMP).setValue(ServerValue.TIMESTAMP, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                // The read starts only after the write completes, so the listener does not see the
                // timestamp left by an earlier call.
                if(firebaseError == null) {
                    firebaseRef.child(ADMIN).child(TIMESTAMP).addListenerForSingleValueEvent(valueEventListener);
                }
            }
        });
    }

    // Is Online
    public static void isOnline(String playerId, ValueEventListener valueEventListener) {
        // Presence is kept at players/online/<id> rather than inside the player's own node;
        // goOnline writes true there and registers its removal on disconnect.
        if(validNode(playerId)) {
            DatabaseReference onlineRef = firebaseRef.child(PLAYERS).child(ONLINE).child(playerId);
            onlineRef.addListenerForSingleValueEvent(valueEventListener);
        }
    }

    // Go Online
    public static void goOnline(final String myId) {
        if(validNode(myId)) {
            DatabaseReference myOnlineRef = firebaseRef.child(PLAYERS).child(ONLINE).child(myId);
            // The disconnect handler is registered inside this callback, so it is set up only
            // after the true value has been written.
            myOnlineRef.setValue(true, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                    // The database server runs this removeValue when this client's connection
                    // ends, so the online flag clears even if the app stops without running any
                    // more code.
                    onlineRef = firebaseRef.child(PLAYERS).child(ONLINE).child(myId);
                    onlineRef.onDisconnect().removeValue();
                }
            });
        }
    }

    // User Profile
    public static void updateUserProfile(FirebasePlayer myFirebasePlayer, DatabaseReference.CompletionListener completionListener) {
        // updateChildren merges the map from getMap into profile, so profile keys that are not in
        // the map keep their stored values.
        if(validNode(myFirebasePlayer.getPlayerId())) {
            DatabaseReference userProfileRef = firebaseRef.child(PLAYERS).child(myFirebasePlayer.getPlayerId()).child(PROFILE);
            userProfileRef.updateChildren(myFirebasePlayer.getMap(), completionListener);
        }
    }

    // Register Ids
    public static void registerIds(FirebasePlayer myFirebasePlayer) {
        // Each external id that is non-empty gets a register entry pointing back to the player id,
        // so syncFacebookPlayer and getPlayerWithUsername can turn it into a profile path; null or
        // empty ids are skipped one by one.
        if(validNode(myFirebasePlayer.getFacebookId())) {
            firebaseRef.child(REGISTER).child(FACEBOOK_ID).child(myFirebasePlayer.getFacebookId()).setValue(myFirebasePlayer.getPlayerId());
        }
        if(validNode(myFirebasePlayer.getGoogleId())) {
            firebaseRef.child(REGISTER).child(GOOGLE_ID).child(myFirebasePlayer.getGoogleId()).setValue(myFirebasePlayer.getPlayerId());
        }
        if(validNode(myFirebasePlayer.getSinoId())) {
            firebaseRef.child(REGISTER).child(SINO_ID).child(myFirebasePlayer.getSinoId()).setValue(myFirebasePlayer.getPlayerId());
        }
        if(validNode(myFirebasePlayer.getUsername())) {
            // Usernames go through safeKey because characters such as ".", "#" and "/" are not
            // allowed in database keys; getPlayerWithUsername cleans the name the same way, so
            // both reach the same key.
            firebaseRef.child(REGISTER).child(USERNAME).child(safeKey(myFirebasePlayer.getUsername())).setValue(myFirebasePlayer.getPlayerId());
        }
    }

    // SetLast Sync
    public static void setLastSync(String myId, String opponentId) {
        // Only my side of the contact is touched: players/<myId>/contacts/<opponentId>/timestamp
        // gets the server time, and updateChildren leaves the contact's other stats in place.
        if(validNode(myId) && validNode(opponentId)) {
            HashMap<String, Object> lastSyncMap = new HashMap<>();
            lastSyncMap.put(TIMESTAMP, ServerValue.TIMESTAMP);
            firebaseRef.child(PLAYERS).child(myId).child(CONTACTS).child(opponentId).updateChildren(lastSyncMap);
        }
    }

    /////Facebook
    // Sync Facebook Player
    public static void syncFacebookPlayer(final String myId, String facebookId, final boolean isNewUser, final String myName, final ValueEventListener playerListener) {
        // Turns a Facebook id into a friend link by looking up register/facebookId. When the
        // friend is registered, it marks them as a friend in my contacts. If isNewUser is set, it
        // also marks me in their contacts and adds me, with my name, to their newFriends. It then
        // loads the friend's profile into playerListener. An unregistered id or a cancelled read
        // calls nothing.
        if (validNode(myId) && validNode(facebookId)) {
            Query facebookRef = firebaseRef.child(REGISTER).child(FACEBOOK_ID).child(facebookId);
            facebookRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        // The register entry holds the friend's player id, as written by
                        // registerIds.
                        final String playerId = dataSnapshot.getValue(String.class);
                        firebaseRef.child(PLAYERS).child(myId).child(CONTACTS).child(playerId).child(IS_FRIEND).setValue(true);
                        if (isNewUser) {
                            // The newFriends write waits for the reverse isFriend write and is
                            // skipped if that write failed, so the friend is not told about a link
                            // that was not stored.
                            firebaseRef.child(PLAYERS).child(playerId).child(CONTACTS).child(myId).child(IS_FRIEND).setValue(true, new DatabaseReference.CompletionListener() {
                                // Adds them to the other player's new friends
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    if (databaseError == null) {
                                        firebaseRef.child(PLAYERS).child(playerId).child(NEW_FRIENDS).child(myId).setValue(myName);
                                    }
                                }
                            });
                        }
                        // Runs for new and returning users alike and does not wait for the friend
                        // writes above to finish.
                        getPlayer(playerId, playerListener);
                    }

                }

                @Override
                public void onCancelled(DatabaseError firebaseError) {

                }
            });
        }
    }

    /////New Friends
    // Get new Friends
    public static void getNewFriends(String myId, ValueEventListener valueEventListener) {
        // addValueEventListener keeps the listener firing on every change to newFriends until it
        // is removed, unlike the one-shot reads used by most methods here.
        if(validNode(myId)) {
            firebaseRef.child(PLAYERS).child(myId).child(NEW_FRIENDS).addValueEventListener(valueEventListener);
        }
    }
    // Updates a new friend
    public static void updateNewFriend(String myId, String friendId) {
        if(validNode(myId) && validNode(friendId)) {
            // Replaces the stored name with "-" while keeping the friend's key in newFriends.
            firebaseRef.child(PLAYERS).child(myId).child(NEW_FRIENDS).child(friendId).setValue("-");
        }
    }
    // Remove new friends
    public static void removeNewFriends(String myId) {
        if(validNode(myId)) {
            // Deletes the whole newFriends node for this player.
            firebaseRef.child(PLAYERS).child(myId).child(NEW_FRIENDS).removeValue();
        }
    }

    // Leaderboards
    // Inserts the leaderboard information for the specified player
    public static void syncLeaderboards(final FirebasePlayer player, final boolean isLast, final SinoUtils.LeaderboardListener leaderboardListener) {
        // Loads the week record and then the month record for the player, stores them on the
        // player object, and only then calls completeRecord, passing isLast through unchanged.
        // Each record is a "wins-losses" string. A cancelled read at either step ends the chain,
        // so the listener is not called for that player.
        final String playerId = player.getPlayerId();
        if (validNode(playerId)) {
            ///First get the weekly record
            Query getWeeklyRecord = firebaseRef.child(LEADERBOARDS).child(WEEK).child(MyTimeUtils.getStringWeek()).child(playerId);
            getWeeklyRecord.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A week with no stored record is reported as "0-0", so the player object
                    // always gets a record string.
                    String weeklyRecord = "0-0";
                    if(dataSnapshot.exists()) {
                        weeklyRecord = dataSnapshot.getValue(String.class);
                    }
                    player.setWeekRecord(weeklyRecord);

                    // Then get the monthly record
                    Query getMonthlyRecord = firebaseRef.child(LEADERBOARDS).child(MONTH).child(MyTimeUtils.getStringMonth()).child(playerId);
                    // The month read starts inside the week callback, so the week record is always
                    // set on the player before the month read begins.
                    getMonthlyRecord.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            String monthlyRecord = "0-0";
                            if(dataSnapshot.exists()) {
                                monthlyRecord = dataSnapshot.getValue(String.class);
                            }
                            player.setMonthRecord(monthlyRecord);

                            // After both records have loaded then we will notify the listener
                            leaderboardListener.completeRecord(player, isLast);
                        }

                        @Override
                        public void onCancelled(DatabaseError firebaseError) {

                        }
                    });
                }

                @Override
                public void onCancelled(DatabaseError firebaseError) {

                }
            });


        }
    }

    //// getting contacts
    public static void getContacts(String myId, ValueEventListener contactsListener) {
        // Reads the whole contacts node once; there is no validNode guard on myId in this method.
        Query getUserRef = firebaseRef.child(PLAYERS).child(myId).child(CONTACTS);
        getUserRef.addListenerForSingleValueEvent(contactsListener);
    }

    //// getting player
    public static void getPlayer(String playerId, ValueEventListener playerListener) {
        if(validNode(playerId)) {
            // Reads only the profile subtree, so the listener does not receive the player's
            // contacts or match lists.
            Query getPlayerRef = firebaseRef.child(PLAYERS).child(playerId).child(PROFILE);
            getPlayerRef.addListenerForSingleValueEvent(playerListener);
        }
    }

    //// Listen For Me
    public static void getMe(String myId, ValueEventListener meListener) {
        if(validNode(myId)) {
            DatabaseReference getMeRef = firebaseRef.child(PLAYERS).child(myId).child(PROFILE);
            // A persistent listener on my own profile, so values that methods here write, such as
            // cash from addCash or wins from incrementWins, reach it as they change.
            getMeRef.addValueEventListener(meListener);
        }
    }

    //// Contact Info
    public static void getContactInfo(String myId, String friendId, ValueEventListener contactListener) {
        if(validNode(friendId) && validNode(myId)) {
            // The contact node holds the per-opponent stats written by incrementWinWithContact and
            // incrementLossesWithContact, along with isFriend and the sync timestamp.
            DatabaseReference contactRef = firebaseRef.child(PLAYERS).child(myId).child(CONTACTS).child(friendId);
            contactRef.addListenerForSingleValueEvent(contactListener);
        }
    }

        ///////// Achievements
        ////////////// Get Achievements
        public static void getAchievements(String myId, ValueEventListener achievementsListener) {
            if(validNode(myId)) {
                DatabaseReference myAchievementRef = firebaseRef.child(PLAYERS).child(myId).child(ACHIEVEMENTS);
                // A persistent listener, so achievements written by setAchievement show up in it
                // as they land.
                myAchievementRef.addValueEventListener(achievementsListener);
            }
        }
        ////////////// Set Achievement
        public static void setAchievement(String myId, String achievementId, DatabaseReference.CompletionListener achievementCompletionListener) {
            if(validNode(myId) && validNode(achievementId)) {
                DatabaseReference myAchievementsRef = firebaseRef.child(PLAYERS).child(myId).child(ACHIEVEMENTS).child(achievementId);
                // Achievement ids are used directly as keys with the value true; setting one that
                // is already set writes the same value again.
                myAchievementsRef.setValue(true, achievementCompletionListener);
            }
        }

    //// createMatch
    public static void createMatch(final String myId, final String opponentId, final String matchId, int matchType, boolean isInvite, long wager, final DatabaseReference.CompletionListener invitationListener) {
        // Creates a match in dependent writes. First the start map from
        // FirebaseMatch.getMatchStartMap goes into matches/<id>/gameData. Then true goes under the
        // opponent's activeMatches, then true under mine. A failure in either of the first two
        // writes ends the chain and passes that error to invitationListener.
        if (validNode(myId) && validNode(opponentId) && validNode(matchId)) {
            DatabaseReference matchGameRef = firebaseRef.child(MATCHES).child(matchId).child(GAME_DATA);
            matchGameRef.setValue(FirebaseMatch.getMatchStartMap(matchId, matchType, isInvite, wager), new DatabaseReference.CompletionListener() {
                //// Putting match in both players active matches
                @Override
                public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                    if (firebaseError == null) {
                        DatabaseReference opponentRef = firebaseRef.child(PLAYERS).child(opponentId).child(ACTIVE_MATCHES).child(matchId);
                        //// Adding match to opponent's activeMatches node
                        opponentRef.setValue(true, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                                if (firebaseError == null) {
                                    DatabaseReference myActiveMatchesRef = firebaseRef.child(PLAYERS).child(myId).child(ACTIVE_MATCHES).child(matchId);
                                    //// Adding match to my activeMatches node
                                    myActiveMatchesRef.setValue(true, new DatabaseReference.CompletionListener() {
                                        @Override
                                        public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                                            // After my entry is written, the opponent's entry is
                                            // written once more with invitationListener attached,
                                            // so the caller is told the result of this last write
                                            // whatever happened to my entry.
                                            DatabaseReference newMatchRef = firebaseRef.child(PLAYERS).child(opponentId).child(ACTIVE_MATCHES).child(matchId);
                                            newMatchRef.setValue(true, invitationListener);
                                        }
                                    });
                                } else {
                                    invitationListener.onComplete(firebaseError, firebase);
                                }
                            }
                        });
                    } else {
                        invitationListener.onComplete(firebaseError, firebase);
                    }
                }
            });
        }
    }

    ///// Rematch
    public static void setRematched(String matchId) {
        if (validNode(matchId)) {
            // rematched is a flag set to true inside the match's gameData.
            DatabaseReference rematchRef = firebaseRef.child(MATCHES).child(matchId).child(GAME_DATA).child(REMATCHED);
            rematchRef.setValue(true);
        }
    }

    //// Add points
    public static void addPoints(final String playerId, final long pointsToAdd) {
        if (validNode(playerId)) {
            // Reads profile/points once and writes back the sum, e.g. 120 with pointsToAdd 30
            // stores 150. Nothing is written when points does not exist yet, and a negative
            // pointsToAdd lowers the total.
            DatabaseReference playerRef = firebaseRef.child(PLAYERS).child(playerId).child(PROFILE).child(POINTS);
            playerRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        long points = dataSnapshot.getValue(Long.class);
                        points += pointsToAdd;

                        DatabaseReference newPlayerRef = firebaseRef.child(PLAYERS).child(playerId).child(PROFILE).child(POINTS);
                        newPlayerRef.setValue(points);
                    }
                }

                @Override
                public void onCancelled(DatabaseError firebaseError) {

                }
            });
        }
    }

    ///// addCash
    public static void addCash(String playerId, final long cashToAdd) {
        if(validNode(playerId)) {
            // Same read-then-write pattern on profile/cash, e.g. 200 with cashToAdd 100 stores
            // 300; nothing is written when cash does not exist.
            final DatabaseReference playerRef = firebaseRef.child(PLAYERS).child(playerId).child(PROFILE).child(CASH);
            playerRef.addListenerForSingleValueEvent(new ValueEventListener() {
                // Updates child stats
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()) {
                        long cash = dataSnapshot.getValue(Long.class);
                        cash += cashToAdd;
                        DatabaseReference newPlayerRef = firebaseRef.child(PLAYERS).child(playerId).child(PROFILE).child(CASH);
                        newPlayerRef.setValue(cash);
                    }
                }

                @Override
                public void onCancelled(DatabaseError firebaseError) {

                }
            });
        }
    }
    ///// removeCash
    public static void removeCash(String playerId, final long cashToRemove) {
        if(validNode(playerId)) {
            // Subtracts with no lower bound, so 20 cash minus 50 stores -30; nothing is written
            // when cash does not exist.
            DatabaseReference myProfileRef = firebaseRef.child(PLAYERS).child(playerId).child(PROFILE).child(CASH);
            myProfileRef.addListenerForSingleValueEvent(new ValueEventListener() {
                // Updates child stats
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()) {
                        long cash = dataSnapshot.getValue(Long.class);
                        cash -= cashToRemove;
                        DatabaseReference updateMeRef = firebaseRef.child(PLAYERS).child(playerId).child(PROFILE).child(CASH);
                        updateMeRef.setValue(cash);
                    }
                }

                @Override
                public void onCancelled(DatabaseError firebaseError) {

                }
            });
        }
    }

    //// Collecting Bonuses
    public static void collectBonus(String myId, long playerBonus) {
        if(validNode(myId)) {
            // Both values go in one updateChildren call, so cash and lastBonus change together;
            // cash is set to playerBonus rather than added to the stored amount, and lastBonus
            // takes the server time.
            HashMap<String, Object> bonusMap = new HashMap<>();
            bonusMap.put(CASH, playerBonus);
            bonusMap.put(LAST_BONUS, ServerValue.TIMESTAMP);
            firebaseRef.child(PLAYERS).child(myId).child(PROFILE).updateChildren(bonusMap);
        }
    }

    //// Invitations
    public static void acceptInvitation(FirebaseMatch firebaseMatch, DatabaseReference.CompletionListener acceptListener) {
        if(validNode(firebaseMatch.getMatchId())) {
            // Accepting deletes the invitation child of gameData, and acceptListener receives the
            // result of that removal.
            firebaseRef.child(MATCHES).child(firebaseMatch.getMatchId()).child(GAME_DATA).child(INVITATION).removeValue(acceptListener);
        }
    }
    /**
     * Ends an invitation by setting gameData/status to completed and then moving the match from
     * activeMatches to completedMatches for both players. Both player ids come from the match id.
     * The move runs from the write callback whether or not the status write failed. For example,
     * "abc-xyz" calls completeMatch for "abc" and for "xyz". An id with no separator has no second
     * part and throws ArrayIndexOutOfBoundsException.
     */
    public static void declineInvitation(final FirebaseMatch firebaseMatch) {
        if(validNode(firebaseMatch.getMatchId())) {
            DatabaseReference gameDataRef = firebaseRef.child(MATCHES).child(firebaseMatch.getMatchId()).child(GAME_DATA);
            gameDataRef.child(FirebaseHelper.STATUS).setValue(FirebaseMatch.MATCH_STATUS_COMPLETED, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                    // The match id holds both player ids
                    String[] ids = firebaseMatch.getMatchId().split(MATCH_TITLE_SEPARATOR);
                    completeMatch(ids[0], firebaseMatch.getMatchId());
                    completeMatch(ids[1], firebaseMatch.getMatchId());
                }
            });
        }
    }

    //// Getting My Active Matches
    // Child
    public static void getMyActiveMatches(String myId, ChildEventListener activeMatchesListener) {
        if(validNode(myId)) {
            DatabaseReference myActiveMatchesRef = firebaseRef.child(PLAYERS).child(myId).child(ACTIVE_MATCHES);
            // A child listener on activeMatches fires once per match id added, changed or removed,
            // so removals made by completeMatch arrive as child-removed events.
            myActiveMatchesRef.addChildEventListener(activeMatchesListener);
        }
    }
    // Value
    public static void getMyActiveMatches(String myId, ValueEventListener activeMatchesListener) {
        if(validNode(myId)) {
            DatabaseReference myActiveMatchesRef = firebaseRef.child(PLAYERS).child(myId).child(ACTIVE_MATCHES);
            // One-shot read of the full activeMatches node.
            myActiveMatchesRef.addListenerForSingleValueEvent(activeMatchesListener);
        }
    }

    //// Getting Completed Matches
    // Child
    public static void getCompletedMatches(String myId, ChildEventListener completedMatchesListener) {
        if(validNode(myId)) {
            DatabaseReference myCompletedMatchesRef = firebaseRef.child(PLAYERS).child(myId).child(COMPLETED_MATCHES);
            // Completed entries hold a server timestamp, so ordering by value and keeping the last
            // 8 gives the eight most recently completed matches. When a newer match pushes an
            // older one out of that window, the child listener gets a removal for the older one.
            Query queryRef = myCompletedMatchesRef.orderByValue().limitToLast(8);
            queryRef.addChildEventListener(completedMatchesListener);
        }
    }
    // Value
    public static void getCompletedMatches(String myId, ValueEventListener completedMatchesListener) {
        if(validNode(myId)) {
            DatabaseReference myCompletedMatchesRef = firebaseRef.child(PLAYERS).child(myId).child(COMPLETED_MATCHES);
            // Same window of the eight newest entries as the child version, read once.
            Query queryRef = myCompletedMatchesRef.orderByValue().limitToLast(8);
            queryRef.addListenerForSingleValueEvent(completedMatchesListener);
        }
    }

    //// Getting specs for match
    public static void getMatchData(String matchId, ValueEventListener matchListener) {
        if (validNode(matchId)) {
            DatabaseReference matchRef = firebaseRef.child(MATCHES).child(matchId).child(GAME_DATA);
            // One-shot read of gameData only, not the chats stored beside it.
            matchRef.addListenerForSingleValueEvent(matchListener);
        }
    }

    // Listen to match
    public static void listenToMatch(String matchId, ValueEventListener valueEventListener) {
        if (validNode(matchId)) {
            DatabaseReference matchRef = firebaseRef.child(MATCHES).child(matchId).child(GAME_DATA);
            // Keeps listening, so every write to gameData, such as takeTurn, nudge, winner or
            // loser, is delivered again as a full snapshot.
            matchRef.addValueEventListener(valueEventListener);
        }
    }

    // Listen To Chat
    public static void listenToChat(String matchId, ChildEventListener chatListener) {
        if (validNode(matchId)) {
            DatabaseReference matchRef = firebaseRef.child(MATCHES).child(matchId).child(CHATS);
            // Chats sit in matches/<id>/chats beside gameData and are keyed by the message key set
            // in sendChat, so each new message arrives as one child-added event.
            matchRef.addChildEventListener(chatListener);
        }
    }

    //// Get Chats
    public static void getChats(String matchId, ValueEventListener valueEventListener) {
        if(validNode(matchId)) {
            // Reads every chat message of the match once.
            firebaseRef.child(MATCHES).child(matchId).child(CHATS).addListenerForSingleValueEvent(valueEventListener);
        }

    }

    /**
     * Accepts a string as a path segment only when it is non-null and non-empty, e.g. null and ""
     * are rejected but " " passes. Most methods here check their ids with it and write or read
     * nothing when it fails.
     */
    public static boolean validNode(String validId) {
        return validId != null && !validId.isEmpty();
    }

    // Deletes bad characters from key option
    public static String safeKey(String key) {
        // Removes each ".", "$", "[", "]", "#" and "/" from the key and returns what is left. A
        // null key throws at length(), so callers check it with validNode first.
        String newKey = key;
        for(int i = 0; i < newKey.length(); i++) {
            String checkPart = newKey.substring(i,i+1);
            if (checkPart.equals(".") || checkPart.equals("$") || checkPart.equals("[") || checkPart.equals("]") || checkPart.equals("#") || checkPart.equals("/")) {
                // Example "a.b$c": at i=1 the "." is cut, giving "ab$c"; i steps back to 0 and
                // forward to 1 ("b"); then "$" at 2 is cut, giving "abc". Without the step back, a
                // second bad character right after the first would be skipped, so "a..b" would
                // come out as "a.b".
                newKey = newKey.substring(0, i) + newKey.substring(i + 1);
                // Recheck the character that moved into this position
                i--;
            }
        }
        return newKey;
    }

    //////////// Match Making
    public static void findMatch(int matchType, ValueEventListener matchWaitingRoomListener) {
        // Waiting-room entries are keyed and valued by player id, so orderByValue sorts candidates
        // by id and the listener gets at most the first two ids queued for this match type.
        DatabaseReference waitingPlayersRef = firebaseRef.child(MATCHES).child(WAITING_ROOM).child(getTypeString(matchType));
        // Two, so another player is still found when one is the searcher's own entry.
        Query selectOpponentQuery = waitingPlayersRef.orderByValue().limitToFirst(2);
        // Specifically not going to listen for changes, just a quick snapshot.
        selectOpponentQuery.addListenerForSingleValueEvent(matchWaitingRoomListener);
    }

    // Get match string
    public static String getTypeString(int matchType) {
        // Any type other than TYPE_FAST, including numbers with no matching type, maps to the
        // normal queue.
        if (matchType == FirebaseMatch.TYPE_FAST) {
            return FAST;
        } else {
            return NORMAL;
        }
    }

    /**
     * Adds the player to the queue for this type with their own id as the value, which is the
     * value findMatch sorts on.
     */
    public static void joinWaitingRoom(int matchType, String myId, DatabaseReference.CompletionListener completionListener) {
        if(validNode(myId)) {
            DatabaseReference waitingRoomRef = firebaseRef.child(MATCHES).child(WAITING_ROOM).child(getTypeString(matchType)).child(myId);
            waitingRoomRef.setValue(myId, completionListener);
        }
    }
    /**
     * Takes the opponent out of the queue by deleting their entry; the completion listener reports
     * whether the removal succeeded.
     */
    public static void getWaitingPlayer(int matchType, String opponentId, DatabaseReference.CompletionListener completionListener) {
        if(validNode(opponentId)) {
            DatabaseReference gettingPlayerRef = firebaseRef.child(MATCHES).child(WAITING_ROOM).child(getTypeString(matchType)).child(opponentId);
            gettingPlayerRef.removeValue(completionListener);
        }
    }

    /// Search Normal
    public static void checkNormalWaitingRoom(String myId, ValueEventListener myWaitingRoomListener) {
        if(validNode(myId)) {
            // Checks only the normal queue for the player's own entry, so a player waiting in the
            // fast queue is not found here.
            DatabaseReference waitingRoomRef = firebaseRef.child(MATCHES).child(WAITING_ROOM).child(NORMAL).child(myId );
            waitingRoomRef.addListenerForSingleValueEvent(myWaitingRoomListener);
        }
    }

    //// Taking Turns
    public static void takeTurn(String matchId, HashMap<String, Object> postMap, DatabaseReference.CompletionListener completionListener) {
        // Applies the map as a multi-path update on gameData, so keys in postMap may be nested
        // paths and all of them are written together; matchId is not checked with validNode in
        // this method.
        DatabaseReference turnRef = firebaseRef.child(MATCHES).child(matchId).child(GAME_DATA);
        turnRef.updateChildren(postMap, completionListener);
    }

    //// Chat
    public static void sendChat(String matchId, ChatMessage chatMessage) {
        if (validNode(matchId) && validNode(chatMessage.getKey())) {
            // The message key comes from the ChatMessage rather than being generated here, and
            // sending also refreshes the sender's lastAccessed.
            DatabaseReference chatRef = firebaseRef.child(MATCHES).child(matchId).child(CHATS).child(chatMessage.getKey());
            chatRef.setValue(chatMessage.getMap());
            setLastAccessed(chatMessage.getFrom());
        }
    }

    // Notification nudge
    public static void nudge(String matchId) {
        if (validNode(matchId)) {
            // Sets gameData/nudged to true, which any listenToMatch listener on the match
            // receives.
            DatabaseReference nudgeRef = firebaseRef.child(MATCHES).child(matchId).child(GAME_DATA).child(NUDGED);
            nudgeRef.setValue(true);
        }
    }

    //// Last Accessed
    public static void setLastAccessed(String userId) {
        // Stamps profile/lastAccessed with the server time; userId is not checked here, so callers
        // need to pass a non-empty id.
        DatabaseReference lastAccessedNode = firebaseRef.child(PLAYERS).child(userId).child(PROFILE).child(LAST_ACCESSED);
        lastAccessedNode.setValue(ServerValue.TIMESTAMP);
    }

    //// Read
    public static void setChatAsRead(ChatMessage chatMessage) {
        Log.d(TAG, "set chat as read: " + chatMessage.getMessage());
        // Only the read flag of one message changes; the message is located by the match id and
        // key stored on the ChatMessage.
        DatabaseReference chatRef = firebaseRef.child(MATCHES).child(chatMessage.getMatchId()).child(CHATS).child(chatMessage.getKey()).child(READ);
        chatRef.setValue(true);
    }

    ///////////////////// Check Win / Lose / Finish

    public static void completeMatch(final String myId, final String matchId) {
        // Moves a match for one player. The activeMatches entry is removed first, and only after
        // that succeeds is completedMatches/<matchId> set to the server time. A failed removal
        // leaves the match active rather than listed in both places.
        if(validNode(myId) && validNode(matchId)) {
            DatabaseReference completedMatch = firebaseRef.child(PLAYERS).child(myId).child(ACTIVE_MATCHES).child(matchId);
            completedMatch.removeValue(new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                    if(firebaseError == null) {
                        firebaseRef.child(PLAYERS).child(myId).child(COMPLETED_MATCHES).child(matchId).setValue(ServerValue.TIMESTAMP);
                    }
                }
            });
        }
    }

    // setWinner
    public static void setWinner(final MainMenuActivity mainMenuActivity, final FirebaseMatch firebaseMatch, final boolean isShutout, final int points) {
        // Records this player as the winner once. It reads gameData/winner and writes only if it
        // is empty, with "*" added for a shutout, e.g. "p1" becomes "p1*". After a successful
        // write it pays twice the wager (a wager of 50 adds 100), adds points, updates win stats
        // and completes the match for this player. These four calls run independently of each
        // other.
        final String myId = mainMenuActivity.getMyId();
        final String matchId = firebaseMatch.getMatchId();
        final String oppId = firebaseMatch.getOpponentId();

        if(validNode(myId) && validNode(matchId) && validNode(oppId)) {
            Query getWinnerRef = firebaseRef.child(MATCHES).child(matchId).child(GAME_DATA).child(WINNER);
            getWinnerRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A call that finds a winner already stored does nothing, so the payout and
                    // stats are not applied by it.
                    if (dataSnapshot.getValue() == null) {
                        String myWinId = myId + (isShutout ? "*" : "");
                        DatabaseReference writeWinnerRef = firebaseRef.child(MATCHES).child(matchId).child(GAME_DATA).child(WINNER);
                        writeWinnerRef.setValue(myWinId, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                                if (firebaseError == null) {
                                    addCash(myId, firebaseMatch.getWager() * 2);

                                    addPoints(myId, points);
                                    incrementWins(mainMenuActivity, myId, oppId, isShutout);
                                    completeMatch(myId, matchId);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onCancelled(DatabaseError firebaseError) {

                }
            });
        }
    }

    // setLoser
    public static void setLoser(final MainMenuActivity mainMenuActivity, final FirebaseMatch firebaseMatch, final boolean isResignation, final boolean isShutout, final int points) {
        // Mirrors setWinner for the losing player: it reads gameData/loser and writes only when it
        // is empty. Here "*" marks a resignation, e.g. "p2*", and a resignation also sets status
        // to completed in the same update, along with the server timestamp. After a successful
        // write it adds points only when points is above zero, dismisses the activity's spinner,
        // updates loss stats and completes the match for this player.
        final String myId = mainMenuActivity.getMyId();
        final String matchId = firebaseMatch.getMatchId();
        final String oppId = firebaseMatch.getOpponentId();

        if(validNode(myId) && validNode(matchId)&& validNode(oppId)) {
            Query getLoserRef = firebaseRef.child(MATCHES).child(matchId).child(GAME_DATA).child(LOSER);
            getLoserRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() == null) {
                        final String myLoseId = myId + (isResignation ? "*" : "");
                        HashMap<String, Object> totalMap = new HashMap<>();
                        totalMap.put(LOSER, myLoseId);
                        totalMap.put(TIMESTAMP, ServerValue.TIMESTAMP);
                        // Only a resignation closes the match here; otherwise status keeps its
                        // stored value.
                        if(isResignation) {
                            totalMap.put(STATUS, FirebaseMatch.MATCH_STATUS_COMPLETED);
                        }
                        DatabaseReference writeLoserRef = firebaseRef.child(MATCHES).child(matchId).child(GAME_DATA);
                        writeLoserRef.updateChildren(totalMap, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                                if (firebaseError == null) {
                                    if(points > 0) {
                                        addPoints(myId, points);
                                    }
                                    // Reached only after a successful write; if a loser is already
                                    // stored or the update fails, this method does not dismiss the
                                    // spinner.
                                    mainMenuActivity.dismissSpinner();
                                    incrementLosses(myId, oppId, isShutout);
                                    completeMatch(myId, matchId);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onCancelled(DatabaseError firebaseError) {

                }
            });
        }
    }

    // Incrementing Losses
    public static void incrementLosses(final String myId, final String oppId, final boolean isShutout) {
        // Reads the profile once, adds one loss and resets streak to 0, then writes losses, streak
        // and lastAccessed together. When that update completes, it updates the per-opponent loss
        // record and the weekly and monthly leaderboard losses.
        if(validNode(myId) && validNode(oppId)) {
            final DatabaseReference playerRef = firebaseRef.child(PLAYERS).child(myId).child(PROFILE);
            playerRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    long losses;

                    // Updates the losses stat
                    losses = dataSnapshot.child(LOSSES).getValue(Long.class);
                    // Example: 6 losses become 7, and any running win streak goes back to 0.
                    losses++;

                    HashMap<String, Object> lossMap = new HashMap<>();
                    lossMap.put(LOSSES, losses);
                    lossMap.put(STREAK, 0L);
                    lossMap.put(LAST_ACCESSED, ServerValue.TIMESTAMP);
                    // The per-opponent and leaderboard updates run whether or not this profile
                    // update succeeded.
                    firebaseRef.child(PLAYERS).child(myId).child(PROFILE).updateChildren(lossMap, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                            // Updates player's stats from this match
                            incrementLossesWithContact(myId, oppId, isShutout);
                            incrementLeaderboardLosses(myId);
                        }
                    });
                }

                @Override
                public void onCancelled(DatabaseError firebaseError) {

                }
            });
        }
    }


    // Incrementing Wins
    public static void incrementWins(final MainMenuActivity mainMenuActivity, final String myId, final String oppId, final boolean isShutout) {
        // Reads the profile once, adds a win and extends the streak. It raises longestStreak when
        // the streak passes it and counts a shutout when isShutout is set. It then checks
        // achievements and writes everything back with lastAccessed. After that write, the
        // per-opponent record and the leaderboard wins are updated.
        if(validNode(myId) && validNode(oppId)) {
            final DatabaseReference playerRef = firebaseRef.child(PLAYERS).child(myId).child(PROFILE);
            playerRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    long wins;
                    long longestStreak;
                    long streak;
                    long shutouts;

                    // Updates the win stat
                    wins = dataSnapshot.child(WINS).getValue(Long.class);
                    streak = dataSnapshot.child(STREAK).getValue(Long.class);
                    longestStreak = dataSnapshot.child(LONGEST_STREAK).getValue(Long.class);
                    shutouts = dataSnapshot.child(SHUTOUTS).getValue(Long.class);

                    wins++;
                    streak++;
                    // Example: wins 9, streak 2, longestStreak 2 and shutouts 0, plus a shutout
                    // win, give 10, 3, 3 and 1.
                    if (streak > longestStreak) {
                        longestStreak = streak;
                    }
                    if (isShutout) {
                        shutouts++;
                    }
                    /// Checks to see if the player got any achievements
                    checkWinAchievements(wins, streak, shutouts, mainMenuActivity);

                    // Posts this adjusted information
                    HashMap<String, Object> winMap = new HashMap<>();
                    winMap.put(WINS, wins);
                    winMap.put(STREAK, streak);
                    winMap.put(LONGEST_STREAK, longestStreak);
                    winMap.put(SHUTOUTS, shutouts);
                    winMap.put(LAST_ACCESSED, ServerValue.TIMESTAMP);
                    firebaseRef.child(PLAYERS).child(myId).child(PROFILE).updateChildren(winMap, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                            // Updates player's stats from this match
                            incrementWinWithContact(myId, oppId, isShutout);
                            incrementLeaderboardWins(myId);
                        }
                    });
                }

                @Override
                public void onCancelled(DatabaseError firebaseError) {

                }
            });
        }
    }

    /**
     * Grants achievements only when a new total exactly equals a threshold, so each one fires on
     * the win that reaches it. The thresholds are wins 10, 50, 100, 500 and 1000; shutouts 1, 3
     * and 10; and streaks 3, 5 and 7. The three switches are independent, so one win can grant up
     * to three achievements. For example, the numbers traced in incrementWins (wins 10, shutouts
     * 1, streak 3) grant "Pro", "No Mercy" and "3-Peat" together.
     */
    public static void checkWinAchievements(long wins, long streak, long shutouts, MainMenuActivity activity) {
        switch (SinoUtils.safeLongToInt(wins)) {
            case 10:
                activity.getMe(false).setAchievement("Pro");
                break;
            case 50:
                activity.getMe(false).setAchievement("Veteran");
                break;
            case 100:
                activity.getMe(false).setAchievement("All Star");
                break;
            case 500:
                activity.getMe(false).setAchievement("Hall of Fame");
                break;
            case 1000:
                activity.getMe(false).setAchievement("Legend");
                break;
        }

        switch (SinoUtils.safeLongToInt(shutouts)) {
            case 1:
                activity.getMe(false).setAchievement("No Mercy");
                break;
            case 3:
                activity.getMe(false).setAchievement("Blood Lust");
                break;
            case 10:
                activity.getMe(false).setAchievement("Body Catcher");
                break;
        }

        switch (SinoUtils.safeLongToInt(streak)) {
            case 3:
                activity.getMe(false).setAchievement("3-Peat");
                break;
            case 5:
                activity.getMe(false).setAchievement("Dynasty");
                break;
            case 7:
                activity.getMe(false).setAchievement("Unstoppable");
                break;
        }
    }

    // Incrementing Contacts
    public static void incrementLossesWithContact(String myId, final String oppId, final boolean isShutout) {
        if(validNode(myId) && validNode(oppId)) {
            Query contactRef = firebaseRef.child(PLAYERS).child(myId).child(CONTACTS).child(oppId);
            contactRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        // If you already have a stat for this individual then update it
                        String winnerId = "";
                        long wins = 0;
                        long streak = 0;
                        long shutouts = 0;
                        long longestStreak = 0;
                        if (dataSnapshot.hasChild(LAST_WINNER)) {
                            winnerId = dataSnapshot.child(LAST_WINNER).getValue(String.class);
                        }
                        if (dataSnapshot.hasChild(THEIR_WINS)) {
                            wins = dataSnapshot.child(THEIR_WINS).getValue(Long.class);
                        }
                        if (dataSnapshot.hasChild(STREAK)) {
                            streak = dataSnapshot.child(STREAK).getValue(Long.class);
                        }
                        if (dataSnapshot.hasChild(THEIR_SHUTOUTS)) {
                            shutouts = dataSnapshot.child(THEIR_SHUTOUTS).getValue(Long.class);
                        }
                        if (dataSnapshot.hasChild(THEIR_LONGEST_STREAK)) {
                            longestStreak = dataSnapshot.child(THEIR_LONGEST_STREAK).getValue(Long.class);
                        }
                        // Adjusting for the opponent's win
                        wins++;
                        // streak
                        if (winnerId.equals(oppId)) {
                            streak++;
                        } else {
                            streak = 1;
                            winnerId = oppId;
                        }
                        // longest streak
                        if (streak > longestStreak) {
                            longestStreak = streak;
                        }
                        // shutouts
                        if (isShutout) {
                            shutouts++;
                        }

                        HashMap<String, Object> childMap = new HashMap<>();
                        childMap.put(THEIR_WINS, wins);
                        childMap.put(LAST_WINNER, winnerId);
                        childMap.put(LAST_SYNC, ServerValue.TIMESTAMP);
                        childMap.put(STREAK, streak);
                        childMap.put(THEIR_SHUTOUTS, shutouts);
                        childMap.put(THEIR_LONGEST_STREAK, longestStreak);
                        firebaseRef.child(PLAYERS).child(myId).child(CONTACTS).child(oppId).updateChildren(childMap);
                    }
                }

                @Override
                public void onCancelled(DatabaseError firebaseError) {

                }
            });
        }
    }
    /**
     * Counterpart of incrementLossesWithContact for my own win. It writes yourWins, yourShutouts
     * and yourLongestStreak into my contact node for the opponent, and resets or extends the
     * shared streak depending on lastWinner. It writes nothing when the contact node is absent,
     * and every missing counter counts as 0.
     */
    public static void incrementWinWithContact(String myId, final String oppId, final boolean isShutout) {
        if(validNode(myId) && validNode(oppId)) {
            Query contactRef = firebaseRef.child(PLAYERS).child(myId).child(CONTACTS).child(oppId);
            contactRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        // If you already have a stat for this individual then update it
                        String winnerId = "";
                        long wins = 0;
                        long streak = 0;
                        long shutouts = 0;
                        long longestStreak = 0;
                        if (dataSnapshot.hasChild(LAST_WINNER)) {
                            winnerId = dataSnapshot.child(LAST_WINNER).getValue(String.class);
                        }
                        if (dataSnapshot.hasChild(YOUR_WINS)) {
                            wins = dataSnapshot.child(YOUR_WINS).getValue(Long.class);
                        }
                        if (dataSnapshot.hasChild(STREAK)) {
                            streak = dataSnapshot.child(STREAK).getValue(Long.class);
                        }
                        if (dataSnapshot.hasChild(YOUR_SHUTOUTS)) {
                            shutouts = dataSnapshot.child(YOUR_SHUTOUTS).getValue(Long.class);
                        }
                        if (dataSnapshot.hasChild(YOUR_LONGEST_STREAK)) {
                            longestStreak = dataSnapshot.child(YOUR_LONGEST_STREAK).getValue(Long.class);
                        }
                        // Adjusting for this win
                        wins++;
                        // streak
                        if (winnerId.equals(myId)) {
                            streak++;
                        } else {
                            streak = 1;
                            winnerId = myId;
                        }
                        // longest streak
                        if (streak > longestStreak) {
                            longestStreak = streak;
                        }
                        // shutouts
                        if (isShutout) {
                            shutouts++;
                        }

                        HashMap<String, Object> childMap = new HashMap<>();
                        childMap.put(YOUR_WINS, wins);
                        childMap.put(LAST_WINNER, winnerId);
                        childMap.put(LAST_SYNC, ServerValue.TIMESTAMP);
                        childMap.put(STREAK, streak);
                        childMap.put(YOUR_SHUTOUTS, shutouts);
                        childMap.put(YOUR_LONGEST_STREAK, longestStreak);
                        firebaseRef.child(PLAYERS).child(myId).child(CONTACTS).child(oppId).updateChildren(childMap);
                    }

                }

                @Override
                public void onCancelled(DatabaseError firebaseError) {

                }
            });
        }
    }

    // Increment Leaderboards Loss
    public static void incrementLeaderboardLosses(final String myId) {
        // Adds one loss to this player's week and month leaderboard strings in two separate
        // read-then-write steps. The keys come from Calendar: the week of the year as a number,
        // and the month from Calendar.MONTH, which counts from 0, so January is "0".
        Calendar calendar = Calendar.getInstance();
        final String weekString = Integer.toString(calendar.get(Calendar.WEEK_OF_YEAR));
        final String monthString = Integer.toString(calendar.get(Calendar.MONTH));

        if(validNode(myId) && validNode(weekString) && validNode(monthString)) {
            // Weekly

            Query weekLossQuery = firebaseRef.child(LEADERBOARDS).child(WEEK).child(weekString).child(myId);

            weekLossQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (!dataSnapshot.exists()) {
                        DatabaseReference weekRef = firebaseRef.child(LEADERBOARDS).child(WEEK).child(weekString).child(myId);
                        // The first loss recorded for this week creates the record as "0-1".
                        weekRef.setValue("0-1");
                    } else {
                        String leaderboardString = dataSnapshot.getValue(String.class);
                        String[] winLossParts = leaderboardString.split("-");
                        // The stored string is "wins-losses", and only the losses part is parsed
                        // and raised, e.g. "3-2" becomes "3-3". A value with no "-" has no second
                        // part and throws, and a non-numeric part throws NumberFormatException.
                        int losses = Integer.parseInt(winLossParts[1]);
                        losses++;
                        String newWinLossStats = winLossParts[0] + "-" + Integer.toString(losses);

                        DatabaseReference weekRef = firebaseRef.child(LEADERBOARDS).child(WEEK).child(weekString).child(myId);
                        weekRef.setValue(newWinLossStats);
                    }
                }

                @Override
                public void onCancelled(DatabaseError firebaseError) {

                }
            });

            //Monthly
            Query monthLossQuery = firebaseRef.child(LEADERBOARDS).child(MONTH).child(monthString).child(myId);
            monthLossQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (!dataSnapshot.exists()) {
                        DatabaseReference monthRef = firebaseRef.child(LEADERBOARDS).child(MONTH).child(monthString).child(myId);
                        // The first loss recorded for this month creates the record as "0-1".
                        monthRef.setValue("0-1");
                    } else {
                        String leaderboardString = dataSnapshot.getValue(String.class);
                        String[] winLossParts = leaderboardString.split("-");
                        // Same parse as the weekly branch, e.g. "7-4" becomes "7-5".
                        int losses = Integer.parseInt(winLossParts[1]);
                        losses++;
                        String newWinLossStats = winLossParts[0] + "-" + Integer.toString(losses);

                        DatabaseReference monthRef = firebaseRef.child(LEADERBOARDS).child(MONTH).child(monthString).child(myId);
                        monthRef.setValue(newWinLossStats);
                    }
                }

                @Override
                public void onCancelled(DatabaseError firebaseError) {

                }
            });
        }
    }

    // Increment Leaderboards Wins
    public static void incrementLeaderboardWins(final String myId) {
        // Same two-step update as incrementLeaderboardLosses, but it raises the first part of each
        // record and creates "1-0" when no record exists.
        Calendar calendar = Calendar.getInstance();
        final String weekString = Integer.toString(calendar.get(Calendar.WEEK_OF_YEAR));
        final String monthString = Integer.toString(calendar.get(Calendar.MONTH));

        if(validNode(myId) && validNode(weekString) && validNode(monthString)) {
            // Weekly
            Query weekWinQuery = firebaseRef.child(LEADERBOARDS).child(WEEK).child(weekString).child(myId);

            weekWinQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (!dataSnapshot.exists()) {
                        DatabaseReference weekRef = firebaseRef.child(LEADERBOARDS).child(WEEK).child(weekString).child(myId);
                        weekRef.setValue("1-0");
                    } else {
                        String leaderboardString = dataSnapshot.getValue(String.class);
                        String[] winLossParts = leaderboardString.split("-");
                        // Example: "3-2" becomes "4-2"; the losses part is copied as stored,
                        // without parsing.
                        int wins = Integer.parseInt(winLossParts[0]);
                        wins++;
                        String newWinLossStats = Integer.toString(wins) + "-" + winLossParts[1];

                        DatabaseReference weekRef = firebaseRef.child(LEADERBOARDS).child(WEEK).child(weekString).child(myId);
                        weekRef.setValue(newWinLossStats);
                    }
                }

                @Override
                public void onCancelled(DatabaseError firebaseError) {

                }
            });

            //Monthly
            Query monthWinQuery = firebaseRef.child(LEADERBOARDS).child(MONTH).child(monthString).child(myId);
            monthWinQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (!dataSnapshot.exists()) {
                        DatabaseReference monthRef = firebaseRef.child(LEADERBOARDS).child(MONTH).child(monthString).child(myId);
                        monthRef.setValue("1-0");
                    } else {
                        String leaderboardString = dataSnapshot.getValue(String.class);
                        String[] winLossParts = leaderboardString.split("-");
                        // Same parse as the weekly branch, e.g. "0-5" becomes "1-5".
                        int wins = Integer.parseInt(winLossParts[0]);
                        wins++;
                        String newWinLossStats = Integer.toString(wins) + "-" + winLossParts[1];

                        DatabaseReference monthRef = firebaseRef.child(LEADERBOARDS).child(MONTH).child(monthString).child(myId);
                        monthRef.setValue(newWinLossStats);
                    }
                }

                @Override
                public void onCancelled(DatabaseError firebaseError) {

                }
            });
        }

    }

    //////// incrementLevel
    public static void incrementLevel(String myId, final DatabaseReference.CompletionListener levelListener) {
        // Raises level by one and resets points to 0 in one update, e.g. level 4 with 380 points
        // becomes level 5 with 0. The listener gets the update result only when level exists;
        // otherwise nothing is written and the listener is never called.
        if(validNode(myId)) {
            final DatabaseReference levelRef = firebaseRef.child(PLAYERS).child(myId).child(PROFILE).child(LEVEL);
            levelRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        long currentLevel = dataSnapshot.getValue(Long.class);
                        long newLevel = (currentLevel + 1);

                        HashMap<String, Object> levelMap = new HashMap<String, Object>();
                        levelMap.put(LEVEL, newLevel);
                        levelMap.put(POINTS, 0);

                        DatabaseReference profileRef = firebaseRef.child(PLAYERS).child(myId).child(PROFILE);
                        profileRef.updateChildren(levelMap, levelListener);
                    }
                }

                @Override
                public void onCancelled(DatabaseError firebaseError) {

                }
            });
        }
    }

    /////// incrementSinos
    public static void incrementSinos(final Context context, String myId) {
        // Adds one to profile/sinos, writes the new count back to the database, and passes the
        // same number to DatabaseHelper.setSinos for the local store.
        if(validNode(myId)) {
            final DatabaseReference sinosRef = firebaseRef.child(PLAYERS).child(myId).child(PROFILE).child(FirebaseHelper.SINOS);
            sinosRef.addListenerForSingleValueEvent(new ValueEventListener() {
                // Updates child stats
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // There is no exists check here: a missing sinos value is null and throws when
                    // unboxed into a long.
                    long sinos = dataSnapshot.getValue(Long.class);
                    sinos++;

                    // Updates Firebase
                    DatabaseReference updateSinosRef = firebaseRef.child(PLAYERS).child(myId).child(PROFILE).child(FirebaseHelper.SINOS);
                    updateSinosRef.setValue(sinos);

                    // And SQLite
                    DatabaseHelper.setSinos(context, myId, sinos);
                }

                @Override
                public void onCancelled(DatabaseError firebaseError) {

                }
            });
        }
    }

    /////// getPlayerWithUsername
    public static void getPlayerWithUsername(String username, final ValueEventListener playerListener) {
        // Looks up register/username with the same safeKey cleanup that registerIds used, then
        // reads that player's profile into playerListener. An unknown username calls nothing, so
        // the caller gets no callback for a miss.
        if(validNode(username)) {
            Query usernameRef = firebaseRef.child(REGISTER).child(USERNAME).child(safeKey(username));
            usernameRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.getValue() != null) {
                        final String playerId = dataSnapshot.getValue(String.class);
                        DatabaseReference playerRef = firebaseRef.child(PLAYERS).child(playerId).child(PROFILE);
                        playerRef.addListenerForSingleValueEvent(playerListener);
                    }
                }

                @Override
                public void onCancelled(DatabaseError firebaseError) {

                }
            });
        }
    }

    //////// Feedback
    /// Send Feedback
    public static void sendFeedback(String playerId, String message, DatabaseReference.CompletionListener completionListener) {
        // Stores a feedback entry under admin/feedback with the message, an unread flag, the
        // sender and the server time.
        if(validNode(playerId) && validNode(message)) {
            HashMap<String, Object> miscValues = new HashMap<>();
            miscValues.put(MESSAGE, message);
            miscValues.put(READ, false);
            miscValues.put(FROM_PLAYER, playerId);
            miscValues.put(TIMESTAMP, ServerValue.TIMESTAMP);
            // push().getKey() on the root only generates a unique, time-ordered key; it writes
            // nothing by itself, and the entry is written under admin/feedback.
            DatabaseReference miscRef = firebaseRef.child(ADMIN).child(FEEDBACK).child(firebaseRef.push().getKey());
            miscRef.setValue(miscValues, completionListener);
        }
    }
    /// Send Match Error
    public static void sendMatchError(String playerId, String message, String matchId, DatabaseReference.CompletionListener completionListener) {
        // Same record shape as sendFeedback plus matchId, stored under admin/matchErrors; only
        // playerId and message are checked with validNode.
        if(validNode(playerId) && validNode(message)) {
            HashMap<String, Object> miscValues = new HashMap<>();
            miscValues.put(MESSAGE, message);
            miscValues.put(READ, false);
            miscValues.put(FROM_PLAYER, playerId);
            miscValues.put(TIMESTAMP, ServerValue.TIMESTAMP);
            miscValues.put(MATCH_ID, matchId);
            DatabaseReference miscRef = firebaseRef.child(ADMIN).child(MATCH_ERRORS).child(firebaseRef.push().getKey());
            miscRef.setValue(miscValues, completionListener);
        }
    }

    //// getAllFeedback
    public static void getFeedback(ValueEventListener feedbackListener) {
        // Attaches the same listener to both admin/feedback and admin/matchErrors, so it is called
        // twice, once per node, in whatever order the reads return.
        firebaseRef.child(ADMIN).child(FEEDBACK).addListenerForSingleValueEvent(feedbackListener);
        firebaseRef.child(ADMIN).child(MATCH_ERRORS).addListenerForSingleValueEvent(feedbackListener);
    }

    public static void getFacebookPreviewImage(ValueEventListener imageListener) {
        // One-shot read of the preview image URL stored under admin/facebookUtils.
        firebaseRef.child(ADMIN).child(FACEBOOK_UTILS).child(PREVIEW_IMAGE_URL).addListenerForSingleValueEvent(imageListener);
    }

    //// Mark as Read
    public static void markFeedbackAsRead(MatchError matchError) {
        // A null matchId marks a feedback entry, because in this class only sendMatchError stores
        // a matchId; the key then picks the entry inside the chosen node.
        if(matchError.getMatchId() == null) {
            firebaseRef.child(ADMIN).child(FEEDBACK).child(matchError.getKey()).child(READ).setValue(true);
        }
        else {
            firebaseRef.child(ADMIN).child(MATCH_ERRORS).child(matchError.getKey()).child(READ).setValue(true);
        }
    }

    //// alter match
    public static void alterMatch(final MatchError matchError) {
        // Writes the response map under matches/<id>/admin, beside gameData and chats. It marks
        // the report as read only after that write succeeds, and because matchId is non-null here,
        // markFeedbackAsRead picks admin/matchErrors.
        if(matchError.getMatchId() != null && matchError.getResponse() != null) {
            firebaseRef.child(MATCHES).child(matchError.getMatchId()).child(ADMIN).setValue(matchError.getResponse().getMap(), new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                    if(firebaseError == null) {
                        markFeedbackAsRead(matchError);
                    }
                }
            });
        }
    }

    //// delete
    public static void deleteFeedback(MatchError matchError) {
        // Chooses the node the same way as markFeedbackAsRead and removes the whole entry.
        if(matchError.getMatchId() == null) {
            firebaseRef.child(ADMIN).child(FEEDBACK).child(matchError.getKey()).removeValue();
        }
        else {
            firebaseRef.child(ADMIN).child(MATCH_ERRORS).child(matchError.getKey()).removeValue();
        }
    }

    public static void getMinVersion(ValueEventListener matchVersionListener) {
        // One-shot read of the value stored at admin/minVersion.
        firebaseRef.child(ADMIN).child(MIN_VERSION).addListenerForSingleValueEvent(matchVersionListener);
    }

    public static void getTestMatch(String testId, ValueEventListener testMatchListener) {
        // Reads the whole match node, including gameData, chats and any admin response, in one
        // snapshot.
        firebaseRef.child(MATCHES).child(testId).addListenerForSingleValueEvent(testMatchListener);
    }


}
