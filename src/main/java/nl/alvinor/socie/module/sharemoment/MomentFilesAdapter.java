/*
 * Shows a list of MomentFile items in a RecyclerView, one MomentFileView per row. setDocuments
 * replaces the held items and redraws everything. onCreateViewHolder builds a wrap-content
 * MomentFileView inside a private holder, and onBindViewHolder passes the file at the bound
 * position to that view.
 */
package nl.alvinor.socie.module.sharemoment;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.model.MomentFile;

public class MomentFilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter's own list of items. setDocuments copies the given elements into it, so later
     * changes to the caller's collection do not reach the rows until setDocuments is called again.
     */
    private final List<MomentFile> documents = new ArrayList<>();

    public void setDocuments(Collection<MomentFile> momentFiles) {
        this.documents.clear();
        this.documents.addAll(momentFiles);
        // Old and new items are not compared, so the whole data set is reported as changed and
        // every visible row is rebound.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        MomentFileView momentFileView = new MomentFileView(parent.getContext());
        momentFileView.setLayoutParams(params);
        return new MomentFileViewHolder(momentFileView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates MomentFileViewHolder, and this check guards the cast
        // below.
        if (holder instanceof MomentFileViewHolder) {
            MomentFile momentFile = documents.get(position);
            MomentFileViewHolder fileViewHolder = (MomentFileViewHolder) holder;
            fileViewHolder.view.setMomentFile(momentFile);
        }
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    private static final class MomentFileViewHolder extends RecyclerView.ViewHolder {
        private final MomentFileView view;

        private MomentFileViewHolder(@NonNull MomentFileView itemView) {
            super(itemView);
            this.view = itemView;
        }
    }

}
