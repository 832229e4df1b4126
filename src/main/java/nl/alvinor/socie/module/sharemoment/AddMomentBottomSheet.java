/*
 * Lets a user compose a new moment or edit an existing one, with body text, member tags, images,
 * videos and documents, on top of the shared message bottom sheet. The factory methods store the
 * module id, an optional moment id to edit, an optional group and a keyboard flag in the fragment
 * arguments, and onViewCreated reads them back. When a moment id is present, the moment is fetched
 * and its text, images, videos, documents and pin state fill the form. Posting validates the input
 * and starts one upload for each new local image, video or document. Every finished upload adds
 * its id to two lists that all callbacks share, and then calls saveMoment again. Only the call
 * that makes the id count equal getTotalUploadCount sends the POST or PATCH, after which the sheet
 * logs the event, follows the moment, dismisses itself and flags DataController to refresh.
 */
package nl.alvinor.socie.module.sharemoment;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.SocieCallback;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.FontHelper;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.model.MomentFile;
import nl.alvinor.socie.model.ObjectId;
import nl.alvinor.socie.model.moments.MomentPatchInput;
import nl.alvinor.socie.model.moments.MomentPostInput;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.sharemoment.tags.TagHelper;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Documents are tracked here in momentFiles, while images and videos stay in the parent's images
 * and videosSelected collections, so every count and check below has to combine all three.
 */
public class AddMomentBottomSheet extends AddMessageBottomSheet {

    /**
     * Used twice: it is the EXTRA_MIME_TYPES filter handed to the document picker, and saveMoment
     * checks each picked document's resolved MIME type against it before any upload starts.
     */
    final static String[] UPLOAD_WHITE_LIST_TYPES = new String[]{
            "application/pdf",
            "text/plain",
            "application/msword",
            "application/vnd.ms-powerpoint",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/zip",
            "application/rtf",
            "video/x-msvideo",
            "video/mp4",
            "audio/midi",
            "audio/mpeg",
            "audio/x-wav",
            "video/mpeg",
            "application/json",
            "application/xml",
            "image/jpeg",
            "image/png",
            "image/tiff",
            "application/vnd.oasis.opendocument.presentation",
            "application/vnd.oasis.opendocument.spreadsheet",
            "application/vnd.oasis.opendocument.text",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "text/csv",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "video/quicktime",
            "application/epub+zip",
            "application/x-tika-ooxml",
            "application/x-tika-msoffice",
            "application/vnd.ms-excel",
            "application/vnd.ms-powerpoint",
    };

    /**
     * Request code that onActivityResult uses to tell a document-picker result apart from the
     * media results the parent handles.
     */
    private static final int PICK_FILE_RESULT_CODE = 5622;

    /**
     * Holds picked or existing documents only. An entry with a non-null uri still has to be
     * uploaded, and an entry without one already has a server id.
     */
    private final Collection<MomentFileViewModel> momentFiles = new ArrayList<>();

    /**
     * Read from the "edit_moment_id" argument. When it is non-null, the moment is loaded for
     * editing.
     */
    @Nullable
    private String editMomentId;
    /**
     * Set once the load returns. While it is null, saving creates a new moment; once set, saving
     * patches this one.
     */
    @Nullable
    private Moment editableMoment;
    /**
     * Bound in onViewCreated and shown only when the module lets users pin.
     */
    @Nullable
    private SwitchMaterial pinMessageSwitch;
    private View documentsTextView;
    private View addDocumentsScrollView;
    private ViewGroup addDocumentsViewGroup;
    private View addDocumentButton;

    /**
     * The arguments always carry "module_id"; the other factory methods build on this one or copy
     * its pattern.
     */
    @NonNull
    public static AddMomentBottomSheet newInstance(@NonNull String moduleId) {
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);

        AddMomentBottomSheet fragment = new AddMomentBottomSheet();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the basic instance, plus a "hide_keyboard" flag added to the same arguments bundle.
     */
    @NonNull
    public static AddMomentBottomSheet newInstance(@NonNull String moduleId, boolean hideKeyboard) {
        AddMomentBottomSheet fragment = newInstance(moduleId);
        fragment.requireArguments().putBoolean("hide_keyboard", hideKeyboard);
        return fragment;
    }

    /**
     * Adds "edit_moment_id", which makes onViewCreated load that moment into the form.
     */
    @NonNull
    public static AddMomentBottomSheet newInstance(@NonNull String moduleId, @NonNull String momentId) {
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);
        args.putString("edit_moment_id", momentId);

        AddMomentBottomSheet fragment = new AddMomentBottomSheet();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the group under the "group" argument so the posted moment can be tied to that group.
     */
    @NonNull
    public static AddMomentBottomSheet newInstanceGroupsModule(@NonNull String moduleId, AppendedGroup group) {
        AddMomentBottomSheet fragment = newInstance(moduleId);
        fragment.requireArguments().putSerializable("group", group);
        return fragment;
    }

    @NonNull
    public static AddMomentBottomSheet newInstanceGroupsModule(@NonNull String moduleId, @NonNull String momentId, AppendedGroup group) {
        AddMomentBottomSheet fragment = newInstance(moduleId, momentId);
        fragment.requireArguments().putSerializable("group", group);
        return fragment;
    }

    @NonNull
    public static AddMomentBottomSheet newInstanceGroupsModule(String moduleId, AppendedGroup group, boolean hideKeyboard) {
        AddMomentBottomSheet fragment = newInstanceGroupsModule(moduleId, group);
        fragment.requireArguments().putBoolean("hide_keyboard", hideKeyboard);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        editMomentId = requireArguments().getString("edit_moment_id");
        if (editMomentId != null) {
            loadEditableMoment();
        }

        pinMessageSwitch = view.findViewById(R.id.pin_message_switch);
        documentsTextView = view.findViewById(R.id.documents_text_view);
        addDocumentsScrollView = view.findViewById(R.id.add_documents_scroll_view);
        addDocumentsViewGroup = view.findViewById(R.id.add_documents_view_group);
        addDocumentButton = view.findViewById(R.id.add_document_button);

        initMomentFiles();
        initTagViews();
        updatePinMessage();
    }

    @Override
    protected void setupPostButton() {
        toolbar.setRightOnClickListener(view -> {
            if (writePostText.getText().length() == 0 && images.isEmpty() && videosSelected.isEmpty() && momentFiles.isEmpty()) {
                SnackbarHelper.showSocieErrorSnackbar(getContext(), R.string.common_post_invalid_input);
            } else {
                saveMoment();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If file selection result, use a different handling
        if (requestCode == PICK_FILE_RESULT_CODE && resultCode == Activity.RESULT_OK && data != null) {
            addMomentFiles(data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows the loading overlay, which stays up until updateEditableMoment hides it once the
     * response arrives.
     */
    private void loadEditableMoment() {
        loadingAnimationContainer.setVisibility(View.VISIBLE);

        VolleyFeedLoader.SocieVolleyFeedListener<Moment> listener = new VolleyFeedLoader.SocieVolleyFeedListener<Moment>(getContext()) {
            @Override
            public void onResponse(Moment response) {
                editableMoment = response;
                updateEditableMoment();
            }
        };
        new VolleyFeedLoader(listener, getContext()).getMoment(moduleId, editMomentId);
    }

    /**
     * Fills the form from the loaded moment: toolbar texts switch to edit mode, then the group,
     * body with tag spans, images and files are restored, and the media views are rebuilt.
     */
    private void updateEditableMoment() {
        toolbar.setTitleText(R.string.moments_edit_post);
        toolbar.setRightText(R.string.common_save);

        postOnBehalfGroup = editableMoment.appendedGroup;
        updatePostOnBehalf();

        writePostText.setText(TagHelper.getEditableTextWithTagSpans(getContext(), editableMoment.body, editableMoment.mentionedMemberships));

        if (editableMoment.images != null) {
            images.addAll(editableMoment.images);
        }

        if (editableMoment.files != null) {
            for (MomentFile momentFile : editableMoment.files) {
                // The type check ignores case. A file whose type is anything but "DOCUMENT", null
                // included, is treated as a video.
                if ("DOCUMENT".equalsIgnoreCase(momentFile.type)) {
                    MomentFileViewModel momentFileViewModel = new MomentFileViewModel();
                    momentFileViewModel.momentFile = momentFile;

                    momentFiles.add(momentFileViewModel);
                } else {
                    // Add Video(s)
                    MediaHolder mediaHolder = new MediaHolder();
                    mediaHolder.id = momentFile.get_id();
                    videosSelected.add(mediaHolder);
                }
            }
        }

        // Rebuilds the attachment views and re-evaluates the pin switch, which now reflects
        // editableMoment.isPinned.
        updateMedia();
        updatePinMessage();

        loadingAnimationContainer.setVisibility(View.GONE);
    }

    /**
     * Always shows the documents section and wires the add button to the system file picker.
     */
    private void initMomentFiles() {
        documentsTextView.setVisibility(View.VISIBLE);
        addDocumentsScrollView.setVisibility(View.VISIBLE);
        addDocumentButton.setOnClickListener(new OnAddDocumentClickListener());
    }

    /**
     * A single pick arrives in getData, several arrive as ClipData items. When getData is
     * non-null, ClipData is not read.
     */
    private void addMomentFiles(@NonNull Intent intent) {
        if (intent.getData() != null) {
            addMomentFileUri(intent.getData());
        } else if (intent.getClipData() != null) {
            for (int i = 0; i < intent.getClipData().getItemCount(); i++) {
                ClipData.Item item = intent.getClipData().getItemAt(i);
                addMomentFileUri(item.getUri());
            }
        }
    }

    /**
     * Reads the display name, extension and MIME type from the content resolver. Setting uri marks
     * the file for upload in saveMoment, and a null MIME type later skips the whitelist check.
     */
    private void addMomentFileUri(@NonNull Uri uri) {
        MomentFileViewModel momentFile = new MomentFileViewModel();
        momentFile.momentFile.title = FileHelper.getFileName(getContext(), uri);
        momentFile.momentFile.extension = FileHelper.getFileExtension(getContext(), uri);
        momentFile.mimeType = getContext().getContentResolver().getType(uri);
        momentFile.uri = uri;
        momentFiles.add(momentFile);
        updateMedia();
        madeChanges();
    }

    @Override
    protected void updateMedia() {
        super.updateMedia();

        // Re-add files
        // Remove all current files
        while (addDocumentsViewGroup.getChildCount() > 1) {
            addDocumentsViewGroup.removeViewAt(1);
        }
        // Reset all current files
        for (MomentFileViewModel momentFileViewModel : momentFiles) {
            AddMomentFileView addMomentFileView = new AddMomentFileView(getContext());
            addMomentFileView.setMomentFile(momentFileViewModel);
            addMomentFileView.onRemoveListener = new OnMomentFileRemoveListener(momentFileViewModel);
            addDocumentsViewGroup.addView(addMomentFileView);
        }
    }

    @Override
    protected int getTotalUploadCount() {
        return super.getTotalUploadCount() + momentFiles.size();
    }

    /**
     * Starts one upload for each local image, video and document. Items that already have ids are
     * counted at once, and each completion calls saveMoment(imageIds, fileIds) until the lists are
     * full.
     */
    private void saveMoment() {
        loadingAnimationContainer.setVisibility(View.VISIBLE);

        // With no attachments, the save is attempted straight away with empty lists.
        if (images.isEmpty() && videosSelected.isEmpty() && momentFiles.isEmpty()) {
            saveMoment(Collections.emptyList(), Collections.emptyList());
        } else {
            // Check file mimetype
            for (MomentFileViewModel mediaHolder : momentFiles) {
                // A document with an unknown MIME type passes. One listed type that is missing
                // from the whitelist aborts the whole save before any upload has started.
                boolean mimeTypeSet = mediaHolder.mimeType != null;
                if (mimeTypeSet && !Arrays.asList(UPLOAD_WHITE_LIST_TYPES).contains(mediaHolder.mimeType)) {
                    SnackbarHelper.showSocieErrorSnackbar(getContext(), R.string.common_unsupported_file);
                    loadingAnimationContainer.setVisibility(View.GONE);
                    return;
                }
            }

            // These lists are shared by every upload callback, and their combined size decides
            // when the moment is finally sent.
            List<KeyId> imageIds = new ArrayList<>();
            List<KeyId> fileIds = new ArrayList<>();

            for (Object image : images) {

                // A Uri is a newly picked local image that must be uploaded. A KeyId is an image
                // that is already on the server.
                if (image instanceof Uri) {

                    Uri uriImage = (Uri) image;
                    VolleyFeedLoader.SocieVolleyFeedListener<String> listener = new VolleyFeedLoader.SocieVolleyFeedListener<String>(getContext()) {
                        @Override
                        public void onResponse(String response) {
                            KeyId keyId = new KeyId();
                            // The upload response is JSON whose "_id" field becomes the image id.
                            keyId.set_id(JsonParser.parseString(response).getAsJsonObject().get("_id").getAsString());
                            imageIds.add(keyId);

                            updateLoadingText(imageIds, Collections.emptyList());
                            saveMoment(imageIds, fileIds);
                        }

                        @Override
                        public void onRequestFailed(int statuscode, ErrorMessage message) {
                            super.onRequestFailed(statuscode, message);
                            loadingAnimationContainer.setVisibility(View.GONE);
                        }
                    };

                    Context context = getContext();
                    // When the fragment is no longer attached, no upload starts for this image.
                    if (context != null) {
                        String fileType = FileHelper.getFileExtension(getContext(), uriImage);

                        FileHelper.OnBytesListener callback = new FileHelper.OnBytesListener() {

                            @Override
                            public void onBytes(byte... bytes) {
                                new VolleyFeedLoader(listener, context).uploadPhoto(bytes, "moments", fileType, null);
                            }

                            @Override
                            public void onFail() {
                                // Failure is reported from the worker thread, so the snackbar and
                                // the overlay change are posted to the UI thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SnackbarHelper.showSocieErrorSnackbar(getContext(), R.string.members_photo_processing_failed);
                                        loadingAnimationContainer.setVisibility(View.GONE);
                                    }
                                });
                            }
                        };
                        // Decoding the image into bytes happens on a new background thread, so the
                        // upload starts only after this loop and the ones below have run.
                        new Thread(new FileHelper.BitmapUriToBytesRunnable(context, uriImage, callback)).start();
                    }


                } else if (image instanceof KeyId) {
                    // Counted at once. If this makes the lists complete, the moment is sent from
                    // here.
                    imageIds.add((KeyId) image);
                    saveMoment(imageIds, fileIds);
                }

            }

            for (MediaHolder mediaHolder : videosSelected) {
                // A video with an id came from the edited moment and is only referenced again.
                // Otherwise its bytes are uploaded as "mp4", and OnFileUploadedListener records
                // the returned id.
                if (mediaHolder.id != null) {
                    MomentFile momentFile = new MomentFile();
                    momentFile.set_id(mediaHolder.id);
                    momentFile.type = "VIDEO";
                    fileIds.add(momentFile);
                    saveMoment(imageIds, fileIds);
                } else {
                    MomentFile momentFile = new MomentFile();
                    momentFile.type = "VIDEO";
                    VolleyFeedLoader.SocieVolleyFeedListener<String> listener = new OnFileUploadedListener(getContext(), imageIds, fileIds, momentFile);
                    new VolleyFeedLoader(listener, getContext()).uploadFile(mediaHolder.bytes, "moments", "mp4", mediaHolder.type);
                }
            }

            for (MomentFileViewModel momentFileViewModel : momentFiles) {
                if (momentFileViewModel.uri != null) {
                    // The type is set before upload so the resulting MomentFile is stored as a
                    // document.
                    momentFileViewModel.momentFile.type = "DOCUMENT";

                    // The whole file is read into memory on the calling thread before the upload
                    // request is built.
                    byte[] bytes = FileHelper.getBytes(getContext(), momentFileViewModel.uri);

                    VolleyFeedLoader.SocieVolleyFeedListener<String> listener = new OnFileUploadedListener(getContext(), imageIds, fileIds, momentFileViewModel.momentFile);
                    SocieCallback<KeyId> callback = new OnDocumentFileUploadedCallback(getContext(), imageIds, fileIds, momentFileViewModel.momentFile);
                    // The upload uses the document title as the file name. The returned id reaches
                    // fileIds through whichever of the listener or callback the loader invokes.
                    new VolleyFeedLoader(listener, getContext()).uploadFile(bytes, "moments", momentFileViewModel.momentFile.title, momentFileViewModel.mimeType, callback);
                } else {
                    // Otherwise just add fileId
                    fileIds.add(momentFileViewModel.momentFile);
                    saveMoment(imageIds, fileIds);
                }
            }

            // Shows progress for ids that were already counted synchronously above; later
            // callbacks refresh it again.
            updateLoadingText(imageIds, fileIds);
        }
    }

    private void saveMoment(List<KeyId> imageIds, List<KeyId> fileIds) {
        // editableMoment is only set when the sheet was opened for editing and the load succeeded.
        if (editableMoment != null) {
            editMoment(imageIds, fileIds);
        } else {
            addMoment(imageIds, fileIds);
        }
    }

    private void addMoment(List<KeyId> imageIds, List<KeyId> fileIds) {
        // Sends only when every attachment has an id. For example, one existing image, one new
        // video and one document give a total of 3 if the parent counts the two media, and the
        // post goes out on the call where the lists first hold 3 entries.
        if (imageIds.size() + fileIds.size() == getTotalUploadCount()) {

            MomentPostInput momentPostInput = new MomentPostInput();
            momentPostInput.body = writePostText.getText().toString();
            momentPostInput.images = imageIds.toArray(new KeyId[0]);
            momentPostInput.files = fileIds.toArray(new KeyId[0]);

            // Pinning is sent only when the module allows it; otherwise isPinned keeps its
            // default.
            if (getCanUserPin()) {
                momentPostInput.isPinned = pinMessageSwitch.isChecked();
            }

            if (postOnBehalfGroup != null) {
                momentPostInput.group_id = postOnBehalfGroup._id;
            }

            // Add tags
            List<KeyId> mentionedIds = TagHelper.getMentionedMembershipIds(writePostText.getText());
            // With mentions, the body is replaced by the text with tag placeholders and the member
            // ids are sent alongside. Without them, the plain text stays.
            if (!mentionedIds.isEmpty()) {
                momentPostInput.body = TagHelper.getTextWithTagPlaceholders(writePostText.getText()).toString();
                momentPostInput.mentionedMembershipIds = mentionedIds.toArray(new KeyId[0]);
            }

            // The created moment's id comes back in OnMomentPostedListener.
            new VolleyFeedLoader(new OnMomentPostedListener(), getContext()).postMoment(moduleId, momentPostInput);

        }
    }

    private void editMoment(List<KeyId> imageIds, List<KeyId> fileIds) {
        // Uses the same completion rule as addMoment, then rebuilds editableMoment.files from the
        // collected ids, so removed files are gone and new uploads are included.
        if (imageIds.size() + fileIds.size() == getTotalUploadCount()) {

            if (editableMoment.files == null) {
                editableMoment.files = new ArrayList<>();
            }
            editableMoment.files.clear();

            for (KeyId file : fileIds) {
                // Only MomentFile entries are copied, so each keeps its type when it is sent back.
                if (file instanceof MomentFile) {
                    MomentFile momentFile = (MomentFile) file;
                    editableMoment.files.add(momentFile);
                }
            }

            VolleyFeedLoader.SocieVolleyFeedListener<Object> listener = new VolleyFeedLoader.SocieVolleyFeedListener<Object>(getContext()) {
                @Override
                public void onResponse(Object response) {

                    UtilAnalytics.logEvent(getContext(), "Moment Updated");
                    // Follows the edited moment by its original id before the sheet is dismissed.
                    subscribeMoment(editMomentId);
                    dismiss();
                    SnackbarHelper.showSocieSuccessSnackbar(getContext(), R.string.moments_post_changed);

                    DataController.getInstance().setObjectIdToUpdate(moduleId);
                    DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");

                    // The group values are written after the overview values, so with a group the
                    // last values set are the group id and "GROUPS".
                    if (group != null) {
                        DataController.getInstance().setObjectIdToUpdate(group._id);
                        DataController.getInstance().setModuleTypeToUpdate("GROUPS");
                    }
                }

                @Override
                public void onRequestFailed(int statuscode, ErrorMessage message) {
                    super.onRequestFailed(statuscode, message);
                    loadingAnimationContainer.setVisibility(View.GONE);
                }
            };

            MomentPatchInput momentPatchInput = new MomentPatchInput();
            momentPatchInput.body = writePostText.getText().toString();
            momentPatchInput.images = imageIds.toArray(new KeyId[0]);
            // The files come from the rebuilt editableMoment.files list, not directly from
            // fileIds.
            momentPatchInput.files = editableMoment.files.toArray(new KeyId[0]);

            if (getCanUserPin()) {
                momentPatchInput.isPinned = pinMessageSwitch.isChecked();
            }

            if (postOnBehalfGroup != null) {
                momentPatchInput.group_id = postOnBehalfGroup._id;
            }

            // Add tags
            List<KeyId> mentionedIds = TagHelper.getMentionedMembershipIds(writePostText.getText());
            if (!mentionedIds.isEmpty()) {
                momentPatchInput.body = TagHelper.getTextWithTagPlaceholders(writePostText.getText()).toString();
                momentPatchInput.mentionedMembershipIds = mentionedIds.toArray(new KeyId[0]);
            }

            new VolleyFeedLoader(listener, getContext()).patchMoment(moduleId, editableMoment.get_id(), momentPatchInput);

        }
    }


    /**
     * Only when the user has push enabled, the moment is followed for comments and for likes, each
     * with its own request.
     */
    private void subscribeMoment(String momentId) {
        boolean pushOn = DataController.getInstance().getMeMembership().getPreferences().isPushEnabled();
        if (pushOn) {
            new VolleyFeedLoader(this, getContext()).setFollower(moduleId, "COMMENT", "moment_id", momentId);
            new VolleyFeedLoader(this, getContext()).setFollower(moduleId, "LIKE", "moment_id", momentId);
            UtilAnalytics.logEvent(getContext(), "Comments Follow");
        }
    }


    /**
     * Runs from onViewCreated and again after an edit load, and returns early when the fragment
     * has no context.
     */
    protected void updatePinMessage() {
        if (getContext() == null) {
            return;
        }

        int visibility = getCanUserPin() ? View.VISIBLE : View.GONE;

        SpannableStringBuilder pinText = new SpannableStringBuilder();
        // The icon is styled with TypefaceSpan(Typeface), which only exists from API 28. On older
        // versions the label is the text alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            pinText.append(getString(R.string.fa_thumbtack));
            pinText.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_size_small)), 0, pinText.length(), 0);
            pinText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.btnPrimaryBlue)), 0, pinText.length(), 0);
            pinText.setSpan(new TypefaceSpan(FontHelper.getFont(getContext(), R.font.fontawesome_solid)), 0, pinText.length(), 0);
            pinText.append(" ");
        }
        pinText.append(getString(R.string.moments_pin_message));

        pinMessageSwitch.setVisibility(visibility);
        // The switch is checked only when editing a moment that is already pinned. Each call
        // resets it from that state.
        pinMessageSwitch.setChecked(editableMoment != null && editableMoment.isPinned);
        pinMessageSwitch.setText(pinText);
    }

    /**
     * Returns false when the module is not cached or has no preferences, which hides the pin
     * switch and leaves isPinned unset.
     */
    private boolean getCanUserPin() {
        nl.alvinor.socie.model.Module module = DataController.getInstance().getModule(moduleId);
        return module != null && module.getPreferences() != null && module.getPreferences().canUserPin;
    }


    /**
     * Opens the system picker for any type, narrowed by the whitelist and allowing several picks,
     * so results may come as ClipData.
     */
    private class OnAddDocumentClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, UPLOAD_WHITE_LIST_TYPES);
            startActivityForResult(intent, PICK_FILE_RESULT_CODE);
        }
    }

    private final class OnMomentPostedListener extends VolleyFeedLoader.SocieVolleyFeedListener<ObjectId> {

        private OnMomentPostedListener() {
            super(AddMomentBottomSheet.this.getContext());
        }

        @Override
        public void onResponse(ObjectId response) {
            // Does nothing once the activity is gone or finishing, so no UI work runs on a dead
            // screen.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            UtilAnalytics.logEvent(getContext(), "Moment Added");

            subscribeMoment(response._id);
            // Allowing state loss lets the dismiss go through even when the response arrives after
            // state has been saved.
            dismissAllowingStateLoss();

            SnackbarHelper.showSocieSuccessSnackbar(getContext(), R.string.moments_post_added);

            DataController.getInstance().setObjectIdToUpdate(moduleId);
            DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");

            if (group != null) {
                DataController.getInstance().setObjectIdToUpdate(group._id);
                DataController.getInstance().setModuleTypeToUpdate("GROUPS");
            }
        }

        @Override
        public void onRequestFailed(int statuscode, ErrorMessage message) {
            super.onRequestFailed(statuscode, message);
            loadingAnimationContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Gives a document its server id, counts it, and retries the final save.
     */
    private final class OnDocumentFileUploadedCallback extends SocieCallback<KeyId> {
        private final List<KeyId> imageIds;
        private final List<KeyId> fileIds;
        private final MomentFile momentFile;

        private OnDocumentFileUploadedCallback(Context context, List<KeyId> imageIds, List<KeyId> fileIds, MomentFile momentFile) {
            super(context);
            this.imageIds = imageIds;
            this.fileIds = fileIds;
            this.momentFile = momentFile;
        }

        @Override
        public void onSuccess(KeyId data) {
            momentFile.set_id(data.get_id());
            fileIds.add(momentFile);
            updateLoadingText(imageIds, fileIds);
            saveMoment(imageIds, fileIds);
        }

        @Override
        public void onFailure() {
            // Only the overlay is hidden. The collected ids stay short, so nothing is sent.
            loadingAnimationContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Handles raw JSON upload responses for videos and documents by reading the "_id" field into
     * the pending MomentFile before counting it.
     */
    private final class OnFileUploadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<String> {
        private final List<KeyId> imageIds;
        private final List<KeyId> fileIds;
        private final MomentFile momentFile;

        private OnFileUploadedListener(Context context, List<KeyId> imageIds, List<KeyId> fileIds, MomentFile momentFile) {
            super(context);
            this.imageIds = imageIds;
            this.fileIds = fileIds;
            this.momentFile = momentFile;
        }

        @Override
        public void onResponse(String response) {
            String fileId = JsonParser.parseString(response).getAsJsonObject().get("_id").getAsString();
            momentFile.set_id(fileId);
            fileIds.add(momentFile);
            updateLoadingText(imageIds, fileIds);
            saveMoment(imageIds, fileIds);
        }

        @Override
        public void onRequestFailed(int statuscode, ErrorMessage message) {
            super.onRequestFailed(statuscode, message);
            loadingAnimationContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the document by its view-model instance and rebuilds the views, which also lowers
     * getTotalUploadCount.
     */
    private final class OnMomentFileRemoveListener implements AddMomentFileView.OnRemoveListener {
        private final MomentFileViewModel momentFile;

        private OnMomentFileRemoveListener(MomentFileViewModel momentFile) {
            this.momentFile = momentFile;
        }

        @Override
        public void remove() {
            momentFiles.remove(momentFile);
            updateMedia();
        }
    }
}
