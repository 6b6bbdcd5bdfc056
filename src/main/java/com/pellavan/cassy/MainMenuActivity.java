/*
 * Runs the whole game UI in one activity. It signs the player in through Facebook and Firebase,
 * builds the player object once a stored id and a network connection exist, and swaps fragments
 * into either one phone panel or a left and a right tablet panel. Sign-in flows from the Facebook
 * login callback or token tracker, through a Firebase credential sign-in, into the auth state
 * listener, which stores the id and calls getMe to show the main menu; a signed-out state leads
 * back to login. The fragment reference fields are shared state: each navigation path nulls the
 * references of the fragments it replaces, and onBackPressed reads which ones are still set to
 * pick the back target. Match creation, invitations, rematches and automatching go through
 * FirebaseHelper with completion callbacks that end in launchGame, while a single progress spinner
 * covers the waits.
 */
package com.pellavan.cassy;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

/**
 * Lifecycle hooks keep shared flags in step: onStart and onActivityResult mark the app active and
 * in the foreground, onPause clears the foreground flag, and onStop clears the active flag and
 * detaches the auth listener.
 */
public class MainMenuActivity extends AppCompatActivity {

    /**
     * Static, so every instance and every anonymous callback here posts to the same queue.
     * launchGame, interstitial loading and the spinner's restart all go through it, which defers
     * their work to a later message instead of running it inside the caller's callback.
     */
    public static final Handler gameHandler = new Handler();
    private static String TAG = "MainMenuActivity";
    protected FirebaseMatch activeMatch;
    private WaitingRoomManager waitingRoomManager;
    public boolean facebookSignInConfirmed;
    /**
     * Set when a load is posted, and reset only by showInterstitialAd after it shows the ad or
     * gives up, so further requestInterstitialAd calls between those points post no new load.
     */
    protected boolean interstitialAdRequested;
    /**
     * Counts the one-second rechecks showInterstitialAd has made while the ad is not loaded; it
     * runs from 0 to 4 and returns to 0 when the ad is shown or the wait is given up.
     */
    protected int adRequestRetry = 0;
    /**
     * Application context set in onCreate and used for preferences, network checks, notifications
     * and animation loading; dialogs and fragments are given the activity itself.
     */
    protected Context context;
    protected InterstitialAd mInterstitialAd;
    /**
     * True only while getMe is inside its setup block, so a nested getMe(true) made during that
     * setup returns the current value of me instead of starting a second setup.
     */
    public boolean initializingMe;
    private boolean initialized;
    private AccomplishmentsOutbox accomplishmentsOutbox;
    /**
     * Set by the DIALOG_PROGRESS case and reset to null by dismissSpinner; showSpinner tests it so
     * only one spinner is created at a time.
     */
    protected Dialog progressDialog;
    private GameRequestDialog requestDialog;
    /**
     * The signed-in player, created by getMe once a long enough id and a connection exist. Many
     * branches treat null here as signed out and route to the login fragment.
     */
    private FirebasePlayer me;
    /**
     * Receives loadAd in onPostResume. Every left-panel or phone-panel switch sets it; on tablets
     * launchGame and the chat case leave it on the left-panel fragment, while the tutorial takes
     * it over.
     */
    private MultiplayerGameFragment activeFragment;
    /**
     * Each fragment reference is nulled by showFragment, showProfile or launchGame when its panel
     * is given to another fragment, so a non-null reference marks what is on screen; onBackPressed
     * decides the back target from these.
     */
    private MainMenuFragment mainMenuFragment;
    private SinoLogInFragment loginFragment;
    private GameFragment gameFragment;
    private ProfileFragment profileFragment;
    private SettingsFragment settingsFragment;
    private LeaderboardFragment leaderboardFragment;
    private ChatFragment chatFragment;
    private TutorialFragment tutorialFragment;
    private InviteFriendsFragment inviteFriendsFragment;
    protected FragmentManager fragmentManager;
    protected boolean isTablet;
    /**
     * On tablets leftPanel holds the menu-type screens and rightPanel the game, chat or tutorial;
     * on phones phonePanel holds everything. Only the set matching isTablet is looked up in
     * onCreate, so the others stay null.
     */
    private FrameLayout leftPanel;
    private FrameLayout rightPanel;
    private FrameLayout phonePanel;
    private AchievementToast achievementToast;
    /**
     * Match id taken from the matchID intent extra. onNewIntent uses it at once and clears it,
     * while the value from the launching intent stays stored for getNotifiedMatchId.
     */
    private String notifiedMatchId;

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private AccessTokenTracker accessTokenTracker;
    /**
     * Player id, cached from SharedPrefs by getMyId or built in the auth listener as the letter F
     * followed by the Facebook user id.
     */
    private String myId;

    /**
     * Codes dispatched by showGameDialog. DIALOG_ERROR has no case there, so it falls through to
     * default and shows nothing.
     */
    public static final int DIALOG_ERROR = -1;
    public static final int DIALOG_NO_NETWORK_CONNECTION = -2;
    public static final int DIALOG_PROGRESS = 0;
    public static final int DIALOG_CONFIRM_AUTOMATCH = 1;
    public static final int DIALOG_SEARCHING_FOR_OPPONENT = 2;
    public static final int DIALOG_RESIGN = 3;

    /**
     * Each name is both the selector passed to showFragment and the tag its fragment is committed
     * under in the fragment manager.
     */
    public static final String SETTINGS_FRAGMENT = "settingsFragment";
    public static final String LEADERBOARD_FRAGMENT = "leaderboardFragment";
    public static final String PROFILE_FRAGMENT = "profileFragment";
    public static final String INVITE_FRIENDS_FRAGMENT = "inviteFriendsFragment";
    public static final String MAIN_MENU_FRAGMENT = "mainMenuFragment";
    public static final String GAME_FRAGMENT = "gameFragment";
    public static final String CHAT_FRAGMENT = "chatFragment";
    public static final String LOGIN_FRAGMENT = "loginFragment";
    public static final String TUTORIAL_FRAGMENT = "tutorialFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // isTablet comes from a resource boolean and decides, here and in every navigation method,
        // whether the two-panel or the single-panel path is taken.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if(isTablet){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // If the framework's onCreate throws, a new instance of this activity is started and this
        // one is finished, though it still carries on with the rest of setup.
        try{
            super.onCreate(savedInstanceState);
        } catch (Exception e){
            Intent intent = new Intent(this, MainMenuActivity.class);
            startActivity(intent);
            finish();
        }

        // While this activity is in front, the hardware volume keys adjust the music stream rather
        // than the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        context = getApplicationContext();

        // The launching intent's match id is only stored here; nothing in onCreate opens that
        // match, unlike onNewIntent.
        Intent moveIntent = getIntent();
        if(moveIntent != null)
            notifiedMatchId = moveIntent.getStringExtra("matchID");

        fragmentManager = getSupportFragmentManager();
        // Marks the app active in shared preferences; onStop clears the flag and onStart and
        // onActivityResult set it again.
        SharedPrefs.setIsActive(context, true);
        setContentView(R.layout.activity_main_menu);

        // Created once per activity instance; requestInterstitialAd loads it and
        // showInterstitialAd displays it.
        if (mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.admob_main_interstitial));
        }

        if(isTablet){
            leftPanel = (FrameLayout) findViewById(R.id.leftPanel);
            rightPanel = (FrameLayout) findViewById(R.id.rightPanel);
        } else {
            phonePanel = (FrameLayout) findViewById(R.id.phonePanel);
        }
        achievementToast = (AchievementToast) findViewById(R.id.achievementToast);

        requestDialog = new GameRequestDialog(this);

        // The tracker starts watching the Facebook token as soon as it is constructed and is
        // stopped in onDestroy. Every change, including a logout to a null token, is forwarded to
        // onFacebookAccessTokenChange.
        accessTokenTracker = new AccessTokenTracker() {

            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {
                Log.d(TAG, "access token tracker noticed change");
                onFacebookAccessTokenChange(currentAccessToken);
            }

        };

        mAuth = FirebaseAuth.getInstance();

        // Registered in onStart and removed in onStop, so auth changes are handled only while the
        // activity is started.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // The id is rebuilt from the Facebook token only while the login fragment is
                    // showing; otherwise getMe relies on the id stored earlier. Example: Facebook
                    // user id 12345 becomes F12345.
                    if (loginFragment != null)
                    {
                        myId = "F" + AccessToken.getCurrentAccessToken().getUserId();
                        SharedPrefs.setMyId(context,myId);
                    }
                    // getMe(true) builds the player on the first signed-in event; when me already
                    // exists it just returns it, so repeated auth events do not rebuild anything.
                    getMe(true);
                    // User is signed in
                    Log.d(TAG, "onAuthStateChanged:signed_in:" + user.getUid());
                } else {
                    // Signed out: show login and clear the id kept in preferences.
                    showFragment(LOGIN_FRAGMENT);
                    // User is signed out
                    SharedPrefs.setMyId(context,"");
                    Log.d(TAG, "onAuthStateChanged:signed_out");
                }
            }
        };

        // The background service alarm is scheduled on each creation of the activity; see
        // startBackgroundService.
        startBackgroundService();
    }

    /**
     * Returns the player, creating it only when initialize is true, none exists yet and no setup
     * is running. The id must be longer than four characters, so an empty id shows login instead.
     * With a connection the spinner and main menu appear, then the player and the waiting-room
     * manager are built; without one the no-network dialog is shown and me stays null, so a later
     * call can retry. getMe(false) never creates anything and serves as a signed-in test.
     */
    public synchronized FirebasePlayer getMe(boolean initialize) {
        if (me == null && initialize && !initializingMe)
        {
            if(getMyId().length() > 4)
            {
                // The flag spans only this block, so it guards against a re-entrant getMe(true)
                // from inside the constructors below, not against later calls.
                initializingMe = true;
                if(MyNetworkUtils.isAbleToTransmit(context)){
                    showSpinner();
                    showFragment(MAIN_MENU_FRAGMENT);
                    me = new FirebasePlayer(this);
                    waitingRoomManager = new WaitingRoomManager(this);
                } else {
                    showGameDialog(DIALOG_NO_NETWORK_CONNECTION);
                }
                initializingMe = false;
            } else {
                showFragment(LOGIN_FRAGMENT);
            }
        }
        return me;
    }

    /**
     * Bridges Facebook and Firebase auth: a live token is exchanged for a Firebase credential, and
     * the auth listener, not this method, handles the signed-in result. A null token signs out of
     * Firebase.
     */
    private void onFacebookAccessTokenChange(AccessToken token) {
        Log.d(TAG, "handleFacebookAccessToken:" + token);
        if (token != null)
        {
            try
            {
                // Exceptions thrown while building the credential or starting sign-in land in the
                // catch below; a sign-in task that fails later is reported in onComplete instead.
                AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
                // Passing the activity scopes the completion listener to it, so the listener is
                // dropped when the activity stops.
                mAuth.signInWithCredential(credential)
                        .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());

                                // If sign in fails, display a message to the user. If sign in succeeds
                                // the auth state listener will be notified and logic to handle the
                                // signed in user can be handled in the listener.
                                if (!task.isSuccessful()) {
                                    Log.w(TAG, "signInWithCredential", task.getException());
                                    Toast.makeText(MainMenuActivity.this, "Authentication failed.",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
            catch(Exception e){
                Toast.makeText(this, "Authentication failed.",
                        Toast.LENGTH_SHORT).show();
            }
        }
        else {
            // A null token means the Facebook session ended; the Firebase sign-out then fires the
            // auth listener's signed-out branch, which shows login.
            mAuth.signOut();
        }
    }

    /**
     * Reads preferences only while the field is null; after that the cached value is returned even
     * if the stored id changes.
     */
    public String getMyId()
    {
        if (myId == null)
        {
            myId = SharedPrefs.getMyId(context);
        }
        return myId;
    }

    /**
     * Null until getMe has built the player, so callers such as launchGame must cope with a null
     * map.
     */
    public HashMap<String, FirebaseMatch> getFirebaseMatches(){
        if (me != null)
        {
            return me.getMatchMap();
        } else {
            return null;
        }
    }

    /**
     * The match id is derived from both player ids, and the listener keeps it because the
     * completion callback receives no id; on success it opens that match, on failure it shows a
     * retry message.
     */
    public void createMatch(int matchType, String id, boolean auto, long wager) {
        String matchId = FirebaseMatch.createMatchId(myId, id);
        CreateMatchListener listener = new CreateMatchListener(matchId);
        FirebaseHelper.createMatch(getMyId(), id, matchId, matchType, auto, wager, listener);
    }

    /**
     * Runs when the activity is already alive and receives a new intent. An id longer than five
     * characters opens that match; in every case the field is cleared afterwards, so the id is
     * used once.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null){
            notifiedMatchId = intent.getStringExtra("matchID");
            if(notifiedMatchId != null && notifiedMatchId.length() > 5){
                launchGame(notifiedMatchId);
            }
            notifiedMatchId = null;
        }
    }

    /**
     * Registers the Facebook login callback on the callback manager held statically by
     * MultiplayerGameFragment. Success shows the spinner and exchanges the current token just as
     * the tracker would; cancel and error hide the spinner and re-enable the login button when
     * login is showing.
     */
    public void setLoginManager(){
        LoginManager.getInstance().registerCallback(MultiplayerGameFragment.callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d(TAG, "login manager success");
                        showSpinner();
                        onFacebookAccessTokenChange(AccessToken.getCurrentAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        dismissSpinner();
                        if (loginFragment != null)
                        {
                            loginFragment.enableLoginButton();
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        dismissSpinner();
                        if (loginFragment != null)
                        {
                            loginFragment.enableLoginButton();
                        }
                    }
                });
    }

    /**
     * Re-registers the auth listener, puts an existing player back online, and lazily points
     * FirebaseHelper.firebaseRef at the v1 child of the database root.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SharedPrefs.setIsActive(context, true);
        Globals.isInForeground = true;
        mAuth.addAuthStateListener(mAuthListener);
        // getMe(false) only tests for an existing player here; it never starts setup.
        if (getMe(false) != null && myId != null)
        {
            FirebaseHelper.goOnline(myId);
        }
        if (FirebaseHelper.firebaseRef == null)
        {
            FirebaseHelper.firebaseRef = FirebaseDatabase.getInstance().getReference().child("v1");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Globals.isInForeground = false;
    }

    @Override
    protected void onStop() {

        // The active flag is cleared before the superclass stop runs.
        SharedPrefs.setIsActive(context, false);

        super.onStop();
        mAuth.removeAuthStateListener(mAuthListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the tracker started in onCreate; once stopped, token changes no longer reach
        // this activity.
        accessTokenTracker.stopTracking();
    }

    /**
     * Schedules BackgroundService through AlarmManager, first one minute from now (60 * 1000 ms)
     * and then about every fifteen minutes. RTC alarms do not wake a sleeping device, and
     * setInexactRepeating lets the system batch them. The same intent, request code 0 and
     * FLAG_UPDATE_CURRENT give a matching PendingIntent on each call, so a later onCreate replaces
     * the earlier alarm instead of adding another.
     */
    private void startBackgroundService() {
        Intent intent = new Intent(this.context, BackgroundService.class);
        PendingIntent pendingIntent = PendingIntent.getService(this.context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // set a repeating alarm that inexactly runs approximately every 15 minutes.
        am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + 60 * 1000, AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
    }

    /**
     * Asks the current fragment to load its ad after resume; nothing happens when no fragment has
     * been shown yet.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if(activeFragment != null)
            activeFragment.loadAd();
    }

    /**
     * The load is posted to gameHandler; the flag then blocks further requests until
     * showInterstitialAd shows the ad or gives up.
     */
    public void requestInterstitialAd() {
        if (!interstitialAdRequested) {
            gameHandler.post(new Runnable() {
                @Override
                public void run() {
                    interstitialAdRequested = true;
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mInterstitialAd.loadAd(adRequest);
                }
            });
        }
    }

    /**
     * Shows the ad if loaded, otherwise rechecks every second. Calls with adRequestRetry 0, 1, 2
     * and 3 each schedule another check; the fifth check, with the counter at 4, gives up. So an
     * ad that loads within about four seconds is shown; otherwise the spinner is hidden and both
     * the counter and the request flag reset so a new request can be made.
     */
    public void showInterstitialAd() {
        if (mInterstitialAd.isLoaded()) {
            dismissSpinner();
            mInterstitialAd.show();
            adRequestRetry = 0;
            interstitialAdRequested = false;
        } else if (adRequestRetry < 4) {
            adRequestRetry++;
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    showInterstitialAd();
                }
            }, 1000);
        } else {
            dismissSpinner();
            adRequestRetry = 0;
            interstitialAdRequested = false;
        }
    }

    /**
     * Reads a preview image address from the database, then opens the Facebook app invite dialog
     * with that image when present and without one otherwise, including when the read is
     * cancelled.
     */
    public void showGameRequestDialog() {

        FirebaseHelper.getFacebookPreviewImage(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String image = "";
                if (dataSnapshot.getValue() != null) {
                    image = dataSnapshot.getValue(String.class);
                }
                // A value of five characters or fewer, including the empty default used when the
                // node holds nothing, counts as no image.
                if (image.length() > 5) {
                    try {
                        // When canShow is false no dialog appears; any exception while building or
                        // showing the invite is swallowed.
                        if (AppInviteDialog.canShow()) {
                            AppInviteContent content = new AppInviteContent.Builder()
                                    .setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID/")
                                    .setPreviewImageUrl(image)
                                    .build();
                            AppInviteDialog.show(MainMenuActivity.this, content);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        if (AppInviteDialog.canShow()) {
                            AppInviteContent content = new AppInviteContent.Builder()
                                    .setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID/")
                                    .build();
                            AppInviteDialog.show(MainMenuActivity.this, content);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                try {
                    if (AppInviteDialog.canShow()) {
                        AppInviteContent content = new AppInviteContent.Builder()
                                .setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID/")
                                .build();
                        AppInviteDialog.show(MainMenuActivity.this, content);
                    }
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Puts the named fragment in its panel and nulls the references of fragments it displaces. On
     * tablets, menu-type screens go to the left panel and chat, tutorial and game to the right, so
     * only references sharing a panel are cleared; on phones everything shares one panel, so the
     * game side is cleared as well. Unknown names do nothing.
     */
    public void showFragment(String fragmentString) {
        switch (fragmentString) {
            case MAIN_MENU_FRAGMENT:
                loginFragment = null;
                leaderboardFragment = null;
                settingsFragment = null;
                profileFragment = null;
                inviteFriendsFragment = null;
                // On phones the game panel is replaced, so activeMatch is dropped along with the
                // game, chat and tutorial references.
                if(!isTablet){
                    gameFragment = null;
                    chatFragment = null;
                    tutorialFragment = null;
                    activeMatch = null;
                }
                mainMenuFragment = MainMenuFragment.newInstance();
                activeFragment = mainMenuFragment;
                fragmentManager.beginTransaction().replace(isTablet ? leftPanel.getId() : phonePanel.getId(), activeFragment, fragmentString).commit();
                break;

            case INVITE_FRIENDS_FRAGMENT:
                settingsFragment = null;
                profileFragment = null;
                mainMenuFragment = null;
                leaderboardFragment = null;
                if(!isTablet){
                    gameFragment = null;
                    chatFragment = null;
                    tutorialFragment = null;
                    activeMatch = null;
                }
                inviteFriendsFragment = InviteFriendsFragment.newInstance();
                activeFragment = inviteFriendsFragment;
                fragmentManager.beginTransaction().replace(isTablet ? leftPanel.getId() : phonePanel.getId(), activeFragment, fragmentString).commit();
                break;
            case PROFILE_FRAGMENT:
                leaderboardFragment = null;
                settingsFragment = null;
                mainMenuFragment = null;
                // Unlike the other phone cases, activeMatch is kept here, which lets onBackPressed
                // return from a profile to the match.
                if(!isTablet) {
                    gameFragment = null;
                    chatFragment = null;
                    tutorialFragment = null;
                }
                inviteFriendsFragment = null;
                profileFragment = ProfileFragment.newInstance(getMyId());
                activeFragment = profileFragment;
                fragmentManager.beginTransaction().replace(isTablet ? leftPanel.getId() : phonePanel.getId(), activeFragment, fragmentString).commit();
                break;
            case SETTINGS_FRAGMENT:
                leaderboardFragment = null;
                profileFragment = null;
                mainMenuFragment = null;
                if(!isTablet) {
                    gameFragment = null;
                    chatFragment = null;
                    tutorialFragment = null;
                    activeMatch = null;
                }
                inviteFriendsFragment = null;
                settingsFragment = SettingsFragment.newInstance();
                activeFragment = settingsFragment;
                fragmentManager.beginTransaction().replace(isTablet ? leftPanel.getId() : phonePanel.getId(), activeFragment, fragmentString).commit();
                break;
            case LEADERBOARD_FRAGMENT:
                mainMenuFragment = null;
                settingsFragment = null;
                profileFragment = null;
                inviteFriendsFragment = null;
                if(!isTablet) {
                    gameFragment = null;
                    chatFragment = null;
                    tutorialFragment = null;
                    activeMatch = null;
                }
                leaderboardFragment = LeaderboardFragment.newInstance();
                activeFragment = leaderboardFragment;
                fragmentManager.beginTransaction().replace(isTablet ? leftPanel.getId() : phonePanel.getId(), activeFragment, fragmentString).commit();
                break;
            case CHAT_FRAGMENT:
                tutorialFragment = null;
                if(!isTablet) {
                    profileFragment = null;
                    mainMenuFragment = null;
                    inviteFriendsFragment = null;
                    settingsFragment = null;
                    leaderboardFragment = null;
                }
                // Chat opens only over a running game; with no game fragment or no active match
                // nothing is replaced. On tablets chat takes the game's right panel and
                // activeFragment stays on the left-panel fragment. The game reference is cleared
                // because its panel now holds chat.
                if (gameFragment != null && activeMatch != null) {
                    chatFragment = ChatFragment.newInstance(activeMatch.getMatchId());
                    if (!isTablet){
                        activeFragment = chatFragment;
                    }
                    fragmentManager.beginTransaction().replace(isTablet ? rightPanel.getId() : phonePanel.getId(), chatFragment, fragmentString).commit();
                    gameFragment = null;
                }
                break;
            case TUTORIAL_FRAGMENT:
                // The tutorial replaces the game side on both layouts, so chat and game are
                // cleared everywhere, while the menu-side references are cleared only on phones.
                if(!isTablet) {
                    profileFragment = null;
                    mainMenuFragment = null;
                    inviteFriendsFragment = null;
                    settingsFragment = null;
                    leaderboardFragment = null;
                    activeMatch = null;
                }
                chatFragment = null;
                gameFragment = null;
                tutorialFragment = TutorialFragment.newInstance();
                activeFragment = tutorialFragment;
                fragmentManager.beginTransaction().replace(isTablet ? rightPanel.getId() : phonePanel.getId(), activeFragment, fragmentString).commit();
                break;
            case LOGIN_FRAGMENT:
                leaderboardFragment = null;
                settingsFragment = null;
                profileFragment = null;
                inviteFriendsFragment = null;
                mainMenuFragment = null;
                if(!isTablet) {
                    gameFragment = null;
                    chatFragment = null;
                    tutorialFragment = null;
                    activeMatch = null;
                } else {
                    // On tablets the right panel is refilled through launchGame with an empty
                    // match id, replacing any game, chat or tutorial shown beside the login
                    // screen.
                    launchGame("");
                }
                loginFragment = SinoLogInFragment.newInstance();
                activeFragment = loginFragment;
                fragmentManager.beginTransaction().replace(isTablet ? leftPanel.getId() : phonePanel.getId(), activeFragment, fragmentString).commit();
                break;
        }
    }

    /**
     * Clears the stored id, logs out of Facebook and Firebase, then finishes the activity.
     */
    public void logOut() {
        SharedPrefs.setMyId(context,"");
        LoginManager.getInstance().logOut();
        mAuth.signOut();
        finish();
    }

    public void inviteFriends() {
        showFragment(INVITE_FRIENDS_FRAGMENT);
    }

    /**
     * Offers a wager dialog for challenging the given player; Yes sends the challenge with the
     * chosen wager and No just closes it. The dialog cannot be cancelled with back.
     */
    public void challengeFriend(final String playerId)
    {
        final Dialog dialog = new Dialog(this, R.style.DialogActivityTheme);
        FirebasePlayer player = DatabaseHelper.getPlayer(context, playerId);
        dialog.setContentView(R.layout.dialog_invite);
        ((PlayerImageView) dialog.findViewById(R.id.dialogImage)).setFirebasePlayer(player, "normal");
        final WagerManager wagerManager = (WagerManager) dialog.findViewById(R.id.wagerLayout);
        long myCash = me.getCash();
        long oppCash = player.getCash();
        long sharedCash = 0;
        // The shared amount is 0 unless both players hold at least 1000, 1000 when both hold 1000
        // to 1999, and the smaller balance once both reach 2000. Example: my 5000, theirs 3000
        // gives 3000; my 1500, theirs 4000 gives 1000.
        if (myCash >= 1000 && oppCash >= 1000)
        {
            sharedCash =1000;
            if (myCash >= 2000 && oppCash >= 2000)
            {
                sharedCash = 2000;
                if (oppCash < myCash)
                {
                    sharedCash = oppCash;
                }
                else
                {
                    sharedCash = myCash;
                }
            }
        }
        // The second argument is capped at 2000: sharedCash 3000 gives setMode(0, 2000, 3000),
        // 1000 gives setMode(0, 1000, 1000), and 0 gives setMode(0, 0, 0).
        wagerManager.setMode(0,(sharedCash < 2000 ? sharedCash:2000),sharedCash);
        dialog.findViewById(R.id.yesButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                // The wager is read from the manager when Yes is pressed, so later edits in the
                // dialog count.
                sendChallenge(playerId, wagerManager.getWager());
            }
        });
        dialog.findViewById(R.id.noButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * An existing waiting-room entry for this player means a search is already running, so the
     * searching dialog appears instead of a new confirmation; a cancelled read shows nothing.
     */
    public void confirmAutoMatch() {
        FirebaseHelper.checkNormalWaitingRoom(getMyId(), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists())
                    showGameDialog(DIALOG_SEARCHING_FOR_OPPONENT);
                else
                    showGameDialog(DIALOG_CONFIRM_AUTOMATCH);
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {

            }
        });
    }

    /**
     * Opens the given match in the game panel, or hands it to a validated game fragment that is
     * already showing.
     */
    public void launchGame(final String matchId) {
        try {
            // An unknown id yields null from the map; if the map itself is null because no player
            // exists, the exception is swallowed and activeMatch keeps its previous value.
            activeMatch = getFirebaseMatches().get(matchId);
        } catch (Exception e) {

        }
        // Posting defers the fragment work to a later message on gameHandler, after the caller's
        // callback has returned.
        gameHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissSpinner();
                // A validated game fragment is updated in place with activeMatch rather than
                // replaced.
                if (gameFragment != null && gameFragment.isMatchValidated()) {
                    gameFragment.updateMatch(activeMatch);
                } else {
                    try {
                        // The id Sinobot selects the single-player fragment; any other id,
                        // including an empty one, builds a multiplayer game fragment for that id.
                        gameFragment = matchId.equals("Sinobot") ? SinglePlayerFragment.newInstance() : GameFragment.newInstance(matchId);
                        FrameLayout returnPanel = isTablet ? rightPanel : phonePanel;
                        if(!isTablet){
                            mainMenuFragment = null;
                            inviteFriendsFragment = null;
                            profileFragment = null;
                            leaderboardFragment = null;
                            activeFragment = gameFragment;
                        }
                        chatFragment= null;
                        tutorialFragment = null;
                        // commit throws IllegalStateException once the activity has saved its
                        // state; that exception is caught and the game is simply not shown.
                        fragmentManager.beginTransaction().replace(returnPanel.getId(), gameFragment, GAME_FRAGMENT).commit();
                    } catch (IllegalStateException e) {
                    }
                }
            }
        });
    }

    /**
     * The spinner stays up until CreateMatchListener dismisses it when match creation completes.
     */
    public void sendChallenge(String invitePlayerId, long wager) {
        showSpinner();
        createMatch(FirebaseMatch.TYPE_NORMAL, invitePlayerId, true, wager);
    }

    /**
     * Marks the finished match as rematched, then creates a new match of the same type against the
     * same opponent.
     */
    public void startRematch(FirebaseMatch match, long wager) {
        showSpinner();
        FirebaseHelper.setRematched(match.getMatchId());
        createMatch(match.getType(), match.getOpponentId(), true, wager);
    }

    /**
     * Same wager rules and dialog as challengeFriend, but Yes starts a rematch of the given match.
     */
    public void rematch(final FirebaseMatch match) {
        final Dialog dialog = new Dialog(this, R.style.DialogActivityTheme);
        FirebasePlayer opponent = match.getOpponent();
        dialog.setContentView(R.layout.dialog_invite);
        ((PlayerImageView) dialog.findViewById(R.id.dialogImage)).setFirebasePlayer(opponent, "normal");
        final WagerManager wagerManager = (WagerManager) dialog.findViewById(R.id.wagerLayout);
        long myCash = me.getCash();
        long oppCash = opponent.getCash();
        long sharedCash = 0;
        if (myCash >= 1000 && oppCash >= 1000)
        {
            sharedCash = 1000;
            if (myCash >= 2000 && oppCash >= 2000)
            {
                sharedCash = 2000;
                if (oppCash < myCash)
                {
                    sharedCash = oppCash;
                }
                else
                {
                    sharedCash = myCash;
                }
            }
        }
        wagerManager.setMode(0,(sharedCash < 2000 ? sharedCash:2000),sharedCash);
        dialog.findViewById(R.id.yesButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                startRematch(match, wagerManager.getWager());
            }
        });
        dialog.findViewById(R.id.noButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();;
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows an incoming challenge with its fixed wager; Accept asks FirebaseHelper to accept,
     * Decline declines it.
     */
    public void showInvitationResponseDialog(final FirebaseMatch match) {
        final Dialog dialog = new Dialog(this, R.style.DialogActivityTheme);
        FirebasePlayer opponent = match.getOpponent();
        dialog.setContentView(R.layout.dialog_invite);
        ((PlayerImageView) dialog.findViewById(R.id.dialogImage)).setFirebasePlayer(opponent, "normal");
        WagerManager wagerManager = (WagerManager) dialog.findViewById(R.id.wagerLayout);
        long myCash = me.getCash();
        long oppCash = opponent.getCash();
        long sharedCash = 0;
        if (myCash >= 1000 && oppCash >= 1000)
        {
            sharedCash = 1000;
            if (myCash >= 2000 && oppCash >= 2000)
            {
                sharedCash = 2000;
                if (oppCash < myCash)
                {
                    sharedCash = oppCash;
                }
                else
                {
                    sharedCash = myCash;
                }
            }
        }
        // The wager is fixed to the one stored in the match and offered without editing;
        // sharedCash only fills the third argument.
        wagerManager.setMode(WagerManager.MODE_NO_EDIT,match.getWager(),sharedCash);
        String primText = match.getOpponent().getDisplayName() + " challenged you!";
        ((TextView) dialog.findViewById(R.id.textView)).setText(primText);
        dialog.findViewById(R.id.textView).setVisibility(View.VISIBLE);
        ((TextView) dialog.findViewById(R.id.yesButton)).setText("Accept");
        ((TextView) dialog.findViewById(R.id.noButton)).setText("Decline");
        dialog.findViewById(R.id.yesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is recorded before acceptance completes.
                notifiedMatchId = match.getMatchId();
                FirebaseHelper.acceptInvitation(match, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                        // Only a successful accept removes the wager from both players' cash and
                        // opens the game; on error nothing happens. The dialog is dismissed right
                        // after the request starts, without waiting for this result.
                        if (firebaseError == null) {
                            FirebaseHelper.removeCash(match.getOpponentId(),match.getWager());
                            FirebaseHelper.removeCash(myId,match.getWager());
                            launchGame(match.getMatchId());
                        }
                    }
                });
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.noButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseHelper.declineInvitation(match);
                dialog.dismiss();
            }
        });
        // Unlike the other dialogs here, back can cancel this one, which closes it without
        // declining.
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * At most one spinner exists, because a new one is made only while progressDialog is null.
     */
    public void showSpinner() {
        if (progressDialog == null)
            showGameDialog(DIALOG_PROGRESS);
    }

    /**
     * Resetting the field lets the next showSpinner create a fresh dialog.
     */
    public void dismissSpinner() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void startChat() {
        showFragment(CHAT_FRAGMENT);
    }

    public void showLeaderboard() {
        showFragment(LEADERBOARD_FRAGMENT);
    }

    public void showTutorial() {
        showFragment(TUTORIAL_FRAGMENT);
    }

    /**
     * Leaves the tutorial for login or the main menu depending on whether a player exists. On
     * tablets the right panel, which the tutorial held, is refilled with the active match or with
     * an empty-id game.
     */
    public void closeTutorial(){
        showFragment(getMe(false) == null ? LOGIN_FRAGMENT : MAIN_MENU_FRAGMENT);
        if(isTablet){
            if(activeMatch != null)
                launchGame(activeMatch.getMatchId());
            else
                launchGame("");
        }
    }

    /**
     * Same panel handling as the PROFILE_FRAGMENT case of showFragment, but for the given player's
     * id rather than this player's.
     */
    public void showProfile(FirebasePlayer firebasePlayer) {
        settingsFragment = null;
        mainMenuFragment = null;
        leaderboardFragment = null;
        if(!isTablet) {
            gameFragment = null;
            chatFragment= null;
            tutorialFragment = null;
        }
        inviteFriendsFragment = null;
        profileFragment = ProfileFragment.newInstance(firebasePlayer.getPlayerId());
        activeFragment = profileFragment;
        fragmentManager.beginTransaction().replace(isTablet ? leftPanel.getId() : phonePanel.getId(), activeFragment, PROFILE_FRAGMENT).commit();
    }

    public void launchInputDialog(String matchId) {
        InputDialog inputDialog = new InputDialog(this, R.style.DialogActivityTheme, matchId);
        inputDialog.show();
    }

    /**
     * These three pass the match error straight to FirebaseHelper.
     */
    public void alterFirebaseMatch(MatchError matchError){
        FirebaseHelper.alterMatch(matchError);
    }

    public void markFeedbackAsRead(MatchError matchError){
        FirebaseHelper.markFeedbackAsRead(matchError);
    }

    public void deleteFeedback(MatchError matchError){
        FirebaseHelper.deleteFeedback(matchError);
    }

    /**
     * The superclass call forwards the result to fragments; afterwards the active and foreground
     * flags are restored and every notification is cleared.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharedPrefs.setIsActive(context, true);
        Globals.isInForeground = true;
        NotificationUtils.cancelAll(context);
    }

    public void showResignDialog()
    {
        showGameDialog(DIALOG_RESIGN);
    }

    /**
     * One-button message with the robot image; it cannot be cancelled with back, only closed with
     * Yes.
     */
    public void showAdminMessageDialog(String adminMessage)
    {
        final Dialog dialog = new Dialog(this, R.style.DialogActivityTheme);
        dialog.setContentView(R.layout.dialog_generic);
        ((TextView) dialog.findViewById(R.id.textView)).setText(adminMessage);
        ((ImageView) dialog.findViewById(R.id.dialogImage)).setImageResource(R.drawable.ic_robot);
        dialog.findViewById(R.id.yesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.noButton).setVisibility(View.GONE);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Same message dialog; when tutorialButton is true an extra button closes it and opens the
     * tutorial.
     */
    public void showAdminMessageDialog(String adminMessage, boolean tutorialButton)
    {
        final Dialog dialog = new Dialog(this, R.style.DialogActivityTheme);
        dialog.setContentView(R.layout.dialog_generic);
        ((TextView) dialog.findViewById(R.id.textView)).setText(adminMessage);
        ((ImageView) dialog.findViewById(R.id.dialogImage)).setImageResource(R.drawable.ic_robot);
        dialog.findViewById(R.id.yesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        if (tutorialButton)
        {
            dialog.findViewById(R.id.tutorialButton).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.tutorialButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showTutorial();
                }
            });
        }
        dialog.findViewById(R.id.noButton).setVisibility(View.GONE);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // For now, we're just letting the default behavior happen.
        // If you wanted to show game-specific dialogs, you would intercept
        // them here and show your own dialog. Just make sure to return null
        // for any Dialog IDs you do not recognize (default behavior)
        return super.onCreateDialog(id);
    }

    /**
     * Builds and shows the dialog for a DIALOG_ code. Only DIALOG_PROGRESS keeps its dialog in a
     * field; the others live in local variables captured by their button listeners. Codes without
     * a case show nothing.
     */
    public void showGameDialog(final int dialogNumber) {
        String primText;
        switch (dialogNumber) {
            case DIALOG_NO_NETWORK_CONNECTION:
                final Dialog dialog = new Dialog(this, R.style.DialogActivityTheme);
                dialog.setContentView(R.layout.dialog_generic);
                primText = getString(R.string.no_network_connection);
                ((TextView) dialog.findViewById(R.id.textView)).setText(primText);
                ((ImageView) dialog.findViewById(R.id.dialogImage)).setImageResource(R.drawable.ic_error_colored);
                dialog.findViewById(R.id.yesButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no player built, OK closes the activity.
                        if(getMe(false) == null)
                            finish();
                        // The main menu's no-connection marker is set from connectivity at click
                        // time, not from when the dialog opened.
                        if(!MyNetworkUtils.isAbleToTransmit(context) && mainMenuFragment!= null)
                            mainMenuFragment.showNoConnection(true);
                        else if(mainMenuFragment!= null){
                            mainMenuFragment.showNoConnection(false);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.noButton).setVisibility(View.GONE);
                dialog.setCancelable(false);
                dialog.show();
                break;
            case DIALOG_PROGRESS:
                // Cannot be cancelled with back, so only dismissSpinner removes it.
                progressDialog = new Dialog(this, R.style.ProgressActivityTheme);
                progressDialog.setCancelable(false);
                progressDialog.setContentView(R.layout.progress_dialog2);
                final ImageView imageView = ((ImageView) progressDialog.findViewById(R.id.progressImage));
                Animation rotateImage = AnimationUtils.loadAnimation(context, R.anim.rotate);
                rotateImage.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Each rotation end loads a fresh rotate animation, gives it this same
                        // listener and starts it 700 ms later, so the image keeps spinning with a
                        // pause between turns. Exceptions on restart are ignored.
                        final Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotate);
                        anim.setAnimationListener(this);
                        if (imageView != null) {
                            gameHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        imageView.startAnimation(anim);
                                    } catch (Exception ignored) {

                                    }
                                }
                            }, 700);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                imageView.startAnimation(rotateImage);
                // A transparent window background leaves only the spinning image visible.
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.colorTransparent)));
                progressDialog.show();
                // To dismiss the dialog, just call progressDialog.dismiss()
                break;
            case DIALOG_SEARCHING_FOR_OPPONENT:
                final Dialog searchingForOpponent = new Dialog(this, R.style.DialogActivityTheme);
                searchingForOpponent.setContentView(R.layout.dialog_generic);
                ((TextView) searchingForOpponent.findViewById(R.id.textView)).setText(R.string.searching_for_opponent_message);
                ((ImageView) searchingForOpponent.findViewById(R.id.dialogImage)).setImageResource(R.drawable.ic_search_colorful);
                searchingForOpponent.findViewById(R.id.yesButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // OK only tells the main menu, when present, that automatching is running;
                        // the search itself is already under way.
                        if (mainMenuFragment!= null)
                        mainMenuFragment.setAutomatching(true);
                        searchingForOpponent.dismiss();
                    }
                });
                searchingForOpponent.findViewById(R.id.noButton).setVisibility(View.GONE);
                searchingForOpponent.setCancelable(false);
                searchingForOpponent.show();
                break;
            case DIALOG_CONFIRM_AUTOMATCH:
                final Dialog confirmAutoMatch = new Dialog(this, R.style.DialogActivityTheme);
                confirmAutoMatch.setContentView(R.layout.dialog_invite);
                confirmAutoMatch.findViewById(R.id.textView).setVisibility(View.GONE);
                confirmAutoMatch.findViewById(R.id.dialogImage).setVisibility(View.GONE);
                confirmAutoMatch.findViewById(R.id.wagerLayout).setVisibility(View.VISIBLE);
                ((WagerManager) confirmAutoMatch.findViewById(R.id.wagerLayout)).setMode(WagerManager.MODE_NO_EDIT,2000,2000);
                ((TextView) confirmAutoMatch.findViewById(R.id.yesButton)).setText("Play");
                confirmAutoMatch.findViewById(R.id.yesButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The 2000 entry is taken before findMatch starts the search; without a
                        // connection neither happens and the network dialog is shown instead.
                        if(MyNetworkUtils.isAbleToTransmit(context)){
                            FirebaseHelper.removeCash(myId,2000);
                            waitingRoomManager.findMatch(FirebaseMatch.TYPE_NORMAL);
                        } else {
                            showGameDialog(DIALOG_NO_NETWORK_CONNECTION);
                        }
                        confirmAutoMatch.dismiss();
                    }
                });
                confirmAutoMatch.findViewById(R.id.noButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmAutoMatch.dismiss();
                    }
                });
                confirmAutoMatch.setCancelable(false);
                confirmAutoMatch.show();
                break;
           case DIALOG_RESIGN:
                final Dialog resignDialog = new Dialog(this, R.style.DialogActivityTheme);
                resignDialog.setContentView(R.layout.dialog_generic);
                ((TypewriterTextView) resignDialog.findViewById(R.id.textView)).setText(getString(R.string.confirmation_resign));
                ((ImageView) resignDialog.findViewById(R.id.dialogImage)).setImageResource(R.drawable.ic_flag_white);
                ((ImageView) resignDialog.findViewById(R.id.dialogImage)).setColorFilter(ContextCompat.getColor(context, R.color.colorAccent));
                ((TextView) resignDialog.findViewById(R.id.yesButton)).setText(getString(R.string.resign));
                ((TextView) resignDialog.findViewById(R.id.noButton)).setText(getString(R.string.cancel));
                resignDialog.findViewById(R.id.yesButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A resign goes through only with a connection; without one the network
                        // dialog replaces this dialog. With no game fragment, Yes just closes it.
                        if(MyNetworkUtils.isAbleToTransmit(context))
                        {
                            if (gameFragment != null)
                            {
                                gameFragment.resign();
                            }
                        }
                        else
                        {
                            resignDialog.dismiss();
                            showGameDialog(DIALOG_NO_NETWORK_CONNECTION);
                        }
                        resignDialog.dismiss();
                    }
                });
                resignDialog.findViewById(R.id.noButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resignDialog.dismiss();
                    }
                });
                resignDialog.setCancelable(false);
                resignDialog.show();
                break;
            default:
                break;
        }
    }

    public MainMenuFragment getMainMenuFragment() {
        return mainMenuFragment;
    }

    public void setMainMenuFragment(MainMenuFragment mainMenuFragment) {
        this.mainMenuFragment = mainMenuFragment;
    }

    public GameFragment getGameFragment() {
        return gameFragment;
    }

    public void setGameFragment(GameFragment gameFragment) {
        this.gameFragment = gameFragment;
    }

    public ChatFragment getChatFragment() {
        return chatFragment;
    }

    public void setChatFragment(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    public FirebaseMatch getActiveMatch() {
        return activeMatch;
    }

    public void setActiveMatch(FirebaseMatch activeMatch) {
        this.activeMatch = activeMatch;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public AccomplishmentsOutbox getAccomplishmentsOutbox() {
        return accomplishmentsOutbox;
    }

    public void setAccomplishmentsOutbox(AccomplishmentsOutbox accomplishmentsOutbox) {
        this.accomplishmentsOutbox = accomplishmentsOutbox;
    }

    public TutorialFragment getTutorialFragment() {
        return tutorialFragment;
    }

    public void setTutorialFragment(TutorialFragment tutorialFragment) {
        this.tutorialFragment = tutorialFragment;
    }

    public FrameLayout getLeftPanel() {
        return leftPanel;
    }

    public void setLeftPanel(FrameLayout leftPanel) {
        this.leftPanel = leftPanel;
    }

    public MultiplayerGameFragment getActiveFragment() {
        return activeFragment;
    }

    public void setActiveFragment(MultiplayerGameFragment activeFragment) {
        this.activeFragment = activeFragment;
    }

    public String getNotifiedMatchId() {
        return notifiedMatchId;
    }

    public void setNotifiedMatchId(String notifiedMatchId) {
        this.notifiedMatchId = notifiedMatchId;
    }

    /**
     * Back navigation follows the fragment references: from login the task goes to the background;
     * otherwise it steps back toward the game or the main menu before leaving.
     */
    @Override
    public void onBackPressed()
    {
        if(loginFragment != null){
            moveTaskToBack(true);
        }
        else if(!isTablet) {
            // On phones, back from chat or a profile returns to the match still held in
            // activeMatch; chat is cleared once launchGame has queued its work.
            if (activeMatch != null && (chatFragment != null || profileFragment != null)){
                launchGame(activeMatch.getMatchId());
                chatFragment = null;
            } else if (getMe(false) == null) {
                showFragment(LOGIN_FRAGMENT);
                return;
            } else if(mainMenuFragment == null) {
                showFragment(MAIN_MENU_FRAGMENT);
                return;
            } else {
                moveTaskToBack(true);
            }
        } else {
            // On tablets back first closes chat by relaunching the game in the right panel, then
            // brings the left panel back to the main menu when a player exists, and otherwise
            // moves the task to the background.
            if(chatFragment!= null) {
                chatFragment = null;
                launchGame(activeMatch.getMatchId());
            } else if(mainMenuFragment == null && getMe(false) != null) {
                showFragment(MAIN_MENU_FRAGMENT);
            } else {
                moveTaskToBack(true);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try{
            // If restoring saved state throws, the app restarts from StartupActivity and this
            // activity finishes.
            super.onRestoreInstanceState(savedInstanceState);
        }catch (Exception e){
            Intent startIntent = new Intent(this, StartupActivity.class);
            startActivity(startIntent);
            finish();
        }
    }

    public AchievementToast getAchievementToast() {
        return achievementToast;
    }

    public void setAchievementToast(AchievementToast achievementToast) {
        this.achievementToast = achievementToast;
    }

    /**
     * Completion callback for match creation that remembers the match id, since the callback
     * itself receives none.
     */
    public class CreateMatchListener implements DatabaseReference.CompletionListener {

        String matchId;

        public CreateMatchListener(String matchId) {
            this.matchId = matchId;
        }

        @Override
        public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
            // The spinner from sendChallenge or startRematch is hidden whatever the outcome.
            dismissSpinner();
            if (firebaseError != null) {
                showAdminMessageDialog("We were unable to start the game. Please try again.");
            } else {
                launchGame(matchId);
            }
        }
    }
}
