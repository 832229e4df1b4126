/*
 * Top-level documents screen that turns each page of a module into a tab holding a
 * DocumentsPageFragment. The module arrives as a serialized argument, and its page ids are
 * resolved through DataController. The toolbar carries a notification-settings action that is
 * visible only for module types that can be followed.
 */
package nl.alvinor.socie.module.documents;

import android.os.Bundle;
import android.view.MenuItem;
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
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.util.UtilAnalytics;

public class DocumentsFragment extends ViewPagerFragment {

    private nl.alvinor.socie.model.Module module;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setupPages and initToolbar both depend on this value, so it must be read before they
        // run.
        module = (nl.alvinor.socie.model.Module) requireArguments().getSerializable("module");

        setupPages();
        initToolbar();

        UtilAnalytics.logScreen(getContext(), "Documents", null, null);
    }

    private void setupPages() {
        final Collection<Fragment> fragments = new ArrayList<>();
        final Collection<String> titles = new ArrayList<>();

        // A module without pages yields empty lists, which are still passed to setFragments.
        if (module.getPages() != null && !module.getPages().isEmpty()) {
            for (KeyId pageKeyId : module.getPages()) {
                Page page = DataController.getInstance().getPage(pageKeyId.get_id());
                // Page ids that DataController cannot resolve are skipped. Fragments and titles
                // are added together so their positions stay aligned.
                if (page != null) {
                    fragments.add(DocumentsPageFragment.newInstance(page));
                    titles.add(page.getName());
                }
            }
        }

        setFragments(fragments, titles);
    }

    private void initToolbar() {
        final Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        // The menu is inflated before the click listener is attached and before its item
        // visibility is set below.
        toolbar.inflateMenu(R.menu.notifications_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_notifications_settings) {
                    NavigationHelper.navigate(getContext(), R.id.notification_settings_fragment);
                    return true;
                }

                // Any other menu item is left unhandled.
                return false;
            }
        });

        ToolbarHelper.init(toolbar);

        if (module != null) {
            toolbar.setTitle(module.getName());

            // Followability depends only on the module type; when it is false, the settings action
            // is hidden.
            boolean canFollowModuleType = ModuleHelper.canFollowModuleType(module.getType());
            toolbar.getMenu()
                    .findItem(R.id.action_notifications_settings)
                    .setVisible(canFollowModuleType);
        }
    }
}
