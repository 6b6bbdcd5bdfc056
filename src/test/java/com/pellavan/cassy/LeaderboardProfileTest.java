/*
 * Robolectric tests of the leaderboard and profile screens. They rank the signed-in player and
 * contacts by cash or by week, month and all-time records, and players with no games come last.
 * They also cover a board served from the cache, a contact whose player is missing, and a profile
 * opened from a row with head-to-head stats and a create-game button. result writes a match
 * outcome straight to the database, before or after sign-in, and rows renders the board through
 * its adapter. storedTheirLongestStreak and activeMatches read the local SQLite cache and the
 * database to check what the screens produced.
 */
package com.pellavan.cassy;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LeaderboardProfileTest extends RealViewAnimationsTest {

    /** Records a match the two played: both wagers taken, then what setWinner and setLoser record. */
    private void result(String winnerId, String loserId, long wager) {
        // Both stakes are taken before the winner gets twice the wager. With 1000, a player
        // starting at 10,000 ends at 11,000 as winner or 9,000 as loser, as the first test
        // asserts.
        FirebaseHelper.removeCash(winnerId, wager);
        FirebaseHelper.removeCash(loserId, wager);
        // Runs the removals' queued work before the cash is added back.
        idle();
        FirebaseHelper.addCash(winnerId, wager * 2);
        FirebaseHelper.incrementWins(activity, winnerId, loserId, false);
        FirebaseHelper.incrementLosses(loserId, winnerId, false);
        idle();
    }

    private ListView board() {
        return (ListView) activity.findViewById(R.id.leadeListView);
    }

    /** Each row the board draws, as "name record". */
    private List<String> rows() {
        ListView list = board();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.oppName) + " " + text(row, R.id.recordTextView));
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        // Looks under the window's decor view, so an id anywhere in the activity can be found.
        return text(activity.getWindow().getDecorView(), id);
    }

    private void openLeaderboard() {
        click(activity.findViewById(R.id.leaderImage));
        idleFor(1000);
    }

    private void tapRow(int position) {
        ListView list = board();
        // performItemClick takes the row view, its position and its id; the position doubles as
        // the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idleFor(1000);
    }

    @Test
    public void leaderboardFromTheMenuRanksContactsAndOpensAProfile() {
        String bob = otherPlayer(newAccount(), "Bob Brown", null, 0);
        String cid = otherPlayer(newAccount(), "Cid Cole", null, 0);
        // The result is recorded before Ann signs in, so her first load already sees it.
        result(bob, cid, 1000);
        signIn(newAccount(), "Ann Archer", bob.substring(1), cid.substring(1));

        openLeaderboard();

        assertTrue(fragment(MainMenuActivity.LEADERBOARD_FRAGMENT) instanceof LeaderboardFragment);
        // The cash tab is the one selected when the board opens.
        assertTrue(activity.findViewById(R.id.cashTV).isActivated());
        assertEquals(Arrays.asList("Bob B. $11,000", "Ann A. $10,000", "Cid C. $9,000"), rows());
        tapRow(0);
        assertTrue(fragment(MainMenuActivity.PROFILE_FRAGMENT) instanceof ProfileFragment);
        assertEquals("Bob B.", text(R.id.playerName));
    }

    @Test
    public void eachTabRanksByItsRecordAndPlayersWithNoGamesComeLast() {
        String bob = otherPlayer(newAccount(), "Bob Brown", null, 0);
        String cid = otherPlayer(newAccount(), "Cid Cole", null, 0);
        String dan = otherPlayer(newAccount(), "Dan Dale", null, 0);
        String annFb = newAccount();
        String ann = "F" + annFb;
        signIn(annFb, "Ann Archer", bob.substring(1), cid.substring(1), dan.substring(1));
        // Bob beats Cid and Ann, and Ann beats Cid. The records are Bob 2-0, Ann 1-1, Cid 0-2 and
        // Dan 0-0, and cash is 12,000, 10,000, 8,000 and an untouched 10,000 for Dan.
        result(bob, cid, 1000);
        result(bob, ann, 1000);
        result(ann, cid, 1000);
        openLeaderboard();

        click(activity.findViewById(R.id.weekTV));
        // The week, month and all-time tabs agree because every game was just played.
        assertEquals(Arrays.asList("Bob B. 2-0", "Ann A. 1-1", "Cid C. 0-2", "Dan D. 0-0"), rows());
        click(activity.findViewById(R.id.monthTV));
        assertEquals(Arrays.asList("Bob B. 2-0", "Ann A. 1-1", "Cid C. 0-2", "Dan D. 0-0"), rows());
        click(activity.findViewById(R.id.allTV));
        assertEquals(Arrays.asList("Bob B. 2-0", "Ann A. 1-1", "Cid C. 0-2", "Dan D. 0-0"), rows());
        click(activity.findViewById(R.id.cashTV));
        assertEquals(Arrays.asList("Bob B. $12,000", "Ann A. $10,000", "Dan D. $10,000", "Cid C. $8,000"), rows());
    }

    @Test
    public void withinTheHourTheBoardComesFromTheCacheAndRanksAPlayerWithNoMonthRecord() {
        String bob = otherPlayer(newAccount(), "Bob Brown", null, 0);
        String annFb = newAccount();
        String ann = "F" + annFb;
        signIn(annFb, "Ann Archer", bob.substring(1));
        result(bob, ann, 1000);
        openLeaderboard();
        // Leaving the board after it loaded is what makes the second visit come within the hour.
        click(activity.findViewById(R.id.homeImage));
        // Dan challenges Ann after her board was loaded; her app stores him without records
        String dan = otherPlayer(newAccount(), "Dan Dale", null, 0);
        FirebaseHelper.createMatch(dan, ann, FirebaseMatch.createMatchId(dan, ann), FirebaseMatch.TYPE_NORMAL, true, 1000, null);
        idleFor(1000);

        openLeaderboard();
        click(activity.findViewById(R.id.monthTV));

        // Dan, stored without records, still gets a row ranked as 0-0 after the players who have
        // games.
        assertEquals(Arrays.asList("Bob B. 1-0", "Ann A. 0-1", "Dan D. 0-0"), rows());
    }

    @Test
    public void aLastContactWithoutAPlayerRecordStillFinishesTheBoard() {
        String bob = otherPlayer(newAccount(), "Bob Brown", null, 0);
        String annFb = newAccount();
        signIn(annFb, "Ann Archer", bob.substring(1));
        // a contact whose player is gone, sorting after every "F" id
        FirebaseHelper.setLastSync("F" + annFb, "G" + newAccount());
        idle();

        openLeaderboard();

        // No progress dialog is left open, and only Ann and Bob are ranked, both on an untouched
        // 10,000.
        assertNull(activity.progressDialog);
        assertEquals(Arrays.asList("Ann A. $10,000", "Bob B. $10,000"), rows());
    }

    @Test
    public void profileFromTheMenuShowsMyStatsAndAnotherPlayersHeadToHead() {
        String bob = otherPlayer(newAccount(), "Bob Brown", null, 0);
        String annFb = newAccount();
        String ann = "F" + annFb;
        signIn(annFb, "Ann Archer", bob.substring(1));
        // Bob wins twice and then Ann wins once. Ann's cash goes 10,000, 9,000, 8,000, 9,000;
        // Bob's longest streak is 2 and his current one 0, while Ann's are both 1.
        result(bob, ann, 1000);
        result(bob, ann, 1000);
        result(ann, bob, 1000);
        FirebaseHelper.incrementSinos(activity, bob);
        idle();

        click(activity.findViewById(R.id.profileImage));
        idleFor(1000);

        assertEquals("Ann A.", text(R.id.playerName));
        assertEquals("$9,000", text(R.id.cashTextView));
        assertTrue(text(R.id.playingSinceTV).startsWith("Playing since "));
        assertEquals("1", text(R.id.winView));
        assertEquals("2", text(R.id.lossView));
        // On her own profile the create-game button and the head-to-head block are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.createGameButton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.h2hLayout).getVisibility());

        openLeaderboard();
        tapRow(0);

        assertEquals("Bob B.", text(R.id.playerName));
        assertEquals(Arrays.asList("0", "2", "1", "0"), Arrays.asList(stat(R.id.stat0), stat(R.id.stat1), stat(R.id.stat2), stat(R.id.stat3)));
        assertEquals(Arrays.asList("1", "1", "1"), Arrays.asList(text(R.id.myWins), text(R.id.myStreak), text(R.id.myLongest)));
        assertEquals(Arrays.asList("2", "0", "2"), Arrays.asList(text(R.id.theirWins), text(R.id.theirStreak), text(R.id.theirLongest)));
        // The head-to-head longest streak also lands in the local contactInfo table.
        assertEquals(2, storedTheirLongestStreak(bob));

        click(activity.findViewById(R.id.createGameButton));
        Dialog wager = dialog();
        click(wager.findViewById(R.id.yesButton));
        idleFor(1000);
        assertTrue(fragment(MainMenuActivity.GAME_FRAGMENT) instanceof GameFragment);
        // The new match is listed once for Bob, and the same list for Ann.
        assertEquals(1, activeMatches(bob).size());
        assertEquals(activeMatches(bob), activeMatches(ann));
    }

    private String stat(int id) {
        return text(activity.findViewById(id), R.id.statValue);
    }

    private long storedTheirLongestStreak(String playerId) {
        // Reads the first row for the player, so a row is expected to exist; the cursor is closed
        // before returning.
        Cursor cursor = new DatabaseHelper(activity).getReadableDatabase()
                .rawQuery("SELECT theirLongestStreak FROM contactInfo WHERE playerId=?", new String[]{playerId});
        cursor.moveToFirst();
        long streak = cursor.getLong(0);
        cursor.close();
        return streak;
    }

    private List<String> activeMatches(String playerId) {
        final List<String> ids = new ArrayList<>();
        // Collects the child keys of the active-matches snapshot. idle lets the listener fill the
        // list before it is returned; a cancelled read leaves the list empty.
        FirebaseHelper.getMyActiveMatches(playerId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot child : dataSnapshot.getChildren()) ids.add(child.getKey());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return ids;
    }
}
