/*
 * Shows a summary of one team match, read from the shared DataController's temporary match rather
 * than from the dialog's arguments, so a caller must set that match before showing the dialog. The
 * arguments only choose whether the activity code appears, whether the match is shown as upcoming
 * (time) or played (scores), and which serialized group the team button opens. onCreateDialog
 * fills each view from the match and hides any view whose field is null, while hasTeamWon decides
 * which score line is bold. One button opens a prefilled calendar editor and the other navigates
 * to the team detail screen.
 */
package nl.alvinor.socie.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Date;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.AllUnitedTeam;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.util.UtilAnalytics;

public class DialogTeamMatch extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_match, null);

        Bundle args = getArguments();
        // The activity label is hidden unless asked for, and a missing isUpcoming flag defaults to
        // the upcoming layout, which shows the time instead of scores.
        final boolean showActivityType = args.getBoolean("showActivityType", false);
        final boolean isUpcoming = args.getBoolean("isUpcoming", true);

        // With no match there is nothing to show, so the fragment dismisses itself without risking
        // a state-loss exception and still returns the framework's default dialog instead of null.
        final AllUnitedTeam.AllUnitedTeamMatch match = DataController.getInstance().getTmpMatch();
        if(match == null){
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }

        TextView tvDate = view.findViewById(R.id.tvDate);
        TextView tvActivity = view.findViewById(R.id.tvActivity);
        TextView tvCanceled = view.findViewById(R.id.tvCanceled);
        TextView tvLocation = view.findViewById(R.id.tvLocation);
        TextView tvTime = view.findViewById(R.id.tvTime);
        LinearLayout llScore = view.findViewById(R.id.llScore);
        TextView tvScore1 = view.findViewById(R.id.tvScore1);
        TextView tvScore2 = view.findViewById(R.id.tvScore2);
        final TextView tvTeam1 = view.findViewById(R.id.tvTeam1);
        final TextView tvTeam2 = view.findViewById(R.id.tvTeam2);
        TextView tvEventCode = view.findViewById(R.id.tvEventCode);
        TextView tvLockerRoom = view.findViewById(R.id.tvLockerRoom);
        TextView tvLockerRoomHome = view.findViewById(R.id.tvLockerRoomHome);
        TextView tvLockerRoomAway = view.findViewById(R.id.tvLockerRoomAway);
        TextView tvInfoText1 = view.findViewById(R.id.tvInfoText1);
        TextView tvInfoText2 = view.findViewById(R.id.tvInfoText2);
        TextView tvInfoText3 = view.findViewById(R.id.tvInfoText3);
        final TextView btnTeam = view.findViewById(R.id.btnTeam);
        final TextView btnSave = view.findViewById(R.id.btnSave);

        tvDate.setText(DateHelper.getDateNoTime(getActivity(), match.beginDate));

        if(showActivityType && match.activityCode != null){
            tvActivity.setText(match.activityCode);
            tvActivity.setVisibility(View.VISIBLE);
        } else {
            tvActivity.setVisibility(View.GONE);
        }

        if(match.isCanceled){
            tvCanceled.setVisibility(View.VISIBLE);
        } else {
            tvCanceled.setVisibility(View.GONE);
        }

        if(match.location != null){
            tvLocation.setText(match.location);
            tvLocation.setVisibility(View.VISIBLE);
        } else {
            tvLocation.setVisibility(View.GONE);
        }

        tvTeam1.setText(match.homeTeam);
        tvTeam2.setText(match.awayTeam);
        // Both team names are reset to the primary colour first, so the highlight applied further
        // down is the only colour change.
        tvTeam1.setTextColor(getResources().getColor(R.color.txtPrimary));
        tvTeam2.setTextColor(getResources().getColor(R.color.txtPrimary));

        // Upcoming matches show the start time, or the TBA text when no time is announced; played
        // matches show the score row instead.
        if(isUpcoming){

            tvTime.setVisibility(View.VISIBLE);
            llScore.setVisibility(View.GONE);

            if(match.isTimeAnnounced) {
                tvTime.setText(DateHelper.getTimeOfDate(match.beginDate));
            } else {
                tvTime.setText(R.string.teams_tba);
            }

        } else {

            tvTime.setVisibility(View.GONE);
            llScore.setVisibility(View.VISIBLE);

            // The scores start from the same base colour as the team names, so the highlight below
            // treats a name and its score alike.
            tvScore1.setTextColor(getResources().getColor(R.color.txtPrimary));
            tvScore2.setTextColor(getResources().getColor(R.color.txtPrimary));

            tvTeam1.setText(match.homeTeam);
            tvScore1.setText(match.homeScore);
            // A side is bold only when its score is strictly higher: "3" against "1" bolds the
            // home line, "2" against "2" bolds neither, and a non-numeric score bolds neither.
            if (hasTeamWon(match.homeScore, match.awayScore)) {
                tvTeam1.setTypeface(null, Typeface.BOLD);
                tvScore1.setTypeface(null, Typeface.BOLD);
            } else {
                tvTeam1.setTypeface(null, Typeface.NORMAL);
                tvScore1.setTypeface(null, Typeface.NORMAL);
            }

            tvTeam2.setText(match.awayTeam);
            tvScore2.setText(match.awayScore);
            if (hasTeamWon(match.awayScore, match.homeScore)) {
                tvTeam2.setTypeface(null, Typeface.BOLD);
                tvScore2.setTypeface(null, Typeface.BOLD);
            } else {
                tvTeam2.setTypeface(null, Typeface.NORMAL);
                tvScore2.setTypeface(null, Typeface.NORMAL);
            }
        }

        // This is false only when the user follows both sides, and then neither side is
        // highlighted. Otherwise the side the user belongs to turns green. In the upcoming layout
        // the score views are hidden but are still recoloured.
        if(!match.isHomeTeam || (!match.isAwayTeam)) {
            // if user has teams for both sides only set the default color of both teams
            if (match.isHomeTeam) {
                tvTeam1.setTextColor(getResources().getColor(R.color.btnPrimaryGreen));
                tvScore1.setTextColor(getResources().getColor(R.color.btnPrimaryGreen));
            } else if (match.isAwayTeam) {
                tvTeam2.setTextColor(getResources().getColor(R.color.btnPrimaryGreen));
                tvScore2.setTextColor(getResources().getColor(R.color.btnPrimaryGreen));
            }
        }

        if(match.eventCode != null){
            tvEventCode.setText(match.eventCode);
            tvEventCode.setVisibility(View.VISIBLE);
        } else {
            tvEventCode.setVisibility(View.GONE);
        }

        // The locker room header appears when at least one room is known, and each home or away
        // row is shown or hidden on its own.
        if(match.lockerRoomHome != null || match.lockerRoomAway != null) {
            tvLockerRoom.setVisibility(View.VISIBLE);
        } else {
            tvLockerRoom.setVisibility(View.GONE);
        }
        if(match.lockerRoomHome != null) {
            tvLockerRoomHome.setText(getString(R.string.teams_home, match.lockerRoomHome));
            tvLockerRoomHome.setVisibility(View.VISIBLE);
        } else {
            tvLockerRoomHome.setVisibility(View.GONE);
        }
        if(match.lockerRoomAway != null) {
            tvLockerRoomAway.setText(getString(R.string.teams_away, match.lockerRoomAway));
            tvLockerRoomAway.setVisibility(View.VISIBLE);
        } else {
            tvLockerRoomAway.setVisibility(View.GONE);
        }

        if(match.infoText1 != null){
            tvInfoText1.setText(match.infoText1);
            tvInfoText1.setVisibility(View.VISIBLE);
        } else {
            tvInfoText1.setVisibility(View.GONE);
        }
        if(match.infoText2 != null){
            tvInfoText2.setText(match.infoText2);
            tvInfoText2.setVisibility(View.VISIBLE);
        } else {
            tvInfoText2.setVisibility(View.GONE);
        }
        if(match.infoText3 != null){
            tvInfoText3.setText(match.infoText3);
            tvInfoText3.setVisibility(View.VISIBLE);
        } else {
            tvInfoText3.setVisibility(View.GONE);
        }

        // Saving is offered only when the start lies in the future and on a later calendar day, so
        // a match later today gets no save button.
        if(match.beginDate != null && match.beginDate.after(new Date()) && !DateHelper.onSameDay(new Date(), match.beginDate)) {
            btnSave.setVisibility(View.VISIBLE);
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_EDIT with the calendar event MIME type asks a calendar app to open a
                    // prefilled event editor, titled "home - away" and starting at the match time
                    // in epoch milliseconds, with no end time set.
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra(CalendarContract.Events.TITLE, match.homeTeam + " - " + match.awayTeam);
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, match.beginDate.getTime());

                    // startActivity throws when no app handles the intent; the error is reported
                    // to Crashlytics, and the analytics event is logged only when the editor
                    // opened.
                    try {
                        startActivity(intent);
                        UtilAnalytics.logEvent(getActivity(), "Calendar Item Saved");
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
        } else {
            btnSave.setVisibility(View.GONE);
        }

        // The team button needs both a group argument and the "user" role; otherwise it is hidden.
        final AppendedGroup team = (AppendedGroup) requireArguments().getSerializable("group");
        if(team != null && SocieAuthHandler.getInstance().hasRole("user")) {
            btnTeam.setVisibility(View.VISIBLE);
            btnTeam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new bundle hands the same group to the team detail destination, and the
                    // dialog closes after navigating so it does not remain on top of the new
                    // screen.
                    Bundle args = new Bundle();
                    args.putSerializable("group", team);
                    NavigationHelper.navigate(getContext(), R.id.detail_team_fragment, args);
                    dismiss();
                }
            });
        } else {
            btnTeam.setVisibility(View.GONE);
        }

        // The inflated layout is the dialog's whole content, styled with the app's dialog theme,
        // with no builder title or buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SocieDialog);
        builder.setView(view);

        return builder.create();
    }

    /**
     * Both scores are parsed as integers. A null or non-numeric score makes parseInt throw, which
     * is reported to Crashlytics and treated as not won.
     */
    private boolean hasTeamWon(String score, String opponentScore) {
        try {
            int scoreInt = Integer.parseInt(score);
            int opponentScoreInt = Integer.parseInt(opponentScore);
            return scoreInt > opponentScoreInt;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }


}
