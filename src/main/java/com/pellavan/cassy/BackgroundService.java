/*
 * Runs for a short time in the background to check the signed-in player's matches and post
 * notifications. onStartCommand stops at once when no player id is stored, SharedPrefs.isActive is
 * true, Globals.isInForeground is true, or MyNetworkUtils cannot transmit. Otherwise it schedules
 * its own stop and asks FirebaseHelper for active and completed matches. MyMatchListener fills
 * matchMap with local copies and requests each match's data. MatchDataSingleEventListener then
 * updates known matches, or builds new ones and sends an invite or game-start notification, and
 * requests the match's chats. ChatMessageListener stores each chat and notifies about those that
 * DatabaseHelper accepts.
 */
package com.pellavan.cassy;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class BackgroundService extends Service {

    private final String TAG = "backgroundService";
    public Context context;
    private String myId;
    /**
     * Holds locally stored matches keyed by match id; a key can map to null when DatabaseHelper
     * has no local copy.
     */
    public HashMap<String, FirebaseMatch> matchMap;
    public BackgroundService.MyMatchListener myMatchesListener;
    public ChatMessageListener chatMessageListener;
    public MatchDataSingleEventListener matchDataSingleEventListener;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Runs the same checks as onStartCommand, except for the network test.
        if (SharedPrefs.getMyId(context).equals("") ||
                SharedPrefs.isActive(context) ||
                Globals.isInForeground) {
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (SharedPrefs.getMyId(context).equals("") ||
                SharedPrefs.isActive(context) ||
                Globals.isInForeground ||
                !MyNetworkUtils.isAbleToTransmit(context)) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        // stop the service after one minute
        MainMenuActivity.gameHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any exception from stopping is swallowed, for example when the service has
                // already stopped.
                try {
                    BackgroundService.this.stopSelf();
                } catch (Exception e) {
                }
            }
        }, MyTimeUtils.MINUTE_IN_MILLIS);

        // The id and the listeners are created again on every start command, so a new command
        // resets matchMap.
        myId = SharedPrefs.getMyId(context);
        matchMap = new HashMap<>();
        myMatchesListener = new MyMatchListener();
        matchDataSingleEventListener = new MatchDataSingleEventListener();
        chatMessageListener = new ChatMessageListener();

        // Active and completed matches share one listener, so both result sets feed the same
        // matchMap.
        FirebaseHelper.getMyActiveMatches(myId, myMatchesListener);
        FirebaseHelper.getCompletedMatches(myId, myMatchesListener);
        return super.onStartCommand(intent, flags, startId);
    }

    public class ChatMessageListener implements ValueEventListener {

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()) {
                for (DataSnapshot chat : dataSnapshot.getChildren()) {
                    ChatMessage chatMessage = new ChatMessage(chat);
                    // A notification is posted only when addChat returns true, so messages it
                    // rejects produce none.
                    if (DatabaseHelper.addChat(context, chatMessage)) {
                        NotificationUtils.sendChatNotification(context, chatMessage);
                    }
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError firebaseError) {

        }
    }

    public class MatchDataSingleEventListener implements ValueEventListener {
        @Override
        public void onDataChange(final DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()) {
                // The work is posted to MainMenuActivity.gameHandler, so matchMap and
                // FirebaseMatch are handled on that handler's thread rather than in the callback.
                MainMenuActivity.gameHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The lookup uses the snapshot's matchID child, not its key.
                            FirebaseMatch firebaseMatch = matchMap.get(dataSnapshot.child("matchID").getValue(String.class));
                            // A match whose local copy was missing maps to null, so it takes the
                            // else branch and is built fresh from the snapshot.
                            if (firebaseMatch != null) {
                                firebaseMatch.performGameDataDif(dataSnapshot);
                            } else {
                                firebaseMatch = new FirebaseMatch(context, dataSnapshot);

                                // New active invitations get an invite notification and other new
                                // active matches get a game-start notification. New matches in any
                                // other status produce no notification.
                                if (firebaseMatch.isInvitation() && firebaseMatch.getStatus() == FirebaseMatch.MATCH_STATUS_ACTIVE) {
                                    NotificationUtils.sendInviteNotification(context, firebaseMatch);
                                } else if (firebaseMatch.getStatus() == FirebaseMatch.MATCH_STATUS_ACTIVE) {
                                    NotificationUtils.sendGameStartNotification(context, firebaseMatch);
                                }
                            }

                            // Chats are requested for both known and new matches.
                            FirebaseHelper.getChats(firebaseMatch.getMatchId(), chatMessageListener);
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

    public class MyMatchListener implements ValueEventListener {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()) {
                for (DataSnapshot match : dataSnapshot.getChildren()) {
                    String matchId = match.getKey();
                    FirebaseMatch firebaseMatch;
                    // load the locally stored copy of the match
                    if (matchMap.get(matchId) == null) {
                        firebaseMatch = DatabaseHelper.getMatch(context, matchId);
                        matchMap.put(matchId, firebaseMatch);
                    }
                    // The match data is requested on every sighting, even when the id was already
                    // in matchMap.
                    FirebaseHelper.getMatchData(matchId, matchDataSingleEventListener);
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError firebaseError) {

        }
    }
}
