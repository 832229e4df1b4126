/*
 * Renders one document row: a thumbnail with a file-icon placeholder, the title, and a line that
 * summarises the file count and, for members who may comment and are not guests, the comment and
 * like counts. setWidget and setCanComment only store the comment permission. setDocument redraws
 * everything, so the permission must be set before the document for the counts line to reflect it.
 * Tapping the row navigates to the document screen with the module, page and document ids.
 */
package nl.alvinor.socie.module.overview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Document;
import nl.alvinor.socie.model.DocumentsWidgetResponse;
import nl.alvinor.socie.widget.WidgetAvatar;

public class DocumentWidget extends FrameLayout {

    private final WidgetAvatar imageView;
    private final TextView titleTextView;
    private final TextView fileCountCommentLikeTextView;

    private boolean canComment;
    private Document document;

    public DocumentWidget(Context context) {
        this(context, null);
    }

    public DocumentWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.document_widget, this);

        imageView = findViewById(R.id.image_view);
        titleTextView = findViewById(R.id.title_text_view);
        fileCountCommentLikeTextView = findViewById(R.id.file_count_comment_like_text_view);

        setupImagePlaceholder();
        setupOnClickListener();
    }

    private void setupImagePlaceholder() {
        String placeholder = getResources().getString(R.string.fa_file_alt);
        // The placeholder glyph shows until the image loads and stays when no image URL is set.
        imageView.setPlaceholderText(placeholder, true);

        int iconColor = ColorHelper.getPrimaryIconColor(getContext());
        imageView.setPlaceholderTextColor(iconColor);
        // The background is the primary icon colour with reduced alpha, so the glyph stands out on
        // a faint tint of its own colour.
        imageView.setBackgroundColor(ColorHelper.applyAlpha(iconColor, 31));
    }

    private void setupOnClickListener() {
        // The click reads the document field, so it relies on setDocument having run before the
        // first tap.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();

                bundle.putString("module_id", document.module_id);
                bundle.putString("page_id", document.getPage_id());
                bundle.putString("document_id", document.get_id());

                NavigationHelper.navigate(getContext(), R.id.document_fragment, bundle);
            }
        });
    }

    /**
     * Takes only the comment permission from the response and does not redraw. Call it before
     * setDocument.
     */
    public void setWidget(DocumentsWidgetResponse widget) {
        canComment = widget.canComment;
    }

    public void setDocument(Document document) {
        this.document = document;

        updateContents();
    }

    /**
     * Also stores without redrawing, so a later setDocument is needed for the change to show.
     */
    public void setCanComment(boolean canComment) {
        this.canComment = canComment;
    }

    private void updateContents() {
        updateTitle();
        updateImage();
        updateFileCountCommentCountAndLikeCount();
    }

    private void updateTitle() {
        String title = document.getTitle();
        titleTextView.setText(title);
    }

    private void updateImage() {
        // The thumbnail of the first attached image takes priority. The document's own imageUrl is
        // used only when the image list is null or empty.
        String imageUrl = document.imageUrl;
        if (document.getImages() != null && !document.getImages().isEmpty()) {
            imageUrl = ImageHelper.getThumbImageById(getContext(), document.getImages().get(0).get_id());
        }

        imageView.setImageURI(imageUrl);
    }

    private void updateFileCountCommentCountAndLikeCount() {
        SpannableStringBuilder text = new SpannableStringBuilder();

        // Append file count
        int fileCount = 0;
        // A null file list counts as zero files.
        if (document.getFiles() != null) {
            fileCount = document.getFiles().size();
        }

        // Exactly one file uses the singular string. Any other count, including zero, uses the
        // plural string with the number filled in, for example "3" for three files.
        text.append(fileCount == 1 ? getContext().getString(R.string.documents_files_single) :
                getContext().getString(R.string.documents_files_many, String.valueOf(fileCount)));

        // If the user can post comments, they can see comments
        if (canComment && !SocieAuthHandler.isMeMembershipGuest()) {
            // Adds a middle-dot separator between the file count and the comment part.
            if (text.length() > 0) {
                text.append(" \u00b7");
            }

            // The TypefaceSpan(Typeface) constructor exists only from Android P. There the comment
            // and like counts are drawn with icon glyphs in the icon font. Older devices show only
            // a worded comment count and no like count.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Resources resources = getContext().getResources();
                Typeface fontAwesomeTypeface = getContext().getResources().getFont(R.font.fontawesome_regular);
                // Only the glyph is spanned with the icon font, and the counts after it use the
                // view's font. Example result: files text, " ·", comment glyph, " 2", smile glyph,
                // " 5".
                text.append(" " + resources.getString(R.string.fa_comment), new TypefaceSpan(fontAwesomeTypeface), 0);
                text.append(" ").append(String.valueOf(document.commentCount));
                text.append(" " + resources.getString(R.string.fa_smile_o), new TypefaceSpan(fontAwesomeTypeface), 0);
                text.append(" ").append(String.valueOf(document.likeCount));
            } else {
                String commentsString;

                // A count of exactly one uses the singular string, and any other count uses the
                // plural string with the number.
                if (document.commentCount == 1) {
                    commentsString = getResources().getString(R.string.common_comment_single);
                } else {
                    commentsString = getResources().getString(R.string.common_comments_many,
                            String.valueOf(document.commentCount));
                }

                text.append(" ").append(commentsString);
            }
        }



        // Hides the line when nothing was appended, which can happen only if the file-count string
        // itself is empty.
        if (text.length() > 0) {
            fileCountCommentLikeTextView.setVisibility(View.VISIBLE);
            fileCountCommentLikeTextView.setText(text);
        } else {
            fileCountCommentLikeTextView.setVisibility(View.GONE);
        }
    }

}
