/*
 * Shows a module's social media pages as swipeable tabs, one per page, each titled with the page
 * name. The module comes from the "module" argument. Each of its page ids is looked up in the
 * DataController and turned into a SocialMediaPageFragment, and the toolbar shows the module name.
 */
package nl.alvinor.socie.module.social_media;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.ViewPagerFragment;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.util.UtilAnalytics;

public class SocialMediaFragment extends ViewPagerFragment {

    private Module module;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be read before setupPages and initToolbar, which both use it.
        module = (Module) requireArguments().getSerializable("module");

        setupPages();
        initToolbar();

        UtilAnalytics.logScreen(getContext(), "Social Media", null, null);
    }

    private void setupPages() {
        Collection<Fragment> fragments = new ArrayList<>();
        Collection<String> fragmentTitles = new ArrayList<>();

        if (module.getPages() != null) {
            for (KeyId pageId : module.getPages()) {
                Page page = DataController.getInstance().getPage(pageId.get_id());
                // Ids with no known page are skipped, which keeps fragments and titles the same
                // length and in step.
                if (page != null) {
                    Fragment fragment = SocialMediaPageFragment.newInstance(page);

                    fragments.add(fragment);
                    fragmentTitles.add(page.getName());
                }
            }
        }

        // Runs even when there are no pages, passing two empty collections.
        setFragments(fragments, fragmentTitles);
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);

        if (module != null) {
            ToolbarHelper.init(toolbar, module.getName());
        } else {
            ToolbarHelper.init(toolbar);
        }
    }
}
