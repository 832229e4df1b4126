/*
 * Makes sure the files of a moment are available, then runs a callback. Files already in
 * DataController are counted at once. The others are requested through VolleyFeedLoader, and each
 * response raises a shared counter. The callback runs once the counter reaches the number of
 * files. A null or empty collection runs it immediately.
 */
package nl.alvinor.socie.helper;

import android.content.Context;

import java.util.Collection;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.File;
import nl.alvinor.socie.model.MomentFile;
import nl.alvinor.socie.model.nested.KeyId;

public final class MomentHelper {

    private MomentHelper() {
    }

    public static void getFiles(Context context, Collection<MomentFile> files, Runnable listener) {
        if (files == null || files.isEmpty()) {
            listener.run();
            return;
        }
        if (files != null) {
            // A one-element array lets the anonymous response listeners raise a counter that is
            // captured from the enclosing method.
            final int[] retrievedFileCountWrapper = {0};
            for (KeyId file : files) {
                // Files that are already cached are counted without making a request.
                if (DataController.getInstance().getFile(file.get_id()) != null) {
                    retrievedFileCountWrapper[0]++;
                } else {
                    VolleyFeedLoader.SocieVolleyFeedListener<File> gotFileListener = new VolleyFeedLoader.SocieVolleyFeedListener<File>() {
                        @Override
                        public void onResponse(File response) {
                            // Each response compares the running count against the total size of
                            // the collection.
                            retrievedFileCountWrapper[0]++;
                            if (retrievedFileCountWrapper[0] >= files.size()) {
                                listener.run();
                            }
                        }
                    };

                    new VolleyFeedLoader(gotFileListener, context).getFile(file.get_id());
                }

                // This check after each file lets a fully cached collection finish without any
                // request. For example, with two cached files the count reaches 2 of 2 on the
                // second pass.
                if (retrievedFileCountWrapper[0] >= files.size()) {
                    listener.run();
                }
            }
        }
    }
}
