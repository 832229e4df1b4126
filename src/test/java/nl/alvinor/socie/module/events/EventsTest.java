package nl.alvinor.socie.module.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Months;
import org.joda.time.Weeks;

import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.module.events.presence.EventPresenceFragment;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The events module: the week's events, the week and month pickers, an event, reporting presence for the user and a family member, and the members per presence category. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventsTest {

    /**
     * This module id also appears in the events paths and is passed to
     * DateHelper.getFirstDayOfWeek, so the week tabs are computed for this module.
     */
    private static final String MODULE = "5f0000000000000000000003";
    private static final String REGISTER = "communities/5c0000000000000000000001/events/6b0000000000000000000001/register";

    private SocieApiStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = AppDriver.startStandIn();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void anEventOfTheWeekTakesTheUsersPresence() throws Exception {
        // the week shown is this one: the seeded event takes place in an hour
        moveEventToNextHour("v2/app/communities/5c0000000000000000000001/modules/5f0000000000000000000003/events");
        // Both the module's event list and the community's event list get their first event moved
        // to begin in an hour.
        moveEventToNextHour("communities/5c0000000000000000000001/events");
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        // A menu item's id is also the id of its item view in BottomNavigationView, so
        // findViewById finds the tab to click; these tests use item 2 for events.
        bottomNavigation.findViewById(bottomNavigation.getMenu().getItem(2).getItemId()).performClick();

        AppDriver.waitUntil("the events", () -> AppDriver.texts(main).contains("Club barbecue"));
        AppDriver.screenshot(main, "events");
        // Searching the decor view covers the whole window.
        AppDriver.clickText(main.getWindow().getDecorView(), "Club barbecue");

        // "Report presence" shows once the event's screen has loaded.
        AppDriver.waitUntil("the event", () -> AppDriver.texts(main).contains("Report presence"));
        assertTrue(AppDriver.texts(main).contains("Clubhouse"));
        AppDriver.screenshot(main, "event");
        main.findViewById(R.id.button_report_presence).performClick();

        Dialog sheet = ShadowDialog.getLatestDialog();
        // The latest dialog is the sheet the report button just opened.
        sheet.findViewById(R.id.button_present).performClick();

        AppDriver.waitUntil("the presence", () -> standIn.get(REGISTER) != null);
        JsonObject sent = ((JsonArray) standIn.get(REGISTER)).get(0).getAsJsonObject();
        assertEquals("PRESENT", sent.get("category").getAsString());
        // The posted entry carries the category and the user's own membership id.
        assertEquals("5e0000000000000000000001", sent.get("membership_id").getAsString());

        // the event reads it back, when its window has the focus again as the sheet closes: the user's presence and the counts
        AppDriver.waitUntil("the sheet closed", () -> !sheet.isShowing());
        AppDriver.focusWindow(main);
        AppDriver.waitUntil("the user present", () -> AppDriver.shows(main, "You are present"));
        // Waits until the first count button reads 2 after the read back.
        AppDriver.waitUntil("two present", () -> AppDriver.texts(main.findViewById(R.id.button_count_1)).contains("2"));
        // Once the user is present, the report button's text is gone.
        assertFalse(AppDriver.texts(main).contains("Report presence"));
        AppDriver.screenshot(main, "event_present");
    }

    @Test
    public void myEventsListsTheEventsOfTheUser() {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        // Item 4 is the tab whose screen lists "My events".
        bottomNavigation.findViewById(bottomNavigation.getMenu().getItem(4).getItemId()).performClick();
        AppDriver.waitUntil("the menu", () -> AppDriver.texts(main).contains("My events"));
        AppDriver.clickText(main.getWindow().getDecorView(), "My events");

        AppDriver.waitUntil("my events", () -> AppDriver.texts(main).contains("Club barbecue"));
        // Formatted in English from the seeded day that SocieApiStandIn.seedDay returns, as the
        // list's day heading.
        String day = SocieApiStandIn.seedDay("2026-12-19").format(DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.ENGLISH));
        assertTrue(AppDriver.texts(main).toString(), AppDriver.texts(main).contains(day));
    }

    @Test
    public void theWeekAndMonthPickersShowTheEventsOfTheWeekPicked() {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        bottomNavigation.findViewById(bottomNavigation.getMenu().getItem(2).getItemId()).performClick();
        // Waits for FragmentEvents with the month picker's action showing.
        FragmentEvents events = (FragmentEvents) AppDriver.waitForScreen(main, FragmentEvents.class, "Show this month");

        // the week picker: the tab of the barbecue's week
        LocalDate barbecue = SocieApiStandIn.seedDay("2026-12-19");
        TabLayout weeks = events.requireView().findViewById(R.id.tab_weeks);
        // Clicking the tab selects the week page at that position.
        weeks.getTabAt(weekIndexOf(barbecue)).view.performClick();
        View week = waitForWeek(events, weekIndexOf(barbecue), "Club barbecue");
        assertTrue(AppDriver.texts(week).contains(dayHeading(barbecue)));

        // the month picker: the tournament's month, then its day
        events.requireView().findViewById(R.id.action_show_month_picker).performClick();
        // The month picker is a dialog, so the latest dialog is cast to it.
        BottomSheetMonthPicker picker = (BottomSheetMonthPicker) ShadowDialog.getLatestDialog();
        LocalDate tournament = SocieApiStandIn.seedDay("2027-03-06");
        // MONTHS_NOW_POSITION is the current month's tab, and the whole months from the first of
        // this month to the first of the tournament's month are added to it. For example, from
        // November to March of the next year is 4, giving MONTHS_NOW_POSITION + 4. Both ends are
        // taken at midnight on the first, so monthsBetween counts exact months.
        int monthIndex = BottomSheetMonthPicker.MONTHS_NOW_POSITION + Months.monthsBetween(
                DateTime.now().withDayOfMonth(1).withTimeAtStartOfDay(), atStartOf(tournament.withDayOfMonth(1))).getMonths();
        ((TabLayout) picker.findViewById(R.id.tab_months)).getTabAt(monthIndex).view.performClick();
        FragmentMonth[] month = new FragmentMonth[1];
        AppDriver.waitUntil("the tournament's month", () -> (month[0] = (FragmentMonth) main.getSupportFragmentManager().findFragmentByTag("f" + monthIndex)) != null
                && month[0].getView() != null && ((ViewPager2) picker.findViewById(R.id.pager_months)).getCurrentItem() == monthIndex);
        // Day widgets are numbered from zero, so the 6th of a month is widget 5.
        WidgetMonthPickerDay day = month[0].getDayWidget(tournament.getDayOfMonth() - 1);
        TextView mark = day.findViewById(R.id.text_calendar_icon_1);
        int calendarColor = EventHelper.getCalendarColor(main, "5a0000000000000000000002");
        // The mark takes the color of that calendar once the month's events have loaded.
        AppDriver.waitUntil("the tournament marked", () -> mark.getCurrentTextColor() == calendarColor);
        assertEquals(String.valueOf(tournament.getDayOfMonth()), ((TextView) day.findViewById(R.id.text_day_number)).getText().toString());
        day.performClick();

        // Clicking a day closes the picker at once, so this is checked without waiting.
        assertFalse(picker.isShowing());
        week = waitForWeek(events, weekIndexOf(tournament), "Spring tournament");
        assertTrue(AppDriver.texts(week).contains(dayHeading(tournament)));
    }

    @Test
    public void aFamilyMemberIsReportedAbsent() {
        // a church app loads the family of the user's membership
        moveEventToNextHour("v2/app/communities/5c0000000000000000000001/modules/5f0000000000000000000003/events");
        // A church app type makes the event load the family of the user's membership.
        standIn.put("public/app_info", JsonParser.parseString("{\"appType\": \"CHURCH\", \"hasMultiplePremiumCommunities\": false}"));
        // The family list holds the user and one other member, Sam.
        standIn.put("v2/users/5d0000000000000000000001/communities/5c0000000000000000000001/memberships/5e0000000000000000000001/family_members", JsonParser.parseString("["
                + "{\"_id\": \"5e0000000000000000000001\", \"firstName\": \"Demo\", \"lastName\": \"User\", \"avatarLetters\": \"DU\"},"
                + "{\"_id\": \"5e0000000000000000000006\", \"firstName\": \"Sam\", \"lastName\": \"User\", \"avatarLetters\": \"SU\"}]"));
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        bottomNavigation.findViewById(bottomNavigation.getMenu().getItem(2).getItemId()).performClick();
        AppDriver.waitUntil("the events", () -> AppDriver.texts(main).contains("Club barbecue"));
        AppDriver.clickText(main.getWindow().getDecorView(), "Club barbecue");

        EventFragment event = (EventFragment) AppDriver.waitForScreen(main, EventFragment.class, "Club barbecue");
        View family = event.requireView().findViewById(R.id.widget_family_presence);
        AppDriver.waitUntil("the family", () -> AppDriver.texts(family).contains("Sam"));
        // The family widget lists only the other members, not the user.
        assertFalse(AppDriver.texts(family).contains("Demo"));
        AppDriver.clickText(family, "Presence");

        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet names the member it reports for.
        assertTrue(AppDriver.texts(sheet.getWindow().getDecorView()).contains("For Sam"));
        AppDriver.clickText(sheet.getWindow().getDecorView(), "Absent");

        // Waits both for the post and for the sheet to close.
        AppDriver.waitUntil("the absence", () -> standIn.get(REGISTER) != null && !sheet.isShowing());
        JsonObject sent = ((JsonArray) standIn.get(REGISTER)).get(0).getAsJsonObject();
        assertEquals("ABSENT", sent.get("category").getAsString());
        // The absence is sent for Sam's membership, not the user's.
        assertEquals("5e0000000000000000000006", sent.get("membership_id").getAsString());
    }

    @Test
    public void anEventShowsItsDescriptionAndTheMembersOfAPresenceCategory() {
        moveEventToNextHour("v2/app/communities/5c0000000000000000000001/modules/5f0000000000000000000003/events");
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        bottomNavigation.findViewById(bottomNavigation.getMenu().getItem(2).getItemId()).performClick();
        AppDriver.waitUntil("the events", () -> AppDriver.texts(main).contains("Club barbecue"));
        AppDriver.clickText(main.getWindow().getDecorView(), "Club barbecue");

        EventFragment event = (EventFragment) AppDriver.waitForScreen(main, EventFragment.class, "Report presence");
        assertTrue(AppDriver.texts(event.requireView()).contains("Barbecue for all members"));
        // Clicking "Maybe" opens the members of that presence category.
        AppDriver.clickText(event.requireView(), "Maybe");

        Fragment presence = AppDriver.waitForScreen(main, EventPresenceFragment.class, "Bram de Vries");
        TabLayout categories = presence.requireView().findViewById(R.id.tab_layout);
        // The presence screen opens on the tab of the category that was clicked.
        assertEquals("Maybe", categories.getTabAt(categories.getSelectedTabPosition()).getText().toString());
        // A member outside the Maybe category is not listed there.
        assertFalse(AppDriver.texts(presence.requireView()).contains("Anna Jansen"));
    }

    @Test
    public void aMemberNotAllowedCannotReportPresence() {
        String path = "v2/app/communities/5c0000000000000000000001/modules/5f0000000000000000000003/events";
        moveEventToNextHour(path);
        JsonArray events = (JsonArray) standIn.get(path);
        // The allowed ids are limited to one that is not the user's membership id from the
        // presence test.
        events.get(0).getAsJsonObject().getAsJsonObject("registration").add("allowedMembershipIds", JsonParser.parseString("[\"5e0000000000000000000002\"]"));
        standIn.put(path, events);
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        bottomNavigation.findViewById(bottomNavigation.getMenu().getItem(2).getItemId()).performClick();
        AppDriver.waitUntil("the events", () -> AppDriver.texts(main).contains("Club barbecue"));
        AppDriver.clickText(main.getWindow().getDecorView(), "Club barbecue");

        EventFragment event = (EventFragment) AppDriver.waitForScreen(main, EventFragment.class, "Registration is not possible");
        assertFalse(AppDriver.texts(event.requireView()).contains("Report presence"));
        event.requireView().findViewById(R.id.button_report_presence).performClick();
        // getLatestDialog can return an earlier dialog or null, and instanceof is false for both,
        // so this only shows that no presence sheet opened.
        assertFalse(ShadowDialog.getLatestDialog() instanceof BottomSheetReportPresence);
    }

    /**
     * Sets the first event at the path to begin an hour from now in UTC and end two hours later,
     * as ISO 8601 strings from DateTime.toString, and writes the array back.
     */
    private void moveEventToNextHour(String path) {
        JsonArray events = (JsonArray) standIn.get(path);
        JsonObject event = events.get(0).getAsJsonObject();
        DateTime begin = DateTime.now(DateTimeZone.UTC).plusHours(1);
        event.addProperty("beginDate", begin.toString());
        event.addProperty("endDate", begin.plusHours(2).toString());
        standIn.put(path, events);
    }

    /** The position of the week tab of the day. */
    private static int weekIndexOf(LocalDate day) {
        // Both this week and the day's week start on the module's first day of the week, so
        // weeksBetween counts whole weeks from the tab of the current week, WEEKS_START_POSITION.
        // For example, a day three weeks ahead gives WEEKS_START_POSITION + 3.
        DateTime thisWeek = DateHelper.getFirstDayOfWeek(MODULE, DateTime.now().withTimeAtStartOfDay());
        return FragmentEvents.WEEKS_START_POSITION + Weeks.weeksBetween(thisWeek, DateHelper.getFirstDayOfWeek(MODULE, atStartOf(day))).getWeeks();
    }

    /** Waits until the week of the tab is shown with the text; answers its page. */
    private static View waitForWeek(FragmentEvents events, int weekIndex, String text) {
        ViewPager2 pager = events.requireView().findViewById(R.id.pager_weeks);
        View[] page = new View[1];
        AppDriver.waitUntil("week " + weekIndex + " showing " + text, () -> {
            // Week pages are tagged "f" plus their position in the events fragment's child
            // manager.
            Fragment week = events.getChildFragmentManager().findFragmentByTag("f" + weekIndex);
            page[0] = week == null ? null : week.getView();
            RecyclerView list = page[0] == null ? null : page[0].findViewById(R.id.recycler_events);
            // Applies only when the list is attached and its adapter has items but no row views
            // exist yet.
            if (list != null && list.isAttachedToWindow() && list.getChildCount() == 0 && list.getAdapter().getItemCount() > 0) {
                // The pager attaches the page again after its list was filled; Robolectric's frames then at times leave
                // the layout that this asks for undone, where a device's next frame does it: the window is laid out here
                View root = page[0].getRootView();
                root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
                root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
            }
            // The page is only returned when the pager is on this week and that page shows the
            // text.
            return pager.getCurrentItem() == weekIndex && page[0] != null && AppDriver.texts(page[0]).contains(text);
        });
        return page[0];
    }

    private static DateTime atStartOf(LocalDate day) {
        // Joda builds midnight of that day in the default time zone, matching the
        // DateTime.now().withTimeAtStartOfDay values it is compared with.
        return new DateTime(day.getYear(), day.getMonthValue(), day.getDayOfMonth(), 0, 0);
    }

    private static String dayHeading(LocalDate day) {
        // The locale is fixed to English, for example "Saturday 19 December".
        return day.format(DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.ENGLISH));
    }
}
