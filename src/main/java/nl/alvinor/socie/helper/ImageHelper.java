/*
 * Builds authorized picture URLs for the image server, picks the best-sized variant from a list,
 * turns views or bitmaps into shareable images, and transforms bitmaps (blur, downscale, EXIF
 * rotation, compression, rounded corners) before handing them to a cropper. All members are static
 * and there is no mutable state. The URL builders read the current community and auth token from
 * shared singletons. Both share paths require external-write permission and go through the
 * MediaStore before launching a share chooser. Failures are mostly absorbed: loaders and
 * transforms return null or the unchanged bitmap, and share errors are reported to Crashlytics
 * rather than thrown.
 */
package nl.alvinor.socie.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RSRuntimeException;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.nested.ImageItem;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.util.UtilServer;

import org.joda.time.DateTime;

/**
 * Helper class for image functionality in the app.
 */
public class ImageHelper {

    /**
     * Default blur radius in pixels for blurImage(Context, Bitmap); RenderScript's
     * ScriptIntrinsicBlur accepts radii greater than 0 and up to 25.
     */
    private static final int BACKGROUND_IMAGE_BLUR_RADIUS = 15;
    /**
     * Rotation angles matched to the EXIF orientation values in rotateBitmap.
     */
    private static final int DEGREES_90 = 90;
    private static final int DEGREES_180 = 180;
    private static final int DEGREES_270 = 270;

    /**
     * Full-size picture URL under the given community; when communityId is null it behaves like
     * getLargeImageById.
     */
    public static String getCommunityLargeImageById(Context context, String communityId, String id) {
        return getImageUrl(context, communityId, id, false);
    }

    /**
     * Thumbnail URL under the current community; see getImageUrl for how the community is
     * resolved.
     */
    public static String getThumbImageById(Context context, String id) {
        return getImageUrl(context, null, id, true);
    }

    public static String getLargeImageById(Context context, String id) {
        return getImageUrl(context, null, id, false);
    }

    /**
     * Builds the picture URL, including the authorization token.
     *
     * @param small (Default false) Indicating to get the thumbnail sized image instead of normal sized image
     */
    private static String getImageUrl(Context context, String communityId, String id, boolean small) {


        // Community resolution order: first the community held by DataController, then the id
        // saved under "community_id" in default preferences; with neither and no context an empty
        // URL is returned.
        if (communityId == null) {
            if (DataController.getInstance().getCommunity() != null) {
                communityId = DataController.getInstance().getCommunity().get_id();
            } else if (context != null) {
                communityId = PreferenceManager.getDefaultSharedPreferences(context).getString("community_id", null);
            } else {
                return "";
            }
        }

        // Example: community c1 and id p9 give host +
        // "communities/c1/pictures/p9?Authorization=bearer%20<token>", plus "&size=thumbnail" when
        // small is true.
        String url = UtilServer.getHost() +
                "communities/" +
                communityId +
                "/pictures/" +
                id;

        // Without a token the parameter is still appended, as "bearer%20" with nothing after it;
        // %20 is the URL-encoded space between scheme and token.
        String token = "";
        if (SocieAuthHandler.getInstance().getSocieToken() != null) {
            token = SocieAuthHandler.getInstance().getSocieToken();
        }
        url += "?Authorization=bearer%20" + token;

        if (small) {
            url += "&size=thumbnail";
        }

        return url;
    }

    /**
     * Returns the most optimal image URL from the provided list with image item objects. The most optimal image is the image
     * whose width (or height, for portrait views) is nearest to that of the view it will be shown in.
     *
     * @param context   Context
     * @param imageList List of ImageItem objects
     */
    public static String getImageUrlOptimalSize(Context context, List<ImageItem> imageList, View view) {

        int mScreenWidthPx = 0;
        int mScreenHeightPx = 0;

        // Measured sizes are 0 until the view has been through a layout pass, so either dimension
        // being 0 triggers the fallbacks below.
        if (view != null) {
            mScreenWidthPx = view.getMeasuredWidth();
            mScreenHeightPx = view.getMeasuredHeight();
        }

        if (context != null) {
            // Falls back to the device resolution saved in preferences; those keys can also be
            // missing and yield 0.
            if (mScreenWidthPx == 0 || mScreenHeightPx == 0) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                mScreenWidthPx = sp.getInt("deviceResW", 0);
                mScreenHeightPx = sp.getInt("deviceResH", 0);
            }
        } else {
            if (mScreenWidthPx == 0 || mScreenHeightPx == 0) {
                // With no context and no measured view a 500x500 target is assumed.
                mScreenHeightPx = 500;
                mScreenWidthPx = 500;
            }
        }

        String returnUrl = null;
        if (imageList != null) {
            // A single entry is returned without comparing sizes; a null or empty list yields
            // null.
            if (imageList.size() == 1) {
                returnUrl = imageList.get(0).getUrl();
            } else if (imageList.size() > 1) {
                boolean maximizeWidth = false;

                // Landscape or square targets are matched on width, portrait ones on height.
                if (mScreenWidthPx >= mScreenHeightPx) {
                    maximizeWidth = true;
                }

                // Smallest distance so far, used for heights as well. Example: target 1080x600
                // with widths 640 and 1280 gives distances 440 and 200, so the 1280 URL wins. On a
                // tie the strict comparison keeps the earlier item, and an image is only chosen
                // when its distance is below 10000.
                int leastDiffWidth = 10000;
                for (int i = 0; i < imageList.size(); i++) {
                    int width = imageList.get(i).getWidth();
                    int height = imageList.get(i).getHeight();

                    if (maximizeWidth) {
                        if (Math.abs(mScreenWidthPx - width) < leastDiffWidth) {
                            leastDiffWidth = Math.abs(mScreenWidthPx - width);
                            returnUrl = imageList.get(i).getUrl();
                        }
                    } else {
                        if (Math.abs(mScreenHeightPx - height) < leastDiffWidth) {
                            leastDiffWidth = Math.abs(mScreenHeightPx - height);
                            returnUrl = imageList.get(i).getUrl();
                        }
                    }
                }
            }
        }

        return returnUrl;
    }

    /**
     * Share a view
     *
     * @param fragment Fragment
     * @param view     View
     */
    public static void shareViewAsImage(DialogFragment fragment, View view) {
        // The dialog is dismissed after the share chooser has been started or the permission
        // requested.
        Activity activity = fragment.getActivity();
        shareViewAsImage(activity, view);
        fragment.dismiss();
    }

    /**
     * Share a view
     *
     * @param fragment Fragment
     * @param view     View
     */
    public static void shareViewAsImage(Fragment fragment, View view) {
        Activity activity = fragment.getActivity();
        shareViewAsImage(activity, view);
    }

    /**
     * Share a view
     *
     * @param activity Activity
     * @param v        View
     */
    private static void shareViewAsImage(Activity activity, View v) {
        // Without external-write permission only the permission request is made and nothing is
        // shared on this call.
        final boolean isExternalWriteAllowed = DownloadHelper.canWriteToExternalStorage(activity);
        if (isExternalWriteAllowed) {
            try {
                fixMediaDir();
                LayoutInflater layoutInflater = activity.getLayoutInflater();
                // Inflated without a parent and never attached to a window, which is why it is
                // measured and laid out by hand further down.
                LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.view_share, null);
                ((TextView) layout.findViewById(R.id.tvName)).setText(DataController.getInstance().getCommunity().getName());
                int primaryColor = ColorHelper.getPrimaryColor(activity);
                layout.setBackgroundColor(primaryColor);
                // On a light primary background the name switches to the primary text color so it
                // stays readable.
                if (!ColorHelper.isDarkColor(primaryColor)) {
                    ((TextView) layout.findViewById(R.id.tvName)).setTextColor(activity.getResources().getColor(R.color.txtPrimary));
                }

                // Snapshot of the source view at its measured size; an unmeasured view has size 0,
                // which makes createBitmap throw, and that lands in the catch below.
                Bitmap bmp = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                v.draw(canvas);

                ImageView iv = new ImageView(activity);
                iv.setImageBitmap(bmp);

                LinearLayout llShare = layout.findViewById(R.id.llShare);
                llShare.addView(iv);

                // Width is forced to the source view's width and height left unspecified so the
                // layout grows to fit name and snapshot; layout() then positions the children,
                // which draw() needs.
                layout.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

                // The second bitmap replaces the snapshot and holds the whole composed share
                // layout.
                bmp = Bitmap.createBitmap(layout.getMeasuredWidth(), layout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bmp);
                layout.draw(canvas);

                // Inserting into the MediaStore yields a content URI string that the receiving app
                // reads through EXTRA_STREAM; no title or description is set here.
                String imageUrl = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bmp, null, null);
                Uri uri = Uri.parse(imageUrl);

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.setType("image/*");
                activity.startActivity(Intent.createChooser(share, activity.getString(R.string.common_share)));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            DownloadHelper.checkWritingPermission(activity);
        }
    }

    public static void shareBitmap(Activity activity, Bitmap bitmap) {
        final boolean isExternalWriteAllowed = DownloadHelper.canWriteToExternalStorage(activity);
        if (isExternalWriteAllowed) {
            try {
                fixMediaDir();
                // The MediaStore title is the localized image label followed by a yyyyMMddHHmmss
                // timestamp, so titles differ per second.
                String postfix = activity.getString(R.string.common_image) + DateTime.now().toString("yyyyMMddHHmmss");
                String imageUrl = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, postfix, null);
                Uri uri = Uri.parse(imageUrl);

                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.setType("image/*");
                activity.startActivity(Intent.createChooser(share, activity.getString(R.string.common_share)));

                // Analytics are logged only once the chooser has been started without an
                // exception.
                UtilAnalytics.logEvent(activity, "Media Item Shared");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            DownloadHelper.checkWritingPermission(activity);
        }
    }

    /**
     * Creates the DCIM/Camera folder on pre-Lollipop devices when it does not exist.
     */
    @SuppressWarnings("deprecation")
    private static void fixMediaDir() {
        // Only API levels below 21 take this branch; both share paths call it right before each
        // MediaStore insert.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            File sdCard = Environment.getExternalStorageDirectory();
            if (sdCard != null) {
                File dcim = new File(sdCard, "DCIM/Camera");
                if (!dcim.exists()) {
                    dcim.mkdirs();
                }
            }
        }
    }

    /**
     * Blurs image
     *
     * @param context Context
     * @param bmp     Bitmap
     */
    public static void blurImage(Context context, Bitmap bmp) {
        blurImage(context, bmp, BACKGROUND_IMAGE_BLUR_RADIUS);
    }

    /**
     * Blurs image
     *
     * @param context Context
     * @param bmp     Bitmap
     * @param radius  Int
     */
    public static void blurImage(Context context, Bitmap bmp, int radius) {

        // Works in place: the blurred pixels are copied back into bmp. A null context makes this a
        // no-op, and a bitmap whose getConfig() is null is skipped.
        if (context != null) {
            if (bmp.getConfig() == null) {
                return;
            }

            // RenderScript runtime failures are swallowed, so callers cannot tell whether the blur
            // happened.
            try {
                RenderScript rs = RenderScript.create(context);
                final Allocation input = Allocation.createFromBitmap(rs, bmp);
                // The output allocation reuses the input's type so both share size and element
                // layout; the intrinsic runs with a 4-channel 8-bit element, matching ARGB_8888
                // pixels.
                final Allocation output = Allocation.createTyped(rs, input.getType());
                final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                script.setRadius(radius);
                script.setInput(input);
                script.forEach(output);
                // Results are copied back before the RenderScript objects are destroyed, since
                // destroying first would release the allocation holding them.
                output.copyTo(bmp);
                script.destroy();
                input.destroy();
                output.destroy();
                rs.destroy();
            } catch (RSRuntimeException rsre) {
                // ignore
            }
        }
    }

    /**
     * Get Bitmap from URL
     *
     * @param url - url to bitmap
     * @return - bitmap, null if loading failed or Out of memory happened.
     */
    public static Bitmap getBitmapFromUrl(String url) {
        Bitmap bitmap = null;

        try {
            // Connections are wrapped by Firebase Performance so their timings are monitored.
            URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            if (connection instanceof HttpURLConnection) {
                HttpURLConnection httpConnection = (HttpURLConnection) connection;
                int code = httpConnection.getResponseCode();
                // HttpURLConnection does not follow redirects that switch protocol, so a single
                // 301 or 302 is followed by hand by opening the Location URL; a further redirect
                // is not followed. getResponseCode has already performed the first request at this
                // point.
                if (code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP) {
                    String location = httpConnection.getHeaderField("Location");
                    URL insideURL = new URL(location);
                    connection = (URLConnection) FirebasePerfUrlConnection.instrument(insideURL.openConnection());
                }
            }
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null for data it cannot decode; IO errors and OutOfMemoryError
            // also end in null.
            bitmap = BitmapFactory.decodeStream(input);
        } catch (IOException | OutOfMemoryError ignored) {
        }

        return bitmap;
    }

    /**
     * Halves both sides together until neither exceeds max_size, keeping the aspect ratio up to
     * integer rounding. Example: 3000x2000 with max_size 1024 goes to 1500x1000, then 750x500.
     * Scaling is unfiltered; a null input or an OutOfMemoryError gives null.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int max_size) {
        if (bitmap != null) {

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            while (width > max_size || height > max_size) {
                width /= 2;
                height /= 2;
            }

            try {
                return Bitmap.createScaledBitmap(bitmap, width, height, false);
            } catch (OutOfMemoryError e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns bitmap rotated by the EXIF orientation found in the content at uri.
     */
    public static Bitmap rotateBitmap(Context context, Uri uri, Bitmap bitmap) {
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);

            // Rotate the bitmap if required
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Reading EXIF from a stream needs the InputStream constructor added in API 24; on
                // older versions, and on read errors, the bitmap is returned unchanged.
                ExifInterface exifInterface = new ExifInterface(inputStream);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int degrees = 0;
                // Mirrored and transposed orientations fall through to 0 degrees, so only the
                // three pure rotations change the image; the bitmap still passes through
                // createBitmap with an identity matrix.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degrees = DEGREES_90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degrees = DEGREES_180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degrees = DEGREES_270;
                        break;
                }
                Matrix matrix = new Matrix();
                matrix.preRotate(degrees);
                // Rotating by 90 or 270 swaps width and height; filtering smooths the rotated
                // pixels.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (IOException exception) {
            // Silence
        } finally {
            // The stream is closed on every path, and the null check covers the case where it
            // never opened.
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                // silence
            }
        }

        return bitmap;
    }

    public static byte[] compressBitmap(Uri uri, Bitmap bitmap, int quality) {
        // Get the format and check if it is same as png, otherwise always use jpg
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        // The extension test on the URI path is case-sensitive, so ".PNG" or a content URI without
        // an extension ends up as JPEG.
        if (uri.getPath().endsWith(".png")) {
            format = Bitmap.CompressFormat.PNG;
        }

        // Compress the bitmap
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // For PNG the quality value is ignored, since that format is lossless.
        bitmap.compress(format, quality, baos);
        return baos.toByteArray();
    }

    /**
     * Returns a new ARGB_8888 copy whose corners outside a rounded rectangle of radius pixels are
     * transparent; the input bitmap is not drawn on.
     */
    public static Bitmap addRoundedCorners(Bitmap bitmap, int pixels) {

        if (bitmap == null) {
            return null;
        }

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff000000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // The canvas is cleared to fully transparent, then an opaque black rounded rectangle is
        // drawn as a mask.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        // SRC_IN keeps source pixels only where the mask is opaque, so the bitmap shows inside the
        // rounded shape and the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Free-form crop without the circular overlay.
     */
    public static void showCropActivity(Fragment fragment, Uri uri) {
        showCropActivity(fragment, uri, false);
    }

    public static void showCropActivity(Fragment fragment, Uri uri, boolean circle) {
        final Context context = fragment.getContext();
        try {
            // The cropped result goes to a new temporary PNG in the cache directory; failing to
            // create it shows a failure toast instead of opening the cropper.
            File file = File.createTempFile("ucrop-", ".png", context.getCacheDir());
            Uri destinationUri = Uri.fromFile(file);
            final int primaryColor = ColorHelper.getPrimaryColor(context);
            final int blackColor = ContextCompat.getColor(context, android.R.color.black);
            final int whiteColor = ContextCompat.getColor(context, android.R.color.white);

            UCrop.Options options = new UCrop.Options();

            options.setToolbarColor(primaryColor);
            options.setActiveControlsWidgetColor(primaryColor);
            // Scale and rotate gestures are enabled on each of the three cropper tabs, and the
            // crop frame can be resized freely.
            options.setAllowedGestures(UCropActivity.ALL, UCropActivity.ALL, UCropActivity.ALL);
            options.setFreeStyleCropEnabled(true);

            // Dark primary colors keep the status bar in the primary color with white toolbar
            // icons; light ones get a black status bar and black icons for contrast.
            if (ColorHelper.isDarkColor(primaryColor)) {
                options.setStatusBarColor(primaryColor);
                options.setToolbarWidgetColor(whiteColor);
            } else {
                options.setStatusBarColor(blackColor);
                options.setToolbarWidgetColor(blackColor);
            }

            if (circle) {
                options.setCircleDimmedLayer(true);
            }

            UCrop crop = UCrop.of(uri, destinationUri)
                    .withOptions(options);

            // Circle mode fixes a 1:1 ratio so the circular overlay sits on a square crop.
            if (circle) {
                crop = crop.withAspectRatio(1, 1);
            }

            // Starting from the fragment delivers the crop result to that fragment's
            // onActivityResult.
            crop.start(context, fragment);
        } catch (IOException e) {
            ToastHelper.showSocieToast(context, context.getString(R.string.common_status_failed));
        }
    }
}
