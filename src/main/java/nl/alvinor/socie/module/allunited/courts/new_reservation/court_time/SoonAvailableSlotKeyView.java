/*
 * Row showing one soon-starting court slot: its image, court and group name, begin and end times,
 * and how many minutes remain until it starts. Tapping the row or its select button passes the
 * current slot to the select listener. Nothing happens until both a slot and a listener are set.
 */
package nl.alvinor.socie.module.allunited.courts.new_reservation.court_time;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.tennis.TennisCourtSlotKey;
import nl.alvinor.socie.module.allunited.courts.TennisCourtsHelper;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class SoonAvailableSlotKeyView extends FrameLayout implements View.OnClickListener {

    /** Text color is turned red if the slot starts in 15 minutes or less. */
    public static final int MINUTES_FROM_NOW_RED_TEXT_COLOR = 15;

    /**
     * Filled from the slot's court image URL on each setSlotKey.
     */
    private final SimpleDraweeView imageView;

    private final TextView nameTextView;
    private final TextView beginEndDateTextView;
    private final TextView startsInTextView;

    /**
     * Last slot passed to setSlotKey; the click handler sends this one, so a recycled row reports
     * the slot it now shows.
     */
    private TennisCourtSlotKey slotKey;
    private OnSelectListener onSelectListener;

    public SoonAvailableSlotKeyView(Context context) {
        super(context);
        inflate(context, R.layout.soon_available_slot_key_view, this);

        setOnClickListener(this);

        imageView = findViewById(R.id.image_view);
        nameTextView = findViewById(R.id.name_text_view);
        beginEndDateTextView = findViewById(R.id.begin_end_date_text_view);
        startsInTextView = findViewById(R.id.starts_in_text_view);

        View selectButton = findViewById(R.id.select_button);
        selectButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The whole row and the select button share this handler.
        if (onSelectListener != null && slotKey != null) {
            onSelectListener.onSelect(slotKey);
        }
    }

    /**
     * slotKey must not be null, since its fields are read straight away.
     */
    public void setSlotKey(TennisCourtSlotKey slotKey) {
        this.slotKey = slotKey;

        imageView.setImageURI(slotKey.courtImageUrl);
        nameTextView.setText(TennisCourtsHelper.getCourtNameGroupName(getContext(), slotKey.courtName, slotKey.groupName));

        if (this.slotKey.beginDate != null && this.slotKey.endDate != null) {
            // Fixed 24-hour pattern: a 9:00 to 10:30 slot gives "09:00" and "10:30", joined by the
            // dash string.
            String beginDate = this.slotKey.beginDate.toString("HH:mm");
            String endDate = this.slotKey.endDate.toString("HH:mm");
            String combined = getResources().getString(R.string.common_separate_dash, beginDate, endDate);
            beginEndDateTextView.setText(combined);
        } else {
            beginEndDateTextView.setText(null);
        }

        if (this.slotKey.beginDate != null) {
            // Counted from the moment of binding in whole minutes, so the text does not change
            // until the slot is set again. A slot 15 minutes away or closer is red, so 15 is red
            // and 16 green. A slot that has already begun gives a negative count and is also red.
            Minutes minutes = Minutes.minutesBetween(DateTime.now(), this.slotKey.beginDate);
            int minutesFromNow = minutes.getMinutes();
            int textColor = minutesFromNow <= MINUTES_FROM_NOW_RED_TEXT_COLOR ?
                    R.color.txtRed :
                    R.color.txtGreen;
            startsInTextView.setText(getResources().getString(R.string.common_starts_in_minutes_many, String.valueOf(minutesFromNow)));
            startsInTextView.setTextColor(getResources().getColor(textColor));
        } else {
            startsInTextView.setText(null);
        }
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @FunctionalInterface
    public interface OnSelectListener {
        void onSelect(TennisCourtSlotKey slotKey);
    }
}
