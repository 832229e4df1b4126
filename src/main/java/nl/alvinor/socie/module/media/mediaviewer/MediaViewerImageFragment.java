/*
 * Shows one full-screen image in the media viewer: a zoomable, sharp foreground, a blurred copy as
 * background, a shade overlay at the top and bottom and, for moment media, the poster's avatar,
 * name and date. The image comes from a serialized KeyId, which is turned into a large-image URL,
 * from a plain URL argument, or from a URL that a subclass sets through setImageUrl before
 * onViewCreated runs. updateImageView is the one refresh path: a worker thread downloads and blurs
 * the background and posts it to the UI thread, while Fresco loads the foreground. Editing goes
 * through a UCrop activity. Its result replaces imageUrl, reloads both layers and reports the old
 * and new URL to the OnEditListener.
 */
package nl.alvinor.socie.module.media.mediaviewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.moments.MomentsMediaResponse;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.media.zoomable.ZoomableDraweeView;
import nl.alvinor.socie.widget.WidgetAvatar;

/**
 * The share-and-download menu here is the default, and subclasses can replace it with their own
 * sheet.
 */
public class MediaViewerImageFragment extends Fragment implements OnMenuClickListener {

    private static final String IMAGE_ID_KEY = "image_id";
    private static final String IMAGE_URL_KEY = "image_url";

    private WidgetAvatar avatarView;
    private TextView membershipNameTextView;
    private TextView createdTextView;

    private ZoomableDraweeView foregroundImageView;
    private View overlayViewGroup;
    private ImageView backgroundImageView;
    /**
     * Feeds both image layers and the share and download actions, so after a crop those actions
     * work on the cropped output and not on the first image.
     */
    private String imageUrl;
    /**
     * Set only by the KeyId factory. It stays null for URL-based instances, and then
     * initMembershipCreatedView leaves the avatar, name and date hidden.
     */
    private KeyId image;

    /**
     * Kept as a field and not in the arguments, so a fragment that the framework recreates has no
     * listener, and its edit button stays hidden.
     */
    private OnEditListener onEditListener;

    @FunctionalInterface
    public interface OnEditListener {

        /**
         * Gets the URL shown before cropping and the one shown after. Both are the same string
         * when UCrop returned no output URI.
         */
        void onEdit(String original, String edit);

    }

    /**
     * Stores the whole KeyId so that onViewCreated can build the image URL from its id and, for
     * MomentsMediaResponse, read the membership and creation date.
     */
    public static MediaViewerImageFragment newInstance(KeyId image) {
        Bundle args = new Bundle();
        args.putSerializable(IMAGE_ID_KEY, image);
        MediaViewerImageFragment mediaViewerImageFragment = new MediaViewerImageFragment();
        mediaViewerImageFragment.setArguments(args);
        return mediaViewerImageFragment;
    }

    public static MediaViewerImageFragment newInstance(String imageUrl) {
        return newInstance(imageUrl, null);
    }

    /**
     * A non-null listener is what makes onViewCreated show the edit button.
     */
    public static MediaViewerImageFragment newInstance(String imageUrl, OnEditListener onEditListener) {
        Bundle args = new Bundle();
        args.putString(IMAGE_URL_KEY, imageUrl);
        MediaViewerImageFragment frag = new MediaViewerImageFragment();
        frag.setArguments(args);
        frag.onEditListener = onEditListener;
        return frag;
    }

    /**
     * The Fragment base class inflates this layout, so onViewCreated can look up its views
     * directly.
     */
    public MediaViewerImageFragment() {
        super(R.layout.media_viewer_image_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {

            // The id key is checked first. If neither key is present, imageUrl keeps whatever
            // setImageUrl put there, which is how subclasses supply their URL.
            if (getArguments().containsKey(IMAGE_ID_KEY)) {
                image = (KeyId) requireArguments().getSerializable(IMAGE_ID_KEY);
                imageUrl = ImageHelper.getLargeImageById(getContext(), image.get_id());
            } else if (getArguments().containsKey(IMAGE_URL_KEY)) {
                imageUrl = requireArguments().getString(IMAGE_URL_KEY);
            }
        }

        // image may be null here, for URL-based instances, and it is still passed to the
        // membership click listener.
        OnMembershipClickListener onMembershipClickListener = new OnMembershipClickListener(image);

        backgroundImageView = view.findViewById(R.id.background_image_view);
        foregroundImageView = view.findViewById(R.id.foreground_image_view);
        overlayViewGroup = view.findViewById(R.id.overlay_view_group);

        avatarView = view.findViewById(R.id.avatar_view);
        avatarView.setOnClickListener(onMembershipClickListener);

        membershipNameTextView = view.findViewById(R.id.membership_name_text_view);
        membershipNameTextView.setOnClickListener(onMembershipClickListener);

        createdTextView = view.findViewById(R.id.created_text_view);


        // The crop result comes back through onActivityResult, which accepts only
        // UCrop.REQUEST_CROP with RESULT_OK.
        if (onEditListener != null) {
            final View editButton = view.findViewById(R.id.edit_button);
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(v -> ImageHelper.showCropActivity(this, Uri.parse(imageUrl)));
        }

        // The view lookups above must come first: updateImageView uses both image views and the
        // overlay, and initShadowGradient paints the overlay.
        updateImageView();
        initShadowGradient();
        initMembershipCreatedView();
    }

    @Override
    public void onMenuClick() {

        // Both listeners capture imageUrl at the moment the menu opens, so a crop made earlier is
        // what gets shared or downloaded.
        OnShareClickListener onShareClickListener = new OnShareClickListener(imageUrl);

        OnDownloadClickListener onDownloadClickListener = new OnDownloadClickListener(imageUrl);

        BottomSheetOption shareBottomSheetOption = new BottomSheetOption();
        shareBottomSheetOption.setIcon(getContext().getString(R.string.fa_share));
        shareBottomSheetOption.setLabel(getContext().getString(R.string.common_share));
        shareBottomSheetOption.setOnClickListener(onShareClickListener);

        BottomSheetOption downloadBottomSheetOption = new BottomSheetOption();
        downloadBottomSheetOption.setIcon(getContext().getString(R.string.fa_cloud_download_alt));
        downloadBottomSheetOption.setLabel(getContext().getString(R.string.common_download));
        downloadBottomSheetOption.setOnClickListener(onDownloadClickListener);

        List<BottomSheetOption> bottomSheetOptions = new ArrayList<>();
        bottomSheetOptions.add(shareBottomSheetOption);
        bottomSheetOptions.add(downloadBottomSheetOption);

        final GenericBottomSheet sheet = GenericBottomSheet.darkTheme(getContext());
        sheet.setBottomSheetOptions(bottomSheetOptions);
        sheet.show();
    }

    /**
     * Only sets the field and does not reload the views. To affect the first load it must be
     * called before onViewCreated.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Any UCrop failure shows the generic failed toast and leaves the current image in place.
        if (resultCode == UCrop.RESULT_ERROR) {
            String errorMessage = getContext().getString(R.string.common_status_failed);
            ToastHelper.showSocieToast(getContext(), errorMessage);
        } else if (resultCode == Activity.RESULT_OK
                && requestCode == UCrop.REQUEST_CROP && data != null) {

            setEditingImageUri(data);
        }
    }

    private void setEditingImageUri(Intent data) {

        // Saved before imageUrl is overwritten, so the listener can receive both the old URL and
        // the new one.
        final String originalImageUrl = imageUrl;

        final Uri resultUri = UCrop.getOutput(data);

        if (resultUri != null) {
            imageUrl = resultUri.toString();
            updateImageView();
        }

        if (onEditListener != null) {
            onEditListener.onEdit(originalImageUrl, imageUrl);
        }
    }

    private void updateImageView() {
        // The bitmap download and blur run off the main thread. The foreground needs no thread
        // because Fresco loads it asynchronously.
        new Thread(new LoadBackgroundImageRunnable()).start();
        initForegroundImage();
    }

    private void initForegroundImage() {
        Uri photoUri = Uri.parse(imageUrl);
        AbstractDraweeController imageDraweeController = Fresco.newDraweeControllerBuilder()
                .setUri(photoUri)
                .build();
        foregroundImageView.setController(imageDraweeController);

        // Needs a parent fragment whose view contains top_view_group. The touch listener moves
        // that group together with the image and overlay layers.
        final View topViewGroup = getParentFragment().getView().findViewById(R.id.top_view_group);

        MediaViewerTouchListener onTouchListener = new MediaViewerTouchListener(
                getParentFragment(),
                foregroundImageView,
                backgroundImageView,
                overlayViewGroup,
                topViewGroup
        );
        foregroundImageView.setOnTouchListener(onTouchListener);
    }

    private void initShadowGradient() {
        int color = ContextCompat.getColor(getContext(), R.color.bgPopUp);
        // A color value of 0 is fully transparent. With four evenly spaced stops, the popup color
        // fades out over the top third and back in over the bottom third, and the middle third
        // stays clear.
        int color_trans = 0;
        int gradColors[] = new int[4];
        gradColors[0] = color;
        gradColors[1] = color_trans;
        gradColors[2] = color_trans;
        gradColors[3] = color;

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradColors);
        overlayViewGroup.setBackground(gradientDrawable);
    }

    private class LoadBackgroundImageRunnable implements Runnable {

        @Override
        public void run() {

            Bitmap bitmap = ImageHelper.getBitmapFromUrl(imageUrl);

            if (bitmap != null) {

                ImageHelper.blurImage(getContext(), bitmap);

                Runnable setImageBitmapRunnable = new SetBackgroundImageRunnable(backgroundImageView, bitmap);
                // If the fragment has been detached by the time the download finishes, getActivity
                // returns null and the bitmap is dropped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(setImageBitmapRunnable);
                }
            }
        }
    }

    private void initMembershipCreatedView() {
        // A null image also fails this instanceof test, so URL-based instances return here.
        if (!(image instanceof MomentsMediaResponse)) {
            return;
        }

        MomentsMediaResponse momentsMedia = (MomentsMediaResponse) image;

        AppendedMembership appendedMembership = momentsMedia.appendedMembership;
        if (appendedMembership != null) {

            avatarView.setBorderRadiusRounded();
            avatarView.setImageURI(MembershipHelper.getAvatarUrl(getContext(), appendedMembership));
            avatarView.setPlaceholderText(MembershipHelper.getAvatarLetters(appendedMembership));
            avatarView.setVisibility(View.VISIBLE);
            membershipNameTextView.setText(MembershipHelper.getFullName(getContext(), appendedMembership));
            membershipNameTextView.setVisibility(View.VISIBLE);
        }

        if (momentsMedia.created != null) {
            createdTextView.setText(DateHelper.formatDate(getContext(), momentsMedia.created));
            createdTextView.setVisibility(View.VISIBLE);
        }
    }


}
