/*
 * Robolectric tests of the feedback and problem-report flows. A player types a message into the
 * input dialog, opened from Settings or from the game menu. The tests then read the stored entry
 * back from the database under the admin node. An admin account reviews those entries from rows in
 * Settings: it replies to a report, marks feedback read, deletes it, or sends match data. send
 * drives whatever input dialog is open at that moment, read and sentBy look up database nodes by
 * idling the looper until a one-shot listener fires, and row finds the Settings row that shows a
 * given message.
 */
package com.pellavan.cassy;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FeedbackTest extends RealViewAnimationsTest {
    /**
     * The confirmation text shown after a send succeeds; both feedback and match-error reports are
     * checked against it.
     */
    private static final String THANK_YOU = "Your feedback was received and will be reviewed as soon as possible. Thank you.";

    /**
     * There are two overloads because View and Dialog share no findViewById supertype. Both cast
     * to TextView, so the id must name a TextView or a subclass such as EditText.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Sets the content directly rather than through key events; TextWatchers on the field still
     * see the change.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private void openSettings() {
        click(activity.findViewById(R.id.settingsImage));
    }

    /** Sends the message through the open InputDialog; gives the dialog. */
    private Dialog send(String message) {
        // Takes the dialog open at call time, so the caller must have opened the input dialog
        // first. The message is typed exactly as given, spaces included, so the trimming the tests
        // check happens in the app.
        Dialog input = dialog();
        type(input, R.id.editText, message);
        click(input.findViewById(R.id.yesButton));
        // Five seconds of looper time lets the write and the dialogs that follow it finish before
        // the caller asserts.
        idleFor(5000);
        // Returns the input dialog, not the one that follows it, so a caller can check whether it
        // closed after a send or stayed open after a rejection.
        return input;
    }

    /** The database node at the path under the app's root, as a snapshot. */
    private static DataSnapshot read(String... path) {
        // Builds the reference one child key at a time from the app's root reference; with no keys
        // it reads the root itself.
        DatabaseReference ref = FirebaseHelper.firebaseRef;
        for (String key : path) ref = ref.child(key);
        // A one-element array because the anonymous listener can only capture effectively final
        // locals; the snapshot comes out through the slot.
        final DataSnapshot[] snapshot = new DataSnapshot[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                snapshot[0] = dataSnapshot;
            }

            // A cancelled read leaves the slot null, so the caller gets null rather than an
            // exception.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Runs the queued looper work so the listener can fire before the slot is read.
        idle();
        return snapshot[0];
    }

    /** What the player sent under admin/feedback or admin/matchErrors, or null. */
    private static DataSnapshot sentBy(String playerId, String node) {
        // Returns the first child whose FROM_PLAYER value equals the id. getValue(String.class)
        // gives null for a child without that field, and playerId.equals(null) is false, so such
        // entries are passed over.
        for (DataSnapshot sent : read(FirebaseHelper.ADMIN, node).getChildren()) {
            if (playerId.equals(sent.child(FirebaseHelper.FROM_PLAYER).getValue(String.class))) return sent;
        }
        return null;
    }

    /** The review row in Settings that shows this message, or null. */
    private View row(String message) {
        // Only direct children of feedbackLayout are checked, each by an exact match on its
        // message TextView; the first match wins.
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.feedbackLayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (message.equals(text(rows.getChildAt(i), R.id.message))) return rows.getChildAt(i);
        }
        return null;
    }

    /** Signs in, then starts the app again with an admin's id stored, as an admin's device has it. */
    private void startAsAdmin() {
        // The first sign-in sets up the activity. The stored id is then replaced by the first
        // entry of Globals.admins, and start launches the app again so it reads that id.
        signIn(newAccount(), "Ann Archer");
        SharedPrefs.setMyId(activity, Globals.admins[0]);
        start();
        idleFor(1000);
        // Settings is where the review rows load for an admin.
        openSettings();
    }

    @Test
    public void feedbackFromSettingsIsWrittenAndThanked() {
        // The sender is stored as the account id with an F prefix, so sentBy searches for that
        // form.
        String userId = newAccount();
        signIn(userId, "Ann Archer");
        openSettings();
        click(activity.findViewById(R.id.feedbackView));
        assertEquals("Feedback", text(dialog(), R.id.title));

        // Spaces on both sides check that the stored message is trimmed.
        Dialog input = send("  More decks, please  ");

        // A successful send closes the input dialog and shows a second dialog with the thanks.
        assertFalse(input.isShowing());
        assertEquals(THANK_YOU, text(dialog(), R.id.textView));
        DataSnapshot sent = sentBy("F" + userId, FirebaseHelper.FEEDBACK);
        assertEquals("More decks, please", sent.child(FirebaseHelper.MESSAGE).getValue());
        // New feedback is stored with its read flag false.
        assertEquals(false, sent.child(FirebaseHelper.READ).getValue());
    }

    @Test
    public void anEmptyFeedbackMessageIsNotSent() {
        String userId = newAccount();
        signIn(userId, "Ann Archer");
        openSettings();
        click(activity.findViewById(R.id.feedbackView));

        // After trimming, a message of spaces only is empty. The dialog stays open, a toast asks
        // for a message, no progress dialog is created and nothing is written.
        Dialog input = send("   ");

        assertTrue(input.isShowing());
        assertEquals("Please provide a message", ShadowToast.getTextOfLatestToast());
        assertNull(activity.progressDialog);
        assertNull(sentBy("F" + userId, FirebaseHelper.FEEDBACK));
    }

    @Test
    public void aProblemReportFromTheGameMenuIsWrittenAndStaysSent() {
        // Bob's id without its first character, the F prefix, is passed as one of Ann's friends.
        String bob = otherPlayer(newAccount(), "Bob Brown", null, 0);
        String userId = newAccount();
        signIn(userId, "Ann Archer", bob.substring(1));
        activity.challengeFriend(bob);
        // Yes in the wager dialog starts the match; the game fragment then holds its id.
        click(dialog().findViewById(R.id.yesButton));
        idleFor(5000);
        String matchId = ((GameFragment) fragment(MainMenuActivity.GAME_FRAGMENT)).matchId;
        TextView reportText = (TextView) activity.findViewById(R.id.reportText);

        click(activity.findViewById(R.id.menuToggle));
        click(activity.findViewById(R.id.errorLayout));
        assertEquals("Report Problem", text(dialog(), R.id.title));
        send("The deal looks wrong");

        assertEquals(THANK_YOU, text(dialog(), R.id.textView));
        // The label under the menu's report item becomes Sent.
        assertEquals("Sent", reportText.getText().toString());
        DataSnapshot report = sentBy("F" + userId, FirebaseHelper.MATCH_ERRORS);
        // The report stores the id of the match being played.
        assertEquals(matchId, report.child(FirebaseHelper.MATCH_ID).getValue());
        assertEquals("The deal looks wrong", report.child(FirebaseHelper.MESSAGE).getValue());
        // Closing and reopening the menu checks that the label stays Sent rather than being reset.
        click(activity.findViewById(R.id.menuToggle));
        click(activity.findViewById(R.id.menuToggle));
        assertEquals("Sent", reportText.getText().toString());
    }

    @Test
    public void anAdminRepliesToReportsAndMarksReadOrDeletesFeedbackInSettings() {
        String bob = otherPlayer(newAccount(), "Bob Brown", null, 0);
        // Only an id is needed here for the report to point at; no match is played.
        String matchId = FirebaseMatch.createMatchId(bob, "F" + newAccount());
        // Both entries are written before the admin starts, so they are there when Settings loads
        // its rows.
        FirebaseHelper.sendFeedback(bob, "Feedback from " + bob, null);
        FirebaseHelper.sendMatchError(bob, "Report from " + bob, matchId, null);
        startAsAdmin();

        // The type label tells a match error apart from feedback.
        assertEquals("Match Error", text(row("Report from " + bob), R.id.typeTextView));
        click(row("Report from " + bob));
        type(dialog(), R.id.responseEditText, "Fixed, play on");
        // Dismissing the reply dialog stores the response under the match's admin node and sets
        // the report's read flag.
        click(dialog().findViewById(R.id.dismissButton));
        assertEquals("Fixed, play on", read(FirebaseHelper.MATCHES, matchId, FirebaseHelper.ADMIN, FirebaseHelper.MESSAGE).getValue());
        assertEquals(true, sentBy(bob, FirebaseHelper.MATCH_ERRORS).child(FirebaseHelper.READ).getValue());

        assertEquals("Feedback", text(row("Feedback from " + bob), R.id.typeTextView));
        click(row("Feedback from " + bob));
        // Mark read keeps the entry and sets its read flag. Ignore then removes the entry, so
        // sentBy finds nothing.
        click(dialog().findViewById(R.id.markReadButton));
        assertEquals(true, sentBy(bob, FirebaseHelper.FEEDBACK).child(FirebaseHelper.READ).getValue());
        click(row("Feedback from " + bob));
        click(dialog().findViewById(R.id.ignoreBtn));
        assertNull(sentBy(bob, FirebaseHelper.FEEDBACK));
    }

    @Test
    public void anUpdateTakesMatchDataOfFiveCharactersOrMore() {
        String bob = otherPlayer(newAccount(), "Bob Brown", null, 0);
        String matchId = FirebaseMatch.createMatchId(bob, "F" + newAccount());
        FirebaseHelper.sendMatchError(bob, "Report from " + bob, matchId, null);
        startAsAdmin();
        click(row("Report from " + bob));
        Dialog response = dialog();

        // Four characters is too short: the update button leaves the dialog open and writes
        // nothing under the match's admin node.
        type(response, R.id.updateMatchDataEditText, "abcd");
        click(response.findViewById(R.id.updateButton));
        assertTrue(response.isShowing());
        assertFalse(read(FirebaseHelper.MATCHES, matchId, FirebaseHelper.ADMIN).exists());

        // Five characters is accepted: the node gets action value 2 and the match data exactly as
        // typed.
        type(response, R.id.updateMatchDataEditText, "abcde");
        click(response.findViewById(R.id.updateButton));
        DataSnapshot update = read(FirebaseHelper.MATCHES, matchId, FirebaseHelper.ADMIN);
        assertEquals(2L, update.child(FirebaseHelper.ACTION).getValue());
        assertEquals("abcde", update.child(FirebaseHelper.MATCH_DATA).getValue());
    }

    @Test
    public void aPlayerWhoIsNotAnAdminSeesNoReviewRows() {
        String bob = otherPlayer(newAccount(), "Bob Brown", null, 0);
        FirebaseHelper.sendFeedback(bob, "Feedback from " + bob, null);
        signIn(newAccount(), "Ann Archer");

        openSettings();

        // Bob's feedback exists, yet the review list of a player who is not an admin stays empty.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.feedbackLayout)).getChildCount());
    }
}
