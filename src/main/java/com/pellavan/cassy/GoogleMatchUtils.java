/*
 * Serializes a two-player card match to and from one string of 33 fields, each followed by a "$".
 * It also rebuilds a game screen from that string. startMatchString and encodeMatch fill the 33
 * slots named by the MATCH_DATA_ constants and join them through encodedMatchData, and
 * setGameFragment reads them back through the match's data array and the decode helpers. Inside a
 * field, cards and pile numbers are comma-terminated lists, and a pile adds two ";"-separated
 * parts for its parent and children. Pile numbers index the game's pile-view array, so encoder and
 * decoder must share that array's order.
 */
package com.pellavan.cassy;

import android.support.v7.widget.CardView;

import java.util.ArrayList;

public class GoogleMatchUtils {

    private static final String TAG = "GoogleMatchUtils";

    /**
     * Slots 0–8 hold the piles as they stood before the latest turn. setGameFragment draws the
     * board from these when it is the local player's turn, and in that same case also loads the
     * turn log and the animated move count.
     */
    public static final int MATCH_DATA_ORIGINAL_PILE_0 = 0;
    public static final int MATCH_DATA_ORIGINAL_PILE_1 = 1;
    public static final int MATCH_DATA_ORIGINAL_PILE_2 = 2;
    public static final int MATCH_DATA_ORIGINAL_PILE_3 = 3;
    public static final int MATCH_DATA_ORIGINAL_PILE_4 = 4;
    public static final int MATCH_DATA_ORIGINAL_PILE_5 = 5;
    public static final int MATCH_DATA_ORIGINAL_PILE_6 = 6;
    public static final int MATCH_DATA_ORIGINAL_PILE_7 = 7;
    public static final int MATCH_DATA_ORIGINAL_PILE_8 = 8;
    public static final int MATCH_DATA_TURN_LOG = 9;
    /**
     * Slots 10–18 hold the current piles. On load they become the game's original piles, and
     * encodeMatch copies those original piles back into slots 0–8, so each saved turn shifts the
     * loaded current piles into the old slots.
     */
    public static final int MATCH_DATA_PILE_0 = 10;
    public static final int MATCH_DATA_PILE_1 = 11;
    public static final int MATCH_DATA_PILE_2 = 12;
    public static final int MATCH_DATA_PILE_3 = 13;
    public static final int MATCH_DATA_PILE_4 = 14;
    public static final int MATCH_DATA_PILE_5 = 15;
    public static final int MATCH_DATA_PILE_6 = 16;
    public static final int MATCH_DATA_PILE_7 = 17;
    public static final int MATCH_DATA_PILE_8 = 18;
    public static final int MATCH_DATA_P1_SCORE = 19;
    public static final int MATCH_DATA_P2_SCORE = 20;
    public static final int MATCH_DATA_P1_HAND = 21;
    public static final int MATCH_DATA_P2_HAND = 22;
    public static final int MATCH_DATA_P1_TRICKS = 23;
    public static final int MATCH_DATA_P2_TRICKS = 24;
    public static final int MATCH_DATA_P1_MUST_COLLECT = 25;
    public static final int MATCH_DATA_P2_MUST_COLLECT = 26;
    /**
     * "0" means the first player; anything else means the second. The start string writes "-1",
     * which setGameFragment therefore reads as the second player, and encodeMatch only writes "0"
     * or "1".
     */
    public static final int MATCH_DATA_WHO_COLLECTED_LAST = 27;
    public static final int MATCH_DATA_LAST_COLLECTED_VALUE = 28;
    public static final int MATCH_DATA_LAST_CARD_PLAYED = 29;
    public static final int MATCH_DATA_DECK = 30;
    public static final int MATCH_DATA_P1_SINOS = 31;
    public static final int MATCH_DATA_P2_SINOS = 32;

    /**
     * "$" is a regex metacharacter, so decodeMatch escapes it with a backslash before splitting.
     */
    private static final String MATCH_STRING_DELIM = "$";

    /**
     * The -1 limit keeps trailing empty fields, which empty hands, piles and logs need to stay in
     * their slots. Because every field is followed by the delimiter, "a$$b$" splits into "a", "",
     * "b" and one final empty string.
     */
    public static String[] decodeMatch(String matchData) {
        return matchData.split("\\" + MATCH_STRING_DELIM, -1);
    }

    public static void setGameFragment(GameFragment game, FirebaseMatch match) {
        // An exception from a short data array or a non-numeric field lands in the catch below,
        // which calls errorInit instead of letting the exception propagate.
        try {
            game.clearBoard();

            game.setMatchId(match.getMatchId());
            game.setMatchData(match.getMatchData());
            game.setTurnCounter(match.getTurnCounter());
            game.setType(match.getType());
            game.setStatus(match.getStatus());

            // A child fragment left from earlier is removed and its reference dropped before new
            // state is drawn.
            if (game.getInnerFragment() != null) {
                game.getChildFragmentManager().beginTransaction().remove(game.getInnerFragment()).commit();
                game.setInnerFragment(null);
            }

            game.setFirebaseOpponent(match.getOpponent());
            String[] data = match.getMatchDataArray();
            boolean isMyTurn = match.isMyTurn();
            game.setMyTurn(isMyTurn);
            game.setResignerId(match.getResignerId());
            game.setSinoCaptured(false);

            FirebasePlayer p = game.mainMenuActivity.getMe(false);
            // When getMe returns null, a new FirebasePlayer(false) is used so the SinoPlayer still
            // has a player to wrap.
            if (p == null) p = new FirebasePlayer(false);
            game.setCurrentSinoPlayer(new SinoPlayer(p, game.getCurrentPlayerTextViews(), game.getCurrentPlayerImage(), game.getCurrentPlayerScoreboard()));
            game.setOpponent(new SinoPlayer(match.getOpponent(), game.getOpponentTextViews(), game.getOpponentImage(), game.getOpponentScoreboard()));

            SinoPlayer me = game.getCurrentSinoPlayer();
            SinoPlayer opp = game.getOpponent();
            SinoPlayer player1, player2;

            // player1 and player2 follow the game's player-array order, which is the order the
            // P1/P2 slots use. me and opp are used only for the text views near the end.
            player1 = game.getSinoPlayers()[0];
            player2 = game.getSinoPlayers()[1];

            String[] encodedOriginalPiles = new String[9];
            // Slots 10–18 (the current piles) become the new original piles, while slots 0–8 are
            // kept aside as the pre-turn layout.
            System.arraycopy(data, MATCH_DATA_PILE_0, encodedOriginalPiles, 0, encodedOriginalPiles.length);
            String[] unparsedOldPiles;
            unparsedOldPiles = new String[9];
            System.arraycopy(data, MATCH_DATA_ORIGINAL_PILE_0, unparsedOldPiles, 0, unparsedOldPiles.length);
            game.setOriginalPiles(encodedOriginalPiles);
            String[] pilesEncoded = encodedOriginalPiles;
            PileView[] piles = game.getPileViews();

            // On the local player's turn the board is drawn from the pre-turn piles, otherwise
            // from the current ones. The full piles array is passed so that parent and child
            // numbers resolve to views.
            for (int i = 0; i < pilesEncoded.length; i++) {
                if (isMyTurn)
                    decodePile(piles[i], unparsedOldPiles[i], piles);
                else
                    decodePile(piles[i], pilesEncoded[i], piles);
            }

            // Integer.valueOf throws on an empty or non-numeric field, and the outer catch turns
            // that into errorInit.
            player1.setOldScore(Integer.valueOf(data[MATCH_DATA_P1_SCORE]));
            player2.setOldScore(Integer.valueOf(data[MATCH_DATA_P2_SCORE]));

            player1.setSinos(Integer.valueOf(data[MATCH_DATA_P1_SINOS]));
            player2.setSinos(Integer.valueOf(data[MATCH_DATA_P2_SINOS]));

            decodeCards(player1.getHand(), data[MATCH_DATA_P1_HAND]);
            decodeCards(player2.getHand(), data[MATCH_DATA_P2_HAND]);
            decodeCards(player1.getTricks(), data[MATCH_DATA_P1_TRICKS]);
            decodeCards(player2.getTricks(), data[MATCH_DATA_P2_TRICKS]);
            // Must-collect is decoded after the piles, so the pile numbers it names point at views
            // already filled above.
            decodeMustCollect(game, player1, data[MATCH_DATA_P1_MUST_COLLECT]);
            decodeMustCollect(game, player2, data[MATCH_DATA_P2_MUST_COLLECT]);
            game.setLastCollect(data[MATCH_DATA_WHO_COLLECTED_LAST].equals("0") ? player1 : player2);
            game.setLastCollectedValue(Integer.parseInt(data[MATCH_DATA_LAST_COLLECTED_VALUE]));
            game.setLastCardPlayed(Integer.parseInt(data[MATCH_DATA_LAST_CARD_PLAYED]));
            game.setDeck(decodedDeck(data[MATCH_DATA_DECK]));
            // Text view 1 shows the score, 2 the spades count and 3 the trick count, all read from
            // the players just decoded.
            me.getTextViews()[1].setText(Integer.toString(me.getScore()));
            opp.getTextViews()[1].setText(Integer.toString(opp.getScore()));
            me.getTextViews()[2].setText(Integer.toString(me.getSpadesCount()));
            me.getTextViews()[3].setText(Integer.toString(me.getTricks().size()));
            opp.getTextViews()[2].setText(Integer.toString(opp.getSpadesCount()));
            opp.getTextViews()[3].setText(Integer.toString(opp.getTricks().size()));

            game.setTurnLog("");
            if (isMyTurn) {
                game.setTurnLog(data[MATCH_DATA_TURN_LOG]);
                // Counts the comma-separated log entries plus one, so a log "x,y" gives 3. An
                // empty log still splits into one element, giving 2.
                game.setAnimatedMoves(data[MATCH_DATA_TURN_LOG].split(",").length + 1);
            }

            game.setChatView();
            game.startTurn();
        } catch (Exception e) {
            game.errorInit();
        }
    }

    /**
     * Runs the same load sequence as the GameFragment overload, step for step, on a
     * SinglePlayerFragment. A change to one overload should be mirrored in the other.
     */
    public static void setGameFragment(SinglePlayerFragment game, FirebaseMatch match) {
        try {
            game.clearBoard();

            game.setMatchId(match.getMatchId());
            game.setMatchData(match.getMatchData());
            game.setTurnCounter(match.getTurnCounter());
            game.setType(match.getType());
            game.setStatus(match.getStatus());

            if (game.getInnerFragment() != null) {
                game.getChildFragmentManager().beginTransaction().remove(game.getInnerFragment()).commit();
                game.setInnerFragment(null);
            }

            game.setFirebaseOpponent(match.getOpponent());
            String[] data = match.getMatchDataArray();
            boolean isMyTurn = match.isMyTurn();
            game.setMyTurn(isMyTurn);
            game.setResignerId(match.getResignerId());
            game.setSinoCaptured(false);

            FirebasePlayer p = game.mainMenuActivity.getMe(false);
            if (p == null) p = new FirebasePlayer(false);
            game.setCurrentSinoPlayer(new SinoPlayer(p, game.getCurrentPlayerTextViews(), game.getCurrentPlayerImage(), game.getCurrentPlayerScoreboard()));
            game.setOpponent(new SinoPlayer(match.getOpponent(), game.getOpponentTextViews(), game.getOpponentImage(), game.getOpponentScoreboard()));

            SinoPlayer me = game.getCurrentSinoPlayer();
            SinoPlayer opp = game.getOpponent();
            SinoPlayer player1, player2;

            player1 = game.getSinoPlayers()[0];
            player2 = game.getSinoPlayers()[1];

            String[] encodedOriginalPiles = new String[9];
            System.arraycopy(data, MATCH_DATA_PILE_0, encodedOriginalPiles, 0, encodedOriginalPiles.length);
            String[] unparsedOldPiles;
            unparsedOldPiles = new String[9];
            System.arraycopy(data, MATCH_DATA_ORIGINAL_PILE_0, unparsedOldPiles, 0, unparsedOldPiles.length);
            game.setOriginalPiles(encodedOriginalPiles);
            String[] pilesEncoded = encodedOriginalPiles;
            PileView[] piles = game.getPileViews();

            for (int i = 0; i < pilesEncoded.length; i++) {
                if (isMyTurn)
                    decodePile(piles[i], unparsedOldPiles[i], piles);
                else
                    decodePile(piles[i], pilesEncoded[i], piles);
            }

            player1.setOldScore(Integer.valueOf(data[MATCH_DATA_P1_SCORE]));
            player2.setOldScore(Integer.valueOf(data[MATCH_DATA_P2_SCORE]));

            player1.setSinos(Integer.valueOf(data[MATCH_DATA_P1_SINOS]));
            player2.setSinos(Integer.valueOf(data[MATCH_DATA_P2_SINOS]));

            decodeCards(player1.getHand(), data[MATCH_DATA_P1_HAND]);
            decodeCards(player2.getHand(), data[MATCH_DATA_P2_HAND]);
            decodeCards(player1.getTricks(), data[MATCH_DATA_P1_TRICKS]);
            decodeCards(player2.getTricks(), data[MATCH_DATA_P2_TRICKS]);
            decodeMustCollect(game, player1, data[MATCH_DATA_P1_MUST_COLLECT]);
            decodeMustCollect(game, player2, data[MATCH_DATA_P2_MUST_COLLECT]);
            game.setLastCollect(data[MATCH_DATA_WHO_COLLECTED_LAST].equals("0") ? player1 : player2);
            game.setLastCollectedValue(Integer.parseInt(data[MATCH_DATA_LAST_COLLECTED_VALUE]));
            game.setLastCardPlayed(Integer.parseInt(data[MATCH_DATA_LAST_CARD_PLAYED]));
            game.setDeck(decodedDeck(data[MATCH_DATA_DECK]));
            me.getTextViews()[1].setText(Integer.toString(me.getScore()));
            opp.getTextViews()[1].setText(Integer.toString(opp.getScore()));
            me.getTextViews()[2].setText(Integer.toString(me.getSpadesCount()));
            me.getTextViews()[3].setText(Integer.toString(me.getTricks().size()));
            opp.getTextViews()[2].setText(Integer.toString(opp.getSpadesCount()));
            opp.getTextViews()[3].setText(Integer.toString(opp.getTricks().size()));

            game.setTurnLog("");
            if (isMyTurn) {
                game.setTurnLog(data[MATCH_DATA_TURN_LOG]);
                game.setAnimatedMoves(data[MATCH_DATA_TURN_LOG].split(",").length + 1);
            }

            game.setChatView();
            game.startTurn();
        } catch (Exception e) {
            game.errorInit();
        }
    }

    /**
     * Builds the 33 slots for a new match. A new deck deals with a count of 6 to two local
     * players, whose hands fill slots 21 and 22, and the rest of the deck fills slot 30. Scores
     * and sino counts get "0", the three last-action slots get "-1", and every other slot gets an
     * empty string, so piles, tricks, must-collect and the turn log all start empty.
     */
    public static String startMatchString() {
        String[] data = new String[33];
        Deck deck = new Deck(true);
        SinoPlayer p1 = new SinoPlayer("a");
        SinoPlayer p2 = new SinoPlayer("b");
        deck.deal(p1, p2, 6);

        for (int i = 0; i <= data.length - 1; i++) {

            if (i == MATCH_DATA_WHO_COLLECTED_LAST || i == MATCH_DATA_LAST_COLLECTED_VALUE || i == MATCH_DATA_LAST_CARD_PLAYED) {
                data[i] = "-1";
                continue;
            }

            if (i == MATCH_DATA_DECK) {
                data[i] = encodeDeck(deck);
                continue;
            }

            if (i == MATCH_DATA_P1_HAND) {
                data[i] = encodeCards(p1.getHand());
                continue;
            }

            if (i == MATCH_DATA_P2_HAND) {
                data[i] = encodeCards(p2.getHand());
                continue;
            }

            if (i == MATCH_DATA_P1_SCORE || i == MATCH_DATA_P2_SCORE || i == MATCH_DATA_P1_SINOS || i == MATCH_DATA_P2_SINOS) {
                data[i] = "0";
                continue;
            }

            data[i] = "";
        }

        return encodedMatchData(data);
    }

    /**
     * Writes the game's current state into the 33 slots. Slots 0–8 get the original piles set at
     * load time, and pile view i is re-encoded into slot 10+i. The remaining fields come from the
     * two players in getSinoPlayers order.
     */
    public static String encodeMatch(GameFragment game) {
        String[] data = new String[33];

        SinoPlayer p1 = game.getSinoPlayers()[0];
        SinoPlayer p2 = game.getSinoPlayers()[1];

        System.arraycopy(game.getOriginalPiles(), 0, data, 0, game.getOriginalPiles().length);

        data[MATCH_DATA_TURN_LOG] = game.getTurnLog();

        PileView[] pileViews = game.getPileViews();
        for (int i = 0; i < pileViews.length; i++) {
            data[i + MATCH_DATA_PILE_0] = encodePile(pileViews[i]);
        }

        data[MATCH_DATA_P1_SCORE] = Integer.toString(p1.getOldScore());
        data[MATCH_DATA_P2_SCORE] = Integer.toString(p2.getOldScore());
        data[MATCH_DATA_P1_HAND] = encodeCards(p1.getHand());
        data[MATCH_DATA_P2_HAND] = encodeCards(p2.getHand());
        data[MATCH_DATA_P1_TRICKS] = encodeCards(p1.getTricks());
        data[MATCH_DATA_P2_TRICKS] = encodeCards(p2.getTricks());
        data[MATCH_DATA_P1_MUST_COLLECT] = encodeMustCollect(p1.getMustCollect());
        data[MATCH_DATA_P2_MUST_COLLECT] = encodeMustCollect(p2.getMustCollect());
        // Writes "1" only when the second player collected last, so a null last collector is saved
        // as "0", the first player.
        data[MATCH_DATA_WHO_COLLECTED_LAST] = p2.equals(game.getLastCollect()) ? "1" : "0";
        data[MATCH_DATA_LAST_COLLECTED_VALUE] = Integer.toString(game.getLastCollectedValue());
        data[MATCH_DATA_LAST_CARD_PLAYED] = Integer.toString(game.getLastCardPlayed());
        data[MATCH_DATA_DECK] = encodeDeck(game.getDeck());
        data[MATCH_DATA_P1_SINOS] = Integer.toString(p1.getSinos());
        data[MATCH_DATA_P2_SINOS] = Integer.toString(p2.getSinos());

        return encodedMatchData(data);
    }

    /**
     * Each element gets a trailing "$", so n fields produce n delimiters: ["1","","2"] becomes
     * "1$$2$". String concatenation writes a null element as the text "null".
     */
    public static String encodedMatchData(String[] data) {
        String matchData = "";
        for (String s : data) {
            matchData += s + MATCH_STRING_DELIM;
        }

        return matchData;
    }

    public static String encodeDeck(Deck deck) {
        // An empty deck is written as "-1", and decodedDeck turns "-1" back into an empty deck.
        if (deck.isEmpty()) return "-1";
        // Each card number is followed by a comma, so cards 3 and 17 give "3,17,". decodedDeck
        // skips the empty last piece this leaves.
        String s = "";
        for (PlayingCard card : deck) {
            s = s + Integer.toString(card.getCardNumber()) + ",";
        }
        return s;
    }

    public static Deck decodedDeck(String deckString) {
        if (deckString.equals("-1")) return new Deck(false);

        Deck deck = new Deck(false);

        String[] parsedCards = deckString.split(",");
        for (String s : parsedCards) {
            if (s.equals(""))
                continue;
            // A piece that fails to parse is printed and dropped, so a bad entry shortens the deck
            // rather than failing the load.
            try {
                deck.add(new SinoCard(Integer.parseInt(s)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return deck;
    }

    /**
     * Writes "cards;parent;children": a pile holding 5 and 12, with parent 3 and children 1 and 4,
     * gives "5,12,;3;1,4,". With no parent and no children the last two parts are empty, as in
     * "5,;;". Both semicolons are always written, and decodePile relies on them to locate the
     * parent.
     */
    public static String encodePile(PileView pile) {
        String pileInfo = "";
        for (SinoCard c : pile.getCards()) {
            pileInfo += Integer.toString(c.getCardNumber()) + ",";
        }
        pileInfo += ";";

        if (pile.hasParent()) {
            pileInfo += Integer.toString(pile.getParentPileView().getPileNumber());
        }
        pileInfo += ";";

        if (pile.hasChildrenPileViews()) {
            for (PileView p : pile.getChildrenPileViews()) {
                pileInfo += Integer.toString(p.getPileNumber()) + ",";
            }
        }


        return pileInfo;
    }

    /**
     * Tracing "5,12,;3;1,4,": firstSemi is 5 and lastSemi is 7, so cards come from "5,12,", the
     * parent is the "3" between the semicolons, and the children "1" and "4" follow the second
     * semicolon. Cards are added to whatever the pile already holds; the pile is not cleared here.
     */
    public static void decodePile(PileView pile, String pileData, PileView[] piles) {
        String[] cards;
        String[] children;

        int firstSemi = pileData.indexOf(";");
        int lastSemi = pileData.lastIndexOf(";");

        if (firstSemi < 0) {
            cards = pileData.split(",");
        } else {
            cards = pileData.substring(0, firstSemi).split(",");
        }

        for (String s : cards) {
            if (s.equals(""))
                continue;

            SinoCard sinoCard = new SinoCard(Integer.parseInt(s));
            // The cast requires the pile's context to be a MainMenuActivity; otherwise a
            // ClassCastException ends the decode.
            CardView card = sinoCard.createCardView(((MainMenuActivity) pile.getContext()).getGameFragment());
            pile.addView(card, false);
        }

        // A string with no semicolon is read as a bare card list, with no parent or children.
        if (firstSemi < 0 || lastSemi < 0) return;

        // Adjacent semicolons (a difference of 1) mean no parent. With only one semicolon the
        // difference is 0, so the parent is skipped and children are read after that semicolon.
        if (lastSemi - firstSemi > 1) {
            String parent = pileData.substring(firstSemi + 1, lastSemi);
            pile.setParentPileView(piles[Integer.parseInt(parent)]);
        }

        children = pileData.substring(lastSemi + 1).split(",");

        for (String s : children) {
            if (s.equals(""))
                continue;

            // Child numbers index the piles array, so a number at or beyond its length throws.
            pile.getChildrenPileViews().add(piles[Integer.parseInt(s)]);
        }
    }

    public static String encodeCards(ArrayList<SinoCard> cards) {
        String s = "";
        for (PlayingCard card : cards) {
            s += Integer.toString(card.getCardNumber()) + ",";
        }

        return s;
    }

    /**
     * Appends to the given list without clearing it. An empty string adds nothing, and a
     * non-numeric piece throws to the caller.
     */
    public static void decodeCards(ArrayList<SinoCard> cards, String data) {
        String[] parsedCards = data.split(",");

        for (String s : parsedCards) {
            if (s.equals(""))
                continue;
            SinoCard card = new SinoCard(Integer.parseInt(s));
            cards.add(card);
        }
    }

    /**
     * The first number is the pile to collect, and the rest are its getChildren entries. Pile 4
     * with children 2 and 7 gives "4,2,7,", and null gives an empty string.
     */
    public static String encodeMustCollect(PileView toCollect) {
        String mustCollectString = "";

        if (toCollect != null) {
            mustCollectString = mustCollectString + Integer.toString(toCollect.getPileNumber()) + ",";
            for (PileView pile : toCollect.getChildren())
                mustCollectString = mustCollectString + Integer.toString(pile.getPileNumber()) + ",";
        }

        return mustCollectString;
    }

    /**
     * The first entry sets the player's must-collect pile, and later entries are appended to that
     * pile's getChildren list. So "4,2,7," adds views 2 and 7 to view 4 in the game's own pile
     * array. An empty string leaves must-collect unset.
     */
    public static void decodeMustCollect(GameFragment game, SinoPlayer player, String mustCollectString) {
        for (int i = 0; i < mustCollectString.split(",").length; i++) {
            String pileNumString = mustCollectString.split(",")[i];
            if (pileNumString.equals("")) continue;
            if (i == 0) {
                player.setMustCollect(game.getPileViews()[Integer.parseInt(pileNumString)]);
            } else {
                player.getMustCollect().getChildren().add(game.getPileViews()[Integer.parseInt(pileNumString)]);
            }
        }
    }



}
