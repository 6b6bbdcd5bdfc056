package com.pellavan.cassy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.pellavan.cassy.GoogleMatchUtils.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user does: from the launcher through the splash to MainMenuActivity, with the
 * stand-ins' sign-in account named by system properties. The database stand-in lives for the whole
 * test run, so each test signs in with accounts of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static int accounts;
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    protected MainMenuActivity activity;
    private NetworkInfo network;

    @Before
    public void signedOut() {
        LoginManager.getInstance().logOut();
        FirebaseAuth.getInstance().signOut();
        idle();
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        idle();
    }

    /** A Facebook user id no other test uses. */
    protected static String newAccount() {
        return "77" + (1000 + ++accounts) + System.nanoTime() % 100000;
    }

    /** Launches the app as the launcher does and follows the splash to MainMenuActivity. */
    protected MainMenuActivity start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.pellavan.cassy", StartupActivity.class.getName());
        Activity splash = track(Robolectric.buildActivity(StartupActivity.class, launcher)).setup().get();
        idleFor(2500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        activity = (MainMenuActivity) track(Robolectric.buildActivity(MainMenuActivity.class, next)).setup().get();
        idle();
        return activity;
    }

    /** Opens MainMenuActivity with the given intent, as a tap on one of the app's notifications does. */
    protected MainMenuActivity open(Intent intent) {
        activity = (MainMenuActivity) track(Robolectric.buildActivity(MainMenuActivity.class, intent)).setup().get();
        idle();
        return activity;
    }

    /** Names the Facebook account that the next sign-in uses. */
    protected static void account(String userId, String name, String friends) {
        System.setProperty("facebook.userId", userId);
        System.setProperty("facebook.name", name);
        if (friends == null) System.clearProperty("facebook.friends");
        else System.setProperty("facebook.friends", friends);
    }

    /** Starts the app and signs in with the Facebook button of the login screen. */
    protected MainMenuActivity signIn(String userId, String name) {
        account(userId, name, null);
        start();
        click(activity.findViewById(R.id.facebookLoginButton));
        idleFor(1000);
        return activity;
    }

    /** Signs in as signIn does, with an account whose Facebook friends are the given user ids. */
    protected MainMenuActivity signIn(String userId, String name, String... friendIds) {
        account(userId, name, String.join(",", friendIds));
        start();
        click(activity.findViewById(R.id.facebookLoginButton));
        idleFor(1000);
        return activity;
    }

    /**
     * Signs up a player as its app does on another device: the profile written (cash 10000, level
     * 1) and the ids registered. A null username or a 0 last access leaves those unset.
     */
    protected static String otherPlayer(String userId, String name, String username, long lastAccessed) {
        FirebasePlayer player = new FirebasePlayer();
        player.setPlayerId("F" + userId);
        player.setPrimaryAccount("F");
        player.setFacebookId(userId);
        player.setRealName(name);
        player.setUsername(username);
        player.setLastAccessed(lastAccessed);
        player.setLevel(1);
        player.setCash(10000);
        FirebaseHelper.updateUserProfile(player, null);
        FirebaseHelper.registerIds(player);
        idle();
        return player.getPlayerId();
    }

    /** Signs out through Settings' Log out. */
    protected void signOut() {
        activity.showFragment(MainMenuActivity.SETTINGS_FRAGMENT);
        idle();
        click(activity.findViewById(R.id.logOut));
        idle();
    }

    private <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        controllers.add(controller);
        return controller;
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device loses its network, as the app sees it; online() gives it back. */
    protected void offline() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    protected void online() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(network);
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The value the database holds at a path under the app's "v1" root (null when none). */
    protected static Object read(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child("v1").child(path)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        value[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        idle();
        return value[0];
    }

    /** A player whose app wrote its profile on another phone, so this phone has never seen it. */
    protected static void playerOnAnotherPhone(String playerId, String name) {
        FirebasePlayer player = new FirebasePlayer();
        player.setPlayerId(playerId);
        player.setPrimaryAccount("F");
        player.setFacebookId(playerId.substring(1));
        player.setRealName(name);
        player.setLevel(1);
        player.setCash(10000);
        FirebaseHelper.updateUserProfile(player, null);
        idle();
    }

    /** Lets the clock run, waiting at each step for the app's own threads (the bot's, the replay's) to post. */
    protected static void settle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            joinAppThreads();
            idleFor(100);
        }
        joinAppThreads();
    }

    private static void joinAppThreads() {
        Thread[] threads = new Thread[Thread.activeCount() + 8];
        for (int i = Thread.enumerate(threads) - 1; i >= 0; i--) {
            if (threads[i].getClass().getName().startsWith("com.pellavan.cassy.")) {
                try {
                    threads[i].join();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    protected Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    // --- match data, as GoogleMatchUtils encodes it

    /** An empty board at the start of a match's data. */
    protected static String[] matchData() {
        String[] data = new String[33];
        Arrays.fill(data, "");
        data[MATCH_DATA_P1_SCORE] = data[MATCH_DATA_P2_SCORE] = data[MATCH_DATA_P1_SINOS] = data[MATCH_DATA_P2_SINOS] = "0";
        data[MATCH_DATA_WHO_COLLECTED_LAST] = data[MATCH_DATA_LAST_COLLECTED_VALUE] = data[MATCH_DATA_LAST_CARD_PLAYED] = "-1";
        data[MATCH_DATA_DECK] = "-1";
        return data;
    }

    /** The pile as it stands, and as it stood when the turn began. */
    protected static void pile(String[] data, int number, int... cards) {
        data[MATCH_DATA_ORIGINAL_PILE_0 + number] = data[MATCH_DATA_PILE_0 + number] = cards(cards) + ";;";
    }

    /** The opponent's move that the player's turn replays first: its card laid on an empty pile. */
    protected static void opponentPlayed(String[] data, int card, int pile) {
        data[MATCH_DATA_TURN_LOG] = card + ":" + pile + ",";
        data[MATCH_DATA_PILE_0 + pile] = cards(card) + ";;";
    }

    protected static String cards(int... numbers) {
        StringBuilder s = new StringBuilder();
        for (int n : numbers) s.append(n).append(',');
        return s.toString();
    }

    protected static String cards(List<SinoCard> cards) {
        return encodeCards(new ArrayList<>(cards));
    }
}
