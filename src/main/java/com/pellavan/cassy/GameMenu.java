/*
 * Drives a slide-out in-game menu panel that is inflated from a layout and attached to this
 * FrameLayout. The toggle button moves the whole view left by the panel's width to reveal it, and
 * moves it back to hide it. Touching an item tints its icon amber. On release, the touch handler
 * calls performClick, which sends replay, resign and report actions to onClick. setGameFragment
 * must be called before show, because show reads the deck, the fragment's match and its turn
 * counter.
 */
package com.pellavan.cassy;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class GameMenu extends FrameLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * menu's width sets how far show slides the view; the layouts are the tap targets and the
     * icons are tinted to mirror their touch state.
     */
    private View menu, helpLayout, replayLayout, resignLayout, menuToggle, reportLayout;
    private ImageView resignIcon, menuToggleIcon, replayIcon, helpIcon, reportIcon;
    private TextView deckSizeText, reportText;
    private Deck deck;
    private LayoutInflater inflater;
    private GameFragment gameFragment;
    /**
     * Toggled only by show and hide, and read by onClick to decide which one a toggle tap runs.
     */
    private boolean isShowing;
    private MainMenuActivity mainMenuActivity;

    public GameMenu(Context context) {
        super(context);

        init(context);
    }

    public GameMenu(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public GameMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GameMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The cast to MainMenuActivity runs first, so with any other context the ClassCastException
     * skips inflation and leaves every view and listener unset.
     */
    public void init(Context context) {

        try {
            mainMenuActivity = (MainMenuActivity) context;

            inflater = LayoutInflater.from(context);
            // attachToRoot is true, so the layout's views become children of this FrameLayout and
            // move with its translation.
            View view = inflater.inflate(R.layout.game_menu, this, true);

            menuToggle = view.findViewById(R.id.menuToggle);
            menuToggle.setOnClickListener(this);
            menu = view.findViewById(R.id.menu);
            deckSizeText = (TextView) view.findViewById(R.id.deckSizeTextView);

            resignLayout = view.findViewById(R.id.resignLayout);
            resignLayout.setOnClickListener(this);
            resignLayout.setOnTouchListener(this);

            replayLayout = view.findViewById(R.id.replayLayout);
            replayLayout.setOnClickListener(this);
            replayLayout.setOnTouchListener(this);

            reportLayout = view.findViewById(R.id.errorLayout);
            reportLayout.setOnClickListener(this);
            reportLayout.setOnTouchListener(this);

            helpLayout = view.findViewById(R.id.helpLayout);
            // helpLayout gets only a touch listener here; its click listener is set to the game
            // fragment in show.
            helpLayout.setOnTouchListener(this);

            menuToggleIcon = (ImageView) view.findViewById(R.id.menuToggleIcon);

            resignIcon = (ImageView) view.findViewById(R.id.resignIcon);

            replayIcon = (ImageView) view.findViewById(R.id.replayIcon);

            reportIcon = (ImageView) view.findViewById(R.id.errorIcon);

            helpIcon = (ImageView) view.findViewById(R.id.helpIcon);

            reportText = (TextView) view.findViewById(R.id.reportText);

        } catch (ClassCastException ex) {
        }
    }

    @Override
    public void onClick(View view) {
        try {

            if (view.equals(menuToggle)) {

                if (isShowing) {
                    hide();
                } else {
                    show();
                }

            } else if (view.equals(replayLayout)) {

                if (gameFragment != null) {
                    gameFragment.replay();
                }

                hide();
            } else if (view.equals(resignLayout)) {

                if (gameFragment != null) {

                    // A resign dialog opens only for an active match that is not an invitation;
                    // the menu hides in every case.
                    if (gameFragment.getStatus() == FirebaseMatch.MATCH_STATUS_ACTIVE){

                        if (!gameFragment.firebaseMatch.isInvitation()){

                            mainMenuActivity.showResignDialog();
                        }
                    }
                }

                hide();
            } else if (view.equals(reportLayout)){

                // Unlike replay and resign, reporting leaves the menu open.
                startErrorReport();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Returning true consumes the touch, so the click has to be fired by hand on ACTION_UP.
        boolean handled = true;

        switch (motionEvent.getAction()) {

            case MotionEvent.ACTION_DOWN:

                if (view.equals(replayLayout)) {
                    replayIcon.setColorFilter(ContextCompat.getColor(mainMenuActivity, R.color.md_amber_A700));

                } else if (view.equals(resignLayout)) {
                    resignIcon.setColorFilter(ContextCompat.getColor(mainMenuActivity, R.color.md_amber_A700));

                } else if (view.equals(reportLayout)) {
                    reportIcon.setColorFilter(ContextCompat.getColor(mainMenuActivity, R.color.md_amber_A700));

                }else if (view.equals(helpLayout)){
                    helpIcon.setColorFilter(ContextCompat.getColor(mainMenuActivity, R.color.md_amber_A700));
                } else {
                    handled = false;
                }

                break;

            // The click fires first, then control falls into ACTION_CANCEL to reset the icon to
            // white.
            case MotionEvent.ACTION_UP:

                if (view.equals(replayLayout)) {
                    replayLayout.performClick();
                } if (view.equals(resignLayout)) {
                    resignLayout.performClick();
                }
                if (view.equals(reportLayout)) {
                    reportLayout.performClick();
                }
                if (view.equals(helpLayout)){
                    helpLayout.performClick();
                }

                // falls through to reset the icon colour
            case MotionEvent.ACTION_CANCEL:

                if (view.equals(replayLayout)) {
                    replayIcon.setColorFilter(ContextCompat.getColor(mainMenuActivity, R.color.md_white_1000));

                } else if (view.equals(resignLayout)) {
                    resignIcon.setColorFilter(ContextCompat.getColor(mainMenuActivity, R.color.md_white_1000));

                } else if (view.equals(reportLayout)) {
                    reportIcon.setColorFilter(ContextCompat.getColor(mainMenuActivity, R.color.md_white_1000));

                } else if (view.equals(helpLayout)){
                    helpIcon.setColorFilter(ContextCompat.getColor(mainMenuActivity, R.color.md_white_1000));
                } else {
                    handled = false;
                }
                break;

            // Moves and other actions are left unhandled.
            default:
                handled = false;
        }
        return handled;
    }


    public void show() {

        menuToggleIcon.animate().rotation(180f).start();
        // A full deck of 52 shows as 0. For example, 40 cards remaining shows "40", while 52 shows
        // "0".
        int deckSize = (deck.size() == 52) ? 0 : deck.size();

        String sizeString = Integer.toString(deckSize);
        deckSizeText.setText(sizeString);

        isShowing = true;
        // A negative X translation slides the view left by the panel's width over 600 ms; hide
        // animates back to 0.
        animate().translationX(-menu.getWidth()).setDuration(600).start();
        menuToggleIcon.setColorFilter(ContextCompat.getColor(mainMenuActivity, R.color.md_amber_A700));
        // Set on every show so that help taps go to whichever fragment was last passed to
        // setGameFragment.
        helpLayout.setOnClickListener(gameFragment);

        // When the stored error turn equals the current turn, a report was already sent this turn,
        // so the item is disabled and reads "Sent"; otherwise it is re-enabled.
        int lastError = DatabaseHelper.getMatchError(getContext(), gameFragment.getFirebaseMatch().getMatchId());

        if (lastError == gameFragment.getTurnCounter()){
            reportLayout.setEnabled(false);
            reportIcon.setImageResource(R.drawable.ic_checkbox_green);
            reportText.setText("Sent");
        } else {
            reportLayout.setEnabled(true);
            reportIcon.setImageResource(R.drawable.ic_assignment_late_white_24dp);
            reportText.setText("Report");
        }

    }

    /**
     * Only true changes anything; a later show resets the item from the database.
     */
    public void setReportSent(boolean isSent){
        if (isSent){
            reportLayout.setEnabled(false);
            reportIcon.setImageResource(R.drawable.ic_checkbox_green);
            reportText.setText("Sent");
        }
    }

    public void hide() {

        menuToggleIcon.animate().rotation(0f).start();
        animate().translationX(0).setDuration(600).start();
        menuToggleIcon.setColorFilter(ContextCompat.getColor(mainMenuActivity, R.color.md_white_1000));
        isShowing = false;

    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * Caches the fragment's deck so that show can read its size.
     */
    public void setGameFragment(GameFragment fragment) {
        gameFragment = fragment;
        deck = gameFragment.getDeck();
    }

    /**
     * Opens the activity's input dialog for this match; any exception is swallowed, so a missing
     * fragment simply does nothing.
     */
    public void startErrorReport(){
        try {
            mainMenuActivity.launchInputDialog(gameFragment.matchId);
        } catch (Exception ex){

        }
    }

}
