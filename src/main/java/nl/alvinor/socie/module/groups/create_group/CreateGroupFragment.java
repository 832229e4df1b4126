/*
 * Full-screen bottom sheet that hosts the group creation steps in a nested navigation graph. The
 * fragment owns one GroupPostInput and an optional image URI, which the step screens read and
 * write through the getters and setters. onViewCreated finds the child NavHost and loads the graph
 * into it; back presses and the toolbar set up by initToolbar step back through that graph and
 * cancel the sheet once there is nothing left to go back to.
 */
package nl.alvinor.socie.module.groups.create_group;

import android.app.Dialog;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.navigation.NavController;
import androidx.navigation.NavHost;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.groups.GroupPostInput;
import nl.alvinor.socie.module.members.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.BottomSheetToolbar;

public class CreateGroupFragment extends AbstractBottomSheetFullScreen {

    /**
     * Shared by all steps; created once per fragment instance.
     */
    private final GroupPostInput newGroup = new GroupPostInput();
    boolean isRandomColorChosen;

    private NavController navController;
    private Uri newGroupImageUri;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.create_group_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Cleared each time the view is created, so an image from an earlier view is not carried
        // over.
        newGroupImageUri = null;

        // Without the child NavHost, navController stays null and the dialog's back handling does
        // nothing.
        NavHost navHost = (NavHost) getChildFragmentManager().findFragmentById(R.id.fragment_container_view);
        if (navHost != null) {
            navController = navHost.getNavController();
            navController.setGraph(R.navigation.create_group_navigation);
        }

        UtilAnalytics.logScreen(getContext(), "GROUP_CREATION");
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), R.style.Redesign2020_BottomSheetDialogTheme) {
            @Override
            public void onBackPressed() {
                // navigateUp returns false on the first step, so back there cancels the whole
                // sheet; on later steps it only returns one screen.
                if (navController != null && !navController.navigateUp()) {
                    CreateGroupFragment.this.cancel();
                }
            }
        };
        initDialog(dialog);
        return dialog;
    }

    public GroupPostInput getNewGroup() {
        return newGroup;
    }

    public Uri getNewGroupImageUri() {
        return newGroupImageUri;
    }

    public void setNewGroupImageUri(Uri newGroupImageUri) {
        this.newGroupImageUri = newGroupImageUri;
    }

    /**
     * Static so each step can set up its own toolbar with the hosting fragment; with
     * displayBackButton true, the fragment must be non-null, because its name and navController
     * are read directly.
     */
    public static void initToolbar(CreateGroupFragment createGroupFragment, BottomSheetToolbar bottomSheetToolbar, boolean displayBackButton) {
        bottomSheetToolbar.setTitleText(R.string.groups_new_group);
        bottomSheetToolbar.setTextColor(ContextCompat.getColor(bottomSheetToolbar.getContext(), R.color.txtPrimary));

        bottomSheetToolbar.setRightText(R.string.common_cancel);
        bottomSheetToolbar.setRightTypeface(Typeface.DEFAULT);
        bottomSheetToolbar.setRightOnClickListener(view -> {
            if (createGroupFragment != null) {
                createGroupFragment.cancel();
            }
        });

        if (displayBackButton) {
            // The subtitle shows the group name entered so far.
            bottomSheetToolbar.setSubtitleText(createGroupFragment.newGroup.name);

            // The left text is a font glyph, so this font must be set for the chevron string to
            // render as an icon.
            Typeface fontAwesomeSolid = ResourcesCompat.getFont(bottomSheetToolbar.getContext(), R.font.fontawesome_solid);
            bottomSheetToolbar.setLeftTypeface(fontAwesomeSolid);
            bottomSheetToolbar.setLeftText(R.string.fa_chevron_left);
            bottomSheetToolbar.setLeftOnClickListener(view -> {
                if (createGroupFragment.navController != null) {
                    createGroupFragment.navController.navigateUp();
                }
            });
        } else {
            bottomSheetToolbar.setLeftVisibility(false);
        }
    }

}
