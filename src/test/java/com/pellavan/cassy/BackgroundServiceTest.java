/*
 * Checks that the background service, run on its own with no activity open, turns database changes
 * aimed at this phone's player into notifications, and that tapping one opens the match. Before
 * each test the app's static notification manager field is cleared, a match is created between a
 * player from another phone and this one, only the player id is stored in preferences, and the
 * service runs once before anything changes. Each test then acts as the other player in the
 * database, runs the service again and reads what was posted. Further tests cover the active and
 * offline cases, each kind's own setting, and the boot broadcast that schedules the service.
 */
package com.pellavan.cassy;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background service and its notifications (job 21). The player signed in on this phone in
 * an earlier run of the app; now only the alarm runs the service, in a process of its own (no
 * activity of the app has listened to the database in this one).
 */
public class BackgroundServiceTest extends AppTest {

    private Context context;
    private String me, other, match;

    @Before
    public void playerSignedInEarlierAndAMatchGoesOn() throws Exception {
        // The app keeps its NotificationManager in a static field, which outlives the application
        // that Robolectric makes for each test.
        Field manager = NotificationUtils.class.getDeclaredField("notificationManager");
        manager.setAccessible(true);
        // The field is static, so Field.set is given null as its target object.
        manager.set(null, null);

        context = RuntimeEnvironment.getApplication();
        me = "F" + newAccount();
        other = "F" + newAccount();
        playerOnAnotherPhone(other, "Bob Brown");
        // The other player's id comes first and the suffix is "-1", so the invitation made later
        // with "-2" gets a different match id.
        match = other + "-" + me + "-1";
        FirebaseHelper.createMatch(other, me, match, FirebaseMatch.TYPE_NORMAL, false, 0, null);
        // Only the id is stored, as a sign-in in an earlier run would have left it; this process
        // has signed nobody in.
        SharedPrefs.setMyId(context, me);
        runService();
    }

    private static void runService() {
        // Flags 0 and start id 1; each call builds and starts a new service instance.
        Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
        idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private String onlyNotification() {
        // Exactly one notification must be posted, so a duplicate or a leftover from an earlier
        // run fails here.
        assertEquals(1, notifications().size());
        return shadowOf(notifications().get(0)).getContentText().toString();
    }

    private void otherPlaysTurn(int turn) {
        // Raising the turn counter is how the other player's move shows up here.
        FirebaseHelper.firebaseRef.child("matches/" + match + "/gameData/turnCounter").setValue(turn);
        idle();
    }

    private String otherInvites() {
        String invitation = other + "-" + me + "-2";
        FirebaseHelper.createMatch(other, me, invitation, FirebaseMatch.TYPE_NORMAL, true, 1000, null);
        idle();
        return invitation;
    }

    private void otherSendsChat() {
        FirebaseHelper.sendChat(match, new ChatMessage(match, System.currentTimeMillis(), other, "Your move!", false));
        idle();
    }

    /** Taps the notification; the stand-ins keep a sign-in only for their process, so sign in. */
    private void tap(Notification notification) {
        // The intent saved in the notification's PendingIntent opens MainMenuActivity as a tap
        // would.
        open(shadowOf(notification.contentIntent).getSavedIntent());
        // A new process has no sign-in, so the same account signs in again through the login
        // button.
        account(me.substring(1), "Alice Adams", null);
        click(activity.findViewById(R.id.facebookLoginButton));
        idleFor(1000);
    }

    private void assertGameOpen(String matchId) {
        GameFragment game = (GameFragment) fragment(MainMenuActivity.GAME_FRAGMENT);
        assertEquals(matchId, game.getMatchId());
        assertTrue(game.isMatchValidated());
    }

    @Test
    public void inTheBackgroundTurnsAndInvitationsAreNotifiedAndATapOpensTheMatch() {
        otherInvites();
        runService();
        // The other player is named with the surname cut to its initial.
        assertEquals("Bob B. challenged you to a match!", onlyNotification());

        otherPlaysTurn(1);
        runService();
        // A new run posts the turn and the earlier invitation notification no longer counts, since
        // only one remains.
        assertEquals("It's your turn with Bob B..", onlyNotification());

        tap(notifications().get(0));
        assertGameOpen(match);
    }

    @Test
    public void aChatNotificationOpensItsMatch() {
        otherSendsChat();
        runService();
        assertEquals("Bob B. sent you a message.", onlyNotification());

        tap(notifications().get(0));
        assertGameOpen(match);
    }

    @Test
    public void nothingIsPostedWhileTheAppIsActiveOrOffline() {
        otherPlaysTurn(1);

        SharedPrefs.setIsActive(context, true);
        runService();
        // One run while the app is active and one without network both post nothing.
        SharedPrefs.setIsActive(context, false);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        runService();
        assertTrue(notifications().isEmpty());

        // The turn skipped while offline is still posted once the network is back.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        runService();
        assertEquals("It's your turn with Bob B..", onlyNotification());
    }

    @Test
    public void eachKindObeysItsOwnSetting() {
        // Each setting is turned off just before its own event, so every run in this test has to
        // post nothing.
        SharedPrefs.setInviteNotifyOn(context, false);
        otherInvites();
        runService();
        assertTrue(notifications().isEmpty());

        SharedPrefs.setMoveNotifyOn(context, false);
        otherPlaysTurn(1);
        runService();
        assertTrue(notifications().isEmpty());

        SharedPrefs.setChatNotifyOn(context, false);
        otherSendsChat();
        runService();
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void theBootBroadcastSetsTheRepeatingAlarmForTheService() {
        // setPackage makes the broadcast reach only this app's receivers.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm repeats every fifteen minutes and its PendingIntent starts BackgroundService.
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.getIntervalMs());
        Intent service = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(BackgroundService.class.getName(), service.getComponent().getClassName());
    }
}
