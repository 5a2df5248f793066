/*
 * Builds a single-choice quality dialog from bundle arguments set through the Builder.
 * onCreateDialog turns each quality into a label and picks the row to check, then keeps the user's
 * choice in the checked field, which onSaveInstanceState stores so a recreated dialog keeps it.
 * OK, the negative button and cancelling go to the target fragment, found anew on every event, so
 * nothing is reported when it does not implement the listener.
 */
package ru.welsavia.channelone.tv1player.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import ru.welsavia.channelone.tv1player.entities.Quality;

/**
 * Lists the stream's qualities with the chosen one checked (or, with automatic quality, the one of
 * the current bitrate); OK reports the checked quality to the target fragment.
 */
public class SelectQualityDialogFragment extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_QUALITIES = "qualities";
    private static final String ARG_DEFAULT = "default";
    private static final String ARG_BITRATE = "bitrate";
    private static final String ARG_NEGATIVE = "negative";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_CANCELED_ON_TOUCH_OUTSIDE = "canceled_on_touch_outside";
    private static final String STATE_CHECKED = "checked";

    /**
     * Index into the qualities list of the checked row; -1 means no row is checked.
     */
    private int checked;

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        ArrayList<Quality> qualities = (ArrayList<Quality>) args.getSerializable(ARG_QUALITIES);
        Quality defaultValue = (Quality) args.getSerializable(ARG_DEFAULT);
        String[] labels = new String[qualities.size()];
        // Reset on every creation; if no quality matches below, the dialog opens with nothing
        // checked.
        checked = -1;
        for (int i = 0; i < qualities.size(); i++) {
            Quality quality = qualities.get(i);
            // For example a description "720p" with getBitrateInKbs() of 2500 gives the label
            // "720p (2500)".
            labels[i] = quality.getQualityDescription() + " (" + quality.getBitrateInKbs() + ")";
            // With a default value the row equal to it is checked, otherwise the row whose bitrate
            // equals the bitrate argument, which reads as 0 when currentBitrate was never called;
            // if several rows match, the last one wins.
            if (defaultValue != null ? quality.equals(defaultValue) : quality.getBitrate() == args.getInt(ARG_BITRATE)) {
                checked = i;
            }
        }
        if (savedInstanceState != null) {
            // A saved choice overrides the computed one, so the row the user picked before
            // recreation stays checked.
            checked = savedInstanceState.getInt(STATE_CHECKED, checked);
        }
        Dialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(ARG_TITLE))
                .setSingleChoiceItems(labels, checked, (d, which) -> checked = which)
                .setPositiveButton(args.getString(ARG_POSITIVE), (d, which) -> {
                    // With nothing checked, OK only closes the dialog and reports nothing.
                    if (getListener() != null && checked >= 0) getListener().onPositive(qualities.get(checked), this);
                })
                .setNegativeButton(args.getString(ARG_NEGATIVE), (d, which) -> {
                    if (getListener() != null) getListener().onNegative(this);
                })
                .create();
        // Reads false when canceledOnTouchOutside was never set on the Builder.
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE));
        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CHECKED, checked);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Called on back or an outside tap, separately from the two button callbacks.
        if (getListener() != null) getListener().onCancel(this);
    }

    private DialogActionsListener getListener() {
        return getTargetFragment() instanceof DialogActionsListener
                ? (DialogActionsListener) getTargetFragment() : null;
    }

    public interface DialogActionsListener {
        void onPositive(Quality quality, SelectQualityDialogFragment dialog);

        void onCancel(SelectQualityDialogFragment dialog);

        void onNegative(SelectQualityDialogFragment dialog);
    }

    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder title(String title) {
            args.putString(ARG_TITLE, title);
            return this;
        }

        public Builder content(ArrayList<Quality> qualities) {
            args.putSerializable(ARG_QUALITIES, qualities);
            return this;
        }

        public Builder defaultValue(Quality quality) {
            args.putSerializable(ARG_DEFAULT, quality);
            return this;
        }

        public Builder currentBitrate(int bitrate) {
            args.putInt(ARG_BITRATE, bitrate);
            return this;
        }

        public Builder negativeText(String text) {
            args.putString(ARG_NEGATIVE, text);
            return this;
        }

        public Builder positiveText(String text) {
            args.putString(ARG_POSITIVE, text);
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceled) {
            args.putBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE, canceled);
            return this;
        }

        public SelectQualityDialogFragment build() {
            SelectQualityDialogFragment fragment = new SelectQualityDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
