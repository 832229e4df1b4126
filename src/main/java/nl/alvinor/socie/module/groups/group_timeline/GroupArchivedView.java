/*
 * Shows a banner for an archived group, with an undo button that only group admins can see.
 * Tapping undo shows the host fragment's loading animation and sends a patch that sets the group's
 * state back to ORIGINAL. On success the listener hides the animation and calls loadGroup on
 * whichever host it finds, either GroupTimelineFragment or GroupFragment. setGroup must run before
 * a tap, because with no group the animation appears but no request is sent.
 */
package nl.alvinor.socie.module.groups.group_timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.DocumentState;
import nl.alvinor.socie.model.GroupResponse;
import nl.alvinor.socie.model.groups.GroupPatchInput;
import nl.alvinor.socie.module.members.GroupFragment;

public class GroupArchivedView extends FrameLayout {
    private final View undoArchivingButton;
    /**
     * Set by setGroup; its _id picks the group that the undo patch targets.
     */
    private GroupResponse group;

    public GroupArchivedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.group_archived_view, this);
        undoArchivingButton = findViewById(R.id.undo_archiving_button);
        undoArchivingButton.setOnClickListener(v -> {
            // FragmentManager.findFragment throws IllegalStateException if this view is not inside
            // a fragment.
            Fragment fragment = FragmentManager.findFragment(this);

            if (fragment.getView() != null) {
                // The loading view belongs to the host fragment's layout, so it is found through
                // the fragment's root view and skipped if that layout has none.
                View view = fragment.getView().findViewById(R.id.loading_animation_view_group);

                if (view != null) {
                    view.setVisibility(VISIBLE);
                }
            }

            GroupPatchInput input = new GroupPatchInput();
            input.state = DocumentState.ORIGINAL;

            if (group != null) {
                new VolleyFeedLoader(new OnArchivingUndoneListener(), getContext()).patchGroup(group._id, input);
            }
        });
    }

    public void setGroup(GroupResponse group) {
        this.group = group;

        // Visibility is recomputed on every call, so a member who loses admin rights loses the
        // button when the group is set again.
        if (GroupHelper.isCurrentUserAdmin(group)) {
            undoArchivingButton.setVisibility(VISIBLE);
        } else {
            undoArchivingButton.setVisibility(GONE);
        }
    }

    private class OnArchivingUndoneListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        @Override
        public void onResponse(Void response) {
            // The fragment is looked up again when the response arrives; if none is found, the
            // animation is left as is and no reload happens.
            Fragment fragment = ViewHelper.getFragment(GroupArchivedView.this);
            if (fragment == null) {
                return;
            }

            if (fragment.getView() != null) {
                View loadingAnimationView = fragment.getView().findViewById(R.id.loading_animation_view_group);

                if (loadingAnimationView != null) {
                    loadingAnimationView.setVisibility(GONE);
                }
            }

            // Both host screens expose loadGroup, and the reload shows the group again in its
            // restored state.
            if (fragment instanceof GroupTimelineFragment) {
                ((GroupTimelineFragment) fragment).loadGroup();
            } else if (fragment instanceof GroupFragment) {
                ((GroupFragment) fragment).loadGroup();
            }
        }
    }
}
