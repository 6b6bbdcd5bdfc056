/*
 * Drives the tutorial fragment through simulated taps and finger drags in the running activity,
 * then checks which pages show, which cards land on which piles and where HOME leads. The helpers
 * find views by id and cards by their SinoCard tag. They turn window positions into MotionEvents
 * sent to the decor view, and they follow a dragged card in the coordinates of the tutorial's
 * frame. touch keeps the down time and the last finger position in fields, so one gesture must run
 * press, then moveTo, then release. waitForGuide polls the guide's text because the guide types
 * its messages out over time.
 */
package com.pellavan.cassy;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class TutorialTest extends AppTest {

    /**
     * Set by openTutorial; handCard, pile and frameX all read it, so every test that uses them
     * must call openTutorial first.
     */
    private TutorialFragment tutorial;
    /**
     * Uptime of the last ACTION_DOWN, reused as the down time of the move and up events of the
     * same gesture.
     */
    private long downTime;
    /**
     * Last position sent; release lifts the finger here, and drag measures the finger's travel
     * from it.
     */
    private float fingerX, fingerY;

    /** Signs in through the login screen, which measures the board, and taps the menu's how-to-play. */
    private void openTutorial() {
        signIn(newAccount(), "Tess");
        click(activity.findViewById(R.id.howToPlayLayout));
        tutorial = (TutorialFragment) fragment(MainMenuActivity.TUTORIAL_FRAGMENT);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Lets the guide type out a message that starts so, to its end. */
    private void waitForGuide(String start) {
        String seen = null;
        for (int i = 0; i < 60; i++) {
            // A message counts as finished once it starts with start and reads the same on two
            // polls 500 ms apart, so at most 60 polls, about 30 s of idling, pass before the test
            // fails with the last text seen.
            String now = text(R.id.guideTextView);
            if (now.startsWith(start) && now.equals(seen)) return;
            seen = now;
            idleFor(500);
        }
        fail("the guide says: " + seen);
    }

    /** Whether the whole view is on the screen, clipped by none of its parents. */
    private boolean shownInFull(int id) {
        View view = view(id);
        Rect rect = new Rect();
        // getGlobalVisibleRect gives only the visible part, so a size equal to the view's own
        // means no parent cut it; a 100x140 view clipped to 100x90 fails.
        return view.isShown() && view.getGlobalVisibleRect(rect)
                && rect.width() == view.getWidth() && rect.height() == view.getHeight();
    }

    /**
     * Scans only direct children and gives null when no tag has that number, for example once the
     * card has left the hand.
     */
    private static View card(View holder, int number) {
        ViewGroup group = (ViewGroup) holder;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getTag() instanceof SinoCard && ((SinoCard) child.getTag()).getCardNumber() == number) return child;
        }
        return null;
    }

    private View handCard(int number) {
        return card(tutorial.myHandView, number);
    }

    private PileView pile(int index) {
        return tutorial.pileViews[index];
    }

    private void touch(int action, float x, float y) {
        // Only a down stamps a new downTime, so the move and up events of the gesture carry the
        // same down time.
        if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        // Dispatch is synchronous, so the event can go back to the pool right after it.
        event.recycle();
        fingerX = x;
        fingerY = y;
        // Lets posted work run, so views reflect the event before the next event or assertion.
        idle();
    }

    /** Puts a finger down on the visible left edge of a card (hand cards overlap). */
    private void press(View card) {
        int[] at = new int[2];
        card.getLocationInWindow(at);
        // The finger goes 20% across the scaled width and halfway down: a card at window x 200,
        // width 100 and scale 0.8 is pressed at x 216.
        touch(MotionEvent.ACTION_DOWN, at[0] + card.getWidth() * card.getScaleX() * 0.2f,
                at[1] + card.getHeight() * card.getScaleY() / 2);
    }

    private void moveTo(View pile) {
        int[] at = new int[2];
        pile.getLocationInWindow(at);
        // Aims at the pile's centre, so the drop point is well inside its bounds.
        touch(MotionEvent.ACTION_MOVE, at[0] + pile.getWidth() / 2f, at[1] + pile.getHeight() / 2f);
    }

    private void release() {
        touch(MotionEvent.ACTION_UP, fingerX, fingerY);
    }

    /** The view's position in the tutorial's frame, where the dragged card is drawn. */
    private float frameX(View view) {
        float x = 0;
        // Adds each ancestor's getX until it reaches the frame, so the view must lie inside
        // tutorial.frame because the loop has no other stop; a card at x 10 in a hand at x 40
        // gives 50.
        for (View v = view; v != tutorial.frame; v = (View) v.getParent()) x += v.getX();
        return x;
    }

    private float frameY(View view) {
        float y = 0;
        for (View v = view; v != tutorial.frame; v = (View) v.getParent()) y += v.getY();
        return y;
    }

    /** Drags a card onto a pile, checking that the card moves with the finger. */
    private void drag(View card, PileView target) {
        // Taken before the press because the assertions below compare card.getX() with frame
        // coordinates, where the card is expected to sit while dragged. For example, a start of 50
        // and a finger travelling from 216 to 516 expects 350, within 1 pixel.
        float x = frameX(card), y = frameY(card);
        press(card);
        float downX = fingerX, downY = fingerY;
        moveTo(target);
        assertEquals("card x follows the finger", x + fingerX - downX, card.getX(), 1);
        assertEquals("card y follows the finger", y + fingerY - downY, card.getY(), 1);
        release();
    }

    private static int number(View card) {
        // Casts the tag, so it throws for a view whose tag is not a SinoCard.
        return ((SinoCard) card.getTag()).getCardNumber();
    }

    @Test
    public void walksTheTutorialFromTheMenuToHome() {
        openTutorial();
        assertTrue(view(R.id.overviewTextView).isShown());
        assertEquals("HOME", text(R.id.negativeButton));

        click(view(R.id.positiveButton));
        // The three holders must be visible in full, not just attached.
        assertTrue(shownInFull(R.id.diamond10holder));
        assertTrue(shownInFull(R.id.spade2holder));
        assertTrue(shownInFull(R.id.aceHolder));
        assertEquals(9, number(((ViewGroup) view(R.id.diamond10holder)).getChildAt(0)));
        assertEquals(27, number(((ViewGroup) view(R.id.spade2holder)).getChildAt(0)));
        assertEquals(26, number(((ViewGroup) view(R.id.aceHolder)).getChildAt(0)));

        click(view(R.id.positiveButton));
        assertTrue(view(R.id.dealTextView).isShown());

        // Play: the 4 of spades onto pile 4, then PLAY.
        click(view(R.id.positiveButton));
        waitForGuide("Drag the 4 OF SPADES");
        drag(handCard(3), pile(4));
        assertEquals(3, number(pile(4).getChildAt(0)));
        assertTrue(view(R.id.playButton).isShown());
        click(view(R.id.playButton));
        // Gives the play time to finish before the next step's button is tapped.
        idleFor(1000);

        // Collect: the opponent's king lands on pile 2; the king of spades captures it.
        click(view(R.id.positiveButton));
        waitForGuide("Drag the KING OF SPADES");
        assertEquals(25, number(pile(2).getChildAt(0)));
        drag(handCard(51), pile(2));
        assertTrue(view(R.id.collectButton).isShown());
        click(view(R.id.collectButton));
        // The collect empties pile 2 and raises the spades count to 1; the Sino step later takes
        // it to 3.
        assertEquals(0, pile(2).size());
        assertEquals("1", text(R.id.spadesTextView));
        idleFor(2500);

        // Build: the 3 of spades onto the 4, then the opponent's 7 from pile 5 onto the 7-pile.
        click(view(R.id.positiveButton));
        waitForGuide("Drag the 3 OF SPADES");
        assertEquals(6, number(pile(5).getChildAt(0)));
        drag(handCard(15), pile(4));
        // The second drag waits until the guide has typed its next instruction.
        waitForGuide("Before clicking Build");
        drag(pile(5).getChildAt(0), pile(4));
        assertEquals(3, pile(4).size());
        assertTrue(view(R.id.makeButton).isEnabled());
        click(view(R.id.makeButton));
        idleFor(1000);

        // Stack: the 7 of clubs onto the 7-pile, then STACK.
        click(view(R.id.positiveButton));
        waitForGuide("Drag the 7 OF CLUBS");
        assertEquals(10, number(pile(0).getChildAt(0)));
        drag(handCard(32), pile(4));
        assertEquals(4, pile(4).size());
        assertTrue(view(R.id.stackButton).isShown());
        click(view(R.id.stackButton));
        idleFor(2500);

        // Sino: the opponent's jack of clubs onto the jack of hearts, then the 7 of diamonds
        // onto the 7-pile and COLLECT.
        click(view(R.id.positiveButton));
        waitForGuide("Drag the JACK OF CLUBS");
        assertEquals(36, number(pile(5).getChildAt(0)));
        drag(pile(5).getChildAt(0), pile(0));
        waitForGuide("Now complete your turn");
        drag(handCard(45), pile(4));
        assertTrue(view(R.id.collectButton).isEnabled());
        click(view(R.id.collectButton));
        assertEquals(0, pile(4).size());
        assertEquals("3", text(R.id.spadesTextView));
        idleFor(2500);

        click(view(R.id.positiveButton));
        assertTrue(view(R.id.exitTextView).isShown());
        click(view(R.id.positiveButton));
        assertTrue(fragment(MainMenuActivity.MAIN_MENU_FRAGMENT) instanceof MainMenuFragment);
        assertTrue(view(R.id.howToPlayLayout).isShown());
    }

    /** Signed out, the tutorial opened from a bot game's Help goes HOME to the login screen. */
    @Test
    public void homeFromABotGamesHelpBeforeSigningInIsTheLoginScreen() {
        // Starts without signIn, so the tutorial is reached while signed out.
        start();
        click(view(R.id.singlePlayerButton));
        settle(5000);
        click(view(R.id.menuToggle));
        click(view(R.id.helpLayout));
        click(dialog().findViewById(R.id.tutorialButton));
        assertEquals("HOME", text(R.id.negativeButton));

        click(view(R.id.negativeButton));
        assertTrue(fragment(MainMenuActivity.LOGIN_FRAGMENT) instanceof SinoLogInFragment);
        assertTrue(view(R.id.facebookLoginButton).isShown());
    }

    @Test
    public void dropsOnAWrongPileAreRefusedAndTheStepWaits() {
        openTutorial();
        click(view(R.id.gameplayStep));
        click(view(R.id.playStep));
        waitForGuide("Drag the 4 OF SPADES");

        // A hand card dropped on pile 0, which stays dark, goes back to the hand.
        press(handCard(3));
        moveTo(pile(0));
        assertFalse(pile(0).isActivated());
        release();
        assertEquals(0, pile(0).size());
        // The refused card is back, and the hand still holds all six cards.
        assertEquals(6, tutorial.myHandView.getChildCount());
        assertTrue(handCard(3) != null);
        assertFalse(view(R.id.playButton).isShown());
        drag(handCard(3), pile(4));
        assertTrue(view(R.id.playButton).isShown());
        click(view(R.id.playButton));
        idleFor(1000);

        // The opponent's 7 dropped on pile 8 goes back to pile 5, and can be dragged again.
        click(view(R.id.buildStep));
        waitForGuide("Drag the 3 OF SPADES");
        drag(handCard(15), pile(4));
        waitForGuide("Before clicking Build");
        // A drop on pile 8 is refused too: the card returns to pile 5 with its number unchanged,
        // and Build stays disabled.
        drag(pile(5).getChildAt(0), pile(8));
        assertEquals(0, pile(8).size());
        assertEquals(6, number(pile(5).getChildAt(0)));
        assertFalse(view(R.id.makeButton).isEnabled());
        drag(pile(5).getChildAt(0), pile(4));
        assertEquals(3, pile(4).size());
        assertTrue(view(R.id.makeButton).isEnabled());
    }

    @Test
    public void playAfterBuildAcceptsThePileItLights() {
        openTutorial();
        click(view(R.id.gameplayStep));
        click(view(R.id.buildStep));
        waitForGuide("Drag the 3 OF SPADES");
        drag(handCard(15), pile(4));
        waitForGuide("Before clicking Build");
        drag(pile(5).getChildAt(0), pile(4));
        click(view(R.id.makeButton));
        idleFor(1000);

        // Choosing the play step lays out its own table, so pile 4 ends with just the dropped card
        // and not the build left by the step before.
        click(view(R.id.playStep));
        waitForGuide("Drag the 4 OF SPADES");
        press(handCard(3));
        moveTo(pile(4));
        assertTrue(pile(4).isActivated());
        release();
        assertEquals(1, pile(4).size());
        assertTrue(view(R.id.playButton).isShown());
    }

    /** A step chosen while the last one is still dealing gets only its own cards and moves. */
    @Test
    public void aStepChosenWhileAnotherDealsStartsClean() {
        openTutorial();
        click(view(R.id.gameplayStep));
        // Taps the stack step and then the build step at once; the long idle lets any leftover
        // dealing finish before the counts show only the build step's cards.
        click(view(R.id.stackStep));
        click(view(R.id.buildStep));
        waitForGuide("Drag the 3 OF SPADES");
        idleFor(5000);

        assertEquals(4, tutorial.myHandView.getChildCount());
        assertEquals(1, pile(4).size());
        assertEquals(6, number(pile(5).getChildAt(0)));
    }

    @Test
    public void headingsAndBackMoveBetweenSteps() {
        openTutorial();
        // The exit page's forward button reads HOME.
        click(view(R.id.exitStep));
        assertTrue(view(R.id.exitTextView).isShown());
        assertEquals("HOME", text(R.id.positiveButton));

        click(view(R.id.gameplayStep));
        assertTrue(view(R.id.dealTextView).isShown());
        assertFalse(view(R.id.exitTextView).isShown());
        assertTrue(view(R.id.stepperGameplay).isShown());

        // Back walks from gameplay to scoring and then to the overview, where the back button
        // reads HOME and leaves for the main menu.
        click(view(R.id.negativeButton));
        assertTrue(view(R.id.scoringLayout).isShown());
        assertFalse(view(R.id.dealTextView).isShown());
        click(view(R.id.negativeButton));
        assertTrue(view(R.id.overviewTextView).isShown());
        assertEquals("HOME", text(R.id.negativeButton));
        click(view(R.id.negativeButton));
        assertTrue(fragment(MainMenuActivity.MAIN_MENU_FRAGMENT) instanceof MainMenuFragment);
    }
}
