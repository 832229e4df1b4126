/*
 * Downloads a PDF from the URL in the intent and shows each page as an image in a vertical list.
 * onCreate starts the download through FileHelper, which answers in onFileDownloadedResult; that
 * method writes the bytes to a temporary file in the cache directory, opens it with PdfRenderer
 * and attaches PdfPageAdapter. The adapter renders a page on each bind with the shared renderer,
 * and onDestroy closes the renderer and descriptor and deletes the temporary file. getPdfUrl and
 * getPdfTitle read intent extras and are protected, so a subclass can override them.
 */
package nl.alvinor.socie;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActPdfViewer extends AppCompatActivity {

    private LoadingViewHelper loadingViewHelper;
    private RecyclerView recyclerView;

    /**
     * The temporary copy, its descriptor and the renderer stay open while pages are shown and are
     * released in onDestroy.
     */
    private File pdfFile;
    private ParcelFileDescriptor fileDescriptor;
    private PdfRenderer pdfRenderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);

        ToolbarHelper.init(this, getPdfTitle());

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(this, null);
        loadingViewHelper.loading();

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Asynchronous: the bytes, or null, come back in onFileDownloadedResult.
        new FileHelper().UriToBytesArray(this, getPdfUrl());

        UtilAnalytics.logScreen(this, "PDF Viewer", "file_id", getIntent().getStringExtra("file_id"));
    }

    protected String getPdfUrl() {
        return getIntent().getStringExtra("url");
    }

    protected String getPdfTitle() {
        return getIntent().getStringExtra("title");
    }

    /**
     * The downloaded file, or null when it could not be downloaded.
     */
    public void onFileDownloadedResult(byte[] fileArray) {
        // The download can finish after the user has left; then no file is written or opened for a
        // screen that is going away.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        if (fileArray == null) {
            showFailed();
            return;
        }

        try {
            // PdfRenderer needs a seekable file descriptor, so the bytes go to a uniquely named
            // file in the cache directory instead of being rendered from memory.
            pdfFile = File.createTempFile("pdf-", ".pdf", getCacheDir());
            try (FileOutputStream outputStream = new FileOutputStream(pdfFile)) {
                outputStream.write(fileArray);
            }

            fileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
            // Throws IOException when the bytes are not a readable PDF, which the catch below
            // handles.
            pdfRenderer = new PdfRenderer(fileDescriptor);

            // Set only after the renderer exists, because every adapter method uses pdfRenderer.
            recyclerView.setAdapter(new PdfPageAdapter());
            loadingViewHelper.hide();
        } catch (IOException | SecurityException e) {
            // Not a (readable) PDF file
            FirebaseCrashlytics.getInstance().recordException(e);
            showFailed();
        }
    }

    private void showFailed() {
        // Reuses the loading view as an error state with an icon and the request-failed text.
        loadingViewHelper.noResults();
        loadingViewHelper.setIcon("FAS_f15c");
        loadingViewHelper.setText(R.string.common_request_failed);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The renderer is closed before the descriptor it reads from; the file is deleted
        // afterwards even when closing fails, since the catch only records the error.
        try {
            if (pdfRenderer != null) {
                pdfRenderer.close();
            }
            if (fileDescriptor != null) {
                fileDescriptor.close();
            }
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        if (pdfFile != null) {
            pdfFile.delete();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private final class PdfPageAdapter extends RecyclerView.Adapter<PdfPageViewHolder> {

        @NonNull
        @Override
        public PdfPageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new PdfPageViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(@NonNull PdfPageViewHolder holder, int position) {
            // A PdfRenderer allows only one open page at a time, so each page is closed right
            // after rendering.
            PdfRenderer.Page page = pdfRenderer.openPage(position);

            // Render the page at the width of the list
            int width = recyclerView.getWidth() > 0 ? recyclerView.getWidth() : getResources().getDisplayMetrics().widthPixels;
            // Keeps the page's aspect ratio: a 595x842 page at width 1080 gives 1080*842/595 =
            // 1528.3, rounded to 1528; both Math.max calls keep the divisor and the result at
            // least 1.
            int height = Math.max(1, Math.round((float) width * page.getHeight() / Math.max(1, page.getWidth())));

            // A new bitmap per bind starts transparent, so it is filled white before the page is
            // drawn onto it.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();

            holder.imageView.setImageBitmap(bitmap);
        }

        @Override
        public int getItemCount() {
            // One list row per PDF page.
            return pdfRenderer.getPageCount();
        }
    }

    private static final class PdfPageViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;

        private PdfPageViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
