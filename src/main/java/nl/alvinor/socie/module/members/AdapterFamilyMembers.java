/*
 * Shows a list of AppendedMembership entries, each drawn by a WidgetFamilyMember. setMemberships
 * replaces the whole list and redraws it. Each row takes its width from its content and fills the
 * parent's height.
 */
package nl.alvinor.socie.module.members;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import nl.alvinor.socie.model.AppendedMembership;

public class AdapterFamilyMembers extends RecyclerView.Adapter<AdapterFamilyMembers.WidgetFamilyMemberViewHolder> {
	static class WidgetFamilyMemberViewHolder extends RecyclerView.ViewHolder {
		private final WidgetFamilyMember widget;

		public WidgetFamilyMemberViewHolder(WidgetFamilyMember widget) {
			super(widget);
			this.widget = widget;
		}
	}

	/**
	 * The adapter's own copy of the entries, so later changes to the caller's array do not reach
	 * it.
	 */
	private final ArrayList<AppendedMembership> memberships = new ArrayList<>();

	/**
	 * Clears and refills the list before notifyDataSetChanged; an empty array leaves an empty
	 * list.
	 */
	public void setMemberships(AppendedMembership[] memberships) {
		this.memberships.clear();
		this.memberships.addAll(Arrays.asList(memberships));
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public WidgetFamilyMemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		final RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		final WidgetFamilyMember widget = new WidgetFamilyMember(parent.getContext());
		widget.setLayoutParams(layoutParams);
		return new WidgetFamilyMemberViewHolder(widget);
	}

	@Override
	public void onBindViewHolder(@NonNull WidgetFamilyMemberViewHolder holder, int position) {
		final AppendedMembership membership = memberships.get(position);
		holder.widget.setMembership(membership);
	}

	@Override
	public int getItemCount() {
		return memberships.size();
	}
}
