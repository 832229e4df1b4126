/*
 * Shows one group's timeline of moments: it builds a partial group from the fragment arguments,
 * fetches the full group and the followers of its moments module, then pages moments into a
 * recycler view. Control runs from loadGroup to OnGroupLoadedListener, which rebuilds the toolbar,
 * hands the group to the adapter and starts loadTimeline at offset zero. Scrolling to the last row
 * requests the next page, using the current moment count as the offset. The isLoadingPosts flag is
 * shared between loadTimeline and OnTimelineLoadedListener, so no second moments request starts
 * while one is pending. Swipe refresh and the focus and navigation reload checks all go back
 * through loadGroup.
 */
package nl.alvinor.socie.module.groups.group_timeline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.DialogToast;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.RecyclerViewHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Follower;
import nl.alvinor.socie.model.GroupModuleResponse;
import nl.alvinor.socie.model.GroupResponse;
import nl.alvinor.socie.model.ModuleType;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.module.groups.GroupsMomentsAdapter;
import nl.alvinor.socie.module.groups.invite_members.InviteMembersFragment;
import nl.alvinor.socie.module.sharemoment.AddMomentBottomSheet;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class GroupTimelineFragment extends Fragment {

    /**
     * Created once with the fragment instance, so it is the same adapter each time the view is
     * rebuilt.
     */
    private final GroupTimelineAdapter adapter = new GroupTimelineAdapter();

    /**
     * Starts as a partial object built from the arguments and is replaced wholesale by the server
     * response. If neither argument key is present it stays null, and every loader below returns
     * without doing anything.
     */
    private GroupResponse group;

    private View loadingAnimationViewGroup;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Toolbar toolbar;
    private RecyclerView recyclerView;

    /**
     * Set before a moments request is sent and cleared when it finishes or is skipped, so repeated
     * scroll callbacks do not stack requests.
     */
    private boolean isLoadingPosts;

    public GroupTimelineFragment() {
        super(R.layout.group_timeline_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The "group" argument carries an AppendedGroup, so the toolbar can be coloured and titled
        // before any network call. The "group_id" path leaves appendedGroup null until the
        // response arrives.
        if (requireArguments().containsKey("group")) {
            AppendedGroup appendedGroup = (AppendedGroup) requireArguments().get("group");
            group = new GroupResponse();
            group._id = appendedGroup._id;
            group.appendedGroup = appendedGroup;

        } else if (requireArguments().containsKey("group_id")) {
            group = new GroupResponse();
            group._id = requireArguments().getString("group_id");
        }

        // Must be assigned before initToolbar, which inflates its menu into this toolbar.
        toolbar = requireView().findViewById(R.id.toolbar);
        initToolbar();

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new OnSwipeRefreshListener());

        initRecyclerView();

        loadingAnimationViewGroup = view.findViewById(R.id.loading_animation_view_group);

        // On regaining window focus, the group reloads only when removeObjectIdToUpdate returns
        // true for this group id.
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            if (group != null) {
                if (DataController.getInstance().removeObjectIdToUpdate(group._id)) {
                    loadGroup();
                }
            }
        });

        loadGroup();

        UtilAnalytics.logScreen(getContext(), "GROUP_TIMELINE");
    }

    /**
     * Applies the same reload check when this fragment becomes primary, and recolours the status
     * bar with the group colour in both directions.
     */
    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        if (group != null) {
            if (getActivity() != null && isPrimaryNavigationFragment && DataController.getInstance().removeObjectIdToUpdate(group._id)) {
                loadGroup();
            }

            int groupColor = GroupHelper.getColor(getContext(), group.appendedGroup);
            ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment, groupColor);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1346, RESULT_OK opens the invite-members screen for this group; any
        // other result shows the no-access toast.
        if (requestCode == 1346) {
            if (resultCode == Activity.RESULT_OK) {
                InviteMembersFragment.show(this, group);

            } else {
                ToastHelper.showSocieToast(getContext(), R.string.splashscreen_no_access);
            }
        }
    }

    /**
     * Runs twice: once in onViewCreated with the partial group, and again after each successful
     * group load with the full response. Admins get the manage view. Non-admin members get an
     * overflow menu instead.
     */
    private void initToolbar() {
        if (getContext() == null || group == null){
            return;
        }

        final int groupColor = GroupHelper.getColor(getContext(), group.appendedGroup);

        ManageGroupToolbarView manageGroupToolbarView = requireView().findViewById(R.id.manage_group_toolbar_view);
        manageGroupToolbarView.setGroup(group);


        if (GroupHelper.isCurrentUserAdmin(group)){
            manageGroupToolbarView.setVisibility(View.VISIBLE);
        }else {
            manageGroupToolbarView.setVisibility(View.GONE);
        }

        boolean isCurrentUserAdmin = GroupHelper.isCurrentUserAdmin(group);
        if (!isCurrentUserAdmin && GroupHelper.isCurrentMembershipInGroup(group)) {
            // Cleared first because this method runs again on every reload, and inflateMenu would
            // otherwise add a second copy of the items.
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.group_timeline_menu);

            MenuItem menuShowMore = toolbar.getMenu().findItem(R.id.more_menu_item);
            menuShowMore.setIcon(FontAwesomeHelper.getDrawable(getContext(), R.string.fa_ellipsis_v));
            menuShowMore.setOnMenuItemClickListener(item -> {
                showToolbarMoreMenu();
                return true;
            });
        }

        ToolbarHelper.init(toolbar, groupColor);

        // With only a "group_id" argument, appendedGroup is still null on the first call, so the
        // title is set on the second call.
        if (group != null && group.appendedGroup != null) {
            toolbar.setTitle(GroupHelper.getName(getContext(), group.appendedGroup));
        }
    }

    private void initRecyclerView() {
        RecyclerView.LayoutManager layoutManager = new RecyclerScrollLayoutManager(getContext());
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing_half);
        SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(spacing);

        recyclerView = requireView().findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(dividerDecoration);
        // On any scroll state change, reaching the final adapter row asks for more. For example,
        // with 20 moments loaded this calls loadTimeline(20), which requests the next page after
        // the first 20. isLoadingPosts drops repeat triggers while that request is pending.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                int lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                if (lastVisibleItem >= adapter.getItemCount() - 1) {
                    loadTimeline(adapter.getMomentCount());
                }
            }
        });
    }

    /**
     * Sends two independent requests: one for the group itself, and one for followers of the
     * moments module. The module is looked up on the group held before the new response arrives.
     */
    public void loadGroup() {
        loadingAnimationViewGroup.setVisibility(View.VISIBLE);
        if (group != null) {
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new OnGroupLoadedListener(), getContext());
            volleyFeedLoader.getGroup(group._id);

            GroupModuleResponse momentsModule = GroupHelper.getModule(group.appendedGroup, ModuleType.MOMENTS);
            if (momentsModule != null) {
                VolleyFeedLoader followerGroupMomentsModuleLoader = new VolleyFeedLoader(new OnGroupMomentsModuleFollowersLoadedListener(), getContext());
                followerGroupMomentsModuleLoader.getFollowers("module_id", momentsModule._id, "CONTENT");
            }
        }
    }

    /**
     * The group colour is used only when it is dark; otherwise the primary green is used. The
     * argument flag is then reset, so later reloads do not show the dialog again.
     */
    private void showGroupCreatedSuccessDialog() {
        DialogToast dialog = new DialogToast();
        dialog.init("CHECK", true, getString(R.string.groups_group_created_success));

        if (group != null && group.appendedGroup != null) {
            int color = GroupHelper.getColor(getContext(), group.appendedGroup);
            if (ColorHelper.isDarkColor(color)) {
                dialog.setColor(color);
            } else {
                dialog.setColor(ContextCompat.getColor(requireContext(), R.color.btnPrimaryGreen));
            }
        }

        dialog.show(getChildFragmentManager(), "");

        requireArguments().putBoolean("show_group_created_success", false);
    }

    private void loadTimeline() {
        loadTimeline(0);
    }

    /**
     * An offset of 0 means the list will be replaced; any other offset means results are appended.
     * When there is no moments module, no response will ever arrive, so the flag and both loading
     * indicators are reset here.
     */
    private void loadTimeline(int skip) {
        if (group != null && !isLoadingPosts) {
            isLoadingPosts = true;

            GroupModuleResponse momentsModule = GroupHelper.getModule(group.appendedGroup, ModuleType.MOMENTS);
            if (momentsModule != null) {
                VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new OnTimelineLoadedListener(skip), getContext());
                volleyFeedLoader.getMoments(momentsModule._id, GroupsMomentsAdapter.LIMIT_MOMENTS_PER_REQUEST, skip);
            } else {
                isLoadingPosts = false;
                swipeRefreshLayout.setRefreshing(false);
                loadingAnimationViewGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Offers writing a post and notification settings, plus leaving the group only when canLeave
     * is set. Each option dismisses the sheet before acting.
     */
    private void showToolbarMoreMenu() {
        if (getContext() == null){
            return;
        }

        int errorColor = ContextCompat.getColor(getContext(), R.color.txtRed);

        GenericBottomSheet bottomSheet = new GenericBottomSheet(getContext());

        BottomSheetOption writePostOption = new BottomSheetOption();
        writePostOption.setIcon(requireContext(), R.string.fa_plus);
        writePostOption.setLabel(requireContext(), R.string.moments_write_post);
        writePostOption.setOnClickListener(view -> {
            bottomSheet.dismiss();

            if (group != null) {
                GroupModuleResponse module = GroupHelper.getModule(group.appendedGroup, ModuleType.MOMENTS);
                if (module != null) {
                    AddMomentBottomSheet.newInstanceGroupsModule(module._id, group.appendedGroup).show(getChildFragmentManager(), "ADD_MOMENT");
                }
            }
        });

        BottomSheetOption notificationSettingsOption = new BottomSheetOption();
        notificationSettingsOption.setIcon(getContext(), R.string.fa_bell);
        notificationSettingsOption.setLabel(getContext(), R.string.common_notifications_settings);
        notificationSettingsOption.setOnClickListener(view -> {
            bottomSheet.dismiss();

            if (group != null) {
                Bundle arguments = new Bundle();
                arguments.putSerializable("group", group.appendedGroup);
                NavigationHelper.navigate(getContext(), R.id.group_notification_settings_fragment, arguments);
            }
        });

        BottomSheetOption leaveGroupOption = new BottomSheetOption();
        leaveGroupOption.setIcon(getContext(), R.string.fa_sign_out);
        leaveGroupOption.setLabel(getContext(), R.string.common_group_leave);
        leaveGroupOption.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
        leaveGroupOption.setIconTextColor(errorColor);
        leaveGroupOption.setLabelTextColor(errorColor);
        leaveGroupOption.setOnClickListener(view -> {
            bottomSheet.dismiss();
            if (group != null) {
                // loadGroup is passed as the completion callback, so the screen refetches the
                // group after leaving.
                GroupHelper.leaveGroup(getContext(), group, this::loadGroup);
            }
        });

        List<BottomSheetOption> options = new ArrayList<>();

        options.add(writePostOption);
        options.add(notificationSettingsOption);

        if (group != null && group.appendedGroup.canLeave) {
            options.add(leaveGroupOption);
        }

        bottomSheet.setBottomSheetOptions(options);
        bottomSheet.show();
    }

    /**
     * Delegates to the adapter; the list is not refetched.
     */
    public void removeMoment(String momentId) {
        adapter.removeMoment(momentId);
    }

    /**
     * Handles both success and, through onRequestFailed, failure of the group request.
     */
    private class OnGroupLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<GroupResponse> {

        @Override
        public void onResponse(GroupResponse response) {
            group = response;

            // A null group covers hidden groups and every failed request: it shows a toast and
            // leaves the screen.
            if (group == null) {
                ToastHelper.showSocieToast(getContext(), R.string.members_group_hidden);
                NavigationHelper.navigateUp(getContext());
                return;
            }

            // Groups without a timeline are not shown here: the screen navigates up and reopens
            // the group through GroupHelper.
            if (!group.appendedGroup.showTimeline) {
                NavigationHelper.navigateUp(getContext());
                GroupHelper.openGroup(getContext(), group.appendedGroup);
                return;

            }

            initToolbar();
            adapter.setGroup(group);

            // The timeline always restarts at offset 0 after the group loads, so a swipe refresh
            // replaces the list rather than appending.
            loadTimeline();

            if (requireArguments().getBoolean("show_group_created_success", false)) {
                showGroupCreatedSuccessDialog();
            }
        }

        @Override
        public void onRequestFailed(int status, ErrorMessage message) {
            // Routes every failure into the null path above, so any failed group request closes
            // the screen.
            onResponse(null);
        }
    }

    private class OnGroupMomentsModuleFollowersLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Follower[]> {

        @Override
        public void onResponse(Follower... response) {
            // True when at least one follower is returned.
            adapter.setIsFollowingGroupMomentsModule(response.length > 0);
        }

        @Override
        public void onRequestFailed(int status, ErrorMessage message) {
            super.onRequestFailed(status, message);
            // The empty varargs call yields a zero-length array, so a failure marks the module as
            // not followed.
            onResponse();
        }
    }

    private final class OnTimelineLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Moment[]> {
        private final int skip;

        private OnTimelineLoadedListener(int skip) {
            this.skip = skip;
        }

        @Override
        public void onResponse(Moment... response) {
            List<Moment> feedItems = Arrays.asList(response);
            // Offset 0 replaces the list. setMoments returns whether to scroll, and if so the list
            // jumps to position 1.
            if (skip == 0) {
                boolean showNewPosts = adapter.setMoments(feedItems);
                if (showNewPosts) {
                    RecyclerViewHelper.scrollTo(recyclerView, 1);
                }

            } else {
                adapter.addMoments(feedItems);
            }

            // Indicators and the flag are reset only after the adapter is updated, so a scroll can
            // trigger the next page.
            swipeRefreshLayout.setRefreshing(false);
            loadingAnimationViewGroup.setVisibility(View.GONE);
            isLoadingPosts = false;
        }

        @Override
        public void onRequestFailed(int status, ErrorMessage message) {
            super.onRequestFailed(status, message);
            // A failure is treated as an empty page: with offset 0, an empty list goes to
            // setMoments; otherwise nothing is appended. Either way the flag is cleared, so a
            // later scroll can retry.
            onResponse();
        }
    }

    /**
     * A refresh reloads the whole group, which in turn reloads the timeline from offset 0.
     */
    private class OnSwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            loadGroup();
        }
    }
}
