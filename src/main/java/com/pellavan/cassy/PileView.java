/*
 * Holds one pile of played cards on the game table as a FrameLayout whose card views are offset in
 * steps of a quarter card width and an eighth card height. A list of SinoCard tags is kept in step
 * with the child views through addView(View, boolean), removeView and removeCard. Piles can be
 * linked as parent and children: getValue and getPileState read the card list to tell a running
 * sum from a match, and getPileState also trims those links. collect credits the cards to a
 * player's tricks and animates each card view through the game overlay toward a player image, and
 * breakTies clears links and must-collect marks as each animation ends. setGlow pulses the
 * background colour of every card while a pile of two or more cards is highlighted.
 */
package com.pellavan.cassy;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroupOverlay;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class PileView extends FrameLayout {

    /**
     * Restriction codes returned by getPileState: UNRESTRICTED for an empty or single-card pile,
     * POINT_CARD_ONLY for a running sum of two or more cards, and MATCH_ONLY once a card equals
     * the sum before it or the pile has children or an equal-valued parent.
     */
    public static final int UNRESTRICTED = 0;
    public static final int POINT_CARD_ONLY = 1;
    public static final int MATCH_ONLY = 2;

    public static final String TAG = "PileView";
    private Context context;
    private MainMenuActivity mainMenuActivity;
    private GameFragment gameFragment;
    private int pileNumber;

    private float gameX;
    private float gameY;

    /**
     * Guards setGlow so that a second call while already glowing does not start another animator.
     */
    private boolean isGlowing = false;

    // The stack of played cards, used to determine how to place the cards graphically
    private ArrayList<SinoCard> cards;

    // Parent and children entries, used to define collection structure
    private HashSet<PileView> children;
    private PileView parentPileView;

    // The restriction on this pile
    private int pileState;

    /**
     * Created afresh each time setGlow(true) starts glowing; setGlow(false) ends it but keeps the
     * reference.
     */
    private ValueAnimator glowAnimation;

    /**
     * Backing flag for isActivated and setActivated, also set by setBackgroundValid; the overrides
     * store it here instead of passing it on to View.
     */
    private boolean activated = false;

    public PileView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public PileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public PileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PileView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init();
    }

    /**
     * Copies the pile number, a new list holding the same card objects and the pile state, and
     * starts with no children or parent. init is not run, so the context field, the fragment
     * references and the background are not set on the copy. Because equals and hashCode use only
     * the pile number, the copy equals the original.
     */
    public PileView(PileView pileView) {
        super(pileView.getContext());
        pileNumber = pileView.getPileNumber();
        this.cards = new ArrayList<>(pileView.getCards());
        this.pileState = pileView.getPileState();
        this.children = new HashSet<>();
    }

    /**
     * The context must be a MainMenuActivity because it is cast directly; the game fragment is
     * used when present, otherwise the tutorial fragment, and whichever is chosen supplies the
     * card sizes for the step offsets.
     */
    public void init() {
        // Set up logic references to the MainMenuActivity and Fragment
        mainMenuActivity = (MainMenuActivity) context;
        gameFragment = mainMenuActivity.getGameFragment();
        if (gameFragment == null) {
            gameFragment = mainMenuActivity.getTutorialFragment();
        }

        setBackgroundResource(R.drawable.selector_backgound_pileview);

        setFocusable(true);

        cards = new ArrayList<>();
        pileState = UNRESTRICTED;

        children = new HashSet<>();
        parentPileView = null;
    }

    // Retrieves the position of the next card in this pile. These functions assume
    // the pile is in step increments
    public float getNextXPlacement() {
        // The next card's offset is the step times the current card count, e.g. a 200-pixel card
        // width gives a 50-pixel step, so with three cards already placed the fourth goes at x =
        // 150.
        return getWidthIncrement() * cards.size();
    }

    public float getNextYPlacement() {
        return getHeightIncrement() * cards.size();
    }

    // Retrieve the size of the changes in x and y. These functions assume
    // the pile is in step increments
    public int getWidthIncrement() {
        return gameFragment.getCardWidth() / 4;
    }

    public int getHeightIncrement() {
        // Integer division: a 320-pixel card height gives a 40-pixel step, and any height below 8
        // gives a step of 0.
        return gameFragment.getCardHeight() / 8;
    }

    // Adds a card to this pile: offsets it by the step increments through its layout margins,
    // scales it down, clears any translation, then refreshes the pile state
    public void addView(View view, boolean soundPlaying) {
        // Only card views are tracked; other views are added without touching the card list. A
        // card whose tag is already in the list is ignored entirely, so adding it twice duplicates
        // neither the list entry nor the child view.
        if (view instanceof CardView) {
            if (cards.contains((SinoCard) view.getTag())) {
                return;
            }
            cards.add((SinoCard) view.getTag());
            ((CardView) view).setCardElevation(cards.size() + 2);
            view.setScaleX(Globals.PILEVIEW_SCALE);
            view.setScaleY(Globals.PILEVIEW_SCALE);
            view.setTranslationX(0);
            view.setTranslationY(0);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(SharedPrefs.getCardWidth(context), SharedPrefs.getCardHeight(context));
            // The margin uses the size after adding, minus one: the first card sits at 0,0 and the
            // second one step right and down, e.g. 50 and 40 with the sizes above. The layout size
            // comes from SharedPrefs, while the steps come from the fragment's card sizes.
            lp.setMargins(getWidthIncrement() * (cards.size() - 1), getHeightIncrement() * (cards.size() - 1), 0, 0);
            view.setLayoutParams(lp);
        }
        super.addView(view);
        // Called for its side effects: it may drop this pile's parent or children links and, for a
        // non-empty pile, rewrites pileState; the returned value is discarded.
        getPileState();
    }

    // Returns the string version of the Pile State
    public String pileStateToString(int pilestate) {
        // Unknown codes give an empty string.
        String s = "";
        switch (pilestate) {
            case UNRESTRICTED:
                s = "UNRESTRICTED";
                break;
            case POINT_CARD_ONLY:
                s = "POINT CARD ONLY";
                break;
            case MATCH_ONLY:
                s = "MATCH ONLY";
                break;
        }
        return s;
    }

    // get Method returns the Sino Card at index
    public SinoCard get(int index){
        return cards.get(index);
    }


    // Removes the card view at the given index and sets the pileState to unrestricted
    public View removeCard(int indexToRemove) {
        // The index must be a valid child index. The card entry is removed by object, so the list
        // and the child views stay aligned whatever the position. The state is reset to
        // UNRESTRICTED without re-checking the remaining cards.
        View view = getChildAt(indexToRemove);
        if (view.getTag() instanceof SinoCard) {
            cards.remove(view.getTag());
        }
        super.removeView(view);
        pileState = UNRESTRICTED;
        return view;
    }


    // Removes all pile cards and relationships and sets the pileState to unrestricted
    @Override
    public void removeAllViews() {
        // Only this pile's own links are cleared; children and a former parent keep whatever
        // references they hold to this pile.
        super.removeAllViews();
        parentPileView = null;
        cards.clear();
        children.clear();
        pileState = UNRESTRICTED;
    }


    // Main method of the PileView class. Collects this pile (and any linked piles) for the
    // given player: the cards are added to the player's tricks and animated toward the
    // player's image with reduced scaling, then removed from the overlay.
    public void collect(final GameFragment gameFragment, SinoPlayer sinoPlayer, boolean logText, boolean inRound) {
        // A pile linked to a parent of the same value is collected by that parent, which reaches
        // this pile again through its children with the parent link already cleared. A parent of a
        // different value is simply unlinked, so this pile is collected alone.
        if (hasParent()) {
            if (parentPileView.getValue() == getValue()) {
                parentPileView.collect(gameFragment, sinoPlayer, logText, inRound);
                return;
            } else {
                parentPileView.getChildrenPileViews().remove(this);
                parentPileView = null;
            }
        }

        // Collect any children
        if (hasChildrenPileViews()) {
            // Each child's parent link is cleared before its own collect, so the child does not
            // hand control back to this pile and recurse. Removing through the iterator keeps the
            // loop valid while the set shrinks.
            for (Iterator<PileView> iterator = children.iterator(); iterator.hasNext(); ) {
                PileView child = iterator.next();
                child.setParentPileView(null);
                child.collect(gameFragment, sinoPlayer, logText, inRound);
                iterator.remove();
            }
        }

        final SinoPlayer[] sinoPlayers = gameFragment.getSinoPlayers();
        setGlow(false);
        // The new-piles list is optional; when it is present this pile is dropped from it, matched
        // by pile number through equals.
        if (gameFragment.getNewPiles() != null) {
            gameFragment.getNewPiles().remove(PileView.this);
        }

        if (logText) {
            // Appends the pile number and a semicolon, e.g. a log of "3;" becomes "3;5;" after
            // pile 5 is collected.
            gameFragment.setTurnLog(gameFragment.getTurnLog() + Integer.toString(pileNumber) + ";");
        }
        final ViewGroupOverlay overlay = gameFragment.getOverlay();
        // turn decides both whether the cards count and where they fly: if the collecting player
        // is the current one they go to that player's own image, otherwise to the opponent's
        // image.
        boolean turn = gameFragment.getCurrentSinoPlayer().equals(sinoPlayer);
        float x, y;

        if (!cards.isEmpty()) {
            GameSoundPlayer.playSound(context, R.raw.card_misc);
            // Tricks are credited when the player is the current one or when inRound is true. Only
            // a collection for another player outside a round leaves the tricks unchanged, though
            // the cards still animate away.
            if (turn) {
                for (SinoCard card : cards) {
                    sinoPlayer.getTricks().add(card);
                }
            } else if (inRound) {
                for (SinoCard card : cards) {
                    sinoPlayer.getTricks().add(card);
                }
            }
        }

        // Adding a card to the overlay removes it from this pile, which shrinks the cards list
        while (!cards.isEmpty()) {
            // Takes the top card on each pass. overlay.add detaches it from this pile through the
            // overridden removeView, which calls removeCard and drops its entry, so the loop ends
            // once every card has moved.
            CardView cardView = (CardView) getChildAt(getChildCount() - 1);
            overlay.add(cardView);

            if (!turn) {
                // The translation is the distance from the card's current position to the target
                // image, e.g. a card at x 100 and an image at x 400 moves by 300.
                x = gameFragment.oppImageX - cardView.getX();
                y = gameFragment.oppImageY - cardView.getY();

            } else {
                x = gameFragment.myImageX - cardView.getX();
                y = gameFragment.myImageY - cardView.getY();
            }


            // Clears any running animation before starting a 600 ms move that also halves the
            // scale.
            cardView.clearAnimation();
            cardView.animate()
                    .translationYBy(y)
                    .translationXBy(x)
                    .scaleX(.5f)
                    .scaleY(.5f)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Runs once per card, so breakTies is repeated for each card; after
                            // the first call the links are already gone and only the must-collect
                            // check repeats.
                            overlay.remove(cardView);
                            PileView.this.breakTies(sinoPlayers);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    })
                    .setDuration(600)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();
        }
    }

    /**
     * Tutorial variant: every card flies toward the local player's image, using the coordinates of
     * the fragment chosen in init rather than the tutorial fragment passed in, whose only use here
     * is its overlay. No tricks, log, glow or links are touched.
     */
    public void collect(final TutorialFragment tutorialFragment) {
        final ViewGroupOverlay overlay = tutorialFragment.overlay;
        float x, y;

        while (!cards.isEmpty()) {
            CardView cardView = (CardView) getChildAt(getChildCount() - 1);
            overlay.add(cardView);

            x = gameFragment.myImageX - cardView.getX();
            y = gameFragment.myImageY - cardView.getY();


            cardView.clearAnimation();
            cardView.animate()
                    .translationYBy(y)
                    .translationXBy(x)
                    .scaleX(.5f)
                    .scaleY(.5f)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            overlay.remove(cardView);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    })
                    .setDuration(600)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();
        }
    }

    // Removes any relationships after a player collects cards.
    public void breakTies(SinoPlayer[] sinoPlayers) {
        if (hasParent()) {
            parentPileView.getChildrenPileViews().remove(this);
            parentPileView = null;
        }

        // Children lose their parent link but stay in this pile's children set.
        if (hasChildrenPileViews()) {
            for (PileView x : children) {
                x.setParentPileView(null);
            }
        }

        // Only the first player whose must-collect pile has this pile number is cleared; the
        // method returns at that point.
        for (SinoPlayer sinoPlayer : sinoPlayers) {
            if (sinoPlayer.getMustCollect() != null) {
                PileView pileView = sinoPlayer.getMustCollect();
                if (pileView.pileNumber == pileNumber) {
                    sinoPlayer.setMustCollect(null);
                    return;
                }
            }
        }
    }

    // Returns true if this PileView contains children PileViews
    public boolean hasChildrenPileViews() {
        return !children.isEmpty();
    }

    // Returns the hashset of children
    public HashSet<PileView> getChildrenPileViews() {
        return children;
    }

    // Returns true if this pileView has a parent
    public boolean hasParent() {
        return parentPileView != null;
    }

    // Returns true if the pile is empty
    public boolean isEmpty() {
        return cards.isEmpty();
    }

    // Gets the cards that are in this pile
    public ArrayList<SinoCard> getCards() {
        // Returns the live list rather than a copy, so changes made by callers affect this pile.
        return cards;
    }

    // Sets the cards in this pile
    public void setCards(ArrayList<SinoCard> cards) {
        // Replaces the list without touching the child views, so the caller must keep the two
        // matched.
        this.cards = cards;
    }

    // Gets the numerical value of this pile
    // ie if first card is 6 and second card is 1, then sum of 6 and 1 is 7
    public int getValue() {
        int sum;
        sum = 0;

        // For example, cards 2, 3, 5 give 2 and then 5; the third card equals the running sum, so
        // the result stays 5. Cards 4, 4 give 4, and an empty pile gives 0.
        if (size() != 0) {
            sum = cards.get(0).getAddValue();

            // Stops summing at the first card whose value equals the running sum
            for (int i = 1; i < cards.size(); i++) {
                SinoCard card = cards.get(i);
                if (card.getAddValue() == sum) {
                    break;
                }
                sum += card.getAddValue();
            }
        }
        return sum;
    }


    /**
     * Uses the same running sum as getValue, except that the last card is left out when the given
     * pile is this one (same pile number), e.g. cards 2, 3, 4 give 5. The first card is always
     * counted, so a single-card pile passed itself still returns that card's value.
     */
    public int getValueBeforeAdd(PileView pile) {
        int sum;
        sum = 0;
        int cardsToSum;

        if (size() != 0) {
            // Leaves out the last card when the given pile is this one
            if (this.equals(pile)) {
                cardsToSum = cards.size() - 1;
            } else {
                cardsToSum = cards.size();
            }

            sum = cards.get(0).getAddValue();

            // Stops summing at the first card whose value equals the running sum
            for (int i = 1; i < cardsToSum; i++) {
                SinoCard card = cards.get(i);
                if (card.getAddValue() == sum) {
                    break;
                }
                sum += card.getAddValue();
            }
        }
        return sum;
    }

    // Gets the pile number
    public int getPileNumber() {
        return pileNumber;
    }

    // Sets the pile number
    public void setPileNumber(int pileNumber) {
        this.pileNumber = pileNumber;
    }

    // Gets the state of the pile
    public int getPileState() {
        // Checks if this pile has child
        if (this.hasChildrenPileViews()) {
            // Having children forces MATCH_ONLY and drops any parent link, so after this call a
            // pile with children has no parent.
            parentPileView = null;
            return MATCH_ONLY;
        }

        // checks if the value of this pile equals the value of the parent
        if (this.hasParent() && getValue() == parentPileView.getValue()) {
            // A pile equal in value to its parent gives up its own children.
            children.clear();
            return MATCH_ONLY;
        }

        // If the cardsArray is not empty, checks its entries
        if (!cards.isEmpty()) {
            // Neither early return writes pileState; only this branch does. It sets UNRESTRICTED
            // for one card and POINT_CARD_ONLY once a second card is summed. A card equal to the
            // running sum returns MATCH_ONLY while the field keeps its earlier value: cards 4, 2
            // give POINT_CARD_ONLY, and cards 4, 4 give MATCH_ONLY with the field left at
            // UNRESTRICTED.
            int sum = cards.get(0).getAddValue();
            pileState = UNRESTRICTED;
            for (int i = 1; i < cards.size(); i++) {
                SinoCard card = cards.get(i);
                if (card.getAddValue() == sum) {
                    return MATCH_ONLY;
                }
                sum += card.getAddValue();
                pileState = POINT_CARD_ONLY;
            }
            return pileState;
        }
        // An empty pile with no links is UNRESTRICTED, and the field is left unchanged.
        return UNRESTRICTED;
    }


    public HashSet<PileView> getChildren() {
        return children;
    }

    public void setChildren(HashSet<PileView> children) {
        this.children = children;
    }

    public PileView getParentPileView() {
        return parentPileView;
    }

    public void setParentPileView(PileView parentPileView) {
        // The parent is kept only for a pile with at least one card and no children; otherwise any
        // given parent is discarded and the link cleared. Passing null therefore always clears it.
        if (children.size() > 0) {
            this.parentPileView = null;
        } else if (cards.size() < 1) {
            this.parentPileView = null;
        } else {
            this.parentPileView = parentPileView;
        }

    }

    // Returns the size of the pile view
    public int size() {
        return cards.size();
    }


    public void setBackgroundValid(boolean valid) {
        activated = valid;
        // A resource id of 0 removes the background.
        setBackgroundResource(valid ? R.drawable.background_pileview_activated : 0);
    }

    public String toString() {
        String s = "";
        s += "Pile number: " + pileNumber + "\n";
        s += this.parentPileView != null ? "Parent: " + parentPileView.getPileNumber() + "\n" : "No parent\n";

        if (hasChildrenPileViews()) {
            s += "Children: ";
            for (PileView x : children) {
                s += x.getPileNumber() + ", ";
            }
            s += "\n";
        } else {
            s += "No children\n";
        }
        return s;
    }

    public void setGlow(boolean glow) {
        if (glow) {
            // Glow starts only for piles of two or more cards and only once. Both branches animate
            // between the same two colours with ARGB interpolation; the second serves systems
            // older than Lollipop.
            if (size() > 1 && !isGlowing) {
                isGlowing = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    glowAnimation = ValueAnimator.ofArgb(ContextCompat.getColor(context, R.color.md_yellow_500), ContextCompat.getColor(context, R.color.colorFadedHighlight));
                } else {
                    glowAnimation = new ValueAnimator();
                    glowAnimation.setIntValues(ContextCompat.getColor(context, R.color.md_yellow_500), ContextCompat.getColor(context, R.color.colorFadedHighlight));
                    glowAnimation.setEvaluator(new ArgbEvaluator());
                }


                glowAnimation.setDuration(1000);
                // Reverse mode with infinite repeats makes the colour swing back and forth in
                // one-second legs until setGlow(false) ends it.
                glowAnimation.setRepeatMode(ValueAnimator.REVERSE);
                glowAnimation.setRepeatCount(ValueAnimator.INFINITE);
                glowAnimation.setInterpolator(new DecelerateInterpolator(2));
                glowAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                        // Every child is cast to CardView, so only card views may be children
                        // while the pile is glowing.
                        for (int i = 0; i < getChildCount(); i++) {
                            (((CardView) getChildAt(i))).setCardBackgroundColor((int) glowAnimation.getAnimatedValue());
                        }
                    }
                });

                glowAnimation.start();
            }
        } else {
            if (glowAnimation != null) {
                glowAnimation.end();
            }

            // Each child's SinoCard tag restores its own look, so every child must carry a
            // SinoCard tag.
            for (int i = 0; i < getChildCount(); i++) {
                ((SinoCard) (getChildAt(i)).getTag()).removeGlow();
            }

            isGlowing = false;
        }


    }


    public void removeView(View v) {
        if (v instanceof CardView) {
            // Card views go through removeCard so the card list drops the entry as well; this is
            // also the path overlay.add takes during collect.
            removeCard(indexOfChild(v));
        } else {
            super.removeView(v);
        }
    }


    public CardView containsAnimatedCard(int cardNumber) {
        try {
            // Only the bottom card is checked. An empty pile throws on get(0), which is caught and
            // yields null.
            if (cards.get(0).getCardNumber() == cardNumber) {
                return (CardView) getChildAt(0);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PileView pileView = (PileView) o;

        // Identity is the pile number alone, which the children hash sets and the lookups in
        // collect and getValueBeforeAdd rely on.
        return pileNumber == pileView.pileNumber;

    }

    @Override
    public int hashCode() {
        return pileNumber;
    }

    @Override
    public boolean isActivated() {
        return activated;
    }

    @Override
    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        return super.onDragEvent(event);
    }

    public float getGameX() {
        return gameX;
    }

    public void setGameX(float gameX) {
        this.gameX = gameX;
    }

    public float getGameY() {
        return gameY;
    }

    public void setGameY(float gameY) {
        this.gameY = gameY;
    }

    public String getXSharedPref() {
        // Preference key per pile, e.g. pile 3 gives PileViewX3.
        return "PileViewX" + Integer.toString(pileNumber);
    }

    public String getYSharedPref() {
        return "PileViewY" + Integer.toString(pileNumber);
    }

    /**
     * Both this check and isPointsOnly call getPileState, so they carry its link-trimming side
     * effects.
     */
    public boolean isMatchOnly() {
        return getPileState() == MATCH_ONLY;
    }

    public boolean isPointsOnly() {
        return getPileState() == POINT_CARD_ONLY;
    }

    public boolean isMovable(){
        // Movable means exactly one card; isMovablePoint also requires a positive point value.
        return cards.size() == 1;
    }

    public boolean isMovablePoint(){
        return cards.size() == 1 && cards.get(0).getPointValue()>0;
    }
}
