package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The parental timer choices (15 minutes, 30 minutes, 1 hour, 8 hours) in the spinner.
 */
public class ParentalTimerAdapter extends ArrayAdapter<String> {
    public ParentalTimerAdapter(Context context, ArrayList<String> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
