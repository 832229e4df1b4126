/*
 * Shows a moment file from the server, with its extension and title, and opens it when tapped.
 * When fileType is already known, FileHelper opens the file directly. Otherwise the file is first
 * requested by id through VolleyFeedLoader, with an OnFileLoadedListener holding the context and
 * the file. setMomentFile must be called before a tap, because onClick reads the file.
 */
package nl.alvinor.socie.module.sharemoment;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.model.MomentFile;

public class MomentFileView extends FrameLayout implements View.OnClickListener {

    private final TextView extensionTextView;
    private final TextView titleTextView;

    private MomentFile file;

    public MomentFileView(Context context) {
        super(context);
        inflate(context, R.layout.moment_file_view, this);

        setOnClickListener(this);

        extensionTextView = findViewById(R.id.extension_text_view);
        titleTextView = findViewById(R.id.title_text_view);
    }

    @Override
    public void onClick(View v) {
        // A null fileType means the file details have not been loaded, so they are fetched by id
        // before the file is opened.
        if (file.fileType != null) {
            FileHelper.openFile(getContext(), file);
        } else {
            OnFileLoadedListener onFileLoadedListener = new OnFileLoadedListener(getContext(), file);
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(onFileLoadedListener, getContext());
            volleyFeedLoader.getFile(file.get_id());
        }
    }

    public void setMomentFile(MomentFile file) {
        this.file = file;
        updateView();
    }

    private void updateView() {
        extensionTextView.setText(file.extension);
        titleTextView.setText(file.title);
    }
}
