/*
 * Shows a card prompting the current member to add a profile picture. The ignore button stores the
 * current time in the default shared preferences under a key tied to the membership id, then
 * refreshes the overview widgets. The add button chooses one of three edit-membership bottom
 * sheets from the community app type and opens it on the hosting FragmentActivity. Both buttons
 * read the current membership from DataController and expect it to be present.
 */
package nl.alvinor.socie.module.overview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.module.members.BottomSheetEditMembershipAllUnited;
import nl.alvinor.socie.module.members.BottomSheetEditMembershipScipio;
import nl.alvinor.socie.module.members.BottomSheetEditMembershipSocie;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.IconTextView;

import org.joda.time.DateTime;

public class AvatarWidget extends FrameLayout {

    public AvatarWidget(Context context) {
        super(context);

        inflate(context, R.layout.avatar_widget, this);

        IconTextView iconTextView = findViewById(R.id.icon_text_view);

        iconTextView.setIconText(R.string.fa_camera);
        iconTextView.setIconBackgroundResource(R.drawable.btn_secondary_blue_oval);
        iconTextView.setIconTextColor(ContextCompat.getColor(context, R.color.txtBlue));

        iconTextView.setTitleText(R.string.overview_avatar_title);
        iconTextView.setDescriptionText(R.string.overview_avatar_message);

        findViewById(R.id.ignore_button).setOnClickListener(new OnIgnoreButtonClickListener());
        findViewById(R.id.add_button).setOnClickListener(new OnAddButtonClickListener());
    }

    private class OnIgnoreButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

            // Register that we've shown the dialog so it only pops up once in a while.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The key is the membership id followed by "_avatar_prompted". For example, an id "m1"
            // gives "m1_avatar_prompted", so each membership on the device keeps its own
            // timestamp.
            editor.putLong(DataController.getInstance().getMeMembership().get_id() + "_avatar_prompted",
                    DateTime.now().getMillis());
            editor.apply();

            // Refreshes after the timestamp is stored so that the widget list is rebuilt with the
            // new value.
            OverviewFragment.updateWidgets(getContext());
        }
    }

    private class OnAddButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            String appType = DataController.getInstance().getCommunity().getAppType();

            BottomSheetDialogFragment fragment;
            Membership meMembership = DataController.getInstance().getMeMembership();
            String membershipId = meMembership.get_id();
            // Falls back to an empty string when the membership has no appended membership or no
            // avatar letters, so the sheet always gets a non-null value.
            String avatarLetters = "";

            if(meMembership.appendedMembership != null && meMembership.appendedMembership.avatarLetters != null) {
                avatarLetters = meMembership.appendedMembership.avatarLetters;
            }
            // AllUnited app types are tested first. Next, "CHURCH" (case-insensitive) gets the
            // Scipio sheet, but only when the members module does not allow editing memberships.
            // Everything else gets the Socie sheet. For example, "church" with editable
            // memberships falls through to the Socie sheet.
            if (Util.isAppTypeAllUnited(appType)) {
                fragment = BottomSheetEditMembershipAllUnited.newInstance(membershipId, avatarLetters);
            } else if (appType.equalsIgnoreCase("CHURCH")
                    && !ModuleHelper.isMembersModuleMembershipEditable()) {
                fragment = BottomSheetEditMembershipScipio.newInstance(membershipId, avatarLetters);
            } else {
                fragment = BottomSheetEditMembershipSocie.newInstance(membershipId, avatarLetters);
            }

            // If we're connected to an activity, we can show the dialog
            Activity activity = Util.getActivityByContext(getContext());
            if (activity instanceof FragmentActivity) {
                // Shown without a tag.
                fragment.show(((FragmentActivity) activity).getSupportFragmentManager(), null);
            }
        }
    }
}
