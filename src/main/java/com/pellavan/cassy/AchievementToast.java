/*
 * A horizontal layout that shows achievement banners, each inflated from
 * R.layout.achievement_toast. Each init call adds a banner with the given name and image view. It
 * also schedules that banner's removal on MainMenuActivity.gameHandler, so banners can stack and
 * each one expires separately.
 */
package com.pellavan.cassy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AchievementToast extends LinearLayout {

    TextView textView;
    ImageView imageView;

    public AchievementToast(Context context) {
        super(context);
    }

    public AchievementToast(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AchievementToast(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AchievementToast(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The handler must exist before this is called. Each call adds another child view, and the
     * textView and imageView fields keep only the newest banner's views.
     */
    public void init(String achievement) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with attachToRoot false returns the banner itself, not this layout, so the
        // banner can be added here and later removed on its own.
        View view = inflater.inflate(R.layout.achievement_toast, this, false);
        textView = (TextView) view.findViewById(R.id.achievementName);
        imageView = (ImageView) view.findViewById(R.id.achievementImage);
        textView.setText(achievement);
        addView(view);

        // After 4000 ms this banner is removed; one added by a later init() call stays for its own
        // timer.
        MainMenuActivity.gameHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AchievementToast.this.removeView(view);
            }
        }, 4000);
    }
}
