/*
 * Draws one news article as a row: a pinned marker, a title, a thumbnail with a newspaper
 * placeholder and a meta line. The meta line joins the publish date with comment and like counts.
 * A tap opens the article screen with the article's ids and the single-item flag, and passes the
 * page article list only if setPageArticles was called. The flag setters only store values, and
 * setArticle redraws everything, so set the flags before the article.
 */
package nl.alvinor.socie.module.overview;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.Serializable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.News;
import nl.alvinor.socie.model.NewsWidgetResponse;
import nl.alvinor.socie.widget.WidgetAvatar;

public class NewsItemWidget extends FrameLayout {

    private final TextView pinnedIcon;
    private final TextView titleTextView;
    private final WidgetAvatar imageView;
    private final TextView publishDateCommentLikeTextView;

    private News article;
    private boolean canComment;
    private Serializable pageArticles;

    private boolean isPublishDateHidden;
    /**
     * This defaults to true unless setSingleItem changes it. It is passed to the article screen as
     * "singleItem".
     */
    private boolean isSingleItem = true;

    public NewsItemWidget(Context context) {
        super(context);

        inflate(context, R.layout.news_item_widget, this);

        pinnedIcon = findViewById(R.id.pinned_icon);
        titleTextView = findViewById(R.id.title_text_view);
        imageView = findViewById(R.id.image_view);
        publishDateCommentLikeTextView = findViewById(R.id.publish_date_comment_like_text_view);

        setupImagePlaceholder();
        setupOnClickListener();
    }

    public void setSingleItem(boolean singleItem) {
        isSingleItem = singleItem;
    }

    private void setupImagePlaceholder() {
        String placeholderText = getResources().getString(R.string.fa_newspaper);
        // The newspaper glyph is shown until an image loads, or when there is no image at all.
        imageView.setPlaceholderText(placeholderText, true);
        int primaryIconColor = ColorHelper.getPrimaryIconColor(getContext());
        imageView.setPlaceholderTextColor(primaryIconColor);
        // The placeholder background is the primary icon colour with alpha 31 out of 255.
        imageView.setBackgroundColor(ColorHelper.applyAlpha(primaryIconColor, 31));
    }

    private void setupOnClickListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This reads the current article, so setArticle must have run before the row can
                // be tapped.
                Bundle params = new Bundle();
                params.putString("module_id", article.getModule_id());
                params.putString("page_id", article.getPage_id());
                params.putString("news_id", article.get_id());
                params.putBoolean("singleItem", isSingleItem);
                // pageArticles is null here unless setPageArticles was called.
                params.putSerializable("page_articles", pageArticles);

                NavigationHelper.navigate(getContext(), R.id.article_fragment, params);
            }
        });
    }

    /**
     * This only copies the two flags and does not redraw the row. A later setArticle applies them.
     */
    public void setWidget(NewsWidgetResponse widget) {
        isPublishDateHidden = widget.isPublishDateHidden;
        canComment = widget.canComment;
    }

    /**
     * Like setCanComment, this takes effect only on the next setArticle.
     */
    public void setPublishDateHidden(boolean isPublishDateHidden) {
        this.isPublishDateHidden = isPublishDateHidden;
    }

    public void setCanComment(boolean canComment) {
        this.canComment = canComment;
    }

    public void setArticle(News article) {
        this.article = article;
        updateContents();
    }

    public void setPageArticles(Serializable articles) {
        this.pageArticles = articles;
    }

    private void updateContents() {
        updatePinnedIcon();
        updateTitle();
        updateImage();
        updatePublishDateCommentCountAndLikeCount();
    }

    private void updatePinnedIcon() {
        if (article.isPinned()) {
            pinnedIcon.setVisibility(View.VISIBLE);
        } else {
            pinnedIcon.setVisibility(View.GONE);
        }
    }

    private void updateTitle() {
        String title = article.getTitle();
        titleTextView.setText(title);
    }

    private void updateImage() {
        String externalImageUrl = article.getImageUrl();
        // The first attached image's thumbnail wins. The external URL is used only when the image
        // list is null or empty.
        String socieImageUrl = article.getImages() != null && !article.getImages().isEmpty() ? ImageHelper.getThumbImageById(getContext(), article.getImages().get(0).get_id()) : externalImageUrl;
        imageView.setImageURI(socieImageUrl);
    }

    private void updatePublishDateCommentCountAndLikeCount() {
        SpannableStringBuilder textBuilder = new SpannableStringBuilder();
        StringBuilder contentDescriptionBuilder = new StringBuilder();

        // The date is left out when it is hidden or missing, and the text can then begin with the
        // counts.
        if (!isPublishDateHidden && article.getPublishDateTime() != null) {
            String formattedDate = DateHelper.formatDate(getContext(), article.getPublishDateTime());
            textBuilder.append(formattedDate);
            contentDescriptionBuilder.append(formattedDate);
        }

        // Guest members see no comment or like counts, even when commenting is allowed.
        if (canComment && !SocieAuthHandler.isMeMembershipGuest()) {
            // The " · " separator goes in only when a date was written before it.
            if (textBuilder.length() > 0) {
                textBuilder.append(" · ");
            }

            // On API 28 and up, TypefaceSpan can take a Typeface, so the icons are drawn inline in
            // the icon font, followed by the comment count and then the like count.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Typeface iconFont = getContext().getResources().getFont(R.font.fontawesome_regular);
                textBuilder.append(getResources().getString(R.string.fa_comment), new TypefaceSpan(iconFont), 0);
                textBuilder.append(" ").append(String.valueOf(article.commentCount));
                textBuilder.append(" " + getResources().getString(R.string.fa_smile_o), new TypefaceSpan(iconFont), 0);
                textBuilder.append(" ").append(String.valueOf(article.likeCount));
            } else {
                // Older versions show only the localised comment text, without a like count. An
                // example is the singular string for 1 comment, or the plural string with "3"
                // filled in.
                textBuilder.append(article.commentCount == 1 ? getResources().getString(R.string.common_comment_single) : getResources().getString(R.string.common_comments_many, String.valueOf(article.commentCount)));
            }

            // The spoken description always gets the comment and like phrases, whatever the API
            // level. It gets the singular phrase only for exactly 1, and 0 or 2 use the plural
            // one. A leading space is added even when no date came first.
            if (article.commentCount == 1) {
                contentDescriptionBuilder.append(" ");
                contentDescriptionBuilder.append(getResources().getString(R.string.common_comment_single));
            } else {
                contentDescriptionBuilder.append(" ");
                contentDescriptionBuilder.append(getResources().getString(R.string.common_comments_many, String.valueOf(article.commentCount)));
            }

            if (article.likeCount == 1) {
                contentDescriptionBuilder.append(" ");
                contentDescriptionBuilder.append(getResources().getString(R.string.common_emoji_single));
            } else {
                contentDescriptionBuilder.append(" ");
                contentDescriptionBuilder.append(getResources().getString(R.string.common_emoji_many, String.valueOf(article.likeCount)));
            }
        }

        // When neither a date nor counts were added, the line is hidden and its spoken description
        // is cleared.
        if (textBuilder.length() > 0) {
            publishDateCommentLikeTextView.setVisibility(View.VISIBLE);
            publishDateCommentLikeTextView.setText(textBuilder);
            publishDateCommentLikeTextView.setContentDescription(contentDescriptionBuilder);
        } else {
            publishDateCommentLikeTextView.setVisibility(View.GONE);
            publishDateCommentLikeTextView.setContentDescription(null);
        }
    }

}
