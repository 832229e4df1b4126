/*
 * Shows one video from a media list as a large preview image with its duration, and opens the
 * media viewer at that video when tapped. setVideo keeps the whole list and the index for the
 * click handler, which passes both to MediaViewerFragment. The preview is built from the entry's
 * image_id, not its own id. StringHelper.durationToTime turns the entry's duration into the text
 * shown.
 */
package nl.alvinor.socie.module.sharemoment.media;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.model.moments.MomentsMediaResponse;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.Util;

public class MediaVideoView extends FrameLayout implements View.OnClickListener {
    private final SimpleDraweeView imageView;
    private final TextView durationTextView;
    /**
     * Set by setVideo and read by onClick; both are null and 0 before the first bind.
     */
    private ArrayList<MomentsMediaResponse> media;
    private int position;


    public MediaVideoView(Context context) {
        this(context, null);
    }


    public MediaVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.media_video_view, this);

        setOnClickListener(this);

        imageView = findViewById(R.id.image_view);
        durationTextView = findViewById(R.id.duration_text_view);
    }


    @Override
    public void onClick(View v) {
        Activity activity = Util.getActivityByContext(getContext());

        // Only a FragmentActivity has the support fragment manager the viewer needs; with any
        // other context the tap does nothing.
        if (activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = ((FragmentActivity) activity);

            MediaViewerFragment.newInstance(media, position).show(fragmentActivity.getSupportFragmentManager(), "MEDIA_VIEWER");
        }
    }

    public void setVideo(ArrayList<MomentsMediaResponse> media, int position) {
        this.media = media;
        this.position = position;

        // Throws if position is outside the list.
        MomentsMediaResponse mediaResponse = media.get(position);

        // A null entry clears both the image and the duration, so a recycled view does not keep
        // showing the previous video.
        if (mediaResponse != null) {
            String imageUrl = ImageHelper.getLargeImageById(getContext(), mediaResponse.image_id);
            imageView.setImageURI(imageUrl);

            durationTextView.setText(StringHelper.durationToTime(mediaResponse.duration));
        } else {
            imageView.setImageURI((String) null);
            durationTextView.setText(null);
        }
    }
}
