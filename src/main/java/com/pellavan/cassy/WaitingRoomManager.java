/*
 * Pairs the player with an opponent through Firebase waiting rooms by chaining three callbacks.
 * findMatch queries the room, FindMatchListener picks another waiting player or else joins the
 * room, GetOpponentListener creates the match through MainMenuActivity or restarts the search on
 * error, and JoinWaitingRoomListener swaps the spinner for the searching dialog. The listeners are
 * inner classes, so they reach the activity and findMatch through the outer instance.
 */
package com.pellavan.cassy;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public class WaitingRoomManager {

    MainMenuActivity mainMenuActivity;
    public WaitingRoomManager(MainMenuActivity mainMenuActivity){
        this.mainMenuActivity = mainMenuActivity;
    }

    /**
     * Each step stores its newest listener here, replacing any earlier one.
     */
    FindMatchListener findMatchListener;
    JoinWaitingRoomListener joinWaitingRoomListener;
    GetOpponentListener getOpponentListener;

    public void findMatch(int type) {

        // Only TYPE_NORMAL starts a search; any other type does nothing.
        if(type == FirebaseMatch.TYPE_NORMAL) {
            findMatchListener = new FindMatchListener(FirebaseMatch.TYPE_NORMAL);
            FirebaseHelper.findMatch(FirebaseMatch.TYPE_NORMAL, findMatchListener);

        }
    }

    public class FindMatchListener implements ValueEventListener {

        int type;
        String opponentId;
        public FindMatchListener(int type) {
            this.type = type;
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if(dataSnapshot.exists()) {
                // The first waiting player in the snapshot other than the player becomes the
                // opponent
                for(DataSnapshot child: dataSnapshot.getChildren()) {
                    // Once opponentId is set, the null check stops later children, and later
                    // snapshots, from replacing it.
                    if(opponentId == null && !child.getKey().equals(mainMenuActivity.getMyId())) opponentId = child.getKey();
                }
            }
            // With only the player's own entry waiting, the player joins again and is shown the
            // search.
            if(opponentId != null) {
                getOpponentListener = new GetOpponentListener(type, opponentId);
                FirebaseHelper.getWaitingPlayer(type, opponentId, getOpponentListener);
            } else {
                joinWaitingRoomListener = new JoinWaitingRoomListener();
                FirebaseHelper.joinWaitingRoom(type, mainMenuActivity.getMyId(), joinWaitingRoomListener);
            }
        }

        @Override
        public void onCancelled(DatabaseError firebaseError) {

        }
    }

    public class GetOpponentListener implements DatabaseReference.CompletionListener {

        int type;
        String opponentId;

        public GetOpponentListener(int type, String opponentId) {
            this.type = type;
            this.opponentId = opponentId;
        }

        @Override
        public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
            // A successful request starts the match with the chosen opponent; any error runs the
            // whole search again from findMatch with the same type.
            if(firebaseError == null) {
                mainMenuActivity.createMatch(type, opponentId, false, 2000L);
            } else {
                findMatch(type);
            }
        }
    }

    public class JoinWaitingRoomListener implements DatabaseReference.CompletionListener {

        @Override
        public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {

            // On error nothing happens, so the spinner and dialogs are left as they were.
            if(firebaseError == null){
                mainMenuActivity.dismissSpinner();
                mainMenuActivity.showGameDialog(MainMenuActivity.DIALOG_SEARCHING_FOR_OPPONENT);
            }
        }
    }

}
