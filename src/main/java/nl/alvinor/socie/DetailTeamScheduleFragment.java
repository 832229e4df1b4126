/*
 * Lists a team's upcoming matches in date order and opens a match dialog on tap, while a header
 * shows the date of the topmost visible match. onViewCreated reads the group and team name from
 * the arguments and wires the toolbar, click and scroll listeners, or navigates up when no group
 * was given. onResume looks up the team in DataController by the group's id, copies and sorts its
 * upcoming matches and sets the adapter. The click and scroll listeners index into that same
 * sorted list, so its order must match the adapter's.
 */
package nl.alvinor.socie;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.adapter.AdapterTeamMatch;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.dialog.DialogTeamMatch;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.AllUnitedTeam;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.util.UtilAnalytics;

public class DetailTeamScheduleFragment extends Fragment {
    private ListView listView;
    private TextView tvHeader;

    private AppendedGroup group;
    /**
     * Sorted copy of the team's upcoming matches; it stays null until onResume finds the team.
     */
    private List<AllUnitedTeam.AllUnitedTeamMatch> matches;
    private String teamName;

    public DetailTeamScheduleFragment() {
        // Reuses the team results layout.
        super(R.layout.activity_detail_team_results);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get group
        if (requireArguments().getSerializable("group") != null)
            group = (AppendedGroup) requireArguments().getSerializable("group");

        // Without a group the fragment leaves right away, and onResume then returns early.
        if (group != null) {
            teamName = requireArguments().getString("teamName");

            // Init toolbar
            ToolbarHelper.init((Toolbar) view.findViewById(R.id.toolbar), getString(R.string.teams_schedule));

            view.findViewById(R.id.rlHeader).setVisibility(View.VISIBLE);
            tvHeader = view.findViewById(R.id.tvHeader);

            listView = view.findViewById(R.id.listView);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The list has no header views, so the position is also the index in matches.
                    onMatchClicked(matches.get(position));
                }
            });
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Set header date
                    if (matches == null || matches.size() <= firstVisibleItem || matches.get(firstVisibleItem) == null)
                        return;

                    // The guards above skip scrolls that happen before the matches are loaded or
                    // past the end of the list; with the third match at the top, the header shows
                    // that match's date without a time.
                    Date beginDate = matches.get(firstVisibleItem).beginDate;
                    tvHeader.setText(DateHelper.getDateNoTime(getContext(), beginDate));
                }
            });

            UtilAnalytics.logScreen(getContext(), "Team Schedule", "group_id", group._id);
        } else {
            NavigationHelper.navigateUp(getContext());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (group == null) {
            return;
        }

        // Load matches
        AllUnitedTeam mTeam = DataController.getInstance().getAllUnitedTeam(group._id);

        if (mTeam != null && mTeam.matchesUpcoming != null) {
            // Copied so that sorting leaves the team's own list in DataController untouched.
            matches = new ArrayList<>(mTeam.matchesUpcoming);

            //Sort matches on beginDate, first match first
            Comparator<AllUnitedTeam.AllUnitedTeamMatch> comparator = new Comparator<AllUnitedTeam.AllUnitedTeamMatch>() {
                public int compare(AllUnitedTeam.AllUnitedTeamMatch left, AllUnitedTeam.AllUnitedTeamMatch right) {
                    // Every match needs a beginDate for this comparison.
                    return left.beginDate.compareTo(right.beginDate);
                }
            };
            Collections.sort(matches, comparator);

            // A new adapter is built on each resume, so data updated in DataController shows up
            // after returning to this screen.
            listView.setAdapter(new AdapterTeamMatch(getContext(), matches, true, teamName));
        }
    }

    private void onMatchClicked(AllUnitedTeam.AllUnitedTeamMatch match) {
        // The match is not put in the dialog's bundle, so it is handed over through DataController
        // and must be set before show.
        DataController.getInstance().setTmpMatch(match);

        DialogTeamMatch dialog = new DialogTeamMatch();
        Bundle bundle = new Bundle();
        bundle.putBoolean("showActivityType", false);
        bundle.putBoolean("isUpcoming", true);
        bundle.putSerializable("group", group);
        dialog.setArguments(bundle);
        dialog.show(getChildFragmentManager(), "DialogMatch");
    }
}
