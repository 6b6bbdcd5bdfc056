/*
 * Shows the local player's header with avatar, cash, level progress and the daily bonus button.
 * setMe fills it from a FirebasePlayer, using SharedPrefs to remember the last cash and points
 * shown so that increases animate from the earlier values. It then fetches the server time to
 * decide whether today's bonus can be collected, and it increments the level and awards cash when
 * points reach the level threshold. onClick on the bonus button writes the collected bonus as
 * current cash plus 2000, or re-arms the button when offline.
 */
package com.pellavan.cassy;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.Calendar;

public class MeLayout extends FrameLayout implements View.OnClickListener {
    LinearLayout levelHolder;
    View levelBar;
    TextView cashTV;
    TextView bonusTV, levelTV;
    ImageView meImage;
    FirebasePlayer me;
    /**
     * Set to true while a bonus tap is being handled. setMe and the offline path reset it to
     * false.
     */
    boolean collectingBonus;

    /**
     * Null until a bonus is offered. Stopping it means removing its update listeners and then
     * fixing the alpha and text colour by hand.
     */
    ValueAnimator glowAnimation;

    public MeLayout(Context context) {
        super(context);
        init();
    }

    public MeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.me_layout, null, false);
        cashTV = (TextView) view.findViewById(R.id.amountTV);
        meImage = (ImageView) view.findViewById(R.id.meImage);
        // setClipToOutline exists only from API 21 onward.
        meImage.setClipToOutline(true);
        bonusTV = (TextView) view.findViewById(R.id.bonusTV);
        bonusTV.setOnClickListener(this);
        levelBar = view.findViewById(R.id.levelBar);
        levelTV = (TextView) view.findViewById(R.id.levelTextView);
        levelHolder = (LinearLayout) view.findViewById(R.id.levelHolder);
        addView(view);
    }

    public void setMe(final FirebasePlayer player){
        me = player;
        if(me.getFacebookId() != null){
            Picasso.with(getContext()).load("https://graph.facebook.com/" + me.getFacebookId() + "/picture?type=normal").into(meImage);
        }
        long oldCash = SharedPrefs.getLastCashAmount(getContext());
        // Negative cash is shown in the accent colour, and zero or positive cash in cream.
        cashTV.setTextColor(ContextCompat.getColor(getContext(), me.getCash() >= 0 ? R.color.woodsBlockCream : R.color.colorAccent));
        // Only increases animate. For example, a stored 500 and current 800 counts up from 500 to
        // 800, while an equal or lower amount is set directly.
        if (oldCash < me.getCash()) {
            MyViewUtils.animateTextViewCount(cashTV, oldCash, me.getCash());
        } else {
            cashTV.setText(SinoUtils.formatCash(me.getCash()));
        }
        // Saved so the next setMe call animates from this value.
        SharedPrefs.setLastCashAmount(getContext(), me.getCash());

        final long level = me.getLevel();
        // Uses integer division, so levels 0 to 4 need 1000 points and levels 5 to 9 need 2000.
        // For example, level 7 gives (7/5 + 1) * 1000 = 2000.
        final long weightSum = (level / 5 + 1) * 1000;

        // The holder's weight sum is set to the same threshold that triggers the level increase
        // further down, and the level bar grows inside it.
        levelHolder.setWeightSum(weightSum);
        levelTV.setText("Level " + Long.toString(level));
        // Zero points skip the animation, but the value is still stored below.
        if (me.getPoints() > 0) {
            MyViewUtils.animateBarGrowth(levelBar, SharedPrefs.getLastPoints(getContext()), SinoUtils.safeLongToInt(me.getPoints()));
        }
        SharedPrefs.setLastPoints(getContext(), SinoUtils.safeLongToInt(me.getPoints()));

        collectingBonus = false;
        FirebaseHelper.getTime(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    long currentTime = dataSnapshot.getValue(Long.class);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(currentTime);
                    // Only the day-of-year is compared, in the device's default time zone.
                    int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
                    calendar.setTimeInMillis(player.getLastBonusCollected());
                    int bonusDay = calendar.get(Calendar.DAY_OF_YEAR);
                    if (bonusDay != currentDay) {
                        bonusTV.setText("Collect Bonus!");
                        bonusTV.setEnabled(true);
                        glowAnimation = MyViewUtils.animateGlow(bonusTV);
                    } else {
                        // The glow is stopped only if this view started one. The text and enabled
                        // state change in either case.
                        if (glowAnimation != null) {
                            glowAnimation.removeAllUpdateListeners();
                            bonusTV.setAlpha(0.7f);
                            bonusTV.setTextColor(ContextCompat.getColor(getContext(), R.color.woodsBlockCream));
                        }
                        bonusTV.setText("Today's Bonus\nCollected");
                        bonusTV.setEnabled(false);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {

            }
        });
        // Checks with the same threshold as the progress bar. On a successful increment the player
        // gets cash equal to that threshold; level 7 earns 2000.
        if (player.getPoints() >= weightSum) {
            FirebaseHelper.incrementLevel(player.getPlayerId(), new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                    if (firebaseError == null) {
                        // Recomputed from the captured level, so it always equals weightSum.
                        long bonus = (level / 5 + 1) * 1000;
                        FirebaseHelper.addCash(player.getPlayerId(), bonus);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        if(view.equals(bonusTV)) {
            collectingBonus = true;

            // Disabled at once so that a second tap cannot start another collection while this one
            // is running.
            bonusTV.setEnabled(false);
            if (glowAnimation != null) {
                glowAnimation.removeAllUpdateListeners();
                bonusTV.setAlpha(0.7f);
                bonusTV.setTextColor(ContextCompat.getColor(getContext(), R.color.woodsBlockCream));
            }
            if (MyNetworkUtils.isAbleToTransmit(getContext())) {
                // The new total is computed from the locally held cash, so it is based on the
                // value from the last setMe call.
                FirebaseHelper.collectBonus(me.getPlayerId(), me.getCash() + 2000);
            } else {
                // When offline, a dialog is shown and the button is returned to its collectable,
                // glowing state.
                me.getMainMenuActivity().showGameDialog(MainMenuActivity.DIALOG_NO_NETWORK_CONNECTION);
                collectingBonus = false;
                bonusTV.setEnabled(true);
                glowAnimation = MyViewUtils.animateGlow(bonusTV);
            }
        }
    }
}
