/*
 * Models an entry that is a match error report when matchId is set and plain feedback when it is
 * null, which is how createFeedbackView labels it. An entry is built from a Firebase DataSnapshot
 * or by a local constructor, and getMap turns it back into a key map for the database.
 * createFeedbackView renders it as a clickable view tagged with the entry itself. The nested
 * Response carries a reply with an action code, a recipient and an optional match id, message and
 * replacement match data, and it converts to and from the same kind of key map.
 */
package com.pellavan.cassy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;

import java.util.HashMap;

public class MatchError {
    private String matchId;
    private String fromPlayer;
    private String matchData;
    private String message;
    private int turn;
    private long timestamp;
    private boolean myTurn;
    private boolean read;

    /**
     * Set only through setResponse; getMap does not write it.
     */
    private Response response;
    /**
     * When set, getMap writes it ahead of message as the stored text.
     */
    private String initialError;
    /**
     * Filled only by the snapshot constructor.
     */
    private String key;

    /**
     * Action codes. A Response built from a match id alone keeps action 0, which equals
     * RESPONSE_ACTION_NONE.
     */
    public static final int RESPONSE_ACTION_NONE = 0;
    public static final int RESPONSE_ACTION_DISMISSAL = 1;
    public static final int RESPONSE_ACTION_UPDATE = 2;

    public static class Response {
        String to;
        String matchId;
        String responseMessage;
        long responseAction;
        String updatedMatchData;

        /**
         * action is required: getValue(Long.class) returns null for a missing child, and unboxing
         * that into the long field throws NullPointerException. The other three fields are read
         * only when present and stay null otherwise.
         */
        public Response(DataSnapshot responseSnapshot) {
            to = responseSnapshot.child("recipient").getValue(String.class);
            responseAction = responseSnapshot.child("action").getValue(Long.class);
            if (responseSnapshot.child("matchID").getValue() != null) {
                matchId = responseSnapshot.child("matchID").getValue(String.class);
            }
            if (responseSnapshot.child("message").getValue() != null) {
                responseMessage = responseSnapshot.child("message").getValue(String.class);
            }
            if (responseSnapshot.child("matchData").getValue() != null) {
                updatedMatchData = responseSnapshot.child("matchData").getValue(String.class);
            }
        }

        public Response(String matchId) {
            this.matchId = matchId;
        }

        /**
         * Writes the same keys the snapshot constructor reads, so a Response survives a round
         * trip. Action and recipient are always written, even a null recipient; the optional three
         * are written only when set.
         */
        public HashMap<String,Object> getMap() {
            HashMap<String,Object> map = new HashMap<>();
            map.put("action", responseAction);
            map.put("recipient", to);
            if (matchId != null) map.put("matchID", matchId);
            if (responseMessage != null) map.put("message", responseMessage);
            if (updatedMatchData != null) map.put("matchData", updatedMatchData);

            return map;
        }
    }

    /**
     * Only the match id is set, so getMap writes turnCounter 0, timestamp 0 and read false.
     */
    public MatchError(String matchId) {
        this.matchId = matchId;
    }

    /**
     * read starts false, and timestamp stays 0 until setTimestamp is called.
     */
    public MatchError(int turn, String matchData, String fromPlayer, String matchId, boolean myTurn) {
        this.turn = turn;
        this.matchData = matchData;
        this.fromPlayer = fromPlayer;
        this.matchId = matchId;
        this.myTurn = myTurn;
        read = false;
    }

    public MatchError(DataSnapshot errorSnapshot) {
        // Get error's fields
        if (errorSnapshot.getValue() == null) return;
        // An empty snapshot returns before this line, leaving every field at its default and key
        // null.
        key = errorSnapshot.getKey();
        matchId = errorSnapshot.child("matchID").getValue(String.class);
        matchData = errorSnapshot.child("matchData").getValue(String.class);
        fromPlayer = errorSnapshot.child("fromPlayer").getValue(String.class);
        message = errorSnapshot.child("message").getValue(String.class);
        // The senders write no turnCounter or myTurn, so those keep 0 and false when absent.
        if (errorSnapshot.hasChild("turnCounter")) {
            // turnCounter is stored as a long and narrowed to int through SinoUtils.safeLongToInt.
            turn = SinoUtils.safeLongToInt(errorSnapshot.child("turnCounter").getValue(Long.class));
        }
        // timestamp and read must be present; a missing one unboxes null and throws
        // NullPointerException.
        timestamp = errorSnapshot.child("timestamp").getValue(Long.class);
        if (errorSnapshot.hasChild("myTurn")) {
            myTurn = errorSnapshot.child("myTurn").getValue(Boolean.class);
        }
        read = errorSnapshot.child("read").getValue(Boolean.class);

    }

    /**
     * Feedback entry: matchId stays null, which createFeedbackView shows as "Feedback".
     */
    public MatchError(String fromPlayer, long timestamp, String feedback, boolean read) {
        this.fromPlayer = fromPlayer;
        this.timestamp = timestamp;
        this.message = feedback;
        this.read = read;
    }

    /**
     * The key the item was read from: the push key its sender wrote it under.
     */
    public String getKey() {
        return key;
    }

    /**
     * The stored message joins initialError and message. Example: initialError "Invalid move" with
     * message "Resolved" gives "Invalid move -- Resolved"; with no initialError, the message is
     * stored alone. key, response and initialError itself are not written, so reading the map back
     * gives the joined text as message.
     */
    public HashMap<String,Object> getMap() {
        String messageStr;
        if (initialError == null) { // initial error
            messageStr = message;
        }
        else {
            messageStr = initialError + " -- " + message;
        }
        HashMap<String,Object> fbMap = new HashMap<>();
            fbMap.put("matchID", matchId);
            fbMap.put("matchData", matchData);
            fbMap.put("fromPlayer", fromPlayer);
            fbMap.put("message", messageStr);
            // The int turn goes under turnCounter, which the snapshot constructor reads back as a
            // Long.
            fbMap.put("turnCounter", turn);
            fbMap.put("timestamp", timestamp);
            fbMap.put("myTurn", myTurn);
            fbMap.put("read", read);

        return fbMap;
    }

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public String getFromPlayer() {
        return fromPlayer;
    }

    public void setFromPlayer(String fromPlayer) {
        this.fromPlayer = fromPlayer;
    }

    public String getMatchData() {
        return matchData;
    }

    public void setMatchData(String matchData) {
        this.matchData = matchData;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getTurn() {
        return turn;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isMyTurn() {
        return myTurn;
    }

    public void setMyTurn(boolean myTurn) {
        this.myTurn = myTurn;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    public String getInitialError() {
        return initialError;
    }

    public void setInitialError(String initialError) {
        this.initialError = initialError;
    }

    public View createFeedbackView(Context context, View.OnClickListener onClickListener) {
        // Inflate the layout
        View feedbackView = LayoutInflater.from(context).inflate(R.layout.feedback_view, null, false);

        TextView from = (TextView) feedbackView.findViewById(R.id.fromTextView);
        from.setText(fromPlayer);

        TextView type = (TextView) feedbackView.findViewById(R.id.typeTextView);
        String typeString;
        if (matchId == null) {
            typeString = "Feedback";
        }
        else {
            typeString = "Match Error";
        }
        type.setText(typeString);

        TextView messageTV = (TextView) feedbackView.findViewById(R.id.message);
        messageTV.setText(message);

        TextView time = (TextView) feedbackView.findViewById(R.id.timeTextView);
        time.setText(MyTimeUtils.dateTimeSingleLineFormat.format(timestamp));

        feedbackView.setOnClickListener(onClickListener);
        // The tag lets a shared click listener find the clicked entry through getTag.
        feedbackView.setTag(this);
        return feedbackView;
    }
}
