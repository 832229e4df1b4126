/*
 * Hosts a pager of seven court pages, one per day starting today. Each page is a
 * TennisCourtsFragment given the module and its date, with the capitalised weekday name as its
 * title. The module comes from the fragment arguments. When the fragment becomes the primary
 * navigation fragment again and DataController reports the module id as flagged, every page is
 * rebuilt.
 */
package nl.alvinor.socie.module.allunited.courts;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.ViewPagerFragment;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.module.allunited.courts.tennis_courts.TennisCourtsFragment;
import nl.alvinor.socie.util.UtilAnalytics;

import org.joda.time.LocalDate;

public class CourtsOverviewFragment extends ViewPagerFragment {

    private Module module;

    public CourtsOverviewFragment() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setUserInputEnabled(false);

        if (getArguments() != null) {
            // Without arguments, module stays null: the toolbar gets no title and every page
            // receives a null module.
            this.module = (Module) getArguments().getSerializable("module");
        }

        initToolbar();
        initDatesView();

        UtilAnalytics.logScreen(getContext(), "Tennis Courts Overview");
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);

        // A rebuild needs an existing view; removeObjectIdToUpdate is only called once the
        // fragment is primary, has a view and has a module.
        if (isPrimaryNavigationFragment && getView() != null) {
            if (module != null && DataController.getInstance().removeObjectIdToUpdate(module.get_id())) {
                initDatesView();
            }
        }
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar);

        if (module != null) {
            String moduleName = module.getName();
            toolbar.setTitle(moduleName);
        }
    }

    private void initDatesView() {
        Collection<Fragment> fragments = new ArrayList<>();
        Collection<String> titles = new ArrayList<>();
        // Dates are recomputed on each rebuild, so a rebuild after midnight shifts the whole week
        // forward by one day.
        LocalDate currentDate = LocalDate.now();

        // i runs from 0 to 6, so if today is a Monday the pages cover Monday through the following
        // Sunday, both inclusive.
        for (int i = 0; i < 7; i++) {
            LocalDate date = currentDate.plusDays(i);

            Bundle args = new Bundle();
            args.putSerializable("module", module);
            args.putSerializable("date", date);

            TennisCourtsFragment fragment = new TennisCourtsFragment();
            fragment.setArguments(args);

            String title = String.valueOf(StringHelper.capitalize(DateHelper.getDayOfWeek(getContext(), date)));

            fragments.add(fragment);
            titles.add(title);
        }

        setFragments(fragments, titles);
    }
}
