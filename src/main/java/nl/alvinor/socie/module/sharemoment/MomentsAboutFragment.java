/*
 * Full-screen page that shows a module's about info: a title, a last-modified line and a linkified
 * description. The Module comes from the serializable "module" argument, and the toolbar is titled
 * with the module name. An empty title or description hides its view. The last-modified view is
 * only filled and made visible when a date exists. The screen view is logged to analytics each
 * time the view is created.
 */
package nl.alvinor.socie.module.sharemoment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.util.UtilAnalytics;

public class MomentsAboutFragment extends Fragment {

    private Module module;

    public MomentsAboutFragment() {
        super(R.layout.moments_about_fragment);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments, module stays null, so the toolbar keeps no title and none of the
        // about views are touched.
        if (getArguments() != null) {
            module = (Module) getArguments().getSerializable("module");
        }

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar);

        if (module != null) {
            toolbar.setTitle(module.getName());
        }

        // Add about view
        if (module != null && module.about != null) {
            TextView titleTextView = view.findViewById(R.id.title_text_view);
            // TextUtils.isEmpty treats null and "" alike, so either one hides the title.
            if (TextUtils.isEmpty(module.about.title)) {
                // Hide title text view
                titleTextView.setVisibility(View.GONE);
            } else {
                // Set title text view
                titleTextView.setText(module.about.title);
            }
            if (module.about.modified != null) {
                // Builds text such as "<last-modified label>: <formatted date>", passing true as
                // DateHelper's third argument.
                StringBuilder stringBuilder = new StringBuilder(getResources().getString(R.string.common_last_modified));
                stringBuilder.append(": ").append(DateHelper.formatDate(getContext(), module.about.modified, true));
                TextView lastModifiedTextView = view.findViewById(R.id.last_modified_text_view);
                lastModifiedTextView.setText(stringBuilder);
                lastModifiedTextView.setVisibility(View.VISIBLE);
            }
            TextView descriptionTextView = view.findViewById(R.id.description_text_view);
            // Like the title, a null or empty description hides the view instead of showing blank
            // text.
            if (TextUtils.isEmpty(module.about.description)) {
                // Hide description view
                descriptionTextView.setVisibility(View.GONE);
            } else {
                // Set description text
                TextViewHelper.setLinkifiedText(descriptionTextView, module.about.description, true);
            }
        }

        // Logged whether or not the module or its about data was present.
        UtilAnalytics.logScreen(getContext(), "MOMENTS_ABOUT");
    }

}
