/*
 * Fills a WidgetAvatar with either a community's look or a member's avatar. The community
 * overloads all lead to the four-argument setCommunity. That method first resets the widget to a
 * grey placeholder icon, then applies the primary colour and the logo when the customization
 * provides them. setMembership instead rounds the widget and uses the letters and URL from
 * MembershipHelper.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.drawable.ScalingUtils;

import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.CommunitySearch;
import nl.alvinor.socie.model.Customization;
import nl.alvinor.socie.model.login.CustomizationColors;
import nl.alvinor.socie.model.nested.UserMemberships;
import nl.alvinor.socie.widget.WidgetAvatar;

public final class AvatarHelper {

    /**
     * Height of the placeholder glyph as a fraction of the avatar height, about one third.
     */
    private static final float COMMUNITY_AVATAR_SIZE_PERCENTAGE = 0.33333334f;

    private AvatarHelper() {
    }

    public static void setUserMembership(WidgetAvatar widgetAvatar, UserMemberships userMembership) {
        // Leaves the widget untouched when any of these parts is missing.
        if (userMembership == null || userMembership.community == null || userMembership.customization == null) {
            return;
        }

        setCustomization(widgetAvatar, userMembership.community._id, userMembership.customization);
    }

    /**
     * The community must be non-null; a null customization leaves the widget unchanged.
     */
    public static void setCommunity(WidgetAvatar widgetAvatar, CommunitySearch community) {
        setCustomization(widgetAvatar, community.getCustomization());
    }

    public static void setCustomization(WidgetAvatar widgetAvatar, Customization customization) {
        if (customization == null) {
            return;
        }
        setCommunity(widgetAvatar, customization.getCommunity_id(), customization.getImages(), customization.getColors());
    }

    public static void setCustomization(WidgetAvatar widgetAvatar, String community_id, UserMemberships.MembershipsAvailableCustomization customization) {
        if (customization == null) {
            return;
        }
        setCommunity(widgetAvatar, community_id, customization.images, customization.colors);
    }

    /**
     * Uses the customization of the community currently loaded in DataController.
     */
    public static void setCurrentCommunity(WidgetAvatar widgetAvatar) {
        Customization customization = DataController.getInstance().getCustomization();

        setCustomization(widgetAvatar, customization);
    }

    public static void setCommunity(WidgetAvatar widgetAvatar, String community_id, @Nullable Map<String, Map<String, String>> images, @Nullable CustomizationColors colors) {
        Context context = widgetAvatar.getContext();

        float textSize = context.getResources().getDimension(R.dimen.text_size_headline);
        int placeholderBackgroundColor = ContextCompat.getColor(context, R.color.btnSecondaryGray);
        int placeholderTextColor = ContextCompat.getColor(context, R.color.txtSecondary);

        // Every property is reset first, so a recycled widget does not keep the previous
        // community's colour or image when the new one lacks them.
        widgetAvatar.setBackgroundColor(placeholderBackgroundColor);
        widgetAvatar.setImageURI((Uri) null);
        widgetAvatar.setPlaceholderText(R.string.fa_users, true);
        widgetAvatar.setPlaceholderTextColor(placeholderTextColor);
        widgetAvatar.setPlaceholderTextSize(textSize);
        widgetAvatar.setScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        widgetAvatar.setBorderRadiusPercentage(0.25f);
        // Posted so that it runs after layout, when the height is known. For example, a 90 px
        // avatar gets a 30 px glyph, which replaces the headline size set just above.
        widgetAvatar.post(() -> widgetAvatar.setPlaceholderTextSize(widgetAvatar.getHeight() * COMMUNITY_AVATAR_SIZE_PERCENTAGE));

        if (colors != null && colors.primary != null) {
            String primaryColor = colors.primary;
            if (!TextUtils.isEmpty(primaryColor)) {
                // Color.parseColor throws IllegalArgumentException for a malformed colour string,
                // and nothing here catches it.
                int parsedPrimaryColor = Color.parseColor(primaryColor);
                widgetAvatar.setBackgroundColor(parsedPrimaryColor);

                int defaultPlaceholder;
                // The glyph becomes white on a dark background and black on a light one, with
                // alpha 148 applied through applyAlpha.
                if (ColorHelper.isDarkColor(parsedPrimaryColor)) {
                    defaultPlaceholder = ContextCompat.getColor(context, android.R.color.white);
                } else {
                    defaultPlaceholder = ContextCompat.getColor(context, android.R.color.black);
                }
                widgetAvatar.setPlaceholderTextColor(ColorHelper.applyAlpha(defaultPlaceholder, 148));
            }
        }

        // Only the _id of the logo_SQR500 entry is used; without it the coloured placeholder
        // stays.
        if (images != null && images.containsKey("logo_SQR500")) {
            String image_id = images.get("logo_SQR500").get("_id");
            if (image_id != null) {
                String url = ImageHelper.getCommunityLargeImageById(context, community_id, image_id);

                if (!TextUtils.isEmpty(url)) {
                    widgetAvatar.setImageURI(url);
                }
            }
        }
    }

    /**
     * Rounded shape, with the letters as a placeholder when the image URL does not load.
     */
    public static void setMembership(WidgetAvatar widgetAvatar, AppendedMembership membership) {
        widgetAvatar.setBorderRadiusRounded();
        widgetAvatar.setPlaceholderText(MembershipHelper.getAvatarLetters(membership));
        widgetAvatar.setImageURI(MembershipHelper.getAvatarUrl(widgetAvatar.getContext(), membership));
    }
}
