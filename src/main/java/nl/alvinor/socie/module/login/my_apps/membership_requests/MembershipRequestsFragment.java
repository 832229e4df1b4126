/*
 * Lists the current user's requests to join communities. onViewCreated sets up the toolbar, list
 * and empty-state view, then starts the first load. loadInviteRequests fetches the requests
 * through VolleyFeedLoader, and the listener swaps them into the adapter and toggles the empty
 * state and loading view. MembershipRequestView calls loadInviteRequests again after a cancel.
 */
package nl.alvinor.socie.module.login.my_apps.membership_requests;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.invites.InviteRequestResponse;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.VerticalLayoutManager;

public class MembershipRequestsFragment extends Fragment {

    private NoResultsView noResultsView;
    private View loadingAnimationView;

    private final MembershipRequestsAdapter membershipRequestsAdapter = new MembershipRequestsAdapter();

    public MembershipRequestsFragment() {
        super(R.layout.membership_requests_fragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, getResources().getColor(R.color.white));
        toolbar.setTitle(R.string.groups_member_requests);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new VerticalLayoutManager(getContext()));
        recyclerView.setAdapter(membershipRequestsAdapter);
        recyclerView.addItemDecoration(new SocieDividerDecoration(getContext()));

        noResultsView = view.findViewById(R.id.no_results_view);
        noResultsView.setIcon(R.string.fa_inbox_out);
        noResultsView.setText(R.string.user_invite_no_requests);

        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        // Loading starts only after loadingAnimationView has been found, because
        // loadInviteRequests shows it right away.
        loadInviteRequests();

        ContextHelper.updateBottomNavigationVisiblity(getContext(), true);
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);

        ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment);
        ContextHelper.updateBottomNavigationVisiblity(getContext(), isPrimaryNavigationFragment);
    }

    /**
     * Public so rows can trigger a reload; it must run after onViewCreated, since it uses
     * loadingAnimationView set there. Each call issues a new request, and overlapping responses
     * apply in the order they arrive.
     */
    public void loadInviteRequests() {
        (new VolleyFeedLoader(new OnInviteRequestsListener(), getContext())).getMeInviteRequests();

        loadingAnimationView.setVisibility(View.VISIBLE);
    }

    private class OnInviteRequestsListener extends VolleyFeedLoader.SocieVolleyFeedListener<InviteRequestResponse[]> {
        @Override
        public void onResponse(InviteRequestResponse... inviteRequests) {

            // Replaces the whole list, so a reload after a cancel drops the withdrawn request if
            // the server no longer returns it.
            membershipRequestsAdapter.setMembershipRequests(inviteRequests);

            // Example: zero requests shows the no-results view over the empty list; three requests
            // hide it.
            if (inviteRequests.length == 0) {
                noResultsView.setVisibility(View.VISIBLE);
            }
            else {
                noResultsView.setVisibility(View.GONE);
            }

            loadingAnimationView.setVisibility(View.GONE);
        }

        @Override
        public void onRequestFailed(int responseCode, ErrorMessage errorMessage) {
            super.onRequestFailed(responseCode, errorMessage);

            // Calling onResponse with no arguments passes an empty array, so a failed load clears
            // the list, shows the no-results view and hides the loader.
            onResponse();
        }
    }
}
