/*
 * Shows one social feed as a row with a brand icon and the feed's name, and opens the feed's web
 * address externally when tapped. setFeed stores the feed and redraws the row; the click listener
 * set in the constructor reads that same field, so a tap acts on whichever feed was bound last.
 */
package nl.alvinor.socie.module.social_media;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.model.Feed;

public class FeedWidget extends FrameLayout {

    private final TextView iconTextView;
    private final TextView nameText;

    /**
     * Set only through setFeed and read by both updateContents and the click handler.
     */
    private Feed feed;

    public FeedWidget(Context context) {
        this(context, null);
    }

    public FeedWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.feed_widget, this);

        iconTextView = findViewById(R.id.icon_text_view);
        nameText = findViewById(R.id.name_text);

        // Registered once, so a recycled row keeps its listener and reaches a newly bound feed
        // through the field.
        setupOnClickListener();
    }

    private void setupOnClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = feed.getUrl();
                // Media feeds open the photos tab: "…/page" and "…/page/" both become
                // "…/page/photos", and a URL already ending in "/photos" is left as is.
                if (feed.getType().equalsIgnoreCase("FACEBOOK_MEDIA")) {
                    if (!url.endsWith("/photos")) {
                        if (!url.endsWith("/")) {
                            url += "/photos";
                        } else {
                            url += "photos";
                        }
                    }
                }

                String actionName = "FACEBOOK_MEDIA".equalsIgnoreCase(feed.getType()) ?
                        "Media Feed Opened" :
                        "Social Feed Opened";

                ActionHelper.openUrlExternal(getContext(), url, actionName, "feed_id", feed.get_id());
            }
        });
    }

    public void setFeed(Feed feed) {
        this.feed = feed;

        updateContents();
    }

    private void updateContents() {
        String name = feed.getName();
        nameText.setText(name);

        String iconText;
        Typeface iconTypeface;
        // The type picks both the glyph and its font. The Instagram and Facebook glyphs come from
        // the brands font and the link glyph from the solid font. Any type other than INSTAGRAM or
        // URL, null included, shows the Facebook glyph.
        if ("INSTAGRAM".equalsIgnoreCase(feed.getType())) {
            iconText = getContext().getString(R.string.fa_instagram);
            iconTypeface = ResourcesCompat.getFont(getContext(), R.font.fontawesome_brands);
        } else if ("URL".equalsIgnoreCase(feed.getType())) {
            iconText = getContext().getString(R.string.fa_link);
            iconTypeface = ResourcesCompat.getFont(getContext(), R.font.fontawesome_solid);
        } else {
            iconText = getContext().getString(R.string.fa_facebook);
            iconTypeface = ResourcesCompat.getFont(getContext(), R.font.fontawesome_brands);
        }
        iconTextView.setText(iconText);
        iconTextView.setTypeface(iconTypeface);
    }
}
