/*
 * Runs a match against the bot on top of GameFragment. onCreate loads the stored bot match, or
 * creates and saves a new one, then makes it the activity's active match. onCreateView inflates
 * the shared game layout, binds the board views into the inherited fields, and restores hand,
 * board, card and pile positions and sizes from SharedPrefs. After a 200 ms delay the match and
 * this fragment are handed to GoogleMatchUtils. Turns then run through startTurn, which installs a
 * PreTurnSequence, and takeTurn, which counts the turn and lets the match play it locally.
 */
package com.pellavan.cassy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SinglePlayerFragment extends GameFragment {

    /**
     * Takes no arguments; all match state comes from the stored bot match in onCreate.
     */
    public static SinglePlayerFragment newInstance() {
        return new SinglePlayerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resume the stored single-player match if there is an unfinished one. Otherwise start a
        // new one and save it at once, so the next launch finds it.
        firebaseMatch = DatabaseHelper.getMatch(mainMenuActivity, "Sinobot");
        if (firebaseMatch == null || firebaseMatch.getStatus() == FirebaseMatch.MATCH_STATUS_COMPLETED) {
            firebaseMatch = new FirebaseMatch(mainMenuActivity);
            DatabaseHelper.updateMatch(mainMenuActivity, firebaseMatch);
        }
        // The bot match is not in the activity's match map, so it is made the active match here;
        // a stored one also gets the activity it reports to.
        firebaseMatch.setMainMenuActivity(mainMenuActivity);
        mainMenuActivity.setActiveMatch(firebaseMatch);

        // Set here without any check, so the bot match counts as validated from the start.
        matchValidated = true;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_game, container, false);

        // Touches on the background go to this fragment, which is the OnTouchListener.
        frame = (RelativeLayout) view.findViewById(R.id.background);
        frame.setOnTouchListener(this);

        animationLayer = (FrameLayout) view.findViewById(R.id.animationLayer);
        coverLayout = (FrameLayout) view.findViewById(R.id.coverLayout);

        // Index i holds the view with id pile(i+1), and setPileNumber gives it i, so the array
        // index and the pile number agree. For example, R.id.pile1 is pile 0.
        pileViews = new PileView[9];
        pileViews[0] = (PileView) view.findViewById(R.id.pile1);
        pileViews[1] = (PileView) view.findViewById(R.id.pile2);
        pileViews[2] = (PileView) view.findViewById(R.id.pile3);
        pileViews[3] = (PileView) view.findViewById(R.id.pile4);
        pileViews[4] = (PileView) view.findViewById(R.id.pile5);
        pileViews[5] = (PileView) view.findViewById(R.id.pile6);
        pileViews[6] = (PileView) view.findViewById(R.id.pile7);
        pileViews[7] = (PileView) view.findViewById(R.id.pile8);
        pileViews[8] = (PileView) view.findViewById(R.id.pile9);

        for (int i = 0; i < pileViews.length; i++) {
            pileViews[i].setPileNumber(i);
        }

        // Positions and sizes are read from values stored in SharedPrefs, not measured from this
        // layout.
        oppImageX = SharedPrefs.getOppImageX(mainMenuActivity);
        oppImageY = SharedPrefs.getOppImageY(mainMenuActivity);

        myImageX = SharedPrefs.getMyImageX(mainMenuActivity);
        myImageY = SharedPrefs.getMyImageY(mainMenuActivity);
        boardY = SharedPrefs.getBoardY(mainMenuActivity);
        boardX = SharedPrefs.getBoardX(mainMenuActivity);

        cardWidth = SharedPrefs.getCardWidth(mainMenuActivity);
        cardHeight = SharedPrefs.getCardHeight(mainMenuActivity);
        pileViewWidth = SharedPrefs.getPileViewWidth(mainMenuActivity);
        pileViewHeight = SharedPrefs.getPileViewHeight(mainMenuActivity);

        boardBottom = SharedPrefs.getBoardBottom(mainMenuActivity);
        handX = SharedPrefs.getHandX(mainMenuActivity);
        handY = SharedPrefs.getHandY(mainMenuActivity);

        // Each pile view supplies its own pref keys for its X and Y game coordinates, so no list
        // of keys per pile is needed here.
        for (PileView pileView : pileViews) {
            pileView.setGameX(SharedPrefs.getPileViewCoordinate(mainMenuActivity,
                    pileView.getXSharedPref()));
            pileView.setGameY(SharedPrefs.getPileViewCoordinate(mainMenuActivity,
                    pileView.getYSharedPref()));
        }

        chatButton = (ImageView) view.findViewById(R.id.chatButton);
        // The chat button is hidden in the bot match.
        chatButton.setVisibility(View.GONE);

        matchReceivedView = (MatchReceivedView) view.findViewById(R.id.matchReceivedView);


        currentPlayerNameTV = (TextView) view.findViewById(R.id.currentPlayerNameTV);
        opponentNameTV = (TextView) view.findViewById(R.id.opponentNameTV);
        currentPlayerScoreTV = (TextView) view.findViewById(R.id.currentPlayerScoreTextView);
        opponentScoreTV = (TextView) view.findViewById(R.id.opponentScoreTextView);

        spadesTV = (TextView) view.findViewById(R.id.spadesTextView);
        cardsTV = (TextView) view.findViewById(R.id.cardsTextView);
        oppSpadesTV = (TextView) view.findViewById(R.id.oppSpadesTextView);
        oppCardsTV = (TextView) view.findViewById(R.id.oppCardsTextView);

        currentPlayerImage = (PlayerImageView) view.findViewById(R.id.currentPlayerImage);
        opponentImage = (PlayerImageView) view.findViewById(R.id.opponentImage);
        // Taps on the opponent's picture go to this fragment's click handler.
        opponentImage.setOnClickListener(this);

        gameMenu = (GameMenu) view.findViewById(R.id.gameMenu);

        // Groups each side's name, score, spades and cards labels so they can be handled as a set.
        currentPlayerTextViews = new TextView[]{
                currentPlayerNameTV,
                currentPlayerScoreTV,
                spadesTV,
                cardsTV
        };

        opponentTextViews = new TextView[]{
                opponentNameTV,
                opponentScoreTV,
                oppSpadesTV,
                oppCardsTV
        };

        turnLog = "";

        currentPlayerScoreboard = (ViewGroup) view.findViewById(R.id.currentPlayerScoreboard);
        opponentScoreboard = (ViewGroup) view.findViewById(R.id.opponentScoreboard);

        buttonBar = (ButtonBar) view.findViewById(R.id.buttonBar);

        handView = (HandView) view.findViewById(R.id.myHand);
        opponentHand = (HandView) view.findViewById(R.id.opponentHand);
        opponentHand.setIsMyHand(false);

        board = (ViewGroup) view.findViewById(R.id.board);

        // One slot for each of the nine piles, matching pileViews by index.
        originalPiles = new String[9];

        ViewGroup parent = (ViewGroup)view.findViewById(R.id.background);
        overlay = parent.getOverlay();


        // Runs on the shared game handler 200 ms later, after this method has returned the view.
        // Any exception thrown while handing over the match is swallowed.
        MainMenuActivity.gameHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            GoogleMatchUtils.setGameFragment(SinglePlayerFragment.this, firebaseMatch);
                        } catch (Exception e) {

                        }
                    }
                }, 200
        );


        return view;
    }

    @Override
    public void startTurn() {
        // The game menu gets this fragment before the pre-turn sequence starts.
        gameMenu.setGameFragment(this);
        sequence = new PreTurnSequence();
    }

    @Override
    protected void takeTurn() {
        // The counter goes up before the match plays the turn, so the turn sees the new count.
        turnCounter++;
        firebaseMatch.takeSinglePlayerTurn(SinglePlayerFragment.this);
    }
}
