/*
 * Shows a fixed loading layout, passed in through the Fragment layout constructor.
 */
package nl.alvinor.socie.fragment;

import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;

public class LoadingFragment extends Fragment {

    public LoadingFragment() {
        super(R.layout.loading_fragment);
    }
}
