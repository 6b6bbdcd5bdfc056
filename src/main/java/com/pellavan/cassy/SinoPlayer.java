/*
 * Holds one player's state for a game: the cards in hand, the cards won as tricks, the earlier
 * score, counters, and optional links to on-screen views, a Brain and a pile to collect. The first
 * constructor ties the player to a FirebasePlayer and its views. The second creates a name-only
 * player with no views, so the methods that write to views need setTextViews and setImage called
 * first.
 */
package com.pellavan.cassy;

import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class SinoPlayer {
    /**
     * Getters return these same list objects and setters store the given ones, so callers change
     * the player's cards directly.
     */
    protected ArrayList<SinoCard> tricks, hand;
    protected TextView[] textViews;
    private int cardsCollected, sinos;
    protected String name;
    protected int score, oldScore;
    protected PlayerImageView image;
    protected FirebasePlayer firebasePlayer;
    private Brain brain;
    private PileView mustCollect;
    private ViewGroup scoreBoard;

    /**
     * The views are assigned before setFirebasePlayer because it writes the display name and
     * picture into them.
     */
    public SinoPlayer(FirebasePlayer fbp, TextView[] tv, PlayerImageView iv, ViewGroup sb) {
        textViews = tv;
        image = iv;
        scoreBoard = sb;
        setFirebasePlayer(fbp);
        tricks = new ArrayList<SinoCard>();
        hand = new ArrayList<SinoCard>();
    }

    public SinoPlayer(String n) {
        name = n;
        score = 0;
        tricks = new ArrayList<SinoCard>();
        hand = new ArrayList<SinoCard>();
    }

    public void setFirebasePlayer(FirebasePlayer fbp) {
        firebasePlayer = fbp;
        name = fbp.getDisplayName();
        textViews[0].setText(name);
        image.setFirebasePlayer(fbp, "normal");
    }

    public String getName() {
        return name;
    }

    /**
     * Computed from the tricks on every call rather than read from the score field; e.g. tricks
     * worth 5 points plus an oldScore of 12 gives 17.
     */
    public int getScore() {
        return SinoUtils.getPoints(tricks) + oldScore;
    }

    public ArrayList<SinoCard> getHand() {
        return hand;
    }

    public void setHand(ArrayList<SinoCard> h) {
        hand = h;
    }

    public ArrayList<SinoCard> getTricks() {
        return tricks;
    }

    public void setTricks(ArrayList<SinoCard> t) {
        tricks = t;
    }

    public TextView[] getTextViews() {
        return textViews;
    }

    public void setTextViews(TextView[] textViews) {
        this.textViews = textViews;
    }

    public PlayerImageView getImage() {
        return image;
    }

    public void setImage(PlayerImageView image) {
        this.image = image;
    }

    public FirebasePlayer getFirebasePlayer() {
        return firebasePlayer;
    }

    public int getOldScore() {
        return oldScore;
    }

    public void setOldScore(int oldScore) {
        this.oldScore = oldScore;
    }

    /**
     * Shows the name in the fourth text view, while setFirebasePlayer and setScore write into the
     * first.
     */
    public void setName() {
        getTextViews()[3].setText(name);
    }

    public void setScore(int s) {
        score = s;
        String st = Integer.toString(s);
        textViews[0].setText(st);
    }

    /**
     * Counts spades among the tricks won, not among the cards in hand.
     */
    public int getSpadesCount() {
        int spades = 0;
        for (PlayingCard pc : getTricks()) {
            // suit 3 is spades
            if (pc.getSuit() == 3) {
                spades++;
            }
        }
        return spades;
    }

    public PileView getMustCollect() {
        return mustCollect;
    }

    public void setMustCollect(PileView mustCollect) {
        this.mustCollect = mustCollect;
    }

    public ViewGroup getScoreBoard() {
        return scoreBoard;
    }

    public void setScoreBoard(ViewGroup scoreBoard) {
        this.scoreBoard = scoreBoard;
    }

    public int getCardsCollected() {
        return cardsCollected;
    }

    public void setCardsCollected(int cardsCollected) {
        this.cardsCollected = cardsCollected;
    }

    public int getSinos() {
        return sinos;
    }

    public void setSinos(int sinos) {
        this.sinos = sinos;
    }

    public Brain getBrain() {
        return brain;
    }

    public void setBrain(Brain brain) {
        this.brain = brain;
    }
}
