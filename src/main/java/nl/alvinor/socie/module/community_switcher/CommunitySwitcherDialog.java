/*
 * A bottom-sheet dialog that lists the user's available memberships as switcher rows. It starts
 * the memberships request as soon as it is built. It replaces its list with each response and
 * rebuilds one CommunitySwitcherCommunityView per non-null entry. A failed request is turned into
 * an empty response, so the loading indicator always ends up hidden once the request settles.
 */
package nl.alvinor.socie.module.community_switcher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.nested.UserMemberships;

public class CommunitySwitcherDialog extends BottomSheetDialog {

    /**
     * Holds only the latest response; it is cleared before each refill so rows are never
     * duplicated.
     */
    private final List<UserMemberships> userMemberships = new ArrayList<>();

    private final ViewGroup communitiesViewGroup;
    private final View cancelButton;
    private final View loadingAnimationView;

    public CommunitySwitcherDialog(@NonNull Context context) {
        super(context, R.style.Redesign2020_BottomSheetDialogTheme);

        setContentView(R.layout.community_switcher_dialog);

        communitiesViewGroup = findViewById(R.id.communities_view_group);
        cancelButton = findViewById(R.id.cancel_button);
        loadingAnimationView = findViewById(R.id.loading_animation_view);

        cancelButton.setOnClickListener(v -> dismiss());

        // Loading begins in the constructor, before show() is called, so results may arrive while
        // the dialog is still opening.
        loadCommunities();
    }

    private void loadCommunities() {
        VolleyFeedLoader.SocieVolleyFeedListener<UserMemberships[]> listener = new VolleyFeedLoader.SocieVolleyFeedListener<UserMemberships[]>() {
            @Override
            public void onResponse(UserMemberships... data) {
                userMemberships.clear();
                userMemberships.addAll(Arrays.asList(data));
                updateCommunities();

                // The cancel button is made visible and the loading animation hidden only once a
                // response or failure has been handled.
                cancelButton.setVisibility(View.VISIBLE);
                loadingAnimationView.setVisibility(View.GONE);
            }

            @Override
            public void onRequestFailed(int responseCode, ErrorMessage message) {
                super.onRequestFailed(responseCode, message);
                // Calling the varargs onResponse with no arguments passes an empty array, so a
                // failure clears the list, shows no rows, and still hides the loader.
                onResponse();
            }
        };

        VolleyFeedLoader loader = new VolleyFeedLoader(listener, getContext());
        loader.getMembershipsAvailable();
    }

    private void updateCommunities() {
        // Clearing first keeps the row views in step with the list when this runs more than once.
        communitiesViewGroup.removeAllViews();

        for (UserMemberships userMembership : userMemberships) {
            // Null entries in the response are skipped instead of producing an empty row.
            if (userMembership == null) {
                continue;
            }

            CommunitySwitcherCommunityView communityView = new CommunitySwitcherCommunityView(getContext());
            communityView.setCommunity(userMembership);
            communitiesViewGroup.addView(communityView);
        }
    }
}
