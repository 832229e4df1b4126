package nl.alvinor.socie.module.login.create_account;

import nl.alvinor.socie.ActPdfViewer;
import nl.alvinor.socie.R;

/**
 * Opens the terms PDF from a fixed web address in the shared PDF viewer, with the registration
 * terms string as its title.
 */
public class TermsPdfActivity extends ActPdfViewer {

    private static final String TERMS_URL = "https://www.clubapp.example/terms.pdf";

    @Override
    protected String getPdfUrl() {
        return TERMS_URL;
    }

    @Override
    protected String getPdfTitle() {
        return getString(R.string.registration_terms);
    }
}
