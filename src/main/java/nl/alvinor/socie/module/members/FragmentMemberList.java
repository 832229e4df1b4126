/*
 * Builds a members module's tabs from its preferences and passes them to the ViewPagerFragment
 * base class. onViewCreated reads the module from the arguments, sets the toolbar title to the
 * module's name, builds the pages and logs the screen. Pages are added in the order members,
 * groups, districts, circles, each with its title in a matching list; districts and circles are
 * considered only in church communities.
 */
package nl.alvinor.socie.module.members;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.ViewPagerFragment;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.nested.ModulePreferences;
import nl.alvinor.socie.util.UtilAnalytics;

public class FragmentMemberList extends ViewPagerFragment {

    private Module module;

    public FragmentMemberList() {
        // Required empty public constructor
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        module = (Module) requireArguments().getSerializable("module");
        // A missing module leaves the title unset, and initPages then returns before adding any
        // page.
        if (module != null) {
            setToolbarTitle(module.getName());
        }

        initPages();

        UtilAnalytics.logScreen(getContext(), "Members");
    }

    private void initPages() {
        if (module == null) {
            return;
        }

        ModulePreferences preferences = module.getPreferences();
        // Without preferences no pages are added and no tab mode is set.
        if (preferences == null) {
            return;
        }

        // Both collections grow together, one title per fragment, so each title names the page at
        // the same position.
        Collection<Fragment> fragments = new ArrayList<>();
        Collection<String> titles = new ArrayList<>();

        if (!preferences.isMembersHidden) {
            fragments.add(FragmentMemberships.newInstance(module.get_id()));

            String membersName = preferences.membersName;
            // Empty names fall back: the members tab uses the module's name and the other tabs use
            // a built-in string.
            titles.add(TextUtils.isEmpty(membersName) ? module.getName() : membersName);
        }

        if (!preferences.isGroupsHidden) {
            // The general groups page is created with DEFAULT, which FragmentGroups treats like
            // any category other than DISTRICT or CIRCLE.
            fragments.add(FragmentGroups.newInstance(module, "DEFAULT"));

            String groupsName = preferences.groupsName;
            titles.add(TextUtils.isEmpty(groupsName) ? getString(R.string.common_groups) : groupsName);
        }

        Community community = DataController.getInstance().getCommunity();
        // The CHURCH check ignores case; with no community the district and circle tabs are never
        // added.
        boolean isChurch = community != null && "CHURCH".equalsIgnoreCase(community.getAppType());

        if (isChurch) {

            if (!preferences.isDistrictsHidden) {
                fragments.add(FragmentGroups.newInstance(module, "DISTRICT"));

                String districtsName = preferences.districtsName;
                titles.add(TextUtils.isEmpty(districtsName) ? getString(R.string.members_districts) : districtsName);
            }

            if (!preferences.isCirclesHidden) {
                fragments.add(FragmentGroups.newInstance(module, "CIRCLE"));

                String circlesName = preferences.circlesName;
                titles.add(TextUtils.isEmpty(circlesName) ? getString(R.string.members_circles) : circlesName);
            }

        }

        setFragments(fragments, titles);

        TabLayout tabLayout = requireView().findViewById(R.id.tab_layout);
        // Fixed mode spreads the tabs across the full width instead of scrolling them; there can
        // be at most four.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

}
