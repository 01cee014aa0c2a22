/*
 * Reads a font name from this view's XML attributes and applies the typeface that Typefaces.get
 * returns for that name, once, during construction.
 */
package com.dornenex.nightmodecam.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.dornenex.nightmodecam.R;
import com.dornenex.nightmodecam.utils.Typefaces;

public class NKTextView extends AppCompatTextView {

    /**
     * Value of the nk_textView_ttfName attribute; TypedArray.getString gives null when the
     * attribute is not set in the layout.
     */
    String ttfName;


    public NKTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = null;
        try {
            typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.NKTextView);
            ttfName = typedArray.getString(R.styleable.NKTextView_nk_textView_ttfName);
        } finally {
            //Be sure to clean up after yourself
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
        // Runs after the attributes are read and recycled, so ttfName is already set when the
        // typeface is looked up.
        init();
    }

    private void init() {
        final Typeface typeface = Typefaces.get(getContext(), ttfName);
        setTypeface(typeface);
    }
}
