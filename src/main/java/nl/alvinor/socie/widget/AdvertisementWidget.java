/*
 * A plain container that inflates the advertisement layout and adds no behaviour of its own.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import nl.alvinor.socie.R;

public class AdvertisementWidget extends FrameLayout {
    public AdvertisementWidget(Context context) {
        this(context, null);
    }

    public AdvertisementWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.advertisement_widget, this);
    }
}
