/*
 * Base adapter that holds a list of moments and pages through it 10 at a time, showing a loading
 * row after the last moment while more pages may exist. Subclasses add their own rows and create
 * the moment holders; this class creates only the loading row.
 */
package nl.alvinor.socie.module.groups;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.module.allunited.activities.list.ActivitiesLoadingView;

public abstract class GroupsMomentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Page size. A page shorter than this is taken to be the last one.
     */
    public static final int LIMIT_MOMENTS_PER_REQUEST = 10;

    private static final int LOADING_VIEW_TYPE = 2;
    protected static final int MOMENT_VIEW_TYPE = 1;

    private final List<Moment> moments = new ArrayList<>();

    /**
     * Starts true. It is recomputed on each full replace and turned off by a short page.
     */
    private boolean showEndLoadingView = true;

    protected Moment getMoment(int position) {
        return moments.get(position);
    }

    /**
     * Example: the current first moment has id a and the new page is [x, y, a, …]. a is found at
     * index 2, so x and y are prepended and true is returned. The search starts at index 1, so a
     * page that already begins with a, or has no match, replaces the whole list and returns false.
     */
    public boolean setMoments(List<Moment> moments) {
        if (!this.moments.isEmpty()) {
            Moment firstMoment = this.moments.get(0);

            for (int i = 1; i < moments.size(); i++) {
                Moment foundMoment = moments.get(i);

                if (foundMoment != null && foundMoment.get_id() != null && foundMoment.get_id().equalsIgnoreCase(firstMoment.get_id())) {
                    addToStart(moments.subList(0, i));
                    return true;
                }
            }
        }

        this.moments.clear();
        this.moments.addAll(moments);
        showEndLoadingView = moments.size() >= LIMIT_MOMENTS_PER_REQUEST;
        notifyDataSetChanged();
        return false;
    }

    private void addToStart(Collection<Moment> moments) {
        this.moments.addAll(0, moments);
        notifyItemRangeInserted(1, moments.size());
    }

    public void addMoments(Collection<Moment> moments) {
        // Fewer than LIMIT_MOMENTS_PER_REQUEST moments means the server has no more to send.
        if (moments.size() < LIMIT_MOMENTS_PER_REQUEST) {
            this.moments.addAll(moments);
            showEndLoadingView = false;
            notifyDataSetChanged();
        } else {
            this.moments.addAll(moments);
            // the end loading row stays below the new moments
            notifyItemRangeInserted(getItemCount() - 1 - moments.size(), moments.size());
        }
    }

    public void removeMoment(String momentId) {
        // Ids are compared ignoring case. Null moments and null ids are skipped, and only the
        // first match is removed.
        for (int i = 0; i < moments.size(); i++) {
            Moment foundMoment = moments.get(i);

            if (foundMoment != null && foundMoment.get_id() != null && foundMoment.get_id().equalsIgnoreCase(momentId)) {
                moments.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public int getMomentCount() {
        return moments.size();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LoadingViewHolder(new ActivitiesLoadingView(parent.getContext()));
    }

    @Override
    public int getItemCount() {
        int count = moments.size();

        // An empty list gets no loading row, so an empty timeline shows no rows at all.
        if (showEndLoadingView && !moments.isEmpty()) {
            count++;
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Every index at or past the last moment is treated as the loading row.
        if (position < moments.size()) {
            return MOMENT_VIEW_TYPE;
        }
        return LOADING_VIEW_TYPE;
    }


    private static final class LoadingViewHolder extends RecyclerView.ViewHolder {
        private LoadingViewHolder(ActivitiesLoadingView view) {
            super(view);
        }
    }

}
