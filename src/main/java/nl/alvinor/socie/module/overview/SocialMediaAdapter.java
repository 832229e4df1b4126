/*
 * Shows each Social item as a SocialMediaItemWidget row using a single view type. setItems
 * replaces the list and redraws it, and onBindViewHolder passes the item at each position to its
 * row widget.
 */
package nl.alvinor.socie.module.overview;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.model.Social;
import nl.alvinor.socie.module.social_media.SocialMediaItemWidget;

public class SocialMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Social> items = new ArrayList<>();

    /**
     * Accepts any Collection and copies it into the adapter's own list, so later changes to the
     * argument do not affect the rows.
     */
    public void setItems(Collection<Social> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Rows are built in code, so each widget gets full width and a content-fitting height
        // here.
        final ViewGroup.LayoutParams layoutParams = new RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT);

        final SocialMediaItemWidget socialMediaItemWidget = new SocialMediaItemWidget(viewGroup.getContext());
        socialMediaItemWidget.setLayoutParams(layoutParams);

        return new SocialMediaItemWidgetViewHolder(socialMediaItemWidget);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Only this holder type is ever created, so the check passes for every row this adapter
        // builds.
        if (viewHolder instanceof SocialMediaItemWidgetViewHolder) {
            final Social socialMediaItem = items.get(position);

            ((SocialMediaItemWidgetViewHolder) viewHolder).widget.setSocialMediaItem(socialMediaItem);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps a typed reference to the widget so binding needs no cast of itemView.
     */
    private static final class SocialMediaItemWidgetViewHolder extends RecyclerView.ViewHolder {
        private final SocialMediaItemWidget widget;

        private SocialMediaItemWidgetViewHolder(SocialMediaItemWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }
}
