/*
 * A bottom sheet for writing a comment on a news item, birthday, photo, moment or document,
 * whether as a new comment, a reply to another comment, or an edit of an existing one. The static
 * factories pack the module id, the target key and value, and optional edit or reply data into the
 * fragment arguments. onViewCreated reads them back, shows the article or the replied-to comment
 * above the input, prefills a tag for a replied-to membership, and in edit mode fetches the
 * comment to fill the form. Pressing post uploads any newly picked image URIs, then posts or
 * patches the comment once every image has an id. It then checks the target's comment followers to
 * decide on auto-following, and finally dismisses with a success snackbar. The fields carry state
 * across these asynchronous callbacks, while images, writePostText, toolbar, group and
 * postOnBehalfGroup are inherited from AddMessageBottomSheet.
 */
package nl.alvinor.socie.module.sharemoment;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.MediaPickerHelper;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.Comment;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Follower;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.News;
import nl.alvinor.socie.model.ObjectId;
import nl.alvinor.socie.model.comments.CommentPatchInput;
import nl.alvinor.socie.model.comments.CommentPostInput;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.overview.NewsItemWidget;
import nl.alvinor.socie.module.sharemoment.tags.TagHelper;
import nl.alvinor.socie.module.sharemoment.tags.TagSpan;
import nl.alvinor.socie.util.UtilAnalytics;

public class AddCommentBottomSheet extends AddMessageBottomSheet {
    /**
     * idKey picks which target field of the post body receives idValue (see the switch in
     * addComment), and both are sent with the follower requests after saving.
     */
    private String idKey;
    private String idValue;

    /**
     * Set only through the edit-mode factories; when non-null, onViewCreated fetches the comment
     * to edit.
     */
    @Nullable
    private String editCommentId;

    /**
     * Filled asynchronously by loadEditableComment; once non-null, saving patches this comment
     * instead of posting a new one, and updatePostOnBehalf preselects its group.
     */
    @Nullable
    private Comment editableComment;

    /**
     * Sent as parentComment_id when posting; while non-null it also blocks the automatic follow
     * after saving.
     */
    @Nullable
    private String commentOnCommentId;

    /**
     * Membership whose tag span is prefilled at the start of the input by initWritePostText.
     */
    @Nullable
    private AppendedMembership commentOnMembership;

    /**
     * Comment shown read-only above the input by initContentView, unless the target is a news
     * article.
     */
    @Nullable
    private Comment replyToComment;

    /**
     *
     * @param moduleId  _id of module ("{module._id}")
     * @param idKey     key ("key")
     * @param idValue   value ("key"Id: "{key}_id")
     * @return AddCommentBottomSheet instance
     */
    private static AddCommentBottomSheet newInstance(String moduleId, String idKey, String idValue) {
        // Values go into the arguments bundle under the keys onViewCreated reads, so the framework
        // can restore them when it recreates the fragment.
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);
        args.putString("id_key", idKey);
        args.putString("id_value", idValue);
        AddCommentBottomSheet addCommentBottomSheet = new AddCommentBottomSheet();
        addCommentBottomSheet.setArguments(args);
        return addCommentBottomSheet;
    }

    /**
     * Show BottomDialog in Edit Mode
     * @param moduleId  _id of module ("{module._id}")
     * @param idKey     key ("key")
     * @param idValue   value ("key"Id: "{key}_id")
     * @param editCommentId Comment that will be edited
     * @return AddCommentBottomSheet instance
     */
    private static AddCommentBottomSheet newInstance(String moduleId, String idKey, String idValue, String editCommentId) {
        // Same as the create-mode factory, but adds edit_comment_id, which is what makes
        // onViewCreated load the comment for editing.
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);
        args.putString("id_key", idKey);
        args.putString("id_value", idValue);
        args.putString("edit_comment_id", editCommentId);
        AddCommentBottomSheet addCommentBottomSheet = new AddCommentBottomSheet();
        addCommentBottomSheet.setArguments(args);
        return addCommentBottomSheet;
    }

    /**
     * Used for the groups module
     *
     * @param moduleId   _id of module ("{module._id}")
     * @param idKey      key ("key")
     * @param idValue    value ("key"Id: "{key}_id")
     * @param group      selected group of groups module
     */
    public static AddCommentBottomSheet newInstanceGroupsModule(String moduleId, String idKey, String idValue, Serializable group) {
        // requireArguments returns the bundle newInstance just attached, so the group travels with
        // the other arguments.
        AddCommentBottomSheet addCommentBottomSheet = newInstance(moduleId, idKey, idValue);
        addCommentBottomSheet.requireArguments().putSerializable("group", group);
        return addCommentBottomSheet;
    }

    /**
     * Used for the groups module with edit mode
     *
     * @param moduleId      _id of module ("{module._id}")
     * @param idKey         key ("key")
     * @param idValue       value ("key"Id: "{key}_id")
     * @param editCommentId Comment that will be edited
     * @param group         selected group of groups module
     */
    public static AddCommentBottomSheet newInstanceGroupsModule(String moduleId, String idKey, String idValue, String editCommentId, Serializable group) {
        // Combines the edit-mode arguments with the selected group under the same "group" key.
        AddCommentBottomSheet addCommentBottomSheet = newInstance(moduleId, idKey, idValue, editCommentId);
        addCommentBottomSheet.requireArguments().putSerializable("group", group);
        return addCommentBottomSheet;
    }

    /**
     * Used for the moments module
     *
     * @param moduleId              _id of module ("{module._id}")
     * @param idKey                 key ("key")
     * @param idValue               value ("key"Id: "{key}_id")
     * @param group                 current selected group
     * @param commentOnCommentId    temp comment id to add a Comment on a comment
     * @param commentOnMembership   Membership that will be tagged (@)
     * @param replyToComment        reply comment that is shown above the input field
     * @return AddCommentBottomSheet instance
     */
    public static AddCommentBottomSheet newInstance(String moduleId, String idKey, String idValue, Serializable group, String commentOnCommentId, AppendedMembership commentOnMembership, Comment replyToComment) {

        // Any of the three extra values may be null; the bundle then returns null for them, and
        // onViewCreated leaves the matching fields null.
        AddCommentBottomSheet addCommentBottomSheet = newInstanceGroupsModule(moduleId, idKey, idValue, group);
        addCommentBottomSheet.requireArguments().putString("comment_on_comment_id", commentOnCommentId);
        addCommentBottomSheet.requireArguments().putSerializable("comment_on_membership", commentOnMembership);
        addCommentBottomSheet.requireArguments().putSerializable("reply_to_comment", replyToComment);
        return addCommentBottomSheet;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keys that no factory set come back as null, e.g. edit_comment_id stays null for every
        // factory except the edit-mode ones, which keeps the sheet in create mode.
        this.idKey = requireArguments().getString("id_key");
        this.idValue = requireArguments().getString("id_value");
        this.editCommentId = requireArguments().getString("edit_comment_id");
        this.commentOnCommentId = requireArguments().getString("comment_on_comment_id");
        this.commentOnMembership = (AppendedMembership) requireArguments().getSerializable("comment_on_membership");
        this.replyToComment = (Comment) requireArguments().getSerializable("reply_to_comment");

        toolbar.setTitleText(R.string.common_comment);

        // In edit mode a tag prefilled by initWritePostText would be replaced later, because
        // updateEditableComment calls setText; the edit-mode factories set no membership, though,
        // so only one of the two fills the input.
        initContentView();
        initTagViews();
        initWritePostText();

        if (this.editCommentId != null) {
            loadEditableComment();
        }
    }

    @Override
    protected void setupPostButton() {
        // A post is refused only when text, images and selected videos are all empty, e.g. a
        // comment with just one picked image and no text is still saved.
        toolbar.setRightOnClickListener(v -> {
            if (writePostText.getText().length() == 0 && images.isEmpty() && videosSelected.isEmpty()) {
                SnackbarHelper.showSocieErrorSnackbar(getContext(), R.string.common_post_invalid_input);
            } else {
                saveComment();
            }
        });
    }

    @Override
    protected void setupAddMediaButton() {
        addMediaButton.setOnClickListener((view) -> {
            MediaPickerHelper.show(this);
            madeChanges();
        });
    }

    private void initContentView() {
        // If the fragment has no context or view yet, nothing is added and the content group keeps
        // its current visibility.
        if (getContext() == null || getView() == null) {
            return;
        }

        ViewGroup contentViewGroup = requireView().findViewById(R.id.content_view_group);

        // The article comes from DataController's cache; if it isn't cached, no widget is shown.
        // Matching here ignores case, while the switch in addComment matches exactly.
        if ("news".equalsIgnoreCase(idKey)) {
            News article = DataController.getInstance().getArticle(idValue);
            if (article != null) {
                NewsItemWidget newsItemWidget = new NewsItemWidget(requireContext());
                newsItemWidget.setArticle(article);
                contentViewGroup.addView(newsItemWidget);
                contentViewGroup.setVisibility(View.VISIBLE);
            }
        } else if (replyToComment != null && !TextUtils.isEmpty(replyToComment.body)) {
            // The reply preview gets a bottom margin to separate it from the input, and it hides
            // images and "show more" so the quoted comment stays compact.
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.spacing);
            CommentView commentView = new CommentView(getContext());
            commentView.setLayoutParams(layoutParams);
            commentView.setAreImagesHidden(true);
            commentView.setIsShowMoreDisabled(true);
            commentView.setComment(replyToComment);
            contentViewGroup.addView(commentView);
            contentViewGroup.setVisibility(View.VISIBLE);
        }
    }

    private void loadEditableComment() {
        // The loading overlay stays visible until updateEditableComment hides it after the fetch
        // returns.
        loadingAnimationContainer.setVisibility(View.VISIBLE);
        VolleyFeedLoader.SocieVolleyFeedListener<Comment> listener = new VolleyFeedLoader.SocieVolleyFeedListener<Comment>(getContext()) {
            @Override
            public void onResponse(Comment response) {
                // The response must be stored before the update, because updateEditableComment,
                // updatePostOnBehalf and saveComment all read editableComment.
                editableComment = response;
                updateEditableComment();
            }
        };
        new VolleyFeedLoader(listener, getContext()).getComment(moduleId, idKey, idValue, editCommentId);
    }

    private void updateEditableComment() {
        // The title and right-hand button switch to edit wording only after the fetch returns. The
        // group is preselected before the text is set.
        toolbar.setTitleText(R.string.moments_edit_post);
        toolbar.setRightText(R.string.common_save);
        updatePostOnBehalf();
        // The body is rebuilt with tag spans from mentionedMemberships, so existing mentions can
        // be edited and are sent again as placeholders when saved.
        writePostText.setText(TagHelper.getEditableTextWithTagSpans(getContext(), editableComment.body, editableComment.mentionedMemberships));
        if (editableComment.images != null) {
            // Existing images are added to images as already-uploaded entries, which saveComment
            // reuses without uploading them again.
            images.addAll(editableComment.images);
        }
        updateMedia();
        loadingAnimationContainer.setVisibility(View.GONE);
    }

    private void saveComment() {
        // images can mix Uri entries, which are new picks that need uploading, with KeyId entries
        // that already exist on the server. Every finished entry calls saveComment(imageIds), and
        // addComment and editComment return early until the two lists have the same size, so only
        // the last one sends the request. Example: [KeyId a, Uri b] adds a (1 of 2, returns), and
        // when b's upload answers the list reaches 2 and the comment is sent.
        loadingAnimationContainer.setVisibility(View.VISIBLE);

        // handle images
        if (images.isEmpty()) {
            // With no images an empty list is passed, and 0 equals 0, so the comment is sent right
            // away.
            saveComment(Collections.emptyList());
        } else {
            List<KeyId> imageIds = new ArrayList<>();
            for (Object image : images) {
                if (image instanceof Uri) {

                    VolleyFeedLoader.SocieVolleyFeedListener<String> imageFeedListener = new VolleyFeedLoader.SocieVolleyFeedListener<String>(getContext()) {
                        @Override
                        public void onResponse(String response) {
                            KeyId keyId = new KeyId();
                            // The upload answers with a JSON object whose "_id" string becomes the
                            // id of the uploaded image.
                            keyId.set_id(JsonParser.parseString(response).getAsJsonObject().get("_id").getAsString());
                            imageIds.add(keyId);
                            updateLoadingText(imageIds, Collections.emptyList());
                            saveComment(imageIds);
                        }

                        @Override
                        public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
                            super.onRequestFailed(errorCode, errorMessage);
                            loadingAnimationContainer.setVisibility(View.GONE);
                        }
                    };

                    if (getContext() != null) {
                        String fileType = FileHelper.getFileExtension(getContext(), (Uri) image);
                        FileHelper.OnBytesListener onBytesListener = new FileHelper.OnBytesListener() {
                            @Override
                            public void onBytes(byte... bytes) {
                                // The bytes are uploaded under "moments" with the extension read
                                // from the URI before the conversion started.
                                new VolleyFeedLoader(imageFeedListener, getContext()).uploadPhoto(bytes, "moments", fileType, null);
                            }

                            @Override
                            public void onFail() {
                                if (getActivity() != null) {
                                    // The snackbar and overlay change are posted to the UI thread
                                    // because Android views may only be touched there.
                                    getActivity().runOnUiThread(() -> {
                                        SnackbarHelper.showSocieErrorSnackbar(getContext(), R.string.members_photo_processing_failed);
                                        loadingAnimationContainer.setVisibility(View.GONE);
                                    });
                                }
                            }
                        };
                        // Convert the image to bytes off the main thread, then upload it
                        new Thread(new FileHelper.BitmapUriToBytesRunnable(getContext(), (Uri) image, onBytesListener)).start();
                    }
                } else if (image instanceof KeyId) {
                    // Already-uploaded images count at once, so a list of only KeyId entries sends
                    // the request when the last one is added.
                    imageIds.add((KeyId) image);
                    saveComment(imageIds);
                }
            }
            // After the loop the loading text reflects the ids already collected; uploads still
            // running update it again when they answer.
            updateLoadingText(imageIds, Collections.emptyList());
        }
    }

    private void saveComment(List<KeyId> imageIds) {
        // Edit or create is chosen by whether the fetched comment has arrived, not by whether
        // editCommentId was given.
        if (editableComment != null) {
            editComment(imageIds);
        } else {
            addComment(imageIds);
        }
    }

    private void addComment(List<KeyId> imageIds) {
        // Guard for the upload counting described in saveComment(): an early call with some images
        // still pending does nothing.
        if (imageIds.size() != images.size()) {
            return;
        }

        VolleyFeedLoader.SocieVolleyFeedListener<ObjectId> commentFeedListener = new VolleyFeedLoader.SocieVolleyFeedListener<ObjectId>(getContext()) {
            @Override
            public void onResponse(ObjectId response) {
                // On success the follower check runs (and later dismisses the sheet), the host
                // activity is notified, and the ids below are queued so DataController-driven
                // screens refresh.
                UtilAnalytics.logEvent(AddCommentBottomSheet.this.getContext(), "Comment Added");
                subscribeComment();
                reloadComment();

                // If we add a comment trigger newsItem update
                DataController.getInstance().setObjectIdToUpdate(idValue);
                // Also reload moment feed
                DataController.getInstance().setObjectIdToUpdate(moduleId);
                // The overview and groups module types are always flagged; the selected group's id
                // is added only when a group was passed in the arguments.
                DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");
                DataController.getInstance().setModuleTypeToUpdate("GROUPS");
                if (group != null) {
                    DataController.getInstance().setObjectIdToUpdate(group._id);
                    DataController.getInstance().setModuleTypeToUpdate("GROUPS");
                }

            }

            @Override
            public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
                super.onRequestFailed(errorCode, errorMessage);
                loadingAnimationContainer.setVisibility(View.GONE);
            }
        };

        // Without the user's own membership nothing is posted, and the loading overlay shown by
        // saveComment is left as is.
        if (DataController.getInstance().getMeMembership() == null) {
            return;
        }

        CommentPostInput commentPostInput = new CommentPostInput();
        // Plain text is the default body; when the text holds mention tags it is replaced further
        // down by the placeholder form.
        commentPostInput.body = writePostText.getText().toString();
        commentPostInput.images = imageIds.toArray(new KeyId[0]);
        if (postOnBehalfGroup != null) {
            // When posting on behalf of a group, the group id is sent with the comment.
            commentPostInput.group_id = postOnBehalfGroup._id;
        }

        if (commentOnCommentId != null) {
            commentPostInput.parentComment_id = commentOnCommentId;
        }

        // idKey chooses the target field: "news" to news_id, "birthdays" to
        // congratulatedMembership_id, "photos" to photo_id, "moments" to moment_id, "documents" to
        // document_id. Matching is exact and case-sensitive, and any other key uses photo_id. A
        // null idKey sets no target.
        if (idKey != null) {
            switch (idKey) {
                case "news":
                    commentPostInput.news_id = idValue;
                    break;
                case "birthdays":
                    commentPostInput.congratulatedMembership_id = idValue;
                    break;
                case "photos":
                    commentPostInput.photo_id = idValue;
                    break;
                case "moments":
                    commentPostInput.moment_id = idValue;
                    break;
                case "documents":
                    commentPostInput.document_id = idValue;
                    break;
                default:
                    commentPostInput.photo_id = idValue;
                    break;
            }
        }

        // Mention ids come from the tag spans in the input; with none, the body stays plain text
        // and mentionedMembershipIds is left unset.
        List<KeyId> mentionedMembershipIds = TagHelper.getMentionedMembershipIds(writePostText.getText());
        if (!mentionedMembershipIds.isEmpty()) {
            commentPostInput.body = TagHelper.getTextWithTagPlaceholders(writePostText.getText()).toString();
            commentPostInput.mentionedMembershipIds = mentionedMembershipIds.toArray(new KeyId[0]);
        }


        new VolleyFeedLoader(commentFeedListener, getContext()).postComment(moduleId, commentPostInput);
    }

    private void reloadComment() {
        // The host activity is told through its onContentChanged hook that content changed.
        requireActivity().onContentChanged();
    }

    private void editComment(List<KeyId> imageIds) {
        // Same completion guard as in addComment, so the patch is sent only once every image has
        // an id.
        if (imageIds.size() != images.size()) {
            return;
        }

        VolleyFeedLoader.SocieVolleyFeedListener<Object> commentFeedListener = new VolleyFeedLoader.SocieVolleyFeedListener<Object>(getContext()) {
            @Override
            public void onResponse(Object response) {
                UtilAnalytics.logEvent(AddCommentBottomSheet.this.getContext(), "Comment Updated");
                subscribeComment();
                reloadComment();

                // Unlike adding a comment, an edit queues only the module id for refresh, not the
                // target id or group.
                DataController.getInstance().setObjectIdToUpdate(moduleId);
                DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");
                DataController.getInstance().setModuleTypeToUpdate("GROUPS");
            }

            @Override
            public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
                super.onRequestFailed(errorCode, errorMessage);
                loadingAnimationContainer.setVisibility(View.GONE);
            }
        };

        // The patch carries only body, images and mentions; the target, parent comment and group
        // are not sent again.
        CommentPatchInput commentPatchInput = new CommentPatchInput();
        commentPatchInput.body = writePostText.getText().toString();
        commentPatchInput.images = imageIds.toArray(new KeyId[0]);

        List<KeyId> mentionedMembershipIds = TagHelper.getMentionedMembershipIds(writePostText.getText());
        if (!mentionedMembershipIds.isEmpty()) {
            commentPatchInput.body = TagHelper.getTextWithTagPlaceholders(writePostText.getText()).toString();
            commentPatchInput.mentionedMembershipIds = mentionedMembershipIds.toArray(new KeyId[0]);
        }

        // The id comes from the fetched comment rather than from editCommentId.
        new VolleyFeedLoader(commentFeedListener, getContext()).patchComment(moduleId, editableComment.get_id(), commentPatchInput);
    }

    private void subscribeComment() {
        // Followers of the target are fetched with type "COMMENT"; the answer decides in
        // OnSubscribeCommentFollowersListener whether to auto-follow before dismissing.
        new VolleyFeedLoader(new OnSubscribeCommentFollowersListener(), getContext()).getFollowers(idKey, idValue, "COMMENT");
    }

    @Override
    protected void updatePostOnBehalf() {
        // In edit mode the on-behalf group whose id matches the comment's group_id (ignoring case)
        // is preselected. If none matches, postOnBehalfGroup keeps its previous value.
        if (editableComment != null) {
            for (AppendedGroup group : commentGroups) {
                if (group != null && group._id != null && group._id.equalsIgnoreCase(editableComment.group_id)) {
                    this.postOnBehalfGroup = group;
                    break;
                }
            }
        }
        super.updatePostOnBehalf();
    }

    /**
     * Last step of saving a comment: it either starts an automatic follow or closes the sheet
     * itself.
     */
    private class OnSubscribeCommentFollowersListener extends VolleyFeedLoader.SocieVolleyFeedListener<Follower[]> {

        @Override
        public void onResponse(Follower... response) {
            // Without followers, follow the comments automatically when push is enabled,
            // unless the comment is made on a birthday or is a reply on another comment
            if (response.length == 0) {
                Membership membership = DataController.getInstance().getMeMembership();
                // Auto-follow runs only when push is enabled, idKey is not "birthdayMembership_id"
                // and the comment is not a reply. The return leaves dismissing to
                // OnFollowerSetListener.
                if (membership != null && membership.getPreferences().isPushEnabled() && !"birthdayMembership_id".equalsIgnoreCase(idKey) && commentOnCommentId == null) {
                    new VolleyFeedLoader(new OnFollowerSetListener(), AddCommentBottomSheet.this.getContext()).setFollower(moduleId, "COMMENT", idKey, idValue);
                    UtilAnalytics.logEvent(AddCommentBottomSheet.this.getContext(), "Comments Follow");
                    return;
                }
            }

            // Reached when followers exist or a condition fails. dismissAllowingStateLoss avoids
            // an exception if this callback arrives after the host's state was saved.
            dismissAllowingStateLoss();
            SnackbarHelper.showSocieSuccessSnackbar(AddCommentBottomSheet.this.getContext(), R.string.moments_comment_added);
        }

        @Override
        public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
            // A failure is handled like an empty answer: onResponse() with no arguments receives
            // an empty array, so auto-follow can still be tried.
            onResponse();
        }
    }

    /**
     * Success and failure both dismiss with the "comment added" message, since the comment itself
     * was already saved before following was attempted.
     */
    private class OnFollowerSetListener extends VolleyFeedLoader.SocieVolleyFeedListener<KeyId> {

        @Override
        public void onResponse(KeyId response) {
            dismissAllowingStateLoss();
            SnackbarHelper.showSocieSuccessSnackbar(AddCommentBottomSheet.this.getContext(), R.string.moments_comment_added);
        }

        @Override
        public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
            // The response is never read, so null is enough to reuse the success path.
            onResponse(null);
        }
    }

    private void initWritePostText() {
        if (commentOnMembership != null) {
            // A reply to a member starts with that member's tag followed by a space, and the
            // cursor is placed at the end. Example: a tag of 6 characters gives length 7 and
            // selection 7, so typing continues after the space.
            Spannable tag = TagSpan.getSpannable(getContext(), commentOnMembership);
            Editable editableText = new SpannableStringBuilder(tag);
            editableText.append(" ");
            writePostText.setText(editableText);
            writePostText.setSelection(editableText.length());
        }
    }
}
