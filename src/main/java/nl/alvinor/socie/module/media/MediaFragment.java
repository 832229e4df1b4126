/*
 * Shows one tab per page of a module, each tab a PageFragment, with a toolbar to add an album to
 * the current page or open notification settings. Pages are looked up by the module id from the
 * arguments through DataController. The pages list is kept in the same order as the fragments, so
 * getCurrentPageId can index it with the pager's current item. When the fragment becomes primary
 * again and DataController holds a pending update for this module id, the tabs are rebuilt.
 */
package nl.alvinor.socie.module.media;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.ViewPagerFragment;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.util.UtilAnalytics;

public final class MediaFragment extends ViewPagerFragment {

    /**
     * Parallel to the fragments passed to setFragments: entry i is the page shown in tab i.
     */
    private final List<Page> pages = new ArrayList<>();

    private String moduleId;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        moduleId = requireArguments().getString("module_id");

        setupPages();
        initToolbar();

        UtilAnalytics.logScreen(getContext(), "Media Albums", null, null);
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);

        // removeObjectIdToUpdate comes last, so the flag is consumed only when a context exists
        // and the fragment is primary. Otherwise, short-circuiting leaves the flag for a later
        // call.
        if (getContext() != null && isPrimaryNavigationFragment && DataController.getInstance().removeObjectIdToUpdate(moduleId)) {
            setupPages();
        }
    }

    /**
     * This throws when pages is empty, for example when none of the module's pages are found in
     * DataController.
     */
    public String getCurrentPageId() {
        return pages.get(getCurrentItem()).get_id();
    }

    private void setupPages() {
        // Cleared first so repeated calls rebuild the list instead of appending to it.
        pages.clear();
        Collection<Fragment> fragments = new ArrayList<>();
        Collection<String> pageNames = new ArrayList<>();

        nl.alvinor.socie.model.Module module = DataController.getInstance().getModule(moduleId);
        if (module != null && module.getPages() != null) {
            // Pages missing from DataController are skipped, which can shift tab indexes away from
            // the module's page order, but pages, fragments and names stay aligned.
            for (KeyId keyId : module.getPages()) {
                Page page = DataController.getInstance().getPage(keyId.get_id());
                if (page != null) {
                    pages.add(page);
                    fragments.add(new PageFragment(moduleId, page.get_id()));
                    pageNames.add(page.getName());
                }
            }
        }

        setFragments(fragments, pageNames);
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.media_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_album_add) {
                    String currentPageId = getCurrentPageId();
                    // Opens the new-album sheet for the page of the tab currently shown.
                    NewAlbumFragment.newInstance(moduleId, currentPageId).show(getChildFragmentManager(), "NEW_ALBUM");
                    return true;
                } else if (menuItem.getItemId() == R.id.action_notifications_settings) {
                    NavigationHelper.navigate(getContext(), R.id.notification_settings_fragment);
                    return true;
                }
                return false;
            }
        });
        ToolbarHelper.init(toolbar);

        nl.alvinor.socie.model.Module module = DataController.getInstance().getModule(moduleId);
        if (module != null) {
            toolbar.setTitle(module.getName());
            // The notification item's visibility changes only when the module is found; otherwise
            // it keeps its menu default.
            boolean canFollowModule = ModuleHelper.canFollowModuleType(module.getType());
            toolbar.getMenu().findItem(R.id.action_notifications_settings).setVisible(canFollowModule);
        }

        // Adding is hidden unless the module, its preferences and canAddAlbums are all present.
        boolean canAddAlbums = module != null && module.getPreferences() != null && module.getPreferences().canAddAlbums;
        toolbar.getMenu().findItem(R.id.action_album_add).setVisible(canAddAlbums);
    }

}
