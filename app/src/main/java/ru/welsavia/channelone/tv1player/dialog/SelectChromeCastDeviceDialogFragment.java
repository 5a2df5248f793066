/*
 * Shows the titles of a list of cast devices in a plain list dialog and hands the tapped device
 * back. The list goes in through the Builder, which puts it into a bundle argument, and
 * onCreateDialog reads it back from the arguments, so the list survives recreation of the
 * fragment. The receiver is not stored; it is looked up as the target fragment when an item is
 * tapped.
 */
package ru.welsavia.channelone.tv1player.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import ru.welsavia.channelone.tv1player.cast.ChromeCastDeviceViewModel;

/**
 * Lists the found cast devices; a tap reports the device to the target fragment.
 */
public class SelectChromeCastDeviceDialogFragment extends DialogFragment {
    private static final String ARG_DEVICES = "devices";

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws if the fragment has no arguments; a fragment made by Builder.build always has the
        // devices key.
        ArrayList<ChromeCastDeviceViewModel> devices =
                (ArrayList<ChromeCastDeviceViewModel>) requireArguments().getSerializable(ARG_DEVICES);
        String[] titles = new String[devices.size()];
        for (int i = 0; i < devices.size(); i++) {
            titles[i] = devices.get(i).title;
        }
        return new AlertDialog.Builder(requireContext())
                .setItems(titles, (d, which) -> {
                    // The tapped index fits the device list because the titles were built in the
                    // same order; a target that does not implement the listener makes the tap do
                    // nothing.
                    if (getTargetFragment() instanceof DialogActionsListener) {
                        ((DialogActionsListener) getTargetFragment()).onItemClick(devices.get(which));
                    }
                })
                .create();
    }

    public interface DialogActionsListener {
        void onItemClick(ChromeCastDeviceViewModel vm);
    }

    public static class Builder {
        private final ArrayList<ChromeCastDeviceViewModel> devices = new ArrayList<>();

        public Builder devices(ArrayList<ChromeCastDeviceViewModel> devices) {
            // Copies the elements, so later changes to the caller's list do not reach the dialog;
            // repeated calls append.
            this.devices.addAll(devices);
            return this;
        }

        public SelectChromeCastDeviceDialogFragment build() {
            Bundle args = new Bundle();
            args.putSerializable(ARG_DEVICES, devices);
            SelectChromeCastDeviceDialogFragment fragment = new SelectChromeCastDeviceDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
