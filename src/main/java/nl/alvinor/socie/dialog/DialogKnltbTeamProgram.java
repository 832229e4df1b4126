/*
 * Shows the details of one team match (date, teams, start and meeting times, club address, both
 * captains, extra notes) and lets the user save it as a calendar event, share part of the layout
 * as an image, or close the dialog. The caller must pass the match through setKnltbTeamProgram
 * before the dialog resumes, because onResume reads that field to fill the views that
 * onCreateDialog inflated and wired. Tapping a captain row opens a second dialog whose choices
 * depend on which of that captain's phone and email fields are filled.
 */
package nl.alvinor.socie.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.model.tennis.KnltbTeamProgram;
import nl.alvinor.socie.util.UtilAnalytics;

public class DialogKnltbTeamProgram extends DialogFragment {

    /**
     * Set from outside by setKnltbTeamProgram and read by the init methods and by the click
     * handlers when they run; when it is null, onResume leaves the layout as inflated.
     */
    private KnltbTeamProgram knltbTeamProgram;

    /**
     * Root of the inflated layout, kept so onResume and the init helpers can find child views
     * after onCreateDialog has returned.
     */
    private View dialogView;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the AlertDialog built below supplies the container
        // through setView.
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_knltb_team_program, null);

        dialogView.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveEvent();
            }
        });
        dialogView.findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the llMatch part of the layout is passed for sharing, not the whole dialog
                // view.
                ImageHelper.shareViewAsImage(DialogKnltbTeamProgram.this, dialogView.findViewById(R.id.llMatch));
                UtilAnalytics.logEvent(getActivity(), "KNLTB Match Shared");
            }
        });
        dialogView.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SocieDialog);
        builder.setView(dialogView);
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume runs every time the dialog comes back to the foreground, so the views are
        // refilled from the current match each time; a null match leaves them untouched.
        if (knltbTeamProgram != null) {
            initMatchHeader();
        }
    }

    public void setKnltbTeamProgram(KnltbTeamProgram knltbTeamProgram) {
        this.knltbTeamProgram = knltbTeamProgram;
    }

    private void initMatchHeader() {
        ((TextView) dialogView.findViewById(R.id.tvDate)).setText(DateHelper.getDateNoTime(getActivity(), knltbTeamProgram.getMatchDate()));
        ((TextView) dialogView.findViewById(R.id.tvHome)).setText(knltbTeamProgram.getHomeTeamName());
        ((TextView) dialogView.findViewById(R.id.tvAway)).setText(knltbTeamProgram.getAwayTeamName());

        // The top and bottom labels are only overwritten when a begin date exists; otherwise they
        // keep the text from the layout.
        if (knltbTeamProgram.getBeginDate() != null) {
            ((TextView) dialogView.findViewById(R.id.tvLabelTop)).setText(DateHelper.getTimeOfDate(knltbTeamProgram.getBeginDate()));
            ((TextView) dialogView.findViewById(R.id.tvLabelBottom)).setText(knltbTeamProgram.getCourtType());
        }

        initAddress();
        initDates();
        initCaptains();

        // Extra notes are only written when non-empty, so an empty value keeps the layout's text.
        if (knltbTeamProgram.getMiscellaneous() != null && knltbTeamProgram.getMiscellaneous().length() > 0) {
            ((TextView) dialogView.findViewById(R.id.tvMiscellaneous)).setText(knltbTeamProgram.getMiscellaneous());
        }
    }

    private void initAddress() {
        dialogView.findViewById(R.id.rlAddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The coordinates are joined with a comma, e.g. lat 52.1 and lng 5.1 give
                // "52.1,5.1", and the handler reads them when tapped, not when attached.
                ActionHelper.openMapsUrlExternal(getContext(), knltbTeamProgram.getClubLat() + "," + knltbTeamProgram.getClubLng());
            }
        });

        ((TextView) dialogView.findViewById(R.id.tvClubName)).setText(knltbTeamProgram.getClubAccommodation());

        // Postal code and city form one line; "1234 AB" and "Utrecht" give "1234 AB Utrecht",
        // while a city with no postal code gives " Utrecht" with a leading space.
        String postalCodeCity = "";
        if (knltbTeamProgram.getClubPostalCode() != null && knltbTeamProgram.getClubPostalCode().length() > 0) {
            postalCodeCity = knltbTeamProgram.getClubPostalCode();
        }
        if (knltbTeamProgram.getClubCity() != null && knltbTeamProgram.getClubCity().length() > 0) {
            postalCodeCity += " " + knltbTeamProgram.getClubCity();
        }

        String fullAddress = "";
        fullAddress = StringHelper.addLineBreak(fullAddress, knltbTeamProgram.getClubStreet());
        fullAddress = StringHelper.addLineBreak(fullAddress, postalCodeCity);

        // When the combined address text is empty, the address view is hidden instead of showing a
        // blank line.
        if (fullAddress.length() > 0) {
            ((TextView) dialogView.findViewById(R.id.tvAddress)).setText(fullAddress);
        } else {
            dialogView.findViewById(R.id.tvAddress).setVisibility(View.GONE);
        }
    }

    private void initDates() {
        String presentTime = null;
        if (knltbTeamProgram.getPresentDate() != null) {
            presentTime = DateHelper.getTimeOfDate(knltbTeamProgram.getPresentDate());
        }

        String beginTime = null;
        if (knltbTeamProgram.getBeginDate() != null) {
            beginTime = DateHelper.getTimeOfDate(knltbTeamProgram.getBeginDate());
        }

        // With both times, the present-at text comes first, then a space and the starts-at text;
        // with only a begin time the result starts with a space, which trim() removes before
        // display.
        String fullBeginText = "";
        if (presentTime != null && presentTime.length() > 0) {
            fullBeginText = getString(R.string.tennis_knltb_present_at, presentTime);
        }
        if (beginTime != null && beginTime.length() > 0) {
            fullBeginText += " " + getString(R.string.common_starts_at, beginTime);
        }

        ((TextView) dialogView.findViewById(R.id.tvBeginDate)).setText(fullBeginText.trim());
    }

    private void initCaptains() {
        // Both listeners read the captain fields when tapped, so they reflect the match held at
        // that moment.
        dialogView.findViewById(R.id.llCaptainHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactDialog(knltbTeamProgram.getCaptainHomeName(), knltbTeamProgram.getCaptainHomePhone(), knltbTeamProgram.getCaptainHomeEmail());
            }
        });
        dialogView.findViewById(R.id.llCaptainAway).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactDialog(knltbTeamProgram.getCaptainAwayName(), knltbTeamProgram.getCaptainAwayPhone(), knltbTeamProgram.getCaptainAwayEmail());
            }
        });

        String captainHome = "";
        captainHome = StringHelper.addLineBreak(captainHome, knltbTeamProgram.getCaptainHomeName());
        captainHome = StringHelper.addLineBreak(captainHome, knltbTeamProgram.getCaptainHomePhone());
        captainHome = StringHelper.addLineBreak(captainHome, knltbTeamProgram.getCaptainHomeEmail());

        ((TextView) dialogView.findViewById(R.id.tvCaptainHome)).setText(getString(R.string.tennis_knltb_captain_of, knltbTeamProgram.getHomeTeamName()));
        ((TextView) dialogView.findViewById(R.id.tvCaptainHomeContact)).setText(captainHome);

        String captainAway = "";
        captainAway = StringHelper.addLineBreak(captainAway, knltbTeamProgram.getCaptainAwayName());
        captainAway = StringHelper.addLineBreak(captainAway, knltbTeamProgram.getCaptainAwayPhone());
        captainAway = StringHelper.addLineBreak(captainAway, knltbTeamProgram.getCaptainAwayEmail());

        ((TextView) dialogView.findViewById(R.id.tvCaptainAway)).setText(getString(R.string.tennis_knltb_captain_of, knltbTeamProgram.getAwayTeamName()));
        ((TextView) dialogView.findViewById(R.id.tvCaptainAwayContact)).setText(captainAway);
    }

    /**
     * Builds a chooser in which each option is added only for a non-empty value, so there are
     * zero, one or two entries, with call always before email.
     */
    private void showContactDialog(String name, final String phone, final String email) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SocieDialog);
        builder.setTitle(name);

        final List<String> options = new ArrayList<>();
        if (phone != null && phone.length() > 0) {
            options.add(getString(R.string.common_call));
        }
        if (email != null && email.length() > 0) {
            options.add(getString(R.string.common_send_email));
        }

        builder.setItems(options.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tapped item is matched by its label instead of by position, because
                // positions shift: with only an email, index 0 is the email option.
                if (options.get(which).equalsIgnoreCase(getString(R.string.common_call))) {
                    ActionHelper.openPhoneDialer(getContext(), phone);
                } else if (options.get(which).equalsIgnoreCase(getString(R.string.common_send_email))) {
                    ActionHelper.openEmailApp(getContext(), email);
                }
            }
        });

        // Nothing is shown when the captain has neither phone nor email, or when the fragment is
        // no longer added, is detached, or is being removed.
        if (options.size() > 0 && isFragmentUIActive()) {
            builder.show();
        }
    }

    /**
     * Opens the calendar app's edit screen prefilled with the match; without a match it does
     * nothing.
     */
    public void onSaveEvent() {
        if (knltbTeamProgram == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("title", knltbTeamProgram.getHomeTeamName() + " - " + knltbTeamProgram.getAwayTeamName());
        intent.putExtra("eventLocation", knltbTeamProgram.getClubStreet() + " " + knltbTeamProgram.getClubPostalCode() + " " + knltbTeamProgram.getClubCity());

        // Start and end times are only sent when a present date exists; the end is fixed at four
        // hours later, e.g. a present time of 10:00 gives an end of 14:00. The begin date is not
        // used here.
        if (knltbTeamProgram.getPresentDate() != null) {
            intent.putExtra("beginTime", knltbTeamProgram.getPresentDate().getTime());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(knltbTeamProgram.getPresentDate());
            calendar.add(Calendar.HOUR_OF_DAY, 4);
            intent.putExtra("endTime", calendar.getTimeInMillis());
        }

        // startActivity throws when no app handles the intent; the exception is recorded instead
        // of crashing, and the analytics event is logged only after a successful start.
        try {
            startActivity(intent);
            UtilAnalytics.logEvent(getActivity(), "KNLTB Event Saved");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

}
