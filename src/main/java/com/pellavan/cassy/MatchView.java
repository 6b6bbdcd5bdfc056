/*
 * Renders one match as a list row with the opponent's name and picture, a coloured status line, an
 * elapsed-time label, an unread-chat badge, and one button that acts as either Rematch or Nudge.
 * The match constructor stores the match and its id, then init inflates the row once and calls
 * syncMatch. syncMatch derives every label from FirebaseMatch state. For unfinished matches it
 * also asks FirebaseHelper for the current time, which sets the elapsed-time label and may turn
 * the button into a nudge. onClick tells the button's two roles apart only by its current text, so
 * the strings set in syncMatch, enableNudge and disableNudge must match the checks there. Several
 * paths cast the context to MainMenuActivity.
 */
package com.pellavan.cassy;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class MatchView extends FrameLayout implements View.OnClickListener {
    public static final String TAG = "MatchView";
    /**
     * Set only by the match constructor, so it is null for rows inflated from XML, and isMatch
     * would then throw.
     */
    String matchId;
    PlayerImageView playerImageView; //Assigned in init
    ImageView clockImage; //Assigned in init
    TextView oppNameTV, subtextTV, rematchTV, timeTV, chatTV;
    String displayName, resignerId;
    String[] matchData;
    FirebaseMatch firebaseMatch;
    FirebasePlayer firebasePlayer;

    boolean gameOver;      //True once the match is completed
    /**
     * Guards init so that a second call only re-syncs the match instead of adding another copy of
     * the layout.
     */
    boolean initialized;

    Runnable refresher;

    public MatchView(Context context, FirebaseMatch firebaseMatch) {
        super(context);
        this.firebaseMatch = firebaseMatch;
        this.matchId = firebaseMatch.getMatchId();
        init();
    }

    public void init() {
        if (!initialized) {
            // The layout is inflated without attaching and then added by hand. Its root gets the
            // click listener, so a tap anywhere on the row reaches the final branch of onClick.
            RelativeLayout matchView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.matchview, this, false);
            matchView.setOnClickListener(this);

            playerImageView = (PlayerImageView) matchView.findViewById(R.id.playerImageView);
            clockImage = (ImageView) matchView.findViewById(R.id.clockImage);
            oppNameTV = (TextView) matchView.findViewById(R.id.oppName);
            subtextTV = (TextView) matchView.findViewById(R.id.scoreTextView);
            timeTV = (TextView) matchView.findViewById(R.id.timeTextView);
            rematchTV = ((TextView) matchView.findViewById(R.id.rematchButton));
            rematchTV.setOnClickListener(this);
            chatTV = (TextView) matchView.findViewById(R.id.matchChatBadge);

            addView(matchView);
            initialized = true;
        }
        // A view inflated from a layout has no match to show yet.
        if (firebaseMatch != null) syncMatch();
    }

    public MatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MatchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Requires a non-null firebaseMatch. It rereads all match state on each call, so calling it
     * again refreshes the row after the match changes.
     */
    public void syncMatch() {
        Context context = getContext();
        firebasePlayer = firebaseMatch.getOpponent();
        resignerId = firebaseMatch.getResignerId();

        // With no opponent, the name and picture keep whatever they showed before.
        if (firebasePlayer != null) {
            displayName = firebasePlayer.getDisplayName();
            oppNameTV.setText(firebasePlayer.getDisplayName());
            // A name of 21 or more characters becomes its first 17 characters plus "...". For
            // example, a 25-character name is shown as 20 characters, while a 20-character name is
            // shown unchanged.
            if (displayName.length() >= 21)
                displayName = displayName.substring(0,17) + "...";
            oppNameTV.setText(displayName);
            playerImageView.setFirebasePlayer(firebasePlayer, "small");
        }

        gameOver = (firebaseMatch.getStatus() == FirebaseMatch.MATCH_STATUS_COMPLETED);

        // Starts empty, so cases not listed below clear the status line. For example, an open
        // invitation that the local player sent shows no text.
        String text = "";
        // The checks run in priority order: invitation, then a nudge received on my turn, then a
        // completed match, and otherwise the live score.
        if (firebaseMatch.isInvitation()) {
            if (firebaseMatch.getStatus() == FirebaseMatch.MATCH_STATUS_COMPLETED) {
                if (firebaseMatch.isFirstPlayer())
                    text = "They declined.";
                else
                    text = "You declined.";
            } else {
                if (!firebaseMatch.isFirstPlayer())
                    text = "sent you a challenge!";
            }
            subtextTV.setTextColor(ContextCompat.getColor(context, R.color.md_blue_900));
        } else if (firebaseMatch.isNudged() && firebaseMatch.isMyTurn()) {
            text = "nudged you!";
            subtextTV.setTextColor(ContextCompat.getColor(context, R.color.md_blue_900));
        } else if (firebaseMatch.getStatus() == FirebaseMatch.MATCH_STATUS_COMPLETED) {
            // A completed match that is not yet fully complete only invites the player to look,
            // without stating the result.
            if (firebaseMatch.isFullyComplete()) {
                // The resigner is compared with the local player's id, and any other non-null
                // resigner is treated as the opponent.
                if (resignerId != null && resignerId.equals(((MainMenuActivity) context).getMyId())) {
                    text = "You resigned!";
                    subtextTV.setTextColor(ContextCompat.getColor(context, R.color.md_red_A700));
                } else if (resignerId != null) {
                    text = "They resigned!";
                    subtextTV.setTextColor(ContextCompat.getColor(context, R.color.md_blue_900));
                } else if (firebaseMatch.isWinner()) {
                    text = "You won!";
                    subtextTV.setTextColor(ContextCompat.getColor(context, R.color.md_blue_900));
                } else if (firebaseMatch.isLoser()) {
                    text = "You lost!";
                    subtextTV.setTextColor(ContextCompat.getColor(context, R.color.md_red_A700));
                }
            } else {
                text = "See who won!";
                subtextTV.setTextColor(ContextCompat.getColor(context, R.color.md_blue_900));
            }
        } else {
            text = firebaseMatch.getScoreText();
            if (firebaseMatch.isWinning())
                subtextTV.setTextColor(ContextCompat.getColor(context, R.color.md_blue_900));
            else
                subtextTV.setTextColor(ContextCompat.getColor(context, R.color.md_red_A700));
        }
        subtextTV.setText(text);

        // When none of these branches applies, the button keeps its previous state, which is what
        // lets the time callback later turn it into a Nudge button.
        if (firebaseMatch.isMyTurn()) {
            rematchTV.setVisibility(INVISIBLE);
        } else if (firebaseMatch.canRematch()) {
            rematchTV.setVisibility(VISIBLE);
            rematchTV.setEnabled(true);
            rematchTV.setText("Rematch");
            rematchTV.setTextColor(ContextCompat.getColor(context, R.color.md_green_900));
            rematchTV.setBackground(ContextCompat.getDrawable(context, R.drawable.background_rematch_selector));
        } else if (firebaseMatch.getStatus() == FirebaseMatch.MATCH_STATUS_COMPLETED) {
            rematchTV.setVisibility(INVISIBLE);
        }

        // Only unfinished matches fetch the server time, so completed rows keep their earlier time
        // text.
        if (firebaseMatch.getStatus() != FirebaseMatch.MATCH_STATUS_COMPLETED) {
            FirebaseHelper.getTime(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        long currentTime = dataSnapshot.getValue(Long.class);
                        // The elapsed time is in milliseconds. For example, a server time
                        // 1,500,000 ms after the last update is above the 1,200,000 ms threshold,
                        // so a nudge is offered.
                        long elapsedTime = currentTime - firebaseMatch.getLastUpdatedTimestamp();
                        String timeText = MyTimeUtils.formatElapsedTime(MyTimeUtils.elapsedTime(elapsedTime), MyTimeUtils.ELAPSED_TIME_FORMAT_MATCHVIEW);
                        timeTV.setText(timeText);
                        //Offer a nudge once the opponent has been idle for over 20 minutes
                        if (elapsedTime > 1200000 && !firebaseMatch.isInvitation() && !firebaseMatch.isMyTurn()) {
                            // enableNudge runs first so that the button is visible and coloured.
                            // If a nudge was already sent, disableNudge then turns it into an
                            // inactive "Nudged" label.
                            enableNudge();
                            if (firebaseMatch.isNudged())
                                disableNudge();
                        }
                    }
                }
                @Override
                public void onCancelled(DatabaseError firebaseError) {
                }
            });
        }

        // Refreshes the unread badge on every sync, not only when a chat arrives.
        receiveChat();
        if (firebaseMatch.showMatchViewTime()) {
            clockImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorTextSecondary));
            clockImage.setVisibility(VISIBLE);
            timeTV.setVisibility(VISIBLE);
        } else {
            clockImage.setVisibility(INVISIBLE);
            timeTV.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // The button's role is read from its text. The disabled "Nudged" label matches neither
        // string, so it does nothing.
        if (view.getId() == R.id.rematchButton) {
            if (rematchTV.getText().toString().equals("Rematch"))
                ((MainMenuActivity) getContext()).rematch(firebaseMatch);
            else if (rematchTV.getText().toString().equals("Nudge")) {
                // With no network the tap is ignored and the button stays as "Nudge".
                if (MyNetworkUtils.isAbleToTransmit(getContext())) {
                    // The button is disabled before the request is sent, so repeated taps cannot
                    // send a second nudge.
                    disableNudge();
                    ((MainMenuActivity) getContext()).getMainMenuFragment().onNudgeClicked(firebaseMatch.getMatchId());
                }
            }

        } else if (view.getId() == R.id.oppImage) {
            if (firebasePlayer != null) {
                ((MainMenuActivity) getContext()).showProfile(firebasePlayer);
            }
        } else {
            // Any click other than the button or the opponent image is treated as opening the
            // match, routed through the match's own activity reference.
            firebaseMatch.getMainMenuActivity().getMainMenuFragment().onMatchViewClicked(firebaseMatch);
        }
    }

    /**
     * Turns the button into a plain inactive label with a transparent background and no padding.
     * The text colour set by enableNudge is kept.
     */
    public void disableNudge() {
        rematchTV.setText("Nudged");
        rematchTV.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorTransparent));
        rematchTV.setEnabled(false);
        rematchTV.setPadding(0,0,0,0);
    }

    /**
     * Hides the clock icon, because the button takes over that spot in the row as an active Nudge
     * control.
     */
    public void enableNudge() {
        clockImage.setVisibility(INVISIBLE);
        rematchTV.setText("Nudge");
        rematchTV.setEnabled(true);
        rematchTV.setTextColor(ContextCompat.getColor(getContext(), R.color.md_blue_900));
        rematchTV.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_nudge_selector));
        rematchTV.setVisibility(VISIBLE);
    }

    /**
     * Throws NullPointerException if this row was built without a match id.
     */
    public boolean isMatch(String matchId) {
        return this.matchId.equals(matchId);
    }

    public void removeChat() {
        chatTV.setVisibility(INVISIBLE);
    }

    /**
     * Counts the unread chats for the local player's id. Zero unread sets the badge to GONE, which
     * frees its space, while removeChat uses INVISIBLE, which keeps the space. When the match has
     * no chat messages, the badge is left as it was.
     */
    public void receiveChat() {
        if (firebaseMatch != null && firebaseMatch.getChatMessages() != null) {
            int unreadChats = firebaseMatch.getUnreadChats(((MainMenuActivity) getContext()).getMyId());
            if (unreadChats > 0) {
                chatTV.setText(Integer.toString(unreadChats));
                chatTV.setVisibility(VISIBLE);
            } else
                chatTV.setVisibility(GONE);
        }
    }

    public FirebaseMatch getFirebaseMatch() { return firebaseMatch; }

    public TextView getSubtextTV() {
        return subtextTV;
    }

    public void setSubtextTV(TextView subtextTV) {
        this.subtextTV = subtextTV;
    }
}
