/*
 * Settings screen where six checkboxes mirror notification, sound and vibration flags in
 * SharedPrefs and write each change back. It swaps the upgrade prompt for a thank-you once ads are
 * off, and offers a Facebook sign-out button that logs out through MainMenuActivity. For admin
 * users it also loads feedback entries from Firebase as rows whose tags carry MatchError objects,
 * and onClick opens a ResponseDialog for any tagged view. Other taps navigate by posting fragment
 * switches to MainMenuActivity.gameHandler.
 */
package com.pellavan.cassy;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class SettingsFragment extends MultiplayerGameFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


    private CheckBox moveNotificationsCB;
    private CheckBox invitationNotificationCB;
    private CheckBox chatNotificationsCB;
    private CheckBox newFriendsNotificationCB;
    private CheckBox gameSoundsCB;
    private CheckBox vibrationsCB;
    /**
     * Set to the Facebook sign-out type; its click reaches the logOut case in onClick.
     */
    private SinoLoginButton signOutTV;
    private MatchReceivedView matchReceivedView;
    private TextView removeAdsTV;
    private TextView upgradeTV;
    private View feedbackView;
    /**
     * Filled with one row per feedback entry, and only for admin users.
     */
    private LinearLayout feedbackLayout;
    private ImageView homeView;
    private ImageView profileView;
    private ImageView leaderView;
    private ImageView settingsView;

    /**
     * Takes no arguments; everything it shows comes from SharedPrefs and Firebase.
     */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    public SettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        matchReceivedView = (MatchReceivedView) view.findViewById(R.id.matchReceivedView);
        removeAdsTV = (TextView) view.findViewById(R.id.removeAdsTextView);
        upgradeTV = (TextView) view.findViewById(R.id.upgradeButton);
        // With ads already off, the upgrade button is hidden and the ads text becomes a thank-you
        // message.
        if(!SharedPrefs.isAdsOn(mainMenuActivity)) {
            upgradeTV.setVisibility(View.GONE);
            removeAdsTV.setText(getString(R.string.thank_you_for_upgrading));
        }
        // A fresh Facebook CallbackManager is stored in the inherited callbackManager each time
        // the view is built, before mainMenuActivity.setLoginManager runs.
        callbackManager = CallbackManager.Factory.create();
        mainMenuActivity.setLoginManager();
        signOutTV = (SinoLoginButton) view.findViewById(R.id.logOut);
        signOutTV.setType(SinoLoginButton.TYPE_FACEBOOK_OUT);
        signOutTV.setOnClickListener(this);


        // Each box is set from SharedPrefs before its listener is attached, so the initial
        // setChecked does not fire onCheckedChanged and write the same value straight back.
        moveNotificationsCB = (CheckBox) view.findViewById(R.id.moveNotificationsCheckBox);
        moveNotificationsCB.setChecked(SharedPrefs.isMoveNotifyOn(mainMenuActivity));
        moveNotificationsCB.setOnCheckedChangeListener(this);
        chatNotificationsCB = (CheckBox) view.findViewById(R.id.chatNotificationsCheckBox);
        chatNotificationsCB.setChecked(SharedPrefs.isChatNotifyOn(mainMenuActivity));
        chatNotificationsCB.setOnCheckedChangeListener(this);
        invitationNotificationCB = (CheckBox) view.findViewById(R.id.inviteNotificationsCheckBox);
        invitationNotificationCB.setChecked(SharedPrefs.isInviteNotifyOn(mainMenuActivity));
        invitationNotificationCB.setOnCheckedChangeListener(this);
        newFriendsNotificationCB = (CheckBox) view.findViewById(R.id.newFriendsNotificationsCheckBox);
        newFriendsNotificationCB.setChecked(SharedPrefs.isFriendsNotifyOn(mainMenuActivity));
        newFriendsNotificationCB.setOnCheckedChangeListener(this);
        gameSoundsCB = (CheckBox) view.findViewById(R.id.gameSoundsCheckBox);
        gameSoundsCB.setChecked(SharedPrefs.isSoundOn(mainMenuActivity));
        gameSoundsCB.setOnCheckedChangeListener(this);
        vibrationsCB = (CheckBox) view.findViewById(R.id.vibrationsCheckBox);
        vibrationsCB.setChecked(SharedPrefs.isVibrateOn(mainMenuActivity));
        vibrationsCB.setOnCheckedChangeListener(this);

        // Tapping the feedback row reaches the feedbackView case in onClick, which opens the input
        // dialog.
        feedbackView = view.findViewById(R.id.feedbackView);
        feedbackView.setOnClickListener(this);
        feedbackLayout = (LinearLayout) view.findViewById(R.id.feedbackLayout);
        // An admin reviews the feedback and problem reports here; a row opens ResponseDialog.
        if (SinoUtils.isAdminUser(mainMenuActivity)) {
            FirebaseHelper.getFeedback(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Each child of the delivered snapshot becomes one MatchError row appended to
                    // feedbackLayout in snapshot order, with this fragment passed in; rows are
                    // never removed here.
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        feedbackLayout.addView(new MatchError(child).createFeedbackView(mainMenuActivity, SettingsFragment.this));
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }

        // The nav icons use the teal tint except settings, which is tinted blue grey to mark this
        // screen and gets no listener.
        homeView = (ImageView) view.findViewById(R.id.homeImage);
        homeView.setColorFilter(ContextCompat.getColor(mainMenuActivity, R.color.md_teal_900));
        homeView.setOnClickListener(this);
        profileView = (ImageView) view.findViewById(R.id.profileImage);
        profileView.setColorFilter(ContextCompat.getColor(mainMenuActivity, R.color.md_teal_900));
        profileView.setOnClickListener(this);
        leaderView = (ImageView) view.findViewById(R.id.leaderImage);
        leaderView.setColorFilter(ContextCompat.getColor(mainMenuActivity, R.color.md_teal_900));
        leaderView.setOnClickListener(this);
        settingsView = (ImageView) view.findViewById(R.id.settingsImage);
        settingsView.setColorFilter(ContextCompat.getColor(mainMenuActivity, R.color.md_blue_grey_400));

        mAdView = (AdView) view.findViewById(R.id.adView);
        return view;
    }

    /**
     * On phones only, shows the incoming-match banner, and a tap launches that match by id; on
     * tablets this call does nothing.
     */
    public void receiveMatch(final FirebaseMatch turnBasedMatch) {
        if(!mainMenuActivity.isTablet) {
            matchReceivedView.show(turnBasedMatch);
            matchReceivedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainMenuActivity.launchGame(turnBasedMatch.getMatchId());
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The tag check comes first. Any clicked view carrying a tag is taken as a feedback row
        // and its tag is cast to MatchError, so other views registered here must leave their tag
        // null or the cast throws.
        if (v.getTag() != null) {
            new ResponseDialog(mainMenuActivity, R.style.DialogActivityTheme, (MatchError) v.getTag()).show();
        } else {
            // Untagged views are dispatched by id, and navigation is posted to gameHandler rather
            // than done inside the click.
            switch (v.getId()) {
                // The back button and the home icon both return to the main menu.
                case R.id.backButton:
                    MainMenuActivity.gameHandler.post(new Runnable() {
                                                          @Override
                                                          public void run() {
                                                              mainMenuActivity.showFragment("mainMenuFragment");
                                                          }
                                                      }
                    );
                    break;
                case R.id.homeImage:
                    MainMenuActivity.gameHandler.post(new Runnable() {
                                                          @Override
                                                          public void run() {
                                                              mainMenuActivity.showFragment("mainMenuFragment");
                                                          }
                                                      }
                    );
                    break;
                case R.id.profileImage:
                    MainMenuActivity.gameHandler.post(new Runnable() {
                                                          @Override
                                                          public void run() {
                                                              mainMenuActivity.showFragment("profileFragment");
                                                          }
                                                      }
                    );
                    break;
                case R.id.leaderImage:
                    MainMenuActivity.gameHandler.post(new Runnable() {
                                                          @Override
                                                          public void run() {
                                                              mainMenuActivity.showFragment("leaderboardFragment");
                                                          }
                                                      }
                    );
                    break;
                case R.id.feedbackView:
                    // Feedback is entered through MainMenuActivity's input dialog.
                    mainMenuActivity.launchInputDialog("");
                    break;
                case R.id.logOut:
                    // Sign-out is delegated to MainMenuActivity.logOut.
                    mainMenuActivity.logOut();
                    break;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each checkbox id maps to its own SharedPrefs setter, so a toggle is saved at once with
        // the new state; ids not listed are ignored.
        switch(buttonView.getId()) {
            case R.id.moveNotificationsCheckBox:
                SharedPrefs.setMoveNotifyOn(mainMenuActivity, isChecked);
                break;
            case R.id.inviteNotificationsCheckBox:
                SharedPrefs.setInviteNotifyOn(mainMenuActivity, isChecked);
                break;
            case R.id.chatNotificationsCheckBox:
                SharedPrefs.setChatNotifyOn(mainMenuActivity, isChecked);
                break;
            case R.id.newFriendsNotificationsCheckBox:
                SharedPrefs.setFriendsNotifyOn(mainMenuActivity, isChecked);
                break;
            case R.id.gameSoundsCheckBox:
                SharedPrefs.setSoundOn(mainMenuActivity, isChecked);
                break;
            case R.id.vibrationsCheckBox:
                SharedPrefs.setVibrateOn(mainMenuActivity, isChecked);
                break;
        }
    }
}
