package nl.alvinor.socie.module.sharemoment;

import android.net.Uri;

import nl.alvinor.socie.model.MomentFile;

/**
 * Pairs a locally picked file with its MomentFile details for AddMomentFileView.
 */
class MomentFileViewModel {

    // local file, opened directly while the file has no id yet
    public Uri uri;
    public String mimeType;

    // file details, with an id once the file is known by the server
    public MomentFile momentFile = new MomentFile();
}
