/*
 * Builds a bottom sheet dialog that shows an optional title and subtitle, a list of options and a
 * close button that dismisses the sheet. The private constructor inflates the layout, looks up
 * each view once, wires the close button and the list, and opens the sheet fully expanded. The
 * public constructor uses the light theme, while darkTheme uses the dark theme and also recolors
 * the text, dividers and close button. Options reach the list through the shared adapter, and the
 * title and subtitle setters show or hide their views depending on whether the text is empty.
 */
package nl.alvinor.socie.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterBottomSheetGeneric;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class GenericBottomSheet extends BottomSheetDialog {

    /**
     * Created together with the dialog and attached to the list. setBottomSheetOptions and
     * darkTheme reach the list only through this adapter.
     */
    private final AdapterBottomSheetGeneric adapter = new AdapterBottomSheetGeneric();
    private final TextView titleText;
    private final TextView subtitleTextView;
    private final View titleDivider;
    private final View closeDivider;
    private final TextView closeButton;

    private GenericBottomSheet(Context context, @StyleRes int theme) {
        super(context, theme);

        setContentView(R.layout.generic_bottom_sheet);

        titleText = findViewById(R.id.title_text);
        subtitleTextView = findViewById(R.id.subtitle_text_view);
        titleDivider = findViewById(R.id.title_divider);
        closeDivider = findViewById(R.id.close_divider);
        closeButton = findViewById(R.id.close_button);
        // findViewById on a dialog returns null for ids the layout lacks, so the close button and
        // the list are only wired when they are present.
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        RecyclerView optionsRecyclerView = findViewById(R.id.options_recycler_view);
        if (optionsRecyclerView != null) {
            optionsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            SocieDividerDecoration dividerItemDecoration = new SocieDividerDecoration(getContext());
            // The dark theme gets a dark divider inset on both start and end by the spacing
            // dimension. The light theme keeps the decoration's own drawable.
            if (theme == R.style.Redesign2020_BottomSheetDialogTheme_Dark) {
                Drawable dividerDrawable = ContextCompat.getDrawable(context, R.drawable.divider_dark);
                int spacingStart = context.getResources().getDimensionPixelSize(R.dimen.spacing);
                int spacingEnd = spacingStart;
                dividerItemDecoration.setDrawable(new InsetDrawable(dividerDrawable, spacingStart, 0, spacingEnd, 0));
            }
            optionsRecyclerView.addItemDecoration(dividerItemDecoration);
            optionsRecyclerView.setAdapter(adapter);
        }

        // Skipping the collapsed state means a downward swipe from expanded hides the sheet
        // instead of stopping at a peek height.
        getBehavior().setSkipCollapsed(true);
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public GenericBottomSheet(Context context) {
        this(context, R.style.Redesign2020_BottomSheetDialogTheme);
    }

    /**
     * The theme is chosen at construction, and the recoloring happens afterwards, so these colors
     * replace the ones the layout set.
     */
    public static GenericBottomSheet darkTheme(Context context) {
        GenericBottomSheet bottomSheet = new GenericBottomSheet(context, R.style.Redesign2020_BottomSheetDialogTheme_Dark);
        bottomSheet.adapter.enableDarkTheme();
        int whiteColor = context.getResources().getColor(R.color.white);
        bottomSheet.titleText.setTextColor(whiteColor);

        // The same drawable instance is set as the background of both dividers.
        Drawable dividerDrawable = ContextCompat.getDrawable(context, R.drawable.divider_dark);
        bottomSheet.titleDivider.setBackground(dividerDrawable);
        bottomSheet.closeDivider.setBackground(dividerDrawable);

        Drawable bgDrawable = ContextCompat.getDrawable(context, R.drawable.bg_charcoal);
        bottomSheet.closeButton.setBackground(bgDrawable);
        bottomSheet.closeButton.setTextColor(whiteColor);

        return bottomSheet;
    }

    public void setBottomSheetOptions(List<BottomSheetOption> options) {
        adapter.setBottomSheetOptions(options);
    }

    public void setCloseButtonText(CharSequence text) {
        closeButton.setText(text);
    }

    public void setCloseButtonText(@StringRes int text) {
        closeButton.setText(text);
    }

    /**
     * Passes the title to the dialog's own setTitle, but the custom layout displays titleText, so
     * that view must be updated too. A null or empty title hides both the text and its divider.
     */
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (TextUtils.isEmpty(title)) { // no title
            titleText.setVisibility(View.GONE);
            titleDivider.setVisibility(View.GONE);
        } else { // title, have to set it again because we have a custom view
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
            titleDivider.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(@StringRes int titleId) {
        setTitle(getContext().getString(titleId));
    }

    public void setSubtitleText(@StringRes int stringResId) {
        setSubtitleText(getContext().getString(stringResId));
    }

    /**
     * Null or empty text hides the subtitle and centers the title. With a subtitle, the title
     * aligns to the start. Gravity only changes on API 17 and up.
     */
    public void setSubtitleText(@Nullable CharSequence text) {
        subtitleTextView.setText(text);
        if (TextUtils.isEmpty(text)) { // no subtitle
            subtitleTextView.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                titleText.setGravity(Gravity.CENTER);
            }
        } else { // subtitle
            subtitleTextView.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                titleText.setGravity(Gravity.START);
            }
        }
    }

    public void setTitleFont(Typeface typeface) {
        titleText.setTypeface(typeface);
    }

    /**
     * Does nothing below API 17, because View.setTextAlignment exists only from that level.
     */
    public void setTextAlignment(int alignment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            titleText.setTextAlignment(alignment);
            subtitleTextView.setTextAlignment(alignment);
        }
    }
}
