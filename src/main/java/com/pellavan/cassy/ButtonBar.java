/*
 * A game action bar that shows either a notification text or some of four action buttons. On
 * tablets (R.bool.isTablet) it toggles its visibility. On phones it slides with translationY and
 * tracks the state in isShowing. init casts the context to MainMenuActivity and uses that
 * activity's GameFragment as the click listener for the buttons, the help icon and the replay
 * action.
 */
package com.pellavan.cassy;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ButtonBar extends FrameLayout {

    private MainMenuActivity mainMenuActivity;
    private GameFragment gameFragment;
    private LayoutInflater inflater;

    TextView playBtn;
    TextView makeBtn;
    TextView stackBtn;
    TextView collectBtn;
    TextView textView;
    private TextView[] buttons;
    private View buttonHolder;
    private boolean isShowing;
    private View replayIcon;
    private boolean isTablet;
    private View helpIcon;

    public ButtonBar(Context context) {
        super(context);
        init(context);
    }

    public ButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ButtonBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ButtonBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void init(Context context) {

        try {
            // The context must be a MainMenuActivity. Otherwise the cast fails, the exception is
            // swallowed, and every view field stays null.
            mainMenuActivity = (MainMenuActivity) context;
            gameFragment = mainMenuActivity.getGameFragment();
            inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.button_bar, this, true);
            playBtn = (TextView) v.findViewById(R.id.playButton);
            makeBtn = (TextView) v.findViewById(R.id.makeButton);
            stackBtn = (TextView) v.findViewById(R.id.stackButton);
            collectBtn = (TextView) v.findViewById(R.id.collectButton);
            textView = (TextView) v.findViewById(R.id.notification);
            replayIcon = v.findViewById(R.id.replayIcon);
            replayIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    gameFragment.replay();
                }
            });

            // This order defines showButton's index: 0 play, 1 collect, 2 make, 3 stack. It
            // differs from the order in which the views are looked up.
            buttons = new TextView[]{playBtn, collectBtn, makeBtn, stackBtn};
            playBtn.setOnClickListener(gameFragment);
            makeBtn.setOnClickListener(gameFragment);
            stackBtn.setOnClickListener(gameFragment);
            collectBtn.setOnClickListener(gameFragment);
            buttonHolder = v.findViewById(R.id.gameButtonsLayout);


            isTablet = getResources().getBoolean(R.bool.isTablet);
            helpIcon = v.findViewById(R.id.helpIcon);
            helpIcon.setOnClickListener(gameFragment);
        } catch (Exception e) {
        }
    }

    public void show() {
        if (isTablet) {
            setVisibility(VISIBLE);
        } else {
            // On phones the bar slides back to its resting position over 400 ms, and only then is
            // isShowing set. The tablet branch never changes isShowing.
            this.animate().translationY(0).setDuration(400).start();
            isShowing = true;
        }
    }

    public void hide() {
        try {
            if (isTablet) {
                setVisibility(INVISIBLE);
                hideText();
                hideButtons();
            } else {
                // On phones the bar hides only when marked showing. It slides down by its own
                // height over 200 ms.
                if (isShowing) {
                    this.animate().translationY(getHeight()).setDuration(200).start();
                    hideText();
                    hideButtons();
                    isShowing = false;
                }
            }
        } catch (Exception e) {
        }
    }

    public void hideButtons() {
        for (TextView btn : buttons) {
            btn.setVisibility(View.GONE);
        }
        buttonHolder.setVisibility(GONE);
    }

    public void hideText() {
        textView.setVisibility(GONE);
    }

    /**
     * Text and buttons are exclusive: showing text hides every button and the button holder.
     */
    public void showText(String text) {
        textView.setText(text);
        hideButtons();
        buttonHolder.setVisibility(GONE);
        textView.setVisibility(View.VISIBLE);
        if (isTablet) {
            setVisibility(VISIBLE);
        } else {
            if (!isShowing) {
                show();
            }
        }
    }

    /**
     * The text stays for 2000 ms and is then hidden through gameHandler; errors from hide are
     * swallowed.
     */
    public void showSino() {
        showText(getResources().getString(R.string.sino));
        MainMenuActivity.gameHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    hide();
                } catch (Exception e) {
                }
            }
        }, 2000);
    }

    /**
     * The index must be 0 to 3. Each call reveals one more button without hiding others, so
     * several can show together. An empty label keeps the button's current text.
     */
    public void showButton(int index, String label) {
        textView.setVisibility(GONE);
        buttonHolder.setVisibility(View.VISIBLE);
        if (isTablet) {
            setVisibility(VISIBLE);
        } else {
            if (!isShowing) {
                show();
            }
        }
        if (!label.equals("")) {
            buttons[index].setText(label);
        }
        buttons[index].setVisibility(View.VISIBLE);
    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * Changes the flag without animating; show, hide, showText and showButton decide on phones
     * whether to slide from this value.
     */
    public void setIsShowing(boolean isShowing) {
        this.isShowing = isShowing;
    }
}
