/*
 * Shows a documents widget in the overview: the parent OverviewWidget takes the response first,
 * then a DocumentsAdapter fed the same response fills the inherited recycler view.
 */
package nl.alvinor.socie.module.overview;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.model.DocumentsWidgetResponse;

public class DocumentsWidget extends OverviewWidget {

    private final DocumentsAdapter documentsAdapter = new DocumentsAdapter();

    public DocumentsWidget(Context context, RecyclerView.RecycledViewPool viewPool) {
        super(context, viewPool);
        recyclerView.setAdapter(documentsAdapter);
    }

    public void setWidget(DocumentsWidgetResponse widget) {
        super.setWidget(widget);
        documentsAdapter.setDocuments(widget);
    }
}
