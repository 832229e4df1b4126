/*
 * Draws the header of a group of tennis court locations, showing the group image, the group name
 * and a chevron. Tapping it flips the collapsed state and stores the set of hidden group names in
 * default SharedPreferences under a key per membership. It then tells TennisCourtsFragment to show
 * or hide the group and redraws the header. setLocationGroup must run before setIsCollapsed or any
 * tap, because updateView reads locationGroup.
 */
package nl.alvinor.socie.module.allunited.courts.tennis_courts;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashSet;
import java.util.Set;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.Membership;

public class LocationGroupView extends FrameLayout implements View.OnClickListener {

    private LocationGroup locationGroup;
    /**
     * False by default; the owner can set the stored state through setIsCollapsed.
     */
    private boolean isCollapsed;

    private final SimpleDraweeView groupImageView;
    private final TextView groupNameTextView;
    private final TextView collapseButton;

    public LocationGroupView(Context context) {
        super(context);
        inflate(context, R.layout.location_group_view, this);

        setOnClickListener(this);

        groupImageView = findViewById(R.id.group_image_view);
        groupNameTextView = findViewById(R.id.group_name_text_view);
        collapseButton = findViewById(R.id.collapse_button);
    }

    @Override
    public void onClick(View view) {
        Fragment fragment = FragmentManager.findFragment(this);
        // Outside a TennisCourtsFragment a tap does nothing, and the collapsed state stays
        // unchanged.
        if (fragment instanceof TennisCourtsFragment) {
            isCollapsed = !isCollapsed;

            // Without a membership the toggle still applies on screen but is not persisted.
            Membership membership = DataController.getInstance().getMeMembership();
            if (membership != null) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
                // The stored set is copied because the set returned by getStringSet must not be
                // modified. The membership id suffix gives each membership its own hidden list.
                Set<String> groupNames = new HashSet<>(sharedPref.getStringSet("HIDDEN_TENNIS_COURTS_GROUP_NAMES" + membership.get_id(), new HashSet<>()));
                if (isCollapsed) {
                    // Entries are keyed by group name rather than code, so groups that share a
                    // name share one hidden state.
                    groupNames.add(locationGroup.groupName);
                } else {
                    groupNames.remove(locationGroup.groupName);
                }
                sharedPref.edit().putStringSet("HIDDEN_TENNIS_COURTS_GROUP_NAMES" + membership.get_id(), groupNames).apply();
            }

            ((TennisCourtsFragment) fragment).setGroupVisibility(locationGroup.groupName, isCollapsed);
            updateView();
        }
    }

    public void setLocationGroup(LocationGroup locationGroup) {
        this.locationGroup = locationGroup;
        updateView();
    }

    public void setIsCollapsed(boolean isCollapsed) {
        this.isCollapsed = isCollapsed;
        updateView();
    }

    private void updateView() {
        groupImageView.setImageURI(locationGroup.groupImageUrl);
        groupNameTextView.setText(locationGroup.groupName);

        // A right chevron marks a collapsed group and a down chevron marks an expanded one.
        if (isCollapsed) {
            collapseButton.setText(R.string.fa_chevron_right);
        } else {
            collapseButton.setText(R.string.fa_chevron_down);
        }
    }
}
