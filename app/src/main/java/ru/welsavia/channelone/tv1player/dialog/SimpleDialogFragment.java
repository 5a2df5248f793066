/*
 * Builds a titled message dialog from bundle arguments set through the Builder and forwards the
 * user's answer to the target fragment. The positive button, the negative button and cancelling
 * each call their own listener method; the listener is looked up as the target fragment on every
 * event, so when the target does not implement DialogActionsListener the dialog still closes but
 * nothing is reported.
 */
package ru.welsavia.channelone.tv1player.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * A message dialog with a positive and a negative button; the buttons and cancelling are reported
 * to the target fragment.
 */
public class SimpleDialogFragment extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_CONTENT = "content";
    private static final String ARG_NEGATIVE = "negative";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_CANCELED_ON_TOUCH_OUTSIDE = "canceled_on_touch_outside";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // Title, message and button texts come straight from the arguments; any the Builder did
        // not set read as null.
        Dialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_CONTENT))
                .setPositiveButton(args.getString(ARG_POSITIVE), (d, which) -> {
                    if (getListener() != null) getListener().onPositive(this);
                })
                .setNegativeButton(args.getString(ARG_NEGATIVE), (d, which) -> {
                    if (getListener() != null) getListener().onNegative(this);
                })
                .create();
        // Reads false when canceledOnTouchOutside was never set, so by default only back cancels
        // the dialog.
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE));
        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs on back or, if allowed, on an outside tap; a button press is reported through its
        // own callback instead.
        if (getListener() != null) getListener().onCancel(this);
    }

    private DialogActionsListener getListener() {
        return getTargetFragment() instanceof DialogActionsListener
                ? (DialogActionsListener) getTargetFragment() : null;
    }

    public interface DialogActionsListener {
        void onPositive(SimpleDialogFragment dialog);

        void onNegative(SimpleDialogFragment dialog);

        void onNeutral(SimpleDialogFragment dialog);

        void onCancel(SimpleDialogFragment dialog);
    }

    public static class Builder {
        /**
         * One bundle per Builder, and build hands this same bundle to the fragment, so setters
         * called after build also change the arguments of the fragment already built.
         */
        private final Bundle args = new Bundle();

        public Builder title(String title) {
            args.putString(ARG_TITLE, title);
            return this;
        }

        public Builder content(String content) {
            args.putString(ARG_CONTENT, content);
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

        public SimpleDialogFragment build() {
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
