/*
 * Shows the tennis court slot the user picked and the players chosen for it, and lets the user
 * confirm or cancel the reservation. The owning courts fragment is stored by setListener along
 * with the players, whether a slot can be chosen, and an optional message. slotSelected is called
 * when a slot is picked and swaps the placeholder for the slot details. createReservation sends
 * the date, slot key and player references through VolleyFeedLoader. On success the courts
 * fragment is reset and a confirmation dialog appears; on failure the slots are reloaded and the
 * create button works again.
 */
package nl.alvinor.socie.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Calendar;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.tennis.TennisCourtSlotKey;
import nl.alvinor.socie.util.UtilAnalytics;

public class FragmentTennisReservationCreate extends Fragment {
	private LinearLayout llMemberships;
	private TextView tvCreate;
	private TextView tvCreateDisabled;

	private LinearLayout llReservationDetails;

	private TextView tvReservationEmpty;

	private TextView tvDate;
	private TextView tvTime;
	private SimpleDraweeView imgCourt;
	private TextView tvCourtName;
	private TextView tvCourtType;


	/**
	 * Owning courts fragment; closing a reservation uses it to clear the player selection, close
	 * its bottom bar, reload slots and move its hour.
	 */
	private FragmentTennisCourts fragmentTennisCourts;
	private TennisCourtSlotKey slotSelected;
	private ArrayList<AppendedMembership> selectedPlayers;
	/**
	 * When false, cancelling closes at once without asking, and onResume shows the
	 * no-available-slot text unless a reservation message is set.
	 */
	private boolean canSelectSlot;
	/**
	 * Takes precedence over the no-available-slot text in onResume when non-empty.
	 */
	private String reservationMessage;

	private LoadingViewHelper loadingViewHelper;
	private nl.alvinor.socie.model.Module module;

	public FragmentTennisReservationCreate() {
		// Require empty constructor
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tennis_reservation_create, container, false);
		loadingViewHelper = new LoadingViewHelper();
		loadingViewHelper.init(getContext(), view, null);

		// Bottom bar
		view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelReservation();
			}
		});

		tvCreateDisabled = view.findViewById(R.id.tvCreateDisabled);
		tvCreateDisabled.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getContext(), R.string.tennis_court_reservation_select_slot, Toast.LENGTH_SHORT).show();
			}
		});

		tvCreate = view.findViewById(R.id.tvCreate);
		// Hidden until a slot is chosen; until then the disabled variant is shown and only shows a
		// toast.
		tvCreate.setVisibility(View.GONE);
		tvCreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createReservation();
			}
		});

		tvReservationEmpty = view.findViewById(R.id.tvReservationEmpty);

		llReservationDetails = view.findViewById(R.id.llReservationDetails);
		llReservationDetails.setVisibility(View.GONE);
		tvDate = view.findViewById(R.id.tvDate);
		tvTime = view.findViewById(R.id.tvTime);
		imgCourt = view.findViewById(R.id.imgCourt);
		tvCourtName = view.findViewById(R.id.tvCourtName);
		tvCourtType = view.findViewById(R.id.tvCourtType);
		llMemberships = view.findViewById(R.id.llMemberships);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateMembershipsView();

		// When there is no message and slots can be chosen, the layout's own text stays.
		if (reservationMessage != null && reservationMessage.length() > 0) {
			tvReservationEmpty.setText(reservationMessage);
		} else if (!canSelectSlot) {
			tvReservationEmpty.setText(R.string.tennis_court_reservation_no_available_slot);
		}
	}

	/**
	 * Before onCreateView has run the views are null, so the call returns without storing the
	 * slot.
	 */
	void slotSelected(TennisCourtSlotKey slot) {
		if (tvReservationEmpty == null) {
			return;
		}
		this.slotSelected = slot;

		updateView();

		tvReservationEmpty.setVisibility(View.GONE);
		tvCreateDisabled.setVisibility(View.GONE);
		llReservationDetails.setVisibility(View.VISIBLE);
		tvCreate.setVisibility(View.VISIBLE);
	}

	private void updateView() {
		// Covers a fragment that is no longer attached or whose views were never created.
		if (getContext() == null || tvDate == null) { return; }

		String date = DateHelper.getDateNoTime(getContext(), slotSelected.beginDate.toDate());
		if (date != null && date.length() > 0) {
			// Upper-cases only the first character, so a date string that starts with a lowercase
			// weekday name begins with a capital letter.
			date = date.substring(0, 1).toUpperCase() + date.substring(1);
		}
		tvDate.setText(date);

		String time = DateHelper.getTimeOfDate(slotSelected.beginDate.toDate());
		// A null or zero duration leaves just the start time; otherwise the minutes text for that
		// duration is appended after a comma.
		if (slotSelected.duration != null && slotSelected.duration > 0) {
			time = time + ", " + getString(R.string.common_minutes_many, String.valueOf(slotSelected.duration));
		}
		tvTime.setText(time);

		// courtColor must be a string Color.parseColor accepts, or it throws
		// IllegalArgumentException.
		imgCourt.setBackgroundColor(Color.parseColor(slotSelected.courtColor));
		tvCourtName.setText(slotSelected.courtName);
		tvCourtType.setText(slotSelected.groupName);
	}

	private void updateMembershipsView() {
		// Cleared and rebuilt on each resume, so repeated resumes do not add duplicate player
		// views.
		llMemberships.removeAllViews();

		if (selectedPlayers != null) {
			for (AppendedMembership membership : selectedPlayers) {
				llMemberships.addView(addMembershipView(membership));
			}
		}
	}

	private View addMembershipView(AppendedMembership membership) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_membership_square_large, null);
		// Each player view is tagged with its external reference.
		view.setTag(membership.externalReference);

		TextView tvName = view.findViewById(R.id.tvName);
		tvName.setText(MembershipHelper.getFullName(getContext(), membership));

		String imageUrl = MembershipHelper.getAvatarUrl(getContext(), membership, true);
		TextView tvAvatar = view.findViewById(R.id.tvAvatar);
		// The avatar letters are always set; the image view is shown only when an avatar URL
		// exists.
		tvAvatar.setText(MembershipHelper.getAvatarLetters(membership));

		if (imageUrl != null) {
			view.findViewById(R.id.imgAvatar).setVisibility(View.VISIBLE);
			SimpleDraweeView imgAvatar = view.findViewById(R.id.imgAvatar);
			imgAvatar.setImageURI(imageUrl);
		} else {
			view.findViewById(R.id.imgAvatar).setVisibility(View.GONE);
		}

		return view;
	}

	private void createReservation() {
		if (slotSelected == null || slotSelected.beginDate == null) {
			Toast.makeText(getContext(), R.string.tennis_court_reservation_select_slot, Toast.LENGTH_SHORT).show();
			return;
		}

		// The loading view is shown and create is disabled to block a second submit; only
		// requestFailed turns them back.
		loadingViewHelper.show();
		tvCreate.setEnabled(false);

		// Produce date string in the following format: yyyy-MM-dd
		String date = slotSelected.beginDate.toString("yyyy-MM-dd");

		// Produce membership list. A leading comma is included.
		String refs = "";
		// With players whose references are a and b this yields ",a,b"; with none it stays an
		// empty string.
		if (selectedPlayers != null) {
			for (AppendedMembership membership : selectedPlayers) {
				refs += "," + membership.externalReference;
			}
		}

		// Success goes to onTennisCourtReservationCreateResult; failure runs the listener's
		// default handling first, then requestFailed.
		VolleyFeedLoader.SocieVolleyFeedListener listener = new VolleyFeedLoader.SocieVolleyFeedListener<Void>(getContext()) {
			@Override
			public void onResponse(Void response) {
				onTennisCourtReservationCreateResult();
			}

			@Override
			public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
				super.onRequestFailed(errorCode, errorMessage);

				requestFailed();
			}
		};

		VolleyFeedLoader feedLoader = new VolleyFeedLoader(listener, getContext());
		// The slot is sent as its md5slotkey together with the date of its start.
		feedLoader.createTennisCourtReservation(date, slotSelected.md5slotkey, refs);
	}

	/**
	 * The courts fragment is reset before the confirmation dialog opens, and the analytics event
	 * is logged last.
	 */
	public void onTennisCourtReservationCreateResult() {
		closeReservation();

		reservationCreated();

		UtilAnalytics.logEvent(getActivity(), "Tennis Reservation Created");
	}

	private void reservationCreated() {
		// The response can arrive after the fragment has left the screen, so no dialog is built
		// then.
		if (!isFragmentUIActive()) {
			return;
		}

		String title = getString(R.string.tennis_court_reservation_dialog_created_title);
		String content = getString(R.string.tennis_court_reservation_dialog_created_content);

		// Module preferences replace the default title and content only when they are non-empty.
		if (module != null && module.getPreferences() != null) {
			if (module.getPreferences().getReservationConfirmTitle() != null &&
				module.getPreferences().getReservationConfirmTitle().length() > 0) {

				title = module.getPreferences().getReservationConfirmTitle();
			}

			if (module.getPreferences().getReservationConfirmContent() != null &&
				module.getPreferences().getReservationConfirmContent().length() > 0) {

				content = module.getPreferences().getReservationConfirmContent();
			}
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SocieDialog);
		builder.setTitle(title);
		builder.setMessage(content);
		builder.setPositiveButton(R.string.common_done, null);

		// Checked again right before showing, since a dialog needs an active fragment.
		if (isFragmentUIActive()) {
			builder.show();
		}
	}

	void cancelReservation() {
		if (!isFragmentUIActive()) {
			return;
		}

		// The user must confirm before the chosen players and slot are dropped.
		if (canSelectSlot) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SocieDialog);
			builder.setTitle(R.string.tennis_court_reservation_dialog_cancel_title);
			builder.setMessage(R.string.tennis_court_reservation_dialog_cancel_content);
			builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					closeReservation();
				}
			});
			builder.setNegativeButton(R.string.common_no, null);

			if (isFragmentUIActive()) {
				builder.show();
			}
		} else {
			closeReservation();
		}
	}

	/**
	 * Does nothing without a courts fragment. If a slot was chosen, the courts fragment's hour is
	 * set to the slot's start hour, so a slot starting at 14:30 selects hour 14.
	 */
	private void closeReservation() {
		if (fragmentTennisCourts != null) {
			fragmentTennisCourts.clearSelectedExternalReferences();
			fragmentTennisCourts.closeBottomBar();
			fragmentTennisCourts.reloadTennisCourtSlots();

			if (slotSelected != null) {
				Calendar c = Calendar.getInstance();
				c.setTime(slotSelected.beginDate.toDate());
				int hour = c.get(Calendar.HOUR_OF_DAY);

				fragmentTennisCourts.setHourSelected(hour);
			}
		}
	}

	public void setModule(nl.alvinor.socie.model.Module module) {
		this.module = module;
	}

	/**
	 * Must run before the fragment resumes, since onResume and the cancel and close paths read
	 * these values.
	 */
	void setListener(FragmentTennisCourts fragmentTennisCourts, ArrayList<AppendedMembership> selectedPlayers, boolean canSelectSlot, String reservationMessage) {
		this.fragmentTennisCourts = fragmentTennisCourts;
		this.selectedPlayers = selectedPlayers;
		this.canSelectSlot = canSelectSlot;
		this.reservationMessage = reservationMessage;
	}

	/**
	 * Reloads the slots, hides the loading view and re-enables create so the user can retry.
	 */
	public void requestFailed() {
		fragmentTennisCourts.reloadTennisCourtSlots();

		loadingViewHelper.hide();
		tvCreate.setEnabled(true);
	}


	/**
	 * True only while added, not detached and not being removed, which are the conditions for
	 * showing dialogs.
	 */
	private boolean isFragmentUIActive() {
		return isAdded() && !isDetached() && !isRemoving();
	}
}
