package ru.welsavia.channelone.tv1player.player;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Shows and dismisses dialogs in this fragment's fragment manager, and only while its state can
 * still change.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * A dialog shown under a tag replaces the one shown under the same tag.
     */
    protected void showDialogSafely(DialogFragment dialogFragment, String tag) {
        if (!isAdded() || getParentFragmentManager().isStateSaved()) {
            return;
        }
        dismissDialogIfExist(tag);
        dialogFragment.show(getParentFragmentManager(), tag);
    }

    protected void dismissDialogIfExist(String tag) {
        if (!isAdded()) {
            return;
        }
        FragmentManager fragmentManager = getParentFragmentManager();
        if (fragmentManager.findFragmentByTag(tag) instanceof DialogFragment) {
            ((DialogFragment) fragmentManager.findFragmentByTag(tag)).dismissAllowingStateLoss();
        }
    }
}
