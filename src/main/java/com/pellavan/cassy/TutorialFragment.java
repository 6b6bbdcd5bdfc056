/*
 * Runs the interactive tutorial screen as a step machine: the step field picks which panel or
 * scripted gameplay scene is shown, and onClick moves back and forward through overview, scoring,
 * six gameplay scenes and exit. Each scene loader clears the board, lays out fixed cards and then
 * queues a timed script on MainMenuActivity.gameHandler: dealing, an opponent card animation and
 * chained ChatRunnable messages. Every part of the script is posted with this fragment as token,
 * so clearBoard or onDestroyView can cancel all of it. The listening field is set only by
 * setListener, which the chat chain and setDropResults call; while it is set, onTouch lets the
 * scene's one named card be dragged through the overlay, and findSlot decides which pile it lands
 * on. An accepted drop calls setDropResults, and the play, make, stack and collect button clicks
 * then end in the finish methods, which bring the stepper back.
 */
package com.pellavan.cassy;

import android.animation.Animator;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Acts as click listener for the stepper entries and the tutorial buttons, and as touch listener
 * for the background frame and for any draggable card. Fields not declared here, such as frame,
 * board, pileViews, overlay, cardView, card, slot, dX, dY and the saved geometry, come from the
 * superclass chain and hold the shared drag and layout state.
 */
public class TutorialFragment extends GameFragment implements View.OnClickListener, View.OnTouchListener{

    HandView myHandView, opponentHandView;
    View stepperGameplay, overviewTV;
    View myScoreboard, opponentScoreboard, exitLayout, scoringLayout, overviewLayout, chatLayout;
    FrameLayout d10holder, s2Holder, aceHolder;
    ImageView myImage;

    /**
     * Step ids in tutorial order. The back and forward switches in onClick move between
     * neighbouring ids, and loadGameplay acts only on the values from STEP_GAMEPLAY_DEAL to
     * STEP_GAMEPLAY_SINO.
     */
    private final int STEP_OVERVIEW = 0;
    private final int STEP_SCORING = 1;
    private final int STEP_GAMEPLAY_DEAL = 2;
    private final int STEP_GAMEPLAY_PLAY = 3;
    private final int STEP_GAMEPLAY_COLLECT = 4;
    private final int STEP_GAMEPLAY_BUILD = 5;
    private final int STEP_GAMEPLAY_STACK = 6;
    private final int STEP_GAMEPLAY_SINO = 7;
    private final int STEP_EXIT = 8;

    /**
     * Current step. Every loader sets it first, and onClick, onTouch, setDropResults,
     * finishCollect and dealHands read it to choose their behaviour, so it must be set before any
     * of the loader's queued script runs.
     */
    int step;

    TextView chatTextView, dealStep, playStep, collectStep, buildStep, stackStep, sinoStep, overviewStep,
            scoringStep, gameplayStep, exitStep, mySpades, oppSpades, myCards, oppCards;
    TextView[] gameplaySteps, mainSteps;

    /**
     * Hand most recently built for dealHands; each dealing scene replaces it, and setDropResults
     * also replaces it in the build step.
     */
    SinoCard[] cards;

    View stepper, dealTextView, logo;

    TutorialBar tutorialBar;

    /**
     * Gate for lifting and moving a card: the DOWN and MOVE branches of onTouch require it.
     * loadGameplay and every accepted drop clear it, and setListener sets it once the script has
     * given its instruction.
     */
    boolean listening;

    /**
     * Takes no arguments; all state is built in onCreateView and by the step loaders.
     */
    public static TutorialFragment newInstance(){
        return new TutorialFragment();
    }

    /**
     * Binds every view the scenes use, places three sample cards in their holders, copies the
     * board geometry saved in SharedPrefs into the inherited fields and opens on the overview. The
     * geometry must be loaded before any scene runs, because findSlot, the drag offsets and the
     * opponent animations all compute positions from it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_tutorial, container, false);

        myImage = (ImageView)root.findViewById(R.id.currentPlayerImage);

        // The player may be unavailable; a null result falls back to the man image, the same one
        // shown when isMale returns true.
        FirebasePlayer me = mainMenuActivity.getMe(false);

        if(me != null){
            if(me.isMale())
                myImage.setImageResource(R.drawable.ic_player_man);
            else
                myImage.setImageResource(R.drawable.ic_player_woman);
        }
        else
            myImage.setImageResource(R.drawable.ic_player_man);

        // frame and the later view variable both bind the background; frame is the view that
        // receives the MOVE and UP events of a drag, so it gets this fragment as touch listener.
        frame = (RelativeLayout)root.findViewById(R.id.background);
        board = (ViewGroup)root.findViewById(R.id.board);

        frame.setOnTouchListener(this);

        // Nine piles indexed 0 to 8; findSlot reads them as a three-by-three grid in row order, so
        // the array order must match the layout.
        pileViews = new PileView[9];

        pileViews[0] = (PileView) root.findViewById(R.id.pile1);
        pileViews[1] = (PileView) root.findViewById(R.id.pile2);
        pileViews[2] = (PileView) root.findViewById(R.id.pile3);
        pileViews[3] = (PileView) root.findViewById(R.id.pile4);
        pileViews[4] = (PileView) root.findViewById(R.id.pile5);
        pileViews[5] = (PileView) root.findViewById(R.id.pile6);
        pileViews[6] = (PileView) root.findViewById(R.id.pile7);
        pileViews[7] = (PileView) root.findViewById(R.id.pile8);
        pileViews[8] = (PileView) root.findViewById(R.id.pile9);

        // Each pile's number equals its array index, the same index findSlot returns and the
        // scenes test against.
        for(int i = 0; i < pileViews.length; i++)
            pileViews[i].setPileNumber(i);

        // The overlay belongs to the background, so a card added to it draws above board and hands
        // while it is dragged or animated; ViewGroupOverlay.add also takes the view out of its
        // current parent, which is how a lifted card leaves the hand.
        ViewGroup view = (ViewGroup)root.findViewById(R.id.background);
        overlay = view.getOverlay();

        logo = root.findViewById(R.id.tutorialLogo);

        myHandView = (HandView)root.findViewById(R.id.myHand);
        myHandView.setIsMyHand(true);
        opponentHandView = (HandView)root.findViewById(R.id.opponentHand);
        opponentHandView.setIsMyHand(false);

        tutorialBar = (TutorialBar)root.findViewById(R.id.tutorialBar);

        overviewStep = (TextView) root.findViewById(R.id.overviewStep);
        scoringStep = (TextView) root.findViewById(R.id.scoringStep);
        gameplayStep = (TextView) root.findViewById(R.id.gameplayStep);
        exitStep = (TextView) root.findViewById(R.id.exitStep);

        exitLayout = root.findViewById(R.id.exitTextView);
        overviewTV = root.findViewById(R.id.overviewTextView);
        overviewLayout = root.findViewById(R.id.overViewLayout);
        dealStep = (TextView) root.findViewById(R.id.dealStep);
        dealTextView = root.findViewById(R.id.dealTextView);

        chatLayout = root.findViewById(R.id.tutorialChatLayout);
        chatTextView = (TextView)root.findViewById(R.id.guideTextView);

        playStep = (TextView) root.findViewById(R.id.playStep);
        collectStep = (TextView) root.findViewById(R.id.collectStep);
        buildStep = (TextView) root.findViewById(R.id.buildStep);
        stackStep = (TextView) root.findViewById(R.id.stackStep);
        sinoStep = (TextView) root.findViewById(R.id.sinoStep);

        d10holder = (FrameLayout)root.findViewById(R.id.diamond10holder);
        s2Holder = (FrameLayout)root.findViewById(R.id.spade2holder);
        aceHolder = (FrameLayout)root.findViewById(R.id.aceHolder);

        stepper = root.findViewById(R.id.stepper);
        scoringLayout = root.findViewById(R.id.scoringLayout);
        opponentScoreboard = root.findViewById(R.id.opponentScoreboard);
        myScoreboard = root.findViewById(R.id.currentPlayerScoreboard);
        stepperGameplay = root.findViewById(R.id.stepperGameplay);

        // Grouped so one loop can register the click listener and so resetGameplayStepper and
        // resetMainStepper can recolour a whole row at once.
        gameplaySteps = new TextView[]{dealStep, playStep, collectStep, buildStep, stackStep, sinoStep};
        mainSteps = new TextView[]{overviewStep, scoringStep, gameplayStep, exitStep};

        oppCards = (TextView)root.findViewById(R.id.oppCardsTextView);
        myCards = (TextView)root.findViewById(R.id.cardsTextView);
        mySpades = (TextView)root.findViewById(R.id.spadesTextView);
        oppSpades = (TextView)root.findViewById(R.id.oppSpadesTextView);

        // Every stepper entry routes to onClick, which switches on the view id.
        for(TextView textView : gameplaySteps)
            textView.setOnClickListener(this);

        for(TextView textView : mainSteps)
            textView.setOnClickListener(this);

        // Sample cards for the static panels; unlike the dealt and placed cards they pass true as
        // the last createCardView argument.
        d10holder.addView(new SinoCard(SinoCard.CARD_NUMBER_DIAMONDS_10).createCardView(this, d10holder, true));

        s2Holder.addView(new SinoCard(SinoCard.CARD_NUMBER_SPADES_2).createCardView(this, s2Holder, true));

        aceHolder.addView(new SinoCard(SinoCard.CARD_NUMBER_ACE_HEARTS).createCardView(this, aceHolder, true));

        // findSlot and the drag arithmetic treat these saved values as coordinates in this
        // fragment's frame; they are read, not measured, here.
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

        // Each pile's game coordinates are used as the pickup offset base when a card is lifted
        // from pile 5 rather than from the hand.
        for(PileView pile : pileViews){
            pile.setGameX(SharedPrefs.getPileViewCoordinate(mainMenuActivity, pile.getXSharedPref()));
            pile.setGameY(SharedPrefs.getPileViewCoordinate(mainMenuActivity, pile.getYSharedPref()));
        }

        // Runs last because clearBoard, showStepper and the colour changes need every view bound
        // above.
        loadOverview();

        return root;
    }

    /**
     * The tutorial plays a scripted scene, so match updates are ignored; the body does nothing.
     */
    @Override
    public void receiveMatch(FirebaseMatch firebaseMatch) {

    }

    /**
     * Resets the shared board between steps: empties all nine piles, drops anything still drawn on
     * the overlay, hides the chat bubble and cancels the queued script. Hands are left as they
     * are; only dealHands empties them.
     */
    @Override
    public void clearBoard(){
        for(PileView pileView : pileViews)
            pileView.removeAllViews();

        // Removes a card caught mid-drag or mid-animation, which would otherwise stay drawn over
        // the next scene.
        overlay.clear();
        chatTextView.setText("");
        chatLayout.setVisibility(View.INVISIBLE);
        frame.setOnTouchListener(null);
        frame.setOnTouchListener(this);
        // The last step's queued deals, moves and chat go, so they can't play into this one.
        MainMenuActivity.gameHandler.removeCallbacksAndMessages(this);
    }

    /**
     * Drops queued script runnables before the views go, so a pending deal, animation step or chat
     * tick cannot run against a destroyed view hierarchy.
     */
    @Override
    public void onDestroyView() {
        MainMenuActivity.gameHandler.removeCallbacksAndMessages(this);
        super.onDestroyView();
    }

    /** Posts on gameHandler with this fragment as the token, so clearBoard can drop it. */
    private void post(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    /**
     * postAtTime is used because it takes the token; the due time is SystemClock.uptimeMillis, the
     * clock Handler schedules on, plus delay, so delay is milliseconds from now.
     */
    private void postDelayed(Runnable runnable, long delay) {
        MainMenuActivity.gameHandler.postAtTime(runnable, this, SystemClock.uptimeMillis() + delay);
    }

    /**
     * Routes clicks by view id: the play, make, stack and collect buttons finish the current
     * action, stepper entries jump straight to a step, and the negative and positive buttons move
     * one step back or forward. gameplayStep and dealStep both open the deal scene.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.playButton:
                finishPlay();
                break;
            case R.id.makeButton:
                finishBuild();
                break;
            case R.id.stackButton:
                finishStack();
                break;
            case R.id.collectButton:
                finishCollect();
                break;
            case R.id.overviewStep:
                loadOverview();
                break;
            case R.id.scoringStep:
                loadScoring();
                break;
            case R.id.gameplayStep:
            case R.id.dealStep:
                loadGameplay(STEP_GAMEPLAY_DEAL);
                break;
            case R.id.exitStep:
                loadExit();
                break;
            case R.id.playStep:
                loadGameplay(STEP_GAMEPLAY_PLAY);
                break;
            case R.id.collectStep:
                loadGameplay(STEP_GAMEPLAY_COLLECT);
                break;
            case R.id.buildStep:
                loadGameplay(STEP_GAMEPLAY_BUILD);
                break;
            case R.id.stackStep:
                loadGameplay(STEP_GAMEPLAY_STACK);
                break;
            case R.id.sinoStep:
                loadGameplay(STEP_GAMEPLAY_SINO);
                break;
            case R.id.negativeButton:

                // The label decides between closing and stepping: a button whose text is exactly
                // HOME, compared case-sensitively, closes the tutorial whatever the step; any
                // other label runs the step switch.
                if(((TextView)v).getText().toString().equals("HOME")) {
                    mainMenuActivity.closeTutorial();
                    break;
                }

                // Back from the overview does nothing, back from the deal scene returns to
                // scoring, and back from the exit screen returns to the last gameplay scene.
                switch(step){
                    case STEP_OVERVIEW:
                        break;
                    case STEP_SCORING:
                        loadOverview();
                        break;
                    case STEP_GAMEPLAY_DEAL:
                        loadScoring();
                        break;
                    case STEP_GAMEPLAY_PLAY:
                        loadGameplay(STEP_GAMEPLAY_DEAL);
                        break;
                    case STEP_GAMEPLAY_COLLECT:
                        loadGameplay(STEP_GAMEPLAY_PLAY);
                        break;
                    case STEP_GAMEPLAY_BUILD:
                        loadGameplay(STEP_GAMEPLAY_COLLECT);
                        break;
                    case STEP_GAMEPLAY_STACK:
                        loadGameplay(STEP_GAMEPLAY_BUILD);
                        break;
                    case STEP_GAMEPLAY_SINO:
                        loadGameplay(STEP_GAMEPLAY_STACK);
                        break;
                    case STEP_EXIT:
                        loadGameplay(STEP_GAMEPLAY_SINO);
                        break;
                }
                break;
            case R.id.positiveButton:

                if(((TextView)v).getText().toString().equals("HOME")) {
                    mainMenuActivity.closeTutorial();
                    break;
                }

                // Mirror of the back switch: forward from the exit screen does nothing, and
                // forward from the last gameplay scene opens the exit screen.
                switch(step){
                    case STEP_OVERVIEW:
                        loadScoring();
                        break;
                    case STEP_SCORING:
                        loadGameplay(STEP_GAMEPLAY_DEAL);
                        break;
                    case STEP_GAMEPLAY_DEAL:
                        loadGameplay(STEP_GAMEPLAY_PLAY);
                        break;
                    case STEP_GAMEPLAY_PLAY:
                        loadGameplay(STEP_GAMEPLAY_COLLECT);
                        break;
                    case STEP_GAMEPLAY_COLLECT:
                        loadGameplay(STEP_GAMEPLAY_BUILD);
                        break;
                    case STEP_GAMEPLAY_BUILD:
                        loadGameplay(STEP_GAMEPLAY_STACK);
                        break;
                    case STEP_GAMEPLAY_STACK:
                        loadGameplay(STEP_GAMEPLAY_SINO);
                        break;
                    case STEP_GAMEPLAY_SINO:
                        loadExit();
                        break;
                    case STEP_EXIT:
                        break;
                }
                break;
        }
    }

    /**
     * Marks the second half of the two-drag build and sino steps. setDropResults sets it after the
     * first accepted drop, and loadPlay, loadBuild and loadSino clear it.
     */
    boolean firstBuildComplete = false;

    /**
     * Handles each drag as a three-part gesture. A DOWN on the scene's allowed card, only while
     * listening, lifts it into the overlay and returns false, leaving the DOWN unconsumed so it
     * can pass on to the frame, whose DOWN branch returns true and so receives the following MOVE
     * and UP events. MOVE on the frame lights the target pile and drags the card; UP or CANCEL on
     * the frame settles the drop.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Steps without a drag fall through to the final return false, so the frame does not claim
        // their touches.
        switch(step){
            case STEP_OVERVIEW:
                break;
            case STEP_SCORING:
                break;
            case STEP_GAMEPLAY_DEAL:
                break;
            case STEP_GAMEPLAY_PLAY:

                switch(event.getAction()){
                    // Only the 4 OF SPADES can be lifted here, and only while cardView is null,
                    // which also blocks a second pickup during a drag or during an opponent
                    // animation that holds cardView.
                    case MotionEvent.ACTION_DOWN:
                        // if the ACTION is DOWN, check if this was a DOWN on a card or the frame

                        // if a card was touched...
                        if(view instanceof CardView &&
                                cardView == null &&
                                ((SinoCard)view.getTag()).getCardNumber() == SinoCard.CARD_NUMBER_FOUR_OF_SPADES &&
                                listening){

                            GameSoundPlayer.playSound(view.getContext(), R.raw.pick_up);
                            // set local CardView to this CardView
                            card = (SinoCard)view.getTag();
                            cardView = (CardView)view;
                            // offsets between the card's position and the finger's raw position,
                            // so the card doesn't jump under the finger when it starts moving
                            dX = view.getX() + handX - event.getRawX();
                            dY = view.getY() + handY - event.getRawY();
                            // make the card visually larger
                            overlay.add(cardView);
                            // Duration 0 applies the enlargement and fading at once; an accepted
                            // drop adds a newly created view to the pile, not this scaled one.
                            cardView.animate().scaleX(2.0f).scaleY(2.0f).alpha(0.50f).setDuration(0).start();

                            return false;
                        }
                        else if(view.equals(frame)){
                            return true;
                        }
                        break;
                    // Frame-relative getX and getY choose the hovered pile, while the card follows
                    // raw screen coordinates plus the offsets saved on DOWN.
                    case MotionEvent.ACTION_MOVE:
                        // if move event, check to see if we were touching
                        if(view.equals(frame) &&
                                cardView != null && listening) {

                            float x = event.getX();
                            float y = event.getY();

                            PileView tempSlot = findSlot(x, y);

                            // A pile lights only when it is both under the finger and the scene's
                            // target, so hovering any other pile shows nothing.
                            for(PileView pv : pileViews)
                                pv.setBackgroundValid(pv == tempSlot && pv.equals(pileViews[4]));

                            // Traced: a hand card at getX 40 with handX 100 touched at rawX 300
                            // gives dX -160; moving to rawX 350 with boardX 20 puts it at 350 + 20
                            // - 160 = 210, so it moves 50 with the finger. The y also adds
                            // board.getBottom().
                            cardView.animate().x(event.getRawX() + boardX + dX).y(event.getRawY() + dY + board.getBottom()).scaleX(2.0f).scaleY(2.0f).setDuration(0).start();

                            // we used it!
                            return true;
                        }
                        break;
                    // UP has no body and falls into CANCEL, so a cancelled gesture is settled like
                    // a release. This branch does not test listening, so a card already lifted is
                    // still put down.
                    case MotionEvent.ACTION_UP:

                    case MotionEvent.ACTION_CANCEL:

                        // If we let go of a card or the frame
                        if(view.equals(frame) &&
                                cardView != null){

                            float x = event.getX();
                            float y = event.getY();

                            for(PileView pv : pileViews)
                                pv.setBackgroundValid(false);

                            // Stored in the inherited slot field; it is set back to null when the
                            // drop is refused.
                            slot = findSlot(x, y);

                            // The dragged view leaves the overlay before the fresh view is placed,
                            // so the card is never drawn twice.
                            overlay.remove(cardView);

                            // Built even when the drop is refused; it is used only when it is
                            // added to a pile.
                            CardView newView = new SinoCard(card.getCardNumber()).createCardView(this, slot, false);

                            // In the play step the accepted pile depends on firstBuildComplete:
                            // pile 4 while it is false, pile 5 once it is true; loadPlay clears
                            // it. Any other drop returns the card to the hand and clears slot.
                            if(!firstBuildComplete) {
                                if(slot != null &&
                                        slot.equals(pileViews[4])){

                                    GameSoundPlayer.playSound(getContext(), R.raw.put_down);

                                    slot.addView(newView, true);

                                    // Runs after the card sits on the pile; in this step it stops
                                    // listening and queues the confirm-your-play message.
                                    setDropResults();
                                }
                                else {
                                    // A refused card goes back to the hand through
                                    // HandView.restoreCard, and slot is cleared so no stale pile
                                    // remains.
                                    myHandView.restoreCard(this);
                                    slot = null;
                                }
                            }
                            else if(slot != null &&
                                    slot.equals(pileViews[5])){

                                GameSoundPlayer.playSound(getContext(), R.raw.put_down);

                                slot.addView(newView, true);

                                setDropResults();
                            }
                            else {
                                myHandView.restoreCard(this);
                                slot = null;
                            }
                            // Clearing cardView ends the drag: the next DOWN can lift a card
                            // again, and later MOVE and UP events on the frame fall through.
                            cardView = null;

                            // we used it!
                            return true;
                        }
                    // UP or CANCEL also reaches here when the frame has no lifted card, and ends
                    // at the final return false.
                    default:
                        break;
                }
                break;
            case STEP_GAMEPLAY_COLLECT:
                switch(event.getAction()){
                    // Same gesture as the play scene, for the KING OF SPADES, aimed at pile 2,
                    // where loadCollect lands the opponent's king.
                    case MotionEvent.ACTION_DOWN:
                        // if the ACTION is DOWN, check if this was a DOWN on a card or the frame

                        // if a card was touched...
                        if(view instanceof CardView &&
                                cardView == null &&
                                ((SinoCard)view.getTag()).getCardNumber() == SinoCard.CARD_NUMBER_KING_OF_SPADES &&
                                listening){

                            GameSoundPlayer.playSound(view.getContext(), R.raw.pick_up);
                            // set local CardView to this CardView
                            card = (SinoCard)view.getTag();
                            cardView = (CardView)view;
                            // offsets between the card's position and the finger's raw position,
                            // so the card doesn't jump under the finger when it starts moving
                            dX = view.getX() + handX - event.getRawX();
                            dY = view.getY() + handY - event.getRawY();
                            // make the card visually larger
                            overlay.add(cardView);
                            cardView.animate().scaleX(2.0f).scaleY(2.0f).alpha(0.50f).setDuration(0).start();

                            return false;
                        }
                        else if(view.equals(frame)){
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // if move event, check to see if we were touching
                        if(view.equals(frame) &&
                                cardView != null && listening) {

                            float x = event.getX();
                            float y = event.getY();

                            PileView tempSlot = findSlot(x, y);

                            for(PileView pv : pileViews)
                                pv.setBackgroundValid(pv == tempSlot && pv.equals(pileViews[2]));

                            cardView.animate().x(event.getRawX() + boardX + dX).y(event.getRawY() + dY + board.getBottom()).scaleX(2.0f).scaleY(2.0f).setDuration(0).start();

                            // we used it!
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:

                    case MotionEvent.ACTION_CANCEL:

                        // If we let go of a card or the frame
                        if(view.equals(frame) &&
                                cardView != null){

                            float x = event.getX();
                            float y = event.getY();

                            for(PileView pv : pileViews)
                                pv.setBackgroundValid(false);

                            slot = findSlot(x, y);

                            overlay.remove(cardView);

                            CardView newView = new SinoCard(card.getCardNumber()).createCardView(this, slot, false);

                            // One-drag scene: a drop on pile 2 hands over to setDropResults, which
                            // readies collecting; a drop anywhere else sends the king back to the
                            // hand.
                            if(slot != null &&
                                    slot.equals(pileViews[2])){

                                GameSoundPlayer.playSound(getContext(), R.raw.put_down);

                                slot.addView(newView, true);

                                setDropResults();
                            }
                            else {
                                myHandView.restoreCard(this);
                                slot = null;
                            }
                            cardView = null;

                            // we used it!
                            return true;
                        }
                    default:
                        break;
                }
                break;
            case STEP_GAMEPLAY_BUILD:
                switch(event.getAction()){
                    // Two drags in order: first the 3 OF SPADES from the hand onto pile 4, then,
                    // after setDropResults has set firstBuildComplete, the 7 OF HEARTS the
                    // opponent left on pile 5, also onto pile 4. The flag in each DOWN condition
                    // lets only the card for the current half be lifted.
                    case MotionEvent.ACTION_DOWN:
                        // if the ACTION is DOWN, check if this was a DOWN on a card or the frame

                        // if a card was touched...
                        if(view instanceof CardView &&
                                cardView == null &&
                                ((SinoCard)view.getTag()).getCardNumber() == SinoCard.CARD_NUMBER_THREE_OF_SPADES &&
                                !firstBuildComplete &&
                                listening){

                            GameSoundPlayer.playSound(view.getContext(), R.raw.pick_up);
                            // set local CardView to this CardView
                            card = (SinoCard)view.getTag();
                            cardView = (CardView)view;
                            // offsets between the card's position and the finger's raw position,
                            // so the card doesn't jump under the finger when it starts moving
                            dX = view.getX() + handX - event.getRawX();
                            dY = view.getY() + handY - event.getRawY();
                            // make the card visually larger
                            overlay.add(cardView);
                            cardView.animate().scaleX(2.0f).scaleY(2.0f).alpha(0.50f).setDuration(0).start();

                            return false;
                        }
                        else if(view instanceof CardView &&
                                cardView == null &&
                                ((SinoCard)view.getTag()).getCardNumber() == SinoCard.CARD_NUMBER_SEVEN_OF_HEARTS &&
                                firstBuildComplete &&
                                listening){

                            GameSoundPlayer.playSound(view.getContext(), R.raw.pick_up);
                            // set local CardView to this CardView
                            card = (SinoCard)view.getTag();
                            cardView = (CardView)view;
                            // offsets for a card picked up from the board, based on its pile's position
                            dX = view.getX() + pileViews[5].getGameX() - event.getRawX();
                            dY = view.getY() + pileViews[5].getGameY() - event.getRawY();
                            // make the card visually larger
                            overlay.add(cardView);
                            cardView.animate().scaleX(2.0f).scaleY(2.0f).alpha(0.50f).setDuration(0).start();

                            return false;
                        }
                        else if(view.equals(frame)){
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // if move event, check to see if we were touching
                        if(view.equals(frame) &&
                                cardView != null && listening) {

                            float x = event.getX();
                            float y = event.getY();

                            PileView tempSlot = findSlot(x, y);

                            for(PileView pv : pileViews)
                                pv.setBackgroundValid(pv == tempSlot && pv.equals(pileViews[4]));

                            // Only the hand card adds board.getBottom() to y, pairing each case
                            // with the offset base chosen on DOWN.
                            if(!firstBuildComplete)
                                cardView.animate().x(event.getRawX() + boardX + dX).y(event.getRawY() + dY + board.getBottom()).scaleX(2.0f).scaleY(2.0f).setDuration(0).start();
                            else
                                cardView.animate().x(event.getRawX() + boardX + dX).y(event.getRawY() + dY).scaleX(2.0f).scaleY(2.0f).setDuration(0).start();

                            // we used it!
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:

                    case MotionEvent.ACTION_CANCEL:

                        // If we let go of a card or the frame
                        if(view.equals(frame) &&
                                cardView != null){

                            float x = event.getX();
                            float y = event.getY();

                            for(PileView pv : pileViews)
                                pv.setBackgroundValid(false);

                            slot = findSlot(x, y);

                            overlay.remove(cardView);

                            CardView newView = new SinoCard(card.getCardNumber()).createCardView(this, slot, false);

                            // Both halves accept only pile 4, the pile MOVE lights.
                            if(slot != null &&
                                    slot.equals(pileViews[4])){

                                GameSoundPlayer.playSound(getContext(), R.raw.put_down);

                                slot.addView(newView, true);

                                setDropResults();
                            }
                            else {
                                // A refused first drag returns the 3 OF SPADES to the hand; a
                                // refused second drag rebuilds the 7 OF HEARTS on pile 5.
                                if(!firstBuildComplete) {
                                    myHandView.restoreCard(this);
                                }
                                else {
                                    // a board card dropped elsewhere goes back to its pile
                                    pileViews[5].addView(newView, false);
                                    frame.setOnTouchListener(null);
                                    frame.setOnTouchListener(this);
                                    // The rebuilt view gets this fragment as touch listener so the
                                    // second drag can be tried again.
                                    newView.setOnTouchListener(this);
                                }
                                slot = null;
                            }
                            cardView = null;

                            // we used it!
                            return true;
                        }
                    default:
                        break;
                }
                break;
            case STEP_GAMEPLAY_STACK:
                switch(event.getAction()){
                    // One drag: the 7 OF CLUBS from the hand onto the 7-pile that loadStack lays
                    // out on pile 4.
                    case MotionEvent.ACTION_DOWN:
                        // if the ACTION is DOWN, check if this was a DOWN on a card or the frame

                        // if a card was touched...
                        if(view instanceof CardView &&
                                cardView == null &&
                                ((SinoCard)view.getTag()).getCardNumber() == SinoCard.CARD_NUMBER_SEVEN_OF_CLUBS &&
                                listening){

                            GameSoundPlayer.playSound(view.getContext(), R.raw.pick_up);
                            // set local CardView to this CardView
                            card = (SinoCard)view.getTag();
                            cardView = (CardView)view;
                            // offsets between the card's position and the finger's raw position,
                            // so the card doesn't jump under the finger when it starts moving
                            dX = view.getX() + handX - event.getRawX();
                            dY = view.getY() + handY - event.getRawY();
                            // make the card visually larger
                            overlay.add(cardView);
                            cardView.animate().scaleX(2.0f).scaleY(2.0f).alpha(0.50f).setDuration(0).start();

                            return false;
                        }
                        else if(view.equals(frame)){
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // if move event, check to see if we were touching
                        if(view.equals(frame) &&
                                cardView != null && listening) {

                            float x = event.getX();
                            float y = event.getY();

                            PileView tempSlot = findSlot(x, y);

                            for(PileView pv : pileViews)
                                pv.setBackgroundValid(pv == tempSlot && pv.equals(pileViews[4]));

                            cardView.animate().x(event.getRawX() + boardX + dX).y(event.getRawY() + dY + board.getBottom()).scaleX(2.0f).scaleY(2.0f).setDuration(0).start();

                            // we used it!
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:

                    case MotionEvent.ACTION_CANCEL:

                        // If we let go of a card or the frame
                        if(view.equals(frame) &&
                                cardView != null){

                            float x = event.getX();
                            float y = event.getY();

                            for(PileView pv : pileViews)
                                pv.setBackgroundValid(false);

                            slot = findSlot(x, y);

                            overlay.remove(cardView);

                            CardView newView = new SinoCard(card.getCardNumber()).createCardView(this, slot, false);

                            // A drop on pile 4 leads to setDropResults, which offers Stack; any
                            // other drop sends the card back to the hand.
                            if(slot != null &&
                                    slot.equals(pileViews[4])){

                                GameSoundPlayer.playSound(getContext(), R.raw.put_down);

                                slot.addView(newView, true);

                                setDropResults();
                            }
                            else {
                                myHandView.restoreCard(this);
                                slot = null;
                            }
                            cardView = null;

                            // we used it!
                            return true;
                        }
                    default:
                        break;
                }
                break;
            case STEP_GAMEPLAY_SINO:
                switch(event.getAction()){
                    // Two drags in the reverse order of the build scene: first the JACK OF CLUBS
                    // the opponent left on pile 5, then the 7 OF DIAMONDS from the hand. The board
                    // card comes first here, so the offset bases and the refusal origins are
                    // swapped relative to the build scene.
                    case MotionEvent.ACTION_DOWN:
                        // if the ACTION is DOWN, check if this was a DOWN on a card or the frame

                        // if a card was touched...
                        if(view instanceof CardView &&
                                cardView == null &&
                                ((SinoCard)view.getTag()).getCardNumber() == SinoCard.CARD_NUMBER_JACK_OF_CLUBS &&
                                !firstBuildComplete &&
                                listening){

                            GameSoundPlayer.playSound(view.getContext(), R.raw.pick_up);
                            // set local CardView to this CardView
                            card = (SinoCard)view.getTag();
                            cardView = (CardView)view;
                            // offsets for a card picked up from the board, based on its pile's position
                            dX = view.getX() + pileViews[5].getGameX() - event.getRawX();
                            dY = view.getY() + pileViews[5].getGameY() - event.getRawY();
                            // make the card visually larger
                            overlay.add(cardView);
                            cardView.animate().scaleX(2.0f).scaleY(2.0f).alpha(0.50f).setDuration(0).start();

                            return false;
                        }
                        else if(view instanceof CardView &&
                                cardView == null &&
                                ((SinoCard)view.getTag()).getCardNumber() == SinoCard.CARD_NUMBER_SEVEN_OF_DIAMONDS &&
                                firstBuildComplete &&
                                listening){

                            GameSoundPlayer.playSound(view.getContext(), R.raw.pick_up);
                            // set local CardView to this CardView
                            card = (SinoCard)view.getTag();
                            cardView = (CardView)view;
                            // offsets between the card's position and the finger's raw position,
                            // so the card doesn't jump under the finger when it starts moving
                            dX = view.getX() + handX - event.getRawX();
                            dY = view.getY() + handY - event.getRawY();
                            // make the card visually larger
                            overlay.add(cardView);
                            cardView.animate().scaleX(2.0f).scaleY(2.0f).alpha(0.50f).setDuration(0).start();

                            return false;
                        }
                        else if(view.equals(frame)){
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // if move event, check to see if we were touching
                        if(view.equals(frame) &&
                                cardView != null && listening) {

                            float x = event.getX();
                            float y = event.getY();

                            PileView tempSlot = findSlot(x, y);

                            // The target follows the half: pile 0, where the JACK OF HEARTS lies,
                            // before the flag is set, and pile 4 after it.
                            for(PileView pv : pileViews)
                                pv.setBackgroundValid(pv == tempSlot && pv.equals(pileViews[firstBuildComplete ? 4 : 0]));

                            // The board jack moves without board.getBottom(), the hand seven with
                            // it, matching the offsets chosen on DOWN.
                            if(!firstBuildComplete)
                            cardView.animate().x(event.getRawX() + boardX + dX).y(event.getRawY() + dY).scaleX(2.0f).scaleY(2.0f).setDuration(0).start();
                            else
                            cardView.animate().x(event.getRawX() + boardX + dX).y(event.getRawY() + dY + board.getBottom()).scaleX(2.0f).scaleY(2.0f).setDuration(0).start();

                            // we used it!
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:

                    case MotionEvent.ACTION_CANCEL:

                        // If we let go of a card or the frame
                        if(view.equals(frame) &&
                                cardView != null){

                            float x = event.getX();
                            float y = event.getY();

                            for(PileView pv : pileViews)
                                pv.setBackgroundValid(false);

                            slot = findSlot(x, y);

                            overlay.remove(cardView);

                            CardView newView = new SinoCard(card.getCardNumber()).createCardView(this, slot, false);

                            // Same target choice as in MOVE, so the lit pile and the accepted pile
                            // always agree.
                            if(slot != null &&
                                    slot.equals(pileViews[firstBuildComplete ? 4 : 0])){

                                GameSoundPlayer.playSound(getContext(), R.raw.put_down);

                                slot.addView(newView, true);

                                setDropResults();
                            }
                            else {
                                // With the flag set the hand seven was being dragged and returns
                                // to the hand; otherwise the jack is rebuilt on pile 5.
                                if(firstBuildComplete) {
                                    myHandView.restoreCard(this);
                                }
                                else {
                                    // a board card dropped elsewhere goes back to its pile
                                    pileViews[5].addView(newView, false);
                                    frame.setOnTouchListener(null);
                                    frame.setOnTouchListener(this);
                                    newView.setOnTouchListener(this);
                                }
                                slot = null;
                            }
                            cardView = null;

                            // we used it!
                            return true;
                        }
                    default:
                        break;
                }
                break;
            case STEP_EXIT:
                break;
        }

        // Touches not handled above stay unconsumed.
        return false;
    }

    /**
     * Collect button: hides the bar, collects the pile this step targets and writes the resulting
     * totals by hand, then after a pause brings the stepper back so the user can move on.
     */
    private void finishCollect(){
        tutorialBar.hide();

        if(step == STEP_GAMEPLAY_COLLECT) {
            pileViews[2].collect(this);
            // Pile 2 then holds the two kings, giving 2 cards, 1 of them a spade.
            mySpades.setText("1");
            myCards.setText("2");
        }
        else {
            // Any other step takes this branch; its totals match the sino scene's end. Pile 4 then
            // holds 4 and 3 of spades and the 7s of hearts, clubs and diamonds: 9 cards is the 2
            // shown on load plus the two jacks from pile 0 plus these five, and 3 spades is the 1
            // shown plus the 4 and 3 of spades.
            pileViews[4].collect(this);
            mySpades.setText("3");
            myCards.setText("9");
        }

        // Posted with this fragment's token, so loading another step within the 2 seconds cancels
        // the return of the stepper.
        postDelayed(new Runnable() {
            public void run() {
                try {

                    showStepper();
                    opponentScoreboard.setVisibility(View.INVISIBLE);
                    tutorialBar.normal();
                }
                catch (Exception e) {

                }
            }
        }, 2000);
    }

    /**
     * Stack button: the board is left as the drop made it, and the stepper returns after 2
     * seconds.
     */
    private void finishStack(){
        tutorialBar.hide();

        postDelayed(new Runnable() {
            public void run() {
                try {

                    showStepper();
                    opponentScoreboard.setVisibility(View.INVISIBLE);
                    tutorialBar.normal();
                }
                catch (Exception e) {

                }
            }
        }, 2000);
    }

    /**
     * Build button: the note is queued at once, and the stepper returns after 600 ms while the
     * note is still typing at 50 ms a character; the note has no follow-up in ChatRunnable.
     */
    private void finishBuild(){
        tutorialBar.hide();
        post(new ChatRunnable("Please note: After a player has formed a build, only point cards can be added to build a different number."));
        postDelayed(new Runnable() {
            public void run() {
                try {

                    showStepper();
                    opponentScoreboard.setVisibility(View.INVISIBLE);
                    tutorialBar.normal();
                }
                catch (Exception e) {

                }
            }
        }, 600);
    }

    /**
     * Play button: the scene ends with the 4 OF SPADES on pile 4, and the stepper returns after
     * 600 ms.
     */
    private void finishPlay(){
        tutorialBar.hide();
        postDelayed(new Runnable() {
            public void run() {
                try {

                    showStepper();
                    opponentScoreboard.setVisibility(View.INVISIBLE);
                    tutorialBar.normal();
                }
                catch (Exception e) {

                }
            }
        }, 600);
    }

    /**
     * Called after every accepted drop. Each gameplay case turns listening off so nothing more can
     * be lifted, then readies the bar and chat. In the two-drag build and sino scenes the first
     * call sets firstBuildComplete and enables the second drag, and the second call readies the
     * bar's final action.
     */
    @Override
    public void setDropResults(){
        switch(step){
            case STEP_OVERVIEW:
                break;
            case STEP_SCORING:
                break;
            case STEP_GAMEPLAY_DEAL:
                break;
            case STEP_GAMEPLAY_PLAY:
                listening = false;

                // This message has no follow-up in ChatRunnable, so the scene waits for the play
                // button.
                post(new ChatRunnable("Once you confirm your play, it is your opponent's turn."));

                tutorialBar.preparePlay();
                break;
            case STEP_GAMEPLAY_COLLECT:
                listening = false;

                // The collect button then lands in finishCollect's first branch, which collects
                // pile 2.
                tutorialBar.prepareCollect();
                break;
            case STEP_GAMEPLAY_BUILD:
                listening = false;

                // On the second call the 7 OF HEARTS has joined pile 4, so only the Build action
                // remains.
                if(firstBuildComplete) {
                    tutorialBar.enableBuild();
                    post(new ChatRunnable("Now click Build to complete your turn."));
                }
                else {
                    // Set before listening returns, so the next DOWN accepts only the 7 OF HEARTS.
                    firstBuildComplete = true;
                    cards = new SinoCard[]{new SinoCard(SinoCard.CARD_NUMBER_DIAMONDS_10), new SinoCard(SinoCard.CARD_NUMBER_SEVEN_OF_DIAMONDS), new SinoCard(SinoCard.CARD_NUMBER_SEVEN_OF_CLUBS)};

                    post(new ChatRunnable("Before clicking Build, drag the 7 OF HEARTS on the board to the newly formed 7-PILE to include it."));
                    tutorialBar.prepareBuild();
                    // pile 5's only child is the 7 OF HEARTS that loadBuild landed there; giving
                    // it this listener makes it draggable for the second half.
                    pileViews[5].getChildAt(0).setOnTouchListener(this);
                    frame.setOnTouchListener(null);
                    frame.setOnTouchListener(this);

                    // Unlike the first drag, the second is enabled straight away rather than after
                    // a chat message ends.
                    setListener();
                }

                break;
            case STEP_GAMEPLAY_STACK:
                listening = false;
                // The tip chained after this message does not set listening, so only the Stack
                // button moves the scene on.
                post(new ChatRunnable("You can choose to collect that pile now. However, select Stack to save the pile collection for next turn."));
                tutorialBar.prepareStack();
                break;
            case STEP_GAMEPLAY_SINO:
                listening = false;
                // On the second call the 7 OF DIAMONDS sits on pile 4, and collecting it runs
                // finishCollect's else branch.
                if(firstBuildComplete) {
                    tutorialBar.enableCollect();
                    tutorialBar.prepareCollect();
                }
                else {
                    firstBuildComplete = true;
                    post(new ChatRunnable("Now complete your turn by capturing the 7-Pile."));
                    // The capture happens at once: pile 0 now holds the JACK OF HEARTS with the
                    // dropped JACK OF CLUBS on it, and collecting it empties that pile.
                    pileViews[0].collect(this);
                    frame.setOnTouchListener(null);
                    frame.setOnTouchListener(this);

                    setListener();
                }
                break;
            case STEP_EXIT:
                break;
        }
    }

    /**
     * Maps frame-relative coordinates to one of nine piles laid out as three columns by three
     * rows, row by row from pileViews[0]. Returns null left of the board, beyond the third column,
     * or outside boardY to boardBottom, both ends excluded.
     */
    @Override
    public PileView findSlot(float x, float y){

        PileView tempSlot = null;

        // Any exception leaves the result null, so a failed lookup counts as no pile.
        try {

            // Example with pileViewWidth 200, pileViewHeight 150 and boardY 100: x 450, y 320
            // gives column 2; 320 is not below 250 but is below 400, so the second row is chosen
            // and the pile is 2 + 3 = 5. The third row takes everything from boardY plus two
            // heights down to boardBottom.
            if((int)(x / pileViewWidth) <= 2 && !(x < 0) && y > boardY && y < boardBottom){

                if(y < (boardY + pileViewHeight))
                    tempSlot = pileViews[(int)(x / pileViewWidth)];
                else if (y < (boardY + (pileViewHeight * 2)))
                    tempSlot = pileViews[(int)(x / pileViewWidth) + 3];
                else
                    tempSlot = pileViews[(int)(x / pileViewWidth) + 6];
            }
        }
        catch (Exception e){

        }

        return tempSlot;
    }

    /**
     * Closing panel: clears the board, puts the bar in its end state, brings the stepper back,
     * hides both scoreboards and the gameplay sub-stepper and highlights Exit. It shares
     * overviewLayout with the overview panel, showing exitLayout in place of overviewTV.
     */
    public void loadExit(){
        step = STEP_EXIT;
        clearBoard();
        tutorialBar.prepareEnd();
        showStepper();
        logo.setVisibility(View.VISIBLE);
        myScoreboard.setVisibility(View.INVISIBLE);
        stepperGameplay.setVisibility(View.GONE);
        opponentScoreboard.setVisibility(View.INVISIBLE);
        exitStep.setTextColor(ContextCompat.getColor(mainMenuActivity, R.color.md_amber_A700));
        scoringStep.setTextColor(ContextCompat.getColor(mainMenuActivity, R.color.md_white_1000));
        gameplayStep.setTextColor(ContextCompat.getColor(mainMenuActivity, R.color.md_white_1000));
        overviewStep.setTextColor(ContextCompat.getColor(mainMenuActivity, R.color.md_white_1000));
        scoringLayout.setVisibility(View.INVISIBLE);
        dealTextView.setVisibility(View.INVISIBLE);
        overviewTV.setVisibility(View.INVISIBLE);
        exitLayout.setVisibility(View.VISIBLE);
        overviewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Opening panel and the step shown when the view is created: same layout as the exit panel,
     * with overviewTV shown and Overview highlighted.
     */
    private void loadOverview(){
        step = STEP_OVERVIEW;
        clearBoard();
        tutorialBar.prepareStart();
        showStepper();
        logo.setVisibility(View.VISIBLE);
        myScoreboard.setVisibility(View.INVISIBLE);
        stepperGameplay.setVisibility(View.GONE);
        opponentScoreboard.setVisibility(View.INVISIBLE);
        overviewStep.setTextColor(ContextCompat.getColor(mainMenuActivity, R.color.md_amber_A700));
        scoringStep.setTextColor(ContextCompat.getColor(mainMenuActivity, R.color.md_white_1000));
        gameplayStep.setTextColor(ContextCompat.getColor(mainMenuActivity, R.color.md_white_1000));
        exitStep.setTextColor(ContextCompat.getColor(mainMenuActivity, R.color.md_white_1000));
        exitLayout.setVisibility(View.INVISIBLE);
        scoringLayout.setVisibility(View.INVISIBLE);
        dealTextView.setVisibility(View.INVISIBLE);
        overviewTV.setVisibility(View.VISIBLE);
        overviewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Scoring panel: same layout family as overview and exit, but the logo is hidden and
     * scoringLayout is shown.
     */
    private void loadScoring(){
        step = STEP_SCORING;
        clearBoard();
        tutorialBar.normal();
        showStepper();
        logo.setVisibility(View.GONE);
        myScoreboard.setVisibility(View.INVISIBLE);
        stepperGameplay.setVisibility(View.GONE);
        opponentScoreboard.setVisibility(View.INVISIBLE);
        scoringStep.setTextColor(ContextCompat.getColor(mainMenuActivity, R.color.md_amber_A700));
        overviewStep.setTextColor(ContextCompat.getColor(mainMenuActivity, R.color.md_white_1000));
        gameplayStep.setTextColor(ContextCompat.getColor(mainMenuActivity, R.color.md_white_1000));
        exitStep.setTextColor(ContextCompat.getColor(mainMenuActivity, R.color.md_white_1000));
        exitLayout.setVisibility(View.INVISIBLE);
        overviewTV.setVisibility(View.INVISIBLE);
        dealTextView.setVisibility(View.INVISIBLE);
        scoringLayout.setVisibility(View.VISIBLE);
        overviewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Entry for every gameplay scene: stops listening so no drag starts during the new scene's
     * script, recolours the steppers for gameplay, then dispatches. The parameter shadows the step
     * field, which each loader sets itself.
     */
    private void loadGameplay(int step){
        listening = false;
        resetGameplayStepper();

        switch(step){
            case STEP_GAMEPLAY_DEAL:
                loadDeal();
                break;
            case STEP_GAMEPLAY_PLAY:
                loadPlay();
                break;
            case STEP_GAMEPLAY_COLLECT:
                loadCollect();
                break;
            case STEP_GAMEPLAY_BUILD:
                loadBuild();
                break;
            case STEP_GAMEPLAY_STACK:
                loadStack();
                break;
            case STEP_GAMEPLAY_SINO:
                loadSino();
                break;
        }
    }

    /**
     * Text-only scene: no cards are dealt and the stepper is not hidden, so the user moves on with
     * the step buttons.
     */
    public void loadDeal(){
        step = STEP_GAMEPLAY_DEAL;
        clearBoard();
        myScoreboard.setVisibility(View.INVISIBLE);
        dealStep.setTextColor(ContextCompat.getColor(mainMenuActivity, R.color.md_amber_A700));
        exitLayout.setVisibility(View.INVISIBLE);
        overviewTV.setVisibility(View.INVISIBLE);
        scoringLayout.setVisibility(View.INVISIBLE);
        dealTextView.setVisibility(View.VISIBLE);
        overviewLayout.setVisibility(View.VISIBLE);
        tutorialBar.normal();
    }

    /**
     * Rebuilds the 7-pile on pile 4, deals a hand holding a spare 7 OF CLUBS, then plays the
     * opponent's JACK OF HEARTS onto pile 0 and starts the chat chain that enables the drag.
     */
    public void loadStack(){
        step = STEP_GAMEPLAY_STACK;
        clearBoard();

        // Three cards, 4 + 3 + 7, re-create the 7-pile the build scene ends with.
        pileViews[4].addView(new SinoCard(SinoCard.CARD_NUMBER_FOUR_OF_SPADES).createCardView(this, myHandView, false), false);
        pileViews[4].addView(new SinoCard(SinoCard.CARD_NUMBER_THREE_OF_SPADES).createCardView(this, myHandView, false), false);
        pileViews[4].addView(new SinoCard(SinoCard.CARD_NUMBER_SEVEN_OF_HEARTS).createCardView(this, myHandView, false), false);

        myScoreboard.setVisibility(View.INVISIBLE);
        stackStep.setTextColor(ContextCompat.getColor(mainMenuActivity, R.color.md_amber_A700));
        tutorialBar.hide();
        tutorialBar.disableCollect();
        hideStepper();
        overviewTV.setVisibility(View.INVISIBLE);
        overviewLayout.setVisibility(View.INVISIBLE);

        // 2 cards and 1 spade are the totals finishCollect writes at the end of the collect scene.
        myCards.setText("2");
        oppCards.setText("0");
        mySpades.setText("1");
        oppSpades.setText("0");

        // Timing: dealHands fills both hands 2 s after load, its own 1000 ms after this 1000 ms,
        // and the opponent's card starts moving at 1000 + 250 + 2000 = 3250 ms.
        postDelayed(new Runnable() {
            public void run() {
                try {
                    opponentScoreboard.setVisibility(View.VISIBLE);
                    myScoreboard.setVisibility(View.VISIBLE);

                    cards = new SinoCard[]{new SinoCard(SinoCard.CARD_NUMBER_DIAMONDS_10), new SinoCard(SinoCard.CARD_NUMBER_SEVEN_OF_DIAMONDS), new SinoCard(SinoCard.CARD_NUMBER_SEVEN_OF_CLUBS)};

                    // Dealt all at once; outside the play scene dealHands also gives the opponent
                    // the extra card it plays below.
                    dealHands(cards, false);
                    // This middle step only schedules the next one 2000 ms later.
                    postDelayed(new Runnable() {
                        public void run() {
                            try {

                                postDelayed(new Runnable() {
                                    public void run() {
                                        // dealHands inserts opponent cards at index 0, so the last
                                        // child is the first one it added; flip then gives that
                                        // card the JACK OF HEARTS number before it leaves the
                                        // hand.
                                        try {
                                            // the opponent plays its last card onto the board
                                            cardView = (CardView) opponentHandView.getChildAt(opponentHandView.getChildCount() - 1);
                                            ((SinoCard)cardView.getTag()).flip(SinoCard.CARD_NUMBER_JACK_OF_HEARTS, TutorialFragment.this);
                                            // Adding it to the overlay takes it out of the
                                            // opponent's hand and draws it above the board while
                                            // it moves.
                                            overlay.add(cardView);

                                            PileView pileView = pileViews[0];

                                            // translationXBy takes a distance, so the card's
                                            // current position is subtracted from the target: the
                                            // pile's position plus its next placement, shifted by
                                            // the board origin.
                                            float x = pileView.getX() + pileView.getNextXPlacement() - cardView.getX() + boardX;
                                            float y = boardY + pileView.getY() + pileView.getNextYPlacement() - cardView.getY();

                                            cardView.animate().translationXBy(x).translationYBy(y).setInterpolator(new DecelerateInterpolator(1)).setDuration(400).setListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animator) {
                                                    // The put-down sound plays 100 ms into the 400 ms
                                                    // move.
                                                    postDelayed(new Runnable() {
                                                        public void run() {
                                                            try {
                                                                GameSoundPlayer.playSound(getContext(), R.raw.put_down);
                                                            }
                                                            catch (Exception e) {

                                                            }
                                                        }
                                                    }, 100);
                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animator) {
                                                    // Posted with the token, so leaving the scene before
                                                    // the card lands also drops this landing step.
                                                    post(new Runnable() {
                                                        public void run() {
                                                            try {
                                                                overlay.remove(cardView);

                                                                // When the moving view has not been attached to a
                                                                // pile, a fresh JACK OF HEARTS view is added to pile
                                                                // 0 and the first chat message is queued; cardView
                                                                // is cleared only on this path.
                                                                if(!(cardView.getParent() instanceof PileView)) {
                                                                    CardView newView = new SinoCard(SinoCard.CARD_NUMBER_JACK_OF_HEARTS).createCardView(TutorialFragment.this, pileViews[2], false);
                                                                    pileView.addView(newView, true);

                                                                    postDelayed(new Runnable() {
                                                                        public void run() {
                                                                            try {
                                                                                // ChatRunnable chains two more messages from this
                                                                                // one and sets listening when the second of them
                                                                                // ends, 2.5 s before the drag instruction starts
                                                                                // typing.
                                                                                post(new ChatRunnable("When a player leaves a pile on the board, that player must either collect it or another pile during their next turn."));
                                                                            }
                                                                            catch (Exception e) {

                                                                            }
                                                                        }
                                                                    }, 1000);
                                                                    // Frees the shared cardView so the user's DOWN
                                                                    // condition cardView == null can pass.
                                                                    cardView = null;
                                                                }
                                                            }
                                                            catch (Exception e) {

                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onAnimationCancel(Animator animator) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animator animator) {

                                                }
                                            }).start();
                                        }
                                        catch (Exception e) {

                                        }
                                    }
                                }, 2000);
                            }
                            catch (Exception e) {

                            }
                        }
                    }, 250);
                }
                catch (Exception e) {

                }
            }
        }, 1000);
    }

    /**
     * Lays out the 7-pile with the 7 OF CLUBS added on pile 4 and a JACK OF HEARTS on pile 0,
     * deals two cards, then plays the opponent's JACK OF CLUBS onto pile 5 and starts the chat
     * chain.
     */
    public void loadSino(){
        step = STEP_GAMEPLAY_SINO;
        clearBoard();
        // Cleared so the first drag accepted here is the jack from pile 5.
        firstBuildComplete = false;

        pileViews[4].addView(new SinoCard(SinoCard.CARD_NUMBER_FOUR_OF_SPADES).createCardView(this, myHandView, false), false);
        pileViews[4].addView(new SinoCard(SinoCard.CARD_NUMBER_THREE_OF_SPADES).createCardView(this, myHandView, false), false);
        pileViews[4].addView(new SinoCard(SinoCard.CARD_NUMBER_SEVEN_OF_HEARTS).createCardView(this, myHandView, false), false);
        pileViews[4].addView(new SinoCard(SinoCard.CARD_NUMBER_SEVEN_OF_CLUBS).createCardView(this, myHandView, false), false);
        // The jack on pile 0 is the target of the first drag.
        pileViews[0].addView(new SinoCard(SinoCard.CARD_NUMBER_JACK_OF_HEARTS).createCardView(this, myHandView, false), false);

        myScoreboard.setVisibility(View.INVISIBLE);
        sinoStep.setTextColor(ContextCompat.getColor(mainMenuActivity, R.color.md_amber_A700));
        tutorialBar.hide();
        tutorialBar.disableBuild();
        hideStepper();
        overviewTV.setVisibility(View.INVISIBLE);
        overviewLayout.setVisibility(View.INVISIBLE);

        myCards.setText("2");
        oppCards.setText("0");
        mySpades.setText("1");
        oppSpades.setText("0");

        postDelayed(new Runnable() {
            public void run() {
                try {
                    opponentScoreboard.setVisibility(View.VISIBLE);
                    myScoreboard.setVisibility(View.VISIBLE);

                    // The 7 OF DIAMONDS here is the card for the second drag.
                    cards = new SinoCard[]{new SinoCard(SinoCard.CARD_NUMBER_DIAMONDS_10), new SinoCard(SinoCard.CARD_NUMBER_SEVEN_OF_DIAMONDS)};

                    dealHands(cards, false);
                    postDelayed(new Runnable() {
                        public void run() {
                            try {

                                postDelayed(new Runnable() {
                                    public void run() {
                                        // The last child of the opponent's hand is the first card
                                        // dealt to it; flip gives it the JACK OF CLUBS number
                                        // before it moves.
                                        try {
                                            // the opponent plays its last card onto the board
                                            cardView = (CardView) opponentHandView.getChildAt(opponentHandView.getChildCount() - 1);
                                            ((SinoCard)cardView.getTag()).flip(SinoCard.CARD_NUMBER_JACK_OF_CLUBS, TutorialFragment.this);
                                            overlay.add(cardView);

                                            // Pile 5 is where onTouch expects the jack and bases
                                            // its pickup offset.
                                            PileView pileView = pileViews[5];

                                            float x = pileView.getX() + pileView.getNextXPlacement() - cardView.getX() + boardX;
                                            float y = boardY + pileView.getY() + pileView.getNextYPlacement() - cardView.getY();

                                            cardView.animate().translationXBy(x).translationYBy(y).setInterpolator(new DecelerateInterpolator(1)).setDuration(400).setListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animator) {
                                                    postDelayed(new Runnable() {
                                                        public void run() {
                                                            try {
                                                                GameSoundPlayer.playSound(getContext(), R.raw.put_down);
                                                            }
                                                            catch (Exception e) {

                                                            }
                                                        }
                                                    }, 100);
                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animator) {
                                                    post(new Runnable() {
                                                        public void run() {
                                                            try {
                                                                overlay.remove(cardView);

                                                                if(!(cardView.getParent() instanceof PileView)) {
                                                                    CardView newView = new SinoCard(SinoCard.CARD_NUMBER_JACK_OF_CLUBS).createCardView(TutorialFragment.this, pileViews[2], false);
                                                                    pileView.addView(newView, true);

                                                                    // Only this scene's opponent card gets the touch
                                                                    // listener, because the scene's first drag lifts it
                                                                    // from the board.
                                                                    newView.setOnTouchListener(TutorialFragment.this);

                                                                    postDelayed(new Runnable() {
                                                                        public void run() {
                                                                            try {
                                                                                // The chain continues through two more messages;
                                                                                // listening turns on as the last one, the drag
                                                                                // instruction, is queued.
                                                                                post(new ChatRunnable("Take advantage of your opponent's mistakes to get a SINO! "));
                                                                            }
                                                                            catch (Exception e) {

                                                                            }
                                                                        }
                                                                    }, 1000);
                                                                    cardView = null;
                                                                }
                                                            }
                                                            catch (Exception e) {

                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onAnimationCancel(Animator animator) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animator animator) {

                                                }
                                            }).start();
                                        }
                                        catch (Exception e) {

                                        }
                                    }
                                }, 2000);
                            }
                            catch (Exception e) {

                            }
                        }
                    }, 250);
                }
                catch (Exception e) {

                }
            }
        }, 1000);
    }

    /**
     * Puts a 4 OF SPADES on pile 4, deals four cards, then plays the opponent's 7 OF HEARTS onto
     * pile 5 and starts the chat chain for the two-drag build.
     */
    public void loadBuild(){
        step = STEP_GAMEPLAY_BUILD;
        clearBoard();
        // Cleared so the first drag accepted is the 3 OF SPADES from the hand.
        firstBuildComplete = false;

        // The card the play scene leaves on pile 4, the base of the 7-pile.
        pileViews[4].addView(new SinoCard(SinoCard.CARD_NUMBER_FOUR_OF_SPADES).createCardView(this, myHandView, false), false);

        myScoreboard.setVisibility(View.INVISIBLE);
        buildStep.setTextColor(ContextCompat.getColor(mainMenuActivity, R.color.md_amber_A700));
        tutorialBar.hide();
        tutorialBar.disableBuild();
        hideStepper();
        overviewTV.setVisibility(View.INVISIBLE);
        overviewLayout.setVisibility(View.INVISIBLE);

        myCards.setText("2");
        oppCards.setText("0");
        mySpades.setText("1");
        oppSpades.setText("0");

        postDelayed(new Runnable() {
            public void run() {
                try {
                    opponentScoreboard.setVisibility(View.VISIBLE);
                    myScoreboard.setVisibility(View.VISIBLE);

                    // The play scene's hand less the KING and 4 OF SPADES used in the earlier
                    // scenes.
                    cards = new SinoCard[]{new SinoCard(SinoCard.CARD_NUMBER_DIAMONDS_10), new SinoCard(SinoCard.CARD_NUMBER_SEVEN_OF_DIAMONDS), new SinoCard(SinoCard.CARD_NUMBER_SEVEN_OF_CLUBS), new SinoCard(SinoCard.CARD_NUMBER_THREE_OF_SPADES)};

                    dealHands(cards, false);
                    postDelayed(new Runnable() {
                        public void run() {
                            try {

                                postDelayed(new Runnable() {
                                    public void run() {
                                        try {
                                            // the opponent plays its last card onto the board
                                            cardView = (CardView) opponentHandView.getChildAt(opponentHandView.getChildCount() - 1);
                                            ((SinoCard)cardView.getTag()).flip(SinoCard.CARD_NUMBER_SEVEN_OF_HEARTS, TutorialFragment.this);
                                            overlay.add(cardView);

                                            // setDropResults later takes pile 5's first child as
                                            // the card for the second drag, and onTouch bases that
                                            // pickup on this pile.
                                            PileView pileView = pileViews[5];

                                            float x = pileView.getX() + pileView.getNextXPlacement() - cardView.getX() + boardX;
                                            float y = boardY + pileView.getY() + pileView.getNextYPlacement() - cardView.getY();

                                            cardView.animate().translationXBy(x).translationYBy(y).setInterpolator(new DecelerateInterpolator(1)).setDuration(400).setListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animator) {
                                                    postDelayed(new Runnable() {
                                                        public void run() {
                                                            try {
                                                                GameSoundPlayer.playSound(getContext(), R.raw.put_down);
                                                            }
                                                            catch (Exception e) {

                                                            }
                                                        }
                                                    }, 100);
                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animator) {
                                                    post(new Runnable() {
                                                        public void run() {
                                                            try {
                                                                overlay.remove(cardView);

                                                                if(!(cardView.getParent() instanceof PileView)) {
                                                                    CardView newView = new SinoCard(SinoCard.CARD_NUMBER_SEVEN_OF_HEARTS).createCardView(TutorialFragment.this, pileViews[2], false);
                                                                    pileView.addView(newView, true);

                                                                    postDelayed(new Runnable() {
                                                                        public void run() {
                                                                            try {
                                                                                // Each message's text must match its case label in
                                                                                // ChatRunnable.run exactly, including the trailing
                                                                                // space on the next one; otherwise the chain stops
                                                                                // and the drag stays disabled.
                                                                                post(new ChatRunnable("Your opponent played a 7. You can capture the 7, but this time we will build a 7-Pile."));
                                                                            }
                                                                            catch (Exception e) {

                                                                            }
                                                                        }
                                                                    }, 1000);
                                                                    cardView = null;
                                                                }
                                                            }
                                                            catch (Exception e) {

                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onAnimationCancel(Animator animator) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animator animator) {

                                                }
                                            }).start();
                                        }
                                        catch (Exception e) {

                                        }
                                    }
                                }, 2000);
                            }
                            catch (Exception e) {

                            }
                        }
                    }, 250);
                }
                catch (Exception e) {

                }
            }
        }, 1000);
    }

    /**
     * Puts the 4 OF SPADES on pile 4, deals five cards, then plays the opponent's KING OF DIAMONDS
     * onto pile 2 and starts the chat chain for the capture.
     */
    private void loadCollect(){
        step = STEP_GAMEPLAY_COLLECT;
        clearBoard();
        // Collect is switched back on here; loadStack switches it off.
        tutorialBar.enableCollect();

        pileViews[4].addView(new SinoCard(SinoCard.CARD_NUMBER_FOUR_OF_SPADES).createCardView(this, myHandView, false), false);

        myScoreboard.setVisibility(View.INVISIBLE);
        collectStep.setTextColor(ContextCompat.getColor(mainMenuActivity, R.color.md_amber_A700));
        tutorialBar.hide();
        hideStepper();
        overviewTV.setVisibility(View.INVISIBLE);
        overviewLayout.setVisibility(View.INVISIBLE);

        // Totals start at zero because nothing has been captured before this scene.
        myCards.setText("0");
        oppCards.setText("0");
        mySpades.setText("0");
        oppSpades.setText("0");

        postDelayed(new Runnable() {
            public void run() {
                try {
                    opponentScoreboard.setVisibility(View.VISIBLE);
                    myScoreboard.setVisibility(View.VISIBLE);

                    // Five cards: the play scene's six less the 4 OF SPADES now on pile 4.
                    cards = new SinoCard[]{new SinoCard(SinoCard.CARD_NUMBER_DIAMONDS_10), new SinoCard(SinoCard.CARD_NUMBER_SEVEN_OF_DIAMONDS), new SinoCard(SinoCard.CARD_NUMBER_SEVEN_OF_CLUBS), new SinoCard(SinoCard.CARD_NUMBER_THREE_OF_SPADES), new SinoCard(SinoCard.CARD_NUMBER_KING_OF_SPADES)};

                    dealHands(cards, false);
                    postDelayed(new Runnable() {
                        public void run() {
                            try {

                                postDelayed(new Runnable() {
                                    public void run() {
                                        try {
                                            // the opponent plays its last card onto the board
                                            cardView = (CardView) opponentHandView.getChildAt(opponentHandView.getChildCount() - 1);
                                            ((SinoCard)cardView.getTag()).flip(SinoCard.CARD_NUMBER_KING_OF_DIAMONDS, TutorialFragment.this);
                                            overlay.add(cardView);

                                            // Pile 2 is the only pile onTouch accepts in this
                                            // scene.
                                            PileView pileView = pileViews[2];

                                            float x = pileView.getX() + pileView.getNextXPlacement() - cardView.getX() + boardX;
                                            float y = boardY + pileView.getY() + pileView.getNextYPlacement() - cardView.getY();

                                            cardView.animate().translationXBy(x).translationYBy(y).setInterpolator(new DecelerateInterpolator(1)).setDuration(400).setListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animator) {
                                                    postDelayed(new Runnable() {
                                                        public void run() {
                                                            try {
                                                                GameSoundPlayer.playSound(getContext(), R.raw.put_down);
                                                            }
                                                            catch (Exception e) {

                                                            }
                                                        }
                                                    }, 100);
                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animator) {
                                                    post(new Runnable() {
                                                        public void run() {
                                                            try {
                                                                overlay.remove(cardView);

                                                                if(!(cardView.getParent() instanceof PileView)) {
                                                                    CardView newView = new SinoCard(SinoCard.CARD_NUMBER_KING_OF_DIAMONDS).createCardView(TutorialFragment.this, pileViews[2], false);
                                                                    pileView.addView(newView, true);

                                                                    postDelayed(new Runnable() {
                                                                        public void run() {
                                                                            try {
                                                                                // One more message follows; listening turns on when
                                                                                // it ends.
                                                                                post(new ChatRunnable("Your opponent played a KING. Since you have a KING in hand, you can capture it."));
                                                                            }
                                                                            catch (Exception e) {

                                                                            }
                                                                        }
                                                                    }, 1000);
                                                                    cardView = null;
                                                                }
                                                            }
                                                            catch (Exception e) {

                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onAnimationCancel(Animator animator) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animator animator) {

                                                }
                                            }).start();
                                        }
                                        catch (Exception e) {

                                        }
                                    }
                                }, 2000);
                            }
                            catch (Exception e) {

                            }
                        }
                    }, 250);
                }
                catch (Exception e) {

                }
            }
        }, 1000);
    }

    /**
     * First scene with cards: deals six cards one by one and starts the chat chain, with no
     * opponent move; the user opens the board with the 4 OF SPADES.
     */
    public void loadPlay(){
        step = STEP_GAMEPLAY_PLAY;
        clearBoard();
        // Cleared so a play after the build or sino step accepts pile 4, the pile it lights.
        firstBuildComplete = false;
        myScoreboard.setVisibility(View.INVISIBLE);
        playStep.setTextColor(ContextCompat.getColor(mainMenuActivity, R.color.md_amber_A700));
        tutorialBar.hide();
        hideStepper();
        overviewLayout.setVisibility(View.INVISIBLE);

        myCards.setText("0");
        oppCards.setText("0");
        mySpades.setText("0");
        oppSpades.setText("0");

        postDelayed(new Runnable() {
            public void run() {
                try {

                    opponentScoreboard.setVisibility(View.VISIBLE);
                    myScoreboard.setVisibility(View.VISIBLE);

                    cards = new SinoCard[]{new SinoCard(SinoCard.CARD_NUMBER_DIAMONDS_10), new SinoCard(SinoCard.CARD_NUMBER_SEVEN_OF_DIAMONDS), new SinoCard(SinoCard.CARD_NUMBER_SEVEN_OF_CLUBS), new SinoCard(SinoCard.CARD_NUMBER_THREE_OF_SPADES), new SinoCard(SinoCard.CARD_NUMBER_KING_OF_SPADES), new SinoCard(SinoCard.CARD_NUMBER_FOUR_OF_SPADES)};

                    // With delay, cards land every 250 ms from 2 s after load, the sixth at 3.5 s;
                    // dealHands also skips the opponent's spare card in this step.
                    dealHands(cards, true);

                    postDelayed(new Runnable() {
                        public void run() {
                            try {

                                // Starts typing 1.25 s after load, while cards are still being
                                // dealt; this 72-character message chains on 3650 ms after its
                                // first tick.
                                post(new ChatRunnable("At the beginning of the game, the first player puts a card on the board."));

                            }
                            catch (Exception e) {

                            }
                        }
                    }, 250);

                }
                catch (Exception e) {

                }
            }
        }, 1000);
    }

    // Types the text into the chat bubble one character at a time, then queues the follow-up message
    public class ChatRunnable implements Runnable{

        /**
         * text is both what is typed and the key run's switch uses to choose what comes next;
         * total is its length and count the number of characters shown so far.
         */
        String text;
        int total;
        int count;

        /**
         * Shows the chat bubble as soon as the runnable is built, before its first run; clearBoard
         * hides it again.
         */
        public ChatRunnable(String text){
            this.text = text;
            chatLayout.setVisibility(View.VISIBLE);
            total = text.length();
            count = 0;
        }

        /**
         * For n characters, runs with count 0 to n show the first count characters, so the full
         * text appears on tick n + 1; the next tick, with count n + 1, takes the else branch.
         * Ticks are 50 ms apart, so a 72-character message chains on 50 × 73 = 3650 ms after its
         * first tick.
         */
        public void run(){
            try {
                if(count <= total){
                    chatTextView.setText(text.substring(0, count++));
                    // Reposts itself through the tokened postDelayed, so clearBoard stops typing
                    // mid-message.
                    postDelayed(this, 50);
                }
                else {
                    // Dispatch by exact text: each case either queues the next message 2.5 s later
                    // or calls setListener to allow the scene's drag; texts without a case end the
                    // chain.
                    switch (text){
                        case "At the beginning of the game, the first player puts a card on the board.":
                            postDelayed(new ChatRunnable("Drag the 4 OF SPADES from your hand onto the board. A green square will appear in the location that the card can land."), 2500);
                            break;
                        case "Drag the 4 OF SPADES from your hand onto the board. A green square will appear in the location that the card can land.":
                            setListener();
                            break;
                        case "Drag the KING OF SPADES from your hand to the KING on the board. Then click Collect to capture those cards.":
                            setListener();
                            break;
                        case "Your opponent played a KING. Since you have a KING in hand, you can capture it.":
                            postDelayed(new ChatRunnable("Drag the KING OF SPADES from your hand to the KING on the board. Then click Collect to capture those cards."), 2500);
                            break;
                        case "Drag the 3 OF SPADES from your hand to the 4 OF SPADES to make a 7-Pile ":
                            setListener();
                            break;
                        case "Your opponent played a 7. You can capture the 7, but this time we will build a 7-Pile.":
                            postDelayed(new ChatRunnable("Drag the 3 OF SPADES from your hand to the 4 OF SPADES to make a 7-Pile "), 2500);
                            break;
                        case "When a player leaves a pile on the board, that player must either collect it or another pile during their next turn.":
                            postDelayed(new ChatRunnable("Since we have two 7's in our hand, we can continue to stack on the 7-Pile."), 2500);
                            break;
                        case "Since we have two 7's in our hand, we can continue to stack on the 7-Pile.":
                            postDelayed(new ChatRunnable("Drag the 7 OF CLUBS from your hand onto the 7-Pile."), 2500);
                            // Listening turns on as the instruction is queued, 2.5 s before it
                            // starts typing, so the card can be dragged early.
                            setListener();
                            break;
                        case "You can choose to collect that pile now. However, select Stack to save the pile collection for next turn.":
                            postDelayed(new ChatRunnable("Tip: Be careful when building or stacking. Your opponent can steal that pile during their turn."), 2500);
                            break;
                        case "Take advantage of your opponent's mistakes to get a SINO! ":
                            postDelayed(new ChatRunnable("Before playing a card from your hand, use the card your opponent just played to collect what they should have."), 2500);
                            break;
                        case "Before playing a card from your hand, use the card your opponent just played to collect what they should have.":
                            postDelayed(new ChatRunnable("Drag the JACK OF CLUBS onto the JACK OF HEARTS to claim SINO!"), 2500);
                            // The user may then lift the JACK OF CLUBS, which loadSino gave a
                            // touch listener.
                            setListener();
                            break;
                        // Messages with no case, such as the confirm-your-play and build notes,
                        // end here without enabling anything.
                        default:

                            break;
                    }
                }
            }
            catch (Exception e) {

            }
        }
    }

    /**
     * The showingStepper guard stops repeated calls from restarting the slide; hiding moves the
     * stepper up by its own height over one second.
     */
    public void hideStepper(){
        if(showingStepper) {
            showingStepper = false;
            stepper.animate().translationY(-stepper.getHeight()).setDuration(1000).start();
        }
    }

    /**
     * Slides the stepper back to translation 0 over one second, only when it is hidden.
     */
    public void showStepper(){
        if(!showingStepper) {
            showingStepper = true;
            stepper.animate().translationY(0).setDuration(1000).start();
        }
    }

    /**
     * Highlights Gameplay in the main row, dims the other main entries, whitens all six sub-steps
     * and shows the sub-stepper; each scene loader then colours its own sub-step amber.
     */
    public void resetGameplayStepper(){
        resetMainStepper(true);

        for(TextView textView : gameplaySteps)
            textView.setTextColor(ContextCompat.getColor(mainMenuActivity, R.color.md_white_1000));

        stepperGameplay.setVisibility(View.VISIBLE);
    }

    /**
     * With true, Gameplay is highlighted and the rest dimmed; with false all four main entries
     * turn white.
     */
    public void resetMainStepper(boolean gameplay){
        for(TextView textView : mainSteps)
            if(gameplay)
                if(textView.equals(gameplayStep))
                    textView.setTextColor(ContextCompat.getColor(mainMenuActivity, R.color.md_amber_A700));
                else
                    textView.setTextColor(ContextCompat.getColor(mainMenuActivity, R.color.colorTextSecondaryWhite));
            else
                textView.setTextColor(ContextCompat.getColor(mainMenuActivity, R.color.md_white_1000));
    }

    /**
     * Starts true because the stepper is in place when the view is created; hideStepper and
     * showStepper keep it matched to the translation.
     */
    boolean showingStepper = true;

    /**
     * Empties both hands at once, then after one second deals cardsToDeal to the user and one card
     * per dealt card to the opponent.
     */
    private void dealHands(SinoCard[] cardsToDeal, final boolean delay){

        myHandView.removeAllViews();
        opponentHandView.removeAllViews();

        postDelayed(new Runnable() {
            public void run() {
                try {
                    // With delay, pair i lands (i + 1) × 250 ms later, passing true as the hand's
                    // third addView argument; without it, all land at once.
                    if(delay) {
                        for(int i = 0; i < cardsToDeal.length; i++){
                            final int ci = i;
                            postDelayed(new Runnable() {
                                public void run() {
                                    try {
                                        myHandView.addView(cardsToDeal[ci].createCardView(TutorialFragment.this, myHandView, false), TutorialFragment.this, true);
                                        // Inserted at index 0, so the first opponent card dealt
                                        // ends up as the last child, the one the scenes play.
                                        opponentHandView.addView(new SinoCard(-1).createCardView(TutorialFragment.this, opponentHandView, false), 0);
                                    }
                                    catch (Exception e) {

                                    }
                                }
                            }, (i + 1) * 250);
                        }
                    }
                    else {
                        for(SinoCard card : cardsToDeal){
                            // Each card is added in its own try, so one failing card does not stop
                            // the rest.
                            try {
                                myHandView.addView(card.createCardView(TutorialFragment.this, myHandView, false), TutorialFragment.this);
                                opponentHandView.addView(new SinoCard(-1).createCardView(TutorialFragment.this, opponentHandView, false), 0);
                            }
                            catch (Exception e) {

                            }
                        }

                        // outside the play step the opponent holds one extra card to play
                        if(step != STEP_GAMEPLAY_PLAY)
                            opponentHandView.addView(new SinoCard(-1).createCardView(TutorialFragment.this, opponentHandView, false), 0);
                    }
                }
                catch (Exception e) {

                }
            }
        }, 1000);
    }

    /**
     * Only place listening turns on; called by the chat chain when an instruction is queued and by
     * setDropResults between the two drags of the build and sino scenes.
     */
    public void setListener(){
        listening = true;
    }
}
