/*
 * A compound view that inflates the button_login layout into itself and styles its background,
 * label and icon according to a type constant. The constructors used by XML inflation call init(),
 * which only binds the child views. The fragment then calls init(type), which inflates and binds
 * in the same way and applies the style for that type. setType restyles views that were bound
 * earlier, so one of the init methods must run first.
 */
package com.pellavan.cassy;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SinoLoginButton extends FrameLayout {

    /**
     * Only TYPE_FACEBOOK, TYPE_SINGLE_PLAYER and TYPE_FACEBOOK_OUT have styles; TYPE_GOOGLE,
     * TYPE_SINO and any other value reach default and leave the layout's own appearance.
     */
    public static final int TYPE_FACEBOOK = 1, TYPE_GOOGLE = 2, TYPE_SINO = 3, TYPE_SINGLE_PLAYER = 4, TYPE_FACEBOOK_OUT = 5;

    /**
     * Bound by init or init(type) and null until one of them runs.
     */
    TextView buttonText;
    ImageView buttonImage;
    LinearLayout background;

    public SinoLoginButton(Context context) {
        super(context);
        init();
    }

    /**
     * Inflates and styles at once, so no separate init call is needed.
     */
    public SinoLoginButton(Context context, int type) {
        super(context);
        init(type);
    }

    public SinoLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SinoLoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SinoLoginButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void init() {
        Context context = getContext();
        // With attachToRoot true, the layout is added as a child of this frame and the returned
        // view is this frame itself, so the lookups below search the new children.
        View v = LayoutInflater.from(context).inflate(R.layout.button_login, this, true);

        buttonText = (TextView) v.findViewById(R.id.buttonText);
        buttonImage = (ImageView) v.findViewById(R.id.buttonImage);

        background = (LinearLayout) v.findViewById(R.id.background);
    }

    /**
     * Changes the bound views only and inflates nothing; calling it before an init method would
     * reach null fields.
     */
    public void setType(int type) {
        switch(type) {
            case TYPE_FACEBOOK:
                background.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.com_facebook_button_background));
                buttonText.setText("Log in with Facebook");
                buttonImage.setImageResource(R.drawable.com_facebook_button_icon_white);
                break;
            case TYPE_SINGLE_PLAYER:
                background.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.red_shader));
                buttonText.setText("Play Sinobot offline");
                buttonImage.setImageResource(R.drawable.ic_robot);
                // Only this case sets an icon background and no case clears it, so a button
                // switched from single player to Facebook keeps the cream gradient behind its
                // icon.
                buttonImage.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.cream_gradient));
                break;
            case TYPE_FACEBOOK_OUT:
                background.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.com_facebook_button_background));
                buttonText.setText("Log Out");
                buttonImage.setImageResource(R.drawable.com_facebook_button_icon_white);
                break;
            default:
                break;
        }
    }

    /**
     * The same binding as init, followed by the same styling as setType.
     */
    public void init(int type) {
        Context context = getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.button_login, this, true);

        buttonText = (TextView) v.findViewById(R.id.buttonText);
        buttonImage = (ImageView) v.findViewById(R.id.buttonImage);

        background = (LinearLayout) v.findViewById(R.id.background);

        switch(type) {
            case TYPE_FACEBOOK:
                background.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.com_facebook_button_background));
                buttonText.setText("Log in with Facebook");
                buttonImage.setImageResource(R.drawable.com_facebook_button_icon_white);
                break;
            case TYPE_SINGLE_PLAYER:
                background.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.red_shader));
                buttonText.setText("Play Sinobot offline");
                buttonImage.setImageResource(R.drawable.ic_robot);
                buttonImage.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.cream_gradient));
                break;
            case TYPE_FACEBOOK_OUT:
                background.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.com_facebook_button_background));
                buttonText.setText("Log Out");
                buttonImage.setImageResource(R.drawable.com_facebook_button_icon_white);
                break;
            default:
                break;
        }
    }
}
