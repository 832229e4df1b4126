/*
 * Clickable info row, built on IconTextView, that sums up a module's about text and navigates to
 * the moments_about_fragment destination when tapped. setModule stores the module and rebuilds the
 * title and description. When a modified date exists, the description starts with an italic
 * last-modified line and then the about description. Every update with a module set also writes
 * the current time into the default shared preferences under a key per module id. A click passes
 * the module in a Bundle under "module", the key MomentsAboutFragment reads.
 */
package nl.alvinor.socie.module.sharemoment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.widget.IconTextView;

import org.joda.time.DateTime;

public class MomentsAboutView extends IconTextView implements View.OnClickListener {

    private Module module;

    public MomentsAboutView(Context context) {
        this(context, null);
    }

    public MomentsAboutView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);

        this.setBackgroundResource(R.drawable.white_selector_background);
        this.setOnClickListener(this);
        this.setPadding(spacing, spacing, spacing, spacing);
        this.setIconBackgroundResource(R.drawable.btn_secondary_gray_oval);
        this.setIconText(R.string.fa_info_circle);
        this.setIconTextColor(getResources().getColor(R.color.txtBlue));
        // Three description lines by default. updateView raises this to four when it puts a date
        // line before the description.
        this.setDescriptionMaxLines(3);
    }

    public void setModule(Module module) {
        this.module = module;
        updateView();
    }

    private void updateView() {

        if (module != null && module.about != null) {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder("");

            if (module.about.modified != null) {
                // The extra line makes room for the prepended date line, so the description itself
                // still gets three lines.
                this.setDescriptionMaxLines(4);

                stringBuilder.append(getResources().getString(R.string.common_last_modified))
                        .append(": ").append(DateHelper.formatDate(getContext(), module.about.modified, true))
                        .append("\n");
                // The span runs from 0 to the current length, which covers only the date line. The
                // description appended after it stays regular.
                stringBuilder.setSpan(new StyleSpan(Typeface.ITALIC), 0, stringBuilder.length(), 0);
            } else {
                this.setDescriptionMaxLines(3);
            }

            if (module.about.description != null) {
                // With a null description, the text is only the date line, or empty when there is
                // no date either.
                stringBuilder.append(module.about.description);
            }

            this.setTitleMaxLines(2);
            this.setTitleText(module.about.title);
            this.setLinkifiedDescriptionText(stringBuilder, true);
        } else {
            // Clears both texts so a view reused for a module without about data shows nothing
            // from before.
            this.setTitleText(null);
            this.setDescriptionText(null);
        }
        if (module != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The key is the prefix joined directly to the id, e.g. id "abc" gives
            // "MODULE_ABOUT_TEXT_VIEWED_MILLIS" + "abc". It is written even when module.about is
            // null, and apply() saves it in the background.
            editor.putLong("MODULE_ABOUT_TEXT_VIEWED_MILLIS" + module.get_id(), DateTime.now().getMillis());
            editor.apply();
        }
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        // If setModule was never called, a null module is put in the bundle.
        bundle.putSerializable("module", module);
        NavigationHelper.navigate(getContext(), R.id.moments_about_fragment, bundle);
    }

}
