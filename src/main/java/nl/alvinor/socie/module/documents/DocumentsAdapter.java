/*
 * Binds a list of Document objects to full-width DocumentWidget rows in a RecyclerView.
 * setDocuments replaces the adapter's own list and redraws everything. Each created widget gets
 * the module's comment permission once, at creation time, and each bind only swaps in the document
 * for its position.
 */
package nl.alvinor.socie.module.documents;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.model.Document;
import nl.alvinor.socie.model.nested.ModulePreferences;
import nl.alvinor.socie.module.overview.DocumentWidget;

/**
 * Adapter that populates a Recycler View with DocumentWidgets.
 */
public class DocumentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final nl.alvinor.socie.model.Module module;
    /**
     * The adapter owns this list; setDocuments copies the caller's entries into it instead of
     * keeping the caller's collection.
     */
    private final ArrayList<Document> documents = new ArrayList<>();

    /**
     * Creates a new Adapter
     *
     * @param module The module of all the documents
     */
    public DocumentsAdapter(nl.alvinor.socie.model.Module module) {
        this.module = module;
    }

    /**
     * Sets the documents that should be used.
     *
     * @param documents The new documents
     */
    public void setDocuments(Collection<Document> documents) {
        this.documents.clear();
        this.documents.addAll(documents);
        // A full data-set refresh, since the whole list is replaced each time.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        final DocumentWidget widget = new DocumentWidget(parent.getContext());
        widget.setLayoutParams(layoutParams);

        // When the module has no preferences, setCanComment is never called and the widget keeps
        // its own default. A null canComment counts as false.
        final ModulePreferences modulePreferences = module.getPreferences();
        if (modulePreferences != null) {
            widget.setCanComment(modulePreferences.canComment != null && modulePreferences.canComment);
        }

        return new DocumentWidgetViewHolder(widget);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only DocumentWidgetViewHolder is ever created, so this check always holds for holders
        // from this adapter.
        if (holder instanceof DocumentWidgetViewHolder) {
            final Document document = documents.get(position);
            ((DocumentWidgetViewHolder) holder).view.setDocument(document);
        }
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    /**
     * A RecyclerView.ViewHolder always needs to have a view, this view holder wraps a DocumentWidget
     */
    private static final class DocumentWidgetViewHolder extends RecyclerView.ViewHolder {

        private final DocumentWidget view;

        private DocumentWidgetViewHolder(DocumentWidget view) {
            super(view);
            this.view = view;
        }
    }
}
