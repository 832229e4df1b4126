/*
 * Shares an image from a URL through ImageHelper when its view is clicked. The click stores the
 * view's context and starts a worker thread; the thread downloads the bitmap, shares it on success
 * or shows a failure toast on the UI thread, then clears the busy flag so the next click can share
 * again.
 */
package nl.alvinor.socie.module.media.mediaviewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.util.Util;

public class OnShareClickListener implements View.OnClickListener {

    private final String imageUrl;

    /**
     * Taken from the most recent click and read later by the worker thread to find the activity.
     */
    private Context context;

    /**
     * Set on the UI thread in onClick and cleared by the worker thread when it finishes; clicks
     * arriving in between are ignored.
     */
    private boolean isSharing;

    public OnShareClickListener(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void onClick(View view) {
        context = view.getContext();

        // Prevent multiple simultaneous sharing processes.
        if (!isSharing) {
            isSharing = true;

            Thread shareThread = new Thread(new ShareRunnable());
            shareThread.start();
        }
    }

    private class ShareRunnable implements Runnable {

        @Override
        public void run() {
            Activity activity = Util.getActivityByContext(context);

            // Downloaded off the UI thread because the image is fetched over the network.
            Bitmap bitmap = ImageHelper.getBitmapFromUrl(imageUrl);

            if (bitmap != null) {
                ImageHelper.shareBitmap(activity, bitmap);
            } else {
                // Toasts must be shown on the UI thread, so the failure message is posted to the
                // activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.common_status_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // Reset after either outcome so a failed share can be retried with another click.
            isSharing = false;
        }

    }
}
