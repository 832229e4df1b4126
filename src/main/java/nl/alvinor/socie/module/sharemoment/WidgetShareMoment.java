/*
 * Shows one shared moment as a vertical card: header (author or group avatar, name, date, edited
 * marker, admin and pinned icons), the body text with tag spans, media and document files, a link
 * preview, the emoji and comment-count bar, inline comments and a write-comment row. Callers set
 * the optional flags through the setters and then call updateContents, which stores the moment,
 * module, notification and group in fields and runs the update steps in a fixed order. The flags
 * are read only during those steps, so changing a flag takes effect at the next updateContents.
 * Click, long-press and bottom-sheet handlers read the stored fields when they fire, so they
 * always act on the most recently bound moment. A window-focus gain re-runs only the bottom-bar
 * step.
 */
package nl.alvinor.socie.module.sharemoment;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MarginLayoutParamsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.CommentHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.EmojiViewHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.Comment;
import nl.alvinor.socie.model.DocumentState;
import nl.alvinor.socie.model.GroupModuleResponse;
import nl.alvinor.socie.model.GroupResponse;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.ModuleType;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.model.MomentFile;
import nl.alvinor.socie.model.Notification;
import nl.alvinor.socie.module.sharemoment.tags.TagHelper;
import nl.alvinor.socie.widget.LinkPreviewView;
import nl.alvinor.socie.widget.WidgetAvatar;

/**
 * Card view for a single moment that is rebound through updateContents; the child views are looked
 * up once in the constructor and reused across binds.
 */
public class WidgetShareMoment extends LinearLayout {

    /**
     * Line limit passed to TextViewHelper.setShowMoreText when the body is not expanded.
     */
    private static final int COLLAPSED_MAX_LINES = 10;
    /**
     * Character limit for the large text size: a tagged, trimmed body under 74 characters with no
     * files or images uses text_size_large (API 23+ only).
     */
    private static final int MOMENT_LARGE_TEXT_SIZE_MAXIMUM_LENGTH = 74;

    /**
     * One adapter per widget. updateMedia gives it new documents only when there are any; when
     * there are none, the recycler is hidden and the adapter keeps its previous list.
     */
    private final MomentFilesAdapter momentFilesAdapter = new MomentFilesAdapter();

    private final WidgetAvatar avatarView;
    private final View pinnedIconView;
    private final WidgetShareMomentMedia widgetMedia;
    private final ViewGroup linkPreviewViewGroup;
    private final RecyclerView momentFilesRecyclerView;
    private final TextView textBody;
    private final View commentsParentViewGroup;
    private final ViewGroup commentsViewGroup;
    private final WidgetAvatar writeCommentAvatarView;
    private final View writeCommentTextView;

    /**
     * Bound state, assigned together at the start of updateContents; null until the first bind.
     */
    private Moment moment;
    private Module module;
    private GroupResponse group;
    private Notification notification;
    /**
     * Display options read by the update steps; they default to collapsed text and to showing the
     * bar, pin, comments and write row.
     */
    private boolean isTextExpanded = false;
    private boolean hideBottomBar;
    private boolean isCommentsViewHidden;
    private boolean isPinnedHidden;
    private boolean isWriteCommentHidden;

    public WidgetShareMoment(final Context context) {
        this(context, null);
    }

    /**
     * Inflates the layout into this LinearLayout itself, so the findViewById calls below resolve
     * its children. The write-comment avatar is filled once here, not on each bind.
     */
    public WidgetShareMoment(final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_share_moment, this);
        avatarView = findViewById(R.id.avatar_view);
        pinnedIconView = findViewById(R.id.pinned_icon_view);
        widgetMedia = findViewById(R.id.widget_media);
        momentFilesRecyclerView = findViewById(R.id.moment_files_recycler_view);
        // The menu button and both long-press handlers open the same bottom sheet.
        findViewById(R.id.context_menu_button).setOnClickListener(v -> showBottomSheet());

        textBody = findViewById(R.id.text_body);
        // Returning true consumes the long press, so the body's link handling gets no click from
        // it.
        textBody.setOnLongClickListener(v -> {
            showBottomSheet();
            return true;
        });
        linkPreviewViewGroup = findViewById(R.id.link_preview_view_group);
        commentsParentViewGroup = findViewById(R.id.comments_parent_view_group);
        commentsViewGroup = findViewById(R.id.comments_view_group);
        writeCommentAvatarView = findViewById(R.id.write_comment_avatar_view);
        writeCommentTextView = findViewById(R.id.write_comment_text_view);

        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                showBottomSheet();
                return true;
            }
        });
        // Runs after the child fields are assigned, because both init methods use the cached
        // views.
        initMomentFilesRecyclerView();
        initWriteComment();
    }

    /**
     * Documents appear as a horizontal strip with dividers between items.
     */
    private void initMomentFilesRecyclerView() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        final MomentFileDividerDecoration dividerItemDecoration = new MomentFileDividerDecoration(getContext());

        momentFilesRecyclerView.setLayoutManager(layoutManager);
        momentFilesRecyclerView.setAdapter(momentFilesAdapter);
        momentFilesRecyclerView.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Binds without a notification or group, so the posted-in line relies only on the moment and
     * pin permission only on the module preferences.
     */
    public void updateContents(final Module module, final Moment moment) {
        updateContents(module, moment, null, null);
    }

    /**
     * The moment must be non-null, because updateHeader and the later steps dereference it
     * directly. The fields are assigned before any step runs, since every step and listener reads
     * them instead of taking parameters.
     */
    public void updateContents(final Module module, final Moment moment, final Notification notification, final GroupResponse group) {
        this.module = module;
        this.moment = moment;
        this.notification = notification;
        this.group = group;
        updateHeader();
        updateBody();
        updateBottomBar();
        updateMedia();
        updateNewBullet();
        updatePostedInGroup();
        updateLinkPreview();
        updateComments();
    }

    /**
     * Takes effect only at the next updateContents, which decides between full text and the
     * show-more truncation.
     */
    public void setTextExpanded(boolean textExpanded) {
        isTextExpanded = textExpanded;
    }

    /**
     * Read by updateBottomBar on the next bind or window-focus gain.
     */
    public void setHideBottomBar(final boolean hideBottomBar) {
        this.hideBottomBar = hideBottomBar;
    }

    /**
     * A group-authored moment shows the group's avatar and name and opens the group. Otherwise the
     * member's avatar and name are shown and open the membership.
     */
    private void updateHeader() {
        final TextView textMembershipName = findViewById(R.id.text_membership_name);

        final OnClickListener openListener = new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Evaluated at click time against the current moment field, not the moment bound
                // when the listener was created.
                if (moment.appendedGroup != null) {
                    GroupHelper.openGroup(getContext(), moment.appendedGroup);
                } else {
                    MembershipHelper.openMembership(getContext(), moment.appendedMembership);
                }
            }
        };

        if (moment.appendedGroup != null) {
            updateAvatar(moment.appendedGroup);

            String groupName = GroupHelper.getName(getContext(), moment.appendedGroup);
            // With an empty group name the text is left unset, so the view keeps whatever text it
            // showed before.
            if (!TextUtils.isEmpty(groupName)) {
                textMembershipName.setText(groupName);
            }
        } else {
            updateAvatar(moment.appendedMembership);

            final String fullName = MembershipHelper.getFullName(getContext(), moment.appendedMembership);
            textMembershipName.setText(fullName);
        }

        textMembershipName.setOnClickListener(openListener);
        avatarView.setOnClickListener(openListener);

        final Date created = moment.getCreated();
        final String createdStr = DateHelper.getSimpleDateFormat(getContext(), created);

        final TextView createdTextView = findViewById(R.id.text_created);
        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        final Date now = new Date();
        // Anything created more than 24 hours ago (86,400,000 ms) shows the date without a time. A
        // null created date falls back to createdStr.
        if (created != null && now.getTime() - created.getTime() > 86400000) {
            spannableStringBuilder.append(DateHelper.getDateNoTime(getContext(), created));
        } else {
            spannableStringBuilder.append(createdStr);
        }

        // Marks edited moments after a middle-dot separator.
        if (moment.getModified() != null) {
            spannableStringBuilder.append(" \u00B7 ");

            // The TypefaceSpan(Typeface) constructor exists only from API 28, so older versions
            // append the localized "edited" text instead of the pen glyph.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                final CharSequence text = getContext().getString(R.string.fa_pen);

                final Typeface faRegularTypeface = ResourcesCompat.getFont(getContext(), R.font.fontawesome_solid);
                final TypefaceSpan typefaceSpan = new TypefaceSpan(faRegularTypeface);

                final AbsoluteSizeSpan textSizeSmallSpan = new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.text_size_small));

                spannableStringBuilder.append(text, typefaceSpan, 0);
                // The size span covers only the glyph just appended: it starts at the length minus
                // the glyph length and ends at the current length.
                spannableStringBuilder.setSpan(textSizeSmallSpan, spannableStringBuilder.length() - text.length(), spannableStringBuilder.length(), 0);
            } else {
                spannableStringBuilder.append(getContext().getString(R.string.common_edited));
            }
        }

        // A moment carrying a group_id adds "by <member name>". The separator depends on the
        // edited marker: "<date> · by <name>" without it, "<date> · <pen> by <name>" with it, so
        // the line never shows two dots.
        if (!TextUtils.isEmpty(moment.group_id)) {
            if (moment.getModified() == null) {
                spannableStringBuilder.append(" \u00B7 ");
            } else {
                spannableStringBuilder.append(" ");
            }
            spannableStringBuilder.append(getResources().getString(R.string.common_by));
            spannableStringBuilder.append(" ").append(MembershipHelper.getFullName(getContext(), moment.appendedMembership));
        }

        createdTextView.setText(spannableStringBuilder);

        final View adminIconView = findViewById(R.id.admin_icon_view);

        // The admin icon shows either from the moment's own flag or when the poster's
        // membership_id is an admin of the bound group.
        if (moment.isPostedByGroupAdmin || GroupHelper.isUserAdmin(group, moment.membership_id)) {
            adminIconView.setVisibility(View.VISIBLE);
        } else {
            adminIconView.setVisibility(View.GONE);
        }

        // The pinned icon needs both the moment flag and the caller not having hidden it.
        if (moment.isPinned && !isPinnedHidden) {
            pinnedIconView.setVisibility(View.VISIBLE);
        } else {
            pinnedIconView.setVisibility(View.GONE);
        }
    }

    /**
     * Member avatars are fully rounded, with letters shown until the image loads.
     */
    private void updateAvatar(final AppendedMembership appendedMembership) {
        avatarView.setBorderRadiusRounded();
        avatarView.setPlaceholderText(MembershipHelper.getAvatarLetters(appendedMembership));
        avatarView.setImageURI(MembershipHelper.getAvatarUrl(getContext(), appendedMembership, true));
    }

    /**
     * Group avatars use a corner radius of one sixth instead of a circle, which keeps them
     * visually apart from member avatars.
     */
    private void updateAvatar(final AppendedGroup appendedGroup) {
        avatarView.setBorderRadiusPercentage(1.0f / 6.0f);
        avatarView.setPlaceholderText(GroupHelper.getAvatarLetters(appendedGroup));
        avatarView.setImageURI(GroupHelper.getAvatarUrl(getContext(), appendedGroup, true));
    }

    private void updateBody() {
        // Hides the body and skips the text-size logic when there is no text.
        if (moment.body == null || TextUtils.isEmpty(moment.body)) {
            textBody.setVisibility(View.GONE);
            return;
        } else {
            textBody.setVisibility(View.VISIBLE);
        }

        // The body is trimmed before tag spans are built from mentionedMemberships, so the length
        // checks below measure the trimmed, tagged text.
        final CharSequence bodyText = TagHelper.getTextWithTagSpans(getContext(), moment.body.trim(), moment.mentionedMemberships);

        if (isTextExpanded) {
            // Expanded mode removes any line limit left over from a previous collapsed bind of
            // this recycled view.
            textBody.setMaxLines(Integer.MAX_VALUE);
            textBody.setText(bodyText);
        } else {
            TextViewHelper.setShowMoreText(textBody, bodyText, COLLAPSED_MAX_LINES);
        }
        // Without this movement method, the tag spans and link spans in the body would not react
        // to taps.
        textBody.setMovementMethod(LinkMovementMethod.getInstance());

        // Short text without attachments is shown in a larger text size
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Counts files and images together. For example, a 40-character body with one image
            // gets normal size, while the same body with none gets large size.
            int buttonCount = 0;

            if (moment.files != null) {
                buttonCount += moment.files.size();
            }

            if (moment.images != null) {
                buttonCount += moment.images.size();
            }

            if (bodyText.length() < MOMENT_LARGE_TEXT_SIZE_MAXIMUM_LENGTH && buttonCount == 0) {
                textBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_large));
            } else {
                textBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size));
            }
        }
    }

    /**
     * The comment bar shows only when it is not hidden, the group is not archived and
     * CommentHelper allows comments for the module.
     */
    private void updateBottomBar() {
        final ViewGroup llBottomBarComments = findViewById(R.id.llBottomBarComments);

        if (!hideBottomBar && !isGroupArchived() && CommentHelper.canCommentOnMoment(module)) {
            // kan posten
            llBottomBarComments.setVisibility(View.VISIBLE);
        } else {
            // kan niet posten
            llBottomBarComments.setVisibility(View.GONE);
        }

        // A new helper is created on every call, including each window-focus gain.
        final EmojiViewHelper emojiViewHelper = new EmojiViewHelper();

        final LinearLayout llEmojiWidget = findViewById(R.id.llEmojiWidget);

        // get activity
        Context context = getContext();
        // Walks the ContextWrapper chain to find the hosting FragmentActivity. It stops if
        // getBaseContext returns the same object, which prevents an endless loop; if no activity
        // is found, the emoji widget is left uninitialized.
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                break;
            }

            final Context newContext = ((ContextWrapper) context).getBaseContext();
            if (newContext == context) {
                break;
            }

            context = newContext;
        }

        if (context instanceof FragmentActivity) {
            if (moment != null) {
                // The emoji widget is keyed by module id, the "moments" collection name and the
                // moment id, the same triple used for comments.
                emojiViewHelper.init((FragmentActivity) context, llEmojiWidget, moment.module_id, "moments", moment.get_id());
            }
        }

        final TextView textView = findViewById(R.id.tvComments);

        if (moment != null) {
            // Exactly one comment uses the singular string. Any other count, including 0, fills
            // the plural format, e.g. "0" or "5".
            if (moment.commentCount == 1) {
                textView.setText(R.string.common_comment_single);
            } else {
                textView.setText(context.getString(R.string.common_comments_many, String.valueOf(moment.commentCount)));
            }
        }

        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                onCommentsButtonClick();
            }
        });
    }

    /**
     * Passes the same module_id, idKey and idValue triple to the comments screen. The bound group
     * takes priority over the moment's posted-in group; if neither exists, no group is put in the
     * bundle.
     */
    private void onCommentsButtonClick() {
        final Bundle bundle = new Bundle();
        bundle.putString("module_id", moment.module_id);
        bundle.putString("idKey", "moments");
        bundle.putString("idValue", moment.get_id());

        if (group != null) {
            bundle.putSerializable("group", group.appendedGroup);
        } else if (moment.postedInAppendedGroup != null) {
            bundle.putSerializable("group", moment.postedInAppendedGroup);
        }

        NavigationHelper.navigate(getContext(), R.id.comments_fragment, bundle);
    }

    /**
     * Splits files by type: "DOCUMENT", in any case, goes to the document strip and everything
     * else goes to the media widget. Comparing on the literal means a null type counts as media
     * instead of throwing.
     */
    private void updateMedia() {
        final List<MomentFile> documents = new ArrayList<>();
        final List<MomentFile> medias = new ArrayList<>();

        if (moment.files != null) {
            for (MomentFile momentFile : moment.files) {
                if ("DOCUMENT".equalsIgnoreCase(momentFile.type)) {
                    documents.add(momentFile);
                } else {
                    medias.add(momentFile);
                }
            }
        }

        // images
        final int imageCount = moment.images != null ? moment.images.size() : 0;
        // The media widget shows when images and non-document files together number at least one.
        // For example, 0 images plus 1 video shows it, while only PDFs hide it.
        if ((imageCount + medias.size()) > 0) {
            widgetMedia.updateMedia(moment.images, medias);
            widgetMedia.setVisibility(View.VISIBLE);
        } else {
            widgetMedia.setVisibility(View.GONE);
        }

        // documents
        if (documents.isEmpty()) {
            momentFilesRecyclerView.setVisibility(View.GONE);
        } else {
            momentFilesRecyclerView.setVisibility(View.VISIBLE);
            momentFilesAdapter.setDocuments(documents);
        }
    }

    /**
     * Returns early without a context. Otherwise it decides pin permission and opens the action
     * sheet while highlighting this card.
     */
    private void showBottomSheet() {
        if (getContext() == null) {
            return;
        }

        boolean canPin = false;

        // Pin permission starts from the module preferences, defaults to false, and is overridden
        // by the bound group's moments-module preferences when those exist.
        if (module != null && module.getPreferences() != null) {
            canPin = module.getPreferences().canUserPin;
        }

        if (group != null) {
            final GroupModuleResponse moduleMembership = GroupHelper.getModule(group.appendedGroup, ModuleType.MOMENTS);
            if (moduleMembership != null && moduleMembership.preferences != null) {
                canPin = moduleMembership.preferences.canUserPin;
            }
        }

        WidgetShareMomentBottomSheet widgetShareMomentBottomSheet;

        // With a bound group the sheet also receives that group's appended data.
        if (this.group != null) {
            widgetShareMomentBottomSheet = new WidgetShareMomentBottomSheet(getContext(), moment, this.group.appendedGroup);
        } else {
            widgetShareMomentBottomSheet = new WidgetShareMomentBottomSheet(getContext(), moment);
        }

        widgetShareMomentBottomSheet.setCanUserPin(canPin);

        WidgetShareMomentBottomSheet.OnCloseListener onCloseListener = new WidgetShareMomentBottomSheet.OnCloseListener() {
            @Override
            public void onClose() {
                // Clears the highlight by setting the background back to 0 when the sheet closes.
                setBackgroundColor(0);
            }
        };

        widgetShareMomentBottomSheet.show();
        // Gray highlight marks which card the open sheet belongs to.
        setBackgroundColor(getResources().getColor(R.color.btnSecondaryGray));
        widgetShareMomentBottomSheet.setOnCloseListener(onCloseListener);
    }

    /**
     * Shows or hides the "new" bullet from DataController's answer for this moment's creation date
     * and id, then records the id as viewed. INVISIBLE keeps the bullet's space so the header does
     * not shift.
     */
    private void updateNewBullet() {
        final TextView textNewBullet = findViewById(R.id.text_new_bullet);
        final Date lastUpdated = moment.getCreated();
        final String contentId = moment.get_id();

        final boolean isNew = DataController.getInstance().isViewedContent(lastUpdated, contentId);

        if (isNew) {
            textNewBullet.setVisibility(VISIBLE);
        } else {
            textNewBullet.setVisibility(INVISIBLE);
        }

        DataController.getInstance().addToViewedContent(contentId);
    }

    /**
     * Re-runs the bottom-bar step when the window regains focus, so visibility, the emoji widget
     * and the comment count are rebuilt from the current moment fields.
     */
    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if (hasWindowFocus) {
            updateBottomBar();
        }
    }

    /**
     * Builds "<posted in> <group>": the prefix is in the secondary text color, the group name in
     * medium weight, and tapping the line opens the group.
     */
    private void updatePostedInGroup() {
        final AppendedGroup appendedGroup = getPostedInGroup();
        final TextView textView = findViewById(R.id.posted_in_text_view);

        if (appendedGroup != null) {
            int color = getResources().getColor(R.color.txtSecondary);
            CharSequence postedInText = getContext().getString(R.string.common_posted_in);
            final ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            final SpannableString preAppendedGroup = new SpannableString(postedInText);
            preAppendedGroup.setSpan(foregroundColorSpan, 0, preAppendedGroup.length(), 0);

            // Using the "sans-serif-medium" family gives the name a medium weight without a
            // StyleSpan.
            final TypefaceSpan boldSpan = new TypefaceSpan("sans-serif-medium");

            final String groupName = GroupHelper.getName(getContext(), appendedGroup);
            final SpannableString groupNameSpannable = new SpannableString(groupName);
            groupNameSpannable.setSpan(boldSpan, 0, groupNameSpannable.length(), 0);

            final SpannableStringBuilder spannable = new SpannableStringBuilder(preAppendedGroup);
            spannable.append(" ").append(groupNameSpannable);

            textView.setOnClickListener(new OnPostedInClickListener());
            textView.setText(spannable);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * The moment's own posted-in group comes first. Otherwise it falls back to the group
     * referenced by the notification, which is null for the two-argument updateContents.
     */
    private AppendedGroup getPostedInGroup() {
        AppendedGroup appendedGroup = null;

        if (moment != null) {
            appendedGroup = moment.postedInAppendedGroup;
        }

        if (appendedGroup == null && notification != null && notification.objectReference != null) {
            appendedGroup = notification.objectReference.postedInAppendedGroup;
        }

        return appendedGroup;
    }

    /**
     * Shows a preview of the first web URL in the body, but only when the moment has no images and
     * no non-document files, so previews never compete with media.
     */
    private void updateLinkPreview() {
        // Clearing first ensures a rebind never stacks a second preview or leaves a stale one.
        linkPreviewViewGroup.removeAllViews();
        linkPreviewViewGroup.setVisibility(GONE);

        if (moment == null || moment.body == null || (moment.images != null && !moment.images.isEmpty())) {
            return;
        }

        boolean hasFiles = false;

        if (moment.files != null) {
            for (MomentFile momentFile : moment.files) {
                // Null entries and documents do not count as media files that would suppress the
                // preview.
                if (momentFile == null || "DOCUMENT".equalsIgnoreCase(momentFile.type)) {
                    continue;
                }

                hasFiles = true;
                break;
            }
        }

        if (hasFiles) {
            return;
        }

        final int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
        final SpannableString spannable = new SpannableString(moment.body);

        // Needed to create URLSpan's
        Linkify.addLinks(spannable, Linkify.WEB_URLS);

        // getSpans does not promise positional order, so the loop keeps the span with the smallest
        // start. With URLs starting at offsets 20 and 4, the one at 4 wins.
        final URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);

        int index = Integer.MAX_VALUE;
        String url = null;
        for (final URLSpan span : spans) {
            if (span == null) {
                continue;
            }

            final int start = spannable.getSpanStart(span);
            if (start < index) {
                index = start;
                url = span.getURL();
            }
        }

        if (url != null) {
            // The preview fills the width, inset by the standard spacing on both sides and at the
            // top.
            final ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            MarginLayoutParamsCompat.setMarginStart(layoutParams, spacing);
            MarginLayoutParamsCompat.setMarginEnd(layoutParams, spacing);
            layoutParams.topMargin = spacing;

            final LinkPreviewView linkPreviewView = new LinkPreviewView(getContext());
            linkPreviewView.setLayoutParams(layoutParams);
            linkPreviewView.setLink(url);

            linkPreviewViewGroup.setVisibility(VISIBLE);
            linkPreviewViewGroup.addView(linkPreviewView);
        }
    }

    /**
     * The comments area shows when there are comments to display or the write row is allowed, and
     * in either case only if CommentHelper permits commenting on the module.
     */
    private void updateComments() {
        final boolean canShowComments = moment.comments != null && moment.comments.length > 0 && !isCommentsViewHidden;
        final boolean canUpdate = !isWriteCommentHidden && !isGroupArchived();

        if ((canShowComments || canUpdate) && CommentHelper.canCommentOnMoment(module)) {
            commentsParentViewGroup.setVisibility(VISIBLE);
        } else {
            commentsParentViewGroup.setVisibility(GONE);
        }

        // Old comment views are always removed, so a rebind never keeps another moment's comments.
        this.commentsViewGroup.removeAllViews();

        if (canShowComments) {
            commentsViewGroup.setVisibility(VISIBLE);

            // Same group priority as the comments button: the bound group first, then the
            // posted-in group.
            AppendedGroup appendedGroup = null;
            if (group != null) {
                appendedGroup = group.appendedGroup;
            } else if (moment.postedInAppendedGroup != null) {
                appendedGroup = moment.postedInAppendedGroup;
            }

            // A new CommentView is created per comment on every bind; none are reused.
            for (final Comment comment : moment.comments) {
                final CommentView commentView = new CommentView(getContext());
                commentView.setComment(comment);
                commentView.setGroup(appendedGroup);

                commentsViewGroup.addView(commentView);
            }
        } else {
            commentsViewGroup.setVisibility(GONE);
        }

        // The avatar and the "write a comment" prompt are shown or hidden together.
        final int writeCommentVisibility = canUpdate ? VISIBLE : GONE;
        writeCommentAvatarView.setVisibility(writeCommentVisibility);
        writeCommentTextView.setVisibility(writeCommentVisibility);
    }

    /**
     * Fills the write-comment avatar from the current user's membership once. If that membership
     * is null, the avatar keeps no letters or image.
     */
    private void initWriteComment() {
        final Membership membership = DataController.getInstance().getMeMembership();
        writeCommentAvatarView.setBorderRadiusRounded();

        if (membership != null) {
            writeCommentAvatarView.setPlaceholderText(MembershipHelper.getAvatarLetters(membership.appendedMembership));
            writeCommentAvatarView.setImageURI(MembershipHelper.getAvatarUrl(getContext(), membership.appendedMembership));
        }

        final View.OnClickListener onClickListener = v -> {
            // FragmentManager.findFragment throws IllegalStateException when this view is not
            // inside a fragment, so the write-comment tap relies on a fragment host.
            final Fragment parentFragment = FragmentManager.findFragment(this);
            final AppendedGroup group = WidgetShareMoment.this.group != null ? WidgetShareMoment.this.group.appendedGroup : null;

            // The sheet is opened in the parent fragment's child manager under the tag
            // "ADD_COMMENT", with the bound group's data or null.
            final AddCommentBottomSheet bottomSheet = AddCommentBottomSheet.newInstanceGroupsModule(moment.module_id, "moments", moment.get_id(), group);
            bottomSheet.show(parentFragment.getChildFragmentManager(), "ADD_COMMENT");
        };

        writeCommentTextView.setOnClickListener(onClickListener);
    }

    /**
     * Read by updateHeader on the next bind.
     */
    public void setIsPinnedHidden(boolean isPinnedHidden) {
        this.isPinnedHidden = isPinnedHidden;
    }

    /**
     * Read by updateComments; hides only the write row, not existing comments.
     */
    public void setIsWriteCommentHidden(boolean isWriteCommentHidden) {
        this.isWriteCommentHidden = isWriteCommentHidden;
    }

    /**
     * Read by updateComments; hides only existing comments, not the write row.
     */
    public void setIsCommentsViewHidden(boolean isCommentsViewHidden) {
        this.isCommentsViewHidden = isCommentsViewHidden;
    }

    /**
     * A moment counts as archived if either its posted-in group or the bound group has ARCHIVED
     * state. This blocks the comment bar and the write row.
     */
    private boolean isGroupArchived() {
        if (moment != null && moment.postedInAppendedGroup != null && moment.postedInAppendedGroup.state == DocumentState.ARCHIVED) {
            return true;
        }

        return group != null && group.appendedGroup != null && group.appendedGroup.state == DocumentState.ARCHIVED;
    }

    /**
     * Looks up the posted-in group again at click time and does nothing if there is none.
     */
    private class OnPostedInClickListener implements OnClickListener {

        @Override
        public void onClick(final View v) {
            final AppendedGroup appendedGroup = getPostedInGroup();

            if (appendedGroup != null) {
                GroupHelper.openGroup(getContext(), appendedGroup);
            }
        }
    }
}
