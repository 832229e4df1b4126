/*
 * Shows group-invite search results as a checkable member list on top of the shared membership
 * adapter. setMembers fills the inherited items list with one header string followed by the
 * members, and clearMembers empties it. Rows of the member view type become MemberCheckBoxView
 * rows built with the group and the selectedMembers list handed in by the caller. Every row
 * therefore works on that one list rather than a copy. All other view types and items go to the
 * base adapter.
 */
package nl.alvinor.socie.module.groups.invite_members;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.GroupResponse;
import nl.alvinor.socie.model.MembersResponse;
import nl.alvinor.socie.module.members.AdapterMemberships;

public class InviteMembersAdapter extends AdapterMemberships {
	private final GroupResponse group;
	private final List<MembersResponse> selectedMembers;

	public InviteMembersAdapter(GroupResponse group, List<MembersResponse> selectedMembers) {
		this.group = group;
		this.selectedMembers = selectedMembers;
	}

	/**
	 * The header string goes at index 0, so members start at position 1; for two members the list
	 * holds three items.
	 */
	public void setMembers(Context context, List<MembersResponse> members) {
		items.clear();
		items.add(context.getString(R.string.tennis_search_result_results));
		items.addAll(members);
		notifyDataSetChanged();
	}

	public void clearMembers() {
		items.clear();
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		if (viewType == VIEW_TYPE_MEMBER) {
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
			);

			MemberCheckBoxView view = new MemberCheckBoxView(parent.getContext(), group, selectedMembers);
			view.setLayoutParams(layoutParams);
			return new MemberCheckBoxViewHolder(view);
		} else {
			return super.onCreateViewHolder(parent, viewType);
		}
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
		Object item = items.get(position);

		// Only a checkbox holder paired with a member item is bound here; any other combination,
		// such as the header string, falls through to the base adapter.
		if (viewHolder instanceof MemberCheckBoxViewHolder && item instanceof MembersResponse) {
			MembersResponse member = (MembersResponse) item;
			((MemberCheckBoxViewHolder) viewHolder).view.setMember(member);
		} else {
			super.onBindViewHolder(viewHolder, position);
		}
	}

	private static final class MemberCheckBoxViewHolder extends RecyclerView.ViewHolder {
		private final MemberCheckBoxView view;

		private MemberCheckBoxViewHolder(MemberCheckBoxView view) {
			super(view);
			this.view = view;
		}
	}
}
