/*
 * Bottom sheet that confirms one shift action (registering, taking over a volunteer's spot, or
 * releasing the user's own spot) and sends it to the server. The constructor stores the shift and
 * action, then fills the header, cancel button, texts and confirm button, and release warning from
 * the inflated layout, and opens the sheet fully expanded. The same action value picks both the
 * texts shown and the request sent on confirm. Any server response closes the dialog; on success
 * the shift id is first handed to DataController as the object to update.
 */
package nl.alvinor.socie.module.allunited_shifts;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.AllUnitedShift;
import nl.alvinor.socie.model.AllUnitedShiftVolunteer;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.IconTextView;

public class BottomSheetRegisterShift extends BottomSheetDialog {

    private final String moduleId;
    private final AllUnitedShift allUnitedShift;
    /**
     * Volunteer whose spot is taken over; the four-argument constructor leaves it null, as used
     * for REGISTER and RELEASE.
     */
    private final AllUnitedShiftVolunteer takeOverFrom;
    private final Action action;
    /**
     * Loading overlay, made visible once the confirm request has been sent.
     */
    private final View animationLoadingContainer;

    public enum Action {
        REGISTER,
        TAKE_OVER,
        RELEASE
    }

    public BottomSheetRegisterShift(@NonNull Context context, String moduleId, AllUnitedShift allUnitedShift, Action action) {
        this(context, moduleId, allUnitedShift, action, null);
    }

    public BottomSheetRegisterShift(@NonNull Context context, String moduleId, AllUnitedShift allUnitedShift, Action action, AllUnitedShiftVolunteer takeOverFrom) {
        // The dialog is built with a fixed secondary-gray bottom sheet theme.
        super(context, R.style.Redesign2020_BottomSheetDialogThemeSecondaryGray);

        // Must run before the setup calls below, because they look up views in this layout and
        // each setup returns early when its view is not found.
        setContentView(R.layout.bottom_sheet_register_shift);

        this.moduleId = moduleId;
        this.allUnitedShift = allUnitedShift;
        this.action = action;
        this.takeOverFrom = takeOverFrom;

        animationLoadingContainer = findViewById(R.id.animation_loading_container);

        setupHeader();
        setupCancelButton();
        setupRegisterTextAndButton();
        setupReleaseWarning();

        // open bottom sheet immediately on launch
        BottomSheetBehavior<FrameLayout> behavior = getBehavior();
        // Expands the sheet straight away instead of opening at the peek height.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

    }

    private void setupHeader() {
        WidgetShiftHeader widgetShiftHeader = findViewById(R.id.widget_shift_header);
        // When the header view is missing, the header is left empty instead of failing.
        if (widgetShiftHeader == null) return;
        widgetShiftHeader.updateContents(allUnitedShift);
    }

    private void setupCancelButton() {
        TextView buttonCancel = findViewById(R.id.button_cancel);
        if (buttonCancel == null) return;
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel goes through back-press handling, which dismisses the dialog without
                // sending anything.
                onBackPressed();
            }
        });
    }

    private void setupRegisterTextAndButton() {
        TextView textTitle = findViewById(R.id.text_title);
        TextView textDetails = findViewById(R.id.text_details);
        TextView buttonRegisterTakeOver = findViewById(R.id.button_register);
        // All three views are needed; if any is missing, neither the texts nor the confirm click
        // handler are set.
        if (textTitle == null || textDetails == null || buttonRegisterTakeOver == null) return;

        Resources res = getContext().getResources();

        switch (action) {
            case REGISTER:
                textTitle.setText(res.getString(R.string.allunited_shifts_register_shift));
                textDetails.setText(res.getString(R.string.allunited_shifts_register_shift_details));
                buttonRegisterTakeOver.setBackground(res.getDrawable(R.drawable.btn_primary_green_large));
                buttonRegisterTakeOver.setText(res.getString(R.string.common_register));
                break;
            case TAKE_OVER:

                Membership me = DataController.getInstance().getMeMembership();
                // Finds the signed-in member's own volunteer entry in this shift, or null when
                // they have none.
                AllUnitedShiftVolunteer mineInShift = ShiftHelper.getShiftVolunteerForMembership(allUnitedShift, me);

                // Taking over from oneself counts as taking back: the entry being taken over has
                // the same external reference as the user's own entry, compared
                // case-insensitively.
                if (mineInShift != null && takeOverFrom.getExternalReference().equalsIgnoreCase(mineInShift.getExternalReference())) {
                    // take back
                    textTitle.setText(res.getString(R.string.allunited_shifts_take_back_shift));
                    textDetails.setText(res.getString(R.string.allunited_shifts_take_back_shift_details));
                    buttonRegisterTakeOver.setBackground(res.getDrawable(R.drawable.btn_primary_green_large));
                    buttonRegisterTakeOver.setText(res.getString(R.string.common_take_back));
                } else {
                    // regular take over
                    textTitle.setText(res.getString(R.string.allunited_shifts_take_over_shift));

                    // The details text names the current volunteer only when a membership is
                    // attached to that entry; otherwise the layout's own details text stays.
                    if (takeOverFrom != null && takeOverFrom.appendedMembership != null) {
                        textDetails.setText(res.getString(R.string.allunited_shifts_take_over_shift_details, takeOverFrom.appendedMembership.fullName));
                    }

                    buttonRegisterTakeOver.setBackground(res.getDrawable(R.drawable.btn_primary_blue_large));
                    buttonRegisterTakeOver.setText(res.getString(R.string.common_take_over));
                }
                break;
            case RELEASE:
                textTitle.setText(res.getString(R.string.allunited_shifts_make_shift_available));
                textDetails.setText(res.getString(R.string.allunited_shifts_make_shift_available_details));
                buttonRegisterTakeOver.setBackground(res.getDrawable(R.drawable.btn_primary_yellow_large));
                buttonRegisterTakeOver.setText(res.getString(R.string.common_make_available));
                break;
        }


        buttonRegisterTakeOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // One listener serves all three actions, so every outcome ends with the dialog
                // closed.
                VolleyFeedLoader.VolleyFeedListener volleyFeedListener = new VolleyFeedLoader.VolleyFeedListener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        if (allUnitedShift != null) {
                            // Records the shift id in DataController as the object to update
                            // before the sheet closes.
                            DataController.getInstance().setObjectIdToUpdate(allUnitedShift.getId());
                        }
                        onBackPressed();
                    }

                    @Override
                    public void onRequestFailed(int statusCode, ErrorMessage error) {
                        // A failed request shows the server's error as a toast and still closes
                        // the sheet.
                        ToastHelper.showSocieErrorToast(getContext(), error);
                        onBackPressed();
                    }
                };

                Membership me = DataController.getInstance().getMeMembership();
                // The user's entry is looked up again at click time, not reused from the text
                // setup.
                AllUnitedShiftVolunteer mineInShift = ShiftHelper.getShiftVolunteerForMembership(allUnitedShift, me);

                switch (action) {
                    case REGISTER:
                        new VolleyFeedLoader(volleyFeedListener, getContext()).registerAllUnitedShift(moduleId, allUnitedShift);

                        UtilAnalytics.logEvent(getContext(), "ALLUNITED_SHIFT_REGISTERED");

                        break;
                    case TAKE_OVER:
                        // The take-over request always carries takeOverFrom, even when the user is
                        // taking their own spot back.
                        new VolleyFeedLoader(volleyFeedListener, getContext()).takeOverAllUnitedShift(moduleId, allUnitedShift, takeOverFrom);

                        // Same self-check as in the text setup, so the analytics event matches the
                        // title the user saw.
                        if (mineInShift != null && takeOverFrom.getExternalReference().equalsIgnoreCase(mineInShift.getExternalReference())) {
                            // if taking over from self, this is a take back event
                            UtilAnalytics.logEvent(getContext(), "ALLUNITED_SHIFT_TAKE_BACK");
                        } else {
                            UtilAnalytics.logEvent(getContext(), "ALLUNITED_SHIFT_TAKE_OVER");
                        }
                        break;
                    case RELEASE:
                        // Release sends the user's own volunteer entry, not takeOverFrom; if they
                        // have no entry in this shift, no request is sent and no event is logged.
                        if (mineInShift != null) {
                            new VolleyFeedLoader(volleyFeedListener, getContext()).releaseAllUnitedShift(moduleId, mineInShift);
                            UtilAnalytics.logEvent(getContext(), "ALLUNITED_SHIFT_RELEASED");
                        }
                        break;
                }

                // Shown after the request has been started, and it stays until the listener closes
                // the dialog.
                animationLoadingContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setupReleaseWarning() {
        View viewReleaseWarning = findViewById(R.id.view_release_warning);
        if (viewReleaseWarning == null) return;

        // The warning block appears only for RELEASE; the other actions hide it.
        if (action == Action.RELEASE) {
            viewReleaseWarning.setVisibility(View.VISIBLE);
        } else {
            viewReleaseWarning.setVisibility(View.GONE);
        }

        // The icon-text widget is filled whatever the action, so its content is ready whenever the
        // block is shown.
        IconTextView widgetIconTextView = findViewById(R.id.release_warning_icon_text_view);
        widgetIconTextView.setIconText(R.string.fa_hand_paper);
        widgetIconTextView.setIconBackgroundColor(ContextCompat.getColor(getContext(), R.color.btnPrimaryYellow));
        widgetIconTextView.setTitleText(R.string.common_note);
        widgetIconTextView.setDescriptionText(R.string.allunited_shifts_make_shift_available_warning);
    }
}
