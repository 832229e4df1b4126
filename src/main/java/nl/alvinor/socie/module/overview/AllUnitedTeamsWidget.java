/*
 * Shows a widget response's teams in a swipeable pager with tabs, plus a show-all button that
 * opens the widget's module. The constructor inflates the layout, creates the pager adapter only
 * when the context's activity is a FragmentActivity, links the tabs to the pager and wires the
 * button. setWidget stores the response and updateView passes its teams to the adapter and shows
 * the tabs only for more than one team. The stored response is also read by the show-all click
 * listener.
 */
package nl.alvinor.socie.module.overview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.model.AllUnitedTeamsWidgetResponse;
import nl.alvinor.socie.util.Util;

/**
 * Widget for showing multiple {@link nl.alvinor.socie.model.AllUnitedTeam} instances in a {@link ViewPager2}
 */
public class AllUnitedTeamsWidget extends FrameLayout {

    private final TabLayout teamsTabLayout;
    private final ViewPager2 teamsViewPager;
    /**
     * Stays null when the activity is not a FragmentActivity; updateView then skips loading teams.
     */
    private AllUnitedTeamsAdapter teamsAdapter;

    private AllUnitedTeamsWidgetResponse widgetData;

    public AllUnitedTeamsWidget(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.allunited_teams_widget, this);

        teamsViewPager = findViewById(R.id.teams_view_pager);
        teamsTabLayout = findViewById(R.id.teams_tab_layout);

        // FragmentStateAdapter needs a FragmentActivity to host its fragments, so the activity is
        // looked up from the view's context.
        Activity activity = Util.getActivityByContext(getContext());
        if(activity instanceof FragmentActivity) {
            teamsAdapter = new AllUnitedTeamsAdapter((FragmentActivity)activity);
            teamsViewPager.setAdapter(teamsAdapter);
        }

        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(teamsTabLayout, teamsViewPager, new TeamsTabConfigurationStrategy());
        // Attaching keeps one tab per page in step with the adapter.
        tabLayoutMediator.attach();

        View showAllButton = findViewById(R.id.show_all_button);
        showAllButton.setOnClickListener(new OnShowAllClickListener());
    }

    /**
     * The response must not be null, since updateView reads its teams directly.
     */
    public void setWidget(AllUnitedTeamsWidgetResponse widgetData) {
        this.widgetData = widgetData;
        updateView();
    }

    private void updateView() {
        if(teamsAdapter != null && widgetData.teams != null) {
            teamsAdapter.setTeams(widgetData.teams);
        }

        // Only display tab layout if the user has more than 1 team
        if(widgetData.teams != null && widgetData.teams.length > 1) {
            teamsTabLayout.setVisibility(VISIBLE);
        } else {
            // Also reached when teams is null, so both one team and no team list hide the tabs.
            teamsTabLayout.setVisibility(GONE);
        }
    }

    private static class TeamsTabConfigurationStrategy implements TabLayoutMediator.TabConfigurationStrategy {
        /**
         * Tabs are created with no text or icon, one per page.
         */
        @Override
        public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
            // No implementation needed
        }
    }

    private class OnShowAllClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Modules can only be opened from a MainActivity; in any other activity the click does
            // nothing.
            Activity activity = Util.getActivityByContext(getContext());
            if(activity instanceof MainActivity) {
                ((MainActivity) activity).openModule(widgetData.module_id);
            }
        }
    }
}
