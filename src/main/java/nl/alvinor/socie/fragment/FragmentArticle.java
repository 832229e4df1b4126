/*
 * Shows one news article. It reads the module, page and news ids from its arguments and takes the
 * article from DataController's cache. On a cache miss it shows a loading view and asks
 * VolleyFeedLoader for the article, which answers through onArticleResult or requestFailed.
 * initBody then fills the title, dates, image, comment bar, headline and body, external link,
 * video, audio, image count and feed name from the News object. Depending on its URL, audio
 * appears as a listen button that opens AudioPlayerActivity, as an embedded player page in a
 * WebView, or as an HTML audio tag. Lifecycle callbacks resume and pause the video helper and
 * rebuild or stop the audio WebView.
 */
package nl.alvinor.socie.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.AudioPlayerActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.helper.CommentHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.EmojiViewHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.VideoPlayerHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.News;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.WidgetAvatar;

public class FragmentArticle extends Fragment {

    private WebView audioWebView;
    private WidgetAvatar imgPhoto;
    private TextView feedTextView;
    private VideoPlayerHelper videoPlayerHelper;
    private boolean videoPlayerInitialized;
    private LoadingViewHelper loadingViewHelper;

    private String news_id;
    private String page_id;
    private String module_id;
    private News article;

    private TextView tvTitle;
    private TextView tvPublishDate;
    private TextView tvModified;
    private TextView tvImageCount;
    private View rlImage;
    private TextView tvHeadline;
    private TextView tvBody;
    private TextView tvHtmlFailed;
    private TextView btnExternalArticle;

    private View audioViewGroup;
    private View feedViewGroup;
    private View listenViewGroup;

    private LinearLayout llBottomBarComments;

    public FragmentArticle() {
        super(R.layout.fragment_article);
    }

    /**
     * The three ids go into the arguments Bundle so they survive fragment recreation; readBundle
     * reads the same three keys back.
     */
    public static FragmentArticle newInstance(String moduleId, String pageId, String newsId) {
        Bundle bundle = new Bundle();
        bundle.putString("module_id", moduleId);
        bundle.putString("page_id", pageId);
        bundle.putString("news_id", newsId);

        FragmentArticle fragment = new FragmentArticle();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * A null bundle leaves all three ids null, so the later getArticle and getModule lookups are
     * made with null.
     */
    private void readBundle(Bundle b) {
        if (b != null) {
            this.module_id = b.getString("module_id");
            this.page_id = b.getString("page_id");
            this.news_id = b.getString("news_id");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ids must be read before the cache lookup and before any helper below uses module_id.
        readBundle(getArguments());
        article = DataController.getInstance().getArticle(this.news_id);

        tvTitle = view.findViewById(R.id.tvTitle);
        tvPublishDate = view.findViewById(R.id.tvPublishDate);
        tvModified = view.findViewById(R.id.tvModified);
        tvImageCount = view.findViewById(R.id.tvImageCount);
        imgPhoto = view.findViewById(R.id.imgPhoto);
        rlImage = view.findViewById(R.id.rlImage);
        llBottomBarComments = view.findViewById(R.id.llBottomBarComments);
        btnExternalArticle = view.findViewById(R.id.btnExternalArticle);
        tvHeadline = view.findViewById(R.id.tvHeadline);
        tvBody = view.findViewById(R.id.tvBody);
        tvHtmlFailed = view.findViewById(R.id.tvHtmlFailed);

        videoPlayerHelper = new VideoPlayerHelper(this);
        listenViewGroup = view.findViewById(R.id.listen_view_group);
        view.findViewById(R.id.listen_button).setOnClickListener(new OnAudioButtonClickListener());
        view.findViewById(R.id.listen_more_button).setOnClickListener(v -> showListenMoreBottomSheet());
        audioViewGroup = view.findViewById(R.id.audio_view_group);
        audioWebView = view.findViewById(R.id.audio_web_view);
        // JavaScript is enabled for the embedded player page that updateAudio may load into this
        // WebView.
        audioWebView.getSettings().setJavaScriptEnabled(true);
        feedViewGroup = view.findViewById(R.id.feed_view_group);
        feedTextView = view.findViewById(R.id.feed_text_view);

        // loadingViewHelper is created only on this cache-miss path, which is why onArticleResult
        // and requestFailed check it for null before using it.
        if (article == null) {
            loadingViewHelper = new LoadingViewHelper();
            loadingViewHelper.init(getContext(), view, DataController.getInstance().getModule(module_id));
            loadingViewHelper.loading();
            loadArticle();
        } else {
            initBody(article);
        }

        // The advertisement slot depends only on the module's setting, not on whether the article
        // came from the cache.
        View advertisementView = requireView().findViewById(R.id.advertisement_view);
        if (AdvertisementHelper.hasAdvertisement(module_id)) {
            advertisementView.setVisibility(View.VISIBLE);
            AdvertisementHelper.initAdvertisement(getContext(), getView(), module_id);
        } else {
            advertisementView.setVisibility(View.GONE);
        }

        // Each time the window regains focus the article is fetched again, so a fresh copy passes
        // through onArticleResult and initBody even after a cached article was shown.
        ViewHelper.addWindowFocusReloadObserver(view, this::loadArticle);
    }

    @Override
    public void onResume() {
        super.onResume();
        UtilAnalytics.logScreen(getContext(), "News Item", "news_id", news_id);
        // updateAudio runs on every resume because onPause replaced the audio page; with a null
        // article it only hides both audio groups.
        videoPlayerHelper.resume();
        updateAudio();
    }

    /**
     * Can run more than once for the same fragment, once for a cached article and again for each
     * reload result, so each section sets its own visibility from the current data.
     */
    private void initBody(final News article) {
        this.article = article;
        DataController.getInstance().addToViewedContent(article.get_id());

        tvTitle.setText(article.getTitle());
        tvPublishDate.setText(DateHelper.getSimpleDateFormat(getContext(), article.getPublishDate()));

        // The modified line is shown only when the modified date is strictly later than the
        // publish date; equal dates leave it hidden.
        if (article.getModified() != null && article.getModified().after(article.getPublishDate())) {
            String modifiedText = getString(R.string.common_last_modified) + ":";
            String dateText = DateHelper.getSimpleDateFormat(getContext(), article.getModified());
            tvModified.setText(getString(R.string.common_separate_space, modifiedText, dateText));
            tvModified.setVisibility(View.VISIBLE);
        }

        // When the article has an image list, the large URL of its first image replaces imageUrl;
        // a null or empty result hides the whole image container.
        String imageUrl = getNewsImageUrl(article);
        if (imageUrl == null || imageUrl.length() == 0) {
            rlImage.setVisibility(View.GONE);
        } else {
            imgPhoto.setImageURI(imageUrl);
            imgPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openImageViewer(article);
                }
            });
            imgPhoto.setBorderRadius(4.0f);
        }

        final nl.alvinor.socie.model.Module module = DataController.getInstance().getModule(module_id);
        if (CommentHelper.canCommentOnArticle(module, article)) {
            llBottomBarComments.setVisibility(View.VISIBLE);
            TextView tvComments = llBottomBarComments.findViewById(R.id.tvComments);
            // Only a count of exactly one uses the singular text; zero and every other count use
            // the plural text with the number, for example "0".
            if (article.commentCount == 1) {
                tvComments.setText(R.string.common_comment_single);
            } else {
                tvComments.setText(getString(R.string.common_comments_many, String.valueOf(article.commentCount)));
            }
            tvComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The comments screen is keyed by idKey "news" plus the article id, the same
                    // pair the emoji widget below receives.
                    Bundle b = new Bundle();
                    b.putString("module_id", module_id);
                    b.putString("idKey", "news");
                    b.putString("idValue", article.get_id());
                    NavigationHelper.navigate(getContext(), R.id.comments_fragment, b);
                }
            });

            new EmojiViewHelper().init(getActivity(), (LinearLayout) llBottomBarComments.findViewById(R.id.llEmojiWidget), module_id, "news", article.get_id());
        }

        // Any exception while linkifying the headline or body is recorded in Crashlytics, and both
        // views are replaced by a single plain HTML fallback view.
        try {
            if (article.getHeadline() != null && article.getHeadline().length() > 0) {
                TextViewHelper.setLinkifiedText(tvHeadline, article.getHeadline(), true);
            } else {
                tvHeadline.setVisibility(View.GONE);
            }
            if (article.getBody() != null && article.getBody().length() > 0) {
                TextViewHelper.setLinkifiedText(tvBody, article.getBody(), true);
            } else {
                tvBody.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            tvHeadline.setVisibility(View.GONE);
            tvBody.setVisibility(View.GONE);

            // The fallback joins the parts with a blank line. For example, headline "A" and body
            // "B" give "A<br><br>B". An empty headline leaves the body alone.
            String bodyText = article.getHeadline();
            if (bodyText == null || bodyText.length() == 0) {
                bodyText = article.getBody();
            } else {
                bodyText += "<br><br>" + article.getBody();
            }

            tvHtmlFailed.setVisibility(View.VISIBLE);
            tvHtmlFailed.setText(HtmlCompat.fromHtml(bodyText, HtmlCompat.FROM_HTML_MODE_LEGACY));
            tvHtmlFailed.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // The external-article button is kept only when the article URL is longer than five
        // characters and differs from both the video and the audio URL, so the same link is not
        // offered twice.
        if (article.getArticleUrl() != null && article.getArticleUrl().length() > 5 && !article.getArticleUrl().equals(article.getVideoUrl()) && !article.getArticleUrl().equals(article.audioUrl)) {
            btnExternalArticle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActionHelper.openUrlExternal(getContext(), article.getArticleUrl(), "Article URL Opened", "news_id", article.get_id());
                }
            });
        } else {
            btnExternalArticle.setVisibility(View.GONE);
        }

        View videoViewGroup = requireView().findViewById(R.id.video_view_group);
        // A video URL of five characters or fewer counts as absent. videoPlayerInitialized limits
        // init to once per fragment instance, even though initBody can repeat.
        if (!(article.getVideoUrl() == null || article.getVideoUrl().length() <= 5)) {
            videoViewGroup.setVisibility(View.VISIBLE);
            if (!videoPlayerInitialized) {
                videoPlayerHelper.init(article.getVideoUrl());
                videoPlayerInitialized = true;
            }
        } else {
            videoViewGroup.setVisibility(View.GONE);
        }

        updateAudio();
        updateImageCount();
        updateFeed();
    }

    /**
     * The viewer gets the whole image list when there is one, otherwise the single imageUrl; when
     * both are absent nothing opens.
     */
    private void openImageViewer(News article) {
        if (article.getImages() == null || article.getImages().isEmpty()) {
            if (article.getImageUrl() != null) {
                MediaViewerFragment.newInstance(article.getImageUrl()).show(getChildFragmentManager(), "MEDIA_VIEWER");
            }
        } else {
            MediaViewerFragment.newInstance(new ArrayList<>(article.getImages())).show(getChildFragmentManager(), "MEDIA_VIEWER");
        }
    }

    /**
     * Makes the same image choice as OnAudioButtonClickListener, so the header image and the audio
     * player cover match.
     */
    private String getNewsImageUrl(News article) {
        String imageUrl = article.getImageUrl();
        if (article.getImages() != null && article.getImages().size() > 0) {
            imageUrl = ImageHelper.getLargeImageById(getContext(), article.getImages().get(0).get_id());
        }
        return imageUrl;
    }

    /**
     * Loader callback. The result is dropped when the fragment is not added, is detached, or is
     * being removed, because its views may no longer be usable.
     */
    public void onArticleResult(News article) {
        if (isFragmentUIActive()) {
            initBody(article);
            if (loadingViewHelper != null) {
                loadingViewHelper.hide();
            }
        }
    }

    /**
     * A 404 code shows the not-found text and any other code shows the generic failure text. When
     * the module itself is unknown, the icon also changes to the times-circle glyph.
     */
    public void requestFailed(int error) {
        if (isFragmentUIActive()) {
            if (loadingViewHelper != null) {
                loadingViewHelper.noResults();
                if (DataController.getInstance().getModule(module_id) == null)
                    loadingViewHelper.setIcon(getString(R.string.fa_times_circle));
                if (error == 404) {
                    loadingViewHelper.setText(R.string.common_not_found);
                } else {
                    loadingViewHelper.setText(R.string.common_request_failed);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        videoPlayerHelper.pause();
        // Stops the audio page so it does not keep playing while the fragment is paused; onResume
        // loads it again through updateAudio.
        stopAudioWebView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        videoPlayerHelper.destroyView();
    }

    /**
     * Shared guard for the loader callbacks, which can arrive after the fragment has left the
     * screen.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    private void updateAudio() {
        // Both audio groups are hidden first, so at most the one chosen branch below shows a
        // group.
        listenViewGroup.setVisibility(View.GONE);
        audioViewGroup.setVisibility(View.GONE);

        if (article == null || TextUtils.isEmpty(article.audioUrl)) {
            return;
        }

        // URLs ending in .mp3 or .wav (on KitKat or newer) get the native listen button.
        // Embeddable player links go into the WebView. Any other URL becomes an inline audio tag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (article.audioUrl.endsWith(".mp3") || article.audioUrl.endsWith(".wav"))) {
            listenViewGroup.setVisibility(View.VISIBLE);
        } else if (article.audioUrl.contains("soundcloud.com/")) {
            String url;
            if (article.audioUrl.contains("w.soundcloud.com/player")) {
                url = article.audioUrl;
            } else {
                // A plain track link is wrapped as the url parameter of the widget player URL,
                // followed by fixed display options; a link that is already a player URL is used
                // as is.
                url = "https://w.soundcloud.com/player/?url=" + article.audioUrl + "&color=#ff5500&auto_play=false&hide_related=true&show_comments=false&show_user=true&show_reposts=false&show_teaser=false&visual=true";
            }

            // Uri.encode leaves ":/?=&" untouched so the URL structure stays intact, while other
            // characters, such as the '#' in the color value, are percent-escaped.
            url = Uri.encode(url, ":/?=&");
            audioViewGroup.setVisibility(View.VISIBLE);
            audioWebView.loadUrl(url);
        } else {
            audioViewGroup.setVisibility(View.VISIBLE);
            // The audio URL is HTML-escaped before it goes into the src attribute, so quotes in it
            // cannot end the attribute early.
            audioWebView.loadData("<audio playsinline controls width=\"100%\" src=\"" + TextUtils.htmlEncode(article.audioUrl) + "\"/>", "text/html", null);
        }
    }

    private void stopAudioWebView() {
        // Loading an empty URL replaces whatever audio page was in the WebView; onPause calls
        // this.
        audioWebView.loadUrl("");
    }

    /**
     * A new loader is made on every call; its result comes back to this fragment through
     * onArticleResult or requestFailed.
     */
    private void loadArticle() {
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
        volleyFeedLoader.getNewsItem(module_id, page_id, news_id);
    }

    /**
     * The badge counts the images beyond the first. For example, 4 images pass "3" to the
     * plus-prefix text, while 0 or 1 image leaves the badge hidden.
     */
    private void updateImageCount() {
        tvImageCount.setVisibility(View.GONE);
        List<KeyId> images = this.article.getImages();
        if (images != null) {
            int extraImages = images.size() - 1;
            if (extraImages > 0) {
                tvImageCount.setVisibility(View.VISIBLE);
                tvImageCount.setText(getString(R.string.common_prefix_plus, String.valueOf(extraImages)));
            }
        }
    }

    private void updateFeed() {
        if (article == null) {
            return;
        }

        if (TextUtils.isEmpty(article.feedName)) {
            feedViewGroup.setVisibility(View.GONE);
        } else {
            feedViewGroup.setVisibility(View.VISIBLE);
            feedTextView.setText(article.feedName);
        }
    }

    private void showListenMoreBottomSheet() {
        // Returns without showing anything when there is no context or no audio URL, since both
        // options need them.
        if (getContext() == null || article == null || TextUtils.isEmpty(article.audioUrl)) {
            return;
        }

        GenericBottomSheet bottomSheet = new GenericBottomSheet(getContext());
        BottomSheetOption shareOption = new BottomSheetOption();
        shareOption.setIcon(getContext(), R.string.fa_share);
        shareOption.setLabel(getContext(), R.string.common_share);
        shareOption.setOnClickListener(v -> {
            bottomSheet.dismiss();

            // The shared link is the article URL when it is not blank; otherwise it falls back to
            // the audio URL.
            String link = article.audioUrl;
            if (!StringHelper.isBlank(article.getArticleUrl())) {
                link = article.getArticleUrl();
            }

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, link);
            getContext().startActivity(Intent.createChooser(sharingIntent, null));
        });
        BottomSheetOption externalPlayerOption = new BottomSheetOption();
        externalPlayerOption.setIcon(getContext(), R.string.fa_up_right_from_square);
        externalPlayerOption.setLabel(getContext(), R.string.common_open_audio_external);
        externalPlayerOption.setOnClickListener(v -> {
            bottomSheet.dismiss();
            new OnOpenAudioExternalClickListener(article.audioUrl).onClick(v);
        });

        List<BottomSheetOption> options = new ArrayList<>();
        options.add(shareOption);
        options.add(externalPlayerOption);

        bottomSheet.setBottomSheetOptions(options);
        bottomSheet.show();
    }

    /**
     * Opens AudioPlayerActivity with the audio URL and a cover image chosen the same way as in
     * getNewsImageUrl.
     */
    private final class OnAudioButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String imageUrl;
            if (article.getImages() == null || article.getImages().isEmpty()) {
                imageUrl = article.getImageUrl();
            } else {
                String imageId = article.getImages().get(0).get_id();
                imageUrl = ImageHelper.getLargeImageById(v.getContext(), imageId);
            }

            Intent intent = new Intent(v.getContext(), AudioPlayerActivity.class);
            intent.putExtra("audio_url", article.audioUrl);
            intent.putExtra("image_url", imageUrl);
            startActivity(intent);
        }
    }

    /**
     * Static, so it holds only the URL and no reference to the fragment.
     */
    private static final class OnOpenAudioExternalClickListener implements View.OnClickListener {

        private final String url;

        private OnOpenAudioExternalClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            ActionHelper.openUrlExternal(v.getContext(), url);
        }
    }
}
