/*
 * Robolectric tests of the friends screen. It lists a player's Facebook friends along with the
 * players met in app matches, labels each by how long ago they last played, starts a challenge
 * from a row, and invites friends on Facebook. The tests also cover a list served from the cache,
 * a contact whose player record is missing, and searches by name or username. rows renders every
 * adapter row to a "name, last played, network" string so a whole list compares in one assertion.
 * Search tests wait on the wall clock, because the app's filter timers run off the looper.
 */
package com.pellavan.cassy;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InviteFriendsTest extends RealViewAnimationsTest {
    /**
     * One day in milliseconds. The long literal keeps multiples such as 30 days (2,592,000,000 ms)
     * from overflowing int, whose maximum is 2,147,483,647.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private ListView list() {
        return (ListView) activity.findViewById(R.id.listView);
    }

    /** Each row the list draws, as "name, last played, network". */
    private List<String> rows() {
        ListView list = list();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh by the adapter with no recycled view, so the result is what
            // getView produces for that position whether or not it is on screen.
            View row = list.getAdapter().getView(i, null, list);
            // Robolectric records which drawable resource created the icon: the Facebook button
            // icon reads as Facebook, the launcher icon as app, and anything else as a question
            // mark.
            int icon = shadowOf(((ImageView) row.findViewById(R.id.networkImage)).getDrawable()).getCreatedFromResId();
            rows.add(text(row, R.id.oppName) + ", " + text(row, R.id.inviteRowSubtext) + ", "
                    + (icon == R.drawable.com_facebook_button_icon_blue ? "Facebook" : icon == R.mipmap.ic_launcher ? "app" : "?"));
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void openFriends() {
        click(activity.findViewById(R.id.inviteFriendsLayout));
        idleFor(1000);
    }

    /** Taps the row, then Yes in the wager dialog; gives the id of the match the game opened. */
    private String challengeRow(int position) {
        ListView list = list();
        // performItemClick takes the row view, its position and its id; the position doubles as
        // the id here.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // A row tap opens the wager dialog, and Yes starts the match.
        click(dialog().findViewById(R.id.yesButton));
        idleFor(1000);
        return ((GameFragment) fragment(MainMenuActivity.GAME_FRAGMENT)).matchId;
    }

    /**
     * Types into the open search box. The app filters on a java.util.Timer thread after 0.8 s and
     * asks the database 2 s later; those timers run on the wall clock, which the looper does not
     * drive, so this waits at least 3.5 s (at most 30 s) until the list has that many rows.
     */
    private void search(String term, int rows) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.editText)).setText(term);
        long start = System.currentTimeMillis();
        long now = start;
        // Stops at 30 s, or once 3.5 s have passed and the count matches. If the count is right at
        // 1 s, the loop still waits until 3.5 s, so a count that matches before the filter runs
        // cannot end the wait. If the count never matches, the method returns at 30 s without
        // failing, and the caller's assertion reports the difference.
        while (now - start < 30000 && (now - start < 3500 || list().getAdapter().getCount() != rows)) {
            // Sleeping gives the timer threads time to run; idle then runs whatever they posted to
            // the main looper.
            Thread.sleep(100);
            idle();
            now = System.currentTimeMillis();
        }
    }

    @Test
    public void friendsFromTheMenuListContactsChallengeFromARowAndInviteOnFacebook() {
        long now = System.currentTimeMillis();
        String bob = otherPlayer(newAccount(), "Bob Brown", null, 0);
        // Cid three days back and Eve thirty days back produce the this-week and needs-new-games
        // labels asserted below.
        String cid = otherPlayer(newAccount(), "Cid Cole", null, now - 3 * DAY);
        String eve = otherPlayer(newAccount(), "Eve East", null, now - 30 * DAY);
        String annFb = newAccount();
        String ann = "F" + annFb;
        String dan = otherPlayer(newAccount(), "Dan Dale", null, 0);
        // Dan challenged Ann from his app, so they met in a match without being Facebook friends
        FirebaseHelper.createMatch(dan, ann, FirebaseMatch.createMatchId(dan, ann), FirebaseMatch.TYPE_NORMAL, true, 1000, null);
        // Dan is not passed as a friend, so he appears only through the match, with the app icon.
        signIn(annFb, "Ann Archer", bob.substring(1), cid.substring(1), eve.substring(1));

        openFriends();

        assertTrue(fragment(MainMenuActivity.INVITE_FRIENDS_FRAGMENT) instanceof InviteFriendsFragment);
        // Names are shortened to the first name and an initial.
        assertEquals(Arrays.asList("Bob B., Played recently, Facebook", "Cid C., Played this week, Facebook",
                "Dan D., Played recently, app", "Eve E., Needs some new games!, Facebook"), rows());
        click(activity.findViewById(R.id.inviteFriendsButton));
        AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(invite.isShowing());
        // The invite dialog's message contains a Facebook short link.
        assertTrue(shadowOf(invite).getMessage().toString().contains("https://fb.me/"));
        invite.dismiss();
        // Row 1 is Cid. The match id starts with the challenger's id and then the opponent's,
        // joined by hyphens.
        assertTrue(challengeRow(1).startsWith(ann + "-" + cid + "-"));
    }

    @Test
    public void withinTheHourTheListComesFromTheCacheWithPlayersMetSince() {
        String bob = otherPlayer(newAccount(), "Bob Brown", null, 0);
        String annFb = newAccount();
        String ann = "F" + annFb;
        signIn(annFb, "Ann Archer", bob.substring(1));
        openFriends();
        click(activity.findViewById(R.id.backButton));
        // Dan is created and meets Ann only after her list was first loaded.
        String dan = otherPlayer(newAccount(), "Dan Dale", null, 0);
        FirebaseHelper.createMatch(dan, ann, FirebaseMatch.createMatchId(dan, ann), FirebaseMatch.TYPE_NORMAL, true, 1000, null);
        idleFor(1000);

        openFriends();

        // Reopening within the hour still includes Dan alongside the cached Bob.
        assertEquals(Arrays.asList("Bob B., Played recently, Facebook", "Dan D., Played recently, app"), rows());
    }

    @Test
    public void aLastContactWithoutAPlayerRecordStillFinishesTheList() {
        String bob = otherPlayer(newAccount(), "Bob Brown", null, 0);
        String annFb = newAccount();
        signIn(annFb, "Ann Archer", bob.substring(1));
        // a contact whose player is gone, sorting after every "F" id
        FirebaseHelper.setLastSync("F" + annFb, "G" + newAccount());
        idle();

        openFriends();

        // No progress dialog is left open and the missing player is left out, so the list finished
        // loading anyway.
        assertNull(activity.progressDialog);
        assertEquals(Collections.singletonList("Bob B., Played recently, Facebook"), rows());
    }

    @Test
    public void aUsernameSearchFindsAPlayerWhoCanBeChallenged() throws InterruptedException {
        // Cid is not Ann's friend; only the username search can find him.
        String cid = otherPlayer(newAccount(), "Cid Cole", "cid.cole", 0);
        String annFb = newAccount();
        signIn(annFb, "Ann Archer");
        openFriends();
        click(activity.findViewById(R.id.searchFriends));

        search("cid.cole", 1);

        // A username hit shows the username as its name, with the app icon.
        assertEquals(Collections.singletonList("cid.cole, Played recently, app"), rows());
        assertTrue(challengeRow(0).startsWith("F" + annFb + "-" + cid + "-"));
    }

    @Test
    public void theSearchFiltersTheListOnTheMainThread() throws InterruptedException {
        String bob = otherPlayer(newAccount(), "Bob Brown", null, 0);
        String cid = otherPlayer(newAccount(), "Cid Cole", null, 0);
        signIn(newAccount(), "Ann Archer", bob.substring(1), cid.substring(1));
        openFriends();
        click(activity.findViewById(R.id.searchFriends));
        ((EditText) activity.findViewById(R.id.editText)).setText("cid");
        // the filter's timer has fired, and the list the adapter shows waits for the main looper
        Thread.sleep(2500);
        // Both friends are still listed, because the filtered list waits for the main looper.
        assertEquals(2, list().getAdapter().getCount());

        search("cid", 1);

        assertEquals(Collections.singletonList("Cid C., Played recently, Facebook"), rows());
    }

    @Test
    public void aUsernameSearchForNoOneListsNoOne() throws InterruptedException {
        String bob = otherPlayer(newAccount(), "Bob Brown", "bob.brown", 0);
        signIn(newAccount(), "Ann Archer", bob.substring(1));
        openFriends();
        click(activity.findViewById(R.id.searchFriends));

        // The list starts with Bob, who matches neither the filter nor any username, so the wait
        // ends once the count drops to 0 after 3.5 s.
        search("nobody.here", 0);

        assertEquals(Collections.emptyList(), rows());
    }
}
