/*
 * Builds the login screen and records board geometry for later game screens. onCreateView inflates
 * the layout, creates the callback manager, routes the custom Facebook and single-player buttons
 * to onClick, starts a glow on the "play online" label and numbers the nine piles. Every click
 * first runs captureDimensions, which saves view positions and sizes to SharedPrefs. The Facebook
 * branch then clicks the SDK LoginButton, whose result comes back through onActivityResult to the
 * callback manager.
 */
package com.pellavan.cassy;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;

public class SinoLogInFragment extends MultiplayerGameFragment implements View.OnClickListener {
    private LoginButton fbLoginButton;
    public SinoLoginButton fbBt, singlePlayerBt;
    public LinearLayout buttonLayout;
    private View currentPlayerImage, opponentImage, board, handView;
    private TextView playOnlineTV;
    private PileView[] pileViews;

    /**
     * Null while the fragment is paused; onResume treats null as the signal to start a new glow.
     */
    private ValueAnimator valueAnimator;
    int cardWidth, cardHeight;

    public static SinoLogInFragment newInstance() {
        return new SinoLogInFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {// Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_log_in, container, false);

        // Must exist before any SDK login starts, because onActivityResult hands every result to
        // it.
        callbackManager = CallbackManager.Factory.create();

        mainMenuActivity.setLoginManager();

        fbLoginButton = (LoginButton) v.findViewById(R.id.fbLoginButton);
        // Binding the SDK button to this fragment makes its login activity report back to this
        // fragment's onActivityResult.
        fbLoginButton.setFragment(this);
        fbLoginButton.setReadPermissions(Arrays.asList("email", "user_friends"));

        buttonLayout = (LinearLayout) v.findViewById(R.id.buttonLayout);

        fbBt = (SinoLoginButton) v.findViewById(R.id.facebookLoginButton);
        fbBt.init(SinoLoginButton.TYPE_FACEBOOK);
        fbBt.setOnClickListener(this);

        singlePlayerBt = (SinoLoginButton) v.findViewById(R.id.singlePlayerButton);
        singlePlayerBt.init(SinoLoginButton.TYPE_SINGLE_PLAYER);
        singlePlayerBt.setOnClickListener(this);

        playOnlineTV = (TextView) v.findViewById(R.id.playOnlineTV);
        valueAnimator = MyViewUtils.animateGlow(playOnlineTV);

        // Piles are kept in layout order: pile1 is index 0 and pile9 is index 8, and setPileNumber
        // below gives each view that same zero-based index.
        pileViews = new PileView[9];
        pileViews[0] = (PileView) v.findViewById(R.id.pile1);
        pileViews[1] = (PileView) v.findViewById(R.id.pile2);
        pileViews[2] = (PileView) v.findViewById(R.id.pile3);
        pileViews[3] = (PileView) v.findViewById(R.id.pile4);
        pileViews[4] = (PileView) v.findViewById(R.id.pile5);
        pileViews[5] = (PileView) v.findViewById(R.id.pile6);
        pileViews[6] = (PileView) v.findViewById(R.id.pile7);
        pileViews[7] = (PileView) v.findViewById(R.id.pile8);
        pileViews[8] = (PileView) v.findViewById(R.id.pile9);

        for (int i = 0; i < pileViews.length; i++) {
            pileViews[i].setPileNumber(i);
        }

        currentPlayerImage = v.findViewById(R.id.currentPlayerImage);
        opponentImage = v.findViewById(R.id.opponentImage);
        handView = v.findViewById(R.id.myHand);

        board = v.findViewById(R.id.board);

        return v;
    }


    @Override
    public void receiveMatch(FirebaseMatch m) {}

    @Override
    public void onClick(View clicked) {
        // Runs before either branch, so the layout is saved for single-player launches as well as
        // for logins; by the time a tap arrives the views have been laid out, so their measured
        // sizes are filled in.
        captureDimensions();

        if (clicked.equals(fbBt)) {
            if (MyNetworkUtils.isAbleToTransmit(mainMenuActivity)) {
                mainMenuActivity.showSpinner();
                fbLoginButton.performClick();
            } else {
                mainMenuActivity.showGameDialog(MainMenuActivity.DIALOG_NO_NETWORK_CONNECTION);
            }
        } else if (clicked.equals(singlePlayerBt)) {
            mainMenuActivity.launchGame("Sinobot");
        }
    }

    /**
     * On tablets the game fragment captures its own layout and nothing is stored here. Otherwise
     * getX and getY are relative to the direct parent, so parent and grandparent offsets are added
     * to put the coordinates into a shared frame.
     */
    public void captureDimensions()
    {
        if (mainMenuActivity.isTablet) {
            mainMenuActivity.getGameFragment().captureDimensions();
        } else {
            // Horizontal centre of the opponent image: its X plus its parent's and grandparent's X
            // plus half its width, e.g. 20 + 100 + 0 + 80/2 = 160.
            float x = opponentImage.getX() + ((ViewGroup) opponentImage.getParent()).getX();
            SharedPrefs.setOppImageX(mainMenuActivity, x + ((ViewGroup) opponentImage.getParent().getParent()).getX() + opponentImage.getWidth() / 2);
            SharedPrefs.setOppImageY(mainMenuActivity, ((ViewGroup) opponentImage.getParent()).getY() + opponentImage.getHeight());

            SharedPrefs.setMyImageX(mainMenuActivity, currentPlayerImage.getX() + ((ViewGroup) currentPlayerImage.getParent()).getX() + currentPlayerImage.getWidth() / 2);
            SharedPrefs.setMyImageY(mainMenuActivity, ((ViewGroup) currentPlayerImage.getParent().getParent()).getY());

            SharedPrefs.setBoardY(mainMenuActivity, board.getY());
            SharedPrefs.setBoardX(mainMenuActivity, board.getX());

            int width = board.getMeasuredWidth();
            int height = board.getMeasuredHeight();

            // Phone sizing takes a fifth of the board width at a 2:3 ratio, e.g. width 1000 gives
            // cards 200 wide and 300 tall. Tablet sizing takes a quarter of the height, e.g.
            // height 800 gives 200 tall and 133 wide, because integer division drops the fraction.
            if (!Globals.isTablet) {
                cardWidth = width / 5;
                cardHeight = cardWidth * 3 / 2;
            } else {
                cardHeight = height / 4;
                cardWidth = cardHeight * 2 / 3;
            }

            SharedPrefs.setCardWidth(mainMenuActivity, cardWidth);
            SharedPrefs.setCardHeight(mainMenuActivity, cardHeight);
            SharedPrefs.setPileViewWidth(mainMenuActivity, Math.round(width / 3));
            SharedPrefs.setPileViewHeight(mainMenuActivity, Math.round(height / 3));
            SharedPrefs.setBoardBottom(mainMenuActivity, board.getBottom());
            SharedPrefs.setHandX(mainMenuActivity, handView.getX());
            SharedPrefs.setHandY(mainMenuActivity, handView.getY());


            // Each pile writes under its own keys. Y is shifted by the board's Y so it shares the
            // board's frame, while X is stored as the pile's own X.
            for (PileView pv : pileViews) {
                SharedPrefs.setPileViewCoordinate(mainMenuActivity, pv.getXSharedPref(), pv.getX());
                SharedPrefs.setPileViewCoordinate(mainMenuActivity, pv.getYSharedPref(), pv.getY() + board.getY());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView has already started an animator before the first resume, so this check
        // keeps a second one from running on the same label.
        if (valueAnimator == null) {
            valueAnimator = MyViewUtils.animateGlow(playOnlineTV);
        }
    }

    public void enableLoginButton() {
        fbLoginButton.setEnabled(true);
    }
}
