/*
 * Turns pages of moment media into a grid of image and video tiles grouped by date, for a
 * RecyclerView with infinite scrolling. Alongside the adapter items, it keeps every media entry in
 * one flat list. For each added item it also records the index of that item's entry in the list,
 * so a tapped tile can hand the whole list and its own index to the media viewer. Date strings
 * become header rows, MomentFile items whose type is IMAGE become image tiles, and all other
 * MomentFile items become video tiles. getSpanSize and getHeaderText serve the grid layout and the
 * sticky date header.
 */
package nl.alvinor.socie.module.sharemoment.media;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.model.MomentFile;
import nl.alvinor.socie.model.moments.MomentsMediaResponse;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.members.WidgetTextHeader;
import nl.alvinor.socie.widget.SocieRecyclerViewAdapter;

public class MomentsMediaAdapter extends SocieRecyclerViewAdapter {
    /**
     * Of the three type ids, only this one is visible to the rest of the package.
     */
    static final int DATE_VIEW_TYPE = 1;
    private static final int IMAGE_VIEW_TYPE = 2;
    private static final int VIDEO_VIEW_TYPE = 3;
    /**
     * Every media entry added since the last setMomentsMedia, in display order; each tile receives
     * the whole list.
     */
    private final ArrayList<MomentsMediaResponse> media = new ArrayList<>();
    /**
     * Runs parallel to the items added here: a date header holds 0 and a media item holds its
     * index in media. onBindViewHolder reads it by adapter position, so the two lists must stay
     * aligned.
     */
    private final List<Integer> itemsMediaPositions = new ArrayList<>();


    public MomentsMediaAdapter() {
        setHasInfiniteScrolling(true);
    }


    /**
     * set the data and reset all earlier items
     *
     * @param momentsMedia the data
     */
    public void setMomentsMedia(Context context, MomentsMediaResponse[]... momentsMedia) {
        // The side lists are reset together with the items, so positions and indices both start
        // from 0 again.
        this.media.clear();
        itemsMediaPositions.clear();

        clearItems();
        addMomentsMedia(context, momentsMedia);
    }


    /**
     * add data
     *
     * @param momentsMedia the data
     */
    public void addMomentsMedia(Context context, MomentsMediaResponse[]... momentsMedia) {
        if (context == null || momentsMedia == null) {
            return;
        }

        List<Object> itemList = new ArrayList<>();

        // Each argument is one page of entries, and the pages are flattened in order into a single
        // run of items.
        for (MomentsMediaResponse[] mediaResponses : momentsMedia) {
            for (MomentsMediaResponse mediaResponse : mediaResponses) {
                // Entries with no created time are skipped and get no index in media.
                if (mediaResponse == null || mediaResponse.created == null) {
                    continue;
                }

                String previousDate = null;

                if (!itemList.isEmpty()) {
                    Object previousItem = itemList.get(itemList.size() - 1);

                    if (previousItem instanceof CharSequence) {
                        previousDate = String.valueOf(previousItem);
                    } else if (previousItem instanceof MomentsMediaResponse) {
                        MomentsMediaResponse previousMediaResponse = (MomentsMediaResponse) previousItem;

                        if (previousMediaResponse.created != null) {
                            previousDate = MomentsMediaHelper.getDateText(context, previousMediaResponse.created.toLocalDate());
                        }
                    }
                }

                String currentDate = MomentsMediaHelper.getDateText(context, mediaResponse.created.toLocalDate());

                // A new date gets a header item and a placeholder index of 0, so
                // itemsMediaPositions keeps one slot per item. Example: two images from the same
                // day as the first entries give the items header, image, image and the positions
                // 0, 0, 1.
                if (!currentDate.equalsIgnoreCase(previousDate)) {
                    itemList.add(currentDate);
                    itemsMediaPositions.add(0);
                }

                // Adding to media first makes media.size() - 1 the index of this entry.
                media.add(mediaResponse);
                itemList.add(mediaResponse);
                itemsMediaPositions.add(media.size() - 1);
            }
        }

        addItems(itemList);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        if (viewType == DATE_VIEW_TYPE) {
            return new TextViewHolder(new WidgetTextHeader(context));
        } else if (viewType == IMAGE_VIEW_TYPE) {
            return new MediaImageViewHolder(new MediaImageView(context));
        } else if (viewType == VIDEO_VIEW_TYPE) {
            return new MediaVideoViewHolder(new MediaVideoView(context));
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);

        // Image and video holders receive the entry's index in media, not the adapter position,
        // because header rows push adapter positions away from media indices.
        if (holder instanceof MediaImageViewHolder && item instanceof KeyId) {

            // Image view
            ((MediaImageViewHolder) holder).mediaImageView.setImage(media, itemsMediaPositions.get(position));

        } else if (holder instanceof MediaVideoViewHolder && item instanceof KeyId) {

            // Video view
            ((MediaVideoViewHolder) holder).mediaVideoView.setVideo(media, itemsMediaPositions.get(position));

        } else if (holder instanceof TextViewHolder && item instanceof CharSequence) {

            // Date view
            ((TextViewHolder) holder).textView.setText((CharSequence) item);

        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);

        if (item instanceof CharSequence) {
            return DATE_VIEW_TYPE;
        }

        if (item instanceof MomentFile) {
            // Only a type of IMAGE, in any letter case, gives an image tile. Every other type,
            // null included, is shown as a video.
            if ("IMAGE".equalsIgnoreCase(((MomentFile) item).type)) {
                return IMAGE_VIEW_TYPE;
            } else {
                return VIDEO_VIEW_TYPE;
            }
        }

        return super.getItemViewType(position);
    }


    /**
     * Get the appropriate span size for the specified position.
     * The result depends on the item at the given position.
     *
     * @param position The adapter position of the item.
     * @return The span size of the item at the given position.
     */
    public int getSpanSize(int position) {
        Object item = getItem(position);

        // Date headers and Integer items take 4 spans; every other item takes 1.
        if (item instanceof CharSequence || item instanceof Integer) {
            return 4;
        }

        return 1;
    }


    public String getHeaderText(int position) {
        // Walks back to the nearest date string at or before position, and returns null if there
        // is none.
        for (int i = position; i >= 0; i--) {
            Object item = getItem(i);

            if (item instanceof CharSequence) {
                return String.valueOf(item);
            }
        }

        return null;
    }


    private static final class MediaVideoViewHolder extends RecyclerView.ViewHolder {
        private final MediaVideoView mediaVideoView;


        private MediaVideoViewHolder(@NonNull MediaVideoView mediaVideoView) {
            super(mediaVideoView);

            this.mediaVideoView = mediaVideoView;
        }
    }

    private static final class MediaImageViewHolder extends RecyclerView.ViewHolder {
        private final MediaImageView mediaImageView;


        private MediaImageViewHolder(@NonNull MediaImageView mediaImageView) {
            super(mediaImageView);

            this.mediaImageView = mediaImageView;
        }
    }

    private static final class TextViewHolder extends RecyclerView.ViewHolder {
        public final WidgetTextHeader textView;


        private TextViewHolder(@NonNull WidgetTextHeader textView) {
            super(textView);

            this.textView = textView;
        }
    }
}
