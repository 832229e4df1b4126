/*
 * Frame used as the backdrop of a shared reservation image. It shows the current community's logo
 * with rounded corners and the community name, plus an image view that receives a snapshot of
 * another view. ReservationFragment sets the snapshot with setContentView, then measures, lays out
 * and draws this frame into a bitmap itself. The constructor reads the community from
 * DataController, so a current community must be available before it is built.
 */
package nl.alvinor.socie.module.allunited.courts.reservation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.AvatarHelper;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.widget.WidgetAvatar;

public class ShareView extends FrameLayout {
    /**
     * Avatar size in dp, used only to derive the avatar's border radius.
     */
    private static final float COMMUNITY_AVATAR_VIEW_SIZE_DP = 48;

    private final ImageView shareImageView;

    public ShareView(@NonNull Context context) {
        this(context, null);
    }

    public ShareView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.share_view, this);

        String communityId = DataController.getInstance().getCommunity().get_id();
        FileHelper fileHelper = new FileHelper(getContext(), communityId);
        Bitmap logo500 = fileHelper.getBitmap("logo_SQR500");
        // The corner radius is a quarter of the logo's pixel width, for example 125 for a
        // 500-pixel logo, and 0 when no logo file is found.
        int radius = logo500 != null ? Math.round(logo500.getWidth() * 0.25f) : 0;

        WidgetAvatar communityAvatarView = findViewById(R.id.community_avatar_view);
        AvatarHelper.setCurrentCommunity(communityAvatarView);
        // The border radius is a quarter of the avatar size: 48 / 4 = 12 dp.
        communityAvatarView.setBorderRadius(COMMUNITY_AVATAR_VIEW_SIZE_DP / 4);
        communityAvatarView.setImageBitmap(ImageHelper.addRoundedCorners(logo500, radius));
        communityAvatarView.setVisibility(VISIBLE);

        TextView communityNameTextView = findViewById(R.id.community_name_text_view);
        communityNameTextView.setText(DataController.getInstance().getCommunity().getName());

        shareImageView = findViewById(R.id.share_image_view);
    }

    /**
     * Draws the given view into a new bitmap at its measured size and shows that copy, so later
     * changes to the view do not alter the image. The view must already be measured, because
     * Bitmap.createBitmap rejects a zero width or height.
     */
    public void setContentView(View contentView) {
        Bitmap contentBmp = Bitmap.createBitmap(contentView.getMeasuredWidth(), contentView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas contentCanvas = new Canvas(contentBmp);
        contentView.draw(contentCanvas);

        shareImageView.setImageBitmap(contentBmp);
    }
}
