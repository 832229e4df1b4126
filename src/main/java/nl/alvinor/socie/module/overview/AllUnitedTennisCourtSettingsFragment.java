/*
 * Shows a full-screen bottom sheet for setting the tennis court status to playable, closed or
 * other, plus a separate choice between next-day and manual opening. newInstance packs two
 * serializable objects into the arguments, and onViewCreated reads them back and pre-checks
 * whichever options either object reports. Option clicks keep each group to one checked choice and
 * record a change. Saving with changes opens a confirmation sheet, whose option builds an
 * AppAllUnitedCourtStatusInput from the checked widgets and sends it with
 * patchAllUnitedCourtStatus. On success the sheet closes and three module types are flagged for
 * update.
 */
package nl.alvinor.socie.module.overview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.model.AllUnitedTennisCourtWidgetResponse;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.allunited.courts.AllUnitedCourtStatus;
import nl.alvinor.socie.model.allunited.courts.AppAllUnitedCourtStatus;
import nl.alvinor.socie.model.allunited.courts.AppAllUnitedCourtStatusInput;
import nl.alvinor.socie.module.members.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.BottomSheetToolbar;
import nl.alvinor.socie.widget.OptionWidget;

/**
 * Builds on the app's full-screen bottom sheet base, which supplies the cancel(), dismiss(),
 * madeChanges() and isChangesMade() calls used below.
 */
public class AllUnitedTennisCourtSettingsFragment extends AbstractBottomSheetFullScreen {

    /**
     * Stores both values under the keys "widget" and "court_status", which onViewCreated reads
     * back. Either value may be null, and the view then takes its pre-checked options from the
     * other one alone.
     */
    public static AllUnitedTennisCourtSettingsFragment newInstance(Serializable widgetResponse, Serializable appAllUnitedCourtStatus) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("widget", widgetResponse);
        bundle.putSerializable("court_status", appAllUnitedCourtStatus);

        AllUnitedTennisCourtSettingsFragment fragment = new AllUnitedTennisCourtSettingsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * These hold the initial state from the arguments and may stay null. A null source counts as
     * reporting no status and no opening mode.
     */
    private AllUnitedTennisCourtWidgetResponse widget;
    private AppAllUnitedCourtStatus courtStatus;
    private BottomSheetToolbar toolbar;

    /**
     * The first three widgets form the status group and the last two the opening group. The click
     * listeners keep one option checked per group.
     */
    private OptionWidget playableOptionWidget;
    private OptionWidget closedOptionWidget;
    private OptionWidget otherOptionWidget;
    private OptionWidget nextDayOptionWidget;
    private OptionWidget manuallyOptionWidget;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class result is not returned; the sheet's view is this layout alone.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.allunited_tennis_court_settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        playableOptionWidget = view.findViewById(R.id.playable_option_widget);
        closedOptionWidget = view.findViewById(R.id.closed_option_widget);
        otherOptionWidget = view.findViewById(R.id.other_option_widget);
        nextDayOptionWidget = view.findViewById(R.id.next_day_option_widget);
        manuallyOptionWidget = view.findViewById(R.id.manually_option_widget);

        // The widget argument is only used when it has the expected type; otherwise widget stays
        // null.
        Serializable serializable = requireArguments().getSerializable("widget");
        if (serializable instanceof AllUnitedTennisCourtWidgetResponse)
            widget = (AllUnitedTennisCourtWidgetResponse) serializable;

        if (getArguments() != null) {
            courtStatus = (AppAllUnitedCourtStatus) getArguments().getSerializable("court_status");
        }

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.overview_tennis_court_status);
        toolbar.setLeftOnClickListener(v -> cancel());
        toolbar.setRightOnClickListener(new OnSaveButtonClickListener());

        playableOptionWidget.setText(getString(R.string.overview_tennis_court_playable));
        // Because && binds tighter than ||, the option is checked when the widget reports OPEN or
        // the court status shows OPEN as visible. For example, a null widget with
        // currentVisibleStatus OPEN still checks it.
        playableOptionWidget.setChecked(widget != null && widget.status == AllUnitedCourtStatus.OPEN || (courtStatus != null && courtStatus.currentVisibleStatus == AllUnitedCourtStatus.OPEN));
        playableOptionWidget.setOnClickListener(new OnPlayableOptionClickListener());

        closedOptionWidget.setText(getString(R.string.overview_tennis_court_closed));
        closedOptionWidget.setChecked(widget != null && widget.status == AllUnitedCourtStatus.CLOSED || (courtStatus != null && courtStatus.currentVisibleStatus == AllUnitedCourtStatus.CLOSED));
        closedOptionWidget.setOnClickListener(new OnClosedOptionClickListener());

        otherOptionWidget.setText(getString(R.string.overview_tennis_court_other));
        otherOptionWidget.setChecked(widget != null && widget.status == AllUnitedCourtStatus.OTHER || (courtStatus != null && courtStatus.currentVisibleStatus == AllUnitedCourtStatus.OTHER));
        otherOptionWidget.setOnClickListener(new OnOtherOptionClickListener());

        nextDayOptionWidget.setText(getString(R.string.overview_tennis_court_next_day));
        // Next day starts checked when a source reports isOpenedManually as false, and manual when
        // one reports true. With both sources null, neither opening option starts checked.
        nextDayOptionWidget.setChecked(widget != null && !widget.isOpenedManually || (courtStatus != null && !courtStatus.isOpenedManually));
        nextDayOptionWidget.setOnClickListener(new OnNextDayOptionClickListener());

        manuallyOptionWidget.setText(getString(R.string.overview_tennis_court_manually));
        manuallyOptionWidget.setChecked(widget != null && widget.isOpenedManually || (courtStatus != null && courtStatus.isOpenedManually));
        manuallyOptionWidget.setOnClickListener(new OnManuallyOptionClickListener());
    }

    /**
     * Handles the PATCH result. Both outcomes close the sheet, and a failure is first passed to
     * the base listener.
     */
    private final class OnSaveConfirmedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        private OnSaveConfirmedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Void response) {
            dismiss();
            UtilAnalytics.logEvent(getContext(), "Tennis Status Changed");

            DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");
            DataController.getInstance().setModuleTypeToUpdate("ALLUNITED_COURTS_OVERVIEW");
            DataController.getInstance().setModuleTypeToUpdate("ALLUNITED_COURTS_RESERVATIONS");
        }

        @Override
        public void onRequestFailed(int httpStatus, ErrorMessage errorMessage) {
            super.onRequestFailed(httpStatus, errorMessage);
            // The sheet is dismissed after the base handling, so the toolbar buttons disabled
            // before the request never need re-enabling.
            dismiss();
        }
    }

    /**
     * Runs when Save is picked in the confirmation sheet. It holds that sheet so it can close it
     * before sending.
     */
    private final class OnConfirmSaveOptionClickListener implements View.OnClickListener {

        private final Dialog dialog;

        private OnConfirmSaveOptionClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            dialog.dismiss();
            // Both toolbar buttons are disabled so the sheet cannot be cancelled or saved again
            // while the request is pending. Either result dismisses the sheet afterwards.
            toolbar.setLeftEnabled(false);
            toolbar.setRightEnabled(false);

            AppAllUnitedCourtStatusInput appAllUnitedCourtStatusInput = new AppAllUnitedCourtStatusInput();

            // Playable wins, then closed, and OTHER covers everything else, including the case
            // where no status option is checked.
            if (playableOptionWidget.getChecked()) {
                appAllUnitedCourtStatusInput.status = AllUnitedCourtStatus.OPEN;
            } else if (closedOptionWidget.getChecked()) {
                appAllUnitedCourtStatusInput.status = AllUnitedCourtStatus.CLOSED;
            } else {
                appAllUnitedCourtStatusInput.status = AllUnitedCourtStatus.OTHER;
            }

            // Only the manual option is read. If neither opening option is checked,
            // isOpenedManually is sent as false, the same as choosing next day.
            appAllUnitedCourtStatusInput.isOpenedManually = manuallyOptionWidget.getChecked();

            new VolleyFeedLoader(new OnSaveConfirmedListener(getContext()), getContext())
                    .patchAllUnitedCourtStatus(appAllUnitedCourtStatusInput);
        }
    }

    /**
     * Without changes, tapping save just closes the sheet. With changes it asks for confirmation
     * first, and nothing is sent until the Save option is chosen.
     */
    private class OnSaveButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (isChangesMade()) {

                String statusText;

                // Picks the title label in the same order OnConfirmSaveOptionClickListener picks
                // the status, so the question names the status that will actually be sent.
                if (playableOptionWidget.getChecked()) {
                    statusText = getString(R.string.overview_tennis_court_playable);
                } else if (closedOptionWidget.getChecked()) {
                    statusText = getString(R.string.overview_tennis_court_closed);
                } else {
                    statusText = getString(R.string.overview_tennis_court_other);
                }

                GenericBottomSheet bottomSheetDialog = new GenericBottomSheet(getContext());
                BottomSheetOption option = new BottomSheetOption();
                option.setIcon(getString(R.string.fa_save));
                option.setLabel(getString(R.string.common_save));
                // The listener receives the dialog so it can dismiss it before starting the
                // request.
                option.setOnClickListener(new OnConfirmSaveOptionClickListener(bottomSheetDialog));
                List<BottomSheetOption> bottomSheetOptions = new ArrayList<>();
                bottomSheetOptions.add(option);

                bottomSheetDialog.setTitle(getString(R.string.overview_tennis_court_status_change_question, statusText));
                bottomSheetDialog.setTitleFont(Typeface.DEFAULT);
                bottomSheetDialog.setBottomSheetOptions(bottomSheetOptions);
                bottomSheetDialog.show();
            } else {
                dismiss();
            }
        }
    }

    /**
     * Each status listener checks its own option and clears the other two, keeping exactly one
     * status selected. It calls madeChanges() even when the option was already checked.
     */
    private class OnPlayableOptionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            playableOptionWidget.setChecked(true);
            closedOptionWidget.setChecked(false);
            otherOptionWidget.setChecked(false);
            madeChanges();
        }
    }

    private class OnClosedOptionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            playableOptionWidget.setChecked(false);
            closedOptionWidget.setChecked(true);
            otherOptionWidget.setChecked(false);
            madeChanges();
        }
    }

    private class OnOtherOptionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            playableOptionWidget.setChecked(false);
            closedOptionWidget.setChecked(false);
            otherOptionWidget.setChecked(true);
            madeChanges();
        }
    }

    /**
     * Next day and manual form their own pair, independent of the status group; picking one clears
     * the other, then madeChanges() is called.
     */
    private class OnNextDayOptionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            nextDayOptionWidget.setChecked(true);
            manuallyOptionWidget.setChecked(false);
            madeChanges();
        }
    }

    private class OnManuallyOptionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            nextDayOptionWidget.setChecked(false);
            manuallyOptionWidget.setChecked(true);
            madeChanges();
        }
    }
}
