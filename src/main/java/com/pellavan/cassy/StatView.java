/*
 * Shows one player statistic as a label over a number, inflating stat_view into itself and keeping
 * its two text views. Callers must hand it a FirebasePlayer through setFirebasePlayer before
 * calling setPosition, which reads one counter from that player by index and fills both views.
 */
package com.pellavan.cassy;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class StatView extends FrameLayout{

    /**
     * Source of the counters; setPosition dereferences it, so it must be set first.
     */
    FirebasePlayer firebasePlayer;
    TextView title;
    TextView value;

    Resources resources;

    public StatView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        resources = context.getResources();
        LayoutInflater inflater =  LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.stat_view, this, true);
        title = (TextView) view.findViewById(R.id.statTitle);
        value = (TextView) view.findViewById(R.id.statValue);
    }

    public StatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StatView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Position picks the statistic: 0 current streak, 1 longest streak, 2 sinos, 3 shutouts.
     * titleText first carries the number for value, then is reused for the label string. For
     * example, position 1 with a longest streak of 7 puts "7" in value and the longest_streak
     * string in title. Any other position leaves value unchanged and blanks title.
     */
    public void setPosition (int position) {
        String titleText = "";
        switch (position){
            case 0:
                titleText = Long.toString(firebasePlayer.getStreak());
                value.setText(titleText);
                titleText = resources.getString(R.string.current_streak);
                break;
            case 1:
                titleText = Long.toString(firebasePlayer.getLongestStreak());
                value.setText(titleText);
                titleText = resources.getString(R.string.longest_streak);
                break;
            case 2:
                titleText = Long.toString(firebasePlayer.getSinos());
                value.setText(titleText);
                titleText = resources.getString(R.string.sinos);
                break;
            case 3:
                titleText = Long.toString(firebasePlayer.getShutouts());
                value.setText(titleText);
                titleText = resources.getString(R.string.shutouts);
                break;
        }

        title.setText(titleText);

    }

    public FirebasePlayer getFirebasePlayer() {
        return firebasePlayer;
    }

    public void setFirebasePlayer(FirebasePlayer firebasePlayer) {
        this.firebasePlayer = firebasePlayer;
    }
}
