/*
 * Adapts an array of membership requests to rows of MembershipRequestView, giving each row an id
 * derived from its community.
 */
package nl.alvinor.socie.module.login.my_apps.membership_requests;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import nl.alvinor.socie.model.invites.InviteRequestResponse;
import nl.alvinor.socie.widget.SocieRecyclerViewAdapter;

public class MembershipRequestsAdapter extends SocieRecyclerViewAdapter {

    /**
     * Varargs let callers pass the response array directly; a call with no arguments clears the
     * list.
     */
    public void setMembershipRequests(InviteRequestResponse... invitesRequests) {
        setItems(Arrays.asList(invitesRequests));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MembershipRequestViewHolder(new MembershipRequestView(viewGroup.getContext()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Object item = getItem(position);

        // Items of any other type, or other holders, are left unbound.
        if (viewHolder instanceof MembershipRequestViewHolder && item instanceof InviteRequestResponse) {
            ((MembershipRequestViewHolder) viewHolder).membershipRequestView.setInviteRequest((InviteRequestResponse) item);
        }
    }

    /**
     * Ids come from the community id's hashCode, so a request for the same community keeps the
     * same id across reloads; two different ids with equal hash codes would share an id.
     */
    @Override
    public long getItemId(int position) {
        Object item = getItem(position);
        if (item instanceof InviteRequestResponse) {
            InviteRequestResponse invite = (InviteRequestResponse) item;
            if (invite.community != null && invite.community._id != null) {
                return invite.community._id.hashCode();
            }
        }

        // Requests without a community or community id fall back to the base adapter's id.
        return super.getItemId(position);
    }

    private static final class MembershipRequestViewHolder extends RecyclerView.ViewHolder {

        private final MembershipRequestView membershipRequestView;

        private MembershipRequestViewHolder(MembershipRequestView membershipRequestView) {
            super(membershipRequestView);
            this.membershipRequestView = membershipRequestView;
        }
    }
}
