package com.pellavan.cassy;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;


/**
 * Plays both sides of an online match in one process: each player signs in on the login screen,
 * acts on the screen and signs out, and sees only what the app reads from the database.
 */
public abstract class OnlineTest extends RealViewAnimationsTest {

    /** A Facebook account that plays. */
    protected static class Player {
        final String facebookId;
        final String name;

        Player(String name) {
            this.facebookId = newAccount();
            this.name = name;
        }

        String id() {
            return "F" + facebookId;
        }
    }

    /** Signs a new player in for the first time and out again, so that others can find it. */
    protected Player register(String name) {
        Player player = new Player(name);
        as(player);
        signOut();
        return player;
    }

    /** Signs the player in on the login screen; friends are its Facebook friends. */
    protected void as(Player player, Player... friends) {
        List<String> ids = new ArrayList<>();
        for (Player friend : friends) ids.add(friend.facebookId);
        account(player.facebookId, player.name, ids.isEmpty() ? null : String.join(",", ids));
        // The last player's phone is put away: its screens and their animations stop.
        closeActivities();
        start();
        click(activity.findViewById(R.id.facebookLoginButton));
        idleFor(2000);
    }

    protected static Object gameData(FirebaseMatch match, String child) {
        return read("matches/" + match.getMatchId() + "/gameData/" + child);
    }

    protected static Object profile(Player player, String child) {
        return read("players/" + player.id() + "/profile/" + child);
    }

    /** Opens the Friends tile and taps the first friend listed, which opens the wager dialog. */
    protected void challengeFromFriends() {
        click(activity.findViewById(R.id.inviteFriendsLayout));
        idleFor(1000);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
    }

    /** The amount the open wager dialog offers. */
    protected static String wager() {
        return ((TextView) dialog().findViewById(R.id.amountTV)).getText().toString();
    }

    /** Presses the wager dialog's plus button the given times, then its yes button. */
    protected void bet(int pluses) {
        for (int i = 0; i < pluses; i++) click(dialog().findViewById(R.id.plusTV));
        click(dialog().findViewById(R.id.yesButton));
        settle(12000);
    }

    /** The match rows listed in one of the menu's match layouts. */
    protected List<MatchView> rows(int layoutId) {
        ViewGroup layout = (ViewGroup) activity.findViewById(layoutId);
        List<MatchView> rows = new ArrayList<>();
        for (int i = 1; i < layout.getChildCount(); i++) rows.add((MatchView) layout.getChildAt(i));
        return rows;
    }

    protected MatchView row(int layoutId) {
        List<MatchView> rows = rows(layoutId);
        return rows.isEmpty() ? null : rows.get(0);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps a match row and lets whatever it opens settle. */
    protected void open(MatchView row) {
        click(row.getChildAt(0));
        settle(12000);
    }

    /** Taps the first invitation and accepts it in the response dialog. */
    protected void accept() {
        open(row(R.id.invitationsLayout));
        click(dialog().findViewById(R.id.yesButton));
        settle(12000);
    }

    protected GameFragment game() {
        return (GameFragment) fragment(MainMenuActivity.GAME_FRAGMENT);
    }

    protected View gameView(int id) {
        return game().getView().findViewById(id);
    }

    /** The match this player has in memory (each test's players share one match at a time). */
    protected FirebaseMatch match() {
        return activity.getActiveMatch() != null ? activity.getActiveMatch()
                : activity.getFirebaseMatches().values().iterator().next();
    }

    /** Drags the view of a card onto the pile, as a finger does. */
    protected void drag(View card, PileView pile) {
        View frame = gameView(R.id.background);
        View board = gameView(R.id.board);
        float x = board.getLeft() + pile.getLeft() + pile.getWidth() / 2f;
        float y = board.getTop() + pile.getTop() + pile.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
        settle(500);
    }

    /** The first empty pile on the board. */
    protected PileView emptyPile() {
        for (PileView pile : game().getPileViews()) if (pile.size() == 0) return pile;
        return null;
    }

    /** Drags the first card of the hand onto an empty pile: the PLAY button shows. */
    protected SinoCard dragFirstCardToEmptyPile() {
        View card = game().getHandView().getChildAt(0);
        drag(card, emptyPile());
        return (SinoCard) card.getTag();
    }

    /** Plays the first card of the hand on an empty pile and presses PLAY. */
    protected SinoCard playFirstCard() {
        SinoCard card = dragFirstCardToEmptyPile();
        click(gameView(R.id.playButton));
        settle(3000);
        return card;
    }

    /** Resigns from the game menu and confirms. */
    protected void resign() {
        click(gameView(R.id.menuToggle));
        click(gameView(R.id.resignLayout));
        click(dialog().findViewById(R.id.yesButton));
        settle(12000);
    }

    /** Back, as the device's back button. */
    protected void back() {
        activity.onBackPressed();
        idleFor(1000);
    }
}
