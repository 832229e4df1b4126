package nl.alvinor.socie.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import com.google.common.io.ByteStreams;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import nl.alvinor.socie.ActPdfViewer;
import nl.alvinor.socie.ActSplashscreen;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.MomentFile;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilServer;

/**
 * This class will use the Android API for storing and retrieving files.
 */
public class FileHelper {
    private static final String TAG = "FileHelper";

    /**
     * 15 * 1024 * 1024 = 15,728,640 bytes, compared with Content-Length.
     */
    private static final int MAX_OPEN_FILE_DOWNLOAD_SIZE = 15 * 1024 * 1024; // 15 MB
    private static final int MAX_BITMAP_SIZE = 2048;
    private static final int BITMAP_COMPRESS_QUALITY = 95;
    private static final int BYTES_IN_KB = 1024;

    /**
     * Null after the empty constructor. Every instance method reaches getFileURL and needs the
     * two-argument constructor.
     */
    private Context context;

    private String community_id;

    /**
     * Empty constructor, use when you are only calling static methods from this class.
     */
    public FileHelper() {

    }

    /**
     * Uses this to store files into a community
     *
     * @param context      with where the file needs to be saved.
     * @param community_id The id of the community in which the file needs tot be saved.
     */
    public FileHelper(Context context, String community_id) {
        this.context = context;
        this.community_id = community_id;
    }

    /**
     * This method will generate the full path for the file.
     *
     * @param fileString The File string with no path information.
     * @return The full path to the file with the community id included.
     */
    private String getFileURL(String fileString) {
        // The parts are joined with nothing in between, and the community id is a suffix. Files
        // dir "/x/files", fileString "/logo_" and id "42" give "/x/files/logo_42", so each
        // community keeps its own copy of a name.
        return context.getFilesDir().getPath() + fileString + community_id;
    }

    /**
     * This can be used to check if a file exists.
     *
     * @param fileString name of the file to check if it exists.
     * @return boolean reflection if the file exists.
     */
    public boolean fileExists(String fileString) {
        File file = new File(getFileURL(fileString));
        return file.exists();
    }

    /**
     * Delete the file if there is a existing one.
     *
     * @param fileString The path to the file to delete.
     * @return Boolean reflecting if the file has been deleted or not.
     */
    public boolean deleteFile(String fileString) {
        try {
            File file = new File(getFileURL(fileString));
            return file.delete();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "File Delete Failed: " + e.getMessage());
        }
        return false;
    }

    /**
     * Save the bitmap to the community save storage.
     *
     * @param filename the filename to save the bitmap with.
     * @param bitmap   The actual bitmap which should be stored.
     * @return boolean indicating if the file was stored successfully.
     */
    public boolean saveBitmap(String filename, Bitmap bitmap) {
        boolean success = false;
        try {
            FileOutputStream out = new FileOutputStream(getFileURL(filename));
            // PNG is lossless, so the quality value has no effect on the output.
            success = bitmap.compress(Bitmap.CompressFormat.PNG, BITMAP_COMPRESS_QUALITY, out);
            out.close();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "Failed to save File: " + e.getMessage());
        }

        return success;
    }

    /**
     * Get a bitmap from the community save storage.
     *
     * @param filename Thge filename to check if the file already exists
     * @return the bitmap which is found on disk or null in case no file is found on disk.
     */
    public Bitmap getBitmap(String filename) {
        Bitmap bitmap = null;

        try {
            File imgFile = new File(getFileURL(filename));
            if (imgFile.exists()) {
                FileInputStream fis = new FileInputStream(imgFile);
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inTempStorage = new byte[16 * BYTES_IN_KB]; // 16 kb
                bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap = BitmapFactory.decodeStream(fis, null, bitmapOptions);
                fis.close();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return bitmap;
    }

    /**
     * Download and store the bitmap on disk.
     *
     * @param url          of the bitmap which should be downloaded.
     * @param image_string the filename which should be used fro storing the file on disk.
     * @param image_id     The id of the image to store.
     * @param context      needed for getting the community preferences for storing and retrieving community specific settings.
     * @param listener     Can be set for an callback upon completion.
     */
    public void downloadAndStoreBitmap(String url, String image_string, String image_id, Context context, Activity listener) {
        DownloadImage downloadImage = new DownloadImage(url, image_string, image_id, context, listener);
        downloadImage.execute();
    }

    /**
     * Just the simple asyncTask needed for downloading the image.
     */
    private class DownloadImage extends AsyncTask<Void, Void, Boolean> {
        private final Context context;
        private final Activity listener;

        private final String url;
        private final String image_string;
        private final String image_id;

        /**
         * Constructor for returning a callback on completion.
         *
         * @param url          of the bitmap which should be downloaded.
         * @param image_string the filename which should be used fro storing the file on disk.
         * @param image_id     The id of the image to store.
         * @param context      needed for getting the community preferences for storing and retrieving community specific settings.
         * @param listener     Can be set for an callback upon completion.
         */
        public DownloadImage(String url, String image_string, String image_id, Context context, Activity listener) {
            this.url = url;
            this.image_string = image_string;
            this.image_id = image_id;
            this.context = context;
            this.listener = listener;
        }

        /**
         * Logs the start of the download.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "Downloading: " + image_string);
        }

        /**
         * Start downloading the bitmap and store it locally.
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            boolean success = false;

            try {
                URL newurl = new URL(url);
                HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(newurl.openConnection());
                con.setInstanceFollowRedirects(true);
                boolean redirect = false;
                // Only 301 and 302 are followed by hand here; other 3xx codes fall through to the
                // 404 test.
                int status = con.getResponseCode();
                if (status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM)
                    redirect = true;

                if (redirect) {
                    // get redirect url from response headers
                    String newUrl = con.getHeaderField("Location");
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(newUrl).openConnection());
                }

                // Other error codes pass this test, and getInputStream() then throws for 4xx/5xx,
                // which the catch turns into false.
                if (con.getResponseCode() == 404) {
                    return false;
                }

                InputStream input = con.getInputStream();
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inTempStorage = new byte[16 * BYTES_IN_KB]; // 16 kb
                bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha. A 1000x1000 image
                // takes about 2 MB instead of 4 MB.
                Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);

                if (bitmap != null) {
                    success = saveBitmap(image_string, bitmap);
                }

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                if (e.getMessage() != null) {
                    Log.e(TAG, "Error: " + e.getMessage());
                }
            }

            return success;
        }

        /**
         * When the download of the bitmap has been completed, store in shared preferences that the bitmap has been downloaded.
         * Also a feedback methode to the listener will be send.
         */
        protected void onPostExecute(Boolean result) {
            if (result) {
                Log.d(TAG, image_string + " image stored.");
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sp.edit();

                // Set only on success and never cleared here. The key is per image id, e.g.
                // "image_stored" + "7" gives "image_stored7".
                editor.putBoolean("image_stored" + image_id, true);
                editor.apply();
            } else {
                Log.e(TAG, image_string + " image not stored..");
            }

            // Only ActSplashscreen receives the result; any other listener gets no callback. Runs
            // on the UI thread.
            if (listener instanceof ActSplashscreen) {
                ((ActSplashscreen) listener).onImageDownloadedResult(result, image_string);
            }
        }
    }

    /**
     * To convert an pdf file from the socie server to a byte array use this method.
     *
     * @param listener decide which class should receive the callback.
     * @param url      The url of the pdf file.
     */
    public void UriToBytesArray(Object listener, String url) {
        new RetrieveByteArray(listener).execute(url);
    }

    /**
     * convert a file retrieved from the socie server to a byte array.
     */
    private static class RetrieveByteArray extends AsyncTask<String, Void, byte[]> {
        private final Object listener;

        /**
         * Constructor for returning a callback on completion.
         *
         * @param listener should be a PDF viewer which can handle the message back.
         */
        RetrieveByteArray(Object listener) {
            this.listener = listener;
        }

        /**
         * Actually start downloading the data in the background and store it to an byte array.
         */
        protected byte[] doInBackground(String... params) {
            byte[] fileArray = null;
            int count;

            try {
                URL newurl = new URL(params[0]);
                HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(newurl.openConnection());
                con.setInstanceFollowRedirects(true);
                boolean redirect = false;
                int status = con.getResponseCode();
                if (status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM)
                    redirect = true;

                if (redirect) {
                    // get redirect url from "location" header field
                    String newUrl = con.getHeaderField("Location");
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(newUrl).openConnection());
                }

                if (con.getResponseCode() == 404) {
                    return null;
                }

                InputStream input = null;
                // Anything but 200 (204, a 3xx after the one manual hop, or an error) yields null,
                // the same value as a 404 or an exception.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    input = new BufferedInputStream(con.getInputStream());
                }

                if (input == null) {
                    return null;
                }

                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] data = new byte[BYTES_IN_KB];
                while ((count = input.read(data, 0, BYTES_IN_KB)) != -1) {
                    buffer.write(data, 0, count);
                }

                buffer.flush();
                fileArray = buffer.toByteArray();

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            return fileArray;
        }

        /**
         * After the download has been completed, the callback should be send to the listener.
         */
        protected void onPostExecute(byte[] fileArray) {
            // The viewer gets null on any failure. Listeners of other types get no callback.
            if (listener instanceof ActPdfViewer) {
                ((ActPdfViewer) listener).onFileDownloadedResult(fileArray);
            }
        }
    }

    /**
     * Convert an image uri to an byte array.
     */
    public static class BitmapUriToBytesRunnable implements Runnable {
        private final Context context;
        private final Uri uri;
        private final OnBytesListener listener;

        public BitmapUriToBytesRunnable(Context context, Uri uri, OnBytesListener listener) {
            this.context = context;
            this.uri = uri;
            this.listener = listener;
        }

        /**
         * Get the image and do not forget to rotate and resize it.
         */
        @Override
        public void run() {
            try {
                // Exactly one of onBytes or onFail is called, on the thread that runs this.
                // Runtime exceptions other than the caught ones, such as SecurityException, escape
                // and neither is called.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                if (bitmap != null) {
                    bitmap = ImageHelper.resizeBitmap(bitmap, MAX_BITMAP_SIZE);
                    // Rotation is given the uri so it can read the source's orientation, and works
                    // on the already resized bitmap.
                    bitmap = ImageHelper.rotateBitmap(context, uri, bitmap);
                    byte[] bytes = ImageHelper.compressBitmap(uri, bitmap, BITMAP_COMPRESS_QUALITY);
                    listener.onBytes(bytes);
                } else {
                    listener.onFail();
                }

            } catch (IOException | OutOfMemoryError e) {
                listener.onFail();
            }
        }
    }

    /**
     * This is just an interface which can be used for an callback on fail or on bytes.
     */
    public interface OnBytesListener {
        public void onBytes(byte[] bytes);

        public void onFail();
    }

    /**
     * Receive the file Url for the requested fileId for the current community. This method is Null safe.
     *
     * @param fileId the id of the file to receive.
     * @return the url for the file or null when there is no current community set.
     * @see DataController#getCommunity()
     */
    public static String getFileUrl(String fileId) {
        if (DataController.getInstance().getCommunity() == null) {
            return null;
        } else {
            String id = DataController.getInstance().getCommunity().get_id();
            String url = UtilServer.getHost() + "communities/" + id + "/amazon_files/" + fileId;
            // The token goes in the query string, with the space encoded as %20. Host +
            // "communities/c1/amazon_files/f9?Authorization=bearer%20" + token; a null token
            // leaves the value ending after "%20".
            url += "?Authorization=bearer%20" + (SocieAuthHandler.getInstance().getSocieToken() != null ? SocieAuthHandler.getInstance().getSocieToken() : "");
            return url;
        }
    }

    /**
     * Get a byte representation of the file.
     *
     * @param context Used to open the uri.
     * @param uri     The path to the file to convert.
     * @return the byte array of the file.
     */
    public static byte[] getBytes(Context context, Uri uri) {
        // On failure this returns the bytes copied so far, or an empty array, so callers cannot
        // tell an error from a short or empty file. Closing a ByteArrayOutputStream has no effect,
        // so toByteArray() still works after the finally block.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        InputStream inputStream = null;

        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            ByteStreams.copy(inputStream, baos);

        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);

        } catch (OutOfMemoryError e) {
            FirebaseCrashlytics.getInstance().recordException(e);

        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                baos.close();
            } catch (IOException e) {
            }
        }

        try {
            return baos.toByteArray();

        } catch (OutOfMemoryError e) {
            return new byte[]{};
        }
    }

    /**
     * Tries the DocumentFile name, then the content provider's DISPLAY_NAME, then the last path
     * segment; "/a/b/report.pdf" gives "report.pdf".
     */
    public static String getFileName(Context context, Uri uri) {
        try {
            DocumentFile df = DocumentFile.fromSingleUri(context, uri);
            if (df != null) {
                String name = df.getName();
                if (name != null) return name;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        String result = null;
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    int col_index_file_name = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (col_index_file_name != -1) {
                        result = cursor.getString(col_index_file_name);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }

        return result;
    }

    public static String getFileExtension(Context context, Uri uri) {
        String fileName = getFileName(context, uri);
        if (fileName != null) {
            // The part after the last dot: "archive.tar.gz" gives "gz", "notes" gives "", "name."
            // gives "".
            int dotIndex = fileName.lastIndexOf('.');
            if (dotIndex >= 0) {
                return fileName.substring(dotIndex + 1);
            }
        }
        return "";
    }

    public static int getSizeInKb(Context context, Uri uri) {
        try {
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            // getStatSize() is -1 when unknown, which rounds to 0. 1536 bytes give 1.5, which
            // rounds to 2.
            return Math.round(parcelFileDescriptor.getStatSize() * 1.0f / BYTES_IN_KB);
        } catch (FileNotFoundException e) {
            // Only a missing file maps to 0; other exceptions propagate.
            return 0;
        }
    }

    /**
     * This method can be used to let the Android system open any file for the Moment.
     *
     * @param context The context from which the decision to open the file will be made.
     * @param file    The file to open.
     */
    public static void openFile(Context context, MomentFile file) {
        openFile(context, file, file.fileType);
    }

    /**
     * This method can be used to let the Android system open any file for the Moment with the given type.
     *
     * @param context     The context from which the decision to open the file will be made.
     * @param file        The file to open.
     * @param contentType The file type of the file to open.
     */
    public static void openFile(Context context, MomentFile file, String contentType) {
        openFile(context, file, contentType, null, null);
    }

    public static void openFile(Context context, MomentFile file, Fragment fragment, ViewHttpFileListener listener) {
        openFile(context, file, file.fileType, fragment, listener);
    }

    /**
     * This method can be used to let the Android system open any file for the Moment with the given type.
     *
     * @param context     The context from which the decision to open the file will be made.
     * @param file        The file to open.
     * @param contentType The file type of the file to open.
     * @param listener    handles callbacks.
     */
    public static void openFile(Context context, MomentFile file, String contentType, Fragment fragment, ViewHttpFileListener listener) {
        if (context == null || file == null) {
            return;
        }

        // Null when no community is set. new URL(null) then throws in viewHttpFile and leads to
        // the download dialog, while the PDF viewer receives a null "url" extra.
        String fileUrl = FileHelper.getFileUrl(file.get_id());

        // PDFs open in the in-app viewer by URL; every other type is downloaded to the cache and
        // handed to an external app.
        if ("application/pdf".equalsIgnoreCase(contentType)) {
            Intent intent = new Intent(context, ActPdfViewer.class);
            intent.putExtra("title", file.title);
            intent.putExtra("url", fileUrl);
            intent.putExtra("file_id", file.get_id());
            context.startActivity(intent);

        } else {
            FileHelper.viewHttpFile(context, file, contentType, fileUrl, fragment, listener);
        }
    }

    private static void dialogDownload(Context context, MomentFile file, String contentType, Fragment fragment) {
        // A dialog cannot attach a window to a finishing Activity, so it is skipped both for the
        // fragment's host and for the context's Activity.
        if (fragment != null && fragment.getActivity() != null && fragment.getActivity().isFinishing()) {
            return;
        }

        Activity activity = Util.getActivityByContext(context);
        if (activity != null && activity.isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.common_dialog_no_app_title);
        builder.setMessage(R.string.common_dialog_no_app_message);
        builder.setPositiveButton(R.string.common_file_download, (dialog, which) -> {
            if (fragment != null) {
                // The URL is rebuilt at click time, so it carries the token current at that
                // moment.
                DownloadHelper.downloadFile(fragment, FileHelper.getFileUrl(file.get_id()), contentType, file.title, file.get_id());
            } else {
                DownloadHelper.downloadFile(activity, FileHelper.getFileUrl(file.get_id()), contentType, file.title, file.get_id());
            }
        });
        builder.setNegativeButton(R.string.common_cancel, null);
        builder.show();
    }

    private static void viewHttpFile(Context context, MomentFile file, String contentType, String fileUrl, Fragment fragment, ViewHttpFileListener listener) {
        if (context == null || file == null) {
            return;
        }

        // Network and disk work run on a new thread. Listener callbacks and dialogs are posted to
        // the UI thread, and only when the context resolves to an Activity, so without one the
        // listener hears nothing.
        new Thread(() -> {
            Activity activity = Util.getActivityByContext(context);
            InputStream inputStream = null;
            FileOutputStream fos = null;

            try {
                if (listener != null && activity != null) {
                    activity.runOnUiThread(listener::onStart);
                }

                URL url = new URL(fileUrl);
                HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                conn.setInstanceFollowRedirects(true);
                conn.connect();
                int responseCode = conn.getResponseCode();
                // Only one redirect hop is followed by hand. HttpURLConnection does not follow
                // redirects that switch between http and https, even with
                // setInstanceFollowRedirects(true). The new connection is opened lazily by
                // getContentLength() below.
                if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    String newUrl = conn.getHeaderField("Location");
                    conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(newUrl).openConnection());
                }

                // Files that are too large are offered as a download instead
                int fileLength = conn.getContentLength();
                if (fileLength > MAX_OPEN_FILE_DOWNLOAD_SIZE && activity != null) {
                    activity.runOnUiThread(() -> {
                        dialogDownload(context, file, contentType, fragment);
                        if (listener != null) {
                            listener.onOpen();
                        }
                    });
                    return;
                }

                File cacheDir = new File(context.getCacheDir(), "documents");
                // The return value is ignored because the folder usually exists already.
                cacheDir.mkdir();
                File cacheFile = new File(cacheDir, file.title);
                // The moment's title becomes the cache file name, so titles containing path parts
                // are rejected here. The IOException lands in the catch below, which offers the
                // download dialog instead.
                if (!isInsideFolder(cacheDir, cacheFile)) {
                    throw new IOException("Invalid file name: " + file.title);
                }
                // getUriForFile throws unless this authority matches a FileProvider of the app
                // whose paths cover the cache "documents" folder.
                Uri cacheUri = FileProvider.getUriForFile(context, "nl.alvinor.socie.bapp.fileprovider", cacheFile);

                // Reuse the cached copy when it has the same length
                if (!cacheFile.exists() || cacheFile.length() != fileLength) {
                    inputStream = new BufferedInputStream(conn.getInputStream());
                    fos = new FileOutputStream(cacheFile);
                    ByteStreams.copy(inputStream, fos);
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, cacheUri);
                intent.setDataAndType(cacheUri, contentType);
                // The receiving app can read the content URI only through this grant.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Started from a worker thread. When no app handles the type,
                // ActivityNotFoundException goes to the catch, which shows the "no app" download
                // dialog.
                context.startActivity(intent);

                if (listener != null && activity != null) {
                    activity.runOnUiThread(listener::onOpen);
                }

            } catch (Exception e) {
                // Both runnables are posted in order, so the dialog is queued before onFail runs.
                if (activity != null) {
                    activity.runOnUiThread(() -> dialogDownload(context, file, contentType, fragment));
                }

                FirebaseCrashlytics.getInstance().recordException(e);

                if (listener != null && activity != null) {
                    activity.runOnUiThread(listener::onFail);
                }

            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }

                    if (fos != null) {
                        fos.close();
                    }

                } catch (IOException ignored) {
                }
            }
        }).start();
    }

    /**
     * The separator is appended before the prefix test so a sibling such as "documents2" does not
     * count as inside "documents". Canonical paths resolve "..", so a title like "../x" resolves
     * outside and fails. A title that resolves to the folder itself also fails. Canonicalisation
     * can throw IOException.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * All callbacks are no-ops, so subclasses override only what they need. They are always
     * delivered on the UI thread.
     */
    public static class ViewHttpFileListener {
        protected void onStart() {
        }

        protected void onFail() {
        }

        protected void onOpen() {
        }
    }
}
