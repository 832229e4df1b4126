/*
 * Shows group memberships in a list built on ExpandableRecyclerViewAdapter, which by default
 * receives a limit of 6 visible members. setGroupMemberships filters the responses before handing
 * them to setItems. Membership rows get their own view type and widget. Every other view type is
 * created and bound by the superclass.
 */
package nl.alvinor.socie.module.members;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import nl.alvinor.socie.model.GroupMembershipResponse;
import nl.alvinor.socie.widget.ExpandableRecyclerViewAdapter;

public class AdapterGroupMemberships extends ExpandableRecyclerViewAdapter {
	private static final int VIEW_TYPE_MEMBERSHIP = 1;
	private static final int MAX_VISIBLE_MEMBERS = 6;

	private static final class WidgetGroupMembershipViewHolder extends RecyclerView.ViewHolder {
		private final WidgetGroupMembership widget;

		private WidgetGroupMembershipViewHolder(WidgetGroupMembership widget) {
			super(widget);
			this.widget = widget;
		}
	}

	public AdapterGroupMemberships() {
		this(MAX_VISIBLE_MEMBERS);
	}

	public AdapterGroupMemberships(int maxVisibleMembers) {
		super(maxVisibleMembers);
	}

	/**
	 * The same filtering as the Iterable overload.
	 */
	public void setGroupMemberships(GroupMembershipResponse... items) {
		setGroupMemberships(Arrays.asList(items));
	}

	/**
	 * Keeps every response that has an appended membership, plus only the first response without
	 * one. For example, [A(m), B(none), C(m), D(none)] gives [A, B, C]: B is kept and clears
	 * hasAppended, C passes on its membership, and D is skipped.
	 */
	public void setGroupMemberships(Iterable<GroupMembershipResponse> items) {
		final Collection<GroupMembershipResponse> list = new ArrayList<>();
		boolean hasAppended = true;
		for (GroupMembershipResponse response : items) {
			if (response.appendedMembership != null || hasAppended) {
				list.add(response);
			} else {
				continue;
			}
			if (response.appendedMembership == null) {
				hasAppended = false;
			}
		}

		this.setItems(list);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
		if (viewType == VIEW_TYPE_MEMBERSHIP) {
			final RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			final WidgetGroupMembership widget = new WidgetGroupMembership(viewGroup.getContext());
			widget.setLayoutParams(layoutParams);
			return new WidgetGroupMembershipViewHolder(widget);
		}
		return super.onCreateViewHolder(viewGroup, viewType);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
		if (viewHolder instanceof WidgetGroupMembershipViewHolder) {
			final WidgetGroupMembershipViewHolder widgetGroupMembershipViewHolder = (WidgetGroupMembershipViewHolder) viewHolder;
			// The item comes from the superclass's item list, which was filled by setItems.
			final GroupMembershipResponse item = (GroupMembershipResponse) getItem(position);
			widgetGroupMembershipViewHolder.widget.setGroupMembership(item);
		} else {
			super.onBindViewHolder(viewHolder, position);
		}
	}

	@Override
	public int getItemViewType(int position) {
		int expandableRecyclerAdapterItemViewType = super.getItemViewType(position);
		// A positive type from the superclass is one of its own rows; any other value marks a
		// membership row.
		if (expandableRecyclerAdapterItemViewType > 0) {
			return expandableRecyclerAdapterItemViewType;
		} else {
			return VIEW_TYPE_MEMBERSHIP;
		}
	}
}
