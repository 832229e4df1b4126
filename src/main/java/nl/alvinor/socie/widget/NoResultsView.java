/*
 * Shows an empty-state panel built from an inflated layout that holds an icon text view, a message
 * text view and an image view. Each setter fills one of these parts. Most setters hide their part
 * when given null, zero or empty input, so one view can serve states with or without an icon,
 * image or message.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.model.Module;

@SuppressWarnings({"WeakerAccess", "UnusedReturnValue", "unused"})
public class NoResultsView extends FrameLayout {

    // Shows an icon as text, either through the icon-font helper or from a plain string resource.
    private final TextView moduleIconTextView;
    private final TextView noResultsTextView;
    private final ImageView imageView;

    public NoResultsView(@NonNull Context context) {
        this(context, null);
    }

    public NoResultsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.no_results_view, this);

        moduleIconTextView = findViewById(R.id.module_icon_view);
        noResultsTextView = findViewById(R.id.no_results_text_view);
        imageView = findViewById(R.id.image_view);
    }

    // A null module is ignored, so any icon set earlier stays as it is.
    public void setModule(Module module) {
        if (module != null) {
            setIcon(module.getIconFa());
        }
    }

    // Null hides the icon view; any other string is passed to the icon-font helper, which renders
    // it into the text view.
    public void setIcon(String icon) {
        if (icon != null) {
            moduleIconTextView.setVisibility(VISIBLE);
            FontAwesomeHelper.getInstance(getContext()).setIconFa(moduleIconTextView, icon);
        } else {
            moduleIconTextView.setVisibility(GONE);
        }
    }

    // Resource id 0 means no icon and hides the view.
    public void setIcon(@StringRes int stringRes) {
        if (stringRes == 0) {
            moduleIconTextView.setVisibility(GONE);
        } else {
            moduleIconTextView.setVisibility(VISIBLE);
            moduleIconTextView.setText(stringRes);
        }
    }

    // Resource id 0 hides the image instead of clearing it.
    public void setImageResource(@DrawableRes int drawableRes) {
        if (drawableRes == 0) {
            imageView.setVisibility(GONE);
        } else {
            imageView.setImageResource(drawableRes);
            imageView.setVisibility(VISIBLE);
        }
    }

    // Unlike the CharSequence overload, this leaves visibility untouched, so a message hidden by
    // empty text stays hidden.
    public void setText(@StringRes int stringRes) {
        noResultsTextView.setText(stringRes);
    }

    public void setText(CharSequence text) {
        noResultsTextView.setText(text);

        // Null or empty text hides the message view rather than leaving an empty gap.
        if (TextUtils.isEmpty(text)) {
            noResultsTextView.setVisibility(GONE);
        } else {
            noResultsTextView.setVisibility(VISIBLE);
        }
    }

    public void setIconTypeface(Typeface tf) {
        moduleIconTextView.setTypeface(tf);
    }
}
