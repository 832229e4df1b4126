/*
 * Frame layout that inflates the activities loading layout into itself, serving as the loading row
 * at either end of the activities list.
 */
package nl.alvinor.socie.module.allunited.activities.list;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import nl.alvinor.socie.R;

public class ActivitiesLoadingView extends FrameLayout {

    public ActivitiesLoadingView(@NonNull Context context) {
        super(context);

        inflate(context, R.layout.activities_loading_view, this);
    }
}
