/*
 * Lists a given set of members as checkbox rows for reviewing the selection. Each row is a
 * MemberCheckBoxView built without a group and with the selectedMembers list supplied by the
 * caller, so all rows share that one list. The members list supplies both the rows and their
 * count.
 */
package nl.alvinor.socie.module.groups.invite_members;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.alvinor.socie.model.MembersResponse;

public class InviteSelectedMembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final List<MembersResponse> members;
	private final List<MembersResponse> selectedMembers;

	public InviteSelectedMembersAdapter(List<MembersResponse> members, List<MembersResponse> selectedMembers) {
		this.members = members;
		this.selectedMembers = selectedMembers;
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int itemType) {
		// Every item uses the same row type, so itemType is ignored.
		MemberCheckBoxView view = new MemberCheckBoxView(viewGroup.getContext(), null, selectedMembers);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new MemberCheckBoxViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
		MembersResponse member = members.get(i);
		if (viewHolder instanceof MemberCheckBoxViewHolder) {
			((MemberCheckBoxViewHolder) viewHolder).view.setMember(member);
		}
	}

	@Override
	public int getItemCount() {
		// The row count follows members; selectedMembers only feeds the checkbox rows.
		return members.size();
	}

	private static final class MemberCheckBoxViewHolder extends RecyclerView.ViewHolder {
		private final MemberCheckBoxView view;

		private MemberCheckBoxViewHolder(MemberCheckBoxView view) {
			super(view);
			this.view = view;
		}
	}
}
