/*
 * A RecyclerView adapter that draws News items as NewsItemWidget rows on top of
 * SocieRecyclerViewAdapter, which holds the item list and handles every other view type. Each set
 * or add call goes to the base list and also to a local articles list kept in step with it. On
 * every bind, that full list is passed to the widget alongside its own article. The module's
 * preferences configure each widget once, when its view holder is created.
 */
package nl.alvinor.socie.module.news;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.News;
import nl.alvinor.socie.model.nested.ModulePreferences;
import nl.alvinor.socie.module.overview.NewsItemWidget;
import nl.alvinor.socie.widget.SocieRecyclerViewAdapter;

public class NewsAdapter extends SocieRecyclerViewAdapter {

    /**
     * Any position whose item is not a News falls through to the base class's view types and
     * holders.
     */
    private static final int NEWS_ITEM_VIEW_TYPE = 1;

    private final Module module;

    public NewsAdapter(Module module) {
        // Turns on the base class's infinite scrolling mode. NewsPageFragment feeds it through
        // addNewsItems, including an empty call once the feed runs out.
        setHasInfiniteScrolling(true);
        this.module = module;
    }

    /**
     * A parallel copy of the News items, separate from the base class's item list. It must be
     * updated in the same calls, or widgets would get a page list that differs from what is shown.
     */
    private final ArrayList<News> articles = new ArrayList<>();

    public void setNewsItems(Collection<News> items) {
        setItems(items);
        // Clearing before adding makes this a replace, matching setItems, so a refresh does not
        // keep the old articles.
        articles.clear();
        articles.addAll(items);
    }

    public void addNewsItems(Collection<News> items) {
        addItems(items);
        // An empty collection still reaches addItems but leaves this list unchanged.
        articles.addAll(items);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == NEWS_ITEM_VIEW_TYPE) {
            NewsItemWidget newsItemWidget = new NewsItemWidget(parent.getContext());
            newsItemWidget.setSingleItem(false);

            // Preferences are read when a holder is created, not when it is bound. A preference
            // change only affects holders created later.
            ModulePreferences preferences = module.getPreferences();

            if (preferences != null) {
                newsItemWidget.setPublishDateHidden(preferences.isPublishDateHidden());
                // canComment is a nullable Boolean, so null counts as no commenting. Without
                // preferences, the widget keeps its own defaults.
                newsItemWidget.setCanComment(preferences.canComment != null && preferences.canComment);
            }

            return new NewsItemWidgetViewHolder(newsItemWidget);
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);

        // Both checks are needed because the base class may create other holders and hold non-News
        // items at some positions.
        if (holder instanceof NewsItemWidgetViewHolder && item instanceof News) {
            NewsItemWidgetViewHolder newsItemWidgetViewHolder = (NewsItemWidgetViewHolder) holder;
            newsItemWidgetViewHolder.view.setArticle((News) item);
            // Every bound widget gets the adapter's complete articles list, not just its own item.
            newsItemWidgetViewHolder.view.setPageArticles(articles);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);

        if (item instanceof News) {
            return NEWS_ITEM_VIEW_TYPE;
        }

        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        Object item = getItem(position);

        if (item instanceof News) {
            News news = (News) item;
            if (news.get_id() != null) {
                // The id is the String id's int hashCode widened to long, so it stays stable
                // across reloads of the same article. Two different ids with equal hash codes get
                // the same item id.
                return news.get_id().hashCode();
            }
        }

        return super.getItemId(position);
    }

    /**
     * Keeps a typed reference to the widget so binding can call its setters without casting
     * itemView.
     */
    private static final class NewsItemWidgetViewHolder extends RecyclerView.ViewHolder {

        private final NewsItemWidget view;

        private NewsItemWidgetViewHolder(NewsItemWidget view) {
            super(view);
            this.view = view;
        }
    }
}
