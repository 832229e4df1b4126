/*
 * Turns pages of moment media into a flat list of date headers and documents for a RecyclerView
 * with infinite scrolling. addMomentsMedia groups entries by the date text from
 * MomentsMediaHelper, inserts a header string whenever that text changes, and hands the mix to the
 * base adapter. The row type depends on the item's class: strings become WidgetTextHeader rows and
 * MomentFile items become MediaDocumentView rows. Any other item is left to the base adapter.
 * getHeaderText lets a sticky header find the date that covers any position.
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
import nl.alvinor.socie.module.members.WidgetTextHeader;
import nl.alvinor.socie.widget.SocieRecyclerViewAdapter;

public class MomentsDocumentsAdapter extends SocieRecyclerViewAdapter {
    /**
     * Type ids for the two rows built here; any other type is handled by SocieRecyclerViewAdapter.
     */
    private static final int DATE_VIEW_TYPE = 1;
    private static final int DOCUMENT_VIEW_TYPE = 2;


    public MomentsDocumentsAdapter() {
        setHasInfiniteScrolling(true);
    }


    /**
     * set the data and reset all earlier items
     *
     * @param momentsMedia the data
     */
    public void setMomentsMedia(Context context, MomentsMediaResponse... momentsMedia) {
        // Clearing first makes a refresh replace the list instead of adding to the end of it.
        clearItems();
        addMomentsMedia(context, momentsMedia);
    }


    /**
     * add data
     *
     * @param momentsMedia the data
     */
    public void addMomentsMedia(Context context, MomentsMediaResponse... momentsMedia) {
        // Without a context no date text can be made, so nothing is added.
        if (context == null || momentsMedia == null) {
            return;
        }

        // Holds only this call's items, so each batch starts with its own date header, even when
        // the previous batch ended on the same day.
        List<Object> itemList = new ArrayList<>();

        for (MomentsMediaResponse mediaResponse : momentsMedia) {
            // Entries with no created time are dropped, because they cannot be placed under a
            // date.
            if (mediaResponse == null || mediaResponse.created == null) {
                continue;
            }

            String previousDate = null;

            // The new entry is compared with the date of the last item added; while the list is
            // empty, previousDate stays null.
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

            // The comparison ignores case, and a null previousDate never matches, so the first
            // kept entry always gets a header. Example: entries from Monday, Monday and Tuesday
            // become header, entry, entry, header, entry.
            if (!currentDate.equalsIgnoreCase(previousDate)) {
                itemList.add(currentDate);
            }

            itemList.add(mediaResponse);
        }

        addItems(itemList);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        if (viewType == DATE_VIEW_TYPE) {
            return new TextViewHolder(new WidgetTextHeader(context));
        } else if (viewType == DOCUMENT_VIEW_TYPE) {
            return new MediaDocumentViewHolder(new MediaDocumentView(context));
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);

        // Both the holder and the item are type-checked, so a mismatched pair is left unbound
        // instead of being cast wrongly.
        if (holder instanceof MediaDocumentViewHolder && item instanceof MomentFile) {

            ((MediaDocumentViewHolder) holder).mediaDocumentView.setFile(((MomentFile) item));

        } else if (holder instanceof TextViewHolder && item instanceof CharSequence) {

            // Date view
            ((TextViewHolder) holder).textView.setText((CharSequence) item);

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Strings here are the date headers added by addMomentsMedia.
        Object item = getItem(position);

        if (item instanceof CharSequence) {
            return DATE_VIEW_TYPE;
        }

        if (item instanceof MomentFile) {
            return DOCUMENT_VIEW_TYPE;
        }

        return super.getItemViewType(position);
    }

    /**
     * Walks back from position to the nearest header string. It returns null if no header comes at
     * or before that position.
     */
    public String getHeaderText(int position) {
        for (int i = position; i >= 0; i--) {
            Object item = getItem(i);

            if (item instanceof CharSequence) {
                return String.valueOf(item);
            }
        }

        return null;
    }


    private static final class TextViewHolder extends RecyclerView.ViewHolder {
        public final WidgetTextHeader textView;


        private TextViewHolder(@NonNull WidgetTextHeader textView) {
            super(textView);

            this.textView = textView;
        }
    }

    private static final class MediaDocumentViewHolder extends RecyclerView.ViewHolder {
        private final MediaDocumentView mediaDocumentView;


        private MediaDocumentViewHolder(@NonNull MediaDocumentView mediaDocumentView) {
            super(mediaDocumentView);

            this.mediaDocumentView = mediaDocumentView;
        }
    }
}
