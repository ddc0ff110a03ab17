package com.galdenor.dukacare;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView in Lato thin (assets/fonts/Lato-Thin.ttf).
 */
public class Textview_lato_thin extends AppCompatTextView {
    public Textview_lato_thin(Context context) {
        super(context);
        init(context);
    }

    public Textview_lato_thin(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Textview_lato_thin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // createFromAsset keeps each font it has read, so every view shares one Typeface.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Thin.ttf"));
    }
}
