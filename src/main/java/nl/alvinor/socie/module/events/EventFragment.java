/*
 * Shows the detail screen for one calendar event: title, calendar, image, date and time, location,
 * website, registration window, the user's own presence, description, family presence, presence
 * counts, an add-to-calendar action and an advertisement. The event comes from the fragment
 * arguments, either as a serialized Event or as an id looked up in DataController, and is
 * requested from the server when neither yields one. Once the views are bound, setupToolbar and
 * updateContents render it. Each update method first resets its views to hidden or default and
 * then shows what the data supports, so the whole pass can run again after a reload. The
 * registration group comes from the arguments or from loadGroup, and its arrival refreshes only
 * the three group-dependent sections.
 */
package nl.alvinor.socie.module.events;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.helper.ClipboardHelper;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.IconTextView;
import nl.alvinor.socie.widget.WidgetGenericRow;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class EventFragment extends Fragment {

    /**
     * Together with midnight, an end time of 23:59 marks a day-long event in
     * updateDateTimeInformation and getToDetailText.
     */
    private static final int END_OF_DAY_HOUR = 23;
    private static final int END_OF_DAY_MINUTE = 59;

    /**
     * View references are bound once in onViewCreated, and every update method writes to them.
     */
    private Toolbar toolbar;
    private SimpleDraweeView image;
    private TextView textImageCount;
    private TextView textCalendarIcon;
    private TextView textCalendarName;
    private TextView textName;
    private WidgetGenericRow informationDateTime;
    private WidgetGenericRow informationLocation;
    private WidgetGenericRow informationWebsite;
    private WidgetGenericRow informationRegistration;
    private WidgetGenericRow informationPresenceStatus;
    private View registrationSelectedMembersBorder;
    private IconTextView registrationSelectedMembersIconTextView;
    private View buttonReportPresence;
    private TextView textReportPresence;
    private TextView textReportPresenceIcon;
    private View viewDescription;
    private TextView textDescription;
    private WidgetFamilyPresence widgetFamilyPresence;
    private View viewPresence;
    private TextView textPresenceAnonymous;
    /**
     * Three slots that updatePresence fills in order with the enabled categories, so a disabled
     * category moves the later ones one slot to the left.
     */
    private WidgetEventCountButton[] countButtons;
    private TextView buttonAddCalendar;
    private View viewAdvertisement;

    /**
     * Stays null until a requested reload answers, and setupToolbar, updateContents and loadGroup
     * do nothing while it is null.
     */
    private Event event;
    /**
     * The event's registration group, from the "group" argument or from loadGroup; it is passed to
     * every presence lookup and may still be null when those run.
     */
    private Group group;
    /**
     * Taken from the passed event or from the "event_id" argument; it drives reloads, analytics
     * and the focus-triggered reload check.
     */
    private String eventId;

    /**
     * Passing the layout id lets Fragment inflate the view itself, which is why there is no
     * onCreateView here.
     */
    public EventFragment() {
        super(R.layout.activity_event);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A serialized Event takes priority over an id. Otherwise the id is looked up in
        // DataController, and a miss starts a network reload whose response goes to
        // onEventReloaded.
        Serializable event = requireArguments().getSerializable("event");
        if (event instanceof Event) {
            this.event = (Event) event;
            eventId = this.event.get_id();
        } else {
            eventId = requireArguments().getString("event_id");
            this.event = DataController.getInstance().getEvent(eventId);
            if (this.event == null) {
                reloadEvent();
            }
        }
        // When this argument is missing the group is null, and it is fetched by loadGroup once an
        // event with a registration group id is known.
        this.group = (Group) requireArguments().getSerializable("group");

        toolbar = requireView().findViewById(R.id.toolbar);

        image = requireView().findViewById(R.id.image);
        textImageCount = requireView().findViewById(R.id.text_image_count);

        textCalendarIcon = requireView().findViewById(R.id.text_calendar_icon);
        textCalendarName = requireView().findViewById(R.id.text_calendar_name);
        textName = requireView().findViewById(R.id.text_name);

        informationDateTime = requireView().findViewById(R.id.information_date_time);
        informationLocation = requireView().findViewById(R.id.information_location);
        informationWebsite = requireView().findViewById(R.id.information_website);
        informationRegistration = requireView().findViewById(R.id.information_registration);
        informationPresenceStatus = requireView().findViewById(R.id.information_presence_status);
        // These two are looked up on the passed view rather than requireView(); both are the same
        // root here.
        registrationSelectedMembersBorder = view.findViewById(R.id.registration_selected_members_border);
        registrationSelectedMembersIconTextView = view.findViewById(R.id.registration_selected_members_icon_text_view);

        buttonReportPresence = requireView().findViewById(R.id.button_report_presence);
        textReportPresence = requireView().findViewById(R.id.text_report_presence);
        textReportPresenceIcon = requireView().findViewById(R.id.text_report_presence_icon);

        viewDescription = requireView().findViewById(R.id.view_description);
        textDescription = requireView().findViewById(R.id.text_description);

        widgetFamilyPresence = requireView().findViewById(R.id.widget_family_presence);

        viewPresence = requireView().findViewById(R.id.view_presence);
        textPresenceAnonymous = requireView().findViewById(R.id.text_presence_anonymous);
        // The array order is the slot order used by updatePresence: present, then absent, then
        // maybe, skipping any disabled category.
        countButtons = new WidgetEventCountButton[]{
                requireView().findViewById(R.id.button_count_1),
                requireView().findViewById(R.id.button_count_2),
                requireView().findViewById(R.id.button_count_3)
        };
        buttonAddCalendar = requireView().findViewById(R.id.button_add_calendar);

        viewAdvertisement = requireView().findViewById(R.id.view_advertisement);

        // With a pending reload both calls return early because event is null, so the screen stays
        // unfilled until onEventReloaded runs them again.
        setupToolbar();
        updateContents();
        // loadGroup needs a non-null event, so on the reload path this call does nothing, and so
        // does the one inside reloadEvent. The group is then requested from onEventReloaded.
        if (group == null) {
            loadGroup();
        }

        UtilAnalytics.logScreen(getContext(), "Calendar Item", "event_id", eventId);
        // On each window focus change the event is reloaded only when DataController reports its
        // id as pending an update. A plain focus change without that flag does no network work.
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            if (DataController.getInstance().removeObjectIdToUpdate(eventId)) {
                reloadEvent();
            }
        });
    }

    /**
     * The title is the name of the event's page. It stays empty when page_id is empty or the page
     * is not known to DataController, and unlike updateCalendar there is no community fallback
     * here.
     */
    private void setupToolbar() {
        if (event == null) {
            return;
        }

        String pageName = "";
        String pageId = event.getPage_id();
        if (!TextUtils.isEmpty(pageId)) {
            Page page = DataController.getInstance().getPage(pageId);
            if (page != null) {
                pageName = page.getName();
            }
        }

        ToolbarHelper.init(toolbar, pageName);
    }

    /**
     * Requires both an attached context and an event. Every updater resets its own views first, so
     * this sequence can run again after a reload or a focus refresh without leftovers.
     */
    private void updateContents() {
        if (getContext() == null || event == null) {
            return;
        }

        updateName();
        updateCalendar();
        updateImage();
        updateInformation();
        updateRegistrationInformation();
        updatePresenceStatus();
        updateRegistrationPossibilityView();
        updatePresenceButton();
        updateDescription();
        updateFamilyPresence();
        updatePresence();
        updateAddToCalendarButton();
        updateAdvertisement();
    }

    private void updateName() {
        // Hidden first so that a rerun with an empty name clears a name shown earlier.
        textName.setVisibility(View.GONE);

        String name = event.getName();
        if (!TextUtils.isEmpty(name)) {
            textName.setVisibility(View.VISIBLE);
            textName.setText(name);
        }
    }

    /**
     * With a page_id, the page name is shown only if the page is known and its name is non-empty.
     * Without a page_id, the community name is used. A calendar color of 0 is treated as no color
     * and keeps the icon hidden.
     */
    private void updateCalendar() {
        textCalendarIcon.setVisibility(View.GONE);
        textCalendarName.setVisibility(View.GONE);

        String pageId = event.getPage_id();
        if (!TextUtils.isEmpty(pageId)) {
            Page page = DataController.getInstance().getPage(pageId);
            if (page != null) {
                String name = page.getName();
                if (!TextUtils.isEmpty(name)) {
                    textCalendarName.setVisibility(View.VISIBLE);
                    textCalendarName.setText(name);
                }
            }
        } else {
            textCalendarName.setVisibility(View.VISIBLE);
            textCalendarName.setText(DataController.getInstance().getCommunity().getName());
        }

        int color = EventHelper.getCalendarColor(getContext(), pageId);
        if (color != 0) {
            textCalendarIcon.setVisibility(View.VISIBLE);
            textCalendarIcon.setTextColor(color);
        }
    }

    /**
     * Shows the primary image when EventHelper yields a URL. The badge counts the images beyond
     * the first, so three images give extraImages 2, shown with the common_prefix_plus format,
     * while a single image gives 0 and no badge.
     */
    private void updateImage() {
        image.setVisibility(View.GONE);
        textImageCount.setVisibility(View.GONE);

        String imageUrl = EventHelper.getPrimaryImageUrl(getContext(), event);
        if (!TextUtils.isEmpty(imageUrl)) {
            image.setVisibility(View.VISIBLE);
            image.setImageURI(imageUrl);
        }

        List<KeyId> images = event.getImages();
        if (images != null) {
            int extraImages = images.size() - 1;
            if (extraImages > 0) {
                textImageCount.setVisibility(View.VISIBLE);
                textImageCount.setText(getString(R.string.common_prefix_plus, String.valueOf(extraImages)));
            }

            // The listener is attached whenever the image list is non-null, including when it is
            // empty or the image view stayed hidden.
            image.setOnClickListener(onImageClickListener(images));
        }
    }

    /**
     * Location and website rows are hidden and re-iconed on every pass. Each is shown with a
     * bottom-sheet click handler only when its text is non-empty.
     */
    private void updateInformation() {
        informationLocation.setVisibility(View.GONE);
        informationWebsite.setVisibility(View.GONE);

        informationLocation.setIcon(getString(R.string.fa_map_marker_alt));
        informationWebsite.setIcon(getString(R.string.fa_globe));

        updateDateTimeInformation();

        String location = event.getLocation();
        if (!TextUtils.isEmpty(location)) {
            informationLocation.setVisibility(View.VISIBLE);
            informationLocation.setText(location);
            View.OnClickListener onClickListener = onInformationLocationClickListener(getString(R.string.common_location), location);
            informationLocation.setOnClickListener(onClickListener);
        }

        String articleUrl = event.getArticleUrl();
        if (!TextUtils.isEmpty(articleUrl)) {
            informationWebsite.setVisibility(View.VISIBLE);
            informationWebsite.setText(articleUrl);
            View.OnClickListener onClickListener = onWebsiteClickListener(getString(R.string.common_website), articleUrl);
            informationWebsite.setOnClickListener(onClickListener);
        }
    }

    /**
     * The header shows the begin time in the default zone and locale. The date alone is shown when
     * the end is at 23:59 or at 00:00; otherwise the hour and minute are appended. For example, an
     * event running 19:30 to 23:59 shows only weekday, day and month, and 19:30 to 22:00 adds
     * "19:30".
     */
    private void updateDateTimeInformation() {
        informationDateTime.setVisibility(View.GONE);
        informationDateTime.setIcon(getString(R.string.fa_clock));

        if (event.getBeginDate() == null) {
            return;
        }

        DateTime beginDateTime = new DateTime(event.getBeginDate());

        DateTime endDateTime = null;
        if (event.getEndDate() != null) {
            endDateTime = new DateTime(event.getEndDate());
        }

        boolean isAllDayLong = false;
        // This check looks only at the end time, while getToDetailText also requires the begin
        // time to be midnight. An event ending at 00:00 therefore shows no time in the header, but
        // its bottom line still takes the timed branch and shows 00:00.
        if (endDateTime != null && ((endDateTime.getHourOfDay() == END_OF_DAY_HOUR && endDateTime.getMinuteOfHour() == END_OF_DAY_MINUTE) || (endDateTime.getHourOfDay() == 0 && endDateTime.getMinuteOfHour() == 0))) {
            isAllDayLong = true;
        }

        String format = "EEEE d MMMM";
        if (!isAllDayLong) {
            format += " HH:mm";
        }
        String dateTimeText = beginDateTime.toString(format);
        // Capitalizes the first character, since the weekday name from the formatter can start in
        // lowercase depending on the locale.
        dateTimeText = dateTimeText.substring(0, 1).toUpperCase() + dateTimeText.substring(1);

        informationDateTime.setVisibility(View.VISIBLE);
        informationDateTime.setText(dateTimeText);

        String toDetailText = getToDetailText(beginDateTime, endDateTime);
        informationDateTime.setTextBottom(toDetailText);
    }

    /**
     * Builds the bottom line under the date and returns "" when the end is missing. A begin at
     * 00:00 with an end at 23:59 counts as whole days: one date gives the all-day text, several
     * give the end date. Otherwise the result is the end time alone on the same date, or the end
     * date plus time. The year is appended only when the end falls outside the current year.
     */
    private String getToDetailText(DateTime beginDateTime, DateTime endDateTime) {
        if (beginDateTime == null || endDateTime == null) {
            return "";
        }

        if (endDateTime.getHourOfDay() == END_OF_DAY_HOUR && endDateTime.getMinuteOfHour() == END_OF_DAY_MINUTE && beginDateTime.getHourOfDay() == 0 && beginDateTime.getMinuteOfHour() == 0) {
            LocalDate beginDate = beginDateTime.toLocalDate();
            LocalDate endDate = endDateTime.toLocalDate();

            if (beginDate.equals(endDate)) {
                // One day event
                return getString(R.string.events_all_day);
            } else {
                // Multi day event
                if (endDateTime.getYear() == DateTime.now().getYear()) {
                    // The whole-day span ends this year, so the year is left out of the end date.
                    return getString(R.string.events_ends, endDateTime.toString("EEEE d MMMM"));
                } else {
                    return getString(R.string.events_ends, endDateTime.toString("EEEE d MMMM yyyy"));
                }
            }
        } else {
            LocalDate beginDate = beginDateTime.toLocalDate();
            LocalDate endDate = endDateTime.toLocalDate();

            // For example, begin 18:00 and end 21:30 on one date gives events_ends filled with
            // "21:30".
            if (beginDate.equals(endDate)) {
                // Same day event
                return getString(R.string.events_ends, endDateTime.toString("HH:mm"));
            } else {
                // Multi day event
                if (endDateTime.getYear() == DateTime.now().getYear()) {
                    // Across dates within the current year, the end shows weekday, day, month and
                    // time, with no year.
                    return getString(R.string.events_ends, endDateTime.toString("EEEE d MMMM HH:mm"));
                } else {
                    return getString(R.string.events_ends, endDateTime.toString("EEEE d MMMM yyyy HH:mm"));
                }
            }
        }
    }

    /**
     * Only for accounts with the "user" role and an APP or URL registration, compared
     * case-insensitively. The row appears only when a registration begin date exists. A future
     * begin shows "available from". A past begin shows "closed" or "available until", depending on
     * the end date.
     */
    private void updateRegistrationInformation() {
        informationRegistration.setVisibility(View.GONE);
        informationRegistration.setIcon(getString(R.string.fa_calendar_check));
        // Cleared on each pass because only the closed branch sets a bottom line. This method
        // reruns when the group arrives, which can add the no-presence note.
        informationRegistration.setTextBottom(null);

        if (SocieAuthHandler.getInstance().hasRole("user")) {
            Event.Registration registration = event.getRegistration();

            if (registration == null) {
                return;
            }

            String type = registration.getType();

            if (type == null || (!type.equalsIgnoreCase("APP") && !type.equalsIgnoreCase("URL"))) {
                return;
            }

            DateTime currentDateTime = DateTime.now();

            Date beginDate = registration.getBeginDate();
            if (beginDate != null) {
                informationRegistration.setVisibility(View.VISIBLE);

                DateTime registrationBeginDateTime = new DateTime(beginDate);

                // The opening moment is written as day and month name, the common_at word, and
                // HH:mm.
                if (registrationBeginDateTime.isAfter(currentDateTime)) {
                    String at = getString(R.string.common_at);
                    String formattedDateTime = registrationBeginDateTime.toString("d MMMM") + " " + at + " " + registrationBeginDateTime.toString("HH:mm");

                    informationRegistration.setText(getString(R.string.event_availability_from, formattedDateTime));
                } else {
                    Date endDate = registration.getEndDate();
                    if (endDate != null) {
                        DateTime registrationEndDateTime = new DateTime(endDate);

                        // After closing, a user with no status in the group also gets the
                        // events_no_presence note. This depends on group, which may still be
                        // loading.
                        if (registrationEndDateTime.isBefore(currentDateTime)) {
                            informationRegistration.setText(getString(R.string.event_registration_closed));

                            Membership meMembership = DataController.getInstance().getMeMembership();
                            if (meMembership != null && EventHelper.getUserPresenceStatus(group, meMembership.get_id()) == null) {
                                informationRegistration.setTextBottom(getString(R.string.events_no_presence));
                            }
                        } else {
                            String at = getString(R.string.common_at);
                            String formattedDateTime = registrationEndDateTime.toString("d MMMM") + " " + at + " " + registrationEndDateTime.toString("HH:mm");
                            informationRegistration.setText(getString(R.string.event_availability_until, formattedDateTime));
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the user's own status for APP registrations only, using the status EventHelper finds
     * for the user's membership in group. Only PRESENT, ABSENT and MAYBE set text and icon. Any
     * other value leaves the row visible with null text.
     */
    private void updatePresenceStatus() {
        informationPresenceStatus.setVisibility(View.GONE);

        // The icon color is reset to white on each pass, before any of the early returns.
        informationPresenceStatus.setIconColor(getResources().getColor(R.color.white));

        Event.Registration registration = event.getRegistration();

        if (registration == null) {
            return;
        }

        if (!"APP".equalsIgnoreCase(registration.getType())) {
            return;
        }

        Membership membership = DataController.getInstance().getMeMembership();
        if (membership == null) {
            return;
        }

        String membershipId = membership.get_id();
        String userPresenceStatus = EventHelper.getUserPresenceStatus(group, membershipId);
        if (userPresenceStatus != null) {
            informationPresenceStatus.setVisibility(View.VISIBLE);

            String status = null;
            switch (userPresenceStatus) {
                case "PRESENT": // User is present
                    status = getString(R.string.events_you_are_present);
                    informationPresenceStatus.setIcon(getString(R.string.fa_check));
                    informationPresenceStatus.setIconBackground(getResources().getDrawable(R.drawable.btn_primary_green));
                    break;
                case "ABSENT": // User is absent
                    status = getString(R.string.events_you_are_absent);
                    informationPresenceStatus.setIcon(getString(R.string.fa_times));
                    informationPresenceStatus.setIconBackground(getResources().getDrawable(R.drawable.btn_primary_red));
                    break;
                case "MAYBE": // User is maybe present
                    status = getString(R.string.events_you_are_maybe);
                    informationPresenceStatus.setIcon(getString(R.string.fa_question));
                    informationPresenceStatus.setIconBackground(getResources().getDrawable(R.drawable.btn_primary_yellow));
                    break;
            }

            informationPresenceStatus.setText(status);

            // MAYBE stops here without a modify link; in that case updatePresenceButton shows the
            // report button in its secondary style instead.
            if (!userPresenceStatus.equals("PRESENT") && !userPresenceStatus.equals("ABSENT")) {
                return;
            }

            Date beginDate = registration.getBeginDate();
            Date endDate = registration.getEndDate();

            DateTime currentDateTime = DateTime.now();
            // Registration counts as open only when begin < now < end. A missing bound leaves that
            // side open, and a bound equal to now counts as closed. updatePresenceButton uses the
            // same test.
            if ((beginDate != null && !new DateTime(beginDate).isBefore(currentDateTime))
                    || (endDate != null && !new DateTime(endDate).isAfter(currentDateTime))) {

                return;
            }

            // getMeMembership was already checked for null above in this method.
            if (EventHelper.canMembershipRegister(DataController.getInstance().getMeMembership().get_id(), registration)) {
                String modify = getString(R.string.common_modify);
                // The TypefaceSpan(Typeface) constructor exists only from API 28. Older versions
                // get plain text joined by the common_separate_dot format.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Typeface typefaceMedium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
                    TypefaceSpan typefaceSpanMedium = new TypefaceSpan(typefaceMedium);

                    String caret = getString(R.string.fa_caret_down);
                    Typeface typefaceFA = ResourcesCompat.getFont(requireContext(), R.font.fontawesome_solid);
                    TypefaceSpan typefaceSpanFA = new TypefaceSpan(typefaceFA);

                    int colorSecondary = ContextCompat.getColor(requireContext(), R.color.txtSecondary);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(colorSecondary);

                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                    // Produces "status modify caret". Right after each append, the span range is
                    // computed from the current length, so the underline covers exactly the modify
                    // word and the secondary color covers exactly the Font Awesome caret.
                    spannableStringBuilder.append(status).append(" ").append(modify, typefaceSpanMedium, 0);
                    spannableStringBuilder.setSpan(new UnderlineSpan(), spannableStringBuilder.length() - modify.length(), spannableStringBuilder.length(), 0);

                    spannableStringBuilder.append(" ").append(caret, typefaceSpanFA, 0);
                    spannableStringBuilder.setSpan(foregroundColorSpan, spannableStringBuilder.length() - caret.length(), spannableStringBuilder.length(), 0);

                    informationPresenceStatus.setText(spannableStringBuilder);
                } else {
                    String formattedString = getString(R.string.common_separate_dot, status, modify);
                    informationPresenceStatus.setText(formattedString);
                }

                // Tapping the status opens the same report sheet as the presence button.
                informationPresenceStatus.setOnClickListener(onReportPresenceClickListener());
            }
        }
    }

    /**
     * The note that only selected members may register is shown for APP registrations that name at
     * least one group; otherwise both the note and its border are hidden.
     */
    private void updateRegistrationPossibilityView() {
        if (event.getRegistration() == null
                || !StringHelper.equalsIgnoreCase(event.getRegistration().getType(), "APP")
                || event.getRegistration().getGroups() == null
                || event.getRegistration().getGroups().isEmpty()) {
            registrationSelectedMembersBorder.setVisibility(View.GONE);
            registrationSelectedMembersIconTextView.setVisibility(View.GONE);
        } else {
            registrationSelectedMembersBorder.setVisibility(View.VISIBLE);
            registrationSelectedMembersIconTextView.setIconText(R.string.fa_hand_paper);
            registrationSelectedMembersIconTextView.setIconBackgroundColor(ContextCompat.getColor(requireContext(), R.color.btnPrimaryYellow));
            registrationSelectedMembersIconTextView.setTitleText(R.string.common_note);
            registrationSelectedMembersIconTextView.setDescriptionText(R.string.events_registration_selected_members);
            registrationSelectedMembersIconTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each pass restores the default look: blue background, white "report presence" text, no
     * listener, no icon and the 15-unit padding. The button stays hidden when there is no
     * registration type, the user is a guest, or registration is not open.
     */
    private void updatePresenceButton() {
        buttonReportPresence.setVisibility(View.GONE);
        buttonReportPresence.setBackground(getResources().getDrawable(R.drawable.btn_primary_blue_large));
        buttonReportPresence.setOnClickListener(null);

        textReportPresence.setText(R.string.events_report_presence);
        textReportPresence.setTextColor(getResources().getColor(R.color.white));

        textReportPresenceIcon.setVisibility(View.GONE);

        int verticalPadding = ContextHelper.getDimensionPixelSize(getContext(), 15f);
        buttonReportPresence.setPadding(0, verticalPadding, 0, verticalPadding);

        Event.Registration registration = event.getRegistration();

        if (registration == null) {
            return;
        }

        String registrationType = registration.getType();

        if (TextUtils.isEmpty(registrationType)) {
            return;
        }

        // Disable registration for guest accounts
        if (SocieAuthHandler.isMeMembershipGuest()) {
            return;
        }

        Date beginDate = registration.getBeginDate();
        Date endDate = registration.getEndDate();

        DateTime currentDateTime = DateTime.now();
        if ((beginDate != null && !new DateTime(beginDate).isBefore(currentDateTime))
                || (endDate != null && !new DateTime(endDate).isAfter(currentDateTime))) {

            return;
        }

        if (registrationType.equalsIgnoreCase("APP")) {
            Membership membership = DataController.getInstance().getMeMembership();
            // Without a membership, or when EventHelper rules the membership out, the button is
            // shown in gray with the not-possible text and gets no click listener.
            if (membership == null || !EventHelper.canMembershipRegister(membership.get_id(), registration)) {
                buttonReportPresence.setVisibility(View.VISIBLE);
                buttonReportPresence.setBackground(getResources().getDrawable(R.drawable.btn_secondary_gray_large));
                textReportPresence.setTextColor(getResources().getColor(R.color.txtSecondaryLighter));
                textReportPresence.setText(R.string.event_registration_not_possible);
            } else {
                String membershipId = DataController.getInstance().getMeMembership().get_id();
                String userPresenceStatus = EventHelper.getUserPresenceStatus(group, membershipId);
                // No status yet shows the default blue button, and MAYBE shows a lighter secondary
                // style with 8dp padding. PRESENT or ABSENT keep it hidden, since
                // updatePresenceStatus offers the modify link then.
                if (userPresenceStatus == null) {
                    buttonReportPresence.setVisibility(View.VISIBLE);
                } else if (userPresenceStatus.equalsIgnoreCase("MAYBE")) {
                    buttonReportPresence.setVisibility(View.VISIBLE);
                    buttonReportPresence.setBackground(getResources().getDrawable(R.drawable.btn_secondary_blue_large));
                    textReportPresence.setTextColor(getResources().getColor(R.color.txtBlue));
                    verticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, getResources().getDisplayMetrics());
                    buttonReportPresence.setPadding(0, verticalPadding, 0, verticalPadding);
                }

                // Attached for every status, including the hidden PRESENT and ABSENT cases.
                buttonReportPresence.setOnClickListener(onReportPresenceClickListener());
            }
        } else if (registrationType.equalsIgnoreCase("URL")) {
            // URL registrations show a register button with its extra icon; the URL is read from
            // the registration when the button is clicked.
            buttonReportPresence.setVisibility(View.VISIBLE);
            buttonReportPresence.setOnClickListener(onRegisterUrlClickListener());
            textReportPresence.setText(R.string.event_register);
            textReportPresenceIcon.setVisibility(View.VISIBLE);
        }
    }

    private void updateDescription() {
        viewDescription.setVisibility(View.GONE);
        textDescription.setVisibility(View.GONE);

        String description = event.getDescription();
        if (!TextUtils.isEmpty(description)) {
            viewDescription.setVisibility(View.VISIBLE);
            textDescription.setVisibility(View.VISIBLE);
            // TextViewHelper sets the text with links made clickable.
            TextViewHelper.setLinkifiedText(textDescription, description);
        }
    }

    /**
     * The family widget is shown only when all of these hold: an APP registration that a superior
     * may register for, the user's membership has extra fields, and DataController lists at least
     * two family memberships.
     */
    private void updateFamilyPresence() {
        widgetFamilyPresence.setVisibility(View.GONE);

        Event.Registration registration = event.getRegistration();
        Membership meMembership = DataController.getInstance().getMeMembership();

        if (registration == null
                || !registration.isRegistrableBySuperior()
                || meMembership == null) {

            return;
        }

        String registrationType = registration.getType();
        if (!registrationType.equalsIgnoreCase("APP")) {
            return;
        }

        if (meMembership.getExtraFields() == null) {
            return;
        }

        List<AppendedMembership> appendedMemberships = DataController.getInstance().getMeFamilyMemberships();
        if (appendedMemberships == null || appendedMemberships.size() <= 1) {
            return;
        }

        // Receives the group as it is now; a group that loads later does not reach this widget,
        // because OnGroupLoadedListener refreshes other sections.
        widgetFamilyPresence.setEvent(event, group);
        widgetFamilyPresence.setVisibility(View.VISIBLE);
    }

    /**
     * Buttons are made INVISIBLE rather than GONE, so unused slots keep their place in the layout.
     * The block is shown only for non-guest APP registrations.
     */
    private void updatePresence() {
        viewPresence.setVisibility(View.GONE);
        for (WidgetEventCountButton countButton : countButtons) {
            countButton.setVisibility(View.INVISIBLE);
        }

        Event.Registration registration = event.getRegistration();

        if (registration == null) {
            return;
        }

        String registrationType = registration.getType();
        if (TextUtils.isEmpty(registrationType) || !registrationType.equalsIgnoreCase("APP")) {
            return;
        }

        // Disable presence list for guest accounts
        if (SocieAuthHandler.isMeMembershipGuest()) {
            return;
        }

        viewPresence.setVisibility(View.VISIBLE);

        String anonymity;
        // Anonymous registrations keep the default button background and get no click listeners.
        // Public ones get the gray background and open the presence list for the tapped category.
        if (registration.isAnonymous()) {
            anonymity = getString(R.string.common_anonymous);
        } else {
            anonymity = getString(R.string.common_public);

            Drawable buttonBackground = getResources().getDrawable(R.drawable.btn_secondary_gray);
            for (WidgetEventCountButton countButton : countButtons) {
                countButton.setBackground(buttonBackground);
            }
        }

        // Joins the common_registrations_are text and the lowercased anonymity word with the
        // common_separate_space format.
        textPresenceAnonymous.setText(getString(R.string.common_separate_space, getString(R.string.common_registrations_are), anonymity.toLowerCase()));

        Event.Count count = event.getCount();

        // Each enabled category takes the next free slot. For example, with present disabled and
        // absent and maybe enabled, absent goes to slot 0, maybe to slot 1, and slot 2 stays
        // invisible.
        int countButtonIndex = 0;
        if (registration.isCategoryPresent()) {
            WidgetEventCountButton countButton = countButtons[countButtonIndex++];
            countButton.setVisibility(View.VISIBLE);
            countButton.setCategoryText(getString(R.string.event_present));

            if (!registration.isAnonymous()) {
                countButton.setOnClickListener(onPresenceGroupClickListener("PRESENT"));
            }

            int presentCount = 0;
            if (count != null) {
                presentCount = count.getPresent();
            }
            // A limited category shows count and maximum joined by common_separate_slash, such as
            // 12 and 20; otherwise only the count is shown. A missing Count object reads as 0.
            if (registration.isCategoryPresentLimited()) {
                int presentMax = registration.getCategoryPresentMax();
                countButton.setCountText(getString(R.string.common_separate_slash, String.valueOf(presentCount), String.valueOf(presentMax)));
            } else {
                countButton.setCountText(String.valueOf(presentCount));
            }
        }

        if (registration.isCategoryAbsent()) {
            WidgetEventCountButton countButton = countButtons[countButtonIndex++];
            countButton.setVisibility(View.VISIBLE);
            countButton.setCategoryText(getString(R.string.event_absent));

            if (!registration.isAnonymous()) {
                countButton.setOnClickListener(onPresenceGroupClickListener("ABSENT"));
            }

            int absentCount = 0;
            if (count != null) {
                absentCount = count.getAbsent();
            }
            if (registration.isCategoryAbsentLimited()) {
                int absentMax = registration.getCategoryAbsentMax();
                countButton.setCountText(getString(R.string.common_separate_slash, String.valueOf(absentCount), String.valueOf(absentMax)));
            } else {
                countButton.setCountText(String.valueOf(absentCount));
            }
        }

        if (registration.isCategoryMaybe()) {
            WidgetEventCountButton countButton = countButtons[countButtonIndex++];
            countButton.setVisibility(View.VISIBLE);
            countButton.setCategoryText(getString(R.string.event_maybe));

            if (!registration.isAnonymous()) {
                countButton.setOnClickListener(onPresenceGroupClickListener("MAYBE"));
            }

            int maybeCount = 0;
            if (count != null) {
                maybeCount = count.getMaybe();
            }
            if (registration.isCategoryMaybeLimited()) {
                int maybeMax = registration.getCategoryMaybeMax();
                countButton.setCountText(getString(R.string.common_separate_slash, String.valueOf(maybeCount), String.valueOf(maybeMax)));
            } else {
                countButton.setCountText(String.valueOf(maybeCount));
            }
        }
    }

    /**
     * Only attaches the listener; the event fields are read at click time, so a reloaded event is
     * used. A null begin date gives a Joda DateTime of the current moment.
     */
    private void updateAddToCalendarButton() {
        buttonAddCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTime beginDateTime = new DateTime(event.getBeginDate());
                Intent intent = new Intent(Intent.ACTION_INSERT)
                        .setData(CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.Events.TITLE, event.getName())
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginDateTime.getMillis())
                        .putExtra(CalendarContract.Events.EVENT_LOCATION, event.getLocation())
                        .putExtra(CalendarContract.Events.DESCRIPTION, event.getDescription());

                Date endDate = event.getEndDate();
                if (endDate != null) {
                    DateTime endDateTime = new DateTime(endDate);
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDateTime.getMillis());
                    if (EventHelper.isAllDayLong(beginDateTime, endDateTime)) {
                        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
                    }
                } else {
                    // Without an end date the calendar entry ends at its begin time.
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, beginDateTime.getMillis());
                }

                // ActivityNotFoundException is thrown when no installed app handles ACTION_INSERT
                // for calendar events; it is reported to Crashlytics and a failure toast is shown.
                // The analytics event is logged only after the activity starts.
                try {
                    startActivity(intent);
                    UtilAnalytics.logEvent(getContext(), "Calendar Item Saved");
                } catch (ActivityNotFoundException exception) {
                    FirebaseCrashlytics.getInstance().recordException(exception);
                    ToastHelper.showSocieToast(getContext(), R.string.common_status_failed);
                }
            }
        });
    }

    /**
     * Advertisement visibility and content depend only on the event's module id.
     */
    private void updateAdvertisement() {
        String moduleId = event.getModule_id();
        if (AdvertisementHelper.hasAdvertisement(moduleId)) {
            viewAdvertisement.setVisibility(View.VISIBLE);
            AdvertisementHelper.initAdvertisement(getContext(), viewAdvertisement, moduleId);
        } else {
            viewAdvertisement.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener onImageClickListener(List<KeyId> images) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is copied into a new ArrayList for each viewer that is opened.
                MediaViewerFragment.newInstance(new ArrayList<>(images)).show(getChildFragmentManager(), "MEDIA_VIEWER");
            }
        };
    }

    /**
     * The sheet is titled with the location label and the address as subtitle, and offers opening
     * the address in maps or copying it.
     */
    private View.OnClickListener onInformationLocationClickListener(String title, String location) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<BottomSheetOption> bottomSheetOptions = new ArrayList<>();

                // Open in maps
                BottomSheetOption openLocationOption = new BottomSheetOption();
                openLocationOption.setLabel(getString(R.string.common_open_location));
                openLocationOption.setIcon(getString(R.string.fa_map_marker_alt));
                openLocationOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActionHelper.openMapsUrlExternal(getContext(), location);
                    }
                });
                bottomSheetOptions.add(openLocationOption);

                // Copy location
                bottomSheetOptions.add(getCopyTextBottomSheetOption(location));

                showBottomSheet(title, location, bottomSheetOptions);
            }
        };
    }

    /**
     * Attached only in the URL registration branch of updatePresenceButton, where the registration
     * was non-null when the screen was built.
     */
    private View.OnClickListener onRegisterUrlClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = event.getRegistration().getUrl();
                ActionHelper.openUrlExternal(getContext(), url, "Calendar Registration External", "event_id", eventId);
            }
        };
    }

    /**
     * Same sheet layout as the location one, with open-in-browser and copy actions for the article
     * URL.
     */
    private View.OnClickListener onWebsiteClickListener(String title, String website) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<BottomSheetOption> bottomSheetOptions = new ArrayList<>();

                // Open in browser
                BottomSheetOption openWebsiteOption = new BottomSheetOption();
                openWebsiteOption.setLabel(getString(R.string.common_open_website));
                openWebsiteOption.setIcon(getString(R.string.fa_globe));
                openWebsiteOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActionHelper.openUrlExternal(getContext(), website);
                    }
                });
                bottomSheetOptions.add(openWebsiteOption);

                // Copy website
                bottomSheetOptions.add(getCopyTextBottomSheetOption(website));

                showBottomSheet(title, website, bottomSheetOptions);
            }
        };
    }

    /**
     * Uses requireContext, so it throws if the fragment is detached.
     */
    private void showBottomSheet(String title, String subtitle, List<BottomSheetOption> bottomSheetOptions) {
        GenericBottomSheet bottomSheet = new GenericBottomSheet(requireContext());
        bottomSheet.setTitle(title);
        bottomSheet.setSubtitleText(subtitle);
        bottomSheet.setBottomSheetOptions(bottomSheetOptions);
        bottomSheet.show();
    }

    private BottomSheetOption getCopyTextBottomSheetOption(String textContent) {
        BottomSheetOption bottomSheetOption = new BottomSheetOption();
        bottomSheetOption.setLabel(getString(R.string.common_copy_text));
        bottomSheetOption.setIcon(getString(R.string.fa_copy));
        bottomSheetOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The option can be tapped after the fragment is detached; returning on a null
                // context keeps requireContext below from throwing.
                if (getContext() == null) {
                    return;
                }

                ClipboardHelper.copyToClipBoard(requireContext(), textContent);
            }
        });

        return bottomSheetOption;
    }

    /**
     * The membership is read again at click time, and nothing opens if it is null. The sheet gets
     * the current event, the group (possibly null) and the membership's appendedMembership field.
     */
    private View.OnClickListener onReportPresenceClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Membership membership = DataController.getInstance().getMeMembership();
                if (membership != null) {
                    BottomSheetReportPresence bottomSheetReportPresence = new BottomSheetReportPresence(requireContext());
                    bottomSheetReportPresence.updateContents(event, group, membership.appendedMembership);
                    bottomSheetReportPresence.show();
                }
            }
        };
    }

    /**
     * Requests the event by id; a success goes to onEventReloaded and a failure shows an error
     * toast. The loadGroup call here uses the current event: it does nothing on first load, and on
     * a focus reload it uses the registration group id of the existing event.
     */
    private void reloadEvent() {
        if (eventId != null) {
            VolleyFeedLoader.VolleyFeedListener<Event> volleyFeedListener = new VolleyFeedLoader.VolleyFeedListener<Event>() {
                @Override
                public void onResponse(Event response) {
                    onEventReloaded(response);
                }

                @Override
                public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                    ToastHelper.showSocieErrorToast(getContext(), errorMessage);
                }
            };

            new VolleyFeedLoader(volleyFeedListener, getContext()).getEvent(eventId);

            loadGroup();
        }
    }

    /**
     * Replaces the event and rebuilds the toolbar and all sections. It requests the group only if
     * none is known, so a group loaded earlier is kept.
     */
    private void onEventReloaded(Event event) {
        this.event = event;

        setupToolbar();
        updateContents();
        if (group == null) {
            loadGroup();
        }
    }

    /**
     * Opens the presence list screen with the event name, its registration and the tapped category
     * (PRESENT, ABSENT or MAYBE).
     */
    private View.OnClickListener onPresenceGroupClickListener(String selectedCategory) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle arguments = new Bundle();
                arguments.putString("event_name", event.getName());
                arguments.putSerializable("event_registration", event.getRegistration());
                arguments.putString("selected_category", selectedCategory);
                NavigationHelper.navigate(getContext(), R.id.event_presence_fragment, arguments);
            }
        };
    }

    /**
     * Runs only for "user" accounts with a known event whose registration has a group id; the
     * result goes to OnGroupLoadedListener.
     */
    private void loadGroup() {
        if (event != null && event.getRegistration() != null && event.getRegistration().getGroup_id() != null && SocieAuthHandler.getInstance().hasRole("user")) {
            OnGroupLoadedListener onGroupLoadedListener = new OnGroupLoadedListener(getContext());
            new VolleyFeedLoader(onGroupLoadedListener, getContext()).getGroupV1(event.getRegistration().getGroup_id());
        }
    }

    /**
     * Stores the loaded group on the fragment even when it is detached. With a context it
     * refreshes registration info, presence status and the presence button, the sections whose
     * output depends on group.
     */
    private final class OnGroupLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Group> {

        private OnGroupLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Group group) {
            EventFragment.this.group = group;

            if (getContext() == null) {
                return;
            }

            updateRegistrationInformation();
            updatePresenceStatus();
            updatePresenceButton();
        }
    }
}
