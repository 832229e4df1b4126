/*
 * Shows primary groups in a horizontal list followed by one add tile. The constructor wires a
 * PrimaryGroupsAdapter to the inflated layout's recycler_view. setWidget rebuilds the whole item
 * list from the response each time it is called.
 */
package nl.alvinor.socie.module.groups.overview_widgets;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.PrimaryGroupsWidgetResponse;

public class PrimaryGroupsWidget extends FrameLayout {

    private final PrimaryGroupsAdapter adapter = new PrimaryGroupsAdapter();

    public PrimaryGroupsWidget(Context context) {
        super(context);
        inflate(context, R.layout.primary_groups_widget, this);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    public void setWidget(PrimaryGroupsWidgetResponse widget) {
        // A null response or a null groups array leaves the previous items in place, including the
        // add tile.
        if (widget != null && widget.groups != null) {

            PrimaryGroupsButton button = new PrimaryGroupsButton();
            button.text = getContext().getString(R.string.common_add);
            button.icon = getContext().getString(R.string.fa_plus);
            // Tapping the add tile opens the discover groups screen.
            button.onClickListener = view -> NavigationHelper.navigate(getContext(), R.id.discover_groups_fragment);

            Collection<PrimaryGroupsButton> buttons = new ArrayList<>();
            buttons.add(button);

            // Groups come first and the add tile last, because setItems appends buttons after
            // groups.
            adapter.setItems(Arrays.asList(widget.groups), buttons);

        }
    }

}
