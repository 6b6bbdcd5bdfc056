/*
 * Base fragment for game screens that keeps a reference to the host activity and manages an
 * optional banner ad. Subclasses supply the view and receiveMatch and may set mAdView. Every ad
 * method checks mAdView for null, so fragments without an ad also work. The instance is retained
 * across configuration changes, onAttach accepts only MainMenuActivity or StartupActivity hosts,
 * and onResume marks the app as in the foreground and clears notifications.
 */
package com.pellavan.cassy;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.CallbackManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public abstract class MultiplayerGameFragment extends Fragment {
    /**
     * Static, so it is shared by all subclasses; it is not assigned in this class.
     */
    public static CallbackManager callbackManager;
    protected MainMenuActivity mainMenuActivity;
    protected Resources resources;
    protected AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance is kept through activity re-creation, so its fields outlive a
        // single host.
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState);


    /**
     * Resumes the ad view and then requests a fresh ad on each call.
     */
    public void loadAd() {
        if (mAdView != null) {
            mAdView.resume();
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }
    public void pauseAd() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    public void updateFacebook(){

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
        // Set to true here but not cleared in onPause.
        Globals.isInForeground = true;
        // Under a StartupActivity host, mainMenuActivity is null at this point and is passed as
        // is.
        NotificationUtils.cancelAll(mainMenuActivity);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a MainMenuActivity host is stored; a StartupActivity host gets resources but no
        // activity reference.
        if (context instanceof MainMenuActivity) {
            mainMenuActivity = (MainMenuActivity) context;
            resources = getResources();
        } else if (context instanceof StartupActivity) {
            resources = getResources();
        }else {
            // Any other host fails at attach time with a RuntimeException.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared because the retained fragment outlives the activity it was attached to.
        mainMenuActivity = null;
    }

    /**
     * Called with each new or updated match so that the subclass can refresh its screen.
     */
    public abstract void receiveMatch(FirebaseMatch newFirebaseMatch);

    public AdView getmAdView() {
        return mAdView;
    }

    public void setmAdView(AdView mAdView) {
        this.mAdView = mAdView;
    }
}
