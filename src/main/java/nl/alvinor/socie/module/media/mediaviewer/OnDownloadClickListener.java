/*
 * Downloads an image from a fixed URL into a per-community folder when its view is clicked. The
 * file name is the localized image label followed by a 14-digit timestamp to the second and
 * ".jpg"; the folder is the community name or, if that is empty, the app name.
 */
package nl.alvinor.socie.module.media.mediaviewer;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.DownloadHelper;
import nl.alvinor.socie.util.Util;

import org.joda.time.DateTime;

public class OnDownloadClickListener implements View.OnClickListener {

    /**
     * Used both as the source to download and as the last argument to
     * DownloadHelper.downloadPhoto.
     */
    private final String imageUrl;

    public OnDownloadClickListener(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void onClick(View view) {
        Activity activity = Util.getActivityByContext(view.getContext());

        String photoName = view.getContext().getString(R.string.common_image);
        // The timestamp is precise only to the second, so two taps in the same second produce the
        // same file name.
        String fileName = photoName + DateTime.now().toString("yyyyMMddHHmmss") + ".jpg";

        // Expects the community to be loaded already; the video variant checks this first but this
        // listener does not.
        String communityName = DataController.getInstance().getCommunity().getName();
        String directoryName = "";
        if (TextUtils.isEmpty(communityName)) {
            directoryName = view.getContext().getString(R.string.app_name);
        } else {
            directoryName = communityName;
        }

        DownloadHelper.downloadPhoto(activity, imageUrl, "image/jpeg", directoryName + "/" + fileName, imageUrl);
    }

}
