/*
 * Lays out a hand of cards as a horizontal fan inside a FrameLayout, keeping a list of each card's
 * SinoCard tag in step with the card views it holds. Each addView variant offsets a card by its
 * position in that list and raises its elevation, so later cards sit on top. removeView and
 * removeAllViews keep the list and the children together. Cards in a hand not marked as the
 * player's own are shrunk to 70 percent.
 */
package com.pellavan.cassy;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class HandView extends FrameLayout{

    private Context context;
    private ArrayList<SinoCard> cards;
    private LayoutParams params;

    private int cardHeight;
    private int cardWidth;

    /**
     * Index the last removed card had in the list before removal, or -1 when its tag was not in
     * the list.
     */
    private int removedIndex;

    private boolean isMyHand;

    boolean restoring;

    public HandView(Context context) {
        super(context);
        init(context);
    }

    public HandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HandView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        cards = new ArrayList<>();
        this.context = context;
        isMyHand = true;
        // Card size is read once here, so a later change to the stored size is seen only by
        // HandViews created afterwards.
        cardHeight = SharedPrefs.getCardHeight(context);
        cardWidth = SharedPrefs.getCardWidth(context);
    }

    // true if a card other than the one passed in has the given add value
    public boolean containsValue (int val, SinoCard card) {
        for (PlayingCard c : cards)
            if (((SinoCard)c).getAddValue() == val && !c.equals(card))
                return true;

        return false;
    }

    public void restoreCard(GameFragment game) {
        // Clearing first also resets the card list, so the rebuilt cards get positions 0, 1, 2 and
        // so on again.
        removeAllViews();
        for (PlayingCard card : game.getCurrentSinoPlayer().getHand()) {
            addView(((SinoCard) card).createCardView(game), game);
        }
    }

    public void restoreCard(TutorialFragment game) {
        removeAllViews();
        for (PlayingCard card : game.cards)
            addView(((SinoCard) card).createCardView(game, game.myHandView, false), game);
    }

    @Override
    public void addView(View child, int index) {

        // Only views tagged with a SinoCard join the fan. Any other view goes to index 0, behind
        // every card.
        if (child.getTag() instanceof SinoCard) {

            params = new LayoutParams(cardWidth, cardHeight);
            params.gravity = Gravity.NO_GRAVITY;

            if (!isMyHand) {
                child.setScaleX(0.7f);
                child.setScaleY(0.7f);
                params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            }

            int i = cards.size();
            // The offset is a fifth of a card width per earlier card, tighter than the 1/2.5 used
            // by the touch overloads. With width 100, the third card (i = 2) starts at 40 here and
            // at 80 there.
            params.setMarginStart(((i) * cardWidth) / 5);
            child.setTranslationY(0);
            child.setTranslationX(0);
            child.setLayoutParams(params);
            ((CardView) child).setCardElevation(i * 4);
            cards.add((SinoCard)(child.getTag()));
            super.addView(child, index);
            restoring = false;
        } else {
            super.addView(child, 0);
        }
    }

    /**
     * Views without a SinoCard tag are not added at all by this overload.
     */
    public void addView(View child, View.OnTouchListener listener) {
        if (child.getTag() instanceof SinoCard) {

            if (!isMyHand) {
                child.setScaleX(0.7f);
                child.setScaleY(0.7f);
            }

            params = new LayoutParams(cardWidth, cardHeight);
            if (isMyHand)
                params.gravity = Gravity.NO_GRAVITY;

            int i = cards.size();
            params.setMarginStart((int) ((i) * cardWidth / 2.5));
            child.setTranslationY(0);
            child.setTranslationX(0);
            child.setLayoutParams(params);
            ((CardView) child).setCardElevation(i * 4);
            cards.add((SinoCard)(child.getTag()));
            super.addView(child, -1);
            // Cards numbered -1 or lower are added without the touch listener.
            if (((SinoCard)(child.getTag())).getCardNumber() > -1)
                child.setOnTouchListener(listener);
            restoring = false;
        }
    }

    public void addView(final View child, final View.OnTouchListener listener, boolean animated) {
        if (child.getTag() instanceof SinoCard) {

            if (!isMyHand) {
                child.setScaleX(0.7f);
                child.setScaleY(0.7f);
            }

            // The card stays hidden until the slide begins, then starts one hand-height below its
            // place and moves up into it.
            child.setVisibility(INVISIBLE);

            TranslateAnimation slideIn = new TranslateAnimation(0, 0, getHeight(), 0);

            slideIn.setDuration(Globals.ANIMATION_DURATION_DEAL_CARD);
            slideIn.setInterpolator(new AnticipateOvershootInterpolator(1f));

            slideIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    GameSoundPlayer.playSound(getContext(), R.raw.card_slide_sharp);
                    child.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The listener is attached only once the slide ends, so the card ignores
                    // touches while it moves.
                    child.setOnTouchListener(listener);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            params = new LayoutParams(cardWidth, cardHeight);
            params.gravity = Gravity.NO_GRAVITY;
            child.setTranslationY(0);
            child.setTranslationX(0);
            child.setLayoutParams(params);
            int i = cards.size();
            // The margin is set after setLayoutParams but on the same params object, so it still
            // applies when the view is laid out.
            params.setMarginStart((int) ((i) * cardWidth / 2.5));
            ((CardView) child).setCardElevation(i * 4);
            cards.add((SinoCard)(child.getTag()));

            super.addView(child, -1);
            child.startAnimation(slideIn);
        }
    }

    @Override
    public void removeAllViews() {
        cards.clear();
        super.removeAllViews();
    }

    @Override
    public void removeView(View view) {
        // Views whose tag is not a PlayingCard are ignored and stay attached.
        if (view.getTag() instanceof PlayingCard) {
            removedIndex = cards.indexOf(((SinoCard) view.getTag()));
            cards.remove(((SinoCard) view.getTag()));
            super.removeView(view);
        }
    }

    public int size() {
        return cards.size();
    }

    public boolean isMyHand() {
        return isMyHand;
    }

    public void setIsMyHand(boolean isMyHand) {
        this.isMyHand = isMyHand;
    }
}
