/*
 * Feeds news articles from a news widget response into a RecyclerView, with one NewsItemWidget per
 * row. setArticles keeps the response and copies its articles into a local list. Each bind first
 * passes the response's flags to the row and then gives it its article, so that the row draws with
 * the current flags. Item ids come from a hash of each article's id, so that rows stay stable.
 */
package nl.alvinor.socie.module.overview;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import nl.alvinor.socie.model.News;
import nl.alvinor.socie.model.NewsWidgetResponse;

public final class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<News> articles;
    private       NewsWidgetResponse widget;

    public NewsAdapter() {
        // Stable ids depend on getItemId, which returns the hash of each article's id.
        setHasStableIds(true);

        articles = new ArrayList<>();
    }

    public void setArticles(NewsWidgetResponse widget) {
        this.widget = widget;

        articles.clear();
        // A null response or a null article array leaves the list empty, so getItemCount returns
        // 0.
        if (widget != null && widget.articles != null) {
            articles.addAll(Arrays.asList(widget.articles));
        }

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        NewsItemWidget newsItemWidget = new NewsItemWidget(parent.getContext());
        NewsItemWidgetViewHolder holder = new NewsItemWidgetViewHolder(newsItemWidget);
        // Each row is as wide as its parent and as tall as its content.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.itemView.setLayoutParams(layoutParams);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NewsItemWidgetViewHolder) {
            News article = articles.get(position);
            NewsItemWidgetViewHolder newsItemWidgetViewHolder = (NewsItemWidgetViewHolder) holder;
            // The flags have to be set first, because setArticle redraws the row at once with
            // whatever flags it holds.
            newsItemWidgetViewHolder.widget.setWidget(widget);
            newsItemWidgetViewHolder.widget.setArticle(article);
        }
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public long getItemId(int position) {
        String _id = articles.get(position).get_id();
        // Articles without an id all get id 0. Two different ids with the same String hash also
        // share an id.
        return _id != null ? _id.hashCode() : 0;
    }

    public final static class NewsItemWidgetViewHolder extends RecyclerView.ViewHolder {

        private final NewsItemWidget widget;

        private NewsItemWidgetViewHolder(NewsItemWidget widget) {
            super(widget);

            this.widget = widget;
        }

    }
}
