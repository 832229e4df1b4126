/*
 * Renders one comment as an avatar, an author name, a body text and images, and opens the comments
 * screen when tapped. When the comment has an appended group, that group is shown as the author;
 * otherwise the appended membership is used. setComment reads areImagesHidden and
 * isShowMoreDisabled straight away, so their setters must be called first. group is read only when
 * the comment is opened. isShowMoreDisabled both limits the body to plain truncation and turns off
 * navigation.
 */
package nl.alvinor.socie.module.sharemoment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.CommentHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.Comment;
import nl.alvinor.socie.module.sharemoment.tags.TagHelper;
import nl.alvinor.socie.widget.WidgetAvatar;

public class CommentView extends FrameLayout implements View.OnClickListener {

    /**
     * Number of body lines shown before the text is cut off with an ellipsis or collapsed behind a
     * show-more action.
     */
    private static final int MAX_VISIBLE_LINES = 3;

    private final WidgetAvatar membershipAvatarView;
    private final TextView membershipNameTextView;
    private final TextView bodyTextView;
    private final ViewGroup mediaViewGroup;

    private Comment comment;
    private boolean areImagesHidden;
    private boolean isShowMoreDisabled;
    private AppendedGroup group;

    public CommentView(Context context) {
        this(context, null);
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.comment_view, this);

        setOnClickListener(this);

        membershipAvatarView = findViewById(R.id.membership_avatar_view);
        // Gives the avatar a rounded shape once, because the same view is reused for every comment
        // it shows.
        membershipAvatarView.setBorderRadiusRounded();
        membershipNameTextView = findViewById(R.id.membership_name_text_view);
        bodyTextView = findViewById(R.id.body_text_view);
        mediaViewGroup = findViewById(R.id.media_view_group);
    }

    @Override
    public void onClick(View v) {
        openComment();
    }

    public void setComment(Comment comment) {
        this.comment = comment;

        updateView();
        updateMediaView();
    }

    public void setAreImagesHidden(boolean imagesHidden) {
        areImagesHidden = imagesHidden;
    }

    public void setIsShowMoreDisabled(boolean isShowMoreDisabled) {
        this.isShowMoreDisabled = isShowMoreDisabled;
    }

    public void setGroup(AppendedGroup group) {
        this.group = group;
    }

    @SuppressWarnings("ConstantConditions")
    private void updateView() {
        if (comment == null) return;

        if (comment.appendedGroup != null) {
            membershipAvatarView.setImageURI(GroupHelper.getAvatarUrl(getContext(), comment.appendedGroup));
            membershipAvatarView.setPlaceholderText(GroupHelper.getAvatarLetters(comment.appendedGroup));
        } else {
            membershipAvatarView.setImageURI(MembershipHelper.getAvatarUrl(getContext(), comment.appendedMembership));
            membershipAvatarView.setPlaceholderText(MembershipHelper.getAvatarLetters(comment.appendedMembership));
        }

        // Chooses between group and membership in the same way as the avatar above, so the name
        // always matches the picture.
        String name = comment.appendedGroup != null ? GroupHelper.getName(getContext(), comment.appendedGroup) : MembershipHelper.getFullName(getContext(), comment.appendedMembership);
        membershipNameTextView.setText(name);

        // Mentioned memberships become tag spans first and links are added afterwards, so
        // bodyWithLinks carries both.
        CharSequence body = TagHelper.getTextWithTagSpans(getContext(), comment.body, comment.mentionedMemberships);
        CharSequence bodyWithLinks = StringHelper.getLinkifiedText(body);

        // The check uses the text before linkify; an empty or null body hides the text view
        // entirely instead of leaving an empty line.
        if (TextUtils.isEmpty(body)) {
            bodyTextView.setVisibility(GONE);
        } else {
            bodyTextView.setVisibility(VISIBLE);

            // With show more disabled, the text is simply cut at three lines with a trailing
            // ellipsis; otherwise TextViewHelper collapses it to three lines and adds an action
            // that opens the comment.
            if (isShowMoreDisabled) {
                bodyTextView.setEllipsize(TextUtils.TruncateAt.END);
                bodyTextView.setMaxLines(MAX_VISIBLE_LINES);
                bodyTextView.setText(bodyWithLinks);
            } else {
                // Clears the ellipsis so that only TextViewHelper's own collapsing decides where
                // the text stops.
                bodyTextView.setEllipsize(null);
                TextViewHelper.setShowMoreText(
                        bodyTextView,
                        bodyWithLinks,
                        MAX_VISIBLE_LINES,
                        (view) -> openComment(),
                        true
                );
            }
        }
    }

    private void openComment() {
        // Also blocks the click from the show-more action, so a comment shown with show more
        // disabled never navigates.
        if (isShowMoreDisabled) {
            return;
        }

        // The comments screen finds the parent moment through idKey "moments" and idValue
        // moment_id, and uses comment_id to identify this comment.
        Bundle bundle = new Bundle();
        bundle.putString("module_id", comment.module_id);
        bundle.putString("idKey", "moments");
        bundle.putString("idValue", comment.moment_id);
        bundle.putSerializable("group", group);
        bundle.putString("comment_id", comment.get_id());

        NavigationHelper.navigate(getContext(), R.id.comments_fragment, bundle);
    }

    private void updateMediaView() {
        // Skipped when images are hidden, so mediaViewGroup is not filled for that comment.
        if (comment == null || areImagesHidden) return;

        CommentHelper.updateImageViews(mediaViewGroup, comment.images, null);
    }
}
