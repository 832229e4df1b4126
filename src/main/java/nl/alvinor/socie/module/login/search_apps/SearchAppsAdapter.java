/*
 * Adapts community search results to SearchAppView rows, one row per result in the order given.
 */
package nl.alvinor.socie.module.login.search_apps;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import nl.alvinor.socie.model.CommunitySearch;
import nl.alvinor.socie.widget.SocieRecyclerViewAdapter;

public class SearchAppsAdapter extends SocieRecyclerViewAdapter {

    /**
     * Called with no arguments to clear the results, which SearchAppsFragment does when the query
     * is too short.
     */
    public void setCommunities(CommunitySearch... communities) {
        setItems(Arrays.asList(communities));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new SearchAppViewHolder(new SearchAppView(viewGroup.getContext()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Object item = getItem(position);

        // Only a SearchAppView holder with a CommunitySearch item is bound; anything else keeps
        // whatever the row last showed.
        if (viewHolder instanceof SearchAppViewHolder && item instanceof CommunitySearch) {
            ((SearchAppViewHolder) viewHolder).searchAppView.setCommunity((CommunitySearch) item);
        }
    }

    private static final class SearchAppViewHolder extends RecyclerView.ViewHolder {

        private final SearchAppView searchAppView;

        private SearchAppViewHolder(SearchAppView searchAppView) {
            super(searchAppView);
            this.searchAppView = searchAppView;
        }
    }
}
