package com.pellavan.cassy;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.widget.CardView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import static com.pellavan.cassy.GoogleMatchUtils.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Single player against the bot ("Sinobot"), played through the game screen: cards are dragged
 * from the hand onto the piles and the ButtonBar's buttons are clicked, while the bot plays its
 * turns on its own thread. Card numbers: face n % 13 (0 ace .. 9 ten, 10-12 jack, queen, king),
 * suit n % 4 (0 clubs, 1 diamonds, 2 hearts, 3 spades).
 */
public class SinglePlayerTest extends AppTest {
    // In a bot match the bot is player 1 of the match data and the user player 2.
    private static final int BOT = 0, ME = 1;

    @Test
    public void wholeGameFromTheLoginScreen() throws Exception {
        // The deck's shuffle is seeded, so each run deals the same game: with other deals the
        // nine piles can fill up with no move left for either player.
        Field shuffle = Collections.class.getDeclaredField("r");
        shuffle.setAccessible(true);
        shuffle.set(null, new Random(1));
        start();
        click(activity.findViewById(R.id.singlePlayerButton));
        List<Integer> handSizes = new ArrayList<>();
        List<String> roundDialogs = new ArrayList<>();
        boolean newRound = false;
        for (int step = 0; step < 2000 && !gameOver(); step++) {
            settle(500);
            TextView ok = game().getCoverLayout().findViewById(R.id.okButton);
            if (ok != null && ok.isShown() && ok.getText().toString().equals("Start next round")) {
                String myScore = text(R.id.myScore);
                roundDialogs.add(text(R.id.resultRoundText));
                click(ok);
                awaitMyMove();
                // Scores carry over into the new round, which starts with empty tricks and 6 cards.
                assertEquals(myScore, game().getCurrentPlayerScoreTV().getText().toString());
                newRound = true;
            }
            if (myMove()) {
                if (newRound) {
                    assertEquals(0, game().getCurrentSinoPlayer().getTricks().size());
                    assertEquals(6, game().getCurrentSinoPlayer().getHand().size());
                    newRound = false;
                }
                handSizes.add(game().getCurrentSinoPlayer().getHand().size());
                playATurn();
            }
        }
        assertTrue("the game ended, not at " + game().getTurnCounter() + " " + game().isMyTurn() + " " + game().getTurnState()
                + " " + game().getSequence() + " " + game().getCoverLayout().getVisibility(), gameOver());
        assertEquals(6, (int) handSizes.get(0));
        assertTrue("a later deal of 5", handSizes.toString().contains("1, 5"));
        assertTrue(roundDialogs.isEmpty() || roundDialogs.get(0).equals("Round 1\nResults"));
        int mine = Integer.parseInt(text(R.id.myScore)), theirs = Integer.parseInt(text(R.id.oppScore));
        assertTrue(Math.max(mine, theirs) >= 11);
        assertEquals(mine > theirs, shown(R.id.myCrown));
        assertEquals(mine < theirs, shown(R.id.oppCrown));
        assertEquals(FirebaseMatch.MATCH_STATUS_COMPLETED, DatabaseHelper.getMatch(activity, "Sinobot").getStatus());
    }

    /** Round 2 ends on the bot's last card: the board goes to it as the last collector, then 6 each from a new deck. */
    @Test
    public void roundEndsOnTheBotsTurnAndTheNextIsDealt() {
        start();
        offline();                      // the bot game's next round needs no network
        String[] data = matchData();
        pile(data, 0, 32);              // seven of clubs, taken by the bot's seven of hearts
        pile(data, 1, 0);               // ace of clubs, left on the board
        data[MATCH_DATA_P1_HAND + BOT] = cards(6);
        data[MATCH_DATA_P1_TRICKS + ME] = cards(27);
        data[MATCH_DATA_P1_SCORE + BOT] = data[MATCH_DATA_P1_SCORE + ME] = "5";
        store(data, 104);
        click(activity.findViewById(R.id.singlePlayerButton));

        awaitCover();
        assertEquals("Round 2\nResults", text(R.id.resultRoundText));
        assertEquals("+1", text(R.id.resultOppAces));
        assertEquals("+0", text(R.id.resultMyAces));
        assertEquals("6", text(R.id.myScore));
        assertEquals("6", text(R.id.oppScore));
        click(game().getCoverLayout().findViewById(R.id.okButton));

        awaitMyMove();
        assertEquals(107, game().getTurnCounter());
        assertEquals(6, game().getCurrentSinoPlayer().getHand().size());
        assertEquals(5, game().getOpponent().getHand().size());
        assertEquals(40, game().getDeck().size());
        assertEquals("6", game().getCurrentPlayerScoreTV().getText().toString());
        assertEquals("6", game().getOpponentScoreTV().getText().toString());
    }

    /** After a build the hand no longer holds the card just played, so it can't back a second pile. */
    @Test
    public void buildNeedsTheValueInHand() {
        start();
        String[] data = matchData();
        pile(data, 0, 3);               // four
        pile(data, 1, 1);               // two
        pile(data, 2, 0);               // ace
        data[MATCH_DATA_P1_HAND + ME] = cards(2, 6);   // three, seven
        data[MATCH_DATA_P1_HAND + BOT] = cards(12, 11);
        opponentPlayed(data, 25, 8);
        store(data, 25);
        click(activity.findViewById(R.id.singlePlayerButton));
        awaitMyMove();

        drag(handCard(2), pile(0));
        assertTrue(bar().makeBtn.isShown());
        assertEquals("Build 7's", bar().makeBtn.getText().toString());
        drag(pile(2).getChildAt(0), pile(1));
        assertFalse(bar().makeBtn.isShown());
        assertEquals("You do not have a Three", bar().textView.getText().toString());
    }

    /** A stack, then a build onto the same value, then one collect of both piles. */
    @Test
    public void stackBuildAndCollectAreAccepted() {
        start();
        String[] data = matchData();
        pile(data, 0, 26, 14, 42, 19);  // ace, two, four, seven: a pile of 7
        pile(data, 1, 0, 1, 40);        // ace, two, two: 5
        data[MATCH_DATA_P1_HAND + ME] = cards(6, 32, 27);  // sevens of hearts and clubs, two of spades
        data[MATCH_DATA_P1_HAND + BOT] = cards(12, 11);
        opponentPlayed(data, 25, 8);
        store(data, 25);
        click(activity.findViewById(R.id.singlePlayerButton));

        awaitMyMove();
        drag(handCard(6), pile(0));
        assertTrue(bar().collectBtn.isShown());
        click(bar().stackBtn);
        awaitMyMove();
        assertEquals(27, game().getTurnCounter());
        assertEquals(0, game().getCurrentSinoPlayer().getMustCollect().getPileNumber());

        drag(handCard(27), pile(1));
        assertEquals("Build 7's", bar().makeBtn.getText().toString());
        click(bar().makeBtn);
        awaitMyMove();
        assertEquals(7, game().getPileViews()[1].getValue());

        drag(handCard(32), pile(0));
        assertFalse(bar().stackBtn.isShown());
        click(bar().collectBtn);
        for (int i = 0; i < 10 && game().getTurnCounter() == 29; i++) settle(500);
        assertEquals(30, game().getTurnCounter());
        assertEquals(10, game().getCurrentSinoPlayer().getTricks().size());
        assertTrue(game().getPileViews()[0].isEmpty());
        assertTrue(game().getPileViews()[1].isEmpty());
    }

    /** A lone card of the value the bot has to collect is the user's for a touch. */
    @Test
    public void sinoTakesALoneCardOfTheBotsPile() {
        start();
        String[] data = matchData();
        pile(data, 0, 45, 19);          // the bot's stack of sevens
        pile(data, 1, 6);               // a lone seven
        data[MATCH_DATA_P1_MUST_COLLECT + BOT] = "0,";
        data[MATCH_DATA_P1_HAND + BOT] = cards(32, 11);
        data[MATCH_DATA_P1_HAND + ME] = cards(12, 51);
        opponentPlayed(data, 25, 8);
        store(data, 25);
        click(activity.findViewById(R.id.singlePlayerButton));
        awaitMyMove();

        touch(pile(1).getChildAt(0));
        assertEquals(activity.getString(R.string.sino), bar().textView.getText().toString());
        drag(handCard(12), pile(2));
        click(bar().playBtn);
        awaitMyMove();
        assertEquals(1, game().getCurrentSinoPlayer().getSinos());
        assertTrue(game().getCurrentSinoPlayer().getTricks().contains(new SinoCard(6)));
    }

    /** The last collect of round 3 wins 17 to 13 before signing in, with all aces and spades. */
    @Test
    public void gameEndsWithTheWinnerByScore() {
        start();
        String[] data = matchData();
        pile(data, 0, 13);              // ace of diamonds
        data[MATCH_DATA_P1_HAND + ME] = cards(39);     // ace of spades
        data[MATCH_DATA_P1_TRICKS + ME] = cards(0, 26, 3, 7, 11, 15, 19, 23, 27, 31, 35, 43, 47, 51);
        data[MATCH_DATA_P1_TRICKS + BOT] = cards(9);
        data[MATCH_DATA_P1_SCORE + BOT] = data[MATCH_DATA_P1_SCORE + ME] = "11";
        opponentPlayed(data, 25, 8);
        store(data, 157);
        click(activity.findViewById(R.id.singlePlayerButton));
        awaitMyMove();

        drag(handCard(39), pile(0));
        click(bar().collectBtn);
        awaitCover();
        assertEquals("Round 3\nResults", text(R.id.resultRoundText));
        assertEquals("17", text(R.id.myScore));
        assertEquals("13", text(R.id.oppScore));
        assertEquals("+4", text(R.id.resultMyAces));
        assertTrue(shown(R.id.myCrown));
        assertFalse(shown(R.id.oppCrown));
        assertFalse(shown(R.id.okButton));
        assertEquals(FirebaseMatch.MATCH_STATUS_COMPLETED, DatabaseHelper.getMatch(activity, "Sinobot").getStatus());
    }

    /** Started again after a finished game, the same button deals a new one. */
    @Test
    public void aSecondGameIsDealtAfterTheFirstEnds() {
        gameEndsWithTheWinnerByScore();
        closeActivities();
        start();
        click(activity.findViewById(R.id.singlePlayerButton));
        awaitMyMove();

        assertEquals(6, game().getCurrentSinoPlayer().getHand().size());
        assertEquals("0", game().getCurrentPlayerScoreTV().getText().toString());
        assertEquals("0", game().getOpponentScoreTV().getText().toString());
    }

    /** Before signing in, a Sino on the last turn still ends the game, with no achievement to earn. */
    @Test
    public void aSinoOnTheLastTurnBeforeSigningIn() {
        start();
        String[] data = matchData();
        pile(data, 0, 13);              // ace of diamonds
        pile(data, 1, 32, 45);          // the bot's stack of sevens
        pile(data, 2, 6);               // a lone seven
        data[MATCH_DATA_P1_MUST_COLLECT + BOT] = "1,";
        data[MATCH_DATA_P1_HAND + ME] = cards(39);
        data[MATCH_DATA_P1_TRICKS + ME] = cards(0, 26, 3, 7, 11, 15, 19, 23, 27, 31, 35, 43, 47, 51);
        data[MATCH_DATA_P1_SCORE + BOT] = data[MATCH_DATA_P1_SCORE + ME] = "11";
        opponentPlayed(data, 25, 8);
        store(data, 157);
        click(activity.findViewById(R.id.singlePlayerButton));
        awaitMyMove();

        touch(pile(2).getChildAt(0));
        drag(handCard(39), pile(0));
        click(bar().collectBtn);
        awaitCover();
        assertEquals(1, game().getCurrentSinoPlayer().getSinos());
        assertTrue(shown(R.id.myCrown));
    }

    /** Signed in, the bot's last card of round 2 takes it past 11 and it wins. */
    @Test
    public void signedInTheBotCanWin() {
        signIn(newAccount(), "Sam Player");
        String[] data = matchData();
        pile(data, 0, 32);
        data[MATCH_DATA_P1_HAND + BOT] = cards(6);
        data[MATCH_DATA_P1_TRICKS + BOT] = cards(9);
        data[MATCH_DATA_P1_SCORE + BOT] = "10";
        data[MATCH_DATA_P1_SCORE + ME] = "3";
        store(data, 104);
        activity.launchGame("Sinobot");
        idle();

        awaitCover();
        assertEquals("3", text(R.id.myScore));
        assertEquals("12", text(R.id.oppScore));
        assertTrue(shown(R.id.oppCrown));
        assertFalse(shown(R.id.myCrown));
    }

    /** Pillager, for seven cards or more in one collect, is written and shown once and pays each time. */
    @Test
    public void aRepeatableAchievementIsPaidAgain() {
        String me = "F" + newAccount();
        signIn(me.substring(1), "Sam Player");
        String[] data = matchData();
        pile(data, 0, 26, 14, 42, 19, 6, 45);   // six cards that make sevens
        pile(data, 1, 2, 4, 33, 46, 15, 17);    // six cards that make eights
        data[MATCH_DATA_P1_HAND + ME] = cards(32, 20, 21);
        data[MATCH_DATA_P1_HAND + BOT] = cards(12, 11);
        opponentPlayed(data, 25, 8);
        store(data, 25);
        activity.launchGame("Sinobot");
        awaitMyMove();

        drag(handCard(32), pile(0));
        click(bar().collectBtn);
        settle(1000);
        assertEquals(true, read("players/" + me + "/achievements/Pillager"));
        assertEquals("Pillager", ((TextView) activity.getAchievementToast().findViewById(R.id.achievementName)).getText().toString());
        awaitMyMove();
        long points = (Long) read("players/" + me + "/profile/points");

        drag(handCard(20), pile(1));
        click(bar().collectBtn);
        settle(1000);
        assertEquals(points + 25, (long) (Long) read("players/" + me + "/profile/points"));
    }

    /** With a pile of sevens to collect, the bot takes it rather than laying down a pair of aces. */
    @Test
    public void botCollectsThePileItHasToCollect() {
        start();
        String[] data = matchData();
        pile(data, 0, 45, 19);          // the bot's stack of sevens
        data[MATCH_DATA_P1_MUST_COLLECT + BOT] = "0,";
        data[MATCH_DATA_P1_HAND + BOT] = cards(6, 0, 13);
        data[MATCH_DATA_P1_HAND + ME] = cards(12, 11);
        store(data, 26);
        click(activity.findViewById(R.id.singlePlayerButton));
        awaitMyMove();

        assertEquals(3, game().getOpponent().getTricks().size());
        assertNull(game().getOpponent().getMustCollect());
        assertEquals(cards(0, 13), cards(game().getOpponent().getHand()));
    }

    /**
     * With its nines to collect, a nine in hand and lone cards to build nines and eights with, the
     * bot weighs moves that join several piles to the one it must collect, and still takes its turn.
     */
    @Test
    public void botPlaysItsMustCollectTurn() {
        start();
        String[] data = matchData();
        pile(data, 0, 8, 21);           // the bot's stack of nines
        pile(data, 1, 39);              // ace + eight, four + five: nines; ace + seven: an eight
        pile(data, 2, 20);
        pile(data, 3, 19);
        pile(data, 4, 3);
        pile(data, 5, 4);
        data[MATCH_DATA_P1_MUST_COLLECT + BOT] = "0,";
        data[MATCH_DATA_P1_HAND + BOT] = cards(34, 46, 48);
        data[MATCH_DATA_P1_HAND + ME] = cards(1, 12, 14);
        store(data, 16);
        click(activity.findViewById(R.id.singlePlayerButton));
        awaitMyMove();

        // Ace onto the eight and five onto the four join the nines, which the bot's nine takes.
        assertEquals(cards(20, 39, 3, 4, 8, 21, 34), cards(game().getOpponent().getTricks()));
        assertEquals(cards(46, 48), cards(game().getOpponent().getHand()));
        assertNull(game().getOpponent().getMustCollect());
    }

    /** A turn plays one card from the hand: with two sevens the bot stacks one and keeps the other. */
    @Test
    public void botStacksOneOfTwoCardsOfItsPilesValue() {
        start();
        String[] data = matchData();
        pile(data, 0, 3, 2);            // the bot's build of seven
        pile(data, 1, 32);              // a lone seven
        data[MATCH_DATA_P1_MUST_COLLECT + BOT] = "0,";
        data[MATCH_DATA_P1_HAND + BOT] = cards(6, 19, 0);
        data[MATCH_DATA_P1_HAND + ME] = cards(12, 11, 10);
        store(data, 26);
        click(activity.findViewById(R.id.singlePlayerButton));
        awaitMyMove();

        assertEquals(cards(19, 0), cards(game().getOpponent().getHand()));
        assertEquals(cards(3, 2, 32, 6), cards(pile(0).getCards()));
        assertEquals(0, game().getOpponent().getMustCollect().getPileNumber());
    }

    /** "Play Sinobot offline" needs no network: with none, the game is dealt and a turn is played all the same. */
    @Test
    public void theBotGameIsPlayedWithoutANetwork() {
        start();
        offline();
        click(activity.findViewById(R.id.singlePlayerButton));
        awaitMyMove();

        assertEquals(6, game().getCurrentSinoPlayer().getHand().size());
        int turn = game().getTurnCounter();
        playATurn();
        awaitMyMove();
        assertEquals(turn + 2, game().getTurnCounter());
        assertEquals(5, game().getCurrentSinoPlayer().getHand().size());
    }

    /** On a tablet the game screen stores the piles' rows below the board's top, where drags place them. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void onATabletPilesAreStoredWithTheBoardsOffset() {
        start();
        click(activity.findViewById(R.id.singlePlayerButton));
        awaitMyMove();

        assertTrue(game().board.getY() > 0);
        assertEquals(game().board.getY() + pile(3).getY(), SharedPrefs.getPileViewCoordinate(activity, pile(3).getYSharedPref()), 0.5);
    }

    /**
     * Late in a round the deck is dealt out, and the resumed game keeps it so. The user's pile of
     * sevens glows; the other piles' cards, and its own once the glow stops, are white cards again.
     */
    @Test
    public void aResumedGameKeepsItsDealtOutDeckAndItsCards() {
        start();
        String[] data = matchData();    // its deck is "-1", dealt out
        pile(data, 0, 45, 19);          // the user's stack of sevens
        pile(data, 1, 12);
        data[MATCH_DATA_P1_MUST_COLLECT + ME] = "0,";
        data[MATCH_DATA_P1_HAND + ME] = cards(32, 11);
        data[MATCH_DATA_P1_HAND + BOT] = cards(10);
        opponentPlayed(data, 25, 8);
        store(data, 47);
        click(activity.findViewById(R.id.singlePlayerButton));
        awaitMyMove();
        idleFor(1500);

        assertEquals(0, game().getDeck().size());
        CardView glowing = (CardView) pile(0).getChildAt(0), plain = (CardView) pile(1).getChildAt(0);
        pile(0).setGlow(false);
        for (CardView card : new CardView[] {glowing, plain}) {
            assertFalse(card.getBackground() instanceof ColorDrawable);
            assertEquals(activity.getColor(R.color.md_white_1000), card.getCardBackgroundColor().getDefaultColor());
        }
    }

    // --- the game screen

    private SinglePlayerFragment game() {
        return (SinglePlayerFragment) activity.getGameFragment();
    }

    private ButtonBar bar() {
        return game().getButtonBar();
    }

    private PileView pile(int number) {
        return game().getPileViews()[number];
    }

    private View handCard(int cardNumber) {
        HandView hand = game().getHandView();
        for (int i = 0; i < hand.getChildCount(); i++) {
            if (((SinoCard) hand.getChildAt(i).getTag()).getCardNumber() == cardNumber) return hand.getChildAt(i);
        }
        throw new AssertionError("card " + cardNumber + " is not in the hand");
    }

    private String text(int id) {
        return ((TextView) game().getCoverLayout().findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return game().getCoverLayout().findViewById(id).isShown();
    }

    private boolean myMove() {
        GameFragment g = game();
        return g != null && g.isMyTurn() && g.getTurnState() == GameFragment.TurnState.PREMOVE && !g.buttonClicked
                && g.getCoverLayout().getVisibility() != View.VISIBLE && g.getSequence().isEmpty()
                && g.getHandView().getChildCount() == g.getCurrentSinoPlayer().getHand().size();
    }

    private boolean gameOver() {
        return game() != null && game().getStatus() == FirebaseMatch.MATCH_STATUS_COMPLETED
                && game().getCoverLayout().findViewById(R.id.myCrown) != null;
    }

    private void awaitMyMove() {
        for (int i = 0; i < 80 && !myMove(); i++) settle(500);
        GameFragment g = game();
        assertTrue("the user's turn " + (g == null ? null : g.getTurnCounter() + " " + g.isMyTurn() + " " + g.getTurnState() + " " + g.buttonClicked + " "
                + g.getCoverLayout().getVisibility() + " " + g.getSequence() + " " + g.getHandView().getChildCount() + " " + g.getCurrentSinoPlayer()), myMove());
    }

    private void awaitCover() {
        for (int i = 0; i < 60 && game().getCoverLayout().findViewById(R.id.okButton) == null; i++) settle(500);
        assertTrue("the round's results", game().getCoverLayout().isShown());
    }

    /** A finger down on a card, as GameFragment's touch listeners receive it. */
    private void touch(View card) {
        int[] at = new int[2];
        card.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        float x = at[0] + 2, y = at[1] + card.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Drags a card by its uncovered left edge and lets go over the middle of the target pile. */
    private void drag(View card, View target) {
        int[] from = new int[2], to = new int[2];
        card.getLocationInWindow(from);
        target.getLocationInWindow(to);
        long t = SystemClock.uptimeMillis();
        float x = to[0] + target.getWidth() / 2f, y = to[1] + target.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0] + 2, from[1] + card.getHeight() / 2f, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A plain player: take a pile of a card's value, else build to a value still in hand, else lay a card down. */
    private void playATurn() {
        List<SinoCard> hand = new ArrayList<>(game().getCurrentSinoPlayer().getHand());
        for (SinoCard card : hand) {
            for (PileView pile : game().getPileViews()) {
                if (!pile.isEmpty() && pile.getValue() == card.getAddValue() && move(card, pile)) return;
            }
        }
        for (PileView lone : game().getPileViews()) {
            for (PileView pile : game().getPileViews()) {
                int sum = lone.size() == 1 && pile != lone && !pile.isEmpty() ? pile.getValue() + lone.get(0).getAddValue() : 0;
                for (SinoCard card : hand) {
                    if (sum <= 10 && card.getAddValue() == sum && joinAndCollect(lone, pile, card)) return;
                }
            }
        }
        for (SinoCard card : hand) {
            for (PileView pile : game().getPileViews()) {
                int sum = pile.getValue() + card.getAddValue();
                if (!pile.isEmpty() && sum <= 10 && holds(hand, card, sum) && move(card, pile)) return;
            }
        }
        for (SinoCard card : hand) {
            for (PileView pile : game().getPileViews()) {
                if (pile.isEmpty() && move(card, pile)) return;
            }
        }
        for (SinoCard card : hand) {
            for (PileView pile : game().getPileViews()) {
                if (move(card, pile)) return;
            }
        }
        StringBuilder board = new StringBuilder();
        for (PileView pile : game().getPileViews()) board.append(encodePile(pile)).append('|');
        throw new AssertionError("no move left at " + game().getTurnCounter() + ": hand " + cards(hand) + " board " + board);
    }

    /** Moves a lone board card onto another pile to make the value of a card in hand, then collects with it. */
    private boolean joinAndCollect(PileView lone, PileView pile, SinoCard card) {
        int value = pile.getValue() + lone.get(0).getAddValue();
        drag(lone.getChildAt(0), pile);
        if (pile.getValue() == value && move(card, pile)) return true;
        if (game().getTurnState() != GameFragment.TurnState.PREMOVE || !lone.isEmpty()) {
            click(bar().findViewById(R.id.replayIcon));
            awaitMyMove();
        }
        return false;
    }

    private static boolean holds(List<SinoCard> hand, SinoCard played, int value) {
        for (SinoCard card : hand) if (card != played && card.getAddValue() == value) return true;
        return false;
    }

    /** Drops the card on the pile and clicks what the ButtonBar offers; a refused drop is replayed. */
    private boolean move(SinoCard card, PileView pile) {
        drag(handCard(card.getCardNumber()), pile);
        for (TextView button : new TextView[] {bar().collectBtn, bar().makeBtn, bar().playBtn, bar().stackBtn}) {
            if (button.isShown()) {
                click(button);
                return true;
            }
        }
        if (bar().textView.isShown()) {
            click(bar().findViewById(R.id.replayIcon));
            awaitMyMove();
        }
        return false;
    }

    // --- a stored match, as SinglePlayerFragment loads it from SQLite

    private void store(String[] data, int turnCounter) {
        FirebaseMatch match = new FirebaseMatch(activity);
        match.setMatchData(encodedMatchData(data));
        match.setTurnCounter(turnCounter);
        DatabaseHelper.updateMatch(activity, match);
    }
}
