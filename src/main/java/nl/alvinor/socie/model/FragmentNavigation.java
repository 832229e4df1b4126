/*
 * Immutable pair of a fragment resource id and an optional Bundle of arguments. The one-argument
 * constructor delegates to the other with a null bundle.
 */
package nl.alvinor.socie.model;

import android.os.Bundle;

public class FragmentNavigation {
    public final int fragmentResourceId;
    public final Bundle bundle;

    public FragmentNavigation(int fragmentResourceId) {
        this(fragmentResourceId, null);
    }

    public FragmentNavigation(int fragmentResourceId, Bundle bundle) {
        this.fragmentResourceId = fragmentResourceId;
        this.bundle = bundle;
    }
}
