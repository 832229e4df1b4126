/*
 * Shows a single image, picked by id from the response, as a large picture. Tapping the frame
 * opens the media viewer as a dialog fragment with a one-entry list that holds that image id.
 * setWidget stores the response and reloads the picture, and the click listener reads the same
 * stored response later.
 */
package nl.alvinor.socie.module.overview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collections;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.model.ImageWidgetResponse;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.Util;

public class ImageWidget extends FrameLayout {

    private final SimpleDraweeView imageView;
    private ImageWidgetResponse widget;

    public ImageWidget(Context context) {
        this(context, null);
    }

    public ImageWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.image_widget, this);

        imageView = findViewById(R.id.image_view);

        setupOnClickListener();
    }

    private void setupOnClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This reads the stored response, so setWidget must have been called before the
                // first tap. The viewer gets a list with exactly one KeyId.
                KeyId keyId = new KeyId();
                keyId.set_id(widget.image_id);
                ArrayList<KeyId> images = new ArrayList<>(Collections.singletonList(keyId));

                Activity activity = Util.getActivityByContext(getContext());

                // Viewing the image needs a FragmentActivity's fragment manager, so in any other
                // host the tap does nothing.
                if (activity instanceof FragmentActivity) {
                    FragmentActivity fragmentActivity = (FragmentActivity) activity;
                    MediaViewerFragment
                      .newInstance(images)
                      .show(fragmentActivity.getSupportFragmentManager(), "MEDIA_VIEWER");
                }
            }
        });
    }

    /**
     * The response is kept for the click listener before the image is loaded.
     */
    public void setWidget(ImageWidgetResponse widget) {
        this.widget = widget;
        updateImage();
    }

    private void updateImage() {
        String uri = ImageHelper.getLargeImageById(getContext(), widget.image_id);
        imageView.setImageURI(uri);
    }

}
