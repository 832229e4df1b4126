/*
 * Shows filter options for the match lists. Every checkbox and radio change is written at once to
 * the default shared preferences, under keys that end in the current membership id, so each member
 * keeps separate filters. Each setting defaults to true. Activity type boxes are built only when
 * there is more than one type. Dismissing the dialog tells the fragments given to setListeners to
 * update their lists.
 */
package nl.alvinor.socie.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.FragmentMatches;
import nl.alvinor.socie.model.nested.FavoriteTeam;

public class DialogTeamMatchFilter extends DialogFragment {
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_match_filter, null);

        // Assigned here before any listener below reads it; the field is declared near the end of
        // the class.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final String membership_id = DataController.getInstance().getMeMembership().get_id();

        List<String> activityTypes = DataController.getInstance().getActivityTypes();

        // With one activity type or none, this section keeps whatever visibility the layout
        // defines.
        if (activityTypes.size() > 1) {

            LinearLayout llActivities = (LinearLayout) view.findViewById(R.id.llActivities);
            llActivities.setVisibility(View.VISIBLE);

            // Clears the container before adding one checkbox per activity type.
            llActivities.removeAllViews();
            // RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so the LinearLayout
            // accepts it.
            LayoutParams layoutParams = new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            for (String activityType : activityTypes) {
                final CheckBox cbActivityType = new CheckBox(getActivity());
                // The tag carries the type, so the listener can rebuild the key. For example, type
                // "Tennis" with membership "m1" gives "matchesActivity_Tennis_m1".
                cbActivityType.setTag(activityType);
                cbActivityType.setText(activityType);
                cbActivityType.setChecked(prefs.getBoolean("matchesActivity_" + activityType + "_" + membership_id, true));
                cbActivityType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Editor editor = prefs.edit();
                        editor.putBoolean("matchesActivity_" + buttonView.getTag() + "_" + membership_id, isChecked);
                        // apply writes in the background, so the dialog does not wait on disk.
                        editor.apply();
                    }
                });
                llActivities.addView(cbActivityType, layoutParams);
            }
        }

        CheckBox cbMatchesHome = (CheckBox) view.findViewById(R.id.cbMatchesHome);
        cbMatchesHome.setChecked(prefs.getBoolean("matchesPlayedHome_" + membership_id, true));
        cbMatchesHome.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Editor editor = prefs.edit();
                editor.putBoolean("matchesPlayedHome_" + membership_id, isChecked);
                editor.apply();
            }
        });

        CheckBox cbMatchesAway = (CheckBox) view.findViewById(R.id.cbMatchesAway);
        cbMatchesAway.setChecked(prefs.getBoolean("matchesPlayedAway_" + membership_id, true));
        cbMatchesAway.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Editor editor = prefs.edit();
                editor.putBoolean("matchesPlayedAway_" + membership_id, isChecked);
                editor.apply();
            }
        });

        final RadioButton rbTeamsAll = (RadioButton) view.findViewById(R.id.rbTeamsAll);
        final RadioButton rbTeamsMy = (RadioButton) view.findViewById(R.id.rbTeamsMy);

        final FavoriteTeam[] favouriteGroups = DataController.getInstance().favoriteTeams;
        // Without favourites only "all teams" makes sense, so it is forced on and no listener is
        // attached; the stored preference is left untouched.
        if(favouriteGroups.length == 0){
            // select all groups
            rbTeamsAll.setChecked(true);
            rbTeamsMy.setEnabled(false);
        } else {
            // A stored true means all teams; false means only the user's favourite teams.
            if (prefs.getBoolean("matchesTeams_" + membership_id, true)) {
                rbTeamsAll.setChecked(true);
            } else {
                rbTeamsMy.setChecked(true);
            }

            final RadioGroup rgTeams = (RadioGroup) view.findViewById(R.id.rgTeams);
            rgTeams.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton rbSelected = (RadioButton) view.findViewById(checkedId);
                    // The second child of the group counts as "my teams", so this depends on the
                    // button order in the layout; any other selection stores true.
                    if (rgTeams.getChildAt(1) == rbSelected) {
                        Editor editor = prefs.edit();
                        editor.putBoolean("matchesTeams_" + membership_id, false);
                        editor.apply();
                    } else {
                        Editor editor = prefs.edit();
                        editor.putBoolean("matchesTeams_" + membership_id, true);
                        editor.apply();
                    }
                }
            });
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SocieDialog);
        builder.setView(view);

        builder.setNegativeButton(R.string.common_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        if (fragmentMatchesPlayed != null) {
            fragmentMatchesPlayed.updateListView();
        }
        if (fragmentMatchesUpcoming != null) {
            fragmentMatchesUpcoming.updateListView();
        }
    }

    private SharedPreferences prefs;
    private FragmentMatches fragmentMatchesUpcoming;
    /**
     * Either fragment may be null; onDismiss skips any that was not set.
     */
    private FragmentMatches fragmentMatchesPlayed;

    /**
     * Must be called before the dialog is dismissed for the lists to refresh.
     */
    public void setListeners(FragmentMatches _fragmentMatchesUpcoming, FragmentMatches _fragmentMatchesPlayed) {
        this.fragmentMatchesUpcoming = _fragmentMatchesUpcoming;
        this.fragmentMatchesPlayed = _fragmentMatchesPlayed;
    }
}
