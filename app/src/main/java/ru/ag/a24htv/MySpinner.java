/*
 * Adds nothing to Spinner: each constructor forwards its arguments unchanged, so the spinner can
 * be created in code or inflated from XML.
 */
package ru.ag.a24htv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * The parental timer's spinner.
 */
public class MySpinner extends Spinner {
    public MySpinner(Context context) {
        super(context);
    }

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
