/*
 * Shows one team's page: its group, the last match played and the next upcoming match. newInstance
 * stores the team in the arguments, and onViewCreated reads it back, finds the views and fills
 * them through initLastResult and initNextMatch. Both paths format a date-and-location line with
 * setDateAndLocationTextForMatch and pass the match to an AllUnitedTeamMatchView. A click on the
 * root view or on the group widget opens the team's group detail page when the team has a group.
 */
package nl.alvinor.socie.module.overview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.TeamHelper;
import nl.alvinor.socie.model.AllUnitedTeam;
import nl.alvinor.socie.module.members.WidgetGroup;

import org.joda.time.DateTime;

/**
 * Fragment for viewing the details of an Allunited team
 */
public class AllUnitedTeamFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onViewCreated; null before that point.
     */
    private AllUnitedTeam team;

    private TextView lastDateTextView;
    private AllUnitedTeamMatchView lastTeamMatchView;

    private TextView nextDateTextView;
    private AllUnitedTeamMatchView nextTeamMatchView;

    public AllUnitedTeamFragment() {
        // Passing the layout id lets Fragment inflate the view itself, so there is no
        // onCreateView.
        super(R.layout.allunited_team_fragment);
    }

    public static AllUnitedTeamFragment newInstance(AllUnitedTeam team) {
        Bundle arguments = new Bundle();
        // The key must match the one read in onViewCreated.
        arguments.putSerializable("team", team);

        AllUnitedTeamFragment fragment = new AllUnitedTeamFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = requireArguments();
        // Reading from the arguments each time the view is created means a recreated fragment gets
        // its team back from the saved arguments.
        team = (AllUnitedTeam) args.getSerializable("team");

        // Clicks anywhere on the page take the same path as clicks on the group widget.
        view.setOnClickListener(this);

        WidgetGroup groupWidget = view.findViewById(R.id.group_widget);
        groupWidget.setGroup(team.appendedGroup);
        groupWidget.setOnClickListener(this);

        lastDateTextView = view.findViewById(R.id.last_date_text_view);
        lastTeamMatchView = view.findViewById(R.id.last_team_match_view);

        nextDateTextView = view.findViewById(R.id.next_date_text_view);
        nextTeamMatchView = view.findViewById(R.id.next_team_match_view);

        initLastResult();
        initNextMatch();
    }

    @Override
    public void onClick(View view) {
        // Without a group the click does nothing.
        if(team.appendedGroup != null) {
            Bundle args = new Bundle();
            args.putSerializable("group", team.appendedGroup);
            NavigationHelper.navigate(getContext(), R.id.detail_team_fragment, args);
        }
    }

    private void initLastResult() {
        // Whatever TeamHelper returns is passed on as is; a null match leaves the date text as
        // inflated and clears the match view.
        AllUnitedTeam.AllUnitedTeamMatch lastMatchPlayed = TeamHelper.getLastMatchPlayed(team);
        setDateAndLocationTextForMatch(lastMatchPlayed, lastDateTextView);
        lastTeamMatchView.setMatch(lastMatchPlayed);
    }

    private void initNextMatch() {
        AllUnitedTeam.AllUnitedTeamMatch firstUpcomingMatch = null;
        // A null or empty list gives a null match, which clears the next-match view.
        if(team.matchesUpcoming != null && !team.matchesUpcoming.isEmpty()) {
            firstUpcomingMatch = team.matchesUpcoming.get(0);
        }
        setDateAndLocationTextForMatch(firstUpcomingMatch, nextDateTextView);
        nextTeamMatchView.setMatch(firstUpcomingMatch);
    }

    /**
     * Joins the formatted date and the location with ", ", e.g. a date plus location "Sportpark"
     * gives "<date>, Sportpark"; with only one of them only that one is shown, with neither the
     * text becomes empty. A null match leaves the text view untouched.
     */
    private void setDateAndLocationTextForMatch(AllUnitedTeam.AllUnitedTeamMatch match, TextView textView) {
        if(match != null) {
            String dateString = null;
            if(match.beginDate != null) {
                DateTime dateTime = new DateTime(match.beginDate);
                dateString = DateHelper.formatDate(getContext(), dateTime, true);
            }

            StringBuilder dateAndLocationText = new StringBuilder();
            if(!TextUtils.isEmpty(dateString)) {
                dateAndLocationText.append(dateString);
            }

            if(!TextUtils.isEmpty(match.location)) {
                // The separator is only added when a date is already in the text.
                if(!TextUtils.isEmpty(dateAndLocationText)) {
                    dateAndLocationText.append(", ");
                }
                dateAndLocationText.append(match.location);
            }

            textView.setText(dateAndLocationText);
        }
    }
}
