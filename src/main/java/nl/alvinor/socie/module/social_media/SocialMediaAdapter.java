/*
 * Builds one scrolling list from two sources, feeds and social media posts, and can place an
 * advertisement slot among the posts. setItems flattens everything into one list of mixed objects.
 * getItemViewType maps each entry's class to a view type, onCreateViewHolder builds the matching
 * widget, and onBindViewHolder fills it. The module id taken in setItems is reused later when an
 * advertisement widget is created.
 */
package nl.alvinor.socie.module.social_media;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.model.Feed;
import nl.alvinor.socie.model.Social;
import nl.alvinor.socie.widget.AdvertisementWidget;

public class SocialMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Number of posts placed before the advertisement slot.
     */
    private static final int ADVERTISEMENT_POSITION = 3;

    private static final int SOCIAL_MEDIA_VIEW_TYPE = 1;
    private static final int FEED_VIEW_TYPE = 2;
    /**
     * Also stored as an Integer in items to mark the advertisement slot, so it must differ from
     * the other two types.
     */
    private static final int ADVERTISEMENT_VIEW_TYPE = 3;

    /**
     * Holds Feed, Social and Integer entries in display order.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * Taken from the first post in setItems. It keeps its previous value when a later call brings
     * no posts.
     */
    private String moduleId;

    public void setItems(List<Social> socialMediaItems, List<Feed> feeds) {
        items.clear();
        // Feeds always come first. For example, 2 feeds, 5 posts and an advertisement give Feed,
        // Feed, Post, Post, Post, advertisement, Post, Post.
        items.addAll(feeds);

        if (!socialMediaItems.isEmpty()) {
            moduleId = socialMediaItems.get(0).module_id;

            if (AdvertisementHelper.hasAdvertisement(moduleId)) {
                // With fewer posts than ADVERTISEMENT_POSITION, the advertisement goes after the
                // last post. For example, 2 posts give an itemsTop of 2 and an empty itemsBottom.
                int itemsTopSize = Math.min(ADVERTISEMENT_POSITION, socialMediaItems.size());

                List<Social> itemsTop = socialMediaItems.subList(0, itemsTopSize);
                List<Social> itemsBottom = socialMediaItems.subList(itemsTopSize, socialMediaItems.size());

                // addAll copies the elements out of the subList views, so items does not depend on
                // the caller's list afterwards.
                items.addAll(itemsTop);
                items.add(ADVERTISEMENT_VIEW_TYPE);
                items.addAll(itemsBottom);
            } else {
                items.addAll(socialMediaItems);
            }
        }

        // The list can change shape entirely, so every row is rebound.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == SOCIAL_MEDIA_VIEW_TYPE) {
            SocialMediaItemWidget socialMediaItemWidget = new SocialMediaItemWidget(parent.getContext());
            holder = new SocialMediaItemWidgetViewHolder(socialMediaItemWidget);

        } else if (viewType == ADVERTISEMENT_VIEW_TYPE) {
            AdvertisementWidget advertisementWidget = new AdvertisementWidget(parent.getContext());
            // Uses the moduleId from the latest setItems, so setItems must run before any
            // advertisement row is created.
            AdvertisementHelper.initAdvertisement(parent.getContext(), advertisementWidget, moduleId);
            holder = new AdvertisementWidgetViewHolder(advertisementWidget);

            int spacing = parent.getContext().getResources().getDimensionPixelSize(R.dimen.spacing);
            advertisementWidget.setBackground(new ColorDrawable(Color.WHITE));
            advertisementWidget.setPadding(spacing, spacing, spacing, spacing);

        } else {
            // FEED_VIEW_TYPE, and any type not matched above, falls through to a feed row.
            FeedWidget feedWidget = new FeedWidget(parent.getContext());
            holder = new FacebookWidgetViewHolder(feedWidget);
            feedWidget.setBackgroundColor(parent.getContext().getResources().getColor(R.color.white));
        }

        // Rows fill the list's width and take their content's height.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        holder.itemView.setLayoutParams(layoutParams);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);

        // Both checks must match, or the holder is left unbound. Advertisement holders are never
        // bound here.
        if (holder instanceof SocialMediaItemWidgetViewHolder && item instanceof Social) {
            SocialMediaItemWidgetViewHolder socialMediaItemWidgetViewHolder = (SocialMediaItemWidgetViewHolder) holder;
            Social social = (Social) item;

            socialMediaItemWidgetViewHolder.widget.setSocialMediaItem(social);

        } else if (holder instanceof FacebookWidgetViewHolder && item instanceof Feed) {
            FacebookWidgetViewHolder facebookWidgetViewHolder = (FacebookWidgetViewHolder) holder;
            Feed feed = (Feed) item;

            facebookWidgetViewHolder.widget.setFeed(feed);

            int spacing = facebookWidgetViewHolder.widget.getContext().getResources().getDimensionPixelSize(R.dimen.spacing);
            // Because feeds are placed first, position 0 is the first feed whenever any feeds
            // exist.
            if (position == 0) {
                // The first widget has top padding as well.
                facebookWidgetViewHolder.widget.setPadding(spacing, spacing, spacing, spacing);
            } else {
                facebookWidgetViewHolder.widget.setPadding(spacing, 0, spacing, spacing);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);

        if (item instanceof Social) {
            return SOCIAL_MEDIA_VIEW_TYPE;
        } else if (item instanceof Integer) {
            return (int) item; // The stored view type, ADVERTISEMENT_VIEW_TYPE.
        }

        return FEED_VIEW_TYPE;
    }

    private static final class SocialMediaItemWidgetViewHolder extends RecyclerView.ViewHolder {

        private final SocialMediaItemWidget widget;

        private SocialMediaItemWidgetViewHolder(SocialMediaItemWidget widget) {
            super(widget);

            this.widget = widget;
        }
    }

    /**
     * Serves every feed type, not only Facebook.
     */
    private static final class FacebookWidgetViewHolder extends RecyclerView.ViewHolder {

        private final FeedWidget widget;

        private FacebookWidgetViewHolder(FeedWidget widget) {
            super(widget);

            this.widget = widget;
        }
    }

    /**
     * Keeps no widget reference because advertisement rows are set up once in onCreateViewHolder
     * and never rebound.
     */
    private static final class AdvertisementWidgetViewHolder extends RecyclerView.ViewHolder {

        private AdvertisementWidgetViewHolder(AdvertisementWidget widget) {
            super(widget);
        }
    }
}
