/*
 * Keeps one two-player card match in memory, filled from a Firebase snapshot or built locally for
 * a bot game, and copies every state it reads into the local database. Incoming snapshots go
 * through performGameDataDif, which compares them with the fields still holding the old state and
 * then lets setDataSnapshot overwrite the fields and pass the match to the notification code, the
 * match view and the open fragments. Turns go the other way: the game fragment's state is encoded,
 * wrapped by getTurnMap and written with FirebaseHelper.takeTurn. The encoded matchData string and
 * its decoded matchDataArray are meant to change together, and matchId must be set before
 * setOpponentData runs because the opponent is derived from it.
 */
package com.pellavan.cassy;

import android.content.Context;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Mirror of a match stored under "matches" in firebase, between two players (one of them could be
 * the Sinobot). The match is also kept in the local database.
 */


public class FirebaseMatch {

    // The activity and the view that display this match.
    private Context context;
    /**
     * Null when the object was built by the Context constructors; setDataSnapshot checks it before
     * reaching any fragment, so those objects only update the local database and notifications.
     */
    private MainMenuActivity mainMenuActivity;
    /**
     * Created lazily by getMatchView; while it is null, the listeners and setDataSnapshot skip
     * syncMatch.
     */
    private MatchView matchView;
    private int type;    // TYPE_NORMAL or TYPE_FAST
    /**
     * True when a "nudged" child exists in the snapshot, whatever its value.
     */
    private boolean nudged;
    // Set once a rematch of this match has been made
    private boolean rematched;
    /**
     * Set from the presence of an "invitation" child, which getMatchStartMap only writes when the
     * invitation flag is true.
     */
    private boolean isInvitation;
    private long wager;
    private HashMap<String, Object> log;
    /**
     * Can be null after setOpponentData until OpponentListener receives the player from Firebase.
     */
    private FirebasePlayer opponent;
    /**
     * Holds MATCH_STATUS_ACTIVE (1) or MATCH_STATUS_COMPLETED (2); the id-only constructor leaves
     * it at 0, which matches neither, so isMyTurn returns false for such an object.
     */
    private int status;    // Is this match active or completed
    /**
     * Comes from the "timestamp" child, which both write maps set to ServerValue.TIMESTAMP, so it
     * holds the server's clock in milliseconds.
     */
    private long lastUpdatedTimestamp;
    // IDs of the match, this player and the opponent
    private String matchId, myId, opponentId;
    /**
     * Stored without the trailing "*"; resignerId is only set when the stored loser ended with
     * one.
     */
    private String winner, loser, resignerId;
    // If a winner or loser ends in a *, the "*" is dropped and noted (shutout or resignation).
    boolean shutout;

    /**
     * Its parity decides whose turn it is in isMyTurn, and thresholds above 52, 105 and 158 decide
     * which round strings are read.
     */
    private int turnCounter;
    /**
     * Only created by the main-menu constructor with isFromMainMenu true; getUnreadChats iterates
     * it, so other objects must not call that method.
     */
    private HashSet<ChatMessage> chatMessages;
    private ChatMessageListener chatMessageListener;
    /**
     * True when the match id begins with this player's id, that is, when this player created the
     * match through createMatchId.
     */
    private boolean firstPlayer;
    OpponentListener opponentListener;
    private MatchDataListener matchDataListener;
    /**
     * matchData is the encoded match string and matchDataArray its decoded parts; setMatchData
     * updates both, while setMatchDataArray changes only the array.
     */
    private String matchData;
    private String[] matchDataArray;


    /**
     * Each holds the matchData of a finished round, stored by getTurnMap and read back only once
     * turnCounter has passed that round.
     */
    private String round1String, round2String, round3String;

    /**
     * Builds a bot match locally with no Firebase listeners; myId is never set here, so isWinner,
     * isLoser and isFullyComplete return false for it.
     */
    public FirebaseMatch(MainMenuActivity context) {
        this.mainMenuActivity = context;
        this.context = context;
        firstPlayer = false;
        opponent = new FirebasePlayer(true);
        opponentId = opponent.getPlayerId();
        firstPlayer = false;
        type = TYPE_NORMAL;
        matchId = "Sinobot";
        // The start map is built only to reuse its initial "matchData" value, so the bot match
        // begins from GoogleMatchUtils.startMatchString(); the cast is needed because map values
        // are Object.
        matchData = (String) getMatchStartMap(matchId, TYPE_NORMAL, false, 0).get("matchData");
        matchDataArray = GoogleMatchUtils.decodeMatch(matchData);
        status = MATCH_STATUS_ACTIVE;
        turnCounter = 0;
    }

    /**
     * Creates a match from its id only.
     */
    public FirebaseMatch(Context context, String matchID) {

        // Only the id, the player order and, for the bot, the opponent and type are set; status,
        // turnCounter and matchData keep their defaults until set elsewhere.
        this.matchId = matchID;
        this.context = context;
        // If this player has a valid id, the player is first when the match id starts with it
        if (SharedPrefs.getMyId(context).length() > 1) {
            firstPlayer = matchID.startsWith(SharedPrefs.getMyId(context));
        }
        // The bot id overrides the prefix test above, so a bot match is never treated as started
        // by this player.
        if (matchID.equals("Sinobot")) {
            opponent = new FirebasePlayer(true);
            opponentId = opponent.getPlayerId();
            firstPlayer = false;
            type = TYPE_NORMAL;
        }
    }

    /**
     * Remakes a match from a DataSnapshot and stores it in the local database.
     */
    public FirebaseMatch(Context context, DataSnapshot snapshot) {
        // mainMenuActivity and myId stay null, so this object writes to the local database but
        // never updates fragments or reports a winner.
        this.context = context;
        matchId = snapshot.child("matchID").getValue(String.class);
        // Must follow the matchId assignment, because setOpponentData splits matchId and needs
        // context for SharedPrefs and the database.
        setOpponentData();

        status = SinoUtils.safeLongToInt(snapshot.child("status").getValue(Long.class));
        type = SinoUtils.safeLongToInt(snapshot.child("type").getValue(Long.class));
        // Unboxing the Long means the snapshot must have "wager" and "timestamp" children, or this
        // line and the next throw.
        wager = snapshot.child("wager").getValue(Long.class);
        lastUpdatedTimestamp = snapshot.child("timestamp").getValue(Long.class);
        if (snapshot.child("winner").exists()) {
            winner = snapshot.child("winner").getValue(String.class);
            // For a stored winner "abc*" this gives winner "abc" and shutout true.
            if (winner.endsWith("*")) {
                shutout = true;
                winner = winner.substring(0, winner.length() - 1);
            }
        }
        if (snapshot.child("loser").exists()) {
            loser = snapshot.child("loser").getValue(String.class);
            // For a stored loser "xyz*" both loser and resignerId become "xyz".
            if (loser.endsWith("*")) {
                loser = loser.substring(0, loser.length() - 1);
                resignerId = loser;
            }
        }
        // Both flags go by the child's presence, not its value.
        rematched = snapshot.child("rematched").exists();
        isInvitation = snapshot.child("invitation").exists();
        matchData = snapshot.child("matchData").getValue(String.class);
        turnCounter = SinoUtils.safeLongToInt(snapshot.child("turnCounter").getValue(Long.class));
        // Earlier rounds are stored once the turn counter has passed them.
        if (turnCounter > 52) {
            round1String = snapshot.child("round1").getValue(String.class);
        }
        if (turnCounter > 105) {
            round2String = snapshot.child("round2").getValue(String.class);
        }
        if (turnCounter > 158) {
            round3String = snapshot.child("round3").getValue(String.class);
        }
        matchDataArray = GoogleMatchUtils.decodeMatch(matchData);
        nudged = snapshot.child("nudged").exists();
        // Every snapshot parsed here is also written to the local database.
        DatabaseHelper.updateMatch(context, this);
    }

    /**
     * Creates a match from a DataSnapshot. With a match view, it also listens to the match data
     * and chat in firebase so that changes are synced.
     */
    public FirebaseMatch(MainMenuActivity mainMenuActivity, DataSnapshot snapshot, boolean isFromMainMenu) {
        this.mainMenuActivity = mainMenuActivity;
        this.context = mainMenuActivity;
        this.myId = mainMenuActivity.getMyId();
        // Passing null for the difference array loads the state without sending notifications or
        // updating fragments.
        setDataSnapshot(snapshot, null);
        if (isFromMainMenu) {
            matchDataListener = new MatchDataListener();
            // Later changes to the match arrive in MatchDataListener, which runs
            // performGameDataDif on each snapshot.
            FirebaseHelper.listenToMatch(matchId, matchDataListener);
            // The set must exist before the chat listener is registered, because onChildAdded adds
            // to it.
            chatMessages = new HashSet<ChatMessage>();
            chatMessageListener = new ChatMessageListener();
            FirebaseHelper.listenToChat(matchId, chatMessageListener);
        }


    }

    public static final String TAG = "FbMatch";
    /**
     * These status and type values are compared with the integers read from and written to
     * Firebase, so changing them breaks matches already stored.
     */
    public static int MATCH_STATUS_COMPLETED = 2;
    public static int MATCH_STATUS_ACTIVE = 1;
    public static int TYPE_NORMAL = 0;
    public static int TYPE_FAST = 1;

    public boolean isFullyComplete() {
        // Example: status 2 with winner equal to myId gives true; status 2 with a winner and loser
        // that are both other ids gives false.
        return status == MATCH_STATUS_COMPLETED && ((winner != null && winner.equals(myId)) || (loser != null && loser.equals(myId)));
    }

    public boolean isWinner() {
        return winner != null && winner.equals(myId);
    }

    public boolean isLoser() {
        return loser != null && loser.equals(myId);
    }

    /**
     * Shares its parsing with the snapshot constructor and then passes the updated match on; with
     * dif null only the database write and view sync happen.
     */
    private void setDataSnapshot(DataSnapshot snapshot, boolean[] dif) {
        matchId = snapshot.child("matchID").getValue(String.class);
        setOpponentData();
        status = SinoUtils.safeLongToInt(snapshot.child("status").getValue(Long.class));
        type = SinoUtils.safeLongToInt(snapshot.child("type").getValue(Long.class));
        wager = snapshot.child("wager").getValue(Long.class);
        lastUpdatedTimestamp = snapshot.child("timestamp").getValue(Long.class);
        if (snapshot.child("winner").exists()) {
            winner = snapshot.child("winner").getValue(String.class);
            if (winner.endsWith("*")) {
                shutout = true;
                winner = winner.substring(0, winner.length() - 1);
            }
        }
        if (snapshot.child("loser").exists()) {
            loser = snapshot.child("loser").getValue(String.class);
            if (loser.endsWith("*")) {
                loser = loser.substring(0, loser.length() - 1);
                resignerId = loser;
            }
        }
        rematched = snapshot.child("rematched").exists();
        isInvitation = snapshot.child("invitation").exists();
        matchData = snapshot.child("matchData").getValue(String.class);
        turnCounter = SinoUtils.safeLongToInt(snapshot.child("turnCounter").getValue(Long.class));
        // Earlier rounds are stored once the turn counter has passed them.
        if (turnCounter > 52) {
            round1String = snapshot.child("round1").getValue(String.class);
        }
        if (turnCounter > 105) {
            round2String = snapshot.child("round2").getValue(String.class);
        }
        if (turnCounter > 158) {
            round3String = snapshot.child("round3").getValue(String.class);
        }
        matchDataArray = GoogleMatchUtils.decodeMatch(matchData);
        nudged = snapshot.child("nudged").exists();
        DatabaseHelper.updateMatch(context, this);
        if (matchView != null) {
            matchView.syncMatch();
        }
        // dif comes from performGameDataDif; index 0 is an opponent turn, 1 a nudge and 2 a status
        // change.
        if (dif != null) {
            NotificationUtils.sendNotification(context, this, dif);
            if (mainMenuActivity != null) {
                // The main menu fragment receives every change, while the other fragments below
                // only receive the kinds they react to.
                if (mainMenuActivity.getMainMenuFragment() != null)
                    mainMenuActivity.getMainMenuFragment().receiveMatch(this);
                // The active fragment gets opponent turns only when it is not the game fragment,
                // which is handled on the next check instead.
                if (dif[0] && mainMenuActivity.getActiveFragment() != null && !(mainMenuActivity.getActiveFragment() instanceof GameFragment)) {
                    mainMenuActivity.getActiveFragment().receiveMatch(this);
                }
                // A nudge alone never reaches the game fragment; only a new opponent turn or a
                // status change does.
                if (mainMenuActivity.getGameFragment() != null && (dif[0] || dif[2])) {
                    mainMenuActivity.getGameFragment().receiveMatch(this);
                }
            }
        }
    }

    /**
     * Compares the incoming snapshot with the fields that still hold the previous state, so it
     * must run before setDataSnapshot overwrites them.
     */
    public void performGameDataDif(DataSnapshot snapshot) {
        // 0: opponent took a turn, 1: nudged, 2: status changed
        boolean[] dif = new boolean[3];
        // Example: as second player with a stored counter of 4, isMyTurn is false (4 is even) and
        // an incoming counter of 5 marks an opponent turn.
        if (turnCounter < SinoUtils.safeLongToInt(snapshot.child("turnCounter").getValue(Long.class)) && !isMyTurn()) {
            dif[0] = true;
        }
        // With an activity, only a nudge child that was absent before counts; writing false keeps
        // the child present, so later snapshots do not trigger it again.
        if (isMyTurn() && !nudged && snapshot.child("nudged").exists()) {
            dif[1] = true;
            FirebaseHelper.firebaseRef.child("matches").child(matchId).child("gameData").child("nudged").setValue(false);
        }
        if (status != SinoUtils.safeLongToInt(snapshot.child("status").getValue(Long.class))) {
            dif[2] = true;
        }
        // Without an activity the local nudged flag is not trusted, so the child's value must be
        // true; after it is reset to false this check stops firing.
        if (mainMenuActivity == null && isMyTurn() && snapshot.child("nudged").exists() && snapshot.child("nudged").getValue(Boolean.class)) {
            dif[1] = true;
            FirebaseHelper.firebaseRef.child("matches").child(matchId).child("gameData").child("nudged").setValue(false);
        }
        setDataSnapshot(snapshot, dif);

    }

    /**
     * Relies on the "me-opponent-time" layout from createMatchId: for "A-B-123" read by player
     * "B", opponentId is "A" and firstPlayer is false.
     */
    private void setOpponentData() {
        String[] matchTitleStrings = matchId.split("-");
        if (matchTitleStrings[0].equals(SharedPrefs.getMyId(context))) {
            firstPlayer = true;
            opponentId = matchTitleStrings[1];
        } else {
            opponentId = matchTitleStrings[0];
            firstPlayer = false;
        }
        // The local database is tried first, and Firebase is only asked when it has no record of
        // the opponent.
        opponent = DatabaseHelper.getPlayer(context, opponentId);
        // Unknown opponents are fetched from firebase and added to the local database
        if (opponent == null) {
            // A single OpponentListener is reused across repeated calls for this match.
            if (opponentListener == null) {
                opponentListener = new OpponentListener();
            }
            FirebaseHelper.getPlayer(opponentId, opponentListener);
        }
    }


    /**
     * Returns a HashMap with everything needed to sync this turn to firebase.
     */
    public HashMap<String, Object> getTurnMap(int turnCounter, String matchData, boolean finishMatch) {

        // The map mixes the new state from the parameters with this object's current fields, so
        // the order in which callers update the fields matters.
        HashMap<String, Object> gameData;
        gameData = new HashMap<String, Object>();
        gameData.put("turnCounter", turnCounter);
        gameData.put("matchData", matchData);
        gameData.put("nudged", null);
        // ServerValue.TIMESTAMP is a placeholder that the Firebase server replaces with its own
        // time when writing.
        gameData.put("timestamp", ServerValue.TIMESTAMP);
        // On the first turn of a new round, the previous round's data is stored
        if (turnCounter == 53) {
            gameData.put("round1", this.matchData);
        } else if (turnCounter == 106) {
            gameData.put("round2", this.matchData);
        } else if (turnCounter == 159) {
            gameData.put("round3", this.matchData);
        }
        // Only the finishing turn sets the status; regular turns leave it unchanged on the server.
        if (finishMatch) {
            gameData.put("status", MATCH_STATUS_COMPLETED);
        }

        return gameData;
    }

    /**
     * Returns a HashMap with everything needed to start a match in firebase.
     */
    public static HashMap<String, Object> getMatchStartMap(String matchID, int type, boolean invitation, long wager) {
        // Every new match starts at turn 0, active, with the starting match string and the given
        // wager.
        HashMap<String, Object> startMap;
        startMap = new HashMap<String, Object>();
        startMap.put("matchID", matchID);
        startMap.put("type", type);
        startMap.put("turnCounter", 0);
        startMap.put("status", MATCH_STATUS_ACTIVE);
        startMap.put("matchData", GoogleMatchUtils.startMatchString());
        startMap.put("timestamp", ServerValue.TIMESTAMP);
        startMap.put("wager", wager);
        // The key is left out when false because readers test whether "invitation" exists, not its
        // value.
        if (invitation)
            startMap.put("invitation", true);
        return startMap;
    }

    /**
     * Sends the last turn and marks the match as completed.
     */
    public void finishMatch(final GameFragment gameFragment) {
        // The spinner is dismissed in the completion callback whether or not the write fails.
        mainMenuActivity.showSpinner();
        // Values are read from the fragment before the asynchronous write, so the callback uses
        // the state that was sent.
        final int endMatchTurnCounter = gameFragment.getTurnCounter();
        String matchData = GoogleMatchUtils.encodeMatch(gameFragment);
        final boolean sinoCaptured = gameFragment.isSinoCaptured();
        // A bot match has no listener to bring the finished state back, so it is kept here.
        if (matchId.equals("Sinobot")) {
            setMatchData(matchData);
            status = MATCH_STATUS_COMPLETED;
            DatabaseHelper.updateMatch(context, this);
        }
        // finishMatch true adds status COMPLETED to the written map.
        FirebaseHelper.takeTurn(matchId, getTurnMap(endMatchTurnCounter, matchData, true), new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError firebaseError, com.google.firebase.database.DatabaseReference firebase) {
                // Achievements, the sino count and the last-accessed time only change once the
                // write has succeeded.
                if (firebaseError == null) {
                    if (sinoCaptured) {
                        gameFragment.setAchievement("Sino on Board");
                        FirebaseHelper.incrementSinos(mainMenuActivity, mainMenuActivity.getMyId());
                    }
                    FirebaseHelper.setLastAccessed(mainMenuActivity.getMyId());
                    mainMenuActivity.showInterstitialAd();
                    gameFragment.receiveMatch(FirebaseMatch.this);
                }
                mainMenuActivity.dismissSpinner();
            }
        });
    }

    /**
     * Sends a regular turn done by the player.
     */
    public void takeTurn(final GameFragment gameFragment) {

        final int turnCounter = gameFragment.getTurnCounter();
        String matchData = GoogleMatchUtils.encodeMatch(gameFragment);
        final boolean sinoCaptured = gameFragment.isSinoCaptured();
        // Computed before the write: an empty current hand means an ad is shown after a successful
        // turn.
        final boolean addInterstitial = gameFragment.getCurrentSinoPlayer().getHand().isEmpty();
        FirebaseHelper.takeTurn(matchId, getTurnMap(turnCounter, matchData, false), new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError firebaseError, com.google.firebase.database.DatabaseReference firebase) {
                if (firebaseError == null) {
                    if (sinoCaptured) {
                        gameFragment.setAchievement("Sino on Board");
                        FirebaseHelper.incrementSinos(mainMenuActivity, mainMenuActivity.getMyId());
                    }
                    FirebaseHelper.setLastAccessed(mainMenuActivity.getMyId());
                    mainMenuActivity.dismissSpinner();
                    if (addInterstitial)
                        mainMenuActivity.showInterstitialAd();
                    gameFragment.receiveMatch(FirebaseMatch.this);

                }
                mainMenuActivity.dismissSpinner();
            }
        });
    }

    /**
     * Updates this object's fields and the local database right away instead of waiting for a
     * snapshot, and ignores the result of the Firebase write.
     */
    public void takeSinglePlayerTurn(SinglePlayerFragment gameFragment) {

        String matchData = GoogleMatchUtils.encodeMatch(gameFragment);
        int turnCounter = gameFragment.getTurnCounter();
        final boolean addInterstitial = gameFragment.getCurrentSinoPlayer().getHand().isEmpty();
        // The ad is shown before the turn is written, not after it succeeds.
        if (addInterstitial)
            gameFragment.mainMenuActivity.showInterstitialAd();
        this.matchData = matchData;
        // Decoded again so that matchDataArray matches the new matchData before the fragment is
        // refreshed.
        matchDataArray = GoogleMatchUtils.decodeMatch(this.matchData);
        this.turnCounter = gameFragment.getTurnCounter();
        FirebaseHelper.takeTurn(matchId, getTurnMap(turnCounter, matchData, false), new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError firebaseError, com.google.firebase.database.DatabaseReference databaseReference) {
                // Result ignored
            }
        });
        DatabaseHelper.updateMatch(gameFragment.mainMenuActivity, this);
        GoogleMatchUtils.setGameFragment(gameFragment, this);

    }

    /**
     * Does nothing once the match is no longer active, so a second resign writes nothing.
     */
    public void resign(GameFragment gameFragment) {

        if (status == MATCH_STATUS_ACTIVE) {
            // The shutout flag is true only when this player has 0 points and the opponent more
            // than 5: scores 0 and 6 give true, 0 and 5 give false.
            FirebaseHelper.setLoser(mainMenuActivity, this, true,
                    gameFragment.getCurrentSinoPlayer().getScore() == 0 && gameFragment.getOpponent().getScore() > 5, 0);
        }
    }

    /**
     * setOpponentData splits on "-", so neither id may contain a dash, or the opponent id is taken
     * from the wrong part.
     */
    public static String createMatchId(String myId, String opponentId) {
        return myId + "-" + opponentId + "-" + MyTimeUtils.stringTimeInMilli();
    }

    /**
     * Creates the view on first use with mainMenuActivity, so it needs an object built with the
     * activity.
     */
    public MatchView getMatchView() {
        if (matchView == null) {
            this.matchView = new MatchView(mainMenuActivity, this);
        }

        return matchView;
    }

    /**
     * Two objects with the same match id are equal regardless of their other fields, which lets
     * sets and lists treat a reloaded match as the same one; matchId must not be null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FirebaseMatch firebaseMatch = (FirebaseMatch) o;
        return matchId.equals(firebaseMatch.matchId);
    }

    @Override
    public int hashCode() {
        return matchId.hashCode();
    }

    public String getOpponentId() {
        return opponentId;
    }

    public void setOpponentId(String opponentId) {
        this.opponentId = opponentId;
    }

    public FirebasePlayer getOpponent() {
        return opponent;
    }

    /**
     * @return The score of both players as "p1 vs p2", or an empty string without match data.
     */
    public String getScoreText() {
        // Each player's score is the points of their decoded tricks plus their stored score:
        // tricks worth 3 and a stored 10 give 13, shown as "13 vs 7".
        String gdString = "";
        if (matchDataArray != null) {
            ArrayList<SinoCard> cardsTaken = new ArrayList<>();
            GoogleMatchUtils.decodeCards(cardsTaken, matchDataArray[GoogleMatchUtils.MATCH_DATA_P1_TRICKS]);
            // Integer.valueOf throws a NumberFormatException if the stored score part is not a
            // number.
            int p1Score = SinoUtils.getPoints(cardsTaken) + Integer.valueOf(matchDataArray[GoogleMatchUtils.MATCH_DATA_P1_SCORE]);
            cardsTaken = new ArrayList<>();
            GoogleMatchUtils.decodeCards(cardsTaken, matchDataArray[GoogleMatchUtils.MATCH_DATA_P2_TRICKS]);
            int p2Score = SinoUtils.getPoints(cardsTaken) + Integer.valueOf(matchDataArray[GoogleMatchUtils.MATCH_DATA_P2_SCORE]);

            gdString = Integer.toString(p1Score) + " vs " + Integer.toString(p2Score);
        }
        return gdString;
    }

    /**
     * @return False if the opponent has a higher score, true otherwise.
     */
    public boolean isWinning() {
        // Finds the player's side from firstPlayer and only reports false when the other side is
        // strictly ahead, so a tie of 10 vs 10 counts as winning.
        boolean isWinning = true;
        if (matchDataArray != null) {
            ArrayList<SinoCard> cardsTaken = new ArrayList<>();
            GoogleMatchUtils.decodeCards(cardsTaken, matchDataArray[GoogleMatchUtils.MATCH_DATA_P1_TRICKS]);
            int p1Score = SinoUtils.getPoints(cardsTaken) + Integer.valueOf(matchDataArray[GoogleMatchUtils.MATCH_DATA_P1_SCORE]);
            cardsTaken = new ArrayList<>();
            GoogleMatchUtils.decodeCards(cardsTaken, matchDataArray[GoogleMatchUtils.MATCH_DATA_P2_TRICKS]);
            int p2Score = SinoUtils.getPoints(cardsTaken) + Integer.valueOf(matchDataArray[GoogleMatchUtils.MATCH_DATA_P2_SCORE]);
            if (firstPlayer) {
                if (p2Score > p1Score) {
                    isWinning = false;
                }
            } else {
                if (p1Score > p2Score) {
                    isWinning = false;
                }
            }

        }
        return isWinning;
    }

    /**
     * Counts messages that are unread and sent by anyone other than the given id.
     */
    public int getUnreadChats(String myId) {
        int unreadChats = 0;
        for (ChatMessage cm : chatMessages) {
            if (!cm.isRead() && !cm.getFrom().equals(myId)) {
                unreadChats++;
            }
        }
        return unreadChats;
    }

    /**
     * @return True if the match is not completed.
     */
    public boolean showMatchViewTime() {
        // Active and default status values both return true; only status 2 returns false.
        return status != MATCH_STATUS_COMPLETED;
    }

    public class MatchDataListener implements ValueEventListener {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot != null) {
                // Each snapshot goes through the difference check so that notifications are only
                // sent for real changes.
                performGameDataDif(snapshot);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    }

    public boolean canRematch() {
        // Needs this player recorded as winner or loser of a completed match and no "rematched"
        // child in the snapshot.
        return isFullyComplete() && !rematched;
    }

    public class ChatMessageListener implements ChildEventListener {

        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildrenKey) {
            try {
                ChatMessage chatMessage = new ChatMessage(snapshot);
                chatMessages.add(chatMessage);
                // Notifications and fragment updates only run when DatabaseHelper.addChat returns
                // true, so a message it rejects is still kept in the set but shown nowhere.
                if (DatabaseHelper.addChat(mainMenuActivity, chatMessage)) {


                    boolean myMessage = chatMessage.getFrom().equals(mainMenuActivity.getMyId());
                    NotificationUtils.sendChatNotification(mainMenuActivity, chatMessage);
                    // Another player's message for the open game switches it to its chat view;
                    // anything else, own messages included, goes to the chat fragment when it
                    // shows this match.
                    if (!myMessage && mainMenuActivity.getGameFragment() != null && matchId.equals(mainMenuActivity.getGameFragment().getMatchId())) {
                        mainMenuActivity.getGameFragment().setChatView();
                    } else {
                        if (mainMenuActivity.getChatFragment() != null && matchId.equals(mainMenuActivity.getChatFragment().getMatchId())) {
                            mainMenuActivity.getChatFragment().receiveChat(chatMessage);
                        }
                    }
                }
                // The match view is synced after every message so its unread count can change.
                if (matchView != null) {
                    matchView.syncMatch();
                }
            } catch (Exception e) {}
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {

        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    }

    public class OpponentListener implements ValueEventListener {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // A missing player record leaves opponent null and changes nothing.
            if (snapshot.exists()) {
                try {
                    opponent = new FirebasePlayer(snapshot);
                    // Marks the sync time between this player and the opponent and saves the
                    // player locally so later loads find it in the database.
                    FirebaseHelper.setLastSync(SharedPrefs.getMyId(context), opponentId);
                    DatabaseHelper.addPlayer(context, opponent);
                    if (matchView != null) {
                        matchView.syncMatch();
                    }
                } catch (Exception e) {}
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    }

    public long getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    public void setLastUpdatedTimestamp(long lastUpdatedTimestamp) {
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
    }

    public boolean isFirstPlayer() {
        // The bot match never counts as first player, even if firstPlayer was set true.
        return !matchId.equals("Sinobot") && firstPlayer;
    }

    /**
     * First player moves on even counters and second player on odd ones: as first player, counter
     * 0 is my turn and 1 is not; any status other than active gives false.
     */
    public boolean isMyTurn() {
        boolean myTurn = false;
        if (status == MATCH_STATUS_ACTIVE) {
            if (firstPlayer) {
                myTurn = turnCounter % 2 == 0;
            } else {
                myTurn = turnCounter % 2 == 1;
            }
        }
        return myTurn;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public String getMatchData() {
        return matchData;
    }

    public void setMatchData(String matchData) {
        this.matchData = matchData;
        // Decoding here keeps the array in step with the string, which getScoreText and isWinning
        // read.
        matchDataArray = GoogleMatchUtils.decodeMatch(matchData);
    }

    public String getLoser() {
        return loser;
    }

    public void setLoser(String loser) {
        this.loser = loser;
    }

    public String getWinner() {
        return winner;
    }

    public void setWinner(String winner) {
        this.winner = winner;
    }

    public int getTurnCounter() {
        return turnCounter;
    }

    public void setTurnCounter(int turnCounter) {
        this.turnCounter = turnCounter;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String[] getMatchDataArray() {
        return matchDataArray;
    }

    public void setMatchDataArray(String[] matchDataArray) {
        this.matchDataArray = matchDataArray;
    }

    public String getResignerId() {
        return resignerId;
    }

    public void setResignerId(String resignerId) {
        this.resignerId = resignerId;
    }

    public HashSet<ChatMessage> getChatMessages() {
        return chatMessages;
    }

    public void setChatMessages(HashSet<ChatMessage> chatMessages) {
        this.chatMessages = chatMessages;
    }

    public boolean isInvitation() {
        return isInvitation;
    }

    public void setIsInvitation(boolean isInvitation) {
        this.isInvitation = isInvitation;
    }

    public MainMenuActivity getMainMenuActivity() {
        return mainMenuActivity;
    }

    public void setMainMenuActivity(MainMenuActivity mainMenuActivity) {
        this.mainMenuActivity = mainMenuActivity;
    }

    public boolean isNudged() {
        return nudged;
    }

    public void setNudged(boolean nudged) {
        this.nudged = nudged;
    }

    public String getRound1String() {
        return round1String;
    }

    public void setRound1String(String round1String) {
        this.round1String = round1String;
    }

    public String getRound2String() {
        return round2String;
    }

    public void setRound2String(String round2String) {
        this.round2String = round2String;
    }

    public String getRound3String() {
        return round3String;
    }

    public void setRound3String(String round3String) {
        this.round3String = round3String;
    }

    public boolean isRematched() {
        return rematched;
    }

    public void setRematched(boolean rematched) {
        this.rematched = rematched;
    }

    public long getWager() {
        return wager;
    }

    public void setWager(long wager) {
        this.wager = wager;
    }
}
