/*
 * Shows one file attached to a new moment, with its extension and title, and opens that file when
 * the view is tapped. A file the server already knows (it has an id) is opened by FileHelper once
 * its fileType is known; otherwise it is first requested by id through VolleyFeedLoader, with an
 * OnFileLoadedListener holding the context and file. A file with no id exists only on the device
 * and is handed to another app through a view intent built from its uri and mime type. The remove
 * button only forwards to onRemoveListener, which the owner assigns.
 */
package nl.alvinor.socie.module.sharemoment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.SnackbarHelper;

public class AddMomentFileView extends FrameLayout implements View.OnClickListener {

    /**
     * Public field the owner assigns directly; while it is null, taps on the remove button do
     * nothing.
     */
    public OnRemoveListener onRemoveListener;

    private final TextView extensionTextView;
    private final TextView titleTextView;

    private MomentFileViewModel momentFile;

    public AddMomentFileView(Context context) {
        super(context);
        inflate(context, R.layout.add_moment_file_view, this);

        setOnClickListener(this);

        extensionTextView = findViewById(R.id.extension_text_view);
        titleTextView = findViewById(R.id.title_text_view);

        TextView removeButton = findViewById(R.id.remove_button);
        // The remove button handles its own taps, separate from the whole-view click that opens
        // the file.
        removeButton.setOnClickListener(new OnRemoveClikListener());
    }

    @Override
    public void onClick(View view) {
        // An id means the server has the file; without one it is only a local file at
        // momentFile.uri.
        if (momentFile.momentFile.get_id() != null) {
            // A null fileType means the file details are not loaded yet, so they are fetched by id
            // before the file can be opened.
            if (momentFile.momentFile.fileType != null) {
                FileHelper.openFile(getContext(), momentFile.momentFile);
            } else {
                OnFileLoadedListener onFileLoadedListener = new OnFileLoadedListener(getContext(), momentFile.momentFile);
                VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(onFileLoadedListener, getContext());
                volleyFeedLoader.getFile(momentFile.momentFile.get_id());
            }
        } else {
            try {
                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                // Lets the receiving app read a content uri that this app owns.
                myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                myIntent.setDataAndType(momentFile.uri, momentFile.mimeType);
                getContext().startActivity(myIntent);
            } catch (ActivityNotFoundException e) {
                SnackbarHelper.showSocieErrorSnackbar(getContext(), R.string.common_dialog_no_app_title);
            }
        }
    }

    /**
     * Must be called before the first tap, because onClick and updateView both read the nested
     * momentFile fields.
     */
    public void setMomentFile(MomentFileViewModel momentFile) {
        this.momentFile = momentFile;
        updateView();
    }

    private void updateView() {
        extensionTextView.setText(momentFile.momentFile.extension);
        titleTextView.setText(momentFile.momentFile.title);
    }

    private class OnRemoveClikListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (onRemoveListener != null) {
                onRemoveListener.remove();
            }
        }
    }

    public interface OnRemoveListener {
        void remove();
    }
}
