/*
 * A single avatar-and-first-name tile for one membership. setMembership stores the membership and
 * redraws at once. The avatar URL and letters come from MembershipHelper, and the name falls back
 * to a generic "unknown" string when the membership is null.
 */
package nl.alvinor.socie.module.allunited.activities.trainerenterattendance;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.widget.WidgetAvatar;

public class SaveAttendantView extends FrameLayout {

   private AppendedMembership membership;

   public SaveAttendantView(@NonNull Context context) {
      super(context);
      inflate(context, R.layout.save_attendant_view, this);
   }

   public void setMembership(AppendedMembership membership) {
      this.membership = membership;
      updateView();
   }

   /**
    * The helpers get the membership as is, even when it is null; only the name text has its own
    * null branch.
    */
   private void updateView() {
      String avatarUrl = MembershipHelper.getAvatarUrl(getContext(), membership);
      String letters = MembershipHelper.getAvatarLetters(membership);

      WidgetAvatar avatarView = findViewById(R.id.avatar_view);
      avatarView.setBorderRadiusRounded();
      avatarView.setPlaceholderText(letters);
      avatarView.setImageURI(avatarUrl);

      TextView textView = findViewById(R.id.name_text_view);
      if (membership != null) {
         textView.setText(membership.firstName);
      } else {
         textView.setText(R.string.common_membership_unknown);
      }
   }
}
