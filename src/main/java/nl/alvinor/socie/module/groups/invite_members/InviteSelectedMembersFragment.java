/*
 * Shows the members picked on the previous invite screen as a checkable list and lets the user
 * narrow that pick before going back. The argument list "members" fills the rows, and
 * selectedMembers, a separate list copied from it, holds the current selection. Both go to the
 * adapter. When a MemberCheckBoxView is hosted here, it calls updateView after each toggle.
 * updateView refreshes the count in the toolbar title and hands the selection to the back stack
 * entry below, so going back carries the changed pick along.
 */
package nl.alvinor.socie.module.groups.invite_members;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.MembersResponse;
import nl.alvinor.socie.widget.BottomSheetToolbar;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class InviteSelectedMembersFragment extends Fragment {

    private InviteSelectedMembersAdapter adapter;
    private BottomSheetToolbar toolbar;
    /**
     * Starts as every passed member, so all begin selected. It is a different list from the one
     * the rows are built from, so unchecking removes only the selection entry and the row stays to
     * be checked again.
     */
    private final List<MembersResponse> selectedMembers = new ArrayList<>();
    private AppendedGroup group;

    public InviteSelectedMembersFragment() {
        super(R.layout.invite_selected_members_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        group = (AppendedGroup) requireArguments().getSerializable("group");
        ArrayList<MembersResponse> members = (ArrayList<MembersResponse>) requireArguments().getSerializable("members");
        selectedMembers.addAll(members);
        // The adapter gets the full list for its rows and the mutable selection to share with
        // them.
        adapter = new InviteSelectedMembersAdapter(members, selectedMembers);

        // Order matters here. updateView writes to the toolbar, so initToolbar must run first, and
        // the adapter must exist before initRecyclerView attaches it.
        initToolbar();
        initRecyclerView();
        updateView();
    }

    private void initToolbar() {
        // The toolbar background follows the group's color, with a text color from ColorHelper to
        // contrast with it.
        int color = GroupHelper.getColor(getContext(), group);
        toolbar = requireView().findViewById(R.id.toolbar);
        toolbar.setBackgrounColor(color);
        toolbar.setTextColor(ColorHelper.getForegroundColor(getContext(), color));
        toolbar.setLeftTypeface(ResourcesCompat.getFont(toolbar.getContext(), R.font.fontawesome_solid));
        toolbar.setLeftText(R.string.fa_chevron_left);
        toolbar.setLeftOnClickListener(view -> Navigation.findNavController(requireView()).navigateUp());
        toolbar.setRightVisibility(false);
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = requireView().findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SocieDividerDecoration(getContext()));
    }

    public void updateView() {
        // The title shows the current selection size; for example, three members left checked
        // gives the count 3.
        toolbar.setTitleText(getString(R.string.groups_selected_members_count, String.valueOf(selectedMembers.size())));

        // This is null when this screen is the first on the back stack; then the selection is only
        // shown, not passed back.
        NavBackStackEntry previousBackStackEntry = Navigation.findNavController(requireView()).getPreviousBackStackEntry();

        if (previousBackStackEntry != null) {
            previousBackStackEntry.getSavedStateHandle().set("selected_members", selectedMembers);
        }
    }
}
