/*
 * A wager picker that shows an amount with plus and minus buttons stepping it by 1000 between zero
 * and a cap. setMode must run before clicks, as it sets the starting amount and the cap; getWager
 * returns the current value.
 */
package com.pellavan.cassy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class WagerManager extends FrameLayout implements View.OnClickListener{

    TextView plus;
    TextView minus;
    TextView amount;

    public static final int MODE_NO_EDIT = 1;

    long current;
    long max;

    public WagerManager(Context context) {
        super(context);
        init();
    }

    public WagerManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WagerManager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public WagerManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void init(){

        // Inflated without attaching, then added with addView once its children have been found.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.wager_holder, this, false);

        minus = (TextView) v.findViewById(R.id.minusTV);
        minus.setOnClickListener(this);
        plus = (TextView) v.findViewById(R.id.plusTV);
        plus.setOnClickListener(this);
        amount = (TextView) v.findViewById(R.id.amountTV);

        addView(v);

    }

    public void setMode(int mode, long start, long max) {
        // Only MODE_NO_EDIT changes visibility; other modes never make hidden buttons visible
        // again.
        if(mode == MODE_NO_EDIT) {
            plus.setVisibility(INVISIBLE);
            minus.setVisibility(INVISIBLE);
        }

        current = start;
        // The cap is floored to a multiple of 1000, e.g. 2500 becomes 2000; start itself is not
        // rounded.
        this.max = (max / 1000) * 1000;
        String amountString = SinoUtils.formatCash(start);
        amount.setText(amountString);
    }

    @Override
    public void onClick(View v) {
        if(v.equals(plus)) {
            // With current 1000 and cap 2000, one click gives 2000 and further clicks stop, since
            // 2000 is not below the cap.
            if(current < max) {
                current += 1000;
                String amountString = SinoUtils.formatCash(current);
                amount.setText(amountString);
            }
        } else if(v.equals(minus)) {
            // The check keeps the amount from dropping below zero: 1000 goes to 0, while 500 stays
            // 500.
            if (current >= 1000) {
                current -= 1000;
                String amountString = SinoUtils.formatCash(current);
                amount.setText(amountString);
            }
        }
    }

    public long getWager() {
        return current;
    }

}
