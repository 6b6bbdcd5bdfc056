/*
 * Holds one chat message and converts it to and from its Firebase form. The key is
 * "<timestamp>-<matchId>", the sender, text and read flag are stored as child values, and sorting
 * orders messages by timestamp.
 */
package com.pellavan.cassy;

import com.google.firebase.database.DataSnapshot;

import java.util.HashMap;

public class ChatMessage implements Comparable<ChatMessage>{
    private String from;
    private String message;
    private long timestamp;
    private boolean read = false;
    private String matchId;

    public ChatMessage() {
    }
    public ChatMessage(String matchId, long timestamp, String from, String message, boolean read) {
        this.matchId = matchId;
        this.timestamp = timestamp;
        this.message = message;
        this.from = from;
        this.read = read;
    }

    /**
     * The key is split at its first dash. For example, "1500-ab-c" gives timestamp 1500 and match
     * id "ab-c". A key with no dash makes substring throw.
     */
    public ChatMessage(DataSnapshot dataSnapshot) {
        String key = dataSnapshot.getKey();
        int dash = key.indexOf("-");
        timestamp = Long.parseLong(key.substring(0, dash));
        matchId = key.substring(dash + 1);
        from = dataSnapshot.child("fromPlayer").getValue(String.class);
        message = dataSnapshot.child("message").getValue(String.class);
        // The Boolean is unboxed, so a missing "read" child throws.
        read = dataSnapshot.child("read").getValue(Boolean.class);
    }


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public long getTimestamp() {
        return timestamp;
    }
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }
    public String getKey() {
        return Long.toString(timestamp) + "-" + matchId;
    }
    /**
     * matchId is left out because it is part of the key. timestamp is stored as a child too, but
     * the snapshot constructor reads it from the key.
     */
    public HashMap<String, Object> getMap() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("timestamp", timestamp);
        hashMap.put("fromPlayer", from);
        hashMap.put("message", message);
        hashMap.put("read", read);
        return hashMap;
    }

    @Override
    public int compareTo(ChatMessage another) {
        if (timestamp > another.timestamp) {
            return 1;
        } else if (timestamp < another.timestamp) {
            return -1;
        } else {
            return 0;
        }
    }
}
