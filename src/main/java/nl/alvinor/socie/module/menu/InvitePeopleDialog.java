/*
 * Builds a bottom-sheet dialog for sharing one invitation link. It shows the link, copies it to
 * the clipboard with a brief "copied" notice, and hands a share text ending in the link to the
 * system chooser. The community from DataController supplies the name used in the description and
 * in the share text. When that community is null, the description keeps its layout text and the
 * share button does nothing.
 */
package nl.alvinor.socie.module.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ClipboardHelper;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.util.Util;

public class InvitePeopleDialog extends BottomSheetDialog
{
    private static final int COPIED_VIEW_ANIMATION_DURATION = 200;
    private static final int COPIED_VIEW_ANIMATION_START_DELAY = 2000;

    /**
     * Assigned after the copy listener is registered but read only inside it, so it is set by the
     * time a click can occur.
     */
    private TextView copiedTextView;

    public InvitePeopleDialog(Context context, String invitiationLink)
    {
        super(context, R.style.Redesign2020_BottomSheetDialogTheme);

        setContentView(R.layout.invite_people_dialog);

        findViewById(R.id.close_button).setOnClickListener(v -> InvitePeopleDialog.this.cancel());

        Community community = DataController.getInstance().getCommunity();
        final TextView shareLinkTextView = findViewById(R.id.share_link_text_view);

        if(community != null)
        {
            shareLinkTextView.setText(getContext().getString(R.string.user_invite_url_share_description, community.getName()));
        }

        ((TextView)findViewById(R.id.link_text_view)).setText(invitiationLink);

        findViewById(R.id.copy_button).setOnClickListener(v ->
        {

            ClipboardHelper.copyToClipBoard(getContext(), invitiationLink, false);

            // The notice fades in over 200 ms, then fades out over 200 ms after a 2000 ms wait.
            // setStartDelay(0) resets the delay the fade-out left on the view's shared animator.
            copiedTextView.animate()
                    .alpha(1f)
                    .setDuration(COPIED_VIEW_ANIMATION_DURATION)
                    .setStartDelay(0)
                    .withEndAction(() -> copiedTextView.animate()
                            .alpha(0f)
                            .setDuration(COPIED_VIEW_ANIMATION_DURATION)
                            .setStartDelay(COPIED_VIEW_ANIMATION_START_DELAY)
                            .start())
                    .start();
        });

        String checkMark = getContext().getString(R.string.fa_check);
        String copied = getContext().getString(R.string.common_copied);
        SpannableString copiedString = new SpannableString(checkMark + " " + copied);

        // A TypefaceSpan built from a Typeface object exists only from API 28, so older devices
        // show the check mark without the icon font.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            Typeface fontAwesome = getContext().getResources().getFont(R.font.fontawesome_solid);
            TypefaceSpan typefaceSpan = new TypefaceSpan(fontAwesome);
            // The span covers only the check mark's characters; a one-character mark gets indices
            // 0 to 1, leaving " copied" in the regular font.
            copiedString.setSpan(typefaceSpan, 0, checkMark.length(), 0);
        }

        copiedTextView = findViewById(R.id.copied_text_view);
        copiedTextView.setText(copiedString);

        findViewById(R.id.share_link_button).setOnClickListener(v ->
        {
            if(community == null)
            {
                return;
            }

            String appName = getContext().getString(R.string.app_name);
            String communityName = community.getName();

            String shareText;

            // Premium apps get a text with only the app name, while other apps also include the
            // community name.
            if(Util.isPremiumApp(getContext()))
            {
                shareText = getContext().getString(R.string.user_invite_url_share_text_premium, appName);
            }
            else
            {
                shareText = getContext().getString(R.string.user_invite_url_share_text, communityName, appName);
            }

            shareText += "\n" + invitiationLink;

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            getContext().startActivity(Intent.createChooser(shareIntent, null));

        });
    }
}
