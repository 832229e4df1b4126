/*
 * Draws one comment row: the avatar, the author name followed by the body with tag links, the date
 * with an edited mark, images, emoji reactions, a reply button, a fading highlight and a start
 * indent based on nesting depth. setComment stores the comment and then runs each update step. The
 * click handlers set up in the constructor read the comment field when they are clicked, so they
 * act on the comment bound most recently. Opening a member, replying and opening images all need
 * fragmentComments, and they do nothing when it is null, as with the constructors that take only
 * attributes.
 */
package nl.alvinor.socie.module.sharemoment.comments;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MarginLayoutParamsCompat;
import androidx.fragment.app.FragmentActivity;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.dialog.DialogEmojiSelect;
import nl.alvinor.socie.fragment.FragmentComments;
import nl.alvinor.socie.helper.CommentHelper;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.EmojiViewHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.Comment;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.module.sharemoment.AddCommentBottomSheet;
import nl.alvinor.socie.module.sharemoment.tags.TagHelper;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.WidgetAvatar;

public class DetailedCommentView extends FrameLayout {

    /**
     * Avatar sizes and the indent are in dp. ContextHelper.getDimensionPixelSize turns them into
     * pixel sizes before use.
     */
    private static final int DEFAULT_AVATAR_SIZE_DP = 32;
    private static final int CHILD_COMMENT_AVATAR_SIZE_DP = 24;
    /**
     * The indent grows with each nesting level: depth 1 gives 44 dp and depth 2 gives 88 dp.
     */
    private static final int CHILD_COMMENT_INDENT_SPACING_DP = 44;
    /**
     * Length of the fade from the highlight color to transparent.
     */
    private static final int HIGHLIGHT_SHOW_MILLIS = 3000;

    /**
     * The placeholder letters are sized at half the avatar's pixel size.
     */
    private static final float AVATAR_VIEW_TEXT_SIZE_RATIO = 0.5f;

    private final FragmentComments fragmentComments;

    private final View newBulletView;
    private final WidgetAvatar avatarView;
    private final TextView nameBodyTextView;

    private final TextView createdTextView;
    private final View contextMenuButton;
    private final ViewGroup mediaViewGroup;
    private final LinearLayout emojiViewGroup;
    /**
     * Shared by the emoji picker dialog, which reports its choice to this helper, and by
     * updateEmojis, which points it at the current comment.
     */
    private final EmojiViewHelper emojiViewHelper = new EmojiViewHelper();
    private final View replyButton;

    /**
     * Stays null until setComment runs. Every click handler checks or reads it when clicked.
     */
    private Comment comment;

    public DetailedCommentView(@NonNull final Context context) {
        this(context, null);
    }

    public DetailedCommentView(@NonNull final Context context, @Nullable final FragmentComments fragmentComments, @NonNull final String idKey, @NonNull final String idValue) {
        this(context, null, fragmentComments, idKey, idValue);
    }

    public DetailedCommentView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        // Passes null for the fragment and both ids, so on views built this way the reply button
        // returns at once and opening a member or an image is skipped.
        this(context, attrs, null, null, null);
    }

    public DetailedCommentView(@NonNull final Context context, @Nullable final AttributeSet attrs, @Nullable final FragmentComments fragmentComments, @Nullable final String idKey, @Nullable final String idValue) {
        super(context, attrs);

        inflate(context, R.layout.detailed_comment_view, this);

        this.newBulletView = findViewById(R.id.new_bullet_view);

        this.avatarView = findViewById(R.id.avatar_view);
        // A comment posted as a group opens that group. Otherwise the author's membership is
        // opened through the fragment.
        this.avatarView.setOnClickListener(view -> {
            if (comment != null) {
                if (comment.appendedGroup != null) {
                    GroupHelper.openGroup(context, comment.appendedGroup);
                } else {
                    if (fragmentComments != null) {
                        fragmentComments.openMembership(comment.appendedMembership);
                    }
                }
            }
        });

        this.nameBodyTextView = findViewById(R.id.name_body_text_view);
        this.createdTextView = findViewById(R.id.created_text_view);
        this.contextMenuButton = findViewById(R.id.context_menu_button);
        this.mediaViewGroup = findViewById(R.id.media_view_group);

        this.emojiViewGroup = findViewById(R.id.emoji_view_group);
        // Add emoji button
        View addEmojiButton = findViewById(R.id.add_emoji_button);
        // The picker opens only if the context resolves to a FragmentActivity, because it needs
        // that activity's support fragment manager.
        addEmojiButton.setOnClickListener(view -> {
            Activity activity = Util.getActivityByContext(getContext());
            if (activity instanceof FragmentActivity) {
                FragmentActivity fragmentActivity = (FragmentActivity) activity;
                DialogEmojiSelect dialogEmojiSelect = new DialogEmojiSelect();
                dialogEmojiSelect.setListener(emojiViewHelper);
                dialogEmojiSelect.show(fragmentActivity.getSupportFragmentManager(), "");
            }
        });

        // Reply button
        this.replyButton = findViewById(R.id.reply_button);
        // The lambda uses the constructor parameters idKey, idValue and fragmentComments, not
        // fields.
        this.replyButton.setOnClickListener(view -> {
            if (fragmentComments == null) {
                return;
            }
            // Depth == 0 means it's a top level comment
            String replyToId = comment.depth == 0? comment.get_id() : comment.parentComment_id;

            Membership meMembership = DataController.getInstance().getMeMembership();
            AppendedMembership membership = comment.appendedMembership;
            // We don't want to reply to ourselves
            if (meMembership != null && membership != null && membership._id != null && membership._id.equalsIgnoreCase(meMembership.get_id())) {
                membership = null;
            }

            // The sheet gets the module, the id key and value, the group, the target parent id,
            // the addressed member and the comment itself. It is shown in the fragment's child
            // fragment manager under the tag ADD_COMMENT.
            AddCommentBottomSheet.newInstance(
                    comment.module_id,
                    idKey,
                    idValue,
                    comment.appendedGroup,
                    replyToId,
                    membership,
                    comment
            ).show(fragmentComments.getChildFragmentManager(), "ADD_COMMENT");
        });

        // Assigned last. The handlers above capture the parameter, while updateMediaView reads
        // this field.
        this.fragmentComments = fragmentComments;
    }

    /**
     * The context-menu button is tied to the same listener, so tapping it acts like a long press
     * on the row. In that case the listener receives the button view, not the row.
     */
    @Override
    public void setOnLongClickListener(@Nullable OnLongClickListener l) {
        super.setOnLongClickListener(l);
        this.contextMenuButton.setOnClickListener(view -> {
            if (l != null) {
                l.onLongClick(view);
            }
        });
    }

    /**
     * The order matters: the highlight starts before the start margin is posted, and every step
     * reads the comment field stored first.
     */
    public void setComment(final Comment comment, final boolean highlight) {
        this.comment = comment;
        updateNewBullet();
        updateAvatar();
        updateNameBodyText();
        updateCreatedText();
        updateMediaView();
        updateEmojis();
        updateReplyButton();
        updateHighlight(highlight);
        updateStartMargin();
    }

    private void updateNewBullet() {
        // The bullet is visible only when DataController.isViewedContent returns true for this
        // comment's creation time and id. It is hidden for a null comment.
        int visibility = (comment != null && DataController.getInstance().isViewedContent(comment.getCreated(), comment.get_id())) ? View.VISIBLE : View.GONE;
        newBulletView.setVisibility(visibility);
    }

    private void updateAvatar() {
        if (comment == null) {
            return;
        }

        if (comment.appendedGroup != null) {
            // Group avatars get a corner radius percentage of one sixth, while member avatars are
            // fully rounded.
            avatarView.setBorderRadiusPercentage(1f / 6f);
            avatarView.setPlaceholderText(GroupHelper.getAvatarLetters(comment.appendedGroup));
            avatarView.setImageURI(GroupHelper.getAvatarUrl(getContext(), comment.appendedGroup, true));
        } else {
            avatarView.setBorderRadiusRounded();
            avatarView.setPlaceholderText(MembershipHelper.getAvatarLetters(comment.appendedMembership));
            avatarView.setImageURI(MembershipHelper.getAvatarUrl(getContext(), comment.appendedMembership, true));
        }

        // Replies (depth above 0) get the 24 dp avatar and top-level comments the 32 dp one. The
        // letter size is half the resulting pixel size; for example, 72 px gives 36.
        final int avatarSize = comment.depth > 0 ? CHILD_COMMENT_AVATAR_SIZE_DP : DEFAULT_AVATAR_SIZE_DP;
        final int size = ContextHelper.getDimensionPixelSize(getContext(), avatarSize);
        final ViewGroup.LayoutParams params = avatarView.getLayoutParams();
        params.width = size;
        params.height = size;
        avatarView.setLayoutParams(params);
        avatarView.setPlaceholderTextSize(size * AVATAR_VIEW_TEXT_SIZE_RATIO);
    }

    private void updateNameBodyText() {
        if (comment == null) {
            return;
        }

        final String name;
        if (comment.appendedGroup != null) {
            name = GroupHelper.getName(getContext(), comment.appendedGroup);
        } else {
            name = MembershipHelper.getFullName(getContext(), comment.appendedMembership);
        }
        // The medium-weight span covers the first name.length() characters. That matches the name
        // only because the separator format puts the name before the body.
        final Spannable spannable = new SpannableString(getContext().getString(R.string.common_separate_dash, name, comment.body));
        // The TypefaceSpan constructor that takes a Typeface exists only from API 28, so older
        // devices show the name in the normal weight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            spannable.setSpan(new TypefaceSpan(Typeface.create("sans-serif-medium", Typeface.NORMAL)), 0, name.length(), 0);
        }
        final CharSequence bodyText = TagHelper.getTextWithTagSpans(getContext(), spannable, comment.mentionedMemberships);
        nameBodyTextView.setText(bodyText);
        // Needed so the clickable tag spans added by TagHelper react to taps.
        nameBodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void updateCreatedText() {
        if (comment == null) {
            return;
        }

        final SpannableStringBuilder ssBuilder = new SpannableStringBuilder(DateHelper.getSimpleDateFormat(getContext(), comment.getCreated()));

        // For an edited comment, a separator is added and then either a pen icon in the icon font
        // (API 28 and up) or the edited text (older versions).
        if (comment.getModified() != null) {
            ssBuilder.append(" · ");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                final String modifiedIconChar = getContext().getString(R.string.fa_pen);
                final TypefaceSpan fontAwesomeIconSpan = new TypefaceSpan(ResourcesCompat.getFont(getContext(), R.font.fontawesome_solid));
                final AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.text_size_small));
                ssBuilder.append(modifiedIconChar, fontAwesomeIconSpan, 0);
                // The size span covers just the icon characters, which are the last
                // modifiedIconChar.length() characters after the append.
                ssBuilder.setSpan(sizeSpan, ssBuilder.length() - modifiedIconChar.length(), ssBuilder.length(), 0);
            } else {
                ssBuilder.append(getContext().getString(R.string.common_edited));
            }
        }
        // A group comment also names the member who wrote it. The separator is added here only
        // when the edited branch did not add one already.
        if (comment.appendedGroup != null) {
            if (comment.getModified() == null) {
                ssBuilder.append(" · ");
            }
            ssBuilder.append(" ").append(getContext().getString(R.string.common_by)).append(" ").append(MembershipHelper.getFullName(getContext(), comment.appendedMembership));
        }

        createdTextView.setText(ssBuilder);
    }

    private void updateMediaView() {
        if (comment == null) {
            return;
        }

        // Tapping image number startIndex opens the viewer on this comment's images at that index.
        // The field is read when tapped, so a recycled view opens its current comment.
        CommentHelper.updateImageViews(mediaViewGroup, comment.images, startIndex -> {
            if (fragmentComments != null && DetailedCommentView.this.comment != null) {
                fragmentComments.openImageViewer(DetailedCommentView.this.comment.images, startIndex);
            }
        });
    }

    private void updateEmojis() {
        Activity activity = Util.getActivityByContext(getContext());
        if (activity instanceof FragmentActivity && comment != null) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            // Points the shared helper at this comment's reactions in the comments collection of
            // its module. This is skipped when there is no FragmentActivity or no comment.
            emojiViewHelper.init(fragmentActivity, emojiViewGroup, comment.module_id, "comments", comment.get_id(), true);
        }
    }

    /**
     * The button shows or hides only according to CommentHelper.canReply for the current comment.
     */
    private void updateReplyButton(){
        if (!CommentHelper.canReply(comment)) {
            this.replyButton.setVisibility(GONE);
        } else {
            this.replyButton.setVisibility(VISIBLE);
        }
    }

    /**
     * The background fades from btnSecondaryBlue to transparent over HIGHLIGHT_SHOW_MILLIS.
     * Nothing happens when highlight is false.
     */
    private void updateHighlight(final boolean highlight) {
        if (highlight) {
            int startColor = ContextCompat.getColor(getContext(), R.color.btnSecondaryBlue);
            ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, 0);
            valueAnimator.setDuration(HIGHLIGHT_SHOW_MILLIS);
            valueAnimator.addUpdateListener(animator ->
                    setBackgroundColor((Integer) animator.getAnimatedValue()));
            valueAnimator.start();
        }
    }

    /**
     * The margin is always set again, including to 0 for top-level comments, so a recycled row
     * does not keep an older indent. The comment is read when the posted task runs.
     */
    private void updateStartMargin() {
        // Post this, to make sure there is a layoutParams
        post(() -> {
            final int margin;
            if (comment != null && comment.depth > 0) {
                final int depthSpacing = comment.depth * CHILD_COMMENT_INDENT_SPACING_DP;
                margin = ContextHelper.getDimensionPixelSize(getContext(), depthSpacing);
            } else {
                margin = 0;
            }
            final ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams instanceof MarginLayoutParams) {
                MarginLayoutParamsCompat.setMarginStart((MarginLayoutParams) layoutParams, margin);
                setLayoutParams(layoutParams);
            }
        });
    }
}
