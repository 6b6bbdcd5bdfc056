/*
 * Card model and card view for this game. assignValues derives an add value and a point value from
 * face and suit. createCardView inflates R.layout.card_left and shows either the back (negative
 * card number) or the face, picking suit images by a size suffix. The card keeps the last view it
 * built, and that view's parts, in fields; setCardNumber and flip change that view in place and
 * touch it only when one exists. Most operations come in a GameFragment form and a
 * TutorialFragment form, which differ in inflation parent, timing and completion callback.
 */
package com.pellavan.cassy;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SinoCard extends PlayingCard {
    /**
     * Card numbers for named cards. isAce compares cardNumber against these, and POINT_CARDS lists
     * some of them.
     */
    public static final int CARD_NUMBER_SPADES_2 = 27;
    public static final int CARD_NUMBER_FOUR_OF_SPADES = 3;
    public static final int CARD_NUMBER_THREE_OF_SPADES = 15;
    public static final int CARD_NUMBER_SEVEN_OF_HEARTS = 6;
    public static final int CARD_NUMBER_SEVEN_OF_DIAMONDS = 45;
    public static final int CARD_NUMBER_JACK_OF_CLUBS = 36;
    public static final int CARD_NUMBER_JACK_OF_HEARTS = 10;
    public static final int CARD_NUMBER_SEVEN_OF_CLUBS = 32;
    public static final int CARD_NUMBER_DIAMONDS_10 = 9;
    public static final int CARD_NUMBER_KING_OF_SPADES = 51;
    public static final int CARD_NUMBER_KING_OF_DIAMONDS = 25;
    public static final int CARD_NUMBER_ACE_HEARTS = 26;
    public static final int CARD_NUMBER_ACE_SPADES = 39;
    public static final int CARD_NUMBER_ACE_DIAMONDS = 13;
    public static final int CARD_NUMBER_ACE_CLUBS = 0;

    /**
     * Six cards, by the constants' names: the ten of diamonds, the two of spades and the four
     * aces.
     */
    public static final int[] POINT_CARDS = new int[] {
            CARD_NUMBER_DIAMONDS_10, CARD_NUMBER_SPADES_2, CARD_NUMBER_ACE_SPADES,
            CARD_NUMBER_ACE_CLUBS, CARD_NUMBER_ACE_HEARTS, CARD_NUMBER_ACE_DIAMONDS
    };

    /**
     * Score the card is worth, set by assignValues or setPointValue.
     */
    private int pointValue;
    /**
     * Set to face + 1 by assignValues; for example, face 0 gives 1 and face 9 gives 10.
     */
    private int addValue;

    /**
     * Parts of the view last built by createCardView, reused by setCardNumber and flip to repaint
     * or swap sides.
     */
    private ImageView cardBack;
    private RelativeLayout cardFront;
    private TextView faceText;
    private ImageView bigSuit;
    private ImageView littleSuit;

    public SinoCard(int cardNumber) {
        super(cardNumber);
    }

    /**
     * Face 0 scores 1 point in every suit. Face 9 in suit 1 scores 2, and face 1 in suit 3
     * (spades, per isSpade) scores 1; every other card scores 0. Example: face 9 in suit 1 gets
     * addValue 10 and pointValue 2.
     */
    @Override
    public void assignValues() {
        addValue = face + 1;
        if (face == 0) {
            pointValue = 1;
        } else if (face == 9 && suit == 1) {
            pointValue = 2;
        } else if (face == 1 && suit == 3) {
            pointValue = 1;
        } else {
            pointValue = 0;
        }
    }

    /**
     * Builds the view for the tutorial screen. The container only supplies layout params, because
     * the view is inflated without being attached. When forPopup is true, the face text drops to
     * size 18 and the small suit is hidden.
     */
    public CardView createCardView(TutorialFragment tutorialFragment, ViewGroup container,
                                   boolean forPopup) {
        Context context = tutorialFragment.getContext();
        CardView cardView = null;

        MainMenuActivity mainMenuActivity = null;
        boolean isTablet = false;
        LayoutInflater inflater = null;

        // If the fragment can't give its activity or resources, the method returns null before
        // inflating, so callers must check the result.
        try {
            mainMenuActivity = tutorialFragment.mainMenuActivity;
            isTablet = tutorialFragment.getResources().getBoolean(R.bool.isTablet);
            tutorialFragment.getResources();
            inflater = LayoutInflater.from(context);
        } catch (Exception e) {
            return cardView;
        }


        cardView = (CardView) inflater.inflate(
                R.layout.card_left, container, false);
        // The tag links the view back to this card, for code that only holds the view.
        cardView.setTag(this);

        cardBack = (ImageView) cardView.findViewById(R.id.cardBack);
        cardFront = (RelativeLayout) cardView.findViewById(R.id.cardFront);
        faceText = (TextView) cardView.findViewById(R.id.littleFace);

        // The font asset is loaded again on every call.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "ladyiex.ttf");
        faceText.setTypeface(typeface);

        bigSuit = (ImageView) cardView.findViewById(R.id.bigSuit);
        littleSuit = (ImageView) cardView.findViewById(R.id.littleSuit);


        // Setup card
        if (cardNumber < 0) {
            cardFront.setVisibility(View.INVISIBLE);
            cardBack.setVisibility(View.VISIBLE);
        } else {

            faceText.setText(faceToString());
            // Suits 1 and 2 get red face text; other suits keep the layout's text color.
            if (suit == 2 || suit == 1) {
                faceText.setTextColor(ContextCompat.getColor(context, R.color.md_red_400));
            }

            if (forPopup) {
                faceText.setTextSize(18);
                littleSuit.setVisibility(View.INVISIBLE);

                if (cardNumber < 0) {
                    cardView.setCardBackgroundColor(
                            ContextCompat.getColor(context, R.color.colorTransparent));
                }
            }

            // Suffix choice: on a tablet both images use 50. On a phone the small suit uses 24 and
            // the big suit 50, or 24 in a popup. So a phone popup card with imageString s loads
            // s24 for both images.
            String bigSuitFile = imageString + (isTablet ? "50" : (forPopup ? "24" : "50"));
            String littleSuitFile = imageString + (isTablet ? "50" : "24");
            // getIdentifier finds the drawable by name in the app's package and returns 0 if no
            // such name exists.
            littleSuit.setImageResource(
                    tutorialFragment.getResources().getIdentifier(
                            littleSuitFile, "drawable", mainMenuActivity.getPackageName()));

            bigSuit.setImageResource(
                    tutorialFragment.getResources().getIdentifier(
                            bigSuitFile, "drawable", mainMenuActivity.getPackageName()));

        }

        // Kept so that setCardNumber, flip and glow act on this view; each new call replaces it.
        this.cardView = cardView;
        return cardView;
    }


    /**
     * Builds the view for the game board. The hand view is used as the inflation parent for layout
     * params only. Unlike the tutorial form, the big suit always uses size 50, and a failed
     * resource lookup again returns null.
     */
    public CardView createCardView(GameFragment gameFragment) {
        Context context = gameFragment.getContext();
        CardView cardView = null;

        MainMenuActivity mainMenuActivity = null;
        boolean isTablet = false;
        LayoutInflater inflater = null;

        try {
            mainMenuActivity = gameFragment.mainMenuActivity;
            isTablet = gameFragment.getResources().getBoolean(R.bool.isTablet);
            gameFragment.getResources();
            inflater = LayoutInflater.from(context);
        } catch (Exception e) {
            return cardView;
        }


        cardView = (CardView) inflater.inflate(
                R.layout.card_left, gameFragment.getHandView(), false);
        cardView.setTag(this);

        // Only face-up cards get their card number as the view id and this fragment as touch
        // listener. Hidden cards receive no touches through it.
        if (cardNumber >= 0) {
            cardView.setId(cardNumber);
            cardView.setOnTouchListener(gameFragment);
        }

        cardBack = (ImageView) cardView.findViewById(R.id.cardBack);
        cardFront = (RelativeLayout) cardView.findViewById(R.id.cardFront);
        faceText = (TextView) cardView.findViewById(R.id.littleFace);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "ladyiex.ttf");
        faceText.setTypeface(typeface);

        bigSuit = (ImageView) cardView.findViewById(R.id.bigSuit);
        littleSuit = (ImageView) cardView.findViewById(R.id.littleSuit);


        // Setup card
        if (cardNumber < 0) {
            cardFront.setVisibility(View.INVISIBLE);
            cardBack.setVisibility(View.VISIBLE);
        } else {
            faceText.setText(faceToString());
            if (suit == 2 || suit == 1) {
                faceText.setTextColor(ContextCompat.getColor(context, R.color.md_red_400));
            }

            String bigSuitFile = imageString + "50";
            String littleSuitFile = imageString + (isTablet ? "50" : "24");
            littleSuit.setImageResource(gameFragment.getResources().getIdentifier(
                    littleSuitFile, "drawable", mainMenuActivity.getPackageName()));

            bigSuit.setImageResource(gameFragment.getResources().getIdentifier(
                    bigSuitFile, "drawable", mainMenuActivity.getPackageName()));

        }

        this.cardView = cardView;
        return cardView;
    }

    /**
     * Changes which card this is and, if a view exists, repaints its face text, red color and suit
     * images from the values read after setupCard. It does not change which side is visible; flip
     * does that.
     */
    public void setCardNumber(int cardNumber, GameFragment gameFragment) {
        MainMenuActivity mainMenuActivity = gameFragment.mainMenuActivity;
        boolean isTablet = gameFragment.getResources().getBoolean(R.bool.isTablet);

        this.cardNumber = cardNumber;
        setupCard();
        if (cardView != null) {
            faceText.setText(faceToString());
            if (suit == 2 || suit == 1) {
                faceText.setTextColor(ContextCompat.getColor(mainMenuActivity, R.color.md_red_400));
            }

            String bigSuitFile = imageString + "50";
            String littleSuitFile = imageString + (isTablet ? "50" : "24");
            littleSuit.setImageResource(
                    gameFragment.getResources().getIdentifier(
                            littleSuitFile, "drawable", mainMenuActivity.getPackageName()));

            bigSuit.setImageResource(
                    gameFragment.getResources().getIdentifier(
                            bigSuitFile, "drawable", mainMenuActivity.getPackageName()));
        }


    }

    /**
     * Same as the GameFragment form, reading the activity and resources from the tutorial
     * fragment.
     */
    public void setCardNumber(int cardNumber, TutorialFragment tutorialFragment) {
        MainMenuActivity mainMenuActivity = tutorialFragment.mainMenuActivity;
        boolean isTablet = tutorialFragment.getResources().getBoolean(R.bool.isTablet);

        this.cardNumber = cardNumber;
        setupCard();
        if (cardView != null) {
            faceText.setText(faceToString());
            if (suit == 2 || suit == 1) {
                faceText.setTextColor(ContextCompat.getColor(mainMenuActivity, R.color.md_red_400));
            }

            String bigSuitFile = imageString + "50";
            String littleSuitFile = imageString + (isTablet ? "50" : "24");
            littleSuit.setImageResource(
                    tutorialFragment.getResources().getIdentifier(
                            littleSuitFile, "drawable", mainMenuActivity.getPackageName()));

            bigSuit.setImageResource(
                    tutorialFragment.getResources().getIdentifier(
                            bigSuitFile, "drawable", mainMenuActivity.getPackageName()));
        }
    }

    /**
     * Turns the card with a 180° Y rotation over 300 ms. A face-up card only turns face down. A
     * face-down card first takes newCardNumber so its face is painted, then turns face up and
     * notifies flipListener at the end. Without a built view nothing happens.
     */
    public void flip(int newCardNumber, GameFragment gameFragment,
                                  final GameFragment.FlipListener flipListener) {


        if (cardView != null) {
            if (cardNumber >= 0) {

                // rotationYBy adds to the current angle, so each flip turns the card a further
                // 180°. The side swap is posted 150 ms after the start, halfway through, when the
                // card is edge-on, so the change of face is not seen.
                cardView.animate()
                        .rotationYBy(180)
                        .setDuration(300)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                MainMenuActivity.gameHandler.postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    cardFront.setVisibility(View.INVISIBLE);
                                                    cardBack.setVisibility(View.VISIBLE);

                                                } catch (Exception e) {

                                                }

                                            }
                                        }
                                        , 150);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        })
                        .start();
            } else {
                // The new number is applied before the rotation so the face is ready when it
                // becomes visible.
                setCardNumber(newCardNumber, gameFragment);
                cardView.animate()
                        .rotationYBy(180)
                        .setDuration(300)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                MainMenuActivity.gameHandler.postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    cardBack.setVisibility(View.INVISIBLE);
                                                    // The parent has turned 180°, which would show the
                                                    // front mirrored; giving the front its own 180° turn
                                                    // makes it read normally.
                                                    cardFront.setRotationY(180);
                                                    cardFront.setVisibility(View.VISIBLE);
                                                } catch (Exception e) {

                                                }
                                            }
                                        }
                                        , 150);
                            }

                            // Only the face-up flip reports completion, through onPostFlip once
                            // the rotation ends; exceptions from the listener are swallowed.
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                try {
                                    flipListener.onPostFlip();
                                } catch (Exception e) {

                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        })
                        .start();
            }
        }
    }

    /**
     * Tutorial form: a 400 ms turn with the side swap after 200 ms. The swap is posted on a new
     * Handler tied to the calling thread's looper, and there is no completion callback.
     */
    public void flip(int newCardNumber, TutorialFragment tutorialFragment) {


        if (cardView != null) {
            if (cardNumber >= 0) {

                cardView.animate()
                        .rotationYBy(180)
                        .setDuration(400)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                Handler handler = new Handler();
                                handler.postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                cardFront.setVisibility(View.INVISIBLE);
                                                cardBack.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        , 200);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        })
                        .start();
            } else {
                setCardNumber(newCardNumber, tutorialFragment);
                cardView.animate()
                        .rotationYBy(180)
                        .setDuration(400)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                Handler handler = new Handler();
                                handler.postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                cardBack.setVisibility(View.INVISIBLE);
                                                cardFront.setRotationY(180);
                                                cardFront.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        , 200);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        })
                        .start();
            }
        }
    }

    /**
     * Highlights the card with a yellow background; removeGlow sets it back to white. Both read
     * cardView, so a view must have been built.
     */
    public void glow() {
        cardView.setCardBackgroundColor(
                ContextCompat.getColor(cardView.getContext(), R.color.md_yellow_500));
    }

    public void removeGlow() {
        cardView.setCardBackgroundColor(
                ContextCompat.getColor(cardView.getContext(), R.color.md_white_1000));
    }

    public int getPointValue() {
        return pointValue;
    }

    public void setPointValue(int pointValue) {
        this.pointValue = pointValue;
    }

    public int getAddValue() {
        return addValue;
    }

    public void setAddValue(int addValue) {
        this.addValue = addValue;
    }

    /**
     * Compares cardNumber with the four ace constants, not the face field.
     */
    public boolean isAce() {
        return cardNumber == CARD_NUMBER_ACE_CLUBS ||
                cardNumber == CARD_NUMBER_ACE_HEARTS ||
                cardNumber == CARD_NUMBER_ACE_SPADES ||
                cardNumber == CARD_NUMBER_ACE_DIAMONDS;
    }

    /**
     * Suit 3 is the same suit that assignValues checks when giving face 1 its point.
     */
    public boolean isSpade() {
        return suit == 3;
    }
}
