/*
 * Overview widget that fills its inherited recyclerView with social media items. The constructor
 * attaches the adapter, and setWidget first passes the response to the parent, then replaces the
 * adapter's items.
 */
package nl.alvinor.socie.module.overview;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Collections;

import nl.alvinor.socie.model.SocialMediaWidgetResponse;

public class SocialMediaWidget extends OverviewWidget {
    private final SocialMediaAdapter socialMediaAdapter = new SocialMediaAdapter();

    public SocialMediaWidget(@NonNull Context context, RecyclerView.RecycledViewPool viewPool) {
        super(context, viewPool);

        recyclerView.setAdapter(socialMediaAdapter);
    }

    public void setWidget(SocialMediaWidgetResponse widget) {
        super.setWidget(widget);

        // A null items array becomes an empty list, so rows from an earlier response are cleared
        // rather than kept.
        if (widget.items != null) {
            socialMediaAdapter.setItems(Arrays.asList(widget.items));
        } else {
            socialMediaAdapter.setItems(Collections.emptyList());
        }
    }
}
