/*
 * Shows a single document: it resolves the module, page and document from the fragment arguments
 * through DataController and fills the title, dates, lead image, comment bar, body, file list,
 * article link, video and advertisement views from it. If the document is not cached yet, it asks
 * VolleyFeedLoader to fetch it, and the loader reports back through onDocumentResult or
 * requestFailed. onDocumentResult re-runs init, which rebuilds the views from the freshly stored
 * object. Video playback follows the fragment lifecycle: it resumes in onResume, pauses in onPause
 * and its view is destroyed in onStop. A tapped file is remembered in tmpFile so a later
 * permission result can download it.
 */
package nl.alvinor.socie.module.documents;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.helper.CommentHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.DownloadHelper;
import nl.alvinor.socie.helper.EmojiViewHelper;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.VideoPlayerHelper;
import nl.alvinor.socie.model.Document;
import nl.alvinor.socie.model.MomentFile;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.WidgetAvatar;

public class DocumentFragment extends Fragment {

    /**
     * Each call to init assigns these three fields again from DataController, and any of them may
     * be null; initBody only runs when document is non-null.
     */
    private nl.alvinor.socie.model.Module module;
    private Document document;
    private Page page;
    /**
     * The file most recently tapped in the file list, read back by onRequestPermissionsResult to
     * start its download once a permission is granted.
     */
    private MomentFile tmpFile;
    /**
     * Assigned after init runs, but it is only used by the file-open listener, which cannot fire
     * until a file row is tapped.
     */
    private View loadingAnimationView;
    private VideoPlayerHelper videoPlayerHelper;

    /**
     * Passing the layout id lets Fragment inflate document_fragment itself, so no onCreateView
     * override is needed.
     */
    public DocumentFragment() {
        super(R.layout.document_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init();

        loadingAnimationView = view.findViewById(R.id.loading_animation_view);
    }

    /**
     * Needs the view to exist because it uses requireView, so it is called from onViewCreated and
     * from onDocumentResult. A detached fragment returns early, before any field is assigned.
     */
    private void init() {
        if (getContext() == null) {
            return;
        }

        module = DataController.getInstance().getModule(requireArguments().getString("module_id"));
        page = DataController.getInstance().getPage(requireArguments().getString("page_id"));
        document = DataController.getInstance().getPageDocument(requireArguments().getString("document_id"));

        // Each call creates a new helper, so a second init after a fetch replaces the earlier
        // instance.
        videoPlayerHelper = new VideoPlayerHelper(DocumentFragment.this);

        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar);

        if (module != null) {
            toolbar.setTitle(module.getName());
        }

        // There are three outcomes. A cached document is drawn at once. With a module, a page and
        // a document id, the full object is fetched and init runs again through onDocumentResult.
        // Otherwise there is nothing to show, so the screen closes itself.
        if (document != null) {
            initBody();

            UtilAnalytics.logScreen(getContext(), "Documents Item", "document_id", document.get_id());
        } else if ((module != null && page != null && requireArguments().getString("document_id") != null)) {
            // fetch for full object
            new VolleyFeedLoader(this, getContext())
                    .getDocument(module.get_id(), page.get_id(), requireArguments().getString("document_id"));
        } else {
            NavHostFragment.findNavController(this).navigateUp();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        videoPlayerHelper.resume();
    }

    /**
     * Precondition: document is non-null and the view exists. Each section is shown or hidden on
     * its own, based on which document fields are filled.
     */
    private void initBody() {
        ((TextView) requireView().findViewById(R.id.tvTitle)).setText(document.getTitle());

        TextView tvPublish = requireView().findViewById(R.id.tvPublishDate);

        // The module preference that hides dates applies to both the publish date and the modified
        // date below.
        if (module != null && module.getPreferences() != null && module.getPreferences().isDatesHidden) {
            tvPublish.setVisibility(View.GONE);
        } else {
            tvPublish.setText(DateHelper.getSimpleDateFormat(getContext(), document.getCreated()));
            tvPublish.setVisibility(View.VISIBLE);
        }

        TextView tvModified = requireView().findViewById(R.id.tvModified);

        // Hidden first and shown only when a modified date exists and dates are not hidden, so a
        // document without a modified date never shows the row.
        tvModified.setVisibility(View.GONE);

        if (document.getModified() != null && (module == null || module.getPreferences() == null || !module.getPreferences().isDatesHidden)) {
            tvModified.setVisibility(View.VISIBLE);
            tvModified.setText(getString(R.string.common_separate_space, getString(R.string.common_last_modified), DateHelper.getSimpleDateFormat(getContext(), document.getModified())));
        }

        View rlImage = requireView().findViewById(R.id.rlImage);

        // Only the first image is drawn inline; tapping it opens the viewer with the full list,
        // and updateImageCount shows how many more there are.
        if (document.getImages() != null && document.getImages().size() > 0) {
            String smallImageUrl = ImageHelper.getLargeImageById(getContext(), document.getImages().get(0).get_id());

            // A null or empty URL from ImageHelper hides the image block, the same as having no
            // images at all.
            if (smallImageUrl != null && smallImageUrl.length() > 0) {
                WidgetAvatar imgPhoto = requireView().findViewById(R.id.imgPhoto);
                imgPhoto.setImageURI(smallImageUrl);
                imgPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openImageViewer(document.getImages());
                    }
                });

                imgPhoto.setBorderRadius(4);
            } else {
                rlImage.setVisibility(View.GONE);
            }
        } else {
            rlImage.setVisibility(View.GONE);
        }

        // The comment bar stays in its layout state unless commenting is allowed for this module.
        if (CommentHelper.canCommentOnDocument(module)) {
            LinearLayout llBottomBarComments = requireView().findViewById(R.id.llBottomBarComments);

            llBottomBarComments.setVisibility(View.VISIBLE);

            TextView tvComments = llBottomBarComments.findViewById(R.id.tvComments);

            // Exactly one comment uses the singular string; any other count, including 0, goes
            // through the plural format, for example "0" or "7".
            if (document.commentCount == 1) {
                tvComments.setText(R.string.common_comment_single);
            } else {
                tvComments.setText(getString(R.string.common_comments_many, String.valueOf(document.commentCount)));
            }

            tvComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The comments screen identifies the target by module id plus a key/value
                    // pair, here the "documents" key and this document's id.
                    Bundle bundle = new Bundle();
                    bundle.putString("module_id", module.get_id());
                    bundle.putString("idKey", "documents");
                    bundle.putString("idValue", document.get_id());

                    NavigationHelper.navigate(getContext(), R.id.comments_fragment, bundle);
                }
            });

            new EmojiViewHelper().init(getActivity(), (LinearLayout) llBottomBarComments.findViewById(R.id.llEmojiWidget), module.get_id(), "documents", document.get_id());
        }

        TextView tvBody = requireView().findViewById(R.id.tvBody);

        // Empty or null body text removes the body view entirely instead of leaving an empty gap.
        if (!TextUtils.isEmpty(document.getBody())) {
            TextViewHelper.setLinkifiedText(tvBody, document.getBody(), true);
        } else {
            tvBody.setVisibility(View.GONE);
        }

        initFiles();

        TextView btnExternalArticle = requireView().findViewById(R.id.btnExternalArticle);
        btnExternalArticle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onArticleExternal(v);
            }
        });

        if (TextUtils.isEmpty(document.getArticleUrl())) {
            btnExternalArticle.setVisibility(View.GONE);
        }

        final View videoViewGroup = requireView().findViewById(R.id.video_view_group);
        // A video URL of five characters or fewer is treated like no video, so the player group
        // stays hidden and the helper is not initialised.
        if (document.getVideoUrl() != null && document.getVideoUrl().length() > 5) {
            videoViewGroup.setVisibility(View.VISIBLE);
            videoPlayerHelper.init(document.getVideoUrl());
        } else {
            videoViewGroup.setVisibility(View.GONE);
        }

        final View advertisementView = requireView().findViewById(R.id.advertisement_view);
        if (module != null && AdvertisementHelper.hasAdvertisement(module.get_id())) {
            advertisementView.setVisibility(View.VISIBLE);
            AdvertisementHelper.initAdvertisement(getContext(), getView(), module.get_id());
        } else {
            advertisementView.setVisibility(View.GONE);
        }

        // Runs last, after the image block has been set up, and only adjusts the extra-image
        // badge.
        updateImageCount();
    }

    private void openImageViewer(List<KeyId> images) {
        // The list is copied into an ArrayList before it is handed to
        // MediaViewerFragment.newInstance.
        final MediaViewerFragment newFragment = MediaViewerFragment.newInstance(new ArrayList<>(images));
        newFragment.show(getChildFragmentManager(), "MEDIA_VIEWER");
    }

    public void onArticleExternal(View view) {
        if (document != null) {
            // Does nothing if no document has been loaded yet.
            ActionHelper.openUrlExternal(getContext(), document.getArticleUrl(), "Article URL Opened", "document_id", document.get_id());
        }
    }

    private void initFiles() {
        LinearLayout llFile = requireView().findViewById(R.id.llFile);

        // With no files, the whole file section is hidden and no rows are inflated.
        if (document.getFiles() == null || document.getFiles().size() == 0) {
            llFile.setVisibility(View.GONE);
            return;
        }

        TextView tvFiles = requireView().findViewById(R.id.tvFiles);

        // The header uses the singular text for one file and a counted text otherwise, for example
        // "3" for three files.
        if (document.getFiles().size() == 1) {
            tvFiles.setText(R.string.documents_files_single);
        } else if (document.getFiles().size() > 1) {
            tvFiles.setText(getString(R.string.documents_files_many, String.valueOf(document.getFiles().size())));
        }

        LinearLayout llFiles = requireView().findViewById(R.id.llFiles);

        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (final MomentFile file : document.getFiles()) {
            // Each row is inflated without a parent and then added to llFiles. Every click
            // listener captures its own file.
            LinearLayout fileView = (LinearLayout) inflater.inflate(R.layout.widget_file, null);
            ((TextView) fileView.findViewById(R.id.tvExtension)).setText(file.extension);
            ((TextView) fileView.findViewById(R.id.tvTitle)).setText(file.title);

            fileView.findViewById(R.id.llFile).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before opening so that, if FileHelper leads to a permission request,
                    // the result handler knows which file to download.
                    tmpFile = file;
                    FileHelper.openFile(getContext(), file, DocumentFragment.this, new OpenFileViewHttpFileListener());
                    UtilAnalytics.logEvent(getContext(), "File Downloaded");
                }
            });

            llFiles.addView(fileView);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array counts as denied, as does a denial of the first permission. Only a
        // grant with a remembered file starts a download.
        if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(getContext(), R.string.common_download_permission_denied, Toast.LENGTH_LONG).show();
        } else if (tmpFile != null) {
            DownloadHelper.downloadFile(this, FileHelper.getFileUrl(tmpFile.get_id()), tmpFile.fileType, tmpFile.title, tmpFile.get_id());
        }
    }

    /**
     * Callback from VolleyFeedLoader after the fetch started in init; by then DataController is
     * expected to return the document, so init takes the drawing branch.
     */
    public void onDocumentResult() {
        // fetched a new document object, rebuild the views now
        init();
    }

    public void requestFailed(int code) {
        if (getContext() != null) {
            // A 401 code shows the not-found message and any other code shows the generic failure;
            // both then leave the screen. Nothing happens once the fragment is detached.
            if (code == 401) {
                Toast.makeText(getContext(), R.string.common_not_found, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(), R.string.common_request_failed, Toast.LENGTH_LONG).show();
            }

            NavHostFragment.findNavController(this).navigateUp();
        }
    }

    /**
     * Toggles the shared loading overlay while FileHelper opens a file.
     */
    private class OpenFileViewHttpFileListener extends FileHelper.ViewHttpFileListener {
        @Override
        protected void onStart() {
            loadingAnimationView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onOpen() {
            loadingAnimationView.setVisibility(View.GONE);
        }

        @Override
        protected void onFail() {
            // A failure ends loading in the same way as a successful open, so the overlay never
            // stays visible.
            onOpen(); // now we should also hide the loading animation
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses playback whenever the fragment leaves the foreground; onResume resumes it.
        videoPlayerHelper.pause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The player view is torn down on stop, not on destroy.
        videoPlayerHelper.destroyView();
    }

    /**
     * Shows a "+N" badge for the images beyond the inline one. For example, 4 images give 4 - 1 =
     * 3, shown as "+3". One image or none gives 0 or less, so the badge stays hidden.
     */
    private void updateImageCount() {
        final TextView tvImageCount = requireView().findViewById(R.id.tvImageCount);
        tvImageCount.setVisibility(View.GONE);

        List<KeyId> contentImages = document.getImages();
        if (contentImages != null) {
            int imageCount = contentImages.size() - 1;
            if (imageCount > 0) {
                tvImageCount.setVisibility(View.VISIBLE);
                tvImageCount.setText(getString(R.string.common_prefix_plus, String.valueOf(imageCount)));
            }
        }
    }

}
