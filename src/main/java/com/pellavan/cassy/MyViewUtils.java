/*
 * Small view helpers: three ValueAnimator effects applied frame by frame through update listeners,
 * showing and hiding the soft keyboard, a Handler-driven dot animation, and a dp-to-pixel
 * conversion. Each animator starts before its method returns. Only animateGlow returns its
 * animator, because it repeats until cancelled.
 */
package com.pellavan.cassy;

import android.animation.ArgbEvaluator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyViewUtils {


    public static void animateTextViewCount(final TextView textView, long start, long end){
        ValueAnimator valueAnimator = new ValueAnimator();
        // The values are boxed as Long to match the Long evaluator below; each frame's value goes
        // through SinoUtils.formatCash before display.
        valueAnimator.setObjectValues(start, end);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                textView.setText(SinoUtils.formatCash(String.valueOf(valueAnimator.getAnimatedValue())));

            }
        });
        valueAnimator.setEvaluator(new TypeEvaluator<Long>() {
            public Long evaluate(float fraction, Long startValue, Long endValue) {

                // Linear interpolation rounded to a whole number: 0 to 1000 at fraction 0.25 gives
                // 250.
                return Math.round((double) (startValue + (endValue - startValue) * fraction));
            }
        });
        valueAnimator.setDuration(1500);
        valueAnimator.start();

    }

    public static void animateBarGrowth(final View view, int start, int end){
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setObjectValues(start, end);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                try{
                    // The cast assumes the view sits in a LinearLayout; if it doesn't, or anything
                    // else fails, that frame is skipped silently. Setting the params again makes
                    // the layout use the new weight.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
                    layoutParams.weight = (int) valueAnimator.getAnimatedValue();
                    view.setLayoutParams(layoutParams);
                }catch(Exception e){

                }
            }
        });
        valueAnimator.setEvaluator(new TypeEvaluator<Integer>() {
            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                // Float Math.round returns an int, so the weight moves in whole steps: 0 to 100 at
                // fraction 0.5 gives 50.
                return Math.round(startValue + (endValue - startValue) * fraction);
            }
        });
        valueAnimator.setDuration(600);
        valueAnimator.start();
    }

    public static ValueAnimator animateGlow(final TextView textView){
        final ValueAnimator valueAnimator;
        Context context = textView.getContext();

        // ofArgb needs API 21; older versions get the same color blend from int values plus
        // ArgbEvaluator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            valueAnimator = ValueAnimator.ofArgb(ContextCompat.getColor(context, R.color.md_yellow_500), ContextCompat.getColor(context, R.color.colorFadedHighlight));
        } else{
            valueAnimator = new ValueAnimator();
            valueAnimator.setIntValues(ContextCompat.getColor(context, R.color.md_yellow_500), ContextCompat.getColor(context, R.color.colorFadedHighlight));
            valueAnimator.setEvaluator(new ArgbEvaluator());
        }

        valueAnimator.setDuration(1000);
        // REVERSE with an infinite repeat pulses the color there and back, one second each way,
        // until cancelled.
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setInterpolator(new DecelerateInterpolator(2.0F));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                try{
                    // Disabling the view stops the pulse from inside the listener on its next
                    // frame. Callers can also cancel the returned animator, and any exception
                    // cancels it too.
                    if(textView.isEnabled())textView.setTextColor((Integer)valueAnimator.getAnimatedValue());
                    else valueAnimator.cancel();
                }catch(Exception e){
                    try{
                        valueAnimator.cancel();
                    }catch(Exception e2){

                    }
                }
            }
        });

        valueAnimator.start();
        return valueAnimator;
    }

    /**
     * Closes the soft keyboard.
     *
     * @param pView
     *          A view that has keyboard focus.
     */
    public static void closeKeyBoard(Context pContext, View pView) {
        try {
            final InputMethodManager imm = (InputMethodManager) pContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            // Any exception here is ignored and the keyboard stays as it was.
            imm.hideSoftInputFromWindow(pView.getWindowToken(), 0);
        } catch (Exception oException) {

        }

    }

    /**
     * Opens the soft keyboard.
     *
     * @param pEditText
     *          EditText that will receive the input.
     */
    public static final void openKeyBoard(Context pContext, EditText pEditText) {
        // The keyboard is requested only if the field actually takes focus.
        if (pEditText.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) pContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(pEditText, InputMethodManager.SHOW_IMPLICIT);
        }

    }

    /**
     * Runnable that reposts itself on the given Handler and cycles one to three dots after
     * onString; the caller starts it by posting it. For example, "Loading" shows "Loading.",
     * "Loading..", "Loading..." and then one dot again.
     */
    public static class EllipsisAnimation implements Runnable {
        public static final int DELAY_DEFAULT = 500;
        Handler handler;
        TextView textView;
        int delay;
        String onString;
        String offString;
        int count;
        boolean end;

        public EllipsisAnimation(Handler handler, TextView textView, String onString, String offString, int delay) {
            this.handler = handler;
            this.textView = textView;
            this.onString = onString;
            this.offString = offString;
            this.delay = delay;
            this.count = 0;
        }

        public void run() {
            count++;
            String ellipsis = onString;

            for(int i = 0; i < count; i++){
                ellipsis+=".";
            }

            // Resetting after the third dot makes the next run start again at one.
            if(count == 3) count  = 0;

            if(textView != null)textView.setText(ellipsis);
            // After end() is called, the next run still writes dots, then replaces them with
            // offString, or with onString if offString is null, and stops reposting.
            if(!end)
                handler.postDelayed(this, delay);
            else{
                if(offString == null)
                {
                    if(textView != null)  textView.setText(onString);
                }
                else {
                    if(textView != null) textView.setText(offString);
                }
            }

        }

        public void end(){
            this.end = true;
        }
    }

    public static int dpToPixels(Context context, int dp){

        // applyDimension multiplies by the display density and the cast truncates: 10 dp at
        // density 2.625 gives 26.25, returned as 26.
        Resources r = context.getResources();
        // Convert the dps to pixels, based on the display metrics
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }
}
