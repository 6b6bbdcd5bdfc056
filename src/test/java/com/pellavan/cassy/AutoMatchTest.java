/*
 * Plays auto-match through the normal waiting room with two players signed in one after the other
 * on the same device, against a Firebase database shared by every test. A first player taps the
 * tile, confirms the wager and is left waiting; the next player's search takes that entry and
 * opens the match. The tests check the waiting-room entry, the order of ids in the match id, the
 * stored wager and the cash each player has after paying it, a second tap or second search while
 * waiting, and a Play tap made without network.
 */
package com.pellavan.cassy;

import android.app.Dialog;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Auto-match through the waiting room (job 8), two players played in one process. */
public class AutoMatchTest extends AppTest {

    /**
     * Relative to the app's "v1" root, which read adds itself.
     */
    private static final String WAITING = "matches/waitingRoom/normal/";

    /** Nobody waits: players that other tests left in the shared database are taken out. */
    @Before
    public void emptyWaitingRoom() {
        // getReference returns the database root, so "v1/" is added here by hand, unlike in read.
        FirebaseDatabase.getInstance().getReference().child("v1/" + WAITING).removeValue();
        idle();
    }

    private String dialogText() {
        // At 25 ms a character, 3000 ms types out at most 120 characters, enough for the messages
        // compared here.
        idleFor(3000); // the dialog types its text out
        return ((TextView) dialog().findViewById(R.id.textView)).getText().toString();
    }

    /** Taps the menu's auto-match tile and answers the confirm dialog with Play. */
    private void autoMatch() {
        click(activity.findViewById(R.id.autoMatchLayout));
        Dialog confirm = dialog();
        // The wager shown is 2,000 out of the 10,000 a new player starts with, which is where the
        // 8,000 checked later comes from.
        assertEquals("$2,000", ((TextView) confirm.findViewById(R.id.amountTV)).getText().toString());
        click(confirm.findViewById(R.id.yesButton));
        idleFor(1000);
    }

    @Test
    public void aWaitingPlayerIsMatchedWithTheNextOneAndBothPay() {
        String a = newAccount(), b = newAccount();
        signIn(a, "Ann Waits");
        autoMatch();
        assertEquals(activity.getString(R.string.searching_for_opponent_message), dialogText());
        // The waiting-room entry is keyed by the player id and also holds it as its value.
        assertEquals("F" + a, read(WAITING + "F" + a));
        signOut();

        signIn(b, "Ben Joins");
        autoMatch();

        assertNull(read(WAITING + "F" + a));
        GameFragment game = (GameFragment) fragment(MainMenuActivity.GAME_FRAGMENT);
        String matchId = game.getMatchId();
        // The id starts with the joining player's id, then the waiting one's.
        assertTrue(matchId.startsWith("F" + b + "-F" + a + "-"));
        assertTrue(game.isMatchValidated());
        // A match made from the waiting room has no invitation.
        assertNull(read("matches/" + matchId + "/gameData/invitation"));
        assertEquals(2000L, read("matches/" + matchId + "/gameData/wager"));
        assertEquals(8000L, read("players/F" + b + "/profile/cash"));
        signOut();

        signIn(a, "Ann Waits");
        idleFor(1000);
        MatchLayout theirTurn = (MatchLayout) activity.findViewById(R.id.theirTurnLayout);
        assertEquals(matchId, theirTurn.matches.get(0).getMatchId());
        // The waiting player has paid too, so both are left with 8,000.
        assertEquals(8000L, read("players/F" + a + "/profile/cash"));
    }

    @Test
    public void aPlayerAlreadyWaitingIsShownTheSearchAndNotChargedAgain() {
        String a = newAccount();
        signIn(a, "Wes Waiting");
        autoMatch();
        click(dialog().findViewById(R.id.yesButton));

        click(activity.findViewById(R.id.autoMatchLayout));

        assertEquals(activity.getString(R.string.searching_for_opponent_message), dialogText());
        // Still 8,000 after tapping again while waiting: the wager was taken only once.
        assertEquals(8000L, read("players/F" + a + "/profile/cash"));
        assertEquals("Searching...", ((TextView) activity.findViewById(R.id.autoMatchSubtext)).getText().toString());
    }

    /** Two Play dialogs from a double tap: the second search passes over Ann's own entry to Ben's. */
    @Test
    public void aSecondSearchWhileWaitingTakesTheOtherWaitingPlayer() {
        // This id keeps its "F" because the helpers below take a full player id.
        String a = newAccount(), b = "F" + newAccount();
        signIn(a, "Ann Twice");
        click(activity.findViewById(R.id.autoMatchLayout));
        Dialog first = dialog();
        click(activity.findViewById(R.id.autoMatchLayout));
        // Both dialogs are open before either is answered, as a double tap leaves them.
        Dialog second = dialog();
        click(first.findViewById(R.id.yesButton));
        idleFor(1000);
        playerOnAnotherPhone(b, "Ben Same Time");
        // The other player is put into the waiting room directly, as their own device would do.
        FirebaseHelper.joinWaitingRoom(FirebaseMatch.TYPE_NORMAL, b, null);
        idle();

        click(second.findViewById(R.id.yesButton));
        idleFor(1000);

        assertNull(read(WAITING + b));
        assertTrue(((GameFragment) fragment(MainMenuActivity.GAME_FRAGMENT)).getMatchId().startsWith("F" + a + "-" + b + "-"));
    }

    @Test
    public void withoutNetworkPlayTakesNothingAndShowsTheDialog() {
        String a = newAccount();
        signIn(a, "Nils Nonet");
        click(activity.findViewById(R.id.autoMatchLayout));
        // The network goes only after the dialog is open, so only the Play tap runs without it.
        offline();

        click(dialog().findViewById(R.id.yesButton));

        assertEquals(activity.getString(R.string.no_network_connection), dialogText());
        // The cash stays at the full 10,000 and no waiting-room entry is written.
        assertEquals(10000L, read("players/F" + a + "/profile/cash"));
        assertNull(read(WAITING + "F" + a));
    }
}
