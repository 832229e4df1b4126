/*
 * Request callback that, once the File metadata response arrives, opens the given MomentFile
 * through FileHelper using the file type from that response. The same context serves the base
 * listener and the file opening.
 */
package nl.alvinor.socie.module.sharemoment;

import android.content.Context;

import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.model.File;
import nl.alvinor.socie.model.MomentFile;

public final class OnFileLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<File> {

    private final Context context;
    private final MomentFile momentFile;

    public OnFileLoadedListener(Context context, MomentFile momentFile) {
        super(context);
        this.context = context;
        this.momentFile = momentFile;
    }

    @Override
    public void onResponse(File file) {
        FileHelper.openFile(context, momentFile, file.getFileType());
    }

}
