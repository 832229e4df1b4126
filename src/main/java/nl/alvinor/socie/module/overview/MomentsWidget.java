/*
 * Shows moments through the shared overview widget frame, using an adapter that hides the
 * write-comment field. setWidget updates the base class first and then gives the moments array to
 * the adapter.
 */
package nl.alvinor.socie.module.overview;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import nl.alvinor.socie.model.MomentsWidgetResponse;
import nl.alvinor.socie.module.sharemoment.NewMomentsAdapter;

public class MomentsWidget extends OverviewWidget {

    private final NewMomentsAdapter momentsAdapter = new NewMomentsAdapter();

    public MomentsWidget(Context context, RecyclerView.RecycledViewPool recycledViewPool) {
        super(context, recycledViewPool);

        recyclerView.setAdapter(momentsAdapter);
        momentsAdapter.setIsWriteCommentHidden(true);
    }

    /**
     * This passes a null view pool on to the base constructor.
     */
    public MomentsWidget(Context context) {
        this(context, null);
    }

    public void setWidget(MomentsWidgetResponse widgetResponse) {
        super.setWidget(widgetResponse);

        updateMoments(widgetResponse);
    }

    private void updateMoments(MomentsWidgetResponse widgetResponse) {
        // When the response has no moments, the adapter keeps the list it already had instead of
        // being cleared.
        if (widgetResponse.moments == null) return;

        momentsAdapter.setMoments(Arrays.asList(widgetResponse.moments));
    }

}
