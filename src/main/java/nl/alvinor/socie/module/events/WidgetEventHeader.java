/*
 * Fills the top part of an event row: avatar image, calendar icon and name, event name and
 * date/time text. updateContents stores the event and display date, decides whether this row is
 * the event's first day, then refreshes each part in a fixed order. Each part starts hidden and is
 * shown only when its data and the show flags allow it.
 */
package nl.alvinor.socie.module.events;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.widget.WidgetAvatar;

import org.joda.time.DateTime;

public class WidgetEventHeader extends FrameLayout {

    private final WidgetAvatar widgetAvatar;
    private final TextView textCalendarIcon;
    private final TextView textCalendarName;
    private final TextView textName;
    private final TextView textDateTime;

    private Event event;
    private DateTime displayDate;
    /**
     * True when there is no display date or it falls on the event's begin day; later days of a
     * multi-day event hide the avatar and date/time.
     */
    private boolean showDetails = true;
    private boolean showCalendar = true;

    public WidgetEventHeader(Context context) {
        this(context, null);
    }

    public WidgetEventHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.widget_event_header, this);

        widgetAvatar = findViewById(R.id.widget_avatar);
        textCalendarIcon = findViewById(R.id.text_calendar_icon);
        textCalendarName = findViewById(R.id.text_calendar_name);
        textName = findViewById(R.id.text_name);
        textDateTime = findViewById(R.id.text_datetime);
    }

    /**
     * The flag is only stored here; it takes effect on the next updateContents.
     */
    public void setShowCalendar(boolean showCalendar) {
        this.showCalendar = showCalendar;
    }

    public void updateContents(Event event, DateTime displayDate) {
        this.event = event;
        this.displayDate = displayDate;
        this.showDetails = displayDate == null || new DateTime(event.getBeginDate()).withTimeAtStartOfDay().isEqual(displayDate.withTimeAtStartOfDay());
        updateName();
        // updateImage must run after updateCalendar, because its showCalendar block overrides the
        // visibility that updateCalendar chose for the icon and name.
        updateCalendar();
        updateImage();
        updateDateTime();
    }

    private void updateName() {
        textName.setVisibility(GONE);

        String name = event.getName();
        if (!TextUtils.isEmpty(name)) {
            textName.setVisibility(VISIBLE);
            textName.setText(name);
        }
    }

    private void updateCalendar() {
        textCalendarIcon.setVisibility(GONE);
        textCalendarName.setVisibility(GONE);

        // With a page id, the name comes from the cached page and stays hidden if that page is not
        // cached or has no name; with no page id, the community name is used.
        String pageId = event.getPage_id();
        if (!TextUtils.isEmpty(pageId)) {
            Page page = DataController.getInstance().getPage(pageId);
            if (page != null) {
                String name = page.getName();
                if (!TextUtils.isEmpty(name)) {
                    textCalendarName.setVisibility(VISIBLE);
                    textCalendarName.setText(name);
                }
            }
        } else {
            textCalendarName.setVisibility(VISIBLE);
            textCalendarName.setText(DataController.getInstance().getCommunity().getName());
        }

        int color = EventHelper.getCalendarColor(getContext(), pageId);
        // A zero color leaves the icon hidden.
        if (color != 0) {
            textCalendarIcon.setVisibility(VISIBLE);
            textCalendarIcon.setTextColor(color);
        }
    }

    private void updateImage() {
        widgetAvatar.setVisibility(GONE);

        if(showDetails) {
            widgetAvatar.setVisibility(VISIBLE);
            widgetAvatar.setPlaceholderText(getResources().getString(R.string.fa_calendar_default), true);
            widgetAvatar.setPlaceholderTextColor(getResources().getColor(R.color.txtSecondary));
            widgetAvatar.setBackgroundColor(getResources().getColor(R.color.bgIconGray));
            String imageUrl = EventHelper.getPrimaryImageUrl(getContext(), event);
            widgetAvatar.setImageURI(imageUrl);

            // Without calendars shown, the avatar uses the primary icon color and a translucent
            // copy of it as background instead of the grey defaults set above.
            if(!showCalendar) {
                int color = ColorHelper.getPrimaryIconColor(getContext());
                int translucentColor = ColorHelper.applyAlpha(color, 31);
                widgetAvatar.setPlaceholderTextColor(color);
                widgetAvatar.setBackgroundColor(translucentColor);
            }
        }

        // This shows both calendar views whenever calendars are on, even when updateCalendar hid
        // them for lack of a name or color.
        if(showCalendar) {
            textCalendarIcon.setVisibility(VISIBLE);
            textCalendarName.setVisibility(VISIBLE);
        } else {
            textCalendarIcon.setVisibility(GONE);
            textCalendarName.setVisibility(GONE);
        }
    }

    private void updateDateTime() {
        textDateTime.setVisibility(GONE);

        if(showDetails) {
            String dateTime = EventHelper.getDisplayDateTime(getContext(), event, displayDate);
            textDateTime.setVisibility(VISIBLE);
            textDateTime.setText(dateTime);
        }
    }
}
