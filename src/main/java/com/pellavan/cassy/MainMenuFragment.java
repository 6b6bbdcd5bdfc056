/*
 * Drives the main menu. onCreateView finds the views and wires their click handlers, sets the
 * no-connection label, and sets up the Facebook tile through updateFacebook. It also asks
 * FirebaseHelper whether this player sits in the normal waiting room, which decides the auto-match
 * label. onViewCreated then passes each match in the local player's match map to receiveMatch,
 * which picks the MatchLayout for it. Clicks arrive in onClick, onMatchViewClicked and
 * onNudgeClicked, which hand the work to mainMenuActivity. Some view updates are posted to
 * MainMenuActivity.gameHandler, and networked paths call MyNetworkUtils.isAbleToTransmit at the
 * moment of use instead of keeping a stored result.
 */
package com.pellavan.cassy;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.Arrays;
import java.util.Map;

/**
 * Main menu screen that sorts the player's matches into five MatchLayouts by status and turn.
 * Every action that needs the network checks connectivity first; without it, the action shows the
 * no-connection label and the DIALOG_NO_NETWORK_CONNECTION game dialog instead.
 */
public class MainMenuFragment extends MultiplayerGameFragment
        implements View.OnClickListener {

    private static final String TAG = "mainMenuFragment";

    /**
     * One list per match state; receiveMatch chooses among them, and each layout hides itself once
     * only its header view is left.
     */
    private MatchLayout myTurnLayout;
    private MatchLayout invitationLayout;
    private MatchLayout theirTurnLayout;
    private MatchLayout completedLayout;
    private MatchLayout gameOverLayout;

    /**
     * Shows the local player, but only when getMe(false) already returns one at view creation.
     */
    private MeLayout meLayout;
    private TextView newFriendsTV;
    private ImageView profileView;
    private ImageView leaderboardView;
    private ImageView settingsView;
    private RelativeLayout inviteFriendsView;
    private TextView inviteFriendsSubtext;
    private TextView inviteFriendsText;
    private RelativeLayout autoMatchView;
    private TextView autoMatchSubtext;
    private TextView createGameButton;

    private LoginButton fbLoginButton;
    private TextView helpView;
    /**
     * Shared warning label written by onCreateView, the refresh callbacks, showNoConnection and
     * each networked click, so whichever runs last decides what it shows.
     */
    private TextView noConnectionTV;
    /**
     * Shown from the start of a swipe refresh until the delayed recheck hides it.
     */
    private TextView refreshingTV;

    private SwipeRefreshLayout swipeRefreshLayout;

    public MainMenuFragment() {
        // Required empty public constructor
    }

    public static MainMenuFragment newInstance() {
        return new MainMenuFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_main_menu, container, false);

        refreshingTV = (TextView) rootView.findViewById(R.id.refreshTextView);

        // Check if we have any means of network transmission right now
        noConnectionTV = (TextView) rootView.findViewById(R.id.noConnectionTextView);
        // Hidden only when the device can transmit right now; later changes come from refresh,
        // showNoConnection and the click handlers.
        int visibility = View.VISIBLE;
        if (MyNetworkUtils.isAbleToTransmit(mainMenuActivity)) visibility = View.GONE;
        noConnectionTV.setVisibility(visibility);

        autoMatchSubtext = (TextView) rootView.findViewById(R.id.autoMatchSubtext);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refreshing label goes up before any check, so the user sees the swipe was
                // taken even when offline.
                refreshingTV.setVisibility(View.VISIBLE);

                // When connected, the warning is hidden at once through the handler, ahead of the
                // delayed recheck; when offline, it keeps its state until that recheck.
                if (MyNetworkUtils.isAbleToTransmit(mainMenuActivity)) {
                    MainMenuActivity.gameHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            noConnectionTV.setVisibility(View.GONE);
                        }
                    });



                }

                // Connectivity is tested again after 1200 ms, so the label reflects the state at
                // the end of the delay. Example: a swipe made offline that reconnects within the
                // delay ends with the warning hidden.
                MainMenuActivity.gameHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {

                            if (MyNetworkUtils.isAbleToTransmit(mainMenuActivity)) {
                                noConnectionTV.setVisibility(View.GONE);
                                // Make sure mainMenuActivity.me isn't null
                                FirebasePlayer me = mainMenuActivity.getMe(false);
                                if (me == null) {
                                    mainMenuActivity.getMe(true);
                                }
                            }

                            else {
                                noConnectionTV.setVisibility(View.VISIBLE);

                            }

                            // The refreshing label and the spinner are reset whether or not the
                            // device is connected.
                            if (refreshingTV != null) {
                                refreshingTV.setVisibility(View.GONE);
                            }
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(false); // reset the refresh icon
                            }
                        } catch (Exception e) {
                        }
                    }
                }, 1200);
            }
        });

        // The invite tile gets no listener here; updateFacebook installs one that matches the
        // current login state.
        inviteFriendsView = (RelativeLayout) rootView.findViewById(R.id.inviteFriendsLayout);
        inviteFriendsSubtext = (TextView) rootView.findViewById(R.id.inviteFriendsSubtext);
        inviteFriendsText = (TextView) rootView.findViewById(R.id.inviteFriendsText);
        autoMatchView = (RelativeLayout) rootView.findViewById(R.id.autoMatchLayout);
        // The auto-match tile and the create button share a single onClick case, which leads to
        // confirmAutoMatch.
        autoMatchView.setOnClickListener(this);


        mAdView = (AdView) rootView.findViewById(R.id.adView);
        createGameButton = (TextView) rootView.findViewById(R.id.createGameButton);

        ((ImageView) rootView.findViewById(R.id.autoMatchImage)).setColorFilter(ContextCompat.getColor(mainMenuActivity, R.color.woodsBlockCream));
        ((ImageView) rootView.findViewById(R.id.friendsImage)).setColorFilter(ContextCompat.getColor(mainMenuActivity, R.color.md_white_1000));

        createGameButton.setOnClickListener(this);

        myTurnLayout = (MatchLayout) rootView.findViewById(R.id.myTurnLayout);
        invitationLayout = (MatchLayout) rootView.findViewById(R.id.invitationsLayout);
        theirTurnLayout = (MatchLayout) rootView.findViewById(R.id.theirTurnLayout);
        completedLayout = (MatchLayout) rootView.findViewById(R.id.completedLayout);
        gameOverLayout = (MatchLayout) rootView.findViewById(R.id.gameOverLayout);

        profileView = (ImageView) rootView.findViewById(R.id.profileImage);
        profileView.setColorFilter(ContextCompat.getColor(mainMenuActivity, R.color.md_teal_900));
        profileView.setOnClickListener(this);

        leaderboardView = (ImageView) rootView.findViewById(R.id.leaderImage);
        leaderboardView.setColorFilter(ContextCompat.getColor(mainMenuActivity, R.color.md_teal_900));
        leaderboardView.setOnClickListener(this);

        settingsView = (ImageView) rootView.findViewById(R.id.settingsImage);
        settingsView.setColorFilter(ContextCompat.getColor(mainMenuActivity, R.color.md_teal_900));
        settingsView.setOnClickListener(this);

        helpView = (TextView) rootView.findViewById(R.id.howToPlayLayout);
        helpView.setOnClickListener(this);

        fbLoginButton = (LoginButton) rootView.findViewById(R.id.fbLoginButton);
        // Ties the login button to this fragment; the read permissions request the email and
        // friend list on login.
        fbLoginButton.setFragment(this);
        fbLoginButton.setReadPermissions(Arrays.asList("email", "user_friends"));

        meLayout = (MeLayout) rootView.findViewById(R.id.me);
        // Local value only, so no network fetch happens while the view is being built.
        FirebasePlayer me = mainMenuActivity.getMe(false); // gets local Me if available
        if (me != null) {
            meLayout.setMe(mainMenuActivity.getMe(false));
        }

        // Called after the invite views and fbLoginButton are assigned, because its posted task
        // reads those fields.
        updateFacebook();

        newFriendsTV = (TextView) rootView.findViewById(R.id.newFriendsTextView);

        loadAd();

        // The auto-match label follows whether a waiting-room entry exists for this player id: an
        // entry gives "Searching...", none gives "Play now". A cancelled read leaves the text the
        // layout set.
        FirebaseHelper.checkNormalWaitingRoom(mainMenuActivity.getMyId(), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // seeking auto match
                    setAutomatching(true);
                } else {
                    setAutomatching(false);
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {}
        });



        return rootView;
    }

    /**
     * Fills the lists from the locally held player only, and returns early when there is no player
     * or no match map.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Display the games
        if (mainMenuActivity.getMe(false) == null || mainMenuActivity.getMe(false).getMatchMap() == null) return;

        // Each match is routed by receiveMatch; running this again adds nothing, because
        // MatchLayout.add skips matches the chosen layout already holds.
        for (Map.Entry<String,FirebaseMatch> entry : mainMenuActivity.getMe(false).getMatchMap().entrySet()) {
            receiveMatch(entry.getValue());
        }
    }

    @Override
    public void updateFacebook() {
        // The tile text and listener are set inside a task posted to the handler, not during this
        // call; any exception in that task is caught and ignored.
        MainMenuActivity.gameHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // No current access token means logged out. The tile then offers Facebook
                    // login, and a click starts the login button's flow only when connected.
                    if (AccessToken.getCurrentAccessToken() == null) {
                        // logged out
                        inviteFriendsSubtext.setText("Play friends");
                        inviteFriendsText.setText("Facebook");
                        inviteFriendsView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (MyNetworkUtils.isAbleToTransmit(mainMenuActivity)) {
                                    fbLoginButton.performClick();
                                }
                                else {
                                    noConnectionTV.setVisibility(View.VISIBLE);
                                    mainMenuActivity.showGameDialog(MainMenuActivity.DIALOG_NO_NETWORK_CONNECTION);
                                }
                            }
                        });

                        // facebookSignInConfirmed is a one-shot request from the activity.
                        // Clearing it before clicking means a later updateFacebook call won't
                        // start login again.
                        if (mainMenuActivity.facebookSignInConfirmed) {
                            mainMenuActivity.facebookSignInConfirmed = false;

                            if (MyNetworkUtils.isAbleToTransmit(mainMenuActivity)) {
                                fbLoginButton.performClick();
                            } else {
                                noConnectionTV.setVisibility(View.VISIBLE);
                                mainMenuActivity.showGameDialog(MainMenuActivity.DIALOG_NO_NETWORK_CONNECTION);
                            }
                        }

                    } else {
                        // Logged in: the tile becomes a friend invite, with the same connectivity
                        // check as the other networked clicks.
                        inviteFriendsText.setText("Friends");
                        inviteFriendsSubtext.setText("Send invite");
                        inviteFriendsView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (MyNetworkUtils.isAbleToTransmit(mainMenuActivity)) {
                                    noConnectionTV.setVisibility(View.GONE);
                                    mainMenuActivity.inviteFriends();
                                }
                                else {
                                    noConnectionTV.setVisibility(View.VISIBLE);
                                    mainMenuActivity.showGameDialog(MainMenuActivity.DIALOG_NO_NETWORK_CONNECTION);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
        });
    }
    @Override
    public void receiveMatch(FirebaseMatch match) {
        // Routes by status first, then by invitation and turn. Example: a completed match that is
        // neither fully complete nor an invitation goes to gameOverLayout, and once fully complete
        // it goes to completedLayout. An open invitation where this player is not the first player
        // goes to invitationLayout whatever the turn. A match held by another MatchLayout moves,
        // because add detaches its view and MatchLayout.removeView drops it from the old list.
        if (match.getStatus() == FirebaseMatch.MATCH_STATUS_COMPLETED) {
            if (!match.isFullyComplete() && !match.isInvitation()) {
                gameOverLayout.add(match);
            } else {
                completedLayout.add(match);
            }
        } else {
            if (match.isInvitation() && !match.isFirstPlayer()) {
                invitationLayout.add(match);
            } else {
                if (match.isMyTurn()) {
                    myTurnLayout.add(match);
                } else {
                    theirTurnLayout.add(match);
                }
            }
        }



    }
    /**
     * Zero makes the badge INVISIBLE, which keeps its space; any other number, negatives included,
     * is shown as text.
     */
    public void updateNewFriends(int number) {

        if (number == 0) {
            newFriendsTV.setVisibility(View.INVISIBLE);
        }
        else {
            String numStr = Integer.toString(number);
            newFriendsTV.setText(numStr);
            newFriendsTV.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Profile, settings and the tutorial open without a connection check; the other cases need
        // the network.
        switch (view.getId()) {
            case R.id.createGameButton:
            case R.id.autoMatchLayout:
                if (MyNetworkUtils.isAbleToTransmit(mainMenuActivity)) {
                    noConnectionTV.setVisibility(View.GONE);
                    mainMenuActivity.confirmAutoMatch();
                } else {
                    noConnectionTV.setVisibility(View.VISIBLE);
                    mainMenuActivity.showGameDialog(MainMenuActivity.DIALOG_NO_NETWORK_CONNECTION);
                }
                break;

            case R.id.profileImage:
                mainMenuActivity.showFragment("profileFragment");
                break;

            case R.id.leaderImage:
                if (MyNetworkUtils.isAbleToTransmit(mainMenuActivity)) {
                    mainMenuActivity.showLeaderboard();
                }
                else {
                    noConnectionTV.setVisibility(View.VISIBLE);
                    mainMenuActivity.showGameDialog(MainMenuActivity.DIALOG_NO_NETWORK_CONNECTION);
                }
                break;

            case R.id.settingsImage:
                mainMenuActivity.showFragment("settingsFragment");
                break;

            case R.id.howToPlayLayout:
                mainMenuActivity.showTutorial();
                break;

            case R.id.inviteFriendsLayout:
                if (MyNetworkUtils.isAbleToTransmit(mainMenuActivity)) {
                    noConnectionTV.setVisibility(View.GONE);
                    mainMenuActivity.inviteFriends();
                } else {
                    noConnectionTV.setVisibility(View.VISIBLE);
                    mainMenuActivity.showGameDialog(MainMenuActivity.DIALOG_NO_NETWORK_CONNECTION);
                }
                break;
        }
    }


    /**
     * true shows the warning, false removes it from the layout with GONE.
     */
    public void showNoConnection(boolean showing) {
        int visibility = View.VISIBLE;
        if (!showing) visibility = View.GONE;
        noConnectionTV.setVisibility(visibility);
    }

    /**
     * Called by the waiting-room listener in onCreateView with the result of its read.
     */
    public void setAutomatching(boolean isMatching) {
        if (isMatching) {
            autoMatchSubtext.setText("Searching...");
        } else {
            autoMatchSubtext.setText("Play now");
        }
    }

    public void onMatchViewClicked(FirebaseMatch match) {
        if (MyNetworkUtils.isAbleToTransmit(mainMenuActivity)) {
            noConnectionTV.setVisibility(View.GONE);

            // Same invitation test as receiveMatch, plus the status check. So only a match that
            // receiveMatch puts in invitationLayout opens the response dialog; completed
            // invitations and all other matches launch the game by id.
            if (match.isInvitation() && !match.isFirstPlayer() && match.getStatus() != FirebaseMatch.MATCH_STATUS_COMPLETED) {
                mainMenuActivity.showInvitationResponseDialog(match);
            }
            else {
                mainMenuActivity.launchGame(match.getMatchId());
            }
        }
        else {
            noConnectionTV.setVisibility(View.VISIBLE);
            mainMenuActivity.showGameDialog(MainMenuActivity.DIALOG_NO_NETWORK_CONNECTION);
        }
    }

    /**
     * The nudge goes through FirebaseHelper only when connected; otherwise it shows the same
     * warning and dialog as the other networked actions.
     */
    public void onNudgeClicked(final String matchId) {
        if (MyNetworkUtils.isAbleToTransmit(mainMenuActivity)) {
            noConnectionTV.setVisibility(View.GONE);
            FirebaseHelper.nudge(matchId);
        } else {
            noConnectionTV.setVisibility(View.VISIBLE);
            mainMenuActivity.showGameDialog(MainMenuActivity.DIALOG_NO_NETWORK_CONNECTION);
        }
    }

    public RelativeLayout getInviteFriendsView() {
        return inviteFriendsView;
    }

    /**
     * Replacing the view does not move listeners; updateFacebook sets them on whichever view the
     * field holds when its posted task runs.
     */
    public void setInviteFriendsView(RelativeLayout inviteFriendsView) {
        this.inviteFriendsView = inviteFriendsView;
    }

    public LoginButton getFbLoginButton() {
        return fbLoginButton;
    }

    /**
     * The logged-out invite handler clicks whichever button this field holds at click time.
     */
    public void setFbLoginButton(LoginButton fbLoginButton) {
        this.fbLoginButton = fbLoginButton;
    }

    public MeLayout getMeLayout() {
        return meLayout;
    }

    /**
     * onCreateView reassigns this field from the inflated layout each time the view is built.
     */
    public void setMeLayout(MeLayout meLayout) {
        this.meLayout = meLayout;
    }
}
