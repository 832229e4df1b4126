/*
 * Pager screen listing who responded to an event registration, with one tab per category the
 * registration enables. onViewCreated reads the event name, registration and preferred category
 * from the arguments, shows a single loading page, and requests the memberships of the
 * registration's group. When the request returns or fails, updateGroupMemberships sorts the
 * memberships into present, absent and maybe lists. It then builds one
 * EventPresenceCategoryFragment per enabled category, in that fixed order, and selects the tab
 * matching selected_category.
 */
package nl.alvinor.socie.module.events.presence;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.LoadingFragment;
import nl.alvinor.socie.fragment.ViewPagerFragment;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.model.GroupMembershipResponse;
import nl.alvinor.socie.util.UtilAnalytics;

public class EventPresenceFragment extends ViewPagerFragment {

    private Event.Registration eventRegistration;
    private String eventName;
    private String selectedCategory;
    /**
     * Holds the last response; it stays null until a response or failure arrives.
     */
    private GroupMembershipResponse[] groupMemberships;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            eventName = getArguments().getString("event_name");
            eventRegistration = (Event.Registration) getArguments().getSerializable("event_registration");
            selectedCategory = getArguments().getString("selected_category");
        }

        initToolbar();
        // The loading page is set before the request starts, so the pager has content while
        // waiting.
        initLoadingFragment();
        // If the registration or its group id is missing, no request is made and the loading page
        // stays.
        loadGroupMemberships();

        if (eventRegistration != null) {
            UtilAnalytics.logScreen(getContext(), "Calendar Group", "group_id", eventRegistration.getGroup_id());
        }
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, eventName);
    }

    private void initLoadingFragment() {
        LoadingFragment loadingFragment = new LoadingFragment();

        Collection<Fragment> fragments = new ArrayList<>();
        fragments.add(loadingFragment);

        // A single untitled loading page, using an empty title list.
        setFragments(fragments, Collections.emptyList());
    }

    private void updateGroupMemberships() {
        // The response can arrive after the fragment has lost its context, and getString below
        // needs one, so the update is skipped then.
        if (getContext() == null) {
            return;
        }

        ArrayList<GroupMembershipResponse> present = new ArrayList<>();
        ArrayList<GroupMembershipResponse> absent = new ArrayList<>();
        ArrayList<GroupMembershipResponse> maybe = new ArrayList<>();

        if (groupMemberships != null) {
            for (GroupMembershipResponse groupMembership : groupMemberships) {
                // Memberships with a null category are left out of every tab.
                if (groupMembership.category != null) {
                    switch (groupMembership.category) {
                        case PRESENT:
                            present.add(groupMembership);
                            break;
                        case ABSENT:
                            absent.add(groupMembership);
                            break;
                        case MAYBE:
                            maybe.add(groupMembership);
                            break;
                    }
                }
            }
        }

        Collection<Fragment> fragments = new ArrayList<>();
        Collection<String> titles = new ArrayList<>();
        // Defaults to the first tab when selected_category matches no enabled tab. With present
        // and maybe enabled and "maybe" selected, maybe is the second fragment, so the index is 1.
        int selectedIndex = 0;

        // Without a registration both lists stay empty, so the pager replaces the loading page
        // with no tabs.
        if (eventRegistration != null) {
            if (eventRegistration.isCategoryPresent()) {
                fragments.add(EventPresenceCategoryFragment.newInstance(present));
                titles.add(getString(R.string.event_present));

                if ("PRESENT".equalsIgnoreCase(selectedCategory)) {
                    selectedIndex = fragments.size() - 1;
                }
            }

            if (eventRegistration.isCategoryAbsent()) {
                fragments.add(EventPresenceCategoryFragment.newInstance(absent));
                titles.add(getString(R.string.event_absent));

                if ("ABSENT".equalsIgnoreCase(selectedCategory)) {
                    selectedIndex = fragments.size() - 1;
                }
            }

            if (eventRegistration.isCategoryMaybe()) {
                fragments.add(EventPresenceCategoryFragment.newInstance(maybe));
                titles.add(getString(R.string.event_maybe));

                if ("MAYBE".equalsIgnoreCase(selectedCategory)) {
                    selectedIndex = fragments.size() - 1;
                }
            }
        }

        setFragments(fragments, titles);
        setCurrentItem(selectedIndex);
    }

    private void loadGroupMemberships() {
        if (eventRegistration != null && eventRegistration.getGroup_id() != null) {
            VolleyFeedLoader.SocieVolleyFeedListener<GroupMembershipResponse[]> listener = new VolleyFeedLoader.SocieVolleyFeedListener<GroupMembershipResponse[]>(getContext()) {

                @Override
                public void onResponse(@NonNull GroupMembershipResponse... groupMemberships) {
                    // The array is cloned before it is stored in the field, and
                    // updateGroupMemberships then rebuilds every tab from it.
                    EventPresenceFragment.this.groupMemberships = groupMemberships.clone();
                    updateGroupMemberships();
                }

                @Override
                public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                    // The empty varargs call below passes a zero-length array, so every enabled
                    // tab is built and shows its empty view.
                    super.onRequestFailed(statusCode, errorMessage);
                    // Show the categories without any memberships
                    onResponse();
                }

            };

            VolleyFeedLoader loader = new VolleyFeedLoader(listener, getContext());
            loader.getGroupMemberships(eventRegistration.getGroup_id());
        }
    }

}
