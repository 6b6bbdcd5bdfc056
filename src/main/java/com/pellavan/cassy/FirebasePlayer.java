/*
 * Holds one player's profile and, for the signed-in player, drives its sync with the Firebase
 * database and the Facebook Graph API. The constructor that takes the activity goes online and
 * asks for the stored profile. ProfileListener then either loads that profile into the fields
 * through receiveProfile or, when no record exists, marks the player new and builds one in
 * createProfile, which writes it back through updateMyProfile and getMap. Both paths then start
 * the friend, achievement and match listeners, which are inner classes sharing this object's
 * fields: the achievements map, matchMap, newFriendCount and the newUser flag. Other players are
 * built from a snapshot or as the bot or local "You" placeholder, and they sort by display name.
 */
package com.pellavan.cassy;

import android.os.Bundle;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.firebase.client.ServerValue;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Equality and hashing use only playerId, while ordering uses the display name, so two different
 * players with the same name compare as 0 but are still unequal.
 */
public class FirebasePlayer implements Comparable<FirebasePlayer>{

    public static final String TAG = "FBPlayer";
    /**
     * The first character of a playerId names its account kind; createProfile reads it with
     * substring(0, 1), and only the Facebook value leads to profile setup there.
     */
    public static final String PRIMARY_ACCOUNT_FACEBOOK = "F";
    public static final String PRIMARY_ACCOUNT_GOOGLE = "G";
    public static final String PRIMARY_ACCOUNT_SINO = "S";
    public static final String SINOBOT = "Sinobot";
    public static final String YOU = "You";

    private MainMenuActivity mainMenuActivity;
    private ProfileListener profileListener;
    private NewFriendListener newFriendListener;
    private FirebasePlayerListener firebasePlayerListener;
    private UpdateProfileListener updateProfileListener;
    private MyMatchesListener myMatchesListener;
    private ContactInfo contactInfo;
    /**
     * Matches already built, keyed by match id. MyMatchesListener checks it to avoid fetching a
     * match again, and MatchDataSingleEventListener fills it. It is created only for the signed-in
     * player.
     */
    private HashMap<String, FirebaseMatch> matchMap;
    private AchievementListener achievementListener;
    /**
     * Names of earned achievements, each mapped to true. It is null until the first achievement
     * snapshot arrives and empty when none are stored.
     */
    private HashMap<String, Boolean> achievements;

    /**
     * Does nothing unless the activity knows the signed-in id; otherwise every field keeps its
     * default and me stays false. The match listeners are made before checkIfExistingPlayer
     * because the profile callback can go on to use them.
     */
    public FirebasePlayer(MainMenuActivity mainMenuActivity) {

        this.mainMenuActivity = mainMenuActivity;
        if (mainMenuActivity.getMyId() != null) {
            playerId = mainMenuActivity.getMyId();
            FirebaseHelper.goOnline(playerId);
            me = true;
            matchMap = new HashMap<>();
            myMatchesListener = new MyMatchesListener();
            matchDataSingleEventListener = new MatchDataSingleEventListener();
            // Starts the asynchronous profile lookup; the rest of the setup happens in
            // ProfileListener.
            checkIfExistingPlayer();
        }

    }

    /**
     * Makes a new ProfileListener on each call and hands it to FirebaseHelper.getMe along with
     * this player's id.
     */
    public void checkIfExistingPlayer() {
        profileListener = new ProfileListener();
        FirebaseHelper.getMe(playerId, profileListener);
    }

    /**
     * Does nothing for other players. Active and completed matches report to the same listener, so
     * a match id from either list goes through the same matchMap check.
     */
    public void getMyMatches() {
        if(me) {
            FirebaseHelper.getMyActiveMatches(playerId, myMatchesListener);
            FirebaseHelper.getCompletedMatches(playerId, myMatchesListener);
        }
    }

    /**
     * Awards points for an achievement key in two tiers. For example, "Pillager" adds 25 points on
     * every call, while "Rookie" adds 100 points only the first time, after the database write
     * completes. Keys in neither switch are recorded with no points. It reads the achievements
     * map, which is set only after AchievementListener has received data.
     */
    public void setAchievement(final String key) {

        // Unknown keys fall to default and leave points unchanged before the first-time check
        // below.
        switch(key) {
            case("Sino on Board"):{
                FirebaseHelper.addPoints(playerId, 100);
                break;
            }
            case("10 Piece"):{
                FirebaseHelper.addPoints(playerId, 50);
                break;
            }
            case("Pillager"):{
                FirebaseHelper.addPoints(playerId, 25);
                break;
            }
            case("3-Peat"):{
                FirebaseHelper.addPoints(playerId, 750);
                break;
            }
            case("Dynasty"):{
                FirebaseHelper.addPoints(playerId, 1500);
                break;
            }
            case("Unstoppable"):{
                FirebaseHelper.addPoints(playerId, 4000);
                break;
            }
            case("Pro"):{
                FirebaseHelper.addPoints(playerId, 500);
                break;
            }
            case("Veteran"):{
                FirebaseHelper.addPoints(playerId, 2000);
                break;
            }
            case("Blood Lust"):{
                FirebaseHelper.addPoints(playerId, 1000);
                break;
            }
            case("Body Catcher"):{
                FirebaseHelper.addPoints(playerId, 4000);
                break;
            }
            default:{
                break;
            }
        }
        // Points from the switch above are added on every call, even for an achievement already
        // earned. The achievements below pay out only when the key is not yet in the map, and only
        // after the write succeeds.
        if(achievements.get(key) == null) { //if this achievement has not been earned yet
            // In the map before the write, so the achievement listener does not toast it too
            achievements.put(key, true);
            // The write runs asynchronously; the toast and the second tier of points wait for its
            // callback.
            FirebaseHelper.setAchievement(playerId, key, new DatabaseReference.CompletionListener() {

                @Override
                public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                    // On a failed write no toast or points are given, but the key stays in the
                    // map, so later calls in this session do not try it again.
                    if(firebaseError != null) return;
                    mainMenuActivity.getAchievementToast().init(key);

                    switch (key) {
                        case ("Rookie"): {
                            FirebaseHelper.addPoints(playerId, 100);
                            break;
                        }
                        case ("Ace Hunter"): {
                            FirebaseHelper.addPoints(playerId, 300);
                            break;
                        }
                        case ("No Mercy"): {
                            FirebaseHelper.addPoints(playerId, 300);
                            break;
                        }
                        case ("Comeback"): {
                            FirebaseHelper.addPoints(playerId, 700);
                            break;
                        }
                        case ("Head Start"): {
                            FirebaseHelper.addPoints(playerId, 2000);
                            break;
                        }
                        case ("Miles Ahead"): {
                            FirebaseHelper.addPoints(playerId, 3500);
                            break;
                        }
                        case ("Friendly"): {
                            FirebaseHelper.addPoints(playerId, 5000);
                            break;
                        }
                        case ("Go the distance"): {
                            FirebaseHelper.addPoints(playerId, 300);
                            break;
                        }
                        case ("Spade Hunter"): {
                            FirebaseHelper.addPoints(playerId, 750);
                            break;
                        }

                    }
                }
            });
        }
    }

    //create from snapshot
    public FirebasePlayer(DataSnapshot snapshot) {

        // Builds a player other than the signed-in one: me stays false, and no listeners or
        // matchMap are made. Each Long and Boolean child is unboxed into a primitive field, so an
        // absent child gives null and unboxing it throws NullPointerException;
        // FirebasePlayerListener wraps this constructor in a catch.
        playerId = snapshot.child("playerId").getValue(String.class);
        facebookId = snapshot.child("facebookId").getValue(String.class);
        googleId = snapshot.child("googleId").getValue(String.class);
        sinoId = snapshot.child("sinoId").getValue(String.class);
        username = snapshot.child("username").getValue(String.class);
        isMale = snapshot.child("isMale").getValue(Boolean.class);
        location = snapshot.child("locationId").getValue(String.class);
        hometown = snapshot.child("homeTown").getValue(String.class);
        realName = snapshot.child("realName").getValue(String.class);
        firstAccessed = snapshot.child("firstAccessed").getValue(Long.class);
        lastAccessed = snapshot.child("lastAccessed").getValue(Long.class);
        streak = snapshot.child("streak").getValue(Long.class);
        longestStreak = snapshot.child("longestStreak").getValue(Long.class);
        wins = snapshot.child("wins").getValue(Long.class);
        losses = snapshot.child("losses").getValue(Long.class);
        sinos = snapshot.child("sinos").getValue(Long.class);
        shutouts = snapshot.child("shutouts").getValue(Long.class);
        birthday = snapshot.child("birthday").getValue(String.class);
        email = snapshot.child("email").getValue(String.class);
        lastBonusCollected = snapshot.child("lastBonus").getValue(Long.class);
        points = snapshot.child("points").getValue(Long.class);
        cash = snapshot.child("cash").getValue(Long.class);
        level = snapshot.child("level").getValue(Long.class);
        primaryAccount = snapshot.child("primaryAccount").getValue(String.class);

    }

    //SINO bot or the local "You" player
    public FirebasePlayer(boolean bot) {
        // Placeholders for the bot or the local player. Every other field keeps its default and me
        // stays false, so with no contactInfo getDisplayName returns the username, "Sinobot" or
        // "You".
        if (bot) {
            playerId = SINOBOT;
            realName = SINOBOT;
            username = SINOBOT;
        } else {
            playerId = YOU;
            realName = YOU;
            username = YOU;
        }
    }

    /**
     * Leaves every field at its default; playerId must be set before equals or hashCode is called,
     * because both dereference it.
     */
    public FirebasePlayer(){

    }

    /**
     * Some database keys differ from the field names: location is stored as locationId, hometown
     * as homeTown and lastBonusCollected as lastBonus. weekRecord and monthRecord change only
     * through their setters; receiveProfile and getMap do not touch them.
     */
    private String playerId, facebookId, googleId, sinoId, primaryAccount, username, email, hometown, birthday, weekRecord, monthRecord, location;
    private long wins, losses, shutouts, sinos, streak, longestStreak, firstAccessed, lastAccessed, points, level, cash, lastBonusCollected;
    private String realName;
    private boolean isMale;
    /**
     * newUser is true from the moment no stored profile is found until the getFriends callback
     * runs. The me flag marks the signed-in player and gates match and friend fetches as well as
     * the display name rule.
     */
    private boolean newUser, me;
    /**
     * Number of children in the last new-friend snapshot, counting entries already handled.
     */
    private int newFriendCount;
    private MatchDataSingleEventListener matchDataSingleEventListener;

    /**
     * Does the same reads as the snapshot constructor, but into this live object so its listeners
     * keep working, then caches the player locally through DatabaseHelper.addPlayer. The
     * snapshot's playerId replaces the one taken from the activity.
     */
    public void receiveProfile(DataSnapshot snapshot) {

        playerId = snapshot.child("playerId").getValue(String.class);
        facebookId = snapshot.child("facebookId").getValue(String.class);
        googleId = snapshot.child("googleId").getValue(String.class);
        sinoId = snapshot.child("sinoId").getValue(String.class);
        username = snapshot.child("username").getValue(String.class);
        isMale = snapshot.child("isMale").getValue(Boolean.class);
        location = snapshot.child("locationId").getValue(String.class);
        hometown = snapshot.child("homeTown").getValue(String.class);
        realName = snapshot.child("realName").getValue(String.class);
        firstAccessed = snapshot.child("firstAccessed").getValue(Long.class);
        lastAccessed = snapshot.child("lastAccessed").getValue(Long.class);
        streak = snapshot.child("streak").getValue(Long.class);
        longestStreak = snapshot.child("longestStreak").getValue(Long.class);
        wins = snapshot.child("wins").getValue(Long.class);
        losses = snapshot.child("losses").getValue(Long.class);
        sinos = snapshot.child("sinos").getValue(Long.class);
        shutouts = snapshot.child("shutouts").getValue(Long.class);
        birthday = snapshot.child("birthday").getValue(String.class);
        email = snapshot.child("email").getValue(String.class);
        lastBonusCollected = snapshot.child("lastBonus").getValue(Long.class);
        points = snapshot.child("points").getValue(Long.class);
        cash = snapshot.child("cash").getValue(Long.class);
        level = snapshot.child("level").getValue(Long.class);
        primaryAccount = snapshot.child("primaryAccount").getValue(String.class);
        DatabaseHelper.addPlayer(mainMenuActivity, this);

    }

    /**
     * Called by ProfileListener when no stored profile exists. The first character of playerId
     * picks the account kind and the rest is the account id; for example, "F12345" gives
     * primaryAccount "F" and facebookId "12345". Only the Facebook kind does anything more; other
     * kinds only set primaryAccount.
     */
    public void createProfile() {

        primaryAccount = playerId.substring(0, 1);

        switch (primaryAccount) {

            case PRIMARY_ACCOUNT_FACEBOOK: {

                facebookId = playerId.substring(1);
                // Starting stats for a new account are level 1 and 10000 cash. firstAccessed and
                // lastAccessed stay 0, so getMap sends server timestamps for them.
                if (newUser) {
                    wins = 0;
                    losses = 0;
                    shutouts = 0;
                    sinos = 0;
                    streak = 0;
                    longestStreak = 0;
                    points = 0;
                    level = 1;
                    cash = 10000;
                }

                // With no current Facebook token, nothing is written and none of the listeners
                // below start.
                if(com.facebook.AccessToken.getCurrentAccessToken() != null) {

                    GraphRequest request = GraphRequest.newMeRequest(
                            com.facebook.AccessToken.getCurrentAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(
                                        JSONObject object,
                                        GraphResponse response) {

                                    // Reads the response body rather than the object argument.
                                    // Each field is tried on its own, so a missing name, email or
                                    // gender leaves that field as it was without stopping the
                                    // others.
                                    JSONObject me = response.getJSONObject();
                                    try {
                                        realName = me.getString("name");
                                    } catch (Exception e) {
                                    }
                                    try {
                                        email = me.getString("email");
                                    } catch (Exception e) {
                                    }
                                    try {
                                        // Any gender other than the exact string "female" sets
                                        // isMale to true; a missing gender leaves it unchanged.
                                        isMale = !("female".equals(me.getString("gender")));
                                    } catch (Exception e) {
                                    }
                                    // Order matters here: the profile is written first, then
                                    // getFriends syncs friends while newUser is still true and
                                    // clears the flag in its callback. The achievement and friend
                                    // listeners start here because ProfileListener skips its own
                                    // setup while newUser is set.
                                    updateMyProfile();
                                    getFriends();
                                    newFriendListener = new NewFriendListener();
                                    achievementListener = new AchievementListener();
                                    getMyMatches();
                                }
                            });

                    Bundle parameters = new Bundle();
                    // Asks the Graph API for exactly the three fields the callback reads.
                    parameters.putString("fields", "name,email,gender");
                    request.setParameters(parameters);
                    request.executeAsync();

                }
                break;
            }

            default: {
                break;
            }

        }
    }

    /**
     * For the signed-in Facebook player, fetches the Facebook friend list and passes each friend
     * id to FirebaseHelper.syncFacebookPlayer, together with this player's id, real name and
     * newUser flag.
     */
    public void getFriends() {

        if(me && facebookId != null) {

            GraphRequest request = GraphRequest.newMyFriendsRequest(
                    com.facebook.AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONArrayCallback() {

                        @Override
                        public void onCompleted(
                                JSONArray array,
                                GraphResponse response) {

                            // Parses the data array from the response body instead of the array
                            // argument. Friends without an id are skipped, a missing data array
                            // leaves the set empty, and the HashSet drops duplicate ids.
                            JSONObject result = response.getJSONObject();
                            HashSet<String> facebookFriendIds = new HashSet<>();
                            JSONArray resultArray;

                            try {
                                resultArray = result.getJSONArray("data");
                                if(resultArray.length() > 0) {
                                    for(int i = 0; i < resultArray.length(); i++) {
                                        try {
                                            JSONObject friend = resultArray.getJSONObject(i);
                                            String id = friend.getString("id");
                                            facebookFriendIds.add(id);
                                        }catch(Exception e) {}
                                    }

                                }
                            } catch (Exception e) {
                            }

                            // The listener is made only when there is at least one friend to sync;
                            // with no friends the loop below does not run.
                            if(!facebookFriendIds.isEmpty()) {
                                firebasePlayerListener = new FirebasePlayerListener();
                            }

                            for (String id : facebookFriendIds) {

                                FirebaseHelper.syncFacebookPlayer(
                                        playerId, id, newUser, realName, firebasePlayerListener);
                            }

                            // Cleared whether or not the request succeeded, so friend sync treats
                            // this player as new on this one pass only. Clearing it also lets
                            // ProfileListener accept profile snapshots again.
                            newUser = false;
                        }

                    }
            );

            request.executeAsync();

        }

    }

    /**
     * Writes this player through FirebaseHelper.updateUserProfile. The completion listener is
     * created once and reused for later writes.
     */
    public void updateMyProfile() {

        if(updateProfileListener == null) {
            updateProfileListener = new UpdateProfileListener();
        }

        FirebaseHelper.updateUserProfile(this, updateProfileListener);

    }

    /**
     * Builds the field map that is stored in the database, using the same keys receiveProfile
     * reads back. weekRecord and monthRecord are left out.
     */
    public Map<String, Object> getMap() {

        Map<String, Object> map = new HashMap<>();

        map.put("playerId", playerId);
        map.put("primaryAccount", primaryAccount);
        map.put("facebookId", facebookId);
        map.put("googleId", googleId);
        map.put("sinoId", sinoId);
        map.put("username", username);
        map.put("isMale", isMale);
        map.put("locationId", location);
        map.put("homeTown", hometown);
        map.put("realName", realName);
        // A zero time means the value is not set yet, so the server timestamp placeholder is sent
        // and the database fills in its own clock. The cast to Object lets both branches share one
        // type, and the long is boxed.
        map.put("firstAccessed", (firstAccessed == 0) ? ServerValue.TIMESTAMP : (Object) firstAccessed);
        map.put("lastAccessed", (lastAccessed == 0) ? ServerValue.TIMESTAMP : (Object) lastAccessed);
        map.put("streak", streak);
        map.put("longestStreak", longestStreak);
        map.put("wins", wins);
        map.put("losses", losses);
        map.put("sinos", sinos);
        map.put("shutouts", shutouts);
        map.put("birthday", birthday);
        map.put("email", email);
        map.put("lastBonus", lastBonusCollected);
        map.put("cash", cash);
        map.put("points", points);
        map.put("level", level);

        return map;

    }

    /**
     * The comparison ignores case. The display name depends on me and contactInfo, so a player's
     * place in a sorted list can change once contact info is set.
     */
    @Override
    public int compareTo(FirebasePlayer another) {
        return this.getDisplayName().compareToIgnoreCase(another.getDisplayName());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FirebasePlayer that = (FirebasePlayer) o;
        return playerId.equals(that.playerId);
    }

    @Override
    public int hashCode() {
        return playerId.hashCode();
    }

    /**
     * Registers itself when constructed. The first snapshot only fills the map, with no toasts.
     * Later snapshots toast each key not already present, so keys that setAchievement has already
     * put in the map are not toasted twice.
     */
    private class AchievementListener implements ValueEventListener {

        public AchievementListener() {
            FirebaseHelper.getAchievements(playerId, this);
        }
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if(snapshot.exists()) {
                if(achievements == null) {
                    achievements = new HashMap<>();
                    for(DataSnapshot child : snapshot.getChildren()) {
                        String key = child.getKey();
                        achievements.put(key, true);
                    }
                }else {
                    for (DataSnapshot child : snapshot.getChildren()) {
                        String key = child.getKey();
                        if(achievements.get(key) == null) {
                            achievements.put(key, true);
                            mainMenuActivity.getAchievementToast().init(key);
                        }
                    }
                }
            }else {
                // With nothing stored, an empty map replaces any earlier one, so the next snapshot
                // that has data toasts every key in it.
                achievements = new HashMap<>();
            }

        }

        @Override
        public void onCancelled(DatabaseError firebaseError) {

        }
    }

    /**
     * Handles the result of the profile lookup. An existing profile is loaded and shown only while
     * newUser is false; a missing one starts createProfile. The spinner is dismissed in every
     * case, including when the snapshot is skipped.
     */
    public class ProfileListener implements ValueEventListener {

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if(snapshot.exists()) {
                if (!newUser) {
                    receiveProfile(snapshot);
                    if (mainMenuActivity.getMainMenuFragment() != null) {
                        mainMenuActivity.getMainMenuFragment().getMeLayout().setMe(FirebasePlayer.this);
                    }
                    // The null checks keep later snapshots from registering more listeners.
                    // Friends and matches are fetched only when the first achievement listener is
                    // made.
                    if (newFriendListener == null) {
                        newFriendListener = new NewFriendListener();
                    }
                    if (achievementListener == null) {
                        achievementListener = new AchievementListener();
                        getFriends();
                        getMyMatches();
                    }
                }
            }else {
                newUser = true;
                createProfile();
            }
            mainMenuActivity.dismissSpinner();
        }

        @Override
        public void onCancelled(DatabaseError firebaseError) {

        }
    }

    /**
     * After a successful profile write, caches the player locally, registers its ids through
     * FirebaseHelper and refreshes the menu's player view; a failed write does nothing.
     */
    public class UpdateProfileListener implements DatabaseReference.CompletionListener {

        @Override
        public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
            if(firebaseError == null) {
                DatabaseHelper.addPlayer(mainMenuActivity, FirebasePlayer.this);
                FirebaseHelper.registerIds(FirebasePlayer.this);
                if (mainMenuActivity.getMainMenuFragment() != null) {
                    mainMenuActivity.getMainMenuFragment().getMeLayout().setMe(FirebasePlayer.this);
                }
            }
        }

    }

    /**
     * Each child is a new-friend entry whose value is a name, and "-" marks an entry already
     * handled. Every other name raises a notification and is passed with its key to
     * updateNewFriend. The count is reset before each snapshot and includes handled entries.
     */
    public class NewFriendListener implements ValueEventListener {

        public NewFriendListener() {
            FirebaseHelper.getNewFriends(playerId, this);
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {

            if(snapshot.exists()) {
                newFriendCount = 0;
                for (DataSnapshot child : snapshot.getChildren()) {
                    newFriendCount++;
                    String friendName = child.getValue(String.class);
                    // Entries equal to "-" are counted but produce no notification.
                    if (!friendName.equals("-")) {
                        NotificationUtils.sendFriendNotification(mainMenuActivity, friendName);
                        FirebaseHelper.updateNewFriend(playerId, child.getKey());
                    }
                }

                if(mainMenuActivity != null && mainMenuActivity.getMainMenuFragment() != null) {
                    mainMenuActivity.getMainMenuFragment().updateNewFriends(newFriendCount);
                }
            }

        }

        @Override
        public void onCancelled(DatabaseError firebaseError) {

        }
    }

    /**
     * Receives friend profiles from syncFacebookPlayer and caches each one locally as a separate
     * FirebasePlayer. A snapshot that cannot be turned into a player is dropped.
     */
    public class FirebasePlayerListener implements ValueEventListener {


        public FirebasePlayerListener() {
            super();
        }


        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if(snapshot.exists()) {
                try {
                    DatabaseHelper.addPlayer(mainMenuActivity, new FirebasePlayer(snapshot));
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError firebaseError) {

        }
    }

    /**
     * Handles only additions; changes, removals and moves do nothing here. Each added match id not
     * yet in matchMap starts a single data fetch.
     */
    public class MyMatchesListener implements ChildEventListener {

        @Override
        public void onChildAdded(DataSnapshot snapshot, String s) {

            if(snapshot.exists()) {

                String matchId = snapshot.getKey();

                if(matchMap.get(matchId) == null) { //if we don't have the match in memory already
                    FirebaseHelper.getMatchData(matchId, matchDataSingleEventListener);
                }

            }
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String s) {

        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {

        }

        @Override
        public void onChildMoved(DataSnapshot snapshot, String s) {

        }

        @Override
        public void onCancelled(DatabaseError firebaseError) {

        }
    }

    /**
     * One shared instance handles every match fetch. Building the match and updating the menu are
     * posted to gameHandler, so they run on that handler's thread rather than in the database
     * callback.
     */
    public class MatchDataSingleEventListener implements ValueEventListener{

        public MatchDataSingleEventListener() { }

        @Override
        public void onDataChange(final DataSnapshot snapshot) {
            if(snapshot.exists()) {
                MainMenuActivity.gameHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        FirebaseMatch firebaseMatch;
                        // If the FirebaseMatch constructor throws, nothing is stored in matchMap,
                        // so a later added-child event for that id fetches it again.
                        try {

                            firebaseMatch = new FirebaseMatch(mainMenuActivity, snapshot, true);
                            matchMap.put(firebaseMatch.getMatchId(), firebaseMatch);
                            if(mainMenuActivity.getMainMenuFragment() != null) {
                                mainMenuActivity.getMainMenuFragment().receiveMatch(firebaseMatch);
                            }
                            // If this match is the one named by a notification, the game opens and
                            // the id is cleared so it launches only once. Calling equals on the
                            // match id keeps a null notified id from matching.
                            if(firebaseMatch.getMatchId().equals(mainMenuActivity.getNotifiedMatchId())) {
                                mainMenuActivity.launchGame(firebaseMatch.getMatchId());
                                mainMenuActivity.setNotifiedMatchId(null);
                            }
                        } catch (Exception e) {
                        }

                    }
                });
            }
        }

        @Override
        public void onCancelled(DatabaseError firebaseError) {

        }

    }

    public String getGoogleId() {
        return googleId;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public long getFirstAccessed() {
        return firstAccessed;
    }

    public void setFirstAccessed(long firstAccessed) {
        this.firstAccessed = firstAccessed;
    }

    public long getLastAccessed() {
        return lastAccessed;
    }

    public void setLastAccessed(long lastAccessed) {
        this.lastAccessed = lastAccessed;
    }

    public long getStreak() {
        return streak;
    }

    public void setStreak(long streak) {
        this.streak = streak;
    }

    public long getLongestStreak() {
        return longestStreak;
    }

    public void setLongestStreak(long longestStreak) {
        this.longestStreak = longestStreak;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public boolean isMale() {
        return isMale;
    }

    public void setMale(boolean male) {
        isMale = male;
    }

    public long getWins() {
        return wins;
    }

    public void setWins(long wins) {
        this.wins = wins;
    }

    public long getLosses() {
        return losses;
    }

    public void setLosses(long losses) {
        this.losses = losses;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getSinoId() {
        return sinoId;
    }

    public void setSinoId(String sinoId) {
        this.sinoId = sinoId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Starts from the real name abbreviated by SinoUtils. For anyone other than the signed-in
     * player who is not a known friend, the username replaces it when present, and an empty result
     * becomes "Guest". For example, a stranger with username "ace" shows as "ace", while a friend
     * shows the abbreviated real name.
     */
    public String getDisplayName() {
        String displayName = SinoUtils.getLastNameAbbreviated(realName);

        if(!me && (contactInfo == null || !contactInfo.isFriend()) && username != null) {
            displayName = username;
        }

        if(displayName.equals("")) {displayName = "Guest";}

        return displayName;
    }

    /**
     * Has the same effect as setMale.
     */
    public void setIsMale(boolean male) {
        isMale = male;
    }
    public long getSinos() {
        return sinos;
    }

    public void setSinos(long sinos) {
        this.sinos = sinos;
    }

    public long getShutouts() {
        return shutouts;
    }

    public void setShutouts(long shutouts) {
        this.shutouts = shutouts;
    }

    /**
     * Returns the live map, not a copy. It is null for players not created as the signed-in one.
     */
    public HashMap<String, FirebaseMatch> getMatchMap() {
        return matchMap;
    }

    public void setMatchMap(HashMap<String, FirebaseMatch> matchMap) {
        this.matchMap = matchMap;
    }

    public ContactInfo getContactInfo() {
        return contactInfo;
    }

    public void setContactInfo(ContactInfo contactInfo) {
        this.contactInfo = contactInfo;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public long getPoints() {
        return points;
    }

    public void setPoints(long points) {
        this.points = points;
    }

    public long getLevel() {
        return level;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public long getCash() {
        return cash;
    }

    public void setCash(long cash) {
        this.cash = cash;
    }

    public long getLastBonusCollected() {
        return lastBonusCollected;
    }

    public void setLastBonusCollected(long lastBonusCollected) {
        this.lastBonusCollected = lastBonusCollected;
    }

    public String getPrimaryAccount() {
        return primaryAccount;
    }

    public void setPrimaryAccount(String primaryAccount) {
        this.primaryAccount = primaryAccount;
    }

    public String getWeekRecord() {
        return weekRecord;
    }

    public void setWeekRecord(String weekRecord) {
        this.weekRecord = weekRecord;
    }

    public String getMonthRecord() {
        return monthRecord;
    }

    /**
     * Built from lifetime wins and losses; for example, 12 wins and 5 losses give "12-5".
     */
    public String getAllRecord() {
        return Long.toString(wins) + "-" + Long.toString(losses);
    }

    public void setMonthRecord(String monthRecord) {
        this.monthRecord = monthRecord;
    }

    public boolean isNewUser() {
        return newUser;
    }

    /**
     * This flag changes whether ProfileListener loads snapshots and what getFriends passes to
     * friend sync.
     */
    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public boolean isMe() {
        return me;
    }

    /**
     * Changes the display name rule and whether getMyMatches and getFriends do anything.
     */
    public void setMe(boolean me) {
        this.me = me;
    }

    public int getNewFriendCount() {
        return newFriendCount;
    }

    /**
     * The value is overwritten by the next new-friend snapshot.
     */
    public void setNewFriendCount(int newFriendCount) {
        this.newFriendCount = newFriendCount;
    }

    public MainMenuActivity getMainMenuActivity() {
        return mainMenuActivity;
    }
}
