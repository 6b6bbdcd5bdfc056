/*
 * Signs Facebook accounts in and out of the real activity and checks both the menu on screen and
 * what sign-in writes to the database. It covers the new player's profile and friend links,
 * reloading a stored player, a sign-out that ends both sign-ins, refusal without network, the
 * sorting of matches into the menu's lists, levelling up and a first achievement. Every account
 * comes from newAccount, so each test starts with players the database has not seen. Several tests
 * sign one account in, sign it out and sign another in, relying on each start re-reading state
 * from the database.
 */
package com.pellavan.cassy;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in, sign out and the main menu (jobs 2, 3 and 13). */
public class SignInTest extends AppTest {

    private MeLayout meLayout() {
        return activity.getMainMenuFragment().getMeLayout();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * A null progressDialog confirms that loading has finished before the menu values are
     * compared.
     */
    private void assertMenuShows(String cash, String level) {
        assertTrue(fragment(MainMenuActivity.MAIN_MENU_FRAGMENT) instanceof MainMenuFragment);
        assertEquals(cash, text(meLayout(), R.id.amountTV));
        assertEquals(level, text(meLayout(), R.id.levelTextView));
        assertNull(activity.progressDialog);
    }

    @Test
    public void firstSignInCreatesThePlayerAndShowsTheMenu() {
        // The friend signs up first so that the new player's friend lookup finds an existing
        // player.
        String friend = newAccount();
        signIn(friend, "Fran Friend");
        signOut();

        String me = newAccount();
        account(me, "Alice Adams", friend);
        start();
        click(activity.findViewById(R.id.facebookLoginButton));
        idleFor(2000);

        assertEquals("F" + me, SharedPrefs.getMyId(activity));
        Map<?, ?> profile = (Map<?, ?>) read("players/F" + me + "/profile");
        // A new player starts at 10000 cash and level 1, and register/facebookId maps the raw
        // Facebook id to the "F"-prefixed player id.
        assertEquals(10000L, profile.get("cash"));
        assertEquals(1L, profile.get("level"));
        assertEquals("Alice Adams", profile.get("realName"));
        assertEquals(me, profile.get("facebookId"));
        assertEquals("F" + me, read("register/facebookId/" + me));
        // The friendship is written on both sides, and the friend also gets a newFriends entry for
        // the new player.
        assertEquals(true, read("players/F" + me + "/contacts/F" + friend + "/isFriend"));
        assertEquals(true, read("players/F" + friend + "/contacts/F" + me + "/isFriend"));
        assertNotNull(read("players/F" + friend + "/newFriends/F" + me));
        assertEquals(true, read("players/online/F" + me));
        assertMenuShows("$10,000", "Level 1");
    }

    @Test
    public void laterSignInLoadsTheStoredPlayerWithItsCollectedBonus() {
        String me = newAccount();
        signIn(me, "Lee Later");
        TextView bonus = meLayout().findViewById(R.id.bonusTV);
        assertEquals("Collect Bonus!", bonus.getText().toString());
        // Collecting the bonus adds 2000 (10000 to 12000) and disables the button.
        click(bonus);
        idleFor(2000);
        assertEquals(12000L, read("players/F" + me + "/profile/cash"));
        assertFalse(bonus.isEnabled());
        // The whole player node is kept so that the second sign-in can be shown to rewrite
        // nothing.
        Object stored = read("players/F" + me);
        signOut();

        signIn(me, "Lee Later");
        idleFor(2000);

        assertEquals(stored, read("players/F" + me));
        assertMenuShows("$12,000", "Level 1");
        bonus = meLayout().findViewById(R.id.bonusTV);
        assertEquals("Today's Bonus\nCollected", bonus.getText().toString());
        assertFalse(bonus.isEnabled());
    }

    @Test
    public void signOutEndsBothSignInsAndTheNextStartShowsLogin() {
        signIn(newAccount(), "Sam Signout");
        signOut();

        // Signing out finishes the activity, clears the stored id and ends both the Facebook and
        // the Firebase session, so the next start shows the login screen with no player.
        assertTrue(activity.isFinishing());
        assertEquals("", SharedPrefs.getMyId(activity));
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        start();
        assertTrue(fragment(MainMenuActivity.LOGIN_FRAGMENT) instanceof SinoLogInFragment);
        assertNull(activity.getMe(false));
    }

    @Test
    public void signInWithoutNetworkShowsTheDialogAndSignsNobodyIn() {
        String me = newAccount();
        account(me, "Nora Nonet", null);
        start();
        // The network is cut only after start, so the login screen loads first and only the button
        // press is refused.
        offline();

        click(activity.findViewById(R.id.facebookLoginButton));
        idleFor(3000);

        assertEquals(activity.getString(R.string.no_network_connection), text(dialog().getWindow().getDecorView(), R.id.textView));
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("", SharedPrefs.getMyId(activity));
        // Nothing is written for the account when sign-in fails.
        assertNull(read("players/F" + me));
        assertTrue(fragment(MainMenuActivity.LOGIN_FRAGMENT) instanceof SinoLogInFragment);
    }

    @Test
    public void matchedInvitedAndFinishedMatchesLandInTheirOwnLists() {
        String me = newAccount();
        signIn(me, "Alice Adams");
        // From here me holds the database id, with the "F" prefix, not the Facebook id.
        me = "F" + me;
        String other = "F" + newAccount();
        playerOnAnotherPhone(other, "Bob Brown");

        // The other player's app, while this one shows the menu: an auto-match, a challenge, and
        // a match that it has finished.
        String matched = other + "-" + me + "-1", invited = other + "-" + me + "-2", finished = other + "-" + me + "-3";
        FirebaseHelper.createMatch(other, me, matched, FirebaseMatch.TYPE_NORMAL, false, 0, null);
        FirebaseHelper.createMatch(other, me, invited, FirebaseMatch.TYPE_NORMAL, true, 1000, null);
        Map<String, Object> finishedData = FirebaseMatch.getMatchStartMap(finished, FirebaseMatch.TYPE_NORMAL, false, 0);
        finishedData.put("status", FirebaseMatch.MATCH_STATUS_COMPLETED);
        FirebaseHelper.firebaseRef.child("matches/" + finished + "/gameData").setValue(finishedData);
        FirebaseHelper.completeMatch(me, finished);

        // A match is listed as soon as it arrives, while its opponent is still loading.
        while (activity.getFirebaseMatches().get(matched) == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertNull(activity.getFirebaseMatches().get(matched).getOpponent());
        assertListed(R.id.theirTurnLayout, matched, "");
        idleFor(1000);

        // Once the profile loads, the opponent name appears shortened to "Bob B.".
        assertListed(R.id.theirTurnLayout, matched, "Bob B.");
        assertListed(R.id.invitationsLayout, invited, "Bob B.");
        assertListed(R.id.gameOverLayout, finished, "Bob B.");
        // Lists with no matches are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.myTurnLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.completedLayout).getVisibility());
    }

    private void assertListed(int layoutId, String matchId, String opponentName) {
        MatchLayout layout = (MatchLayout) activity.findViewById(layoutId);
        assertEquals(View.VISIBLE, layout.getVisibility());
        // Each list must hold exactly this one match, with its view placed inside that list.
        assertEquals(1, layout.matches.size());
        FirebaseMatch match = layout.matches.get(0);
        assertEquals(matchId, match.getMatchId());
        assertEquals(layout, match.getMatchView().getParent());
        assertEquals(opponentName, text(match.getMatchView(), R.id.oppName));
    }

    @Test
    public void pointsThatFillTheBarRaiseTheLevelAndPayItsBonus() {
        String me = newAccount();
        signIn(me, "Lou Levels");

        // 1000 points fill the level-1 bar: the level becomes 2, points reset to 0 and cash goes
        // from 10000 to 11000.
        FirebaseHelper.addPoints("F" + me, 1000);
        idleFor(2000);

        assertEquals(2L, read("players/F" + me + "/profile/level"));
        assertEquals(0L, read("players/F" + me + "/profile/points"));
        assertMenuShows("$11,000", "Level 2");
    }

    @Test
    public void aFriendWhoStartsPlayingCountsAsANewFriend() {
        String friend = newAccount(), me = newAccount();
        signIn(friend, "Fran Friend");
        signOut();
        account(me, "Alice Adams", friend);
        start();
        click(activity.findViewById(R.id.facebookLoginButton));
        // Alice's first sign-in makes her a new friend of Fran, and Fran sees that on her next
        // sign-in as a count of 1.
        idleFor(1000);
        signOut();

        signIn(friend, "Fran Friend");

        TextView newFriends = (TextView) activity.findViewById(R.id.newFriendsTextView);
        assertEquals(View.VISIBLE, newFriends.getVisibility());
        assertEquals("1", newFriends.getText().toString());
    }

    @Test
    public void aNewPlayersFirstAchievementIsStoredAndPaid() {
        String me = newAccount();
        signIn(me, "Ada Achiever");

        // A first achievement is stored under achievements and pays 300 points.
        activity.getMe(false).setAchievement("Ace Hunter");
        idle();

        assertEquals(true, read("players/F" + me + "/achievements/Ace Hunter"));
        assertEquals(300L, read("players/F" + me + "/profile/points"));
    }
}
