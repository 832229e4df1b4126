/*
 * Builds and shows one flat list that mixes section headers, album cards, an optional
 * advertisement and feed widgets. setAlbumsAndFeeds orders the items and records where the
 * earlier-albums section starts. getItemViewType maps each item class to a view type, choosing
 * small album cards from that recorded index on. onCreateViewHolder and onBindViewHolder then
 * build and fill the matching widgets. Stable ids come from the ids of saved objects when they
 * have one.
 */
package nl.alvinor.socie.module.media;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.model.Feed;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.module.social_media.FeedWidget;
import nl.alvinor.socie.widget.AdvertisementWidget;
import nl.alvinor.socie.widget.SocieRecyclerViewAdapter;

public class AlbumAdapter extends SocieRecyclerViewAdapter {

    /**
     * Index at which the advertisement is inserted, counted after the recent header and recent
     * albums have been added.
     */
    private static final int ADVERTISEMENT_POSITION = 4;

    private static final int TEXTVIEW_VIEW_TYPE = 1;
    /**
     * Also used as the list item itself: this Integer marks the advertisement slot, and
     * getItemViewType leaves such items to the base class.
     */
    private static final int ADVERTISEMENT_VIEW_TYPE = 4;
    private static final int LARGE_ALBUM_VIEW_TYPE = 2;
    static final int SMALL_ALBUM_VIEW_TYPE = 3;
    private static final int FACEBOOK_VIEW_TYPE = 5;

    /**
     * At most this many leading albums go into the recent section; the rest go to the earlier
     * section.
     */
    private static final int RECENT_ALBUMS_COUNT = 6;

    private final String moduleId;

    /**
     * Item index where the earlier section begins, at its header if there is one. Album items at
     * or after it render small, those before it large.
     */
    private int firstSmallMediaAlbumIndex;

    public AlbumAdapter(String moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * Example with 8 albums, 2 feeds and an advertisement: the recent header at 0 and albums at 1
     * to 6 give size 7, and the ad goes in at 4. The feed header lands at 8 and the feeds at 9 and
     * 10, so firstSmallMediaAlbumIndex is 11, the earlier header sits at 11 and the last 2 albums
     * at 12 and 13. With a null context the list is set empty.
     */
    public void setAlbumsAndFeeds(Context context, List<MediaAlbum> albums, Collection<Feed> feeds) {
        List<Object> items = new ArrayList<>();
        int recentAlbumsCount = Math.min(RECENT_ALBUMS_COUNT, albums.size());
        List<MediaAlbum> recentAlbums = albums.subList(0, recentAlbumsCount);
        List<MediaAlbum> earlierAlbums = albums.subList(recentAlbumsCount, albums.size());
        if (context != null) {
            if (!recentAlbums.isEmpty()) {
                items.add(context.getString(R.string.common_recent));
            }
            items.addAll(recentAlbums);

            if (AdvertisementHelper.hasAdvertisement(moduleId)) {
                // With no recent albums the list is still empty here, so the advertisement goes to
                // index 0.
                items.add(Math.min(ADVERTISEMENT_POSITION, items.size()), ADVERTISEMENT_VIEW_TYPE);
            }

            if (!feeds.isEmpty()) {
                items.add(context.getString(R.string.common_view_on_facebook));
            }
            items.addAll(feeds);

            // Recorded before the earlier header is added, so the header itself sits at this
            // index.
            firstSmallMediaAlbumIndex = items.size();
            if (!earlierAlbums.isEmpty()) {
                items.add(context.getString(R.string.common_earlier));
            }
            items.addAll(earlierAlbums);
        }
        setItems(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any type not matched below, including the feed type, gets a feed widget.
        switch (viewType) {
            case TEXTVIEW_VIEW_TYPE:
                TextView textView = new TextView(parent.getContext());
                textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                holder = new TextViewViewHolder(textView);
                break;
            case LARGE_ALBUM_VIEW_TYPE:
                AlbumWidget albumWidget = new AlbumWidget(parent.getContext());
                holder = new LargeAlbumWidgetViewHolder(albumWidget);
                break;
            case SMALL_ALBUM_VIEW_TYPE:
                SmallAlbumWidget smallAlbumWidget = new SmallAlbumWidget(parent.getContext());
                holder = new SmallAlbumWidgetViewHolder(smallAlbumWidget);
                break;
            case ADVERTISEMENT_VIEW_TYPE:
                AdvertisementWidget advertisementWidget = new AdvertisementWidget(parent.getContext());
                // The advertisement is set up once, when its holder is created; onBindViewHolder
                // has no branch for it.
                AdvertisementHelper.initAdvertisement(parent.getContext(), advertisementWidget, moduleId);
                holder = new AdvertisementWidgetViewHolder(advertisementWidget);
                break;
            default:
                FeedWidget feedWidget = new FeedWidget(parent.getContext());
                holder = new FacebookWidgetViewHolder(feedWidget);
                break;
        }

        // Every row is full width with content height, because these widgets are created in code
        // without layout params from a parent.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        holder.itemView.setLayoutParams(layoutParams);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);
        // Each branch checks both the holder and the item type, so a mismatched pair is left
        // unbound instead of failing a cast.
        if (holder instanceof TextViewViewHolder && item instanceof String) {
            TextViewViewHolder textViewViewHolder = (TextViewViewHolder) holder;
            String contents = (String) item;
            textViewViewHolder.textView.setText(contents);
            updateTextViewTopMargin(textViewViewHolder.textView, position);
        } else if (holder instanceof LargeAlbumWidgetViewHolder && item instanceof MediaAlbum) {
            LargeAlbumWidgetViewHolder largeAlbumWidgetViewHolder = (LargeAlbumWidgetViewHolder) holder;
            MediaAlbum album = (MediaAlbum) item;
            largeAlbumWidgetViewHolder.widget.setAlbum(album);
        } else if (holder instanceof SmallAlbumWidgetViewHolder && item instanceof MediaAlbum) {
            SmallAlbumWidgetViewHolder smallAlbumWidgetViewHolder = (SmallAlbumWidgetViewHolder) holder;
            MediaAlbum album = (MediaAlbum) item;
            smallAlbumWidgetViewHolder.widget.setAlbum(album);
        } else if (holder instanceof FacebookWidgetViewHolder && item instanceof Feed) {
            FacebookWidgetViewHolder facebookWidgetViewHolder = (FacebookWidgetViewHolder) holder;
            Feed feed = (Feed) item;
            facebookWidgetViewHolder.widget.setFeed(feed);
        }
    }

    /**
     * Only a header at position 0 gets top spacing. Other positions are reset to 0 because holders
     * are reused. RecyclerView.LayoutParams, as set in onCreateViewHolder, is a
     * MarginLayoutParams, so the check passes for these rows.
     */
    private static void updateTextViewTopMargin(TextView textView, int position) {
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            if (position == 0) {
                marginLayoutParams.topMargin = textView.getContext().getResources().getDimensionPixelSize(R.dimen.spacing);
            } else {
                marginLayoutParams.topMargin = 0;
            }
        }
        textView.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof String) {
            return TEXTVIEW_VIEW_TYPE;
        } else if (item instanceof MediaAlbum) {
            // Example: with firstSmallMediaAlbumIndex 11, an album at position 12 is small and one
            // at position 3 is large.
            if (position >= firstSmallMediaAlbumIndex) {
                return SMALL_ALBUM_VIEW_TYPE;
            } else {
                return LARGE_ALBUM_VIEW_TYPE;
            }
        } else if (item instanceof Feed) {
            return FACEBOOK_VIEW_TYPE;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public long getItemId(int position) {
        Object item = getItem(position);
        if (item instanceof AbstractSavableObject) {
            AbstractSavableObject savableObject = (AbstractSavableObject) item;
            if (savableObject.get_id() != null) {
                return savableObject.get_id().hashCode();
            }
        }
        return super.getItemId(position);
    }

    private static final class TextViewViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        private TextViewViewHolder(TextView textView) {
            super(textView);
            this.textView = textView;
        }
    }

    /**
     * Keeps no widget reference, since the advertisement needs no per-position binding.
     */
    private static final class AdvertisementWidgetViewHolder extends RecyclerView.ViewHolder {
        private AdvertisementWidgetViewHolder(AdvertisementWidget advertisementWidget) {
            super(advertisementWidget);
        }
    }

    private static final class LargeAlbumWidgetViewHolder extends RecyclerView.ViewHolder {
        private final AlbumWidget widget;

        private LargeAlbumWidgetViewHolder(AlbumWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }

    private static final class SmallAlbumWidgetViewHolder extends RecyclerView.ViewHolder {
        private final SmallAlbumWidget widget;

        private SmallAlbumWidgetViewHolder(SmallAlbumWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }

    private static final class FacebookWidgetViewHolder extends RecyclerView.ViewHolder {
        private final FeedWidget widget;

        private FacebookWidgetViewHolder(FeedWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }
}
