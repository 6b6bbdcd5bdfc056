/*
 * Shows a player's avatar as a FrameLayout built from an inflated layout holding a presence dot, a
 * picture, a one-letter fallback and a level label. setFirebasePlayer fills it in: the bot and
 * local-player ids get a fixed icon with presence and level hidden. Other players get their level,
 * a presence subscription through FirebaseHelper answered by the inner PresenceListener, and a
 * Facebook profile picture loaded with Picasso that hides the letter once it arrives. A click
 * opens the stored player's profile through the hosting activity.
 */
package com.pellavan.cassy;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.images.ImageManager;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class PlayerImageView extends FrameLayout implements ImageManager.OnImageLoadedListener {

    /**
     * Size names passed as the picture request's type parameter; TYPE_SMALL also hides the level
     * label.
     */
    public static final String TYPE_LARGE =  "large";
    public static final String TYPE_MEDIUM =  "normal";
    public static final String TYPE_SMALL =  "small";
    private View presence;
    private ImageView imageView;
    private TextView defaultTextView;

    private TextView levelTextView;

    private PresenceListener presenceListener;

    private FirebasePlayer firebasePlayer;

    private View levelHolder;

    public PlayerImageView(Context context) {
        super(context);
        init();
    }

    public PlayerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlayerImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflated without attaching and then added, so the layout root becomes this view's child.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.player_imageview, this, false);
        presence = view.findViewById(R.id.presenceCircle);
        imageView = (ImageView) view.findViewById(R.id.playerImage);
        imageView.setClipToOutline(true);
        defaultTextView = (TextView) view.findViewById(R.id.defaultTextView);
        levelTextView = (TextView) view.findViewById(R.id.levelTextView);
        levelHolder = view.findViewById(R.id.levelHolder);
        addView(view);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing happens until setFirebasePlayer has stored a player, which the bot and
                // local-player ids do not do. A context that is not a MainMenuActivity fails the
                // cast, and the exception is ignored.
                if (firebasePlayer != null) {
                    try {
                        MainMenuActivity activity = (MainMenuActivity) getContext();
                        activity.showProfile(firebasePlayer);

                    } catch (Exception e) {
                    }
                }
            }
        });

    }

    public void setFirebasePlayer(FirebasePlayer firebasePlayer, String type) {
        // The display name must have at least one character, or substring throws.
        defaultTextView.setText(firebasePlayer.getDisplayName().substring(0, 1));

        String playerId = firebasePlayer.getPlayerId();
        if (playerId.equals("Sinobot")) {
            presence.setVisibility(GONE);
            levelHolder.setVisibility(GONE);
            imageView.setImageResource(R.drawable.ic_robot);
        } else if (playerId.equals("You")) {
            presence.setVisibility(GONE);
            levelHolder.setVisibility(GONE);
            imageView.setImageResource(R.drawable.ic_player_man);
        } else {
            levelHolder.setVisibility(TYPE_SMALL.equals(type)? GONE: VISIBLE);


            // The same player again, compared by equals, only re-registers presence; the level and
            // picture from the first call are kept.
            if (this.firebasePlayer != null && firebasePlayer.equals(this.firebasePlayer)) {
                presenceListener = new PresenceListener();
                FirebaseHelper.isOnline(firebasePlayer.getPlayerId(), presenceListener);
            } else {

                this.firebasePlayer = firebasePlayer;

                String levelText = Long.toString(firebasePlayer.getLevel());
                levelTextView.setText(levelText);

                // A fresh listener is registered on each call, and PresenceListener's key check
                // keeps answers for a previously shown player from changing the dot.
                presenceListener = new PresenceListener();
                FirebaseHelper.isOnline(firebasePlayer.getPlayerId(), presenceListener);

                // Ids of four characters or fewer are skipped, leaving the letter fallback
                // showing; a failed load also leaves the letter in place.
                if (firebasePlayer.getFacebookId() != null && firebasePlayer.getFacebookId().length() > 4) {
                    String url = "https://graph.facebook.com/" + firebasePlayer.getFacebookId() + "/picture?type=" + type;
                    Picasso.with(getContext())
                            .load(url)
                            .into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    defaultTextView.setVisibility(INVISIBLE);
                                }

                                @Override
                                public void onError() {
                                }
                            });
                }
            }
        }
    }

    @Override
    public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {

        // Sets the picture from ImageManager results, separately from the Picasso path.
        imageView.setImageDrawable(drawable);
    }

    /**
     * Shows the dot only when the answer's key matches the current player's id, so an answer for
     * an earlier player is ignored. A missing snapshot for the current player or a cancelled
     * request hides it.
     */
    public class PresenceListener implements ValueEventListener {

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()) {
                try {
                    // Any exception in the comparison is ignored and leaves the dot as it was.
                    if (dataSnapshot.getKey().equals(firebasePlayer.getPlayerId()))
                        presence.setVisibility(VISIBLE);
                } catch (Exception e) {

                }

            } else if (dataSnapshot.getKey().equals(firebasePlayer.getPlayerId())) {
                presence.setVisibility(INVISIBLE);
            }
        }

        @Override
        public void onCancelled(DatabaseError firebaseError) {
            presence.setVisibility(INVISIBLE);
        }
    }
}
