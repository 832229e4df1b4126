/*
 * Shows news articles through the shared overview widget frame. setWidget updates the base class
 * first and then gives the whole response to a NewsAdapter.
 */
package nl.alvinor.socie.module.overview;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.model.NewsWidgetResponse;

public class NewsWidget extends OverviewWidget {

    private final NewsAdapter newsAdapter = new NewsAdapter();

    public NewsWidget(Context context, RecyclerView.RecycledViewPool recycledViewPool) {
        super(context, recycledViewPool);

        recyclerView.setAdapter(newsAdapter);
    }

    public void setWidget(NewsWidgetResponse widgetResponse) {
        super.setWidget(widgetResponse);

        newsAdapter.setArticles(widgetResponse);
    }

}
