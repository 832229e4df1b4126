/*
 * Shows a preview of a picked photo or video, with a remove button. The image comes either from a
 * uri or from a bitmap and is passed straight to the Fresco SimpleDraweeView. A tap on the remove
 * button is forwarded to the listener registered through setOnRemoveListener and is ignored while
 * none is set.
 */
package nl.alvinor.socie.module.sharemoment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import nl.alvinor.socie.R;

public class AddMomentMediaWidget extends FrameLayout {

    private final SimpleDraweeView image;
    private final TextView removeButton;

    private OnRemoveListener onRemoveListener;

    public AddMomentMediaWidget(Context context) {
        // Passes null attributes so that views created in code and views inflated from a layout go
        // through the same setup.
        this(context, null);
    }

    public AddMomentMediaWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.add_moment_media_widget, this);

        image = findViewById(R.id.image);
        removeButton = findViewById(R.id.remove_button);

        // Runs after findViewById because it needs the removeButton field to be assigned.
        setupRemoveButton();
    }

    private void setupRemoveButton() {
        removeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRemoveListener != null) {
                    onRemoveListener.remove();
                }
            }
        });
    }

    public void setImageURI(Uri uri) {
        image.setImageURI(uri);
    }

    public void setImageBitmap(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
    }

    public void setOnRemoveListener(OnRemoveListener onRemoveListener) {
        this.onRemoveListener = onRemoveListener;
    }

    public interface OnRemoveListener {
        void remove();
    }
}
