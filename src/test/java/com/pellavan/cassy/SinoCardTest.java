/*
 * Plain unit tests on SinoCard alone, with no app or screen started: each test builds cards from
 * their numbers (0 to 51, or -1) and checks what the card reports about itself. The four tests
 * share no state and can run in any order. Together they fix the face text, suit, add value,
 * points and equality that the game tests rely on.
 */
package com.pellavan.cassy;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The card rules the game rests on: face, suit, value, points, the face-down card, equality. */
public class SinoCardTest {

    @Test
    public void faceSuitAndValueComeFromTheCardNumber() {
        SinoCard tenOfDiamonds = new SinoCard(SinoCard.CARD_NUMBER_DIAMONDS_10);
        assertEquals("10", tenOfDiamonds.faceToString());
        assertEquals(1, tenOfDiamonds.getSuit());
        assertEquals(10, tenOfDiamonds.getAddValue());
        SinoCard kingOfSpades = new SinoCard(SinoCard.CARD_NUMBER_KING_OF_SPADES);
        assertEquals("K", kingOfSpades.faceToString());
        assertEquals(13, kingOfSpades.getAddValue());
        assertTrue(kingOfSpades.isSpade());
        assertEquals("J", new SinoCard(SinoCard.CARD_NUMBER_JACK_OF_CLUBS).faceToString());
        assertEquals(2, new SinoCard(SinoCard.CARD_NUMBER_SEVEN_OF_HEARTS).getSuit());
    }

    @Test
    public void onlyTheScoringCardsHavePoints() {
        int total = 0;
        // Over the whole deck the points add to 7: the ten of diamonds' 2, the two of spades' 1
        // and the four aces at 1 each (2 + 1 + 4).
        for (int n = 0; n < 52; n++) total += new SinoCard(n).getPointValue();
        assertEquals(7, total);
        assertEquals(2, new SinoCard(SinoCard.CARD_NUMBER_DIAMONDS_10).getPointValue());
        assertEquals(1, new SinoCard(SinoCard.CARD_NUMBER_SPADES_2).getPointValue());
        for (int ace : new int[] {SinoCard.CARD_NUMBER_ACE_CLUBS, SinoCard.CARD_NUMBER_ACE_DIAMONDS,
                SinoCard.CARD_NUMBER_ACE_HEARTS, SinoCard.CARD_NUMBER_ACE_SPADES}) {
            assertTrue(new SinoCard(ace).isAce());
            assertEquals(1, new SinoCard(ace).getPointValue());
        }
        // Card 22 is also a ten, yet it scores nothing, so the 2 points belong to the ten of
        // diamonds only.
        assertEquals(0, new SinoCard(22).getPointValue()); // ten of hearts
    }

    @Test
    public void theFaceDownCardHasNoFaceOrPoints() {
        // The number -1 still builds a card, but one that scores no points and counts as no spade.
        SinoCard faceDown = new SinoCard(-1);
        assertEquals("", faceDown.faceToString());
        assertEquals(0, faceDown.getPointValue());
        assertFalse(faceDown.isSpade());
    }

    @Test
    public void cardsAreEqualByNumberInListsAndSets() {
        List<SinoCard> hand = new ArrayList<>();
        hand.add(new SinoCard(SinoCard.CARD_NUMBER_ACE_SPADES));
        // List.contains goes through equals, so a new card with the same number matches the one in
        // the hand.
        assertTrue(hand.contains(new SinoCard(SinoCard.CARD_NUMBER_ACE_SPADES)));
        assertFalse(hand.contains(new SinoCard(SinoCard.CARD_NUMBER_ACE_CLUBS)));
        Set<SinoCard> seen = new HashSet<>();
        seen.add(new SinoCard(5));
        // HashSet.add returns false here because an equal card is already held, which needs equals
        // and hashCode to agree.
        assertFalse(seen.add(new SinoCard(5)));
        assertTrue(new SinoCard(5).equals(new SinoCard(5)));
    }
}
