/*
 * A full-screen bottom sheet that lists the user's groups so they can pick which groups may see
 * their profile. The groups response travels in the arguments bundle and is read in onViewCreated,
 * after which the toolbar and then the list are set up. The privacy object being edited goes
 * straight to the adapter, and the group rows change it in place. The done button only closes the
 * sheet, so the selection stays in that shared object rather than being returned.
 */
package nl.alvinor.socie.module.account.privacy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.CommunityEditableMembershipPrivacy;
import nl.alvinor.socie.model.groups.MyGroupsResponse;
import nl.alvinor.socie.module.members.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.widget.BottomSheetToolbar;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class SelectGroupsFragment extends AbstractBottomSheetFullScreen {
    private MyGroupsResponse myGroups;

    /**
     * Created together with the fragment, so setMembershipPrivacy can be called before the sheet
     * is shown and its rows are made.
     */
    private final SelectGroupsAdapter selectGroupsAdapter = new SelectGroupsAdapter();

    /**
     * The response may be null, which leads to an empty list.
     */
    public static SelectGroupsFragment newInstance(@Nullable MyGroupsResponse myGroups) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("my_groups", myGroups);

        SelectGroupsFragment myGroupsFragment = new SelectGroupsFragment();
        myGroupsFragment.setArguments(arguments);

        return myGroupsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.select_groups_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            // Unlike the groups, the privacy object is not stored in the arguments, so it exists
            // only in the adapter of this instance.
            myGroups = (MyGroupsResponse) getArguments().getSerializable("my_groups");
        }

        initToolbar();
        initRecyclerView();
    }

    public void setMembershipPrivacy(CommunityEditableMembershipPrivacy membershipPrivacy) {
        selectGroupsAdapter.setMembershipPrivacy(membershipPrivacy);
    }

    private void initToolbar() {
        final BottomSheetToolbar toolbar = requireView().findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.user_memberships_select_groups);
        toolbar.setLeftVisibility(false);
        toolbar.setRightText(R.string.common_done);
        toolbar.setRightOnClickListener(view -> dismiss());
    }

    private void initRecyclerView() {
        selectGroupsAdapter.setMyGroups(myGroups);

        // Dividers are drawn between two rows of the same type, such as two consecutive groups.
        // Extra spacing is added only where a group row is followed by a title row, which
        // separates the sections.
        RecyclerView.ItemDecoration dividerDecoration = new SocieDividerDecoration(getContext(), getResources().getDimensionPixelSize(R.dimen.spacing_three_quarter)) {
            @Override
            protected boolean isDrawableVisible(int layoutType, int nextLayoutType) {
                return layoutType == nextLayoutType;
            }

            @Override
            protected boolean isSpacingVisible(int layoutType, int nextLayoutType) {
                return layoutType == SelectGroupsAdapter.SELECT_GROUP_VIEW_TYPE && nextLayoutType == SelectGroupsAdapter.TEXT_VIEW_TYPE;
            }
        };

        final RecyclerView recyclerView = requireView().findViewById(R.id.my_groups_recycler_view);
        recyclerView.setLayoutManager(new RecyclerScrollLayoutManager(getContext()));
        recyclerView.setAdapter(selectGroupsAdapter);
        recyclerView.addItemDecoration(dividerDecoration);
    }
}
