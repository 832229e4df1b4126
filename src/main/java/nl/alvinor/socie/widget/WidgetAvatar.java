/*
 * Builds an avatar from stacked layers: a card background, a placeholder text, a Fresco image view
 * and a border view. Images set by URI go through a controller whose listener hides the
 * placeholder when the final image is set and shows it again on failure, so the text acts as the
 * fallback. Corner rounding is applied to both the card and the border drawable. Rounding by
 * percentage is deferred until layout because it needs the width.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.cardview.widget.CardView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.DrawableHelper;
import nl.alvinor.socie.helper.FontHelper;

public class WidgetAvatar extends FrameLayout {

    /**
     * Fractions of the width meant for setBorderRadiusPercentage. At 100 px wide, 0.25 gives 25 px
     * corners and 0.50/3 (about 0.167) gives about 16.7 px.
     */
    public static final float COMMUNITY_BORDER_RADIUS_PERCENTAGE = 0.25f;
    public static final float GROUP_BORDER_RADIUS_PERCENTAGE = 0.50f / 3.f;

    private final CardView card;
    private final TextView textPlaceHolder;
    private final SimpleDraweeView image;
    private final View border;

    public WidgetAvatar(@NonNull final Context context) {
        this(context, null);
    }

    public WidgetAvatar(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);

        FrameLayout.inflate(context, R.layout.widget_avatar, this);

        card = findViewById(R.id.card);
        textPlaceHolder = findViewById(R.id.text_placeholder);
        image = findViewById(R.id.image);
        border = findViewById(R.id.border);
    }

    public void setPlaceholderText(@NonNull final String text) {
        setPlaceholderText(text, false);
    }

    /**
     * With true, the Font Awesome solid font is used so the text shows as an icon glyph. With
     * false, the typeface is reset to the default, which matters when a reused view earlier showed
     * an icon.
     */
    public void setPlaceholderText(@NonNull final String text, final boolean useFaFont) {
        if (useFaFont) {
            textPlaceHolder.setTypeface(FontHelper.getFont(getContext(), R.font.fontawesome_solid));
        } else {
            textPlaceHolder.setTypeface(Typeface.DEFAULT);
        }
        textPlaceHolder.setText(text);
    }

    public void setPlaceholderText(@StringRes final int textRes, final boolean useFaFont) {
        if (useFaFont) {
            textPlaceHolder.setTypeface(FontHelper.getFont(getContext(), R.font.fontawesome_solid));
        } else {
            textPlaceHolder.setTypeface(Typeface.DEFAULT);
        }
        textPlaceHolder.setText(textRes);
    }

    public void setImageURI(@Nullable final String uri) {
        // The string is parsed into a Uri, and null is passed on unchanged as a null Uri.
        setImageURI(uri != null ? Uri.parse(uri) : null);
    }

    public void setImageURI(@Nullable final Uri uri) {
        // Passing the old controller lets Fresco reuse it. Each call attaches a new
        // AvatarControllerListener, which switches the placeholder's visibility.
        final AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(image.getController())
                .setControllerListener(new AvatarControllerListener())
                .build();
        image.setController(controller);
    }

    @Override
    public void setAlpha(float alpha) {
        // Only the image layer fades. The card, placeholder and border keep their alpha, and the
        // frame's own alpha is not changed.
        image.setAlpha(alpha);
    }

    public void removeImage() {
        // This goes straight to the image view, not through setImageURI(Uri) here, so no
        // AvatarControllerListener is attached by this call.
        image.setImageURI((Uri) null);
    }

    public void setPlaceholderTextColor(@ColorInt final int color) {
        textPlaceHolder.setTextColor(color);
    }

    public void setPlaceholderTextSize(final float px) {
        textPlaceHolder.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    @Override
    public void setBackgroundColor(final int argb) {
        card.setCardBackgroundColor(argb);
    }

    public void setBorderColor(@ColorInt final int color) {
        // The background is copied through its constant state and mutated so the stroke change
        // does not alter other views sharing the same drawable. With a null constant state or a
        // drawable that is not a GradientDrawable, the border stays as it is.
        final Drawable.ConstantState bgConstantState = border.getBackground().getConstantState();

        if (bgConstantState != null) {
            final Drawable background = bgConstantState.newDrawable().mutate();
            if (background instanceof GradientDrawable) {
                final GradientDrawable gradientDrawable = (GradientDrawable) background;
                final int borderSizePx = ContextHelper.getDimensionPixelSize(getContext(), 1.f);
                gradientDrawable.setStroke(borderSizePx, color);
                border.setBackground(gradientDrawable);
            }
        }
    }

    public void setBorderRadius(final float dpRadius) {
        // The radius is converted from dp by ContextHelper and then handled by the pixel version.
        setBorderRadiusPx(ContextHelper.getDimension(getContext(), dpRadius));
    }

    public void setBorderRadiusPx(final float radiusPx) {
        // A radius of zero or less leaves the card's radius as it was, but is still passed on to
        // the border drawable.
        if (radiusPx > 0) {
            card.setRadius(radiusPx);
        }

        border.setBackground(DrawableHelper.setCornerRadius(border.getBackground(), radiusPx));
    }

    public void setBorderRadiusRounded() {
        // Half the width gives a circle on a square view. For example, 48 px wide gives a 24 px
        // radius.
        setBorderRadiusPercentage(0.5f);
    }

    public void setBorderRadiusPercentage(final float percentage) {
        // Captured before hiding so the posted step can tell whether it should make the view
        // visible again.
        final int visibility = getVisibility();

        if (visibility == VISIBLE) {
            // We are going to hide it to prevent it from drawing an old state.
            setVisibility(INVISIBLE);
        }

        // Runs after layout so getWidth is not 0. Visibility comes back only if the view was
        // VISIBLE before and is still INVISIBLE, so a change the caller made in the meantime, such
        // as GONE, is kept.
        post(() -> {
            setBorderRadiusPx(getWidth() * percentage);
            if (visibility == VISIBLE && getVisibility() == INVISIBLE) {
                setVisibility(VISIBLE);
            }
        });
    }

    public void setBorder(final Drawable drawable) {
        border.setBackground(drawable);
    }

    public void setScaleType(final ScalingUtils.ScaleType scaleType) {
        // Builds a new hierarchy with only the scale type, so rounding set earlier through
        // setRoundedCornerRadius is dropped.
        final GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources())
                .setActualImageScaleType(scaleType)
                .build();

        image.setHierarchy(hierarchy);
    }

    public void setRoundedCornerRadius(final float radius) {
        final RoundingParams roundingParams = new RoundingParams();
        roundingParams.setCornersRadius(radius);

        // Builds a new hierarchy with only the rounding, so a scale type set earlier through
        // setScaleType is dropped.
        final GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources())
                .setRoundingParams(roundingParams)
                .build();

        image.setHierarchy(hierarchy);
    }

    /**
     * Switches the placeholder so that either the loaded image or the fallback text is shown.
     */
    private class AvatarControllerListener extends BaseControllerListener<ImageInfo> {
        @Override
        public void onFinalImageSet(final String id,
                                    @Nullable final ImageInfo imageInfo,
                                    @Nullable final Animatable anim) {

            textPlaceHolder.setVisibility(GONE);
        }

        @Override
        public void onFailure(final String id, final Throwable throwable) {
            textPlaceHolder.setVisibility(VISIBLE);
        }
    }

    public void setImageBitmap(final Bitmap bitmap) {
        // The bitmap is set without a controller, so the placeholder's visibility is not changed
        // by this call.
        image.setImageBitmap(bitmap);
    }
}
