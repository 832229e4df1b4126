package nl.alvinor.socie.helper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

public final class FragmentHelper {
    private FragmentHelper() {
    }

    /**
     * The dialog fragment that (indirectly) holds the fragment, or null when it is not shown in a dialog fragment.
     */
    public static DialogFragment getParentDialogFragment(Fragment fragment) {
        Fragment parent = fragment.getParentFragment();
        while (parent != null) {
            if (parent instanceof DialogFragment) {
                return (DialogFragment) parent;
            }
            parent = parent.getParentFragment();
        }
        return null;
    }
}
