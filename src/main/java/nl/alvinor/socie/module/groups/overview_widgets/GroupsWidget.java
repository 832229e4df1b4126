/*
 * Shows the groups from a GroupsWidgetResponse as a horizontal, spaced list inside the
 * OverviewWidget frame, whose recyclerView the constructor reconfigures. setWidget passes the
 * response to the superclass, then gives its groups array to a MyGroupsAdapter that lives as long
 * as the widget.
 */
package nl.alvinor.socie.module.groups.overview_widgets;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.GroupsWidgetResponse;
import nl.alvinor.socie.module.groups.MyGroupsAdapter;
import nl.alvinor.socie.module.overview.OverviewWidget;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class GroupsWidget extends OverviewWidget {

    private final MyGroupsAdapter adapter = new MyGroupsAdapter();

    public GroupsWidget(Context context) {
        this(context, null);
    }

    public GroupsWidget(Context context, RecyclerView.RecycledViewPool recycledViewPool) {
        super(context, recycledViewPool);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
        SocieDividerDecoration societDividerDecoration = new SocieDividerDecoration(spacing);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The same spacing pads the list at top and bottom and is passed to the divider
        // decoration.
        recyclerView.setPadding(0, spacing, 0, spacing);
        recyclerView.setRecycledViewPool(recycledViewPool);
        // removeItemDecorationAt throws when index 0 is empty, so this relies on the superclass
        // having added a decoration, which the spacing divider then replaces.
        recyclerView.removeItemDecorationAt(0);
        recyclerView.addItemDecoration(societDividerDecoration);
    }

    public void setWidget(GroupsWidgetResponse widget) {
        super.setWidget(widget);
        // A null response or a null groups array leaves the adapter showing its previous groups.
        if (widget != null && widget.groups != null) {
            adapter.setGroups(Arrays.asList(widget.groups));
        }
    }

}
