/*
 * Bottom sheet that lists groups in which the user can add a moment for a module. The constructor
 * sets the content, forces the sheet fully expanded, then starts an asynchronous load; its first
 * updateView call runs while the list is still empty and adds nothing. When the loader responds,
 * the listener hides the loading view, replaces the list and calls updateView, which adds one
 * WidgetGroup per group. Tapping a group closes this sheet and opens the add-moment sheet for that
 * group's moments module.
 */
package nl.alvinor.socie.module.groups;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.GroupModuleResponse;
import nl.alvinor.socie.model.ModuleType;
import nl.alvinor.socie.module.members.WidgetGroup;
import nl.alvinor.socie.module.sharemoment.AddMomentBottomSheet;

public class SelectGroupDialog extends BottomSheetDialog {

    private final String moduleId;
    private final Collection<AppendedGroup> groups = new ArrayList<>();

    public SelectGroupDialog(@NonNull Context context, String moduleId) {
        super(context, R.style.Redesign2020_BottomSheetDialogTheme);

        setContentView(R.layout.select_group_dialog);
        // Skipping the collapsed state means a swipe down dismisses the sheet instead of stopping
        // halfway.
        getBehavior().setSkipCollapsed(true);
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        this.moduleId = moduleId;

        findViewById(R.id.cancel_button).setOnClickListener(view -> dismiss());

        loadGroups();
        updateView();
    }

    private void loadGroups() {
        VolleyFeedLoader feedLoader = new VolleyFeedLoader(new OnGroupsLoadedListener(), getContext());
        // The module id and the "MOMENTS" key go to the loader; results arrive on
        // OnGroupsLoadedListener.
        feedLoader.getInteractiveGroups(moduleId, "MOMENTS");
    }

    private void updateView() {
        ViewGroup groupsViewGroup = findViewById(R.id.groups_view_group);
        // If the container is not in the layout, nothing is added.
        if (groupsViewGroup == null) {
            return;
        }
        for (AppendedGroup group : groups) {
            WidgetGroup widgetGroup = new WidgetGroup(getContext());
            widgetGroup.setGroup(group);
            widgetGroup.setOnClickListener((view) -> {
                // Without a fragment manager from the context, or without a moments module on the
                // group, the tap does nothing and this sheet stays open.
                FragmentManager fm = ContextHelper.getFragmentManager(getContext());
                if (fm == null) {
                    return;
                }
                GroupModuleResponse module = GroupHelper.getModule(group, ModuleType.MOMENTS);
                if (module == null) {
                    return;
                }
                // This sheet is dismissed before the add-moment sheet is shown for the module's
                // _id and the tapped group.
                dismiss();
                AddMomentBottomSheet addMomentBottomSheet = AddMomentBottomSheet.newInstanceGroupsModule(module._id, group);
                addMomentBottomSheet.show(fm, "ADD_MOMENT");
            });
            groupsViewGroup.addView(widgetGroup);
        }
    }

    private class OnGroupsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<AppendedGroup[]> {
        @Override
        public void onResponse(AppendedGroup... groups) {
            View loadingView = findViewById(R.id.loading_animation_view_group);
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            // Cleared first so the list holds only the latest response's groups.
            SelectGroupDialog.this.groups.clear();
            SelectGroupDialog.this.groups.addAll(Arrays.asList(groups));
            updateView();
        }
    }
}
