package com.pellavan.cassy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that types its text out one character at a time. Every setText overload ends in
 * setText(CharSequence, BufferType), so all of them type; a new text cancels the one being typed.
 */
public class TypewriterTextView extends TextView {

    private static final long CHARACTER_DELAY = 25;

    // These have no initialisers: TextView's constructor calls setText before they are assigned,
    // and an initialiser would run after that call.
    private Handler handler;
    private CharSequence fullText;
    private BufferType bufferType;
    private int typedLength;
    private Runnable typer;

    public TypewriterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler(Looper.getMainLooper());
        typer = new Runnable() {
            @Override
            public void run() {
                typeNext();
            }
        };
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // While TextView's constructor runs, the handler does not exist yet: the layout's text is
        // shown as it is. TextView also re-sets its own text (setText(mText)) when, for example,
        // its transformation method changes; that must not restart the typing.
        if (handler == null || text == getText()) {
            super.setText(text, type);
            return;
        }

        handler.removeCallbacks(typer);
        fullText = text == null ? "" : text;
        bufferType = type;
        typedLength = 0;
        super.setText("", type);
        if (fullText.length() > 0) {
            handler.postDelayed(typer, CHARACTER_DELAY);
        }
    }

    private void typeNext() {
        typedLength++;
        super.setText(fullText.subSequence(0, typedLength), bufferType);
        if (typedLength < fullText.length()) {
            handler.postDelayed(typer, CHARACTER_DELAY);
        }
    }
}
