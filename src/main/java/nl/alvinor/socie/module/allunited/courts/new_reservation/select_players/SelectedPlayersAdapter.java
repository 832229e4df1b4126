/*
 * Holds the ordered list of players chosen for a new court reservation and feeds it to a
 * RecyclerView, with one SelectedPlayerView per entry. A null entry stands for a guest, so members
 * and guests share one list. Guests are matched by null, while members are matched by _id ignoring
 * case. Callers see the list only through a read-only view, and addMembership and removeMembership
 * send item-level notifications so the RecyclerView updates just the changed position.
 */
package nl.alvinor.socie.module.allunited.courts.new_reservation.select_players;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.module.allunited.courts.TennisCourtsHelper;

public class SelectedPlayersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<AppendedMembership> memberships = new ArrayList<>();

    /**
     * Appends the signed-in user's own membership when DataController has one; unlike
     * addMembership it sends no insert notification.
     */
    public void addCurrentMembership() {
        Membership membership = DataController.getInstance().getMeMembership();
        if (membership != null) {
            memberships.add(membership.appendedMembership);
        }
    }

    public void addMembership(AppendedMembership membership) {
        memberships.add(membership);
        notifyItemInserted(memberships.size() - 1);
    }

    /**
     * Scans from the end and removes only the last matching entry, notifying its position; for a
     * null argument the last guest entry goes, so with [A, null, null] removing null drops index
     * 2.
     */
    public void removeMembership(AppendedMembership membership) {
        if (membership != null) {
            for (int i = memberships.size()-1; i >= 0; i--) {
                AppendedMembership m = memberships.get(i);
                // Guest entries and entries without an id are skipped; ids compare ignoring case,
                // so "AB1" matches "ab1".
                if (m != null && m._id != null && m._id.equalsIgnoreCase(membership._id)) {
                    memberships.remove(i);
                    notifyItemRemoved(i);
                    // Returning after the first hit leaves any duplicate of the same member in the
                    // list.
                    return;
                }
            }
        } else {
            // Remove guest
            for (int i = memberships.size()-1; i >= 0; i--) {
                AppendedMembership m = memberships.get(i);
                if (m == null) {
                    memberships.remove(i);
                    notifyItemRemoved(i);
                    return;
                }
            }
        }
    }

    public void addGuest() {
        // A guest is stored as a null entry, which removeMembership(null) and
        // containsMembership(null) look for.
        addMembership(null);
    }

    public int getGuestCount() {
        return TennisCourtsHelper.getGuestAmount(memberships);
    }

    /**
     * For a member, true when any non-null entry has the same id ignoring case; for null, true
     * when at least one guest entry exists.
     */
    public boolean containsMembership(AppendedMembership membership) {
        if (membership != null) {
            for (AppendedMembership m : memberships) {
                if (m != null && m._id != null && m._id.equalsIgnoreCase(membership._id)) {
                    return true;
                }
            }
        }

        // Return true if membership is null (guest) and the memberships contains null
        return membership == null && memberships.contains(null);
    }

    public List<AppendedMembership> getSelectedPlayers() {
        // The unmodifiable view is backed by the live list, so it reflects later additions and
        // removals.
        return Collections.unmodifiableList(memberships);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        SelectedPlayerView view = new SelectedPlayerView(viewGroup.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new SelectedPlayerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Only the adapter's own holder type is bound; the entry may be null for a guest and is
        // passed on as it is.
        if (viewHolder instanceof SelectedPlayerViewHolder) {
            ((SelectedPlayerViewHolder) viewHolder).view.setMembership(memberships.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return memberships.size();
    }

    private static final class SelectedPlayerViewHolder extends RecyclerView.ViewHolder {
        private final SelectedPlayerView view;

        private SelectedPlayerViewHolder(SelectedPlayerView view) {
            super(view);
            this.view = view;
        }
    }
}
