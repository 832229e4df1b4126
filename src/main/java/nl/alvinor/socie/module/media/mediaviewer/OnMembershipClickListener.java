/*
 * Opens the profile of a media item's author when clicked. Only a MomentsMediaResponse with an
 * appended membership triggers anything; it starts FullScreenFragmentActivity with the membership
 * fragment as its start destination and the membership id as an extra. Any other item, including
 * null, is silently ignored.
 */
package nl.alvinor.socie.module.media.mediaviewer;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import nl.alvinor.socie.FullScreenFragmentActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.moments.MomentsMediaResponse;
import nl.alvinor.socie.model.nested.KeyId;

public class OnMembershipClickListener implements View.OnClickListener {

    /**
     * Typed as KeyId so any item can be passed in; only moments from the moments media feed carry
     * an author.
     */
    private final KeyId file;

    public OnMembershipClickListener(KeyId file) {
        this.file = file;
    }

    @Override
    public void onClick(View view) {
        if (file instanceof MomentsMediaResponse) {
            MomentsMediaResponse moment = (MomentsMediaResponse) file;

            AppendedMembership appendedMembership = moment.appendedMembership;
            if (appendedMembership != null) {
                Context context = view.getContext();

                Intent intent = new Intent(context, FullScreenFragmentActivity.class);
                // The receiving activity reads these two extras to open the membership screen for
                // that id.
                intent.putExtra("start_destination", R.id.membership_fragment);
                intent.putExtra("membership_id", appendedMembership._id);
                context.startActivity(intent);
            }
        }
    }

}
