package com.galdenor.dukacare;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView in Lato regular (assets/fonts/Lato-Regular.ttf).
 */
public class TextView_Lato extends AppCompatTextView {
    public TextView_Lato(Context context) {
        super(context);
        init(context);
    }

    public TextView_Lato(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextView_Lato(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // createFromAsset keeps each font it has read, so every view shares one Typeface.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf"));
    }
}
