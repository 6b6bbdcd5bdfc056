/*
 * Drives the settings screen from the main menu. The first test checks that each of the six
 * switches starts on, that one click turns it off in SharedPrefs, and that the screen still shows
 * it off after going home and back. The second test checks that turning off either new-friend
 * notifications or vibration stops the vibration a joining friend would cause. In both, a friend's
 * sign-up is written directly to the database, as another device would write it, and lastVibration
 * reads the duration Robolectric's shadow vibrator recorded.
 */
package com.pellavan.cassy;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends RealViewAnimationsTest {
    /**
     * Both the first-view check and the reopen check iterate this array, so each switch is clicked
     * exactly once.
     */
    private static final int[] SWITCHES = {R.id.moveNotificationsCheckBox, R.id.chatNotificationsCheckBox,
            R.id.inviteNotificationsCheckBox, R.id.newFriendsNotificationsCheckBox, R.id.gameSoundsCheckBox,
            R.id.vibrationsCheckBox};

    private CheckBox box(int id) {
        return (CheckBox) activity.findViewById(id);
    }

    private void openSettings() {
        click(activity.findViewById(R.id.settingsImage));
    }

    /** A Facebook friend of the player signs up on another device, as that app does. */
    private void newFriendJoins(String friendOfUserId, String name) {
        String playerId = otherPlayer(newAccount(), name, null, 0);
        // The listener does nothing; only the database write matters, which the signed-in app
        // picks up during idleFor.
        FirebaseHelper.syncFacebookPlayer(playerId, friendOfUserId, true, name, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idleFor(1000);
    }

    /**
     * Returns 0 until something vibrates, and after that it keeps the last duration.
     */
    private long lastVibration() {
        return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    @Test
    public void settingsFromTheMenuShowStoreAndKeepEachSwitch() {
        signIn(newAccount(), "Ann Archer");
        openSettings();

        assertTrue(fragment(MainMenuActivity.SETTINGS_FRAGMENT) instanceof SettingsFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.upgradeButton).getVisibility());
        for (int id : SWITCHES) {
            assertTrue(box(id).isChecked());
            click(box(id));
        }
        assertFalse(SharedPrefs.isMoveNotifyOn(activity) || SharedPrefs.isChatNotifyOn(activity)
                || SharedPrefs.isInviteNotifyOn(activity) || SharedPrefs.isFriendsNotifyOn(activity)
                || SharedPrefs.isSoundOn(activity) || SharedPrefs.isVibrateOn(activity));
        // Going home and opening settings again builds the screen anew, so the boxes reflect the
        // stored values rather than the earlier clicks.
        click(activity.findViewById(R.id.homeImage));
        openSettings();
        for (int id : SWITCHES) {
            assertFalse(box(id).isChecked());
        }
    }

    @Test
    public void switchesTurnedOffSilenceTheirReaders() {
        String userId = newAccount();
        signIn(userId, "Ann Archer");
        openSettings();

        // With new-friend notifications off, the join produces no vibration even though vibration
        // is still on.
        click(box(R.id.newFriendsNotificationsCheckBox));
        newFriendJoins(userId, "Bob Brown");
        assertEquals(0, lastVibration());

        // The 0 checks depend on order: a vibration in an earlier step would leave a nonzero value
        // behind.
        click(box(R.id.newFriendsNotificationsCheckBox));
        click(box(R.id.vibrationsCheckBox));
        newFriendJoins(userId, "Cid Cole");
        assertEquals(0, lastVibration());

        // Only with both switches on does the join vibrate, for HALF_NOTIFICATION_LENGTH.
        click(box(R.id.vibrationsCheckBox));
        newFriendJoins(userId, "Dan Dale");
        assertEquals(SinoUtils.HALF_NOTIFICATION_LENGTH, lastVibration());
    }
}
