package nl.alvinor.socie.helper;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick images (and videos) from the device for a fragment. The fragment passes its
 * onRequestPermissionsResult and onActivityResult on to this helper, which hands the picked media to a callback.
 */
public final class MediaPickerHelper {

    private static final int PICK_MEDIA_REQUEST_CODE = 6231;
    private static final int READ_STORAGE_PERMISSION_REQUEST_CODE = 6232;

    // The options of the picker that waits for the read permission.
    private static boolean pendingAllowMultiple;
    private static boolean pendingAllowVideos;

    private MediaPickerHelper() {
    }

    public interface Callback {
        void onResult(List<Uri> uris);
    }

    /**
     * Picks one or more images.
     */
    public static void show(Fragment fragment) {
        show(fragment, true, false);
    }

    public static void show(Fragment fragment, boolean allowMultiple, boolean allowVideos) {
        if (!canReadMedia(fragment)) {
            pendingAllowMultiple = allowMultiple;
            pendingAllowVideos = allowVideos;
            fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_STORAGE_PERMISSION_REQUEST_CODE);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (allowVideos) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else {
            intent.setType("image/*");
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);

        fragment.startActivityForResult(intent, PICK_MEDIA_REQUEST_CODE);
    }

    /**
     * Opens the picker that waited for the read permission, once it is granted.
     */
    public static void onRequestPermissionsResult(Fragment fragment, int requestCode, int[] grantResults) {
        if (requestCode == READ_STORAGE_PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            show(fragment, pendingAllowMultiple, pendingAllowVideos);
        }
    }

    /**
     * Hands the picked media to the callback, when the result is the picker's.
     */
    public static void onActivityResult(int requestCode, Intent data, Callback callback) {
        if (requestCode != PICK_MEDIA_REQUEST_CODE || data == null) {
            return;
        }

        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }

        callback.onResult(uris);
    }

    /**
     * Reading media that is picked needs the read permission below Android 13.
     */
    private static boolean canReadMedia(Fragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        return ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
