package com.pellavan.cassy;

import android.support.v7.widget.CardView;

/**
 * A card of a 52-card deck, known by its number. The face is cardNumber % 13 (0 is the ace, 9 the
 * ten, 10 to 12 jack, queen and king) and the suit is cardNumber % 4 (0 clubs, 1 diamonds,
 * 2 hearts, 3 spades). A negative number is a face-down card: it has no face or suit.
 */
public class PlayingCard {

    /**
     * Face names, indexed by face: FACES[0] is "Ace" and FACES[12] is "King".
     */
    public static final String[] FACES = new String[] {
            "Ace", "Two", "Three", "Four", "Five", "Six", "Seven",
            "Eight", "Nine", "Ten", "Jack", "Queen", "King"
    };

    // Corner labels, indexed by face.
    private static final String[] FACE_LABELS = new String[] {
            "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"
    };

    // Base names of the suit images, indexed by suit. The drawables add a size suffix, "24" or "50".
    private static final String[] SUIT_IMAGES = new String[] {
            "clubs", "diamonds", "hearts", "spades"
    };

    protected int cardNumber;
    protected int face;
    protected int suit;
    protected String imageString;
    protected CardView cardView;

    public PlayingCard(int cardNumber) {
        this.cardNumber = cardNumber;
        setupCard();
    }

    /**
     * Works out face, suit and image name from the card number, then lets the subclass assign its
     * values. A face-down card (negative number) gets face and suit -1 and no image name.
     */
    public void setupCard() {
        if (cardNumber < 0) {
            face = -1;
            suit = -1;
            imageString = null;
        } else {
            face = cardNumber % 13;
            suit = cardNumber % 4;
            imageString = SUIT_IMAGES[suit];
        }
        assignValues();
    }

    /**
     * Called at the end of setupCard. Subclasses set their own values from face and suit here.
     */
    public void assignValues() {

    }

    public int getCardNumber() {
        return cardNumber;
    }

    public int getSuit() {
        return suit;
    }

    /**
     * The corner label: "A", "2" ... "10", "J", "Q", "K". A face-down card gives "".
     */
    public String faceToString() {
        if (face < 0) return "";
        return FACE_LABELS[face];
    }

    public boolean equals(SinoCard card) {
        return card != null && cardNumber == card.cardNumber;
    }

    // Cards are equal when their numbers are, so lists and sets find a card by a new instance.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PlayingCard)) return false;
        return cardNumber == ((PlayingCard) o).cardNumber;
    }

    @Override
    public int hashCode() {
        return cardNumber;
    }
}
