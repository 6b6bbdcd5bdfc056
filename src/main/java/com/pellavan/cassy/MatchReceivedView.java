/*
 * Shows a banner with the opponent's picture when a match arrives, holds it briefly, then slides
 * it back up out of view. show sets the image, waits one second on the shared game handler,
 * animates translationY to 0 over 600 ms, and schedules hide three seconds later. hide moves the
 * view up by its own height. init inflates the layout into this view and caches the child views,
 * but only when the context is a MainMenuActivity; otherwise the cast fails first and every child
 * field stays null.
 */
package com.pellavan.cassy;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MatchReceivedView extends FrameLayout {
    private PlayerImageView imageView;
    private TextView textView;
    private FirebaseMatch firebaseMatch;
    private MainMenuActivity mainMenuActivity;

    public MatchReceivedView(Context context) {
        super(context);
        init(context);
    }

    public MatchReceivedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MatchReceivedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MatchReceivedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Timing from the call: the slide-in starts after 1000 ms and lasts 600 ms, and hide runs 3000
     * ms after the slide-in starts, so the banner leaves about 4 seconds after show is called.
     */
    public void show(FirebaseMatch match) {
        FirebasePlayer firebasePlayer = match.getOpponent();
        imageView.setFirebasePlayer(firebasePlayer, "normal");
        // Both delayed steps run on MainMenuActivity's static handler, so that handler must exist
        // before show is called.
        MainMenuActivity.gameHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    animate().translationY(0).setDuration(600).start();
                    // Posted only after the slide-in has started, so the 3000 ms hold is counted
                    // from that point and not from show.
                    MainMenuActivity.gameHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                hide();
                            } catch (Exception e) {

                            }
                        }
                    }, 3000);
                } catch (Exception e) {

                }
            }
        }, 1000);
    }

    public void hide() {
        // The offset is negative, so the view moves up by exactly its measured height; with a
        // height of 0 before layout it would not move at all.
        animate().translationY(-getHeight()).setDuration(600).setInterpolator(new LinearInterpolator()).start();
    }

    public void init(Context context) {
        try {
            // The cast comes first, so any other context type skips inflation and leaves imageView
            // and textView null.
            mainMenuActivity = (MainMenuActivity) context;
            View view = LayoutInflater.from(context).inflate(R.layout.match_received_layout, this, true);
            imageView = (PlayerImageView) view.findViewById(R.id.match_received_image);
            textView = (TextView) view.findViewById(R.id.match_received_text);
        } catch (ClassCastException cce) {

        }
    }
}
