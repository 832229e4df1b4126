/*
 * Renders one social media post as a card: platform label, avatar, author, profile name with
 * publish date, linkified message, first image, and retweet and favorite counts.
 * setSocialMediaItem stores the post and runs a fixed sequence of update steps, most of which also
 * set their view's visibility. Tapping the card or its message opens a Twitter post in the Twitter
 * app when that app is installed, or in the browser otherwise. Posts from other platforms do
 * nothing on tap.
 */
package nl.alvinor.socie.module.social_media;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.model.Social;
import nl.alvinor.socie.widget.WidgetAvatar;

import org.joda.time.DateTime;

public final class SocialMediaItemWidget extends FrameLayout implements View.OnTouchListener {

    private final TextView platformIcon;
    private final TextView platformTextView;
    private final WidgetAvatar avatar;
    private final TextView userNameTextView;
    private final TextView profileNamePublishDateTextView;
    private final TextView messageTextView;
    private final SimpleDraweeView imageView;
    private final TextView retweetCountTextView;
    private final TextView favoriteCountTextView;

    /**
     * Read by every update step and by the click listener. It is set only through
     * setSocialMediaItem.
     */
    private Social socialMediaItem;

    public SocialMediaItemWidget(Context context) {
        this(context, null);
    }

    public SocialMediaItemWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.social_media_item_widget, this);

        platformIcon = findViewById(R.id.platform_icon);
        platformTextView = findViewById(R.id.platform_text_view);
        avatar = findViewById(R.id.avatar);
        userNameTextView = findViewById(R.id.user_name_text_view);
        profileNamePublishDateTextView = findViewById(R.id.profile_name_publish_date_text_view);
        messageTextView = findViewById(R.id.message_text_view);
        imageView = findViewById(R.id.image_view);
        retweetCountTextView = findViewById(R.id.retweet_count_text_view);
        favoriteCountTextView = findViewById(R.id.favorite_count_text_view);

        setOnClickListener(new OnSocialMediaItemClickListener());
        // Tapping the message opens the post in the same way as tapping the rest of the card.
        messageTextView.setOnClickListener(new OnSocialMediaItemClickListener());

        // Request focus on the message text view when it is touched.
        messageTextView.setOnTouchListener(this);

        avatar.setBorderRadiusRounded();
    }

    /**
     * Returns false so the text view still handles the touch, and its click listener still fires.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Focus is requested only at the start of a gesture.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            view.requestFocus();
        }
        // Do not consume the event.
        return false;
    }

    public void setSocialMediaItem(Social socialMediaItem) {
        this.socialMediaItem = socialMediaItem;

        updateContents();
    }

    /**
     * Every step reads socialMediaItem, so setSocialMediaItem must assign it before calling this.
     */
    private void updateContents() {
        updatePlatform();
        updateAvatar();
        updateUserName();
        updateProfileNameAndPublishDate();
        updateMessage();
        updateImage();
        updateRetweetCount();
        updateFavoriteCount();
    }

    private void updatePlatform() {
        // Only Twitter posts show the platform icon and label. Any other value, null included,
        // hides both.
        if ("TWITTER".equalsIgnoreCase(socialMediaItem.getPlatform())) {
            platformIcon.setVisibility(View.VISIBLE);
            platformIcon.setText(getContext().getString(R.string.fa_twitter));

            platformTextView.setVisibility(View.VISIBLE);
            platformTextView.setText(getContext().getString(R.string.common_twitter));
        } else {
            platformIcon.setVisibility(View.GONE);
            platformTextView.setVisibility(View.GONE);
        }
    }

    private void updateAvatar() {
        String avatarUrl = socialMediaItem.getAvatarUrl();
        avatar.setImageURI(avatarUrl);
    }

    private void updateUserName() {
        String userName = socialMediaItem.getUserName();
        userNameTextView.setText(userName);
    }

    private void updateProfileNameAndPublishDate() {
        String profileName = socialMediaItem.getProfileName();

        // A null date leaves publishDate null rather than formatting it, and that null drives the
        // visibility and text choice below.
        String publishDate = socialMediaItem.getPublishDate() != null ? DateHelper.formatDate(getContext(), new DateTime(socialMediaItem.getPublishDate())) : null;

        // The line is shown when at least one of the two parts exists.
        if (profileName != null || publishDate != null) {
            profileNamePublishDateTextView.setVisibility(View.VISIBLE);
        } else {
            profileNamePublishDateTextView.setVisibility(View.GONE);
        }

        // When both are present they are joined through the common_separate_dot format, profile
        // name first and date second. When both are missing the old text stays, but the view is
        // hidden.
        if (profileName != null && publishDate != null) {
            String text = getContext().getString(R.string.common_separate_dot, profileName, publishDate);
            profileNamePublishDateTextView.setText(text);
        } else if (profileName != null) {
            profileNamePublishDateTextView.setText(profileName);
        } else if (publishDate != null) {
            profileNamePublishDateTextView.setText(publishDate);
        }
    }

    private void updateMessage() {
        String message = socialMediaItem.getMessage();
        // TextUtils.isEmpty treats null and "" alike, and either hides the message.
        if (TextUtils.isEmpty(message)) {
            messageTextView.setVisibility(View.GONE);
        } else {
            messageTextView.setVisibility(View.VISIBLE);
            TextViewHelper.setLinkifiedText(messageTextView, message);
        }
    }

    private void updateImage() {
        List<String> images = socialMediaItem.getImages();
        if (images == null || images.isEmpty()) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            // Only the first image is shown.
            String imageUrl = images.get(0);
            imageView.setImageURI(imageUrl);
        }
    }

    private void updateRetweetCount() {
        int retweetCount = socialMediaItem.getRetweetCount();
        // Counts are shown as plain numbers for every platform.
        retweetCountTextView.setText(String.valueOf(retweetCount));
    }

    private void updateFavoriteCount() {
        int favoriteCount = socialMediaItem.getFavoriteCount();
        favoriteCountTextView.setText(String.valueOf(favoriteCount));
    }

    private class OnSocialMediaItemClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            if ("TWITTER".equalsIgnoreCase(socialMediaItem.getPlatform())) {
                try {
                    // Throws if the Twitter app is not installed; the web page is opened instead.
                    getContext().getPackageManager().getPackageInfo("com.twitter.android", 0);
                    // The app link uses the user id and post id, while the web fallback below uses
                    // the profile name in its path.
                    Uri twitterURI = Uri.parse("twitter://status?user_id=" + socialMediaItem.getUserId() + "&status_id=" + socialMediaItem.getPostId());
                    Intent intent = new Intent(Intent.ACTION_VIEW, twitterURI);
                    // Needed because starting an activity from a context that is not an Activity
                    // requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } catch (PackageManager.NameNotFoundException e) {
                    ActionHelper.openUrlExternal(getContext(), "https://twitter.com/" + socialMediaItem.getProfileName() + "/status/" + socialMediaItem.getPostId(), "Social Item Opened");
                }
            }
        }
    }
}
