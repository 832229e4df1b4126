/*
 * Shows the details of one media album passed under the "album" argument: a blurred background
 * image, the title, the publish date with a photo count, and a linkified summary. onViewCreated
 * stores the album in a field that every setup method reads, so it must be assigned before they
 * run. The background image is downloaded and blurred on a plain background thread, then posted to
 * the UI thread only while the fragment still has an activity and a view. The status bar and the
 * host MainActivity's bottom navigation change color as the fragment gains or loses primary
 * navigation status.
 */
package nl.alvinor.socie.module.media;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.Date;

import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.MediaAlbumHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.MediaAlbum;

import org.joda.time.DateTime;

public class AlbumInformationFragment extends Fragment {

    /**
     * Null until onViewCreated reads it from the arguments, and every setup method dereferences
     * it.
     */
    private MediaAlbum album;

    /**
     * Passing the layout to the Fragment constructor lets the base class inflate it, so no
     * onCreateView override is needed.
     */
    public AlbumInformationFragment() {
        super(R.layout.album_information_activity);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireArguments throws when no bundle was set; a missing "album" key gives null, which
        // the setup calls below would dereference.
        album = (MediaAlbum) requireArguments().getSerializable("album");

        setupToolbar();

        setupBackgroundImage();
        setupNameText();
        setupPublishDatePhotoCountText();
        setupSummaryText();

        // On first display the bottom navigation always gets the dark background with blue icons.
        updateBottomNavigationColor(true);
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);

        // This callback can arrive while the fragment has no view, and in that case neither the
        // status bar nor the bottom navigation is recolored.
        if (getView() != null) {
            ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment, getResources().getColor(R.color.txtPrimary));
            updateBottomNavigationColor(isPrimaryNavigationFragment);
        }
    }

    private void setupToolbar() {
        String title = getString(R.string.media_album_information);
        int backgroundColor = getResources().getColor(R.color.txtPrimary);
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, backgroundColor);

        toolbar.setTitle(title);
    }

    /**
     * With transparent true the bar becomes bgDark with txtBlue icons. With false it becomes
     * white, and the icons take the primary color unless ColorHelper.isDarkColor rejects it, in
     * which case txtBlue is used. If the host is not a MainActivity, nothing happens.
     */
    private void updateBottomNavigationColor(boolean transparent) {
        if (getActivity() instanceof MainActivity) {

            int backgroundColor;
            int textColor;
            if (transparent) {
                backgroundColor = ContextCompat.getColor(requireContext(), R.color.bgDark);
                textColor = ContextCompat.getColor(requireContext(), R.color.txtBlue);
            } else {
                backgroundColor = ContextCompat.getColor(requireContext(), R.color.white);
                textColor = ColorHelper.getPrimaryColor(getContext());
                if (!ColorHelper.isDarkColor(textColor)) {
                    textColor = ContextCompat.getColor(requireContext(), R.color.txtBlue);
                }
            }

            MainActivity mainActivity = (MainActivity) requireActivity();
            mainActivity.setBottomNavigationBackgroundColor(backgroundColor);
            mainActivity.setBottomNavigationSelectedIconColor(textColor);
        }
    }

    private void setupBackgroundImage() {
        String imageId = album.getImage_id();
        String imageUrl = null;

        // SOCIE albums with a non-empty image id use the thumbnail for that id, and every other
        // case falls back to MediaAlbumHelper's album URL. getType must not be null here, or this
        // line throws.
        if (album.getType().equalsIgnoreCase("SOCIE") && !TextUtils.isEmpty(imageId)) {
            imageUrl = ImageHelper.getThumbImageById(getContext(), imageId);
        }

        // This also covers a SOCIE album whose thumbnail lookup returned null.
        if (imageUrl == null) {
            imageUrl = MediaAlbumHelper.getImageUrl(getContext(), album);
        }

        // The anonymous Runnable can only capture an effectively final variable, and imageUrl is
        // reassigned above.
        final String finalImageUrl = imageUrl;

        // getBitmapFromUrl is called synchronously, so it runs on its own thread instead of the
        // main thread. The thread is not tied to the fragment lifecycle, which is why the checks
        // below are repeated.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ImageHelper.getBitmapFromUrl(finalImageUrl);
                // Skips blurring when the download failed or the fragment has already detached.
                if (bitmap != null && getActivity() != null) {
                    // The bitmap passed in here is the same object that is later set on the
                    // ImageView.
                    ImageHelper.blurImage(getContext(), bitmap);

                    // Checked again because the fragment can detach while the blur runs.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            // The view may have been destroyed before this runnable reaches the UI
                            // thread.
                            View view = getView();
                            if (view == null) {
                                return;
                            }
                            ImageView backgroundImage = view.findViewById(R.id.background_image);
                            backgroundImage.setImageBitmap(bitmap);
                        });
                    }
                }
            }
        }).start();
    }

    private void setupNameText() {
        TextView albumNameText = requireView().findViewById(R.id.title_text);
        albumNameText.setText(album.getTitle());
    }

    private void setupPublishDatePhotoCountText() {
        TextView publishDatePhotoCountText = requireView().findViewById(R.id.publish_date_photo_count_text);

        Date publishDate = album.getPublishDate();
        // The count is passed as a string argument to the plural-style resource, for example "12"
        // for twelve photos.
        String photoCountText = getString(R.string.common_photos_many, String.valueOf(album.getPhotoCount()));
        // With a date, the formatted date and the count are joined by the common_separate_dot
        // pattern; without one, only the count is shown.
        if (publishDate != null) {
            DateTime dateTime = new DateTime(publishDate);
            publishDatePhotoCountText.setText(getString(R.string.common_separate_dot, DateHelper.formatDate(getContext(), dateTime), photoCountText));
        } else {
            publishDatePhotoCountText.setText(photoCountText);
        }
    }

    private void setupSummaryText() {
        TextView albumSummaryText = requireView().findViewById(R.id.summary_text);
        String summary = album.getSummary();
        // The text is set first, and a null or empty summary then hides the view entirely instead
        // of leaving a blank gap.
        TextViewHelper.setLinkifiedText(albumSummaryText, summary);
        if (TextUtils.isEmpty(summary)) {
            albumSummaryText.setVisibility(View.GONE);
        }
    }

}
