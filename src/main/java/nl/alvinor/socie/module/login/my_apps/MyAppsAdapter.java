/*
 * Flattens an array of UserMemberships into one RecyclerView list. Each usable entry becomes a
 * community header row followed by one row per membership, and a footer row may be appended at the
 * end. Items are stored as plain Objects, and getItemViewType derives each row's type from the
 * item's class. The footer is stored as the Integer MY_APPS_FOOTER_VIEW_TYPE, which
 * getItemViewType returns as the type unchanged. While flattening, setUserMemberships also records
 * a map from membership id to community id, so membership rows can be bound with their parent
 * community.
 */
package nl.alvinor.socie.module.login.my_apps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.alvinor.socie.model.nested.UserMemberships;
import nl.alvinor.socie.model.nested.UserMemberships.MembershipsAvailableMembership;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.EmptyViewHolder;

public class MyAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	final static int COMMUNITY_VIEW_TYPE = 1;
	final static int MEMBERSHIP_VIEW_TYPE = 2;
	/**
	 * The footer's view type doubles as its list item, so it must differ from the other two
	 * constants.
	 */
	final static int MY_APPS_FOOTER_VIEW_TYPE = 3;

	private final List<Object> items = new ArrayList<>();
	/**
	 * Only items is cleared on each call, so entries in this map build up across calls, and a
	 * repeated membership id maps to the community seen last.
	 */
	private final HashMap<String, String> communityIdsByMembershipId = new HashMap<>();

	/**
	 * With a null context it returns early, before clearing, so the old list stays. An empty array
	 * clears the list and adds no footer.
	 */
	public void setUserMemberships(Context context, UserMemberships... userMembershipsArray) {
		if (context == null) {
			return;
		}

		items.clear();

		for (UserMemberships userMemberships : userMembershipsArray) {
			// An entry missing its community or its membership list is skipped completely, with no
			// header and no rows.
			if (userMemberships == null || userMemberships.community == null || userMemberships.memberships == null) {
				continue;
			}

			items.add(userMemberships);
			// Membership elements are added as they are, null ones included. A null item gets view
			// type 0 from the superclass and is shown as an EmptyViewHolder.
			items.addAll(userMemberships.memberships);

			for (UserMemberships.MembershipsAvailableMembership membership : userMemberships.memberships) {
				// A row without appendedMembership is still listed but gets no community mapping.
				if (membership == null || membership.appendedMembership == null) {
					continue;
				}

				communityIdsByMembershipId.put(membership.appendedMembership._id, userMemberships.community._id);
			}
		}

		// The footer depends on the array length, not on how many entries survived, so an array
		// holding one null entry still gets a footer unless the app is premium.
		if (userMembershipsArray.length > 0 && ! Util.isPremiumApp(context)) {
			items.add(MY_APPS_FOOTER_VIEW_TYPE);
		}

		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder (@NonNull ViewGroup parent, int viewType) {
		Context context = parent.getContext();

		if (viewType == COMMUNITY_VIEW_TYPE) {
			MyAppsCommunityView view = new MyAppsCommunityView(context);
			return new MyAppsCommunityViewHolder(view);
		} else if (viewType == MEMBERSHIP_VIEW_TYPE) {
			MyAppsMembershipView view = new MyAppsMembershipView(context);
			return new MyAppsMembershipViewHolder(view);
		} else if (viewType == MY_APPS_FOOTER_VIEW_TYPE) {
			MyAppsFooterView view = new MyAppsFooterView(context);
			return new MyAppsFooterViewHolder(view);
		}

		// Any other type, such as 0 for a null item, gets an empty holder.
		return new EmptyViewHolder(context);
	}

	@Override
	public void onBindViewHolder (@NonNull RecyclerView.ViewHolder holder, int position) {
		Object item = getItem(position);

		// Both the holder class and the item class must match; footer and empty holders need no
		// binding.
		if (holder instanceof MyAppsCommunityViewHolder && item instanceof UserMemberships) {
			((MyAppsCommunityViewHolder)holder).view.setCommunity((UserMemberships)item);
		} else if (holder instanceof MyAppsMembershipViewHolder && item instanceof MembershipsAvailableMembership) {
			MembershipsAvailableMembership availableMembership = (MembershipsAvailableMembership)item;

			// Without appendedMembership there is no id to look up, so nothing is bound.
			if (availableMembership.appendedMembership == null) {
				return;
			}

			// The result is null if the membership id was never mapped.
			String communityId = communityIdsByMembershipId.get(availableMembership.appendedMembership._id);
			((MyAppsMembershipViewHolder)holder).view.setMembership(communityId, availableMembership);
		}
	}

	@Override
	public int getItemCount () {
		return items.size();
	}

	@Override
	public int getItemViewType (int position) {
		Object item = getItem(position);

		if (item instanceof UserMemberships) {
			return COMMUNITY_VIEW_TYPE;
		} else if (item instanceof MembershipsAvailableMembership) {
			return MEMBERSHIP_VIEW_TYPE;
		} else if (item instanceof Integer) {
			// The footer item 3 yields view type 3.
			return (int)item;
		}

		// RecyclerView.Adapter's default type is 0, which onCreateViewHolder turns into an
		// EmptyViewHolder.
		return super.getItemViewType(position);
	}

	@Nullable
	private Object getItem (int position) {
		if (position >= 0 && position < items.size()) {
			return items.get(position);
		}

		return null;
	}

	private static final class MyAppsCommunityViewHolder extends RecyclerView.ViewHolder {

		private final MyAppsCommunityView view;

		private MyAppsCommunityViewHolder (@NonNull MyAppsCommunityView itemView) {
			super(itemView);

			this.view = itemView;
		}
	}

	private static final class MyAppsMembershipViewHolder extends RecyclerView.ViewHolder {

		private final MyAppsMembershipView view;

		private MyAppsMembershipViewHolder (@NonNull MyAppsMembershipView itemView) {
			super(itemView);

			this.view = itemView;
		}
	}

	private static final class MyAppsFooterViewHolder extends RecyclerView.ViewHolder {

		private MyAppsFooterViewHolder (@NonNull View itemView) {
			super(itemView);
		}
	}
}
