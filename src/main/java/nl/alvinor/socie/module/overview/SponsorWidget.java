/*
 * Frame layout that inflates sponsor_widget into itself. The constructor that takes a module id
 * also hands the view and that id to AdvertisementHelper.
 */
package nl.alvinor.socie.module.overview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.AdvertisementHelper;

public class SponsorWidget extends FrameLayout {
    public SponsorWidget(@NonNull Context context) {
        // The cast picks the AttributeSet constructor, because a bare null would match both it and
        // the String one.
        this(context, (AttributeSet) null);
    }

    public SponsorWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.sponsor_widget, this);
    }

    public SponsorWidget(@NonNull Context context, String moduleId) {
        // Chains to the inflating constructor first, so the layout already exists when the
        // advertisement is set up.
        this(context);

        AdvertisementHelper.initAdvertisement(getContext(), this, moduleId);
    }
}
