/*
 * Feeds a RecyclerView with rows for choosing players: an optional add-guest row, a header, then
 * member rows. One list holds both Integer markers, whose value is the row's view type, and
 * AppendedMembership entries, so getItemViewType reads the type straight from a marker and treats
 * anything else as a player row. setSuggestedPlayers and setSearchResults each rebuild the whole
 * list. The isSearchResults flag, left by whichever of them ran last, picks the header text and
 * keeps the guest row out.
 */
package nl.alvinor.socie.module.allunited.courts.new_reservation.select_players;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.tennis.TennisCourtMembership;
import nl.alvinor.socie.module.members.WidgetTextHeader;

public class AddPlayersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ADD_GUEST_VIEW_TYPE = 1;
    private static final int HEADER_TEXT_VIEW_TYPE = 2;
    private static final int ADD_PLAYER_VIEW_TYPE = 3;

    /**
     * Integer entries mark the guest and header rows; AppendedMembership entries are player rows.
     * An entry's index is its adapter position.
     */
    private final List<Object> items = new ArrayList<>();

    private boolean isAddGuestPossible;
    private boolean isSearchResults;

    public void setSuggestedPlayers(Iterable<TennisCourtMembership> suggestedPlayers) {
        items.clear();

        // The guest flag is read at rebuild time. For example, three suggestions with one null and
        // guests allowed give 1 guest + 1 header + 2 players = 4 rows.
        if (isAddGuestPossible) {
            items.add(ADD_GUEST_VIEW_TYPE);
        }

        items.add(HEADER_TEXT_VIEW_TYPE);

        for (TennisCourtMembership tennisCourtMembership : suggestedPlayers) {
            if (tennisCourtMembership != null) {
                items.add(tennisCourtMembership.appendedMembership);
            }
        }

        isSearchResults = false;
        notifyDataSetChanged();
    }

    public void setSearchResults(Collection<AppendedMembership> membershipCollection) {
        items.clear();
        // Search results never get a guest row, whatever isAddGuestPossible holds.
        items.add(HEADER_TEXT_VIEW_TYPE);
        items.addAll(membershipCollection);

        isSearchResults = true;
        notifyDataSetChanged();
    }

    public void setAddGuestPossible(boolean addGuestPossible) {
        this.isAddGuestPossible = addGuestPossible;

        // contains boxes the constant and compares by value, so only a guest marker matches. The
        // row is only ever inserted here; passing false leaves an existing one in place.
        if (addGuestPossible && !items.contains(ADD_GUEST_VIEW_TYPE) && !isSearchResults) {
            items.add(0, ADD_GUEST_VIEW_TYPE);

            notifyItemInserted(0);
        }
    }

    public void updateView(@Nullable AppendedMembership tennisCourtMembership) {
        if (tennisCourtMembership == null) return;

        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);

            if (item instanceof AppendedMembership) {
                AppendedMembership membership = (AppendedMembership) item;

                // Rows with a null _id are skipped. The match ignores case and stops at the first
                // hit, so only one row is redrawn even if the id repeats.
                if (membership._id != null && membership._id.equalsIgnoreCase(tennisCourtMembership._id)) {
                    notifyItemChanged(i);

                    break;
                }
            }
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        // Any type other than guest or header, ADD_PLAYER_VIEW_TYPE included, builds a player row.
        if (viewType == ADD_GUEST_VIEW_TYPE) {
            return new AddGuestViewHolder(new AddGuestView(context));
        } else if (viewType == HEADER_TEXT_VIEW_TYPE) {
            return new HeaderTextViewHolder(new WidgetTextHeader(context));
        } else {
            return new AddPlayerViewHolder(new AddPlayerView(context));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The guest row needs no binding. The header shows results or suggested text depending on
        // which setter last filled the list.
        if (holder instanceof HeaderTextViewHolder) {
            int text = isSearchResults ? R.string.tennis_search_result_results : R.string.common_suggested;
            ((HeaderTextViewHolder) holder).view.setText(((HeaderTextViewHolder) holder).view.getResources().getString(text));
        } else if (holder instanceof AddPlayerViewHolder) {
            Object item = items.get(position);

            if (item instanceof AppendedMembership) {
                AppendedMembership tennisCourtMembership = (AppendedMembership) item;

                ((AddPlayerViewHolder) holder).view.setMembership(tennisCourtMembership);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the end reports the header type instead of throwing on the list lookup.
        if (position >= items.size()) {
            return HEADER_TEXT_VIEW_TYPE;
        }

        Object object = items.get(position);

        if (object instanceof Integer) {
            return (int) object;
        }

        return ADD_PLAYER_VIEW_TYPE;
    }

    /**
     * Only wraps the guest view; onBindViewHolder never touches it.
     */
    private static final class AddGuestViewHolder extends RecyclerView.ViewHolder {

        private AddGuestViewHolder(@NonNull AddGuestView itemView) {
            super(itemView);
        }
    }

    private static final class HeaderTextViewHolder extends RecyclerView.ViewHolder {

        private final WidgetTextHeader view;

        private HeaderTextViewHolder(@NonNull WidgetTextHeader itemView) {
            super(itemView);

            view = itemView;
        }
    }

    private static final class AddPlayerViewHolder extends RecyclerView.ViewHolder {

        private final AddPlayerView view;

        private AddPlayerViewHolder(@NonNull AddPlayerView itemView) {
            super(itemView);

            view = itemView;
        }
    }
}
