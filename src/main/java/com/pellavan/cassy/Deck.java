/*
 * A shuffled list of 52 cards, numbered 0 to 51, from which cards are dealt off the front into
 * players' hands.
 */
package com.pellavan.cassy;

import java.util.ArrayList;
import java.util.Collections;

public class Deck extends ArrayList<SinoCard> {

    public Deck(boolean startFull) {
        super();
        if (startFull) {
            for (int i = 0; i < 52; i++) {
                SinoCard newCard = new SinoCard(i);
                this.add(newCard);
            }
            Collections.shuffle(this);
        }
    }

    /**
     * Deals alternately, one card to player1 then one to player2, so it uses 2 × cardCount cards.
     * With cardCount 4, player1 receives the cards at the first, third, fifth and seventh
     * positions.
     */
    public void deal(SinoPlayer player1, SinoPlayer player2, int cardCount) {
        for (int i = 0; i < cardCount; i++) {
            SinoCard newCard = this.remove(0);
            player1.getHand().add(newCard);
            SinoCard newCard2 = this.remove(0);
            player2.getHand().add(newCard2);
        }
    }

    public void deal(SinoPlayer player, boolean firstDeal) {
        ArrayList<SinoCard> hand = player.getHand();
        // The first deal gives 6 cards and every later deal gives 5.
        int picks = firstDeal ? 6 : 5;
        for (int i = 0; i < picks; i++) {
            SinoCard newCard = this.remove(0);
            hand.add(newCard);
        }
    }
}
