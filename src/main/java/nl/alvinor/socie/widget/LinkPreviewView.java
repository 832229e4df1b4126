/*
 * Shows a preview card for a web link. setLink stores the link, hides the image, title and
 * description, and then asks LinkPreviewHelper for preview data; each field shows only if the
 * result has it. The site name is the host parsed from the link. Tapping the card opens the stored
 * link in a VIEW intent.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.LinkPreviewHelper;

public class LinkPreviewView extends FrameLayout implements View.OnClickListener {

    private final SimpleDraweeView linkImageView;
    private final TextView titleTextView;
    private final TextView descriptionTextView;
    private final TextView siteNameTextView;

    /**
     * The link last passed to setLink. onClick reads it, so setLink must be called before the card
     * is tapped.
     */
    private String link;

    public LinkPreviewView(@NonNull Context context) {
        this(context, null);
    }

    public LinkPreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.link_preview_view, this);

        setOnClickListener(this);

        linkImageView = findViewById(R.id.link_image_view);
        titleTextView = findViewById(R.id.title_text_view);
        descriptionTextView = findViewById(R.id.description_text_view);
        siteNameTextView = findViewById(R.id.site_name_text_view);
    }

    public void setLink(String link) {
        this.link = link;

        updateView();
    }

    private void updateView() {
        // Resets the fields first so a reused view does not show data from an earlier link when
        // the new preview lacks those fields.
        linkImageView.setVisibility(GONE);
        titleTextView.setVisibility(GONE);
        descriptionTextView.setVisibility(GONE);

        LinkPreviewHelper.getLinkPreview(link, linkPreview -> {
            // A null preview leaves the image, title and description hidden.
            if (linkPreview != null) {
                if (!TextUtils.isEmpty(linkPreview.imageUrl)) {
                    linkImageView.setVisibility(VISIBLE);
                    linkImageView.setImageURI(linkPreview.imageUrl);
                }
                if (!TextUtils.isEmpty(linkPreview.title)) {
                    titleTextView.setVisibility(VISIBLE);
                    titleTextView.setText(linkPreview.title);
                }
                if (!TextUtils.isEmpty(linkPreview.description)) {
                    descriptionTextView.setVisibility(VISIBLE);
                    descriptionTextView.setText(linkPreview.description);
                }
            }
        });

        siteNameTextView.setVisibility(GONE);
        if (!TextUtils.isEmpty(link)) {
            try {
                // The host of the link becomes the site label. A link that java.net.URL cannot
                // parse, such as one with no scheme, leaves the label hidden and is reported to
                // Crashlytics.
                URL url = new URL(link);
                String site = url.getHost();

                siteNameTextView.setVisibility(VISIBLE);
                siteNameTextView.setText(site);
            } catch (MalformedURLException ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    }

    @Override
    public void onClick(View view) {
        String url = link.replaceFirst("(?i)" + Pattern.quote("http"), "http");
        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
