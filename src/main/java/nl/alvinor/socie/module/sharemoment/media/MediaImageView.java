/*
 * Shows one image from a media list as a large thumbnail, and opens the media viewer at that image
 * when tapped. setImage keeps the whole list and the index because the viewer is given both, so it
 * can start at the tapped item with the rest of the list available. A tap only does something when
 * the view's context leads to a FragmentActivity, whose support fragment manager hosts the viewer.
 */
package nl.alvinor.socie.module.sharemoment.media;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.model.moments.MomentsMediaResponse;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.Util;

public class MediaImageView extends FrameLayout implements View.OnClickListener {
    private final SimpleDraweeView imageView;
    /**
     * The list shared by the adapter and this view's index into it; setImage sets both and onClick
     * reads them.
     */
    private ArrayList<MomentsMediaResponse> media;
    private int position;


    public MediaImageView(Context context) {
        this(context, null);
    }


    public MediaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.media_image_view, this);

        setOnClickListener(this);

        imageView = findViewById(R.id.image_view);
    }


    @Override
    public void onClick(View v) {
        // The activity is found from the context. If it is not a FragmentActivity, there is no
        // support fragment manager to show the viewer on, so the tap is ignored.
        Activity activity = Util.getActivityByContext(getContext());

        if (activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = ((FragmentActivity) activity);

            MediaViewerFragment.newInstance(media, position).show(fragmentActivity.getSupportFragmentManager(), "MEDIA_VIEWER");
        }
    }

    public void setImage(ArrayList<MomentsMediaResponse> media, int position) {
        this.media = media;
        this.position = position;

        // Throws if position is outside the list. A null entry leaves imageId null, and that null
        // is still passed on to ImageHelper.
        MomentsMediaResponse mediaResponse = media.get(position);

        String imageId = null;

        if (mediaResponse != null) {
            imageId = mediaResponse.get_id();
        }

        String imageUrl = ImageHelper.getLargeImageById(getContext(), imageId);
        imageView.setImageURI(imageUrl);
    }
}
