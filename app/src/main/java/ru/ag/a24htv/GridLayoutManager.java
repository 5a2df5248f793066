package ru.ag.a24htv;

import android.content.Context;

/**
 * The support GridLayoutManager with the (context, span count, orientation) constructor the rows
 * use; the layout is never reversed.
 */
public class GridLayoutManager extends android.support.v7.widget.GridLayoutManager {
    public GridLayoutManager(Context context, int spanCount, int orientation) {
        super(context, spanCount, orientation, false);
    }
}
