/*
 * Feeds a RecyclerView with the documents of one DocumentsWidgetResponse. Each setDocuments call
 * replaces the whole list and notifies that all data changed. Every row is a DocumentWidget, which
 * gets the response for its comment permission before its document so that the counts line is
 * drawn with that permission. Item ids come from the hash of each document id, which lets the view
 * keep rows stable across updates.
 */
package nl.alvinor.socie.module.overview;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import nl.alvinor.socie.model.Document;
import nl.alvinor.socie.model.DocumentsWidgetResponse;

public final class DocumentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds a private copy of the response's array so that clearing and refilling it does not
     * touch the response itself.
     */
    private final ArrayList<Document> documents = new ArrayList<>();

    private DocumentsWidgetResponse widget;

    public DocumentsAdapter() {
        // Stable ids require getItemId to give the same value for the same document across calls
        // to setDocuments.
        setHasStableIds(true);
    }

    public void setDocuments(DocumentsWidgetResponse widget) {
        this.widget = widget;

        documents.clear();

        // A null documents array leaves the list empty, so the view shows no rows.
        if (widget.documents != null) {
            documents.addAll(Arrays.asList(widget.documents));
        }

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows fill the parent's width and wrap their height.
        DocumentWidgetViewHolder viewHolder = new DocumentWidgetViewHolder(new DocumentWidget(parent.getContext()));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        viewHolder.itemView.setLayoutParams(layoutParams);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DocumentWidgetViewHolder) {
            Document document = documents.get(position);
            DocumentWidgetViewHolder documentWidgetViewHolder = (DocumentWidgetViewHolder) holder;

            // The response must be passed before the document because setDocument is what redraws
            // the row with the comment permission.
            documentWidgetViewHolder.widget.setWidget(widget);
            documentWidgetViewHolder.widget.setDocument(document);
        }
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the hash of the document id, so each document needs a non-null id. Two different
        // ids with the same hash would share one item id.
        return documents.get(position).get_id().hashCode();
    }



    public static final class DocumentWidgetViewHolder extends RecyclerView.ViewHolder {
        private final DocumentWidget widget;

        private DocumentWidgetViewHolder(DocumentWidget itemView) {
            super(itemView);

            this.widget = itemView;
        }
    }
}
