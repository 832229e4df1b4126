/*
 * Bottom-sheet panel that shows a chosen court slot and its players, and lets the user shift the
 * start time or confirm. setSlotKey fills in the court, day, duration and start time and
 * re-measures the peek height. setSelectedPlayers redraws the four player columns. The time
 * buttons and the close button change nothing themselves; they report a TimeChange to the single
 * registered listener, so the owner decides the new slot and pushes it back through setSlotKey and
 * the enable setters. Visibility and sheet state are kept in step: showing the view collapses the
 * sheet, and a hidden sheet hides the view.
 */
package nl.alvinor.socie.module.allunited.courts.new_reservation.court_time;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.tennis.TennisCourtSlotKey;
import nl.alvinor.socie.module.allunited.courts.TennisCourtsHelper;
import nl.alvinor.socie.widget.VerticalMembershipView;

import org.joda.time.format.DateTimeFormat;

public class ConfirmView extends FrameLayout {

    /**
     * Alpha applied to a disabled time button so it reads as greyed out; enabled buttons go back
     * to full opacity.
     */
    private static final float DISABLED_TIME_CHANGE_BUTTON_ALPHA = 0.5f;

    private final BottomSheetBehavior<View> bottomSheetBehavior;

    private final View courtViewGroup;
    private final SimpleDraweeView courtImageView;
    private final TextView courtNameGroupNameTextView;
    private final TextView beginDateDurationTextView;

    private final View timeViewGroup;
    private final TextView startTimeTextView;
    private final View decreaseTimeButton;
    private final View increaseTimeButton;

    private final ViewGroup selectedPlayersViewGroup;

    private final ViewGroup confirmButtonViewGroup;
    private final View confirmButton;
    private TennisCourtSlotKey slotKey;
    private final List<AppendedMembership> selectedPlayers = new ArrayList<>();
    private OnTimeChangedListener onTimeChangedListener;

    public ConfirmView(Context context) {
        this(context, null);
    }

    public ConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.confirm_view, this);

        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet_behavior_view));
        // The sheet cannot be hidden by dragging; it only moves between collapsed and expanded,
        // and closing goes through the close button.
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    setVisibility(GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // do nothing
            }
        });

        courtViewGroup = findViewById(R.id.court_view_group);
        courtImageView = findViewById(R.id.court_image_view);
        courtNameGroupNameTextView = findViewById(R.id.court_name_group_name_text_view);
        beginDateDurationTextView = findViewById(R.id.begin_date_duration_text_view);

        View closeButton = findViewById(R.id.close_button);
        // Close hides the panel and sends CANCEL so the owner learns the slot was dropped. The
        // listener must be registered before the user can tap any of these buttons.
        closeButton.setOnClickListener(v -> {
            setVisibility(GONE);
            onTimeChangedListener.onTimeChanged(TimeChange.CANCEL);
        });

        timeViewGroup = findViewById(R.id.time_view_group);
        startTimeTextView = findViewById(R.id.start_time_text_view);

        decreaseTimeButton = findViewById(R.id.decrease_time_button);
        decreaseTimeButton.setOnClickListener(v -> {
            onTimeChangedListener.onTimeChanged(TimeChange.DECREASE);
        });

        increaseTimeButton = findViewById(R.id.increase_time_button);
        increaseTimeButton.setOnClickListener(v -> {
            onTimeChangedListener.onTimeChanged(TimeChange.INCREASE);
        });

        selectedPlayersViewGroup = findViewById(R.id.selected_players_view_group);
        confirmButtonViewGroup = findViewById(R.id.confirm_button_view_group);
        confirmButton = findViewById(R.id.confirm_button);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility == VISIBLE) {
            // Collapse the bottom sheet whenever the view becomes visible.
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Sets the slot and redraws both the details and the player row. A null slot leaves the
     * details as they were but still rebuilds the players.
     */
    public void setSlotKey(TennisCourtSlotKey slotKey) {
        this.slotKey = slotKey;
        updateView();
        updatePlayers();
    }

    /**
     * Copies the collection, so later changes to the caller's collection do not show until this is
     * called again. Null entries are allowed and are drawn as guests.
     */
    public void setSelectedPlayers(@NonNull Collection<AppendedMembership> selectedPlayers) {
        this.selectedPlayers.clear();
        this.selectedPlayers.addAll(selectedPlayers);
        updatePlayers();
    }

    public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
        this.onTimeChangedListener = onTimeChangedListener;
    }

    public void setDecreaseEnabled(boolean enabled) {
        decreaseTimeButton.setEnabled(enabled);
        if (enabled) {
            decreaseTimeButton.setAlpha(1f);
        } else {
            decreaseTimeButton.setAlpha(DISABLED_TIME_CHANGE_BUTTON_ALPHA);
        }
    }

    public void setIncreaseEnabled(boolean enabled) {
        increaseTimeButton.setEnabled(enabled);
        if (enabled) {
            increaseTimeButton.setAlpha(1f);
        } else {
            increaseTimeButton.setAlpha(DISABLED_TIME_CHANGE_BUTTON_ALPHA);
        }
    }

    public void setOnConfirmButtonClickListener(OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    public void addBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        bottomSheetBehavior.addBottomSheetCallback(callback);
    }

    /**
     * Height of the panel currently on screen, for an offset from 0 (collapsed) to 1 (expanded).
     * It is the peek height, plus the share of the remaining height that has slid in, plus the
     * confirm button area, which shrinks from full to nothing as the sheet opens. Example: peek
     * 200, height 600, confirm group 80. Offset 0 gives 200 + 0 + 80 = 280, offset 0.5 gives 200 +
     * 200 + 40 = 440, and offset 1 gives 600. Returns 0 while the view is not visible.
     */
    public float getVisibleHeight(float bottomSheetOffset) {
        if (getVisibility() == VISIBLE) {
            float peekHeight = bottomSheetBehavior.getPeekHeight();
            return peekHeight
                    + (getHeight() - peekHeight) * bottomSheetOffset
                    + (1 - bottomSheetOffset) * confirmButtonViewGroup.getHeight();
        } else {
            return 0f;
        }
    }

    private void updateView() {
        // Nothing is drawn until a slot has been set.
        TennisCourtSlotKey slotKey = this.slotKey;

        if (slotKey == null) {
            return;
        }

        courtImageView.setImageURI(slotKey.courtImageUrl);
        courtNameGroupNameTextView.setText(TennisCourtsHelper.getCourtNameGroupName(getContext(), this.slotKey.courtName, this.slotKey.groupName));

        Editable editable = new SpannableStringBuilder();
        if (this.slotKey.beginDate != null) {
            // The day name comes first, then a bullet separator, then the duration; without a
            // begin date the text starts with the separator.
            editable.append(StringHelper.capitalize(DateHelper.getDayOfWeek(getContext(), this.slotKey.beginDate.toLocalDate())));
        }
        editable.append(" \u2022 ");
        // A duration of 1 uses the singular string; any other value, including 0, is formatted
        // into the plural one.
        if (this.slotKey.duration == 1) {
            editable.append(getContext().getString(R.string.common_minute_single));
        } else {
            editable.append(getContext().getString(R.string.common_minutes_many, String.valueOf(this.slotKey.duration)));
        }
        beginDateDurationTextView.setText(editable);

        if (this.slotKey.beginDate != null) {
            // shortTime follows the default locale's short time format.
            startTimeTextView.setText(this.slotKey.beginDate.toString(DateTimeFormat.shortTime()));
        }

        // Posted so the heights are read after the new text has been laid out. The peek then shows
        // exactly the court row plus the time row.
        courtViewGroup.post(() -> bottomSheetBehavior.setPeekHeight(courtViewGroup.getHeight() + timeViewGroup.getHeight()));
    }

    private void updatePlayers() {
        // Rebuilt from scratch on every call so no stale columns remain.
        selectedPlayersViewGroup.removeAllViews();

        for (AppendedMembership membership : selectedPlayers) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            VerticalMembershipView membershipView = new VerticalMembershipView(getContext());
            membershipView.setLayoutParams(layoutParams);

            // A null entry stands for a guest and is labelled with the first entry's first name,
            // so the first entry is expected to be a real member.
            if (membership != null) {
                membershipView.setMembership(membership);
            } else {
                String firstName = selectedPlayers.get(0).firstName;
                membershipView.setMembershipName(getResources().getString(R.string.tennis_court_reservation_guest_of, firstName));
            }

            selectedPlayersViewGroup.addView(membershipView);
        }

        // Pads with empty weighted cells up to four columns so every column keeps the same width;
        // two players give two blanks. Four or more players give no padding.
        for (int i = 0; i < 4 - selectedPlayers.size(); i++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;

            TextView view = new TextView(getContext());
            view.setLayoutParams(layoutParams);
            selectedPlayersViewGroup.addView(view);
        }
    }

    @FunctionalInterface
    public interface OnTimeChangedListener {
        void onTimeChanged(TimeChange timeChange);
    }

    /**
     * CANCEL comes from the close button, and DECREASE and INCREASE from the two time buttons.
     */
    public enum TimeChange {
        CANCEL, DECREASE, INCREASE
    }
}
