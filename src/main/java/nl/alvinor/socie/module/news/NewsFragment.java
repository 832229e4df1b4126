/*
 * The top-level screen of a news module. It reads the serialized Module from the arguments, builds
 * one NewsPageFragment tab for each page id that DataController can resolve, and passes the tabs
 * and their titles to the base ViewPagerFragment. It also sets up the toolbar, which holds a menu
 * item that leads to the notification settings. setupPages reads module without a null check, so
 * the "module" argument must be present.
 */
package nl.alvinor.socie.module.news;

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
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.util.UtilAnalytics;

public class NewsFragment extends ViewPagerFragment {

    /**
     * Set in onViewCreated before setupPages and initToolbar run, since both read it.
     */
    private Module module;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        module = (Module) requireArguments().getSerializable("module");

        setupPages();
        initToolbar();

        UtilAnalytics.logScreen(getContext(),"News", null, null);
    }

    private void setupPages() {
        Collection<Fragment> pageFragments = new ArrayList<>();
        Collection<String> pageNames = new ArrayList<>();

        // A null or empty page list gives setFragments two empty collections, so the pager has no
        // tabs.
        if (module.getPages() != null && !module.getPages().isEmpty()) {
            for (KeyId keyId : module.getPages()) {
                Page page = DataController.getInstance().getPage(keyId.get_id());
                // Page ids that DataController cannot resolve are skipped in both collections.
                // This keeps each tab name at the same index as its fragment.
                if (page != null) {
                    pageFragments.add(NewsPageFragment.newInstance(page));
                    pageNames.add(page.getName());
                }
            }
        }

        setFragments(pageFragments, pageNames);
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);

        // The menu must be inflated here so that findItem below can find the notifications item.
        toolbar.inflateMenu(R.menu.notifications_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_notifications_settings) {
                    NavigationHelper.navigate(getContext(), R.id.notification_settings_fragment);
                    return true;
                }
                // Returning false leaves other menu items unhandled by this listener.
                return false;
            }
        });

        // Runs after the menu and listener are set up. The title is set afterwards, only when a
        // module exists.
        ToolbarHelper.init(toolbar);

        if (module != null) {
            toolbar.setTitle(module.getName());

            // The notifications item is shown only for module types that ModuleHelper says can be
            // followed, and hidden otherwise.
            boolean showMenu = ModuleHelper.canFollowModuleType(module.getType());

            toolbar.getMenu().findItem(R.id.action_notifications_settings).setVisible(showMenu);
        }
    }

}
