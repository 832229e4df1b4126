/*
 * Shows one match on a single line: home team, home score, a dash, away score and away team. The
 * constructor inflates the layout into this FrameLayout and caches the five text views. setMatch
 * stores the match and updateView redraws it: the user's team is coloured green by isHomeTeam, and
 * TeamHelper.hasTeamWon on the two scores decides which team name gets a medium typeface. A null
 * match clears all five texts.
 */
package nl.alvinor.socie.module.overview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.TeamHelper;
import nl.alvinor.socie.model.AllUnitedTeam;

/**
 * Widget that shows a match and it's score
 */
public class AllUnitedTeamMatchView extends FrameLayout {

    private final TextView homeTeamTextView;
    private final TextView homeScoreTextView;
    private final TextView teamDividerTextView;
    private final TextView awayScoreTextView;
    private final TextView awayTeamTextView;

    /**
     * The match last given to setMatch; updateView draws from it.
     */
    private AllUnitedTeam.AllUnitedTeamMatch match;

    public AllUnitedTeamMatchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the layout's views to this FrameLayout, so
        // findViewById below finds them.
        inflate(context, R.layout.allunited_team_match_widget, this);

        homeTeamTextView = findViewById(R.id.home_team_text_view);
        homeScoreTextView = findViewById(R.id.home_score_text_view);
        teamDividerTextView = findViewById(R.id.team_divider_text_view);
        awayScoreTextView = findViewById(R.id.away_score_text_view);
        awayTeamTextView = findViewById(R.id.away_team_text_view);
    }

    public void setMatch(AllUnitedTeam.AllUnitedTeamMatch match) {
        this.match = match;
        updateView();
    }

    private void updateView() {
        if(match != null) {
            homeTeamTextView.setText(match.homeTeam);
            homeScoreTextView.setText(match.homeScore);
            // The dash is set here rather than fixed in the layout so the null branch can clear it
            // along with the rest.
            teamDividerTextView.setText("-");
            awayScoreTextView.setText(match.awayScore);
            awayTeamTextView.setText(match.awayTeam);

            // Colours are looked up on each update from the view's current context.
            int green = ContextCompat.getColor(getContext(), R.color.txtGreen);
            int primary = ContextCompat.getColor(getContext(), R.color.txtPrimary);

            // Color the user's team green
            if(match.isHomeTeam) {
                // Both names are set in each branch so a view given a new match does not keep the
                // other name's old colour.
                homeTeamTextView.setTextColor(green);
                awayTeamTextView.setTextColor(primary);
            } else {
                homeTeamTextView.setTextColor(primary);
                awayTeamTextView.setTextColor(green);
            }

            // Make the team that won bold
            Typeface beforeBold = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            if (TeamHelper.hasTeamWon(match.homeScore, match.awayScore)) {
                homeTeamTextView.setTypeface(beforeBold);
                awayTeamTextView.setTypeface(Typeface.DEFAULT);
            } else {
                homeTeamTextView.setTypeface(Typeface.DEFAULT);
                awayTeamTextView.setTypeface(beforeBold);
            }
        } else {
            // Only the texts are cleared; colours and typefaces keep their last values but have
            // nothing to show.
            homeTeamTextView.setText(null);
            homeScoreTextView.setText(null);
            teamDividerTextView.setText(null);
            awayScoreTextView.setText(null);
            awayTeamTextView.setText(null);
        }
    }
}
