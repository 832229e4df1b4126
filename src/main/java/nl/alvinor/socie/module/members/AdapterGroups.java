/*
 * Shows groups under section headers, with header Strings and group responses kept in the shared
 * items list. setGroups adds a header before the first group and before each group whose section
 * differs from the previous one. The fast scroller labels a group by the first ASCII letter or
 * digit of its name. Group rows have view type 2 and a height of 220; headers keep the base type
 * and height.
 */
package nl.alvinor.socie.module.members;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.model.MembersModuleGroupResponse;

public class AdapterGroups extends AbstractAdapterMembers {
	private static final int VIEW_TYPE_GROUP = 2;
	private static final int VIEW_TYPE_GROUP_HEIGHT = 220;

	private static final class WidgetGroupViewHolder extends RecyclerView.ViewHolder {
		private final WidgetGroup widget;

		private WidgetGroupViewHolder(WidgetGroup widget) {
			super(widget);
			this.widget = widget;
		}
	}

	/**
	 * Headers only mark changes between neighbours, so input that is not grouped by section
	 * repeats headers. For example, sections "A","a","B" give ["A", g1, g2, "B", g3], because the
	 * section comparison ignores case.
	 */
	public void setGroups(MembersModuleGroupResponse... groupResponses) {
		items.clear();

		for (MembersModuleGroupResponse groupResponse : groupResponses) {
			MembersModuleGroupResponse previousGroupResponse = null;
			// Once the list is non-empty its last entry is always a group, since each header is
			// followed right away by its group.
			if (!items.isEmpty()) {
				final Object previousItem = items.get(items.size() - 1);
				if (previousItem instanceof MembersModuleGroupResponse) {
					previousGroupResponse = (MembersModuleGroupResponse) previousItem;
				}
			}

			final String section = groupResponse.section;

			if (items.isEmpty() || previousGroupResponse != null && !previousGroupResponse.section.equalsIgnoreCase(section)) {
				// new section, add its header to the list
				items.add(section);
			}
			// The group itself always follows any header.
			items.add(groupResponse);
		}

		notifyDataSetChanged();
	}

	/**
	 * For example, "#team x" becomes "teamx", which gives "T"; a name with no ASCII letters or
	 * digits gives "".
	 */
	private static String getFirstAlphaNumeric(String str) {
		str = AdapterGroups.getAlphaNumeric(str);
		if (str.isEmpty() || !Character.isLetterOrDigit(str.charAt(0))) {
			return "";
		} else {
			return str.substring(0, 1).toUpperCase();
		}
	}

	private static String getAlphaNumeric(String str) {
		return str.replaceAll("[^A-Za-z0-9]", "");
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
		if (viewType == VIEW_TYPE_GROUP) {
			final RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			final WidgetGroup widget = new WidgetGroup(viewGroup.getContext());
			widget.setLayoutParams(layoutParams);
			return new WidgetGroupViewHolder(widget);
		}
		return super.onCreateViewHolder(viewGroup, viewType);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
		final Object item = items.get(position);

		if (viewHolder instanceof WidgetGroupViewHolder && item instanceof MembersModuleGroupResponse) {
			final WidgetGroupViewHolder widgetGroupViewHolder = (WidgetGroupViewHolder) viewHolder;
			final MembersModuleGroupResponse value = (MembersModuleGroupResponse) items.get(position);

			widgetGroupViewHolder.widget.setGroup(value.appendedGroup);
		} else {
			super.onBindViewHolder(viewHolder, position);
		}
	}

	@Override
	public int getItemViewType(int position) {
		if (items.get(position) instanceof MembersModuleGroupResponse) {
			return VIEW_TYPE_GROUP;
		}
		return super.getItemViewType(position);
	}

	@NonNull
	@Override
	public String getSectionName(int position) {
		final Object item = items.get(position);

		if (item instanceof MembersModuleGroupResponse) {
			final MembersModuleGroupResponse value = (MembersModuleGroupResponse) item;
			if (value.appendedGroup != null) {
				// Groups without an appended group fall through to the base label, their toString.
				return getFirstAlphaNumeric(value.appendedGroup.name);
			}
		}
		return super.getSectionName(position);
	}

	@Override
	public int getViewTypeHeight(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int viewType) {
		if (viewType == VIEW_TYPE_GROUP) {
			return VIEW_TYPE_GROUP_HEIGHT;
		}
		return super.getViewTypeHeight(recyclerView, viewHolder, viewType);
	}
}
