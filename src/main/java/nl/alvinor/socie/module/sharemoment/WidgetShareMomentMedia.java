/*
 * Shows a moment's attached files and images as up to five thumbnail slots, plus a "+N" overflow
 * label and tap-to-open in a media viewer. updateMedia() fills the slots with files first, then
 * images. Files not yet in DataController trigger a single fetch that reruns updateMedia when
 * done, guarded by hasRetrievedFiles across calls. Each tap builds a viewer list of non-document
 * files followed by images and opens it at the index that updateMedia computed for that slot.
 * Documents fill slots but cannot be opened in the viewer.
 */
package nl.alvinor.socie.module.sharemoment;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.MomentHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.model.File;
import nl.alvinor.socie.model.MomentFile;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.Util;

public class WidgetShareMomentMedia extends FrameLayout {
    /**
     * Five slots in fill order; the last one is the "extra" slot and shows an item like the
     * others.
     */
    private final ViewGroup[] viewsMedia;
    /**
     * Label that shows how many items did not fit in the five slots.
     */
    private final TextView textExtraCount;
    /**
     * Set once a fetch has been started and never reset, so later calls on this view do not fetch
     * again.
     */
    private boolean hasRetrievedFiles;

    public WidgetShareMomentMedia(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.widget_share_moment_media, this);

        viewsMedia = new ViewGroup[]{
                findViewById(R.id.view_media_1),
                findViewById(R.id.view_media_2),
                findViewById(R.id.view_media_3),
                findViewById(R.id.view_media_4),
                findViewById(R.id.view_media_extra),
        };

        textExtraCount = findViewById(R.id.text_extra_count);
    }

    public void updateMedia(List<KeyId> images, List<MomentFile> files) {
        // Counts every file, documents and not-yet-loaded files included, so the weight and
        // overflow below can count items that never fill a slot.
        int mediaSize = 0;

        if (images != null) {
            mediaSize += images.size();
        }
        if (files != null) {
            mediaSize += files.size();
        }

        // Every slot is first hidden, with its duration label hidden too, so slots left unused by
        // this call do not show stale content from an earlier call.
        for (int i = 0; i < viewsMedia.length; i++) {
            final ViewGroup viewGroup = viewsMedia[i];
            SimpleDraweeView simpleDraweeView = viewGroup.findViewById(R.id.image_media);
            TextView textView = viewGroup.findViewById(R.id.text_duration);
            viewGroup.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            simpleDraweeView.setOnClickListener(onImageClickedListener(getContext(), images, files, i));
        }

        // currentIndex is the next free slot. mediaPosition is the index in the viewer's list.
        // Example: files [DOCUMENT, VIDEO] and images [A]. The DOCUMENT takes slot 0 with no
        // listener, VIDEO takes slot 1 and opens at 0, A takes slot 2 and opens at 1, and the
        // viewer list is [VIDEO, A].
        int currentIndex = 0;
        int mediaPosition = 0;

        if (files != null) {
            for (MomentFile momentFile : files) {
                if (currentIndex >= viewsMedia.length) {
                    break;
                }

                File file = DataController.getInstance().getFile(momentFile.get_id());
                // Any type other than "DOCUMENT" (case-insensitive), including null, counts as
                // media.
                boolean isMedia = !"DOCUMENT".equalsIgnoreCase(momentFile.type);
                // Fetch missing files once, then redraw
                if (file == null && !hasRetrievedFiles) {
                    MomentHelper.getFiles(getContext(), files, () -> updateMedia(images, files));
                    // The flag is set whether or not the fetch finds anything, so a file still
                    // missing after the redraw just leaves no slot.
                    hasRetrievedFiles = true;
                }
                // A file that is not loaded takes no slot, but a non-document one still advances
                // mediaPosition, which keeps the indices in line with the viewer list.
                if (file != null) {
                    ViewGroup viewGroup = viewsMedia[currentIndex];
                    SimpleDraweeView simpleDraweeView = viewGroup.findViewById(R.id.image_media);
                    TextView textView = viewGroup.findViewById(R.id.text_duration);
                    viewGroup.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);

                    // Every loaded file gets a visible duration label, documents included.
                    textView.setText(StringHelper.durationToTime(file.getDuration()));
                    // Documents get a null listener, so tapping them does nothing.
                    simpleDraweeView.setOnClickListener(isMedia ? onImageClickedListener(getContext(), images, files, mediaPosition) : null);

                    // The thumbnail is set only when the file has a non-null first image.
                    // Otherwise the slot's image view is not updated.
                    if (file.getImages() != null && !file.getImages().isEmpty() && file.getImages().get(0) != null) {
                        simpleDraweeView.setImageURI(ImageHelper.getLargeImageById(getContext(), file.getImages().get(0).get_id()));
                    }
                    currentIndex++;
                }
                if (isMedia) {
                    mediaPosition++;
                }
            }
        }

        if (images != null) {
            for (KeyId image : images) {
                if (currentIndex >= viewsMedia.length) {
                    break;
                }

                String url = ImageHelper.getLargeImageById(getContext(), image.get_id());

                // Image slots keep the duration label that the reset loop hid.
                ViewGroup viewGroup = viewsMedia[currentIndex++];
                SimpleDraweeView simpleDraweeView = viewGroup.findViewById(R.id.image_media);
                viewGroup.setVisibility(View.VISIBLE);
                simpleDraweeView.setImageURI(url);
                // Images continue the viewer indices after the non-document files.
                simpleDraweeView.setOnClickListener(onImageClickedListener(getContext(), images, files, mediaPosition++));
            }
        }

        // The first media view takes more room when there are three or more items
        ViewGroup.LayoutParams layoutParams = viewsMedia[0].getLayoutParams();
        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
            // Weights: exactly 3 items gives 1.5, 4 or more gives 2, and 0 to 2 gives 1.
            if (mediaSize == 3) {
                ((ConstraintLayout.LayoutParams) layoutParams).horizontalWeight = 1.5f;
            } else if (mediaSize > 3) {
                ((ConstraintLayout.LayoutParams) layoutParams).horizontalWeight = 2f;
            } else {
                ((ConstraintLayout.LayoutParams) layoutParams).horizontalWeight = 1;
            }
        }

        textExtraCount.setVisibility(View.GONE);
        // Overflow counts items beyond all five slots. Example: 7 items with 5 slots gives the
        // label "+2".
        if (mediaSize > viewsMedia.length) {
            String value = String.valueOf(mediaSize - viewsMedia.length);
            String text = getContext().getString(R.string.common_prefix_plus, value);
            textExtraCount.setVisibility(View.VISIBLE);
            textExtraCount.setText(text);
        }

        View view = findViewById(R.id.root_view_group);
        // The whole block hides when no slot was filled, for example when every file is still
        // loading and there are no images.
        if (currentIndex > 0) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * The viewer list is built at tap time from the lists captured here. clickedPosition must be
     * an index into that list of non-document files followed by images.
     */
    public View.OnClickListener onImageClickedListener(final Context context,
                                                       final List<KeyId> images,
                                                       final List<MomentFile> momentFiles,
                                                       final int clickedPosition) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<KeyId> allMedia = new ArrayList<>();
                if (momentFiles != null) {
                    for (MomentFile file : momentFiles) {
                        if (!"DOCUMENT".equalsIgnoreCase(file.type)) {
                            allMedia.add(file);
                        }
                    }
                }
                if (images != null) {
                    allMedia.addAll(images);
                }

                Activity activityByContext = Util.getActivityByContext(getContext());
                // If the view's context does not resolve to a FragmentActivity, the tap does
                // nothing.
                if (activityByContext instanceof FragmentActivity) {
                    FragmentActivity activity = (FragmentActivity) activityByContext;
                    MediaViewerFragment mediaViewerFragment = MediaViewerFragment.newInstance(allMedia, clickedPosition);
                    mediaViewerFragment.show(activity.getSupportFragmentManager(), "MEDIA_VIEWER");
                }
            }
        };
    }
}
