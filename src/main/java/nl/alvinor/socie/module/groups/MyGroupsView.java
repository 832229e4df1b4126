/*
 * Builds the block that shows the user's groups: an inflated layout with two navigation buttons,
 * an invite badge and a horizontal list of groups. The constructor inflates the layout before
 * anything else, so the findViewById calls in initButtons and initMyGroupsRecyclerView can find
 * their views. After construction, setGroups forwards data to the adapter and setMyInvites toggles
 * the badge. The adapter is created along with this view and is attached to the list once, at
 * construction.
 */
package nl.alvinor.socie.module.groups;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class MyGroupsView extends FrameLayout {

    private final MyGroupsAdapter myGroupsAdapter = new MyGroupsAdapter();

    public MyGroupsView(Context context) {
        super(context);
        inflate(context, R.layout.my_groups_view, this);
        initButtons();
        initMyGroupsRecyclerView();
    }

    private void initButtons() {
        // Both button icons are tinted with this one color.
        int txtBlue = getResources().getColor(R.color.txtBlue);

        TextDrawable myGroupsIcon = FontAwesomeHelper.getDrawable(getContext(), R.string.fa_users);
        myGroupsIcon.setColor(txtBlue);

        Button myGroupsButton = findViewById(R.id.my_groups_button);
        myGroupsButton.setOnClickListener(new OnMyGroupsClickListener());

        //noinspection ConstantConditions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Relative (start/end) compound drawables exist only from API 17, so on older devices
            // the button shows no icon.
            myGroupsButton.setCompoundDrawablesRelativeWithIntrinsicBounds(myGroupsIcon, null, null, null);
        }

        Button discoverButton = findViewById(R.id.discover_button);
        // Goes to the discover-groups destination using this view's context.
        discoverButton.setOnClickListener(v -> NavigationHelper.navigate(getContext(), R.id.discover_groups_fragment));

        //noinspection ConstantConditions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Unlike the groups icon, this one is only built when it can actually be shown.
            TextDrawable discoverIcon = FontAwesomeHelper.getDrawable(getContext(), R.string.fa_compass);
            discoverIcon.setColor(txtBlue);
            discoverButton.setCompoundDrawablesRelativeWithIntrinsicBounds(discoverIcon, null, null, null);
        }
    }

    private void initMyGroupsRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // Horizontal, so groups scroll sideways, matching the wrap_content item width the adapter
        // sets.
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);

        // The spacing dimension, in pixels, sets the gap the decoration leaves between items.
        int decorationHeight = getResources().getDimensionPixelSize(R.dimen.spacing);
        SocieDividerDecoration dividerItemDecoration = new SocieDividerDecoration(decorationHeight);

        RecyclerView myGroupsRecyclerView = findViewById(R.id.my_groups_recycler_view);
        myGroupsRecyclerView.setLayoutManager(linearLayoutManager);
        myGroupsRecyclerView.setAdapter(myGroupsAdapter);
        myGroupsRecyclerView.addItemDecoration(dividerItemDecoration);
    }

    public void setGroups(Collection<AppendedGroup> appendedGroups) {
        myGroupsAdapter.setGroups(appendedGroups);
    }

    public void setMyInvites(Collection<AppendedGroup> myInvites) {
        View badgeView = findViewById(R.id.my_groups_badge_view);
        // Only emptiness matters here; the number and contents of the invites are not used.
        if (myInvites.isEmpty()) {
            badgeView.setVisibility(GONE);
        } else {
            badgeView.setVisibility(VISIBLE);
        }
    }

    /**
     * Static, so it holds no reference to this view; it takes the context from the clicked view
     * instead.
     */
    private static class OnMyGroupsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            NavigationHelper.navigate(view.getContext(), R.id.my_groups_fragment);
        }
    }
}
