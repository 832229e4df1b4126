/*
 * Lists family memberships as one WidgetFamilyMemberPresence row each. Every row is bound with the
 * same event and group given at construction. The list is kept as passed, so its size and order
 * set the rows and their order.
 */
package nl.alvinor.socie.module.events;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.model.Group;

public class AdapterFamilyMembers extends RecyclerView.Adapter<AdapterFamilyMembers.WidgetFamilyMemberPresenceViewHolder> {

    private final List<AppendedMembership> familyMembers;
    private final Event event;
    private final Group group;

    public AdapterFamilyMembers(Event event, Group group, List<AppendedMembership> familyMembers) {
        this.event = event;
        this.group = group;
        this.familyMembers = familyMembers;
    }

    @NonNull
    @Override
    public WidgetFamilyMemberPresenceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        WidgetFamilyMemberPresence widget = new WidgetFamilyMemberPresence(parent.getContext());
        // Rows span the parent's width and size their height to their content.
        widget.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        return new WidgetFamilyMemberPresenceViewHolder(widget);
    }

    @Override
    public void onBindViewHolder(@NonNull WidgetFamilyMemberPresenceViewHolder holder, int position) {
        AppendedMembership familyMember = familyMembers.get(position);
        // Only the membership changes between rows; the event and group are shared by all of them.
        holder.widget.updateContents(event, group, familyMember);
    }

    @Override
    public int getItemCount() {
        // Read on each call, so the row count follows the list's current size.
        return familyMembers.size();
    }

    static class WidgetFamilyMemberPresenceViewHolder extends RecyclerView.ViewHolder {

        private final WidgetFamilyMemberPresence widget;

        public WidgetFamilyMemberPresenceViewHolder(WidgetFamilyMemberPresence widget) {
            super(widget);
            this.widget = widget;
        }
    }
}
