/*
 * Holds one player's head-to-head relationship with another player and builds it from a Firebase
 * DataSnapshot of that contact: block flags, friendship, last winner, when they last played, the
 * current streak, and each side's wins, shutouts and longest streak. The snapshot constructor
 * fills the fields once. The getters and setters then read and change them in memory.
 */
package com.pellavan.cassy;

import com.google.firebase.database.DataSnapshot;

public class ContactInfo {
    private String playerId;
    private String lastWinner;
    private boolean youBlocked;
    private boolean blockedYou;
    private boolean isFriend;
    private long lastPlayedWith;
    private long currentStreak;
    private long yourWins;
    private long theirWins;
    private long yourShutouts;
    private long theirShutouts;
    private long yourLongestStreak;
    private long theirLongestStreak;

    /**
     * Leaves every field at its Java default: null for the two strings, false for the flags and 0
     * for the counters. This gives a public no-argument way to create an instance.
     */
    public ContactInfo() {}

    /**
     * Reads one contact node: the node's key becomes playerId, and each child named below fills
     * the matching field. A child that is absent leaves its field at the default, so a contact
     * whose node has only an isFriend child gets isFriend true, lastWinner null, and every count
     * 0.
     */
    public ContactInfo(DataSnapshot contact) {
        this.playerId = contact.getKey();
        // The block and friend flags depend only on whether the child exists, not on its value.
        // The flag is true whenever the child is present, whatever it holds.
        this.youBlocked = contact.hasChild("youBlocked");
        this.blockedYou = contact.hasChild("blockedYou");
        if (contact.hasChild("lastWinner")) {
            this.lastWinner = contact.child("lastWinner").getValue(String.class);
        }
        if (contact.hasChild("lastPlayedWith")) {
            // getValue(Long.class) returns a boxed Long, and assigning it to a primitive long
            // unboxes it. The hasChild guard ensures this only runs when the child is present.
            this.lastPlayedWith = contact.child("lastPlayedWith").getValue(Long.class);
        }
        this.isFriend = contact.hasChild("isFriend");
        // The snapshot key here is "streak", but it fills currentStreak. The Firebase key and the
        // field name differ, so renaming one does not rename the other.
        if (contact.hasChild("streak")) {
            this.currentStreak = contact.child("streak").getValue(Long.class);
        }
        if (contact.hasChild("yourWins")) {
            this.yourWins = contact.child("yourWins").getValue(Long.class);
        }
        if (contact.hasChild("theirWins")) {
            this.theirWins = contact.child("theirWins").getValue(Long.class);
        }
        if (contact.hasChild("yourShutouts")) {
            this.yourShutouts = contact.child("yourShutouts").getValue(Long.class);
        }
        if (contact.hasChild("theirShutouts")) {
            this.theirShutouts = contact.child("theirShutouts").getValue(Long.class);
        }
        if (contact.hasChild("yourLongestStreak")) {
            this.yourLongestStreak = contact.child("yourLongestStreak").getValue(Long.class);
        }
        if (contact.hasChild("theirLongestStreak")) {
            this.theirLongestStreak = contact.child("theirLongestStreak").getValue(Long.class);
        }
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getLastWinner() {
        return lastWinner;
    }

    public void setLastWinner(String lastWinner) {
        this.lastWinner = lastWinner;
    }

    public boolean isYouBlocked() {
        return youBlocked;
    }

    public void setYouBlocked(boolean youBlocked) {
        this.youBlocked = youBlocked;
    }

    public boolean isBlockedYou() {
        return blockedYou;
    }

    public void setBlockedYou(boolean blockedYou) {
        this.blockedYou = blockedYou;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setIsFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    public long getLastPlayedWith() {
        return lastPlayedWith;
    }

    public void setLastPlayedWith(long lastPlayedWith) {
        this.lastPlayedWith = lastPlayedWith;
    }

    public long getCurrentStreak() {
        return currentStreak;
    }

    public void setCurrentStreak(long currentStreak) {
        this.currentStreak = currentStreak;
    }

    public long getYourWins() {
        return yourWins;
    }

    public void setYourWins(long yourWins) {
        this.yourWins = yourWins;
    }

    public long getTheirWins() {
        return theirWins;
    }

    public void setTheirWins(long theirWins) {
        this.theirWins = theirWins;
    }

    public long getYourShutouts() {
        return yourShutouts;
    }

    public void setYourShutouts(long yourShutouts) {
        this.yourShutouts = yourShutouts;
    }

    public long getTheirShutouts() {
        return theirShutouts;
    }

    public void setTheirShutouts(long theirShutouts) {
        this.theirShutouts = theirShutouts;
    }

    public long getYourLongestStreak() {
        return yourLongestStreak;
    }

    public void setYourLongestStreak(long yourLongestStreak) {
        this.yourLongestStreak = yourLongestStreak;
    }

    public long getTheirLongestStreak() {
        return theirLongestStreak;
    }

    public void setTheirLongestStreak(long theirLongestStreak) {
        this.theirLongestStreak = theirLongestStreak;
    }
}
