package nl.alvinor.socie.helper;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Downloads files to the public Downloads (files, videos) or Pictures (photos) directory with the system's download
 * manager. Below Android 10 this needs the permission to write to external storage.
 */
public final class DownloadHelper {

    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 4368;

    // Download ids by the key of what they download (a file id or url), to not download the same twice at once.
    private static final Map<String, Long> DOWNLOAD_IDS = new HashMap<>();

    private DownloadHelper() {
    }

    public static boolean canWriteToExternalStorage(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void checkWritingPermission(Activity activity) {
        if (!canWriteToExternalStorage(activity)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }
    }

    /**
     * Asks the permission to write to external storage; the fragment's onRequestPermissionsResult receives the answer.
     */
    public static void checkWritingPermission(Fragment fragment, int requestCode) {
        if (!canWriteToExternalStorage(fragment.requireContext())) {
            fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }

    /**
     * Downloads a file to the Downloads directory, or asks the permission to do so; the fragment then downloads it
     * again from its onRequestPermissionsResult.
     *
     * @param fileName    Path of the file inside the Downloads directory; its last segment is the download's title
     * @param downloadKey Identifies what is downloaded (a file id or url)
     */
    public static void downloadFile(Fragment fragment, String url, String mimeType, String fileName, String downloadKey) {
        if (!canWriteToExternalStorage(fragment.requireContext())) {
            checkWritingPermission(fragment, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
            return;
        }

        enqueue(fragment.requireContext(), url, mimeType, Environment.DIRECTORY_DOWNLOADS, fileName, downloadKey);
    }

    public static void downloadFile(Activity activity, String url, String mimeType, String fileName, String downloadKey) {
        if (!canWriteToExternalStorage(activity)) {
            checkWritingPermission(activity);
            return;
        }

        enqueue(activity, url, mimeType, Environment.DIRECTORY_DOWNLOADS, fileName, downloadKey);
    }

    /**
     * Downloads a photo to the Pictures directory.
     */
    public static void downloadPhoto(Activity activity, String url, String mimeType, String fileName, String downloadKey) {
        if (!canWriteToExternalStorage(activity)) {
            checkWritingPermission(activity);
            return;
        }

        enqueue(activity, url, mimeType, Environment.DIRECTORY_PICTURES, fileName, downloadKey);
    }

    private static void enqueue(Context context, String url, String mimeType, String directory, String fileName, String downloadKey) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        Long downloadId = DOWNLOAD_IDS.get(downloadKey);
        if (downloadId != null && isDownloading(downloadManager, downloadId)) {
            return;
        }

        String title = fileName;
        int lastSlash = fileName.lastIndexOf('/');
        if (lastSlash >= 0) {
            title = fileName.substring(lastSlash + 1);
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setMimeType(mimeType);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(directory, fileName);

        DOWNLOAD_IDS.put(downloadKey, downloadManager.enqueue(request));
    }

    private static boolean isDownloading(DownloadManager downloadManager, long downloadId) {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return false;
        }

        try {
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                return status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PAUSED;
            }
            return false;
        } finally {
            cursor.close();
        }
    }
}
