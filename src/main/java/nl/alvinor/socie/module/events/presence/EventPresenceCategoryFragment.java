/*
 * Shows one presence category: the group memberships passed in through the fragment arguments, or
 * an empty-state view when there are none. newInstance stores the memberships under
 * "group_memberships", and onViewCreated reads them back and hands them to an
 * EventPresenceCategoryAdapter.
 */
package nl.alvinor.socie.module.events.presence;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.GroupMembershipResponse;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.VerticalLayoutManager;

public class EventPresenceCategoryFragment extends Fragment {

    /**
     * The argument must be a Serializable collection of GroupMembershipResponse, such as an
     * ArrayList, because onViewCreated casts it back to a Collection.
     */
    public static EventPresenceCategoryFragment newInstance(Serializable groupMemberships) {
        Bundle args = new Bundle();
        args.putSerializable("group_memberships", groupMemberships);
        EventPresenceCategoryFragment fragment = new EventPresenceCategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passing the layout to the Fragment constructor lets Fragment inflate it, so no onCreateView
     * is needed.
     */
    public EventPresenceCategoryFragment() {
        super(R.layout.event_presence_category_fragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Collection<GroupMembershipResponse> groupMemberships = new ArrayList<>();

        // Without arguments the list stays empty and the empty-state view is shown.
        if (getArguments() != null) {
            groupMemberships.addAll((Collection<GroupMembershipResponse>) getArguments().getSerializable("group_memberships"));
        }

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new VerticalLayoutManager(getContext()));
        recyclerView.setAdapter(new EventPresenceCategoryAdapter(groupMemberships));
        recyclerView.addItemDecoration(new SocieDividerDecoration(getContext()));

        NoResultsView noResultsView = view.findViewById(R.id.no_results_view);
        noResultsView.setIcon("FAS_F0C0");
        // Clearing the text leaves only the icon in the empty-state view.
        noResultsView.setText(null);

        if (groupMemberships.isEmpty()) {
            noResultsView.setVisibility(View.VISIBLE);
        }
        else {
            noResultsView.setVisibility(View.GONE);
        }
    }

}
