/*
 * Looks up a module's advertisement in the DataController singleton and binds it into an
 * advertisement block inside a given view. The block gets the sharp image, a blurred copy of the
 * same image, a label from the sponsors module's name, and a click that opens the ad's URL.
 * hasAdvertisement lets callers check first whether an ad with an image exists, and isVisible
 * decides from the ad's status and dates whether it should be shown.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.Date;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.Advertisement;
import nl.alvinor.socie.model.Module;

public class AdvertisementHelper {
    /**
     * True only when the module has an ad and that ad has a non-empty image id.
     */
    public static boolean hasAdvertisement(String moduleId) {
        Advertisement advertisement = DataController.getInstance().getAdvertisement(moduleId);
        if (advertisement != null) {
            return !TextUtils.isEmpty(advertisement.getImage_id());
        } else {
            return false;
        }
    }

    /**
     * The view must contain viewAdvertisement, tvLabel, imageAdvertisement and
     * image_advertisement_blurred. The container is made visible for an ad with an image and
     * hidden when the module has no ad.
     */
    public static void initAdvertisement(final Context context, View view, String moduleId) {
        // Do nothing when there is no advertisement
        if (TextUtils.isEmpty(moduleId)) {
            return;
        }

        LinearLayout viewAdvertisement = (LinearLayout) view.findViewById(R.id.viewAdvertisement);

        final Advertisement advertisement = DataController.getInstance().getAdvertisement(moduleId);
        if (advertisement != null) {
            if (!TextUtils.isEmpty(advertisement.getImage_id())) {
                viewAdvertisement.setVisibility(View.VISIBLE);

                // Get label
                Module sponsorModule = DataController.getInstance().getModuleByType("SPONSORS");
                // The label keeps its layout text unless the sponsors module exists and has a
                // name.
                if (sponsorModule != null && !TextUtils.isEmpty(sponsorModule.getName())) {
                    TextView tvLabel = (TextView) view.findViewById(R.id.tvLabel);
                    tvLabel.setText(sponsorModule.getName());
                }

                SimpleDraweeView imageAdvertisement = (SimpleDraweeView) view.findViewById(R.id.imageAdvertisement);
                imageAdvertisement.setImageURI(ImageHelper.getLargeImageById(context, advertisement.getImage_id()));

                // Without a URL no listener is set here; a click opens the URL and logs
                // "Advertisement Opened" with the ad's id.
                if (!TextUtils.isEmpty(advertisement.getUrl())) {
                    viewAdvertisement.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActionHelper.openUrlExternal(context, advertisement.getUrl(), "Advertisement Opened", "advertisement_id", advertisement.get_id());
                        }
                    });
                }

                SimpleDraweeView imageAdvertisementBlurred = (SimpleDraweeView) view.findViewById(R.id.image_advertisement_blurred);
                // Builds the same image URI again for the background copy, which Fresco blurs with
                // an iterative box blur of radius 100 before display.
                String imageUri = ImageHelper.getLargeImageById(context, advertisement.getImage_id());
                if (!TextUtils.isEmpty(imageUri)) {
                    int blurRadius = 100;
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUri))
                            .setPostprocessor(new IterativeBoxBlurPostProcessor(blurRadius))
                            .build();

                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(request)
                                    .setOldController(imageAdvertisementBlurred.getController())
                                    .build();
                    imageAdvertisementBlurred.setController(controller);
                }
            }
        } else {
            viewAdvertisement.setVisibility(View.GONE);
        }
    }

    /**
     * A null status or "VISIBLE" (any case) means shown. "CUSTOM" means shown only when the
     * current moment is strictly after the begin date and before the end date. Any other status,
     * or a null ad, means hidden. Example: CUSTOM with begin yesterday and end tomorrow returns
     * true.
     */
    public static boolean isVisible(Advertisement advertisement) {
        if (advertisement != null) {
            if (advertisement.getStatus() == null) {
                return true;
            } else if (advertisement.getStatus().equalsIgnoreCase("VISIBLE")) {
                return true;
            } else if (advertisement.getStatus().equalsIgnoreCase("CUSTOM")) {
                // Check on begin and end date
                return advertisement.getBeginDate().before(new Date()) && advertisement.getEndDate().after(new Date());
            }
        }
        return false;
    }
}
