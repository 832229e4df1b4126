/*
 * Draws one court slot as a card and reacts to taps on it. setTennisCourtSlot drives the
 * rendering: a new slot runs the background, text, slot-key row and selected-area updates, while
 * the same instance only refreshes the highlight. All of these read the shared tennisCourtSlot
 * field and the moduleType and isCreatingReservation flags. The flags are only read during those
 * updates, so set them before the slot. A tap either opens the reservation dialog or shows the
 * slot description as a toast.
 */
package nl.alvinor.socie.module.allunited.courts.tennis_courts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.tennis.AllUnitedTennisCourtsReservationPlayer;
import nl.alvinor.socie.model.tennis.TennisCourtSlot;
import nl.alvinor.socie.model.tennis.TennisCourtSlotKey;
import nl.alvinor.socie.module.allunited.courts.TennisCourtsHelper;
import nl.alvinor.socie.module.allunited.courts.reservation.ReservationFragment;
import nl.alvinor.socie.util.Util;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

/**
 * A FrameLayout whose children come from R.layout.slot_view, and which handles its own clicks.
 */
public class SlotView extends FrameLayout implements View.OnClickListener {

	/**
	 * Compared case-insensitively with "ALLUNITED_COURTS_RESERVATIONS"; only that value enables
	 * the green "available" styling.
	 */
	private String moduleType;
	/**
	 * When true, the green "available" styling is never applied, even to bookable slots.
	 */
	private boolean isCreatingReservation;
	private TennisCourtSlot tennisCourtSlot;

	private final CardView cardView;
	private final ViewGroup slotNameViewGroup;
	private final TextView playerCountTextView;
	private final ViewGroup slotKeysViewGroup;
	/**
	 * Positioned through its left margin and width in updateSelectedArea; hidden unless this slot
	 * is the selected one.
	 */
	private final View selectedAreaView;
	/**
	 * Filled in step with slotKeysViewGroup, one plain View per cell with the same weight, so its
	 * children line up with the slot key cells.
	 */
	private final ViewGroup slotKeyDividersViewGroup;

	public SlotView(@NonNull Context context) {
		this(context, null);
	}

	public SlotView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

		// Inflation must come before the findViewById calls below, which look up children of this
		// view.
		inflate(context, R.layout.slot_view, this);

		setOnClickListener(this);

		cardView = findViewById(R.id.card_view);
		slotNameViewGroup = findViewById(R.id.slot_name_view_group);
		playerCountTextView = findViewById(R.id.player_count_text_view);
		slotKeysViewGroup = findViewById(R.id.slot_keys_view_group);
		selectedAreaView = findViewById(R.id.selected_area_view);
		slotKeyDividersViewGroup = findViewById(R.id.slot_key_dividers_view_group);
	}

	public void setModuleType(String moduleType) {
		this.moduleType = moduleType;
	}

	public void setIsCreatingReservation(boolean isCreatingReservation) {
		this.isCreatingReservation = isCreatingReservation;
	}

	public void setTennisCourtSlot(TennisCourtSlot tennisCourtSlot) {
		// This is an identity check, so changes made to the same slot object are not redrawn; only
		// the selection highlight is refreshed. Before any slot is set, passing null also takes
		// this branch.
		if (this.tennisCourtSlot == tennisCourtSlot) {
			updateSelectedArea();
		} else {
			this.tennisCourtSlot = tennisCourtSlot;

			updateView();
		}
	}

	@Override
	public void onClick(View view) {
		nl.alvinor.socie.model.Module module = DataController.getInstance().getModuleByType("ALLUNITED_COURTS_RESERVATIONS");

		// A missing module or missing preferences count as "details hidden".
		boolean reservationDetailsVisibility = module != null && module.getPreferences() != null && module.getPreferences().isReservationDetailsVisible();

		// The dialog opens only for slots with players, and only when the user plays in the slot
		// or the module shows reservation details to everyone.
		if (tennisCourtSlot.players != null && !tennisCourtSlot.players.isEmpty() && (isCurrentMembershipInSlot() || reservationDetailsVisibility)) {
			Fragment fragment = FragmentManager.findFragment(this);

			ReservationFragment reservationFragment = ReservationFragment.newInstance(tennisCourtSlot.reservationId);
			reservationFragment.show(fragment.getChildFragmentManager(), "RESERVATION");
		} else {
			// Slots with players that the user may not open fall through here and get no feedback,
			// because the toast is only for slots without players.
			if (!TextUtils.isEmpty(tennisCourtSlot.description) && (tennisCourtSlot.players == null || tennisCourtSlot.players.isEmpty())) {
				ToastHelper.showSocieToast(getContext(), tennisCourtSlot.description);
			}
		}
	}

	/**
	 * updateSelectedArea runs last because its posted work reads the bounds of the slot key views
	 * that updateSlotKeys has just added.
	 */
	private void updateView() {
		updateBackground();
		updateText();
		updateSlotKeys();
		updateSelectedArea();
	}

	private void updateBackground() {
		// Boxed Integer, so null can mean "the slot has no color".
		@ColorInt Integer tennisCourtSlotColor = null;
		if (tennisCourtSlot.color != null) {
			tennisCourtSlotColor = ColorHelper.parseColor(tennisCourtSlot.color);
		}

		// COLOR

		@ColorInt final int cardBackgroundColor;
		// Checks are tried in priority order: a bookable slot (available, reservations module, not
		// creating, ending in the future) gets the green tint; otherwise a reservation with
		// players is white; otherwise the slot color with the same alpha; otherwise the fallback.
		if ("available".equalsIgnoreCase(tennisCourtSlot.status) && "ALLUNITED_COURTS_RESERVATIONS".equalsIgnoreCase(moduleType) && !isCreatingReservation && tennisCourtSlot.endDate != null && DateTime.now().isBefore(tennisCourtSlot.endDate)) {
			cardBackgroundColor = ColorHelper.applyAlpha(getResources().getColor(R.color.txtGreen), 31);
		} else if ("reservation".equalsIgnoreCase(tennisCourtSlot.type) && tennisCourtSlot.players != null && !tennisCourtSlot.players.isEmpty()) {
			cardBackgroundColor = getResources().getColor(R.color.white);
		} else {
			if (tennisCourtSlotColor != null) {
				cardBackgroundColor = ColorHelper.applyAlpha(tennisCourtSlotColor, 31);
			} else {
				cardBackgroundColor = getResources().getColor(R.color.bgQuaternary);
			}
		}
		cardView.setCardBackgroundColor(cardBackgroundColor);

		// FOREGROUND

		if ("available".equalsIgnoreCase(tennisCourtSlot.status) && "ALLUNITED_COURTS_RESERVATIONS".equalsIgnoreCase(moduleType) && !isCreatingReservation && tennisCourtSlot.endDate != null && DateTime.now().isBefore(tennisCourtSlot.endDate)) {
			// The same bookable test as above picks the dashed green border, so fill and border
			// always agree.
			cardView.setForeground(ContextCompat.getDrawable(getContext(), R.drawable.border_green_dashed));
		} else {
			cardView.setForeground(ContextCompat.getDrawable(getContext(), R.drawable.slot_border_drawable));

			@ColorInt final int strokeColor;
			// Reservations with players, and slots without a parsable color, get the neutral
			// stroke; other slots get a stroke in their own color.
			if (("reservation".equalsIgnoreCase(tennisCourtSlot.type) && tennisCourtSlot.players != null && !tennisCourtSlot.players.isEmpty()) || tennisCourtSlotColor == null) {
				strokeColor = getResources().getColor(R.color.txtSecondaryLighter);
			} else {
				strokeColor = tennisCourtSlotColor;
			}

			Drawable foreground = cardView.getForeground();
			// The stroke can only be recolored when the drawable is a GradientDrawable; any other
			// drawable keeps its own border.
			if (foreground instanceof GradientDrawable) {
				final int strokeWidthPixels = ContextHelper.getDimensionPixelSize(getContext(), 1f);
				((GradientDrawable) foreground).setStroke(strokeWidthPixels, strokeColor);
			}
		}
	}

	private void updateText() {
		slotNameViewGroup.removeAllViews();
		final float textSize = getResources().getDimension(R.dimen.text_size_small);
		// A slot name is only drawn when there are no slot keys; otherwise the slot key cells fill
		// the card.
		if (tennisCourtSlot.slotKeys == null || tennisCourtSlot.slotKeys.isEmpty()) {
			final String slotName;
			final int gravity;
			// Reservations with players show a generic title aligned to the start; other slots
			// show their description, centered.
			if ("reservation".equalsIgnoreCase(tennisCourtSlot.type) && tennisCourtSlot.players != null && !tennisCourtSlot.players.isEmpty()) {
				slotName = getResources().getString(R.string.tennis_court_reservation_title);
				gravity = Gravity.LEFT | Gravity.START;
			} else {
				slotName = tennisCourtSlot.description;
				gravity = Gravity.CENTER;
			}

			final @ColorRes int color;
			if ("available".equalsIgnoreCase(tennisCourtSlot.status) && "ALLUNITED_COURTS_RESERVATIONS".equalsIgnoreCase(moduleType) && !isCreatingReservation && tennisCourtSlot.endDate != null && DateTime.now().isBefore(tennisCourtSlot.endDate)) {
				color = R.color.txtGreen;
			} else {
				color = R.color.txtSecondary;
			}

			Activity parentActivity = Util.getActivityByContext(getContext());

			// Posted so that getWidth() returns the laid-out width rather than 0.
			slotNameViewGroup.post(() -> {
				int numberOfViews = 1;
				if (parentActivity != null) {
					// calculate how often we can display the name in one cell

					DisplayMetrics metrics = new DisplayMetrics();
					parentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

					// Repeats the name once per screen width. For example, a view 2500 px wide on
					// a 1080 px screen gives ceil(2.31) = 3 copies; before layout the width is 0,
					// ceil gives 0, and max makes it 1.
					numberOfViews = (int) Math.max(1, Math.ceil(1.0 * getWidth() / metrics.widthPixels));
				}

				int textColor = getResources().getColor(color);
				for (int i = 0; i < numberOfViews; i++) {
					// A width of 0 with weight 1 splits the row evenly between the copies.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
					layoutParams.gravity = Gravity.CENTER;
					layoutParams.weight = 1;

					TextView textView = new TextView(getContext());
					textView.setEllipsize(TextUtils.TruncateAt.END);
					textView.setGravity(gravity);
					textView.setLayoutParams(layoutParams);
					textView.setMaxLines(1);
					textView.setText(slotName);
					textView.setTextColor(textColor);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

					slotNameViewGroup.addView(textView);
				}
			});
		} else {
			// With slot keys present, a blank TextView at the same text size stands in for the
			// name.
			TextView textView = new TextView(getContext());
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			slotNameViewGroup.addView(textView);
		}
		// The player count uses the same reservation-with-players test as the background and
		// title.
		if ("reservation".equalsIgnoreCase(tennisCourtSlot.type) && tennisCourtSlot.players != null && !tennisCourtSlot.players.isEmpty()) {
			int playerCount = tennisCourtSlot.players.size();

			SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
			// Resources.getFont and TypefaceSpan(Typeface) need API 28, so older devices show only
			// the number. The span covers the icon but not the space after it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				String icon = getResources().getString(R.string.fa_user);
				stringBuilder.append(icon).append(" ");
				stringBuilder.setSpan(new TypefaceSpan(getResources().getFont(R.font.fontawesome_solid)), 0, icon.length(), 0);
			}
			stringBuilder.append(String.valueOf(playerCount));

			final int textColor;
			// The count is blue when the current user is one of the players.
			if (isCurrentMembershipInSlot()) {
				textColor = R.color.txtBlue;
			} else {
				textColor = R.color.txtSecondary;
			}

			playerCountTextView.setText(stringBuilder);
			playerCountTextView.setTextColor(getResources().getColor(textColor));
			playerCountTextView.setVisibility(View.VISIBLE);
		} else {
			playerCountTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Matches the user's membership reference against each player's externalReference, ignoring
	 * case. A null reference, slot or player list gives false, and null players are skipped.
	 */
	private boolean isCurrentMembershipInSlot() {
		String userMembershipExternalReference = DataController.getInstance().getUserMembershipExternalReference();
		if (userMembershipExternalReference != null && tennisCourtSlot != null) {
			if (tennisCourtSlot.players != null) {
				for (AllUnitedTennisCourtsReservationPlayer player : tennisCourtSlot.players) {
					if (player != null && userMembershipExternalReference.equalsIgnoreCase(player.externalReference)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void updateSlotKeys() {
		// Both groups are cleared and rebuilt together, so cells and dividers stay in one-to-one
		// order.
		slotKeysViewGroup.removeAllViews();
		slotKeyDividersViewGroup.removeAllViews();

		if (tennisCourtSlot.slotKeys == null || tennisCourtSlot.slotKeys.isEmpty()) {
			slotKeysViewGroup.setVisibility(GONE);
			slotKeyDividersViewGroup.setVisibility(GONE);
			return;
		}

		slotKeysViewGroup.setVisibility(VISIBLE);
		slotKeyDividersViewGroup.setVisibility(VISIBLE);

		// If the first key starts after the slot does, a cell without a key fills the gap. For
		// example, a slot at 9:00 whose first key starts at 9:30 gets a 9:00–9:30 cell with
		// duration 30.
		if (tennisCourtSlot.beginDate != null) {
			// add fake cell if the beginDate of the slot is before the first of the slotKeys

			TennisCourtSlotKey firstTennisCourtSlotKey = tennisCourtSlot.slotKeys.get(0);
			if (firstTennisCourtSlotKey != null) {
				DateTime beginDate = firstTennisCourtSlotKey.beginDate;
				if (beginDate != null && beginDate.isAfter(tennisCourtSlot.beginDate)) {
					TennisCourtSlotKey fakeTennisCourtSlotKey = new TennisCourtSlotKey();
					fakeTennisCourtSlotKey.beginDate = tennisCourtSlot.beginDate;
					fakeTennisCourtSlotKey.endDate = beginDate;
					// The fake key gets no md5slotkey, so getSlotKeyBounds can never match it.
					fakeTennisCourtSlotKey.duration = Minutes.minutesBetween(fakeTennisCourtSlotKey.beginDate, fakeTennisCourtSlotKey.endDate).getMinutes();

					SlotKeyView fakeSlotKeyView = new SlotKeyView(getContext());
					fakeSlotKeyView.setSlotKey(fakeTennisCourtSlotKey);

					int visibleDurationInMinutes = TennisCourtsHelper.getSlotKeyVisibleDuration(fakeTennisCourtSlotKey, tennisCourtSlot.slotKeys);
					addSlotKeyView(slotKeysViewGroup, fakeSlotKeyView, visibleDurationInMinutes);
					addSlotKeyView(slotKeyDividersViewGroup, new View(getContext()), visibleDurationInMinutes);
				}
			}
		}


		// actual cells

		for (int i = 0; i < tennisCourtSlot.slotKeys.size(); i++) {
			TennisCourtSlotKey tennisCourtSlotKey = tennisCourtSlot.slotKeys.get(i);
			if (tennisCourtSlotKey != null) {
				SlotKeyView slotKeyView = new SlotKeyView(getContext());
				slotKeyView.setSlotKey(tennisCourtSlotKey);

				int visibleDurationInMinutes = TennisCourtsHelper.getSlotKeyVisibleDuration(tennisCourtSlotKey, tennisCourtSlot.slotKeys);
				addSlotKeyView(slotKeysViewGroup, slotKeyView, visibleDurationInMinutes);
				addSlotKeyView(slotKeyDividersViewGroup, new View(getContext()), visibleDurationInMinutes);
			}
		}


		// The trailing filler mirrors the leading one, but it is weighted by its raw duration
		// instead of getSlotKeyVisibleDuration.
		if (tennisCourtSlot.endDate != null) {
			// add fake cell if the endDate of the slot is after the last of the slotKeys

			TennisCourtSlotKey lastTennisCourtSlotKey = tennisCourtSlot.slotKeys.get(tennisCourtSlot.slotKeys.size() - 1);
			if (lastTennisCourtSlotKey != null) {
				DateTime endDate = lastTennisCourtSlotKey.endDate;
				if (endDate != null && endDate.isBefore(tennisCourtSlot.endDate)) {
					TennisCourtSlotKey fakeTennisCourtSlotKey = new TennisCourtSlotKey();
					fakeTennisCourtSlotKey.beginDate = endDate;
					fakeTennisCourtSlotKey.endDate = tennisCourtSlot.endDate;
					fakeTennisCourtSlotKey.duration = Minutes.minutesBetween(fakeTennisCourtSlotKey.beginDate, fakeTennisCourtSlotKey.endDate).getMinutes();

					SlotKeyView fakeSlotKeyView = new SlotKeyView(getContext());
					fakeSlotKeyView.setSlotKey(fakeTennisCourtSlotKey);

					addSlotKeyView(slotKeysViewGroup, fakeSlotKeyView, fakeTennisCourtSlotKey.duration);
					addSlotKeyView(slotKeyDividersViewGroup, new View(getContext()), fakeTennisCourtSlotKey.duration);
				}
			}
		}
	}

	/**
	 * Width 0 with the minutes as weight makes each cell's width proportional to its share of the
	 * total. For example, weights 30 and 60 give one third and two thirds.
	 */
	private static void addSlotKeyView(ViewGroup viewGroup, View slotKeyView, int visibleDurationInMinutes) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.weight = visibleDurationInMinutes;
		slotKeyView.setLayoutParams(layoutParams);
		viewGroup.addView(slotKeyView);
	}

	@NonNull
	public Rect getSlotKeyBounds(TennisCourtSlotKey tennisCourtSlotKey) {
		if (tennisCourtSlotKey != null && tennisCourtSlotKey.md5slotkey != null) {
			// find the slotKeyView of this slotView with the same md5

			for (int i = 0; i < slotKeysViewGroup.getChildCount(); i++) {
				View childView = slotKeysViewGroup.getChildAt(i);

				if (childView instanceof SlotKeyView) {
					SlotKeyView slotKeyView = (SlotKeyView) childView;
					if (slotKeyView.getTennisCourtSlotKey() != null && tennisCourtSlotKey.md5slotkey.equalsIgnoreCase(slotKeyView.getTennisCourtSlotKey().md5slotkey)) {
						return new Rect(slotKeyView.getLeft(), slotKeyView.getTop(), slotKeyView.getRight(), slotKeyView.getBottom());
					}
				}

			}
		}
		return new Rect();
	}

	private void updateSelectedArea() {
		// Hidden first, so a slot that is no longer selected loses its highlight even if the
		// posted check finds nothing.
		selectedAreaView.setVisibility(View.GONE);
		// Posted so that the width and the slot key bounds are measured before they are used.
		post(() -> {
			Fragment parent = null;
			try {
				// findFragment throws IllegalStateException when the view is not hosted in a
				// fragment; that case simply leaves the highlight hidden.
				parent = FragmentManager.findFragment(SlotView.this);
			} catch (IllegalStateException ignored) { /* no fragment found */ }
			if (parent instanceof TennisCourtsFragment) {
				TennisCourtsFragment tennisCourtsFragment = (TennisCourtsFragment) parent;
				TennisCourtSlot selectedTennisCourtSlot = tennisCourtsFragment.getSelectedSlot();
				TennisCourtSlotKey selectedTennisCourtSlotKey = tennisCourtsFragment.getSelectedSlotKey();

				// The selection is compared by identity, so only the exact slot instance held by
				// the fragment is highlighted.
				if (tennisCourtSlot != null && tennisCourtSlot == selectedTennisCourtSlot && tennisCourtSlot.beginDate != null && tennisCourtSlot.endDate != null) {
					if (selectedTennisCourtSlotKey != null && selectedTennisCourtSlotKey.beginDate != null && selectedAreaView.getLayoutParams() instanceof MarginLayoutParams) {
						int slotDurationInMinutes = Minutes.minutesBetween(tennisCourtSlot.beginDate, tennisCourtSlot.endDate).getMinutes();

						MarginLayoutParams layoutParams = (MarginLayoutParams) selectedAreaView.getLayoutParams();
						// If the selected key matches no cell in this slot, the empty Rect puts
						// the highlight at left margin 0.
						layoutParams.leftMargin = getSlotKeyBounds(selectedTennisCourtSlotKey).left;
						// The width is the key's share of the slot's minutes. For example, a 600
						// px view with a 30-minute key in a 90-minute slot gives round(600 × 30 /
						// 90) = 200 px.
						layoutParams.width = Math.round(1f * getWidth() * selectedTennisCourtSlotKey.duration / slotDurationInMinutes);
						selectedAreaView.setLayoutParams(layoutParams);

						selectedAreaView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}
}
