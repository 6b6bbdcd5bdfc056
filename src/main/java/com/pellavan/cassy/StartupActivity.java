/*
 * Shows the startup screen, then opens MainMenuActivity after a delay and finishes itself. First
 * it sets the tablet flag and locks tablets to landscape. It exits early when it is not the task
 * root and was started from the launcher. Otherwise it initialises mobile ads, marks the app
 * active and records when it was opened.
 */
package com.pellavan.cassy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;

import java.util.Calendar;

public class StartupActivity extends AppCompatActivity {
	boolean canProceed = false, showAnimation;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Globals.isTablet = getResources().getBoolean(R.bool.isTablet);
		if (Globals.isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startup);

		// relaunched from the launcher while the task already runs: close this extra instance
		if (!isTaskRoot()
				&& getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
				&& getIntent().getAction() != null
				&& getIntent().getAction().equals(Intent.ACTION_MAIN)) {

			finish();
			return;
		}

		MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));

		context = this.getApplicationContext();
		SharedPrefs.setIsActive(context, true);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		long currentTime = Calendar.getInstance().getTimeInMillis();
		long lastOpened = SharedPrefs.getLastOpened(context);
		// More than an hour since the last open selects the longer 2200 ms delay; otherwise the
		// menu opens after 500 ms.
		showAnimation = (currentTime - lastOpened) > MyTimeUtils.HOUR_IN_MILLIS;
		SharedPrefs.setLastOpened(context, Calendar.getInstance().getTimeInMillis());

		MainMenuActivity.gameHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Any failure while starting the menu is ignored, which leaves this screen open.
				try {
					startActivity(new Intent(StartupActivity.this, MainMenuActivity.class));
					finish();
				}
				catch (Exception e) {
				}
			}
		}, showAnimation ? 2200 : 500);
	}

}
