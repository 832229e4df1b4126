/*
 * Shows a module's overview screen as a list of widgets and a floating action button. The widgets
 * come from the DataController cache when it has them, and otherwise from VolleyFeedLoader.
 * Swipe-to-refresh, an activity result, or a window focus change after the module was flagged for
 * update each start a new load. Each response replaces the stored array, and updateWidgets then
 * rebuilds the adapter list from it. That rebuild drops sponsors when there is no advertisement,
 * turns an action menu into the button, and inserts at most one locally made promotion widget.
 * Promotion timing is driven by timestamps in the default shared preferences.
 */
package nl.alvinor.socie.module.overview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.ActionMenuWidgetResponse;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.EventsNowWidgetResponse;
import nl.alvinor.socie.model.EventsRegisterWidgetResponse;
import nl.alvinor.socie.model.ImageWidgetResponse;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.MessageWidgetResponse;
import nl.alvinor.socie.model.OverviewWidgetResponse;
import nl.alvinor.socie.model.SponsorWidgetResponse;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;

import org.joda.time.DateTime;

public class OverviewFragment extends Fragment {

	/**
	 * Number of off-screen widget views kept without rebinding.
	 */
	private static final int RECYCLER_VIEW_ITEM_VIEW_CACHE_SIZE = 20;

	private nl.alvinor.socie.model.Module module;
	/**
	 * Latest widget array. Null means nothing has loaded yet, which also decides how a failed
	 * request is handled.
	 */
	private OverviewWidgetResponse[] widgets;

	private SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView widgetsRecyclerView;

	private OverviewActionButton floatingActionButton;

	private OverviewDividerDecoration widgetsDividerDecoration;
	private OverviewWidgetsAdapter widgetsAdapter;

	private NoResultsView noResultsView;
	private View loadingAnimationView;

	public OverviewFragment() {
		super(R.layout.overview_fragment);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// requireArguments throws if the fragment has no arguments bundle.
		module = (nl.alvinor.socie.model.Module) requireArguments().getSerializable("module");
		widgets = DataController.getInstance().overviewWidgets;

		swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
		widgetsRecyclerView = view.findViewById(R.id.widgets_recycler_view);
		floatingActionButton = view.findViewById(R.id.floating_action_button);
		noResultsView = view.findViewById(R.id.no_results_view);
		loadingAnimationView = view.findViewById(R.id.loading_animation_view);

		initToolbar();
		setupSwipeRefreshLayout();
		setupWidgetsRecyclerView();

		// removeObjectIdToUpdate is used as the test for a pending update, so a focus change
		// triggers a reload only when this module id is still flagged.
		ViewHelper.addWindowFocusReloadObserver(view, () -> {
			if (DataController.getInstance().removeObjectIdToUpdate(module.get_id())) {
				loadWidgets();
			}
		});

		// setupWidgetsRecyclerView must run before this, because updateWidgets uses the adapter
		// and the decoration it creates.
		if (widgets == null) {
			loadWidgets();
		} else {
			updateWidgets();
			// The loading animation is hidden here only for cached data. Otherwise it stays until
			// the request succeeds or fails.
			loadingAnimationView.setVisibility(View.GONE);
		}

		UtilAnalytics.logScreen(getContext(), "Overview", null, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Overview widgets may have changed.
		loadWidgets();
	}

	private void initToolbar() {
		Toolbar toolbar = requireView().findViewById(R.id.toolbar);
		ToolbarHelper.init(toolbar);

		if (module != null) {
			toolbar.setTitle(module.getName());
		}
	}

	private void setupSwipeRefreshLayout() {
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadWidgets();
			}
		});
	}

	private void setupWidgetsRecyclerView() {
		RecyclerScrollLayoutManager layoutManager = new RecyclerScrollLayoutManager(getContext());
		widgetsRecyclerView.setLayoutManager(layoutManager);

		widgetsAdapter = new OverviewWidgetsAdapter(module.get_id());
		widgetsRecyclerView.setAdapter(widgetsAdapter);

		widgetsDividerDecoration = new OverviewDividerDecoration(getContext());
		widgetsRecyclerView.addItemDecoration(widgetsDividerDecoration);

		widgetsRecyclerView.setHasFixedSize(true);
		widgetsRecyclerView.setItemViewCacheSize(RECYCLER_VIEW_ITEM_VIEW_CACHE_SIZE);
		widgetsRecyclerView.setDrawingCacheEnabled(true);
		widgetsRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

		widgetsRecyclerView.setNestedScrollingEnabled(false);
	}

	/**
	 * Each call makes its own listener and loader, so overlapping refreshes each deliver their own
	 * result.
	 */
	private void loadWidgets() {
		OnWidgetsLoadedListener listener = new OnWidgetsLoadedListener(getContext());
		VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(listener, getContext());
		volleyFeedLoader.getOverviewWidgets(module.get_id());
	}

	private final class OnWidgetsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<OverviewWidgetResponse[]> {

		private OnWidgetsLoadedListener(Context context) {
			super(context);
		}

		@Override
		public void onResponse(OverviewWidgetResponse... widgets) {
			// The varargs array is cloned before it is stored.
			OverviewFragment.this.widgets = widgets.clone();

			updateWidgets();

			swipeRefreshLayout.setRefreshing(false);
			loadingAnimationView.setVisibility(View.GONE);
		}

		@Override
		public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
			// With nothing loaded yet, a failure is treated as an empty response. onResponse()
			// with no arguments stores an empty array, shows the list (a promotion alone may fill
			// it), and ends the spinners.
			if (OverviewFragment.this.widgets == null) {
				this.onResponse();
			} else {
				swipeRefreshLayout.setRefreshing(false);
				loadingAnimationView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Lets other code refresh the visible overview from its stored widgets without a network call.
	 * It gives up unless the context leads to a MainActivity whose selected nav host is added, and
	 * it updates only the first OverviewFragment found there.
	 */
	static void updateWidgets(Context context) {
		Activity activity = Util.getActivityByContext(context);
		if (!(activity instanceof MainActivity)) return;
		MainActivity mainActivity = (MainActivity) activity;
		NavHostFragment selectedFragment = mainActivity.getSelectedFragment();
		if (!selectedFragment.isAdded()) return;
		FragmentManager fragmentManager = selectedFragment.getChildFragmentManager();
		for (Fragment fragment : fragmentManager.getFragments()) {
			if (fragment instanceof OverviewFragment) {
				OverviewFragment overviewFragment = (OverviewFragment) fragment;
				overviewFragment.updateWidgets();
				return;
			}
		}
	}

	private void updateWidgets() {
		// The button and bottom space are reset first, so a list without an action menu clears a
		// button shown before.
		floatingActionButton.setVisibility(View.GONE);
		widgetsDividerDecoration.setAdditionalBottomSpace(0);

		// A detached fragment skips the list rebuild, but the resets above still happen.
		if (getContext() != null) {
			List<OverviewWidgetResponse> widgets = new ArrayList<>();

			// Index for the promotion: just after the last image, events-now, events-register or
			// message widget, or 0 if there is none. E.g. with [image, message, groups], the
			// message sets it to 2, so the promotion goes before groups.
			int firstNonPrimaryPosition = 0;
			if (this.widgets != null) {
				for (OverviewWidgetResponse widget : this.widgets) {
					// An action menu drives the button and never becomes a list item; if there are
					// several, the last one sets the menu.
					if (widget instanceof ActionMenuWidgetResponse) {
						floatingActionButton.setVisibility(View.VISIBLE);
						floatingActionButton.setActionMenu((ActionMenuWidgetResponse) widget);
						updateAdditionalBottomSpaceForFloatingActionButton();
					} else if (widget instanceof SponsorWidgetResponse) {
						if (AdvertisementHelper.hasAdvertisement(module.get_id())) {
							widgets.add(widget);
						}
					} else {
						widgets.add(widget);

						if (widget instanceof ImageWidgetResponse ||
							widget instanceof EventsNowWidgetResponse ||
							widget instanceof EventsRegisterWidgetResponse ||
							widget instanceof MessageWidgetResponse) {
							firstNonPrimaryPosition = widgets.size();
						}
					}
				}
			}

			if (shouldShowPushNotificationWidget()) {
				// At most one promotion is added, chosen in this order of priority.
				widgets.add(firstNonPrimaryPosition, new PushNotificationWidgetResponse());
			} else if (shouldShowAvatarWidget()) {
				widgets.add(firstNonPrimaryPosition, new AvatarWidgetWidgetResponse());
			} else if (shouldShowNotificationSettingsWidget()) {
				widgets.add(firstNonPrimaryPosition, new NotificationSettingsWidgetResponse());
			} else if (shouldShowAppRatingWidget()) {
				widgets.add(firstNonPrimaryPosition, new AppRatingWidgetResponse());
			}

			// This is checked after the promotion is added, so a promotion on its own hides the
			// no-results view.
			if (widgets.isEmpty()) {
				noResultsView.setModule(module);
				noResultsView.setVisibility(View.VISIBLE);
			} else {
				noResultsView.setVisibility(View.GONE);
			}

			widgetsAdapter.setWidgets(widgets);
		}
	}

	// Widget that shows the promotion to enable push notifications.
	private boolean shouldShowPushNotificationWidget() {
		Membership meMembership = DataController.getInstance().getMeMembership();
		if (meMembership != null) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
			// Stored time in milliseconds, keyed by membership id. It is 0 when absent, which lies
			// before any recent cutoff, so a member never prompted counts as due.
			long notificationPrompted = preferences.getLong(meMembership.get_id() + "_notification_prompted", 0);

			// Shown when a notifications module exists, push is off, and the last prompt was more
			// than one month ago.
			return ModuleHelper.hasModuleType("NOTIFICATIONS") &&
				   !meMembership.getPreferences().isPushEnabled() &&
				   new DateTime(notificationPrompted).isBefore(DateTime.now().minusMonths(1));
		}
		return false;
	}

	// Widget that shows the promotion to enable avatar upload.
	private boolean shouldShowAvatarWidget() {
		Membership meMembership = DataController.getInstance().getMeMembership();
		if (meMembership != null) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
			long avatarPrompted = preferences.getLong(meMembership.get_id() + "_avatar_prompted", 0);

			// A member counts as having an avatar if the person has a non-empty photo or image id;
			// a null person counts as none.
			boolean hasAvatar = meMembership.getPerson() != null && (!TextUtils.isEmpty(meMembership.getPerson().getPhoto()) || !TextUtils.isEmpty(meMembership.getPerson().getImage_id()));
			// Only for the "user" role, and only when there is no avatar and no prompt in the past
			// six months.
			return SocieAuthHandler.getInstance().hasRole("user") && !hasAvatar && new DateTime(avatarPrompted).isBefore(DateTime.now().minusMonths(6));
		}
		return false;
	}

	// Widget that shows the promotion to review the notification settings.
	private boolean shouldShowNotificationSettingsWidget() {
		Membership meMembership = DataController.getInstance().getMeMembership();
		if (meMembership != null) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
			long notificationPrompted = preferences.getLong(meMembership.get_id() + "_notification_settings_prompted", 0);

			// Unlike the push promotion, this needs push already on and at least one followable
			// module, with a six-month gap.
			return ModuleHelper.hasModuleType("NOTIFICATIONS") &&
				   meMembership.getPreferences().isPushEnabled() &&
				   !ModuleHelper.getFollowableModules().isEmpty() &&
				   new DateTime(notificationPrompted).isBefore(DateTime.now().minusMonths(6));
		}
		return false;
	}

	// Widget that shows the promotion to rate the app.
	private boolean shouldShowAppRatingWidget() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		DateTime now = DateTime.now();
		long promptLater = preferences.getLong("app_rating_prompt", 0);

		// The first call only records a due time one month ahead and returns false. Later calls
		// return true once that time has passed, e.g. a first check at time T makes the widget due
		// from T plus one month.
		if (promptLater == 0) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong("app_rating_prompt", now.plusMonths(1).getMillis());
			editor.apply();
		} else {
			return new DateTime(promptLater).isBefore(now);
		}

		return false;
	}

	/**
	 * The button's height is not known until layout, so the bottom space is set on the next global
	 * layout pass.
	 */
	private void updateAdditionalBottomSpaceForFloatingActionButton() {
		if (getView() != null) {
			ViewTreeObserver viewTreeObserver = getView().getViewTreeObserver();
			if (viewTreeObserver.isAlive()) {
				viewTreeObserver.addOnGlobalLayoutListener(new UpdateAdditionalBottomSpaceGlobalLayoutListener());
			}
		}
	}

	private class UpdateAdditionalBottomSpaceGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		@Override
		public void onGlobalLayout() {
			if (getView() != null) {
				// The listener removes itself, so the space is computed once per request, on the
				// first layout after it.
				getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

				int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
				// Spacing plus button height lets the last widget scroll above the button.
				widgetsDividerDecoration.setAdditionalBottomSpace(spacing + floatingActionButton.getHeight());
			}
		}
	}

	/* Locally created widget responses for promotions. */

	public static class PushNotificationWidgetResponse extends OverviewWidgetResponse {
		/**
		 * Carries no data of its own; updateWidgets inserts a new instance where this promotion
		 * should appear.
		 */
		private static final long serialVersionUID = 215852079928495828L;
	}

	public static class AvatarWidgetWidgetResponse extends OverviewWidgetResponse {
		private static final long serialVersionUID = 206706008031602304L;
	}

	public static class NotificationSettingsWidgetResponse extends OverviewWidgetResponse {
		private static final long serialVersionUID = 7873210251169781235L;
	}

	public static class AppRatingWidgetResponse extends OverviewWidgetResponse {
		private static final long serialVersionUID = 6710132198200496795L;
	}
}
