/*
 * A bottom bar for the tutorial that holds four action buttons (play, collect, stack, make) in one
 * row plus back and next buttons, all wired to the tutorial fragment as their single click
 * listener. Each prepare method and normal set the back/next labels, choose which of these are
 * visible, then call show to slide the bar in; hide slides it out. The showing flag records the
 * slide state, so repeated show or hide calls don't restart the animation.
 */
package com.pellavan.cassy;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TutorialBar extends FrameLayout{

    private LinearLayout buttonLayout;
    private View playBtn;
    private View collectBtn;
    private View stackBtn;
    private View makeBtn;
    private View backBtn;
    private View nextBtn;
    private View[] buttons;

    private TutorialFragment tutorialFragment;
    private MainMenuActivity mainMenuActivity;
    private boolean showing = false;

    public TutorialBar(Context context) {
        super(context);
        init(context);
    }

    public TutorialBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TutorialBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TutorialBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context){

        // The context must be a MainMenuActivity whose tutorial fragment already exists, since
        // that fragment becomes every button's listener here; any other context throws a
        // ClassCastException.
        mainMenuActivity = (MainMenuActivity) context;
        tutorialFragment = mainMenuActivity.getTutorialFragment();

        LayoutInflater inflater = LayoutInflater.from(context);
        View view =  inflater.inflate(R.layout.tutorial_bar, this, true);

        buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);

        playBtn = view.findViewById(R.id.playButton);
        collectBtn = view.findViewById(R.id.collectButton);
        stackBtn = view.findViewById(R.id.stackButton);
        makeBtn = view.findViewById(R.id.makeButton);
        backBtn = view.findViewById(R.id.negativeButton);
        nextBtn = view.findViewById(R.id.positiveButton);

        // Only the four action buttons go in this array, so hideButtons and the loop below leave
        // back and next alone.
        buttons = new View[]{playBtn, collectBtn, stackBtn, makeBtn};

        for(View button: buttons) {
            button.setOnClickListener(tutorialFragment);
        }

        backBtn.setOnClickListener(tutorialFragment);
        nextBtn.setOnClickListener(tutorialFragment);


    }

    /**
     * Start step: the whole action row is hidden and back/next read HOME and NEXT; prepareEnd
     * mirrors this with BACK and HOME.
     */
    public void prepareStart() {
        buttonLayout.setVisibility(GONE);
        ((TextView) backBtn).setText("HOME");
        ((TextView) nextBtn).setText("NEXT");

        backBtn.setVisibility(VISIBLE);
        nextBtn.setVisibility(VISIBLE);

        show();
    }

    public void prepareEnd() {
        buttonLayout.setVisibility(GONE);
        ((TextView) backBtn).setText("BACK");
        ((TextView) nextBtn).setText("HOME");

        nextBtn.setVisibility(VISIBLE);
        backBtn.setVisibility(VISIBLE);

        show();
    }

    public void preparePlay() {
        ((TextView) backBtn).setText("BACK");
        ((TextView) nextBtn).setText("NEXT");

        // Back and next are made INVISIBLE rather than GONE, so they keep their space in the
        // layout while only the action button is offered.
        nextBtn.setVisibility(INVISIBLE);
        backBtn.setVisibility(INVISIBLE);

        // All four action buttons are hidden first, so after an earlier step only the one made
        // visible below remains.
        hideButtons();
        buttonLayout.setVisibility(VISIBLE);
        playBtn.setVisibility(VISIBLE);

        show();
    }

    public void prepareCollect() {
        ((TextView) backBtn).setText("BACK");
        ((TextView) nextBtn).setText("NEXT");

        nextBtn.setVisibility(INVISIBLE);
        backBtn.setVisibility(INVISIBLE);

        hideButtons();
        buttonLayout.setVisibility(VISIBLE);
        collectBtn.setVisibility(VISIBLE);

        show();
    }

    public void prepareBuild() {
        ((TextView) backBtn).setText("BACK");
        ((TextView) nextBtn).setText("NEXT");

        nextBtn.setVisibility(INVISIBLE);
        backBtn.setVisibility(INVISIBLE);

        hideButtons();
        buttonLayout.setVisibility(VISIBLE);
        makeBtn.setVisibility(VISIBLE);

        show();
    }

    /**
     * Unlike the other action steps, both stack and collect stay visible here.
     */
    public void prepareStack() {
        ((TextView) backBtn).setText("BACK");
        ((TextView) nextBtn).setText("NEXT");

        nextBtn.setVisibility(INVISIBLE);
        backBtn.setVisibility(INVISIBLE);

        hideButtons();
        stackBtn.setVisibility(VISIBLE);
        collectBtn.setVisibility(VISIBLE);
        buttonLayout.setVisibility(VISIBLE);

        show();
    }

    public void normal() {
        ((TextView) backBtn).setText("BACK");
        ((TextView) nextBtn).setText("NEXT");

        buttonLayout.setVisibility(GONE);
        nextBtn.setVisibility(VISIBLE);
        backBtn.setVisibility(VISIBLE);

        show();
    }

    public void hideButtons() {
        for(View button: buttons) {
            button.setVisibility(GONE);
        }
    }

    /**
     * Disabling keeps the make and collect buttons visible but unclickable; the matching enable
     * methods undo it.
     */
    public void disableBuild(){
        makeBtn.setEnabled(false);
    }
    public void enableBuild(){
        makeBtn.setEnabled(true);
    }
    public void disableCollect(){
        collectBtn.setEnabled(false);
    }
    public void enableCollect(){
        collectBtn.setEnabled(true);
    }

    /**
     * Animates translationY to 0, its resting place, over 400 ms; since showing starts false, the
     * first call always animates.
     */
    public void show() {
        if(!showing) {
            showing = true;
            animate().translationY(0).setDuration(400).start();
        }
    }

    public void hide() {
        if(showing) {
            showing = false;
            // Moves the bar down by its own height, measured at this moment, so a bar not yet laid
            // out has height 0 and does not move.
            animate().translationY(getHeight()).setDuration(400).start();
        }
    }
}
