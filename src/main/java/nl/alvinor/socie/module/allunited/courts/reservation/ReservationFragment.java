/*
 * Full-screen bottom sheet that loads one court reservation by id and shows its status, court,
 * time, players with their guests, and the actions the reservation allows. The id from the
 * arguments drives the toolbar, the fetch, the window-focus reload and the delete call. The
 * fetched reservation is kept in a field that the update methods, the calendar action and the edit
 * button read. Removal asks for confirmation, deletes on the server and flags the overview and
 * reservation modules for update. Sharing renders the court, time and players section into a PNG
 * inside a ShareView, stores it in the media store and opens a share chooser.
 */
package nl.alvinor.socie.module.allunited.courts.reservation;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.data.VolleyFeedLoader.SocieVolleyFeedListener;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.DownloadHelper;
import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.tennis.AllUnitedTennisCourtsReservationPlayer;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;
import nl.alvinor.socie.module.allunited.courts.TennisCourtsHelper;
import nl.alvinor.socie.module.members.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.BottomSheetToolbar;
import nl.alvinor.socie.widget.SimpleIconTextView;

public class ReservationFragment extends AbstractBottomSheetFullScreen {
    /**
     * Request code used to retry shareReservation after the storage write permission is granted.
     */
    private static final int SHARE_RESERVATION_PERSMISSION_REQUEST_CODE = 633;

    private View loadingAnimationView;
    private SimpleIconTextView editPlayersButton;
    private SimpleIconTextView removeReservationButton;

    private String reservationId;
    private ViewGroup playersViewGroup;
    /**
     * Last loaded reservation; it is null before loading and after a failed load.
     */
    private TennisCourtReservation reservation;

    /**
     * The id travels in the arguments bundle under "reservation_id", so it is restored with the
     * fragment.
     */
    public static ReservationFragment newInstance(String reservationId) {
        Bundle bundle = new Bundle();
        bundle.putString("reservation_id", reservationId);
        ReservationFragment fragment = new ReservationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.reservation_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setCancelable(true);

        // The id must be read before initToolbar, which shows it as the subtitle, and before
        // loadReservation, which fetches it.
        if (getArguments() != null) {
            reservationId = getArguments().getString("reservation_id");
        }

        initToolbar();
        initButtons();

        // Both views are looked up before loadReservation because its callback uses them.
        playersViewGroup = view.findViewById(R.id.players_view_group);

        loadingAnimationView = view.findViewById(R.id.loading_animation_view);
        loadReservation();

        // On a window focus change, the reservation is fetched again only when
        // removeObjectIdToUpdate returns true for this id.
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            if (DataController.getInstance().removeObjectIdToUpdate(reservationId)) {
                loadReservation();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a grant of the first requested permission for the share request code restarts
        // sharing; a denial does nothing.
        if (requestCode == SHARE_RESERVATION_PERSMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            shareReservation();
        }
    }

    private void initToolbar() {
        BottomSheetToolbar toolbar = requireView().findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.tennis_court_reservation_title);
        toolbar.setSubtitleText(reservationId);
        toolbar.setLeftVisibility(false);
        toolbar.setRightText(R.string.common_done);
        toolbar.setRightOnClickListener(v -> dismiss());
    }

    private void initButtons() {
        int txtBlue = getResources().getColor(R.color.txtBlue);
        int txtRed = getResources().getColor(R.color.txtRed);

        SimpleIconTextView shareButton = requireView().findViewById(R.id.share_button);
        shareButton.setIconText(R.string.fa_share);
        shareButton.setIconTextColor(txtBlue);
        shareButton.setTitleText(R.string.common_share);
        shareButton.setOnClickListener(v -> shareReservation());

        SimpleIconTextView saveToCalendarButton = requireView().findViewById(R.id.save_to_calendar_button);
        saveToCalendarButton.setIconText(R.string.fa_calendar_plus);
        saveToCalendarButton.setIconTextColor(txtBlue);
        saveToCalendarButton.setTitleText(R.string.common_save_to_calendar);
        saveToCalendarButton.setOnClickListener(v -> saveToCalendar());

        editPlayersButton = requireView().findViewById(R.id.edit_players_button);
        editPlayersButton.setIconText(R.string.fa_pencil);
        editPlayersButton.setIconTextColor(txtBlue);
        editPlayersButton.setTitleText(R.string.tennis_court_reservation_edit_players);
        // The lambda reads the reservation field at tap time, so it passes whichever reservation
        // was loaded last.
        editPlayersButton.setOnClickListener(v -> EditPlayersFragment.newInstance(reservation).show(getChildFragmentManager(), "EDIT_PLAYERS"));

        removeReservationButton = requireView().findViewById(R.id.remove_reservation_button);
        removeReservationButton.setIconText(R.string.fa_trash_alt);
        removeReservationButton.setIconTextColor(txtRed);
        removeReservationButton.setTitleText(R.string.tennis_court_reservation_remove);
        removeReservationButton.setTitleTextColor(txtRed);
        removeReservationButton.setOnClickListener(v -> removeReservation());
    }

    /**
     * Shows the spinner, then requests the reservation from the ALLUNITED_COURTS_RESERVATIONS
     * feed.
     */
    private void loadReservation() {
        loadingAnimationView.setVisibility(View.VISIBLE);

        @SuppressWarnings("UnnecessaryLocalVariable") SocieVolleyFeedListener<TennisCourtReservation> listener = new SocieVolleyFeedListener<TennisCourtReservation>() {
            @Override
            public void onResponse(TennisCourtReservation response) {
                reservation = response;
                updateReservation();
                loadingAnimationView.setVisibility(View.GONE);
            }

            @Override
            public void onRequestFailed(int code, ErrorMessage errorMessage) {
                super.onRequestFailed(code, errorMessage);
                onResponse(null);
            }
        };

        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(listener, getContext());
        volleyFeedLoader.getTennisCourtReservation("ALLUNITED_COURTS_RESERVATIONS", reservationId);
    }

    /**
     * Every step needs the fragment attached, with a view and a loaded reservation; most steps
     * repeat that guard themselves.
     */
    private void updateReservation() {
        if (getContext() == null || getView() == null || reservation == null) {
            return;
        }

        updateStatus();
        updateCourtAndTime();
        updatePlayers();
        updateButtons();
    }

    private void updateStatus() {
        if (getContext() == null || getView() == null || reservation == null) {
            return;
        }

        TextView statusTextView = getView().findViewById(R.id.status_text_view);
        View statusIconView = getView().findViewById(R.id.status_icon_text_view);
        // A confirmed reservation gets a green oval; anything else is shown as reserved with a
        // yellow circle.
        if (reservation.isConfirmed) {
            statusTextView.setText(R.string.tennis_court_reservation_status_confirmed);
            statusIconView.setBackgroundResource(R.drawable.btn_primary_green_oval);
        } else {
            statusTextView.setText(R.string.tennis_court_reservation_status_reserved);
            statusIconView.setBackgroundResource(R.drawable.circle_yellow);
        }
    }

    private void updateCourtAndTime() {
        if (getContext() == null || getView() == null || reservation == null) {
            return;
        }

        SimpleDraweeView courtImageView = getView().findViewById(R.id.court_image_view);
        courtImageView.setImageURI(reservation.courtImageUrl);

        TextView courtNameTextView = getView().findViewById(R.id.court_name_text_view);
        courtNameTextView.setText(TennisCourtsHelper.getCourtNameGroupName(getContext(), reservation.courtName, reservation.groupName));

        SpannableStringBuilder beginEndDateDurationText = TennisCourtsHelper.getBeginEndDateText(getContext(), reservation.beginDate, reservation.endDate);
        beginEndDateDurationText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txtSecondary)), 0, beginEndDateDurationText.length(), 0);
        // The duration is appended with an "m" suffix, so a duration of 60 adds " (60m)" after the
        // date text.
        beginEndDateDurationText.append(" (").append(String.valueOf(reservation.duration)).append("m)");
        TextView beginEndDateTextView = getView().findViewById(R.id.begin_end_date_duration_text_view);
        beginEndDateTextView.setText(beginEndDateDurationText);
    }

    private void updatePlayers() {
        if (getContext() == null || getView() == null || reservation == null) {
            return;
        }

        // Rows are rebuilt from scratch on each load, so a reload does not duplicate them.
        playersViewGroup.removeAllViews();

        if (reservation.players == null) {
            return;
        }
        for (AllUnitedTennisCourtsReservationPlayer player : reservation.players) {
            // Players without a membership are skipped, together with any guests they brought.
            if (player == null || player.appendedMembership == null) {
                continue;
            }

            LargeReservationPlayerView playerView = new LargeReservationPlayerView(getContext());
            playerView.setMembership(player.appendedMembership);
            // This listener replaces the one set in the view's constructor. Hidden profiles only
            // get a toast; visible ones close the sheet before the tap is forwarded to
            // LargeReservationPlayerView.onClick.
            playerView.setOnClickListener(v -> {
                if (!MembershipHelper.isMembershipVisible(player.appendedMembership)) {
                    ToastHelper.showSocieToast(getContext(), R.string.members_profile_hidden);
                    return;
                }

                dismiss();
                playerView.onClick(v);
            });

            // Single player without guests
            if (player.guestAmount == 0) {
                playersViewGroup.addView(playerView);
                continue;
            }

            // Player with guests
            playerView.showConnectorView(false, true);

            // The player and their guests are stacked in one vertical LinearLayout, and the
            // player's connector covers only its lower half.
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            linearLayout.addView(playerView);

            // Guests are labelled with the player's first name, or with the last name when the
            // first is null or empty.
            String name = player.firstName;
            if (TextUtils.isEmpty(name)) {
                name = player.lastName;
            }

            // One synthetic, visible membership is shared by all guest rows of this player; its
            // avatar letter is the first character of the formatted guest label.
            AppendedMembership membership = new AppendedMembership();
            membership.fullName = getString(R.string.tennis_court_reservation_guest_of, name);
            membership.isVisible = true;
            if (!TextUtils.isEmpty(membership.fullName)) {
                membership.avatarLetters = membership.fullName.substring(0, 1);
            }

            for (int i = 0; i < player.guestAmount; i++) {
                LargeReservationPlayerView guestPlayerView = new LargeReservationPlayerView(getContext());
                guestPlayerView.setMembership(membership);
                // Each guest connects upward, and also downward unless it is the last. With three
                // guests, rows 0 and 1 get (true, true) and row 2 gets (true, false), giving one
                // unbroken line from the player.
                guestPlayerView.showConnectorView(true, i < player.guestAmount - 1);

                linearLayout.addView(guestPlayerView);
            }

            playersViewGroup.addView(linearLayout);
        }
    }

    private void updateButtons() {
        // Edit and remove are shown only when the loaded reservation allows updating or deleting.
        if (reservation != null && reservation.canUpdate) {
            editPlayersButton.setVisibility(View.VISIBLE);
        } else {
            editPlayersButton.setVisibility(View.GONE);
        }

        if (reservation != null && reservation.canDelete) {
            removeReservationButton.setVisibility(View.VISIBLE);
        } else {
            removeReservationButton.setVisibility(View.GONE);
        }
    }

    private void saveToCalendar() {
        if (reservation == null) {
            return;
        }

        // Builds a comma-separated list of the other players' names for the event title.
        StringBuilder peopleStr = new StringBuilder(0);
        if (reservation.players != null) {
            String userExternalRef = DataController.getInstance().getUserMembershipExternalReference();
            for (AllUnitedTennisCourtsReservationPlayer player : reservation.players) {
                // The signed-in user is left out by an external reference match that ignores case;
                // players with no reference pass this check.
                if (player == null || (player.externalReference != null && player.externalReference.equalsIgnoreCase(userExternalRef))) {
                    continue;
                }

                String name = player.firstName;
                // Only a null first name falls back to the last name, and an empty result adds
                // nothing. Two other players, Anna and Ben, give "Anna, Ben".
                if (name == null) {
                    name = player.lastName;
                }

                if (!TextUtils.isEmpty(name)) {
                    if (peopleStr.length() > 0) {
                        peopleStr.append(", ");
                    }

                    peopleStr.append(name);
                }
            }
        }

        String group = reservation.groupName;
        // A missing group becomes an empty string so the title is formatted with "" rather than
        // "null".
        if (group == null){
            group = "";
        }

        Intent calendarIntent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, getString(R.string.tennis_court_reservation_event_title, peopleStr.toString(), group))
                .putExtra(CalendarContract.Events.EVENT_LOCATION, reservation.courtName);

        if (reservation.beginDate != null) {
            calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, reservation.beginDate.getMillis());
        }

        if (reservation.endDate != null) {
            calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, reservation.endDate.getMillis());
        }

        // Set the calendar api to all-day if all parameters are available and the event matches all-day requirements
        if (reservation.beginDate != null && reservation.endDate != null && EventHelper.isAllDayLong(reservation.beginDate, reservation.endDate)) {
            calendarIntent.putExtra(CalendarContract.Events.ALL_DAY, true);
        }

        // Opens a calendar editor prefilled with the event; the analytics event is logged as soon
        // as it is launched.
        startActivity(calendarIntent);
        UtilAnalytics.logEvent(getContext(), "Tennis Reservation Saved");
    }

    /**
     * Asks for confirmation in a bottom sheet with a single red remove option and a cancel button;
     * only that option sends the delete request.
     */
    private void removeReservation() {
        if (getContext() == null) {
            return;
        }

        GenericBottomSheet bottomSheet = new GenericBottomSheet(getContext());

        int txtRed = getResources().getColor(R.color.txtRed);

        BottomSheetOption bottomSheetOption = new BottomSheetOption();
        bottomSheetOption.setIcon(getContext(), R.string.fa_trash_alt);
        bottomSheetOption.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
        bottomSheetOption.setIconTextColor(txtRed);
        bottomSheetOption.setLabel(getContext(), R.string.common_remove);
        bottomSheetOption.setLabelTextColor(txtRed);
        bottomSheetOption.setOnClickListener(v -> {
            bottomSheet.dismiss();

            loadingAnimationView.setVisibility(View.VISIBLE);
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new ReservationRemovedListener(), getContext());
            // The delete request carries the signed-in user's external reference alongside the
            // reservation id.
            volleyFeedLoader.deleteTennisCourtReservation(reservationId, DataController.getInstance().getUserMembershipExternalReference());
        });

        List<BottomSheetOption> bottomSheetOptions = new ArrayList<>();
        bottomSheetOptions.add(bottomSheetOption);

        bottomSheet.setTitle(R.string.tennis_court_reservation_dialog_remove_content);
        bottomSheet.setTitleFont(Typeface.DEFAULT);
        bottomSheet.setBottomSheetOptions(bottomSheetOptions);
        bottomSheet.setCloseButtonText(R.string.common_cancel);
        bottomSheet.show();
    }

    /**
     * Handles the delete result; as an inner class it can reach the fragment's spinner and dismiss
     * the fragment.
     */
    private class ReservationRemovedListener extends SocieVolleyFeedListener<Void> {
        @Override
        public void onResponse(Void response) {
            // Both modules are flagged in DataController for update. dismissAllowingStateLoss
            // avoids the IllegalStateException that dismiss throws when the response arrives after
            // the state was saved.
            DataController.getInstance().setModuleTypeToUpdate("ALLUNITED_COURTS_OVERVIEW");
            DataController.getInstance().setModuleTypeToUpdate("ALLUNITED_COURTS_RESERVATIONS");
            dismissAllowingStateLoss();

            ToastHelper.showSocieToast(getContext(), R.string.tennis_court_reservation_removed, R.string.fa_check);
            UtilAnalytics.logEvent(getContext(), "Tennis Reservation Deleted");
        }

        @Override
        public void onRequestFailed(int code, ErrorMessage errorMessage) {
            super.onRequestFailed(code, errorMessage);
            // On failure the sheet stays open and only the spinner is hidden.
            loadingAnimationView.setVisibility(View.GONE);
        }
    }

    private void shareReservation() {
        if (getContext() == null || getView() == null) {
            return;
        }

        // Without write access, the permission is requested and sharing resumes from
        // onRequestPermissionsResult.
        if (!DownloadHelper.canWriteToExternalStorage(getContext())) {
            DownloadHelper.checkWritingPermission(this, SHARE_RESERVATION_PERSMISSION_REQUEST_CODE);
            return;
        }

        // Sub labels are hidden for the image and restored at the end of the posted task.
        setPlayerViewsSubLabelVisible(false);

        // Posting defers the capture until the main thread finishes its current work, giving the
        // hidden sub labels a chance to take effect first.
        playersViewGroup.post(() -> {
            View courtTimePlayersView = requireView().findViewById(R.id.court_time_players_view_group);

            ShareView shareView = new ShareView(getContext());
            shareView.setContentView(courtTimePlayersView);
            // The frame is measured at exactly the section's on-screen width and any height it
            // needs, then laid out at that size so it can be drawn off-screen.
            shareView.measure(View.MeasureSpec.makeMeasureSpec(courtTimePlayersView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            shareView.layout(0, 0, shareView.getMeasuredWidth(), shareView.getMeasuredHeight());

            // ARGB_8888 takes 4 bytes per pixel, so a 1080 x 1600 image needs about 6.9 MB.
            Bitmap bitmap = Bitmap.createBitmap(shareView.getMeasuredWidth(), shareView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            shareView.draw(canvas);

            ContentResolver contentResolver = getContext().getContentResolver();
            // An empty media store entry is created first, and the PNG is then written into it
            // through its output stream.
            Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());

            OutputStream outputStream;
            try {
                outputStream = contentResolver.openOutputStream(uri);
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();
            } catch (IOException e) {
                // A write failure shows a toast, but the share chooser is still opened.
                ToastHelper.showSocieToast(getContext(), R.string.common_request_failed);
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/*");
            startActivity(Intent.createChooser(shareIntent, getString(R.string.common_share)));

            setPlayerViewsSubLabelVisible(true);
        });

        // Logged as soon as the capture is queued, before the image exists; the permission-request
        // path returns earlier and logs nothing.
        UtilAnalytics.logEvent(getActivity(), "Tennis Reservation Shared");
    }

    /**
     * Visits only direct children, so player views nested in the LinearLayout wrappers for players
     * with guests are not changed.
     */
    private void setPlayerViewsSubLabelVisible(boolean subLabelVisible) {
        for (int i = 0; i < playersViewGroup.getChildCount(); i++) {
            View child = playersViewGroup.getChildAt(i);
            if (child instanceof LargeReservationPlayerView) {
                ((LargeReservationPlayerView) child).setSubLabelVisible(subLabelVisible);
            }
        }
    }
}
