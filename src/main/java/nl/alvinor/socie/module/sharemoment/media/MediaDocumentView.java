/*
 * Shows one document as an extension label and a title, and opens the document when the view is
 * tapped. setFile stores the MomentFile that the click handler later reads, so taps do nothing
 * until it has been called with a file. A file whose fileType is set is opened straight away
 * through FileHelper. Otherwise the file record is first fetched by its id, and the result goes to
 * OnFileLoadedListener.
 */
package nl.alvinor.socie.module.sharemoment.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.model.MomentFile;
import nl.alvinor.socie.module.sharemoment.OnFileLoadedListener;

public class MediaDocumentView extends FrameLayout implements View.OnClickListener {
    private final TextView extensionTextView;
    private final TextView titleTextView;
    /**
     * Null until setFile runs with a file; while it is null, clicks are ignored.
     */
    private MomentFile momentFile;


    public MediaDocumentView(Context context) {
        this(context, null);
    }


    public MediaDocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.media_document_view, this);

        setOnClickListener(this);

        extensionTextView = findViewById(R.id.extension_text_view);
        titleTextView = findViewById(R.id.title_text_view);
    }


    @Override
    public void onClick(View v) {
        if (momentFile != null) {
            if (momentFile.fileType != null) {
                FileHelper.openFile(getContext(), momentFile);
            } else {
                OnFileLoadedListener onFileLoadedListener = new OnFileLoadedListener(getContext(), momentFile);
                VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(onFileLoadedListener, getContext());
                volleyFeedLoader.getFile(momentFile.get_id());
            }
        }
    }

    public void setFile(MomentFile momentFile) {
        this.momentFile = momentFile;

        // A null file is still stored, so later clicks do nothing, but both labels keep their
        // earlier text.
        if (momentFile != null) {
            extensionTextView.setText(momentFile.extension);
            titleTextView.setText(momentFile.title);
        }
    }
}
