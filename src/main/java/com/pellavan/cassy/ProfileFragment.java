/*
 * Shows one player's profile: name, picture, four stat tiles, a win/loss bar, cash and join month.
 * When the profile belongs to someone other than the signed-in user, it also shows a head-to-head
 * record against them. The player id arrives in the fragment arguments, and onCreate reads a
 * locally cached copy of the player so onCreateView can fill the views at once. getPlayer then
 * asks Firebase for fresh player and contact records; the two inner listeners store each result
 * locally and redraw through loadPlayer and loadContact. Navigation taps are posted to
 * MainMenuActivity.gameHandler, which switches fragments by name.
 */
package com.pellavan.cassy;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class ProfileFragment extends MultiplayerGameFragment implements View.OnClickListener {


    private TextView playerNameTV;
    private PlayerImageView playerImageView;
    private TextView winBar;
    private TextView lossBar;
    private String playerId;
    /**
     * Starts as the cached copy read in onCreate, possibly null, and is replaced by each existing
     * snapshot FirebasePlayerListener receives.
     */
    private FirebasePlayer firebasePlayer;
    /**
     * Assigned only by ContactInfoListener just before it calls loadContact, so loadContact never
     * sees it null.
     */
    private ContactInfo contactInfo;
    private TextView createGameButton;
    private MatchReceivedView matchReceivedView;
    private TextView playingSinceTV;
    private StatView stat0;
    private StatView stat1;
    private StatView stat2;
    private StatView stat3;
    private TextView myWins;
    private TextView myStreak;
    private TextView myLongest;
    private TextView theirWins;
    private TextView theirStreak;
    private TextView theirLongest;
    private TextView cashTextView;
    private ImageView homeView;
    private ImageView profileView;
    private ImageView leaderView;
    private ImageView settingsView;
    /**
     * Holds stat0 to stat3 in that order; loadPlayer hands each tile its index here as its
     * position.
     */
    private StatView[] statViews;
    private FirebasePlayerListener firebasePlayerListener;
    private ContactInfoListener contactInfoListener;

    public ProfileFragment() {
    }

    /**
     * The id is stored under the key "players", which onCreate reads back; onCreateView calls
     * playerId.equals, so a fragment built without this argument throws there.
     */
    public static ProfileFragment newInstance(String playerId) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString("players", playerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            playerId = getArguments().getString("players");
            // Reads from the same local store the listeners write to through DatabaseHelper; null
            // when this player has never been stored, in which case onCreateView skips the first
            // draw.
            firebasePlayer = DatabaseHelper.getPlayer(mainMenuActivity, playerId);
        }
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        playerNameTV = (TextView) view.findViewById(R.id.playerName);
        playerImageView = (PlayerImageView) view.findViewById(R.id.playerImageView);
        winBar = (TextView) view.findViewById(R.id.winView);
        lossBar = (TextView) view.findViewById(R.id.lossView);
        mAdView = (AdView) view.findViewById(R.id.adView);
        createGameButton = (TextView) view.findViewById(R.id.createGameButton);
        createGameButton.setOnClickListener(this);
        // The challenge button is shown only when the profile belongs to someone other than the
        // signed-in user.
        if(!playerId.equals(mainMenuActivity.getMyId())) {
            createGameButton.setVisibility(View.VISIBLE);
        } else {
            createGameButton.setVisibility(View.GONE);
        }
        matchReceivedView = (MatchReceivedView) view.findViewById(R.id.matchReceivedView);
        playingSinceTV = (TextView) view.findViewById(R.id.playingSinceTV);
        stat0 = (StatView) view.findViewById(R.id.stat0);
        stat1 = (StatView) view.findViewById(R.id.stat1);
        stat2 = (StatView) view.findViewById(R.id.stat2);
        stat3 = (StatView) view.findViewById(R.id.stat3);
        statViews = new StatView[]{stat0, stat1, stat2, stat3};
        myWins = (TextView) view.findViewById(R.id.myWins);
        myStreak = (TextView) view.findViewById(R.id.myStreak);
        myLongest = (TextView) view.findViewById(R.id.myLongest);
        theirWins = (TextView) view.findViewById(R.id.theirWins);
        theirStreak = (TextView) view.findViewById(R.id.theirStreak);
        theirLongest = (TextView) view.findViewById(R.id.theirLongest);
        cashTextView = (TextView) view.findViewById(R.id.cashTextView);

        // On your own profile there is no opponent, so the head-to-head block and its header are
        // removed from the layout.
        if(playerId.equals(mainMenuActivity.getMyId())) {
            view.findViewById(R.id.h2hLayout).setVisibility(View.GONE);
            view.findViewById(R.id.h2hHeader).setVisibility(View.GONE);
        }
        view.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On tablets, back always returns to the main menu. On phones, a match still held
                // in mainMenuActivity.activeMatch is relaunched instead, so back leads into that
                // game.
                MainMenuActivity.gameHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (Globals.isTablet) {
                                mainMenuActivity.showFragment("mainMenuFragment");
                            } else if (mainMenuActivity.activeMatch != null) {
                                mainMenuActivity.launchGame(mainMenuActivity.activeMatch.getMatchId());
                            } else {
                                mainMenuActivity.showFragment("mainMenuFragment");
                            }
                        }
                    }
                );
            }
        });

        // mAdView is bound above, before loadAd runs.
        loadAd();
        homeView = (ImageView) view.findViewById(R.id.homeImage);
        // The three nav icons share the teal tint and all use this fragment as their click
        // handler.
        homeView.setColorFilter(ContextCompat.getColor(mainMenuActivity, R.color.md_teal_900));
        homeView.setOnClickListener(this);
        leaderView = (ImageView) view.findViewById(R.id.leaderImage);
        leaderView.setColorFilter(ContextCompat.getColor(mainMenuActivity, R.color.md_teal_900));
        leaderView.setOnClickListener(this);
        settingsView = (ImageView) view.findViewById(R.id.settingsImage);
        settingsView.setColorFilter(ContextCompat.getColor(mainMenuActivity, R.color.md_teal_900));
        settingsView.setOnClickListener(this);

        // Every view is bound by now, so cached data can be drawn before the network answer
        // arrives; getPlayer then redraws once fresh data comes in.
        if(firebasePlayer != null) {
            loadPlayer();
        }
        getPlayer();
        return view;
    }

    /**
     * Keeps both listeners in fields and requests this player's record and the contact record
     * between the signed-in user and this player; each answer arrives in its matching inner
     * listener.
     */
    public void getPlayer() {
        firebasePlayerListener = new FirebasePlayerListener();
        contactInfoListener = new ContactInfoListener();
        FirebaseHelper.getPlayer(playerId, firebasePlayerListener);
        FirebaseHelper.getContactInfo(mainMenuActivity.getMyId(), playerId, contactInfoListener);
    }
    public void loadPlayer() {

        playerImageView.setFirebasePlayer(firebasePlayer, "normal");
        playerNameTV.setText(firebasePlayer.getDisplayName());
        // Each StatView receives the same player and its index, 0 to 3, in statViews.
        for (int i = 0; i < statViews.length; i++) {
            statViews[i].setFirebasePlayer(firebasePlayer);
            statViews[i].setPosition(i);
        }



        long wins = firebasePlayer.getWins();
        String status = Long.toString(wins);
        winBar.setText(status);

        long losses = firebasePlayer.getLosses();
        status = Long.toString(losses);
        lossBar.setText(status);

        // Both bars have zero width and a weight equal to their count, so they split the row in
        // proportion. For example, 30 wins and 10 losses give weights 30 and 10, and the win bar
        // takes three quarters of the row. A zero count is weighted as 1 so its bar stays visible:
        // 0 wins and 0 losses split the row in half, and 0 wins against 9 losses give the win bar
        // a tenth.
        LinearLayout.LayoutParams winParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT, wins==0 ? 1 : wins);
        winBar.setLayoutParams(winParams);

        LinearLayout.LayoutParams lossParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT, losses==0 ? 1 : losses);
        lossBar.setLayoutParams(lossParams);

        // The join month comes from getFirstAccessed, formatted by MyTimeUtils.monthYear.
        status = "Playing since " + MyTimeUtils.monthYear.format(firebasePlayer.getFirstAccessed());
        playingSinceTV.setText(status);
        cashTextView.setText(SinoUtils.formatCash(firebasePlayer.getCash()));
    }

    /**
     * Head-to-head with this player. The contact's streak belongs to its last winner.
     */
    public void loadContact() {
        // Only one side can hold the current streak. If the last winner is the signed-in user it
        // shows under my streak and theirs shows 0, otherwise the reverse. With the other player
        // as last winner and a current streak of 3, mine shows 0 and theirs shows 3; a null last
        // winner also gives the streak to them.
        boolean myStreakRuns = mainMenuActivity.getMyId().equals(contactInfo.getLastWinner());
        myWins.setText(Long.toString(contactInfo.getYourWins()));
        myStreak.setText(Long.toString(myStreakRuns ? contactInfo.getCurrentStreak() : 0));
        myLongest.setText(Long.toString(contactInfo.getYourLongestStreak()));
        theirWins.setText(Long.toString(contactInfo.getTheirWins()));
        theirStreak.setText(Long.toString(myStreakRuns ? 0 : contactInfo.getCurrentStreak()));
        theirLongest.setText(Long.toString(contactInfo.getTheirLongestStreak()));
    }

    /**
     * Only phones show the incoming-match banner, and tapping it launches that match by id; on
     * tablets this call does nothing.
     */
    public void receiveMatch(final FirebaseMatch firebaseMatch) {
        if (!mainMenuActivity.isTablet) {
            matchReceivedView.show(firebaseMatch);
            matchReceivedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainMenuActivity.launchGame(firebaseMatch.getMatchId());
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The back and log-out buttons are matched by id and the other targets by identity with
        // the fields. Fragment switches are posted to gameHandler, and any exception thrown by
        // showFragment is caught and dropped, which leaves the current screen in place.
        if(v.getId() == R.id.backButton) {
            MainMenuActivity.gameHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mainMenuActivity.showFragment("mainMenuFragment");
                    } catch(Exception e) {}
                }
            });
        } else if(v.getId() == R.id.logOut) {
            mainMenuActivity.logOut();
        } else if(v.equals(createGameButton)) {
            // Starts a challenge against the player this profile shows.
            mainMenuActivity.challengeFriend(playerId);
        } else if(v.equals(homeView)) {
            MainMenuActivity.gameHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mainMenuActivity.showFragment("mainMenuFragment");
                    } catch(Exception e) {}
                }
            });
        } else if(v.equals(leaderView)) {
            MainMenuActivity.gameHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mainMenuActivity.showFragment("leaderboardFragment");
                    } catch(Exception e) {}
                }
            });
        } else if (v.equals(settingsView)) {
            MainMenuActivity.gameHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mainMenuActivity.showFragment("settingsFragment");
                    } catch(Exception e) {}
                }
            });
        }
    }

    public class FirebasePlayerListener implements ValueEventListener {

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // A missing record leaves the cached display as it was. An existing one replaces
            // firebasePlayer, is written through DatabaseHelper (the helper onCreate reads from),
            // and redraws the views.
            if(dataSnapshot.exists()) {
                firebasePlayer = new FirebasePlayer(dataSnapshot);
                DatabaseHelper.addPlayer(mainMenuActivity, firebasePlayer);
                loadPlayer();
            }
        }

        @Override
        public void onCancelled(DatabaseError firebaseError) {

        }
    }

    public class ContactInfoListener implements ValueEventListener {

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Without a head-to-head record, the counters keep their layout text; with one,
            // contactInfo is set, stored through DatabaseHelper and shown by loadContact.
            if(dataSnapshot.exists()) {
                contactInfo = new ContactInfo(dataSnapshot);
                DatabaseHelper.addContactInfo(mainMenuActivity, contactInfo);
                loadContact();
            }
        }

        @Override
        public void onCancelled(DatabaseError firebaseError) {

        }
    }
}
